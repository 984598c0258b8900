package com.obtalio.core.engine.spi

/**
 * Default until enforcement registers its own: always activated and enforcing.
 */
object AlwaysProtecting : ProtectionGate {
    /**
     * Both report true, so a host with no gate still enforces.
     */
    override fun activated() = true

    override fun enforcing() = true
}
