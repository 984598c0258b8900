/*
 * Modes screen state; starts loading, with both windows off, no strict deadline and no custom
 * modes.
 */
package com.obtalio.children.ui.modes

data class ModesUiState(
    val loading: Boolean = true,
    val study: ModeWindow = ModeWindow(),
    val sleep: ModeWindow = ModeWindow(),
    val strictUntilMs: Long? = null,
    val custom: List<CustomModeCard> = emptyList(),
)
