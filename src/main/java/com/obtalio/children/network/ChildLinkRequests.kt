package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The link requests in both directions; a payload without the key decodes as none. */
@Serializable
data class ChildLinkRequests(
    @SerialName("link_requests") val linkRequests: List<ChildLinkRequest> = emptyList(),
)
