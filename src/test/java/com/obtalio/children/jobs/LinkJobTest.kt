/*
 * Runs the child's link flow end to end: two supervisors and an unlinked child are seeded and one
 * supervisor's request is queued before MainActivity is built, so the first screen lists it. The
 * test sends a request by email, checks the backend holds it pending, then accepts the incoming
 * request.
 */
package com.obtalio.children.jobs

import com.obtalio.children.AppTest
import com.obtalio.children.Screens
import com.obtalio.children.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Job 5, link: the child asks a parent by email, then accepts another parent's request. */
class LinkJobTest : AppTest() {

    @Test
    fun job05_linkAsksParentByEmailAndAcceptsSupervisorRequest() {
        backend.addSupervisor("Sara", "sara@example.com")
        backend.addSupervisor("Hana", "hana@example.com")
        backend.addChild("Omar", "omar@example.com")
        val fromHana = backend.requestLinkFromSupervisor("hana@example.com")
        makeDeviceOwner()
        chooseEnglish()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Screens.settle(30_000) { Screens.shows(activity, "Link to a parent") && Screens.shows(activity, "Hana") })

        Screens.type(activity, "Parent's email", "sara@example.com")
        Screens.click(activity, "Send request")
        var toast = false
        // The toast is latched in a var because it can vanish before the sent list appears; the
        // wait passes only once both have been seen.
        assertTrue(Screens.settle(30_000) { toast = toast || Screens.shows(activity, "Request sent"); toast && Screens.shows(activity, "Sent requests") })
        val asked = backend.linkRequests.single { it.direction == "user_to_supervisor" }
        // Only one child-to-supervisor request may exist, addressed to the typed email and still
        // pending.
        assertEquals("sara@example.com" to "pending", asked.supervisor.email to asked.status)

        Screens.click(activity, "Accept")
        assertTrue(Screens.settle(30_000) { Screens.shows(activity, "My parent") })
        assertEquals("accepted", backend.linkRequests.single { it.id == fromHana }.status)
        assertEquals("Hana", backend.child("omar@example.com")?.supervisor?.name)
    }
}
