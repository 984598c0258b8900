/*
 * Checks the Supervisor screen reached from the dashboard's card: the synced photo, name, phone
 * number and email are shown, and Call starts a dial intent for that number. It runs on
 * TabJobTest's dashboard(), which makes the app device owner and waits for the Reports tab.
 */
package com.obtalio.children.jobs

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.obtalio.children.Screens
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 11, the Supervisor screen: photo, name, phone and email; Call opens the dialer on that number. */
class SupervisorJobTest : TabJobTest() {

    @Test
    fun job11_supervisorScreenShowsContactAndCallOpensTheDialer() {
        // A blank 32x32 bitmap encoded as PNG at quality 100 gives the backend real image bytes to
        // serve as the avatar.
        val photo = ByteArrayOutputStream().also { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        backend.addSupervisor("Sara", "sara@example.com", phone = "+201000000001", avatarPng = photo.toByteArray())
        backend.addChild("Omar", "omar@example.com", supervisorEmail = "sara@example.com")
        chooseEnglish()
        val activity = dashboard().get()

        assertTrue(Screens.settle(5_000) { Screens.shows(activity, "Sara") })
        Screens.click(activity, "Sara")
        assertTrue(Screens.settle(5_000) { Screens.shows(activity, "My parent") && Screens.shows(activity, "Call") })
        val texts = Screens.texts(activity)
        // The shown email carries a zero-width space after the at sign, so the expected text
        // includes it.
        assertTrue(texts.toString(), texts.containsAll(listOf("Sara", "Phone", "+201000000001", "Email", "sara@\u200Bexample.com")))
        // The photo stands in for the initial.
        assertFalse(texts.contains("S"))

        Screens.click(activity, "Call")
        // Other activities may have been started first, so started intents are drained until the
        // first ACTION_DIAL; the sequence ends at null if none was started.
        val dial = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_DIAL }
        // A "tel:" URI holding the supervisor's number, and null if no dial intent was found.
        assertEquals(Uri.parse("tel:+201000000001"), dial?.data)
    }
}
