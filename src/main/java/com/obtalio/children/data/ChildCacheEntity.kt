package com.obtalio.children.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

// One row per known key — we only ever keep the latest response for each.
// The JSON blob is stored opaquely, so adding a new key is just adding a string constant below.
@Entity(tableName = "child_cache")
data class ChildCacheEntity(
    @PrimaryKey @ColumnInfo(name = "cache_key") val key: String,
    @ColumnInfo(name = "json")                  val json: String,
    // Time of the most recent fetch for this key.
    @ColumnInfo(name = "fetched_at")            val fetchedAt: Long
) {
    /**
     * These strings are stored as cache_key values. Changing one leaves rows saved under the old
     * string unreachable through the constant.
     */
    companion object {
        const val KEY_ME            = "me"
        // Key that is no longer used; kept so code can still reference it explicitly.
        const val RETIRED_KEY_ME_APPS    = "me_apps"
        const val KEY_LINK_REQUESTS  = "link_requests"
        const val KEY_USAGE_WEEK     = "usage_week"
    }
}
