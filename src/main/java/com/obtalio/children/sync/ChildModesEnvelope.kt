package com.obtalio.children.sync

import com.obtalio.children.network.ChildModesPatch
import kotlinx.serialization.Serializable

/**
 * The `{ "patch": ... }` envelope around a modes patch.
 */
@Serializable
data class ChildModesEnvelope(val patch: ChildModesPatch)
