package com.obtalio.core.engine.spi

/** Reports whether a teardown is in progress. */
fun interface TeardownGate {
    /**
     * As a fun interface, a plain lambda can serve as this gate.
     */
    fun inProgress(): Boolean
}
