package com.eldenia.survey;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import com.eldenia.antenna.AntennaData;
import com.eldenia.cogomath.Arc3Parameters;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.alignements.Road;

import java.io.File;
import java.util.List;

/*
Operations with application settings
*/

public class SurveySettings {
    public double _heightFilterHeightCWS;
    public float _maximumCorrectedTiltAngle;
    public float _maximumUncorrectedTiltAngle;
    public String _pointCode;
    public String _pointDescription;
    public SelectedPoint _target;
    public Road _target_road;
    public boolean _isShowCompassLevels = false;
    public boolean _isRejectEpochsByLevels = false;
    public boolean _isShowV6Engines = false;
    public StakeoutPointMethod _stakeoutPointMethod = StakeoutPointMethod.EXISTING_POINT;
    public StakeoutLineMethod _stakeoutLineMethod = StakeoutLineMethod.TWO_POINTS;
    public double _target_line_along = 0.0;
    public double _target_line_accross = 0.0;
    public SelectedPoint _target_arc2_pc = null;
    public boolean _isAutoTargetMode = false;
    public NorthType _stakeoutOrientation = NorthType.NORTH_UP;
    public AzimuthType _stakeoutAzimuthType = AzimuthType.GEODETIC;
    public CourseSource _stakeoutCourseSource = CourseSource.COMPASS;
    public boolean _isAutoApplyStakeout = false;
    public boolean _isAudioStakeoutEnabled = false;
    public boolean _isConfirmPointSurvey = false;
    public boolean _isConfirmPointStakeout = true;
    public StakeoutInfoDetails _stakeoutInfoDetails;
    public NE_AlongAcross _dnde_alongacross;
    public boolean _stakeoutViewPlusMinus;
    public int _stakeoutInfoTextSize;
    public int _stakeoutInfoTextLabels;
    public boolean _offset_right;
    public boolean _is5HzMode;
    public boolean _verifyMode;
    public int _verifyNumberOfEpochsInGroup;
    public int _verifyNumberOfGroups;
    public double _verifyGroupTolerance;
    public double _verifyTolerance;
    public boolean _isLiftAndTiltMode;
    public boolean _isFastSurvey;
    public boolean _isMultiRTKMode;
    public int _minimalNumberOfRTKEngines;
    public boolean _isDetectBaseMovement;
    public boolean _isDetectRoverMovement;
    public double _hybridRTKTime;
    public boolean _debugIMU;
    public boolean _isLockScreenEnabled;
    public boolean _useVoiceCommands;
    public int _RTPKTime;
    public RTPKFixMode _RTPKFixMode;
    public boolean _isFileLogging;
    public boolean _isLogBaseCorrection;
    public boolean _isWriteEventsInNewForm;
    public String _fileName;
    public String _pointName;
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
    public double _FileLoggingRate;
    public int _occupationTimePP;
    public int _occupationTimeRTK;
    public EpochFilter _useEpochs;
    public EpochFilter _useEpochsForLongDistanceStakeout;
    public double _rejectHRMS;
    public double _rejectVRMS;
    public double _rejectPDOP;
    public double _heightFilterHeight;
    public double _heightFilterRange;
    public float _trajectoryLengthFilter;
    public float _trajectoryHeightFilter;
    public float _trajectoryTimeFilter;
    public boolean _isAntennaSet_base;
    public boolean _isAntennaSet_rover;
    public boolean _isUseCompassLevelsReceiver;
    public boolean _isUseCompassLevelsController;
    public boolean _isDoPositionCorrectionByLevels;
    public boolean _isUseBluetoothRemoteControl;
    public boolean _isUseKeyboardForSurvey;

    public enum StakeoutPointMethod {
        EXISTING_POINT,
        ENTERED_COORDINATES
    }

    public enum NorthType {
        NORTH_UP,
        COURSE_UP,
        SUN_UP
    }

    public enum AzimuthType {
        MAGNETIC,
        GEODETIC;
    }

    public enum StakeoutInfoDetails {
        ALL, ALONG_ACROSS_ONLY
    }

    public enum NE_AlongAcross {
        dNdE, ALONG_ACROSS
    }

    /**
     * Stored in preferences as 0, 1 and 2 in declaration order.
     */
    public enum RTPKFixMode {
        FIRST_FIX, COMPARE_FIXED, RTPK_ONLY
    }

    public enum AntennaHeightType {
        VERTICAL, SLANT
    }

    /**
     * Stored in preferences as 0, 1 and 2 in declaration order.
     */
    public enum EpochFilter {
        FIXED_ONLY, FLOAT_DGPS, ALL
    }

    public String[] _lastAntennas;

    /**
     * Keeps the most recently used antennas as formatted strings, newest at index 0, with no
     * duplicates.
     */
    public void saveLastAntenna(AntennaData antenna)
    {
        String antenna_str = ConvertAndFormat.getInstance().antennaToString(antenna);
        // A null array, or one shorter than five, is replaced by five empty strings, so any
        // shorter list is discarded. A longer array keeps its length.
        if (_lastAntennas == null || _lastAntennas.length < 5)
        {
            _lastAntennas = new String[]{"", "", "", "", ""};
        }
        boolean exists = false;
        for (String a : _lastAntennas)
        {
            // The public array can be assigned from outside, so entries may be null.
            if (a != null && a.equals(antenna_str))
                exists = true;
        }
        // An antenna already in the list keeps its current slot and is not moved to the front.
        if (!exists)
        {
            // Shifts from the second-to-last slot downwards, so each entry moves up one place
            // before it can be overwritten. The last entry falls off. For example, [A,B,C,D,E]
            // plus F gives [F,A,B,C,D].
            for (int i = _lastAntennas.length - 2; i >= 0; --i)
            {
                _lastAntennas[i + 1] = _lastAntennas[i];
            }
            _lastAntennas[0] = antenna_str;
        }
    }

    //-------------------------------------
    // style name the settings have been loaded from
    //-------------------------------------

    public String styleName;

    /**
     * Mutates styleName: an empty or null name becomes "Default Settings", and ".ini" is removed
     * from it. The file then records that name under [Settings] as LastSurveySettingName.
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
            // Doubles are narrowed to float for storage, so values read back can differ in the low
            // digits.
            editor.putFloat("SurveySettings.FileLogging.FileLoggingRate", (float) _FileLoggingRate);

            editor.putString("SurveySettings.Naming.PointName", _pointName);
            editor.putString("SurveySettings.Naming.PointName", _pointDescription);
            editor.putString("SurveySettings.Naming.PointCode", _pointCode);

            editor.putString("SurveySettings.Base.BaseAntennaID", _antennaID_base);
            editor.putFloat("SurveySettings.Base.BaseAntennaHeight", (float) _antennaHeight_base);
            // Enum settings are stored as small integers, not names. Here VERTICAL is 0 and
            // anything else, including null, is 1. Readers must use the same mapping.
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
            // FIXED_ONLY is 0, FLOAT_DGPS is 1, and anything else, including null, is 2.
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
            // NORTH_UP is 0, COURSE_UP is 1, and everything else is 2.
            editor.putInt("SurveySettings.Stakeout.NorthType", (_stakeoutOrientation == NorthType.NORTH_UP ? 0 :
                    (_stakeoutOrientation == NorthType.COURSE_UP ? 1 : 2)));
            // GEODETIC is 1 and anything else is 0.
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

            // This key uses 1 for dNdE and 2 otherwise, not 0 and 1 like the other enum keys.
            editor.putInt("SurveySettings.Stakeout.DNDEAlongAcross", (_dnde_alongacross == NE_AlongAcross.dNdE ? 1 : 2));
            editor.putInt("SurveySettings.Stakeout.EpochFilterForLongDistance", (_useEpochsForLongDistanceStakeout == EpochFilter.FIXED_ONLY) ? 0 :
                    ((_useEpochsForLongDistanceStakeout == EpochFilter.FLOAT_DGPS) ? 1 : 2));

            editor.putBoolean("SurveySettings.Survey.DebugIMU", _debugIMU);
            editor.putInt("SurveySettings.Survey.RTPKTime", _RTPKTime);
            // RTPK_ONLY is 2, COMPARE_FIXED is 1, and anything else, including null, is 0.
            editor.putInt("SurveySettings.Survey.RTPKFixMode",
                    _RTPKFixMode == RTPKFixMode.RTPK_ONLY ? 2 : _RTPKFixMode == RTPKFixMode.COMPARE_FIXED ? 1 : 0);

            editor.putBoolean("SurveySettings.UseBluetoothRemoteControlControlForSurvey", _isUseBluetoothRemoteControl);
            editor.putBoolean("SurveySettings.UseKeyboardControlForSurvey", _isUseKeyboardForSurvey);
            editor.putBoolean("SurveySettings.UseVolumeButtonToLockScreenTouch", _isLockScreenEnabled);
            editor.putBoolean("SurveySettings.UseVoiceCommands", _useVoiceCommands);

            editor.putInt("SurveySettings.ShowSatelliteVariant", getShowSatelliteVariantIndex());

            // commit writes synchronously, so the preferences are on disk before the INI files are
            // written.
            editor.commit();
        }

        // The preference block is skipped when ctx is null, but the INI text is still built and
        // written to both files below.
        String s = settingsToTextForIni();
        if (styleName == null || styleName.length() == 0)
            styleName = "Default Settings";
        saveLastSurveySettingsFileName();

        // The two writes are separate statements, so the style file is attempted even if the first
        // write fails. The result of saveLastSurveySettingsFileName is not part of the return
        // value.
        boolean b1 = TextFile.saveTextFile(NewSurveySettingsFile(), s);
        boolean b2 = TextFile.saveTextFile(SurveySettingsStyleFile(), s);

        // Reports success only when both settings files were written.
        return b1 && b2;
    }

    /**
     * Fills either the base or the rover fields, never both. It marks that side as set and adds
     * the antenna to the recent list.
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
        // The recent-antenna entry is marked slant only for SLANT, so a null type counts as
        // vertical.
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

    public void setCoordinateTarget(Coordinate coordinate)
    {
        SelectedPoint target = new SelectedPoint();
        // The same Coordinate instance passes through toCWS and is then handed to the new target.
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

    /**
     * NaN from the lookup means the position has no time. The current value is then kept and false
     * is returned.
     */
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
     * Targets the first design point, in list order, that has no stakeout record. If there are no
     * design points or all have been staked, the target is left unchanged.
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
     * Dispatch is by ordinal, so it depends on the declaration order of StakeoutLineMethod.
     * Ordinals 0 and 1 give a straight line, 2 and 3 an arc from centre and point, 4 a three-point
     * arc, and 5 an alignment. Reordering or inserting constants silently changes which target is
     * computed, and any other ordinal leaves the target untouched.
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

    public final void setAlignmentTargetBySettings()
    {
        if (_target == null)
            _target = new SelectedPoint();
        String target_name = targetLineNameBySettings();
        // Without a road, the target is created but neither its name nor its coordinate is
        // changed. This differs from the arc methods, which always set the name.
        if (_target_road != null) {

            _target.setCooordinate(_target_road.computeStation(_target_line_along, _target_line_accross));
            _target.name = target_name;
        }
    }

    public final void setArc2TargetBySettings()
    {
        if (_target == null)
            _target = new SelectedPoint();
        String target_name = targetLineNameBySettings();
        _target.name = target_name;
        // The name is set even when a point is missing, so the target can carry the new name with
        // its previous coordinate.
        if (_target_arc2_pc != null && _target_arc2_pt != null &&
                _target_arc2_pc.getCooordinate() != null  && _target_arc2_pt.getCooordinate() != null)
        {

            // The radius is the distance from the arc centre to the arc point.
            double radius = CoGoMath.InverseTaskDistance(_target_arc2_pc.getCooordinate(),
                    _target_arc2_pt.getCooordinate());
            // computePointOnArc is given a clone, not the centre coordinate held by
            // _target_arc2_pc.
            Coordinate clonedCenterOfArc = _target_arc2_pc.getCooordinate().clone();
            Coordinate p1_on_arc = computePointOnArc(
                            clonedCenterOfArc, radius, _target_arc2_pt.getCooordinate());
            _target.setCooordinate(p1_on_arc);
        }
    }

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
            // When no arc fits the three points, the target keeps its previous coordinate but
            // already carries the new name.
            if (ok)
            {
                Coordinate p1_on_arc = computePointOnArc(
                        cp.center, cp.dRadius, _target_arc3_1.getCoordinateClone());
                _target.setCooordinate(p1_on_arc);
            }
        }
    }
}
