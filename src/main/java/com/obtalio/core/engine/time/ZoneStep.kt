package com.obtalio.core.engine.time

/**
 * One device action that carries out a zone decision.
 *
 * `via` says whether the step goes through device policy or the ordinary
 * global setting.
 */
sealed interface ZoneStep {
    data class AutoZone(val enabled: Boolean, val via: Via) : ZoneStep
    data class SetZone(val zoneId: String) : ZoneStep
    /**
     * POLICY is used only from API 30 and GLOBAL_SETTING below it.
     */
    enum class Via { POLICY, GLOBAL_SETTING }
}
