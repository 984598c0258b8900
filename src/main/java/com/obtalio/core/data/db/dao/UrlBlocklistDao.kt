/*
 * Keeps the URL block-list in a Room table that callers write in batches, watch as a Flow of all
 * rows, or wipe.
 */
package com.obtalio.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.obtalio.core.data.db.entity.UrlBlocklistEntity

import kotlinx.coroutines.flow.Flow

/**
 * Stored copy of the URL block-list ([UrlBlocklistEntity]).
 */
@Dao
interface UrlBlocklistDao {

    /**
     * A conflicting row is overwritten, while stored rows left out of the list stay, so a full
     * refresh needs clear first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entries: List<UrlBlocklistEntity>)

    /** Full current block-list, unordered. */
    @Query("SELECT * FROM url_blocklist")
    fun observeAll(): Flow<List<UrlBlocklistEntity>>

    /**
     * Running observeAll flows then emit an empty list.
     */
    @Query("DELETE FROM url_blocklist")
    suspend fun clear()
}
