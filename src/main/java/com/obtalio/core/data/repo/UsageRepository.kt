package com.obtalio.core.data.repo

import androidx.room.withTransaction
import com.obtalio.core.data.ObtalioDatabase
import com.obtalio.core.data.db.entity.UsageDayEntity
import kotlinx.coroutines.flow.Flow

/** Per-day, per-app usage cache: daily rows, blocked attempts and report bookkeeping. */
class UsageRepository(private val db: ObtalioDatabase) {

    private val usage = db.usageDayDao()

    fun observeDay(day: String): Flow<List<UsageDayEntity>> = usage.observeDay(day)

    suspend fun forDay(day: String): List<UsageDayEntity> = usage.forDay(day)

    /** Dates that still have unreported usage. */
    suspend fun unreportedDays(): List<String> = usage.unreportedDays()

    /**
     * Cache one day's usage rows. Keeps the higher of the incoming and already-cached
     * `blocked_attempts`. A cached `reported_at` is kept only when `used_minutes` is unchanged;
     * otherwise it is cleared so the day is reported again.
     */
    suspend fun recordDay(day: String, rows: List<UsageDayEntity>) {
        db.withTransaction {
            // Empty input writes nothing, so the day's cached rows stay unchanged.
            if (rows.isEmpty()) return@withTransaction
            // Packages missing from rows are not touched by the upsert.
            val existing = usage.forDay(day).associateBy { it.packageName }
            usage.upsertAll(rows.map { row ->
                val old = existing[row.packageName]
                // Taking the max keeps locally counted attempts through a sync with a lower count:
                // cached 5 and incoming 3 stores 5. Changed minutes clear reportedAt.
                row.copy(
                    blockedAttempts = maxOf(row.blockedAttempts, old?.blockedAttempts ?: 0),
                    reportedAt = if (old != null && old.usedMinutes == row.usedMinutes)
                        old.reportedAt else null
                )
            })
        }
    }

    /** +1 to `blocked_attempts` for [packageName] on [day]. */
    suspend fun recordBlockedAttempt(day: String, packageName: String) {
        db.withTransaction {
            // Reading and writing in one transaction makes the +1 apply to the count stored at
            // write time.
            val existing = usage.forDay(day).firstOrNull { it.packageName == packageName }
            usage.upsertAll(listOf(UsageDays.withBlockedAttempt(existing, day, packageName)))
        }
    }

    /** Mark a delivered day report as sent. */
    suspend fun markReported(day: String, atMs: Long) = usage.markReported(day, atMs)

    /** Prune usage dated before [oldestDayToKeep]. */
    suspend fun pruneBefore(oldestDayToKeep: String) = usage.deleteBefore(oldestDayToKeep)
}
