package com.obtalio.core.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Mutation en attente d'envoi. */
@Entity(tableName = "pending_mutations")
data class PendingMutationEntity(
    @PrimaryKey(autoGenerate = true) val seq: Long = 0,
    val kind: String,      // MutationKind
    val payload: String,
    val clientId: String,
    val attempts: Int = 0,
    val lastError: String? = null,
    val createdAt: Long = 0,
)
