package com.obtalio.core.design

/** Accent choice. */
enum class ObtalioAccent { GOLD, MOON }
