/*
 * Wraps a ChildModeAppPatch so kotlinx.serialization encodes it under the key patch.
 */
package com.obtalio.children.sync

import com.obtalio.children.network.ChildModeAppPatch
import kotlinx.serialization.Serializable

@Serializable
data class ChildModeAppEnvelope(
    val patch: ChildModeAppPatch,
)
