/*
 * Handles the alarm scheduled by AdbLockScheduler: it builds a store and scheduler on the
 * application context, runs enforceIfDue, and logs any exception instead of letting the broadcast
 * fail.
 */
package com.obtalio.core.engine.hardening

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.obtalio.core.data.prefs.AdbLockStore
import com.obtalio.core.engine.spi.EngineHooks

/**
 * Alarm receiver that applies or lifts the adb lock once it is due.
 */
class AdbLockReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Does nothing while engine teardown is in progress, so the alarm cannot reapply the
        // restriction during it.
        if (EngineHooks.teardown.inProgress()) return
        val app = context.applicationContext
        try {
            val store = com.obtalio.core.data.prefs.AdbLockStore(app)
            com.obtalio.core.engine.hardening.AdbLockScheduler(app, store).enforceIfDue()
        } catch (t: Exception) {
            Log.e(TAG, "Could not apply the adb lock", t)
        }
    }

    private companion object {
        const val TAG = "AdultsAdbLockAlarm"
    }
}
