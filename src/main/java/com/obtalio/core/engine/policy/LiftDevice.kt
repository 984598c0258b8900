package com.obtalio.core.engine.policy

/**
 * Device-side actions that lifting protection is built from; the defaults on the ignore and keep
 * sets mean none are spared.
 */
interface LiftDevice {

    fun allInstalledPackages(): List<String>

    /** هل بقي على الجهاز شيء من قيود حمايتنا، عدا ما في [ignore]. */
    fun hasOwnProtectionRestrictions(ignore: Set<String> = emptySet()): Boolean

    fun setApplicationHidden(packageName: String, hidden: Boolean)

    fun applySuspension(packages: Collection<String>, suspended: Boolean): Set<String>?

    fun holdRestrictions(keys: Set<String>)

    fun missingRestrictions(keys: Set<String>): Set<String>

    fun releaseStaleStrictDns(): Boolean

    fun isDeviceOwner(): Boolean

    fun isPrivateDnsLocked(): Boolean

    fun isPrivateDnsHostPinned(): Boolean

    /**
     * Opportunistic private DNS uses DNS over TLS when the network offers it and falls back to
     * plain DNS.
     */
    fun setPrivateDnsOpportunistic()

    /** يمسح كل القيود المُدارة عدا ما في [keep]. */
    fun clearAllManagedRestrictions(keep: Set<String> = emptySet())

    fun hiddenPackages(): List<String>

    fun restorePlatformDefaultRestrictions()
}
