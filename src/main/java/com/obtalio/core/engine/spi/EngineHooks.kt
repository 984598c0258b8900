package com.obtalio.core.engine.spi

import android.content.Context
import android.util.Log
import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.policy.BlocklistDecider
import com.obtalio.core.engine.policy.PolicyDecider
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the enforcement engine needs from its host.
 *
 * Everything here is registered by the host at boot, so the engine declares the shape
 * it needs and never names a product class. Reads fall back to a fixed default when a
 * registered hook throws.
 */
object EngineHooks {
    @Volatile var snapshots: SnapshotSource = NoSnapshots

    /**
     * Every app resolves to Resolved.NONE until a mode source is registered.
     */
    @Volatile var modes: ModeSource = ModeSource { _, _ -> Resolved.NONE }

    /** System time until the host registers its own clock. */
    @Volatile var clock: EngineClock = EngineClock { System.currentTimeMillis() }

    /**
     * Every job that must live as long as the service. Registration is idempotent:
     * adding the same tick twice does not run it twice.
     */
    private val ticks = CopyOnWriteArrayList<EnforcementTick>()

    /** Tasks that must run before the owner unlocks the device. Same registration rule as [ticks]. */
    private val directBootTasks = CopyOnWriteArrayList<DirectBootTask>()

    fun addTick(tick: EnforcementTick) {
        // Membership uses equals, so two separate lambda instances count as different ticks.
        if (tick !in ticks) ticks += tick
    }

    fun addDirectBootTask(task: DirectBootTask) {
        if (task !in directBootTasks) directBootTasks += task
    }

    /**
     * Iteration runs over a snapshot of the list, so a tick added during a pass first runs on the
     * next one. Only Exceptions are caught; an Error stops the loop.
     */
    fun runTicks(nowMs: Long, onError: (Throwable) -> Unit) {
        for (task in ticks) {
            try {
                task.onTick(nowMs)
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    /**
     * Failures follow the same rule as runTicks: each one goes to onError and the rest still run.
     */
    fun runDirectBootTasks(context: Context, onError: (Throwable) -> Unit) {
        for (task in directBootTasks) {
            try {
                task.run(context)
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    /** The current snapshot, or [EnforcementSnapshot.EMPTY] when the source throws. */
    fun snapshot(): EnforcementSnapshot = try {
        snapshots.current() ?: EnforcementSnapshot.EMPTY
    } catch (e: Exception) {
        EnforcementSnapshot.EMPTY
    }

    /**
     * True once a real snapshot has been applied, so "nothing loaded yet" can be told
     * apart from "loaded and empty".
     */
    fun snapshotLoaded(): Boolean = try {
        snapshots.loaded()
    } catch (e: Exception) {
        false
    }

    /**
     * Falls back to system time rather than zero, so a failing clock still yields a usable now.
     */
    fun nowMs(): Long = try {
        clock.nowMs()
    } catch (e: Exception) {
        System.currentTimeMillis()
    }

    /** Reports whether a teardown is in progress; never, until the host registers one. */
    @Volatile var teardown: TeardownGate = TeardownGate { false }

    /**
     * A failing gate reads as no teardown in progress.
     */
    fun tearingDown(): Boolean = try {
        teardown.inProgress()
    } catch (e: Exception) {
        false
    }

    /** Activation and enforcement state; [AlwaysProtecting] until the host registers its own. */
    @Volatile var protection: ProtectionGate = AlwaysProtecting

    /**
     * Failures read as true, matching AlwaysProtecting, so a broken gate leaves enforcement on.
     */
    fun activated(): Boolean = try {
        protection.activated()
    } catch (e: Exception) {
        true
    }

    /**
     * Fails toward true for the same reason as activated.
     */
    fun enforcing(): Boolean = try {
        protection.enforcing()
    } catch (e: Exception) {
        true
    }

    /**
     * Protection state may be written only while it actually enforces and no teardown
     * is in progress.
     */
    fun protectionWritable(): Boolean = enforcing() && !tearingDown()

    /** Null until the host registers a kiosk gate. */
    @Volatile var kiosk: KioskGate? = null

    /** Whether a location report is due; [NeverReporting] until the host registers its own. */
    @Volatile var location: LocationGate = NeverReporting

    /**
     * A failing gate reports no location report due.
     */
    fun locationDue(): Boolean = try {
        location.due()
    } catch (e: Exception) {
        false
    }

    /** The policy decider; [BlocklistDecider] until the host registers its own. */
    @Volatile var policyDecider: PolicyDecider =
        BlocklistDecider

    /** Packages registered as protected by the host; empty by default. */
    @Volatile var protectedPackages: Set<String> = emptySet()

    /** Packages registered by the host as gate doors; empty by default. */
    @Volatile var gateDoorPackages: Set<String> = emptySet()

    /** The USB-debugging lock; [NoAdbLock] until the host registers its own. */
    @Volatile var adbLock: AdbLockGate = com.obtalio.core.engine.spi.NoAdbLock

    /** Null until the host registers provisioning hooks. */
    @Volatile var provisioning: ProvisioningHooks? = null

    /** Null until the host registers an incoming-call rule. */
    @Volatile var incomingCalls: com.obtalio.core.engine.spi.IncomingCallRule? = null

    /** Where command acknowledgements are queued; null until the host registers one. */
    @Volatile var commandAcks: CommandAckQueue? = null

    /** Drawer-change listener; null until the host registers one. */
    @Volatile var drawerChanges: DrawerChangeListener? = null

    /** Calls the registered drawer-change listener, logging instead of throwing if it fails. */
    fun notifyDrawerChanged() {
        // Only Exceptions are caught; an Error still propagates.
        try {
            drawerChanges?.onDrawerChanged()
        } catch (e: Exception) {
            Log.w("CoreEngineHooks", "The drawer-change listener failed", e)
        }
    }

    /** The engine's socket onto the session flow; `null` until the host registers it. */
    @Volatile var sessionWire: SessionWire? = null

    /** Reset between unit tests so registrations cannot leak across them. */
    fun resetForTest() {
        // This must restore every default declared above; a hook left out here keeps its
        // registration into the next test.
        snapshots = NoSnapshots
        modes = ModeSource { _, _ -> Resolved.NONE }
        clock = EngineClock { System.currentTimeMillis() }
        kiosk = null
        teardown = TeardownGate { false }
        protection = AlwaysProtecting
        location = NeverReporting
        policyDecider = BlocklistDecider
        protectedPackages = emptySet()
        gateDoorPackages = emptySet()
        adbLock = com.obtalio.core.engine.spi.NoAdbLock
        provisioning = null
        sessionWire = null
        commandAcks = null
        incomingCalls = null
        drawerChanges = null
        // Clearing both lists also lets the next test register the same instances again.
        ticks.clear()
        directBootTasks.clear()
    }
}
