package com.eldenia.survey;

import android.hardware.SensorEventListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.rtpk.RTPKResult;
import com.eldenia.rtpk.SolutionType;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

/**
 * Survey state driven by receiver epochs, IMU messages, pole level readings and RTPK polling; all
 * state is held in public fields.
 */
public class SurveyModel extends T implements MapCurrentPositionListener, SensorEventListener
{

	public enum ESurveyMode
	{
		ESM_STOPPED,
		ESM_STARTED
	}

	public boolean processEpochs()
	{
		 ReceiverModel receiver = ReceiverModel.getInstance();

		 ArrayList<GPSEpoch> epochs = receiver.getEpochs();
		 if (epochs == null || epochs.size() == 0)
  	     	return false;

		SurveySettings settings = SurveySettings.getInstance();
		if (settings._surveyType == SurveySettings.SurveyType.STATIC || settings._surveyType == SurveySettings.SurveyType.TRAJECTORY)
		{
			 // The reset count is checked once per batch, before any epoch in it is processed.
			 this.checkRTCM3CSResetCount();

			 for (GPSEpoch gpsEpoch : epochs)
			 {
				 // Processing stops at the first epoch that is accepted, so later epochs in the
				 // same list are not processed.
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
		double veloc = Math.sqrt(lat*lat+lon*lon);

		// Velocity is stored before the level check, but the index only advances once inclination
		// is stored too, so a sample without level data is overwritten by the next call.
		_average_velocity[_average_index % 15] = veloc;

		if (level == null || !level.hasQ)
			return false;

		double x = RAD2DEG(level.getInclinationX());
		double y = RAD2DEG(level.getInclinationY());
		_average_inclination_x[_average_index % 15] = x;
		_average_inclination_y[_average_index % 15] = y;

		_average_index++;

		// The first 15 calls with level data leave every flag cleared and return false, because
		// the averages need all 15 slots filled; the 16th call is the first to evaluate.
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

	    // Ready looks only at the current sample, start at the 15-sample averages, and stop at
	    // average velocity or peak tilt; tilts between 5 and 15 degrees neither start nor stop.
	    boolean ready = Math.abs(veloc) < 1.5 && Math.abs(x) < 5 && Math.abs(y) < 5;
	    boolean start = Math.abs(av_vel) < 1.5 && Math.abs(av_incl_x) < 5 && Math.abs(av_incl_y) < 5;
	    boolean stop = Math.abs(av_vel) > 1.5 || Math.abs(max_incl_x) > 15 || Math.abs(max_incl_y) > 15;

	    // While stopped only the ready and start flags move, and a start clears ready; while
	    // started only the stop flag moves.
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


		return true;
	}

	public boolean processIMUError(ReceiverMessage_pE imu)
	{
		if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("processWithIMU: imu.error="+imu.error);
		
		_imuLastError = imu.error;

		SurveySettings settings = SurveySettings.getInstance();
		// In REALTIME an IMU error counts as a rejected epoch; other modes return true and keep
		// going.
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
	
	public boolean processIMUFixed(ReceiverMessage_pE imu)
	{
		ReceiverModel receiver = ReceiverModel.getInstance();
		EpochAverager averager = _result_position;

		GPSEpoch epochFixed = new GPSEpoch();

		if (SurveySettings.getInstance()._useIMU == SurveySettings.IMUMode.REALTIME)
		{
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
				// A missing, null or RTCM3 system id falls back to the coordinate system of the
				// current CWS.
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
			
			// Index 6 is the highest field read outside the geoid branch, so at least 7
			// comma-separated fields are needed; the geoid branch reads up to index 26 and needs
			// 27.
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
							
							// An "N" flag zeroes the undulation, so the height below is used
							// unchanged.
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
							
							// Grid coordinates are used only when the flag is "V" and both n and e
							// exceed 0.1 mm in magnitude; otherwise the epoch keeps the solution
							// type it came with from the IMU averager.
							if (gridCSFlag.equals("V") && Math.abs(n) > 0.0001 && Math.abs(e) > 0.0001)
							{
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
					// Only solution types 4 and 8 reach the averager.
					if (solution_type == 4 || solution_type == 8)
					{
						averager.average(epochFixed);
						averager.setCoordinate(epochFixed.getCoordinate());
	
						SurveySettings settings = SurveySettings.getInstance();
	
						if (settings._useIMU == SurveySettings.IMUMode.FIXED_TIP)
						{
							// FIXED_TIP takes the epoch count from field 6, rounded to nearest,
							// e.g. "12.6" gives 13.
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

		// Modes other than REALTIME always report ok; REALTIME reports ok only once accepted
		// epochs reach the occupation time, e.g. 7 accepted against 10 gives false.
		boolean isok = SurveySettings.getInstance()._useIMU != SurveySettings.IMUMode.REALTIME || _accepted_epoch_count >= SurveySettings.getInstance()._occupationTimeRTK;
		return isok;	
	}
	
	public boolean processWithIMU(ReceiverMessage_pE imu)
	{
		// Receiver epochs go into the IMU averager before the null check, so they are averaged
		// even when no IMU message arrived.
		ArrayList<GPSEpoch> epochs = ReceiverModel.getInstance().getEpochs();
		if (epochs != null && epochs.size() > 0)
			for (GPSEpoch epoch: epochs)
				_result_position_imu.average(epoch);
		
		if (imu == null)	
		{
			return false;
		}
		
		// Status 8 is handled as a fixed IMU solution, status 1 as an IMU error, and any other
		// status as not accepted.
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


		public ESurveyMode _survey_status;
	
		public double[] _average_velocity;
		public double[] _average_inclination_x;
		public double[] _average_inclination_y;
		public int _average_index;

		
		public int _accepted_epoch_count;
		public int _rejected_epoch_count;

		public boolean _isLT_Stop;
		public boolean _isLT_Start;
		public boolean _isLT_ReadyStart;

		public byte _imuLastError;

		public EpochAverager _result_position;
		public EpochAverager _result_position_imu;
		public ServerSettings _serversettings;

		public boolean programSessionToStopPoint()
		{
				SurveySettings settings = SurveySettings.getInstance();
		        String point_name = SurveySettings.getInstance()._pointName;
		                
				return ReceiverModel.getInstance().sessionStopPointAtTime(settings._endsessiontime, point_name);
		}

		public boolean programSessionToClear()
		{
			return ReceiverModel.getInstance().sessionClear();
		}

		public boolean programSessionToCloseFile()
		{
			SurveySettings settings = SurveySettings.getInstance();
			return ReceiverModel.getInstance().sessionStopFileAtTime(settings._endsessiontime);
		}
		
		
		// RTPK Section
		public boolean _isRTPKStart;
		public boolean _isRTPKNext;
		public int _RTPKJobNumber;
		public int _RTPKError;
		public long _lastRTPKCheckTime;
		public long _lastRTPKEpochCount;
		public long _RTPKEpochCount;
		public String _hybridRTKFileName;

		public int _RTPKSolutionType;
		
		public String _RTPKString;
		public Gson _gson;
		public RTPKResult _RTPKResult;
		
		public RTPKResult _RTPKLastResult;
		
		public String _RTPKStatus;
		public String _RTPKErrorString;
		
		public String _RTPKResultMutex;
		public String _RTPKStringMutex;
		public boolean processRTPK()
		{
			SurveySettings settings = SurveySettings.getInstance();
	
			boolean rtpk_result;
			
			if (_isRTPKStart)
			{
				ReceiverModel receiver = ReceiverModel.getInstance();
				
				// A job counts as finished once the receiver's job number passes the one stored
				// when it was started.
				if (receiver.getRTPKJobNumber() > _RTPKJobNumber)
				{
					_isRTPKStart = false;
					_RTPKError = receiver.getRTPKError();
					if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("RTPK Error="+_RTPKError);
	
					// The string lock guards the downloaded text and the result lock guards the
					// parsed result, which readers on other threads share.
					synchronized (_RTPKStringMutex)
					{
						_RTPKString = receiver.downloadRTPKLastFile(settings._RTPKRemoveFiles);
				
						if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("RTPK String Begin");
						if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug(_RTPKString);
						if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("End of RTPK String");
				
						// The receiver's "no last report" reply is treated as an empty download,
						// so nothing is parsed.
						if (_RTPKString != null && _RTPKString.equals("no last report"))
							_RTPKString = "";
				
						if (_RTPKString != null && _RTPKString.length() > 0)
						{
				
							synchronized (_RTPKResultMutex)
							{
								// Text before a '|' found past the first character is taken as the
								// error message; any other string is parsed as JSON.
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
										// Result 1 or 2 restarts file B logging under the same
										// name and makes the next job a fresh start instead of a
										// continuation.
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
											
										// At least one fixed ambiguity gives type 4, otherwise any
										// ambiguity gives 3, otherwise 1; a type the settings
										// reject becomes error 101.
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
							// A result is applied only when Result is 0 and the error is below 250
							// or exactly 255; it is cleared after use, with a copy kept as the
							// last result.
							rtpk_result = _RTPKResult.Result == 0 && (_RTPKError < 250 || _RTPKError == 255) ? setDataFromRTPKResult(_RTPKResult) : false;
							_RTPKLastResult = _RTPKResult;
							_RTPKResult = null;
							return rtpk_result;
						}
					}
				}
				else
				{
					_RTPKStatus = receiver.getRTPKState();
					if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("_RTPKStatus="+_RTPKStatus);
				}
			}
			else if (System.currentTimeMillis() - _lastRTPKCheckTime > settings._RTPKTime * 1000/5)
			{
				ReceiverModel receiver = ReceiverModel.getInstance();
				
				_lastRTPKCheckTime = System.currentTimeMillis();
				_RTPKEpochCount = receiver.getRTPKEpochCount();
		
				// A new job starts only after more than the RTPK time in new epochs and only while
				// the receiver reports "idle".
				if (_RTPKEpochCount - _lastRTPKEpochCount > settings._RTPKTime)
				{
					_lastRTPKEpochCount = _RTPKEpochCount;
	
					_RTPKStatus = receiver.getRTPKState();
					if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("_RTPKStatus="+_RTPKStatus);
					
					if (_RTPKStatus.equals("idle"))
					{
						 _RTPKJobNumber = receiver.startRTPKProcess(_isRTPKNext, settings._RTPKTime);
						 // Any returned job number of -1 or above counts as started, and every
						 // later job is requested as a continuation.
						 _isRTPKStart = _RTPKJobNumber >= -1;
						 
						 _isRTPKNext = true;
					}
				}
			}
			
			return false;
		}
}
