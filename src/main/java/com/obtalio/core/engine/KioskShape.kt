package com.obtalio.core.engine

/** Which kind of kiosk shield a product uses. */
enum class KioskShape {
    /**
     * The default shape in EngineConfig when a product names none.
     */
    COMMITMENT,

    SUPERVISED,
}
