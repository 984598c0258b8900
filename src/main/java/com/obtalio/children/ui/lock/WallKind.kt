package com.obtalio.children.ui.lock

/** Which kind of wall is up. */
enum class WallKind { STRICT, SLEEP, STUDY, CUSTOM }
