/*
 * Binds each name to a fixed int value, and other code reads these values as static constants.
 * Each field is a compile-time constant, so the Java compiler copies its value into every class
 * that uses it. A value changed here therefore reaches those classes only after they are
 * recompiled, not when this class alone is rebuilt.
 */
package com.eldenia.opusprocess;

/**
 * Declaring the class abstract stops anyone from creating it with new, and it has no methods, so
 * code only reads its static fields by name. Its fields are public static final ints set from
 * literals, so they can serve as case labels in a switch or as arguments to annotations that need
 * constants.
 */
public abstract class R$id {
  /**
   * Values are large positive ints and fit under Integer.MAX_VALUE (2147483647). This first one
   * leaves 2147483647 - 2131296259 = 16187388 of headroom, so adding small offsets cannot
   * overflow.
   */
  public static final int ChoosePictureButton = 2131296259;
  
  public static final int ChoosenImageView = 2131296260;
  
  /**
   * Identifiers are case-sensitive and an underscore counts as a character, so this name and
   * grid_item_image or grid_item_text further down are unrelated constants with their own values.
   */
  public static final int GridItem = 2131296267;
  
  /**
   * This is a different constant from linearLayout (2131297875) further down, because Java
   * compares names exactly. A value from one will never equal the other.
   */
  public static final int LinearLayout1 = 2131296268;
  
  public static final int MBControls = 2131296269;
  
  public static final int OSMControls = 2131296272;
  
  public static final int ResetPictureButton = 2131296275;
  
  public static final int SavePictureButton = 2131296286;
  
  public static final int SurfaceView01 = 2131296288;
  
  public static final int accessibility_action_clickable_span = 2131296293;
  
  /**
   * The suffixes are sorted as text (0, 1, 10 to 19, 2, 20 to 29, 3, 30, 31, 4 to 9), and the
   * values rise in that order. So a value can't be computed as _0 plus the suffix: _0 is
   * 2131296294, but _2 is 2131296306, twelve higher rather than two.
   */
  public static final int accessibility_custom_action_0 = 2131296294;
  
  public static final int accessibility_custom_action_1 = 2131296295;
  
  /**
   * Worked case of the text order: _10 (2131296296) comes right after _1 (2131296295), so _10 is
   * smaller than _2 even though 10 is larger than 2.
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
   * _2 gets 2131296306 because it sorts after _19 (2131296305), not after _1.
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
  
  public static final int accessibility_custom_action_4 = 2131296320;
  
  public static final int accessibility_custom_action_5 = 2131296321;
  
  public static final int accessibility_custom_action_6 = 2131296322;
  
  public static final int accessibility_custom_action_7 = 2131296323;
  
  public static final int accessibility_custom_action_8 = 2131296324;
  
  /**
   * The 32 accessibility_custom_action constants fill the whole run 2131296294 to 2131296325 with
   * no gaps: _0 plus 31 equals _9, the last one. A range test between those two bounds finds every
   * member of the set, but it cannot tell which suffix a value carries.
   */
  public static final int accessibility_custom_action_9 = 2131296325;
  
  public static final int actLayout = 2131296326;
  
  public static final int action0 = 2131296327;
  
  public static final int action_aaaa = 2131296328;
  
  public static final int action_actions = 2131296330;
  
  public static final int action_add = 2131296331;
  
  public static final int action_apply = 2131296332;
  
  public static final int action_archive_folder = 2131296333;
  
  public static final int action_attach_device = 2131296334;
  
  public static final int action_bar = 2131296338;
  
  public static final int action_bar_activity_content = 2131296339;
  
  public static final int action_bar_container = 2131296340;
  
  public static final int action_bar_root = 2131296341;
  
  public static final int action_bar_spinner = 2131296342;
  
  public static final int action_bar_subtitle = 2131296343;
  
  public static final int action_bar_title = 2131296344;
  
  public static final int action_calendar = 2131296346;
  
  public static final int action_cancel = 2131296347;
  
  public static final int action_clear_creds = 2131296348;
  
  public static final int action_container = 2131296349;
  
  public static final int action_context_bar = 2131296350;
  
  public static final int action_copy = 2131296351;
  
  public static final int action_create_folder = 2131296352;
  
  public static final int action_create_link = 2131296353;
  
  public static final int action_delete = 2131296354;
  
  public static final int action_delete_all = 2131296355;
  
  public static final int action_delete_point = 2131296359;
  
  public static final int action_divider = 2131296361;
  
  public static final int action_download = 2131296362;
  
  public static final int action_edit = 2131296365;
  
  public static final int action_export = 2131296369;
  
  public static final int action_filter_javad = 2131296372;
  
  public static final int action_hybrid_rtk = 2131296373;
  
  public static final int action_image = 2131296374;
  
  public static final int action_import = 2131296375;
  
  public static final int action_inverse_all = 2131296376;
  
  public static final int action_list_grid = 2131296379;
  
  public static final int action_map = 2131296381;
  
  public static final int action_map_provider = 2131296383;
  
  public static final int action_menu_divider = 2131296384;
  
  public static final int action_menu_presenter = 2131296385;
  
  public static final int action_mode_bar = 2131296386;
  
  public static final int action_mode_bar_stub = 2131296387;
  
  public static final int action_mode_close_button = 2131296388;
  
  public static final int action_navigate_by_path = 2131296389;
  
  public static final int action_receive = 2131296397;
  
  public static final int action_refresh = 2131296398;
  
  public static final int action_remove_empty = 2131296399;
  
  public static final int action_rename = 2131296400;
  
  public static final int action_search = 2131296407;
  
  public static final int action_select = 2131296408;
  
  public static final int action_select_all = 2131296409;
  
  public static final int action_set_copy_destination = 2131296413;
  
  public static final int action_settings = 2131296414;
  
  public static final int action_show_bases = 2131296416;
  
  public static final int action_show_complex = 2131296417;
  
  public static final int action_show_design = 2131296419;
  
  public static final int action_show_on_map = 2131296420;
  
  public static final int action_show_stakeout_report = 2131296421;
  
  public static final int action_show_survey = 2131296422;
  
  public static final int action_show_ts = 2131296423;
  
  public static final int action_sort = 2131296425;
  
  public static final int action_text = 2131296430;
  
  public static final int action_theme_auto = 2131296431;
  
  public static final int action_theme_dark = 2131296432;
  
  public static final int action_theme_light = 2131296433;
  
  public static final int action_translate = 2131296435;
  
  public static final int action_unselect_all = 2131296437;
  
  public static final int action_upload_file = 2131296439;
  
  public static final int action_view = 2131296440;
  
  public static final int action_view_as_list = 2131296441;
  
  public static final int action_view_as_text = 2131296442;
  
  public static final int action_view_catalog_time = 2131296443;
  
  public static final int action_view_delta = 2131296444;
  
  public static final int action_xyz = 2131296446;
  
  public static final int action_zoomall = 2131296448;
  
  public static final int action_zzzz = 2131296449;
  
  public static final int actions = 2131296450;
  
  public static final int activityLayout = 2131296451;
  
  public static final int activity_chooser_view_content = 2131296452;
  
  public static final int add = 2131296453;
  
  public static final int adjust_height = 2131296454;
  
  public static final int adjust_width = 2131296455;
  
  public static final int alertTitle = 2131296456;
  
  public static final int amu_text = 2131296461;
  
  public static final int antennaHeight = 2131296464;
  
  public static final int antennaHeightTitle = 2131296465;
  
  public static final int antennaInclTitle = 2131296466;
  
  public static final int antennaType = 2131296467;
  
  public static final int antennaTypeTitle = 2131296468;
  
  public static final int antennaVerticalOffset = 2131296469;
  
  public static final int antennaVerticalOffsetTitle = 2131296470;
  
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
  
  public static final int btnIvClose = 2131296506;
  
  public static final int btnTools = 2131296509;
  
  public static final int btnView = 2131296510;
  
  public static final int btnZoom = 2131296511;
  
  public static final int btn_switch_camera = 2131296518;
  
  public static final int btn_takepicture = 2131296519;
  
  public static final int bubble_description = 2131296521;
  
  public static final int bubble_image = 2131296522;
  
  public static final int bubble_moreinfo = 2131296523;
  
  public static final int bubble_subdescription = 2131296524;
  
  public static final int bubble_title = 2131296525;
  
  /**
   * The leading zero makes this a different identifier from button1 on the next line, with the
   * value 2131296526 rather than 2131296527.
   */
  public static final int button01 = 2131296526;
  
  public static final int button1 = 2131296527;
  
  /**
   * The buttonN names also sort as text, so button10 (2131296528) sits between button1
   * (2131296527) and button2 (2131296535). Code that steps through these buttons must list each
   * constant explicitly, not add an index to button1.
   */
  public static final int button10 = 2131296528;
  
  public static final int button11 = 2131296529;
  
  public static final int button12 = 2131296530;
  
  public static final int button13 = 2131296531;
  
  public static final int button14 = 2131296532;
  
  public static final int button15 = 2131296533;
  
  public static final int button16 = 2131296534;
  
  /**
   * button2 is 2131296535, eight above button1, because button10 through button16 take the values
   * in between.
   */
  public static final int button2 = 2131296535;
  
  public static final int button3 = 2131296536;
  
  public static final int button4 = 2131296537;
  
  public static final int button5 = 2131296538;
  
  public static final int button7 = 2131296539;
  
  public static final int button8 = 2131296540;
  
  public static final int button9 = 2131296541;
  
  public static final int buttonAction = 2131296543;
  
  public static final int buttonActionFab = 2131296544;
  
  /**
   * buttonAdd (2131296545) and button_add (2131296920) are separate constants, and the same holds
   * for buttonDelete and button_delete and for buttonUp and button_up.
   */
  public static final int buttonAdd = 2131296545;
  
  public static final int buttonAddFab = 2131296546;
  
  public static final int buttonAddField = 2131296547;
  
  public static final int buttonAddPointFab = 2131296551;
  
  public static final int buttonAlignmentSettings = 2131296553;
  
  public static final int buttonAntenna = 2131296558;
  
  public static final int buttonApply = 2131296560;
  
  public static final int buttonAuthorizeDropbox = 2131296563;
  
  public static final int buttonAuthorizeGoogleDrive = 2131296564;
  
  public static final int buttonAuthorizeOneDrive = 2131296565;
  
  public static final int buttonBack = 2131296570;
  
  public static final int buttonBase = 2131296572;
  
  public static final int buttonCancel = 2131296578;
  
  public static final int buttonCatalog = 2131296580;
  
  public static final int buttonCheckLeft = 2131296582;
  
  public static final int buttonCheckRight = 2131296583;
  
  public static final int buttonCloud = 2131296587;
  
  public static final int buttonConnectEmulator = 2131296594;
  
  public static final int buttonConnectTS = 2131296595;
  
  public static final int buttonConvert = 2131296596;
  
  public static final int buttonCoordinate = 2131296597;
  
  public static final int buttonCoordinateNEH = 2131296598;
  
  public static final int buttonCoordinateOrigin = 2131296599;
  
  public static final int buttonCoordinateQGrid = 2131296600;
  
  public static final int buttonCoordinateSystem = 2131296601;
  
  public static final int buttonCoordinateWgs84 = 2131296602;
  
  public static final int buttonCopyLeft = 2131296603;
  
  public static final int buttonCopyRight = 2131296604;
  
  public static final int buttonCreate = 2131296609;
  
  public static final int buttonCurrent = 2131296611;
  
  public static final int buttonDelete = 2131296622;
  
  public static final int buttonDeleteCatalog = 2131296624;
  
  public static final int buttonDeleteConfiguration = 2131296625;
  
  public static final int buttonDeleteContours = 2131296626;
  
  public static final int buttonDeleteLeft = 2131296628;
  
  public static final int buttonDeleteRight = 2131296629;
  
  public static final int buttonDisconnect = 2131296635;
  
  public static final int buttonDown = 2131296637;
  
  public static final int buttonDuplicateCatalog = 2131296641;
  
  public static final int buttonEdit = 2131296643;
  
  public static final int buttonEditConfiguration = 2131296644;
  
  public static final int buttonFileManager = 2131296655;
  
  public static final int buttonGenerateReport = 2131296658;
  
  public static final int buttonHandshake = 2131296666;
  
  public static final int buttonJavad = 2131296667;
  
  public static final int buttonJpsFile = 2131296668;
  
  public static final int buttonLayerManager = 2131296671;
  
  public static final int buttonListGrid = 2131296674;
  
  public static final int buttonLocalization = 2131296676;
  
  public static final int buttonMoveLeft = 2131296685;
  
  public static final int buttonMoveRight = 2131296686;
  
  public static final int buttonNewFolderLeft = 2131296688;
  
  public static final int buttonNewFolderRight = 2131296689;
  
  public static final int buttonNewLayer = 2131296690;
  
  public static final int buttonNext = 2131296691;
  
  public static final int buttonOK = 2131296695;
  
  public static final int buttonOffAll = 2131296698;
  
  public static final int buttonOnAll = 2131296700;
  
  public static final int buttonOnOff = 2131296701;
  
  public static final int buttonPanel = 2131296708;
  
  public static final int buttonPlay = 2131296712;
  
  public static final int buttonPlus = 2131296713;
  
  public static final int buttonPoint = 2131296714;
  
  public static final int buttonPointFile = 2131296715;
  
  public static final int buttonPrevious = 2131296721;
  
  public static final int buttonProcess = 2131296722;
  
  public static final int buttonProcessMode = 2131296723;
  
  public static final int buttonProjectionList = 2131296724;
  
  public static final int buttonRTKBase = 2131296726;
  
  public static final int buttonRTPK = 2131296729;
  
  public static final int buttonRasterImageSourceSelect = 2131296730;
  
  public static final int buttonReadBaseSettings = 2131296731;
  
  public static final int buttonReadRoverSettings = 2131296737;
  
  public static final int buttonRecord = 2131296738;
  
  public static final int buttonRegister = 2131296744;
  
  public static final int buttonRemoveField = 2131296746;
  
  public static final int buttonRename = 2131296747;
  
  public static final int buttonRestore = 2131296751;
  
  public static final int buttonRoverPointsCount = 2131296753;
  
  public static final int buttonSave = 2131296755;
  
  public static final int buttonScopedStorageManager = 2131296757;
  
  public static final int buttonSelect = 2131296761;
  
  public static final int buttonSelectControlFile = 2131296763;
  
  public static final int buttonSelectFromFolder = 2131296765;
  
  public static final int buttonSelectImage = 2131296797;
  
  public static final int buttonSelectLeft = 2131296798;
  
  public static final int buttonSelectParameter = 2131296799;
  
  public static final int buttonSelectRight = 2131296805;
  
  public static final int buttonSelectSyncFolder = 2131296806;
  
  public static final int buttonSelectTemplateDxf = 2131296807;
  
  public static final int buttonSignalR = 2131296820;
  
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
  
  public static final int buttonStakeDerscriptions = 2131296843;
  
  public static final int buttonStakeOffsetDerscriptions = 2131296844;
  
  public static final int buttonStakingCutsheets = 2131296845;
  
  public static final int buttonStop = 2131296854;
  
  public static final int buttonSurveyInfo = 2131296862;
  
  public static final int buttonSyncBothDirection = 2131296866;
  
  public static final int buttonSyncDropbox = 2131296867;
  
  public static final int buttonSyncFromFolder = 2131296868;
  
  public static final int buttonSyncGoogleDrive = 2131296869;
  
  public static final int buttonSyncOneDrive = 2131296870;
  
  public static final int buttonSyncToFolder = 2131296871;
  
  public static final int buttonSystem = 2131296872;
  
  public static final int buttonTest = 2131296877;
  
  public static final int buttonUnRegister = 2131296882;
  
  public static final int buttonUp = 2131296883;
  
  public static final int buttonUse = 2131296892;
  
  public static final int buttonUserCADDrawingFilenameSelect = 2131296896;
  
  public static final int buttonUserCADDrawingNewFile = 2131296897;
  
  public static final int buttonUserTiledMapFilenameSelect = 2131296898;
  
  public static final int buttonVBRTK = 2131296899;
  
  public static final int buttonVertexDelete = 2131296900;
  
  public static final int buttonVertexDown = 2131296901;
  
  public static final int buttonVertexUp = 2131296902;
  
  public static final int buttonViewTypeGrid = 2131296903;
  
  public static final int buttonViewTypeIcons = 2131296904;
  
  public static final int buttonViewTypeListDetail = 2131296905;
  
  public static final int buttonViewTypeListShort = 2131296906;
  
  public static final int buttonWMSSourceSelect = 2131296908;
  
  public static final int buttonWiFiAP = 2131296909;
  
  public static final int buttonWiFiNetwork = 2131296910;
  
  public static final int buttonWiFiiPhone = 2131296911;
  
  public static final int buttonZoom = 2131296913;
  
  /**
   * The underscore spelling gives a value distinct from buttonAdd, so a check against one never
   * matches the other.
   */
  public static final int button_add = 2131296920;
  
  /**
   * 2131296924 here against 2131296622 for buttonDelete: both names are in use, and they are not
   * interchangeable.
   */
  public static final int button_delete = 2131296924;
  
  public static final int button_delimiter = 2131296925;
  
  public static final int button_delimiter_ok = 2131296926;
  
  public static final int button_down = 2131296927;
  
  /**
   * 2131296932 here against 2131296883 for buttonUp.
   */
  public static final int button_up = 2131296932;
  
  public static final int calckeys = 2131296935;
  
  public static final int calendar = 2131296936;
  
  public static final int calendarlayout = 2131296937;
  
  public static final int cancel_action = 2131296938;
  
  public static final int canvasMapControls = 2131296939;
  
  public static final int catalogHeader = 2131296940;
  
  public static final int catalog_point = 2131296941;
  
  public static final int center = 2131296942;
  
  public static final int centerCrop = 2131296943;
  
  public static final int centerInside = 2131296944;
  
  public static final int chHeadersExport = 2131296947;
  
  public static final int chIterateTrajectories = 2131296948;
  
  public static final int chechRapid = 2131296956;
  
  public static final int checkAddToCatalog = 2131296969;
  
  public static final int checkAntenna = 2131296970;
  
  public static final int checkAutoLoadMap = 2131296973;
  
  public static final int checkAutoSaveMap = 2131296974;
  
  public static final int checkBoxCatalogPoints = 2131296982;
  
  public static final int checkBoxClusters = 2131296983;
  
  public static final int checkBoxComplexObjects = 2131296984;
  
  public static final int checkBoxDesignPoints = 2131296985;
  
  public static final int checkBoxDropbox = 2131296986;
  
  public static final int checkBoxGoogleDrive = 2131296992;
  
  public static final int checkBoxLocalizationPoints = 2131296998;
  
  public static final int checkBoxNames = 2131297000;
  
  public static final int checkBoxOneDrive = 2131297005;
  
  public static final int checkBoxRTKBasesPoints = 2131297008;
  
  public static final int checkBoxSurface = 2131297014;
  
  public static final int checkBoxSurveyPoints = 2131297016;
  
  public static final int checkBoxTSPoints = 2131297017;
  
  public static final int checkBoxUse = 2131297019;
  
  public static final int checkBoxUseVerticalOffset = 2131297020;
  
  public static final int checkCanvasTextCode = 2131297038;
  
  public static final int checkCanvasTextDescriptions = 2131297039;
  
  public static final int checkCanvasTextHeight = 2131297040;
  
  public static final int checkCanvasTextName = 2131297041;
  
  public static final int checkClockOffset = 2131297043;
  
  public static final int checkCopyFromFolder = 2131297046;
  
  public static final int checkCurrentLayer = 2131297047;
  
  public static final int checkDebug = 2131297048;
  
  public static final int checkDecimation = 2131297050;
  
  public static final int checkGAL = 2131297063;
  
  public static final int checkGLO = 2131297067;
  
  public static final int checkGPS = 2131297071;
  
  public static final int checkHybridRTK = 2131297077;
  
  public static final int checkParameterFile = 2131297096;
  
  public static final int checkRecallJobRoadFiles = 2131297102;
  
  public static final int checkRecallWorldImage = 2131297103;
  
  public static final int checkSBAS = 2131297108;
  
  public static final int checkSaveResult = 2131297112;
  
  public static final int checkSendEmail = 2131297118;
  
  public static final int checkShare = 2131297119;
  
  public static final int checkStoreContours = 2131297154;
  
  public static final int checkStoreDataToLogFile = 2131297155;
  
  public static final int checkStoreGNSSAccuracyInLogFile = 2131297156;
  
  public static final int checkStoreGNSSVectorsInLogFile = 2131297157;
  
  public static final int checkStoreSmoothedContours = 2131297158;
  
  public static final int checkStoreTriangles = 2131297159;
  
  public static final int checkSyncInBackground = 2131297160;
  
  public static final int checkTemplateDxf = 2131297161;
  
  public static final int checkTiltCompensation = 2131297162;
  
  public static final int checkUseAutomaticDescriptions = 2131297166;
  
  public static final int checkUseControlFile = 2131297168;
  
  public static final int checkUseFeatureCodeForDescriptions = 2131297169;
  
  public static final int checkVisible = 2131297173;
  
  public static final int checkVoicePromptingInStakeout = 2131297174;
  
  public static final int checkWriteToTextFiles = 2131297175;
  
  public static final int checkZeroInsideGNSS = 2131297176;
  
  public static final int checkbox = 2131297177;
  
  public static final int checkboxSelect = 2131297181;
  
  public static final int checked = 2131297183;
  
  public static final int chronometer = 2131297184;
  
  public static final int circle3EntButton = 2131297185;
  
  public static final int circle3pButtonRow = 2131297186;
  
  public static final int circleButton = 2131297187;
  
  public static final int circleButtonRow = 2131297188;
  
  public static final int circleEntButton = 2131297189;
  
  public static final int collapse1 = 2131297194;
  
  public static final int collapse3 = 2131297195;
  
  public static final int collapse4 = 2131297196;
  
  public static final int collapse5 = 2131297197;
  
  public static final int collapse6 = 2131297198;
  
  public static final int colorBtnView = 2131297200;
  
  public static final int colorButton = 2131297201;
  
  public static final int com_microsoft_aad_adal_editDummyText = 2131297202;
  
  public static final int com_microsoft_aad_adal_progressBar = 2131297203;
  
  public static final int com_microsoft_aad_adal_webView1 = 2131297204;
  
  public static final int container = 2131297206;
  
  public static final int content = 2131297207;
  
  public static final int contentPanel = 2131297208;
  
  public static final int controlLayout = 2131297209;
  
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
  
  public static final int drawComplexObjectHeight = 2131297264;
  
  public static final int drawComplexObjectPlain = 2131297265;
  
  public static final int drawView = 2131297268;
  
  public static final int draw_btn = 2131297269;
  
  public static final int drawcanvas = 2131297270;
  
  public static final int drawing = 2131297272;
  
  public static final int drawopengl = 2131297273;
  
  public static final int dwgView = 2131297275;
  
  public static final int editAntennaHeight = 2131297288;
  
  public static final int editAntennaVerticalOffset = 2131297289;
  
  public static final int editBaseURL = 2131297305;
  
  public static final int editCatalogName = 2131297312;
  
  public static final int editCodeComment = 2131297316;
  
  public static final int editCodeName = 2131297317;
  
  public static final int editCodeNumber = 2131297318;
  
  public static final int editDefValue = 2131297332;
  
  public static final int editEast = 2131297348;
  
  public static final int editEdit = 2131297360;
  
  public static final int editEmail = 2131297374;
  
  public static final int editFeatureName = 2131297377;
  
  public static final int editFind = 2131297380;
  
  public static final int editHeight = 2131297391;
  
  public static final int editHeights = 2131297393;
  
  public static final int editId = 2131297398;
  
  public static final int editJobComment = 2131297402;
  
  public static final int editJobName = 2131297403;
  
  public static final int editJobOrganization = 2131297404;
  
  public static final int editJobSurveyor = 2131297405;
  
  public static final int editKey = 2131297406;
  
  public static final int editLayerName = 2131297412;
  
  public static final int editListItem = 2131297413;
  
  public static final int editLogin = 2131297416;
  
  public static final int editMaxLength = 2131297423;
  
  public static final int editMaxValue = 2131297424;
  
  public static final int editMinValue = 2131297428;
  
  public static final int editName = 2131297432;
  
  public static final int editNorth = 2131297434;
  
  public static final int editParameterFile = 2131297459;
  
  public static final int editPassword = 2131297460;
  
  public static final int editPointCode = 2131297464;
  
  public static final int editPointDescription = 2131297465;
  
  public static final int editPointEast = 2131297467;
  
  public static final int editPointHeight = 2131297469;
  
  public static final int editPointName = 2131297482;
  
  public static final int editPointNorth = 2131297483;
  
  public static final int editPointUp = 2131297484;
  
  public static final int editProjectId = 2131297486;
  
  public static final int editRTPK = 2131297488;
  
  public static final int editRadius = 2131297489;
  
  public static final int editSettingsName = 2131297505;
  
  public static final int editTSName = 2131297516;
  
  public static final int editTenantId = 2131297518;
  
  public static final int editText = 2131297519;
  
  public static final int editText1 = 2131297520;
  
  public static final int editTextAntennaHeight = 2131297522;
  
  public static final int editTextAntennaId = 2131297523;
  
  public static final int editTextContents = 2131297525;
  
  public static final int editTextDialogUserInput = 2131297526;
  
  public static final int editTextJPSFileName = 2131297527;
  
  public static final int editTextTitle = 2131297529;
  
  public static final int editTextValue = 2131297530;
  
  public static final int editUserCADDrawingFilename = 2131297536;
  
  public static final int editUserDefined = 2131297537;
  
  public static final int editUserName = 2131297539;
  
  public static final int editUserTiledMapFilename = 2131297541;
  
  public static final int editVerticalOffset = 2131297543;
  
  public static final int editWiFiPassword = 2131297546;
  
  public static final int edit_query = 2131297554;
  
  public static final int end = 2131297555;
  
  public static final int end_padder = 2131297556;
  
  public static final int entTypeButton = 2131297557;
  
  public static final int entTypeButtonRow = 2131297558;
  
  public static final int entTypeView = 2131297559;
  
  public static final int erase_btn = 2131297562;
  
  public static final int expand_activities_button = 2131297564;
  
  public static final int expanded_menu = 2131297565;
  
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
  
  public static final int filelist = 2131297579;
  
  public static final int filename = 2131297580;
  
  public static final int fill = 2131297581;
  
  public static final int filled = 2131297584;
  
  public static final int firstLayout = 2131297585;
  
  public static final int fitBottomStart = 2131297586;
  
  public static final int fitCenter = 2131297587;
  
  public static final int fitEnd = 2131297588;
  
  public static final int fitStart = 2131297589;
  
  public static final int fitXY = 2131297590;
  
  public static final int fixed = 2131297591;
  
  public static final int focusCrop = 2131297593;
  
  public static final int forever = 2131297594;
  
  public static final int fragment = 2131297597;
  
  public static final int fragmentContainer = 2131297598;
  
  public static final int fragment_container_view_tag = 2131297599;
  
  public static final int fragment_label = 2131297600;
  
  public static final int framelayout = 2131297601;
  
  public static final int friday = 2131297602;
  
  public static final int ghost_view = 2131297603;
  
  public static final int gmlTextField = 2131297604;
  
  public static final int googleMapControls = 2131297607;
  
  public static final int greenButton = 2131297610;
  
  /**
   * gridView1 (2131297611) and gridview (2131297617) differ in case and suffix, so they are two
   * unrelated values.
   */
  public static final int gridView1 = 2131297611;
  
  public static final int gridViewImages = 2131297612;
  
  public static final int grid_item_image = 2131297614;
  
  public static final int grid_item_text = 2131297615;
  
  /**
   * This lowercase name is a separate constant from gridView1 above and does not equal it.
   */
  public static final int gridview = 2131297617;
  
  public static final int groupButtons = 2131297618;
  
  public static final int groupCanvasTexts = 2131297619;
  
  public static final int groupConnectionList = 2131297620;
  
  public static final int groupCopyFromFolder = 2131297621;
  
  public static final int groupCopyFromFolderAll = 2131297622;
  
  public static final int groupDeviceType = 2131297623;
  
  public static final int groupDwgBackgroundColor = 2131297624;
  
  public static final int groupGoogleMapBackground = 2131297626;
  
  public static final int groupLatLonFormat = 2131297627;
  
  public static final int groupMBBackground = 2131297628;
  
  public static final int groupOsmBackground = 2131297630;
  
  public static final int groupSelectStorageLocation = 2131297633;
  
  public static final int groupSyncWithFolder = 2131297635;
  
  public static final int groupUserStorage = 2131297636;
  
  public static final int group_divider = 2131297637;
  
  public static final int header = 2131297642;
  
  public static final int home = 2131297650;
  
  public static final int home_map = 2131297652;
  
  public static final int horizontalScrollView1 = 2131297654;
  
  public static final int horizontalView = 2131297655;
  
  public static final int hrscview = 2131297656;
  
  public static final int hybrid = 2131297657;
  
  public static final int icon = 2131297658;
  
  public static final int icon_frame = 2131297659;
  
  public static final int icon_group = 2131297660;
  
  public static final int icon_only = 2131297661;
  
  public static final int image = 2131297666;
  
  public static final int imageAction = 2131297667;
  
  public static final int imageButton1 = 2131297669;
  
  public static final int imageButtonDelete = 2131297672;
  
  public static final int imageLogin = 2131297675;
  
  public static final int imagePath = 2131297678;
  
  public static final int imageScan = 2131297685;
  
  public static final int imageView1 = 2131297692;
  
  public static final int imageViewDropBox = 2131297695;
  
  public static final int imageViewGoogleDrive1 = 2131297699;
  
  public static final int imageViewOneDrive1 = 2131297705;
  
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
  
  public static final int iv_preview_image = 2131297726;
  
  public static final int json = 2131297728;
  
  public static final int keyboard = 2131297732;
  
  public static final int labelRow = 2131297733;
  
  public static final int labeled = 2131297734;
  
  public static final int largeLabel = 2131297738;
  
  public static final int large_brush = 2131297739;
  
  public static final int layerButton = 2131297744;
  
  public static final int layerButtonRow = 2131297745;
  
  public static final int layerSpinner = 2131297746;
  
  public static final int layerTextField = 2131297747;
  
  public static final int layerView = 2131297748;
  
  public static final int layersTable = 2131297749;
  
  public static final int layoutControlFile = 2131297771;
  
  public static final int layoutControls = 2131297772;
  
  public static final int layoutCoordinateTypes = 2131297773;
  
  public static final int layoutDataSource = 2131297776;
  
  public static final int layoutEdit = 2131297781;
  
  public static final int layoutFeatures = 2131297784;
  
  public static final int layoutFind = 2131297785;
  
  public static final int layoutFormat = 2131297786;
  
  public static final int layoutGeneral = 2131297787;
  
  public static final int layoutHorisontalScrollControls = 2131297788;
  
  public static final int layoutLeft = 2131297790;
  
  public static final int layoutLogin = 2131297804;
  
  public static final int layoutOptions = 2131297819;
  
  public static final int layoutPeterMenu = 2131297821;
  
  public static final int layoutPrevNext = 2131297827;
  
  public static final int layoutRight = 2131297832;
  
  public static final int layoutScan = 2131297833;
  
  public static final int layoutStake = 2131297845;
  
  public static final int layoutSystem = 2131297850;
  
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
  
  /**
   * This is distinct from LinearLayout1 (2131296268) near the top, because the case of the first
   * letter differs.
   */
  public static final int linearLayout = 2131297875;
  
  public static final int linearLayoutButtons = 2131297877;
  
  public static final int listLayers = 2131297880;
  
  public static final int listMode = 2131297881;
  
  public static final int listView1 = 2131297884;
  
  public static final int listView2 = 2131297885;
  
  public static final int listViewBase = 2131297887;
  
  public static final int listViewCoords = 2131297888;
  
  public static final int listViewEnumValues = 2131297889;
  
  /**
   * listViewFeatures (2131297890) and listviewFeatures (2131297909) differ only in the case of one
   * letter, yet they hold different values.
   */
  public static final int listViewFeatures = 2131297890;
  
  public static final int listViewLeft = 2131297892;
  
  public static final int listViewPoints = 2131297893;
  
  public static final int listViewRight = 2131297894;
  
  public static final int listViewSamples = 2131297895;
  
  public static final int listViewScroll = 2131297896;
  
  public static final int listViewScroll1 = 2131297897;
  
  public static final int listViewScroll2 = 2131297898;
  
  public static final int listViewScrollLeft = 2131297899;
  
  public static final int listViewScrollRight = 2131297900;
  
  public static final int list_item = 2131297901;
  
  public static final int list_point_survey_info = 2131297905;
  
  public static final int list_points = 2131297906;
  
  public static final int list_value = 2131297907;
  
  /**
   * This all-lowercase name is its own constant and equals neither listView1 (2131297884) nor
   * listView2 (2131297885).
   */
  public static final int listview = 2131297908;
  
  /**
   * It differs from listViewFeatures only by a lowercase v and has the separate value 2131297909,
   * so mixing the two spellings makes equality checks fail.
   */
  public static final int listviewFeatures = 2131297909;
  
  public static final int locButton = 2131297910;
  
  public static final int loginTextField = 2131297913;
  
  public static final int magentaButton = 2131297915;
  
  public static final int map = 2131297918;
  
  public static final int mapTypeButton = 2131297919;
  
  public static final int mapTypeButtonRow = 2131297920;
  
  /**
   * mapView (2131297921) and mapview (2131297926) are two constants; pick the spelling that
   * matches where the value is assigned.
   */
  public static final int mapView = 2131297921;
  
  public static final int map_container = 2131297922;
  
  public static final int maplayout = 2131297924;
  
  public static final int maptoolslayout = 2131297925;
  
  /**
   * The lowercase spelling is distinct from mapView above, five apart in value.
   */
  public static final int mapview = 2131297926;
  
  public static final int masked = 2131297927;
  
  public static final int media_actions = 2131297929;
  
  public static final int medium_brush = 2131297930;
  
  public static final int menu_new = 2131297931;
  
  public static final int menu_open = 2131297932;
  
  public static final int message = 2131297933;
  
  public static final int mini = 2131297936;
  
  public static final int minusButton = 2131297937;
  
  public static final int monday = 2131297938;
  
  public static final int mtrl_child_content_container = 2131297940;
  
  public static final int mtrl_internal_children_alpha_tag = 2131297941;
  
  public static final int multiply = 2131297942;
  
  public static final int name = 2131297946;
  
  public static final int namespaceButton = 2131297947;
  
  public static final int namespaceTextField = 2131297948;
  
  public static final int navigation_header_container = 2131298003;
  
  public static final int new_btn = 2131298007;
  
  public static final int next = 2131298008;
  
  public static final int none = 2131298013;
  
  public static final int normal = 2131298014;
  
  public static final int notification_background = 2131298015;
  
  public static final int notification_main_column = 2131298016;
  
  public static final int notification_main_column_container = 2131298017;
  
  public static final int off = 2131298019;
  
  public static final int offsetButton = 2131298022;
  
  public static final int offsetButtonRow = 2131298023;
  
  public static final int on = 2131298036;
  
  public static final int openButton = 2131298037;
  
  public static final int opusmain = 2131298038;
  
  public static final int osmmap = 2131298040;
  
  public static final int outline = 2131298042;
  
  public static final int paint_colors = 2131298048;
  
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
  
  public static final int query_vroom = 2131298093;
  
  public static final int radio = 2131298094;
  
  public static final int radio2DCanvas = 2131298095;
  
  public static final int radio3DCanvas = 2131298096;
  
  public static final int radioButtonBluetooth = 2131298101;
  
  public static final int radioButtonComputeFromCors = 2131298102;
  
  public static final int radioButtonEthernet = 2131298103;
  
  public static final int radioButtonSetCoordinate = 2131298107;
  
  public static final int radioButtonWiFiAP = 2131298108;
  
  public static final int radioButtonWiFiNetwork = 2131298109;
  
  public static final int radioCanvas = 2131298114;
  
  public static final int radioDwgColorBlack = 2131298121;
  
  public static final int radioDwgColorDkGrey = 2131298122;
  
  public static final int radioDwgColorLtGrey = 2131298123;
  
  public static final int radioDwgColorWhite = 2131298124;
  
  public static final int radioExternalAndScopedStorage = 2131298125;
  
  public static final int radioExternalStorage = 2131298126;
  
  public static final int radioGMHybrid = 2131298132;
  
  public static final int radioGMMap = 2131298133;
  
  public static final int radioGMRelief = 2131298134;
  
  public static final int radioGMSatellite = 2131298135;
  
  public static final int radioGoogleMaps = 2131298137;
  
  public static final int radioGroupConnectionType = 2131298139;
  
  public static final int radioInternalStorage = 2131298141;
  
  public static final int radioMBHybrid = 2131298144;
  
  public static final int radioMBMap = 2131298145;
  
  public static final int radioMBSat = 2131298146;
  
  public static final int radioMapBox = 2131298147;
  
  public static final int radioOpenStreetMap = 2131298153;
  
  public static final int radioOsmCycleMap = 2131298154;
  
  public static final int radioOsmMapnik = 2131298155;
  
  public static final int radioOsmSat = 2131298156;
  
  public static final int radioRaster = 2131298163;
  
  public static final int radioScopedStorage = 2131298172;
  
  public static final int radioSlant = 2131298176;
  
  public static final int radioUserCADDrawing = 2131298180;
  
  public static final int radioUserDefined = 2131298181;
  
  public static final int radioUserStorage = 2131298182;
  
  public static final int radioUserTiledMap = 2131298183;
  
  public static final int radioVertical = 2131298185;
  
  public static final int radioWMS = 2131298186;
  
  public static final int radioYandexMaps = 2131298190;
  
  public static final int rasterImageControls = 2131298191;
  
  public static final int rasterImageSourceText = 2131298192;
  
  public static final int recalculateButton = 2131298195;
  
  public static final int recycler_view = 2131298197;
  
  public static final int redButton = 2131298198;
  
  public static final int register_peltetro = 2131298200;
  
  public static final int relativeLayout01 = 2131298201;
  
  public static final int reset_all_tokens = 2131298203;
  
  public static final int reset_token = 2131298205;
  
  public static final int right = 2131298207;
  
  public static final int right_icon = 2131298208;
  
  public static final int right_side = 2131298209;
  
  public static final int satellite = 2131298249;
  
  public static final int saturday = 2131298252;
  
  public static final int save_btn = 2131298253;
  
  public static final int save_image_matrix = 2131298254;
  
  public static final int save_non_transition_alpha = 2131298256;
  
  public static final int save_scale_type = 2131298257;
  
  public static final int schemeTextField = 2131298259;
  
  public static final int screen = 2131298260;
  
  public static final int scrollIndicatorDown = 2131298265;
  
  public static final int scrollIndicatorUp = 2131298266;
  
  /**
   * scrollList (2131298267) and scroolList (2131298271) are spelled differently and carry
   * different values.
   */
  public static final int scrollList = 2131298267;
  
  public static final int scrollView = 2131298268;
  
  public static final int scrollable = 2131298269;
  
  /**
   * This spelling is a separate constant from scrollList, and the two are not aliases.
   */
  public static final int scroolList = 2131298271;
  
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
  
  public static final int secondLayout = 2131298282;
  
  public static final int seekbar = 2131298287;
  
  public static final int seekbar_value = 2131298288;
  
  public static final int select_dialog_listview = 2131298289;
  
  public static final int selected = 2131298290;
  
  public static final int settings = 2131298291;
  
  public static final int settingsFragmentContainer = 2131298292;
  
  public static final int shortcut = 2131298293;
  
  public static final int size = 2131298300;
  
  public static final int smallLabel = 2131298302;
  
  public static final int small_brush = 2131298303;
  
  public static final int snackbar_action = 2131298304;
  
  public static final int snackbar_text = 2131298305;
  
  public static final int snippetCode = 2131298308;
  
  public static final int snippetDescription = 2131298309;
  
  public static final int snippetHeight = 2131298310;
  
  public static final int snippetLat = 2131298311;
  
  public static final int snippetLon = 2131298312;
  
  public static final int solutionButton = 2131298313;
  
  public static final int spacer = 2131298316;
  
  public static final int spinner = 2131298318;
  
  public static final int spinner1 = 2131298319;
  
  public static final int spinnerAngleEntryAndDisplay = 2131298323;
  
  public static final int spinnerAngles = 2131298324;
  
  public static final int spinnerAntennaHeightType = 2131298325;
  
  public static final int spinnerAntennaID = 2131298326;
  
  public static final int spinnerArchiveFolder = 2131298328;
  
  public static final int spinnerBaseCorrections = 2131298331;
  
  public static final int spinnerCatalog = 2131298334;
  
  public static final int spinnerCatalogs = 2131298335;
  
  public static final int spinnerColor = 2131298337;
  
  public static final int spinnerConfigurations = 2131298339;
  
  public static final int spinnerCoordinateSystem = 2131298343;
  
  public static final int spinnerCoordinateSystemOrder = 2131298344;
  
  public static final int spinnerCurrentLayer = 2131298349;
  
  public static final int spinnerCutsheet = 2131298350;
  
  public static final int spinnerDPOSEngine = 2131298352;
  
  public static final int spinnerDPOSNetwork = 2131298353;
  
  public static final int spinnerDPOSServer = 2131298354;
  
  public static final int spinnerDataSource = 2131298355;
  
  public static final int spinnerDate = 2131298356;
  
  public static final int spinnerDecimation = 2131298357;
  
  public static final int spinnerDeviceType = 2131298358;
  
  public static final int spinnerDevices = 2131298359;
  
  public static final int spinnerDistance = 2131298362;
  
  public static final int spinnerDistanceObservationDisplay = 2131298363;
  
  public static final int spinnerField = 2131298364;
  
  public static final int spinnerFile = 2131298365;
  
  public static final int spinnerHeightType = 2131298369;
  
  public static final int spinnerHorizontalObservationDisplay = 2131298370;
  
  public static final int spinnerIncrementPointIds = 2131298372;
  
  public static final int spinnerLatLonFormat = 2131298374;
  
  public static final int spinnerLatLong = 2131298375;
  
  public static final int spinnerLayer = 2131298376;
  
  public static final int spinnerLibraries = 2131298378;
  
  public static final int spinnerLinetype = 2131298380;
  
  public static final int spinnerLogin = 2131298383;
  
  public static final int spinnerMeasureUnits = 2131298389;
  
  public static final int spinnerOutFormat = 2131298406;
  
  public static final int spinnerOutputFormat = 2131298408;
  
  public static final int spinnerPrecision = 2131298416;
  
  public static final int spinnerProcessMode = 2131298418;
  
  public static final int spinnerProjection = 2131298419;
  
  public static final int spinnerReportFormat = 2131298424;
  
  public static final int spinnerRinexVersion = 2131298425;
  
  public static final int spinnerSize = 2131298433;
  
  public static final int spinnerSlopeEntryAndDisplay = 2131298434;
  
  public static final int spinnerSort = 2131298435;
  
  public static final int spinnerStationDisplay = 2131298442;
  
  public static final int spinnerTime = 2131298446;
  
  public static final int spinnerToDo = 2131298447;
  
  public static final int spinnerType = 2131298448;
  
  public static final int spinnerUnits = 2131298450;
  
  public static final int spinnerValue = 2131298452;
  
  public static final int spinnerVerticalObservationDisplay = 2131298453;
  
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
  
  public static final int sunday = 2131298503;
  
  public static final int surveyButton = 2131298505;
  
  public static final int switchWidget = 2131298512;
  
  public static final int tabMode = 2131298594;
  
  public static final int tableLayout = 2131298596;
  
  public static final int tableLayout1 = 2131298598;
  
  public static final int tableLayout11 = 2131298599;
  
  public static final int tableLayout2 = 2131298600;
  
  public static final int tableLayout3 = 2131298601;
  
  public static final int tableLayoutOKCancel = 2131298604;
  
  /**
   * tableRow0 (2131298606), tableRow00 (2131298607) and tableRow01 (2131298608) are three
   * different identifiers, because leading zeros are part of the name.
   */
  public static final int tableRow0 = 2131298606;
  
  public static final int tableRow00 = 2131298607;
  
  public static final int tableRow01 = 2131298608;
  
  public static final int tableRow02 = 2131298609;
  
  public static final int tableRow03 = 2131298610;
  
  public static final int tableRow04 = 2131298611;
  
  public static final int tableRow05 = 2131298612;
  
  public static final int tableRow07 = 2131298613;
  
  public static final int tableRow08 = 2131298614;
  
  /**
   * tableRow1 (2131298615) is followed by tableRow10 (2131298616), and tableRow2 only comes at
   * 2131298640. This is the same text ordering as the buttons, so rows cannot be reached by adding
   * an index.
   */
  public static final int tableRow1 = 2131298615;
  
  public static final int tableRow10 = 2131298616;
  
  public static final int tableRow11 = 2131298617;
  
  public static final int tableRow12 = 2131298623;
  
  public static final int tableRow13 = 2131298624;
  
  public static final int tableRow14 = 2131298625;
  
  public static final int tableRow2 = 2131298640;
  
  public static final int tableRow3 = 2131298651;
  
  public static final int tableRow4 = 2131298653;
  
  public static final int tableRow44 = 2131298654;
  
  public static final int tableRow45 = 2131298655;
  
  /**
   * tableRow4B (2131298656) and tableRow4b (2131298665) differ only in case and are nine apart.
   */
  public static final int tableRow4B = 2131298656;
  
  public static final int tableRow4C = 2131298657;
  
  /**
   * The lowercase b makes this a different constant from tableRow4B.
   */
  public static final int tableRow4b = 2131298665;
  
  public static final int tableRow5 = 2131298666;
  
  public static final int tableRow5A = 2131298667;
  
  public static final int tableRow5B = 2131298668;
  
  public static final int tableRow5C = 2131298669;
  
  public static final int tableRow6 = 2131298678;
  
  public static final int tableRow6APC = 2131298680;
  
  public static final int tableRow6ARP = 2131298681;
  
  public static final int tableRow7 = 2131298689;
  
  public static final int tableRow8 = 2131298697;
  
  public static final int tableRow9 = 2131298705;
  
  public static final int tableRowAntennaVerticalOffset = 2131298716;
  
  public static final int tableRowBase = 2131298719;
  
  public static final int tableRowC = 2131298721;
  
  public static final int tableRowCS = 2131298722;
  
  public static final int tableRowCo = 2131298724;
  
  public static final int tableRowEast = 2131298737;
  
  public static final int tableRowHeight = 2131298744;
  
  public static final int tableRowPELTETROInfo1 = 2131298746;
  
  public static final int tableRowPELTETROInfo2 = 2131298747;
  
  public static final int tableRowLayer = 2131298749;
  
  public static final int tableRowNorth = 2131298766;
  
  public static final int tableRowSignalR = 2131298786;
  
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
  
  /**
   * texTtext (2131298815) is a separate constant from text (2131298816) on the next line; the
   * names differ in case and letters.
   */
  public static final int texTtext = 2131298815;
  
  public static final int text = 2131298816;
  
  public static final int text1 = 2131298818;
  
  public static final int text2 = 2131298821;
  
  public static final int textAboutPelteTro = 2131298841;
  
  public static final int textAccessToken = 2131298842;
  
  public static final int textAccessTokenTitle = 2131298843;
  
  public static final int textAddress = 2131298847;
  
  public static final int textAltitude = 2131298851;
  
  public static final int textAltitudeWGS = 2131298852;
  
  public static final int textAndroid11Issue = 2131298855;
  
  public static final int textAngleEntryAndDisplay = 2131298859;
  
  public static final int textAngles = 2131298860;
  
  public static final int textAntenna = 2131298861;
  
  public static final int textAntennaHeight = 2131298862;
  
  public static final int textAntennaHeightOpus = 2131298864;
  
  public static final int textAntennaHeightType = 2131298865;
  
  /**
   * textAntennaID (2131298866) and textAntennaId (2131298868) differ only in the case of the final
   * letter, and the value of one never equals the other.
   */
  public static final int textAntennaID = 2131298866;
  
  public static final int textAntennaIDOpus = 2131298867;
  
  /**
   * Lowercase d: a different constant from textAntennaID, two higher in value.
   */
  public static final int textAntennaId = 2131298868;
  
  public static final int textAntennaVerticalOffset = 2131298871;
  
  public static final int textAntennaVerticalOffsetOpus = 2131298872;
  
  public static final int textArea = 2131298874;
  
  public static final int textAreaTitle = 2131298877;
  
  public static final int textArrow1 = 2131298879;
  
  public static final int textArrow2 = 2131298880;
  
  public static final int textArrow3 = 2131298881;
  
  public static final int textBackground = 2131298899;
  
  public static final int textBase = 2131298900;
  
  public static final int textBaseCorrections = 2131298901;
  
  public static final int textBaseURL = 2131298904;
  
  public static final int textButton = 2131298912;
  
  public static final int textButtonRow = 2131298913;
  
  public static final int textCS = 2131298918;
  
  public static final int textCSNad = 2131298921;
  
  public static final int textCSWGS = 2131298924;
  
  public static final int textCanvas = 2131298930;
  
  public static final int textCatalogCS = 2131298932;
  
  public static final int textCatalogName = 2131298933;
  
  public static final int textCode = 2131298947;
  
  public static final int textCodeComment = 2131298948;
  
  public static final int textCodeFieldsHeader = 2131298949;
  
  public static final int textCodeName = 2131298950;
  
  public static final int textColor = 2131298952;
  
  public static final int textColorOffset = 2131298953;
  
  public static final int textComment = 2131298965;
  
  public static final int textConnectToTS = 2131298975;
  
  public static final int textControlFile = 2131298980;
  
  public static final int textCoordinateSystem = 2131298988;
  
  public static final int textCoordinateSystem2 = 2131298989;
  
  public static final int textCoordinateSystemOrder = 2131298990;
  
  public static final int textCoordinates = 2131298991;
  
  public static final int textCountSelected = 2131298995;
  
  public static final int textCurrentCatalog = 2131299001;
  
  public static final int textCutSheet = 2131299005;
  
  public static final int textDE = 2131299006;
  
  public static final int textDH = 2131299009;
  
  public static final int textDN = 2131299013;
  
  public static final int textDPOSEngine = 2131299016;
  
  public static final int textDPOSNetwork = 2131299017;
  
  public static final int textDPOSProcessMode = 2131299018;
  
  public static final int textDPOSServer = 2131299019;
  
  public static final int textDPOSServer2 = 2131299020;
  
  public static final int textDate = 2131299025;
  
  public static final int textDbId = 2131299026;
  
  public static final int textDebug = 2131299027;
  
  public static final int textDefValue = 2131299028;
  
  public static final int textDelta = 2131299030;
  
  public static final int textDescription = 2131299035;
  
  public static final int textDesignPointE = 2131299038;
  
  public static final int textDesignPointH = 2131299040;
  
  public static final int textDesignPointN = 2131299041;
  
  public static final int textDesignPointName = 2131299042;
  
  public static final int textDevice = 2131299047;
  
  public static final int textDeviceId = 2131299048;
  
  public static final int textDeviceIdTitle = 2131299050;
  
  public static final int textDeviceModelSNTitle = 2131299051;
  
  public static final int textDistance = 2131299062;
  
  public static final int textDistanceObservationDisplay = 2131299065;
  
  public static final int textDwgBackgroundColor = 2131299066;
  
  public static final int textE = 2131299067;
  
  public static final int textEast = 2131299074;
  
  public static final int textEditHeader = 2131299086;
  
  public static final int textEmail = 2131299099;
  
  public static final int textFeatureName = 2131299118;
  
  public static final int textFieldName = 2131299120;
  
  public static final int textFields = 2131299121;
  
  public static final int textFileDate = 2131299123;
  
  public static final int textFileDelimiter = 2131299124;
  
  /**
   * textFileName (2131299125) and textFilename (2131299130) are distinct, because the case of the
   * N differs.
   */
  public static final int textFileName = 2131299125;
  
  public static final int textFileName2 = 2131299126;
  
  public static final int textFileSize = 2131299128;
  
  public static final int textFileTime = 2131299129;
  
  /**
   * The lowercase n gives the separate value 2131299130, and it is not interchangeable with
   * textFileName.
   */
  public static final int textFilename = 2131299130;
  
  public static final int textFind = 2131299131;
  
  public static final int textFolder = 2131299133;
  
  public static final int textFolderLeft = 2131299134;
  
  public static final int textFolderRight = 2131299135;
  
  public static final int textFromFolder = 2131299141;
  
  public static final int textGM = 2131299143;
  
  public static final int textGMOffset = 2131299144;
  
  public static final int textGrid = 2131299151;
  
  public static final int textH = 2131299156;
  
  public static final int textHeight = 2131299168;
  
  public static final int textHeightAPC = 2131299169;
  
  public static final int textHeightAPCTitle = 2131299170;
  
  public static final int textHeightARP = 2131299171;
  
  public static final int textHeightARPTitle = 2131299172;
  
  public static final int textHeightType = 2131299175;
  
  public static final int textHeights = 2131299176;
  
  public static final int textHorizontalObservationDisplay = 2131299179;
  
  public static final int textIcons = 2131299186;
  
  public static final int textId = 2131299187;
  
  public static final int textId2 = 2131299188;
  
  public static final int textImage = 2131299189;
  
  public static final int textImagePath = 2131299191;
  
  public static final int textIncrementPointIds = 2131299192;
  
  public static final int textInfo = 2131299193;
  
  public static final int textIsProcessed = 2131299199;
  
  public static final int textJobComment = 2131299201;
  
  public static final int textJobInformation = 2131299203;
  
  public static final int textJobName = 2131299204;
  
  public static final int textJpsFile = 2131299206;
  
  public static final int textLabel = 2131299207;
  
  public static final int textLatLonFormat = 2131299209;
  
  public static final int textLatLong = 2131299210;
  
  public static final int textLatitude = 2131299211;
  
  public static final int textLatitudeWGS = 2131299213;
  
  public static final int textLayerName = 2131299215;
  
  public static final int textLayers = 2131299216;
  
  public static final int textLineType = 2131299221;
  
  public static final int textListDetails = 2131299222;
  
  public static final int textListItem = 2131299223;
  
  public static final int textListShort = 2131299224;
  
  public static final int textLocalization = 2131299228;
  
  public static final int textLogin = 2131299234;
  
  public static final int textLogin2 = 2131299235;
  
  public static final int textLogin2Netgear = 2131299236;
  
  public static final int textLongitude = 2131299237;
  
  public static final int textLongitudeWGS = 2131299239;
  
  public static final int textMBBackground = 2131299243;
  
  public static final int textMaxLength = 2131299247;
  
  public static final int textMaxValue = 2131299248;
  
  public static final int textMeasureUnits = 2131299250;
  
  public static final int textMessage = 2131299253;
  
  public static final int textMinValue = 2131299257;
  
  public static final int textModelSN = 2131299260;
  
  public static final int textN = 2131299271;
  
  public static final int textName = 2131299278;
  
  public static final int textNorth = 2131299287;
  
  public static final int textNumber = 2131299301;
  
  public static final int textObject = 2131299304;
  
  public static final int textOrganization = 2131299312;
  
  public static final int textOsmBackground = 2131299321;
  
  public static final int textOutFormat = 2131299322;
  
  public static final int textOutputFormat = 2131299324;
  
  public static final int textPassword = 2131299337;
  
  public static final int textPerimeter = 2131299338;
  
  public static final int textPerimeterTitle = 2131299339;
  
  public static final int textPointAntenna = 2131299345;
  
  public static final int textPointCode = 2131299346;
  
  public static final int textPointCoordinate = 2131299347;
  
  public static final int textPointCount = 2131299349;
  
  public static final int textPointCountTitle = 2131299350;
  
  public static final int textPointDE = 2131299351;
  
  public static final int textPointDH = 2131299352;
  
  public static final int textPointDN = 2131299353;
  
  public static final int textPointDateTime = 2131299354;
  
  public static final int textPointDescription = 2131299355;
  
  public static final int textPointDistance = 2131299356;
  
  public static final int textPointEast = 2131299358;
  
  public static final int textPointEastOrigin = 2131299359;
  
  public static final int textPointEastResult = 2131299360;
  
  public static final int textPointFile = 2131299361;
  
  public static final int textPointHeight = 2131299363;
  
  public static final int textPointLabel = 2131299377;
  
  public static final int textPointLayer = 2131299378;
  
  public static final int textPointName = 2131299380;
  
  public static final int textPointNorth = 2131299381;
  
  public static final int textPointNorthOrigin = 2131299382;
  
  public static final int textPointNorthResult = 2131299383;
  
  public static final int textPointRTKBase = 2131299386;
  
  public static final int textPointRTKBaseAntenna = 2131299387;
  
  public static final int textPointRTKBaseDistance = 2131299388;
  
  public static final int textPointSolution = 2131299390;
  
  public static final int textPointUp = 2131299391;
  
  public static final int textPointUpOrigin = 2131299392;
  
  public static final int textPointUpResult = 2131299393;
  
  public static final int textPoints = 2131299394;
  
  public static final int textPrecision = 2131299434;
  
  public static final int textProcess = 2131299437;
  
  public static final int textProcessMode = 2131299438;
  
  public static final int textProjectId = 2131299439;
  
  public static final int textProjection = 2131299440;
  
  public static final int textRMS = 2131299459;
  
  public static final int textRTKBaseCoordinates = 2131299460;
  
  public static final int textRadius = 2131299464;
  
  public static final int textRapidStatic = 2131299465;
  
  public static final int textReferenceFrameTitle = 2131299469;
  
  public static final int textReferenceFrameValue = 2131299470;
  
  public static final int textRefreshToken = 2131299471;
  
  public static final int textRefreshTokenTitle = 2131299472;
  
  public static final int textReportFormat = 2131299474;
  
  public static final int textScan = 2131299491;
  
  public static final int textSelectStorageLocation = 2131299499;
  
  public static final int textSettingName = 2131299503;
  
  public static final int textSignalR = 2131299508;
  
  public static final int textSize = 2131299515;
  
  public static final int textSlopeEntryAndDisplay = 2131299517;
  
  public static final int textSpacerNoButtons = 2131299528;
  
  public static final int textSpacerNoTitle = 2131299529;
  
  public static final int textStationDisplay = 2131299537;
  
  public static final int textStatus = 2131299538;
  
  public static final int textSurveyPointE = 2131299545;
  
  public static final int textSurveyPointH = 2131299547;
  
  public static final int textSurveyPointN = 2131299548;
  
  public static final int textSurveyPointName = 2131299549;
  
  public static final int textSurveyor = 2131299555;
  
  public static final int textSyncFolder = 2131299556;
  
  public static final int textTSName = 2131299557;
  
  public static final int textTemplateDxf = 2131299562;
  
  /**
   * textTenantId (2131299563) and textTenateId (2131299564) are adjacent values under two
   * different spellings.
   */
  public static final int textTenantId = 2131299563;
  
  /**
   * This spelling is its own constant, one above textTenantId, and the two are not aliases.
   */
  public static final int textTenateId = 2131299564;
  
  public static final int textTenateIdTitle = 2131299565;
  
  public static final int textTime = 2131299566;
  
  public static final int textTitle = 2131299569;
  
  public static final int textToDo = 2131299575;
  
  public static final int textTwoWayOptions = 2131299577;
  
  public static final int textType = 2131299579;
  
  public static final int textType2 = 2131299580;
  
  public static final int textUnits = 2131299581;
  
  public static final int textUp = 2131299582;
  
  public static final int textUse = 2131299583;
  
  public static final int textUseVerticalOffset = 2131299585;
  
  public static final int textUserCADDrawingFilename = 2131299586;
  
  public static final int textUserDefined = 2131299587;
  
  public static final int textUserTiledMapFilename = 2131299591;
  
  public static final int textUsername = 2131299592;
  
  public static final int textValue = 2131299598;
  
  public static final int textVerticalObservationDisplay = 2131299606;
  
  public static final int textVerticalOffset = 2131299607;
  
  public static final int textView = 2131299610;
  
  /**
   * textView1 (2131299615) is followed by textView10 (2131299616), and textView2 comes at
   * 2131299619, in the same text order as the other numbered names.
   */
  public static final int textView1 = 2131299615;
  
  public static final int textView10 = 2131299616;
  
  public static final int textView2 = 2131299619;
  
  public static final int textView3 = 2131299620;
  
  public static final int textView4 = 2131299621;
  
  public static final int textView5 = 2131299622;
  
  public static final int textView6 = 2131299623;
  
  public static final int textView7 = 2131299624;
  
  /**
   * textView8 is 2131299625, while textvView8 further down is 2131299711, so the two spellings
   * never compare equal.
   */
  public static final int textView8 = 2131299625;
  
  public static final int textViewAndroid11Description = 2131299628;
  
  public static final int textViewConnectedTo = 2131299634;
  
  public static final int textViewCurrentJobsFolder = 2131299638;
  
  public static final int textViewCurrentJobsFolderTitle = 2131299639;
  
  public static final int textViewDescription = 2131299640;
  
  public static final int textViewDeviceType = 2131299641;
  
  public static final int textViewFilename = 2131299646;
  
  public static final int textViewFolder = 2131299647;
  
  public static final int textViewFreeSpace = 2131299648;
  
  public static final int textViewJpsFile = 2131299654;
  
  public static final int textViewObservations = 2131299659;
  
  public static final int textViewRTPK = 2131299666;
  
  public static final int textViewRinexVersion = 2131299670;
  
  public static final int textViewSelect = 2131299673;
  
  public static final int textViewTitle = 2131299681;
  
  public static final int textViewValue = 2131299685;
  
  public static final int textWiFiPassword = 2131299689;
  
  public static final int textWriteToTextFiles = 2131299690;
  
  public static final int text_input_password_toggle = 2131299694;
  
  public static final int textinput_counter = 2131299707;
  
  public static final int textinput_error = 2131299708;
  
  public static final int textinput_helper_text = 2131299709;
  
  public static final int texture = 2131299710;
  
  /**
   * The extra v makes this a distinct constant from textView8 (2131299625).
   */
  public static final int textvView8 = 2131299711;
  
  public static final int thursday = 2131299712;
  
  public static final int time = 2131299715;
  
  public static final int title = 2131299716;
  
  public static final int titleDividerNoCustom = 2131299717;
  
  public static final int title_template = 2131299718;
  
  public static final int toolbar = 2131299720;
  
  public static final int top = 2131299722;
  
  public static final int topPanel = 2131299723;
  
  public static final int topTabLayout = 2131299724;
  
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
  
  public static final int tvCSPicker = 2131299746;
  
  public static final int tvDecimalSymbol = 2131299748;
  
  public static final int tvDelimSymbol = 2131299749;
  
  public static final int tvFilePicker = 2131299750;
  
  public static final int tvLatLonFormat = 2131299752;
  
  public static final int tvNumColumns = 2131299753;
  
  public static final int tvParserType = 2131299754;
  
  public static final int tvScaleCoef = 2131299755;
  
  public static final int unchecked = 2131299758;
  
  public static final int undoButton = 2131299759;
  
  public static final int uniform = 2131299760;
  
  public static final int unlabeled = 2131299761;
  
  public static final int up = 2131299763;
  
  public static final int use_debug_server = 2131299766;
  
  public static final int userCADControls = 2131299767;
  
  public static final int userImageControls = 2131299768;
  
  public static final int userOSMControls = 2131299769;
  
  public static final int vbrtk_base = 2131299770;
  
  public static final int vbrtk_point = 2131299771;
  
  public static final int viewAction = 2131299773;
  
  public static final int viewFileOrFolder = 2131299776;
  
  public static final int view_offset_helper = 2131299777;
  
  public static final int view_pager = 2131299778;
  
  public static final int visible = 2131299779;
  
  public static final int visible_removing_fragment_view_tag = 2131299780;
  
  /**
   * webView1 (2131299781) and webview (2131299782) are neighbours in value but different
   * identifiers.
   */
  public static final int webView1 = 2131299781;
  
  /**
   * The lowercase name without the suffix is distinct from webView1, one higher in value.
   */
  public static final int webview = 2131299782;
  
  public static final int wednesday = 2131299784;
  
  public static final int whiteButton = 2131299785;
  
  public static final int wide = 2131299786;
  
  public static final int width100Button = 2131299787;
  
  public static final int width10Button = 2131299788;
  
  public static final int width1Button = 2131299789;
  
  public static final int width50Button = 2131299790;
  
  public static final int widthButton = 2131299791;
  
  public static final int window = 2131299792;
  
  public static final int wmsTileSourceText = 2131299794;
  
  public static final int wms_controls = 2131299795;
  
  public static final int wrap_content = 2131299797;
  
  public static final int yandexmap = 2131299798;
  
  public static final int yellowButton = 2131299799;
  
  public static final int zoomAllButton = 2131299800;
  
  public static final int zoomCollapse = 2131299801;
  
  public static final int zoomTargetButton = 2131299802;
  
  public static final int zxing_back_button = 2131299803;
  
  public static final int zxing_barcode_scanner = 2131299804;
  
  public static final int zxing_barcode_surface = 2131299805;
  
  public static final int zxing_camera_closed = 2131299806;
  
  public static final int zxing_camera_error = 2131299807;
  
  public static final int zxing_decode = 2131299808;
  
  public static final int zxing_decode_failed = 2131299809;
  
  public static final int zxing_decode_succeeded = 2131299810;
  
  public static final int zxing_possible_result_points = 2131299811;
  
  public static final int zxing_preview_failed = 2131299812;
  
  /**
   * The name is used exactly as written. Code that refers to a differently spelled name will not
   * compile against this class.
   */
  public static final int zxing_prewiew_size_ready = 2131299813;
  
  public static final int zxing_status_view = 2131299814;
  
  /**
   * This is the largest value here, 2131299815, which is 3556 above the first constant,
   * 2131296259.
   */
  public static final int zxing_viewfinder_view = 2131299815;
}
