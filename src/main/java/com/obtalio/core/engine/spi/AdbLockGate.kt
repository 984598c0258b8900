package com.obtalio.core.engine.spi

/**
 * The engine's seam onto the USB-debugging lock, registered by the host through
 * [EngineHooks.adbLock].
 */
interface AdbLockGate {
    /** Whether the lock is on. */
    fun applied(): Boolean

    /** Whether the lock's grace window has run out. */
    fun graceElapsed(): Boolean
}
