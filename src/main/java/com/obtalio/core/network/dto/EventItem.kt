/*
 * Serializable record holding a type string, an at string, and an optional detail that defaults to
 * null.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class EventItem(
    val type: String,
    val at: String,
    val detail: String? = null,
)
