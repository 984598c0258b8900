package com.obtalio.children.selfbind

import android.content.Context

import com.obtalio.children.selfbind.SelfBindSession.Phase
import com.obtalio.children.selfbind.SelfBindSession.controller
import com.obtalio.children.selfbind.SelfBindSession.mutablePhase
import com.obtalio.children.selfbind.SelfBindSession.resolveAccountsThenBind

/** If we're waiting on user removal, re-query the extra users (reconnecting once if
 *  needed); when no extra users remain we continue to accounts/bind. */
internal suspend fun reloadUsers(app: Context) {
    var users = controller(app).readExtraUsers()
    if (users == null) {
        if (controller(app).connect()) users = controller(app).readExtraUsers()
    }
    // Checked after the reads, which suspend, so a stale list never replaces a newer phase.
    if (mutablePhase.value !is Phase.UsersNeeded) return
    when {
        users == null -> { /* unreadable — keep waiting */ }
        // copy keeps the phase's other fields and swaps in only the fresh list.
        users.isNotEmpty() -> (mutablePhase.value as? Phase.UsersNeeded)
            ?.let { mutablePhase.value = it.copy(users = users) }
        else -> resolveAccountsThenBind(app)  // no extra users left
    }
}
