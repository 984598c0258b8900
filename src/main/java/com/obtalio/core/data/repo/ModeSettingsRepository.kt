package com.obtalio.core.data.repo

import androidx.room.withTransaction
import com.obtalio.core.data.ObtalioDatabase
import com.obtalio.core.data.db.dao.ModeSettingsDao
import com.obtalio.core.data.db.dao.PendingMutationDao
import com.obtalio.core.data.db.entity.ModeSettingsEntity
import com.obtalio.core.data.db.entity.PendingMutationEntity
import kotlinx.coroutines.flow.Flow

/**
 * Wraps [ModeSettingsDao] and stages mode saves in the pending-mutation outbox.
 */
class ModeSettingsRepository(private val db: ObtalioDatabase) {
    private val modes = db.modeSettingsDao()
    private val outbox = db.pendingMutationDao()

    /** Mode settings are kept in a single row with id 1. */
    fun observe(): Flow<ModeSettingsEntity?> = modes.observe(1)

    suspend fun current(): ModeSettingsEntity? = modes.current(1)

    suspend fun currentOrDefault(): ModeSettingsEntity =
        current() ?: ModeSettingsEntity()

    /**
     * Write a single-row mode save and stage its upload in one transaction, replacing any earlier save still queued.
     */
    suspend fun saveLocal(
        settings: ModeSettingsEntity,
        mutationKind: String,
        payloadJson: String,
        createdAtMs: Long,
    ) = db.withTransaction {
        // The id is forced to 1 so that observe() and current() find the row whatever id the
        // caller set.
        modes.upsert(settings.copy(id = 1))
        // Dropping the queued save with the same client id and kind keeps at most one pending mode
        // save. The transaction means no reader sees none or two midway.
        outbox.byClientId(MODES_CLIENT_ID, mutationKind)?.let { outbox.deleteBySeq(it.seq) }
        outbox.insert(
            PendingMutationEntity(
                kind = mutationKind,
                payload = payloadJson,
                clientId = MODES_CLIENT_ID,
                createdAt = createdAtMs,
            ),
        )
    }

    /**
     * Mirror a mode save locally.
     */
    suspend fun mirror(settings: ModeSettingsEntity) {
        // Unlike saveLocal, this stages no outbox entry, so nothing is uploaded for this write.
        modes.upsert(settings.copy(id = 1))
    }

    companion object {
        /** Client id every mode-save mutation carries, so a new save supersedes the one before. */
        const val MODES_CLIENT_ID = "modes"
    }
}
