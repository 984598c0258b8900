package com.obtalio.core.data.schedule

/**
 * The kinds of scheduled window, each with the name it is written under.
 */
enum class ScheduleKind(val wire: String) {
    /** User-defined mode with its own days and times. */
    CUSTOM("custom"),

    /** Daily study window. */
    STUDY("study"),

    /** Daily sleep window. */
    SLEEP("sleep"),
}
