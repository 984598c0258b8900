package com.obtalio.core.engine.mode

/** One action the lock screen draws: a role, the package that serves it, and an optional deep link. */
data class LifelineTile(
    val role: String,
    val packageName: String,
    val deepLink: String? = null,
)
