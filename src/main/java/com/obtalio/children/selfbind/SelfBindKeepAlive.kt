package com.obtalio.children.selfbind

import android.content.Context
import android.os.PowerManager
import android.util.Log

/**
 * Keeps the CPU awake while a self-bind runs, so pairing and binding go on while the child is in
 * Settings with the screen dimming. The hold ends by itself after [MAX_HOLD_MS].
 */
object SelfBindKeepAlive {

    private const val TAG = "SelfBindKeepAlive"
    private const val MAX_HOLD_MS = 15 * 60 * 1000L

    private var lock: PowerManager.WakeLock? = null

    @Synchronized
    fun start(context: Context) {
        if (lock?.isHeld == true) return
        try {
            lock = context.getSystemService(PowerManager::class.java)
                ?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "children:selfbind")
                ?.apply { acquire(MAX_HOLD_MS) }
        } catch (e: SecurityException) {
            Log.w(TAG, "Could not keep the phone awake during the bind", e)
        }
    }

    @Synchronized
    fun stop(context: Context) {
        lock?.takeIf { it.isHeld }?.release()
        lock = null
    }
}
