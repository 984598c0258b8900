package com.obtalio.core.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Ledger of received commands, keyed by the command id, holding each command's
 * ack state and recorded result.
 */
@Entity(tableName = "command_seen")
data class CommandSeenEntity(
    @PrimaryKey val id: String,
    val type: String,
    val receivedAt: Long,
    /** AckState.RUNNING | PENDING_ACK | ACKED */
    val ackState: String = AckState.RUNNING,
    val ackStatus: String? = null,
    val ackDetail: String? = null,
)
