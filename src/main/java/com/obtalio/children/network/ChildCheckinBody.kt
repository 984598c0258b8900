package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Identifies this phone at check-in. */
@Serializable
data class ChildCheckinBody(
    @SerialName("device_id") val deviceId: String,
    val brand: String,
    val manufacturer: String,
    val model: String,
    @SerialName("os_release") val osRelease: String,
    @SerialName("os_version") val osVersion: Int,
)
