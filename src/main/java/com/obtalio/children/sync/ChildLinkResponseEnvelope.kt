/*
 * Serializable pair of a requestId string and a boolean accept flag.
 */
package com.obtalio.children.sync

import kotlinx.serialization.Serializable

@Serializable
data class ChildLinkResponseEnvelope(
    val requestId: String,
    val accept: Boolean,
)
