/*
 * Holds the survey, stakeout, antenna, logging and display settings as a lazily created shared
 * instance, along with the logic that reads them: epoch acceptance checks, target choice and
 * computation for point, line, arc and alignment stakeout, course computation and text colours.
 * restoreSettings loads the settings from Android shared preferences when given a Context, then
 * from an INI file. saveSettings writes the preferences and stores the text from
 * settingsToTextForIni in both the common settings file and the current style file. Named styles
 * are INI files in the survey settings folder, and the last chosen name is kept in a small
 * separate INI file that the constructor reads back. Point lookups go through JobDB, and
 * coordinates pass through ConvertAndFormat into CWS grid before distances are measured. Several
 * methods keep state between calls (trajectory thinning, cached magnetic field, cached nearest
 * points), so the order and number of calls matter.
 */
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
import android.content.Context;
import android.graphics.Color;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.ThemeUtils;
import java.io.File;
import java.io.FilenameFilter;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.list.ListItem;
import java.util.List;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TSPoint;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.map.MapSettings;
import androidx.core.content.ContextCompat;
import com.eldenia.storage.DescriptionInfo;
import com.eldenia.storage.FeatureCode;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.cs.CSGUID;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.antenna.AntennaData;
import com.eldenia.cogomath.Arc3Parameters;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.utils.TextFile;
import com.eldenia.cogomath.StakeoutMath;
import java.util.Iterator;
import com.eldenia.communication.ts.TSModel;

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
	 * Chooses how checkEpoch thins trajectory epochs. BY_DISTANCE compares each epoch with the
	 * last kept vertex using _trajectoryLengthFilter. BY_TIME compares the time since the last
	 * kept epoch with _trajectoryTimeFilter seconds.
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
	 * Solution-type filter used by isEpochOkBySolutionType through _useEpochs, and by the
	 * long-distance stakeout check through _useEpochsForLongDistanceStakeout. Both stores persist
	 * it as 0, 1 and 2 in declaration order.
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
	 * Selected survey or stakeout action. It is persisted as its constant name through
	 * getSurveyButtonAsString and setSurveyButtonAsString. The three STAKEOUT_ values make
	 * isStakeout true, and parsing an OFFSET_ value also sets _offset_type.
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
	 * Kinds of survey session; the shown code only gives _surveyType its STATIC default.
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
	 * Kind of result stored for a point, held in _storeSurveyType with SURVEY as the default.
	 */
	public enum StoreSurvveyResult 
	{
		SURVEY,
		OFFSET_P1,
		OFFSET_P2
	};
	
	/**
	 * Shared instance, created lazily by getInstance and dropped by freeInstance. It is volatile
	 * so a reference published by one thread is visible to others; creation itself is guarded by
	 * the synchronized accessors.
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
	/**
	 * Station position in CWS grid coordinates. computeCourseDeg measures total-station bearings
	 * from it, and in total-station mode setTarget uses it as the second line point. It must be
	 * set before those calls for them to use it.
	 */
	public Coordinate _ts_station_position_cws = null;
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
	public TSSurveyMeasurementType _ts_measurement_type = TSSurveyMeasurementType.ANGLES_AND_COORDINATES;
	public TSStakeoutType _ts_stakeout_type = TSStakeoutType.STAKEOUT_IN_CONTROLER;
	
	/**
	 * Filled from JobDB feature codes by getCodes or checkAndAddCode on first use. Null means the
	 * codes are not loaded yet; it does not mean the list is empty.
	 */
	public ArrayList _codes;
	public ArrayList _descriptions;
	/**
	 * Cached candidate targets for the automatic nearest-target search. findNearestPointTargetAuto
	 * reads only this list and returns null while it is null; dropMagnetCoordinates empties it.
	 */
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
	 * Magnetic field model cached by computeCourseDeg from the first epoch with a usable WGS84
	 * position. Later calls reuse its declination instead of recomputing it for the current place
	 * and time.
	 */
	public GeomagneticField _gf; 
	
	public String _currentLoggingFileName;
	public SelectedPoint _target;
	public boolean _occupationTimeByTime = false;
	/**
	 * Highest receiver logging rate in Hz. loggingRates picks its list of offered intervals from
	 * it. Because it is static, setMaxLogRate changes it for every instance.
	 */
	public static int _maxLogRateHz = 1;
	public TrajectoryFilterMethod _trajectoryFilterMethod = TrajectoryFilterMethod.BY_DISTANCE;
	/**
	 * Wall-clock time in milliseconds of the last epoch kept by the BY_TIME trajectory filter.
	 * Zero lets the first epoch through.
	 */
	public long _trajectoryLastTime = 0;
	public boolean _trajectoryAsPoints = false;
	
	/**
	 * Enables isEpochOkByHeightFilter; while false, every height passes.
	 */
	public boolean _useHeightFilter = false;
	public boolean _isShowCompassLevels = false;
	public boolean _isRejectEpochsByLevels = false;
	/**
	 * Reference height for the height filter. An epoch passes when its altitude differs from this
	 * value by strictly less than _heightFilterRange.
	 */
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
	
	public double _target_line_distance = 0;
	public double _target_line_azimuth = 0;
	public double _target_line_slope = 0;
	
	/**
	 * The two line points used by setLineTargetBySettings and targetLineNameBySettings. In
	 * total-station mode setTarget overwrites both.
	 */
	public SelectedPoint _target_line1 = null; 
	public SelectedPoint _target_line2 = null; 
	
	/**
	 * For line stakeout, true names targets by station and offset and makes hasNextTarget report
	 * another target. False names targets from the two line points instead.
	 */
	public boolean _hasOffsets = true;
	/**
	 * Station distance along the line, used by the line, arc and alignment target methods.
	 * nextTarget and nearestTarget advance it by _target_line_step; across is the sideways offset
	 * applied with it.
	 */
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
	public boolean _isAutoTargetMode = false;
	public StakeoutPointMethod _stakeoutPointMethod = StakeoutPointMethod.EXISTING_POINT;
	public StakeoutLineMethod _stakeoutLineMethod = StakeoutLineMethod.TWO_POINTS;
	public StakeoutLineHeightComputationMethod _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.INTERPOLATION;
	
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
	public boolean _isConfirmPointStakeout = true;
	public boolean _isConfirmCompare = false;
	public boolean _isClearConfirmPointSurvey = false;
	public boolean _isSNGMode;
	public boolean _stakeoutViewPlusMinus; 
	public int _stakeoutInfoTextLabels;
	public int _additionalIndexesOnScreen;
	/**
	 * Non-empty strings read from the AdditionalViews section. settingsToTextForIni iterates over
	 * it directly, so it must be non-null before saving.
	 */
	public ArrayList _additionalViewIndexes;
	public boolean _isSurveyingInStakeout; 
	
	public int _offset_type;
	
	public double _offset_distance1;
	public double _offset_distance2;
	public double _offset_angle;  
	public double _offset_vertical_offset;
	
	public SelectedPoint _reference_point; 
	public SelectedPoint _target_point;
	public ArrayList _target_road_points;
	public Coordinate _offset_p1;
	public Coordinate _offset_p2;
	public Coordinate _qgrid_base;
	
	/**
	 * Quick-grid deltas as three-element arrays, in B,L,H and N,E,H order (keys DB/DL/DA and
	 * DN/DE/DH). setQuickGrid stores null instead of a triple whose parts are all within 1e-4 of
	 * zero.
	 */
	public double[] _qgrid_deltas_blh;
	public double[] _qgrid_deltas_neh;
	
	public SelectedPoint _qgrid_sp1;
	public SelectedPoint _qgrid_sp2;

	public boolean _stakeoutAutoMagnet;
	
	public StakeoutInfo _stakedOut;
	public boolean _is5HzMode;
	public boolean _verifyMode;
	public int _verifyNumberOfEpochsToSkipBetweenGroups;
	
	public boolean _isLiftAndTiltMode;
	public boolean _isFastSurvey;
	public boolean _isMultiRTKMode;
	public int _minimalNumberOfRTKEngines;
	public boolean _isDetectBaseMovement;
	public boolean _isDetectRoverMovement;
	public boolean _isKeepDescriptionsAfterSurvey;
	public int _surveyButtonColor;
	public boolean _showAditionalView;
	public boolean _translucentControls;
	public boolean _restoreSurveyStakeoutOnMapPrev;
	public boolean _debugIMU;
	public boolean _startStopRawFileIMU;
	public boolean _isLockScreenEnabled;
	public boolean _isScreenLocked;
	public boolean _useVoiceCommands;
	public boolean _isVoiceCommandsToStart;
	public boolean _isVoiceCommandsToStop;
	public boolean _isCodeRequired;
	public boolean _isAveragMode;
	public boolean _isAveraging;
	public boolean _isShowBatteryPercentage;
	
	public boolean _isShowStakoutCoordinateTrail;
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
	public boolean _isLogBaseCorrection; 

	public boolean _isWriteEventsInNewForm;
	
	/**
	 * Up to five recently used antenna strings, newest first. saveLastAntenna maintains the list,
	 * and it is written to the Antennas section under keys 1 to 5.
	 */
	public String[] _lastAntennas;
	/**
	 * Solution-type filter that replaces _useEpochs when checkEpoch gets a distance to target of
	 * at least _longDistanceDTT. The constructor sets it to FLOAT_DGPS.
	 */
	public EpochFilter _useEpochsForLongDistanceStakeout;
	/**
	 * Rejection thresholds. HRMS and VRMS below 0.001, or PDOP below 0.01, switch the check off.
	 * Otherwise an epoch passes only when its value is strictly below the threshold.
	 */
	public double _rejectHRMS;
	public double _rejectVRMS;
	public double _rejectPDOP;
	public float _trajectoryHeightFilter;
	public boolean _useTrajectoryMaximumNumberOfPoints = false;
	public int _trajectoryMaximumNumberOfPoints = 0;
	
	/**
	 * Minimum seconds between kept trajectory epochs for BY_TIME. checkEpoch multiplies it by 1000
	 * to compare with millisecond timestamps.
	 */
	public float _trajectoryTimeFilter;
	
	/**
	 * Minimum horizontal grid distance between kept trajectory vertices for BY_DISTANCE. Values up
	 * to 0.000001 switch the distance check off.
	 */
	public float _trajectoryLengthFilter;
	
	// trajectory filters variables
	public Coordinate _previousTrajectoryVertex;
	
	public int maxWorkingTimePosition = 0;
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
	
	/**
	 * Current style name without the .ini extension. SurveySettingsStyleFile and
	 * saveLastSurveySettingsFileName replace an empty name with "Default Settings".
	 */
	public String styleName;
	
	public boolean _enableRTKBaseConfigurationInSruvey;

    public static String[] antennaIDs() {
        return AntennaDB.getInstance().getAntennaIds();
    }

    public static String[] antennaNames() {
        return AntennaDB.getInstance().getAntennaNames();
    }
	/**
	 * Returns the antenna id at a list position, or an empty string for a position outside the
	 * list such as -1.
	 */
	public String antennaIdByPosition(int position) {
		String ids[] = antennaIDs();
		return position >= 0 && position < ids.length ? ids[position] : "";
	}

    // The offered rates depend on the maximum logging rate of the receiver
    public static double[] loggingRates() {
        // Each list starts at 1/_maxLogRateHz: 100 Hz starts at 0.01 and 20 Hz at 0.05. Any
        // unlisted rate, such as 25, gets the list starting at 1.0. The float literals carry float
        // rounding, which the 1e-3 tolerance in findIndexForDoubleValue absorbs.
        if (_maxLogRateHz == 100)
            return new double[] {0.01, 0.02f, 0.05f, 0.1f, 0.2f, 0.5, 1.0, 5.0, 10.0, 15.0, 30.0, 60.0};
        if (_maxLogRateHz == 50)
            return new double[] {0.02f, 0.05f, 0.1f, 0.2f, 0.5, 1.0, 5.0, 10.0, 15.0, 30.0, 60.0};
        if (_maxLogRateHz == 20)
            return new double[] {0.05f, 0.1f, 0.2f, 0.5, 1.0, 5.0, 10.0, 15.0, 30.0, 60.0};
		if (_maxLogRateHz == 10)
			return new double[] {0.1f, 0.2f, 0.5, 1.0, 5.0, 10.0, 15.0, 30.0, 60.0};
        if (_maxLogRateHz == 5)
            return new double[] {0.2f, 0.5, 1.0, 5.0, 10.0, 15.0, 30.0, 60.0};
        if (_maxLogRateHz == 2)
            return new double[] {0.5, 1.0, 5.0, 10.0, 15.0, 30.0, 60.0};
        return new double[] {1.0, 5.0, 10.0, 15.0, 30.0, 60.0};
    }
    /**
     * Offered post-processing occupation times, ending with -1. getOccupationTimePositionPP
     * matches -1 like any other entry.
     */
    public static int[] occupationTimesPP() {
        return new int[] {60, 120, 180, 300, 600, 900, 1200, 1800, 2700, 3600, 7200, 10800, 14400, 18000, 21600, 28800, 36000, 43200, 54000, 64800, 86400, 129600, 172800, -1};
    }
    /**
     * Offered RTK occupation times, with -1 as the first entry; setOccupationRTKTimeByPosition
     * picks values from this list by index.
     */
    public static int[] occupationTimesRTK() {
        return new int[] {-1, 1, 2, 3, 5, 10, 15, 20, 30, 45, 60, 100, 120, 180, 200, 300, 500};
    }

    /**
     * Hybrid RTK times. Products such as 5*60 are computed as doubles. The list is not sorted (10,
     * 30 and 60 come after 2*60*60), so callers must work by position, never by order.
     */
    public static double[] hybridRTKTimes() {
        return new double[]{-1, 5*60 , 7*60, 10*60, 15*60, 20*60, 25*60, 30*60, 45*60, 60*60, 2*60*60, 10, 30, 60};
    }


    /**
     * Offered RTPK times, with -1 first. getRTPKTimePosition maps a stored value back to its
     * index, and getRTPKTimeByPosition maps an index to a value.
     */
    public static int[] RTPKTimes() {
		return new int[] {-1, 10, 20, 30, 60, 90, 120, 150, 180, 240};
	}

    public boolean canRotateTSIcon() {return _ts_rotate_icon; }

    public StakeoutInfoDetails _stakeoutInfoDetails = StakeoutInfoDetails.ALL;
    public NE_AlongAcross  _dnde_alongacross = NE_AlongAcross.dNdE;
    /**
     * The field default is 4, but the constructor body resets it to 0 because field initialisers
     * run first.
     */
    public int _stakeoutInfoTextSize= 4;
    public final double _stakeoutAutoMagnetArea= 50;
    public double _stakeoutAutoMagnetChangeDistanceTolerance= 0.5;
	public boolean _offset_right= true;
    /**
     * Distance to target at or above which checkEpoch uses the long-distance solution-type filter
     * and skips the RMS and DOP checks. It is compared with grid distances such as those from
     * getDtt.
     */
    public double _longDistanceDTT= 6.0;

    /**
     * Returns the constant's ordinal, 0 NOTHING to 3 ANDROID; -1 is unreachable for the four
     * current constants. Both this method and IntToCourseSource persist _stakeoutCourseSource, so
     * a new constant needs a case in each.
     */
    public static int CourseSourceToInt(CourseSource source) {
        switch (source.ordinal()) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
        }
        return -1;
    }
    /**
     * Inverse of CourseSourceToInt; any unknown number, including -1, becomes NOTHING.
     */
    public static CourseSource IntToCourseSource(int value) {
        switch (value) {
            case 0: return CourseSource.NOTHING;
            case 1: return CourseSource.COMPASS;
            case 2: return CourseSource.VELOCITY_OR_COMPASS;
            case 3: return CourseSource.ANDROID;
        }
        return CourseSource.NOTHING;
    }

    /**
     * Persisted numbers are one-based, 1 TWO_POINTS to 6 ALIGNMENET. Zero, negatives and anything
     * above 6 fall back to TWO_POINTS.
     */
    public static StakeoutLineMethod StakeoutLineMethodFromInt(int value) {
        switch (value) {
            case 1: return StakeoutLineMethod.TWO_POINTS;
            case 2: return StakeoutLineMethod.POINT_AND_AZIMUTH;
            case 3: return StakeoutLineMethod.ARC2_PC_PT;
            case 4: return StakeoutLineMethod.ARC2_PC_R;
            case 5: return StakeoutLineMethod.ARC3;
            case 6: return StakeoutLineMethod.ALIGNMENET;
            default: return StakeoutLineMethod.TWO_POINTS;
        }
    }
    /**
     * Returns the ordinal plus one. For example ARC3 (ordinal 4) gives 5, which
     * StakeoutLineMethodFromInt turns back into ARC3.
     */
    public static int StakeoutLineMethodToInt(StakeoutLineMethod method) {
        switch (method.ordinal()) {
            case 1: return 2;
            case 2: return 3;
            case 3: return 4;
            case 4: return 5;
            case 5: return 6;
            default: return 1;
        }
    }

    public ReceiverWorkThread.CSFromVRS _isUseCSFromVRS = ReceiverWorkThread.CSFromVRS.WGS84;
	public int _verifyNumberOfEpochsInGroup= 10;
	public int _verifyNumberOfGroups= 3;
	public double _verifyGroupTolerance= 0.05;
	public double _verifyTolerance = 0.05;

	public double _hybridRTKTime= -1;

    public SurveyControlOrientation _surveyControlOrientation= SurveyControlOrientation.SURVEY_ON_BOTTOM;
    public boolean _showNameView = true;
    public boolean _showDescriptionView = true;
    public boolean _expandDescriptionView = true;

    public boolean _showCodeView = true;
    public boolean _showMoreSurveyControls = true;
    public boolean _showSurveyingInfo = true;
    public boolean _showCoordinatesInSurveying = true;
	// Survey/stakeout on map
	public boolean _surveyStakeoutOnMap = true;

    public boolean _isHandleGestures = true;
    public boolean _surveyStakeoutOnMapPrev = true;
    public boolean _imuAutoStop = true;

    public DuplicatePointStrategy _duplicatePointStrategy = DuplicatePointStrategy.STOP;

    public ShowSatelliteVarians _showSatelliteVariant = ShowSatelliteVarians.ShowSatsTotal;
	public int _RTPKTime= -1;

	public RTPKFixMode _RTPKFixMode = RTPKFixMode.FIRST_FIX;
	public boolean _RTPKRemoveFiles = true;
	public double _RTPKRTKDifference = 0.1;

    public boolean _isUseGroupedMenu = true;
    /**
     * -1 means no quick grid; hasQuickGrid treats any negative method as absent.
     */
    public int _qgrid_method = -1;

    public int _reSurvey= -1;

    public SurveyType _surveyType = SurveyType.STATIC;
    public SurveyButton _surveyButton= SurveyButton.POINT;

    public boolean _isFileLogging = true;

	/**
	 * These initialisers run before the constructor body. With null input, generateNextFileName
	 * gives "log" and generateNextSiteName gives "1" without touching JobDB.
	 */
	public String _fileName = generateNextFileName(null);
	public String _pointName = generateNextSiteName(null);

	// Antennas
    public String _antennaID_base= "JAVTRIUMPH_2A   NONE";
	public double _antennaHeight_base= 2.0;

	public AntennaHeightType _antennaHeightType_base = AntennaHeightType.SLANT;
	public double _antennaVerticalHeightOffset_base = 0.025; // For Triumph 2A
	public boolean _antennaUseVerticalHeightOffset_base = true;

	public String _antennaID_rover= "JAV_TRIUMPH-1   NONE";
	public double _antennaHeight_rover= 2.0;
	public AntennaHeightType _antennaHeightType_rover = AntennaHeightType.VERTICAL;
    public double _antennaVerticalHeightOffset_rover = 0.182; // For Triumph 1
    public boolean _antennaUseVerticalHeightOffset_rover = true;

    public double _PortLoggingRate= 1.0;
    public double _FileLoggingRate= 5.0;
    public int _occupationTimePP= 3600;
    public int _occupationTimeRTK= 10;

    // Receiver files management fields
    public ArrayList _receiverFiles= new ArrayList();
    /**
     * Epoch-zero dates act as unset start and end times.
     */
    public Date _startTime= new Date(0);
    public Date _endTime= new Date(0);

    public EpochFilter _useEpochs= EpochFilter.FIXED_ONLY;

	/**
	 * Lists style names: every .ini file in the survey settings folder, with ".ini" removed.
	 * Returns null when the folder listing returns null. replace removes every occurrence, so a
	 * leftover "a.ini.ini" would appear as "a".
	 */
	static public String[] enumerateSurveyStyles() {
		String[] files = FileFunctions.list(FileFunctions.getSurveySettingsFolder(), new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".ini");
			}
		});
		if (files != null)
			for (int i = 0; i < files.length; i++)
				files[i] = files[i].replace(".ini", "");
		return files;
	}

    // Renames old ".ini.ini" style files and copies the bundled styles that are missing
    public static void checkAndCopyStandartSurveySettings(Context context) {
        File folder = FileFunctions.getSurveySettingsFolder();
        // Without a settings folder nothing is renamed or copied.
        if (folder == null)
            return;
        String[] files = FileFunctions.list(folder, new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name != null && name.endsWith(".ini.ini");
            }
        });
        if (files != null) {
            for (String name : files) {
                // A file named "x.ini.ini" is renamed to "x.ini". If "x.ini" already exists, the
                // doubled file is deleted instead and the existing style is kept.
                File oldFile = new File(folder, name);
                File newFile = new File(folder, name.replace(".ini.ini", ".ini"));
                if (oldFile.exists()) {
                    if (newFile.exists())
                        FileFunctions.deleteFile(oldFile);
                    else
                        FileFunctions.renameFileTo(oldFile, newFile);
                }
            }
        }
        // A bundled style is copied only when no file of that name exists, so this method leaves
        // an edited style in place.
        String[] assetFiles = FileFunctions.enumerateFilesInAsset(context, "surveysettings");
        for (String name : assetFiles) {
            File file = new File(folder, name);
            if (!file.exists())
                FileFunctions.copyFileFromAssets(context, "surveysettings/" + name, file);
        }
    }

    /**
     * Names of the bundled styles in the "surveysettings" asset folder, with ".ini" removed. An
     * empty asset list is returned unchanged.
     */
    public static String[] predefinedStyleNames(Context context) {
        String[] files = FileFunctions.enumerateFilesInAsset(context, "surveysettings");
        if (files.length == 0)
            return files;
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++)
            names[i] = files[i].replace(".ini", "");
        return names;
    }

	/**
	 * The constructor reads the last style name and the common settings file, so the first call
	 * performs file I/O while holding the class lock.
	 */
	public static synchronized SurveySettings getInstance() {
		//Initialize a single SurveySettings instance
		if (_instance == null) {
			_instance = new SurveySettings();
		}
		return _instance;
	}

	/**
	 * The next getInstance builds a fresh instance from disk. References already handed out still
	 * point to the old object and do not see the new one.
	 */
	public static synchronized void freeInstance() {
		_instance = null;
	}

    /**
     * Linear search with a 1e-3 tolerance, so 0.02f (stored as about 0.0199999996) still matches
     * 0.02. Returns 0 when nothing matches, which callers cannot tell apart from a match at index
     * 0.
     */
    public static int findIndexForDoubleValue(double value, double values[]) {
        for (int i = 0; i < values.length; i++)
            if (Math.abs(values[i] - value) < 1e-3)
                return i;
        return 0;
    }
    /**
     * Exact search; returns 0 when the value is missing, the same as a match at index 0.
     */
    public static int findIndexForIntValue(int value, int values[]) {
        for (int i = 0; i < values.length; i++)
            if (values[i] == value)
                return i;
        return 0;
    }
    /**
     * Substring match: the first entry that contains value wins, so a short id can match a longer
     * entry earlier in the list. Returns 0 when no entry contains it.
     */
    public static int findIndexForStringValue(String value, String values[]) {
        for (int i = 0; i < values.length; i++)
            if (values[i].indexOf(value) >= 0)
                return i;
        return 0;
    }

    /**
     * Builds the style file path in the survey settings folder, adding ".ini" when missing. A null
     * or empty styleName becomes "Default Settings" both here and in the field.
     */
    public File SurveySettingsStyleFile() {
        String fileName = styleName;
        if (fileName == null || fileName.length() == 0)
            fileName = styleName = "Default Settings";
        if (!fileName.endsWith(".ini"))
            fileName += ".ini";
        return new File(FileFunctions.getSurveySettingsFolder(), fileName);
    }

	/**
	 * Common settings file in the general settings folder, shared by all styles. The constructor
	 * reads it, and saveSettings writes it alongside the style file.
	 */
	public File NewSurveySettingsFile() {
		return new File(FileFunctions.getSettingsFolder(), "SurveySettings.ini");
	}

    // Cuts the name to 31 characters and replaces characters not allowed in file names
    public static String correctFileName(String fileName) {
        // Truncation happens before replacement. For example "Job (A)/1" becomes "Job__A__1".
        // These 14 characters are the same set that isReceiverFileNameCorrect rejects.
        final String INVALID_CHARACTERS = " ,{}()@&\"/\\:<>";
        if (fileName.length() > 31)
            fileName = fileName.substring(0, 31);
        for (int i= 0; i < INVALID_CHARACTERS.length(); i++) {
            if (fileName.indexOf(INVALID_CHARACTERS.charAt(i)) != -1)
                fileName = fileName.replace(INVALID_CHARACTERS.charAt(i), '_');
        }
        return fileName;
    }

    /**
     * Null or empty input gives "log". Otherwise NameGenerator produces the next name and
     * correctFileName limits it to 31 characters with the listed characters replaced.
     */
    public static String generateNextFileName(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            fileName = "log";
        } else {
            fileName = NameGenerator.generateNextName(fileName);
            fileName = correctFileName(fileName);
        }
        return fileName;
    }

    /**
     * Null or empty input gives "1". Otherwise JobDB generates the next name, using total-station
     * naming when the surveying device is TS.
     */
    public static String generateNextSiteName(String siteName) {
        //Generate next site name based on the given name
        if (siteName==null || siteName.length() == 0)
            return "1";
        else {
            boolean tsPoint = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
            JobDB jobDB = JobDB.getInstance();
            return tsPoint ? jobDB.generateNextTSPointNameForAdd(siteName) : jobDB.generateNextPointName(siteName);
        }
    }

    public static void setMaxLogRate(int maxLogRate) {
        _maxLogRateHz = maxLogRate;
    }

    /**
     * Returns a fully transparent colour in both cases: 0 on the black theme, otherwise white with
     * zero alpha. getBackgroundColor uses it for translucent controls.
     */
    public int TRANSPARENT() {
        return ThemeUtils.isBlackTheme() ? 0 : Color.argb(0, 255, 255, 255);
    }

    /**
     * Builds a separate, non-shared instance for one style. The constructor first loads the common
     * settings file, then the style file is read over it, so every field the INI reader handles
     * comes from the style file or that reader's defaults. A trailing ".ini" is stripped; a null
     * name becomes "Default Settings" in SurveySettingsStyleFile.
     */
    public static SurveySettings getSurveySettingsForStyle(String styleNameWithoutExtension) {
        if (styleNameWithoutExtension != null && styleNameWithoutExtension.endsWith(".ini"))
            styleNameWithoutExtension = styleNameWithoutExtension.replace(".ini", "");
        SurveySettings c = new SurveySettings();
        c.styleName = styleNameWithoutExtension;
        c.restoreSettings(null, c.SurveySettingsStyleFile());
        return c;
    }
    /**
     * Order matters here: defaults first, then loadLastSurveySettingsFileName replaces the
     * styleName set below with the saved name. Then the common settings file is read with no
     * Context, so shared preferences are not consulted.
     */
    public SurveySettings() {
        _useEpochsForLongDistanceStakeout = EpochFilter.FLOAT_DGPS;
        _rejectHRMS = 0.0;
        _rejectVRMS = 0.0;
        _rejectPDOP = 0.0;
        _heightFilterHeight = 0.0;
        _heightFilterRange = 10.0;
        _trajectoryLengthFilter = 0;
        _trajectoryHeightFilter = 0;
        _trajectoryTimeFilter = 0;
        _previousTrajectoryVertex = null;
        _isAntennaSet_base = false;
        _isAntennaSet_rover = false;
        _isReconfigureRTKRover = true;
        _isBetterSettingsRTKRover = true;
        _isUseCompassLevelsReceiver = false;
        _isUseCompassLevelsController = false;
        _isDoPositionCorrectionByLevels = false;
        // Tilt limits in degrees, because isEpochOkByTilt compares them with an angle converted by
        // Rad2Deg.
        setMaximumCorrectedTiltAngle(20.0f);
        setMaximumUncorrectedTiltAngle(5.0f);

        _isInCompassCalibration = false;
        _isCompassCalibration15Asked = false;
        _isCompassCalibration30Asked = false;
        _isCompassCalibration50Asked = false;
        _isCompassCalibration65Asked = false;
        _isCompassCalibration80Asked = false;
        _isCompassCalibration100Asked = false;
        _levelsCurrentEdge = 0;
        _isInLevelsCalibration = false;
        _isLevelsCalibration15Asked = false;
        _isLevelsCalibration100Asked = false;
        _isHandleGestures = true;
        _isShowV6Engines = false;
        _isUseCSFromVRS = ReceiverWorkThread.CSFromVRS.WGS84;
        _is5HzMode = false;
        _verifyMode = false;
        _verifyNumberOfGroups = 3;
        _verifyNumberOfEpochsInGroup = 10;
        _verifyGroupTolerance = 0.05;
        _verifyTolerance = 0.05;
        _verifyNumberOfEpochsToSkipBetweenGroups = 0;
        _isLiftAndTiltMode = false;
        _isMultiRTKMode = false;
        _minimalNumberOfRTKEngines = 0;
        _isDetectBaseMovement = false;
        _isDetectRoverMovement = false;
        _hybridRTKTime = -1;
        _isKeepDescriptionsAfterSurvey = false;
        _offset_right = true;
        _stakeoutInfoTextSize = 0;
        _stakeoutInfoTextLabels = 0;
        _stakeoutInfoDetails = StakeoutInfoDetails.ALL;
        _stakeoutViewPlusMinus = false;
        _isUseBluetoothRemoteControl = false;
        _isUseKeyboardForSurvey = false;
        _useVoiceCommands = false;
        _isLockScreenEnabled = false;
        _isScreenLocked = false;
        _showSatelliteVariant = ShowSatelliteVarians.ShowSatsTotal;
        _isCodeRequired = false;
        styleName = "Default Settings";

        // Overwrites the "Default Settings" assigned just above with the last saved style name.
        loadLastSurveySettingsFileName();

		// Only the INI part of restoreSettings runs, because the Context is null.
		restoreSettings(null, NewSurveySettingsFile());
	}
  
  /**
   * Creates fresh epoch and course averagers. In averaging mode computeCourseDeg reads
   * _courseAverager, so this must run before that mode is used.
   */
  public void createNewAverager()
  {
    _averager       = new EpochAverager();
    _courseAverager = new CourseAverager();
  }

  /**
   * Records a feature code and returns true only when it was new and added. Text from the first
   * comma on is dropped, so "TREE,OAK" is stored as "TREE". The point code is set on the shared
   * instance from getInstance, which need not be this object. Null or empty input returns false
   * and changes nothing.
   */
  public boolean checkAndAddCode(String code)
  {
    if(code == null || code.length() == 0)
      return false;

    // Loads the job's codes on first use. If they are still null afterwards, nothing is recorded.
    if(_codes == null)
      _codes = readCodes();

    if(_codes == null)
      return false;

    // Only the part before the first comma is kept as the code
    if(code.indexOf(",") != -1)
    {
      code.substring(code.indexOf(",") + 1);
      code = code.substring(0, code.indexOf(","));
    }

    int index = -1;

    // Exact, case-sensitive comparison, so "tree" and "TREE" are kept as separate codes.
    for(int i = 0; i < _codes.size(); i++)
    {
      if(code.equals((String)_codes.get(i)))
      {
        index = i;
        break;
      }
    }

    if(index == -1)
    {
      _codes.add(code);
      savePreviousCode();
    }

    getInstance()._pointCode = code;

    return index == -1;
  }

  /**
   * Same pattern for descriptions, without comma splitting, trimming or an emptiness check.
   * Returns true when the description was added, and sets it on the shared instance.
   */
  public boolean checkAndAddDescription(String description)
  {
    if(_descriptions == null)
      _descriptions = readPreviousDescriptions();

    if(_descriptions == null)
      return false;

    int index = -1;

    for(int i = 0; i < _descriptions.size(); i++)
    {
      if(description.equals((String)_descriptions.get(i)))
      {
        index = i;
        break;
      }
    }

    if(index == -1)
    {
      _descriptions.add(description);
      savePreviousDescriptions();
    }

    getInstance()._pointDescription = description;

    return index == -1;
  }
  /**
   * Picks from the cached _nearestPoints the point with the smallest horizontal grid distance to
   * coordinate, which must already be in CWS grid. Points with no coordinate, or whose grid
   * conversion fails, are skipped. Returns null when the cache is null or no point qualifies.
   */
  public SelectedPoint findNearestPointTargetAuto(Coordinate coordinate)
  {
    if(_nearestPoints == null)
      return null;

    double nearestDistance = 0;
    SelectedPoint targetPoint = null;
    ConvertAndFormat convert = ConvertAndFormat.getInstance();

    for(int i = 0; i < _nearestPoints.size(); i++)
    {
      SelectedPoint selectedPoint = (SelectedPoint)_nearestPoints.get(i);
      if(selectedPoint == null || selectedPoint.getCooordinate() == null)
        continue;

      Coordinate coordinateClone = selectedPoint.getCooordinate();

      if (convert.toCWSGrid(coordinateClone))
      {
        double dx = coordinateClone.n() - coordinate.n();
        double dy = coordinateClone.e() - coordinate.e();
        double distance = Math.sqrt(dx * dx + dy * dy);

        // Because nearestDistance starts at 0, the null check on targetPoint makes the first
        // convertible point the initial best.
        if (distance < nearestDistance || targetPoint == null)
        {
          nearestDistance = distance;
          targetPoint     = selectedPoint;
        }
      }
    }

    return targetPoint;
  }

  /**
   * Works on the shared instance, not necessarily this one. It resets the auto-magnet coordinate
   * to WGS84 0,0,0 and empties the candidate cache, so the automatic search returns null until the
   * cache is filled again.
   */
  public void dropMagnetCoordinates()
  {
    SurveySettings settings = SurveySettings.getInstance();

    settings._stakeoutAutoMagnetCoordinate      = Coordinate.WGS84Coordinate(0.0, 0.0, 0.0);
    settings._nearestPoints = null;
  }

  /**
   * Decides whether an epoch is usable. Returns null when accepted, or the key of the rejection
   * ringtone for the first failed test. Tests run in this order: solution type or multi-RTK engine
   * count, RMS and DOP for near targets, height filter, tilt, then trajectory thinning. Thinning
   * updates _previousTrajectoryVertex or _trajectoryLastTime, so check each epoch once; a repeated
   * call can reject an epoch the first call accepted.
   */
  public String checkEpoch(GPSEpoch gpsEpoch, double distance)
  {
    // A missing epoch gets the same key as a solution-type rejection under FIXED_ONLY.
    if(gpsEpoch == null)
      return "General.rejectEpochBySolutionTypeRingtone";

    isStakeout();

    // Example: with _longDistanceDTT at 6.0, a distance of 10.0 uses the long-distance filter and
    // skips the RMS/DOP block below. A distance of 2.0 uses the normal filter and runs that block.
    boolean isLongDistance = distance >= _longDistanceDTT;

    boolean solutionTypeOk    = true;
    boolean multiRTKCountIsOk = true;

    if (isLongDistance)
    {
      solutionTypeOk = isEpochOkBySolutionTypeLongDistanceStakeout(gpsEpoch.solution_type);
    } else
    {
      solutionTypeOk = isEpochOkBySolutionType(gpsEpoch.solution_type);

      // Near case only: under multi-RTK mode with the FIXED_ONLY filter, a type-4 epoch must
      // report at least _minimalNumberOfRTKEngines engines. For example, 2 engines against a
      // minimum of 3 are rejected.
      if (gpsEpoch.solution_type == 4 && _isMultiRTKMode && _useEpochs == SurveySettings.EpochFilter.FIXED_ONLY && gpsEpoch.numberOfRTKEngines < _minimalNumberOfRTKEngines)
      {
        multiRTKCountIsOk = false;
      }
    }

    if (!solutionTypeOk || !multiRTKCountIsOk)
    {
      if (!solutionTypeOk)
      {
        if (SurveyDebug.shouldWriteSurveyDebug())
          SurveyDebug.writeSurveyDebug("epoch rejected by solution type.");

        // The key depends on the configured filter, so FIXED_ONLY and the looser filters produce
        // different rejection sounds.
        if (_useEpochs != SurveySettings.EpochFilter.FIXED_ONLY)
          return "General.rejectEpochBySolutionType2Ringtone";

        return "General.rejectEpochBySolutionTypeRingtone";
      }

      if(!multiRTKCountIsOk)
      {
        if (SurveyDebug.shouldWriteSurveyDebug())
          SurveyDebug.writeSurveyDebug("epoch rejected by min rtk engines");

        return "General.rejectEpochByMultiRTKRingtone";
      }
    }

    // The same comparison as isLongDistance, inverted, so RMS and DOP thresholds apply only to
    // near targets.
    if (distance < _longDistanceDTT)
    {
      if(!isEpochOkByHRMS(gpsEpoch.rms_h))
        return "General.rejectEpochByHRMSRingtone";

      if(!isEpochOkByVRMS(gpsEpoch.rms_v))
        return "General.rejectEpochByVRMSRingtone";

      if(!isEpochOkByPDOP(gpsEpoch.hdop,gpsEpoch.vdop))
        return "General.rejectEpochByPDOPRingtone";
    }

    {
      Coordinate coordinate = gpsEpoch.getCoordinate();
      // An epoch without a coordinate is rejected here even when the height filter is off.
      boolean    goodHeight = coordinate != null ? isEpochOkByHeightFilter(coordinate.alt()) : false;

      if(!goodHeight)
        return "General.rejectEpochByHeightFilterRingtone";
    }

    // Tilt is tested only when rejection by levels is enabled and compass and levels are available
    // and both calibrated. Otherwise tilt cannot reject an epoch.
    if (isRejectEpochsByLevel())
    {
      if ( isCompassAndLevelsAvailableAndCalibratedOK())
      {
        if (!isEpochOkByTilt(gpsEpoch))
        {
          if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("epoch rejected by tilt");

          return "General.rejectEpochByTiltRingtone";
        }
      }
    }

    // Only the TRAJECTORY button thins epochs here; FAST_TRAJECTORY and the other buttons pass
    // this block.
    if (_surveyButton == SurveyButton.TRAJECTORY)
    {
      if (_trajectoryFilterMethod == TrajectoryFilterMethod.BY_DISTANCE)
      {
        boolean isFarEnough = true;

        // A filter length at or below 0.000001 keeps every epoch and never touches
        // _previousTrajectoryVertex.
        if(_trajectoryLengthFilter > 0.000001)
        {
          ConvertAndFormat convert = ConvertAndFormat.getInstance();
          Coordinate point         = gpsEpoch.getCoordinate();

          // Brings the epoch position into CWS grid so it can be compared with the stored vertex.
          // The conversion result is not checked.
          convert.toCWSGrid(point);

          if (_previousTrajectoryVertex != null)
          {
            double dx = _previousTrajectoryVertex.n() - point.n();
            double dy = _previousTrajectoryVertex.e() - point.e();

            // Example with filter 5.0 and previous vertex N=100, E=200: an epoch at N=103, E=204
            // is exactly 5.0 away, not more, so it is rejected and the vertex stays. N=104, E=204
            // is about 5.66 away, so it is accepted and becomes the new vertex.
            isFarEnough = Math.sqrt(dx * dx + dy * dy) > _trajectoryLengthFilter;

            if(isFarEnough)
              _previousTrajectoryVertex = point;
          }
          else
          {
            // The first epoch after the vertex is cleared is always kept and becomes the
            // reference.
            _previousTrajectoryVertex = point;
          }
        }
        if(!isFarEnough)
          return "General.rejectEpochByDistanceRingtone";
      }
      else if(_trajectoryFilterMethod == TrajectoryFilterMethod.BY_TIME)
      {
        // Example: a 2.5 s filter means 2500 ms, so an epoch 1800 ms after the last kept one is
        // rejected, with the same key as the distance filter. The timestamp advances only when an
        // epoch is accepted.
        if(System.currentTimeMillis() - _trajectoryLastTime < _trajectoryTimeFilter * 1000.0f)
          return "General.rejectEpochByDistanceRingtone";
        else
          _trajectoryLastTime = System.currentTimeMillis();
      }
    }

    return null;
  }

  /**
   * When jobName differs from _jobName, or _jobName is null, resets the point, line and arc
   * stakeout targets and parameters to their defaults, then saves through saveSettings. An
   * unchanged job name leaves everything alone.
   */
  public void checkIsNewJob(String jobName, Context context)
  {
    if(_jobName == null || !_jobName.equals(jobName))
    {
      _target                      = null;
      _target_point                = null;
      _stakeoutPointMethod         = StakeoutPointMethod.EXISTING_POINT;
      _stakeoutLineMethod          = StakeoutLineMethod.TWO_POINTS;
      _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.INTERPOLATION;
      _target_line_distance        = 0.0;
      _target_line_azimuth         = 0.0;
      _target_line_slope           = 0.0;
      _target_line1 = null;
      _target_line2 = null;

      _target_arc2_pc = null;
      _target_arc2_pt = null;

      _target_arc3_1 = null;
      _target_arc3_2 = null;
      _target_arc3_3 = null;

      _hasOffsets = true;

      _target_line_along = 0.0;
      _target_line_accross = 0.0;
      _target_line_step = 1.0;
      _target_line_name_prefix = "";
      _target_line_station_naming = true;

      saveSettings(context);
    }
  }

  /**
   * Copies name, comment and code from a list item into selectedPoint, and gives it a CWS grid
   * clone of coordinate. A null coordinate becomes an empty Coordinate, so the point never holds
   * null.
   */
  public void fillSelectedPointData(SelectedPoint selectedPoint, ListItem item, Coordinate coordinate)
  {
    ConvertAndFormat convert = ConvertAndFormat.getInstance();

    selectedPoint.name = item.getName();

    Coordinate pt = coordinate;

    if(pt != null)
    {
      // Cloning keeps the caller's coordinate in its original system.
      pt = pt.clone();

      convert.toCWSGrid(pt);
    }
    else
      pt = new Coordinate();

    selectedPoint.setCooordinate(pt);

    selectedPoint.description = item.getComment();
    selectedPoint.code        = item.getCode();
  }

  /**
   * Finds the nearest point not yet staked out in the current target's data source, or in DESIGN
   * when there is no target. Each item's coordinate clone is converted to grid and compared by
   * horizontal distance with coordinate, which must already be in grid. Returns a new
   * SelectedPoint, or null when the source has no list or no candidate.
   */
  public SelectedPoint findNearestPointTarget(Coordinate coordinate)
  {
    SelectedPoint targetPoint = new SelectedPoint();

    JobDB                  jobDB          = JobDB.getInstance();
    SelectPointDataSource.DataSourceType sourceType     = _target == null || _target.dataSource == null ? SelectPointDataSource.DataSourceType.DESIGN : _target.dataSource.type;
    String                 strSourceType  = SelectPointDataSource.typeToString(sourceType);
    SelectPointDataSource  pointDataSource = new SelectPointDataSource(strSourceType, sourceType);

    targetPoint.dataSource = pointDataSource;


    List          list       = getPointsForStakeout();
    if(list == null)
      return null;

    double        nearestDistance = 0;
    ConvertAndFormat convert            = ConvertAndFormat.getInstance();

    ListItem      selectedItem = null;
    Coordinate    coord        = null;

    for(int i = 0; i < list.size(); i++)
    {
      ListItem item = (ListItem)list.get(i);
      if(item == null)
        continue;

      StakeoutInfo stakeoutInfo = null;

      // Existing stakeouts are looked up only for SURVEY, DESIGN and TS sources; points from other
      // sources are always candidates.
      if(sourceType == SelectPointDataSource.DataSourceType.SURVEY)
        stakeoutInfo = jobDB.findStakeoutForSurveyPoint(item.getName());
      else
      if(sourceType == SelectPointDataSource.DataSourceType.DESIGN)
      {
        stakeoutInfo = jobDB.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.DESIGN, item.getName());
      }
      else
      if(sourceType == SelectPointDataSource.DataSourceType.TS)
      {
        stakeoutInfo = jobDB.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.TS, item.getName());
      }

      if(stakeoutInfo != null)
        continue;

      if (item.getCoordinateClone() != null)
      {
        Coordinate coordinateClone = item.getCoordinateClone();

        if (convert.toCWSGrid(coordinateClone))
        {
          double dx = coordinateClone.n() - coordinate.n();
          double dy = coordinateClone.e() - coordinate.e();
          double distance = Math.sqrt(dx * dx + dy * dy);

          // As in the auto search, the first convertible item becomes the initial best because
          // nearestDistance starts at 0.
          if (distance < nearestDistance || selectedItem == null)
          {
            nearestDistance = distance;
            selectedItem    = item;
            coord           = coordinateClone;
          }
        }
      }
    }

    if(selectedItem == null || coord == null)
      return null;

    fillSelectedPointData(targetPoint, selectedItem, coord);

    return targetPoint;
  }

  /**
   * Returns the course in degrees within [0, 360], or NaN when the epoch is null or no source
   * gives a value. The source follows the ordinal of _stakeoutCourseSource: 1 receiver compass, 2
   * velocity with compass fallback, 3 controller. NOTHING gives NaN unless the total-station
   * fallback below applies. Declination and averaging are applied after that.
   */
  public double computeCourseDeg(GPSEpoch gpsEpoch)
  {
    SurveySettings surveySettings = SurveySettings.getInstance();
    double         course         = Double.NaN;

    if(gpsEpoch != null)
    {
      // The cases use ordinals, so reordering CourseSource changes which source each case reads.
      switch(surveySettings._stakeoutCourseSource.ordinal())
      {
        case 1:
          course = gpsEpoch.getCourseDegReceiverCompass();
          break;

        case 2:
          course = gpsEpoch.getCourseDegReceiverVelocity();

          if (Double.isNaN(course))
            course = gpsEpoch.getCourseDegReceiverCompass();

          break;

        case 3:
          course = gpsEpoch.getCourseDegController();
          break;

        default:
          break;
        }

        // Total-station fallback: bearing from the station to the prism as atan2(dE, dN), so 0 is
        // north and 90 is east. For example dN=0, dE=10 gives 90.
        if (Double.isNaN(course) && (gpsEpoch instanceof TSEpoch))
        {
          TSEpoch ts = (TSEpoch)gpsEpoch;
          if(ts.hasNEH && surveySettings._ts_station_position_cws != null)
          {
            Coordinate pos = ts.getCoordinate();
            double dn = pos.n() - surveySettings._ts_station_position_cws.n();
            double de = pos.e() - surveySettings._ts_station_position_cws.e();
            course = DEG2RAD.Rad2Deg(Math.atan2(de,dn));
          }
        }
    }
    if(!Double.isNaN(course))
    {
      // Declination is added only for the magnetic azimuth type and only on non-TS devices.
      if (surveySettings._stakeoutAzimuthType == AzimuthType.MAGNETIC && ReceiverModel.getSurveyingDevice() != ReceiverModel.SurveyingDevice.TS)
      {
        // The field model is built once from the epoch position converted to WGS84. If the
        // conversion fails, no declination is added until a later call succeeds.
        if (_gf == null)
        {
          Coordinate coordinate = gpsEpoch.getCoordinate();

          if (coordinate != null)
          {
            if (ConvertAndFormat.getInstance().toWGS84(coordinate))
              _gf = new GeomagneticField((float) coordinate.lat(), (float)coordinate.lon(), (float)coordinate.alt(), System.currentTimeMillis());
          }
        }

        if (_gf != null)
          course += _gf.getDeclination();
      }

      // While _isAveraging is true, each new course is fed to the averager. In averaging mode the
      // averaged result replaces the raw course in either case, so createNewAverager must have run
      // first.
      if(_isAveragMode)
      {
        if(_isAveraging)
          _courseAverager.average(course);

        course = _courseAverager.getResultCourse();
      }

      // Wraps the course into range: -30 becomes 330 and 370 becomes 10. Exactly 360 stays as it
      // is.
      while(course < 0.0)
        course += 360.0;

      while(course > 360.0)
        course -= 360.0;
    }

    return course;
  }

  /**
   * Places a point at distance radius plus _target_line_accross from p1 along a bearing: the
   * bearing from p1 to p2, turned by an angle derived from _target_line_along and radius. p1 is
   * the arc centre in both callers, and its clone keeps p1's height and coordinate system.
   */
  public Coordinate computePointOnArc(Coordinate p1, double radius, Coordinate p2)
  {
    double a = _target_line_along * 2 * Math.PI / radius;
    Coordinate p3 = p1.clone();
    p3.setN(p2.n());
    a += Math.atan2(p2.e() - p1.e(), p2.n() - p1.n());

    double north = (radius + _target_line_accross)* Math.cos(a);
    double east  = (radius + _target_line_accross)* Math.sin(a);

    Coordinate p4 = p1.clone();

    p4.setN(p1.n() + north);
    p4.setE(p1.e() + east);

    return p4;
  }

  /**
   * Collects every point of the current source that is not yet staked out and lies within 50 grid
   * units of coordinate, as new SelectedPoints. When more than 100 qualify, the list is cut to
   * those within 25. Returns an empty list, not null, when the source has no list.
   */
  public ArrayList findNearestPoints(Coordinate coordinate)
  {
    ArrayList targetPoints = new ArrayList();

    List list = getPointsForStakeout();
    if(list == null)
      return targetPoints;

    JobDB                  jobDB = JobDB.getInstance();

    SelectPointDataSource.DataSourceType sourceType     = _target == null || _target.dataSource == null ? SelectPointDataSource.DataSourceType.DESIGN : _target.dataSource.type;
    String                 strSourceType  = SelectPointDataSource.typeToString(sourceType);
    SelectPointDataSource  pointDataSource = new SelectPointDataSource(strSourceType, sourceType);

    ConvertAndFormat  convert = ConvertAndFormat.getInstance();

    for(int i = 0; i < list.size(); i++)
    {
      ListItem item = (ListItem)list.get(i);
      if(item == null)
        continue;

      StakeoutInfo stakeoutInfo = null;

      // Here only SURVEY and DESIGN sources are checked for existing stakeouts;
      // findNearestPointTarget also checks TS.
      if(sourceType == SelectPointDataSource.DataSourceType.SURVEY)
        stakeoutInfo = jobDB.findStakeoutForSurveyPoint(item.getName());

      else if(sourceType == SelectPointDataSource.DataSourceType.DESIGN)
      {
        stakeoutInfo = jobDB.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.DESIGN, item.getName());
      }

      if(stakeoutInfo != null)
        continue;

      if (item.getCoordinateClone() != null)
      {
        Coordinate coordinateClone = item.getCoordinateClone();

        if (convert.toCWSGrid(coordinateClone))
        {
          double dx = coordinateClone.n() - coordinate.n();
          double dy = coordinateClone.e() - coordinate.e();
          double distance = Math.sqrt(dx * dx + dy * dy);

          if (distance < 50)
          {
            SelectedPoint selectedPoint = new SelectedPoint();
            selectedPoint.dataSource = pointDataSource;

            fillSelectedPointData(selectedPoint, item, coordinateClone);
            targetPoints.add(selectedPoint);
          }
        }
      }
    }

    // Too many candidates: keep only the points within 25 units
    if(targetPoints.size() > 100)
    {
      // Removing an item shifts later items down, so i steps back to revisit the same index.
      for(int i = 0; i < targetPoints.size(); i++)
      {
        Coordinate coordinateClone = ((SelectedPoint)targetPoints.get(i)).getCooordinate();

        double dx = coordinateClone.n() - coordinate.n();
        double dy = coordinateClone.e() - coordinate.e();

        double distance = Math.sqrt(dx * dx + dy * dy);
        if(distance > 25)
        {
          targetPoints.remove(i);
          i--;
        }
      }
    }
    return targetPoints;
  }

	/**
	 * Finds the target after the current one in its source list, skipping points already staked
	 * out. With no target, returns the first design point, or null when there are none. The
	 * current target is located by name. Returns null when the name is not found or no later point
	 * qualifies. The result shares the current target's data source object.
	 */
	public SelectedPoint findNextPointTarget() {
		SelectedPoint result = new SelectedPoint();
		JobDB jdb = JobDB.getInstance();
		if (_target == null || _target.dataSource == null) {
			// search first design point
			List designPoints = jdb.getDesignPoints();
			if (designPoints.size() > 0) {
				DesignPoint point = (DesignPoint) designPoints.get(0);
				result.dataSource = new SelectPointDataSource("DESIGN", SelectPointDataSource.DataSourceType.DESIGN);
				fillSelectedPointData(result, point, point.getCoordinate());
				return result;
			}
			return null;
		}
		SelectPointDataSource ds = _target.dataSource;
		String targetName = _target.name;
		SelectPointDataSource.DataSourceType type = ds.type;
		result.dataSource = ds; // prepare result
		
		// try to find next not staked out
		if (type == SelectPointDataSource.DataSourceType.SURVEY) {
			List survObjects = jdb.getSurveyPoints();
			if (survObjects.size() > 0) {
				// Only OBJECT_POINT entries count, both when locating the current point and as
				// successors.
				for (int i = 0; i < survObjects.size(); i++)
					if (((SurveyObject) survObjects.get(i)).objectType == SurveyObject.EObjectType.OBJECT_POINT && ((SurveyObject)survObjects.get(i)).name.equals(targetName)) { // found point - search for next survey point
						for (int j = i + 1; j < survObjects.size(); j++)
							if (survObjects.get(j) != null && ((SurveyObject) survObjects.get(j)).objectType == SurveyObject.EObjectType.OBJECT_POINT) {
								SurveyPoint point = (SurveyPoint) survObjects.get(j);
								StakeoutInfo info = jdb.findStakeoutForSurveyPoint(point.name);
								if (info == null) {
									// first survey point not staked out yet
									fillSelectedPointData(result, point, point.getCoordinate());
									return result;
								}
							}
					}
			}
			return null;
		} else if (type == SelectPointDataSource.DataSourceType.DESIGN) {
			List designPoints = jdb.getDesignPoints();
			if (designPoints == null || designPoints.size() == 0)
				return null;
			for (int i = 0; i < designPoints.size(); i++)
				if (((DesignPoint)designPoints.get(i)).name.equals(targetName))
					for (int j = i + 1; j < designPoints.size(); j++) {
						DesignPoint point = (DesignPoint) designPoints.get(j);
						if (point == null)
							continue;
						StakeoutInfo info = jdb.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.DESIGN, point.name);
						if (info == null) {
							// first design point not staked out yet
							fillSelectedPointData(result, point, point.getCoordinate());
							return result;
						}
					}
			return null;
		} else if (type == SelectPointDataSource.DataSourceType.TS) {
			List tsPoints = jdb.getTSPoints();
			if (tsPoints.size() > 0) {
				for (int i = 0; i < tsPoints.size(); i++)
					if (((TSPoint)tsPoints.get(i)).name.equals(targetName)) // found point - search for next TS point
						for (int j = i + 1; j < tsPoints.size(); j++) {
							TSPoint point = (TSPoint) tsPoints.get(j);
							// Station entries in the TS list are skipped as targets.
							if (!(point instanceof TSStation)) {
								StakeoutInfo info = jdb.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.TS, point.name);
								if (info == null) {
									// first TS point (not a station) not staked out yet
									fillSelectedPointData(result, point, point.getCoordinate());
									return result;
								}
							}
						}
			}
			return null;
		} else if (type == SelectPointDataSource.DataSourceType.CATALOG) {
			List arrayForStakeout = Catalogs.getInstance().getCatalogPoints();
			if (arrayForStakeout.size() > 0) {
				// Catalog points are taken in list order with no stakeout check. The loop stops
				// one short, so the last catalog point has no successor and gives null.
				for (int i = 0; i < arrayForStakeout.size() - 1; i++)
					if (((CatalogPoint) arrayForStakeout.get(i)).name.equals(targetName)) {
						CatalogPoint catPoint = (CatalogPoint) arrayForStakeout.get(i + 1);
						fillSelectedPointData(result, catPoint, catPoint.getCoordinate());
						return result;
					}
			}
			return null;
		}
		return null;
	}
	/**
	 * Repairs the stored debug flag. getBoolean throws ClassCastException when the key holds
	 * another type; the key is then rewritten as a boolean from SurveyDebug's current state. The
	 * level key is always removed, and commit writes synchronously.
	 */
	public void fixDebugSurveyIntBoolean(Context context) {
	  SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	  try {
		  sp.getBoolean("SurveySettings.DebugSurvey", false);
	  } catch (ClassCastException e) {
		  // this is error - we need to change the type
		  SharedPreferences.Editor editor = sp.edit();
		  editor.putBoolean("SurveySettings.DebugSurvey", SurveyDebug.shouldWriteSurveyDebug());
		  editor.commit();
	  }
	  SharedPreferences.Editor editor = sp.edit();
	  editor.remove("SurveySettings.DebugSurveyLevel");
	  editor.commit();
	}
	
	/**
	 * Sets _pointName to the name after the last point, or after the last trajectory when the
	 * button is TRAJECTORY or FAST_TRAJECTORY. Total-station naming is used on a TS device.
	 * Because && binds tighter than ||, a null button takes the point branch.
	 */
	public void generateNextPointOrTrajectoryName() {
		JobDB job = JobDB.getInstance();
		boolean isTS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
		String pointName = "";
		if (_surveyButton == null || _surveyButton != SurveyButton.TRAJECTORY && _surveyButton != SurveyButton.FAST_TRAJECTORY) // prepare point name
			if (isTS) {
				String prevSurveyPointName = job.getLastPointName();
				pointName = job.generateNextTSPointNameForAdd(prevSurveyPointName);
			} else {
				String prevSurveyPointName = job.getLastPointName();
				pointName = job.generateNextPointName(prevSurveyPointName);
			}
		else // trajectory
			if (isTS) {
				String prevSurveyPointName = job.getLastTrajectoryName();
				pointName = job.generateNextTSPointNameForAdd(prevSurveyPointName);
			} else {
				String prevSurveyPointName = job.getLastTrajectoryName();
				pointName = job.generateNextPointName(prevSurveyPointName);
			}
		// store
		_pointName = pointName;
	}
	public ArrayList getAdditionalViewIndexes() {
		return _additionalViewIndexes;
	}
	public boolean getAntenaUseVerticalHeightOffset(boolean base) {
		if (base)
			return _antennaUseVerticalHeightOffset_base;
		else
			return _antennaUseVerticalHeightOffset_rover;
	}
	/**
	 * Get vertical offset of antenna height from base or rover.
	 * Recognize flag whether offset is used and returns zero if offset is not used.
	 * If base equals to true then the base offset is returned otherwise rover's offset is returned 
	 * @param base true for the base antenna, false for the rover antenna
	 * @return the vertical offset, or zero if it is not used or not defined
	 */
	public double getAntenaVerticalHeightOffset(boolean base) {
		if (!getAntenaUseVerticalHeightOffset(base))
			return 0;
		double result = 0;
		if (base)
			result = _antennaVerticalHeightOffset_base;
		else
			result = _antennaVerticalHeightOffset_rover;
		if (Double.isNaN(result))
			result = 0;
		return result;
	}
	public double getAntennaHeight(boolean isBase) {
		if (isBase)
			return _antennaHeight_base;
		else
			return _antennaHeight_rover;
	}
	public AntennaHeightType getAntennaHeightType(boolean b) {
		if (b)
			return this._antennaHeightType_base;
		else
			return this._antennaHeightType_rover;
	}
	public String getAntennaID(boolean base) {
		if (base)
			return _antennaID_base;
		else
			return _antennaID_rover;
	}
	/**
	 * Index of the stored antenna id in antennaIDs, matched by substring; 0 when absent.
	 */
	public int getAntennaIDPosition(boolean base) {
		int pos;
		if (base)
			pos = findIndexForStringValue(_antennaID_base, antennaIDs());
		else
			pos = findIndexForStringValue(_antennaID_rover, antennaIDs());
		return pos;
	}
	/**
	 * White on the light theme and black on the black theme, replaced by TRANSPARENT when controls
	 * are translucent.
	 */
	public int getBackgroundColor() {
		MapSettings.getInstance();
		Integer background;
		if (ThemeUtils.isBlackTheme())
			background = Color.BLACK;
		else
			background = Color.WHITE;
		if (_translucentControls)
			background =TRANSPARENT();
		return background;
	}
	/**
	 * Loads the codes from the job database on the first call and returns the same list
	 * afterwards.
	 */
	public ArrayList getCodes() {
		if (this._codes == null)
			_codes = readCodes();
		return _codes;
	}
	public NE_AlongAcross getDNDEAlongAccross() {
		return _dnde_alongacross;
	}
	public ArrayList getDescriptions() {
		if (this._descriptions == null)
			_descriptions = readPreviousDescriptions();
		return _descriptions;
	}
	public boolean getDoPositionCorrectionByLevels() {
		return _isDoPositionCorrectionByLevels;
	}
	/**
	 * Horizontal grid distance from the epoch position to the current target, the distance
	 * checkEpoch compares with _longDistanceDTT. Returns 0 when the epoch is null, has no BLH or
	 * NEH coordinate, conversion fails, or there is no target coordinate. Example: target N=100,
	 * E=50 and epoch N=97, E=46 give 5.0.
	 */
	public double getDtt(GPSEpoch current) {
	    double dtt = 0;
	    if (current == null)
	      dtt = 0;// not defined
		else { // try to compute
			SurveySettings ss = getInstance();
			if (current.isHasBLHCoordinate() || current.isHasNEHCoordinate()) {
				Coordinate tmpCoord = current.getCoordinate();
				ConvertAndFormat caf = ConvertAndFormat.getInstance();
				if (caf.toCWSGrid(tmpCoord)) {
					if (ss._target != null && ss._target.getCooordinate() != null) {
						// The target coordinate is cloned so converting it does not alter the
						// stored target.
						Coordinate coord = ss._target.getCooordinate().clone();
						caf.toCWSGrid(coord);
						double dn = coord.n() - tmpCoord.n();
						double de = coord.e() - tmpCoord.e();
						dtt = Math.sqrt(dn*dn + de*de);
					}
				}
			}
	    }
		return dtt;
	}
	/**
	 * Get full height of antenna from APC. Compute if necessary from slant height based on parameter in antenna DB for specified antenna type. 
	 * @param isBase if true then it returns base antenna height otherwise it returns rover height  
	 * @return the full antenna height, or zero if it is not a number
	 */
	public double getFullAntennaHeightFromAPC(boolean isBase) {
		double antennaHeight;
		if (isBase)
			antennaHeight = _antennaHeight_base;
		else
			antennaHeight = _antennaHeight_rover;
		AntennaDB db = AntennaDB.getInstance();
		AntennaParameters parameter;
		if (isBase)
			parameter = db.getParametersForAntenna(_antennaID_base);
		else
			parameter = db.getParametersForAntenna(_antennaID_rover);
		boolean isSlant;
		if (isBase)
			isSlant = _antennaHeightType_base == AntennaHeightType.SLANT;
		else
			isSlant = _antennaHeightType_rover == AntennaHeightType.SLANT;
		double offset = getAntenaVerticalHeightOffset(isBase);
		// A slant height is converted only when the antenna parameters accept it; otherwise the
		// entered value is used. A vertical height is converted whenever parameters exist. Both
		// conversions pass the vertical offset. Antennas missing from the database keep the
		// entered height.
		if (isSlant) {
			if (parameter != null && parameter.isOKSlant(antennaHeight)) // can compute
				antennaHeight = parameter.computeFullHeightFromSlant(antennaHeight, offset);
		} else
			// vertical height
			if (parameter != null)
				antennaHeight = parameter.computeFullHeightFromVertical(antennaHeight, offset);
		if (Double.isNaN(antennaHeight))
			antennaHeight = 0;
		return antennaHeight;
	}
	/**
	 * NaN for positions outside the list lets setHybridRTKTimeByPosition reject them without
	 * changing the stored time.
	 */
	public double getHybridRTKTimeByPosition(int pos) {
		double[] hybridRTKTimes = hybridRTKTimes();
		if (pos >=0 && pos < hybridRTKTimes.length) 
			return hybridRTKTimes[pos];
		return Double.NaN;
	}
	/**
	 * Index of _hybridRTKTime within a 1e-3 tolerance; 0 when the value is not listed.
	 */
	public int getHybridRTKTimePosition() {
		return findIndexForDoubleValue(_hybridRTKTime, hybridRTKTimes());
	}
	public String[] getLastAntennas() {
		return _lastAntennas;
	}
	public int getLogginRatePosition() {
		return findIndexForDoubleValue(_FileLoggingRate, loggingRates());
	}
	public double getLoggingRateByPosition(int pos) {
		double[] loggingRates = loggingRates();
		if (pos >=0 && pos < loggingRates.length) 
			return loggingRates[pos];
		return Double.NaN;
	}
	public double getMaximumCorrectedTiltAngle() {
		return _maximumCorrectedTiltAngle;
	}
	public double getMaximumUncorrectedTiltAngle() {
		return _maximumUncorrectedTiltAngle;
	}
	/**
	 * Name of the target the nearest-target action would choose. Line stakeout previews the next
	 * station by adding the step to along temporarily and then restoring it. Surface stakeout
	 * builds prefix + "N:" + n + "E:" + e, so prefix "S1", n 10.5 and e 20.0 give
	 * "S1N:10.5E:20.0". Other modes give "".
	 */
	public String getNearestTargetName(Coordinate coord) {
		String targetName = "";
		if (isPointStakeout()) {
			SelectedPoint sp = findNearestPointTarget(coord);
			if (sp != null)
				targetName = sp.name;
		} else if (isLineStakeout()) {
			double targetLineAlong = _target_line_along; // backup
			_target_line_along += _target_line_step; // try next value
			targetName = targetLineNameBySettings();
			_target_line_along = targetLineAlong; // restore original value
		} else if (isSurfaceStakeout()) {
			String name = _target_surface_name_prefix;
			if (name == null)
				name = "";
			targetName = name + "N:" + coord.n() + "E:" + coord.e();
		}
		return targetName;
	}
	/**
	 * Like getNearestTargetName for point and line stakeout, but uses findNextPointTarget; surface
	 * and other modes give "".
	 */
	public String getNextTargetName() {
		String targetName = "";
		if (isPointStakeout()) {
			SelectedPoint sp = findNextPointTarget();
			if (sp != null)
				targetName = sp.name;
		} else if (isLineStakeout()) {
			double targetLineAlong = _target_line_along; // backup
			_target_line_along += _target_line_step; // try next value
			targetName = targetLineNameBySettings();
			_target_line_along = targetLineAlong; // restore original value
		}
		return targetName;
	}
	public int getOccupationTimePositionPP() {
		return findIndexForIntValue(_occupationTimePP, occupationTimesPP());
	}
	public int getOccupationTimePositionRTK() {
		return findIndexForIntValue(_occupationTimeRTK, occupationTimesRTK());
	}
	/**
	 * Converts the current target's source list into ListItems, using DESIGN when there is no
	 * target. Returns null for a source type this method does not handle.
	 */
	public List getPointsForStakeout() {
		JobDB jdb = JobDB.getInstance();
	    SelectPointDataSource.DataSourceType dataSource = SelectPointDataSource.DataSourceType.DESIGN;
	    if (_target != null && _target.dataSource != null)
	    	dataSource = _target.dataSource.type;
        ConvertAndFormat.getInstance();
        List points = null;
        if (dataSource == SelectPointDataSource.DataSourceType.SURVEY)
            points = jdb.getSurveyPoints();
        else if (dataSource == SelectPointDataSource.DataSourceType.DESIGN) {
            points = jdb.getDesignPoints();
        } else if (dataSource == SelectPointDataSource.DataSourceType.TS) {
            points = jdb.getTSPoints();
        } else if (dataSource == SelectPointDataSource.DataSourceType.RTKBASE) {
            points = jdb.getRTKBases();
        } else if (dataSource == SelectPointDataSource.DataSourceType.CATALOG) {
            points = Catalogs.getInstance().getCatalogPoints();
        } else
        	return null;
      return ListConverter.convertToListItemArrayList(points);
	}
	/**
	 * Copies stored deltas into the caller's arrays only when a stored array exists and has the
	 * same length. Otherwise the caller's arrays are untouched, so callers should zero them first.
	 */
	public void getQuickGridDeltas(double[] neh, double[] blh) {
		if (_qgrid_deltas_neh != null && _qgrid_deltas_neh.length == neh.length)
			for (int i = 0; i < neh.length; i++)
				neh[i] = _qgrid_deltas_neh[i];
		if (_qgrid_deltas_blh != null && _qgrid_deltas_blh.length == blh.length)
			for (int i = 0; i < blh.length; i++)
				blh[i] = _qgrid_deltas_blh[i];
	}
	public int getQuickGridMethod() {
		return _qgrid_method;
	}
	/**
	 * -1 for positions outside the list, which equals the first entry's value.
	 */
	public int getRTPKTimeByPosition(int pos) {
		int[] times = RTPKTimes();
		if (pos >=0 && pos < times.length) 
			return times[pos];
		return -1;
	}
	public int getRTPKTimePosition() {
		return findIndexForIntValue(_RTPKTime, RTPKTimes());
	}
	public double getRejectHRMS() {
		return _rejectHRMS;
	}
	/**
	 * The position is the interval the threshold falls into: 0.012 lies in [0.01, 0.015) and gives
	 * 2. A value at or above the last entry, 10, gives 0, like any unmatched value.
	 */
	public int getRejectHRMSPosition() {
		double value = _rejectHRMS;
		double[] values = rejectByHRMSValues();
		for (int i = 0; i < values.length - 1; i++)
			if (value >= values[i] && value < values[i+1])
				return i;
		return 0;
	}
	public double getRejectPDOP() {
		return _rejectPDOP;
	}
	/**
	 * Same interval search over the PDOP list; for example 2.4 lies in [2.3, 2.5) and gives 5.
	 */
	public int getRejectPDOPPosition() {
		double value = _rejectPDOP;
		double[] values = rejectByPDOPValues();
		for (int i = 0; i < values.length - 1; i++)
			if (value >= values[i] && value < values[i+1])
				return i;
		return 0;
	}
	public double getRejectVRMS() {
		return _rejectVRMS;
	}
	/**
	 * Same interval search as HRMS, since the VRMS list is the HRMS list.
	 */
	public int getRejectVRMSPosition() {
		double value = _rejectVRMS;
		double[] values = rejectByVRMSValues();
		for (int i = 0; i < values.length - 1; i++)
			if (value >= values[i] && value < values[i+1])
				return i;
		return 0;
	}
	public boolean getShowBatteryPercentage() {
		return _isShowBatteryPercentage;
	}
	/**
	 * @return 1:showSatsTatal, 2:ShowSatsWithPlus, 3:ShowSatsWithMinus, 4:other
	 */
	public int getShowSatelliteVariantIndex() {
		// ShowAllSystems maps to 4 here, and so does a null variant.
		int index = 4;
		if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsTotal)
			index = 1;
		else if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsWithPlus)
			index = 2;
		else if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsWithMinus)
			index = 3;
		else if (_showSatelliteVariant == ShowSatelliteVarians.ShowAllSystems)
			index = 4;
		return index;
	}
	public StakeoutInfo getStakedOut() {
		return _stakedOut;
	}
	public StakeoutInfoDetails getStakeoutInfoDetails() {
		return _stakeoutInfoDetails;
	}
	public int getStakeoutInfoTextLabels() {
		return _stakeoutInfoTextLabels;
	}
	public int getStakeoutInfoTextSize() {
		return _stakeoutInfoTextSize;
	}
	/**
	 * Returns the ordinal, INTERPOLATION 0 to AVERAGE 3, matching
	 * setStakeoutLineHeightComputationModeIndex and the LineHeightMethod key in both stores.
	 */
	public int getStakeoutLineHeightComputationModeIndex() {
		int result = 0;
		switch (_stakeoutLineHeightComputationMethod.ordinal()) {
			case 1:
				result = 1;
				break;
			case 2:
				result = 2;
				break;
			case 3:
				result = 3;
				break;
		}
		return result;
	}
	public int getStakeoutModeAsInt() {
		if (isSurfaceStakeout())
			return 2;
		if (isLineStakeout())
			return 1;
		if (isPointStakeout())
			return 0;
		return -1;
	}
	public NorthType getStakeoutOrientation() {
		return _stakeoutOrientation;
	}
	/**
	 * Text form written to both stores; setSurveyButtonAsString parses it back.
	 */
	public String getSurveyButtonAsString() {
		switch (_surveyButton) {
		case OFF:
			return "OFF";
		case POINT:
			return "POINT";
		case TRAJECTORY:
			return "TRAJECTORY";
		case OFFSET_OFF_LINE:
			return "OFFSET_OFF_LINE";
		case OFFSET_ALONG_LINE:
			return "OFFSET_ALONG_LINE";
		case OFFSET_INTERSECTION:
			return "OFFSET_INTERSECTION";
		case OFFSET_TRAVERSE:
			return "OFFSET_TRAVERSE";
		case OFFSET_PERPENDICULAR:
			return "OFFSET_PERPENDICULAR";
		case OFFSET_AVERAGE:
			return "OFFSET_AVERAGE";
		case FAST_TRAJECTORY:
			return "FAST_TRAJECTORY";
		case STAKEOUT_POINT:
			return "STAKEOUT_POINT";
		case STAKEOUT_LINE:
			return "STAKEOUT_LINE";
		case STAKEOUT_SURFACE:
			return "STAKEOUT_SURFACE";
		}
		return "OFF";
	}
	/**
	 * 1 for stakeout in the total station and 0 otherwise, matching setTSStakeoutTypeIndex.
	 */
	public int getTSStakeoutTypeIndex() {
		return (_ts_stakeout_type == TSStakeoutType.STAKEOUT_IN_TS) ? 1 : 0;
	}

	/**
	 * Result of isReceiverFileNameCorrect; OK only when no rule fails.
	 */
	public enum ReceiverFileCheck
	{
		OK, EMPTY, TOO_LONG, WRONG_CHAR;
	}

	/**
	 * 0 angles and coordinates, 1 angles only, 2 coordinates only. setTSSurveyMeasurementTypeIndex
	 * and updateTSMeasurementType use the same numbering.
	 */
	public int getTSSurveyMeasurementTypeIndex()
	{
		if (_ts_measurement_type == TSSurveyMeasurementType.COORDINATES_ONLY)
			return 2;
		else if (_ts_measurement_type == TSSurveyMeasurementType.ANGLES_ONLY)
			return 1;
		else
			return 0;
	}

	/**
	 * Offered RMS thresholds, with 0 first to switch the check off; VRMS uses the same list.
	 */
	public double[] rejectByHRMSValues()
	{
		return new double[] { 0, 0.005, 0.01, 0.015, 0.020, 0.030, 0.040,
				0.050, 0.070, 0.10, 0.15, 0.30, 0.50, 1, 2, 3, 5, 10 };
	}

	public double[] rejectByVRMSValues()
	{
		return rejectByHRMSValues();
	}
	
	/**
	 * Offered PDOP thresholds; 0 switches the check off because isEpochOkByPDOP ignores thresholds
	 * below 0.01.
	 */
	public double[] rejectByPDOPValues()
	{
		return new double[] { 0, 1.3, 1.5, 1.7, 2.0, 2.3, 2.5, 2.7, 3.0,
				3.3, 3.5, 3.7, 4.0, 5.0, 7.0, 10.0, 15.0, 20.0, 25.0, 30.0 };
	}
	


	public SelectedPoint getTarget() {return _target;}
	/**
	 * Reads the last style name from LastSurveySettingName.ini in the settings folder. Falls back
	 * to "Default Settings" when the file or value is missing or empty, and strips ".ini".
	 */
	public void  loadLastSurveySettingsFileName()
	{
		styleName = "";

		File fl = new File(FileFunctions.getSettingsFolder(),
				"LastSurveySettingName" + ".ini");
		if (fl.exists())
		{
			IniFile f = new IniFile();
			f.readIniFile(fl);
			styleName = f.extractIniValue("Settings", "LastSurveySettingName", "");

			if (styleName == null)
				styleName = "";
		}
		if (styleName.length() == 0)
			styleName = "Default Settings";

		styleName = styleName.replace(".ini", "");
	}
	/**
	 * Picks a text colour that contrasts with the map when translucent controls are shown over it;
	 * otherwise white on the black theme and black elsewhere. For DXF backgrounds, known colours
	 * map directly, and any other colour gets its RGB inverse unless that inverse is nearly grey.
	 */
	public int getTextColor()
	{
		int textColor = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
		if (_translucentControls && _surveyStakeoutOnMap)
		{
			MapSettings ms = MapSettings.getInstance();

			// On the GOOGLE provider, satellite and hybrid backgrounds force white and REFIEF
			// forces black; a MAP background keeps the theme colour.
			if (ms.getMapProvider() == MapSettings.MapProvider.GOOGLE)
			{
				if (ms.getGoogleMapBackgroundType() == MapSettings.GoogleMapBackground.MAP)
				{
					textColor = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
				}
				if (ms.getGoogleMapBackgroundType() == MapSettings.GoogleMapBackground.SATELLITE
						|| ms.getGoogleMapBackgroundType() == MapSettings.GoogleMapBackground.HYBRID)
					return Color.WHITE;
				if (ms.getGoogleMapBackgroundType() == MapSettings.GoogleMapBackground.REFIEF)
					return Color.BLACK;
			}
			// Both OSM branches return, so the DXF checks are not reached for OSM.
			if (ms.getMapProvider() == MapSettings.MapProvider.OSM)
			{
				// OSM background type 5 is dark
				if (ms.getOsmMapBackgroundType() == 5)
					return Color.WHITE;
				else
					return Color.BLACK;
			}
			if (ms.getMapProvider() == MapSettings.MapProvider.DXF) {
				int bckColor = ms.getDwgBackgroundColor();

				if (bckColor == Color.BLACK || bckColor == Color.TRANSPARENT)
					return Color.WHITE;

				if (bckColor == Color.WHITE || bckColor == -1)
					return Color.BLACK;

				if (bckColor == Color.LTGRAY)
					return Color.WHITE;

				if (bckColor == Color.DKGRAY)
					return Color.BLACK;


				// Each channel is inverted, so background (200, 100, 50) gives (55, 155, 205),
				// which is returned. Mid grey (128, 128, 128) gives (127, 127, 127), whose
				// channels are within 20 of each other, so black is used.
				int inverse = Color.rgb(
						(0xFF & ~Color.red(bckColor)),
						(0xFF & ~Color.green(bckColor)),
						(0xFF & ~Color.blue(bckColor)));

				// a nearly grey inverse gives poor contrast
				if (Math.abs(Color.red(inverse) - Color.green(inverse)) < 20 &&
						Math.abs(Color.blue(inverse) - Color.green(inverse)) < 20 &&
						Math.abs(Color.red(inverse) - Color.blue(inverse)) < 20)
					return Color.BLACK;
				else
					return  inverse;
			}
		}
		return textColor;
	}
	/**
	 * Avoids text in the same colour as the background. Alpha is dropped from the background
	 * before comparing. On a match, the theme's light primary colour is used, or a fixed dark
	 * green when no activity context is available.
	 */
	public int getTextColor2()
	{
		int textColor = getTextColor();
		int rgb = getBackgroundColor();
		int backgroundColor = Color.rgb(Color.red(rgb), Color.green(rgb), Color.blue(rgb));
		
		if (textColor == backgroundColor)
		{
			if (JavadActivity.getActiveContext() != null) {
				textColor = ContextCompat.getColor(JavadActivity.getActiveContext(), com.eldenia.utils.R.color.primaryColorLight);
			} else {
				textColor = Color.rgb(40, 90, 40);
			}
		}
		
		return textColor;

	}

	public double getTrajectoryLengthFilter()
	{
		return _trajectoryLengthFilter;
	}
	/**
	 * Positions 0, 1 and 2 mirror setUseEpochForLongDistanceStakeoutByPosition, with ALL as 2.
	 */
	public int getUseEpochForLongDistanceStakeoutByPosition() {
		if (_useEpochsForLongDistanceStakeout==EpochFilter.FIXED_ONLY) return 0;
		if (_useEpochsForLongDistanceStakeout==EpochFilter.FLOAT_DGPS) return 1;
		return 2;
	}

	/**
	 * Positions 0, 1 and 2 mirror setUseEpochByPosition, with ALL as 2.
	 */
	public int getUseEpochPosition() {
		if (_useEpochs==EpochFilter.FIXED_ONLY) return 0;
		if (_useEpochs==EpochFilter.FLOAT_DGPS) return 1;
		return 2;
	}
	
	
	/**
	 * Surface stakeout has no next target. Line stakeout has one only when stations are generated
	 * (_hasOffsets). Point stakeout always reports one, even if findNextPointTarget later finds
	 * none.
	 */
	public boolean hasNextTarget()
	{
		if (isSurfaceStakeout()) return false;
		if (isLineStakeout()) return _hasOffsets;
		return true;
	}
	/**
	 * Requires a method of 0 or more and at least one stored delta triple.
	 */
	public boolean hasQuickGrid()
	{
		if (_qgrid_method<0) return false;
		if (_qgrid_deltas_blh==null && _qgrid_deltas_neh==null) return false;
		return true;
	}
	public boolean iUseVolumeButtonToLockScreenTouch()
	{
		return _isLockScreenEnabled;
	}
	/**
	 * Needs a sensor source in either the controller or the receiver, plus both calibrations.
	 * checkEpoch tests tilt only when this holds.
	 */
	public boolean isCompassAndLevelsAvailableAndCalibratedOK()
	{
		return (_isCompassLevelsAvailableInController
				|| _isCompassLevelsAvailableInReceiver) && _isCompassCalibratedOK
				&& _isLevelsCalibratedOK;
	}
	public boolean isCompassAndLevelsAvailableInController()
	{
		return _isCompassLevelsAvailableInController;
	}
	public boolean isCompassAndLevelsAvailableInReceiver()
	{
		return _isCompassLevelsAvailableInReceiver;
	}
	public boolean isCompassCalibratedOK()
	{
		return _isCompassCalibratedOK;
	}
	public boolean isDetectBaseMovement()
	{
		return _isDetectBaseMovement;
	}
	public boolean isDetectRoverMovement()
	{
		return _isDetectRoverMovement;
	}
	/**
	 * With a 0.02 threshold, an HRMS of 0.015 passes and 0.02 fails.
	 */
	public boolean isEpochOkByHRMS(double hrms)
	{
		if (_rejectHRMS < 0.001) return true;
		return hrms < _rejectHRMS;
	}
	/**
	 * With height 100 and range 10, 91 passes and 110 fails. A range of 0 rejects every epoch
	 * while the filter is on.
	 */
	public boolean isEpochOkByHeightFilter(double height)
	{
		if (!_useHeightFilter) return true;
		return Math.abs(_heightFilterHeight-height) < _heightFilterRange;
	}
	/**
	 * Combines the two DOPs as sqrt(h² + v²). For example 1.2 and 1.6 give 2.0, which passes
	 * against 2.3.
	 */
	public boolean isEpochOkByPDOP(double hdop, double vdop)
	{
		if (_rejectPDOP < 0.01) return true;
		return Math.sqrt(hdop*hdop+vdop*vdop) < _rejectPDOP;
	}
	/**
	 * Verify mode accepts only type 4, whatever the filter. FIXED_ONLY accepts 4 and 8, FLOAT_DGPS
	 * any type above 1, ALL any type above 0; type 0 always fails.
	 */
	public boolean isEpochOkBySolutionType(int quality)
	{
		if (_verifyMode) {
			if (quality==4) return true;
			return false;
		}
		if (_useEpochs==EpochFilter.FIXED_ONLY)
			return (quality==4 || quality==8);
		if (_useEpochs==EpochFilter.FLOAT_DGPS)
			return (quality>1);
		return quality > 0;
	}
	/**
	 * Accepts whatever the normal filter accepts, then applies the long-distance filter as a
	 * looser alternative. Its FIXED_ONLY accepts only type 4.
	 */
	public boolean isEpochOkBySolutionTypeLongDistanceStakeout(int quality)
	{
		if (isEpochOkBySolutionType(quality)) return true;
		if (_useEpochsForLongDistanceStakeout==EpochFilter.FIXED_ONLY)
			return (quality==4);
		if (_useEpochsForLongDistanceStakeout==EpochFilter.FLOAT_DGPS)
			return (quality>1);
		return quality > 0;
	}
	/**
	 * Accepts the epoch when the chosen sensor source has no level data. With position correction
	 * on, |maxW| above 1.1 rejects first and the limit is _maximumCorrectedTiltAngle; otherwise
	 * the limit is _maximumUncorrectedTiltAngle. The comparison is strict in degrees, so 5.0
	 * against a limit of 5 fails.
	 */
	public boolean isEpochOkByTilt(GPSEpoch epoch)
	{
		LevelQ levelQ;
		// Controller levels are used when selected; otherwise the receiver's are used, whether or
		// not the receiver source is selected.
		if (isUseCompassAndLevelsFromController())
			levelQ = epoch.levelq_controller;
		else
			levelQ = epoch.levelq_receiver;
		if (levelQ == null || !levelQ.hasQ) return true;

		double combinedAngle = DEG2RAD.Rad2Deg(Math.abs(levelQ.getMaxInclination()));

		if (_isDoPositionCorrectionByLevels)
		{
			if (Math.abs(levelQ.maxW) > 1.1) return false;
		}

		if (_isDoPositionCorrectionByLevels)
		{
			if (combinedAngle < _maximumCorrectedTiltAngle)
				return true;
		}
		else
		{
			if (combinedAngle < _maximumUncorrectedTiltAngle)
				return true;
		}

		return false;
	}
	public boolean isEpochOkByVRMS(double vrms)
	{
		if (_rejectVRMS < 0.001) return true;
		return vrms < _rejectVRMS;
	}
	
	public boolean isHandleGestures()
	{
		return _isHandleGestures;
	}
	public boolean isKeepDescriptionAfterSurvey()
	{
		return _isKeepDescriptionsAfterSurvey;
	}
	public boolean isLevelsCalibratedOK()
	{
		return _isLevelsCalibratedOK;
	}
	public boolean isLineStakeout()
	{
		return _surveyButton == SurveyButton.STAKEOUT_LINE;
	}

	public boolean isMultiRTKMode()
	{
		return _isMultiRTKMode;
	}
	public boolean isPointStakeout()
	{
		return _surveyButton == SurveyButton.STAKEOUT_POINT;
	}
	/**
	 * Exact, case-sensitive match against the stored receiver file list, skipping null entries and
	 * entries without a name.
	 */
	public boolean isReceiverFileExist(String filename)
	{
		if (filename == null) return false;
		for (ReceiverFileInfo rfi : (ArrayList<ReceiverFileInfo>) _receiverFiles)
		{
			if (rfi == null || rfi.filename == null) continue;
			if (rfi.filename.equals(filename)) return true;
		}
		return false;
	}
	/**
	 * EMPTY for null or "", TOO_LONG above 31 characters, WRONG_CHAR when any of the 14 characters
	 * in the literal appears. That is the same set correctFileName replaces.
	 */
	public ReceiverFileCheck isReceiverFileNameCorrect(String filename)
	{
		if (filename == null || filename.length() == 0)
			return ReceiverFileCheck.EMPTY;
		if (filename.length() > 31) return ReceiverFileCheck.TOO_LONG;
		// characters not allowed in receiver file names
		for (int i = 0; i < 14; ++i)
			if (filename.indexOf(" ,{}()@&\"/\\:<>".charAt(i)) != -1)
				return ReceiverFileCheck.WRONG_CHAR;

		return ReceiverFileCheck.OK;
	}
	public boolean isRejectEpochsByLevel()
	{
		return _isRejectEpochsByLevels;
	}
	/**
	 * Road stakeout is line stakeout with the alignment method; setLineArcTargetBySettings then
	 * computes the target from _target_road.
	 */
	public boolean isRoadStakeout()
	{
		return _surveyButton == SurveyButton.STAKEOUT_LINE
				&& _stakeoutLineMethod == StakeoutLineMethod.ALIGNMENET;
	}
	public boolean isScreenLocked()
	{
		return _isScreenLocked;
	}
	public boolean isShowCompassAndLevels()
	{
		return _isShowCompassLevels;
	}
	public boolean isShowStakeoutCoordinateTrail()
	{
		return _isShowStakoutCoordinateTrail;
	}
	public boolean isShowV6Engines()
	{
		return _isShowV6Engines;
	}
	public boolean isStakeout()
	{
		return _surveyButton == SurveyButton.STAKEOUT_POINT
				|| _surveyButton == SurveyButton.STAKEOUT_LINE
				|| _surveyButton == SurveyButton.STAKEOUT_SURFACE;
	}
	public boolean isSurfaceStakeout()
	{
		return _surveyButton == SurveyButton.STAKEOUT_SURFACE;
	}
	public boolean isUseBluetoothRemoteControl()
	{
		return _isUseBluetoothRemoteControl;
	}
	public boolean isUseCompassAndLevelsFromController()
	{
		return _isUseCompassLevelsController;
	}
	public boolean isUseCompassAndLevelsFromReceiver()
	{
		return _isUseCompassLevelsReceiver;
	}
	public boolean isUseKeyboardForSurvey()
	{
		return _isUseKeyboardForSurvey;
	}
	public boolean isUseVoiceCommands()
	{
		return _useVoiceCommands;
	}

	public boolean isWriteEventsInNewFormat()
	{
		return _isWriteEventsInNewForm;
	}

	public void lockScreen()
	{
		_isScreenLocked = true;
	}

	/**
	 * Advances to the next target and returns true when it moved. Point stakeout takes the next
	 * point not staked out. Line stakeout adds the step to along and recomputes the target, always
	 * returning true. Surface stakeout clears the target through setTarget and returns false.
	 */
	public boolean nextTarget()
	{
		if (isPointStakeout())
		{
			SelectedPoint p = findNextPointTarget();
			if (p != null)
			{
				setTarget(p);
				return true;
			}
		}
		else if (isLineStakeout())
		{
			_target_line_along += _target_line_step;
			setLineArcTargetBySettings();
			return true;
		}
		else if (isSurfaceStakeout())
		{
			setTarget(null);
		}
		return false;
	}
	/**
	 * Like nextTarget, but point stakeout picks the point nearest cMarker that is not staked out,
	 * and returns false when it is already the target. Surface stakeout assigns null directly,
	 * bypassing setTarget's total-station handling.
	 */
	public boolean nearestTarget(Coordinate cMarker){
		if (isPointStakeout())
		{
			SelectedPoint p = findNearestPointTarget(cMarker);
			if (p != null)
			{
				if (_target!=null && _target.name!=null && _target.name.equals(p.name)) return false;
				setTarget(p);
				return true;
			}
		}
		else if (isLineStakeout())
		{
			_target_line_along += _target_line_step;
			setLineArcTargetBySettings();
			return true;
		}
		else if (isSurfaceStakeout())
		{
			_target = null;
		}
		return false;
	}
	/**
	 * Point stakeout only, using the cached candidate list. Returns false when nothing is cached
	 * or the nearest candidate is already the target.
	 */
	public boolean nearestTargetAuto(Coordinate cMarker){
		if (isPointStakeout())
		{
			SelectedPoint p = findNearestPointTargetAuto(cMarker);
			if (p != null)
			{
				if (_target!=null && _target.name!=null && _target.name.equals(p.name)) return false;
				setTarget(p);
				return true;
			}
		}
		return false;

	}
	/**
	 * Names of all feature codes in the current job database, in database order.
	 */
	public ArrayList readCodes()
	{
		ArrayList arr = new ArrayList();
		JobDB mdb = JobDB.getInstance();
		for (FeatureCode featureCode : (ArrayList<FeatureCode>) mdb.getCodes()){
			String code = featureCode.name;
			arr.add(code);
		}
		return arr;
	}
	/**
	 * Trimmed, non-blank texts from the job database's last descriptions; an empty list when there
	 * are none.
	 */
	public ArrayList readPreviousDescriptions()
	{
		ArrayList arr = new ArrayList();
		DescriptionInfo[] lastDescriptions = JobDB.getInstance().getLastDescriptions();
		if (lastDescriptions!=null){
			int isz = lastDescriptions.length;
			for (int i=0; i<isz; ++i){
				DescriptionInfo dinf = lastDescriptions[i];
				if (dinf.text.trim().length()>0){
					arr.add(dinf.text.trim());
				}
			}
		}
		return arr;
	}

    /**
     * Reads shared preferences when context is non-null, then file when non-null, so INI values
     * override preference values for fields both set. Preference keys carry a "SurveySettings."
     * prefix, and some use different names or codes from the INI keys; each store is read and
     * written by its own code, and each pair must stay in step. Ends by forcing off features that
     * JMTBranches reports absent. Always returns true.
     */
    public boolean restoreSettings(Context context, File file) {

        if (context != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            // Unknown or empty text keeps the current button.
            setSurveyButtonAsString(settings.getString("SurveySettings.SurveyButton", "POINT"));
            _isFileLogging = settings.getBoolean("SurveySettings.FileLogging.IsFileLogging", _isFileLogging);
            _isLogBaseCorrection = settings.getBoolean("SurveySettings.FileLogging.IsLogBaseCorrections", _isLogBaseCorrection);
            _isWriteEventsInNewForm = settings.getBoolean("SurveySettings.WriteEventsInNewFormat", false);
            _fileName = settings.getString("SurveySettings.FileLogging.FileName", _fileName);
            _FileLoggingRate = settings.getFloat("SurveySettings.FileLogging.FileLoggingRate", (float) _FileLoggingRate);

            _pointName = settings.getString("SurveySettings.Naming.PointName", _pointName);
            _pointDescription = settings.getString("SurveySettings.Naming.PointDescription", _pointDescription);
            _pointCode = settings.getString("SurveySettings.Naming.PointCode", _pointCode);

            _pointCode = "";

            _antennaID_base = settings.getString("SurveySettings.Base.BaseAntennaID", _antennaID_base);
            _antennaHeight_base = settings.getFloat("SurveySettings.Base.BaseAntennaHeight", (float) _antennaHeight_base);
            // Preferences store 0 for vertical; any other value means slant.
            _antennaHeightType_base = settings.getInt("SurveySettings.Base.BaseAntennaHeightType", 0) == 0 ? AntennaHeightType.VERTICAL : AntennaHeightType.SLANT;
            _antennaVerticalHeightOffset_base = settings.getFloat("SurveySettings.Base.BaseAntennaVerticalHeightOffset", (float) _antennaVerticalHeightOffset_base);
            _antennaUseVerticalHeightOffset_base = settings.getBoolean("SurveySettings.Base.BaseAntennaUseVerticalHeightOffset", true);
            _antennaID_rover = settings.getString("SurveySettings.Rover.RoverAntennaID", _antennaID_rover);
            _antennaHeight_rover = settings.getFloat("SurveySettings.Rover.RoverAntennaHeight", (float) _antennaHeight_rover);
            _antennaHeightType_rover = settings.getInt("SurveySettings.Rover.RoverAntennaHeightType", 0) == 0 ? AntennaHeightType.VERTICAL : AntennaHeightType.SLANT;
            _antennaVerticalHeightOffset_rover = settings.getFloat("SurveySettings.Rover.RoverAntennaVerticalHeightOffset", (float) _antennaVerticalHeightOffset_rover);
            _antennaUseVerticalHeightOffset_rover = settings.getBoolean("SurveySettings.Rover.RoverAntennaUseVerticalHeightOffset", true);

            _occupationTimeRTK = settings.getInt("SurveySettings.Survey.OccupationTimeRTK", _occupationTimeRTK);
            _occupationTimePP = settings.getInt("SurveySettings.Survey.OccupationTimePP", _occupationTimePP);

            // The default is the current filter's code, so a missing key keeps the filter. Codes
            // other than 0, 1 and 2 also leave it unchanged.
            int sEpochFilter = settings.getInt("SurveySettings.Survey.EpochFilter", _useEpochs == EpochFilter.FIXED_ONLY ? 0 : (_useEpochs == EpochFilter.FLOAT_DGPS ? 1 : 2));
            if (sEpochFilter == 2)
                _useEpochs = EpochFilter.ALL;
            else if (sEpochFilter == 1)
                _useEpochs = EpochFilter.FLOAT_DGPS;
            else if (sEpochFilter == 0)
                _useEpochs = EpochFilter.FIXED_ONLY;

            _trajectoryLengthFilter = settings.getFloat("SurveySettings.Survey.TrajectoryLengthFilter", 0.0f);
            _trajectoryHeightFilter = settings.getFloat("SurveySettings.Survey.TrajectoryHeightFilter", 0.0f);
            _trajectoryTimeFilter = settings.getFloat("SurveySettings.Survey.TrajectoryTimeFilter", 0.0f);

            _rejectHRMS = settings.getFloat("SurveySettings.Survey.RejectHRMS", 0.0f);
            _rejectVRMS = settings.getFloat("SurveySettings.Survey.RejectVRMS", 0.0f);
            _rejectPDOP = settings.getFloat("SurveySettings.Survey.RejectPDOP", 0.0f);

            _heightFilterHeight = settings.getFloat("SurveySettings.Survey.HeightFilterHeight", 0.0f);
            _heightFilterHeightCWS = settings.getFloat("SurveySettings.Survey.HeightFilterHeightCWS", 0.0f);
            _heightFilterRange = settings.getFloat("SurveySettings.Survey.HeightFilterRange", 0.0f);

            _isUseCompassLevelsReceiver = settings.getBoolean("SurveySettings.Survey.CompassAndLevelsReceiver", _isUseCompassLevelsReceiver);
            _isUseCompassLevelsController = settings.getBoolean("SurveySettings.Survey.CompassAndLevelsController", _isUseCompassLevelsController);
            _isDoPositionCorrectionByLevels = settings.getBoolean("SurveySettings.Survey.CorrectByLevels", _isDoPositionCorrectionByLevels);
            _isRejectEpochsByLevels = settings.getBoolean("SurveySettings.Survey.RejectByLevels", _isRejectEpochsByLevels);

            _maximumCorrectedTiltAngle = settings.getFloat("SurveySettings.Survey.MaximumCorrectedTiltAngle", _maximumCorrectedTiltAngle);
            _maximumUncorrectedTiltAngle = settings.getFloat("SurveySettings.Survey.MaximumUncorrectedTiltAngle", _maximumUncorrectedTiltAngle);

            _isShowCompassLevels = settings.getBoolean("SurveySettings.Survey.ShowCompassLevels", _isShowCompassLevels);
            _isShowV6Engines = settings.getBoolean("SurveySettings.Survey.ShowV6Engines", _isShowV6Engines);
            _isAutoTargetMode = settings.getBoolean("SurveySettings.Stakeout.AutoTargetMode", _isAutoTargetMode);
            // Preferences use 0 NORTH_UP, 1 COURSE_UP and anything else SUN_UP; the INI section
            // uses a different mapping.
            int uNorthType = settings.getInt("SurveySettings.Stakeout.NorthType", 0);
            _stakeoutOrientation = uNorthType == 0 ? NorthType.NORTH_UP : (uNorthType == 1 ? NorthType.COURSE_UP : NorthType.SUN_UP);

            // 1 means GEODETIC and any other value MAGNETIC; the default keeps the current type.
            _stakeoutAzimuthType = settings.getInt("SurveySettings.Stakeout.AzimuthType", _stakeoutAzimuthType == AzimuthType.GEODETIC ? 1 : 0) == 1 ? AzimuthType.GEODETIC : AzimuthType.MAGNETIC;

            _stakeoutCourseSource = IntToCourseSource(settings.getInt("SurveySettings.Stakeout.CourseSource", CourseSourceToInt(_stakeoutCourseSource)));

            _isAutoApplyStakeout = settings.getBoolean("SurveySettings.Stakeout.AutoApplyStakeout", _isAutoApplyStakeout);
            _isConfirmPointStakeout = settings.getBoolean("SurveySettings.Stakeout.ConfirmPointStakeout", _isConfirmPointStakeout);
            _isConfirmPointSurvey = settings.getBoolean("SurveySettings.Survey.ConfirmPointSurvey", _isConfirmPointSurvey);
            _isAudioStakeoutEnabled = settings.getBoolean("SurveySettings.Stakeout.AudioStakeout", _isAudioStakeoutEnabled);
            // A missing key defaults to 1, FLOAT_DGPS; codes outside 0 to 2 keep the current
            // filter.
            int uEpochFilterForLongDistanceStakeout = settings.getInt("SurveySettings.Stakeout.EpochFilterForLongDistance", 1);
            if (uEpochFilterForLongDistanceStakeout == 2)
                _useEpochsForLongDistanceStakeout = EpochFilter.ALL;
            else if (uEpochFilterForLongDistanceStakeout == 1)
                _useEpochsForLongDistanceStakeout = EpochFilter.FLOAT_DGPS;
            else if (uEpochFilterForLongDistanceStakeout == 0)
                _useEpochsForLongDistanceStakeout = EpochFilter.FIXED_ONLY;
            _is5HzMode = settings.getBoolean("SurveySettings.Survey.FiveHzMode", false);
            // The port logging interval follows the 5 Hz flag: 0.2 when it is on, 1.0 otherwise.
            _PortLoggingRate = _is5HzMode ? 0.2 : 1.0;
            _verifyMode = settings.getBoolean("SurveySettings.Survey.IsVerifyMode", false);
            _verifyNumberOfEpochsInGroup = settings.getInt("SurveySettings.Survey.NumberOfEpochsInGroup", 10);
            _verifyNumberOfGroups = settings.getInt("SurveySettings.Survey.NumberOfGroups", 3);
            _verifyGroupTolerance = settings.getFloat("SurveySettings.Survey.VerifyGroupTolerance", 0.05f);
            _verifyTolerance = settings.getFloat("SurveySettings.Survey.VerifyTolerance", 0.05f);
            _isLiftAndTiltMode = settings.getBoolean("SurveySettings.Survey.LiftAndTiltMode", false);
            _stakeoutPointMethod = settings.getInt("SurveySettings.Stakeout.PointTargetMethod", 0) == 1 ? StakeoutPointMethod.ENTERED_COORDINATES : StakeoutPointMethod.EXISTING_POINT;
            // One-based codes; an unknown code falls back to TWO_POINTS.
            _stakeoutLineMethod = StakeoutLineMethodFromInt(settings.getInt("SurveySettings.Stakeout.LineTargetMethod", 1));
            setStakeoutLineHeightComputationModeIndex(settings.getInt("SurveySettings.Stakeout.LineHeightMethod", 0));

            _isMultiRTKMode = settings.getBoolean("SurveySettings.Survey.MultiRTKMode", _isMultiRTKMode);
            _minimalNumberOfRTKEngines = settings.getInt("SurveySettings.Survey.MinimalNumberOfRTKEngines", _minimalNumberOfRTKEngines);

            _isDetectBaseMovement = settings.getBoolean("SurveySettings.Survey.DetectBaseMovement", _isDetectBaseMovement);
            _isDetectRoverMovement = settings.getBoolean("SurveySettings.Survey.DetectRoverMovement", _isDetectRoverMovement);
            _hybridRTKTime = settings.getFloat("SurveySettings.Survey.HybridRTKTime", (float) _hybridRTKTime);


            _isKeepDescriptionsAfterSurvey = settings.getBoolean("SurveySettings.Survey.KeepDescriptionsAfterSurvey", _isKeepDescriptionsAfterSurvey);
            _offset_right = settings.getBoolean("SurveySettings.Survey.LeftRight", true);

            _stakeoutInfoDetails = settings.getInt("SurveySettings.Stakeout.InfoDetails", 0) == 0 ? StakeoutInfoDetails.ALL : StakeoutInfoDetails.ALONG_ACROSS_ONLY;
            _stakeoutViewPlusMinus = settings.getBoolean("SurveySettings.Stakeout.ViewLineStakeouWithSigns", _stakeoutViewPlusMinus);
            _dnde_alongacross = settings.getInt("SurveySettings.Stakeout.DNDEAlongAcross", _dnde_alongacross == NE_AlongAcross.dNdE ? 1 : 2) == 2 ? NE_AlongAcross.ALONG_ACROSS : NE_AlongAcross.dNdE;
            _stakeoutInfoTextSize = settings.getInt("SurveySettings.Stakeout.InfoTextSize", _stakeoutInfoTextSize);
            _stakeoutInfoTextLabels = settings.getInt("SurveySettings.Stakeout.InfoTextLabels", _stakeoutInfoTextLabels);

            _debugIMU = settings.getBoolean("SurveySettings.Survey.DebugIMU", false);
            _RTPKTime = settings.getInt("SurveySettings.Survey.RTPKTime", -1);

            int uRTPKFixMode = settings.getInt("SurveySettings.Survey.RTPKFixMode", 0);
            _RTPKFixMode = uRTPKFixMode == 2 ? RTPKFixMode.RTPK_ONLY :
                    (uRTPKFixMode == 1 ? RTPKFixMode.COMPARE_FIXED : RTPKFixMode.FIRST_FIX);

            _isUseBluetoothRemoteControl = settings.getBoolean("SurveySettings.UseBluetoothRemoteControlControlForSurvey", false);
            _isUseKeyboardForSurvey = settings.getBoolean("SurveySettings.UseKeyboardControlForSurvey", false);
            _useVoiceCommands = settings.getBoolean("SurveySettings.UseVoiceCommands", false);
            _isLockScreenEnabled = settings.getBoolean("SurveySettings.UseVolumeButtonToLockScreenTouch", false);

            // The default of 1 selects the total count; an unknown index selects ShowSatsWithPlus.
            setShowSatelliteVariantIndex(settings.getInt("SurveySettings.ShowSatelliteVariant", 1));

            _ts_prism = settings.getString("SurveySettings.TS.Prism", "");
            _ts_hi = settings.getFloat("SurveySettings.TS.HI", 0.0f);
            _ts_hr = settings.getFloat("SurveySettings.TS.HR", 0.0f);
            _ts_hr_const = settings.getFloat("SurveySettings.TS.HR_Const", 0.0f);

        }

        // INI part. Most keys have fixed defaults rather than current values, so a style file
        // missing a key resets that field.
        if (file != null) {
            IniFile iniFile = new IniFile();
            iniFile.readIniFile(file);

            iniFile.extractIniValue("Settings", "SurveyType", "STATIC");
            setSurveyButtonAsString(iniFile.extractIniValue("Settings", "SurveyButton", "POINT"));

            _isFileLogging = iniFile.extractIniValueBool("FileLogging", "IsFileLogging", true);
            _isWriteEventsInNewForm = iniFile.extractIniValueBool("FileLogging", "WriteEventsInNewForm", false);
            _fileName = iniFile.extractIniValue("FileLogging", "FileName", "");
            _FileLoggingRate = iniFile.extractIniValueDouble("FileLogging", "FileLoggingRate", 1);

            _isLogBaseCorrection = iniFile.extractIniValueBool("FileLogging", "IsFileLogBaseCorrections", false);
            _pointName = iniFile.extractIniValue("Naming", "PointName", "1");
            _pointDescription = iniFile.extractIniValue("Naming", "PointDescription", "");
            _pointCode = iniFile.extractIniValue("Naming", "PointCode", "");
            _pointCode = "";

            _antennaID_base = iniFile.extractIniValue("Base", "BaseAntennaID", "");
            _antennaHeight_base = iniFile.extractIniValueDouble("Base", "BaseAntennaHeight", 2.0);
            // Any non-zero code means slant, matching the 0/1 written by settingsToTextForIni.
            _antennaHeightType_base = iniFile.extractIniValueInt("Base", "BaseAntennaHeightType", 0) != 0 ? AntennaHeightType.SLANT : AntennaHeightType.VERTICAL;
            // The INI key is BaseVerticalHeightOffset, while preferences use
            // BaseAntennaVerticalHeightOffset.
            _antennaVerticalHeightOffset_base = iniFile.extractIniValueDouble("Base", "BaseVerticalHeightOffset", _antennaVerticalHeightOffset_base);
            _antennaUseVerticalHeightOffset_base = iniFile.extractIniValueBool("Base", "BaseUseVerticalHeightOffset", true);
            _antennaID_rover = iniFile.extractIniValue("Rover", "RoverAntennaID", "");
            _antennaHeight_rover = iniFile.extractIniValueDouble("Rover", "RoverAntennaHeight", 2.0);
            _antennaHeightType_rover = iniFile.extractIniValueInt("Rover", "RoverAntennaHeightType", 0) != 0 ? AntennaHeightType.SLANT : AntennaHeightType.VERTICAL;
            _antennaVerticalHeightOffset_rover = iniFile.extractIniValueDouble("Rover", "RoverVerticalHeightOffset", _antennaVerticalHeightOffset_rover);
            _antennaUseVerticalHeightOffset_rover = iniFile.extractIniValueBool("Rover", "RoverUseVerticalHeightOffset", true);

            _occupationTimeRTK = iniFile.extractIniValueInt("Survey", "OccupationTimeRTK", 10);
            _occupationTimePP = iniFile.extractIniValueInt("Survey", "OccupationTimePP", 3600);
            int sEpochFilter = iniFile.extractIniValueInt("Survey", "EpochFilter", 0);
            if (sEpochFilter == 2)
                _useEpochs = EpochFilter.ALL;
            else if (sEpochFilter == 1)
                _useEpochs = EpochFilter.FLOAT_DGPS;
            else if (sEpochFilter == 0)
                _useEpochs = EpochFilter.FIXED_ONLY;

            _trajectoryLengthFilter = (float) iniFile.extractIniValueDouble("Survey", "TrajectoryLengthFilter", 0);
            _trajectoryHeightFilter = (float) iniFile.extractIniValueDouble("Survey", "TrajectoryHeightFilter", 0);
            _trajectoryTimeFilter = (float) iniFile.extractIniValueDouble("Survey", "TrajectoryTimeFilter", 0);
            _trajectoryAsPoints = iniFile.extractIniValueBool("Survey", "TrajectoryVertexesAsPoints", _trajectoryAsPoints);

            _rejectHRMS = (float) iniFile.extractIniValueDouble("Survey", "RejectHRMS", 0);
            _rejectVRMS = (float) iniFile.extractIniValueDouble("Survey", "RejectVRMS", 0);
            _rejectPDOP = (float) iniFile.extractIniValueDouble("Survey", "RejectPDOP", 0);
            _heightFilterHeight = iniFile.extractIniValueDouble("Survey", "HeightFilterHeight", 0);
            _heightFilterHeightCWS = iniFile.extractIniValueDouble("Survey", "HeightFilterHeightCWS", 0);
            _heightFilterRange = iniFile.extractIniValueDouble("Survey", "HeightFilterRange", 0);
            _isUseCompassLevelsReceiver = iniFile.extractIniValueBool("Survey", "CompassLevelsFromReceiver", false);
            _isUseCompassLevelsController = iniFile.extractIniValueBool("Survey", "CompassLevelsFromController", false);
            _isDoPositionCorrectionByLevels = iniFile.extractIniValueBool("Survey", "CorrectByLevels", false);
            _isRejectEpochsByLevels = iniFile.extractIniValueBool("Survey", "RejectByLevels", false);

            // The keys are spelled "Titl", matching settingsToTextForIni; renaming one side alone
            // would lose the value.
            _maximumCorrectedTiltAngle = (float) iniFile.extractIniValueDouble("Survey", "MaximumCorrectedTitlAngle", 20);
            _maximumUncorrectedTiltAngle = (float) iniFile.extractIniValueDouble("Survey", "MaximumUncorrectedTitlAngle", 5);

            _isShowCompassLevels = iniFile.extractIniValueBool("Survey", "ShowCompass", false);
            _isShowV6Engines = iniFile.extractIniValueBool("Survey", "ShowV6Engines", true);
            _isCodeRequired = iniFile.extractIniValueBool("Survey", "IsCodeRequired", false);

            _stakeoutPointMethod = iniFile.extractIniValueInt("PointTarget", "PointTargetMethod", 0) == 1 ? StakeoutPointMethod.ENTERED_COORDINATES : StakeoutPointMethod.EXISTING_POINT;
            _stakeoutLineMethod = StakeoutLineMethodFromInt(iniFile.extractIniValueInt("LineTarget", "LineTargetMethod", 1));

            setStakeoutLineHeightComputationModeIndex(iniFile.extractIniValueInt("LineTarget", "LineHeightMethod", 0));

            _target_line_distance = iniFile.extractIniValueDouble("LineTarget", "Distance", 0);
            _target_line_azimuth = iniFile.extractIniValueDouble("LineTarget", "Azimuth", 0);
            _target_line_slope = iniFile.extractIniValueDouble("LineTarget", "Slope", 0);
            _hasOffsets = iniFile.extractIniValueBool("LineTarget", "HasOffsets", true);
            _target_line_accross = iniFile.extractIniValueDouble("LineTarget", "Across", 0);
            _target_line_along = iniFile.extractIniValueDouble("LineTarget", "Along", 0);

            _target_road_defenition_type = iniFile.extractIniValueInt("RoadTarget", "RoadDefenitionType", 0);
            _target_road_centerline_file = iniFile.extractIniValue("RoadTarget", "Centerline", "");
            _target_road_profile_file = iniFile.extractIniValue("RoadTarget", "Profile", "");
            _target_road_template_file = iniFile.extractIniValue("RoadTarget", "Template", "");
            // The point list is restored only for a positive id found in the job database;
            // otherwise it is null.
            long pointListId = iniFile.extractIniValueInt("RoadTarget", "TargetPointListId", 0);
            _target_point_list = null;
            if (pointListId > 0) {
                VSComplexObject pointList = JobDB.getInstance().findComplexObjectById(pointListId);
                if (pointList != null) {
                    _target_point_list = pointList;
                }
            }

            _target_surface_name_prefix = iniFile.extractIniValue("SurfaceTarget", "NamePrefix", "");

            int idwEpochFilterForLongDistanceStakeout = iniFile.extractIniValueInt("Stakeout", "EpochFilterForLongDistanceStakeout", 1);
            if (idwEpochFilterForLongDistanceStakeout == 2)
                _useEpochsForLongDistanceStakeout = EpochFilter.ALL;
            else if (idwEpochFilterForLongDistanceStakeout == 1)
                _useEpochsForLongDistanceStakeout = EpochFilter.FLOAT_DGPS;
            else if (idwEpochFilterForLongDistanceStakeout == 0)
                _useEpochsForLongDistanceStakeout = EpochFilter.FIXED_ONLY;

            _isAutoTargetMode = iniFile.extractIniValueBool("Stakeout", "TargetModeAuto", false);
            int iniNorthType = iniFile.extractIniValueInt("Stakeout", "NorthType", 0);
            // INI mapping: 1 NORTH_UP, 2 SUN_UP, anything else COURSE_UP, matching
            // settingsToTextForIni.
            _stakeoutOrientation = iniNorthType == 1 ? NorthType.NORTH_UP : iniNorthType == 2 ? NorthType.SUN_UP : NorthType.COURSE_UP;

            // A missing AzimuthType gives MAGNETIC here, even though the field default is
            // GEODETIC.
            _stakeoutAzimuthType = iniFile.extractIniValueInt("Stakeout", "AzimuthType", 0) == 1 ? AzimuthType.GEODETIC : AzimuthType.MAGNETIC;

            _stakeoutCourseSource = IntToCourseSource(iniFile.extractIniValueInt("Stakeout", "CourseSource", CourseSourceToInt(_stakeoutCourseSource)));

            _isAutoApplyStakeout = iniFile.extractIniValueBool("Stakeout", "AutoApplyStakeout", false);
            _isAudioStakeoutEnabled = iniFile.extractIniValueBool("Stakeout", "AudioStakeout", false);
            _isConfirmPointStakeout = iniFile.extractIniValueBool("Stakeout", "ConfirmPointStakeout", true);
            _isConfirmPointSurvey = iniFile.extractIniValueBool("Survey", "ConfirmPointSurvey", false);
            _is5HzMode = iniFile.extractIniValueBool("Survey", "FiveHzMode", false);
            _PortLoggingRate = _is5HzMode ? 0.2 : 1.0;
            _verifyMode = iniFile.extractIniValueBool("Survey", "Verify", false);
            _verifyNumberOfEpochsInGroup = iniFile.extractIniValueInt("Survey", "VerifyNumberOfEpochsInGroup", 10);
            _verifyNumberOfGroups = iniFile.extractIniValueInt("Survey", "VerifyNumberOfGroups", 3);
            _verifyGroupTolerance = iniFile.extractIniValueDouble("Survey", "VerifyGroupTolerance", 0.05);
            _verifyTolerance = iniFile.extractIniValueDouble("Survey", "VerifyTolerance", 0.05);
            _verifyNumberOfEpochsToSkipBetweenGroups = 0;
            _isLiftAndTiltMode = iniFile.extractIniValueBool("Survey", "LiftAndTiltMode", false);
            // 1 selects RTCM3 and anything else WGS84; the default keeps the current choice.
            _isUseCSFromVRS = iniFile.extractIniValueInt("CSFromVRS", "UseCSFromVRS", _isUseCSFromVRS == ReceiverWorkThread.CSFromVRS.RTCM3 ? 1 : 0) == 1 ? ReceiverWorkThread.CSFromVRS.RTCM3 : ReceiverWorkThread.CSFromVRS.WGS84;

            _isMultiRTKMode = iniFile.extractIniValueBool("Survey", "MultiRTKMode", false);
            _minimalNumberOfRTKEngines = iniFile.extractIniValueInt("Survey", "MinimalNumberOfRTKEngines", _minimalNumberOfRTKEngines);
            _isDetectRoverMovement = iniFile.extractIniValueBool("Survey", "IsDetectRoverMovement", false);
            _isDetectBaseMovement = iniFile.extractIniValueBool("Survey", "IsDetectBaseMovement", false);
            _hybridRTKTime = iniFile.extractIniValueDouble("Survey", "HybridRTKTime", _hybridRTKTime);
            _RTPKTime = iniFile.extractIniValueInt("Survey", "RTPKTime", _RTPKTime);

            int iRTPKFixMode = iniFile.extractIniValueInt("Survey", "RTPKFixMode", _RTPKFixMode == RTPKFixMode.RTPK_ONLY ? 2 : (_RTPKFixMode == RTPKFixMode.COMPARE_FIXED ? 1 : 0));
            RTPKFixMode rtpkFixMode = iRTPKFixMode == 2 ? RTPKFixMode.RTPK_ONLY :
                    (iRTPKFixMode == 1 ? RTPKFixMode.COMPARE_FIXED : RTPKFixMode.FIRST_FIX);
            _RTPKFixMode = rtpkFixMode;

            _RTPKRTKDifference = iniFile.extractIniValueDouble("Survey", "RTPKRTKDifference", 0.1);

            _elevationMask = iniFile.extractIniValueInt("Survey", "ElevationMask", _elevationMask);

            _isKeepDescriptionsAfterSurvey = iniFile.extractIniValueBool("Survey", "KeepDescriptionAfterSurvey", _isKeepDescriptionsAfterSurvey);

            _offset_right = iniFile.extractIniValueBool("Survey", "LeftRight", _offset_right);

            // Five slots are always allocated, and missing keys become empty strings.
            _lastAntennas = new String[5];
            _lastAntennas[0] = iniFile.extractIniValue("Antennas", "1", "");
            _lastAntennas[1] = iniFile.extractIniValue("Antennas", "2", "");
            _lastAntennas[2] = iniFile.extractIniValue("Antennas", "3", "");
            _lastAntennas[3] = iniFile.extractIniValue("Antennas", "4", "");
            _lastAntennas[4] = iniFile.extractIniValue("Antennas", "5", "");

            // controls
            _surveyStakeoutOnMap = iniFile.extractIniValueBool("SurveyControls", "SurveyStakeoutOnMap", true);
            // Only the exact text "TOP" puts the survey controls on top; anything else puts them
            // at the bottom.
            _surveyControlOrientation = iniFile.extractIniValue("SurveyControls", "SurveyControlOrientation", "BOTTOM").equals("TOP") ? SurveyControlOrientation.SURVEY_ON_TOP : SurveyControlOrientation.SURVEY_ON_BOTTOM;
            _translucentControls = iniFile.extractIniValueBool("SurveyControls", "TranslucentControls", false);
            _surveyButtonColor = iniFile.extractIniValueInt("SurveyControls", "SurveyButtonColor", 0);
            _showNameView = iniFile.extractIniValueBool("SurveyControls", "ShowName", true);
            _showDescriptionView = iniFile.extractIniValueBool("SurveyControls", "ShowDescription", true);
            _expandDescriptionView = iniFile.extractIniValueBool("SurveyControls", "ExpandDescription", true);
            _showCodeView = iniFile.extractIniValueBool("SurveyControls", "ShowCode", true);
            _showMoreSurveyControls = iniFile.extractIniValueBool("SurveyControls", "ShowMoreSurveyControls", true);
            _showSurveyingInfo = iniFile.extractIniValueBool("SurveyControls", "ShowSurveyingInfo", true);
            _showCoordinatesInSurveying = iniFile.extractIniValueBool("SurveyControls", "ShowCoordinatesInSurveying", true);
            _showAditionalView = iniFile.extractIniValueBool("SurveyControls", "ShowAdditionalViews", false);
            _isHandleGestures = iniFile.extractIniValueBool("SurveyControls", "HandleGestures", true);
            _additionalViewIndexes = new ArrayList();
            // Reads keys "0" to "14". settingsToTextForIni numbers entries from 1. Empty values
            // are skipped, so the list holds only non-empty entries in key order.
            for (int i = 0; i < 15; i++) {
                String name = "" + i;
                String index = iniFile.extractIniValue("AdditionalViews", name, "");
                if (index != null && index.length() > 0) {
                    _additionalViewIndexes.add(index);
                }
            }
            _additionalIndexesOnScreen = iniFile.extractIniValueInt("AdditionalViews", "CountOnScreen", 0);

            _stakeoutInfoDetails = iniFile.extractIniValueInt("Stakeout", "InfoDetails", 0) == 0 ? StakeoutInfoDetails.ALL : StakeoutInfoDetails.ALONG_ACROSS_ONLY;
            _stakeoutInfoTextSize = iniFile.extractIniValueInt("Stakeout", "InfoTextSize", _stakeoutInfoTextSize);
            _stakeoutInfoTextLabels = iniFile.extractIniValueInt("Stakeout", "InfoTextLabels", _stakeoutInfoTextLabels);
            _stakeoutViewPlusMinus = iniFile.extractIniValueBool("Stakeout", "StakeouWithPlusMinus", _stakeoutViewPlusMinus);
            _dnde_alongacross = iniFile.extractIniValueInt("Stakeout", "DNDEAlongAcross", _dnde_alongacross == NE_AlongAcross.dNdE ? 1 : 2) == 2 ? NE_AlongAcross.ALONG_ACROSS : NE_AlongAcross.dNdE;
            _isShowStakoutCoordinateTrail = iniFile.extractIniValueBool("Stakeout", "ShowStakoutCoordinateTrail", false);

            // Debug state lives in static SurveyDebug methods, so loading any settings file
            // changes it for the whole program.
            SurveyDebug.setShouldWriteSurveyDebug(iniFile.extractIniValueBool("DebugSurvey", "isOn", false));
            SurveyDebug.setSurveyDebugLevel(iniFile.extractIniValueInt("DebugSurvey", "Level", SurveyDebug.getSurveyDebugLevel()));

            String sIMUMode = iniFile.extractIniValue("SurveyIMU", "UseIMU", "OFF");
            // The INI words are REALTIME, MOVINGTIP and FIXEDTIP; anything else means OFF.
            _useIMU = sIMUMode.equals("REALTIME") ? IMUMode.REALTIME : (sIMUMode.equals("MOVINGTIP") ? IMUMode.MOVING_TIP : (sIMUMode.equals("FIXEDTIP") ? IMUMode.FIXED_TIP : IMUMode.OFF));

            _debugIMU = iniFile.extractIniValueBool("SurveyIMU", "DebugIMU", false);
            _startStopRawFileIMU = iniFile.extractIniValueBool("SurveyIMU", "StartStopRawFile", false);
            _imuAutoStop = iniFile.extractIniValueBool("SurveyIMU", "AutoStopIMU", true);

            _isUseBluetoothRemoteControl = iniFile.extractIniValueBool("Control", "UseBluetoothRemoteControl", false);
            _isUseKeyboardForSurvey = iniFile.extractIniValueBool("Control", "UseKeyboardForSurvey", false);
            _useVoiceCommands = iniFile.extractIniValueBool("Control", "UseVoiceCommands", false);
            _isLockScreenEnabled = iniFile.extractIniValueBool("Control", "UseVolumeButtonToLockScreenTouch", false);

            _ts_hi = iniFile.extractIniValueDouble("TSSurvey", "HI", 0.0);
            _ts_prism = iniFile.extractIniValue("TSSurvey", "Prism", "");
            _ts_hr = iniFile.extractIniValueDouble("TSSurvey", "HR", 0.0);
            _ts_hr_const = iniFile.extractIniValueDouble("TSSurvey", "HR_Const", 0.0);
            _ts_rotate_icon = iniFile.extractIniValueBool("TSSurvey", "RotateIcon", false);

            setTSStakeoutTypeIndex(iniFile.extractIniValueInt("TSStakeout", "StakeoutInTS", 0));

            // A missing key keeps the current variant index.
            setShowSatelliteVariantIndex(iniFile.extractIniValueInt("Settings", "ShowSatelliteVariant", getShowSatelliteVariantIndex()));

            _isShowBatteryPercentage = iniFile.extractIniValueBool("Settings", "ShowBatteryPercentage", getShowBatteryPercentage());

            // Delta triples are read in NEH and BLH order and passed to setQuickGrid, which drops
            // an all-zero triple.
            double[] neh = new double[3];
            double[] bla = new double[3];
            int method = iniFile.extractIniValueInt("QGrid", "Method", -1);
            neh[0] = iniFile.extractIniValueDouble("QGrid", "DN", 0.0);
            neh[1] = iniFile.extractIniValueDouble("QGrid", "DE", 0.0);
            neh[2] = iniFile.extractIniValueDouble("QGrid", "DH", 0.0);

            bla[0] = iniFile.extractIniValueDouble("QGrid", "DB", 0.0);
            bla[1] = iniFile.extractIniValueDouble("QGrid", "DL", 0.0);
            bla[2] = iniFile.extractIniValueDouble("QGrid", "DA", 0.0);
            String qgsp1type = iniFile.extractIniValue("QGrid", "SP1_TYPE", "");
            String qgsp1name = iniFile.extractIniValue("QGrid", "SP1_NAME", "");
            // A support point is restored only when both type and name are non-empty; otherwise it
            // is cleared.
            if (qgsp1type != null && qgsp1type.length() > 0 && qgsp1name != null && qgsp1name.length() > 0) {
                _qgrid_sp1 = new SelectedPoint();
                _qgrid_sp1.name = qgsp1name;
                _qgrid_sp1.dataSource = new SelectPointDataSource(qgsp1type, SelectPointDataSource.stringToType(qgsp1type));

                String qgsp1csid = iniFile.extractIniValue("QGrid", "SP1_CSID", "");
                double qgsp1n = iniFile.extractIniValueDouble("QGrid", "SP1_N", 0.0);
                double qgsp1e = iniFile.extractIniValueDouble("QGrid", "SP1_E", 0.0);
                double qgsp1h = iniFile.extractIniValueDouble("QGrid", "SP1_H", 0.0);

                _qgrid_sp1.setCooordinate(new Coordinate(new CSGUID(qgsp1csid), qgsp1n, qgsp1e, qgsp1h));
            } else {
                _qgrid_sp1 = null;
            }
            String qgsp2type = iniFile.extractIniValue("QGrid", "SP2_TYPE", "");
            String qgsp2name = iniFile.extractIniValue("QGrid", "SP2_NAME", "");
            if (qgsp2type != null && qgsp2type.length() > 0 && qgsp2name != null && qgsp2name.length() > 0) {
                _qgrid_sp2 = new SelectedPoint();
                _qgrid_sp2.name = qgsp2name;
                _qgrid_sp2.dataSource = new SelectPointDataSource(qgsp2type, SelectPointDataSource.stringToType(qgsp2type));
                String qgsp2csid = iniFile.extractIniValue("QGrid", "SP2_CSID", "");
                double qgsp2n = iniFile.extractIniValueDouble("QGrid", "SP2_N", 0.0);
                double qgsp2e = iniFile.extractIniValueDouble("QGrid", "SP2_E", 0.0);
                double qgsp2h = iniFile.extractIniValueDouble("QGrid", "SP2_H", 0.0);

                _qgrid_sp2.setCooordinate(new Coordinate(new CSGUID(qgsp2csid), qgsp2n, qgsp2e, qgsp2h));
            } else {
                _qgrid_sp2 = null;
            }

            // The base is restored only when its CSID text is present.
            String qgbasecsid = iniFile.extractIniValue("QGrid", "BASE_CSID", "");
            if (qgbasecsid != null && qgbasecsid.length() > 0) {
                double qgbasen = iniFile.extractIniValueDouble("QGrid", "BASE_N", 0.0);
                double qgbasee = iniFile.extractIniValueDouble("QGrid", "BASE_E", 0.0);
                double qgbaseh = iniFile.extractIniValueDouble("QGrid", "BASE_H", 0.0);
                _qgrid_base = new Coordinate(new CSGUID(qgbasecsid), qgbasen, qgbasee, qgbaseh);
            } else {
                _qgrid_base = null;
            }

            setQuickGrid(method, neh, bla);
        }

        // This gating runs on every call, whichever store was read, so a style cannot switch on a
        // feature JMTBranches reports absent.
        if (!JMTBranches.hasIMU()) {
            _useIMU = IMUMode.OFF;
            _debugIMU = false;
        }

        if (!JMTBranches.hasVOICECONTROL()) {
            _useVoiceCommands = false;
        }

        if (!JMTBranches.hasRTPK()) {
            _RTPKTime = -1;
        }

        return true;
    }

    /**
     * Keeps a five-entry list of recently used antennas: a new antenna string goes to the front
     * and the fifth entry is dropped. For example [A,B,C,D,E] plus F gives [F,A,B,C,D]. An antenna
     * already listed stays where it is. A null or short list is rebuilt as five empty strings.
     */
    public void saveLastAntenna(AntennaData antenna)
    {
        String antenna_str = ConvertAndFormat.getInstance().antennaToString(antenna);
        if (_lastAntennas == null || _lastAntennas.length < 5)
        {
            _lastAntennas = new String[]{"", "", "", "", ""};
        }
        boolean exists = false;
        for (String a : _lastAntennas)
        {
            if (a != null && a.equals(antenna_str))
                exists = true;
        }
        if (!exists)
        {
            // The shift runs from the end backwards so each entry is copied before it is
            // overwritten.
            for (int i = _lastAntennas.length - 2; i >= 0; --i)
            {
                _lastAntennas[i + 1] = _lastAntennas[i];
            }
            _lastAntennas[0] = antenna_str;
        }
    }

    /**
     * Writes the style name, without ".ini" and defaulting to "Default Settings", to
     * LastSurveySettingName.ini for loadLastSurveySettingsFileName. Returns the save result.
     */
    public boolean saveLastSurveySettingsFileName() {
        if (styleName == null || styleName.length() == 0) {
            styleName = "Default Settings";
        }
        String s;
        if (styleName.endsWith(".ini"))
        {
            styleName = styleName.replace(".ini","");
        }
        s = "[Settings]\n" +
                "LastSurveySettingName=" + styleName + "\n\n";
        return TextFile.saveTextFile(new File(FileFunctions.getSettingsFolder(), "LastSurveySettingName.ini"), s);
    }

    public boolean savePreviousCode()
    {
        return true;
    }

    public boolean savePreviousDescriptions()
    {
        return true;
    }

    /**
     * Writes shared preferences when ctx is non-null, then writes the same INI text to the common
     * settings file and the current style file, and records the style name. Returns true only when
     * both INI files were saved; the preference commit does not affect the result.
     */
    public boolean saveSettings(Context ctx)
    {
        if (ctx!=null) {

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                ctx).edit();

            editor.putString("SurveySettings.SurveyButton", getSurveyButtonAsString());
            editor.putString("SurveySettings.pointName", _pointName);
            editor.putBoolean("SurveySettings.FileLogging.IsFileLogging", _isFileLogging);
            editor.putBoolean("SurveySettings.FileLogging.IsLogBaseCorrections", _isLogBaseCorrection);
            editor.putString("SurveySettings.FileLogging.FileName", _fileName);
            editor.putBoolean("SurveySettings.WriteEventsInNewFormat", _isWriteEventsInNewForm);
            editor.putFloat("SurveySettings.FileLogging.FileLoggingRate", (float) _FileLoggingRate);

            editor.putString("SurveySettings.Naming.PointName", _pointName);
            editor.putString("SurveySettings.Naming.PointName", _pointDescription);
            editor.putString("SurveySettings.Naming.PointCode", _pointCode);

            editor.putString("SurveySettings.Base.BaseAntennaID", _antennaID_base);
            editor.putFloat("SurveySettings.Base.BaseAntennaHeight", (float) _antennaHeight_base);
            editor.putInt("SurveySettings.Base.BaseAntennaHeightType", (_antennaHeightType_base == AntennaHeightType.VERTICAL ? 0 : 1));
            editor.putFloat("SurveySettings.Base.BaseAntennaVerticalHeightOffset", (float) _antennaVerticalHeightOffset_base);
            editor.putBoolean("SurveySettings.Base.BaseAntennaUseVerticalHeightOffset", _antennaUseVerticalHeightOffset_base);

            editor.putString("SurveySettings.Rover.RoverAntennaID", _antennaID_rover);
            editor.putFloat("SurveySettings.Rover.RoverAntennaHeight", (float) _antennaHeight_rover);
            editor.putInt("SurveySettings.Rover.RoverAntennaHeightType", (_antennaHeightType_rover == AntennaHeightType.VERTICAL ? 0 : 1));
            editor.putFloat("SurveySettings.Rover.RoverAntennaVerticalHeightOffset", (float) _antennaVerticalHeightOffset_rover);
            editor.putBoolean("SurveySettings.Rover.RoverAntennaUseVerticalHeightOffset", _antennaUseVerticalHeightOffset_rover);

            editor.putInt("SurveySettings.Survey.OccupationTimeRTK", _occupationTimeRTK);
            editor.putInt("SurveySettings.Survey.OccupationTimePP", _occupationTimePP);
            editor.putInt("SurveySettings.Survey.EpochFilter", (_useEpochs == EpochFilter.FIXED_ONLY) ? 0 :
                    ((_useEpochs == EpochFilter.FLOAT_DGPS) ? 1 : 2));
            editor.putFloat("SurveySettings.Survey.TrajectoryLengthFilter", _trajectoryLengthFilter);
            editor.putFloat("SurveySettings.Survey.TrajectoryHeightFilter", _trajectoryHeightFilter);
            editor.putFloat("SurveySettings.Survey.TrajectoryTimeFilter", _trajectoryTimeFilter);
            editor.putFloat("SurveySettings.Survey.RejectHRMS", (float) _rejectHRMS);
            editor.putFloat("SurveySettings.Survey.RejectVRMS", (float) _rejectVRMS);
            editor.putFloat("SurveySettings.Survey.RejectPDOP", (float) _rejectPDOP);
            editor.putFloat("SurveySettings.Survey.HeightFilterHeightCWS", (float) _heightFilterHeightCWS);
            editor.putFloat("SurveySettings.Survey.HeightFilterHeight", (float) _heightFilterHeight);
            editor.putFloat("SurveySettings.Survey.HeightFilterRange", (float) _heightFilterRange);
            editor.putBoolean("SurveySettings.Survey.CompassAndLevelsReceiver", _isUseCompassLevelsReceiver);
            editor.putBoolean("SurveySettings.Survey.CompassAndLevelsController", _isUseCompassLevelsController);
            editor.putBoolean("SurveySettings.Survey.CorrectByLevels", _isDoPositionCorrectionByLevels);
            editor.putBoolean("SurveySettings.Survey.RejectByLevels", _isRejectEpochsByLevels);
            editor.putFloat("SurveySettings.Survey.MaximumCorrectedTiltAngle", _maximumCorrectedTiltAngle);
            editor.putFloat("SurveySettings.Survey.MaximumUncorrectedTiltAngle", _maximumUncorrectedTiltAngle);
            editor.putBoolean("SurveySettings.Survey.ShowCompassLevels", _isShowCompassLevels);
            editor.putBoolean("SurveySettings.Survey.ShowV6Engines", _isShowV6Engines);

            editor.putBoolean("SurveySettings.Stakeout.AutoTargetMode", _isAutoTargetMode);
            // Preference codes are 0 NORTH_UP, 1 COURSE_UP and 2 SUN_UP, matching the reads in
            // restoreSettings.
            editor.putInt("SurveySettings.Stakeout.NorthType", (_stakeoutOrientation == NorthType.NORTH_UP ? 0 :
                    (_stakeoutOrientation == NorthType.COURSE_UP ? 1 : 2)));
            editor.putInt("SurveySettings.Stakeout.AzimuthType", (_stakeoutAzimuthType == AzimuthType.GEODETIC ? 1 : 0));
            editor.putInt("SurveySettings.Stakeout.CourseSource", CourseSourceToInt(_stakeoutCourseSource));
            editor.putBoolean("SurveySettings.Stakeout.AutoApplyStakeout", _isAutoApplyStakeout);
            editor.putBoolean("SurveySettings.Stakeout.ConfirmPointStakeout", _isConfirmPointStakeout);
            editor.putBoolean("SurveySettings.Stakeout.AudioStakeout", _isAudioStakeoutEnabled);

            editor.putBoolean("SurveySettings.Survey.ConfirmPointSurvey", _isConfirmPointSurvey);
            editor.putBoolean("SurveySettings.Survey.FiveHzMode", _is5HzMode);
            editor.putInt("SurveySettings.Stakeout.PointTargetMethod", (_stakeoutPointMethod == StakeoutPointMethod.ENTERED_COORDINATES ? 1 : 0));
            editor.putInt("SurveySettings.Stakeout.LineTargetMethod", StakeoutLineMethodToInt(_stakeoutLineMethod));
            editor.putInt("SurveySettings.Stakeout.LineHeightMethod", getStakeoutLineHeightComputationModeIndex());

            editor.putBoolean("SurveySettings.Survey.IsVerifyMode", _verifyMode);
            editor.putInt("SurveySettings.Survey.NumberOfEpochsInGroup", _verifyNumberOfEpochsInGroup);
            editor.putInt("SurveySettings.Survey.NumberOfGroups", _verifyNumberOfGroups);
            editor.putFloat("SurveySettings.Survey.VerifyGroupTolerance", (float) _verifyGroupTolerance);
            editor.putFloat("SurveySettings.Survey.VerifyTolerance", (float) _verifyTolerance);

            editor.putBoolean("SurveySettings.Survey.LiftAndTiltMode", _isLiftAndTiltMode);

            editor.putBoolean("SurveySettings.Survey.MultiRTKMode", _isMultiRTKMode);
            editor.putInt("SurveySettings.Survey.MinimalNumberOfRTKEngines", _minimalNumberOfRTKEngines);
            editor.putBoolean("SurveySettings.Survey.DetectRoverMovement", _isDetectRoverMovement);
            editor.putBoolean("SurveySettings.Survey.DetectBaseMovement", _isDetectBaseMovement);
            editor.putFloat("SurveySettings.Survey.HybridRTKTime", (float) _hybridRTKTime);
            editor.putBoolean("SurveySettings.Survey.KeepDescriptionsAfterSurvey", false);
            editor.putBoolean("SurveySettings.Survey.LeftRight", _offset_right);

            editor.putInt("SurveySettings.Stakeout.InfoDetails", (_stakeoutInfoDetails == StakeoutInfoDetails.ALL ? 0 : 1));
            editor.putBoolean("SurveySettings.Stakeout.ViewLineStakeouWithSigns", _stakeoutViewPlusMinus);
            editor.putInt("SurveySettings.Stakeout.InfoTextSize", _stakeoutInfoTextSize);
            editor.putInt("SurveySettings.Stakeout.InfoTextLabels", _stakeoutInfoTextLabels);

            editor.putInt("SurveySettings.Stakeout.DNDEAlongAcross", (_dnde_alongacross == NE_AlongAcross.dNdE ? 1 : 2));
            editor.putInt("SurveySettings.Stakeout.EpochFilterForLongDistance", (_useEpochsForLongDistanceStakeout == EpochFilter.FIXED_ONLY) ? 0 :
                    ((_useEpochsForLongDistanceStakeout == EpochFilter.FLOAT_DGPS) ? 1 : 2));

            editor.putBoolean("SurveySettings.Survey.DebugIMU", _debugIMU);
            editor.putInt("SurveySettings.Survey.RTPKTime", _RTPKTime);
            editor.putInt("SurveySettings.Survey.RTPKFixMode",
                    _RTPKFixMode == RTPKFixMode.RTPK_ONLY ? 2 : _RTPKFixMode == RTPKFixMode.COMPARE_FIXED ? 1 : 0);

            editor.putBoolean("SurveySettings.UseBluetoothRemoteControlControlForSurvey", _isUseBluetoothRemoteControl);
            editor.putBoolean("SurveySettings.UseKeyboardControlForSurvey", _isUseKeyboardForSurvey);
            editor.putBoolean("SurveySettings.UseVolumeButtonToLockScreenTouch", _isLockScreenEnabled);
            editor.putBoolean("SurveySettings.UseVoiceCommands", _useVoiceCommands);

            editor.putInt("SurveySettings.ShowSatelliteVariant", getShowSatelliteVariantIndex());

            editor.commit();
        }

        String s = settingsToTextForIni();
        if (styleName == null || styleName.length() == 0)
            styleName = "Default Settings";
        saveLastSurveySettingsFileName();

        // Both files get identical text. The style file path comes from styleName, which has a
        // non-empty value at this point.
        boolean b1 = TextFile.saveTextFile(NewSurveySettingsFile(), s);
        boolean b2 = TextFile.saveTextFile(SurveySettingsStyleFile(), s);

        return b1 && b2;
    }

    /**
     * Sets the base or rover antenna fields together and pushes the resulting height and level
     * settings to the receiver model. Then marks that antenna as set and records it in the
     * recent-antenna list.
     */
    public void setAntenna(boolean isBase, String id, double height, AntennaHeightType type,
                           double verticalHeightOffset, boolean useVerticalHeightOffset)
    {
        if (isBase)
        {
            _antennaID_base = id;
            _antennaHeight_base = height;
            _antennaHeightType_base = type;
            _antennaVerticalHeightOffset_base = verticalHeightOffset;
            _antennaUseVerticalHeightOffset_base = useVerticalHeightOffset;
            // Passes true for the base, which makes updateAntennaHeight switch off position
            // correction by levels on the receiver model.
            updateAntennaHeight(isBase);
            _isAntennaSet_base = true;
        }
        else
        {
            _antennaID_rover = id;
            _antennaHeight_rover = height;
            _antennaHeightType_rover = type;
            _antennaVerticalHeightOffset_rover = verticalHeightOffset;
            _antennaUseVerticalHeightOffset_rover = useVerticalHeightOffset;
            updateAntennaHeight(isBase);
            _isAntennaSet_rover = true;
        }
        AntennaData antenna = new AntennaData(id, height, type == AntennaHeightType.SLANT, verticalHeightOffset);
        saveLastAntenna(antenna);
    }

    public void setIsKeepDescriptionAfterSurvey(boolean flag)
    {
        _isKeepDescriptionsAfterSurvey = flag;
    }

    public void setIsHandleGestures(boolean flag)
    {
        _isHandleGestures = flag;
    }

    public void setFastSurvey(boolean flag)
    {
        _isFastSurvey = flag;
    }

    /**
     * Makes a bare target from a coordinate converted to CWS, with no name or data source;
     * setTarget's total-station handling still applies.
     */
    public void setCoordinateTarget(Coordinate coordinate)
    {
        SelectedPoint target = new SelectedPoint();
        ConvertAndFormat.getInstance().toCWS(coordinate);
        target.setCooordinate(coordinate);
        setTarget(target);
    }

    public void setDuplicatePointStrategy(DuplicatePointStrategy strategy)
    {
        _duplicatePointStrategy = strategy;
    }

    public void setIsDetectBaseMovement(boolean flag)
    {
        _isDetectBaseMovement = flag;
    }

    public void setIsDetectRoverMovement(boolean flag)
    {
        _isDetectRoverMovement = flag;
    }

    public void setDoPositionCorrectionByLevels(boolean flag)
    {
        _isDoPositionCorrectionByLevels = flag;
    }

    public void setDNDEAlongAccross(NE_AlongAcross d)
    {
        _dnde_alongacross = d;
    }

    public void setLineStakeoutMode()
    {
        _surveyButton = SurveyButton.STAKEOUT_LINE;
    }

    public boolean setHybridRTKTimeByPosition(int pos)
    {
        double time = getHybridRTKTimeByPosition(pos);
        if (!Double.isNaN(time))
        {
            _hybridRTKTime = time;
            return true;
        }
        return false;
    }

    /**
     * Targets the first design point, in list order, that has no stakeout record. Does nothing
     * when there are no design points or all are staked out.
     */
    public void setFirstDesignPointToTarget()
    {
        // first design point without stakeout
        JobDB jobDB = JobDB.getInstance();
        List<DesignPoint> points = jobDB.getDesignPoints();
        if (points == null || points.size() == 0)
            return;
        for (DesignPoint point : points) {
            if (jobDB.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.DESIGN, point.getName()) == null) {
                setNextTarget(point, point.getCoordinate());
                return;
            }
        }
    }

    /**
     * Cases use ordinals. TWO_POINTS and POINT_AND_AZIMUTH compute a line target, ARC2_PC_PT and
     * ARC2_PC_R the two-point arc, ARC3 the three-point arc, and ALIGNMENET the road alignment.
     */
    public void setLineArcTargetBySettings()
    {
        // the line stakeout method decides how the target is computed
        switch (_stakeoutLineMethod.ordinal())
        {
            case 0:
            case 1:
                setLineTargetBySettings();
                break;
            case 2:
            case 3:
                setArc2TargetBySettings();
                break;
            case 4:
                setArc3TargetBySettings();
                break;
            case 5:
                setAlignmentTargetBySettings();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the target if needed. When a road is loaded, its station at the current along and
     * across values becomes the target coordinate, and targetLineNameBySettings gives the name.
     * Without a road, the target is left unchanged.
     */
    public final void setAlignmentTargetBySettings()
    {
        if (_target == null)
            _target = new SelectedPoint();
        String target_name = targetLineNameBySettings();
        if (_target_road != null) {

            _target.setCooordinate(_target_road.computeStation(_target_line_along, _target_line_accross));
            _target.name = target_name;
        }
    }

    /**
     * Uses the PC point as the arc centre and its distance to PT as the radius, then places the
     * target with computePointOnArc from the current along and across values. The name is set even
     * when points are missing; the coordinate then stays as it was.
     */
    public final void setArc2TargetBySettings()
    {
        if (_target == null)
            _target = new SelectedPoint();
        String target_name = targetLineNameBySettings();
        _target.name = target_name;
        if (_target_arc2_pc != null && _target_arc2_pt != null &&
                _target_arc2_pc.getCooordinate() != null  && _target_arc2_pt.getCooordinate() != null)
        {

            double radius = CoGoMath.InverseTaskDistance(_target_arc2_pc.getCooordinate(),
                    _target_arc2_pt.getCooordinate());
            Coordinate clonedCenterOfArc = _target_arc2_pc.getCooordinate().clone();
            Coordinate p1_on_arc = computePointOnArc(
                            clonedCenterOfArc, radius, _target_arc2_pt.getCooordinate());
            _target.setCooordinate(p1_on_arc);
        }
    }

    /**
     * Solves the circle through the three arc points into cp. If that fails or a point is missing,
     * only the name changes. The first arc point gives the reference bearing from the centre.
     */
    public final void setArc3TargetBySettings()
    {
        if (_target == null)
            _target = new SelectedPoint();
        String target_name = targetLineNameBySettings();
        _target.name = target_name;
        if (_target_arc3_1 != null && _target_arc3_2 != null &&
                _target_arc3_3 != null &&
                _target_arc3_1.getCooordinate() != null  && _target_arc3_2.getCooordinate() != null &&
                _target_arc3_3.getCooordinate() != null)
        {
            Arc3Parameters cp = new Arc3Parameters();
            boolean ok = CoGoMath.ArcBy3PointsTask(
                    _target_arc3_1.getCoordinateClone(),
                    _target_arc3_2.getCoordinateClone(),
                    _target_arc3_3.getCoordinateClone(),
                    cp);
            if (ok)
            {
                Coordinate p1_on_arc = computePointOnArc(
                        cp.center, cp.dRadius, _target_arc3_1.getCoordinateClone());
                _target.setCooordinate(p1_on_arc);
            }
        }
    }
	
	/**
	 * For POINT_AND_AZIMUTH, builds _target_line2 from _target_line1 using _target_line_distance,
	 * an azimuth in degrees and a slope in percent. Example: P1 at N=1000, E=2000, H=50 with
	 * azimuth 90, distance 20 and slope 5 gives N=1000, E=2020, H=51, named after P1 with "_T"
	 * added.
	 */
	public void setPointAndAzimuthT2()
	{
		if (_stakeoutLineMethod!=StakeoutLineMethod.POINT_AND_AZIMUTH ||
				_target_line1==null ||
				_target_line1.getCooordinate()==null){
			return;
		}
		
		double len=_target_line_distance;
		// !(len > 1) is also true for NaN, so a missing distance becomes 100 too.
		if (!(len>1))len=100;
		
		double az=DEG2RAD.Deg2Rad(_target_line_azimuth);
		
		SelectedPoint ts=new SelectedPoint();
		ts.name=_target_line1.name+"_T";
		
		Coordinate cws= _target_line1.getCooordinate().clone();
		
		ConvertAndFormat cf=ConvertAndFormat.getInstance();
		cf.toCWSGrid(cws);

		double n=cws.n()+Math.cos(az)*len;
		double e=cws.e() +Math.sin(az)*len;
		double h=cws.h()+len*(_target_line_slope/100.0);
		
		ts.setCooordinate(new Coordinate(cws.csid, n, e, h));
		
		_target_line2=ts;
	}
	
	/**
	 * Builds the line target: names it, derives the second point for point-and-azimuth, then
	 * offsets a clone of P1 along and across the P1→P2 line with StakeoutMath.OffsetTask. The
	 * height then follows the chosen method, and INTERPOLATION keeps OffsetTask's height. With
	 * AVERAGE, P1 H=10 and P2 H=14 give 12. Missing points leave the coordinate unchanged.
	 */
	public final void setLineTargetBySettings()
	{
		if (_target==null)
			_target = new SelectedPoint();

		String name = targetLineNameBySettings();
		_target.name = name;
		
		if (_stakeoutLineMethod==StakeoutLineMethod.POINT_AND_AZIMUTH)
			setPointAndAzimuthT2();
		
		if(_target_line1==null || _target_line2==null || 
				_target_line1.getCooordinate()==null ||
				_target_line2.getCooordinate()==null)
			return;
		
		_target.setCooordinate(_target_line1.getCooordinate().clone());
		StakeoutMath.OffsetTask(_target_line1.getCooordinate(),_target_line2.getCooordinate(), _target_line_along, _target_line_accross, _target.getCooordinate());
		
		if (_stakeoutLineHeightComputationMethod==StakeoutLineHeightComputationMethod.P1)
			_target.getCooordinate().setH(_target_line1.getCooordinate().h());
		else if (_stakeoutLineHeightComputationMethod==StakeoutLineHeightComputationMethod.P2)
			_target.getCooordinate().setH(_target_line2.getCooordinate().h());
		else if (_stakeoutLineHeightComputationMethod==StakeoutLineHeightComputationMethod.AVERAGE)
			_target.getCooordinate().setH((_target_line1.getCooordinate().h()+_target_line2.getCooordinate().h())/2.0);
	}
	
	public void setUseVerticalOffsetBase(){
		_antennaUseVerticalHeightOffset_base=true;
	}
	
	public void setMultiRTKMode(boolean isMultiRTK)
	{
		_isMultiRTKMode=isMultiRTK;
	}

	/**
	 * 1 selects stakeout in the total station; any other index selects the controller.
	 */
	public void setTSStakeoutTypeIndex(int index)
	{
		if (index == 1)
			_ts_stakeout_type = TSStakeoutType.STAKEOUT_IN_TS;
		else
			_ts_stakeout_type = TSStakeoutType.STAKEOUT_IN_CONTROLER;	

	}

	/**
	 * 2 coordinates only, 1 angles only, any other index angles and coordinates.
	 */
	public void setTSSurveyMeasurementTypeIndex(int index)
	{
		if (index == 2)
		{
			_ts_measurement_type = TSSurveyMeasurementType.COORDINATES_ONLY;
		}
		else if (index == 1)
		{
			_ts_measurement_type = TSSurveyMeasurementType.ANGLES_ONLY;
		}
		else
		{
			_ts_measurement_type = TSSurveyMeasurementType.ANGLES_AND_COORDINATES;
		}
	}

	public void setMaximumCorrectedTiltAngle(float angle) {
		_maximumCorrectedTiltAngle=angle;
	}
	
	public void setMaximumUncorrectedTiltAngle(float angle) {
		_maximumUncorrectedTiltAngle=angle;
	}

	public void setPointStakeoutMode()
	{
		_surveyButton=SurveyButton.STAKEOUT_POINT;
	}

	public void setSurfaceStakeoutMode()
	{
		_surveyButton=SurveyButton.STAKEOUT_SURFACE;
	}

	/**
	 * Case-insensitive parse of the button name. Unknown or empty text leaves both the button and
	 * the offset type unchanged; buttons that are not offsets reset _offset_type to 0.
	 */
	public void setSurveyButtonAsString(String button)
	{
		if (button==null || button.length()==0)
			return;

		String name=button.toUpperCase();
		// Offset type: off line - 1, along line - 2, intersection - 3, traverse - 4, perpendicular - 5, average - 6
		if (name.equals("OFF")) { _surveyButton=SurveyButton.OFF; _offset_type=0; }
		else if (name.equals("POINT")) { _surveyButton=SurveyButton.POINT; _offset_type=0; }
		else if (name.equals("TRAJECTORY")) { _surveyButton=SurveyButton.TRAJECTORY; _offset_type=0; }
		else if (name.equals("OFFSET_OFF_LINE")) { _surveyButton=SurveyButton.OFFSET_OFF_LINE; _offset_type=1; }
		else if (name.equals("OFFSET_ALONG_LINE")) { _surveyButton=SurveyButton.OFFSET_ALONG_LINE; _offset_type=2; }
		else if (name.equals("OFFSET_INTERSECTION")) { _surveyButton=SurveyButton.OFFSET_INTERSECTION; _offset_type=3; }
		else if (name.equals("OFFSET_TRAVERSE")) { _surveyButton=SurveyButton.OFFSET_TRAVERSE; _offset_type=4; }
		else if (name.equals("OFFSET_PERPENDICULAR")) { _surveyButton=SurveyButton.OFFSET_PERPENDICULAR; _offset_type=5; }
		else if (name.equals("OFFSET_AVERAGE")) { _surveyButton=SurveyButton.OFFSET_AVERAGE; _offset_type=6; }
		else if (name.equals("FAST_TRAJECTORY")) { _surveyButton=SurveyButton.FAST_TRAJECTORY; _offset_type=0; }
		else if (name.equals("STAKEOUT_POINT")) { _surveyButton=SurveyButton.STAKEOUT_POINT; _offset_type=0; }
		else if (name.equals("STAKEOUT_LINE")) { _surveyButton=SurveyButton.STAKEOUT_LINE; _offset_type=0; }
		else if (name.equals("STAKEOUT_SURFACE")) { _surveyButton=SurveyButton.STAKEOUT_SURFACE; _offset_type=0; }
	}

	/**
	 * Indexes 0 to 3 map to ordinals; any other index leaves the method unchanged.
	 */
	public void setStakeoutLineHeightComputationModeIndex(int index)
	{
		switch(index)
		{
		case 0: _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.INTERPOLATION; break;
		case 1: _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.P1; break;
		case 2: _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.P2; break;
		case 3: _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.AVERAGE; break;
		default: break;
		}
	}

	public void setStakeoutOrientation(NorthType orientation)
	{
		_stakeoutOrientation = orientation;
	}
	
	/**
	 * Recording a stakeout result also flags that surveying happened during stakeout.
	 */
	public void setStakedOut(StakeoutInfo info)
	{
		_stakedOut = info;
		_isSurveyingInStakeout=true;
	}

	public void setUseVolumeButtonToLockScreenTouch(boolean isYes) {
		_isLockScreenEnabled = isYes;
	}

	public void setStakeoutInfoDetails( StakeoutInfoDetails details)
	{
		_stakeoutInfoDetails = details;
	}

	public void setStakeoutInfoTextSize( int size)
	{
		_stakeoutInfoTextSize = size;
	}

	public void setStakeoutInfoTextLabels( int labels)
	{
		_stakeoutInfoTextLabels = labels;
	}

	public void setUseKeyboardForSurvey(boolean isKeyboardForSurvey) {
		_isUseKeyboardForSurvey=isKeyboardForSurvey;
	}

	public void setUseVoiceCommands(boolean useVoice) {
		_useVoiceCommands=useVoice;
	}

	public void setWriteEventsInNewFormat(boolean isWriteMandRinNewFormat) {
		_isWriteEventsInNewForm=isWriteMandRinNewFormat;
	}

	public void setUseBluetoothRemoteControl(boolean useBRC) {
		_isUseBluetoothRemoteControl=useBRC;
	}
		
	/**
	 * 0 FIXED_ONLY, 1 FLOAT_DGPS, any other position ALL; always returns true.
	 */
	public boolean setUseEpochByPosition(int epochTypePosition) {
		EpochFilter epochType;
		switch (epochTypePosition) {
		case 0:
			epochType=EpochFilter.FIXED_ONLY;
			break;
		case 1:
			epochType=EpochFilter.FLOAT_DGPS;
			break;
		default:
		case 2:
			epochType=EpochFilter.ALL;
			break;
		}
		
		_useEpochs=epochType;
		return true;
	}

	/**
	 * Same mapping as setUseEpochByPosition, applied to the long-distance stakeout filter.
	 */
	public boolean setUseEpochForLongDistanceStakeoutByPosition(int epochTypePosition) {
		EpochFilter epochType;
		switch (epochTypePosition) {
		case 0:
			epochType=EpochFilter.FIXED_ONLY;
			break;
		case 1:
			epochType=EpochFilter.FLOAT_DGPS;
			break;
		default:
		case 2:
			epochType=EpochFilter.ALL;
			break;
		}
		
		_useEpochsForLongDistanceStakeout=epochType;
		return true;
	}

	/**
	 * Applies the rate at a position in the current loggingRates list. Returns false and keeps the
	 * rate for a position outside the list.
	 */
	public boolean setLoggingRateByPosition(int spinnPosition) {
		
		double newRate=getLoggingRateByPosition(spinnPosition);
		if (!Double.isNaN(newRate)){
			_FileLoggingRate=newRate;
			return true;
		}
		return false;
	}

	public boolean setRTPKTimeByPosition(int spinnPosition) {
		
		int newTime=getRTPKTimeByPosition(spinnPosition);
		if (!Double.isNaN(newTime)){
			_RTPKTime=newTime;
			return true;
		}
		return false;
	}

	/**
	 * Returns false and keeps the stored time for a position outside the list.
	 */
	public boolean setOccupationPPTimeByPosition(int spinnPosition) {
		int PPK_OCCUPATION_TIMES[]=occupationTimesPP();

		if (spinnPosition>=0 && spinnPosition<PPK_OCCUPATION_TIMES.length){
			_occupationTimePP=PPK_OCCUPATION_TIMES[spinnPosition];
			return true;
		}
		return false;
	}

	/**
	 * Returns false and keeps the stored time for a position outside the list.
	 */
	public boolean setOccupationRTKTimeByPosition(int spinnPosition) {
		int RTK_OCCUPATION_TIMES[]=occupationTimesRTK();
		if (spinnPosition>=0 && spinnPosition<RTK_OCCUPATION_TIMES.length){
			_occupationTimeRTK=RTK_OCCUPATION_TIMES[spinnPosition];
			return true;
		}

		return false;
	}
	
	/**
	 * 1 total, 2 with plus, 3 with minus, 4 all systems; any other index selects ShowSatsWithPlus.
	 */
	public void setShowSatelliteVariantIndex(int index) {
		ShowSatelliteVarians satVar;
		if (index==1)
			satVar=ShowSatelliteVarians.ShowSatsTotal;
		else if (index==2)
			satVar=ShowSatelliteVarians.ShowSatsWithPlus;
		else if (index==3)
			satVar=ShowSatelliteVarians.ShowSatsWithMinus;
		else if (index==4)
			satVar=ShowSatelliteVarians.ShowAllSystems;
		else
			satVar=ShowSatelliteVarians.ShowSatsWithPlus;

		_showSatelliteVariant = satVar;
	}

	public void setShowBetteryPercentage(boolean isShowBatteryPercentage) {
		_isShowBatteryPercentage=isShowBatteryPercentage;
	}
	
	public void setTrajectoryLengthFilter(double rejectEpochByTrajectoryLengthInM) {
		_trajectoryLengthFilter=(float) rejectEpochByTrajectoryLengthInM;
	}
	
	/**
	 * Positions outside the list are ignored without notice, which also applies to the HRMS and
	 * VRMS setters below.
	 */
	public void setRejectPDOPByPosition(int spinnPosition) {

		double rejectArray[]=rejectByPDOPValues();

		if (spinnPosition>=0 && spinnPosition<rejectArray.length)
			_rejectPDOP=rejectArray[spinnPosition];
	}
	
	public void setRejectHRMSByPosition(int spinnPosition) {

		double rejectArray[]=rejectByHRMSValues();
		if (spinnPosition>=0 && spinnPosition<rejectArray.length)
			_rejectHRMS=rejectArray[spinnPosition];
	}

	public void setRejectVRMSByPosition(int spinnPosition) {
		double rejectArray[]=rejectByVRMSValues();
		if (spinnPosition>=0 && spinnPosition<rejectArray.length)
			_rejectVRMS=rejectArray[spinnPosition];
	}

	public void setUseCompassAndLevelsFromReceiver(boolean isCheckedCompassAndLevelsReceiver) {
		_isUseCompassLevelsReceiver=isCheckedCompassAndLevelsReceiver;
	}
	
	public void setUseCompassAndLevelsFromController(boolean isCheckedCompassAndLevelsController){
		_isUseCompassLevelsController=isCheckedCompassAndLevelsController;
	}
	
	public void setShowCompassAndLevels(boolean isShowCompassLevels) {
		_isShowCompassLevels=isShowCompassLevels;
	}

	public void setRejectEpochsByLevels(boolean isRejectEpochsByLevelsToRemove) {
		_isRejectEpochsByLevels=isRejectEpochsByLevelsToRemove;
	}

	public void setShowV6Engines(boolean isShowV6Engines) {
		_isShowV6Engines=isShowV6Engines;
	}

	public void setShowStakeoutCoordinateTrail(boolean showTrail) {
		_isShowStakoutCoordinateTrail=showTrail;
	}

	/**
	 * Stores the receiver's file list and picks a log name not already in it. Starts from the name
	 * of the newest file by filetime, or "log2" when the list is null or empty. Then calls
	 * generateNextFileName until the name is unused. The result also becomes the point name.
	 */
	public void setReceiverFilesAndGenerateNextFileName(ArrayList receiverFiles) {
        String newFileName="log2";

		if (receiverFiles!=null && receiverFiles.size()>0){

            _receiverFiles=receiverFiles;
            ReceiverFileInfo newest = null;

            // pick the newest file
            for (Iterator iterator = receiverFiles.iterator(); iterator.hasNext();) {
                ReceiverFileInfo element = (ReceiverFileInfo) iterator.next();
                if (element==null)continue;
                if (newest==null || element.filetime.compareTo(newest.filetime)>0)
                    newest = element;
            }

            newFileName=newest.filename;
		}
		

		// isReceiverFileExist checks _receiverFiles. When the given list was null or empty, that
		// field still holds the earlier list.
		while (isReceiverFileExist(newFileName)){
			newFileName=generateNextFileName(newFileName);
		}

		_fileName=newFileName;
		_pointName=newFileName;
		
 	}

	/**
	 * Stores the method and keeps a delta triple only if some component exceeds 1e-4 in magnitude.
	 * For example (0, 0, 0.00005) is stored as null and (0.001, 0, 0) is kept. The arrays are kept
	 * by reference.
	 */
	public void setQuickGrid(int i, double[] _deltas_neh, double[] _deltas_blh) {
		_qgrid_method=i;
		_qgrid_deltas_neh=null;
		_qgrid_deltas_blh=null;
		
		if (_deltas_neh!=null && 
			(Math.abs(_deltas_neh[0])>1e-4 ||
			 Math.abs(_deltas_neh[1])>1e-4 ||
			 Math.abs(_deltas_neh[2])>1e-4))
			_qgrid_deltas_neh=_deltas_neh;

		if (_deltas_blh!=null && 
				(Math.abs(_deltas_blh[0])>1e-4 ||
				 Math.abs(_deltas_blh[1])>1e-4 ||
				 Math.abs(_deltas_blh[2])>1e-4))
				_qgrid_deltas_blh=_deltas_blh;
	}
	public void setQuickGridBase(Coordinate base){
		_qgrid_base=base;
	}
 	public void setQuickGridSP1SP2(SelectedPoint sp1, SelectedPoint sp2){
 		_qgrid_sp1=sp1;_qgrid_sp2=sp2;
 	}
 	
 	/**
 	 * Sets the current target. On a total station the line targets are replaced too: line1 becomes
 	 * the target, and line2 a point named "STATION" at the station's CWS position, overwriting any
 	 * line chosen earlier.
 	 */
 	public void setTarget(SelectedPoint newTarget){
 		_target=newTarget;
 		if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS)
 		{
 	 		// in TS mode the line runs from the target to the station
 	 		_target_line1 = _target;
 	 		_target_line2=new SelectedPoint();
 	 		_target_line2.name="STATION";
 	 		_target_line2.setCooordinate(_ts_station_position_cws);
 		}
 	}
 	
	/**
	 * Builds a target from a list item. The source type comes from getDbType: 1 and 6 SURVEY, 3
	 * CATALOG, 4 TS, 5 RTKBASE, others DESIGN. Catalog points take the current catalog name as
	 * source name. The coordinate is a grid clone, or an empty Coordinate when none is given. A
	 * null item is ignored.
	 */
	public void setNextTarget(ListItem item, Coordinate cws1ss) 
	{
		if (item==null)
			return;
		SelectedPoint sp = new SelectedPoint();
		SelectPointDataSource.DataSourceType dst = SelectPointDataSource.DataSourceType.DESIGN;
		switch (item.getDbType())
		{
			case 1:
			case 6:
				dst = SelectPointDataSource.DataSourceType.SURVEY;
				break;
			case 3:
				dst = SelectPointDataSource.DataSourceType.CATALOG;
				break;
			case 4:
				dst = SelectPointDataSource.DataSourceType.TS;
				break;
			case 5:
				dst = SelectPointDataSource.DataSourceType.RTKBASE;
				break;
		}

		String source_name = SelectPointDataSource.typeToString(dst);
		if (item instanceof CatalogPoint)
		{
	        source_name = Catalogs.getInstance().getCurrentCatalogName();
		}
        sp.dataSource = new SelectPointDataSource(source_name,dst);

		sp.selected = item.isSelected();
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		sp.name=item.getName();

		Coordinate cws = null;
        if (cws1ss!=null)
        {
 			cws = cws1ss.clone();
        	cf.toCWSGrid(cws);
        }
        else
            cws=new Coordinate();

		sp.setCooordinate(cws);
		sp.description=item.getComment();
		sp.code=item.getCode();
		

		setTarget(sp);
	}

	/**
	 * Copies the style name and a subset of survey, stakeout, verify, multi-RTK, IMU and RTPK
	 * fields from another instance. Then saves, writing to the files named by the copied style.
	 */
	public void setSettingsFromSetting(SurveySettings settings, Context context) {
		styleName=settings.styleName;
		_occupationTimeRTK=settings._occupationTimeRTK;
		_useEpochs=settings._useEpochs;
		_trajectoryLengthFilter=settings._trajectoryLengthFilter;
		_isUseCompassLevelsReceiver=settings._isUseCompassLevelsReceiver;
		_isUseCompassLevelsController=settings._isUseCompassLevelsController;
		_isDoPositionCorrectionByLevels=settings._isDoPositionCorrectionByLevels;
		_isRejectEpochsByLevels=settings._isRejectEpochsByLevels;
		_maximumCorrectedTiltAngle=settings._maximumCorrectedTiltAngle;
		_maximumUncorrectedTiltAngle=settings._maximumUncorrectedTiltAngle;
		_isLiftAndTiltMode=settings._isLiftAndTiltMode;

		_stakeoutOrientation=settings._stakeoutOrientation;
		_stakeoutAzimuthType=settings._stakeoutAzimuthType;
		_stakeoutCourseSource=settings._stakeoutCourseSource;
		_isAudioStakeoutEnabled=settings._isAudioStakeoutEnabled;
		_isConfirmPointStakeout=settings._isConfirmPointStakeout;
		_isConfirmPointSurvey=settings._isConfirmPointSurvey;

		_is5HzMode=settings._is5HzMode;
		_verifyMode=settings._verifyMode;
		_verifyNumberOfEpochsInGroup=settings._verifyNumberOfEpochsInGroup;
		_verifyNumberOfGroups=settings._verifyNumberOfGroups;
		_verifyGroupTolerance=settings._verifyGroupTolerance;
		_verifyTolerance=settings._verifyTolerance;
		_verifyNumberOfEpochsToSkipBetweenGroups=settings._verifyNumberOfEpochsToSkipBetweenGroups;

		_isMultiRTKMode=settings._isMultiRTKMode;
		_minimalNumberOfRTKEngines=settings._minimalNumberOfRTKEngines;
		_isDetectBaseMovement=settings._isDetectBaseMovement;
		_isDetectRoverMovement=settings._isDetectRoverMovement;
		_hybridRTKTime=settings._hybridRTKTime;
		_useIMU=settings._useIMU;
		_debugIMU=settings._debugIMU;
		_imuAutoStop=settings._imuAutoStop;
		_RTPKTime=settings._RTPKTime;
		_RTPKFixMode=settings._RTPKFixMode;

		saveSettings(context);
	}

	/**
	 * Serialises the state as INI text, with sections in a fixed order; restoreSettings reads many
	 * of these keys back. Absent values are written as empty strings. Some booleans are written as
	 * the words true/false, others as 1/0.
	 */
	public String settingsToTextForIni() {
		// numbered entries of the non-empty additional view indexes
		String aiv = "";
		int c = 1;
		// Null and empty entries are skipped so keys stay consecutive from 1: ["A", "", "B"] gives
		// 1=A and 2=B.
		for (Object o : _additionalViewIndexes) {
			String s = (String) o;
			if (s == null) {
				continue;
			}
			if (s.length() <= 0) {
				continue;
			}
			aiv = aiv + c + "=" + s + "\n";
			c = c + 1;
		}

		String res = "[Settings]" + "\n";

		res += "SurveyButton=" + getSurveyButtonAsString() + "\n";
		res += "ShowSatelliteVariant=" + getShowSatelliteVariantIndex() + "\n";
		res += "ShowBatteryPercentage="
				+ (getShowBatteryPercentage() ? "1" : "0") + "\n";
		res += "\n";

		res += "[FileLogging]" + "\n";
		res += "IsFileLogging=" + (_isFileLogging ? 1 : 0) + "\n";
		res += "FileName=" + (_fileName != null ? _fileName : "") + "\n";
		res += "FileLoggingRate=" + _FileLoggingRate + "\n";

		res += "IsFileLogBaseCorrections=" + _isLogBaseCorrection + "\n";
		res += "WriteEventsInNewForm=" + _isWriteEventsInNewForm + "\n";

		res += "\n";

		res += "[Naming]" + "\n";
		res += "PointName=" + (_pointName != null ? _pointName : "") + "\n";
		res += "PointDescription=" + _pointDescription + "\n";
		res += "PointCode=" + (_pointCode != null ? _pointCode : "") + "\n";

		// antennas
		res += "\n";

		res += "[Base]" + "\n";

		res += "BaseIsAntennaSet=" + (_isAntennaSet_base ? 1 : 0) + "\n";
		res += "BaseAntennaID=" + (_antennaID_base != null ? _antennaID_base
				: "") + "\n";
		res += "BaseAntennaHeight=" + _antennaHeight_base + "\n";
		res += "BaseAntennaHeightType="
				+ (_antennaHeightType_base == AntennaHeightType.VERTICAL ? 0
						: 1) + "\n";
		res += "BaseVerticalHeightOffset=" + _antennaVerticalHeightOffset_base
				+ "\n";
		res += "BaseUseVerticalHeightOffset="
				+ (_antennaUseVerticalHeightOffset_base ? "1" : "0") + "\n";
		res += "\n";

		res += "[Rover]" + "\n";
		res += "RoverIsAntennaSet=" + (_isAntennaSet_rover ? 1 : 0) + "\n";
		res += "RoverAntennaID=" + (_antennaID_rover != null ? _antennaID_rover
				: "") + "\n";
		res += "RoverAntennaHeight=" + _antennaHeight_rover + "\n";
		res += "RoverAntennaHeightType="
				+ (_antennaHeightType_rover == AntennaHeightType.VERTICAL ? 0
						: 1) + "\n";
		res += "RoverVerticalHeightOffset=" + _antennaVerticalHeightOffset_rover
				+ "\n";
		res += "RoverUseVerticalHeightOffset="
				+ (_antennaUseVerticalHeightOffset_rover ? "1" : "0") + "\n";
		res += "\n";

		res += "[Survey]" + "\n";

		res += "OccupationTimeRTK=" + _occupationTimeRTK + "\n";
		res += "OccupationTimePP=" + _occupationTimePP + "\n";
		res += "EpochFilter="
				+ (_useEpochs == EpochFilter.FIXED_ONLY ? 0 : (_useEpochs == EpochFilter.FLOAT_DGPS ? 1
						: 2)) + "\n";
		res += "TrajectoryLengthFilter=" + _trajectoryLengthFilter + "\n";
		res += "TrajectoryHeightFilter=" + _trajectoryHeightFilter + "\n";
		res += "TrajectoryTimeFilter=" + _trajectoryTimeFilter + "\n";
		res += "TrajectoryVertexesAsPoints=" + (_trajectoryAsPoints ? 1 : 0)
				+ "\n";
		res += "RejectHRMS=" + _rejectHRMS + "\n";
		res += "RejectVRMS=" + _rejectVRMS + "\n";
		res += "RejectPDOP=" + _rejectPDOP + "\n";
		res += "HeightFilterHeight=" + _heightFilterHeight + "\n";
		res += "HeightFilterHeightCWS=" + _heightFilterHeightCWS + "\n";
		res += "HeightFilterRange=" + _heightFilterRange + "\n";

		res += "CompassLevelsFromReceiver=" + (_isUseCompassLevelsReceiver ? 1 : 0) + "\n";
		res += "CompassLevelsFromController=" + (_isUseCompassLevelsController ? 1 : 0) + "\n";
		res += "CorrectByLevels=" + (_isDoPositionCorrectionByLevels ? 1 : 0) + "\n";
		res += "RejectByLevels=" + (_isRejectEpochsByLevels ? 1 : 0) + "\n";
		// Tilt limits are written truncated to whole numbers, so 20.7 is saved as 20.
		res += "MaximumCorrectedTitlAngle=" + ((int) _maximumCorrectedTiltAngle) + "\n";
		res += "MaximumUncorrectedTitlAngle=" + ((int) _maximumUncorrectedTiltAngle) + "\n";
		res += "ShowCompass=" + (_isShowCompassLevels ? 1 : 0) + "\n";
		res += "ShowV6Engines=" + (_isShowV6Engines ? 1 : 0) + "\n";
		res += "ConfirmPointSurvey=" + (_isConfirmPointSurvey ? 1 : 0) + "\n";
		res += "FiveHzMode=" + (_is5HzMode ? 1 : 0) + "\n";
		res += "Verify=" + (_verifyMode ? 1 : 0) + "\n";
		res += "VerifyNumberOfEpochsInGroup=" + _verifyNumberOfEpochsInGroup +
				"\n";
		res += "VerifyNumberOfGroups=" + _verifyNumberOfGroups + "\n";
		res += "VerifyGroupTolerance=" + _verifyGroupTolerance + "\n";
		res += "VerifyTolerance=" + _verifyTolerance + "\n";
		res += "LiftAndTiltMode=" + (_isLiftAndTiltMode ? 1 : 0) + "\n";
		res += "MultiRTKMode=" + (_isMultiRTKMode ? 1 : 0) + "\n";
		res += "MinimalNumberOfRTKEngines=" + _minimalNumberOfRTKEngines + "\n";
		res += "IsDetectRoverMovement=" + (_isDetectRoverMovement ? 1 : 0) +
				"\n";
		res += "IsDetectBaseMovement=" + (_isDetectBaseMovement ? 1 : 0) + "\n";
		res += "HybridRTKTime=" + _hybridRTKTime + "\n";
		res += "RTPKTime=" + _RTPKTime + "\n";
		res += "RTPKFixMode=" +
				(_RTPKFixMode == RTPKFixMode.RTPK_ONLY ? 2 : (_RTPKFixMode ==
						RTPKFixMode.COMPARE_FIXED ? 1 : 0)) + "\n";
		res += "RTPKRTKDifference=" + _RTPKRTKDifference + "\n";

		res += "KeepDescriptionAfterSurvey=" + _isKeepDescriptionsAfterSurvey
				+ "\n";
		res += "LeftRight=" + (_offset_right ? "1" : "0") + "\n";
		res += "IsCodeRequired=" + (_isCodeRequired ? "1" : "0") + "\n";
		res += "ElevationMask=" + _elevationMask + "\n";
		res += "\n";

		res += "[SurveyIMU]" + "\n";
		res += "UseIMU=" + (_useIMU == IMUMode.REALTIME ? "REALTIME" : _useIMU == IMUMode.MOVING_TIP ? "MOVINGTIP"
				: (_useIMU == IMUMode.FIXED_TIP ? "FIXEDTIP" : "OFF")) + "\n";
		res += "DebugIMU=" + (_debugIMU ? "1" : "0") + "\n";
		res += "StartStopRawFile=" + (_startStopRawFileIMU ? "1" : "0") + "\n";
		res += "AutoStopIMU=" + (_imuAutoStop ? "1" : "0") + "\n";
		res += "\n";

		res += "[TSSurvey]" + "\n";
		res += "HI=" + _ts_hi + "\n";
		res += "Prism=" + _ts_prism + "\n";
		res += "HR=" + _ts_hr + "\n";
		res += "HR_Const=" + _ts_hr_const + "\n";
		res += "\n";

		res += "[TSStakeout]" + "\n";
		res += "StakeoutInTS=" + getTSStakeoutTypeIndex() + "\n";
		res += "\n";

		res += "[Target]" + "\n";

		res += "TargetDataSourceType=" +
				((_target != null && _target.dataSource != null) ?
						SelectPointDataSource.typeToString(_target.dataSource.type) :
						("")) + "\n";
		res += "TargetDataSourceName=" +
				((_target != null && _target.dataSource != null && _target.dataSource.name != null) ?
						_target.dataSource.name :
						("")) + "\n";
		res += "TargetName=" + ((_target != null && _target.name != null) ? _target.name :
				(""))
				+ "\n";
		res += "TargetCode=" + ((_target != null && _target.code != null) ? _target.code :
				(""))
				+ "\n";
		res += "TargetDescription=" +
				((_target != null && _target.description != null) ? _target.description
						:
						(""))
				+ "\n";
		res += "TargetCoordinateX=" +
				((_target != null && _target.getCooordinate() != null) ? _target.getCooordinate()
						.n() :
						(""))
				+ "\n";
		res += "TargetCoordinateY=" +
				((_target != null && _target.getCooordinate() != null) ? _target.getCooordinate()
						.e() :
						(""))
				+ "\n";
		res += "TargetCoordinateZ=" +
				((_target != null && _target.getCooordinate() != null) ? _target.getCooordinate()
						.h() :
						(""))
				+ "\n";
		res += "TargetCoordinateEpoch=" +
				((_target != null && _target.getCooordinate() != null) ? _target.getCooordinate()
						.time() :
						(""))
				+ "\n";
		res += "TargetCoordinateCSID=" +
				((_target != null && _target.getCooordinate() != null &&
				_target.getCooordinate().csid != null) ? _target.getCooordinate().csid
						.toString() : "") + "\n";
		res += "\n";

		res += "[PointTarget]" + "\n";
		res += "TargetDataSourceType=" +
				((_target_point != null && _target_point.dataSource != null) ?
						SelectPointDataSource.typeToString(_target_point.dataSource.type) :
						("")) + "\n";
		res += "TargetDataSourceName=" +
				((_target_point != null && _target_point.dataSource != null && _target_point.dataSource.name != null) ?
						_target_point.dataSource.name :
						("")) + "\n";
		res += "TargetName=" +
				((_target_point != null && _target_point.name != null) ? _target_point.name
						:
						(""))
				+ "\n";
		res += "TargetCode=" +
				((_target_point != null && _target_point.code != null) ? _target_point.code
						:
						(""))
				+ "\n";
		res += "TargetDescription=" +
				((_target_point != null && _target_point.description != null) ? _target_point.description
						:
						("")) +
				"\n";
		res += "TargetCoordinateX=" +
				((_target_point != null && _target_point.getCooordinate() != null) ? _target_point.getCooordinate().n()
						: (""))
				+ "\n";
		res += "TargetCoordinateY=" +
				((_target_point != null && _target_point.getCooordinate() != null) ? _target_point.getCooordinate().e()
						: (""))
				+ "\n";
		res += "TargetCoordinateZ=" +
				((_target_point != null && _target_point.getCooordinate() != null) ? _target_point.getCooordinate().h()
						: (""))
				+ "\n";
		res += "TargetCoordinateCSID=" +
				((_target_point != null && _target_point.getCooordinate() != null && _target_point.getCooordinate().csid != null) ? _target_point.getCooordinate().csid.toString()
						: "") + "\n";
		res += "\n";

		res += "[TargetLine1]" + "\n";
		res += "TargetDataSourceType=" +
				((_target_line1 != null && _target_line1.dataSource != null) ?
						SelectPointDataSource.typeToString(_target_line1.dataSource.type) :
						("")) + "\n";
		res += "TargetDataSourceName=" +
				((_target_line1 != null && _target_line1.dataSource != null && _target_line1.dataSource.name != null) ?
						_target_line1.dataSource.name : ("")) + "\n";
		res += "TargetName=" +
				((_target_line1 != null && _target_line1.name != null) ? _target_line1.name
						: (""))
				+ "\n";
		res += "TargetCode=" +
				((_target_line1 != null && _target_line1.code != null) ? _target_line1.code
						: (""))
				+ "\n";
		res += "TargetDescription=" +
				((_target_line1 != null && _target_line1.description != null) ? _target_line1.description
						: ("")) +
				"\n";
		res += "TargetCoordinateX=" +
				((_target_line1 != null && _target_line1.getCooordinate() != null) ? _target_line1.getCooordinate().n()
						: (""))
				+ "\n";
		res += "TargetCoordinateY=" +
				((_target_line1 != null && _target_line1.getCooordinate() != null) ? _target_line1.getCooordinate().e()
						: (""))
				+ "\n";
		res += "TargetCoordinateZ=" +
				((_target_line1 != null && _target_line1.getCooordinate() != null) ? _target_line1.getCooordinate().h()
						: (""))
				+ "\n";
		res += "TargetCoordinateEpoch=" +
				((_target_line1 != null && _target_line1.getCooordinate() != null) ? _target_line1.getCooordinate().time()
						: (""))
				+ "\n";
		res += "TargetCoordinateCSID=" +
				((_target_line1 != null && _target_line1.getCooordinate() != null && _target_line1.getCooordinate().csid != null) ? _target_line1.getCooordinate().csid.toString()
						: "") + "\n";
		res += "\n";

		res += "[TargetLine2]" + "\n";
		res += "TargetDataSourceType=" +
				((_target_line2 != null && _target_line2.dataSource != null) ? SelectPointDataSource.typeToString(_target_line2.dataSource.type)
						: ("")) +
				"\n";
		res += "TargetDataSourceName=" +
				((_target_line2 != null && _target_line2.dataSource != null && _target_line2.dataSource.name != null) ? _target_line2.dataSource.name
						: ("")) +
				"\n";
		res += "TargetName=" +
				((_target_line2 != null && _target_line2.name != null) ? _target_line2.name
						: (""))
				+ "\n";
		res += "TargetCode=" +
				((_target_line2 != null && _target_line2.code != null) ? _target_line2.code
						: (""))
				+ "\n";
		res += "TargetDescription=" +
				((_target_line2 != null && _target_line2.description != null) ? _target_line2.description
						: ("")) +
				"\n";
		res += "TargetCoordinateX=" +
				((_target_line2 != null && _target_line2.getCooordinate() != null) ? _target_line2.getCooordinate().n()
						: (""))
				+ "\n";
		res += "TargetCoordinateY=" +
				((_target_line2 != null && _target_line2.getCooordinate() != null) ? _target_line2.getCooordinate().e()
						: (""))
				+ "\n";
		res += "TargetCoordinateZ=" +
				((_target_line2 != null && _target_line2.getCooordinate() != null) ? _target_line2.getCooordinate().h()
						: (""))
				+ "\n";
		res += "TargetCoordinateEpoch=" +
				((_target_line2 != null && _target_line2.getCooordinate() != null) ? _target_line2.getCooordinate().time()
						: (""))
				+ "\n";
		res += "TargetCoordinateCSID=" +
				((_target_line2 != null && _target_line2.getCooordinate() != null && _target_line2.getCooordinate().csid != null) ? _target_line2.getCooordinate().csid.toString()
						: "") + "\n";
		res += "\n";

		res += "[PointTarget]" + "\n";
		res += "PointTargetMethod=" + (_stakeoutPointMethod ==
				StakeoutPointMethod.ENTERED_COORDINATES ? 1 : 0) + "\n";
		res += "\n";
		res += "[LineTarget]" + "\n";
		res += "LineTargetMethod=" + StakeoutLineMethodToInt(_stakeoutLineMethod) + "\n";
		res += "LineHeightMethod=" + getStakeoutLineHeightComputationModeIndex() + "\n";
		res += "Distance=" + _target_line_distance + "\n";
		res += "Azimuth=" + _target_line_azimuth + "\n";
		res += "Slope=" + _target_line_slope + "\n";
		res += "HasOffsets=" + _hasOffsets + "\n";
		res += "Along=" + _target_line_along + "\n";
		res += "Across=" + _target_line_accross + "\n";
		res += "\n";
		res += "[RoadTarget]" + "\n";
		res += "RoadDefenitionType=" + _target_road_defenition_type + "\n";
		res += "Centerline=" + _target_road_centerline_file + "\n";
		res += "Profile=" + _target_road_profile_file + "\n";
		res += "Template=" + _target_road_template_file + "\n";
		res += "TargetPointListId=" +
				(_target_point_list != null ? _target_point_list.dbid : 0L) + "\n";
		res += "\n";
		res += "[SurfaceTarget]" + "\n";
		res += "NamePrefix=" +
				(_target_surface_name_prefix != null ? _target_surface_name_prefix : "") +
				"\n";
		res += "\n";

		res += "[Stakeout]" + "\n";
		res += "TargetModeAuto=" + (_isAutoTargetMode ? 1 : 0) + "\n";
		// NORTH_UP is written as 1, SUN_UP as 2 and COURSE_UP as 0; AzimuthType on the next line
		// is 1 only for GEODETIC.
		res += "NorthType=" + (_stakeoutOrientation == NorthType.NORTH_UP ? 1 : _stakeoutOrientation == NorthType.SUN_UP ? 2 : 0) + "\n";
		res += "AzimuthType=" + (_stakeoutAzimuthType == AzimuthType.GEODETIC ? 1 : 0) + "\n";
		res += "CourseSource=" + CourseSourceToInt(_stakeoutCourseSource) + "\n";
		res += "AutoApplyStakeout=" + (_isAutoApplyStakeout ? 1 : 0) + "\n";
		res += "ConfirmPointStakeout=" + (_isConfirmPointStakeout ? 1 : 0) + "\n";
		res += "AudioStakeout=" + (_isAudioStakeoutEnabled ? 1 : 0) + "\n";
		res += "InfoDetails=" + (_stakeoutInfoDetails == StakeoutInfoDetails.ALL ? 0 : 1) + "\n";
		res += "InfoTextSize=" + _stakeoutInfoTextSize + "\n";
		res += "InfoTextLabels=" + _stakeoutInfoTextLabels + "\n";
		res += "StakeouWithPlusMinus=" + (_stakeoutViewPlusMinus ? 1 : 0) + "\n";
		res += "DNDEAlongAcross=" +
				(_dnde_alongacross == NE_AlongAcross.ALONG_ACROSS ? 2 : 1) + "\n";
		res += "EpochFilterForLongDistanceStakeout=" +
				(_useEpochsForLongDistanceStakeout == EpochFilter.FIXED_ONLY ? 0 :
						(_useEpochsForLongDistanceStakeout == EpochFilter.FLOAT_DGPS ? 1 :
								2)) + "\n";
		res += "ShowStakoutCoordinateTrail=" + (_isShowStakoutCoordinateTrail ? 1 : 0) + "\n";

		res += "\n";

		res += "[CSFromVRS]" + "\n";
		res += "UseCSFromVRS=" + (_isUseCSFromVRS == ReceiverWorkThread.CSFromVRS.RTCM3 ? 1 : 0) + "\n";
		res += "ReferenceFrame=" +
				(ConvertAndFormat.getInstance().getReferenceFrame() != null ?
						ConvertAndFormat.getInstance().getReferenceFrame().guid : "") + "\n";
		res += "RTCM3CSID=" +
				(ConvertAndFormat.getInstance().getRTCM3CSID() != null ?
						ConvertAndFormat.getInstance().getRTCM3CSID().guid : "") + "\n";
		res += "\n";

		res += "[Antennas]" + "\n";
		res += "1=" +
				(_lastAntennas != null && _lastAntennas.length >= 1 ? _lastAntennas[0] : "") +
				"\n";
		res += "2=" +
				(_lastAntennas != null && _lastAntennas.length >= 2 ? _lastAntennas[1] : "") +
				"\n";
		res += "3=" +
				(_lastAntennas != null && _lastAntennas.length >= 3 ? _lastAntennas[2] : "") +
				"\n";
		res += "4=" +
				(_lastAntennas != null && _lastAntennas.length >= 4 ? _lastAntennas[3] : "") +
				"\n";
		res += "5=" +
				(_lastAntennas != null && _lastAntennas.length >= 5 ? _lastAntennas[4] : "") +
				"\n";
		res += "\n";

		res += "[SurveyControls]" + "\n";
		res += "SurveyStakeoutOnMap=" + _surveyStakeoutOnMap + "\n";
		res += "SurveyControlOrientation=" +
				(_surveyControlOrientation == SurveyControlOrientation.SURVEY_ON_TOP ? "TOP" :
						"BOTTOM") + "\n";
		res += "SurveyButtonColor=" + _surveyButtonColor + "\n";
		res += "TranslucentControls=" + (_translucentControls ? 1 : 0) + "\n";
		res += "ShowName=" + (_showNameView ? 1 : 0) + "\n";
		res += "ShowDescription=" + (_showDescriptionView ? 1 : 0) + "\n";
		res += "ExpandDescription=" + (_expandDescriptionView ? 1 : 0) + "\n";
		res += "ShowCode=" + (_showCodeView ? 1 : 0) + "\n";

		res += "HandleGestures=" + (_isHandleGestures ? 1 : 0) + "\n";
		res += "ShowMoreSurveyControls=" + (_showMoreSurveyControls ? 1 : 0) + "\n";
		res += "ShowSurveyingInfo=" + (_showSurveyingInfo ? 1 : 0) + "\n";
		res += "ShowCoordinatesInSurveying=" + (_showCoordinatesInSurveying ? 1 : 0) + "\n";

		res += "ShowAdditionalViews=" + (_showAditionalView ? 1 : 0) + "\n";

		res += "\n";

		res += "[AdditionalViews]" + "\n";
		res += "CountOnScreen=" + _additionalIndexesOnScreen + "\n";
		res += aiv;
		res += "\n";

		res += "[DebugSurvey]" + "\n";
		res += "isOn=" + (SurveyDebug.shouldWriteSurveyDebug() ? 1 : 0) + "\n";
		res += "Level=" + SurveyDebug.getSurveyDebugLevel() + "\n";

		res += "\n";

		res += "[Control]" + "\n";

		res += "UseBluetoothRemoteControl=" + (_isUseBluetoothRemoteControl ? "1" : "0") + "\n";
		res += "UseKeyboardForSurvey=" + (_isUseKeyboardForSurvey ? "1" : "0") + "\n";
		res += "UseVoiceCommands=" + (_useVoiceCommands ? "1" : "0") + "\n";
		res += "UseVolumeButtonToLockScreenTouch=" + (_isLockScreenEnabled ? "1" : "0") + "\n";
		res += "\n";

		res += "[QGrid]" + "\n";
		res += "Method=" + _qgrid_method + "\n";

		// Deltas are written only when some triple is stored. A missing triple is written as
		// zeros, which setQuickGrid drops again when the file is read.
		if ((_qgrid_deltas_neh != null) || (_qgrid_deltas_blh != null)) {
			res += "DN=" + (_qgrid_deltas_neh != null ? _qgrid_deltas_neh[0] : 0.0) + "\n";
			res += "DE=" + (_qgrid_deltas_neh != null ? _qgrid_deltas_neh[1] : 0.0) + "\n";
			res += "DH=" + (_qgrid_deltas_neh != null ? _qgrid_deltas_neh[2] : 0.0) + "\n";
			res += "DB=" + (_qgrid_deltas_blh != null ? _qgrid_deltas_blh[0] : 0.0) + "\n";
			res += "DL=" + (_qgrid_deltas_blh != null ? _qgrid_deltas_blh[1] : 0.0) + "\n";
			res += "DA=" + (_qgrid_deltas_blh != null ? _qgrid_deltas_blh[2] : 0.0) + "\n";
		}

		// The coordinate clone supplies the values; the point's data source and the coordinate's
		// CSID must be non-null here.
		if (_qgrid_sp1 != null) {
			Coordinate sp1coo = _qgrid_sp1.getCoordinateClone();

			res += "SP1_TYPE=" + SelectPointDataSource.typeToString(_qgrid_sp1.dataSource.type) + "\n";
			res += "SP1_NAME=" + _qgrid_sp1.getName() + "\n";
			res += "SP1_N=" + sp1coo.n() + "\n";
			res += "SP1_E=" + sp1coo.e() + "\n";
			res += "SP1_H=" + sp1coo.h() + "\n";
			res += "SP1_CSID=" + sp1coo.csid.toString() + "\n";
		}

		if (_qgrid_sp2 != null) {
			Coordinate sp2coo = _qgrid_sp2.getCoordinateClone();

			res += "SP2_TYPE=" + SelectPointDataSource.typeToString(_qgrid_sp2.dataSource.type) + "\n";
			res += "SP2_NAME=" + _qgrid_sp2.getName() + "\n";
			res += "SP2_N=" + sp2coo.n() + "\n";
			res += "SP2_E=" + sp2coo.e() + "\n";
			res += "SP2_H=" + sp2coo.h() + "\n";
			res += "SP2_CSID=" + sp2coo.csid.toString() + "\n";
		}

		if (_qgrid_base != null) {
			res += "BASE_N=" + _qgrid_base.n() + "\n";
			res += "BASE_E=" + _qgrid_base.e() + "\n";
			res += "BASE_H=" + _qgrid_base.h() + "\n";
			res += "BASE_CSID=" + _qgrid_base.csid.toString() + "\n";
		}
		res += "\n";
		res += "\n";
		return res;
	}
	
	
	/**
	 * Formats satellite counts according to the display variant. Total is the sum of the seven
	 * systems. With plus shows GPS+GLONASS and then the sum of the rest: 8, 6 and 5 others give
	 * "8+6+5", and no others give "8+6". All systems shows GPS+GLONASS+GAL+BDU, plus the sum of
	 * QZSS, SBAS and IRNSS when above 0. A variant matching no branch gives "".
	 */
	public String showSatelliteNumbers(GPSEpoch epoch)
	{
		String s = "";

		if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsWithMinus)
		{
			int num_gps =epoch.number_of_GPS;
			int num_glonas = epoch.number_of_GLONASS;
			int num_galileo=epoch.number_of_GAL;
			int num_compass=epoch.number_of_BDU;
			int num_qzss=epoch.number_of_QZSS;
			int num_sbas=epoch.number_of_SBAS;
			int num_irnss=epoch.number_of_IRNSS;
			

			int num_const = 0;

			if (num_gps > 0)
				num_const++;
			if (num_glonas > 0)
				num_const++;
			if (num_galileo > 0)
				num_const++;
			if (num_compass > 0)
				num_const++;
			if (num_qzss > 0)
				num_const++;
			if (num_sbas > 0)
				num_const++;
			if (num_irnss > 0)
				num_const++;
			int total = num_gps + num_glonas + num_galileo + num_compass + num_qzss + num_sbas + num_irnss;

			
			
			// Trace: only GPS 8 and GLONASS 6 give a total of 14 from 2 systems; adding 4 makes 6,
			// so the text is "14-5". With no satellites only "0" is shown.
			if (num_const > 0 && total > 0)
			{
				num_const += 3;
				num_const += 1;
			}
			else
				num_const = 0;

			s = "";
			s += total;
			if (num_const > 0)
			{
				s += "-";
				s += (num_const - 1);
			}
		}
		else if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsTotal)
		{
			int total = epoch.number_of_GPS + epoch.number_of_GLONASS + epoch.number_of_GAL + epoch.number_of_BDU + epoch.number_of_QZSS + epoch.number_of_SBAS + epoch.number_of_IRNSS;

			s = "";
			s += total;

		}
		else if (_showSatelliteVariant == ShowSatelliteVarians.ShowSatsWithPlus)
		{
			int num_galileo=epoch.number_of_GAL;
			int num_compass=epoch.number_of_BDU;
			int num_qzss=epoch.number_of_QZSS;
			int num_sbas=epoch.number_of_SBAS;
			int num_irnss=epoch.number_of_IRNSS;
			
			int other_const = num_galileo + num_compass + num_qzss +num_sbas +num_irnss;
			String s1 = other_const>0?("+" + other_const):"";

			s = epoch.number_of_GPS + "+" + epoch.number_of_GLONASS +s1;
		}
		else if (_showSatelliteVariant == ShowSatelliteVarians.ShowAllSystems)
		{
			int other_const = epoch.number_of_QZSS + epoch.number_of_SBAS + epoch.number_of_IRNSS;
			String s1 = other_const>0?("+" + other_const):"";

			s = epoch.number_of_GPS + "+" + epoch.number_of_GLONASS + "+" + epoch.number_of_GAL + "+" + epoch.number_of_BDU +s1;
		}
		return s;
	}

	/**
	 * With offsets, the name is the station text from along and across. Otherwise it is
	 * "P1name-P2name", or "" when either point or its name is missing.
	 */
	public String targetLineNameBySettings()
	{
		if(_hasOffsets)
			return targetLinePrefixName();

		if(_target_line1!=null&&_target_line1.name!=null&&_target_line2!=null&&_target_line2.name!=null)
		{
			return _target_line1.name+"-"+_target_line2.name;
		}
		return "";
	}
	
	/**
	 * Formatting of the along and across values is handled by ConvertAndFormat.stationToString.
	 */
	public String targetLinePrefixName()
	{
		return ConvertAndFormat.getInstance().stationToString(_target_line_along, _target_line_accross);		
	}


	public void unlockScreen()
	{
		_isScreenLocked = false;
	}
		

	/**
	 * Pushes the full antenna height (0 when NaN) and the compass and level choices to the
	 * receiver model. When is_apc is true, position correction by levels is switched off there.
	 * Quick-grid deltas are passed only when some are stored.
	 */
	public void updateAntennaHeight(boolean is_apc)
	{						
		double ah = getFullAntennaHeightFromAPC(is_apc);
		if (Double.isNaN(ah))
			ah = 0;

		ReceiverModel r = ReceiverModel.getInstance();
		r.setAntennaHeight(ah);
		r.setDoPositionCorrectionByLevels(is_apc?false:_isDoPositionCorrectionByLevels);
		r.setUseCompassLevelsFromController(_isUseCompassLevelsController);
		r.setUseCompassAndLevelsFromReceiver(_isUseCompassLevelsReceiver);
		if(_qgrid_deltas_neh!=null||_qgrid_deltas_blh!=null)
			r.setQuickGrid(_qgrid_deltas_neh, _qgrid_deltas_blh);
	}


	/**
	 * Rebuilds the receiver model's converters from the current reference frame, clearing both
	 * first. An RTCM3 frame marks CSFromVRS as RTCM3 and installs the coordinate-to-WGS84
	 * convertor. Another non-null frame marks WGS84 and may install the WGS84-to-NAD83 converter.
	 * The CWS converter is set in every case.
	 */
	public void updateReferenceFrameAndNadtoWGS()
	{
		ReceiverModel r = ReceiverModel.getInstance();
		{
			r.setCoordinateToWGS84Convertor(null);
			r.setWgs84ToNad83Converter(null);
			ConvertAndFormat cws = ConvertAndFormat.getInstance();				
	        CSGUID cs = cws.getReferenceFrame();

	        if(cs!=null&&!cs.isNull())
	        {
	        	if(cs.isRTCM3())
	        	{
	            	_isUseCSFromVRS = ReceiverWorkThread.CSFromVRS.RTCM3;	        		
	        		r.setCoordinateToWGS84Convertor(cws);
	        	}
	        	else
	        	{
	            	_isUseCSFromVRS = ReceiverWorkThread.CSFromVRS.WGS84;	        		
	            	
	        		if(!cs.equals("CSG_WGS_84"))
	   	        		r.setWgs84ToNad83Converter(cws);
	        	}
	        }
	        r.setToCWSConverter(cws);
		}
	}	
	
	/**
	 * On a total station, unless ReceiverModel.isJMATE() is true, tells the TSModel which
	 * measurements to take. Index 0 enables both angles and coordinates, 1 angles only, 2
	 * coordinates only.
	 */
	public void updateTSMeasurementType()
	{
		if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS&&!ReceiverModel.isJMATE())
		{
			TSModel m = (TSModel) ReceiverModel.getInstance();
	        m.setSurveyAngles(getTSSurveyMeasurementTypeIndex()==0||getTSSurveyMeasurementTypeIndex()==1);
	        m.setSurveyCoordinates(getTSSurveyMeasurementTypeIndex()==0||getTSSurveyMeasurementTypeIndex()==2);
		}
	}
}
