package com.eldenia.survey;
import android.hardware.GeomagneticField;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.cs.Coordinate;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.StakeoutInfo;
import com.eldenia.storage.TSStation;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.utils.alignements.Road;
import java.util.ArrayList;
import java.util.Date;

///SurveySettings - container with various settings parameters.
public class SurveySettings {
	///Measurement types of the total station survey.
	public enum TSSurveyMeasurementType {
		///Use angles and coordinates.
		ANGLES_AND_COORDINATES,
		///Use angles only.
		ANGLES_ONLY,
		///Use coordinates only.
		COORDINATES_ONLY
	};

	///Kind of the stakeout which is used while the tip approaches the target.
	public enum TSStakeoutType {
		///Stakeout in the total station.
		STAKEOUT_IN_TS,
		///Stakeout on the controller.
		STAKEOUT_IN_CONTROLER
	};
	
	///IMU modes.
	public enum IMUMode {
		///IMU is off.
		OFF,
		///IMU works with the fixed tip.
		FIXED_TIP,
		///IMU works with the moving tip.
		MOVING_TIP,
		///IMU works in real time mode.
		REALTIME
	};
	
	/**
	 * Methods of trajectory filtration. _trajectoryFilterMethod defaults to BY_DISTANCE. Nested
	 * enums are implicitly static, so the static modifier here and on StakeoutPointMethod and
	 * ResurveyMode has no effect.
	 */
	public static enum TrajectoryFilterMethod {
		///Trajectory filtration using traveled distance,
		BY_DISTANCE,
		///Trajectory filtration using time interval.
		BY_TIME
	};

	///Available methods of stakeout the lines.
	public enum StakeoutLineMethod {
		///Stakeout the line by two points.
		TWO_POINTS,
		///Stakout the line by point and azimuth,
		POINT_AND_AZIMUTH,
		///Stakeout the arc by PC and PT points.
		ARC2_PC_PT,
		///Stakeout the arc by PC point and radius.
		ARC2_PC_R,
		///Stakeout the arc by three points on arc.
		ARC3,
		///Stakeout method based on alignment.
		ALIGNMENET
	};
	
	///Available methods of stakeout points.
	public static enum StakeoutPointMethod
	{
		///Stakeout the existing point.
		EXISTING_POINT,
		///Stakeout the manually entered coordinates.
		ENTERED_COORDINATES
	};
	
	///Available methods to compute height for line stakeout.
	public enum StakeoutLineHeightComputationMethod {
		///Interpolate the height along the line.
		INTERPOLATION,
		///Use height of point P1.
		P1,
		///Use height of point P2.
		P2,
		///Use average of heights.
		AVERAGE
	};
	
	///Orientation types, which are used for plot target and tip on the screen.
	public enum NorthType {
		///Plot longitude line in direction of the device top.
		NORTH_UP,
		///Plot longitude line in direction of the motion.
		COURSE_UP,
		///Plot longitude line in direction of the sun.
		SUN_UP
	};
	
	///Azimuth type which is used for stakeout and magnet lines.
	public enum AzimuthType {
		///Means use the magnetic declination for recalculation azimuth.
		MAGNETIC,
		///For the geodetic azimuth no recalculation is performed.
		GEODETIC
	};
	
	///Kind of azimuth source, which are used in motion.
	public enum CourseSource {
		///Nothing is used.
		NOTHING,
		///The compass is used as source of the azimuth.
		COMPASS,
		///Speed vector is used or compass if speed vector is absent.
		VELOCITY_OR_COMPASS,
		///The Android location bearing is used.
		ANDROID;
	};
	
	///Types of the navigation information which is shown thru navigation view.
	public enum StakeoutInfoDetails {
		///Show all details of the navigation.
		ALL,
		///Only across-along distances show in the navigation view.
		ALONG_ACROSS_ONLY
	};
	
	///Type of the offsets which are shown in the navigation view.
	public enum NE_AlongAcross {
		///Show dNorth and dEast values.
		dNdE,
		///Show across and along offset values.
		ALONG_ACROSS 
	};
	
	///Available order of the survey and stakeout controls on the screen.
	public enum SurveyControlOrientation {
		///Survey controls placed on the top, and stakeout below them.
		SURVEY_ON_TOP,
		///Survey controls placed on the bottom and stakeout above them.
		SURVEY_ON_BOTTOM
	};
	
	///Available strategies which are used for handling duplicated points.
	public enum DuplicatePointStrategy
	{
		///Stop process of saving point.
		STOP,
		///Write new point and erase the old one.
		REWRITE,
		///Average coordinates of two point.
		AVERAGE,
		///Compare new point with the existing one.
		COMPARE
	};
	
	///Variants of showing the number of satellites.
	public enum ShowSatelliteVarians {
		///Show total number of satellites.
		ShowSatsTotal,
		///Show satellites with plus.
		ShowSatsWithPlus,
		///Show satellites with minus.
		ShowSatsWithMinus,
		///Show all satellites per system.
		ShowAllSystems,
	};
	
	///RTPK survey, available methods.
	public enum RTPKFixMode 
	{
		///Use the first fixed solution.
		FIRST_FIX,
		///Compare fixed solutions.
		COMPARE_FIXED,
		///Use RTPK solution only.
		RTPK_ONLY
	};
	
	/**
	 * Classes of epochs to use. The choice is made separately for general use in _useEpochs and
	 * for long distance stakeout in _useEpochsForLongDistanceStakeout.
	 */
	public enum EpochFilter
	{
		FIXED_ONLY,
		FLOAT_DGPS,
		ALL
	};
	 
	///Types of the antenna height that can be entered in the controller.
	public enum AntennaHeightType {
		///Entered antenna height equals the vertical component of the actual height.
		VERTICAL,		
		///Entered antenna height equals the slant component of the actual height.
		SLANT
	};

	/**
	 * Actions that can be selected for the survey button, held in _surveyButton.
	 */
	public enum SurveyButton
	{
		OFF,
		POINT,
		TRAJECTORY,
		OFFSET_OFF_LINE,
		OFFSET_ALONG_LINE,
		OFFSET_INTERSECTION,
		OFFSET_TRAVERSE,
		OFFSET_PERPENDICULAR,
		OFFSET_AVERAGE,
		FAST_TRAJECTORY,
		STAKEOUT_POINT,			
		STAKEOUT_LINE,			
		STAKEOUT_SURFACE
	};

	/**
	 * Survey types, held in _surveyType.
	 */
	public enum SurveyType
	{
		OFF,
		STATIC,
		TRAJECTORY,
		STOP_AND_GO,
		RTK,
		BASE_RTK,
		REMOTE_TS
	};
	
	/**
	 * Kinds of result to store. _storeSurveyType defaults to SURVEY.
	 */
	public enum StoreSurvveyResult 
	{
		SURVEY,
		OFFSET_P1,
		OFFSET_P2
	};
	
	/**
	 * Holds the shared instance and starts null until some code assigns it. Because the field is
	 * volatile, a reference stored here by one thread is seen by any thread that reads it
	 * afterwards. The fields below are plain, so later changes to them get no such visibility
	 * guarantee.
	 */
	public static volatile SurveySettings _instance;
	
	///@{ Type of the data that is stored related to the point
	public StoreSurvveyResult _storeSurveyType = StoreSurvveyResult.SURVEY;
	/// FeatureCodeFeatureValue information with types and values assigned to the point
    public FeatureCodeFeatureValue[] _pointFeatureCodeValues;
	
    /// boolean value indicating if the application is in RTK mode
	public boolean _isRTKMode = true;

	///@}
	/// TS Deatils
	public TSStation _ts_station;
	public Coordinate _ts_station_position_wgs84 = null;
	public Coordinate _ts_station_position_cws = null;
	/**
	 * The atmospheric, scale and height values below have no initializer and start at 0.0 until
	 * assigned.
	 */
	public double _ts_atm_ppm;
	public double _ts_atm_lambda;
	public double _ts_scale_factor;
	public double _ts_pressure;
	public double _ts_temperature;
	public double _ts_temperature_wet;
	public double _ts_temperature_dry;
	public String _ts_prism = "";
	public Coordinate _ts_last_position = null; 
	public boolean _ts_enable_remote_survey = false;
	public boolean _ts_rotate_icon = false;
	public double _ts_hi;
	public double _ts_hr;
	public double _ts_hr_const;
	/**
	 * Total station defaults: both angles and coordinates are measured, and stakeout runs on the
	 * controller rather than in the instrument.
	 */
	public TSSurveyMeasurementType _ts_measurement_type = TSSurveyMeasurementType.ANGLES_AND_COORDINATES;
	public TSStakeoutType _ts_stakeout_type = TSStakeoutType.STAKEOUT_IN_CONTROLER;
	
	/**
	 * These are raw ArrayLists, so elements come back as Object and every reader must cast them.
	 * The compiler cannot check what is added here or to the other untyped lists below.
	 */
	public ArrayList _codes;
	public ArrayList _descriptions;
	public ArrayList _nearestPoints;
	public String _pointCode;
	public String _pointDescription;
	public String _jobName;
	
	public EpochAverager _averager;
	public CourseAverager _courseAverager;

	public Road _target_road;
	public String _target_road_template_file;
	public String _target_road_profile_file;
	public String _target_road_centerline_file;
	
	public int _elevationMask;
	public float _maximumCorrectedTiltAngle;
	public float _maximumUncorrectedTiltAngle;

	public String _startsessiontime;
	public String _endsessiontime;

	/**
	 * Android's GeomagneticField models the Earth's field at one place and time. It can supply the
	 * magnetic declination that the MAGNETIC azimuth type refers to. Starts null until set.
	 */
	public GeomagneticField _gf; 
	
	public String _currentLoggingFileName;
	public SelectedPoint _target;
	public boolean _occupationTimeByTime = false;
	/**
	 * This field is static, so one value is shared by every SurveySettings object rather than held
	 * per instance. It starts at 1.
	 */
	public static int _maxLogRateHz = 1;
	public TrajectoryFilterMethod _trajectoryFilterMethod = TrajectoryFilterMethod.BY_DISTANCE;
	public long _trajectoryLastTime = 0;
	public boolean _trajectoryAsPoints = false;
	
	/**
	 * Height filtering starts off. Its height values and range start at 0.0.
	 */
	public boolean _useHeightFilter = false;
	public boolean _isShowCompassLevels = false;
	public boolean _isRejectEpochsByLevels = false;
	public double _heightFilterHeight;
	public double _heightFilterHeightCWS;
	public double _heightFilterRange;
	
	public double _surfaceH;
	
	public Coordinate _stakeoutAutoMagnetCoordinate;
	public String _audioNavigationSound;
	public String _audioNavigationSoundPrevious;
 
	public boolean _isCompassLevelsAvailableInReceiver = false;
	public boolean _isCompassLevelsAvailableInController = false;
	public boolean _isCompassCalibratedOK = false;
	public boolean _isLevelsCalibratedOK = false;

	// calibration section
	public boolean _isInCompassCalibration = false;
	
	/**
	 * Calibration state: every in-calibration and asked flag starts false, and the image and edge
	 * counters start at 0.
	 */
	public boolean _isCompassCalibration15Asked = false;
	public boolean _isCompassCalibration30Asked = false;
	public boolean _isCompassCalibration50Asked = false;
	public boolean _isCompassCalibration65Asked = false;
	public boolean _isCompassCalibration80Asked = false;
	public boolean _isCompassCalibration100Asked = false;
	
	public int _compassCurrentImage = 0;

	public int _levelsCurrentEdge = 0;
	public boolean _isLevelsBeforeCalibration = false;
	
	public boolean _isInLevelsCalibration = false;

	public boolean _isLevelsCalibration15Asked = false;
	public boolean _isLevelsCalibration100Asked = false;
	
	public boolean _isInGyroCalibration = false;
	
	public boolean _isShowV6Engines = false;
	
	/**
	 * The target line distance, azimuth and slope start at 0 until a line is defined.
	 */
	public double _target_line_distance = 0;
	public double _target_line_azimuth = 0;
	public double _target_line_slope = 0;
	
	/**
	 * The line endpoints start null, as do the arc points and the PC and PT points below.
	 */
	public SelectedPoint _target_line1 = null; 
	public SelectedPoint _target_line2 = null; 
	
	public boolean _hasOffsets = true;
	public double _target_line_along = 0;
	public double _target_line_accross = 0;
	public double _target_line_step = 1;
	
	public String _target_line_name_prefix = "";
	public boolean _target_line_station_naming = true;
	
	public SelectedPoint _target_arc3_1 = null;
	public SelectedPoint _target_arc3_2 = null;
	public SelectedPoint _target_arc3_3 = null;
	
	public boolean _stakeout_arc3_right = true;
	
	public SelectedPoint _target_arc2_pc = null;
	public SelectedPoint _target_arc2_pt = null;
	
	public VSComplexObject _target_point_list;
	
	public String _target_surface_name_prefix; 

	public int _target_road_defenition_type = 0; 

	public double _scaleForStakeout = 10;
	/**
	 * This field is final and has no initializer, so it is set once while the object is
	 * constructed and cannot change afterwards. The other stakeout settings around it stay
	 * writable.
	 */
	public final double _stakeoutAutoMagnetArea;
	public boolean _isAutoTargetMode = false;
	public StakeoutPointMethod _stakeoutPointMethod = StakeoutPointMethod.EXISTING_POINT;
	public StakeoutLineMethod _stakeoutLineMethod = StakeoutLineMethod.TWO_POINTS;
	public StakeoutLineHeightComputationMethod _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.INTERPOLATION;
	
	/**
	 * Stakeout view defaults: north up, a geodetic azimuth with no declination applied, and the
	 * compass as course source.
	 */
	public NorthType _stakeoutOrientation = NorthType.NORTH_UP;
	public AzimuthType _stakeoutAzimuthType = AzimuthType.GEODETIC;
	public CourseSource _stakeoutCourseSource = CourseSource.COMPASS;
	public boolean _isAutoApplyStakeout = false; 
	public boolean _isBullEyeIn = false; 

	public boolean _wasInBullEyeIn = false;
	public boolean _playBullEyeIn = false;
	public boolean _playBullEyeOut = false;
	
	public double _hereDistance = 0.5; 
	public boolean _isAudioStakeoutEnabled = false;
	public boolean _audioNavigationTherePlayed = false;
	public long _lastAudioNavigationTime = 0;
	
	public boolean _isConfirmPointSurvey = false;
	/**
	 * Only point stakeout confirmation is on by default. The other confirmations start off.
	 */
	public boolean _isConfirmPointStakeout = true;
	public boolean _isConfirmCompare = false;
	public boolean _isClearConfirmPointSurvey = false;
	
	/**
	 * From here on most fields have no initializer. References start null, numbers start at 0 and
	 * flags start false until assigned.
	 */
	public StakeoutInfoDetails _stakeoutInfoDetails;
	public NE_AlongAcross _dnde_alongacross;
	public boolean _isSNGMode;
	public boolean _stakeoutViewPlusMinus; 
	public int _stakeoutInfoTextSize;
	public int _stakeoutInfoTextLabels;
	public int _additionalIndexesOnScreen;
	public ArrayList _additionalViewIndexes;
	public boolean _isSurveyingInStakeout; 
	
	public int _offset_type;
	
	public double _offset_distance1;
	public double _offset_distance2;
	public boolean _offset_right; 
	public double _offset_angle;  
	public double _offset_vertical_offset;
	
	public SelectedPoint _reference_point; 
	public SelectedPoint _target_point;
	public ArrayList _target_road_points;
	public Coordinate _offset_p1;
	public Coordinate _offset_p2;
	public Coordinate _qgrid_base;
	
	/**
	 * Both delta arrays start null. Indexing them before assignment throws NullPointerException.
	 */
	public double[] _qgrid_deltas_blh;
	public double[] _qgrid_deltas_neh;
	
	public SelectedPoint _qgrid_sp1;
	public SelectedPoint _qgrid_sp2;

	public boolean _stakeoutAutoMagnet;
	public double _stakeoutAutoMagnetChangeDistanceTolerance;
	
	public StakeoutInfo _stakedOut;
	public double _longDistanceDTT;
	public ReceiverWorkThread.CSFromVRS _isUseCSFromVRS;
	public boolean _is5HzMode;
	public boolean _verifyMode;
	public int _verifyNumberOfEpochsInGroup;
	public int _verifyNumberOfGroups;
	public double _verifyGroupTolerance;
	public double _verifyTolerance;
	public int _verifyNumberOfEpochsToSkipBetweenGroups;
	
	public boolean _isLiftAndTiltMode;
	public boolean _isFastSurvey;
	public boolean _isMultiRTKMode;
	public int _minimalNumberOfRTKEngines;
	public boolean _isDetectBaseMovement;
	public boolean _isDetectRoverMovement;
	public double _hybridRTKTime;
	public boolean _isKeepDescriptionsAfterSurvey;
	public SurveyControlOrientation _surveyControlOrientation;
	public int _surveyButtonColor;
	public boolean _showNameView;
	public boolean _showDescriptionView;
	public boolean _expandDescriptionView;
	public boolean _showCodeView;
	public boolean _showMoreSurveyControls;
	public boolean _showSurveyingInfo;
	public boolean _showCoordinatesInSurveying;
	public boolean _showAditionalView;
	public boolean _translucentControls;
	public boolean _surveyStakeoutOnMap;
	public boolean _isHandleGestures;
	public boolean _surveyStakeoutOnMapPrev;
	public boolean _restoreSurveyStakeoutOnMapPrev;
	public boolean _debugIMU;
	public boolean _startStopRawFileIMU;
	public boolean _imuAutoStop;
	public boolean _isLockScreenEnabled;
	public boolean _isScreenLocked;
	public DuplicatePointStrategy _duplicatePointStrategy;
	public ShowSatelliteVarians _showSatelliteVariant;
	public boolean _useVoiceCommands;
	public boolean _isVoiceCommandsToStart;
	public boolean _isVoiceCommandsToStop;
	public boolean _isCodeRequired;
	public boolean _isAveragMode;
	public boolean _isAveraging;
	public int _RTPKTime;
	public RTPKFixMode _RTPKFixMode;
	public boolean _RTPKRemoveFiles;
	public double _RTPKRTKDifference;
	public boolean _isShowBatteryPercentage;
	public boolean _isUseGroupedMenu;
	
	//QGRID parameters
	public int _qgrid_method;
	
	public boolean _isShowStakoutCoordinateTrail;

	public int _reSurvey; 
	public int _resurveyDelay; 
	public ResurveyMode _resurveyMode;
	
	public static enum ResurveyMode
	{
		RESURVEY_AVERAGE,
		RESURVEY_INCREMENT
	};
	
	public int _pointSurved; 
	
	public boolean _isControlPoint;
	public boolean _isInSession;

	/**
	 * Like the other enum fields without an initializer, the survey type and button start null
	 * rather than OFF.
	 */
	public SurveyType _surveyType; 
	public SurveyButton _surveyButton;
	
	public boolean _isFileLogging; 
	public boolean _isLogBaseCorrection; 

	public boolean _isWriteEventsInNewForm;
	public String _fileName;
	public String _pointName;
	public String _antennaID_base;
	public double _antennaHeight_base;
	public double _antennaVerticalHeightOffset_base;
	public boolean _antennaUseVerticalHeightOffset_base;
	public AntennaHeightType _antennaHeightType_base;
	public String _antennaID_rover;
	public double _antennaHeight_rover;
	public double _antennaVerticalHeightOffset_rover;
	public boolean _antennaUseVerticalHeightOffset_rover;
	public AntennaHeightType _antennaHeightType_rover;
	
	public String[] _lastAntennas;
	
	public double _PortLoggingRate;
	public double _FileLoggingRate;

	public int _occupationTimePP;
	public int _occupationTimeRTK;
	
	public ArrayList _receiverFiles;
	
	/**
	 * Date objects are mutable, so every holder of the same reference sees any change made through
	 * it.
	 */
	public Date _startTime;
	public Date _endTime;
	public EpochFilter _useEpochs;
	public EpochFilter _useEpochsForLongDistanceStakeout;
	public double _rejectHRMS;
	public double _rejectVRMS;
	public double _rejectPDOP;
	public float _trajectoryHeightFilter;
	/**
	 * Both start off: the limit flag is false and the count is 0.
	 */
	public boolean _useTrajectoryMaximumNumberOfPoints = false;
	public int _trajectoryMaximumNumberOfPoints = 0;
	
	public float _trajectoryTimeFilter;
	
	public float _trajectoryLengthFilter;
	
	// trajectory filters variables
	public Coordinate _previousTrajectoryVertex;
	
	public int maxWorkingTimePosition = 0;
    /**
     * Starts null rather than OFF. A switch on a null enum throws NullPointerException, so readers
     * must handle null until a mode is assigned.
     */
    public IMUMode _useIMU;

    public boolean _isAntennaSet_base;
	public boolean _isAntennaSet_rover;
	
	public boolean _isReconfigureRTKRover;

	public boolean _isBetterSettingsRTKRover;
	
	public boolean _isUseCompassLevelsReceiver;
	public boolean _isUseCompassLevelsController;
	
	public boolean _isDoPositionCorrectionByLevels;
	
	public boolean _isUseBluetoothRemoteControl;
	
	public boolean _isUseKeyboardForSurvey;
	
	public String styleName;
	
	public boolean _enableRTKBaseConfigurationInSruvey;
}
