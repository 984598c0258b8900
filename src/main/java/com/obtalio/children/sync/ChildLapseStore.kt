package com.obtalio.children.sync

import android.content.Context
import android.content.SharedPreferences
import com.obtalio.core.data.prefs.DeviceProtectedPrefs
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * The local record of what the child is currently being served. Keeps `served_mode` /
 * `served_supervisor_present` / `served_location_wanted` in device-protected storage.
 */
@Singleton
class ChildLapseStore internal constructor(private val prefs: SharedPreferences) {

    /**
     * Hilt uses this constructor. The internal one accepts any SharedPreferences directly.
     */
    @Inject constructor(@ApplicationContext context: Context) : this(
        DeviceProtectedPrefs.open(context.applicationContext, FILE),
    )

    /** The served mode, or `null` when none is recorded. */
    val servedMode: String?
        get() = current().mode

    /** Whether a supervisor is present, or `null` when not recorded. */
    val servedSupervisor: Boolean?
        get() = current().supervisorPresent

    /** True once a served mode has been recorded on this device. */
    val hasRecord: Boolean
        get() = prefs.contains(KEY_MODE)

    /** Reads every served field from one snapshot of the preferences. */
    fun current(): ServedLapse {
        // Reading the whole map once keeps the three fields from one state, so a commit landing
        // mid-read cannot mix old and new values. A missing key or a value of another type becomes
        // null.
        val all = prefs.all
        return ServedLapse(
            all[KEY_MODE] as? String,
            all[KEY_SUPERVISOR] as? Boolean,
            all[KEY_LOCATION_WANTED] as? Boolean,
        )
    }

    /** Emits the current snapshot, then again whenever a preference in this file changes. */
    val changes: Flow<ServedLapse> = callbackFlow {
        // This fires for every key in the file, including seed_decided. The distinctUntilChanged
        // below drops snapshots whose served fields did not change.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> trySend(current()) }
        // Register before sending the first snapshot, so a commit made between the read and the
        // registration still produces an emission.
        prefs.registerOnSharedPreferenceChangeListener(listener)
        trySend(current())
        // Unregisters when the collector cancels, so each collection holds its listener only while
        // it runs.
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }.distinctUntilChanged()

    /** The standing of each served snapshot; a failure upstream yields [GateStanding.UNREADABLE]. */
    val standing: Flow<GateStanding> =
        changes.map { GateStanding.of(it) }.catch { emit(GateStanding.UNREADABLE) }.distinctUntilChanged()

    /** Whether this device should currently run child protection, derived from [standing]. */
    val protecting: Flow<Boolean> =
        standing.map { it.protecting }.distinctUntilChanged()

    /** Caches a fetched snapshot and marks the seed as decided. A `null` supervisor removes the
     *  stored value. Commits synchronously. */
    fun record(mode: String, supervisorPresent: Boolean?, locationWanted: Boolean = false): Boolean =
        prefs.edit()
            .putString(KEY_MODE, mode)
            .putBoolean(KEY_LOCATION_WANTED, locationWanted)
            .putBoolean(KEY_SEED_DECIDED, true)
            .also { e ->
                if (supervisorPresent == null) e.remove(KEY_SUPERVISOR)
                else e.putBoolean(KEY_SUPERVISOR, supervisorPresent)
            }
            .commit()

    /** Whether the seed has been decided. */
    val seedDecided: Boolean
        get() = prefs.getBoolean(KEY_SEED_DECIDED, false)

    /** Marks the seed as decided. Synchronous, like [record]. */
    fun markSeedDecided(): Boolean = prefs.edit().putBoolean(KEY_SEED_DECIDED, true).commit()

    /** Installs a baseline mode and supervisor presence, clears the location wish and marks the
     *  seed as decided, all in a single commit. */
    fun seed(mode: String, supervisorPresent: Boolean): Boolean =
        prefs.edit()
            .putString(KEY_MODE, mode)
            .putBoolean(KEY_SUPERVISOR, supervisorPresent)
            .putBoolean(KEY_LOCATION_WANTED, false)
            .putBoolean(KEY_SEED_DECIDED, true)
            .commit()

    /** Forgets the served state; the seed-decided flag is kept. */
    fun clear(): Boolean =
        prefs.edit()
            .remove(KEY_MODE)
            .remove(KEY_SUPERVISOR)
            .remove(KEY_LOCATION_WANTED)
            .commit()

    /**
     * These names are what is stored on the device. Renaming one leaves earlier values unread, and
     * seed_decided is deliberately not part of ServedLapse.
     */
    private companion object {
        const val FILE = "child_protection"
        const val KEY_MODE = "served_mode"
        const val KEY_SUPERVISOR = "served_supervisor_present"
        const val KEY_LOCATION_WANTED = "served_location_wanted"
        const val KEY_SEED_DECIDED = "seed_decided"
    }
}
