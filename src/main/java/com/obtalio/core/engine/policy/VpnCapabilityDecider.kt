package com.obtalio.core.engine.policy

/**
 * Pure mapping from package-manager VPN capability facts to a [VpnScanDecision]:
 * which VPN-capable packages may be suspended and which are exempt.
 */
object VpnCapabilityDecider {

    /**
     * @param scanned scanned service facts; only VPN-capable entries count.
     * @param namedInstalled installed packages that are always treated as tunnels.
     * @param exemptFromSuspension tunnels kept out of the suspendable set.
     * @param selfPackage our own package, never included.
     */
    internal fun decide(
        scanned: Collection<VpnServiceFacts>,
        namedInstalled: Set<String>,
        exemptFromSuspension: Set<String>,
        selfPackage: String,
    ): VpnScanDecision {
        // Keeps scan order, then named order, and drops packages found both ways.
        val tunnels = LinkedHashSet<String>(scanned.size + namedInstalled.size)
        for (p in scanned) if (p.isVpnCapable) tunnels.add(p.packageName)
        tunnels.addAll(namedInstalled)
        // Removed after the merge so self is excluded even when it is in namedInstalled.
        tunnels.remove(selfPackage)

        val feed = LinkedHashSet<String>()
        val runnable = LinkedHashSet<String>(tunnels.size)
        for (p in tunnels) {
            // Each tunnel goes to exactly one output. Exempt names that are not tunnels are
            // ignored.
            if (p in exemptFromSuspension) feed.add(p) else runnable.add(p)
        }
        return VpnScanDecision(toSuspend = runnable, notSuspended = feed)
    }
}
