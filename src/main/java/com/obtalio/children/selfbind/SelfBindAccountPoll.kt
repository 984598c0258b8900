package com.obtalio.children.selfbind

import android.content.Context

import kotlinx.coroutines.delay

/** While the wizard shows AccountsNeeded, re-reads the phone's accounts over the helper link every
 * 2 s: binds once none are left, otherwise refreshes the listed accounts. */
internal suspend fun pollAccounts(context: Context) {
    while (true) {
        // The delay comes first, so the first read happens 2 s after the poll starts, not at once.
        delay(2_000)
        // Once the phase has left AccountsNeeded, the loop ends, so a stale poll never overwrites
        // a newer phase.
        if (SelfBindSession.mutablePhase.value !is SelfBindSession.Phase.AccountsNeeded) return
        // Already bound from outside the wizard → nothing left to poll for.
        if (SelfBindSession.boundFromOutside(context)) return
        val names = SelfBindSession.controller(context).readAccounts()
        if (names == null) {
            // Link down mid-poll — reconnect and keep polling.
            SelfBindSession.controller(context).connect()
            // The connect result is ignored; the next round's read decides.
            continue
        }
        if (names.isEmpty()) {
            SelfBindSession.bindNow(context)
            return
        }
        // Accounts still present → re-render the wizard's list.
        SelfBindSession.mutablePhase.value = SelfBindSession.Phase.AccountsNeeded(names)
    }
}
