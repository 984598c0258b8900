package com.obtalio.core.engine

import android.util.Log

/**
 * The one place the engine reads its product identity from. The application binds it
 * before the engine uses it; a read before the bind is logged as an error.
 */
object EngineConfigHolder {

    private const val TAG = "ObtalioEngineConfig"

    /**
     * Volatile so a bind on one thread is seen by reads on other threads without a lock.
     */
    @Volatile
    private var config: EngineConfig? = null

    /** Bind the application's product identity, replacing any earlier value. */
    fun bind(value: EngineConfig) {
        config = value
    }

    /** The bound identity, or null when the application never bound one. */
    fun current(): EngineConfig? {
        // Read once into a local so the null check and the returned value agree even if bind runs
        // meanwhile.
        val value = config
        if (value == null) {
            Log.e(TAG, "EngineConfig read before the application bound it")
        }
        return value
    }

    /** Test-only: clear the bound identity between tests. */
    fun resetForTest() {
        config = null
    }
}
