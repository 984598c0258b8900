package com.obtalio.children.selfbind

import android.content.Context

/** A session just began: open the helper link. Link up → resolve users, then accounts;
 * link down → wait for Wireless debugging to be enabled. */
internal suspend fun runSession(app: Context) {
    if (!SelfBindSession.controller(app).connect()) {
        // Helper link down → back to waiting, keep listening for the port and show the notification.
        SelfBindSession.discovered.set(null)
        SelfBindSession.mutablePhase.value = SelfBindSession.Phase.Waiting
        SelfBindSession.startDiscovery(app)
        SelfBindNotification.show(app)
    } else SelfBindSession.resolveUsersThenAccounts(app)
}
