package com.obtalio.core.design.components

import androidx.compose.ui.graphics.Color

/**
 * A metal finish: the gradient [colors], an [edge] colour and the
 * [engraving] colour.
 */
internal class MarkMetal(
    val colors: List<Color>,
    val edge: Color,
    val engraving: Color,
) {
    /** True when the edge colour is not fully transparent. */
    val hasEdge: Boolean get() = edge.alpha > 0f
}
