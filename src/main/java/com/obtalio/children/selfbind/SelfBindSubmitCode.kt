package com.obtalio.children.selfbind

import android.content.Context

import com.obtalio.children.R

/**
 * Entry point once the parent has a pairing [code]. Waits for the discovered pairing endpoint,
 * pairs, then opens the ADB link; then resolves users, then accounts.
 */
suspend fun runPairing(app: Context, code: String) {
    val found = SelfBindSession.awaitDiscovery()
    // Without an endpoint the code is never sent.
    if (found == null) {
        // No pairing endpoint was discovered.
        SelfBindSession.finishFailed(app, R.string.selfbind_err_connect)
        return
    }
    val host: String = found.first
    val port: Int = found.second.toInt()
    // One suspend call covers both halves (pair → connect).
    when (SelfBindSession.controller(app).pairAndConnect(host, port, code)) {
        // Both failure branches exit here, so discovery is stopped and users are resolved only
        // after a full pair and connect.
        SelfBindController.PairResult.PAIR_FAILED -> return SelfBindSession.finishFailed(app, R.string.selfbind_err_pair)
        SelfBindController.PairResult.CONNECT_FAILED -> return SelfBindSession.finishFailed(app, R.string.selfbind_err_connect)
        else -> Unit
    }
    // Paired and connected — stop scanning and drop the notification.
    SelfBindSession.stopDiscovery()
    SelfBindNotification.clear(app)
    // The link is already open here, so no separate connect precedes resolution.
    SelfBindSession.resolveUsersThenAccounts(app)
}
