package com.obtalio.children.sync

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.Log

import com.obtalio.children.policy.CallBlockStep
import com.obtalio.children.policy.CallQuestion
import com.obtalio.children.policy.CallWrites
import com.obtalio.children.policy.ChildCalls
import com.obtalio.children.policy.OutgoingFacts
import com.obtalio.core.data.prefs.DeviceProtectedPrefs
import com.obtalio.core.engine.calls.StrictSessionAudio
import com.obtalio.core.engine.limit.UsageLedger
import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.permission.UsageAccess
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.spi.EngineHooks
import com.obtalio.core.engine.spi.IncomingCallRule

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Decides whether calls are blocked by the child policy.
 *
 * Incoming calls are answered through [rejects], which uses [blockedNow]; [reconcile] keeps the
 * device-owner outgoing-call flag in line with the same decision.
 */
@Singleton
class ChildCallBlock @Inject constructor(
    @ApplicationContext private val context: Context,
    private val snapshots: ChildSnapshotHolder,
) : IncomingCallRule {

    private val deviceOwner by lazy { DeviceOwnerManager(context.applicationContext) }
    private val prefs by lazy { DeviceProtectedPrefs.open(context, FILE) }

    /** The phone-app minutes used today, updated on every pass. */
    @Volatile
    private var phoneMinutesToday: Int = 0

    /**
     * Taken from the monotonic clock when this singleton is created, so the cold-start age below
     * ignores wall-clock changes.
     */
    private val startedAtElapsed = SystemClock.elapsedRealtime()

    /**
     * Carries write-tracking state between passes; each pass replaces it with what
     * ChildCalls.record returns.
     */
    private var writes = CallWrites()

    /** Whether an incoming call is rejected at [nowMs]; the same decision as [blockedNow]. */
    override fun rejects(nowMs: Long): Boolean = blockedNow(nowMs)

    /** Whether calls are blocked at [nowMs]. */
    fun blockedNow(nowMs: Long): Boolean {
        val current = snapshots.current()
        return ChildCalls.blocked(
            enforcing = EngineHooks.enforcing(),
            boundToQuietTime = snapshots.folded.value?.mode == "active",
            question = CallQuestion(
                phoneApp = snapshots.phoneApp(),
                snapshot = current,
                mode = EngineHooks.modes.resolve(current, nowMs),
                nowMs = nowMs,
                selfPackage = context.packageName,
                usedMinutesToday = { phoneMinutesToday },
            ),
        )
    }

    /** Looks at the policy and rewrites the outgoing flag when that decision changes. */
    fun reconcile(nowMs: Long) {
        // Any exception is logged and dropped, so a failed pass leaves the outgoing flag as last
        // written.
        try {
            // Nothing is written while a teardown is in progress.
            if (EngineHooks.teardown.inProgress()) return

            if (EngineHooks.enforcing()) StrictSessionAudio.probe(context)
            // Once the call-screening role is held, that is remembered.
            if (!armed() && StrictSessionAudio.isCallScreeningRoleHeld(context)) arm()

            // Refreshed before blockedNow below reads it through the usedMinutesToday lambda;
            // incoming calls between passes see the last stored value.
            phoneMinutesToday = readPhoneMinutes(nowMs)

            // Without a readable outgoing-call state there is nothing to do.
            val allowed = deviceOwner.outgoingCallsBlocked() ?: return
            val step = ChildCalls.outgoingStep(
                OutgoingFacts(
                    enforcing = EngineHooks.enforcing(),
                    // No snapshot or no policy loaded yet.
                    coldStart = ChildCalls.coldStart(
                        current = snapshots.current() == EnforcementSnapshot.EMPTY ||
                            snapshots.folded.value == null,
                        elapsedMs = SystemClock.elapsedRealtime() - startedAtElapsed,
                    ),
                    armed = armed(),
                    blocked = blockedNow(nowMs),
                    restricted = allowed,
                    sparesInternetCalls = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE,
                ),
            )
            writes = ChildCalls.record(writes, step)
            if (writes.firstRepeat) {
                Log.w(TAG, "The last write did not take ($step): trying once a minute")
            }
            // Teardown is checked again because it may have started during this pass; writing then
            // would re-apply the flag.
            if (writes.writesNow && !EngineHooks.teardown.inProgress()) write(step)
        } catch (e: Exception) {
            Log.e(TAG, "Call block pass failed", e)
        }
    }

    /** The phone-app minutes used today; 0 when there is no phone app. */
    private fun readPhoneMinutes(nowMs: Long): Int {
        val current = snapshots.current()
        val phoneApp = snapshots.phoneApp() ?: return 0
        val limitMinutes = current.limits[phoneApp]
        return ChildCalls.minutesForLimit(
            limitMinutes,
            haveUsageAccess = limitMinutes == null || UsageAccess.isGranted(context),
        ) {
            UsageLedger.usedMinutesToday(phoneApp, nowMs, current.modeSettings.timeZoneId)
        }
    }

    private fun write(step: CallBlockStep) {
        // True only for BLOCK; every other step clears the device-owner flag.
        val allowed = step == CallBlockStep.BLOCK
        deviceOwner.setOutgoingCallsBlocked(allowed)
        Log.i(TAG, if (allowed) "Calls are blocked: the phone is not allowed" else "Calls are allowed again")
    }

    /**
     * Stays false until arm(); this class only ever writes true.
     */
    private fun armed(): Boolean = prefs.getBoolean(KEY_ARMED, false)

    private fun arm() {
        prefs.edit().putBoolean(KEY_ARMED, true).apply()
        Log.i(TAG, "The call-screening role is held: calls follow the phone app from now on")
    }

    private companion object {
        const val TAG = "ChildCallBlock"
        const val FILE = "child_call_block"
        const val KEY_ARMED = "armed"
    }
}
