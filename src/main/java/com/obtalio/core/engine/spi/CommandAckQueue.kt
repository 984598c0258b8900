package com.obtalio.core.engine.spi

/**
 * The engine's seam onto queuing a command acknowledgement, registered by the host
 * through [EngineHooks.commandAcks].
 */
interface CommandAckQueue {
    /**
     * This suspends, so it must be called from a coroutine.
     */
    suspend fun queue(commandId: String, status: String, detail: String?)
}
