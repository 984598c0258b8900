/*
 * Serializable app entry using snake_case JSON keys; only the icon may be omitted.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppReport(
    @SerialName("package_name") val packageName: String,
    val label: String,
    @SerialName("icon_b64") val iconB64: String? = null,
)
