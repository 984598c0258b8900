package com.obtalio.children.ui.account

/** The screen's user intents. */
data class AccountActions(
    val onName: (String) -> Unit,
    val onPickPhoto: () -> Unit,
    val onSave: () -> Unit,
    val onDismissToast: () -> Unit,
)
