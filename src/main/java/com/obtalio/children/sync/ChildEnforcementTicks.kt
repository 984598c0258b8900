package com.obtalio.children.sync

import android.util.Log
import com.obtalio.core.data.repo.InstalledAppsRepository
import com.obtalio.core.engine.hardening.AdbLockScheduler
import com.obtalio.core.engine.policy.UnsuspendablePackages
import com.obtalio.core.engine.spi.EnforcementTick
import com.obtalio.core.engine.spi.EngineHooks
import com.obtalio.core.engine.teardown.Teardown
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Per-beat enforcement work for the child engine.
 */
@Singleton
class ChildEnforcementTicks @Inject constructor(
    private val snapshots: ChildSnapshotHolder,
    private val teardown: Teardown,
    private val installedApps: InstalledAppsRepository,
    private val adbLock: AdbLockScheduler,
    private val strictSilence: ChildStrictSilence,
    private val callBlock: ChildCallBlock,
    private val modeRunReporter: ChildModeRunReporter,
) : EnforcementTick {

    /** Background scope for the tick's suspending work. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Last set written to installedApps. Null means nothing has been written yet, so the first
     * tick always writes. Only the single in-flight job touches it.
     */
    private var mirroredUnsuspendable: Set<String>? = null
    /**
     * Lets at most one launched job run at a time across ticks.
     */
    private val inFlight = AtomicBoolean(false)

    /** Wire this tick into the shared enforcement loop. */
    fun register() {
        EngineHooks.addTick(this)
        // Also run the strict-silence tick on the same beat.
        EngineHooks.addTick(strictSilence)
    }

    override fun onTick(nowMs: Long) {
        // Re-fold the snapshot against the clock first, synchronously, so a beat dropped
        // while earlier work is still in flight can't defer it.
        try { snapshots.refreshForClock(nowMs) } catch (e: Exception) { Log.e(TAG, "Could not re-fold the snapshot against the clock", e) }

        // A beat that arrives while earlier work is still running is dropped, not queued. The
        // clock re-fold above has already run for it.
        if (!inFlight.compareAndSet(false, true)) return
        scope.launch {
            try {
                when {
                    // A teardown in progress is owned by the teardown job alone; resume it
                    // instead of enforcing.
                    EngineHooks.teardown.inProgress() -> teardown.resume()
                    else -> {
                        callBlock.reconcile(nowMs)
                        // Report the resolved running mode.
                        reportModeRun(nowMs)
                        mirrorUnsuspendable()
                        adbLock.enforceIfDue()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Tick work failed", e)
            } finally {
                // Cleared in finally so a failed job doesn't block every later tick.
                inFlight.set(false)
            }
        }
    }

    /**
     * Resolve the snapshot's running mode and hand it to [modeRunReporter]. Errors are
     * logged and swallowed so telemetry never breaks enforcement.
     */
    private suspend fun reportModeRun(nowMs: Long) {
        try {
            val snapshot = snapshots.snapshot.value
            val resolved = ChildModes.resolve(snapshot, nowMs)
            val endsAt = ChildModes.endsAtMs(snapshot, nowMs)
            modeRunReporter.reportIfChanged(resolved, endsAt)
        } catch (e: Exception) {
            Log.e(TAG, "Could not report the running mode", e)
        }
    }

    private suspend fun mirrorUnsuspendable() {
        val current = UnsuspendablePackages.current()
        // Set equality compares contents, so the repository is written only when the membership
        // changes.
        if (current == mirroredUnsuspendable) return
        installedApps.setUnsuspendable(current)
        // Recorded only after the write returns. If setUnsuspendable throws, the next tick retries
        // it.
        mirroredUnsuspendable = current
        Log.d(TAG, "Mirrored ${current.size} unsuspendable package(s)")
    }

    private companion object {
        const val TAG = "ChildTicks"
    }
}
