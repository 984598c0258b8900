package com.obtalio.core.engine.mode

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.SystemClock
import com.obtalio.core.data.locale.AppLocales
import com.obtalio.core.engine.EngineConfigHolder
import com.obtalio.core.engine.KioskShape
import com.obtalio.core.engine.R
import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.service.AppBlockerService
import com.obtalio.core.engine.spi.EngineHooks
import com.obtalio.core.engine.spi.KioskGate
import com.obtalio.core.engine.time.TrueZones
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The device-owner kiosk enforcer. Every enforcement tick calls [sync], which puts the device into
 * the kiosk state the desired mode names and brings the kiosk home forward when the foreground app
 * is out of reach.
 *
 * It never throws; a failed pass simply tries again on the next tick.
 *
 * Without device owner it does nothing.
 */
class KioskAsserter(
    context: Context,
    private val deviceOwnerManager: DeviceOwnerManager,
    private val controller: KioskController
) : KioskGate {

    private val appContext = context.applicationContext

    private val selfPackage = appContext.packageName

    // The kiosk shape from the installed engine config; COMMITMENT when none is set.
    private val shape: KioskShape = EngineConfigHolder.current()?.kioskShape ?: KioskShape.COMMITMENT

    /**
     * Decides whether an emergency call may pass through the kiosk, reading the monotonic clock
     * and the live call audio.
     */
    private val emergencyCalls = EmergencyCallWindow(
        SystemClock::elapsedRealtime,
        ::phoneCallUnderWay
    )

    // Last time the kiosk home was launched; used to throttle relaunches.
    @Volatile
    private var lastLaunchAtElapsed: Long = 0

    private companion object {
        private const val TAG = "AdultsKioskAssert"

        /** Audio modes that mean a call is ringing or under way. */
        private val LIVE_CALL_MODES = setOf(
            AudioManager.MODE_RINGTONE,
            AudioManager.MODE_IN_CALL,
            AudioManager.MODE_IN_COMMUNICATION
        )

        /** Arabic locale with Latin digits, used for the status clock. */
        private const val ARABIC_LATIN_DIGITS = "ar-EG-u-nu-latn"
        /**
         * Formats like "9:05 PM" in English.
         */
        private const val CLOCK_PATTERN = "h:mm a"
        private const val MINUTE_MS = 60_000L
    }

    /** The status is republished only when this key changes. */
    private data class StatusKey(
        val kiosk: Kiosk,
        val label: String?,
        val endsAtMinute: Long?,
        val language: String
    )

    @Volatile
    private var lastStatusKey: StatusKey? = null

    /** Whether the kiosk state has been reconciled since the last stand-down. */
    @Volatile
    private var reconciled = false

    /**
     * One tick's application of the desired state to the kiosk. Never throws.
     * [screenInteractive] and [underKeyguard] decide whether bringing the kiosk forward is welcome.
     */
    override fun sync(
        desired: Resolved,
        foregroundPackage: String?,
        screenInteractive: Boolean,
        underKeyguard: Boolean,
        foregroundResumed: Boolean
    ) {
        try {
            // Nothing runs while a teardown is in progress.
            if (EngineHooks.teardown.inProgress()) return
            if (deviceOwnerManager.isDeviceOwner()) {
                if (!EngineHooks.enforcing()) {
                    // Not enforcing: no kiosk.
                    KioskScreen.forgetShown()
                    // Leaving the kiosk goes through applyKiosk with NONE and no front, so the
                    // exit still honours the reconciled flag.
                    applyKiosk(Resolved.NONE, EngineHooks.snapshot())
                    return
                }
                // Until the snapshot loads, nothing is entered, exited or published.
                if (!EngineHooks.snapshotLoaded()) return
                val snapshot = EngineHooks.snapshot()
                // The emergency-call answer feeds both the kiosk's package list and the reach check below.
                val emergencyCall = applyKiosk(
                    desired,
                    snapshot,
                    EmergencyCallWindow.Front(foregroundPackage, foregroundResumed, underKeyguard)
                )
                // This is published before the active check, so an inactive mode still replaces
                // the status. NONE clears it to null.
                publishStatus(desired, snapshot)

                if (!desired.active) {
                    // Standing down: the next engagement starts from 'never shown'.
                    KioskScreen.forgetShown()
                    return
                }
                // The kiosk is never launched over a dark screen or the keyguard.
                if (!screenInteractive || underKeyguard) return
                if (foregroundPackage == null) return

                if (foregroundPackage == selfPackage) {
                    // Our own app is in front: keep the right kiosk screen on top.
                    when (val fg = KioskScreen.foregroundMode) {
                        // The right screen is already up, so it is only recorded as shown and
                        // nothing is launched.
                        desired.kiosk -> KioskScreen.onShown(fg)
                        // Our app is in front but shows no kiosk screen. KioskReach decides from
                        // the shape and whether this mode has surfaced before.
                        null -> if (KioskReach.surfacesOverOwnScreen(shape, KioskScreen.hasSurfaced(desired.kiosk))) {
                            launchKiosk()
                        }
                        else -> launchKiosk() // a different mode's screen is showing
                    }
                    return
                }

                // Another app is in front: bring the kiosk back unless that app is reachable.
                val floor = KioskReach.floorCounts(
                    KioskController.aliasFor(desired.kiosk) != null,
                    KioskScreen.hasSurfaced(desired.kiosk)
                )
                // When reach rules do not apply to this kiosk and shape, any other foreground app
                // brings the kiosk back.
                if (!KioskReach.appliesTo(desired.kiosk, shape)) {
                    launchKiosk()
                } else if (!KioskReach.reachable(
                        foregroundPackage,
                        desired,
                        snapshot,
                        floor,
                        callsOnThisPass(foregroundPackage, snapshot, emergencyCall)
                    )
                ) {
                    launchKiosk()
                }
            }
        } catch (ex: Exception) {
            android.util.Log.e(TAG, "Kiosk assertion failed", ex)
        }
    }

    /**
     * Resolves the current mode, applies it to the kiosk and brings the kiosk home forward when
     * the mode is active. Never throws.
     */
    override fun assertNow() {
        try {
            // Unlike sync, this does not exit the kiosk when enforcement is off; it simply
            // returns.
            if (EngineHooks.teardown.inProgress() || !EngineHooks.enforcing()) return
            if (!(deviceOwnerManager.isDeviceOwner() && EngineHooks.snapshotLoaded())) return
            val snapshot = EngineHooks.snapshot()
            val desired = EngineHooks.modes.resolve(snapshot, EngineHooks.nowMs())
            applyKiosk(desired, snapshot)
            publishStatus(desired, snapshot)
            // This launches whatever the screen or keyguard state is. Only the 800 ms throttle can
            // hold it back.
            if (desired.active) launchKiosk()
        } catch (ex: Exception) {
            android.util.Log.e(TAG, "Could not assert the kiosk now", ex)
        }
    }

    /** Exits every kiosk and clears the status and the shown state. */
    override fun standDown() {
        try {
            controller.exitAll()
        } catch (ex: Exception) {
            android.util.Log.e(TAG, "Could not stand the kiosks down", ex)
        }
        // These resets run even when exitAll threw, so the next engagement still starts fresh.
        reconciled = false
        lastStatusKey = null
        emergencyCalls.close()
        // A later engagement starts fresh.
        KioskScreen.forgetShown()
        AppBlockerService.status = null
    }

    /**
     * Enters the kiosk for the desired mode, or exits it when the mode has no alias. Returns this
     * pass's emergency-call answer.
     */
    private fun applyKiosk(
        desired: Resolved,
        snapshot: EnforcementSnapshot,
        front: EmergencyCallWindow.Front? = null
    ): Boolean {
        // Only STRICT under the SUPERVISED shape asks for an emergency-call pass. Every other
        // combination passes false as the first argument.
        val emergencyCall = emergencyCalls.allows(
            desired.kiosk == Kiosk.STRICT && shape == KioskShape.SUPERVISED,
            front,
            snapshot
        )
        val gameAlias = KioskController.aliasFor(desired.kiosk)
        if (gameAlias == null) {
            // Exit once after a stand-down, then only when a kiosk is still active.
            if (controller.current != Kiosk.NONE || !reconciled) {
                reconciled = true
                controller.exit()
            }
            return emergencyCall
        }
        reconciled = true
        controller.enter(
            KioskSpec(
                desired.kiosk,
                gameAlias,
                KioskLockTask.packages(
                    desired.kiosk,
                    desired.allowed ?: emptySet(),
                    snapshot,
                    selfPackage,
                    shape,
                    emergencyCall
                ),
                KioskController.featuresFor(desired.kiosk, shape)
            )
        )
        return emergencyCall
    }

    /** Call facts for the reach check; only the SUPERVISED shape uses them. */
    private fun callsOnThisPass(
        foregroundPackage: String,
        snapshot: EnforcementSnapshot,
        emergencyCall: Boolean
    ): KioskReach.Calls? {
        if (shape != KioskShape.SUPERVISED) return null
        return KioskReach.Calls(
            emergencyCall,
            foregroundPackage in snapshot.lockTaskOnly && callRingingOrUnderWay()
        )
    }

    /** Whether a call is ringing or under way; false when the audio mode can't be read. */
    private fun callRingingOrUnderWay(): Boolean = try {
        // This counts ringing and in-communication modes too. phoneCallUnderWay below accepts only
        // MODE_IN_CALL.
        val mode = appContext.getSystemService(AudioManager::class.java)?.mode
        mode != null && mode in LIVE_CALL_MODES
    } catch (ex: Exception) {
        android.util.Log.w(TAG, "Could not read the audio mode", ex)
        false
    }

    /** Whether the audio mode is in-call; false when it can't be read. */
    internal fun phoneCallUnderWay(): Boolean = try {
        appContext.getSystemService(AudioManager::class.java)?.mode ==
            AudioManager.MODE_IN_CALL
    } catch (ex: Exception) {
        android.util.Log.w(TAG, "Could not read the audio mode", ex)
        false
    }

    /** Starts the home activity, at most once every 800 ms. */
    private fun launchKiosk() {
        val now = android.os.SystemClock.elapsedRealtime()
        // Throttles relaunches. The first launch after boot always passes because the field starts
        // at 0. With a launch at 10_000 ms, a tick at 10_500 is skipped (500 < 800) and a tick at
        // 10_800 launches again.
        if (now - lastLaunchAtElapsed < 800) return
        lastLaunchAtElapsed = now
        try {
            appContext.startActivity(
                Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (ex: Exception) {
            android.util.Log.e(TAG, "Could not launch the kiosk home", ex)
        }
    }

    /**
     * Publishes the status line through [AppBlockerService], only when the kiosk, label, ends-at
     * minute or language changed.
     */
    private fun publishStatus(desired: Resolved, snapshot: EnforcementSnapshot) {
        // NONE and STATE carry no end time, so their status never shows an ends-at clock.
        val endsAtMs = if (desired.kiosk != Kiosk.NONE && desired.kiosk != Kiosk.STATE) {
            ModeResolver.endsAtMs(snapshot, EngineHooks.nowMs())
        } else {
            null
        }
        val key = StatusKey(
            kiosk = desired.kiosk,
            label = desired.label,
            endsAtMinute = endsAtMs?.let { it / MINUTE_MS },
            // Part of the key so a language change republishes the status.
            language = AppLocales.active
        )
        // lastStatusKey is null after a stand-down, so the first status after that is always
        // published.
        if (key == lastStatusKey) return
        lastStatusKey = key
        val ctx = AppLocales.wrap(appContext)
        val text = when (desired.kiosk) {
            Kiosk.NONE -> null
            Kiosk.STATE -> AppBlockerService.StatusText(
                ctx.getString(R.string.mode_renewal_title),
                ctx.getString(R.string.protection_notif)
            )
            else -> AppBlockerService.StatusText(
                desired.label ?: ctx.getString(titleResFor(desired.kiosk)),
                endsAtMs?.let { ctx.getString(R.string.lock_ends_at, formatClock(it, snapshot)) }
                    ?: ctx.getString(R.string.protection_notif)
            )
        }
        AppBlockerService.status = text
    }

    private fun titleResFor(kiosk: Kiosk): Int = when (kiosk) {
        Kiosk.STRICT -> R.string.mode_strict_title
        Kiosk.STUDY -> R.string.mode_study_title
        Kiosk.SLEEP -> R.string.mode_sleep_title
        else -> R.string.mode_renewal_title
    }

    /** English, or Arabic with Latin digits. */
    private fun clockLocale(): java.util.Locale =
        if (AppLocales.active == "en") java.util.Locale.ENGLISH
        else java.util.Locale.forLanguageTag(ARABIC_LATIN_DIGITS)

    /**
     * Wall clock of [atMs] in the configured zone, falling back to the system zone; empty when it
     * can't be formatted.
     */
    private fun formatClock(atMs: Long, snapshot: EnforcementSnapshot): String {
        // If the configured zone can't be resolved, the system zone is used. If that fails too,
        // the end time becomes an empty string.
        val zone = try {
            TrueZones.resolve(snapshot.modeSettings.timeZoneId, atMs)
        } catch (ex: Exception) {
            try {
                ZoneId.systemDefault()
            } catch (ex2: Exception) {
                android.util.Log.w(TAG, "Could not format the kiosk end time", ex2)
                return ""
            }
        }
        return try {
            DateTimeFormatter.ofPattern(CLOCK_PATTERN, clockLocale())
                .withZone(zone)
                .format(Instant.ofEpochMilli(atMs))
        } catch (ex: Exception) {
            android.util.Log.w(TAG, "Could not format the kiosk end time", ex)
            ""
        }
    }

}
