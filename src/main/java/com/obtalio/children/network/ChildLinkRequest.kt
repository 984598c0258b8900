package com.obtalio.children.network

import kotlinx.serialization.Serializable

/**
 * One link request. [direction] is "supervisor_to_user" or "user_to_supervisor"; [status] is
 * "pending" until it is answered.
 */
@Serializable
data class ChildLinkRequest(
    val id: String,
    val direction: String,
    val status: String,
    val parent: Parent? = null,
) {
    /** The supervisor on the other side of the request. */
    @Serializable
    data class Parent(
        val name: String? = null,
        val email: String? = null,
    )
}
