package com.obtalio.core.engine.spi

import android.content.Context
import android.os.PersistableBundle

/**
 * Provisioning callbacks supplied by the host app.
 */
interface ProvisioningHooks {
    /**
     * Admin extras arrived from the provisioning flow.
     */
    fun onAdminExtras(context: Context, extras: PersistableBundle?)

    /**
     * The app observed device-owner status through [channel].
     */
    fun onDeviceOwnerObserved(context: Context, channel: String)
}
