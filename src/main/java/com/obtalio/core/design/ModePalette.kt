package com.obtalio.core.design

import androidx.compose.ui.graphics.Color

/**
 * A per-mode palette: ground / surface, text colors and accent for one mode.
 */
data class ModePalette(
    val ground: Color,
    val surface: Color,
    val text: Color,
    val muted: Color,
    val accent: Color,
    val accentFill: Color,
)
