package com.obtalio.core.engine.policy

/**
 * What one installed package declares about routing the device's traffic —
 * observed, never assumed.
 *
 * @param declaresVpnServiceAction the package declares a service filtered on
 *  `android.net.VpnService`.
 * @param bindsVpnServicePermission the package has a service that requires
 *  `BIND_VPN_SERVICE`, which only the system can hold.
 */
internal data class VpnServiceFacts(
    val packageName: String,
    val declaresVpnServiceAction: Boolean = false,
    val bindsVpnServicePermission: Boolean = false,
) {
    /** Whether the package must be treated as able to route traffic at all. */
    val isVpnCapable: Boolean
        get() = declaresVpnServiceAction || bindsVpnServicePermission
}
