/*
 * Holds integer IDs for drawable resources, one public static final int per name, in a class with
 * no methods and no instances. Most fields are constant variables given their value where they are
 * declared, so any class that reads them compiles the number into its own code. The rest are blank
 * finals, which the static block at the end assigns once when the JVM initializes this class;
 * other classes read those from here at run time. Every value shares the top half 0x7f08, and the
 * values rise strictly in declaration order, which follows the character order of the names, with
 * gaps between some neighbours.
 */
package com.eldenia.map;

/**
 * Being abstract with no constructor or methods, the type can't be instantiated and serves only as
 * a holder for its static fields. The dollar sign is a legal Java identifier character, so other
 * code must name the type exactly as written here.
 */
public abstract class R$drawable {
		/**
		 * Each value splits under Android's package-type-entry resource ID layout: top byte 0x7f
		 * for the app package, next byte 0x08 for the type that every field in this class shares,
		 * and the low 16 bits for the entry. Here the entry is 0x001d, which is 29. Because the
		 * top byte stays below 0x80, the int is positive. As a constant variable, this value is
		 * copied into each class that reads it when that class is compiled, so changing the number
		 * here doesn't reach code built against the old number until that code is recompiled.
		 */
		public static final int _blank = 0x7f08001d;
		/**
		 * aac takes 0x7f08001e, exactly one above _blank, because underscore sorts before
		 * lowercase letters in character order, and the values follow that sort.
		 */
		public static final int aac = 0x7f08001e;
		public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08001f;
		public static final int abc_action_bar_item_background_material = 0x7f080020;
		public static final int abc_btn_borderless_material = 0x7f080021;
		public static final int abc_btn_check_material = 0x7f080022;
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
		 * The jump from accent_pressed at 0x7f080076 to 0x7f08007a here shows the run has gaps:
		 * 0x7f080077 to 0x7f080079 belong to no field in this class. A field's value therefore
		 * can't be worked out by counting lines from the top of the list.
		 */
		public static final int amu_bubble_mask = 0x7f08007a;
		public static final int amu_bubble_shadow = 0x7f08007b;
		public static final int apk = 0x7f08007f;
		public static final int avd_hide_password = 0x7f080087;
		public static final int avd_show_password = 0x7f080088;
		public static final int avi = 0x7f080095;
		public static final int back = 0x7f080097;
		public static final int back_border = 0x7f080098;
		public static final int back_light = 0x7f080099;
		public static final int blank = 0x7f0800a2;
		public static final int bonuspack_bubble = 0x7f0800a3;
		public static final int btn_accept = 0x7f0800a7;
		public static final int btn_arc = 0x7f0800a8;
		public static final int btn_azimuth = 0x7f0800a9;
		public static final int btn_checkbox_checked_mtrl = 0x7f0800aa;
		public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800ab;
		public static final int btn_checkbox_unchecked_mtrl = 0x7f0800ac;
		public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800ad;
		public static final int btn_cint = 0x7f0800ae;
		public static final int btn_circle = 0x7f0800af;
		public static final int btn_circle_3p = 0x7f0800b0;
		public static final int btn_curpos = 0x7f0800b1;
		public static final int btn_del = 0x7f0800b2;
		public static final int btn_drawing = 0x7f0800b3;
		public static final int btn_info = 0x7f0800b4;
		public static final int btn_intersec = 0x7f0800b5;
		public static final int btn_layers = 0x7f0800b6;
		public static final int btn_map = 0x7f0800b7;
		public static final int btn_mapsurvey = 0x7f0800b8;
		public static final int btn_mapsurvey_fasttrajectory = 0x7f0800b9;
		public static final int btn_mapsurvey_fasttrajectory2 = 0x7f0800ba;
		public static final int btn_mapsurvey_point = 0x7f0800bb;
		public static final int btn_mapsurvey_point2 = 0x7f0800bc;
		public static final int btn_mapsurvey_trajectory = 0x7f0800bd;
		public static final int btn_mapsurvey_trajectory2 = 0x7f0800be;
		/**
		 * This field has no initializer, which makes it a blank final: Java requires the static
		 * block below to assign it exactly once, and the class won't compile otherwise. Because it
		 * isn't a compile-time constant, it can't be used as a switch case label or an annotation
		 * element. Other classes fetch it from this class at run time instead of copying it. The
		 * block gives it 0x7f0800bf and the next field 0x7f0800c0, filling the gap between
		 * 0x7f0800be above and 0x7f0800c1 below.
		 */
		public static final int btn_measarea;
		public static final int btn_measline;
		public static final int btn_minus = 0x7f0800c1;
		public static final int btn_moreinfo = 0x7f0800c2;
		public static final int btn_perp = 0x7f0800c3;
		public static final int btn_plus = 0x7f0800c4;
		public static final int btn_point_style = 0x7f0800c5;
		/**
		 * This blank final gets 0x7f0800c6 in the static block, between btn_point_style at
		 * 0x7f0800c5 and btn_pos at 0x7f0800c7. Its value lives only in this class at run time, so
		 * changing that assignment reaches readers without recompiling them.
		 */
		public static final int btn_poly;
		public static final int btn_pos = 0x7f0800c7;
		public static final int btn_radio_off_mtrl = 0x7f0800c8;
		public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800c9;
		public static final int btn_radio_on_mtrl = 0x7f0800ca;
		public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800cb;
		/**
		 * The static block assigns 0x7f0800cc, the one value between
		 * btn_radio_on_to_off_mtrl_animation at 0x7f0800cb and btn_trav at 0x7f0800cd.
		 */
		public static final int btn_text;
		public static final int btn_trav = 0x7f0800cd;
		public static final int btn_undo = 0x7f0800ce;
		public static final int btn_zoom = 0x7f0800cf;
		public static final int btn_zoomtarget = 0x7f0800d0;
		public static final int button_cancel = 0x7f0800e4;
		public static final int button_dark_state = 0x7f0800e8;
		public static final int button_green_state = 0x7f0800f3;
		public static final int button_ok = 0x7f080100;
		public static final int button_primary_state = 0x7f080104;
		public static final int button_red_state = 0x7f080107;
		public static final int button_string = 0x7f080111;
		public static final int button_white_state = 0x7f080114;
		public static final int center = 0x7f080126;
		public static final int check3_ic_checked = 0x7f080127;
		public static final int check3_ic_indeterminate = 0x7f080128;
		public static final int check3_ic_unchecked = 0x7f080129;
		/**
		 * The static block assigns 0x7f08012a, the entry right after check3_ic_unchecked at
		 * 0x7f080129. If another class reads this field before the class is initialized, the JVM
		 * first initializes the class, because a non-constant static field is being accessed. That
		 * runs the static block, so the reader gets the assigned number.
		 */
		public static final int circlemark;
		public static final int common_full_open_on_phone = 0x7f08012e;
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
		/**
		 * compass at 0x7f080153 follows the previous field at 0x7f080140 after a gap of 18 values.
		 * compass_arrow then takes 0x7f080154, and compass_t1 skips 0x7f080155 to take 0x7f080156.
		 */
		public static final int compass = 0x7f080153;
		public static final int compass_arrow = 0x7f080154;
		public static final int compass_t1 = 0x7f080156;
		public static final int compass_t2 = 0x7f080157;
		public static final int compass_t3 = 0x7f080158;
		public static final int design_bottom_navigation_item_background = 0x7f080170;
		public static final int design_fab_background = 0x7f080171;
		public static final int design_ic_visibility = 0x7f080172;
		public static final int design_ic_visibility_off = 0x7f080173;
		public static final int design_password_eye = 0x7f080174;
		public static final int design_snackbar_background = 0x7f080175;
		public static final int doc = 0x7f08018a;
		public static final int eye_stakeout = 0x7f0801a5;
		public static final int file = 0x7f0801ab;
		public static final int folder = 0x7f0801b6;
		public static final int gif = 0x7f0801ba;
		public static final int googleg_disabled_color_18 = 0x7f0801bd;
		public static final int googleg_standard_color_18 = 0x7f0801be;
		public static final int ic_action_create = 0x7f0801da;
		public static final int ic_action_create_light = 0x7f0801db;
		public static final int ic_arrow_down_24dp = 0x7f0801f2;
		public static final int ic_btn_coll = 0x7f080218;
		public static final int ic_eye_stakeout = 0x7f080295;
		/**
		 * This blank final and the next one get 0x7f0802bb and 0x7f0802d6 in the static block,
		 * entries 699 and 726. Both fall inside the wide gap between ic_eye_stakeout at 0x7f080295
		 * and ic_map at 0x7f0802e4.
		 */
		public static final int ic_jmate_1;
		public static final int ic_launcher;
		public static final int ic_map = 0x7f0802e4;
		public static final int ic_menu_compass = 0x7f0802ec;
		public static final int ic_menu_mapmode = 0x7f0802ed;
		public static final int ic_menu_mylocation = 0x7f0802ef;
		public static final int ic_menu_offline = 0x7f0802f0;
		public static final int ic_mtrl_chip_checked_black = 0x7f0802f6;
		public static final int ic_mtrl_chip_checked_circle = 0x7f0802f7;
		public static final int ic_mtrl_chip_close_circle = 0x7f0802f8;
		public static final int ic_stake = 0x7f080376;
		public static final int ic_target = 0x7f08039b;
		public static final int icon = 0x7f0803c7;
		public static final int icon_cancel_normal = 0x7f0803df;
		public static final int icon_cancel_pressed = 0x7f0803e0;
		public static final int icon_clipboard = 0x7f0803e1;
		public static final int icon_ok_gray = 0x7f080407;
		public static final int icon_ok_normal = 0x7f080408;
		public static final int icon_ok_pressed = 0x7f080409;
		public static final int image_calibrated_ok_triumph1m = 0x7f080468;
		public static final int image_calibrated_ok_triumph3 = 0x7f080469;
		public static final int image_compass_triumph1m_before_calibration = 0x7f08046a;
		public static final int image_compass_triumph1m_rotate_axis1 = 0x7f08046b;
		public static final int image_compass_triumph1m_rotate_axis2 = 0x7f08046c;
		public static final int image_compass_triumph1m_rotate_axis3 = 0x7f08046d;
		public static final int image_compass_triumph2_before_calibration = 0x7f08046e;
		public static final int image_compass_triumph2_rotate_axis1 = 0x7f08046f;
		public static final int image_compass_triumph2_rotate_axis2 = 0x7f080470;
		public static final int image_compass_triumph2_rotate_axis3 = 0x7f080471;
		public static final int image_compass_triumph3_before_calibration = 0x7f080472;
		public static final int image_compass_triumph3_rotate_axis1 = 0x7f080473;
		public static final int image_compass_triumph3_rotate_axis2 = 0x7f080474;
		public static final int image_compass_triumph3_rotate_axis3 = 0x7f080475;
		public static final int image_levels = 0x7f080479;
		public static final int image_levels_border = 0x7f08047a;
		public static final int image_levels_border_2 = 0x7f08047b;
		public static final int image_levels_border_3 = 0x7f08047c;
		public static final int image_levels_bubble = 0x7f08047d;
		public static final int image_levels_triumph1m_edge1 = 0x7f08047e;
		public static final int image_levels_triumph1m_edge2 = 0x7f08047f;
		public static final int image_levels_triumph1m_edge3 = 0x7f080480;
		public static final int image_levels_triumph1m_edge4 = 0x7f080481;
		public static final int image_levels_triumph1m_edge5 = 0x7f080482;
		public static final int image_levels_triumph1m_edge6 = 0x7f080483;
		public static final int image_levels_triumph2_edge1 = 0x7f080484;
		/**
		 * Each edgeN_old value sits exactly one above its edgeN value, for example 0x7f080484 and
		 * 0x7f080485. The longer name starts with the shorter one, so it sorts directly after it
		 * and takes the next entry.
		 */
		public static final int image_levels_triumph2_edge1_old = 0x7f080485;
		public static final int image_levels_triumph2_edge2 = 0x7f080486;
		public static final int image_levels_triumph2_edge2_old = 0x7f080487;
		public static final int image_levels_triumph2_edge3 = 0x7f080488;
		public static final int image_levels_triumph2_edge3_old = 0x7f080489;
		public static final int image_levels_triumph2_edge4 = 0x7f08048a;
		public static final int image_levels_triumph2_edge4_old = 0x7f08048b;
		public static final int image_levels_triumph2_edge5 = 0x7f08048c;
		public static final int image_levels_triumph2_edge5_old = 0x7f08048d;
		public static final int image_levels_triumph2_edge6 = 0x7f08048e;
		public static final int image_levels_triumph2_edge6_old = 0x7f08048f;
		public static final int image_levels_triumph3_edge1 = 0x7f080490;
		public static final int image_levels_triumph3_edge2 = 0x7f080491;
		public static final int image_levels_triumph3_edge3 = 0x7f080492;
		public static final int image_levels_triumph3_edge4 = 0x7f080493;
		public static final int image_levels_triumph3_edge5 = 0x7f080494;
		public static final int image_levels_triumph3_edge6 = 0x7f080495;
		public static final int image_levels_x_mark = 0x7f080496;
		public static final int image_levels_y_mark = 0x7f080497;
		public static final int info_button = 0x7f0804d0;
		public static final int jpg = 0x7f080507;
		public static final int levels_big_circle = 0x7f080510;
		public static final int levels_body = 0x7f080511;
		public static final int levels_body_green = 0x7f080512;
		public static final int levels_body_red = 0x7f080513;
		public static final int levels_body_white = 0x7f080514;
		public static final int levels_body_yellow = 0x7f080515;
		public static final int levels_bubble = 0x7f080516;
		public static final int levels_horizontal_level = 0x7f080517;
		public static final int levels_horizontal_level_metka = 0x7f080518;
		public static final int levels_little_circle = 0x7f080519;
		public static final int levels_vertical_level_metka = 0x7f08051a;
		public static final int levels_verticall_level = 0x7f08051b;
		public static final int loc_current = 0x7f080536;
		/**
		 * The static block assigns 0x7f080537, between loc_current at 0x7f080536 and loc_dir at
		 * 0x7f080538.
		 */
		public static final int loc_current2;
		public static final int loc_dir = 0x7f080538;
		public static final int loc_point = 0x7f080539;
		/**
		 * This field and loc_posdir below are blank finals assigned 0x7f08053a and 0x7f08053b.
		 * They sit between loc_point at 0x7f080539 and loc_stake at 0x7f08053c, so inline and
		 * blank-final fields interleave in one unbroken run of values.
		 */
		public static final int loc_pos;
		public static final int loc_posdir;
		public static final int loc_stake = 0x7f08053c;
		public static final int loc_stake1 = 0x7f08053d;
		public static final int loc_stake2 = 0x7f08053e;
		public static final int loc_stake3 = 0x7f08053f;
		/**
		 * The static block assigns 0x7f080546, one below the next field's 0x7f080547.
		 */
		public static final int map_icon;
		public static final int mapbox_compass_icon = 0x7f080547;
		public static final int mapbox_info_bg_selector = 0x7f080548;
		public static final int mapbox_info_icon_default = 0x7f080549;
		public static final int mapbox_info_icon_selected = 0x7f08054a;
		public static final int mapbox_logo_helmet = 0x7f08054b;
		public static final int mapbox_logo_icon = 0x7f08054c;
		public static final int mapbox_marker_icon_default = 0x7f08054d;
		public static final int mapbox_markerview_icon_default = 0x7f08054e;
		public static final int mapbox_mylocation_bg_shape = 0x7f08054f;
		public static final int mapbox_mylocation_icon_bearing = 0x7f080550;
		public static final int mapbox_mylocation_icon_default = 0x7f080551;
		public static final int mapbox_popup_window_transparent = 0x7f080552;
		public static final int mapbox_rounded_corner = 0x7f080553;
		public static final int mapbox_user_bearing_icon = 0x7f080554;
		public static final int mapbox_user_icon = 0x7f080555;
		public static final int mapbox_user_icon_shadow = 0x7f080556;
		public static final int mapbox_user_icon_stale = 0x7f080557;
		public static final int mapbox_user_puck_icon = 0x7f080558;
		public static final int mapbox_user_stroke_icon = 0x7f080559;
		public static final int marker_default = 0x7f08055a;
		public static final int marker_default_focused_base = 0x7f08055b;
		public static final int moreinfo_arrow = 0x7f080567;
		public static final int moreinfo_arrow_pressed = 0x7f080568;
		public static final int mp3 = 0x7f08056b;
		public static final int mp4 = 0x7f08056c;
		public static final int mtrl_snackbar_background = 0x7f080574;
		public static final int mtrl_tabs_default_indicator = 0x7f080575;
		public static final int navigation_empty_icon = 0x7f080576;
		public static final int navigation_up = 0x7f080577;
		public static final int navigation_up_light = 0x7f080578;
		public static final int navto_small = 0x7f080579;
		public static final int next = 0x7f08057e;
		public static final int normal = 0x7f080587;
		public static final int normal_pressed = 0x7f080588;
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
		public static final int osm_ic_center_map = 0x7f0805d0;
		public static final int osm_ic_follow_me = 0x7f0805d1;
		public static final int osm_ic_follow_me_on = 0x7f0805d2;
		public static final int osm_ic_ic_map_ortho = 0x7f0805d3;
		public static final int pdf = 0x7f0805db;
		public static final int person = 0x7f0805dc;
		public static final int png = 0x7f0805de;
		/**
		 * From here through point_ts_station, 22 fields share one run of values from 0x7f0805e0 to
		 * 0x7f0805f7. point_clear, point_default, point_localization_selected, point_measure and
		 * point_ts_selected carry inline values; the other 17 are blank finals set in the static
		 * block. The Java compiler doesn't check that two fields hold different values. When
		 * either kind changes, the numbers in both places have to be checked against each other to
		 * keep each ID distinct.
		 */
		public static final int point_catalog;
		public static final int point_catalog_selected;
		public static final int point_clear = 0x7f0805e2;
		public static final int point_default = 0x7f0805e3;
		public static final int point_design;
		public static final int point_design_selected;
		public static final int point_design_surveyed;
		public static final int point_localization;
		public static final int point_localization_h;
		public static final int point_localization_hv;
		public static final int point_localization_off;
		/**
		 * This field has an inline value although its neighbours are blank finals. Other classes
		 * therefore compile in a copy of 0x7f0805eb, while they fetch point_localization_v, which
		 * is 0x7f0805ec, from this class at run time.
		 */
		public static final int point_localization_selected = 0x7f0805eb;
		public static final int point_localization_v;
		public static final int point_measure = 0x7f0805ed;
		public static final int point_rtkbase;
		/**
		 * The static block assigns 0x7f0805f0, two above point_rtkbase at 0x7f0805ee, so
		 * 0x7f0805ef belongs to no field here. point_survey_selected likewise skips 0x7f0805f1 and
		 * takes 0x7f0805f2.
		 */
		public static final int point_survey;
		public static final int point_survey_selected;
		public static final int point_survey_stakeout;
		public static final int point_trajectory;
		public static final int point_ts;
		/**
		 * point_ts_selected at 0x7f0805f6 is the inline value between two blank finals, point_ts
		 * at 0x7f0805f5 and point_ts_station at 0x7f0805f7.
		 */
		public static final int point_ts_selected = 0x7f0805f6;
		public static final int point_ts_station;
		public static final int ppt = 0x7f0805fe;
		public static final int preference_list_divider_material = 0x7f0805ff;
		public static final int previous = 0x7f080600;
		public static final int primary = 0x7f080601;
		public static final int primary_dark = 0x7f080602;
		public static final int primary_dark_pressed = 0x7f080603;
		public static final int primary_pressed = 0x7f080604;
		public static final int rar = 0x7f080613;
		/**
		 * The static block assigns 0x7f08061a, which keeps the ascending order between rar at
		 * 0x7f080613 and round_navigation_white_48 at 0x7f080631.
		 */
		public static final int red_marker;
		public static final int round_navigation_white_48 = 0x7f080631;
		public static final int rounded_corners = 0x7f080632;
		public static final int rtf = 0x7f080639;
		/**
		 * The static block assigns 0x7f080653, entry 1619, in the gap between rtf at 0x7f080639
		 * and selbtn_arc at 0x7f080679.
		 */
		public static final int sat_icon;
		public static final int selbtn_arc = 0x7f080679;
		public static final int selbtn_azimuth = 0x7f08067a;
		public static final int selbtn_cint = 0x7f08067b;
		public static final int selbtn_circle = 0x7f08067c;
		public static final int selbtn_circle_3p = 0x7f08067d;
		public static final int selbtn_intersec = 0x7f08067e;
		public static final int selbtn_mapsurvey = 0x7f08067f;
		/**
		 * This field and selbtn_measline are assigned 0x7f080680 and 0x7f080681, following
		 * selbtn_mapsurvey at 0x7f08067f. selbtn_poly and selbtn_text below take 0x7f080683 and
		 * 0x7f080685, alternating with the inline selbtn_perp, selbtn_pos and selbtn_trav.
		 */
		public static final int selbtn_measarea;
		public static final int selbtn_measline;
		public static final int selbtn_perp = 0x7f080682;
		public static final int selbtn_poly;
		public static final int selbtn_pos = 0x7f080684;
		public static final int selbtn_text;
		public static final int selbtn_trav = 0x7f080686;
		public static final int sharp_add_black_36 = 0x7f08068b;
		public static final int sharp_remove_black_36 = 0x7f08068c;
		public static final int sort_icon = 0x7f0806ab;
		public static final int splash = 0x7f0806b2;
		public static final int tooltip_frame_dark = 0x7f0806e5;
		public static final int tooltip_frame_light = 0x7f0806e6;
		/**
		 * The static block assigns 0x7f0806fc, between tooltip_frame_light at 0x7f0806e6 and
		 * twotone_navigation_black_48 at 0x7f0806ff.
		 */
		public static final int ts_station;
		public static final int twotone_navigation_black_48 = 0x7f0806ff;
		public static final int txt = 0x7f080700;
		public static final int warn = 0x7f080706;
		public static final int warn_pressed = 0x7f080707;
		public static final int xls = 0x7f08070d;
		public static final int yandex_logo_en = 0x7f080710;
		public static final int yandex_logo_en_white = 0x7f080711;
		public static final int yandex_logo_ru = 0x7f080712;
		public static final int yandex_logo_ru_white = 0x7f080713;
		public static final int zip = 0x7f080716;
		/**
		 * The last two fields hold the highest values. zoom_out at 0x7f08071a is entry 1818, and
		 * zoom_in at 0x7f080718 leaves 0x7f080719 to no field here.
		 */
		public static final int zoom_in = 0x7f080718;
		public static final int zoom_out = 0x7f08071a;

		static {
			// This block runs once, when the JVM initializes the class, and assigns each blank
			// final declared above exactly once. Dropping a line, or assigning a field a second
			// time, is a compile error. A new blank-final field above therefore needs exactly one
			// line here. No assignment reads another field, so the order of the lines doesn't
			// change any result. They follow the declaration order.
			btn_measarea = 0x7f0800bf;
			btn_measline = 0x7f0800c0;
			btn_poly = 0x7f0800c6;
			btn_text = 0x7f0800cc;
			circlemark = 0x7f08012a;
			ic_jmate_1 = 0x7f0802bb;
			ic_launcher = 0x7f0802d6;
			loc_current2 = 0x7f080537;
			loc_pos = 0x7f08053a;
			loc_posdir = 0x7f08053b;
			map_icon = 0x7f080546;
			// These 17 assignments cover every point field without an inline value. The numbers
			// run from 0x7f0805e0 to 0x7f0805f7 and leave out the five values that the inline
			// point fields hold.
			point_catalog = 0x7f0805e0;
			point_catalog_selected = 0x7f0805e1;
			point_design = 0x7f0805e4;
			point_design_selected = 0x7f0805e5;
			point_design_surveyed = 0x7f0805e6;
			point_localization = 0x7f0805e7;
			point_localization_h = 0x7f0805e8;
			point_localization_hv = 0x7f0805e9;
			point_localization_off = 0x7f0805ea;
			point_localization_v = 0x7f0805ec;
			point_rtkbase = 0x7f0805ee;
			point_survey = 0x7f0805f0;
			point_survey_selected = 0x7f0805f2;
			point_survey_stakeout = 0x7f0805f3;
			point_trajectory = 0x7f0805f4;
			point_ts = 0x7f0805f5;
			point_ts_station = 0x7f0805f7;
			red_marker = 0x7f08061a;
			sat_icon = 0x7f080653;
			selbtn_measarea = 0x7f080680;
			selbtn_measline = 0x7f080681;
			selbtn_poly = 0x7f080683;
			selbtn_text = 0x7f080685;
			// The last assignment, 0x7f0806fc, matches where ts_station is declared in the
			// ascending run. After this line every blank final holds its ID, and no code here
			// changes them again.
			ts_station = 0x7f0806fc;
		}
	}
