/*
 * Room access to mode settings rows by integer id: upsert inserts or replaces a row, observe
 * streams it, and current reads it once.
 */
package com.obtalio.core.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.obtalio.core.data.db.entity.ModeSettingsEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ModeSettingsDao {
    @Upsert
    suspend fun upsert(settings: ModeSettingsEntity)

    /**
     * The Flow emits null while no row has this id.
     */
    @Query("SELECT * FROM mode_settings WHERE id = :id")
    fun observe(id: Int): Flow<ModeSettingsEntity?>

    @Query("SELECT * FROM mode_settings WHERE id = :id")
    suspend fun current(id: Int): ModeSettingsEntity?

    @Query("DELETE FROM mode_settings")
    suspend fun clear()
}
