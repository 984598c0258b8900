package com.obtalio.core.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Événement capté (seq, type, timestamp, détail). */
@Entity(tableName = "pending_events")
data class PendingEventEntity(
    @PrimaryKey(autoGenerate = true) val seq: Long = 0,
    val type: String,
    val atMs: Long,
    val detail: String? = null,
)
