package com.obtalio.children.network

import kotlinx.serialization.Serializable

/** Asks the supervisor with this email to supervise the child. */
@Serializable
data class ChildLinkRequestBody(val email: String)
