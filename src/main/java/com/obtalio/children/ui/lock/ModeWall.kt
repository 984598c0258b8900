package com.obtalio.children.ui.lock

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.obtalio.children.R
import com.obtalio.children.ui.ChildFormats
import com.obtalio.children.ui.MoonSeal
import com.obtalio.children.ui.apps.AllowedAppUi
import com.obtalio.core.design.IconSize
import com.obtalio.core.design.Spacing
import com.obtalio.core.design.ObtalioTheme
import com.obtalio.core.design.numericStyle
import com.obtalio.core.design.components.Glyph
import com.obtalio.core.design.components.GlyphIcon
import com.obtalio.core.design.components.KhatamMark
import com.obtalio.core.design.components.LatticeBackdrop
import com.obtalio.core.design.components.SEAL_FACE_WIDTH
import com.obtalio.core.design.components.SealDial
import com.obtalio.core.design.components.ObtalioToastHost
import com.obtalio.core.design.components.digitBox
import com.obtalio.core.design.components.goldGlow
import com.obtalio.core.design.components.modeGlyph
import com.obtalio.core.design.components.sealClearRadius
import com.obtalio.core.design.components.sealNumeralInside
import com.obtalio.core.engine.spi.EngineHooks
import kotlinx.coroutines.delay

/**
 * What the mode wall shows: its face, the custom window's name and icon, when the mode
 * ends, how long its daily window runs, and the apps it allows.
 *
 * [glyph] maps the face to the design system's [Glyph] (study=Book, sleep=Moon,
 * strict=Shield; a custom window shows its own mode glyph, by name - a missing icon
 * falls back to Book).
 *
 * @property customName the running custom window's name, or the resolved mode's label.
 * @property customIcon the custom mode's stored icon (CUSTOM only), resolved via
 *   [com.obtalio.core.design.components.modeGlyph]; a mode without an icon defaults to "book".
 * @property endsAtMs when the mode ends; null when unknown.
 * @property windowMs the daily window's length, for the progress framing; null when there
 *   is no such window.
 * @property apps package names the mode allows.
 */
data class ModeWall(
    val kind: WallKind,
    val customName: String?,
    val customIcon: String?,
    val endsAtMs: Long?,
    val windowMs: Long?,
    val apps: Set<String>,
) {
    /** The face's icon (see [customIcon]). */
    val glyph: Glyph
        get() = when (kind) {
            WallKind.STRICT -> Glyph.SHIELD
            WallKind.STUDY -> Glyph.BOOK
            WallKind.SLEEP -> Glyph.MOON
            // A custom mode with no stored icon falls back to "book", as the model's default does.
            WallKind.CUSTOM -> modeGlyph(customIcon ?: "book")
        }
}

private const val TITLE_MAX_LINES = 2
private const val NIGHT_LATTICE = 0.025f
private const val WALL_LATTICE = 0.055f
private const val SECONDARY_MAX_FONT_SCALE = 1.5f
private val WALL_GUTTER = 16.dp
private val COMPACT_HEIGHT = 700.dp
private val DIAL_SIZE = 252.dp
private val DIAL_COMPACT = 208.dp
private val RESERVE_SLACK = 24.dp
private val DIAL_AIR = 12.dp
private val BADGE_CLEARANCE = 3.dp
private val PROBE_SIZE = 100.sp
private val MARK_SIZE = 20.dp
private val TITLE_GLYPH_GAP = 10.dp

@Composable
fun ModeWallFace(
    wall: ModeWall,
    tiles: List<AllowedAppUi>,
    nowMs: Long,
    zoneId: String,
    onOpenApp: (AllowedAppUi) -> Unit,
) {
    // Message shown in the toast after a depleted app was tapped.
    var depletedState by remember { mutableStateOf<String?>(null) }
    // Resolved here because the tap handler below is not composable.
    val timeUp = stringResource(R.string.apps_time_up)
    Box(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart,
    ) {
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(horizontal = WALL_GUTTER),
        ) {
            // The deadline line sits under the dial when it does not fit inside it.
            val endsUnder = if (wall.endsAtMs != null) {
                // Checked against the large dial because the dial size is chosen from this
                // reserve, so the real size is not known yet; when it would not fit, its caption
                // line is reserved under the dial.
                !endsAtInsideDial(true, LocalDensity.current.fontScale)
            } else {
                false
            }
            val reserve = wallChromeHeight(endsUnder) + wallFootHeight(tiles.isNotEmpty()) + RESERVE_SLACK
            // The large dial is used only on tall screens that still have room for it
            // after the chrome and the foot are reserved.
            val sealHeight = if (maxHeight >= COMPACT_HEIGHT) {
                // Worked example: a 760dp screen with a 530dp reserve leaves 230dp, which is under
                // the 252dp large dial, so the 208dp compact dial is used.
                if (maxHeight - reserve < DIAL_SIZE) DIAL_COMPACT else DIAL_SIZE
            } else {
                DIAL_COMPACT
            }
            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The clock is hidden during sleep because the dial itself shows the time then.
                WallTopBar(showClock = wall.kind != WallKind.SLEEP, nowMs = nowMs, zoneId = zoneId)
                WallHero(
                    wall = wall,
                    nowMs = nowMs,
                    zoneId = zoneId,
                    sealHeight = sealHeight,
                )
                WallFoot(wall, tiles) { tile ->
                    if (tile.depleted) depletedState = timeUp else onOpenApp(tile)
                }
            }
        }
        // Placed after the content so it draws on top. Dismissing resets the state to null, so the
        // same message can be shown again on the next tap.
        ObtalioToastHost(
            depletedState,
            { depletedState = null },
            Modifier.windowInsetsPadding(WindowInsets.safeDrawing),
        )
    }
}

// Height taken by everything on the wall except the dial and the foot.
@Composable
private fun wallChromeHeight(endsUnder: Boolean): Dp {
    val fontScale = LocalDensity.current.fontScale
    // The top bar and the under-dial deadline are drawn inside CappedFontScale, so their heights
    // use the capped scale; the title is not capped and uses the raw scale.
    val capped = fontScale.coerceAtMost(SECONDARY_MAX_FONT_SCALE)
    val topBar = Spacing.sm +
        scaledLine(ObtalioTheme.textStyles.numeral.lineHeight, capped) +
        scaledLine(ObtalioTheme.textStyles.caption.lineHeight, capped)
    val title = scaledLine(MaterialTheme.typography.headlineMedium.lineHeight, fontScale)
    val endsAt = if (endsUnder) {
        scaledLine(ObtalioTheme.textStyles.caption.lineHeight, capped)
    } else {
        0.dp
    }
    // Spacing.lg matches the spacer under the title, and DIAL_AIR matches the extra height of the
    // dial box.
    return topBar + title + Spacing.lg + DIAL_AIR + endsAt
}

/**
 * Treats the sp value as dp and scales it; for example 20.sp at scale 1.3 gives 26.dp.
 */
fun scaledLine(lineHeight: TextUnit, scale: Float): Dp = Dp(lineHeight.value * scale)

@Composable
private fun WallTopBar(showClock: Boolean, nowMs: Long, zoneId: String) {
    CappedFontScale {
        WallTopBarRow(showClock, nowMs, zoneId)
    }
}

// Limits the font scale of its content to SECONDARY_MAX_FONT_SCALE.
@Composable
private fun CappedFontScale(content: @Composable () -> Unit) {
    val density = LocalDensity.current
    // Only the font scale is limited; pixel density is kept, so a scale of 2.0 becomes 1.5 while
    // dp sizes are unchanged.
    val capped = Density(density.density, density.fontScale.coerceAtMost(SECONDARY_MAX_FONT_SCALE))
    CompositionLocalProvider(LocalDensity provides capped, content)
}

@Composable
private fun WallTopBarRow(showClock: Boolean, nowMs: Long, zoneId: String) {
    val colors = ObtalioTheme.colors
    Row(
        Modifier.fillMaxWidth().padding(top = Spacing.sm),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        KhatamMark(MARK_SIZE)
        Spacer(Modifier.width(Spacing.xs))
        Text(
            stringResource(R.string.brand_word),
            Modifier.weight(1f),
            color = colors.brand,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium,
        )
        if (showClock) {
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    ChildFormats.clock(nowMs, zoneId),
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    style = ObtalioTheme.textStyles.numeral,
                )
                Text(
                    ChildFormats.day(nowMs, zoneId),
                    color = colors.textSoft,
                    maxLines = 1,
                    style = ObtalioTheme.textStyles.caption,
                )
            }
        }
    }
}

@Composable
private fun WallHero(
    wall: ModeWall,
    nowMs: Long,
    zoneId: String,
    sealHeight: Dp,
) {
    val name = wall.customName ?: stringResource(titleFor(wall.kind))
    val endsAtLabel = wall.endsAtMs?.let { stringResource(R.string.lock_ends_at, ChildFormats.clock(it, zoneId)) }
    val context = LocalContext.current
    val remainingLabel = stringResource(R.string.lock_remaining)
    val remaining = wallMinutesLeft(wall, nowMs)?.let {
        "$remainingLabel ${ChildFormats.minutes(context, it)}"
    }
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            GlyphIcon(
                wall.glyph,
                tint = ObtalioTheme.colors.accent,
                size = IconSize.inline,
            )
            Spacer(Modifier.width(TITLE_GLYPH_GAP))
            // A weight without fill lets the title take only the width it needs, and wrap beside
            // the glyph instead of pushing it out.
            Text(
                name,
                Modifier.weight(1f, fill = false).semantics { heading() },
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.headlineMedium,
                maxLines = TITLE_MAX_LINES,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
            )
        }
        Spacer(Modifier.height(Spacing.lg))
        // The deadline goes inside the dial when it fits there, otherwise under it.
        val deadlineAtCentre = endsAtInsideDial(sealHeight >= DIAL_SIZE, LocalDensity.current.fontScale)
        val centreDeadline = endsAtLabel.takeIf { deadlineAtCentre }
        // The deadline is always part of the dial description, wherever it is drawn.
        val talkBack = listOfNotNull(name, remaining, endsAtLabel).joinToString(", ")
        WallDial(
            wall = wall,
            nowMs = nowMs,
            zoneId = zoneId,
            sealHeight = sealHeight,
            centreDeadline = centreDeadline,
            talkBack = talkBack,
        )
        if (!deadlineAtCentre && endsAtLabel != null) {
            CappedFontScale {
                Text(
                    endsAtLabel,
                    // already spoken as part of the dial's description
                    Modifier.clearAndSetSemantics { },
                    color = ObtalioTheme.colors.accent,
                    style = ObtalioTheme.textStyles.caption,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

@Composable
private fun WallDial(
    wall: ModeWall,
    nowMs: Long,
    zoneId: String,
    sealHeight: Dp,
    centreDeadline: String?,
    talkBack: String,
) {
    val isSleep = wall.kind == WallKind.SLEEP
    // During sleep the dial shows the current time instead of a countdown.
    val countdown = if (isSleep) ChildFormats.clock(nowMs, zoneId)
        else ChildFormats.countdown(wall.endsAtMs, nowMs)
    MoonSeal {
        Box(
            Modifier.fillMaxWidth().height(DIAL_AIR + sealHeight),
            contentAlignment = Alignment.Center,
        ) {
            LatticeBackdrop(
                Modifier.matchParentSize(),
                alpha = if (isSleep) NIGHT_LATTICE else WALL_LATTICE,
            )
            // The glow is sized to the dial actually drawn; the night face has none.
            Box(
                if (isSleep) Modifier else Modifier.goldGlow(radius = GLOW_REACH * sealHeight),
                contentAlignment = Alignment.Center,
            ) {
                SealDial(
                    lit = true,
                    fraction = wallFraction(wall, nowMs),
                    contentDescription = talkBack,
                    size = sealHeight,
                ) {
                    DialCentre(
                        numeral = countdown,
                        label = if (isSleep) null else stringResource(R.string.lock_remaining),
                        endsAtLabel = centreDeadline,
                        countdown = !isSleep,
                        // Face width scales with the dial relative to the full size.
                        faceWidth = SEAL_FACE_WIDTH * (sealHeight / DIAL_SIZE),
                        clearRadius = sealClearRadius(sealHeight) - BADGE_CLEARANCE,
                    )
                }
            }
        }
    }
}

@Composable
private fun DialCentre(
    numeral: String,
    label: String?,
    endsAtLabel: String?,
    countdown: Boolean,
    faceWidth: Dp,
    clearRadius: Dp,
) {
    val colors = ObtalioTheme.colors
    // Digit styling is applied only to a countdown; merging null leaves the style unchanged.
    val dialStyle = ObtalioTheme.textStyles.countdown.merge(if (countdown) numericStyle else null)
    val labelStyle = MaterialTheme.typography.labelMedium
    val captionStyle = ObtalioTheme.textStyles.caption
    // The centre is laid out at font scale 1 so the fitted numeral size holds.
    val density = LocalDensity.current
    // Label and deadline inside the dial are also unaffected by the user's font scale here.
    CompositionLocalProvider(LocalDensity provides Density(density.density, 1f)) {
        val numeralSize = rememberCentreNumeralSize(
            numeral = numeral,
            numeralStyle = dialStyle,
            label = label?.let { it to labelStyle },
            endsAt = endsAtLabel?.let { it to captionStyle },
            faceWidth = faceWidth,
            clearRadius = clearRadius,
        )
        // Line height equal to font size keeps the line box the same height as the fitted size.
        val numeralStyle = dialStyle.copy(fontSize = numeralSize, lineHeight = numeralSize)
        Column(
            Modifier.width(faceWidth),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (label != null) {
                Text(label, color = colors.textSoft, maxLines = 1, style = labelStyle)
                Spacer(Modifier.height(Spacing.xs))
            }
            Text(
                numeral,
                if (countdown) Modifier.digitBox(numeralSize) else Modifier,
                color = MaterialTheme.colorScheme.onSurface,
                softWrap = false,
                maxLines = 1,
                style = numeralStyle,
            )
            if (endsAtLabel != null) {
                Spacer(Modifier.height(Spacing.xs))
                Text(
                    endsAtLabel,
                    color = colors.accent,
                    style = captionStyle,
                    textAlign = TextAlign.Center,
                    maxLines = ENDS_AT_MAX_LINES,
                )
            }
        }
    }
}

private const val ENDS_AT_MAX_LINES = 2

// Largest numeral size that fits inside the dial's clear centre together with the
// label above it and the deadline below it, capped at the style's own size.
@Composable
private fun rememberCentreNumeralSize(
    numeral: String,
    numeralStyle: TextStyle,
    label: Pair<String, TextStyle>?,
    endsAt: Pair<String, TextStyle>?,
    faceWidth: Dp,
    clearRadius: Dp,
): TextUnit {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // Every digit is measured as '0' so the result only changes when the shape of
    // the numeral changes, not on every tick; other characters are kept.
    val digits = numeral.map { if (it.isDigit()) '0' else it }.joinToString("")
    // Recomputed whenever any input that changes the available space or the glyph shapes changes,
    // including a density change.
    return remember(digits, numeralStyle, label, endsAt, faceWidth, clearRadius, density) {
        val width = Constraints(maxWidth = with(density) { faceWidth.roundToPx() })
        val gap = with(density) { Spacing.xs.toPx() }
        // A block that is absent adds nothing, not even the gap; a present block is measured at
        // the face width and its line cap.
        fun block(lines: Pair<String, TextStyle>?, capLines: Int): Float =
            lines?.let { (text, style) ->
                measurer.measure(text, style, maxLines = capLines, constraints = width).size.height + gap
            } ?: 0f
        val aboveHeight = block(label, 1)
        val belowHeight = block(endsAt, ENDS_AT_MAX_LINES)

        // The glyphs are measured once at a fixed probe size and scaled from there.
        val probe = PROBE_SIZE
        // The ink size divided by the probe size in px gives width and height per pixel of font
        // size. At density 2, 100sp is 200px, so a 250px-wide probe gives 1.25.
        val ink = measurer.measure(
            digits,
            numeralStyle.copy(fontSize = probe, lineHeight = probe),
            softWrap = false,
            maxLines = 1,
        ).size
        val probePx = with(density) { probe.toPx() }
        val inside = sealNumeralInside(
            ink.width / probePx,
            ink.height / probePx,
            with(density) { ((aboveHeight - belowHeight) / 2f).toDp() }.value,
            clearRadius.value,
        )
        // The centre runs at font scale 1, so the dp result converts to sp one to one; the style's
        // own size is the upper bound.
        with(density) { minOf(inside, numeralStyle.fontSize.toDp()).toSp() }
    }
}

private const val TICK_MS = 1000L

private const val GLOW_REACH = 0.83f

@Composable
fun rememberWallTicker(): Long {
    // Seeded with the current time so the first frame does not show a zero timestamp.
    var now by remember { mutableLongStateOf(EngineHooks.nowMs()) }
    // Ticks only while the lifecycle is at least STARTED.
    val lifecycle = LocalLifecycleOwner.current
    LaunchedEffect(lifecycle) {
        // The loop is cancelled when the lifecycle drops below STARTED and restarted on return.
        // The clock is read at once on return instead of waiting a tick.
        lifecycle.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            while (true) {
                now = EngineHooks.nowMs()
                // Ticks are spaced one second after each read rather than aligned to clock
                // seconds, so a shown minute may turn up to a second late.
                delay(TICK_MS)
            }
        }
    }
    return now
}

@StringRes
private fun titleFor(kind: WallKind): Int = when (kind) {
    WallKind.STRICT -> R.string.modes_strict
    WallKind.STUDY -> R.string.modes_study
    WallKind.SLEEP -> R.string.modes_sleep
    // Only used when a custom wall has no name of its own; falls back to the study title.
    WallKind.CUSTOM -> R.string.modes_study
}
