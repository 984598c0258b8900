package com.obtalio.core.design.components

import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.text.modifiers.TextAutoSizeLayoutScope
import androidx.compose.runtime.Stable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Auto-sizes text DOWN from [maxFontSize] only until it fits ONE line, then stops there
 * (never shrinks smaller). [minFontSize] is the floor returned when the text can't fit a
 * single line at any larger step; a long word then wraps at that size.
 */
@Stable
data class OneLineFirstAutoSize(
    val maxFontSize: TextUnit,
    val minFontSize: TextUnit,
    val stepSize: TextUnit = FIT_STEP,
) : TextAutoSize {

    /**
     * Stops at the first step whose layout is a single unclipped line, so it never shrinks below
     * what fits. stepSize must be positive or the loop never ends.
     */
    override fun TextAutoSizeLayoutScope.getFontSize(
        constraints: Constraints,
        text: AnnotatedString,
    ): TextUnit {
        var size = maxFontSize.value
        // Strict >: the floor itself is never laid out. For example, max 20sp, min 12sp and step
        // 2sp tries 20, 18, 16 and 14.
        while (size > minFontSize.value) {
            val result = performLayout(constraints, text, size.sp)
            // A single line can still be clipped by the constraints, so the line count alone is
            // not enough.
            if (result.lineCount == 1 && !result.hasVisualOverflow) return size.sp
            size -= stepSize.value
        }
        // Still not a single line even at the floor (a genuinely long word) — wrap at the min.
        return minFontSize
    }
}
