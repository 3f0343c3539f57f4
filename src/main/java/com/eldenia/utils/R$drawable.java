/*
 * Maps drawable resource names to the integer IDs Android uses to fetch images and other drawables
 * from the app's packaged resources. Each value packs 0x7f for the app package in the top byte,
 * 0x08 for the drawable type in the next, and an entry index in the low 16 bits. Callers hand an
 * ID to lookups such as ContextCompat.getDrawable or View.setBackgroundResource, which resolve it
 * against the current configuration. The class itself has no state and no behavior; it is read
 * only through its constant fields.
 */
package com.eldenia.utils;

/**
 * Abstract and without members other than constants, so it is used only through static field
 * names. The fields are compile-time constants, usable in switch labels, and their numbers are
 * fixed into callers at build time. Each number must match the entry of the same name in the
 * packaged resource table, or a lookup returns a different drawable or throws
 * Resources.NotFoundException.
 */
public abstract class R$drawable {
    /**
     * Decode example: 0x7f08001f is package 0x7f, type 0x08, entry 0x001f, that is entry 31. The
     * lowest index here is 0x1f and the highest is 0x707 (1799), but only the indexes written in
     * this class have names, so the span cannot be walked as a range.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08001f;
    public static final int abc_action_bar_item_background_material = 0x7f080020;
    public static final int abc_btn_borderless_material = 0x7f080021;
    public static final int abc_btn_check_material = 0x7f080022;
    /**
     * abc_btn_check_material_anim and the two abc_btn_check_to_on_mtrl entries after it take
     * consecutive IDs 0x23 to 0x25; the suffixes _000 and _015 are parts of the names, not
     * offsets, and one ID cannot be computed from another's suffix.
     */
    public static final int abc_btn_check_material_anim = 0x7f080023;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080024;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080025;
    public static final int abc_btn_colored_material = 0x7f080026;
    public static final int abc_btn_default_mtrl_shape = 0x7f080027;
    public static final int abc_btn_radio_material = 0x7f080028;
    public static final int abc_btn_radio_material_anim = 0x7f080029;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08002a;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08002b;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08002c;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08002d;
    public static final int abc_cab_background_internal_bg = 0x7f08002e;
    public static final int abc_cab_background_top_material = 0x7f08002f;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080030;
    public static final int abc_control_background_material = 0x7f080031;
    public static final int abc_dialog_material_background = 0x7f080032;
    public static final int abc_edit_text_material = 0x7f080033;
    public static final int abc_ic_ab_back_material = 0x7f080034;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080035;
    public static final int abc_ic_clear_material = 0x7f080036;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080037;
    public static final int abc_ic_go_search_api_material = 0x7f080038;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080039;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08003a;
    public static final int abc_ic_menu_overflow_material = 0x7f08003b;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08003c;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08003d;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08003e;
    public static final int abc_ic_search_api_material = 0x7f08003f;
    public static final int abc_ic_star_black_16dp = 0x7f080040;
    public static final int abc_ic_star_black_36dp = 0x7f080041;
    public static final int abc_ic_star_black_48dp = 0x7f080042;
    public static final int abc_ic_star_half_black_16dp = 0x7f080043;
    public static final int abc_ic_star_half_black_36dp = 0x7f080044;
    public static final int abc_ic_star_half_black_48dp = 0x7f080045;
    public static final int abc_ic_voice_search_api_material = 0x7f080046;
    public static final int abc_item_background_holo_dark = 0x7f080047;
    public static final int abc_item_background_holo_light = 0x7f080048;
    public static final int abc_list_divider_material = 0x7f080049;
    public static final int abc_list_divider_mtrl_alpha = 0x7f08004a;
    public static final int abc_list_focused_holo = 0x7f08004b;
    public static final int abc_list_longpressed_holo = 0x7f08004c;
    public static final int abc_list_pressed_holo_dark = 0x7f08004d;
    public static final int abc_list_pressed_holo_light = 0x7f08004e;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f08004f;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080050;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080051;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080052;
    public static final int abc_list_selector_holo_dark = 0x7f080053;
    public static final int abc_list_selector_holo_light = 0x7f080054;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080055;
    public static final int abc_popup_background_mtrl_mult = 0x7f080056;
    public static final int abc_ratingbar_indicator_material = 0x7f080057;
    public static final int abc_ratingbar_material = 0x7f080058;
    public static final int abc_ratingbar_small_material = 0x7f080059;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08005a;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08005b;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08005c;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08005d;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f08005e;
    public static final int abc_seekbar_thumb_material = 0x7f08005f;
    public static final int abc_seekbar_tick_mark_material = 0x7f080060;
    public static final int abc_seekbar_track_material = 0x7f080061;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080062;
    public static final int abc_spinner_textfield_background_material = 0x7f080063;
    public static final int abc_switch_thumb_material = 0x7f080064;
    public static final int abc_switch_track_mtrl_alpha = 0x7f080065;
    public static final int abc_tab_indicator_material = 0x7f080066;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080067;
    public static final int abc_text_cursor_material = 0x7f080068;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080069;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f08006a;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f08006b;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f08006c;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f08006d;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f08006e;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f08006f;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080070;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080071;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080072;
    public static final int abc_textfield_search_material = 0x7f080073;
    public static final int abc_vector_test = 0x7f080074;
    public static final int accent = 0x7f080075;
    public static final int accent_pressed = 0x7f080076;
    /**
     * The index jumps from 0x76 for accent_pressed to 0x87 here, and again to 0x98 for
     * back_border, so entries in this stretch are sparse.
     */
    public static final int avd_hide_password = 0x7f080087;
    public static final int avd_show_password = 0x7f080088;
    public static final int back_border = 0x7f080098;
    /**
     * The four btn_checkbox entries (0xaa to 0xad) are separate from the check3 entries declared
     * near the end of the class at 0x127 to 0x129; the two sets share no IDs.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f0800aa;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800ab;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f0800ac;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800ad;
    public static final int btn_radio_off_mtrl = 0x7f0800c8;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800c9;
    public static final int btn_radio_on_mtrl = 0x7f0800ca;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800cb;
    /**
     * The button_ entries spread from 0xe4 to 0x114 with gaps; button_dark_state, declared at the
     * end of the class with 0xe8, falls inside this span between button_cancel and
     * button_green_state.
     */
    public static final int button_cancel = 0x7f0800e4;
    public static final int button_green_state = 0x7f0800f3;
    public static final int button_ok = 0x7f080100;
    public static final int button_primary_state = 0x7f080104;
    public static final int button_red_state = 0x7f080107;
    public static final int button_string = 0x7f080111;
    public static final int button_white_state = 0x7f080114;
    public static final int common_full_open_on_phone = 0x7f08012e;
    /**
     * The eighteen common_google_signin_btn entries run without a break from 0x12f to 0x140, just
     * after common_full_open_on_phone at 0x12e; icon and text groups each come in dark, light and
     * disabled forms plus focused, normal and normal_background variants, every one a separate ID.
     */
    public static final int common_google_signin_btn_icon_dark = 0x7f08012f;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f080130;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f080131;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f080132;
    public static final int common_google_signin_btn_icon_disabled = 0x7f080133;
    public static final int common_google_signin_btn_icon_light = 0x7f080134;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f080135;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f080136;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f080137;
    public static final int common_google_signin_btn_text_dark = 0x7f080138;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f080139;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f08013a;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f08013b;
    public static final int common_google_signin_btn_text_disabled = 0x7f08013c;
    public static final int common_google_signin_btn_text_light = 0x7f08013d;
    public static final int common_google_signin_btn_text_light_focused = 0x7f08013e;
    public static final int common_google_signin_btn_text_light_normal = 0x7f08013f;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f080140;
    public static final int design_bottom_navigation_item_background = 0x7f080170;
    public static final int design_fab_background = 0x7f080171;
    public static final int design_ic_visibility = 0x7f080172;
    public static final int design_ic_visibility_off = 0x7f080173;
    public static final int design_password_eye = 0x7f080174;
    public static final int design_snackbar_background = 0x7f080175;
    /**
     * googleg_disabled_color_18 and googleg_standard_color_18 take 0x1bd and 0x1be; file (0x1ab)
     * and folder (0x1b6), declared near the end, sit between them and design_snackbar_background
     * at 0x175.
     */
    public static final int googleg_disabled_color_18 = 0x7f0801bd;
    public static final int googleg_standard_color_18 = 0x7f0801be;
    public static final int ic_arrow_down_24dp = 0x7f0801f2;
    /**
     * ic_launcher at 0x2d6 (726) is a large step up from ic_arrow_down_24dp at 0x1f2; only the
     * exact constant or the resource name reaches it, never a nearby number.
     */
    public static final int ic_launcher = 0x7f0802d6;
    public static final int ic_mtrl_chip_checked_black = 0x7f0802f6;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0802f7;
    public static final int ic_mtrl_chip_close_circle = 0x7f0802f8;
    /**
     * icon (0x3c7), declared near the end, sorts just before icon_cancel_normal at 0x3df;
     * icon_ok_gray, icon_ok_normal and icon_ok_pressed follow at 0x407 to 0x409, well after
     * icon_clipboard at 0x3e1.
     */
    public static final int icon_cancel_normal = 0x7f0803df;
    public static final int icon_cancel_pressed = 0x7f0803e0;
    public static final int icon_clipboard = 0x7f0803e1;
    public static final int icon_ok_gray = 0x7f080407;
    public static final int icon_ok_normal = 0x7f080408;
    public static final int icon_ok_pressed = 0x7f080409;
    public static final int mtrl_snackbar_background = 0x7f080574;
    public static final int mtrl_tabs_default_indicator = 0x7f080575;
    public static final int navigation_empty_icon = 0x7f080576;
    public static final int normal = 0x7f080587;
    public static final int normal_pressed = 0x7f080588;
    /**
     * The notification_ entries, together with notify_panel_notification_icon_bg, form an unbroken
     * run from 0x589 to 0x594, twelve IDs, each resolved on its own.
     */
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
    /**
     * preference_list_divider_material at 0x5ff is followed by primary at 0x601, skipping 0x600;
     * rounded_corners, declared at the end, takes 0x632 between primary_pressed (0x604) and
     * sort_icon (0x6ab).
     */
    public static final int preference_list_divider_material = 0x7f0805ff;
    public static final int primary = 0x7f080601;
    public static final int primary_dark = 0x7f080602;
    public static final int primary_dark_pressed = 0x7f080603;
    public static final int primary_pressed = 0x7f080604;
    public static final int sort_icon = 0x7f0806ab;
    public static final int splash = 0x7f0806b2;
    public static final int tooltip_frame_dark = 0x7f0806e5;
    public static final int tooltip_frame_light = 0x7f0806e6;
    /**
     * warn and warn_pressed, 0x706 and 0x707, carry the highest indexes in the class.
     */
    public static final int warn = 0x7f080706;
    public static final int warn_pressed = 0x7f080707;
    /**
     * Fields from here on follow neither the numeric nor the name order of the rest; Java code and
     * resource lookups reach each constant only by name, so declaration order has no effect. Each
     * value here fills an index no earlier field uses, so no two fields in the class share an ID.
     */
    public static final int button_dark_state = 0x7f0800e8;
    /**
     * check3_ic_checked, check3_ic_indeterminate and check3_ic_unchecked take 0x127 to 0x129, just
     * below common_full_open_on_phone at 0x12e.
     */
    public static final int check3_ic_checked = 0x7f080127;
    public static final int check3_ic_indeterminate = 0x7f080128;
    public static final int check3_ic_unchecked = 0x7f080129;
    public static final int file = 0x7f0801ab;
    public static final int folder = 0x7f0801b6;
    public static final int icon = 0x7f0803c7;
    /**
     * rounded_corners, 0x7f080632, is entry 1586 of the drawable type; like every ID in this class
     * it differs from all color IDs because its third byte is 0x08, not 0x06.
     */
    public static final int rounded_corners = 0x7f080632;

}
