/*
 * Shows live orientation from the receiver for either a Quattro or a Duo device across three tabs:
 * Orientation, Params and Attitude. onCreate builds the tabs, turns on the model's Quattro data
 * stream and installs the info and attitude fragments that match the device type. It then starts a
 * one-second timer whose work is posted to the UI thread. Each tick reads the model's latest
 * QuattroData and routes it to processEpoch or processDuoEpoch, which update the views and refresh
 * the info fragment while its tab is open. closeActivity turns the data stream off again.
 */
package com.eldenia.quattro;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eldenia.communication.QuattroData;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.R;
import com.eldenia.utils.JavadActivity;

import java.util.Timer;
import java.util.TimerTask;

public class QuattroActivity extends JavadActivity implements TabHost.OnTabChangeListener {


    /**
     * Menu item id, used both when creating the calibrate entry and when recognising it on
     * selection.
     */
    public int ACTION_CALIBRATE = 1;
    /**
     * Created once in onCreate; its task runs on the Timer's own thread and only posts work to
     * _timerEpochHandler.
     */
    public Timer _timer;
    /**
     * Built in onCreate on the UI thread, so runnables posted to it run there and may touch views.
     */
    public Handler _timerEpochHandler;

    /**
     * Accumulates how far the epoch work overran its one-second slot; a negative value makes the
     * next tick skip its work and resets it to 0.
     */
    public long _time;
    /**
     * Period of the timer, and also the slot the epoch work is measured against.
     */
    public final int EPOCH_UPDATE_TIME_MS = 1000;

    @Override
    public void closeActivity() {
        // Stops the data stream that onCreate enabled with enableQuattroData.
        ReceiverModel.getInstance().disableQuattroData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_quattro);


        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        TabHost.TabSpec spec;

        // Tabs are identified below by index (1 = Params, 2 = Attitude), not by these tags.
        spec = tabHost.newTabSpec("tag1");
        spec.setContent(R.id.tab1);
        spec.setIndicator(__("Orientation"));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tag2");
        spec.setContent(R.id.tab2);
        spec.setIndicator(__("Params"));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tag3");
        spec.setContent(R.id.tab3);
        spec.setIndicator(__("Attitude"));
        tabHost.addTab(spec);

        tabHost.setCurrentTab(0);

        tabHost.setOnTabChangedListener(this);


        //load preferences' fragments
        ReceiverModel model = ReceiverModel.getInstance();
        if (model.isQuattro()) {
            model.enableQuattroData();
            // The Quattro fragments fill the Params and Attitude containers, and the data stream
            // gives the timer QuattroData to show.
            getSupportFragmentManager().beginTransaction().replace(R.id.tab2, new QuattroInfoPreferenceFragment()).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.tab3, new QuattroAttitudePreferenceFragment()).commit();
        }

        if (model.isDuo()) {
            //set ON HD mode by default
            ReceiverModel.getInstance().setDuoHDMode(true);

            // HD mode is switched on just above every time the activity is created, replacing any
            // earlier value in the model.
            model.enableQuattroData();
            getSupportFragmentManager().beginTransaction().replace(R.id.tab2, new DuoInfoPreferenceFragment()).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.tab3, new DuoAttitudePreferenceFragment()).commit();
        }

        final ImageView lvlview = (ImageView) findViewById(R.id.lvlView);
        final ImageView cmpview = (ImageView) findViewById(R.id.cmpView);


        //set timer

        if (_timer == null) {
            // The null check keeps a single timer per instance, and _time restarts at 0 along with
            // it.
            _time = 0;

            _timerEpochHandler = new Handler();
            // updates the epoch view every second.
            _timer = new Timer();
            // Fires at once and then every 1000 ms on the Timer's thread, which is why the view
            // work is posted rather than run here.
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (_timerEpochHandler != null) _timerEpochHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Subtracting 1000 from a negative value always stays below 0, so this
                            // branch just skips one tick's processing and resets _time to 0.
                            if (_time < 0) {
                                _time = _time - EPOCH_UPDATE_TIME_MS;
                                if (_time < 0) _time = 0;
                                return;
                            }

                            long nowInMs = System.currentTimeMillis();
                            ReceiverModel model = ReceiverModel.getInstance();


                            // The device type is rechecked on every tick, so each epoch is drawn
                            // by the handler for whichever type the model reports at that moment.
                            if (model.isQuattro()) {


                                QuattroData d = model.getQuadroData();
                                processEpoch(d);
                            } else if (model.isDuo()) {
                                QuattroData d = model.getQuadroData();
                                processDuoEpoch(d);
                            }
                            // Elapsed time of this tick's work; only the part beyond 1000 ms is
                            // logged and added to _time, so 1250 ms of work adds 250.
                            long executionTime = System.currentTimeMillis() - nowInMs;
                            long dt = executionTime - EPOCH_UPDATE_TIME_MS;
                            if (dt > 0) {
                                Log.d("Process Epoch", "dt=" + dt);
                                _time = _time + dt;
                            }


                        }
                    });
                }
            }, 0, EPOCH_UPDATE_TIME_MS);


        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The item shows its text label, and its id is the one matched in onOptionsItemSelected.
        menu.add(0, ACTION_CALIBRATE, 123, __("Calibrate")).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ACTION_CALIBRATE) {

            ReceiverModel model = ReceiverModel.getInstance();

            // Calibration starts only if the model says the current device type needs it;
            // otherwise the tap just falls through to the base class.
            if (model.isQuattro() && model.isQuattroCalibrationRequired()) {
                ReceiverModel.getInstance().startQuattroCalibration();
                // Only the title changes, and the id stays ACTION_CALIBRATE, so a later tap comes
                // back through these same checks.
                item.setTitle(__("Stop Calibration"));
            }
            if (model.isDuo() && model.isDuoCalibrationRequired()) {
                ReceiverModel.getInstance().startDuoCalibration();
                item.setTitle(__("Stop Calibration"));
            }


        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabChanged(String s) {
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // Switching to Params (index 1) or Attitude (index 2) refreshes that tab's fragment at
        // once. The instanceof checks pick whichever Quattro or Duo class onCreate installed and
        // leave any other fragment alone.
        if (tabHost.getCurrentTab() == 1) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.tab2);

            if (fragment instanceof QuattroInfoPreferenceFragment) {
                QuattroInfoPreferenceFragment f = (QuattroInfoPreferenceFragment) fragment;
                if (f != null)
                    f.updateInfo();
            }
            if (fragment instanceof DuoInfoPreferenceFragment) {
                DuoInfoPreferenceFragment f = (DuoInfoPreferenceFragment) fragment;
                if (f != null)
                    f.updateInfo();
            }
        } else if (tabHost.getCurrentTab() == 2) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.tab3);

            if (fragment instanceof QuattroAttitudePreferenceFragment) {
                QuattroAttitudePreferenceFragment f = (QuattroAttitudePreferenceFragment) fragment;
                if (f != null)
                    f.updateInfo();
            }
            if (fragment instanceof DuoAttitudePreferenceFragment) {
                DuoAttitudePreferenceFragment f = (DuoAttitudePreferenceFragment) fragment;
                if (f != null)
                    f.updateInfo();
            }

        }

    }


    /**
     * Animates the compass to the new heading and the pitch ladder to the new pitch over 500 ms
     * each. It hides the level graphic and puts pitch in its text field, then refreshes the Duo
     * info tab if it is showing.
     */
    public void processDuoEpoch(QuattroData d) {


        if (d == null) return;
        //---------------- apply animation for cmpView -----------------------
        final ImageView cmpview = (ImageView) findViewById(R.id.cmpView);


        float oldAngle = cmpview.getRotation();
        // Turns the short way round: from rotation 170 with heading 170 the target is -170 and
        // rotationBy is -340, so the view turns +20 instead; from -170 with heading -170 it turns
        // -20, which leaves the stored rotation outside -180..180.
        float rotationBy = (float) -d.heading - cmpview.getRotation();
        if (rotationBy > 180) {
            cmpview.animate().setDuration(500).rotationBy(rotationBy - 360);
        } else if (rotationBy < -180) {
            cmpview.animate().setDuration(500).rotationBy(rotationBy + 360);
        } else {
            cmpview.animate().setDuration(500).rotation((float) -d.heading);
        }
        Log.d("Angle:", String.format("%f", (float) -d.heading));

        TextView cmpvalue = (TextView) findViewById(R.id.cmpValue);
        cmpvalue.setText(String.format("%.2f", d.heading));

        //------------------------- hide levelView, show pitch value -------------------------------------
        final ImageView lvlview = (ImageView) findViewById(R.id.lvlView);
        lvlview.setVisibility(View.INVISIBLE);
        TextView levelvalue = (TextView) findViewById(R.id.levelValue);
        // The level text shows pitch here, not roll as in processEpoch.
        levelvalue.setText(String.format("%.2f", d.pitch));

        //---------------------------- apply animation for pitchview ---------------------------------------
        final PitchView pitchview = (PitchView) findViewById(R.id.pitchView);


        // The animation begins from the value the ladder currently shows; each frame passes the
        // interpolated pitch to setPitch, which repaints.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat((float) pitchview.getPitch(), (float) d.pitch);

        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) (animation.getAnimatedValue())).floatValue();
                pitchview.setPitch(value);
            }
        });
        valueAnimator.start();


        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        if (tabHost.getCurrentTab() == 1) {
            // Index 1 is the Params tab, whose Duo info fragment is refreshed each epoch only
            // while it is visible.
            DuoInfoPreferenceFragment fragment = (DuoInfoPreferenceFragment) getSupportFragmentManager().findFragmentById(R.id.tab2);

            if (fragment != null)
                fragment.updateInfo();
        }

    }


    /**
     * Applies heading, roll and pitch directly, with no animation; the compass and level images
     * are rotated by the negated angle, so heading 30 turns the compass image to -30.
     */
    public void processEpoch(QuattroData d) {
        if (d == null) return;
        float cmp = (float) d.heading;

        float lvl = (float) d.roll;
        final ImageView cmpview = (ImageView) findViewById(R.id.cmpView);
        cmpview.setRotation(-cmp);

        TextView cmpvalue = (TextView) findViewById(R.id.cmpValue);
        cmpvalue.setText(String.format("%.2f", cmp));

        final ImageView lvlview = (ImageView) findViewById(R.id.lvlView);
        lvlview.setRotation(-lvl);

        TextView levelvalue = (TextView) findViewById(R.id.levelValue);
        levelvalue.setText(String.format("%.2f", lvl));

        final PitchView pitchview = (PitchView) findViewById(R.id.pitchView);
        pitchview.setPitch((float) d.pitch);

        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // The Quattro info fragment on the Params tab is refreshed each epoch only while that tab
        // is visible.
        if (tabHost.getCurrentTab() == 1) {
            QuattroInfoPreferenceFragment fragment = (QuattroInfoPreferenceFragment) getSupportFragmentManager().findFragmentById(R.id.tab2);

            if (fragment != null)
                fragment.updateInfo();
        }

    }
}
