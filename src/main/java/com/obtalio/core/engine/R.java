package com.obtalio.core.engine;

/** Resource holder for the engine module (string + drawable + plurals). */
public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 2131755038;
        public static int lock_ends_at = 2131755119;
        public static int admin_disable_warning = 2131755034;
        public static int protection_notif = 2131755231;
        public static int protection_notif_off = 2131755232;
        public static int subscription_channel = 2131755335;
        public static int protection_channel = 2131755230;
        public static int mode_study_title = 2131755197;
        public static int mode_sleep_title = 2131755195;
        public static int mode_strict_title = 2131755196;
        public static int mode_renewal_title = 2131755194;
        public static int notif_grace_body = 2131755215;
        public static int notif_expires_on = 2131755214;
        public static int notif_renew_to_keep = 2131755216;
        private string() {}
    }

    public static final class drawable {
        public static int ic_engine_notification = 2131230726;
        private drawable() {}
    }

    public static final class plurals {
        public static int notif_grace_days = 2131623936;
        private plurals() {}
    }
}
