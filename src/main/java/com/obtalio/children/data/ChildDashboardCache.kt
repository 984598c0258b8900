package com.obtalio.children.data

import android.util.Log
import com.obtalio.children.network.ChildLinkRequests
import com.obtalio.children.network.ChildMeDto
import com.obtalio.core.engine.spi.EngineHooks
import com.obtalio.core.network.dto.UsageWeek
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Offline-last-known-good store for the already-decoded child dashboard DTOs. Each value is
 * serialized through the injected `Json` instance and stored as a row keyed by its kind, together
 * with the wall-clock time it was written.
 *
 * `observeMe`/`observeUsageWeek`/`observeLinkRequests` emit the decoded row whenever it changes;
 * `currentMe` reads the current row once; `clear` deletes every row. A malformed or type-mismatched
 * payload is treated as absent rather than crashing the screen.
 */
@Singleton
class ChildDashboardCache @Inject constructor(
    private val db: ChildrenDatabase,
    private val json: Json,
) {
    private val dao: ChildCacheDao get() = db.childCacheDao()

    fun observeMe(): Flow<Cached<ChildMeDto>?> = observe(KEY_ME)

    fun observeUsageWeek(): Flow<Cached<UsageWeek>?> = observe(KEY_USAGE_WEEK)

    fun observeLinkRequests(): Flow<Cached<ChildLinkRequests>?> = observe(KEY_LINK_REQUESTS)

    /**
     * Filtering repeats before map means an unchanged row is never decoded again, and flowOn moves
     * the DAO collection and JSON decoding onto Dispatchers.Default.
     */
    private inline fun <reified T : Any> observe(key: String): Flow<Cached<T>?> =
        dao.observe(key)
            .distinctUntilChanged()
            .map { row -> decode<T>(row) }
            .flowOn(Dispatchers.Default)

    /**
     * Null covers both a missing row and a payload that fails to decode.
     */
    suspend fun currentMe(): ChildMeDto? = decode<ChildMeDto>(dao.current(KEY_ME))?.value

    suspend fun writeMe(value: ChildMeDto) {
        write(KEY_ME, value)
    }

    suspend fun writeUsageWeek(value: UsageWeek) {
        write(KEY_USAGE_WEEK, value)
    }

    suspend fun writeLinkRequests(value: ChildLinkRequests) {
        write(KEY_LINK_REQUESTS, value)
    }

    /** Wipes the whole cache. */
    suspend fun clear() {
        dao.clear()
    }

    /**
     * Reified T picks the serializer from the static argument type, so each write method fixes
     * which serializer is used.
     */
    private suspend inline fun <reified T : Any> write(key: String, value: T) {
        // A write failure is logged and swallowed rather than surfaced to the caller.
        try {
            val serialized = json.encodeToString(value)
            // fetchedAt is stamped when the row is written, so it is the cache write time, not the
            // server response time.
            dao.upsert(ChildCacheEntity(key, serialized, EngineHooks.nowMs()))
        } catch (e: Exception) {
            Log.e(TAG, "Could not cache '$key'", e)
        }
    }

    private inline fun <reified T : Any> decode(row: ChildCacheEntity?): Cached<T>? {
        if (row == null) return null
        // A failed decode must read as absent, not crash the screen.
        return try {
            Cached(value = json.decodeFromString<T>(row.json), fetchedAt = row.fetchedAt)
        } catch (e: Exception) {
            Log.e(TAG, "Malformed cached payload for '${row.key}' - reading it as absent", e)
            null
        }
    }

    /** A cached decoded value plus the wall-clock time it was written. */
    data class Cached<T>(val value: T, val fetchedAt: Long)

    /**
     * These strings are the stored row keys; renaming one leaves existing rows unreachable by the
     * observe and current methods until clear removes them.
     */
    private companion object {
        const val TAG = "ChildCache"
        const val KEY_ME = "me"
        const val KEY_USAGE_WEEK = "usage_week"
        const val KEY_LINK_REQUESTS = "link_requests"
    }
}
