package com.obtalio.core.engine.spi

import com.obtalio.core.engine.model.EnforcementSnapshot

/** Source without a contract: always empty and never loaded. */
object NoSnapshots : SnapshotSource {
    /**
     * Returns EMPTY rather than null, while loaded() stays false for this source.
     */
    override fun current(): EnforcementSnapshot = EnforcementSnapshot.EMPTY
    override fun loaded(): Boolean = false
}
