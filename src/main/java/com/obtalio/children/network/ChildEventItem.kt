/*
 * Models one event record as JSON with snake_case keys.
 */
package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent app_name or created_at decode to null; package_name and status are required.
 */
@Serializable
data class ChildEventItem(
    @SerialName("package_name")
    val packageName: String,
    @SerialName("app_name")
    val appName: String? = null,
    val status: String,
    @SerialName("created_at")
    val createdAt: String? = null
)
