/*
 * Sets up the enforcement engine at process start and then starts syncing. It installs this app's
 * clock, teardown gate, event sink and mode implementations into the global EngineHooks, and
 * starts the snapshot holder. The sync coordinator is started later, once the user's storage is
 * readable. start() sets the clock and teardown gate first, and the ticks are registered only
 * after every other hook is assigned. Both the coordinator launch and the event writes run in one
 * IO scope.
 */
package com.obtalio.children.sync

import android.content.Context
import android.os.SystemClock
import android.util.Log

import com.obtalio.core.data.prefs.TeardownStore
import com.obtalio.core.data.repo.EventsRepository
import com.obtalio.core.engine.hardening.AdbLockScheduler
import com.obtalio.core.engine.mode.KioskAsserter
import com.obtalio.core.engine.mode.KioskController
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.policy.TrustedClock
import com.obtalio.core.engine.report.DeviceEvent
import com.obtalio.core.engine.report.DeviceEventSink
import com.obtalio.core.engine.report.DeviceEvents
import com.obtalio.core.engine.report.ProcessStart
import com.obtalio.core.engine.spi.DrawerChangeListener
import com.obtalio.core.engine.spi.EngineClock
import com.obtalio.core.engine.spi.EngineHooks
import com.obtalio.core.engine.spi.SnapshotFeed
import com.obtalio.core.engine.spi.TeardownGate

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Wires the enforcement engine's hooks at process start and starts the sync coordinator once
 * the user's storage is readable.
 */
@Singleton
class ChildSyncBootstrap @Inject constructor(
    @ApplicationContext private val context: Context,
    private val snapshotHolder: ChildSnapshotHolder,
    private val coordinator: ChildSyncCoordinator,
    private val events: EventsRepository,
    private val teardown: TeardownStore,
    private val ticks: ChildEnforcementTicks,
    private val provisioning: ChildProvisioningBinder,
    private val commandAcks: ChildCommandAckBinder,
    private val adbLock: AdbLockScheduler,
    private val callBlock: ChildCallBlock,
) {
    /**
     * With SupervisorJob, a failing child coroutine, such as an event write or the coordinator
     * launch, does not cancel the scope or its other children.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun start() {
        val clock = TrustedClock(context)
        // Engine time comes from TrustedClock rather than being read straight from the system
        // clock.
        EngineHooks.clock = EngineClock { clock.nowMs() }
        // The lambda reads halted on each call, so a later halt is seen by every later tick.
        EngineHooks.teardown = TeardownGate { teardown.halted }
        bindEventSink()
        bindModes()
        snapshotHolder.start()
        // The coordinator waits until the user's storage is readable.
        scope.launch {
            // Suspends until the unlock check passes; coordinator.start() then runs on the IO
            // dispatcher.
            SnapshotFeed.awaitReadable({ ProcessStart.isUserUnlocked(context) })
            coordinator.start()
        }
    }

    /** Binds this app's implementations into the engine's hooks and registers the ticks. */
    private fun bindModes() {
        val owner = DeviceOwnerManager(context)
        val kiosk = KioskController(owner)
        EngineHooks.modes = ChildModes
        // The lambdas read EngineHooks and elapsedRealtime each time they are called, so the gate
        // sees the current snapshot and a boot-based clock that wall-clock changes do not move.
        EngineHooks.kiosk = ColdStartKioskGate(
            inner = KioskAsserter(context, owner, kiosk),
            snapshot = { EngineHooks.snapshot() },
            enforcing = { EngineHooks.enforcing() },
            nowElapsed = { SystemClock.elapsedRealtime() },
        )
        EngineHooks.adbLock = adbLock
        EngineHooks.provisioning = provisioning
        EngineHooks.commandAcks = commandAcks
        EngineHooks.incomingCalls = callBlock
        EngineHooks.drawerChanges = DrawerChangeListener { coordinator.onDrawerChanged() }
        ticks.register()
    }

    /** Records engine-side device events in the local log once storage is readable. */
    private fun bindEventSink() {
        // Each event gets its own coroutine, so events written before unlock wait without blocking
        // the caller, and their order in storage is not guaranteed.
        DeviceEvents.bind(object : DeviceEventSink { override fun write(event: DeviceEvent) {
            scope.launch {
                try {
                    SnapshotFeed.awaitReadable({ ProcessStart.isUserUnlocked(context) })
                    // A null detail is stored as an empty string.
                    events.record(event.type, event.atMs, event.detail.orEmpty())
                } catch (e: Exception) {
                    Log.e(TAG, "Could not persist a ${event.type} event", e)
                }
            }
        } })
    }

    private companion object {
        const val TAG = "ChildBootstrap"
    }
}
