package com.obtalio.core.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Mobile subscription state as last received from the server.
 */
@Entity(tableName = "subscription_state")
data class SubscriptionStateEntity(
    @PrimaryKey val id: Int = 1,
    val state: String,
    val message: String? = null,
    val plan: String? = null,
    val startedAt: Long? = null,
    val expiresAt: Long? = null,
    val graceEndsAt: Long? = null,
    val daysLeft: Int? = null,
    val lifetime: Boolean = false,
    val warnFrom: Long? = null,
    val intervalHours: Int = 0,
    val remindersUntil: Long? = null,
    val nextTransitionAt: Long? = null,
    val receivedAtServer: Long = 0L,
    val receivedAtElapsed: Long = 0L,
    val receivedBoot: Int = 0,
    val lastFiredK: Int? = null,
)
