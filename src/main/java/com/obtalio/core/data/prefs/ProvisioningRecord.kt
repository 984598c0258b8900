package com.obtalio.core.data.prefs

/**
 * Merges and reports the device's provisioning channel.
 */
object ProvisioningRecord {

    /**
     * These are the stored strings, so changing them leaves existing records unmatched.
     */
    const val QR = "qr"
    const val CABLE = "cable"

    /**
     * Merge [observed] into [recorded]: QR is kept once either side says
     * QR, an observed [CABLE] replaces anything else, and any other
     * observation keeps [recorded].
     */
    fun merge(recorded: String?, observed: String): String? = when {
        // QR is checked first, so a later cable observation never replaces a QR record.
        recorded == QR || observed == QR -> QR
        // Other observations fall through and keep the record, which may be null.
        observed == CABLE -> CABLE
        else -> recorded
    }

    /** The recorded channel, or [CABLE] for a device owner with no record. */
    fun reported(recorded: String?, deviceOwner: Boolean): String? =
        recorded ?: if (deviceOwner) CABLE else null
}
