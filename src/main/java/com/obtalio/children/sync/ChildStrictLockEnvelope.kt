package com.obtalio.children.sync

import com.obtalio.children.network.ChildStrictLockBody

import kotlinx.serialization.Serializable

/** Serializable envelope around a [ChildStrictLockBody]. */
@Serializable
data class ChildStrictLockEnvelope(val body: ChildStrictLockBody)
