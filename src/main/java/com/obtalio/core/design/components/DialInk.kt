package com.obtalio.core.design.components

import androidx.compose.ui.graphics.Color

/** The set of colours the dial is painted with. */
internal class DialInk(
    val dark: Boolean,
    val tinted: Boolean,
    val thread: Color,
    val muted: Color,
    val brand: Color,
    val track: Color,
    val face: Color,
    val ground: Color,
    val foilHead: Color,
    val foilFoot: Color,
    val glow: Color,
    val metal: List<Color>,
    val onMetal: Color,
)
