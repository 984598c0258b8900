package com.obtalio.core.design.components

import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.text.modifiers.TextAutoSizeLayoutScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * A [TextAutoSize] policy: step the font size down from [maxFontSize] by [stepSize] until the
 * text fits the box AND no word is split across a line.
 *
 * If no size above [minFontSize] satisfies both, [minFontSize] is used as is.
 */
data class WholeWordsAutoSize(
    val maxFontSize: TextUnit,
    val minFontSize: TextUnit = WHOLE_WORDS_FLOOR,
    val stepSize: TextUnit = FIT_STEP,
) : TextAutoSize {
    override fun TextAutoSizeLayoutScope.getFontSize(
        constraints: Constraints,
        text: AnnotatedString,
    ): TextUnit {
        // Example: max 20sp, step 2sp, min 12sp tries 20, 18, 16, 14; 12 is never laid out because
        // takeWhile is strict.
        val steps = generateSequence(maxFontSize.value) { it - stepSize.value }
            .takeWhile { it > minFontSize.value }
        for (size in steps) {
            val fontSize = size.sp
            val result = performLayout(constraints, text, fontSize)
            if (!result.hasVisualOverflow && wordsWhole(result, text.text)) return fontSize
        }
        // Returned without a layout check, so text may still overflow or split words at this size.
        return minFontSize
    }
}
