/*
 * Holds one theme's named color roles for Compose UI, plus a dark-mode flag; several roles are
 * lists of colors rather than single colors.
 */
package com.obtalio.core.design

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Marking this immutable lets Compose skip recomposition when an equal instance is supplied, since
 * data-class equality compares every role. That holds only if the lists passed in are never
 * mutated afterward.
 */
@Immutable
data class ObtalioColors(
    // mode
    val dark: Boolean,
    val accent: Color,
    val accentFill: Color,
    val onAccentFill: Color,
    val accentFillRamp: List<Color>,
    val accentFillEdge: Color,
    val accentTint: Color,
    val brand: Color,
    val brandFill: List<Color>,
    val onBrandFill: Color,
    val foil: List<Color>,
    val glow: Color,
    val commit: Color,
    val danger: Color,
    val dangerStrong: Color,
    val dangerContainer: Color,
    val onDangerContainer: Color,
    val success: Color,
    val warning: Color,
    val info: Color,
    val textSoft: Color,
    val textTertiary: Color,
    val glyphFaint: Color,
    val hairline: Color,
    val plateDivider: Color,
    val line: Color,
    val lineStrong: Color,
)
