package com.obtalio.core.engine.spi

/**
 * A job that must keep running for as long as the enforcement service is alive.
 *
 * Registered by product code at boot and run through [EngineHooks.runTicks].
 */
fun interface EnforcementTick {
    /**
     * A throw goes to runTicks' onError, and the other ticks still run.
     */
    fun onTick(nowMs: Long)
}
