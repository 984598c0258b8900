package com.obtalio.core.design;

/**
 * Class for accessing constants defined in the source module.
 */
public final class R {

    private R() {
    }

    public static final class plurals {

        public static int picker_days_count = 2131623937;

        public static int picker_days_unit = 2131623938;

        public static int picker_hours_count = 2131623939;

        public static int picker_minutes_count = 2131623940;

        private plurals() {
        }
    }

    public static final class font {

        public static int noto_kufi_black = 2131296256;

        public static int noto_kufi_bold = 2131296257;

        public static int noto_kufi_extrabold = 2131296258;

        public static int noto_kufi_medium = 2131296259;

        public static int noto_kufi_regular = 2131296260;

        public static int noto_kufi_semibold = 2131296261;

        private font() {
        }
    }

    public static final class string {

        public static int commit_commit = 2131755057;

        public static int commit_hold_alt = 2131755058;

        public static int field_password_hide = 2131755065;

        public static int field_password_show = 2131755066;

        public static int forgot_code = 2131755070;

        public static int forgot_confirm = 2131755071;

        public static int forgot_done = 2131755072;

        public static int forgot_email = 2131755073;

        public static int forgot_failed = 2131755074;

        public static int forgot_invalid_code = 2131755075;

        public static int forgot_link = 2131755076;

        public static int forgot_mismatch = 2131755077;

        public static int forgot_new_password = 2131755078;

        public static int forgot_offline = 2131755079;

        public static int forgot_resend = 2131755080;

        public static int forgot_save = 2131755081;

        public static int forgot_send = 2131755082;

        public static int forgot_sent = 2131755083;

        public static int forgot_title = 2131755084;

        public static int forgot_too_short = 2131755085;

        public static int phone_country_choose = 2131755218;

        public static int phone_country_search = 2131755219;

        public static int picker_days = 2131755220;

        public static int picker_days_fewer = 2131755221;

        public static int picker_days_more = 2131755222;

        public static int picker_duration_join = 2131755223;

        public static int picker_hour = 2131755224;

        public static int picker_hours = 2131755225;

        public static int picker_minute = 2131755226;

        public static int picker_minutes = 2131755227;

        public static int picker_step_less = 2131755228;

        public static int picker_step_more = 2131755229;

        public static int referral_balance = 2131755235;

        public static int referral_copied = 2131755236;

        public static int referral_copy = 2131755237;

        public static int referral_enter_action = 2131755238;

        public static int referral_enter_label = 2131755239;

        public static int referral_enter_optional = 2131755240;

        public static int referral_enter_title = 2131755241;

        public static int referral_entered = 2131755242;

        public static int referral_err_already = 2131755243;

        public static int referral_err_offline = 2131755244;

        public static int referral_err_own = 2131755245;

        public static int referral_err_unknown = 2131755246;

        public static int referral_how = 2131755247;

        public static int referral_joined = 2131755248;

        public static int referral_load_failed = 2131755249;

        public static int referral_paid_so_far = 2131755250;

        public static int referral_pounds = 2131755251;

        public static int referral_retry = 2131755252;

        public static int referral_share = 2131755253;

        public static int referral_share_message = 2131755254;

        public static int referral_subscribed = 2131755255;

        public static int referral_title = 2131755256;

        public static int referral_withdraw = 2131755257;

        public static int referral_withdraw_action = 2131755258;

        public static int referral_withdraw_message = 2131755259;

        public static int referral_your_code = 2131755260;

        public static int sites_domain = 2131755325;

        public static int study_minutes_chip = 2131755333;

        public static int study_other = 2131755334;

        public static int obtalio_back = 2131755344;

        public static int theme_dark = 2131755346;

        public static int theme_light = 2131755347;

        public static int theme_system = 2131755348;

        public static int theme_title = 2131755349;

        private string() {
        }
    }
}
