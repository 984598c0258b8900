/*
 * Serializable body that carries the current and new password under the snake_case JSON keys
 * current_password and new_password.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PasswordChange(
    @SerialName("current_password") val currentPassword: String,
    @SerialName("new_password") val newPassword: String,
)
