package com.obtalio.core.engine.dns

/**
 * A runtime override for the Private DNS host, preferred over the compile-time
 * [com.obtalio.core.engine.EngineConfig.privateDnsHost].
 */
fun interface PrivateDnsHostOverride {
    /** Bare host, or null = use the build's host. */
    fun current(): String?
}
