package com.obtalio.core.engine.report

/** Builds the boot enforcement report. */
object BootReport {
    /**
     * - [BootKind.RESTART]: not the first start since boot.
     * - [BootKind.BOOT_LOCKED]: first start since boot, storage still locked.
     * - [BootKind.BOOT]: first start since boot, storage open.
     */
    fun kind(firstSinceBoot: Boolean, startedLocked: Boolean): BootKind = when {
        // A later start is always RESTART, whatever the storage state was.
        !firstSinceBoot -> BootKind.RESTART
        startedLocked -> BootKind.BOOT_LOCKED
        else -> BootKind.BOOT
    }

    /**
     * A short, parseable description of when this boot came up.
     *
     * `t` is seconds from boot, `w` is seconds from the process start. `hide` is shown only when
     * both the wanted and the hidden counts are known, as hidden/wanted. All figures are clamped.
     */
    fun detail(facts: BootFacts): String {
        return "${facts.kind.wire}" +
            " t=${seconds(facts.bootToPassMs)}" +
            " w=${seconds(facts.processToPassMs)}" +
            " loaded=${if (facts.rulesLoaded) 1 else 0}" +
            " hold=${count(facts.holdPasses)}" +
            " rules=${count(facts.rules)}" +
            " rel=${count(facts.released)}" +
            hide(facts)
    }

    private fun hide(facts: BootFacts): String {
        // If either count is unknown, the whole hide field is left out rather than printing half a
        // pair.
        val wanted = facts.hideWanted ?: return ""
        val hidden = facts.hidden ?: return ""
        return " hide=${count(hidden)}/${count(wanted)}"
    }

    private const val MAX_SECONDS = 999999L
    private const val MAX_COUNT = 99999

    /**
     * Integer division truncates, so 4,999 ms prints 4. Negative times print 0, and anything past
     * 999,999 s prints 999999.
     */
    private fun seconds(ms: Long): Long = (ms / 1000).coerceIn(0, MAX_SECONDS)

    /**
     * Counts are capped at five digits so each field stays short. Negatives print 0.
     */
    private fun count(value: Int): Int = value.coerceIn(0, MAX_COUNT)
}
