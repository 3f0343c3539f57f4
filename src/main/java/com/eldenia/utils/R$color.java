/*
 * Maps color resource names to the integer IDs Android's resource system uses to find them in the
 * app's packaged resource table. Every value has the packed form 0xPPTTEEEE: 0x7f in the top byte
 * for the app's own package, 0x06 in the next byte for the color type, and an entry index in the
 * low 16 bits. Callers pass these IDs to lookups such as Resources.getColor or
 * ContextCompat.getColor, which return the actual ARGB value or color state list for the current
 * configuration. Nothing here holds state or runs code; the class is only a set of constants read
 * by name.
 */
package com.eldenia.utils;

/**
 * Declared abstract with no constructor or methods, so it is not instantiated and every use goes
 * through a static field name. Each field is static final with a literal initializer, which makes
 * it a compile-time constant: code that reads it takes the number at build time and may use it as
 * a switch case label. Changing a number here without rebuilding those callers leaves them holding
 * the old one.
 */
public abstract class R$color {
    /**
     * Worked decode of the packing: 0x7f060002 splits into package 0x7f, type 0x06 and entry
     * 0x0002, so this is entry 2 of the color type. The integer is a handle, not a color; passing
     * it straight to a setter that expects ARGB, such as View.setBackgroundColor, would paint the
     * bits 0x7f060002 as a color with alpha 0x7f, roughly half opaque, instead of the intended
     * resource.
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
    /**
     * The four abc_search_url_text entries hold consecutive indexes 0x0f through 0x12, yet each is
     * its own resource; resolving the plain one says nothing about the normal, pressed or selected
     * ones, and no code should derive one ID by adding an offset to another.
     */
    public static final int abc_search_url_text = 0x7f06000f;
    public static final int abc_search_url_text_normal = 0x7f060010;
    public static final int abc_search_url_text_pressed = 0x7f060011;
    public static final int abc_search_url_text_selected = 0x7f060012;
    public static final int abc_secondary_text_material_dark = 0x7f060013;
    public static final int abc_secondary_text_material_light = 0x7f060014;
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
    /**
     * The entry index jumps here from 0x1e to 0x2b, so the IDs in this class do not form a
     * contiguous range. A loop that steps from one ID to the next, or sizes an array from the
     * first and last values, would request indexes that none of these fields hold, which a lookup
     * may reject with Resources.NotFoundException.
     */
    public static final int background_floating_material_dark = 0x7f06002b;
    public static final int background_floating_material_light = 0x7f06002c;
    public static final int background_material_dark = 0x7f06002d;
    public static final int background_material_light = 0x7f06002e;
    /**
     * Light and dark variants such as bottom_nav_background (0x2f) and bottom_nav_background_dark
     * (0x30) are separate IDs; nothing switches between two different IDs automatically, so the
     * caller picks which constant to resolve for the current theme.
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
    public static final int colorAccentDark = 0x7f06003f;
    public static final int colorBackgroundDark = 0x7f060040;
    public static final int colorBackgroundLight = 0x7f060041;
    public static final int colorPrimaryDark = 0x7f060042;
    /**
     * The eleven common_google_signin_btn entries run without a gap from 0x43 to 0x4d; the
     * text_dark and text_light groups each have a base name plus default, disabled, focused and
     * pressed forms, every one a separate ID.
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
    public static final int default_blue_light = 0x7f06004e;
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
    public static final int keyColor = 0x7f060066;
    public static final int keyColorBackground = 0x7f060067;
    public static final int keyColorControl = 0x7f060068;
    public static final int keyColorDark = 0x7f060069;
    public static final int keyColorNavigationBarDark = 0x7f06006a;
    public static final int keyColorNavigationBarLight = 0x7f06006b;
    public static final int keyColorNavigationBarLightGreen = 0x7f06006c;
    /**
     * The numbering skips from keyColorNavigationBarLightGreen at 0x6c to 0x73 here, another break
     * in the sequence.
     */
    public static final int material_blue_grey_800 = 0x7f060073;
    public static final int material_blue_grey_900 = 0x7f060074;
    public static final int material_blue_grey_950 = 0x7f060075;
    public static final int material_deep_teal_200 = 0x7f060076;
    public static final int material_deep_teal_500 = 0x7f060077;
    public static final int material_grey_100 = 0x7f060078;
    public static final int material_grey_300 = 0x7f060079;
    /**
     * Values rise in the same order as the field names compare as text, not by the shade number in
     * the name: material_grey_50 gets 0x7a, after material_grey_300 at 0x79, because the character
     * 5 sorts after 3. Code must not read a shade or an ordering of shades from these integers.
     */
    public static final int material_grey_50 = 0x7f06007a;
    public static final int material_grey_600 = 0x7f06007b;
    public static final int material_grey_800 = 0x7f06007c;
    public static final int material_grey_850 = 0x7f06007d;
    public static final int material_grey_900 = 0x7f06007e;
    public static final int menuColorDark = 0x7f06007f;
    public static final int menuColorLight = 0x7f060080;
    /**
     * The mtrl_ entries occupy 0x81 through 0x9c, twenty-eight consecutive IDs, each resolved on
     * its own.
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
    /**
     * preference_fallback_accent_color sits at 0xa0 after notification_icon_bg_color at 0x9e, so
     * index 0x9f has no field in this class.
     */
    public static final int preference_fallback_accent_color = 0x7f0600a0;
    /**
     * primaryColorDark (0xa1) and primaryColorDark2 (0xa2) are distinct resources despite the
     * shared stem; the trailing 2 is part of the name, and the same holds for secondaryColorLight2
     * at 0xb3.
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
    public static final int progress_gray = 0x7f0600ad;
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
     * statusBarTextColorDark and statusBarTextColorLight take 0xb9 and 0xba; neither 0xb8 before
     * them nor 0xbb after them belongs to a field here.
     */
    public static final int statusBarTextColorDark = 0x7f0600b9;
    public static final int statusBarTextColorLight = 0x7f0600ba;
    /**
     * The six switch_thumb entries pair each state name with a dark and a light form, 0xbc through
     * 0xc1, each looked up independently.
     */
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
     * white at 0xc7 and whiteColorSurface at 0xc8 hold the highest indexes, so every color ID here
     * lies between 0x7f060002 and 0x7f0600c8 and none can equal a drawable ID, whose type byte is
     * 0x08 rather than 0x06.
     */
    public static final int white = 0x7f0600c7;
    public static final int whiteColorSurface = 0x7f0600c8;

}
