package com.obtalio.core.engine.dns

/**
 * Whether the DNS fallback is in force: while [active], the Private DNS pin names
 * [DnsFallback.fallbackHost] instead of the primary host.
 */
object DnsFallbackState {

    /** Volatile so a switch on the recovery loop is seen by the pin on other threads. */
    @Volatile
    var active: Boolean = false
        private set

    /** Enter the fallback. */
    fun activate() {
        active = true
    }

    /** Leave the fallback. */
    fun deactivate() {
        active = false
    }
}
