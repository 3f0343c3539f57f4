package com.eldenia.survey;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.BLH2XYZ;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.rtpk.RTPKResult;
import com.eldenia.rtpk.SolutionType;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SurveyModel extends T implements MapCurrentPositionListener, SensorEventListener {

	public enum SurveyInfoMode {
		SURVEY_STARTING,
		SURVEY_STOPPING,
		SURVEY,
		SURVEY_CONFIRMATION,
		STAKEOUT_CONFIRMATION,
	}

	public enum ESurveyMode {
		ESM_STOPPED,
		ESM_STARTED
	};

	/**
	 * The receiver sent the real base parameters to us.
	 */
	public boolean readRTKBaseParameters() {

		RoverRTKBaseParameters _roverRTKBaseParameters;

		ReceiverModel reci = ReceiverModel.getInstance();

		if (false == reci.isWorking())
			return false;

		//if RTK is not enabled do not read base
		String lastRoverMode = reci.getLastRoverMode();
		// With no rover mode, or mode "pp" or "sp", RTK is not in use, so no base is needed and
		// the call counts as a success.
		if (lastRoverMode==null || lastRoverMode.equals("pp") || lastRoverMode.equals("sp"))
		{
			return (true);
		}

		if (_lastReadRTKBaseParameters != null)
		{
			Date now = new Date();
			// A read within 1500 ms of the last recorded read returns false before the receiver is
			// queried, even when a base is already known.
			if (now.getTime() - _lastReadRTKBaseParameters.getTime() < 1500)
				return false;
		}//if (_lastReadRTKBaseParameters != null)


		boolean ret = false;

		_roverRTKBaseParameters = reci.getRoverRTKBaseParameters();

		RTKBase rtkBase = new RTKBase(_roverRTKBaseParameters);

		// A base is usable only with both a position and a GUID. Otherwise the previous base, if
		// any, is kept.
		if (rtkBase.hasPosition && rtkBase.guid != null) {
			//base in memory
			if (_base!=null && _base.guid != null && _base.guid.equals(rtkBase.guid) && _base.hasPosition) {//same baseGUID means same base position
				// The same GUID means the same position, so the base in memory is reused without a
				// database lookup.
				ret = true;
			} else {
				//search base in BaseDB
				JobDB job = JobDB.getInstance();
				RTKBase b;
				b = job.findRTKBaseByGUID(rtkBase.guid);
				// A base already stored under this GUID replaces the receiver's, so later code
				// works with the stored record.
				if (b != null) {
					//exists then use the stored base
					_base  = b;
					ret = true;
				}//if (b != null) {
				else {
					//doesn't exist then store it in the BaseDB
					_base  = rtkBase;
					// The first time a GUID is seen the base is stored. The result counts as
					// success whatever the store returns.
					job.storeRTKBase(rtkBase);
					ret = true;
				}
			}
		}//if (rtkBase.hasPosition && rtkBase.guid != null) {

		//keep using the current base if there is one
		if (_base != null)
			ret = true;

		// True whenever some base is known, even if this read gave no usable position.
		return ret;
	}//readRTKBaseParameters

	/** Registers compass levels from controller
	 *
	 */
	public void registerCompassLevelsFromController() {

		 Activity context = JavadActivity.getActiveContext();
		 if(null == context) return;

		 // Get an instance of the SensorManager
		 _SensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

		 if(null == _SensorManager) return;

		 // Each sensor is fetched and registered only while its field is null, so repeated calls
		 // add no listeners. If the device lacks the sensor, the field stays null and the next
		 // call tries again.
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
		// -1 and false clear any RTCM3 coordinate system reset state left from the previous base.
		_RTCM3CSResetCount = -1;
		_isRTCM3CSReset = false;
		_base = null;

		// TS devices have no receiver base to reset. For other devices both reset calls always run
		// before their results are combined.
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
		// The end time is the start plus the occupation time for the current mode. For example, 30
		// s gives an end 30000 ms after the start. sec*1000 is int arithmetic and wraps above
		// 2147483 seconds.
		int sec = (s._isRTKMode)?s._occupationTimeRTK:s._occupationTimePP;
		s._startTime = new Date(System.currentTimeMillis());
		s._endTime = new Date(s._startTime.getTime()+sec*1000);

		_isLiftAndTiltAnyEpochCollectedSoundPlayed = false;
		_isLiftAndTiltAllEpochsCollectedSoundPlayed = false;

	}//public void resetSurveyValues() {

	public boolean restartNetHub() {
		boolean ret = false;

		ret = startNetHub(_settingsNetHub);

		return ret;
	}//public boolean restartNetHub() {

	/**
	 * Restart Ntrip from remembered values.
	 */
	public boolean restartNtrip(final Handler handler) {
		boolean ret = false;
		try {
			// Any exception from startNtrip is printed and reported as false.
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

		return startRCVServer(_rcv_settings);
	}//public boolean restartRCVServer() {

	/**
	 * Resume to collect point surveying information.
	 */
	public boolean resumePointSurveying() {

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
		_isRoverMoveInformed = true;
		// Clearing the averager's movement state keeps the same movement from being reported
		// again.
		_result_position.clearMovement();
	}

	/** The RTCM3 CS reset has been informed.
	 * 
	 */
	public void rtcm3CSResetInformed() {
		_isRTCM3CSReset = false;
	}

	public void saveHybridRTKFile() {
		//using current survey settings
		storePointAndNext();
		//clear description
		SurveySettings s = SurveySettings.getInstance();
		if (!s._isKeepDescriptionsAfterSurvey)
			s._pointDescription = "";
		// The file name is cleared after storing, so the next hybrid RTK file starts without one.
		_hybridRTKFileName = "";
	}//public void saveHybridRTKFile() {

	/**
	 * Transfer result from RTPK solution to rover results.
	 */
	public boolean setDataFromRTPKResult(RTPKResult result) {

		if (null == result.BaseInfo)
			return false;

		RTKBase rtkBase = new RTKBase();

		rtkBase.antennaHeight = result.BaseInfo.AntennaHeight;
		rtkBase.antennaHeightType = 0;

		// An ARP within 1e-6 on all three axes is treated as no base position. The method returns
		// before _base is touched.
		if (Math.abs(result.BaseInfo.ARPX)<1e-6 &&
				Math.abs(result.BaseInfo.ARPY)<1e-6 &&
				Math.abs(result.BaseInfo.ARPZ)<1e-6)
			return false;

		// Results [0] and [1] are radians and are converted to degrees below. [2] is height.
		double wgs84geoh[] = BLH2XYZ.XYZ_To_BLH(
				result.BaseInfo.ARPX, 
				result.BaseInfo.ARPY,
				result.BaseInfo.ARPZ);

		rtkBase.latitude = DEG2RAD.Rad2Deg(wgs84geoh[0]);
		rtkBase.longitude = DEG2RAD.Rad2Deg(wgs84geoh[1]);
		rtkBase.altitude = wgs84geoh[2];
		// The GUID is built from the derived position, so a base at the same position maps to the
		// same stored record.
		rtkBase.guid = new BaseGUID(rtkBase.latitude, rtkBase.longitude, rtkBase.altitude);

		rtkBase.antennaID = result.BaseInfo.AntennaDescriptor;
		rtkBase.antennaSerial = result.BaseInfo.AntennaSN;
		rtkBase.antennaID = ""+result.BaseInfo.RefStID;

		//search base in BaseDB
		JobDB job = JobDB.getInstance();
		RTKBase b = null;
		b = job.findRTKBaseByGUID(rtkBase.guid);
		// A new base is stored and then read back, so _base always holds the database record. If
		// storing fails, _base keeps its previous value.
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

		// _base may already have been replaced above, so a false return here does not mean nothing
		// changed.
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
		// With no ARP coordinates in the solution, the rover ARP is base ARP plus the DX/DY/DZ
		// baseline. For example, base X 1000.0 plus DX 2.5 gives X 1002.5.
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
		// The NAD2WGS result replaces blh only when the conversion reports success. Otherwise the
		// unconverted values are used.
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

		// Ground height is ARP height minus antenna height. For example, 105.30 - 1.80 gives
		// 103.50.
		groundHgt -= antennaHgt;

		// Fields not set below are taken from the hybrid RTK averager's result, which must exist
		// at this point.
		TSEpoch res = (TSEpoch)_result_position_hybridrtk.getResultPosition().clone();

		_result_position.getResultPosition().clone();

		res.setLatLonHgt(r_ph, r_lm, groundHgt);
		
		boolean number_fixed_gt_0 = (result.Solution != null && result.Solution.NumFixed > 0);
		boolean number_float_gt_0 = (result.Solution != null && result.Solution.NumAmbig > 0);
		// 4 means some ambiguities are fixed, 3 means only float ambiguities, and 1 means neither.
		res.solution_type = number_fixed_gt_0?4:
				number_float_gt_0?3:1;
		res.rms_h = result.Solution.Rms;
		// Vertical RMS is taken as 1.5 times horizontal. For example, 0.010 gives 0.015.
		res.rms_v = result.Solution.Rms*1.5;

		if (null != result.Solution.CoordinatesARP && result.Solution.CoordinatesARP.Target!=null && result.Solution.CoordinatesARP.Target.ENU!=null
				&& result.Solution.CoordinatesARP.Target.ENU.length>=3) {
			String projection = result.Solution.CoordinatesARP.Target.Projection;
			// Grid coordinates are set only when a projection other than "NONE" is named.
			// Otherwise the epoch keeps only latitude, longitude and height.
			if (null != projection && projection.length()>0 && 
					(!result.Solution.CoordinatesARP.Target.Projection.equals("NONE"))) {
				CSGUID usedcsid = cf.getCWS().csid;//default
				//prefer the RTCM3 coordinate system when one is set
				if (null != cf.getRTCM3CSID() && !cf.getRTCM3CSID().isNull() && !cf.getRTCM3CSID().isRTCM3())
					usedcsid = cf.getRTCM3CSID();
				// ENU[1] is passed as northing and ENU[0] as easting. The rover antenna height bh
				// is added to ENU[2].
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

		
		// SatCountBySys is read in the order GPS, GLONASS, GAL, QZSS, BDU. Entries past the array
		// length count as 0, but the array itself must not be null.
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

		_isLiftAndTiltActivated = isActivated;
		// Every toggle restarts the 15-slot velocity and inclination buffers from index 0.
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
			// The IMU moving-tip setup applies only to Triumph3 in MOVING_TIP mode. The height is
			// set before the reference and the mode.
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
				// Stopping restores both intervals to 100 before the IMU is switched off.
				reci.setMsints(100, 100);
				reci.stopIMUSurveyTiltAuto();
				reci.setIMUModeOff();
			}

		}//Stopping Lift And Tilt

		// Toggling lift and tilt in either direction stops a survey that is running.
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
		// A missing averager is created, so a target coordinate can always become the result.
		if (null == _result_position)
			_result_position = new EpochAverager();

		_result_position.setCoordinate(target);
		_isResultReady = true;
	}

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
		// After the reset, the result equals the single RTPK epoch.
		_result_position.reset();
		_result_position.average(_result_position_rtpk);
		
		// Zero, because no RTK position is compared on this path.
		_RTPK_RTK_Distance = 0.;
		
		synchronized (_RTPKResultMutex) {
				// Counts come from the last RTPK result when there is one. For example, 120 epochs
				// with 100 fixed gives 20 rejected.
				if (null != _RTPKLastResult &&
						null != _RTPKLastResult.Solution) {
					_total_epoch_count = _RTPKLastResult.Solution.EpochCount;
					_accepted_epoch_count = _RTPKLastResult.Solution.NumFixed;
					_rejected_epoch_count = _total_epoch_count-_accepted_epoch_count;
				} else {
					// Without a last result, every epoch of the cached solution counts as
					// accepted, so _rtpk_solution must be set.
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

		if (!isRTPKResultReady())
			return false;

		Coordinate rtkcoo = null;
		if( _result_position != null && _result_position.getResultPosition() != null)
			rtkcoo = _result_position.getResultPosition().getCoordinateClone();
		
		Coordinate rtpkcoo = null;
		if( _result_position_rtpk != null)
			rtpkcoo = _result_position_rtpk.getCoordinateClone();

		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		
		// Both positions are converted on clones, so a failed conversion returns false with the
		// survey results untouched.
		if (null == rtkcoo || null == rtpkcoo || !cf.toCWSGrid(rtkcoo)
				|| !cf.toCWSGrid(rtpkcoo))
			return false;
		
		double dn = rtkcoo.n()-rtpkcoo.n();
		double de = rtkcoo.e()-rtpkcoo.e();
		// Only the horizontal grid distance is compared. For example, dn 0.03 and de 0.04 give
		// 0.05.
		_RTPK_RTK_Distance = Math.sqrt(dn*dn+de*de);
		// Within the tolerance, the RTPK epoch is merged into the RTK average.
		if (_RTPK_RTK_Distance<SurveySettings.getInstance()._RTPKRTKDifference) {
			//put the result in _result_position
			_result_position.average2(_result_position_rtpk);
			_RTPKErrorString = null;
		} else {
			// Beyond the tolerance, every survey value is cleared, including the RTPK epoch, and
			// error 102 carries the distance for display.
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

	//Survey info mode means something like: "I am starting a survey", "I am doing a survey", "Each survey has to be confirmed".
	public SurveyInfoMode _survey_info_mode = SurveyInfoMode.SURVEY;

	public SurveyTrajectory _current_trajectory;
	public String _mutexCurrentTrajectory;
	
	public Date _beginTime;
	public Date _endTime;

	//counts
	public int _total_epoch_count;
	public int _accepted_epoch_count;
	public int _rejected_epoch_count;
	public boolean _isRoverMoved;
	//if rover moved state informed
	public boolean _isRoverMoveInformed;

	//angles and accel
	public SensorManager _SensorManager;
	public Sensor _accelerometer;
	public Sensor _magneticField;

	public ServerSettings _rcv_settings;
	public ServerSettings _serversettings;//ntrip
	public ServerSettings _settingsNetHub;

	public ESurveyMode _survey_status;
	
	public boolean _isResultReady;

	public EpochAverager _result_position;
	public EpochAverager _result_position_hybridrtk;
	public EpochAverager _result_position_imu;
	public TSEpoch _result_position_rtpk;
	public SolutionType _rtpk_solution;

	public RTPKResult _RTPKResult;
	public String _RTPKResultMutex;
	public RTPKResult _RTPKLastResult;
	public String _RTPKString;
	public String _RTPKStringMutex;
	public String _RTPKErrorString;
	public int _RTPKError;
	public long _lastRTPKCheckTime;
	public long _lastRTPKEpochCount;
	public long _RTPKEpochCount;
	public boolean _isRTPKStart;
	public double _RTPK_RTK_Distance;

	public ArrayList _verifyGroups;
	
	//lift and tilt
	public boolean _isLiftAndTiltActivated;
	public int _average_index;
	public double[] _average_velocity;
	public double[] _average_inclination_x;
	public double[] _average_inclination_y;

	public boolean _isLT_Start;
	public boolean _isLT_Stop;

	public String _hybridRTKFileName;
	
	public boolean _isLiftAndTiltAnyEpochCollectedSoundPlayed;
	
	public boolean _isLiftAndTiltAllEpochsCollectedSoundPlayed;
			
	//Date of last RTK base parameters reading
	public Date _lastReadRTKBaseParameters;

	//remember if it is in resetRTK
	public boolean _isInResetRTK = false;
	
	public int _RTCM3CSResetCount;
	public boolean _isRTCM3CSReset;
	public RTKBase _base;
	
	}//public class SurveyModel
