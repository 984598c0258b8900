package com.obtalio.core.network.dto

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Encodes a minute value for the wire:
 *
 *  - a present value (including 0) → a JSON number;
 *  - no value → JSON `null`.
 */
object WireMinute {
    /**
     * The explicit null check means 0 is encoded as the number 0, never as null.
     */
    fun of(value: Int?): JsonElement = if (value == null) JsonNull else JsonPrimitive(value)
}
