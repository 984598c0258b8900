package com.obtalio.core.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Local mirror of the blocked sites catalog. */
@Entity(tableName = "blocked_sites")
data class BlockedSiteEntity(
    @PrimaryKey val domain: String,
    val catalogSitesVersion: Int = 0,
)
