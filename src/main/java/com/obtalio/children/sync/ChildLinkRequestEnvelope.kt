/*
 * Wraps a ChildLinkRequestBody so kotlinx.serialization encodes it under the key body.
 */
package com.obtalio.children.sync

import com.obtalio.children.network.ChildLinkRequestBody
import kotlinx.serialization.Serializable

@Serializable
data class ChildLinkRequestEnvelope(
    val body: ChildLinkRequestBody,
)
