/*
 * Serializable login request with email and password; timezone is optional and defaults to null.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginBody(
    val email: String,
    val password: String,
    val timezone: String? = null,
)
