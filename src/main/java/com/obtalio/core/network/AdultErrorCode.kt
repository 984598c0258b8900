package com.obtalio.core.network

/**
 * Every machine-readable `error` value the server emits, as one enum.
 *
 * An unrecognised value maps to [UNKNOWN] rather than throwing, so a server that learns a new code
 * never bricks older clients; the caller shows a generic message instead.
 */
enum class AdultErrorCode(val wire: String) {
    // ---- Registration / pairing ----
    INVALID_DEVICE_TOKEN("invalid_device_token"),
    WRONG_PRODUCT("wrong_product"),
    DEVICE_REGISTERED("device_registered"),
    DEVICE_IS_CHILD("device_is_child"),
    DEVICE_ACTIVE_ELSEWHERE("device_active_elsewhere"),
    EMAIL_IN_USE_BY_SHIELD("email_in_use_by_shield"),
    EMAIL_TAKEN("email_taken"),
    INVALID_TIMEZONE("invalid_timezone"),
    INVALID_PHONE("invalid_phone"),
    INVALID_CREDENTIALS("invalid_credentials"),
    /**
     * A constant can be renamed freely; changing its wire string stops that server code from
     * matching.
     */
    ACCOUNT_BOUND_TO_OTHER_DEVICE("account_bound_to_other_device"),

    // ---- Rules ----
    MANDATORY_LOCKED("mandatory_locked"),
    FLOOR_ITEM("floor_item"),
    PROTECTED_ITEM("protected_item"),

    // ---- Sessions ----
    INVALID_DURATION("invalid_duration"),
    MAX_DURATION("max_duration"),
    INVALID_DOMAIN("invalid_domain"),
    RULE_NOT_FOUND("rule_not_found"),
    SESSION_NOT_FOUND("session_not_found"),
    COMMAND_NOT_FOUND("command_not_found"),
    SESSION_RUNNING("session_running"),
    SESSION_MANDATORY("session_mandatory"),

    // ---- Billing ----
    RENEWAL_REQUIRED("renewal_required"),
    SLEEP_WINDOW_ACTIVE("sleep_window_active"),
    INVALID_WINDOW("invalid_window"),
    /**
     * Matching is exact and case-sensitive, so sentence-style values must keep the server's text
     * letter for letter, spaces included.
     */
    LIFETIME_NO_RENEWAL("subscription is lifetime - no renewal needed"),
    COUPON_UNKNOWN("coupon_unknown"),
    COUPON_INACTIVE("coupon_inactive"),
    COUPON_EXPIRED("coupon_expired"),
    COUPON_WRONG_PRODUCT("coupon_wrong_product"),
    COUPON_MIN_DEVICES("coupon_min_devices"),
    COUPON_EXHAUSTED("coupon_exhausted"),
    PAYMENTS_NOT_CONFIGURED("payments not configured"),
    UNKNOWN_PAYMENT_PROVIDER("unknown payment provider"),

    // ---- Generic ----
    ALREADY_IN_USE("already_in_use"),
    CONFLICT_RETRY("conflict_retry"),
    CONSTRAINT_VIOLATION("constraint_violation"),

    /** The server sent a code this build does not know. Treat as a generic failure. */
    UNKNOWN("");

    companion object {
        /**
         * UNKNOWN is left out, so it is reached only through the fallback. Wire values must stay
         * unique: associateBy keeps the last entry for a repeated key, hiding the earlier
         * constant.
         */
        private val BY_WIRE = entries.filter { it != UNKNOWN }.associateBy { it.wire }

        /**
         * Resolve a wire value. Never returns null: an absent or unrecognised code is [UNKNOWN], so
         * the UI always has something to branch on and an old client survives a new server code.
         */
        fun fromWire(raw: String?): AdultErrorCode = BY_WIRE[raw] ?: UNKNOWN
    }
}
