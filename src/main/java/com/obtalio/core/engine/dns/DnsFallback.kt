package com.obtalio.core.engine.dns

/** A second Private DNS host, plus the primary and fallback addresses. */
data class DnsFallback(
    /** The Private DNS host to pin when the primary does not resolve yet. */
    val fallbackHost: String,
    val primaryAddress: String,
    val fallbackAddress: String,
)
