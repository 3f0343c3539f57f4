/*
 * Drives a stakeout screen that guides the user from the current GNSS or total-station position to
 * a target point, a line or arc, or a surface. A 500 ms timer started in createDrawStakeout calls
 * updateTableAndDraw. That method reads the latest epoch, may average it, and converts it to grid
 * and WGS84 coordinates. computeStakeoutData then fills a StakeoutData record, and the value
 * texts, the bull's-eye view, the map and the audio guidance are refreshed from it. Buttons,
 * menus, map taps and onActivityResult all write the target into the shared SurveySettings
 * singleton, and the display code reads it back from there. Staking a point starts in
 * startSurveyButtonPressed and ends through the SurveyStatusChangeListener callbacks, with a
 * one-second timer showing progress; onResume wires views, listeners and sensors, and
 * closeActivity cancels timers, stops a running survey and unregisters the sensors.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cogomath.SolarMath;
import com.eldenia.cogomath.StakeoutMath;
import com.eldenia.cogomath.StakeoutTaskResult;
import com.eldenia.communication.EthernetOrBluetoothConnectedDevice;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.TSModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.communication.JMateMeasurement;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.levels.DrawLevels;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.StakeoutInfo;
import com.eldenia.storage.SurfaceTriangles;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.gui.PointsFragment;
import com.eldenia.survey.old.StakeoutActivity;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.fortmats.CoordinateFormat;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapLayers;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TrajectoryMapItem;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class StakeoutRTK extends BaseSurveyStakeoutFromActivity implements SensorEventListener,
        SurveyStatusChangeListener, OnCourseUpChangeListener, CoordsPickerDialog.CoordsPickerListener {

    /**
     * Set true in onResume and false in closeActivity, and read through isActive. Because it is
     * static, it reflects whichever instance changed it last.
     */
    public static boolean _isActive = false;

    /**
     * View id given to each DrawStakeout view, so createDrawStakeout can find an existing one with
     * findViewById and remove it before it builds a new one.
     */
    public static int drawId = 1005;

    public static boolean isActive() {
        return _isActive;
    }

    /**
     * Set by the constructor; onResume passes its negation to setSimpleMode, whose body is empty
     * here.
     */
    public boolean dMode = false;

    //----------------------- SensorManager
    public SensorManager _SensorManager;

    public Sensor _accelerometer;
    public Sensor _magnetometer;

    /**
     * Latest accelerometer and magnetometer vectors kept by onSensorChanged; an orientation is
     * computed only once both are non-null.
     */
    public float[] mGravity;
    public float[] mGeomagnetic;

    /**
     * Device azimuth in degrees from the phone sensors, written by onSensorChanged.
     */
    public double _azimuth;
    //----------------------------------

    public final void setSimpleMode(boolean isSimpleMode) {
    }

    /**
     * When false, no DrawStakeout view is built and the stakeout layout is hidden. The eye menu
     * item toggles it through setUseDrawStakeout.
     */
    public boolean _isUseDrawStakeout;
    /**
     * When true, the action button stands in for the survey button (see getSurveyButton),
     * surveyButtonPressed skips averaging, and setTargetName puts title and name on one line with
     * a tab.
     */
    public boolean _isActionInsteadofSurvey;

    public int _error_count = 0;
    public int _phase = 0;

    /**
     * Stores the three flags only; views, listeners, sensors and timers are wired later in
     * onResume.
     */
    public StakeoutRTK(JavadActivity act, boolean dMode, boolean isUseDrawStakeout, boolean isActionInsteadofSurvey) {
        super(act);

        this.dMode = dMode;
        _isUseDrawStakeout = isUseDrawStakeout;
        _isActionInsteadofSurvey = isActionInsteadofSurvey;
    }

    public GeomagneticField _gf = null;

    /**
     * Screen-size flags refreshed from ScreenSizeUtils in onResume and createDrawStakeout; they
     * choose coordinate line breaks, the averaging label and the short target-type labels.
     */
    public boolean _isVerySmallScreen = true;
    public boolean _isSmallScreen = false;
    public boolean _isMiddleScreen = false;

    /**
     * Result of computeDttAndCoordinates: the current position in grid and WGS84 form and its
     * horizontal distance to the target. Both coordinates are null when either conversion fails,
     * and dtt stays NaN without a usable target.
     */
    public class DttAndCoordinates {
        public Coordinate ccws = null; //Grid coordinate
        public Coordinate cwgs84 = null;
        public double dtt = Double.NaN;
    }

    /**
     * Lock object for updateTableAndDraw. onResume assigns a new instance, so the lock that
     * applies is whatever object the field holds when a call enters.
     */
    public String _updateTableAndDrawMutex = new String("");

    /**
     * Shared status bar updater connected in onResume and disconnected in closeActivity.
     */
    public StatusBarUpdater _status_bar_updater;

    /**
     * Refresh timer with a 500 ms period and the main-thread handler its task posts to;
     * createDrawStakeout creates them once, and closeActivity cancels the timer and nulls both.
     */
    public Timer _timer;
    public Handler _timerHandler;
    /**
     * Backlog in milliseconds used by the refresh loop to skip ticks while updates take longer
     * than the 500 ms period.
     */
    public int _time; //Milliseconds

    /**
     * True when the display is wider than tall; it switches coordinate texts between separate and
     * inline labels.
     */
    public boolean _isLandscape;
    public DrawStakeout _drawStakeout;

    /**
     * Nearby job points shown in the bull's-eye view. setScale rebuilds the list only when the
     * target has moved more than 2 grid units from _ct.
     */
    public ArrayList _pointsAround;
    /**
     * Grid coordinate of the target when _pointsAround was last built; null forces a rebuild on
     * the next setScale.
     */
    public Coordinate _ct; ///Grid coordinates


    /**
     * Called each time a target is placed on the stakeout map; the body is empty here.
     */
    public static void updateTargetForTS(StakeoutComponent stakeoutComponent) {
    }

    /**
     * Copies the current point name from SurveySettings into the site-name field when the layout
     * has one.
     */
    @Override
    public void SurveyNameUpdated() {
        SurveySettings instance = SurveySettings.getInstance();
        TextView siteName = (EditText) findViewById(R.id.editSiteName);
        if (siteName != null) {
            siteName.setText(instance._pointName);
        }
    }

    @Override
    public void SurveyStarting() {

    }

    /**
     * Shows the error, then runs the normal stop handling so controls and receiver messages return
     * to their state after a regular stop.
     */
    @Override
    public void SurveyStartingError(int errorCodeId) {
        showToast(getString(errorCodeId));
        SurveyStoppedOK();
    }

    @Override
    public void SurveyStopping() {

    }

    /**
     * Last filter alarm played and when it was played; isFilterOK uses them to repeat the same
     * alarm at most every 20 seconds.
     */
    public String _prevErrorSound;
    public long _prevErrorSoundTime = 0;

    /**
     * Read by setTextErrors: while false, rejected positions replace the value texts with dashes.
     * onResume resets it.
     */
    public boolean _hadTextData = false;
    public boolean setTarget = true;

    /**
     * Icon resource last put on the average button; average compares against it so the button is
     * redrawn only when the progress icon changes.
     */
    public int _averageButtonIconId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Per-update values filled by computeStakeoutData and read by the text, scale and audio code.
     * NaN marks a value that was not computed for the current mode, course or target, and every
     * reader tests for NaN before using a value.
     */
    public class StakeoutData {
        public double dtt = Double.NaN;
        public double ntt = Double.NaN;
        public double ett = Double.NaN;
        public double cttDeg = Double.NaN;
        public double dH = Double.NaN;
        public double along = Double.NaN;
        public double across = Double.NaN;
        public double difAlong = Double.NaN;
        public double difAcross = Double.NaN;
        public double ahead_back = Double.NaN;
        public double left_right = Double.NaN;
        public double courseDeg = Double.NaN;
        public double dC = Double.NaN;
    }

    /**
     * Rebuilds the screen state on each resume: display size, the bull's-eye view and refresh
     * timer, button handlers, sensor listeners and the survey status listener. Each view is looked
     * up and skipped when absent, so one body serves layouts that leave out rows or buttons.
     */
    @Override
    public void onResume() {
        super.onResume();

        _isActive = true;
        _isInCloseActivity = false;

        // closeActivity disconnects this shared updater again.
        _status_bar_updater = StatusBarUpdater.getInstance();
        _status_bar_updater.connectToActivity(_activity, null);

        final SurveySettings surveySettings = SurveySettings.getInstance();

        _updateTableAndDrawMutex = new String("");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Two thirds of each display dimension; here they only set _isLandscape.
        int height = displayMetrics.heightPixels * 2/ 3;
        int width = displayMetrics.widthPixels * 2 / 3;

        height = height + 40;
        width = width + 40;
        _isLandscape = height < width;

        _isVerySmallScreen = ScreenSizeUtils.isVerySmallScreen(_activity);
        _isSmallScreen = ScreenSizeUtils.isSmallScreen(_activity);
        _isMiddleScreen = ScreenSizeUtils.isMiddleScreen(_activity);

        // Must run before the bull's-eye visibility is set, because it removes or builds the
        // DrawStakeout view and starts the refresh timer.
        createDrawStakeout();

        if (_isUseDrawStakeout) {
            showBullEye();
        } else {
            hideBullEye();
        }

        _hadTextData = false;

        checkAntennaAndReceiverMatch();
        checkDelayModeAndMultiRTK(true);

        // With a total station, remote surveying is switched on both in the settings and on the
        // instrument model.
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
            surveySettings._ts_enable_remote_survey = true;
            ((TSModel) ReceiverModel.getInstance()).setRemoteTSSurveying(true);
        }

        final Button targetTypeButton = (Button) findViewById(R.id.buttonTargetType);
        if (targetTypeButton != null) {
            setTargetTypeText();
            // Toggles between point and line stakeout. The point target is cloned into
            // _target_point before line mode replaces it with the line target, and a clone is put
            // back on return to point mode, so a round trip restores the original point.
            targetTypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks a switch into a sub-view; onResume clears the flag at its end.
                    BaseSurveyStakeoutFromActivity._isSwitchingIntoSubView = true;

                    SurveySettings instance = SurveySettings.getInstance();

                    if (instance.isPointStakeout()) {
                        if (instance.getTarget() != null) {
                            instance._target_point = instance.getTarget().clone();
                        }
                        instance.setLineStakeoutMode();
                        instance.setLineArcTargetBySettings();
                    } else {
                        instance.setPointStakeoutMode();
                        if (instance._target_point != null) {
                            instance.setTarget(instance._target_point.clone());
                        }
                    }
                    // Passing the same button value twice makes surveyTypeChanged refresh labels,
                    // target, rows and the action button for the new mode.
                    surveyTypeChanged(instance._surveyButton, instance._surveyButton);
                }
            });
        }

        SurveySettings instance = SurveySettings.getInstance();
        // Runs the mode refresh once at resume so labels, target name and table rows match the
        // stored mode.
        surveyTypeChanged(instance._surveyButton, instance._surveyButton);

        View buttonSelectPoint = getButtonSelectPoint();
        if (buttonSelectPoint != null) {
            // Opens the picker that fits the current mode. Each one uses its own request code (325
            // point, 321 line, 322 surface), and onActivityResult applies the result.
            buttonSelectPoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseSurveyStakeoutFromActivity._isSwitchingIntoSubView = true;

                    SurveySettings instance = SurveySettings.getInstance();

                    if (instance.isPointStakeout()) {
                        String targetName = "";
                        if ((instance.getTarget() != null) && (instance.getTarget().name != null))
                            targetName = instance.getTarget().name;

                        // Picker state is reset before launch; both arguments are null here.
                        SelectPoint2Activity.setProjectAndIP(null, null);

                        Intent intent = new Intent(_activity, SelectPointActivityIdenticalPoints.class);
                        intent.putExtra("SelectOnly", "yes");
                        intent.putExtra("SelectType", "design");
                        intent.putExtra("PointName", targetName);
                        intent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
                        // The picker shows "---" when the target has no name.
                        intent.putExtra("SelectedPointName", targetName.length() > 0 ? targetName: "---");
                        intent.putExtra("SelectMode", "TARGET");

                        // With the DXF map provider the picker is told not to initialize its own
                        // map.
                        if (MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.DXF)
                            intent.putExtra("InitMap", false);

                        _activity.startActivityForResult(intent, 325);
                    } else if (instance.isLineStakeout()) {
                        Intent intent = new Intent(_activity, StakeoutLineTargetActivity.class);

                        if (MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.DXF)
                            intent.putExtra("InitMap", false);

                        _activity.startActivityForResult(intent, 321);
                    } else if (instance.isSurfaceStakeout()) {
                        Intent intent = new Intent(_activity, StakeoutSurfaceTargetActivity.class);

                        _activity.startActivityForResult(intent, 322);
                    }
                }
            });
        }

        setStakeoutTextAppearance();
        setStakeoutTextLabels();

        //UI Updaters
        updateSurveyingInformation();

        View nextButton = getNextButton();

        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextTarget();
                }
            });
        }

        View nearestButton = getNearestButton();

        if (nearestButton != null) {
            nearestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nearestTarget();
                }
            });
            // Long press opens the auto-magnet on/off menu. Returning false leaves the long press
            // unconsumed.
            nearestButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showNearestModeMenu();
                    return false;
                }
            });
        }

        // Applies the stored auto-magnet setting to the next, select and nearest buttons; with
        // auto-magnet on it also picks the nearest target at once.
        updateControlsForNearest();

        ReceiverModel.getSurveyingDevice();

        final View averageButton = getAverageButton();

        if ((averageButton != null) && (averageButton instanceof FloatingActionButton)) {
            FloatingActionButton averageFloatingActionButton = ((FloatingActionButton)averageButton);
            // On a total station the button measures instead of averaging. A model for which
            // isJMATE is true is turned toward the target, and any other total station takes one
            // measurement followed by an immediate redraw. With GNSS the button starts or stops
            // averaging, but only while averaging mode is on.
            averageFloatingActionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
                        if (ReceiverModel.isJMATE()) {
                            SurveySettings instance = SurveySettings.getInstance();
                            if ((instance.getTarget() == null) || (instance.getTarget().getCoordinate() == null)) {
                                _activity.showToastLong(__("No target!"));
                                return;
                            }

                            TSPoint tsPoint = null;
                            // Instrument point data is looked up only for targets taken from TS
                            // points; other targets pass null.
                            if (instance.getTarget().dataSource.type == SelectPointDataSource.DataSourceType.TS) {
                                tsPoint = JobDB.getInstance().findTSPoint(instance.getTarget().name);
                            }
                            makeJMateStakeout(instance.getTarget().getCoordinate(), tsPoint);

                            return;
                        }
                        SurveyModel.getInstance().measureTS(false);
                        updateTableAndDraw();
                        return;
                    }

                    final SurveySettings instance = SurveySettings.getInstance();
                    if (instance._isAveragMode) {
                        startAverage();
                    }
                }
            });

            averageFloatingActionButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showAverageModeMenu();
                    return false;
                }
            });
        } //FloatingActionButton

        // With a total station the average button always shows the measure icon and label.
        if ((averageButton != null) && (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS)) {
            setTextAndImageForAverageButton(R.drawable.ic_remeasure_white, getString(R.string.string_menu_measure));
        }

        View menuButton = getMenuButton();
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOffsetMenu2();
                }
            });
        }

        View surveyButton = getSurveyButton();
        if (surveyButton != null) {
            surveyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    surveyButtonPressed();
                }
            });
        }

        setSimpleMode(!dMode);

        setAdditionalInfoViews();

        // Optional rows follow the display settings; each is skipped when the layout lacks that
        // view.
        View layoutAntennaSettingsRow = findViewById(R.id.layoutAntennaSettings);
        if (layoutAntennaSettingsRow != null) {
            layoutAntennaSettingsRow.setVisibility(instance._showMoreSurveyControls ? View.VISIBLE : View.GONE);
        }

        View textTime = findViewById(R.id.textTime);
        if (textTime != null) {
            textTime.setVisibility(instance._showSurveyingInfo ? View.VISIBLE : View.GONE);
        }

        View textEpochs = findViewById(R.id.textEpochs);
        if (textEpochs != null) {
            textEpochs.setVisibility(instance._showSurveyingInfo ? View.VISIBLE : View.GONE);
        }

        View textCoordinates = findViewById(R.id.textCoordinates);
        if (textCoordinates != null) {
            textCoordinates.setVisibility(instance._showCoordinatesInSurveying ? View.VISIBLE : View.GONE);
        }

        //----- SensorManager
        _SensorManager = (SensorManager) _activity.getSystemService(Context.SENSOR_SERVICE);
        // Phone accelerometer and magnetometer feed onSensorChanged at UI rate; closeActivity
        // unregisters both.
        _accelerometer = _SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        _magnetometer = _SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        _SensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_UI);
        _SensorManager.registerListener(this, _magnetometer, SensorManager.SENSOR_DELAY_UI);
        //----------------

        SurveyModel.getInstance().setSurveyStatusChangeListener(this);

        updateActionButton();

        // The level view is shown only when compass and levels are used from the receiver or the
        // controller and are calibrated. In map layouts (those with buttonActionFab) it has a
        // transparent background, and updateCompassAndLevels moves it over the current position.
        DrawLevels levelView = (DrawLevels)findViewById(R.id.levelView);
        if (levelView != null) {
            boolean isMapMode = findViewById(R.id.buttonActionFab) != null;
            levelView.setVisibility((instance.isUseCompassAndLevelsFromReceiver() || instance.isUseCompassAndLevelsFromController())
                    && instance.isCompassAndLevelsAvailableAndCalibratedOK() ? View.VISIBLE : View.GONE);
            levelView.setBackgroundColor(isMapMode ? Color.TRANSPARENT : (isBlackTheme() ? Color.BLACK : Color.WHITE));
            levelView.setMapMode(isMapMode);
            levelView.setIsCalibrated(instance.isLevelsCalibratedOK() && instance.isCompassCalibratedOK());
        }

        // Drops the magnet coordinates held in SurveySettings before updates start.
        instance.dropMagnetCoordinates();
        BaseSurveyStakeoutFromActivity._isSwitchingIntoSubView = false;
    }

    /**
     * Text colour for values outside tolerance: white on the black theme, black otherwise.
     */
    public int colorNormal() {
        return isBlackTheme() ? Color.WHITE : Color.BLACK;
    }

    /**
     * Text colour for values inside tolerance: pale green on the black theme, dark green
     * otherwise.
     */
    public int colorOK() {
        return isBlackTheme() ? Color.rgb(228, 255, 228) : Color.rgb(0, 98, 0);
    }

    /**
     * One-second timer and handler that refresh survey progress while a stake point is surveyed.
     * startDoSurvey creates them; SurveyStoppedOK and closeActivity cancel them.
     */
    public Timer _elapsedTimeTimer;
    public Handler _elapsedTimeHandler;

    /**
     * Asks the total station for angles only; the refresh loop calls this on every other run.
     */
    public void updateTSAngle() {
        TSModel tsModel = (TSModel) ReceiverModel.getInstance();

        tsModel.measureAnglesOnly();
    }

    /**
     * Core of the 500 ms refresh; it returns at once when getEpoch gives null. It computes
     * distance and coordinates, lets the filter accept the epoch, and in averaging mode swaps the
     * epoch for the averaged result. Course, coordinate text and map always update. Error texts
     * appear only when the filter rejects and no course exists; otherwise, with a grid position,
     * the stakeout values are computed and shown.
     */
    public void updateTableAndDraw() {
        synchronized (_updateTableAndDrawMutex) {
            GPSEpoch epoch = getEpoch();
            if (epoch == null)
                return;

            DttAndCoordinates dttAndCoordinates = computeDttAndCoordinates(epoch);
            double dtt = dttAndCoordinates.dtt;
            Coordinate ccws = dttAndCoordinates.ccws;
            Coordinate cwgs84 = dttAndCoordinates.cwgs84;

            boolean isFilterOK = isFilterOK(epoch, dtt);

            SurveySettings surveySettings = SurveySettings.getInstance();

            // In averaging mode the accepted epoch goes into the averager and is replaced by its
            // result, and the filter flag then means the average is ready. Coordinates are
            // recomputed only when that result carries a position.
            if (surveySettings._isAveragMode && isFilterOK) {
                average(epoch);
                epoch = surveySettings._averager.getResultPosition();
                isFilterOK = surveySettings._averager.isResultReady();
                if ((epoch != null) && (epoch.isHasBLHCoordinate() || epoch.isHasNEHCoordinate())) {
                    dttAndCoordinates = computeDttAndCoordinates(epoch);
                    dtt = dttAndCoordinates.dtt;
                    ccws = dttAndCoordinates.ccws;
                    cwgs84 = dttAndCoordinates.cwgs84;
                }
            }

            // Course in degrees, or NaN when SurveySettings cannot derive one. NaN shows "---" for
            // the course and leaves ahead/left and dC uncomputed.
            double course = surveySettings.computeCourseDeg(epoch);
            boolean isCourseOK = !Double.isNaN(course);
            updateTextCourse(course);

            if (epoch != null) {
                if ((cwgs84 != null)) {
                    setCompassAndLevelsOnMap(epoch, cwgs84, course);
                }
            }

            updateTextCoordinate(ccws);

            updatePositionAndTargetOnMap(ccws, cwgs84, epoch.solution_type, course);

            // Both checks failed: values turn gray or dashed and the bull's-eye shows no position.
            if (isFilterOK == false && !isCourseOK) {
                setTextErrors(false, isCourseOK);

            } else {
                if (ccws != null) {
                    // Auto-magnet may switch the target first, so the values computed below
                    // already belong to the new target.
                    automagentStakeoutTarget(ccws);

                    StakeoutData stakeoutData = new StakeoutData();
                    stakeoutData.dtt = dtt;
                    stakeoutData.courseDeg = course;

                    computeStakeoutData(stakeoutData, ccws);

                    setTextsStakeout(stakeoutData);

                    updateScaleInDrawStakeout(stakeoutData);

                    // Runs after updateScaleInDrawStakeout, which raises the bull's-eye in and out
                    // sound flags that audioStakeout plays and clears.
                    audioStakeout(stakeoutData);
                }
            }
        }
    }

    /**
     * epoch.time of the last TS epoch let through by getEpoch. Each target change resets it to 0
     * so the next epoch passes at once.
     */
    public long _lastUpdateTSPositionTime = 0;

    /**
     * For a total station, returns null unless epoch.time has grown by at least 0.1 since the last
     * accepted epoch, so ticks on the same measurement do nothing. With the last mark at 12.0, an
     * epoch at 12.05 gives null and one at 12.2 passes and becomes the new mark. Epochs from other
     * devices pass unchanged.
     */
    public GPSEpoch getEpoch() {
        SurveyModel surveyModel = SurveyModel.getInstance();
        GPSEpoch epoch = surveyModel.getEpoch();

        if ((epoch != null) && (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS)) {
            double deltaTime = epoch != null ? epoch.time - _lastUpdateTSPositionTime : 0.0;
            if (deltaTime < 0.1) {
                return null;
            }
            _lastUpdateTSPositionTime = epoch.time;
        }

        return epoch;
    }

    /**
     * Clones the epoch position twice, converts one clone to grid and the other to WGS84, and
     * nulls both if either conversion fails. dtt is horizontal only: target N 105, E 204 and
     * position N 101, E 201 give sqrt(16 + 9) = 5. A null epoch yields nulls and NaN.
     */
    public DttAndCoordinates computeDttAndCoordinates(GPSEpoch epoch) {
        DttAndCoordinates dttAndCoordinates = new DttAndCoordinates();

        if (epoch != null) {
            ConvertAndFormat convert = ConvertAndFormat.getInstance();

            boolean isConvertOK = true;

            dttAndCoordinates.cwgs84 = epoch.getCoordinateClone();

            dttAndCoordinates.ccws = epoch.getCoordinateClone();

            if (!convert.toCWSGrid(dttAndCoordinates.ccws)) {
                isConvertOK = false;
            }

            if (!convert.toWGS84(dttAndCoordinates.cwgs84)) {
                isConvertOK = false;
            }

            if (isConvertOK) {
                SurveySettings surveySettings = SurveySettings.getInstance();
                Coordinate cTarget = null;
                if (surveySettings.getTarget() != null) {
                    cTarget = surveySettings.getTarget().getCooordinate();
                }

                Coordinate ccws = dttAndCoordinates.ccws;

                // Both target and position must convert to grid; otherwise dtt stays NaN.
                if ((cTarget != null) && (ccws != null) && convert.toCWSGrid(cTarget) && convert.toCWSGrid(ccws)) {
                    double deltaN = cTarget.n() - ccws.n();
                    double deltaE = cTarget.e() - ccws.e();
                    dttAndCoordinates.dtt = Math.sqrt(deltaN * deltaN + deltaE * deltaE);
                }
            } else {
                dttAndCoordinates.ccws = null;
                dttAndCoordinates.cwgs84 = null;
            }
        }

        return dttAndCoordinates;
    }


    /**
     * Sets manual or auto-target zoom, then redraws. The plus, minus and target buttons swap
     * between light gray and gray backgrounds to show which mode is active.
     */
    public void setScaleZoom(double scale, boolean isAutoTargetMode) {
        SurveySettings surveySettings = SurveySettings.getInstance();
        surveySettings._isAutoTargetMode = isAutoTargetMode;

        ImageButton buttonZoomPlus = (ImageButton) findViewById(R.id.buttonZoomPlus);
        buttonZoomPlus.setBackgroundColor(isAutoTargetMode ? Color.LTGRAY : Color.GRAY);
        ImageButton buttonZoomMinus = (ImageButton) findViewById(R.id.buttonZoomMinus);
        buttonZoomMinus.setBackgroundColor(isAutoTargetMode ? Color.LTGRAY : Color.GRAY);
        ImageButton buttonZoomTarget = (ImageButton) findViewById(R.id.buttonZoomTarget);
        buttonZoomTarget.setBackgroundColor(isAutoTargetMode ? Color.GRAY : Color.LTGRAY);

        setScale(scale);

        updateTableAndDraw();
    }

    /**
     * Rounds d to the nearest multiple of 10^p. With p = -1, 3.76 becomes 3.8, and with p = 0 it
     * becomes 4. The int cast truncates, so nearest rounding holds for non-negative d.
     */
    public double roundToPower(double d, int p) {
        double pe = Math.pow(10, p);
        double r = (double)(int)((d + pe / 2) / pe) * pe;
        return r;
    }

    /**
     * Picks the coarsest decimal rounding of d that stays within 20% of d, giving tidy ring
     * labels. For d = 3.7, p = -2 and -1 keep 3.7, p = 0 gives 4 (off by 0.3 < 0.74), and p = 1
     * gives 0 (off by 3.7), which stops the loop, so 4 is returned. Values up to 0.1 come back
     * unchanged.
     */
    public double round(double d) {
        if (d > 0.1) {
            double dMax = d;
            for (int p = -2; p < 10; p++) {
                double ints = roundToPower(d, p);
                double dd = Math.abs(d - ints);
                if (dd < 0.2 * d)
                    dMax = ints;
                else {
                    break;
                }
            }

            return dMax;
        }

        return d;
    }

    /**
     * Applies a bull's-eye span. The span is stored in SurveySettings, the rings are labelled
     * scale, scale/2 and a rounded scale/4, and nearby job points are refreshed. Scale 15 labels
     * 15, 7.5 and round(3.75) = 4. Spans under 0.1 are raised to 0.1.
     */
    public void setScale(double scale) {
        scale = scale < 0.1 ? 0.1 : scale;

        double scale2 = scale / 2.0;
        double scale4 = scale2 / 2.0;

        scale4 = round(scale4);

        Log.e("TEST", "scale=" + scale + " scale4=" + scale4);

        SurveySettings surveySettings = SurveySettings.getInstance();
        ConvertAndFormat convert = ConvertAndFormat.getInstance();

        surveySettings._scaleForStakeout = scale;

        if (_drawStakeout != null) {
            String scale1Str = convert.heightToStringWithUnits(scale);
            String scale2Str = convert.heightToStringWithUnits(scale2);
            String scale4Str = convert.heightToStringWithUnits(scale4);

            if (_drawStakeout != null) {
                _drawStakeout.setScales(scale, scale2, scale4, scale1Str, scale2Str, scale4Str);
            }

            SelectedPoint target = surveySettings.getTarget();
            if (target != null) {
                Coordinate cPoint = surveySettings.getTarget().getCooordinate();

                // Nearby points are reloaded only when no grid target is cached or the target
                // moved more than 2 units (squared distance over 4). Small shifts of a line target
                // therefore keep the cached list.
                boolean isUpdate = false;
                if (cPoint != null) {
                    if (_ct != null) {
                        Coordinate ct = cPoint.clone();

                        convert.toCWSGrid(ct);

                        double dx = ct.n() - _ct.n();
                        double dy = ct.e() - _ct.e();

                        if (dx * dx + dy * dy > 2.0 * 2.0)
                            isUpdate = true;
                    } else {
                        isUpdate = true;
                    }
                }

                if (isUpdate) {
                    // _ct is kept in grid form so the next distance test compares grid with grid.
                    _pointsAround = getJobPointsAround(cPoint, scale, target);

                    _ct = cPoint.clone();
                    convert.toCWSGrid(_ct);
                }
                if (_drawStakeout != null) {
                    _drawStakeout.setPoints(_pointsAround);
                }
            } else {
                if (_drawStakeout != null)
                    _drawStakeout.setPoints(null);
            }

            if (_drawStakeout != null) {
                _drawStakeout.invalidate();
            }
        }
    }

    /**
     * Moves the position and target marks. For line stakeout without offsets, the target is first
     * replaced by the reference point on the line for the current position, so computeStakeoutData
     * measures to that point. The bull's-eye also receives the sun direction at the WGS84
     * position.
     */
    public void updatePositionAndTargetOnMap(Coordinate ccws, Coordinate cwgs84, int solution_type, double course) {
        SurveySettings surveySettings = SurveySettings.getInstance();

        ConvertAndFormat.getInstance();

        //Correct Target Reference For Line
        if (surveySettings.isLineStakeout() && !surveySettings._hasOffsets) {
            if ((surveySettings._target_line1 != null) && (surveySettings._target_line2 != null)) {
                Coordinate cCurrent = ccws.clone();
                Coordinate cReference = ccws.clone();

                int autoHeightMethodSetting = surveySettings.getStakeoutLineHeightComputationModeIndex();

                // cReference starts as a copy of the position and receives the result, and the
                // height mode setting chooses how its height is formed. The target changes only
                // when the task reports success.
                if (StakeoutMath.StakeoutreRefrenceTask(surveySettings._target_line1.getCooordinate(),
                        surveySettings._target_line2.getCooordinate(),
                        cCurrent, autoHeightMethodSetting,
                        cReference)) {
                    SelectedPoint target = surveySettings.getTarget();

                    target.setCooordinate(cReference);

                    if (_isUseDrawStakeout) {
                        if (_drawStakeout != null) {
                            _drawStakeout.setTarget(surveySettings.getTarget());
                        }
                    }
                }
            }
        }

        if (_isUseDrawStakeout) {
            if (_drawStakeout != null) {
                _drawStakeout.setPosition(solution_type, ccws);
                // Without a WGS84 position the sun azimuth and elevation stay 0 and 0; otherwise
                // SolarMath's radians are converted to degrees.
                double[] aa = new double[]{0., 0.};
                if (cwgs84 != null)
                    aa = SolarMath.getCurrentAzimuthAndElevation(cwgs84.lat(), cwgs84.lon());
                double azimuth = Double.NaN;
                double elevation = Double.NaN;

                if ((aa != null) && (aa.length > 1)) {
                    azimuth = DEG2RAD.Rad2Deg(aa[0]);
                    elevation = DEG2RAD.Rad2Deg(aa[1]);
                }

                _drawStakeout.setSunAzimuthAndElevation(azimuth, elevation);

                _drawStakeout.invalidate();
            }
        }

        MapLocationServices mapLocationServices = getMapLocationServices();
        if (mapLocationServices != null) {
            // GNSS positions go to the map together with the course; any other device goes through
            // showTSPositionAndDirectionOnMap.
            if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {
                if (cwgs84 != null) {
                    mapLocationServices.setPositionAndDirection(cwgs84.lat(), cwgs84.lon(), course);
                    mapLocationServices.setLocationHidden(MapLocationServices.LocationVisibility.VISIBLE);
                }
            } else {
                showTSPositionAndDirectionOnMap();
            }
        }
    }

    /**
     * Adds one epoch to the averager and keeps the progress icon current. With occupation time 10
     * and 3 stored epochs, percentageDone is 100 - 30 = 70, which picks the 70 icon. When the
     * averager holds more epochs than the occupation time, averaging ends and this epoch is not
     * added. An occupation time of 0 or less skips the icon logic and keeps adding epochs.
     */
    public void average(GPSEpoch epoch) {
        SurveySettings surveySettings = SurveySettings.getInstance();

        if (surveySettings._isAveraging) {
            int averageTime = surveySettings._occupationTimeRTK;
            if (averageTime > 0) {
                int percentageDone = 0;
                if (averageTime > 0)
                    percentageDone = 100 - surveySettings._averager.size() * 100 / averageTime;

                int percentIcon;
                if (percentageDone >= 90)
                    percentIcon = R.drawable.average_small_yellow_90;
                else if (percentageDone >= 70)
                    percentIcon = R.drawable.average_small_yellow_70;
                else if (percentageDone >= 50)
                    percentIcon = R.drawable.average_small_yellow_50;
                else if (percentageDone >= 30)
                    percentIcon = R.drawable.average_small_yellow_30;
                else if (percentageDone >= 10)
                    percentIcon = R.drawable.average_small_yellow_10;
                else
                    percentIcon = R.drawable.average_small_white;

                String message = "";

                boolean isNeedUpdate = false;
                // The button is redrawn only when the icon differs from _averageButtonIconId, so
                // most epochs leave it untouched.
                if (_averageButtonIconId != percentIcon) {
                    isNeedUpdate = true;

                    message = getResources().getString(R.string.text_averaging);
                }

                if (surveySettings._averager.size() > averageTime) {
                    surveySettings._isAveraging = false;

                    percentIcon = R.drawable.average_small_white;
                    isNeedUpdate = true;
                    message = getResources().getString(R.string.text_average);
                }

                if (isNeedUpdate) {
                    setTextAndImageForAverageButton(percentIcon, message);
                }
            }

            if (surveySettings._isAveraging) {

                surveySettings._averager.average(epoch);
            }
        }
    }

    /**
     * Plays the one-shot bull's-eye in and out sounds raised by updateScaleInDrawStakeout and
     * clears each flag so it sounds once. It then feeds the guidance value for the mode: along and
     * across for a line, dC and dtt for a point, dH for a surface. A NaN key value skips guidance
     * for that update.
     */
    public void audioStakeout(StakeoutData stakeoutData) {
        SurveySettings surveySettings = SurveySettings.getInstance();

        if (!surveySettings._isAudioStakeoutEnabled)
            return;

        SurveyModel surveyModel = SurveyModel.getInstance();

        // Surface stakeout has no bull's-eye ring sounds.
        if (!surveySettings.isSurfaceStakeout()) {
            if (surveySettings._playBullEyeIn) {
                surveyModel.playSoundBullEyeIn();
                surveySettings._playBullEyeIn = false;
            }
            if (surveySettings._playBullEyeOut) {
                surveyModel.playSoundBullEyeOut();
                surveySettings._playBullEyeOut = false;
            }
        }

        if (surveySettings.isLineStakeout()) {
            double across = Double.NaN;

            across = stakeoutData.across;

            if (Double.isNaN(across)) {
                return;
            }

            surveyModel.updateAudioNavigationDataForLine(stakeoutData.along, across);
        } else if (surveySettings.isPointStakeout()) {
            double dC = stakeoutData.dC;

            if (Double.isNaN(dC)) {
                return;
            }

            surveyModel.updateAudioNavigationDataForPoint(stakeoutData.dC, stakeoutData.dtt);
        } else if (surveySettings.isSurfaceStakeout()) {
            double dH = stakeoutData.dH;

            if (Double.isNaN(dH)) {
                return;
            }

            surveyModel.updateAudioNavigationDataForSurface(stakeoutData.dH);
        }
        surveyModel.audioNavigation();
    }

    //c - Current position in grid coordinates
    public void computeStakeoutData(StakeoutData stakeoutData, Coordinate c) {
        // Fills stakeoutData for the current mode; the caller supplies courseDeg and dtt, and dtt
        // is recomputed when a target exists. Point and line modes get the target-minus-position
        // north and east differences, the ahead/left split along the course, the height
        // difference, the distance, the bearing to the target and course minus bearing. Line mode,
        // and a total station in any mode, add along and across. Surface mode fills only dH.
        boolean isCourseOK = !Double.isNaN(stakeoutData.courseDeg);

        double course = stakeoutData.courseDeg;

        SurveySettings surveySettings = SurveySettings.getInstance();
        ConvertAndFormat convert = ConvertAndFormat.getInstance();

        if (!surveySettings.isSurfaceStakeout()) {
            Coordinate ct = null;
            if (c != null) {
                // Works on a clone so the conversion leaves the caller's coordinate as it was.
                ct = c.clone();
                convert.toCWSGrid(ct);
            }

            //Compute for Point and Line
            if (surveySettings.getTarget() != null && surveySettings.getTarget().getCooordinate() != null) {
                Coordinate cTarget = surveySettings.getTarget().getCooordinate().clone();
                convert.toCWSGrid(cTarget);

                stakeoutData.ntt = cTarget.n() - ct.n();
                stakeoutData.ett = cTarget.e() - ct.e();

                if (isCourseOK) {
                    double x = DEG2RAD.Deg2Rad(course);
                    double c_ = Math.cos(x);
                    double s_ = Math.sin(x);

                    // Projects the (N, E) offset onto the course unit vector (cos, sin). It is
                    // positive when the target lies ahead. Course 90° with the target 3 units east
                    // gives 0 * ntt + 1 * 3 = 3. The left unit vector is (sin, -cos).
                    stakeoutData.ahead_back = c_ * stakeoutData.ntt + s_ * stakeoutData.ett;
                    // Course 0 with the target 2 east gives 0 * ntt - 1 * 2 = -2, a target on the
                    // right; course 90 with the target 3 north gives 3, on the left.
                    stakeoutData.left_right = s_ * stakeoutData.ntt - c_ * stakeoutData.ett;
                }

                // Positive when the target is higher than the position.
                stakeoutData.dH = (cTarget.h() - ct.h());
                stakeoutData.dtt = Math.sqrt(stakeoutData.ntt * stakeoutData.ntt + stakeoutData.ett * stakeoutData.ett);

                // atan2(east, north) measures clockwise from grid north: ntt -1 and ett -1 give
                // -135°, which the wrap below turns into 225°.
                double straightAzimuth = Math.atan2(stakeoutData.ett, stakeoutData.ntt);

                // With a total station and a known station position, the bearing runs from the
                // station to the target, not from the current position.
                if ((ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) &&
                        (surveySettings._ts_station_position_cws != null)) {
                    double dN = cTarget.n() - surveySettings._ts_station_position_cws.n();
                    double dE = cTarget.e() - surveySettings._ts_station_position_cws.e();
                    straightAzimuth = Math.atan2(dE, dN);
                }
                straightAzimuth = DEG2RAD.Rad2Deg(straightAzimuth);
                if (straightAzimuth < 0.0)
                    straightAzimuth += 360.0;
                if (straightAzimuth > 360.0)
                    straightAzimuth -= 360.0;

                stakeoutData.cttDeg  = straightAzimuth;

                if (isCourseOK) {
                    // Course minus bearing, wrapped into 0..360: course 10 and bearing 350 give
                    // -340, then 20.
                    double dC = course - stakeoutData.cttDeg;
                    if (dC < 0) {
                        dC += 360;
                    }
                    if (dC > 360) {
                        dC -= 360;
                    }

                    stakeoutData.dC = dC;
                }

                // Along and across need both line points with coordinates; they are computed in
                // line mode and, with a total station, in point mode too.
                if ((surveySettings.isLineStakeout()) ||
                        (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS)) {
                    if ((surveySettings._target_line1 != null) && (surveySettings._target_line1.getCooordinate() != null) &&
                            (surveySettings._target_line2 != null) && (surveySettings._target_line2.getCooordinate() != null)) {
                        StakeoutTaskResult taskResult = StakeoutMath.StakeoutTask(surveySettings._target_line1.getCooordinate(),
                                surveySettings._target_line2.getCooordinate(), ct);
                        stakeoutData.along = taskResult.along;
                        stakeoutData.across = taskResult.across;

                        // Distances from the along and across values stored by
                        // startSurveyButtonPressed when staking began; setTextsStakeout colours
                        // along and across green below 0.15.
                        stakeoutData.difAlong = Math.abs(surveySettings._target_line_along - stakeoutData.along);
                        stakeoutData.difAcross = Math.abs(surveySettings._target_line_accross - taskResult.across);
                    }
                }
            }
        } else {
            //Surface mode
            Coordinate ccws = c.clone();

            SurveyModel surveyModel = SurveyModel.getInstance();

            // Surface height difference comes from SurveyModel for the grid position.
            stakeoutData.dH = surveyModel.computeSurfaceDH(ccws);
        }
    }

    /**
     * With averaging mode on and no action-button override, the survey button toggles averaging
     * instead of surveying.
     */
    @Override
    public void surveyButtonPressed() {
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("StakeoutRTK: surveyButtonPressed");
        }

        final SurveySettings instance = SurveySettings.getInstance();

        if (_isActionInsteadofSurvey || !instance._isAveragMode) {
            startSurveyButtonPressed();
        } else {
            startAverage();
        }
    }

    /**
     * Refreshes the screen after a stakeout mode change. Surface mode updates only the name, while
     * point and line modes also update the type label and the map target. Table rows, saved
     * settings and the action button follow in every case.
     */
    @Override
    public void surveyTypeChanged(SurveySettings.SurveyButton newSurveyButton, SurveySettings.SurveyButton oldSurveyButton) {
        if (newSurveyButton != SurveySettings.SurveyButton.STAKEOUT_SURFACE) {
            setTargetTypeText();
            setTargetName();
            setTargetForFragment();
        } else {
            setTargetName();
        }

        updateValuesForStakeoutTask();

        SurveySettings.getInstance().saveSettings(_activity);

        updateActionButton();
    }

    /**
     * Applies a target chosen by next, nearest or auto-magnet. On success it updates the
     * bull's-eye, labels and map, sends the target to the instrument when staking out in TS,
     * offers to aim the instrument through aimToTarget, and resets the TS throttle. On failure it
     * reports that all targets are staked, except with auto-magnet on, where failures stay silent.
     */
    public void confirmNextTarget(boolean isOK) {
        SurveySettings surveySettings = SurveySettings.getInstance();

        SelectedPoint target = surveySettings.getTarget();

        String m = "";
        if (isOK && target != null && target.name != null) {
            String name = target.name != null ? target.name : "";

            if (surveySettings.isPointStakeout()) {
                if (_drawStakeout != null) {
                    _drawStakeout.setTarget(target);
                    _drawStakeout.invalidate();
                }

                m = String.format(__("Point %s selected"), name);
            } else if (surveySettings.isLineStakeout()) {
                if (_drawStakeout != null) {
                    _drawStakeout.setTargetLine(surveySettings.getTarget(),
                            surveySettings._target_line1,
                            surveySettings._target_line2);
                    _drawStakeout.invalidate();
                }

                m = String.format(__("Target %s selected"), name);
            }
            setTargetName();
            setTargetForFragment();
            setStakePosition();

            // Only the in-instrument stakeout type sends the target to the total station.
            if (surveySettings._ts_stakeout_type == SurveySettings.TSStakeoutType.STAKEOUT_IN_TS) {
                setTargetToTS();
            }

            showToast(m);

            aimToTarget();

            // Makes getEpoch accept the next TS epoch so values for the new target appear on the
            // next tick.
            _lastUpdateTSPositionTime = 0;

            return;
        }
        if (!surveySettings._stakeoutAutoMagnet){
            showToast(__("All targets have staked out"));
        }
    }

    /**
     * Needs a working device and an epoch with a position; the grid position goes to
     * SurveySettings.nearestTarget. When grid conversion fails, the method returns without a
     * message.
     */
    public void nearestTarget() {
        EthernetOrBluetoothConnectedDevice rm = ReceiverModel.getInstance();
        SurveyModel surveyModel = SurveyModel.getInstance();
        GPSEpoch epoch = surveyModel.getEpoch();

        if ((rm.isWorking()) && epoch != null && (epoch.isHasBLHCoordinate() || epoch.isHasNEHCoordinate())) {
            ConvertAndFormat convert = ConvertAndFormat.getInstance();
            Coordinate c = epoch.getCoordinateClone();
            if (convert.toCWSGrid(c)) {
                SurveySettings surveySettings = SurveySettings.getInstance();
                boolean isOK = surveySettings.nearestTarget(c);
                confirmNextTarget(isOK);
            }
            return;
        }

        showToast(__("No current position!"));
    }

    /**
     * Only when isJMATE is true and a target exists: asks for confirmation, then turns the
     * instrument toward the target converted with toCWS.
     */
    public void aimToTarget() {
        SurveySettings surveySettings = SurveySettings.getInstance();

        if (ReceiverModel.isJMATE() && surveySettings.getTarget() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);

            builder.setTitle(__("Aim to target"));

            String message = String.format(__("Do you want to aim JMATE to %s"), surveySettings.getTarget().name);

            builder.setMessage(message);

            builder.setPositiveButton(__("Aim"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SurveySettings surveySettings = SurveySettings.getInstance();

                    if (surveySettings.getTarget() != null && surveySettings.getTarget().getCooordinate() != null) {
                        Coordinate cws = surveySettings.getTarget().getCooordinate().clone();
                        ConvertAndFormat.getInstance().toCWS(cws);

                        makeJMateStakeout(cws, null);
                    }
                }
            });

            builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.show();
        }
    }

    /**
     * Turns the motorized instrument toward cws. The bearing from station to target, minus the
     * instrument's horizontal zero, gives the horizontal angle. The height difference includes
     * reflector height, instrument height and a fixed offset, and the elevation adds a fixed
     * angular term. Angles go to the device in whole arc-seconds. Returns false without a station
     * position, otherwise the move result; the EDM is switched on whatever the move returns.
     */
    public boolean makeJMateStakeout(Coordinate cws, TSPoint tsPoint) {
        SurveySettings surveySettings = SurveySettings.getInstance();
        if (surveySettings._ts_station_position_cws == null)
            return false;

        JMateModel jMateModel = (JMateModel) ReceiverModel.getInstance();

        double dN = cws.n() - surveySettings._ts_station_position_cws.n();
        double dE = cws.e() - surveySettings._ts_station_position_cws.e();

        // Station to target dN 100 and dE 100 gives 45°; with a horizontal zero of 30°, 15° is
        // used.
        double azimuthDeg = Math.atan2(dE, dN) * 180.0 / Math.PI;

        // Azimuth relative to the instrument's horizontal zero, brought into [0, 360]
        azimuthDeg -= jMateModel.getH0Deg();
        while (azimuthDeg > 360.0)
            azimuthDeg -= 360.0;
        while (azimuthDeg < 0.0)
            azimuthDeg += 360.0;

        double dHz = 0.025;

        // Target height plus reflector height, minus station height plus instrument height, plus
        // the fixed offset.
        double dH = cws.h() + surveySettings._ts_hr - (surveySettings._ts_station_position_cws.h() + surveySettings._ts_hi) + dHz;

        double horizontalDistance = Math.sqrt(dE*dE + dN*dN);

        // Elevation with a fixed vertical correction (radians)
        double elevationDeg = (Math.atan2(dH, horizontalDistance) + 0.018330805282751557) * 180.0 / Math.PI;

        if (tsPoint != null && tsPoint.measurement != null) {
            tsPoint.getHAVal();
            tsPoint.getVAVal();
        }

        JMateMeasurement m = new JMateMeasurement();
        {
            m.HA_Deg = azimuthDeg;
            m.VA_Deg = elevationDeg;
            m.SD_M = horizontalDistance;
        }

        // Used when the device conversion fails: degrees times 3600, so 15° becomes 54000 seconds.
        double horAngleSeconds = azimuthDeg * 60.0 * 60.0;
        double vertAngleSeconds = elevationDeg * 60.0 * 60.0;

        if (jMateModel.convertAnglesToDevice(m)) {
            horAngleSeconds = m.horAngleSeconds;
            vertAngleSeconds = m.vertAngleSeconds;
        }
        // The cast truncates toward zero to whole seconds.
        int horAngleSeconds1 = (int)(horAngleSeconds);
        int vertAngleSeconds1 = (int)(vertAngleSeconds);

        boolean isStakeoutMove = jMateModel.moveAbsolute(JMateModel.Precision.PRECISE_MOVE, horAngleSeconds1, vertAngleSeconds1);
        jMateModel.setEdmState(true);
        return isStakeoutMove;
    }

    /**
     * Advances to the next target stored in SurveySettings and applies it through
     * confirmNextTarget.
     */
    public void nextTarget() {
        SurveySettings surveySettings = SurveySettings.getInstance();

        boolean isOK = surveySettings.nextTarget();

        confirmNextTarget(isOK);
    }

    /**
     * GNSS course is shown in truncated whole degrees (123.9 shows 123), total-station course to
     * seconds. NaN leaves the previous text.
     */
    public void updateTextCourse(double course) {
        if (!Double.isNaN(course)) {
            TextView txt = (TextView) findViewById(R.id.textCourseValue);
            String courseStr = null;
            if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {
                int courseInt = (int)course;
                courseStr = CoordinateFormat.angleIntegerToString(courseInt);
            } else {
                courseStr = ConvertAndFormat.getInstance().angleToStringUpToSec(course);
            }

            txt.setText(courseStr);
        }
    }

    /**
     * Layouts with one coordinate text get a single line, which breaks before height in landscape
     * or on very small screens. Layouts with separate fields show names and values apart in
     * landscape and as name:value otherwise. At least three values and three names are required; a
     * null coordinate leaves the texts as they were.
     */
    public void updateTextCoordinate(Coordinate coordinate) {
        if (coordinate != null) {

            TextView textCoordinateN = (TextView) findViewById(R.id.textCoordinateN);
            TextView textCoordinateE = (TextView) findViewById(R.id.textCoordinateE);
            TextView textCoordinateH = (TextView) findViewById(R.id.textCoordinateH);

            TextView textCoordinates = (TextView) findViewById(R.id.textCoordinates);

            ConvertAndFormat convert = ConvertAndFormat.getInstance();

            String[] values = convert.coordinateToStrings(coordinate);
            String[] names = convert.getShortCoordinateNamesForCS(coordinate.csid);

            if ((values != null) && (values.length >= 3) &&
                    (names != null) && (names.length >= 3)) {

                if ((textCoordinateN == null) && (textCoordinateE == null) && (textCoordinates != null)) {
                    String str = names[0] + ":" + values[0] + "\t" + names[1] + ":" + values[1] +
                            (_isLandscape || _isVerySmallScreen ? "\n" : "\t") + names[2] + ":" + values[2];
                    textCoordinates.setText(str);
                } else {
                    if (_isLandscape) {
                        TextView textN = (TextView)findViewById(R.id.textN);
                        TextView textE = (TextView)findViewById(R.id.textE);
                        TextView textH = (TextView)findViewById(R.id.textH);

                        if (textN != null) {
                            textN.setText(names[0]);
                        }

                        if (textE != null) {
                            textE.setText(names[1]);
                        }

                        if (textH != null) {
                            textH.setText(names[2]);
                        }

                        if (textCoordinateN != null)
                            textCoordinateN.setText(values[0]);
                        if (textCoordinateE != null)
                            textCoordinateE.setText(values[1]);
                        if (textCoordinateH != null)
                            textCoordinateH.setText(values[2]);
                    } else {
                        if (textCoordinateN != null)
                            textCoordinateN.setText(names[0] + ":" + values[0]);

                        if (textCoordinateE != null)
                            textCoordinateE.setText(names[1] + ":" + values[1]);

                        if (textCoordinateH != null)
                            textCoordinateH.setText(names[2] + ":" + values[2]);
                    }
                }
            }
        }
    }

    /**
     * Accepts the epoch when SurveySettings.checkEpoch returns null or an empty string and the
     * epoch is non-null. A non-empty result names an alarm, which is played when it differs from
     * the last one or 20 s have passed, so a failure repeating every 500 ms sounds about every 20
     * s.
     */
    public boolean isFilterOK(GPSEpoch epoch, double dtt) {
        boolean isOK = false;

        SurveySettings surveySettings = SurveySettings.getInstance();
        String vibro = surveySettings.checkEpoch(epoch, dtt);

        if ((vibro != null) && (vibro.length() > 0)) {
            if ((_prevErrorSound == null) || !vibro.equals(_prevErrorSound) ||
                    (System.currentTimeMillis() - _prevErrorSoundTime) > 1000 * 20) {
                JavadRingtoneManager.getInstance().playSettingsRingtone(vibro);
                _prevErrorSound = vibro;
                _prevErrorSoundTime = System.currentTimeMillis();
            }
        } else {
            isOK = epoch != null;
        }

        return isOK;
    }


    /**
     * Handles bull's-eye ring changes. In auto-target mode with span 10, distances under 2.625
     * rescale to dtt × 3.76 and mark 'in', distances over 4.75 rescale to dtt × 2.12 and mark
     * 'out', and values between change nothing. dtt 1 gives span 3.76, whose lower limit of 0.987
     * no longer triggers. Surface mode and NaN distance do nothing.
     */
    public void updateScaleInDrawStakeout(StakeoutData stakeoutData) {
        SurveySettings surveySettings = SurveySettings.getInstance();

        double dtt = Double.NaN;
        SurveyModel.getInstance();
        if (!surveySettings.isSurfaceStakeout()) {
            dtt = stakeoutData.dtt;
            if (!Double.isNaN(dtt)) {
                if (surveySettings._isAutoTargetMode) {
                    double reduceScaleLevel = surveySettings._scaleForStakeout / 4.0 * 1.05;
                    double increaseScalelimit = surveySettings._scaleForStakeout / 2.0 * 0.95;

                    if ((dtt > increaseScalelimit) || (dtt < reduceScaleLevel)) {
                        double newScale = 0.05;

                        if (dtt < reduceScaleLevel) {
                            newScale = dtt * 4.0 * 0.94;

                            surveySettings._isBullEyeIn = true;
                            surveySettings._playBullEyeIn = true;
                        } else {
                            newScale = dtt * 2.0 * 1.06;

                            surveySettings._isBullEyeIn = false;
                            surveySettings._playBullEyeOut = true;
                        }

                        setScale(newScale);
                    }
                } else {
                    // In manual mode each sound flag is raised only when dtt crosses scale/4, not
                    // on every update on one side of it.
                    boolean nowBullEyeIn = dtt < surveySettings._scaleForStakeout / 4.0;
                    if (nowBullEyeIn) {
                        if (!surveySettings._isBullEyeIn) {
                            surveySettings._isBullEyeIn = true;
                            surveySettings._playBullEyeIn = true;
                        }
                    } else {
                        if (surveySettings._isBullEyeIn) {
                            surveySettings._isBullEyeIn = false;
                            surveySettings._playBullEyeOut = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Auto-magnet for point stakeout. When the grid position is more than
     * _stakeoutAutoMagnetChangeDistanceTolerance from where the last check ran, nearest points are
     * recomputed and the nearest target is applied if one is found. With tolerance 1, moving 0.6
     * does nothing and moving 1.2 runs the check. A cleared stored position makes the next call
     * run.
     */
    public void automagentStakeoutTarget(Coordinate c) {
        SurveySettings surveySettings = SurveySettings.getInstance();
        if (c == null) {
            return;
        }

        if (!surveySettings.isPointStakeout()) {
            return;
        }

        if (!surveySettings._stakeoutAutoMagnet) {
            return;
        }

        ConvertAndFormat convert = ConvertAndFormat.getInstance();

        c = c.clone();
        if (!convert.toCWSGrid(c))
            return;

        boolean isChangePosition = false;

        if (surveySettings._stakeoutAutoMagnetCoordinate == null) {
            isChangePosition = true;
        } else {
            double dn = surveySettings._stakeoutAutoMagnetCoordinate.n() - c.n();
            double de = surveySettings._stakeoutAutoMagnetCoordinate.e() - c.e();

            double dtt = Math.sqrt(dn * dn + de * de);
            if (dtt > surveySettings._stakeoutAutoMagnetChangeDistanceTolerance) {
                isChangePosition = true;
            }
        }

        if (isChangePosition) {
            // The check position is stored before the search, so after a failed search the next
            // check waits for another move beyond tolerance.
            surveySettings._stakeoutAutoMagnetCoordinate = c;

            surveySettings._nearestPoints = surveySettings.findNearestPoints(c);

            boolean isOK = surveySettings.nearestTargetAuto(c);
            if (isOK) {
                confirmNextTarget(isOK);
            }
        }
    }

    /**
     * Toggles averaging. Stopping restores the average label and white icon; starting creates a
     * new averager, so earlier epochs are dropped, and shows the yellow icon with a label sized
     * for the screen.
     */
    public void startAverage() {
        SurveySettings surveySettings = SurveySettings.getInstance();
        String text = "";
        int imageId = -1;
        if (surveySettings._isAveraging) {
            //stopAverage
            surveySettings._isAveraging = false;
            text = getResources().getString(R.string.text_average);
            imageId = R.drawable.average_small_white;
        } else {
            //startAverage
            surveySettings._isAveraging = true;
            surveySettings.createNewAverager();

            text = getResources().getString(!isSmallScreen() && !isMiddleScreen() ? R.string.text_averaging : R.string.text_averaging_small);
            imageId = R.drawable.average_small_yellow;
        }

        setTextAndImageForAverageButton(imageId, text);
    }

    /**
     * A press during a running survey stops it. Otherwise it requires a target, or for surfaces a
     * position over the surface, prepares the stakeout record and starts a static point survey.
     * Success leads to startDoSurvey; on failure the controls return, except when the error is
     * about reading the base station settings.
     */
    public void startSurveyButtonPressed() {
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("before stopSurvey StakeoutRTK startSurveyButtonPressed");
        }

        SurveySettings surveySettings = SurveySettings.getInstance();

        SurveyModel surveyModel = SurveyModel.getInstance();

        SelectedPoint target = null;

        if (!surveySettings.isSurfaceStakeout()) {
            target = surveySettings.getTarget();

            if (target == null) {
                showToast(__("Target is not selected!"));
                return;
            }
        } else { //Surface Mode
            int triangleIndex = surveyModel.getCurrentSurfaceTriangle();

            if (triangleIndex == -1) {
                showToast(__("Out of surface!"));
                return;
            }
        }

        if (surveyModel.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED) {
            if (SurveyDebug.shouldWriteSurveyDebug()) {
                SurveyDebug.writeSurveyDebug("before stopSurvey StakeoutRTK surveyStatus != ESM_STARTED");
            }

            surveyModel.stopSurvey();
        } else {
            GPSEpoch epoch;

            // For a line without offsets, the along and across of the current position are stored
            // as the design values, and the target is named from the line name and prefix; later
            // updates measure against these values.
            if (surveySettings.isLineStakeout() && !surveySettings._hasOffsets) {
                ReceiverModel.getInstance();
                epoch = surveyModel.getEpoch();

                if ((epoch != null) && (epoch.isHasBLHCoordinate() || epoch.isHasNEHCoordinate())) {
                    ConvertAndFormat convert = ConvertAndFormat.getInstance();

                    Coordinate c = epoch.getCoordinateClone();

                    convert.toCWSGrid(c);

                    StakeoutTaskResult stakeoutTaskResult = StakeoutMath.StakeoutTask(surveySettings._target_line1.getCooordinate(),
                            surveySettings._target_line2.getCooordinate(), c);

                    surveySettings._target_line_along = stakeoutTaskResult.along;
                    surveySettings._target_line_accross = stakeoutTaskResult.across;

                    String name = surveySettings.targetLineNameBySettings() + "_" +
                            surveySettings.targetLinePrefixName();

                    surveySettings.getTarget().name = name;
                }
            }

            if (surveySettings.isSurfaceStakeout()) {
                ReceiverModel.getInstance();
                epoch = surveyModel.getEpoch();

                if ((epoch != null) && (epoch.isHasBLHCoordinate() || epoch.isHasNEHCoordinate())) {
                    ConvertAndFormat convert = ConvertAndFormat.getInstance();

                    Coordinate c = epoch.getCoordinateClone();

                    convert.toCWSGrid(c);

                    double surfaceHeight = surveyModel.computeSurfaceDH(c);
                    // The surface target is the current position raised by the surface height
                    // difference, so its H lies on the surface. Its name is the prefix plus N, E
                    // and H with three decimals, formatted with Locale.US.
                    c.c[2] += surfaceHeight;

                    surveySettings._surfaceH = c.c[2];
                    String name = surveySettings._target_surface_name_prefix != null ? surveySettings._target_surface_name_prefix : "";
                    name += String.format(Locale.US, "N:%1$.3f,E:%2$.3f,H:%3$.3f", c.n(), c.e(), c.h());

                    target = new SelectedPoint();
                    JobDB jobDB = JobDB.getInstance();

                    SurfaceTriangles surfaceTriangles = jobDB.getSurfaceTriangles();

                    // Empty source name when no surface file is loaded.
                    String surfaceFileName = surfaceTriangles == null || surfaceTriangles.getSurfaceFileName() == null ? "" : surfaceTriangles.getSurfaceFileName().getName();

                    target.dataSource = new SelectPointDataSource(surfaceFileName, SelectPointDataSource.DataSourceType.SURVEY);
                    target.setCooordinate(c);
                    target.name = name;
                }
            }

            StakeoutInfo stakeoutInfo = new StakeoutInfo();
            stakeoutInfo.design = target;

            surveySettings.setStakedOut(stakeoutInfo);

            // Survey progress replaces the bull's-eye and zoom buttons until
            // restoreStakeoutControls runs.
            hideStakeoutControls();

            String text = __("Stop") + "\n\n";

            setTextAndImageForSurveyButton(getStakeoutIcon(), text);

            surveyModel.setSurveyInfoModeStartingSurvey();
            updateSurveyingInfoTexts();

            // resultOK starts the progress timer; resultError shows the message and may restore
            // controls.
            surveyModel.doStartPointOrTrajectory(SurveySettings.SurveyType.STATIC, new ResultListener() {
                @Override
                public void resultError(int codeId) {
                    String errorMessage = null;
                    if (_activity != null) {
                        errorMessage = _activity.getString(codeId);
                    } else {
                        errorMessage = "Error";
                    }
                    showToast(errorMessage);

                    //If error "Can't read rtk base station settings" then do not show Survey Controls
                    if (codeId != R.string.cant_read_rtk_base) {
                        restoreStakeoutControls();
                    }
                }

                @Override
                public void resultOK(String state) {
                    startDoSurvey();
                }
            }, true);
        }
    }

    /**
     * Hides the three zoom buttons and the bull's-eye and shows the survey info text. The zoom
     * buttons are required in the layout.
     */
    public void hideStakeoutControls() {
        ImageButton zoomPlusButton = (ImageButton)findViewById(R.id.buttonZoomPlus);
        ImageButton zoomMinusButton = (ImageButton)findViewById(R.id.buttonZoomMinus);
        ImageButton zoomTargetButton = (ImageButton)findViewById(R.id.buttonZoomTarget);

        zoomPlusButton.setVisibility(View.GONE);
        zoomMinusButton.setVisibility(View.GONE);
        zoomTargetButton.setVisibility(View.GONE);

        if (_drawStakeout != null) {
            _drawStakeout.setVisibility(View.GONE);
        }

        TextView textSurveyInfo = (TextView)findViewById(R.id.textSurveyInfo);

        if (textSurveyInfo != null) {
            textSurveyInfo.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reverses hideStakeoutControls, clears the info text and refreshes the action button.
     */
    public void restoreStakeoutControls() {
        ImageButton zoomPlusButton = (ImageButton)findViewById(R.id.buttonZoomPlus);
        ImageButton zoomMinusButton = (ImageButton)findViewById(R.id.buttonZoomMinus);
        ImageButton zoomTargetButton = (ImageButton)findViewById(R.id.buttonZoomTarget);

        zoomPlusButton.setVisibility(View.VISIBLE);
        zoomMinusButton.setVisibility(View.VISIBLE);
        zoomTargetButton.setVisibility(View.VISIBLE);

        if (_drawStakeout != null) {
            _drawStakeout.setVisibility(View.VISIBLE);
        }


        TextView textSurveyInfo = (TextView)findViewById(R.id.textSurveyInfo);

        if (textSurveyInfo != null) {
            textSurveyInfo.setText("");
            textSurveyInfo.setVisibility(View.GONE);
        }

        updateActionButton();
    }

    /**
     * Turns the receiver's stakeout messages back on after a survey, except in 5 Hz mode.
     */
    public void restoreStakeoutMessages() {
        SurveySettings surveySettings = SurveySettings.getInstance();
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        if (!surveySettings._is5HzMode) {
            receiverModel.enableMessagesForStakeout(surveySettings._isUseCSFromVRS);
        }
    }

    @Override
    public void SurveyStartedOK() {

    }

    /**
     * After a failed stop, the error is shown and stakeout messages are restored anyway.
     */
    @Override
    public void SurveyStoppingError(int errorCodeId) {
        String errorMessage = null;

        errorMessage = getString(errorCodeId);
        showToast(errorMessage);

        restoreStakeoutMessages();
    }

    /**
     * Runs after the survey stops: ends the progress timer and refreshes the last surveyed item on
     * the map. Outside survey or stakeout confirmation it restores receiver messages and, when not
     * closing, the action button, info mode and stakeout controls.
     */
    @Override
    public void SurveyStoppedOK() {
        SurveyModel surveyModel = SurveyModel.getInstance();

        if (_elapsedTimeTimer != null) {
            _elapsedTimeTimer.cancel();
            _elapsedTimeTimer = null;
        }

        _elapsedTimeHandler = null;

        MapItem lastSurveyedPoint = SurveyModel.getInstance().getLastSurveyedObject();
        MapComponent mapComponent = getMapComponent();
        if ((lastSurveyedPoint != null) && (mapComponent != null)) {
            mapComponent.updateItem(lastSurveyedPoint);
        }

        // During survey or stakeout confirmation, controls and receiver messages are left as they
        // are.
        if ((surveyModel.getSurveyInfoModeSurvey() != SurveyModel.SurveyInfoMode.SURVEY_CONFIRMATION) &&
                surveyModel.getSurveyInfoModeSurvey() != SurveyModel.SurveyInfoMode.STAKEOUT_CONFIRMATION) {
            if (!_isInCloseActivity) {
                updateActionButton();

                surveyModel.setSurveyInfoModeStoppingSurvey();
                updateSurveyingInfoTexts();

                restoreStakeoutControls();
            }

            restoreStakeoutMessages();
        }

        if (mapComponent != null) {
            MapItem point = surveyModel.getLastSurveyedObject();

            if (point != null) {
                mapComponent.updateItem(point);
            }

            SurveySettings surveySettings = SurveySettings.getInstance();

            SelectedPoint target = surveySettings._target_point;
            // Only targets with a database id above 0 are looked up and refreshed on the map.
            if (target != null && target.uniqueId > 0) {
                JobDB jobDB = JobDB.getInstance();
                point = jobDB.getItemByTypeId(target);

                if (point != null) {
                    mapComponent.updateItem(point);
                }
            }
        }
    }

    /**
     * The map compass and levels update only when a course exists. The bull's-eye receives the
     * course in radians, or NaN. updateTableAndDraw passes the WGS84 position as ccws.
     */
    public void setCompassAndLevelsOnMap(GPSEpoch epoch, Coordinate ccws, double course) {
        MapLocationServices mapLocationServices = getMapLocationServices();
        if (mapLocationServices == null)
            mapLocationServices = null;

        if (mapLocationServices != null) {
            if (!Double.isNaN(course)) {
                MapComponent mapComponent = getMapComponent();
                updateCompassAndLevels(mapLocationServices, mapComponent,
                        epoch, ccws);
            }
        }

        if ((_drawStakeout != null) && _isUseDrawStakeout) {
            _drawStakeout.setCourse(!Double.isNaN(course) ? DEG2RAD.Deg2Rad(course) : Double.NaN);
            _drawStakeout.invalidate();
        }
    }

    /**
     * Sends the target, and for lines the defining points, to the map's stakeout layer. Two-point
     * and point-azimuth lines send line points 1 and 2, two-point arcs PC and PT, and three-point
     * arcs all three. The line is sent only when every needed point has a coordinate. Returns
     * false only when the map is a StakeoutComponent and the target has no coordinate.
     */
    public boolean setTargetForFragment() {
        MapComponent mapComponent = getMapComponent();
        if ((mapComponent != null) && (mapComponent instanceof StakeoutComponent)) {
            StakeoutComponent stakeoutComponent = (StakeoutComponent)mapComponent;

            SurveySettings surveySettings = SurveySettings.getInstance();
            SelectedPoint target = surveySettings.getTarget();

            if ((target != null) && (target.getCooordinate() != null)) {
                ConvertAndFormat.getInstance();

                int targetType = surveySettings.getStakeoutModeAsInt();
                stakeoutComponent.setStakeTargetType(targetType);
                stakeoutComponent.setStakePosition(target.getCooordinate().clone());
                updateTargetForTS(stakeoutComponent);

                if (surveySettings.isLineStakeout()) {
                    Coordinate line1 = null;
                    Coordinate line2 = null;
                    Coordinate line3 = null;

                    boolean hasLine = false;

                    if ((surveySettings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.TWO_POINTS) ||
                            (surveySettings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.POINT_AND_AZIMUTH)) {
                        line1 = surveySettings._target_line1 != null ? surveySettings._target_line1.getCooordinate() : null;
                        line2 = surveySettings._target_line2 != null ? surveySettings._target_line2.getCooordinate() : null;

                        hasLine = (line1 != null) && (line2 != null);
                    } else if ((surveySettings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_PT) ||
                            (surveySettings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_R)) {
                        line1 = surveySettings._target_arc2_pc != null ? surveySettings._target_arc2_pc.getCooordinate() : null;
                        line2 = surveySettings._target_arc2_pt != null ? surveySettings._target_arc2_pt.getCooordinate() : null;
                        hasLine = (line1 != null) && (line2 != null);
                    } else if (surveySettings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC3) {
                        line1 = surveySettings._target_arc3_1 != null ? surveySettings._target_arc3_1.getCooordinate() : null;
                        line2 = surveySettings._target_arc3_2 != null ? surveySettings._target_arc3_2.getCooordinate() : null;
                        line3 = surveySettings._target_arc3_3 != null ? surveySettings._target_arc3_3.getCooordinate() : null;
                        hasLine = (line1 != null) && (line2 != null) && (line3 != null);
                    }

                    if (hasLine) {
                        stakeoutComponent.setStakeLine(SurveySettings.StakeoutLineMethodToInt(surveySettings._stakeoutLineMethod),
                                line1, line2, line3);
                    }
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns a coordinate entered in the picker dialog into a point target. It is stored as a
     * design point named from N and E, and an existing design point with that name is reused. The
     * target keeps the grid form, while the design point stores the working-system form. Any
     * failed conversion returns without changes.
     */
    @Override
    public void onDialogPositiveClick(CoordsPickerDialog dialog) {
        Coordinate c = dialog.getCoordinate();

        if (c == null)
            return;
        Coordinate cws = c.clone();
        // Three copies are converted to grid, working system and WGS84; the WGS84 copy serves only
        // as a conversion check.
        Coordinate ccws = c.clone();
        Coordinate cwgs84 = c.clone();

        ConvertAndFormat convert = ConvertAndFormat.getInstance();

        if (!convert.toCWSGrid(ccws) || !convert.toCWS(cws) || !convert.toWGS84(cwgs84))
            return;

        JobDB jobDb = JobDB.getInstance();
        // The pattern passes through __ before formatting; unchanged, N 1234.5 and E 678.25 give
        // N:1234.500_E:678.250.
        String name = String.format(Locale.US, __("N:%1$.3f_E:%2$.3f"), c.n(), c.e());
        DesignPoint p = jobDb.findDesignPoint(name);
        if (p == null) {
            p = new DesignPoint();
            p.name = name;
            p.setCoordinates(cws);
            jobDb.storeDesignPoint(p);
        }

        SelectedPoint target = new SelectedPoint();
        target.setCooordinate(ccws);
        target.name = p.name;

        target.dataSource = new SelectPointDataSource("DESIGN", SelectPointDataSource.DataSourceType.DESIGN);
        SurveySettings surveySettings = SurveySettings.getInstance();
        surveySettings.setTarget(target);

        surveySettings.setPointStakeoutMode();
        updateTargetOnMapAndStakeout();
    }

    /**
     * Puts the current target on the stakeout map when it converts to WGS84, passing the
     * unconverted coordinate, then refreshes type label, name and table rows.
     */
    public void updateTargetOnMapAndStakeout() {
        SurveySettings instance = SurveySettings.getInstance();

        SelectedPoint target = instance.getTarget();

        if ((target != null) && (target.getCooordinate() != null)) {
            Coordinate cwgs84 = target.getCooordinate().clone();

            ConvertAndFormat convert = ConvertAndFormat.getInstance();

            boolean isConvertOK = true;

            if (!convert.toWGS84(cwgs84)) {
                isConvertOK = false;
            }

            if (isConvertOK) {
                MapComponent mapComponent = getMapComponent();
                if ((mapComponent != null) && (mapComponent instanceof StakeoutComponent)) {
                    ((StakeoutComponent) mapComponent).setStakeTargetType(instance.getStakeoutModeAsInt());
                    ((StakeoutComponent) mapComponent).setStakePosition(target.getCooordinate());
                    updateTargetForTS((StakeoutComponent) mapComponent);
                }
            }
        }

        updateControlValuesForStakeoutTargetMode();
    }

    /**
     * Refreshes the three target-related displays after a target or mode change.
     */
    public void updateControlValuesForStakeoutTargetMode() {
        setTargetTypeText();
        setTargetName();
        updateValuesForStakeoutTask();
    }

    /**
     * Menu for a tapped map item: 0 edit (list items only), 1 stake as a point, 2 stake a line
     * from the current target to this point, 3 open driving directions in an external map, 4
     * delete, 5 close. Trajectories get no menu.
     */
    @Override
    public void onMapItemWindowClick(MapItem item) {
        if (item instanceof TrajectoryMapItem)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setTitle(String.format(__("What to do with point %1$s?"), item.getName()));

        SurveySettings.getInstance().isStakeout();

        CharSequence[] stringArray = {
                __("View/Edit"),
                __("Stake"),
                __("Stake Line"),
                __("Create Route"),
                __("Delete"),
                __("Close")};
        builder.setItems(stringArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SurveySettings instance = SurveySettings.getInstance();

                if ((which == 0) && (item instanceof ListItem)) {
                    PointsFragment.editPoint(_activity, (ListItem) item);
                    return;
                }

                // The source type follows the item's class, so the target's type label shows where
                // it came from.
                if ((which == 1) && (item instanceof PointMapItem)) {
                    PointMapItem pointMapItem = (PointMapItem) item;

                    instance.setPointStakeoutMode();

                    SelectedPoint target = new SelectedPoint();
                    target.name = pointMapItem.getName();
                    Coordinate coordinate = pointMapItem.getCoordinateClone();
                    ConvertAndFormat.getInstance();
                    target.setCooordinate(coordinate);

                    if (item instanceof DesignPoint) {
                        target.dataSource = new SelectPointDataSource(__("Design Points"), SelectPointDataSource.DataSourceType.DESIGN);
                    } else if (item instanceof SurveyPoint) {
                        target.dataSource = new SelectPointDataSource(__("Surveyed Points"), SelectPointDataSource.DataSourceType.SURVEY);
                    } else if (item instanceof TSPoint) {
                        target.dataSource = new SelectPointDataSource(__("TS Points"), SelectPointDataSource.DataSourceType.TS);
                    } else if (item instanceof RTKBase) {
                        target.dataSource = new SelectPointDataSource(__("RTKBase Points"), SelectPointDataSource.DataSourceType.RTKBASE);
                    }

                    setTargetFromMap(target);
                } else if ((which == 2) && (item instanceof PointMapItem)) {
                    PointMapItem pointMapItem = (PointMapItem) item;

                    instance.setLineStakeoutMode();

                    SelectedPoint target = new SelectedPoint();
                    target.name = pointMapItem.getName();
                    Coordinate coordinate = pointMapItem.getCoordinateClone();
                    ConvertAndFormat.getInstance().toCWSGrid(coordinate);
                    target.setCooordinate(coordinate);

                    if (item instanceof DesignPoint) {
                        target.dataSource = new SelectPointDataSource(__("Design Points"), SelectPointDataSource.DataSourceType.DESIGN);
                    } else if (item instanceof SurveyPoint) {
                        target.dataSource = new SelectPointDataSource(__("Surveyed Points"), SelectPointDataSource.DataSourceType.SURVEY);
                    }

                    // The previous target becomes line point 1 and the tapped point line point 2,
                    // forming a two-point line.
                    instance._target_line1 = instance.getTarget();
                    instance._target_line2 = target;
                    instance._stakeoutLineMethod = SurveySettings.StakeoutLineMethod.TWO_POINTS;
                    instance._surveyButton = SurveySettings.SurveyButton.STAKEOUT_LINE;

                    surveyTypeChanged(instance._surveyButton, SurveySettings.SurveyButton.POINT);
                } else {
                    // Directions use the item's coordinate converted to WGS84 latitude and
                    // longitude.
                    if (which == 3) {
                        Coordinate coordinate = ((PointMapItem) item).getCoordinateClone();
                        ConvertAndFormat.getInstance().toWGS84(coordinate);

                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr=" + coordinate.lat() + "," + coordinate.lon()));
                        startActivity(intent);
                        return;
                    }
                    // Delete and close return without touching the target.
                    if (which == 4) {
                        deleteMapItem(item);
                    }
                    return;
                }
                updateTargetOnMapAndStakeout();
            }
        });
        builder.show();
    }

    /**
     * Handles toolbar items. It returns true for each handled item except the average toggle,
     * which ends at return false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Average toggle: flips averaging mode, starts a fresh averager and sets averaging to
        // match the mode. Icon and label depend on mode and device; with a total station the label
        // for the on state is the measure text.
        if (itemId == R.id.action_average) {
            final SurveySettings instance = SurveySettings.getInstance();
            instance._isAveragMode = !instance._isAveragMode;
            instance.createNewAverager();

            if (instance._isAveragMode)
                instance._isAveraging = true;
            else
                instance._isAveraging = false;

            item.setIcon(instance._isAveragMode ? R.drawable.icon_event_pressed : R.drawable.button_average);

            int imageId = getStakeoutIcon();

            if (instance._isAveragMode) {
                imageId = R.drawable.average_small_white;
            } else {
                imageId = getStakeoutIcon();
            }

            int textId = !isSmallScreen() && !isMiddleScreen() ? R.string.text_averaging : R.string.text_averaging_small;

            if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
                imageId = instance._isAveragMode ? R.drawable.ic_remeasure_white : R.drawable.ic_stakeout_survey_white;
                textId = R.string.string_menu_measure;
            }

            setTextAndImageForAverageButton(imageId,
                    getResources().getString(instance._isAveragMode ? textId : R.string.text_survey));
        } else if (itemId == android.R.id.home) {
            checkSurveyOnClose();
            return true;
        } else if (itemId == R.id.stakeout_settings) {
            Intent intent = new Intent(_activity, StakeoutSettingsActivity2.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.point_list) {
            SurveySettings instance = SurveySettings.getInstance();
            SelectPoint2Activity.setProjectAndIP(null, null);

            Intent intent = new Intent(_activity, SelectPointActivityIdenticalPoints.class);
            intent.putExtra("SelectOnly", "yes");
            intent.putExtra("SelectType", "design");
            intent.putExtra("PointName", instance.getTarget() != null && instance.getTarget().name != null ? instance.getTarget().name : "");
            intent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
            intent.putExtra("SelectedPointName",
                    instance.getTarget() != null && instance.getTarget().name != null ? instance.getTarget().name : "---");
            intent.putExtra("SelectMode", "TARGET");

            intent.putExtra("InitMap", false);
            startActivityForResult(intent, 325);
            return true;
        } else if (itemId == R.id.stakeout_new_point) {
            SurveySettings surveySettings = SurveySettings.getInstance();

            SelectedPoint target = surveySettings.getTarget();

            Coordinate initialCoordinate = null;
            if (target != null) {
                initialCoordinate = target.getCoordinate();
            }

            try {
                CoordsPickerDialog dialog = new CoordsPickerDialog(this);
                dialog.setInitialCoordinate(initialCoordinate);
                dialog.show(_activity.getSupportFragmentManager(), "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return true;
        } else if (itemId == R.id.stakeout_line) {
            Intent intent = new Intent(_activity, StakeoutLineTargetActivity.class);

            // Line and surface pickers skip map initialization when the fragment in R.id.map is
            // the type tested here.
            if (_activity.getSupportFragmentManager().findFragmentById(R.id.map) instanceof JavadTeighaMapFragment) {
                intent.putExtra("InitMap", false);
            }

            startActivityForResult(intent, 321);
            return true;
        } else if (itemId == R.id.stakeout_surface) {
            Intent intent = new Intent(_activity, StakeoutSurfaceTargetActivity.class);

            if (_activity.getSupportFragmentManager().findFragmentById(R.id.map) instanceof JavadTeighaMapFragment) {
                intent.putExtra("InitMap", false);
            }

            startActivityForResult(intent, 322);
            return true;
        } else if (itemId == R.id.stakeout_next_target) {
            SurveySettings instance = SurveySettings.getInstance();
            if (instance.hasNextTarget()) {
                instance.nextTarget();
                setStakePosition();
                setNextTargetName();
            } else {
                Toast.makeText(_activity, R.string.no_next_target, Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (itemId == R.id.stakeout_eye) {
            setUseDrawStakeout(!isUseDrawStakeout());
            if (_drawStakeout == null) {
                createDrawStakeout();
            }
            return true;
        }

        return false;
    }

    /**
     * Long-press menu of the average button. Reflection on PopupMenu's mPopup field forces icons
     * to show; if it fails, the menu opens without icons. A total station gets the measure/survey
     * menu, GNSS the average on/off menu. Every choice resets the averager and sets the averaging
     * mode and the button icon.
     */
    public void showAverageModeMenu() {
        View view = getAverageButton();

        PopupMenu popup = new PopupMenu(_activity, view);

        try {
            Field[] fields = PopupMenu.class.getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, Boolean.TRUE);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        boolean isSimpleMode = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;

        popup.inflate(isSimpleMode ? R.menu.average_ts_mode : R.menu.average_mode);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                SurveySettings surveySettings = SurveySettings.getInstance();
                surveySettings.createNewAverager();

                int image;
                String message = getResources().getString(R.string.text_average);

                if (item.getItemId() == R.id.averageOn) {
                    surveySettings._isAveragMode = true;

                    image = R.drawable.average_small_white;
                    message = getResources().getString(R.string.text_average_on);
                } else if (item.getItemId() == R.id.averageOff) {
                    surveySettings._isAveragMode = false;

                    image = R.drawable.average_off_small_white;
                    message = getResources().getString(R.string.text_average_off);
                } else if (item.getItemId() == R.id.reMeasure) {
                    surveySettings._isAveragMode = true;

                    image = R.drawable.ic_remeasure_white;
                    message = getResources().getString(R.string.string_menu_measure);
                } else if (item.getItemId() == R.id.stakeSurvey) {
                    surveySettings._isAveragMode = false;

                    image = R.drawable.ic_stakeout_survey_white;
                    message = getResources().getString(R.string.string_menu_survey);
                } else {
                    image = R.drawable.average_off_small_white;
                }

                ((FloatingActionButton)getAverageButton()).setImageResource(image);


                return true;
            }
        });
        popup.show();
    }

    /**
     * Maps an offset or survey menu item to a survey button and an offset type code (0 plain, 1
     * off-line, 2 along-line, 3 intersection, 4 traverse, 5 perpendicular, 6 average). It clears
     * both offset points and reports the change to the activity when that activity listens, or
     * handles it here. Unknown items give OFF.
     */
    @Override
    public void onMenuItemClickAction(MenuItem item) {
        SurveySettings instance = SurveySettings.getInstance();
        SurveySettings.SurveyButton oldSurveyButton = instance._surveyButton;
        SurveySettings.SurveyButton newSurveyButton = SurveySettings.SurveyButton.OFF;
        if (item.getItemId() == R.id.offsetPoint) {
            newSurveyButton = SurveySettings.SurveyButton.POINT;
            instance._offset_type = 0;
        } else if (item.getItemId() == R.id.offsetTrajectory) {
            newSurveyButton = SurveySettings.SurveyButton.TRAJECTORY;
            instance._offset_type = 0;
        } else if (item.getItemId() == R.id.offsetFastTrajectory) {
            newSurveyButton = SurveySettings.SurveyButton.FAST_TRAJECTORY;
            instance._offset_type = 0;
        } else if ((item.getItemId() == R.id.offsetStakeoutPoint) ||
                (item.getItemId() == R.id.offsetStakeoutLine) ||
        (item.getItemId() == R.id.offsetStakeoutSurface)) {

            if (item.getItemId() == R.id.offsetStakeoutPoint) {
                newSurveyButton = SurveySettings.SurveyButton.STAKEOUT_POINT;
            } else if (item.getItemId() == R.id.offsetStakeoutLine) {
                newSurveyButton = SurveySettings.SurveyButton.STAKEOUT_LINE;
            } else if (item.getItemId() == R.id.offsetStakeoutSurface) {
                newSurveyButton = SurveySettings.SurveyButton.STAKEOUT_SURFACE;
            }
            instance._offset_type = 0;
        } else {
            instance._offset_type = 0;
            if (item.getItemId() == R.id.offsetOffLine) {
                newSurveyButton = SurveySettings.SurveyButton.OFFSET_OFF_LINE;
                instance._offset_type = 1;
            } else if (item.getItemId() == R.id.offsetAlongLine) {
                newSurveyButton = SurveySettings.SurveyButton.OFFSET_ALONG_LINE;
                instance._offset_type = 2;
            } else if (item.getItemId() == R.id.offsetIntersection) {
                newSurveyButton = SurveySettings.SurveyButton.OFFSET_INTERSECTION;
                instance._offset_type = 3;
            } else if (item.getItemId() == R.id.offsetTraverse) {
                newSurveyButton = SurveySettings.SurveyButton.OFFSET_TRAVERSE;
                instance._offset_type = 4;
            } else if (item.getItemId() == R.id.offsetPerpendicular) {
                newSurveyButton = SurveySettings.SurveyButton.OFFSET_PERPENDICULAR;
                instance._offset_type = 5;
            } else if (item.getItemId() == R.id.offsetAverage) {
                newSurveyButton = SurveySettings.SurveyButton.OFFSET_AVERAGE;
                instance._offset_type = 6;
            }
        }

        instance._offset_p1 = null;
        instance._offset_p2 = null;

        instance._surveyButton = newSurveyButton;

        if ((_activity != null) && (_activity instanceof OnSurveyTypeChangeListener)) {
            OnSurveyTypeChangeListener listener = (OnSurveyTypeChangeListener)_activity;

            listener.surveyTypeChanged(newSurveyButton, oldSurveyButton);
        } else {
            surveyTypeChanged(newSurveyButton, oldSurveyButton);
        }
    }

    /**
     * Opens the offsets menu with its stakeout entries at the action button, with icons forced on
     * as in showAverageModeMenu.
     */
    @Override
    public boolean showOffsetMenu2() {
        View view = getActionButton();
        getMenuButton();

        isSmallScreen();

        PopupMenu popup = new PopupMenu(_activity, view);

        try {
            Field[] fields = PopupMenu.class.getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, Boolean.TRUE);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.inflate(R.menu.offsets2_with_stakeout);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onMenuItemClickAction(item);
                return true;
            }
        });

        popup.show();
        return true;
    }

    /**
     * Sends the target name, its grid N, E and H, and the station mark height (0 without a
     * station) to a total station; other devices are left alone.
     */
    public void setTargetToTS() {
        SurveySettings instance = SurveySettings.getInstance();

        if (ReceiverModel.isTS()) {
            if ((instance.getTarget() != null) &&
                (instance.getTarget() != null) && (instance.getTarget().getCooordinate() != null)) {
                Coordinate ccws = instance.getTarget().getCooordinate().clone();
                ConvertAndFormat.getInstance().toCWSGrid(ccws);

                TSModel tsModel = (TSModel) ReceiverModel.getInstance();

                double hr = instance._ts_station != null ? instance._ts_station.getMarkHeight() : 0.0;
                tsModel.setStakeoutTarget(instance.getTarget().getName(),
                        ccws.n(), ccws.e(), ccws.h(), hr);
            }
        }
    }

    /**
     * Records the icon for the change test in average, then sets icon and text on a plain button
     * or only the icon on a floating button.
     */
    public void setTextAndImageForAverageButton(int imageId, String text) {
        _averageButtonIconId = imageId;

        View button = getAverageButton();

        if (button instanceof Button) {
            Button btn = (Button) button;
            setTextAndImageForButton(btn, imageId, text);
        } else if (button instanceof FloatingActionButton) {
            FloatingActionButton fb = (FloatingActionButton) button;
            fb.setImageResource(imageId);
        }
    }

    /**
     * No-op when the action button replaces the survey button; a floating button gets icon and
     * text drawn into one bitmap.
     */
    public void setTextAndImageForSurveyButton(int imageId, String text) {
        if (_isActionInsteadofSurvey)
            return;

        View button = getSurveyButton();

        if (button instanceof Button) {
            Button btn = (Button) button;
            setTextAndImageForButton(btn, imageId, text);
        } else if (button instanceof FloatingActionButton) {
            FloatingActionButton fb = (FloatingActionButton) button;
            setTextAndImageToFloatingActionButton(fb, imageId, text);
        }
    }

    /**
     * A negative image id or null text leaves the current icon or text unchanged.
     */
    public void setTextAndImageForButton(Button button, int imageId, String text) {
        if (button == null)
            return;

        if (imageId >= 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);
        }

        if (text != null) {
            button.setText(text);
        }
    }

    /**
     * Draws the text at size 70 in white below the icon.
     */
    public void setTextAndImageToFloatingActionButton(FloatingActionButton floatingActionButton, int image, String text) {
        if (floatingActionButton == null)
            return;

        Bitmap bitmap = textAsBitmap(image, text, 70, Color.WHITE);

        floatingActionButton.setImageBitmap(bitmap);
    }

    /**
     * Builds a bitmap as wide as the wider of text and image and as tall as the image plus one
     * text line. The image is centred at the top with the text centred below it; without a
     * decodable image only the text is drawn.
     */
    public Bitmap textAsBitmap(int imageId, String text, float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.0f); // round
        int height = (int) (baseline + paint.descent() + 0.0f);

        Bitmap image = BitmapFactory.decodeResource(getResources(), imageId);

        int imageHeight = 0;
        if (image != null) {
            if (image.getWidth() > width)
                width = image.getWidth();
            imageHeight = image.getHeight();
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height + imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (image != null) {
            canvas.drawBitmap(image, (width - image.getWidth()) / 2, 0, paint);
        }

        // text is drawn centered below the image
        int shiftWidth = (width - (int)paint.measureText(text)) / 2;
        canvas.drawText(text, shiftWidth, imageHeight + baseline, paint);

        return bitmap;
    }

    @Override
    public void viewOffsetSurveyControls(boolean isVisible) {

    }

    /**
     * Delegates to SurveyModel with the info and RMS texts. A true result means the survey has
     * reached its end, which startDoSurvey uses to stop it.
     */
    @Override
    public boolean updateSurveyingInfoTexts() {
        SurveyModel surveyModel = SurveyModel.getInstance();

        TextView textInfo = (TextView)findViewById(R.id.textSurveyInfo);
        TextView textRMS = (TextView)findViewById(R.id.textRMS);

        return surveyModel.updateSurveyingInfoTexts(_activity, null, textInfo, null, textRMS, _isSmallScreen, _isMiddleScreen);
    }

    /**
     * Enters survey info mode and enables survey messages unless in 5 Hz mode. It then starts a 1
     * s timer that refreshes progress on the main thread and stops the survey once
     * updateSurveyingInfoTexts reports the end.
     */
    public void startDoSurvey() {
        SurveyModel.getInstance().setSurveyInfoModeSurvey();
        updateSurveyingInfoTexts();

        ReceiverModel receiverModel = ReceiverModel.getInstance();
        boolean is5HzMode = SurveySettings.getInstance()._is5HzMode;
        if (!is5HzMode)
            receiverModel.enableMessagesForSurvey(is5HzMode);

        _elapsedTimeTimer = new Timer();
        _elapsedTimeHandler = new Handler();
        _elapsedTimeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A null handler means the timer was stopped, so the tick is dropped.
                if (_elapsedTimeHandler != null) {
                    _elapsedTimeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (updateSurveyingInfoTexts()) {
                                SurveyModel surveyModel = SurveyModel.getInstance();
                                if (SurveyDebug.shouldWriteSurveyDebug()) {
                                    SurveyDebug.writeSurveyDebug("before stopSurvey StakeoutRTK updateSurveyingInfoTexts returns isOver");
                                }
                                surveyModel.stopSurvey();
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * Closing during a running survey asks first; confirming stops it through closeActivity and
     * then finishes the activity.
     */
    public void checkSurveyOnClose() {
        SurveyModel surveyModel = SurveyModel.getInstance();

        if (surveyModel.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);

            builder.setTitle(__("Surveying is on"));

            String message = __("Surveying is in progress. Do you want to stop the survey to close the window?");

            builder.setMessage(message);

            builder.setPositiveButton(__("Stop and Close"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeActivity();
                    if (_activity != null) {
                        _activity.finish();
                    }
                }
            });

            builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.show();
        } else {
            closeActivity();
            if (_activity != null) {
                _activity.finish();
            }
        }
    }

    /**
     * Set by closeActivity before a running survey is stopped, so SurveyStoppedOK leaves the
     * controls alone.
     */
    public boolean _isInCloseActivity;

    /**
     * Tears down what onResume and the timers set up. It marks the screen inactive, cancels timers
     * and nulls their handlers so queued ticks are dropped, and disconnects the status bar with a
     * request to re-enable messages. It then stops a running survey and unregisters both sensors;
     * the survey status listener is set to this instance again at the end.
     */
    public void closeActivity() {
        _isActive = false;

        if (_elapsedTimeTimer != null) {
            _elapsedTimeTimer.cancel();
            _elapsedTimeTimer = null;
        }

        _elapsedTimeHandler = null;

        _timerHandler = null;

        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }

        if (_updateWhiteBoxTimer != null) {
            _updateWhiteBoxTimer.cancel();
            _updateWhiteBoxTimer = null;
        }

        _updateWhiteBoxTimeHandler = null;

        if (_status_bar_updater != null) {
            _status_bar_updater.disconnectFromActivity();
            _status_bar_updater.setNeedReenableMessages(true);
            _status_bar_updater = null;
        }

        SurveyModel surveyModel = SurveyModel.getInstance();

        // Set before stopSurvey so the stop callback sees it.
        _isInCloseActivity = true;

        if (surveyModel.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED) {
            if (SurveyDebug.shouldWriteSurveyDebug()) {
                SurveyDebug.writeSurveyDebug("before stopSurvey StakeoutRTK surveyStatus again != STARTED");
            }

            surveyModel.stopSurvey();
        }

        if (_SensorManager != null) {
            _SensorManager.unregisterListener(this, _accelerometer);
            _SensorManager.unregisterListener(this, _magnetometer);
        }
        surveyModel.setSurveyStatusChangeListener(this);
    }

    /**
     * Rebuilds the bull's-eye: an existing DrawStakeout, from the field or found by drawId, is
     * removed from its layout. When enabled, a new square view is sized, configured from
     * SurveySettings and added. Also starts the 500 ms refresh timer if none runs, wires the zoom
     * and expand buttons, and applies the stored span.
     */
    public void createDrawStakeout() {
        SurveySettings surveySettings = SurveySettings.getInstance();

        ViewGroup bullEye = getBullEyeLayout();

        if ((_drawStakeout == null) && (findViewById(drawId) != null)) {
            View view = findViewById(drawId);
            if (view instanceof DrawStakeout) {
                _drawStakeout = (DrawStakeout) view;
            }
        }

        if (_drawStakeout != null) {
            // The listener is detached before removal so the old view no longer reports
            // orientation changes.
            _drawStakeout.setOnCourseUpChangeListener(null);

            bullEye.removeView(_drawStakeout);
            _drawStakeout = null;
        }

        if (_isUseDrawStakeout) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (_activity != null) {
                _activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
            int height = displayMetrics.heightPixels * 2 / 3;
            int width = displayMetrics.widthPixels * 2 / 3;

            _isLandscape = height < width;

            // The default side is the smaller of two thirds of height and width. With a stakeout
            // table, the side becomes screen width minus table width minus a border of width/20.
            // Screen width 1080 and table 400 give a border of 720/20 = 36 and side 644. In
            // landscape the side is capped by two thirds of the height.
            int side = height < width ? height : width;

            int tableWidth = 0;

            View textSurveyInfo = findViewById(R.id.tableStakeoutTexts);
            if (textSurveyInfo != null) {
                ImageButton zoomPlusButton = (ImageButton) findViewById(R.id.buttonZoomPlus);
                tableWidth = textSurveyInfo.getWidth();
                int border = width / 20;
                int stakeoutMapWidth = displayMetrics.widthPixels - tableWidth - border;
                side = stakeoutMapWidth;

                if (_isLandscape && side > height) {
                    side = height;
                }
            }

            _isVerySmallScreen = ScreenSizeUtils.isVerySmallScreen(_activity);
            _isSmallScreen = ScreenSizeUtils.isSmallScreen(_activity);
            _isMiddleScreen = ScreenSizeUtils.isMiddleScreen(_activity);

            _drawStakeout = new DrawStakeout(_activity, side);
            _drawStakeout.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);

            DrawStakeout.DrawStakeoutMode drawMode = DrawStakeout.DrawStakeoutMode.POINT_STAKEOUT;
            if (surveySettings.isSurfaceStakeout()) {
                drawMode = DrawStakeout.DrawStakeoutMode.SURFACE_STAKEOUT;
            } else if (surveySettings.isLineStakeout()) {
                drawMode = DrawStakeout.DrawStakeoutMode.LINE_STAKEOUT;
            }
            _drawStakeout.setStakeoutMode(drawMode);

            _drawStakeout.setTarget(surveySettings.getTarget());

            _drawStakeout.setTargetLine(surveySettings.getTarget(), surveySettings._target_line1, surveySettings._target_line2);

            _drawStakeout.setCourseUp(surveySettings._stakeoutOrientation);
            // Orientation toggles made in the view reach courseUpChanged.
            _drawStakeout.setOnCourseUpChangeListener(this);
            _drawStakeout.setId(drawId);

            _drawStakeout.setShowCoordinateTrail(surveySettings.isShowStakeoutCoordinateTrail());

            bullEye.addView(_drawStakeout);
            _drawStakeout.invalidate();
        }

        //start 500 ms timer
        if (_timer == null) {
            _timer = new Timer();
            _timerHandler = new Handler();

            _time = 0;

            // Each tick posts to the main thread. _time counts unfinished work: it drops by 500
            // per tick, grows by each update's run time, and ticks are skipped while it exceeds
            // 500. An update taking 1300 ms leaves 1300; the next tick makes 800 and skips, and
            // the one after makes 300 and runs.
            _timer.schedule(new TimerTask() {
                public void run() {


                    if (_timerHandler != null)
                        _timerHandler.post(new Runnable() {
                            public void run() {
                                if (SurveyDebug.shouldWriteSurveyDebug()) {
                                    SurveyDebug.writeSurveyDebug("SurveyingRTK: _time=" + _time);
                                }

                                _time -= 500;


                                if (_time < 0) {
                                    _time = 0;
                                }

                                if (_time > 500)
                                    return;

                                long startTime = System.currentTimeMillis();

                                if (_timerHandler != null) {
                                    // With a total station, every other run also asks for angles
                                    // only.
                                    if (ReceiverModel.isTS()) {
                                        if ((isindex++ % 2) == 0)
                                            updateTSAngle();
                                    }

                                    updateTableAndDraw();
                                }

                                long endTime = System.currentTimeMillis();

                                _time += endTime - startTime;
                            }
                        });
                }
            }, 0, 500);
        }

        ImageButton zoomPlusButton = (ImageButton)findViewById(R.id.buttonZoomPlus);
        if (zoomPlusButton != null) {
            zoomPlusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewIn) {
                    SurveySettings surveySettings = SurveySettings.getInstance();


                    // Plus shows a smaller span (÷1.5) and minus a larger one (×1.5); both turn
                    // auto-target off.
                    double scale = surveySettings._scaleForStakeout / 1.5;
                    setScaleZoom(scale, false);
                }
            });
        }

        ImageButton zoomMinusButton = (ImageButton)findViewById(R.id.buttonZoomMinus);
        if (zoomMinusButton != null) {
            zoomMinusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewIn) {
                    SurveySettings surveySettings = SurveySettings.getInstance();
                    double scale = surveySettings._scaleForStakeout * 1.5;
                    setScaleZoom(scale, false);
                }
            });
        }

        ImageButton zoomTargetButton = (ImageButton)findViewById(R.id.buttonZoomTarget);
        if (zoomTargetButton != null) {
            zoomTargetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewIn) {
                    SurveySettings surveySettings = SurveySettings.getInstance();

                    // The target button keeps the span and turns auto-target on, after which
                    // updateScaleInDrawStakeout adjusts the span to the distance.
                    setScaleZoom(surveySettings._scaleForStakeout, true);
                }
            });

            // Applies the stored span and mode once when the buttons are wired.
            setScaleZoom(surveySettings._scaleForStakeout, surveySettings._isAutoTargetMode);
        }

        ImageButton expandButton = (ImageButton)findViewById(R.id.buttonExpand);
        if (expandButton != null) {
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewIn) {
                    if (_activity != null) {
                        Intent intent = new Intent(_activity, StakeoutActivity.class);
                        intent.putExtra("DialogMode", true);
                        // Opens the separate stakeout dialog with request code 320.
                        startActivityForResult(intent, 320);
                    }
                }
            });
        }
    }

    /**
     * After the bull's-eye switches orientation, labels are refreshed and map tracking follows:
     * mode 2 for course-up, 0 otherwise.
     */
    @Override
    public void courseUpChanged() {
        setStakeoutTextLabels();

        MapLocationServices mapLocationServices = getMapLocationServices();
        if (mapLocationServices != null) {
            SurveySettings instance = SurveySettings.getInstance();
            mapLocationServices.setPositionTracking(instance.getStakeoutOrientation() == SurveySettings.NorthType.COURSE_UP ? 2 : 0);
        }
    }

    /**
     * Both showBullEye and hideBullEye set visibility from _isUseDrawStakeout; showBullEye also
     * reapplies the coordinate-trail setting.
     */
    public void showBullEye() {
        ViewGroup bullEye = (ViewGroup)findViewById(R.id.layoutStakeout);

        if (bullEye != null) {
            bullEye.setVisibility(_isUseDrawStakeout ? View.VISIBLE : View.GONE);
        }

        if (_drawStakeout != null) {
            SurveySettings surveySettings = SurveySettings.getInstance();
            _drawStakeout.setShowCoordinateTrail(surveySettings.isShowStakeoutCoordinateTrail());
        }
    }
    public void hideBullEye() {
        ViewGroup bullEye = (ViewGroup)findViewById(R.id.layoutStakeout);

        if (bullEye != null) {
            bullEye.setVisibility(_isUseDrawStakeout ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * No-op when unchanged; the DrawStakeout view itself is neither built nor removed here.
     */
    public void setUseDrawStakeout(boolean isUseDrawStakeout) {
        if (isUseDrawStakeout == _isUseDrawStakeout)
            return;

        _isUseDrawStakeout = isUseDrawStakeout;
        if (isUseDrawStakeout)
            showBullEye();
        else
            hideBullEye();
    }

    /**
     * Auto-magnet on/off menu of the nearest button. Every choice clears the stored magnet
     * position, so the next update checks the nearest target again.
     */
    public void showNearestModeMenu() {
        View button = getNearestButton();

        PopupMenu popup = new PopupMenu(_activity, button);

        try {
            Field[] fields = PopupMenu.class.getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, Boolean.TRUE);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        popup.inflate(R.menu.nearest_mode);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                SurveySettings surveySettings = SurveySettings.getInstance();
                surveySettings.dropMagnetCoordinates();

                surveySettings._stakeoutAutoMagnetCoordinate = null;

                if (item.getItemId() == R.id.nearestMagnetOn) {
                    surveySettings._stakeoutAutoMagnet = true;
                } else if (item.getItemId() == R.id.nearestMagnetOff) {
                    surveySettings._stakeoutAutoMagnet = false;
                }

                StakeoutRTK.this.updateControlsForNearest();

                return true;
            }
        });
        popup.show();
    }

    /**
     * With auto-magnet on, hides and disables the next and select buttons and picks the nearest
     * target at once. It then labels the nearest button with the target name cut to 10 characters
     * plus "...". Surface mode returns before any change.
     */
    public void updateControlsForNearest() {
        SurveySettings surveySettings = SurveySettings.getInstance();

        View nextButton = null;
        if (surveySettings.isSurfaceStakeout()) {
            return;
        } else {
            nextButton = getNextButton();
        }

        if (nextButton != null) {
            nextButton.setEnabled(!surveySettings._stakeoutAutoMagnet);
            nextButton.setVisibility(!surveySettings._stakeoutAutoMagnet ? View.VISIBLE : View.GONE);
        }

        View buttonSelectPoint = getButtonSelectPoint();
        if (buttonSelectPoint != null) {
            buttonSelectPoint.setEnabled(!surveySettings._stakeoutAutoMagnet);
            buttonSelectPoint.setVisibility(!surveySettings._stakeoutAutoMagnet ? View.VISIBLE : View.GONE);
        }

        if (surveySettings._stakeoutAutoMagnet) {
            nearestTarget();
        }

        String nextName = "";
        if (surveySettings.getTarget() != null && surveySettings.getTarget().name != null) {
            nextName = surveySettings.getTarget().name;
        }

        if (nextName.length() > 10) {
            nextName = nextName.substring(0, 10) + "...";
        }

        String text = _activity != null ? _activity.getString(R.string.text_nearest) : "";

        View nearestButton = getNearestButton();
        String targetName = nextName;
        if (nearestButton instanceof Button) {
            Button b = (Button) nearestButton;
            setTextAndImageForButton(b, surveySettings._stakeoutAutoMagnet ? R.drawable.ic_nearest_auto : 0, text + "\n" + targetName);
        } else if (nearestButton instanceof FloatingActionButton) {
            FloatingActionButton fb = (FloatingActionButton) nearestButton;
            setTextAndImageToFloatingActionButton(fb, surveySettings._stakeoutAutoMagnet ? R.drawable.ic_nearest_auto : R.drawable.next_small_white, targetName);
        }
    }

    public View getNearestButton() {
        return findViewById(R.id.buttonNextNearest);
    }

    public View getNextButton() {
        return findViewById(R.id.buttonNext);
    }

    public Button getButtonSelectPoint() {
        return (Button) findViewById(R.id.buttonSelectPoint);
    }

    /**
     * Prefers layoutBulleye and falls back to layoutStakeout.
     */
    public ViewGroup getBullEyeLayout() {
        ViewGroup bullEye = (ViewGroup) findViewById(R.id.layoutBulleye);
        return bullEye == null ? (ViewGroup) findViewById(R.id.layoutStakeout) : bullEye;
    }

    public View getSurveyButton() {
        if (_isActionInsteadofSurvey) {
            return getActionButton();
        }
        return findViewById(R.id.buttonSurvey);
    }

    public String getNextTargetName() {
        SurveySettings surveySettings = SurveySettings.getInstance();
        return __("next ") + surveySettings.getNextTargetName();
    }

    /**
     * Survey button icon by mode: point target by default, line or arc variants by line method,
     * and the surface icon for surface stakeout.
     */
    public int getStakeoutIcon() {
        SurveySettings surveySettings = SurveySettings.getInstance();
        int imageId = R.drawable.target_small_white;
        SurveySettings.SurveyButton surveyButton = surveySettings._surveyButton;
        if (surveyButton == SurveySettings.SurveyButton.STAKEOUT_LINE) {
            imageId = R.drawable.target_line_small_white;
            SurveySettings.StakeoutLineMethod lineMethod = surveySettings._stakeoutLineMethod;
            if (lineMethod == SurveySettings.StakeoutLineMethod.ARC3) {
                imageId = R.drawable.target_arc3_small_white;
            } else if (lineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_PT
                    || lineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_R) {
                imageId = R.drawable.target_arc2_small_white;
            }
        } else if (surveyButton == SurveySettings.SurveyButton.STAKEOUT_SURFACE) {
            imageId = R.drawable.target_surface_small_white_2;
        }
        return imageId;
    }

    // Collects up to a few job points of each visible layer around the target, excluding the target itself
    public ArrayList getJobPointsAround(Coordinate center, double scale, SelectedPoint excludedPoint) {
        // For each layer shown on the map (survey, catalog, design and TS points), keeps points
        // whose squared grid distance to center is below scale / 2 and which differ from
        // excludedPoint; scale 8 keeps points within 2 units. Each layer stops after 6 points, and
        // the TS layer returns the list at that point. center is expected in grid form.
        JobDB jobDB = JobDB.getInstance();
        ConvertAndFormat convert = ConvertAndFormat.getInstance();
        ArrayList points = new ArrayList<>();
        MapLayers mapLayers = MapSettings.getInstance().getMapLayers();

        if (mapLayers.showSurveyPoints) {
            List surveyPoints = jobDB.getSurveyPoints();
            if (surveyPoints != null) {
                int count = 0;
                for (SurveyObject surveyObject : (List<SurveyObject>) surveyPoints) {
                    if (surveyObject instanceof SurveyPoint) {
                        SurveyPoint surveyPoint = (SurveyPoint) surveyObject;
                        Coordinate c = surveyPoint.getCoordinate();
                        if (c != null && convert.toCWSGrid(c) && center != null) {
                            double dn = c.n() - center.n();
                            double de = c.e() - center.e();
                            if (dn * dn + de * de < scale / 2.0) {
                                SelectedPoint point = new SelectedPoint();
                                point.dataSource = new SelectPointDataSource("Survey",
                                        SelectPointDataSource.DataSourceType.SURVEY);
                                point.setCooordinate(c);
                                point.name = surveyPoint.name;
                                if (!point.equals(excludedPoint)) {
                                    points.add(point);
                                    if (++count > 5) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (mapLayers.showCatalogPoints) {
            List catalogPoints = Catalogs.getInstance().getCatalogPoints();
            if (catalogPoints != null) {
                int count = 0;
                for (CatalogPoint catalogPoint : (List<CatalogPoint>) catalogPoints) {
                    Coordinate c = catalogPoint.getCoordinate().clone();
                    if (c != null && convert.toCWSGrid(c) && center != null) {
                        double dn = c.n() - center.n();
                        double de = c.e() - center.e();
                        if (dn * dn + de * de < scale / 2.0) {
                            SelectedPoint point = new SelectedPoint();
                            point.dataSource = new SelectPointDataSource("Catalog",
                                    SelectPointDataSource.DataSourceType.CATALOG);
                            point.setCooordinate(c);
                            point.name = catalogPoint.name;
                            if (!point.equals(excludedPoint)) {
                                points.add(point);
                                if (++count > 5) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (mapLayers.showDesignPoints) {
            List designPoints = jobDB.getDesignPoints();
            if (designPoints != null) {
                int count = 0;
                for (int i = 0; i < designPoints.size(); i++) {
                    DesignPoint designPoint = (DesignPoint) designPoints.get(i);
                    Coordinate c = designPoint.getCoordinate().clone();
                    if (c != null && convert.toCWSGrid(c) && center != null) {
                        double dn = c.n() - center.n();
                        double de = c.e() - center.e();
                        if (dn * dn + de * de < scale / 2.0) {
                            SelectedPoint point = new SelectedPoint();
                            point.dataSource = new SelectPointDataSource("Design",
                                    SelectPointDataSource.DataSourceType.DESIGN);
                            point.setCooordinate(c);
                            point.name = designPoint.name;
                            if (!point.equals(excludedPoint)) {
                                points.add(point);
                                if (++count > 5) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (mapLayers.showTSPoints) {
            List tsPoints = jobDB.getTSPoints();
            if (tsPoints != null) {
                int count = 0;
                for (int i = 0; i < tsPoints.size(); i++) {
                    TSPoint tsPoint = (TSPoint) tsPoints.get(i);
                    Coordinate c = tsPoint.getCoordinate().clone();
                    if (c != null && convert.toCWSGrid(c) && center != null) {
                        double dn = c.n() - center.n();
                        double de = c.e() - center.e();
                        if (dn * dn + de * de < scale / 2.0) {
                            SelectedPoint point = new SelectedPoint();
                            point.dataSource = new SelectPointDataSource("TS Points",
                                    SelectPointDataSource.DataSourceType.TS);
                            point.setCooordinate(c);
                            point.name = tsPoint.name;
                            if (!point.equals(excludedPoint)) {
                                points.add(point);
                                count++;
                                if (count > 5) {
                                    return points;
                                }
                            }
                        }
                    }
                }
            }
        }

        return points;
    }

    /**
     * Next-button label: a localized prefix plus the next target name cut to 10 characters, so
     * ABCDEFGHIJKL becomes ABCDEFGHIJ...
     */
    public void setNextTargetName() {
        View nextButton = getNextButton();

        SurveySettings surveySettings = SurveySettings.getInstance();

        String nextName = surveySettings.getNextTargetName();

        if (nextName.length() > 10) {
            nextName = nextName.substring(0, 10) + "...";
        }

        String prefix = _activity != null ? _activity.getString(R.string.text_next) : "";

        if (nextButton instanceof Button) {
            ((Button)nextButton).setText(prefix + "\n" + nextName);
        } else if (nextButton instanceof FloatingActionButton) {
            setTextAndImageToFloatingActionButton((FloatingActionButton) nextButton, R.drawable.next_small_white, nextName);
        }
    }

    /**
     * Labels the nearest button with the target nearest to the current grid position, or with an
     * empty name without a working device or position.
     */
    public void updateNearestTargetName() {
        View nearestButton = getNearestButton();

        SurveySettings surveySettings = SurveySettings.getInstance();
        EthernetOrBluetoothConnectedDevice rm = ReceiverModel.getInstance();

        GPSEpoch epoch = SurveyModel.getInstance().getEpoch();

        String nextName = "";
        if ((rm.isWorking()) && epoch != null && (epoch.isHasBLHCoordinate() || epoch.isHasNEHCoordinate())) {
            ConvertAndFormat convert = ConvertAndFormat.getInstance();
            Coordinate c = epoch.getCoordinateClone();
            if (convert.toCWSGrid(c)) {
                nextName = surveySettings.getNearestTargetName(c);
            }
        }

        String prefix = _activity != null ? _activity.getString(R.string.text_nearest) : "";

        String name = nextName;
        if (nearestButton instanceof Button) {
            Button b = (Button) nearestButton;
            setTextAndImageForButton(b, surveySettings._stakeoutAutoMagnet ? R.drawable.ic_nearest_auto : 0, prefix + "\n" + name);
        } else if (nearestButton instanceof FloatingActionButton) {
            FloatingActionButton fb = (FloatingActionButton) nearestButton;
            setTextAndImageToFloatingActionButton(fb, surveySettings._stakeoutAutoMagnet ? R.drawable.ic_nearest_auto : R.drawable.next_small_white, name);
        }
    }

    /**
     * Applies results of screens opened here: 325 point picker, 321 line target, 320 stakeout
     * dialog, 322 surface target, 23 stake survey confirmation. Cancelled results are passed on to
     * the host activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 325) {
            if (resultCode == Activity.RESULT_OK) {
                SelectedPoint target = SelectPoint2Activity.getSelectedPoint();

                setTargetFromMap(target);
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                _activity.setResult(resultCode);
            }
        } else if (requestCode == 321) {
            SurveySettings instance = SurveySettings.getInstance();

            // Target and line points are converted to grid before they are stored back; any failed
            // conversion shows a toast and reports cancel.
            Coordinate target = instance.getTarget() != null ? instance.getTarget().getCoordinate() : null;

            SelectedPoint targetSelectedPoint1 = instance._target_line1;
            Coordinate line1 = targetSelectedPoint1 != null ? targetSelectedPoint1.getCoordinate() : null;

            SelectedPoint targetSelectedPoint2 = instance._target_line2;
            Coordinate line2 = targetSelectedPoint2 != null ? targetSelectedPoint2.getCoordinate() : null;

            boolean isConvertOK1 = true;
            boolean isConvertOK2 = true;
            boolean isConvertOK3 = true;

            if (target != null)
                isConvertOK1 = ConvertAndFormat.getInstance().toCWSGrid(target);

            if (line1 != null)
                isConvertOK2 = ConvertAndFormat.getInstance().toCWSGrid(line1);

            if (line2 != null)
                isConvertOK3 = ConvertAndFormat.getInstance().toCWSGrid(line2);

            if (isConvertOK1 && isConvertOK2 && isConvertOK3) {
                if (instance.getTarget() != null)
                    instance.getTarget().setCooordinate(target);
                if (instance._target_line1 != null)
                    instance._target_line1.setCooordinate(line1);
                if (instance._target_line2 != null)
                    instance._target_line2.setCooordinate(line2);

                instance.setLineStakeoutMode();
                updateValuesForStakeoutTask();

                if (_drawStakeout != null) {
                    _drawStakeout.setTargetLine(instance.getTarget(), instance._target_line1, instance._target_line2);
                    _drawStakeout.invalidate();
                }

                // Reapplying the span refreshes ring labels and nearby points for the new line
                // target.
                setScale(instance._scaleForStakeout);

                if (getMapComponent() != null) {
                    setTargetForFragment();

                    updateValuesForStakeoutTask();
                }

                _activity.setResult(resultCode);
            } else {
                showToast(__("Can't convert coordinate to CWS!"));
                _activity.setResult(Activity.RESULT_CANCELED);
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                _activity.setResult(resultCode);
            }
        } else if ( requestCode == 320) {
            if (resultCode == Activity.RESULT_OK) {
                final SurveySettings instance = SurveySettings.getInstance();
                SelectedPoint target = instance.getTarget();

                if (target != null) {
                    // Puts the current target on the stakeout map after the dialog returns OK.
                    Coordinate ccws = target.getCooordinate().clone();
                    boolean isConvertOK = ConvertAndFormat.getInstance().toWGS84(ccws);

                    if (isConvertOK) {
                        MapComponent mapComponent = getMapComponent();
                        if (mapComponent != null && mapComponent instanceof StakeoutComponent) {
                            ((StakeoutComponent) mapComponent).setStakeTargetType(instance.getStakeoutModeAsInt());
                            ((StakeoutComponent) mapComponent).setStakePosition(target.getCooordinate());
                            updateTargetForTS((StakeoutComponent) mapComponent);
                        }
                    }
                }
            }
        } else if ( requestCode == 322) {
            if (resultCode == Activity.RESULT_OK) {
                SurveySettings surveySettings = SurveySettings.getInstance();
                // Clears the point target, saves the settings and resets the TS throttle for
                // surface stakeout.
                surveySettings.setTarget(null);
                surveySettings.saveSettings(null);

                _lastUpdateTSPositionTime = 0;
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                _activity.setResult(resultCode);
            }
        } else if (requestCode == 23) {
            //When Staking Out
            SurveyModel surveyModel = SurveyModel.getInstance();

            // OK stops the survey, cancel restores the stakeout controls, and result 1 resumes
            // point surveying.
            if (resultCode == Activity.RESULT_OK) {
                if (SurveyDebug.shouldWriteSurveyDebug()) {
                    SurveyDebug.writeSurveyDebug("before stopSurvey StakeoutRTK requestCode == STAKEOUT");
                }
                surveyModel.stopSurvey();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                restoreStakeoutControls();
            } else if (resultCode == 1) {
                surveyModel.resumePointSurveying();
            }
        }
    }

    /**
     * Makes target the point stakeout target. It switches to point mode when needed, saves
     * settings, resets the TS throttle, and updates bull's-eye, map and span. The target is shown
     * on a stakeout map in WGS84 form. Instrument sync and the aim prompt follow only when the
     * target reached that map.
     */
    public void setTargetFromMap(SelectedPoint target) {
        if ((target != null) && (target.getCooordinate() != null)) {
            Coordinate c = target.getCooordinate().clone();
            boolean isConvertOK = true;
            boolean isTargetOnMap = true;

            if (c == null) {
                showToast(__("Can't convert coordinate to CWS!"));
                isConvertOK = false;
            } else {
                target.setCooordinate(c);

                SurveySettings surveySettings = SurveySettings.getInstance();

                surveySettings.setTarget(target);

                if (!surveySettings.isPointStakeout()){
                    surveySettings.setPointStakeoutMode();
                    surveyTypeChanged(surveySettings._surveyButton, SurveySettings.SurveyButton.POINT);
                    updateValuesForStakeoutTask();
                }

                surveySettings.saveSettings(_activity);

                _lastUpdateTSPositionTime = 0;

                if (_drawStakeout != null) {
                    _drawStakeout.setTarget(target);
                    _drawStakeout.invalidate();
                }
                if (getMapComponent() != null) {
                    setTargetForFragment();

                    setStakePosition();

                    updateValuesForStakeoutTask();
                }

                setScale(surveySettings._scaleForStakeout);
            }

            MapComponent mapComponent = getMapComponent();
            if ((mapComponent != null) && (mapComponent instanceof StakeoutComponent)) {
                Coordinate ccws = target.getCooordinate().clone();

                if (ConvertAndFormat.getInstance().toWGS84(ccws)) {
                    StakeoutComponent stakeoutComponent = (StakeoutComponent) mapComponent;

                    int targetType = SurveySettings.getInstance().getStakeoutModeAsInt();
                    stakeoutComponent.setStakeTargetType(targetType);
                    stakeoutComponent.setStakePosition(ccws.clone());
                    updateTargetForTS(stakeoutComponent);
                } else {
                    showToast(__("Can't convert coordinate to WGS84!"));
                    isTargetOnMap = false;
                }
            } else {
                isTargetOnMap = false;
            }

            if (isConvertOK && isTargetOnMap) {
                SurveySettings surveySettings = SurveySettings.getInstance();
                if (surveySettings._ts_stakeout_type == SurveySettings.TSStakeoutType.STAKEOUT_IN_TS) {
                    setTargetToTS();
                }

                aimToTarget();
            }
        } else {
            showToast(__("Wrong selected position!"));
        }
    }

    /**
     * Builds the select-point button text. In point or line mode without a target or its source,
     * the first design point is chosen. The title follows the mode and line method. The name is
     * the target name for points, the defining point names for lines and arcs, or the surface file
     * name; an arc from PC and radius shows "R=" with the PC to PT distance.
     */
    public void setTargetName() {
        TextView targetName = (TextView)getButtonSelectPoint();

        SurveySettings instance = SurveySettings.getInstance();

        if (!instance.isSurfaceStakeout()) {
            if ((instance.getTarget() == null) || (instance.getTarget().dataSource == null)) {
                instance.setFirstDesignPointToTarget();
            }
        }

        if ((instance.getTarget() != null) && (instance.getTarget().dataSource != null)) {
            SelectPointDataSource.typeToString(instance.getTarget().dataSource.type);
        }

        String title = instance.isSurfaceStakeout() ? "Stakeout Surface" : "Stakeout Point";

        if (instance.isLineStakeout()) {
            switch (instance._stakeoutLineMethod) {
                case TWO_POINTS:
                case POINT_AND_AZIMUTH:
                    title = "Stakeout Line";
                    break;
                case ARC2_PC_PT:
                case ARC2_PC_R:
                    title = "Stakeout Arc2";
                    break;
                case ARC3:
                    title = "Stakeout Arc3";
                    break;
            }
        }

        title = __(title);

        String type = "";
        String name = "";

        if (instance.isSurfaceStakeout()) {
            JobDB jobDB = JobDB.getInstance();

            SurfaceTriangles surfaceTriangles = jobDB.getSurfaceTriangles();

            File surfaceFile = surfaceTriangles.getSurfaceFileName();

            name = surfaceFile != null ? surfaceFile.getName() : "";
        } else if (instance.isPointStakeout()) {
            name = instance.getTarget() != null && instance.getTarget().name != null ? instance.getTarget().name : "---";
            type = instance.getTarget() != null && instance.getTarget().dataSource != null ? SelectPointDataSource.typeToString(instance.getTarget().dataSource.type) : "";
        } else {
            // For lines, the type shows the target name only when offsets are used.
            type = instance._hasOffsets ? (instance.getTarget() != null && instance.getTarget().name != null ? instance.getTarget().name : "---") : "";
            name = "---";

            if (instance._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.TWO_POINTS) {
                if ((instance._target_line1 != null) && (instance._target_line1.name != null) && (instance._target_line1.name.length() > 0)) {
                    if ((instance._target_line2 != null) && (instance._target_line2.name != null) && (instance._target_line2.name.length() > 0)) {
                        name = instance._target_line1.name + " - " + instance._target_line2.name;
                    } else {
                        name = "";
                    }
                } else {
                    name = "";
                }
            }
            if (instance._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.POINT_AND_AZIMUTH) {
                if ((instance._target_line1 != null) && (instance._target_line1.name != null) && (instance._target_line1.name.length() > 0)) {
                    ConvertAndFormat convert = ConvertAndFormat.getInstance();
                    name = instance._target_line1.name + "  " + convert.angleToStringUpToSec(instance._target_line_azimuth);
                } else {
                    name = "";
                }
            } else if (instance._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_PT) {
                if ((instance._target_arc2_pc != null) && (instance._target_arc2_pc.name != null) && (instance._target_arc2_pc.name.length() > 0)) {
                    if ((instance._target_arc2_pt != null) && (instance._target_arc2_pt.name != null) && (instance._target_arc2_pt.name.length() > 0)) {
                        name = instance._target_arc2_pc.name + " - " + instance._target_arc2_pt.name;
                    } else {
                        name = "";
                    }
                } else {
                    name = "";
                }
            } else if (instance._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_R) {
                if ((instance._target_arc2_pc != null) && (instance._target_arc2_pc.name != null) && (instance._target_arc2_pc.name.length() > 0)) {
                    String radius = "";
                    if ((instance._target_arc2_pt != null) && (instance._target_arc2_pt.getCooordinate() != null)) {
                        ConvertAndFormat convert = ConvertAndFormat.getInstance();
                        Coordinate cwsPC = instance._target_arc2_pc.getCoordinateClone();
                        Coordinate cwsPT = instance._target_arc2_pt.getCoordinateClone();

                        if (convert.toCWSGrid(cwsPC) && convert.toCWSGrid(cwsPT)) {
                            double r = CoGoMath.InverseTaskDistance(cwsPC, cwsPT);

                            radius = "R=" + convert.heightToString(r);
                        }
                    }
                    name = instance._target_arc2_pc.name + "  " + radius;
                } else {
                    name = "";
                }
            } else if (instance._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC3) {
                if ((instance._target_arc3_1 != null) && (instance._target_arc3_1.name != null) && (instance._target_arc3_1.name.length() > 0)) {
                    if ((instance._target_arc3_2 != null) && (instance._target_arc3_2.name != null) && (instance._target_arc3_2.name.length() > 0)) {
                        if ((instance._target_arc3_3 != null) && (instance._target_arc3_3.name != null) && (instance._target_arc3_3.name.length() > 0)) {
                            name = instance._target_arc3_1.name + " - " + instance._target_arc3_2.name + " - " + instance._target_arc3_3.name;
                        } else {
                            name = "";
                        }
                    } else {
                        name = "";
                    }
                } else {
                    name = "";
                }
            }
        }

        if (targetName != null) {
            String targetText;
            if (_isActionInsteadofSurvey) {
                String extendedName = name;
                // In the action-button layout, title Stakeout Point, name P12 and type X give
                // "Stakeout Point\tP12 (X)".
                if ((name != null) && (name.length() > 0) && !name.equals("---") && (type != null) && (type.length() > 0)) {
                    extendedName += " (" + type + ")";
                }
                targetText = (_isActionInsteadofSurvey ? title + "\t" : title + "\n") + extendedName;
            } else {
                // Otherwise type and name go on two lines.
                targetText = type + "\n" + name;
            }

            targetName.setText(targetText);
        }

        if (!instance.isSurfaceStakeout()) {
            setNextTargetName();

            updateNearestTargetName();
        }
    }

    /**
     * Shows the value rows for the mode. Point mode shows distance and bearing, north/east unless
     * a total station lacks full details, and along/across only with a total station. Line mode
     * shows along/across and the rest only with full details; surface mode hides them all. The
     * button rules at the end override earlier visibility: next hides only for surfaces and is
     * enabled only when a next target exists, and nearest shows only for points.
     */
    public void updateValuesForStakeoutTask() {
        View lineAlongAcross = findViewById(R.id.tableRowLineAlongAcross);
        View lineAlong = findViewById(R.id.tableRowLineAlong);
        View lineAcross = findViewById(R.id.tableRowLineAcross);

        View lineDTT = findViewById(R.id.tableRowLineDTT);
        View lineCTT = findViewById(R.id.tableRowLineCTT);
        View lineNTT = findViewById(R.id.tableRowLineNTT);
        View lineETT = findViewById(R.id.tableRowLineETT);

        SurveySettings instance = SurveySettings.getInstance();

        boolean isPoint = instance.isPointStakeout();
        boolean isLine = instance.isLineStakeout();
        boolean isSurface = instance.isSurfaceStakeout();
        boolean isDetails = instance.getStakeoutInfoDetails() == SurveySettings.StakeoutInfoDetails.ALL;

        if (isPoint) {
            boolean isTSOptimization = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;

            if (lineAlongAcross != null) {
                lineAlongAcross.setVisibility(isTSOptimization ? View.VISIBLE : View.GONE);
            }
            if (lineAlong != null) {
                lineAlong.setVisibility(isTSOptimization ? View.VISIBLE : View.GONE);
            }
            if (lineAcross != null) {
                lineAcross.setVisibility(isTSOptimization ? View.VISIBLE : View.GONE);
            }

            if (lineDTT != null) {
                lineDTT.setVisibility(View.VISIBLE);
            }
            if (lineCTT != null) {
                lineCTT.setVisibility(View.VISIBLE);
            }
            if (lineNTT != null) {
                lineNTT.setVisibility(!isTSOptimization || isDetails ? View.VISIBLE : View.GONE);
            }
            if (lineETT != null) {
                lineETT.setVisibility(!isTSOptimization || isDetails ? View.VISIBLE : View.GONE);
            }
        } else if (isLine) {
            if (lineAlongAcross != null) {
                lineAlongAcross.setVisibility(View.VISIBLE);
            }
            if (lineAlong != null) {
                lineAlong.setVisibility(View.VISIBLE);
            }
            if (lineAcross != null) {
                lineAcross.setVisibility(View.VISIBLE);
            }

            if (lineDTT != null) {
                lineDTT.setVisibility(isDetails ? View.VISIBLE : View.GONE);
            }
            if (lineCTT != null) {
                lineCTT.setVisibility(isDetails ? View.VISIBLE : View.GONE);
            }
            if (lineNTT != null) {
                lineNTT.setVisibility(isDetails ? View.VISIBLE : View.GONE);
            }
            if (lineETT != null) {
                lineETT.setVisibility(isDetails ? View.VISIBLE : View.GONE);
            }
        } else if (isSurface) {
            if (lineAlongAcross != null) {
                lineAlongAcross.setVisibility(View.GONE);
            }
            if (lineAlong != null) {
                lineAlong.setVisibility(View.GONE);
            }
            if (lineAcross != null) {
                lineAcross.setVisibility(View.GONE);
            }

            // The distance row stays visible for surfaces when JMTBranches reports the UI variant
            // tested here.
            if (lineDTT != null && !JMTBranches.isPeterUI()) {
                lineDTT.setVisibility(View.GONE);
            }
            if (lineCTT != null) {
                lineCTT.setVisibility(View.GONE);
            }
            if (lineNTT != null) {
                lineNTT.setVisibility(View.GONE);
            }
            if (lineETT != null) {
                lineETT.setVisibility(View.GONE);
            }
        }

        View nextButon = getNextButton();
        View nearestButton = getNearestButton();

        if (instance.isSurfaceStakeout()) {
            if (nextButon != null) {
                nextButon.setVisibility(View.GONE);
                nextButon.setEnabled(false);
            }
            if (nearestButton != null) {
                nearestButton.setVisibility(View.GONE);
                nearestButton.setEnabled(false);
            }
        } else if (instance.isLineStakeout()) {
            if (nextButon != null) {
                nextButon.setEnabled(instance._hasOffsets);
                nextButon.setVisibility(instance._hasOffsets ? View.VISIBLE : View.GONE);
            }
            if (nearestButton != null) {
                nearestButton.setEnabled(false);
                nearestButton.setVisibility(View.GONE);
            }
        }

        // These final settings override the visibility set just above.
        if (nextButon != null) {
            nextButon.setVisibility(instance.isSurfaceStakeout() ? View.GONE : View.VISIBLE);
        }

        if (nearestButton != null) {
            nearestButton.setVisibility(instance.isPointStakeout() ? View.VISIBLE : View.GONE);
        }

        if (nextButon != null) {
            if (instance.hasNextTarget()) {
                nextButon.setEnabled(true);
            } else {
                nextButon.setEnabled(false);
            }
        }
    }

    /**
     * Short labels on small screens; no change when no stakeout mode is active.
     */
    public void setTargetTypeText() {
        SurveySettings instance = SurveySettings.getInstance();
        Button button = (Button)findViewById(R.id.buttonTargetType);

        if (button != null) {
            int text;

            if (_isSmallScreen) {
                if (instance.isSurfaceStakeout()) {
                    text = R.string.target_surface_small;
                } else if (instance.isLineStakeout()) {
                    text = R.string.target_line_small;
                } else if (instance.isPointStakeout()) {
                    text = R.string.target_point_small;
                } else {
                    return;
                }
            } else {
                if (instance.isSurfaceStakeout()) {
                    text = R.string.target_surface;
                } else if (instance.isLineStakeout()) {
                    text = R.string.target_line;
                } else if (instance.isPointStakeout()) {
                    text = R.string.target_point;
                } else {
                    return;
                }
            }

            button.setText(text);
        }
    }

    /**
     * Scales stakeout texts from the current size of textCoordinateN by the size setting: 0 ÷1.2,
     * 1 unchanged, 2 ÷1.5, 3 ×1.2, 4 ÷1.7; other values keep the size. Nothing changes when that
     * view is missing.
     */
    public void setStakeoutTextAppearance() {
        SurveySettings surveySettings = SurveySettings.getInstance();

        int[] textViewResIds = {
                R.id.textView1,
                R.id.textDTTValue, R.id.textDTT, R.id.textDTTValue, R.id.textDTTTitle, R.id.textDTTValue, R.id.textAlong, R.id.textAlongValue,
                R.id.textAcross, R.id.textAcrossValue, R.id.textNTTTitle, R.id.textNTTValue, R.id.textETTTitle, R.id.textETTValue,
                R.id.textCutFill, R.id.textCutFillValue, R.id.textCTTTitle, R.id.textCTTValue,
                R.id.textView3, R.id.textCTTValue, R.id.textView12, R.id.textCourseValue, R.id.textCourse, R.id.textCourseValue
        };

        TextView textView = (TextView) findViewById(R.id.textCoordinateN);
        if (textView != null) {
            float r = textView.getTextSize();
            int vs = surveySettings.getStakeoutInfoTextSize();
            switch (vs) {
                case 0:
                    r /= 1.2f;
                    break;
                case 1:
                    r *= 1;
                    break;
                case 2:
                    r /= 1.5f;
                    break;
                case 3:
                    r *= 1.2f;
                    break;
                case 4:
                    r /= 1.7f;
                    break;
            }

            for (int i = 0; i < textViewResIds.length; i++) {
                TextView t = (TextView) findViewById(textViewResIds[i]);
                if (t != null)
                    t.setTextSize(r);
            }
        }
    }

    /**
     * Labels use the plain strings when getStakeoutInfoTextLabels is 0 and the signed strings
     * otherwise; with the plus/minus view off, along and across become forward and left.
     */
    public void setStakeoutTextLabels() {
        SurveySettings instance = SurveySettings.getInstance();

        int along = R.string.text_along;
        int across = R.string.text_across;
        int alongSign = R.string.text_along_sign;
        int acrossSign = R.string.text_across_sign;

        if (!instance._stakeoutViewPlusMinus) {
            along = R.string.text_forward;
            across = R.string.text_left;

            alongSign = R.string.text_forward_sign;
            acrossSign = R.string.text_left_sign;
        }

        int[] textViewResIds = {
                R.id.textView1,
                R.id.textDTTValue, R.id.textDTT, R.id.textDTTValue, R.id.textDTTTitle, R.id.textDTTValue, R.id.textAlong, R.id.textAlongValue,
                R.id.textAcross, R.id.textAcrossValue, R.id.textNTTTitle, R.id.textNTTValue, R.id.textETTTitle, R.id.textETTValue,
                R.id.textCutFill, R.id.textCutFillValue, R.id.textCTTTitle, R.id.textCTTValue,
                R.id.textView3, R.id.textCTTValue, R.id.textView12, R.id.textCourseValue, R.id.textCourse, R.id.textCourseValue
        };

        // One label for each label/value pair of textViewResIds, read at index i / 2.
        int[] labels = new int[] {
                R.string.text_dtt, R.string.text_dtt, R.string.text_dtt, along, across,
                R.string.text_ntt, R.string.text_ett, R.string.text_cut,
                R.string.text_ctt, R.string.text_ctt, R.string.text_course, R.string.text_course
        };

        int[] labelsSIgn = new int[] {
                R.string.text_dtt_sign, R.string.text_dtt_sign, R.string.text_dtt_sign,
                alongSign, acrossSign,
                R.string.text_ntt_sign, R.string.text_ett_sign,
                R.string.text_cut_sign, R.string.text_ctt_sign,
                R.string.text_ctt_sign, R.string.text_course_sign,
                R.string.text_course_sign
        };

        int[] l = instance.getStakeoutInfoTextLabels() == 0 ? labels : labelsSIgn;

        // Even positions hold the label views, odd positions their value views
        for (int i = 0; i < textViewResIds.length; i++) {
            TextView t = (TextView) findViewById(textViewResIds[i]);

            if (t != null) {
                if (i % 2 == 0) {
                    int id = l[i / 2];
                    getString(id);
                    t.setText(id);
                }
            }
        }
    }

    /**
     * Puts the current target on the stakeout map when it converts to WGS84; the map receives the
     * unconverted coordinate.
     */
    public void setStakePosition() {
        SurveySettings instance = SurveySettings.getInstance();
        SelectedPoint target = SurveySettings.getInstance().getTarget();

        if (target != null) {
            Coordinate ccws = target.getCooordinate().clone();

            boolean isConvertOK = ConvertAndFormat.getInstance().toWGS84(ccws);

            if (isConvertOK) {
                MapComponent mapComponent = getMapComponent();
                if ((mapComponent != null) && (mapComponent instanceof StakeoutComponent)) {
                    ((StakeoutComponent) mapComponent).setStakeTargetType(instance.getStakeoutModeAsInt());
                    ((StakeoutComponent) mapComponent).setStakePosition(target.getCooordinate());
                    updateTargetForTS((StakeoutComponent) mapComponent);
                }
            }
        }
    }

    /**
     * Shown when the filter rejects and no course exists. Values turn light gray; until data has
     * been shown they read "---" in gray; the course reads "---"; the bull's-eye shows no
     * position.
     */
    public void setTextErrors(boolean show3D, boolean courseOK) {
        TextView textDTTValue = (TextView)findViewById(R.id.textDTTValue);
        TextView textCTTValue = (TextView)findViewById(R.id.textCTTValue);
        TextView textNTTValue = (TextView)findViewById(R.id.textNTTValue);
        TextView textETTValue = (TextView)findViewById(R.id.textETTValue);
        TextView textCutFillValue = (TextView)findViewById(R.id.textCutFillValue);
        TextView textCutFill = (TextView)findViewById(R.id.textCutFill);
        TextView textAlongValue = (TextView)findViewById(R.id.textAlongValue);
        TextView textAlong = (TextView)findViewById(R.id.textAlong);
        TextView textAcrossValue = (TextView)findViewById(R.id.textAcrossValue);
        TextView textAcross = (TextView)findViewById(R.id.textAcross);

        TextView textCoordinateN = (TextView)findViewById(R.id.textCoordinateN);
        TextView textCoordinateE = (TextView)findViewById(R.id.textCoordinateE);
        TextView textCoordinateH = (TextView)findViewById(R.id.textCoordinateH);


        TextView textCourseValue = (TextView)findViewById(R.id.textCourseValue);

        SurveySettings instance = SurveySettings.getInstance();
        boolean isDetails = instance.getStakeoutInfoDetails() == SurveySettings.StakeoutInfoDetails.ALL;

        int color = Color.LTGRAY;

        if (isDetails) {
            if (textDTTValue != null) {
                textDTTValue.setTextColor(Color.LTGRAY);
            }
            if (textNTTValue != null) {
                textNTTValue.setTextColor(Color.LTGRAY);
            }
            if (textETTValue != null) {
                textETTValue.setTextColor(Color.LTGRAY);
            }
        }
        if (textCutFillValue != null) {
            textCutFillValue.setTextColor(Color.LTGRAY);
        }

        if (textAlongValue != null) {
            textAlongValue.setTextColor(Color.LTGRAY);
        }
        if (textAcrossValue != null) {
            textAcrossValue.setTextColor(Color.LTGRAY);
        }

        if (textCoordinateN != null) {
            textCoordinateN.setTextColor(color);
        }
        if (textCoordinateE != null) {
            textCoordinateE.setTextColor(color);
        }
        if (textCoordinateH != null) {
            textCoordinateH.setTextColor(color);
        }

        // Placeholders are written only while _hadTextData is false.
        if (!_hadTextData) {
            String text = "---";

            if (isDetails) {
                if (textDTTValue != null)
                    textDTTValue.setText(text);
                if (textCTTValue != null)
                    textCTTValue.setText(text);
                if (textNTTValue != null)
                    textNTTValue.setText(text);
                if (textETTValue != null)
                    textETTValue.setText(text);
            }
            if (textCutFillValue != null)
                textCutFillValue.setText(text);
            if (textAlongValue != null)
                textAlongValue.setText(text);
            if (textAcrossValue != null)
                textAcrossValue.setText(text);

            color = Color.GRAY;

            if (isDetails) {

                if (textDTTValue != null)
                    textDTTValue.setTextColor(color);
                if (textNTTValue != null)
                    textNTTValue.setTextColor(color);
                if (textETTValue != null)
                    textETTValue.setTextColor(color);
            }
            if (textCutFillValue != null)
                textCutFillValue.setTextColor(color);
            if (textAlongValue != null)
                textAlongValue.setTextColor(color);
            if (textAcrossValue != null)
                textAcrossValue.setTextColor(color);

            if (textCoordinateN != null)
                textCoordinateN.setTextColor(color);
            if (textCoordinateE != null)
                textCoordinateE.setTextColor(color);
            if (textCoordinateH != null)
                textCoordinateH.setTextColor(color);
        }

        if (!courseOK) {
            String text = "---";

            textCourseValue.setText(text);
        }

        if (_drawStakeout != null) {
            _drawStakeout.setNoPositionData();
            _drawStakeout.invalidate();
        }
    }

    /**
     * Writes stakeout values with tolerance colours. Bearing and course turn green within 15°
     * (GNSS) or 3° (total station) of each other, and distances within 0.1. Along and across turn
     * green within 0.15 of their staked values, and cut/fill within 0.15. Without the plus/minus
     * view, magnitudes are shown and the label gives the direction.
     */
    public void setTextsStakeout(StakeoutData stakeoutTextData) {
        TextView textDTTValue = (TextView)findViewById(R.id.textDTTValue);
        TextView textCTTValue = (TextView)findViewById(R.id.textCTTValue);
        TextView textNTTTitle = (TextView)findViewById(R.id.textNTTTitle);
        TextView textNTTValue = (TextView)findViewById(R.id.textNTTValue);
        TextView textETTValue = (TextView)findViewById(R.id.textETTValue);
        TextView textETTTitle = (TextView)findViewById(R.id.textETTTitle);
        TextView textCutFillValue = (TextView)findViewById(R.id.textCutFillValue);
        TextView textCutFill = (TextView)findViewById(R.id.textCutFill);
        TextView textAlongValue = (TextView)findViewById(R.id.textAlongValue);
        TextView textAlong = (TextView)findViewById(R.id.textAlong);
        TextView textAcrossValue = (TextView)findViewById(R.id.textAcrossValue);
        TextView textAcross = (TextView)findViewById(R.id.textAcross);

        TextView textCoordinateN = (TextView)findViewById(R.id.textCoordinateN);
        TextView textCoordinateE = (TextView)findViewById(R.id.textCoordinateE);
        TextView textCoordinateH = (TextView)findViewById(R.id.textCoordinateH);


        TextView textCourseValue = (TextView)findViewById(R.id.textCourseValue);


        ConvertAndFormat convert = ConvertAndFormat.getInstance();
        SurveySettings instance = SurveySettings.getInstance();

        double ctt = stakeoutTextData.cttDeg;
        double dtt = stakeoutTextData.dtt;
        double ntt = stakeoutTextData.ntt;
        double ett = stakeoutTextData.ett;
        double currentCourse = stakeoutTextData.courseDeg;
        boolean isCourseOK = !Double.isNaN(currentCourse);
        boolean isDttOK = !Double.isNaN(dtt);
        boolean isDCOK = !Double.isNaN(stakeoutTextData.dC);
        boolean isCutFillOK = !Double.isNaN(stakeoutTextData.dH);
        double cut = stakeoutTextData.dH;

        int color1 = colorNormal();
        int greenColor = colorOK();

        boolean isLabelFull = instance.getStakeoutInfoTextLabels() == 1;

        boolean isViewPlusMinus = instance._stakeoutViewPlusMinus;

        boolean isStakePoint = instance.isPointStakeout();
        boolean isLine = instance.isLineStakeout();
        boolean isSurface = instance.isSurfaceStakeout();

        boolean isTS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;

        if (!isSurface) {
            boolean isDetails = instance.getStakeoutInfoDetails() == SurveySettings.StakeoutInfoDetails.ALL;

            SurveySettings.NE_AlongAcross mode = instance.getDNDEAlongAccross();

            // Bearing and its colour apply in point mode, or in any mode with full details.
            if (isDetails || isStakePoint) {
                if (textCTTValue != null && !Double.isNaN(ctt)) {
                    String cttText = "---";
                    if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {
                        int cttInt = (int)ctt;
                        cttText = CoordinateFormat.angleIntegerToString(cttInt);
                    } else {
                        cttText = convert.angleToStringUpToSec(ctt);
                    }


                    textCTTValue.setText(cttText);
                }

                // Without dC (no course) bearing and course both use the normal colour.
                if (isDCOK) {
                    boolean isRecieverGNSS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER;
                    double eps = isRecieverGNSS ? 15 : 3; //Degrees

                    // Angle between course and bearing folded into 0..180: 355 and 5 give 350,
                    // then 10, green on GNSS.
                    double dc = Math.abs(currentCourse - ctt);
                    if (dc > 180.0)
                        dc = 360.0 - dc;

                    if (textCTTValue != null) {
                        textCTTValue.setTextColor(dc < eps ? greenColor : color1);
                    }
                    if (textCourseValue != null) {
                        textCourseValue.setTextColor(dc < eps ? greenColor : color1);
                    }
                } else {
                    if (textCTTValue != null) {
                        textCTTValue.setTextColor(color1);
                    }
                    if (textCourseValue != null) {
                        textCourseValue.setTextColor(color1);
                    }
                }
            }

            if (isDetails || isStakePoint) {
                double eps = 0.1; //10 cm

                if (isDttOK) {
                    if (textDTTValue != null) {
                        textDTTValue.setText(convert.heightToStringWithUnits(dtt));
                        textDTTValue.setTextColor(Math.abs(dtt) < eps ? greenColor: color1);
                    }

                    // Precedence makes this (point and not total station) or full details.
                    if (isStakePoint && !isTS || isDetails) {
                        if (mode == SurveySettings.NE_AlongAcross.dNdE) {
                            if (isViewPlusMinus) {
                                if (textNTTValue != null)
                                    textNTTValue.setText(convert.heightToStringWithUnits(ntt));
                                if (textETTValue != null)
                                    textETTValue.setText(convert.heightToStringWithUnits(ett));
                            } else {
                                if (textNTTValue != null)
                                    textNTTValue.setText(convert.heightToStringWithUnits(Math.abs(ntt)));
                                if (textETTValue != null)
                                    textETTValue.setText(convert.heightToStringWithUnits(Math.abs(ett)));
                            }

                            if (textNTTTitle != null) {
                                int id = R.string.text_ntt;
                                if (isViewPlusMinus) {
                                    id = isLabelFull ? R.string.text_ntt_sign : R.string.text_ntt;
                                } else {
                                    if (isLabelFull) {
                                        // Without signs, the label switches between the ntt and
                                        // stt strings by the sign of ntt, while the value is shown
                                        // as a magnitude.
                                        id = ntt > 0 ? R.string.text_ntt_sign : R.string.text_stt_sign;
                                    } else {
                                        id = ntt > 0 ? R.string.text_ntt : R.string.text_stt;
                                    }
                                }
                                textNTTTitle.setText(id);
                            }

                            if (textETTTitle != null) {
                                int id = R.string.text_ntt;
                                if (isViewPlusMinus) {
                                    id = isLabelFull ? R.string.text_ett_sign : R.string.text_ett;
                                } else {
                                    if (isLabelFull) {
                                        id = ett > 0 ? R.string.text_ett_sign : R.string.text_wtt_sign;
                                    } else {
                                        id = ett > 0 ? R.string.text_ett : R.string.text_wtt;
                                    }
                                }
                                textETTTitle.setText(id);
                            }
                            if (textNTTValue != null) {
                                textNTTValue.setTextColor(Math.abs(ntt) < eps ? greenColor : color1);
                            }
                            if (textETTValue != null) {
                                textETTValue.setTextColor(Math.abs(ett) < eps ? greenColor : color1);
                            }
                        } else if (mode == SurveySettings.NE_AlongAcross.ALONG_ACROSS) {
                            if (isViewPlusMinus) {
                                textNTTTitle.setText(isLabelFull ? R.string.text_along_sign : R.string.text_along);
                                textETTTitle.setText(isLabelFull ? R.string.text_across_sign : R.string.text_across);
                            } else {
                                // Labels switch between forward/backward and left/right by the
                                // sign of ahead_back and left_right.
                                boolean isAheadPositive = stakeoutTextData.ahead_back > 0;
                                textNTTTitle.setText(isLabelFull ?
                                        (isAheadPositive ? R.string.text_forward_sign : R.string.text_backward_sign) :
                                        (isAheadPositive ? R.string.text_forward : R.string.text_backward));
                                boolean isLeftPositive = stakeoutTextData.left_right > 0;
                                textETTTitle.setText(isLabelFull ?
                                        (isLeftPositive ? R.string.text_left_sign : R.string.text_right_sign) :
                                        (isLeftPositive ? R.string.text_left : R.string.text_right));
                            }

                            if (isCourseOK) {
                                if (isViewPlusMinus) {
                                    if (textNTTValue != null)
                                        textNTTValue.setText(convert.heightToStringWithUnits(stakeoutTextData.ahead_back));
                                    if (textETTValue != null)
                                        textETTValue.setText(convert.heightToStringWithUnits(stakeoutTextData.left_right));
                                } else {
                                    if (textNTTValue != null)
                                        textNTTValue.setText(convert.heightToStringWithUnits(Math.abs(stakeoutTextData.ahead_back)));
                                    if (textETTValue != null)
                                        textETTValue.setText(convert.heightToStringWithUnits(Math.abs(stakeoutTextData.left_right)));
                                }

                                if (textNTTValue != null) {
                                    textNTTValue.setTextColor(Math.abs(ntt) < eps ? greenColor : color1);
                                }
                                if (textETTValue != null) {
                                    textETTValue.setTextColor(Math.abs(ett) < eps ? greenColor : color1);
                                }
                            } else {
                                if (textNTTValue != null)
                                    textNTTValue.setText(R.string.text_textview);
                                if (textETTValue != null)
                                    textETTValue.setText(R.string.text_textview);

                                if (textNTTValue != null) {
                                    textNTTValue.setTextColor(color1);
                                }
                                if (textETTValue != null) {
                                    textETTValue.setTextColor(color1);
                                }
                            }
                        }
                    }
                } else {
                    if (textDTTValue != null) {
                        textDTTValue.setText("---");
                        textDTTValue.setTextColor(Color.LTGRAY);
                    }
                    if (textNTTValue != null) {
                        textNTTValue.setText("---");
                        textNTTValue.setTextColor(Color.LTGRAY);
                    }
                    if (textETTValue != null) {
                        textETTValue.setText("---");
                        textETTValue.setTextColor(Color.LTGRAY);
                    }
                }
            }

            boolean isValue1OK = !Double.isNaN(stakeoutTextData.along);
            boolean isValue2OK = !Double.isNaN(stakeoutTextData.across);

            // Along/across rows are filled for lines and, with a total station, for points too.
            if (isLine || isTS) {
                if (isValue1OK && isValue2OK) {
                    double v1 = stakeoutTextData.along;
                    double v2 = stakeoutTextData.across;
                    if (isViewPlusMinus) {
                        if (textAlongValue != null)
                            textAlongValue.setText(convert.heightToStringWithUnits(v1));
                        if (textAcrossValue != null)
                            textAcrossValue.setText(convert.heightToStringWithUnits(v2));
                        if (isLabelFull) {
                            if (textAlong != null)
                                textAlong.setText(R.string.text_along_sign);
                            if (textAcross != null)
                                textAcross.setText(R.string.text_across_sign);
                        } else {
                            if (textAlong != null)
                                textAlong.setText(R.string.text_along);
                            if (textAcross != null)
                                textAcross.setText(R.string.text_across);
                        }
                    } else {
                        if (textAlongValue != null)
                            textAlongValue.setText(convert.heightToStringWithUnits(Math.abs(v1)));
                        if (textAcrossValue != null)
                            textAcrossValue.setText(convert.heightToStringWithUnits(Math.abs(stakeoutTextData.across)));

                        if (isLabelFull) {
                            if (textAlong != null)
                                textAlong.setText(v1 > 0 ? R.string.text_forward_sign : R.string.text_backward_sign);
                            // For lines, a positive across value is labelled right, whereas a
                            // positive left_right above means left.
                            if (textAcross != null)
                                textAcross.setText(v2 > 0 ? R.string.text_right_sign : R.string.text_left_sign);
                        } else {
                            if (textAlong != null)
                                textAlong.setText(v1 > 0 ? R.string.text_forward : R.string.text_backward);
                            if (textAcross != null)
                                textAcross.setText(v2 > 0 ? R.string.text_right : R.string.text_left);
                        }
                    }

                    // Colouring needs the along/across differences, which exist only when both
                    // line points have coordinates.
                    if (!Double.isNaN(stakeoutTextData.difAlong) && !Double.isNaN(stakeoutTextData.difAcross)) {
                        double eps = 0.15;
                        if (textAlongValue != null)
                            textAlongValue.setTextColor(Math.abs(stakeoutTextData.difAlong) < eps ? greenColor : color1);
                        if (textAcrossValue != null)
                            textAcrossValue.setTextColor(Math.abs(stakeoutTextData.difAcross) < eps ? greenColor : color1);
                    }
                } else {
                    if (textAlongValue != null)
                        textAlongValue.setText("---");
                    if (textAcrossValue != null)
                        textAcrossValue.setText("---");


                    if (textAlongValue != null)
                        textAlongValue.setTextColor(Color.LTGRAY);
                    if (textAcrossValue != null)
                        textAcrossValue.setTextColor(Color.LTGRAY);
                }
            }
        } else {
            //surface mode
            if ((_isUseDrawStakeout)) {
                String label = "";
                String value = "---";
                int color = Color.LTGRAY;

                // Positive dH picks the fill label, zero or negative the cut label; the colour is
                // green below 0.15 in magnitude, red otherwise.
                if (isCutFillOK) {
                    label = getString(instance.getStakeoutInfoTextLabels() == 0 ?
                            (cut > 0 ? R.string.text_fill : R.string.text_cut) :
                            (cut > 0 ? R.string.text_fill_sign : R.string.text_cut_sign));

                    value = convert.heightToStringWithUnits(Math.abs(cut));

                    color = Math.abs(cut) < 0.15 ? Color.GREEN : Color.RED;
                }

                if (_drawStakeout != null) {
                    _drawStakeout.setDH(cut, value, label, color);
                    _drawStakeout.invalidate();
                }
            }

            MapComponent mapComponent = getMapComponent();
            if ((mapComponent != null) && (mapComponent instanceof StakeoutComponent)) {
                // Highlights the surface triangle under the current position on the map.
                int currentSurfaceTriangle = SurveyModel.getInstance().getCurrentSurfaceTriangle();
                ((StakeoutComponent) mapComponent).setCurrentSurfaceTriangle(currentSurfaceTriangle);
            }
        }

        // Cut/fill row for all modes; in point and line modes dH is target height minus position
        // height.
        if (textCutFill != null) {
            if (isCutFillOK) {
                int id = 0;
                id = instance.getStakeoutInfoTextLabels() == 0 ? (cut > 0 ? R.string.text_fill : R.string.text_cut) :
                        (cut > 0 ? R.string.text_fill_sign : R.string.text_cut_sign);
                textCutFill.setText(id);

                textCutFillValue.setText(convert.heightToStringWithUnits(Math.abs(cut)));

                textCutFillValue.setTextColor(Math.abs(cut) < 0.15 ? greenColor : color1);
            } else {
                textCutFillValue.setText("---");
            }
        }
    }

    /**
     * Counter for the every-other-run TS angle request in the refresh loop.
     */
    public int isindex = 0;

    /**
     * Shows levels on the map and moves the level view over the position. It runs only when
     * compass and levels are shown, a receiver or controller source applies, and both are
     * calibrated. Levels come from the controller when that source is selected, otherwise from the
     * receiver, and are applied only when hasQ is set.
     */
    public void updateCompassAndLevels(MapLocationServices mapLocationServices, MapComponent mapComponent, GPSEpoch epoch, Coordinate ccws) {
        SurveySettings surveySettings = SurveySettings.getInstance();
        boolean isUseCompassAndLevels = surveySettings.isShowCompassAndLevels();

        boolean isUseLevelsAndCompassFromReceiver =
                (surveySettings.isCompassAndLevelsAvailableInReceiver() && surveySettings.isUseCompassAndLevelsFromReceiver()) ||
                        (surveySettings.isCompassAndLevelsAvailableInController()) || surveySettings.isUseCompassAndLevelsFromController();

        isUseCompassAndLevels = isUseCompassAndLevels && isUseLevelsAndCompassFromReceiver;

        isUseCompassAndLevels = isUseCompassAndLevels && surveySettings.isLevelsCalibratedOK() && surveySettings.isCompassCalibratedOK();

        if (!isUseCompassAndLevels) {
            return;
        }

        if (epoch != null) {
            LevelQ levelQ = epoch.levelq_receiver;
            if (surveySettings.isUseCompassAndLevelsFromController()) {
                levelQ = epoch.levelq_controller;
            }

            if ((levelQ != null) && levelQ.hasQ) {
                if (mapLocationServices != null) {
                    mapLocationServices.setLevels(levelQ);
                }
            }

            DrawLevels levelView = (DrawLevels)findViewById(R.id.levelView);
            if (levelView != null && ccws != null && mapComponent != null) {
                Point screenPt = mapComponent.convertToScreen(ccws);
                // Centres the level view on the position's screen point.
                levelView.setX(screenPt.x - levelView.getWidth() / 2);
                levelView.setY(screenPt.y - levelView.getHeight() / 2);
            }
        }

    }

    /**
     * Falls back to the action button in layouts without a floating average button.
     */
    public View getAverageButton() {
        View averageButton = findViewById(R.id.buttonAverageFab);
        if (averageButton != null)
            return averageButton;
        return getActionButton();
    }

    public boolean isUseDrawStakeout() {
        return _isUseDrawStakeout;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Keeps the latest accelerometer and magnetometer vectors. Once both exist and a rotation
     * matrix can be built, it stores orientation[0] in degrees as _azimuth.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values;
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = event.values;
        }

        if (mGravity != null && mGeomagnetic != null) {

            float R[] = new float[9];
            float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);

            if (success) {

                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);

                _azimuth = DEG2RAD.Rad2Deg(orientation[0]);// orientation contains: azimut, pitch and roll

            }
        }
    }
}
