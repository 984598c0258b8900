/*
 * Holds one session record as a plain data class with no logic; when omitted, serverId, the server
 * times, the mode fields and the end fields default to null, allowedPackages to "[]", and
 * syncState to "pending_create".
 */
package com.obtalio.core.data.db.entity

data class SessionEntity(
    val clientId: String,
    val serverId: String? = null,
    val type: String,
    val mandatory: Boolean,
    val durationSec: Int,
    val allowedPackages: String = "[]",
    val startedAtServer: Long? = null,
    val endsAtServer: Long? = null,
    val remainingMs: Long,
    val anchorElapsed: Long,
    val anchorBoot: Int,
    val tzAtStart: String,
    val modeClientId: String? = null,
    val modeName: String? = null,
    val endedAt: Long? = null,
    val endedReason: String? = null,
    val syncState: String = "pending_create"
)
