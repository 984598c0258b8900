package com.obtalio.core.data.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * Row of the `usage_day` table: one aggregated record per app per calendar
 * day. The tuple (day, packageName) is unique.
 */
@Entity(
    tableName = "usage_day",
    primaryKeys = ["day", "packageName"],
    indices = [Index(value = ["day", "packageName"], unique = true)],
)
/**
 * Counters default to zero and reportedAt to null, so a new row needs only day and package.
 */
data class UsageDayEntity(
    val day: String,
    val packageName: String,
    val usedMinutes: Int = 0,
    val opens: Int = 0,
    val blockedAttempts: Int = 0,
    val reportedAt: Long? = null,
)
