package com.obtalio.core.data.repo

import androidx.room.withTransaction
import com.obtalio.core.data.ObtalioDatabase
import com.obtalio.core.data.db.dao.InstalledAppDao
import com.obtalio.core.data.db.entity.InstalledAppEntity
import kotlinx.coroutines.flow.Flow

/**
 * Wraps [InstalledAppDao], running multi-step writes inside [ObtalioDatabase] transactions.
 */
class InstalledAppsRepository(private val db: ObtalioDatabase) {
    private val apps = db.installedAppDao()

    fun observeAll(): Flow<List<InstalledAppEntity>> = apps.observeAll()

    suspend fun listAll(): List<InstalledAppEntity> = apps.listAll()

    /** Distinct packages currently recorded locally. */
    suspend fun listPackages(): Set<String> = apps.listPackages().toSet()

    /** The most recent recorded report instant, or `0` when there is none. */
    suspend fun lastReportedAt(): Long = apps.lastReportedAt() ?: 0L

    /**
     * Drop a package from the local mirror.
     */
    suspend fun forget(packageName: String) {
        apps.deleteByPackages(listOf(packageName))
    }

    /**
     * Persist the freshly-enumerated device inventory: rows no longer present are deleted, and the rest are merged with the existing rows ([ScanMerge]). Returns [ScanMerge.unreported].
     */
    suspend fun replaceAll(current: List<InstalledAppEntity>): Boolean =
        db.withTransaction {
            // Read inside the transaction, so the deletes and the merge below work from one
            // snapshot that no other write can change midway.
            val existing = apps.listAll().associateBy { it.packageName }
            val present = current.map { it.packageName }.toSet()

            // Packages recorded before but absent from this scan: existing {a, b, c} and current
            // {b, c, d} give {a}. An empty scan deletes every row.
            val gone = existing.keys - present
            if (gone.isNotEmpty()) {
                apps.deleteByPackages(gone.toList())
            }

            val scan = ScanMerge.of(existing, current)
            if (scan.rows.isNotEmpty()) {
                apps.upsertAll(scan.rows)
            }
            scan.unreported
        }

    /**
     * Record exactly which packages this device refused to suspend; clears the set when it reports none.
     */
    suspend fun setUnsuspendable(packages: Set<String>) {
        db.withTransaction {
            // An empty report clears the stored set instead of passing the DAO an empty list.
            if (packages.isEmpty()) {
                apps.clearUnsuspendable()
            } else {
                apps.setUnsuspendable(packages.toList())
            }
        }
    }

    /** Stamp every locally recorded package reported at `atMs`. */
    suspend fun markReported(atMs: Long) {
        db.withTransaction {
            // Read and upsert share one transaction, so no write lands between them, and every row
            // gets the same atMs.
            val rows = apps.listAll().map { it.copy(reportedAt = atMs) }
            if (rows.isNotEmpty()) {
                apps.upsertAll(rows)
            }
        }
    }
}
