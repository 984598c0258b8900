/*
 * Declares the Room queries for custom_modes, where each mode is keyed by client_id. Reads are
 * sorted by name, either once or as a Flow. Writes upsert a mode, delete one, prune unlisted ones
 * or empty the table.
 */
package com.obtalio.core.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.obtalio.core.data.db.entity.CustomModeEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CustomModeDao {
    /**
     * Room re-runs this query and emits a fresh list whenever custom_modes changes.
     */
    @Query("SELECT * FROM custom_modes ORDER BY name ASC")
    fun observeAll(): Flow<List<CustomModeEntity>>

    @Query("SELECT * FROM custom_modes ORDER BY name ASC")
    suspend fun all(): List<CustomModeEntity>

    @Query("SELECT * FROM custom_modes WHERE client_id = :clientId LIMIT 1")
    suspend fun byClientId(clientId: String): CustomModeEntity?

    @Upsert
    suspend fun upsert(mode: CustomModeEntity)

    // Remove modes not listed in keep, but never one still pending creation.
    @Query("DELETE FROM custom_modes WHERE client_id NOT IN (:keep) AND pending_op != :pendingCreate")
    suspend fun deleteMissing(keep: List<String>, pendingCreate: String)

    @Query("DELETE FROM custom_modes WHERE client_id = :clientId")
    suspend fun deleteByClientId(clientId: String)

    @Query("DELETE FROM custom_modes")
    suspend fun clear()
}
