/*
 * Carries the values a bezel is drawn from: the outer and face sizes, the rim color and width, the
 * ticks, and the face fill.
 */
package com.obtalio.core.design.components

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

internal class BezelMarks(
    val outer: Float,
    val rim: Color,
    val rimWidth: Float,
    val ticks: List<Tick>,
    val face: Float,
    val faceBrush: Brush,
    val faceRim: Color,
)
