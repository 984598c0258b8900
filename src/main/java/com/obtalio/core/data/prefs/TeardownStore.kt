package com.obtalio.core.data.prefs

import android.content.Context

/**
 * A durable checkpoint for a multi-step teardown, keyed by command id, so that the
 * same command delivered again does not reset its progress.
 *
 * Stored under [DeviceProtectedPrefs].
 */
class TeardownStore(context: Context) {

    private val prefs = DeviceProtectedPrefs.open(context.applicationContext, FILE)

    // ── In-progress ──────────────────────────────────────────────────────────

    /** True once a teardown has started and not yet been completed or aborted. */
    val inProgress: Boolean get() = prefs.contains(KEY_STARTED_AT) && !done

    /** True once the teardown has been marked finished. */
    val done: Boolean get() = prefs.getBoolean(KEY_DONE, false)

    /** True when a teardown was begun (mid-flight or completed). */
    val halted: Boolean get() = inProgress || done

    val commandId: String? get() = prefs.getString(KEY_COMMAND_ID, null)

    // ── Per-step checkpoint ──────────────────────────────────────────────────

    /** The highest step index known to be complete, or -1 if none. */
    val stepDone: Int get() = prefs.getInt(KEY_STEP_DONE, -1)

    // ── Transitions ──────────────────────────────────────────────────────────

    /**
     * Begin a teardown for [commandId]. No-op if this exact command id is already
     * recorded, so a second delivery does not reset the checkpoint.
     */
    fun start(commandId: String, atMs: Long) {
        // Once an id matches, this returns early even after finish, so a repeat delivery cannot
        // reset the checkpoint. Only abort or clear removes the id and lets it start again.
        if (prefs.getString(KEY_COMMAND_ID, null) == commandId) return
        prefs.edit()
            .putString(KEY_COMMAND_ID, commandId)
            .putLong(KEY_STARTED_AT, atMs)
            .putInt(KEY_STEP_DONE, -1)
            .putBoolean(KEY_DONE, false)
            .apply()
    }

    /** Record that step [index] has completed; ignored unless it is past [stepDone]. */
    fun recordStep(index: Int) {
        // Repeated or late step reports never move the checkpoint backwards. Indexes may skip
        // ahead.
        if (index <= stepDone) return
        prefs.edit().putInt(KEY_STEP_DONE, index).apply()
    }

    /** Mark the teardown fully complete. */
    fun finish() {
        // The start time stays stored; inProgress turns false only because done is now true.
        prefs.edit().putBoolean(KEY_DONE, true).apply()
    }

    /**
     * Discard an in-progress teardown (start time, command id and step checkpoint),
     * so a new command can start from scratch. The done flag is left as it is.
     */
    fun abort() {
        // If done was already true, halted stays true after this. Otherwise inProgress and halted
        // both become false.
        prefs.edit()
            .remove(KEY_STARTED_AT)
            .remove(KEY_COMMAND_ID)
            .remove(KEY_STEP_DONE)
            .apply()
    }

    /** Wipe everything. */
    fun clear() {
        prefs.edit().clear().apply()
    }

    private companion object {
        const val FILE = "adults_teardown"
        const val KEY_COMMAND_ID = "command_id"
        const val KEY_STARTED_AT = "started_at"
        const val KEY_STEP_DONE = "step_done"
        const val KEY_DONE = "done"
    }
}
