/*
 * Declares the Room queries for per-day usage rows; Room generates the implementation, and day
 * parameters are strings that the SQL compares as text.
 */
package com.obtalio.core.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

import com.obtalio.core.data.db.entity.UsageDayEntity

import kotlinx.coroutines.flow.Flow

/** Per-day per-app usage. PK is (day, package_name). */
@Dao
interface UsageDayDao {
    @Upsert
    suspend fun upsertAll(rows: List<UsageDayEntity>)

    @Query("SELECT * FROM usage_days WHERE day = :day")
    fun observeDay(day: String): Flow<List<UsageDayEntity>>

    @Query("SELECT * FROM usage_days WHERE day = :day")
    suspend fun forDay(day: String): List<UsageDayEntity>

    /**
     * A day is listed once if any of its rows still has a null reported_at.
     */
    @Query("SELECT DISTINCT day FROM usage_days WHERE reported_at IS NULL ORDER BY day ASC")
    suspend fun unreportedDays(): List<String>

    /**
     * Stamps every row of the day, whether already reported or not.
     */
    @Query("UPDATE usage_days SET reported_at = :at WHERE day = :day")
    suspend fun markReported(
        day: String,
        at: Long,
    )

    // Day strings are compared lexicographically.
    @Query("DELETE FROM usage_days WHERE day < :oldestDayToKeep")
    suspend fun deleteBefore(oldestDayToKeep: String)

    @Query("DELETE FROM usage_days")
    suspend fun clear()
}
