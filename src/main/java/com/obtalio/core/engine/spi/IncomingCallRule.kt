package com.obtalio.core.engine.spi

/**
 * The host's rule for rejecting incoming calls, registered through
 * [EngineHooks.incomingCalls].
 */
fun interface IncomingCallRule {
    /**
     * Unlike the gates above, EngineHooks gives this rule no fallback wrapper.
     */
    fun rejects(nowMs: Long): Boolean
}
