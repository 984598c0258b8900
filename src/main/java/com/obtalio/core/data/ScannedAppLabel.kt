/*
 * Chooses a display label for a scanned app: the first candidate that is non-blank, differs from
 * the package name ignoring case, and matches no class name exactly; otherwise the package name.
 */
package com.obtalio.core.data

internal object ScannedAppLabel {
    /**
     * Only the check uses trimmed text, so " Maps " passes and comes back with its spaces.
     */
    fun pick(
        packageName: String,
        classNames: Collection<String>,
        candidates: Sequence<CharSequence?>
    ): String =
        candidates.firstOrNull { isName(packageName, classNames, it) }
            ?.toString()
            ?: packageName

    fun isName(
        packageName: String,
        classNames: Collection<String>,
        label: CharSequence?
    ): Boolean {
        val text = label?.toString()?.trim().orEmpty()
        if (text.isEmpty() || text.equals(packageName, ignoreCase = true)) return false
        return classNames.none { it == text }
    }
}
