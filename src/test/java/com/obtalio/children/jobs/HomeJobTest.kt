package com.obtalio.children.jobs

import com.obtalio.children.AppTest
import com.obtalio.children.Screens
import com.obtalio.children.ui.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowSystemClock

/** Job 6, home: seal and state chip, the supervisor row, today's figures, and retry once the data is stale. */
class HomeJobTest : AppTest() {

    @Test
    fun job06_homeShowsSupervisorTodaysFiguresAndRetries() {
        backend.addSupervisor("Sara", "sara@example.com", lifetime = true)
        backend.addChild("Omar", "omar@example.com", supervisorEmail = "sara@example.com", deviceId = "test-phone")
        reportToday(minutes = 75, unlocks = 9)
        makeDeviceOwner()
        chooseEnglish()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Screens.settle(30_000) { Screens.shows(activity, "Sara") && Screens.shows(activity, "1:15") })
        val home = Screens.texts(activity)
        assertTrue(home.toString(), home.containsAll(listOf("Omar", "Active", "My parent", "Screen time", "9", "Unlocks")))
        assertFalse(home.contains("Try again"))

        // Eleven minutes on, the cached figures are stale: Home offers a retry, which syncs at once.
        reportToday(minutes = 80, unlocks = 10)
        Screens.click(activity, "Apps")
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11))
        Screens.settle(500)
        Screens.click(activity, "Home")
        assertTrue(Screens.settle(15_000) { Screens.shows(activity, "Try again") })
        Screens.click(activity, "Try again")
        assertTrue(Screens.settle(30_000) { Screens.shows(activity, "1:20") && !Screens.shows(activity, "Try again") })
    }

    /** Today's usage as this phone reported it earlier, through the server's own endpoint. */
    private fun reportToday(minutes: Int, unlocks: Int) {
        val day = LocalDate.now(ZoneId.of("Africa/Cairo")) // the stand-in's day for this child
        val body = """{"day":"$day","screen_unlocks":$unlocks,"apps":[{"package_name":"com.example.reader","used_minutes":$minutes,"opens":3}]}"""
        val call = URL(backend.apiBaseUrl + "children/usage").openConnection() as HttpURLConnection
        call.requestMethod = "POST"
        call.doOutput = true
        call.setRequestProperty("Authorization", "Bearer " + backend.tokenFor("test-phone"))
        call.setRequestProperty("Content-Type", "application/json")
        call.outputStream.use { it.write(body.toByteArray()) }
        assertEquals(200, call.responseCode)
    }
}
