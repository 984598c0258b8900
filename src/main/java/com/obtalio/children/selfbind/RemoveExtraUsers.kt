package com.obtalio.children.selfbind

import android.content.Context

import com.obtalio.children.selfbind.SelfBindSession.Phase
import com.obtalio.children.selfbind.SelfBindSession.controller
import com.obtalio.children.selfbind.SelfBindSession.mutablePhase
import com.obtalio.children.selfbind.SelfBindSession.resolveAccountsThenBind

/** Delete the extra users by their IDs, then re-read the remaining users and advance. */
internal suspend fun removeUsers(app: Context, ids: List<Int>, current: Phase) {
    controller(app).removeExtraUsers(ids)
    // Bail if the phase moved on mid-removal.
    if (mutablePhase.value !is Phase.UsersNeeded) return
    val remaining = controller(app).readExtraUsers()
    when {
        // current must be a UsersNeeded or this cast throws; the list stays as it was, only
        // undimmed.
        remaining == null -> mutablePhase.value = (current as Phase.UsersNeeded).copy(removing = false)
        remaining.isNotEmpty() -> {
            // True when any requested ID survived the removal.
            val someStillPresent = remaining.any { it.id in ids }
            // Built fresh rather than copied, so unnamed fields take their defaults.
            mutablePhase.value = Phase.UsersNeeded(users = remaining, refused = someStillPresent)
        }
        else -> resolveAccountsThenBind(app)  // no extra users left — move on
    }
}
