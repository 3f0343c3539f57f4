package com.eldenia.survey;

import android.hardware.SensorEventListener;
import android.os.Handler;
import android.util.Log;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.SurveySettings.IMUMode;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.map.MapCurrentPositionListener;

public class SurveyModel extends com.eldenia.utils.internationalization.T  implements MapCurrentPositionListener, SensorEventListener  {

	public Handler _surveyStatusChangeHandler;
	public SurveySettings.SurveyType _stype;
	
	public SurveyStatusChangeListener _surveyStatusChangeListener;

	public boolean _RTPKRunByStopButton;//was a file used for RTPK called by stop button
	public boolean _isRTPKNext;
	public String _RTPKFileName;

	public Handler _h5;
	public ResultListener _listener2;

	/**
	 * this hold the last position which the imu reference was sent for
	 */
	public Coordinate _lastIMURefPosition;
	public boolean _isIMUScriptIsSent;
	public String _hybridRTKFileName;
	public boolean _hybridRTKReadySoundPlayed;
	public double _lastIMUAntennaHeight;//antenna height used for IMU

	/**
	 * The stored name is always cleared. The result is false when there was no name or when the
	 * receiver delete fails.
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
		Log.d("ANTEST", "doStartPointOrTrajectory");
		_stype = type;
		final SurveySettings ss = SurveySettings.getInstance();
		ss._isSurveyingInStakeout = false;
		ss._pointSurved = 0;
		if(this._surveyStatusChangeHandler == null) {
			// Handler() binds to the calling thread's Looper, so every listener callback is
			// delivered on that thread. The first call must therefore come from a thread with a
			// Looper.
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
							// The listener is checked again inside the posted Runnable because it
							// may have been cleared before the Runnable runs.
							if(_surveyStatusChangeListener != null)
								_surveyStatusChangeListener.SurveyStarting();
						}
					});
				}

				if(SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug("doStartPointOrTrajectory surveytype=" + _stype);
					SurveyDebug.writeSurveyDebug("doStartPointOrTrajectory name=" + ss._pointName);
				}
				
				
				resetSurveyValues();
				
				ss._surveyType = _stype;
				
				
				ReceiverModel rm = ReceiverModel.getInstance();

				if (ss._isRTKMode) {
					rm.setDynamicMode(ss._surveyType == SurveyType.TRAJECTORY);

					// Reading the epochs drains any stored positions, so later reads only see
					// epochs from this survey.
					rm.getEpochs();//clear old position, maybe this is an old position

					if (ss._surveyType == SurveyType.STATIC || ss._surveyType == SurveyType.TRAJECTORY) {
						//measurement rate
						if (ss._surveyType == SurveyType.TRAJECTORY && ss._isFastSurvey){
							rm.enableMessagesForFastTrajectory();
						}else if(ss._is5HzMode){
							rm.enableMessagesForSurvey(ss._is5HzMode);
						}

						rm.setCollectEpochs(true);
						if(ss._surveyType == SurveyType.TRAJECTORY && !ss._trajectoryAsPoints) {
							// we store the start coordinate for trajectory point which really starts
							storeTrajectoryStart();
						}
						
						rm.setIMURealTime(ss._useIMU == IMUMode.REALTIME);

						if (ss._useIMU != IMUMode.OFF) {
							// The IMU script and mode are sent once until _isIMUScriptIsSent is
							// cleared. Later starts only refresh the height, the reference and the
							// survey start command.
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
								// Clearing the last reference forces the reference to be sent
								// below whenever the script is sent again.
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

							if(!ss._isLiftAndTiltMode) {
								//the imu antenna height is only resent when it changed
								double ah = ss.getFullAntennaHeightFromAPC(false);
								// A tolerance of 0.0001 keeps rounding noise from resending the
								// height. For example, 1.80000 against 1.80005 is not resent.
								if( Math.abs(ah - _lastIMUAntennaHeight) > 0.0001) {
									rm.setIMUAntennaHeight(ah);
									_lastIMUAntennaHeight = ah;
								}


								// This stays true when there is no epoch or when setImuRef fails,
								// and in both cases the no-fix error is reported.
								// _lastIMURefPosition is only updated on success, so the next
								// start tries again.
								boolean hasSentReferenceError = true;
								if(!ss._debugIMU) {
									boolean sendRef = false;
									//setting the position for RTKed IMU (often changed)
									Coordinate refPos = null;

									GPSEpoch epoch = getEpoch();
									if(epoch != null) {
										//should not modify the coordinate
										refPos = epoch.getCoordinateClone();
										// Epoch collection was enabled before this point, so the
										// reference comes from a fresh epoch; the clone is taken
										// so later use cannot alter the epoch's own coordinate.
										if(refPos != null || ConvertAndFormat.getInstance().toCWSGrid(refPos)) {
											if(_lastIMURefPosition != null) {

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

								// The start command depends on both the IMU mode and the auto-stop
								// flag.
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
						// Survey types other than STATIC and TRAJECTORY stop epoch collection,
						// unless lift-and-tilt is active.
						if(!isLiftAndTiltActivated())
							rm.setCollectEpochs(false);
					}
				}
				Log.d("ANTEST", "after setDynamicMode doStartPointOrTrajectory thread");

				
				_RTPKRunByStopButton = false;
				_isRTPKNext = false;
		
				Log.d("ANTEST", "doStartPointOrTrajectory is over");

				
				// For REMOTE_TS, a single epoch is processed and the survey is stopped right away.
				// If no epoch is available, neither happens and the survey thread is never
				// started.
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
		
		// This thread runs alongside the one started above, with no ordering between them, so
		// receiver setup and the start-time, session, file and base steps here can interleave in
		// any order.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d("ANTEST", "doStartPointOrTrajectory thread before computeStartAndStop");

				final SurveySettings ss = SurveySettings.getInstance();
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

					if(ss._isRTKMode && _stype == SurveySettings.SurveyType.STATIC && (ss._hybridRTKTime > 0 || ss._RTPKTime > 0)) {
						_hybridRTKFileName = fileNameForHybridRTK();
						_hybridRTKReadySoundPlayed = false;
						// If the receiver file cannot be started, the name is cleared, so
						// _RTPKFileName also becomes empty.
						if(!ReceiverModel.getInstance().startReceiverFileB(_hybridRTKFileName, ss._FileLoggingRate))
							_hybridRTKFileName = "";

						_RTPKFileName = _hybridRTKFileName;
					}
					Log.d("ANTEST", "after startReceiverFileB doStartPointOrTrajectory thread");


					
					// When writing the start events fails, the error is reported but the base
					// parameters are still read. The second overload returns here instead.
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
						// The RTCM3 check runs even when readRTKBaseParameters failed. A result of
						// 1 selects the first mismatch message, and any other non-zero result
						// selects the second.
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
	 * Runs every step on one worker thread, in order. A failure to compute times, program the
	 * session or write start events ends the run with resultError. A base read failure is
	 * reported, but resultOK is still posted at the end.
	 */
	public void doStartPointOrTrajectory(
		SurveyType type, ResultListener rl, boolean stakeout) {
		
		Log.d("ANTEST", "doStartPointOrTrajectory");
		setSurveyInfoModeStartingSurvey();

		

		if(SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("doStartPointOrTrajectory surveytype=" + type);

		final SurveySettings ss = SurveySettings.getInstance();

		ss._isSurveyingInStakeout = stakeout;
		this._stype = type;
		initSurveyAverageVariables();
		
		//the result of the start is reported through the listener
		this._listener2 = rl;
		// A new Handler is created on each call. _listener2 and _h5 are replaced, so results go to
		// the most recent caller.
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
				// The survey type is stored only after the start events were written. Earlier
				// failures leave the previous type in place.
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

				if (ss._isRTKMode) {
					rm.setCollectEpochs(true);
					rm.getEpochs();
				}

				// we store the start coordinate for trajectory point which really starts
				if(ss._surveyType == SurveyType.TRAJECTORY) 
					storeTrajectoryStart();
				
				Log.d("ANTEST", "after base doStartPointOrTrajectory in thread ");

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
	
}
