package com.eldenia.survey.old;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.eldenia.cogomath.StakeoutMath;
import com.eldenia.cogomath.StakeoutTaskResult;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.StakePosition;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.map.google.StakeoutCMapFragment;
import com.eldenia.map.osm.StakeoutOsmMapFragment;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.map.yandexv3.JavadY3MapFragment;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.survey.CoordsPickerDialog;
import com.eldenia.survey.R;
import com.eldenia.survey.StakeoutLineTargetActivity;
import com.eldenia.survey.StakeoutRTK;
import com.eldenia.survey.StakeoutSettingsActivity2;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.dialogs.ListMultiChooserDialog;
import com.eldenia.utils.fortmats.CoordinateFormat;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TrajectoryMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.eldenia.utils.ringtone.JavadRingtoneManager;
import com.opendesign.android.TeighaDWGJni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MapStakeoutActivity extends BaseSurveyStakeoutActivityWithMapAndImport implements SensorEventListener, CoordsPickerDialog.CoordsPickerListener, MapItemClickListener
{
    /**
     * Converts using the horizontal physical dpi rather than the logical density: with xdpi 320
     * and the 160 baseline, 1 dp gives round(1 * 2.0) = 2 px. setMapFragment passes dpToPx(1) to
     * the DWG renderer as its screen scale.
     */
    public int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Obtained from StatusBarUpdater.getInstance() and connected to this activity in onResume;
     * onPause disconnects it when it is non-null.
     */
    public StatusBarUpdater _status_bar_updater;

    /**
     * Text colour for the readout panel and the colour that out-of-tolerance values fall back to
     * in updateText. setMapFragment sets it to white on a black theme or with the DWG map, and to
     * black otherwise.
     */
    public int _defaultColor = Color.WHITE;

    /**
     * When false, the next resetPointsAndMarkers skips sending the stored target's position to the
     * map once; both branches of that method set it back to true afterwards.
     */
    public boolean setTarget = true;

    /**
     * Phone sensors looked up in onCreate; getDefaultSensor returns null on a device without that
     * sensor type. They are registered in onResume and unregistered in onPause.
     */
    public Sensor mAccelerometer;
    public Sensor mMagneticField;
    public SensorManager mSensorManager;

    /**
     * Layer visibility flags toggled by the Map Objects dialog. Being static, they are shared by
     * every instance and keep their values across activity recreation within the process.
     * showTSPoints has no dialog entry and is read only in the non-Google branch of
     * resetPointsAndMarkers.
     */
    public static boolean showSurveyPoints = true;
    public static boolean showDesignPoints = true;
    public static boolean showTSPoints = true;
    public static boolean showComplexObjects = true;
    public static boolean showSurfaceTriangles = true;


    /**
     * Finds the first occurrence of tag and parses the text up to the next double quote as a
     * number, after turning a decimal comma into a point: a tag ending in VALUE=" followed by 0,5"
     * gives 0.5. Returns NaN when the tag or the closing quote is absent, and 0.0 when the text
     * does not parse. The tag must include the opening quote, because the value is taken from
     * right after the tag.
     */
    public double extractXMLTag(String xml, String tag)
    {
        int idx = xml.indexOf(tag);
        if (idx==-1) return Double.NaN;

        int idx2 = xml.indexOf('\"', idx+tag.length());

        if (idx2==-1) return Double.NaN;

        String value = xml.substring(idx+tag.length(), idx2).trim();

        try
        {
            value = value.replace(",", ".");
            return Double.parseDouble(value);
        }
        catch (NumberFormatException e) {}

        return 0.0;
    }

    /**
     * Builds the next-target menu title by prefixing the settings' next target name with the
     * string from __("next ").
     */
    public String getNextTargetName()
    {
        SurveySettings s = SurveySettings.getInstance();

        String name = s.getNextTargetName();

        return __("next ")+name;
    }

    /**
     * Rotation read from the coordinate system XML in onCreate; resetPointsAndMarkers treats it as
     * radians and converts it to degrees for the Google map bearing, so 0.5 gives about 28.65°. It
     * stays 0 when the XML has no localization project.
     */
    public double localizationRotation;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_map_stakeout);

        // Keeps the display on while this activity is in front, so the stakeout readouts stay
        // visible without touching the screen.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        localizationRotation = 0;

        ConvertAndFormat conv = ConvertAndFormat.getInstance();

        // Only a coordinate system carrying a localization project supplies a rotation.
        // extractXMLTag can yield NaN when the ROTATION attribute is missing, or 0.0 when its
        // value is unreadable.
        if (conv.getCWS().xml.indexOf("<LOCALIZATION_PROJECT")!=-1)
        {
            localizationRotation = extractXMLTag(conv.getCWS().xml, "NAME=\"ROTATION\" VALUE=\"");
        }

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagneticField = mSensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Runs once per activity creation, ahead of onResume, where setLevelsForMapFragment later
        // reads the compass and level settings.
        SurveyModel m = SurveyModel.getInstance();
        m.checkCompassAndLevels();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The next-target item is kept only when the settings report a next target, and its title
        // then shows that target's name via getNextTargetName.
        boolean result = super.onCreateOptionsMenu(menu, R.menu.map_stakeout);

        if (result)
        {
            SurveySettings settings = SurveySettings.getInstance();
            if (settings.hasNextTarget())
            {
                MenuItem item = menu.findItem(R.id.stakeout_next_target);
                if (item != null)
                {
                    item.setTitle(getNextTargetName());
                }
            }
            else
            {
                menu.removeItem(R.id.stakeout_next_target);
            }
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs each time the menu is shown. It restores the next-target item that
        // onCreateOptionsMenu or an earlier call may have removed, adding it at order 1 with its
        // icon. It also refreshes the title, since stakeout_next_target changes the next target.
        SurveySettings settings = SurveySettings.getInstance();

        if (settings.hasNextTarget())
        {
            MenuItem item = menu.findItem(R.id.stakeout_next_target);
            if (item == null)
            {
                item = menu.add(0, R.id.stakeout_next_target, 1, R.string.string_next_target);
                item.setIcon(R.drawable.next_line_target);
            }
            item.setTitle(getNextTargetName());
        }
        else
        {
            menu.removeItem(R.id.stakeout_next_target);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // While StakeoutActivity reports itself active, this resume returns before connecting the
        // status bar, registering sensors or starting the epoch timer, so no epoch processing
        // happens in this activity.
        if (StakeoutActivity.isActive())
            return;

        _status_bar_updater = StatusBarUpdater.getInstance();
        _status_bar_updater.connectToActivity(this, null);

        Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (f == null || !(f instanceof StakeoutCMapFragment) || !(f instanceof JavadY3MapFragment) || !(f instanceof StakeoutOsmMapFragment))
        {
            setMapFragment();
        }

        // Both sensors feed onSensorChanged at the normal rate; unregisterListener(this) in
        // onPause removes this listener for both.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mMagneticField, SensorManager.SENSOR_DELAY_NORMAL);

        // The along/across rows are shown or hidden for the current stakeout mode before the first
        // epoch arrives.
        updateControlValuesForStakeoutTargetMode();

        ReceiverModel.getInstance();

        // Loads map content and the stake target into whichever fragment is now in the map
        // container.
        resetPointsAndMarkers();

        Fragment fr = getSupportFragmentManager().findFragmentById(R.id.map);

        // With the DWG fragment the readout text is recoloured gray after setMapFragment painted
        // it with _defaultColor.
        if (fr instanceof JavadTeighaMapFragment)
        {
            setTextFontColor(Color.GRAY);
        }

        // _time accumulates how far ticks ran beyond one second. The Handler is created here on
        // the main thread, so the posted runnables, and with them processEpoch and every view
        // update, run on the UI thread.
        _time = 0;
        _timerEpochHandler = new Handler();

        _timer = new Timer();
        // The Timer fires on its own background thread every 1000 ms, starting at once. It only
        // posts work, and checks the handler first because onPause clears it before cancelling the
        // timer.
        _timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                if (_timerEpochHandler != null)
                {
                    _timerEpochHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            if (_time >= 0)
                            {
                                // Measures how long this tick's processing took: a run of 1250 ms
                                // gives dt = 250, which is logged and added to _time; runs under
                                // one second leave _time unchanged.
                                long start_time = System.currentTimeMillis();

                                ReceiverModel m = ReceiverModel.getInstance();

                                // Epochs are read only while the receiver model reports it is
                                // working; otherwise the tick changes nothing on screen.
                                if (m.isWorking())
                                {
                                    GPSEpoch e = m.getEpoch();

                                    Log.d("Stakeout", "processEpoch");

                                    processEpoch(e);
                                }

                                long idle = System.currentTimeMillis() - start_time;
                                long dt = idle - 1000;

                                if (dt > 0)
                                {
                                    Log.d("Process Epoch", "dt=" + dt);
                                    _time += dt;
                                }
                            }
                            else
                            {
                                // Counts _time down by one tick and clamps it at zero.
                                _time -= 1000;

                                if (_time < 0)
                                    _time = 0;
                            }
                        }
                    });
                }
            }
        }, 0, 1000);

        // Recentres the map on the current position when the fragment supports location services;
        // this replaces the equivalent listener that setMapFragment installs on the same button.
        View locButton = findViewById(R.id.locButton);
        if (locButton != null)
        {
            locButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Fragment f = getSupportFragmentManager().findFragmentById(R.id.map);
                    if (f instanceof MapLocationServices)
                    {
                        ((MapLocationServices) f).moveToCurrentLocation();
                    }
                }
            });
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Clearing the handler first means a timer tick that reads it afterwards posts nothing,
        // even if the tick fires before cancel takes effect.
        _timerEpochHandler = null;

        if (_timer != null)
        {
            _timer.cancel();
            _timer = null;
        }

        mSensorManager.unregisterListener(this);


        // Unregister from the sensor updates
        mSensorManager.unregisterListener(this);

        // Detaches the status bar updater only when onResume got far enough to obtain it.
        if (_status_bar_updater != null)
            _status_bar_updater.disconnectFromActivity();
    }

    @Override
    public boolean onTouchEvent(MotionEvent me)
    {
        return super.onTouchEvent(me);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        if (item.getItemId() == R.id.stakeout_settings)
        {
            Intent intent = new Intent(this, StakeoutSettingsActivity2.class);
            startActivity(intent);
            return true;
        }
        else
        if (item.getItemId() == R.id.point_list)
        {
            SurveySettings settings = SurveySettings.getInstance();

            // Resets SelectPoint2Activity's project and IP to null, then opens the picker in
            // design-only target-selection mode. The current target's name preselects a point,
            // with "---" when there is none, and the result returns under request code 225.
            SelectPoint2Activity.setProjectAndIP(null, null);

            Intent pointsActivity = new Intent(this, SelectPointActivityIdenticalPoints.class);

            pointsActivity.putExtra("SelectOnly", "yes");
            pointsActivity.putExtra("SelectType", "design");
            pointsActivity.putExtra("PointName", settings.getTarget()!=null ? settings.getTarget().name : "");
            pointsActivity.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());

            pointsActivity.putExtra("SelectedPointName", settings.getTarget()!=null ? settings.getTarget().name : "---");
            pointsActivity.putExtra("SelectMode", "TARGET");
            pointsActivity.putExtra("InitMap", false);

            startActivityForResult(pointsActivity, 225);

            return true;
        }
        else
        if (item.getItemId() == R.id.stakeout_new_point)
        {
            SurveySettings settings = SurveySettings.getInstance();

            // The picker opens at the current target's coordinate, or with none when no target is
            // set; the chosen value comes back through onDialogPositiveClick.
            Coordinate initialCoordinate = null;

            SelectedPoint currentTarget = settings.getTarget();

            if (currentTarget != null)
                initialCoordinate = currentTarget.getCooordinate();

            CoordsPickerDialog dlg = new CoordsPickerDialog(this);

            dlg.setInitialCoordinate(initialCoordinate);
            dlg.show(getSupportFragmentManager(), "");

            return true;
        }
        else
        if (item.getItemId() == R.id.stakeout_line)
        {
            Intent pointsActivity = new Intent(this, StakeoutLineTargetActivity.class);

            // With the DWG fragment the line target screen gets InitMap false; its result returns
            // under request code 221.
            Fragment fr = getSupportFragmentManager().findFragmentById(R.id.map);

            if (fr instanceof JavadTeighaMapFragment)
                pointsActivity.putExtra("InitMap", false);

            startActivityForResult(pointsActivity, 221);

            return true;
        }
        else
        if (item.getItemId() == R.id.stakeout_next_target)
        {
            // Advances the stored target to the next one and moves the map's stake marker to it.
            SurveySettings settings = SurveySettings.getInstance();
            settings.nextTarget();

            setStakePosition();

            return true;
        }
        else
        if (item.getItemId() == R.id.stakeout_eye)
        {
            // Opens StakeoutActivity in dialog mode; on RESULT_OK under code 220 the current
            // target is pushed back into this map.
            Intent intent = new Intent(this, StakeoutActivity.class);

            intent.putExtra("DialogMode", true);

            startActivityForResult(intent, 220);

            return true;
        }
        else
        if (item.getItemId() == R.id.action_map_provider)
        {
            showMapProviderActivity();

            return true;
        }
        else
        if (item.getItemId() == R.id.action_import)
        {
            showImportActivity(this);

            return true;
        }
        else
        if (item.getItemId() == R.id.action_layers)
        {
            // Dialog indices 0 to 3 match the four labels in order, and the preselected set
            // mirrors the static flags. Each toggle writes one flag and reloads the map at once,
            // so the change shows while the dialog is still open.
            ArrayList<Integer> checked_items = new ArrayList<>();

            if (showSurveyPoints) checked_items.add(0);
            if (showDesignPoints) checked_items.add(1);
            if (showComplexObjects) checked_items.add(2);
            if (showSurfaceTriangles) checked_items.add(3);

            ListMultiChooserDialog dlg = new ListMultiChooserDialog(__("Map Objects"),
                    Arrays.asList("Survey Points", "Design Points", "Drawings", "Surface Triagles"),
                    checked_items, new ListMultiChooserDialog.ParamRunnable() {
                @Override
                public void run(int selected, boolean def) {
                    if (selected == 0)
                        showSurveyPoints = def;
                    else
                    if (selected == 1)
                        showDesignPoints = def;
                    else
                    if (selected == 2)
                        showComplexObjects = def;
                    else
                    if (selected == 3)
                        showSurfaceTriangles = def;

                    resetPointsAndMarkers();
                }
            });

            dlg.show(getSupportFragmentManager(), "");

            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data)
    {
        super.onActivityResult( requestCode, resultCode, data );

        // The picked point is converted to the working grid in place and only then becomes the
        // target in point mode; if conversion fails the target is left as it was and a toast is
        // shown.
        if ((requestCode == 225) && (resultCode == Activity.RESULT_OK))
        {
            SelectedPoint p = SelectPoint2Activity.getSelectedPoint();

            Coordinate coord = p.getCooordinate();

            if (ConvertAndFormat.getInstance().toCWSGrid(coord))
            {
                p.setCooordinate(coord);

                SurveySettings settings = SurveySettings.getInstance();
                settings.setPointStakeoutMode();
                settings.setTarget(p);

                // setTargetForFragment sends the mode type, position and any line,
                // setStakePosition resends the position as a WGS84 copy, and the visibility update
                // hides the along/across rows for point mode.
                setTargetForFragment();
                setStakePosition();
                updateControlValuesForStakeoutTargetMode();
            }
            else
            {
                showToastLong(__("Can't convert coordinates!"));
            }
        }

        // Only the mode is switched here; the target and line drawn are whatever SurveySettings
        // already holds. The toast appears when setTargetForFragment returns false, for example
        // when no target coordinate exists.
        if (requestCode == 221)
        {
            if (resultCode == RESULT_OK)
            {
                SurveySettings settings = SurveySettings.getInstance();

                settings.setLineStakeoutMode();

                if (!setTargetForFragment())
                {
                    Toast.makeText(this, __("Can't convert coordinates!"), Toast.LENGTH_LONG).show();
                }

                updateControlValuesForStakeoutTargetMode();
            }
        }
        else
        if ((requestCode == 220) && (resultCode == Activity.RESULT_OK))
        {
            // On return from the dialog-mode stakeout screen, the WGS84 clone serves only as a
            // conversion check; the fragment receives the stored target coordinate itself.
            SelectedPoint target = SurveySettings.getInstance().getTarget();

            if (target != null)
            {
                Coordinate coord = target.getCooordinate().clone();

                if (ConvertAndFormat.getInstance().toWGS84(coord))
                {
                    Fragment fr = getSupportFragmentManager().findFragmentById(R.id.map);

                    if (fr instanceof StakeoutComponent)
                    {
                        StakeoutComponent stakeout_fragment = (StakeoutComponent) getSupportFragmentManager().findFragmentById(R.id.map);

                        int type = SurveySettings.getInstance().getStakeoutModeAsInt();

                        stakeout_fragment.setStakeTargetType(type);
                        stakeout_fragment.setStakePosition(target.getCooordinate());

                        StakeoutRTK.updateTargetForTS(stakeout_fragment);
                    }
                }
            }
        }
    }


    /**
     * Cached by setLevelsForMapFragment; updateCompassAndLevels forwards level data only while all
     * three are true.
     */
    public boolean isLevelsEnabled = false;
    public boolean isLevelsCalibrated = false;
    public boolean isShowLevels = false;

    /**
     * Acts only on fragments implementing MapLocationServices and ignores anything else. Levels
     * count as enabled when the receiver has compass and levels or the controller's are used, as
     * calibrated only when both levels and compass are, and are drawn only when enabled and
     * switched on in settings.
     */
    public void setLevelsForMapFragment(Object fragment)
    {
        if (fragment instanceof MapLocationServices)
        {
            MapLocationServices current_fragment = (MapLocationServices) fragment;

            ReceiverModel rm = ReceiverModel.getInstance();
            SurveySettings s = SurveySettings.getInstance();
            SurveyModel m = SurveyModel.getInstance();

            isLevelsEnabled = s.isCompassAndLevelsAvailableInReceiver() || s.isUseCompassAndLevelsFromController();
            isLevelsCalibrated = s.isLevelsCalibratedOK() && s.isCompassCalibratedOK();
            isShowLevels = s.isShowCompassAndLevels();

            if (isLevelsEnabled && isShowLevels)
            {
                // The tilt limit depends on whether positions are corrected by levels: the
                // corrected maximum with correction on, the uncorrected maximum otherwise.
                double max = s.getDoPositionCorrectionByLevels()?s.getMaximumCorrectedTiltAngle():s.getMaximumUncorrectedTiltAngle();
                current_fragment.setLevelsSettings(isLevelsCalibrated, s.getDoPositionCorrectionByLevels(), s.isRejectEpochsByLevel(), m.isLiftAndTiltActivated(), max);
                current_fragment.showLevels(true);
            }
            else
            {
                current_fragment.showLevels(false);
            }
        }
    }

    /**
     * Bookkeeping for the once-a-second epoch loop started in onResume and stopped in onPause.
     */
    public long _time;
    public Handler _timerEpochHandler;
    public Timer _timer;

    public void processEpoch(final GPSEpoch e)
    {
        // Null epochs, such as when the receiver has none yet, are ignored.
        if (e == null)
            return;

        GPSEpoch epoch = e;

        SurveySettings settings = SurveySettings.getInstance();

        // Course in degrees from the epoch; it is shown truncated to a whole degree in textView12
        // and passed to the map marker.
        final double course = settings.computeCourseDeg(epoch);

        // updateText ends by writing "---" into textView12, so the course is written after it to
        // be the value left on screen.
        updateText();

        TextView text = findViewById(R.id.textView12);
        text.setText(CoordinateFormat.angleIntegerToString((int) course));

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.map);
        if (f instanceof MapLocationServices)
        {
            final MapLocationServices current_fragment = (MapLocationServices) getSupportFragmentManager().findFragmentById(R.id.map);

            double dtt = settings.getDtt(epoch);

            // A non-empty message from checkEpoch plays the configured ringtone and shows the
            // location marker as WRONG instead of moving it; a null or empty message lets the
            // position through.
            final String message = settings.checkEpoch(epoch, dtt);
            boolean hideLocation = false;

            if (message != null && message.length() > 0)
            {
                JavadRingtoneManager.getInstance().playSettingsRingtone(message);
                hideLocation = true;
            }

            if (!hideLocation) {
                // In line stakeout without offsets, the epoch position is converted to grid and
                // re-referenced against the two line points with the configured height mode. When
                // StakeoutreRefrenceTask returns true, res replaces the target through setTarget2,
                // which keeps its name and code, so the target can change on every such epoch.
                // Both line points and a current target must exist here.
                if (settings.isLineStakeout())
                if (!settings._hasOffsets)
                {
                    final Coordinate crd = epoch.getCoordinate();

                    if (crd != null)
                    {
                        ConvertAndFormat conv = ConvertAndFormat.getInstance();

                        conv.toCWSGrid(crd);

                        Coordinate crd2 = crd.clone();

                        Coordinate res = crd.clone();

                        if (StakeoutMath.StakeoutreRefrenceTask(settings._target_line1.getCooordinate(), settings._target_line2.getCooordinate(),
                                crd2, settings.getStakeoutLineHeightComputationModeIndex(), res))
                        {
                            // copy back reference for current coordinate (res)
                            setTarget2(res);
                        }
                    }
                }

                // The coordinate is fetched again and converted to WGS84 for the marker; if
                // conversion fails, the marker keeps its previous position and visibility.
                Coordinate crd = epoch.getCoordinate();

                if (crd != null) {
                    if (ConvertAndFormat.getInstance().toWGS84(crd)) {

                        current_fragment.setPositionAndDirection(crd.lat(), crd.lon(), course);
                        current_fragment.setLocationHidden(MapLocationServices.LocationVisibility.VISIBLE);
                    }
                }
            } else
            {
                current_fragment.setLocationHidden(MapLocationServices.LocationVisibility.WRONG);
            }

            // Level data is forwarded on every epoch processed for a location fragment, whether
            // the position was shown or rejected.
            updateCompassAndLevels(current_fragment, epoch);
        }
    }


    /**
     * Rebuilds map content from JobDB. Survey, design and, outside the Google fragment, TS points
     * are merged into one MapItem list by the static flags. Drawings are passed only when shown,
     * and surface triangles only in surface stakeout with their layer on. The Google fragment
     * finishes in getMapAsync once its map is ready; other MapComponent fragments are updated
     * immediately.
     */
    @Override
    public void resetPointsAndMarkers()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.map);
        if (fragment instanceof StakeoutCMapFragment)
        {
            StakeoutCMapFragment current_fragment = (StakeoutCMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

            final JobDB db = JobDB.getInstance();

            ArrayList<MapItem> points = new ArrayList<MapItem>();

            if (showSurveyPoints)
                points.addAll(ListConverter.convertToMapItemArrayList(db.getSurveyPoints()));

            if (showDesignPoints)
                points.addAll(ListConverter.convertToMapItemArrayList(db.getDesignPoints()));

            setLevelsForMapFragment(current_fragment);

            current_fragment.setMapListener(db);

            current_fragment.setPoints(points, showComplexObjects?db.getComplexItems():null, SurveySettings.getInstance().isSurfaceStakeout() && showSurfaceTriangles?db.getSurfaceTriangleMesh():null, null);

            MapSettings mapSettings = MapSettings.getInstance();

            current_fragment.setDrawTexts(mapSettings.isDrawTextNames(),
                    mapSettings.isDrawTextCodes(), mapSettings.isDrawTextHeights(), mapSettings.isDrawTextDescriptions());
            // Clicks on a marker's info window come back to onMapItemWindowClick.
            current_fragment.setMapItemClickListener(this);

            final StakeoutCMapFragment mapFragment = current_fragment;

            // Everything below needs the GoogleMap, so it runs in the ready callback, which may
            // fire after this method has returned; that is why setTarget is reset inside the
            // callback in this branch.
            current_fragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap)
                {
                    Log.d("Stakeout", "mapFragment.getMapAsync");

                    mapFragment.refreshStakeoutMarkers();

                    mapFragment.setBearingAngle(localizationRotation * 180.0 / Math.PI);

                    SelectedPoint target = SurveySettings.getInstance().getTarget();

                    // Sends the stored grid coordinate only when a target with a coordinate exists
                    // and setTarget is true.
                    if (target != null && target.getCooordinate() != null && setTarget)
                    {
                        target.getCooordinate().clone();

                        mapFragment.setStakePosition(target.getCooordinate());
                    }

                    setTarget = true;

                    // Shows the last known receiver position right away, with direction 0, when
                    // checkEpoch returns null and WGS84 conversion works. Any non-null message
                    // plays the ringtone instead, so unlike processEpoch an empty message also
                    // keeps the position off the map.
                    ReceiverModel rm = ReceiverModel.getInstance();

                    GPSEpoch e = rm.getEpoch();

                    if (e != null)
                    {
                        SurveySettings s = SurveySettings.getInstance();

                        String message = s.checkEpoch(e, s.getDtt(e));

                        if (message == null)
                        {
                            Coordinate coord = e.getCoordinate();

                            if (coord != null)
                            if (ConvertAndFormat.getInstance().toWGS84(coord))
                    {
                        double lat = coord.lat();
                        double lon = coord.lon();

                        mapFragment.setPositionAndDirection(lat, lon, 0);
                    }
                        }
                        else
                        {
                            JavadRingtoneManager.getInstance().playSettingsRingtone(message);
                        }
                    }
                }
            });
        }
        else
        if (getSupportFragmentManager().findFragmentById(R.id.map) instanceof MapComponent)
        {
            MapComponent current_fragment = (MapComponent) getSupportFragmentManager().findFragmentById(R.id.map);

            JobDB db = JobDB.getInstance();

            ArrayList<MapItem> points = new ArrayList<MapItem>();

            if (showSurveyPoints)
                points.addAll(ListConverter.convertToMapItemArrayList(db.getSurveyPoints()));

            if (showDesignPoints)
                points.addAll(ListConverter.convertToMapItemArrayList(db.getDesignPoints()));

            // TS points are added only in this branch, not for the Google fragment.
            if (showTSPoints)
                points.addAll(ListConverter.convertToMapItemArrayList(db.getTSPoints()));

            setLevelsForMapFragment(current_fragment);

            List features = showComplexObjects?db.getComplexItems():null;
            SurveySettings settings = SurveySettings.getInstance();
            TriangleMesh surface = settings.isSurfaceStakeout() && showSurfaceTriangles?db.getSurfaceTriangleMesh():null;

            current_fragment.setMapListener(db);

            current_fragment.setPoints(points, features, surface, null);

            MapSettings mapSettings = MapSettings.getInstance();

            current_fragment.setDrawTexts(mapSettings.isDrawTextNames(),
                    mapSettings.isDrawTextCodes(), mapSettings.isDrawTextHeights(), mapSettings.isDrawTextDescriptions());

            // Only stakeout-capable fragments get the target; the WGS84 clone is used just as a
            // conversion check before the stored coordinate is sent.
            if (current_fragment instanceof StakeoutComponent)
            {
                SelectedPoint target = SurveySettings.getInstance().getTarget();

                if (target != null && target.getCooordinate() != null && setTarget)
                {
                    Coordinate target_coord = target.getCooordinate().clone();

                    if (ConvertAndFormat.getInstance().toWGS84(target_coord))
                    {
                        ((StakeoutComponent) current_fragment).setStakePosition(target.getCooordinate());
                    }
                }

                // In line mode the target type is set and the position resent without a conversion
                // check. The line itself is drawn only for the POINT_AND_AZIMUTH method with both
                // endpoints present, using clones of the endpoint coordinates.
                if (SurveySettings.getInstance().isLineStakeout())
                {
                    StakeoutComponent stakeout_component = ((StakeoutComponent)current_fragment);

                    stakeout_component.setStakeTargetType(SurveySettings.getInstance().getStakeoutModeAsInt());

                    if (target != null && target.getCooordinate() != null)
                    {
                        Coordinate stake_coord = target.getCooordinate().clone();

                        stakeout_component.setStakePosition(stake_coord);

                        if (settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.POINT_AND_AZIMUTH || settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.POINT_AND_AZIMUTH)
                        {
                            SelectedPoint line1 = settings._target_line1;
                            SelectedPoint line2 = settings._target_line2;

                            if (line1 != null && line2 != null && line1.getCooordinate() != null && line2.getCooordinate() != null)
                            {
                                Coordinate crd1 = line1.getCooordinate().clone();
                                Coordinate crd2 = line2.getCooordinate().clone();

                                stakeout_component.setStakeLine(SurveySettings.StakeoutLineMethodToInt(settings._stakeoutLineMethod), crd1, crd2, null);
                            }
                        }
                    }
                }
            }

            setTarget = true;
        }
    }

    /**
     * Latest accelerometer and magnetometer readings. _azimuth holds the device heading in radians
     * from SensorManager.getOrientation, updated only once both readings exist.
     */
    public float[] mGravity;
    public float[] mGeomagnetic;
    public float _azimuth = 0;

    @Override
    public void onSensorChanged(SensorEvent event) {

        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            mGravity = event.values;

        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            mGeomagnetic = event.values;

        if (mGravity != null && mGeomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];

            // When getRotationMatrix fails, the orientation is not recomputed and _azimuth keeps
            // its previous value.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);

            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                // orientation[0] is the rotation around the vertical axis in radians, in the range
                // -π to π.
                _azimuth = orientation[0]; // azimuth
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {

    }

    /**
     * Forwards levels only when setLevelsForMapFragment found them enabled, calibrated and shown.
     * The source is the controller's level data when settings say so and the receiver's otherwise;
     * data without hasQ is skipped, so the fragment keeps its last levels.
     */
    public void updateCompassAndLevels(MapLocationServices fragment, GPSEpoch epoch)
    {
        if (isLevelsCalibrated  && isLevelsEnabled && isShowLevels && epoch != null)
        {
            LevelQ q;

            if (SurveySettings.getInstance().isUseCompassAndLevelsFromController())
                q = epoch.levelq_controller;
            else
                q = epoch.levelq_receiver;

            if (q != null && q.hasQ)
            {
                fragment.setLevels(q);
            }
        }
    }

    /**
     * Turns a picked coordinate into a design point target. Three clones are made because each
     * conversion works in place: the grid copy becomes the target, the CWS copy is stored with the
     * design point, and the WGS84 copy goes to the map. If any of the three conversions fails,
     * nothing changes.
     */
    @Override
    public void onDialogPositiveClick(CoordsPickerDialog dialog)
    {
        Coordinate coordinate = dialog.getCoordinate();

        if (coordinate == null)
            return;

        Coordinate coord_orig = coordinate.clone();
        Coordinate coord_grid = coordinate.clone();
        Coordinate coord_wgs = coordinate.clone();

        if (ConvertAndFormat.getInstance().toCWSGrid(coord_grid) && ConvertAndFormat.getInstance().toCWS(coord_orig) && ConvertAndFormat.getInstance().toWGS84(coord_wgs))
        {
            JobDB jd = JobDB.getInstance();

            // The name is built from the picked north and east values; an existing design point
            // with that name is reused, so picking the same spot twice stores one point.
            String name = String.format(Locale.US, __("N:%1$.3f_E:%2$.3f"), coordinate.n(), coordinate.e());

            DesignPoint dp = jd.findDesignPoint(name);

            if (dp == null)
            {
                dp = new DesignPoint();
                dp.name = name;
                dp.setCoordinates(coord_orig);

                jd.storeDesignPoint(dp);
            }

            SelectedPoint p = new SelectedPoint();

            p.setCooordinate(coord_grid);
            p.name = dp.name;
            p.dataSource = new SelectPointDataSource("DESIGN", SelectPointDataSource.DataSourceType.DESIGN);

            // The target and point mode are set and saved before the map is updated, so the new
            // target persists even when no stakeout fragment is shown.
            SurveySettings s = SurveySettings.getInstance();
            s.setTarget(p);
            s.setPointStakeoutMode();

            updateControlValuesForStakeoutTargetMode();

            s.saveSettings(this);

            SelectedPoint tr = s.getTarget();

            if (tr != null && tr.getCooordinate() != null)
            {
                if (ConvertAndFormat.getInstance().toWGS84(coord_wgs))
                {
                    Fragment fr = getSupportFragmentManager().findFragmentById(R.id.map);

                    if (fr instanceof StakeoutComponent)
                    {
                        StakeoutComponent stakeout_fragment = (StakeoutComponent) getSupportFragmentManager().findFragmentById(R.id.map);
                        stakeout_fragment.setStakeTargetType(0);

                        stakeout_fragment.setStakePosition(coord_wgs);

                        StakeoutRTK.updateTargetForTS(stakeout_fragment);
                    }
                }
            }
        }
    }

    /**
     * Pushes the stored target into a stakeout fragment as a WGS84 copy with the current mode
     * type. Nothing happens with no target, a failed conversion or a non-stakeout fragment. The
     * target's coordinate must be non-null, since it is cloned without a check.
     */
    public void setStakePosition()
    {
        SurveySettings s = SurveySettings.getInstance();

        SelectedPoint target = SurveySettings.getInstance().getTarget();

        if (target != null)
        {
            Coordinate r = target.getCooordinate().clone();

            if (ConvertAndFormat.getInstance().toWGS84(r))
            {
                Fragment fr = getSupportFragmentManager().findFragmentById(R.id.map);

                if (fr instanceof StakeoutComponent)
                {
                    StakeoutComponent c = (StakeoutComponent) fr;
                    c.setStakeTargetType(s.getStakeoutModeAsInt());
                    c.setStakePosition(r);
                }
            }
        }
    }

    /**
     * Makes coord an unnamed design target in point mode, saves the settings and redraws it via
     * setTargetForFragment; the position picker set up in setMapFragment calls this.
     */
    public void setTarget(Coordinate coord)
    {
        SurveySettings s = SurveySettings.getInstance();

        SelectedPoint p = new SelectedPoint();
        p.setCooordinate(coord);

        p.name = "";
        p.dataSource = new SelectPointDataSource("DESIGN", SelectPointDataSource.DataSourceType.DESIGN);

        s.setTarget(p);

        s.setPointStakeoutMode();

        updateControlValuesForStakeoutTargetMode();

        s.saveSettings(this);

        setTargetForFragment();
    }

    /**
     * Replaces the target with coord while keeping the current target's name and code, so a
     * current target must exist. Unlike setTarget it neither changes mode nor saves settings, and
     * it only moves the marker through updateTargetReferenceForFragment; processEpoch calls it on
     * each successful re-reference.
     */
    public void setTarget2(Coordinate coord)
    {
        SurveySettings s = SurveySettings.getInstance();

        SelectedPoint p = new SelectedPoint();
        p.setCooordinate(coord);

        p.name = s.getTarget().name;
        p.code = s.getTarget().code;

        p.dataSource = new SelectPointDataSource("DESIGN", SelectPointDataSource.DataSourceType.DESIGN);

        s.setTarget(p);

        updateTargetReferenceForFragment();
    }



    /**
     * Shows the along/across labels and values only in line stakeout; every other mode sets them
     * to GONE so they take no space.
     */
    public void updateControlValuesForStakeoutTargetMode()
    {
        TextView alongText = (TextView) findViewById(R.id.textView01);
        TextView alongValueText = (TextView) findViewById(R.id.textView02);
        TextView accrossText = (TextView) findViewById(R.id.textView03);
        TextView accrossValueText = (TextView) findViewById(R.id.textView04);

        SurveySettings settings = SurveySettings.getInstance();

        boolean isPointMode = settings.isPointStakeout();
        boolean isLineMode = settings.isLineStakeout();

        alongText.setVisibility(isLineMode?View.VISIBLE:View.GONE);
        alongValueText.setVisibility(isLineMode?View.VISIBLE:View.GONE);
        accrossText.setVisibility(isLineMode?View.VISIBLE:View.GONE);
        accrossValueText.setVisibility(isLineMode?View.VISIBLE:View.GONE);
    }

    /**
     * Returns false when there is no fragment manager, no map fragment, or a stakeout fragment
     * without a target coordinate. Any other fragment type returns true with nothing drawn. For a
     * stakeout fragment it sets the mode type and the stored target position, then refreshes the
     * total-station target.
     */
    public boolean setTargetForFragment()
    {
        if (getSupportFragmentManager() == null)
            return false;

        Fragment fr = getSupportFragmentManager().findFragmentById(R.id.map);

        if (fr == null)
            return false;

        if (fr instanceof StakeoutComponent)
        {
            StakeoutComponent c = (StakeoutComponent) fr;
            SurveySettings settings = SurveySettings.getInstance();

            SelectedPoint target = settings.getTarget();

            SelectedPoint line1 = settings._target_line1;
            SelectedPoint line2 = settings._target_line2;

            if (target != null && target.getCooordinate() != null)
            {
                ConvertAndFormat conv = ConvertAndFormat.getInstance();

                Coordinate r = target.getCooordinate().clone();

                conv.toWGS84(r);

                c.setStakeTargetType(settings.getStakeoutModeAsInt());
                c.setStakePosition(target.getCooordinate());

                StakeoutRTK.updateTargetForTS(c);

                // The line is drawn only in line mode with both endpoints present and only when
                // the target and both endpoint clones convert to WGS84; the stored endpoint
                // coordinates, not the converted clones, are passed on.
                if (settings.isLineStakeout() && line1 != null && line2 != null && line1.getCooordinate() != null && line2.getCooordinate() != null)
                {
                    Coordinate coord1 = line1.getCooordinate().clone();
                    Coordinate coord2 = line2.getCooordinate().clone();

                    boolean ok =
                            conv.toWGS84(r) &&
                            conv.toWGS84(coord1) &&
                            conv.toWGS84(coord2);

                    if (ok)
                        c.setStakeLine(SurveySettings.StakeoutLineMethodToInt(settings._stakeoutLineMethod), line1.getCooordinate(), line2.getCooordinate(), null);
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            // add another redraw component action here for other map components
            // (For example, for Teigha)
        }

        return true;
    }

    /**
     * Counterpart of setTargetForFragment that only moves the stake position, leaving type, line
     * and total-station target as they were; it returns false in the same cases.
     */
    public boolean updateTargetReferenceForFragment()
    {
        if (getSupportFragmentManager() == null)
            return false;

        Fragment fr = getSupportFragmentManager().findFragmentById(R.id.map);

        if (fr == null)
            return false;

        if (fr instanceof StakeoutComponent)
        {
            StakeoutComponent c = (StakeoutComponent) fr;
            SurveySettings settings = SurveySettings.getInstance();

            SelectedPoint target = settings.getTarget();

            if (target != null && target.getCooordinate() != null)
            {
                ConvertAndFormat conv = ConvertAndFormat.getInstance();

                Coordinate r = target.getCooordinate().clone();

                conv.toWGS84(r);
                c.setStakePosition(target.getCooordinate());
            }
            else
            {
                return false;
            }
        }
        else
        {
            // add another redraw component action here for other map components
            // (For example, for Teigha)
        }

        return true;
    }


    /**
     * Recolours text views directly under the position layout and one level inside nested groups;
     * deeper views are not reached. Does nothing when the layout is absent.
     */
    public void setTextFontColor(int color)
    {
        ViewGroup layout_position = (ViewGroup) findViewById(R.id.layoutPosition);
        if (layout_position == null)
            return;

        for (int i=0; i < layout_position.getChildCount(); i++)
        {
            View v = layout_position.getChildAt(i);

            if (v instanceof TextView)
            {
                ((TextView)v).setTextColor(color);
            }
            else if (v instanceof ViewGroup)
            {
                for (int j=0; j < ((ViewGroup) v).getChildCount(); j++)
                {
                    View vg = ((ViewGroup) v).getChildAt(j);

                    if (vg instanceof TextView)
                        ((TextView)vg).setTextColor(color);
                }
            }
        }
    }

    /**
     * Chooses the map fragment from the provider setting. The DWG fragment needs the DXF provider
     * and the Teigha library loaded, and is created only if not already present. Google, Yandex
     * and OSM fragments are replaced on every call. Any other provider, or DXF without that
     * library, falls back to OSM.
     */
    public void setMapFragment()
    {
        MapSettings.MapProvider prov = MapSettings.getInstance().getMapProvider();

        boolean useDWG = prov == MapSettings.MapProvider.DXF;

        // Theme colour first; the DWG branch overrides it with white.
        _defaultColor = isBlackTheme()?Color.WHITE:Color.BLACK;

        if (useDWG && TeighaDWGJni.loadedLibrary == TeighaDWGJni.LIBRARY.TEIGHA)
        {
            Fragment fr = getSupportFragmentManager().findFragmentById(R.id.map);

            if (!(fr instanceof JavadTeighaMapFragment)) {
                JavadTeighaMapFragment teigha_fragment = new JavadTeighaMapFragment();

                getSupportFragmentManager().beginTransaction().replace(R.id.map, teigha_fragment).commit();

                // Renderer settings are applied when the DWG fragment is created; the screen scale
                // is the pixel size of 1 dp from dpToPx.
                TeighaDWGJni.setColorMode(MapSettings.getInstance().getDwgColorMode());

                TeighaDWGJni.setScreenScale(dpToPx(1));

                // The imageButton1 view is hidden for the DWG map and must exist in the layout, as
                // it is used without a null check.
                View spinners = findViewById(R.id.imageButton1);
                spinners.setVisibility(View.GONE);
            }

            _defaultColor = Color.WHITE;
        }
        else
        {
            Fragment mapFragment;

            if (prov == MapSettings.MapProvider.GOOGLE)
            {
                mapFragment = new StakeoutCMapFragment(false);
            }
            else
            if (prov == MapSettings.MapProvider.YANDEX)
            {
                mapFragment = new JavadY3MapFragment();
            }
            else
            {
                mapFragment = new StakeoutOsmMapFragment();
            }

            getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        }

        // Runs the replacement synchronously, so findFragmentById here and in setTargetForFragment
        // returns the new fragment rather than the old one.
        getSupportFragmentManager().executePendingTransactions();

        setTargetForFragment();

        View button = findViewById(R.id.locButton);
        if (button != null)
        {
            button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    Fragment f = getSupportFragmentManager().findFragmentById(R.id.map);

                    if (f instanceof MapLocationServices)
                    {
                        MapLocationServices m = (MapLocationServices)f;
                        m.moveToCurrentLocation();
                    }
                }
            });
        }

        // The position button toggles a pick-on-map action. Pressing it while an action is active
        // cancels that action. Otherwise a StakePosition action is installed whose callback makes
        // the picked coordinate the target via setTarget, clears the action and restores the
        // button icon.
        View posButton = findViewById(R.id.posButton);
        if (posButton != null)
        {
            final View fPosButton = posButton;

            posButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    final MapComponent mc = (MapComponent)getSupportFragmentManager().findFragmentById(R.id.map);

                    if (OverlayManager.getInstance().getActiveAction() != null)
                    {
                        OverlayManager.getInstance().setActiveAction(null);
                        ((ImageView)fPosButton).setImageResource(R.drawable.btn_pos);
                    }
                    else
                    {
                        showToastLong(__("Select point on map to stake it"));

                        OverlayManager.getInstance().setActiveAction(new StakePosition(new Runnable()
                        {
                            public void run()
                            {
                                // The callback reads the position back from the active overlay
                                // action, so it depends on this StakePosition still being the
                                // active one; a null position only clears the action.
                                StakePosition pos = (StakePosition) OverlayManager.getInstance().getActiveAction();

                                Coordinate c = pos.getPosition();
                                if (c != null) setTarget(c);
                                OverlayManager.getInstance().setActiveAction(null);
                                ((ImageView) fPosButton).setImageResource(R.drawable.btn_pos);
                            }
                        }));

                        ((ImageView)fPosButton).setImageResource(R.drawable.selbtn_pos);
                    }
                }
            });
        }

        // Every readout view that is present takes the colour chosen above.
        int[] viewIds = {
                R.id.tvFirstComponent,
                R.id.tvSecondComponent,
                R.id.tvThirdComponent,
                R.id.textView1,
                R.id.textView2,
                R.id.textView3,
                R.id.textView4,
                R.id.textView5,
                R.id.textView6,
                R.id.textView7,
                R.id.textView8,
                R.id.textView9,
                R.id.textView10,
                R.id.textView11,
                R.id.textView12,
                R.id.textView01,
                R.id.textView02,
                R.id.textView03,
                R.id.textView04};

        for (int id : viewIds)
        {
            TextView tv = (TextView) findViewById(id);
            if (tv != null) tv.setTextColor(_defaultColor);
        }

        SurveySettings settings = SurveySettings.getInstance();

        // The four title labels are filled only in ALL details mode; otherwise titles and their
        // value views are blanked. updateText likewise writes distance and course values only in
        // that mode.
        boolean showDetails = settings.getStakeoutInfoDetails() == SurveySettings.StakeoutInfoDetails.ALL;

        TextView textCTT = (TextView) findViewById(R.id.textView3);
        TextView textDTT = (TextView) findViewById(R.id.textView5);
        TextView textNTTTitle = (TextView) findViewById(R.id.textNTTTitle);
        TextView textETTTitle = (TextView) findViewById(R.id.textETTTitle);

        TextView ctt_distance = (TextView) findViewById(R.id.textView4);
        TextView ctt_course = (TextView) findViewById(R.id.textView6);
        TextView textNTTValue = (TextView) findViewById(R.id.textNTTValue);
        TextView textETTValue = (TextView) findViewById(R.id.textETTValue);

        if (!showDetails)
        {
            textCTT.setText("");
            textDTT.setText("");
            textNTTTitle.setText("");
            textETTTitle.setText("");

            ctt_distance.setText("");
            ctt_course.setText("");
            textNTTValue.setText("");
            textETTValue.setText("");
        }
        else
        {
            textDTT.setText(R.string.text_ctt_map);
            textCTT.setText(R.string.text_dtt_map);
            textNTTTitle.setText(R.string.text_ntt_map);
            textETTTitle.setText(R.string.text_ett_map);
        }
    }

    /**
     * Trajectory items are ignored. Other items get a two-choice dialog; only Stake acts, and only
     * for PointMapItem instances.
     */
    @Override
    public void onMapItemWindowClick(final MapItem point)
    {
        if (point instanceof TrajectoryMapItem)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(String.format(__("What to do with point %1$s?"), point.getName()));

        // add a list
        String[] actions = {__("Stake"), __("Close")};
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos)
            {
                if (pos == 0) // Stake point
                {
                    if (point instanceof PointMapItem)
                    {
                        PointMapItem mi = (PointMapItem) point;

                        SurveySettings settings = SurveySettings.getInstance();
                        settings.setPointStakeoutMode();

                        SelectedPoint target_point = new SelectedPoint();

                        target_point.name = mi.getName();

                        // The item's coordinate clone is converted to the working coordinate
                        // system and becomes the target in point mode. The data source is design
                        // or survey by the item's type and stays unset for other point items.
                        Coordinate coord = mi.getCoordinateClone();

                        ConvertAndFormat.getInstance().toCWS(coord);

                        target_point.setCooordinate(coord);

                        if (point instanceof DesignPoint)
                        {
                            target_point.dataSource = new SelectPointDataSource(__("Design Points"), SelectPointDataSource.DataSourceType.DESIGN);
                        }
                        else
                        if (point instanceof SurveyPoint)
                        {
                            target_point.dataSource = new SelectPointDataSource(__("Surveyed Points"), SelectPointDataSource.DataSourceType.SURVEY);
                        }

                        settings.setTarget(target_point);

                        {
                            // The map fragment is cast to a stakeout component and receives the
                            // mode type and coordinate directly, then the total-station target is
                            // refreshed.
                            StakeoutComponent stakeout_fragment = (StakeoutComponent) getSupportFragmentManager().findFragmentById(R.id.map);

                            int type = settings.getStakeoutModeAsInt();

                            stakeout_fragment.setStakeTargetType(type);
                            stakeout_fragment.setStakePosition(coord);

                            StakeoutRTK.updateTargetForTS(stakeout_fragment);
                        }

                        updateControlValuesForStakeoutTargetMode();
                    }
                }
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Refreshes the numeric panel from the receiver's latest epoch and the stored target. It shows
     * position components, distance and azimuth to the target, north and east offsets, cut or
     * fill, and in line mode along/across offsets, each turned green inside its tolerance. It also
     * drives bull's-eye sounds and audio navigation. Without an epoch, a coordinate, a grid
     * conversion or a target, values become "---" in gray.
     */
    public final void updateText()
    {
        TextView alongText = (TextView) findViewById(R.id.textView01);
        TextView alongValueText = (TextView) findViewById(R.id.textView02);
        TextView accrossText = (TextView) findViewById(R.id.textView03);
        TextView accrossValueText = (TextView) findViewById(R.id.textView04);

        TextView ttValueText1 = (TextView) findViewById(R.id.textView1);
        TextView ttValueText2 = (TextView) findViewById(R.id.textView2);

        TextView ctt_distance = (TextView) findViewById(R.id.textView4);
        TextView ctt_course = (TextView) findViewById(R.id.textView6);
        TextView textNTTValue = (TextView) findViewById(R.id.textView8);
        TextView textETTValue = (TextView) findViewById(R.id.textView10);

        TextView stakeoutPointText = (TextView) findViewById(R.id.textView12);

        TextView coordinatesText1 = (TextView) findViewById(R.id.tvFirstComponent);
        TextView coordinatesText2 = (TextView) findViewById(R.id.tvSecondComponent);
        TextView coordinatesText3 = (TextView) findViewById(R.id.tvThirdComponent);

        ConvertAndFormat conv = ConvertAndFormat.getInstance();
        SurveySettings s = SurveySettings.getInstance();
        SurveyModel sm = SurveyModel.getInstance();
        ReceiverModel m = ReceiverModel.getInstance();
        GPSEpoch epoch = m.getEpoch();

        double course;
        Coordinate stake_coord;
        double distance, along, across = 0;
        double dN, dE, dH = 0;
        double angle;
        boolean hasLineResult = false;

        // Fixed tolerances in the units of the grid coordinates: 0.1 for distance and the north
        // and east offsets, 0.15 for along, across and height.
        double along_accepted_tolerance = 0.15;
        double accross_accepted_tolerance = 0.15;
        double distance_accepted_tolerance = 0.1;
        double down_accepted_tolerance = 0.15;


        boolean canUpdateUI = true;

        boolean showDetails = s.getStakeoutInfoDetails() == SurveySettings.StakeoutInfoDetails.ALL;

        if (epoch != null)
        {
            course = s.computeCourseDeg(epoch);

            stake_coord = epoch.getCoordinate();

            if (stake_coord != null)
            {
                // The epoch coordinate is converted to grid in place, so all differences below are
                // grid values.
                if (conv.toCWSGrid(stake_coord))
                {
                    String[] coordinateStrings = conv.coordinateToStrings(stake_coord);
                    String[] coordinateFormats = conv.getShortCoordinateNamesForCS(stake_coord.csid);

                    // Component texts are written only when both the name and value arrays have at
                    // least three entries; otherwise the previous texts stay.
                    if (coordinateStrings != null && coordinateStrings.length >= 3 && coordinateFormats != null && coordinateFormats.length >= 3)
                    {
                        if (coordinateStrings.length > 0 && coordinateFormats.length > 0)
                        {
                            coordinatesText1.setText(String.format("%s:%s", coordinateFormats[0], coordinateStrings[0]));
                        }

                        if (coordinateStrings.length > 1 && coordinateFormats.length > 1)
                        {
                            coordinatesText2.setText(String.format("%s:%s", coordinateFormats[1], coordinateStrings[1]));
                        }

                        if (coordinateStrings.length > 2 && coordinateFormats.length > 2)
                        {
                            coordinatesText3.setText(String.format("%s:%s", coordinateFormats[2], coordinateStrings[2]));
                        }
                    }

                    SelectedPoint target = s.getTarget();

                    if (target != null && target.getCooordinate() != null)
                    {
                        Coordinate target_coord = target.getCooordinate().clone();

                        conv.toCWSGrid(target_coord);

                        // Offsets are target minus current, so a positive dN means the target lies
                        // north. Example: dN = 3 and dE = 4 give distance 5 and atan2(4, 3) ≈
                        // 53.13°, shown as 53. dN = -1 and dE = -1 give -135°, which becomes 225°.
                        dN = target_coord.n() - stake_coord.n();
                        dE = target_coord.e() - stake_coord.e();
                        dH = target_coord.h() - stake_coord.h();

                        distance = Math.sqrt(dN * dN + dE * dE);
                        angle = DEG2RAD.Rad2Deg(Math.atan2(dE, dN));

                        if (angle < 0)
                            angle += 360;

                        int ctt = (int) angle;

                        if (ctt > 360)
                        {
                            ctt -= 360;
                        }

                        if (showDetails)
                        {
                            ctt_course.setText(CoordinateFormat.angleIntegerToString(ctt));
                            ctt_distance.setText(conv.heightToStringWithUnits(distance));
                            ctt_distance.setTextColor(Math.abs(distance) < distance_accepted_tolerance ? Color.GREEN : _defaultColor);

                            textNTTValue.setText(conv.heightToStringWithUnits(dN));
                            textETTValue.setText(conv.heightToStringWithUnits(dE));

                            textNTTValue.setTextColor(Math.abs(dN) < distance_accepted_tolerance ? Color.GREEN : _defaultColor);
                            textETTValue.setTextColor(Math.abs(dE) < distance_accepted_tolerance ? Color.GREEN : _defaultColor);
                        }

                        // Line results need line mode and both endpoints with coordinates;
                        // otherwise along and across become NaN and no line audio data is sent.
                        if (s.isLineStakeout() && s._target_line1 != null && s._target_line2 != null && s._target_line1.getCooordinate() != null && s._target_line2.getCooordinate() != null)
                        {
                            StakeoutTaskResult res = StakeoutMath.StakeoutTask(s._target_line1.getCooordinate(), s._target_line2.getCooordinate(), stake_coord);

                            along = res.along;
                            across = res.across;

                            // Detail mode shows magnitudes with forward/backward and right/left
                            // labels chosen by sign; the short mode shows signed values under
                            // generic along/across labels. An along of -2.3 shows as 2.3 labelled
                            // backward in detail mode.
                            if (showDetails)
                            {
                                alongValueText.setText(conv.heightToStringWithUnits(Math.abs(along)));
                                alongText.setText(res.along > 0 ? R.string.text_forward : R.string.text_backward);

                                accrossValueText.setText(conv.heightToStringWithUnits(Math.abs(across)));
                                accrossText.setText(res.across > 0 ? R.string.text_right : R.string.text_left);
                            }
                            else
                            {
                                alongText.setText(R.string.text_along);
                                alongValueText.setText(conv.heightToStringWithUnits(along));

                                accrossText.setText(R.string.text_across);
                                accrossValueText.setText(conv.heightToStringWithUnits(res.across));
                            }

                            // Colour compares against the desired offsets from settings rather
                            // than zero: with _target_line_along at 5, an along of 4.9 is green
                            // (0.1 < 0.15) and 4.8 is not.
                            alongValueText.setTextColor(Math.abs(along - s._target_line_along) < along_accepted_tolerance ? Color.GREEN : _defaultColor);
                            accrossValueText.setTextColor(Math.abs(across - s._target_line_accross) < accross_accepted_tolerance ? Color.GREEN : _defaultColor);

                            hasLineResult = true;
                        }
                        else
                        {
                            along = Double.NaN;
                            across = Double.NaN;
                        }

                        // A positive dH, target above current, is labelled fill; zero or negative
                        // is cut. The value is shown as a magnitude.
                        ttValueText1.setText(dH > 0 ? R.string.text_fill : R.string.text_cut);
                        ttValueText2.setText(conv.heightToStringWithUnits(Math.abs(dH)));
                        ttValueText2.setTextColor(Math.abs(dH) < down_accepted_tolerance ? Color.GREEN : _defaultColor);

                        // In auto target mode the stakeout scale becomes distance plus a tenth of
                        // it: 2.0 gives 2.2.
                        if (s._isAutoTargetMode)
                            s._scaleForStakeout = distance + distance_accepted_tolerance * distance;


                        // switch bull-eye mode on/off
                        if (distance > 0.95 * s._hereDistance || distance < 1.05 * s._hereDistance)
                        {
                            // _isBullEyeIn records which side of _hereDistance the position is on,
                            // so the in and out sounds play once per crossing rather than on every
                            // epoch; a distance exactly equal to it changes nothing.
                            if (distance < s._hereDistance)
                            {
                                if (!s._isBullEyeIn)
                                {
                                    s._isBullEyeIn = true;
                                    sm.playSoundBullEyeIn();
                                }
                            }
                            else
                            if (distance > s._hereDistance)
                            {
                                if (s._isBullEyeIn)
                                {
                                    s._isBullEyeIn = false;
                                    sm.playSoundBullEyeOut();
                                }
                            }
                        }

                        // Only line stakeout hands along/across values to audio navigation, and
                        // only when a line result exists; audioNavigation then runs for any mode.
                        if (s._isAudioStakeoutEnabled)
                        {
                            if (s.isLineStakeout())
                            {
                                if (hasLineResult)
                                    sm.updateAudioNavigationDataForLine(along, across);
                            }
                            else
                            if (s.isPointStakeout())
                            {
                                // no navigation data is passed for point stakeout
                            }
                            else
                            if (s.isSurfaceStakeout())
                            {
                                // no navigation data is passed for surface stakeout
                            }

                            sm.audioNavigation();
                        }

                        canUpdateUI = true;
                    }
                    else
                    {
                        canUpdateUI = false;
                    }
                }
                else
                {
                    canUpdateUI = false;
                }
            }
            else
            {
                canUpdateUI = false;
            }
        }
        else
        {
            canUpdateUI = false;
        }

        // On the failure path the last values are replaced by dashes and grayed; the distance,
        // course and north/east texts are touched only in detail mode.
        if (!canUpdateUI)
        {
            if (showDetails)
            {
                ctt_course.setText("---");
                ctt_distance.setText("---");
                textNTTValue.setText("---");
                textETTValue.setText("---");
            }

            ttValueText2.setText("---");
            alongValueText.setText("---");
            accrossValueText.setText("---");

            if (showDetails)
            {
                ctt_distance.setTextColor(Color.GRAY);
                textNTTValue.setTextColor(Color.GRAY);
                textETTValue.setTextColor(Color.GRAY);
            }

            ttValueText2.setTextColor(Color.GRAY);
            alongValueText.setTextColor(Color.GRAY);
            accrossValueText.setTextColor(Color.GRAY);
        }

        stakeoutPointText.setText("---");
    }
}
