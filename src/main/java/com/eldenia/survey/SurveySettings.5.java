package com.eldenia.survey;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.storage.DescriptionInfo;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.MapSettings;

import java.io.File;
import java.util.ArrayList;

public class SurveySettings
{
	public enum StakeoutLineMethod
	{
		TWO_POINTS, POINT_AND_AZIMUTH, ARC2_PC_PT, ARC2_PC_R, ARC3, ALIGNMENET;
	}

	public enum EpochFilter
	{
		FIXED_ONLY, FLOAT_DGPS, ALL;
	}

	public enum TSSurveyMeasurementType
	{
		ANGLES_AND_COORDINATES, ANGLES_ONLY, COORDINATES_ONLY;
	}

	public enum SurveyButton
	{
		OFF, POINT, TRAJECTORY, OFFSET_OFF_LINE, OFFSET_ALONG_LINE, OFFSET_INTERSECTION, OFFSET_TRAVERSE, OFFSET_PERPENDICULAR, OFFSET_AVERAGE, FAST_TRAJECTORY, STAKEOUT_POINT, STAKEOUT_LINE, STAKEOUT_SURFACE;
	}

	public enum ReceiverFileCheck
	{
		OK, EMPTY, TOO_LONG, WRONG_CHAR;
	}

	public float _maximumCorrectedTiltAngle, _maximumUncorrectedTiltAngle;
	public boolean _useHeightFilter, _isShowCompassLevels, _isRejectEpochsByLevels,
			_isCompassLevelsAvailableInReceiver, _isCompassLevelsAvailableInController,
			_isCompassCalibratedOK, _isLevelsCalibratedOK;

	/**
	 * The index follows the enum declaration order, and null maps to 0.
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
	 * A new array is built on every call, so callers may modify it.
	 */
	public double[] rejectByHRMSValues()
	{
		return new double[] { 0, 0.005, 0.01, 0.015, 0.020, 0.030, 0.040,
				0.050, 0.070, 0.10, 0.15, 0.30, 0.50, 1, 2, 3, 5, 10 };
	}

	public double[] rejectByVRMSValues()
	{
		// VRMS offers the same choices as HRMS.
		return rejectByHRMSValues();
	}
	
	public double[] rejectByPDOPValues()
	{
		return new double[] { 0, 1.3, 1.5, 1.7, 2.0, 2.3, 2.5, 2.7, 3.0,
				3.3, 3.5, 3.7, 4.0, 5.0, 7.0, 10.0, 15.0, 20.0, 25.0, 30.0 };
	}
	


	public SelectedPoint getTarget() {return _target;}
	/**
	 * A missing file, key or value gives "Default Settings".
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

		// Every ".ini" occurrence is removed, not only a trailing one.
		styleName = styleName.replace(".ini", "");
	}
	/**
	 * The theme decides the color unless controls are translucent over the map. Then the color is
	 * chosen to contrast with the map background.
	 */
	public int getTextColor()
	{
		int textColor = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
		if (_translucentControls && _surveyStakeoutOnMap)
		{
			MapSettings ms = MapSettings.getInstance();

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

				// A transparent DXF background is treated as dark.
				if (bckColor == Color.BLACK || bckColor == Color.TRANSPARENT)
					return Color.WHITE;

				if (bckColor == Color.WHITE || bckColor == -1)
					return Color.BLACK;

				if (bckColor == Color.LTGRAY)
					return Color.WHITE;

				if (bckColor == Color.DKGRAY)
					return Color.BLACK;


				// Each channel is flipped within 0..255 and alpha is dropped. For example,
				// background rgb(200, 50, 10) gives rgb(55, 205, 245).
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
	public int getTextColor2()
	{
		int textColor = getTextColor();
		int rgb = getBackgroundColor();
		// Color.rgb forces alpha to 0xFF, so the comparison with the text color ignores the
		// background's transparency.
		int backgroundColor = Color.rgb(Color.red(rgb), Color.green(rgb), Color.blue(rgb));
		
		// Only an exact match is replaced. The fallback comes from the active context's theme, or
		// a fixed dark green when no context is active.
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
	public int getUseEpochForLongDistanceStakeoutByPosition() {
		// The index follows the EpochFilter declaration order, and null maps to 2.
		if (_useEpochsForLongDistanceStakeout==EpochFilter.FIXED_ONLY) return 0;
		if (_useEpochsForLongDistanceStakeout==EpochFilter.FLOAT_DGPS) return 1;
		return 2;
	}

	public int getUseEpochPosition() {
		if (_useEpochs==EpochFilter.FIXED_ONLY) return 0;
		if (_useEpochs==EpochFilter.FLOAT_DGPS) return 1;
		return 2;
	}
	
	
	/**
	 * Surface stakeout never has a next target, and line stakeout has one only with offsets. Point
	 * stakeout always reports one, though nextTarget may find none.
	 */
	public boolean hasNextTarget()
	{
		if (isSurfaceStakeout()) return false;
		if (isLineStakeout()) return _hasOffsets;
		return true;
	}
	public boolean hasQuickGrid()
	{
		// A negative method means no quick grid. A grid also needs at least one delta array.
		if (_qgrid_method<0) return false;
		if (_qgrid_deltas_blh==null && _qgrid_deltas_neh==null) return false;
		return true;
	}
	public boolean iUseVolumeButtonToLockScreenTouch()
	{
		return _isLockScreenEnabled;
	}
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
	public boolean isEpochOkByHRMS(double hrms)
	{
		// A limit below 1 mm turns the check off, so the 0 entry of rejectByHRMSValues means no
		// rejection.
		if (_rejectHRMS < 0.001) return true;
		return hrms < _rejectHRMS;
	}
	public boolean isEpochOkByHeightFilter(double height)
	{
		if (!_useHeightFilter) return true;
		// The window is open. With height 100 and range 0.5, 99.6 passes but 100.5 is rejected.
		return Math.abs(_heightFilterHeight-height) < _heightFilterRange;
	}
	public boolean isEpochOkByPDOP(double hdop, double vdop)
	{
		// A limit below 0.01 turns PDOP filtering off, so the 0 entry of rejectByPDOPValues means
		// no rejection.
		if (_rejectPDOP < 0.01) return true;
		// Combined DOP is sqrt(hdop² + vdop²). For example, hdop 1.2 and vdop 1.6 give 2.0, which
		// passes a limit of 2.3 but fails a limit of 2.0.
		return Math.sqrt(hdop*hdop+vdop*vdop) < _rejectPDOP;
	}
	/**
	 * _verifyMode overrides _useEpochs and accepts only quality 4. Otherwise FIXED_ONLY accepts 4
	 * or 8, FLOAT_DGPS accepts anything above 1, and ALL accepts anything above 0.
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
	public boolean isEpochOkBySolutionTypeLongDistanceStakeout(int quality)
	{
		// This filter only widens acceptance, since epochs passing the normal filter always pass.
		// Its own FIXED_ONLY accepts only 4, so quality 8 passes only through the normal filter.
		if (isEpochOkBySolutionType(quality)) return true;
		if (_useEpochsForLongDistanceStakeout==EpochFilter.FIXED_ONLY)
			return (quality==4);
		if (_useEpochsForLongDistanceStakeout==EpochFilter.FLOAT_DGPS)
			return (quality>1);
		return quality > 0;
	}
	public boolean isEpochOkByTilt(GPSEpoch epoch)
	{
		LevelQ levelQ;
		if (isUseCompassAndLevelsFromController())
			levelQ = epoch.levelq_controller;
		else
			levelQ = epoch.levelq_receiver;
		// When the selected source gives no usable level data, tilt never rejects the epoch.
		if (levelQ == null || !levelQ.hasQ) return true;

		double combinedAngle = DEG2RAD.Rad2Deg(Math.abs(levelQ.getMaxInclination()));

		if (_isDoPositionCorrectionByLevels)
		{
			// With position correction on, a maxW magnitude above 1.1 rejects the epoch before the
			// angle is checked.
			if (Math.abs(levelQ.maxW) > 1.1) return false;
		}

		if (_isDoPositionCorrectionByLevels)
		{
			// The limit depends on whether correction is applied, and both comparisons are strict.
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
	public boolean isReceiverFileExist(String filename)
	{
		if (filename == null) return false;
		// _receiverFiles must not be null. Null entries and unnamed entries are skipped, and
		// matching is exact and case-sensitive.
		for (ReceiverFileInfo rfi : (ArrayList<ReceiverFileInfo>) _receiverFiles)
		{
			if (rfi == null || rfi.filename == null) continue;
			if (rfi.filename.equals(filename)) return true;
		}
		return false;
	}
	public ReceiverFileCheck isReceiverFileNameCorrect(String filename)
	{
		if (filename == null || filename.length() == 0)
			return ReceiverFileCheck.EMPTY;
		// The loop bound 14 is the length of the forbidden-character list, so both must change
		// together.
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
	public boolean isRoadStakeout()
	{
		// Road stakeout is line stakeout using the ALIGNMENET method.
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
	 * Returns true only when a target was set. For lines, along 10 with step 5 becomes 15, and the
	 * target is recomputed.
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
	public boolean nearestTarget(Coordinate cMarker){
		if (isPointStakeout())
		{
			SelectedPoint p = findNearestPointTarget(cMarker);
			if (p != null)
			{
				// Returns false when the nearest point is already the target, so no change is
				// reported.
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
			// Unlike nextTarget, this clears the field without going through setTarget.
			_target = null;
		}
		return false;
	}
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
	public ArrayList readPreviousDescriptions()
	{
		ArrayList arr = new ArrayList();
		DescriptionInfo[] lastDescriptions = JobDB.getInstance().getLastDescriptions();
		if (lastDescriptions!=null){
			int isz = lastDescriptions.length;
			for (int i=0; i<isz; ++i){
				DescriptionInfo dinf = lastDescriptions[i];
				// Blank descriptions are dropped and the rest are trimmed. Order and duplicates
				// are kept.
				if (dinf.text.trim().length()>0){
					arr.add(dinf.text.trim());
				}
			}
		}
		return arr;
	}
	
	
	public TSSurveyMeasurementType _ts_measurement_type = TSSurveyMeasurementType.ANGLES_AND_COORDINATES;
	public SelectedPoint _target;
	public SurveyButton _surveyButton;
	public StakeoutLineMethod _stakeoutLineMethod = StakeoutLineMethod.TWO_POINTS;
	public boolean _hasOffsets = true;
	public double _target_line_along = 0;
	public double _target_line_step = 1;

	public boolean _verifyMode;
	public boolean _isMultiRTKMode;
	public boolean _isDetectBaseMovement, _isDetectRoverMovement, _isKeepDescriptionsAfterSurvey;
	public boolean _translucentControls;
	public boolean _surveyStakeoutOnMap;
	public boolean _isHandleGestures;
	public boolean _isLockScreenEnabled;
	public boolean _isScreenLocked;
	public boolean _useVoiceCommands;
	public int _qgrid_method;
	public double[] _qgrid_deltas_neh;
	public double[] _qgrid_deltas_blh;

	public boolean _isShowStakoutCoordinateTrail;

	public boolean _isWriteEventsInNewForm;
	public ArrayList _receiverFiles;
	public EpochFilter _useEpochs, _useEpochsForLongDistanceStakeout;
	public double _rejectHRMS, _rejectVRMS, _rejectPDOP;
	
	public double _heightFilterHeight, _heightFilterRange; 
	public float _trajectoryLengthFilter;
	public boolean _isUseCompassLevelsReceiver, _isUseCompassLevelsController;
	public boolean _isDoPositionCorrectionByLevels;
	public boolean _isUseBluetoothRemoteControl, _isUseKeyboardForSurvey;
	public boolean _isShowV6Engines;
	public String styleName;

}
