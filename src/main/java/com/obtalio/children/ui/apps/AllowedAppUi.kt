package com.obtalio.children.ui.apps

import com.obtalio.core.design.components.appRowLabel

import kotlin.ranges.coerceIn

/** One allowed app as the child sees it, with its label and the minutes used and left today. */
data class AllowedAppUi(
    val packageName: String,
    val label: String,
    val iconPng: ByteArray?,
    val limitMinutes: Int?,
    val usedToday: Int,
    val remainingToday: Int?,
) {
    /** Name shown in the app row; [unknownApp] is passed on as the fallback text. */
    fun shownName(unknownApp: String): String = appRowLabel(packageName, label, unknownApp)

    /** 0f..1f usage against the limit, or null when there is no positive limit. */
    val progress: Float?
        get() {
            val limit = limitMinutes ?: return null
            // A zero or negative limit is treated as no limit, which also avoids dividing by zero.
            if (limit <= 0) return null
            // Example: 45 minutes used of a 30-minute limit gives 1.5, clamped to 1f.
            return (usedToday.toFloat() / limit.toFloat()).coerceIn(0f, 1f)
        }

    /**
     * Only limited apps deplete; a missing remaining count is read as zero, so such an app counts
     * as depleted.
     */
    val depleted: Boolean get() = limitMinutes != null && (remainingToday ?: 0) <= 0

    // The icon bytes are compared by content, not by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AllowedAppUi) return false
        return packageName == other.packageName && label == other.label &&
            limitMinutes == other.limitMinutes && usedToday == other.usedToday &&
            remainingToday == other.remainingToday && iconPng.contentEquals(other.iconPng)
    }

    /**
     * Hashes icon bytes by content to match equals; null fields add 0.
     */
    override fun hashCode(): Int {
        var result = packageName.hashCode() * 31 + label.hashCode()
        result = result * 31 + (limitMinutes ?: 0)
        result = result * 31 + usedToday
        result = result * 31 + (remainingToday ?: 0)
        result = result * 31 + (iconPng?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "AllowedAppUi(packageName=" + packageName + ", label=" + label + ", iconPng=" + iconPng.contentToString() +
            ", limitMinutes=" + limitMinutes + ", usedToday=" + usedToday + ", remainingToday=" + remainingToday + ")"
}
