package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Все поля опциональны. */
@Serializable
data class ChildProfilePatch(
    val name: String? = null,
    val phone: String? = null,
    @SerialName("avatar_b64") val avatarB64: String? = null,
)
