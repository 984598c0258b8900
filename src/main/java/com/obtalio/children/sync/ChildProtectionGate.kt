package com.obtalio.children.sync

import com.obtalio.core.engine.spi.ProtectionGate

/**
 * The children-product [ProtectionGate].
 *
 * - [activated] is always `true`.
 * - [enforcing] follows [ChildEntitlement] for the state held in the [ChildLapseStore].
 */
class ChildProtectionGate(private val store: ChildLapseStore) : ProtectionGate {
    override fun activated(): Boolean = true
    /**
     * Re-reads the store on every call, so a lapse change applies without rebuilding the gate.
     */
    override fun enforcing(): Boolean =
        ChildEntitlement.protects(store.current())
}
