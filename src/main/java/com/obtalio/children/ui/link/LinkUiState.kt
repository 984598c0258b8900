package com.obtalio.children.ui.link

/** UI model for the link screen. */
data class LinkUiState(
    val email: String = "",
    val emailError: String? = null,
    val currentSupervisorEmail: String? = null,
    val incoming: List<LinkPartyUi> = emptyList(),
    val outgoing: List<LinkPartyUi> = emptyList(),
    val busy: Boolean = false,
    val toast: String? = null,
) {
    /** True when there is no current supervisor and no incoming or outgoing request. */
    val isEmpty: Boolean
        get() = currentSupervisorEmail == null && incoming.isEmpty() && outgoing.isEmpty()
}
