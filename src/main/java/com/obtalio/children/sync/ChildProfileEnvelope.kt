package com.obtalio.children.sync

import com.obtalio.children.network.ChildProfilePatch
import kotlinx.serialization.Serializable

/** Serializable wrapper around a [ChildProfilePatch]. */
@Serializable
internal data class ChildProfileEnvelope(val patch: ChildProfilePatch)
