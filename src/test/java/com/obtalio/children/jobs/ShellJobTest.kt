/*
 * Drives MainActivity past its device-owner gate for a linked child whose supervisor's protection
 * has expired, and checks the dashboard's banner, tab labels and supervisor card. It then switches
 * tabs and opens the supervisor screen. The first sync lands asynchronously, so each check polls
 * through Screens.settle rather than reading the screen once.
 */
package com.obtalio.children.jobs

import com.obtalio.children.AppTest
import com.obtalio.children.Screens
import com.obtalio.children.ui.MainActivity
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/**
 * Job 2, the main window: the dashboard gate with its expired banner, its tabs, and the supervisor
 * pushed over Home. (The setup gate, NEEDS_SETUP, is where SelfBindJobTest starts.)
 */
class ShellJobTest : AppTest() {

    @Test
    fun job02_mainWindowShowsDashboardWithExpiredBannerAndPushesSupervisor() {
        // An expiry two days in the past is what makes the dashboard show the expired banner and
        // the "Expired" label.
        backend.addSupervisor("Sara", "sara@example.com", phone = "+201000000001", expiresAt = Instant.now().minus(Duration.ofDays(2)))
        backend.addChild("Omar", "omar@example.com", supervisorEmail = "sara@example.com")

        makeDeviceOwner()
        chooseEnglish()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits up to 30 seconds for both the banner and the supervisor card, since the card only
        // appears once the synced data reaches the screen.
        assertTrue(Screens.settle(30_000) { Screens.texts(activity).contains("Protection has ended") && Screens.shows(activity, "Sara") })
        val texts = Screens.texts(activity)
        assertTrue(texts.toString(), texts.containsAll(listOf("Omar", "Expired", "Sara", "Home", "Apps", "Modes", "Reports", "Account")))

        Screens.click(activity, "Reports")
        // The Reports tab replaces Home's content, so the supervisor card must disappear.
        assertTrue(Screens.settle(15_000) { Screens.shows(activity, "My day") && !Screens.shows(activity, "Sara") })
        Screens.click(activity, "Home")
        Screens.click(activity, "Sara")
        // The supervisor screen is pushed over Home, so the phone number shows and the banner does
        // not.
        assertTrue(Screens.settle(15_000) { Screens.shows(activity, "+201000000001") && !Screens.shows(activity, "Protection has ended") })
    }
}
