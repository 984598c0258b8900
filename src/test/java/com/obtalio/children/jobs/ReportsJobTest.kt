package com.obtalio.children.jobs

import com.obtalio.children.R
import com.obtalio.children.Screens
import com.obtalio.children.ui.ChildFormats
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Job 9, the Reports tab: seven day bars from the cached usage week, the chosen day's apps with minutes and opens. */
@Config(qualifiers = "w360dp-h1200dp") // a tall phone: the day's apps are on screen below the week
class ReportsJobTest : TabJobTest() {

    @Test
    fun job09_reportsTabShowsWeekBarsAndTheDaysAppsWithMinutesAndOpens() {
        backend.addSupervisor("Sara", "sara@example.com")
        backend.addChild("Omar", "omar@example.com", supervisorEmail = "sara@example.com", deviceId = PHONE)
        // What this phone reported on earlier days: its apps, and its usage today and two days ago.
        installLaunchable("com.example.reader", "Reader")
        installLaunchable("com.example.paint", "Paint")
        asPhone("PUT", "apps", """[{"package_name":"com.example.reader","label":"Reader"},{"package_name":"com.example.paint","label":"Paint"}]""")
        val today = LocalDate.now(ZoneId.of(ZONE))
        reported(today.minusDays(2), "com.example.paint" to (30 to 2))
        reported(today, "com.example.paint" to (20 to 1), "com.example.reader" to (45 to 3))

        val activity = openTab(R.string.nav_reports)

        assertTrue(Screens.texts(activity).toString(), Screens.settle(10_000) { Screens.shows(activity, "Opened 3 times") })
        val day = { d: LocalDate -> ChildFormats.weekday(app, d.toString()) }
        val bar = { back: Long, minutes: String -> "${day(today.minusDays(back))}, $minutes" }
        val texts = Screens.texts(activity)
        assertTrue(texts.toString(), texts.containsAll(listOf(bar(0, "1 h 5 min"), bar(1, "0 min"), bar(2, "30 min")) +
            (3..6L).map { bar(it, "0 min") } + listOf(day(today), "1:05", "Screen time")))
        // The latest day with use is chosen; its apps by minutes, most first.
        assertEquals(listOf("Reader", "Opened 3 times", "0:45", "Paint", "Opened 1 times", "0:20"),
            texts.subList(texts.indexOf("Reader"), texts.indexOf("Reader") + 6))

        // The bars run newest first: tapping the one of two days ago shows that day.
        Screens.click(activity, bar(2, "30 min"))
        val before = Screens.texts(activity)
        assertTrue(before.toString(), before.containsAll(listOf(day(today.minusDays(2)), "0:30", "Paint", "Opened 2 times")))
        assertTrue(!before.contains("Reader"))
    }

    private fun reported(day: LocalDate, vararg apps: Pair<String, Pair<Int, Int>>) = asPhone("POST", "usage",
        """{"day":"$day","apps":[${apps.joinToString(",") { (pkg, use) -> """{"package_name":"$pkg","used_minutes":${use.first},"opens":${use.second}}""" }}]}""")
}
