package com.obtalio.children.ui.onboarding

/**
 * Decides when the child app asks Android for the call-screening role.
 *
 * The decision lives apart from the UI so it can be reasoned about (and tested)
 * without a composition. The setup gate is the inverse of
 * [com.obtalio.core.engine.spi.EngineHooks.enforcing], as passed in by the caller.
 */
internal object CallScreeningAsk {

    /**
     * True when this process should request call screening: the app is still being
     * set up, the role request is available, the role is not held, usage access is
     * granted, and no request has been made yet.
     *
     * [asked] keeps this to one prompt per launch.
     */
    fun due(
        settingUp: Boolean,
        intentAvailable: Boolean,
        held: Boolean,
        usageGranted: Boolean,
        asked: Boolean,
    ): Boolean = settingUp && intentAvailable && !held && usageGranted &&
        !asked
}
