/*
 * Defines one named int for each identifier as a static final field of an abstract class; callers
 * read them by qualified name, as in R$id.buttonOK. The fields come in two kinds. Most get their
 * hex value in the declaration, which makes them compile-time constants that the compiler copies
 * into every class that refers to them. The rest are blank finals that the static initializer at
 * the end assigns exactly once, when the class is initialized. Which kind a field is decides
 * whether it can be a switch case label, and whether changing its value needs callers to be
 * recompiled.
 */
package com.eldenia.storage;

/**
 * Applies only to compile-time diagnostics for the whole class body; it changes no value and no
 * behavior at run time, so removing it affects only what warnings tools report.
 */
@SuppressWarnings("all")
public abstract class R$id {
  /**
   * Holds the lowest value in the class, 0x7f090003. Names beginning with a capital letter sort
   * before all lowercase names because 'C' (67) is below 'a' (97). The nine capitalized fields
   * rise from 0x7f090003 to 0x7f090020, and the lowercase run resumes at 0x7f090025.
   */
  public static final int ChoosePictureButton = 0x7f090003;

  public static final int ChoosenImageView = 0x7f090004;

  /**
   * Neighbouring values are not consecutive: ChoosenImageView is 0x7f090004 and GridItem is
   * 0x7f09000b. Adding 1 to 0x7f090004 gives 0x7f090005, which no field in this class holds. Any
   * code that needs an identifier must read it by field name, never by offsetting from another
   * field.
   */
  public static final int GridItem = 0x7f09000b;

  public static final int LinearLayout1 = 0x7f09000c;

  public static final int MBControls = 0x7f09000d;

  public static final int OSMControls = 0x7f090010;

  public static final int ResetPictureButton = 0x7f090013;

  public static final int SavePictureButton = 0x7f09001e;

  public static final int SurfaceView01 = 0x7f090020;

  /**
   * Starts the lowercase run at 0x7f090025. The 32 fields named accessibility_custom_action_0
   * through _31 that follow fill 0x7f090026 to 0x7f090045 without a gap, since 0x45 − 0x26 + 1 =
   * 32.
   */
  public static final int accessibility_action_clickable_span = 0x7f090025;

  /**
   * The numeric suffixes are ordered as text, not as numbers: _0, _1, then _10 through _19, then
   * _2. Computing an identifier as _0's value plus an index therefore goes wrong. For index 2,
   * 0x7f090026 + 2 = 0x7f090028, which is accessibility_custom_action_10, not _2.
   */
  public static final int accessibility_custom_action_0 = 0x7f090026;

  public static final int accessibility_custom_action_1 = 0x7f090027;

  public static final int accessibility_custom_action_10 = 0x7f090028;

  public static final int accessibility_custom_action_11 = 0x7f090029;

  public static final int accessibility_custom_action_12 = 0x7f09002a;

  public static final int accessibility_custom_action_13 = 0x7f09002b;

  public static final int accessibility_custom_action_14 = 0x7f09002c;

  public static final int accessibility_custom_action_15 = 0x7f09002d;

  public static final int accessibility_custom_action_16 = 0x7f09002e;

  public static final int accessibility_custom_action_17 = 0x7f09002f;

  public static final int accessibility_custom_action_18 = 0x7f090030;

  public static final int accessibility_custom_action_19 = 0x7f090031;

  /**
   * Sits 12 steps above _0 (0x7f090032 − 0x7f090026 = 0x0c), because the twelve names _0, _1 and
   * _10 to _19 sort ahead of it. Its value is also one more than _19's 0x7f090031, so numeric
   * closeness of two values says nothing about the numbers in their names.
   */
  public static final int accessibility_custom_action_2 = 0x7f090032;

  public static final int accessibility_custom_action_20 = 0x7f090033;

  public static final int accessibility_custom_action_21 = 0x7f090034;

  public static final int accessibility_custom_action_22 = 0x7f090035;

  public static final int accessibility_custom_action_23 = 0x7f090036;

  public static final int accessibility_custom_action_24 = 0x7f090037;

  public static final int accessibility_custom_action_25 = 0x7f090038;

  public static final int accessibility_custom_action_26 = 0x7f090039;

  public static final int accessibility_custom_action_27 = 0x7f09003a;

  public static final int accessibility_custom_action_28 = 0x7f09003b;

  public static final int accessibility_custom_action_29 = 0x7f09003c;

  public static final int accessibility_custom_action_3 = 0x7f09003d;

  public static final int accessibility_custom_action_30 = 0x7f09003e;

  public static final int accessibility_custom_action_31 = 0x7f09003f;

  public static final int accessibility_custom_action_4 = 0x7f090040;

  public static final int accessibility_custom_action_5 = 0x7f090041;

  public static final int accessibility_custom_action_6 = 0x7f090042;

  public static final int accessibility_custom_action_7 = 0x7f090043;

  public static final int accessibility_custom_action_8 = 0x7f090044;

  /**
   * Holds 0x7f090045, the last of the 32 textually ordered accessibility values. The next field,
   * actLayout, takes 0x7f090046 because "actL" sorts before "acti": 'L' (76) is below 'i' (105).
   */
  public static final int accessibility_custom_action_9 = 0x7f090045;

  public static final int actLayout = 0x7f090046;

  public static final int action0 = 0x7f090047;

  public static final int action_aaaa = 0x7f090048;

  public static final int action_actions = 0x7f09004a;

  /**
   * Has no initializer, so it is a blank final. The static block sets it to 0x7f09004b, and
   * action_apply and action_archive_folder to 0x7f09004c and 0x7f09004d, directly after
   * action_actions at 0x7f09004a. The class fails to compile if that assignment is removed,
   * repeated, or moved into an instance method.
   */
  public static final int action_add;

  public static final int action_apply;

  public static final int action_archive_folder;

  /**
   * The numbering jumps from action_archive_folder's 0x7f09004d to 0x7f090052 here, and no field
   * in this class holds 0x7f09004e through 0x7f090051. This is another reason to look values up
   * only by name.
   */
  public static final int action_bar = 0x7f090052;

  public static final int action_bar_activity_content = 0x7f090053;

  public static final int action_bar_container = 0x7f090054;

  public static final int action_bar_root = 0x7f090055;

  public static final int action_bar_spinner = 0x7f090056;

  public static final int action_bar_subtitle = 0x7f090057;

  public static final int action_bar_title = 0x7f090058;

  public static final int action_calendar = 0x7f09005a;

  /**
   * Assigned 0x7f09005b in the static block, one below action_clear_creds (0x7f09005c) and one
   * above action_calendar (0x7f09005a). The two kinds of field interleave freely by name, so being
   * next to a compile-time constant tells you nothing about a field's own kind.
   */
  public static final int action_cancel;

  public static final int action_clear_creds = 0x7f09005c;

  public static final int action_container = 0x7f09005d;

  public static final int action_context_bar = 0x7f09005e;

  public static final int action_copy = 0x7f09005f;

  public static final int action_create_folder = 0x7f090060;

  public static final int action_create_link = 0x7f090061;

  /**
   * action_delete, action_delete_all and action_delete_point are blank finals with values
   * 0x7f090062, 0x7f090063 and 0x7f090067. A switch containing `case R$id.action_delete:` fails
   * with "constant expression required". Code that branches on these must compare with if/else,
   * while inline-valued neighbours such as action_copy can still be case labels.
   */
  public static final int action_delete;

  public static final int action_delete_all;

  public static final int action_delete_point;

  public static final int action_divider = 0x7f090069;

  public static final int action_download = 0x7f09006a;

  public static final int action_export;

  public static final int action_filter_javad = 0x7f090074;

  public static final int action_image = 0x7f090076;

  public static final int action_import;

  public static final int action_inverse_all = 0x7f090078;

  /**
   * Assigned 0x7f09007b in the static block. action_map (0x7f09007d) is also a blank final, but
   * action_map_provider (0x7f09007f) is a compile-time constant. Three closely named menu fields
   * therefore behave differently in a switch and under separate compilation.
   */
  public static final int action_list_grid;

  public static final int action_map;

  public static final int action_map_provider = 0x7f09007f;

  public static final int action_menu_divider = 0x7f090080;

  public static final int action_menu_presenter = 0x7f090081;

  public static final int action_mode_bar = 0x7f090082;

  public static final int action_mode_bar_stub = 0x7f090083;

  public static final int action_mode_close_button = 0x7f090084;

  public static final int action_navigate_by_path = 0x7f090085;

  /**
   * action_receive, action_refresh and action_remove_empty get 0x7f09008d, 0x7f09008e and
   * 0x7f09008f in the static block. action_rename carries 0x7f090090 inline, so four consecutive
   * values span both kinds of field.
   */
  public static final int action_receive;

  public static final int action_refresh;

  public static final int action_remove_empty;

  public static final int action_rename = 0x7f090090;

  public static final int action_search;

  public static final int action_select = 0x7f090098;

  public static final int action_select_all = 0x7f090099;

  public static final int action_set_copy_destination = 0x7f09009d;

  public static final int action_settings = 0x7f09009e;

  /**
   * The seven action_show_* fields are all blank finals. The static block gives them 0x7f0900a0,
   * a1, a3, a4, a5, a6 and a7, and no field in this class holds 0x7f0900a2.
   */
  public static final int action_show_bases;

  public static final int action_show_complex;

  public static final int action_show_design;

  public static final int action_show_on_map;

  public static final int action_show_stakeout_report;

  public static final int action_show_survey;

  public static final int action_show_ts;

  public static final int action_sort;

  public static final int action_text = 0x7f0900ae;

  public static final int action_theme_auto = 0x7f0900af;

  public static final int action_theme_dark = 0x7f0900b0;

  public static final int action_theme_light = 0x7f0900b1;

  public static final int action_translate = 0x7f0900b3;

  public static final int action_unselect_all = 0x7f0900b5;

  public static final int action_upload_file = 0x7f0900b7;

  public static final int action_view = 0x7f0900b8;

  public static final int action_view_delta = 0x7f0900bc;

  /**
   * Set to 0x7f0900be in the static block. The next two names carry 0x7f0900c0 and 0x7f0900c1
   * inline, and no field holds 0x7f0900bf.
   */
  public static final int action_xyz;

  public static final int action_zoomall = 0x7f0900c0;

  public static final int action_zzzz = 0x7f0900c1;

  public static final int actions = 0x7f0900c2;

  public static final int activityLayout = 0x7f0900c3;

  public static final int activity_chooser_view_content = 0x7f0900c4;

  public static final int add = 0x7f0900c5;

  public static final int adjust_height = 0x7f0900c6;

  public static final int adjust_width = 0x7f0900c7;

  public static final int alertTitle = 0x7f0900c8;

  public static final int amu_text = 0x7f0900cd;

  /**
   * A field and its *Title partner can differ in kind. antennaHeight is a blank final (0x7f0900d0)
   * while antennaHeightTitle carries 0x7f0900d1 inline. antennaVerticalOffset and
   * antennaVerticalOffsetTitle (0x7f0900d5, 0x7f0900d6) are both blank finals, so a switch
   * covering the title fields still needs care.
   */
  public static final int antennaHeight;

  public static final int antennaHeightTitle = 0x7f0900d1;

  public static final int antennaInclTitle = 0x7f0900d2;

  public static final int antennaType;

  public static final int antennaTypeTitle = 0x7f0900d4;

  public static final int antennaVerticalOffset;

  public static final int antennaVerticalOffsetTitle;

  public static final int arcButton = 0x7f0900d7;

  public static final int arcButtonRow = 0x7f0900d8;

  public static final int areaButton = 0x7f0900d9;

  public static final int areaButtonRow = 0x7f0900da;

  public static final int async = 0x7f0900dc;

  public static final int authCheckBox = 0x7f0900e0;

  public static final int auto = 0x7f0900e1;

  public static final int blackButton = 0x7f0900ed;

  public static final int blocking = 0x7f0900ee;

  public static final int blueButton = 0x7f0900ef;

  public static final int bottom = 0x7f0900f1;

  public static final int btnCogo = 0x7f0900f6;

  public static final int btnDraw = 0x7f0900f8;

  public static final int btnIvClose = 0x7f0900fa;

  public static final int btnTools = 0x7f0900fd;

  public static final int btnView = 0x7f0900fe;

  public static final int btnZoom = 0x7f0900ff;

  public static final int btn_switch_camera = 0x7f090106;

  public static final int btn_takepicture = 0x7f090107;

  public static final int bubble_description = 0x7f090109;

  public static final int bubble_image = 0x7f09010a;

  public static final int bubble_moreinfo = 0x7f09010b;

  public static final int bubble_subdescription = 0x7f09010c;

  public static final int bubble_title = 0x7f09010d;

  /**
   * button01 (0x7f09010e) and button1 (0x7f09010f) are distinct fields. A slip between them
   * compiles without complaint and yields the other value.
   */
  public static final int button01 = 0x7f09010e;

  /**
   * The numbered buttons sort as text: button1, button10 to button16 (0x7f090110 to 0x7f090116),
   * then button2 at 0x7f090117. The names go from button5 (0x7f09011a) straight to button7
   * (0x7f09011b), so numbering in a name does not track any arithmetic on the values.
   */
  public static final int button1 = 0x7f09010f;

  public static final int button10 = 0x7f090110;

  public static final int button11 = 0x7f090111;

  public static final int button12 = 0x7f090112;

  public static final int button13 = 0x7f090113;

  public static final int button14 = 0x7f090114;

  public static final int button15 = 0x7f090115;

  public static final int button16 = 0x7f090116;

  public static final int button2 = 0x7f090117;

  public static final int button3 = 0x7f090118;

  public static final int button4 = 0x7f090119;

  public static final int button5 = 0x7f09011a;

  public static final int button7 = 0x7f09011b;

  public static final int button8 = 0x7f09011c;

  public static final int button9 = 0x7f09011d;

  /**
   * Begins a run of five blank finals, buttonAction through buttonAddField, that the static block
   * sets to 0x7f09011f through 0x7f090123 in order. Reading any of them, unlike reading a
   * compile-time constant, makes the JVM initialize this class first.
   */
  public static final int buttonAction;

  public static final int buttonActionFab;

  public static final int buttonAdd;

  public static final int buttonAddFab;

  public static final int buttonAddField;

  public static final int buttonAlignmentSettings = 0x7f090129;

  public static final int buttonAntenna;

  public static final int buttonApply;

  public static final int buttonAuthorizeDropbox;

  public static final int buttonAuthorizeGoogleDrive;

  public static final int buttonAuthorizeOneDrive;

  public static final int buttonCancel;

  public static final int buttonCheckLeft;

  public static final int buttonCheckRight;

  public static final int buttonCloud;

  public static final int buttonConnectEmulator = 0x7f090152;

  public static final int buttonConnectTS = 0x7f090153;

  public static final int buttonCoordinateNEH;

  public static final int buttonCoordinateOrigin;

  public static final int buttonCoordinateQGrid;

  public static final int buttonCoordinateSystem;

  public static final int buttonCoordinateWgs84;

  public static final int buttonCopyLeft;

  public static final int buttonCopyRight;

  public static final int buttonCurrent = 0x7f090163;

  public static final int buttonDelete;

  public static final int buttonDeleteConfiguration = 0x7f090171;

  public static final int buttonDeleteContours = 0x7f090172;

  public static final int buttonDeleteLeft;

  public static final int buttonDeleteRight;

  public static final int buttonDisconnect = 0x7f09017b;

  public static final int buttonEdit = 0x7f090183;

  public static final int buttonEditConfiguration = 0x7f090184;

  public static final int buttonGenerateReport = 0x7f090192;

  public static final int buttonJavad = 0x7f09019b;

  public static final int buttonJpsFile;

  public static final int buttonLayerManager;

  public static final int buttonListGrid;

  public static final int buttonLocalization = 0x7f0901a4;

  public static final int buttonMoveLeft;

  public static final int buttonMoveRight;

  public static final int buttonNewFolderLeft;

  public static final int buttonNewFolderRight;

  public static final int buttonNewLayer;

  public static final int buttonNext;

  /**
   * buttonOK (0x7f0901b7) and buttonCancel (0x7f090142) are blank finals, so `case R$id.buttonOK:`
   * will not compile. `case R$id.buttonSave:` does compile, because buttonSave's value is a
   * constant expression in its declaration.
   */
  public static final int buttonOK;

  public static final int buttonOffAll;

  public static final int buttonOnAll;

  public static final int buttonOnOff = 0x7f0901bd;

  public static final int buttonPanel = 0x7f0901c4;

  public static final int buttonPlay = 0x7f0901c8;

  public static final int buttonPrevious;

  public static final int buttonProjectionList;

  public static final int buttonRTKBase;

  public static final int buttonRTPK;

  public static final int buttonRasterImageSourceSelect = 0x7f0901da;

  public static final int buttonRecord = 0x7f0901e2;

  public static final int buttonRemoveField;

  public static final int buttonRename = 0x7f0901eb;

  public static final int buttonRestore;

  public static final int buttonRoverPointsCount;

  /**
   * Because its value is a constant expression, classes that use buttonSave hold a copy of
   * 0x7f0901f3 in their own compiled form. Changing this literal takes effect there only after
   * they are recompiled. Blank finals such as buttonOK are read from this class at run time
   * instead.
   */
  public static final int buttonSave = 0x7f0901f3;

  public static final int buttonScopedStorageManager;

  public static final int buttonSelect;

  public static final int buttonSelectControlFile;

  public static final int buttonSelectFromFolder;

  public static final int buttonSelectImage = 0x7f09021d;

  /**
   * buttonSelectLeft holds 0x7f09021e inline, but its counterpart buttonSelectRight is a blank
   * final set to 0x7f090225. Handling the pair together in one switch fails to compile until Right
   * is handled by an if-comparison.
   */
  public static final int buttonSelectLeft = 0x7f09021e;

  public static final int buttonSelectRight;

  public static final int buttonSelectSyncFolder;

  public static final int buttonSelectTemplateDxf;

  /**
   * The sort-button pairs split by kind. CS, Code and Comment (0x7f09023c to 0x7f090241) are
   * inline constants. Name, Size, Time and Type (0x7f090242 to 0x7f090249) are blank finals. "CS"
   * sorts before "Code" because 'S' (83) is below 'o' (111).
   */
  public static final int buttonSortCSDown = 0x7f09023c;

  public static final int buttonSortCSUp = 0x7f09023d;

  public static final int buttonSortCodeDown = 0x7f09023e;

  public static final int buttonSortCodeUp = 0x7f09023f;

  public static final int buttonSortCommentDown = 0x7f090240;

  public static final int buttonSortCommentUp = 0x7f090241;

  public static final int buttonSortNameDown;

  public static final int buttonSortNameUp;

  public static final int buttonSortSizeDown;

  public static final int buttonSortSizeUp;

  public static final int buttonSortTimeDown;

  public static final int buttonSortTimeUp;

  public static final int buttonSortTypeDown;

  public static final int buttonSortTypeUp;

  public static final int buttonStakeDerscriptions = 0x7f09024b;

  public static final int buttonStakeOffsetDerscriptions = 0x7f09024c;

  public static final int buttonStakingCutsheets = 0x7f09024d;

  public static final int buttonStop = 0x7f090256;

  public static final int buttonSurveyInfo;

  /**
   * The six buttonSync* names are blank finals set to 0x7f090262 through 0x7f090267. buttonSystem,
   * which sorts right after them, carries 0x7f090268 inline.
   */
  public static final int buttonSyncBothDirection;

  public static final int buttonSyncDropbox;

  public static final int buttonSyncFromFolder;

  public static final int buttonSyncGoogleDrive;

  public static final int buttonSyncOneDrive;

  public static final int buttonSyncToFolder;

  public static final int buttonSystem = 0x7f090268;

  public static final int buttonTest = 0x7f09026d;

  public static final int buttonUserCADDrawingFilenameSelect = 0x7f090280;

  public static final int buttonUserCADDrawingNewFile = 0x7f090281;

  public static final int buttonUserTiledMapFilenameSelect = 0x7f090282;

  public static final int buttonVertexDelete;

  public static final int buttonVertexDown;

  public static final int buttonVertexUp;

  public static final int buttonViewTypeGrid = 0x7f090287;

  public static final int buttonViewTypeIcons = 0x7f090288;

  public static final int buttonViewTypeListDetail = 0x7f090289;

  public static final int buttonViewTypeListShort = 0x7f09028a;

  public static final int buttonWMSSourceSelect = 0x7f09028c;

  public static final int buttonWiFiAP = 0x7f09028d;

  public static final int buttonWiFiNetwork = 0x7f09028e;

  public static final int buttonWiFiiPhone = 0x7f09028f;

  public static final int buttonZoom = 0x7f090291;

  public static final int button_delimiter = 0x7f09029d;

  /**
   * Set in the static block to 0x7f09029e, one above button_delimiter's inline 0x7f09029d. The two
   * names look alike, and only the shorter one can be a case label.
   */
  public static final int button_delimiter_ok;

  public static final int calckeys = 0x7f0902a7;

  public static final int calendar = 0x7f0902a8;

  public static final int calendarlayout = 0x7f0902a9;

  public static final int cancel_action = 0x7f0902aa;

  public static final int canvasMapControls = 0x7f0902ab;

  public static final int catalog_point = 0x7f0902ad;

  public static final int center = 0x7f0902ae;

  public static final int centerCrop = 0x7f0902af;

  public static final int centerInside = 0x7f0902b0;

  public static final int chHeadersExport = 0x7f0902b3;

  public static final int chIterateTrajectories = 0x7f0902b4;

  /**
   * checkAutoLoadMap is a blank final (0x7f0902cd), while checkAutoSaveMap right after it carries
   * 0x7f0902ce inline. A load/save pair of check boxes is split across the two kinds.
   */
  public static final int checkAutoLoadMap;

  public static final int checkAutoSaveMap = 0x7f0902ce;

  public static final int checkBoxCatalogPoints = 0x7f0902d6;

  public static final int checkBoxClusters = 0x7f0902d7;

  public static final int checkBoxComplexObjects = 0x7f0902d8;

  public static final int checkBoxDesignPoints = 0x7f0902d9;

  public static final int checkBoxDropbox;

  public static final int checkBoxGoogleDrive;

  public static final int checkBoxLocalizationPoints = 0x7f0902e6;

  public static final int checkBoxNames = 0x7f0902e8;

  public static final int checkBoxOneDrive;

  public static final int checkBoxRTKBasesPoints = 0x7f0902f0;

  public static final int checkBoxSurface = 0x7f0902f6;

  public static final int checkBoxSurveyPoints = 0x7f0902f8;

  public static final int checkBoxTSPoints = 0x7f0902f9;

  public static final int checkBoxUseVerticalOffset;

  public static final int checkCanvasTextCode = 0x7f09030e;

  public static final int checkCanvasTextDescriptions = 0x7f09030f;

  public static final int checkCanvasTextHeight = 0x7f090310;

  public static final int checkCanvasTextName = 0x7f090311;

  public static final int checkCopyFromFolder;

  public static final int checkCurrentLayer;

  public static final int checkRecallJobRoadFiles;

  public static final int checkRecallWorldImage = 0x7f09034f;

  public static final int checkShare = 0x7f09035f;

  public static final int checkStoreContours = 0x7f090382;

  /**
   * The checkStore* names interleave kinds by value. Contours (0x7f090382) is inline,
   * DataToLogFile and the two GNSS-named fields (0x7f090383 to 0x7f090385) are blank finals, and
   * SmoothedContours and Triangles (0x7f090386, 0x7f090387) are inline again.
   */
  public static final int checkStoreDataToLogFile;

  public static final int checkStoreGNSSAccuracyInLogFile;

  public static final int checkStoreGNSSVectorsInLogFile;

  public static final int checkStoreSmoothedContours = 0x7f090386;

  public static final int checkStoreTriangles = 0x7f090387;

  public static final int checkSyncInBackground = 0x7f090388;

  public static final int checkTemplateDxf = 0x7f090389;

  public static final int checkUseAutomaticDescriptions = 0x7f09038e;

  public static final int checkUseControlFile;

  public static final int checkUseFeatureCodeForDescriptions = 0x7f090391;

  public static final int checkVisible;

  public static final int checkVoicePromptingInStakeout = 0x7f090396;

  public static final int checkWriteToTextFiles;

  public static final int checkbox;

  public static final int checkboxSelect = 0x7f09039d;

  public static final int checked = 0x7f09039f;

  public static final int chronometer = 0x7f0903a0;

  public static final int circle3EntButton = 0x7f0903a1;

  public static final int circle3pButtonRow = 0x7f0903a2;

  public static final int circleButton = 0x7f0903a3;

  public static final int circleButtonRow = 0x7f0903a4;

  public static final int circleEntButton = 0x7f0903a5;

  public static final int collapse1 = 0x7f0903aa;

  public static final int collapse3 = 0x7f0903ab;

  public static final int collapse4 = 0x7f0903ac;

  public static final int collapse5 = 0x7f0903ad;

  public static final int collapse6 = 0x7f0903ae;

  public static final int colorBtnView = 0x7f0903b0;

  public static final int colorButton = 0x7f0903b1;

  public static final int com_microsoft_aad_adal_editDummyText = 0x7f0903b2;

  public static final int com_microsoft_aad_adal_progressBar = 0x7f0903b3;

  public static final int com_microsoft_aad_adal_webView1 = 0x7f0903b4;

  public static final int container = 0x7f0903b6;

  public static final int content = 0x7f0903b7;

  public static final int contentPanel = 0x7f0903b8;

  public static final int controlLayout = 0x7f0903b9;

  public static final int coord_editText1 = 0x7f0903ba;

  public static final int coord_editText2 = 0x7f0903bb;

  public static final int coord_editText3 = 0x7f0903bc;

  public static final int coord_textView1 = 0x7f0903bd;

  public static final int coord_textView2 = 0x7f0903be;

  public static final int coord_textView3 = 0x7f0903bf;

  public static final int coordinator = 0x7f0903c0;

  public static final int custom = 0x7f0903c2;

  public static final int customPanel = 0x7f0903c3;

  public static final int cyanButton = 0x7f0903c4;

  public static final int dark = 0x7f0903c5;

  public static final int date = 0x7f0903c6;

  public static final int datePicker1 = 0x7f0903c7;

  public static final int date_icon = 0x7f0903c8;

  public static final int decor_content_parent = 0x7f0903cc;

  public static final int default_activity_button = 0x7f0903cd;

  public static final int delButton = 0x7f0903ce;

  public static final int design_bottom_sheet = 0x7f0903d3;

  public static final int design_menu_item_action_area = 0x7f0903d4;

  public static final int design_menu_item_action_area_stub = 0x7f0903d5;

  public static final int design_menu_item_text = 0x7f0903d6;

  public static final int design_navigation_view = 0x7f0903d7;

  public static final int details = 0x7f0903d8;

  public static final int dialog_button = 0x7f0903df;

  public static final int distButton = 0x7f0903e5;

  public static final int distButtonRow = 0x7f0903e6;

  public static final int distanceButtonRow = 0x7f0903e7;

  public static final int drawComplexObjectHeight;

  public static final int drawComplexObjectPlain;

  public static final int drawView = 0x7f0903f4;

  public static final int draw_btn = 0x7f0903f5;

  public static final int drawcanvas = 0x7f0903f6;

  public static final int drawing = 0x7f0903f8;

  public static final int drawopengl = 0x7f0903f9;

  public static final int dwgView = 0x7f0903fb;

  /**
   * Most edit* fields from here to editVerticalOffset are blank finals assigned in the static
   * block, from 0x7f090408 for editAntennaHeight upward. The inline ones, such as editHeights and
   * editLogin, sit between them by name.
   */
  public static final int editAntennaHeight;

  public static final int editCodeComment;

  public static final int editCodeName;

  public static final int editCodeNumber;

  public static final int editDefValue;

  public static final int editEast;

  public static final int editFeatureName;

  public static final int editHeight;

  public static final int editHeights = 0x7f090471;

  public static final int editId;

  public static final int editJobComment;

  public static final int editJobName;

  public static final int editJobOrganization;

  public static final int editJobSurveyor;

  public static final int editLayerName;

  public static final int editListItem = 0x7f090485;

  public static final int editLogin = 0x7f090488;

  public static final int editMaxLength;

  public static final int editMaxValue;

  public static final int editMinValue;

  public static final int editName;

  public static final int editNorth;

  public static final int editPassword = 0x7f0904b4;

  public static final int editPointCode;

  public static final int editPointDescription;

  public static final int editPointEast;

  public static final int editPointHeight;

  public static final int editPointName;

  public static final int editPointNorth;

  public static final int editRTPK;

  public static final int editRadius;

  public static final int editSettingsName = 0x7f0904e1;

  public static final int editTSName = 0x7f0904ec;

  /**
   * editText is a blank final (0x7f0904ef), while editText1 holds the next value, 0x7f0904f0,
   * inline. editTextValue is a blank final too (0x7f0904fa).
   */
  public static final int editText;

  public static final int editText1 = 0x7f0904f0;

  public static final int editTextContents = 0x7f0904f5;

  public static final int editTextDialogUserInput = 0x7f0904f6;

  public static final int editTextTitle = 0x7f0904f9;

  public static final int editTextValue;

  public static final int editUserCADDrawingFilename = 0x7f090500;

  public static final int editUserDefined = 0x7f090501;

  public static final int editUserName = 0x7f090503;

  public static final int editUserTiledMapFilename = 0x7f090505;

  public static final int editVerticalOffset;

  public static final int editWiFiPassword = 0x7f09050a;

  public static final int edit_query = 0x7f090512;

  public static final int end = 0x7f090513;

  public static final int end_padder = 0x7f090514;

  public static final int entTypeButton = 0x7f090515;

  public static final int entTypeButtonRow = 0x7f090516;

  public static final int entTypeView = 0x7f090517;

  public static final int erase_btn = 0x7f09051a;

  public static final int expand_activities_button = 0x7f09051c;

  public static final int expanded_menu = 0x7f09051d;

  public static final int fdButtonCancel = 0x7f09051e;

  public static final int fdButtonCreate = 0x7f09051f;

  public static final int fdButtonNew = 0x7f090520;

  public static final int fdButtonSelect = 0x7f090521;

  public static final int fdEditTextFile = 0x7f090522;

  public static final int fdLinearLayoutCreate = 0x7f090523;

  public static final int fdLinearLayoutList = 0x7f090524;

  public static final int fdLinearLayoutSelect = 0x7f090525;

  public static final int fdrowimage = 0x7f090526;

  public static final int fdrowtext = 0x7f090527;

  public static final int fieldsList = 0x7f090528;

  public static final int fieldsText = 0x7f090529;

  public static final int fileNameControls = 0x7f09052a;

  public static final int filelist = 0x7f09052b;

  public static final int filename = 0x7f09052c;

  public static final int fill = 0x7f09052d;

  public static final int filled = 0x7f090530;

  /**
   * Assigned 0x7f090531 in the static block, between filled (0x7f090530) and fitBottomStart
   * (0x7f090532). Its partner name secondLayout is also a blank final, set far away at 0x7f0907ea.
   */
  public static final int firstLayout;

  public static final int fitBottomStart = 0x7f090532;

  public static final int fitCenter = 0x7f090533;

  public static final int fitEnd = 0x7f090534;

  public static final int fitStart = 0x7f090535;

  public static final int fitXY = 0x7f090536;

  public static final int fixed = 0x7f090537;

  public static final int focusCrop = 0x7f090539;

  public static final int forever = 0x7f09053a;

  public static final int fragment = 0x7f09053d;

  public static final int fragmentContainer = 0x7f09053e;

  public static final int fragment_container_view_tag = 0x7f09053f;

  public static final int fragment_label = 0x7f090540;

  public static final int framelayout = 0x7f090541;

  public static final int friday = 0x7f090542;

  public static final int ghost_view = 0x7f090543;

  public static final int gmlTextField = 0x7f090544;

  public static final int googleMapControls = 0x7f090547;

  public static final int greenButton = 0x7f09054a;

  /**
   * Shows ordering by character code: "gridV" (0x7f09054b) comes before "grid_" (0x7f09054e)
   * because 'V' is 86 and '_' is 95. Both come before lowercase "gridv" (0x7f090551). All five
   * grid-named fields are blank finals.
   */
  public static final int gridView1;

  public static final int gridViewImages;

  public static final int grid_item_image;

  public static final int grid_item_text;

  public static final int gridview;

  public static final int groupButtons = 0x7f090552;

  public static final int groupCanvasTexts = 0x7f090553;

  public static final int groupConnectionList = 0x7f090554;

  public static final int groupCopyFromFolder;

  public static final int groupCopyFromFolderAll;

  public static final int groupDeviceType = 0x7f090557;

  public static final int groupDwgBackgroundColor = 0x7f090558;

  public static final int groupGoogleMapBackground = 0x7f09055a;

  public static final int groupMBBackground = 0x7f09055c;

  public static final int groupOsmBackground = 0x7f09055e;

  public static final int groupSelectStorageLocation = 0x7f090561;

  public static final int groupSyncWithFolder;

  public static final int groupUserStorage;

  public static final int group_divider = 0x7f090565;

  public static final int header = 0x7f09056a;

  public static final int home = 0x7f090572;

  public static final int home_map = 0x7f090574;

  public static final int horizontalScrollView1 = 0x7f090576;

  public static final int horizontalView = 0x7f090577;

  public static final int hybrid = 0x7f090579;

  public static final int icon = 0x7f09057a;

  public static final int icon_frame = 0x7f09057b;

  public static final int icon_group = 0x7f09057c;

  public static final int icon_only = 0x7f09057d;

  public static final int image = 0x7f090582;

  public static final int imageButton1 = 0x7f090585;

  public static final int imageButtonDelete;

  public static final int imagePath = 0x7f09058e;

  public static final int imageView1 = 0x7f09059c;

  public static final int imageViewDropBox = 0x7f09059f;

  public static final int imageViewGoogleDrive1 = 0x7f0905a3;

  public static final int imageViewOneDrive1 = 0x7f0905a9;

  public static final int info = 0x7f0905b0;

  public static final int infoButton = 0x7f0905b1;

  public static final int infowindow_description = 0x7f0905b3;

  public static final int infowindow_title = 0x7f0905b4;

  public static final int inputSearch;

  public static final int intersectionButton = 0x7f0905b7;

  public static final int intersectionButtonRow = 0x7f0905b8;

  public static final int italic = 0x7f0905ba;

  public static final int item = 0x7f0905bb;

  public static final int item_image;

  public static final int item_touch_helper_previous_elevation = 0x7f0905bd;

  public static final int iv_preview_image = 0x7f0905be;

  public static final int json = 0x7f0905c0;

  public static final int keyboard = 0x7f0905c4;

  public static final int labelRow = 0x7f0905c5;

  public static final int labeled = 0x7f0905c6;

  public static final int largeLabel = 0x7f0905ca;

  public static final int large_brush = 0x7f0905cb;

  public static final int layerButton = 0x7f0905d0;

  public static final int layerButtonRow = 0x7f0905d1;

  public static final int layerSpinner = 0x7f0905d2;

  public static final int layerTextField = 0x7f0905d3;

  public static final int layerView = 0x7f0905d4;

  public static final int layersTable = 0x7f0905d5;

  public static final int layoutControlFile = 0x7f0905eb;

  /**
   * Among the layout* names, layoutControlFile (0x7f0905eb) is inline but layoutControls and
   * layoutCoordinateTypes (0x7f0905ec, 0x7f0905ed) are blank finals. Near-identical names do not
   * share a kind.
   */
  public static final int layoutControls;

  public static final int layoutCoordinateTypes;

  public static final int layoutDataSource = 0x7f0905f0;

  public static final int layoutFeatures;

  public static final int layoutFormat;

  public static final int layoutGeneral;

  public static final int layoutHorisontalScrollControls = 0x7f0905fc;

  public static final int layoutLeft = 0x7f0905fe;

  public static final int layoutOptions;

  public static final int layoutPeterMenu = 0x7f09061d;

  public static final int layoutPrevNext;

  public static final int layoutRight = 0x7f090628;

  public static final int layoutStake;

  public static final int layoutSystem;

  public static final int layoutTopPeter = 0x7f09063f;

  public static final int layout_photo = 0x7f090644;

  public static final int layout_root = 0x7f090645;

  public static final int left = 0x7f090649;

  public static final int levelView = 0x7f09064c;

  public static final int light = 0x7f09064d;

  public static final int line1 = 0x7f09064e;

  public static final int line3 = 0x7f09064f;

  public static final int lineButton = 0x7f090650;

  public static final int lineTypeSpinner = 0x7f090651;

  public static final int linearLayout = 0x7f090653;

  public static final int linearLayoutButtons = 0x7f090655;

  /**
   * The list* fields mix kinds. listLayers and listView1 through listViewScroll (0x7f090658 to
   * 0x7f090668) are blank finals, except listMode and listViewSamples, which are inline.
   * listViewScrollLeft and listViewScrollRight (0x7f09066b, 0x7f09066c) are inline as well.
   */
  public static final int listLayers;

  public static final int listMode = 0x7f090659;

  public static final int listView1;

  public static final int listView2;

  public static final int listViewCoords;

  public static final int listViewEnumValues;

  public static final int listViewFeatures;

  public static final int listViewLeft;

  public static final int listViewRight;

  public static final int listViewSamples = 0x7f090667;

  public static final int listViewScroll;

  public static final int listViewScrollLeft = 0x7f09066b;

  public static final int listViewScrollRight = 0x7f09066c;

  public static final int list_item = 0x7f09066d;

  public static final int list_point_survey_info = 0x7f090671;

  public static final int list_points = 0x7f090672;

  public static final int list_value = 0x7f090673;

  /**
   * listview (0x7f090674) and listView1 (0x7f09065c) differ only in letter case and number but are
   * separate fields. Java names are case-sensitive, so a wrong capital letter selects a different
   * value rather than causing an error.
   */
  public static final int listview;

  public static final int listviewFeatures;

  public static final int locButton = 0x7f090676;

  public static final int loginTextField = 0x7f090679;

  public static final int magentaButton = 0x7f09067b;

  /**
   * map is a blank final (0x7f09067e). mapView (0x7f090681) and mapview (0x7f090686) are two
   * inline fields that differ only by the case of one letter. maplayout (0x7f090684) is another
   * blank final among them.
   */
  public static final int map;

  public static final int mapTypeButton = 0x7f09067f;

  public static final int mapTypeButtonRow = 0x7f090680;

  public static final int mapView = 0x7f090681;

  public static final int map_container = 0x7f090682;

  public static final int maplayout;

  public static final int maptoolslayout = 0x7f090685;

  public static final int mapview = 0x7f090686;

  public static final int masked = 0x7f090687;

  public static final int media_actions = 0x7f090689;

  public static final int medium_brush = 0x7f09068a;

  public static final int menu_new = 0x7f09068b;

  public static final int menu_open = 0x7f09068c;

  public static final int message = 0x7f09068d;

  public static final int mini = 0x7f090690;

  public static final int minusButton = 0x7f090691;

  public static final int monday = 0x7f090692;

  public static final int mtrl_child_content_container = 0x7f090694;

  public static final int mtrl_internal_children_alpha_tag = 0x7f090695;

  public static final int multiply = 0x7f090696;

  public static final int name = 0x7f09069a;

  public static final int namespaceButton = 0x7f09069b;

  public static final int namespaceTextField = 0x7f09069c;

  public static final int navigation_header_container = 0x7f0906d3;

  public static final int new_btn = 0x7f0906d7;

  public static final int next = 0x7f0906d8;

  public static final int none = 0x7f0906dd;

  public static final int normal = 0x7f0906de;

  public static final int notification_background = 0x7f0906df;

  public static final int notification_main_column = 0x7f0906e0;

  public static final int notification_main_column_container = 0x7f0906e1;

  public static final int off = 0x7f0906e3;

  public static final int offsetButton = 0x7f0906e6;

  public static final int offsetButtonRow = 0x7f0906e7;

  public static final int on = 0x7f0906f4;

  public static final int openButton = 0x7f0906f5;

  public static final int osmmap = 0x7f0906f8;

  public static final int outline = 0x7f0906fa;

  public static final int paint_colors = 0x7f090700;

  public static final int parallax = 0x7f090701;

  public static final int parentPanel = 0x7f090703;

  public static final int parent_container = 0x7f090705;

  public static final int parent_matrix = 0x7f090706;

  public static final int passTextField = 0x7f090707;

  public static final int path = 0x7f090708;

  public static final int pathTextField = 0x7f09070a;

  public static final int pin = 0x7f090712;

  public static final int plusButton = 0x7f090714;

  public static final int pntButton = 0x7f090715;

  public static final int pntButtonRow = 0x7f090716;

  public static final int pointViewButton = 0x7f090718;

  public static final int pointViewButtonRow = 0x7f090719;

  public static final int polyButton = 0x7f09071d;

  public static final int polyButtonRow = 0x7f09071e;

  public static final int posButton = 0x7f09071f;

  public static final int posButtonRow = 0x7f090720;

  public static final int posView = 0x7f090721;

  public static final int prefimage = 0x7f090724;

  public static final int previous = 0x7f090725;

  public static final int progress_circular = 0x7f09072a;

  public static final int progress_horizontal = 0x7f09072b;

  public static final int projName = 0x7f09072c;

  public static final int query_vroom = 0x7f09072d;

  public static final int radio = 0x7f09072e;

  public static final int radio2DCanvas = 0x7f09072f;

  public static final int radio3DCanvas = 0x7f090730;

  public static final int radioButtonBluetooth = 0x7f090735;

  public static final int radioButtonEthernet = 0x7f090737;

  public static final int radioButtonWiFiAP = 0x7f09073c;

  public static final int radioButtonWiFiNetwork = 0x7f09073d;

  public static final int radioCanvas = 0x7f090742;

  public static final int radioDwgColorBlack = 0x7f090749;

  public static final int radioDwgColorDkGrey = 0x7f09074a;

  public static final int radioDwgColorLtGrey = 0x7f09074b;

  public static final int radioDwgColorWhite = 0x7f09074c;

  /**
   * The storage-location radio fields are blank finals: radioExternalAndScopedStorage 0x7f09074d,
   * radioExternalStorage 0x7f09074e, radioInternalStorage 0x7f09075d, and, further down,
   * radioScopedStorage and radioUserStorage. A switch that picks among storage choices cannot use
   * them as case labels.
   */
  public static final int radioExternalAndScopedStorage;

  public static final int radioExternalStorage;

  public static final int radioGMHybrid = 0x7f090754;

  public static final int radioGMMap = 0x7f090755;

  public static final int radioGMRelief = 0x7f090756;

  public static final int radioGMSatellite = 0x7f090757;

  public static final int radioGoogleMaps = 0x7f090759;

  public static final int radioGroupConnectionType = 0x7f09075b;

  public static final int radioInternalStorage;

  public static final int radioMBHybrid = 0x7f090760;

  public static final int radioMBMap = 0x7f090761;

  public static final int radioMBSat = 0x7f090762;

  public static final int radioMapBox = 0x7f090763;

  public static final int radioOpenStreetMap = 0x7f090769;

  public static final int radioOsmCycleMap = 0x7f09076a;

  public static final int radioOsmMapnik = 0x7f09076b;

  public static final int radioOsmSat = 0x7f09076c;

  public static final int radioRaster = 0x7f090773;

  public static final int radioScopedStorage;

  public static final int radioSlant;

  public static final int radioUserCADDrawing = 0x7f090784;

  public static final int radioUserDefined;

  public static final int radioUserStorage;

  public static final int radioUserTiledMap = 0x7f090787;

  public static final int radioVertical;

  public static final int radioWMS = 0x7f09078a;

  public static final int radioYandexMaps = 0x7f09078e;

  public static final int rasterImageControls = 0x7f09078f;

  public static final int rasterImageSourceText = 0x7f090790;

  public static final int recalculateButton;

  public static final int recycler_view = 0x7f090795;

  public static final int redButton = 0x7f090796;

  public static final int relativeLayout01 = 0x7f090799;

  public static final int reset_all_tokens = 0x7f09079b;

  public static final int reset_token = 0x7f09079d;

  public static final int right = 0x7f09079f;

  public static final int right_icon = 0x7f0907a0;

  public static final int right_side = 0x7f0907a1;

  public static final int satellite = 0x7f0907c9;

  public static final int saturday = 0x7f0907cc;

  public static final int save_btn = 0x7f0907cd;

  public static final int save_image_matrix = 0x7f0907ce;

  public static final int save_non_transition_alpha = 0x7f0907d0;

  public static final int save_scale_type = 0x7f0907d1;

  public static final int schemeTextField = 0x7f0907d3;

  public static final int screen = 0x7f0907d4;

  public static final int scrollIndicatorDown = 0x7f0907d9;

  public static final int scrollIndicatorUp = 0x7f0907da;

  public static final int scrollList = 0x7f0907db;

  public static final int scrollView = 0x7f0907dc;

  public static final int scrollable = 0x7f0907dd;

  public static final int search_badge = 0x7f0907e0;

  public static final int search_bar = 0x7f0907e1;

  public static final int search_button = 0x7f0907e2;

  public static final int search_close_btn = 0x7f0907e3;

  public static final int search_edit_frame = 0x7f0907e4;

  public static final int search_go_btn = 0x7f0907e5;

  public static final int search_mag_icon = 0x7f0907e6;

  public static final int search_plate = 0x7f0907e7;

  public static final int search_src_text = 0x7f0907e8;

  public static final int search_voice_btn = 0x7f0907e9;

  public static final int secondLayout;

  public static final int seekbar = 0x7f0907ef;

  public static final int seekbar_value = 0x7f0907f0;

  public static final int select_dialog_listview = 0x7f0907f1;

  public static final int selected = 0x7f0907f2;

  public static final int settings = 0x7f0907f3;

  public static final int settingsFragmentContainer = 0x7f0907f4;

  public static final int shortcut = 0x7f0907f5;

  public static final int size = 0x7f0907fc;

  public static final int smallLabel = 0x7f0907fe;

  public static final int small_brush = 0x7f0907ff;

  public static final int snackbar_action = 0x7f090800;

  public static final int snackbar_text = 0x7f090801;

  public static final int snippetCode = 0x7f090804;

  public static final int snippetDescription = 0x7f090805;

  public static final int snippetHeight = 0x7f090806;

  public static final int snippetLat = 0x7f090807;

  public static final int snippetLon = 0x7f090808;

  public static final int solutionButton = 0x7f090809;

  public static final int spacer = 0x7f09080c;

  public static final int spinner = 0x7f09080e;

  public static final int spinner1 = 0x7f09080f;

  /**
   * Most spinner* fields from here on are blank finals set between 0x7f090813 and 0x7f090895. Only
   * some carry inline values: spinner, spinner1, spinnerConfigurations, spinnerDeviceType,
   * spinnerField, spinnerLogin, spinnerOutputFormat, spinnerReportFormat, spinnerSize, spinnerToDo
   * and spinnerUnits.
   */
  public static final int spinnerAngleEntryAndDisplay;

  public static final int spinnerAngles;

  public static final int spinnerAntennaID;

  public static final int spinnerArchiveFolder;

  public static final int spinnerColor;

  public static final int spinnerConfigurations = 0x7f090823;

  public static final int spinnerCoordinateSystem;

  public static final int spinnerCoordinateSystemOrder;

  public static final int spinnerCurrentLayer;

  public static final int spinnerCutsheet;

  public static final int spinnerDataSource;

  public static final int spinnerDate;

  public static final int spinnerDeviceType = 0x7f090836;

  public static final int spinnerDistance;

  public static final int spinnerDistanceObservationDisplay;

  public static final int spinnerField = 0x7f09083c;

  public static final int spinnerHorizontalObservationDisplay;

  public static final int spinnerIncrementPointIds;

  public static final int spinnerLatLong;

  public static final int spinnerLayer;

  public static final int spinnerLibraries;

  public static final int spinnerLinetype;

  public static final int spinnerLogin = 0x7f09084f;

  public static final int spinnerMeasureUnits;

  public static final int spinnerOutputFormat = 0x7f090868;

  public static final int spinnerPrecision;

  public static final int spinnerProjection;

  public static final int spinnerReportFormat = 0x7f090878;

  public static final int spinnerSize = 0x7f090881;

  public static final int spinnerSlopeEntryAndDisplay;

  public static final int spinnerSort;

  public static final int spinnerStationDisplay;

  public static final int spinnerTime;

  public static final int spinnerToDo = 0x7f09088f;

  public static final int spinnerType;

  public static final int spinnerUnits = 0x7f090892;

  public static final int spinnerValue;

  public static final int spinnerVerticalObservationDisplay;

  public static final int split_action_bar = 0x7f0908a2;

  public static final int src_atop = 0x7f0908a6;

  public static final int src_in = 0x7f0908a7;

  public static final int src_over = 0x7f0908a8;

  public static final int standard = 0x7f0908b2;

  public static final int start = 0x7f0908b3;

  public static final int statusView = 0x7f0908bc;

  public static final int status_bar_latest_event_content = 0x7f0908c0;

  public static final int stretch = 0x7f0908c3;

  public static final int stringsLayout = 0x7f0908c4;

  public static final int submenuarrow = 0x7f0908c5;

  public static final int submit_area = 0x7f0908c6;

  public static final int sunday = 0x7f0908c7;

  public static final int surveyButton = 0x7f0908c9;

  public static final int switchWidget = 0x7f0908d0;

  public static final int tabMode = 0x7f090922;

  public static final int tableLayout = 0x7f090924;

  public static final int tableLayout1 = 0x7f090926;

  public static final int tableLayout11 = 0x7f090927;

  public static final int tableLayout2 = 0x7f090928;

  public static final int tableLayout3 = 0x7f090929;

  /**
   * Assigned 0x7f09092c in the static block, between tableLayout3 (0x7f090929) and tableRow0
   * (0x7f09092e).
   */
  public static final int tableLayoutOKCancel;

  public static final int tableRow0 = 0x7f09092e;

  public static final int tableRow00 = 0x7f09092f;

  public static final int tableRow01 = 0x7f090930;

  public static final int tableRow02 = 0x7f090931;

  public static final int tableRow1 = 0x7f090937;

  public static final int tableRow11 = 0x7f090939;

  public static final int tableRow12 = 0x7f09093f;

  public static final int tableRow13 = 0x7f090940;

  public static final int tableRow14 = 0x7f090941;

  public static final int tableRow2 = 0x7f090950;

  public static final int tableRow3 = 0x7f09095b;

  /**
   * tableRow4 is a blank final (0x7f09095d). tableRow44 and tableRow45 follow inline at 0x7f09095e
   * and 0x7f09095f, and tableRow4b comes after them at 0x7f090969 because '5' (53) sorts below 'b'
   * (98).
   */
  public static final int tableRow4;

  public static final int tableRow44 = 0x7f09095e;

  public static final int tableRow45 = 0x7f09095f;

  public static final int tableRow4b = 0x7f090969;

  public static final int tableRow5;

  /**
   * tableRow5 and tableRow5A are blank finals (0x7f09096a, 0x7f09096b), while tableRow5B and
   * tableRow5C continue inline at 0x7f09096c and 0x7f09096d. The lettered rows straddle both
   * kinds.
   */
  public static final int tableRow5A;

  public static final int tableRow5B = 0x7f09096c;

  public static final int tableRow5C = 0x7f09096d;

  public static final int tableRow6;

  public static final int tableRow6APC = 0x7f090978;

  public static final int tableRow6ARP = 0x7f090979;

  public static final int tableRow7 = 0x7f090981;

  public static final int tableRow8 = 0x7f090989;

  public static final int tableRow9 = 0x7f090991;

  public static final int tableRowLayer;

  public static final int tag_accessibility_actions = 0x7f0909ef;

  public static final int tag_accessibility_clickable_spans = 0x7f0909f0;

  public static final int tag_accessibility_heading = 0x7f0909f1;

  public static final int tag_accessibility_pane_title = 0x7f0909f2;

  public static final int tag_on_apply_window_listener = 0x7f0909f3;

  public static final int tag_on_receive_content_listener = 0x7f0909f4;

  public static final int tag_on_receive_content_mime_types = 0x7f0909f5;

  public static final int tag_screen_reader_focusable = 0x7f0909f6;

  public static final int tag_state_description = 0x7f0909f7;

  public static final int tag_transition_group = 0x7f0909f8;

  public static final int tag_unhandled_key_event_manager = 0x7f0909f9;

  public static final int tag_unhandled_key_listeners = 0x7f0909fa;

  public static final int tag_window_insets_animation_callback = 0x7f0909fb;

  public static final int terrain = 0x7f0909fe;

  public static final int texTtext = 0x7f0909ff;

  public static final int text = 0x7f090a00;

  /**
   * text1 is a blank final set to 0x7f090a02, but text (0x7f090a00) and text2 (0x7f090a05) are
   * inline. Only text1 of the three is unusable as a case label.
   */
  public static final int text1;

  public static final int text2 = 0x7f090a05;

  public static final int textAddress;

  public static final int textAltitude;

  public static final int textAltitudeWGS;

  public static final int textAndroid11Issue = 0x7f090a27;

  public static final int textAngleEntryAndDisplay = 0x7f090a2b;

  public static final int textAngles = 0x7f090a2c;

  public static final int textAntenna;

  public static final int textAntennaHeight = 0x7f090a2e;

  public static final int textArea;

  public static final int textAreaTitle;

  public static final int textBackground = 0x7f090a53;

  public static final int textButton = 0x7f090a60;

  public static final int textButtonRow = 0x7f090a61;

  public static final int textCS;

  public static final int textCSNad;

  public static final int textCSWGS;

  public static final int textCanvas = 0x7f090a72;

  public static final int textCode = 0x7f090a83;

  public static final int textCodeComment = 0x7f090a84;

  public static final int textCodeFieldsHeader = 0x7f090a85;

  public static final int textCodeName = 0x7f090a86;

  public static final int textColor;

  public static final int textColorOffset = 0x7f090a89;

  public static final int textComment;

  public static final int textConnectToTS = 0x7f090a9f;

  public static final int textControlFile = 0x7f090aa4;

  public static final int textCoordinateSystem = 0x7f090aac;

  public static final int textCoordinateSystem2 = 0x7f090aad;

  public static final int textCoordinateSystemOrder = 0x7f090aae;

  public static final int textCoordinates = 0x7f090aaf;

  public static final int textCountSelected = 0x7f090ab3;

  public static final int textCutSheet = 0x7f090abd;

  /**
   * textDE, textDH and textDN (0x7f090abe, 0x7f090ac1, 0x7f090ac5) are blank finals. They sort
   * ahead of textDate (0x7f090ad1) because 'N' (78) is below 'a' (97).
   */
  public static final int textDE;

  public static final int textDH;

  public static final int textDN;

  public static final int textDate = 0x7f090ad1;

  public static final int textDbId;

  public static final int textDefValue = 0x7f090ad4;

  public static final int textDelta;

  public static final int textDescription;

  public static final int textDesignPointE;

  public static final int textDesignPointH;

  public static final int textDesignPointN;

  public static final int textDesignPointName;

  public static final int textDistance = 0x7f090af6;

  public static final int textDistanceObservationDisplay = 0x7f090af9;

  public static final int textDwgBackgroundColor = 0x7f090afa;

  public static final int textE;

  public static final int textEast;

  public static final int textFeatureName = 0x7f090b2e;

  public static final int textFieldName = 0x7f090b30;

  public static final int textFields;

  public static final int textFileDate;

  public static final int textFileDelimiter = 0x7f090b34;

  public static final int textFileName;

  public static final int textFileSize;

  public static final int textFileTime = 0x7f090b39;

  public static final int textFilename = 0x7f090b3a;

  public static final int textFolderLeft;

  public static final int textFolderRight;

  public static final int textFromFolder;

  public static final int textGM = 0x7f090b47;

  public static final int textGMOffset = 0x7f090b48;

  public static final int textGrid = 0x7f090b4f;

  /**
   * textH through textHeightARPTitle are blank finals (0x7f090b54 to 0x7f090b64). textHeights
   * right after them holds 0x7f090b68 inline.
   */
  public static final int textH;

  public static final int textHeight;

  public static final int textHeightAPC;

  public static final int textHeightAPCTitle;

  public static final int textHeightARP;

  public static final int textHeightARPTitle;

  public static final int textHeights = 0x7f090b68;

  public static final int textHorizontalObservationDisplay = 0x7f090b6b;

  public static final int textIcons = 0x7f090b72;

  public static final int textId;

  public static final int textId2 = 0x7f090b74;

  public static final int textImage = 0x7f090b75;

  public static final int textImagePath = 0x7f090b77;

  public static final int textIncrementPointIds = 0x7f090b78;

  public static final int textInfo = 0x7f090b79;

  public static final int textIsProcessed = 0x7f090b7f;

  public static final int textJobComment = 0x7f090b81;

  public static final int textJobInformation;

  public static final int textJobName = 0x7f090b84;

  public static final int textJpsFile;

  public static final int textLatLong = 0x7f090b8a;

  public static final int textLatitude;

  public static final int textLatitudeWGS;

  public static final int textLayerName = 0x7f090b8f;

  public static final int textLayers = 0x7f090b90;

  public static final int textLineType;

  public static final int textListDetails = 0x7f090b96;

  public static final int textListItem = 0x7f090b97;

  public static final int textListShort = 0x7f090b98;

  public static final int textLocalization = 0x7f090b9c;

  public static final int textLogin2 = 0x7f090ba3;

  public static final int textLogin2Netgear = 0x7f090ba4;

  public static final int textLongitude;

  public static final int textLongitudeWGS;

  public static final int textMBBackground = 0x7f090bab;

  public static final int textMaxLength;

  public static final int textMaxValue;

  public static final int textMeasureUnits = 0x7f090bb2;

  public static final int textMessage = 0x7f090bb5;

  public static final int textMinValue;

  public static final int textN;

  public static final int textName;

  public static final int textNorth;

  public static final int textNumber;

  public static final int textObject;

  public static final int textOrganization = 0x7f090bf0;

  public static final int textOsmBackground = 0x7f090bf9;

  public static final int textOutputFormat = 0x7f090bfc;

  public static final int textPassword = 0x7f090c09;

  public static final int textPerimeter;

  public static final int textPerimeterTitle;

  /**
   * Every textPoint* field from textPointAntenna (0x7f090c11) to textPointUp (0x7f090c3f) is a
   * blank final. textPoints, the next name, carries 0x7f090c42 inline.
   */
  public static final int textPointAntenna;

  public static final int textPointCode;

  public static final int textPointCoordinate;

  public static final int textPointCount;

  public static final int textPointCountTitle;

  public static final int textPointDE;

  public static final int textPointDH;

  public static final int textPointDN;

  public static final int textPointDateTime;

  public static final int textPointDescription;

  public static final int textPointEast;

  public static final int textPointHeight;

  public static final int textPointLabel;

  public static final int textPointLayer;

  public static final int textPointName;

  public static final int textPointNorth;

  public static final int textPointRTKBase;

  public static final int textPointRTKBaseAntenna;

  public static final int textPointRTKBaseDistance;

  public static final int textPointSolution;

  public static final int textPointUp;

  public static final int textPoints = 0x7f090c42;

  public static final int textPrecision = 0x7f090c6a;

  public static final int textProcess;

  public static final int textProjection = 0x7f090c70;

  public static final int textRMS = 0x7f090c83;

  public static final int textRadius = 0x7f090c88;

  public static final int textReferenceFrameTitle = 0x7f090c8d;

  public static final int textReferenceFrameValue;

  public static final int textReportFormat = 0x7f090c92;

  public static final int textSelectStorageLocation = 0x7f090cab;

  public static final int textSettingName = 0x7f090caf;

  public static final int textSize;

  public static final int textSlopeEntryAndDisplay = 0x7f090cbd;

  public static final int textSpacerNoButtons = 0x7f090cc8;

  public static final int textSpacerNoTitle = 0x7f090cc9;

  public static final int textStationDisplay = 0x7f090cd1;

  public static final int textSurveyPointE;

  public static final int textSurveyPointH;

  public static final int textSurveyPointN;

  public static final int textSurveyPointName;

  public static final int textSurveyor = 0x7f090ce3;

  public static final int textSyncFolder;

  public static final int textTSName = 0x7f090ce5;

  public static final int textTemplateDxf;

  public static final int textTime = 0x7f090cee;

  public static final int textTitle;

  public static final int textToDo = 0x7f090cf7;

  public static final int textType;

  public static final int textType2 = 0x7f090cfc;

  public static final int textUnits = 0x7f090cfd;

  public static final int textUp;

  public static final int textUseVerticalOffset = 0x7f090d01;

  public static final int textUserCADDrawingFilename = 0x7f090d02;

  public static final int textUserDefined;

  public static final int textUserTiledMapFilename = 0x7f090d07;

  public static final int textValue;

  public static final int textVerticalObservationDisplay = 0x7f090d16;

  public static final int textVerticalOffset;

  /**
   * textView (0x7f090d1a) is a blank final. textView1 (0x7f090d1f), textView10 (0x7f090d20) and
   * textView2 (0x7f090d23) are inline, with "10" sorting before "2" as text.
   */
  public static final int textView;

  public static final int textView1 = 0x7f090d1f;

  public static final int textView10 = 0x7f090d20;

  public static final int textView2 = 0x7f090d23;

  public static final int textView3 = 0x7f090d24;

  public static final int textView4 = 0x7f090d25;

  public static final int textView5 = 0x7f090d26;

  public static final int textView6 = 0x7f090d27;

  public static final int textView7 = 0x7f090d28;

  public static final int textView8 = 0x7f090d29;

  public static final int textViewAndroid11Description;

  public static final int textViewConnectedTo = 0x7f090d32;

  public static final int textViewCurrentJobsFolder;

  public static final int textViewCurrentJobsFolderTitle = 0x7f090d37;

  public static final int textViewDescription = 0x7f090d38;

  public static final int textViewDeviceType = 0x7f090d39;

  public static final int textViewFilename = 0x7f090d3e;

  public static final int textViewFreeSpace;

  public static final int textViewRTPK = 0x7f090d52;

  public static final int textViewSelect = 0x7f090d59;

  public static final int textViewTitle = 0x7f090d61;

  public static final int textViewValue;

  public static final int textWiFiPassword = 0x7f090d69;

  public static final int textWriteToTextFiles = 0x7f090d6a;

  public static final int text_input_password_toggle = 0x7f090d6e;

  public static final int textinput_counter = 0x7f090d7b;

  public static final int textinput_error = 0x7f090d7c;

  public static final int textinput_helper_text = 0x7f090d7d;

  public static final int texture = 0x7f090d7e;

  /**
   * textvView8 is a separate field from textView8. Their values are 0x7f090d7f and 0x7f090d29, so
   * the two names must not be treated as interchangeable.
   */
  public static final int textvView8 = 0x7f090d7f;

  public static final int thursday = 0x7f090d80;

  public static final int time = 0x7f090d83;

  public static final int title = 0x7f090d84;

  public static final int titleDividerNoCustom = 0x7f090d85;

  public static final int title_template = 0x7f090d86;

  public static final int toolbar = 0x7f090d88;

  public static final int top = 0x7f090d8a;

  public static final int topPanel = 0x7f090d8b;

  public static final int topTabLayout;

  public static final int touch_outside = 0x7f090d8d;

  public static final int trackLocButton = 0x7f090d8e;

  public static final int transition_current_scene = 0x7f090d91;

  public static final int transition_layout_save = 0x7f090d92;

  public static final int transition_position = 0x7f090d93;

  public static final int transition_scene_layoutid_cache = 0x7f090d94;

  public static final int transition_transform = 0x7f090d95;

  public static final int traverseButton = 0x7f090d9a;

  public static final int traverseButtonRow = 0x7f090d9b;

  public static final int tuesday = 0x7f090d9f;

  public static final int tv1 = 0x7f090da0;

  public static final int tvCSPicker = 0x7f090da2;

  public static final int tvDecimalSymbol = 0x7f090da4;

  public static final int tvDelimSymbol = 0x7f090da5;

  public static final int tvFilePicker = 0x7f090da6;

  public static final int tvLatLonFormat = 0x7f090da8;

  public static final int tvNumColumns = 0x7f090da9;

  public static final int tvParserType = 0x7f090daa;

  public static final int tvScaleCoef = 0x7f090dab;

  public static final int unchecked = 0x7f090dae;

  public static final int undoButton = 0x7f090daf;

  public static final int uniform = 0x7f090db0;

  public static final int unlabeled = 0x7f090db1;

  public static final int up = 0x7f090db3;

  public static final int userCADControls = 0x7f090db7;

  public static final int userImageControls = 0x7f090db8;

  public static final int userOSMControls = 0x7f090db9;

  /**
   * viewAction and viewFileOrFolder are blank finals (0x7f090dbd, 0x7f090dc0). view_offset_helper
   * follows inline at 0x7f090dc1 because 'F' (70) sorts below '_' (95).
   */
  public static final int viewAction;

  public static final int viewFileOrFolder;

  public static final int view_offset_helper = 0x7f090dc1;

  public static final int view_pager = 0x7f090dc2;

  public static final int visible = 0x7f090dc3;

  public static final int visible_removing_fragment_view_tag = 0x7f090dc4;

  /**
   * webView1 is a blank final set to 0x7f090dc5. webview is inline at 0x7f090dc6 and sorts after
   * it because 'V' (86) is below 'v' (118).
   */
  public static final int webView1;

  public static final int webview = 0x7f090dc6;

  public static final int wednesday = 0x7f090dc8;

  public static final int whiteButton = 0x7f090dc9;

  public static final int wide = 0x7f090dca;

  public static final int width100Button = 0x7f090dcb;

  public static final int width10Button = 0x7f090dcc;

  public static final int width1Button = 0x7f090dcd;

  public static final int width50Button = 0x7f090dce;

  public static final int widthButton = 0x7f090dcf;

  public static final int window = 0x7f090dd0;

  public static final int wmsTileSourceText = 0x7f090dd2;

  public static final int wms_controls = 0x7f090dd3;

  public static final int wrap_content = 0x7f090dd5;

  public static final int yandexmap = 0x7f090dd6;

  public static final int yellowButton = 0x7f090dd7;

  public static final int zoomAllButton = 0x7f090dd8;

  public static final int zoomCollapse = 0x7f090dd9;

  /**
   * Holds the highest value in the class, 0x7f090dda. The largest value set in the static block is
   * webView1's 0x7f090dc5.
   */
  public static final int zoomTargetButton = 0x7f090dda;

  static {
    // Each assignment here is the one and only store to its blank final, and the compiler enforces
    // that exactly one happens before the block ends. The order of the statements does not affect
    // the results, since each right-hand side is a plain literal. If a static initializer placed
    // above this block read one of these fields, it would see the default 0.
    action_add = 0x7f09004b;
    action_apply = 0x7f09004c;
    action_archive_folder = 0x7f09004d;
    action_cancel = 0x7f09005b;
    action_delete = 0x7f090062;
    action_delete_all = 0x7f090063;
    action_delete_point = 0x7f090067;
    action_export = 0x7f090071;
    action_import = 0x7f090077;
    action_list_grid = 0x7f09007b;
    action_map = 0x7f09007d;
    action_receive = 0x7f09008d;
    action_refresh = 0x7f09008e;
    action_remove_empty = 0x7f09008f;
    action_search = 0x7f090097;
    action_show_bases = 0x7f0900a0;
    action_show_complex = 0x7f0900a1;
    action_show_design = 0x7f0900a3;
    action_show_on_map = 0x7f0900a4;
    action_show_stakeout_report = 0x7f0900a5;
    action_show_survey = 0x7f0900a6;
    action_show_ts = 0x7f0900a7;
    action_sort = 0x7f0900a9;
    action_xyz = 0x7f0900be;
    // The four antenna assignments give antennaHeight 0x7f0900d0, antennaType 0x7f0900d3,
    // antennaVerticalOffset 0x7f0900d5 and antennaVerticalOffsetTitle 0x7f0900d6. The inline title
    // fields hold d1, d2 and d4, between these.
    antennaHeight = 0x7f0900d0;
    antennaType = 0x7f0900d3;
    antennaVerticalOffset = 0x7f0900d5;
    antennaVerticalOffsetTitle = 0x7f0900d6;
    // The first five button assignments are consecutive, 0x7f09011f to 0x7f090123. After that the
    // values skip to 0x7f09012e for buttonAntenna, because inline fields such as
    // buttonAlignmentSettings (0x7f090129) sit between them by name.
    buttonAction = 0x7f09011f;
    buttonActionFab = 0x7f090120;
    buttonAdd = 0x7f090121;
    buttonAddFab = 0x7f090122;
    buttonAddField = 0x7f090123;
    buttonAntenna = 0x7f09012e;
    buttonApply = 0x7f090130;
    buttonAuthorizeDropbox = 0x7f090133;
    buttonAuthorizeGoogleDrive = 0x7f090134;
    buttonAuthorizeOneDrive = 0x7f090135;
    buttonCancel = 0x7f090142;
    buttonCheckLeft = 0x7f090146;
    buttonCheckRight = 0x7f090147;
    buttonCloud = 0x7f09014b;
    buttonCoordinateNEH = 0x7f090156;
    buttonCoordinateOrigin = 0x7f090157;
    buttonCoordinateQGrid = 0x7f090158;
    buttonCoordinateSystem = 0x7f090159;
    buttonCoordinateWgs84 = 0x7f09015a;
    buttonCopyLeft = 0x7f09015b;
    buttonCopyRight = 0x7f09015c;
    buttonDelete = 0x7f09016e;
    buttonDeleteLeft = 0x7f090174;
    buttonDeleteRight = 0x7f090175;
    buttonJpsFile = 0x7f09019c;
    buttonLayerManager = 0x7f09019f;
    buttonListGrid = 0x7f0901a2;
    buttonMoveLeft = 0x7f0901ad;
    buttonMoveRight = 0x7f0901ae;
    buttonNewFolderLeft = 0x7f0901b0;
    buttonNewFolderRight = 0x7f0901b1;
    buttonNewLayer = 0x7f0901b2;
    buttonNext = 0x7f0901b3;
    buttonOK = 0x7f0901b7;
    buttonOffAll = 0x7f0901ba;
    buttonOnAll = 0x7f0901bc;
    buttonPrevious = 0x7f0901d1;
    buttonProjectionList = 0x7f0901d4;
    buttonRTKBase = 0x7f0901d6;
    buttonRTPK = 0x7f0901d9;
    buttonRemoveField = 0x7f0901ea;
    buttonRestore = 0x7f0901ef;
    buttonRoverPointsCount = 0x7f0901f1;
    buttonScopedStorageManager = 0x7f0901f5;
    buttonSelect = 0x7f0901f9;
    buttonSelectControlFile = 0x7f0901fb;
    buttonSelectFromFolder = 0x7f0901fd;
    buttonSelectRight = 0x7f090225;
    buttonSelectSyncFolder = 0x7f090226;
    buttonSelectTemplateDxf = 0x7f090227;
    // These eight sort assignments fill 0x7f090242 to 0x7f090249 in Down/Up pairs. They continue
    // directly from buttonSortCommentUp's inline 0x7f090241.
    buttonSortNameDown = 0x7f090242;
    buttonSortNameUp = 0x7f090243;
    buttonSortSizeDown = 0x7f090244;
    buttonSortSizeUp = 0x7f090245;
    buttonSortTimeDown = 0x7f090246;
    buttonSortTimeUp = 0x7f090247;
    buttonSortTypeDown = 0x7f090248;
    buttonSortTypeUp = 0x7f090249;
    buttonSurveyInfo = 0x7f09025e;
    buttonSyncBothDirection = 0x7f090262;
    buttonSyncDropbox = 0x7f090263;
    buttonSyncFromFolder = 0x7f090264;
    buttonSyncGoogleDrive = 0x7f090265;
    buttonSyncOneDrive = 0x7f090266;
    buttonSyncToFolder = 0x7f090267;
    buttonVertexDelete = 0x7f090284;
    buttonVertexDown = 0x7f090285;
    buttonVertexUp = 0x7f090286;
    button_delimiter_ok = 0x7f09029e;
    // checkAutoLoadMap receives 0x7f0902cd here, one below the inline checkAutoSaveMap
    // (0x7f0902ce).
    checkAutoLoadMap = 0x7f0902cd;
    checkBoxDropbox = 0x7f0902da;
    checkBoxGoogleDrive = 0x7f0902e0;
    checkBoxOneDrive = 0x7f0902ed;
    checkBoxUseVerticalOffset = 0x7f0902fc;
    checkCopyFromFolder = 0x7f090316;
    checkCurrentLayer = 0x7f090317;
    checkRecallJobRoadFiles = 0x7f09034e;
    checkStoreDataToLogFile = 0x7f090383;
    checkStoreGNSSAccuracyInLogFile = 0x7f090384;
    checkStoreGNSSVectorsInLogFile = 0x7f090385;
    checkUseControlFile = 0x7f090390;
    checkVisible = 0x7f090395;
    checkWriteToTextFiles = 0x7f090397;
    checkbox = 0x7f090399;
    drawComplexObjectHeight = 0x7f0903f0;
    drawComplexObjectPlain = 0x7f0903f1;
    editAntennaHeight = 0x7f090408;
    editCodeComment = 0x7f090424;
    editCodeName = 0x7f090425;
    editCodeNumber = 0x7f090426;
    editDefValue = 0x7f090434;
    editEast = 0x7f090444;
    editFeatureName = 0x7f090461;
    editHeight = 0x7f09046f;
    editId = 0x7f090476;
    editJobComment = 0x7f09047a;
    editJobName = 0x7f09047b;
    editJobOrganization = 0x7f09047c;
    editJobSurveyor = 0x7f09047d;
    editLayerName = 0x7f090484;
    editMaxLength = 0x7f09048f;
    editMaxValue = 0x7f090490;
    editMinValue = 0x7f090494;
    editName = 0x7f090498;
    editNorth = 0x7f09049a;
    editPointCode = 0x7f0904b8;
    editPointDescription = 0x7f0904b9;
    editPointEast = 0x7f0904bb;
    editPointHeight = 0x7f0904bd;
    editPointName = 0x7f0904ca;
    editPointNorth = 0x7f0904cb;
    editRTPK = 0x7f0904d0;
    editRadius = 0x7f0904d1;
    editText = 0x7f0904ef;
    editTextValue = 0x7f0904fa;
    editVerticalOffset = 0x7f090507;
    // firstLayout receives 0x7f090531 here, while secondLayout is assigned 0x7f0907ea further
    // down. Their values are far apart even though the names form a pair.
    firstLayout = 0x7f090531;
    gridView1 = 0x7f09054b;
    gridViewImages = 0x7f09054c;
    grid_item_image = 0x7f09054e;
    grid_item_text = 0x7f09054f;
    gridview = 0x7f090551;
    groupCopyFromFolder = 0x7f090555;
    groupCopyFromFolderAll = 0x7f090556;
    groupSyncWithFolder = 0x7f090563;
    groupUserStorage = 0x7f090564;
    imageButtonDelete = 0x7f090588;
    inputSearch = 0x7f0905b6;
    item_image = 0x7f0905bc;
    layoutControls = 0x7f0905ec;
    layoutCoordinateTypes = 0x7f0905ed;
    layoutFeatures = 0x7f0905f8;
    layoutFormat = 0x7f0905fa;
    layoutGeneral = 0x7f0905fb;
    layoutOptions = 0x7f09061b;
    layoutPrevNext = 0x7f090623;
    layoutStake = 0x7f090635;
    layoutSystem = 0x7f09063a;
    listLayers = 0x7f090658;
    listView1 = 0x7f09065c;
    listView2 = 0x7f09065d;
    listViewCoords = 0x7f090660;
    listViewEnumValues = 0x7f090661;
    listViewFeatures = 0x7f090662;
    listViewLeft = 0x7f090664;
    listViewRight = 0x7f090666;
    listViewScroll = 0x7f090668;
    listview = 0x7f090674;
    listviewFeatures = 0x7f090675;
    // map receives 0x7f09067e and maplayout 0x7f090684 on the next line. Neither value can be used
    // in a switch case, unlike the inline mapView and mapview.
    map = 0x7f09067e;
    maplayout = 0x7f090684;
    radioExternalAndScopedStorage = 0x7f09074d;
    radioExternalStorage = 0x7f09074e;
    radioInternalStorage = 0x7f09075d;
    radioScopedStorage = 0x7f09077c;
    radioSlant = 0x7f090780;
    radioUserDefined = 0x7f090785;
    radioUserStorage = 0x7f090786;
    radioVertical = 0x7f090789;
    recalculateButton = 0x7f090793;
    secondLayout = 0x7f0907ea;
    // The spinner assignments run from 0x7f090813 to 0x7f090895 in rising order.
    spinnerAngleEntryAndDisplay = 0x7f090813;
    spinnerAngles = 0x7f090814;
    spinnerAntennaID = 0x7f090816;
    spinnerArchiveFolder = 0x7f090818;
    spinnerColor = 0x7f090821;
    spinnerCoordinateSystem = 0x7f090827;
    spinnerCoordinateSystemOrder = 0x7f090828;
    spinnerCurrentLayer = 0x7f09082d;
    spinnerCutsheet = 0x7f09082e;
    spinnerDataSource = 0x7f090833;
    spinnerDate = 0x7f090834;
    spinnerDistance = 0x7f09083a;
    spinnerDistanceObservationDisplay = 0x7f09083b;
    spinnerHorizontalObservationDisplay = 0x7f090842;
    spinnerIncrementPointIds = 0x7f090844;
    spinnerLatLong = 0x7f090847;
    spinnerLayer = 0x7f090848;
    spinnerLibraries = 0x7f09084a;
    spinnerLinetype = 0x7f09084c;
    spinnerMeasureUnits = 0x7f090855;
    spinnerPrecision = 0x7f090870;
    spinnerProjection = 0x7f090873;
    spinnerSlopeEntryAndDisplay = 0x7f090882;
    spinnerSort = 0x7f090883;
    spinnerStationDisplay = 0x7f09088a;
    spinnerTime = 0x7f09088e;
    spinnerType = 0x7f090890;
    spinnerValue = 0x7f090894;
    spinnerVerticalObservationDisplay = 0x7f090895;
    tableLayoutOKCancel = 0x7f09092c;
    tableRow4 = 0x7f09095d;
    tableRow5 = 0x7f09096a;
    tableRow5A = 0x7f09096b;
    tableRow6 = 0x7f090976;
    tableRowLayer = 0x7f0909bd;
    // text1 receives 0x7f090a02, between the inline text (0x7f090a00) and text2 (0x7f090a05).
    text1 = 0x7f090a02;
    textAddress = 0x7f090a1f;
    textAltitude = 0x7f090a23;
    textAltitudeWGS = 0x7f090a24;
    textAntenna = 0x7f090a2d;
    textArea = 0x7f090a3a;
    textAreaTitle = 0x7f090a3d;
    textCS = 0x7f090a66;
    textCSNad = 0x7f090a69;
    textCSWGS = 0x7f090a6c;
    textColor = 0x7f090a88;
    textComment = 0x7f090a95;
    textDE = 0x7f090abe;
    textDH = 0x7f090ac1;
    textDN = 0x7f090ac5;
    textDbId = 0x7f090ad2;
    textDelta = 0x7f090ad6;
    textDescription = 0x7f090adb;
    textDesignPointE = 0x7f090ade;
    textDesignPointH = 0x7f090ae0;
    textDesignPointN = 0x7f090ae1;
    textDesignPointName = 0x7f090ae2;
    textE = 0x7f090afb;
    textEast = 0x7f090b02;
    textFields = 0x7f090b31;
    textFileDate = 0x7f090b33;
    textFileName = 0x7f090b35;
    textFileSize = 0x7f090b38;
    textFolderLeft = 0x7f090b3e;
    textFolderRight = 0x7f090b3f;
    textFromFolder = 0x7f090b45;
    textH = 0x7f090b54;
    textHeight = 0x7f090b60;
    textHeightAPC = 0x7f090b61;
    textHeightAPCTitle = 0x7f090b62;
    textHeightARP = 0x7f090b63;
    textHeightARPTitle = 0x7f090b64;
    textId = 0x7f090b73;
    textJobInformation = 0x7f090b83;
    textJpsFile = 0x7f090b86;
    textLatitude = 0x7f090b8b;
    textLatitudeWGS = 0x7f090b8d;
    textLineType = 0x7f090b95;
    textLongitude = 0x7f090ba5;
    textLongitudeWGS = 0x7f090ba7;
    textMaxLength = 0x7f090baf;
    textMaxValue = 0x7f090bb0;
    textMinValue = 0x7f090bb9;
    textN = 0x7f090bc7;
    textName = 0x7f090bce;
    textNorth = 0x7f090bd7;
    textNumber = 0x7f090be5;
    textObject = 0x7f090be8;
    textPerimeter = 0x7f090c0a;
    textPerimeterTitle = 0x7f090c0b;
    // textPointAntenna through textPointUp receive 0x7f090c11 to 0x7f090c3f here. The values rise
    // but are not consecutive, for example c1a for textPointDateTime and then c1b, c1e, c23 and
    // c31.
    textPointAntenna = 0x7f090c11;
    textPointCode = 0x7f090c12;
    textPointCoordinate = 0x7f090c13;
    textPointCount = 0x7f090c15;
    textPointCountTitle = 0x7f090c16;
    textPointDE = 0x7f090c17;
    textPointDH = 0x7f090c18;
    textPointDN = 0x7f090c19;
    textPointDateTime = 0x7f090c1a;
    textPointDescription = 0x7f090c1b;
    textPointEast = 0x7f090c1e;
    textPointHeight = 0x7f090c23;
    textPointLabel = 0x7f090c31;
    textPointLayer = 0x7f090c32;
    textPointName = 0x7f090c34;
    textPointNorth = 0x7f090c35;
    textPointRTKBase = 0x7f090c3a;
    textPointRTKBaseAntenna = 0x7f090c3b;
    textPointRTKBaseDistance = 0x7f090c3c;
    textPointSolution = 0x7f090c3e;
    textPointUp = 0x7f090c3f;
    textProcess = 0x7f090c6d;
    textReferenceFrameValue = 0x7f090c8e;
    textSize = 0x7f090cbb;
    textSurveyPointE = 0x7f090cd9;
    textSurveyPointH = 0x7f090cdb;
    textSurveyPointN = 0x7f090cdc;
    textSurveyPointName = 0x7f090cdd;
    textSyncFolder = 0x7f090ce4;
    textTemplateDxf = 0x7f090cea;
    textTitle = 0x7f090cf1;
    textType = 0x7f090cfb;
    textUp = 0x7f090cfe;
    textUserDefined = 0x7f090d03;
    textValue = 0x7f090d0e;
    textVerticalOffset = 0x7f090d17;
    // textView receives 0x7f090d1a. The inline textView1 is 0x7f090d1f and the lowercase-suffixed
    // textvView8 is 0x7f090d7f.
    textView = 0x7f090d1a;
    textViewAndroid11Description = 0x7f090d2c;
    textViewCurrentJobsFolder = 0x7f090d36;
    textViewFreeSpace = 0x7f090d40;
    textViewValue = 0x7f090d65;
    topTabLayout = 0x7f090d8c;
    viewAction = 0x7f090dbd;
    viewFileOrFolder = 0x7f090dc0;
    // The final store gives webView1 0x7f090dc5, one below the inline webview (0x7f090dc6). Once
    // this block completes, every blank final in the class holds its value for as long as the
    // class stays loaded.
    webView1 = 0x7f090dc5;
  }
}
