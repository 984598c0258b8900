package com.obtalio.core.engine.policy

/**
 * Whether this install can prove anything is protecting it.
 */
object ProtectionEvidence {

    /**
     * Restrictions that may be set as platform defaults; they never prove
     * our own protection.
     */
    val PLATFORM_DEFAULTS = setOf(
        "no_add_managed_profile",
        "no_add_clone_profile",
        "no_add_private_profile",
    )

    /**
     * [own] is the set of restrictions Taba'a manages; [managed] is whatever
     * the device reported. True as soon as one of our own restrictions that
     * is not a platform default is really set.
     */
    fun proves(own: Set<String>, managed: Collection<String>): Boolean =
        own.any { it in managed && it !in PLATFORM_DEFAULTS }
}
