/*
 * Gives each UI element name its own fixed int id, which other code reads as static fields, for
 * example when it looks up a view by id. Every member is a public static final int with a constant
 * initializer, and the class has no methods and no mutable state. The class is abstract and
 * declares no constructor, so `new` cannot create an instance. Names are listed in case-sensitive
 * text order, and the values climb along that same order. Neighbouring names therefore tend to
 * have nearby numbers, but the gaps between values carry no meaning.
 */
package com.eldenia.service_control;

/** Application-specific resources. */
public abstract class R$id {
  /**
   * Each field here is a constant variable, so Java copies its value into the bytecode of any
   * class that reads it when that class is compiled. Changing a number here does not reach callers
   * compiled earlier until they are rebuilt. Because each field is a constant expression, it can
   * also serve as a switch case label.
   */
  public static final int BDSText = 2131296257;
  
  public static final int ChoosePictureButton = 2131296259;
  
  public static final int ChoosenImageView = 2131296260;
  
  public static final int GALEmpty1 = 2131296262;
  
  public static final int GALText = 2131296263;
  
  public static final int GLOEmpty1 = 2131296264;
  
  public static final int GLOText = 2131296265;
  
  public static final int GPSText = 2131296266;
  
  public static final int GridItem = 2131296267;
  
  public static final int LinearLayout1 = 2131296268;
  
  public static final int MBControls = 2131296269;
  
  public static final int OSMControls = 2131296272;
  
  public static final int QZSSEmpty1 = 2131296273;
  
  public static final int QZSSText = 2131296274;
  
  public static final int ResetPictureButton = 2131296275;
  
  public static final int SBASEmpty1 = 2131296276;
  
  public static final int SBASEmpty2 = 2131296277;
  
  public static final int SBASEmpty3 = 2131296278;
  
  public static final int SBASEmpty5 = 2131296279;
  
  public static final int SBASText = 2131296280;
  
  public static final int SavePictureButton = 2131296286;
  
  public static final int SpinnerText1 = 2131296287;
  
  /**
   * This name differs from surfaceview only in letter case, and Java treats them as two separate
   * fields: this one is 2131296288 and surfaceview is 2131298504. Capitalised names sort before
   * lowercase ones, which is why this block of values sits below
   * accessibility_action_clickable_span.
   */
  public static final int SurfaceView01 = 2131296288;
  
  /**
   * This value, 2131296293, comes after SurfaceView01 (2131296288). Here the listing moves from
   * names that start with a capital letter to names that start with a lowercase letter, which
   * follows plain character-code order.
   */
  public static final int accessibility_action_clickable_span = 2131296293;
  
  /**
   * The custom-action ids follow the text order of their names, not their numeric suffixes: _1 is
   * 2131296295, _10 is 2131296296 and _2 is 2131296306. Adding an index to this base value does
   * not reach the matching name. For example, 2131296294 + 2 gives 2131296296, which is the value
   * of _10, not _2.
   */
  public static final int accessibility_custom_action_0 = 2131296294;
  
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
  
  /**
   * This value, 2131296306, comes right after _19 (2131296305), because "2" sorts after "19" as
   * text. This is the point where text order and numeric order part ways.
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
  
  public static final int accessibility_custom_action_9 = 2131296325;
  
  public static final int actLayout = 2131296326;
  
  public static final int action0 = 2131296327;
  
  /**
   * Among the action_ names, action_aaaa has the lowest value, 2131296328, and action_zzzz the
   * highest, 2131296449, because those two names sort first and last in that group. action0 is
   * 2131296327 and falls just before this block, since '0' sorts before '_'.
   */
  public static final int action_aaaa = 2131296328;
  
  public static final int action_actions = 2131296330;
  
  public static final int action_add = 2131296331;
  
  public static final int action_apply = 2131296332;
  
  public static final int action_archive_folder = 2131296333;
  
  public static final int action_attach_device = 2131296334;
  
  public static final int action_auto_find = 2131296335;
  
  public static final int action_average = 2131296337;
  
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
  
  public static final int action_delete_all_files = 2131296356;
  
  public static final int action_delete_last_surveyed_point = 2131296357;
  
  public static final int action_delete_localization = 2131296358;
  
  public static final int action_delete_point = 2131296359;
  
  public static final int action_divider = 2131296361;
  
  public static final int action_download = 2131296362;
  
  public static final int action_download_block_size = 2131296363;
  
  public static final int action_download_hybrid_rtk = 2131296364;
  
  public static final int action_edit = 2131296365;
  
  public static final int action_export = 2131296369;
  
  public static final int action_export_points = 2131296370;
  
  public static final int action_filter = 2131296371;
  
  public static final int action_filter_javad = 2131296372;
  
  public static final int action_hybrid_rtk = 2131296373;
  
  public static final int action_image = 2131296374;
  
  public static final int action_import = 2131296375;
  
  public static final int action_inverse_all = 2131296376;
  
  public static final int action_layers = 2131296377;
  
  public static final int action_list = 2131296378;
  
  public static final int action_list_grid = 2131296379;
  
  public static final int action_localization_report = 2131296380;
  
  public static final int action_map = 2131296381;
  
  public static final int action_map_layers = 2131296382;
  
  public static final int action_map_provider = 2131296383;
  
  public static final int action_menu_divider = 2131296384;
  
  public static final int action_menu_presenter = 2131296385;
  
  public static final int action_mode_bar = 2131296386;
  
  public static final int action_mode_bar_stub = 2131296387;
  
  public static final int action_mode_close_button = 2131296388;
  
  public static final int action_navigate_by_path = 2131296389;
  
  public static final int action_parameters = 2131296390;
  
  public static final int action_params = 2131296391;
  
  public static final int action_point_chooser = 2131296392;
  
  public static final int action_position = 2131296393;
  
  public static final int action_receive = 2131296397;
  
  public static final int action_refresh = 2131296398;
  
  public static final int action_remove_empty = 2131296399;
  
  public static final int action_rename = 2131296400;
  
  public static final int action_reset_rtk = 2131296401;
  
  public static final int action_restore = 2131296402;
  
  public static final int action_sat_types = 2131296403;
  
  public static final int action_save = 2131296404;
  
  public static final int action_save_ip = 2131296405;
  
  public static final int action_save_oaf_report = 2131296406;
  
  public static final int action_search = 2131296407;
  
  public static final int action_select = 2131296408;
  
  public static final int action_select_all = 2131296409;
  
  public static final int action_select_from_point = 2131296410;
  
  public static final int action_select_list = 2131296411;
  
  public static final int action_set_copy_destination = 2131296413;
  
  public static final int action_settings = 2131296414;
  
  public static final int action_show_bases = 2131296416;
  
  public static final int action_show_complex = 2131296417;
  
  public static final int action_show_deleted = 2131296418;
  
  public static final int action_show_design = 2131296419;
  
  public static final int action_show_on_map = 2131296420;
  
  public static final int action_show_stakeout_report = 2131296421;
  
  public static final int action_show_survey = 2131296422;
  
  public static final int action_show_ts = 2131296423;
  
  public static final int action_skyplot = 2131296424;
  
  public static final int action_sort = 2131296425;
  
  public static final int action_start_stop = 2131296426;
  
  public static final int action_survey_from_receiver = 2131296428;
  
  public static final int action_table = 2131296429;
  
  public static final int action_text = 2131296430;
  
  public static final int action_theme_auto = 2131296431;
  
  public static final int action_theme_dark = 2131296432;
  
  public static final int action_theme_light = 2131296433;
  
  public static final int action_threads = 2131296434;
  
  public static final int action_translate = 2131296435;
  
  public static final int action_type_in = 2131296436;
  
  public static final int action_unselect_all = 2131296437;
  
  public static final int action_upload_file = 2131296439;
  
  public static final int action_view = 2131296440;
  
  public static final int action_view_as_list = 2131296441;
  
  public static final int action_view_as_text = 2131296442;
  
  public static final int action_view_catalog_time = 2131296443;
  
  public static final int action_view_delta = 2131296444;
  
  public static final int action_xyz = 2131296446;
  
  public static final int action_zoomall = 2131296448;
  
  /**
   * This value, 2131296449, closes the action_ block: action_zoomall just before it is 2131296448,
   * and actions just after it is 2131296450.
   */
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
  
  public static final int audio_button = 2131296479;
  
  public static final int authCheckBox = 2131296480;
  
  public static final int auto = 2131296481;
  
  public static final int averageOff = 2131296485;
  
  public static final int averageOn = 2131296486;
  
  public static final int blackButton = 2131296493;
  
  public static final int blocking = 2131296494;
  
  public static final int blueButton = 2131296495;
  
  public static final int bottom = 2131296497;
  
  public static final int btnAzimuth = 2131296501;
  
  public static final int btnCogo = 2131296502;
  
  public static final int btnCompassCalibrate = 2131296503;
  
  public static final int btnDraw = 2131296504;
  
  public static final int btnGyroCalibration = 2131296505;
  
  public static final int btnIvClose = 2131296506;
  
  public static final int btnLevelsCalibrate = 2131296507;
  
  public static final int btnLevelsOffsets = 2131296508;
  
  public static final int btnTools = 2131296509;
  
  public static final int btnView = 2131296510;
  
  public static final int btnZoom = 2131296511;
  
  public static final int btn_down = 2131296514;
  
  public static final int btn_left = 2131296515;
  
  public static final int btn_right = 2131296516;
  
  public static final int btn_switch_camera = 2131296518;
  
  public static final int btn_takepicture = 2131296519;
  
  public static final int btn_up = 2131296520;
  
  public static final int bubble_description = 2131296521;
  
  public static final int bubble_image = 2131296522;
  
  public static final int bubble_moreinfo = 2131296523;
  
  public static final int bubble_subdescription = 2131296524;
  
  public static final int bubble_title = 2131296525;
  
  public static final int button01 = 2131296526;
  
  /**
   * The button digits sort as text: button1 is 2131296527, button10 is 2131296528, button16 is
   * 2131296534, and button2 only follows at 2131296535. Code that adds a button number to
   * button1's value lands on the wrong field.
   */
  public static final int button1 = 2131296527;
  
  public static final int button10 = 2131296528;
  
  public static final int button11 = 2131296529;
  
  public static final int button12 = 2131296530;
  
  public static final int button13 = 2131296531;
  
  public static final int button14 = 2131296532;
  
  public static final int button15 = 2131296533;
  
  public static final int button16 = 2131296534;
  
  /**
   * This value, 2131296535, is eight above button1 because button10 through button16 sit between
   * them in text order.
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
  
  public static final int buttonAdd = 2131296545;
  
  public static final int buttonAddFab = 2131296546;
  
  public static final int buttonAddField = 2131296547;
  
  public static final int buttonAddPointFab = 2131296551;
  
  public static final int buttonAlignmentSettings = 2131296553;
  
  public static final int buttonAntenna = 2131296558;
  
  public static final int buttonAntenna2 = 2131296559;
  
  public static final int buttonApply = 2131296560;
  
  public static final int buttonApplyBase = 2131296561;
  
  public static final int buttonAuthorizeDropbox = 2131296563;
  
  public static final int buttonAuthorizeGoogleDrive = 2131296564;
  
  public static final int buttonAuthorizeOneDrive = 2131296565;
  
  public static final int buttonAverageFab = 2131296567;
  
  public static final int buttonAveragePeter = 2131296568;
  
  public static final int buttonBack = 2131296570;
  
  public static final int buttonBackSitePoint = 2131296571;
  
  public static final int buttonBase = 2131296572;
  
  public static final int buttonCalibrate = 2131296575;
  
  public static final int buttonCamera = 2131296577;
  
  public static final int buttonCancel = 2131296578;
  
  public static final int buttonCancelBase = 2131296579;
  
  public static final int buttonCatalog = 2131296580;
  
  public static final int buttonCheckFrequency = 2131296581;
  
  public static final int buttonCheckLeft = 2131296582;
  
  public static final int buttonCheckRight = 2131296583;
  
  public static final int buttonCloseFile = 2131296586;
  
  public static final int buttonCloud = 2131296587;
  
  public static final int buttonCodes = 2131296588;
  
  public static final int buttonConfigure = 2131296590;
  
  public static final int buttonConfigureInternet = 2131296591;
  
  public static final int buttonConfirmPointCoordinates = 2131296592;
  
  public static final int buttonConnect = 2131296593;
  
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
  
  public static final int buttonCorrectionSourceAction = 2131296605;
  
  public static final int buttonCorrectionsStart = 2131296606;
  
  public static final int buttonCorrectionsStop = 2131296607;
  
  public static final int buttonCreate = 2131296609;
  
  public static final int buttonCurrent = 2131296611;
  
  public static final int buttonDefault = 2131296619;
  
  public static final int buttonDefineAzimuthByPoints = 2131296620;
  
  public static final int buttonDefinePointList = 2131296621;
  
  public static final int buttonDelete = 2131296622;
  
  public static final int buttonDeleteAll = 2131296623;
  
  public static final int buttonDeleteCatalog = 2131296624;
  
  public static final int buttonDeleteConfiguration = 2131296625;
  
  public static final int buttonDeleteContours = 2131296626;
  
  public static final int buttonDeleteLeft = 2131296628;
  
  public static final int buttonDeleteRight = 2131296629;
  
  public static final int buttonDeleteStyle = 2131296630;
  
  public static final int buttonDescriptions = 2131296632;
  
  public static final int buttonDesignPoint = 2131296633;
  
  public static final int buttonDisable = 2131296634;
  
  public static final int buttonDisconnect = 2131296635;
  
  public static final int buttonDisconnectItem = 2131296636;
  
  public static final int buttonDown = 2131296637;
  
  public static final int buttonDowner = 2131296638;
  
  public static final int buttonDownload = 2131296639;
  
  public static final int buttonDuplicate = 2131296640;
  
  public static final int buttonDuplicateCatalog = 2131296641;
  
  public static final int buttonEdit = 2131296643;
  
  public static final int buttonEditConfiguration = 2131296644;
  
  public static final int buttonEditNewStakingList = 2131296646;
  
  public static final int buttonEmpty = 2131296648;
  
  public static final int buttonEnable = 2131296649;
  
  public static final int buttonEvent = 2131296650;
  
  public static final int buttonEventFab = 2131296651;
  
  public static final int buttonExpand = 2131296653;
  
  public static final int buttonFeatureCodes = 2131296654;
  
  public static final int buttonFileManager = 2131296655;
  
  public static final int buttonGNSSStatus = 2131296657;
  
  public static final int buttonGenerateReport = 2131296658;
  
  public static final int buttonGridGround = 2131296662;
  
  public static final int buttonHandshake = 2131296666;
  
  public static final int buttonJavad = 2131296667;
  
  public static final int buttonJpsFile = 2131296668;
  
  public static final int buttonLastName = 2131296670;
  
  public static final int buttonLayerManager = 2131296671;
  
  public static final int buttonListGrid = 2131296674;
  
  public static final int buttonLocalization = 2131296676;
  
  public static final int buttonLogging = 2131296678;
  
  public static final int buttonMeasureBackSitePoint = 2131296681;
  
  public static final int buttonMenu = 2131296682;
  
  public static final int buttonMenuFab = 2131296683;
  
  public static final int buttonMore = 2131296684;
  
  public static final int buttonMoveLeft = 2131296685;
  
  public static final int buttonMoveRight = 2131296686;
  
  public static final int buttonName = 2131296687;
  
  public static final int buttonNewFolderLeft = 2131296688;
  
  public static final int buttonNewFolderRight = 2131296689;
  
  public static final int buttonNewLayer = 2131296690;
  
  public static final int buttonNext = 2131296691;
  
  public static final int buttonNextNearest = 2131296692;
  
  public static final int buttonOK = 2131296695;
  
  public static final int buttonOccupationPoint = 2131296696;
  
  public static final int buttonOffAll = 2131296698;
  
  public static final int buttonOffset = 2131296699;
  
  public static final int buttonOnAll = 2131296700;
  
  public static final int buttonOnOff = 2131296701;
  
  public static final int buttonP1 = 2131296703;
  
  public static final int buttonPanel = 2131296708;
  
  public static final int buttonPlay = 2131296712;
  
  public static final int buttonPlus = 2131296713;
  
  public static final int buttonPoint = 2131296714;
  
  public static final int buttonPointFile = 2131296715;
  
  public static final int buttonPosition = 2131296717;
  
  public static final int buttonPowerOff = 2131296718;
  
  public static final int buttonPrev = 2131296719;
  
  public static final int buttonPreview = 2131296720;
  
  public static final int buttonPrevious = 2131296721;
  
  public static final int buttonProcess = 2131296722;
  
  public static final int buttonProcessMode = 2131296723;
  
  public static final int buttonProjectionList = 2131296724;
  
  public static final int buttonRTKBase = 2131296726;
  
  public static final int buttonRTKStart = 2131296727;
  
  public static final int buttonRTKStop = 2131296728;
  
  public static final int buttonRTPK = 2131296729;
  
  public static final int buttonRasterImageSourceSelect = 2131296730;
  
  public static final int buttonReadBaseSettings = 2131296731;
  
  public static final int buttonReadCS = 2131296732;
  
  public static final int buttonReadFromPelteTro = 2131296733;
  
  public static final int buttonReadFromReceiver = 2131296734;
  
  public static final int buttonReadPoint1 = 2131296735;
  
  public static final int buttonReadPoint2 = 2131296736;
  
  public static final int buttonReadRoverSettings = 2131296737;
  
  public static final int buttonRecord = 2131296738;
  
  public static final int buttonRecordAudio = 2131296739;
  
  public static final int buttonRefresh = 2131296743;
  
  public static final int buttonRegister = 2131296744;
  
  public static final int buttonRemove = 2131296745;
  
  public static final int buttonRemoveField = 2131296746;
  
  public static final int buttonRename = 2131296747;
  
  public static final int buttonReplace = 2131296748;
  
  public static final int buttonReset = 2131296750;
  
  public static final int buttonRestore = 2131296751;
  
  public static final int buttonResurvey = 2131296752;
  
  public static final int buttonRoverPointsCount = 2131296753;
  
  public static final int buttonSave = 2131296755;
  
  public static final int buttonScanUHF = 2131296756;
  
  public static final int buttonScopedStorageManager = 2131296757;
  
  public static final int buttonSearch = 2131296759;
  
  public static final int buttonSelect = 2131296761;
  
  public static final int buttonSelectCenterlineFile = 2131296762;
  
  public static final int buttonSelectControlFile = 2131296763;
  
  public static final int buttonSelectFile = 2131296764;
  
  public static final int buttonSelectFromFolder = 2131296765;
  
  public static final int buttonSelectFromMap = 2131296766;
  
  public static final int buttonSelectFromMap1 = 2131296767;
  
  public static final int buttonSelectFromMap1Arc2 = 2131296770;
  
  public static final int buttonSelectFromMap1Arc3 = 2131296771;
  
  public static final int buttonSelectFromMap2 = 2131296772;
  
  public static final int buttonSelectFromMap2Arc2 = 2131296776;
  
  public static final int buttonSelectFromMap2Arc3 = 2131296777;
  
  public static final int buttonSelectFromMap3Arc2 = 2131296779;
  
  public static final int buttonSelectFromMap3Arc3 = 2131296780;
  
  public static final int buttonSelectFromPointList = 2131296781;
  
  public static final int buttonSelectFromPointList1 = 2131296782;
  
  public static final int buttonSelectFromPointList1Arc2 = 2131296785;
  
  public static final int buttonSelectFromPointList1Arc3 = 2131296786;
  
  public static final int buttonSelectFromPointList2 = 2131296787;
  
  public static final int buttonSelectFromPointList2Arc2 = 2131296791;
  
  public static final int buttonSelectFromPointList2Arc3 = 2131296792;
  
  public static final int buttonSelectFromPointList3Arc2 = 2131296794;
  
  public static final int buttonSelectFromPointList3Arc3 = 2131296795;
  
  public static final int buttonSelectFromStakingList = 2131296796;
  
  public static final int buttonSelectImage = 2131296797;
  
  public static final int buttonSelectLeft = 2131296798;
  
  public static final int buttonSelectParameter = 2131296799;
  
  public static final int buttonSelectPoint = 2131296800;
  
  public static final int buttonSelectPoint1 = 2131296801;
  
  public static final int buttonSelectPoint2 = 2131296802;
  
  public static final int buttonSelectPoint3 = 2131296803;
  
  public static final int buttonSelectPolyline = 2131296804;
  
  public static final int buttonSelectRight = 2131296805;
  
  public static final int buttonSelectSyncFolder = 2131296806;
  
  public static final int buttonSelectTemplateDxf = 2131296807;
  
  public static final int buttonSendDebug = 2131296809;
  
  public static final int buttonSetSounds = 2131296815;
  
  public static final int buttonSettiings = 2131296816;
  
  public static final int buttonSignalR = 2131296820;
  
  public static final int buttonSite = 2131296821;
  
  public static final int buttonSiteSettings = 2131296822;
  
  public static final int buttonSleepMode = 2131296823;
  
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
  
  public static final int buttonSourceTable = 2131296842;
  
  public static final int buttonStakeDerscriptions = 2131296843;
  
  public static final int buttonStakeOffsetDerscriptions = 2131296844;
  
  public static final int buttonStakingCutsheets = 2131296845;
  
  public static final int buttonStart = 2131296846;
  
  public static final int buttonStartCorrections = 2131296847;
  
  public static final int buttonStartDebug = 2131296848;
  
  public static final int buttonStartLog = 2131296849;
  
  public static final int buttonStartLogging = 2131296850;
  
  public static final int buttonStartStation = 2131296851;
  
  public static final int buttonStatic = 2131296852;
  
  public static final int buttonStatus = 2131296853;
  
  public static final int buttonStop = 2131296854;
  
  public static final int buttonStopAndGo = 2131296855;
  
  public static final int buttonStopCorrections = 2131296856;
  
  public static final int buttonStopLogging = 2131296857;
  
  public static final int buttonStore = 2131296858;
  
  public static final int buttonStoreOffset = 2131296859;
  
  public static final int buttonStyleRow = 2131296860;
  
  public static final int buttonSurvey = 2131296861;
  
  public static final int buttonSurveyInfo = 2131296862;
  
  public static final int buttonSurveyInfo2 = 2131296863;
  
  public static final int buttonSurveyPoint = 2131296864;
  
  public static final int buttonSyncBothDirection = 2131296866;
  
  public static final int buttonSyncDropbox = 2131296867;
  
  public static final int buttonSyncFromFolder = 2131296868;
  
  public static final int buttonSyncGoogleDrive = 2131296869;
  
  public static final int buttonSyncOneDrive = 2131296870;
  
  public static final int buttonSyncToFolder = 2131296871;
  
  public static final int buttonSystem = 2131296872;
  
  public static final int buttonTSParameters = 2131296874;
  
  public static final int buttonTakePhoto = 2131296875;
  
  public static final int buttonTargetType = 2131296876;
  
  public static final int buttonTest = 2131296877;
  
  public static final int buttonTraj = 2131296879;
  
  public static final int buttonTrajSettings = 2131296880;
  
  public static final int buttonTrajectory = 2131296881;
  
  public static final int buttonUnRegister = 2131296882;
  
  public static final int buttonUp = 2131296883;
  
  public static final int buttonUpdateFromFile = 2131296884;
  
  public static final int buttonUpdateFromInternet = 2131296885;
  
  public static final int buttonUpdateGSMGenericFromInternet = 2131296886;
  
  public static final int buttonUpdateGSMVerizonFromInternet = 2131296887;
  
  public static final int buttonUpdateLatestFromInternet = 2131296888;
  
  public static final int buttonUpdateStableFromInternet = 2131296889;
  
  public static final int buttonUpdateUHFFromInternet = 2131296890;
  
  public static final int buttonUpper = 2131296891;
  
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
  
  public static final int buttonZoomAll = 2131296914;
  
  public static final int buttonZoomIn = 2131296915;
  
  public static final int buttonZoomMinus = 2131296916;
  
  public static final int buttonZoomOut = 2131296917;
  
  public static final int buttonZoomPlus = 2131296918;
  
  public static final int buttonZoomTarget = 2131296919;
  
  public static final int button_add = 2131296920;
  
  public static final int button_anydesk_install = 2131296921;
  
  public static final int button_anydesk_login = 2131296922;
  
  public static final int button_anydesk_run = 2131296923;
  
  public static final int button_delete = 2131296924;
  
  public static final int button_delimiter = 2131296925;
  
  public static final int button_delimiter_ok = 2131296926;
  
  public static final int button_down = 2131296927;
  
  public static final int button_teamviewer_install = 2131296929;
  
  public static final int button_teamviewer_login = 2131296930;
  
  public static final int button_teamviewer_run = 2131296931;
  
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
  
  /**
   * This name differs by one letter from checkBaseInfo, and they are two separate fields: this one
   * is 2131296951 and checkBaseInfo is 2131296979. Names starting with "chech" sort before those
   * starting with "check" because 'h' comes before 'k'.
   */
  public static final int chechBaseInfo = 2131296951;
  
  public static final int chechCorrectInclination = 2131296952;
  
  public static final int chechEventFormat = 2131296953;
  
  public static final int chechGGA = 2131296954;
  
  public static final int chechLogging = 2131296955;
  
  public static final int chechRapid = 2131296956;
  
  public static final int chech_j_community_log = 2131296957;
  
  public static final int chech_j_community_on = 2131296958;
  
  public static final int chech_justinlink_server_log = 2131296959;
  
  public static final int chech_justinlink_server_on = 2131296960;
  
  public static final int chech_mock_location_provider_log = 2131296961;
  
  public static final int chech_mock_location_provider_on = 2131296962;
  
  public static final int chech_mock_location_provider_receiver = 2131296963;
  
  public static final int chech_nethub_server_on = 2131296964;
  
  public static final int chech_ntrip_client_on = 2131296965;
  
  public static final int chech_ntripnethub_server_log = 2131296966;
  
  public static final int chech_opusmail_server_log = 2131296967;
  
  public static final int chech_opusmail_server_on = 2131296968;
  
  public static final int checkAddToCatalog = 2131296969;
  
  public static final int checkAntenna = 2131296970;
  
  public static final int checkAutoLoadMap = 2131296973;
  
  public static final int checkAutoSaveMap = 2131296974;
  
  public static final int checkBDUChangeL1Freq = 2131296975;
  
  public static final int checkBDUTrack = 2131296976;
  
  public static final int checkBDUUse = 2131296977;
  
  public static final int checkBDUView = 2131296978;
  
  /**
   * Distinct from chechBaseInfo (2131296951). Picking the wrong one of these two near-identical
   * names reaches a different id with no compile error.
   */
  public static final int checkBaseInfo = 2131296979;
  
  public static final int checkBetterSettings = 2131296980;
  
  public static final int checkBoxBoschG100CThread = 2131296981;
  
  public static final int checkBoxCatalogPoints = 2131296982;
  
  public static final int checkBoxClusters = 2131296983;
  
  public static final int checkBoxComplexObjects = 2131296984;
  
  public static final int checkBoxDesignPoints = 2131296985;
  
  public static final int checkBoxDropbox = 2131296986;
  
  public static final int checkBoxGGA = 2131296988;
  
  public static final int checkBoxGSA = 2131296989;
  
  public static final int checkBoxGST = 2131296990;
  
  public static final int checkBoxGSV = 2131296991;
  
  public static final int checkBoxGoogleDrive = 2131296992;
  
  public static final int checkBoxJCommunityThread = 2131296996;
  
  public static final int checkBoxJustinLinkThreads = 2131296997;
  
  public static final int checkBoxLocalizationPoints = 2131296998;
  
  public static final int checkBoxLowPowerMode = 2131296999;
  
  public static final int checkBoxNames = 2131297000;
  
  public static final int checkBoxNetHubClientThread = 2131297001;
  
  public static final int checkBoxNtripClientThread = 2131297002;
  
  public static final int checkBoxOPUSMailReaderThread = 2131297003;
  
  public static final int checkBoxOffset = 2131297004;
  
  public static final int checkBoxOneDrive = 2131297005;
  
  public static final int checkBoxPowerOutput = 2131297006;
  
  public static final int checkBoxRCVServerClientThread = 2131297007;
  
  public static final int checkBoxRTKBasesPoints = 2131297008;
  
  public static final int checkBoxReceiverThread = 2131297009;
  
  public static final int checkBoxRingtoneManagerThread = 2131297011;
  
  public static final int checkBoxSmarttipThread = 2131297012;
  
  public static final int checkBoxStatusBarUpdateThread = 2131297013;
  
  public static final int checkBoxSurface = 2131297014;
  
  public static final int checkBoxSurveyModelThread = 2131297015;
  
  public static final int checkBoxSurveyPoints = 2131297016;
  
  public static final int checkBoxTSPoints = 2131297017;
  
  public static final int checkBoxUse = 2131297019;
  
  public static final int checkBoxUseVerticalOffset = 2131297020;
  
  public static final int checkBoxVTG = 2131297021;
  
  public static final int checkBoxZDA = 2131297031;
  
  public static final int checkCAL1 = 2131297032;
  
  public static final int checkCAL2 = 2131297033;
  
  public static final int checkCSFromVRS1 = 2131297034;
  
  public static final int checkCSFromVRS2 = 2131297035;
  
  public static final int checkCSFromVRS3 = 2131297036;
  
  public static final int checkCSFromVRS4 = 2131297037;
  
  public static final int checkCanvasTextCode = 2131297038;
  
  public static final int checkCanvasTextDescriptions = 2131297039;
  
  public static final int checkCanvasTextHeight = 2131297040;
  
  public static final int checkCanvasTextName = 2131297041;
  
  public static final int checkClkCrrSatel = 2131297042;
  
  public static final int checkClockOffset = 2131297043;
  
  public static final int checkConfirmPointSurvey = 2131297044;
  
  public static final int checkControlPoint = 2131297045;
  
  public static final int checkCopyFromFolder = 2131297046;
  
  public static final int checkCurrentLayer = 2131297047;
  
  public static final int checkDebug = 2131297048;
  
  public static final int checkDebugSurvey = 2131297049;
  
  public static final int checkDecimation = 2131297050;
  
  public static final int checkDisplayGraphicIndicator = 2131297051;
  
  public static final int checkEDM = 2131297052;
  
  public static final int checkEastGround = 2131297053;
  
  public static final int checkEastInclination = 2131297054;
  
  public static final int checkEnableDGPS = 2131297055;
  
  public static final int checkFEC = 2131297058;
  
  public static final int checkFECSatel = 2131297059;
  
  public static final int checkFECSimplex = 2131297060;
  
  public static final int checkFECTransparent = 2131297061;
  
  public static final int checkFECTrimtalk450S = 2131297062;
  
  public static final int checkGAL = 2131297063;
  
  public static final int checkGALTrack = 2131297064;
  
  public static final int checkGALUse = 2131297065;
  
  public static final int checkGALView = 2131297066;
  
  public static final int checkGLO = 2131297067;
  
  public static final int checkGLOTrack = 2131297068;
  
  public static final int checkGLOUse = 2131297069;
  
  public static final int checkGLOView = 2131297070;
  
  public static final int checkGPS = 2131297071;
  
  public static final int checkGPSTrack = 2131297072;
  
  public static final int checkGPSUse = 2131297073;
  
  public static final int checkGPSView = 2131297074;
  
  public static final int checkGroupBySystems = 2131297075;
  
  public static final int checkHeightOffset = 2131297076;
  
  public static final int checkHybridRTK = 2131297077;
  
  public static final int checkIRNSSTrack = 2131297078;
  
  public static final int checkIRNSSUse = 2131297079;
  
  public static final int checkIRNSSView = 2131297080;
  
  public static final int checkL1C = 2131297082;
  
  public static final int checkL5 = 2131297083;
  
  public static final int checkLatitude = 2131297084;
  
  public static final int checkLogging = 2131297085;
  
  public static final int checkLongitude = 2131297086;
  
  public static final int checkNorthGround = 2131297087;
  
  public static final int checkNorthInclination = 2131297088;
  
  public static final int checkOn = 2131297089;
  
  public static final int checkOriginEast = 2131297090;
  
  public static final int checkOriginLatLon = 2131297091;
  
  public static final int checkOriginNorth = 2131297092;
  
  public static final int checkOriginNorthEast = 2131297093;
  
  public static final int checkPL1 = 2131297094;
  
  public static final int checkPL2 = 2131297095;
  
  public static final int checkParameterFile = 2131297096;
  
  public static final int checkQZSSTrack = 2131297097;
  
  public static final int checkQZSSUse = 2131297098;
  
  public static final int checkQZSSView = 2131297099;
  
  public static final int checkRaw = 2131297100;
  
  public static final int checkReConfigure = 2131297101;
  
  public static final int checkRecallJobRoadFiles = 2131297102;
  
  public static final int checkRecallWorldImage = 2131297103;
  
  public static final int checkRecordMaximum = 2131297104;
  
  public static final int checkRepeat = 2131297105;
  
  public static final int checkRepeater = 2131297106;
  
  public static final int checkRotation = 2131297107;
  
  public static final int checkSBAS = 2131297108;
  
  public static final int checkSBASTrack = 2131297109;
  
  public static final int checkSBASUse = 2131297110;
  
  public static final int checkSBASView = 2131297111;
  
  public static final int checkSaveResult = 2131297112;
  
  public static final int checkScale = 2131297113;
  
  public static final int checkScrTrimtalk450S = 2131297114;
  
  public static final int checkScrambling = 2131297115;
  
  public static final int checkScramblingSimplex = 2131297116;
  
  public static final int checkScramblingTransparent = 2131297117;
  
  public static final int checkSendEmail = 2131297118;
  
  public static final int checkShare = 2131297119;
  
  public static final int checkShowInvisible = 2131297120;
  
  public static final int checkSignalBDSABOC = 2131297121;
  
  public static final int checkSignalBDSB1C = 2131297122;
  
  public static final int checkSignalBDSB2A = 2131297123;
  
  public static final int checkSignalBDSB2B = 2131297124;
  
  public static final int checkSignalBDSB3 = 2131297125;
  
  public static final int checkSignalBDSL1 = 2131297126;
  
  public static final int checkSignalGALABOC = 2131297127;
  
  public static final int checkSignalGALE1 = 2131297128;
  
  public static final int checkSignalGALE5A = 2131297129;
  
  public static final int checkSignalGALE5B = 2131297130;
  
  public static final int checkSignalGALE6 = 2131297131;
  
  public static final int checkSignalGLOCA = 2131297132;
  
  public static final int checkSignalGLOL2C = 2131297133;
  
  public static final int checkSignalGLOL3 = 2131297134;
  
  public static final int checkSignalGLOP1 = 2131297135;
  
  public static final int checkSignalGLOP2 = 2131297136;
  
  public static final int checkSignalGPSCA = 2131297137;
  
  public static final int checkSignalGPSL1C = 2131297138;
  
  public static final int checkSignalGPSL2C = 2131297139;
  
  public static final int checkSignalGPSL5 = 2131297140;
  
  public static final int checkSignalGPSP1 = 2131297141;
  
  public static final int checkSignalGPSP2 = 2131297142;
  
  public static final int checkSignalQZSSCA = 2131297143;
  
  public static final int checkSignalQZSSL1C = 2131297144;
  
  public static final int checkSignalQZSSL2C = 2131297145;
  
  public static final int checkSignalQZSSL5 = 2131297146;
  
  public static final int checkSignalQZSSL6 = 2131297147;
  
  public static final int checkSignalSBASL1 = 2131297148;
  
  public static final int checkSignalSBASL5 = 2131297149;
  
  public static final int checkStakeoutPattern = 2131297150;
  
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
  
  public static final int checkUseCSFromVrs = 2131297167;
  
  public static final int checkUseControlFile = 2131297168;
  
  public static final int checkUseFeatureCodeForDescriptions = 2131297169;
  
  public static final int checkUseHorizontalAlignment = 2131297170;
  
  public static final int checkUsePreviousFile = 2131297171;
  
  public static final int checkVRS = 2131297172;
  
  public static final int checkVisible = 2131297173;
  
  public static final int checkVoicePromptingInStakeout = 2131297174;
  
  public static final int checkWriteToTextFiles = 2131297175;
  
  public static final int checkZeroInsideGNSS = 2131297176;
  
  public static final int checkbox = 2131297177;
  
  public static final int checkboxAtConnection = 2131297179;
  
  public static final int checkboxMultiRTK = 2131297180;
  
  public static final int checkboxSelect = 2131297181;
  
  public static final int checked = 2131297183;
  
  public static final int chronometer = 2131297184;
  
  public static final int circle3EntButton = 2131297185;
  
  public static final int circle3pButtonRow = 2131297186;
  
  public static final int circleButton = 2131297187;
  
  public static final int circleButtonRow = 2131297188;
  
  public static final int circleEntButton = 2131297189;
  
  public static final int cmpValue = 2131297192;
  
  public static final int cmpView = 2131297193;
  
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
  
  public static final int compassMarkView = 2131297205;
  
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
  
  public static final int debug_window = 2131297225;
  
  public static final int decor_content_parent = 2131297228;
  
  public static final int default_activity_button = 2131297229;
  
  public static final int delButton = 2131297230;
  
  public static final int deleteStyle = 2131297231;
  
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
  
  public static final int drawAlignment = 2131297263;
  
  public static final int drawComplexObjectHeight = 2131297264;
  
  public static final int drawComplexObjectPlain = 2131297265;
  
  public static final int drawSpectrum = 2131297267;
  
  public static final int drawView = 2131297268;
  
  public static final int draw_btn = 2131297269;
  
  public static final int drawcanvas = 2131297270;
  
  public static final int drawing = 2131297272;
  
  public static final int drawopengl = 2131297273;
  
  public static final int duplicateStyle = 2131297274;
  
  public static final int dwgView = 2131297275;
  
  public static final int editAPN = 2131297281;
  
  public static final int editAddress = 2131297282;
  
  public static final int editAlong = 2131297284;
  
  public static final int editAntennaHeight = 2131297288;
  
  public static final int editAntennaVerticalOffset = 2131297289;
  
  public static final int editAtmDryTemperature = 2131297293;
  
  public static final int editAtmPreasurePpm = 2131297294;
  
  public static final int editAtmTemperature = 2131297295;
  
  public static final int editAtmWetTemperature = 2131297296;
  
  public static final int editAzimuth = 2131297297;
  
  public static final int editBackSightAngle = 2131297301;
  
  public static final int editBackSightD = 2131297302;
  
  public static final int editBackSightHA = 2131297303;
  
  public static final int editBackSightVA = 2131297304;
  
  public static final int editBaseURL = 2131297305;
  
  public static final int editBlockSize = 2131297306;
  
  public static final int editCBSTRate = 2131297308;
  
  public static final int editCFNom = 2131297309;
  
  public static final int editCSName = 2131297310;
  
  public static final int editCallSign = 2131297311;
  
  public static final int editCatalogName = 2131297312;
  
  public static final int editCodeComment = 2131297316;
  
  public static final int editCodeName = 2131297317;
  
  public static final int editCodeNumber = 2131297318;
  
  public static final int editCodeValue = 2131297319;
  
  public static final int editConfiguration = 2131297321;
  
  public static final int editConfigurationName = 2131297322;
  
  public static final int editCurrentPosition = 2131297323;
  
  public static final int editDE = 2131297328;
  
  public static final int editDH = 2131297329;
  
  public static final int editDN = 2131297330;
  
  public static final int editDRNom = 2131297331;
  
  public static final int editDefValue = 2131297332;
  
  public static final int editDescription = 2131297338;
  
  public static final int editDescriptionValue = 2131297339;
  
  public static final int editDeviceName = 2131297342;
  
  public static final int editDialup = 2131297343;
  
  public static final int editDistance = 2131297344;
  
  public static final int editDistance1 = 2131297345;
  
  public static final int editDistance2 = 2131297346;
  
  public static final int editE = 2131297347;
  
  public static final int editEast = 2131297348;
  
  public static final int editEastGround = 2131297349;
  
  public static final int editEastInclination = 2131297350;
  
  public static final int editEdit = 2131297360;
  
  public static final int editElevation = 2131297361;
  
  public static final int editElevationMask = 2131297371;
  
  public static final int editElevationMaskLog = 2131297372;
  
  public static final int editEmail = 2131297374;
  
  public static final int editFRule = 2131297376;
  
  public static final int editFeatureName = 2131297377;
  
  public static final int editFileName = 2131297378;
  
  public static final int editFileNameLog = 2131297379;
  
  public static final int editFind = 2131297380;
  
  public static final int editFrequency = 2131297381;
  
  public static final int editGateway = 2131297382;
  
  public static final int editGroupLogin = 2131297385;
  
  public static final int editGroupName = 2131297386;
  
  public static final int editGroupPassword = 2131297387;
  
  public static final int editH = 2131297388;
  
  public static final int editHI = 2131297389;
  
  public static final int editHR = 2131297390;
  
  public static final int editHeight = 2131297391;
  
  public static final int editHeightOffset = 2131297392;
  
  public static final int editHeights = 2131297393;
  
  public static final int editHorizontal = 2131297394;
  
  public static final int editHorizontalOffset = 2131297395;
  
  public static final int editHorizontalValue = 2131297396;
  
  public static final int editIP = 2131297397;
  
  public static final int editId = 2131297398;
  
  public static final int editInterval = 2131297399;
  
  public static final int editJSon = 2131297401;
  
  public static final int editJobComment = 2131297402;
  
  public static final int editJobName = 2131297403;
  
  public static final int editJobOrganization = 2131297404;
  
  public static final int editJobSurveyor = 2131297405;
  
  public static final int editKey = 2131297406;
  
  public static final int editLambda = 2131297408;
  
  public static final int editLatitude = 2131297410;
  
  public static final int editLatitudeOrigin = 2131297411;
  
  public static final int editLayerName = 2131297412;
  
  public static final int editListItem = 2131297413;
  
  public static final int editLogin = 2131297416;
  
  public static final int editLongitude = 2131297418;
  
  public static final int editLongitudeOrigin = 2131297419;
  
  public static final int editMask = 2131297422;
  
  public static final int editMaxLength = 2131297423;
  
  public static final int editMaxValue = 2131297424;
  
  public static final int editMaxWorkingTime = 2131297425;
  
  public static final int editMaximumNumber = 2131297426;
  
  public static final int editMinValue = 2131297428;
  
  public static final int editMinutes = 2131297429;
  
  public static final int editMountPoint = 2131297430;
  
  public static final int editN = 2131297431;
  
  public static final int editName = 2131297432;
  
  public static final int editNetworkPort = 2131297433;
  
  public static final int editNorth = 2131297434;
  
  public static final int editNorthAzimuthValue = 2131297435;
  
  public static final int editNorthGround = 2131297436;
  
  public static final int editNorthInclination = 2131297437;
  
  public static final int editOffset = 2131297449;
  
  public static final int editOffsetAzimuth = 2131297452;
  
  public static final int editOriginEast = 2131297454;
  
  public static final int editOriginNorth = 2131297455;
  
  public static final int editParameterFile = 2131297459;
  
  public static final int editPassword = 2131297460;
  
  public static final int editPhone = 2131297462;
  
  public static final int editPinCode = 2131297463;
  
  public static final int editPointCode = 2131297464;
  
  public static final int editPointDescription = 2131297465;
  
  public static final int editPointE = 2131297466;
  
  public static final int editPointEast = 2131297467;
  
  public static final int editPointH = 2131297468;
  
  public static final int editPointHeight = 2131297469;
  
  public static final int editPointID = 2131297470;
  
  public static final int editPointID1 = 2131297471;
  
  public static final int editPointID1Arc2 = 2131297472;
  
  public static final int editPointID1Arc3 = 2131297473;
  
  public static final int editPointID2 = 2131297474;
  
  public static final int editPointID2Arc3 = 2131297475;
  
  public static final int editPointID3Arc2 = 2131297477;
  
  public static final int editPointID3Arc3 = 2131297478;
  
  public static final int editPointN = 2131297481;
  
  public static final int editPointName = 2131297482;
  
  public static final int editPointNorth = 2131297483;
  
  public static final int editPointUp = 2131297484;
  
  public static final int editPrismOffset = 2131297485;
  
  public static final int editProjectId = 2131297486;
  
  public static final int editRTPK = 2131297488;
  
  public static final int editRadius = 2131297489;
  
  public static final int editReadings = 2131297490;
  
  public static final int editRepeatHours = 2131297492;
  
  public static final int editRepeatMinutes = 2131297493;
  
  public static final int editRodHeight = 2131297495;
  
  public static final int editRotation = 2131297497;
  
  public static final int editSCRV = 2131297499;
  
  public static final int editSSID = 2131297500;
  
  public static final int editScale = 2131297501;
  
  public static final int editScaleFactor = 2131297502;
  
  public static final int editSearch = 2131297503;
  
  public static final int editSeconds = 2131297504;
  
  public static final int editSettingsName = 2131297505;
  
  public static final int editSiteCode = 2131297509;
  
  public static final int editSiteDescription = 2131297510;
  
  public static final int editSiteName = 2131297511;
  
  public static final int editSlope = 2131297512;
  
  public static final int editStartingPointId = 2131297513;
  
  public static final int editStation = 2131297514;
  
  public static final int editTSName = 2131297516;
  
  public static final int editTenantId = 2131297518;
  
  public static final int editText = 2131297519;
  
  public static final int editText1 = 2131297520;
  
  public static final int editTextAntennaHeight = 2131297522;
  
  public static final int editTextAntennaId = 2131297523;
  
  public static final int editTextContents = 2131297525;
  
  public static final int editTextDialogUserInput = 2131297526;
  
  public static final int editTextJPSFileName = 2131297527;
  
  public static final int editTextStyleName = 2131297528;
  
  public static final int editTextTitle = 2131297529;
  
  public static final int editTextValue = 2131297530;
  
  public static final int editTime = 2131297531;
  
  public static final int editTrajName = 2131297533;
  
  public static final int editUpdateInterval = 2131297535;
  
  public static final int editUserCADDrawingFilename = 2131297536;
  
  public static final int editUserDefined = 2131297537;
  
  public static final int editUserLogin = 2131297538;
  
  public static final int editUserName = 2131297539;
  
  public static final int editUserPassword = 2131297540;
  
  public static final int editUserTiledMapFilename = 2131297541;
  
  public static final int editVertical = 2131297542;
  
  public static final int editVerticalOffset = 2131297543;
  
  public static final int editWiFiPassword = 2131297546;
  
  public static final int editXML = 2131297547;
  
  public static final int edit_j_community = 2131297548;
  
  public static final int edit_justinlink_server_host = 2131297549;
  
  public static final int edit_mock_location_provider = 2131297550;
  
  public static final int edit_mock_location_provider_receiver = 2131297551;
  
  public static final int edit_ntripnethub_host = 2131297552;
  
  public static final int edit_opusmail_server_host = 2131297553;
  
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
  
  /**
   * The weekday ids are spread by name order, not by week order: friday 2131297602, monday
   * 2131297938, saturday 2131298252, sunday 2131298503, thursday 2131299712, tuesday 2131299743,
   * wednesday 2131299784. A day number cannot be mapped to its id by arithmetic.
   */
  public static final int friday = 2131297602;
  
  public static final int ghost_view = 2131297603;
  
  public static final int gmlTextField = 2131297604;
  
  public static final int go_button = 2131297605;
  
  public static final int googleMapControls = 2131297607;
  
  public static final int greenButton = 2131297610;
  
  /**
   * This name is a separate field from gridview (2131297617), since identifiers are
   * case-sensitive. Referencing one instead of the other silently addresses a different id.
   */
  public static final int gridView1 = 2131297611;
  
  public static final int gridViewImages = 2131297612;
  
  public static final int grid_item_image = 2131297614;
  
  public static final int grid_item_text = 2131297615;
  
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
  
  public static final int headerMeasurements = 2131297643;
  
  public static final int headerRow = 2131297644;
  
  public static final int headerSignals = 2131297645;
  
  public static final int headerTrack = 2131297646;
  
  public static final int headerUse = 2131297647;
  
  public static final int headerView = 2131297648;
  
  public static final int headerViewSats = 2131297649;
  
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
  
  public static final int imageBattery = 2131297668;
  
  public static final int imageButton1 = 2131297669;
  
  public static final int imageButtonBaseRover = 2131297670;
  
  public static final int imageButtonConnect = 2131297671;
  
  public static final int imageButtonDelete = 2131297672;
  
  public static final int imageButtonRecord = 2131297673;
  
  public static final int imageConnect = 2131297674;
  
  public static final int imageLogin = 2131297675;
  
  public static final int imageMethod = 2131297676;
  
  public static final int imagePDOP = 2131297677;
  
  public static final int imagePath = 2131297678;
  
  public static final int imageRadioLink = 2131297680;
  
  public static final int imageRecording = 2131297681;
  
  public static final int imageSatellites = 2131297684;
  
  public static final int imageScan = 2131297685;
  
  public static final int imageSearch = 2131297686;
  
  public static final int imageSite = 2131297687;
  
  public static final int imageSolutionType = 2131297688;
  
  public static final int imageSolutionType2 = 2131297689;
  
  public static final int imageTraj = 2131297690;
  
  public static final int imageView = 2131297691;
  
  public static final int imageView1 = 2131297692;
  
  public static final int imageViewAutoBalance = 2131297693;
  
  public static final int imageViewBattery = 2131297694;
  
  public static final int imageViewDropBox = 2131297695;
  
  public static final int imageViewExpDown = 2131297696;
  
  public static final int imageViewExpUp = 2131297697;
  
  public static final int imageViewFocus = 2131297698;
  
  public static final int imageViewGoogleDrive1 = 2131297699;
  
  public static final int imageViewHand = 2131297700;
  
  public static final int imageViewMeasure = 2131297702;
  
  public static final int imageViewOnOff = 2131297704;
  
  public static final int imageViewOneDrive1 = 2131297705;
  
  public static final int imageViewSats = 2131297707;
  
  public static final int imageViewSystem = 2131297708;
  
  public static final int imageViewZoomMinus = 2131297709;
  
  public static final int imageViewZoomPlus = 2131297710;
  
  public static final int info = 2131297712;
  
  public static final int infoButton = 2131297713;
  
  public static final int info_text = 2131297714;
  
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
  
  public static final int laoutMeasurments1 = 2131297735;
  
  public static final int laoutMeasurments2 = 2131297736;
  
  public static final int laoutSatelliteNumbers = 2131297737;
  
  public static final int largeLabel = 2131297738;
  
  public static final int large_brush = 2131297739;
  
  public static final int laserposition = 2131297740;
  
  public static final int lastName = 2131297741;
  
  public static final int last_point_names_row = 2131297742;
  
  public static final int last_point_names_row_header = 2131297743;
  
  public static final int layerButton = 2131297744;
  
  public static final int layerButtonRow = 2131297745;
  
  public static final int layerSpinner = 2131297746;
  
  public static final int layerTextField = 2131297747;
  
  public static final int layerView = 2131297748;
  
  public static final int layersTable = 2131297749;
  
  /**
   * This name is a separate field from layoutAll (2131297757), even though the spellings are
   * close. This one holds 2131297750.
   */
  public static final int layouAll = 2131297750;
  
  public static final int layout1 = 2131297752;
  
  public static final int layoutAlignment = 2131297753;
  
  public static final int layoutAlignmentAndControls = 2131297754;
  
  public static final int layoutAlignmentByAlignment = 2131297755;
  
  public static final int layoutAlignmentByPoints = 2131297756;
  
  /**
   * Distinct from layouAll (2131297750). The two values are seven apart because other layout names
   * sort between them.
   */
  public static final int layoutAll = 2131297757;
  
  public static final int layoutAngleDistance = 2131297758;
  
  public static final int layoutAntennaAndSettingsButtons = 2131297759;
  
  public static final int layoutAntennaSettings = 2131297760;
  
  public static final int layoutArc2 = 2131297761;
  
  public static final int layoutArc3 = 2131297762;
  
  public static final int layoutBottom = 2131297763;
  
  public static final int layoutBulleye = 2131297764;
  
  public static final int layoutButtons = 2131297765;
  
  public static final int layoutCode = 2131297766;
  
  public static final int layoutCompass = 2131297767;
  
  public static final int layoutCompassButtons = 2131297768;
  
  public static final int layoutConnectedMethod = 2131297769;
  
  public static final int layoutControlFile = 2131297771;
  
  public static final int layoutControls = 2131297772;
  
  public static final int layoutCoordinateTypes = 2131297773;
  
  public static final int layoutCoordinates = 2131297774;
  
  public static final int layoutDataSource = 2131297776;
  
  public static final int layoutDescription = 2131297777;
  
  public static final int layoutDevice = 2131297778;
  
  public static final int layoutDevices = 2131297779;
  
  public static final int layoutDistance = 2131297780;
  
  public static final int layoutEdit = 2131297781;
  
  public static final int layoutEditDistanceAzimuth = 2131297782;
  
  public static final int layoutEpochs = 2131297783;
  
  public static final int layoutFeatures = 2131297784;
  
  public static final int layoutFind = 2131297785;
  
  public static final int layoutFormat = 2131297786;
  
  public static final int layoutGeneral = 2131297787;
  
  public static final int layoutHorisontalScrollControls = 2131297788;
  
  public static final int layoutIntersection = 2131297789;
  
  public static final int layoutLeft = 2131297790;
  
  public static final int layoutLevelCompass = 2131297791;
  
  public static final int layoutLevelCompass2 = 2131297792;
  
  public static final int layoutLevelCompassLarge = 2131297793;
  
  public static final int layoutLevelCompassLevelAndHRTKSmall = 2131297794;
  
  public static final int layoutLevelCompassSmall = 2131297795;
  
  public static final int layoutLevelCompassVerySmall = 2131297796;
  
  public static final int layoutLevelMultiRTK = 2131297797;
  
  public static final int layoutLevels = 2131297798;
  
  public static final int layoutLevelsButtons = 2131297799;
  
  public static final int layoutLine = 2131297800;
  
  public static final int layoutLinePoint2 = 2131297801;
  
  public static final int layoutLogHistory = 2131297802;
  
  public static final int layoutLogging = 2131297803;
  
  public static final int layoutLogin = 2131297804;
  
  public static final int layoutMethod = 2131297808;
  
  public static final int layoutModel = 2131297809;
  
  public static final int layoutMore = 2131297810;
  
  public static final int layoutMountPoint = 2131297811;
  
  public static final int layoutName = 2131297812;
  
  public static final int layoutNameDescription = 2131297813;
  
  public static final int layoutNtrip = 2131297814;
  
  public static final int layoutOffset = 2131297817;
  
  public static final int layoutOffsets = 2131297818;
  
  public static final int layoutOptions = 2131297819;
  
  public static final int layoutPeterMenu = 2131297821;
  
  public static final int layoutPeterStakeout = 2131297822;
  
  public static final int layoutPhotoImage = 2131297823;
  
  public static final int layoutPointDetails = 2131297824;
  
  public static final int layoutPointSelected = 2131297825;
  
  public static final int layoutPosition = 2131297826;
  
  public static final int layoutPrevNext = 2131297827;
  
  public static final int layoutRTK = 2131297829;
  
  public static final int layoutRight = 2131297832;
  
  public static final int layoutScan = 2131297833;
  
  public static final int layoutSignalsBDS = 2131297837;
  
  public static final int layoutSignalsGAL = 2131297838;
  
  public static final int layoutSignalsGLO = 2131297839;
  
  public static final int layoutSignalsGPS = 2131297840;
  
  public static final int layoutSignalsQZSS = 2131297841;
  
  public static final int layoutSignalsSBAS = 2131297842;
  
  public static final int layoutSkyplot = 2131297843;
  
  public static final int layoutSource = 2131297844;
  
  public static final int layoutStake = 2131297845;
  
  public static final int layoutStakeout = 2131297846;
  
  public static final int layoutStartStop = 2131297847;
  
  public static final int layoutSurvey = 2131297848;
  
  public static final int layoutSurveyControls = 2131297849;
  
  public static final int layoutSystem = 2131297850;
  
  public static final int layoutTable = 2131297851;
  
  public static final int layoutTexts = 2131297852;
  
  public static final int layoutTexts2 = 2131297853;
  
  public static final int layoutTime = 2131297854;
  
  public static final int layoutTopPeter = 2131297855;
  
  public static final int layoutZoomButtons = 2131297857;
  
  public static final int layout_photo = 2131297860;
  
  public static final int layout_root = 2131297861;
  
  public static final int lblListHeader = 2131297862;
  
  public static final int lblListHeader2 = 2131297863;
  
  public static final int lblListItem = 2131297864;
  
  public static final int left = 2131297865;
  
  public static final int levelMarkView = 2131297866;
  
  public static final int levelValue = 2131297867;
  
  public static final int levelView = 2131297868;
  
  public static final int light = 2131297869;
  
  public static final int line1 = 2131297870;
  
  public static final int line3 = 2131297871;
  
  public static final int lineButton = 2131297872;
  
  public static final int lineTypeSpinner = 2131297873;
  
  public static final int linearLayout = 2131297875;
  
  public static final int linearLayoutButtons = 2131297877;
  
  public static final int listLayers = 2131297880;
  
  public static final int listMode = 2131297881;
  
  public static final int listNmea = 2131297882;
  
  public static final int listView1 = 2131297884;
  
  public static final int listView2 = 2131297885;
  
  public static final int listViewBackPoints = 2131297886;
  
  public static final int listViewBase = 2131297887;
  
  public static final int listViewCoords = 2131297888;
  
  public static final int listViewEnumValues = 2131297889;
  
  public static final int listViewFeatures = 2131297890;
  
  public static final int listViewInfo = 2131297891;
  
  public static final int listViewLeft = 2131297892;
  
  public static final int listViewPoints = 2131297893;
  
  public static final int listViewRight = 2131297894;
  
  public static final int listViewSamples = 2131297895;
  
  /**
   * The five scroll ids run consecutively in text order: the plain name is 2131297896, 1 is
   * 2131297897, 2 is 2131297898, Left is 2131297899 and Right is 2131297900.
   */
  public static final int listViewScroll = 2131297896;
  
  public static final int listViewScroll1 = 2131297897;
  
  public static final int listViewScroll2 = 2131297898;
  
  public static final int listViewScrollLeft = 2131297899;
  
  public static final int listViewScrollRight = 2131297900;
  
  public static final int list_item = 2131297901;
  
  public static final int list_point_survey_info = 2131297905;
  
  public static final int list_points = 2131297906;
  
  public static final int list_value = 2131297907;
  
  public static final int listview = 2131297908;
  
  public static final int listviewFeatures = 2131297909;
  
  public static final int locButton = 2131297910;
  
  public static final int lockStyle = 2131297911;
  
  public static final int loginTextField = 2131297913;
  
  public static final int lvlView = 2131297914;
  
  public static final int magentaButton = 2131297915;
  
  public static final int mainContainer = 2131297917;
  
  public static final int map = 2131297918;
  
  public static final int mapTypeButton = 2131297919;
  
  public static final int mapTypeButtonRow = 2131297920;
  
  /**
   * This name and mapview differ only in case, and they hold different values: 2131297921 here and
   * 2131297926 there.
   */
  public static final int mapView = 2131297921;
  
  public static final int map_container = 2131297922;
  
  public static final int map_tools = 2131297923;
  
  public static final int maplayout = 2131297924;
  
  public static final int maptoolslayout = 2131297925;
  
  /**
   * This field is separate from mapView (2131297921). The lowercase 'v' sorts after 'V', which
   * places this value above maplayout and maptoolslayout.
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
  
  public static final int nearestMagnetOff = 2131298004;
  
  public static final int nearestMagnetOn = 2131298005;
  
  public static final int new_btn = 2131298007;
  
  public static final int next = 2131298008;
  
  public static final int node_header = 2131298010;
  
  public static final int node_items = 2131298011;
  
  public static final int node_value = 2131298012;
  
  public static final int none = 2131298013;
  
  public static final int normal = 2131298014;
  
  public static final int notification_background = 2131298015;
  
  public static final int notification_main_column = 2131298016;
  
  public static final int notification_main_column_container = 2131298017;
  
  public static final int oaf_item = 2131298018;
  
  public static final int off = 2131298019;
  
  public static final int offsetAlongLine = 2131298020;
  
  public static final int offsetAverage = 2131298021;
  
  public static final int offsetButton = 2131298022;
  
  public static final int offsetButtonRow = 2131298023;
  
  public static final int offsetFastTrajectory = 2131298024;
  
  public static final int offsetIntersection = 2131298025;
  
  public static final int offsetNone = 2131298026;
  
  public static final int offsetOffLine = 2131298027;
  
  public static final int offsetPerpendicular = 2131298028;
  
  public static final int offsetPoint = 2131298029;
  
  public static final int offsetStakeoutLine = 2131298030;
  
  public static final int offsetStakeoutPoint = 2131298031;
  
  public static final int offsetStakeoutSurface = 2131298032;
  
  public static final int offsetTrajectory = 2131298033;
  
  public static final int offsetTraverse = 2131298034;
  
  public static final int okButton = 2131298035;
  
  public static final int on = 2131298036;
  
  public static final int openButton = 2131298037;
  
  public static final int opusmain = 2131298038;
  
  public static final int organize_view = 2131298039;
  
  public static final int osmmap = 2131298040;
  
  public static final int otherViews = 2131298041;
  
  public static final int outline = 2131298042;
  
  public static final int paint_colors = 2131298048;
  
  public static final int parallax = 2131298049;
  
  public static final int parentPanel = 2131298051;
  
  public static final int parent_container = 2131298053;
  
  public static final int parent_matrix = 2131298054;
  
  public static final int passTextField = 2131298055;
  
  public static final int path = 2131298056;
  
  public static final int pathTextField = 2131298058;
  
  /**
   * The suffixes sort as text, not as numbers, so the order is 1, 16, 2, 32, 4, 8. Their values
   * are 2131298060, 2131298061, 2131298062, 2131298063, 2131298064 and 2131298065. For example,
   * pgErr2 is 2 above pgErr1, not 1.
   */
  public static final int pgErr1 = 2131298060;
  
  public static final int pgErr16 = 2131298061;
  
  public static final int pgErr2 = 2131298062;
  
  public static final int pgErr32 = 2131298063;
  
  public static final int pgErr4 = 2131298064;
  
  public static final int pgErr8 = 2131298065;
  
  public static final int pin = 2131298066;
  
  public static final int pitchView = 2131298067;
  
  public static final int plusButton = 2131298068;
  
  public static final int pntButton = 2131298069;
  
  public static final int pntButtonRow = 2131298070;
  
  public static final int pointDetails = 2131298071;
  
  public static final int pointViewButton = 2131298072;
  
  public static final int pointViewButtonRow = 2131298073;
  
  public static final int point_list = 2131298074;
  
  public static final int poleHeight = 2131298076;
  
  public static final int polyButton = 2131298077;
  
  public static final int polyButtonRow = 2131298078;
  
  public static final int posButton = 2131298079;
  
  public static final int posButtonRow = 2131298080;
  
  public static final int posView = 2131298081;
  
  public static final int prefimage = 2131298084;
  
  public static final int previous = 2131298085;
  
  public static final int progressBarCompass = 2131298087;
  
  public static final int progressBarGyro = 2131298088;
  
  public static final int progressBarLevels = 2131298089;
  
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
  
  public static final int radioByAngles = 2131298110;
  
  public static final int radioByDistances = 2131298111;
  
  public static final int radioCanvas = 2131298114;
  
  public static final int radioDwgColorBlack = 2131298121;
  
  public static final int radioDwgColorDkGrey = 2131298122;
  
  public static final int radioDwgColorLtGrey = 2131298123;
  
  public static final int radioDwgColorWhite = 2131298124;
  
  public static final int radioExternalAndScopedStorage = 2131298125;
  
  public static final int radioExternalStorage = 2131298126;
  
  public static final int radioFromController = 2131298130;
  
  public static final int radioFromReceiver = 2131298131;
  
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
  
  public static final int reMeasure = 2131298194;
  
  public static final int recalculateButton = 2131298195;
  
  public static final int recycler_view = 2131298197;
  
  public static final int redButton = 2131298198;
  
  public static final int register_peltetro = 2131298200;
  
  public static final int relativeLayout01 = 2131298201;
  
  public static final int renameStyle = 2131298202;
  
  public static final int reset_all_tokens = 2131298203;
  
  public static final int reset_parameters = 2131298204;
  
  public static final int reset_token = 2131298205;
  
  public static final int right = 2131298207;
  
  public static final int right_icon = 2131298208;
  
  public static final int right_side = 2131298209;
  
  /**
   * The row ids follow text order: rowPosition1 is 2131298210, rowPosition10 to rowPosition13 take
   * 2131298211 to 2131298214, and rowPosition2 comes at 2131298215. The P rows follow rowPosition9
   * (2131298222) at 2131298223, 2131298224 and 2131298225.
   */
  public static final int rowPosition1 = 2131298210;
  
  public static final int rowPosition10 = 2131298211;
  
  public static final int rowPosition11 = 2131298212;
  
  public static final int rowPosition12 = 2131298213;
  
  public static final int rowPosition13 = 2131298214;
  
  /**
   * This value, 2131298215, is five above rowPosition1 because four two-digit names sort between
   * them.
   */
  public static final int rowPosition2 = 2131298215;
  
  public static final int rowPosition3 = 2131298216;
  
  public static final int rowPosition4 = 2131298217;
  
  public static final int rowPosition5 = 2131298218;
  
  public static final int rowPosition6 = 2131298219;
  
  public static final int rowPosition7 = 2131298220;
  
  public static final int rowPosition8 = 2131298221;
  
  public static final int rowPosition9 = 2131298222;
  
  public static final int rowPositionP1 = 2131298223;
  
  public static final int rowPositionP2 = 2131298224;
  
  public static final int rowPositionP3 = 2131298225;
  
  public static final int sat_image = 2131298226;
  
  /**
   * Uppercase letters sort before lowercase ones inside this group. sat_textAZ (2131298227) comes
   * before sat_textAntenna (2131298228), and sat_textdDoppl (2131298247) comes after
   * sat_textStatus (2131298246).
   */
  public static final int sat_textAZ = 2131298227;
  
  public static final int sat_textAntenna = 2131298228;
  
  public static final int sat_textDoppl1 = 2131298229;
  
  public static final int sat_textDoppl2 = 2131298230;
  
  public static final int sat_textEL = 2131298231;
  
  public static final int sat_textHU = 2131298232;
  
  public static final int sat_textImage = 2131298233;
  
  public static final int sat_textL1C = 2131298234;
  
  public static final int sat_textL1CA = 2131298235;
  
  public static final int sat_textL1P = 2131298236;
  
  public static final int sat_textL2C = 2131298237;
  
  public static final int sat_textL2P = 2131298238;
  
  public static final int sat_textL5 = 2131298239;
  
  public static final int sat_textN = 2131298240;
  
  public static final int sat_textNumber = 2131298241;
  
  public static final int sat_textRange1 = 2131298242;
  
  public static final int sat_textRange2 = 2131298243;
  
  public static final int sat_textSNR1 = 2131298244;
  
  public static final int sat_textSNR2 = 2131298245;
  
  public static final int sat_textStatus = 2131298246;
  
  public static final int sat_textdDoppl = 2131298247;
  
  public static final int sat_textdRange = 2131298248;
  
  public static final int satellite = 2131298249;
  
  public static final int satellite_row = 2131298250;
  
  public static final int satellite_row_header = 2131298251;
  
  public static final int saturday = 2131298252;
  
  public static final int save_btn = 2131298253;
  
  public static final int save_image_matrix = 2131298254;
  
  public static final int save_log = 2131298255;
  
  public static final int save_non_transition_alpha = 2131298256;
  
  public static final int save_scale_type = 2131298257;
  
  public static final int schemeTextField = 2131298259;
  
  public static final int screen = 2131298260;
  
  public static final int scrollAdditionalViews = 2131298262;
  
  public static final int scrollAdditionalViewsV = 2131298263;
  
  public static final int scrollIndicatorDown = 2131298265;
  
  public static final int scrollIndicatorUp = 2131298266;
  
  public static final int scrollList = 2131298267;
  
  public static final int scrollView = 2131298268;
  
  public static final int scrollable = 2131298269;
  
  /**
   * This name and scrollList are separate fields: this one is 2131298271 and scrollList is
   * 2131298267.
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
  
  public static final int show_clusters = 2131298298;
  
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
  
  public static final int source_table_row = 2131298314;
  
  public static final int source_table_row_header = 2131298315;
  
  public static final int spacer = 2131298316;
  
  public static final int spinneAzimuthReference = 2131298317;
  
  public static final int spinner = 2131298318;
  
  public static final int spinner1 = 2131298319;
  
  public static final int spinnerAimPort = 2131298321;
  
  public static final int spinnerAlignment = 2131298322;
  
  public static final int spinnerAngleEntryAndDisplay = 2131298323;
  
  public static final int spinnerAngles = 2131298324;
  
  public static final int spinnerAntennaHeightType = 2131298325;
  
  public static final int spinnerAntennaID = 2131298326;
  
  public static final int spinnerAntennaInputType = 2131298327;
  
  public static final int spinnerArchiveFolder = 2131298328;
  
  public static final int spinnerAvailableDevices = 2131298329;
  
  public static final int spinnerAzimuth = 2131298330;
  
  public static final int spinnerBaseCorrections = 2131298331;
  
  public static final int spinnerBatteryChargingMode = 2131298332;
  
  public static final int spinnerBaudRate = 2131298333;
  
  public static final int spinnerCatalog = 2131298334;
  
  public static final int spinnerCatalogs = 2131298335;
  
  public static final int spinnerChannel = 2131298336;
  
  public static final int spinnerColor = 2131298337;
  
  public static final int spinnerCompatibilitySatel = 2131298338;
  
  public static final int spinnerConfigurations = 2131298339;
  
  public static final int spinnerConnectedTo = 2131298340;
  
  public static final int spinnerConnectionMethod = 2131298341;
  
  public static final int spinnerCoordinateSystem = 2131298343;
  
  public static final int spinnerCoordinateSystemOrder = 2131298344;
  
  public static final int spinnerCorrectionPeriod = 2131298345;
  
  public static final int spinnerCorrectionSource = 2131298346;
  
  public static final int spinnerCorrectionType = 2131298347;
  
  public static final int spinnerCourseSource = 2131298348;
  
  public static final int spinnerCurrentLayer = 2131298349;
  
  public static final int spinnerCutsheet = 2131298350;
  
  public static final int spinnerDHCP = 2131298351;
  
  public static final int spinnerDPOSEngine = 2131298352;
  
  public static final int spinnerDPOSNetwork = 2131298353;
  
  public static final int spinnerDPOSServer = 2131298354;
  
  public static final int spinnerDataSource = 2131298355;
  
  public static final int spinnerDate = 2131298356;
  
  public static final int spinnerDecimation = 2131298357;
  
  public static final int spinnerDeviceType = 2131298358;
  
  public static final int spinnerDevices = 2131298359;
  
  public static final int spinnerDirectionArc2 = 2131298360;
  
  public static final int spinnerDistance = 2131298362;
  
  public static final int spinnerDistanceObservationDisplay = 2131298363;
  
  public static final int spinnerField = 2131298364;
  
  public static final int spinnerFile = 2131298365;
  
  public static final int spinnerHeightComputationMethod = 2131298368;
  
  public static final int spinnerHeightType = 2131298369;
  
  public static final int spinnerHorizontalObservationDisplay = 2131298370;
  
  public static final int spinnerHotStart = 2131298371;
  
  public static final int spinnerIncrementPointIds = 2131298372;
  
  public static final int spinnerLR = 2131298373;
  
  public static final int spinnerLatLonFormat = 2131298374;
  
  public static final int spinnerLatLong = 2131298375;
  
  public static final int spinnerLayer = 2131298376;
  
  public static final int spinnerLeftRight = 2131298377;
  
  public static final int spinnerLibraries = 2131298378;
  
  public static final int spinnerLineMethod = 2131298379;
  
  public static final int spinnerLinetype = 2131298380;
  
  public static final int spinnerLoggingRate = 2131298381;
  
  public static final int spinnerLoggingRateLog = 2131298382;
  
  public static final int spinnerLogin = 2131298383;
  
  public static final int spinnerM1 = 2131298384;
  
  public static final int spinnerM2 = 2131298385;
  
  public static final int spinnerM3 = 2131298386;
  
  public static final int spinnerMarkType = 2131298387;
  
  public static final int spinnerMaxWorkingTime = 2131298388;
  
  public static final int spinnerMeasureUnits = 2131298389;
  
  public static final int spinnerMeasurementType = 2131298390;
  
  public static final int spinnerMethod = 2131298391;
  
  public static final int spinnerModulation = 2131298393;
  
  public static final int spinnerModulationSatel = 2131298394;
  
  public static final int spinnerModulationSimplex = 2131298395;
  
  public static final int spinnerModulationTT450SHW = 2131298396;
  
  public static final int spinnerModulationTransparent = 2131298397;
  
  public static final int spinnerModulationTrimmark3 = 2131298398;
  
  public static final int spinnerModulationTrimmarkII = 2131298399;
  
  public static final int spinnerModulationTrimtalk450S = 2131298400;
  
  public static final int spinnerMultiRTKEngines = 2131298401;
  
  public static final int spinnerOccupationTime = 2131298402;
  
  public static final int spinnerOrientation = 2131298403;
  
  public static final int spinnerOriginPointLatLon = 2131298404;
  
  public static final int spinnerOriginPointNorthEast = 2131298405;
  
  public static final int spinnerOutFormat = 2131298406;
  
  public static final int spinnerOutputData = 2131298407;
  
  public static final int spinnerOutputFormat = 2131298408;
  
  public static final int spinnerOutputPower = 2131298409;
  
  public static final int spinnerOutputPowerEU = 2131298410;
  
  public static final int spinnerOutputPowerUSA = 2131298411;
  
  public static final int spinnerPeriod = 2131298412;
  
  public static final int spinnerPoint2Arc2 = 2131298414;
  
  public static final int spinnerPort = 2131298415;
  
  public static final int spinnerPrecision = 2131298416;
  
  public static final int spinnerPreferenceSource = 2131298417;
  
  public static final int spinnerProcessMode = 2131298418;
  
  public static final int spinnerProjection = 2131298419;
  
  public static final int spinnerProtocol = 2131298420;
  
  public static final int spinnerReferenceFrame = 2131298422;
  
  public static final int spinnerRegistrationMode = 2131298423;
  
  public static final int spinnerReportFormat = 2131298424;
  
  public static final int spinnerRinexVersion = 2131298425;
  
  public static final int spinnerS = 2131298426;
  
  public static final int spinnerSimCard = 2131298430;
  
  public static final int spinnerSize = 2131298433;
  
  public static final int spinnerSlopeEntryAndDisplay = 2131298434;
  
  public static final int spinnerSort = 2131298435;
  
  public static final int spinnerSource = 2131298437;
  
  public static final int spinnerSpacingSimplex = 2131298438;
  
  public static final int spinnerStationDisplay = 2131298442;
  
  public static final int spinnerSurfaceModel = 2131298443;
  
  public static final int spinnerTime = 2131298446;
  
  public static final int spinnerToDo = 2131298447;
  
  public static final int spinnerType = 2131298448;
  
  public static final int spinnerTypeOfAlignment = 2131298449;
  
  public static final int spinnerUnits = 2131298450;
  
  public static final int spinnerUseEpochs = 2131298451;
  
  public static final int spinnerValue = 2131298452;
  
  public static final int spinnerVerticalObservationDisplay = 2131298453;
  
  public static final int spinnerViewSats = 2131298454;
  
  public static final int spinnerWiFiMode = 2131298455;
  
  public static final int spinnerWifiSecurity = 2131298456;
  
  public static final int spinnerZone = 2131298457;
  
  /**
   * This value, 2131298458, directly follows spinnerZone (2131298457). The lowercase 's' after
   * "spinner" sorts after every capital letter, so the spinnerspacing names trail the rest of the
   * spinner group.
   */
  public static final int spinnerspacingSatel = 2131298458;
  
  public static final int spinnerspacingTT450SHW = 2131298459;
  
  public static final int spinnerspacingTransparent = 2131298460;
  
  public static final int spinnerspacingTrimmark3 = 2131298461;
  
  public static final int spinnerspacingTrimmarkII = 2131298462;
  
  public static final int spinnerspacingTrimtalk450S = 2131298463;
  
  public static final int split_action_bar = 2131298466;
  
  public static final int src_atop = 2131298470;
  
  public static final int src_in = 2131298471;
  
  public static final int src_over = 2131298472;
  
  public static final int stakeSurvey = 2131298473;
  
  public static final int stakeout_ar = 2131298474;
  
  public static final int stakeout_bar = 2131298475;
  
  public static final int stakeout_eye = 2131298476;
  
  public static final int stakeout_line = 2131298477;
  
  public static final int stakeout_new_point = 2131298478;
  
  public static final int stakeout_next_target = 2131298479;
  
  public static final int stakeout_settings = 2131298480;
  
  public static final int stakeout_surface = 2131298481;
  
  /**
   * This value, 2131298482, lies between stakeout_surface (2131298481) and start (2131298483),
   * following plain text order.
   */
  public static final int standard = 2131298482;
  
  public static final int start = 2131298483;
  
  public static final int statusBar = 2131298488;
  
  public static final int statusRow2 = 2131298489;
  
  public static final int statusRow5 = 2131298490;
  
  public static final int statusRow6 = 2131298491;
  
  public static final int statusView = 2131298492;
  
  public static final int status_bar_and_map_tools = 2131298494;
  
  public static final int status_bar_container = 2131298495;
  
  public static final int status_bar_latest_event_content = 2131298496;
  
  public static final int stretch = 2131298499;
  
  public static final int stringsLayout = 2131298500;
  
  public static final int submenuarrow = 2131298501;
  
  public static final int submit_area = 2131298502;
  
  public static final int sunday = 2131298503;
  
  /**
   * Distinct from SurfaceView01 (2131296288). The names differ in case and in the suffix, so these
   * are two unrelated constants.
   */
  public static final int surfaceview = 2131298504;
  
  public static final int surveyButton = 2131298505;
  
  public static final int survey_accept = 2131298506;
  
  public static final int survey_cancel = 2131298507;
  
  public static final int survey_close = 2131298508;
  
  public static final int survey_confirm = 2131298509;
  
  public static final int survey_fragment = 2131298510;
  
  public static final int surveying_bar = 2131298511;
  
  public static final int switchWidget = 2131298512;
  
  /**
   * The tab values are not evenly spaced: tab2 (2131298545) is 31 above tab1, and tab3
   * (2131298589) is 44 above tab2. From tab3 to tab7 the values step by one, so a tab index cannot
   * be turned into an id by adding it to tab1.
   */
  public static final int tab1 = 2131298514;
  
  public static final int tab2 = 2131298545;
  
  /**
   * From this value, 2131298589, through tab7 (2131298593), the ids are consecutive.
   */
  public static final int tab3 = 2131298589;
  
  public static final int tab4 = 2131298590;
  
  public static final int tab5 = 2131298591;
  
  public static final int tab6 = 2131298592;
  
  public static final int tab7 = 2131298593;
  
  public static final int tabMode = 2131298594;
  
  public static final int tableImuTexts = 2131298595;
  
  public static final int tableLayout = 2131298596;
  
  public static final int tableLayout0 = 2131298597;
  
  public static final int tableLayout1 = 2131298598;
  
  public static final int tableLayout11 = 2131298599;
  
  public static final int tableLayout2 = 2131298600;
  
  public static final int tableLayout3 = 2131298601;
  
  public static final int tableLayout5 = 2131298602;
  
  public static final int tableLayoutAdditionalViews = 2131298603;
  
  public static final int tableLayoutOKCancel = 2131298604;
  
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
   * The table-row ids follow text order: tableRow1 is 2131298615, tableRow10 is 2131298616 and
   * tableRow11 is 2131298617. tableRow12 then jumps to 2131298623, so the spacing between these
   * names is irregular.
   */
  public static final int tableRow1 = 2131298615;
  
  public static final int tableRow10 = 2131298616;
  
  public static final int tableRow11 = 2131298617;
  
  /**
   * This value, 2131298623, is six above tableRow11 (2131298617). No arithmetic on row numbers
   * reproduces it.
   */
  public static final int tableRow12 = 2131298623;
  
  public static final int tableRow13 = 2131298624;
  
  public static final int tableRow14 = 2131298625;
  
  public static final int tableRow15 = 2131298626;
  
  public static final int tableRow16 = 2131298628;
  
  public static final int tableRow17 = 2131298631;
  
  public static final int tableRow18 = 2131298632;
  
  public static final int tableRow19 = 2131298634;
  
  public static final int tableRow1a = 2131298637;
  
  public static final int tableRow1b = 2131298638;
  
  public static final int tableRow1c = 2131298639;
  
  public static final int tableRow2 = 2131298640;
  
  public static final int tableRow20 = 2131298641;
  
  public static final int tableRow21 = 2131298642;
  
  public static final int tableRow22 = 2131298643;
  
  public static final int tableRow23 = 2131298644;
  
  public static final int tableRow24 = 2131298645;
  
  public static final int tableRow25 = 2131298646;
  
  public static final int tableRow26 = 2131298647;
  
  public static final int tableRow2a = 2131298648;
  
  public static final int tableRow2b = 2131298649;
  
  public static final int tableRow2c = 2131298650;
  
  public static final int tableRow3 = 2131298651;
  
  public static final int tableRow3a = 2131298652;
  
  public static final int tableRow4 = 2131298653;
  
  public static final int tableRow44 = 2131298654;
  
  public static final int tableRow45 = 2131298655;
  
  /**
   * This name and tableRow4b differ only in case and are separate fields: 2131298656 here and
   * 2131298665 there. The capitalised suffixes sort first.
   */
  public static final int tableRow4B = 2131298656;
  
  public static final int tableRow4C = 2131298657;
  
  public static final int tableRow4Satel = 2131298658;
  
  public static final int tableRow4Simplex = 2131298659;
  
  public static final int tableRow4TT450SHW = 2131298660;
  
  public static final int tableRow4Transparent = 2131298661;
  
  public static final int tableRow4Trimmark3 = 2131298662;
  
  public static final int tableRow4TrimmarkII = 2131298663;
  
  public static final int tableRow4Trimtalk450S = 2131298664;
  
  /**
   * This value, 2131298665, comes after every tableRow4 name with an uppercase suffix. It is
   * distinct from tableRow4B (2131298656).
   */
  public static final int tableRow4b = 2131298665;
  
  public static final int tableRow5 = 2131298666;
  
  /**
   * This field is distinct from tableRow5a (2131298677). The uppercase suffixes, 5A through
   * 5Trimtalk450S, take 2131298667 to 2131298676 before the lowercase one.
   */
  public static final int tableRow5A = 2131298667;
  
  public static final int tableRow5B = 2131298668;
  
  public static final int tableRow5C = 2131298669;
  
  public static final int tableRow5Satel = 2131298670;
  
  public static final int tableRow5Simplex = 2131298671;
  
  public static final int tableRow5TT450SHW = 2131298672;
  
  public static final int tableRow5Transparent = 2131298673;
  
  public static final int tableRow5Trimmark3 = 2131298674;
  
  public static final int tableRow5TrimmarkII = 2131298675;
  
  public static final int tableRow5Trimtalk450S = 2131298676;
  
  /**
   * This value, 2131298677, follows the uppercase-suffixed tableRow5 names. It is distinct from
   * tableRow5A (2131298667).
   */
  public static final int tableRow5a = 2131298677;
  
  public static final int tableRow6 = 2131298678;
  
  public static final int tableRow6A = 2131298679;
  
  public static final int tableRow6APC = 2131298680;
  
  public static final int tableRow6ARP = 2131298681;
  
  public static final int tableRow6Satel = 2131298682;
  
  public static final int tableRow6Simplex = 2131298683;
  
  public static final int tableRow6TT450SHW = 2131298684;
  
  public static final int tableRow6Transparent = 2131298685;
  
  public static final int tableRow6Trimmark3 = 2131298686;
  
  public static final int tableRow6TrimmarkII = 2131298687;
  
  public static final int tableRow6Trimtalk450S = 2131298688;
  
  public static final int tableRow7 = 2131298689;
  
  public static final int tableRow7FECTrimtalk450S = 2131298690;
  
  public static final int tableRow7Satel = 2131298691;
  
  public static final int tableRow7Simplex = 2131298692;
  
  public static final int tableRow7Transparent = 2131298693;
  
  public static final int tableRow7b = 2131298694;
  
  public static final int tableRow7c = 2131298695;
  
  public static final int tableRow7d = 2131298696;
  
  public static final int tableRow8 = 2131298697;
  
  public static final int tableRow81 = 2131298698;
  
  public static final int tableRow8Satel = 2131298699;
  
  public static final int tableRow8ScrTrimtalk450S = 2131298700;
  
  public static final int tableRow8Simplex = 2131298701;
  
  public static final int tableRow8Transparent = 2131298702;
  
  public static final int tableRow8a = 2131298703;
  
  public static final int tableRow8b = 2131298704;
  
  public static final int tableRow9 = 2131298705;
  
  public static final int tableRow9C = 2131298706;
  
  public static final int tableRow9D = 2131298707;
  
  public static final int tableRow9Satel = 2131298708;
  
  public static final int tableRowA = 2131298709;
  
  public static final int tableRowAdditionalViews = 2131298710;
  
  public static final int tableRowAntennaInputType = 2131298715;
  
  public static final int tableRowAntennaVerticalOffset = 2131298716;
  
  public static final int tableRowB = 2131298718;
  
  public static final int tableRowBase = 2131298719;
  
  public static final int tableRowBaseInfo = 2131298720;
  
  public static final int tableRowC = 2131298721;
  
  public static final int tableRowCS = 2131298722;
  
  public static final int tableRowCharge1 = 2131298723;
  
  public static final int tableRowCo = 2131298724;
  
  public static final int tableRowEast = 2131298737;
  
  public static final int tableRowEventFormat = 2131298739;
  
  public static final int tableRowHeight = 2131298744;
  
  public static final int tableRowInfo = 2131298745;
  
  public static final int tableRowPELTETROInfo1 = 2131298746;
  
  public static final int tableRowPELTETROInfo2 = 2131298747;
  
  public static final int tableRowLayer = 2131298749;
  
  public static final int tableRowLeicaT1 = 2131298751;
  
  public static final int tableRowLeicaT3 = 2131298752;
  
  public static final int tableRowLeicaT4 = 2131298753;
  
  public static final int tableRowLineAcross = 2131298754;
  
  public static final int tableRowLineAlong = 2131298755;
  
  public static final int tableRowLineAlongAcross = 2131298756;
  
  public static final int tableRowLineCTT = 2131298757;
  
  public static final int tableRowLineCourse = 2131298758;
  
  public static final int tableRowLineCutFill = 2131298759;
  
  public static final int tableRowLineDTT = 2131298760;
  
  public static final int tableRowLineETT = 2131298761;
  
  public static final int tableRowLineNTT = 2131298762;
  
  public static final int tableRowNorth = 2131298766;
  
  public static final int tableRowP1 = 2131298770;
  
  public static final int tableRowSignalR = 2131298786;
  
  public static final int tableRowT = 2131298788;
  
  public static final int tableSatSystems = 2131298792;
  
  public static final int tableSatSystems2 = 2131298793;
  
  public static final int tableSatellites = 2131298794;
  
  public static final int tableSignals = 2131298795;
  
  public static final int tableSourceTable = 2131298796;
  
  public static final int tableStakeoutTexts = 2131298797;
  
  public static final int tablerowTransformation = 2131298798;
  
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
  
  public static final int tempTiltValues = 2131298812;
  
  public static final int terrain = 2131298814;
  
  public static final int texTtext = 2131298815;
  
  public static final int text = 2131298816;
  
  /**
   * The short text ids sort as text: text1 is 2131298818, text11 is 2131298819, text12 is
   * 2131298820 and text2 is 2131298821. The two-digit names read as row-and-column pairs only by
   * their spelling; their values simply run in text order.
   */
  public static final int text1 = 2131298818;
  
  public static final int text11 = 2131298819;
  
  public static final int text12 = 2131298820;
  
  /**
   * This value, 2131298821, is three above text1 because text11 and text12 sort between them.
   */
  public static final int text2 = 2131298821;
  
  public static final int text21 = 2131298822;
  
  public static final int text22 = 2131298823;
  
  public static final int text31 = 2131298824;
  
  public static final int text32 = 2131298825;
  
  public static final int text41 = 2131298826;
  
  public static final int text42 = 2131298827;
  
  public static final int text51 = 2131298828;
  
  public static final int text52 = 2131298829;
  
  public static final int text61 = 2131298830;
  
  public static final int text62 = 2131298831;
  
  public static final int text71 = 2131298832;
  
  public static final int text72 = 2131298833;
  
  public static final int text81 = 2131298834;
  
  public static final int text82 = 2131298835;
  
  public static final int text91 = 2131298836;
  
  public static final int text92 = 2131298837;
  
  public static final int textA1 = 2131298838;
  
  public static final int textA2 = 2131298839;
  
  public static final int textAPN = 2131298840;
  
  public static final int textAboutPelteTro = 2131298841;
  
  public static final int textAccessToken = 2131298842;
  
  public static final int textAccessTokenTitle = 2131298843;
  
  public static final int textAcross = 2131298844;
  
  public static final int textAcrossValue = 2131298845;
  
  public static final int textAddress = 2131298847;
  
  public static final int textAimPort = 2131298848;
  
  public static final int textAlong = 2131298849;
  
  public static final int textAlongValue = 2131298850;
  
  public static final int textAltitude = 2131298851;
  
  public static final int textAltitudeWGS = 2131298852;
  
  public static final int textAndroid11Issue = 2131298855;
  
  public static final int textAngleEntryAndDisplay = 2131298859;
  
  public static final int textAngles = 2131298860;
  
  public static final int textAntenna = 2131298861;
  
  public static final int textAntennaHeight = 2131298862;
  
  public static final int textAntennaHeight2 = 2131298863;
  
  public static final int textAntennaHeightOpus = 2131298864;
  
  public static final int textAntennaHeightType = 2131298865;
  
  /**
   * This name and textAntennaId differ only in the case of one letter and are separate fields:
   * 2131298866 here and 2131298868 there. textAntennaIDOpus (2131298867) sits between them.
   */
  public static final int textAntennaID = 2131298866;
  
  public static final int textAntennaIDOpus = 2131298867;
  
  /**
   * Distinct from textAntennaID (2131298866). Choosing the wrong capitalisation compiles without
   * error but refers to a different id.
   */
  public static final int textAntennaId = 2131298868;
  
  public static final int textAntennaId2 = 2131298869;
  
  public static final int textAntennaType = 2131298870;
  
  public static final int textAntennaVerticalOffset = 2131298871;
  
  public static final int textAntennaVerticalOffsetOpus = 2131298872;
  
  public static final int textArea = 2131298874;
  
  public static final int textAreaTitle = 2131298877;
  
  public static final int textArrow1 = 2131298879;
  
  public static final int textArrow2 = 2131298880;
  
  public static final int textArrow3 = 2131298881;
  
  public static final int textAtmDryTemperature = 2131298882;
  
  public static final int textAtmPressurePpm = 2131298883;
  
  public static final int textAtmTemperature = 2131298884;
  
  public static final int textAtmWetTemperature = 2131298885;
  
  public static final int textAuthentication = 2131298886;
  
  public static final int textAvailableDevices = 2131298887;
  
  public static final int textAzimuth = 2131298888;
  
  public static final int textAzimuthReference = 2131298891;
  
  public static final int textB1 = 2131298892;
  
  public static final int textB2 = 2131298893;
  
  public static final int textBSInfoName = 2131298894;
  
  public static final int textBackSightAngle = 2131298895;
  
  public static final int textBackSightD = 2131298896;
  
  public static final int textBackSightHA = 2131298897;
  
  public static final int textBackSightVA = 2131298898;
  
  public static final int textBackground = 2131298899;
  
  public static final int textBase = 2131298900;
  
  public static final int textBaseCorrections = 2131298901;
  
  public static final int textBaseDistance = 2131298902;
  
  public static final int textBaseDistanceValue = 2131298903;
  
  public static final int textBaseURL = 2131298904;
  
  public static final int textBaseValue = 2131298905;
  
  public static final int textBatteryChargingMode = 2131298906;
  
  public static final int textBaudRateInfo = 2131298907;
  
  public static final int textBearing = 2131298908;
  
  public static final int textBitrate = 2131298909;
  
  public static final int textBlockSize = 2131298910;
  
  public static final int textBlockSizeDescription = 2131298911;
  
  public static final int textButton = 2131298912;
  
  public static final int textButtonRow = 2131298913;
  
  public static final int textC1 = 2131298914;
  
  public static final int textC2 = 2131298915;
  
  public static final int textCBSTRate = 2131298916;
  
  public static final int textCFNom = 2131298917;
  
  public static final int textCS = 2131298918;
  
  /**
   * This name and textCSFromVrs differ only in case: 2131298919 here and 2131298920 there.
   */
  public static final int textCSFromVRS = 2131298919;
  
  public static final int textCSFromVrs = 2131298920;
  
  public static final int textCSNad = 2131298921;
  
  public static final int textCSName = 2131298922;
  
  public static final int textCSType = 2131298923;
  
  public static final int textCSWGS = 2131298924;
  
  public static final int textCTT = 2131298925;
  
  public static final int textCTTTitle = 2131298926;
  
  public static final int textCTTValue = 2131298927;
  
  public static final int textCallSign = 2131298929;
  
  public static final int textCanvas = 2131298930;
  
  public static final int textCarrier = 2131298931;
  
  public static final int textCatalogCS = 2131298932;
  
  public static final int textCatalogName = 2131298933;
  
  public static final int textCenterlineValue = 2131298935;
  
  public static final int textChannel = 2131298936;
  
  public static final int textChannelRegion = 2131298937;
  
  public static final int textChannelSpacingSatel = 2131298939;
  
  public static final int textChannelSpacingSimplex = 2131298940;
  
  public static final int textChannelSpacingTT450SHW = 2131298941;
  
  public static final int textChannelSpacingTransparent = 2131298942;
  
  public static final int textChannelSpacingTrimmark3 = 2131298943;
  
  public static final int textChannelSpacingTrimmarkII = 2131298944;
  
  public static final int textChannelSpacingTrimtalk450S = 2131298945;
  
  public static final int textCode = 2131298947;
  
  public static final int textCodeComment = 2131298948;
  
  public static final int textCodeFieldsHeader = 2131298949;
  
  public static final int textCodeName = 2131298950;
  
  public static final int textCodeTitle = 2131298951;
  
  public static final int textColor = 2131298952;
  
  public static final int textColorOffset = 2131298953;
  
  public static final int textComma1 = 2131298954;
  
  public static final int textComma12 = 2131298955;
  
  public static final int textComma21 = 2131298956;
  
  public static final int textComma22 = 2131298957;
  
  public static final int textComma31 = 2131298958;
  
  public static final int textComma32 = 2131298959;
  
  public static final int textComma33 = 2131298960;
  
  public static final int textComma34 = 2131298961;
  
  public static final int textComma35 = 2131298962;
  
  public static final int textComma41 = 2131298963;
  
  public static final int textComma42 = 2131298964;
  
  public static final int textComment = 2131298965;
  
  public static final int textCompassLevels = 2131298967;
  
  public static final int textCompassLevels2 = 2131298968;
  
  public static final int textCompassStatus = 2131298969;
  
  public static final int textCompatibilitySatel = 2131298970;
  
  public static final int textCompression = 2131298971;
  
  public static final int textConfiguration = 2131298972;
  
  public static final int textConfigurationName = 2131298973;
  
  public static final int textConfirmPointSurvey = 2131298974;
  
  public static final int textConnectToTS = 2131298975;
  
  public static final int textConnectedDeviceInformation = 2131298976;
  
  public static final int textConnectedDeviceInformation2 = 2131298977;
  
  public static final int textConnectedTo = 2131298978;
  
  public static final int textConnectionMethod = 2131298979;
  
  public static final int textControlFile = 2131298980;
  
  public static final int textCoordH = 2131298982;
  
  public static final int textCoordX = 2131298983;
  
  public static final int textCoordY = 2131298984;
  
  public static final int textCoordinateE = 2131298985;
  
  public static final int textCoordinateH = 2131298986;
  
  public static final int textCoordinateN = 2131298987;
  
  public static final int textCoordinateSystem = 2131298988;
  
  public static final int textCoordinateSystem2 = 2131298989;
  
  public static final int textCoordinateSystemOrder = 2131298990;
  
  public static final int textCoordinates = 2131298991;
  
  public static final int textCoordinatesNew = 2131298992;
  
  public static final int textCorrectionPeriod = 2131298993;
  
  public static final int textCorrectionType = 2131298994;
  
  public static final int textCountSelected = 2131298995;
  
  public static final int textCountry = 2131298996;
  
  public static final int textCourse = 2131298997;
  
  public static final int textCourseSource = 2131298998;
  
  public static final int textCourseValue = 2131298999;
  
  public static final int textCur = 2131299000;
  
  public static final int textCurrentCatalog = 2131299001;
  
  public static final int textCurrentStakingList = 2131299002;
  
  public static final int textCutFill = 2131299003;
  
  public static final int textCutFillValue = 2131299004;
  
  public static final int textCutSheet = 2131299005;
  
  public static final int textDE = 2131299006;
  
  public static final int textDETitle = 2131299007;
  
  public static final int textDEValue = 2131299008;
  
  public static final int textDH = 2131299009;
  
  public static final int textDHCP = 2131299010;
  
  public static final int textDHTitle = 2131299011;
  
  public static final int textDHValue = 2131299012;
  
  public static final int textDN = 2131299013;
  
  public static final int textDNTitle = 2131299014;
  
  public static final int textDNValue = 2131299015;
  
  public static final int textDPOSEngine = 2131299016;
  
  public static final int textDPOSNetwork = 2131299017;
  
  public static final int textDPOSProcessMode = 2131299018;
  
  public static final int textDPOSServer = 2131299019;
  
  public static final int textDPOSServer2 = 2131299020;
  
  public static final int textDRNom = 2131299021;
  
  public static final int textDTT = 2131299022;
  
  public static final int textDTTTitle = 2131299023;
  
  public static final int textDTTValue = 2131299024;
  
  public static final int textDate = 2131299025;
  
  public static final int textDbId = 2131299026;
  
  public static final int textDebug = 2131299027;
  
  public static final int textDefValue = 2131299028;
  
  public static final int textDelta = 2131299030;
  
  public static final int textDeltas = 2131299034;
  
  public static final int textDescription = 2131299035;
  
  public static final int textDescriptionTitle = 2131299036;
  
  public static final int textDesign = 2131299037;
  
  public static final int textDesignPointE = 2131299038;
  
  public static final int textDesignPointEast = 2131299039;
  
  public static final int textDesignPointH = 2131299040;
  
  public static final int textDesignPointN = 2131299041;
  
  public static final int textDesignPointName = 2131299042;
  
  public static final int textDesignPointNorth = 2131299043;
  
  public static final int textDesignPointUp = 2131299044;
  
  public static final int textDevice = 2131299047;
  
  public static final int textDeviceId = 2131299048;
  
  public static final int textDeviceId2 = 2131299049;
  
  public static final int textDeviceIdTitle = 2131299050;
  
  public static final int textDeviceModelSNTitle = 2131299051;
  
  public static final int textDeviceName = 2131299052;
  
  public static final int textDialupNumber = 2131299053;
  
  public static final int textDist = 2131299055;
  
  public static final int textDist1 = 2131299056;
  
  public static final int textDist2 = 2131299057;
  
  public static final int textDist3D = 2131299058;
  
  public static final int textDist3DValue = 2131299059;
  
  public static final int textDistPlane = 2131299060;
  
  public static final int textDistValue = 2131299061;
  
  public static final int textDistance = 2131299062;
  
  public static final int textDistance1 = 2131299063;
  
  public static final int textDistance2 = 2131299064;
  
  public static final int textDistanceObservationDisplay = 2131299065;
  
  public static final int textDwgBackgroundColor = 2131299066;
  
  public static final int textE = 2131299067;
  
  public static final int textE1 = 2131299068;
  
  public static final int textE2 = 2131299069;
  
  public static final int textETTTitle = 2131299070;
  
  public static final int textETTValue = 2131299071;
  
  public static final int textEValue1 = 2131299072;
  
  public static final int textEValue2 = 2131299073;
  
  public static final int textEast = 2131299074;
  
  public static final int textEastGround = 2131299075;
  
  public static final int textEastInclination = 2131299076;
  
  public static final int textEditHeader = 2131299086;
  
  public static final int textElevationMask = 2131299096;
  
  public static final int textElevationMask2 = 2131299097;
  
  public static final int textEmail = 2131299099;
  
  public static final int textEmpty = 2131299100;
  
  public static final int textEmpty01 = 2131299101;
  
  public static final int textEmpty02 = 2131299102;
  
  public static final int textEmpty03 = 2131299103;
  
  public static final int textEmpty11 = 2131299104;
  
  public static final int textEmpty2 = 2131299105;
  
  public static final int textEmpty22 = 2131299106;
  
  public static final int textEmpty3 = 2131299107;
  
  public static final int textEmpty4 = 2131299108;
  
  public static final int textEmpty41 = 2131299109;
  
  public static final int textEmpty42 = 2131299110;
  
  public static final int textEnableDGPS = 2131299111;
  
  public static final int textEpochs = 2131299112;
  
  public static final int textEpochsTitle = 2131299113;
  
  public static final int textEpochsValue = 2131299114;
  
  public static final int textFRule = 2131299117;
  
  public static final int textFeatureName = 2131299118;
  
  public static final int textFee = 2131299119;
  
  public static final int textFieldName = 2131299120;
  
  public static final int textFields = 2131299121;
  
  public static final int textFile = 2131299122;
  
  public static final int textFileDate = 2131299123;
  
  public static final int textFileDelimiter = 2131299124;
  
  public static final int textFileName = 2131299125;
  
  public static final int textFileName2 = 2131299126;
  
  public static final int textFileNameLog = 2131299127;
  
  public static final int textFileSize = 2131299128;
  
  public static final int textFileTime = 2131299129;
  
  public static final int textFilename = 2131299130;
  
  public static final int textFind = 2131299131;
  
  public static final int textFirmwareInfo = 2131299132;
  
  public static final int textFolder = 2131299133;
  
  public static final int textFolderLeft = 2131299134;
  
  public static final int textFolderRight = 2131299135;
  
  public static final int textFormat = 2131299137;
  
  public static final int textFormatMessages = 2131299138;
  
  public static final int textFreeMemory = 2131299139;
  
  public static final int textFrequency = 2131299140;
  
  public static final int textFromFolder = 2131299141;
  
  public static final int textGGA = 2131299142;
  
  public static final int textGM = 2131299143;
  
  public static final int textGMOffset = 2131299144;
  
  public static final int textGateway = 2131299147;
  
  public static final int textGenerator = 2131299148;
  
  public static final int textGeoidName = 2131299149;
  
  public static final int textGeoidType = 2131299150;
  
  public static final int textGrid = 2131299151;
  
  public static final int textGroupLogin = 2131299152;
  
  public static final int textGroupName = 2131299153;
  
  public static final int textGroupPassword = 2131299154;
  
  public static final int textGyroStatus = 2131299155;
  
  public static final int textH = 2131299156;
  
  public static final int textH1 = 2131299157;
  
  public static final int textH2 = 2131299158;
  
  public static final int textHI = 2131299159;
  
  public static final int textHR = 2131299160;
  
  public static final int textHRMSTitle = 2131299161;
  
  public static final int textHRMSValue = 2131299162;
  
  public static final int textHRMSValue1 = 2131299163;
  
  public static final int textHRMSValue2 = 2131299164;
  
  public static final int textHValue1 = 2131299165;
  
  public static final int textHValue2 = 2131299166;
  
  public static final int textHeight = 2131299168;
  
  public static final int textHeightAPC = 2131299169;
  
  public static final int textHeightAPCTitle = 2131299170;
  
  public static final int textHeightARP = 2131299171;
  
  public static final int textHeightARPTitle = 2131299172;
  
  public static final int textHeightComputationMode = 2131299173;
  
  public static final int textHeightOffset = 2131299174;
  
  public static final int textHeightType = 2131299175;
  
  public static final int textHeights = 2131299176;
  
  public static final int textHorizontal = 2131299178;
  
  public static final int textHorizontalObservationDisplay = 2131299179;
  
  public static final int textHorizontalOffset = 2131299180;
  
  public static final int textHorizontalTreshold = 2131299181;
  
  public static final int textHorizontalTreshold2 = 2131299182;
  
  public static final int textHorizontalValue = 2131299183;
  
  public static final int textHotStart = 2131299184;
  
  public static final int textIP = 2131299185;
  
  public static final int textIcons = 2131299186;
  
  public static final int textId = 2131299187;
  
  public static final int textId2 = 2131299188;
  
  public static final int textImage = 2131299189;
  
  public static final int textImagePath = 2131299191;
  
  public static final int textIncrementPointIds = 2131299192;
  
  public static final int textInfo = 2131299193;
  
  public static final int textInstrumentHeight = 2131299196;
  
  public static final int textInstrumentHeightValue = 2131299197;
  
  public static final int textInterval = 2131299198;
  
  public static final int textIsProcessed = 2131299199;
  
  public static final int textJSon = 2131299200;
  
  public static final int textJobComment = 2131299201;
  
  public static final int textJobInformation = 2131299203;
  
  public static final int textJobName = 2131299204;
  
  public static final int textJpsFile = 2131299206;
  
  public static final int textLabel = 2131299207;
  
  public static final int textLambda = 2131299208;
  
  public static final int textLatLonFormat = 2131299209;
  
  public static final int textLatLong = 2131299210;
  
  public static final int textLatitude = 2131299211;
  
  public static final int textLatitudeOrigin = 2131299212;
  
  public static final int textLatitudeWGS = 2131299213;
  
  public static final int textLayer = 2131299214;
  
  public static final int textLayerName = 2131299215;
  
  public static final int textLayers = 2131299216;
  
  public static final int textLeased = 2131299217;
  
  public static final int textLevelOffsets = 2131299218;
  
  public static final int textLevelsStatus = 2131299219;
  
  public static final int textLineMethod = 2131299220;
  
  public static final int textLineType = 2131299221;
  
  public static final int textListDetails = 2131299222;
  
  public static final int textListItem = 2131299223;
  
  public static final int textListShort = 2131299224;
  
  public static final int textLoadDevice = 2131299225;
  
  public static final int textLocalization = 2131299228;
  
  public static final int textLockScreen = 2131299229;
  
  public static final int textLogFileName = 2131299230;
  
  public static final int textLogHistory = 2131299231;
  
  public static final int textLoggingRate = 2131299232;
  
  public static final int textLoggingRate2 = 2131299233;
  
  public static final int textLogin = 2131299234;
  
  public static final int textLogin2 = 2131299235;
  
  public static final int textLogin2Netgear = 2131299236;
  
  public static final int textLongitude = 2131299237;
  
  public static final int textLongitudeOrigin = 2131299238;
  
  public static final int textLongitudeWGS = 2131299239;
  
  public static final int textM1 = 2131299240;
  
  public static final int textM2 = 2131299241;
  
  public static final int textM3 = 2131299242;
  
  public static final int textMBBackground = 2131299243;
  
  public static final int textMarkType = 2131299245;
  
  public static final int textMask = 2131299246;
  
  public static final int textMaxLength = 2131299247;
  
  public static final int textMaxValue = 2131299248;
  
  public static final int textMaxWokingTime = 2131299249;
  
  public static final int textMeasureUnits = 2131299250;
  
  public static final int textMeasurementType = 2131299251;
  
  public static final int textMessage = 2131299253;
  
  public static final int textMethod = 2131299254;
  
  public static final int textMinValue = 2131299257;
  
  public static final int textMinutes = 2131299258;
  
  public static final int textMisc = 2131299259;
  
  public static final int textModelSN = 2131299260;
  
  public static final int textModemInfo = 2131299261;
  
  public static final int textModulation = 2131299262;
  
  public static final int textModulationSatel = 2131299263;
  
  public static final int textModulationSimplex = 2131299264;
  
  public static final int textModulationTT450SHW = 2131299265;
  
  public static final int textModulationTransparent = 2131299266;
  
  public static final int textModulationTrimmark3 = 2131299267;
  
  public static final int textModulationTrimmarkII = 2131299268;
  
  public static final int textModulationTrimtalk450S = 2131299269;
  
  public static final int textMountPoint = 2131299270;
  
  public static final int textN = 2131299271;
  
  public static final int textN1 = 2131299272;
  
  public static final int textN2 = 2131299273;
  
  public static final int textNTTTitle = 2131299274;
  
  public static final int textNTTValue = 2131299275;
  
  public static final int textNValue1 = 2131299276;
  
  public static final int textNValue2 = 2131299277;
  
  public static final int textName = 2131299278;
  
  public static final int textNameTitle = 2131299279;
  
  public static final int textNameValue = 2131299280;
  
  public static final int textNameValue1 = 2131299281;
  
  public static final int textNameValue2 = 2131299282;
  
  public static final int textNavSystem = 2131299283;
  
  public static final int textNetwork = 2131299284;
  
  public static final int textNorth = 2131299287;
  
  public static final int textNorthAzimuth = 2131299288;
  
  public static final int textNorthAzimuthValue = 2131299289;
  
  public static final int textNorthGround = 2131299290;
  
  public static final int textNorthInclination = 2131299291;
  
  public static final int textNumber = 2131299301;
  
  public static final int textNumberOfSats = 2131299302;
  
  public static final int textOafInfo = 2131299303;
  
  public static final int textObject = 2131299304;
  
  public static final int textOccupationTime = 2131299306;
  
  public static final int textOccupationTime2 = 2131299307;
  
  public static final int textOffset = 2131299308;
  
  public static final int textOffsetAzimuth = 2131299311;
  
  public static final int textOrganization = 2131299312;
  
  public static final int textOrientation = 2131299314;
  
  public static final int textOriginEast = 2131299315;
  
  public static final int textOriginNorth = 2131299316;
  
  public static final int textOriginPointLatLon = 2131299319;
  
  public static final int textOriginPointNorthEast = 2131299320;
  
  public static final int textOsmBackground = 2131299321;
  
  public static final int textOutFormat = 2131299322;
  
  public static final int textOutputData = 2131299323;
  
  public static final int textOutputFormat = 2131299324;
  
  public static final int textOutputPower = 2131299325;
  
  public static final int textP1 = 2131299326;
  
  public static final int textP2 = 2131299327;
  
  public static final int textP3 = 2131299329;
  
  public static final int textPDOP = 2131299331;
  
  public static final int textPDOPTitle = 2131299332;
  
  public static final int textPDOPValue = 2131299333;
  
  public static final int textParameterName = 2131299335;
  
  public static final int textParameterValue = 2131299336;
  
  public static final int textPassword = 2131299337;
  
  public static final int textPerimeter = 2131299338;
  
  public static final int textPerimeterTitle = 2131299339;
  
  public static final int textPeriod = 2131299340;
  
  public static final int textPhone = 2131299341;
  
  public static final int textPinCode = 2131299342;
  
  public static final int textPoint1Details = 2131299343;
  
  public static final int textPoint2Details = 2131299344;
  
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
  
  public static final int textPointE = 2131299357;
  
  public static final int textPointEast = 2131299358;
  
  public static final int textPointEastOrigin = 2131299359;
  
  public static final int textPointEastResult = 2131299360;
  
  public static final int textPointFile = 2131299361;
  
  public static final int textPointH = 2131299362;
  
  public static final int textPointHeight = 2131299363;
  
  public static final int textPointID = 2131299364;
  
  public static final int textPointID1 = 2131299365;
  
  public static final int textPointID1Arc2 = 2131299366;
  
  public static final int textPointID1Arc3 = 2131299367;
  
  public static final int textPointID2 = 2131299368;
  
  public static final int textPointID2Arc2 = 2131299369;
  
  public static final int textPointID2Arc3 = 2131299370;
  
  public static final int textPointID3Arc2 = 2131299372;
  
  public static final int textPointID3Arc3 = 2131299373;
  
  public static final int textPointID4Arc2 = 2131299374;
  
  public static final int textPointLabel = 2131299377;
  
  public static final int textPointLayer = 2131299378;
  
  public static final int textPointN = 2131299379;
  
  public static final int textPointName = 2131299380;
  
  public static final int textPointNorth = 2131299381;
  
  public static final int textPointNorthOrigin = 2131299382;
  
  public static final int textPointNorthResult = 2131299383;
  
  public static final int textPointPrefix = 2131299385;
  
  public static final int textPointRTKBase = 2131299386;
  
  public static final int textPointRTKBaseAntenna = 2131299387;
  
  public static final int textPointRTKBaseDistance = 2131299388;
  
  public static final int textPointSolution = 2131299390;
  
  public static final int textPointUp = 2131299391;
  
  public static final int textPointUpOrigin = 2131299392;
  
  public static final int textPointUpResult = 2131299393;
  
  public static final int textPoints = 2131299394;
  
  public static final int textPort = 2131299395;
  
  /**
   * The position text ids sort as text, not numerically. The order runs 101, 102, 11, 111, 112, 12
   * with the values 2131299396 through 2131299401, so textPosition11 lands on 2131299398, after
   * the three-digit 101 and 102.
   */
  public static final int textPosition101 = 2131299396;
  
  public static final int textPosition102 = 2131299397;
  
  public static final int textPosition11 = 2131299398;
  
  public static final int textPosition111 = 2131299399;
  
  public static final int textPosition112 = 2131299400;
  
  public static final int textPosition12 = 2131299401;
  
  public static final int textPosition121 = 2131299402;
  
  public static final int textPosition122 = 2131299403;
  
  public static final int textPosition131 = 2131299404;
  
  public static final int textPosition132 = 2131299405;
  
  public static final int textPosition21 = 2131299406;
  
  public static final int textPosition22 = 2131299407;
  
  public static final int textPosition31 = 2131299408;
  
  public static final int textPosition32 = 2131299409;
  
  public static final int textPosition41 = 2131299410;
  
  public static final int textPosition42 = 2131299411;
  
  public static final int textPosition51 = 2131299412;
  
  public static final int textPosition52 = 2131299413;
  
  public static final int textPosition61 = 2131299414;
  
  public static final int textPosition62 = 2131299415;
  
  public static final int textPosition71 = 2131299416;
  
  public static final int textPosition72 = 2131299417;
  
  public static final int textPosition81 = 2131299418;
  
  public static final int textPosition82 = 2131299419;
  
  public static final int textPosition91 = 2131299420;
  
  public static final int textPosition92 = 2131299421;
  
  /**
   * The twelve P ids run consecutively from P11 (2131299422) to P34 (2131299433) in
   * row-then-column order. For example, P23 is 2131299422 + 4 × 1 + 2 = 2131299428.
   */
  public static final int textPositionP11 = 2131299422;
  
  public static final int textPositionP12 = 2131299423;
  
  public static final int textPositionP13 = 2131299424;
  
  public static final int textPositionP14 = 2131299425;
  
  public static final int textPositionP21 = 2131299426;
  
  public static final int textPositionP22 = 2131299427;
  
  public static final int textPositionP23 = 2131299428;
  
  public static final int textPositionP24 = 2131299429;
  
  public static final int textPositionP31 = 2131299430;
  
  public static final int textPositionP32 = 2131299431;
  
  public static final int textPositionP33 = 2131299432;
  
  public static final int textPositionP34 = 2131299433;
  
  public static final int textPrecision = 2131299434;
  
  public static final int textPreferedSource = 2131299435;
  
  public static final int textPrismOffset = 2131299436;
  
  public static final int textProcess = 2131299437;
  
  public static final int textProcessMode = 2131299438;
  
  public static final int textProjectId = 2131299439;
  
  public static final int textProjection = 2131299440;
  
  public static final int textProtocol = 2131299441;
  
  public static final int textProtocolParameters = 2131299442;
  
  public static final int textProtocolParametersSatel = 2131299443;
  
  public static final int textProtocolParametersSimplex = 2131299444;
  
  public static final int textProtocolParametersTT450SHW = 2131299445;
  
  public static final int textProtocolParametersTransparent = 2131299446;
  
  public static final int textProtocolParametersTrimmark3 = 2131299447;
  
  public static final int textProtocolParametersTrimmarkII = 2131299448;
  
  public static final int textProtocolParametersTrimtalk450S = 2131299449;
  
  public static final int textPurchase = 2131299450;
  
  public static final int textQGridMethodInfo = 2131299451;
  
  public static final int textQGridParameters = 2131299452;
  
  public static final int textRMS = 2131299459;
  
  public static final int textRTKBaseCoordinates = 2131299460;
  
  public static final int textRa = 2131299462;
  
  public static final int textRadioLink = 2131299463;
  
  public static final int textRadius = 2131299464;
  
  public static final int textRapidStatic = 2131299465;
  
  public static final int textRawMode = 2131299466;
  
  public static final int textReading = 2131299467;
  
  public static final int textReferenceFrame = 2131299468;
  
  public static final int textReferenceFrameTitle = 2131299469;
  
  public static final int textReferenceFrameValue = 2131299470;
  
  public static final int textRefreshToken = 2131299471;
  
  public static final int textRefreshTokenTitle = 2131299472;
  
  public static final int textRegistrationMode = 2131299473;
  
  public static final int textReportFormat = 2131299474;
  
  public static final int textRh = 2131299476;
  
  public static final int textRodHeight = 2131299477;
  
  public static final int textRotation = 2131299479;
  
  public static final int textRx = 2131299480;
  
  public static final int textRy = 2131299482;
  
  public static final int textSCRV = 2131299483;
  
  public static final int textSSID = 2131299484;
  
  public static final int textSSID1 = 2131299485;
  
  public static final int textScale = 2131299486;
  
  public static final int textScale2 = 2131299487;
  
  public static final int textScale3 = 2131299488;
  
  public static final int textScaleFactor = 2131299490;
  
  public static final int textScan = 2131299491;
  
  public static final int textSeconds = 2131299492;
  
  public static final int textSecurity = 2131299493;
  
  public static final int textSelectAlignment = 2131299494;
  
  public static final int textSelectAlignmentType = 2131299495;
  
  public static final int textSelectPolyline = 2131299498;
  
  public static final int textSelectStorageLocation = 2131299499;
  
  public static final int textSetElevation = 2131299502;
  
  public static final int textSettingName = 2131299503;
  
  public static final int textSignalR = 2131299508;
  
  public static final int textSimCard = 2131299509;
  
  public static final int textSiteCode = 2131299511;
  
  public static final int textSiteDescription = 2131299512;
  
  public static final int textSiteDescription2 = 2131299513;
  
  public static final int textSiteName = 2131299514;
  
  public static final int textSize = 2131299515;
  
  public static final int textSlope = 2131299516;
  
  public static final int textSlopeEntryAndDisplay = 2131299517;
  
  public static final int textSolutionType = 2131299518;
  
  public static final int textSolutionTypeTitle = 2131299520;
  
  public static final int textSolutionTypeValue = 2131299521;
  
  public static final int textSolutionTypeValue1 = 2131299522;
  
  public static final int textSolutionTypeValue2 = 2131299523;
  
  public static final int textSource = 2131299524;
  
  public static final int textSourceTable = 2131299525;
  
  public static final int textSpace1 = 2131299526;
  
  public static final int textSpace2 = 2131299527;
  
  public static final int textSpacerNoButtons = 2131299528;
  
  public static final int textSpacerNoTitle = 2131299529;
  
  public static final int textStartingPointId = 2131299534;
  
  public static final int textStation = 2131299535;
  
  public static final int textStationCoords = 2131299536;
  
  public static final int textStationDisplay = 2131299537;
  
  public static final int textStatus = 2131299538;
  
  public static final int textSurfaceModel = 2131299539;
  
  public static final int textSurvey = 2131299540;
  
  public static final int textSurveyCoordinates = 2131299543;
  
  public static final int textSurveyInfo = 2131299544;
  
  public static final int textSurveyPointE = 2131299545;
  
  public static final int textSurveyPointEast = 2131299546;
  
  public static final int textSurveyPointH = 2131299547;
  
  public static final int textSurveyPointN = 2131299548;
  
  public static final int textSurveyPointName = 2131299549;
  
  public static final int textSurveyPointNorth = 2131299550;
  
  public static final int textSurveyPointUp = 2131299551;
  
  public static final int textSurveyType = 2131299552;
  
  public static final int textSurveyType2 = 2131299553;
  
  public static final int textSurveyingInfo = 2131299554;
  
  public static final int textSurveyor = 2131299555;
  
  public static final int textSyncFolder = 2131299556;
  
  public static final int textTSName = 2131299557;
  
  public static final int textTarget = 2131299559;
  
  public static final int textTemplateDxf = 2131299562;
  
  /**
   * This name and textTenateId are separate fields with adjacent values, 2131299563 here and
   * 2131299564 there. They differ by one letter.
   */
  public static final int textTenantId = 2131299563;
  
  public static final int textTenateId = 2131299564;
  
  public static final int textTenateIdTitle = 2131299565;
  
  public static final int textTime = 2131299566;
  
  public static final int textTimeTitle = 2131299567;
  
  public static final int textTimeValue = 2131299568;
  
  public static final int textTitle = 2131299569;
  
  public static final int textTitle1 = 2131299570;
  
  public static final int textTitle2 = 2131299571;
  
  public static final int textTitle3 = 2131299572;
  
  public static final int textTitlePointDetails = 2131299573;
  
  public static final int textTitlePointSelected = 2131299574;
  
  public static final int textToDo = 2131299575;
  
  public static final int textTwoWayOptions = 2131299577;
  
  public static final int textType = 2131299579;
  
  public static final int textType2 = 2131299580;
  
  public static final int textUnits = 2131299581;
  
  public static final int textUp = 2131299582;
  
  public static final int textUse = 2131299583;
  
  public static final int textUseEpochs = 2131299584;
  
  public static final int textUseVerticalOffset = 2131299585;
  
  public static final int textUserCADDrawingFilename = 2131299586;
  
  public static final int textUserDefined = 2131299587;
  
  public static final int textUserLogin = 2131299588;
  
  public static final int textUserName = 2131299589;
  
  public static final int textUserPassword = 2131299590;
  
  public static final int textUserTiledMapFilename = 2131299591;
  
  public static final int textUsername = 2131299592;
  
  public static final int textVRMSTitle = 2131299593;
  
  public static final int textVRMSValue = 2131299594;
  
  public static final int textVRMSValue1 = 2131299595;
  
  public static final int textVRMSValue2 = 2131299596;
  
  public static final int textVRS = 2131299597;
  
  public static final int textValue = 2131299598;
  
  public static final int textValue1 = 2131299599;
  
  public static final int textValue11 = 2131299600;
  
  public static final int textValue2 = 2131299601;
  
  public static final int textValue3 = 2131299602;
  
  public static final int textValue4 = 2131299603;
  
  public static final int textVertical = 2131299605;
  
  public static final int textVerticalObservationDisplay = 2131299606;
  
  public static final int textVerticalOffset = 2131299607;
  
  public static final int textVerticalTreshold = 2131299608;
  
  public static final int textVerticalTreshold2 = 2131299609;
  
  public static final int textView = 2131299610;
  
  public static final int textView01 = 2131299611;
  
  public static final int textView02 = 2131299612;
  
  public static final int textView03 = 2131299613;
  
  public static final int textView04 = 2131299614;
  
  /**
   * The textView ids follow text order: textView1 is 2131299615, textView10 to textView12 take
   * 2131299616 to 2131299618, and textView2 is 2131299619.
   */
  public static final int textView1 = 2131299615;
  
  public static final int textView10 = 2131299616;
  
  public static final int textView11 = 2131299617;
  
  public static final int textView12 = 2131299618;
  
  /**
   * This value, 2131299619, is four above textView1 because textView10, textView11 and textView12
   * sort between them.
   */
  public static final int textView2 = 2131299619;
  
  public static final int textView3 = 2131299620;
  
  public static final int textView4 = 2131299621;
  
  public static final int textView5 = 2131299622;
  
  public static final int textView6 = 2131299623;
  
  public static final int textView7 = 2131299624;
  
  public static final int textView8 = 2131299625;
  
  public static final int textView9 = 2131299626;
  
  public static final int textViewAndroid11Description = 2131299628;
  
  public static final int textViewBDU = 2131299630;
  
  public static final int textViewBacksightName = 2131299631;
  
  public static final int textViewConnectedTo = 2131299634;
  
  public static final int textViewCoordinate = 2131299635;
  
  public static final int textViewCurrentJobsFolder = 2131299638;
  
  public static final int textViewCurrentJobsFolderTitle = 2131299639;
  
  public static final int textViewDescription = 2131299640;
  
  public static final int textViewDeviceType = 2131299641;
  
  public static final int textViewDistance = 2131299642;
  
  public static final int textViewExposure = 2131299643;
  
  public static final int textViewFile = 2131299644;
  
  public static final int textViewFile2 = 2131299645;
  
  public static final int textViewFilename = 2131299646;
  
  public static final int textViewFolder = 2131299647;
  
  public static final int textViewFreeSpace = 2131299648;
  
  public static final int textViewGAL = 2131299649;
  
  public static final int textViewGLO = 2131299650;
  
  public static final int textViewGPS = 2131299651;
  
  public static final int textViewHRMS = 2131299652;
  
  public static final int textViewHelp = 2131299653;
  
  public static final int textViewJpsFile = 2131299654;
  
  public static final int textViewModel = 2131299655;
  
  public static final int textViewModel2 = 2131299656;
  
  public static final int textViewObservations = 2131299659;
  
  public static final int textViewPDOP = 2131299660;
  
  public static final int textViewPointName = 2131299661;
  
  public static final int textViewR11 = 2131299662;
  
  public static final int textViewR12 = 2131299663;
  
  public static final int textViewR21 = 2131299664;
  
  public static final int textViewR22 = 2131299665;
  
  public static final int textViewRTPK = 2131299666;
  
  public static final int textViewRate = 2131299667;
  
  public static final int textViewRate2 = 2131299668;
  
  public static final int textViewRinexVersion = 2131299670;
  
  public static final int textViewSN = 2131299671;
  
  public static final int textViewSN2 = 2131299672;
  
  public static final int textViewSelect = 2131299673;
  
  public static final int textViewSolutionType = 2131299676;
  
  public static final int textViewStatus = 2131299679;
  
  public static final int textViewTitle = 2131299681;
  
  public static final int textViewVRMS = 2131299684;
  
  public static final int textViewValue = 2131299685;
  
  public static final int textWiFiMode = 2131299688;
  
  public static final int textWiFiPassword = 2131299689;
  
  public static final int textWriteToTextFiles = 2131299690;
  
  public static final int textZone = 2131299691;
  
  public static final int textZoneParameters = 2131299692;
  
  /**
   * An underscore sorts after uppercase letters and before lowercase ones. So this value,
   * 2131299693, directly follows textZoneParameters (2131299692), while the lowercase-led
   * textbaudRate comes later at 2131299705.
   */
  public static final int text_anydesk_remote_control = 2131299693;
  
  public static final int text_input_password_toggle = 2131299694;
  
  public static final int text_j_comunity = 2131299695;
  
  public static final int text_justinlink_server = 2131299696;
  
  public static final int text_mock_location_provider = 2131299697;
  
  public static final int text_mock_location_provider_receiver = 2131299698;
  
  public static final int text_ntripnethub_server = 2131299699;
  
  public static final int text_opusmail_server = 2131299700;
  
  public static final int text_teamviewer_remote_control = 2131299701;
  
  public static final int textbaudRate = 2131299705;
  
  public static final int textinput_counter = 2131299707;
  
  public static final int textinput_error = 2131299708;
  
  public static final int textinput_helper_text = 2131299709;
  
  public static final int texture = 2131299710;
  
  public static final int textvView8 = 2131299711;
  
  public static final int thursday = 2131299712;
  
  public static final int tiltCompensation = 2131299713;
  
  public static final int tiltCompensationErrorRefresh = 2131299714;
  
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
  
  public static final int treeViewContainer = 2131299740;
  
  public static final int tree_items = 2131299741;
  
  public static final int tuesday = 2131299743;
  
  public static final int tv1 = 2131299744;
  
  public static final int tvCSPicker = 2131299746;
  
  public static final int tvDecimalSymbol = 2131299748;
  
  public static final int tvDelimSymbol = 2131299749;
  
  public static final int tvFilePicker = 2131299750;
  
  public static final int tvFirstComponent = 2131299751;
  
  public static final int tvLatLonFormat = 2131299752;
  
  public static final int tvNumColumns = 2131299753;
  
  public static final int tvParserType = 2131299754;
  
  public static final int tvScaleCoef = 2131299755;
  
  public static final int tvSecondComponent = 2131299756;
  
  public static final int tvThirdComponent = 2131299757;
  
  public static final int unchecked = 2131299758;
  
  public static final int undoButton = 2131299759;
  
  public static final int uniform = 2131299760;
  
  public static final int unlabeled = 2131299761;
  
  public static final int unlockStyle = 2131299762;
  
  public static final int up = 2131299763;
  
  public static final int uri = 2131299764;
  
  public static final int use_debug_server = 2131299766;
  
  public static final int userCADControls = 2131299767;
  
  public static final int userImageControls = 2131299768;
  
  public static final int userOSMControls = 2131299769;
  
  public static final int vbrtk_base = 2131299770;
  
  public static final int vbrtk_point = 2131299771;
  
  public static final int video_button = 2131299772;
  
  public static final int viewAction = 2131299773;
  
  public static final int viewBtn5 = 2131299774;
  
  public static final int viewBtn6 = 2131299775;
  
  public static final int viewFileOrFolder = 2131299776;
  
  public static final int view_offset_helper = 2131299777;
  
  public static final int view_pager = 2131299778;
  
  public static final int visible = 2131299779;
  
  public static final int visible_removing_fragment_view_tag = 2131299780;
  
  /**
   * This name and webview are separate fields, 2131299781 here and 2131299782 there.
   */
  public static final int webView1 = 2131299781;
  
  public static final int webview = 2131299782;
  
  public static final int wednesday = 2131299784;
  
  public static final int whiteButton = 2131299785;
  
  public static final int wide = 2131299786;
  
  /**
   * The width ids follow character order, not numeric size. width100Button is 2131299787,
   * width10Button is 2131299788, width1Button is 2131299789 and width50Button is 2131299790. The
   * '0' character sorts before 'B', which puts longer digit runs first.
   */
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
  
  public static final int zxing_prewiew_size_ready = 2131299813;
  
  public static final int zxing_status_view = 2131299814;
  
  /**
   * This value, 2131299815, sits below Integer.MAX_VALUE (2147483647) by 16183832, so it is stored
   * as a positive signed int without wrapping.
   */
  public static final int zxing_viewfinder_view = 2131299815;
}
