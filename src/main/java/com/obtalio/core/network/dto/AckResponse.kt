/*
 * Serializable acknowledgement where an omitted ok decodes as true and an omitted state as null.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AckResponse(
    val ok: Boolean = true,
    val state: String? = null,
)
