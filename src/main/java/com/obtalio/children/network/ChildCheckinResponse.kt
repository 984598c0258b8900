package com.obtalio.children.network

import kotlinx.serialization.Serializable

/** The device token check-in hands out, and whether a child account is registered to it. */
@Serializable
data class ChildCheckinResponse(
    val token: String,
    val registered: Boolean = false,
)
