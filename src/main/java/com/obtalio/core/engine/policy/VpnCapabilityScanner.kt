package com.obtalio.core.engine.policy

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.util.Log
import java.util.concurrent.ConcurrentHashMap

/**
 * Observes which installed apps can route the device's traffic through a VPN.
 *
 * It finds the VPN-capable apps in two independent ways:
 *
 *   1. **Real declarations** — the services the OS itself resolves for the
 *      `VpnService` action.
 *   2. **Deep probe** — every other installed package's services, checked
 *      individually for the system-only `BIND_VPN_SERVICE` permission. This
 *      also catches apps that *bind* a VPN without *declaring* one.
 *
 * The scan only reports facts; it decides nothing about suspension.
 */
internal class VpnCapabilityScanner(private val context: Context) {

    /**
     * Memoised deep-probe answers, one per package. [forget] drops an answer
     * when its package is installed, updated or removed.
     */
    private val deepProbeMemo = ConcurrentHashMap<String, Boolean>()

    /** Scans every installed app that could route traffic through a VPN. */
    fun scan(): List<VpnServiceFacts> {
        // One entry per package, in insertion order: declared services first, then packages found
        // by the deep probe.
        val pm = context.packageManager
        val report = linkedMapOf<String, VpnServiceFacts>()

        // 1. Declared VpnService — the real, supported channel.
        for (ri in queryVpnServices(pm)) {
            // Entries without service info or a package name are skipped and cannot be reported.
            val si = ri.serviceInfo ?: continue
            val pkg = si.packageName ?: continue
            // A package with several VpnService declarations keeps the facts of the last one
            // resolved.
            report[pkg] = VpnServiceFacts(
                packageName = pkg,
                declaresVpnServiceAction = true,
                bindsVpnServicePermission = si.permission == BIND_VPN_SERVICE,
            )
        }

        // 2. Deep probe — packages with a service guarded by BIND_VPN_SERVICE
        //    that the action query did not return.
        val installed = installedPackages(pm)
        // If enumeration failed, installed is empty: nothing is probed, and the memo is kept
        // rather than emptied by retainAll.
        for (pkg in installed) {
            // Packages already found by the action query are not probed, so their declared facts
            // are never overwritten.
            if (pkg in report) continue
            // A failed probe is memoised as false too, until forget or the package leaving the
            // device clears it.
            val bindsVpn = deepProbeMemo[pkg] ?: probeForBoundService(pm, pkg).also { deepProbeMemo[pkg] = it }
            if (bindsVpn) {
                report[pkg] = VpnServiceFacts(
                    packageName = pkg,
                    bindsVpnServicePermission = true,
                )
            }
        }
        // A package that has left the device can never be asked about again.
        if (installed.isNotEmpty()) deepProbeMemo.keys.retainAll(installed)

        return report.values.toList()
    }

    /**
     * Drops the memoised probe answer for [packageName], so the next [scan]
     * asks again.
     */
    fun forget(packageName: String) {
        deepProbeMemo.remove(packageName)
    }

    /** The network-bypass apps present on this device. */
    fun installedNetworkBypassApps(): Set<String> {
        val pm = context.packageManager
        // filterTo a linked set keeps the order of the PACKAGES list.
        return NetworkBypassApps.PACKAGES.filterTo(linkedSetOf()) { isInstalled(pm, it) }
    }

    fun installedOwnResolverBrowsers(): Set<String> {
        val pm = context.packageManager
        return OwnResolverBrowsers.PACKAGES.filterTo(linkedSetOf()) { isInstalled(pm, it) }
    }

    // -- private --------------------------------------------------------

    private fun queryVpnServices(pm: PackageManager): List<ResolveInfo> = try {
        // A failed query yields an empty list; the deep probe can still report those packages.
        pm.queryIntentServices(Intent(VPN_SERVICE_ACTION), MATCH_DISABLED or PackageManager.MATCH_ALL)
    } catch (e: Exception) {
        Log.e(TAG, "Could not resolve VPN services", e)
        emptyList()
    }

    private fun installedPackages(pm: PackageManager): Set<String> = try {
        pm.getInstalledApplications(0).mapNotNullTo(LinkedHashSet()) { it.packageName }
    } catch (e: Exception) {
        Log.e(TAG, "Could not enumerate installed applications", e)
        emptySet()
    }

    private fun probeForBoundService(pm: PackageManager, pkg: String): Boolean = try {
        val pkgInfo = pm.getPackageInfo(pkg, PackageManager.GET_SERVICES or MATCH_DISABLED)
        // services is null for a package with no services, which counts as not binding.
        pkgInfo.services?.any { it.permission == BIND_VPN_SERVICE } ?: false
    } catch (e: Exception) {
        // Any failure, such as the package vanishing between listing and probing, reads as not
        // binding.
        false
    }

    private fun isInstalled(pm: PackageManager, pkg: String): Boolean = try {
        // Only the throw matters; the returned info is discarded.
        pm.getApplicationInfo(pkg, 0)
        true
    } catch (e: Exception) {
        false
    }

    companion object {
        private const val TAG = "AdultsVpnScan"
        const val VPN_SERVICE_ACTION = "android.net.VpnService"
        const val BIND_VPN_SERVICE = "android.permission.BIND_VPN_SERVICE"

        /** Packages whose suspension would break the phone. */
        val SUSPENSION_BREAKS_THE_PHONE = setOf(
            "com.google.android.gms",
            "com.google.android.gsf",
        )

        /**
         * Query flags: `MATCH_DISABLED_COMPONENTS` and
         * `MATCH_DISABLED_UNTIL_USED_COMPONENTS`, so the scan follows what is
         * declared, not what is enabled right now.
         */
        const val MATCH_DISABLED = 0x00008200
    }
}
