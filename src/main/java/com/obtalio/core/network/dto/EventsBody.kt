/*
 * Wraps a list of EventItem records so they serialize together under the events key.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class EventsBody(val events: List<EventItem>)
