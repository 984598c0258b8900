/*
 * Holds a child's study, sleep and strict-lock schedule, plus any custom modes, as a
 * kotlinx.serialization JSON model whose keys are the snake_case names given by SerialName.
 */
package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON that omits a key still decodes; strictLockUntil stays an
 * unparsed string.
 */
@Serializable
data class ChildScheduleDto(
    @SerialName("study_enabled") val studyEnabled: Boolean = false,
    @SerialName("study_start_min") val studyStartMin: Int? = null,
    @SerialName("study_end_min") val studyEndMin: Int? = null,
    @SerialName("study_apps") val studyApps: List<String> = emptyList(),
    @SerialName("sleep_enabled") val sleepEnabled: Boolean = false,
    @SerialName("sleep_start_min") val sleepStartMin: Int? = null,
    @SerialName("sleep_end_min") val sleepEndMin: Int? = null,
    @SerialName("sleep_apps") val sleepApps: List<String> = emptyList(),
    @SerialName("strict_lock_enabled") val strictLockEnabled: Boolean = false,
    @SerialName("strict_lock_until") val strictLockUntil: String? = null,
    @SerialName("custom_modes") val customModes: List<ChildModeDto> = emptyList(),
)
