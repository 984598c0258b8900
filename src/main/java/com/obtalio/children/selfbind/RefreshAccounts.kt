package com.obtalio.children.selfbind

import android.content.Context

import com.obtalio.children.selfbind.SelfBindSession.Phase
import com.obtalio.children.selfbind.SelfBindSession.bindNow
import com.obtalio.children.selfbind.SelfBindSession.controller
import com.obtalio.children.selfbind.SelfBindSession.mutablePhase

/** Re-query the accounts, reconnecting once if the first read fails. Only acts while
 *  waiting on an account selection; an empty list means none remain, so bind. */
internal suspend fun reloadAccounts(app: Context) {
    var accounts = controller(app).readAccounts()
    if (accounts == null) {
        // Only one reconnect; a null after it counts as unreadable.
        if (controller(app).connect()) accounts = controller(app).readAccounts()
    }
    // Checked after the reads because they suspend; a stale result must not overwrite a phase that
    // has since moved on.
    if (mutablePhase.value !is Phase.AccountsNeeded) return
    when {
        accounts == null -> { /* unreadable — keep waiting */ }
        accounts.isNotEmpty() -> mutablePhase.value = Phase.AccountsNeeded(accounts)
        else -> bindNow(app)  // no accounts remain
    }
}
