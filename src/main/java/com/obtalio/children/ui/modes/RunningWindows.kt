package com.obtalio.children.ui.modes

/**
 * Which mode window is open at a given moment. Empty when nothing runs or strict mode is on.
 */
data class RunningWindows(
    val sleep: Boolean = false,
    val study: Boolean = false,
    /** id of the running weekly custom window; null when none is open right now. */
    val customId: String? = null,
)
