/*
 * Checks the Modes tab's two pure functions. runningWindows picks at most one running window from
 * a ModesUiState at a given instant, and modesUiState turns a stored policy row, or its absence,
 * into that state. The first test also fixes the precedence between overlapping windows.
 */
package com.obtalio.children.ui.modes

import com.obtalio.children.data.ChildPolicyEntity
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Modes tab's rules: which window reads as running now, and what a policy row shows. */
class ModesRulesTest {

    @Test
    fun sleepOutranksACustomModeWhichOutranksStudyAndStrictIdlesThemAll() {
        val state = ModesUiState(
            loading = false,
            study = ModeWindow(true, 16 * 60, 18 * 60),
            sleep = ModeWindow(true, 22 * 60, 7 * 60),
            custom = listOf(CustomModeCard("quran", "Quran", "book", 127, 17 * 60, 23 * 60)),
        )
        // At 16:30 only the 16:00–18:00 study window is open.
        assertEquals(RunningWindows(study = true), runningWindows(state, cairo(16, 30)))
        // At 17:30 study and the 17:00–23:00 custom window overlap, and only the custom one is
        // reported.
        assertEquals(RunningWindows(customId = "quran"), runningWindows(state, cairo(17, 30)))
        // At 22:30 the custom and sleep windows overlap, and sleep wins.
        assertEquals(RunningWindows(sleep = true), runningWindows(state, cairo(22, 30)))
        // 06:59 is before the 07:00 end of the 22:00–07:00 window, so it still counts as that
        // night's sleep.
        assertEquals(RunningWindows(sleep = true), runningWindows(state, cairo(6, 59))) // across midnight
        assertEquals(RunningWindows(), runningWindows(state, cairo(12, 0)))
        // A running strict lock reports nothing running, even though the custom window is open.
        assertEquals(RunningWindows(), runningWindows(state, cairo(17, 30), strictRunning = true))
    }

    @Test
    fun aRowShowsOnlyConfiguredWindowsAndValidModesAndOnlyWhileActive() {
        // When there is no row yet, the state reads as loading.
        assertTrue(modesUiState(null).loading)
        val modes = """[{"client_id":"quran","name":"Quran","start_min":1020,"end_min":1380},
            {"client_id":"broken","name":"Broken","start_min":600,"end_min":600}]"""
        val row = ChildPolicyEntity(
            mode = "active", studyEnabled = true, studyStartMin = 960, studyEndMin = null,
            sleepEnabled = true, sleepStartMin = 1320, sleepEndMin = 420, customModesJson = modes, strictLockUntilServer = 5_000L,
        )
        val shown = modesUiState(row)
        // The start of 960 survives, while the missing end reads as 0.
        assertEquals(ModeWindow(false, 960, 0), shown.study) // a window without its end is off
        assertEquals(ModeWindow(true, 1320, 420), shown.sleep)
        assertEquals(listOf("quran"), shown.custom.map { it.id }) // a mode opening and closing at once is dropped
        // The strict deadline is copied straight from strictLockUntilServer.
        assertEquals(5_000L, shown.strictUntilMs)

        // Outside the active mode nothing is arranged, but the strict deadline still shows.
        val ended = modesUiState(row.copy(mode = "ended"))
        // With mode "ended", both windows turn off and the custom list is emptied, though the row
        // still holds them.
        assertEquals(listOf(false, false, true), listOf(ended.study.enabled, ended.sleep.enabled, ended.custom.isEmpty()))
        assertEquals(5_000L, ended.strictUntilMs)
    }

    private fun cairo(hour: Int, minute: Int): Long =
        ZonedDateTime.of(2026, 3, 10, hour, minute, 0, 0, ZoneId.of("Africa/Cairo")).toInstant().toEpochMilli()
}
