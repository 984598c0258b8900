package com.obtalio.core.engine.spi

/**
 * The wall clock the engine makes decisions on, registered by the host through
 * [EngineHooks.clock].
 *
 * A function rather than a stored value, so every read gets the current time.
 */
fun interface EngineClock {
    /** Epoch millis. */
    fun nowMs(): Long
}
