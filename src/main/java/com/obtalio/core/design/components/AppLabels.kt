package com.obtalio.core.design.components

/**
 * First non-blank candidate, trimmed — a name that IS the package (with any casing)
 * is not a label.
 */
fun visibleAppLabel(packageName: String, vararg candidates: String?): String? =
    candidates.firstNotNullOfOrNull { candidate ->
        candidate?.trim()?.takeIf { it.isNotEmpty() && !it.equals(packageName, ignoreCase = true) }
    }

/** Returns the visible app label or the supplied unknown-app label. */
fun appRowLabel(packageName: String, label: String?, unknownApp: String): String =
    visibleAppLabel(packageName, label) ?: unknownApp
