/*
 * Room DAO for blocked_sites: bulk upsert, a Flow of every row that emits again when the table
 * changes, and a delete of all rows.
 */
package com.obtalio.core.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.obtalio.core.data.db.entity.BlockedSiteEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface BlockedSiteDao {
    @Upsert suspend fun upsertAll(sites: List<BlockedSiteEntity>)

    @Query("SELECT * FROM blocked_sites")
    fun observeAll(): Flow<List<BlockedSiteEntity>>

    @Query("DELETE FROM blocked_sites")
    suspend fun clear()
}
