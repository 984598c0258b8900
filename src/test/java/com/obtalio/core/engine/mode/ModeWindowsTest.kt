/*
 * Checks the time rules under the mode resolver. SleepWindow reads a daily minute range that may
 * wrap midnight in a named zone, and WeeklyWindow adds a day mask keyed to the day a window
 * opened. ModeResolver.resolve and endsAtMs pick one Resolved mode and its end from an
 * EnforcementSnapshot. TrueZones is global state: a published zone truth changes how a zone's wall
 * clock is read for every later call until resetForTest runs. Instants come from at(), so each
 * expectation is a wall-clock time in a named zone.
 */
package com.obtalio.core.engine.mode

import com.obtalio.core.engine.model.AdultState
import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.model.LifecycleSnapshot
import com.obtalio.core.engine.model.ModeSettingsSnapshot
import com.obtalio.core.engine.model.SessionSnapshot
import com.obtalio.core.engine.model.SessionType
import com.obtalio.core.engine.time.TrueZones
import com.obtalio.core.engine.time.ZoneTruth
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The mode windows (job 21): midnight wraps, time zones, DST, zone truths and the resolver's precedence. */
class ModeWindowsTest {

    /**
     * TrueZones keeps published truths across calls, so each test resets them to stop a served
     * offset reaching the next test.
     */
    @After
    fun forgetTruths() = TrueZones.resetForTest()

    @Test
    fun dailyWindowsWrapMidnightInTheirOwnZone() {
        // Reads the 22:00–07:00 bedtime window as open or closed at a given instant in a given
        // zone.
        val bedtime = { ms: Long, zone: String -> SleepWindow.isOpen(true, 22 * 60, 7 * 60, ms, zone) }
        assertTrue(bedtime(at(CAIRO, 10, 23, 30), CAIRO))
        assertTrue(bedtime(at(CAIRO, 11, 6, 59), CAIRO))
        // The end minute is exclusive, so 07:00 is already closed.
        assertFalse(bedtime(at(CAIRO, 11, 7, 0), CAIRO))
        assertFalse(bedtime(at(CAIRO, 10, 21, 59), CAIRO))
        // Equal start and end minutes make a window that is never open.
        assertFalse(SleepWindow.isOpen(true, 22 * 60, 22 * 60, at(CAIRO, 10, 22, 30), CAIRO))
        // The end is the next 07:00 after an instant inside the window, here the following day's.
        assertEquals(at(CAIRO, 11, 7, 0), SleepWindow.endsAtMs(true, 22 * 60, 7 * 60, at(CAIRO, 10, 23, 30), CAIRO))

        // 21:30 in Cairo is 04:30 in Tokyo: bedtime is read in the zone it was set in.
        val now = at(CAIRO, 10, 21, 30)
        val sleep = ModeSettingsSnapshot(timeZoneId = CAIRO, sleepEnabled = true, sleepStartMin = 22 * 60, sleepEndMin = 7 * 60)
        // At 21:30 in the settings zone, bedtime has not begun.
        assertEquals(Kiosk.NONE, ModeResolver.resolve(EnforcementSnapshot(modeSettings = sleep), now).kiosk)
        // sleepTzCaptured takes precedence over timeZoneId when bedtime is read.
        assertEquals(Kiosk.SLEEP, ModeResolver.resolve(EnforcementSnapshot(modeSettings = sleep.copy(sleepTzCaptured = "Asia/Tokyo")), now).kiosk)

        // A served zone truth (+03:00 where the platform says +02:00) moves Cairo's wall clock to 22:30.
        TrueZones.publish(listOf(ZoneTruth.served(CAIRO, 3 * 3600, null, null)))
        // The resolver reads served truths through TrueZones, so the result changes without any
        // change to the snapshot.
        assertEquals(Kiosk.SLEEP, ModeResolver.resolve(EnforcementSnapshot(modeSettings = sleep), now).kiosk)
    }

    @Test
    fun windowEndsFollowDaylightSavingChanges() {
        val ny = "America/New_York"
        // Spring forward (2025-03-09, 02:00 -> 03:00): a 02:30 end that never happens closes at the jump.
        val springNow = ZonedDateTime.of(2025, 3, 9, 1, 30, 0, 0, ZoneId.of(ny)).toInstant().toEpochMilli()
        // 07:00Z is 03:00 EDT, the first instant after the skipped hour, for an end set at minute
        // 150.
        assertEquals(java.time.Instant.parse("2025-03-09T07:00:00Z").toEpochMilli(), SleepWindow.endsAtMs(true, 60, 150, springNow, ny))
        // Fall back (2025-11-02, 02:00 EDT -> 01:00 EST): a 01:30 end closes at its first occurrence.
        val fallNow = ZonedDateTime.of(2025, 11, 2, 0, 30, 0, 0, ZoneId.of(ny)).toInstant().toEpochMilli()
        // 05:30Z is 01:30 EDT, the earlier of the two 01:30s, while UTC-4 is still in force.
        assertEquals(java.time.Instant.parse("2025-11-02T05:30:00Z").toEpochMilli(), SleepWindow.endsAtMs(true, 0, 90, fallNow, ny))
    }

    @Test
    fun customWindowsCountTheDayTheyOpened() {
        // Bit 4 is Friday, which puts Monday at bit 0. Day 10 of at()'s month is a Friday, day 11
        // a Saturday and day 13 a Monday.
        val friday = 1 shl 4
        val fridayNight = WeeklyWindow("f", "Late", friday, 21 * 60, 7 * 60, setOf("a"))
        val saturday3am = at(CAIRO, 11, 3, 0)
        // The window opened Friday at 21:00, so by Saturday 03:00 it has been open 6 hours, which
        // is 360 minutes.
        assertEquals(6 * 60, fridayNight.minutesOpen(saturday3am, CAIRO))
        // Saturday's bit alone does not cover Saturday 03:00, which belongs to Friday's opening,
        // but it does cover Saturday 22:00.
        assertFalse(fridayNight.copy(daysMask = 1 shl 5).isOpen(saturday3am, CAIRO))
        assertTrue(fridayNight.copy(daysMask = 1 shl 5).isOpen(at(CAIRO, 11, 22, 0), CAIRO))
        // Monday's small hours belong to Sunday's bit.
        assertTrue(fridayNight.copy(daysMask = 1 shl 6).isOpen(at(CAIRO, 13, 3, 0), CAIRO))
        // An empty mask never opens.
        assertFalse(fridayNight.copy(daysMask = 0).isOpen(saturday3am, CAIRO))
        // The end is Saturday 07:00, the close of Friday's opening.
        assertEquals(at(CAIRO, 11, 7, 0), fridayNight.endsAtMs(saturday3am, CAIRO))

        // Of two running windows, the one opened last governs.
        val evening = WeeklyWindow("e", "Evening", WeeklyWindow.ALL_DAYS_MASK, 20 * 60, 23 * 60, setOf("b"))
        val late = fridayNight.copy(daysMask = WeeklyWindow.ALL_DAYS_MASK)
        // At 22:00 both windows are open. late opened at 21:00, after evening opened at 20:00, so
        // f governs.
        assertEquals("f", WeeklyWindow.running(listOf(late, evening), at(CAIRO, 10, 22, 0), CAIRO)?.id)
        // At 20:30 only evening is open.
        assertEquals("e", WeeklyWindow.running(listOf(late, evening), at(CAIRO, 10, 20, 30), CAIRO)?.id)
    }

    @Test
    fun resolverPrecedenceSessionStateSleepCustomStudy() {
        // 23:30 falls inside sleep (22:00–07:00), study (22:30–01:00) and homework (23:00–00:30).
        // Each step below switches off the winner to reveal the next.
        val now = at(CAIRO, 10, 23, 30)
        val homework = WeeklyWindow("h", "Homework", WeeklyWindow.ALL_DAYS_MASK, 23 * 60, 30, setOf("hw.app"))
        val all = ModeSettingsSnapshot(
            timeZoneId = CAIRO, sleepEnabled = true, sleepStartMin = 22 * 60, sleepEndMin = 7 * 60,
            sleepApps = setOf("sleep.app"), studyApps = setOf("study.app"),
            studyWindowEnabled = true, studyStartMin = 22 * 60 + 30, studyEndMin = 60, customWindows = listOf(homework),
        )
        val base = EnforcementSnapshot(modeSettings = all, lifelineTiles = setOf("dialer"))
        // Sleep wins and brings its own apps.
        assertEquals(Resolved(Kiosk.SLEEP, setOf("sleep.app")), ModeResolver.resolve(base, now))
        val noSleep = base.copy(modeSettings = all.copy(sleepEnabled = false))
        // Without sleep, the custom window beats plain study. It resolves as STUDY, carrying its
        // own apps and its name as the label.
        assertEquals(Resolved(Kiosk.STUDY, setOf("hw.app"), label = "Homework"), ModeResolver.resolve(noSleep, now))
        // The end is the custom window's 00:30, not study's 01:00.
        assertEquals(at(CAIRO, 11, 0, 30), ModeResolver.endsAtMs(noSleep, now))
        val studyOnly = noSleep.copy(modeSettings = noSleep.modeSettings.copy(customWindows = emptyList()))
        // With no custom windows, plain study applies without a label.
        assertEquals(Resolved(Kiosk.STUDY, setOf("study.app")), ModeResolver.resolve(studyOnly, now))
        // Bare settings give Resolved.NONE.
        assertEquals(Resolved.NONE, ModeResolver.resolve(studyOnly.copy(modeSettings = ModeSettingsSnapshot(timeZoneId = CAIRO)), now))

        val renewal = base.copy(lifecycle = LifecycleSnapshot(AdultState.RENEWAL_REQUIRED, null))
        // A renewal-required lifecycle beats sleep and gives STATE with the lifeline tiles and
        // that state.
        assertEquals(Resolved(Kiosk.STATE, setOf("dialer"), AdultState.RENEWAL_REQUIRED), ModeResolver.resolve(renewal, now))
        // GRACE does not lock, so sleep still applies.
        assertEquals(Kiosk.SLEEP, ModeResolver.resolve(base.copy(lifecycle = LifecycleSnapshot(AdultState.GRACE, null)), now).kiosk)
        val strict = SessionSnapshot("s", SessionType.STRICT, true, emptySet(), endsAtMs = now + 60_000)
        // An active strict session beats the lifecycle, and its end becomes the resolved end.
        assertEquals(Kiosk.STRICT, ModeResolver.resolve(renewal.copy(session = strict), now).kiosk)
        assertEquals(now + 60_000, ModeResolver.endsAtMs(renewal.copy(session = strict), now))
        // A session whose endedAtMs is already past no longer counts.
        assertEquals(Kiosk.STATE, ModeResolver.resolve(renewal.copy(session = strict.copy(endedAtMs = now - 1)), now).kiosk)
        // STATE has no end time.
        assertNull(ModeResolver.endsAtMs(renewal, now))
    }

    /**
     * Returns epoch milliseconds for a wall-clock time on a given day of one fixed month in the
     * given zone.
     */
    private fun at(zone: String, day: Int, hour: Int, minute: Int): Long =
        ZonedDateTime.of(2025, 1, day, hour, minute, 0, 0, ZoneId.of(zone)).toInstant().toEpochMilli()

    private companion object {
        const val CAIRO = "Africa/Cairo"
    }
}
