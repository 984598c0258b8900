package com.obtalio.core.data.repo

import androidx.room.withTransaction
import com.obtalio.core.data.ObtalioDatabase
import com.obtalio.core.data.db.entity.CustomModeEntity
import com.obtalio.core.data.db.entity.PendingMutationEntity
import kotlinx.coroutines.flow.Flow

/**
 * Keeps the local custom-mode cache and its pending outbox rows in step.
 * Every local change writes the cached row and its outbox row in one
 * transaction, and a newer intent replaces the older pending row of the
 * same kind for that client_id.
 */
class CustomModesRepository(private val db: ObtalioDatabase) {
    private val modes = db.customModeDao()
    private val outbox = db.pendingMutationDao()

    fun observeAll(): Flow<List<CustomModeEntity>> = modes.observeAll()

    suspend fun all(): List<CustomModeEntity> = modes.all()

    suspend fun byClientId(clientId: String): CustomModeEntity? = modes.byClientId(clientId)

    /**
     * The server created this mode: record its server id and mark the row
     * synced. A no-op if the mode no longer exists locally.
     */
    suspend fun adoptServer(clientId: String, serverId: String) {
        val mode = modes.byClientId(clientId) ?: return
        modes.upsert(mode.copy(serverId = serverId, syncState = "synced"))
    }

    /**
     * The server refused the create for good. A no-op if this mode was
     * deleted since the create fired, or is no longer `pending_create`.
     */
    suspend fun markCreateRefused(clientId: String) {
        val mode = modes.byClientId(clientId) ?: return
        if (mode.syncState != "pending_create") return
        modes.upsert(mode.copy(syncState = "refused"))
    }

    /** Caches the new mode as `pending_create` and queues its create row. */
    suspend fun createLocal(
        mode: CustomModeEntity,
        payloadJson: String,
        createdAtMs: Long,
    ): Long = db.withTransaction {
        modes.upsert(mode.copy(syncState = "pending_create"))
        outbox.insert(
            PendingMutationEntity(
                kind = "create_custom_mode",
                payload = payloadJson,
                clientId = mode.clientId,
                createdAt = createdAtMs,
            ),
        )
    }

    /**
     * Caches the edited mode. While its create is still pending, the queued
     * create is replaced with the new payload instead of queuing a patch.
     */
    suspend fun patchLocal(
        mode: CustomModeEntity,
        createPayloadJson: String,
        patchPayloadJson: String,
        createdAtMs: Long,
    ) = db.withTransaction {
        // The decision comes from the caller's copy, and upsert stores that copy as given, so the
        // caller must pass the mode's current syncState unchanged.
        val wasPendingCreate = mode.syncState == "pending_create"
        modes.upsert(mode)
        // Any earlier patch is dropped first, so at most one patch row per clientId is ever
        // queued, whichever branch follows.
        outbox.byClientId(mode.clientId, "patch_custom_mode")?.let { outbox.deleteBySeq(it.seq) }
        if (wasPendingCreate) {
            // The create is re-queued with the latest payload and no patch is added, so a single
            // create row carries all edits made before the server answers.
            outbox.byClientId(mode.clientId, "create_custom_mode")?.let { outbox.deleteBySeq(it.seq) }
            outbox.insert(
                PendingMutationEntity(
                    kind = "create_custom_mode",
                    payload = createPayloadJson,
                    clientId = mode.clientId,
                    createdAt = createdAtMs,
                ),
            )
        } else {
            outbox.insert(
                PendingMutationEntity(
                    kind = "patch_custom_mode",
                    payload = patchPayloadJson,
                    clientId = mode.clientId,
                    createdAt = createdAtMs,
                ),
            )
        }
    }

    /**
     * Drops the cached mode and every pending row for it; a mode the server
     * never saw needs no delete row.
     */
    suspend fun deleteLocal(mode: CustomModeEntity, createdAtMs: Long) = db.withTransaction<Unit> {
        // Read before the rows go, because this decides whether the server must hear of the
        // delete.
        val wasPendingCreate = mode.syncState == "pending_create"
        // Each kind is cleared once, which relies on the rule above that at most one row per kind
        // exists for a clientId.
        for (kind in CUSTOM_MODE_KINDS) {
            outbox.byClientId(mode.clientId, kind)?.let { outbox.deleteBySeq(it.seq) }
        }
        modes.deleteByClientId(mode.clientId)
        // The mode never reached the server, so dropping its create row is enough.
        if (wasPendingCreate) return@withTransaction
        // The clientId identifies the mode, so the delete needs no payload.
        outbox.insert(
            PendingMutationEntity(
                kind = "delete_custom_mode",
                payload = "{}",
                clientId = mode.clientId,
                createdAt = createdAtMs,
            ),
        )
    }

    private companion object {
        val CUSTOM_MODE_KINDS = listOf(
            "create_custom_mode",
            "patch_custom_mode",
            "delete_custom_mode",
        )
    }
}
