/*
 * Declares access to ssl_override_origins: a batch upsert, a Flow of all rows, and a delete-all.
 */
package com.obtalio.core.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.obtalio.core.data.db.entity.SslOverrideOriginEntity
import kotlinx.coroutines.flow.Flow

@Dao
public interface SslOverrideOriginDao {
  @Upsert
  public suspend fun upsertAll(origins: List<SslOverrideOriginEntity>)

  @Query("SELECT * FROM ssl_override_origins")
  public fun observeAll(): Flow<List<SslOverrideOriginEntity>>

  @Query("DELETE FROM ssl_override_origins")
  public suspend fun clear()
}
