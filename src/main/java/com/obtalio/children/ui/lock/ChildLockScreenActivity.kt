package com.obtalio.children.ui.lock

import android.app.ActivityManager
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obtalio.children.data.ChildPolicyEntity
import com.obtalio.children.sync.ChildLapseStore
import com.obtalio.children.sync.ChildModes
import com.obtalio.children.sync.ChildModesCodec
import com.obtalio.children.sync.ChildSnapshotHolder
import com.obtalio.children.ui.apps.AllowedAppUi
import com.obtalio.children.ui.apps.AllowedAppsView
import com.obtalio.children.ui.apps.ChildAppsFeed
import com.obtalio.children.ui.locale.AppLanguage
import com.obtalio.core.data.locale.AppLocales
import com.obtalio.core.design.ModePalettes
import com.obtalio.core.design.ObtalioAccent
import com.obtalio.core.design.ObtalioTheme
import com.obtalio.core.engine.mode.Kiosk
import com.obtalio.core.engine.mode.KioskScreen
import com.obtalio.core.engine.mode.Lifeline
import com.obtalio.core.engine.mode.LifelineResolver
import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.spi.EngineHooks
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject

/**
 * The kiosk wall shown to the child while a wall is due.
 *
 * The face is resolved by [ChildModes] from the enforcement snapshot and the wall clock. While the
 * engine is enforcing, the activity pins itself in lock task mode and only launches packages that
 * are lock-task permitted. When no wall is due it releases the lock task and finishes.
 */
@AndroidEntryPoint
class ChildLockScreenActivity : Hilt_ChildLockScreenActivity() {

    @Inject lateinit var snapshots: ChildSnapshotHolder

    @Inject lateinit var lifelineResolver: LifelineResolver

    @Inject lateinit var lapseStore: ChildLapseStore

    @Inject lateinit var appsFeed: ChildAppsFeed

    /**
     * Lazy, so the feed is observed once per activity and the same flow is collected across
     * recompositions.
     */
    private val appsFlow: Flow<AllowedAppsView?> by lazy { appsFeed.observe() }

    /**
     * The kiosk last drawn, or null while none has been drawn. It is reported to [KioskScreen] as
     * shown on resume and as hidden on pause. [onKioskDrawn] is the one place it is written.
     */
    @Volatile private var shownKiosk: Kiosk? = null

    override fun attachBaseContext(base: Context) {
        AppLanguage.followSystem(base)
        super.attachBaseContext(AppLocales.wrap(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Always enabled, so the back press is consumed and the wall stays.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { /* a wall is not dismissible */ }
        })

        setContent {
            val snapshot by snapshots.snapshot.collectAsStateWithLifecycle()
            val folded by snapshots.folded.collectAsStateWithLifecycle()
            val lapse by lapseStore.changes.collectAsStateWithLifecycle(initialValue = lapseStore.current())
            // Enforcement is re-read only when the lapse changes, not on every recomposition or
            // tick.
            val enforcing = remember(lapse) { EngineHooks.enforcing() }
            // Wall clock, so the face is re-resolved as time passes.
            val nowMs = rememberWallTicker()
            val resolved = remember(snapshot, enforcing, nowMs) { faceFor(snapshot, enforcing, nowMs) }

            // Records the kiosk this composition drew (see [shownKiosk]).
            LaunchedEffect(resolved.kiosk) { onKioskDrawn(resolved.kiosk) }

            // With no wall due the screen closes, unless the engine is enforcing and no snapshot
            // has arrived yet; then it waits for the first one.
            val awaiting = snapshot === EnforcementSnapshot.EMPTY && enforcing
            // The guard against `awaiting` stops an empty first snapshot from closing the wall
            // while enforcing.
            if (resolved.kiosk == Kiosk.NONE && !awaiting) {
                // Keyed on Unit, so it runs once each time this branch enters the composition, not
                // on every tick.
                LaunchedEffect(Unit) {
                    Log.i(TAG, "finishing: no wall is due, lifecycle=${snapshot.lifecycle.state}")
                    releaseAndFinish()
                }
            }

            // The lifeline is resolved again only when the snapshot changes.
            val lifeline = remember(snapshot) { lifelineResolver.resolve() }
            when (resolved.kiosk) {
                Kiosk.STATE -> ObtalioTheme(darkTheme = true, accent = ObtalioAccent.MOON, ModePalettes.renewal) {
                    StateWall(lifeline)
                }

                // Nothing is drawn; see `awaiting`.
                Kiosk.NONE -> Unit

                else -> ObtalioTheme(darkTheme = true, accent = ObtalioAccent.MOON) {
                    ModeWallRoot(resolved, snapshot, folded, nowMs)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The drawn kiosk is in front again.
        shownKiosk?.let { KioskScreen.onShown(it) }
        pinToScreen()
    }

    override fun onPause() {
        super.onPause()
        shownKiosk?.let { KioskScreen.onHidden(it) }
    }

    private fun faceFor(
        snapshot: EnforcementSnapshot,
        enforcing: Boolean,
        nowMs: Long,
    ): Resolved =
        if (enforcing) {
            ChildModes.resolve(snapshot, nowMs)
        } else {
            Resolved.NONE
        }

    /** The face that actually came out of composing this pass (see [shownKiosk]). */
    internal fun onKioskDrawn(kiosk: Kiosk) {
        // NONE is never stored, so shownKiosk keeps the last real kiosk and onPause can still
        // report it as hidden.
        if (kiosk == Kiosk.NONE) return
        shownKiosk = kiosk
        // Reported here only when already resumed; otherwise onResume reports it, so a kiosk drawn
        // before resume is not reported twice.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) KioskScreen.onShown(kiosk)
    }

    /** The [Kiosk.STATE] face: the lifeline's tiles, each launched inside the lock task. */
    @Composable
    private fun StateWall(lifeline: Lifeline) {
        val tiles = rememberLifelineTiles(lifeline.tiles)
        EndedFace(tiles = tiles, onLaunch = ::launchAllowed)
    }

    @Composable
    private fun ModeWallRoot(
        resolved: Resolved,
        snapshot: EnforcementSnapshot,
        folded: ChildPolicyEntity?,
        nowMs: Long,
    ) {
        val modes = remember(folded) { ChildModesCodec.decode(folded?.customModesJson) }
        // No wall for this face: nothing is drawn.
        val wall = remember(resolved, snapshot, modes, nowMs) {
            modeWallFor(resolved, snapshot, modes, nowMs)
        } ?: return

        // The child's apps, matched against the packages the wall lists.
        val apps by appsFlow.collectAsStateWithLifecycle(initialValue = null)
        val tiles = remember(wall.apps, apps) {
            // Until the feed's first emission the app list is taken as empty.
            modeWallTiles(wall.apps, apps?.apps ?: emptyList(), packageName)
        }
        ModeWallFace(
            wall,
            tiles,
            nowMs,
            snapshot.modeSettings.timeZoneId,
            ::launchApp,
        )
    }

    /**
     * Close this screen and give the device back. Nothing happens while the activity is already
     * finishing or destroyed, or while a teardown is in progress.
     */
    internal fun releaseAndFinish() {
        if (isFinishing || isDestroyed) return
        // The lock task and the activity are left as they are during a teardown.
        if (EngineHooks.teardown.inProgress()) return
        try {
            val manager = getSystemService(ActivityManager::class.java)
            // stopLockTask is called only when a lock task is active.
            if (manager != null && manager.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE) {
                stopLockTask()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Could not leave the lock task", e)
        }
        // Reached even when leaving the lock task threw, so the screen still closes.
        finish()
    }

    /** Tapping a lifeline tile launches it inside the lock task. */
    internal fun launchAllowed(tile: ChildLockTile) {
        launchInsideLock(tile.packageName)
    }

    /** Tapping a Mode wall tile launches it inside the lock task. */
    internal fun launchApp(app: AllowedAppUi) {
        // A depleted app is not launched.
        if (app.depleted) return
        launchInsideLock(app.packageName)
    }

    private fun pinToScreen() {
        try {
            // Pin only while the engine is enforcing.
            if (!EngineHooks.enforcing()) return
            // Without permission for this package the screen is shown unpinned.
            if (!deviceOwnerManager.isLockTaskPermitted(packageName)) return

            val manager = getSystemService(ActivityManager::class.java)
            // startLockTask is skipped when a lock task is already running, so each resume does
            // not start it again.
            if (manager?.lockTaskModeState == ActivityManager.LOCK_TASK_MODE_NONE) startLockTask()
        } catch (e: Exception) {
            Log.e(TAG, "Could not enter lock task", e)
        }
    }

    /**
     * Launches [packageName] in a new task with lock task enabled. Packages that are not
     * lock-task permitted are not launched.
     */
    private fun launchInsideLock(packageName: String) {
        try {
            // The permitted set is read fresh on every launch.
            if (!deviceOwnerManager.isLockTaskPermitted(packageName)) {
                Log.w(TAG, "$packageName is not lock-task permitted - not launching")
                return
            }

            // A package with no launch intent is silently skipped.
            val launch = packageManager.getLaunchIntentForPackage(packageName) ?: return
            // A new task is needed because the app is launched into its own task.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Lock task is enabled for the launch so the app runs inside the lock task rather than
            // leaving it.
            val options = ActivityOptions.makeBasic().setLockTaskEnabled(true).toBundle()
            startActivity(launch, options)
        } catch (e: Exception) {
            Log.e(TAG, "Could not launch $packageName", e)
        }
    }

    /**
     * Built from the application context, so it does not hold this activity.
     */
    private val deviceOwnerManager: DeviceOwnerManager by lazy { DeviceOwnerManager(applicationContext) }

    private companion object {
        const val TAG = "ChildLockScreen"
    }
}
