package com.obtalio.core.engine.dns

import android.util.Log
import com.obtalio.core.engine.EngineConfig

/**
 * The one place that decides which hostname a slot pins.
 */
object PrivateDnsHosts {

    private const val TAG = "ObtalioDnsHosts"

    /** The hostname a slot currently pins — override, else the build's host, else none. */
    fun primary(config: EngineConfig): String? {
        val override = try {
            config.privateDnsHostOverride?.current()
        } catch (e: Exception) {
            Log.e(TAG, "Private DNS host override failed - using the build's host", e)
            null
        }?.ifBlank { null }
        return override ?: config.privateDnsHost.ifBlank { null }
    }

    /** The hostname to pin: the fallback while failing over, else the primary. Null = none. */
    fun effective(config: EngineConfig, fallbackActive: Boolean): String? {
        val fallback = config.dnsFallback
        if (fallbackActive && fallback != null && fallback.fallbackHost.isNotBlank()) {
            return fallback.fallbackHost
        }
        return primary(config)
    }
}
