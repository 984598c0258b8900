package com.obtalio.core.design.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

/**
 * One colored line segment from [start] to [end], drawn with stroke [width].
 */
internal class Tick(val color: Color, val start: Offset, val end: Offset, val width: Float)
