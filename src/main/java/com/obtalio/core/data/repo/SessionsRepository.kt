package com.obtalio.core.data.repo

import androidx.room.withTransaction
import com.obtalio.core.data.ObtalioDatabase
import com.obtalio.core.data.db.dao.PendingMutationDao
import com.obtalio.core.data.db.dao.SessionDao
import com.obtalio.core.data.db.entity.PendingMutationEntity
import com.obtalio.core.data.db.entity.SessionEntity
import kotlinx.coroutines.flow.Flow

/**
 * Local session ledger operations. Pairs each session-row mutation with a
 * pending-mutation outbox row in one transaction where atomicity matters.
 * Free of domain knowledge: callers pass in pre-built payloads.
 */
class SessionsRepository(private val db: ObtalioDatabase) {

    private val sessions = db.sessionDao()
    private val outbox = db.pendingMutationDao()

    // --- Reads -----------------------------------------------------------------

    fun observeOpen(): Flow<SessionEntity?> = sessions.observeOpen()
    suspend fun openRow(): SessionEntity? = sessions.open()

    fun observeHistory(limit: Int): Flow<List<SessionEntity>> = sessions.observeHistory(limit)
    suspend fun open(): SessionEntity? = sessions.open()
    suspend fun byClientId(clientId: String): SessionEntity? = sessions.byClientId(clientId)

    // --- Local writes (session + outbox, one transaction) ----------------------

    /**
     * Persist a newly-started open session locally, marked `pending_create`, and
     * queue its outbox mutation atomically. Returns the outbox `seq`.
     */
    suspend fun startLocal(
        session: SessionEntity,
        mutationKind: String,
        payloadJson: String,
        createdAtMs: Long,
    ): Long = db.withTransaction {
        // syncState is forced to "pending_create" whatever the caller set. The insert result is
        // the block's value and becomes the returned seq.
        sessions.upsert(session.copy(syncState = "pending_create"))
        outbox.insert(
            PendingMutationEntity(
                kind = mutationKind,
                payload = payloadJson,
                clientId = session.clientId,
                createdAt = createdAtMs,
            ),
        )
    }

    /**
     * Persist a newly-started open session locally, marked `pending_create`,
     * WITHOUT queuing an outbox mutation.
     */
    suspend fun startLocalUnreported(session: SessionEntity) {
        // A single write needs no transaction. The row stays "pending_create" with no outbox entry
        // to report it.
        sessions.upsert(session.copy(syncState = "pending_create"))
    }

    /**
     * Apply a timer replacement locally and, when [payloadJson] is given, queue its
     * mutation, replacing any prior pending mutation of the same kind for this
     * session so only the latest is pending. Atomic.
     */
    suspend fun extendLocal(
        clientId: String,
        remainingMs: Long,
        anchorElapsed: Long,
        anchorBoot: Int,
        mutationKind: String,
        payloadJson: String?,
        createdAtMs: Long,
    ) = db.withTransaction {
        // With no session row for this client id, nothing is written, including the outbox row.
        val row = sessions.byClientId(clientId) ?: return@withTransaction
        sessions.update(
            row.copy(
                remainingMs = remainingMs,
                anchorElapsed = anchorElapsed,
                anchorBoot = anchorBoot,
            ),
        )
        if (payloadJson != null) {
            // Only one mutation of this kind stays pending per session: the older one is dropped
            // before the new one is inserted, inside the same transaction.
            outbox.byClientId(clientId, mutationKind)?.let { outbox.deleteBySeq(it.seq) }
            outbox.insert(
                PendingMutationEntity(
                    kind = mutationKind,
                    payload = payloadJson,
                    clientId = clientId,
                    createdAt = createdAtMs,
                ),
            )
        }
    }

    /** Close a session locally and queue its mutation, atomic. Returns the outbox `seq`. */
    suspend fun endLocal(
        clientId: String,
        endedAtMs: Long,
        reason: String,
        mutationKind: String,
        payloadJson: String,
    ): Long = db.withTransaction {
        // No row lookup comes first, so the outbox row is queued even when no session matches
        // clientId.
        sessions.close(clientId, endedAtMs, reason)
        // The mutation's createdAtMs is the session's end time.
        outbox.insert(
            PendingMutationEntity(
                kind = mutationKind,
                payload = payloadJson,
                clientId = clientId,
                createdAt = endedAtMs,
            ),
        )
    }

    /** Mark a session row closed without queuing an outbox event. */
    suspend fun close(clientId: String, endedAtMs: Long, reason: String) =
        sessions.close(clientId, endedAtMs, reason)

    // --- Reconciliation primitives --------------------------------------------

    suspend fun adoptServerRow(
        clientId: String,
        serverId: String,
        startedAtServerMs: Long?,
        endsAtServerMs: Long?,
        reanchorRemainingMs: Long?,
        reanchorElapsed: Long?,
        outboxSeq: Long?,
    ) = db.withTransaction {
        // With no session row, the server data is not applied and the outbox row at outboxSeq is
        // not deleted either.
        val row = sessions.byClientId(clientId) ?: return@withTransaction
        // Null reanchor values keep the row's current remainingMs and anchorElapsed; anchorBoot is
        // never changed here.
        sessions.update(
            row.copy(
                serverId = serverId,
                startedAtServer = startedAtServerMs,
                endsAtServer = endsAtServerMs,
                remainingMs = reanchorRemainingMs ?: row.remainingMs,
                anchorElapsed = reanchorElapsed ?: row.anchorElapsed,
                syncState = "synced",
            ),
        )
        // Deleting the acknowledged outbox row in the same transaction as the "synced" mark means
        // both happen or neither does.
        outboxSeq?.let { outbox.deleteBySeq(it) }
    }

    suspend fun markSyncState(clientId: String, state: String) =
        sessions.markSyncState(clientId, state)
}
