package com.obtalio.core.engine.calls

import android.app.NotificationManager
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import com.obtalio.core.data.prefs.DeviceProtectedPrefs
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.report.TamperReporter

/**
 * Strict-session audio, two parts:
 *
 * 1. Silence during Strict - interruptions cut to INTERRUPTION_FILTER_NONE, the master volume
 *    muted and volume adjustment blocked at session start; all restored at the end.
 * 2. Probes - the call-screening role and DND access are compared against a device-protected
 *    record and changes are reported through [TamperReporter]. The first capture is silent.
 */
object StrictSessionAudio {

    private const val TAG = "AdultsStrictAudio"

    // Device-protected storage.
    private const val FILE = "adults_strict_audio"
    private const val KEY_APPLIED = "applied"
    private const val KEY_LAST_ROLE = "last_role_held"
    private const val KEY_LAST_DND = "last_dnd_granted"

    private const val DETAIL_HELD = "held"
    private const val DETAIL_LOST = "lost"

    /** Session start - cut interruptions, mute the master volume and block volume adjustment. */
    fun begin(context: Context) {
        val app = context.applicationContext
        val manager = DeviceOwnerManager(app)
        setInterruptionFilter(app, silence = true)
        manager.setMasterVolumeMuted(true)
        manager.setVolumeAdjustBlocked(true)
        // The flag is set even when the interruption filter was skipped for lack of DND access.
        // restore depends on this flag to undo the mute.
        prefs(app).edit().putBoolean(KEY_APPLIED, true).apply()
    }

    /** Session end - full restoration, only when the silence was applied. */
    fun restore(context: Context) {
        val app = context.applicationContext
        // restore without begin is a no-op, so repeated calls are harmless.
        if (!prefs(app).getBoolean(KEY_APPLIED, false)) return
        val manager = DeviceOwnerManager(app)
        setInterruptionFilter(app, silence = false)
        manager.setMasterVolumeMuted(false)
        manager.setVolumeAdjustBlocked(false)
        // The flag is cleared last, so an exception thrown by a step above leaves it set for a
        // later restore.
        prefs(app).edit().putBoolean(KEY_APPLIED, false).apply()
        Log.d(TAG, "Strict session audio restored")
    }

    /** True while the silence is applied and not yet restored. */
    fun isApplied(context: Context): Boolean =
        prefs(context.applicationContext).getBoolean(KEY_APPLIED, false)

    // ── probes ────────────────────────────────────────────────────────────────

    /**
     * Compare the current role/DND state against the stored record, report changes through
     * [com.obtalio.core.engine.report.TamperReporter], then store the current state.
     */
    fun probe(context: Context) {
        val app = context.applicationContext
        val prefs = prefs(app)

        val roleHeld = isCallScreeningRoleHeld(app)
        // The contains() check keeps the first capture silent: with no stored record, the value is
        // only stored.
        if (prefs.contains(KEY_LAST_ROLE) && prefs.getBoolean(KEY_LAST_ROLE, false) != roleHeld) {
            TamperReporter.reportTransition(
                "call_screening_role_changed",
                detail = if (roleHeld) DETAIL_HELD else DETAIL_LOST,
            )
        }

        val dndGranted = isDndGranted(app)
        if (prefs.contains(KEY_LAST_DND) && prefs.getBoolean(KEY_LAST_DND, false) != dndGranted) {
            TamperReporter.reportTransition(
                "dnd_access_changed",
                detail = if (dndGranted) DETAIL_HELD else DETAIL_LOST,
            )
        }

        // The current values are always stored, so each change is reported once and not again on
        // the next probe.
        prefs.edit()
            .putBoolean(KEY_LAST_ROLE, roleHeld)
            .putBoolean(KEY_LAST_DND, dndGranted)
            .apply()
    }

    fun isCallScreeningRoleHeld(context: Context): Boolean = try {
        val rm = context.getSystemService(RoleManager::class.java)
        rm != null && rm.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING) &&
            rm.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)
    } catch (e: Exception) {
        Log.w(TAG, "Could not read the call-screening role", e)
        // A failed read counts as not held. One transient failure can therefore produce a "lost"
        // report and then a "held" report on a later probe.
        false
    }

    /**
     * An intent that opens the system's call-screening role-request dialog for this app.
     * Null when the call-screening role is unavailable on this device/build.
     */
    fun callScreeningRequestIntent(context: Context): Intent? = try {
        val rm = context.getSystemService(RoleManager::class.java)
        // The role is checked for availability first. If it is missing, the result is null and no
        // request intent is created.
        rm?.takeIf { it.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING) }
            ?.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING)
    } catch (e: Exception) {
        Log.w(TAG, "No call screening role on this build", e)
        null
    }

    fun isDndGranted(context: Context): Boolean = try {
        val nm = context.getSystemService(NotificationManager::class.java)
        nm != null && nm.isNotificationPolicyAccessGranted
    } catch (e: Exception) {
        Log.w(TAG, "Could not read notification policy access", e)
        false
    }

    // ── internals ─────────────────────────────────────────────────────────────

    /**
     * ALL ↔ NONE. Without notification policy access the change is skipped and logged, never
     * thrown.
     */
    private fun setInterruptionFilter(context: Context, silence: Boolean) {
        try {
            val nm = context.getSystemService(NotificationManager::class.java) ?: return
            // Without access, restore skips the filter as well. Only the master mute and volume
            // block take effect.
            if (!nm.isNotificationPolicyAccessGranted) {
                Log.w(TAG, "No notification policy access - falling back to the master mute")
                return
            }
            // Restoring always sets ALL, not the filter that was active before begin.
            nm.setInterruptionFilter(
                if (silence) NotificationManager.INTERRUPTION_FILTER_NONE
                else NotificationManager.INTERRUPTION_FILTER_ALL
            )
        } catch (e: Exception) {
            Log.e(TAG, "Could not set the interruption filter (silence=$silence)", e)
        }
    }

    /**
     * Device-protected storage can be read before the first unlock after boot.
     */
    private fun prefs(context: Context): SharedPreferences =
        DeviceProtectedPrefs.open(context, FILE)
}
