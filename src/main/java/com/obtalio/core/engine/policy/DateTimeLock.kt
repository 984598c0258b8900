package com.obtalio.core.engine.policy

/**
 * Locks the device's date and time settings while the hardening policy asks for it or any
 * mandatory mode is active.
 */
object DateTimeLock {

    /**
     * Decide and apply: lock when [shouldLock] says so, unlock otherwise.
     */
    fun apply(deviceOwnerManager: DeviceOwnerManager, hardening: HardeningPolicy, anyMandatoryActive: Boolean) {
        deviceOwnerManager.setDateTimeLocked(shouldLock(hardening, anyMandatoryActive))
    }

    /** Whether set-time should be locked under [hardening] + [anyMandatoryActive]. Pure. */
    fun shouldLock(hardening: HardeningPolicy, anyMandatoryActive: Boolean): Boolean {
        // Any one condition locks the setting; it unlocks only when all three are false.
        return hardening.lockDateTime || hardening.autoTime || anyMandatoryActive
    }
}
