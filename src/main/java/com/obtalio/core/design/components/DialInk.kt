package com.obtalio.core.design.components

import androidx.compose.ui.graphics.Color

/** The dial's colours, resolved once per composition from the theme and the optional arc tint. */
internal class DialInk(
    val dark: Boolean,
    /** An arc tint replaced the brand colour. */
    val tinted: Boolean,
    val thread: Color,
    val muted: Color,
    val brand: Color,
    val face: Color,
    val ground: Color,
    val track: Color,
    /** Arc gradient ends: the theme's first and last foil colours, or the tint. */
    val foilFoot: Color,
    val foilHead: Color,
    val glow: Color,
    /** Badge plating in light mode. */
    val metal: List<Color>,
    val onMetal: Color,
)
