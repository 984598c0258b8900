package com.obtalio.core.design.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obtalio.core.design.ObtalioTheme

/** Eight-pointed star (khatam) path around [center] with outer radius [radius]. */
fun khatamPath(center: Offset, radius: Float, rotation: Float = 0f, inner: Float = 0.7654f): Path {
    val path = Path()
    for (i in 0 until 8 * 2) {
        // Even vertices are tips and odd ones valleys. With radius 10, valleys sit at 7.654.
        val r = if (i % 2 == 0) radius else radius * inner
        // Starts at -π/2 so vertex 0 points straight up, since y grows downward. Each step is
        // 22.5°.
        val a = rotation - kotlin.math.PI.toFloat() / 2 + i * (kotlin.math.PI.toFloat() / 8)
        val x = center.x + kotlin.math.cos(a) * r
        val y = center.y + kotlin.math.sin(a) * r
        if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
    }
    path.close()
    return path
}

/**
 * A faint khatam lattice tessellated across the whole canvas. Traces are seamless because adjacent
 * stars share their corner junctions; a radial alpha mask dissolves the motif toward the edges.
 */
fun Modifier.khatamLattice(
    ink: Color,
    cell: Dp = 44.dp,
    alpha: Float = 0.055f,
    fadeRadiusFraction: Float = 0.62f,
): Modifier = this
    // isolate so the DstIn mask composites against this layer (not the parent)
    .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
    .drawWithCache {
        val cellPx = cell.toPx()
        val stroke = Stroke(width = 1.dp.toPx())
        val line = ink.copy(alpha = alpha)
        // grid of star centres covering the canvas, offset so stars straddle the origin edges
        val cols = (size.width / cellPx).toInt() + 2
        val rows = (size.height / cellPx).toInt() + 2
        val originX = (size.width - (cols - 1) * cellPx) / 2f
        val originY = (size.height - (rows - 1) * cellPx) / 2f
        val stars = buildList {
            for (row in 0 until rows) for (col in 0 until cols) {
                // The radius is half the cell, so the axis tips of neighbouring stars meet exactly
                // midway between their centres.
                add(khatamPath(Offset(originX + col * cellPx, originY + row * cellPx), cellPx * 0.5f))
            }
        }
        // Clamped to 1px so a zero-sized layer still gets a valid gradient. Past the radius the
        // mask is transparent, so DstIn erases the corners entirely.
        val mask = Brush.radialGradient(
            listOf(Color.Black, Color.Black.copy(alpha = 0.55f), Color.Transparent),
            center = Offset(size.width / 2f, size.height / 2f),
            radius = size.minDimension.coerceAtLeast(1f) * fadeRadiusFraction,
        )
        onDrawBehind {
            // The strokes must be drawn before the mask, since DstIn only keeps what is already in
            // the layer.
            for (s in stars) drawPath(s, line, style = stroke)
            // Fade to TRANSPARENT (not the backdrop) so it composites cleanly on any surface.
            drawRect(mask, blendMode = BlendMode.DstIn)
        }
    }

/** Reads as ghosted mashrabiya in dark, an etched wash on ivory — always a brand-colored lattice. */
@Composable
fun LatticeBackdrop(modifier: Modifier, cell: Dp = 44.dp, alpha: Float = 0.055f, fade: Float = 0.62f) {
    val c = ObtalioTheme.colors
    val boost = if (c.dark) 1f else 0.75f   // dimmer in light mode
    Box(modifier.clearAndSetSemantics { } .khatamLattice(c.brand, cell, alpha * boost, fade))
}

/**
 * Restrained glow radiating from the content's center. With [lit] in light mode, a paper-colored lift
 * is drawn beneath it.
 */
@Composable
fun Modifier.goldGlow(radius: Dp = 150.dp, alpha: Float = 0.20f, lit: Boolean = false): Modifier {
    val c = ObtalioTheme.colors
    val lightLift = lit && !c.dark   // consumer opted for the surface-on-surface lift
    val surface = MaterialTheme.colorScheme.surface
    // radial gradient fading to a clear halo past `radius`
    val paper = if (lightLift) this.paperLight(radius * 1.2f, surface) else this
    // The theme glow's own alpha is folded into the multiplier and the color is made opaque, so it
    // is applied once. For example, 0.20 × 0.5 gives a centre alpha of 0.07.
    return paper.glow(radius, alpha * c.glow.alpha, c.glow.copy(alpha = 1f))
}

/** Light-mode lift: a surface-colored radial wash behind the content. */
private fun Modifier.paperLight(radius: Dp, paper: Color): Modifier = this.drawBehind {
    val rPx = radius.toPx()
    drawCircle(
        brush = Brush.radialGradient(
            0f to paper.copy(alpha = 0.85f), 0.5f to paper.copy(alpha = 0.5f), 1f to paper.copy(alpha = 0f),
            center = center, radius = rPx,
        ),
        radius = rPx, center = center,
    )
}

private fun Modifier.glow(radius: Dp, alpha: Float, color: Color): Modifier = this.drawBehind {
    val rPx = radius.toPx()
    // Nothing clips here, so a radius beyond half the content draws past its bounds.
    drawCircle(
        brush = Brush.radialGradient(
            0f to color.copy(alpha = alpha * 0.7f),
            0.5f to color.copy(alpha = alpha * 0.6f),
            1f to color.copy(alpha = 0f),
            center = center, radius = rPx,
        ),
        radius = rPx, center = center,
    )
}

/**
 * The Obtalio khatam rendered from paths at any size. Filled marks wear the foil gradient in dark mode
 * and the brand fill in light mode; small sizes use a simplified mark. The outline variant draws two
 * squares, and [core] adds a centre ring to it.
 */
@Composable
fun KhatamMark(
    size: Dp,
    modifier: Modifier = Modifier,
    filled: Boolean = true,
    tint: Color = ObtalioTheme.colors.brand,
    core: Boolean = true,
) {
    val c = ObtalioTheme.colors
    val base = if (c.dark) c.foil else c.brandFill
    val edge = if (c.dark) Color.Transparent else c.brand
    val engraving = if (c.dark) {
        // background-toned engraving
        MaterialTheme.colorScheme.background.copy(alpha = 0.55f)
    } else {
        c.onBrandFill.copy(alpha = 0.5f)   // Light ink engraving over the flat mark
    }
    val metal = MarkMetal(base, edge, engraving)
    val m = modifier.size(size).clearAndSetSemantics { }
    // Remember the draw lambda per state so recompositions reuse it.
    val drawMark = remember(size, filled, tint, core, metal) {
        // `size` here is the Dp parameter, not DrawScope.size, because locals take priority over
        // receiver members. That is why it compares against SMALL_MARK and is a remember key.
        val block: DrawScope.() -> Unit = {
            if (!filled) drawOutlineMark(tint, core)
            else if (size < SMALL_MARK) drawSmallMark(metal)
            else drawFilledMark(metal)
        }
        block
    }
    Canvas(m, drawMark)
}

private const val DAY_ENGRAVING = 0.5f
private const val DAY_LATTICE_STRENGTH = 0.75f
private const val GLOW_ALPHA = 0.2f
private const val GLOW_SHOULDER = 0.60f             // glow ramp shoulder
private const val GLOW_CORE = 0.70f                 // glow center-alpha multiplier
private const val PAPER_REACH = 1.20f               // light-mode lift radius vs the glow radius
private const val PAPER_CORE = 0.85f
private const val PAPER_SHOULDER = 0.50f
private const val NIGHT_ENGRAVING = 0.55f
private const val SMALL_CORE_BOOST = 1.0909091f
private const val KHATAM_INNER = 0.7654f            // standard khatam inner-to-outer radius ratio
private const val KHATAM_POINTS = 8
private const val LATTICE_ALPHA = 0.055f
private const val LATTICE_FADE = 0.62f
private const val MASK_SHOULDER = 0.55f
private val LATTICE_CELL = 44.dp
private val GLOW_RADIUS = 150.dp
private val SMALL_MARK = 40.dp                      // below this size the simplified mark is drawn
private val MARK_EDGE = 1.dp

/** Star outer radius: inset by half the drawn stroke so the edge never clips past the layer bounds. */
private fun DrawScope.starRadius(metal: MarkMetal, r: Float): Float =
    if (metal.hasEdge) r - MARK_EDGE.toPx() / 2f else r

private fun DrawScope.drawMetalStar(metal: MarkMetal, star: Path) {
    // The gradient spans the whole canvas diagonal, not the star's bounds.
    drawPath(star, brush = Brush.linearGradient(metal.colors, Offset.Zero, Offset(size.width, size.height)))
    // The stroke is centred on the path, so half of it lies outside. At 3px per dp that is 1.5px,
    // which starRadius takes back.
    if (metal.hasEdge) drawPath(star, metal.edge, style = Stroke(width = MARK_EDGE.toPx()))
}

/** Small marks: metal star + bright core, and nothing else. */
private fun DrawScope.drawSmallMark(metal: MarkMetal) {
    val outer = size.minDimension / 2f
    // A 0.68 inner ratio cuts deeper valleys than the default. The core alpha is boosted and
    // capped at 1: 0.55 becomes about 0.6.
    drawMetalStar(metal, khatamPath(center, starRadius(metal, outer * 0.98f), inner = 0.68f))
    drawCircle(
        metal.engraving.copy(alpha = (metal.engraving.alpha * SMALL_CORE_BOOST).coerceAtMost(1f)),
        radius = outer * 0.16f, center = center,
    )
}

/** Full marks: metal star, an engraved inner star outline and a centre dot. */
private fun DrawScope.drawFilledMark(metal: MarkMetal) {
    val outer = size.minDimension / 2f
    drawMetalStar(metal, khatamPath(center, starRadius(metal, outer * 0.98f)))
    // For 96px: outer 48, engraving radius ≈ 26.9, stroke ≈ 3.4, dot ≈ 5.8.
    drawPath(
        khatamPath(center, outer * 0.56f),
        metal.engraving,
        style = Stroke(width = outer * 0.07f),
    )
    drawCircle(metal.engraving, radius = outer * 0.12f, center = center)
}

/** Outline mark: two squares, one rotated 45°, with an optional centre ring. */
private fun DrawScope.drawOutlineMark(tint: Color, heart: Boolean) {
    val half = size.minDimension / 2f
    // A miter join on a 90° corner reaches half the stroke times √2 past the vertex: 0.9 + 0.065 ×
    // 1.414 ≈ 0.99 of half, so the corners stay inside the canvas. Below about 18px the 1.2px
    // minimum stroke outgrows that margin.
    val stroke = Stroke(width = (half * 0.13f).coerceAtLeast(1.2f), join = StrokeJoin.Miter)
    val r = half * 0.90f
    // At rotation 0 the first vertex is at the top, which gives the diamond. The 45° pass gives
    // the upright square.
    for (rot in listOf(0f, (kotlin.math.PI / 4).toFloat())) {
        val path = Path()
        for (k in 0 until 4) {
            val a = rot - kotlin.math.PI.toFloat() / 2 + k * (kotlin.math.PI.toFloat() / 2)
            val x = center.x + kotlin.math.cos(a) * r
            val y = center.y + kotlin.math.sin(a) * r
            if (k == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        drawPath(path, tint, style = stroke)
    }
    if (heart) drawCircle(tint, radius = half * 0.20f, center = center, style = stroke)
}
