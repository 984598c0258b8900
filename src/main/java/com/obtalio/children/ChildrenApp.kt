package com.obtalio.children

import android.content.Context
import android.util.Log
import com.obtalio.children.data.ChildPolicyEntity
import com.obtalio.children.data.ChildrenDatabase
import com.obtalio.children.engine.receiver.AdminReceiver
import com.obtalio.children.location.ChildLocationGate
import com.obtalio.children.policy.ChildProtectedPackages
import com.obtalio.children.sync.ChildDnsHost
import com.obtalio.children.sync.ChildLapseSeed
import com.obtalio.children.sync.ChildLapseStore
import com.obtalio.children.sync.ChildProtectionGate
import com.obtalio.children.sync.ChildRunRemovals
import com.obtalio.children.sync.ChildSyncBootstrap
import com.obtalio.children.sync.LapseSeed
import com.obtalio.children.ui.locale.AppLanguage
import com.obtalio.core.data.locale.AppLocales
import com.obtalio.core.engine.EngineConfig
import com.obtalio.core.engine.EngineConfigHolder
import com.obtalio.core.engine.KioskAliases
import com.obtalio.core.engine.KioskShape
import com.obtalio.core.engine.LiftFloor
import com.obtalio.core.engine.dns.DnsFallback
import com.obtalio.core.engine.dns.PrivateDnsHostOverride
import com.obtalio.core.engine.policy.AllowlistDecider
import com.obtalio.core.engine.report.ProcessStart
import com.obtalio.core.engine.service.AppBlockerService
import com.obtalio.core.engine.spi.EngineHooks
import com.obtalio.core.engine.spi.LocationGate
import com.obtalio.core.engine.time.TrueZones
import com.obtalio.core.network.installlog.InstallLog
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * The children's app - the device being watched. The whole shared Engine is
 * wired here: its configuration, its hooks and the watchdog service.
 */
@HiltAndroidApp
class ChildrenApp : Hilt_ChildrenApp() {

    /**
     * The enforcement database - read when seeding the lapse (see onCreate).
     */
    @Inject
    lateinit var database: ChildrenDatabase

    /**
     * Boot of synchronization - started in Application.onCreate.
     */
    @Inject
    lateinit var syncBootstrap: ChildSyncBootstrap

    override fun attachBaseContext(base: Context) {
        // attachBaseContext runs before onCreate, so wrapping here makes resources resolve through
        // AppLocales from the first lookup.
        super.attachBaseContext(AppLocales.wrap(base))
    }

    override fun onCreate() {
        // Hilt injects database and syncBootstrap inside super.onCreate(), so neither lateinit
        // field may be touched before this call.
        super.onCreate()

        // Removal tracking is tied to the application context and started
        // before any UI.
        ChildRunRemovals.init(this)

        // Marks the process start; pending install-log entries are sent in
        // the background.
        ProcessStart.mark(this)
        InstallLog.sendPendingInBackground(this)

        // Engine configuration: mirror and site addresses, DNS host (with the
        // private DNS host override taken from ChildDnsHost), kiosk shape and
        // the DNS fallback.
        EngineConfigHolder.bind(
            EngineConfig(
                ServerSetting.url("https://famwatch.example/download/apps.json"),
                ServerSetting.url("https://famwatch.example"),
                "",
                "children.dns.famwatch.example",
                AdminReceiver::class.java.name,
                KioskAliases.oneScreen(ENDED_HOME_ALIAS),
                "com.obtalio.children.extra.REMINDER_K",
                "com.obtalio.children.UPDATE_INSTALL_RESULT",
                0L,
                LiftFloor(true, true, true),
                true,
                KioskShape.SUPERVISED,
                PrivateDnsHostOverride { ChildDnsHost.current(this) },
                DnsFallback(
                    "your-profile-id.dns.nextdns.io",
                    ServerSetting.address("203.0.113.10"),
                    ServerSetting.address("45.90.28.0"),
                ),
            )
        )
        TrueZones.ensureLoaded(this)

        // The signals of the shared Engine are plugged here:
        //  - ProtectionGate
        //  - LocationGate
        //  - PolicyDecider
        //  - ProtectedPackages
        // The lapse store is seeded once before it is handed to the
        // protection gate and the location gate.
        val lapse = ChildLapseStore(this)
        // Seeding runs before the store is handed to the gates below, so they first see it already
        // seeded, or left undecided on failure.
        seedLapseOnce(lapse)
        EngineHooks.protection = ChildProtectionGate(lapse)
        // The lambda reads the lapse store each time the hook fires, not once at start, so later
        // changes to the store are seen.
        EngineHooks.location = LocationGate { ChildLocationGate.dueNow(lapse) }
        EngineHooks.policyDecider = AllowlistDecider
        EngineHooks.protectedPackages = resolveProtectedPackages()
        // Language: the app language is applied at start.
        AppLanguage.bootstrap(this)
        // A failure to start the sync layer must not keep the watchdog below
        // from starting; enforcement then runs from the last mirror.
        try {
            // Caught so that AppBlockerService.start below is always reached, even when the sync
            // layer cannot start.
            syncBootstrap.start()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Could not start the sync layer - enforcing from the last mirror", e)
        }

        // The watchdog is always started.
        AppBlockerService.start(this)
    }

    /**
     * Seeds the lapse store once through [ChildLapseSeed] and logs the
     * outcome. When nothing could be decided ([LapseSeed.UNREADABLE] or
     * [LapseSeed.WRITE_FAILED]) the next start asks again.
     */
    private fun seedLapseOnce(lapse: ChildLapseStore) {
        try {
            // Any exception thrown here is caught below, so a seeding failure never stops the
            // hooks, the sync layer or the watchdog from starting.
            when (val outcome = ChildLapseSeed.seedOnce(lapse) { readLastAppliedPolicy() }) {
                // An earlier start already decided the seed, so nothing is logged.
                LapseSeed.ALREADY_DECIDED -> Unit
                LapseSeed.SEEDED,
                LapseSeed.NOTHING_TO_SEED ->
                    android.util.Log.i(TAG, "Lapse seed: $outcome")
                LapseSeed.UNREADABLE,
                LapseSeed.WRITE_FAILED ->
                    android.util.Log.w(TAG, "Lapse seed: $outcome - nothing decided, the next start asks again")
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Could not seed the lapse store - the phone starts not served", e)
        }
    }

    /**
     * Reads the last applied policy on the IO dispatcher, giving up after
     * [SEED_READ_TIMEOUT_MS]; any failure becomes a failed [Result].
     */
    private fun readLastAppliedPolicy(): Result<ChildPolicyEntity?> =
        try {
            // This blocks the main thread while the app starts, but withTimeout caps the wait at
            // SEED_READ_TIMEOUT_MS (2,000 ms). A timeout throws a cancellation exception, which
            // the catch below turns into a failed Result instead of a crash.
            Result.success(runBlocking {
                withTimeout(SEED_READ_TIMEOUT_MS) {
                    withContext(Dispatchers.IO) { database.childPolicyDao().current() }
                }
            })
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Resolves the protected packages. If they cannot be resolved the set is
     * empty and the drawer will be suspended.
     */
    private fun resolveProtectedPackages(): Set<String> =
        try {
            // Any exception here yields an empty set rather than aborting onCreate, so the hook is
            // always set.
            ChildProtectedPackages.resolve(this)
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Could not resolve the protected floor - the drawer will be suspended", e)
            emptySet()
        }

    companion object {
        const val ENDED_HOME_ALIAS = "com.obtalio.children.ui.lock.EndedHomeAlias"
        const val SEED_READ_TIMEOUT_MS = 2_000L
        const val TAG = "ChildrenApp"
    }
}
