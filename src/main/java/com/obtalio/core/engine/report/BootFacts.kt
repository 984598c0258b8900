package com.obtalio.core.engine.report

/**
 * Figures for one boot report. BootReport.detail clamps every count and time before printing it.
 */
data class BootFacts(
    val kind: BootKind,
    val bootToPassMs: Long,
    val processToPassMs: Long,
    val rulesLoaded: Boolean,
    val holdPasses: Int,
    val rules: Int,
    val released: Int,
    /** Apps this boot asked the OS to hide. Null when not known. */
    val hideWanted: Int? = null,
    /** Apps the OS confirms hidden afterwards. Null when not known. */
    val hidden: Int? = null,
)
