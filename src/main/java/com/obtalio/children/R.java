package com.obtalio.children;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static int weekdays = 0x7f030000;

    public static int weekdays_short = 0x7f030001;
  }

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 0x7f060004;

    public static int lock_ground = 0x7f060005;

    public static int window_accent = 0x7f06000a;

    public static int window_ground = 0x7f06000b;

    public static int window_nav_bar = 0x7f06000c;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 0x7f080007;

    public static int ic_notification = 0x7f080008;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;
  }

  public static final class raw {
    private raw() {}

    public static int selfbind_v_accounts = 0x7f0f0000;

    public static int selfbind_v_binding = 0x7f0f0001;

    public static int selfbind_v_bound = 0x7f0f0002;

    public static int selfbind_v_dev = 0x7f0f0003;

    public static int selfbind_v_pair = 0x7f0f0004;

    public static int selfbind_v_retry = 0x7f0f0005;

    public static int selfbind_v_users = 0x7f0f0006;

    public static int selfbind_v_waiting = 0x7f0f0007;

    public static int selfbind_v_wireless = 0x7f0f0008;
  }

  public static final class string {
    private string() {}

    public static int account_appearance = 0x7f100000;

    public static int account_change_photo = 0x7f100001;

    public static int account_email = 0x7f100002;

    public static int account_language = 0x7f100003;

    public static int account_name = 0x7f100004;

    public static int account_name_error = 0x7f100005;

    public static int account_phone = 0x7f100006;

    public static int account_phone_error = 0x7f100007;

    public static int account_save = 0x7f100008;

    public static int account_save_error = 0x7f100009;

    public static int account_saved = 0x7f10000a;

    public static int account_title = 0x7f10000b;

    public static int account_username = 0x7f10000c;

    public static int activation_account_exists = 0x7f10000d;

    public static int activation_create_account = 0x7f10000e;

    public static int activation_email = 0x7f10000f;

    public static int activation_err_email = 0x7f100010;

    public static int activation_err_name = 0x7f100011;

    public static int activation_err_phone = 0x7f100012;

    public static int activation_name = 0x7f100013;

    public static int activation_name_placeholder = 0x7f100014;

    public static int activation_net_error = 0x7f100015;

    public static int activation_ok_toast = 0x7f100016;

    public static int activation_phone = 0x7f100017;

    public static int activation_photo_optional = 0x7f100018;

    public static int admin_description = 0x7f100019;

    public static int app_name = 0x7f10001e;

    public static int app_unknown = 0x7f10001f;

    public static int apps_empty = 0x7f100020;

    public static int apps_no_limit = 0x7f100021;

    public static int apps_remaining = 0x7f100022;

    public static int apps_time_up = 0x7f100023;

    public static int apps_title = 0x7f100024;

    public static int banner_expired = 0x7f100025;

    public static int banner_expired_unlinked = 0x7f100026;

    public static int brand_word = 0x7f100027;

    public static int common_retry = 0x7f100033;

    public static int ended_lock_line = 0x7f100037;

    public static int ended_lock_title = 0x7f100038;

    public static int fmt_hours_minutes = 0x7f10003b;

    public static int fmt_hours_only = 0x7f10003c;

    public static int fmt_minutes_only = 0x7f10003d;

    public static int home_state_active = 0x7f10004e;

    public static int home_state_expired = 0x7f10004f;

    public static int home_state_pending = 0x7f100050;

    public static int home_supervisor = 0x7f100051;

    public static int home_supervisor_fallback = 0x7f100052;

    public static int home_user_fallback = 0x7f100053;

    public static int language_ar = 0x7f100056;

    public static int language_en = 0x7f100057;

    public static int launcher_contacts = 0x7f100058;

    public static int launcher_messages = 0x7f100059;

    public static int launcher_phone = 0x7f10005a;

    public static int launcher_whatsapp = 0x7f10005b;

    public static int launcher_whatsapp_business = 0x7f10005c;

    public static int layout_load_error = 0x7f10005d;

    public static int link_accept = 0x7f10005e;

    public static int link_accepted = 0x7f10005f;

    public static int link_current_title = 0x7f100060;

    public static int link_email_label = 0x7f100061;

    public static int link_email_placeholder = 0x7f100062;

    public static int link_empty = 0x7f100063;

    public static int link_error = 0x7f100064;

    public static int link_incoming_title = 0x7f100065;

    public static int link_invalid_email = 0x7f100066;

    public static int link_outgoing_pending = 0x7f100067;

    public static int link_outgoing_title = 0x7f100068;

    public static int link_reject = 0x7f100069;

    public static int link_rejected = 0x7f10006a;

    public static int link_respond_error = 0x7f10006b;

    public static int link_send = 0x7f10006c;

    public static int link_sent = 0x7f10006d;

    public static int link_title = 0x7f10006e;

    public static int lock_ends_at = 0x7f10006f;

    public static int lock_msg_banned = 0x7f100070;

    public static int lock_msg_default = 0x7f100071;

    public static int lock_remaining = 0x7f100072;

    public static int lock_title_banned = 0x7f100073;

    public static int lock_title_default = 0x7f100074;

    public static int managed_body = 0x7f1000b7;

    public static int managed_title = 0x7f1000b8;

    public static int message_channel = 0x7f1000b9;

    public static int mode_renewal_title = 0x7f1000ba;

    public static int modes_day_open = 0x7f1000be;

    public static int modes_from = 0x7f1000bf;

    public static int modes_running_now = 0x7f1000c0;

    public static int modes_sleep = 0x7f1000c1;

    public static int modes_strict = 0x7f1000c2;

    public static int modes_strict_active = 0x7f1000c3;

    public static int modes_strict_ends_at = 0x7f1000c4;

    public static int modes_study = 0x7f1000c5;

    public static int modes_to = 0x7f1000c6;

    public static int nav_account = 0x7f1000c7;

    public static int nav_apps = 0x7f1000c8;

    public static int nav_home = 0x7f1000c9;

    public static int nav_modes = 0x7f1000ca;

    public static int nav_reports = 0x7f1000cb;

    public static int offline_note = 0x7f1000d1;

    public static int protection_notif = 0x7f1000df;

    public static int reports_no_usage = 0x7f1000fd;

    public static int reports_opens = 0x7f1000fe;

    public static int reports_screen_time = 0x7f1000ff;

    public static int reports_screen_unlocks = 0x7f100100;

    public static int reports_subtitle = 0x7f100101;

    public static int reports_title = 0x7f100102;

    public static int selfbind_accounts_body = 0x7f100104;

    public static int selfbind_accounts_left_body = 0x7f100105;

    public static int selfbind_accounts_left_title = 0x7f100106;

    public static int selfbind_accounts_title = 0x7f100107;

    public static int selfbind_bind = 0x7f100108;

    public static int selfbind_bound_body = 0x7f100109;

    public static int selfbind_bound_title = 0x7f10010a;

    public static int selfbind_connecting_title = 0x7f10010b;

    public static int selfbind_developer_body = 0x7f10010c;

    public static int selfbind_developer_done_title = 0x7f10010d;

    public static int selfbind_developer_title = 0x7f10010e;

    public static int selfbind_done = 0x7f10010f;

    public static int selfbind_err_connect = 0x7f100110;

    public static int selfbind_err_generic = 0x7f100111;

    public static int selfbind_err_pair = 0x7f100112;

    public static int selfbind_err_refused = 0x7f100113;

    public static int selfbind_failed_title = 0x7f100114;

    public static int selfbind_installing = 0x7f100115;

    public static int selfbind_next = 0x7f100116;

    public static int selfbind_notif_body = 0x7f100117;

    public static int selfbind_notif_bound = 0x7f100118;

    public static int selfbind_notif_failed = 0x7f100119;

    public static int selfbind_notif_send = 0x7f10011a;

    public static int selfbind_notif_title = 0x7f10011b;

    public static int selfbind_notif_working = 0x7f10011c;

    public static int selfbind_old_android_body = 0x7f10011d;

    public static int selfbind_old_android_guide = 0x7f10011e;

    public static int selfbind_old_android_title = 0x7f10011f;

    public static int selfbind_old_android_whatsapp = 0x7f100120;

    public static int selfbind_open_about = 0x7f100121;

    public static int selfbind_open_accounts = 0x7f100122;

    public static int selfbind_open_developer = 0x7f100123;

    public static int selfbind_open_settings = 0x7f100124;

    public static int selfbind_open_wireless = 0x7f100125;

    public static int selfbind_pair_body = 0x7f100126;

    public static int selfbind_pair_title = 0x7f100127;

    public static int selfbind_pair_waiting = 0x7f100128;

    public static int selfbind_pairing_code = 0x7f100129;

    public static int selfbind_pairing_progress_title = 0x7f10012a;

    public static int selfbind_retry = 0x7f10012b;

    public static int selfbind_step_counter = 0x7f10012c;

    public static int selfbind_support_title = 0x7f10012d;

    public static int selfbind_title = 0x7f10012e;

    public static int selfbind_update_action = 0x7f10012f;

    public static int selfbind_update_title = 0x7f100130;

    public static int selfbind_users_body = 0x7f100131;

    public static int selfbind_users_generic = 0x7f100132;

    public static int selfbind_users_refused = 0x7f100133;

    public static int selfbind_users_remove = 0x7f100134;

    public static int selfbind_users_title = 0x7f100135;

    public static int selfbind_waiting_title = 0x7f100136;

    public static int selfbind_wireless_body = 0x7f100137;

    public static int selfbind_wireless_done_title = 0x7f100138;

    public static int selfbind_wireless_title = 0x7f100139;

    public static int selfbind_working_body = 0x7f10013a;

    public static int selfbind_working_title = 0x7f10013b;

    public static int settings_title = 0x7f10013c;

    public static int sleep_allowed_during_sleep = 0x7f10013e;

    public static int study_allowed_apps = 0x7f100144;

    public static int supervisor_call = 0x7f100148;

    public static int supervisor_email = 0x7f100149;

    public static int supervisor_empty = 0x7f10014a;

    public static int supervisor_none = 0x7f10014b;

    public static int supervisor_phone = 0x7f10014c;

    public static int supervisor_title = 0x7f10014d;
  }

  public static final class style {
    private style() {}

    public static int Base_Theme_Children = 0x7f110000;

    public static int Theme_Children = 0x7f11000a;

    public static int Theme_Children_Lock = 0x7f11000b;
  }

  public static final class xml {
    private xml() {}

    public static int data_extraction_rules = 0x7f130000;

    public static int device_admin_policies = 0x7f130001;

    public static int locales_config = 0x7f130002;
  }
}
