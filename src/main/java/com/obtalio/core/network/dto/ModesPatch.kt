/*
 * Serializable patch for the study, sleep and strict modes plus tz; every field defaults to null,
 * so a patch can carry any subset.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ModesPatch(
    val study: StudyModePatch? = null,
    val sleep: SleepModePatch? = null,
    val strict: StrictModePatch? = null,
    val tz: String? = null
)
