package com.obtalio.children.jobs

import android.app.LocaleManager
import androidx.core.view.WindowCompat
import com.obtalio.children.R
import com.obtalio.children.Screens
import com.obtalio.core.data.locale.AppLocales
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 10, the Account tab: the name edit reaches the server through the outbox; language and theme switch. */
class AccountJobTest : TabJobTest() {

    @Test
    fun job10_accountTabSavesNameThroughOutboxAndSwitchesLanguageAndTheme() {
        seedLinkedChild()
        val controller = dashboard()
        Screens.click(controller.get(), app.getString(R.string.nav_account))
        val activity = controller.get()
        assertTrue(Screens.settle(5_000) { Screens.shows(activity, "omar@") })

        // One letter is refused on the phone and never queued.
        Screens.type(activity, "Name", " O ")
        Screens.click(activity, "Save")
        assertTrue(Screens.shows(activity, "Please enter your name"))
        Screens.type(activity, "Name", "Omar Ali")
        Screens.click(activity, "Save")
        assertTrue(Screens.settle(10_000) { backend.received.profilePatches.isNotEmpty() })
        assertEquals("Omar Ali", backend.received.profilePatches.single()["name"]?.jsonPrimitive?.content)
        assertEquals("Omar Ali", backend.child("omar@example.com")?.name)

        val insets = { WindowCompat.getInsetsController(controller.get().window, controller.get().window.decorView) }
        assertTrue(insets().isAppearanceLightStatusBars)
        Screens.click(activity, "Dark")
        // The activity is recreated dark.
        assertNotSame(activity, controller.get())
        assertFalse(insets().isAppearanceLightStatusBars)

        assertEquals("ar", AppLocales.active)
        val dark = controller.get()
        Screens.click(dark, "English")
        assertNotSame(dark, controller.get())
        assertEquals("en", AppLocales.active)
        assertEquals("en", AppLocales.resolved(app))
        assertEquals("en", app.getSystemService(LocaleManager::class.java)!!.applicationLocales.toLanguageTags())
    }
}
