package com.obtalio.core.engine.spi

/**
 * Whether a location report is currently due.
 *
 * Registered by the host through [EngineHooks.location]; an unregistered device sees
 * [NeverReporting].
 */
fun interface LocationGate {
    /**
     * If this throws, EngineHooks.locationDue reports false.
     */
    fun due(): Boolean
}
