package com.eldenia.survey;

import android.content.Context;
import android.graphics.Color;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.ThemeUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;

public class SurveySettings {

    public static String[] antennaIDs() {
        return AntennaDB.getInstance().getAntennaIds();
    }

    public static String[] antennaNames() {
        return AntennaDB.getInstance().getAntennaNames();
    }
	public String antennaIdByPosition(int position) {
		String ids[] = antennaIDs();
		// Returns an empty string when the position is outside the id list.
		return position >= 0 && position < ids.length ? ids[position] : "";
	}

    // The offered rates depend on the maximum logging rate of the receiver
    public static double[] loggingRates() {
        // Entries are intervals in seconds, and the shortest one equals 1 / _maxLogRateHz; 100 Hz
        // starts at 0.01 s. Any rate not listed, including an unset 0, starts at 1 s. Float
        // literals such as 0.02f widen to about 0.0199999996, which still lies within the 1e-3
        // tolerance of findIndexForDoubleValue.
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
    public static int[] occupationTimesPP() {
        // Values are in seconds; 3600 is 1 h and 172800 is 48 h. An unlisted value falls back to
        // index 0 (60), and the default 3600 is at index 9.
        return new int[] {60, 120, 180, 300, 600, 900, 1200, 1800, 2700, 3600, 7200, 10800, 14400, 18000, 21600, 28800, 36000, 43200, 54000, 64800, 86400, 129600, 172800, -1};
    }
    public static int[] occupationTimesRTK() {
        // -1 is at index 0, so an unlisted value selects the same entry as -1. The default of 10
        // is at index 5.
        return new int[] {-1, 1, 2, 3, 5, 10, 15, 20, 30, 45, 60, 100, 120, 180, 200, 300, 500};
    }

    public static double[] hybridRTKTimes() {
        // The order is not ascending: 10, 30 and 60 seconds come after 7200 (2 h). The default
        // _hybridRTKTime of -1 matches index 0.
        return new double[]{-1, 5*60 , 7*60, 10*60, 15*60, 20*60, 25*60, 30*60, 45*60, 60*60, 2*60*60, 10, 30, 60};
    }


    public static int[] RTPKTimes() {
		return new int[] {-1, 10, 20, 30, 60, 90, 120, 150, 180, 240};
	}

    public boolean canRotateTSIcon() {return _ts_rotate_icon; }

	public boolean _useHeightFilter = false;

	public boolean _trajectoryAsPoints= false;

    public boolean _isShowCompassLevels = false;
    public boolean _isInCompassCalibration = false;
    public boolean _isCompassCalibration15Asked = false;
    public boolean _isCompassCalibration30Asked = false;
    public boolean _isCompassCalibration50Asked = false;
    public boolean _isCompassCalibration65Asked = false;
    public boolean _isCompassCalibration80Asked = false;
    public boolean _isCompassCalibration100Asked = false;
    public int _levelsCurrentEdge = 0;

    public boolean _isInLevelsCalibration = false;
    public boolean _isLevelsCalibration15Asked = false;
    public boolean _isLevelsCalibration100Asked = false;

    public boolean _isShowV6Engines = false;

    public StakeoutInfoDetails _stakeoutInfoDetails = StakeoutInfoDetails.ALL;
    public NE_AlongAcross  _dnde_alongacross = NE_AlongAcross.dNdE;
    public boolean _stakeoutViewPlusMinus = false;
    public int _stakeoutInfoTextSize= 4;
    public int _stakeoutInfoTextLabels= 0;

    public boolean _stakeoutAutoMagnet= false;
    public final double _stakeoutAutoMagnetArea= 50;
    public double _stakeoutAutoMagnetChangeDistanceTolerance= 0.5;

	public int _offset_type= 0;
	public double _offset_distance1= 0;
	public double _offset_distance2= 0;
	public boolean _offset_right= true;
	public double _offset_angle= 0;
    public double _offset_vertical_offset= 0;
    public double _longDistanceDTT= 6.0;

    public static int CourseSourceToInt(CourseSource source) {
        // The round trip with IntToCourseSource holds only while the enum's ordinals 0 to 3 are
        // NOTHING, COMPASS, VELOCITY_OR_COMPASS and ANDROID; an ordinal above 3 gives -1, which
        // reads back as NOTHING, and a null source throws.
        switch (source.ordinal()) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
        }
        return -1;
    }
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
     * Stored values are 1-based, and any unknown value falls back to TWO_POINTS.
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
    public static int StakeoutLineMethodToInt(StakeoutLineMethod method) {
        // Stored values are the ordinal plus one, so ordinal 2 is stored as 3. Ordinal 0 and any
        // ordinal above 5 both give 1, which reads back as TWO_POINTS. The enum order must stay in
        // step with StakeoutLineMethodFromInt.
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

    public boolean _is5HzMode = false;

    public boolean _verifyMode = false;
	public int _verifyNumberOfEpochsInGroup= 10;
	public int _verifyNumberOfGroups= 3;
	public double _verifyGroupTolerance= 0.05;
	public double _verifyTolerance = 0.05;
	public int _verifyNumberOfEpochsToSkipBetweenGroups = 0;
    public boolean _isLiftAndTiltMode = false;
    public boolean _isFastSurvey = false;

    public boolean _isMultiRTKMode = false;
    public int _minimalNumberOfRTKEngines = 0;

	public boolean _isDetectBaseMovement= false;
	public boolean _isDetectRoverMovement= false;

	public double _hybridRTKTime= -1;
	public boolean _isKeepDescriptionsAfterSurvey= false;

    public SurveyControlOrientation _surveyControlOrientation= SurveyControlOrientation.SURVEY_ON_BOTTOM;
    public int _surveyButtonColor= 0;
    public boolean _showNameView = true;
    public boolean _showDescriptionView = true;
    public boolean _expandDescriptionView = true;

    public boolean _showCodeView = true;
    public boolean _showMoreSurveyControls = true;
    public boolean _showSurveyingInfo = true;
    public boolean _showCoordinatesInSurveying = true;
    public boolean _showAditionalView = false;
    public boolean _translucentControls = false;
	// Survey/stakeout on map
	public boolean _surveyStakeoutOnMap = true;

    public boolean _isHandleGestures = true;
    public boolean _surveyStakeoutOnMapPrev = true;
    public boolean _restoreSurveyStakeoutOnMapPrev = false;
    public boolean _debugIMU= false;
    public boolean _startStopRawFileIMU = false;
    public boolean _imuAutoStop = true;
    public boolean _isLockScreenEnabled = false;
    public boolean _isScreenLocked = false;

    public DuplicatePointStrategy _duplicatePointStrategy = DuplicatePointStrategy.STOP;

    public ShowSatelliteVarians _showSatelliteVariant = ShowSatelliteVarians.ShowSatsTotal;
    public boolean _useVoiceCommands = false;
    public boolean _isVoiceCommandsToStart = false;
    public boolean _isVoiceCommandsToStop = false;
    public boolean _isCodeRequired = false;
	public boolean _isAveragMode = false;
	public boolean _isAveraging = false;
	public int _RTPKTime= -1;

	public RTPKFixMode _RTPKFixMode = RTPKFixMode.FIRST_FIX;
	public boolean _RTPKRemoveFiles = true;
	public double _RTPKRTKDifference = 0.1;

    public boolean _isShowBatteryPercentage = false;

    public boolean _isUseGroupedMenu = true;
    public int _qgrid_method = -1;
    public boolean _isShowStakoutCoordinateTrail = false;

    public int _reSurvey= -1;
    public int _resurveyDelay= 0;
    public int _pointSurved= 0;
    public boolean _isControlPoint= false;

    public boolean _isInSession = false;

    public SurveyType _surveyType = SurveyType.STATIC;
    public SurveyButton _surveyButton= SurveyButton.POINT;

    public boolean _isFileLogging = true;
    public boolean _isLogBaseCorrection = false;
    public boolean _isWriteEventsInNewForm = false;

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

    public double _ts_hr= 0.0;
    public double _ts_hr_const= 0.0;

    public double _PortLoggingRate= 1.0;
    public double _FileLoggingRate= 5.0;
    public int _occupationTimePP= 3600;
    public int _occupationTimeRTK= 10;

    // Receiver files management fields
    public ArrayList _receiverFiles= new ArrayList();
    /**
     * Date(0) is the Unix epoch and serves as the unset time.
     */
    public Date _startTime= new Date(0);
    public Date _endTime= new Date(0);

    public EpochFilter _useEpochs= EpochFilter.FIXED_ONLY;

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
                File oldFile = new File(folder, name);
                // replace removes every ".ini.ini", so "x.ini.ini" becomes "x.ini". If that name
                // already exists, the old file is deleted rather than renamed.
                File newFile = new File(folder, name.replace(".ini.ini", ".ini"));
                if (oldFile.exists()) {
                    if (newFile.exists())
                        FileFunctions.deleteFile(oldFile);
                    else
                        FileFunctions.renameFileTo(oldFile, newFile);
                }
            }
        }
        // Runs after the rename pass, so a style that was just renamed already exists and is not
        // overwritten. Only missing files are copied, so existing files with bundled names keep
        // their content.
        String[] assetFiles = FileFunctions.enumerateFilesInAsset(context, "surveysettings");
        for (String name : assetFiles) {
            File file = new File(folder, name);
            if (!file.exists())
                FileFunctions.copyFileFromAssets(context, "surveysettings/" + name, file);
        }
    }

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
	 * Synchronized so that concurrent callers cannot create two instances.
	 */
	public static synchronized SurveySettings getInstance() {
		//Initialize a single SurveySettings instance
		if (_instance == null) {
			_instance = new SurveySettings();
		}
		return _instance;
	}

	/**
	 * The next getInstance builds a fresh instance, which reloads everything from disk.
	 */
	public static synchronized void freeInstance() {
		_instance = null;
	}

    /**
     * An unmatched value returns 0, which cannot be told apart from a match on the first entry.
     */
    public static int findIndexForDoubleValue(double value, double values[]) {
        for (int i = 0; i < values.length; i++)
            if (Math.abs(values[i] - value) < 1e-3)
                return i;
        return 0;
    }
    public static int findIndexForIntValue(int value, int values[]) {
        for (int i = 0; i < values.length; i++)
            if (values[i] == value)
                return i;
        return 0;
    }
    /**
     * This is a substring match, so the first entry containing the value wins. An empty value
     * always gives index 0, and a null value throws.
     */
    public static int findIndexForStringValue(String value, String values[]) {
        for (int i = 0; i < values.length; i++)
            if (values[i].indexOf(value) >= 0)
                return i;
        return 0;
    }

    public File SurveySettingsStyleFile() {
        String fileName = styleName;
        // This also writes the fallback back into styleName, so later calls see "Default
        // Settings".
        if (fileName == null || fileName.length() == 0)
            fileName = styleName = "Default Settings";
        if (!fileName.endsWith(".ini"))
            fileName += ".ini";
        return new File(FileFunctions.getSurveySettingsFolder(), fileName);
    }

	public File NewSurveySettingsFile() {
		return new File(FileFunctions.getSettingsFolder(), "SurveySettings.ini");
	}

    // Cuts the name to 31 characters and replaces characters not allowed in file names
    public static String correctFileName(String fileName) {
        // Truncation happens before replacement, so the result never exceeds 31 characters; "my
        // file:1" becomes "my_file_1".
        final String INVALID_CHARACTERS = " ,{}()@&\"/\\:<>";
        if (fileName.length() > 31)
            fileName = fileName.substring(0, 31);
        for (int i= 0; i < INVALID_CHARACTERS.length(); i++) {
            if (fileName.indexOf(INVALID_CHARACTERS.charAt(i)) != -1)
                fileName = fileName.replace(INVALID_CHARACTERS.charAt(i), '_');
        }
        return fileName;
    }

    public static String generateNextFileName(String fileName) {
        // The "log" fallback bypasses correctFileName and NameGenerator, which keeps the field
        // initializer free of those calls.
        if (fileName == null || fileName.length() == 0) {
            fileName = "log";
        } else {
            fileName = NameGenerator.generateNextName(fileName);
            fileName = correctFileName(fileName);
        }
        return fileName;
    }

    public static String generateNextSiteName(String siteName) {
        //Generate next site name based on the given name
        if (siteName==null || siteName.length() == 0)
            return "1";
        else {
            // A total station uses its own point naming; every other device uses the GNSS point
            // naming.
            boolean tsPoint = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
            JobDB jobDB = JobDB.getInstance();
            return tsPoint ? jobDB.generateNextTSPointNameForAdd(siteName) : jobDB.generateNextPointName(siteName);
        }
    }

    /**
     * Static, so it changes the rates offered by every instance.
     */
    public static void setMaxLogRate(int maxLogRate) {
        _maxLogRateHz = maxLogRate;
    }

    public int TRANSPARENT() {
        // Both results are fully transparent and differ only in RGB: 0 versus 0x00FFFFFF.
        return ThemeUtils.isBlackTheme() ? 0 : Color.argb(0, 255, 255, 255);
    }

    public static SurveySettings getSurveySettingsForStyle(String styleNameWithoutExtension) {
        // replace removes every ".ini", so "a.ini.ini" becomes "a". SurveySettingsStyleFile
        // appends the extension again.
        if (styleNameWithoutExtension != null && styleNameWithoutExtension.endsWith(".ini"))
            styleNameWithoutExtension = styleNameWithoutExtension.replace(".ini", "");
        SurveySettings c = new SurveySettings();
        c.styleName = styleNameWithoutExtension;
        // The constructor has already restored SurveySettings.ini, so the style file is applied on
        // top of those values.
        c.restoreSettings(null, c.SurveySettingsStyleFile());
        return c;
    }
    /**
     * Field initializers run before this body, so values set here win; _stakeoutInfoTextSize ends
     * as 0, not 4.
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

        loadLastSurveySettingsFileName();

		// Runs last so that values read from SurveySettings.ini override the defaults set above.
		restoreSettings(null, NewSurveySettingsFile());
	}

}
