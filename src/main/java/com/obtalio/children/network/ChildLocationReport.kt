package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One location fix of the phone; [at] is when it was taken, ISO-8601 in UTC. */
@Serializable
data class ChildLocationReport(
    val lat: Double,
    val lng: Double,
    @SerialName("accuracy_m") val accuracyM: Float? = null,
    val at: String,
)
