package com.obtalio.core.design.components

import androidx.compose.runtime.Immutable

/** Les chiffres à montrer. */
@Immutable
data class ReferralFigures(
    val code: String,
    val referredCount: Int,
    val earnedCount: Int,
    val balanceMinor: Int,
    val paidMinor: Int,
    val rewardMinor: Int,
    val hasReferrer: Boolean,
)
