/*
 * Supervisor contact details decoded with kotlinx.serialization; each field has a default, so
 * absent JSON keys decode without failing.
 */
package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChildMeSupervisor(
    val name: String? = null,
    val email: String? = null,
    val phone: String = "",
    @SerialName("avatar_url") val avatarUrl: String? = null
)
