package com.eldenia.survey;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.utils.SurveyDebug;
import java.util.ArrayList;

/**
 * Holds the survey, stakeout, file logging, naming, antenna and display settings as public fields,
 * and writes them out as INI text.
 */
public class SurveySettings {
	/**
	 * The active antenna used on the base receiver during the survey.
	 * 
	 * @see #_isAntennaSet_base
	 */
	public String _antennaID_base;

	/**
	 * The active antenna height used on the base receiver during the survey.
	 * 
	 * @see #_isAntennaSet_base
	 */
	public double _antennaHeight_base;

	/**
	 * The type of antenna height used on the base receiver.
	 * 
	 * @see #_isAntennaSet_base
	 * @see AntennaHeightType
	 */
	public AntennaHeightType _antennaHeightType_base;

	public double _antennaVerticalHeightOffset_base;

	public boolean _antennaUseVerticalHeightOffset_base;

	/**
	 * The active antenna used on the rover receiver during the survey.
	 * 
	 * @see #_isAntennaSet_rover
	 */
	public String _antennaID_rover;

	/**
	 * The active antenna height used on the rover receiver during the survey.
	 * 
	 * @see #_isAntennaSet_rover
	 */
	public double _antennaHeight_rover;

	/**
	 * The type of antenna height used on the rover receiver.
	 * 
	 * @see #_isAntennaSet_rover
	 * @see AntennaHeightType
	 */
	public AntennaHeightType _antennaHeightType_rover;

	public double _antennaVerticalHeightOffset_rover;

	public boolean _antennaUseVerticalHeightOffset_rover;

	// total station survey
	public double _ts_hi;

	public String _ts_prism = "";

	public double _ts_hr;

	public double _ts_hr_const;

	public int _occupationTimePP;

	public boolean _trajectoryAsPoints = false;

	public float _maximumCorrectedTiltAngle;

	public float _maximumUncorrectedTiltAngle;

	public boolean _isShowCompassLevels = false;

	public boolean _isRejectEpochsByLevels = false;

	public boolean _isConfirmPointSurvey = false;

	public boolean _isShowV6Engines = false;

	public boolean _is5HzMode;

	public boolean _verifyMode;

	public int _verifyNumberOfEpochsInGroup;

	public int _verifyNumberOfGroups;

	public double _verifyGroupTolerance;

	public double _verifyTolerance;

	public boolean _isLiftAndTiltMode;

	public boolean _isMultiRTKMode;

	public int _minimalNumberOfRTKEngines;

	public boolean _isDetectBaseMovement;

	public boolean _isDetectRoverMovement;

	public double _hybridRTKTime;

	public int _RTPKTime;

	public RTPKFixMode _RTPKFixMode;

	public double _RTPKRTKDifference;

	public boolean _isKeepDescriptionsAfterSurvey;

	public boolean _offset_right;
	public boolean _isCodeRequired;

	public int _elevationMask;

	public double _heightFilterHeightCWS;

	public SurveyControlOrientation _surveyControlOrientation;

	public int _surveyButtonColor;

	// stakeout
	public StakeoutPointMethod _stakeoutPointMethod = StakeoutPointMethod.EXISTING_POINT;

	public StakeoutLineMethod _stakeoutLineMethod = StakeoutLineMethod.TWO_POINTS;

	public double _target_line_distance = 0.0;
	public double _target_line_azimuth = 0.0;
	public double _target_line_slope = 0.0;

	/**
	 * First end of the stakeout line, written to [TargetLine1]; null gives empty values there.
	 */
	public SelectedPoint _target_line1 = null;

	/**
	 * Second end of the stakeout line, written to [TargetLine2]; null gives empty values there.
	 */
	public SelectedPoint _target_line2 = null;

	public boolean _hasOffsets = true;

	public double _target_line_along = 0.0;
	public double _target_line_accross = 0.0;

	public int _target_road_defenition_type = 0;

	public String _target_road_profile_file;

	public String _target_road_centerline_file;

	public String _target_road_template_file;

	public String _target_surface_name_prefix;

	/**
	 * Written to [Target], with empty values when null.
	 */
	public SelectedPoint _target;
	/**
	 * Written to the first [PointTarget] block, with empty values when null.
	 */
	public SelectedPoint _target_point;
	public VSComplexObject _target_point_list;

	// auto/manual
	public boolean _isAutoTargetMode = false;

	public NorthType _stakeoutOrientation = NorthType.NORTH_UP;

	public AzimuthType _stakeoutAzimuthType = AzimuthType.GEODETIC;

	public CourseSource _stakeoutCourseSource = CourseSource.COMPASS;

	public boolean _isAutoApplyStakeout = false;

	public boolean _isAudioStakeoutEnabled = false;

	public StakeoutInfoDetails _stakeoutInfoDetails;

	public NE_AlongAcross _dnde_alongacross;

	public boolean _stakeoutViewPlusMinus;

	public int _stakeoutInfoTextSize;

	public int _stakeoutInfoTextLabels;

	public SelectedPoint _qgrid_sp1;

	public SelectedPoint _qgrid_sp2;

	public Coordinate _qgrid_base;

	/**
	 * Three values each, read at indexes 0 to 2 when written to [QGrid].
	 */
	public double[] _qgrid_deltas_neh;
	public double[] _qgrid_deltas_blh;

	public int _qgrid_method;

	public IMUMode _useIMU;
	public boolean _debugIMU;
	public boolean _startStopRawFileIMU;
	public boolean _imuAutoStop;

	public ReceiverWorkThread.CSFromVRS _isUseCSFromVRS;
	/**
	 * Only the first five entries are written, under [Antennas].
	 */
	public String[] _lastAntennas;

	public boolean _showNameView; // name
	public boolean _showDescriptionView; // description
	public boolean _expandDescriptionView; // expanded description content
	public boolean _showCodeView; // code

	public boolean _showMoreSurveyControls; // show more survey controls
	public boolean _showSurveyingInfo; // show surveying info
	public boolean _showCoordinatesInSurveying; // show coordinates

	public boolean _showAditionalView; // show additional views

	public int _additionalIndexesOnScreen;

	/**
	 * Entries are read as Strings; null and empty ones are skipped when written.
	 */
	public ArrayList _additionalViewIndexes;

	public boolean _translucentControls; // translucent survey controls

	public boolean _surveyStakeoutOnMap; // map in survey and stakeout

	public boolean _isHandleGestures;

	public boolean _isLockScreenEnabled;

	public boolean _useVoiceCommands;

	public boolean _isConfirmPointStakeout = true;

	// file logging
	public boolean _isFileLogging;
	public boolean _isLogBaseCorrection;
	public boolean _isWriteEventsInNewForm;
	public String _fileName;
	public double _FileLoggingRate;

	// naming
	public String _pointName;
	public String _pointDescription;
	public String _pointCode;

	public boolean _isShowStakoutCoordinateTrail;

	/**
	 * Serialises the settings as INI text, where each section is a bracketed header, then
	 * key=value lines, then a blank line. Booleans appear in two forms. Most keys use 1/0, but
	 * where the field is concatenated directly the value is true/false, as for
	 * IsFileLogBaseCorrections, WriteEventsInNewForm, KeepDescriptionAfterSurvey, HasOffsets and
	 * SurveyStakeoutOnMap, so a reader must accept both. Doubles use Java's own text form, so a
	 * height of 2 is written as "2.0". Key names, spellings such as "Titl", "Defenition" and
	 * "Stakou" included, are the file format and change it if edited.
	 */
	public String settingsToTextForIni() {
		// numbered entries of the non-empty additional view indexes
		String aiv = "";
		int c = 1;
		// The list must be non-null and hold only Strings, or this loop throws. Null and empty
		// entries are skipped without using up a number, so ["A", "", "B"] is written as "1=A" and
		// "2=B", and the written keys are not list positions.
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
		// A null file name is written as an empty value.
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
		// Only VERTICAL gives 0; every other type, and null, gives 1.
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
		// FIXED_ONLY is 0, FLOAT_DGPS is 1, and any other value, null included, is 2.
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
		// The float is cut toward zero, so 12.9 degrees is written as 12 and the fraction does not
		// survive a round trip.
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
		// These codes run the other way round from the epoch filter: RTPK_ONLY is 2, COMPARE_FIXED
		// is 1, and anything else, null included, is 0.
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
		// Any value other than the three named modes, null included, is written as OFF.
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

		// Each target block checks every step of the chain, so an unset target or a missing part
		// yields an empty value instead of an exception.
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
		// X holds the northing and Y the easting.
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
		// This block has no epoch key, unlike the target and line blocks.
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

		// This header repeats the name used for the point target above, so the text carries two
		// [PointTarget] blocks. PointTargetMethod is 1 only for ENTERED_COORDINATES.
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
		// 0 stands for no point list.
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
		// Written as 1 only for NORTH_UP; AzimuthType on the next line is likewise 1 only for
		// GEODETIC.
		res += "NorthType=" + (_stakeoutOrientation == NorthType.NORTH_UP ? 1 : 0) + "\n";
		res += "AzimuthType=" + (_stakeoutAzimuthType == AzimuthType.GEODETIC ? 1 : 0) + "\n";
		res += "CourseSource=" + CourseSourceToInt(_stakeoutCourseSource) + "\n";
		res += "AutoApplyStakeout=" + (_isAutoApplyStakeout ? 1 : 0) + "\n";
		res += "ConfirmPointStakeout=" + (_isConfirmPointStakeout ? 1 : 0) + "\n";
		res += "AudioStakeout=" + (_isAudioStakeoutEnabled ? 1 : 0) + "\n";
		// ALL is 0 and anything else 1, while DNDEAlongAcross below uses 2 for ALONG_ACROSS and 1
		// otherwise, never 0.
		res += "InfoDetails=" + (_stakeoutInfoDetails == StakeoutInfoDetails.ALL ? 0 : 1) + "\n";
		res += "InfoTextSize=" + _stakeoutInfoTextSize + "\n";
		res += "InfoTextLabels=" + _stakeoutInfoTextLabels + "\n";
		res += "StakeouWithPlusMinus=" + (_stakeoutViewPlusMinus ? 1 : 0) + "\n";
		res += "DNDEAlongAcross=" +
				(_dnde_alongacross == NE_AlongAcross.ALONG_ACROSS ? 2 : 1) + "\n";
		// Same codes as EpochFilter in [Survey].
		res += "EpochFilterForLongDistanceStakeout=" +
				(_useEpochsForLongDistanceStakeout == EpochFilter.FIXED_ONLY ? 0 :
						(_useEpochsForLongDistanceStakeout == EpochFilter.FLOAT_DGPS ? 1 :
								2)) + "\n";
		res += "ShowStakoutCoordinateTrail=" + (_isShowStakoutCoordinateTrail ? 1 : 0) + "\n";

		res += "\n";

		res += "[CSFromVRS]" + "\n";
		// 1 only for RTCM3; every other value, null included, is 0.
		res += "UseCSFromVRS=" + (_isUseCSFromVRS == ReceiverWorkThread.CSFromVRS.RTCM3 ? 1 : 0) + "\n";
		// The reference frame and the RTCM3 system come from the shared ConvertAndFormat instance,
		// not from this object. Each is written as its guid or left empty.
		res += "ReferenceFrame=" +
				(ConvertAndFormat.getInstance().getReferenceFrame() != null ?
						ConvertAndFormat.getInstance().getReferenceFrame().guid : "") + "\n";
		res += "RTCM3CSID=" +
				(ConvertAndFormat.getInstance().getRTCM3CSID() != null ?
						ConvertAndFormat.getInstance().getRTCM3CSID().guid : "") + "\n";
		res += "\n";

		res += "[Antennas]" + "\n";
		// Five fixed slots. A null or shorter array leaves the missing slots empty, and entries
		// past the fifth are not written.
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
		// Only SURVEY_ON_TOP gives TOP; anything else, null included, gives BOTTOM.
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
		// Taken from SurveyDebug's current state, not from fields of this object.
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

		// The six deltas are written only if at least one array is set, and a null array is
		// written as three 0.0 values. Each set array needs at least three elements.
		if ((_qgrid_deltas_neh != null) || (_qgrid_deltas_blh != null)) {
			res += "DN=" + (_qgrid_deltas_neh != null ? _qgrid_deltas_neh[0] : 0.0) + "\n";
			res += "DE=" + (_qgrid_deltas_neh != null ? _qgrid_deltas_neh[1] : 0.0) + "\n";
			res += "DH=" + (_qgrid_deltas_neh != null ? _qgrid_deltas_neh[2] : 0.0) + "\n";
			res += "DB=" + (_qgrid_deltas_blh != null ? _qgrid_deltas_blh[0] : 0.0) + "\n";
			res += "DL=" + (_qgrid_deltas_blh != null ? _qgrid_deltas_blh[1] : 0.0) + "\n";
			res += "DA=" + (_qgrid_deltas_blh != null ? _qgrid_deltas_blh[2] : 0.0) + "\n";
		}

		// Unlike the target blocks, nothing here is null-guarded. The point's data source, the
		// cloned coordinate and its csid must all be non-null, or this throws.
		if (_qgrid_sp1 != null) {
			Coordinate sp1coo = _qgrid_sp1.getCoordinateClone();

			res += "SP1_TYPE=" + SelectPointDataSource.typeToString(_qgrid_sp1.dataSource.type) + "\n";
			res += "SP1_NAME=" + _qgrid_sp1.getName() + "\n";
			res += "SP1_N=" + sp1coo.n() + "\n";
			res += "SP1_E=" + sp1coo.e() + "\n";
			res += "SP1_H=" + sp1coo.h() + "\n";
			res += "SP1_CSID=" + sp1coo.csid.toString() + "\n";
		}

		// Same preconditions as the first point.
		if (_qgrid_sp2 != null) {
			Coordinate sp2coo = _qgrid_sp2.getCoordinateClone();

			res += "SP2_TYPE=" + SelectPointDataSource.typeToString(_qgrid_sp2.dataSource.type) + "\n";
			res += "SP2_NAME=" + _qgrid_sp2.getName() + "\n";
			res += "SP2_N=" + sp2coo.n() + "\n";
			res += "SP2_E=" + sp2coo.e() + "\n";
			res += "SP2_H=" + sp2coo.h() + "\n";
			res += "SP2_CSID=" + sp2coo.csid.toString() + "\n";
		}

		// The base csid must be non-null.
		if (_qgrid_base != null) {
			res += "BASE_N=" + _qgrid_base.n() + "\n";
			res += "BASE_E=" + _qgrid_base.e() + "\n";
			res += "BASE_H=" + _qgrid_base.h() + "\n";
			res += "BASE_CSID=" + _qgrid_base.csid.toString() + "\n";
		}
		// The text ends with two blank lines.
		res += "\n";
		res += "\n";
		return res;
	}
}
