/*
 * Checks the Modes tab against a policy built around the current minute of the day: study and
 * sleep windows ahead, a custom mode running now, and a strict lock ending 12 seconds from now.
 * While strict is on, no window may read as running. Once the deadline passes, the custom mode
 * must be the only one shown as on.
 */
package com.obtalio.children.jobs

import com.obtalio.children.R
import com.obtalio.children.Screens
import com.obtalio.children.ui.ChildFormats
import com.obtalio.core.engine.limit.UsageLedger
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 8, the Modes tab: study and sleep windows, the strict-lock deadline, custom modes, the running one. */
class ModesJobTest : TabJobTest() {

    @Test
    fun job08_modesTabShowsWindowsStrictDeadlineCustomModesAndTheRunningOne() {
        seedLinkedChild()
        val now = System.currentTimeMillis()
        val minute = ((now - UsageLedger.startOfDayMillis(now, ZONE)) / MINUTE).toInt()
        // Shifts the current minute by an offset, wrapped into 0 to 1439: at minute 1400, at(120)
        // is 80.
        fun at(offset: Int) = Math.floorMod(minute + offset, 1440)
        // Truncated to whole seconds, so the served instant and the expected clock text agree.
        val strictUntil = Instant.ofEpochMilli(now).truncatedTo(ChronoUnit.SECONDS).plusSeconds(12)
        backend.setPolicy(buildJsonObject {
            putJsonObject("schedule") {
                put("study_enabled", true); put("study_start_min", at(120)); put("study_end_min", at(180))
                put("sleep_enabled", true); put("sleep_start_min", at(240)); put("sleep_end_min", at(300))
                put("strict_lock_enabled", true); put("strict_lock_until", strictUntil.toString())
                putJsonArray("custom_modes") {
                    // It spans from 30 minutes before now to 60 after, so it is the window running
                    // once strict ends.
                    addJsonObject { put("client_id", "quran"); put("name", "Quran"); put("start_min", at(-30)); put("end_min", at(60)) }
                }
            }
        })

        val activity = openTab(R.string.nav_modes)

        assertTrue(Screens.settle(10_000) { Screens.shows(activity, "Quran") })
        val hours = { from: Int, to: Int -> "From ${ChildFormats.minuteOfDay(at(from))} to ${ChildFormats.minuteOfDay(at(to))}" }
        val texts = Screens.texts(activity)
        assertTrue(texts.toString(), texts.containsAll(listOf(
            "Strict", "Ends at " + ChildFormats.clock(strictUntil.toEpochMilli(), ZONE), "Strict mode is on",
            "Study", hours(120, 180), "Sleep", hours(240, 300), "Quran", hours(-30, 60),
        )))
        // While strict runs, no window reads as running; once its deadline passes the custom one does.
        assertFalse(texts.contains("On now"))
        // The 12-second deadline passes well within this wait.
        assertTrue(Screens.settle(20_000) { !Screens.shows(activity, "Strict mode is on") })
        val after = Screens.texts(activity)
        // The "On now" label must follow the Quran mode's name directly.
        assertEquals(after.toString(), listOf("Quran", "On now"), after.subList(after.indexOf("Quran"), after.indexOf("Quran") + 2))
        assertEquals(1, after.count { it == "On now" })
    }
}
