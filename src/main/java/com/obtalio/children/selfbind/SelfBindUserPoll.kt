package com.obtalio.children.selfbind

import android.content.Context

import kotlinx.coroutines.delay

/** While the wizard shows UsersNeeded, re-reads the phone's extra users over the helper link every
 * 2 s — the same loop as [pollAccounts], one axis over. Once none are left, moves on to the
 * accounts check and binding. */
internal suspend fun pollUsers(context: Context) {
    while (true) {
        delay(2_000)
        if (SelfBindSession.mutablePhase.value !is SelfBindSession.Phase.UsersNeeded) return
        // Same early exit as the account poll above (see boundFromOutside).
        if (SelfBindSession.boundFromOutside(context)) return
        val others = SelfBindSession.controller(context).readExtraUsers()
        if (others == null) {
            // The reconnect result is ignored; the next 2 s round retries the read.
            SelfBindSession.controller(context).connect()
            continue
        }
        if (others.isEmpty()) {
            // Last extra user gone → check the accounts before binding.
            SelfBindSession.resolveAccountsThenBind(context)
            return
        }
        // Extra users still present → re-render the wizard's list.
        val arrived = SelfBindSession.mutablePhase.value as? SelfBindSession.Phase.UsersNeeded
        if (arrived != null) {
            // copy keeps the state's other fields and replaces only users.
            SelfBindSession.mutablePhase.value = arrived.copy(users = others)
        }
    }
}
