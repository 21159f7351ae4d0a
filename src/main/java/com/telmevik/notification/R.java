package com.telmevik.notification;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int coordinatorLayoutStyle = 2130968740;
        public static final int font = 2130968821;
        public static final int fontProviderAuthority = 2130968823;
        public static final int fontProviderCerts = 2130968824;
        public static final int fontProviderFetchStrategy = 2130968825;
        public static final int fontProviderFetchTimeout = 2130968826;
        public static final int fontProviderPackage = 2130968827;
        public static final int fontProviderQuery = 2130968828;
        public static final int fontStyle = 2130968829;
        public static final int fontWeight = 2130968830;
        public static final int keylines = 2130968875;
        public static final int layout_anchor = 2130968878;
        public static final int layout_anchorGravity = 2130968879;
        public static final int layout_behavior = 2130968880;
        public static final int layout_dodgeInsetEdges = 2130968924;
        public static final int layout_insetEdge = 2130968933;
        public static final int layout_keyline = 2130968934;
        public static final int statusBarBackground = 2130969143;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 2131100161;
        public static final int notification_icon_bg_color = 2131100162;
        public static final int notification_material_background_media_default_color = 2131100163;
        public static final int primary_text_default_material_dark = 2131100178;
        public static final int ripple_material_light = 2131100184;
        public static final int secondary_text_default_material_dark = 2131100185;
        public static final int secondary_text_default_material_light = 2131100186;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131165262;
        public static final int compat_button_inset_vertical_material = 2131165263;
        public static final int compat_button_padding_horizontal_material = 2131165264;
        public static final int compat_button_padding_vertical_material = 2131165265;
        public static final int compat_control_corner_material = 2131165266;
        public static final int notification_action_icon_size = 2131165382;
        public static final int notification_action_text_size = 2131165383;
        public static final int notification_big_circle_margin = 2131165384;
        public static final int notification_content_margin_start = 2131165385;
        public static final int notification_large_icon_height = 2131165386;
        public static final int notification_large_icon_width = 2131165387;
        public static final int notification_main_column_padding_top = 2131165388;
        public static final int notification_media_narrow_margin = 2131165389;
        public static final int notification_right_icon_size = 2131165390;
        public static final int notification_right_side_padding_top = 2131165391;
        public static final int notification_small_icon_background_padding = 2131165392;
        public static final int notification_small_icon_size_as_large = 2131165393;
        public static final int notification_subtext_size = 2131165394;
        public static final int notification_top_pad = 2131165395;
        public static final int notification_top_pad_large_text = 2131165396;
    }

    public static final class drawable {
        private drawable() {}

        public static final int notification_action_background = 2131231918;
        public static final int notification_bg = 2131231919;
        public static final int notification_bg_low = 2131231920;
        public static final int notification_bg_low_normal = 2131231921;
        public static final int notification_bg_low_pressed = 2131231922;
        public static final int notification_bg_normal = 2131231923;
        public static final int notification_bg_normal_pressed = 2131231924;
        public static final int notification_icon_background = 2131231925;
        public static final int notification_template_icon_bg = 2131231926;
        public static final int notification_template_icon_low_bg = 2131231927;
        public static final int notification_tile_bg = 2131231928;
        public static final int notify_panel_notification_icon_bg = 2131231929;
    }

    public static final class id {
        private id() {}

        public static final int action0 = 2131296328;
        public static final int action_container = 2131296336;
        public static final int action_divider = 2131296338;
        public static final int action_image = 2131296339;
        public static final int action_text = 2131296346;
        public static final int actions = 2131296348;
        public static final int async = 2131296363;
        public static final int blocking = 2131296384;
        public static final int bottom = 2131296386;
        public static final int cancel_action = 2131296517;
        public static final int chronometer = 2131296532;
        public static final int end = 2131296622;
        public static final int end_padder = 2131296623;
        public static final int forever = 2131296676;
        public static final int icon = 2131296748;
        public static final int icon_group = 2131296756;
        public static final int info = 2131296798;
        public static final int italic = 2131296803;
        public static final int left = 2131297006;
        public static final int line1 = 2131297012;
        public static final int line3 = 2131297013;
        public static final int media_actions = 2131297184;
        public static final int none = 2131297209;
        public static final int normal = 2131297210;
        public static final int notification_background = 2131297213;
        public static final int notification_main_column = 2131297214;
        public static final int notification_main_column_container = 2131297215;
        public static final int right = 2131297299;
        public static final int right_icon = 2131297300;
        public static final int right_side = 2131297301;
        public static final int start = 2131297749;
        public static final int status_bar_latest_event_content = 2131297754;
        public static final int tag_transition_group = 2131297835;
        public static final int text = 2131297836;
        public static final int text2 = 2131297837;
        public static final int time = 2131297852;
        public static final int title = 2131297859;
        public static final int top = 2131297868;
    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 2131361797;
        public static final int status_bar_notification_info_maxnum = 2131361806;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 2131427642;
        public static final int notification_action_tombstone = 2131427643;
        public static final int notification_media_action = 2131427644;
        public static final int notification_media_cancel_action = 2131427645;
        public static final int notification_template_big_media = 2131427646;
        public static final int notification_template_big_media_custom = 2131427647;
        public static final int notification_template_big_media_narrow = 2131427648;
        public static final int notification_template_big_media_narrow_custom = 2131427649;
        public static final int notification_template_custom_big = 2131427650;
        public static final int notification_template_icon_group = 2131427651;
        public static final int notification_template_lines_media = 2131427652;
        public static final int notification_template_media = 2131427653;
        public static final int notification_template_media_custom = 2131427654;
        public static final int notification_template_part_chronometer = 2131427655;
        public static final int notification_template_part_time = 2131427656;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131689533;
        public static final int status_bar_notification_info_overflow = 2131690196;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 2131755331;
        public static final int TextAppearance_Compat_Notification_Info = 2131755332;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755333;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755334;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755335;
        public static final int TextAppearance_Compat_Notification_Media = 2131755336;
        public static final int TextAppearance_Compat_Notification_Time = 2131755337;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755338;
        public static final int TextAppearance_Compat_Notification_Title = 2131755339;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755340;
        public static final int Widget_Compat_NotificationActionContainer = 2131755481;
        public static final int Widget_Compat_NotificationActionText = 2131755482;
        public static final int Widget_Support_CoordinatorLayout = 2131755494;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] CoordinatorLayout = { 2130968875, 2130969143 };
        public static final int[] CoordinatorLayout_Layout = {
            16842931,
            2130968878,
            2130968879,
            2130968880,
            2130968924,
            2130968933,
            2130968934
        };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] FontFamily = {
            2130968823,
            2130968824,
            2130968825,
            2130968826,
            2130968827,
            2130968828
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamilyFont = {
            16844082,
            16844083,
            16844095,
            2130968821,
            2130968829,
            2130968830
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
