package com.obtalio.core.network.dto

/**
 * Error tokens a referral-code claim can fail with.
 */
internal object ReferralClaimErrors {
    /**
     * Only the constant names are free to rename; the values are the wire tokens.
     */
    const val UNKNOWN_CODE = "unknown_code"
    const val OWN_CODE = "own_code"
    const val ALREADY_REFERRED = "already_referred"
}
