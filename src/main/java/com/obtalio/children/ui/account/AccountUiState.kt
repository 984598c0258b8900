package com.obtalio.children.ui.account

/**
 * Defaults describe the initial state: empty name, no errors, not busy, no toast.
 */
data class AccountUiState(
    val name: String = "",
    val savedName: String = "",
    /** Profile photo location, if any. */
    val avatarUrl: String? = null,
    val nameError: String? = null,
    /** The login username, if any. */
    val username: String? = null,
    /** The e-mail, when known. */
    val email: String? = null,
    val busy: Boolean = false,
    val toast: String? = null,
)
