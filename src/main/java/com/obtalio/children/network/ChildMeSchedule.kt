package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// DTO for the parent-managed schedule fields of the child profile.
//
// All fields default to safe values (enabled=false, delegated=false, times=null) so a partial
// or empty response never accidentally activates a window.
@Serializable
data class ChildMeSchedule(
    @SerialName("study_enabled")   val studyEnabled:   Boolean = false,
    @SerialName("study_start_min") val studyStartMin:  Int?     = null,
    @SerialName("study_end_min")   val studyEndMin:    Int?     = null,
    @SerialName("sleep_enabled")   val sleepEnabled:   Boolean = false,
    @SerialName("sleep_start_min") val sleepStartMin:  Int?     = null,
    @SerialName("sleep_end_min")   val sleepEndMin:    Int?     = null,
    // Delegation flags for the study and sleep windows.
    @SerialName("study_delegated") val studyDelegated: Boolean = false,
    @SerialName("sleep_delegated") val sleepDelegated: Boolean = false,
    @SerialName("strict_lock_enabled") val strictLockEnabled: Boolean = false,
    @SerialName("strict_lock_until") val strictLockUntil: String? = null,
    // Custom modes received from the parent.
    @SerialName("custom_modes") val customModes: List<ChildModeDto> = emptyList(),
)
