/*
 * Maps drawable names to the int IDs that the Android resource system uses to find each image,
 * shape or selector at run time. Other code reads these static fields and passes them to lookups
 * such as ContextCompat.getDrawable, ImageView.setImageResource or View.setBackgroundResource. The
 * class holds no behaviour and no mutable state. Most fields are constant expressions, so their
 * values are copied into the code that uses them. The last nine are assigned in the static block
 * instead, so they are read from this class at run time.
 */
package com.eldenia.smarttip;

/**
 * Being abstract, this class can never be instantiated. Every member is a static int, so callers
 * always write R$drawable.name and never hold an instance.
 */
public abstract class R$drawable {
    /**
     * Each number must equal the ID that the packaged resource table holds for that drawable name.
     * If a value drifts from the table, a lookup with it either returns some other drawable or
     * throws Resources.NotFoundException, and the Java compiler cannot catch either case.
     */
    public static final int googleg_standard_color_18 = 2131231166;
    public static final int googleg_disabled_color_18 = 2131231165;
    /**
     * These sign-in button IDs cover 2131231023 through 2131231040 but are declared in a different
     * order from their values. Declaration order has no effect on lookup, so lines can be
     * regrouped freely as long as no number changes.
     */
    public static final int common_google_signin_btn_text_light_normal = 2131231039;
    public static final int common_google_signin_btn_text_light_focused = 2131231038;
    public static final int common_google_signin_btn_text_light = 2131231037;
    public static final int common_google_signin_btn_text_light_normal_background = 2131231040;
    public static final int common_google_signin_btn_text_disabled = 2131231036;
    public static final int common_google_signin_btn_text_dark_normal = 2131231034;
    public static final int common_google_signin_btn_text_dark_focused = 2131231033;
    public static final int common_google_signin_btn_text_dark = 2131231032;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131231035;
    public static final int common_google_signin_btn_icon_light_normal = 2131231030;
    public static final int common_google_signin_btn_icon_light_focused = 2131231029;
    public static final int common_google_signin_btn_icon_light = 2131231028;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131231031;
    public static final int common_google_signin_btn_icon_disabled = 2131231027;
    public static final int common_google_signin_btn_icon_dark_normal = 2131231025;
    public static final int common_google_signin_btn_icon_dark_focused = 2131231024;
    public static final int common_google_signin_btn_icon_dark = 2131231023;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131231026;
    /**
     * Each abc_ value from here down to the end of the block is one less than the line above, from
     * 2131230836 to 2131230751. The exceptions are the text-select handles and the seekbar
     * entries. A gap or repeat anywhere else in that run points to a mistyped value.
     */
    public static final int abc_vector_test = 2131230836;
    public static final int abc_textfield_search_material = 2131230835;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230834;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230833;
    public static final int abc_textfield_default_mtrl_alpha = 2131230832;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230831;
    /**
     * The six handle IDs interleave across light and dark. Left dark is 2131230825, left light is
     * 2131230826, middle dark is 2131230827, and so on up to right light at 2131230830. The values
     * therefore follow name order, while the lines are grouped by light and dark.
     */
    public static final int abc_text_select_handle_right_mtrl_light = 2131230830;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230828;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230826;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230829;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230827;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230825;
    public static final int abc_text_cursor_material = 2131230824;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230823;
    public static final int abc_tab_indicator_material = 2131230822;
    public static final int abc_switch_track_mtrl_alpha = 2131230821;
    public static final int abc_switch_thumb_material = 2131230820;
    public static final int abc_spinner_textfield_background_material = 2131230819;
    public static final int abc_spinner_mtrl_am_alpha = 2131230818;
    /**
     * Tick mark (2131230816) is declared before track (2131230817) and after thumb's neighbours.
     * Only the value matters, not its position among the fields.
     */
    public static final int abc_seekbar_tick_mark_material = 2131230816;
    public static final int abc_seekbar_track_material = 2131230817;
    public static final int abc_seekbar_thumb_material = 2131230815;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230814;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230813;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230812;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230811;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230810;
    public static final int abc_ratingbar_small_material = 2131230809;
    public static final int abc_ratingbar_material = 2131230808;
    public static final int abc_ratingbar_indicator_material = 2131230807;
    public static final int abc_popup_background_mtrl_mult = 2131230806;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230805;
    public static final int abc_list_selector_holo_light = 2131230804;
    public static final int abc_list_selector_holo_dark = 2131230803;
    public static final int abc_list_selector_disabled_holo_light = 2131230802;
    public static final int abc_list_selector_disabled_holo_dark = 2131230801;
    public static final int abc_list_selector_background_transition_holo_light = 2131230800;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230799;
    public static final int abc_list_pressed_holo_light = 2131230798;
    public static final int abc_list_pressed_holo_dark = 2131230797;
    public static final int abc_list_longpressed_holo = 2131230796;
    public static final int abc_list_focused_holo = 2131230795;
    public static final int abc_list_divider_mtrl_alpha = 2131230794;
    public static final int abc_list_divider_material = 2131230793;
    public static final int abc_item_background_holo_light = 2131230792;
    public static final int abc_item_background_holo_dark = 2131230791;
    public static final int abc_ic_voice_search_api_material = 2131230790;
    public static final int abc_ic_star_half_black_48dp = 2131230789;
    public static final int abc_ic_star_half_black_36dp = 2131230788;
    public static final int abc_ic_star_half_black_16dp = 2131230787;
    public static final int abc_ic_star_black_48dp = 2131230786;
    public static final int abc_ic_star_black_36dp = 2131230785;
    public static final int abc_ic_star_black_16dp = 2131230784;
    public static final int abc_ic_search_api_material = 2131230783;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230782;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230781;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230780;
    public static final int abc_ic_menu_overflow_material = 2131230779;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230778;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230777;
    public static final int abc_ic_go_search_api_material = 2131230776;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230775;
    public static final int abc_ic_clear_material = 2131230774;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230773;
    public static final int abc_ic_ab_back_material = 2131230772;
    public static final int abc_edit_text_material = 2131230771;
    public static final int abc_dialog_material_background = 2131230770;
    public static final int abc_control_background_material = 2131230769;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230768;
    public static final int abc_cab_background_top_material = 2131230767;
    public static final int abc_cab_background_internal_bg = 2131230766;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230765;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230764;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230763;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230762;
    public static final int abc_btn_radio_material_anim = 2131230761;
    public static final int abc_btn_radio_material = 2131230760;
    public static final int abc_btn_default_mtrl_shape = 2131230759;
    public static final int abc_btn_colored_material = 2131230758;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230757;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230756;
    public static final int abc_btn_check_material_anim = 2131230755;
    public static final int abc_btn_check_material = 2131230754;
    public static final int abc_btn_borderless_material = 2131230753;
    public static final int abc_action_bar_item_background_material = 2131230752;
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230751;
    /**
     * These values (2131230890 to 2131230923) lie well outside the abc_ run above, and other
     * groups jump around in the same way. No ID here can be derived from another by adding or
     * subtracting an offset; each must be read from its own field.
     */
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230923;
    public static final int btn_radio_on_mtrl = 2131230922;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230921;
    public static final int btn_radio_off_mtrl = 2131230920;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230893;
    public static final int btn_checkbox_unchecked_mtrl = 2131230892;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230891;
    public static final int btn_checkbox_checked_mtrl = 2131230890;
    /**
     * The design_ entries descend by one, from 2131231093 to 2131231088. Swapping two of them
     * would raise no error, but each lookup would then draw the other image.
     */
    public static final int design_snackbar_background = 2131231093;
    public static final int design_password_eye = 2131231092;
    public static final int design_ic_visibility_off = 2131231091;
    public static final int design_ic_visibility = 2131231090;
    public static final int design_fab_background = 2131231089;
    public static final int design_bottom_navigation_item_background = 2131231088;
    public static final int avd_show_password = 2131230856;
    public static final int avd_hide_password = 2131230855;
    /**
     * The notification entries descend by one, from 2131232148 to 2131232137. They are grouped
     * apart from the navigation and mtrl_ entries that follow.
     */
    public static final int notify_panel_notification_icon_bg = 2131232148;
    public static final int notification_tile_bg = 2131232147;
    public static final int notification_template_icon_low_bg = 2131232146;
    public static final int notification_template_icon_bg = 2131232145;
    public static final int notification_icon_background = 2131232144;
    public static final int notification_bg_normal_pressed = 2131232143;
    public static final int notification_bg_normal = 2131232142;
    public static final int notification_bg_low_pressed = 2131232141;
    public static final int notification_bg_low_normal = 2131232140;
    public static final int notification_bg_low = 2131232139;
    public static final int notification_bg = 2131232138;
    public static final int notification_action_background = 2131232137;
    public static final int navigation_empty_icon = 2131232118;
    public static final int mtrl_tabs_default_indicator = 2131232117;
    public static final int mtrl_snackbar_background = 2131232116;
    public static final int preference_list_divider_material = 2131232255;
    public static final int ic_mtrl_chip_close_circle = 2131231480;
    public static final int ic_mtrl_chip_checked_circle = 2131231479;
    public static final int ic_mtrl_chip_checked_black = 2131231478;
    public static final int tooltip_frame_light = 2131232486;
    public static final int tooltip_frame_dark = 2131232485;
    public static final int common_full_open_on_phone = 2131231022;
    /**
     * From here the names are not prefixed by a library group. Pairs such as accent and
     * accent_pressed hold neighbouring values, 2131230837 and 2131230838, but the lines around
     * them jump to unrelated ranges such as ic_edit at 2131231360.
     */
    public static final int accent = 2131230837;
    public static final int accent_pressed = 2131230838;
    public static final int back_border = 2131230872;
    public static final int button_calibrate = 2131230947;
    public static final int ic_edit = 2131231360;
    public static final int ic_wide = 2131231677;
    public static final int button_cancel = 2131230948;
    public static final int button_dark_state = 2131230952;
    public static final int button_firmware = 2131230958;
    public static final int ic_narrow = 2131231481;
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
     * The three check3_ IDs are consecutive, 2131231015 to 2131231017. Each one needs its own
     * field even though they differ by one.
     */
    public static final int check3_ic_checked = 2131231015;
    public static final int check3_ic_indeterminate = 2131231016;
    public static final int check3_ic_unchecked = 2131231017;
    /**
     * The communication_ values rise by one in declaration order, from 2131231041 to 2131231057.
     * The s910 pair has only _off and _on fields with no base name. Code that refers to
     * communication_s910 on its own will not compile.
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
    public static final int communication_s910_off = 2131231053;
    public static final int communication_s910_on = 2131231054;
    public static final int communication_ts = 2131231055;
    public static final int communication_ts_off = 2131231056;
    public static final int communication_ts_on = 2131231057;
    /**
     * Each device_connection_type_ name combines a device, a colour and a pixel size. The twelve
     * values run consecutively from 2131231096 to 2131231107 in the same order as the lines.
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
     * Folder (2131231158), icon (2131231687) and file (2131231147) sit together here but come from
     * unrelated ranges. Keeping them adjacent only helps reading.
     */
    public static final int folder = 2131231158;
    public static final int icon = 2131231687;
    public static final int file = 2131231147;
    /**
     * The icon_ _normal and _pressed names come in consecutive pairs, for example
     * icon_calibrate_normal 2131231709 and icon_calibrate_pressed 2131231710. The exception is
     * ic_firmware_update at 2131231394, which is declared between icon_delete and
     * icon_firmware_normal and belongs to neither pair.
     */
    public static final int icon_calibrate_normal = 2131231709;
    public static final int icon_calibrate_pressed = 2131231710;
    public static final int icon_cancel_normal = 2131231711;
    public static final int icon_cancel_pressed = 2131231712;
    public static final int icon_clipboard = 2131231713;
    public static final int icon_delete = 2131231721;
    public static final int ic_firmware_update = 2131231394;
    public static final int icon_firmware_normal = 2131231733;
    public static final int icon_firmware_pressed = 2131231734;
    public static final int icon_edit = 2131231726;
    public static final int icon_new = 2131231750;
    public static final int icon_ok_gray = 2131231751;
    public static final int icon_ok_normal = 2131231752;
    public static final int icon_ok_pressed = 2131231753;
    public static final int icon_wifi_android_normal = 2131231842;
    public static final int icon_wifi_android_pressed = 2131231843;
    public static final int icon_wifi_ap_normal = 2131231844;
    public static final int icon_wifi_ap_pressed = 2131231845;
    public static final int icon_wifi_iphone_normal = 2131231846;
    public static final int icon_wifi_iphone_pressed = 2131231847;
    public static final int ic_launcher = 2131231446;
    /**
     * The normal and normal_pressed IDs are adjacent, 2131232135 and 2131232136. The same holds
     * for the primary and warn families below.
     */
    public static final int normal = 2131232135;
    public static final int normal_pressed = 2131232136;
    public static final int pinpoint = 2131232221;
    public static final int primary = 2131232257;
    public static final int primary_dark = 2131232258;
    public static final int primary_dark_pressed = 2131232259;
    public static final int primary_pressed = 2131232260;
    public static final int rounded_corners = 2131232306;
    /**
     * The four scrubber_control_ holo states are consecutive, 2131232364 to 2131232367, in the
     * order disabled, focused, normal, pressed.
     */
    public static final int scrubber_control_disabled_holo = 2131232364;
    public static final int scrubber_control_focused_holo = 2131232365;
    public static final int scrubber_control_normal_holo = 2131232366;
    public static final int scrubber_control_pressed_holo = 2131232367;
    public static final int warn = 2131232518;
    public static final int warn_pressed = 2131232519;
    public static final int wide = 2131232521;
    public static final int ic_arrow_down_24dp = 2131231218;
    /**
     * The sd_s value (2131232369) is declared before sd_d (2131232368) even though its value is
     * higher. As elsewhere, code must use the names and never rely on the order of the numbers.
     */
    public static final int sd_s = 2131232369;
    public static final int sd_d = 2131232368;
    public static final int xy_direction = 2131232526;
    public static final int splash = 2131232434;
    public static final int ic_refresh_jtip = 2131231523;
    public static final int sort_icon = 2131232427;
    /**
     * This and the eight fields below are blank finals with no value on the declaration. The
     * static block must assign each of them exactly once, or compilation fails. Because they are
     * not constant expressions, callers read them when the code runs instead of copying the number
     * in. They also cannot be used as case labels in a switch, unlike the fields above.
     */
    public static final int ic_manual_smarttip;
    public static final int ic_auto_smarttip;
    public static final int z_direction;
    public static final int xyz2_direction;
    /**
     * In the sd_s1 family, sd_s1 is 2131232370, sd_s1_minus_s2 is 2131232371, sd_s1_plus_s2 is
     * 2131232372 and sd_s2 is 2131232373. The values rise in name order rather than in the order
     * the fields are declared.
     */
    public static final int sd_s1;
    public static final int sd_s2;
    public static final int sd_s1_minus_s2;
    public static final int sd_s1_plus_s2;
    public static final int seek_arc_control_selector;

    static {
        // The block runs once, when the class is initialized. Reading any of the nine blank fields
        // triggers that initialization, while reading an inlined constant above does not. Until
        // the block has finished, these fields hold 0, which is not a valid resource ID.
        ic_manual_smarttip = 2131231459;
        ic_auto_smarttip = 2131231221;
        z_direction = 2131232533;
        xyz2_direction = 2131232527;
        sd_s1 = 2131232370;
        sd_s2 = 2131232373;
        sd_s1_minus_s2 = 2131232371;
        sd_s1_plus_s2 = 2131232372;
        // This is the last assignment, so after it every blank final in the class holds its
        // resource ID. Adding another blank final requires a matching assignment here as well.
        seek_arc_control_selector = 2131232376;
    }
}
