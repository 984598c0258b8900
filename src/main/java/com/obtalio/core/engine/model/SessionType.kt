package com.obtalio.core.engine.model

/** The kind of a session: study or strict. */
enum class SessionType { STUDY, STRICT }
