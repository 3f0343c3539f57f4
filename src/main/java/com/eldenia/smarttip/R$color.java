/*
 * Holds integer identifiers for color resources, one public static final int per named color, so
 * other code can pass a name such as R$color.white to Android's resource lookups instead of a raw
 * number. Every identifier has the same high half, 0x7f06, and differs only in its low 16 bits.
 * The values rise in the same order as the names are listed. Most fields are constants set where
 * they are declared. Two are blank finals that get their values in the static block at the end,
 * which runs once when the class is initialized.
 */
package com.eldenia.smarttip;

/**
 * The class is abstract and has no constructors or methods, so it is never instantiated and is
 * used only through its static fields. Look ids up by name rather than computing them from a
 * neighbour. The sequence skips values, for example from 0x7f06001e on the last androidx_core
 * field straight to 0x7f06002b on background_floating_material_dark.
 */
public abstract class R$color {
    /**
     * Each _dark and _light pair holds adjacent ids, here 0x7f060002 and 0x7f060003, so the two
     * theme variants are separate resources. Choosing which one to use is up to the caller.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f060002;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f060003;
    public static final int abc_btn_colored_borderless_text_material = 0x7f060004;
    public static final int abc_btn_colored_text_material = 0x7f060005;
    public static final int abc_color_highlight_material = 0x7f060006;
    public static final int abc_decor_view_status_guard = 0x7f060007;
    public static final int abc_decor_view_status_guard_light = 0x7f060008;
    public static final int abc_hint_foreground_material_dark = 0x7f060009;
    public static final int abc_hint_foreground_material_light = 0x7f06000a;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f06000b;
    public static final int abc_primary_text_disable_only_material_light = 0x7f06000c;
    public static final int abc_primary_text_material_dark = 0x7f06000d;
    public static final int abc_primary_text_material_light = 0x7f06000e;
    public static final int abc_search_url_text = 0x7f06000f;
    public static final int abc_search_url_text_normal = 0x7f060010;
    public static final int abc_search_url_text_pressed = 0x7f060011;
    public static final int abc_search_url_text_selected = 0x7f060012;
    public static final int abc_secondary_text_material_dark = 0x7f060013;
    public static final int abc_secondary_text_material_light = 0x7f060014;
    /**
     * The abc_tint_ fields run consecutively from 0x7f060015 to 0x7f06001a. The name order here is
     * the same as the id order.
     */
    public static final int abc_tint_btn_checkable = 0x7f060015;
    public static final int abc_tint_default = 0x7f060016;
    public static final int abc_tint_edittext = 0x7f060017;
    public static final int abc_tint_seek_thumb = 0x7f060018;
    public static final int abc_tint_spinner = 0x7f060019;
    public static final int abc_tint_switch_track = 0x7f06001a;
    public static final int accent_material_dark = 0x7f06001b;
    public static final int accent_material_light = 0x7f06001c;
    public static final int androidx_core_ripple_material_light = 0x7f06001d;
    public static final int androidx_core_secondary_text_default_material_light = 0x7f06001e;
    public static final int background_floating_material_dark = 0x7f06002b;
    public static final int background_floating_material_light = 0x7f06002c;
    public static final int background_material_dark = 0x7f06002d;
    public static final int background_material_light = 0x7f06002e;
    /**
     * The id of bottom_nav_background_dark is one higher than that of bottom_nav_background. It
     * follows the same pairing as the _dark/_light fields, but with only a suffix on the dark
     * variant.
     */
    public static final int bottom_nav_background = 0x7f06002f;
    public static final int bottom_nav_background_dark = 0x7f060030;
    public static final int bright_foreground_disabled_material_dark = 0x7f060033;
    public static final int bright_foreground_disabled_material_light = 0x7f060034;
    public static final int bright_foreground_inverse_material_dark = 0x7f060035;
    public static final int bright_foreground_inverse_material_light = 0x7f060036;
    public static final int bright_foreground_material_dark = 0x7f060037;
    public static final int bright_foreground_material_light = 0x7f060038;
    public static final int button_material_dark = 0x7f060039;
    public static final int button_material_light = 0x7f06003a;
    public static final int cardview_dark_background = 0x7f06003b;
    public static final int cardview_light_background = 0x7f06003c;
    public static final int cardview_shadow_end_color = 0x7f06003d;
    public static final int cardview_shadow_start_color = 0x7f06003e;
    /**
     * Uppercase names such as colorAccentDark sort before lowercase ones such as
     * common_google_signin, which is why this camel-case group sits between cardview_ and common_
     * while its ids keep rising from 0x7f06003f.
     */
    public static final int colorAccentDark = 0x7f06003f;
    public static final int colorBackgroundDark = 0x7f060040;
    public static final int colorBackgroundLight = 0x7f060041;
    public static final int colorPrimaryDark = 0x7f060042;
    /**
     * The ten common_google_signin_btn_text fields take 0x7f060043 through 0x7f06004c in name
     * order, and common_google_signin_btn_tint follows at 0x7f06004d.
     */
    public static final int common_google_signin_btn_text_dark = 0x7f060043;
    public static final int common_google_signin_btn_text_dark_default = 0x7f060044;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f060045;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f060046;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f060047;
    public static final int common_google_signin_btn_text_light = 0x7f060048;
    public static final int common_google_signin_btn_text_light_default = 0x7f060049;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f06004a;
    public static final int common_google_signin_btn_text_light_focused = 0x7f06004b;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f06004c;
    public static final int common_google_signin_btn_tint = 0x7f06004d;
    /**
     * This is a blank final with no initializer. Java requires it to be assigned exactly once, and
     * the static block does so with 0x7f06004e, the value between its neighbours 0x7f06004d and
     * 0x7f06004f. Because it is not a constant variable, other classes read it when the program
     * runs instead of copying the number when they are compiled, and it cannot be used as a switch
     * case label.
     */
    public static final int default_blue_light;
    public static final int design_bottom_navigation_shadow_color = 0x7f06004f;
    public static final int design_default_color_primary = 0x7f060050;
    public static final int design_default_color_primary_dark = 0x7f060051;
    public static final int design_error = 0x7f060052;
    public static final int design_fab_shadow_end_color = 0x7f060053;
    public static final int design_fab_shadow_mid_color = 0x7f060054;
    public static final int design_fab_shadow_start_color = 0x7f060055;
    public static final int design_fab_stroke_end_inner_color = 0x7f060056;
    public static final int design_fab_stroke_end_outer_color = 0x7f060057;
    public static final int design_fab_stroke_top_inner_color = 0x7f060058;
    public static final int design_fab_stroke_top_outer_color = 0x7f060059;
    public static final int design_snackbar_background_color = 0x7f06005a;
    public static final int design_tint_password_toggle = 0x7f06005b;
    public static final int dim_foreground_disabled_material_dark = 0x7f06005c;
    public static final int dim_foreground_disabled_material_light = 0x7f06005d;
    public static final int dim_foreground_material_dark = 0x7f06005e;
    public static final int dim_foreground_material_light = 0x7f06005f;
    public static final int error_color_material_dark = 0x7f060060;
    public static final int error_color_material_light = 0x7f060061;
    public static final int foreground_material_dark = 0x7f060062;
    public static final int foreground_material_light = 0x7f060063;
    public static final int highlighted_text_material_dark = 0x7f060064;
    public static final int highlighted_text_material_light = 0x7f060065;
    /**
     * The keyColor fields run from 0x7f060066 to 0x7f06006c. keyColorNavigationBarLightGreen sorts
     * after keyColorNavigationBarLight because it extends that name.
     */
    public static final int keyColor = 0x7f060066;
    public static final int keyColorBackground = 0x7f060067;
    public static final int keyColorControl = 0x7f060068;
    public static final int keyColorDark = 0x7f060069;
    public static final int keyColorNavigationBarDark = 0x7f06006a;
    public static final int keyColorNavigationBarLight = 0x7f06006b;
    public static final int keyColorNavigationBarLightGreen = 0x7f06006c;
    /**
     * Names sort as text rather than by number. So material_grey_50 (0x7f06007a) comes after
     * material_grey_300 (0x7f060079), not before material_grey_100.
     */
    public static final int material_blue_grey_800 = 0x7f060073;
    public static final int material_blue_grey_900 = 0x7f060074;
    public static final int material_blue_grey_950 = 0x7f060075;
    public static final int material_deep_teal_200 = 0x7f060076;
    public static final int material_deep_teal_500 = 0x7f060077;
    public static final int material_grey_100 = 0x7f060078;
    public static final int material_grey_300 = 0x7f060079;
    public static final int material_grey_50 = 0x7f06007a;
    public static final int material_grey_600 = 0x7f06007b;
    public static final int material_grey_800 = 0x7f06007c;
    public static final int material_grey_850 = 0x7f06007d;
    public static final int material_grey_900 = 0x7f06007e;
    public static final int menuColorDark = 0x7f06007f;
    public static final int menuColorLight = 0x7f060080;
    /**
     * The mtrl_ fields are consecutive from 0x7f060081 to 0x7f06009c. A field's position in this
     * run tells nothing about the color it names, only where its name falls alphabetically.
     */
    public static final int mtrl_bottom_nav_colored_item_tint = 0x7f060081;
    public static final int mtrl_bottom_nav_item_tint = 0x7f060082;
    public static final int mtrl_btn_bg_color_disabled = 0x7f060083;
    public static final int mtrl_btn_bg_color_selector = 0x7f060084;
    public static final int mtrl_btn_ripple_color = 0x7f060085;
    public static final int mtrl_btn_stroke_color_selector = 0x7f060086;
    public static final int mtrl_btn_text_btn_ripple_color = 0x7f060087;
    public static final int mtrl_btn_text_color_disabled = 0x7f060088;
    public static final int mtrl_btn_text_color_selector = 0x7f060089;
    public static final int mtrl_btn_transparent_bg_color = 0x7f06008a;
    public static final int mtrl_chip_background_color = 0x7f06008b;
    public static final int mtrl_chip_close_icon_tint = 0x7f06008c;
    public static final int mtrl_chip_ripple_color = 0x7f06008d;
    public static final int mtrl_chip_text_color = 0x7f06008e;
    public static final int mtrl_fab_ripple_color = 0x7f06008f;
    public static final int mtrl_scrim_color = 0x7f060090;
    public static final int mtrl_tabs_colored_ripple_color = 0x7f060091;
    public static final int mtrl_tabs_icon_color_selector = 0x7f060092;
    public static final int mtrl_tabs_icon_color_selector_colored = 0x7f060093;
    public static final int mtrl_tabs_legacy_text_color_selector = 0x7f060094;
    public static final int mtrl_tabs_ripple_color = 0x7f060095;
    public static final int mtrl_text_btn_text_color_selector = 0x7f060096;
    public static final int mtrl_text_btn_text_color_selector_dark = 0x7f060097;
    public static final int mtrl_text_btn_text_color_selector_white = 0x7f060098;
    public static final int mtrl_textinput_default_box_stroke_color = 0x7f060099;
    public static final int mtrl_textinput_disabled_color = 0x7f06009a;
    public static final int mtrl_textinput_filled_box_default_background_color = 0x7f06009b;
    public static final int mtrl_textinput_hovered_box_stroke_color = 0x7f06009c;
    public static final int notification_action_color_filter = 0x7f06009d;
    public static final int notification_icon_bg_color = 0x7f06009e;
    public static final int preference_fallback_accent_color = 0x7f0600a0;
    /**
     * primaryColorDark2 sorts directly after primaryColorDark and takes the next id, 0x7f0600a2. A
     * numeric suffix keeps the variant beside its base name.
     */
    public static final int primaryColorDark = 0x7f0600a1;
    public static final int primaryColorDark2 = 0x7f0600a2;
    public static final int primaryColorDialog = 0x7f0600a3;
    public static final int primaryColorLight = 0x7f0600a4;
    public static final int primary_dark_material_dark = 0x7f0600a5;
    public static final int primary_dark_material_light = 0x7f0600a6;
    public static final int primary_material_dark = 0x7f0600a7;
    public static final int primary_material_light = 0x7f0600a8;
    public static final int primary_text_default_material_dark = 0x7f0600a9;
    public static final int primary_text_default_material_light = 0x7f0600aa;
    public static final int primary_text_disabled_material_dark = 0x7f0600ab;
    public static final int primary_text_disabled_material_light = 0x7f0600ac;
    /**
     * This is the second blank final. The static block assigns it 0x7f0600ad, between
     * primary_text_disabled_material_light at 0x7f0600ac and progress_gray_dark at 0x7f0600ae.
     * Unlike its neighbours, its value is read when the program runs rather than built into other
     * classes when they are compiled.
     */
    public static final int progress_gray;
    public static final int progress_gray_dark = 0x7f0600ae;
    public static final int ripple_material_dark = 0x7f0600af;
    public static final int ripple_material_light = 0x7f0600b0;
    public static final int secondaryColorDark = 0x7f0600b1;
    public static final int secondaryColorLight = 0x7f0600b2;
    public static final int secondaryColorLight2 = 0x7f0600b3;
    public static final int secondary_text_default_material_dark = 0x7f0600b4;
    public static final int secondary_text_default_material_light = 0x7f0600b5;
    public static final int secondary_text_disabled_material_dark = 0x7f0600b6;
    public static final int secondary_text_disabled_material_light = 0x7f0600b7;
    /**
     * The two statusBarTextColor fields take 0x7f0600b9 and 0x7f0600ba. The switch_thumb fields
     * after them resume at 0x7f0600bc.
     */
    public static final int statusBarTextColorDark = 0x7f0600b9;
    public static final int statusBarTextColorLight = 0x7f0600ba;
    public static final int switch_thumb_disabled_material_dark = 0x7f0600bc;
    public static final int switch_thumb_disabled_material_light = 0x7f0600bd;
    public static final int switch_thumb_material_dark = 0x7f0600be;
    public static final int switch_thumb_material_light = 0x7f0600bf;
    public static final int switch_thumb_normal_material_dark = 0x7f0600c0;
    public static final int switch_thumb_normal_material_light = 0x7f0600c1;
    public static final int text_color = 0x7f0600c2;
    public static final int tooltip_background_dark = 0x7f0600c5;
    public static final int tooltip_background_light = 0x7f0600c6;
    /**
     * white and whiteColorSurface hold the two highest ids in the class, 0x7f0600c7 and
     * 0x7f0600c8. Any id above these is not declared here.
     */
    public static final int white = 0x7f0600c7;
    public static final int whiteColorSurface = 0x7f0600c8;

    static {
        // Runs once, when the class is initialized, and reading either blank final causes that
        // initialization. Each of the two assignments must happen exactly once, or the class fails
        // to compile. Removing one of them makes the field unassigned, which is a compile error.
        default_blue_light = 0x7f06004e;
        progress_gray = 0x7f0600ad;
    }
}
