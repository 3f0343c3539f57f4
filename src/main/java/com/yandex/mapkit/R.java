package com.yandex.mapkit;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int font = 0x7f040143;
        public static final int fontProviderAuthority = 0x7f040145;
        public static final int fontProviderCerts = 0x7f040146;
        public static final int fontProviderFetchStrategy = 0x7f040147;
        public static final int fontProviderFetchTimeout = 0x7f040148;
        public static final int fontProviderPackage = 0x7f040149;
        public static final int fontProviderQuery = 0x7f04014a;
        public static final int fontStyle = 0x7f04014c;
        public static final int fontWeight = 0x7f04014e;
        public static final int movable = 0x7f040267;
        public static final int noninteractive = 0x7f040271;
        public static final int renderDebug = 0x7f0402be;
        public static final int vulkanEnabled = 0x7f040394;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 0x7f050000;
    }

    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 0x7f06009d;
        public static final int notification_icon_bg_color = 0x7f06009e;
        public static final int ripple_material_light = 0x7f0600b0;
        public static final int secondary_text_default_material_light = 0x7f0600b5;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 0x7f070069;
        public static final int compat_button_inset_vertical_material = 0x7f07006a;
        public static final int compat_button_padding_horizontal_material = 0x7f07006b;
        public static final int compat_button_padding_vertical_material = 0x7f07006c;
        public static final int compat_control_corner_material = 0x7f07006d;
        public static final int notification_action_icon_size = 0x7f0700f2;
        public static final int notification_action_text_size = 0x7f0700f3;
        public static final int notification_big_circle_margin = 0x7f0700f4;
        public static final int notification_content_margin_start = 0x7f0700f5;
        public static final int notification_large_icon_height = 0x7f0700f6;
        public static final int notification_large_icon_width = 0x7f0700f7;
        public static final int notification_main_column_padding_top = 0x7f0700f8;
        public static final int notification_media_narrow_margin = 0x7f0700f9;
        public static final int notification_right_icon_size = 0x7f0700fa;
        public static final int notification_right_side_padding_top = 0x7f0700fb;
        public static final int notification_small_icon_background_padding = 0x7f0700fc;
        public static final int notification_small_icon_size_as_large = 0x7f0700fd;
        public static final int notification_subtext_size = 0x7f0700fe;
        public static final int notification_top_pad = 0x7f0700ff;
        public static final int notification_top_pad_large_text = 0x7f070100;
    }

    public static final class drawable {
        private drawable() {}

        public static final int notification_action_background = 0x7f080589;
        public static final int notification_bg = 0x7f08058a;
        public static final int notification_bg_low = 0x7f08058b;
        public static final int notification_bg_low_normal = 0x7f08058c;
        public static final int notification_bg_low_pressed = 0x7f08058d;
        public static final int notification_bg_normal = 0x7f08058e;
        public static final int notification_bg_normal_pressed = 0x7f08058f;
        public static final int notification_icon_background = 0x7f080590;
        public static final int notification_template_icon_bg = 0x7f080591;
        public static final int notification_template_icon_low_bg = 0x7f080592;
        public static final int notification_tile_bg = 0x7f080593;
        public static final int notify_panel_notification_icon_bg = 0x7f080594;
        public static final int yandex_logo_en = 0x7f080710;
        public static final int yandex_logo_en_white = 0x7f080711;
        public static final int yandex_logo_ru = 0x7f080712;
        public static final int yandex_logo_ru_white = 0x7f080713;
    }

    public static final class id {
        private id() {}

        public static final int action_container = 0x7f09005d;
        public static final int action_divider = 0x7f090069;
        public static final int action_image = 0x7f090076;
        public static final int action_text = 0x7f0900ae;
        public static final int actions = 0x7f0900c2;
        public static final int async = 0x7f0900dc;
        public static final int blocking = 0x7f0900ee;
        public static final int chronometer = 0x7f0903a0;
        public static final int forever = 0x7f09053a;
        public static final int icon = 0x7f09057a;
        public static final int icon_group = 0x7f09057c;
        public static final int info = 0x7f0905b0;
        public static final int italic = 0x7f0905ba;
        public static final int line1 = 0x7f09064e;
        public static final int line3 = 0x7f09064f;
        public static final int normal = 0x7f0906de;
        public static final int notification_background = 0x7f0906df;
        public static final int notification_main_column = 0x7f0906e0;
        public static final int notification_main_column_container = 0x7f0906e1;
        public static final int right_icon = 0x7f0907a0;
        public static final int right_side = 0x7f0907a1;
        public static final int tag_transition_group = 0x7f0909f8;
        public static final int text = 0x7f090a00;
        public static final int text2 = 0x7f090a05;
        public static final int time = 0x7f090d83;
        public static final int title = 0x7f090d84;
    }

    public static final class integer {
        private integer() {}

        public static final int status_bar_notification_info_maxnum = 0x7f0a0012;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 0x7f0c0288;
        public static final int notification_action_tombstone = 0x7f0c0289;
        public static final int notification_template_custom_big = 0x7f0c0290;
        public static final int notification_template_icon_group = 0x7f0c0291;
        public static final int notification_template_part_chronometer = 0x7f0c0295;
        public static final int notification_template_part_time = 0x7f0c0296;
    }

    public static final class string {
        private string() {}

        public static final int status_bar_notification_info_overflow = 0x7f10071f;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 0x7f110153;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f110154;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f110156;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f110159;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f11015b;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f110208;
        public static final int Widget_Compat_NotificationActionText = 0x7f110209;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = { 0x7f040145, 0x7f040146, 0x7f040147, 0x7f040148, 0x7f040149, 0x7f04014a, 0x7f04014b };

        public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f040143, 0x7f04014c, 0x7f04014d, 0x7f04014e, 0x7f040383 };

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int[] PlatformView = { 0x7f040267, 0x7f040271, 0x7f0402be, 0x7f040394 };
        public static final int PlatformView_movable = 0;
        public static final int PlatformView_noninteractive = 1;
        public static final int PlatformView_renderDebug = 2;
        public static final int PlatformView_vulkanEnabled = 3;
    }
}
