/*
 * Maps each drawable name to a fixed int ID as a public static final field, so other code can
 * refer to an image by a symbolic name instead of a raw number. All members are static, so callers
 * read them as class constants and never need an instance. Declarations run in ASCII order of
 * their names, and the values rise strictly along the same order, each field unique. Because every
 * initializer is a literal, each field is a compile-time constant, so the Java compiler copies its
 * value into any class that reads it.
 */
package com.eldenia.jcommunity;

/**
 * Being abstract, the class cannot be instantiated directly with new. That matches its role as a
 * holder of static constants only. The public constructor further down can still be reached by a
 * subclass.
 */
public abstract class R$drawable {
    /**
     * The leading underscore puts this name first in ASCII order, since '_' (0x5F) sorts before
     * every lowercase letter. That explains why _blank comes before abc_ab_share_pack_mtrl_alpha
     * even though blank itself appears much later. _blank (2131230749) and blank (2131230882) are
     * separate fields with different values, so swapping one name for the other selects a
     * different ID.
     */
    public static final int _blank = 2131230749;
    /**
     * IDs are plain ints, so the compiler cannot tell a drawable ID from any other int. Passing a
     * wrong constant, or an ID from another group, still compiles. Because the value is inlined at
     * compile time, editing the literal here does not reach classes compiled earlier; they keep
     * the old number until they are recompiled.
     */
    public static final int aac = 2131230750;
    /**
     * Consecutive fields in this run differ by exactly one: 2131230751 here, 2131230752 on the
     * next line, and so on. That pattern holds only inside a run. Code must not derive one ID by
     * adding an offset to another, because the sequence has gaps further down.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230751;
    public static final int abc_action_bar_item_background_material = 2131230752;
    public static final int abc_btn_borderless_material = 2131230753;
    public static final int abc_btn_check_material = 2131230754;
    public static final int abc_btn_check_material_anim = 2131230755;
    /**
     * The _000 and _015 suffixes are part of the names and are used as written. The numeric
     * suffixes sort as text, so 000 precedes 015 here. Their IDs, 2131230756 and 2131230757, are
     * adjacent for the same reason.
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
     * The suffixes 00001 and 00012 also sort as text, character by character. They happen to agree
     * with numeric order only because they are zero-padded to the same width.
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
     * From here on, names leave the shared prefix group. The ASCII ordering still holds: "accent"
     * follows "abc_vector_test" because 'c' (0x63) is greater than 'b' (0x62) at the second
     * character.
     */
    public static final int accent = 2131230837;
    public static final int accent_pressed = 2131230838;
    /**
     * A gap appears here: accent_pressed is 2131230838 and amu_bubble_mask is 2131230842. That
     * leaves 2131230839 through 2131230841 unassigned to any field of this class. This is the kind
     * of gap that rules out computing IDs by arithmetic across fields.
     */
    public static final int amu_bubble_mask = 2131230842;
    public static final int amu_bubble_shadow = 2131230843;
    public static final int apk = 2131230847;
    /**
     * The two names differ only in hide versus show and hold adjacent values, 2131230855 and
     * 2131230856. Choosing between them is a plain choice of one of two distinct ints.
     */
    public static final int avd_hide_password = 2131230855;
    public static final int avd_show_password = 2131230856;
    /**
     * The value jumps from 2131230856 to 2131230869. Twelve values in between belong to no field
     * here, so a loop stepping by one from avd_show_password would not land on avi.
     */
    public static final int avi = 2131230869;
    public static final int back = 2131230871;
    public static final int back_border = 2131230872;
    public static final int back_light = 2131230873;
    /**
     * blank (2131230882) is distinct from _blank (2131230749), which is declared at the top.
     * Search for the exact field name when changing either one.
     */
    public static final int blank = 2131230882;
    public static final int bonuspack_bubble = 2131230883;
    /**
     * The btn_ names start a long block of consecutive values, 2131230887 through 2131230928, with
     * no gaps. The leading checkbox and radio entries sort into it by name, which keeps the run
     * unbroken.
     */
    public static final int btn_accept = 2131230887;
    public static final int btn_arc = 2131230888;
    public static final int btn_azimuth = 2131230889;
    /**
     * The four btn_checkbox_ fields interleave static and animation names purely by ASCII order.
     * checked_mtrl sorts before checked_to_unchecked because 'm' comes before 't'.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230890;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230891;
    public static final int btn_checkbox_unchecked_mtrl = 2131230892;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230893;
    /**
     * btn_cint, btn_circle and btn_circle_3p each have a matching selbtn_ field later
     * (selbtn_cint, selbtn_circle, selbtn_circle_3p). The pairs are separate IDs, and only the
     * names link them.
     */
    public static final int btn_cint = 2131230894;
    public static final int btn_circle = 2131230895;
    public static final int btn_circle_3p = 2131230896;
    public static final int btn_curpos = 2131230897;
    public static final int btn_del = 2131230898;
    public static final int btn_drawing = 2131230899;
    public static final int btn_info = 2131230900;
    public static final int btn_intersec = 2131230901;
    public static final int btn_layers = 2131230902;
    public static final int btn_map = 2131230903;
    public static final int btn_mapsurvey = 2131230904;
    public static final int btn_mapsurvey_fasttrajectory = 2131230905;
    public static final int btn_mapsurvey_fasttrajectory2 = 2131230906;
    public static final int btn_mapsurvey_point = 2131230907;
    public static final int btn_mapsurvey_point2 = 2131230908;
    public static final int btn_mapsurvey_trajectory = 2131230909;
    public static final int btn_mapsurvey_trajectory2 = 2131230910;
    public static final int btn_measarea = 2131230911;
    public static final int btn_measline = 2131230912;
    public static final int btn_minus = 2131230913;
    public static final int btn_moreinfo = 2131230914;
    public static final int btn_perp = 2131230915;
    public static final int btn_plus = 2131230916;
    public static final int btn_point_style = 2131230917;
    public static final int btn_poly = 2131230918;
    public static final int btn_pos = 2131230919;
    /**
     * Radio button entries follow the same ASCII rule. btn_radio_off_mtrl comes before
     * btn_radio_off_to_on_mtrl_animation because the shorter name is a prefix of the longer one
     * and so sorts first.
     */
    public static final int btn_radio_off_mtrl = 2131230920;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230921;
    public static final int btn_radio_on_mtrl = 2131230922;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230923;
    public static final int btn_text = 2131230924;
    public static final int btn_trav = 2131230925;
    public static final int btn_undo = 2131230926;
    public static final int btn_zoom = 2131230927;
    public static final int btn_zoomtarget = 2131230928;
    /**
     * button_ names start after a gap: btn_zoomtarget is 2131230928 and button_calendar is
     * 2131230945. Within this group the values skip as well, for example button_calendarsel is
     * 2131230946 and button_cancel is 2131230948.
     */
    public static final int button_calendar = 2131230945;
    public static final int button_calendarsel = 2131230946;
    public static final int button_cancel = 2131230948;
    /**
     * The _state names (dark, green, primary, red, white) are separate constants. A change to one
     * leaves the others untouched.
     */
    public static final int button_dark_state = 2131230952;
    public static final int button_green_state = 2131230963;
    public static final int button_list = 2131230965;
    public static final int button_map = 2131230969;
    public static final int button_mapselected = 2131230972;
    public static final int button_ok = 2131230976;
    public static final int button_primary_state = 2131230980;
    public static final int button_red_state = 2131230983;
    public static final int button_refresh = 2131230984;
    public static final int button_settings = 2131230988;
    public static final int button_string = 2131230993;
    public static final int button_white_state = 2131230996;
    public static final int button_wifi_android = 2131230997;
    public static final int button_wifi_ap = 2131230998;
    public static final int button_wifi_iphone = 2131230999;
    /**
     * calendar_date_icon, calendarsearch_icon and calendarsearchsel_icon run 2131231000 to
     * 2131231002. calendar_date sorts first because '_' (0x5F) is less than 's' (0x73).
     */
    public static final int calendar_date_icon = 2131231000;
    public static final int calendarsearch_icon = 2131231001;
    public static final int calendarsearchsel_icon = 2131231002;
    public static final int center = 2131231014;
    /**
     * The three check3_ fields, checked, indeterminate and unchecked, give a three-way choice as
     * three adjacent ints, 2131231015 to 2131231017.
     */
    public static final int check3_ic_checked = 2131231015;
    public static final int check3_ic_indeterminate = 2131231016;
    public static final int check3_ic_unchecked = 2131231017;
    public static final int circlemark = 2131231018;
    /**
     * The common_ block holds icon and text variants, each in dark, light and disabled forms, with
     * _focused, _normal and _normal_background suffixes. It spans 2131231022 to 2131231040 without
     * gaps.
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
     * Each communication_ name comes as a base, an _off and an _on entry with three consecutive
     * values, e.g. t1m is 2131231041, t1m_off is 2131231042 and t1m_on is 2131231043. The s910
     * pair has only _off and _on, so no base field is declared for it.
     */
    public static final int communication_gps_t1m = 2131231041;
    public static final int communication_gps_t1m_off = 2131231042;
    public static final int communication_gps_t1m_on = 2131231043;
    public static final int communication_gps_t2 = 2131231044;
    public static final int communication_gps_t2_off = 2131231045;
    public static final int communication_gps_t2_on = 2131231046;
    public static final int communication_gps_t3 = 2131231047;
    public static final int communication_gps_t3_off = 2131231048;
    public static final int communication_gps_t3_on = 2131231049;
    public static final int communication_jmate = 2131231050;
    public static final int communication_jmate_off = 2131231051;
    public static final int communication_jmate_on = 2131231052;
    /**
     * communication_s910_off (2131231053) directly follows communication_jmate_on (2131231052).
     * The missing base entry therefore leaves no gap in the numbers.
     */
    public static final int communication_s910_off = 2131231053;
    public static final int communication_s910_on = 2131231054;
    public static final int communication_ts = 2131231055;
    public static final int communication_ts_off = 2131231056;
    public static final int communication_ts_on = 2131231057;
    /**
     * compass is 2131231059 and compass_arrow is 2131231060, but compass_t1 is 2131231062. The
     * value 2131231061 is not assigned to any field here.
     */
    public static final int compass = 2131231059;
    public static final int compass_arrow = 2131231060;
    public static final int compass_t1 = 2131231062;
    public static final int compass_t2 = 2131231063;
    public static final int compass_t3 = 2131231064;
    /**
     * design_ entries sit after a jump from 2131231064 to 2131231088. design_ic_visibility and
     * design_ic_visibility_off are adjacent, 2131231090 and 2131231091.
     */
    public static final int design_bottom_navigation_item_background = 2131231088;
    public static final int design_fab_background = 2131231089;
    public static final int design_ic_visibility = 2131231090;
    public static final int design_ic_visibility_off = 2131231091;
    public static final int design_password_eye = 2131231092;
    public static final int design_snackbar_background = 2131231093;
    /**
     * The device_connection_type_ names form a grid of three kinds, two colours (gray, green) and
     * two sizes (100px, 54px). That gives twelve consecutive IDs, 2131231096 to 2131231107. Within
     * each kind, 100px sorts before 54px as text because '1' is less than '5'.
     */
    public static final int device_connection_type_jmate_gray_100px = 2131231096;
    public static final int device_connection_type_jmate_gray_54px = 2131231097;
    public static final int device_connection_type_jmate_green_100px = 2131231098;
    public static final int device_connection_type_jmate_green_54px = 2131231099;
    public static final int device_connection_type_station_gray_100px = 2131231100;
    public static final int device_connection_type_station_gray_54px = 2131231101;
    public static final int device_connection_type_station_green_100px = 2131231102;
    public static final int device_connection_type_station_green_54px = 2131231103;
    public static final int device_connection_type_tr2_gray_100px = 2131231104;
    public static final int device_connection_type_tr2_gray_54px = 2131231105;
    public static final int device_connection_type_tr2_green_100px = 2131231106;
    public static final int device_connection_type_tr2_green_54px = 2131231107;
    /**
     * The short extension-like names (doc, gif, jpg, mp3, mp4, pdf, png, ppt, rar, rtf, txt, xls,
     * zip) are scattered through the class by ASCII order, not kept together. Code that picks one
     * by extension must name each field individually.
     */
    public static final int doc = 2131231114;
    public static final int eye_stakeout = 2131231141;
    public static final int file = 2131231147;
    public static final int folder = 2131231158;
    public static final int gif = 2131231162;
    public static final int googleg_disabled_color_18 = 2131231165;
    public static final int googleg_standard_color_18 = 2131231166;
    public static final int header_background = 2131231188;
    /**
     * ic_action_create and ic_action_create_light are adjacent (2131231194, 2131231195). The
     * values then jump to ic_arrow_down_24dp at 2131231218, so the ic_ block is sparse.
     */
    public static final int ic_action_create = 2131231194;
    public static final int ic_action_create_light = 2131231195;
    public static final int ic_arrow_down_24dp = 2131231218;
    public static final int ic_btn_coll = 2131231256;
    public static final int ic_edit = 2131231360;
    /**
     * ic_eye_stakeout (2131231381) and eye_stakeout (2131231141) are different fields with
     * different values. Only the prefix tells them apart.
     */
    public static final int ic_eye_stakeout = 2131231381;
    public static final int ic_jmate_1 = 2131231419;
    public static final int ic_launcher = 2131231446;
    public static final int ic_map = 2131231460;
    public static final int ic_menu_compass = 2131231468;
    public static final int ic_menu_mapmode = 2131231469;
    public static final int ic_menu_mylocation = 2131231471;
    public static final int ic_menu_offline = 2131231472;
    public static final int ic_mtrl_chip_checked_black = 2131231478;
    public static final int ic_mtrl_chip_checked_circle = 2131231479;
    public static final int ic_mtrl_chip_close_circle = 2131231480;
    public static final int ic_stake = 2131231606;
    public static final int ic_target = 2131231643;
    public static final int ic_view_grid = 2131231673;
    public static final int ic_view_icons = 2131231674;
    public static final int ic_view_list_detail = 2131231675;
    public static final int ic_view_list_short = 2131231676;
    /**
     * icon (2131231687) is followed by icon_cancel_normal (2131231711), a gap of 23. Each _normal
     * and _pressed pair, such as icon_ok_normal 2131231752 and icon_ok_pressed 2131231753, is
     * adjacent. icon_ok_gray sorts before both because 'g' is less than 'n'.
     */
    public static final int icon = 2131231687;
    public static final int icon_cancel_normal = 2131231711;
    public static final int icon_cancel_pressed = 2131231712;
    public static final int icon_clipboard = 2131231713;
    public static final int icon_delete = 2131231721;
    public static final int icon_edit = 2131231726;
    public static final int icon_new = 2131231750;
    public static final int icon_ok_gray = 2131231751;
    public static final int icon_ok_normal = 2131231752;
    public static final int icon_ok_pressed = 2131231753;
    /**
     * icon_wifi_ names pair _normal with _pressed for three variants (android, ap, iphone) and run
     * consecutively from 2131231842 to 2131231847. They sit apart from the button_wifi_ fields
     * declared earlier, which hold different IDs.
     */
    public static final int icon_wifi_android_normal = 2131231842;
    public static final int icon_wifi_android_pressed = 2131231843;
    public static final int icon_wifi_ap_normal = 2131231844;
    public static final int icon_wifi_ap_pressed = 2131231845;
    public static final int icon_wifi_iphone_normal = 2131231846;
    public static final int icon_wifi_iphone_pressed = 2131231847;
    /**
     * The image_calibrated_ and image_compass_ fields share a naming pattern: a before_calibration
     * entry and three rotate_axis entries for each model suffix. Each group of four is
     * consecutive, e.g. 2131231850 to 2131231853 for the first group.
     */
    public static final int image_calibrated_ok_triumph1m = 2131231848;
    public static final int image_calibrated_ok_triumph3 = 2131231849;
    public static final int image_compass_triumph1m_before_calibration = 2131231850;
    public static final int image_compass_triumph1m_rotate_axis1 = 2131231851;
    public static final int image_compass_triumph1m_rotate_axis2 = 2131231852;
    public static final int image_compass_triumph1m_rotate_axis3 = 2131231853;
    public static final int image_compass_triumph2_before_calibration = 2131231854;
    public static final int image_compass_triumph2_rotate_axis1 = 2131231855;
    public static final int image_compass_triumph2_rotate_axis2 = 2131231856;
    public static final int image_compass_triumph2_rotate_axis3 = 2131231857;
    public static final int image_compass_triumph3_before_calibration = 2131231858;
    public static final int image_compass_triumph3_rotate_axis1 = 2131231859;
    public static final int image_compass_triumph3_rotate_axis2 = 2131231860;
    public static final int image_compass_triumph3_rotate_axis3 = 2131231861;
    /**
     * image_levels (2131231865) is a prefix of the following names, so it sorts first.
     * image_levels_border, _border_2 and _border_3 follow in that order because the shorter name
     * comes first.
     */
    public static final int image_levels = 2131231865;
    public static final int image_levels_border = 2131231866;
    public static final int image_levels_border_2 = 2131231867;
    public static final int image_levels_border_3 = 2131231868;
    public static final int image_levels_bubble = 2131231869;
    public static final int image_levels_triumph1m_edge1 = 2131231870;
    public static final int image_levels_triumph1m_edge2 = 2131231871;
    public static final int image_levels_triumph1m_edge3 = 2131231872;
    public static final int image_levels_triumph1m_edge4 = 2131231873;
    public static final int image_levels_triumph1m_edge5 = 2131231874;
    public static final int image_levels_triumph1m_edge6 = 2131231875;
    public static final int image_levels_triumph2_edge1 = 2131231876;
    /**
     * Every image_levels_triumph2_edgeN has a separate _old entry right after it. The twelve names
     * alternate current and _old from 2131231876 to 2131231887. Replacing one name with its _old
     * twin changes the ID by exactly one.
     */
    public static final int image_levels_triumph2_edge1_old = 2131231877;
    public static final int image_levels_triumph2_edge2 = 2131231878;
    public static final int image_levels_triumph2_edge2_old = 2131231879;
    public static final int image_levels_triumph2_edge3 = 2131231880;
    public static final int image_levels_triumph2_edge3_old = 2131231881;
    public static final int image_levels_triumph2_edge4 = 2131231882;
    public static final int image_levels_triumph2_edge4_old = 2131231883;
    public static final int image_levels_triumph2_edge5 = 2131231884;
    public static final int image_levels_triumph2_edge5_old = 2131231885;
    public static final int image_levels_triumph2_edge6 = 2131231886;
    public static final int image_levels_triumph2_edge6_old = 2131231887;
    public static final int image_levels_triumph3_edge1 = 2131231888;
    public static final int image_levels_triumph3_edge2 = 2131231889;
    public static final int image_levels_triumph3_edge3 = 2131231890;
    public static final int image_levels_triumph3_edge4 = 2131231891;
    public static final int image_levels_triumph3_edge5 = 2131231892;
    public static final int image_levels_triumph3_edge6 = 2131231893;
    public static final int image_levels_x_mark = 2131231894;
    public static final int image_levels_y_mark = 2131231895;
    /**
     * The image_sort_ block gives each key (address, area, code, comment, cs, distance, name,
     * perimeter, size, time, type) four entries in a fixed order: down, down_selected, up,
     * up_selected. That order holds because "down" sorts before "up" and each base name before its
     * _selected form. The block runs without gaps from 2131231902 to 2131231945.
     */
    public static final int image_sort_address_down = 2131231902;
    public static final int image_sort_address_down_selected = 2131231903;
    public static final int image_sort_address_up = 2131231904;
    public static final int image_sort_address_up_selected = 2131231905;
    public static final int image_sort_area_down = 2131231906;
    public static final int image_sort_area_down_selected = 2131231907;
    public static final int image_sort_area_up = 2131231908;
    public static final int image_sort_area_up_selected = 2131231909;
    public static final int image_sort_code_down = 2131231910;
    public static final int image_sort_code_down_selected = 2131231911;
    public static final int image_sort_code_up = 2131231912;
    public static final int image_sort_code_up_selected = 2131231913;
    public static final int image_sort_comment_down = 2131231914;
    public static final int image_sort_comment_down_selected = 2131231915;
    public static final int image_sort_comment_up = 2131231916;
    public static final int image_sort_comment_up_selected = 2131231917;
    public static final int image_sort_cs_down = 2131231918;
    public static final int image_sort_cs_down_selected = 2131231919;
    public static final int image_sort_cs_up = 2131231920;
    public static final int image_sort_cs_up_selected = 2131231921;
    public static final int image_sort_distance_down = 2131231922;
    public static final int image_sort_distance_down_selected = 2131231923;
    public static final int image_sort_distance_up = 2131231924;
    public static final int image_sort_distance_up_selected = 2131231925;
    public static final int image_sort_name_down = 2131231926;
    public static final int image_sort_name_down_selected = 2131231927;
    public static final int image_sort_name_up = 2131231928;
    public static final int image_sort_name_up_selected = 2131231929;
    public static final int image_sort_perimeter_down = 2131231930;
    public static final int image_sort_perimeter_down_selected = 2131231931;
    public static final int image_sort_perimeter_up = 2131231932;
    public static final int image_sort_perimeter_up_selected = 2131231933;
    public static final int image_sort_size_down = 2131231934;
    public static final int image_sort_size_down_selected = 2131231935;
    public static final int image_sort_size_up = 2131231936;
    public static final int image_sort_size_up_selected = 2131231937;
    public static final int image_sort_time_down = 2131231938;
    public static final int image_sort_time_down_selected = 2131231939;
    public static final int image_sort_time_up = 2131231940;
    public static final int image_sort_time_up_selected = 2131231941;
    public static final int image_sort_type_down = 2131231942;
    public static final int image_sort_type_down_selected = 2131231943;
    public static final int image_sort_type_up = 2131231944;
    public static final int image_sort_type_up_selected = 2131231945;
    /**
     * info_button (2131231952) follows image_sort_type_up_selected (2131231945). The six values
     * between them are not assigned here.
     */
    public static final int info_button = 2131231952;
    public static final int item_background = 2131231977;
    public static final int item_background_focused = 2131231978;
    public static final int jpg = 2131232007;
    /**
     * levels_ fields are distinct from the image_levels_ fields above. For example, levels_bubble
     * is 2131232022 while image_levels_bubble is 2131231869.
     */
    public static final int levels_big_circle = 2131232016;
    public static final int levels_body = 2131232017;
    /**
     * The levels_body colour variants (green, red, white, yellow) follow the plain levels_body at
     * consecutive IDs 2131232018 to 2131232021, in alphabetical order of the colour word.
     */
    public static final int levels_body_green = 2131232018;
    public static final int levels_body_red = 2131232019;
    public static final int levels_body_white = 2131232020;
    public static final int levels_body_yellow = 2131232021;
    public static final int levels_bubble = 2131232022;
    public static final int levels_horizontal_level = 2131232023;
    public static final int levels_horizontal_level_metka = 2131232024;
    public static final int levels_little_circle = 2131232025;
    /**
     * levels_vertical_level_metka (2131232026) sorts before levels_verticall_level (2131232027)
     * because '_' (0x5F) is less than 'l' (0x6C) at the character where they first differ. Both
     * names are used exactly as spelled.
     */
    public static final int levels_vertical_level_metka = 2131232026;
    public static final int levels_verticall_level = 2131232027;
    /**
     * The list_ names run from 2131232032 to 2131232053. There is one gap after
     * list_item_background (2131232041), since list_preview is 2131232046.
     */
    public static final int list_change = 2131232032;
    public static final int list_close = 2131232033;
    public static final int list_convert = 2131232034;
    public static final int list_delete = 2131232035;
    public static final int list_download = 2131232036;
    public static final int list_duplicate = 2131232037;
    public static final int list_edit = 2131232038;
    public static final int list_export = 2131232039;
    public static final int list_images_audio = 2131232040;
    public static final int list_item_background = 2131232041;
    public static final int list_preview = 2131232046;
    /**
     * list_process1 to list_process3 are three adjacent IDs, 2131232047 to 2131232049. Selecting
     * one by index n would map to 2131232046 + n only within this run.
     */
    public static final int list_process1 = 2131232047;
    public static final int list_process2 = 2131232048;
    public static final int list_process3 = 2131232049;
    public static final int list_select = 2131232050;
    public static final int list_share = 2131232051;
    public static final int list_to_catalog = 2131232052;
    public static final int list_to_map = 2131232053;
    /**
     * The loc_ fields run without gaps from 2131232054 to 2131232063. loc_current2 follows
     * loc_current, and loc_stake1 to loc_stake3 follow loc_stake, each shorter name sorting first.
     */
    public static final int loc_current = 2131232054;
    public static final int loc_current2 = 2131232055;
    public static final int loc_dir = 2131232056;
    public static final int loc_point = 2131232057;
    public static final int loc_pos = 2131232058;
    public static final int loc_posdir = 2131232059;
    public static final int loc_stake = 2131232060;
    public static final int loc_stake1 = 2131232061;
    public static final int loc_stake2 = 2131232062;
    public static final int loc_stake3 = 2131232063;
    /**
     * map_icon is 2131232070, directly before the prefixed group of twenty-one fields starting at
     * 2131232071. That group is ordered internally by the same ASCII rule, with its _default and
     * _selected forms adjacent.
     */
    public static final int map_icon = 2131232070;
    public static final int mapbox_compass_icon = 2131232071;
    public static final int mapbox_info_bg_selector = 2131232072;
    public static final int mapbox_info_icon_default = 2131232073;
    public static final int mapbox_info_icon_selected = 2131232074;
    public static final int mapbox_logo_helmet = 2131232075;
    public static final int mapbox_logo_icon = 2131232076;
    public static final int mapbox_marker_icon_default = 2131232077;
    public static final int mapbox_markerview_icon_default = 2131232078;
    public static final int mapbox_mylocation_bg_shape = 2131232079;
    public static final int mapbox_mylocation_icon_bearing = 2131232080;
    public static final int mapbox_mylocation_icon_default = 2131232081;
    public static final int mapbox_popup_window_transparent = 2131232082;
    public static final int mapbox_rounded_corner = 2131232083;
    public static final int mapbox_user_bearing_icon = 2131232084;
    public static final int mapbox_user_icon = 2131232085;
    public static final int mapbox_user_icon_shadow = 2131232086;
    public static final int mapbox_user_icon_stale = 2131232087;
    public static final int mapbox_user_puck_icon = 2131232088;
    public static final int mapbox_user_stroke_icon = 2131232089;
    /**
     * marker_default and marker_default_focused_base are adjacent, 2131232090 and 2131232091, the
     * shorter name first.
     */
    public static final int marker_default = 2131232090;
    public static final int marker_default_focused_base = 2131232091;
    public static final int moreinfo_arrow = 2131232103;
    public static final int moreinfo_arrow_pressed = 2131232104;
    /**
     * mp3 and mp4 are 2131232107 and 2131232108. '3' sorts before '4', so the digit order and the
     * ID order match.
     */
    public static final int mp3 = 2131232107;
    public static final int mp4 = 2131232108;
    public static final int mtrl_snackbar_background = 2131232116;
    public static final int mtrl_tabs_default_indicator = 2131232117;
    /**
     * navigation_up and navigation_up_light are adjacent (2131232119, 2131232120), like the other
     * plain and _light pairs in this class.
     */
    public static final int navigation_empty_icon = 2131232118;
    public static final int navigation_up = 2131232119;
    public static final int navigation_up_light = 2131232120;
    public static final int navto_small = 2131232121;
    public static final int next = 2131232126;
    public static final int normal = 2131232135;
    public static final int normal_pressed = 2131232136;
    /**
     * The notification_ entries run from 2131232137 to 2131232147, with
     * notify_panel_notification_icon_bg right after at 2131232148. notification sorts before
     * notify because 'c' is less than 'y' at the fifth character.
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
     * Four osm_ entries run from 2131232208 to 2131232211. osm_ic_follow_me_on follows
     * osm_ic_follow_me because it extends that name.
     */
    public static final int osm_ic_center_map = 2131232208;
    public static final int osm_ic_follow_me = 2131232209;
    public static final int osm_ic_follow_me_on = 2131232210;
    public static final int osm_ic_ic_map_ortho = 2131232211;
    public static final int pdf = 2131232219;
    public static final int person = 2131232220;
    public static final int png = 2131232222;
    /**
     * The point_ fields mark kinds such as catalog, design, localization, survey and ts, with
     * suffixes like _selected and _surveyed. point_localization has _h, _hv, _off, _selected and
     * _v variants, ordered by ASCII. point_survey (2131232240) and point_survey_selected
     * (2131232242) skip 2131232241.
     */
    public static final int point_catalog = 2131232224;
    public static final int point_catalog_selected = 2131232225;
    public static final int point_clear = 2131232226;
    public static final int point_default = 2131232227;
    public static final int point_design = 2131232228;
    public static final int point_design_selected = 2131232229;
    public static final int point_design_surveyed = 2131232230;
    public static final int point_localization = 2131232231;
    public static final int point_localization_h = 2131232232;
    public static final int point_localization_hv = 2131232233;
    public static final int point_localization_off = 2131232234;
    public static final int point_localization_selected = 2131232235;
    public static final int point_localization_v = 2131232236;
    public static final int point_measure = 2131232237;
    public static final int point_rtkbase = 2131232238;
    public static final int point_survey = 2131232240;
    public static final int point_survey_selected = 2131232242;
    public static final int point_survey_stakeout = 2131232243;
    public static final int point_trajectory = 2131232244;
    public static final int point_ts = 2131232245;
    public static final int point_ts_selected = 2131232246;
    public static final int point_ts_station = 2131232247;
    /**
     * ppt (2131232254) precedes preference_list_divider_material (2131232255) because 'p' is less
     * than 'r' at the second character. Short names are interleaved with long ones by this rule.
     */
    public static final int ppt = 2131232254;
    public static final int preference_list_divider_material = 2131232255;
    public static final int previous = 2131232256;
    /**
     * primary, primary_dark, primary_dark_pressed and primary_pressed are four adjacent IDs. Their
     * order, 2131232257 to 2131232260, follows ASCII, so primary_dark_pressed falls between
     * primary_dark and primary_pressed.
     */
    public static final int primary = 2131232257;
    public static final int primary_dark = 2131232258;
    public static final int primary_dark_pressed = 2131232259;
    public static final int primary_pressed = 2131232260;
    public static final int rar = 2131232275;
    public static final int red_marker = 2131232282;
    public static final int round_navigation_white_48 = 2131232305;
    public static final int rounded_corners = 2131232306;
    public static final int rtf = 2131232313;
    public static final int sat_icon = 2131232339;
    public static final int search_icon = 2131232374;
    /**
     * selbtn_ fields run consecutively from 2131232377 to 2131232390. Each one shares its suffix
     * with a btn_ field, e.g. selbtn_arc 2131232377 and btn_arc 2131230888. No arithmetic links a
     * btn_ value to its selbtn_ twin.
     */
    public static final int selbtn_arc = 2131232377;
    public static final int selbtn_azimuth = 2131232378;
    public static final int selbtn_cint = 2131232379;
    public static final int selbtn_circle = 2131232380;
    public static final int selbtn_circle_3p = 2131232381;
    public static final int selbtn_intersec = 2131232382;
    public static final int selbtn_mapsurvey = 2131232383;
    public static final int selbtn_measarea = 2131232384;
    public static final int selbtn_measline = 2131232385;
    public static final int selbtn_perp = 2131232386;
    public static final int selbtn_poly = 2131232387;
    public static final int selbtn_pos = 2131232388;
    public static final int selbtn_text = 2131232389;
    public static final int selbtn_trav = 2131232390;
    public static final int select_icon = 2131232391;
    public static final int selection_rectangle = 2131232392;
    /**
     * sharp_add_black_36 and sharp_remove_black_36 are adjacent (2131232395, 2131232396). Each
     * sits as a single entry, with no _selected form.
     */
    public static final int sharp_add_black_36 = 2131232395;
    public static final int sharp_remove_black_36 = 2131232396;
    /**
     * sort_format_ follows the same down, down_selected, up, up_selected order as the image_sort_
     * groups, at 2131232423 to 2131232426. The values are unrelated to the image_sort_ range.
     */
    public static final int sort_format_down = 2131232423;
    public static final int sort_format_down_selected = 2131232424;
    public static final int sort_format_up = 2131232425;
    public static final int sort_format_up_selected = 2131232426;
    public static final int sort_icon = 2131232427;
    /**
     * splash is 2131232434, and the next value, tooltip_frame_dark, is 2131232485. The fifty
     * values between them belong to no field in this class.
     */
    public static final int splash = 2131232434;
    public static final int tooltip_frame_dark = 2131232485;
    public static final int tooltip_frame_light = 2131232486;
    public static final int ts_station = 2131232508;
    public static final int twotone_navigation_black_48 = 2131232511;
    public static final int txt = 2131232512;
    public static final int warn = 2131232518;
    public static final int warn_pressed = 2131232519;
    public static final int xls = 2131232525;
    /**
     * The four names in this final prefixed group pair a language code with an optional _white
     * suffix, ordered en, en_white, ru, ru_white at 2131232528 to 2131232531.
     */
    public static final int yandex_logo_en = 2131232528;
    public static final int yandex_logo_en_white = 2131232529;
    public static final int yandex_logo_ru = 2131232530;
    public static final int yandex_logo_ru_white = 2131232531;
    /**
     * zip (2131232534) sorts before zoom_in because 'i' is less than 'o' at the second character.
     */
    public static final int zip = 2131232534;
    public static final int zoom_in = 2131232536;
    /**
     * zoom_out holds the highest value in the class, 2131232538. zoom_in is 2131232536, so
     * 2131232537 is skipped. All values stay well below Integer.MAX_VALUE (2147483647), so they
     * cannot overflow an int.
     */
    public static final int zoom_out = 2131232538;

    /**
     * An explicit public no-argument constructor lets a subclass call super(). Since every field
     * is static, no instance is needed to read any ID.
     */
    public R$drawable() {
    }
}
