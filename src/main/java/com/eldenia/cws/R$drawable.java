/*
 * Holds integer handles for drawable resources as compile-time constants: each field ties one
 * resource name to a fixed int, and nothing here computes anything or keeps state. Callers name a
 * field and pass its int on, so a value only has to be unique and stable. Values rise strictly in
 * declaration order, which is alphabetical by name, but runs of consecutive numbers are broken by
 * gaps, so no value can be worked out from its neighbours. Java inlines static final int constants
 * into the classes that read them, so a changed number takes effect there only after those classes
 * are recompiled.
 */
package com.eldenia.cws;

/**
 * Declared abstract and holding only constants, so it is not instantiated directly and its fields
 * are read statically. All values are distinct, so any of them can serve as a switch case label or
 * be compared by equality alone.
 */
public abstract class R$drawable {
   /**
    * Starts a run of 86 consecutive values, from 2131230751 here to abc_vector_test at 2131230836,
    * one per abc_ entry; the two accent entries below carry the run on to 2131230838.
    */
   public static final int abc_ab_share_pack_mtrl_alpha = 2131230751;
   public static final int abc_action_bar_item_background_material = 2131230752;
   public static final int abc_btn_borderless_material = 2131230753;
   public static final int abc_btn_check_material = 2131230754;
   public static final int abc_btn_check_material_anim = 2131230755;
   public static final int abc_btn_check_to_on_mtrl_000 = 2131230756;
   public static final int abc_btn_check_to_on_mtrl_015 = 2131230757;
   public static final int abc_btn_colored_material = 2131230758;
   public static final int abc_btn_default_mtrl_shape = 2131230759;
   public static final int abc_btn_radio_material = 2131230760;
   public static final int abc_btn_radio_material_anim = 2131230761;
   public static final int abc_btn_radio_to_on_mtrl_000 = 2131230762;
   public static final int abc_btn_radio_to_on_mtrl_015 = 2131230763;
   public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230764;
   public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230765;
   public static final int abc_cab_background_internal_bg = 2131230766;
   public static final int abc_cab_background_top_material = 2131230767;
   public static final int abc_cab_background_top_mtrl_alpha = 2131230768;
   public static final int abc_control_background_material = 2131230769;
   public static final int abc_dialog_material_background = 2131230770;
   public static final int abc_edit_text_material = 2131230771;
   public static final int abc_ic_ab_back_material = 2131230772;
   public static final int abc_ic_arrow_drop_right_black_24dp = 2131230773;
   public static final int abc_ic_clear_material = 2131230774;
   public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230775;
   public static final int abc_ic_go_search_api_material = 2131230776;
   public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230777;
   public static final int abc_ic_menu_cut_mtrl_alpha = 2131230778;
   public static final int abc_ic_menu_overflow_material = 2131230779;
   public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230780;
   public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230781;
   public static final int abc_ic_menu_share_mtrl_alpha = 2131230782;
   public static final int abc_ic_search_api_material = 2131230783;
   public static final int abc_ic_star_black_16dp = 2131230784;
   public static final int abc_ic_star_black_36dp = 2131230785;
   public static final int abc_ic_star_black_48dp = 2131230786;
   public static final int abc_ic_star_half_black_16dp = 2131230787;
   public static final int abc_ic_star_half_black_36dp = 2131230788;
   public static final int abc_ic_star_half_black_48dp = 2131230789;
   public static final int abc_ic_voice_search_api_material = 2131230790;
   public static final int abc_item_background_holo_dark = 2131230791;
   public static final int abc_item_background_holo_light = 2131230792;
   public static final int abc_list_divider_material = 2131230793;
   public static final int abc_list_divider_mtrl_alpha = 2131230794;
   public static final int abc_list_focused_holo = 2131230795;
   public static final int abc_list_longpressed_holo = 2131230796;
   public static final int abc_list_pressed_holo_dark = 2131230797;
   public static final int abc_list_pressed_holo_light = 2131230798;
   public static final int abc_list_selector_background_transition_holo_dark = 2131230799;
   public static final int abc_list_selector_background_transition_holo_light = 2131230800;
   public static final int abc_list_selector_disabled_holo_dark = 2131230801;
   public static final int abc_list_selector_disabled_holo_light = 2131230802;
   public static final int abc_list_selector_holo_dark = 2131230803;
   public static final int abc_list_selector_holo_light = 2131230804;
   public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230805;
   public static final int abc_popup_background_mtrl_mult = 2131230806;
   public static final int abc_ratingbar_indicator_material = 2131230807;
   public static final int abc_ratingbar_material = 2131230808;
   public static final int abc_ratingbar_small_material = 2131230809;
   public static final int abc_scrubber_control_off_mtrl_alpha = 2131230810;
   public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230811;
   public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230812;
   public static final int abc_scrubber_primary_mtrl_alpha = 2131230813;
   public static final int abc_scrubber_track_mtrl_alpha = 2131230814;
   public static final int abc_seekbar_thumb_material = 2131230815;
   public static final int abc_seekbar_tick_mark_material = 2131230816;
   public static final int abc_seekbar_track_material = 2131230817;
   public static final int abc_spinner_mtrl_am_alpha = 2131230818;
   public static final int abc_spinner_textfield_background_material = 2131230819;
   public static final int abc_switch_thumb_material = 2131230820;
   public static final int abc_switch_track_mtrl_alpha = 2131230821;
   public static final int abc_tab_indicator_material = 2131230822;
   public static final int abc_tab_indicator_mtrl_alpha = 2131230823;
   public static final int abc_text_cursor_material = 2131230824;
   public static final int abc_text_select_handle_left_mtrl_dark = 2131230825;
   public static final int abc_text_select_handle_left_mtrl_light = 2131230826;
   public static final int abc_text_select_handle_middle_mtrl_dark = 2131230827;
   public static final int abc_text_select_handle_middle_mtrl_light = 2131230828;
   public static final int abc_text_select_handle_right_mtrl_dark = 2131230829;
   public static final int abc_text_select_handle_right_mtrl_light = 2131230830;
   public static final int abc_textfield_activated_mtrl_alpha = 2131230831;
   public static final int abc_textfield_default_mtrl_alpha = 2131230832;
   public static final int abc_textfield_search_activated_mtrl_alpha = 2131230833;
   public static final int abc_textfield_search_default_mtrl_alpha = 2131230834;
   public static final int abc_textfield_search_material = 2131230835;
   public static final int abc_vector_test = 2131230836;
   /**
    * accent and accent_pressed are the last two numbers of the run begun above, 2131230837 and
    * 2131230838.
    */
   public static final int accent = 2131230837;
   public static final int accent_pressed = 2131230838;
   /**
    * First gap in the numbering: accent_pressed is 2131230838 and avd_hide_password is 2131230855,
    * a jump of 17, so neighbours in this list need not have neighbouring numbers.
    */
   public static final int avd_hide_password = 2131230855;
   public static final int avd_show_password = 2131230856;
   public static final int back_border = 2131230872;
   /**
    * The four checkbox entries are consecutive, 2131230890 to 2131230893, while the radio entries
    * below restart at 2131230920.
    */
   public static final int btn_checkbox_checked_mtrl = 2131230890;
   public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230891;
   public static final int btn_checkbox_unchecked_mtrl = 2131230892;
   public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230893;
   public static final int btn_radio_off_mtrl = 2131230920;
   public static final int btn_radio_off_to_on_mtrl_animation = 2131230921;
   public static final int btn_radio_on_mtrl = 2131230922;
   public static final int btn_radio_on_to_off_mtrl_animation = 2131230923;
   /**
    * The button_ entries are not consecutive: the step between neighbours ranges from 3
    * (2131230980 to 2131230983) to 13 (2131230963 to 2131230976), so each value must be read from
    * its own line.
    */
   public static final int button_cancel = 2131230948;
   public static final int button_dark_state = 2131230952;
   public static final int button_green_state = 2131230963;
   public static final int button_ok = 2131230976;
   public static final int button_primary_state = 2131230980;
   public static final int button_red_state = 2131230983;
   public static final int button_string = 2131230993;
   public static final int button_white_state = 2131230996;
   /**
    * Three consecutive values, 2131231015 to 2131231017, one each for the checked, indeterminate
    * and unchecked names.
    */
   public static final int check3_ic_checked = 2131231015;
   public static final int check3_ic_indeterminate = 2131231016;
   public static final int check3_ic_unchecked = 2131231017;
   /**
    * A second long run: the 19 common_ entries take every value from 2131231022 to 2131231040.
    */
   public static final int common_full_open_on_phone = 2131231022;
   public static final int common_google_signin_btn_icon_dark = 2131231023;
   public static final int common_google_signin_btn_icon_dark_focused = 2131231024;
   public static final int common_google_signin_btn_icon_dark_normal = 2131231025;
   public static final int common_google_signin_btn_icon_dark_normal_background = 2131231026;
   public static final int common_google_signin_btn_icon_disabled = 2131231027;
   public static final int common_google_signin_btn_icon_light = 2131231028;
   public static final int common_google_signin_btn_icon_light_focused = 2131231029;
   public static final int common_google_signin_btn_icon_light_normal = 2131231030;
   public static final int common_google_signin_btn_icon_light_normal_background = 2131231031;
   public static final int common_google_signin_btn_text_dark = 2131231032;
   public static final int common_google_signin_btn_text_dark_focused = 2131231033;
   public static final int common_google_signin_btn_text_dark_normal = 2131231034;
   public static final int common_google_signin_btn_text_dark_normal_background = 2131231035;
   public static final int common_google_signin_btn_text_disabled = 2131231036;
   public static final int common_google_signin_btn_text_light = 2131231037;
   public static final int common_google_signin_btn_text_light_focused = 2131231038;
   public static final int common_google_signin_btn_text_light_normal = 2131231039;
   public static final int common_google_signin_btn_text_light_normal_background = 2131231040;
   /**
    * The six design_ entries run from 2131231088 to 2131231093 without gaps.
    */
   public static final int design_bottom_navigation_item_background = 2131231088;
   public static final int design_fab_background = 2131231089;
   public static final int design_ic_visibility = 2131231090;
   public static final int design_ic_visibility_off = 2131231091;
   public static final int design_password_eye = 2131231092;
   public static final int design_snackbar_background = 2131231093;
   public static final int file = 2131231147;
   public static final int folder = 2131231158;
   public static final int googleg_disabled_color_18 = 2131231165;
   public static final int googleg_standard_color_18 = 2131231166;
   /**
    * ic_arrow_down_24dp and ic_launcher are 228 apart, and ic_launcher sits 32 below
    * ic_mtrl_chip_checked_black.
    */
   public static final int ic_arrow_down_24dp = 2131231218;
   public static final int ic_launcher = 2131231446;
   public static final int ic_mtrl_chip_checked_black = 2131231478;
   public static final int ic_mtrl_chip_checked_circle = 2131231479;
   public static final int ic_mtrl_chip_close_circle = 2131231480;
   /**
    * icon, the icon_cancel_ entries and the icon_ok_ entries form three separate blocks:
    * 2131231687, 2131231711 to 2131231713, and 2131231751 to 2131231753; within each icon_ pair
    * the pressed entry is one above its normal entry.
    */
   public static final int icon = 2131231687;
   public static final int icon_cancel_normal = 2131231711;
   public static final int icon_cancel_pressed = 2131231712;
   public static final int icon_clipboard = 2131231713;
   public static final int icon_ok_gray = 2131231751;
   public static final int icon_ok_normal = 2131231752;
   public static final int icon_ok_pressed = 2131231753;
   /**
    * Widest gap in the list: icon_ok_pressed is 2131231753 and mtrl_snackbar_background is
    * 2131232116, 363 apart; the next three entries are then consecutive.
    */
   public static final int mtrl_snackbar_background = 2131232116;
   public static final int mtrl_tabs_default_indicator = 2131232117;
   public static final int navigation_empty_icon = 2131232118;
   /**
    * normal begins a run of 14 consecutive values that ends with notify_panel_notification_icon_bg
    * at 2131232148.
    */
   public static final int normal = 2131232135;
   public static final int normal_pressed = 2131232136;
   public static final int notification_action_background = 2131232137;
   public static final int notification_bg = 2131232138;
   public static final int notification_bg_low = 2131232139;
   public static final int notification_bg_low_normal = 2131232140;
   public static final int notification_bg_low_pressed = 2131232141;
   public static final int notification_bg_normal = 2131232142;
   public static final int notification_bg_normal_pressed = 2131232143;
   public static final int notification_icon_background = 2131232144;
   public static final int notification_template_icon_bg = 2131232145;
   public static final int notification_template_icon_low_bg = 2131232146;
   public static final int notification_tile_bg = 2131232147;
   public static final int notify_panel_notification_icon_bg = 2131232148;
   /**
    * The six point_localization entries are consecutive, 2131232231 to 2131232236; their names
    * match the R.drawable constants returned by CSIdenticalPoint.getDrawableImage, but the order
    * here is alphabetical (h, hv, off, selected, v), not the order of that method's cases.
    */
   public static final int point_localization = 2131232231;
   public static final int point_localization_h = 2131232232;
   public static final int point_localization_hv = 2131232233;
   public static final int point_localization_off = 2131232234;
   public static final int point_localization_selected = 2131232235;
   public static final int point_localization_v = 2131232236;
   public static final int preference_list_divider_material = 2131232255;
   /**
    * Alphabetical order separates a name from its pressed variant: primary is 2131232257 but
    * primary_pressed is 2131232260, with the two primary_dark entries between them.
    */
   public static final int primary = 2131232257;
   public static final int primary_dark = 2131232258;
   public static final int primary_dark_pressed = 2131232259;
   public static final int primary_pressed = 2131232260;
   /**
    * rounded_corners, sort_icon and splash are spaced 121 and then 7 apart (2131232306,
    * 2131232427, 2131232434).
    */
   public static final int rounded_corners = 2131232306;
   public static final int sort_icon = 2131232427;
   public static final int splash = 2131232434;
   public static final int tooltip_frame_dark = 2131232485;
   public static final int tooltip_frame_light = 2131232486;
   /**
    * The last two values, 2131232518 and 2131232519, are the largest here, so every other constant
    * in the list is below 2131232518.
    */
   public static final int warn = 2131232518;
   public static final int warn_pressed = 2131232519;
}
