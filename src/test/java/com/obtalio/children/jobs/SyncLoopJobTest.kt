/*
 * Runs a full sync pass against the test backend and checks both directions. Before the pass, the
 * served policy, a link request, a launchable app, ten minutes of its usage and a device event are
 * seeded. Afterwards, the policy row and ETag in Room, the enforcement snapshot, and the dashboard
 * caches are inspected, along with what the backend received. The snapshot and caches are read
 * through SyncParts, which pulls the app's singletons out of its Hilt component.
 */
package com.obtalio.children.jobs

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Process
import com.obtalio.children.AppTest
import com.obtalio.children.Screens.settle
import com.obtalio.children.data.ChildDashboardCache
import com.obtalio.children.sync.ChildSnapshotHolder
import com.obtalio.children.sync.ChildSyncCoordinator
import com.obtalio.core.data.TokenStore
import com.obtalio.core.engine.limit.UsageLedger
import com.obtalio.core.engine.report.DeviceEvents
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Job 14, sync loop: one pass mirrors the served policy (with its ETag) into Room and the
 * enforcement snapshot, fills the /me, usage-week and link-request caches, and uploads the
 * events, usage and scanned apps.
 */
class SyncLoopJobTest : AppTest() {

    @Test
    fun job14_syncPassMirrorsPolicyFillsCachesAndUploads() {
        seedLinkedChild()
        // The policy allows only the reader and gives it a 30-minute daily limit; both are looked
        // for again in Room and the snapshot.
        backend.setPolicy(buildJsonObject {
            putJsonArray("allowed") { add(READER) }
            putJsonObject("limits") { put(READER, 30) }
        })
        // A request raised from the supervisor's side, which later comes back in the cache as
        // direction "supervisor_to_user".
        backend.requestLinkFromSupervisor("sara@example.com")
        makeDeviceOwner()
        val pm = shadowOf(app.packageManager)
        // The reader gets a label and a MAIN/LAUNCHER activity so it appears as the launcher lists
        // apps, and so shows up in the uploaded app list.
        pm.installPackage(PackageInfo().apply { packageName = READER; applicationInfo = ApplicationInfo().apply { packageName = READER; nonLocalizedLabel = "Reader" } })
        val launcher = ComponentName(READER, "$READER.Main")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // Ten minutes of the reader today, as the platform's usage journal holds it.
        shadowOf(app.getSystemService(AppOpsManager::class.java)!!)
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        val usm = app.getSystemService(UsageStatsManager::class.java)!!
        val now = System.currentTimeMillis()
        // Resumed 11 minutes ago and paused 1 minute ago: 11 − 1 = 10 minutes of use.
        shadowOf(usm).addEvent(READER, now - 11 * 60_000L, UsageEvents.Event.ACTIVITY_RESUMED)
        shadowOf(usm).addEvent(READER, now - 60_000L, UsageEvents.Event.ACTIVITY_PAUSED)
        // UsageLedger reads from this manager, so it must be initialised before the sync pass asks
        // for usage.
        UsageLedger.init(usm) // as the enforcement service does when it starts
        // Gives the event upload something to send; it is matched by type after the pass.
        DeviceEvents.raise("sync_test_event", detail = "x")

        val sync = SyncParts.of<ChildSyncCoordinator>(app)
        // Every poll asks for another immediate sync until the backend has received apps, usage
        // and events, for up to 20 seconds.
        assertTrue(settle(20_000) {
            sync.requestImmediateSync()
            with(backend.received) { apps.isNotEmpty() && usage.isNotEmpty() && events.isNotEmpty() }
        })

        val row = runBlocking { app.database.childPolicyDao().current() }
        assertEquals("active", row?.mode)
        assertTrue(row!!.allowedJson.contains(READER))
        assertNotNull(runBlocking { SyncParts.of<TokenStore>(app).currentPolicyEtag() })
        // The snapshot is polled separately, since it may be updated after the Room write.
        assertTrue(settle(5_000) { SyncParts.of<ChildSnapshotHolder>(app).snapshot.value.limits[READER] == 30 })

        val cache = SyncParts.of<ChildDashboardCache>(app)
        assertEquals("Sara", runBlocking { cache.currentMe() }?.supervisor?.name)
        // The cached usage week must hold seven days.
        assertEquals(7, runBlocking { cache.observeUsageWeek().first() }?.value?.days?.size)
        val links = runBlocking { cache.observeLinkRequests().first() }?.value?.linkRequests.orEmpty()
        assertEquals(listOf("supervisor_to_user"), links.map { it.direction })

        assertTrue(backend.received.events.any { it["type"]?.jsonPrimitive?.content == "sync_test_event" })
        assertTrue(backend.received.apps.last().toString().contains(READER))
        assertTrue(backend.received.usage.last().toString().contains(READER))
    }

    private companion object {
        /**
         * Shared by the policy, the installed package, the usage events and the upload checks.
         */
        const val READER = "com.example.reader"
    }
}
