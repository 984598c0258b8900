/*
 * Drives the link and account view models directly, not through screens, to check that queued
 * writes reach the server. Both are built from the same cache, outbox, coordinator and Json that
 * SyncParts yields for app, so the test's sync calls drain what they queue. Their states are
 * collected on the main dispatcher for the whole test and cancelled at its end.
 */
package com.obtalio.children.jobs

import com.obtalio.children.AppTest
import com.obtalio.children.Screens.settle
import com.obtalio.children.data.ChildDashboardCache
import com.obtalio.children.sync.ChildMutationOutcomes
import com.obtalio.children.sync.ChildSyncCoordinator
import com.obtalio.children.ui.account.AccountViewModel
import com.obtalio.children.ui.link.LinkViewModel
import com.obtalio.core.data.repo.OutboxRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Job 15, outbox: the link answer, link requests and profile edit the screens queue, and the ack
 * of a served command, reach the server; a refused request comes back to the link screen.
 */
class OutboxJobTest : AppTest() {

    @Test
    fun job15_outboxDrainsLinkProfileAndAcksAndReportsRefusal() {
        backend.addSupervisor("Sara", "sara@example.com")
        backend.addSupervisor("Lina", "lina@example.com")
        backend.addChild("Omar", "omar@example.com")
        val incoming = backend.requestLinkFromSupervisor("sara@example.com")
        makeDeviceOwner()
        chooseEnglish()
        // The same instances are handed to both view models, and the coordinator is used below to
        // force syncs.
        val cache = SyncParts.of<ChildDashboardCache>(app)
        val outbox = SyncParts.of<OutboxRepository>(app)
        val sync = SyncParts.of<ChildSyncCoordinator>(app)
        val json = SyncParts.of<Json>(app)
        val link = LinkViewModel(app, cache, outbox, sync, SyncParts.of<ChildMutationOutcomes>(app), json)
        val account = AccountViewModel(app, cache, outbox, sync, json)
        val screens = CoroutineScope(Dispatchers.Main)
        // Collecting keeps each state flowing, so its value is fresh when the waits read it.
        screens.launch { link.state.collect {} }
        screens.launch { account.state.collect {} }
        // Waits until the incoming request and the saved name have loaded before acting on them.
        assertTrue(settle(15_000) { link.state.value.incoming.any { it.id == incoming } && account.state.value.savedName == "Omar" })

        link.respond(incoming, accept = true)
        assertTrue(settle(10_000) { link.state.value.toast == "Link accepted" })
        assertEquals("accepted", backend.linkRequests.first { it.id == incoming }.status)

        link.onEmail("nobody@example.com")
        link.send()
        // An email with no supervisor behind it is refused, and that comes back as this toast.
        assertTrue(settle(10_000) { link.state.value.toast == "Could not send the request" })

        link.onEmail("lina@example.com")
        link.send()
        assertTrue(settle(10_000) { backend.linkRequests.any { it.direction == "user_to_supervisor" && it.supervisor.name == "Lina" } })

        account.onName("Omar K")
        account.save()
        // Queued after the save, so a single round of syncs must both send the profile patch and
        // ack the command.
        val resync = backend.queueCommand("resync")
        assertTrue(settle(10_000) {
            // Requests a sync on every poll, so the outbox keeps draining until both the patch and
            // the ack have arrived.
            sync.requestImmediateSync()
            backend.received.profilePatches.isNotEmpty() && backend.received.acks.isNotEmpty()
        })
        assertEquals("Omar K", backend.child("omar@example.com")!!.name)
        // Exactly one ack was sent, and it carries the queued command's id.
        assertEquals(resync, backend.received.acks.single()["id"]!!.jsonPrimitive.content)
        assertTrue(settle(5_000) { account.state.value.savedName == "Omar K" })
        screens.cancel()
    }
}
