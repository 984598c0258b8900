package com.obtalio.core.engine.report

import android.util.Log

/**
 * Debounced tamper-event dispatch.
 *
 *  - Every event type is deduped for [DEBOUNCE_MS] (10 min), keyed by type.
 *  - Power-state transitions ([reportTransition]) are logged and raised
 *    without any debounce.
 */
object TamperReporter {

    private const val TAG = "AdultsTamper"

    /** Minimum spacing between two reports of the same type. */
    private const val DEBOUNCE_MS = 10L * 60L * 1000L

    private val lastReportAt = HashMap<String, Long>()
    private val lock = Any()

    /**
     * Report a tamper event.
     *
     * @return true if the event fired (not debounced). Also raises a
     *   local [DeviceEvents] entry.
     */
    fun report(
        type: String,
        atMs: Long = System.currentTimeMillis(),
        detail: String? = null
    ): Boolean {
        synchronized(lock) {
            // A type seen for the first time reads as last reported at 0, so it fires unless atMs
            // itself is under ten minutes.
            val last = lastReportAt[type] ?: 0L
            // Keyed by type alone: a different detail inside the window is still dropped. If atMs
            // is earlier than the stored time, the difference is negative and the report is
            // dropped.
            if (atMs - last < DEBOUNCE_MS) return false
            // Only fired reports move the window, so a stream of dropped events cannot push it
            // forward.
            lastReportAt[type] = atMs
        }

        // Logging and raising run outside the lock.
        Log.w(TAG, "Device event: $type${detail?.let { " ($it)" } ?: ""}")
        DeviceEvents.raise(type, atMs, detail)
        return true
    }

    /**
     * Report a power-state transition. Logged and raised locally every time,
     * never debounced.
     */
    fun reportTransition(
        type: String,
        atMs: Long = System.currentTimeMillis(),
        detail: String? = null
    ) {
        Log.d(TAG, "Device event: $type${detail?.let { " ($it)" } ?: ""}")
        DeviceEvents.raise(type, atMs, detail)
    }

    /** Test helper: clear the debounce table. */
    fun resetForTest() = synchronized(lock) { lastReportAt.clear() }
}
