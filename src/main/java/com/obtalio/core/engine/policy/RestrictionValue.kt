package com.obtalio.core.engine.policy

/**
 * The value a managed browser policy carries.
 */
sealed interface RestrictionValue {
    data class Flag(val value: Boolean) : RestrictionValue
    data class Text(val value: String) : RestrictionValue
    /**
     * A list-valued policy; order and duplicates are kept as given.
     */
    data class Strings(val values: List<String>) : RestrictionValue
}
