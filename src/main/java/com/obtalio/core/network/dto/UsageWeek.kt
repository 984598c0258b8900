/*
 * Describes a week as a list of per-day entries, and a missing days field decodes as an empty
 * list.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class UsageWeek(
    val days: List<UsageWeekDay> = emptyList(),
)
