package com.obtalio.core.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Cache miroir des règles. */
@Entity(tableName = "rules")
data class RuleEntity(
    @PrimaryKey val id: String,            // id serveur, ou préfixé par CLIENT_ID_PREFIX
    val kind: String,
    val targetType: String,
    val target: String,
    val minutesPerDay: Int? = null,
    val mandatory: Boolean = false,
    val lifetime: Boolean = false,
    /** Échéances exprimées en temps serveur. */
    val lockedUntilServer: Long? = null,
    val blockUntilServer: Long? = null,
    /** Deadline : reste mesuré + ancre locale. */
    val deadlineRemainingMs: Long? = null,
    val deadlineAnchorElapsed: Long? = null,
    val deadlineAnchorBoot: Int? = null,
    val createdAt: Long,
    /** État de synchronisation. */
    val syncState: String = "synced",
    val refusedCode: String? = null,
    // fenêtre horaire, en minutes
    val windowStartMin: Int? = null,
    val windowEndMin: Int? = null,
) {
    companion object {
        /**
         * Ids starting with this prefix are made on the client, and all others come from the
         * server. The prefix is stored inside the id, so changing it misclassifies rules already
         * cached.
         */
        const val CLIENT_ID_PREFIX = "client:"
    }
}
