package com.obtalio.core.data

import android.util.Log
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The one way a list of package names turns into the text stored in the database and back.
 */
object JsonPackages {
    private const val TAG = "AdultsJsonPackages"
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Reads a stored list defensively. A null or blank value reads as empty, a malformed one is
     * logged and treated as empty rather than thrown. Blank names are dropped.
     */
    fun decode(stored: String?): Set<String> {
        if (stored.isNullOrBlank()) return emptySet()
        return try {
            // Duplicates collapse in the set. A value that is not a JSON list of strings throws
            // and lands in the catch below.
            json.decodeFromString<List<String>>(stored).filterNot { it.isBlank() }.toSet()
        } catch (e: Exception) {
            // Catching broadly means one bad stored value reads as empty instead of failing the
            // caller.
            Log.e(TAG, "Malformed package list in the database - reading it as empty", e)
            emptySet()
        }
    }

    /** Writes the non-blank names, without duplicates and sorted. */
    fun encode(packages: Collection<String>): String =
        json.encodeToString(
            packages.filterNot { it.isBlank() }.distinct().sorted(),
        )
}
