package com.obtalio.core.engine

/**
 * The engine's named tuning constants, so places that must agree on a value share one
 * definition.
 */
object EngineConstants {
    /** Enforcement tick period. */
    const val ENFORCEMENT_TICK_MS = 3_000L

    /** Watchdog JobService period (15 minutes). */
    const val WATCHDOG_JOB_PERIOD_MS = 15L * 60L * 1000L

    /** Watchdog alarm interval (2 minutes). */
    const val WATCHDOG_ALARM_INTERVAL_MS = 2L * 60L * 1000L

    /** Minimum spacing between aggregate queries. */
    const val AGGREGATE_QUERY_MIN_INTERVAL_MS = 1_000L

    /** Window within which repeated blocks are treated as one. */
    const val BLOCK_DEDUPE_MS = 1_000L

    /** Number of passes the boot-stuck hold may span. */
    const val BOOT_STUCK_HOLD_PASSES = 40

    /** Heartbeat sync period. */
    const val SYNC_INTERVAL_MS = 3_000L

    /** Interval between update checks (1 hour). */
    const val UPDATE_CHECK_INTERVAL_MS = 60L * 60L * 1000L

    /** Timeout for HTTP requests. */
    const val HTTP_TIMEOUT_MS = 10_000

    /** Bounded retention for the diagnostic log buffer. */
    const val LOG_BUFFER_MAX = 500

    /** Whole-APK download timeout. */
    const val UPDATE_DOWNLOAD_TIMEOUT_MS = 300_000

    /** Interval between usage reports. */
    const val USAGE_REPORT_INTERVAL_MS = 30_000L

    /** How far ahead a ledger entry may lie (10 years) before it is treated as incoherent. */
    const val FUTURE_LEDGER_SLACK_MS = 10L * 365L * 24L * 60L * 60L * 1000L

    /** Offline fallback credit (1 hour). */
    const val MAX_OFFLINE_CREDIT_MS = 60L * 60L * 1000L

    /**
     * Minimum spacing between throttled kiosk launches, so rapid presses launch only once.
     */
    const val KIOSK_LAUNCH_THROTTLE_MS = 800L

    /** Grace period before the ADB lock applies (3 minutes). */
    const val ADB_LOCK_GRACE_MS = 3L * 60L * 1000L

    /** Ledger recompute interval. */
    const val LEDGER_RECOMPUTE_INTERVAL_MS = 10_000L

    /** How far the device clock may deviate before it is no longer trusted (2 minutes). */
    const val CLOCK_TOLERANCE_MS = 2L * 60L * 1000L

    /** Slack allowed for events timestamped in the future (1 minute). */
    const val FUTURE_EVENT_SLACK_MS = 60L * 1000L

    /** Interval of the Private DNS pin check. */
    const val DNS_PIN_INTERVAL_MS = 500L

    /** Foreground check cadence. */
    const val FOREGROUND_CHECK_INTERVAL_MS = 300L

    /** How long the event journal may stay silent before it is considered stalled. */
    const val EVENT_JOURNAL_SILENCE_MS = 30_000L

    /** Stable id of the Protection foreground-service notification. */
    const val PROTECTION_NOTIFICATION_ID = 4201

    /** The Protection notification channel id. */
    const val PROTECTION_CHANNEL_ID = "protection"

    /** Minimum spacing between settings bounces, so a burst coalesces into one. */
    const val SETTINGS_BOUNCE_THROTTLE_MS = 1_200L
}
