package com.obtalio.core.engine.mode

/**
 * The tiles rendered over a kiosk, the lock-task-only packages and the support
 * contact. Pure data, so the decisions it drives are testable without a device.
 *
 * @property supportWhatsapp the configured support number, if any.
 */
data class Lifeline(
    val tiles: List<LifelineTile> = emptyList(),
    val lockTaskOnly: Set<String> = emptySet(),
    val supportWhatsapp: String? = null,
) {
    /**
     * Packages are recomputed on each access, and tiles that share a package collapse into one
     * entry.
     */
    val packages: Set<String> get() = tiles.map { it.packageName }.toSet()
}
