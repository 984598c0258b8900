package com.obtalio.core.engine.spi

/** Location reporting is never due. */
object NeverReporting : LocationGate {
    /**
     * Returns false on every call, so no location report ever becomes due.
     */
    override fun due(): Boolean = false
}
