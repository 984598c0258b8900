/*
 * Holds one app entry decoded with kotlinx.serialization; SerialName maps snake_case JSON keys,
 * and every property except packageName has a default, so a payload may omit it.
 */
package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent limit_minutes or remaining_today decodes to null, not zero.
 */
@Serializable
data class ChildMeApp(
    @SerialName("package_name")
    val packageName: String,
    val label: String = "",
    @SerialName("icon_b64")
    val iconB64: String? = null,
    @SerialName("limit_minutes")
    val limitMinutes: Int? = null,
    @SerialName("used_today")
    val usedToday: Int = 0,
    @SerialName("remaining_today")
    val remainingToday: Int? = null,
    @SerialName("study_allowed")
    val studyAllowed: Boolean = false,
    @SerialName("sleep_allowed")
    val sleepAllowed: Boolean = false,
)
