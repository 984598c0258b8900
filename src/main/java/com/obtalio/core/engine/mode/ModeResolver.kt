package com.obtalio.core.engine.mode

import com.obtalio.core.engine.model.AdultState
import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.model.ModeSettingsSnapshot
import com.obtalio.core.engine.model.SessionSnapshot
import com.obtalio.core.engine.model.SessionType
import com.obtalio.core.engine.spi.ModeSource

/**
 * The whole mode question in one pure function. Precedence, most binding first:
 *
 *   1. **A live session** — STRICT with nothing allowed, STUDY with the session's allowlist.
 *   2. **A lifecycle state that raises the kiosk** — the state screen with the lifeline.
 *   3. **The bedtime window** — parental kiosk with the parent's sleep allowlist.
 *   4. **A running custom window** — a NAMED period (homework, focus) with its own
 *      allowlist. Takes priority over the single study window.
 *   5. **The study window** — the study allowlist.
 *   6. Otherwise kiosking is off ([Resolved.NONE]).
 */
object ModeResolver : ModeSource {

    /**
     * Time comes only from nowMs, so the same snapshot and nowMs always give the same result.
     */
    override fun resolve(snapshot: EnforcementSnapshot, nowMs: Long): Resolved {
        // 1) A live session wins over everything, including the state screen.
        snapshot.session?.takeIf { it.isOpen(nowMs) }?.let { session ->
            return when (session.type) {
                // STRICT carries an empty set rather than null. Either way allows() refuses every
                // package.
                SessionType.STRICT -> Resolved(Kiosk.STRICT, emptySet())
                SessionType.STUDY -> Resolved(Kiosk.STUDY, session.allowedPackages)
            }
        }

        // 2) The lifecycle state screen, only for states that raise the kiosk.
        snapshot.lifecycle.state?.takeIf { it.raisesKiosk() }?.let { state ->
            return Resolved(Kiosk.STATE, snapshot.lifelineTiles, stateScreen = state)
        }

        val mode = snapshot.modeSettings

        // 3) Bedtime, in the sleep zone.
        if (
            SleepWindow.isOpen(
                enabled = mode.sleepEnabled,
                startMin = mode.sleepStartMin,
                endMin = mode.sleepEndMin,
                nowMs = nowMs,
                zoneId = mode.sleepZoneId,
            )
        ) {
            // Bedtime is read in sleepZoneId, while the custom and study windows use timeZoneId.
            // The two checks can therefore run in different zones.
            return Resolved(allowed = mode.sleepApps, kiosk = Kiosk.SLEEP)
        }

        // 4) A custom window that is running right now — a named period.
        val custom = com.obtalio.core.engine.mode.WeeklyWindow.running(
            windows = mode.customWindows,
            nowMs = nowMs,
            zoneId = mode.timeZoneId,
        )
        // When a custom window and the study window are both open, the custom one governs and
        // supplies the label.
        if (custom != null) {
            return Resolved(
                allowed = custom.apps,
                kiosk = Kiosk.STUDY,
                label = custom.name,
            )
        }

        // 5) The single study window.
        if (
            SleepWindow.isOpen(
                enabled = mode.studyWindowEnabled,
                startMin = mode.studyStartMin,
                endMin = mode.studyEndMin,
                nowMs = nowMs,
                zoneId = mode.timeZoneId,
            )
        ) {
            // No label here; only custom windows are named.
            return Resolved(allowed = mode.studyApps, kiosk = Kiosk.STUDY)
        }

        // 6) Nothing governs: kiosking is off.
        return Resolved.NONE
    }

    /**
     * When the governing mode ends, or null when nothing governs or the state screen is up.
     */
    fun endsAtMs(snapshot: EnforcementSnapshot, nowMs: Long): Long? {
        // Checks run in the same order as resolve, so the end reported belongs to the mode resolve
        // returns.
        snapshot.session?.takeIf { it.isOpen(nowMs) }?.let { return it.endsAtMs }
        // The state screen returns null just like "nothing governs". Callers cannot tell these two
        // apart from the return value.
        if (snapshot.lifecycle.state?.raisesKiosk() == true) return null // no known end
        val mode = snapshot.modeSettings
        SleepWindow.endsAtMs(
            enabled = mode.sleepEnabled,
            startMin = mode.sleepStartMin,
            endMin = mode.sleepEndMin,
            nowMs = nowMs,
            zoneId = mode.sleepZoneId,
        )?.let { return it }

        // A running custom window ends on its own schedule.
        com.obtalio.core.engine.mode.WeeklyWindow
            .running(mode.customWindows, nowMs, mode.timeZoneId)
            ?.let { return it.endsAtMs(nowMs, mode.timeZoneId) }

        // A closed study window gives null here, matching Resolved.NONE from resolve.
        return SleepWindow.endsAtMs(
            enabled = mode.studyWindowEnabled,
            startMin = mode.studyStartMin,
            endMin = mode.studyEndMin,
            nowMs = nowMs,
            zoneId = mode.timeZoneId,
        )
    }
}
