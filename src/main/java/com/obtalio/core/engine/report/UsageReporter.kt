package com.obtalio.core.engine.report

/**
 * Builds per-app usage rows.
 *
 * Pure / framework-free: the caller feeds "foreground millis per package"
 * and/or "open counts per package", and this turns whatever arrives into
 * report rows, so the shaping is unit-testable on the plain JVM.
 */
object UsageReporter {

    /**
     * @param foregroundMillis app → foreground millis.
     * @param opens app → launch/foreground count.
     * @param includeZero keep rows that have a package but no usage — off by
     *   default so an empty interval doesn't emit a wall of zeros.
     * @return rows sorted busiest-first; empty when nothing happened.
     */
    fun buildRows(
        foregroundMillis: Map<String, Long>,
        opens: Map<String, Int> = emptyMap(),
        includeZero: Boolean = false
    ): List<UsageRow> {
        // Merges both key sets so a package in both maps yields one row. Insertion order is kept,
        // and the stable sort keeps it among equal minutes.
        val packages = LinkedHashSet<String>()
        packages.addAll(foregroundMillis.keys)
        packages.addAll(opens.keys)
        // Minutes truncate, e.g. 119_999 ms gives 1. Under 60_000 ms with no opens gives a zero
        // row, dropped unless includeZero. Negative millis clamp to 0.
        return packages
            .map { pkg ->
                UsageRow(
                    packageName = pkg,
                    usedMinutes = ((foregroundMillis[pkg] ?: 0L) / MILLIS_PER_MINUTE).toInt().coerceAtLeast(0),
                    opens = opens[pkg] ?: 0
                )
            }
            .filter { includeZero || it.usedMinutes > 0 || it.opens > 0 }
            .sortedByDescending { it.usedMinutes }
    }

    /** One app's row in a report. */
    data class UsageRow(
        val packageName: String,
        val usedMinutes: Int,
        val opens: Int
    )

    private const val MILLIS_PER_MINUTE = 60_000L
}
