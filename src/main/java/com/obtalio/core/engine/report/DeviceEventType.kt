package com.obtalio.core.engine.report

/** The kinds of thing the device can say about itself. */
object DeviceEventType {
    /**
     * These strings are the type names that get written out. Only types listed in DIAGNOSTICS go
     * to the separate batch, so a new type joins the main batch unless it is added there.
     */
    const val DNS_TAMPER = "dns_tamper"
    const val DNS_RECOVERED = "dns_recovered"
    const val USAGE_ACCESS_LOST = "usage_access_lost"
    const val USAGE_ACCESS_RESTORED = "usage_access_restored"
    const val CLOCK_JUMP = "clock_jump"
    const val TEARDOWN_STEP = "teardown_step"
    const val TEARDOWN_STEPS_MISMATCH = "teardown_steps_mismatch"
    const val WRONG_PRODUCT = "wrong_product"
    const val SELF_UPDATE = "self_update"
    const val BOOT_ENFORCEMENT = "boot_enforcement"
    const val DND_ACCESS_CHANGED = "dnd_access_changed"
    const val CALL_SCREENING_ROLE_CHANGED = "call_screening_role_changed"
    const val RESTRICTED_SETTINGS_ARMED = "restricted_settings_armed"

    /**
     * The ones that say how the app is running rather than what it caught.
     *
     * See [EventBatches].
     */
    val DIAGNOSTICS = setOf(
        BOOT_ENFORCEMENT,
        SELF_UPDATE,
    )
}
