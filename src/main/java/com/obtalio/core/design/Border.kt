package com.obtalio.core.design

import androidx.compose.ui.unit.dp

/**
 * Separator and focus border widths.
 */
object Border {
    /** The single separator width. */
    val hairline = 1.dp

    /** Focus ring / focused field outline. */
    val focus = 1.5.dp

    /** The heaviest border width. */
    val strong = 2.dp
}
