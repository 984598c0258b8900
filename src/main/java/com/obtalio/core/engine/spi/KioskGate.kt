package com.obtalio.core.engine.spi

import com.obtalio.core.engine.mode.Resolved

/**
 * Kiosk lifecycle, registered by the host through [EngineHooks.kiosk]; `null` leaves
 * the kiosk untouched.
 */
interface KioskGate {
    /**
     * @param desired the resolved mode.
     * @param foregroundPackage the live foreground package.
     * @param screenInteractive whether the screen is on.
     * @param underKeyguard whether the keyguard is locked.
     * @param foregroundResumed whether the foreground activity is resumed.
     */
    fun sync(
        desired: Resolved,
        foregroundPackage: String?,
        screenInteractive: Boolean,
        underKeyguard: Boolean,
        foregroundResumed: Boolean = true,
    )

    /** Stands the kiosk down. Does nothing by default. */
    fun standDown() {}

    /** Re-asserts the kiosk state now. */
    fun assertNow()
}
