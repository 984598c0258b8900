package com.obtalio.core.design.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obtalio.core.design.LocalReduceMotion
import com.obtalio.core.design.ObtalioTheme
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

// 60 ticks around the bezel; every fifth is a major.
private const val TICKS = 60
private const val MAJOR_EVERY = 5
// Dial size, arc-head badge radius, and the unlit ring's dash length and stroke width.
private val SEAL_SIZE = 252.dp
private val BADGE = 15.dp
private val DASH = 4.dp
private val DASHED_RING = 2.dp
// Inset of the arc and the dashed ring from the dial's edge.
private val RING_INSET = 26.dp
// Glow around the arc-head badge.
private val BADGE_GLOW = 5.dp
// The hero numeral's largest size, and the face width the numeral must fit in (see [SealCount]).
private val HERO_NUMERAL_DP = 70.dp
val SEAL_FACE_WIDTH = 168.dp
private val COUNT_GAP = 12.dp
// Assumed width of one digit, in em, when fitting the numeral to the face.
private const val KUFI_DIGIT_EM = 0.6f

/** Fraction difference below which an arc already at rest snaps to the target instead of re-animating. */
const val SETTLE_DELTA = 0.02f

/**
 * The seal dial: a ticked bezel around a face, with a foil arc swept clockwise from 12 o'clock by
 * [fraction] when [lit], or a dashed ring when not. The arc animates to its target over 1400ms, or
 * snaps under reduce-motion. [center] is drawn in the middle.
 */
@Composable
fun SealDial(
    /** Draws the foil arc when true, a dashed ring when false. */
    lit: Boolean,
    /** Arc fill 0..1; null reads as a full turn. */
    fraction: Float?,
    /** Replaces the dial's semantics. */
    contentDescription: String,
    modifier: Modifier = Modifier,
    size: Dp = SEAL_SIZE,
    /** Overrides the arc, badge and foil colours; null keeps the theme's brand colours. */
    arcTint: Color? = null,
    center: @Composable () -> Unit,
) {
    // Clamp once: null reads as a full turn.
    val target = (fraction ?: 1f).coerceIn(0f, 1f)
    val reduceMotion = LocalReduceMotion.current
    // Under reduce-motion, or when unlit, the arc starts at its target.
    val sweep = remember { Animatable(if (lit && !reduceMotion) 0f else target) }
    // A key change cancels the running coroutine, and animateTo then continues from the current
    // value rather than from 0.
    LaunchedEffect(lit, target, reduceMotion) {
        // An arc resting within SETTLE_DELTA of the target snaps instead of animating again.
        val settled = !sweep.isRunning && sweep.value > 0f && abs(target - sweep.value) < SETTLE_DELTA
        // Snapping while unlit keeps the value at the target. A later switch to lit at the same,
        // non-zero target then counts as settled and does not re-sweep.
        if (!lit || reduceMotion || settled) sweep.snapTo(target) else sweep.animateTo(target, tween(1400, easing = FastOutSlowInEasing))
    }
    val ink = dialInk(arcTint)
    // clearAndSetSemantics also discards the centre content's semantics, including SealCount's
    // text, so contentDescription must carry the numeral itself.
    Box(
        modifier = modifier
            .size(size)
            .clearAndSetSemantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) {
        Spacer(
            Modifier
                .size(size)
                .drawWithCache {
                    val bezel = bezelMarks(ink, lit)
                    // At density 1, badgeUnit(15) ≈ 1.44 px per grid unit. The shield is 15.2 ×
                    // 19.6 units, about 22 × 28 px, inside the 30 px badge.
                    val seal = sealShieldPath(badgeUnit(BADGE.toPx()))
                    val badge = sealShieldPath(badgeUnit(BADGE.toPx()) * DAY_SHIELD_SCALE)
                    // The dash pattern is 4dp on and 8.8dp off.
                    val dashed = Stroke(
                        width = DASHED_RING.toPx(),
                        cap = StrokeCap.Round,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(DASH.toPx(), DASH_GAP_RATIO * DASH.toPx())),
                    )
                    // sweep.value is read only here, in the draw phase, so each animation frame
                    // redraws without rebuilding the cached ticks, paths and stroke.
                    onDrawBehind {
                        drawBezel(bezel)
                        if (lit) drawSealArc(ink, sweep.value, seal, badge) else drawDashedRing(ink, dashed)
                    }
                },
        )
        // center() is drawn after the Spacer, so it paints above the dial.
        center()
    }
}

@Composable
private fun dialInk(arcTint: Color?): DialInk {
    val t = ObtalioTheme.colors
    val scheme = MaterialTheme.colorScheme
    /**
     * When arcTint is null, t.foil must be non-empty, or first() and last() throw.
     */
    return DialInk(
        dark = t.dark,
        tinted = arcTint != null,
        thread = t.line,
        muted = scheme.onSurfaceVariant,
        brand = arcTint ?: t.brand,
        // The face well's tone.
        face = if (t.dark) scheme.surfaceContainerHigh else scheme.surfaceContainerHighest,
        ground = scheme.surfaceContainerHigh,
        track = scheme.background,
        // The arc gradient runs between the first and the last foil colour.
        foilFoot = arcTint ?: t.foil.first(),
        foilHead = arcTint ?: t.foil.last(),
        glow = t.glow,
        metal = t.brandFill,
        onMetal = t.onBrandFill,
    )
}

private fun CacheDrawScope.bezelMarks(ink: DialInk, lit: Boolean): BezelMarks {
    /**
     * The 1dp inset keeps the 1dp rim stroke, centred on this radius, inside the canvas.
     */
    val outer = size.minDimension / 2f - 1.dp.toPx()
    val centre = Offset(size.width / 2f, size.height / 2f)
    val ticks = List(TICKS) { i ->
        val major = i % MAJOR_EVERY == 0
        // Tick 0 is at 12 o'clock, and each tick advances 6°. Majors fall on i = 0, 5, …, 55, one
        // per hour position.
        val angle = (-90f + i * 360f / TICKS) * (PI / 180f).toFloat()
        val length = (if (major) 7.dp else 3.5.dp).toPx()
        // Ticks hang inward from 6dp inside the rim: 7dp for majors, 3.5dp for the rest.
        val band = outer - 6.dp.toPx()
        val color = when {
            !lit -> ink.muted.copy(alpha = if (major) 0.18f else 0.08f)
            major -> ink.brand.copy(alpha = 0.42f)
            else -> ink.muted.copy(alpha = 0.22f)
        }
        val cos = cos(angle)
        val sin = sin(angle)
        Tick(
            color = color,
            start = Offset(centre.x + cos * band, centre.y + sin * band),
            end = Offset(centre.x + cos * (band - length), centre.y + sin * (band - length)),
            width = if (major) 1.5.dp.toPx() else 1f.dp.toPx(),
        )
    }
    // The face edge sits 12dp inside the ring radius, clear of the arc's stroke.
    val bezel = ringRadius(size) - 12.dp.toPx()
    /**
     * For a 252dp dial, outer is 125dp, the ring radius 100dp and the face 88dp, leaving the
     * ticks' 112–119dp band between them.
     */
    return BezelMarks(
        outer = outer,
        rim = if (lit) ink.thread else ink.muted.copy(alpha = 0.10f),
        rimWidth = 1.dp.toPx(),
        ticks = ticks,
        face = bezel,
        // A radial well: the face tone at the centre, fading outward (to transparent when lit).
        faceBrush = Brush.radialGradient(
            colors = listOf(ink.face.copy(alpha = if (lit) 0.55f else 0.50f), if (lit) ink.face.copy(alpha = 0f) else ink.ground),
            center = centre,
            radius = bezel,
        ),
        faceRim = if (lit) ink.thread else ink.muted.copy(alpha = 0.08f),
    )
}

private fun DrawScope.drawBezel(bezel: BezelMarks) {
    drawCircle(color = bezel.rim, radius = bezel.outer, style = Stroke(bezel.rimWidth))
    for (tick in bezel.ticks) drawLine(tick.color, tick.start, tick.end, tick.width, cap = StrokeCap.Round)
    // The face: a gradient well with a hairline rim.
    drawCircle(brush = bezel.faceBrush, radius = bezel.face)
    drawCircle(color = bezel.faceRim, radius = bezel.face, style = Stroke(bezel.rimWidth))
}

private fun DrawScope.drawSealArc(ink: DialInk, fraction: Float, shield: Path, dayShield: Path) {
    val radius = ringRadius(size)
    val stroke = 10.dp.toPx()
    // The track under the arc.
    drawCircle(color = ink.track, radius = radius, style = Stroke(stroke))
    // With nothing to sweep, only the track is drawn. Above 0, the stops 0 < 0.6·fraction <
    // fraction stay in increasing order.
    if (fraction <= 0f) return
    val centre = center
    // A sweep gradient starts at 3 o'clock; rotate the canvas so the arc starts at 12 o'clock.
    // The canvas and the DrawContext size are restored afterwards.
    val canvas = drawContext.canvas
    val priorSize = drawContext.size
    canvas.save()
    try {
        // Sweep-gradient stops and arc angles both count from 3 o'clock. The -90° turn moves both
        // to 12 o'clock together. With fraction 0.5, brand sits at 0.3 of a turn and foilHead at
        // the head, at 0.5.
        drawContext.transform.rotate(degrees = -90f, pivot = centre)
        drawArc(
            brush = Brush.sweepGradient(
                0f to ink.foilFoot,
                0.6f * fraction to ink.brand,
                fraction to ink.foilHead,
                1f to ink.foilFoot,
                center = centre,
            ),
            startAngle = 0f,
            sweepAngle = 360f * fraction,
            useCenter = false,
            topLeft = Offset(centre.x - radius, centre.y - radius),
            size = Size(radius * 2f, radius * 2f),
            style = Stroke(stroke, cap = StrokeCap.Round),
        )
    } finally {
        canvas.restore()
        drawContext.size = priorSize
    }
    // Compute the arc head in the unrotated frame and paint the badge there, upright.
    val angle = (-90f + 360f * fraction) * (PI / 180f).toFloat()
    // Screen y points down, so this angle runs clockwise from 12 o'clock. A fraction of 0.25 puts
    // the head at 3 o'clock.
    val head = Offset(centre.x + cos(angle) * radius, centre.y + sin(angle) * radius)
    val unit = BADGE.toPx()
    // A soft glow behind the badge.
    drawCircle(
        color = ink.glow.copy(alpha = ink.glow.alpha * 0.18f),
        radius = BADGE.toPx() + BADGE_GLOW.toPx(),
        center = head,
    )
    // The metal plating comes from the theme even when a tint is set, so a tinted arc uses the
    // foil-rim badge in light mode as well.
    if (ink.dark || ink.tinted) {
        // Dark or tinted: a ground-coloured badge with a foil rim and a foil-gradient shield.
        drawCircle(color = ink.ground, radius = unit, center = head)
        drawCircle(color = ink.foilHead, radius = unit, center = head, style = Stroke(1.5.dp.toPx()))
        // badgeUnit(unit) is the same unit `seal` was built with, since both come from
        // BADGE.toPx().
        drawBadgeShield(head, shield, badgeUnit(unit), Brush.verticalGradient(listOf(ink.foilHead, ink.foilFoot)))
    } else {
        val unit2 = BADGE.toPx()
        // Light: a metal-plated badge with a brand rim and a smaller shield in onMetal.
        drawCircle(
            brush = Brush.verticalGradient(
                colors = ink.metal,
                startY = head.y - unit2,
                endY = head.y + unit2,
            ),
            radius = unit2,
            center = head,
        )
        drawCircle(color = ink.brand, radius = unit2, center = head, style = Stroke(1.5.dp.toPx()))
        // This unit must stay the same product, badgeUnit × DAY_SHIELD_SCALE, that `badge` was
        // built with.
        drawBadgeShield(head, dayShield, badgeUnit(unit2) * DAY_SHIELD_SCALE, SolidColor(ink.onMetal.copy(alpha = 0.88f)))
    }
}

/** Draws [shield], laid out on a 24-unit grid of size [u], centred on [head]. */
private fun DrawScope.drawBadgeShield(head: Offset, shield: Path, u: Float, fill: Brush) {
    // The shield's grid centre is (12u, 12u), so this shift lands it on head. u must equal the
    // unit the path was built with, or the shield sits off-centre.
    val tx = head.x - 12f * u
    val ty = head.y - 12f * u
    drawContext.transform.translate(tx, ty)
    try {
        drawPath(path = shield, brush = fill)
    } finally {
        drawContext.transform.translate(-tx, -ty)
    }
}

/** The seal shield on a 24-unit grid, each unit [u] pixels. */
private fun sealShieldPath(u: Float): Path {
    return Path().apply {
        moveTo(12f * u, 2.2f * u)
        lineTo(19.6f * u, 5f * u)
        lineTo(19.6f * u, 11f * u)
        cubicTo(19.6f * u, 15.8f * u, 16.4f * u, 19.6f * u, 12f * u, 21.8f * u)
        cubicTo(7.6f * u, 19.6f * u, 4.4f * u, 15.8f * u, 4.4f * u, 11f * u)
        lineTo(4.4f * u, 5f * u)
        close()
    }
}

/** Grid unit for a shield drawn on a badge of radius [badge]. */
private fun badgeUnit(badge: Float): Float = badge * 1.15f / 12f

private const val DAY_SHIELD_SCALE = 0.72f

// Gap between dashes of the unlit ring, as a multiple of the dash length.
private const val DASH_GAP_RATIO = 2.2f

private fun DrawScope.drawDashedRing(ink: DialInk, dashed: Stroke) {
    drawCircle(color = ink.muted.copy(alpha = 0.32f), radius = ringRadius(size), style = dashed)
}

/** The arc and the dashed ring sit on the same radius, [RING_INSET] in from the dial's edge. */
private fun Density.ringRadius(size: Size): Float = size.minDimension / 2f - RING_INSET.toPx()

/** Radius inside the arc's badge and its glow for a dial of [size]: the room left for the centre content. */
fun sealClearRadius(size: Dp): Dp = size / 2f - RING_INSET - BADGE - BADGE_GLOW

/**
 * The dial's usual centre: a single-line numeral sized to fit [faceWidth], over a caption.
 *
 * @param value the already-formatted numeral.
 */
@Composable
fun SealCount(value: String, label: String, faceWidth: Dp = SEAL_FACE_WIDTH) {
    val t = ObtalioTheme.colors
    val face = ObtalioTheme.textStyles.heroNumeral.copy(fontSize = sealNumeralDp(value.length, faceWidth).value.sp)
    // The numeral ignores the user's font scale, and its box is trimmed to the glyph (see [digitBox]).
    val density = LocalDensity.current.let { Density(it.density, fontScale = 1f) }
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        // Dark: the numeral is painted in the foil gradient. Light: it uses onSurface.
        CompositionLocalProvider(LocalDensity provides density) {
            Text(
                text = value,
                modifier = Modifier.digitBox(face.fontSize),
                color = if (t.dark) Color.Unspecified else MaterialTheme.colorScheme.onSurface,
                softWrap = false,
                maxLines = 1,
                style = if (t.dark) face.copy(brush = Brush.verticalGradient(t.foil)) else face,
            )
        }
        Spacer(Modifier.height(COUNT_GAP))
        // The caption, in bodyLarge and textSoft.
        val bodyLarge = MaterialTheme.typography.bodyLarge
        Text(text = label, color = t.textSoft, style = bodyLarge)
    }
}

/**
 * The numeral's size: [HERO_NUMERAL_DP], or smaller when [digits] digits of [KUFI_DIGIT_EM] em each
 * would not fit [faceWidth].
 */
fun sealNumeralDp(digits: Int, faceWidth: Dp): Dp =
    if (digits <= 0) HERO_NUMERAL_DP else minOf(faceWidth / (digits * KUFI_DIGIT_EM), HERO_NUMERAL_DP)

/**
 * The largest scale at which a [widthEm] × [heightEm] box, shifted by [offset] from the centre, still
 * fits in a disc of [radius]; 0 when it cannot.
 */
fun sealNumeralInside(widthEm: Float, heightEm: Float, offset: Float, radius: Float): Dp {
    val a = widthEm / 2f
    val b = heightEm / 2f
    val d = abs(offset)
    // A non-positive width would make qa zero or meaningless. A centre offset at or beyond the
    // radius leaves qc ≥ 0, so no positive scale exists.
    if (a <= 0f || radius <= d) return 0.dp
    // (a·t)² + (b·t + d)² = radius², solved for the positive root t.
    val qa = a * a + b * b
    val qb = b * 2f * d
    val qc = d * d - radius * radius
    // The quadratic solves (a·t)² + (b·t + d)² = radius², where (a·t, b·t + d) is the box corner
    // farthest from the centre. For example, a 2 × 1 em box with no offset in a disc of 10 gives
    // qa = 1.25 and t = 10 / √1.25 ≈ 8.94, since 8.94² + 4.47² ≈ 100.
    return ((-qb + sqrt(qb * qb - 4f * qa * qc)) / (2f * qa)).dp
}

/** A faint filled circle with a shield glyph, for a dial with nothing to show. */
@Composable
fun SealDormant() {
    val c = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = DORMANT_WELL)
    Box(contentAlignment = Alignment.Center) {
        // The faint well behind the glyph.
        Canvas(Modifier.size(DORMANT_SIZE)) { drawCircle(c) }
        GlyphIcon(Glyph.SHIELD, tint = ObtalioTheme.colors.glyphFaint, size = DORMANT_GLYPH)
    }
}

private const val DORMANT_WELL = .06f
private val DORMANT_SIZE = 64.dp
private val DORMANT_GLYPH = 40.dp

/** The digit box's extent above and below the baseline, in em. */
private const val DIGIT_TOP_EM = 0.74f
private const val DIGIT_FOOT_EM = 0.03f

/**
 * Sizes the text's box to the digit glyph: [DIGIT_TOP_EM] of [fontSize] above the baseline and
 * [DIGIT_FOOT_EM] below it, placing the text so its baseline lands at the box's top part.
 */
fun Modifier.digitBox(fontSize: TextUnit): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    val baseline = placeable[FirstBaseline]
    val px = fontSize.toPx()
    val top = (px * DIGIT_TOP_EM).roundToInt()
    val foot = (px * DIGIT_FOOT_EM).roundToInt()
    // Shifting by top - baseline puts the baseline exactly `top` px down. At 140 px, top = 104 and
    // foot = 4, so the box is 108 px tall and the glyph's side bearings are not trimmed.
    layout(placeable.width, top + foot) { placeable.place(x = 0, y = top - baseline) }
}
