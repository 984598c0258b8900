/*
 * Declares Room access to hardening_state rows selected by id: a Flow and a one-shot read of one
 * row, an insert that replaces a conflicting row, and a delete of every row.
 */
package com.obtalio.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obtalio.core.data.db.entity.HardeningEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface HardeningDao {
    @Query("SELECT * FROM hardening_state WHERE id = :id")
    fun observe(id: Int): Flow<HardeningEntity?>

    @Query("SELECT * FROM hardening_state WHERE id = :id")
    suspend fun current(id: Int): HardeningEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(hardening: HardeningEntity)

    @Query("DELETE FROM hardening_state")
    suspend fun clear()
}
