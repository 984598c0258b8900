package com.obtalio.core.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A factor's permission toggle mirrored from the server.
 */
@Entity(tableName = "factor_terms")
data class FactorTermEntity(
    @PrimaryKey val factor: String,
    /** true = kid has the permission. */
    val enabled: Boolean,
    val mandatory: Boolean = false,
    val lifetime: Boolean = false,
    val lockedUntilServer: Long? = null,
    val syncState: String = "synced",
) {
    /**
     * True when disabling must be refused: mandatory and either lifetime, or
     * locked until a time later than [nowMs].
     */
    fun isLocked(nowMs: Long): Boolean {
        // Optional factors are never locked.
        if (!mandatory) return false
        // Lifetime wins over any lockedUntilServer value, including null.
        if (lifetime) return true
        val until = lockedUntilServer ?: return false
        // A lock ending exactly at nowMs no longer applies.
        return until > nowMs
    }
}
