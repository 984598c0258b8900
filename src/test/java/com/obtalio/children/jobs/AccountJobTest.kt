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

/** Job 10, the Account tab: the language switch (every tab then speaks English), the name edit through the outbox, the theme switch. */
class AccountJobTest : TabJobTest() {

    @Test
    fun job10_accountTabSwitchesLanguageSavesNameThroughOutboxAndSwitchesTheme() {
        seedLinkedChild()
        val controller = dashboard()
        val arabic = controller.get()
        Screens.click(arabic, app.getString(R.string.nav_account))
        assertEquals("ar", AppLocales.active)
        Screens.click(arabic, "English")
        assertNotSame(arabic, controller.get())
        assertEquals("en", AppLocales.active)
        assertEquals("en", AppLocales.resolved(app))
        assertEquals("en", app.getSystemService(LocaleManager::class.java)!!.applicationLocales.toLanguageTags())
        // Each tab in English; the only Arabic left is the Arabic choice's own name and the seal's brand mark.
        for (tab in listOf("Home", "Apps", "Modes", "Reports", "Account")) {
            Screens.click(controller.get(), tab)
            val texts = Screens.texts(controller.get()) - setOf("العربية", "الْذَ")
            assertTrue(texts.toString(), texts.none { text -> text.any { it in '\u0600'..'\u06FF' } })
        }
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
    }
}
