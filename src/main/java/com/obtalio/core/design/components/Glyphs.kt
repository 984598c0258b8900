/*
 * Maps mode tokens to glyphs and draws each glyph as a vector icon on a Compose Canvas. GlyphIcon
 * reads the layout direction during composition, works out the pixel size of one grid unit and a
 * round stroke from the canvas size, then hands both to drawGlyph. drawGlyph picks a shape per
 * glyph from lines, circles, rounded boxes and paths. The shield, bell, rounded-box and
 * fingerprint-arch shapes come from helpers shared by several glyphs. Every coordinate is written
 * on the 24-unit grid and multiplied by the unit only at draw time, so one set of numbers serves
 * every icon size.
 */
package com.obtalio.core.design.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/** Mode tokens paired with the [Glyph] each one shows. */
val MODE_GLYPHS: List<Pair<String, Glyph>> = listOf(
    "book" to Glyph.BOOK,
    "mosque" to Glyph.MOSQUE,
    "car" to Glyph.CAR,
    "moon" to Glyph.MOON,
    "clock" to Glyph.CLOCK,
    "home" to Glyph.HOME,
    "user" to Glyph.USER,
    "globe" to Glyph.GLOBE,
    "shield" to Glyph.SHIELD,
    "app" to Glyph.APP,
)

/**
 * Built once from MODE_GLYPHS so lookups are by key rather than a list scan; if a token were
 * listed twice, toMap keeps the later pair.
 */
private val MODE_GLYPH_BY_TOKEN: Map<String, Glyph> = MODE_GLYPHS.toMap()

/** The [Glyph] for a [MODE_GLYPHS] token; the book glyph for any unknown token. */
fun modeGlyph(token: String): Glyph = MODE_GLYPH_BY_TOKEN[token] ?: Glyph.BOOK

/**
 * A glyph drawn with round strokes on a 24-unit grid with a 2-unit stroke,
 * scaled to fit a square of side [size].
 *
 * Glyphs that point with their meaning ([Glyph.BACK], [Glyph.CHEVRON],
 * [Glyph.LIST]) are mirrored in right-to-left layouts.
 */
@Composable
fun GlyphIcon(
    glyph: Glyph,
    contentDescription: String? = null,
    tint: Color = LocalContentColor.current,
    size: Dp = 24.dp,
    modifier: Modifier = Modifier,
) {
    // Computed here rather than inside the Canvas lambda because a CompositionLocal can only be
    // read in composable code; the draw lambda runs later, outside composition.
    val mirrored = glyph.isDirectional() && LocalLayoutDirection.current == LayoutDirection.Rtl
    // The semantics node is added only when a description is given, so an icon passed null adds no
    // description of its own for accessibility services.
    val described = if (contentDescription != null) Modifier.semantics { this.contentDescription = contentDescription } else Modifier
    // The caller's modifier goes first so its padding, clicks and so on wrap the described, sized
    // canvas.
    Canvas(modifier.then(described).size(size)) {
        // minDimension keeps the whole grid inside the smaller side if a parent squeezes the
        // canvas; for example a 24.dp icon at density 2 is 48 px, so one unit is 2 px and the
        // stroke below is 4 px wide.
        val unit = this.size.minDimension / GRID
        // Round caps and joins soften every line end and corner; drawRoundedBox, drawPath and
        // drawCircle take this Stroke whole, while the line helper uses only its width and cap.
        val stroke = Stroke(width = STROKE_UNITS * unit, cap = StrokeCap.Round, join = StrokeJoin.Round)
        if (mirrored) {
            // Reflect horizontally around the canvas centre, then restore
            // the canvas state and its size.
            val canvasBounds = drawContext.size
            // The save must precede the scale so the restore in the finally block undoes exactly
            // this reflection.
            drawContext.canvas.save()
            // The finally block runs even if drawing throws, so a failed draw cannot leave later
            // drawing on this canvas reflected.
            try {
                drawContext.transform.scale(-1f, 1f, center)
                drawGlyph(glyph, tint, unit, stroke)
            } finally {
                drawContext.canvas.restore()
                drawContext.size = canvasBounds
            }
        } else {
            drawGlyph(glyph, tint, unit, stroke)
        }
    }
}

/**
 * Only these three glyphs return true; every other glyph is drawn the same way in both directions.
 */
private fun Glyph.isDirectional(): Boolean = when (this) {
    Glyph.BACK, Glyph.CHEVRON, Glyph.LIST -> true
    else -> false
}

/** Grid units along one side of a glyph. */
private const val GRID = 24f

/** Stroke thickness in grid units. */
private const val STROKE_UNITS = 2f

/**
 * Uses only the stroke's width and cap, which is all a single straight segment needs.
 */
private fun DrawScope.line(a: Offset, b: Offset, color: Color, stroke: Stroke) =
    drawLine(color, a, b, strokeWidth = stroke.width, cap = stroke.cap)

/**
 * Lets each case build its Path inline with moveTo and lineTo calls as the receiver.
 */
private fun path(build: Path.() -> Unit): Path = Path().apply(build)

// Every glyph is laid out on the 24-unit grid; `unit` is one grid unit in pixels.
@Suppress("ImplicitUnsignedLongToInt", "LongMethod", "CyclomaticComplexMethod")
private fun DrawScope.drawGlyph(glyph: Glyph, color: Color, unit: Float, stroke: Stroke) {
    // u scales one grid value, such as a radius or a single path coordinate, to pixels.
    fun u(float: Float) = float * unit
    // at scales a grid point to a pixel Offset through p; for example, at(12f, 12f) with a unit of
    // 2 px is (24, 24).
    fun at(x: Float, y: Float) = p(x, y, unit)

    when (glyph) {
        // A closed house outline whose roof peak is at (12, 3.5) and whose walls stand at x 3 and
        // 21 down to y 20; the three lines below add a door 4 units wide and 6 tall on the floor
        // line.
        Glyph.HOME -> {
            drawPath(
                path {
                    moveTo(u(3f), u(11f))
                    lineTo(u(12f), u(3.5f))
                    lineTo(u(21f), u(11f))
                    lineTo(u(21f), u(20f))
                    lineTo(u(3f), u(20f))
                    close()
                },
                color,
                style = stroke,
            )
            line(at(10f, 20f), at(10f, 14f), color, stroke)
            line(at(14f, 20f), at(14f, 14f), color, stroke)
            line(at(10f, 14f), at(14f, 14f), color, stroke)
        }

        Glyph.CLOCK -> {
            // A radius of 8.5 about (12, 12) spans 3.5 to 20.5, so with the 1-unit half stroke the
            // ring reaches 2.5 to 21.5 and stays inside the grid.
            drawCircle(color, u(8.5f), at(12f, 12f), style = stroke)
            line(at(12f, 12f), at(12f, 7f), color, stroke)
            line(at(12f, 12f), at(16f, 13.5f), color, stroke)
        }

        Glyph.SHIELD -> drawPath(shieldPath(unit), color, style = stroke)

        Glyph.ALERT -> {
            // Reuses the shield outline; the dot below is drawn without a style, so it is filled
            // rather than stroked.
            drawPath(shieldPath(unit), color, style = stroke)
            line(at(12f, 8f), at(12f, 13f), color, stroke)
            drawCircle(color, u(1f), at(12f, 16f))
        }

        Glyph.BARS -> {
            // All three bars stand on y 20 and rise 7, 14 and 4 units respectively.
            line(at(6.5f, 20f), at(6.5f, 13f), color, stroke)
            line(at(12f, 20f), at(12f, 6f), color, stroke)
            line(at(17.5f, 20f), at(17.5f, 16f), color, stroke)
        }

        Glyph.USER -> {
            // Head ring of radius 3.6; the path below is two curves meeting at (12, 14.5) and is
            // left open, so the shoulders have no base line.
            drawCircle(color, u(3.6f), at(12f, 8f), style = stroke)
            drawPath(
                path {
                    moveTo(u(4.5f), u(20.5f))
                    cubicTo(u(4.5f), u(16.6f), u(8f), u(14.5f), u(12f), u(14.5f))
                    cubicTo(u(16f), u(14.5f), u(19.5f), u(16.6f), u(19.5f), u(20.5f))
                },
                color,
                style = stroke,
            )
        }

        Glyph.BOOK -> {
            drawPath(
                path {
                    // Two pages meet at the spine point (12, 6.5) on top and (12, 20.3) below; the
                    // line after the path draws the spine between those two points.
                    moveTo(u(12f), u(6.5f))
                    cubicTo(u(10f), u(4.6f), u(6.6f), u(4.2f), u(3.5f), u(4.6f))
                    lineTo(u(3.5f), u(18.4f))
                    cubicTo(u(6.6f), u(18f), u(10f), u(18.4f), u(12f), u(20.3f))
                    cubicTo(u(14f), u(18.4f), u(17.4f), u(18f), u(20.5f), u(18.4f))
                    lineTo(u(20.5f), u(4.6f))
                    cubicTo(u(17.4f), u(4.2f), u(14f), u(4.6f), u(12f), u(6.5f))
                    close()
                },
                color,
                style = stroke,
            )
            line(at(12f, 6.5f), at(12f, 20.3f), color, stroke)
        }

        Glyph.MOON -> drawPath(
            path {
                // A single closed path of five curves that starts and ends at (10.2, 2.8), giving
                // a crescent.
                moveTo(u(10.2f), u(2.8f))
                cubicTo(u(6f), u(4.5f), u(3.2f), u(8.4f), u(3.2f), u(12.4f))
                cubicTo(u(3.2f), u(17.2f), u(7.1f), u(21.1f), u(11.9f), u(21.1f))
                cubicTo(u(15.9f), u(21.1f), u(19.4f), u(18.5f), u(20.8f), u(14.4f))
                cubicTo(u(15.2f), u(16.4f), u(8.9f), u(12.7f), u(8.9f), u(8.1f))
                cubicTo(u(8.9f), u(6.2f), u(9.3f), u(4.4f), u(10.2f), u(2.8f))
                close()
            },
            color,
            style = stroke,
        )

        Glyph.MOSQUE -> {
            drawPath(
                path {
                    // The dome body runs from x 5 to 17; the ground line is drawn from 3 to 19,
                    // the tower stands alone at x 20 from 20 up to 9, and the short top line rises
                    // from the dome's peak at 6.5 to 4.
                    moveTo(u(5f), u(20f))
                    lineTo(u(5f), u(12f))
                    cubicTo(u(5f), u(8.5f), u(8f), u(6.5f), u(11f), u(6.5f))
                    cubicTo(u(14f), u(6.5f), u(17f), u(8.5f), u(17f), u(12f))
                    lineTo(u(17f), u(20f))
                    close()
                },
                color,
                style = stroke,
            )
            line(at(3f, 20f), at(19f, 20f), color, stroke)
            line(at(20f, 20f), at(20f, 9f), color, stroke)
            line(at(11f, 6.5f), at(11f, 4f), color, stroke)
        }

        Glyph.CAR -> {
            drawPath(
                path {
                    // The body's floor is y 16, and the wheels below, of radius 1.8 centred at y
                    // 17.5, reach up to 15.7, so they overlap the floor.
                    moveTo(u(3f), u(16f))
                    lineTo(u(3f), u(12f))
                    lineTo(u(6f), u(7f))
                    lineTo(u(16f), u(7f))
                    lineTo(u(20f), u(12f))
                    lineTo(u(21f), u(16f))
                    lineTo(u(3f), u(16f))
                    close()
                },
                color,
                style = stroke,
            )
            line(at(6f, 11.5f), at(19f, 11.5f), color, stroke)
            drawCircle(color, u(1.8f), at(7.5f, 17.5f), style = stroke)
            drawCircle(color, u(1.8f), at(16.5f, 17.5f), style = stroke)
        }

        Glyph.WHATSAPP -> {
            drawPath(
                path {
                    // A closed speech bubble whose tail point is at (3.5, 20.5); the second path
                    // is a small closed handset shape inside it.
                    moveTo(u(3.5f), u(20.5f))
                    lineTo(u(4.9f), u(16.4f))
                    cubicTo(u(3.2f), u(13.4f), u(3.7f), u(9.5f), u(6.3f), u(7f))
                    cubicTo(u(9.2f), u(4.2f), u(13.9f), u(4.2f), u(16.8f), u(7f))
                    cubicTo(u(19.7f), u(9.8f), u(19.7f), u(14.4f), u(16.8f), u(17.2f))
                    cubicTo(u(14.4f), u(19.6f), u(10.7f), u(20.1f), u(7.7f), u(18.8f))
                    close()
                },
                color,
                style = stroke,
            )
            drawPath(
                path {
                    moveTo(u(9.2f), u(9.4f))
                    cubicTo(u(9.2f), u(12.6f), u(10.9f), u(14.3f), u(13.9f), u(14.6f))
                    cubicTo(u(14.6f), u(14.7f), u(15.1f), u(13.7f), u(14.6f), u(13.2f))
                    lineTo(u(13.6f), u(12.6f))
                    lineTo(u(12.6f), u(13.4f))
                    cubicTo(u(11.6f), u(12.9f), u(10.9f), u(12.2f), u(10.6f), u(11.2f))
                    lineTo(u(11.4f), u(10.3f))
                    lineTo(u(10.7f), u(9.2f))
                    cubicTo(u(10.3f), u(8.7f), u(9.2f), u(8.9f), u(9.2f), u(9.4f))
                    close()
                },
                color,
                style = stroke,
            )
        }

        Glyph.LOCK -> {
            // The body spans 3.5 to 20.5 across and 10.5 to 20.5 down, with corner radius 2; the
            // open shackle path starts and ends on the body's top edge at y 10.5 and peaks at y 3.
            drawRoundedBox(3.5f, 10.5f, 20.5f, 20.5f, 2f, unit, color, stroke)
            drawPath(
                path {
                    moveTo(u(7.5f), u(10.5f))
                    lineTo(u(7.5f), u(7.5f))
                    cubicTo(u(7.5f), u(4.9f), u(9.5f), u(3f), u(12f), u(3f))
                    cubicTo(u(14.5f), u(3f), u(16.5f), u(4.9f), u(16.5f), u(7.5f))
                    lineTo(u(16.5f), u(10.5f))
                },
                color,
                style = stroke,
            )
        }

        Glyph.KEY -> {
            // A ring of radius 3.4 at (7.5, 15.5); the shaft starts at (10, 13), just outside the
            // ring, and the second line is a tooth across the shaft.
            drawCircle(color, u(3.4f), at(7.5f, 15.5f), style = stroke)
            line(at(10f, 13f), at(20f, 4f), color, stroke)
            line(at(17f, 6.5f), at(19.5f, 9f), color, stroke)
        }

        Glyph.CHECK -> drawPath(
            path {
                // Left open so the check mark is two strokes joined at (9.5, 18).
                moveTo(u(4.5f), u(12.5f))
                lineTo(u(9.5f), u(18f))
                lineTo(u(19.5f), u(6f))
            },
            color,
            style = stroke,
        )

        Glyph.CLOSE -> {
            line(at(6f, 6f), at(18f, 18f), color, stroke)
            line(at(18f, 6f), at(6f, 18f), color, stroke)
        }

        Glyph.SEARCH -> {
            // The handle starts at (15.2, 15.2), about 6.6 units from the centre, just past the
            // 6.2 radius, so it begins at the lens edge.
            drawCircle(color, u(6.2f), at(10.5f, 10.5f), style = stroke)
            line(at(15.2f, 15.2f), at(20f, 20f), color, stroke)
        }

        Glyph.PLUS -> {
            line(at(12f, 5f), at(12f, 19f), color, stroke)
            line(at(5f, 12f), at(19f, 12f), color, stroke)
        }

        Glyph.MINUS -> line(at(5f, 12f), at(19f, 12f), color, stroke)

        Glyph.PHONE_OFF -> {
            drawPath(
                path {
                    // A closed handset outline; the diagonal drawn after it is the same slash,
                    // from (3.5, 3.5) to (20.5, 20.5), that BELL_OFF uses.
                    moveTo(u(6.5f), u(3.5f))
                    lineTo(u(9.5f), u(3.5f))
                    lineTo(u(11f), u(8f))
                    lineTo(u(8.8f), u(9.8f))
                    cubicTo(u(10f), u(12.4f), u(11.6f), u(14f), u(14.2f), u(15.2f))
                    lineTo(u(16f), u(13f))
                    lineTo(u(20.5f), u(14.5f))
                    lineTo(u(20.5f), u(17.5f))
                    cubicTo(u(20.5f), u(19.2f), u(19.2f), u(20.5f), u(17.5f), u(20.5f))
                    cubicTo(u(10.6f), u(20f), u(4f), u(13.4f), u(3.5f), u(6.5f))
                    cubicTo(u(3.5f), u(4.8f), u(4.8f), u(3.5f), u(6.5f), u(3.5f))
                    close()
                },
                color,
                style = stroke,
            )
            line(at(3.5f, 3.5f), at(20.5f, 20.5f), color, stroke)
        }

        // Both glyphs share the bell body and the clapper line at y 20, which sits below the
        // bell's rim at y 17; only BELL_OFF adds the diagonal slash.
        Glyph.BELL, Glyph.BELL_OFF -> {
            drawPath(bellPath(unit), color, style = stroke)
            line(at(10f, 20f), at(14f, 20f), color, stroke)
            if (glyph == Glyph.BELL_OFF) line(at(3.5f, 3.5f), at(20.5f, 20.5f), color, stroke)
        }

        Glyph.CARD -> {
            drawRoundedBox(2.5f, 5.5f, 21.5f, 18.5f, 2.5f, unit, color, stroke)
            // The stripe at y 10 crosses the whole card from edge to edge; the short line below is
            // a 4-unit mark near the lower left.
            line(at(2.5f, 10f), at(21.5f, 10f), color, stroke)
            line(at(6f, 14.5f), at(10f, 14.5f), color, stroke)
        }

        Glyph.PHONE -> {
            drawRoundedBox(6.5f, 2.5f, 17.5f, 21.5f, 2.5f, unit, color, stroke)
            // A 3-unit line near the bottom of the 11-by-19 body.
            line(at(10.5f, 18f), at(13.5f, 18f), color, stroke)
        }

        Glyph.LAPTOP -> {
            drawRoundedBox(4.5f, 5f, 19.5f, 15.5f, 1.5f, unit, color, stroke)
            // The base runs from 2.5 to 21.5, wider than the screen's 4.5 to 19.5, so it juts out
            // on both sides.
            line(at(2.5f, 19f), at(21.5f, 19f), color, stroke)
        }

        Glyph.MAIL -> {
            drawRoundedBox(2.5f, 5f, 21.5f, 19f, 2.5f, unit, color, stroke)
            drawPath(
                path {
                    // An open V for the flap, starting and ending 1 unit inside the envelope's
                    // side edges and dipping to (12, 13).
                    moveTo(u(3.5f), u(7f))
                    lineTo(u(12f), u(13f))
                    lineTo(u(20.5f), u(7f))
                },
                color,
                style = stroke,
            )
        }

        Glyph.BACK -> {
            // As written the arrow points left; GlyphIcon reflects it in right-to-left layouts so
            // it points right there.
            line(at(4f, 12f), at(20f, 12f), color, stroke)
            drawPath(
                path {
                    moveTo(u(10f), u(6f))
                    lineTo(u(4f), u(12f))
                    lineTo(u(10f), u(18f))
                },
                color,
                style = stroke,
            )
        }

        Glyph.CHEVRON -> drawPath(
            path {
                // Points right as written; mirrored along with BACK and LIST.
                moveTo(u(9.5f), u(5f))
                lineTo(u(16.5f), u(12f))
                lineTo(u(9.5f), u(19f))
            },
            color,
            style = stroke,
        )

        Glyph.EYE -> {
            drawPath(
                path {
                    // An almond running from x 2 to 22; with the 1-unit half stroke its tips reach
                    // 1 and 23, still inside the grid.
                    moveTo(u(2f), u(12f))
                    cubicTo(u(5f), u(6.5f), u(8.5f), u(4.5f), u(12f), u(4.5f))
                    cubicTo(u(15.5f), u(4.5f), u(19f), u(6.5f), u(22f), u(12f))
                    cubicTo(u(19f), u(17.5f), u(15.5f), u(19.5f), u(12f), u(19.5f))
                    cubicTo(u(8.5f), u(19.5f), u(5f), u(17.5f), u(2f), u(12f))
                    close()
                },
                color,
                style = stroke,
            )
            drawCircle(color, u(3f), at(12f, 12f), style = stroke)
        }

        Glyph.SLIDERS -> {
            line(at(3f, 7f), at(21f, 7f), color, stroke)
            line(at(3f, 12f), at(21f, 12f), color, stroke)
            line(at(3f, 17f), at(21f, 17f), color, stroke)
            // Each knob sits at a different point along its track, at x 15, 8 and 16.
            drawCircle(color, u(2.2f), at(15f, 7f), style = stroke)
            drawCircle(color, u(2.2f), at(8f, 12f), style = stroke)
            drawCircle(color, u(2.2f), at(16f, 17f), style = stroke)
        }

        Glyph.TOGGLES -> {
            drawRoundedBox(2.5f, 3.5f, 21.5f, 10.5f, 3.5f, unit, color, stroke)
            // The upper knob is filled and sits at the right end; the lower knob is a stroked ring
            // at the left end.
            drawCircle(color, u(1.6f), at(17.5f, 7f))
            drawRoundedBox(2.5f, 13.5f, 21.5f, 20.5f, 3.5f, unit, color, stroke)
            drawCircle(color, u(1.6f), at(6.5f, 17f), style = stroke)
        }

        Glyph.LIST -> {
            // Each row has a filled bullet at x 4.5 and a line from 9 to 20.5; in right-to-left
            // layouts the bullets end up on the right.
            for (y in listOf(6f, 12f, 18f)) {
                drawCircle(color, u(1.3f), at(4.5f, y))
                line(at(9f, y), at(20.5f, y), color, stroke)
            }
        }

        // Three nested arches, from the innermost outwards.
        Glyph.FINGERPRINT -> {
            // The calls go from radius 9 down to radius 2: the first arch spans x 3 to 21 and tops
            // out at y 3, the last spans 10 to 14 and tops out at y 10.
            fingerprintArch(9.0f, 16.0f, 14.0f, unit, color, stroke)
            fingerprintArch(5.5f, 21.0f, 17.0f, unit, color, stroke)
            fingerprintArch(2.0f, 21.5f, 19.0f, unit, color, stroke)
        }

        Glyph.INFO -> {
            // The ring spans 3 to 21; the stem runs from y 11 to 16.5, and the filled dot of
            // radius 1.25 at y 7.6 sits above it.
            drawCircle(color, u(9f), at(12f, 12f), style = stroke)
            line(at(12f, 11f), at(12f, 16.5f), color, stroke)
            drawCircle(color, u(1.25f), at(12f, 7.6f))
        }

        Glyph.BATTERY -> {
            // The body's right edge is 18.5 and the terminal stands at x 21; after both half
            // strokes, a gap of 0.5 units remains between them.
            drawRoundedBox(2.5f, 7f, 18.5f, 17f, 2f, unit, color, stroke)
            line(at(21f, 10.5f), at(21f, 13.5f), color, stroke)
        }

        Glyph.TRASH -> {
            // The lid line, two uprights and a cross line form the handle; the open path below is
            // the bin body, whose sides slope inward from 5.5 and 18.5 at the top to 6.7 and 17.3
            // at the bottom.
            line(at(3.5f, 6.5f), at(20.5f, 6.5f), color, stroke)
            line(at(9f, 6.5f), at(9f, 4f), color, stroke)
            line(at(15f, 6.5f), at(15f, 4f), color, stroke)
            line(at(9f, 4f), at(15f, 4f), color, stroke)
            drawPath(
                path {
                    moveTo(u(5.5f), u(6.5f))
                    lineTo(u(6.7f), u(20f))
                    lineTo(u(17.3f), u(20f))
                    lineTo(u(18.5f), u(6.5f))
                },
                color,
                style = stroke,
            )
        }

        Glyph.PENCIL -> {
            drawPath(
                path {
                    // A closed slanted outline with its tip at (4, 20); the extra line near the
                    // top end crosses the body.
                    moveTo(u(4f), u(20f))
                    lineTo(u(4.8f), u(16f))
                    lineTo(u(16.5f), u(4.3f))
                    lineTo(u(19.7f), u(7.5f))
                    lineTo(u(8f), u(19.2f))
                    close()
                },
                color,
                style = stroke,
            )
            line(at(14f, 6.8f), at(17.2f, 10f), color, stroke)
        }

        Glyph.APP -> {
            // A 16-unit square with a large corner radius of 5, around a ring of radius 2.6 at the
            // centre.
            drawRoundedBox(4f, 4f, 20f, 20f, 5f, unit, color, stroke)
            drawCircle(color, u(2.6f), at(12f, 12f), style = stroke)
        }

        Glyph.GLOBE -> {
            drawCircle(color, u(8.5f), at(12f, 12f), style = stroke)
            // The equator meets the outline at 3.5 and 20.5, and the closed lens path below runs
            // between the poles at y 3.5 and 20.5.
            line(at(3.5f, 12f), at(20.5f, 12f), color, stroke)
            drawPath(
                path {
                    moveTo(u(12f), u(3.5f))
                    cubicTo(u(8.6f), u(6.4f), u(8.6f), u(17.6f), u(12f), u(20.5f))
                    cubicTo(u(15.4f), u(17.6f), u(15.4f), u(6.4f), u(12f), u(3.5f))
                    close()
                },
                color,
                style = stroke,
            )
        }

        Glyph.LANGUAGE -> {
            // Unlike GLOBE, this has two horizontal lines, at y 9 and 15, and no lens.
            drawCircle(color, u(8.5f), at(12f, 12f), style = stroke)
            line(at(3.5f, 9f), at(20.5f, 9f), color, stroke)
            line(at(3.5f, 15f), at(20.5f, 15f), color, stroke)
        }
    }
}

/**
 * Shared by SHIELD and ALERT; it builds a new closed Path for the given unit on each call, with a
 * flat-sided top from y 5.8 to 11.5 and a point at (12, 21.5).
 */
private fun shieldPath(unit: Float): Path {
    fun u(value: Float) = value * unit
    return Path().apply {
        moveTo(u(12f), u(2.5f))
        lineTo(u(20f), u(5.8f))
        lineTo(u(20f), u(11.5f))
        cubicTo(u(20f), u(16.4f), u(16.7f), u(20f), u(12f), u(21.5f))
        cubicTo(u(7.3f), u(20f), u(4f), u(16.4f), u(4f), u(11.5f))
        lineTo(u(4f), u(5.8f))
        close()
    }
}

/**
 * Shared by BELL and BELL_OFF; the closed outline has a flat rim from x 5.5 to 18.5 at y 17 and a
 * crown at y 5, and the clapper is drawn separately.
 */
private fun bellPath(unit: Float): Path {
    fun u(value: Float) = value * unit
    return Path().apply {
        moveTo(u(5.5f), u(17f))
        lineTo(u(18.5f), u(17f))
        cubicTo(u(17.2f), u(15.6f), u(17f), u(14.4f), u(17f), u(11f))
        cubicTo(u(17f), u(7.7f), u(14.8f), u(5f), u(12f), u(5f))
        cubicTo(u(9.2f), u(5f), u(7f), u(7.7f), u(7f), u(11f))
        cubicTo(u(7f), u(14.4f), u(6.8f), u(15.6f), u(5.5f), u(17f))
        close()
    }
}

/**
 * Turns grid edges into a pixel top-left corner and size; for the lock, the edges 3.5, 10.5, 20.5
 * and 20.5 give a box 17 units wide and 10 tall.
 */
private fun DrawScope.drawRoundedBox(
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    radius: Float,
    u: Float,
    color: Color,
    stroke: Stroke,
) = drawRoundRect(
    color = color,
    topLeft = Offset(left * u, top * u),
    size = Size((right - left) * u, (bottom - top) * u),
    cornerRadius = CornerRadius(radius * u),
    style = stroke,
)

/** One arch of the fingerprint: a half circle of [radius] around the grid centre, with legs down to each foot. */
private fun DrawScope.fingerprintArch(
    radius: Float,
    leftFoot: Float,
    rightFoot: Float,
    u: Float,
    color: Color,
    stroke: Stroke,
) {
    // The left leg rises from its foot to y 12, and arcTo starts at 180 degrees and sweeps 180
    // degrees clockwise over the top to the right side. With forceMoveTo false, the arc joins the
    // leg without a gap. For radius 5.5, the legs stand at x 6.5 and 17.5, the top reaches y 6.5,
    // and the feet are at y 21 and 17.
    drawPath(
        path {
            moveTo((12f - radius) * u, leftFoot * u)
            lineTo((12f - radius) * u, 12f * u)
            arcTo(
                Rect((12f - radius) * u, (12f - radius) * u, (12f + radius) * u, (12f + radius) * u),
                180f,
                180f,
                false,
            )
            lineTo((12f + radius) * u, rightFoot * u)
        },
        color,
        style = stroke,
    )
}

private fun cutOut(outer: Path, inner: Path): Path {
    val path = Path()
    path.op(outer, inner, PathOperation.Difference)
    return path
}

private fun gridRect(left: Float, top: Float, right: Float, bottom: Float, u: Float): Rect =
    Rect(left * u, top * u, right * u, bottom * u)

/** A grid point scaled to pixels. */
private fun p(x: Float, y: Float, unit: Float): Offset = Offset(x * unit, y * unit)
