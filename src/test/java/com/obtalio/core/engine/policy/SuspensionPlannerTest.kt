/*
 * Checks two pieces of the enforcement service. SuspensionPlanner.build splits the drawer's
 * packages into lists to suspend, release, hide and explicitly unhide. It works from the
 * allowlist, the hidden set, the never-block floor, the launcher, limits, VPN flags and the
 * resolved mode. EnforcementPass.kind maps four flags to the kind of pass the service runs. The
 * plan helper fixes every argument except the mode, the hide flag, the snapshot and the minutes
 * used, so each case varies one input.
 */
package com.obtalio.core.engine.policy

import com.obtalio.core.engine.mode.Kiosk
import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.model.RuleKind
import com.obtalio.core.engine.model.RuleSnapshot
import com.obtalio.core.engine.service.EnforcementPass
import com.obtalio.core.engine.service.PassKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** What the enforcement service (job 18) suspends, hides and releases, and which pass it runs. */
class SuspensionPlannerTest {

    /**
     * Each drawer package plays one role: reader is allowed, webview is allowed and hidden, and
     * limited is allowed under a 30-minute limit. game is hidden only, keyboard is never-blocked,
     * launcher is the active launcher, and chat is in no list.
     */
    private val snapshot = EnforcementSnapshot(
        allowedPackages = setOf("reader", "webview", "limited"),
        hiddenPackages = setOf("game", "webview"),
        neverBlock = setOf("keyboard"),
        activeLauncher = "launcher",
        rules = listOf(RuleSnapshot(id = "limit:limited", target = "limited", kind = RuleKind.LIMIT, minutesPerDay = 30)),
    )
    private val drawer = setOf("self", "reader", "game", "webview", "keyboard", "launcher", "limited", "chat")

    /**
     * Passes the planner its arguments in order: the drawer, the snapshot, the mode, time 0 and
     * the app's own package. Then come the hide flag, a WebView test true only for webview, a
     * usage reader that returns the given minutes, and the allowlist decider.
     */
    private fun plan(mode: Resolved = Resolved.NONE, hide: Boolean = true, s: EnforcementSnapshot = snapshot, used: Int = 10) =
        SuspensionPlanner.build(drawer, s, mode, 0L, "self", hide, { it == "webview" }, { used }, AllowlistDecider)

    @Test
    fun allowlistPlanSuspendsTheRestHidesOnlyTheHiddenSetAndNeverTheWebView() {
        val open = plan()
        // Only packages outside both the allowlist and the floor are suspended, and self appears
        // in neither list.
        assertEquals(setOf("game", "chat"), open.toSuspend.toSet())
        assertEquals(setOf("reader", "webview", "keyboard", "launcher", "limited"), open.toRelease.toSet())
        assertEquals(listOf("game"), open.toHide)
        // webview is in the hidden set, but as the WebView it is unhidden explicitly rather than
        // hidden.
        assertEquals(listOf("webview"), open.toUnhideExplicitly)
        assertTrue(plan(hide = false).toHide.isEmpty() && plan(hide = false).toUnhideExplicitly.isEmpty())

        // A limit is reached, or cannot be measured: the limited app is suspended too.
        assertTrue("limited" in plan(used = 30).toSuspend)
        // With usageMeasured false, the limited app is suspended even at the default 10 used
        // minutes, while 30 of 30 already counts as reached.
        assertTrue("limited" in plan(s = snapshot.copy(usageMeasured = false)).toSuspend)
        // Study lets through only its own apps that are also allowed; the launcher and never-block stay.
        val study = plan(Resolved(Kiosk.STUDY, setOf("reader", "chat")))
        // chat is in study's set but not allowed, so only reader is released beside the floor.
        // webview and limited are not released.
        assertEquals(setOf("reader", "keyboard", "launcher"), study.toRelease.toSet())
        // Strict blocks every app but the floor.
        assertEquals(setOf("keyboard", "launcher"), plan(Resolved(Kiosk.STRICT, emptySet())).toRelease.toSet())
        // A VPN-capable app is blocked even when allowed, unless VPNs are allowed.
        val vpn = snapshot.copy(vpnCapable = setOf("reader"))
        assertTrue("reader" in plan(s = vpn).toSuspend)
        assertTrue("reader" in plan(s = vpn.copy(vpnAllowed = true)).toRelease)

        // The signature differs with the boolean, so it tells the two hide settings apart.
        assertNotEquals(SuspensionPlanner.hiddenSweepSignature(setOf("game"), true), SuspensionPlanner.hiddenSweepSignature(setOf("game"), false))
    }

    @Test
    fun passKindFollowsTeardownOwnershipEnforcementAndLoad() {
        // Teardown wins over every other flag.
        assertEquals(PassKind.TEARDOWN, EnforcementPass.kind(tearingDown = true, deviceOwner = false, enforcing = true, snapshotLoaded = true))
        // Without device owner and not enforcing, the pass is IDLE.
        assertEquals(PassKind.IDLE, EnforcementPass.kind(tearingDown = false, deviceOwner = false, enforcing = false, snapshotLoaded = true))
        // As device owner but not enforcing, the pass is LIFTED even before a snapshot loads.
        assertEquals(PassKind.LIFTED, EnforcementPass.kind(tearingDown = false, deviceOwner = true, enforcing = false, snapshotLoaded = false))
        // Enforcing without a loaded snapshot gives HOLD.
        assertEquals(PassKind.HOLD, EnforcementPass.kind(tearingDown = false, deviceOwner = true, enforcing = true, snapshotLoaded = false))
        assertEquals(PassKind.FULL, EnforcementPass.kind(tearingDown = false, deviceOwner = true, enforcing = true, snapshotLoaded = true))
    }
}
