package com.obtalio.core.engine.mode

import android.app.admin.DevicePolicyManager
import android.os.Build
import android.os.SystemClock
import android.util.Log
import com.obtalio.core.engine.EngineConfigHolder
import com.obtalio.core.engine.KioskAliases
import com.obtalio.core.engine.KioskShape
import com.obtalio.core.engine.policy.DeviceOwnerManager

/**
 * Owns the settled HOME kiosk and applies it through [DeviceOwnerManager]: lock-task
 * packages and features, the HOME alias, the persistent preferred HOME and the
 * create-windows block.
 *
 * [enter] is idempotent and re-asserting: calling it again with the same spec
 * re-applies everything once [REASSERT_INTERVAL_MS] has passed since the last apply.
 */
class KioskController(
    private val deviceOwnerManager: DeviceOwnerManager,
) {
    /**
     * The [KioskSpec] currently held. Cleared by [exit] / [exitAll]. Null when
     * nothing is held.
     */
    @Volatile private var applied: KioskSpec? = null

    /**
     * The kiosk currently held — [Kiosk.NONE] when it's down. Derived from
     * [applied] rather than tracked separately, so the two can never drift.
     */
    val current: Kiosk get() = applied?.kiosk ?: Kiosk.NONE

    /**
     * elapsedRealtime of the last full apply. [enter] skips an identical spec until
     * [REASSERT_INTERVAL_MS] has passed, so repeated calls don't reissue the DPM
     * writes every time.
     */
    @Volatile private var appliedAtElapsed: Long = 0L

    /**
     * Put [spec] in place. Idempotent AND re-asserting: re-applying the identical
     * spec reissues the DPM calls once the re-assert interval has passed.
     */
    fun enter(spec: KioskSpec) {
        // Data-class equality compares every field, so a spec with the same kiosk but another
        // package set or feature mask counts as different and is applied at once.
        val prior = applied
        // An identical spec is skipped until the interval runs out. Calls at 0 ms and 1000 ms
        // apply once; a call at 3000 ms or later applies again.
        if (prior == spec && !reassertDue()) return
        // A different alias means HOME has to follow — drop the old one first
        // so a switch never leaves two holding the intent. Same alias: skip the churn.
        if (prior != null && prior.alias != spec.alias) exit()

        // If any write throws, the rest are skipped and [applied] keeps its earlier value. After
        // an alias switch that value is null, because [exit] already cleared it.
        try {
            deviceOwnerManager.setLockTaskPackages(spec.lockTaskPackages)
            deviceOwnerManager.setLockTaskFeatures(spec.features)
            deviceOwnerManager.setHomeAliasEnabled(spec.alias, true)
            deviceOwnerManager.addPersistentPreferredHome(spec.alias)
            deviceOwnerManager.setCreateWindowsBlocked(true)
            // Set only after every write has succeeded, so a failed spec is never treated as held.
            applied = spec
            appliedAtElapsed = SystemClock.elapsedRealtime()
            // Logs only on a change of kiosk, not on a re-assert or a change of spec within the
            // same kiosk.
            if (prior?.kiosk != spec.kiosk) {
                Log.d(TAG, "Kiosk ${spec.kiosk} entered")
            }
        } catch (e: Exception) {
            // Swallowed. A failed spec is not recorded as held, so a later [enter] of it is not
            // skipped and re-applies straight away.
            Log.e(TAG, "Could not enter the ${spec.kiosk} kiosk", e)
        }
    }

    /**
     * Lift the kiosk held in [applied]. When nothing is held, every kiosk alias is
     * disabled instead.
     */
    fun exit() {
        val prior = applied
        // Cleared before the DPM writes, so even a failed exit leaves nothing recorded as held.
        applied = null
        try {
            deviceOwnerManager.clearPersistentPreferredHome()
            if (prior != null) {
                deviceOwnerManager.setHomeAliasEnabled(prior.alias, false)
            } else {
                // Nothing held → sweep every kiosk alias this flavor declares.
                ALL_ALIASES.forEach { alias ->
                    deviceOwnerManager.setHomeAliasEnabled(alias, false)
                }
            }
            // With no held spec, this reads the features currently set on the device instead.
            liftInTaskBlock(prior)
            // Only the block-in-task bit is lifted here; the other feature bits stay set.
            // [exitAll] is the path that zeroes them.
            deviceOwnerManager.setLockTaskPackages(emptySet())
            deviceOwnerManager.setCreateWindowsBlocked(false)
            if (prior != null) {
                Log.d(TAG, "Kiosk ${prior.kiosk} exited")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Could not exit the kiosk", e)
        }
    }

    /**
     * Sweeps EVERY kiosk alias, not only the held one, and resets the lock-task
     * packages and features. Retires only this app's own aliases. Disabling an
     * already-disabled component is a no-op, so this is safe to repeat.
     */
    fun exitAll() {
        // Unlike [exit], this does not read the held spec; it resets all of it.
        applied = null
        try {
            deviceOwnerManager.clearPersistentPreferredHome()
            // [ALL_ALIASES] is re-read from the current engine config on each access.
            ALL_ALIASES.forEach { alias ->
                deviceOwnerManager.setHomeAliasEnabled(alias, false)
            }
            deviceOwnerManager.setLockTaskPackages(emptySet())
            // A zero mask clears every lock-task feature, including the block-in-task bit, so no
            // [liftInTaskBlock] is needed here.
            deviceOwnerManager.setLockTaskFeatures(0)
            deviceOwnerManager.setCreateWindowsBlocked(false)
        } catch (e: Exception) {
            Log.e(TAG, "Could not clear the kiosk aliases", e)
        }
    }

    /** True once the last apply is at least [REASSERT_INTERVAL_MS] old. */
    private fun reassertDue(): Boolean =
        SystemClock.elapsedRealtime() - appliedAtElapsed >= REASSERT_INTERVAL_MS

    /**
     * Clears the block-activity-start-in-task bit on API 30+, using [spec]'s features
     * or, without a spec, the features currently set on the device.
     */
    private fun liftInTaskBlock(spec: KioskSpec?) {
        // Below API 30 that feature bit does not exist, so there is nothing to clear.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        // Gives up quietly if the device reports no current features.
        val features = spec?.features ?: deviceOwnerManager.lockTaskFeatures() ?: return
        // STUDY_FEATURES on API 30+ becomes STATE_FEATURES or NOTIFICATIONS, with every other bit
        // kept as it was.
        if (features and DevicePolicyManager.LOCK_TASK_FEATURE_BLOCK_ACTIVITY_START_IN_TASK != 0) {
            deviceOwnerManager.setLockTaskFeatures(
                features and DevicePolicyManager.LOCK_TASK_FEATURE_BLOCK_ACTIVITY_START_IN_TASK.inv(),
            )
        }
    }

    companion object {
        private const val TAG = "AdultsKiosk"

        /** How long [enter] holds off a re-assert of an identical spec. */
        private const val REASSERT_INTERVAL_MS = 3000L

        /** The kiosk aliases of the current engine config, or [KioskAliases.NONE]. */
        fun getAliases() = EngineConfigHolder.current()?.kioskAliases ?: KioskAliases.NONE

        /** Every non-blank kiosk alias this flavor can settle HOME on, for a bare retire sweep. */
        val ALL_ALIASES: List<String> get() = getAliases().all.filter { it.isNotBlank() }.distinct()

        /**
         * No lock-task features at all, so every system UI feature stays off while the task is
         * locked.
         */
        const val STRICT_FEATURES = 0

        /** System info, Home, global actions and keyguard. */
        const val STATE_FEATURES: Int = (
            DevicePolicyManager.LOCK_TASK_FEATURE_SYSTEM_INFO or
                DevicePolicyManager.LOCK_TASK_FEATURE_HOME or
                DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS or
                DevicePolicyManager.LOCK_TASK_FEATURE_KEYGUARD
        )

        // DPM lock-task flag, written as its value so this doesn't depend on the
        // API level it landed at.
        private const val LT_BLOCK_ACTIVITY_START_IN_TASK = 0x0040

        /** The block-activity-start-in-task bit on API 30+, otherwise 0. */
        private fun blockActivityStartFlag(): Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Included only where the platform defines the bit.
                LT_BLOCK_ACTIVITY_START_IN_TASK
            } else {
                // Below API 30 Study and Sleep get no extra bit.
                0
            }

        /** Lock-task flags for Study — Sleep's flags plus notifications. */
        val STUDY_FEATURES: Int get() =
            STATE_FEATURES or DevicePolicyManager.LOCK_TASK_FEATURE_NOTIFICATIONS or blockActivityStartFlag()

        /** Lock-task flags for Sleep — [STATE_FEATURES] plus the block-in-task bit. */
        val SLEEP_FEATURES: Int get() =
            STATE_FEATURES or blockActivityStartFlag()

        /** The HOME alias [kiosk] settles on, or null for [Kiosk.NONE] or a blank alias. */
        fun aliasFor(kiosk: Kiosk): String? = when (kiosk) {
            // Each access re-reads the current engine config. Only the blank check below turns a
            // missing alias into null.
            Kiosk.STRICT -> getAliases().strict
            Kiosk.STUDY -> getAliases().study
            Kiosk.SLEEP -> getAliases().sleep
            // STATE settles on the renewal alias.
            Kiosk.STATE -> getAliases().renewal
            Kiosk.NONE -> null
        }.takeIf { !it.isNullOrBlank() }

        /**
         * The lock-task flags [kiosk] settles with. A supervised STRICT kiosk takes
         * Sleep's flags; otherwise STRICT takes [STRICT_FEATURES].
         */
        fun featuresFor(kiosk: Kiosk, shape: KioskShape): Int = when (kiosk) {
            // Supervised STRICT reuses Sleep's flags, so on API 30+ it also carries the
            // block-in-task bit.
            Kiosk.STRICT ->
                if (shape == KioskShape.SUPERVISED) SLEEP_FEATURES else STRICT_FEATURES
            Kiosk.STUDY -> STUDY_FEATURES
            Kiosk.SLEEP -> SLEEP_FEATURES
            Kiosk.STATE -> STATE_FEATURES
            // NONE has no features, matching its empty package list.
            Kiosk.NONE -> 0
        }
    }
}
