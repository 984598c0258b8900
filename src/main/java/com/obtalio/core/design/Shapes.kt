package com.obtalio.core.design

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * Corner radii in dp. Only pill is a Shape: 50 percent rounds each corner by half the shorter
 * side.
 */
object Shapes {
    val xs = 8.dp
    val sm = 12.dp
    val md = 16.dp
    val lg = 24.dp
    val xl = 28.dp

    /** Outer card surface. */
    val card = 24.dp

    /** Rows / sub-surfaces. */
    val inner = 18.dp

    /** Tiles. */
    val tile = 12.dp

    /** Sheet corners. */
    val sheet = 32.dp

    /** Fully rounded pill. */
    val pill: Shape = RoundedCornerShape(50)
}
