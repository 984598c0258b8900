/*
 * Maps both lift flags straight onto ProtectionStore; every read and write goes to the store, with
 * no copy held here.
 */
package com.obtalio.core.engine.policy

import com.obtalio.core.data.prefs.ProtectionStore

/**
 * Lift records backed by [ProtectionStore].
 */
internal class StoreFlags(private val store: ProtectionStore) : LiftFlags {
    override var lifted: Boolean
        get() = store.lifted
        set(value) { store.lifted = value }
    override var everEnforced: Boolean
        get() = store.everEnforced
        set(value) { store.everEnforced = value }
}
