package com.obtalio.children.jobs

import android.view.View
import com.obtalio.children.AppTest
import com.obtalio.children.Screens
import com.obtalio.children.ui.MainActivity
import com.obtalio.core.data.TokenStore
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Job 4, onboarding: first in Arabic, then English as the child picks it; an email already taken is refused (409) and said so; a free one creates the account. */
class OnboardingJobTest : AppTest() {

    @Test
    fun job04_onboardingCreatesAccountAndStoresToken() {
        backend.addChild("Lina", "lina@example.com", deviceId = "another-phone")
        makeDeviceOwner()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A new phone speaks Arabic, right to left, until the child picks English on this first screen.
        val arabic = controller.get()
        assertTrue(Screens.settle(30_000) { Screens.shows(arabic, "إنشاء حساب") })
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.window.decorView.layoutDirection)
        Screens.click(arabic, "English")
        val activity = controller.get()
        assertTrue(Screens.settle(5_000) { Screens.shows(activity, "Create account") })
        assertEquals(View.LAYOUT_DIRECTION_LTR, activity.window.decorView.layoutDirection)

        Screens.type(activity, "Your name", "Omar")
        Screens.type(activity, "Email", "lina@example.com")
        Screens.click(activity, "Create account")
        assertTrue(Screens.settle(30_000) { Screens.shows(activity, "This account already exists") })

        Screens.type(activity, "lina@example.com", " omar@example.com ")
        Screens.click(activity, "Create account")
        assertTrue(Screens.settle(30_000) { Screens.shows(activity, "Link to a parent") })

        assertEquals(listOf("lina@example.com", "omar@example.com"), backend.received.onboards.map { it.getValue("email").jsonPrimitive.content })
        assertEquals("Omar", backend.child("omar@example.com")?.name)
        assertEquals(backend.tokenFor("test-phone"), runBlocking { TokenStore(app).currentToken() })
    }
}
