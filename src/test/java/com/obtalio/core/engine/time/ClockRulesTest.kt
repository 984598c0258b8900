/*
 * Plain JUnit tests, with no Android runner, of the pure rules behind the clock hold and the zone
 * corrector. ClockLockPlan.steps turns the lock state, a HandBack state and the SDK level into
 * ClockStep lists. upkeep and settle decide what happens to a held substitute once the hold has
 * been handed back. ZoneCorrection.decide compares the zone the phone reads with a truth lookup
 * and picks a substitute zone when they differ, and ZoneCorrection.steps turns that decision into
 * ZoneStep lists. The fake Phone and the fixed truth map below feed every decide call.
 */
package com.obtalio.core.engine.time

import com.obtalio.core.engine.time.AutomaticReason.NO_ANSWER
import com.obtalio.core.engine.time.AutomaticReason.PHONE_AGREES
import com.obtalio.core.engine.time.ClockStep.AutoTime
import com.obtalio.core.engine.time.ClockStep.EnsureTimeOn
import com.obtalio.core.engine.time.ClockStep.EnsureZoneOn
import com.obtalio.core.engine.time.ClockStep.Restriction
import com.obtalio.core.engine.time.ClockStep.TimeNotControlled
import com.obtalio.core.engine.time.ClockStep.ZoneNotControlled
import com.obtalio.core.engine.time.ZoneStep.SetZone
import com.obtalio.core.engine.time.ZoneStep.Via.GLOBAL_SETTING
import com.obtalio.core.engine.time.ZoneStep.Via.POLICY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules of job 24: the clock hold's steps and hand-back, and the zone corrector. */
class ClockRulesTest {

    /**
     * A PhoneZones built from maps. atMs is ignored, so each zone has one offset at all times. A
     * zone that is missing gives a null offset and a null region. idsWithOffset returns ids in the
     * map's insertion order.
     */
    private class Phone(val offsets: Map<String, Int>, val regions: Map<String, String> = emptyMap()) : PhoneZones {
        override fun idsWithOffset(offsetSeconds: Int, atMs: Long) = offsets.filterValues { it == offsetSeconds }.keys.toList()
        override fun offsetSeconds(zoneId: String, atMs: Long) = offsets[zoneId]
        override fun regionOf(zoneId: String) = regions[zoneId]
    }

    /**
     * This phone reads Cairo at 7200 s while the truth below says 10800, so Cairo reads wrong.
     * Nairobi and SUB both read 10800 and are the candidates for a substitute. Only Cairo and
     * Nairobi have a region.
     */
    private val phone = Phone(mapOf(CAIRO to 7200, "Africa/Nairobi" to 10800, SUB to 10800), mapOf(CAIRO to "EG", "Africa/Nairobi" to "KE"))
    /**
     * The substitute the tests expect to be held: real zone Cairo, substitute SUB, country "EG",
     * automatic zone on before.
     */
    private val held = HeldSubstitute(CAIRO, SUB, "EG", true)
    /**
     * The default country " eg " carries spaces so that the tests can check it is trimmed.
     */
    private fun facts(system: String = CAIRO, held: HeldSubstitute? = null, country: String? = " eg ", locked: Boolean = true) =
        ZoneFacts(locked, NOW, system, held, country, autoZoneOn = true)
    /**
     * The truth lookup knows only Cairo, at 10800 s, so any other system zone gets null truth.
     */
    private fun decide(facts: ZoneFacts, p: PhoneZones = phone) =
        ZoneCorrection.decide(facts, mapOf(CAIRO to ZoneTruth(CAIRO, 10800, null, null))::get, p)
    private fun steps(locked: Boolean, handBack: HandBack, sdk: Int, stands: Boolean = false) = ClockLockPlan.steps(locked, handBack, sdk, stands)

    @Test
    fun theHoldLocksTheClockAndHandsItBackOnceByPlatformLevel() {
        // While locked, the clock restriction goes on. Level 35 then switches automatic time on
        // with AutoTime, while level 29 uses AutoTimeRequired.
        assertEquals(listOf(Restriction(true), AutoTime(true)), steps(true, HandBack.DONE, 35))
        assertEquals(listOf(Restriction(true), ClockStep.AutoTimeRequired(true)), steps(true, HandBack.OWED, 29))
        // When unlocked, nothing is done unless the hand-back is OWED, whether it is SETTLING or
        // DONE.
        assertEquals(emptyList<ClockStep>(), steps(false, HandBack.SETTLING, 35))
        assertEquals(emptyList<ClockStep>(), steps(false, HandBack.DONE, 35))
        // The hand-back lifts the restriction. At level 29 it uses AutoTimeRequired(false), the
        // inverse of the locked step.
        assertEquals(listOf(Restriction(false), ClockStep.AutoTimeRequired(false)), steps(false, HandBack.OWED, 29))
        // At level 33 the hand-back also turns automatic zone on.
        assertEquals(listOf(Restriction(false), AutoTime(true), ClockStep.AutoZone(true)), steps(false, HandBack.OWED, 33))
        // At level 35 it adds the two NotControlled steps and the two Ensure steps, in that order,
        // after the level-33 steps.
        assertEquals(listOf(Restriction(false), AutoTime(true), ClockStep.AutoZone(true), TimeNotControlled, ZoneNotControlled, EnsureTimeOn, EnsureZoneOn),
            steps(false, HandBack.OWED, 35))
        // With stands = true, both zone steps that turn detection on, AutoZone(true) and
        // EnsureZoneOn, are left out, while the time steps remain.
        assertEquals("a standing substitute keeps automatic zone off",
            listOf(Restriction(false), AutoTime(true), TimeNotControlled, ZoneNotControlled, EnsureTimeOn), steps(false, HandBack.OWED, 35, stands = true))
    }

    @Test
    fun afterTheHandBackASubstituteIsKeptInStepOrGivenUp() {
        val moved = ZoneDecision.Substitute(held.copy(substituteId = "Africa/Nairobi"))
        // Without a held substitute there is nothing to keep up.
        assertEquals(Upkeep.Leave, ClockLockPlan.upkeep(null, CAIRO, false, null))
        // The system zone is Cairo, not the held SUB, so the substitute is dropped whatever the
        // new decision is.
        assertEquals("the user picked a zone", Upkeep.Forget, ClockLockPlan.upkeep(held, CAIRO, false, moved))
        assertEquals("automatic zone is back on", Upkeep.Forget, ClockLockPlan.upkeep(held, SUB, true, moved))
        // A decision for the same substitute leaves things as they are. A different substitute is
        // a Move, and a decision for automatic zone restores the real zone.
        assertEquals(Upkeep.Leave, ClockLockPlan.upkeep(held, SUB, false, ZoneDecision.Substitute(held)))
        assertEquals(Upkeep.Move(moved.held), ClockLockPlan.upkeep(held, SUB, false, moved))
        assertEquals(Upkeep.Restore(CAIRO), ClockLockPlan.upkeep(held, SUB, false, ZoneDecision.Automatic(PHONE_AGREES)))

        val noAnswer = ZoneDecision.Automatic(NO_ANSWER)
        // Arguments are the decision, the time the wait started and now. A substitute is corrected
        // at once.
        assertEquals(Settle.Correct(held), ClockLockPlan.settle(ZoneDecision.Substitute(held), NOW, NOW))
        // NO_ANSWER waits for the window. One ms before NOW + SETTLE_WINDOW_MS it still waits, and
        // at exactly that time it is Done.
        assertEquals(Settle.Wait, ClockLockPlan.settle(noAnswer, NOW, NOW + ClockLockPlan.SETTLE_WINDOW_MS - 1))
        assertEquals(Settle.Done, ClockLockPlan.settle(noAnswer, NOW, NOW + ClockLockPlan.SETTLE_WINDOW_MS))
        assertEquals("a clock moved back ends the wait", Settle.Done, ClockLockPlan.settle(noAnswer, NOW, NOW - 1))
        // When the phone already agrees there is nothing to wait for.
        assertEquals(Settle.Done, ClockLockPlan.settle(ZoneDecision.Automatic(PHONE_AGREES), NOW, NOW))
    }

    @Test
    fun aZoneThePhoneReadsWrongIsHeldOnOneThatReadsTheTruth() {
        // Unlocked: every hold is released.
        assertEquals(ZoneDecision.Release, decide(facts(locked = false)))
        // Nairobi has no truth in the lookup, so it is left to automatic zone with NO_ANSWER.
        assertEquals(ZoneDecision.Automatic(NO_ANSWER), decide(facts(system = "Africa/Nairobi")))
        // A phone that does not know Cairo at all gives ZONE_UNKNOWN_TO_PHONE. A phone whose Cairo
        // reads 10800, the same as the truth, gives PHONE_AGREES.
        assertEquals(ZoneDecision.Automatic(AutomaticReason.ZONE_UNKNOWN_TO_PHONE), decide(facts(), Phone(emptyMap())))
        assertEquals(ZoneDecision.Automatic(PHONE_AGREES), decide(facts(), Phone(mapOf(CAIRO to 10800))))
        // Cairo reads 7200 and no zone reads 10800, so no substitute exists.
        assertEquals(ZoneDecision.Automatic(AutomaticReason.NO_ZONE_READS_IT), decide(facts(), Phone(mapOf(CAIRO to 7200))))
        // The candidates at 10800 are Nairobi and SUB. The Etc/GMT-3 fixed zone wins over Nairobi,
        // and " eg " is stored trimmed as "eg".
        assertEquals("the fixed zone before the first by id, country trimmed", ZoneDecision.Substitute(held.copy(networkCountry = "eg")), decide(facts()))
        fun picked(p: Phone) = (decide(facts(), p) as ZoneDecision.Substitute).held.substituteId
        // "Egypt/Later" shares Cairo's region EG, so it beats both SUB and Nairobi.
        assertEquals("a zone of the real zone's region first", "Egypt/Later",
            picked(Phone(phone.offsets + ("Egypt/Later" to 10800), phone.regions + ("Egypt/Later" to "EG"))))
        // Without SUB, Nairobi is the only zone left at 10800.
        assertEquals("else the first by id", "Africa/Nairobi", picked(Phone(phone.offsets - SUB, phone.regions)))
        assertNull("a blank country is unknown", (decide(facts(country = "  ")) as ZoneDecision.Substitute).held.networkCountry)
    }

    @Test
    fun aHeldSubstituteIsRecheckedAgainstTheTruthAndTheCountry() {
        // The system already sits on the held SUB, the truth still differs from Cairo's reading,
        // and the country matches, so the hold stands.
        assertEquals(ZoneDecision.Substitute(held), decide(facts(SUB, held)))
        // The network country "ke" differs from the held "EG", which ends the hold.
        assertEquals(ZoneDecision.Automatic(AutomaticReason.COUNTRY_CHANGED), decide(facts(SUB, held, country = "ke")))
        assertEquals("an unknown country crosses no border", ZoneDecision.Substitute(held), decide(facts(SUB, held, country = null)))
        assertEquals("no truth: kept", ZoneDecision.Substitute(held), ZoneCorrection.decide(facts(SUB, held), { null }, phone))
        // Once the phone reads Cairo as the truth does, automatic zone takes over again.
        assertEquals(ZoneDecision.Automatic(PHONE_AGREES), decide(facts(SUB, held), Phone(mapOf(CAIRO to 10800, SUB to 10800))))
        // SUB now reads 7200 too, so the only zone at 10800, Nairobi, replaces it. The country and
        // autoZoneWasOn are carried over.
        assertEquals("the substitute reads wrong now: moved, the rest kept", ZoneDecision.Substitute(held.copy(substituteId = "Africa/Nairobi")),
            decide(facts(SUB, held), Phone(mapOf(CAIRO to 7200, SUB to 7200, "Africa/Nairobi" to 10800))))
        // The system is on Cairo while the held substitute names Nairobi, so a fresh substitute is
        // picked as in the first case.
        assertEquals("the system left the substitute: decided afresh", ZoneDecision.Substitute(held.copy(networkCountry = "eg")),
            decide(facts(held = held.copy(substituteId = "Africa/Nairobi"))))
        // While the system is on the substitute, the real zone is reported. Otherwise the system
        // zone is reported as it is.
        assertEquals(CAIRO, ZoneCorrection.reportedZoneId(SUB, held))
        assertEquals("Africa/Nairobi", ZoneCorrection.reportedZoneId("Africa/Nairobi", held))
    }

    @Test
    fun zoneStepsSwitchDetectionOffBeforeASubstituteAndBackOnAfterTheRealZone() {
        val sub = ZoneDecision.Substitute(held)
        val agrees = ZoneDecision.Automatic(PHONE_AGREES)
        // Arguments are the decision, the SDK level, the system zone, whether automatic zone is
        // on, and the held substitute. At level 35, detection is turned off through the policy
        // before the substitute is set.
        assertEquals(listOf(ZoneStep.AutoZone(false, POLICY), SetZone(SUB)), ZoneCorrection.steps(sub, 35, CAIRO, false, null))
        assertEquals("already on it", listOf(ZoneStep.AutoZone(false, POLICY)), ZoneCorrection.steps(sub, 35, SUB, false, held))
        // At level 29 no AutoZone step comes before setting the substitute.
        assertEquals(listOf(SetZone(SUB)), ZoneCorrection.steps(sub, 29, CAIRO, false, null))
        // Going back to the real zone at level 35 turns detection off first, sets Cairo, and then
        // turns detection back on through the policy.
        assertEquals(listOf(ZoneStep.AutoZone(false, POLICY), SetZone(CAIRO), ZoneStep.AutoZone(true, POLICY)), ZoneCorrection.steps(agrees, 35, SUB, true, held))
        // At level 29 detection comes back through the global setting, because the held substitute
        // records that it was on before.
        assertEquals(listOf(SetZone(CAIRO), ZoneStep.AutoZone(true, GLOBAL_SETTING)), ZoneCorrection.steps(agrees, 29, SUB, false, held))
        assertEquals("detection was off before", listOf(SetZone(CAIRO)), ZoneCorrection.steps(agrees, 29, SUB, false, held.copy(autoZoneWasOn = false)))
        assertEquals(emptyList<ZoneStep>(), ZoneCorrection.steps(ZoneDecision.Release, 35, SUB, true, held))

        // The Etc ids of the tz database invert the sign: -18_000 s, which is UTC-5, is
        // "Etc/GMT+5", and +14 h is "Etc/GMT-14".
        assertEquals("Etc/GMT", ZoneCorrection.fixedOffsetId(0))
        assertEquals("Etc/GMT+5", ZoneCorrection.fixedOffsetId(-18_000))
        assertEquals("Etc/GMT-14", ZoneCorrection.fixedOffsetId(14 * 3600))
        // 19_800 s is 5.5 h, not a whole hour, and -13 h lies outside the Etc range, so both give
        // null.
        assertNull(ZoneCorrection.fixedOffsetId(19_800))
        assertNull(ZoneCorrection.fixedOffsetId(-13 * 3600))
    }

    private companion object {
        const val CAIRO = "Africa/Cairo"
        /**
         * Under the inverted sign, "Etc/GMT-3" is UTC+3, the 10800 s the truth gives Cairo.
         */
        const val SUB = "Etc/GMT-3"
        const val NOW = 1_750_000_000_000L
    }
}
