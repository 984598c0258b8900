package com.obtalio.core.engine.dns

/**
 * The "is our DNS still in force" check.
 */
object PrivateDnsPin {

    /** The literal `PRIVATE_DNS_MODE_HOSTNAME` name. */
    const val MODE_HOSTNAME = "hostname"

    /** True when Private DNS is in hostname mode with our resolver as the specifier. */
    fun isPinned(expectedHost: String?, mode: String?, specifier: String?): Boolean =
        mode == MODE_HOSTNAME && isOurResolver(expectedHost, specifier)

    /** True when [actualHost] is the resolver we want, given [expectedHost]. */
    fun isOurResolver(expectedHost: String?, actualHost: String?): Boolean =
        !expectedHost.isNullOrBlank() && actualHost == expectedHost
}
