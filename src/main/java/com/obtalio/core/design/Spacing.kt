package com.obtalio.core.design

import androidx.compose.ui.unit.dp

/**
 * Every scale step is a multiple of 4 dp.
 */
object Spacing {
    val xxs = 4.dp
    val xs = 8.dp
    val sm = 12.dp
    val md = 16.dp
    val lg = 20.dp
    val xl = 24.dp
    val xxl = 32.dp
    val huge = 40.dp

    /** Screen gutter. */
    val gutter = 20.dp

    /** Lock-screen gutter. */
    val lockGutter = 28.dp

    /** Minimum touch target size. */
    val touchTarget = 48.dp

    /** Card internal padding. */
    val cardPadding = 20.dp

    /** Card-to-card gap. */
    val cardGap = 12.dp

    /** Row internal padding. */
    val rowPaddingHorizontal = 16.dp
    /**
     * At 14 dp this sits off the 4 dp scale, giving 28 dp of vertical padding per row.
     */
    val rowPaddingVertical = 14.dp

    /** Section gap. */
    val sectionGap = 24.dp

    /** Button height. */
    val buttonHeight = 56.dp

    /** Text field height. */
    val fieldHeight = 52.dp
}
