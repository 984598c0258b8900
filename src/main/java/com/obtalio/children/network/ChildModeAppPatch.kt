package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Allows or disallows one app in the study or sleep mode ([mode] is "study" or "sleep"). */
@Serializable
data class ChildModeAppPatch(
    @SerialName("package_name") val packageName: String,
    val mode: String,
    val allowed: Boolean,
)
