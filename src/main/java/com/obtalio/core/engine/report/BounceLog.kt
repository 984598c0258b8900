package com.obtalio.core.engine.report

/**
 * Records blocked apps reaching the front, skipping immediate repeats of the same app.
 *
 * The state lives in memory only and resets when the process dies.
 */
object BounceLog {
    interface Sink {
        fun onBlockedAttempt(packageName: String, atMs: Long)
    }

    @Volatile private var lastPackage: String? = null
    @Volatile private var lastAtMs: Long = 0L
    @Volatile private var sink: Sink? = null

    fun bind(target: Sink) {
        sink = target
    }

    /**
     * @return whether this was recorded. The same package again within a second of the last
     *   recorded one is skipped.
     */
    fun onBlocked(packageName: String, atMs: Long): Boolean {
        // The window runs from the last recorded time, not the last attempt. The same app at
        // 10,000 and 10,999 ms records once, and records again at 11,000.
        if (packageName == lastPackage && atMs - lastAtMs < 1000L) return false
        lastPackage = packageName
        lastAtMs = atMs
        // This counts as recorded even when no sink is bound. Nothing is held for a later sink.
        sink?.onBlockedAttempt(packageName, atMs)
        return true
    }

    /**
     * Any other app in the foreground breaks the run, so reopening the same blocked app after it
     * is recorded again.
     */
    fun onAllowed(packageName: String) {
        // Only the package changes. Because lastPackage now differs, the next blocked call records
        // regardless of lastAtMs.
        if (packageName != lastPackage) lastPackage = packageName
    }

    fun resetForTest() {
        sink = null
        lastPackage = null
        lastAtMs = 0L
    }
}
