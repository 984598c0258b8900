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
            timeZoneId = "Africa/Cairo",
            sleepEnabled = configured(policy.sleepEnabled, policy.sleepStartMin, policy.sleepEndMin),
            sleepStartMin = policy.sleepStartMin ?: 0,
            sleepEndMin = policy.sleepEndMin ?: 0,
            sleepApps = JsonPackages.decode(policy.sleepAppsJson),
            studyApps = JsonPackages.decode(policy.studyAppsJson),
            null,
            studyWindowEnabled = configured(policy.studyEnabled, policy.studyStartMin, policy.studyEndMin),
            studyStartMin = policy.studyStartMin ?: 0,
            studyEndMin = policy.studyEndMin ?: 0,
            customWindows = ChildModesCodec.windows(policy.customModesJson),
        ) else ModeSettingsSnapshot(timeZoneId = "Africa/Cairo")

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
