package com.obtalio.children.sync

import android.os.SystemClock
import android.util.Log
import com.obtalio.children.network.ChildModeRunReport
import com.obtalio.children.network.ChildrenApi
import com.obtalio.core.engine.mode.Kiosk
import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.network.ApiCall
import com.obtalio.core.network.ApiResult
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reports the active strict lock, study session or sleep schedule to the backend.
 *
 * The report is only worth making when the run changes, and re-sending the same one is noise,
 * so both outcomes are cached: a report the server accepted is never re-sent, and one it
 * refused is held back for a minute.
 */
@Singleton
class ChildModeRunReporter @Inject constructor(
    private val api: ChildrenApi,
) {
    // Last report the server accepted - the same report is never sent twice.
    @Volatile private var sent: ChildModeRunReport? = null

    // Elapsed-realtime before which another attempt is held back after a failure.
    @Volatile private var retryAfterMs: Long = 0L

    /**
     * Send the current run if it changed since the last successful send. [endsAtMs] is
     * epoch millis, or null for a run without an end.
     */
    suspend fun reportIfChanged(resolved: Resolved, endsAtMs: Long?) {
        val report = reportFor(resolved, endsAtMs)
        // A report equal to the last accepted one is dropped before the retry gate, so an
        // unchanged run never reaches the server again.
        if (report == sent) return
        // Elapsed realtime does not jump when the wall clock is changed, so the hold-back cannot
        // be skipped or stretched that way.
        val now = SystemClock.elapsedRealtime()
        // The hold-back applies to any report, so even a changed run waits out the minute after a
        // failure.
        if (now < retryAfterMs) return

        when (ApiCall.execute { api.reportModeRun(report) }) {
            is ApiResult.Success -> {
                // Only an accepted report is remembered, so a refused one is tried again once the
                // hold-back passes.
                sent = report
                retryAfterMs = 0L
            }

            else -> {
                // The minute counts from before the request, not from when the failure came back.
                retryAfterMs = now + RETRY_MS
                Log.d(TAG, "Mode run not sent - retrying in a minute")
            }
        }
    }

    companion object {
        private const val TAG = "ChildModeRunReporter"
        private const val RETRY_MS = 60_000L

        /**
         * Builds the wire report from the resolver's output. When no study, sleep or strict
         * run is active, the report carries no type.
         */
        fun reportFor(resolved: Resolved, endsAtMs: Long?): ChildModeRunReport = when (resolved.kiosk) {
            // The three active kinds differ only in type. The end is ISO-8601 in UTC, e.g. 0
            // becomes "1970-01-01T00:00:00Z". The packages are sorted so the same set always
            // builds the same list.
            Kiosk.STRICT -> ChildModeRunReport(
                kiosk = "strict",
                label = resolved.label,
                endsAt = endsAtMs?.let { Instant.ofEpochMilli(it).toString() },
                allowed = resolved.allowed.orEmpty().sorted(),
            )

            Kiosk.STUDY -> ChildModeRunReport(
                kiosk = "study",
                label = resolved.label,
                endsAt = endsAtMs?.let { Instant.ofEpochMilli(it).toString() },
                allowed = resolved.allowed.orEmpty().sorted(),
            )

            Kiosk.SLEEP -> ChildModeRunReport(
                kiosk = "sleep",
                label = resolved.label,
                endsAt = endsAtMs?.let { Instant.ofEpochMilli(it).toString() },
                allowed = resolved.allowed.orEmpty().sorted(),
            )
            else -> ChildModeRunReport(
                kiosk = null,
            )
        }
    }
}
