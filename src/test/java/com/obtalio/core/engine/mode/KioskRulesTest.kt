/*
 * Checks the kiosk rules. KioskLockTask.packages builds the lock-task allowlist for a Kiosk and
 * KioskShape, and KioskController.featuresFor picks the lock-task feature bits.
 * KioskReach.reachable decides whether one package may come to the front, and EmergencyCallWindow
 * keeps a short allowance after an emergency dialer is seen. The last test runs KioskController as
 * device owner against the platform DevicePolicyManager. It then reads back the lock-task
 * packages, the features and the home alias component the controller toggles.
 */
package com.obtalio.core.engine.mode

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.pm.PackageManager
import com.obtalio.children.AppTest
import com.obtalio.children.ChildrenApp
import com.obtalio.core.engine.KioskShape
import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.policy.DeviceOwnerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The kiosk wall's rules (job 21): lock-task lists and features, reach, the emergency-call window, enter and exit. */
class KioskRulesTest : AppTest() {

    /**
     * Each package has one role, so every set below shows which roles a kiosk admits: door is a
     * gate door, sos an emergency dialer, incall lock-task-only and kbd never-block.
     */
    private val snapshot = EnforcementSnapshot(
        gateDoors = setOf("door"), emergencyDialers = setOf("sos"), lockTaskOnly = setOf("incall"), neverBlock = setOf("kbd"),
    )

    @Test
    fun lockTaskListsAndReachFollowKioskAndShape() {
        val sup = KioskShape.SUPERVISED
        // Strict under SUPERVISED admits the app and the gate door, but not the mode's tiles.
        assertEquals(setOf("self", "door"), KioskLockTask.packages(Kiosk.STRICT, setOf("tile"), snapshot, "self", sup))
        // An emergency call adds the lock-task-only package to strict.
        assertEquals(setOf("self", "door", "incall"), KioskLockTask.packages(Kiosk.STRICT, emptySet(), snapshot, "self", sup, emergencyCall = true))
        // Strict under COMMITMENT admits only the app itself, not even the door.
        assertEquals(setOf("self"), KioskLockTask.packages(Kiosk.STRICT, emptySet(), snapshot, "self", KioskShape.COMMITMENT))
        // Study under COMMITMENT admits the tiles and the lock-task-only package, but not the
        // door.
        assertEquals(setOf("self", "tile", "incall"), KioskLockTask.packages(Kiosk.STUDY, setOf("tile"), snapshot, "self", KioskShape.COMMITMENT))
        // Sleep and STATE admit the tiles, the lock-task-only package and the door. None of these
        // lists holds sos or kbd.
        assertEquals(setOf("self", "tile", "incall", "door"), KioskLockTask.packages(Kiosk.SLEEP, setOf("tile"), snapshot, "self", sup))
        assertEquals(setOf("self", "tile", "incall", "door"), KioskLockTask.packages(Kiosk.STATE, setOf("tile"), snapshot, "self", KioskShape.COMMITMENT))
        // NONE yields an empty list, and the tiles are ignored.
        assertTrue(KioskLockTask.packages(Kiosk.NONE, setOf("tile"), snapshot, "self", sup).isEmpty())
        // Supervised strict borrows the sleep feature set; only COMMITMENT strict uses
        // STRICT_FEATURES.
        assertEquals(KioskController.SLEEP_FEATURES, KioskController.featuresFor(Kiosk.STRICT, sup))
        assertEquals(KioskController.STRICT_FEATURES, KioskController.featuresFor(Kiosk.STRICT, KioskShape.COMMITMENT))
        // The notifications bit is set in the study features and clear in the sleep features.
        assertEquals(DevicePolicyManager.LOCK_TASK_FEATURE_NOTIFICATIONS, KioskController.STUDY_FEATURES and DevicePolicyManager.LOCK_TASK_FEATURE_NOTIFICATIONS)
        assertEquals(0, KioskController.SLEEP_FEATURES and DevicePolicyManager.LOCK_TASK_FEATURE_NOTIFICATIONS)

        val strict = Resolved(Kiosk.STRICT, emptySet())
        val calm = KioskReach.Calls(emergency = false, live = true)
        // In strict the gate door stays reachable, while the dialer and the lock-task-only package
        // do not.
        assertTrue(KioskReach.reachable("door", strict, snapshot, false, calm))
        assertFalse(KioskReach.reachable("sos", strict, snapshot, false, calm))
        assertFalse(KioskReach.reachable("incall", strict, snapshot, false, calm))
        // During strict, incall becomes reachable only with an emergency call.
        assertTrue(KioskReach.reachable("incall", strict, snapshot, false, KioskReach.Calls(emergency = true, live = true)))
        val study = Resolved(Kiosk.STUDY, setOf("tile"))
        val quiet = KioskReach.Calls(emergency = false, live = false)
        assertTrue(KioskReach.reachable("tile", study, snapshot, false, quiet))
        // Study reaches its tiles and the emergency dialer with no call under way.
        assertTrue(KioskReach.reachable("sos", study, snapshot, false, quiet))
        assertFalse(KioskReach.reachable("incall", study, snapshot, false, quiet))
        // In study, incall needs a live call but not an emergency one.
        assertTrue(KioskReach.reachable("incall", study, snapshot, false, calm))
        assertFalse(KioskReach.reachable("kbd", study, snapshot, false, quiet))
        // The never-block keyboard is reachable only when the fourth argument is true.
        assertTrue(KioskReach.reachable("kbd", study, snapshot, true, quiet))
        // Reach rules do not apply to strict in the COMMITMENT shape.
        assertFalse(KioskReach.appliesTo(Kiosk.STRICT, KioskShape.COMMITMENT))
        assertTrue(KioskReach.appliesTo(Kiosk.STRICT, KioskShape.SUPERVISED))
    }

    @Test
    fun emergencyCallWindowOpensOnTheDialerAndHoldsOnlyWhileTheCallNeedsIt() {
        var now = 0L
        var call = false
        // The clock and the call state are read through lambdas, so the test moves time and the
        // call by changing these variables.
        val window = EmergencyCallWindow({ now }, { call })
        fun front(pkg: String?, keyguard: Boolean = false) = window.allows(true, EmergencyCallWindow.Front(pkg, true, keyguard), snapshot)
        // Before any dialer is seen, other apps are refused.
        assertFalse(front("chat"))
        // Seeing the dialer opens the window.
        assertTrue(front("sos"))
        // Two seconds after the dialer another app still passes; at three seconds it does not.
        now = 2_000; assertTrue(front("chat"))
        now = 3_000; assertFalse(front("chat"))
        now = 4_000; assertTrue(front("sos"))
        // incall still passes four seconds after the dialer, past the point where chat was refused
        // at three seconds.
        now = 8_000; assertTrue(front("incall"))
        // With the keyguard up incall is refused, while the dialer itself still passes under the
        // keyguard.
        now = 9_000; assertFalse(front("incall", keyguard = true))
        now = 10_000; assertTrue(front("sos", keyguard = true))
        call = true
        // Once a call is under way, a front with no package passes ten seconds after the dialer
        // was last seen.
        now = 20_000; assertTrue(front(null, keyguard = false))
        // With the first argument false nothing passes, not even the dialer.
        assertFalse(window.allows(false, EmergencyCallWindow.Front("sos", true, false), snapshot))
        // With no front app information, the window refuses.
        assertFalse(window.allows(true, null, snapshot))
    }

    @Test
    fun controllerPutsUpAndTakesDownTheWall() {
        // Lock-task calls need device owner, so the test grants it first.
        makeDeviceOwner()
        val owner = DeviceOwnerManager(app)
        val dpm = app.getSystemService(DevicePolicyManager::class.java)!!
        val alias = ComponentName(app, ChildrenApp.ENDED_HOME_ALIAS)
        val controller = KioskController(owner)
        // Entering study sets the lock-task packages and features and enables the ended-home
        // alias.
        controller.enter(KioskSpec(Kiosk.STUDY, ChildrenApp.ENDED_HOME_ALIAS, setOf(app.packageName, "tile"), KioskController.STUDY_FEATURES))
        assertEquals(Kiosk.STUDY, controller.current)
        assertEquals(setOf(app.packageName, "tile"), dpm.getLockTaskPackages(owner.admin()).toSet())
        assertEquals(KioskController.STUDY_FEATURES, dpm.getLockTaskFeatures(owner.admin()))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(alias))

        // Exit clears the packages and disables the alias. It leaves the features set, minus the
        // BLOCK_ACTIVITY_START_IN_TASK bit.
        controller.exit()
        assertEquals(Kiosk.NONE, controller.current)
        assertTrue(dpm.getLockTaskPackages(owner.admin()).isEmpty())
        assertEquals(KioskController.STUDY_FEATURES and DevicePolicyManager.LOCK_TASK_FEATURE_BLOCK_ACTIVITY_START_IN_TASK.inv(), dpm.getLockTaskFeatures(owner.admin()))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(alias))
        // Only exitAll zeroes the features.
        controller.exitAll()
        assertEquals(0, dpm.getLockTaskFeatures(owner.admin()))
    }
}
