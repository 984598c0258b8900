package com.obtalio.core.data.repo

import com.obtalio.core.data.db.entity.InstalledAppEntity

/**
 * The result of merging a fresh device scan into the cached inventory.
 */
data class ScanMerge(
    val rows: List<InstalledAppEntity>,
    /** True if a package was removed or any row has never been reported. */
    val unreported: Boolean,
) {
    companion object {
        /**
         * Preserve the cached [InstalledAppEntity.reportedAt] when no package was removed
         * and label+icon are unchanged; clear it (→ 0 = "never reported") otherwise.
         * A package absent from the cache scans at 0 (never reported).
         */
        fun of(
            known: Map<String, InstalledAppEntity>,
            current: List<InstalledAppEntity>,
        ): ScanMerge {
            // These are cached packages missing from the scan. One removal clears reportedAt on
            // every surviving row: with known {a, b} and current [a], a drops to 0 even if
            // unchanged.
            val removed = known.keys - current.map { it.packageName }.toSet()
            val rows = current.map { app ->
                val hit = known[app.packageName]
                if (hit == null) {
                    app.copy(reportedAt = 0L) // never reported
                } else {
                    // contentEquals compares the icon bytes. On arrays, == compares identity and
                    // would mark every icon as changed.
                    val stable = removed.isEmpty() &&
                        hit.label == app.label &&
                        hit.iconPng.contentEquals(app.iconPng)
                    app.copy(
                        // Keep the cached unsuspendable flag rather than the fresh scan's.
                        unsuspendable = hit.unsuspendable,
                        reportedAt = if (stable) hit.reportedAt else 0L,
                    )
                }
            }
            // Removed packages have no entry in rows, so removal is checked separately.
            val unreported = removed.isNotEmpty() || rows.any { it.reportedAt == 0L }
            return ScanMerge(rows, unreported)
        }
    }
}
