package com.eldenia.survey;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.google.gson.Gson;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.SurveyInfoNotes;
import com.eldenia.communication.rtcm3cs.RTCM3CSExtractor;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.rtpk.RTPKResult;
import com.eldenia.rtpk.SolutionType;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.MediaFileInfo;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSMeasurement;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.TSStation;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.NtripServer;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import android.util.Log;
import com.eldenia.cs.CSGUID;
import com.eldenia.survey.SurveySettings.IMUMode;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.survey.ntripclient.Statistic;
import com.eldenia.utils.communication.UtilsEpoch;
import com.eldenia.utils.internationalization.T;
import android.app.Activity;
import android.content.Intent;
import com.eldenia.communication.ts.TSModel;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.jmate.JMateAppSettings;
import com.eldenia.jmate.gui.JMateSurveyActivity;
import java.util.Calendar;
import android.hardware.SensorEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import com.google.gson.GsonBuilder;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.cs.BLH2XYZ;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.utils.NameGenerator;
import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import android.view.View;
import android.widget.Button;
import com.eldenia.utils.ringtone.JavadRingtoneManager;
import android.widget.TextView;
import com.eldenia.communication.ReceiverModel.SurveyingDevice;
import com.eldenia.cs.CS;
import com.eldenia.cs.CS.CSType;
import com.eldenia.cws.CSFavorites;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.survey.SurveySettings.AntennaHeightType;

/**
 * Besides the survey logic, the class is a SensorEventListener for the controller's accelerometer
 * and magnetometer and forwards the computed orientation to the receiver model; the superclass
 * constructor receives the string "survey".
 */
public class SurveyModel extends com.eldenia.utils.internationalization.T implements
		MapCurrentPositionListener, SensorEventListener {
	// BEGIN Singleton Implementation

	public static synchronized void freeInstance() {
		_instance = null;
	}

	/**
	 * Created lazily under the class lock, so concurrent first calls from the UI and worker
	 * threads share one instance.
	 */
	public static synchronized SurveyModel getInstance() {
		if (_instance == null)
			_instance = new SurveyModel();

		return _instance;
	}

	/*
	 * Constructor
	 */
	public SurveyModel() {
		super("survey"); //$NON-NLS-1$
		// A fresh String object is used as the lock so that synchronizing on it cannot collide
		// with other code locking the interned empty string; _RTPKStringMutex and _RTPKResultMutex
		// are built the same way.
		_mutexCurrentTrajectory = new String("");
		_current_trajectory = null;
		_isRoverMoved = false;
		_isRTCM3CSReset = false;
		_isRoverMoveInformed = false;
		_isInResetRTK = false;
		// The default locale's language is captured once here and is not refreshed if the locale
		// changes later.
		_language = Locale.getDefault().getLanguage();

	}

	/*
	 * Local data
	 */
	public enum SurveyInfoMode {
		SURVEY_STARTING, SURVEY_STOPPING, SURVEY, SURVEY_CONFIRMATION, STAKEOUT_CONFIRMATION,
	};

	/**
	 * The survey thread keeps looping only while the status is ESM_STARTED; setting it to
	 * ESM_STOPPED from any thread ends the loop on its next pass.
	 */
	public enum ESurveyMode {
		ESM_STOPPED, ESM_STARTED
	}

	/**
	 * Result codes for storing survey points.
	 * <ul>
	 * <li>OK - there is no duplicate point.</li>
	 * <li>DUPLICATE - there is a point with the same name.
	 * </ul>
	 */
	public enum EStorePointResult {
		OK,
		HYBRID_RTK,
		DUPLICATE,
		ERROR
	}

	// created one-only instance
	public static volatile SurveyModel _instance;

	/**
	 * Text for the RTPK status line: the part of a report before '|', the ERR field of a parsed
	 * result, a fixed message for Result 1 or 2, or the messages built for the local error codes
	 * 101 and 102.
	 */
	public String _RTPKErrorString;
	/**
	 * The last result consumed by processRTPK, kept after _RTPKResult is cleared so
	 * setResultFromRTPK can read its epoch counts; guarded by _RTPKResultMutex.
	 */
	public RTPKResult _RTPKLastResult;
	/**
	 * A parsed result waiting to be applied; processRTPK sets it to null once it has been consumed
	 * or rejected.
	 */
	public RTPKResult _RTPKResult;
	/**
	 * Set by stopSurvey2 when it runs one last processRTPK pass, so that pass happens at most once
	 * per start; the start methods clear it again.
	 */
	public boolean _RTPKRunByStopButton;
	public String _RTPKString;
	/**
	 * Horizontal grid distance between the RTK average and the RTPK position computed by
	 * setResultsFromRTPKAndRTK; setResultFromRTPK sets it to zero.
	 */
	public double _RTPK_RTK_Distance;
	public SensorManager _SensorManager;
	public Sensor _accelerometer;
	/**
	 * The RTK base in use; set by readRTKBaseParameters or setDataFromRTPKResult, cleared by
	 * resetPreviousRTKBaseParameters, and copied into every stored point and trajectory header.
	 */
	public RTKBase _base;
	public Date _beginTime;
	public Context _context;
	/**
	 * Filled by updateElevationMask's worker thread before its listener is called.
	 */
	public int _elevation_mask;
	public Date _endTime;
	public Gson _gson;
	public Handler _h;
	public Handler _h2;
	public Handler _h3;
	public Handler _h4;
	public Handler _h5;
	/**
	 * Name of the second receiver file recorded for hybrid RTK and RTPK; null or empty means no
	 * such file is being recorded, which makes isHybridRTKOn false.
	 */
	public String _hybridRTKFileName;
	public boolean _isLiftAndTiltAllEpochsCollectedSoundPlayed;
	public boolean _isLiftAndTiltAnyEpochCollectedSoundPlayed;
	/**
	 * Loop conditions of the NetHub, Ntrip client, Ntrip server and RCV reconnect threads; each
	 * stop method clears its flag before dropping the client so the loop does not build a new one.
	 */
	public boolean _isReconnectNetHub;
	public boolean _isReconnectNtrip;
	public boolean _isReconnectNtripServer;
	public boolean _isReconnectRCV;
	/**
	 * Together with _lastEpochErrorStr, limits the rejection sound in processEpoch to a new error
	 * text or one repeat after more than 15 seconds.
	 */
	public Date _lastEpochErrorSoundTime;
	public String _lastEpochErrorStr;
	public ResultListener _listener;
	public ResultListener _listener2;
	public ArrayList _log_files;
	public Sensor _magneticField;
	public NetHubClient _nethub_client;
	public NtripClient _ntrip_client;
	public NtripServer _ntrip_server;
	/**
	 * Coordinate of the last stored point, converted to the CWS grid at the end of storePoint.
	 */
	public Coordinate _previous_point_coordinate;
	public RCVServer _rcv_server;
	/**
	 * Rover epoch built from the last applied RTPK solution; null until setDataFromRTPKResult
	 * succeeds and reset at every survey start.
	 */
	public TSEpoch _result_position_rtpk;
	public SolutionType _rtpk_solution;
	public String _sessionInfo;
	public ResultListener _sessionInfoResultListener;
	/**
	 * Survey type passed to the last doStartPointOrTrajectory call; the start threads read it
	 * instead of the settings.
	 */
	public SurveySettings.SurveyType _stype;
	/**
	 * Created on the thread that sets the listener or first starts a survey, so runnables posted
	 * from worker threads run on that thread; every listener callback in this class goes through
	 * it.
	 */
	public Handler _surveyStatusChangeHandler;
	/**
	 * Non-null while the survey loop thread runs; the thread clears it itself on exit, which lets
	 * startSurveyThread create a new one.
	 */
	public Thread _surveyingThread;
	public TSStation _ts_base;
	public ResultListener _updateElevationMaskNameListener;
	public ResultListener _updateRecieverFileNameListener;
	public float[] mGeomagnetic;
	public float[] mGravity;
	public float[] mOrientation;
	/**
	 * True between verify groups while the receiver RTK engine is reset and epochs are skipped;
	 * the status texts show a reset message during this time.
	 */
	public boolean _isInResetRTK = false;
	/**
	 * Number of consecutive Ntrip sessions that ended within 10 seconds; more than 5 ends the
	 * reconnect loop.
	 */
	public int _reconnectNtripAttempt = 0;
	/**
	 * Ring buffers of the last 15 lift-and-tilt samples, indexed by _average_index modulo 15;
	 * setLiftAndTiltActivation replaces them with zeroed arrays.
	 */
	public double[] _average_velocity = new double[15];
	public double[] _average_inclination_x = new double[15];
	public double[] _average_inclination_y = new double[15];
	/**
	 * Count of samples stored since activation; modulo 15 it is the next ring slot, and 15 or less
	 * means the window is not yet full.
	 */
	public int _average_index;
	public final int AVERAGE_COUNT = 15;
	public SurveyInfoMode _survey_info_mode = SurveyInfoMode.SURVEY;
	/**
	 * Set to ESM_STARTED by the survey thread and initSurveyVariablesStart, and to ESM_STOPPED by
	 * pausePointSurveying, stopPointSurveying and stopSurvey.
	 */
	public ESurveyMode _survey_status = ESurveyMode.ESM_STOPPED;
	/**
	 * True once the current averager holds a usable result; in RTK mode stopPointSurveying stores
	 * nothing while it is false.
	 */
	public boolean _isResultReady;
	/**
	 * Keeps updateRecieverFileName from starting a second receiver file-list read while one runs.
	 */
	public boolean _isReadingFileList;

	/**
	 * Lift-and-tilt gesture state written by processLiftAndTilt: ready and start while stopped,
	 * stop while surveying; processEpoch and surveyingInThread end a lift-and-tilt survey when
	 * _isLT_Stop is true.
	 */
	public boolean _isLT_Start;
	public boolean _isLT_ReadyStart;
	public boolean _isLT_Stop;
	public long _lastAutoStartTime;
	public long _lastAutoStartingRingtoneTime;
	public SurveyStatusChangeListener _surveyStatusChangeListener;
	public boolean _isGGA;
	/**
	 * Set when startSurveyThread is called while a survey thread already exists.
	 */
	public boolean _isSurveyThreadWork;
	public boolean _isLiftAndTiltActivated;
	/**
	 * Raised by stopLiftAndTiltThread; nothing in this class clears it.
	 */
	public boolean _stopLiftAndTiltThread;
	/**
	 * The last stored point, total-station point or trajectory; getLastSurveyedObject drops it
	 * once it is no longer found in the job database.
	 */
	public MapItem _lastSurveyedObject;
	public boolean _isRun;
	public boolean _isRoverMoved;
	public boolean _isRoverMoveInformed;
	public boolean _isNtripNethubRcvLog;
	public boolean _isNtripServerRcvLog;
	public boolean _hybridRTKReadySoundPlayed;
	/**
	 * -1 means no reset count was read since the survey started; the first count read is then
	 * stored without flagging a reset.
	 */
	public int _RTCM3CSResetCount = -1;
	public boolean _isRTCM3CSReset;
	/**
	 * Total-station handshake: surveyingInThread sends a measurement while
	 * _ts_measure_command_sent is false and requests the coordinate while no epoch has arrived;
	 * processEpoch clears the first and sets the second when an epoch comes in.
	 */
	public boolean _ts_measure_command_sent;
	public boolean _ts_measure_recceived;
	/**
	 * Time of the last total-station epoch seen by processEpoch or measureTS.
	 */
	public long _lastSavedRemotePointTime;
	/**
	 * RTPK scheduling: time of the last epoch-count check, the receiver epoch count at the last
	 * job start, and the latest count read.
	 */
	public long _lastRTPKCheckTime;
	public long _lastRTPKEpochCount;
	public long _RTPKEpochCount;
	/**
	 * True while an RTPK job started by processRTPK is running on the receiver.
	 */
	public boolean _isRTPKStart;
	/**
	 * -2 means the receiver's job number has not been read; startRTPKProcess results of -1 or more
	 * count as a started job, and the status text reads the receiver once while the value is -2.
	 */
	public int _RTPKJobNumber = -2;
	public String _RTPKStringMutex = new String("RTPK");
	public String _RTPKStatus = "";
	public String _RTPKFileName = "rtpk";
	/**
	 * Holds the receiver's error code or the local codes 101 (solution type rejected by the epoch
	 * filter) and 102 (RTPK and RTK positions too far apart).
	 */
	public int _RTPKError;
	/**
	 * 4 when the RTPK solution has fixed ambiguities, 3 when it has only float ones, 1 otherwise.
	 */
	public int _RTPKSolutionType;
	public String _RTPKResultMutex = new String("RTPK2");
	/**
	 * Passed to startRTPKProcess as its first argument; false for the first job after a start or
	 * after the receiver file was restarted, true after each job start.
	 */
	public boolean _isRTPKNext;
	/**
	 * Makes the IMU start script, message rates and mode go out once per connection;
	 * initAfterConnection clears it.
	 */
	public boolean _isIMUScriptIsSent;
	/**
	 * Last antenna height sent to the IMU; a new height is sent only when it differs by more than
	 * 0.0001.
	 */
	public double _lastIMUAntennaHeight;
	/**
	 * Re-entrancy guard for stopSurvey.
	 */
	public boolean _isInStoppingSurvey;
	public byte _imuLastError;
	/**
	 * readRTKBaseParameters refuses to read again within 1500 ms of this time.
	 */
	public Date _lastReadRTKBaseParameters;
	/**
	 * Settings last passed to startNtrip; restartNtrip reuses them and the IMU code checks their
	 * RTCM3 datum, geoid and grid flags to decide whether grid coordinates from the receiver are
	 * used.
	 */
	public ServerSettings _serversettings;
	public Thread _t;
	public Handler _handlerNtrip;
	public ServerSettings _settingsNetHub;
	public Thread _tNetHub;
	public ServerSettings _settingsNtripServer;
	public Thread _tNtripServer;
	public ServerSettings _rcv_settings;
	public Thread _rcv_t;

	/**
	 * _result_position is the average that becomes the stored point; the hybrid averager gets
	 * every static epoch, filtered or not, while hybrid RTK or RTPK is active; the IMU averager
	 * gets the receiver epochs read during IMU processing.
	 */
	public EpochAverager _result_position;
	public EpochAverager _result_position_hybridrtk;
	public EpochAverager _result_position_imu;
	/**
	 * Media files queued by addMedia and attached to the next stored trajectory by
	 * ManageAndAttachPhotos.
	 */
	public ArrayList _mediaNames = new ArrayList();
	/**
	 * Verify-mode groups, each an EpochAverager that keeps its epochs; the last entry is the group
	 * being filled.
	 */
	public ArrayList _verifyGroups = new ArrayList();

	/**
	 * Every epoch handed to processEpoch is counted in the total and then as accepted or rejected;
	 * the verify and RTPK paths move epochs between accepted and rejected or overwrite the counts.
	 */
	public int _total_epoch_count, _accepted_epoch_count, _rejected_epoch_count;
	public double _time;

	public String _mutexCurrentTrajectory = "";

	public SurveyTrajectory _current_trajectory;

	public String _language;

	/**
	 * Coordinate last sent as IMU reference; null makes the next start send a reference.
	 */
	public Coordinate _lastIMURefPosition;

	/**
	 * Each queued file is renamed so its text before the first underscore becomes the current
	 * point name, then stored as media linked to the given database id; e.g. IMG_0012.jpg with
	 * point P7 becomes P7_0012.jpg. Files already starting with the point name and an underscore
	 * are left as they are and get no media record. The queue is emptied even when the id is 0 or
	 * negative, so those files are no longer attached.
	 */
	public void ManageAndAttachPhotos(long surveypointid) {

		if (_mediaNames != null && _mediaNames.size() > 0) {
			if (surveypointid > 0) {
				JobDB jobdb = JobDB.getInstance();
				for (Iterator it = _mediaNames.iterator(); it.hasNext();) {
					File png = (File) it.next();
					if (png != null && png.exists()) {
						if (png.getName().startsWith(
								SurveySettings.getInstance()._pointName + "_")) {
							// already named after the point
						} else {
							// th[0] is the text before the first underscore, or the whole name
							// when there is none, in which case replaceFirst finds nothing and the
							// file keeps its name.
							String[] th = png.getName().split("_");
							File newpng = new File(png.getParentFile(),
									png.getName().replaceFirst(
											th[0] + "_",
											SurveySettings.getInstance()._pointName
													+ "_"));
							FileFunctions.renameFileTo(png, newpng);

							MediaFileInfo mfi = new MediaFileInfo();
							mfi.filename = newpng.getAbsolutePath();
							mfi.pointid = (int) surveypointid;
							mfi.pointtype = 0;
							String filenamestring = newpng.getName()
									.toLowerCase(Locale.getDefault());
							// The type comes from the lower-cased extension: .jpg and .png are
							// images, .wav and .3gp are audio, anything else stays UNKNOWN.
							mfi.mediaType = MediaFileInfo.MediaType.UNKNOWN;
							if (filenamestring.endsWith(".jpg")
									|| filenamestring.endsWith(".png"))
								mfi.mediaType = MediaFileInfo.MediaType.IMAGE;
							else if (filenamestring.endsWith(".wav")
									|| filenamestring.endsWith(".3gp"))
								mfi.mediaType = MediaFileInfo.MediaType.AUDIO;

							jobdb.storeMedia(mfi);
						}

					}

				}

			}
			_mediaNames.clear();
		}

	}

	/**
	 * Plain radians-to-degrees conversion, e.g. π/2 gives 90; used for the inclinometer angles in
	 * processLiftAndTilt.
	 */
	public double RAD2DEG(double rad) {
		return rad * 180.0 / Math.PI;
	}

	/**
	 * Recreates the queue if it was set to null.
	 */
	public void addMedia(File pngFile) {
		if (_mediaNames == null)
			_mediaNames = new ArrayList();

		_mediaNames.add(pngFile);

	}

	/**
	 * getSessionInfo talks to the receiver, so it runs on a background thread; the result is
	 * posted back through a Handler created here, which binds to the calling thread's Looper, so
	 * this must be called from a thread that has one, such as the UI thread.
	 */
	public void analyzeSessionInfo(ResultListener rl) {
		_sessionInfoResultListener = rl;
		_h3 = new Handler();
		Thread backgroundTask = new Thread(new Runnable() {

			public void run() {
				_sessionInfo = getSessionInfo().info;

				_h3.post(new Runnable() {

					public void run() {
						if (_sessionInfoResultListener != null)
							_sessionInfoResultListener.resultOK(_sessionInfo);

					}
				});
			}
		});
		backgroundTask.start();

	}

	/**
	 * The same sound is not replayed within 3000 ms. A sound containing General.navigationHere
	 * plays once and stays quiet until another sound has played, e.g. Here at 0 s plays, Here
	 * again at 4 s is skipped, and a Left sound resets the flag.
	 */
	public void audioNavigation() {
		SurveySettings s = SurveySettings.getInstance();
		if (s._audioNavigationSoundPrevious != null
				&& s._audioNavigationSoundPrevious
						.equals(s._audioNavigationSound)
				&& (System.currentTimeMillis() - s._lastAudioNavigationTime) < 3000) {
			return;

		}

		s._lastAudioNavigationTime = System.currentTimeMillis();
		s._audioNavigationSoundPrevious = s._audioNavigationSound;
		if (s._audioNavigationSound != null
				&& s._audioNavigationSound.length() > 0) {
			// indexOf is used because the key carries a language suffix such as En.
			boolean isHere = s._audioNavigationSound.indexOf("General.navigationHere") != -1;
			if (isHere) {
				if (!s._audioNavigationTherePlayed)
					surveySound(s._audioNavigationSound);
				s._audioNavigationTherePlayed = true;
			} else {
				s._audioNavigationTherePlayed = false;
				surveySound(s._audioNavigationSound);

			}

		}
	}

	/**
	 * Adds every epoch kept in every verify group to _result_position, counting each as accepted;
	 * the counter is not reset first, so the count adds to whatever it already held.
	 */
	public void averageVerifyPositions() {
		if (_result_position == null) {
			_result_position = new EpochAverager();
		}

		for (Iterator iter = _verifyGroups.iterator(); iter.hasNext();) {
			EpochAverager ea = (EpochAverager) iter.next();
			for (Iterator iter1 = ea.getEpochs().iterator(); iter1.hasNext();) {
				GPSEpoch ge = (GPSEpoch) iter1.next();

				_accepted_epoch_count++;
				_result_position.average(ge);
			}

		}

	}

	/**
	 * Returns true only when compass and levels exist in the receiver or the controller, both
	 * calibrations are OK, they are to be shown and lift-and-tilt mode is on. Otherwise it raises
	 * the lift-and-tilt stop flag and aligns the IMU mode setting with the receiver: an IMU
	 * receiver's reported mode is copied, an unknown mode string returns false unchanged, and
	 * without an IMU the mode is forced to OFF and saved.
	 */
	public boolean checkCompassAndLevels() {
		SurveySettings s = SurveySettings.getInstance();
		ReceiverModel rm = ReceiverModel.getInstance();

		// Receiver support comes from a fixed list of receiver-model checks.
		s._isCompassLevelsAvailableInReceiver = rm.isTriumph1M()
				|| rm.isTriumph2() || rm.isTriumph3NR() || rm.isTriumph3()
				|| rm.isTriumph1MPlus();
		// Check inclinometer in controller (magnetometr_sensor feature)
		if (JMTBranches.hasInclinationInController()) {
			// Without an active activity the controller sensors cannot be queried and are assumed
			// present.
			Context activecontext = JavadActivity.getActiveContext();
			if (activecontext != null) {
				PackageManager pm = activecontext.getPackageManager();
				s._isCompassLevelsAvailableInController = pm
						.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)
						&& pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
			} else
				s._isCompassLevelsAvailableInController = true;
		} else
			s._isCompassLevelsAvailableInController = false;

		s._isCompassCalibratedOK = rm.isCompassCalibrated();
		s._isLevelsCalibratedOK = rm.isLevelsCalibrated();

		// Registers or unregisters the controller sensors according to the current settings before
		// the decision below.
		compassLevelsFromController();
		if ((s._isCompassLevelsAvailableInReceiver || s._isCompassLevelsAvailableInController)
				&& s._isCompassCalibratedOK
				&& s._isLevelsCalibratedOK
				&& s.isShowCompassAndLevels()
				&& s._isLiftAndTiltMode) {
			return true;
		} else {
			stopLiftAndTiltThread();

			if (rm.hasIMU()) {
				final String imu_mode = rm.getIMUMode();

				// The mapped mode is written to the settings object but, unlike the OFF case
				// below, not saved.
				if (imu_mode.equals("off"))
					s._useIMU = SurveySettings.IMUMode.OFF;
				else if (imu_mode.equals("fixed_tip"))
					s._useIMU = SurveySettings.IMUMode.FIXED_TIP;
				else if (imu_mode.equals("moving_tip"))
					s._useIMU = SurveySettings.IMUMode.MOVING_TIP;
				else if (imu_mode.equals("real_time"))
					s._useIMU = SurveySettings.IMUMode.REALTIME;
				else
					return false;
			} else {
				// Settings are saved only when the mode actually changes to OFF.
				if (s._useIMU != SurveySettings.IMUMode.OFF) {
					s._useIMU = SurveySettings.IMUMode.OFF;
					s.saveSettings(null);
				}
			}
		}
		return false;
	}

	/**
	 * Checks if there is a point with that name. If so depending on
	 * _duplicatePointStrategy it might be rewritten, averaged or just
	 * signalled.
	 * 
	 * @return One of EStorePointResult constants. {@link EStorePointResult}
	 * 
	 * @see EStorePointResult
	 */
	public EStorePointResult checkDuplicateSurveyPoint() {

		// REWRITE deletes the stored point so the new one replaces it. AVERAGE folds the stored
		// position into _result_position with average2, which needs that averager to exist, and
		// deletes the stored point only when average2 returns true; otherwise both points are
		// kept. Both cases return OK so the caller stores the new point, while COMPARE and unknown
		// strategies return DUPLICATE and nothing is stored.
		EStorePointResult res = EStorePointResult.OK;
		JobDB jdb = JobDB.getInstance();
		SurveySettings s = SurveySettings.getInstance();
		SurveyObject so = jdb.findSurveyPoint(s._pointName);

		if (so != null) {
			// depensing on the duplicate state
			switch (s._duplicatePointStrategy) {
			case REWRITE:
				jdb.deleteSurveyPoint(so);
				break;
			case AVERAGE: {
				if (so instanceof SurveyPoint) {
					GPSEpoch ge = ((SurveyPoint) so).position;
					boolean fixed_realNN = _result_position.average2(ge);
					if (fixed_realNN) {
						jdb.deleteSurveyPoint(so);

					}

				}
			}
				break;
			case COMPARE:
			default:
				res = EStorePointResult.DUPLICATE;
				break;
			}
		}

		return res;

	}

	/**
	 * Checks if there is a point with that name. If so depending on
	 * _duplicatePointStrategy it might be rewritten, averaged or just
	 * signalled.
	 * 
	 * This routine works similar to checkDuplicateSurveyPoint for TS
	 * measurement general results are the same.
	 * 
	 * @return One of EStorePointResult constants. {@link EStorePointResult}
	 * 
	 * @see EStorePointResult
	 */

	public EStorePointResult checkDuplicateTSPoint() {

		// Same strategy switch as for survey points, but AVERAGE rebuilds a TSEpoch from the
		// stored NEH plus its angles and distance when present, averages it in and then deletes
		// the stored point; a stored point without a coordinate is neither averaged nor deleted.
		EStorePointResult res = EStorePointResult.OK;
		JobDB jdb = JobDB.getInstance();
		SurveySettings s = SurveySettings.getInstance();
		TSPoint tsepoint = jdb.findTSPoint(s._pointName);

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("SurveyModel.checkDuplicateTSPoint so="
					+ tsepoint);
		}

		if (tsepoint != null) {

			// depending on the duplicate state
			switch (s._duplicatePointStrategy) {
			case REWRITE:
				jdb.deleteTSPoint(tsepoint);
				break;
			case AVERAGE: {
				Coordinate tscoord = tsepoint.getCoordinate();
				if (tscoord != null) {
					TSEpoch ge = new TSEpoch();
					ge.setNEH(tscoord.n(), tscoord.e(),
							tscoord.h(), tscoord.csid);

					// test HAZAD second
					TSMeasurement m = tsepoint.measurement;
					if (m != null && m.hasHAVAD) {
						ge.setHAZAD(m.ha, m.za, m.distance, m.distance_type);
					}

					_result_position.average2(ge);

					jdb.deleteTSPoint(tsepoint);
				}
			}
				break;
			case COMPARE:
			default:
				res = EStorePointResult.DUPLICATE;
				break;
			}
		}

		return res;

	}

	/**
	 * Checks the RTCM3 coordinate system reported by the receiver against
	 * the current RTCM3 coordinate system id.
	 * 
	 * @return 2 - cs does not match, 0 - ok
	 */
	public int checkRTCM3CS() {
		// Only RTCM3 reference frames are checked. The receiver's coordinate system info is stored
		// in ConvertAndFormat, then its parsed name is compared with the current RTCM3 id after
		// removing "[VRS]" and trimming, e.g. "ETRS89 [VRS]" matches "ETRS89". An empty parsed
		// name counts as a match.
		ConvertAndFormat cnv = ConvertAndFormat
				.getInstance();
		if (cnv.getReferenceFrame() != null
				&& cnv.getReferenceFrame().isRTCM3()) {
			ReceiverModel rm = ReceiverModel.getInstance();
			String csi = rm.getCoordinateSystemInfo();
			cnv.setRTCM3CSInfo(csi);
			String csi_parsed = RTCM3CSExtractor.ParseCSNameFromReceiver(csi);
			if (csi_parsed != null && csi_parsed.length() != 0) {
				String csid = "";
				if (cnv.getRTCM3CSID() != null)
					csid = cnv.getRTCM3CSID().toString();
				if (csid != null)
					csid = csid.replace("[VRS]", "").trim();
				else
					csid = "";

				if (!csi_parsed.replace("[VRS]", "").trim().equals(csid)) {

					return 2;
				}
			}

		}
		return 0;
	}

	/**
	 * Detects that the receiver reset its RTCM3 coordinate system during a survey. While the
	 * stored count is -1 the first count read is taken as a baseline without raising the flag,
	 * e.g. -1 then 3 stores 3; a later 4 sets _isRTCM3CSReset and stores 4. The flag stays set
	 * until rtcm3CSResetInformed or a new start clears it.
	 */
	public void checkRTCM3CSResetCount() {
		ReceiverModel rm = ReceiverModel.getInstance();
		int ri = rm.getRTCM3ResetCount();
		if (_RTCM3CSResetCount != -1) {
			if (ri != _RTCM3CSResetCount) {
				_isRTCM3CSReset = true;
				_RTCM3CSResetCount = ri;
				rm.getCoordinateSystemInfo();

			}
		} else {
			if (_RTCM3CSResetCount != ri) {
				rm.getCoordinateSystemInfo();
				_RTCM3CSResetCount = ri;
			}
			_isRTCM3CSReset = false;
		}
	}

	/**
	 * With the reference cleared, the next IMU start sends a new reference position.
	 */
	public void clearIMUPosition() {
		_lastIMURefPosition = null;
	}

	/**
	 * Stops and drops the current NetHub client and returns true even when there was none; the
	 * reconnect thread builds a new client unless its flag was cleared first.
	 */
	public boolean clearNetHub() {
		if (_nethub_client != null) {
			_nethub_client.stopNetHub();
			_nethub_client = null;
		}

		return true;
	}

	/**
	 * Same as clearNetHub for the Ntrip client; an exception from stopNtrip is printed and the
	 * client is dropped anyway.
	 */
	public boolean clearNtrip() {
		if (_ntrip_client != null) {
			try {
				_ntrip_client.stopNtrip();
			} catch (Exception e) {
				e.printStackTrace();
			}
			_ntrip_client = null;
		}
		return true;
	}

	public boolean clearNtripServer() {
		if (_ntrip_server != null) {
			_ntrip_server.stopNtripServer();
			_ntrip_server = null;
		}
		return true;
	}

	public boolean clearRCVServer() {
		if (_rcv_server != null) {
			_rcv_server.stopRCVServer();
			_rcv_server = null;
		}
		return true;
	}

	/**
	 * Controller sensors are used only when the settings ask for them and report them available;
	 * any other combination unregisters them.
	 */
	public void compassLevelsFromController() {
		SurveySettings s = SurveySettings.getInstance();

		// registering in accodance with settings
		if (!s.isUseCompassAndLevelsFromController()
				|| !s.isCompassAndLevelsAvailableInController()) {
			unregisterCompassLevelsFromController();

		} else {
			registerCompassLevelsFromController();
		}
	}

	/**
	 * Computes time of start and end of session, and gets the session
	 * start time from the receiver, if needed.
	 * 
	 * @param type
	 *            - specifies type of measurement. Only for static post
	 *            processing session times are read from the receiver.
	 * 
	 * @return true, if computation and retrieval are successful false, if
	 *         the session time could not be read or parsed.
	 */
	public boolean computeStartAndStopTimes(SurveySettings.SurveyType type) {
		// Sets the settings' start time to now and the end time to now plus the occupation, e.g.
		// 300 s ends 300000 ms later. An occupation of -1, meaning until stopped manually, gives
		// an end one second before the start. The session time strings are cleared and only filled
		// for static post-processing.
		SurveySettings s = SurveySettings.getInstance();
		int ot = (s._isRTKMode) ? s._occupationTimeRTK : s._occupationTimePP;
		s._startTime = new Date(System.currentTimeMillis());
		s._endTime = new Date(s._startTime.getTime() + ot * 1000);
		s._startsessiontime = "";
		s._endsessiontime = "";

		// Static post-processing reads the receiver's current session time and writes the end
		// session time as that time plus the occupation; a missing or unparsable time (parse
		// result 0 or less) returns false and leaves the end string empty.
		if (type == SurveySettings.SurveyType.STATIC && !s._isRTKMode) {
			ReceiverModel rm = ReceiverModel.getInstance();
			// compute start session time
			s._startsessiontime = rm.getSessionCurrentTime();
			if (s._startsessiontime == null) {
				return false;
			}

			long ts = SurveyInfoNotes
					.parseSessionTime(s._startsessiontime);
			if (ts <= 0) {
				return false;
			}
			s._endsessiontime = SurveyInfoNotes.formSessionTimeString(ts + ot);
		}

		return true;
	}

	public double computeSurfaceDH(Coordinate point) {
		// Delegates the height difference to the job's surface triangles.
		JobDB jdb = JobDB.getInstance();
		return jdb.getSurfaceTriangles().computeSurfaceDH(point);
	}

	/**
	 * Every character outside digits, ASCII letters, the basic Cyrillic letters and - . + $ @ is
	 * replaced, with all its occurrences, by an underscore, e.g. "Job 1/A" becomes "Job_1_A".
	 * Replacing one char by another keeps the length, so the loop index stays valid.
	 */
	public String correctNameForFileName(String e) {

		for (int i = 0; i < e.length(); i++) {
			// keep digits, Latin and Cyrillic letters and a few signs
			char c = e.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z')
					|| (c >= 'a' && c <= 'z') || (c >= '\u0410' && c <= '\u042f')
					|| (c >= '\u0430' && c <= '\u044f') || c == '-' || c == '.'
					|| c == '+' || c == '$' || c == '@') {

			} else {
				// set replacement "_"
				e = e.replace(c, '_');
			}

		}

		return e;
	}

	/**
	 * The receiver file is deleted only when a name is set, and the name is cleared in any case,
	 * so a failed delete is not retried; the result is the delete outcome, or false when no name
	 * was set.
	 */
	public boolean deleteHybridRTKFile() {
		boolean res = false;
		if(_hybridRTKFileName!= null && _hybridRTKFileName.length() > 0)
			res = ReceiverModel.getInstance().deleteReceiverFile(_hybridRTKFileName);
		_hybridRTKFileName = "";
		return res;
	}

	/**
	 * starts a point or trajectory survey, the status is notified through the survey status change listener
	 * @param type the survey type
	 */
	public void doStartPointOrTrajectory(final SurveySettings.SurveyType type) {
		// Starts two worker threads without ordering them. The first resets counters, configures
		// the receiver for the survey type and IMU mode, then starts the survey thread, or for
		// REMOTE_TS processes one epoch and stops at once. The second computes times, programs the
		// session, starts the hybrid file, writes start events and reads the RTK base. Errors from
		// the second thread are reported through SurveyStartingError and do not stop the first, so
		// the survey may already be running when they arrive.
		Log.d("ANTEST", "doStartPointOrTrajectory");
		_stype = type;
		final SurveySettings ss = SurveySettings.getInstance();
		ss._isSurveyingInStakeout = false;
		ss._pointSurved = 0;
		// The handler is created on the calling thread the first time, so the first call must come
		// from a thread with a Looper.
		if(this._surveyStatusChangeHandler == null) {
			_surveyStatusChangeHandler = new Handler();
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d("ANTEST", "doStartPointOrTrajectory thread");

				if(_surveyStatusChangeListener != null) {
					_surveyStatusChangeHandler.post(new Runnable() {
						@Override
						public void run() {
							if(_surveyStatusChangeListener != null)
								_surveyStatusChangeListener.SurveyStarting();
						}
					});
				}

				if(SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug("doStartPointOrTrajectory surveytype=" + _stype);
					SurveyDebug.writeSurveyDebug("doStartPointOrTrajectory name=" + ss._pointName);
				}
				
				
				// Counters and averagers are reset before the receiver is configured so epochs of
				// a previous survey are not counted.
				resetSurveyValues();
				
				ss._surveyType = _stype;
				
				
				ReceiverModel rm = ReceiverModel.getInstance();

				// Dynamic mode is on only for trajectories; static points are measured with it
				// off.
				if (ss._isRTKMode) {
					rm.setDynamicMode(ss._surveyType == SurveyType.TRAJECTORY);

					rm.getEpochs();//clear old position, maybe this is an old position

					if (ss._surveyType == SurveyType.STATIC || ss._surveyType == SurveyType.TRAJECTORY) {
						//measurement rate
						if (ss._surveyType == SurveyType.TRAJECTORY && ss._isFastSurvey){
							rm.enableMessagesForFastTrajectory();
						}else if(ss._is5HzMode){
							rm.enableMessagesForSurvey(ss._is5HzMode);
						}

						rm.setCollectEpochs(true);
						// Point-by-point trajectories store nothing at start; a continuous
						// trajectory stores its header before the first epoch so the epochs can be
						// attached to it.
						if(ss._surveyType == SurveyType.TRAJECTORY && !ss._trajectoryAsPoints) {
							// we store the start coordinate for trajectory point which really starts
							storeTrajectoryStart();
						}
						
						rm.setIMURealTime(ss._useIMU == IMUMode.REALTIME);

						if (ss._useIMU != IMUMode.OFF) {
							// The IMU start script, rates and mode are sent once per connection;
							// later starts only resend the antenna height, the reference and the
							// survey command.
							if(!_isIMUScriptIsSent) {

								boolean isMovingTip =  ss._useIMU == IMUMode.MOVING_TIP;
								boolean isRealTime = ss._useIMU == IMUMode.REALTIME;
								
								//default msint, moving tip and realtime use the branch setting
								int msint = 20;
								if(isMovingTip || isRealTime)
									msint = JMTBranches._IMUMovingTipMSINT;
								
								rm.startIMUOnScript(isMovingTip || isRealTime);

								rm.setMsints(msint, msint);
								
								_isIMUScriptIsSent = true;
								_lastIMURefPosition = null;
								
								rm.setIMUAutoStopMode(ss._imuAutoStop);
								
								switch (ss._useIMU) {
								case OFF:
									rm.setIMUModeOff();
									break;
								case FIXED_TIP:
									rm.setIMUModeFixedTip();
									break;
								case MOVING_TIP:
									rm.setIMUModeMovingTip();
									break;
								case REALTIME:
									rm.setIMUModeRealTime();
									break;
								default:
									break;
								}

							}

							// Lift-and-tilt mode handles the IMU in setLiftAndTiltActivation, so
							// the height, reference and survey command below are skipped then.
							if(!ss._isLiftAndTiltMode) {
								//the imu antenna height is only resent when it changed
								double ah = ss.getFullAntennaHeightFromAPC(false);
								// e.g. a last height of 1.8000 followed by 1.80005 is not resent,
								// while 1.8002 is.
								if( Math.abs(ah - _lastIMUAntennaHeight) > 0.0001) {
									rm.setIMUAntennaHeight(ah);
									_lastIMUAntennaHeight = ah;
								}


								// Starts as an error and is cleared when a reference is sent
								// successfully or none is needed; a missing epoch or a failed
								// setImuRef leaves it set and posts no_fix_to_set_reference.
								boolean hasSentReferenceError = true;
								if(!ss._debugIMU) {
									boolean sendRef = false;
									//setting the position for RTKed IMU (often changed)
									Coordinate refPos = null;

									GPSEpoch epoch = getEpoch();
									if(epoch != null) {
										//should not modify the coordinate
										refPos = epoch.getCoordinateClone();
										if(refPos != null || ConvertAndFormat.getInstance().toCWSGrid(refPos)) {
											if(_lastIMURefPosition != null) {

												// A new reference is sent only when north or east
												// moved 30 or more from the last one, e.g. last N
												// 1000 and now 1025 keeps it, while 1031 resends it.
												double availableUnsetDelta = 30.0;
												//send only if we have a considerable change
												boolean isRefFarEnoughToResend = (Math.abs(refPos.n() - _lastIMURefPosition.n()) >= availableUnsetDelta )
														|| (Math.abs(refPos.e() - _lastIMURefPosition.e()) >= availableUnsetDelta);
												
												if(isRefFarEnoughToResend)
													sendRef = true;
											}else
												sendRef = true;
											
											if(sendRef) {
												//this is new reference for imu
												if(rm.setImuRef()) {
													_lastIMURefPosition = refPos;
													hasSentReferenceError = false;
												}
												if(SurveyDebug.shouldWriteSurveyDebug())
													SurveyDebug.writeSurveyDebug("setImuRef sent.");
											}else
												hasSentReferenceError = false;

										}else
											hasSentReferenceError = false;
									}

									if(hasSentReferenceError) {
										if(_surveyStatusChangeListener != null)
											_surveyStatusChangeHandler.post(new Runnable() {
												@Override
												public void run() {
													if(_surveyStatusChangeListener != null) {
														_surveyStatusChangeListener.SurveyStartingError(R.string.no_fix_to_set_reference);
													}
												}
											});
									}
								}

								// The IMU survey command matches the mode and whether the receiver
								// stops automatically.
								if(ss._useIMU == IMUMode.FIXED_TIP) {
									if(ss._imuAutoStop)
										rm.startIMUSurveySwingAuto();
									else
										rm.startIMUSurveySwingManual();
								}else if(ss._useIMU == IMUMode.MOVING_TIP) {
									if(ss._imuAutoStop)
										rm.startIMUSurveyTiltAuto();
									else
										rm.startIMUSurveyTiltManual();
								}else if(ss._useIMU == IMUMode.REALTIME) {
									if(ss._imuAutoStop)
										rm.startIMUSurveyRealTimeAuto();
									else
										rm.startIMUSurveyRealTimeManual();
								}

							}
						}

					}else {
						// Other survey types collect no epochs, unless lift-and-tilt needs them.
						if(!isLiftAndTiltActivated())
							rm.setCollectEpochs(false);
					}
				}
				Log.d("ANTEST", "after setDynamicMode doStartPointOrTrajectory thread");

				
				// Clears the RTPK flags so stopSurvey2 may run its final RTPK pass again and the
				// first job of this survey is not marked as a continuation.
				_RTPKRunByStopButton = false;
				_isRTPKNext = false;
		
				Log.d("ANTEST", "doStartPointOrTrajectory is over");

				
				// REMOTE_TS does not loop: one epoch is read and processed, the stored-result type
				// is set to SURVEY so stopSurvey stores it, and the survey is stopped; if no epoch
				// is available nothing here leaves the started status.
				if(ss._surveyType != SurveyType.REMOTE_TS) {
					startSurveyThread();
				}else {
					//REMOTE TS: a single epoch is processed instead of running the survey thread
					initSurveyVariablesStart();
					GPSEpoch epoch = getEpoch();
					if(epoch != null) {
						processEpoch(epoch);
						ss._storeSurveyType = SurveySettings.StoreSurvveyResult.SURVEY;
						if(SurveyDebug.shouldWriteSurveyDebug())
							SurveyDebug.writeSurveyDebug("doStartPointOrTrajectory remote survey is over");
						stopSurvey();
					}
				}
			}
		}).start();
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d("ANTEST", "doStartPointOrTrajectory thread before computeStartAndStop");

				final SurveySettings ss = SurveySettings.getInstance();
				// A failed time read ends only this thread; the first thread's survey goes on.
				if(!computeStartAndStopTimes(_stype)) {
					if(_surveyStatusChangeListener!=null)
						_surveyStatusChangeHandler.post(new Runnable() {
							@Override
							public void run() {
								if(_surveyStatusChangeListener!=null) {
									_surveyStatusChangeListener.SurveyStartingError(R.string.cant_read_receivertime_to_program);	
								}
							}
						});
					return;
				}

				if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {
					Log.d("ANTEST", "after computeStartAndStopTimes doStartPointOrTrajectory thread");

					//For pp we must program the session
					//for RTK we can start anytime
					if (!ss._isRTKMode && ss._occupationTimePP > 180) {
						if (!programSessionToStopPoint()) {
							if(_surveyStatusChangeListener!=null)
								_surveyStatusChangeHandler.post(new Runnable() {
									@Override
									public void run() {
										if(_surveyStatusChangeListener!=null) {
											_surveyStatusChangeListener.SurveyStartingError(R.string.cant_program_session);
											
										}
									}
								});
							return;
						}
						
					}

					Log.d("ANTEST", "after programSessionToStopPoint doStartPointOrTrajectory thread");

					// The second receiver file is recorded only for RTK static points with a
					// hybrid or RTPK time; a failed start leaves an empty name, which turns hybrid
					// RTK off, and RTPK processes the same file.
					if(ss._isRTKMode && _stype == SurveySettings.SurveyType.STATIC && (ss._hybridRTKTime > 0 || ss._RTPKTime > 0)) {
						_hybridRTKFileName = fileNameForHybridRTK();
						_hybridRTKReadySoundPlayed = false;
						if(!ReceiverModel.getInstance().startReceiverFileB(_hybridRTKFileName, ss._FileLoggingRate))
							_hybridRTKFileName = "";

						_RTPKFileName = _hybridRTKFileName;
					}
					Log.d("ANTEST", "after startReceiverFileB doStartPointOrTrajectory thread");


					
					// A failed event write is reported but, unlike in the listener overload, the
					// thread goes on to read the RTK base.
					if (!writeStartEvents(_stype)) {
						if(_surveyStatusChangeListener!=null)
							_surveyStatusChangeHandler.post(new Runnable() {
								@Override
								public void run() {
									if(_surveyStatusChangeListener!=null) {
										_surveyStatusChangeListener.SurveyStartingError(R.string.cant_start_surveying);
									}
								}
							});
					}
					Log.d("ANTEST", "after writeStartEvents doStartPointOrTrajectory thread");
					int rtcm3CSResult = 0;
					boolean success = true;
					if (ss._isRTKMode) {
						success = readRTKBaseParameters();
						CSGUID grid = ConvertAndFormat.getInstance().getReferenceFrame();
						if(grid != null && grid.isRTCM3()) {
							//the check is done after the base parameters are read
							rtcm3CSResult = checkRTCM3CS();	
						}
					}

					if(!success) {
						if(_surveyStatusChangeListener != null)
							_surveyStatusChangeHandler.post(new Runnable() {
								@Override
								public void run() {
									if(_surveyStatusChangeListener!=null) {
										_surveyStatusChangeListener.SurveyStartingError(R.string.cant_read_rtk_base);
									}
								}
							});

					}
					// A result of 1 selects the first mismatch message and any other non-zero
					// result the second; checkRTCM3CS returns 2 on mismatch.
					if(rtcm3CSResult != 0)
						if(_surveyStatusChangeListener != null) {
							//the listener gets the kind of mismatch
							final int rtcm3CSResult2 = rtcm3CSResult;
							_surveyStatusChangeHandler.post(new Runnable() {
								@Override
								public void run() {
									if(_surveyStatusChangeListener!=null) {
										_surveyStatusChangeListener.SurveyStartingError(rtcm3CSResult2 == 1 ?
												R.string.rtcm3cs_mismatch : R.string.rtcm3cs_mismatch2);
									}
								}
							});
						}

					Log.d("ANTEST", "after readRTKBaseParameters doStartPointOrTrajectory thread");

				}

			}
		}).start();

	}

	/**
	 * Runs the whole start on one worker thread: times, session programming, hybrid file, start
	 * events, RTK base, receiver message setup, epoch collection, trajectory header, then the
	 * survey thread and resultOK. The posted callbacks call _listener2 without a null check, so rl
	 * must not be null. A failed base read posts resultError but the start continues and later
	 * posts resultOK as well.
	 */
	public void doStartPointOrTrajectory(
		SurveyType type, ResultListener rl, boolean stakeout) {
		
		Log.d("ANTEST", "doStartPointOrTrajectory");
		// The status texts show the starting message until setSurveyInfoModeSurvey runs in the
		// worker.
		setSurveyInfoModeStartingSurvey();

		

		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("doStartPointOrTrajectory surveytype=" + type);

		final SurveySettings ss = SurveySettings.getInstance();

		ss._isSurveyingInStakeout = stakeout;
		this._stype = type;
		// Counters and averagers are reset on the calling thread before the worker starts.
		initSurveyAverageVariables();
		
		//the result of the start is reported through the listener
		this._listener2 = rl;
		this._h5 = new Handler();
		
		new Thread(new Runnable() {
			public void run() {
				Log.d("ANTEST", "doStartPointOrTrajectory in thread");

				if(	!computeStartAndStopTimes(_stype)) {
					_h5.post(new Runnable() {
						@Override
						public void run() {
							_listener2.resultError(R.string.cant_read_receivertime_to_program);
						}
					});
					return;
				}

				Log.d("ANTEST", "after computeStart doStartPointOrTrajectory in thread ");

				//For pp we must program the session
				//for RTK we can start anytime
				if (!ss._isRTKMode && ss._occupationTimePP > 180) {
					if (!programSessionToStopPoint()) {
						_h5.post(new Runnable() {
							@Override
							public void run() {
								_listener2.resultError(R.string.cant_program_session);
							}
						});
						return;
					}
				}

				Log.d("ANTEST", "after programSession doStartPointOrTrajectory in thread ");

				// This reads ss._surveyType, which still holds the previous type because _stype is
				// assigned to it only after writeStartEvents, and it does not check RTK mode.
				if(ss._surveyType == SurveySettings.SurveyType.STATIC && (ss._hybridRTKTime > 0 || ss._RTPKTime > 0) ) {
					_hybridRTKFileName = fileNameForHybridRTK();
					_hybridRTKReadySoundPlayed = false;
					if(!ReceiverModel.getInstance().startReceiverFileB(_hybridRTKFileName, ss._FileLoggingRate))
						_hybridRTKFileName = "";

					_RTPKFileName = _hybridRTKFileName;
					_isRTPKNext = false;
					
				}
				Log.d("ANTEST", "after hibridRTK doStartPointOrTrajectory in thread ");

				if (!writeStartEvents(_stype)) {
					_h5.post(new Runnable() {
						@Override
						public void run() {
							_listener2.resultError(R.string.cant_start_surveying);
						}
					});
					return;
				}
				// From here on the settings carry the new survey type.
				ss._surveyType = _stype;

				ReceiverModel rm = ReceiverModel.getInstance();

				if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {
					Log.d("ANTEST", "after writeEvents doStartPointOrTrajectory in thread ");

					boolean success = true;

					if (ss._isRTKMode) {
						success = readRTKBaseParameters();
					}
					Log.d("ANTEST", "after readRTKBase parameters doStartPointOrTrajectory in thread ");

					if (ss._isRTKMode) {
						rm.setDynamicMode(ss._surveyType == SurveyType.TRAJECTORY);
						if (ss._surveyType == SurveyType.STATIC || ss._surveyType == SurveyType.TRAJECTORY) {
							if (ss._surveyType == SurveyType.TRAJECTORY && ss._isFastSurvey)
								rm.enableMessagesForFastTrajectory();
							else if(ss._is5HzMode){
								rm.enableMessagesForSurvey(ss._is5HzMode);
							}
						}else {
							if(!isLiftAndTiltActivated())
								rm.setCollectEpochs(false);
						}

					}
					if (!success)
						_h5.post(new Runnable() {
							@Override
							public void run() {
								_listener2.resultError(R.string.cant_read_rtk_base);
							}
						});	
				}

				// Collection starts and already buffered epochs are drained with getEpochs, whose
				// result is ignored, so only new epochs reach the survey thread.
				if (ss._isRTKMode) {
					rm.setCollectEpochs(true);
					rm.getEpochs();
				}

				// we store the start coordinate for trajectory point which really starts
				if(ss._surveyType == SurveyType.TRAJECTORY) 
					storeTrajectoryStart();
				
				Log.d("ANTEST", "after base doStartPointOrTrajectory in thread ");

				// Mode SURVEY is set before the thread starts because surveyingInThread does
				// nothing in any other mode.
				setSurveyInfoModeSurvey();
				startSurveyThread();
				Log.d("ANTEST", "after set mode doStartPointOrTrajectory in thread ");

				_h5.post(new Runnable() {
					@Override
					public void run() {
						_listener2.resultOK("");
					}
				});

			}
		}).start();

	}	
	
	/**
	 * The flags come from the stopAndGo field of the receiver notes (yes, rtkbase, rtkrover); info
	 * is the text for the user, empty when no session was recognised.
	 */
	public class SessionInfo
	{
		public boolean isSNG, isRTKBase, isRTKRover;
		public String info;
		SessionInfo()
		{
			isSNG = false;
			isRTKBase = false;
			isRTKRover = false;
			info = "";
		}
	}

	/**
	 * Returns the fixed suffix "En", so every navigation sound key ends in En whatever _language
	 * holds.
	 */
	public String getLanguageSuffix() {
		return "En";
	}
	
	// #################################################################
	// ######################## START SURVEY ###########################
	// #################################################################
	
	public void doStartSurvey(Context context, final ResultListener listener)
	{
		// Starts a file-logging session for the survey type in the settings. Each failure posts
		// its own message to the listener and ends the thread. Stop-and-go, RTK and RTK base open
		// the file without programming a session or writing start events; static programs the file
		// to close at the end session time, and other types except trajectory program a stop
		// point. Notes are written whenever a file was opened.
		_context = context;
		_listener = listener;
		
		if( _h4 == null)
		{
			_h4 = new Handler();
		}
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				//open file
				SurveySettings ss = SurveySettings.getInstance();
				
				if( !computeStartAndStopTimes(ss._surveyType) )
				{
					_h4.post(new Runnable()
					{
						@Override
						public void run()
						{if(_listener != null){_listener.resultError(R.string.cant_program_session);}}
					});
					return;
				}
				
				if( ss._isFileLogging && ss._fileName != null && ss._fileName.length() > 0)
				{
	
					long free = ReceiverModel.getInstance().getFreeMemory();
					// Fewer than 1024 free units reported by the receiver refuse to open the file.
					if( free < 1024 )
					{
						_h4.post(new Runnable()
						{@Override public void run()
							{if(_listener != null){_listener.resultError(R.string.not_enough_memory);}	}
						});
						return;
					}
					
					if( !ReceiverModel.getInstance().
								startReceiverFile(ss._fileName, ss._FileLoggingRate) )
					{
						_h4.post(new Runnable()
						{@Override public void run()
							{if(_listener != null){_listener.resultError(R.string.cant_create_file);}	}});
						return;
					}

					if((ss._surveyType != SurveySettings.SurveyType.STOP_AND_GO) &&
                            (ss._surveyType != SurveySettings.SurveyType.RTK) &&
					        (ss._surveyType != SurveySettings.SurveyType.BASE_RTK))
					{
						// a trajectory is not programmed to a session
						if( ss._surveyType == SurveySettings.SurveyType.STATIC )
						{
							if( !programSessionToCloseFile())
							{
								_h4.post(new Runnable()
								{@Override public void run()
									{if(_listener != null){_listener.resultError(R.string.cant_start_surveying);}	}
								});
								return;
							}
						}
						else if( ss._surveyType != SurveySettings.SurveyType.TRAJECTORY )
						{
							if( !programSessionToStopPoint())
							{
								_h4.post(new Runnable()
								{@Override public void run()
									{if(_listener != null){_listener.resultError(R.string.cant_start_surveying);}	}
								});
								return;
							}
						}

						if ( !writeStartEvents(ss._surveyType) )
						{
							_h4.post(new Runnable()
							{@Override public void run()
								{if(_listener != null){_listener.resultError(R.string.cant_start_surveying);}	}
							});
							return;
						}
					}

					writeSurveyInfoNotes();
				}
				
				// RTK surveys read the base and check the RTCM3 system here, but neither result is
				// reported.
				if( ss._surveyType == SurveySettings.SurveyType.RTK )
				{
					readRTKBaseParameters();
					checkRTCM3CS();
				}
				
				// The listener is posted first and the mode is set afterwards on this worker
				// thread.
				_h4.post(new Runnable()
				{@Override public void run()
					{if(_listener != null){_listener.resultOK("");}	}});

				setSurveyInfoModeSurvey();
			}
		}).start();
	}
	
	// #################################################################
	// ######################### STOP SURVEY ###########################
	// #################################################################


	
	public void doStopRTKSurvey(final ResultListener listener)
	{
		// Stops the RTK rover session on a worker thread; results reach the listener through a
		// Handler created here, without null checks.
		setSurveyInfoModeStoppingSurvey();

		_listener2 = listener;
		_h5 = new Handler();

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				SurveySettings ss = SurveySettings.getInstance();
				// With the type set to OFF, the notes carry stopAndGo "no" and an empty survey
				// mode, so getSessionInfo will not report a base or rover session afterwards.
				ss._surveyType = SurveySettings.SurveyType.OFF;
				writeSurveyInfoNotes();

				// Corrections stop first, then the RTK engine, and the receiver returns to dynamic
				// mode.
				stopNtrip();

				ReceiverModel receiver = ReceiverModel.getInstance();
				receiver.stopRTK();
				receiver.setDynamicMode(true);

				_isRoverMoveInformed = false;
				_isRoverMoved = false;
				_isRTCM3CSReset = false;

				if( ! isLiftAndTiltActivated() )
                    receiver.setCollectEpochs(false);

				if( ss._isFileLogging &&
					ss._fileName != null && ss._fileName.length() > 0 )
				{
					// The second file is stopped before the main file; a failed main stop posts an
					// error, and resultOK is still posted afterwards.
					ReceiverModel.getInstance().stopReceiverFileB();
					// ####### Stopping #############
					if( ! ReceiverModel.getInstance().stopReceiverFile())
					{
						_h5.post(new Runnable()
						{@Override public void run()
						{_listener2.resultError(R.string.string_cant_stop_receiver_file);	}});
					}
				}
				
				_h5.post(new Runnable()
				{@Override public void run()
					{_listener2.resultOK("");	}});

				setSurveyInfoModeSurvey();
			}
		}).start();
	}
	
	// #################################################################
	// ##################### STATUS AND ERROR ##########################
	// #################################################################

	@Override
	public boolean enableMessagesForStatusBarWithPreviousMessages()
	{ return ReceiverModel.getInstance().enableMessagesForStatusBarWithPreviousMessages(); }
	
    
    // #################################################################
    // ############################# FORMAT ############################
    // #################################################################
	
	public String formatTime(Context context, int s)
    {
    	// Whole hours and minutes use the unit strings without a space: 3600 gives the hour
    	// string, 7200 gives 2 and the hours string, 60 the minute string, 300 gives 5 and the
    	// minutes string, and 90 falls through to "90" plus the seconds string. Zero matches the
    	// whole-hour branch.
    	if( context == null )
    		return "";
    	
		if( s == 3600 )
			return context.getString(R.string.hour);
		if( s % 3600 == 0)
			return s/3600 + context.getString(R.string.hours);
		if( s == 60 )
			return context.getString(R.string.minute);
		if( s % 60 == 0 )
			return s/60 + context.getString(R.string.minutes) ;
		
		return String.format(Locale.getDefault(), "%d %s", s, context.getString(R.string.seconds));
    }

	// #################################################################
    // ###################### ACCEPTED EPOCHS ##########################
    // #################################################################
	
	public int getAcceptedEpochCount()
	{ return _accepted_epoch_count; }
	
    /**
     * Returns the current average even before the result is ready, or null when no averager
     * exists.
     */
    public GPSEpoch getResultGpsEpoch()
    {
    	if(_result_position == null){return null;}
    	return _result_position.getResultPosition();
    }

    @Override
    public  UtilsEpoch getCurrentEpoch()
    {
		// Null until an epoch has been accepted. The result coordinate is converted to WGS84 for
		// latitude, longitude and altitude, and the level quality comes from the controller or the
		// receiver depending on the compass setting.
		GPSEpoch e = getResultGpsEpoch();
    	if( _accepted_epoch_count == 0 || e == null )
			return null;
    	UtilsEpoch u_epoch = new UtilsEpoch();
    	Coordinate c = e.getCoordinate();
		ConvertAndFormat.getInstance().toWGS84(c);
		u_epoch.latitude = c.lat();
		u_epoch.longitude = c.lon();
		u_epoch.altitude = c.alt();
		u_epoch.solutionType = e.solution_type;

		u_epoch.levelq = (SurveySettings.getInstance().isUseCompassAndLevelsFromController()) ? e.levelq_controller : e.levelq_receiver;
		u_epoch.velocity_lat = e.velocity_lat;
		u_epoch.velocity_lon = e.velocity_lon;
		u_epoch.velocity_h = e.velocity_h;
    	return u_epoch;
    }

	/**
	 * Returns the average only when the averager reports a result; in lift-and-tilt the average
	 * without the last epoch is returned instead.
	 */
	public TSEpoch getResultPosition()
	{
		TSEpoch res = null;
		if( _result_position != null && _result_position.isResultReady() )
			res = _result_position.getResultPosition();

		if( isLiftAndTiltActivated() )
		{
			res = null;
			if (_result_position != null && _result_position.isResultReady())
				res = _result_position.getResultPositionWithoutLastEpoch();
		}

		return res;
	}
	
	/**
	 * -1 when the job has no surface triangles.
	 */
	public int getCurrentSurfaceTriangle()
	{
    	JobDB db = JobDB.getInstance();
    	if(db.getSurfaceTriangles() != null)
    		return db.getSurfaceTriangles().getCurrentSurfaceTriangle();
    	else
    		return -1;
	}

	/**
	 * Total-station epochs that carry angles and distance but no NEH get their NEH computed before
	 * they are returned.
	 */
	public GPSEpoch getEpoch()
	{
		GPSEpoch e = ReceiverModel.getInstance().getEpoch();
		handleTSEpoch(e);

		return e;
	}

	/**
	 * Empty when the IMU is off or no IMU data is available. In manual stop mode status 4 (Moving)
	 * shows as Collect data, or Stopping survey while stopping. Status 1 shows the error text,
	 * except error 7 (No Reference) while no reference was sent, which shows just IMU.
	 */
	public String getIMUStatusString()
	{
		SurveySettings set = SurveySettings.getInstance();
		if( set._useIMU != SurveySettings.IMUMode.OFF )
		{
			ReceiverMessage_pE e =  ReceiverModel.getInstance().getIMUData();

			if( e != null )
			{
				String auto_stop = imuStatusToString(e.status);
				if( !set._imuAutoStop )
					if( e.status == 4 )
						auto_stop = __(_survey_info_mode == SurveyInfoMode.SURVEY_STOPPING ? "Stopping survey" : "Collect data");

				if( e.status == 1 )
				{
					String error = imuErrorToString(e.error);
					String text = __("IMU Error") + ":" + error;

					if( e.error == 7 &&
							_lastIMURefPosition == null )
						text = "IMU";

					return text;
				}
				else
				{
					return  "IMU " + auto_stop;
				}
			}
		}
		return "";
	}
	
	/**
	 * A missing client reads as disconnected; the same holds for the other client and server
	 * status getters below.
	 */
	public NtripClient.ENtripStatus getNtripStatus()
    { return (_ntrip_client == null) ? NtripClient.ENtripStatus.ENS_DISCONNECTED : _ntrip_client.status();	}

	public NetHubClient.ENtripStatus getNetHubStatus()
	{ return (_nethub_client == null) ? NetHubClient.ENtripStatus.ENS_DISCONNECTED : _nethub_client.status();	}

	/**
	 * PROTOCOL_UNKNWON when there is no client or it has no settings.
	 */
	public ServerSettings.EProtocol getNtripProtocol()
	{ return _ntrip_client == null || _ntrip_client.getServerSettings() == null ? ServerSettings.EProtocol.PROTOCOL_UNKNWON : _ntrip_client.getServerSettings()._protocol; }
	
    public String getNtripError()
    { return (_ntrip_client == null) ? "" : _ntrip_client.getError();	}

    public Statistic getNtripStatistic()
    { return (_ntrip_client == null) ? null : _ntrip_client.getStatistic();	}
    
    /**
     * Only the NTRIP and RCV protocols have an address; any other protocol or a missing section
     * gives an empty string.
     */
    public String getNtripServerAddress()
    {
    	if(_ntrip_client == null || _ntrip_client.getServerSettings() == null)
    		return "";
		ServerSettings.EProtocol protocol = _ntrip_client.getServerSettings()._protocol;

		if(protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP )
		{
			if  (_ntrip_client.getServerSettings()._ntrip == null)
				return "";
			return _ntrip_client.getServerSettings()._ntrip._address;
		}

		if(protocol == ServerSettings.EProtocol.PROTOCOL_RCV )
		{
			if(_ntrip_client.getServerSettings()._rcv == null)
				return "";
			return _ntrip_client.getServerSettings()._rcv._address;
		}
    	return "";
    }
    
    /**
     * Port as text for NTRIP or RCV, otherwise empty.
     */
    public String getNtripServerPort()
    {
    	if(_ntrip_client == null || _ntrip_client.getServerSettings() == null)
    		return "";
		ServerSettings.EProtocol protocol = _ntrip_client.getServerSettings()._protocol;

		if(protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP )
		{
			if(_ntrip_client.getServerSettings()._ntrip == null)
				return "";
			return ""+_ntrip_client.getServerSettings()._ntrip._port;
		}

		if(protocol == ServerSettings.EProtocol.PROTOCOL_RCV )
		{
			if(_ntrip_client.getServerSettings()._rcv == null)
				return "";
			return ""+_ntrip_client.getServerSettings()._rcv._port;
		}
    	return "";
    }
    
    /**
     * Mount points exist only for the NTRIP protocol.
     */
    public String getNtripServerMountPoint()
    {
    	if(_ntrip_client == null || _ntrip_client.getServerSettings() == null || _ntrip_client.getServerSettings()._protocol != ServerSettings.EProtocol.PROTOCOL_NTRIP )
    		return "";
    	if(_ntrip_client.getServerSettings()._ntrip == null)
    		return "";
		return _ntrip_client.getServerSettings()._ntrip._mount_point;
    }
    
    public NtripServer.ENtripStatus getNtripServerStatus()
    { return (_ntrip_server == null) ? NtripServer.ENtripStatus.ENS_DISCONNECTED : _ntrip_server.status();	}

    public RCVServer.ERCVServerStatus getRCVServerStatus()
    {
    	return (_rcv_server == null) ? RCVServer.ERCVServerStatus.ERS_DISCONNECTED : _rcv_server.status();	}

    public RTKBase getRTKBase()
    { return _base; }
    
    
    // #################################################################
    // ######################### PARSE NOTES ###########################
    // #################################################################
    
    public SessionInfo getSessionInfo()
   	{
       	// Detects a logging session left on the receiver by reading the notes and the current log
       	// file, and restores the settings from it: survey type, times, logging rate, antenna and
       	// file name. _isInSession becomes true only when the notes belong to the file being
       	// logged.
       	SurveySettings ss = SurveySettings.getInstance();
      	ss._isInSession = false;
      	ReceiverModel rm = ReceiverModel.getInstance();
      	SessionInfo si = new SessionInfo();
   	
		SurveyInfoNotes notes = rm.readNotes();
      	// Without notes or a stopAndGo field the receiver holds no session written by this model.
      	if( notes == null || notes.stopAndGo == null )
			return si;
      	
      	si.isSNG = notes.stopAndGo.equals("yes");
      	si.isRTKBase = notes.stopAndGo.equals("rtkbase");
      	si.isRTKRover = notes.stopAndGo.equals("rtkrover");
      	
      	String pname = "";
      	// The point name is used only for stop-and-go, base and rover sessions.
      	if( si.isSNG || si.isRTKBase || si.isRTKRover )
      		pname = notes.pointName;

     	// A running base is reported without looking at log files.
     	if( si.isRTKBase )
     	{
     		si.info = String.format(__("RTK Base %s is working..."), pname);
     		return si;
     	}
     	
   		String current_file = rm.getReceiverLogFileName();
   		if( current_file != null && current_file.length() > 0 )
      	{
       		String info = String.format(__("Logging to file %s is in progress!"), current_file);
       		
       		// Notes that name another file or no survey mode mean the session was not started
       		// here; si is returned with empty info and no settings changed.
       		if( notes.fileName == null || notes.fileName.length() <= 0 ||
       			notes.surveyMode == null || notes.surveyMode.length() <= 0 ||
       			!notes.fileName.equals(current_file) )
       			return si;
       		
      		ss._isInSession = true;
      		
      		SurveySettings.SurveyType stype;
      		
    		if( si.isSNG )
    		{
    			info = String.format(__("Stop&Go logging to file %1$s is in progress!"), current_file);
    			stype = SurveySettings.SurveyType.STOP_AND_GO;
    		}
    		else if( notes.surveyMode.equals("Trajectory"))
    		{
    			info = String.format(__("Trajectory %1$s logging to file %2$s is in progress!"), pname, current_file);
    			stype = SurveySettings.SurveyType.TRAJECTORY;
    		}
    		else
    		{
    			// Static: the remaining time comes from the end time in the notes and the
    			// receiver's current time, e.g. end 12:30:00 and now 12:25:00 give 300 s and the
    			// remain text; past the end the overrun is shown instead. The local end time
    			// becomes now plus the remainder and the start the end minus the occupation. An
    			// unparsable occupation string keeps the previous value.
    			try{ ss._occupationTimePP = Integer.parseInt(notes.occupationTime);}catch(NumberFormatException e){}
    			String rm_ctime = rm.getSessionCurrentTime();
    			long end_time = SurveyInfoNotes.parseSessionTime(notes.endTime );
    			long cur_time = SurveyInfoNotes.parseSessionTime(rm_ctime);
    			long dtsec = end_time - cur_time;
    			
    			if( cur_time > end_time )
    			{
    				String over = timeFormatted(cur_time - end_time);
    				info = String.format(__("Static %1$s logging to file %2$s is in progress!\n%3$s overwriting!"), pname, current_file, over);
    			}
    			else
    			{
    				String remain = timeFormatted(dtsec);
    				info = String.format(__("Static %1$s logging to file %2$s is in progress!\n%3$s remain"), pname, current_file, remain);
    			}
    			ss._endTime = new Date(System.currentTimeMillis() + dtsec * 1000);
    			ss._startTime = new Date(ss._endTime.getTime() - 1000L * (ss._isRTKMode ? ss._occupationTimeRTK : ss._occupationTimePP) );
    			stype = SurveySettings.SurveyType.STATIC;
    		}
    		
    		ss._surveyType = stype;
    		
    		try
    		{
    			// Logging rate and antenna height are parsed with a comma accepted as decimal
    			// separator; a parse failure skips the rest of the antenna restore but the file
    			// name is still set below.
    			ss._FileLoggingRate = Float.parseFloat(notes.loggingRate);
    			String antw = notes.antennaID;
    			double hgt = Double.parseDouble(notes.antennaHgt.trim().replace(',', '.'));
    			SurveySettings.AntennaHeightType ht = notes.antennaHgtType.equals("s") ? SurveySettings.AntennaHeightType.SLANT : SurveySettings.AntennaHeightType.VERTICAL;

				AntennaDB adb = AntennaDB.getInstance();
				AntennaParameters ap = adb.getParametersForAntenna(antw);

				double vert_offset = ap == null ? 0 : ap.verticalOffset;
				
    			// si.isRTKBase is false here because a base session returned earlier, so the rover
    			// antenna settings are the ones updated.
    			ss.setAntenna(si.isRTKBase, antw, hgt, ht, vert_offset, ss.getAntenaUseVerticalHeightOffset(si.isRTKBase));
    		}
    		catch( NumberFormatException e )
    		{
    			e.printStackTrace();
    		}
    		
    		ss._fileName = current_file;
    		si.info = info;
      	}
    		
   		return si;
 	}
  
    /**
     * Percentage of the RTPK window logged since the last job started, e.g. 30 epochs with an RTPK
     * time of 60 give 50; it can pass 100 and is 0 when RTPK is off.
     */
    public float getRTPKPercent()
    {
    	float count = _RTPKEpochCount - _lastRTPKEpochCount;
    	return SurveySettings.getInstance()._RTPKTime > 0 ?count * 100.0f / SurveySettings.getInstance()._RTPKTime : 0.0f;
    }
    
    /**
     * Verify mode needs groups times epochs per group, e.g. 3 groups of 10 need 30; otherwise the
     * RTK occupation time is used as an epoch count.
     */
    public int getMaxEpochCount()
    {
    	SurveySettings set = SurveySettings.getInstance();
    	if(set._verifyMode)
    		return set._verifyNumberOfGroups *  set._verifyNumberOfEpochsInGroup;
    	else
    		return set._occupationTimeRTK;
    }
    
	/**
	 * Returns the cached object only while a point of that name is still found in the job
	 * database; any other case clears the cache.
	 */
	public MapItem getLastSurveyedObject()
    { 
		JobDB db = JobDB.getInstance();
    	
		if(_lastSurveyedObject != null)
		{
			if(_lastSurveyedObject instanceof SurveyObject)
				if( db.findSurveyPoint(_lastSurveyedObject.getName()) != null )
					return _lastSurveyedObject;
			if(_lastSurveyedObject instanceof TSPoint)
				if( db.findTSPoint(_lastSurveyedObject.getName()) != null )
					return _lastSurveyedObject;
			
			_lastSurveyedObject = null;
		}
		
    	return _lastSurveyedObject;	
	}

	/**
	 * The name derives from the design point for surface stakeout or the target otherwise. For
	 * point stakeout, _st is appended when the target exists in the job with a coordinate, e.g.
	 * P10 becomes P10_st, and the job then supplies the next free name from it. Empty when there
	 * is no target.
	 */
	public String generateStakeoutSurveyPointName()
	{
		JobDB db = JobDB.getInstance();
		SurveySettings sset = SurveySettings.getInstance();
		SelectedPoint sp = sset.isSurfaceStakeout() ? sset.getStakedOut().design : sset.getTarget();

		if( sp == null )
			return "";

		String name = sp.name;
		if(sset.isPointStakeout())
		{
			SelectPointDataSource ds = sp.dataSource;

			SelectedPoint fsp = ds == null? null : db.findSelectedPoint(sp.name, SelectPointDataSource.typeToString(ds.type));

			if(fsp != null && fsp.getCooordinate() != null)
				name += "_st";
		}

		return db.generateNextPointName(name);
	}

	public String fileNameForHybridRTK()
	{
		// Both names are first cleaned for file use. If together they exceed 32 characters, the
		// point name is cut to 22 and the job name to 9, e.g. a 21-character job and a
		// 19-character point give the first 9 job characters, an underscore and the whole point
		// name; otherwise each is cut to 16.
		final int max_dir_len = 32;
		final int max_job_len = 16;

		JobDB db = JobDB.getInstance();
		SurveySettings ss = SurveySettings.getInstance();

		String jobname 	 = db.getJobName();
		String pointname = ss._pointName;

		jobname = correctNameForFileName(jobname);
		pointname = correctNameForFileName(pointname);

		int jobname_length 	  = jobname.length();
		int pointname_length  = pointname.length();

		if( jobname_length + pointname_length > max_dir_len )
		{
			if( pointname_length > max_job_len + 6 )
			{
				pointname = pointname.substring(0, 22);
			}
			if( jobname_length > max_job_len - 7 )
			{
				jobname = jobname.substring(0, 9);
			}
		}
		else
		{
			if( pointname_length > max_job_len )
			{
				pointname = pointname.substring(0, 16);
			}
			if( jobname_length > max_job_len )
			{
				jobname = jobname.substring(0, 16);
			}
		}

		return jobname + "_" + pointname;
	}

	/**
	 * Milliseconds left of the occupation since the settings' start time, e.g. 60 s after 45000 ms
	 * gives 15000; negative once the time is over, and _startTime must be set.
	 */
	public long getRemainTime()
	{
		long ts = getTimeDifference();
		SurveySettings ss = SurveySettings.getInstance();
		return 1000 * (ss._isRTKMode ? ss._occupationTimeRTK : ss._occupationTimePP) - ts;
	}

	/**
	 * Remaining time measured in accepted epochs, each counting 200 ms in 5 Hz mode and 1000 ms
	 * otherwise, e.g. 30 s at 1 Hz with 12 accepted gives 18000. Verify mode uses groups times
	 * epochs per group times the epoch time. Plain RTK returns 1 so it never runs out.
	 */
	public long getRemainTimeRTK()
	{
		SurveySettings ss = SurveySettings.getInstance();
		if( ss._surveyType == SurveySettings.SurveyType.RTK )
			return 1;

		int epoch_time = ss._is5HzMode ? 200 : 1000;
		int max_time = ss._isRTKMode ? ss._occupationTimeRTK : ss._occupationTimePP;
		if( ss._verifyMode )
            max_time = ss._verifyNumberOfGroups * ss._verifyNumberOfEpochsInGroup * epoch_time;
		else
		    max_time *= 1000;

		long rtime = max_time  - _accepted_epoch_count * epoch_time;

		return rtime;
	}

    public SurveyInfoMode getSurveyInfoModeSurvey() {
        return _survey_info_mode;
    }
    public ESurveyMode getSurveyStatus() {
        return _survey_status;
    }
    /**
     * Also sets the settings' end time to now. In RTK mode the count is the accepted epochs;
     * otherwise it is elapsed time divided by the file logging rate, e.g. 45000 ms at 1 s gives
     * 45. With short_text the static RTK branch returns a formatted epoch line directly.
     */
    public String getSurveyStatusString(final Context c, boolean short_text) {
        final SurveySettings ss = SurveySettings.getInstance();
        ss._endTime = new Date(System.currentTimeMillis());
        String res = "";
        final long milsec = getTimeDifference();
        final long milsecEnd = (ss._isRTKMode) ? getRemainTimeRTK() : getRemainTime();
        long count = 0;

        final double rate = (ss._isRTKMode)? SurveySettings.getInstance()._PortLoggingRate :
                SurveySettings.getInstance()._FileLoggingRate;
        // Without a positive logging rate the count stays 0.
        if(rate > 0)
            count = (int)(milsec/(rate*1000));
        if(_survey_info_mode == SurveyInfoMode.SURVEY){
            SurveySettings.SurveyType type       = ss._surveyType;
            boolean IsSurveyStarted = (getSurveyStatus() == ESurveyMode.ESM_STARTED);
            if(ss._isRTKMode) count=_accepted_epoch_count;
            if(IsSurveyStarted)
                if(type == SurveySettings.SurveyType.TRAJECTORY){
                    res = count + " " + c.getString(R.string.epochs_collected2);
                    if(!short_text)res+=" " + getTimeDifferenceString(c, milsec);
                }
                else if(type == SurveySettings.SurveyType.STATIC){
                    if(ss._isRTKMode){
                        String tmp = getTimeDifferenceString(c, milsec);
                        res = ((c != null)? c.getString(R.string.elapsed_time) : "") + " " + tmp;
                        int total_epoch_count = (ss._isRTKMode) ? ss._occupationTimeRTK : ss._occupationTimePP;
                        // No limit when the occupation is 0 or less outside verify mode, or when
                        // lift-and-tilt is active.
                        if((total_epoch_count <= 0 && !ss._verifyMode) || isLiftAndTiltActivated())
                            if(short_text) return String.format(c.getString(R.string.string_epochs_without_limit), count, _rejected_epoch_count);
                            else res+=count;
                        else{
                            if(ss._verifyMode){
                                total_epoch_count =
                                        ss._verifyNumberOfEpochsInGroup*ss._verifyNumberOfGroups;
                                if(_isInResetRTK) return c.getString(R.string.string_epochs_reset);
                                if(short_text) return String.format(c.getString(R.string.string_epochs_format), count, total_epoch_count, _rejected_epoch_count);
                                else res+=count + " / " + total_epoch_count;
                            }
                            else
                                if(short_text) return String.format(c.getString(R.string.string_epochs_format), count, total_epoch_count, _rejected_epoch_count);
                                else res+=count + " / " + total_epoch_count;
                        }
                        res+=" " + c.getString(R.string.epochs_collected2) + " (" + _rejected_epoch_count + " "  + c.getString(R.string.epochs_rejected) + ")";
                    }
                    else{
                        res = ((c != null)? c.getString(R.string.remain) : "") + " " +
                                getTimeDifferenceString(c, milsecEnd) + count + " " +
                                ((c != null)? c.getString(R.string.epochs_collected2) : "");
                    }
                }
        } else if(_survey_info_mode == SurveyInfoMode.SURVEY_STARTING)
            res = __("Survey is starting...");
        else if(_survey_info_mode == SurveyInfoMode.SURVEY_STOPPING)
            res = __("Survey is stopping...");
        return res;
    }
    public long getSurveyigTimeMills(){
        if(_beginTime == null)
            return 0;
        return new Date().getTime() - _beginTime.getTime();
    }
    /**
     * Accepted epochs as a percentage of the target, e.g. 15 of 3 groups × 10 gives 50; 0 in
     * lift-and-tilt mode, when stopped, or without a positive occupation time.
     */
    public float getSurveyingPercent() {
        if((getSurveyStatus() == ESurveyMode.ESM_STARTED)) {
            final SurveySettings ss = SurveySettings.getInstance();
            if (!ss._isLiftAndTiltMode)
                if (ss._verifyMode) {
                    int total_epoch_count = ss._verifyNumberOfGroups * ss._verifyNumberOfEpochsInGroup;
                    return ((float) _accepted_epoch_count * 100) / total_epoch_count;
                } else {
                    if (ss._occupationTimeRTK > 0)
                        return ((float) _accepted_epoch_count * 100) / ss._occupationTimeRTK;
                }
        }
        return 0;
    }
    /**
     * Milliseconds since the settings' start time, which must not be null.
     */
    public long getTimeDifference(){
        long res = 0;
        Date sd = SurveySettings.getInstance()._startTime;
        Date ed = new Date(System.currentTimeMillis());
        res = (ed.getTime() - sd.getTime());
        return res;
    }
    /**
     * Days, hours, minutes and seconds are listed from the largest non-zero unit down, e.g.
     * 3723000 ms gives 1 hours 2 minutes 3 seconds with the context's unit strings and a trailing
     * space; zero, a negative value or no context gives an empty string.
     */
    public String getTimeDifferenceString(final Context c, long milsec) {
        if(milsec < 0)
            return "";
        long i = (milsec / 1000) % 60;
        long j = (milsec / 60000) % 60;
        long k = (milsec / 3600000) % 24;
        long l = (milsec / 86400000);
        if(c == null)
            return "";
        String str = c.getString(R.string.seconds);
        String str2 = c.getString(R.string.minutes);
        String str3 = c.getString(R.string.hours);
        String str4 = c.getString(R.string.days);
        String res = "";
        if(l > 0){
            res += l + " " + str4 + " ";
        }
        if(k > 0 || l > 0)
            res += k + " " + str3 + " ";
        if(j > 0 || k > 0 || l > 0)
            res += j + " " + str2 + " ";
        if(i > 0 || j > 0 || k > 0 || l > 0)
            res += i + " " + str + " ";
        return res;
    }
    /**
     * The last vertex of the current trajectory, or null before the first one.
     */
    public GPSEpoch getTrajectoryResultGpsEpoch(){
        if((_current_trajectory != null) && _current_trajectory.hasVertexes()){
            return _current_trajectory.getVertex(_current_trajectory.getVertexCount()-1);
        }
        return null;
    }
    // Derives NEH from the station position and the measured angles and slope distance
    public void handleTSEpoch(GPSEpoch epoch) {
        // Only total-station epochs without NEH but with angles and a known station position are
        // converted.
        if (epoch == null){
            return;
        }
        if(!(epoch instanceof TSEpoch))
            return;
        final TSEpoch _ts = (TSEpoch)epoch;
        final SurveySettings ss = SurveySettings.getInstance();
        if (!epoch.hasNEH){
            if(_ts.hasHAVAD && ss._ts_station_position_cws != null){
                final double va   = _ts.getZA();
                final double ha   = _ts.ha;
                // Distance type 1 is treated as slope distance s from the station: height
                // difference s·cos(za), north s·sin(za)·cos(ha), east s·sin(za)·sin(ha); e.g. s =
                // 100, za = 90°, ha = 0° adds 100 to north only. The height adds the instrument
                // height and subtracts the target height. Other distance types stay without NEH.
                if(_ts.dtype == 1){
                    final double s     = _ts.d;
                    final double dheight  = s*Math.cos(DEG2RAD.Deg2Rad(va));
                    final double dns   = s*Math.sin(DEG2RAD.Deg2Rad(va))*Math.cos(DEG2RAD.Deg2Rad(ha));
                    final double dew   = s*Math.sin(DEG2RAD.Deg2Rad(va))*Math.sin(DEG2RAD.Deg2Rad(ha));
                    final double n = ss._ts_station_position_cws.n() + dns;
                    final double e = ss._ts_station_position_cws.e() + dew;
                    final double h = ss._ts_station_position_cws.h() + dheight + ss._ts_hi - ss._ts_hr;
                    _ts.setNEH(n, e, h, ss._ts_station_position_cws.csid);
                    _ts.solution_type = 4;
                }
            }
        }
    }
    @Override
    public boolean hasCurrentEpoch() {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.hasCurrentEpoch _accepted_epoch_count="+_accepted_epoch_count+" _result_position="+_result_position);
        // A current epoch needs at least one accepted epoch and a ready averager.
        return ((_accepted_epoch_count > 0) && (_result_position != null) && (_result_position.isResultReady()));
    }
    public boolean hasCurrentRTPKEpoch() {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.hasCurrentRTPKEpoch _accepted_epoch_count="+_accepted_epoch_count+" _result_position="+_result_position);
        return ((_accepted_epoch_count > 0) && (_result_position_rtpk != null) && (_result_position_rtpk.getCoordinate() != null));
    }
    public boolean hasCurrentTrajectoryEpoch(){
        return (_current_trajectory != null)&&(_current_trajectory.hasVertexes());
    }
    /**
     * Maps the IMU error byte to text; 0 gives an empty string and unlisted codes give Unknown.
     */
    public String imuErrorToString(byte b) {
        String retVal = "Unknown";

        switch ( b )
        {
            case 0  : return "";
            case 1  : retVal = "Start undefined"; break;
            case 2  : retVal = "Not enough time for data collection"; break;
            case 3  : retVal = "Not enough data collected"; break;
            case 4  : retVal = "Data length is not enough"; break;
            case 5  : retVal = "No Position"; break;
            case 6  : retVal = "No Fixed Position"; break;
            case 7  : retVal = "No Reference"; break;
            case 8  : retVal = "No IMU Data"; break;
            case 9  : retVal = "No Gyroscope Data"; break;
            case 10 : retVal = "Unable to minimize"; break;
            case 11 : retVal = "Pole end moved"; break;
            case 12 : retVal = "Inconsistent motion"; break;
            case 13 : retVal = "Incorrect pos/msint parameter"; break;
            case 14 : retVal = "No velocity"; break;
            case 15 : retVal = "Command available in imu/mode fixed_tip"; break;
            case 16 : retVal = "Integration time exceeded"; break;
            case 17 : retVal = "Motion not detected before stop"; break;
            case 18 : retVal = "Disabled when auto_count is on"; break;
            case 19 : retVal = "Uncalibrated accelerometer or gyroscope"; break;
            case 20 : retVal = "Moved while averaging manually started"; break;
            case 21 : retVal = "Gyroscope measurement range exceeded"; break;
            case 22 : retVal = "Second antenna is not fixed"; break;
            case 23 : retVal = "Duo is not calibrated"; break;
            case 24 : retVal = "Unable to integrate accelerations"; break;
            case 25 : retVal = "Synchronization fault"; break;
            case 26 : retVal = "IMU Synchronization fault"; break;
            case 27 : retVal = "IMU calibration is in progress"; break;
            case 28 : retVal = "Unknown error"; break;
        }
        return __ ( retVal );
    }
    /**
     * Unlisted status bytes come back as their decimal value, e.g. 12 gives "12".
     */
    public String imuStatusToString(byte b) {
        String text = "" + ( (int) b );
        switch ( b )
        {
            case 0 : return __ ("Off");

            case 1 : return __ ("Error");

            case 2 : return __ ("Waiting for slave");

            case 3 : return __ ("Waiting for motion...");

            case 4 : return __ ("Moving");

            case 5 : return __ ("Stopped");

            case 6 : return __ ("Ready to count");

            case 7 : return __ ("Counting...");

            case 8 : return __ ("Fixed");

            case 9 : return __ ("Do not move!");
        }
        return text;
    }
    /**
     * Run after a new receiver connection so the IMU script, antenna height and reference are sent
     * again on the next start.
     */
    public void initAfterConnection(){
        _isRTCM3CSReset=false;
        _isIMUScriptIsSent = false;
        _lastIMUAntennaHeight=0;
        _lastIMURefPosition=null;
    }
    /**
     * Resets counters, averagers, times, trajectory, flags and RTPK state for a new start; end
     * times are begin plus the occupation, e.g. 60 s later. Unlike initSurveyVariablesStart it
     * changes neither the status nor the RTCM3 reset count.
     */
    public void initSurveyAverageVariables(){
        final SurveySettings ss = SurveySettings.getInstance();
        _total_epoch_count 			= 0;
        _accepted_epoch_count 		= 0;
        _rejected_epoch_count       = 0;
        _verifyGroups.clear();

        this._result_position 		= new EpochAverager();
        this._result_position_hybridrtk 	= new EpochAverager();
        this._result_position_imu 	= new EpochAverager();
        // getting time of the beginning
        _beginTime = Calendar.getInstance().getTime();
        // Finding end time
        _endTime = new Date(_beginTime.getTime()+1000*((ss._isRTKMode)? ss._occupationTimeRTK : ss._occupationTimePP));
        _isResultReady = false;
        synchronized(_mutexCurrentTrajectory){
            _current_trajectory = null;
        }
        ss._startTime = new Date(System.currentTimeMillis());
        ss._endTime = new Date(ss._startTime.getTime() + 1000*((ss._isRTKMode)? ss._occupationTimeRTK : ss._occupationTimePP));
        _isLiftAndTiltAnyEpochCollectedSoundPlayed = false;
        _isLiftAndTiltAllEpochsCollectedSoundPlayed = false;
        _isRoverMoved = false;
        _isRoverMoveInformed = false;
        _isInResetRTK = false;
        _isRTCM3CSReset = false;
        synchronized(_RTPKStringMutex){
            _RTPKString = null;
        }
        _lastRTPKCheckTime = 0;
        _lastRTPKEpochCount = 0;
        _RTPKEpochCount = 0;
        _result_position_rtpk = null;
        _isRTPKStart = false;
        synchronized(_RTPKResultMutex){
            _RTPKResult = null;
            _RTPKLastResult = null;
        }
    }
    /**
     * Runs at the start of the survey thread. Setting the RTCM3 reset count to -1 makes the next
     * count read a baseline, and clearing the total-station flags makes the next pass send a new
     * measurement.
     */
    public void initSurveyVariablesStart() {
        _survey_status = SurveyModel.ESurveyMode.ESM_STARTED;
        _beginTime = Calendar.getInstance().getTime();
        _isRTCM3CSReset=false;
        _RTCM3CSResetCount = -1;
        _isRoverMoved = false;
        _ts_measure_command_sent = false;
        _ts_measure_recceived = false;
        synchronized(_RTPKStringMutex){
            _RTPKString = null;
        }
        _lastRTPKCheckTime = 0;
        _lastRTPKEpochCount = 0;
        _RTPKEpochCount = 0;
        _result_position_rtpk = null;
        _isRTPKStart = false;
        synchronized(_RTPKResultMutex){
            _RTPKResult = null;
            _RTPKLastResult = null;
        }
    }
    /**
     * On when a second receiver file name is set and a hybrid RTK time is configured.
     */
    public boolean isHybridRTKOn(){
        final SurveySettings ss = SurveySettings.getInstance();
        return (_hybridRTKFileName != null && _hybridRTKFileName.length() > 0 &&
                (ss._hybridRTKTime > 0.0));
    }
    /**
     * Ready once the survey has run for the hybrid time in seconds and the hybrid averager has a
     * result, e.g. 120 s after _beginTime; that averager must exist.
     */
    public boolean isHybridRTKReady(){
        final SurveySettings ss = SurveySettings.getInstance();
        if(ss._hybridRTKTime <= 0.0)
            return false;
        boolean timeCanNext = (getSurveyigTimeMills()/1000) >= ss._hybridRTKTime;
        boolean res = _result_position_hybridrtk.isResultReady();
        return timeCanNext && res;
    }
    public boolean isInformedOnRoverMoved() {
        return _isRoverMoveInformed;
    }
    public boolean isLiftAndTiltActivated() {
        return _isLiftAndTiltActivated;
    }
    public boolean isNtripNethubRCVLogginOn(){
        return _isNtripNethubRcvLog;
    }
    /**
     * An occupation time of -1 means the survey runs until stopped by the user.
     */
    public boolean isOccupationTimeUntillStoppedManually() {
        final SurveySettings s = SurveySettings.getInstance();
        int t = (s._isRTKMode)? s._occupationTimeRTK : s._occupationTimePP;
        return (t == -1);
    }
    public boolean isRTCM3CSReset(){
        return _isRTCM3CSReset;
    }
    public boolean isRTPKOn(){
        return (SurveySettings.getInstance()._RTPKTime > 0);
    }
    /**
     * Ready only when both the RTPK epoch and its cached solution exist.
     */
    public boolean isRTPKResultReady() {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("isRTPKResultReady: _result_position_rtpk="+ _result_position_rtpk);
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("isRTPKResultReady: _rtpk_solution="+ _rtpk_solution);
        return (_result_position_rtpk != null && _rtpk_solution != null);
    }
    public boolean isRoverMoved() {
        return _isRoverMoved;
    }
    public boolean isSurveyingThreadRun() {
        return (_surveyingThread != null);
    }
    /**
     * True when the first verify group already has a result.
     */
    public boolean isVerifyIntermediateResultReady() {
        return (_verifyGroups.size() > 0 && ((EpochAverager)_verifyGroups.get(0)).isResultReady());
    }
    /**
     * When ReceiverModel.isJMATE() is true, a survey activity is opened and null returned at once.
     * Otherwise a precise or fast measurement is triggered and the coordinate requested once a
     * second for up to 30 s; the first total-station epoch from getEpoch is returned, or null on
     * timeout.
     */
    public TSEpoch measureTS(boolean use_readTS){
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.measureTS");
        if(ReceiverModel.isJMATE()){
            Activity context = JavadActivity.getActiveContext();
            if(context != null){
                JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
                JMateAppSettings.getInstance().name = SurveySettings.getInstance()._pointName;
                Intent intent = new Intent(context, JMateSurveyActivity.class);
                context.startActivityForResult(intent, 227);
            }
        }else{
            final TSModel _model = (TSModel) ReceiverModel.getInstance();
            if(!ReceiverModel.isS910())
                _model.clearEpoch();
            // use_readTS selects the precise measurement, otherwise the fast one.
            boolean isMeasured = use_readTS ? _model.measurePrecise() : _model.measureFast();
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureTS isMeasured="+isMeasured);
            boolean isCoordReq=false;
            long bt = System.currentTimeMillis();
            while(true){
                // Interrupts during the wait are swallowed, so only the 30 s limit ends the loop
                // without an epoch.
                if((System.currentTimeMillis() - bt) < 30000){
                    isCoordReq=_model.requestCoordinate();
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureTS isCoordReq="+isCoordReq);
                    final SurveyModel model = SurveyModel.getInstance();
                    final GPSEpoch epoch = model.getEpoch();
                    if(epoch != null && epoch instanceof TSEpoch){
                        ((SurveyModel)model)._lastSavedRemotePointTime = epoch.time;
                        TSEpoch epochts = (TSEpoch) epoch;
                        if (SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureTS epochts.hasHAVAD="+epochts.hasHAVAD);
                        return epochts;
                    }
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureTS epoch="+epoch);
                    try{
                        Thread.sleep(1000);
                    }catch(InterruptedException ex){}
                } else
                    break;
            }
        }
        return null;
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The latest accelerometer and magnetometer values are kept; once both exist, a rotation
		// matrix and azimuth, pitch and roll in radians are computed and sent to the receiver
		// model.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			mGravity = event.values;
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			mGeomagnetic = event.values;
		if (mGravity != null && mGeomagnetic != null) {
			float R[] = new float[9];
			float I[] = new float[9];
			// When getRotationMatrix returns false, no orientation is sent for this event.
			boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
			if (success) {
				if(mOrientation==null)
					mOrientation = new float[3];
				SensorManager.getOrientation(R, mOrientation);
				if(mOrientation!=null && mOrientation.length==3) {
					ReceiverModel.getInstance().setOrientation(new double[] {mOrientation[0],mOrientation[1],mOrientation[2]});
				}
			}
		}
	}

	/**
	 * Stops epoch collection and discards buffered epochs but keeps the averaged result, then
	 * enters a confirmation mode so a later stopSurvey2 call sees it and stores instead of asking
	 * again.
	 */
	public boolean pausePointSurveying() {
		ReceiverModel rm = ReceiverModel.getInstance();
		rm.setCollectEpochs(false);
		rm.getEpochs();

		_survey_status = ESurveyMode.ESM_STOPPED;
		SurveySettings p = SurveySettings.getInstance();
		
		if(!p._isSurveyingInStakeout)
			setSurveyInfoModeConfirmation();
		else
			setSurveyInfoModeStakeoutConfirmation();
		
		return true;
	}

	public void playSoundBullEyeIn() {
	}

	public void playSoundBullEyeOut() {
	}

	/**
	 * Builds the point from the main result, or from the hybrid averager when the main one has no
	 * result and hybrid RTK is ready; null when neither has one. The point gets names, codes,
	 * antenna data, times, epoch counts, hybrid file name, current layer and a copy of the RTPK
	 * report.
	 */
	public SurveyPoint prepareSurveyPoint() {
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("StorePoint:_accepted_epoch_count=" + _accepted_epoch_count);

		SurveySettings ssp = SurveySettings.getInstance();
		GPSEpoch result = getResultPosition();
		if(result==null) {
			if(!isHybridRTKReady())
				return null;
			if(_result_position_hybridrtk!=null && _result_position_hybridrtk.isResultReady())
				result = _result_position_hybridrtk.getResultPosition();
			if(result==null)
				return null;
		}
		if(ssp._verifyMode) {
			// a zero position is not stored in verify mode
			Coordinate c = result.getCoordinate();
			// Both latitude and longitude within 1e-05 of zero count as a zero position.
			if(Math.abs(c.lat())<1e-05 && Math.abs(c.lon())<1e-05)
				return null;
		}

		SurveyPoint point = new SurveyPoint();
		// Locale.US keeps the time text in ASCII digits whatever the device locale.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String starttime = _beginTime!=null ? df.format(_beginTime) : "";
		String endtime = _endTime!=null ? df.format(_endTime) : "";
		point.base = _base;
		point.name = ssp._pointName;
		point.description = ssp._pointDescription;
		point.code = ssp._pointCode;
		point.featurecodevalues = ssp._pointFeatureCodeValues;
		point.position = result.clone();
		if(SurveyDebug.shouldWriteSurveyDebug()) {
			Coordinate c = point.position.getCoordinate();
			if(c!=null)
				SurveyDebug.writeSurveyDebug("StorePoint:position=" + c.lat() + "," + c.lon() + "," + c.alt());
		}
		// false selects the non-base antenna settings.
		point.antenna_id = ssp.getAntennaID(false);
		point.antenna_height = ssp.getAntennaHeight(false);
		point.isAntennaHeightSlant = ssp.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT;
		point.antenna_vertical_offset = ssp.getAntenaVerticalHeightOffset(false);
		if(SurveyDebug.shouldWriteSurveyDebug()) {
			String offset = !point.isAntennaHeightSlant ? String.format(Locale.US, "+%.4f", point.antenna_vertical_offset) : "";
			SurveyDebug.writeSurveyDebug("StorePoint:Antenna=" + point.antenna_id + " " + String.format("%.4f", point.antenna_height)
					+ " " + (point.isAntennaHeightSlant ? "s" : "v") + " " + offset);
		}
		point.starttime = starttime;
		point.endtime = endtime;
		point.total_epoch_count = _total_epoch_count;
		point.accepted_epoch_count = _accepted_epoch_count;
		point.rejected_epoch_count = _rejected_epoch_count;
		point.hybridRTKFilename = _hybridRTKFileName;
		point.hybridRTKStatus = 0;
		point.layerid = JobDB.getInstance().getCurrentLayerId();
		synchronized (_RTPKStringMutex) {
			point.RTPK = _RTPKString!=null ? new String(_RTPKString) : null;
		}
		return point;
	}

	/**
	 * Builds a total-station point from the result position; null when there is no result. The
	 * measurement record gets the station name, angles, distance, heights, times and epoch counts.
	 */
	public TSPoint prepareTSPoint() {
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("StorePoint:_accepted_epoch_count=" + _accepted_epoch_count);

		SurveySettings ssp = SurveySettings.getInstance();
		TSEpoch result = getResultPosition();
		if(result==null)
			return null;

		TSPoint point = new TSPoint();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String starttime = _beginTime!=null ? df.format(_beginTime) : "";
		String endtime = _endTime!=null ? df.format(_endTime) : "";
		point.base = _ts_base;
		point.name = ssp._pointName;
		point.description = ssp._pointDescription;
		point.code = ssp._pointCode;
		point.featurecodevalues = ssp._pointFeatureCodeValues;

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		Coordinate c = result.getCoordinate();
		// The point keeps no coordinate if conversion to CWS fails.
		if(c!=null && caf.toCWS(c))
			point.setCoordinates(c);

		if(point.measurement==null)
			point.measurement = new TSMeasurement();
		TSMeasurement m = point.measurement;
		m.fromPoint = ssp._ts_station!=null ? ssp._ts_station.name : "";
		m.toPoint = point.name;
		if(result.hasHAVAD) {
			m.hasHAVAD = true;
			m.ha = result.ha;
			m.za = result.za;
			m.distance = result.d;
			m.distance_type = result.dtype;
			m.circle = result.circle;
			m.hrms = result.rms_h;
			m.vrms = result.rms_v;
			m.temp = 0.0;
			m.Krefl = 0.0;
		}
		if(SurveyDebug.shouldWriteSurveyDebug()) {
			Coordinate cNEH = result.getCoordinateNEH();
			if(cNEH!=null)
				SurveyDebug.writeSurveyDebug("StorePoint:position=" + cNEH.n() + "," + cNEH.e() + "," + cNEH.h());
		}
		m.instrument_height = ssp._ts_hi;
		m.mark_height = ssp._ts_hr;
		m.mark_height_offset = ssp._ts_hr_const;
		m.starttime = starttime;
		m.endtime = endtime;
		m.epoch_total = _total_epoch_count;
		m.epoch_accepted = _accepted_epoch_count;
		m.epoch_rejected = _rejected_epoch_count;
		point.time = starttime;
		point.layerid = JobDB.getInstance().getCurrentLayerId();
		return point;
	}
	// returns true if it is last epoch of the stop; false otherwise
	public boolean processEpoch(final GPSEpoch ae) {
		// Handles one epoch and returns true when it ends the survey. In RTK mode the hybrid
		// averager is fed, the epoch is checked, trajectory epochs are stored, verify groups are
		// built or the epoch is averaged, and occupation, lift-and-tilt and RTPK rules decide the
		// end. Post-processing counts every epoch and ends static surveys at the occupation.
		if(ae==null)
			return false;
		
		// NEH is derived before any check so total-station epochs are judged and averaged with
		// coordinates.
		handleTSEpoch(ae);
		
		if(ae instanceof TSEpoch)
			_lastSavedRemotePointTime = ((TSEpoch)ae).time;
		
        // Receiving an epoch completes the total-station handshake so the next pass of
        // surveyingInThread sends a new measurement.
        _ts_measure_command_sent = false;
        _ts_measure_recceived = true;
        
		SurveySettings ssp = SurveySettings.getInstance();
		// Every epoch counts toward the total, including ones rejected below.
		_total_epoch_count++;
		
		if(ssp._isRTKMode) {
			if(SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("epoch.solution_type=" + ae.solution_type);

				// While hybrid RTK or RTPK is active, static epochs go into the hybrid averager
				// before the quality check, so it also holds epochs the main average rejects.
				if(ssp._surveyType == SurveySettings.SurveyType.STATIC) {
					boolean hybridRTKOn = isHybridRTKOn();
					if(hybridRTKOn==false && ssp._RTPKTime<=0) {
						// ignore
					} else {
						_result_position_hybridrtk.average(ae);
						if(hybridRTKOn && !_hybridRTKReadySoundPlayed) {
							int measurementDurationInSec = 0;
							// Duration since the survey began, e.g. 125 s with a hybrid time of
							// 120 plays the ready sound once.
							if(_beginTime!=null) {
								Date now = new Date();
								measurementDurationInSec = (int)(now.getTime() -_beginTime.getTime())/1000;
							}
							if(measurementDurationInSec>=ssp._hybridRTKTime) {
								surveySound("General.hybridRTKReady");
								_hybridRTKReadySoundPlayed=true;
							}
						}
					}
				}

				// checkEpoch returns null for an acceptable epoch, or a sound key naming the
				// reason.
				String epochErrorStr = ssp.checkEpoch(ae, 0.0);
				if(SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug("SurveyModel.processEpoch epochErrorStr=" + epochErrorStr);
				}
				if(epochErrorStr!=null ) {
					// The error sound plays when the error text changes or more than 15000 ms
					// passed since the last error sound, e.g. the same error at 0 s plays, at 10 s
					// stays quiet and at 16 s plays again.
					boolean
						isErrorChanged = (_lastEpochErrorStr == null || !epochErrorStr.equals(_lastEpochErrorStr)),
						isErrorSoundShouldBePlayed = false;
					Date now = new Date();
					if(_lastEpochErrorSoundTime!=null) {
						isErrorSoundShouldBePlayed = Math.abs(now.getTime()-_lastEpochErrorSoundTime.getTime()) > 15000L;
					}
					if(isErrorChanged || isErrorSoundShouldBePlayed) {
						_lastEpochErrorStr = epochErrorStr;
						surveySound(epochErrorStr);
						_lastEpochErrorSoundTime = now;
					}
					_rejected_epoch_count++;
					if(SurveyDebug.shouldWriteSurveyDebug())
						SurveyDebug.writeSurveyDebug("rejected by " + epochErrorStr + " _rejected_epoch_count=" + _rejected_epoch_count);
					return false;
				}
				_accepted_epoch_count++;

				// Types other than static and remote total station never end here: trajectory
				// epochs are stored and other types are only counted.
				if(ssp._surveyType!=SurveySettings.SurveyType.STATIC && ssp._surveyType!=SurveySettings.SurveyType.REMOTE_TS) {
					if(ssp._surveyType==SurveySettings.SurveyType.TRAJECTORY) {
						Calendar now = Calendar.getInstance();
						_endTime = now!=null ? now.getTime() : new Date(System.currentTimeMillis());
						// Continuous trajectories store each accepted epoch as a vertex.
						if(!ssp._trajectoryAsPoints) {
							storeTrajectoryEpoch(ae);
						} else {
							// every accepted epoch is stored as a separate point
							if(_result_position!=null)
								_result_position.average(ae);
							// The epoch was averaged so storePointAndNext has a result, and
							// resetSurveyValues runs only after the store, which also zeroes the
							// counters before the next epoch.
							storePointAndNext();
							resetSurveyValues();
							if(_surveyStatusChangeListener!=null) {
								_surveyStatusChangeHandler.post(new Runnable() {
									@Override
									public void run() {
										SurveyStatusChangeListener listener = _surveyStatusChangeListener;
										if(listener!=null)
											listener.SurveyNameUpdated();
									}
								});
							}
							// Compared with the trajectory point limit in surveyingInThread.
							ssp._pointSurved++;
						}
						surveySound("General.acceptEpochRingtone");
					}
					return false;
				}

				if(SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("processEpoch # " + _accepted_epoch_count);
				boolean isSurveyingWithGPS=ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER;
				boolean isSurveyingWithTS=ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
				boolean isSurveyingWithJMATE=ReceiverModel.isJMATE();
				boolean surveyOver = false;
				// Verify mode: epochs fill groups of _verifyNumberOfEpochsInGroup; each full group
				// is checked against its own mean, and after enough groups the group means are
				// checked against their overall mean. Total-station surveys skip verify mode.
				if (ssp._verifyMode && !isSurveyingWithTS) { // only for RTK
					if(ssp._verifyMode && ssp._verifyNumberOfEpochsToSkipBetweenGroups>0) {
						// After an RTK reset a number of epochs is skipped and taken back out of
						// the accepted count.
						ssp._verifyNumberOfEpochsToSkipBetweenGroups--;
						_accepted_epoch_count--;
						return false;
					} else {
						_isInResetRTK=false;
						_isResultReady=false;
						if(_verifyGroups.isEmpty()) {
							EpochAverager firstGroup = new EpochAverager();
							firstGroup.setShouldStoreEpochs(true);
							_verifyGroups.add(firstGroup);
						}
						EpochAverager verifyGroup = (EpochAverager)_verifyGroups.get(_verifyGroups.size()-1);
						// The epoch that arrives when the last group is already full is not
						// averaged; it only triggers the check of that group.
						if (verifyGroup.size() < ssp._verifyNumberOfEpochsInGroup) {
							verifyGroup.average(ae);
						} else {
							GPSEpoch verifyGroupEpoch = verifyGroup.getResultPosition();
							Coordinate verifyGroupCoordinate = verifyGroupEpoch.getCoordinate();
							ConvertAndFormat caf = ConvertAndFormat.getInstance();
							caf.toCWSGrid(verifyGroupCoordinate);
							boolean accept_group = true;
							for(GPSEpoch verifyEpoch : verifyGroup.getEpochs()) {
								Coordinate verifyEpochCoordinate = verifyEpoch.getCoordinate();
								caf.toCWSGrid(verifyEpochCoordinate);
								// An epoch further than the group tolerance from the group mean in
								// north or east, or three times the tolerance in height, fails the
								// group, e.g. with 0.02 the height limit is 0.06.
								if(Math.abs(verifyEpochCoordinate.n()-verifyGroupCoordinate.n())>ssp._verifyGroupTolerance ||
								   Math.abs(verifyEpochCoordinate.e()-verifyGroupCoordinate.e())>ssp._verifyGroupTolerance ||
								   Math.abs(verifyEpochCoordinate.alt()-verifyGroupCoordinate.alt())>ssp._verifyGroupTolerance*3) {
									// group is bad - drop it
									int to_reject = verifyGroup.size();
									// A failed group is dropped and all its epochs move from
									// accepted to rejected.
									_verifyGroups.remove(_verifyGroups.size()-1);
									surveySound("General.rejectEpochByVerifyRingtone");
									_accepted_epoch_count-=to_reject;
									_rejected_epoch_count+=to_reject;
									accept_group = false;
									break;
								}
							}
							if(accept_group) { // accept group - compare with averages of groups
								// A good group that is not the last opens an empty one, resets the
								// receiver RTK engine and skips the next 3 epochs so the next
								// group comes from a new fix.
								if(_verifyGroups.size()<ssp._verifyNumberOfGroups) { // accepted, add group
									EpochAverager nextGroup = new EpochAverager();
									nextGroup.setShouldStoreEpochs(true);
									_accepted_epoch_count--;
									_verifyGroups.add(nextGroup);
									ReceiverModel.getInstance().resetRTK();

									int epochsToSkip=3;
									ssp._verifyNumberOfEpochsToSkipBetweenGroups=epochsToSkip;
									_isInResetRTK=true;
								}
								else { // enough groups
									// With enough groups, the result becomes the average of the
									// group means, and each mean must lie within _verifyTolerance
									// of it (three times that in height) for the survey to end;
									// otherwise every group is discarded, accepted goes to zero
									// and the groups' epochs are added to rejected.
									_result_position = new EpochAverager();
									_result_position.setShouldStoreEpochs(true);
									int group_epoch_count = 0;
									for(EpochAverager la : (ArrayList<EpochAverager>)_verifyGroups) {
										TSEpoch groupVerifyGroupEpoch = la.getResultPosition();
										_result_position.average(groupVerifyGroupEpoch);
										group_epoch_count+=la.size();
									}

									verifyGroupEpoch = _result_position.getResultPosition();
									verifyGroupCoordinate = verifyGroupEpoch.getCoordinate();
									caf.toCWSGrid(verifyGroupCoordinate);
									accept_group = true;
									for(EpochAverager epochs_list : (ArrayList<EpochAverager>)_verifyGroups) {
										Coordinate verifyEpochCoordinate = epochs_list.getResultPosition().getCoordinate();
										caf.toCWSGrid(verifyEpochCoordinate);
										if(Math.abs(verifyEpochCoordinate.n()-verifyGroupCoordinate.n())>ssp._verifyTolerance ||
										   Math.abs(verifyEpochCoordinate.e()-verifyGroupCoordinate.e())>ssp._verifyTolerance ||
										   Math.abs(verifyEpochCoordinate.alt()-verifyGroupCoordinate.alt())>ssp._verifyTolerance*3) {
											accept_group = false;
											break;
										}
									}

									if(accept_group) { 
										_isResultReady=true;
										surveyOver=true;
									} else {
										_verifyGroups.clear();
										surveySound("General.rejectEpochByVerifyRingtone");
		           
										_accepted_epoch_count = 0;
										_rejected_epoch_count+=group_epoch_count;
									}
								}
							}
						}
					}
				} else { // in processEpoch
					// Without verify mode every accepted epoch is averaged and the result counts
					// as ready from the first one.
					_isResultReady=true;
					if(SurveyDebug.shouldWriteSurveyDebug()) {
						SurveyDebug.writeSurveyDebug("epoch sol.type=" + ae.solution_type);
						SurveyDebug.writeSurveyDebug(String.format(Locale.US,"epoch hrms=%1$.4f vrms=%2$.4f", ae.rms_h, ae.rms_v));
					}
					_result_position.average(ae);
					if(SurveyDebug.shouldWriteSurveyDebug()) {
						Coordinate cLL = _result_position._result_position.getCoordinateLatLon();
						if(cLL!=null)
							SurveyDebug.writeSurveyDebug("result averaged=" + cLL.lat() + "," + cLL.lon() + "," + cLL.alt());
					}

					if(isSurveyingWithGPS || isSurveyingWithJMATE) {
						if(ssp._occupationTimeRTK>0)
						{
							// By time, the survey ends once more seconds than the occupation
							// passed since the start, or, without a start time, once the total
							// epoch count reaches it; otherwise it ends at that many accepted
							// epochs, e.g. an occupation of 10 ends on the 10th accepted epoch.
							if(ssp._occupationTimeByTime) {
								if(ssp._startTime!=null) {
									long elapsedTimeInSec = (new Date().getTime() - ssp._startTime.getTime())/1000L;
									if(elapsedTimeInSec > ssp._occupationTimeRTK) {
										surveyOver = true;
									}
								} else if (_total_epoch_count >= ssp._occupationTimeRTK) {
									surveyOver = true;
								}
							} else {
								if (_accepted_epoch_count >= ssp._occupationTimeRTK) {
									surveyOver = true;
								}
							}
						}
						
						if(isLiftAndTiltActivated()) {
							if(_accepted_epoch_count >= 0 && !_isLiftAndTiltAnyEpochCollectedSoundPlayed) {
								surveySound("General.liftAndTiltAnyEpochColected");
								_isLiftAndTiltAnyEpochCollectedSoundPlayed=true;
							}
						}
						if(isLiftAndTiltActivated()) {
							if(surveyOver && !_isLiftAndTiltAllEpochsCollectedSoundPlayed) {
								surveySound("General.liftAndTiltAllEpochsColected");
								_isLiftAndTiltAllEpochsCollectedSoundPlayed=true;
							}
						}
						
						// Movement detection runs only with the fixed-only epoch filter and until
						// the user confirms a move; a maximum movement above 0.25 in the averager
						// marks the rover as moved.
						if(ssp.isDetectRoverMovement() &&
						   ssp._useEpochs == SurveySettings.EpochFilter.FIXED_ONLY && !_isRoverMoveInformed) {
							double movement = _result_position.getMaxMovement();
							if(!Double.isNaN(movement) && movement>0.25)
								_isRoverMoved=true;
						}
					}
					else if(_accepted_epoch_count<=0) {
						// Other devices end as soon as one epoch has been accepted.
						surveyOver=false;
					} else {
						surveyOver=true;
					}
				}

				// RTPK_ONLY ends the survey exactly when an RTPK result is applied, whatever the
				// RTK state; COMPARE_FIXED ends it only when RTK is done and the RTPK position
				// agrees with it.
				if (!isSurveyingWithTS && ssp._RTPKTime>0 && ssp._RTPKFixMode == SurveySettings.RTPKFixMode.RTPK_ONLY) {
					surveyOver = setResultFromRTPK();
				} else if (!isSurveyingWithTS && ssp._RTPKTime>0 && ssp._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED) {
					if (surveyOver && setResultsFromRTPKAndRTK()) {
						surveyOver=true;
					} else {
						surveyOver=false;
					}
				}
				// In lift-and-tilt only the stop gesture ends the survey.
				if(isLiftAndTiltActivated())
					surveyOver=_isLT_Stop;

				if(SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("isSurveyOver=" + surveyOver);
				if(surveyOver)
					return true;
		}
		else // pp
		{
		    // Post-processing accepts every epoch; static surveys end on reaching the occupation,
		    // e.g. the 60th epoch for 60, and other types never end here.
		    ++_accepted_epoch_count;
		    _isResultReady=true;
		    
			boolean surveyOver = false;
			if(_accepted_epoch_count >= ssp._occupationTimePP)
			{
				surveyOver = true;
			}
			
			if(ssp._surveyType==SurveySettings.SurveyType.STATIC && surveyOver) {
				surveySound("General.completeRingtone");
			    return true;
			}
		}

		surveySound("General.acceptEpochRingtone");
		return false;
	}

	/**
	 * Drains the receiver's buffered epochs and, for static and trajectory surveys, processes them
	 * in order; it returns true at the first one that ends the survey, so the rest of that batch
	 * is not processed. Other survey types discard the batch.
	 */
	public boolean processEpochs()
	{
		 ReceiverModel receiver = ReceiverModel.getInstance();

		 ArrayList<GPSEpoch> epochs = receiver.getEpochs();
		 if (epochs == null || epochs.size() == 0)
  	     	return false;

		SurveySettings settings = SurveySettings.getInstance();
		if (settings._surveyType == SurveySettings.SurveyType.STATIC || settings._surveyType == SurveySettings.SurveyType.TRAJECTORY)
		{
			 // The RTCM3 reset count is checked once per batch.
			 this.checkRTCM3CSResetCount();

			 for (GPSEpoch gpsEpoch : epochs)
			 {
				 if (this.processEpoch(gpsEpoch))
					 return true;
			 }
  	     }

  	     return false;

	}

	// Keeps a ring buffer of the last 15 velocity and inclination samples to detect
	// when the pole is held still and level (start) or moved/tilted away (stop).
	public boolean processLiftAndTilt(LevelQ level, double lat, double lon)
	{
		// lat and lon are velocity components; the speed is written to the current slot even when
		// level data is missing, but the index advances only with valid level data, so that slot
		// is overwritten next time.
		double veloc = Math.sqrt(lat*lat+lon*lon);

		_average_velocity[_average_index % 15] = veloc;

		if (level == null || !level.hasQ)
			return false;

		double x = RAD2DEG(level.getInclinationX());
		double y = RAD2DEG(level.getInclinationY());
		_average_inclination_x[_average_index % 15] = x;
		_average_inclination_y[_average_index % 15] = y;

		_average_index++;

		// Until more than 15 valid samples exist all gesture flags stay false.
		if (_average_index <= 15)
		{
			_isLT_ReadyStart = false;
			_isLT_Start = false;
			_isLT_Stop = false;
			return false;
		}

		double av_vel = 0;
		for (int i = 0; i < 15; i++)
			av_vel += _average_velocity[i];

		av_vel /= 15.0;

		double av_incl_x = _average_inclination_x[0], max_incl_x = 0;
		for (int i = 1; i < 15; i++)
		{
			av_incl_x += _average_inclination_x[i];
			if (Math.abs(_average_inclination_x[i]) > max_incl_x)
				max_incl_x = Math.abs(_average_inclination_x[i]);
		}

		av_incl_x /= 15.0;

		double av_incl_y = _average_inclination_y[0], max_incl_y = 0;
		for (int i = 1; i < 15; i++)
		{
			av_incl_y += _average_inclination_y[i];
			if (Math.abs(_average_inclination_y[i]) > max_incl_y)
				max_incl_y = Math.abs(_average_inclination_y[i]);
		}

		av_incl_y /= 15.0;

	    // Ready uses the latest sample: speed below 1.5 and both inclinations under 5 degrees.
	    // Start uses the 15-sample averages with the same limits, and stop needs an average speed
	    // above 1.5 or a maximum inclination above 15 degrees; e.g. averages of 0.4, 2 and 3 give
	    // start.
	    boolean ready = Math.abs(veloc) < 1.5 && Math.abs(x) < 5 && Math.abs(y) < 5;
	    boolean start = Math.abs(av_vel) < 1.5 && Math.abs(av_incl_x) < 5 && Math.abs(av_incl_y) < 5;
	    boolean stop = Math.abs(av_vel) > 1.5 || Math.abs(max_incl_x) > 15 || Math.abs(max_incl_y) > 15;

	    // While stopped only ready and start are tracked and a start clears ready; while surveying
	    // only stop is tracked.
	    if (_survey_status == ESurveyMode.ESM_STOPPED)
	    {
			if (ready != _isLT_ReadyStart)
			{
				_isLT_ReadyStart = ready;
	    	}

	    	if (start != _isLT_Start)
			{
				_isLT_Start = start;
				if (start)
					_isLT_ReadyStart = false;
	    	}

	    	_isLT_Stop = false;
	    }
	    else
	    {
	    	_isLT_ReadyStart = false;
	    	_isLT_Start = false;

	    	if (stop != _isLT_Stop)
	    		_isLT_Stop = stop;
	    }


		// true means the window was full and the flags were updated.
		return true;
	}

	/**
	 * Records the error byte. In real-time mode the epoch is rejected and false keeps the survey
	 * running; in the other modes true ends stopSurvey2's wait for an IMU result.
	 */
	public boolean processIMUError(ReceiverMessage_pE imu)
	{
		if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("processWithIMU: imu.error="+imu.error);
		
		_imuLastError = imu.error;

		SurveySettings settings = SurveySettings.getInstance();
		if (settings._useIMU == SurveySettings.IMUMode.REALTIME)
		{
			_rejected_epoch_count++;
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Turns a fixed IMU message into an averaged epoch. In real-time mode the message's own
	 * position is used, with its end N/E/U values as grid coordinates when RTCM3 datum, geoid or
	 * grid data was received. In other modes the receiver's comma-separated IMU status string is
	 * parsed and applied to the average of the receiver epochs. Returns true except in real-time
	 * mode, where it waits until the accepted count reaches the RTK occupation time.
	 */
	public boolean processIMUFixed(ReceiverMessage_pE imu)
	{
		ReceiverModel receiver = ReceiverModel.getInstance();
		EpochAverager averager = _result_position;

		GPSEpoch epochFixed = new GPSEpoch();

		if (SurveySettings.getInstance()._useIMU == SurveySettings.IMUMode.REALTIME)
		{
			// Latitude and longitude arrive in radians and are converted to degrees; the altitude
			// is used as is.
			double lat = DEG2RAD.Rad2Deg(imu.latitude);
			double lon = DEG2RAD.Rad2Deg(imu.longitude);
			double hgt = imu.altitude;

			boolean geoid = _serversettings != null && (_serversettings._rtcm3_datum_got || _serversettings._rtcm3_geoid_got || _serversettings._rtcm3_grid_got);


			if (geoid)
			{
				double n = imu.endn;
				double e = imu.ende;
				double h = imu.endu;

				if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("processWithIMU: fixed. n="+n+", e="+e+",h="+h);
				
				CSGUID csid = ConvertAndFormat.getInstance().getRTCM3CSID();
				// The RTCM3 coordinate system is used unless it is null, empty or the generic
				// RTCM3 id, in which case the CWS system is used.
				epochFixed.setNEH(n, e, h, (csid == null || csid.isNull() || csid.isRTCM3()) ? ConvertAndFormat.getInstance().getCWS().csid : csid);
				epochFixed.setLatLonHgt2(lat, lon, hgt);
			}
			else
			{
				if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("processWithIMU: fixed. lat="+lat+", lon="+lon+", alt="+hgt);
				epochFixed.setLatLonHgt(lat, lon, hgt);
				epochFixed.hasNEH = false;
			}

			epochFixed.solution_type = 4;
			epochFixed.rms_h = imu.rmsh;
			epochFixed.rms_v = imu.rmsv;

			averager.average(epochFixed);
			averager.setCoordinate(epochFixed.getCoordinate());
			_accepted_epoch_count++;
			getInstance()._isResultReady = averager._isResultReady;
		}
		else
		{
		
			String status = receiver.getIMUDataStatus();
			String[] imuStatusArray = status != null ? status.split("\\,") : null;
			if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("processWithIMU: status="+status);
	
			if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("processWithIMU: fixed. imuStatusArray.length="+(imuStatusArray != null ? imuStatusArray.length : 0));
			
			// At least 7 fields are needed: position in fields 1 to 3, RMS in 4 and 5, and the
			// fixed-tip epoch count in 6.
			if (imuStatusArray != null && imuStatusArray.length > 6)
			{
				epochFixed = _result_position_imu.getResultPosition();
				
				if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("processWithIMU: fixed. result="+epochFixed);
	
				if (epochFixed != null)
				{
					if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("processWithIMU: fixed. _settings._refframe="+(_serversettings != null ? _serversettings._refframe : "nulls"));
	
					boolean geoid = _serversettings != null && (_serversettings._rtcm3_datum_got || _serversettings._rtcm3_geoid_got || _serversettings._rtcm3_grid_got);
				
					String datum;
					double latDatum, lonDatum, altDatum, geoidUnd, n, e, h;
					double lat, lon, hgt;
					String geoidundulationFlag, gridCSFlag, projection;
	
					int gridZone;
	
					if (geoid)
					{	
						// With RTCM3 datum data, fields 15 to 26 carry datum position, geoid
						// undulation and grid coordinates, applied only when the grid flag is V
						// and N and E are not near zero; otherwise the epoch keeps the values and
						// solution type of the averaged receiver epochs.
						if (imuStatusArray.length > 26)
						{
							lat = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[1]));
							lon = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[2]));
							hgt = stringToDouble(imuStatusArray[3]);
							
							datum = imuStatusArray[15].trim();
							latDatum = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[16]));
							lonDatum = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[17]));
							altDatum = stringToDouble(imuStatusArray[18]);
							if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("processWithIMU: fixed. datum="+datum+", latloc="+latDatum+",lonloc="+lonDatum+",altloc="+altDatum);									
							
							geoidundulationFlag = imuStatusArray[19].trim();
							geoidUnd = stringToDouble(imuStatusArray[20]);
							if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("processWithIMU: fixed. geoidundulationFlag="+geoidundulationFlag+", geoidUnd="+geoidUnd);									
							
							// Undulation flag N means no undulation is subtracted.
							if (geoidundulationFlag.equals("N"))
								geoidUnd = 0;
							
							gridCSFlag = imuStatusArray[21].trim();
							projection = imuStatusArray[22].trim();
							gridZone = (int)stringToDouble(imuStatusArray[23]);
							if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("processWithIMU: fixed. gridCSFlag="+gridCSFlag+", projection="+projection+",gridZone="+gridZone);									
							
							n = stringToDouble(imuStatusArray[24]);
							e = stringToDouble(imuStatusArray[25]);
							h = stringToDouble(imuStatusArray[26]);
							if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("processWithIMU: fixed. n="+n+", e="+e+",h="+h);
							
							if (gridCSFlag.equals("V") && Math.abs(n) > 0.0001 && Math.abs(e) > 0.0001)
							{
								// The grid height becomes the grid value minus the undulation.
								h = h - geoidUnd;
	
								CSGUID csid = ConvertAndFormat.getInstance().getRTCM3CSID();
								epochFixed.setNEH(n, e, h, (csid == null || csid.isNull() || csid.isRTCM3()) ? ConvertAndFormat.getInstance().getCWS().csid : csid);
								epochFixed.setLatLonHgt2(lat, lon, hgt);
								epochFixed.geoidUnd = geoidUnd;
								epochFixed.solution_type = 4;
							}
						}
					}
					else
					{	
						lat = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[1]));
						lon = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[2]));
						hgt = stringToDouble(imuStatusArray[3]);
	
						if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("processWithIMU: fixed. lat="+lat+", lon="+lon+", alt="+hgt);
						epochFixed.setLatLonHgt(lat, lon, hgt);
						epochFixed.hasNEH = false;
						epochFixed.solution_type = 4;
					}
				
					epochFixed.rms_h = stringToDouble(imuStatusArray[4]);
					epochFixed.rms_v = stringToDouble(imuStatusArray[5]);
	
					int solution_type = epochFixed.solution_type;
					// Only solution types 4 and 8 are averaged and counted.
					if (solution_type == 4 || solution_type == 8)
					{
						averager.average(epochFixed);
						averager.setCoordinate(epochFixed.getCoordinate());
	
						SurveySettings settings = SurveySettings.getInstance();
	
						if (settings._useIMU == SurveySettings.IMUMode.FIXED_TIP)
						{
							// Fixed tip takes the receiver's epoch count rounded, e.g. "29.6"
							// gives 30; moving tip and real-time use the averager size.
							_accepted_epoch_count = (int)(stringToDouble(imuStatusArray[6]) + 0.5);
						}
						else if (settings._useIMU ==  SurveySettings.IMUMode.MOVING_TIP)
						_accepted_epoch_count = averager.size();                                                                                                                                     	
					
						if (SurveySettings.getInstance()._useIMU == SurveySettings.IMUMode.REALTIME)                                            
							_accepted_epoch_count = averager.size();                                                                   	
	
						if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("processWithIMU _accepted_epoch_count="+_accepted_epoch_count);                                                                   	
	
						Coordinate resC = averager.getResultPosition().getCoordinate();
						
						if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("processWithIMU: fixed. resC lat="+resC.lat()+", lon="+resC.lon()+", alt="+resC.alt());									
						if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("processWithIMU: fixed. _accepted_epoch_count="+_accepted_epoch_count);									
					
						getInstance()._isResultReady = averager._isResultReady;
					}
				}
			}
		}

		boolean isok = SurveySettings.getInstance()._useIMU != SurveySettings.IMUMode.REALTIME || _accepted_epoch_count >= SurveySettings.getInstance()._occupationTimeRTK;
		return isok;	
	}
	
	public boolean processWithIMU(ReceiverMessage_pE imu)
	{
		// All buffered receiver epochs go into the IMU averager first, even when there is no IMU
		// message.
		ArrayList<GPSEpoch> epochs = ReceiverModel.getInstance().getEpochs();
		if (epochs != null && epochs.size() > 0)
			for (GPSEpoch epoch: epochs)
				_result_position_imu.average(epoch);
		
		if (imu == null)	
		{
			return false;
		}
		
		// Status 8 (Fixed) produces a result and status 1 (Error) records the error; any other
		// status returns false so the caller keeps waiting.
		switch (imu.status)
		{
			case 8:
				return processIMUFixed(imu);
			case 1:
				return processIMUError(imu);
			default:
				return false;
		}
	}

		/**
		 * Programs the receiver session to stop the point at _endsessiontime, so
		 * computeStartAndStopTimes must run first; outside static post-processing that string is
		 * empty.
		 */
		public boolean programSessionToStopPoint()
		{
				SurveySettings settings = SurveySettings.getInstance();
		        String point_name = SurveySettings.getInstance()._pointName;
		                
				return ReceiverModel.getInstance().sessionStopPointAtTime(settings._endsessiontime, point_name);
		}

		/**
		 * Clears any programmed session on the receiver.
		 */
		public boolean programSessionToClear()
		{
			return ReceiverModel.getInstance().sessionClear();
		}

		/**
		 * Programs the receiver to close the log file at _endsessiontime.
		 */
		public boolean programSessionToCloseFile()
		{
			SurveySettings settings = SurveySettings.getInstance();
			return ReceiverModel.getInstance().sessionStopFileAtTime(settings._endsessiontime);
		}
		/**
		 * Polled by surveyingInThread. While no job runs, it checks the receiver every RTPK time /
		 * 5 seconds, e.g. every 12 s for 60, and starts a job once more epochs than the RTPK time
		 * were logged since the last one and the receiver is idle. While a job runs, it waits for
		 * the receiver's job number to rise, then downloads and parses the report, returning true
		 * only when a result was applied to _result_position_rtpk.
		 */
		public boolean processRTPK()
		{
			SurveySettings settings = SurveySettings.getInstance();
	
			boolean rtpk_result;
			
			if (_isRTPKStart)
			{
				ReceiverModel receiver = ReceiverModel.getInstance();
				
				if (receiver.getRTPKJobNumber() > _RTPKJobNumber)
				{
					_isRTPKStart = false;
					_RTPKError = receiver.getRTPKError();
					if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("RTPK Error="+_RTPKError);
	
					synchronized (_RTPKStringMutex)
					{
						_RTPKString = receiver.downloadRTPKLastFile(settings._RTPKRemoveFiles);
				
						if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("RTPK String Begin");
						if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug(_RTPKString);
						if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("End of RTPK String");
				
						// The text no last report means no report and is treated as empty.
						if (_RTPKString != null && _RTPKString.equals("no last report"))
							_RTPKString = "";
				
						if (_RTPKString != null && _RTPKString.length() > 0)
						{
				
							synchronized (_RTPKResultMutex)
							{
								// A report with '|' after its first character is an error, and the
								// text before the first '|' becomes the error string, e.g.
								// Timeout|details gives Timeout.
								if (_RTPKString.indexOf('|') > 0)
								{
									_RTPKErrorString = _RTPKString.substring(0, _RTPKString.indexOf('|'));
									_RTPKResult = null;
								}
								else
								{
									try
									{
										if (_gson == null)
											_gson = new GsonBuilder().create();
							
										_RTPKResult = _gson.fromJson(_RTPKString, RTPKResult.class);
										_RTPKErrorString = _RTPKResult != null && _RTPKResult.ERR != null ? _RTPKResult.ERR : "";
										// Result 1 or 2 restarts the second receiver file under
										// the same name, deleting the old data, and the next job
										// is not marked as a continuation.
										if (_RTPKResult.Result == 1 || _RTPKResult.Result == 2)
										{
											_RTPKErrorString = _RTPKResult.Result == 1 ? "Reference Changed" : "Miltibase mode";
											ReceiverModel.getInstance().stopReceiverFileB();
											ReceiverModel.getInstance().deleteReceiverFile(_hybridRTKFileName);
											ReceiverModel.getInstance().startReceiverFileB(_hybridRTKFileName, settings._FileLoggingRate);
											
											_isRTPKNext = false;
										}
									}
									catch(Exception ex)
									{
										if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("_RTPK exception="+ex.getLocalizedMessage());
										synchronized (_RTPKResultMutex)
										{
											_RTPKResult = null;
										}
									}
								}
					
								if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("_RTPKErrorString="+_RTPKErrorString);
								if (_RTPKResult != null)
								{
									SolutionType solution = _RTPKResult.Solution;
									if (solution != null)
									{
										boolean isRTPKFixedSolution = solution.NumFixed > 0;
										boolean isRTPKFloatSolution = solution.NumAmbig > 0;
											
										// Solution type 4 if any ambiguity is fixed, 3 if only
										// float ones exist, otherwise 1; a type the epoch filter
										// rejects becomes local error 101.
										_RTPKSolutionType = isRTPKFixedSolution ? 4 : isRTPKFloatSolution ? 3 : 1;
										if (!settings.isEpochOkBySolutionType(_RTPKSolutionType))
										{
											 _RTPKError = 101;
											 _RTPKErrorString = GPSEpoch.solutionTypeToString(_RTPKSolutionType) + " " + __("Bad Sol.");
											 _RTPKResult = null;
										}
									}
									else
										_RTPKResult = null;
								}
								else
									_RTPKResult = null;
							}
						}
					}
					
					synchronized (_RTPKResultMutex)
					{				
						if (_RTPKResult != null)
						{
							_RTPKErrorString = _RTPKResult != null ? _RTPKResult.ERR : "";
							// Applied only with Result 0 and an error below 250 or exactly 255,
							// e.g. 252 is not applied; the result then moves to _RTPKLastResult.
							rtpk_result = _RTPKResult.Result == 0 && (_RTPKError < 250 || _RTPKError == 255) ? setDataFromRTPKResult(_RTPKResult) : false;
							_RTPKLastResult = _RTPKResult;
							_RTPKResult = null;
							return rtpk_result;
						}
					}
				}
				else
				{
					// While the job runs, its state is read for the status text.
					_RTPKStatus = receiver.getRTPKState();
					if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("_RTPKStatus="+_RTPKStatus);
				}
			}
			else if (System.currentTimeMillis() - _lastRTPKCheckTime > settings._RTPKTime * 1000/5)
			{
				ReceiverModel receiver = ReceiverModel.getInstance();
				
				_lastRTPKCheckTime = System.currentTimeMillis();
				_RTPKEpochCount = receiver.getRTPKEpochCount();
		
				// A job starts only after more epochs than the RTPK time, e.g. 61 for 60, and only
				// when the receiver reports idle.
				if (_RTPKEpochCount - _lastRTPKEpochCount > settings._RTPKTime)
				{
					_lastRTPKEpochCount = _RTPKEpochCount;
	
					_RTPKStatus = receiver.getRTPKState();
					if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("_RTPKStatus="+_RTPKStatus);
					
					if (_RTPKStatus.equals("idle"))
					{
						 _RTPKJobNumber = receiver.startRTPKProcess(_isRTPKNext, settings._RTPKTime);
						 // Job numbers of -1 or more count as started; otherwise _isRTPKStart
						 // stays false and the next try waits for another RTPK time of epochs,
						 // because the baseline was already moved.
						 _isRTPKStart = _RTPKJobNumber >= -1;
						 
						 _isRTPKNext = true;
					}
				}
			}
			
			return false;
		}

	/**
	 * The receiver sent the real base parameters to us.
	 */
	public boolean readRTKBaseParameters() {

		// Returns false when the receiver is not working or when asked again within 1500 ms of the
		// last read time. A rover not in RTK mode (null, pp or sp) needs no base and returns true.
		// A base with position and id replaces _base only when its id differs: the job's stored
		// base with that id is used, or the new one is stored. The result is true whenever some
		// base is known afterwards.
		RoverRTKBaseParameters _roverRTKBaseParameters;

		ReceiverModel reci = ReceiverModel.getInstance();

		if (false == reci.isWorking())
			return false;

		//if RTK is not enabled do not read base
		String lastRoverMode = reci.getLastRoverMode();
		if (lastRoverMode==null || lastRoverMode.equals("pp") || lastRoverMode.equals("sp"))
		{
			return (true);
		}

		if (_lastReadRTKBaseParameters != null)
		{
			Date now = new Date();
			if (now.getTime() - _lastReadRTKBaseParameters.getTime() < 1500)
				return false;
		}//if (_lastReadRTKBaseParameters != null)


		boolean ret = false;

		_roverRTKBaseParameters = reci.getRoverRTKBaseParameters();

		RTKBase rtkBase = new RTKBase(_roverRTKBaseParameters);

		// Bases without a position or id are ignored and the current base is kept.
		if (rtkBase.hasPosition && rtkBase.guid != null) {
			//base in memory
			if (_base!=null && _base.guid != null && _base.guid.equals(rtkBase.guid) && _base.hasPosition) {//same baseGUID means same base position
				// The same id as the current base means the same position, so nothing is reloaded.
				ret = true;
			} else {
				//search base in BaseDB
				JobDB job = JobDB.getInstance();
				RTKBase b;
				b = job.findRTKBaseByGUID(rtkBase.guid);
				if (b != null) {
					//exists then use the stored base
					_base  = b;
					ret = true;
				}//if (b != null) {
				else {
					//doesn't exist then store it in the BaseDB
					_base  = rtkBase;
					job.storeRTKBase(rtkBase);
					ret = true;
				}
			}
		}//if (rtkBase.hasPosition && rtkBase.guid != null) {

		//keep using the current base if there is one
		if (_base != null)
			ret = true;

		return ret;
	}//readRTKBaseParameters

	/** Registers compass levels from controller
	 *
	 */
	public void registerCompassLevelsFromController() {

		 // Needs an active activity to get the sensor service; each sensor is registered only when
		 // it is not registered yet, at the UI delivery rate.
		 Activity context = JavadActivity.getActiveContext();
		 if(null == context) return;

		 // Get an instance of the SensorManager
		 _SensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

		 if(null == _SensorManager) return;

		 if(null == _accelerometer) {
			 _accelerometer = _SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		 	// Register the observer for the sensors
		 	_SensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_UI);
		 }
		 if(null == _magneticField) {
			_magneticField = _SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		 	// Register the observer for the sensors
		 	_SensorManager.registerListener(this, _magneticField, SensorManager.SENSOR_DELAY_UI);
		 }
	}//public void registerCompassLevelsFromController() {

	/**
	 * Reset previous RTK base parameters in the receiver.
	 */
	public boolean resetPreviousRTKBaseParameters() {
		// Forgets the local base and RTCM3 reset state; for receivers other than total stations it
		// also resets the receiver's stored base parameters and RTK engine and returns true only
		// if both succeed.
		_RTCM3CSResetCount = -1;
		_isRTCM3CSReset = false;
		_base = null;

		if (ReceiverModel.getSurveyingDevice() != ReceiverModel.SurveyingDevice.TS) {
			ReceiverModel reci = ReceiverModel.getInstance();
		
			boolean ret1 = reci.resetPreviousRTKBaseParameters();
			boolean ret2 = reci.resetRTK();
			return ret1 && ret2;
		}
		return true;
	}//public boolean resetPreviousRTKBaseParameters() {

	/**
	 * Reset survey user values from previous survey. To start a new survey.
	 */
	public void resetSurveyValues() {
		// Resets counters, averagers, RTPK state, times, flags and the trajectory for a new
		// measurement without touching the survey status; the settings' end time becomes now plus
		// the occupation, e.g. 60 s later, or one second earlier for -1.
		_total_epoch_count = 0;
		_accepted_epoch_count = 0;
		_rejected_epoch_count = 0;
		_verifyGroups.clear();

		_result_position = new EpochAverager();
		_result_position_hybridrtk = new EpochAverager();
		_result_position_imu = new EpochAverager();
		_result_position_rtpk = null;

		synchronized (_RTPKStringMutex) {
			_RTPKString = null;
		}
		_lastRTPKCheckTime = 0L;
		_lastRTPKEpochCount = 0L;
		_RTPKEpochCount = 0L;
		_isRTPKStart = false;

		synchronized (_RTPKResultMutex) {
			_RTPKResult = null;
			_RTPKLastResult = null;
		}

		Calendar cal = Calendar.getInstance();
		_beginTime = cal.getTime();
		_endTime = cal.getTime();

		_isResultReady = false;
		_isRoverMoved = false;
		_isRoverMoveInformed = false;
		_isInResetRTK = false;

		synchronized (_mutexCurrentTrajectory) {
			_current_trajectory = null;
		}

		SurveySettings s = SurveySettings.getInstance();
		int sec = (s._isRTKMode)?s._occupationTimeRTK:s._occupationTimePP;
		s._startTime = new Date(System.currentTimeMillis());
		s._endTime = new Date(s._startTime.getTime()+sec*1000);

		_isLiftAndTiltAnyEpochCollectedSoundPlayed = false;
		_isLiftAndTiltAllEpochsCollectedSoundPlayed = false;

	}//public void resetSurveyValues() {

	/**
	 * Uses the settings from the last startNetHub call; returns false while the previous thread
	 * reference is still set.
	 */
	public boolean restartNetHub() {
		boolean ret = false;

		ret = startNetHub(_settingsNetHub);

		return ret;
	}//public boolean restartNetHub() {

	/**
	 * Restart Ntrip from remembered values.
	 */
	public boolean restartNtrip(final Handler handler) {
		// Restarts with the remembered settings and handler; startNtrip returns false until
		// stopNtrip has cleared the previous thread.
		boolean ret = false;
		try {
			ret = startNtrip(_serversettings, handler);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}//public boolean restartNtrip(final Handler handler) {

	/**
	 * Restart RCV Server from remembered values.
	 */
	public boolean restartRCVServer() {

		// Returns false while the previous RCV thread reference is still set.
		return startRCVServer(_rcv_settings);
	}//public boolean restartRCVServer() {

	/**
	 * Resume to collect point surveying information.
	 */
	public boolean resumePointSurveying() {

		// Leaves the confirmation state and measures again: the paused result is discarded by
		// initSurveyAverageVariables, buffered epochs are drained and a new survey thread starts.
		ReceiverModel mi = ReceiverModel.getInstance();

		initSurveyAverageVariables();

		mi.getEpochs();
		mi.setCollectEpochs(true);
		_survey_status = ESurveyMode.ESM_STARTED;

		_survey_info_mode = SurveyInfoMode.SURVEY;
		setSurveyInfoModeSurvey();

		startSurveyThread();

		return true;
	}//public boolean resumePointSurveying() {

	/** User confirmed that the rover moved.
	 * 
	 */
	public void roverMovementInformed() {
		// Once informed, processEpoch stops checking movement, and the movement recorded so far is
		// cleared.
		_isRoverMoveInformed = true;
		_result_position.clearMovement();
	}

	/** The RTCM3 CS reset has been informed.
	 * 
	 */
	public void rtcm3CSResetInformed() {
		_isRTCM3CSReset = false;
	}

	/**
	 * Stores a point with the current result, which carries the hybrid file name, then forgets the
	 * name so deleteHybridRTKFile no longer removes that file.
	 */
	public void saveHybridRTKFile() {
		//using current survey settings
		storePointAndNext();
		//clear description
		SurveySettings s = SurveySettings.getInstance();
		if (!s._isKeepDescriptionsAfterSurvey)
			s._pointDescription = "";
		_hybridRTKFileName = "";
	}//public void saveHybridRTKFile() {

	/**
	 * Transfer result from RTPK solution to rover results.
	 */
	public boolean setDataFromRTPKResult(RTPKResult result) {

		// Needs base info with a non-zero ARP. The base position comes from the ARP XYZ and is
		// looked up or stored in the job by its id. The rover position comes from the solution's
		// ARP coordinates, or base ARP plus DX/DY/DZ, is converted by NAD2WGS when that succeeds
		// and reduced by the rover antenna height; the epoch goes to _result_position_rtpk and the
		// solution is cached.
		if (null == result.BaseInfo)
			return false;

		RTKBase rtkBase = new RTKBase();

		rtkBase.antennaHeight = result.BaseInfo.AntennaHeight;
		rtkBase.antennaHeightType = 0;

		if (Math.abs(result.BaseInfo.ARPX)<1e-6 &&
				Math.abs(result.BaseInfo.ARPY)<1e-6 &&
				Math.abs(result.BaseInfo.ARPZ)<1e-6)
			return false;

		// XYZ_To_BLH returns latitude and longitude in radians and the ellipsoidal height.
		double wgs84geoh[] = BLH2XYZ.XYZ_To_BLH(
				result.BaseInfo.ARPX, 
				result.BaseInfo.ARPY,
				result.BaseInfo.ARPZ);

		rtkBase.latitude = DEG2RAD.Rad2Deg(wgs84geoh[0]);
		rtkBase.longitude = DEG2RAD.Rad2Deg(wgs84geoh[1]);
		rtkBase.altitude = wgs84geoh[2];
		rtkBase.guid = new BaseGUID(rtkBase.latitude, rtkBase.longitude, rtkBase.altitude);

		rtkBase.antennaID = result.BaseInfo.AntennaDescriptor;
		rtkBase.antennaSerial = result.BaseInfo.AntennaSN;
		rtkBase.antennaID = ""+result.BaseInfo.RefStID;

		//search base in BaseDB
		JobDB job = JobDB.getInstance();
		RTKBase b = null;
		b = job.findRTKBaseByGUID(rtkBase.guid);
		if (b == null) {
			if (job.storeRTKBase(rtkBase)) {
				b = job.findRTKBaseByGUID(rtkBase.guid);
			}//if (job.storeRTKBase(rtkBase)) {
		}//if (b == null) {
		if (b != null) {
			_base  = b;
		} else {
			_base = _base;
		}

		if (null == result.Solution)
			return false;

		AntennaDB adb = AntennaDB.getInstance();

		double[] blh = null;
		if (null != result.Solution.CoordinatesARP) {
			blh = result.Solution.CoordinatesARP.Source.BLH;
		} else {
			blh = null;
		}
		double bh = 0.;
		// The rover XYZ is the base ARP plus the solution's DX, DY and DZ, converted to degrees
		// like the base.
		if (null == blh) {
			//compute it from receiver position
			if (null != result.BaseInfo) {
				double gps_x = (result.BaseInfo.ARPX + result.Solution.DX);
				double gps_y = (result.BaseInfo.ARPY + result.Solution.DY);
				double gps_z = (result.BaseInfo.ARPZ + result.Solution.DZ);

				adb.getParametersForAntenna(result.BaseInfo.AntennaDescriptor);

				blh = BLH2XYZ.XYZ_To_BLH(gps_x, gps_y, gps_z);
				blh[0] = DEG2RAD.Rad2Deg(blh[0]);
				blh[1] = DEG2RAD.Rad2Deg(blh[1]);

				//the base antenna height is not applied to the height
				double baseAntennaHgt = result.BaseInfo.AntennaHeight;
				blh[2] += 0.;
			}//if (null != result.BaseInfo) {
		}
		if (null == blh)
			return false;

		ConvertAndFormat cf = ConvertAndFormat.getInstance();

		double[] phr = new double[1];
		double[] lmr = new double[1];
		double[] hr = new double[1];
		// The converted position replaces blh only when NAD2WGS returns true.
		if (cf.NAD2WGS(
					DEG2RAD.Deg2Rad(blh[0]), DEG2RAD.Deg2Rad(blh[1]), blh[2],
					phr, lmr, hr)) {
						blh[0] = DEG2RAD.Rad2Deg(phr[0]);
						blh[1] = DEG2RAD.Rad2Deg(lmr[0]);
						blh[2] = hr[0];
		}

		double r_ph = blh[0];
		double r_lm = blh[1];
		double r_h = blh[2];

		double groundHgt = r_h;

		// Rover height type 1 is slant and is converted to vertical with the antenna's parameters
		// when the antenna is known.
		if (null != result.RoverInfo) {
			bh = result.RoverInfo.AntennaHeight;
		}

		//slant height is converted to vertical
		if (null != result.RoverInfo &&
				result.RoverInfo.HeightType == 1) {
			AntennaParameters av = adb.getParametersForAntenna(result.RoverInfo.AntennaDescriptor);
			if (null != av)
				bh = av.computeVerticalFromSlant(bh);
		}

		double antennaHgt = bh;

		// Ground height is the ARP height minus the antenna height, e.g. 102.35 − 2.00 = 100.35.
		groundHgt -= antennaHgt;

		// The hybrid averager must have a result; its clone keeps the other epoch fields while
		// position and quality are replaced.
		TSEpoch res = (TSEpoch)_result_position_hybridrtk.getResultPosition().clone();

		_result_position.getResultPosition().clone();

		res.setLatLonHgt(r_ph, r_lm, groundHgt);
		
		boolean number_fixed_gt_0 = (result.Solution != null && result.Solution.NumFixed > 0);
		boolean number_float_gt_0 = (result.Solution != null && result.Solution.NumAmbig > 0);
		res.solution_type = number_fixed_gt_0?4:
				number_float_gt_0?3:1;
		res.rms_h = result.Solution.Rms;
		// Vertical RMS is 1.5 times the solution RMS, e.g. 0.010 gives 0.015.
		res.rms_v = result.Solution.Rms*1.5;

		// Projected target coordinates, unless the projection is NONE, also set NEH with ENU[1] as
		// north, ENU[0] as east and ENU[2] plus the antenna height as height.
		if (null != result.Solution.CoordinatesARP && result.Solution.CoordinatesARP.Target!=null && result.Solution.CoordinatesARP.Target.ENU!=null
				&& result.Solution.CoordinatesARP.Target.ENU.length>=3) {
			String projection = result.Solution.CoordinatesARP.Target.Projection;
			if (null != projection && projection.length()>0 && 
					(!result.Solution.CoordinatesARP.Target.Projection.equals("NONE"))) {
				CSGUID usedcsid = cf.getCWS().csid;//default
				//prefer the RTCM3 coordinate system when one is set
				if (null != cf.getRTCM3CSID() && !cf.getRTCM3CSID().isNull() && !cf.getRTCM3CSID().isRTCM3())
					usedcsid = cf.getRTCM3CSID();
				res.setNEH(
					result.Solution.CoordinatesARP.Target.ENU[1], //y
					result.Solution.CoordinatesARP.Target.ENU[0], //x
					result.Solution.CoordinatesARP.Target.ENU[2] + bh,
					usedcsid);
			}
		}
		res.corrMatrixXX = result.Solution.SX;
		res.corrMatrixXY = result.Solution.CXY;
		res.corrMatrixXZ = res.corrMatrixXT = result.Solution.CXZ;
		res.corrMatrixYY = result.Solution.SY;
		res.corrMatrixYZ = result.Solution.CYZ;
		res.corrMatrixYT = result.Solution.CXZ;
		res.corrMatrixZT = res.corrMatrixZZ = result.Solution.SZ;

		
		// Satellite counts by system are read by position; missing entries count as 0.
		res.number_of_GPS = result.Solution.SatCountBySys.length>0?result.Solution.SatCountBySys[0]:0;
		res.number_of_GLONASS = result.Solution.SatCountBySys.length>1?result.Solution.SatCountBySys[1]:0;
		res.number_of_GAL = result.Solution.SatCountBySys.length>2?result.Solution.SatCountBySys[2]:0;
		res.number_of_QZSS = result.Solution.SatCountBySys.length>3?result.Solution.SatCountBySys[3]:0;
		res.number_of_BDU = result.Solution.SatCountBySys.length>4?result.Solution.SatCountBySys[4]:0;

		//cache the solution
		_rtpk_solution = result.Solution!=null?result.Solution.clone():null;

		_result_position_rtpk = res;

		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("_RTPK setDataFromRTPKResult _result_position_rtpk = res"+res);
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("_RTPK setDataFromRTPKResult _rtpk_solution = result.Solution="+result.Solution);
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("_RTPK setDataFromRTPKResult _rtpk_solution = "+_rtpk_solution);
		
		return true;
	}//public boolean setDataFromRTPKResult(RTPKResult result) {

	public void setLiftAndTiltActivation(boolean isActivated) {

		// Resets the gesture window and sound flags. Activating starts epoch collection and, for
		// the receiver models checked below, sends the IMU moving-tip setup or the antenna height;
		// deactivating stops collection and the IMU. A running survey is stopped either way.
		_isLiftAndTiltActivated = isActivated;
		_average_index = 0;

		_average_velocity = new double[15];
		_average_inclination_x = new double[15];
		_average_inclination_y = new double[15];

		_isLT_Start = false;
		_isLT_Stop = false;

		_isLiftAndTiltAnyEpochCollectedSoundPlayed = false;
		_isLiftAndTiltAllEpochsCollectedSoundPlayed = false;

		if( isActivated ) {//Starting Lift And Tilt.

			ReceiverModel reci = ReceiverModel.getInstance();
			reci.setCollectEpochs(true);

			SurveySettings s = SurveySettings.getInstance();
			// The moving-tip setup sends script, antenna height, reference, message rates and mode
			// in that order before the tilt survey command.
			if( reci.isTriumph3() && s._useIMU == SurveySettings.IMUMode.MOVING_TIP ) {
				double ant_height = s.getFullAntennaHeightFromAPC(false);
				reci.startIMUOnScript(true);
				reci.setIMUAntennaHeight(ant_height);
				reci.setImuRef();
				reci.setMsints(JMTBranches._IMUMovingTipMSINT, JMTBranches._IMUMovingTipMSINT);
				reci.setIMUModeMovingTip();
				if (s._imuAutoStop) {
					reci.startIMUSurveyTiltAuto();
				} else {
					reci.startIMUSurveyTiltManual();
				}
			}
			if ((reci.isTriumph3NR() || reci.isTriumph1MPlus())) {
				double ant_height = s.getFullAntennaHeightFromAPC(false);
				reci.setIMUAntennaHeight(ant_height);
			}

		}//isActivated

		else {//Stopping Lift And Tilt

			stopLiftAndTiltThread();

			ReceiverModel reci = ReceiverModel.getInstance();
			reci.setCollectEpochs(false);

			SurveySettings s = SurveySettings.getInstance();
			if( reci.isTriumph3() && s._useIMU == SurveySettings.IMUMode.MOVING_TIP ) {
				// Leaving lift-and-tilt sets both message intervals to 100, stops the tilt survey
				// and turns the IMU off.
				reci.setMsints(100, 100);
				reci.stopIMUSurveyTiltAuto();
				reci.setIMUModeOff();
			}

		}//Stopping Lift And Tilt

		if( getSurveyStatus() == ESurveyMode.ESM_STARTED ) {
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("setLiftAndTiltActivation stopping survey");
			stopSurvey();
		}// if( getSurveyStatus() == ESurveyMode.ESM_STARTED )

	}//public void setLiftAndTiltActivation(boolean isActivated) {

	/**
	 * @param target
	 */
	public void setOffsetResultPosition(Coordinate target) {
		// Replaces the result with the given coordinate and marks it ready so the next store uses
		// it.
		if (null == _result_position)
			_result_position = new EpochAverager();

		_result_position.setCoordinate(target);
		_isResultReady = true;
	}

	/**
	 * The quick grid goes both to the settings and to the receiver.
	 */
	public void setQuickGrid(int operation, double[] x, double[] y) {
		SurveySettings s = SurveySettings.getInstance();
		s.setQuickGrid(operation, x, y);

		ReceiverModel rtcm = ReceiverModel.getInstance();
		rtcm.setQuickGrid(x, y);
	}//public void setQuickGrid(int operation, double[] x, double[] y) {

	/** Set the result from the RTPK solution.
	 * 
	 *
	 */
	public boolean setResultFromRTPK() {

		// Replaces the RTK average with the RTPK epoch. Counts come from the last result, e.g. 60
		// epochs with 52 fixed give 52 accepted and 8 rejected, or from the cached solution with
		// all its epochs accepted.
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("setResultFromRTPK");

		if (!isRTPKResultReady()) {
			if (SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("setResultFromRTPK returns false");
			return false;
		}
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("setResultFromRTPK: isRTPKResultReady");

		if (_result_position == null) {
			_result_position = new EpochAverager();
		}
		_result_position.reset();
		_result_position.average(_result_position_rtpk);
		
		_RTPK_RTK_Distance = 0.;
		
		synchronized (_RTPKResultMutex) {
				if (null != _RTPKLastResult &&
						null != _RTPKLastResult.Solution) {
					_total_epoch_count = _RTPKLastResult.Solution.EpochCount;
					_accepted_epoch_count = _RTPKLastResult.Solution.NumFixed;
					_rejected_epoch_count = _total_epoch_count-_accepted_epoch_count;
				} else {
					// isRTPKResultReady guarantees the cached solution here.
					_total_epoch_count = _rtpk_solution.EpochCount;
					_accepted_epoch_count = _total_epoch_count;
					_rejected_epoch_count = 0;
				}
		}//synchronized (_RTPKResultMutex) {
		
	    _isResultReady = true;

	    return true;
	}//public boolean setResultFromRTPK() {

	/** Combine the RTPK result with the RTK result.
	 * 
	 *
	 */
	public boolean setResultsFromRTPKAndRTK() {

		// Compares the RTK and RTPK positions in the CWS grid, e.g. dN 0.03 and dE 0.04 give 0.05.
		// Below the allowed difference the RTPK epoch is averaged into the result; otherwise the
		// survey values are reset, error 102 is set with the distance text and false keeps the
		// survey running.
		if (!isRTPKResultReady())
			return false;

		Coordinate rtkcoo = null;
		if( _result_position != null && _result_position.getResultPosition() != null)
			rtkcoo = _result_position.getResultPosition().getCoordinateClone();
		
		Coordinate rtpkcoo = null;
		if( _result_position_rtpk != null)
			rtpkcoo = _result_position_rtpk.getCoordinateClone();

		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		
		if (null == rtkcoo || null == rtpkcoo || !cf.toCWSGrid(rtkcoo)
				|| !cf.toCWSGrid(rtpkcoo))
			return false;
		
		double dn = rtkcoo.n()-rtpkcoo.n();
		double de = rtkcoo.e()-rtpkcoo.e();
		_RTPK_RTK_Distance = Math.sqrt(dn*dn+de*de);
		if (_RTPK_RTK_Distance<SurveySettings.getInstance()._RTPKRTKDifference) {
			//put the result in _result_position
			_result_position.average2(_result_position_rtpk);
			_RTPKErrorString = null;
		} else {
			resetSurveyValues();
			_RTPKError = 102;
			_RTPKErrorString = __("D:")+cf.distanceToStringWithUnits(_RTPK_RTK_Distance);
			return false;
		}
	
		return true;
	}//public boolean setResultsFromRTPKAndRTK() {

	/**
	 * Set survey mode to CONFIRMATION
	 */
	public void setSurveyInfoModeConfirmation() {
		_survey_info_mode = SurveyInfoMode.SURVEY_CONFIRMATION;
	}

	/**
	 * Set survey mode to STAKEOUT_CONFIRMATION
	 */
	public void setSurveyInfoModeStakeoutConfirmation() {
		_survey_info_mode = SurveyInfoMode.STAKEOUT_CONFIRMATION;
	}

	/**
	 * Set survey mode to STARTING
	 */
	public void setSurveyInfoModeStartingSurvey() {
		_survey_info_mode = SurveyInfoMode.SURVEY_STARTING;
	}

	/**
	 * Set survey mode to STOPPING
	 */
	public void setSurveyInfoModeStoppingSurvey() {
		_survey_info_mode = SurveyInfoMode.SURVEY_STOPPING;
	}

	/**
	 * Set survey mode to SURVEY
	 */
	public void setSurveyInfoModeSurvey() {
		_survey_info_mode = SurveyInfoMode.SURVEY;
	}

    /**
     * A non-null listener gets a new Handler bound to the calling thread; null keeps the old
     * handler.
     */
    public void setSurveyStatusChangeListener(SurveyStatusChangeListener listener) {
        _surveyStatusChangeListener = listener;
        if (listener != null) {
            _surveyStatusChangeHandler = null;
            _surveyStatusChangeHandler = new Handler();
        }
    }

    /**
     * Parses "N,E,H[,HI]" in the current CWS system, e.g. "1000,2000,50,1.55", and sets the
     * station position, its WGS84 copy when conversion succeeds, the matching station from the job
     * and the instrument height.
     */
    public void setTSStation(String strPoint) {
        if (strPoint==null) return;

        SurveySettings ss = SurveySettings.getInstance();

        String[] line = strPoint.split("\\,");

        if (line != null && line.length >= 3) {
            ConvertAndFormat caf = ConvertAndFormat.getInstance();

            Coordinate coordinate = caf.stringsToCoordinate(new String[]{line[0], line[1], line[2]}, caf.getCWS().csid);

            ss._ts_station_position_cws = coordinate.clone();

            Coordinate cwgs84 = coordinate.clone();
            if (caf.toWGS84(cwgs84)) {
                ss._ts_station_position_wgs84 = cwgs84;
            }

            ss._ts_station = JobDB.getInstance().findTSStationByCoordinate(ss._ts_station_position_cws.n(), ss._ts_station_position_cws.e(), ss._ts_station_position_cws.h());
        }

        if (line != null && line.length >= 4) {
            ss._ts_hi = ConvertAndFormat.getInstance().stringToHeight(line[3]);
        }
    }

    /**
     * Returns false while a thread exists. The thread builds a client, starts its log if enabled,
     * runs it, waits 5 s and repeats until stopNetHub clears the flag.
     */
    public boolean startNetHub(ServerSettings ss) {
        if (_tNetHub != null) {
            return false;
        }

        _settingsNetHub = ss;

        _isReconnectNetHub = true;

        _tNetHub = new Thread(new Runnable() {
            public void run() {
                while (_isReconnectNetHub) {
                    clearNetHub();

                    ReceiverModel rcvModel = ReceiverModel.getInstance();

                    _nethub_client = new NetHubClient(_settingsNetHub, rcvModel);

                    if(_isNtripNethubRcvLog)
                        _nethub_client.startLog();

                    _nethub_client.runNetHub();

                    if (_isReconnectNetHub) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        _tNetHub.start();

        return true;
    }

    /**
     * Returns false while a thread exists. Each loop sets up the receiver's correction input, runs
     * a new client and waits 5 s. A session shorter than 10 s counts as a failed attempt and a
     * longer one resets the count; after 6 short sessions in a row the loop ends after a
     * one-second pause.
     */
    public boolean startNtrip(final ServerSettings ss, final Handler handlerNtrip) {
        if (_t != null) {
            return false;
        }

        _handlerNtrip = handlerNtrip;

        Log.d("startNtrip", "1. _handlerNtrip=" + _handlerNtrip);

        _serversettings = ss;

        _isReconnectNtrip = true;
        _reconnectNtripAttempt = 0;

        _t = new Thread(new Runnable() {
            public void run() {
                while (_isReconnectNtrip) {
                    if (_reconnectNtripAttempt > 5) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                        _isReconnectNtrip = false;
                        continue;
                    }

                    clearNtrip();

                    if (_serversettings!=null) {
                        if (_serversettings._protocol != null) {
                            ReceiverModel rcvModel = ReceiverModel.getInstance();

                            ServerSettings.EProtocol protcol = _serversettings._protocol;

                            String correctionType = "";

                            // The correction type comes from the NTRIP or RCV section, from the
                            // section chosen by the base client type for base protocols, or is
                            // jppp for PROTOCOL_JPPP.
                            if (protcol == ServerSettings.EProtocol.PROTOCOL_NTRIP)
                                if (_serversettings._ntrip != null)
                                    correctionType = _serversettings._ntrip._rover_corrections_type;

                            if (protcol == ServerSettings.EProtocol.PROTOCOL_RCV)
                                if (_serversettings._rcv != null)
                                    correctionType = _serversettings._rcv._rover_corrections_type;

                            if (protcol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE ||
                                    protcol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE ||
                                    protcol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE) {

                                if (ss._rcvbase != null) {
                                    if (ss._rcvbase._client_type != RCVBaseSettings.ClientType.OFF) {
                                        if (ss._rcvbase._client_type == RCVBaseSettings.ClientType.NTRIP) {
                                            correctionType = _serversettings._ntrip._rover_corrections_type;
                                        } else if (ss._rcvbase._client_type == RCVBaseSettings.ClientType.RCV) {
                                            correctionType = _serversettings._rcv._rover_corrections_type;
                                        }
                                    }
                                }
                            }


                            if (protcol == ServerSettings.EProtocol.PROTOCOL_JPPP)
                                correctionType = "jppp";

                            if (correctionType != null) {
                                if (correctionType.length() > 0) {
                                    // The correction port is "dev/" plus the AIM port name, or
                                    // dev/tcpcl/a when there is none; on the receiver models
                                    // checked below dev/ser/b is also mapped to dev/tcpcl/a.
                                    String aim = ReceiverModel.AIMPortToString(_serversettings._aimport);

                                    String sRoverCorrections = RTKBaseParameters.convertToCorrectionForRover(correctionType);

                                    if (aim != null) {
                                        if (aim.length() > 0)
                                            aim = "dev/" + aim;
                                        else
                                            aim = "dev/tcpcl/a";
                                    } else {
                                        aim = "dev/tcpcl/a";
                                    }

                                    if (rcvModel.isTriumph3() || rcvModel.isOmega()) {
                                        if (aim.equals("dev/ser/b"))
                                            aim = "dev/tcpcl/a";
                                    }

                                    // The receiver's correction input is set up only when a
                                    // correction type is known.
                                    rcvModel.enterAIM(sRoverCorrections, aim);
                                }
                            }

                            Log.d("startNtrip", "2. _handlerNtrip=" + _handlerNtrip);
                            _ntrip_client = new NtripClient(_serversettings, ReceiverModel.getInstance(), _handlerNtrip);

                            if (_isNtripNethubRcvLog)
                                _ntrip_client.startLog();

                            Date dt = new Date();

                            // e.g. 2.5 hours end the client 9000000 ms from now; 0 or less passes
                            // 0, meaning no end time.
                            double h = ss._maxWorkTimeHours;
                            if (h > 0) {
                                long mst = System.currentTimeMillis();

                                double sec = ss._maxWorkTimeHours * 1000.0 * 3600;

                                mst += sec;
                                _ntrip_client.setEndWorkingTime(mst);
                            } else {
                                _ntrip_client.setEndWorkingTime(0);
                            }

                            _ntrip_client.runNtrip();

                            // The session length decides whether this counts as a failed attempt.
                            long dif = new Date().getTime() - dt.getTime();
                            if (dif < 10000) {
                                ++_reconnectNtripAttempt;
                            } else {
                                _reconnectNtripAttempt = 0;
                            }

                            if (_isReconnectNtrip) {
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else
                            break;
                    } else
                        break;
                }
            }
        });
        _t.start();

        return true;
    }

    /**
     * Same reconnect loop as startNetHub for the Ntrip server, with its own logging flag.
     */
    public boolean startNtripServer(ServerSettings ss) {
        if (_tNtripServer != null) {
            return false;
        }

        _settingsNtripServer = ss;

        _isReconnectNtripServer = true;

        if (_tNtripServer != null) {
            stopNtripServer();
        }

        _tNtripServer = new Thread(new Runnable() {
            public void run() {
                while (_isReconnectNtripServer) {
                    clearNtripServer();

                    ReceiverModel rcvModel = ReceiverModel.getInstance();

                    _ntrip_server = new NtripServer(_settingsNtripServer, rcvModel);

                    if(_isNtripServerRcvLog)
                        _ntrip_server.startLog();

                    _ntrip_server.runNtripServer();

                    if (_isReconnectNtripServer) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        _tNtripServer.start();

        return true;
    }

    /**
     * Same reconnect loop for the RCV server; its log follows the shared Ntrip/NetHub/RCV logging
     * flag.
     */
    public boolean startRCVServer(ServerSettings ss) {
        if (_rcv_t != null) {
            return false;
        }

        _rcv_settings = ss;

        _isReconnectRCV = true;

        _rcv_t = new Thread(new Runnable() {
            public void run() {
                while (_isReconnectRCV) {
                    clearRCVServer();

                    ReceiverModel rcvModel = ReceiverModel.getInstance();

                    _rcv_server = new RCVServer(_rcv_settings, rcvModel);

                    if(_isNtripNethubRcvLog)
                        _rcv_server.startLog();

                    _rcv_server.runRCVServer();

                    if (_isReconnectRCV) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        _rcv_t.start();

        return true;
    }

    /**
     * The flag makes clients created later log too; returns false if any running client failed to
     * start logging.
     */
    public boolean startNtripNethubRCVLoggin() {
        boolean res = true;

        _isNtripNethubRcvLog = true;

        if (_ntrip_client != null) {
            res = _ntrip_client.startLog();
        }

        if (_nethub_client != null && !_nethub_client.startLog()) {
            res = false;
        }

        if (_rcv_server != null && !_rcv_server.startLog()) {
            res = false;
        }

        return res;
    }

    /**
     * Starts one survey thread; a second call while it runs only sets _isSurveyThreadWork. The
     * thread marks the survey started, notifies the listener and calls surveyingInThread every 200
     * ms in RTK mode or 1000 ms otherwise until it returns true or the status changes; if it
     * leaves the loop still started, it calls stopSurvey itself.
     */
    public void startSurveyThread() {
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("SurveyModel.startSurveyThread _pointName=" + SurveySettings.getInstance()._pointName);
        }
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("SurveyModel.startSurveyThread _surveyingThread=" + _surveyingThread);
        }

        Log.d("ANTEST", "startSurveyThread()");

        if (_surveyingThread == null) {
            _surveyingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isSurveyOver = false;
                    Log.d("ANTEST", "startSurveyThread: started thread");
                    _isRun = true;
                    _survey_status = ESurveyMode.ESM_STARTED;
                    initSurveyVariablesStart();

                    if (SurveyDebug.shouldWriteSurveyDebug()) {
                        SurveyDebug.writeSurveyDebug("SurveyModel.startSurveyThread in thread _survey_status=" + _survey_status);
                    }

                    if (_surveyStatusChangeListener != null) {
                        _surveyStatusChangeHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                                        if (listener != null) {
                                            listener.SurveyStartedOK();
                                            Log.d("ANTEST", "SurveyStartedOK()");
                                        }
                                    }
                                }
                        );
                    }

                    // The loop also ends when another thread sets the status to stopped.
                    while (_survey_status == ESurveyMode.ESM_STARTED) {
                        isSurveyOver = surveyingInThread();

                        if (isSurveyOver) {
                            //all done, exit thread
                            if (SurveyDebug.shouldWriteSurveyDebug()) {
                                SurveyDebug.writeSurveyDebug("SurveyModel.startSurveyThread isSurveyOver=" + isSurveyOver);
                            }
                            break;
                        } //end if survey over

                        //wait before the next pass
                        SurveySettings surveySettings = SurveySettings.getInstance();
                        long sleepTime = (surveySettings._isRTKMode ? 200 : 1000);
                        try {
                            Thread.sleep(sleepTime);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (_survey_status == ESurveyMode.ESM_STARTED) {
                        //thread finished, but we are still in surveying status - let's call stop!
                        if (SurveyDebug.shouldWriteSurveyDebug()) {
                            SurveyDebug.writeSurveyDebug("startSurveyThread stop already started");
                        }
                        stopSurvey(); //it will update status to stop there
                    } //end if still is surveying

                    //clearing thread ptr
                    _surveyingThread = null;

                    _isRun = false;
                }   //end run
            });
            _surveyingThread.start();
        }
        else {
            _isSurveyThreadWork = true;
        }
    }

    /**
     * Stops corrections, servers, the running survey and lift-and-tilt, in that order.
     */
    public void stopBackgroundServices() {
        stopNtrip();
        stopRCVServer();
        stopNtripServer();
        stopNetHub();
        stopSurvey();
        stopLiftAndTiltThread();
    }

    public void stopLiftAndTiltThread() {
        _stopLiftAndTiltThread = true;
    }

    /**
     * The flag is cleared before the client is stopped so the loop does not reconnect; the thread
     * reference is dropped without waiting for the thread.
     */
    public boolean stopNetHub() {
        _isReconnectNetHub = false;

        clearNetHub();

        _tNetHub = null;

        return true;
    }

    /**
     * Also leaves the receiver's correction input mode and returns that call's result.
     */
    public boolean stopNtrip() {
        _isReconnectNtrip = false;
        _reconnectNtripAttempt = 0;

        clearNtrip();

        _t = null;
        _handlerNtrip = null;

        return ReceiverModel.getInstance().exitAIM();
    }

    /**
     * Clients created later will not log; always returns true.
     */
    public boolean stopNtripNethubRCVLoggin() {
        boolean res = true;

        _isNtripNethubRcvLog = false;

        if (_ntrip_client != null)
            _ntrip_client.stopLog();

        if (_nethub_client != null)
            _nethub_client.stopLog();

        if (_rcv_server != null)
            _rcv_server.stopLog();

        return res;
    }

    public boolean stopNtripServer() {
        _isReconnectNtripServer = false;

        clearNtripServer();

        _tNtripServer = null;

        return true;
    }

    /**
     * Ends point collection. For receivers, collection stops unless lift-and-tilt runs, stop
     * events are written with the point name in stop-and-go or RTK mode, dynamic mode returns, the
     * session is cleared and the second file is stopped and deleted as configured. Then the status
     * is stopped and, in RTK mode with a ready result and isStore true, the point, stakeout or
     * trajectory end is stored.
     */
    public EStorePointResult stopPointSurveying(final boolean isStore) {
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("SurveyModel.stopPointSurveying: isStore=" + isStore);
        }
        SurveySettings surveySettings = SurveySettings.getInstance();
        ReceiverModel receiver = ReceiverModel.getInstance();
        boolean isSurveyingInStakeout = surveySettings._isSurveyingInStakeout;

        boolean isFromSurveyModule = (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS);

        if (!isLiftAndTiltActivated()) {
            receiver.setCollectEpochs(false);
        }
        // Buffered epochs are drained so none are processed after the stop.
        receiver.getEpochs();

        if (!isFromSurveyModule) {
            if (receiver.isWorking()) {
                boolean isPointName = surveySettings._isSNGMode || surveySettings._isRTKMode;
                receiver.writeStopEvents(isPointName ? surveySettings._pointName : null);
                receiver.setDynamicMode(true);

                programSessionToClear();
            }

            // RTPK deletes the file only with the remove option; hybrid RTK keeps it only when
            // there is no RTK result and the hybrid data is ready.
            if (isHybridRTKOn() || isRTPKOn()) {
                receiver.stopReceiverFileB();

                if(isRTPKOn()){
                    if(surveySettings._RTPKRemoveFiles) {
                        deleteHybridRTKFile();
                    }
                }else {
                    boolean isHybridRTKOk = hasCurrentEpoch() || !isHybridRTKReady();
                    if (isHybridRTKOk) {
                        deleteHybridRTKFile();
                    }
                }
            } //end stop ptk stream
        } //end not survey point

        _endTime = new Date(System.currentTimeMillis());
        surveySettings._endTime = new Date(System.currentTimeMillis());
        _survey_status = ESurveyMode.ESM_STOPPED;

        EStorePointResult result = EStorePointResult.OK;

        if (!surveySettings._isRTKMode) {
            if (surveySettings._isSNGMode) {
                surveySettings._pointName = NameGenerator.generateNextName(surveySettings._pointName);

                if (!surveySettings._isKeepDescriptionsAfterSurvey) {
                    surveySettings._pointDescription = "";
                }

                surveySettings._surveyType = SurveySettings.SurveyType.STOP_AND_GO;
            }
        } else { //rtk mode
            // Nothing is stored without a ready result or when isStore is false, and the result
            // stays OK.
            if (_isResultReady && isStore) {
                if (isSurveyingInStakeout) {
                    if (!storeStakeout()) {
                        result = EStorePointResult.ERROR;
                    }
                } else { //regular rtk survey
                    if (surveySettings._surveyType == SurveySettings.SurveyType.STATIC ||
                            surveySettings._surveyType == SurveySettings.SurveyType.REMOTE_TS) {
                        result = storePointAndNext();
                    } else if (surveySettings._surveyType == SurveySettings.SurveyType.TRAJECTORY) {
                        if (surveySettings._isFastSurvey || surveySettings._is5HzMode) {
                            receiver.enableMessagesForSurvey(false);
                        }
                        boolean isStoredOk = true;
                        if (!surveySettings._trajectoryAsPoints) {
                            isStoredOk = storeTrajectoryEnd();
                        }
                        if (!isStoredOk) {
                            result = EStorePointResult.ERROR;
                        }
                        // The trajectory name advances even when storing failed.
                        surveySettings._pointName = SurveySettings.generateNextSiteName(surveySettings._pointName);
                        if (!surveySettings._isKeepDescriptionsAfterSurvey) {
                            surveySettings._pointDescription = "";
                        }
                        surveySettings._previousTrajectoryVertex = null;

                        if (_surveyStatusChangeListener != null) {
                            _surveyStatusChangeHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                                            if (listener != null) {
                                                listener.SurveyNameUpdated();
                                            }
                                        }
                                    }
                            );
                        }
                    }
                }
            }
            surveySettings._surveyType = SurveySettings.SurveyType.RTK;
        }
        return result;
    }

	public boolean stopRCVServer() {
        _isReconnectRCV = false;

        clearRCVServer();

        _rcv_t = null;

        return true;
    }

    public void stopSurvey() {
        // A nested call made while stopSurvey2 runs returns at once and clears the guard.
        if (_isInStoppingSurvey) {
            _isInStoppingSurvey = false;
            return;
        }

        _isInStoppingSurvey = true;
        stopSurvey2();
        _survey_status = ESurveyMode.ESM_STOPPED;
        _isInStoppingSurvey = false;
    }

    /**
     * Decides how a stop ends: runs a last RTPK pass, waits up to 10 s for an IMU result, then
     * reports no data or RTK-only data, opens a confirmation screen, or stores the result and
     * reports success.
     */
    public void stopSurvey2() {
        final SurveySettings settings = SurveySettings.getInstance();
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey settings._pointName=" + settings._pointName);
        boolean isTargetConfirmation = _survey_info_mode == SurveyInfoMode.SURVEY_CONFIRMATION;
        boolean isTargetConfirmationStakeout = _survey_info_mode == SurveyInfoMode.STAKEOUT_CONFIRMATION;
        if (!isTargetConfirmation && !isTargetConfirmationStakeout) {
            setSurveyInfoModeStoppingSurvey();
        }
        if (_surveyStatusChangeListener != null)
            _surveyStatusChangeHandler.post(new Runnable() {
                public void run() {
                    if (_surveyStatusChangeListener != null)
                        _surveyStatusChangeListener.SurveyStopping();
                }
            });

        // The last RTPK pass runs once per start and only when no RTPK coordinate exists; without
        // a running job the epoch baseline is zeroed so processRTPK can start one at once.
        if (!_RTPKRunByStopButton && settings._RTPKTime > 0) {

            if (settings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED || settings._RTPKFixMode == SurveySettings.RTPKFixMode.RTPK_ONLY) {
                GPSEpoch epoch = _result_position_rtpk;
                if (epoch == null || (!epoch.isHasBLHCoordinate() && !_result_position_rtpk.isHasNEHCoordinate())) {
                    _RTPKRunByStopButton = true;
                    if (!_isRTPKStart)
                        _lastRTPKEpochCount = 0;
                    processRTPK();
                }
            }
        }

        final ReceiverModel receiverModel = ReceiverModel.getInstance();
        // Static and remote total-station surveys have data only with a current epoch; other types
        // count as having data.
        boolean hasData = settings._surveyType == SurveySettings.SurveyType.STATIC || settings._surveyType == SurveySettings.SurveyType.REMOTE_TS ? hasCurrentEpoch() : true;
        boolean usingIMU = settings._useIMU != SurveySettings.IMUMode.OFF && !settings._isLiftAndTiltMode;
        if (usingIMU) {
            receiverModel.setIMURealTime(settings._useIMU == SurveySettings.IMUMode.REALTIME);
        }
        // Real-time IMU epochs were averaged during the survey; the other modes wait for the IMU's
        // final result, with manual mode first told to stop the swing.
        if (usingIMU && !hasData && settings._useIMU != SurveySettings.IMUMode.REALTIME) {
            if (!settings._imuAutoStop) {
                ReceiverModel.getInstance().stopIMUSurveySwingManual();
                if (SurveyDebug.shouldWriteSurveyDebug())
                    SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey stopIMUSurveySwingManual sent");
            }
            // 200 tries 50 ms apart give the IMU up to 10 s.
            for (int i = 0; i < 200; ++i) {
                boolean temp = processWithIMU(receiverModel.getIMUData());
                if (temp) {
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey processWithIMU returns true");
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (settings._surveyType == SurveySettings.SurveyType.STATIC) {
                hasData = hasCurrentEpoch();
            } else {
                hasData = true;
            }
        }
        if (settings._useIMU != SurveySettings.IMUMode.OFF && !settings._isLiftAndTiltMode) {
            if (!settings._debugIMU)
                ReceiverModel.getInstance().stopIMUMessages();
        }

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey hasData=" + hasData);
        if (settings._RTPKTime > 0) {
            // In the RTPK modes that need it, RTK data alone counts as no data.
            if (settings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED && hasCurrentEpoch() && !hasCurrentRTPKEpoch()) {
                hasData = false;
            }
            if (settings._RTPKFixMode == SurveySettings.RTPKFixMode.RTPK_ONLY && hasCurrentEpoch() && !hasCurrentRTPKEpoch()) {
                hasData = false;
            }
        }

        if (hasData) {
            surveySound("General.completeRingtone");
        }
        // Already stopped and not returning from a confirmation: the stop is reported as an error.
        if (getSurveyStatus() == ESurveyMode.ESM_STOPPED && !isTargetConfirmation && !isTargetConfirmationStakeout) {

            //0 - not in survey now
            if (_surveyStatusChangeListener != null)
                _surveyStatusChangeHandler.post(new Runnable() {
                    public void run() {
                        if (_surveyStatusChangeListener != null)
                            _surveyStatusChangeListener.SurveyStoppingError(R.string.error_survey_already_stopped);
                    }
                });
            setSurveyInfoModeSurvey();
            return;
        }
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey hasCurrentEpoch=" + hasCurrentEpoch());
        // RTK static without a current epoch: collection stops, nothing is stored and the reason
        // posted depends on hybrid, verify and IMU state.
        if (settings._isRTKMode && settings._surveyType == SurveySettings.SurveyType.STATIC) {
            if (!hasCurrentEpoch()) {
                //1 - no data (and do not run confirm point activity)
                stopPointSurveying(false);
                if (_surveyStatusChangeListener != null)
                    _surveyStatusChangeHandler.post(new Runnable() {
                        public void run() {
                            if (_surveyStatusChangeListener != null) {
                                if (isHybridRTKReady())
                                    _surveyStatusChangeListener.SurveyStoppingError(R.string.hibrid_rtk_data_collected);
                                else {
                                    SurveySettings settings = SurveySettings.getInstance();
                                    if (settings._verifyMode && isVerifyIntermediateResultReady()) {
                                        _surveyStatusChangeListener.SurveyStoppingError(R.string.verify_in_not_finished);
                                    } else if (settings._useIMU == SurveySettings.IMUMode.OFF) {
                                        _surveyStatusChangeListener.SurveyStoppingError(R.string.error_no_data_collected);
                                    } else {
                                        _surveyStatusChangeListener.SurveyStoppingError(R.string.imu_error);
                                    }
                                }
                            }
                        }
                    });
                setSurveyInfoModeSurvey();
                return;
            } else if (settings._RTPKTime > 0) {
                if ((settings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED || settings._RTPKFixMode == SurveySettings.RTPKFixMode.RTPK_ONLY) && hasCurrentEpoch() && !hasCurrentRTPKEpoch()) {
                    //2 - has RTK only data (and do not run confirm point activity)
                    pausePointSurveying();
                    if (_surveyStatusChangeListener != null)
                        _surveyStatusChangeHandler.post(new Runnable() {
                            public void run() {
                                if (_surveyStatusChangeListener != null)
                                    _surveyStatusChangeListener.SurveyStoppingError(R.string.rtk_only_data_collected);
                            }
                        });
                    return;
                }
            }
        }
        if (settings._isRTKMode && settings._surveyType == SurveySettings.SurveyType.TRAJECTORY && !hasCurrentTrajectoryEpoch()) {
            //3 - no trajectory data
            stopPointSurveying(false);
            if (_surveyStatusChangeListener != null)
                _surveyStatusChangeHandler.post(new Runnable() {
                    public void run() {
                        if (_surveyStatusChangeListener != null)
                            _surveyStatusChangeListener.SurveyStoppingError(R.string.error_no_data_collected);
                    }
                });
            setSurveyInfoModeSurvey();
            return;
        }

        // Confirmation screens: point confirmation for RTK static points, stakeout confirmation
        // and comparison, each skipped when the mode shows this stop follows that screen. The
        // clear setting turns point confirmation off for later points after it was read for this
        // one.
        boolean isForceTargetConfirmation = !settings._isSurveyingInStakeout && settings._surveyType == SurveySettings.SurveyType.STATIC && settings._isRTKMode && settings._isConfirmPointSurvey;
        boolean isForceTargetConfirmationStakeout = settings._isSurveyingInStakeout && settings._surveyType == SurveySettings.SurveyType.STATIC && settings._isConfirmPointStakeout;
        boolean isForceTargetConfirmationCompare = !settings._isSurveyingInStakeout && settings._surveyType == SurveySettings.SurveyType.STATIC && settings._isConfirmCompare;
        if (settings._isClearConfirmPointSurvey) {
            settings._isConfirmPointSurvey = false;
        }

        // Pausing keeps the result for the screen; a later stopSurvey2 call finds the confirmation
        // mode and stores.
        if ((isForceTargetConfirmation && !isTargetConfirmation)
                || (isForceTargetConfirmationStakeout && !isTargetConfirmationStakeout)
                || (isForceTargetConfirmationCompare && !isTargetConfirmation)) {
            //4 - confirm point activity
            pausePointSurveying();
            if (_surveyStatusChangeListener != null)
                _surveyStatusChangeHandler.post(new Runnable() {
                    public void run() {
                        if (_surveyStatusChangeListener != null)
                            _surveyStatusChangeListener.SurveyStoppedOK();
                    }
                });
            Activity observer = JavadActivity.getActiveContext();
            if (observer != null) {
                if (!settings._isSurveyingInStakeout) {
                    if (isForceTargetConfirmationCompare) {
                        Intent intent = new Intent(observer, ComparePointsActivity.class);
                        intent.putExtra("CompareWith", settings._pointName);
                        observer.startActivityForResult(intent, 221);
                    } else {
                        observer.startActivityForResult(new Intent(observer, ConfirmPointSurveyActivity.class), 22);
                    }
                } else {
                    observer.startActivityForResult(new Intent(observer, StakeoutCutFillActivity.class), 23);
                }
            }
            return;
        }

        // The result is stored only when the stored-result type is SURVEY; otherwise
        // stopPointSurveying discards it.
        EStorePointResult isOK = SurveyModel.EStorePointResult.OK;
        if (settings._storeSurveyType == SurveySettings.StoreSurvveyResult.SURVEY)
            isOK = stopPointSurveying(true);
        else
            isOK = stopPointSurveying(false);
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey isOK=" + isOK);
        // A DUPLICATE result gets the duplicate message, any other failure the generic one.
        if (settings._storeSurveyType == SurveySettings.StoreSurvveyResult.SURVEY) {
            if (isOK == SurveyModel.EStorePointResult.OK)
                surveySound("General.storedOKRingtone");
            else if (isOK == SurveyModel.EStorePointResult.HYBRID_RTK) {
                surveySound("General.storedHybridRTKRingtone");
            } else {
                surveySound("General.storedErrorRingtone");
                if (_surveyStatusChangeListener != null) {
                    final EStorePointResult error_result = isOK;
                    _surveyStatusChangeHandler.post(new Runnable() {
                        public void run() {
                            if (_surveyStatusChangeListener != null)
                                _surveyStatusChangeListener.SurveyStartingError(error_result == SurveyModel.EStorePointResult.DUPLICATE ? R.string.duplicate_store_point : R.string.error_store_point);
                        }
                    });
                }
            }
        }

        // After a stop the type returns to RTK or stop-and-go so no measuring type stays active.
        settings._surveyType = settings._isRTKMode ? SurveySettings.SurveyType.RTK : SurveySettings.SurveyType.STOP_AND_GO;
        setSurveyInfoModeSurvey();
        if (_surveyStatusChangeListener != null)
            _surveyStatusChangeHandler.post(new Runnable() {
                public void run() {
                    if (_surveyStatusChangeListener != null)
                        _surveyStatusChangeListener.SurveyStoppedOK();
                }
            });
    }

    /**
     * Prepares and stores a GNSS or total-station point and remembers it as the last surveyed
     * object. HYBRID_RTK replaces OK when the stored point carries a hybrid file name. A control
     * point is also added to the catalog after conversion from WGS84 into the catalog's system.
     */
    public EStorePointResult storePoint(boolean isTotalStation) {
        EStorePointResult isOK = SurveyModel.EStorePointResult.OK;
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.storePoint isTS=" + isTotalStation);
        if (!isTotalStation) {
            SurveyPoint point = prepareSurveyPoint();
            if (point == null)
                return SurveyModel.EStorePointResult.ERROR;

            boolean sto = JobDB.getInstance().storeSurveyPoint(point);
            isOK = sto ? SurveyModel.EStorePointResult.OK : SurveyModel.EStorePointResult.ERROR;

            if (sto && point.hybridRTKFilename != null && point.hybridRTKFilename.length() > 0) {
                isOK = SurveyModel.EStorePointResult.HYBRID_RTK;
            }
            _lastSurveyedObject = point;
            _previous_point_coordinate = point.getCoordinate();

            SurveySettings settings = SurveySettings.getInstance();
            if (settings._isControlPoint) {
                CatalogPoint catPoint = new CatalogPoint();
                catPoint.name = point.name;
                catPoint.setDescription(point.description);
                catPoint.setCode(point.code);
                Coordinate coor = point.getCoordinateClone();
                ConvertAndFormat.getInstance().toWGS84(coor);
                Catalogs.getInstance().getCatalogConvertAndFormat().toCWS(coor);
                catPoint.setCoordinates(coor);
                Catalogs.getInstance().addPoint(catPoint);
            }
        } else {

            TSPoint point = prepareTSPoint();
            if (point == null)
                return SurveyModel.EStorePointResult.ERROR;
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("SurveyModel.storePoint point=" + point);

            boolean sto = JobDB.getInstance().storeTSPoint(point);
            isOK = sto ? SurveyModel.EStorePointResult.OK : SurveyModel.EStorePointResult.ERROR;
            _lastSurveyedObject = point;
            _previous_point_coordinate = point.getCoordinate();
        }

        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
        if (_previous_point_coordinate != null)
            convertAndFormat.toCWSGrid(_previous_point_coordinate);

        return isOK;
    }

    /**
     * The duplicate check runs first; a non-OK result stores nothing and keeps the name. After a
     * store, any result other than ERROR advances the point name and may clear the description.
     */
    public EStorePointResult storePointAndNext() {
        EStorePointResult isOK = SurveyModel.EStorePointResult.OK;
        boolean isTotalStation = (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS);
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.storePointAndNext isTS=" + isTotalStation);
        if (!isTotalStation) {
            isOK = checkDuplicateSurveyPoint();
        } else {
            isOK = checkDuplicateTSPoint();
        }
        if (isOK != EStorePointResult.OK) {
            return isOK;
        }

        isOK = storePoint(isTotalStation);
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.storePointAndNext isOK=" + isOK);
        SurveySettings settings = SurveySettings.getInstance();
        if (isOK != SurveyModel.EStorePointResult.ERROR) {
            settings._pointName = SurveySettings.generateNextSiteName(settings._pointName);
            if (!settings._isKeepDescriptionsAfterSurvey) {
                settings._pointDescription = "";
            }
        }

        return isOK;
    }

    /**
     * Stores the stakeout point under a generated name while keeping the job's last point name and
     * the user's name and description as they were, links it to the stakeout record, stores the
     * record and moves to the next target even when storing failed. Needs an accepted epoch and a
     * target.
     */
    public boolean storeStakeout() {
        boolean isOK = false;

        if (_accepted_epoch_count == 0 || _result_position == null)
            return false;

        JobDB jobDB = JobDB.getInstance();
        SurveySettings settings = SurveySettings.getInstance();
        if ((settings.isSurfaceStakeout() ? settings.getStakedOut().design : settings.getTarget()) == null) {
            return false;
        }

        String lastPointName = jobDB.getLastPointName();
        String pointDescription = settings._pointDescription;
        String name = settings._pointName;
        String stakeoutPointName = generateStakeoutSurveyPointName();
        settings._pointName = stakeoutPointName;
        settings._pointDescription = "";
        boolean isTotalStation = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
        EStorePointResult storePointRet = storePoint(isTotalStation);
        // Restoring the last point name leaves the job's name sequence as it was before the
        // stakeout store.
        jobDB.setLastPointName(lastPointName);
        settings._pointDescription = pointDescription;
        if (storePointRet != EStorePointResult.ERROR) {

            SelectPointDataSource.DataSourceType dataSourceType = !isTotalStation ? SelectPointDataSource.DataSourceType.SURVEY : SelectPointDataSource.DataSourceType.TS;
            String p = SelectPointDataSource.typeToString(dataSourceType);
            settings._stakedOut.survey = jobDB.findSelectedPoint(stakeoutPointName, p);
        }
        settings._pointName = name;
        jobDB.storeStakeout(settings._stakedOut);
        settings.nextTarget();
        isOK = storePointRet != EStorePointResult.ERROR;
        return isOK;
    }


    /**
     * Fast surveys write the buffered vertices in one call at the end. Photos attach to the last
     * trajectory and the trajectory end is stored; success is false if any write failed.
     */
    public boolean storeTrajectoryEnd() {
        SurveySettings settings = SurveySettings.getInstance();

        if (settings._trajectoryAsPoints)
            return true;

        JobDB jobDB = JobDB.getInstance();
        boolean success = true;
        if (settings._isFastSurvey && _current_trajectory != null && _current_trajectory.hasVertexes()) {
            synchronized (_mutexCurrentTrajectory) {
                ArrayList<GPSEpoch> list = _current_trajectory.getImmutableVertexes();
                _current_trajectory = null;
                success = jobDB.storeTrajectoryEpochs(list);
            }
        }
        synchronized (_mutexCurrentTrajectory) {
            _current_trajectory = null;
        }
        SurveyObject traj = jobDB.getLastTrajectory();
        if (traj != null) {
            long id = traj.dbid;
            if (id > 0)
                ManageAndAttachPhotos(id);
        }
        if (!jobDB.storeTrajectoryEnd())
            success = false;

        _lastSurveyedObject = traj;
        return success;
    }

    /**
     * Fast surveys only buffer the vertex in memory, and it is dropped when no trajectory is open;
     * point mode stores a point; otherwise the epoch is written and the trajectory gets the RTK
     * base if it has none.
     */
    public boolean storeTrajectoryEpoch(GPSEpoch epoch) {
        boolean isOK = false;
        if (epoch == null)
            return false;
        SurveySettings settings = SurveySettings.getInstance();
        if (settings._isFastSurvey) {
            synchronized (_mutexCurrentTrajectory) {
                if (_current_trajectory != null)
                    _current_trajectory.addVertex(epoch);
            }
            return true;
        } else if (settings._trajectoryAsPoints) {
            return storePointAndNext() == EStorePointResult.OK;
        }
        JobDB jobDB = JobDB.getInstance();
        isOK = jobDB.storeTrajectoryEpoch(epoch);
        // A trajectory stored before the base was known gets it now, or the base is read so a
        // later epoch can attach it.
        if (jobDB.getLastTrajectory() != null && jobDB.getLastTrajectory().base == null) {
            if (_base != null) {
                jobDB.updateTrajectoryRTKBase(jobDB.getLastTrajectory(), _base);
            } else {
                readRTKBaseParameters();
            }
        }
        return isOK;
    }

    /**
     * Stores the trajectory header with names, codes, antenna and start time; success also marks
     * the result ready and opens the in-memory trajectory. Point-by-point trajectories store
     * nothing here.
     */
    public boolean storeTrajectoryStart() {
		SurveySettings settings = SurveySettings.getInstance();
		if (settings._trajectoryAsPoints)
       	    return true;
       	//store measurement start
    	SurveyTrajectory sp = new SurveyTrajectory();
		settings._previousTrajectoryVertex = null;
        // Milliseconds are kept in the start time, with an English locale for the digits.
        SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);  
		String startTime = "";
		if (_beginTime != null)
			startTime = _sdf.format(_beginTime);
		sp.base = _base;
		sp.name = settings._pointName;
		sp.description = settings._pointDescription;
		sp.code = settings._pointCode;
		sp.featurecodevalues = settings._pointFeatureCodeValues;
    	sp.antenna_id = settings.getAntennaID(false);
    	sp.antenna_height = settings.getAntennaHeight(false);
    	sp.isAntennaHeightSlant = (settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT);
    	sp.starttime = startTime;
    	boolean res = JobDB.getInstance().storeTrajectoryStart(sp);
    	// stopPointSurveying stores the trajectory end only when this start succeeded.
    	_isResultReady = res;
    	if (res) {
    		synchronized (_mutexCurrentTrajectory) {	
    			_current_trajectory = sp;
    		}
    	}
    	_lastSurveyedObject =  sp ;
	    return res;
	}

    
	/**
	 * Returns NaN for null, empty or unparsable text; a comma is read as decimal point, e.g.
	 * "12,5" gives 12.5.
	 */
	public double stringToDouble(String dt) {
		double dtd = Double.NaN;
		if (dt == null || dt.length() == 0)
			return dtd;
		try {
			dt = dt.replace(',', '.');
			dtd = Double.parseDouble(dt);
		} catch (NumberFormatException e) {} 
		return dtd;
	}

	/**
	 * The key names a ringtone setting; the manager plays whatever sound is set for it.
	 */
	public void surveySound(String ss) {
		JavadRingtoneManager.getInstance().playSettingsRingtone(ss);
	}
	/**
	 * One pass of the survey thread; true ends the survey. It also sets the settings' end time to
	 * now and does nothing outside SURVEY mode. Post-processing ends when a positive occupation
	 * has run out, e.g. after 60 s for 60, while 0 or -1 never ends by time. RTK mode handles IMU
	 * static, total-station measuring, epoch processing, RTPK and the end tests.
	 */
	public boolean surveyingInThread() {

		SurveySettings settings = SurveySettings.getInstance();
		settings._endTime = new Date(System.currentTimeMillis());
		boolean isRTKMode = settings._isRTKMode;
		long timeLeftMilliseconds = isRTKMode ? getRemainTimeRTK() : getRemainTime();

		if (_survey_info_mode == SurveyInfoMode.SURVEY ) {	
			if (settings._isRTKMode == false) {
				if (settings._occupationTimePP > 0 && timeLeftMilliseconds <= 0)
					return true; 
				return false;
			}  
			SurveySettings.SurveyType type = settings._surveyType;
			
			// Static IMU surveys return true on the first pass, after taking at most one real-time
			// epoch, so the thread hands over to stopSurvey, which waits for the IMU.
			if ((settings._useIMU != SurveySettings.IMUMode.OFF && !settings._isLiftAndTiltMode) && type == SurveySettings.SurveyType.STATIC) {
				GPSEpoch epoch = ReceiverModel.getInstance().getEpoch();
				if (SurveySettings.getInstance()._useIMU == SurveySettings.IMUMode.REALTIME && epoch != null) {
					_result_position.reset();
					if (epoch.hasNEH || epoch.hasCoordinate) {
						_result_position.average(epoch);
						_result_position.setCoordinate(epoch.getCoordinate());

						_accepted_epoch_count++;

						SurveyModel sm = SurveyModel.getInstance();
						sm._isResultReady = _result_position._isResultReady;
					}
				}
				return true;
			} 
			
			if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS && ReceiverModel.isJMATE() == false) {
				
				if (SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("SurveyModel.surveyingInThread _ts_measure_command_sent=" + _ts_measure_command_sent + " _ts_measure_recceived=" + _ts_measure_recceived);
				TSModel ts = (TSModel)ReceiverModel.getInstance();
				// Sends one measurement, then requests the coordinate on each pass while the
				// instrument is not measuring, until processEpoch reports an epoch.
				if (_ts_measure_command_sent == false) {					
					if (SurveyDebug.shouldWriteSurveyDebug())
						SurveyDebug.writeSurveyDebug("SurveyModel.surveyingInThread ts.measure()");
					ts.measurePrecise();
					_ts_measure_command_sent = true;;
				}					
				else if (_ts_measure_recceived == false) {					
					if (ts.isInMeasure() == false) {
						ts.requestCoordinate();
						if (SurveyDebug.shouldWriteSurveyDebug())
							SurveyDebug.writeSurveyDebug("SurveyModel.surveyingInThread ts.requestCoordinate()");
					}
					else if (SurveyDebug.shouldWriteSurveyDebug())
						SurveyDebug.writeSurveyDebug("SurveyModel.surveyingInThread ts.isInMeasure()");
				}
			}
			
			
			boolean epochRes = processEpochs();
			if (epochRes)
				timeLeftMilliseconds = 0; // force exit by time when results found
			
	 		if (ReceiverModel.getSurveyingDevice() != ReceiverModel.SurveyingDevice.TS && settings._RTPKTime > 0) {
				boolean pkres = processRTPK();
				if (SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("processRTPK " + "rtpkRes=" + pkres); 
	 			// A new RTPK result ends the survey in RTPK_ONLY and FIRST_FIX when it is applied,
	 			// or in COMPARE_FIXED when it agrees with RTK; without one, RTPK_ONLY and
	 			// COMPARE_FIXED keep waiting.
	 			if (pkres) {
					if (settings._RTPKFixMode == SurveySettings.RTPKFixMode.RTPK_ONLY) {
						return setResultFromRTPK();
					}
					else if(settings._RTPKFixMode == SurveySettings.RTPKFixMode.FIRST_FIX) {
						return setResultFromRTPK();
					}
					else if(settings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED) {
						return setResultsFromRTPKAndRTK();
					}
	 			}
	 			else {
					if (settings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED ||
						settings._RTPKFixMode == SurveySettings.RTPKFixMode.RTPK_ONLY) {
						return false; // we wait for RTPK fix
					}
	 			}
	 		}
	 		
			if (type == SurveySettings.SurveyType.STATIC) {
				if (isLiftAndTiltActivated()) {
					if (_isLT_Stop)
						if (SurveyDebug.shouldWriteSurveyDebug())
							SurveyDebug.writeSurveyDebug("SurveyModel.surveyingInThread _isLT_Stop=true");					
					return _isLT_Stop;
				}
   
				// Verify mode ends when processEpoch marked the result ready; otherwise static RTK
				// ends when the result is ready and the epoch-based remaining time is used up,
				// e.g. 30 at 1 Hz after 30 accepted epochs.
				if (settings._verifyMode) {
					return _isResultReady; //todo check if time up in verify mode
				}
				else if (_isResultReady  && settings._occupationTimeRTK > 0 && timeLeftMilliseconds <= 0)
				 	return true;
			}
			else if (type == SurveySettings.SurveyType.TRAJECTORY) {
				// With the limit on, the survey ends once more points than the limit were stored,
				// e.g. after the 11th for a limit of 10.
				if (settings._useTrajectoryMaximumNumberOfPoints) {
					if (settings._trajectoryMaximumNumberOfPoints > 0 && settings._pointSurved > settings._trajectoryMaximumNumberOfPoints)
						return true;
				}
			}
			return false;
		}
		return false;
	}
	/**
	 * e.g. 45 fills the "%02dseconds" pattern with 45, 125 gives 2 minutes and 5 seconds, 3725
	 * fills the one-hour pattern with 02 minutes, and 7325 gives 02:02:05.
	 */
	public String timeFormatted(long time) 
	{
		int seconds = (int) time;
		int seconds2 = seconds % 60;
		int minutes = (int) (time / 60) % 60;
		int hours = seconds / 3600;
		if (hours == 0 && minutes == 0)		
			return  String.format(__("%02dseconds"), seconds2);
		else if (hours == 1)	
			return  String.format(__("1hour %02dmins"),  minutes);
		else if (hours == 0)
			return  String.format(__("%1$dmin. %2$dsec."),  minutes, seconds2);
		else
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds2);
	}
	/**
	 * Removes the listener from every sensor and clears the sensor fields so registering works
	 * again.
	 */
	public void unregisterCompassLevelsFromController() {
		if(_SensorManager != null) {
			if (_SensorManager != null) {
				_SensorManager.unregisterListener(this);
				_SensorManager.unregisterListener(this);
				_accelerometer = null;
				_magneticField = null;
			} 
			_SensorManager = null;
		}
	}
	/**
	 * The listener is replaced even while a read runs, so that read reports to the newest
	 * listener. If the current file exists on the receiver, the file list is read and the next
	 * file name generated; the name is posted back in any case.
	 */
	public void updateRecieverFileName(ResultListener listener) {
		_updateRecieverFileNameListener  = listener;
		if (_isReadingFileList)
			return;
		
		_h = new Handler();
		final Thread t = new Thread(new Runnable() {
	        public void run(){
				SurveySettings settings = SurveySettings.getInstance();
				ReceiverModel model = ReceiverModel.getInstance();
				boolean isFileExist = model.isFileExist(settings._fileName);
				if (isFileExist) {
					_isReadingFileList = true;
					String[] list = model.getListOfFiles();
					_log_files = model.getFileListInfo(list);
					settings.setReceiverFilesAndGenerateNextFileName(_log_files);
				}
	    		
	        	_h.post(new Runnable(){
	                public void run() {
	        			SurveySettings settings = SurveySettings.getInstance();
	        			String fname = settings._fileName;
	        			_isReadingFileList = false;
	        			if (_updateRecieverFileNameListener != null)
	        				_updateRecieverFileNameListener.resultOK(fname);
	        		}
	            });
	        }
		});
		t.start();
	}
	
	 /**
	  * Reads the receiver's elevation mask on a worker thread and posts it as text to the
	  * listener.
	  */
	 public void updateElevationMask(ResultListener listener) {
		 this._updateElevationMaskNameListener = listener;

		        _h2 = new Handler();
				final Thread t = new Thread(new Runnable() {
			        public void run(){
			        	_elevation_mask =  (ReceiverModel.getInstance()).getElevationMask();
			        	_h2.post(new Runnable(){
			                public void run() {
			                	if (_updateElevationMaskNameListener != null) {
			                		_updateElevationMaskNameListener.resultOK(_elevation_mask + "");
			                	}
			        			
			        		}
			            });
			        }

				});
				t.start();
	 }
	 
	/**
	 * Bull's-eye gives Here; |ld| above 0.5 gives Left when ld is positive and Right otherwise;
	 * else |lc| above 2 with |ld| below 0.5 gives Forward or Back; anything else is silent, e.g.
	 * ld exactly 0.5 is silent.
	 */
	public void updateAudioNavigationDataForLine(double lc, double ld) {
		SurveySettings settings = SurveySettings.getInstance();
		settings._audioNavigationSound = null;
		String languageSuffix = getLanguageSuffix();
		if (settings._isBullEyeIn)
			settings._audioNavigationSound = "General.navigationHere" + languageSuffix; 
		else if(Math.abs(ld) > 0.5)
			settings._audioNavigationSound = (ld > 0 ? "General.navigationLeft" : "General.navigationRight"  ) + languageSuffix;
		else if(Math.abs(lc) > 2. && Math.abs(ld) < 0.5) 
			settings._audioNavigationSound = lc > 0 ? "General.navigationForward" + languageSuffix : "General.navigationBack" + languageSuffix;
		else 	
			settings._audioNavigationSound = null;		
	}
	
	/**
	 * |ch| under the here distance gives OK; otherwise positive ch gives Up and negative Down.
	 */
	public void updateAudioNavigationDataForSurface(double ch) {
		SurveySettings settings = SurveySettings.getInstance();
		settings._audioNavigationSound = null;
		String languageSuffix = getLanguageSuffix(); 
		if (Math.abs(ch) < settings._hereDistance)
			settings._audioNavigationSound = "General.navigationOK" + languageSuffix;
		else
			settings._audioNavigationSound = ch > 0 ? "General.navigationUp" + languageSuffix : "General.navigationDown" + languageSuffix;
	}
	
	/**
	 * Within the here distance gives Here; entering or leaving the bull's-eye plays once per
	 * change; otherwise the bearing is brought into 0–360 with one correction and 90-degree
	 * sectors pick the direction, e.g. 370 becomes 10 (Forward) and −100 becomes 260 (Right).
	 * Exactly 45, 135, 225 or 315 gives no sound.
	 */
	public void updateAudioNavigationDataForPoint(double brng, double dst)  {
		//sound text
		SurveySettings settings = SurveySettings.getInstance();
		settings._audioNavigationSound = null;
		String languageSuffix = getLanguageSuffix();
		if (dst < settings._hereDistance) {
			settings._audioNavigationSound = "General.navigationHere" + languageSuffix; 
		}
		else if (settings._isBullEyeIn && settings._wasInBullEyeIn == false) {
			settings._wasInBullEyeIn = true;
			settings._audioNavigationSound = "General.navigationBulleyeIn" + languageSuffix;
		}
		else if (settings._isBullEyeIn == false && settings._wasInBullEyeIn) {
			settings._wasInBullEyeIn = false;
			settings._audioNavigationSound = "General.navigationBulleyeOut" + languageSuffix;
		}
		else {
			if(brng > 360)
				brng -= 360;
			if(brng < 0)
				brng += 360;
			if ((brng > 315) || (brng < 45))
				settings._audioNavigationSound = "General.navigationForward" + languageSuffix;
			else if ((brng > 45) && (brng < 135))
				settings._audioNavigationSound = "General.navigationLeft" + languageSuffix;
			else if ((brng > 135) && (brng < 225))
				settings._audioNavigationSound = "General.navigationBack" + languageSuffix;
			else if ((brng > 225) && (brng < 315))
				settings._audioNavigationSound = "General.navigationRight" + languageSuffix;
		}

	}
	
	/**
	 * The button text is the antenna name, then the height with vert. or slant, plus the vertical
	 * offset when offsets are to be shown; the boolean selects the second antenna for static.
	 */
	public void updateAntennaButton(final boolean getSeconadaryAntennaIfTrueForStatic, Button btnAntennaSettings, View.OnClickListener listener) {
		SurveySettings settings = SurveySettings.getInstance();
		settings.updateAntennaHeight(getSeconadaryAntennaIfTrueForStatic);
		ConvertAndFormat sf = ConvertAndFormat.getInstance();
		String antennaHeightFormated = sf.heightToStringWithUnits(settings.getAntennaHeight(getSeconadaryAntennaIfTrueForStatic));
		AntennaParameters antenna_parameters = AntennaDB.getInstance().getParametersForAntenna(settings.getAntennaID(getSeconadaryAntennaIfTrueForStatic));
		String antennaName = antenna_parameters != null ? antenna_parameters.name : "Unknown";
		boolean isVertical = settings.getAntennaHeightType(getSeconadaryAntennaIfTrueForStatic) == SurveySettings.AntennaHeightType.VERTICAL; 
		String antennaDescription = antennaName + "\n" + antennaHeightFormated + " " +__(isVertical ? "vert." : "slant");
		boolean needOffset = isVertical && sf.isShowAntennaVerticalOffsets();
		if (needOffset) {
			double height_offset = settings.getAntenaVerticalHeightOffset(getSeconadaryAntennaIfTrueForStatic);
			String height_offset_string = sf.heightToStringWithUnits(height_offset);
			antennaDescription += " +" + height_offset_string;
		}
		btnAntennaSettings.setText(antennaDescription);
		if (listener != null)
			btnAntennaSettings.setOnClickListener(listener);
	}
	
	
	/**
	 * Fills the given views for the current mode, and any view may be null; also sets the
	 * settings' end time to now.
	 */
	public boolean updateSurveyingInfoTexts(Context ctx, TextView time, TextView sessionTime, TextView coord, TextView prec, boolean epochs, boolean valid)
	{
		SurveySettings tgSettings = SurveySettings.getInstance();
		
		long surveytime = 0;
		tgSettings._endTime = new Date( System.currentTimeMillis() );
		surveytime = getTimeDifference();

		long remainsec;
		if (tgSettings._isRTKMode)
		    remainsec = getRemainTimeRTK();
		else
		    remainsec = getRemainTime();

		long collepochsecs = 0;
		double logging = 0.1;
		if (tgSettings._isRTKMode)
		    logging = SurveySettings.getInstance()._PortLoggingRate; 
		else
		    logging = SurveySettings.getInstance()._FileLoggingRate; 
		
		// Post-processing counts epochs from elapsed time and logging rate, e.g. 30000 ms at 0.5 s
		// gives 60; RTK mode replaces this with the accepted count below.
		if (logging > 0)
			collepochsecs = (int)(surveytime/(1000*logging));

		String imuString = getIMUStatusString();
		
		if (_survey_info_mode == SurveyInfoMode.SURVEY)
		{
		    SurveyType type = tgSettings._surveyType;
		    boolean isStarted = getSurveyStatus() == ESurveyMode.ESM_STARTED;

		    if (tgSettings._isRTKMode)
		    {
		    	// no PVT epochs in RTK mode, so the accepted epoch count is used
		    	collepochsecs = _accepted_epoch_count;
		    	
		    	GPSEpoch epoch = null;
		    	// While running it shows the last trajectory vertex or the average, and when not
		    	// started the live receiver epoch.
		    	if (isStarted)
		    	{
		    		if (type==SurveyType.TRAJECTORY)
		    			epoch = getTrajectoryResultGpsEpoch();
		    		else	    			
		    			epoch = getResultGpsEpoch();
		    	}
		    	else
		    	{
		    		epoch = getEpoch();
		    	}
		    	
				if (coord!=null)
				{
					CS cs = null;
					CSType csType = CSType.GEODETIC;

					Coordinate coordinate = null;
					// Epochs with solution type 0 or less show no coordinates.
					if (epoch!=null && epoch.solution_type>0)
					{	
						coordinate = epoch.getCoordinate();
						if (coordinate != null)
							ConvertAndFormat.getInstance().toCWS(coordinate);
					}

					String info = "";
					if (coordinate != null)
					{
						String coordStrings[] = ConvertAndFormat.getInstance().coordinateToStrings(coordinate);
						cs = CSFavorites.getInstance().findCSFavorite(coordinate.csid);
						if (cs != null)
						{
							// Geodetic systems show three values; others show captions, laid out
							// with a tab and newline under one branch setting.
							String captions[] = ConvertAndFormat.getInstance().getShortCoordinateNamesForType(cs.type);
							csType = cs.type;
							if (csType == CSType.GEODETIC){
								info = coordStrings[0] + "  " + coordStrings[1] + "  " + coordStrings[2];
							}
							else if (JMTBranches.isPeterUI()){
								info = captions[0] + ":" + coordStrings[0] +"\t"+ captions[1] + ":" + coordStrings[1]+"\n"+ captions[2] + ":" + coordStrings[2];
							}
							else{
								info = captions[0] + ":" + coordStrings[0] +"  "+ captions[1] + ":" + coordStrings[1]+"  "+ captions[2] + ":" + coordStrings[2];
							}
						}
					}
					else
					{
						// no coordinates: show the tilt error bits instead
						int error = epoch != null ? epoch.error : 0;
						if ( error != 0)
						{
							String tiltErrorsStr = "Tilt Errors: ";
							// The error bits are written as a binary string padded to six
							// characters, so the last character is bit 0, e.g. error 5 gives
							// 000101 and lists No IMU Measurements and No Fixed RTK Position.
							String errs16 = Integer.toBinaryString(error & 0xFFFF);
							errs16 = String.format("%6s", errs16);
							errs16 = errs16.replace(' ', '0'); 

							if (errs16.charAt(5) == '1')
							{
								tiltErrorsStr +=  "No IMU Measurements, ";
							}
							if (errs16.charAt(4) == '1')
							{
								tiltErrorsStr +=  "No GNSS Measurements, ";
							}
							if (errs16.charAt(3) == '1')
							{
								tiltErrorsStr +=  "No Fixed RTK Position, ";
							}
							if (errs16.charAt(2) == '1')
							{
								tiltErrorsStr +=  "No Velocity, ";
							}
							if (errs16.charAt(1) == '1')
							{
								tiltErrorsStr +=  "No XYZ Motion, ";
							}
							if (errs16.charAt(0) == '1'){
								tiltErrorsStr +=  "No Convergence";
							}
							info = tiltErrorsStr;
						}
					}
					coord.setText(info);
				}
				if (prec != null)
				{
					String precStr = "\n";
					
					if (epoch != null && epoch.solution_type>0)
					{
						
						ConvertAndFormat fmt = ConvertAndFormat.getInstance();
						String hprec = fmt.heightToStringWithUnits(epoch.rms_h);
						String vprec = fmt.heightToStringWithUnits(epoch.rms_v);
						
						
						precStr =String.format(__("HRMS=%1$s\nVRMS=%2$s"), hprec, vprec );
						
					}
					
					prec.setText(precStr);
					
				}
		    }

			
			
		    if (isStarted)
		    {
				if (type==SurveyType.TRAJECTORY)
				{
					String s1 = getTimeDifferenceString(ctx, surveytime);
		
					String str = ctx.getString(R.string.elapsed_time);
		
					if (time!=null)
						time.setText(str + " " + s1);
		
					
					if (sessionTime!=null)
						sessionTime.setText(collepochsecs + " " +ctx.getString(R.string.epochs_collected2));
				}
				else if (type==SurveyType.STATIC)
				{
					if (ReceiverModel.getSurveyingDevice() != SurveyingDevice.TS)
					{
					
						
						String surveytxt = "";
						
						
						if (tgSettings._isRTKMode)
						{
							String s1 = getTimeDifferenceString(ctx, surveytime);

							String str = "";
							if (ctx!=null)
								str = ctx.getString(R.string.elapsed_time);
							
							if (time!=null)
							{
								time.setText(str + " " + s1);
								str = "";
							}
							else
								str += " " + s1 + "\n";
							
							
							
							boolean useIMU = (tgSettings._useIMU != IMUMode.OFF);
							if (!useIMU )
							{
								String epcollectedstr = "";
								if ( (tgSettings._occupationTimeRTK > 0 || tgSettings._verifyMode) && !isLiftAndTiltActivated())
								{
								    int occupationTime = tgSettings._occupationTimeRTK;
								    
								    if (tgSettings._verifyMode) // in case of verify mode occupation time should be calculated from group and number of groups
								    	occupationTime = tgSettings._verifyNumberOfEpochsInGroup*tgSettings._verifyNumberOfGroups;
								    
								    if ( tgSettings._verifyMode && _isInResetRTK) {
								    	epcollectedstr = "";
								    	epcollectedstr += ctx.getString(R.string.string_epochs_reset);
								    }
									else if (epochs || valid )
									{
										epcollectedstr = "";
										epcollectedstr += String.format(ctx.getString(R.string.string_epochs_format), collepochsecs, occupationTime, _rejected_epoch_count);
									}
									else
									{
										String epacceptedstrw = ctx.getString(R.string.epochs_rejected);
										if (valid && (_rejected_epoch_count>=10 || collepochsecs >=10))
											epacceptedstrw = ctx.getString(R.string.epochs_reject_shorter);
										
										epcollectedstr = str +
										    collepochsecs 
										    + " / " +
										    occupationTime + " " +
										    ctx.getString(R.string.epochs_collected2) +
										" (" + _rejected_epoch_count + " " + epacceptedstrw
										+ ")";
									}
								}
								else // no occupation limit
								{
									if (!epochs && !valid)
									{
										String epacceptedstrw = ctx.getString(_rejected_epoch_count<100 ? R.string.epochs_rejected : R.string.epochs_reject);
										
										epcollectedstr = str + collepochsecs + " " + ctx.getString(R.string.epochs_collected2)+" (" + _rejected_epoch_count + " " 
											+ epacceptedstrw
											+ ")";
									}
									else
									{
										epcollectedstr = "";
										epcollectedstr += String.format(ctx.getString(R.string.string_epochs_without_limit), collepochsecs, _rejected_epoch_count);
									}
								}
		
								surveytxt += epcollectedstr;
							}
		
						}
						else // PP Survey
						{
							String s1 = getTimeDifferenceString(ctx, remainsec);
		
		
							String str = "";
							if (ctx!=null)
								str = ctx.getString(R.string.remain);
		
							if (time!=null)
							{
								time.setText(str + " " + s1);
								str = "";
							}
							else
								str += " " + s1 + "\n";
		
							surveytxt = str + collepochsecs + " " + (ctx!=null?ctx.getString(R.string.epochs_collected2):"");
						}
		
						String s2 = "";
						if (tgSettings._useIMU != IMUMode.OFF)
						{
							if (surveytxt.endsWith("\n") && imuString != null && imuString.length() > 0)
									surveytxt += "\n";
							surveytxt += imuString;
								
						}
			
						if (tgSettings._RTPKTime > 0)
						{
							surveytxt += "\nRTPK";
							if (_RTPKJobNumber == -2)
							{
								ReceiverModel receiver = ReceiverModel.getInstance();
								_RTPKJobNumber = receiver.getRTPKJobNumber();
							}
							s2 = "j:" + _RTPKJobNumber;
							surveytxt += " " + s2 + " " + _RTPKStatus;
							if (_RTPKStatus!=null && _RTPKStatus.equals("idle"))
							{
								surveytxt += " ";
								if (_RTPKError==0)
								{
									String solStr =GPSEpoch.solutionTypeToString(_RTPKSolutionType);
									surveytxt += __("OK")+" "+solStr; 
								}
								else if (_RTPKError < 100)
								{
									surveytxt += __("er:")+_RTPKError;
									if (_RTPKErrorString!=null && _RTPKErrorString.length()>0)
										surveytxt += " "+_RTPKErrorString;
								}
								else
								{
									surveytxt += (_RTPKErrorString!=null?_RTPKErrorString:"");
								}
							}
							if (_RTPKStatus.equals("iddle") && _RTPKError>0)
							{
								surveytxt += " Er:"+_RTPKError+" "+_RTPKErrorString;
							}
						}
		
		
						if (surveytxt!=null && sessionTime!=null)
							sessionTime.setText(surveytxt);
		
					}
					else
					{
						// time & epochs not applicable on TS
						if (sessionTime!=null)
							sessionTime.setText("");
					}

				}

				if (!isStarted)
				{
		            if (SurveyDebug.shouldWriteSurveyDebug())
		                SurveyDebug.writeSurveyDebug("updateSurveyInfoTexts: isStopped=" + !isStarted);
					Log.d("SURVEY", "Survey stopped");
				}

				return !isStarted;
			}

			if (time!=null)
				time.setText("");
			
			String imustr  = "";
			if (tgSettings._useIMU == SurveySettings.IMUMode.MOVING_TIP)
			{
				if (tgSettings._isLiftAndTiltMode)
				{
					if (isLiftAndTiltActivated())
						imustr += imuString;
				}
				else
					imustr += imuString;
			}
			
			if (sessionTime!=null)
				sessionTime.setText(imustr);
			
			return false;
		}
		else if (_survey_info_mode == SurveyInfoMode.SURVEY_STARTING)
		{
			String str =  __("Survey is starting...");
			if (time!=null)
			{
				time.setText(str);
				if (sessionTime!=null)
					sessionTime.setText(""); 
			}
			else if (sessionTime!=null)
				sessionTime.setText(str);
					
			
			JavadRingtoneManager.getInstance().stopPlayingRingtone();
			if (sessionTime!=null)
				sessionTime.setText("");
				
			return false;
		}
		else if (_survey_info_mode == SurveyInfoMode.SURVEY_STOPPING)
		{
			String str;
			str = __( "Survey is stopping...");
			
			String imustr  = "";
			if (tgSettings._useIMU == SurveySettings.IMUMode.MOVING_TIP)
			{
				if (tgSettings._isLiftAndTiltMode)
				{
					if (isLiftAndTiltActivated())
						imustr += imuString;
				}
				else
					imustr += imuString;
			}
			
			if (time!=null)
			{
    			time.setText(str);
    			
    			if (sessionTime!=null)
    				sessionTime.setText(imustr);
			}
			else if (sessionTime!=null)
			{
				sessionTime.setText(str);
			}
			
		}
		
		return false;
	}
	
	
	public boolean writeStartEvents(SurveyType surveyType)
	{
		ReceiverModel receiver = ReceiverModel.getInstance();
		SurveySettings _tgSettings = SurveySettings.getInstance();
		
		SurveyType stype = _tgSettings._surveyType;
		boolean isNeedPointName = (stype==SurveyType.STOP_AND_GO || 
				stype == SurveyType.RTK );
		
		String name = null;
		if (isNeedPointName)
			name = _tgSettings._pointName;

		boolean isStatic = (surveyType==SurveyType.STATIC);

		String antenna = _tgSettings.getAntennaID(false);
		double antenna_height = _tgSettings.getAntennaHeight(false);
		double antenna_vertical_height_offset = _tgSettings.getAntenaVerticalHeightOffset(false);
		boolean isSlant = _tgSettings.getAntennaHeightType(false)  == AntennaHeightType.SLANT;

		String aheight_string="";

		if (_tgSettings.isWriteEventsInNewFormat())
		{
			String f = "%.3f";
			if (isSlant)
				aheight_string = String.format(Locale.US, f, antenna_height)+"s";
			else
			{
				if (Math.abs(antenna_vertical_height_offset) > 0.001)
					aheight_string = String.format(Locale.US, 
							"%1$.3f+%2$.3f",
							antenna_height, antenna_vertical_height_offset
							);
				else
					aheight_string = String.format(Locale.US, f, antenna_height);
			}
		}
		else
		{
			// old format: slant height converted to vertical, otherwise height plus offset
			double h = antenna_height;
			if (isSlant)
			{
				AntennaParameters params = AntennaDB.getInstance().getParametersForAntenna(antenna);
				h = (params!=null) ? params.computeVerticalFromSlant(antenna_height) :  antenna_height;
				if (Double.isNaN(h))
					h = 0;
			}
			else 
				h+=antenna_vertical_height_offset;
			
			aheight_string = String.format(Locale.US, "%.3f", h);
		}
		
		String statstr = "";
		if (_tgSettings._pointCode!=null)
		{
			statstr = "" + _tgSettings._pointCode;
			FeatureCodeFeatureValue values[] =  _tgSettings._pointFeatureCodeValues;
			if (values!=null && values.length>0)
			{
				for (FeatureCodeFeatureValue featureStatus: values)
				{
					statstr += "," + featureStatus.feature + "=" + featureStatus.value;
				}
			}
		}
		
		return receiver.writeStartEvents(
				isStatic,
				antenna, 
				aheight_string, 
				name, 
				_tgSettings._pointDescription,
				statstr);
	}
	
	
	
	/**
	 * Builds the survey info notes and hands them to the receiver model
	 */
	public void writeSurveyInfoNotes()
	{
		SurveyInfoNotes notes = new SurveyInfoNotes();
		SurveySettings tgSettings = SurveySettings.getInstance();
		notes.fileName = tgSettings._fileName;
		notes.stopAndGo = "no";
		if (tgSettings._surveyType == SurveyType.BASE_RTK)
		{
			notes.stopAndGo = "rtkbase";
		}
		else if (tgSettings._surveyType == SurveyType.RTK)
		{
			notes.stopAndGo = "rtkrover";
		}
		else if (tgSettings._surveyType == SurveyType.STOP_AND_GO)
		{
			notes.stopAndGo = "yes";
		} 
		
		
		notes.surveyMode = "";
		if (tgSettings._surveyType == SurveyType.STATIC)
		{
			notes.surveyMode = "Static";
		} 
		
		notes.pointName = tgSettings._pointName;
		notes.loggingRate = tgSettings._FileLoggingRate + "";

		if (notes.loggingRate.length() > 5)
			notes.loggingRate = notes.loggingRate.substring(0, 5);
		
		notes.occupationTime = "" + (tgSettings._isRTKMode ? tgSettings._occupationTimeRTK : tgSettings._occupationTimePP);
		
		notes.startTime = tgSettings._startsessiontime;
		notes.endTime = tgSettings._endsessiontime;
		boolean isbase = tgSettings._surveyType == SurveyType.BASE_RTK;
		notes.antennaID = tgSettings.getAntennaID(isbase);
		notes.antennaHgt = "" + tgSettings.getAntennaHeight(isbase);
		if (notes.antennaHgt.length() > 8)
			notes.antennaHgt = notes.antennaHgt.substring(0, 8);
		
		notes.antennaHgtType = tgSettings.getAntennaHeightType(isbase) == AntennaHeightType.SLANT ?	"s" :"" ;
		
		ReceiverModel receiver = ReceiverModel.getInstance();
		receiver.setNotes(notes);
	}

}
