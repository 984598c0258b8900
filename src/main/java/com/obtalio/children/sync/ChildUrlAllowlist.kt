package com.obtalio.children.sync

import com.obtalio.children.data.ChildPolicyEntity
import com.obtalio.core.data.JsonPackages

/**
 * The child's public-site allowlist as one derivation. Gated only by `"active"`, like
 * [ChildWindows]; any other mode yields an empty set.
 */
object ChildUrlAllowlist {

    /**
     * A null policy is handled like any mode other than "active": the set is empty and the JSON is
     * never decoded.
     */
    fun effective(policy: ChildPolicyEntity?): Set<String> =
        if (policy?.mode == "active") JsonPackages.decode(policy.urlAllowlistJson) else emptySet()
}
