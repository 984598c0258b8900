/*
 * Holds one fixed, read-only set of Android package names that other code can test membership
 * against; it has no logic of its own.
 */
package com.obtalio.core.engine.policy

/**
 * حزم تطبيقات تتجاوز ضوابط الشبكة: شبكات VPN ووكلاء وTor وأدوات تغيير DNS.
 */
object NetworkBypassApps {
    /**
     * The set is built once with setOf, so lookups are exact, case-sensitive matches on whole
     * package names, with no prefix or wildcard matching. That is why close variants, such as a
     * name with and without a leading com. segment, are listed separately. A repeated entry would
     * collapse silently, and the set cannot change at runtime, so any new name must be added here.
     */
    val PACKAGES: Set<String> = setOf(
        "com.nordvpn.android",
        "com.expressvpn.vpn",
        "com.surfshark.vpnclient.android",
        "com.protonvpn.android",
        "com.cyberghost.cg_androapp",
        "com.privateinternetaccess.android",
        "com.hotspotshield.android.vpn",
        "hotspotshield.android.vpn",
        "com.tunnelbear.android",
        "com.windscribe.vpn",
        "com.atlasvpn.free",
        "com.mullvad.mullvadvpn",
        "net.ivpn.client",
        "com.avast.android.vpn",
        "com.avg.android.vpn",
        "com.anchorfree.hotspotshield",

        "com.free.vpn.super.hotspot.open",
        "com.vpn.free.hotspot.secure.vpnify",
        "free.vpn.unblock.proxy.turbovpn",
        "co.infinum.ptv",
        "com.bitdefender.vpn",
        "com.betternet.vpn.free.unlimited",
        "free.vpn.unblock.proxy.vpn.master.pro",
        "com.fast.free.unblock.thunder.vpn",
        "com.securevpn.securevpn",
        "com.ookla.speedtestvpn",
        "com.yandex.vpn",
        "com.kaspersky.secure.connection",
        "com.mcafee.vpn.android",

        // Tor وأدوات التجاوز
        "com.psiphon3",
        "com.psiphon3.subscription",
        "org.torproject.torbrowser",
        "org.torproject.torbrowser_alpha",
        "org.torproject.android",
        "com.guardianproject.orbot",
        "com.torvpnb.torvpn",
        "net.i2p.android.router",

        // وكلاء
        "com.v2ray.ang",
        "com.github.shadowsocks",
        "com.v2ray.actinium",
        "com.frostnerd.smokescreen",

        // تغيير DNS
        "com.frostnerd.dnschanger",
        "com.burrowsapps.example.dns66",
        "org.jak_linux.dns66",
        "com.celzero.bravedns",
        "dnsfilter.android",
        "cf.vojtechh.apkmirror.dns",
    )
}
