package com.obtalio.core.engine

/**
 * The first-boot provisioning channels, as plain string constants.
 */
object ProvisioningChannel {
    /**
     * Plain strings, so the type does not limit a channel to these two.
     */
    const val CABLE = "cable"
    const val QR = "qr"
}
