/*
 * Serializable study mode: a duration in minutes plus app strings, which decode as empty when
 * absent.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StudyMode(
    @SerialName("duration_min")
    val durationMin: Int,
    val apps: List<String> = emptyList(),
)
