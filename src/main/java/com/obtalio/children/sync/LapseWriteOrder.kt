package com.obtalio.children.sync

import com.obtalio.children.network.ChildPolicyDto

/**
 * Orders the policy write against the lapse record. A policy that lifts protection records the
 * lapse first; one that restores protection writes the policy, waits for the fold, then records
 * the lapse; any other policy is written before the lapse is recorded.
 *
 * [recordLapse] runs on every branch.
 */
internal object LapseWriteOrder {
    /** Does this policy leave the profile unprotected? */
    fun liftsProtection(policy: ChildPolicyDto): Boolean =
        !ChildEntitlement.protects(policy.mode, policy.supervisorPresent)

    /** Does this policy protect a profile whose recorded lapse left it unprotected? */
    fun restoresProtection(policy: ChildPolicyDto, recorded: ServedLapse?): Boolean =
        !liftsProtection(policy) && recorded?.let { !ChildEntitlement.protects(it) } == true

    /** Runs the writes in the order the two flags call for. */
    fun write(
        liftsProtection: Boolean,
        restoresProtection: Boolean,
        recordLapse: () -> Unit,
        writeRoom: () -> Unit,
        awaitFold: () -> Unit,
    ) {
        // liftsProtection is tested first, and restoresProtection as built above is false whenever
        // it is true. So a lifting policy always records the lapse before the policy write.
        when {
            liftsProtection -> {
                recordLapse()
                writeRoom()
            }
            restoresProtection -> {
                // The lapse is recorded only after both the write and the fold have returned.
                writeRoom()
                awaitFold()
                recordLapse()
            }
            else -> {
                writeRoom()
                recordLapse()
            }
        }
    }
}
