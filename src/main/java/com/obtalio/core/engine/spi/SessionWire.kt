package com.obtalio.core.engine.spi

import com.obtalio.core.engine.model.SessionType

/**
 * Builds the request JSON bodies for starting and ending a session.
 */
interface SessionWire {

    /**
     * Mode id and name are nullable, so a session can start without a mode.
     */
    fun startBody(
        clientId: String,
        type: SessionType,
        durationSec: Int,
        mandatory: Boolean,
        allowedPackages: Set<String>,
        modeClientId: String?,
        modeName: String?,
        clientStartedAtMs: Long,
        deviceNowMs: Long,
    ): String

    fun endBody(serverId: String): String
}
