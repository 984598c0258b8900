/*
 * Holds reminder settings read from snake_case JSON through kotlinx.serialization.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the JSON take the defaults declared below.
 */
@Serializable
data class RemindersView(
    @SerialName("warn_from") val warnFrom: String? = null,
    @SerialName("interval_hours") val intervalHours: Int = 0,
    val until: String? = null,
    val anchor: String = "expires_at",
)
