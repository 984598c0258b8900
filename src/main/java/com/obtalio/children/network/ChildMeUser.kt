package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The child's own account as `/me` returns it. Every field has a default, so a missing user
 * decodes as one without an email (not yet onboarded).
 */
@Serializable
data class ChildMeUser(
    val name: String? = null,
    val email: String? = null,
    val username: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
)
