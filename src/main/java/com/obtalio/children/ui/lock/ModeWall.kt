package com.obtalio.children.ui.lock

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.obtalio.core.design.components.Glyph
import com.obtalio.core.design.components.modeGlyph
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

/** The countdown dial drawn behind the wall's face. */
@Composable
internal fun WallDial(
    label: String, icon: String, caption: String,
    wall: ModeWall, nowMs: Long, modifier: Modifier = Modifier,
    fontScale: Float = LocalConfiguration.current.fontScale, regularDial: Boolean,
) {
    // Children stack in order: the faint dial first, then the ring, then the hand glyph on top.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CountdownDial(
            displayText = label,
            caption = caption,
            scaleProgress = wall.windowMs?.takeIf { it > 0 }?.let { windowMs ->
                wall.endsAtMs?.let {
                    (1f - (it - nowMs).coerceIn(0, windowMs).toFloat() / windowMs).coerceIn(0f, 1f)
                }
            },
            style = CountdownDialStyle.WELCOME,
            modifier = Modifier.fillMaxSize().alpha(0.24f),
        ) { Glyph(icon, modifier = Modifier.padding(bottom = 2.dp).size(28.dp)) }
        // The radius is inset by the stroke width, so the whole stroke stays inside the 260dp
        // canvas.
        Canvas(Modifier.size(260.dp)) {
            val stroke = 1.dp.toPx()
            drawCircle(
                Color.White.copy(alpha = 0.35f),
                radius = size.minDimension / 2f - stroke,
                style = Stroke(stroke),
            )
        }
        Glyph(GLYPH_HAND, Modifier.size(112.dp), Color.White.copy(alpha = 0.24f))
    }
}

/** The current time, refreshed once a second. */
@Composable
private fun rememberWallTicker(): Long {
    var now by remember { mutableLongStateOf(EngineHooks.nowMs()) }
    // The loop starts once, when the ticker enters composition, and is cancelled when it leaves.
    // The remembered seed means the first frame already has a current time.
    LaunchedEffect(Unit) { while (true) { now = EngineHooks.nowMs(); delay(1_000) } }
    return now
}
