package com.obtalio.core.network.referral

import com.obtalio.core.network.dto.ReferralSummaryDto

/**
 * What claiming a referral code turned out to be, as far as the user is concerned.
 */
sealed interface ReferralClaimOutcome {
    /** The server attached the code. */
    data class Accepted(val summary: ReferralSummaryDto) : ReferralClaimOutcome

    /** The typed code does not belong to anyone. */
    data object UnknownCode : ReferralClaimOutcome

    /** The user pasted their own code back. */
    data object OwnCode : ReferralClaimOutcome

    /** This session already has a referrer. */
    data object AlreadyReferred : ReferralClaimOutcome

    /** Network is down. */
    data object Offline : ReferralClaimOutcome

    /** Any other failure. */
    data object Failed : ReferralClaimOutcome
}
