package com.obtalio.children.sync

import android.util.Log
import com.obtalio.children.network.ChildModeDto
import com.obtalio.core.engine.mode.WeeklyWindow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The stored form of the parent's custom modes - a JSON list of [ChildModeDto].
 *
 * It is a separate codec so the corruption policy lives in one place: a value that will not
 * parse is read as no custom modes.
 */
object ChildModesCodec {

    private const val TAG = "ChildModesCodec"

    /**
     * Fields the server adds later are ignored rather than making the stored value unreadable.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** The inverse of [decode], for persisting what the server sent. */
    fun encode(modes: List<ChildModeDto>): String =
        json.encodeToString(modes)

    /**
     * The DTOs stored in [stored], or null when what is stored is not a schedule at all.
     * A blank or missing value is no schedule, not a malformed one.
     */
    fun decodeOrNull(stored: String?): List<ChildModeDto>? {
        // Blank or missing means no modes, returned as empty so decode logs nothing.
        if (stored.isNullOrBlank()) return emptyList()
        return try {
            json.decodeFromString<List<ChildModeDto>>(stored)
        } catch (err: Exception) {
            null
        }
    }

    /**
     * The DTOs stored in [stored], or an empty list when none could be read.
     * A corrupt value reads as no custom modes rather than throwing.
     */
    fun decode(stored: String?): List<ChildModeDto> = decodeOrNull(stored)
        ?: run {
            // Logged so a corrupt row is visible, since the caller just sees no modes.
            Log.e(TAG, "Malformed custom modes in the policy row - reading them as none")
            emptyList()
        }

    /**
     * The custom modes stored in [stored], as the resolver consumes them.
     * This is the only place a DTO becomes a [WeeklyWindow], so no caller can forget the guard.
     */
    fun windows(stored: String?): List<WeeklyWindow> = windowsOf(decode(stored))

    /** The resolver's type for each DTO, dropping the ones it would refuse to fire. */
    fun windowsOf(modes: List<ChildModeDto>): List<WeeklyWindow> = modes
        .map { dto ->
            WeeklyWindow(
                id = dto.clientId,
                name = dto.name,
                daysMask = dto.daysMask,
                startMin = dto.startMin,
                endMin = dto.endMin,
                apps = dto.apps.filter(String::isNotBlank).toSet(),
            )
        }
        .filter(WeeklyWindow::valid)
}
