/*
 * Wraps ChildMeApp entries under the JSON key apps; if that key is missing, the result is an empty
 * list.
 */
package com.obtalio.children.network

import kotlinx.serialization.Serializable

@Serializable
data class ChildMeApps(
    val apps: List<ChildMeApp> = emptyList(),
)
