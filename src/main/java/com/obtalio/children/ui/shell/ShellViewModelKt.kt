@file:JvmName("ShellViewModelKt")

package com.obtalio.children.ui.shell

import com.obtalio.children.network.ChildMeDto

/** Server states under which the dashboard is usable. Expired still shows the dashboard,
 *  with the fact disclosed via [ShellViewModel.ShellState.showExpiredBanner]. */
private val USABLE_STATES = setOf("active", "expired", "pending")

/**
 * The shell state machine as a pure function (token + cached me → gate). Rules, in order:
 * 1. no device token              → ONBOARDING;
 * 2. token, but no me yet          → LOADING;
 * 3. me without an email           → ONBOARDING;
 * 4. me without a supervisor AND not admin-managed → LINK;
 * 5. any other state               → LOCKED; active/expired/pending → DASHBOARD.
 */
fun resolveShellGate(token: String?, me: ChildMeDto?): ShellViewModel.Gate = when {
    // A blank token counts as missing.
    token.isNullOrBlank() -> ShellViewModel.Gate.ONBOARDING
    me == null -> ShellViewModel.Gate.LOADING
    // Even with a token, a me lacking an email routes back to onboarding.
    me.user.email.isNullOrBlank() -> ShellViewModel.Gate.ONBOARDING
    // An admin-managed child with no supervisor skips LINK.
    me.supervisor == null && !me.managedByAdmin -> ShellViewModel.Gate.LINK
    // Any other state, including an empty one, locks.
    me.state !in USABLE_STATES -> ShellViewModel.Gate.LOCKED
    else -> ShellViewModel.Gate.DASHBOARD
}
