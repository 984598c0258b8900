package com.obtalio.core.design.components

import androidx.compose.ui.graphics.Color

/**
 * The colours of a segment track: the [track] and its [trackLine] rim, the [chosen] segment's fill,
 * [chosenLine] rim and [chosenInk] label, and the [idleInk] of the other labels.
 */
data class SegmentPalette(
    val track: Color,
    val trackLine: Color,
    val chosen: Color,
    val chosenLine: Color,
    val chosenInk: Color,
    val idleInk: Color,
)
