package com.obtalio.children.jobs

import com.obtalio.children.AppTest
import com.obtalio.children.Screens.settle
import com.obtalio.children.sync.ChildSyncCoordinator
import com.obtalio.core.data.TokenStore
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 13, check-in: the phone trades its ANDROID_ID for a token, and gets a fresh one after the server refuses it. */
class CheckinJobTest : AppTest() {

    @Test
    fun job13_checkinStoresTokenAndRecoversAfterRefusedBearer() {
        seedLinkedChild()
        makeDeviceOwner()
        val tokens = SyncParts.of<TokenStore>(app)
        val stored = { runBlocking { tokens.currentToken() } }
        assertTrue(settle(15_000) { stored() != null && stored() == backend.tokenFor("test-phone") })
        val first = stored()!!
        assertEquals("test-phone", backend.received.checkins.single()["device_id"]?.jsonPrimitive?.content)

        // The server refuses the bearer (401) but would check the phone in again.
        backend.revokeToken(first, reissue = true)
        val resync = backend.queueCommand("resync")
        val sync = SyncParts.of<ChildSyncCoordinator>(app)
        assertTrue(settle(20_000) { sync.requestImmediateSync(); backend.received.acks.any { it["id"]?.jsonPrimitive?.content == resync } })

        assertEquals(2, backend.received.checkins.size)
        assertNotEquals(first, stored())
        assertEquals(backend.tokenFor("test-phone"), stored())
    }
}
