/*
 * Drives MainActivity under Robolectric against the fake backend from AppTest, to check two faces
 * of the setup screen. When a published build has a higher version code than the running one, an
 * update prompt replaces the setup start, and its button opens the download link. An account row
 * awaiting removal shows the label of the installed app that owns it. The second test writes the
 * shared session phase directly, so it must put that phase back to idle afterwards.
 */
package com.obtalio.children.selfbind

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import com.obtalio.children.AppTest
import com.obtalio.children.BuildConfig
import com.obtalio.children.Screens
import com.obtalio.children.selfbind.AccountPrep.Account
import com.obtalio.children.selfbind.SelfBindSession.Phase
import com.obtalio.children.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The setup screen: a newer published build of this app comes first; an account row names the app that owns it. */
class SelfBindScreenTest : AppTest() {

    @Test
    fun newerPublishedBuildShowsTheUpdateFaceThatOpensItsApk() {
        // The version code is one above the running build, which is the smallest step that counts
        // as newer.
        backend.publishUpdate(BuildConfig.APPLICATION_ID, BuildConfig.VERSION_CODE + 1, "2.0", byteArrayOf(1))
        chooseEnglish()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The screen is given up to 30 seconds to reach the update face, and the setup start must
        // then be absent.
        assertTrue(Screens.settle(30_000) { Screens.shows(activity, "Update needed") })
        assertFalse(Screens.shows(activity, "Start setup"))

        Screens.click(activity, "Update")
        // The Update button is expected to fire a view intent at the backend's download path for
        // this package's APK.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened?.action)
        assertEquals(Uri.parse(backend.baseUrl + "/download/${BuildConfig.APPLICATION_ID}.apk"), opened?.data)
    }

    @Test
    fun accountRowShowsTheAppThatOwnsTheAccount() {
        chooseEnglish()
        // Installing a package with a non-localized label lets the account row resolve the owner's
        // name without any real resources.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.mail"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.mail"; nonLocalizedLabel = "Example Mail" }
        })
        // The phase is set before the activity is built, so the screen first renders straight into
        // the accounts step. The second account has no owning package, so its row should carry no
        // app label.
        SelfBindSession.mutablePhase.value = Phase.AccountsNeeded(listOf(
            Account("omar@example.com (com.example)", "com.example", "com.example.mail"),
            Account("com.other", "com.other", null),
        ))
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertTrue(Screens.settle(10_000) { Screens.shows(activity, "Example Mail") })
            val texts = Screens.texts(activity)
            assertTrue(texts.toString(), texts.containsAll(listOf("omar@example.com (com.example)", "com.other")))
            // Exactly one occurrence shows that the label belongs to its own row and is not
            // repeated on the account without an owner.
            assertEquals(1, texts.count { it == "Example Mail" })
        } finally {
            // The phase lives on SelfBindSession rather than on this activity, so it is reset in
            // finally, even when an assertion fails, to keep it out of later tests. The short
            // settle lets the screen react to the reset.
            SelfBindSession.mutablePhase.value = Phase.Idle
            Screens.settle(300)
        }
    }
}
