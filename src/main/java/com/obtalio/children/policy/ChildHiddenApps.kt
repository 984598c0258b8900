package com.obtalio.children.policy

import com.obtalio.children.data.ChildPolicyEntity

/**
 * What the launcher hides: only while hiding is enabled, the policy is active and a supervisor is
 * present. Reported apps that are neither allowed, exempt nor in [NEVER_HIDE] are hidden.
 */
object ChildHiddenApps {

    /** Apps that are never ours to hide. */
    private val NEVER_HIDE = setOf("com.android.vending")

    fun compute(
        hideBlockedApps: Boolean,
        policy: ChildPolicyEntity?,
        reported: Collection<String>,
        allowed: Set<String>,
        exempt: Set<String>?,
    ): Set<String> {
        // A null exempt set hides nothing, rather than treating every reported app as hideable.
        if (!hideBlockedApps || exempt == null) return emptySet()
        // A null policy also returns empty here, because its mode reads as null and never equals
        // "active".
        if (policy?.mode != "active" || !policy.supervisorPresent) return emptySet()
        val hide = HashSet<String>()
        for (pkg in reported) {
            if (pkg in allowed || pkg in exempt || pkg in NEVER_HIDE) continue
            hide.add(pkg)
        }
        return hide
    }
}
