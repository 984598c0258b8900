/*
 * Serializable payload of a study-mode duration in minutes and an app list.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs duration_min; a missing apps field becomes an empty list.
 */
@Serializable
data class StudyModePatch(
    @SerialName("duration_min") val durationMin: Int,
    val apps: List<String> = emptyList(),
)
