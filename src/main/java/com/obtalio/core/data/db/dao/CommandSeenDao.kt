/*
 * Room DAO for commands_seen, which records commands by id together with their acknowledgement
 * state and result. insertIfNew filters out repeat arrivals, unfinished lists rows whose
 * ackedState differs from the given value, and markAck writes the outcome. deleteAckedBefore
 * prunes finished rows by their claimExpiresAt time.
 */
package com.obtalio.core.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obtalio.core.data.db.entity.CommandSeenEntity

@Dao
interface CommandSeenDao {
    /**
     * INSERT OR IGNORE: -1 = مكرّر (لا يُحدَّث أي حقل) / ≥0 = جديد.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIfNew(command: CommandSeenEntity): Long

    /**
     * REPLACE deletes any row whose key conflicts and inserts the new one, so every field is
     * overwritten. insertIfNew instead leaves an existing row untouched.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(command: CommandSeenEntity)

    /** الأوامر غير المكتملة. */
    @Query("SELECT * FROM commands_seen WHERE ackedState <> :ackedState")
    suspend fun unfinished(ackedState: String): List<CommandSeenEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM commands_seen WHERE id = :id")
    suspend fun byId(id: String): CommandSeenEntity?

    @Query("UPDATE commands_seen SET ackedState = :state, resultStatus = :status, resultsAttempt = :detail WHERE id = :id")
    suspend fun markAck(id: String, state: String, status: String?, detail: String?)

    /** يحذف الأوامر ذات الحالة المعطاة حتى الحدّ before (شاملاً). */
    @Query(
        "DELETE FROM commands_seen WHERE ackedState = :ackedState AND claimExpiresAt <= :before",
    )
    /**
     * The cutoff is compared with claimExpiresAt, not with the time of the acknowledgement.
     */
    suspend fun deleteAckedBefore(ackedState: String, before: Long)

    /**
     * Deletes every row whatever its state, so after this insertIfNew treats every command as new.
     */
    @Query("DELETE FROM commands_seen")
    suspend fun clear()
}
