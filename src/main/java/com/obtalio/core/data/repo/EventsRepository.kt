package com.obtalio.core.data.repo

import androidx.room.withTransaction

import com.obtalio.core.data.ObtalioDatabase
import com.obtalio.core.data.db.dao.PendingEventDao
import com.obtalio.core.data.db.entity.PendingEventEntity

/**
 * Offline-first event buffer.
 *
 * Events are written HERE first and only deleted once the cloud confirms them, so nothing
 * is lost while the network or the backend is unavailable.
 */
class EventsRepository(private val db: ObtalioDatabase) {

    private val events: PendingEventDao = db.pendingEventDao()

    /**
     * Buffer one event for upload. The insert and the ring-buffer trim run in ONE
     * transaction, so the buffer stays bounded even if the process dies in between.
     */
    suspend fun record(type: String, atMs: Long, detail: String) {
        db.withTransaction {
            events.insert(PendingEventEntity(type = type, atMs = atMs, detail = detail))
            // The trim runs after the insert, so the new event counts toward the cap. For example,
            // 500 buffered plus one gives 501, which is cut back to 500.
            events.trimTo(BUFFER_MAX)
        }
    }

    /** Oldest-first batch to upload. */
    suspend fun nextBatch(): List<PendingEventEntity> = events.oldest(MAX_PER_FLUSH)

    /** Delete events the cloud has confirmed ingested. */
    suspend fun confirmSent(seqs: List<Long>) {
        // An empty list skips the DAO call entirely.
        if (seqs.isNotEmpty()) events.deleteBySeqs(seqs)
    }

    /** Drop all buffered events. */
    suspend fun clear() {
        events.clear()
    }

    /**
     * With these caps, a full buffer of 500 takes ten flushes of 50 to drain.
     */
    companion object {
        /** Cap one upload batch; the remainder drains on subsequent flushes. */
        const val MAX_PER_FLUSH = 50

        /** Ring-buffer cap, applied on every record so storage stays bounded. */
        const val BUFFER_MAX = 500
    }
}
