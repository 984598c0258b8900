package com.obtalio.children.sync

import kotlinx.serialization.Serializable

/** Acknowledgement of a command. */
@Serializable
data class ChildAckEnvelope(
    val commandId: String,
    val status: String,
    val detail: String? = null,
)
