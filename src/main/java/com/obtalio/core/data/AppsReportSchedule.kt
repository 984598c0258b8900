package com.obtalio.core.data

/**
 * Decides when an apps report should actually be sent. Kept free of Android types so it can be
 * unit-tested without an Android context.
 */
object AppsReportSchedule {
    /** Longest a report may be held back for even when nothing looks different. */
    const val INTERVAL_MS: Long = 60 * 60 * 1000L

    /** A gap between a scan and the report built from it. */
    const val CHANGE_GAP_MS: Long = 30_000L

    fun due(
        dirty: Boolean,
        lastReportAtMs: Long,
        nowMs: Long,
        scannedIn: String?,
        phoneNow: String?,
        lastScanAtMs: Long = 0L,
        minGapMs: Long = 0L,
    ): Boolean {
        // For example, with the last report at 0 and now at 3 600 000 ms, exactly INTERVAL_MS has
        // passed, so a report is wanted.
        val wanted = dirty || (nowMs - lastReportAtMs) >= INTERVAL_MS || namesMoved(scannedIn, phoneNow)
        // The gap wins over every reason to send: even a dirty report waits until minGapMs has
        // passed since the last scan.
        return wanted && !insideGap(lastScanAtMs, nowMs, minGapMs)
    }

    /** True when both names are known and differ. */
    fun namesMoved(scannedIn: String?, phoneNow: String?): Boolean =
        scannedIn != null && phoneNow != null && scannedIn != phoneNow

    /**
     * True when [nowMs] is less than [minGapMs] after the last scan. A non-positive gap or a
     * missing scan time never counts as inside the gap.
     */
    fun insideGap(lastScanAtMs: Long, nowMs: Long, minGapMs: Long): Boolean {
        if (minGapMs <= 0L || lastScanAtMs <= 0L) return false
        val sinceScan = nowMs - lastScanAtMs
        // A scan time later than now gives a negative gap and counts as outside it.
        return sinceScan >= 0 && sinceScan < minGapMs
    }
}
