/*
 * Sets the phone up as device owner with an installed default dialer and the call screening role
 * held, and serves a strict lock ending in an hour. It then checks that the running blocker
 * restricts outgoing calls, silences notifications and locks volume, and that the screening
 * service rejects an incoming call.
 */
package com.obtalio.children.jobs

import android.app.NotificationManager
import android.app.role.RoleManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.UserManager
import android.telecom.Call
import android.telecom.TelecomManager
import com.obtalio.children.AppTest
import com.obtalio.children.Screens
import com.obtalio.children.sync.ChildSyncCoordinator
import com.obtalio.core.engine.calls.StrictCallScreeningService
import com.obtalio.core.engine.service.AppBlockerService
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CallDetailsBuilder

/** Job 22, calls: while a strict lock runs, incoming calls are rejected, the phone is silent and outgoing calls are restricted. */
class CallsJobTest : AppTest() {

    @Test
    fun job22_strictLockRejectsIncomingSilencesPhoneAndRestrictsOutgoing() {
        seedLinkedChild()
        makeDeviceOwner()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = DIALER; applicationInfo = ApplicationInfo().apply { packageName = DIALER }
        })
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(DIALER)
        // The role is made available and then held, so RoleManager reports the app as holding call
        // screening.
        shadowOf(app.getSystemService(RoleManager::class.java)).apply {
            addAvailableRole(RoleManager.ROLE_CALL_SCREENING); addHeldRole(RoleManager.ROLE_CALL_SCREENING)
        }
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        // Notification policy access lets the app change the interruption filter checked below.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        val users = app.getSystemService(UserManager::class.java)!!
        // The phone app is resolved at most once a minute: let the answer from before the dialer was installed run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // Truncated to whole seconds, so the served ISO text carries no fraction, for example
        // 10:15:30Z.
        val until = Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS)
        backend.setPolicy(buildJsonObject {
            putJsonArray("allowed") { add(DIALER) }
            putJsonObject("schedule") { put("strict_lock_enabled", true); put("strict_lock_until", until.toString()) }
        })
        // Asks for a sync now, so the new policy reaches the phone without waiting for the sync
        // interval.
        SyncParts.of<ChildSyncCoordinator>(app).requestImmediateSync()

        val blocker = Robolectric.buildService(AppBlockerService::class.java).create().startCommand(0, 1)
        try {
            // Polls for up to 20 seconds for both the outgoing-call restriction and
            // INTERRUPTION_FILTER_NONE, the filter that lets no interruptions through.
            assertTrue("outgoing calls restricted", Screens.settle(20_000) {
                users.hasUserRestriction(UserManager.DISALLOW_OUTGOING_CALLS) &&
                    notifications.currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE
            })
            assertTrue("volume locked", users.hasUserRestriction(UserManager.DISALLOW_ADJUST_VOLUME))

            // The screening service is only created, with no start command, and onScreenCall is
            // called on it directly.
            val screening = Robolectric.buildService(StrictCallScreeningService::class.java).create().get()
            screening.onScreenCall(CallDetailsBuilder.newBuilder().setCallDirection(Call.Details.DIRECTION_INCOMING).build())
            // The shadow keeps the last response the service gave through respondToCall.
            val incoming = shadowOf(screening).lastRespondToCallInput.get().callResponse
            assertTrue(incoming.disallowCall && incoming.rejectCall && incoming.skipNotification)

        } finally {
            // Destroying the blocker in finally stops it even if an assertion fails.
            blocker.destroy()
        }
    }

    private companion object {
        const val DIALER = "com.example.dialer"
    }
}
