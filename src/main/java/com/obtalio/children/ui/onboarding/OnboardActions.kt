package com.obtalio.children.ui.onboarding

/**
 * Everything the onboarding screen can ask of the process, gathered into one
 * value so a route takes one parameter instead of one per action.
 */
data class OnboardActions(
    val onPickPhoto: () -> Unit,
    val onName: (String) -> Unit,
    val onEmail: (String) -> Unit,
    val onSubmit: () -> Unit,
    val onDismissToast: () -> Unit,
)
