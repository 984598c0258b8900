package com.obtalio.core.engine.spi

/**
 * Reports whether protection has been activated and whether it is actually enforcing.
 */
interface ProtectionGate {
    fun activated(): Boolean

    /**
     * Separate from activated(), so protection can be activated without actually enforcing.
     */
    fun enforcing(): Boolean
}
