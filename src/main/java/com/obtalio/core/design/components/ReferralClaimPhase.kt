package com.obtalio.core.design.components

import androidx.compose.runtime.Immutable

/** Phase du formulaire de rattachement : repos, envoi, terminé ou refusé. */
sealed interface ReferralClaimPhase {
    @Immutable
    data object Idle : ReferralClaimPhase

    @Immutable
    data object Sending : ReferralClaimPhase

    @Immutable
    data object Done : ReferralClaimPhase

    /**
     * Only Refused carries data. The other phases are objects with no state.
     */
    @Immutable
    data class Refused(
        val message: String,
    ) : ReferralClaimPhase
}
