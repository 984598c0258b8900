package com.obtalio.core.design.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CardElevation
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obtalio.core.design.Border
import com.obtalio.core.design.IconSize
import com.obtalio.core.design.Shapes
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioColors
import com.obtalio.core.design.ObtalioTheme

/** Ambient-shadow alpha of the card lift. */
private const val LIFT_AMBIENT = 0.05f

/** Spot-shadow alpha of the card lift. */
private const val LIFT_SPOT = 0.09f

/** The tag's tinted fill strength: the ink at 12% over the card surface. */
private const val TAG_TINT_ALPHA = 0.12f

/** Fraction of the badge's edge the glyph fills. */
private const val BADGE_GLYPH_RATIO = 0.46f

/** GlowDot's outer-halo alpha. */
private const val HALO_ALPHA = 0.16f

/** Dot diameter. */
private val DOT_SIZE = 8.dp
/** Tag horizontal padding. */
private val TAG_PADDING_H = 10.dp
/** Tag vertical padding. */
private val TAG_PADDING_V = 3.dp
/** Size of a tag's optional leading glyph. */
private val TAG_GLYPH = 13.dp
/** UsageBar's bar height. */
private val USAGE_BAR_HEIGHT = 4.dp

/** Shadow elevation of a lifted card. */
private val CARD_LIFT = 2.dp

/** Material3 elevation of a reading card on light. */
private val MATERIAL_CARD_LIFT = 1.dp

/**
 * Solid card: the [fill] clipped to [shape], a [line] border of [lineWidth], and on
 * light a soft shadow lift ([lift]).
 */
@Composable
fun Modifier.obtalioCard(
    shape: Shape = RoundedCornerShape(Shapes.card),
    fill: Color = MaterialTheme.colorScheme.surface,
    line: Color = ObtalioTheme.colors.line,
    lineWidth: Dp = Border.hairline,
    lift: Boolean = !ObtalioTheme.colors.dark,
): Modifier = obtalioCard(SolidColor(fill), shape, line, lineWidth, lift)

/**
 * Brush-fill card — the same card grammar (shadow + clipped fill + hairline) for surfaces
 * whose paint is a gradient. [lift] collapses the shadow only.
 */
@Composable
fun Modifier.obtalioCard(
    fill: Brush,
    shape: Shape = RoundedCornerShape(Shapes.card),
    line: Color = ObtalioTheme.colors.line,
    lineWidth: Dp = Border.hairline,
    lift: Boolean = !ObtalioTheme.colors.dark,
): Modifier {
    // Shadow tones are read off the themed onSurface.
    val ink = MaterialTheme.colorScheme.onSurface
    // Order matters: the shadow comes before the clip because a clip placed first would cut off
    // the shadow drawn outside the bounds. The border comes last so it paints over the edge of the
    // fill.
    return this
        .then(
            if (lift) {
                Modifier.shadow(
                    elevation = CARD_LIFT,
                    shape = shape,
                    ambientColor = ink.copy(alpha = LIFT_AMBIENT),
                    spotColor = ink.copy(alpha = LIFT_SPOT),
                )
            } else {
                // An empty Modifier keeps the chain intact when there is no lift, so the clip,
                // fill and border still apply.
                Modifier
            },
        )
        .clip(shape)
        .background(fill, shape)
        .border(lineWidth, line, shape)
}

@Composable
fun ObtalioCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    line: Color = ObtalioTheme.colors.line,
    contentPadding: PaddingValues = PaddingValues(Spacing.cardPadding),
    content: @Composable ColumnScope.() -> Unit,
) {
    // Clickable sits after obtalioCard's clip and before the padding. This makes the whole card,
    // padding included, the touch target, and keeps the ripple inside the card shape.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .obtalioCard(line = line)
            // A traversal group rather than a merged node, so descendants keep their own semantics.
            .semantics { isTraversalGroup = true }
            .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier)
            .padding(contentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

/**
 * The Material3 `elevation` for a reading card: none on dark, [MATERIAL_CARD_LIFT] on light.
 */
@Composable
fun obtalioCardElevation(): CardElevation = CardDefaults.cardElevation(
    defaultElevation = if (ObtalioTheme.colors.dark) 0.dp else MATERIAL_CARD_LIFT,
)

/** Glyph inside a circular chip: filled container, hairline ring, tinted glyph at
 *  [size] × [BADGE_GLYPH_RATIO]. */
@Composable
fun GlyphBadge(
    glyph: Glyph,
    modifier: Modifier = Modifier,
    size: Dp = IconSize.badge,
    tint: Color = ObtalioTheme.colors.accent,
    fill: Color = MaterialTheme.colorScheme.surfaceContainerHigh,
    line: Color = ObtalioTheme.colors.lineStrong,
) {
    // The clip comes before the fill so the square box paints as a circle. The ring is drawn over
    // the fill's rim.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(fill)
            .border(Border.hairline, line, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The glyph scales with the badge: a 40.dp badge holds an 18.4.dp glyph (40 × 0.46).
        GlyphIcon(
            glyph = glyph,
            tint = tint,
            size = size * BADGE_GLYPH_RATIO,
        )
    }
}

/** Dot with a soft outer halo. */
@Composable
fun GlowDot(
    color: Color,
    modifier: Modifier = Modifier,
    size: Dp = DOT_SIZE,
) {
    // The outer box is twice the dot so the halo fits inside the layout bounds. With the default
    // 8.dp, the dot takes 16.dp of space and its 8.dp core sits centred.
    Box(
        modifier = modifier.size(size * 2),
        contentAlignment = Alignment.Center,
    ) {
        // The soft halo, then the solid core on top.
        Box(
            modifier = Modifier
                .size(size * 2)
                .clip(CircleShape)
                .background(color.copy(alpha = HALO_ALPHA)),
        )
        // This is declared after the halo so the solid core draws on top of it.
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(color),
        )
    }
}

/**
 * Semantic tag: a single-line label in [color] on a pill tinted with that color at 12%
 * over [fill] (the card surface by default). An optional leading [glyph] is drawn in [color].
 */
@Composable
fun Tag(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
    glyph: Glyph? = null,
    fill: Color = tagTint(color, MaterialTheme.colorScheme.surface),
) {
    // The clip and fill come before the padding so the tinted pill covers the padded area around
    // the label.
    Row(
        modifier = modifier
            .clip(Shapes.pill)
            .background(fill)
            .padding(horizontal = TAG_PADDING_H, vertical = TAG_PADDING_V),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spacer appears only with a glyph, so a text-only tag has no leading gap.
        if (glyph != null) {
            GlyphIcon(glyph = glyph, tint = color, size = TAG_GLYPH)
            Spacer(Modifier.width(Spacing.xxs))
        }
        // A single line: a long label is cut off instead of wrapping the pill onto more lines.
        Text(text = text, color = color, maxLines = 1, style = MaterialTheme.typography.labelSmall)
    }
}

/** The shared tint rule: the tag's ink at 12% composited over [card]. */
fun tagTint(ink: Color, card: Color): Color = ink.copy(alpha = TAG_TINT_ALPHA).compositeOver(card)

/** The neutral tag's fill: the soft text color at 12% on dark, [dayPlate] on light. */
fun neutralTagFill(colors: ObtalioColors, dayPlate: Color): Color =
    if (colors.dark) colors.textSoft.copy(alpha = TAG_TINT_ALPHA) else dayPlate

/** Neutral tag: a [Tag] in the soft text color on the neutral fill. */
@Composable
fun NeutralTag(
    text: String,
    modifier: Modifier = Modifier,
    glyph: Glyph? = null,
) {
    val colors = ObtalioTheme.colors
    // On light, surfaceVariant serves as the plate. On dark it is ignored, and the fill is
    // translucent textSoft that is not composited, so the colour beneath shows through.
    Tag(text, colors.textSoft, modifier, glyph, neutralTagFill(colors, MaterialTheme.colorScheme.surfaceVariant))
}

/** Thin usage bar: a [color] segment filling [fraction] of the track. Reads as a progressbar
 *  to accessibility; pass [announce] = false when a parent owns the role. */
@Composable
fun UsageBar(
    fraction: Float,
    color: Color,
    modifier: Modifier = Modifier,
    height: Dp = USAGE_BAR_HEIGHT,
    track: Color = MaterialTheme.colorScheme.surfaceContainerHighest,
    announce: Boolean = true,
) {
    // The fraction is clamped once so the announced value and the drawn width always agree. For
    // example, 1.3 fills the track and -0.2 leaves it empty.
    val clamped = fraction.coerceIn(0f, 1f)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .then(
                if (announce) {
                    // Reported on a fixed 0..1 range, so a clamped 0.25 is exposed as a quarter of
                    // the way.
                    Modifier.semantics {
                        progressBarRangeInfo = ProgressBarRangeInfo(clamped, 0f..1f)
                    }
                } else {
                    Modifier
                },
            )
            .clip(Shapes.pill)
            .background(track),
        contentAlignment = Alignment.TopStart,
    ) {
        // The segment's width is the clamped share of the track: 0.25 on a 200.dp track draws
        // 50.dp. Its own pill clip rounds the leading end, and at 0 nothing is painted.
        Box(
            modifier = Modifier
                .fillMaxWidth(clamped)
                .height(height)
                .clip(Shapes.pill)
                .background(color),
        )
    }
}

/** Hairline list divider, optionally inset from the start. */
@Composable
fun InsetDivider(
    modifier: Modifier = Modifier,
    start: Dp = 0.dp,
    color: Color = ObtalioTheme.colors.hairline,
) {
    // The padding comes before the width and fill, so the inset stays unpainted and the line fills
    // what remains. For example, a 16.dp start on a 360.dp row draws a 344.dp line.
    Box(
        modifier = modifier
            .padding(start = start)
            .fillMaxWidth()
            .height(Border.hairline)
            .background(color),
    )
}
