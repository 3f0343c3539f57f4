/*
 * Maps each drawable resource name to a fixed int identifier, so Java code can refer to images,
 * shapes and state lists by a compile-time constant instead of by a file name. The class holds
 * nothing but public static final int fields. Callers pass these values to Android APIs that take
 * a drawable resource ID, and the platform turns the ID into the packaged resource at run time.
 * Because every field is a constant expression, javac copies the number into each class that reads
 * it, so a changed value here reaches only code recompiled against this class.
 */
package com.eldenia.photoaudio;

/**
 * Declared abstract, with no constructor, methods or instance state, so it is used only through
 * its static fields. The values rise strictly from top to bottom, so no two names share an ID.
 */
public abstract class R$drawable {
        /**
         * The abc_ entries form one unbroken run. The first is 2131230751 and abc_vector_test is
         * 2131230836, a span of 85 that covers exactly these 86 names, each one higher than the
         * one before.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230751;
        public static final int abc_action_bar_item_background_material = 2131230752;
        public static final int abc_btn_borderless_material = 2131230753;
        public static final int abc_btn_check_material = 2131230754;
        public static final int abc_btn_check_material_anim = 2131230755;
        /**
         * The numeric suffix is part of the resource name and is not an index or frame count. The
         * _015 entry below is 2131230757, the next ID after 2131230756, not this value plus 15.
         */
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230756;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230757;
        public static final int abc_btn_colored_material = 2131230758;
        public static final int abc_btn_default_mtrl_shape = 2131230759;
        public static final int abc_btn_radio_material = 2131230760;
        public static final int abc_btn_radio_material_anim = 2131230761;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230762;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230763;
        /**
         * Both suffixes here are name text too: 00001 and 00012 are eleven apart as labels, but
         * their IDs, 2131230764 and 2131230765, differ by only one.
         */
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
         * Numbering continues straight on from the abc_ run: 2131230836 plus one gives 2131230837
         * here, and accent_pressed takes 2131230838.
         */
        public static final int accent = 2131230837;
        public static final int accent_pressed = 2131230838;
        /**
         * The IDs are not dense. This jumps from 2131230838 to 2131230855, a gap of 17, so code
         * must never derive one drawable's ID by adding an offset to a neighbour's ID; always name
         * the field.
         */
        public static final int avd_hide_password = 2131230855;
        public static final int avd_show_password = 2131230856;
        public static final int back_border = 2131230872;
        public static final int brush = 2131230886;
        /**
         * The four btn_checkbox_ entries are consecutive, 2131230890 to 2131230893, but btn_radio_
         * then starts at 2131230920, 27 further on. Contiguity inside a group does not carry
         * across groups.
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
         * The button_ entries are spaced unevenly: 2131230948, 2131230952, 2131230954, then
         * 2131230955. A loop or array that assumes a fixed step between these buttons would pick
         * up the wrong IDs.
         */
        public static final int button_cancel = 2131230948;
        public static final int button_dark_state = 2131230952;
        public static final int button_delete_file = 2131230954;
        public static final int button_edit_file = 2131230955;
        public static final int button_green_state = 2131230963;
        public static final int button_ok = 2131230976;
        public static final int button_play = 2131230978;
        public static final int button_primary_state = 2131230980;
        public static final int button_record = 2131230982;
        public static final int button_red_state = 2131230983;
        public static final int button_shoot = 2131230989;
        public static final int button_stop = 2131230991;
        public static final int button_string = 2131230993;
        public static final int button_switch_camera = 2131230995;
        public static final int button_white_state = 2131230996;
        public static final int camera_128 = 2131231004;
        public static final int camera_32 = 2131231005;
        public static final int check3_ic_checked = 2131231015;
        public static final int check3_ic_indeterminate = 2131231016;
        public static final int check3_ic_unchecked = 2131231017;
        public static final int common_full_open_on_phone = 2131231022;
        /**
         * The common_google_signin_btn_ names form a contiguous block of 18, from 2131231023 to
         * 2131231040. Each icon or text variant has its own ID, so choosing dark, light, focused
         * or disabled means choosing a different field, not adjusting a number.
         */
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
        public static final int delete_picture = 2131231085;
        public static final int delete_picture_pressed = 2131231086;
        public static final int design_bottom_navigation_item_background = 2131231088;
        public static final int design_fab_background = 2131231089;
        public static final int design_ic_visibility = 2131231090;
        public static final int design_ic_visibility_off = 2131231091;
        public static final int design_password_eye = 2131231092;
        public static final int design_snackbar_background = 2131231093;
        public static final int edit_picture = 2131231116;
        public static final int edit_picture_pressed = 2131231117;
        public static final int eraser = 2131231127;
        public static final int file = 2131231147;
        public static final int folder = 2131231158;
        public static final int googleg_disabled_color_18 = 2131231165;
        public static final int googleg_standard_color_18 = 2131231166;
        public static final int ic_arrow_down_24dp = 2131231218;
        /**
         * Like every field here, this is only an int handle. Reading it loads no image, and the
         * value is valid only with the resources of the package it was built with.
         */
        public static final int ic_launcher = 2131231446;
        public static final int ic_mtrl_chip_checked_black = 2131231478;
        public static final int ic_mtrl_chip_checked_circle = 2131231479;
        public static final int ic_mtrl_chip_close_circle = 2131231480;
        /**
         * The order is alphabetical by name, so the bare name icon, at 2131231687, sorts before
         * every icon_ variant. It sits 24 below icon_cancel_normal at 2131231711, even though the
         * names suggest no relation.
         */
        public static final int icon = 2131231687;
        public static final int icon_cancel_normal = 2131231711;
        public static final int icon_cancel_pressed = 2131231712;
        public static final int icon_clipboard = 2131231713;
        /**
         * The _normal and _pressed pairs that follow each take two consecutive IDs, for example
         * 2131231752 and 2131231753 for ok. Other names can fall between pairs, as the gap from ok
         * to play (2131231753 to 2131231761) shows.
         */
        public static final int icon_ok_gray = 2131231751;
        public static final int icon_ok_normal = 2131231752;
        public static final int icon_ok_pressed = 2131231753;
        public static final int icon_play_normal = 2131231761;
        public static final int icon_play_pressed = 2131231762;
        public static final int icon_record_normal = 2131231803;
        public static final int icon_record_pressed = 2131231804;
        public static final int icon_stop_normal = 2131231838;
        public static final int icon_stop_pressed = 2131231839;
        /**
         * Comparing these IDs says nothing about size. large is 2131232012, medium 2131232099,
         * normal 2131232135 and small 2131232413, so they follow name order and small gets the
         * largest value.
         */
        public static final int large = 2131232012;
        public static final int medium = 2131232099;
        public static final int microphone = 2131232101;
        public static final int mtrl_snackbar_background = 2131232116;
        public static final int mtrl_tabs_default_indicator = 2131232117;
        public static final int navigation_empty_icon = 2131232118;
        public static final int new_pic = 2131232123;
        public static final int normal = 2131232135;
        public static final int normal_pressed = 2131232136;
        /**
         * The notification and notify_ entries run unbroken from 2131232137 to 2131232148, twelve
         * names in twelve consecutive IDs, ordered by name rather than by any visual state.
         */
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
         * Here the _pressed variant happens to be the base ID plus one (2131232213 and
         * 2131232214), but the primary entries below show this does not always hold.
         */
        public static final int paint = 2131232213;
        public static final int paint_pressed = 2131232214;
        public static final int preference_list_divider_material = 2131232255;
        /**
         * primary is 2131232257 but primary_pressed is 2131232260, three above it, because
         * primary_dark and primary_dark_pressed sort between them at 2131232258 and 2131232259.
         * Always reference the _pressed field by name.
         */
        public static final int primary = 2131232257;
        public static final int primary_dark = 2131232258;
        public static final int primary_dark_pressed = 2131232259;
        public static final int primary_pressed = 2131232260;
        /**
         * Field names must stay valid Java identifiers and match the resource names, because
         * callers bind to these exact names when they compile.
         */
        public static final int rounded_corners = 2131232306;
        public static final int save = 2131232363;
        public static final int small = 2131232413;
        public static final int sort_icon = 2131232427;
        public static final int splash = 2131232434;
        /**
         * The dark and light tooltip frames are adjacent IDs, 2131232485 and 2131232486. The field
         * name is the only thing that tells which theme variant an ID refers to.
         */
        public static final int tooltip_frame_dark = 2131232485;
        public static final int tooltip_frame_light = 2131232486;
        /**
         * The warn pair holds the two highest values, ending at 2131232519, so every ID in this
         * class lies between 2131230751 and 2131232519 inclusive.
         */
        public static final int warn = 2131232518;
        public static final int warn_pressed = 2131232519;
}
