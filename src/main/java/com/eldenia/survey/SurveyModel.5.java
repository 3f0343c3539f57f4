package com.eldenia.survey;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TSMeasurement;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.TSStation;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the state of the current survey stop and forwards device orientation from the sensors to
 * ReceiverModel.
 */
public class SurveyModel extends T implements MapCurrentPositionListener, SensorEventListener  {
	
	public enum ESurveyMode {
		ESM_STOPPED,
		ESM_STARTED,
	}

	public ESurveyMode _survey_status;	// global survey status

	public TSStation _ts_base; // TS base station
	
	public SurveyStatusChangeListener _surveyStatusChangeListener;
	public Handler _surveyStatusChangeHandler;

	public RTKBase _base;	// base station used in RTK survey
	public boolean _isResultReady; // is result ready
	public EpochAverager  _result_position; // result position for RTK
	public Date _beginTime = null, _endTime = null;
	public int _total_epoch_count, _accepted_epoch_count, _rejected_epoch_count; // epoch statistics
	// Hybrid RTK
	public String _hybridRTKFileName;
	public EpochAverager  _result_position_hybridrtk;
	public boolean _hybridRTKReadySoundPlayed;
	
	public boolean _isInResetRTK = false;
	public String _RTPKStringMutex;
	public String _RTPKString;
	
	public float[] mGravity;
	public float[] mGeomagnetic;
	public float[] mOrientation;

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			mGravity = event.values;
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			mGeomagnetic = event.values;
		// Orientation is computed only after both an accelerometer reading and a magnetometer
		// reading have arrived.
		if (mGravity != null && mGeomagnetic != null) {
			float R[] = new float[9];
			float I[] = new float[9];
			boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
			if (success) {
				if(mOrientation==null)
					mOrientation = new float[3];
				// Fills azimuth, pitch and roll in radians.
				SensorManager.getOrientation(R, mOrientation);
				if(mOrientation!=null && mOrientation.length==3) {
					ReceiverModel.getInstance().setOrientation(new double[] {mOrientation[0],mOrientation[1],mOrientation[2]});
				}
			}
		}
	}

	public boolean _isRoverMoved=false;
	public boolean _isRoverMoveInformed=false;

	/**
	 * Always returns true; epoch collection is switched off before the status changes.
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

	public SurveyPoint prepareSurveyPoint() {
		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("StorePoint:_accepted_epoch_count=" + _accepted_epoch_count);

		SurveySettings ssp = SurveySettings.getInstance();
		GPSEpoch result = getResultPosition();
		// With no RTK result, a ready hybrid RTK average is used instead; null means nothing can
		// be stored.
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
			// In verify mode, a position with both latitude and longitude within 1e-05 of zero
			// yields no point.
			if(Math.abs(c.lat())<1e-05 && Math.abs(c.lon())<1e-05)
				return null;
		}

		SurveyPoint point = new SurveyPoint();
		// Locale.US keeps the stored timestamps in ASCII digits; an unset time is stored as an
		// empty string.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String starttime = _beginTime!=null ? df.format(_beginTime) : "";
		String endtime = _endTime!=null ? df.format(_endTime) : "";
		point.base = _base;
		point.name = ssp._pointName;
		point.description = ssp._pointDescription;
		point.code = ssp._pointCode;
		point.featurecodevalues = ssp._pointFeatureCodeValues;
		// Cloned so that later averaging leaves the stored position unchanged.
		point.position = result.clone();
		if(SurveyDebug.shouldWriteSurveyDebug()) {
			Coordinate c = point.position.getCoordinate();
			if(c!=null)
				SurveyDebug.writeSurveyDebug("StorePoint:position=" + c.lat() + "," + c.lon() + "," + c.alt());
		}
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
		// _RTPKStringMutex must be non-null, or entering the synchronized block throws.
		synchronized (_RTPKStringMutex) {
			point.RTPK = _RTPKString!=null ? new String(_RTPKString) : null;
		}
		return point;
	}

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
		// Coordinates are set only when conversion to the working coordinate system succeeds.
		if(c!=null && caf.toCWS(c))
			point.setCoordinates(c);

		if(point.measurement==null)
			point.measurement = new TSMeasurement();
		TSMeasurement m = point.measurement;
		m.fromPoint = ssp._ts_station!=null ? ssp._ts_station.name : "";
		m.toPoint = point.name;
		// Angles and distance are copied only when the epoch carries them; temperature and
		// refraction are always stored as zero.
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

	public Date _lastEpochErrorSoundTime = null;
	public String _lastEpochErrorStr = null;

	public boolean _ts_measure_command_sent;
	public boolean _ts_measure_recceived;
	public long _lastSavedRemotePointTime;
	
	public ArrayList _verifyGroups=null;
	public boolean _isLiftAndTiltAnyEpochCollectedSoundPlayed;
	public boolean _isLiftAndTiltAllEpochsCollectedSoundPlayed;
	public boolean _isLT_Stop;
	// returns true if it is last epoch of the stop; false otherwise
	public boolean processEpoch(final GPSEpoch ae) {
		if(ae==null)
			return false;
		
		handleTSEpoch(ae);
		
		if(ae instanceof TSEpoch)
			_lastSavedRemotePointTime = ((TSEpoch)ae).time;
		
        _ts_measure_command_sent = false;
        _ts_measure_recceived = true;
        
		SurveySettings ssp = SurveySettings.getInstance();
		_total_epoch_count++;
		
		if(ssp._isRTKMode) {
			if(SurveyDebug.shouldWriteSurveyDebug())
				SurveyDebug.writeSurveyDebug("epoch.solution_type=" + ae.solution_type);

				if(ssp._surveyType == SurveySettings.SurveyType.STATIC) {
					boolean hybridRTKOn = isHybridRTKOn();
					// This averaging runs before checkEpoch, so epochs that are later rejected are
					// also fed to the hybrid RTK averager.
					if(hybridRTKOn==false && ssp._RTPKTime<=0) {
						// ignore
					} else {
						_result_position_hybridrtk.average(ae);
						if(hybridRTKOn && !_hybridRTKReadySoundPlayed) {
							int measurementDurationInSec = 0;
							if(_beginTime!=null) {
								Date now = new Date();
								// Whole seconds since _beginTime; this stays 0 when no begin time
								// is set, so the ready sound waits.
								measurementDurationInSec = (int)(now.getTime() -_beginTime.getTime())/1000;
							}
							if(measurementDurationInSec>=ssp._hybridRTKTime) {
								surveySound("General.hybridRTKReady");
								_hybridRTKReadySoundPlayed=true;
							}
						}
					}
				}

				String epochErrorStr = ssp.checkEpoch(ae, 0.0);
				if(SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug("SurveyModel.processEpoch epochErrorStr=" + epochErrorStr);
				}
				if(epochErrorStr!=null ) {
					boolean
						isErrorChanged = (_lastEpochErrorStr == null || !epochErrorStr.equals(_lastEpochErrorStr)),
						isErrorSoundShouldBePlayed = false;
					Date now = new Date();
					if(_lastEpochErrorSoundTime!=null) {
						// An unchanged error is re-sounded only after more than 15 s; a changed
						// error sounds at once.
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

				// Only STATIC and REMOTE_TS stops can end from this method. Trajectory stores each
				// accepted epoch, either as trajectory data or as a separate point, and every
				// other type returns with no sound.
				if(ssp._surveyType!=SurveySettings.SurveyType.STATIC && ssp._surveyType!=SurveySettings.SurveyType.REMOTE_TS) {
					if(ssp._surveyType==SurveySettings.SurveyType.TRAJECTORY) {
						Calendar now = Calendar.getInstance();
						_endTime = now!=null ? now.getTime() : new Date(System.currentTimeMillis());
						if(!ssp._trajectoryAsPoints) {
							storeTrajectoryEpoch(ae);
						} else {
							// every accepted epoch is stored as a separate point
							if(_result_position!=null)
								_result_position.average(ae);
							storePointAndNext();
							resetSurveyValues();
							if(_surveyStatusChangeListener!=null) {
								_surveyStatusChangeHandler.post(new Runnable() {
									@Override
									public void run() {
										// The field is read again on the handler thread because it
										// may have been cleared after posting.
										SurveyStatusChangeListener listener = _surveyStatusChangeListener;
										if(listener!=null)
											listener.SurveyNameUpdated();
									}
								});
							}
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
				if (ssp._verifyMode && !isSurveyingWithTS) { // only for RTK
					// Skipped epochs after an RTK reset count in the total but in neither the
					// accepted nor the rejected count, and they play no sound. _isInResetRTK stays
					// true until skipping ends.
					if(ssp._verifyMode && ssp._verifyNumberOfEpochsToSkipBetweenGroups>0) {
						ssp._verifyNumberOfEpochsToSkipBetweenGroups--;
						_accepted_epoch_count--;
						return false;
					} else {
						_isInResetRTK=false;
						_isResultReady=false;
						// _verifyGroups must be non-null in verify mode.
						if(_verifyGroups.isEmpty()) {
							EpochAverager firstGroup = new EpochAverager();
							// Stored epochs are needed because the check below iterates
							// getEpochs().
							firstGroup.setShouldStoreEpochs(true);
							_verifyGroups.add(firstGroup);
						}
						EpochAverager verifyGroup = (EpochAverager)_verifyGroups.get(_verifyGroups.size()-1);
						// The group fills to _verifyNumberOfEpochsInGroup epochs. The epoch that
						// arrives once it is full only triggers the check and is not averaged in.
						// Each stored epoch must lie within _verifyGroupTolerance of the group
						// mean in grid n and e, and within three times that in height; for
						// example, 0.02 allows 0.06 vertically.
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
								if(Math.abs(verifyEpochCoordinate.n()-verifyGroupCoordinate.n())>ssp._verifyGroupTolerance ||
								   Math.abs(verifyEpochCoordinate.e()-verifyGroupCoordinate.e())>ssp._verifyGroupTolerance ||
								   Math.abs(verifyEpochCoordinate.alt()-verifyGroupCoordinate.alt())>ssp._verifyGroupTolerance*3) {
									// group is bad - drop it
									int to_reject = verifyGroup.size();
									// A failed group's epochs move from the accepted count to the
									// rejected count, and the group is removed so the next epoch
									// starts a new one.
									_verifyGroups.remove(_verifyGroups.size()-1);
									surveySound("General.rejectEpochByVerifyRingtone");
									_accepted_epoch_count-=to_reject;
									_rejected_epoch_count+=to_reject;
									accept_group = false;
									break;
								}
							}
							if(accept_group) { // accept group - compare with averages of groups
								if(_verifyGroups.size()<ssp._verifyNumberOfGroups) { // accepted, add group
									EpochAverager nextGroup = new EpochAverager();
									nextGroup.setShouldStoreEpochs(true);
									// The triggering epoch belongs to no group, so it is taken
									// back out of the accepted count before RTK is reset and the
									// next 3 epochs are skipped.
									_accepted_epoch_count--;
									_verifyGroups.add(nextGroup);
									ReceiverModel.getInstance().resetRTK();

									int epochsToSkip=3;
									ssp._verifyNumberOfEpochsToSkipBetweenGroups=epochsToSkip;
									_isInResetRTK=true;
								}
								else { // enough groups
									// Each group mean has equal weight in the final average,
									// whatever the group size. Each group mean must then lie
									// within _verifyTolerance of the overall mean, with three
									// times that allowed in height.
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
										// On failure all groups are discarded: the accepted count
										// restarts at 0 and every grouped epoch is added to the
										// rejected count.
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
							if(ssp._occupationTimeByTime) {
								if(ssp._startTime!=null) {
									// By time: the elapsed seconds must exceed the limit. With no
									// start time, the total epoch count, rejected epochs included,
									// stands in for seconds.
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
						
						if(ssp.isDetectRoverMovement() &&
						   ssp._useEpochs == SurveySettings.EpochFilter.FIXED_ONLY && !_isRoverMoveInformed) {
							// A NaN movement never flags the rover as moved; the flag is kept
							// until it has been reported.
							double movement = _result_position.getMaxMovement();
							if(!Double.isNaN(movement) && movement>0.25)
								_isRoverMoved=true;
						}
					}
					else if(_accepted_epoch_count<=0) {
						surveyOver=false;
					} else {
						surveyOver=true;
					}
				}

				// RTPK_ONLY replaces surveyOver outright. COMPARE_FIXED calls
				// setResultsFromRTPKAndRTK only once the RTK stop is already over, and ends the
				// stop only if it returns true.
				if (!isSurveyingWithTS && ssp._RTPKTime>0 && ssp._RTPKFixMode == SurveySettings.RTPKFixMode.RTPK_ONLY) {
					surveyOver = setResultFromRTPK();
				} else if (!isSurveyingWithTS && ssp._RTPKTime>0 && ssp._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED) {
					if (surveyOver && setResultsFromRTPKAndRTK()) {
						surveyOver=true;
					} else {
						surveyOver=false;
					}
				}
				// With lift-and-tilt active, only _isLT_Stop decides the end of the stop, whatever
				// was computed above.
				if(isLiftAndTiltActivated())
					surveyOver=_isLT_Stop;

				if(SurveyDebug.shouldWriteSurveyDebug())
					SurveyDebug.writeSurveyDebug("isSurveyOver=" + surveyOver);
				if(surveyOver)
					return true;
		}
		else // pp
		{
		    // Post-processing accepts every epoch unchecked. Only a STATIC stop can end here,
		    // after _occupationTimePP epochs.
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
}
