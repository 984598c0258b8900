/*
 * Holds one app's usage row for a report day. The equals and hashCode overrides compare the
 * nullable icon bytes by content.
 */
package com.obtalio.children.ui.reports

import com.obtalio.core.design.components.appRowLabel

data class ReportAppUi(
    val packageName: String,
    val label: String,
    val iconPng: ByteArray?,
    val minutes: Int,
    val opens: Int,
) {
    /**
     * appRowLabel builds the display name, with the caller passing in the fallback text.
     */
    fun shownName(unknownApp: String): String = appRowLabel(packageName, label, unknownApp)

    // Icon bytes are compared by content, not by array identity.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReportAppUi) return false
        return packageName == other.packageName && label == other.label &&
            minutes == other.minutes && opens == other.opens &&
            iconPng.contentEquals(other.iconPng)
    }

    override fun hashCode(): Int {
        var result = packageName.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + minutes
        result = 31 * result + opens
        // A null icon adds 0, which matches contentEquals treating two null arrays as equal.
        result = 31 * result + (iconPng?.contentHashCode() ?: 0)
        return result
    }
}
