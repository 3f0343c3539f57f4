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

/**
 * Process-wide singleton model; getInstance() and freeInstance() are synchronized on the class so
 * the lazy creation and the reset cannot interleave.
 */
public class SurveyModel extends com.eldenia.utils.internationalization.T implements
		MapCurrentPositionListener, SensorEventListener {
	// BEGIN Singleton Implementation

	public static synchronized void freeInstance() {
		// The next getInstance() builds a fresh model, while callers still holding the old
		// reference keep using it.
		_instance = null;
	}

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
		// new String gives a distinct object, so locking on it cannot collide with any other code
		// that locks on the interned "" literal.
		_mutexCurrentTrajectory = new String("");
		_current_trajectory = null;
		_isRoverMoved = false;
		_isRTCM3CSReset = false;
		_isRoverMoveInformed = false;
		_isInResetRTK = false;
		_language = Locale.getDefault().getLanguage();

	}

	/*
	 * Local data
	 */
	public enum SurveyInfoMode {
		SURVEY_STARTING, SURVEY_STOPPING, SURVEY, SURVEY_CONFIRMATION, STAKEOUT_CONFIRMATION,
	};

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

	public String _RTPKErrorString;
	public RTPKResult _RTPKLastResult;
	public RTPKResult _RTPKResult;
	public boolean _RTPKRunByStopButton;
	public String _RTPKString;
	public double _RTPK_RTK_Distance;
	public SensorManager _SensorManager;
	public Sensor _accelerometer;
	public RTKBase _base;
	public Date _beginTime;
	public Context _context;
	public int _elevation_mask;
	public Date _endTime;
	public Gson _gson;
	public Handler _h;
	public Handler _h2;
	public Handler _h3;
	public Handler _h4;
	public Handler _h5;
	public String _hybridRTKFileName;
	public boolean _isLiftAndTiltAllEpochsCollectedSoundPlayed;
	public boolean _isLiftAndTiltAnyEpochCollectedSoundPlayed;
	public boolean _isReconnectNetHub;
	public boolean _isReconnectNtrip;
	public boolean _isReconnectNtripServer;
	public boolean _isReconnectRCV;
	public Date _lastEpochErrorSoundTime;
	public String _lastEpochErrorStr;
	public ResultListener _listener;
	public ResultListener _listener2;
	public ArrayList _log_files;
	public Sensor _magneticField;
	public NetHubClient _nethub_client;
	public NtripClient _ntrip_client;
	public NtripServer _ntrip_server;
	public Coordinate _previous_point_coordinate;
	public RCVServer _rcv_server;
	public TSEpoch _result_position_rtpk;
	public SolutionType _rtpk_solution;
	public String _sessionInfo;
	public ResultListener _sessionInfoResultListener;
	public SurveySettings.SurveyType _stype;
	public Handler _surveyStatusChangeHandler;
	public Thread _surveyingThread;
	public TSStation _ts_base;
	public ResultListener _updateElevationMaskNameListener;
	public ResultListener _updateRecieverFileNameListener;
	public float[] mGeomagnetic;
	public float[] mGravity;
	public float[] mOrientation;
	/**
	 * The field initializers below run before the constructor body, so values the constructor also
	 * sets end up as the constructor writes them.
	 */
	public boolean _isInResetRTK = false;
	public int _reconnectNtripAttempt = 0;
	public double[] _average_velocity = new double[15];
	public double[] _average_inclination_x = new double[15];
	public double[] _average_inclination_y = new double[15];
	public int _average_index;
	/**
	 * Equals the length of the three rolling-average arrays above.
	 */
	public final int AVERAGE_COUNT = 15;
	public SurveyInfoMode _survey_info_mode = SurveyInfoMode.SURVEY;
	public ESurveyMode _survey_status = ESurveyMode.ESM_STOPPED;
	public boolean _isResultReady;
	public boolean _isReadingFileList;

	public boolean _isLT_Start;
	public boolean _isLT_ReadyStart;
	public boolean _isLT_Stop;
	public long _lastAutoStartTime;
	public long _lastAutoStartingRingtoneTime;
	public SurveyStatusChangeListener _surveyStatusChangeListener;
	public boolean _isGGA;
	public boolean _isSurveyThreadWork;
	public boolean _isLiftAndTiltActivated;
	public boolean _stopLiftAndTiltThread;
	public MapItem _lastSurveyedObject;
	public boolean _isRun;
	public boolean _isRoverMoved;
	public boolean _isRoverMoveInformed;
	public boolean _isNtripNethubRcvLog;
	public boolean _isNtripServerRcvLog;
	public boolean _hybridRTKReadySoundPlayed;
	/**
	 * -1 marks "no reset count read yet", so checkRTCM3CSResetCount() treats the first reading as
	 * a baseline, not as a reset.
	 */
	public int _RTCM3CSResetCount = -1;
	public boolean _isRTCM3CSReset;
	public boolean _ts_measure_command_sent;
	public boolean _ts_measure_recceived;
	public long _lastSavedRemotePointTime;
	public long _lastRTPKCheckTime;
	public long _lastRTPKEpochCount;
	public long _RTPKEpochCount;
	public boolean _isRTPKStart;
	public int _RTPKJobNumber = -2;
	/**
	 * A distinct String instance used as a lock object, not as text.
	 */
	public String _RTPKStringMutex = new String("RTPK");
	public String _RTPKStatus = "";
	public String _RTPKFileName = "rtpk";
	public int _RTPKError;
	public int _RTPKSolutionType;
	public String _RTPKResultMutex = new String("RTPK2");
	public boolean _isRTPKNext;
	public boolean _isIMUScriptIsSent;
	public double _lastIMUAntennaHeight;
	public boolean _isInStoppingSurvey;
	public byte _imuLastError;
	public Date _lastReadRTKBaseParameters;
	public ServerSettings _serversettings;
	public Thread _t;
	public Handler _handlerNtrip;
	public ServerSettings _settingsNetHub;
	public Thread _tNetHub;
	public ServerSettings _settingsNtripServer;
	public Thread _tNtripServer;
	public ServerSettings _rcv_settings;
	public Thread _rcv_t;

	public EpochAverager _result_position;
	public EpochAverager _result_position_hybridrtk;
	public EpochAverager _result_position_imu;
	public ArrayList _mediaNames = new ArrayList();
	public ArrayList _verifyGroups = new ArrayList();

	public int _total_epoch_count, _accepted_epoch_count, _rejected_epoch_count;
	public double _time;

	public String _mutexCurrentTrajectory = "";

	public SurveyTrajectory _current_trajectory;

	public String _language;

	public Coordinate _lastIMURefPosition;

	public void ManageAndAttachPhotos(long surveypointid) {

		if (_mediaNames != null && _mediaNames.size() > 0) {
			if (surveypointid > 0) {
				JobDB jobdb = JobDB.getInstance();
				// Files already prefixed with the point name are neither renamed nor stored as
				// media. Others get their first "_"-separated token swapped for the point name,
				// e.g. "IMG_0012.jpg" with point "P7" becomes "P7_0012.jpg".
				for (Iterator it = _mediaNames.iterator(); it.hasNext();) {
					File png = (File) it.next();
					if (png != null && png.exists()) {
						if (png.getName().startsWith(
								SurveySettings.getInstance()._pointName + "_")) {
							// already named after the point
						} else {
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
							mfi.mediaType = MediaFileInfo.MediaType.UNKNOWN;
							// The extension is matched on the lower-cased name, so ".JPG" counts
							// as an image. Any other extension stays UNKNOWN.
							if (filenamestring.endsWith(".jpg")
									|| filenamestring.endsWith(".png"))
								mfi.mediaType = MediaFileInfo.MediaType.IMAGE;
							else if (filenamestring.endsWith(".wav")
									|| filenamestring.endsWith(".3g"))
								mfi.mediaType = MediaFileInfo.MediaType.AUDIO;

							jobdb.storeMedia(mfi);
						}

					}

				}

			}
			// The queue is cleared even when surveypointid is not positive, so media queued for a
			// point that was not stored are dropped.
			_mediaNames.clear();
		}

	}

	public double RAD2DEG(double rad) {
		return rad * 180.0 / Math.PI;
	}

	public void addMedia(File pngFile) {
		if (_mediaNames == null)
			_mediaNames = new ArrayList();

		_mediaNames.add(pngFile);

	}

	public void analyzeSessionInfo(ResultListener rl) {
		_sessionInfoResultListener = rl;
		// The Handler binds to the calling thread's Looper. The session info is read on a
		// background thread and delivered back on the caller's thread.
		_h3 = new Handler();
		Thread backgroundTask = new Thread(new Runnable() {

			public void run() {
				_sessionInfo = getSessionInfo().info;

				_h3.post(new Runnable() {

					public void run() {
						// The listener is read at delivery time, so a later call to
						// analyzeSessionInfo replaces the listener that receives an earlier
						// result.
						if (_sessionInfoResultListener != null)
							_sessionInfoResultListener.resultOK(_sessionInfo);

					}
				});
			}
		});
		backgroundTask.start();

	}

	public void audioNavigation() {
		SurveySettings s = SurveySettings.getInstance();
		// The same sound is not repeated within 3000 ms.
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
			boolean isHere = s._audioNavigationSound.indexOf("General.navigationHere") != -1;
			// The "here" sound plays once and is played again only after a different sound has
			// reset _audioNavigationTherePlayed.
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

	public void averageVerifyPositions() {
		if (_result_position == null) {
			_result_position = new EpochAverager();
		}

		// Every epoch of every verify group is added again on each call, so calling this twice
		// doubles _accepted_epoch_count and the weight of those epochs.
		for (Iterator iter = _verifyGroups.iterator(); iter.hasNext();) {
			EpochAverager ea = (EpochAverager) iter.next();
			for (Iterator iter1 = ea.getEpochs().iterator(); iter1.hasNext();) {
				GPSEpoch ge = (GPSEpoch) iter1.next();

				_accepted_epoch_count++;
				_result_position.average(ge);
			}

		}

	}

	public boolean checkCompassAndLevels() {
		SurveySettings s = SurveySettings.getInstance();
		ReceiverModel rm = ReceiverModel.getInstance();

		s._isCompassLevelsAvailableInReceiver = rm.isTriumph1M()
				|| rm.isTriumph2() || rm.isTriumph3NR() || rm.isTriumph3()
				|| rm.isTriumph1MPlus();
		// Check inclinometer in controller (magnetometr_sensor feature)
		if (JMTBranches.hasInclinationInController()) {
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

		// Runs after the availability flags above are set, because registration depends on them.
		compassLevelsFromController();
		if ((s._isCompassLevelsAvailableInReceiver || s._isCompassLevelsAvailableInController)
				&& s._isCompassCalibratedOK
				&& s._isLevelsCalibratedOK
				&& s.isShowCompassAndLevels()
				&& s._isLiftAndTiltMode) {
			return true;
		} else {
			// Any failed condition stops lift-and-tilt and then syncs the IMU mode with the
			// receiver.
			stopLiftAndTiltThread();

			if (rm.hasIMU()) {
				final String imu_mode = rm.getIMUMode();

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
				// Settings are saved only when the mode actually changes.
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
					// The old point is deleted only when average2 returns true. Otherwise it stays
					// and the result is still OK. This requires _result_position to be non-null.
					boolean fixed_realNN = _result_position.average2(ge);
					if (fixed_realNN) {
						jdb.deleteSurveyPoint(so);

					}

				}
			}
				break;
			case COMPARE:
			// COMPARE and any other strategy report DUPLICATE and leave the stored point in place.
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
				// A stored point without a coordinate is kept and the result is OK. With a
				// coordinate, the old point is always deleted after averaging.
				if (tscoord != null) {
					TSEpoch ge = new TSEpoch();
					ge.setNEH(tscoord.n(), tscoord.e(),
							tscoord.h(), tscoord.csid);

					// test HAZAD second
					TSMeasurement m = tsepoint.measurement;
					// Angles and distance take part in the average only when the measurement
					// carries them.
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
		ConvertAndFormat cnv = ConvertAndFormat
				.getInstance();
		if (cnv.getReferenceFrame() != null
				&& cnv.getReferenceFrame().isRTCM3()) {
			ReceiverModel rm = ReceiverModel.getInstance();
			String csi = rm.getCoordinateSystemInfo();
			// The raw receiver string is stored before the comparison, whatever its outcome.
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

				// The comparison ignores a "[VRS]" marker and surrounding spaces, e.g. "WGS84
				// [VRS]" matches an id of "WGS84". An empty or unparsable receiver name counts as
				// a match.
				if (!csi_parsed.replace("[VRS]", "").trim().equals(csid)) {

					return 2;
				}
			}

		}
		return 0;
	}

	public void checkRTCM3CSResetCount() {
		ReceiverModel rm = ReceiverModel.getInstance();
		int ri = rm.getRTCM3ResetCount();
		// Once set, _isRTCM3CSReset stays true on later calls with an unchanged count. This method
		// clears it only on the baseline branch.
		if (_RTCM3CSResetCount != -1) {
			if (ri != _RTCM3CSResetCount) {
				_isRTCM3CSReset = true;
				_RTCM3CSResetCount = ri;
				rm.getCoordinateSystemInfo();

			}
		} else {
			// The first reading only records the baseline and refreshes the coordinate system
			// info. It never flags a reset.
			if (_RTCM3CSResetCount != ri) {
				rm.getCoordinateSystemInfo();
				_RTCM3CSResetCount = ri;
			}
			_isRTCM3CSReset = false;
		}
	}

	public void clearIMUPosition() {
		_lastIMURefPosition = null;
	}

	public boolean clearNetHub() {
		if (_nethub_client != null) {
			_nethub_client.stopNetHub();
			_nethub_client = null;
		}

		return true;
	}

	public boolean clearNtrip() {
		if (_ntrip_client != null) {
			try {
				// Exceptions from stopping are swallowed so the reference is still cleared. All
				// clear methods return true.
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
		SurveySettings s = SurveySettings.getInstance();
		// Occupation time is in seconds, e.g. 300 puts _endTime 300 000 ms after _startTime. ot *
		// 1000 is int arithmetic, valid up to 2 147 483 s.
		int ot = (s._isRTKMode) ? s._occupationTimeRTK : s._occupationTimePP;
		s._startTime = new Date(System.currentTimeMillis());
		s._endTime = new Date(s._startTime.getTime() + ot * 1000);
		// The session strings are emptied first, so RTK or non-static surveys leave them empty.
		s._startsessiontime = "";
		s._endsessiontime = "";

		if (type == SurveySettings.SurveyType.STATIC && !s._isRTKMode) {
			ReceiverModel rm = ReceiverModel.getInstance();
			// compute start session time
			s._startsessiontime = rm.getSessionCurrentTime();
			if (s._startsessiontime == null) {
				return false;
			}

			long ts = SurveyInfoNotes
					.parseSessionTime(s._startsessiontime);
			// A non-positive parsed time counts as a parse failure. _startTime and _endTime have
			// already been updated by then.
			if (ts <= 0) {
				return false;
			}
			s._endsessiontime = SurveyInfoNotes.formSessionTimeString(ts + ot);
		}

		return true;
	}

	public double computeSurfaceDH(Coordinate point) {
		JobDB jdb = JobDB.getInstance();
		return jdb.getSurfaceTriangles().computeSurfaceDH(point);
	}

	public String correctNameForFileName(String e) {

		// Each disallowed character is replaced everywhere at once. The length never changes, so
		// the index stays valid, e.g. "a b/c" becomes "a_b_c". Only А–Я and а–я count as Cyrillic.
		// Accented Latin letters become "_". An empty string is returned unchanged.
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

}
