package com.obtalio.children.ui.modes

import com.obtalio.core.engine.mode.WeeklyWindow

/** A custom named schedule shown on the Modes screen. */
data class CustomModeCard(
    val id: String,
    val name: String,
    val icon: String,
    val daysMask: Int,
    val startMin: Int,
    val endMin: Int,
) {
    /**
     * Rebuilt on every read, and its last argument is always an empty set.
     */
    val window: WeeklyWindow get() = WeeklyWindow(id, name, daysMask, startMin, endMin, emptySet())
    // All seven day bits set.
    val everyDay: Boolean get() = daysMask == 127
}
