/*
 * Declares access to the sessions table, where a row with a null endedAtMillis counts as open.
 * open and observeOpen return the most recently started open session. close stamps the end time
 * and reason and flags the row for syncing, and markSyncState later changes only that flag.
 */
package com.obtalio.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.obtalio.core.data.db.entity.SessionEntity
import kotlinx.coroutines.flow.Flow

@Dao
public interface SessionDao {
  /**
   * insert and upsert both use REPLACE, so they behave the same.
   */
  @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
  public suspend fun insert(session: SessionEntity)

  @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
  public suspend fun upsert(session: SessionEntity)

  @Update
  public suspend fun update(session: SessionEntity)

  @Query("SELECT * FROM sessions WHERE clientId = :clientId LIMIT 1")
  public suspend fun byClientId(clientId: String): SessionEntity?

  @Query("SELECT * FROM sessions WHERE endedAtMillis IS NULL ORDER BY startedAtMillis DESC LIMIT 1")
  public suspend fun open(): SessionEntity?

  @Query("SELECT * FROM sessions WHERE endedAtMillis IS NULL ORDER BY startedAtMillis DESC LIMIT 1")
  public fun observeOpen(): Flow<SessionEntity?>

  /**
   * Newest sessions first, at most limit rows.
   */
  @Query("SELECT * FROM sessions ORDER BY startedAtMillis DESC LIMIT :limit")
  public fun observeHistory(limit: Int): Flow<List<SessionEntity>>

  /**
   * Closing resets syncState to 'PENDING', replacing any earlier state. An unknown clientId
   * updates nothing.
   */
  @Query("UPDATE sessions SET endedAtMillis = :endedAt, endReason = :reason, syncState = 'PENDING' WHERE clientId = :clientId")
  public suspend fun close(
    clientId: String,
    endedAt: Long,
    reason: String,
  )

  @Query("UPDATE sessions SET syncState = :state WHERE clientId = :clientId")
  public suspend fun markSyncState(clientId: String, state: String)

  @Query("DELETE FROM sessions")
  public suspend fun clear()
}
