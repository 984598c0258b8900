/*
 * Stores the lifecycle the backend served as flat preference keys and reads each field back
 * separately. write puts every field in one editor batch and stores a missing time as 0; the
 * optional time getters turn 0 back into null, so a time of 0 or less reads as unset. writeState
 * changes only the current state, so state and servedState can differ until the next write.
 * lastFiredK marks "unset" with Int.MIN_VALUE, and write restores that marker whenever the expiry
 * or interval differs from the stored values.
 */
package com.obtalio.core.data.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * Mirror of the lifecycle the backend last served, in device-protected
 * storage.
 */
class LifecycleStore(context: Context) {

    private val prefs: SharedPreferences =
        DeviceProtectedPrefs.open(context.applicationContext, FILE)

    val state: String?
        get() = prefs.getString(KEY_STATE, null)

    /** The state last written by [write]. */
    val servedState: String?
        get() = prefs.getString(KEY_SERVED_STATE, null)

    val plan: String? get() = prefs.getString(KEY_PLAN, null)

    val lifetime: Boolean get() = prefs.getBoolean(KEY_LIFETIME, false)
    val expiresAtMs: Long? get() = prefs.getLong(KEY_EXPIRES_AT, 0L).takeIf { it > 0 }
    val warnFromMs: Long? get() = prefs.getLong(KEY_WARN_FROM, 0L).takeIf { it > 0 }
    val untilMs: Long? get() = prefs.getLong(KEY_UNTIL, 0L).takeIf { it > 0 }
    /**
     * Returns 0 when never written; unlike the time getters, it has no null form.
     */
    val intervalHours: Int get() = prefs.getInt(KEY_INTERVAL_HOURS, 0)
    val nextTransitionAtMs: Long? get() = prefs.getLong(KEY_NEXT_TRANSITION, 0L).takeIf { it > 0 }

    /** Last fired k, or null when unset. */
    var lastFiredK: Int?
        get() = prefs.getInt(KEY_LAST_FIRED_K, Int.MIN_VALUE)
            .takeIf { it != Int.MIN_VALUE }
        set(v) = prefs.edit().putInt(KEY_LAST_FIRED_K, v ?: Int.MIN_VALUE).apply()

    /**
     * Persist a served lifecycle. A changed expiry or interval resets
     * [lastFiredK].
     */
    fun write(
        state: String,
        expiresAtMs: Long?,
        warnFromMs: Long?,
        untilMs: Long?,
        intervalHours: Int,
        nextTransitionAtMs: Long?,
        plan: String? = null,
        lifetime: Boolean = false,
    ) {
        // Compares against the stored values before the batch below replaces them. For example, a
        // stored expiry of null (kept as 0) and a new expiry of 5000 give true, so lastFiredK is
        // cleared.
        val intervalChanged = expiresAtMs != this.expiresAtMs || intervalHours != this.intervalHours
        // The Kotlin scope function apply only adds the reset key to the same editor, and the
        // final apply() call writes the whole batch asynchronously.
        prefs.edit()
            .putString(KEY_STATE, state)
            .putString(KEY_SERVED_STATE, state)
            .putString(KEY_PLAN, plan)
            .putBoolean(KEY_LIFETIME, lifetime)
            .putLong(KEY_EXPIRES_AT, expiresAtMs ?: 0L)
            .putLong(KEY_WARN_FROM, warnFromMs ?: 0L)
            .putLong(KEY_UNTIL, untilMs ?: 0L)
            .putInt(KEY_INTERVAL_HOURS, intervalHours)
            .putLong(KEY_NEXT_TRANSITION, nextTransitionAtMs ?: 0L)
            .apply {
                // A changed expiry or interval resets the last fired k.
                if (intervalChanged) putInt(KEY_LAST_FIRED_K, Int.MIN_VALUE)
            }
            .apply()
    }

    /** Update only [state], leaving [servedState] as it is. */
    fun writeState(state: String) {
        prefs.edit().putString(KEY_STATE, state).apply()
    }

    /**
     * Removes every key, including lastFiredK, so all getters return their defaults again.
     */
    fun clear() = prefs.edit().clear().apply()

    private companion object {
        const val FILE = "adults_lifecycle"
        const val KEY_STATE = "state"
        const val KEY_SERVED_STATE = "served_state"
        const val KEY_PLAN = "plan"
        const val KEY_LIFETIME = "lifetime"
        const val KEY_EXPIRES_AT = "expires_at"
        const val KEY_WARN_FROM = "warn_from"
        const val KEY_UNTIL = "until"
        const val KEY_INTERVAL_HOURS = "interval_hours"
        const val KEY_NEXT_TRANSITION = "next_transition_at"
        const val KEY_LAST_FIRED_K = "last_fired_k"
    }
}
