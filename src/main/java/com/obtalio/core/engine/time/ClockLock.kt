package com.obtalio.core.engine.time

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.UserManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import com.obtalio.core.data.prefs.DeviceProtectedPrefs
import java.util.TimeZone

/**
 * Holds the date, time and time zone settings while the schedule is locked,
 * and hands them back to the user once it unlocks.
 *
 * While locked, a zone this phone reads wrong can be held on a substitute
 * zone. After the hand-back the substitute is kept in step with its real zone
 * until the real zone reads right again or the user picks a zone himself.
 */
class ClockLock(
    private val context: Context,
    private val devicePolicyManager: DevicePolicyManager,
    private val admin: ComponentName,
    private val sdkInt: Int = Build.VERSION.SDK_INT,
) {

    private val prefs: SharedPreferences by lazy { DeviceProtectedPrefs.open(context, PREFS) }

    /**
     * Only a line equal to the one just logged is dropped; two alternating lines are both logged
     * each time.
     */
    @Volatile private var lastLogged: String? = null
    /**
     * The last zone whose refusal was logged; cleared once a zone is accepted, so a later refusal
     * logs again.
     */
    @Volatile private var refusedZone: String? = null

    /**
     * Hold or release the date, time and time zone in one pass.
     *
     * Synchronized so that passes from different callers do not interleave.
     */
    @Synchronized
    fun apply(locked: Boolean, nowMs: Long) {
        // A failed pass is logged and swallowed; the stored state is unchanged, so the next pass
        // tries again from it.
        try {
            // Loaded first because both the decision and the log text look zones up in TrueZones.
            TrueZones.ensureLoaded(context)
            if (locked) applyLocked(nowMs) else applyUnlocked(nowMs)
        } catch (e: Exception) {
            Log.e(TAG, "Clock lock pass failed (locked=$locked)", e)
        }
    }

    /**
     * The time zone ID to report, as [ZoneCorrection.reportedZoneId] resolves
     * the system zone against the held substitute; the system zone if that fails.
     */
    fun reportedZoneId(): String =
        try {
            ZoneCorrection.reportedZoneId(
                systemZoneId = TimeZone.getDefault().id,
                held = readHeld(),
            )
        } catch (e: Exception) {
            TimeZone.getDefault().id
        }

    private fun applyLocked(nowMs: Long) {
        // Rewriting only when the state is not already OWED spares a prefs write on every locked
        // pass and resets the settling time to 0.
        if (handBack() != HandBack.OWED) {
            // Locking again cancels any pending or finished hand-back.
            writeHandBack(HandBack.OWED, settlingSinceMs = 0L)
        }
        run(ClockLockPlan.steps(locked = true, handBack = HandBack.OWED, sdkInt = sdkInt, substituteStands = false))
        // The facts are read after the lock steps have run, so they see the settings those steps
        // leave behind.
        val facts = facts(locked = true, nowMs = nowMs)
        applyZone(ZoneCorrection.decide(facts, TrueZones::truthFor, AndroidPhoneZones), facts)
    }

    /** Enforce a zone decision and keep the held substitute in line with it. */
    private fun applyZone(decision: ZoneDecision, facts: ZoneFacts) {
        // The steps run first and the substitute is written after, compared against the value read
        // before this pass.
        for (step in ZoneCorrection.steps(decision, sdkInt, facts.systemZoneId, facts.autoZoneOn, facts.held)) run(step)
        when (decision) {
            is ZoneDecision.Substitute -> if (decision.held != facts.held) writeHeld(decision.held)
            is ZoneDecision.Automatic -> if (facts.held != null) writeHeld(null)
            ZoneDecision.Release -> Unit
        }
        logOnce(describe(decision, facts))
    }

    private fun applyUnlocked(nowMs: Long) {
        when (handBack()) {
            HandBack.DONE -> upkeep(nowMs)

            HandBack.OWED -> {
                val held = readHeld()
                // The zone is kept only while the held substitute is still the system zone; if
                // anything moved it since, the phone is left to choose.
                val keepZone = held != null && held.substituteId == TimeZone.getDefault().id
                run(ClockLockPlan.steps(locked = false, handBack = HandBack.OWED, sdkInt = sdkInt, substituteStands = keepZone))
                // A substitute that is no longer the system zone is not kept.
                if (!keepZone && held != null) writeHeld(null)
                // The settling time starts here and settle measures from it, so it is written in
                // the same edit as SETTLING.
                writeHandBack(HandBack.SETTLING, settlingSinceMs = nowMs)
                logOnce(
                    "unlocked: handed back (zone ${
                        if (keepZone) "kept on ${held?.substituteId}" else "left to the phone"
                    })",
                )
            }

            HandBack.SETTLING -> settle(nowMs)
        }
    }

    /**
     * Finish the hand-back: wait, finish, or make one zone correction and
     * finish, as [ClockLockPlan.settle] decides.
     */
    private fun settle(nowMs: Long) {
        // The facts are taken as if locked, so the decision after unlock is the same one the
        // locked pass would make for this zone.
        val facts = facts(locked = true, nowMs = nowMs)
        val decision = ZoneCorrection.decide(facts, TrueZones::truthFor, AndroidPhoneZones)
        when (val settle = ClockLockPlan.settle(decision = decision, sinceMs = prefs.getLong(KEY_SETTLING_SINCE, 0L), nowMs = nowMs)) {
            Settle.Wait -> Unit

            Settle.Done -> {
                writeHandBack(HandBack.DONE, settlingSinceMs = 0L)
                logOnce("unlocked: settled, ${describe(decision, facts)}; the settings are the user's")
            }

            is Settle.Correct -> {
                for (step in ZoneCorrection.steps(decision, sdkInt, facts.systemZoneId, facts.autoZoneOn, facts.held)) run(step)
                // After the one correction the zone policy is given up again, so the zone setting
                // goes back to the user.
                run(ClockStep.ZoneNotControlled)
                writeHeld(settle.held)
                writeHandBack(HandBack.DONE, settlingSinceMs = 0L)
                logOnce("unlocked: zone corrected once, ${describe(decision, facts)}; the settings are the user's")
            }
        }
    }

    /** After the hand-back: keep a held substitute zone in step with its real zone until it is not needed. */
    private fun upkeep(nowMs: Long) {
        // With no substitute held there is nothing to keep in step, so an ordinary unlocked pass
        // does nothing.
        val held = readHeld() ?: return
        val systemZoneId = TimeZone.getDefault().id
        val autoZoneOn = autoZoneOn()

        // A fresh decision is only asked for while the substitute is still the
        // system zone and automatic zone is off.
        val decision =
            if (held.substituteId == systemZoneId && !autoZoneOn) {
                // Asked as if locked, for the same reason as in settle.
                ZoneCorrection.decide(facts(locked = true, nowMs = nowMs), TrueZones::truthFor, AndroidPhoneZones)
            } else null

        // The decision is null when the substitute is no longer the system zone or automatic zone
        // is on.
        when (val plan = ClockLockPlan.upkeep(held, systemZoneId, autoZoneOn, decision)) {
            Upkeep.Leave -> Unit

            Upkeep.Forget -> {
                writeHeld(null)
                logOnce("unlocked: the user set the zone himself ($systemZoneId, automatic=$autoZoneOn); it is his")
            }

            is Upkeep.Move -> {
                run(ZoneStep.SetZone(plan.held.substituteId))
                writeHeld(plan.held)
                logOnce("unlocked: the real offset moved, corrected zone now ${plan.held.substituteId} for ${held.realZoneId}")
            }

            is Upkeep.Restore -> {
                run(ZoneStep.SetZone(plan.realZoneId))
                writeHeld(null)
                logOnce("unlocked: ${plan.realZoneId} reads right on this phone again; back on it")
            }
        }
    }

    private fun facts(locked: Boolean, nowMs: Long) =
        ZoneFacts(
            locked = locked,
            nowMs = nowMs,
            systemZoneId = TimeZone.getDefault().id,
            held = readHeld(),
            networkCountry = networkCountry(),
            autoZoneOn = autoZoneOn(),
        )

    /** Read straight off the global setting; false if it cannot be read. */
    private fun autoZoneOn(): Boolean =
        try {
            // A missing setting reads as 0, that is off.
            Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME_ZONE, 0) != 0
        } catch (e: Exception) {
            false
        }

    /** Null when there is no telephony service or it fails. */
    private fun networkCountry(): String? =
        try {
            context.getSystemService(TelephonyManager::class.java)?.networkCountryIso
        } catch (e: Exception) {
            null
        }

    private fun run(steps: List<ClockStep>) {
        for (step in steps) run(step)
    }

    private fun run(step: ClockStep) {
        try {
            when (step) {
                is ClockStep.Restriction ->
                    if (step.on) {
                        devicePolicyManager.addUserRestriction(admin, UserManager.DISALLOW_CONFIG_DATE_TIME)
                    } else {
                        devicePolicyManager.clearUserRestriction(admin, UserManager.DISALLOW_CONFIG_DATE_TIME)
                    }

                is ClockStep.AutoTime -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    devicePolicyManager.setAutoTimeEnabled(admin, step.enabled)
                }

                is ClockStep.AutoTimeRequired ->
                    devicePolicyManager.setAutoTimeRequired(admin, step.required)

                is ClockStep.AutoZone -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    devicePolicyManager.setAutoTimeZoneEnabled(admin, step.enabled)
                }

                ClockStep.TimeNotControlled -> notControlled(SET_AUTO_TIME_POLICY)
                ClockStep.ZoneNotControlled -> notControlled(SET_AUTO_TIME_ZONE_POLICY)

                ClockStep.EnsureTimeOn -> ensureSettingOn(Settings.Global.AUTO_TIME)
                ClockStep.EnsureZoneOn -> ensureSettingOn(Settings.Global.AUTO_TIME_ZONE)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Clock step failed: $step", e)
        }
    }

    private fun run(step: ZoneStep) {
        try {
            when (step) {
                is ZoneStep.AutoZone -> when (step.via) {
                    ZoneStep.Via.POLICY ->
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            devicePolicyManager.setAutoTimeZoneEnabled(admin, step.enabled)
                        }
                    ZoneStep.Via.GLOBAL_SETTING ->
                        devicePolicyManager.setGlobalSetting(
                            admin,
                            Settings.Global.AUTO_TIME_ZONE,
                            if (step.enabled) "1" else "0",
                        )
                }
                is ZoneStep.SetZone -> {
                    val accepted = devicePolicyManager.setTimeZone(admin, step.zoneId)
                    // A refusal is logged once per zone; the step is retried each pass.
                    if (!accepted && refusedZone != step.zoneId) {
                        refusedZone = step.zoneId
                        Log.w(TAG, "setTimeZone(${step.zoneId}) was refused by the platform; retrying each pass")
                    } else if (accepted) refusedZone = null
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Zone step failed: $step", e)
        }
    }

    /**
     * Give up the auto time or auto time zone policy by setting it to not
     * controlled, by reflection from sdk 34 (the methods are API 36, absent from the API 35 jar).
     */
    private fun notControlled(method: String) {
        // From sdk 34 the calls are made by reflection; below 34 nothing is done.
        if (sdkInt < SDK_POLICY_ENGINE) return // Nothing to give up below this level.
        try {
            DevicePolicyManager::class.java
                .getMethod(method, Int::class.javaPrimitiveType)
                .invoke(devicePolicyManager, NOT_CONTROLLED_BY_POLICY)
            Log.i(TAG, "$method(not controlled) accepted on sdk $sdkInt")
        } catch (e: NoSuchMethodException) {
            Log.d(TAG, "$method is not on this build (sdk $sdkInt): nothing held to give up")
        } catch (e: Exception) {
            Log.w(TAG, "$method(not controlled) was refused on sdk $sdkInt", e)
        }
    }

    /**
     * Switch a global time setting on if it is off, and log what the setting
     * reads afterwards.
     */
    private fun ensureSettingOn(setting: String) {
        val resolver = context.contentResolver
        // A missing setting counts as off and is written.
        val already = Settings.Global.getInt(resolver, setting, 0) != 0
        if (already) return
        devicePolicyManager.setGlobalSetting(admin, setting, "1")
        // Read back only for the log; nothing retries if it still reads 0.
        val now = Settings.Global.getInt(resolver, setting, 0)
        Log.i(TAG, "$setting was off after the hand-back; switched on as a plain setting, now $now")
    }

    /**
     * State is stored as an ordinal, so reordering HandBack entries changes the meaning of saved
     * values; a missing or out-of-range value reads as OWED.
     */
    private fun handBack(): HandBack =
        HandBack.entries.getOrNull(prefs.getInt(KEY_HAND_BACK, HandBack.OWED.ordinal)) ?: HandBack.OWED

    /**
     * One editor so the state and its settling time land together; apply() writes in the
     * background.
     */
    private fun writeHandBack(value: HandBack, settlingSinceMs: Long) {
        // Both move together.
        prefs.edit()
            .putInt(KEY_HAND_BACK, value.ordinal)
            .putLong(KEY_SETTLING_SINCE, settlingSinceMs)
            .apply()
    }

    private fun readHeld(): HeldSubstitute? {
        // A substitute is only read when both its real and substitute IDs are stored; one without
        // the other reads as none. The country may be null and autoZoneWasOn defaults to true.
        val realZoneId = prefs.getString(KEY_HELD_REAL, null) ?: return null
        val substituteId = prefs.getString(KEY_HELD_SUBSTITUTE, null) ?: return null
        return HeldSubstitute(
            realZoneId = realZoneId,
            substituteId = substituteId,
            networkCountry = prefs.getString(KEY_HELD_COUNTRY, null),
            autoZoneWasOn = prefs.getBoolean(KEY_HELD_AUTO_WAS_ON, true),
        )
    }

    private fun writeHeld(held: HeldSubstitute?) {
        val edit =
            prefs.edit().let { e ->
                if (held == null) {
                    e.remove(KEY_HELD_REAL)
                        .remove(KEY_HELD_SUBSTITUTE)
                        .remove(KEY_HELD_COUNTRY)
                        .remove(KEY_HELD_AUTO_WAS_ON)
                } else {
                    e.putString(KEY_HELD_REAL, held.realZoneId)
                        .putString(KEY_HELD_SUBSTITUTE, held.substituteId)
                        .putString(KEY_HELD_COUNTRY, held.networkCountry)
                        .putBoolean(KEY_HELD_AUTO_WAS_ON, held.autoZoneWasOn)
                }
            }
        // commit() blocks until written, so the substitute is on disk before the pass goes on.
        edit.commit()
    }

    private fun describe(decision: ZoneDecision, facts: ZoneFacts): String =
        when (decision) {
            ZoneDecision.Release -> "zone released"

            is ZoneDecision.Automatic ->
                "zone automatic (${decision.reason}), system zone ${facts.systemZoneId}"

            is ZoneDecision.Substitute -> {
                val realZoneId = decision.held.realZoneId
                // trueMs is null when TrueZones has no entry for the zone, and is then logged as
                // null.
                val trueMs = TrueZones.truthFor(realZoneId)?.offsetSecondsAt(facts.nowMs)
                val phoneMs = AndroidPhoneZones.offsetSeconds(realZoneId, facts.nowMs)
                "zone substitute ${decision.held.substituteId} for $realZoneId " +
                    "(this phone says ${phoneMs}s, the server says ${trueMs}s)"
            }
        }

    private fun logOnce(line: String) {
        if (line == lastLogged) return
        lastLogged = line
        Log.i(TAG, line)
    }

    private companion object {
        const val TAG = "ObtalioClockLock"
        const val PREFS = "obtalio_clock_lock"

        /**
         * These keys name persisted state; renaming one loses what is stored under it.
         */
        const val KEY_HAND_BACK = "hand_back"
        const val KEY_SETTLING_SINCE = "settling_since"
        const val KEY_HELD_REAL = "held_real"
        const val KEY_HELD_SUBSTITUTE = "held_substitute"
        const val KEY_HELD_COUNTRY = "held_country"
        const val KEY_HELD_AUTO_WAS_ON = "held_auto_was_on"

        const val SDK_POLICY_ENGINE = 34

        /** The not-controlled value for the auto time and auto time zone policies. */
        const val NOT_CONTROLLED_BY_POLICY = 0

        /** Policy method names, looked up by reflection. */
        const val SET_AUTO_TIME_POLICY = "setAutoTimePolicy"
        const val SET_AUTO_TIME_ZONE_POLICY = "setAutoTimeZonePolicy"
    }
}
