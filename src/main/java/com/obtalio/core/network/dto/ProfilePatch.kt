package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Every field optional; null fields are left out of the encoded body. */
@Serializable
data class ProfilePatch(
    val name: String? = null,
    val phone: String? = null,
    @SerialName("avatar_b64") val avatarB64: String? = null,
)
