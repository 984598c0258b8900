package androidx.viewpager;

public final class R {
  private R() {}

  public static final class attr {
    public static int alpha = 2130968579;
    public static int font = 2130968597;
    public static int fontProviderAuthority = 2130968598;
    public static int fontProviderCerts = 2130968599;
    public static int fontProviderFetchStrategy = 2130968601;
    public static int fontProviderFetchTimeout = 2130968602;
    public static int fontProviderPackage = 2130968603;
    public static int fontProviderQuery = 2130968604;
    public static int fontStyle = 2130968606;
    public static int fontVariationSettings = 2130968607;
    public static int fontWeight = 2130968608;
    public static int ttcIndex = 2130968644;

    private attr() {}
  }

  public static final class color {
    public static int notification_action_color_filter = 2131099654;
    public static int notification_icon_bg_color = 2131099655;

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 2131165184;
    public static int compat_button_inset_vertical_material = 2131165185;
    public static int compat_button_padding_horizontal_material = 2131165186;
    public static int compat_button_padding_vertical_material = 2131165187;
    public static int compat_control_corner_material = 2131165188;
    public static int compat_notification_large_icon_max_height = 2131165189;
    public static int compat_notification_large_icon_max_width = 2131165190;
    public static int notification_action_icon_size = 2131165191;
    public static int notification_action_text_size = 2131165192;
    public static int notification_big_circle_margin = 2131165193;
    public static int notification_content_margin_start = 2131165194;
    public static int notification_large_icon_height = 2131165195;
    public static int notification_large_icon_width = 2131165196;
    public static int notification_main_column_padding_top = 2131165197;
    public static int notification_media_narrow_margin = 2131165198;
    public static int notification_right_icon_size = 2131165199;
    public static int notification_right_side_padding_top = 2131165200;
    public static int notification_small_icon_background_padding = 2131165201;
    public static int notification_small_icon_size_as_large = 2131165202;
    public static int notification_subtext_size = 2131165203;
    public static int notification_top_pad = 2131165204;
    public static int notification_top_pad_large_text = 2131165205;

    private dimen() {}
  }

  public static final class drawable {
    public static int notification_action_background = 2131230729;
    public static int notification_bg = 2131230730;
    public static int notification_bg_low = 2131230731;
    public static int notification_bg_low_normal = 2131230732;
    public static int notification_bg_low_pressed = 2131230733;
    public static int notification_bg_normal = 2131230734;
    public static int notification_bg_normal_pressed = 2131230735;
    public static int notification_icon_background = 2131230736;
    public static int notification_template_icon_bg = 2131230738;
    public static int notification_template_icon_low_bg = 2131230739;
    public static int notification_tile_bg = 2131230740;
    public static int notify_panel_notification_icon_bg = 2131230741;

    private drawable() {}
  }

  public static final class id {
    public static int action_container = 2131361825;
    public static int action_divider = 2131361826;
    public static int action_image = 2131361827;
    public static int action_text = 2131361828;
    public static int actions = 2131361829;
    public static int async = 2131361837;
    public static int blocking = 2131361839;
    public static int chronometer = 2131361841;
    public static int forever = 2131361849;
    public static int icon = 2131361856;
    public static int icon_group = 2131361857;
    public static int info = 2131361858;

    public static int italic = 2131361861;

    public static int line1 = 2131361863;

    public static int line3 = 2131361864;

    public static int normal = 2131361869;
    public static int notification_background = 2131361870;
    public static int notification_main_column = 2131361871;
    public static int notification_main_column_container = 2131361872;
    public static int right_icon = 2131361876;
    public static int right_side = 2131361877;
    public static int tag_transition_group = 2131361894;
    public static int tag_unhandled_key_event_manager = 2131361895;
    public static int tag_unhandled_key_listeners = 2131361896;
    public static int text = 2131361898;
    public static int text2 = 2131361899;
    public static int time = 2131361900;
    public static int title = 2131361901;

    private id() {}
  }

  public static final class integer {
    public static int status_bar_notification_info_maxnum = 2131427329;

    private integer() {}
  }

  public static final class layout {
    public static int notification_action = 2131492867;
    public static int notification_action_tombstone = 2131492868;
    public static int notification_template_custom_big = 2131492869;

    public static int notification_template_icon_group = 2131492870;

    public static int notification_template_part_chronometer = 2131492871;
    public static int notification_template_part_time = 2131492872;

    private layout() {}
  }

  public static final class string {
    public static int status_bar_notification_info_overflow = 2131755331;

    private string() {}
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 2131820549;
    public static int TextAppearance_Compat_Notification_Info = 2131820550;
    public static int TextAppearance_Compat_Notification_Line2 = 2131820551;

    public static int TextAppearance_Compat_Notification_Time = 2131820552;

    public static int TextAppearance_Compat_Notification_Title = 2131820553;

    public static int Widget_Compat_NotificationActionContainer = 2131820556;
    public static int Widget_Compat_NotificationActionText = 2131820557;

    private style() {}
  }

  public static final class styleable {
    public static int ColorStateListItem_alpha = 3;
    public static int ColorStateListItem_android_alpha = 1;
    public static int ColorStateListItem_android_color = 0;
    public static int ColorStateListItem_android_lStar = 2;
    public static int ColorStateListItem_lStar = 4;

    public static int[] ColorStateListItem = new int[] {
      16843173, 16843551, 16844359, 2130968579, 2130968611
    };
    public static int FontFamilyFont_android_font = 0;
    public static int FontFamilyFont_android_fontStyle = 2;
    public static int FontFamilyFont_android_fontVariationSettings = 4;
    public static int FontFamilyFont_android_fontWeight = 1;
    public static int FontFamilyFont_android_ttcIndex = 3;
    public static int FontFamilyFont_font = 5;
    public static int FontFamilyFont_fontStyle = 6;
    public static int FontFamilyFont_fontVariationSettings = 7;
    public static int FontFamilyFont_fontWeight = 8;
    public static int FontFamilyFont_ttcIndex = 9;

    public static int[] FontFamilyFont = new int[] {
      16844082,
      16844083,
      16844095,
      16844143,
      16844144,
      2130968597,
      2130968606,
      2130968607,
      2130968608,
      2130968644
    };
    public static int FontFamily_fontProviderAuthority = 0;
    public static int FontFamily_fontProviderCerts = 1;
    public static int FontFamily_fontProviderFallbackQuery = 2;
    public static int FontFamily_fontProviderFetchStrategy = 3;
    public static int FontFamily_fontProviderFetchTimeout = 4;
    public static int FontFamily_fontProviderPackage = 5;
    public static int FontFamily_fontProviderQuery = 6;
    public static int FontFamily_fontProviderSystemFontFamily = 7;

    public static int[] FontFamily = new int[] {
      2130968598,
      2130968599,
      2130968600,
      2130968601,
      2130968602,
      2130968603,
      2130968604,
      2130968605
    };
    public static int GradientColorItem_android_color = 0;
    public static int GradientColorItem_android_offset = 1;

    public static int[] GradientColorItem = new int[] {
      16843173, 16844052
    };
    public static int GradientColor_android_centerColor = 7;
    public static int GradientColor_android_centerX = 3;
    public static int GradientColor_android_centerY = 4;
    public static int GradientColor_android_endColor = 1;
    public static int GradientColor_android_endX = 10;
    public static int GradientColor_android_endY = 11;
    public static int GradientColor_android_gradientRadius = 5;
    public static int GradientColor_android_startColor = 0;
    public static int GradientColor_android_startX = 8;
    public static int GradientColor_android_startY = 9;
    public static int GradientColor_android_tileMode = 6;

    public static int GradientColor_android_type = 2;

    public static int[] GradientColor = new int[] {
      16843165,
      16843166,
      16843169,
      16843170,
      16843171,
      16843172,
      16843265,
      16843275,
      16844048,
      16844049,
      16844050,
      16844051
    };

    private styleable() {}
  }
}
