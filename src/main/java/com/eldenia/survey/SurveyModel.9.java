package com.eldenia.survey;

import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapItem;
import java.util.ArrayList;

public class SurveyModel extends T implements MapCurrentPositionListener, SensorEventListener {

    /**
     * Status of survey session.
     */
    public enum ESurveyMode {
        ESM_STOPPED,
        ESM_STARTED
    }

    /**
     * Result of store point/s.
     */
    public enum EStorePointResult {
        OK,
        /**
         * Stored successfully, and the point carries a hybrid RTK file.
         */
        HYBRID_RTK,
        /**
         * Returned by the duplicate checks; nothing is stored.
         */
        DUPLICATE,
        ERROR
    }

    /**
     * Current survey info mode.
     */
    public enum SurveyInfoMode {
        SURVEY_STARTING,
        SURVEY_STOPPING,
        SURVEY,
        SURVEY_CONFIRMATION,
        STAKEOUT_CONFIRMATION
    }

    public boolean _RTPKRunByStopButton;
    public RTKBase _base;
    public Coordinate _previous_point_coordinate;
    public EpochAverager _result_position;
    public TSEpoch _result_position_rtpk;
    public Handler _surveyStatusChangeHandler;
    public SurveyInfoMode _survey_info_mode = SurveyInfoMode.SURVEY;
    public SurveyStatusChangeListener _surveyStatusChangeListener;
    public String _mutexCurrentTrajectory;
    public MapItem _lastSurveyedObject;
    public long _lastRTPKEpochCount;
    public boolean _isRTPKStart;
    public int _accepted_epoch_count;
    public SurveyTrajectory _current_trajectory;

    /**
     * Ends the current survey. Early exits, each resetting the info mode unless noted: already
     * stopped (0), no static data (1), RTK-only data with the point paused and mode kept (2), no
     * trajectory data (3), confirmation needed (4). Otherwise the point is stored only when the
     * store type is SURVEY.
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
        // The listener is checked again inside the posted runnable because it may be cleared
        // before the handler runs it.
        if (_surveyStatusChangeListener != null)
            _surveyStatusChangeHandler.post(new Runnable() {
                public void run() {
                    if (_surveyStatusChangeListener != null)
                        _surveyStatusChangeListener.SurveyStopping();
                }
            });

        // Starts RTPK processing once per stop when no RTPK result with BLH or NEH coordinates
        // exists yet. The flag keeps later stops from starting it again.
        if (!_RTPKRunByStopButton && settings._RTPKTime > 0) {

            if (settings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED || settings._RTPKFixMode == SurveySettings.RTPKFixMode.RTPK_ONLY) {
                GPSEpoch epoch = _result_position_rtpk;
                if (epoch == null || (!epoch.isHasBLHCoordinate() && !_result_position_rtpk.isHasNEHCoordinate())) {
                    _RTPKRunByStopButton = true;
                    // The epoch counter is reset only if RTPK has not started yet, so a run
                    // already in progress keeps its count.
                    if (!_isRTPKStart)
                        _lastRTPKEpochCount = 0;
                    processRTPK();
                }
            }
        }

        final ReceiverModel receiverModel = ReceiverModel.getInstance();
        // Static and remote total-station surveys need a current epoch to count as having data.
        // Every other survey type is treated as having data.
        boolean hasData = settings._surveyType == SurveySettings.SurveyType.STATIC || settings._surveyType == SurveySettings.SurveyType.REMOTE_TS ? hasCurrentEpoch() : true;
        boolean usingIMU = settings._useIMU != SurveySettings.IMUMode.OFF && !settings._isLiftAndTiltMode;
        if (usingIMU) {
            receiverModel.setIMURealTime(settings._useIMU == SurveySettings.IMUMode.REALTIME);
        }
        if (usingIMU && !hasData && settings._useIMU != SurveySettings.IMUMode.REALTIME) {
            if (!settings._imuAutoStop) {
                ReceiverModel.getInstance().stopIMUSurveySwingManual();
                if (SurveyDebug.shouldWriteSurveyDebug())
                    SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey stopIMUSurveySwingManual sent");
            }
            // Polls the IMU result up to 200 times with a 50 ms sleep, so this call can block for
            // about 10 seconds. An interrupt ends the wait early.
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
        // In COMPARE_FIXED and RTPK_ONLY modes, an RTK epoch without an RTPK epoch is treated as
        // no data, so the completion sound is not played.
        if (settings._RTPKTime > 0) {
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
        // A stop while already stopped is an error, except in a confirmation mode, which passes
        // through here even when the status is stopped.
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
                // Case 2 pauses instead of stopping and leaves the info mode unchanged, so the
                // session can keep collecting until an RTPK epoch exists.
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

        boolean isForceTargetConfirmation = !settings._isSurveyingInStakeout && settings._surveyType == SurveySettings.SurveyType.STATIC && settings._isRTKMode && settings._isConfirmPointSurvey;
        boolean isForceTargetConfirmationStakeout = settings._isSurveyingInStakeout && settings._surveyType == SurveySettings.SurveyType.STATIC && settings._isConfirmPointStakeout;
        boolean isForceTargetConfirmationCompare = !settings._isSurveyingInStakeout && settings._surveyType == SurveySettings.SurveyType.STATIC && settings._isConfirmCompare;
        // Cleared only after isForceTargetConfirmation has been computed, so the confirm-point
        // request still applies to this stop but not to the next one.
        if (settings._isClearConfirmPointSurvey) {
            settings._isConfirmPointSurvey = false;
        }

        // When a confirmation step is required but the current mode is not yet that confirmation,
        // the point is paused, not stored, and the matching activity is opened. Request codes 221,
        // 22 and 23 select compare, confirm-survey and stakeout cut/fill. Storing only happens on
        // a later call made while the info mode is SURVEY_CONFIRMATION or STAKEOUT_CONFIRMATION.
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
            // With no active activity nothing is opened, and the point stays paused.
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

        EStorePointResult isOK = SurveyModel.EStorePointResult.OK;
        // With any store type other than SURVEY, surveying stops without storing the point.
        if (settings._storeSurveyType == SurveySettings.StoreSurvveyResult.SURVEY)
            isOK = stopPointSurveying(true);
        else
            isOK = stopPointSurveying(false);
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey isOK=" + isOK);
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

        // After every completed stop the survey type falls back to RTK or STOP_AND_GO, so a STATIC
        // or TRAJECTORY selection lasts for one survey only.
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

            // HYBRID_RTK is returned only when the store succeeded and the point carries a
            // non-empty hybrid RTK file name.
            if (sto && point.hybridRTKFilename != null && point.hybridRTKFilename.length() > 0) {
                isOK = SurveyModel.EStorePointResult.HYBRID_RTK;
            }
            _lastSurveyedObject = point;
            _previous_point_coordinate = point.getCoordinate();

            SurveySettings settings = SurveySettings.getInstance();
            // The control-point copy works on a cloned coordinate: WGS84 first, then the catalog's
            // coordinate system.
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
        // Runs for both GNSS and total-station points. It is skipped when the prepared point had
        // no coordinate.
        if (_previous_point_coordinate != null)
            convertAndFormat.toCWSGrid(_previous_point_coordinate);

        return isOK;
    }

    public EStorePointResult storePointAndNext() {
        EStorePointResult isOK = SurveyModel.EStorePointResult.OK;
        boolean isTotalStation = (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS);
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.storePointAndNext isTS=" + isTotalStation);
        if (!isTotalStation) {
            // Duplicate check comes first. Any non-OK result is returned without storing or
            // advancing the name.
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
        // The name advances after OK or HYBRID_RTK, never after ERROR. The description is cleared
        // unless kept by setting.
        if (isOK != SurveyModel.EStorePointResult.ERROR) {
            settings._pointName = SurveySettings.generateNextSiteName(settings._pointName);
            if (!settings._isKeepDescriptionsAfterSurvey) {
                settings._pointDescription = "";
            }
        }

        return isOK;
    }

    public boolean storeStakeout() {
        boolean isOK = false;

        // Requires at least one accepted epoch, an averaged position, and a design or target
        // depending on the stakeout kind.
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
        // The point is stored under a generated stakeout name with an empty description. The job's
        // last point name, the description and the point name are then restored, so normal naming
        // continues unaffected.
        settings._pointName = stakeoutPointName;
        settings._pointDescription = "";
        boolean isTotalStation = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
        EStorePointResult storePointRet = storePoint(isTotalStation);
        jobDB.setLastPointName(lastPointName);
        settings._pointDescription = pointDescription;
        // The surveyed point is linked only when storing did not fail. The stakeout record is
        // still stored and the target still advanced either way.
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


    public boolean storeTrajectoryEnd() {
        SurveySettings settings = SurveySettings.getInstance();

        if (settings._trajectoryAsPoints)
            return true;

        JobDB jobDB = JobDB.getInstance();
        boolean success = true;
        // In fast survey, buffered vertexes are taken and the field is cleared under the lock,
        // then written as one batch.
        if (settings._isFastSurvey && _current_trajectory != null && _current_trajectory.hasVertexes()) {
            synchronized (_mutexCurrentTrajectory) {
                ArrayList<GPSEpoch> list = _current_trajectory.getImmutableVertexes();
                _current_trajectory = null;
                success = jobDB.storeTrajectoryEpochs(list);
            }
        }
        // Cleared in every mode so the next trajectory starts with a fresh buffer.
        synchronized (_mutexCurrentTrajectory) {
            _current_trajectory = null;
        }
        SurveyObject traj = jobDB.getLastTrajectory();
        if (traj != null) {
            long id = traj.dbid;
            // Photos are attached only to a trajectory with a positive database id.
            if (id > 0)
                ManageAndAttachPhotos(id);
        }
        // A failure of either the batch write or the end record makes the result false.
        if (!jobDB.storeTrajectoryEnd())
            success = false;

        _lastSurveyedObject = traj;
        return success;
    }

    public boolean storeTrajectoryEpoch(GPSEpoch epoch) {
        boolean isOK = false;
        if (epoch == null)
            return false;
        SurveySettings settings = SurveySettings.getInstance();
        // Fast survey only buffers the epoch and returns true even when no trajectory buffer
        // exists.
        if (settings._isFastSurvey) {
            synchronized (_mutexCurrentTrajectory) {
                if (_current_trajectory != null)
                    _current_trajectory.addVertex(epoch);
            }
            return true;
        } else if (settings._trajectoryAsPoints) {
            // Each epoch becomes a stored point. Only OK counts as success, so HYBRID_RTK and
            // DUPLICATE return false.
            return storePointAndNext() == EStorePointResult.OK;
        }
        JobDB jobDB = JobDB.getInstance();
        isOK = jobDB.storeTrajectoryEpoch(epoch);
        // The RTK base is attached to the last trajectory once, when it has none. Without a known
        // base, base parameters are read instead.
        if (jobDB.getLastTrajectory() != null && jobDB.getLastTrajectory().base == null) {
            if (_base != null) {
                jobDB.updateTrajectoryRTKBase(jobDB.getLastTrajectory(), _base);
            } else {
                readRTKBaseParameters();
            }
        }
        return isOK;
    }
}
