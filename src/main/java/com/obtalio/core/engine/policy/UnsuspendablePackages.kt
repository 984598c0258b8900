package com.obtalio.core.engine.policy

/**
 * Packages that Device Owner could not suspend, as reported by the suspension
 * calls, so the engine keeps out of their way. Process-wide so every call site
 * reads the same set.
 *
 * MERGE-ONLY: the set only grows.
 */
object UnsuspendablePackages {
    @Volatile
    private var refused: Set<String> = emptySet()

    fun current(): Set<String> = refused

    /**
     * Merge [packages]. Returns true only when the set actually grew.
     */
    fun record(packages: Set<String>): Boolean {
        if (packages.isEmpty()) return false
        val before = refused
        // Skipping the write when nothing is new keeps the return value true only for real growth.
        if (before.containsAll(packages)) return false
        // A new set replaces the volatile reference, so readers see either the old set or the new
        // one whole.
        refused = before + packages
        return true
    }

    /** Test-only. */
    fun resetForTest() {
        refused = emptySet()
    }
}
