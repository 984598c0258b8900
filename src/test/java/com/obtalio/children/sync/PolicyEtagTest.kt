package com.obtalio.children.sync

import com.obtalio.children.AppTest
import com.obtalio.children.Screens.settle
import com.obtalio.children.jobs.SyncParts
import com.obtalio.core.data.TokenStore
import com.obtalio.core.engine.report.DeviceEvents
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The policy poll's ETag: when it is sent, and that a 304 keeps the mirror while a change replaces it. */
class PolicyEtagTest : AppTest() {

    @Test
    fun storedEtagIsSentOnlyWithALapseRecordAndAPolicyMirroredInThisProcess() {
        assertEquals("\"e\"", conditionalPolicyEtag(hasLapseRecord = true, liveKnown = true, storedEtag = "\"e\""))
        assertNull(conditionalPolicyEtag(hasLapseRecord = false, liveKnown = true, storedEtag = "\"e\""))
        assertNull(conditionalPolicyEtag(hasLapseRecord = true, liveKnown = false, storedEtag = "\"e\""))
    }

    @Test
    fun unchangedPolicyIsNotModifiedAndAChangedOneIsMirroredAgain() {
        seedLinkedChild()
        backend.setPolicy(buildJsonObject { putJsonObject("limits") { put(READER, 30) } })
        makeDeviceOwner()
        val tokens = SyncParts.of<TokenStore>(app)
        val row = { runBlocking { app.database.childPolicyDao().current() } }
        val etag = { runBlocking { tokens.currentPolicyEtag() } }
        assertTrue(settle(15_000) { row() != null && etag() != null })
        val first = row()!!
        val firstEtag = etag()

        awaitPass(); awaitPass()
        assertEquals(first.receivedAtServer, row()!!.receivedAtServer) // 304: nothing re-applied
        assertEquals(firstEtag, etag())

        backend.setPolicy(buildJsonObject { putJsonObject("limits") { put(READER, 45) } })
        val sync = SyncParts.of<ChildSyncCoordinator>(app)
        // The new ETag is stored once the changed policy is on disk.
        assertTrue(settle(15_000) { sync.requestImmediateSync(); row()!!.limitsJson == "{\"$READER\":45}" && etag() != firstEtag })
    }

    /** Waits until a sync pass uploads an event raised here; two calls in a row span one whole pass. */
    private fun awaitPass() {
        val marker = "pass_${System.nanoTime()}"
        DeviceEvents.raise(marker)
        val sync = SyncParts.of<ChildSyncCoordinator>(app)
        assertTrue(settle(15_000) {
            sync.requestImmediateSync()
            backend.received.events.any { it["type"]?.jsonPrimitive?.content == marker }
        })
    }

    private companion object {
        const val READER = "com.example.reader"
    }
}
