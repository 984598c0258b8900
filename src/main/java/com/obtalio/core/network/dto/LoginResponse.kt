/*
 * Serializable login reply with three required fields; token becomes null when absent from the
 * input.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val ok: Boolean,
    val state: String,
    val moved: Boolean,
    val token: String? = null,
)
