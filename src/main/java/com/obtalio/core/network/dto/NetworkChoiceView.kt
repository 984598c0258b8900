/*
 * Holds one selectable choice as decoded from or encoded to JSON, with Arabic and English names
 * and its availability flags.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from JSON; key, both names and enabled must always be
 * present.
 */
@Serializable
data class NetworkChoiceView(
    val key: String,
    val kind: String = "content",
    @SerialName("name_ar") val nameAr: String,
    @SerialName("name_en") val nameEn: String,
    val enabled: Boolean,
    val mandatory: Boolean = false,
    val lifetime: Boolean = false,
    @SerialName("locked_until") val lockedUntil: String? = null,
)
