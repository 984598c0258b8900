package com.obtalio.core.design.components

import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Fraction of the row the bounded end value may occupy; the label keeps ≥ half. */
const val END_VALUE_SHARE = 0.45f

/** The smallest the design system lets values and labels shrink. */
private val LABEL_FLOOR = 10.dp
private val FIGURE_FLOOR = 16.dp

/** Text that may only wrap on whole words — the next break tier is “no wrap”. */
internal val WHOLE_WORDS_FLOOR = 11.sp

/** The resolution fitted sizes are quantized to. */
internal val FIT_STEP = 0.5.sp

/**
 * Auto-size policy for free-flowing text (labels, hints): the words stay
 * whole.
 */
@Composable
fun fittedLabelAutoSize(
    maxFontSize: TextUnit,
    floor: Dp = LABEL_FLOOR,
): TextAutoSize {
    val density = LocalDensity.current
    // toSp divides by fontScale, so the floor stays the same dp size under any system font scale.
    val floorSp = with(density) { floor.toSp() }
    // Degenerate ceilings below the floor keep the ceiling, never an
    // inverted range.
    val minSize = if (floorSp.value < maxFontSize.value) floorSp else maxFontSize
    return WholeWordsAutoSize(maxFontSize, minSize)
}

/**
 * Auto-size policy for single-line figures (amounts, phone numbers).
 */
@Composable
fun fittedFigureAutoSize(
    maxFontSize: TextUnit,
    floor: Dp = FIGURE_FLOOR,
): TextAutoSize {
    val density = LocalDensity.current
    val floorSp = with(density) { floor.toSp() }
    val minSize = if (floorSp.value < maxFontSize.value) floorSp else maxFontSize
    return OneLineFirstAutoSize(maxFontSize, minSize)
}

/**
 * One size for a set of texts that appear together: the widest text,
 * measured on a single line, is scaled down to fit [room], but not below
 * [floor].
 */
@Composable
fun rememberSharedFitStyle(
    texts: List<String>,
    style: TextStyle,
    room: Dp,
    floor: Dp = LABEL_FLOOR,
): TextStyle {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // Density is a key so a font-scale or density change remeasures instead of reusing a stale
    // scale.
    return remember(texts, style, room, floor, measurer, density) {
        // An empty list gives 0, which sharedFitScale treats as nothing to scale.
        val widestUnbroken = texts.maxOfOrNull { text ->
            measurer.measure(text, style, softWrap = false, maxLines = 1).size.width
        } ?: 0
        val fitted = sharedFitScale(
            widest = widestUnbroken.toFloat(),
            room = with(density) { room.toPx() },
            floor = with(density) { floor.toPx() },
            size = with(density) { style.fontSize.toPx() },
        )
        if (fitted == 1f) style else style.copy(fontSize = style.fontSize * fitted)
    }
}

/**
 * The uniform shrink factor for a set of texts that must read at one size:
 * the scale that fits the widest into the room, never below the floor's
 * scale and never above `1f`. Returns `1f` when a degenerate input
 * (no widest, no room, no size) leaves nothing sound to scale by.
 */
fun sharedFitScale(widest: Float, room: Float, floor: Float, size: Float): Float {
    if (widest <= 0f || room <= 0f || size <= 0f) return 1f
    // Example: room 150, widest 400, floor 10, size 20 gives max(0.375, 0.5) = 0.5, so the floor
    // wins and the text stays wider than the room.
    return minOf(1f, maxOf(room / widest, floor / size))
}

/**
 * The room a bounded end value may claim beside the label: [END_VALUE_SHARE]
 * of the row, further capped by [cap].
 */
fun endValueMaxWidth(room: Dp, cap: Dp = Dp.Infinity): Dp =
    minOf(cap, maxOf(0.dp, room) * END_VALUE_SHARE)

/**
 * True when [layout] broke the text only on whitespace.
 */
internal fun wordsWhole(layout: TextLayoutResult, text: String): Boolean {
    // The final line always ends at the end of the text, so only interior
    // line boundaries can split a word.
    for (line in 0 until layout.lineCount - 1) {
        // With visibleEnd false the end includes trailing spaces, so a break after a space leaves
        // whitespace at end - 1.
        val end = layout.getLineEnd(line, visibleEnd = false)
        // The bounds checks guard both indexes; a break between two non-whitespace characters
        // splits a word.
        if (end > 0 && end < text.length && !text[end - 1].isWhitespace() && !text[end].isWhitespace()) {
            return false
        }
    }
    return true
}
