/*
 * Holds integer identifiers for drawable resources as public static final fields, so calling code
 * can pass a named constant wherever an int resource identifier is expected instead of writing the
 * number itself. Each field is a compile-time constant, so Java copies its value into every class
 * that reads it. Editing a value here without recompiling those classes leaves them using the old
 * number. No field depends on another, and nothing runs at class load beyond these assignments.
 */
package com.velbevel.android.simplefilechooser;

/**
 * Declared abstract and given no instance members, so it cannot be instantiated and is used only
 * through its static fields, for example R$drawable.folder.
 */
public abstract class R$drawable {
	/**
	 * Field order does not follow value order. aac is listed first with 2131230750, yet _blank
	 * just below it holds the smaller 2131230749, so code must not assume the first declared field
	 * has the lowest value.
	 */
	public final static int aac = 2131230750;
	/**
	 * The leading underscore is part of the identifier. _blank and blank further down are separate
	 * fields with different values, 2131230749 and 2131230882, so one cannot stand in for the
	 * other.
	 */
	public final static int _blank = 2131230749;
	public final static int abc_ab_share_pack_mtrl_alpha = 2131230751;
	public final static int abc_action_bar_item_background_material = 2131230752;
	public final static int abc_btn_borderless_material = 2131230753;
	public final static int abc_btn_check_material = 2131230754;
	public final static int abc_btn_check_material_anim = 2131230755;
	/**
	 * Fields ending in 000 and 015 are separate constants with consecutive values 2131230756 and
	 * 2131230757. Their numeric suffixes are part of the names and are not indexes that could be
	 * computed at run time.
	 */
	public final static int abc_btn_check_to_on_mtrl_000 = 2131230756;
	public final static int abc_btn_check_to_on_mtrl_015 = 2131230757;
	public final static int abc_btn_colored_material = 2131230758;
	public final static int abc_btn_default_mtrl_shape = 2131230759;
	public final static int abc_btn_radio_material = 2131230760;
	public final static int abc_btn_radio_material_anim = 2131230761;
	public final static int abc_btn_radio_to_on_mtrl_000 = 2131230762;
	public final static int abc_btn_radio_to_on_mtrl_015 = 2131230763;
	/**
	 * The suffixes 00001 and 00012 follow the same rule. Each name maps to exactly one value, and
	 * this pair happens to be adjacent, 2131230764 and 2131230765.
	 */
	public final static int abc_btn_switch_to_on_mtrl_00001 = 2131230764;
	public final static int abc_btn_switch_to_on_mtrl_00012 = 2131230765;
	public final static int abc_cab_background_internal_bg = 2131230766;
	public final static int abc_cab_background_top_material = 2131230767;
	public final static int abc_cab_background_top_mtrl_alpha = 2131230768;
	public final static int abc_control_background_material = 2131230769;
	public final static int abc_dialog_material_background = 2131230770;
	public final static int abc_edit_text_material = 2131230771;
	public final static int abc_ic_ab_back_material = 2131230772;
	public final static int abc_ic_arrow_drop_right_black_24dp = 2131230773;
	public final static int abc_ic_clear_material = 2131230774;
	public final static int abc_ic_commit_search_api_mtrl_alpha = 2131230775;
	public final static int abc_ic_go_search_api_material = 2131230776;
	public final static int abc_ic_menu_copy_mtrl_am_alpha = 2131230777;
	public final static int abc_ic_menu_cut_mtrl_alpha = 2131230778;
	public final static int abc_ic_menu_overflow_material = 2131230779;
	public final static int abc_ic_menu_paste_mtrl_am_alpha = 2131230780;
	public final static int abc_ic_menu_selectall_mtrl_alpha = 2131230781;
	public final static int abc_ic_menu_share_mtrl_alpha = 2131230782;
	public final static int abc_ic_search_api_material = 2131230783;
	/**
	 * The 16dp, 36dp and 48dp variants are three distinct values, 2131230784 to 2131230786.
	 * Picking one by size means naming the field, since the class offers no lookup from size to
	 * identifier.
	 */
	public final static int abc_ic_star_black_16dp = 2131230784;
	public final static int abc_ic_star_black_36dp = 2131230785;
	public final static int abc_ic_star_black_48dp = 2131230786;
	public final static int abc_ic_star_half_black_16dp = 2131230787;
	public final static int abc_ic_star_half_black_36dp = 2131230788;
	public final static int abc_ic_star_half_black_48dp = 2131230789;
	public final static int abc_ic_voice_search_api_material = 2131230790;
	public final static int abc_item_background_holo_dark = 2131230791;
	public final static int abc_item_background_holo_light = 2131230792;
	public final static int abc_list_divider_material = 2131230793;
	public final static int abc_list_divider_mtrl_alpha = 2131230794;
	public final static int abc_list_focused_holo = 2131230795;
	public final static int abc_list_longpressed_holo = 2131230796;
	public final static int abc_list_pressed_holo_dark = 2131230797;
	public final static int abc_list_pressed_holo_light = 2131230798;
	/**
	 * Within this run the values rise by one per field, from 2131230799 to 2131230804. That
	 * pattern holds only inside the run and is not a rule of the class.
	 */
	public final static int abc_list_selector_background_transition_holo_dark = 2131230799;
	public final static int abc_list_selector_background_transition_holo_light = 2131230800;
	public final static int abc_list_selector_disabled_holo_dark = 2131230801;
	public final static int abc_list_selector_disabled_holo_light = 2131230802;
	public final static int abc_list_selector_holo_dark = 2131230803;
	public final static int abc_list_selector_holo_light = 2131230804;
	public final static int abc_menu_hardkey_panel_mtrl_mult = 2131230805;
	public final static int abc_popup_background_mtrl_mult = 2131230806;
	public final static int abc_ratingbar_indicator_material = 2131230807;
	public final static int abc_ratingbar_material = 2131230808;
	public final static int abc_ratingbar_small_material = 2131230809;
	public final static int abc_scrubber_control_off_mtrl_alpha = 2131230810;
	public final static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230811;
	public final static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230812;
	public final static int abc_scrubber_primary_mtrl_alpha = 2131230813;
	public final static int abc_scrubber_track_mtrl_alpha = 2131230814;
	public final static int abc_seekbar_thumb_material = 2131230815;
	public final static int abc_seekbar_tick_mark_material = 2131230816;
	public final static int abc_seekbar_track_material = 2131230817;
	public final static int abc_spinner_mtrl_am_alpha = 2131230818;
	public final static int abc_spinner_textfield_background_material = 2131230819;
	public final static int abc_switch_thumb_material = 2131230820;
	public final static int abc_switch_track_mtrl_alpha = 2131230821;
	public final static int abc_tab_indicator_material = 2131230822;
	public final static int abc_tab_indicator_mtrl_alpha = 2131230823;
	public final static int abc_text_cursor_material = 2131230824;
	public final static int abc_text_select_handle_left_mtrl_dark = 2131230825;
	public final static int abc_text_select_handle_left_mtrl_light = 2131230826;
	public final static int abc_text_select_handle_middle_mtrl_dark = 2131230827;
	public final static int abc_text_select_handle_middle_mtrl_light = 2131230828;
	public final static int abc_text_select_handle_right_mtrl_dark = 2131230829;
	public final static int abc_text_select_handle_right_mtrl_light = 2131230830;
	public final static int abc_textfield_activated_mtrl_alpha = 2131230831;
	public final static int abc_textfield_default_mtrl_alpha = 2131230832;
	public final static int abc_textfield_search_activated_mtrl_alpha = 2131230833;
	public final static int abc_textfield_search_default_mtrl_alpha = 2131230834;
	public final static int abc_textfield_search_material = 2131230835;
	public final static int abc_vector_test = 2131230836;
	/**
	 * Because each value is a constant expression, these fields can serve as case labels in a
	 * switch over an int identifier. Every value in the class is distinct, so no two such labels
	 * would collide.
	 */
	public final static int accent = 2131230837;
	public final static int accent_pressed = 2131230838;
	/**
	 * Values are not contiguous. accent_pressed holds 2131230838 and apk holds 2131230847, a gap
	 * of 9. Adding 1 to one identifier therefore does not give the next field, and a loop over a
	 * numeric range would hit numbers that no field here names.
	 */
	public final static int apk = 2131230847;
	public final static int avd_hide_password = 2131230855;
	public final static int avd_show_password = 2131230856;
	public final static int avi = 2131230869;
	public final static int back = 2131230871;
	public final static int back_border = 2131230872;
	public final static int back_light = 2131230873;
	public final static int blank = 2131230882;
	/**
	 * The checkbox group spans 2131230890 to 2131230893, while the radio group below starts at
	 * 2131230920. This is another gap that rules out arithmetic between groups.
	 */
	public final static int btn_checkbox_checked_mtrl = 2131230890;
	public final static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230891;
	public final static int btn_checkbox_unchecked_mtrl = 2131230892;
	public final static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230893;
	public final static int btn_radio_off_mtrl = 2131230920;
	public final static int btn_radio_off_to_on_mtrl_animation = 2131230921;
	public final static int btn_radio_on_mtrl = 2131230922;
	public final static int btn_radio_on_to_off_mtrl_animation = 2131230923;
	/**
	 * Identifiers in this group are spread apart, for example button_cancel 2131230948 and
	 * button_dark_state 2131230952, so membership in a group cannot be tested by a value range.
	 */
	public final static int button_cancel = 2131230948;
	public final static int button_dark_state = 2131230952;
	public final static int button_green_state = 2131230963;
	public final static int button_ok = 2131230976;
	public final static int button_primary_state = 2131230980;
	public final static int button_red_state = 2131230983;
	public final static int button_string = 2131230993;
	public final static int button_white_state = 2131230996;
	/**
	 * The three check3 constants are adjacent, 2131231015 to 2131231017. Code choosing among them
	 * by state should map each state to a named field explicitly rather than adding an offset.
	 */
	public final static int check3_ic_checked = 2131231015;
	public final static int check3_ic_indeterminate = 2131231016;
	public final static int check3_ic_unchecked = 2131231017;
	public final static int common_full_open_on_phone = 2131231022;
	public final static int common_google_signin_btn_icon_dark = 2131231023;
	public final static int common_google_signin_btn_icon_dark_focused = 2131231024;
	public final static int common_google_signin_btn_icon_dark_normal = 2131231025;
	public final static int common_google_signin_btn_icon_dark_normal_background = 2131231026;
	public final static int common_google_signin_btn_icon_disabled = 2131231027;
	public final static int common_google_signin_btn_icon_light = 2131231028;
	public final static int common_google_signin_btn_icon_light_focused = 2131231029;
	public final static int common_google_signin_btn_icon_light_normal = 2131231030;
	public final static int common_google_signin_btn_icon_light_normal_background = 2131231031;
	public final static int common_google_signin_btn_text_dark = 2131231032;
	public final static int common_google_signin_btn_text_dark_focused = 2131231033;
	public final static int common_google_signin_btn_text_dark_normal = 2131231034;
	public final static int common_google_signin_btn_text_dark_normal_background = 2131231035;
	public final static int common_google_signin_btn_text_disabled = 2131231036;
	public final static int common_google_signin_btn_text_light = 2131231037;
	public final static int common_google_signin_btn_text_light_focused = 2131231038;
	public final static int common_google_signin_btn_text_light_normal = 2131231039;
	public final static int common_google_signin_btn_text_light_normal_background = 2131231040;
	/**
	 * These identifiers are plain ints, and equality is all the class supports. Nothing here ties
	 * a larger value to any property of the resource it names.
	 */
	public final static int design_bottom_navigation_item_background = 2131231088;
	public final static int design_fab_background = 2131231089;
	public final static int design_ic_visibility = 2131231090;
	public final static int design_ic_visibility_off = 2131231091;
	public final static int design_password_eye = 2131231092;
	public final static int design_snackbar_background = 2131231093;
	/**
	 * doc, file and folder hold 2131231114, 2131231147 and 2131231158. The short names are used as
	 * they stand and carry no meaning in this class beyond naming their value.
	 */
	public final static int doc = 2131231114;
	public final static int file = 2131231147;
	public final static int folder = 2131231158;
	public final static int gif = 2131231162;
	public final static int googleg_disabled_color_18 = 2131231165;
	public final static int googleg_standard_color_18 = 2131231166;
	public final static int ic_action_create = 2131231194;
	public final static int ic_action_create_light = 2131231195;
	public final static int ic_arrow_down_24dp = 2131231218;
	public final static int ic_launcher = 2131231446;
	public final static int ic_mtrl_chip_checked_black = 2131231478;
	public final static int ic_mtrl_chip_checked_circle = 2131231479;
	public final static int ic_mtrl_chip_close_circle = 2131231480;
	public final static int icon = 2131231687;
	public final static int icon_cancel_normal = 2131231711;
	public final static int icon_cancel_pressed = 2131231712;
	public final static int icon_clipboard = 2131231713;
	public final static int icon_ok_gray = 2131231751;
	public final static int icon_ok_normal = 2131231752;
	public final static int icon_ok_pressed = 2131231753;
	/**
	 * jpg, mp3 and mp4 are declared next to each other, but their values are 2131232007,
	 * 2131232107 and 2131232108. Declaration proximity says nothing about numeric proximity.
	 */
	public final static int jpg = 2131232007;
	public final static int mp3 = 2131232107;
	public final static int mp4 = 2131232108;
	public final static int mtrl_snackbar_background = 2131232116;
	public final static int mtrl_tabs_default_indicator = 2131232117;
	public final static int navigation_empty_icon = 2131232118;
	public final static int navigation_up = 2131232119;
	public final static int navigation_up_light = 2131232120;
	/**
	 * Plain and pressed variants pair up with consecutive values, such as normal 2131232135 and
	 * normal_pressed 2131232136. The same pairing appears for primary, warn and icon_ok, but each
	 * pressed value must still be read from its own field.
	 */
	public final static int normal = 2131232135;
	public final static int normal_pressed = 2131232136;
	public final static int notification_action_background = 2131232137;
	public final static int notification_bg = 2131232138;
	public final static int notification_bg_low = 2131232139;
	public final static int notification_bg_low_normal = 2131232140;
	public final static int notification_bg_low_pressed = 2131232141;
	public final static int notification_bg_normal = 2131232142;
	public final static int notification_bg_normal_pressed = 2131232143;
	public final static int notification_icon_background = 2131232144;
	public final static int notification_template_icon_bg = 2131232145;
	public final static int notification_template_icon_low_bg = 2131232146;
	public final static int notification_tile_bg = 2131232147;
	public final static int notify_panel_notification_icon_bg = 2131232148;
	/**
	 * pdf, png and ppt are 2131232219, 2131232222 and 2131232254, again not evenly spaced, so no
	 * stride between related names can be relied on.
	 */
	public final static int pdf = 2131232219;
	public final static int png = 2131232222;
	public final static int ppt = 2131232254;
	public final static int preference_list_divider_material = 2131232255;
	public final static int primary = 2131232257;
	public final static int primary_dark = 2131232258;
	public final static int primary_dark_pressed = 2131232259;
	public final static int primary_pressed = 2131232260;
	public final static int rar = 2131232275;
	public final static int rounded_corners = 2131232306;
	public final static int rtf = 2131232313;
	/**
	 * Renaming or removing any field here makes every reference to it fail at compile time, which
	 * is the safer kind of change to detect.
	 */
	public final static int sort_icon = 2131232427;
	public final static int splash = 2131232434;
	public final static int tooltip_frame_dark = 2131232485;
	public final static int tooltip_frame_light = 2131232486;
	public final static int txt = 2131232512;
	public final static int warn = 2131232518;
	public final static int warn_pressed = 2131232519;
	public final static int xls = 2131232525;
	/**
	 * zip holds the largest value in the class, 2131232534, and _blank the smallest, 2131230749.
	 * These two bounds do not enclose a range that holds only these fields, since the gaps between
	 * them contain numbers not named here.
	 */
	public final static int zip = 2131232534;
}
