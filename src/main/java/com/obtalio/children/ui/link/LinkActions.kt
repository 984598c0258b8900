package com.obtalio.children.ui.link

/** The screen's intents. */
internal data class LinkActions(
    val onBack: (() -> Unit)?,
    val onEmail: (String) -> Unit,
    val onSend: () -> Unit,
    val onRespond: (id: String, accept: Boolean) -> Unit,
    val onDismissToast: () -> Unit,
)
