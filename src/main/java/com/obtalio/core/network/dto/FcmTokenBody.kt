package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

/** Request body carrying an FCM push token. */
@Serializable
data class FcmTokenBody(
    val token: String,
)
