package com.obtalio.children.ui.apps

import android.app.usage.UsageStatsManager
import android.content.Context
import android.util.Log
import com.obtalio.children.sync.ChildSnapshotHolder
import com.obtalio.core.data.repo.InstalledAppsRepository
import com.obtalio.core.engine.limit.UsageLedger
import com.obtalio.core.engine.permission.UsageAccess
import com.obtalio.core.engine.spi.EngineHooks
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The single owner of the Apps screen's data. The screen collects it and
 * renders; the list itself is computed by the pure [allowedApps].
 *
 * An allowed app's used/limit is arithmetic over the PIN-folded snapshot
 * ([UsageLedger] vs caps). [tickFlow] re-reads usage while someone is watching.
 */
@Singleton
class ChildAppsFeed @Inject constructor(
    @ApplicationContext private val context: Context,
    private val snapshots: ChildSnapshotHolder,
    private val installedApps: InstalledAppsRepository,
) {
    init {
        // `:core:engine` declares no Context, so the usage ledger is handed the
        // system service.
        try {
            // Runs once per process because the class is a singleton. A null service skips init
            // silently; only a thrown exception is logged.
            context.getSystemService(UsageStatsManager::class.java)?.let { UsageLedger.init(it) }
        } catch (e: Exception) {
            // Some devices/profiles have no UsageStatsManager.
            Log.w(TAG, "No usage stats service on this device", e)
        }
    }

    /**
     * Emits the live app list, re-emitting when the policy or the installed apps
     * change or when the usage tick fires. Null until the first fold.
     */
    fun observe(): Flow<AllowedAppsView?> =
        combine(
            snapshots.snapshot,
            snapshots.folded,
            installedApps.observeAll(),
            tickFlow(),
        ) { snapshot, folded, installed, _ ->
            // Folded presence decides whether there is anything to show yet.
            folded ?: return@combine null
            // One timestamp per fold, so every app is measured against the same instant and day.
            val now = EngineHooks.nowMs()
            // The zone is passed to the ledger as-is.
            val zone = snapshot.modeSettings.timeZoneId
            AllowedAppsView(
                allowlistRuns = folded.mode == "active",
                apps = allowedApps(
                    mode = folded.mode,
                    allowed = snapshot.allowedPackages,
                    limits = snapshot.limits,
                    installed = installed,
                    usageMeasured = UsageAccess.isGranted(context),
                    used = { pkg -> usedMinutes(pkg, now, zone) },
                ),
            )
        }.flowOn(Dispatchers.Default)

    /**
     * A failed read counts as 0 minutes, so one bad package does not drop the whole list.
     */
    private fun usedMinutes(packageName: String, now: Long, zone: String): Int =
        try {
            UsageLedger.usedMinutesToday(packageName, now, zone)
        } catch (e: Exception) {
            Log.w(TAG, "Could not read usage for $packageName", e)
            0
        }

    /**
     * Cold flow: each collection of observe runs its own loop, which ends when collection is
     * cancelled at delay.
     */
    private fun tickFlow(): Flow<Long> = flow {
        while (true) {
            // Emits before the first delay because combine waits for all four sources. Without
            // this the list would appear five seconds late.
            emit(EngineHooks.nowMs())
            delay(TICK_MS)
        }
    }

    private companion object {
        const val TAG = "ChildAppsFeed"

        // How often a watching usage screen re-reads. Usage has no change
        // event to key off: the used count advances while the child watches
        // the screen, so a steady tick drives the refresh.
        const val TICK_MS = 5_000L
    }
}
