/*
 * Holds integer handles for the app's drawable resources as compile-time constants, so other code
 * can name a drawable wherever a resource ID is expected instead of writing a raw number. There
 * are no methods and no mutable state; every member is a static final int whose value is fixed
 * here and copied by the Java compiler into each class that reads it. Names are listed in
 * alphabetical order and their values rise in the same order, with occasional gaps, so the
 * distance between two IDs carries no meaning for any code shown.
 */
package com.eldenia.jmate;

/**
 * Declared abstract so it cannot be created with new; it only groups constants and nothing needs
 * an instance. A subclass would add no behaviour, since static fields are not overridden, only
 * hidden.
 */
public abstract class R$drawable {

    /**
     * Each value is a compile-time constant, so javac inlines it into every class that reads it.
     * If a number here changes, classes compiled against the old number keep using it until they
     * are rebuilt, so any change to an ID must go with a full rebuild of its users.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230751;

    /**
     * Neighbouring entries in this block differ by exactly one (2131230751, 2131230752,
     * 2131230753), but that follows from their position in the list and is not a rule callers may
     * use. Getting one drawable by adding an offset to another breaks as soon as an entry is
     * inserted or removed before it.
     */
    public static final int abc_action_bar_item_background_material = 2131230752;

    public static final int abc_btn_borderless_material = 2131230753;

    public static final int abc_btn_check_material = 2131230754;

    /**
     * The static check image, its _anim form and the two numbered frames that follow each have
     * their own ID. Code that switches between the plain and the animated look must reference each
     * constant by name.
     */
    public static final int abc_btn_check_material_anim = 2131230755;

    public static final int abc_btn_check_to_on_mtrl_000 = 2131230756;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230757;

    public static final int abc_btn_colored_material = 2131230758;

    public static final int abc_btn_default_mtrl_shape = 2131230759;

    public static final int abc_btn_radio_material = 2131230760;

    public static final int abc_btn_radio_material_anim = 2131230761;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230762;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230763;

    /**
     * The suffixes 00001 and 00012 are only text in the names; the values are simply consecutive
     * (2131230764, 2131230765), so the numbers in a name never relate to the number stored.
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

    /**
     * Three sizes of the same star get three separate IDs, 2131230784 to 2131230786. Choosing a
     * size at run time needs an explicit mapping from size to constant, because the dp figure in
     * the name never appears in the value.
     */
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

    public static final int accent = 2131230837;

    public static final int accent_pressed = 2131230838;

    /**
     * The sequence jumps here: accent_pressed is 2131230838 and arrow_bottom is 2131230851, a step
     * of 13. A range test such as first <= id && id <= last over these constants would also accept
     * numbers that match no name in this class.
     */
    public static final int arrow_bottom = 2131230851;

    public static final int arrow_left = 2131230852;

    public static final int arrow_right = 2131230853;

    public static final int arrow_top = 2131230854;

    public static final int avd_hide_password = 2131230855;

    public static final int avd_show_password = 2131230856;

    public static final int awb = 2131230870;

    public static final int back_border = 2131230872;

    public static final int btn_checkbox_checked_mtrl = 2131230890;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230891;

    public static final int btn_checkbox_unchecked_mtrl = 2131230892;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230893;

    public static final int btn_radio_off_mtrl = 2131230920;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131230921;

    public static final int btn_radio_on_mtrl = 2131230922;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131230923;

    /**
     * Entries sharing the button_ prefix are spread out (2131230948, 2131230952, 2131230963,
     * 2131230976), so a common prefix does not mean adjacent values.
     */
    public static final int button_cancel = 2131230948;

    public static final int button_dark_state = 2131230952;

    public static final int button_green_state = 2131230963;

    public static final int button_ok = 2131230976;

    public static final int button_primary_state = 2131230980;

    public static final int button_red_state = 2131230983;

    public static final int button_string = 2131230993;

    public static final int button_white_state = 2131230996;

    public static final int button_wifi_android = 2131230997;

    public static final int button_wifi_ap = 2131230998;

    public static final int button_wifi_iphone = 2131230999;

    /**
     * The checked, indeterminate and unchecked states sit at 2131231015 to 2131231017. Each is a
     * constant expression, so all three can be used directly as case labels in a switch that maps
     * a state to its image.
     */
    public static final int check3_ic_checked = 2131231015;

    public static final int check3_ic_indeterminate = 2131231016;

    public static final int check3_ic_unchecked = 2131231017;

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
     * Most communication_ names come in threes, a base name plus _off and _on, and the three
     * values are consecutive, for example t1m at 2131231041, t1m_off at 2131231042 and t1m_on at
     * 2131231043.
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
     * s910 has only the _off and _on pair (2131231053, 2131231054) with no base name, so any
     * lookup that expects a base, off and on constant for every device has to handle this one on
     * its own.
     */
    public static final int communication_s910_off = 2131231053;

    public static final int communication_s910_on = 2131231054;

    public static final int communication_ts = 2131231055;

    public static final int communication_ts_off = 2131231056;

    public static final int communication_ts_on = 2131231057;

    public static final int design_bottom_navigation_item_background = 2131231088;

    public static final int design_fab_background = 2131231089;

    public static final int design_ic_visibility = 2131231090;

    public static final int design_ic_visibility_off = 2131231091;

    public static final int design_password_eye = 2131231092;

    public static final int design_snackbar_background = 2131231093;

    /**
     * Each device type has four variants, gray or green at 54px or 100px. Their IDs run gray
     * 100px, gray 54px, green 100px, green 54px, because "100px" sorts before "54px" as text. For
     * jmate that gives 2131231096 through 2131231099, so value order follows spelling, not colour
     * or size.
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

    public static final int exp_down = 2131231135;

    public static final int exp_up = 2131231136;

    public static final int eye_off = 2131231139;

    public static final int eye_on = 2131231140;

    /**
     * file (2131231147) and folder (2131231158) are separated by focus_img (2131231157), another
     * case where icons used side by side are not neighbours in value.
     */
    public static final int file = 2131231147;

    public static final int focus_img = 2131231157;

    public static final int folder = 2131231158;

    public static final int googleg_disabled_color_18 = 2131231165;

    public static final int googleg_standard_color_18 = 2131231166;

    public static final int grid_border = 2131231168;

    public static final int hand_green = 2131231186;

    public static final int hand_red = 2131231187;

    public static final int ic_arrow_down_24dp = 2131231218;

    public static final int ic_edit = 2131231360;

    public static final int ic_launcher = 2131231446;

    public static final int ic_mtrl_chip_checked_black = 2131231478;

    public static final int ic_mtrl_chip_checked_circle = 2131231479;

    public static final int ic_mtrl_chip_close_circle = 2131231480;

    public static final int icon = 2131231687;

    /**
     * Normal and pressed images pair up with IDs one apart, such as icon_cancel_normal 2131231711
     * and icon_cancel_pressed 2131231712. Nothing in this class links the two, so code choosing a
     * state must name both constants.
     */
    public static final int icon_cancel_normal = 2131231711;

    public static final int icon_cancel_pressed = 2131231712;

    public static final int icon_clipboard = 2131231713;

    public static final int icon_delete = 2131231721;

    public static final int icon_edit = 2131231726;

    public static final int icon_new = 2131231750;

    /**
     * ok has a third gray variant that sorts before normal, so here the pressed form is two IDs
     * away from gray (2131231751 and 2131231753) but one away from normal.
     */
    public static final int icon_ok_gray = 2131231751;

    public static final int icon_ok_normal = 2131231752;

    public static final int icon_ok_pressed = 2131231753;

    public static final int icon_wifi_android_normal = 2131231842;

    public static final int icon_wifi_android_pressed = 2131231843;

    public static final int icon_wifi_ap_normal = 2131231844;

    public static final int icon_wifi_ap_pressed = 2131231845;

    public static final int icon_wifi_iphone_normal = 2131231846;

    public static final int icon_wifi_iphone_pressed = 2131231847;

    public static final int img_1083 = 2131231946;

    /**
     * The seven jmate_ entries run without gaps from 2131231988 to 2131231994, in the alphabetical
     * order of their suffixes and not in any order of use.
     */
    public static final int jmate_calibratejmate = 2131231988;

    public static final int jmate_connectjmate = 2131231989;

    public static final int jmate_inverse = 2131231990;

    public static final int jmate_resection = 2131231991;

    public static final int jmate_sideshot = 2131231992;

    public static final int jmate_stakeout = 2131231993;

    public static final int jmate_startstation = 2131231994;

    public static final int mtrl_snackbar_background = 2131232116;

    public static final int mtrl_tabs_default_indicator = 2131232117;

    public static final int navigation_empty_icon = 2131232118;

    public static final int normal = 2131232135;

    public static final int normal_pressed = 2131232136;

    /**
     * The notification_ entries form one unbroken run from 2131232137 to 2131232147, and
     * notify_panel_notification_icon_bg follows at 2131232148 only because its name sorts next.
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

    public static final int preference_list_divider_material = 2131232255;

    /**
     * The four primary entries sort as primary, primary_dark, primary_dark_pressed,
     * primary_pressed. The pressed form of primary is therefore three IDs away (2131232257 and
     * 2131232260), while that of primary_dark is one away (2131232258 and 2131232259). Pairing
     * images by a fixed offset would pick the wrong drawable.
     */
    public static final int primary = 2131232257;

    public static final int primary_dark = 2131232258;

    public static final int primary_dark_pressed = 2131232259;

    public static final int primary_pressed = 2131232260;

    public static final int record = 2131232279;

    public static final int rounded_corners = 2131232306;

    public static final int sort_icon = 2131232427;

    public static final int splash = 2131232434;

    public static final int tooltip_frame_dark = 2131232485;

    public static final int tooltip_frame_light = 2131232486;

    /**
     * warn and warn_pressed follow the same one-apart pattern (2131232518, 2131232519), and like
     * every such pair they are linked only by name.
     */
    public static final int warn = 2131232518;

    public static final int warn_pressed = 2131232519;

    /**
     * zoom_minus is 2131232537 and zoom_plus is 2131232539, two apart, one more sign that the step
     * between related constants varies. This last value is the largest in the class, since values
     * rise with alphabetical order.
     */
    public static final int zoom_minus = 2131232537;

    public static final int zoom_plus = 2131232539;
}
