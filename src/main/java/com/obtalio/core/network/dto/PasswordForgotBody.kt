/*
 * Serializable body that holds only an email address, encoded under the JSON key email.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PasswordForgotBody(val email: String)
