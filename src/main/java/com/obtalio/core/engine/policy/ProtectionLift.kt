package com.obtalio.core.engine.policy

import android.content.Context
import android.os.Build
import android.util.Log
import com.obtalio.core.data.prefs.ProtectionStore
import com.obtalio.core.engine.EngineConfigHolder
import com.obtalio.core.engine.LiftFloor

/**
 * Lifts every protection layer while protection is not due, keeping the
 * Device Owner and the lift floor, and lifts again when a lifted layer
 * comes back.
 */
class ProtectionLift(
    private val device: LiftDevice,
    private val flags: LiftFlags,
    private val surfaces: LiftSurfaces,
    private val floor: Set<String>,
) {

    /**
     * The floor defaults to the configured lift floor for the running SDK level, or LiftFloor.NONE
     * when no engine config is bound.
     */
    constructor(
        context: Context,
        deviceOwnerManager: DeviceOwnerManager,
        browsers: BrowserPolicyPusher,
        floor: Set<String> = boundFloor(),
        store: ProtectionStore = ProtectionStore(context),
    ) : this(
        device = deviceOwnerManager,
        flags = StoreFlags(store),
        surfaces = PhoneSurfaces(context, deviceOwnerManager, browsers),
        floor = floor,
    )

    /**
     * The lifted pass: lift if needed, otherwise reconcile a lifted device.
     */
    fun runLiftedPass(): Boolean = liftIfNeeded() || reconcile()

    /**
     * Lift if this is a lifted device. True when anything was lifted.
     */
    fun liftIfNeeded(): Boolean {
        // Already lifted: reconcile() handles anything that returns, so lifting again here would
        // rerun every step.
        if (flags.lifted) return false
        // Only a Device Owner has layers to lift.
        if (!device.isDeviceOwner()) return false

        // Only lift what protection provably applied.
        if (!anythingApplied()) {
            // Nothing was ever applied: just record the lift.
            flags.lifted = true
            // False because no layer changed, even though the lift is now recorded.
            return false
        }

        Log.w(
            TAG,
            "Protection is not due - lifting every layer, Device Owner stays",
        )
        step("audio") { surfaces.restoreAudio() }
        step("kiosk") { surfaces.standDownKiosk() }
        step("apps") {
            val packages = device.allInstalledPackages()
            // Only releasable packages are unsuspended. Hidden packages are unhidden separately,
            // since suspending and hiding are separate states.
            device.applySuspension(DeviceOwnerManager.releasable(packages), false)
            device.hiddenPackages().forEach { pkg -> device.setApplicationHidden(pkg, false) }
        }
        // Then the restrictions: everything outside the floor is cleared,
        // the floor itself is held.
        step("restrictions") {
            device.clearAllManagedRestrictions(floor)
            if (floor.isNotEmpty()) {
                // Holding after clearing makes sure the floor is set, even if it was never set
                // before.
                device.holdRestrictions(floor)
            }
        }
        step("platform-defaults") { device.restorePlatformDefaultRestrictions() }
        step("dns") { device.setPrivateDnsOpportunistic() }
        step("browsers") { surfaces.clearBrowserPolicy() }
        // The flag flips after every step above has run, as a record of the pass.
        flags.lifted = true
        return true
    }

    /**
     * Lift again when something that was lifted has returned.
     */
    fun reconcile(): Boolean {
        if (!flags.lifted) return false
        if (!device.isDeviceOwner()) return false

        // A pinned DNS host, a DNS lock or any of our own restrictions means
        // a lifted layer is back.
        if (
            device.isPrivateDnsHostPinned() || device.isPrivateDnsLocked() ||
            device.hasOwnProtectionRestrictions(floor)
        ) {
            Log.w(TAG, "A lifted layer came back - lifting again")
            // The flag must be cleared first, because liftIfNeeded() returns early while it is
            // set.
            flags.lifted = false
            return liftIfNeeded()
        }
        // Nothing came back, so only the floor and stale strict DNS are topped up. The result
        // stays false.
        holdMissingFloor()
        device.releaseStaleStrictDns()
        return false
    }

    /**
     * Re-hold any lift-floor restriction that has gone missing.
     */
    private fun holdMissingFloor() {
        if (floor.isEmpty()) return
        val missing = device.missingRestrictions(floor)
        if (missing.isEmpty()) return
        Log.w(TAG, "The lift floor lost ${missing.joinToString()} - holding it again")
        device.holdRestrictions(missing)
    }

    /**
     * Protection is due: records that enforcement happened and clears the
     * lifted flag. Returns whether the flag was actually set.
     */
    fun onEnforcing(): Boolean {
        // It is set once and never cleared here, so anythingApplied() keeps returning true on
        // every later lift.
        if (!flags.everEnforced) {
            flags.everEnforced = true
        }
        if (!flags.lifted) return false
        flags.lifted = false  // re-evaluate from scratch
        Log.w(TAG, "Protection is due again - the next pass re-applies every layer")
        return true
    }

    /**
     * True when protection was ever enforced or still leaves a trace.
     */
    private fun anythingApplied(): Boolean =
        flags.everEnforced ||
            device.isPrivateDnsHostPinned() ||
            device.hasOwnProtectionRestrictions(floor)

    /**
     * One lift layer, isolated: an exception in one step must not strand
     * every layer behind it. A failed lift step will not be retried, since
     * the lifted flag flips in the caller.
     */
    private fun step(name: String, block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Log.e(TAG, "Lift step '$name' failed", e)
        }
    }

    private companion object {
        const val TAG = "ObtalioProtectionLift"

        fun boundFloor(): Set<String> =
            (EngineConfigHolder.current()?.liftFloor ?: LiftFloor.NONE)
                .keys(Build.VERSION.SDK_INT)
    }
}
