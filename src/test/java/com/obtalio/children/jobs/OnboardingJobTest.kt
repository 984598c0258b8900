package com.obtalio.children.jobs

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

/** Job 4, onboarding: an email already taken is refused (409) and said so; a free one creates the account. */
class OnboardingJobTest : AppTest() {

    @Test
    fun job04_onboardingCreatesAccountAndStoresToken() {
        backend.addChild("Lina", "lina@example.com", deviceId = "another-phone")
        makeDeviceOwner()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Screens.settle(30_000) { Screens.shows(activity, "Create account") })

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
