package com.obtalio.core.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One blocked domain of the URL block list.
 */
@Entity(tableName = "url_blocklist")
data class UrlBlocklistEntity(
    @PrimaryKey val domain: String,
    val ruleId: String? = null,
)
