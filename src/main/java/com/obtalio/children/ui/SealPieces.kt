package com.obtalio.children.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obtalio.core.design.Border
import com.obtalio.core.design.LocalObtalioColors
import com.obtalio.core.design.Shapes
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioColors
import com.obtalio.core.design.ObtalioTheme
import com.obtalio.core.design.numericStyle

/**
 * Glyph paths are drawn on a 24-unit square grid and scaled by u = minDimension / GRID. A 20.dp
 * glyph gives u ≈ 0.83.dp.
 */
private const val GRID = 24f

/**
 * Light mode only: the glow colour is moved 45% of the way from accent toward surface.
 */
private const val DAY_GLOW_LIFT = 0.45f

private const val FOIL_HEAD_LIFT = 0.28f

private const val FOIL_FOOT_DEPTH = 0.22f

/**
 * Stroke width in grid units, so it scales with the glyph. At 20.dp that is about 1.67.dp; at
 * 19.dp, about 1.58.dp.
 */
private const val STROKE_UNITS = 2f

val SECTION_PADDING =
    Modifier.padding(top = Spacing.xl, bottom = Spacing.sm)

private val STACKED_VALUE_GAP = 14.dp

private val PHONE_GLYPH = 20.dp

private val PLATE_SIZE = 36.dp

private val PLATE_GLYPH = 19.dp

private val SPAN_PILL_VERTICAL = 6.dp

/**
 * Builds the palette with accent as the middle foil stop. It is lifted 28% for the first stop and
 * deepened 22% for the last, and the other theme fields are kept.
 */
@Composable
internal fun moonSealColors(): ObtalioColors {
    val base = ObtalioTheme.colors
    val material = MaterialTheme.colorScheme
    val onSurface = material.onSurface
    val surface = material.surface
    val background = material.background
    // Keyed on every colour read below, so the palette is rebuilt only when the theme changes.
    return remember(base, onSurface, surface, background) {
        val moonDay = base.accent
        // In dark mode the lift goes toward onSurface and the depth toward background. In light
        // mode they go toward surface and onSurface, so the first stop is always the lighter end.
        val moonMid = androidx.compose.ui.graphics.lerp(
            moonDay,
            if (base.dark) onSurface else surface,
            FOIL_HEAD_LIFT,
        )
        val moonDep = androidx.compose.ui.graphics.lerp(
            moonDay,
            if (base.dark) background else onSurface,
            FOIL_FOOT_DEPTH,
        )
        // In dark mode the glow is the accent itself. Only its colour changes, and the alpha of
        // the base glow is kept.
        val glowBase = if (base.dark) moonDay
                       else androidx.compose.ui.graphics.lerp(moonDay, surface, DAY_GLOW_LIFT)
        base.copy(
            accent = moonDay,
            accentFillRamp = base.accentFillRamp,
            onAccentFill = base.onAccentFill,
            foil = listOf(moonMid, moonDay, moonDep),
            glow = glowBase.copy(alpha = base.glow.alpha),
        )
    }
}

@Composable
internal fun MoonSeal(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalObtalioColors provides moonSealColors(), content = content)
}

@Composable
internal fun BrandInk(colors: ObtalioColors, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalObtalioColors provides colors, content = content)
}

/**
 * Reads moonSealColors() directly, so the ring uses the moon foil even inside BrandInk with other
 * colours.
 */
@Composable
internal fun Modifier.foilRing(): Modifier {
    val foil = moonSealColors().foil
    return drawWithContent {
        // The content is drawn first so the ring sits on top of it.
        drawContent()
        val stroke = Border.focus.toPx()
        // The radius is shrunk by half the stroke so the stroke stays inside the bounds. For a
        // 36px box and 3px stroke the radius is 16.5, with the outer edge at 18.
        drawCircle(
            brush = Brush.linearGradient(foil),
            radius = size.minDimension / 2f - stroke / 2f,
            style = Stroke(width = stroke),
        )
    }
}

@Composable
internal fun PhoneGlyph(tint: Color, modifier: Modifier = Modifier, size: Dp = PHONE_GLYPH) {
    Canvas(modifier = modifier.size(size)) {
        val u = this.size.minDimension / GRID
        val head = Path().apply {
            moveTo(6.5f * u, 3.5f * u)
            lineTo(9.5f * u, 3.5f * u)
            lineTo(11f * u, 8f * u)
            lineTo(8.8f * u, 9.8f * u)
            cubicTo(10f * u, 12.4f * u, 11.6f * u, 14f * u, 14.2f * u, 15.2f * u)
            lineTo(16f * u, 13f * u)
            lineTo(20.5f * u, 14.5f * u)
            lineTo(20.5f * u, 17.5f * u)
            cubicTo(20.5f * u, 19.2f * u, 19.2f * u, 20.5f * u, 17.5f * u, 20.5f * u)
            cubicTo(10.6f * u, 20f * u, 4f * u, 13.4f * u, 3.5f * u, 6.5f * u)
            cubicTo(3.5f * u, 4.8f * u, 4.8f * u, 3.5f * u, 6.5f * u, 3.5f * u)
            close()
        }
        drawPath(head, color = tint,
            style = Stroke(width = STROKE_UNITS * u, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

@Composable
internal fun MailGlyph(tint: Color, modifier: Modifier = Modifier, size: Dp = PHONE_GLYPH) {
    Canvas(modifier = modifier.size(size)) {
        val u = this.size.minDimension / GRID
        val stroke = Stroke(width = STROKE_UNITS * u, cap = StrokeCap.Round, join = StrokeJoin.Round)
        drawRoundRect(
            color = tint,
            topLeft = Offset(3f * u, 5f * u),
            size = Size(18f * u, 14f * u),
            cornerRadius = CornerRadius(2.5f * u),
            style = stroke,
        )
        // The flap ends sit half a unit inside the 3–21 edges of the envelope, with the fold at x
        // = 12, the centre.
        val flap = Path().apply {
            moveTo(3.5f * u, 6.5f * u)
            lineTo(12f * u, 12.8f * u)
            lineTo(20.5f * u, 6.5f * u)
        }
        drawPath(flap, color = tint, style = stroke)
    }
}

@Composable
internal fun PhonePlate(modifier: Modifier = Modifier) {
    LinePlate(modifier) { PhoneGlyph(it, size = PLATE_GLYPH) }
}

@Composable
internal fun MailPlate(modifier: Modifier = Modifier) {
    LinePlate(modifier) { MailGlyph(it, size = PLATE_GLYPH) }
}

@Composable
private fun LinePlate(
    modifier: Modifier,
    glyph: @Composable (Color) -> Unit,
) {
    val colors = ObtalioTheme.colors
    Box(
        modifier = modifier
            .size(PLATE_SIZE)
            .clip(RoundedCornerShape(Shapes.tile))
            .background(
                if (colors.dark) MaterialTheme.colorScheme.surfaceContainerHigh
                else colors.accentTint
            ),
        contentAlignment = Alignment.Center,
    ) { glyph(colors.accent) }
}

@Composable
internal fun StackedValueRow(
    label: String,
    value: String,
    plate: @Composable () -> Unit,
    quiet: Boolean = false,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.rowPaddingHorizontal, vertical = Spacing.sm)
            .semantics(mergeDescendants = true) { },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        plate()
        Spacer(Modifier.width(STACKED_VALUE_GAP))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                label,
                style = ObtalioTheme.textStyles.caption,
                color = ObtalioTheme.colors.textSoft,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = value,
                style = ObtalioTheme.textStyles.rowTitle.merge(numericStyle),
                color = if (quiet) MaterialTheme.colorScheme.onSurfaceVariant
                        else MaterialTheme.colorScheme.onSurface,
                textAlign = if (quiet) TextAlign.Start else TextAlign.End,
            )
        }
    }
}

@Composable
internal fun SpanPill(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelMedium,
        color = ObtalioTheme.colors.textSoft,
        maxLines = 1,
        modifier = modifier
            .clip(Shapes.pill)
            .border(Border.hairline, ObtalioTheme.colors.line, Shapes.pill)
            .padding(horizontal = Spacing.md, vertical = SPAN_PILL_VERTICAL),
    )
}
