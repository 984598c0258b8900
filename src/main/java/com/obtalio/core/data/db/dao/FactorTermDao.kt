/*
 * Declares Room access to the factor_terms table: a Flow of all rows, a lookup by factor, single
 * and batch inserts that replace conflicting rows, and a delete that keeps only the listed
 * factors.
 */
package com.obtalio.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obtalio.core.data.db.entity.FactorTermEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FactorTermDao {
    /** Live snapshot of all factor term rows. */
    @Query("SELECT * FROM factor_terms")
    fun observeAll(): Flow<List<FactorTermEntity>>

    /**
     * Returns null when no row has the given factor.
     */
    @Query("SELECT * FROM factor_terms WHERE factor = :factor")
    suspend fun byFactor(factor: String): FactorTermEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(terms: List<FactorTermEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(term: FactorTermEntity)

    /** Drops cached rows for factors that [keep] no longer contains. */
    @Query("DELETE FROM factor_terms WHERE factor NOT IN (:keep)")
    suspend fun deleteExcept(keep: List<String>)
}
