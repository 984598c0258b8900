/*
 * Serializable record of a kiosk plus optional label, end time and allowed-entry list.
 */
package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding reads endsAt from "ends_at" and defaults any missing optional field.
 */
@Serializable
data class ChildModeRunReport(
    val kiosk: String?,
    val label: String? = null,
    @SerialName("ends_at") val endsAt: String? = null,
    val allowed: List<String> = emptyList()
)
