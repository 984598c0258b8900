/*
 * Serializable body that pairs an email and code with a new password; only newPassword is renamed,
 * to new_password.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PasswordResetBody(
    val email: String,
    val code: String,
    @SerialName("new_password") val newPassword: String,
)
