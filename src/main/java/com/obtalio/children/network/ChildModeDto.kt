package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Serialized form of a child mode. */
@Serializable
data class ChildModeDto(
    @SerialName("client_id") val clientId: String,
    val name: String,
    val icon: String = "book",
    @SerialName("days_mask") val daysMask: Int = 0b1111111,
    @SerialName("start_min") val startMin: Int,
    @SerialName("end_min") val endMin: Int,
    val apps: List<String> = emptyList(),
)
