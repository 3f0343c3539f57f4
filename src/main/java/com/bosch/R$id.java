/*
 * Assigns each listed identifier name a fixed int key, which other code uses in place of the name.
 * Only public static final literals appear, so nothing is computed, stored or called, and there is
 * no order of use to respect. Names are declared in character-code order, where digits come before
 * uppercase, uppercase before underscore, and underscore before lowercase. Values rise strictly in
 * that same order, so every value in the class is distinct. The numbers are far from contiguous
 * and carry no meaning beyond identity.
 */
package com.bosch;

/**
 * Holds only constants and is read statically, as in R$id.toolbar, so it never needs an instance.
 * Like any static final int with a literal value, each field is inlined by javac into the code
 * that reads it, so a changed number reaches callers only after they are rebuilt.
 */
public abstract class R$id {
    /**
     * Smallest value in the class. This name and the thirty-two custom action entries after it
     * cover 2131296293 to 2131296325 with no gap.
     */
    public static final int accessibility_action_clickable_span = 2131296293;
    public static final int accessibility_custom_action_0 = 2131296294;
    /**
     * Suffixes sort as text, not as numbers: _1 is 2131296295, _10 is 2131296296, and _2 only
     * comes at 2131296306, after _10 to _19. Computing 2131296294 + n therefore gives the wrong
     * key for every n from 2 upward (for n = 3 it lands on _11 instead of _3 at 2131296317), so
     * mapping an index to a key needs an explicit table.
     */
    public static final int accessibility_custom_action_1 = 2131296295;
    public static final int accessibility_custom_action_10 = 2131296296;
    public static final int accessibility_custom_action_11 = 2131296297;
    public static final int accessibility_custom_action_12 = 2131296298;
    public static final int accessibility_custom_action_13 = 2131296299;
    public static final int accessibility_custom_action_14 = 2131296300;
    public static final int accessibility_custom_action_15 = 2131296301;
    public static final int accessibility_custom_action_16 = 2131296302;
    public static final int accessibility_custom_action_17 = 2131296303;
    public static final int accessibility_custom_action_18 = 2131296304;
    public static final int accessibility_custom_action_19 = 2131296305;
    public static final int accessibility_custom_action_2 = 2131296306;
    public static final int accessibility_custom_action_20 = 2131296307;
    public static final int accessibility_custom_action_21 = 2131296308;
    public static final int accessibility_custom_action_22 = 2131296309;
    public static final int accessibility_custom_action_23 = 2131296310;
    public static final int accessibility_custom_action_24 = 2131296311;
    public static final int accessibility_custom_action_25 = 2131296312;
    public static final int accessibility_custom_action_26 = 2131296313;
    public static final int accessibility_custom_action_27 = 2131296314;
    public static final int accessibility_custom_action_28 = 2131296315;
    public static final int accessibility_custom_action_29 = 2131296316;
    public static final int accessibility_custom_action_3 = 2131296317;
    public static final int accessibility_custom_action_30 = 2131296318;
    public static final int accessibility_custom_action_31 = 2131296319;
    public static final int accessibility_custom_action_4 = 2131296320;
    public static final int accessibility_custom_action_5 = 2131296321;
    public static final int accessibility_custom_action_6 = 2131296322;
    public static final int accessibility_custom_action_7 = 2131296323;
    public static final int accessibility_custom_action_8 = 2131296324;
    public static final int accessibility_custom_action_9 = 2131296325;
    /**
     * action_aaaa (2131296328) and action_zzzz (2131296449) hold the lowest and highest values
     * among the action_ names, since their names sort first and last within that prefix. actions
     * still follows at 2131296450, because '_' has a lower character code than 's'.
     */
    public static final int action_aaaa = 2131296328;
    public static final int action_bar = 2131296338;
    public static final int action_bar_activity_content = 2131296339;
    public static final int action_bar_container = 2131296340;
    public static final int action_bar_root = 2131296341;
    public static final int action_bar_spinner = 2131296342;
    public static final int action_bar_subtitle = 2131296343;
    public static final int action_bar_title = 2131296344;
    public static final int action_container = 2131296349;
    public static final int action_context_bar = 2131296350;
    public static final int action_divider = 2131296361;
    public static final int action_image = 2131296374;
    public static final int action_menu_divider = 2131296384;
    public static final int action_menu_presenter = 2131296385;
    public static final int action_mode_bar = 2131296386;
    public static final int action_mode_bar_stub = 2131296387;
    public static final int action_mode_close_button = 2131296388;
    public static final int action_text = 2131296430;
    /**
     * action_theme_auto, action_theme_dark and action_theme_light are consecutive, 2131296431 to
     * 2131296433. The bare names auto (2131296481), dark (2131297221) and light (2131297869) are
     * separate constants with values of their own.
     */
    public static final int action_theme_auto = 2131296431;
    public static final int action_theme_dark = 2131296432;
    public static final int action_theme_light = 2131296433;
    public static final int action_translate = 2131296435;
    public static final int action_zzzz = 2131296449;
    public static final int actions = 2131296450;
    public static final int activity_chooser_view_content = 2131296452;
    public static final int add = 2131296453;
    public static final int adjust_height = 2131296454;
    public static final int adjust_width = 2131296455;
    public static final int alertTitle = 2131296456;
    public static final int async = 2131296476;
    public static final int auto = 2131296481;
    public static final int blocking = 2131296494;
    public static final int bluetooth_settings = 2131296496;
    public static final int bottom = 2131296497;
    /**
     * Neighbours can differ by hundreds: bottom is 2131296497, buttonPanel 2131296708 and center
     * 2131296942. The difference between two keys tells nothing about how their names relate.
     */
    public static final int buttonPanel = 2131296708;
    public static final int center = 2131296942;
    public static final int checkbox = 2131297177;
    public static final int checkbox_device = 2131297182;
    public static final int checked = 2131297183;
    public static final int chronometer = 2131297184;
    public static final int container = 2131297206;
    public static final int content = 2131297207;
    public static final int contentPanel = 2131297208;
    /**
     * The three coord_editText and three coord_textView names take six consecutive values,
     * 2131297210 to 2131297215, with edit fields first by name order. coordinator then follows at
     * 2131297216, because '_' sorts before 'i'.
     */
    public static final int coord_editText1 = 2131297210;
    public static final int coord_editText2 = 2131297211;
    public static final int coord_editText3 = 2131297212;
    public static final int coord_textView1 = 2131297213;
    public static final int coord_textView2 = 2131297214;
    public static final int coord_textView3 = 2131297215;
    public static final int coordinator = 2131297216;
    public static final int custom = 2131297218;
    public static final int customPanel = 2131297219;
    public static final int dark = 2131297221;
    public static final int decor_content_parent = 2131297228;
    public static final int default_activity_button = 2131297229;
    public static final int design_bottom_sheet = 2131297235;
    public static final int design_menu_item_action_area = 2131297236;
    public static final int design_menu_item_action_area_stub = 2131297237;
    public static final int design_menu_item_text = 2131297238;
    public static final int design_navigation_view = 2131297239;
    /**
     * device_list_view, device_name and device_text_view sit at 2131297244 to 2131297246.
     * checkbox_device is elsewhere, at 2131297182, because ordering uses the whole name, not any
     * shared word.
     */
    public static final int device_list_view = 2131297244;
    public static final int device_name = 2131297245;
    public static final int device_text_view = 2131297246;
    public static final int dialog_button = 2131297247;
    /**
     * editText1 (2131297520) comes before edit_query (2131297554) because uppercase 'T' has a
     * lower character code than '_'.
     */
    public static final int editText1 = 2131297520;
    public static final int edit_query = 2131297554;
    public static final int end = 2131297555;
    public static final int expand_activities_button = 2131297564;
    public static final int expanded_menu = 2131297565;
    /**
     * The ten fd-prefixed names run without a gap from 2131297566 to 2131297575. The lowercase
     * fdrowimage and fdrowtext come after every fdButton and fdLinearLayout name, because
     * uppercase letters sort first.
     */
    public static final int fdButtonCancel = 2131297566;
    public static final int fdButtonCreate = 2131297567;
    public static final int fdButtonNew = 2131297568;
    public static final int fdButtonSelect = 2131297569;
    public static final int fdEditTextFile = 2131297570;
    public static final int fdLinearLayoutCreate = 2131297571;
    public static final int fdLinearLayoutList = 2131297572;
    public static final int fdLinearLayoutSelect = 2131297573;
    public static final int fdrowimage = 2131297574;
    public static final int fdrowtext = 2131297575;
    public static final int fill = 2131297581;
    public static final int filled = 2131297584;
    public static final int fixed = 2131297591;
    public static final int forever = 2131297594;
    public static final int fragmentContainer = 2131297598;
    public static final int fragment_container_view_tag = 2131297599;
    public static final int ghost_view = 2131297603;
    public static final int group_divider = 2131297637;
    public static final int home = 2131297650;
    /**
     * icon here is 2131297658, unrelated to R$drawable.icon at 2131231687. The compiler accepts
     * either int where the other is meant, so the class prefix is the only thing telling them
     * apart.
     */
    public static final int icon = 2131297658;
    public static final int icon_frame = 2131297659;
    public static final int icon_group = 2131297660;
    public static final int icon_only = 2131297661;
    public static final int image = 2131297666;
    public static final int info = 2131297712;
    public static final int italic = 2131297722;
    public static final int item_image = 2131297724;
    public static final int item_touch_helper_previous_elevation = 2131297725;
    public static final int keyboard = 2131297732;
    public static final int labeled = 2131297734;
    public static final int largeLabel = 2131297738;
    public static final int layout_photo = 2131297860;
    public static final int left = 2131297865;
    public static final int light = 2131297869;
    public static final int line1 = 2131297870;
    public static final int line3 = 2131297871;
    public static final int linearLayout = 2131297875;
    public static final int listMode = 2131297881;
    public static final int list_item = 2131297901;
    public static final int masked = 2131297927;
    public static final int measurement_text_view = 2131297928;
    public static final int message = 2131297933;
    public static final int mini = 2131297936;
    public static final int mtrl_child_content_container = 2131297940;
    public static final int mtrl_internal_children_alpha_tag = 2131297941;
    public static final int multiply = 2131297942;
    public static final int navigation_header_container = 2131298003;
    public static final int none = 2131298013;
    /**
     * normal (2131298014) is likewise distinct from R$drawable.normal (2131232135). off
     * (2131298019) and on (2131298036) are separate keys too, with off first by name.
     */
    public static final int normal = 2131298014;
    public static final int notification_background = 2131298015;
    public static final int notification_main_column = 2131298016;
    public static final int notification_main_column_container = 2131298017;
    public static final int off = 2131298019;
    public static final int on = 2131298036;
    public static final int outline = 2131298042;
    public static final int parallax = 2131298049;
    public static final int parentPanel = 2131298051;
    public static final int parent_matrix = 2131298054;
    public static final int path = 2131298056;
    public static final int pin = 2131298066;
    public static final int prefimage = 2131298084;
    public static final int progress_circular = 2131298090;
    public static final int progress_horizontal = 2131298091;
    public static final int radio = 2131298094;
    public static final int recycler_view = 2131298197;
    public static final int refresh_bluetooth = 2131298199;
    public static final int relativeLayout01 = 2131298201;
    public static final int right = 2131298207;
    public static final int right_icon = 2131298208;
    public static final int right_side = 2131298209;
    public static final int save_image_matrix = 2131298254;
    public static final int save_non_transition_alpha = 2131298256;
    public static final int save_scale_type = 2131298257;
    public static final int screen = 2131298260;
    public static final int scrollIndicatorDown = 2131298265;
    public static final int scrollIndicatorUp = 2131298266;
    public static final int scrollView = 2131298268;
    public static final int scrollable = 2131298269;
    /**
     * search_badge through search_voice_btn fill 2131298272 to 2131298281 with no gap, ten keys in
     * name order.
     */
    public static final int search_badge = 2131298272;
    public static final int search_bar = 2131298273;
    public static final int search_button = 2131298274;
    public static final int search_close_btn = 2131298275;
    public static final int search_edit_frame = 2131298276;
    public static final int search_go_btn = 2131298277;
    public static final int search_mag_icon = 2131298278;
    public static final int search_plate = 2131298279;
    public static final int search_src_text = 2131298280;
    public static final int search_voice_btn = 2131298281;
    public static final int seekbar = 2131298287;
    public static final int seekbar_value = 2131298288;
    public static final int select_dialog_listview = 2131298289;
    public static final int selected = 2131298290;
    public static final int settingsFragmentContainer = 2131298292;
    public static final int shortcut = 2131298293;
    public static final int smallLabel = 2131298302;
    public static final int snackbar_action = 2131298304;
    public static final int snackbar_text = 2131298305;
    public static final int spacer = 2131298316;
    public static final int spinner = 2131298318;
    public static final int spinner1 = 2131298319;
    public static final int split_action_bar = 2131298466;
    public static final int src_atop = 2131298470;
    public static final int src_in = 2131298471;
    public static final int src_over = 2131298472;
    public static final int standard = 2131298482;
    public static final int start = 2131298483;
    public static final int stretch = 2131298499;
    public static final int submenuarrow = 2131298501;
    public static final int submit_area = 2131298502;
    public static final int switchWidget = 2131298512;
    public static final int tabMode = 2131298594;
    /**
     * The tag_ entries are not contiguous: tag_accessibility_pane_title is 2131298802 and the
     * next, tag_screen_reader_focusable, is 2131298806. Stepping from one to the next by increment
     * would hit values that no field in this class holds.
     */
    public static final int tag_accessibility_actions = 2131298799;
    public static final int tag_accessibility_clickable_spans = 2131298800;
    public static final int tag_accessibility_heading = 2131298801;
    public static final int tag_accessibility_pane_title = 2131298802;
    public static final int tag_screen_reader_focusable = 2131298806;
    public static final int tag_transition_group = 2131298808;
    public static final int tag_unhandled_key_event_manager = 2131298809;
    public static final int tag_unhandled_key_listeners = 2131298810;
    /**
     * This stretch shows the full ordering rule. text is 2131298816, then text2 2131298821,
     * textSpacerNoButtons 2131299528, textView1 2131299615, textViewFilename 2131299646,
     * text_input_password_toggle 2131299694 and textbox_layout 2131299706. A shorter prefix comes
     * first, then digit, uppercase, underscore and lowercase.
     */
    public static final int text = 2131298816;
    public static final int text2 = 2131298821;
    public static final int textSpacerNoButtons = 2131299528;
    public static final int textSpacerNoTitle = 2131299529;
    public static final int textView1 = 2131299615;
    public static final int textViewFilename = 2131299646;
    public static final int text_input_password_toggle = 2131299694;
    public static final int textbox_layout = 2131299706;
    public static final int textinput_counter = 2131299707;
    public static final int textinput_error = 2131299708;
    public static final int textinput_helper_text = 2131299709;
    public static final int time = 2131299715;
    public static final int title = 2131299716;
    public static final int titleDividerNoCustom = 2131299717;
    public static final int title_template = 2131299718;
    public static final int toolbar = 2131299720;
    public static final int top = 2131299722;
    public static final int topPanel = 2131299723;
    public static final int touch_outside = 2131299725;
    /**
     * transition_current_scene through transition_transform are consecutive, 2131299729 to
     * 2131299733.
     */
    public static final int transition_current_scene = 2131299729;
    public static final int transition_layout_save = 2131299730;
    public static final int transition_position = 2131299731;
    public static final int transition_scene_layoutid_cache = 2131299732;
    public static final int transition_transform = 2131299733;
    public static final int unchecked = 2131299758;
    public static final int uniform = 2131299760;
    public static final int unlabeled = 2131299761;
    public static final int up = 2131299763;
    public static final int view_offset_helper = 2131299777;
    public static final int visible = 2131299779;
    public static final int visible_removing_fragment_view_tag = 2131299780;
    public static final int wide = 2131299786;
    /**
     * Largest value in the class. With visible at 2131299779 and wide at 2131299786 before it, the
     * final entries again differ by irregular steps, so only the named field, never a computed
     * neighbour, gives a valid key.
     */
    public static final int wrap_content = 2131299797;
}
