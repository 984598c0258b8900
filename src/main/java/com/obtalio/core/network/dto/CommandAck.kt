/*
 * Serializable reply holding a status string and an optional detail that defaults to null.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class CommandAck(
    val status: String,
    val detail: String? = null,
) {
    /**
     * Status is a plain String, so values other than these constants still deserialize.
     */
    companion object {
        const val STATUS_DONE = "done"
        const val STATUS_FAILED = "failed"
    }
}
