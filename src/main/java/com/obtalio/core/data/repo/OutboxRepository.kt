package com.obtalio.core.data.repo

import androidx.room.withTransaction
import com.obtalio.core.data.ObtalioDatabase
import com.obtalio.core.data.db.dao.PendingMutationDao
import com.obtalio.core.data.db.entity.PendingMutationEntity
import kotlinx.coroutines.flow.Flow

/**
 * Persistent outbox access: reading, enqueueing to, and clearing
 * [PendingMutationEntity] rows, the disk-backed record of queued local mutations.
 */
class OutboxRepository(
    private val db: ObtalioDatabase,
) {
    /**
     * All methods share this one DAO, including the calls inside the transaction in enqueueLatest.
     */
    private val outbox: PendingMutationDao = db.pendingMutationDao()

    /** Oldest-first queued mutations, up to [limit] rows. */
    suspend fun oldest(limit: Int): List<PendingMutationEntity> = outbox.oldest(limit)

    /** Reactive queue depth (pending-mutation count), for a sync-status surface. */
    fun observeDepth(): Flow<Int> = outbox.observeDepth()

    /** Queue a mutation unconditionally, returning its assigned row id. */
    suspend fun enqueue(
        kind: String,
        payloadJson: String,
        clientId: String,
        createdAtMs: Long,
    ): Long = outbox.insert(
        PendingMutationEntity(
            kind = kind,
            payload = payloadJson,
            clientId = clientId,
            createdAt = createdAtMs,
        ),
    )

    /**
     * Queue a mutation, first dropping any entry already queued with the same [clientId]
     * and [kind], so exactly one entry per target survives and carries the latest
     * payload. The match-and-replace runs in one transaction so two concurrent enqueues
     * for the same target cannot both find the key absent and both append.
     */
    suspend fun enqueueLatest(
        kind: String,
        payloadJson: String,
        clientId: String,
        createdAtMs: Long,
    ): Long = db.withTransaction {
        // Deletes at most the single row byClientId returns. Without this delete the target would
        // keep both the old and the new payload.
        outbox.byClientId(clientId, kind)?.let { outbox.deleteBySeq(it.seq) }
        // This runs in the same transaction as the delete, so if the insert fails the removal
        // rolls back and the previous entry stays queued.
        outbox.insert(
            PendingMutationEntity(
                kind = kind,
                payload = payloadJson,
                clientId = clientId,
                createdAt = createdAtMs,
            ),
        )
    }

    /** Drop a mutation once it has drained successfully. */
    suspend fun remove(seq: Long) = outbox.deleteBySeq(seq)

    /** Record a drain failure against [seq], storing [error]. */
    suspend fun recordFailure(seq: Long, error: String) = outbox.recordFailure(seq, error)

    /** Empty the queue. */
    suspend fun clear() = outbox.clear()
}
