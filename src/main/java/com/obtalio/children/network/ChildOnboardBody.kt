package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Creates the child's account for this phone. */
@Serializable
data class ChildOnboardBody(
    @SerialName("device_id") val deviceId: String,
    @SerialName("device_brand") val deviceBrand: String,
    @SerialName("device_manufacturer") val deviceManufacturer: String,
    @SerialName("device_model") val deviceModel: String,
    @SerialName("device_os_version") val deviceOsVersion: String,
    @SerialName("device_api_level") val deviceApiLevel: Int,
    val name: String,
    val email: String,
)
