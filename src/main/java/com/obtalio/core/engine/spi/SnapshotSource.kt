package com.obtalio.core.engine.spi

import com.obtalio.core.engine.model.EnforcementSnapshot

/**
 * Supplies the current enforcement contract.
 */
fun interface SnapshotSource {
    /**
     * Null means no contract is available, even when loaded() returns true.
     */
    fun current(): EnforcementSnapshot?

    /**
     * Whether the contract has been loaded from its backing source. Defaults to true for
     * sources that have nothing to load.
     */
    fun loaded(): Boolean = true
}
