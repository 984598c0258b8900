/*
 * A closed set of four upkeep cases, where only Restore and Move carry data.
 */
package com.obtalio.core.engine.time

sealed interface Upkeep {
    data class Restore(val realZoneId: String) : Upkeep
    data object Leave : Upkeep
    data object Forget : Upkeep
    data class Move(val held: HeldSubstitute) : Upkeep
}
