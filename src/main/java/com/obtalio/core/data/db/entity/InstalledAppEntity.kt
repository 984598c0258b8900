/*
 * Holds one installed app's label, optional icon bytes and display flags, and overrides equality,
 * hashing and string form so the icon takes part by its bytes. Equal fields plus byte-equal icons
 * give equal objects with equal hashes.
 */
package com.obtalio.core.data.db.entity

/**
 * An app installed on the device. `iconPng` holds the rendered icon bytes, if any.
 */
data class InstalledAppEntity(
    val packageName: String,
    val label: String,
    val iconPng: ByteArray? = null,
    val drawer: Boolean = true,
    val hidden: Boolean = false,
    val unsuspendable: Boolean = false,
    val reportedAt: Long = 0L,
) {
    // Arrays compare and hash by content, not identity.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InstalledAppEntity) return false
        // Two null icons count as equal, while a null icon never equals a present one.
        return packageName == other.packageName && label == other.label &&
            drawer == other.drawer && hidden == other.hidden &&
            unsuspendable == other.unsuspendable && reportedAt == other.reportedAt &&
            iconPng.contentEquals(other.iconPng)
    }

    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 and adds the next field's hash, so field
        // order changes the result; a null icon adds 0.
        var result = packageName.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + drawer.hashCode()
        result = 31 * result + hidden.hashCode()
        result = 31 * result + unsuspendable.hashCode()
        result = 31 * result + reportedAt.hashCode()
        result = 31 * result + (iconPng?.contentHashCode() ?: 0)
        return result
    }

    /**
     * The icon prints as its byte values, or as null when absent.
     */
    override fun toString(): String =
        "InstalledAppEntity(packageName=" + packageName + ", label=" + label + ", iconPng=" +
            iconPng.contentToString() + ", drawer=" + drawer + ", hidden=" + hidden +
            ", unsuspendable=" + unsuspendable + ", reportedAt=" + reportedAt + ")"
}
