package com.eldenia.survey;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.branches.JMTBranches;

import java.io.File;
import java.util.ArrayList;

/**
 * Survey and stakeout settings kept as public mutable fields. restoreSettings() fills them from
 * app preferences and/or an ini file. Where a read passes the field itself as its default, the
 * field's current value (including the initialisers below) survives when the key is absent.
 */
public class SurveySettings {
    /**
     * Set only by a file restore: a positive TargetPointListId that JobDB resolves. Any other
     * outcome of a file restore leaves it null.
     */
    public VSComplexObject _target_point_list;

	public String _antennaID_base;
	public double _antennaHeight_base;
	public AntennaHeightType _antennaHeightType_base;
	public double _antennaVerticalHeightOffset_base;
	public boolean _antennaUseVerticalHeightOffset_base;
	public String _antennaID_rover;
	public double _antennaHeight_rover;
	public AntennaHeightType _antennaHeightType_rover;
	public double _antennaVerticalHeightOffset_rover;
	public boolean _antennaUseVerticalHeightOffset_rover;

    public boolean _isKeepDescriptionsAfterSurvey;
    public String _ts_prism = "";
    public boolean _ts_rotate_icon = false;
    public double _ts_hi, _ts_hr, _ts_hr_const;

    public boolean _trajectoryAsPoints = false;

    //target
    public boolean _isShowCompassLevels = false;
    public boolean _isRejectEpochsByLevels = false;
    public boolean _isShowV6Engines = false;
    public StakeoutPointMethod _stakeoutPointMethod = StakeoutPointMethod.EXISTING_POINT;
    public StakeoutLineMethod _stakeoutLineMethod = StakeoutLineMethod.TWO_POINTS;
    public double _target_line_distance = 0.0;
    public double _target_line_azimuth = 0.0;
    public double _target_line_slope = 0.0;
    public boolean _hasOffsets = true;
    public double _target_line_along = 0.0;
    public double _target_line_accross = 0.0;

    // road target
    public int _target_road_defenition_type = 0;
    public String _target_road_centerline_file;
    public String _target_road_profile_file;
    public String _target_road_template_file;

    // Surface target
    public String _target_surface_name_prefix;

    public boolean _isAutoTargetMode = false;
    public boolean _isAutoApplyStakeout = false;
    public boolean _isAudioStakeoutEnabled = false;
    public boolean _isConfirmPointSurvey = false;
    public boolean _isConfirmPointStakeout = true;
    public NorthType _stakeoutOrientation = NorthType.NORTH_UP;
    public CourseSource _stakeoutCourseSource = CourseSource.COMPASS;
    public AzimuthType _stakeoutAzimuthType = AzimuthType.GEODETIC;
    public StakeoutInfoDetails _stakeoutInfoDetails;
    public int _stakeoutInfoTextSize;
    public int _stakeoutInfoTextLabels;
    public NE_AlongAcross _dnde_alongacross;
    public boolean _stakeoutViewPlusMinus;

    public boolean _is5HzMode;
    public boolean _verifyMode;
    public int _verifyNumberOfEpochsInGroup;
    public int _verifyNumberOfGroups;
    public int _verifyNumberOfEpochsToSkipBetweenGroups;
    public double _verifyGroupTolerance;
    public double _verifyTolerance;
    public boolean _isLiftAndTiltMode;

    //survey
    public boolean _isMultiRTKMode;
    public int _minimalNumberOfRTKEngines;
    public boolean _isDetectRoverMovement;
    public boolean _isDetectBaseMovement;
    public double _hybridRTKTime;
    public boolean _offset_right;
    public int _elevationMask;
    /**
     * Stays null until a file restore. After one it always holds exactly five entries, one per key
     * "1".."5" of the Antennas section.
     */
    public String[] _lastAntennas;

    //RTPK
    public int _RTPKTime;
    public RTPKFixMode _RTPKFixMode;
    public double _RTPKRTKDifference;

    //file logging
    public boolean _isWriteEventsInNewForm;
    public boolean _isLogBaseCorrection;
    public boolean _isFileLogging;
    public String _fileName;

    public ReceiverWorkThread.CSFromVRS _isUseCSFromVRS;

    public String _pointName;
    public String _pointDescription;
    public String _pointCode;
    public boolean _isCodeRequired;
    public EpochFilter _useEpochs;
    public int _occupationTimeRTK;
    public int _occupationTimePP;
    public double _FileLoggingRate;
    /**
     * Never read from storage. Both restore paths derive it from _is5HzMode: 0.2 (that is 1/5) in
     * five-per-second mode, otherwise 1.0.
     */
    public double _PortLoggingRate;
    public double _heightFilterHeightCWS;
    public float _maximumCorrectedTiltAngle;
    public float _maximumUncorrectedTiltAngle;


    public boolean _useVoiceCommands;
    public boolean _isLockScreenEnabled;
    public boolean _isShowBatteryPercentage;
    public boolean _isShowStakoutCoordinateTrail;

    public IMUMode _useIMU;
    public boolean _debugIMU;
    public boolean _startStopRawFileIMU;
    public boolean _imuAutoStop;

    public boolean _showAditionalView;
    public boolean _translucentControls;
    public boolean _showNameView;
    public boolean _showDescriptionView;
    public boolean _expandDescriptionView;
    public boolean _showCodeView;
    public boolean _showMoreSurveyControls;
    public boolean _showSurveyingInfo;
    public boolean _showCoordinatesInSurveying;
    public SurveyControlOrientation _surveyControlOrientation;
    public int _surveyButtonColor;
    public boolean _isHandleGestures;
    /**
     * Raw list of the non-empty String values found under keys "0".."14" of the AdditionalViews
     * section, in key order.
     */
    public ArrayList _additionalViewIndexes;
    public int _additionalIndexesOnScreen;

    public boolean _surveyStakeoutOnMap;

    /**
     * Restores from two sources, either of which may be null: the default shared preferences
     * first, then the ini file. Because the file is read second, any key it reads replaces the
     * preference value. The build-branch gates at the end override both sources. Always returns
     * true, even when both arguments are null and only the gates run.
     */
    public boolean restoreSettings(Context context, File file) {

        // Many reads here pass the current field as the default, so a missing key keeps the
        // in-memory value. Reads with a literal default (false, 0, 0.0f, -1, "") reset the field
        // instead.
        if (context != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            setSurveyButtonAsString(settings.getString("SurveySettings.SurveyButton", "POINT"));
            _isFileLogging = settings.getBoolean("SurveySettings.FileLogging.IsFileLogging", _isFileLogging);
            _isLogBaseCorrection = settings.getBoolean("SurveySettings.FileLogging.IsLogBaseCorrections", _isLogBaseCorrection);
            _isWriteEventsInNewForm = settings.getBoolean("SurveySettings.WriteEventsInNewFormat", false);
            _fileName = settings.getString("SurveySettings.FileLogging.FileName", _fileName);
            // Doubles are kept as floats in preferences, so they come back with float precision.
            // For example, 0.1 returns as 0.10000000149011612.
            _FileLoggingRate = settings.getFloat("SurveySettings.FileLogging.FileLoggingRate", (float) _FileLoggingRate);

            _pointName = settings.getString("SurveySettings.Naming.PointName", _pointName);
            _pointDescription = settings.getString("SurveySettings.Naming.PointDescription", _pointDescription);
            _pointCode = settings.getString("SurveySettings.Naming.PointCode", _pointCode);

            // The code is always cleared, so neither restore path carries a stored point code
            // forward.
            _pointCode = "";

            _antennaID_base = settings.getString("SurveySettings.Base.BaseAntennaID", _antennaID_base);
            _antennaHeight_base = settings.getFloat("SurveySettings.Base.BaseAntennaHeight", (float) _antennaHeight_base);
            // Stored int 0 means VERTICAL and any other value means SLANT. The ini path uses the
            // same mapping via != 0.
            _antennaHeightType_base = settings.getInt("SurveySettings.Base.BaseAntennaHeightType", 0) == 0 ? AntennaHeightType.VERTICAL : AntennaHeightType.SLANT;
            _antennaVerticalHeightOffset_base = settings.getFloat("SurveySettings.Base.BaseAntennaVerticalHeightOffset", (float) _antennaVerticalHeightOffset_base);
            // Unlike the neighbouring reads, this defaults to true rather than the current value,
            // so a missing key turns the offset on.
            _antennaUseVerticalHeightOffset_base = settings.getBoolean("SurveySettings.Base.BaseAntennaUseVerticalHeightOffset", true);
            _antennaID_rover = settings.getString("SurveySettings.Rover.RoverAntennaID", _antennaID_rover);
            _antennaHeight_rover = settings.getFloat("SurveySettings.Rover.RoverAntennaHeight", (float) _antennaHeight_rover);
            _antennaHeightType_rover = settings.getInt("SurveySettings.Rover.RoverAntennaHeightType", 0) == 0 ? AntennaHeightType.VERTICAL : AntennaHeightType.SLANT;
            _antennaVerticalHeightOffset_rover = settings.getFloat("SurveySettings.Rover.RoverAntennaVerticalHeightOffset", (float) _antennaVerticalHeightOffset_rover);
            _antennaUseVerticalHeightOffset_rover = settings.getBoolean("SurveySettings.Rover.RoverAntennaUseVerticalHeightOffset", true);

            _occupationTimeRTK = settings.getInt("SurveySettings.Survey.OccupationTimeRTK", _occupationTimeRTK);
            _occupationTimePP = settings.getInt("SurveySettings.Survey.OccupationTimePP", _occupationTimePP);

            // The default encodes the current filter (FIXED_ONLY=0, FLOAT_DGPS=1, otherwise 2), so
            // a missing key maps back to the same filter.
            int sEpochFilter = settings.getInt("SurveySettings.Survey.EpochFilter", _useEpochs == EpochFilter.FIXED_ONLY ? 0 : (_useEpochs == EpochFilter.FLOAT_DGPS ? 1 : 2));
            // A stored value outside 0..2 matches no branch and leaves _useEpochs unchanged.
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
            int uNorthType = settings.getInt("SurveySettings.Stakeout.NorthType", 0);
            // 0 is NORTH_UP, 1 is COURSE_UP, and any other value is SUN_UP. A missing key gives 0,
            // which resets to NORTH_UP.
            _stakeoutOrientation = uNorthType == 0 ? NorthType.NORTH_UP : (uNorthType == 1 ? NorthType.COURSE_UP : NorthType.SUN_UP);

            // The default is derived from the current type, so a missing key keeps it. Only 1
            // yields GEODETIC; anything else yields MAGNETIC.
            _stakeoutAzimuthType = settings.getInt("SurveySettings.Stakeout.AzimuthType", _stakeoutAzimuthType == AzimuthType.GEODETIC ? 1 : 0) == 1 ? AzimuthType.GEODETIC : AzimuthType.MAGNETIC;

            _stakeoutCourseSource = IntToCourseSource(settings.getInt("SurveySettings.Stakeout.CourseSource", CourseSourceToInt(_stakeoutCourseSource)));

            _isAutoApplyStakeout = settings.getBoolean("SurveySettings.Stakeout.AutoApplyStakeout", _isAutoApplyStakeout);
            _isConfirmPointStakeout = settings.getBoolean("SurveySettings.Stakeout.ConfirmPointStakeout", _isConfirmPointStakeout);
            _isConfirmPointSurvey = settings.getBoolean("SurveySettings.Survey.ConfirmPointSurvey", _isConfirmPointSurvey);
            _isAudioStakeoutEnabled = settings.getBoolean("SurveySettings.Stakeout.AudioStakeout", _isAudioStakeoutEnabled);
            // A missing key gives 1, which is FLOAT_DGPS. Values outside 0..2 leave the field
            // unchanged.
            int uEpochFilterForLongDistanceStakeout = settings.getInt("SurveySettings.Stakeout.EpochFilterForLongDistance", 1);
            if (uEpochFilterForLongDistanceStakeout == 2)
                _useEpochsForLongDistanceStakeout = EpochFilter.ALL;
            else if (uEpochFilterForLongDistanceStakeout == 1)
                _useEpochsForLongDistanceStakeout = EpochFilter.FLOAT_DGPS;
            else if (uEpochFilterForLongDistanceStakeout == 0)
                _useEpochsForLongDistanceStakeout = EpochFilter.FIXED_ONLY;
            _is5HzMode = settings.getBoolean("SurveySettings.Survey.FiveHzMode", false);
            // Must run after _is5HzMode is read, since the rate is derived from it.
            _PortLoggingRate = _is5HzMode ? 0.2 : 1.0;
            _verifyMode = settings.getBoolean("SurveySettings.Survey.IsVerifyMode", false);
            // Fixed defaults apply when the keys are absent: 10 epochs per group, 3 groups, and
            // 0.05 for both tolerances.
            _verifyNumberOfEpochsInGroup = settings.getInt("SurveySettings.Survey.NumberOfEpochsInGroup", 10);
            _verifyNumberOfGroups = settings.getInt("SurveySettings.Survey.NumberOfGroups", 3);
            _verifyGroupTolerance = settings.getFloat("SurveySettings.Survey.VerifyGroupTolerance", 0.05f);
            _verifyTolerance = settings.getFloat("SurveySettings.Survey.VerifyTolerance", 0.05f);
            _isLiftAndTiltMode = settings.getBoolean("SurveySettings.Survey.LiftAndTiltMode", false);
            // Only 1 selects ENTERED_COORDINATES; any other stored value falls back to
            // EXISTING_POINT.
            _stakeoutPointMethod = settings.getInt("SurveySettings.Stakeout.PointTargetMethod", 0) == 1 ? StakeoutPointMethod.ENTERED_COORDINATES : StakeoutPointMethod.EXISTING_POINT;
            _stakeoutLineMethod = StakeoutLineMethodFromInt(settings.getInt("SurveySettings.Stakeout.LineTargetMethod", 1));
            setStakeoutLineHeightComputationModeIndex(settings.getInt("SurveySettings.Stakeout.LineHeightMethod", 0));

            _isMultiRTKMode = settings.getBoolean("SurveySettings.Survey.MultiRTKMode", _isMultiRTKMode);
            _minimalNumberOfRTKEngines = settings.getInt("SurveySettings.Survey.MinimalNumberOfRTKEngines", _minimalNumberOfRTKEngines);

            _isDetectBaseMovement = settings.getBoolean("SurveySettings.Survey.DetectBaseMovement", _isDetectBaseMovement);
            _isDetectRoverMovement = settings.getBoolean("SurveySettings.Survey.DetectRoverMovement", _isDetectRoverMovement);
            _hybridRTKTime = settings.getFloat("SurveySettings.Survey.HybridRTKTime", (float) _hybridRTKTime);


            _isKeepDescriptionsAfterSurvey = settings.getBoolean("SurveySettings.Survey.KeepDescriptionsAfterSurvey", _isKeepDescriptionsAfterSurvey);
            _offset_right = settings.getBoolean("SurveySettings.Survey.LeftRight", true);

            // 0 (also the default) is ALL; any other value is ALONG_ACROSS_ONLY.
            _stakeoutInfoDetails = settings.getInt("SurveySettings.Stakeout.InfoDetails", 0) == 0 ? StakeoutInfoDetails.ALL : StakeoutInfoDetails.ALONG_ACROSS_ONLY;
            _stakeoutViewPlusMinus = settings.getBoolean("SurveySettings.Stakeout.ViewLineStakeouWithSigns", _stakeoutViewPlusMinus);
            // Stored 1 is dNdE and 2 is ALONG_ACROSS. The default encodes the current choice, and
            // any value other than 2 yields dNdE.
            _dnde_alongacross = settings.getInt("SurveySettings.Stakeout.DNDEAlongAcross", _dnde_alongacross == NE_AlongAcross.dNdE ? 1 : 2) == 2 ? NE_AlongAcross.ALONG_ACROSS : NE_AlongAcross.dNdE;
            _stakeoutInfoTextSize = settings.getInt("SurveySettings.Stakeout.InfoTextSize", _stakeoutInfoTextSize);
            _stakeoutInfoTextLabels = settings.getInt("SurveySettings.Stakeout.InfoTextLabels", _stakeoutInfoTextLabels);

            _debugIMU = settings.getBoolean("SurveySettings.Survey.DebugIMU", false);
            // Defaults to -1, the same value the RTPK branch gate at the end of this method
            // forces.
            _RTPKTime = settings.getInt("SurveySettings.Survey.RTPKTime", -1);

            int uRTPKFixMode = settings.getInt("SurveySettings.Survey.RTPKFixMode", 0);
            // 2 is RTPK_ONLY, 1 is COMPARE_FIXED, and anything else, including the default 0, is
            // FIRST_FIX.
            _RTPKFixMode = uRTPKFixMode == 2 ? RTPKFixMode.RTPK_ONLY :
                    (uRTPKFixMode == 1 ? RTPKFixMode.COMPARE_FIXED : RTPKFixMode.FIRST_FIX);

            _isUseBluetoothRemoteControl = settings.getBoolean("SurveySettings.UseBluetoothRemoteControlControlForSurvey", false);
            _isUseKeyboardForSurvey = settings.getBoolean("SurveySettings.UseKeyboardControlForSurvey", false);
            _useVoiceCommands = settings.getBoolean("SurveySettings.UseVoiceCommands", false);
            _isLockScreenEnabled = settings.getBoolean("SurveySettings.UseVolumeButtonToLockScreenTouch", false);

            setShowSatelliteVariantIndex(settings.getInt("SurveySettings.ShowSatelliteVariant", 1));

            _ts_prism = settings.getString("SurveySettings.TS.Prism", "");
            _ts_hi = settings.getFloat("SurveySettings.TS.HI", 0.0f);
            _ts_hr = settings.getFloat("SurveySettings.TS.HR", 0.0f);
            _ts_hr_const = settings.getFloat("SurveySettings.TS.HR_Const", 0.0f);

        }

        // File values win over preferences because this block runs second. Most reads here use
        // literal defaults, so a key missing from the file resets the field even if preferences
        // had set it. For example, IsFileLogging becomes true.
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
            // Cleared after reading, as in the preference path, so a restored point code is always
            // empty.
            _pointCode = "";

            _antennaID_base = iniFile.extractIniValue("Base", "BaseAntennaID", "");
            _antennaHeight_base = iniFile.extractIniValueDouble("Base", "BaseAntennaHeight", 2.0);
            // Same int mapping as the preference path: 0 is VERTICAL, anything else is SLANT.
            _antennaHeightType_base = iniFile.extractIniValueInt("Base", "BaseAntennaHeightType", 0) != 0 ? AntennaHeightType.SLANT : AntennaHeightType.VERTICAL;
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
            // Same 0/1/2 mapping as the preference path. Other values keep the filter from
            // preferences or from earlier.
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
            // The int read widens to long. Zero or negative ids skip the lookup entirely.
            long pointListId = iniFile.extractIniValueInt("RoadTarget", "TargetPointListId", 0);
            // Cleared before the lookup so a list from an earlier restore never survives an
            // unknown or missing id.
            _target_point_list = null;
            if (pointListId > 0) {
                VSComplexObject pointList = JobDB.getInstance().findComplexObjectById(pointListId);
                if (pointList != null) {
                    _target_point_list = pointList;
                }
            }

            _target_surface_name_prefix = iniFile.extractIniValue("SurfaceTarget", "NamePrefix", "");

            int idwEpochFilterForLongDistanceStakeout = iniFile.extractIniValueInt("Stakeout", "EpochFilterForLongDistanceStakeout", 1);
            // A missing key gives 1, which is FLOAT_DGPS. Values outside 0..2 keep the earlier
            // filter.
            if (idwEpochFilterForLongDistanceStakeout == 2)
                _useEpochsForLongDistanceStakeout = EpochFilter.ALL;
            else if (idwEpochFilterForLongDistanceStakeout == 1)
                _useEpochsForLongDistanceStakeout = EpochFilter.FLOAT_DGPS;
            else if (idwEpochFilterForLongDistanceStakeout == 0)
                _useEpochsForLongDistanceStakeout = EpochFilter.FIXED_ONLY;

            _isAutoTargetMode = iniFile.extractIniValueBool("Stakeout", "TargetModeAuto", false);
            _stakeoutOrientation = iniFile.extractIniValueInt("Stakeout", "NorthType", 0) == 1 ? NorthType.NORTH_UP : NorthType.COURSE_UP;

            // Only 1 is GEODETIC. The default 0 resets to MAGNETIC, unlike the preference path,
            // which keeps the current type.
            _stakeoutAzimuthType = iniFile.extractIniValueInt("Stakeout", "AzimuthType", 0) == 1 ? AzimuthType.GEODETIC : AzimuthType.MAGNETIC;

            // The default round-trips the current source through CourseSourceToInt, so a missing
            // key keeps it.
            _stakeoutCourseSource = IntToCourseSource(iniFile.extractIniValueInt("Stakeout", "CourseSource", CourseSourceToInt(_stakeoutCourseSource)));

            _isAutoApplyStakeout = iniFile.extractIniValueBool("Stakeout", "AutoApplyStakeout", false);
            _isAudioStakeoutEnabled = iniFile.extractIniValueBool("Stakeout", "AudioStakeout", false);
            _isConfirmPointStakeout = iniFile.extractIniValueBool("Stakeout", "ConfirmPointStakeout", true);
            _isConfirmPointSurvey = iniFile.extractIniValueBool("Survey", "ConfirmPointSurvey", false);
            _is5HzMode = iniFile.extractIniValueBool("Survey", "FiveHzMode", false);
            // Derived after _is5HzMode exactly as in the preference path: 0.2 or 1.0.
            _PortLoggingRate = _is5HzMode ? 0.2 : 1.0;
            _verifyMode = iniFile.extractIniValueBool("Survey", "Verify", false);
            _verifyNumberOfEpochsInGroup = iniFile.extractIniValueInt("Survey", "VerifyNumberOfEpochsInGroup", 10);
            _verifyNumberOfGroups = iniFile.extractIniValueInt("Survey", "VerifyNumberOfGroups", 3);
            _verifyGroupTolerance = iniFile.extractIniValueDouble("Survey", "VerifyGroupTolerance", 0.05);
            _verifyTolerance = iniFile.extractIniValueDouble("Survey", "VerifyTolerance", 0.05);
            // Not stored in either source. A file restore always sets it to 0, while a
            // preference-only restore leaves it as it was.
            _verifyNumberOfEpochsToSkipBetweenGroups = 0;
            _isLiftAndTiltMode = iniFile.extractIniValueBool("Survey", "LiftAndTiltMode", false);
            // 1 is RTCM3 and anything else is WGS84. The default encodes the current choice, so a
            // missing key keeps it.
            _isUseCSFromVRS = iniFile.extractIniValueInt("CSFromVRS", "UseCSFromVRS", _isUseCSFromVRS == ReceiverWorkThread.CSFromVRS.RTCM3 ? 1 : 0) == 1 ? ReceiverWorkThread.CSFromVRS.RTCM3 : ReceiverWorkThread.CSFromVRS.WGS84;

            _isMultiRTKMode = iniFile.extractIniValueBool("Survey", "MultiRTKMode", false);
            _minimalNumberOfRTKEngines = iniFile.extractIniValueInt("Survey", "MinimalNumberOfRTKEngines", _minimalNumberOfRTKEngines);
            _isDetectRoverMovement = iniFile.extractIniValueBool("Survey", "IsDetectRoverMovement", false);
            _isDetectBaseMovement = iniFile.extractIniValueBool("Survey", "IsDetectBaseMovement", false);
            _hybridRTKTime = iniFile.extractIniValueDouble("Survey", "HybridRTKTime", _hybridRTKTime);
            _RTPKTime = iniFile.extractIniValueInt("Survey", "RTPKTime", _RTPKTime);

            // The default encodes the current mode (RTPK_ONLY=2, COMPARE_FIXED=1, else 0), so a
            // missing key decodes back to the same mode.
            int iRTPKFixMode = iniFile.extractIniValueInt("Survey", "RTPKFixMode", _RTPKFixMode == RTPKFixMode.RTPK_ONLY ? 2 : (_RTPKFixMode == RTPKFixMode.COMPARE_FIXED ? 1 : 0));
            RTPKFixMode rtpkFixMode = iRTPKFixMode == 2 ? RTPKFixMode.RTPK_ONLY :
                    (iRTPKFixMode == 1 ? RTPKFixMode.COMPARE_FIXED : RTPKFixMode.FIRST_FIX);
            _RTPKFixMode = rtpkFixMode;

            _RTPKRTKDifference = iniFile.extractIniValueDouble("Survey", "RTPKRTKDifference", 0.1);

            _elevationMask = iniFile.extractIniValueInt("Survey", "ElevationMask", _elevationMask);

            _isKeepDescriptionsAfterSurvey = iniFile.extractIniValueBool("Survey", "KeepDescriptionAfterSurvey", _isKeepDescriptionsAfterSurvey);

            _offset_right = iniFile.extractIniValueBool("Survey", "LeftRight", _offset_right);

            // A new array on every file restore. Missing keys fall back to the "" default, not to
            // earlier entries.
            _lastAntennas = new String[5];
            _lastAntennas[0] = iniFile.extractIniValue("Antennas", "1", "");
            _lastAntennas[1] = iniFile.extractIniValue("Antennas", "2", "");
            _lastAntennas[2] = iniFile.extractIniValue("Antennas", "3", "");
            _lastAntennas[3] = iniFile.extractIniValue("Antennas", "4", "");
            _lastAntennas[4] = iniFile.extractIniValue("Antennas", "5", "");

            // controls
            _surveyStakeoutOnMap = iniFile.extractIniValueBool("SurveyControls", "SurveyStakeoutOnMap", true);
            // Only the exact, case-sensitive string "TOP" selects SURVEY_ON_TOP; anything else
            // means bottom.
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
            // Keys "0".."14" are scanned and empty values are skipped, so gaps close up. For
            // example, values only under "0" and "3" give a list of size 2.
            for (int i = 0; i < 15; i++) {
                String name = "" + i;
                String index = iniFile.extractIniValue("AdditionalViews", name, "");
                if (index != null && index.length() > 0) {
                    _additionalViewIndexes.add(index);
                }
            }
            // A missing key gives 0.
            _additionalIndexesOnScreen = iniFile.extractIniValueInt("AdditionalViews", "CountOnScreen", 0);

            _stakeoutInfoDetails = iniFile.extractIniValueInt("Stakeout", "InfoDetails", 0) == 0 ? StakeoutInfoDetails.ALL : StakeoutInfoDetails.ALONG_ACROSS_ONLY;
            _stakeoutInfoTextSize = iniFile.extractIniValueInt("Stakeout", "InfoTextSize", _stakeoutInfoTextSize);
            _stakeoutInfoTextLabels = iniFile.extractIniValueInt("Stakeout", "InfoTextLabels", _stakeoutInfoTextLabels);
            _stakeoutViewPlusMinus = iniFile.extractIniValueBool("Stakeout", "StakeouWithPlusMinus", _stakeoutViewPlusMinus);
            // Same 1/2 encoding as the preference path; any value other than 2 yields dNdE.
            _dnde_alongacross = iniFile.extractIniValueInt("Stakeout", "DNDEAlongAcross", _dnde_alongacross == NE_AlongAcross.dNdE ? 1 : 2) == 2 ? NE_AlongAcross.ALONG_ACROSS : NE_AlongAcross.dNdE;
            _isShowStakoutCoordinateTrail = iniFile.extractIniValueBool("Stakeout", "ShowStakoutCoordinateTrail", false);

            // These write to SurveyDebug rather than this object, so they change debug output
            // process-wide. The level default keeps the current level.
            SurveyDebug.setShouldWriteSurveyDebug(iniFile.extractIniValueBool("DebugSurvey", "isOn", false));
            SurveyDebug.setSurveyDebugLevel(iniFile.extractIniValueInt("DebugSurvey", "Level", SurveyDebug.getSurveyDebugLevel()));

            String sIMUMode = iniFile.extractIniValue("SurveyIMU", "UseIMU", "OFF");
            // Case-sensitive match: "REALTIME", "MOVINGTIP" and "FIXEDTIP" select modes, and any
            // other string, including the default, gives OFF.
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

            // The default is the current variant index, so a missing key keeps whatever
            // preferences set.
            setShowSatelliteVariantIndex(iniFile.extractIniValueInt("Settings", "ShowSatelliteVariant", getShowSatelliteVariantIndex()));

            // The default is the current getter value, so a missing key keeps it.
            _isShowBatteryPercentage = iniFile.extractIniValueBool("Settings", "ShowBatteryPercentage", getShowBatteryPercentage());

            // Offset triples in the order the keys are read: neh = DN, DE, DH and bla = DB, DL,
            // DA. Each defaults to 0.0.
            double[] neh = new double[3];
            double[] bla = new double[3];
            // A missing key gives -1, which is passed through to setQuickGrid unchanged.
            int method = iniFile.extractIniValueInt("QGrid", "Method", -1);
            neh[0] = iniFile.extractIniValueDouble("QGrid", "DN", 0.0);
            neh[1] = iniFile.extractIniValueDouble("QGrid", "DE", 0.0);
            neh[2] = iniFile.extractIniValueDouble("QGrid", "DH", 0.0);

            bla[0] = iniFile.extractIniValueDouble("QGrid", "DB", 0.0);
            bla[1] = iniFile.extractIniValueDouble("QGrid", "DL", 0.0);
            bla[2] = iniFile.extractIniValueDouble("QGrid", "DA", 0.0);
            String qgsp1type = iniFile.extractIniValue("QGrid", "SP1_TYPE", "");
            String qgsp1name = iniFile.extractIniValue("QGrid", "SP1_NAME", "");
            // A point is rebuilt only when both type and name are non-empty. Otherwise the field
            // is set to null, so a point from an earlier restore never lingers.
            if (qgsp1type != null && qgsp1type.length() > 0 && qgsp1name != null && qgsp1name.length() > 0) {
                _qgrid_sp1 = new SelectedPoint();
                _qgrid_sp1.name = qgsp1name;
                _qgrid_sp1.dataSource = new SelectPointDataSource(qgsp1type, SelectPointDataSource.stringToType(qgsp1type));

                String qgsp1csid = iniFile.extractIniValue("QGrid", "SP1_CSID", "");
                double qgsp1n = iniFile.extractIniValueDouble("QGrid", "SP1_N", 0.0);
                double qgsp1e = iniFile.extractIniValueDouble("QGrid", "SP1_E", 0.0);
                double qgsp1h = iniFile.extractIniValueDouble("QGrid", "SP1_H", 0.0);

                // The CSID may be empty here; only type and name are checked. Missing coordinates
                // default to 0.0.
                _qgrid_sp1.setCooordinate(new Coordinate(new CSGUID(qgsp1csid), qgsp1n, qgsp1e, qgsp1h));
            } else {
                _qgrid_sp1 = null;
            }
            String qgsp2type = iniFile.extractIniValue("QGrid", "SP2_TYPE", "");
            String qgsp2name = iniFile.extractIniValue("QGrid", "SP2_NAME", "");
            // Same rule as the first point: both type and name are needed, otherwise null.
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

            String qgbasecsid = iniFile.extractIniValue("QGrid", "BASE_CSID", "");
            // The base is built only when its CSID is non-empty. Missing N/E/H default to 0.0.
            if (qgbasecsid != null && qgbasecsid.length() > 0) {
                double qgbasen = iniFile.extractIniValueDouble("QGrid", "BASE_N", 0.0);
                double qgbasee = iniFile.extractIniValueDouble("QGrid", "BASE_E", 0.0);
                double qgbaseh = iniFile.extractIniValueDouble("QGrid", "BASE_H", 0.0);
                _qgrid_base = new Coordinate(new CSGUID(qgbasecsid), qgbasen, qgbasee, qgbaseh);
            } else {
                _qgrid_base = null;
            }

            // Called last in the file block, after both selected points and the base have been
            // replaced.
            setQuickGrid(method, neh, bla);
        }

        // The gates run after both sources so that neither preferences nor the file can enable
        // IMU, voice or RTPK in a build whose branch lacks them.
        if (!JMTBranches.hasIMU()) {
            _useIMU = IMUMode.OFF;
            _debugIMU = false;
        }

        if (!JMTBranches.hasVOICECONTROL()) {
            _useVoiceCommands = false;
        }

        if (!JMTBranches.hasRTPK()) {
            // -1 is the same value the preference path uses as its default.
            _RTPKTime = -1;
        }

        return true;
    }

	public SelectedPoint _qgrid_sp1;
	public SelectedPoint _qgrid_sp2;
	public Coordinate _qgrid_base;


}
