package com.obtalio.core.data.prefs

import android.content.Context
import android.os.SystemClock

/**
 * The one durable record of an active session — a plain snapshot that can be read back
 * after the app is killed or the device reboots.
 */
class SessionStore(context: Context) {

    private val prefs = DeviceProtectedPrefs.open(context.applicationContext, FILE)

    // Boot count at construction time; an anchor from this same boot can use elapsed-realtime.
    private val bootCount = DeviceProtectedPrefs.bootCount(context.applicationContext)

    // The active session's own state (clientId · type · modeName · mandatory ·
    // remainingMs · anchorElapsed · anchorBoot · endsAtServer).
    fun write(
        clientId: String,
        type: String,
        mandatory: Boolean,
        remainingMs: Long,
        anchorElapsed: Long,
        anchorBoot: Int,
        endsAtServerMs: Long?,
        modeName: String? = null,
    ) {
        // A null endsAtServerMs is stored as 0, which remainingMs treats as "no server end time"
        // and reports 0 after a reboot.
        prefs.edit()
            .putString(KEY_CLIENT_ID, clientId)
            .putString(KEY_TYPE, type)
            .putString(KEY_MODE_NAME, modeName)
            .putBoolean(KEY_MANDATORY, mandatory)
            .putLong(KEY_REMAINING_MS, remainingMs)
            .putLong(KEY_ANCHOR_ELAPSED, anchorElapsed)
            .putInt(KEY_ANCHOR_BOOT, anchorBoot)
            .putLong(KEY_ENDS_AT_SERVER, endsAtServerMs ?: 0L)
            .apply()
    }

    /**
     * Clearing every key makes type read null, so remainingMs returns 0 from then on.
     */
    fun clear() = prefs.edit().clear().apply()

    /** The active-session type, or null when nothing is active. */
    val type: String? get() = prefs.getString(KEY_TYPE, null)

    val clientId: String? get() = prefs.getString(KEY_CLIENT_ID, null)

    /** The mode's display name, or null when none was written. */
    val modeName: String? get() = prefs.getString(KEY_MODE_NAME, null)

    val mandatory: Boolean get() = prefs.getBoolean(KEY_MANDATORY, false)

    /**
     * Live remaining ms. When the device has NOT rebooted since the anchor, elapsed-realtime
     * is continuous across the app being killed, so the count keeps going locally even
     * offline. After a reboot the elapsed clock reset — fall back to the stored server
     * end time against [trustedNowMs].
     */
    fun remainingMs(trustedNowMs: Long): Long {
        // type is the marker for an active session; without it the other keys are ignored.
        if (type == null) return 0L
        // A missing anchor boot reads as -1 and is compared with the boot count like any other
        // value.
        val anchorBoot = prefs.getInt(KEY_ANCHOR_BOOT, -1)
        return if (anchorBoot == bootCount) {
            val anchorElapsed = prefs.getLong(KEY_ANCHOR_ELAPSED, 0L)
            // Clamped so a negative gap cannot add time. Example: remaining 60000, anchor 1000,
            // now 21000 gives 20000 burned and 40000 left.
            val burned = (SystemClock.elapsedRealtime() - anchorElapsed).coerceAtLeast(0L)
            (prefs.getLong(KEY_REMAINING_MS, 0L) - burned).coerceAtLeast(0L)
        } else {
            val endsAt = prefs.getLong(KEY_ENDS_AT_SERVER, 0L)
            // A stored 0 means no server end time was written, so nothing is left.
            if (endsAt <= 0L) 0L else (endsAt - trustedNowMs).coerceAtLeast(0L)
        }
    }

    private companion object {
        const val FILE = "adults_session"
        const val KEY_CLIENT_ID = "client_id"
        const val KEY_TYPE = "type"
        const val KEY_MANDATORY = "mandatory"
        const val KEY_REMAINING_MS = "remaining_ms"
        const val KEY_ANCHOR_ELAPSED = "anchor_elapsed"
        const val KEY_ANCHOR_BOOT = "anchor_boot"
        const val KEY_ENDS_AT_SERVER = "ends_at_server"
        const val KEY_MODE_NAME = "mode_name"
    }
}
