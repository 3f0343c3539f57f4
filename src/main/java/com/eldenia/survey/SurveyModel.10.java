package com.eldenia.survey;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.TSModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.ringtone.JavadRingtoneManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SurveyModel extends T implements MapCurrentPositionListener, SensorEventListener{

    public enum SurveyInfoMode {
    	SURVEY_STARTING, SURVEY_STOPPING, SURVEY, SURVEY_CONFIRMATION, STAKEOUT_CONFIRMATION
    }
    
    public SurveyInfoMode  _survey_info_mode = SurveyInfoMode.SURVEY;
	public String _mutexCurrentTrajectory;

    public RTKBase _base;
    public int _accepted_epoch_count;
    public SurveyTrajectory _current_trajectory;
	public EpochAverager _result_position; 
	public boolean _isResultReady;
	public boolean _isLT_Stop;
    
	public SensorManager _SensorManager;
	public Sensor _accelerometer;
	public Sensor _magneticField;
	public MapItem _lastSurveyedObject;

	public Date _beginTime;
	
	public boolean _ts_measure_command_sent = false;
	public boolean _ts_measure_recceived = false;

    /**
     * Returns true without storing anything when trajectories are kept as points. Otherwise the
     * result of the store decides both the return value and _isResultReady.
     */
    public boolean storeTrajectoryStart() {
		SurveySettings settings = SurveySettings.getInstance();
		if (settings._trajectoryAsPoints)
       	    return true;
       	//store measurement start
    	SurveyTrajectory sp = new SurveyTrajectory();
		// Clears the previous vertex before a new trajectory record is started.
		settings._previousTrajectoryVertex = null;
        SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);  
		String startTime = "";
		// A null _beginTime leaves the start time as an empty string.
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
    	_isResultReady = res;
    	if (res) {
    		// _current_trajectory is replaced only when the store succeeds, but
    		// _lastSurveyedObject below is set either way.
    		synchronized (_mutexCurrentTrajectory) {	
    			_current_trajectory = sp;
    		}
    	}
    	_lastSurveyedObject =  sp ;
	    return res;
	}

    
	/**
	 * Accepts a comma as the decimal separator, so "3,5" gives 3.5. Null, empty or unparseable
	 * input gives NaN, never an exception.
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
	

   	public ArrayList _log_files;
   	public Handler _h;
   	public Handler _h2;
   	public boolean _isReadingFileList;
   	public int _elevation_mask;
	public ResultListener _updateRecieverFileNameListener;
	public ResultListener _updateElevationMaskNameListener;

	public void surveySound(String ss) {
		JavadRingtoneManager.getInstance().playSettingsRingtone(ss);
	}
	/**
	 * Returns true when the current occupation should end. Every mode other than SURVEY returns
	 * false.
	 */
	public boolean surveyingInThread() {

		SurveySettings settings = SurveySettings.getInstance();
		settings._endTime = new Date(System.currentTimeMillis());
		boolean isRTKMode = settings._isRTKMode;
		long timeLeftMilliseconds = isRTKMode ? getRemainTimeRTK() : getRemainTime();

		if (_survey_info_mode == SurveyInfoMode.SURVEY ) {	
			if (settings._isRTKMode == false) {
				// Without RTK, the survey ends only when an occupation time is set and it has run
				// out. An occupation time of zero never ends it here.
				if (settings._occupationTimePP > 0 && timeLeftMilliseconds <= 0)
					return true; 
				return false;
			}  
			SurveySettings.SurveyType type = settings._surveyType;
			
			// With IMU on in static mode, this branch ends the survey on the same call. In
			// REALTIME, reset runs before average, so the result comes from the latest epoch
			// alone.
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
				// On the first call this sends one precise measure command. On later calls it asks
				// for the coordinate while the instrument is not measuring, until
				// _ts_measure_recceived becomes true.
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
					// COMPARE_FIXED and RTPK_ONLY wait here until RTPK fixes. FIRST_FIX without a
					// fix falls through to the normal RTK checks.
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
					// In lift-and-tilt, _isLT_Stop alone decides, whatever the debug branch above
					// does.
					return _isLT_Stop;
				}
   
				if (settings._verifyMode) {
					return _isResultReady; //todo check if time up in verify mode
				}
				else if (_isResultReady  && settings._occupationTimeRTK > 0 && timeLeftMilliseconds <= 0)
				 	return true;
			}
			else if (type == SurveySettings.SurveyType.TRAJECTORY) {
				if (settings._useTrajectoryMaximumNumberOfPoints) {
					// Stops only when the surveyed count is strictly greater than the maximum. A
					// maximum of zero or less means no limit.
					if (settings._trajectoryMaximumNumberOfPoints > 0 && settings._pointSurved > settings._trajectoryMaximumNumberOfPoints)
						return true;
				}
			}
			return false;
		}
		return false;
	}
	/**
	 * The time is in seconds. For example, 125 gives "2min. 5sec.", 3725 gives "1hour 02mins" and
	 * 7384 gives "02:03:04".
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
	public void updateRecieverFileName(ResultListener listener) {
		_updateRecieverFileNameListener  = listener;
		// While a read is running, a new call only swaps the listener. The running read looks up
		// the listener field when it posts, so the newest listener gets the result.
		if (_isReadingFileList)
			return;
		
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one. The listener is then called on that thread.
		_h = new Handler();
		final Thread t = new Thread(new Runnable() {
	        public void run(){
				SurveySettings settings = SurveySettings.getInstance();
				ReceiverModel model = ReceiverModel.getInstance();
				boolean isFileExist = model.isFileExist(settings._fileName);
				if (isFileExist) {
					// The busy flag is set only when the file exists. Otherwise the listener gets
					// the current name unchanged.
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
	
	 public void updateElevationMask(ResultListener listener) {
		 this._updateElevationMaskNameListener = listener;

		        // Each call replaces _h2. The worker reads _h2 when it posts, so the result goes
		        // through the newest handler.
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
	 
	public void updateAudioNavigationDataForLine(double lc, double ld) {
		SurveySettings settings = SurveySettings.getInstance();
		settings._audioNavigationSound = null;
		String languageSuffix = getLanguageSuffix();
		// Being inside the bull's eye wins over everything else. A positive ld means left and a
		// negative ld means right. When |ld| is exactly 0.5, no branch matches and the sound stays
		// null.
		if (settings._isBullEyeIn)
			settings._audioNavigationSound = "General.navigationHere" + languageSuffix; 
		else if(Math.abs(ld) > 0.5)
			settings._audioNavigationSound = (ld > 0 ? "General.navigationLeft" : "General.navigationRight"  ) + languageSuffix;
		else if(Math.abs(lc) > 2. && Math.abs(ld) < 0.5) 
			settings._audioNavigationSound = lc > 0 ? "General.navigationForward" + languageSuffix : "General.navigationBack" + languageSuffix;
		else 	
			settings._audioNavigationSound = null;		
	}
	
	public void updateAudioNavigationDataForSurface(double ch) {
		SurveySettings settings = SurveySettings.getInstance();
		settings._audioNavigationSound = null;
		String languageSuffix = getLanguageSuffix(); 
		if (Math.abs(ch) < settings._hereDistance)
			settings._audioNavigationSound = "General.navigationOK" + languageSuffix;
		else
			settings._audioNavigationSound = ch > 0 ? "General.navigationUp" + languageSuffix : "General.navigationDown" + languageSuffix;
	}
	
	public void updateAudioNavigationDataForPoint(double brng, double dst)  {
		//sound text
		SurveySettings settings = SurveySettings.getInstance();
		settings._audioNavigationSound = null;
		String languageSuffix = getLanguageSuffix();
		// The checks run in priority order: arrival, entering the bull's eye, leaving it, then
		// bearing. _wasInBullEyeIn makes entry and exit sound only once per crossing.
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
			// This shifts the bearing only once, so it assumes a value between -360 and 720. For
			// example, 370 becomes 10 and -30 becomes 330.
			if(brng > 360)
				brng -= 360;
			if(brng < 0)
				brng += 360;
			// Bearings of exactly 45, 135, 225 or 315 match no branch and leave the sound null.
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
	
	public void updateAntennaButton(final boolean getSeconadaryAntennaIfTrueForStatic, Button btnAntennaSettings, View.OnClickListener listener) {
		SurveySettings settings = SurveySettings.getInstance();
		// The antenna height is refreshed before it is read and formatted below.
		settings.updateAntennaHeight(getSeconadaryAntennaIfTrueForStatic);
		ConvertAndFormat sf = ConvertAndFormat.getInstance();
		String antennaHeightFormated = sf.heightToStringWithUnits(settings.getAntennaHeight(getSeconadaryAntennaIfTrueForStatic));
		AntennaParameters antenna_parameters = AntennaDB.getInstance().getParametersForAntenna(settings.getAntennaID(getSeconadaryAntennaIfTrueForStatic));
		String antennaName = antenna_parameters != null ? antenna_parameters.name : "Unknown";
		boolean isVertical = settings.getAntennaHeightType(getSeconadaryAntennaIfTrueForStatic) == SurveySettings.AntennaHeightType.VERTICAL; 
		String antennaDescription = antennaName + "\n" + antennaHeightFormated + " " +__(isVertical ? "vert." : "slant");
		// The vertical offset is added only for vertical heights, and only when offsets are set to
		// be shown.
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

}
