package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

/** Request body carrying a code to redeem. */
@Serializable
data class RedeemBody(val code: String)
