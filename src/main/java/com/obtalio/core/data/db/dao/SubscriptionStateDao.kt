/*
 * Declares access to subscription_state rows addressed by an integer id. The one-shot and Flow
 * reads return null when the id has no row. The update queries change one column each and leave
 * the rest of the row untouched.
 */
package com.obtalio.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obtalio.core.data.db.entity.SubscriptionStateEntity
import kotlinx.coroutines.flow.Flow

@Dao
public interface SubscriptionStateDao {
  @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
  public suspend fun upsert(state: SubscriptionStateEntity)

  @Query("SELECT * FROM subscription_state WHERE id = :id LIMIT 1")
  public suspend fun current(id: Int): SubscriptionStateEntity?

  @Query("SELECT * FROM subscription_state WHERE id = :id LIMIT 1")
  public fun observe(id: Int): Flow<SubscriptionStateEntity?>

  /**
   * Passing null for k stores NULL in lastFiredK. Like setState, an id with no row updates
   * nothing.
   */
  @Query("UPDATE subscription_state SET lastFiredK = :k WHERE id = :id")
  public suspend fun setLastFiredK(id: Int, k: Int?)

  @Query("UPDATE subscription_state SET state = :state WHERE id = :id")
  public suspend fun setState(id: Int, state: String)

  @Query("DELETE FROM subscription_state")
  public suspend fun clear()
}
