/*
 * Holds optional study and sleep mode settings, each mapped by SerialName to a snake_case JSON
 * key.
 */
package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a patch can be built with only the settings it changes.
 */
@Serializable
data class ChildModesPatch(
    @SerialName("study_enabled") val studyEnabled: Boolean? = null,
    @SerialName("study_start_min") val studyStartMin: Int? = null,
    @SerialName("study_end_min") val studyEndMin: Int? = null,
    @SerialName("sleep_enabled") val sleepEnabled: Boolean? = null,
    @SerialName("sleep_start_min") val sleepStartMin: Int? = null,
    @SerialName("sleep_end_min") val sleepEndMin: Int? = null,
)
