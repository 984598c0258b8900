/*
 * Reads and upserts child_policy rows by id. Every method except upsert defaults to id 1, so
 * callers that pass nothing share that one row.
 */
package com.obtalio.children.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface ChildPolicyDao {

    @Query("SELECT * FROM child_policy WHERE id = :id LIMIT 1")
    suspend fun current(id: Int = 1): ChildPolicyEntity?

    @Query("SELECT * FROM child_policy WHERE id = :id LIMIT 1")
    fun observe(id: Int = 1): Flow<ChildPolicyEntity?>

    @Upsert
    suspend fun upsert(row: ChildPolicyEntity)
}
