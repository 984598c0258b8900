package com.obtalio.core.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * User-defined focus mode, created locally and tracked for syncing through
 * [syncState].
 */
@Entity(tableName = "custom_modes")
data class CustomModeEntity(
    /** Local id assigned at creation. */
    @PrimaryKey val clientId: String,
    /** Server id, null until the mode is known to the server. */
    val serverId: String? = null,
    val name: String,
    /** Mode icon key. */
    val icon: String = DEFAULT_MODE_ICON,
    val durationMin: Int = DEFAULT_CUSTOM_MODE_MIN,
    /** JSON array of package names. */
    val apps: String = "[]",
    val createdAt: Long,
    /** Sync state of the row, starting as pending_create. */
    val syncState: String = "pending_create",
    /** Optional daily schedule window, in minutes of day. */
    val windowStartMin: Int? = null,
    val windowEndMin: Int? = null,
)
