/*
 * Pure rule checks for job 22's call handling. ChildCalls decides whether calls are blocked and
 * which outgoing-flag step to take, and also counts repeated writes and limit minutes.
 * StrictSilenceRule decides silencing, and IncomingCallVerdict decides rejection of incoming
 * calls. No Android runtime is needed: each rule is fed plain facts and a fixed clock.
 */
package com.obtalio.children.policy

import com.obtalio.children.sync.SilenceStep
import com.obtalio.children.sync.StrictSilenceRule
import com.obtalio.core.engine.calls.IncomingCallVerdict
import com.obtalio.core.engine.mode.Kiosk
import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.model.RuleKind
import com.obtalio.core.engine.model.RuleSnapshot
import com.obtalio.core.engine.model.SessionSnapshot
import com.obtalio.core.engine.model.SessionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The call rules of job 22: which calls are blocked, how the outgoing flag follows, when the phone is silenced. */
class ChildCallsTest {

    @Test
    fun callsAreBlockedExactlyWhenAnEnforcedActivePolicyWouldBlockThePhoneApp() {
        val allowed = EnforcementSnapshot(allowedPackages = setOf(DIALER))
        // The defaults describe the allowed case: enforcing, an active policy, the dialer on the
        // allow-list, no mode and no minutes used. The trailing lambda is where the blocker reads
        // minutes used.
        fun blocked(
            snapshot: EnforcementSnapshot = allowed, mode: Resolved = Resolved.NONE, phoneApp: String? = DIALER,
            enforcing: Boolean = true, active: Boolean = true, used: Int = 0,
        ) = ChildCalls.blocked(enforcing, active, CallQuestion(phoneApp, snapshot, mode, NOW, SELF) { used })

        // A call is blocked only when enforcing, the policy is active, a phone app exists and that
        // app would itself be blocked.
        assertFalse("an allowed phone app", blocked())
        assertTrue("strict blocks even an allowed phone app", blocked(mode = STRICT))
        assertTrue("a phone app off the allow-list", blocked(snapshot = EnforcementSnapshot()))
        // A study mode's own app set lets the dialer through even though the mode is set.
        assertFalse("study lets its own apps through", blocked(mode = Resolved(Kiosk.STUDY, setOf(DIALER))))
        assertTrue("study blocks the rest", blocked(mode = Resolved(Kiosk.STUDY, setOf("com.example.reader"))))
        assertFalse("not enforcing", blocked(mode = STRICT, enforcing = false))
        assertFalse("the policy is not an active one", blocked(mode = STRICT, active = false))
        assertFalse("no phone app", blocked(mode = STRICT, phoneApp = null))

        // A 30-minute daily limit on the dialer itself.
        val limited = allowed.copy(rules = listOf(RuleSnapshot("limit:$DIALER", DIALER, RuleKind.LIMIT, minutesPerDay = 30)))
        assertFalse(blocked(snapshot = limited, used = 29))
        // Reaching the limit exactly blocks: 29 used is allowed, 30 of 30 is not.
        assertTrue("the phone app's limit is used up", blocked(snapshot = limited, used = 30))
    }

    @Test
    fun outgoingStepChangesTheFlagOnlyWhenItDisagreesAndNeverOnAColdStart() {
        // Every fact calls for blocking and the flag is not yet set, so the step is BLOCK.
        val wanted = OutgoingFacts(enforcing = true, coldStart = false, armed = true, blocked = true, restricted = false, sparesInternetCalls = true)
        assertEquals(CallBlockStep.BLOCK, ChildCalls.outgoingStep(wanted))
        assertEquals(CallBlockStep.NONE, ChildCalls.outgoingStep(wanted.copy(restricted = true)))
        // A cold start yields NONE even though the flag disagrees with what is wanted.
        assertEquals(CallBlockStep.NONE, ChildCalls.outgoingStep(wanted.copy(coldStart = true)))
        assertEquals(CallBlockStep.NONE, ChildCalls.outgoingStep(wanted.copy(coldStart = true, blocked = false, restricted = true)))
        // Each copy drops one reason to block: the step is UNBLOCK if the flag is set and NONE if
        // it is already clear.
        for (lift in listOf(wanted.copy(enforcing = false), wanted.copy(armed = false), wanted.copy(blocked = false), wanted.copy(sparesInternetCalls = false))) {
            assertEquals(lift.toString(), CallBlockStep.UNBLOCK, ChildCalls.outgoingStep(lift.copy(restricted = true)))
            assertEquals(lift.toString(), CallBlockStep.NONE, ChildCalls.outgoingStep(lift))
        }

        // 14,999 ms is still inside the hold, but COLD_START_HOLD_MS itself is outside, so the
        // window excludes its end.
        assertTrue(ChildCalls.coldStart(current = true, elapsedMs = 14_999))
        assertFalse("the hold runs out", ChildCalls.coldStart(current = true, elapsedMs = ChildCalls.COLD_START_HOLD_MS))
        assertFalse("a policy is loaded", ChildCalls.coldStart(current = false, elapsedMs = 0))
    }

    @Test
    fun aStepThatDoesNotTakeIsRewrittenEveryTwentiethPass() {
        // The first record of a step writes; the next record of the same step is the first repeat
        // and does not write.
        var writes = ChildCalls.record(CallWrites(), CallBlockStep.BLOCK)
        assertTrue(writes.writesNow)
        writes = ChildCalls.record(writes, CallBlockStep.BLOCK)
        assertTrue(writes.firstRepeat)
        assertFalse(writes.writesNow)
        // 18 more repeats bring the count to 19 with no write; the next one, the 20th, writes
        // again.
        repeat(18) { writes = ChildCalls.record(writes, CallBlockStep.BLOCK) }
        assertFalse(writes.writesNow)
        writes = ChildCalls.record(writes, CallBlockStep.BLOCK)
        assertTrue("20th repeat", writes.writesNow)
        // A different step restarts the count at 0.
        assertEquals(CallWrites(CallBlockStep.UNBLOCK, 0), ChildCalls.record(writes, CallBlockStep.UNBLOCK))
        assertFalse("the flag took", ChildCalls.record(writes, CallBlockStep.NONE).writesNow)

        // With no limit the result is 0, and the usage reader is never called.
        assertEquals(0, ChildCalls.minutesForLimit(null, haveUsageAccess = false) { error("read without a limit") })
        // Without usage access the limit itself is returned, so it counts as used up; with access,
        // the reader's value is returned.
        assertEquals("no usage access: the limit counts as used up", 30, ChildCalls.minutesForLimit(30, haveUsageAccess = false) { error("read") })
        assertEquals(12, ChildCalls.minutesForLimit(30, haveUsageAccess = true) { 12 })
    }

    @Test
    fun silenceFollowsAStrictSessionAndIsUndoneWhenEnforcementStops() {
        // A strict session ending one minute after NOW.
        val strict = EnforcementSnapshot(session = SessionSnapshot("s", SessionType.STRICT, true, emptySet(), endsAtMs = NOW + 60_000))
        assertEquals(SilenceStep.SILENCE, StrictSilenceRule.next(strict, NOW, enforcing = true, silenced = false))
        assertEquals(SilenceStep.NONE, StrictSilenceRule.next(strict, NOW, enforcing = true, silenced = true))
        // At exactly the end time the session no longer counts, so silencing is undone.
        assertEquals("the session ran out", SilenceStep.RESTORE, StrictSilenceRule.next(strict, NOW + 60_000, enforcing = true, silenced = true))
        val study = strict.copy(session = strict.session!!.copy(type = SessionType.STUDY))
        assertEquals(SilenceStep.NONE, StrictSilenceRule.next(study, NOW, enforcing = true, silenced = false))
        // An empty snapshot never restores, even if the phone is silenced.
        assertEquals("nothing served yet", SilenceStep.NONE, StrictSilenceRule.next(EnforcementSnapshot.EMPTY, NOW, enforcing = true, silenced = true))
        // When enforcement stops, an active strict session is no longer a reason to stay silenced.
        assertEquals(SilenceStep.RESTORE, StrictSilenceRule.next(strict, NOW, enforcing = false, silenced = true))
        assertEquals(SilenceStep.NONE, StrictSilenceRule.next(strict, NOW, enforcing = false, silenced = false))
    }

    @Test
    fun anIncomingCallIsRejectedOnlyWhileProtectingThenByTheProductRuleAlone() {
        // The first flag marks an incoming call and the second that protection is on; the rule's
        // answer decides, and a strict session is asked only when no rule is given.
        assertTrue(IncomingCallVerdict.rejects(true, true, { true }) { false })
        assertFalse("the rule's no stands over a strict session", IncomingCallVerdict.rejects(true, true, { false }) { true })
        assertTrue("no rule: a strict session decides", IncomingCallVerdict.rejects(true, true, null) { true })
        assertFalse("outgoing", IncomingCallVerdict.rejects(false, true, { true }) { true })
        assertFalse("not protecting", IncomingCallVerdict.rejects(true, false, { true }) { true })
    }

    private companion object {
        const val DIALER = "com.example.dialer"
        const val SELF = "com.obtalio.children"
        /**
         * A fixed instant in milliseconds, so results do not depend on the clock.
         */
        const val NOW = 1_750_000_000_000L
        /**
         * Strict mode with an empty app set, which lets no phone app through.
         */
        val STRICT = Resolved(Kiosk.STRICT, emptySet())
    }
}
