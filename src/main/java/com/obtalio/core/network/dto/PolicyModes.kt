package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

/**
 * The policy's mode settings, in the same shape as [ModesPatch]. Absent blocks decode as null.
 */
@Serializable
data class PolicyModes(
    val study: StudyModePatch? = null,
    val sleep: SleepModePatch? = null,
    val strict: StrictModePatch? = null,
    val tz: String? = null,
)
