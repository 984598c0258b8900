/*
 * Declares the queue operations on pending_events: append an event, read rows lowest seq first,
 * count them, delete by seq, trim to the newest rows, or empty the table.
 */
package com.obtalio.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.obtalio.core.data.db.entity.PendingEventEntity

@Dao
interface PendingEventDao {
    @Insert
    suspend fun insert(event: PendingEventEntity)

    @Query("SELECT * FROM pending_events ORDER BY seq ASC LIMIT :limit")
    suspend fun oldest(limit: Int): List<PendingEventEntity>

    @Query("SELECT COUNT(*) FROM pending_events")
    suspend fun count(): Int

    @Query("DELETE FROM pending_events WHERE seq IN (:seqs)")
    suspend fun deleteBySeqs(seqs: List<Long>)

    @Query("DELETE FROM pending_events WHERE seq NOT IN (SELECT seq FROM pending_events ORDER BY seq DESC LIMIT :keep)")
    suspend fun trimTo(keep: Int)

    @Query("DELETE FROM pending_events")
    suspend fun clear()
}
