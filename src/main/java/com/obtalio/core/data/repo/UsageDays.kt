/*
 * Holds pure usage-row transitions that callers apply between their own reads and writes.
 */
package com.obtalio.core.data.repo

import com.obtalio.core.data.db.entity.UsageDayEntity

/** Pure [UsageDayEntity] transitions, kept DB-free so they are unit-testable. */
internal object UsageDays {

    /**
     * An existing row keeps its fields and gains one attempt; a missing row starts at 1.
     */
    fun withBlockedAttempt(
        existing: UsageDayEntity?,
        day: String,
        packageName: String
    ): UsageDayEntity =
        existing?.copy(blockedAttempts = existing.blockedAttempts + 1)
            ?: UsageDayEntity(
                day = day,
                packageName = packageName,
                blockedAttempts = 1
            )
}
