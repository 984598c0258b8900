package com.obtalio.core.engine.report

/**
 * What brought the enforcement engine up.
 *
 * [wire] is the name written into the boot report.
 */
enum class BootKind(val wire: String) {
    /** First start since boot, with storage still locked when the process started. */
    BOOT_LOCKED("boot_locked"),

    /** First start since boot, with storage already open when the process started. */
    BOOT("boot"),

    /** Any later start of the process within the same boot. */
    RESTART("restart"),
}
