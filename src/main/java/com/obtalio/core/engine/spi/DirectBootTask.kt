package com.obtalio.core.engine.spi

import android.content.Context

/**
 * Work that must run before the owner unlocks the device.
 *
 * Registered by product code at boot, in the same way as [EnforcementTick], and run
 * through [EngineHooks.runDirectBootTasks].
 */
interface DirectBootTask {
    /**
     * Before unlock, only device-protected storage can be read.
     */
    fun run(context: Context)
}
