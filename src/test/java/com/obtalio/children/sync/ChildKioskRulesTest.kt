/*
 * Tests the child-side pieces that turn policy and enforcement snapshots into a kiosk decision.
 * ChildModes.resolve lets a lifecycle state screen outrank a running session.
 * ChildRunRemovals.narrow trims apps from a run only when a removal matches that run and has not
 * expired. ChildWindows.effective builds the study, sleep and custom windows from a policy.
 * ChildKioskRule.route picks the renewal backstop. ColdStartKioskGate wraps another gate and holds
 * kiosk calls back while nothing is loaded, reading its inputs through lambdas.
 */
package com.obtalio.children.sync

import com.obtalio.children.data.ChildPolicyEntity
import com.obtalio.core.engine.mode.Kiosk
import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.model.AdultState
import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.model.LifecycleSnapshot
import com.obtalio.core.engine.model.SessionSnapshot
import com.obtalio.core.engine.model.SessionType
import com.obtalio.core.engine.spi.KioskGate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** The children's side of modes and kiosk (job 21): ChildModes, ChildWindows, ChildKioskRule, run removals, the cold-start hold. */
class ChildKioskRulesTest {

    @Test
    fun childModesLetTheStateScreenWinAndNarrowOnlyTheSameRun() {
        // A fixed clock keeps the session end and the removal instants relative to a known moment.
        val now = 1_700_000_000_000L
        val strict = SessionSnapshot("s", SessionType.STRICT, true, emptySet(), endsAtMs = now + 60_000)
        // A renewal-required lifecycle is set beside a live strict session, to see which one wins.
        val renewal = EnforcementSnapshot(session = strict, lifelineTiles = setOf("dialer"),
            lifecycle = LifecycleSnapshot(AdultState.RENEWAL_REQUIRED))
        // The state screen wins and carries the lifeline tiles and the adult state, with no end
        // time reported. The same snapshot with an empty lifecycle falls back to the strict kiosk.
        assertEquals(Resolved(Kiosk.STATE, setOf("dialer"), AdultState.RENEWAL_REQUIRED), ChildModes.resolve(renewal, now))
        assertNull(ChildModes.endsAtMs(renewal, now))
        assertEquals(Kiosk.STRICT, ChildModes.resolve(renewal.copy(lifecycle = LifecycleSnapshot()), now).kiosk)

        val study = Resolved(Kiosk.STUDY, setOf("a", "b"))
        val ends = now + 3_600_000
        // The removal is tagged 30 seconds after the run's end, and it drops app a.
        val removals = ChildRunRemovals.Removals(ends + 30_000, setOf("a"))
        // A run ending 30 seconds before the tag counts as the same run, so a is removed and b
        // stays.
        assertEquals(setOf("b"), ChildRunRemovals.narrow(study, ends, now, removals).allowed)
        // A run ending 60 seconds after the tag counts as another run, and the same instance comes
        // back untouched.
        assertSame(study, ChildRunRemovals.narrow(study, ends + 90_000, now, removals))
        // Once the clock reaches the tag instant the removal has expired, and nothing is narrowed.
        assertSame(study, ChildRunRemovals.narrow(study, ends, ends + 30_000, removals))
        // A run with no known end has nothing to match.
        assertSame(study, ChildRunRemovals.narrow(study, null, now, removals))
        val strictMode = Resolved(Kiosk.STRICT, emptySet())
        // A strict resolution passes through unchanged, even with a matching removal.
        assertSame(strictMode, ChildRunRemovals.narrow(strictMode, ends, now, removals))
    }

    @Test
    fun windowsComeOnlyFromAnActivePolicyWithBothEnds() {
        // Sleep has a start but no end, so it must come out disabled. Custom window h has a zero
        // day mask and is dropped, while r is kept. r's blank app entry is filtered out.
        val policy = ChildPolicyEntity(
            mode = "active", studyEnabled = true, studyStartMin = 16 * 60, studyEndMin = 18 * 60, studyAppsJson = """["books"]""",
            sleepEnabled = true, sleepStartMin = 22 * 60, sleepEndMin = null,
            customModesJson = """[{"client_id":"h","name":"Homework","days_mask":0,"start_min":60,"end_min":120},
                {"client_id":"r","name":"Reading","start_min":60,"end_min":120,"apps":["books",""]}]""",
        )
        val windows = ChildWindows.effective(policy)
        assertTrue(windows.studyWindowEnabled)
        assertEquals(setOf("books"), windows.studyApps)
        assertFalse(windows.sleepEnabled)
        assertEquals(listOf("r"), windows.customWindows.map { it.id })
        assertEquals(setOf("books"), windows.customWindows.single().apps)
        // Switching the same policy to ended clears the study window and every custom window.
        val ended = ChildWindows.effective(policy.copy(mode = "ended"))
        assertFalse(ended.studyWindowEnabled)
        assertTrue(ended.customWindows.isEmpty())
    }

    @Test
    fun renewalBackstopOnlyForAnEndedPolicyWithNoServedLapse() {
        val ended = ChildPolicyEntity(mode = "ended")
        // An ended policy routes to the renewal backstop only while no lapse has been served; once
        // a served lapse exists, the route is none. An active policy, and no policy at all, both
        // route to none.
        assertEquals(ChildKioskRoute.RENEWAL_BACKSTOP, ChildKioskRule.route(ended, null))
        assertEquals(ChildKioskRoute.NONE, ChildKioskRule.route(ended, ServedLapse("ended", true, false)))
        assertEquals(ChildKioskRoute.NONE, ChildKioskRule.route(ChildPolicyEntity(mode = "active"), null))
        assertEquals(ChildKioskRoute.NONE, ChildKioskRule.route(null, null))
    }

    @Test
    fun coldStartHoldsTheKioskOnlyWhileNothingIsLoaded() {
        // The inner gate logs each call, so the test sees which calls the wrapper lets through.
        val calls = mutableListOf<String>()
        val inner = object : KioskGate {
            override fun sync(desired: Resolved, foregroundPackage: String?, screenInteractive: Boolean, underKeyguard: Boolean, foregroundResumed: Boolean) { calls += "sync" }
            override fun assertNow() { calls += "assert" }
            override fun standDown() { calls += "down" }
        }
        var snapshot = EnforcementSnapshot.EMPTY
        var enforcing = true
        var elapsed = 1_000L
        // The snapshot, the enforcement flag and the elapsed clock are read through lambdas, so
        // the test can flip them between calls. The hold starts at 1,000 ms.
        val gate = ColdStartKioskGate(inner, { snapshot }, { enforcing }, { elapsed }, log = {})
        // With an empty snapshot, enforcement on and no time passed, sync and assertNow are held
        // back, while standDown passes through.
        gate.sync(Resolved.NONE, null, true, false)
        gate.assertNow()
        gate.standDown()
        assertEquals(listOf("down"), calls)
        enforcing = false
        // With enforcement off, assertNow is not held.
        gate.assertNow()
        enforcing = true
        snapshot = EnforcementSnapshot()
        // A non-empty snapshot also releases the hold.
        gate.assertNow()
        snapshot = EnforcementSnapshot.EMPTY
        // Exactly one hold length after the gate was built, even an empty snapshot lets sync
        // through.
        elapsed = 1_000L + ColdStartKioskGate.COLD_START_HOLD_MS
        gate.sync(Resolved.NONE, null, true, false)
        assertEquals(listOf("down", "assert", "assert", "sync"), calls)
    }
}
