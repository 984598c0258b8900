package com.obtalio.children.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ChildCacheDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(row: ChildCacheEntity)

    @Query("SELECT * FROM child_cache WHERE cache_key = :key LIMIT 1")
    fun observe(key: String): Flow<ChildCacheEntity?>

    @Query("SELECT * FROM child_cache WHERE cache_key = :key LIMIT 1")
    suspend fun current(key: String): ChildCacheEntity?

    @Query("DELETE FROM child_cache")
    suspend fun clear()
}
