package com.obtalio.children.sync

import com.obtalio.children.data.ChildPolicyEntity
import com.obtalio.core.data.JsonPackages
import com.obtalio.core.engine.mode.SleepWindow
import com.obtalio.core.engine.model.ModeSettingsSnapshot

/**
 * The child's arranged windows as one derivation. Everything is gated by `"active"`; outside it
 * only the time zone is set. A sleep or study window counts as enabled only when its flag is on
 * and both of its ends are known.
 */
object ChildWindows {

    /**
     * A missing window end falls back to minute 0, but the matching enabled flag is then false, so
     * that 0 never opens a window by itself.
     */
    fun effective(policy: ChildPolicyEntity?): ModeSettingsSnapshot =
        if (policy != null && policy.mode == "active") ModeSettingsSnapshot(
            timezoneId = "Africa/Cairo",
            sleepEnabled = configured(policy.sleepEnabled, policy.sleepStartMin, policy.sleepEndMin),
            sleepStartMinute = policy.sleepStartMin ?: 0,
            sleepEndMinute = policy.sleepEndMin ?: 0,
            sleepAppPackages = JsonPackages.decode(policy.sleepAppsJson),
            studyPackages = JsonPackages.decode(policy.studyAppsJson),
            null,
            studyEnabled = configured(policy.studyEnabled, policy.studyStartMin, policy.studyEndMin),
            studyStartMinute = policy.studyStartMin ?: 0,
            studyEndMinute = policy.studyEndMin ?: 0,
            customModeWindows = ChildModesCodec.windows(policy.customModesJson),
        ) else ModeSettingsSnapshot(timezoneId = "Africa/Cairo")

    /**
     * Whether a window is open at [nowMs] in [zoneId]. A disabled window, or one missing either
     * end, is never open.
     */
    fun isOpen(enabled: Boolean, startMin: Int?, endMin: Int?, nowMs: Long, zoneId: String): Boolean =
        if (enabled && startMin != null && endMin != null) {
            // Both ends are known and the caller's flag was checked above, so the window is passed
            // on as enabled.
            SleepWindow.isOpen(true, startMin, endMin, nowMs, zoneId)
        } else {
            false
        }

    /**
     * This is the same test isOpen applies, so a snapshot never marks a window enabled that isOpen
     * would treat as closed.
     */
    private fun configured(enabled: Boolean, startMin: Int?, endMin: Int?): Boolean =
        enabled && startMin != null && endMin != null
}
