package com.obtalio.children.sync

import com.obtalio.children.data.ChildPolicyEntity

object ChildKioskRule {

    /** Routes to the renewal backstop when the policy has ended and the backstop is due. */
    fun route(policy: ChildPolicyEntity?, served: ServedLapse?): ChildKioskRoute =
        if (policy?.mode == "ended" && backstopDue(served)) {
            ChildKioskRoute.RENEWAL_BACKSTOP
        } else {
            ChildKioskRoute.NONE
        }

    /** The backstop is due whenever no lapse has been served. */
    fun backstopDue(served: ServedLapse?): Boolean = served == null
}
