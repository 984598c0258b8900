/*
 * Holds a token, a state and a registered flag read with kotlinx.serialization; registered is
 * false when absent.
 */
package com.obtalio.children.network

import kotlinx.serialization.Serializable

@Serializable
data class ChildOnboardResponse(
    val token: String,
    val state: String,
    val registered: Boolean = false,
)
