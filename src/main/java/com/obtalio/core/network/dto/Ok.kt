package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

/** `{"ok": true}`-style acknowledgement. */
@Serializable
data class Ok(val ok: Boolean = true)
