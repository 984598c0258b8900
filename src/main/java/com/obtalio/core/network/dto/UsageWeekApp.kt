/*
 * Holds one app's usage record, with snake_case JSON keys mapped onto the camelCase properties.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UsageWeekApp(
    @SerialName("package_name") val packageName: String,
    val label: String,
    @SerialName("icon_b64") val iconB64: String? = null,
    val minutes: Int,
    val opens: Int,
)
