/*
 * Holds a table of named int constants, one per public static final field of R$id, with no methods
 * and no mutable state. Each value is a compile-time constant, so Java copies it into every class
 * that reads the field when that class is compiled. Editing a number here does not reach code
 * already built against the old value until that code is rebuilt. The names are listed in
 * character-code order, with uppercase before lowercase and digits compared as characters. The
 * values rise strictly in that same order, so no two fields share a value and each int names
 * exactly one field.
 */
package com.eldenia.catalog;

/**
 * Declared abstract, with no constructor or method shown, so it cannot be created with new and
 * serves only as a holder for its static fields. Reading one needs no instance: R$id.action_add
 * yields 2131296331.
 */
public abstract class R$id {
  /**
   * Uppercase names sort below every lowercase one by character code. That is why MBControls and
   * OSMControls open the table with the two smallest values, 2131296269 and 2131296272, ahead of
   * accessibility_action_clickable_span at 2131296293.
   */
  public static final int MBControls = 2131296269;
  
  public static final int OSMControls = 2131296272;
  
  /**
   * Values rise but are not contiguous: this field is 21 above OSMControls (2131296293 minus
   * 2131296272). Code must never find a neighbouring identifier by adding or subtracting one from
   * a known value.
   */
  public static final int accessibility_action_clickable_span = 2131296293;
  
  /**
   * The accessibility_custom_action_ fields take 32 consecutive values, from 2131296294 to
   * 2131296325. They are ordered by the suffix read as text, not as a number.
   */
  public static final int accessibility_custom_action_0 = 2131296294;
  
  public static final int accessibility_custom_action_1 = 2131296295;
  
  /**
   * Suffix 10 follows suffix 1 because "10" sorts before "2" as text. Its value, 2131296296, is
   * only one above action_1 at 2131296295, so action_N is not action_0 plus N.
   */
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
  
  /**
   * Worked example of the text ordering: action_2 is 2131296306, eleven above action_1, because
   * suffixes 10 through 19 sit between them. Computing it as 2131296294 plus 2 would give
   * 2131296296, which is action_10.
   */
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
  
  /**
   * action_4 comes directly after action_31 with 2131296320. The run then ends at action_9 with
   * 2131296325, the highest of its 32 values.
   */
  public static final int accessibility_custom_action_4 = 2131296320;
  
  public static final int accessibility_custom_action_5 = 2131296321;
  
  public static final int accessibility_custom_action_6 = 2131296322;
  
  public static final int accessibility_custom_action_7 = 2131296323;
  
  public static final int accessibility_custom_action_8 = 2131296324;
  
  public static final int accessibility_custom_action_9 = 2131296325;
  
  /**
   * actLayout sorts before action0 because uppercase L is below lowercase i. action0 then precedes
   * action_aaaa because the digit 0 is below the underscore, giving 2131296327 and 2131296328.
   */
  public static final int actLayout = 2131296326;
  
  public static final int action0 = 2131296327;
  
  /**
   * action_aaaa here and action_zzzz at the end of the group bracket every other action_ name
   * whose next character is a letter. All of those values lie between 2131296328 and 2131296449.
   */
  public static final int action_aaaa = 2131296328;
  
  public static final int action_actions = 2131296330;
  
  /**
   * Every field is a constant expression, so any of them can be a case label in a switch on an
   * int. Because every value in the table differs, mixing any of these fields as labels never
   * causes a duplicate-label compile error.
   */
  public static final int action_add = 2131296331;
  
  /**
   * The action_bar fields fill 2131296338 to 2131296344 without a gap. action_bar and its
   * _activity_content, _container, _root, _spinner, _subtitle and _title variants are adjacent in
   * both name and value.
   */
  public static final int action_bar = 2131296338;
  
  public static final int action_bar_activity_content = 2131296339;
  
  public static final int action_bar_container = 2131296340;
  
  public static final int action_bar_root = 2131296341;
  
  public static final int action_bar_spinner = 2131296342;
  
  public static final int action_bar_subtitle = 2131296343;
  
  public static final int action_bar_title = 2131296344;
  
  public static final int action_calendar = 2131296346;
  
  public static final int action_container = 2131296349;
  
  public static final int action_context_bar = 2131296350;
  
  public static final int action_delete = 2131296354;
  
  public static final int action_delete_point = 2131296359;
  
  public static final int action_divider = 2131296361;
  
  public static final int action_edit = 2131296365;
  
  public static final int action_export = 2131296369;
  
  public static final int action_image = 2131296374;
  
  public static final int action_import = 2131296375;
  
  public static final int action_inverse_all = 2131296376;
  
  public static final int action_map = 2131296381;
  
  public static final int action_map_provider = 2131296383;
  
  public static final int action_menu_divider = 2131296384;
  
  public static final int action_menu_presenter = 2131296385;
  
  public static final int action_mode_bar = 2131296386;
  
  public static final int action_mode_bar_stub = 2131296387;
  
  public static final int action_mode_close_button = 2131296388;
  
  public static final int action_refresh = 2131296398;
  
  public static final int action_search = 2131296407;
  
  public static final int action_select = 2131296408;
  
  public static final int action_select_all = 2131296409;
  
  public static final int action_settings = 2131296414;
  
  public static final int action_sort = 2131296425;
  
  public static final int action_text = 2131296430;
  
  /**
   * The three theme fields take 2131296431, 2131296432 and 2131296433 in the name order auto,
   * dark, light. Their numeric order reflects the names only and carries no other ranking.
   */
  public static final int action_theme_auto = 2131296431;
  
  public static final int action_theme_dark = 2131296432;
  
  public static final int action_theme_light = 2131296433;
  
  public static final int action_translate = 2131296435;
  
  public static final int action_unselect_all = 2131296437;
  
  public static final int action_view = 2131296440;
  
  /**
   * action_view_as_list, action_view_as_text and action_view_catalog_time follow action_view
   * (2131296440) at 2131296441 to 2131296443. A name that is a prefix of longer names always sorts
   * first.
   */
  public static final int action_view_as_list = 2131296441;
  
  public static final int action_view_as_text = 2131296442;
  
  public static final int action_view_catalog_time = 2131296443;
  
  public static final int action_zoomall = 2131296448;
  
  /**
   * action_zzzz closes the action_ group. The next field, actions, comes after it because s, the
   * character following "action" in that name, sorts above the underscore.
   */
  public static final int action_zzzz = 2131296449;
  
  public static final int actions = 2131296450;
  
  public static final int activity_chooser_view_content = 2131296452;
  
  public static final int add = 2131296453;
  
  public static final int adjust_height = 2131296454;
  
  public static final int adjust_width = 2131296455;
  
  public static final int alertTitle = 2131296456;
  
  public static final int amu_text = 2131296461;
  
  /**
   * Wherever both an xButton and an xButtonRow name exist in this table, the Row name is exactly
   * one higher, because it extends the shorter name. For example, arcButton is 2131296471 and
   * arcButtonRow is 2131296472; areaButton and areaButtonRow are 2131296473 and 2131296474.
   */
  public static final int arcButton = 2131296471;
  
  public static final int arcButtonRow = 2131296472;
  
  public static final int areaButton = 2131296473;
  
  public static final int areaButtonRow = 2131296474;
  
  public static final int async = 2131296476;
  
  public static final int authCheckBox = 2131296480;
  
  public static final int auto = 2131296481;
  
  public static final int blackButton = 2131296493;
  
  public static final int blocking = 2131296494;
  
  public static final int blueButton = 2131296495;
  
  public static final int bottom = 2131296497;
  
  public static final int btnCogo = 2131296502;
  
  public static final int btnDraw = 2131296504;
  
  public static final int btnTools = 2131296509;
  
  public static final int btnView = 2131296510;
  
  public static final int btnZoom = 2131296511;
  
  public static final int bubble_description = 2131296521;
  
  public static final int bubble_image = 2131296522;
  
  public static final int bubble_moreinfo = 2131296523;
  
  public static final int bubble_subdescription = 2131296524;
  
  public static final int bubble_title = 2131296525;
  
  /**
   * The numbered button fields follow text order. button1 is 2131296527, button10 through button16
   * take 2131296528 to 2131296534, and button2 only comes at 2131296535.
   */
  public static final int button1 = 2131296527;
  
  public static final int button10 = 2131296528;
  
  public static final int button11 = 2131296529;
  
  public static final int button12 = 2131296530;
  
  public static final int button13 = 2131296531;
  
  public static final int button14 = 2131296532;
  
  public static final int button15 = 2131296533;
  
  public static final int button16 = 2131296534;
  
  public static final int button2 = 2131296535;
  
  public static final int button3 = 2131296536;
  
  public static final int button4 = 2131296537;
  
  public static final int button5 = 2131296538;
  
  /**
   * The value after button5's 2131296538 is 2131296539, held by button7. The suffix number
   * therefore cannot be turned into a value by an offset from button1.
   */
  public static final int button7 = 2131296539;
  
  public static final int button8 = 2131296540;
  
  public static final int button9 = 2131296541;
  
  public static final int buttonAction = 2131296543;
  
  public static final int buttonAdd = 2131296545;
  
  public static final int buttonAddFab = 2131296546;
  
  public static final int buttonAddPointFab = 2131296551;
  
  public static final int buttonApply = 2131296560;
  
  public static final int buttonCancel = 2131296578;
  
  public static final int buttonCatalog = 2131296580;
  
  public static final int buttonCreate = 2131296609;
  
  public static final int buttonDeleteCatalog = 2131296624;
  
  public static final int buttonDown = 2131296637;
  
  public static final int buttonDuplicateCatalog = 2131296641;
  
  public static final int buttonEdit = 2131296643;
  
  public static final int buttonGenerateReport = 2131296658;
  
  public static final int buttonJavad = 2131296667;
  
  public static final int buttonPanel = 2131296708;
  
  public static final int buttonPlus = 2131296713;
  
  public static final int buttonRasterImageSourceSelect = 2131296730;
  
  public static final int buttonSelectImage = 2131296797;
  
  /**
   * Each sort pair puts Down one below Up because D sorts before U: buttonSortCSDown is 2131296828
   * and buttonSortCSUp is 2131296829. The pattern repeats for Code, Comment, Name, Size, Time and
   * Type, up to 2131296841. CS sorts before Code because uppercase S is below lowercase o.
   */
  public static final int buttonSortCSDown = 2131296828;
  
  public static final int buttonSortCSUp = 2131296829;
  
  public static final int buttonSortCodeDown = 2131296830;
  
  public static final int buttonSortCodeUp = 2131296831;
  
  public static final int buttonSortCommentDown = 2131296832;
  
  public static final int buttonSortCommentUp = 2131296833;
  
  public static final int buttonSortNameDown = 2131296834;
  
  public static final int buttonSortNameUp = 2131296835;
  
  public static final int buttonSortSizeDown = 2131296836;
  
  public static final int buttonSortSizeUp = 2131296837;
  
  public static final int buttonSortTimeDown = 2131296838;
  
  public static final int buttonSortTimeUp = 2131296839;
  
  public static final int buttonSortTypeDown = 2131296840;
  
  public static final int buttonSortTypeUp = 2131296841;
  
  public static final int buttonSystem = 2131296872;
  
  public static final int buttonTest = 2131296877;
  
  public static final int buttonUp = 2131296883;
  
  public static final int buttonUserCADDrawingFilenameSelect = 2131296896;
  
  public static final int buttonUserCADDrawingNewFile = 2131296897;
  
  public static final int buttonUserTiledMapFilenameSelect = 2131296898;
  
  /**
   * The four buttonViewType fields, Grid, Icons, ListDetail and ListShort, take 2131296903 to
   * 2131296906. ListDetail comes before ListShort because D is below S.
   */
  public static final int buttonViewTypeGrid = 2131296903;
  
  public static final int buttonViewTypeIcons = 2131296904;
  
  public static final int buttonViewTypeListDetail = 2131296905;
  
  public static final int buttonViewTypeListShort = 2131296906;
  
  public static final int buttonWMSSourceSelect = 2131296908;
  
  public static final int buttonZoom = 2131296913;
  
  public static final int calckeys = 2131296935;
  
  public static final int calendar = 2131296936;
  
  public static final int calendarlayout = 2131296937;
  
  public static final int cancel_action = 2131296938;
  
  public static final int canvasMapControls = 2131296939;
  
  public static final int catalogHeader = 2131296940;
  
  /**
   * catalog_point sorts after catalogHeader because uppercase H is below the underscore in
   * character code, giving 2131296941 against 2131296940.
   */
  public static final int catalog_point = 2131296941;
  
  /**
   * center, centerCrop and centerInside take 2131296942 to 2131296944. The bare name is first
   * because it is a prefix of the other two.
   */
  public static final int center = 2131296942;
  
  public static final int centerCrop = 2131296943;
  
  public static final int centerInside = 2131296944;
  
  public static final int chHeadersExport = 2131296947;
  
  public static final int chIterateTrajectories = 2131296948;
  
  /**
   * The checkBox fields are not one run. checkBoxCatalogPoints to checkBoxDesignPoints fill
   * 2131296982 to 2131296985, then checkBoxLocalizationPoints jumps to 2131296998.
   */
  public static final int checkBoxCatalogPoints = 2131296982;
  
  public static final int checkBoxClusters = 2131296983;
  
  public static final int checkBoxComplexObjects = 2131296984;
  
  public static final int checkBoxDesignPoints = 2131296985;
  
  public static final int checkBoxLocalizationPoints = 2131296998;
  
  public static final int checkBoxNames = 2131297000;
  
  public static final int checkBoxRTKBasesPoints = 2131297008;
  
  public static final int checkBoxSurface = 2131297014;
  
  public static final int checkBoxSurveyPoints = 2131297016;
  
  public static final int checkBoxTSPoints = 2131297017;
  
  /**
   * checkCanvasTextCode, Descriptions, Height and Name form one unbroken run, 2131297038 to
   * 2131297041.
   */
  public static final int checkCanvasTextCode = 2131297038;
  
  public static final int checkCanvasTextDescriptions = 2131297039;
  
  public static final int checkCanvasTextHeight = 2131297040;
  
  public static final int checkCanvasTextName = 2131297041;
  
  public static final int checkShare = 2131297119;
  
  /**
   * checkbox sorts after every checkBox and checkCanvas name because lowercase b is above
   * uppercase B and C. Its value, 2131297177, is well above checkBoxTSPoints at 2131297017, and it
   * also follows checkShare at 2131297119.
   */
  public static final int checkbox = 2131297177;
  
  public static final int checkboxSelect = 2131297181;
  
  public static final int checked = 2131297183;
  
  public static final int chronometer = 2131297184;
  
  public static final int circle3EntButton = 2131297185;
  
  public static final int circle3pButtonRow = 2131297186;
  
  public static final int circleButton = 2131297187;
  
  public static final int circleButtonRow = 2131297188;
  
  public static final int circleEntButton = 2131297189;
  
  /**
   * The collapse fields show that a numeric suffix is not an offset. collapse3 is 2131297195, only
   * one above collapse1 at 2131297194, and collapse4 to collapse6 follow at 2131297196 to
   * 2131297198.
   */
  public static final int collapse1 = 2131297194;
  
  public static final int collapse3 = 2131297195;
  
  public static final int collapse4 = 2131297196;
  
  public static final int collapse5 = 2131297197;
  
  public static final int collapse6 = 2131297198;
  
  public static final int colorBtnView = 2131297200;
  
  public static final int colorButton = 2131297201;
  
  public static final int container = 2131297206;
  
  public static final int content = 2131297207;
  
  public static final int contentPanel = 2131297208;
  
  public static final int controlLayout = 2131297209;
  
  /**
   * All coord_editText fields sort before the coord_textView fields. coord_editText1 to 3 are
   * 2131297210 to 2131297212 and coord_textView1 to 3 are 2131297213 to 2131297215, so editText1
   * plus three lands on textView1.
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
  
  public static final int cyanButton = 2131297220;
  
  public static final int dark = 2131297221;
  
  /**
   * date is 2131297222 and date_icon is 2131297224, with datePicker1 between them at 2131297223.
   * Uppercase P sorts below the underscore.
   */
  public static final int date = 2131297222;
  
  public static final int datePicker1 = 2131297223;
  
  public static final int date_icon = 2131297224;
  
  public static final int decor_content_parent = 2131297228;
  
  public static final int default_activity_button = 2131297229;
  
  public static final int delButton = 2131297230;
  
  public static final int design_bottom_sheet = 2131297235;
  
  public static final int design_menu_item_action_area = 2131297236;
  
  public static final int design_menu_item_action_area_stub = 2131297237;
  
  public static final int design_menu_item_text = 2131297238;
  
  public static final int design_navigation_view = 2131297239;
  
  public static final int details = 2131297240;
  
  public static final int dialog_button = 2131297247;
  
  public static final int distButton = 2131297253;
  
  public static final int distButtonRow = 2131297254;
  
  public static final int distanceButtonRow = 2131297255;
  
  public static final int drawView = 2131297268;
  
  public static final int drawcanvas = 2131297270;
  
  public static final int drawopengl = 2131297273;
  
  public static final int dwgView = 2131297275;
  
  public static final int editCatalogName = 2131297312;
  
  public static final int editEdit = 2131297360;
  
  public static final int editFind = 2131297380;
  
  /**
   * The editPoint values are uneven. editPointCode (2131297464) and editPointDescription
   * (2131297465) are adjacent, but editPointEast is 2131297467 and editPointName 2131297482, so a
   * value cannot be inferred from its neighbour.
   */
  public static final int editPointCode = 2131297464;
  
  public static final int editPointDescription = 2131297465;
  
  public static final int editPointEast = 2131297467;
  
  public static final int editPointHeight = 2131297469;
  
  public static final int editPointName = 2131297482;
  
  public static final int editPointNorth = 2131297483;
  
  public static final int editPointUp = 2131297484;
  
  /**
   * editText1 and editTextDialogUserInput come after editPointUp because T sorts above P.
   * edit_query, at 2131297554, comes after every edit name with an uppercase letter there, because
   * the underscore is above all uppercase letters.
   */
  public static final int editText1 = 2131297520;
  
  public static final int editTextDialogUserInput = 2131297526;
  
  public static final int editUserCADDrawingFilename = 2131297536;
  
  public static final int editUserTiledMapFilename = 2131297541;
  
  public static final int edit_query = 2131297554;
  
  public static final int end = 2131297555;
  
  public static final int end_padder = 2131297556;
  
  public static final int entTypeButton = 2131297557;
  
  public static final int entTypeButtonRow = 2131297558;
  
  public static final int entTypeView = 2131297559;
  
  public static final int expand_activities_button = 2131297564;
  
  public static final int expanded_menu = 2131297565;
  
  /**
   * The fd fields from fdButtonCancel to fdrowtext fill 2131297566 to 2131297575 without a gap.
   * The lowercase fdrowimage and fdrowtext come after every fdButton, fdEditText and
   * fdLinearLayout name.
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
  
  public static final int fieldsList = 2131297576;
  
  public static final int fieldsText = 2131297577;
  
  public static final int fileNameControls = 2131297578;
  
  public static final int filename = 2131297580;
  
  public static final int fill = 2131297581;
  
  public static final int filled = 2131297584;
  
  /**
   * fitBottomStart, fitCenter, fitEnd, fitStart and fitXY take 2131297586 to 2131297590. fitXY is
   * last because X is the highest of their first letters after fit.
   */
  public static final int fitBottomStart = 2131297586;
  
  public static final int fitCenter = 2131297587;
  
  public static final int fitEnd = 2131297588;
  
  public static final int fitStart = 2131297589;
  
  public static final int fitXY = 2131297590;
  
  public static final int fixed = 2131297591;
  
  public static final int focusCrop = 2131297593;
  
  public static final int forever = 2131297594;
  
  public static final int fragmentContainer = 2131297598;
  
  public static final int fragment_container_view_tag = 2131297599;
  
  public static final int framelayout = 2131297601;
  
  /**
   * friday, at 2131297602, has the lowest value of the seven weekday names. Sorting those fields
   * by value gives friday, monday, saturday, sunday, thursday, tuesday, wednesday: alphabetical,
   * not calendar order.
   */
  public static final int friday = 2131297602;
  
  public static final int ghost_view = 2131297603;
  
  public static final int gmlTextField = 2131297604;
  
  public static final int googleMapControls = 2131297607;
  
  public static final int greenButton = 2131297610;
  
  /**
   * gridView1 (2131297611) and gridview (2131297617) differ only in case and a suffix but are
   * separate fields with unrelated values. Using one where the other is meant still compiles.
   */
  public static final int gridView1 = 2131297611;
  
  public static final int gridview = 2131297617;
  
  /**
   * The group fields are not one run. groupCanvasTexts is 2131297619 and groupDwgBackgroundColor
   * 2131297624, while groupGoogleMapBackground through groupMBBackground take 2131297626 to
   * 2131297628.
   */
  public static final int groupCanvasTexts = 2131297619;
  
  public static final int groupDwgBackgroundColor = 2131297624;
  
  public static final int groupGoogleMapBackground = 2131297626;
  
  public static final int groupLatLonFormat = 2131297627;
  
  public static final int groupMBBackground = 2131297628;
  
  public static final int groupOsmBackground = 2131297630;
  
  public static final int group_divider = 2131297637;
  
  public static final int header = 2131297642;
  
  public static final int home = 2131297650;
  
  public static final int horizontalScrollView1 = 2131297654;
  
  public static final int horizontalView = 2131297655;
  
  public static final int hrscview = 2131297656;
  
  public static final int hybrid = 2131297657;
  
  public static final int icon = 2131297658;
  
  public static final int icon_frame = 2131297659;
  
  public static final int icon_group = 2131297660;
  
  public static final int icon_only = 2131297661;
  
  public static final int image = 2131297666;
  
  public static final int imageButton1 = 2131297669;
  
  public static final int imagePath = 2131297678;
  
  public static final int imageView1 = 2131297692;
  
  public static final int info = 2131297712;
  
  public static final int infoButton = 2131297713;
  
  public static final int infowindow_description = 2131297715;
  
  public static final int infowindow_title = 2131297716;
  
  public static final int inputSearch = 2131297718;
  
  public static final int intersectionButton = 2131297719;
  
  public static final int intersectionButtonRow = 2131297720;
  
  public static final int italic = 2131297722;
  
  public static final int item = 2131297723;
  
  public static final int item_image = 2131297724;
  
  public static final int item_touch_helper_previous_elevation = 2131297725;
  
  public static final int keyboard = 2131297732;
  
  public static final int labelRow = 2131297733;
  
  public static final int labeled = 2131297734;
  
  public static final int largeLabel = 2131297738;
  
  public static final int layerButton = 2131297744;
  
  public static final int layerButtonRow = 2131297745;
  
  public static final int layerSpinner = 2131297746;
  
  public static final int layerTextField = 2131297747;
  
  public static final int layerView = 2131297748;
  
  public static final int layersTable = 2131297749;
  
  public static final int layoutControls = 2131297772;
  
  public static final int layoutEdit = 2131297781;
  
  public static final int layoutFind = 2131297785;
  
  public static final int layoutHorisontalScrollControls = 2131297788;
  
  public static final int layoutPeterMenu = 2131297821;
  
  public static final int layoutTopPeter = 2131297855;
  
  public static final int layout_photo = 2131297860;
  
  public static final int layout_root = 2131297861;
  
  public static final int lblListHeader = 2131297862;
  
  public static final int lblListHeader2 = 2131297863;
  
  public static final int lblListItem = 2131297864;
  
  public static final int left = 2131297865;
  
  public static final int levelView = 2131297868;
  
  public static final int light = 2131297869;
  
  public static final int line1 = 2131297870;
  
  public static final int line3 = 2131297871;
  
  public static final int lineButton = 2131297872;
  
  public static final int lineTypeSpinner = 2131297873;
  
  public static final int linearLayout = 2131297875;
  
  public static final int linearLayoutButtons = 2131297877;
  
  public static final int listMode = 2131297881;
  
  public static final int listView1 = 2131297884;
  
  public static final int listViewScroll = 2131297896;
  
  public static final int list_item = 2131297901;
  
  public static final int locButton = 2131297910;
  
  public static final int loginTextField = 2131297913;
  
  public static final int magentaButton = 2131297915;
  
  public static final int map = 2131297918;
  
  public static final int mapTypeButton = 2131297919;
  
  public static final int mapTypeButtonRow = 2131297920;
  
  /**
   * Case matters in these names: mapView (2131297921) and mapview (2131297926) are distinct fields
   * with distinct values. map_container, at 2131297922, sorts between them because the underscore
   * lies between the uppercase and lowercase letters.
   */
  public static final int mapView = 2131297921;
  
  public static final int map_container = 2131297922;
  
  public static final int maplayout = 2131297924;
  
  public static final int maptoolslayout = 2131297925;
  
  public static final int mapview = 2131297926;
  
  public static final int masked = 2131297927;
  
  public static final int media_actions = 2131297929;
  
  public static final int message = 2131297933;
  
  public static final int mini = 2131297936;
  
  public static final int minusButton = 2131297937;
  
  /**
   * monday's 2131297938 is above friday's 2131297602, which confirms that the weekday fields
   * follow name order rather than day order.
   */
  public static final int monday = 2131297938;
  
  public static final int mtrl_child_content_container = 2131297940;
  
  public static final int mtrl_internal_children_alpha_tag = 2131297941;
  
  public static final int multiply = 2131297942;
  
  public static final int name = 2131297946;
  
  public static final int namespaceButton = 2131297947;
  
  public static final int namespaceTextField = 2131297948;
  
  public static final int navigation_header_container = 2131298003;
  
  public static final int next = 2131298008;
  
  public static final int none = 2131298013;
  
  public static final int normal = 2131298014;
  
  public static final int notification_background = 2131298015;
  
  public static final int notification_main_column = 2131298016;
  
  public static final int notification_main_column_container = 2131298017;
  
  /**
   * off (2131298019) and on (2131298036) are unrelated numbers. Code must not treat them as 0 and
   * 1 or turn one into the other by arithmetic.
   */
  public static final int off = 2131298019;
  
  public static final int offsetButton = 2131298022;
  
  public static final int offsetButtonRow = 2131298023;
  
  public static final int on = 2131298036;
  
  public static final int openButton = 2131298037;
  
  public static final int osmmap = 2131298040;
  
  public static final int outline = 2131298042;
  
  public static final int parallax = 2131298049;
  
  public static final int parentPanel = 2131298051;
  
  public static final int parent_container = 2131298053;
  
  public static final int parent_matrix = 2131298054;
  
  public static final int passTextField = 2131298055;
  
  public static final int path = 2131298056;
  
  public static final int pathTextField = 2131298058;
  
  public static final int pin = 2131298066;
  
  public static final int plusButton = 2131298068;
  
  public static final int pntButton = 2131298069;
  
  public static final int pntButtonRow = 2131298070;
  
  public static final int pointViewButton = 2131298072;
  
  public static final int pointViewButtonRow = 2131298073;
  
  public static final int polyButton = 2131298077;
  
  public static final int polyButtonRow = 2131298078;
  
  public static final int posButton = 2131298079;
  
  public static final int posButtonRow = 2131298080;
  
  public static final int posView = 2131298081;
  
  public static final int prefimage = 2131298084;
  
  public static final int previous = 2131298085;
  
  public static final int progress_circular = 2131298090;
  
  public static final int progress_horizontal = 2131298091;
  
  public static final int projName = 2131298092;
  
  public static final int radio = 2131298094;
  
  /**
   * radio2DCanvas (2131298095) and radio3DCanvas (2131298096) sort ahead of radioCanvas
   * (2131298114) because digits are below every letter in character code.
   */
  public static final int radio2DCanvas = 2131298095;
  
  public static final int radio3DCanvas = 2131298096;
  
  public static final int radioCanvas = 2131298114;
  
  /**
   * The four radioDwgColor fields, Black, DkGrey, LtGrey and White, take 2131298121 to 2131298124
   * in name order. Their numeric order follows the names only.
   */
  public static final int radioDwgColorBlack = 2131298121;
  
  public static final int radioDwgColorDkGrey = 2131298122;
  
  public static final int radioDwgColorLtGrey = 2131298123;
  
  public static final int radioDwgColorWhite = 2131298124;
  
  /**
   * radioGMHybrid, radioGMMap, radioGMRelief and radioGMSatellite are consecutive at 2131298132 to
   * 2131298135. radioGoogleMaps follows at 2131298137 because uppercase M sorts below lowercase o.
   */
  public static final int radioGMHybrid = 2131298132;
  
  public static final int radioGMMap = 2131298133;
  
  public static final int radioGMRelief = 2131298134;
  
  public static final int radioGMSatellite = 2131298135;
  
  public static final int radioGoogleMaps = 2131298137;
  
  /**
   * radioMBHybrid, radioMBMap and radioMBSat take 2131298144 to 2131298146. radioMapBox comes next
   * at 2131298147 because uppercase B sorts below lowercase a.
   */
  public static final int radioMBHybrid = 2131298144;
  
  public static final int radioMBMap = 2131298145;
  
  public static final int radioMBSat = 2131298146;
  
  public static final int radioMapBox = 2131298147;
  
  /**
   * radioOpenStreetMap (2131298153) comes just before the three radioOsm fields at 2131298154 to
   * 2131298156, since p sorts below s.
   */
  public static final int radioOpenStreetMap = 2131298153;
  
  public static final int radioOsmCycleMap = 2131298154;
  
  public static final int radioOsmMapnik = 2131298155;
  
  public static final int radioOsmSat = 2131298156;
  
  public static final int radioRaster = 2131298163;
  
  public static final int radioUserCADDrawing = 2131298180;
  
  public static final int radioUserTiledMap = 2131298183;
  
  public static final int radioWMS = 2131298186;
  
  public static final int radioYandexMaps = 2131298190;
  
  public static final int rasterImageControls = 2131298191;
  
  public static final int rasterImageSourceText = 2131298192;
  
  public static final int recycler_view = 2131298197;
  
  public static final int redButton = 2131298198;
  
  public static final int relativeLayout01 = 2131298201;
  
  public static final int right = 2131298207;
  
  public static final int right_icon = 2131298208;
  
  public static final int right_side = 2131298209;
  
  public static final int satellite = 2131298249;
  
  /**
   * saturday's 2131298252 falls between monday and sunday, again by spelling rather than by day.
   */
  public static final int saturday = 2131298252;
  
  public static final int save_image_matrix = 2131298254;
  
  public static final int save_non_transition_alpha = 2131298256;
  
  public static final int save_scale_type = 2131298257;
  
  public static final int schemeTextField = 2131298259;
  
  public static final int screen = 2131298260;
  
  public static final int scrollIndicatorDown = 2131298265;
  
  public static final int scrollIndicatorUp = 2131298266;
  
  public static final int scrollView = 2131298268;
  
  public static final int scrollable = 2131298269;
  
  /**
   * The search_ fields from search_badge to search_voice_btn occupy ten consecutive values,
   * 2131298272 to 2131298281.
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
  
  /**
   * select_dialog_listview (2131298289) sorts before selected (2131298290) because the underscore
   * is below lowercase e.
   */
  public static final int select_dialog_listview = 2131298289;
  
  public static final int selected = 2131298290;
  
  public static final int settings = 2131298291;
  
  public static final int settingsFragmentContainer = 2131298292;
  
  public static final int shortcut = 2131298293;
  
  public static final int size = 2131298300;
  
  public static final int smallLabel = 2131298302;
  
  public static final int snackbar_action = 2131298304;
  
  public static final int snackbar_text = 2131298305;
  
  /**
   * snippetCode, snippetDescription, snippetHeight, snippetLat and snippetLon fill 2131298308 to
   * 2131298312 without a gap. Lat precedes Lon because a is below o.
   */
  public static final int snippetCode = 2131298308;
  
  public static final int snippetDescription = 2131298309;
  
  public static final int snippetHeight = 2131298310;
  
  public static final int snippetLat = 2131298311;
  
  public static final int snippetLon = 2131298312;
  
  public static final int solutionButton = 2131298313;
  
  public static final int spacer = 2131298316;
  
  public static final int spinner = 2131298318;
  
  public static final int spinner1 = 2131298319;
  
  /**
   * The spinner values are far from contiguous. spinner is 2131298318 and spinner1 2131298319, but
   * spinnerCatalogs jumps to 2131298335 and spinnerCoordinateSystem to 2131298343.
   */
  public static final int spinnerCatalogs = 2131298335;
  
  public static final int spinnerCoordinateSystem = 2131298343;
  
  public static final int spinnerField = 2131298364;
  
  public static final int spinnerLatLonFormat = 2131298374;
  
  public static final int spinnerMeasureUnits = 2131298389;
  
  public static final int spinnerOutputFormat = 2131298408;
  
  public static final int spinnerReportFormat = 2131298424;
  
  public static final int spinnerToDo = 2131298447;
  
  public static final int split_action_bar = 2131298466;
  
  public static final int src_atop = 2131298470;
  
  public static final int src_in = 2131298471;
  
  public static final int src_over = 2131298472;
  
  public static final int standard = 2131298482;
  
  public static final int start = 2131298483;
  
  public static final int statusView = 2131298492;
  
  public static final int status_bar_latest_event_content = 2131298496;
  
  public static final int stretch = 2131298499;
  
  public static final int stringsLayout = 2131298500;
  
  public static final int submenuarrow = 2131298501;
  
  public static final int submit_area = 2131298502;
  
  /**
   * sunday, at 2131298503, sorts after saturday because u is above a in the second letter.
   */
  public static final int sunday = 2131298503;
  
  public static final int surveyButton = 2131298505;
  
  public static final int switchWidget = 2131298512;
  
  public static final int tabMode = 2131298594;
  
  public static final int tableLayout = 2131298596;
  
  public static final int tableLayout1 = 2131298598;
  
  public static final int tableLayout3 = 2131298601;
  
  /**
   * tableRow0, tableRow00, tableRow01 and tableRow02 are consecutive at 2131298606 to 2131298609.
   * tableRow1 then jumps to 2131298615 and tableRow2 to 2131298640, so row numbers cannot be
   * mapped to values by arithmetic.
   */
  public static final int tableRow0 = 2131298606;
  
  public static final int tableRow00 = 2131298607;
  
  public static final int tableRow01 = 2131298608;
  
  public static final int tableRow02 = 2131298609;
  
  public static final int tableRow1 = 2131298615;
  
  public static final int tableRow2 = 2131298640;
  
  public static final int tableRow3 = 2131298651;
  
  public static final int tableRow4 = 2131298653;
  
  public static final int tableRow5 = 2131298666;
  
  public static final int tableRow6 = 2131298678;
  
  public static final int tableRow7 = 2131298689;
  
  public static final int tableRow9 = 2131298705;
  
  /**
   * The thirteen tag_ fields fill 2131298799 to 2131298811 without a gap, in name order from
   * tag_accessibility_actions to tag_window_insets_animation_callback.
   */
  public static final int tag_accessibility_actions = 2131298799;
  
  public static final int tag_accessibility_clickable_spans = 2131298800;
  
  public static final int tag_accessibility_heading = 2131298801;
  
  public static final int tag_accessibility_pane_title = 2131298802;
  
  public static final int tag_on_apply_window_listener = 2131298803;
  
  public static final int tag_on_receive_content_listener = 2131298804;
  
  public static final int tag_on_receive_content_mime_types = 2131298805;
  
  public static final int tag_screen_reader_focusable = 2131298806;
  
  public static final int tag_state_description = 2131298807;
  
  public static final int tag_transition_group = 2131298808;
  
  public static final int tag_unhandled_key_event_manager = 2131298809;
  
  public static final int tag_unhandled_key_listeners = 2131298810;
  
  public static final int tag_window_insets_animation_callback = 2131298811;
  
  public static final int terrain = 2131298814;
  
  public static final int text = 2131298816;
  
  /**
   * text is 2131298816 and text2 is 2131298821. The names are adjacent but the values are not, so
   * text2 is not text plus two.
   */
  public static final int text2 = 2131298821;
  
  public static final int textBackground = 2131298899;
  
  public static final int textButton = 2131298912;
  
  public static final int textButtonRow = 2131298913;
  
  /**
   * textCS (2131298918) sorts before textCanvas (2131298930) because uppercase S is below
   * lowercase a.
   */
  public static final int textCS = 2131298918;
  
  public static final int textCanvas = 2131298930;
  
  public static final int textCatalogCS = 2131298932;
  
  public static final int textCatalogName = 2131298933;
  
  public static final int textCode = 2131298947;
  
  public static final int textColorOffset = 2131298953;
  
  public static final int textComment = 2131298965;
  
  public static final int textCoordinateSystem = 2131298988;
  
  public static final int textCoordinates = 2131298991;
  
  public static final int textCountSelected = 2131298995;
  
  public static final int textCurrentCatalog = 2131299001;
  
  public static final int textDwgBackgroundColor = 2131299066;
  
  public static final int textEditHeader = 2131299086;
  
  public static final int textFieldName = 2131299120;
  
  public static final int textFileDate = 2131299123;
  
  public static final int textFileDelimiter = 2131299124;
  
  public static final int textFileName = 2131299125;
  
  public static final int textFileSize = 2131299128;
  
  public static final int textFileTime = 2131299129;
  
  public static final int textFind = 2131299131;
  
  public static final int textGM = 2131299143;
  
  public static final int textGMOffset = 2131299144;
  
  public static final int textGrid = 2131299151;
  
  public static final int textIcons = 2131299186;
  
  public static final int textImage = 2131299189;
  
  public static final int textImagePath = 2131299191;
  
  public static final int textIsProcessed = 2131299199;
  
  public static final int textLatLonFormat = 2131299209;
  
  public static final int textLayers = 2131299216;
  
  public static final int textListDetails = 2131299222;
  
  public static final int textListShort = 2131299224;
  
  public static final int textMBBackground = 2131299243;
  
  public static final int textMeasureUnits = 2131299250;
  
  public static final int textMessage = 2131299253;
  
  public static final int textName = 2131299278;
  
  public static final int textOsmBackground = 2131299321;
  
  public static final int textOutputFormat = 2131299324;
  
  public static final int textPointCode = 2131299346;
  
  public static final int textPointDescription = 2131299355;
  
  public static final int textPointEast = 2131299358;
  
  public static final int textPointHeight = 2131299363;
  
  public static final int textPointName = 2131299380;
  
  public static final int textPointNorth = 2131299381;
  
  public static final int textPointUp = 2131299391;
  
  public static final int textPoints = 2131299394;
  
  public static final int textRMS = 2131299459;
  
  public static final int textReportFormat = 2131299474;
  
  public static final int textSize = 2131299515;
  
  public static final int textSpacerNoButtons = 2131299528;
  
  public static final int textSpacerNoTitle = 2131299529;
  
  public static final int textTime = 2131299566;
  
  public static final int textToDo = 2131299575;
  
  public static final int textType = 2131299579;
  
  public static final int textUserCADDrawingFilename = 2131299586;
  
  public static final int textUserTiledMapFilename = 2131299591;
  
  /**
   * textView, textView1 and textView10 come first at 2131299610, 2131299615 and 2131299616.
   * textView2 through textView8 follow at 2131299619 to 2131299625. textView10 sits one step above
   * textView1 because of text ordering of the suffix.
   */
  public static final int textView = 2131299610;
  
  public static final int textView1 = 2131299615;
  
  public static final int textView10 = 2131299616;
  
  public static final int textView2 = 2131299619;
  
  public static final int textView3 = 2131299620;
  
  public static final int textView4 = 2131299621;
  
  public static final int textView5 = 2131299622;
  
  public static final int textView6 = 2131299623;
  
  public static final int textView7 = 2131299624;
  
  public static final int textView8 = 2131299625;
  
  /**
   * textViewFilename, at 2131299646, sorts after textView8 because every digit is lower in
   * character code than the letter F.
   */
  public static final int textViewFilename = 2131299646;
  
  /**
   * text_input_password_toggle sorts after all textView names and before textinput_counter,
   * because the underscore lies between the uppercase and lowercase letters. Its value,
   * 2131299694, sits between 2131299646 and 2131299707.
   */
  public static final int text_input_password_toggle = 2131299694;
  
  public static final int textinput_counter = 2131299707;
  
  public static final int textinput_error = 2131299708;
  
  public static final int textinput_helper_text = 2131299709;
  
  /**
   * textvView8 is its own field with the value 2131299711, distinct from textView8 at 2131299625.
   * Referring to one when the other is meant compiles but yields a different number.
   */
  public static final int textvView8 = 2131299711;
  
  /**
   * thursday (2131299712) and tuesday (2131299743) are ordered by their second letters, h before
   * u, which moves them further from calendar order.
   */
  public static final int thursday = 2131299712;
  
  public static final int time = 2131299715;
  
  public static final int title = 2131299716;
  
  public static final int titleDividerNoCustom = 2131299717;
  
  public static final int title_template = 2131299718;
  
  public static final int toolbar = 2131299720;
  
  /**
   * top, at 2131299722, has no numeric link to bottom (2131296497), left (2131297865) or right
   * (2131298207). Opposite positions cannot be derived from one another.
   */
  public static final int top = 2131299722;
  
  public static final int topPanel = 2131299723;
  
  public static final int touch_outside = 2131299725;
  
  public static final int trackLocButton = 2131299726;
  
  public static final int transition_current_scene = 2131299729;
  
  public static final int transition_layout_save = 2131299730;
  
  public static final int transition_position = 2131299731;
  
  public static final int transition_scene_layoutid_cache = 2131299732;
  
  public static final int transition_transform = 2131299733;
  
  public static final int traverseButton = 2131299738;
  
  public static final int traverseButtonRow = 2131299739;
  
  public static final int tuesday = 2131299743;
  
  public static final int tv1 = 2131299744;
  
  /**
   * tv1 (2131299744) sorts before tvCSPicker (2131299746) because the digit 1 is below uppercase
   * C. The tv values after it are uneven: 2131299748, 2131299749 and 2131299750, then 2131299752
   * to 2131299755.
   */
  public static final int tvCSPicker = 2131299746;
  
  public static final int tvDecimalSymbol = 2131299748;
  
  public static final int tvDelimSymbol = 2131299749;
  
  public static final int tvFilePicker = 2131299750;
  
  public static final int tvLatLonFormat = 2131299752;
  
  public static final int tvNumColumns = 2131299753;
  
  public static final int tvParserType = 2131299754;
  
  public static final int tvScaleCoef = 2131299755;
  
  /**
   * unchecked (2131299758) is unrelated in value to checked (2131297183), just as selected
   * (2131298290) stands alone. Each state name is a separate constant, not a flag bit or an
   * offset.
   */
  public static final int unchecked = 2131299758;
  
  public static final int undoButton = 2131299759;
  
  public static final int uniform = 2131299760;
  
  public static final int unlabeled = 2131299761;
  
  public static final int up = 2131299763;
  
  public static final int userCADControls = 2131299767;
  
  public static final int userImageControls = 2131299768;
  
  public static final int userOSMControls = 2131299769;
  
  public static final int view_offset_helper = 2131299777;
  
  public static final int visible = 2131299779;
  
  public static final int visible_removing_fragment_view_tag = 2131299780;
  
  public static final int webview = 2131299782;
  
  /**
   * wednesday, at 2131299784, is the highest weekday value only because w is the latest first
   * letter among the seven names.
   */
  public static final int wednesday = 2131299784;
  
  public static final int whiteButton = 2131299785;
  
  public static final int wide = 2131299786;
  
  public static final int window = 2131299792;
  
  public static final int wmsTileSourceText = 2131299794;
  
  public static final int wms_controls = 2131299795;
  
  public static final int wrap_content = 2131299797;
  
  public static final int yandexmap = 2131299798;
  
  public static final int yellowButton = 2131299799;
  
  /**
   * zoomAllButton, zoomCollapse and zoomTargetButton close the table with 2131299800 to
   * 2131299802. Every value in the table lies between 2131296269 and that last number.
   */
  public static final int zoomAllButton = 2131299800;
  
  public static final int zoomCollapse = 2131299801;
  
  /**
   * The largest value, 2131299802, is still below Integer.MAX_VALUE (2147483647). Every constant
   * is therefore a positive int, and ordinary signed comparison orders them the same way as their
   * names.
   */
  public static final int zoomTargetButton = 2131299802;
}
