/*
 * Declares queries on the rules table, keyed by id and also looked up by target package and type.
 * Rows whose syncState equals the passed deletedState stay stored; only listActive and
 * observeActive filter them out. markSyncState records a sync outcome per rule.
 */
package com.obtalio.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obtalio.core.data.db.entity.RuleEntity
import kotlinx.coroutines.flow.Flow

@Dao
public interface RuleDao {
  /**
   * REPLACE deletes any row that conflicts on a unique key and inserts the new one, so upserting
   * an existing id overwrites every column.
   */
  @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
  public suspend fun upsert(rule: RuleEntity)

  @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
  public suspend fun upsertAll(rules: List<RuleEntity>)

  @Query("SELECT * FROM rules")
  public suspend fun listAll(): List<RuleEntity>

  @Query("SELECT * FROM rules WHERE syncState != :deletedState")
  public suspend fun listActive(deletedState: String): List<RuleEntity>

  @Query("SELECT * FROM rules WHERE syncState != :deletedState")
  public fun observeActive(deletedState: String): Flow<List<RuleEntity>>

  @Query("SELECT * FROM rules WHERE id = :id LIMIT 1")
  public suspend fun byId(id: String): RuleEntity?

  @Query("SELECT * FROM rules WHERE targetPackage = :target AND type = :kind LIMIT 1")
  public suspend fun byTarget(target: String, kind: String): RuleEntity?

  @Query("DELETE FROM rules WHERE id = :id")
  public suspend fun deleteById(id: String)

  /**
   * An empty ids list deletes nothing.
   */
  @Query("DELETE FROM rules WHERE id IN (:ids)")
  public suspend fun deleteByIds(ids: List<String>)

  /**
   * Every call adds one to attempts, whatever state is set, and a null code clears lastSyncError.
   */
  @Query("UPDATE rules SET syncState = :state, lastSyncError = :code, attempts = attempts + 1 WHERE id = :id")
  public suspend fun markSyncState(
    id: String,
    state: String,
    code: String?,
  )

  @Query("DELETE FROM rules")
  public suspend fun clear()
}
