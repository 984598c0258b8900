/*
 * Declares access to pending_mutations, a queue read in ascending seq order. insert returns the
 * new row ID, byClientId looks a mutation up by clientId and kind, recordFailure adds one to
 * attempts and overwrites lastError, and observeDepth streams the row count.
 */
package com.obtalio.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.obtalio.core.data.db.entity.PendingMutationEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface PendingMutationDao {
    @Insert
    suspend fun insert(mutation: PendingMutationEntity): Long

    @Query("SELECT * FROM pending_mutations ORDER BY seq ASC LIMIT :limit")
    suspend fun oldest(limit: Int): List<PendingMutationEntity>

    /**
     * LIMIT 1 yields at most one match, or null when none exists.
     */
    @Query("SELECT * FROM pending_mutations WHERE clientId = :clientId AND kind = :kind LIMIT 1")
    suspend fun byClientId(clientId: String, kind: String): PendingMutationEntity?

    @Query("UPDATE pending_mutations SET attempts = attempts + 1, lastError = :error WHERE seq = :seq")
    suspend fun recordFailure(seq: Long, error: String?)

    @Query("DELETE FROM pending_mutations WHERE seq = :seq")
    suspend fun deleteBySeq(seq: Long)

    /**
     * The Flow emits the count again after each change to pending_mutations.
     */
    @Query("SELECT COUNT(*) FROM pending_mutations")
    fun observeDepth(): Flow<Int>

    @Query("DELETE FROM pending_mutations")
    suspend fun clear()
}
