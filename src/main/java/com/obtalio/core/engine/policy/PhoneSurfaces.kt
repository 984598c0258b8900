/*
 * Carries out the device-facing lift steps for ProtectionLift: audio goes back through
 * StrictSessionAudio, the kiosk stands down and browser policy is cleared through the pusher.
 */
package com.obtalio.core.engine.policy

import android.content.Context
import com.obtalio.core.engine.calls.StrictSessionAudio
import com.obtalio.core.engine.mode.KioskController
import com.obtalio.core.engine.spi.EngineHooks

/**
 * Live implementation: restores audio, stands the kiosk down and clears
 * browser policy.
 */
internal class PhoneSurfaces(
    private val context: Context,
    private val deviceOwnerManager: DeviceOwnerManager,
    private val browsers: BrowserPolicyPusher,
) : LiftSurfaces {

    override fun restoreAudio() {
        StrictSessionAudio.restore(context)
    }

    override fun standDownKiosk() {
        val gate = EngineHooks.kiosk
        // A kiosk hook registered in EngineHooks takes precedence; without one, this falls back to
        // KioskController.exitAll over the Device Owner.
        if (gate != null) gate.standDown() else KioskController(deviceOwnerManager).exitAll()
    }

    override fun clearBrowserPolicy() {
        browsers.clearAll()
    }
}
