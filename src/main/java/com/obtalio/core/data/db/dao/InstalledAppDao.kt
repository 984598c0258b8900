/*
 * Declares the queries on installed_apps: a label-sorted Flow, plain listings, a freshness token,
 * a bulk upsert and delete, and updates to the unsuspendable flag.
 */
package com.obtalio.core.data.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

import com.obtalio.core.data.db.entity.InstalledAppEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface InstalledAppDao {
    /**
     * COLLATE NOCASE sorts labels while ignoring ASCII letter case.
     */
    @Query("SELECT * FROM installed_apps ORDER BY label COLLATE NOCASE")
    fun observeAll(): Flow<List<InstalledAppEntity>>

    @Query("SELECT * FROM installed_apps")
    suspend fun listAll(): List<InstalledAppEntity>

    @Query("SELECT package_name FROM installed_apps")
    suspend fun listPackages(): List<String>

    /** Cheap freshness token: the most recent `last_reported_at`, or 0 if empty. */
    @Query("SELECT COALESCE(MAX(last_reported_at), 0) FROM installed_apps")
    suspend fun lastReportedAt(): Long

    @Upsert
    suspend fun upsertAll(apps: List<InstalledAppEntity>)

    @Query("DELETE FROM installed_apps WHERE package_name IN (:packages)")
    suspend fun deleteByPackages(packages: List<String>)

    /**
     * Rewrites every row: the IN test yields 1 for the listed packages and 0 for all others, so
     * packages missing from the list lose the flag.
     */
    @Query("UPDATE installed_apps SET unsuspendable = (package_name IN (:packages))")
    suspend fun setUnsuspendable(packages: List<String>)

    @Query("UPDATE installed_apps SET unsuspendable = 0")
    suspend fun clearUnsuspendable()

    @Query("DELETE FROM installed_apps")
    suspend fun clear()
}
