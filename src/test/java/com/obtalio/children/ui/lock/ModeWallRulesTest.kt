/*
 * Checks the pure functions behind the lock wall. modeWallFor turns a Resolved mode, the
 * enforcement snapshot and any server mode rows into a ModeWall, or null when no mode face
 * applies. The tile, minute-countdown and progress helpers then read that ModeWall. Times are
 * epoch milliseconds built in the Cairo zone, so each expected end below is a wall-clock hour on
 * the test's day or the next.
 */
package com.obtalio.children.ui.lock

import com.obtalio.children.network.ChildModeDto
import com.obtalio.children.ui.apps.AllowedAppUi
import com.obtalio.core.engine.mode.Kiosk
import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.mode.WeeklyWindow
import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.model.ModeSettingsSnapshot
import com.obtalio.core.engine.model.SessionSnapshot
import com.obtalio.core.engine.model.SessionType
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The lock wall's rules: which face a resolved mode gets, its end and window, its tiles and its countdown. */
class ModeWallRulesTest {

    /**
     * 21:00 lies inside both the 20:00–07:00 sleep window and the 20:00–23:00 custom window used
     * below, so each wall here is read mid-window.
     */
    private val now = cairo(21, 0)

    @Test
    fun eachModeGetsItsFaceEndAndWindowAndANamedOneItsCustomFace() {
        val none = EnforcementSnapshot()
        // Neither NONE nor STATE gets a mode wall, even when tiles are present.
        assertNull(modeWallFor(Resolved(Kiosk.NONE), none, emptyList(), now))
        assertNull(modeWallFor(Resolved(Kiosk.STATE, setOf("dialer")), none, emptyList(), now))

        val strict = EnforcementSnapshot(session = SessionSnapshot("s", SessionType.STRICT, true, emptySet(), now + 30 * MIN))
        // A strict wall takes its end from the session and carries no window length, so no
        // progress fraction can be drawn for it.
        assertEquals(ModeWall(WallKind.STRICT, null, null, now + 30 * MIN, null, emptySet()),
            modeWallFor(Resolved(Kiosk.STRICT, emptySet()), strict, emptyList(), now))

        val sleep = EnforcementSnapshot(modeSettings = ModeSettingsSnapshot(sleepEnabled = true, sleepStartMin = 20 * 60, sleepEndMin = 7 * 60))
        // From 21:00, the 20:00–07:00 window ends at 07:00 the next day, and its length is counted
        // across midnight as 11 hours.
        assertEquals(ModeWall(WallKind.SLEEP, null, null, cairo(7, 0, nextDay = true), 11 * 60 * MIN, setOf("clock")),
            modeWallFor(Resolved(Kiosk.SLEEP, setOf("clock")), sleep, emptyList(), now))

        // A study wall named after a running custom window takes that window's name, icon and length.
        val quran = WeeklyWindow("quran", "Quran", 127, 20 * 60, 23 * 60, setOf("reader"))
        val custom = EnforcementSnapshot(modeSettings = ModeSettingsSnapshot(customWindows = listOf(quran)))
        val named = Resolved(Kiosk.STUDY, setOf("reader"), label = "Quran")
        val dto = ChildModeDto("quran", "Quran", icon = "moon", startMin = 20 * 60, endMin = 23 * 60)
        // The kind becomes CUSTOM. The icon comes from the server row with the matching id, and
        // the end and the 3-hour length come from the 20:00–23:00 window.
        assertEquals(ModeWall(WallKind.CUSTOM, "Quran", "moon", cairo(23, 0), 3 * 60 * MIN, setOf("reader")),
            modeWallFor(named, custom, listOf(dto), now))
        // With no server row to match, the icon falls back to "book".
        assertEquals("book", modeWallFor(named, custom, emptyList(), now)?.customIcon)
        // Once that window has closed the named wall keeps its bare face.
        assertEquals(ModeWall(WallKind.STUDY, "Quran", null, null, null, setOf("reader")),
            modeWallFor(named, custom, listOf(dto), cairo(23, 30)))
    }

    @Test
    fun tilesAreTheModesAppsAndTheCountdownRoundsUp() {
        val feed = listOf("reader", "com.obtalio.children", "paint").map { AllowedAppUi(it, it, null, null, 0, null) }
        // Tiles keep only feed entries whose package is in the mode's set, minus the app's own
        // package. So paint is dropped for being outside the set, and com.obtalio.children is
        // dropped though listed.
        assertEquals(listOf("reader"), modeWallTiles(setOf("reader", "com.obtalio.children"), feed, "com.obtalio.children").map { it.packageName })

        // This study wall ends 61 seconds after now, inside a one-hour window.
        val study = ModeWall(WallKind.STUDY, null, null, now + 61_000, 60 * MIN, emptySet())
        // 61 seconds left shows as 2 minutes, because a part minute counts as a whole one.
        assertEquals(2, wallMinutesLeft(study, now))
        // Past the end the count stays at 0 rather than going negative.
        assertEquals(0, wallMinutesLeft(study, now + 120_000))
        // A sleep wall gets no minute countdown, even with an end and a window.
        assertNull(wallMinutesLeft(study.copy(kind = WallKind.SLEEP), now))
        assertNull(wallMinutesLeft(study.copy(endsAtMs = null), now))
        // 15 minutes left of 60 means 45 have passed, and 45 / 60 = 0.75, so the fraction is the
        // share elapsed.
        assertEquals(0.75f, wallFraction(study.copy(endsAtMs = now + 15 * MIN), now))
        assertNull(wallFraction(study.copy(windowMs = null), now))
    }

    /**
     * Returns epoch milliseconds for a wall-clock time in Africa/Cairo on one fixed day, or on the
     * day after when nextDay is set.
     */
    private fun cairo(hour: Int, minute: Int, nextDay: Boolean = false): Long =
        ZonedDateTime.of(2026, 3, if (nextDay) 11 else 10, hour, minute, 0, 0, ZoneId.of("Africa/Cairo")).toInstant().toEpochMilli()

    private companion object {
        // One minute in milliseconds, the unit for the ends and window lengths above.
        const val MIN = 60_000L
    }
}
