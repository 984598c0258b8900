package com.obtalio.core.engine.session

import com.obtalio.core.engine.model.SessionType

/** The session type's wire name: its enum name in lower case, locale-independent. */
internal fun SessionType.wire(): String = name.lowercase()
