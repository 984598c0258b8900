package com.obtalio.children.jobs

import android.location.Location
import android.location.LocationManager
import com.obtalio.children.AppTest
import com.obtalio.children.Screens.settle
import com.obtalio.children.sync.ChildSnapshotHolder
import com.obtalio.core.engine.model.SessionType
import com.obtalio.core.engine.spi.EngineHooks
import java.time.Instant
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Job 17, reports: the running strict lock goes to the server as a mode run on the engine's beat,
 * and the phone's last fix goes as a location report while the served policy asks for it.
 */
class ReportsUploadJobTest : AppTest() {

    @Test
    fun job17_modeRunAndLocationReachTheServer() {
        seedLinkedChild()
        val until = Instant.now().plusSeconds(30 * 60).truncatedTo(java.time.temporal.ChronoUnit.SECONDS)
        backend.setPolicy(buildJsonObject {
            put("location_wanted", true)
            putJsonObject("schedule") { put("strict_lock_enabled", true); put("strict_lock_until", until.toString()) }
        })
        makeDeviceOwner()
        val locations = shadowOf(app.getSystemService(LocationManager::class.java)!!)
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.05; longitude = 31.23; accuracy = 12f; time = System.currentTimeMillis() - 60_000L
        })

        assertTrue(settle(15_000) { backend.received.locations.isNotEmpty() })
        val fix = backend.received.locations.single()
        assertEquals(30.05, fix["lat"]!!.jsonPrimitive.double, 1e-9)
        assertEquals(31.23, fix["lng"]!!.jsonPrimitive.double, 1e-9)

        val snapshots = SyncParts.of<ChildSnapshotHolder>(app)
        assertTrue(settle(5_000) { snapshots.snapshot.value.session?.type == SessionType.STRICT })
        // The enforcement service's beat.
        EngineHooks.runTicks(EngineHooks.nowMs()) { throw it }
        assertTrue(settle(10_000) { backend.received.modeRuns.isNotEmpty() })
        val run = backend.received.modeRuns.last()
        assertEquals("strict", run["kiosk"]!!.jsonPrimitive.content)
        // The lock's end is carried on the elapsed clock, which Robolectric runs ahead of the wall clock.
        val endsAt = Instant.parse(run["ends_at"]!!.jsonPrimitive.content)
        assertTrue("$endsAt vs $until", java.time.Duration.between(endsAt, until).abs().seconds < 60)
    }
}
