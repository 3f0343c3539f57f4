/*
 * Maps a fixed set of names to int values, one public static final field per name, and five more
 * names get their values in a static initializer when the class is first initialized. Down the
 * declared list the names run in ASCII order and the values climb with them, from 2131296329 at
 * action_about to 2131299815 at zxing_viewfinder_view. Each field declared with an initializer is
 * a compile-time constant that javac copies into every class that reads it, while the five set in
 * the static block are read from this class at run time. There are no methods, so there is no call
 * order to keep.
 */
package com.eldenia.javadmain;

/**
 * Declared abstract, so it cannot be created with new; every member is static and is read as
 * R$id.name, the dollar sign being a legal Java identifier character.
 */
public abstract class R$id {
    /**
     * The initializer is a constant expression, so a class compiled against this one stores the
     * number itself rather than a reference to the field. If 2131296329 were changed without
     * recompiling the classes that read it, they would keep the old value. A constant like this
     * may also serve as a case label in a switch.
     */
    public static final int action_about = 2131296329;
    public static final int action_delete_last_surveyed_point = 2131296357;
    public static final int action_list = 2131296378;
    public static final int action_map = 2131296381;
    public static final int action_theme_dark = 2131296432;
    public static final int action_theme_light = 2131296433;
    /**
     * Values need not be consecutive: action_theme_dark to action_theme_light is a step of 1
     * (2131296432 to 2131296433), but from action_theme_light to bottomNavView the step is 65
     * (2131296433 to 2131296498).
     */
    public static final int bottomNavView = 2131296498;
    public static final int buttonConnect = 2131296593;
    public static final int buttonCorrectionsStart = 2131296606;
    public static final int buttonCorrectionsStop = 2131296607;
    public static final int buttonDisconnect = 2131296635;
    public static final int buttonDisconnectItem = 2131296636;
    public static final int buttonExit = 2131296652;
    public static final int buttonNext = 2131296691;
    public static final int buttonOtherVariants = 2131296702;
    public static final int buttonPrev = 2131296719;
    public static final int buttonRTKStart = 2131296727;
    public static final int buttonRTKStop = 2131296728;
    public static final int buttonRunActivity = 2131296754;
    public static final int button_options = 2131296928;
    public static final int checkBoxExpandDescription = 2131296987;
    public static final int checkBoxGroupMenu = 2131296993;
    public static final int checkBoxHandleGestures = 2131296994;
    public static final int checkBoxIntro = 2131296995;
    public static final int checkBoxTranslucency = 2131297018;
    public static final int checkBoxViewCode = 2131297022;
    public static final int checkBoxViewCompassLevels = 2131297023;
    public static final int checkBoxViewCoordinatesInSurveying = 2131297024;
    public static final int checkBoxViewDescription = 2131297025;
    public static final int checkBoxViewMoreSurveyControls = 2131297026;
    public static final int checkBoxViewName = 2131297027;
    public static final int checkBoxViewStakeoutCoordinateTrail = 2131297028;
    public static final int checkBoxViewSurveyingInfo = 2131297029;
    public static final int checkBoxViewV6Engines = 2131297030;
    public static final int checkEnableNMEA = 2131297056;
    public static final int checkExitApp = 2131297057;
    public static final int checkStopLogging = 2131297151;
    public static final int checkStopMobileData = 2131297152;
    public static final int checkStopRTK = 2131297153;
    public static final int checkTurnOffBluetoothOnController = 2131297163;
    public static final int checkTurnOffController = 2131297164;
    public static final int checkTurnOffReceiver = 2131297165;
    public static final int drawer_layout = 2131297271;
    public static final int editViewActivity = 2131297544;
    public static final int grid_item_image = 2131297614;
    public static final int grid_item_text = 2131297615;
    public static final int gridview = 2131297617;
    public static final int layoutAntennaSettings = 2131297760;
    public static final int layoutDataLocation = 2131297775;
    public static final int layoutPeter = 2131297820;
    public static final int layoutPreviousData = 2131297828;
    public static final int layoutTexts = 2131297852;
    public static final int layout_map_controls = 2131297859;
    public static final int levelView = 2131297868;
    public static final int nav_catalog = 2131297949;
    public static final int nav_codes = 2131297950;
    public static final int nav_cogo = 2131297951;
    public static final int nav_compass_levels_calibration = 2131297952;
    public static final int nav_control = 2131297953;
    public static final int nav_corrections = 2131297954;
    public static final int nav_cs = 2131297955;
    public static final int nav_dealer_map = 2131297956;
    public static final int nav_device_group = 2131297957;
    public static final int nav_duo_quattro = 2131297958;
    public static final int nav_exchange = 2131297959;
    public static final int nav_exit = 2131297961;
    public static final int nav_export = 2131297962;
    public static final int nav_geoids = 2131297963;
    public static final int nav_header_textView = 2131297966;
    public static final int nav_header_version_info = 2131297967;
    public static final int nav_import = 2131297968;
    public static final int nav_jpp_group = 2131297969;
    public static final int nav_jppprover = 2131297970;
    public static final int nav_jtip = 2131297971;
    public static final int nav_justinlinkserver = 2131297972;
    public static final int nav_localize = 2131297973;
    public static final int nav_nmea = 2131297974;
    public static final int nav_post_proc_group = 2131297976;
    public static final int nav_postproc = 2131297977;
    public static final int nav_power = 2131297978;
    public static final int nav_process = 2131297979;
    public static final int nav_project = 2131297980;
    public static final int nav_quick_grid = 2131297981;
    public static final int nav_radio = 2131297982;
    public static final int nav_rangefinder = 2131297983;
    public static final int nav_receiver_files = 2131297984;
    public static final int nav_receiver_group = 2131297985;
    public static final int nav_reconnectwifi = 2131297986;
    public static final int nav_rtk_group = 2131297987;
    public static final int nav_rtkbase = 2131297988;
    public static final int nav_rtkrover = 2131297989;
    public static final int nav_satellites = 2131297990;
    public static final int nav_settings = 2131297991;
    public static final int nav_spectrum = 2131297992;
    public static final int nav_stakeout_report = 2131297993;
    public static final int nav_terminal = 2131297994;
    public static final int nav_ts_exchange = 2131297995;
    public static final int nav_ts_group = 2131297996;
    public static final int nav_ts_measure = 2131297997;
    public static final int nav_ts_resection = 2131297998;
    public static final int nav_ts_station = 2131297999;
    public static final int nav_user_manual = 2131298000;
    public static final int nav_view = 2131298001;
    public static final int nav_wizard = 2131298002;
    public static final int organize_view = 2131298039;
    /**
     * page_1 through page_4 take the consecutive values 2131298044 to 2131298047, one apart, in
     * the order of their digits.
     */
    public static final int page_1 = 2131298044;
    public static final int page_2 = 2131298045;
    public static final int page_3 = 2131298046;
    public static final int page_4 = 2131298047;
    public static final int points_or_survey = 2131298075;
    public static final int radioButtonMap = 2131298104;
    public static final int radioButtonMenu = 2131298105;
    public static final int radioButtonPeter = 2131298106;
    public static final int radioDataInScopedStorageData = 2131298118;
    public static final int radioFindStorage = 2131298129;
    public static final int radioNoPreviousData = 2131298151;
    public static final int radioScopedAndSharedStorage = 2131298171;
    public static final int radioScopedStorage = 2131298172;
    public static final int radioSharedStorage = 2131298175;
    public static final int radioWithMap = 2131298188;
    public static final int radioWithoutMap = 2131298189;
    public static final int settings = 2131298291;
    public static final int showMenuAtStartup = 2131298296;
    public static final int spinnerAdditionalViews = 2131298320;
    public static final int spinnerStakeoutInfo = 2131298439;
    public static final int spinnerStakeoutTextLabels = 2131298440;
    public static final int spinnerStakeoutTextSize = 2131298441;
    public static final int spinnerSurveyButtonColor = 2131298444;
    public static final int spinnerSurveyButtonLocation = 2131298445;
    public static final int stakeout_ar = 2131298474;
    public static final int stakeout_bar = 2131298475;
    public static final int statusBar = 2131298488;
    public static final int status_bar_container = 2131298495;
    public static final int surveying_bar = 2131298511;
    public static final int tableLayoutAdditionalViews = 2131298603;
    /**
     * From tableLayoutAdditionalViews at 2131298603 to this field at 2131299563 the value jumps by
     * 960. The five values set in the static block, 2131298642 through 2131299229, have names
     * tableRow21 through textLockScreen that sort between these two. They fall inside this range,
     * so the shared order of names and values holds across both groups.
     */
    public static final int textTenantId = 2131299563;
    /**
     * textTenateId and textTenantId differ by one letter and are separate fields with separate
     * values, 2131299564 and 2131299563. The compiler accepts either name, so code must name the
     * one it means.
     */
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
    public static final int textToolbar = 2131299576;
    public static final int textTwoWayOptions = 2131299577;
    public static final int textTxFrequency = 2131299578;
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
    /**
     * textUserName (2131299589) and textUsername (2131299592) differ only in case, and Java
     * identifiers are case-sensitive, so these are two constants. textUserPassword and
     * textUserTiledMapFilename sit between them because uppercase letters sort before lowercase
     * ones.
     */
    public static final int textUsername = 2131299592;
    public static final int textVRMSTitle = 2131299593;
    public static final int textVRMSValue = 2131299594;
    public static final int textVRMSValue1 = 2131299595;
    public static final int textVRMSValue2 = 2131299596;
    public static final int textVRS = 2131299597;
    public static final int textValue = 2131299598;
    public static final int textValue1 = 2131299599;
    /**
     * textValue11 sorts after textValue1 and before textValue2 because names compare character by
     * character, not as numbers. Its value 2131299600 follows that same order.
     */
    public static final int textValue11 = 2131299600;
    public static final int textValue2 = 2131299601;
    public static final int textValue3 = 2131299602;
    public static final int textValue4 = 2131299603;
    public static final int textVersion = 2131299604;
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
    public static final int textView1 = 2131299615;
    /**
     * textView10 to textView12 (2131299616 to 2131299618) come before textView2 (2131299619) for
     * the same character-by-character reason: '1' sorts below '2' whatever digits follow.
     */
    public static final int textView10 = 2131299616;
    public static final int textView11 = 2131299617;
    public static final int textView12 = 2131299618;
    public static final int textView2 = 2131299619;
    public static final int textView3 = 2131299620;
    public static final int textView4 = 2131299621;
    public static final int textView5 = 2131299622;
    public static final int textView6 = 2131299623;
    public static final int textView7 = 2131299624;
    public static final int textView8 = 2131299625;
    public static final int textView9 = 2131299626;
    public static final int textViewAlgorithm = 2131299627;
    public static final int textViewAndroid11Description = 2131299628;
    public static final int textViewAppName = 2131299629;
    public static final int textViewBDU = 2131299630;
    public static final int textViewBacksightName = 2131299631;
    public static final int textViewCode = 2131299632;
    public static final int textViewCompassLevels = 2131299633;
    public static final int textViewConnectedTo = 2131299634;
    public static final int textViewCoordinate = 2131299635;
    public static final int textViewCoordinatesInSurveing = 2131299636;
    public static final int textViewCopyright = 2131299637;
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
    public static final int textViewMoreSurveyControls = 2131299657;
    public static final int textViewName = 2131299658;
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
    public static final int textViewReceiverInfo = 2131299669;
    public static final int textViewRinexVersion = 2131299670;
    public static final int textViewSN = 2131299671;
    public static final int textViewSN2 = 2131299672;
    public static final int textViewSelect = 2131299673;
    public static final int textViewSelect1 = 2131299674;
    public static final int textViewSensivity = 2131299675;
    public static final int textViewSolutionType = 2131299676;
    public static final int textViewSource = 2131299677;
    public static final int textViewStakeoutCoordinateTrail = 2131299678;
    public static final int textViewStatus = 2131299679;
    public static final int textViewSurveyingInfo = 2131299680;
    public static final int textViewTitle = 2131299681;
    public static final int textViewTranslucency = 2131299682;
    public static final int textViewV6Engines = 2131299683;
    public static final int textViewVRMS = 2131299684;
    public static final int textViewValue = 2131299685;
    public static final int textViewVersion = 2131299686;
    public static final int textVolume = 2131299687;
    public static final int textWiFiMode = 2131299688;
    public static final int textWiFiPassword = 2131299689;
    public static final int textWriteToTextFiles = 2131299690;
    public static final int textZone = 2131299691;
    public static final int textZoneParameters = 2131299692;
    public static final int text_anydesk_remote_control = 2131299693;
    public static final int text_input_password_toggle = 2131299694;
    public static final int text_j_comunity = 2131299695;
    public static final int text_justinlink_server = 2131299696;
    public static final int text_mock_location_provider = 2131299697;
    public static final int text_mock_location_provider_receiver = 2131299698;
    public static final int text_ntripnethub_server = 2131299699;
    public static final int text_opusmail_server = 2131299700;
    public static final int text_teamviewer_remote_control = 2131299701;
    public static final int text_version = 2131299702;
    public static final int text_version_job = 2131299703;
    public static final int text_version_receiver = 2131299704;
    /**
     * textbaudRate has a lowercase letter right after "text". In ASCII, uppercase letters (65 to
     * 90) and the underscore (95) come before lowercase b (98), so this name sorts after every
     * textX and text_ name. That is why it sits here with value 2131299705.
     */
    public static final int textbaudRate = 2131299705;
    public static final int textbox_layout = 2131299706;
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
    /**
     * toolbar takes 2131299720 while title_template just above has 2131299718, so no name in this
     * class maps to 2131299719. A search from value to name across these fields would find nothing
     * for that number.
     */
    public static final int toolbar = 2131299720;
    public static final int toolbar2 = 2131299721;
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
    public static final int translation_1 = 2131299734;
    public static final int translation_2 = 2131299735;
    public static final int translation_3 = 2131299736;
    public static final int translation_english = 2131299737;
    public static final int traverseButton = 2131299738;
    public static final int traverseButtonRow = 2131299739;
    public static final int treeViewContainer = 2131299740;
    public static final int tree_items = 2131299741;
    public static final int triangle = 2131299742;
    public static final int tuesday = 2131299743;
    public static final int tv1 = 2131299744;
    public static final int tvAzimuth = 2131299745;
    public static final int tvCSPicker = 2131299746;
    public static final int tvCoord = 2131299747;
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
    /**
     * uri is 2131299764 and use_debug_server is 2131299766, so the number between them is another
     * value with no field here.
     */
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
     * webView1 (2131299781), webview (2131299782) and webview1 (2131299783) are three distinct
     * constants. webView1 differs from webview1 only in the case of one letter, and uppercase V
     * sorts before lowercase v, so it comes first.
     */
    public static final int webView1 = 2131299781;
    public static final int webview = 2131299782;
    public static final int webview1 = 2131299783;
    public static final int wednesday = 2131299784;
    public static final int whiteButton = 2131299785;
    public static final int wide = 2131299786;
    /**
     * width100Button precedes width10Button because at the seventh character '0' (48) is lower
     * than 'B' (66). Their values 2131299787 and 2131299788 follow suit, and widthButton comes
     * last at 2131299791 because 'B' is higher than any digit.
     */
    public static final int width100Button = 2131299787;
    public static final int width10Button = 2131299788;
    public static final int width1Button = 2131299789;
    public static final int width50Button = 2131299790;
    public static final int widthButton = 2131299791;
    public static final int window = 2131299792;
    public static final int wmsTileSourceText = 2131299794;
    public static final int wms_controls = 2131299795;
    public static final int wrap = 2131299796;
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
     * zxing_viewfinder_view holds the largest declared value, 2131299815, which is 16183832 below
     * Integer.MAX_VALUE of 2147483647. Every value here therefore fits a signed int without
     * overflow.
     */
    public static final int zxing_viewfinder_view = 2131299815;

    static {
        // These five assignments run once, when the JVM initializes the class on its first active
        // use. Reading one of the constant fields above does not by itself trigger that
        // initialization. Because these values are not given in the declarations, the fields are
        // not constant variables. Readers load them from this class at run time instead of
        // inlining them, and they cannot be used as switch case labels.
        tableRow21 = 2131298642;
        tableRow22 = 2131298643;
        // tableRow21 to tableRow23 take the consecutive values 2131298642 to 2131298644, matching
        // the order of their trailing digits.
        tableRow23 = 2131298644;
        tableStakeoutTexts = 2131298797;
        // textLockScreen, at 2131299229, is the highest value set in this block. It sorts after
        // tableStakeoutTexts (2131298797) and before textTenantId (2131299563), by name and by
        // value alike.
        textLockScreen = 2131299229;
    }
}
