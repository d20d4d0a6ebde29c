package com.obterex.sdk.crash_test;

public final class R {
    private R() {}

    public static final class attr {
        public static int alpha = 2130968620;
        public static int font = 2130968981;
        public static int fontProviderAuthority = 2130968983;
        public static int fontProviderCerts = 2130968984;
        public static int fontProviderFallbackQuery = 2130968985;
        public static int fontProviderFetchStrategy = 2130968986;
        public static int fontProviderFetchTimeout = 2130968987;
        public static int fontProviderPackage = 2130968988;
        public static int fontProviderQuery = 2130968989;
        public static int fontProviderSystemFontFamily = 2130968990;
        public static int fontStyle = 2130968991;
        public static int fontVariationSettings = 2130968992;
        public static int fontWeight = 2130968993;
        public static int lStar = 2130969073;
        public static int nestedScrollViewStyle = 2130969261;
        public static int queryPatterns = 2130969322;
        public static int shortcutMatchRequired = 2130969358;
        public static int ttcIndex = 2130969546;

        private attr() {}
    }

    public static final class color {
        public static int androidx_core_ripple_material_light = 2131099675;
        public static int androidx_core_secondary_text_default_material_light = 2131099676;
        public static int call_notification_answer_color = 2131099697;
        public static int call_notification_decline_color = 2131099698;
        public static int notification_action_color_filter = 2131099917;
        public static int notification_icon_bg_color = 2131099918;

        private color() {}
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165295;
        public static int compat_button_inset_vertical_material = 2131165296;
        public static int compat_button_padding_horizontal_material = 2131165297;
        public static int compat_button_padding_vertical_material = 2131165298;
        public static int compat_control_corner_material = 2131165299;
        public static int compat_notification_large_icon_max_height = 2131165300;
        public static int compat_notification_large_icon_max_width = 2131165301;
        public static int notification_action_icon_size = 2131165682;
        public static int notification_action_text_size = 2131165683;
        public static int notification_big_circle_margin = 2131165684;
        public static int notification_content_margin_start = 2131165685;
        public static int notification_large_icon_height = 2131165686;
        public static int notification_large_icon_width = 2131165687;
        public static int notification_main_column_padding_top = 2131165688;
        public static int notification_media_narrow_margin = 2131165689;
        public static int notification_right_icon_size = 2131165690;
        public static int notification_right_side_padding_top = 2131165691;
        public static int notification_small_icon_background_padding = 2131165692;
        public static int notification_small_icon_size_as_large = 2131165693;
        public static int notification_subtext_size = 2131165694;
        public static int notification_top_pad = 2131165695;
        public static int notification_top_pad_large_text = 2131165696;

        private dimen() {}
    }

    public static final class drawable {
        public static int ic_call_answer = 2131231007;
        public static int ic_call_answer_low = 2131231008;
        public static int ic_call_answer_video = 2131231009;
        public static int ic_call_answer_video_low = 2131231010;
        public static int ic_call_decline = 2131231011;
        public static int ic_call_decline_low = 2131231012;
        public static int notification_action_background = 2131231232;
        public static int notification_bg = 2131231233;
        public static int notification_bg_low = 2131231234;
        public static int notification_bg_low_normal = 2131231235;
        public static int notification_bg_low_pressed = 2131231236;
        public static int notification_bg_normal = 2131231237;
        public static int notification_bg_normal_pressed = 2131231238;
        public static int notification_icon_background = 2131231239;
        public static int notification_oversize_large_icon_bg = 2131231240;
        public static int notification_template_icon_bg = 2131231241;
        public static int notification_template_icon_low_bg = 2131231242;
        public static int notification_tile_bg = 2131231243;
        public static int notify_panel_notification_icon_bg = 2131231244;

        private drawable() {}
    }

    public static final class id {
        public static int accessibility_action_clickable_span = 2131361885;
        public static int accessibility_custom_action_0 = 2131361886;
        public static int accessibility_custom_action_1 = 2131361887;
        public static int accessibility_custom_action_10 = 2131361888;
        public static int accessibility_custom_action_11 = 2131361889;
        public static int accessibility_custom_action_12 = 2131361890;
        public static int accessibility_custom_action_13 = 2131361891;
        public static int accessibility_custom_action_14 = 2131361892;
        public static int accessibility_custom_action_15 = 2131361893;
        public static int accessibility_custom_action_16 = 2131361894;
        public static int accessibility_custom_action_17 = 2131361895;
        public static int accessibility_custom_action_18 = 2131361896;
        public static int accessibility_custom_action_19 = 2131361897;
        public static int accessibility_custom_action_2 = 2131361898;
        public static int accessibility_custom_action_20 = 2131361899;
        public static int accessibility_custom_action_21 = 2131361900;
        public static int accessibility_custom_action_22 = 2131361901;
        public static int accessibility_custom_action_23 = 2131361902;
        public static int accessibility_custom_action_24 = 2131361903;
        public static int accessibility_custom_action_25 = 2131361904;
        public static int accessibility_custom_action_26 = 2131361905;
        public static int accessibility_custom_action_27 = 2131361906;
        public static int accessibility_custom_action_28 = 2131361907;
        public static int accessibility_custom_action_29 = 2131361908;
        public static int accessibility_custom_action_3 = 2131361909;
        public static int accessibility_custom_action_30 = 2131361910;
        public static int accessibility_custom_action_31 = 2131361911;
        public static int accessibility_custom_action_4 = 2131361912;
        public static int accessibility_custom_action_5 = 2131361913;
        public static int accessibility_custom_action_6 = 2131361914;
        public static int accessibility_custom_action_7 = 2131361915;
        public static int accessibility_custom_action_8 = 2131361916;
        public static int accessibility_custom_action_9 = 2131361917;
        public static int action_container = 2131361926;
        public static int action_divider = 2131361928;
        public static int action_image = 2131361929;
        public static int action_text = 2131361935;
        public static int actions = 2131361936;
        public static int async = 2131361960;
        public static int blocking = 2131361972;
        public static int chronometer = 2131362008;
        public static int dialog_button = 2131362090;
        public static int edit_text_id = 2131362112;
        public static int forever = 2131362145;
        public static int fp__crash_test = 2131362197;
        public static int hide_ime_id = 2131362213;
        public static int icon = 2131362222;
        public static int icon_group = 2131362223;
        public static int info = 2131362236;
        public static int italic = 2131362242;
        public static int line1 = 2131362285;
        public static int line3 = 2131362286;
        public static int normal = 2131362380;
        public static int notification_background = 2131362381;
        public static int notification_main_column = 2131362384;
        public static int notification_main_column_container = 2131362385;
        public static int right_icon = 2131362445;
        public static int right_side = 2131362446;
        public static int tag_accessibility_actions = 2131362525;
        public static int tag_accessibility_clickable_spans = 2131362526;
        public static int tag_accessibility_heading = 2131362527;
        public static int tag_accessibility_pane_title = 2131362528;
        public static int tag_compat_insets_dispatch = 2131362529;
        public static int tag_on_apply_window_listener = 2131362530;
        public static int tag_on_receive_content_listener = 2131362531;
        public static int tag_on_receive_content_mime_types = 2131362532;
        public static int tag_screen_reader_focusable = 2131362533;
        public static int tag_state_description = 2131362534;
        public static int tag_system_bar_state_monitor = 2131362535;
        public static int tag_transition_group = 2131362536;
        public static int tag_unhandled_key_event_manager = 2131362537;
        public static int tag_unhandled_key_listeners = 2131362538;
        public static int tag_window_insets_animation_callback = 2131362539;
        public static int text = 2131362546;
        public static int text2 = 2131362547;
        public static int time = 2131362564;
        public static int title = 2131362566;
        public static int view_tree_disjoint_parent = 2131362613;
        public static int view_tree_lifecycle_owner = 2131362614;

        private id() {}
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 2131427357;

        private integer() {}
    }

    public static final class layout {
        public static int custom_dialog = 2131558459;
        public static int ime_base_split_test_activity = 2131558497;
        public static int ime_secondary_split_test_activity = 2131558498;
        public static int notification_action = 2131558544;
        public static int notification_action_tombstone = 2131558545;
        public static int notification_template_custom_big = 2131558552;
        public static int notification_template_icon_group = 2131558553;
        public static int notification_template_part_chronometer = 2131558557;
        public static int notification_template_part_time = 2131558558;

        private layout() {}
    }

    public static final class string {
        public static int call_notification_answer_action = 2131820635;
        public static int call_notification_answer_video_action = 2131820636;
        public static int call_notification_decline_action = 2131820637;
        public static int call_notification_hang_up_action = 2131820638;
        public static int call_notification_incoming_text = 2131820639;
        public static int call_notification_ongoing_text = 2131820640;
        public static int call_notification_screening_text = 2131820641;
        public static int status_bar_notification_info_overflow = 2131821422;

        private string() {}
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131886442;
        public static int TextAppearance_Compat_Notification_Info = 2131886443;
        public static int TextAppearance_Compat_Notification_Line2 = 2131886445;
        public static int TextAppearance_Compat_Notification_Time = 2131886448;
        public static int TextAppearance_Compat_Notification_Title = 2131886450;
        public static int Widget_Compat_NotificationActionContainer = 2131886692;
        public static int Widget_Compat_NotificationActionText = 2131886693;

        private style() {}
    }

    public static final class styleable {
        public static int[] Capability = new int[] {
            2130969322, 2130969358
        };
        public static int Capability_queryPatterns;
        public static int Capability_shortcutMatchRequired = 1;
        public static int[] ColorStateListItem = new int[] {
            16843173, 16843551, 16844359, 2130968620, 2130969073
        };
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int[] FontFamily = new int[] {
            2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990
        };
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int[] FontFamilyFont = new int[] {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130968981, 2130968991, 2130968992, 2130968993, 2130969546
        };
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamilyProviderFallback_fontProviderQuery = 0;
        public static int FontFamilyProviderFallback_fontProviderSystemFontFamily = 1;
        public static int FontFamilyProviderFallback_fontVariationSettings = 2;
        public static int[] FontFamilyProviderFallback = new int[] {
            2130968989, 2130968990, 2130968992
        };
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int[] GradientColorItem = new int[] {
            16843173, 16844052
        };
        public static int[] GradientColor = new int[] {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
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

        private styleable() {}
    }
}
