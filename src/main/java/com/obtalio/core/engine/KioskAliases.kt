package com.obtalio.core.engine

/**
 * The four kiosk launcher activity-aliases, one per mode. Product-owned (they are declared
 * in the manifest) and fed through [com.obtalio.core.engine.EngineConfig].
 */
data class KioskAliases(
    val strict: String,
    val study: String,
    val sleep: String,
    val renewal: String,
) {
    /** Every alias, in a stable order. */
    val all: List<String> get() = listOf(strict, study, sleep, renewal)

    /**
     * NONE still gives four entries from all, each empty; oneScreen gives the same alias four
     * times, so all may hold duplicates.
     */
    companion object {
        /** Every alias empty — no aliases configured. */
        val NONE = KioskAliases("", "", "", "")

        /** Every mode's alias names the same launcher. */
        fun oneScreen(alias: String): KioskAliases =
            KioskAliases(strict = alias, study = alias, sleep = alias, renewal = alias)
    }
}
