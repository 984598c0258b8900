package com.obtalio.core.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.obtalio.core.design.Border
import com.obtalio.core.design.Shapes
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioTheme
import com.obtalio.core.design.numericStyle

/**
 * A grouped content card for settings / menu screens: a [obtalioCard] that lays
 * out [rows] separated by [InsetDivider]s starting at the leading-content inset.
 * Each row applies its own padding and `fillMaxWidth`.
 */
@Composable
fun GroupedList(
    rows: List<@Composable () -> Unit>,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth().obtalioCard()) {
        rows.forEachIndexed { index, row ->
            if (index > 0) {
                // Dividers go only between rows, so n rows give n − 1 dividers and an empty list
                // gives a bare card.
                InsetDivider(start = GroupedDividerInset)
            }
            row()
        }
    }
}

/** The filled rounded plate behind a row icon: a raised surface in dark mode,
 * the accent tint otherwise. */
@Composable
fun IconPlate(glyph: Glyph, modifier: Modifier = Modifier, tint: Color = ObtalioTheme.colors.accent) {
    val colors = ObtalioTheme.colors
    // In dark mode the tint parameter still colours the glyph; only the plate switches to a raised
    // surface.
    val plate = if (colors.dark) MaterialTheme.colorScheme.surfaceContainerHigh else colors.accentTint
    Box(
        modifier = modifier
            .size(PlateSize)
            .clip(RoundedCornerShape(Shapes.tile))
            .background(plate),
        contentAlignment = Alignment.Center,
    ) {
        GlyphIcon(glyph = glyph, tint = tint, size = PlateGlyph)
    }
}

/**
 * A settings / menu index row: an optional icon plate, the title in `rowTitle`
 * (up to two lines, ellipsized), then either a [trailing] control or a [value]
 * (up to three lines, ellipsized), followed by a chevron when [onClick] is set.
 * [valueLtr] applies the numeric style for opaque values (phone, amount,
 * percent, IDs).
 *
 * A non-null [expanded] together with [onClick] exposes the row as an
 * expander (semantics expand / collapse actions) and turns the chevron
 * accordingly; [below] is laid out under the row.
 */
@Composable
fun GroupedRow(
    title: String,
    glyph: Glyph?,
    modifier: Modifier = Modifier,
    value: String? = null,
    valueLtr: Boolean = false,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    expanded: Boolean? = null,
    below: (@Composable ColumnScope.() -> Unit)? = null,
) {
    val clickable = if (onClick != null) {
        Modifier.clickable(role = Role.Button, onClick = onClick)
    } else {
        Modifier
    }
    val rowModifier = modifier
        .fillMaxWidth()
        .then(clickable)
        .then(if (onClick != null && expanded != null) Modifier.expandState(expanded, onClick) else Modifier)
        .padding(horizontal = Spacing.rowPaddingHorizontal, vertical = Spacing.sm)

    Column(modifier = rowModifier) {
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // The room left for the value after the plate, the gap and the chevron.
            val glyphRoom = if (glyph != null) PlateSize + PlateGap else 0.dp
            val chevronRoom = if (onClick != null) CHEVRON_GAP + CHEVRON else 0.dp
            // maxWidth is measured inside the row's horizontal padding, because the padding is
            // applied to the enclosing Column.
            val contentWidth = maxWidth - glyphRoom
            // With a 320dp width, a glyph and a chevron, the content width is 270dp, and 234dp is
            // offered against the 148dp cap.
            val valueRoom = endValueMaxWidth(contentWidth - RowTrailingGap - chevronRoom, VALUE_MAX_WIDTH)

            Row(modifier = Modifier.fillMaxWidth().heightIn(min = ROW_MIN_HEIGHT), verticalAlignment = Alignment.CenterVertically) {
                if (glyph != null) {
                    IconPlate(glyph = glyph)
                    Spacer(Modifier.width(PlateGap))
                }
                Text(
                    title,
                    style = ObtalioTheme.textStyles.rowTitle,
                    color = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.weight(1f),
                    maxLines = TITLE_MAX_LINES,
                    overflow = TextOverflow.Ellipsis,
                )
                if (trailing != null) {
                    Spacer(Modifier.width(RowTrailingGap))
                    trailing()
                    // A trailing control replaces the value, but the chevron still follows it when
                    // the row is clickable.
                    if (onClick != null) {
                        RowChevron(expanded)
                    }
                } else {
                    RowEnd(value, valueLtr, valueRoom, showChevron = onClick != null, expanded = expanded)
                }
            }
        }
        // below lies inside the padded, clickable Column, so taps on it also run onClick.
        below?.invoke(this)
    }
}

@Composable
private fun RowEnd(
    value: String?,
    valueLtr: Boolean,
    valueMax: Dp,
    showChevron: Boolean,
    expanded: Boolean?,
) {
    if (value != null) {
        // The gap is added only when a value is shown, so a row without one puts the chevron right
        // after the title.
        Spacer(Modifier.width(RowTrailingGap))
        Text(
            value,
            style = if (valueLtr) {
                MaterialTheme.typography.labelMedium.merge(numericStyle)
            } else {
                MaterialTheme.typography.labelMedium
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.widthIn(max = valueMax),
            maxLines = VALUE_MAX_LINES,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.End,
        )
    }
    if (showChevron) {
        RowChevron(expanded)
    }
}

/** The row's chevron: unrotated for a plain action, turned toward the reading
 * direction when collapsed and against it when expanded. */
@Composable
private fun RowChevron(expanded: Boolean?) {
    // The sign flips under RTL, so the turn mirrors with the reading direction.
    val quarter = if (LocalLayoutDirection.current == LayoutDirection.Rtl) -QUARTER_TURN else QUARTER_TURN
    val angle = when (expanded) {
        null -> 0f
        false -> quarter
        // Expanded turns the chevron by the opposite quarter turn, a half turn away from the
        // collapsed angle.
        true -> -quarter
    }
    Spacer(Modifier.width(CHEVRON_GAP))
    GlyphIcon(Glyph.CHEVRON, modifier = Modifier.rotate(angle), tint = ObtalioTheme.colors.glyphFaint, size = CHEVRON)
}

/** Exposes [expanded] as a semantics collapse or expand action that runs [toggle]. */
private fun Modifier.expandState(expanded: Boolean, toggle: () -> Unit): Modifier =
    semantics {
        if (expanded) {
            collapse {
                // Returning true reports the action as handled. The new state comes from the
                // caller through expanded.
                toggle()
                true
            }
        } else {
            expand {
                toggle()
                true
            }
        }
    }

/**
 * Computes a row's [GroupedPosition] from its 0-based [index] in a stack of
 * [count] rows. [count] = 1 ⇒ [GroupedPosition.ONLY].
 */
fun groupedPosition(index: Int, count: Int): GroupedPosition {
    // Throws IllegalArgumentException for an empty group or an out-of-range index. A group of 3
    // maps to FIRST, MIDDLE, LAST.
    require(count > 0 && index in 0 until count) { "index $index is outside a group of $count" }
    return when {
        // The count check comes first, so a lone row is ONLY rather than FIRST.
        count == 1 -> GroupedPosition.ONLY
        index == 0 -> GroupedPosition.FIRST
        index == count - 1 -> GroupedPosition.LAST
        else -> GroupedPosition.MIDDLE
    }
}

/**
 * Makes one row a member of a contiguous grouped card: the row draws its own
 * surface fill and hairline outline, rounds only the outer corners for its
 * [position], and, unless it opens the group, draws a divider at its top
 * starting at [dividerStart]. The result is clipped to the row's shape.
 */
@Composable
fun Modifier.groupedItem(
    position: GroupedPosition,
    dividerStart: Dp = GroupedDividerInset,
): Modifier {
    val surfaceColor = MaterialTheme.colorScheme.surface
    val hairline = ObtalioTheme.colors.line
    val divider = ObtalioTheme.colors.hairline
    // The keys cover every value the block captures, so a new position, inset or theme colour
    // builds a new block. Size and layout direction are read inside the cache scope, which re-runs
    // on resize.
    val drawSurface = remember(position, dividerStart, surfaceColor, hairline, divider) {
        val drawSurfaceAndDivider: CacheDrawScope.() -> DrawResult = {
            val rPx = Shapes.card.toPx()
            val strokePx = Border.hairline.toPx()
            val roundsTop = position == GroupedPosition.FIRST || position == GroupedPosition.ONLY
            val roundsBottom = position == GroupedPosition.LAST || position == GroupedPosition.ONLY
            // One tall rounded shape reaches beyond the clipped top or bottom,
            // so only the supplied corners remain visible.
            val outerHalo = rPx + strokePx
            val top = if (roundsTop) strokePx / 2 else -outerHalo
            val bottom = if (roundsBottom) size.height - strokePx / 2 else size.height + outerHalo
            val halfStroke = strokePx / 2
            val outline = RoundRect(
                left = halfStroke,
                top = top,
                right = size.width - halfStroke,
                bottom = bottom,
                cornerRadius = CornerRadius(rPx),
            )
            val cardPath = Path().apply { addRoundRect(outline) }
            val dividerStartPx = dividerStart.toPx()
            val dividerStartX = if (layoutDirection == LayoutDirection.Rtl) 0f else dividerStartPx
            val dividerSize = Size(width = size.width - dividerStartPx, height = strokePx)

            onDrawBehind {
                val canvasWidth = size.width
                val canvasHeight = size.height
                // Clipping to the row's bounds hides the overhanging part of the tall shape,
                // including its stroke along a cut edge. A middle row therefore shows only its
                // side outlines, and a first row shows no bottom edge.
                clipRect(0f, 0f, canvasWidth, canvasHeight) {
                    drawPath(cardPath, color = surfaceColor)
                    // The outline sits half a stroke inside each side, so the centred stroke stays
                    // within the row's width.
                    drawPath(cardPath, color = hairline, style = Stroke(width = strokePx))
                }
                // Every row below the first draws its divider along its top edge.
                if (!roundsTop) {
                    // In RTL the bar starts at x = 0 but keeps the shortened width, so the inset
                    // gap falls on the right. With a 360px row and a 100px inset, LTR covers
                    // 100–360 and RTL covers 0–260.
                    drawRect(
                        color = divider,
                        topLeft = Offset(x = dividerStartX, y = 0f),
                        size = dividerSize,
                    )
                }
            }
        }
        drawSurfaceAndDivider
    }

    // The shape clip comes after the surface drawing in the chain, so it bounds the row's content
    // and press feedback. The surface and outline are bounded by their own clipRect instead.
    return this.drawWithCache(drawSurface).clip(groupedItemShape(position))
}

private fun groupedItemShape(position: GroupedPosition): Shape =
    when (position) {
        GroupedPosition.ONLY -> RoundedCornerShape(Shapes.card)
        GroupedPosition.FIRST -> RoundedCornerShape(topStart = Shapes.card, topEnd = Shapes.card)
        GroupedPosition.LAST -> RoundedCornerShape(bottomStart = Shapes.card, bottomEnd = Shapes.card)
        GroupedPosition.MIDDLE -> RectangleShape
    }

private const val QUARTER_TURN = 90f
private const val TITLE_MAX_LINES = 2
private const val VALUE_MAX_LINES = 3
/**
 * PlateSize and PlateGap also set GroupedDividerInset, so changing either moves every inset
 * divider with the title.
 */
private val PlateSize = 36.dp
private val PlateGap = 14.dp
private val PlateGlyph = 19.dp
private val ROW_MIN_HEIGHT = 36.dp
private val RowTrailingGap = 12.dp
private val CHEVRON_GAP = 6.dp
private val CHEVRON = 18.dp
private val VALUE_MAX_WIDTH = 148.dp

/** Inset dividers start where a row's title starts. */
val GroupedDividerInset = Spacing.rowPaddingHorizontal + PlateSize + PlateGap
