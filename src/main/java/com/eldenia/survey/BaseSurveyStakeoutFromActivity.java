/*
 * Base for the survey and stakeout screens. It wires the survey-info, antenna, action and menu
 * buttons and routes hardware keys to survey actions. It keeps the button texts, compass, levels,
 * IMU table and map markers in step with the shared SurveySettings, SurveyModel and ReceiverModel
 * singletons. Subclasses supply the survey-start action, info-text refresh, offset-control
 * visibility and survey-type-change handling through abstract methods. The class works through the
 * JavadActivity held in _activity, which supplies window metrics, the fragment manager,
 * permissions and dialogs. Two java.util.Timer instances hand their work to a Handler so that
 * views are only touched on the handler's thread: one refreshes the additional white boxes every
 * second, the other the large V6 view every 500 ms.
 */
package com.eldenia.survey;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.communication.ts.TSModel;
import com.eldenia.compass.DrawCompass2;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.gui.JMateSurveyActivity;
import com.eldenia.levels.DrawLevels;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.photoaudio.audio.AudioRecordingActivity;
import com.eldenia.photoaudio.photo.TakePhoto;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.gui.CodeValuesActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.FloatingActionButtonWithPercent;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.MapItem;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseSurveyStakeoutFromActivity extends FromActivity
        implements MapItemClickListener,V6OnOffListener, //
        ShowSurveySettingsInterface {
    /**
     * Selects which heading updateCompassAndLevels draws. Only MAGNETIC switches to the magnetic
     * compass value; GRID and ANDROID both keep the true compass value in the code here.
     */
    public enum AzimuthMode {GRID, MAGNETIC, ANDROID}

    /**
     * Starts as GRID, so the compass shows the true heading until a caller changes the mode.
     */
    public AzimuthMode _azimuth_mode = AzimuthMode.GRID;

    /**
     * Host activity, set once in the constructor. Window metrics, fragment lookup, dialogs and
     * intents all go through it, and most methods use it without a null check, so it must be
     * non-null before they run.
     */
    public JavadActivity _activity;

    // V6
    public DrawV6 _drawV6;

    // additional views
    public static int _lastAdditionalViewPosition = 0;
    /**
     * Created at most once by setAdditionalInfoViews; later calls see it is non-null and reuse the
     * running timer, which then reads whatever _whiteboxes holds at each tick.
     */
    public Timer _updateWhiteBoxTimer;
    /**
     * Created with no looper argument, so it is bound to the thread that first calls
     * setAdditionalInfoViews. The timer task posts through it so that invalidate runs there, not
     * on the timer's own thread.
     */
    public Handler _updateWhiteBoxTimeHandler;
    /**
     * Boxes currently in the additional row, indexed like
     * SurveySettings.getAdditionalViewIndexes(). The array is reallocated on each rebuild and is
     * read by the one-second timer, V6MultiRTKOnOff, showV6Large and hideLargeV6.
     */
    public DrawWhiteBox[] _whiteboxes;

    /**
     * Rebuilds the row of white boxes from the settings' index list, sizes them from the screen
     * width, starts the shared refresh timer once and reapplies the saved scroll offset. The boxes
     * are built even when the setting hides the container.
     */
    public void setAdditionalInfoViews() {
        View linearLayout = (LinearLayout) findViewById(R.id.tableLayoutAdditionalViews);
        if (linearLayout != null) {
            final SurveySettings settings = SurveySettings.getInstance();

            // Only the outer container is hidden here; when _showAditionalView is false the boxes
            // below are still created and the timer still runs.
            linearLayout.setVisibility(settings._showAditionalView ? View.VISIBLE : View.GONE);

            // calculate width
            DisplayMetrics metrics = new DisplayMetrics();
            // Metrics of the default display; only widthPixels is used below, for both box width
            // and box height.
            _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // add white boxes
            if (settings._additionalIndexesOnScreen < 2)
                settings._additionalIndexesOnScreen = 6;

            // A count below 2 is replaced by 6 and written back into the shared settings. Width is
            // an integer share of the screen, e.g. 1080 px / 6 boxes = 180 px per box.
            int width = metrics.widthPixels / settings._additionalIndexesOnScreen;
            // Height starts at one twenty-third of the width, e.g. 1080 / 23 = 46. Anything under
            // 120 becomes 120, or 75 on a middle-size screen, so on this example the height is
            // 120.
            int height = metrics.widthPixels / 23;
            if (height < 120)
                height = (isMiddleScreen() ? 75 : 120);
            // The height is capped at the box width, then floored at 75. The floor wins: 12 boxes
            // on 720 px give width 60 and height 60, which is then raised to 75.
            if (width < height)
                height = width;
            if (height < 75)
                height = 75;

            // remove old views
            LinearLayout layoutAdditionalViews = (LinearLayout) findViewById(R.id.tableRowAdditionalViews);
            // Without this row nothing more happens: no boxes are built, no timer starts, no
            // scroll is restored, and _whiteboxes keeps its previous contents.
            if (layoutAdditionalViews != null) {
                layoutAdditionalViews.removeAllViews();
                // Sized from the same list that the loop walks, so each slot is filled and the
                // timer never meets a stale box from the old row.
                _whiteboxes = new DrawWhiteBox[settings.getAdditionalViewIndexes().size()];
                for (int i = 0; i < settings.getAdditionalViewIndexes().size(); i++) {
                    // The list entry is cast to String and handed to the box as its content key;
                    // each box gets the same width and height.
                    DrawWhiteBox box = new DrawWhiteBox(_activity, width, height,
                            (String) settings.getAdditionalViewIndexes().get(i));
                    // The tag records the box's position in the index list.
                    box.setTag(Integer.valueOf(i));
                    layoutAdditionalViews.addView(box);
                    box.setShowNameMode(false);
                    box.setShowTitleInCorner(true);
                    // The pressed box is stored in the static SelectWhiteBoxActivity._selectedItem
                    // before the chooser starts, so the result of that screen refers to it.
                    // Returning false reports the long click as not consumed.
                    box.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            SelectWhiteBoxActivity._selectedItem = (DrawWhiteBox) v;
                            Intent myIntent = new Intent(_activity, SelectWhiteBoxActivity.class);
                            startActivityForResult(myIntent, DrawWhiteBox.WHITE_BOX_SELECT_CODE);
                            return false;
                        }
                    });
                    // Only boxes showing V6 engines get a tap action, which opens the large V6
                    // view in place of the row.
                    if (box._what == DrawWhiteBox.What.V6_ENGINES) {
                        box.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showV6Large(v);
                            }
                        });
                    }
                    _whiteboxes[i] = box;

                }



                // refresh the white boxes once a second
                if (_updateWhiteBoxTimeHandler == null) {
                    // Reused across rebuilds so that the timer task, which reads this field, keeps
                    // a valid target.
                    _updateWhiteBoxTimeHandler = new Handler();
                }
                // The timer is started once and never cancelled in this class, so it outlives
                // later rebuilds of the row.
                if (_updateWhiteBoxTimer == null) {
                    TimerTask timerTask = new TimerTask() {
                        public void run() {
                            // Stops posting if the handler reference has been cleared.
                            if (_updateWhiteBoxTimeHandler == null)
                                return;

                            // The runnable runs on the handler's thread and walks the array as it
                            // is at that moment, skipping null entries.
                            _updateWhiteBoxTimeHandler.post(new Runnable() {
                                public void run() {
                                    // Only boxes whose needUpdateByTimer() is true are redrawn
                                    // each second; static boxes are left alone.
                                    for (DrawWhiteBox wb : _whiteboxes) {
                                        if (wb != null)
                                            if (wb.needUpdateByTimer())
                                                wb.invalidate();
                                    }
                                }
                            });
                        }
                    };
                    _updateWhiteBoxTimer = new Timer();
                    // First run is immediate, then every 1000 ms.
                    _updateWhiteBoxTimer.schedule(timerTask, 0, 1000);
                }

                // scrollBy moves relative to the current position. Because the row was just
                // rebuilt, the static _lastAdditionalViewPosition is applied along x for a
                // horizontal container and along y for a vertical one.
                View view_additional = findViewById(R.id.scrollAdditionalViews);
                if (view_additional != null) {
                    if (view_additional instanceof HorizontalScrollView) {
                        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view_additional;
                        horizontalScrollView.scrollBy(_lastAdditionalViewPosition, 0);
                    } else if (view_additional instanceof ScrollView) {
                        ScrollView scrollView = (ScrollView) view_additional;
                        scrollView.scrollBy(0, _lastAdditionalViewPosition);
                    }
                }

                // Same restore for the second container id; a layout may provide either id or
                // both, and each gets the same offset.
                View view_additionalV = findViewById(R.id.scrollAdditionalViewsV);
                if (view_additionalV != null) {
                    if (view_additionalV instanceof HorizontalScrollView) {
                        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view_additionalV;
                        horizontalScrollView.scrollBy(_lastAdditionalViewPosition, 0);
                    } else if (view_additionalV instanceof ScrollView) {
                        ScrollView scrollView = (ScrollView) view_additionalV;
                        scrollView.scrollBy(0, _lastAdditionalViewPosition);
                    }
                }


            }
        }

    }

    // compass and levels
    public DrawCompass2 _drawCompass;

    /**
     * Levels view; setDrawLevelsSettings and updateCompassAndLevels both skip it when null.
     */
    public DrawLevels _drawLevels;

    /**
     * Chooses the offsets menu that includes stakeout items and makes the action button the popup
     * anchor in showOffsetMenu2.
     */
    public boolean _isWithStakeout = true;

    /**
     * Keeps the activity for the whole lifetime of this object; the superclass receives it too.
     */
    public BaseSurveyStakeoutFromActivity(JavadActivity activity) {
        super(activity);
        _activity = activity;
    }


    /**
     * Redraws every white box when multi-RTK is switched. The elements are used without a null
     * check; each slot is filled once setAdditionalInfoViews finishes its loop.
     */
    @Override
    public void V6MultiRTKOnOff() {
        if (_whiteboxes != null) {
            for (DrawWhiteBox wb : _whiteboxes)
                wb.invalidate();
        }
    }

    /**
     * Empty hook; subclasses may tint the button for the current theme.
     */
    public void setColorDependsOnTheme(ImageButton button) {
    }

    /**
     * Pushes calibration state, the tilt limit and the correction mode to the levels view. With
     * position correction by levels on, the corrected tilt limit is used, otherwise the
     * uncorrected one.
     */
    public void setDrawLevelsSettings() {
        if (_drawLevels == null)
            return;

        SurveyModel sm = SurveyModel.getInstance();
        SurveySettings settings = SurveySettings.getInstance();
        _drawLevels.setIsCalibrated(settings.isLevelsCalibratedOK());
        _drawLevels.setMaximumAngle(settings._isDoPositionCorrectionByLevels ?
                settings._maximumCorrectedTiltAngle :
                settings._maximumUncorrectedTiltAngle);
        _drawLevels.setCorrectMode(settings._isDoPositionCorrectionByLevels, settings.isRejectEpochsByLevel(),
                sm.isLiftAndTiltActivated());
    }

    /**
     * Draws compass and bubble levels from one LevelQ sample, whose angles are converted from
     * radians to degrees. Each part updates only when its own calibration is OK, so an
     * uncalibrated compass leaves the last drawn heading in place.
     */
    public void updateCompassAndLevels(LevelQ levelQ) {
        SurveySettings settings = SurveySettings.getInstance();
        if (settings.isCompassCalibratedOK()) {
            // The true value is the default; MAGNETIC mode replaces it. For example, 1.5708 rad
            // becomes about 90 degrees.
            double angle = DEG2RAD.Rad2Deg(levelQ.getCompassTrue());
            if (_azimuth_mode == AzimuthMode.MAGNETIC)
                angle = DEG2RAD.Rad2Deg(levelQ.getCompassMagnetic());

            if (_drawCompass != null) {
                _drawCompass.setAngle(angle);
                _drawCompass.invalidate();
            }
        }

        if (settings.isLevelsCalibratedOK()) {
            settings.isCompassCalibratedOK();
            ReceiverModel.getInstance().isTriumph3();
            // Tilt about X and Y, in degrees, drawn together in one setLevels call.
            double inclinationX = DEG2RAD.Rad2Deg(levelQ.getInclinationX());
            double inclinationY = DEG2RAD.Rad2Deg(levelQ.getInclinationY());
            if (_drawLevels != null) {
                _drawLevels.setLevels(inclinationX, inclinationY);
                _drawLevels.invalidate();
            }
        }
    }

    /**
     * Labels the debug IMU table and wires its two buttons. Value cells are emptied here;
     * showIMUStatus fills them later.
     */
    public void setupDebugIMUControls() {

        final View tableImuTexts = findViewById(R.id.tableImuTexts);
        if (tableImuTexts != null) {

            View view0 = tableImuTexts.findViewById(R.id.textView1);
            if (view0 != null) {
                TextView textView = (TextView) view0;
                textView.setText(__("Status"));
            }
            View view11 = tableImuTexts.findViewById(R.id.textView11);
            if (view11 != null) {
                TextView textView = (TextView) view11;
                textView.setText("Mov.Tip");
            }

            View view1 = tableImuTexts.findViewById(R.id.textView2);
            if (view1 != null) {
                TextView textView = (TextView) view1;
                textView.setText("ENU X");
            }

            View view2 = tableImuTexts.findViewById(R.id.textView3);
            if (view2 != null) {
                TextView textView = (TextView) view2;
                textView.setText("ENU Y");
            }

            View view3 = tableImuTexts.findViewById(R.id.textView4);
            if (view3 != null) {
                TextView textView = (TextView) view3;
                textView.setText("ENU Z");
            }

            View viewValue1 = tableImuTexts.findViewById(R.id.textValue1);
            if (viewValue1 != null) {
                TextView textView = (TextView) viewValue1;
                textView.setText("");
            }

            View viewValue2 = tableImuTexts.findViewById(R.id.textValue2);
            if (viewValue2 != null) {
                TextView textView = (TextView) viewValue2;
                textView.setText("");
            }

            View viewValue3 = tableImuTexts.findViewById(R.id.textValue3);
            if (viewValue3 != null) {
                TextView textView = (TextView) viewValue3;
                textView.setText("");
            }

            View viewValue4 = tableImuTexts.findViewById(R.id.textValue4);
            if (viewValue4 != null) {
                TextView textView = (TextView) viewValue4;
                textView.setText("");
            }

            // Sends the IMU setup in a fixed sequence: antenna height from the APC first, then the
            // reference, then the IMU mode currently chosen in settings.
            View viewBtn5 = tableImuTexts.findViewById(R.id.viewBtn5);
            if (viewBtn5 != null) {
                final Button button11 = (Button) viewBtn5;
                button11.setText(__("Set ENU"));
                button11.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        SurveySettings ss = SurveySettings.getInstance();
                        ReceiverModel rm = ReceiverModel.getInstance();
                        rm.setIMUAntennaHeight(ss.getFullAntennaHeightFromAPC(false));
                        rm.setImuRef();
                        // Each IMUMode maps to one receiver call; the mode comes from settings,
                        // not from the receiver.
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
                        }
                    }
                });
            }

            // The label shows the current stop mode and is rewritten after each toggle. The same
            // flag chooses Auto/Manual in updateSurveyingInformation's IMU text.
            View viewBtn6 = tableImuTexts.findViewById(R.id.viewBtn6);
            if (viewBtn6 != null) {
                final Button button11 = (Button) viewBtn6;
                button11.setText(__("Stop") + ":" + __(SurveySettings.getInstance()._imuAutoStop ? "Auto" : "Manual"));
                button11.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        SurveySettings.getInstance()._imuAutoStop = !SurveySettings.getInstance()._imuAutoStop;
                        button11.setText(__("Stop") + ":" + __(SurveySettings.getInstance()._imuAutoStop ? "Auto" : "Manual"));
                    }
                });
            }

        }
    }


    /**
     * Edits the given settings object in place so that it asks only for what the current hardware
     * offers. showInfoMenu runs it on a style's settings before copying them into the live
     * settings.
     */
    public void adaptSettingForCurrentReceiver(SurveySettings ss) {

        ss.getAntennaID(false);

        ReceiverModel rm = ReceiverModel.getInstance();
        // When neither receiver nor controller has compass and levels, the display and every
        // level-based feature (position correction, epoch rejection, lift-and-tilt) are switched
        // off together.
        if (!ss.isCompassAndLevelsAvailableInReceiver() &&//
                !ss.isCompassAndLevelsAvailableInController()) {
            ss.setShowCompassAndLevels(false);
            ss._isDoPositionCorrectionByLevels = false;
            ss._isRejectEpochsByLevels = false;
            ss._isLiftAndTiltMode = false;
        }

        // The IMU is forced OFF unless both the receiver and JMTBranches report one.
        if (!((rm.hasIMU() && JMTBranches.hasIMU())))
            ss._useIMU = SurveySettings.IMUMode.OFF;
    }

    /**
     * Before API 23 this always answers true. From API 23 on it needs a non-null activity and a
     * granted permission; a null activity gives false.
     */
    public boolean hasPermission(String permission) {
        if (!canMakeSmores())
            return true;
        return _activity != null
                && _activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True on Android 6.0 (API 23) and later, where permissions are granted at runtime.
     */
    public boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * Static flag shared by all screens: set true before opening the photo, antenna and codes
     * screens and false before survey settings. checkDelayModeAndMultiRTK syncs multi-RTK only
     * while it is true.
     */
    public static boolean _isSwitchingIntoSubView = false;
    /**
     * Receiver id for which the delay-mode branch returns early; null means no receiver is
     * skipped.
     */
    public static String _ignoreDelayModeForReceiverId = null;

    /**
     * Queries the receiver on a new background thread and does nothing when the receiver is not
     * working.
     */
    public void checkDelayModeAndMultiRTK(final boolean is5Hz) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ReceiverModel rm = ReceiverModel.getInstance();
                if (rm.isWorking()) {
                    if (_isSwitchingIntoSubView) {
                        boolean isMultiRTK = rm.isMultiRTKOn();
                        SurveySettings ss = SurveySettings.getInstance();
                        // The receiver's multi-RTK state is copied into settings, which are saved
                        // only when the value changed.
                        if (ss.isMultiRTKMode() != isMultiRTK) {
                            ss.setMultiRTKMode(isMultiRTK);
                            ss.saveSettings(_activity);
                        }
                    }


                    // The delay-mode branch runs only in 5 Hz mode, when the receiver reports
                    // "delay", and when the receiver is not the one stored in
                    // _ignoreDelayModeForReceiverId.
                    String computationMode = rm.getRTKComputationMode();
                    if (computationMode != null) {
                        if (is5Hz) {
                            if (computationMode.equals("delay")) {
                                if (_ignoreDelayModeForReceiverId != null
                                        && _ignoreDelayModeForReceiverId.equals(rm.getReceiverId()))
                                    return;

                                CorrectionSources.getInstance(true).getSelectedCorrectionSource();
                            }
                        }
                    }
                }
            }
        });
        thread.start();
    }


    /**
     * Returns the floating action button when the layout has one, otherwise the plain button, or
     * null; callers check the returned type.
     */
    View getActionButton() {
        // this guy is FAB button
        View view = findViewById(R.id.buttonActionFab);
        if (view != null)
            return view;
        // else a button
        view = findViewById(R.id.buttonAction);
        return view;
    }


    /**
     * Same lookup order as getActionButton: floating button first, then plain button, may be null.
     */
    public View getMenuButton() {
        View view = findViewById(R.id.buttonMenuFab);
        if (view != null)
            return view;
        view = findViewById(R.id.buttonMenu);
        return view;
    }


    /**
     * Not an Activity callback here; it only attaches listeners. A tap opens settings and a long
     * press opens a quick menu. Long presses return true so the tap does not also fire.
     */
    public void onCreate(Bundle savedInstanceState) {
        Button surveyInfoView = (Button) findViewById(R.id.buttonSurveyInfo);
        if (surveyInfoView != null) {
            surveyInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSurveySettings();
                }
            });
            surveyInfoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showInfoMenu();
                    return true;
                }
            });
        }

        Button antennaView = (Button) findViewById(R.id.buttonAntenna);
        if (antennaView != null) {
            antennaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAntennaSettings();
                }
            });
            antennaView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showAntennaMenu();
                    return true;
                }
            });
        }

    }

    /**
     * Asks the receiver for the messages each screen needs: stakeout messages or status-bar
     * messages, with the 5 Hz and fast-survey flags. A total station instead reloads its station.
     * The map click listener is registered again each time.
     */
    public void onResume() {
        SurveySettings settings = SurveySettings.getInstance();
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER
                || ReceiverModel.isJMATE()) {
            if (settings.isStakeout()) {
                ReceiverModel.getInstance().enableMessagesForStakeout(settings._isUseCSFromVRS);
            } else {
                ReceiverModel.getInstance().enableMessagesForStatusBar(settings._isUseCSFromVRS,
                        settings._is5HzMode, settings._isFastSurvey);
            }
        }

        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
            readAndUpdateTSPositionAndDirection();
        }

        MapComponent mapComponent = getMapComponent();
        if (mapComponent != null) {
            mapComponent.setMapItemClickListener(this);
        }
    }


    /**
     * Turns a popup item into a SurveyButton and an offset type. Point, trajectory and stakeout
     * items hide the offset panel and set type 0; offset items show it with types 1 to 6. An
     * unknown id gives OFF and type 0 but still shows the panel.
     */
    public void onMenuItemClickAction(MenuItem item) {
        SurveySettings settings = SurveySettings.getInstance();
        SurveySettings.SurveyButton prevSurveyType = settings._surveyButton;
        // Used without a null check in every branch, so any layout that shows this menu must
        // contain R.id.layoutOffset.
        View layoutOffset = findViewById(R.id.layoutOffset);
        SurveySettings.SurveyButton surveyType = SurveySettings.SurveyButton.OFF;
        int itemId = item.getItemId();

        if (itemId == R.id.offsetPoint || itemId == R.id.offsetTrajectory
                || itemId == R.id.offsetFastTrajectory) {
            if (itemId == R.id.offsetPoint)
                surveyType = SurveySettings.SurveyButton.POINT;
            else if (itemId == R.id.offsetTrajectory)
                surveyType = SurveySettings.SurveyButton.TRAJECTORY;
            else if (itemId == R.id.offsetFastTrajectory)
                surveyType = SurveySettings.SurveyButton.FAST_TRAJECTORY;

            layoutOffset.setVisibility(View.GONE);
            settings._offset_type = 0;
        } else if (itemId == R.id.offsetStakeoutPoint || itemId == R.id.offsetStakeoutLine
                || itemId == R.id.offsetStakeoutSurface) {
            if (itemId == R.id.offsetStakeoutPoint)
                surveyType = SurveySettings.SurveyButton.STAKEOUT_POINT;
            else if (itemId == R.id.offsetStakeoutLine)
                surveyType = SurveySettings.SurveyButton.STAKEOUT_LINE;
            else if (itemId == R.id.offsetStakeoutSurface)
                surveyType = SurveySettings.SurveyButton.STAKEOUT_SURFACE;

            layoutOffset.setVisibility(View.GONE);
            settings._offset_type = 0;
        } else {
            int offsetType;
            if (itemId == R.id.offsetOffLine) {
                surveyType = SurveySettings.SurveyButton.OFFSET_OFF_LINE;
                offsetType = 1;
            } else if (itemId == R.id.offsetAlongLine) {
                surveyType = SurveySettings.SurveyButton.OFFSET_ALONG_LINE;
                offsetType = 2;
            } else if (itemId == R.id.offsetIntersection) {
                surveyType = SurveySettings.SurveyButton.OFFSET_INTERSECTION;
                offsetType = 3;
            } else if (itemId == R.id.offsetTraverse) {
                surveyType = SurveySettings.SurveyButton.OFFSET_TRAVERSE;
                offsetType = 4;
            } else if (itemId == R.id.offsetPerpendicular) {
                surveyType = SurveySettings.SurveyButton.OFFSET_PERPENDICULAR;
                offsetType = 5;
            } else if (itemId == R.id.offsetAverage) {
                surveyType = SurveySettings.SurveyButton.OFFSET_AVERAGE;
                offsetType = 6;
            } else {
                offsetType = 0;
            }

            // In the offset branch _surveyButton is set before updateOffsetControls runs, while
            // _offset_type is assigned only after it returns.
            settings._surveyButton = surveyType;
            layoutOffset.setVisibility(View.VISIBLE);
            updateOffsetControls();
            settings._offset_type = offsetType;
        }

        // Both offset reference points are cleared on every choice, so a new mode never starts
        // from the previous mode's points.
        settings._offset_p1 = null;
        settings._offset_p2 = null;
        settings._surveyButton = surveyType;

        // Exactly one receiver gets the change: the activity when it implements
        // OnSurveyTypeChangeListener, otherwise this object's abstract surveyTypeChanged.
        if (_activity != null && _activity instanceof OnSurveyTypeChangeListener) {
            ((OnSurveyTypeChangeListener) _activity).surveyTypeChanged(surveyType, prevSurveyType);
        } else {
            surveyTypeChanged(surveyType, prevSurveyType);
        }
    }

    /**
     * Starts or stops a survey; onKeyUp calls it for F4 when keyboard survey is enabled.
     */
    public abstract void surveyButtonPressed();


    /**
     * Places the total-station marker and the prism/target marker on the map from the station in
     * settings and the current epoch. It also gives the bearing from station to prism and the
     * horizontal angle.
     */
    public void showTSPositionAndDirectionOnMap() {
        MapLocationServices map = getMapLocationServices();
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug
                    .writeSurveyDebug("BaseSurveyStakeoutFromActivity.showTSPositionAndDirectionOnMap 2 _map=" + map);

        if (map != null) {
            final SurveySettings settings = SurveySettings.getInstance();

            // Null when no station is set, and then both markers stay invisible.
            Coordinate cstation = settings._ts_station_position_wgs84 != null
                    ? settings._ts_station_position_wgs84.clone()
                    : null;

            ConvertAndFormat caf = ConvertAndFormat.getInstance();

            boolean tsVisible = false;
            boolean targetVisible = false;
            double tsLatitude = 0;
            double tsLongitude = 0;
            double targetLatitude = 0;
            double targetLongitude = 0;
            double tsDirectionDegrees = 0;

            // Remains NaN unless the epoch is a TSEpoch with hasHAVAD set; it becomes the
            // direction passed for the position marker.
            double ha = Double.NaN;

            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug
                        .writeSurveyDebug("BaseSurveyStakeoutFromActivity.showTSPositionAndDirectionOnMap cstation="
                                + cstation);

            // The target is computed only after the station converts to WGS84, so a prism without
            // a station is never shown.
            if (cstation != null) {
                if (caf.toWGS84(cstation)) {
                    tsVisible = true;
                    tsLatitude = cstation.lat();
                    tsLongitude = cstation.lon();

                    GPSEpoch epoch = SurveyModel.getInstance().getEpoch();

                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug(
                                "BaseSurveyStakeoutFromActivity.showTSPositionAndDirectionOnMap e=" + epoch
                                        + " e.hasNEH=" + (epoch != null ? epoch.hasNEH : false));

                    Coordinate prism_pos = epoch != null ? epoch.getCoordinateClone() : null;

                    if (prism_pos != null && caf.toWGS84(prism_pos)) {
                        if (SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug(
                                    "BaseSurveyStakeoutFromActivity.showTSPositionAndDirectionOnMap ct=" + prism_pos);

                        targetVisible = true;
                        targetLatitude = prism_pos.lat();
                        targetLongitude = prism_pos.lon();

                        // Differences are in plain latitude/longitude degrees, with no east-west
                        // scaling. atan2(dlon, dlat) gives a bearing clockwise from north, e.g.
                        // dlat 0 and dlon +0.001 gives 90, and dlat −0.001 and dlon 0 gives 180.
                        double dlatitude = prism_pos.lat() - cstation.lat();
                        double dlongitude = prism_pos.lon() - cstation.lon();

                        double angle_rad = Math.atan2(dlongitude, dlatitude);

                        double degrees = DEG2RAD.Rad2Deg(angle_rad);

                        if (SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug(
                                    "BaseSurveyStakeoutFromActivity.showTSPositionAndDirectionOnMap angle=" + degrees);

                        // Without rotation permission the station icon keeps direction 0 while the
                        // bearing is still computed.
                        if (settings.canRotateTSIcon())
                            tsDirectionDegrees = degrees;
                    }

                    if (epoch != null && epoch instanceof TSEpoch) {
                        TSEpoch tsEpoch = (TSEpoch) epoch;
                        ha = tsEpoch.hasHAVAD ? tsEpoch.ha : Double.NaN;
                    }
                }
            }

            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug(
                        "BaseSurveyStakeoutFromActivity.showTSPositionAndDirectionOnMap stvisible=" + tsVisible
                                + " tgvisible=" + targetVisible);

            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("BaseSurveyStakeoutFromActivity.showTSPositionAndDirectionOnMap stlat="
                        + tsLatitude + " stlon=" + tsLongitude);

            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("BaseSurveyStakeoutFromActivity.showTSPositionAndDirectionOnMap tglat="
                        + targetLatitude + " tglon=" + targetLongitude);

            // without a visible target the position falls back to the station
            double positionLatitude = targetLatitude;
            double positionLongitude = targetLongitude;
            if (!targetVisible) {
                positionLatitude = tsLatitude;
                positionLongitude = tsLongitude;
            }

            // Both calls run even when nothing converted; then the coordinates are 0 and the
            // visibility flags tell the map to hide the markers.
            map.setPositionAndDirection(positionLatitude, //
                    positionLongitude, ha);

            map.setTsPositionAndDirection(tsLatitude, tsLongitude, tsDirectionDegrees, tsVisible, //
                    targetLatitude, targetLongitude, targetVisible);
        }
    }

    /**
     * Refreshes on-screen texts; elapsedTimeFunction calls it first and ignores the result.
     */
    public abstract boolean updateSurveyingInfoTexts();

    /**
     * Per-call refresh: text update, point progress or remote TS storing, rover-movement and RTCM3
     * checks, and then the map position, direction and levels overlay for GNSS or JMATE.
     */
    public void elapsedTimeFunction() {
        updateSurveyingInfoTexts();

        SurveySettings settings = SurveySettings.getInstance();
        SurveyModel sm = SurveyModel.getInstance();
        View actionButton = getActionButton();

        // update survey point progress
        if (sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED) {
            // Progress is drawn only on a percent-capable floating button while a point survey,
            // not lift-and-tilt, is running.
            if ((actionButton instanceof FloatingActionButtonWithPercent)) {
                FloatingActionButtonWithPercent fab = (FloatingActionButtonWithPercent) actionButton;
                if (settings._surveyButton == SurveySettings.SurveyButton.POINT) {
                    if (!settings._isLiftAndTiltMode) {
                        boolean isVerify = settings._verifyMode;
                        float percent = sm.getSurveyingPercent();
                        int maxEpochCount = sm.getMaxEpochCount();
                        int acceptedEpoch = sm.getAcceptedEpochCount();
                        fab.setPercent(percent, acceptedEpoch, maxEpochCount);
                    }
                }
            }
        } else if ((ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS
                && (!ReceiverModel.isJMATE())) && settings._ts_enable_remote_survey) {
            // Remote storing applies only when no survey is started, for a non-JMATE total station
            // with remote survey enabled.
            GPSEpoch epoch = sm.getEpoch();
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug(
                        "BaseSurveyStakeoutFromActivity.elapsedTimeFunction epoch.time=" + (epoch != null ? epoch.time : -1L));

            if (epoch != null && (epoch instanceof TSEpoch)) {
                TSEpoch tsEpoch = (TSEpoch) epoch;
                // At most one remote point per 6000 units of epoch.time, e.g. after a save at
                // 10000 the next save needs a remote epoch with time above 16000. The time is
                // recorded before storeRemote is called.
                if ((tsEpoch.remote) && (epoch.time - sm._lastSavedRemotePointTime > 6000)) {
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug(
                                "BaseSurveyStakeoutFromActivity.elapsedTimeFunction epoch=" + epoch);

                    sm._lastSavedRemotePointTime = epoch.time;
                    storeRemote();
                }
            }
        }

        // show position
        if ((ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER
                || ReceiverModel.isJMATE())) {
            if (sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED) {
                // The movement dialog appears once per survey; informRoverMoved sets the informed
                // flag, which blocks further dialogs.
                if (settings.isDetectRoverMovement() && !sm.isInformedOnRoverMoved()) {
                    if (sm.isRoverMoved()) {
                        informRoverMoved();
                    }
                }
            }

            // Only a GNSS receiver, not JMATE, gets the RTCM3 reset notice, and the flag is
            // cleared right after so it shows once.
            if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER
                    && sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED) {
                if (sm.isRTCM3CSReset()) {
                    informRTCM3CSReset();
                    sm.rtcm3CSResetInformed();
                }
            }

            MapComponent mapComponent = getMapComponent();
            MapLocationServices mapLocationServices = getMapLocationServices();

            // Both interfaces come from the same map fragment, and the block needs it to provide
            // both.
            if (mapComponent != null && mapLocationServices != null) {
                MapItem mapItem = sm.getLastSurveyedObject();
                // The last surveyed trajectory is redrawn on each call so that the growing line
                // stays current.
                if (mapItem != null && mapItem instanceof SurveyTrajectory) {
                    mapComponent.updateItem(mapItem);
                }

                ConvertAndFormat caf = ConvertAndFormat.getInstance();

                GPSEpoch epoch = ReceiverModel.getInstance().getEpoch();


                // The position comes from ReceiverModel's epoch here, while progress and remote
                // storing above read SurveyModel's epoch.
                if (epoch != null) {
                    double course = settings.computeCourseDeg(epoch);

                    Coordinate fix = epoch.getCoordinateClone();
                    if (fix != null) {
                        Coordinate gps_wgs84 = fix.clone();
                        // The position is moved only when conversion succeeds, but the location is
                        // made visible in either case.
                        if (caf.toWGS84(gps_wgs84))
                            mapLocationServices
                                    .setPositionAndDirection(gps_wgs84.lat(), gps_wgs84.lon(), course);
                        mapLocationServices.setLocationHidden(MapLocationServices.LocationVisibility.VISIBLE);


                        // JMATE adds the station marker with direction 0 and uses the current fix
                        // as the target, both flagged visible.
                        if (ReceiverModel.isJMATE()) {
                            if (settings._ts_station_position_wgs84 != null) {
                                mapLocationServices.setTsPositionAndDirection(
                                        settings._ts_station_position_wgs84.lat(),
                                        settings._ts_station_position_wgs84.lon(), //
                                        0, true, gps_wgs84.lat(), gps_wgs84.lon(), true);
                            }

                        } else {
                            mapLocationServices.setPositionAndDirection(gps_wgs84.lat(),
                                    gps_wgs84.lon(), course);
                            mapLocationServices.setLocationHidden(MapLocationServices.LocationVisibility.VISIBLE);
                        }
                    }


                    // Centres the levels view on the fix's screen point: the point minus half the
                    // view size, e.g. point (400,600) and a 100×80 view give (350,560).
                    if (settings.isShowCompassAndLevels()) {
                        DrawLevels drawLevels = (DrawLevels) findViewById(R.id.levelView);
                        MapComponent mapComp = getMapComponent();
                        if (drawLevels != null && mapComp != null && fix != null) {
                            Point p = mapComp.convertToScreen(fix);
                            if (p != null) {
                                drawLevels.setX(p.x - drawLevels.getWidth() / 2);
                                drawLevels.setY(p.y - drawLevels.getHeight() / 2);
                            }
                        }
                    }
                }
            }

            // Only GNSS receivers with the IMU on reach this; showIMUStatus also needs the debug
            // IMU flag.
            if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER
                    && settings._useIMU != SurveySettings.IMUMode.OFF) {
                showIMUStatus();
            }

        }


    }

    /**
     * Null when the R.id.map fragment is missing or is not a MapComponent.
     */
    public MapComponent getMapComponent() {
        Fragment fragment = _activity.getSupportFragmentManager().findFragmentById(R.id.map);
        if (fragment != null) {
            if (fragment instanceof MapComponent)
                return (MapComponent) fragment;

        }
        return null;
    }

    /**
     * Same fragment as getMapComponent, checked for the other interface; null in the same cases.
     */
    public MapLocationServices getMapLocationServices() {
        Fragment fragment = _activity.getSupportFragmentManager().findFragmentById(R.id.map);
        if (fragment != null) {
            if (fragment instanceof MapLocationServices)
                return (MapLocationServices) fragment;

        }
        return null;
    }


    // //////////////////////////////////////////////////////////
    // //
    // // V6 large //
    // //
    // //////////////////////////////////////////////////////////

    public Timer _timerV6Large;
    /**
     * Backlog counter in milliseconds for the large V6 refresh. Only the positive overrun of each
     * update is added to it.
     */
    public int _timeV6Large = 0;
    public Handler _timerHandlerV6Large;
    public DrawV6 _drawV6Large;

    /**
     * Replaces the white-box row with one large V6 view. It needs the boxes to exist and does
     * nothing while a large view is already shown. A touch-up on the map area closes it.
     */
    public void showV6Large(final View vWG) {
        if (_whiteboxes == null)
            return;

        if (_drawV6Large != null) // already added
            return;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tableRowAdditionalViews);
        if (linearLayout == null)
            return;

        for (DrawWhiteBox wb : _whiteboxes) {
            wb.setVisibility(View.GONE);
        }


        final SurveySettings settings = SurveySettings.getInstance();

        ReceiverModel rodel = ReceiverModel.getInstance();
        int engines = rodel.getMultiRTKNumberOfEngines(true);
        ReceiverModel.V6State v6Enabled = rodel.isV6Enabled();

        // V6 drawing is used for any of the four listed V6 states or when more than one RTK engine
        // is reported; enableRTKInfoMessages then gets opposite flags, so exactly one message kind
        // is enabled.
        boolean useV6 = (((v6Enabled == ReceiverModel.V6State.V6_403_OK) //
                || (v6Enabled == ReceiverModel.V6State.V6_OK) //
                || (v6Enabled == ReceiverModel.V6State.V4_OK) //
                || (v6Enabled == ReceiverModel.V6State.V6_INCOMPATIBLE_HARDWARE)) //
                || (engines > 1));
        // Engine priorities are fetched only in the V6_403_OK state.
        boolean useVG = (v6Enabled == ReceiverModel.V6State.V6_403_OK);

        rodel.enableRTKInfoMessages(useV6, !useV6);

        // calculate width
        DisplayMetrics metrics = new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Full screen width and a quarter of the height, e.g. 1080×1920 gives 1080×480.
        int width = metrics.widthPixels;
        int height = metrics.heightPixels / 4;

        _drawV6Large = new DrawV6(_activity, width, height, true, false, this);

        _drawV6Large.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);

        _drawV6Large.setMinimalNumberOfRTKEngines(settings._minimalNumberOfRTKEngines);
        if (useVG) {
            String enginePriorities = rodel.getAllEnginePriorities();
            // Splits on "}," and strips the braces, e.g. "{1,2},{3}" gives "1,2" and "3".
            String[] parts_str = enginePriorities.split("\\},");
            for (int i = 0; i < parts_str.length; i++) {
                parts_str[i] = parts_str[i].replace("{", "").replace("}", "");
            }
            _drawV6Large.setEnginePriorites(parts_str);
        }

        // add to layout
        linearLayout.addView(_drawV6Large);

        // Refresh starts right after the view is added, so the first tick already has a target.
        startV6UpdateThread();

        // Falls back to the survey fragment view when there is no home map view.
        View mapView = findViewById(R.id.home_map);
        if (mapView == null)
            mapView = findViewById(R.id.survey_fragment);

        if (mapView != null) {
            final View topview = mapView;
            // Returning true consumes every touch while the large view is open, so the map does
            // not pan. On ACTION_UP the listener removes itself before hiding the view.
            topview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        topview.setOnTouchListener(null);
                        hideLargeV6();
                    }
                    return true;
                }
            });
        }

    }

    /**
     * Resets the backlog and starts a 500 ms timer only when none exists, so repeated calls do not
     * stack timers.
     */
    public void startV6UpdateThread() {
        // add timer

        _timeV6Large = 0;
        if (_timerV6Large == null) {
            _timerV6Large = new Timer();

            if (_activity != null)
                _activity.isScreenLandscape();
            // Created on the calling thread, so updateV6Large runs there.
            _timerHandlerV6Large = new Handler();
            TimerTask timerTaskImu = new TimerTask() {
                public void run() {
                    if (_timerHandlerV6Large == null)
                        return;

                    _timerHandlerV6Large.post(new Runnable() {
                        public void run() {
                            // A negative backlog skips exactly one tick: it is moved 500 further
                            // down and then clamped to 0, e.g. −300 becomes −800 and then 0.
                            if (_timeV6Large < 0) // wait longer
                            {
                                _timeV6Large -= 500;
                                if (_timeV6Large < 0)
                                    _timeV6Large = 0;
                                return;
                            }
                            long time = System.currentTimeMillis();
                            updateV6Large();
                            // Whatever an update takes beyond 500 ms is added to the backlog, e.g.
                            // a 700 ms update adds 200.
                            time = System.currentTimeMillis() - time - 500;
                            if (time > 0) {
                                Log.d("update V6", "dt=" + time);
                                _timeV6Large += time;
                            }
                        }
                    });
                }
            };
            _timerV6Large.schedule(timerTaskImu, 0, 500);
        }
    }

    /**
     * Needs a running timer, since _timerV6Large is used without a check. Clearing the handler
     * makes any task that has already fired return without posting.
     */
    public void stopV6UpdateThread() {
        _timerV6Large.cancel();
        _timerHandlerV6Large = null;
        _timerV6Large = null;
    }

    /**
     * Stops the refresh before removing the view, clears _drawV6Large so showV6Large can run
     * again, then shows the boxes again.
     */
    public void hideLargeV6() {
        stopV6UpdateThread();

        if (_drawV6Large != null) {
            if (_drawV6Large.getParent() != null) {
                if (_drawV6Large.getParent() instanceof ViewGroup) {
                    ((ViewGroup) _drawV6Large.getParent()).removeView(_drawV6Large);
                }
            }
            _drawV6Large = null;
        }

        for (DrawWhiteBox wb : _whiteboxes) {
            wb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pushes the receiver's multi-engine state and engine data to the large view, with solution
     * type 0 when there is no epoch.
     */
    public void updateV6Large() {
        if (_drawV6Large != null) {
            ReceiverModel rodel = ReceiverModel.getInstance();
            ReceiverMessage_mu.MultiEngineState[] v6Info = rodel.getV6Info();
            byte[] engineDatas = rodel.getV6InfoEngineDatas();
            GPSEpoch epoch = rodel.getEpoch();
            _drawV6Large.setV6Info(v6Info,
                    epoch != null ? epoch.solution_type : 0,
                    engineDatas);
            _drawV6Large.invalidate();
        }
    }

    /**
     * Asks for confirmation, then deletes the item from the job database by its concrete type;
     * other types are not deleted there. The map copy is removed, and magnet coordinates dropped,
     * only when the map exists.
     */
    void deleteMapItem(final MapItem mapItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);

        builder.setTitle(String.format(__("Delete")));
        builder.setMessage(String.format(__("Do you want to delete %1$s?"), mapItem.getName()));

        builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mapItem instanceof SurveyPoint)
                    JobDB.getInstance().deleteSurveyPoint((SurveyPoint) mapItem);
                else if (mapItem instanceof SurveyTrajectory)
                    JobDB.getInstance().deleteSurveyTrajectory((SurveyTrajectory) mapItem);
                else if (mapItem instanceof DesignPoint)
                    JobDB.getInstance().deleteDesignPoint((DesignPoint) mapItem);
                else if (mapItem instanceof TSPoint)
                    JobDB.getInstance().deleteTSPoint((TSPoint) mapItem);


                MapComponent map = getMapComponent();
                if (map != null) {
                    map.deletePoint(mapItem);
                    SurveySettings.getInstance().dropMagnetCoordinates();
                }

            }
        });

        // Cancel leaves the item untouched.
        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }


    /**
     * When the camera permission is missing, only a request with code 103 is made; the photo
     * screen is not opened in that call.
     */
    public void checkCameraPermissionsToTakePhoto() {
        if (canMakeSmores() && !hasPermission(Manifest.permission.CAMERA)) {
            final String[] permissions = new String[]{Manifest.permission.CAMERA};
            _activity.requestPermissions(permissions, 103);
        } else {
            showTakePhotoActivity();
        }
    }

    /**
     * Before API 23 this returns without recording, unlike the camera path, which opens its screen
     * directly there.
     */
    public void checkAudioPermissionsToRecordAudio() {
        if (!canMakeSmores())
            return;

        if (canMakeSmores() && !hasPermission(Manifest.permission.RECORD_AUDIO)) {
            final String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
            _activity.requestPermissions(permissions, 104);
        } else {
            showRecordAudioActivity();
        }

    }

    /**
     * Creates a unique file named after the current point and returns silently on null or
     * IOException. The file is added to the survey media before the recorder starts with request
     * code 2.
     */
    public void showRecordAudioActivity() {
        // Record audio
        String pointName = SurveySettings.getInstance()._pointName;
        File imageFile;
        try {
            imageFile = FileFunctions.createUniqueAudioFile(pointName);
            if (imageFile == null)
                return;

        } catch (IOException e) {
            return;
        }

        Intent intent = new Intent(_activity, AudioRecordingActivity.class);
        intent.putExtra("FilePathName", imageFile.getAbsolutePath());
        // add to media
        SurveyModel.getInstance().addMedia(imageFile);


        startActivityForResult(intent, 2);
    }

    /**
     * Marks a sub-view switch, then takes a photo into a unique file named after the point. If no
     * file can be made, the pending photo file is cleared instead.
     */
    public void showTakePhotoActivity() {
        _isSwitchingIntoSubView = true;

        // Take photo
        String pointName = SurveySettings.getInstance()._pointName;
        File imageFile;
        try {
            imageFile = FileFunctions.createUniqueImageFile(pointName);
        } catch (IOException e) {
            imageFile = null;
        }

        if (imageFile != null) {
            TakePhoto.takePhoto(_activity, imageFile);
        } else {
            TakePhoto.clearPhotoFile();
        }
    }

    /**
     * Empty hook; onMenuItemClickAction calls it when an offset item is chosen.
     */
    public void updateOffsetControls() {
    }

    /**
     * Shows or hides offset controls; updateActionButton passes true only for the six offset
     * survey types.
     */
    public abstract void viewOffsetSurveyControls(boolean visible);

    /**
     * Opens the offsets popup. It is anchored on the action button for small screens or stakeout
     * screens, otherwise on the menu button. Picks go to onMenuItemClickAction, and the method
     * always returns true.
     */
    boolean showOffsetMenu2() {


        final View actionButton = getActionButton();
        View menuButton = getMenuButton();

        View anchor = isSmallScreen() || _isWithStakeout ?
                actionButton :
                menuButton;


        PopupMenu popupMenu = new PopupMenu(_activity, anchor);

        // force the popup to show item icons
        try {
            // Reads PopupMenu's private mPopup field through reflection and calls its
            // setForceShowIcon(true). On any exception the stack trace is printed and the menu
            // opens without icons.
            Field[] fields = PopupMenu.class.getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The menu with stakeout entries matches _isWithStakeout.
        popupMenu.inflate(_isWithStakeout ? R.menu.offsets2_with_stakeout : R.menu.offsets2);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                BaseSurveyStakeoutFromActivity.this.onMenuItemClickAction(item);
                return true;
            }
        });
        popupMenu.show();
        return true;
    }

    /**
     * Lists the saved survey styles, with each item's index as its id. Picking one loads that
     * style's settings, checks compass and levels, strips what the receiver lacks, and only then
     * copies the result into the live settings and refreshes the texts.
     */
    public void showInfoMenu() {
        Button button = (Button) findViewById(R.id.buttonSurveyInfo);
        if (button == null)
            return;

        PopupMenu popup = new PopupMenu(_activity, button);
        String[] values = SurveySettings.enumerateSurveyStyles();
        for (int i = 0; i < values.length; i++) {
            popup.getMenu().add(0, i, i, values[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                String name = item.getTitle().toString();
                SurveySettings currentSettings = SurveySettings.getInstance();

                SurveySettings settings = SurveySettings.getSurveySettingsForStyle(name);
                // Runs before adaptSettingForCurrentReceiver reads the compass and levels
                // availability flags.
                SurveyModel.getInstance().checkCompassAndLevels();
                adaptSettingForCurrentReceiver(settings);

                currentSettings.setSettingsFromSetting(settings, _activity);
                updateSurveyingInformation();
                checkAntennaAndReceiverMatch();
                return true;
            }
        });
        popup.show();
    }

    /**
     * Offers up to five recently used antenna strings. The handler reads only the item title, so
     * the item ids do not affect the result.
     */
    public void showAntennaMenu() {
        Button button = (Button) findViewById(R.id.buttonAntenna);
        if (button == null)
            return;

        PopupMenu popup = new PopupMenu(_activity, button);
        String[] values = SurveySettings.getInstance().getLastAntennas();
        if (values != null && values.length > 0)
            popup.getMenu().add(0, 1, 1, values[0]);

        if (values != null && values.length > 1)
            popup.getMenu().add(0, 2, 2, values[1]);
        if (values != null && values.length > 2)
            popup.getMenu().add(0, 3, 3, values[2]);
        if (values != null && values.length > 3)
            popup.getMenu().add(0, 4, 3, values[3]);
        if (values != null && values.length > 4)
            popup.getMenu().add(0, 4, 3, values[4]);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                String name = item.getTitle().toString();
                // Text before the first space is the antenna ID and the rest is parsed as antenna
                // data, e.g. "ABC 1.5" gives ID "ABC" and "1.5". Without a space, or with a
                // leading one, the ID is empty and the whole title is parsed.
                String antennaID = name.indexOf(' ') > 0 ? name.substring(0, name.indexOf(' ')) : "";
                String antennaString = name.indexOf(' ') > 0 ? name.substring(name.indexOf(' ') + 1) : name;
                AntennaParameters antennaParameters = AntennaDB.getInstance()
                        .getParametersForAntenna(antennaID);

                ConvertAndFormat caf = ConvertAndFormat.getInstance();
                AntennaData antennaDataCur = caf.stringToAntenna(antennaString, antennaParameters);

                // An unparsable entry closes the menu without changing settings.
                if (antennaDataCur == null)
                    return true;

                SurveySettings settings = SurveySettings.getInstance();
                settings.setAntenna(false, antennaDataCur.antennaID,
                        antennaDataCur.antennaHeight, //
                        antennaDataCur.isSlant ? SurveySettings.AntennaHeightType.SLANT
                                : SurveySettings.AntennaHeightType.VERTICAL, //
                        antennaDataCur.antennaVerticalOffset, true);
                updateSurveyingInformation();
                checkAntennaAndReceiverMatch();
                return true;
            }
        });
        popup.show();
    }


    /**
     * Rebuilds the survey-info and antenna button texts from settings. Parts are joined with a tab
     * in landscape and a newline in portrait. Total stations show the measurement type and remote
     * mode; GNSS shows the mode, epoch use, reject limits and height filter.
     */
    void updateSurveyingInformation() {
        SurveySettings settings = SurveySettings.getInstance();

        // Antenna height and TS measurement type are refreshed first, so the texts below read
        // current values.
        settings.updateAntennaHeight(false);
        settings.updateTSMeasurementType();

        ConvertAndFormat caf = ConvertAndFormat.getInstance();

        String antennaString;
        String newline = ScreenSizeUtils.isScreenLandscape(_activity) ? "\t" : "\n";


        String surveyInfo;
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS
                && (!ReceiverModel.isJMATE())) {
            surveyInfo = "";

            // Index 0, 1 and 2 each add a label; any other index adds nothing.
            if (settings.getTSSurveyMeasurementTypeIndex() == 0)
                surveyInfo += __("All Measures.");
            else {
                if (settings.getTSSurveyMeasurementTypeIndex() == 1)
                    surveyInfo += __("Angles/Distance only");
                else if (settings.getTSSurveyMeasurementTypeIndex() == 2)
                    surveyInfo += __("Coords. only");

            }

            if (settings._ts_enable_remote_survey) {
                surveyInfo += newline;
                surveyInfo += __("Remote survey");
            }

        } else {
            int type = settings.getUseEpochPosition();
            if (settings._surveyButton == SurveySettings.SurveyButton.TRAJECTORY
                    || settings._surveyButton == SurveySettings.SurveyButton.FAST_TRAJECTORY) {
                surveyInfo = "";

                // A minimum trajectory length is shown only above 0.01, in height units.
                if (settings._trajectoryLengthFilter > 0.01)
                    surveyInfo += String.format(__("Traj.min %s"),
                            caf.heightToStringWithUnits(settings._trajectoryLengthFilter));
                if (settings._trajectoryAsPoints) {
                    surveyInfo += " " + __("Pnts");
                }

                if (settings._is5HzMode)
                    surveyInfo += " " + __("5Hz");
            } else {
                // Point modes are tried in order: lift-and-tilt, then verify, then IMU, then plain
                // epoch count; the first that applies sets the text.
                if (settings._isLiftAndTiltMode) {
                    surveyInfo = getString(R.string.string_lift_tilt_survey_title);
                } else if (settings._verifyMode) {
                    // The long verify text is used on large screens or without 5 Hz; small screens
                    // in 5 Hz mode get the short form.
                    if (isLargeScreen() || !settings._is5HzMode)
                        surveyInfo = String.format(__("Stay for %1$d groups of %2$d"),
                                settings._verifyNumberOfGroups, settings._verifyNumberOfEpochsInGroup);
                    else
                        surveyInfo = String.format(__("Col.%1$d of %2$d"),
                                settings._verifyNumberOfGroups, settings._verifyNumberOfEpochsInGroup);
                } else if (settings._useIMU != SurveySettings.IMUMode.OFF) {
                    String modeString = __("IMU");
                    switch (settings._useIMU) {
                        case OFF:
                            break;
                        case FIXED_TIP:
                            modeString = __("IMU FT");
                            break;
                        case MOVING_TIP:
                            modeString = __("IMU MT");
                            break;
                        case REALTIME:
                            modeString = __("IMU RT");
                            break;
                    }

                    // Real-time IMU appends the RTK occupation time from the table; the other IMU
                    // modes append Auto or Manual.
                    if (settings._useIMU == SurveySettings.IMUMode.REALTIME)
                        modeString += " " + SurveySettings
                                .occupationTimesRTK()[settings.getOccupationTimePositionRTK()];
                    else
                        modeString += " " + __(settings._imuAutoStop ? "Auto" : "Manual");

                    surveyInfo = modeString;
                } else {
                    int timeRTK = SurveySettings
                            .occupationTimesRTK()[settings.getOccupationTimePositionRTK()];
                    // A negative table value means a manual stop, e.g. −1 shows "Manual Stop" and
                    // 5 shows "Collect 5ep.", or "Col.5ep." on a small screen with 5 Hz or RTPK.
                    if (timeRTK >= 0) {
                        if ((!isLargeScreen())
                                && (settings._is5HzMode || settings._RTPKTime > 0))
                            surveyInfo = String.format(__("Col.%dep."), timeRTK);
                        else
                            surveyInfo = String.format(__("Collect %dep."), timeRTK);
                    } else {
                        surveyInfo = String.format(__("Manual Stop"));
                    }
                }

                // The 5 Hz tag is added here only when the IMU is off.
                if (settings._is5HzMode && settings._useIMU == SurveySettings.IMUMode.OFF) {
                    surveyInfo += " " + __("5Hz");
                }

                // RTPK_ONLY adds " RTPK"; COMPARE_FIXED gives "+RTPK" and FIRST_FIX "|RTPK" with
                // no leading space; any other mode adds plain "RTPK".
                if (settings._RTPKTime > 0) {
                    if (settings._RTPKFixMode == SurveySettings.RTPKFixMode.RTPK_ONLY) {
                        surveyInfo += " RTPK";
                    } else {
                        if (settings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED) {
                            surveyInfo += "+";
                        } else if (settings._RTPKFixMode == SurveySettings.RTPKFixMode.FIRST_FIX) {
                            surveyInfo += "|";
                        }
                        surveyInfo += "RTPK";
                    }
                }
            }

            String useString = "";
            if (isLargeScreen() || (!settings._is5HzMode))
                useString = __("Use") + " ";
            // Epoch use type 0 is fixed only, 1 is fix/float/DGPS, and anything else is all
            // epochs. The "Use " prefix is left out on small screens in 5 Hz mode.
            surveyInfo += newline + useString + __(type == 0 ?
                    "Fixed Only" :
                    (type == 1 ? "Fix,Float,DGPS" : "All Epochs"));

            // Each reject limit is shown only above 0.001. PDOP uses Locale.US with one decimal,
            // so it always has a dot, e.g. 3.04 shows as "3.0".
            if (settings.getRejectHRMS() > 0.001)
                surveyInfo += " (" + __("HRMS") + "<"
                        + caf.heightToStringWithUnits(settings.getRejectHRMS()) + ")";
            if (settings.getRejectVRMS() > 0.001)
                surveyInfo += " (" + __("VRMS") + "<"
                        + caf.heightToStringWithUnits(settings.getRejectVRMS()) + ")";
            if (settings.getRejectPDOP() > 0.001)
                surveyInfo += " (" + __("PDOP") + "<"
                        + String.format(Locale.US, "%.1f", settings.getRejectPDOP()) + ")";

            // Shows the height filter as centre ± range in short height format.
            if (settings._useHeightFilter) {
                String hgtCWSString = caf.heightToStringShort(settings._heightFilterHeightCWS);
                String heightRangeStr = caf.heightToStringShort(settings._heightFilterRange);
                surveyInfo += (" (" + __("Hgt=") + hgtCWSString + "\u00b1" + heightRangeStr + ")");
            }
        }

        // resurvey points
        if (settings._reSurvey >= 0) {
            // A value of 0 appends " ReSurv." alone, a positive count is appended, e.g. 3 gives "
            // ReSurv.3", and a negative value appends nothing.
            surveyInfo += " " + __("ReSurv.");

            if (settings._reSurvey > 0) {
                surveyInfo += settings._reSurvey;
            }
        }


        // GNSS shows the antenna ID, height and vertical offset; a total station shows its HR and
        // HI on two parts.
        if (ReceiverModel.getSurveyingDevice() != ReceiverModel.SurveyingDevice.TS) {
            antennaString = caf.antennaToString(settings.getAntennaID(false),
                    settings.getAntennaHeight(false), false,
                    settings.getAntenaVerticalHeightOffset(false));
        } else {
            antennaString = "HR=" + caf.heightToString(settings._ts_hr);
            antennaString += newline;
            antennaString += "HI=" + caf.heightToString(settings._ts_hi);
        }

        // without an antenna button the antenna goes into the survey info
        Button antennaButton = (Button) findViewById(R.id.buttonAntenna);
        if (antennaButton != null) {
            antennaButton.setText(antennaString);
        } else {
            surveyInfo += newline + antennaString;
        }

        // The icon follows the height type: slant or vertical.
        if (antennaButton != null) {
            antennaButton.setCompoundDrawablesWithIntrinsicBounds(//
                    settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT ?
                            R.drawable.antenna_height_slant :
                            R.drawable.antenna_height_vertical, //
                    0, 0, 0);
        }


        Button infoButton = (Button) findViewById(R.id.buttonSurveyInfo);
        if (infoButton != null) {
            infoButton.setText(surveyInfo);
        }

    }

    public void checkAntennaAndReceiverMatch() {
        final ReceiverModel rm = ReceiverModel.getInstance();
        final SurveySettings settings = SurveySettings.getInstance();
        String currentAntennaID = settings.getAntennaID(false);
        AntennaParameters antennaParameters = AntennaDB.getInstance().getParametersForAntenna(currentAntennaID);
        // An antenna without stored parameters counts as internal, so isAntennaExternal is true
        // only for a known, non-internal antenna.
        boolean isInternal = true;
        if (antennaParameters != null) {
            isInternal = antennaParameters.isInternal;
        }

        boolean antennaIsTriumph1 = "JAV_TRIUMPH-1   NONE".equals(currentAntennaID);
        boolean antennaIsTriumph2 = "JAVTRIUMPH_2A   NONE".equals(currentAntennaID);
        boolean antennaIsTriumph3Nr = "JAVTRIUMPH_3NRA  NONE".equals(currentAntennaID);
        boolean antennaIsTriumph3R = "JAVTRIUMPH_3A   NONE".equals(currentAntennaID);
        boolean antennaIsGisMore = "JAVGISMORE      NONE".equals(currentAntennaID);
        boolean antennaIsMaxor = "TPSHIPER_LITE   NONE".equals(currentAntennaID);
        boolean isAntennaExternal = !isInternal && antennaParameters != null;

        // a mismatch between receiver and antenna is not reported
        if (rm.isWorking()) {
            if ((rm.isTriumph1() || rm.isTriumph1M() || rm.isTriumph1MPlus()) && (!antennaIsTriumph1 && !isAntennaExternal)) {
            } else if (rm.isTriumph2() && !antennaIsTriumph2) {
            } else if (rm.isTriumph3NR() && !antennaIsTriumph3Nr) {
            } else if (rm.isTriumph3() && !antennaIsTriumph3R) {
            } else if (rm.isGisMore() && !antennaIsGisMore) {
            } else if ((rm.isAlpha() || rm.isAlpha2())) {
            } else if (rm.isSigma()) {
            }
        }
    }

    /**
     * With Bluetooth remote control on, volume-up is consumed on key down so the system volume
     * stays unchanged; onKeyUp then acts on it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (SurveySettings.getInstance().isUseBluetoothRemoteControl())
                    return true;
        }
        return false;
    }

    /**
     * Maps key releases to survey actions: volume-up and D-pad up act as a remote trigger, the
     * camera key takes a photo, F1 opens codes, F3 opens offsets, F4 calls surveyButtonPressed,
     * and Enter, F2 and 229 click the action button.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (SurveySettings.getInstance().isUseBluetoothRemoteControl()) {
                    View view = getActionButton();
                    if (view != null) {
                        view.performClick();
                    }
                    return true;
                } else {
                    return false;
                }

            case KeyEvent.KEYCODE_CAMERA:
                showTakePhotoActivity();
                return true;

            case KeyEvent.KEYCODE_F1:
                showCodesActivity();
                return true;

            case KeyEvent.KEYCODE_F3:
                showOffsetMenu2();
                return true;

            case KeyEvent.KEYCODE_F4: {
                if (SurveySettings.getInstance().isUseKeyboardForSurvey()) {
                    surveyButtonPressed();
                    return true;
                } else return false;
            }

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_F2:
            // Key code 229 is handled the same as Enter and F2, and only when keyboard survey is
            // enabled.
            case 229: {
                if (SurveySettings.getInstance().isUseKeyboardForSurvey()) {
                    View view = getActionButton();
                    if (view != null) {
                        view.performClick();
                    }
                    return true;
                } else return false;
            }
        }
        return false;
    }


    /**
     * Called after the survey type changes, unless the activity implements
     * OnSurveyTypeChangeListener and takes the call instead.
     */
    public abstract void surveyTypeChanged(SurveySettings.SurveyButton surveyType, //
                                           SurveySettings.SurveyButton prevSurveyType);

    /**
     * Sets the action button's title, icon and colour for the current survey type and running
     * state, the site-name hint, and the visibility of offset controls.
     */
    public void updateActionButton() {
        boolean isOffsetAware = false;
        String actionString;

        SurveySettings settings = SurveySettings.getInstance();
        SurveyModel.ESurveyMode surveyStatus = SurveyModel.getInstance().getSurveyStatus();
        boolean isActive = (surveyStatus == SurveyModel.ESurveyMode.ESM_STARTED);

        int imageRes = R.drawable.button_offset;

        // Defaults that remain if _surveyButton matches no case, e.g. OFF: title "Site", offset
        // icon, site-name hint.
        String buttonTitle = "Site";

        int siteNameRes = R.string.site_name;

        View actionButton = getActionButton();
        if (actionButton == null)
            return;

        switch (settings._surveyButton) {
            case POINT:
                // In lift-and-tilt mode the title ignores the running state; otherwise it shows
                // the stop text while a survey is running.
                actionString = getResources().getString(settings._isLiftAndTiltMode ?
                        R.string.string_lift_tilt_survey_title :
                        isActive ?
                                R.string.string_survey_action_stop :
                                R.string.string_survey_action);
                buttonTitle = actionString + "\n" + getResources().getString(R.string.point_point);
                imageRes = isActive ? R.drawable.stake_survey_yellow : R.drawable.stake_survey_white;
                break;
            case TRAJECTORY:
                actionString = getResources().getString(isActive ?
                        R.string.string_survey_action_stop :
                        R.string.string_survey_action);

                buttonTitle = actionString + "\n" + __("Trajectory");
                imageRes = isActive ? R.drawable.trajectory_yellow : R.drawable.trajectory_white;
                // Trajectory modes switch the name hint from site to trajectory.
                siteNameRes = R.string.trajectory_name;
                break;
            case FAST_TRAJECTORY:
                actionString = getResources().getString(isActive ?
                        R.string.string_survey_action_stop :
                        R.string.string_survey_action);

                buttonTitle = actionString + "\n" + __("Fast Traj.");
                imageRes = isActive ? R.drawable.fast_trajectory_yellow : R.drawable.fast_trajectory_white;
                siteNameRes = R.string.trajectory_name;
                break;

            case OFFSET_OFF_LINE:
                isOffsetAware = true;
                buttonTitle = __("Store Offset") + "\n" + __("Off Line");
                imageRes = R.drawable.offsetrtkgeneral_small_white;
                break;

            case OFFSET_ALONG_LINE:
                isOffsetAware = true;
                buttonTitle = __("Store Offset") + "\n" + __("Along Line");
                imageRes = R.drawable.offsetrtkalongline_small_white;
                break;
            case OFFSET_INTERSECTION:
                isOffsetAware = true;
                buttonTitle = __("Store Offset") + "\n" + __("Intersection");
                imageRes = R.drawable.offsetrtkintersection_small_white;
                break;

            case OFFSET_TRAVERSE:
                isOffsetAware = true;
                buttonTitle = __("Store Offset") + "\n" + __("Traverse");
                imageRes = R.drawable.offsetrtkdirect_small_white;
                break;
            case OFFSET_PERPENDICULAR:
                isOffsetAware = true;
                buttonTitle = __("Store Offset") + "\n" + __("Perpendicular");
                imageRes = R.drawable.offsetrtkperpendicular_small_white;
                break;
            case OFFSET_AVERAGE:
                isOffsetAware = true;
                buttonTitle = __("Store Offset") + "\n" + __("Average");
                imageRes = R.drawable.offsetrtkaverage_small_white;
                break;
            case STAKEOUT_POINT:
                buttonTitle = __("Stakeout") + "\n" + __("Point");
                imageRes = isActive ? R.drawable.ic_stakeout_yellow : R.drawable.ic_stakeout_white;
                break;
            case STAKEOUT_LINE:
                // The suffix follows the line method; a method not listed leaves just "Stakeout"
                // and a newline.
                buttonTitle = __("Stakeout") + "\n";
                SurveySettings.StakeoutLineMethod method = settings._stakeoutLineMethod;
                if (method == SurveySettings.StakeoutLineMethod.TWO_POINTS
                        || method == SurveySettings.StakeoutLineMethod.POINT_AND_AZIMUTH) {
                    buttonTitle += __("Line");
                } else if (method == SurveySettings.StakeoutLineMethod.ARC2_PC_PT
                        || method == SurveySettings.StakeoutLineMethod.ARC2_PC_R) {
                    buttonTitle += __("Arc2");
                } else if (method == SurveySettings.StakeoutLineMethod.ARC3) {
                    buttonTitle += __("Arc3");
                }
                imageRes = R.drawable.ic_stakeout_line_white;
                break;
            case STAKEOUT_SURFACE:
                buttonTitle = __("Stakeout") + "\n" + __("Surface");
                imageRes = R.drawable.target_surface_small_white_2;
                break;
        }

        // A plain button gets the title and icon; a floating button gets only the icon. A stored
        // colour is applied unless it is transparent or black, which keep the theme colour.
        if (actionButton instanceof Button) {
            Button button = (Button) actionButton;
            button.setText(buttonTitle);
            button.setCompoundDrawablesWithIntrinsicBounds(imageRes, //
                    0, 0, 0);

            if (settings._surveyButtonColor != Color.TRANSPARENT
                    && settings._surveyButtonColor != Color.BLACK)
                button.setBackgroundColor(settings._surveyButtonColor);
        } else if (actionButton instanceof FloatingActionButton) {
            FloatingActionButton button = (FloatingActionButton) actionButton;

            button.setImageResource(imageRes);

            if (settings._surveyButtonColor != Color.TRANSPARENT
                    && settings._surveyButtonColor != Color.BLACK)
                button.setBackgroundTintList(ColorStateList.valueOf(settings._surveyButtonColor));
        }


        TextInputLayout box = (TextInputLayout) findViewById(R.id.textSiteName);
        if (box != null) {
            box.setHint(getString(siteNameRes));
        }

        // Offset controls are shown only for the six offset types.
        viewOffsetSurveyControls(isOffsetAware);
    }


    /**
     * Clears the sub-view flag and sets RTK mode. Stakeout opens its settings screen without a
     * result; survey settings use request code 10. GNSS and other devices each get their own
     * screen.
     */
    @Override
    public void showSurveySettings() {
        _isSwitchingIntoSubView = false;
        SurveySettings settings = SurveySettings.getInstance();
        settings._isRTKMode = true;

        if (settings.isStakeout()) {
            Intent surveySettingsIntent = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER ?
                    new Intent(_activity, StakeoutSettingsActivity2.class) :
                    new Intent(_activity, TSStakeoutSettingsActivity.class);
            startActivity(surveySettingsIntent);
        } else {
            Intent surveySettingsIntent = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER ?
                    new Intent(_activity, SurveyingSettingsActivity.class) :
                    new Intent(_activity, TSSurveyingSettingsActivity.class);
            startActivityForResult(surveySettingsIntent, 10);
        }
    }

    /**
     * Opens antenna settings with request code 11. For GNSS, known receiver families pass a fixed
     * antenna ID and vertical offset; other receivers pass neither.
     */
    public void showAntennaSettings() {
        _isSwitchingIntoSubView = true;

        if (ReceiverModel.getSurveyingDevice() != ReceiverModel.SurveyingDevice.TS) {
            Intent surveySettingsIntent = new Intent(_activity, AntennaActivityRTK.class);
            surveySettingsIntent.putExtra("BaseAntenna", false);
            double antennaHeight = Double.NaN;
            String antennaID = null;

            ReceiverModel rm = ReceiverModel.getInstance();
            if (rm.isTriumph1() || rm.isTriumph1M() || rm.isTriumph1MPlus()) {
                antennaID = "JAV_TRIUMPH-1   NONE";
                antennaHeight = 0.182;
            } else if (rm.isTriumph2()) {
                antennaID = "JAVTRIUMPH_2A   NONE";
                antennaHeight = 0.025;
            } else if (rm.isTriumph3NR()) {
                antennaID = "JAVTRIUMPH_3NRA  NONE";
                antennaHeight = 0.0254;
            } else if (rm.isTriumph3()) {
                antennaID = "JAVTRIUMPH_3A   NONE";
                antennaHeight = 0.0254;
            } else if (rm.isGisMore()) {
                antennaID = "JAVGISMORE      NONE";
                antennaHeight = 0.0;
            } else if (rm.isMaxor()) {
                antennaID = "TPSHIPER_LITE   NONE";
                antennaHeight = 0.0;
            } else if (rm.isSigma() || rm.isOmega()) {
                antennaID = "JAVGRANT_G3     NONE";
                antennaHeight = 0.0;
            }


            if (antennaID != null) {
                surveySettingsIntent.putExtra("AntennaID", antennaID);
                surveySettingsIntent.putExtra("AntennaVerticalOffset", antennaHeight);
            }


            String antennaInputType = "";
            // The antenna input is queried only for these two receiver families, and null or empty
            // values are not passed.
            if (rm.isTriumph1() || rm.isTriumph3()) {
                antennaInputType = rm.getAntennaInput();
            }


            if (antennaInputType != null && antennaInputType.length() > 0)
                surveySettingsIntent.putExtra("AntennaInputType", antennaInputType);

            startActivityForResult(surveySettingsIntent, 11);
        } else {
            final SurveySettings settings = SurveySettings.getInstance();

            Intent surveySettingsIntent = new Intent(_activity, TSAntennaActivity.class);
            surveySettingsIntent.putExtra("HI", settings._ts_hr);
            surveySettingsIntent.putExtra("Prism", settings._ts_prism);
            surveySettingsIntent.putExtra("HR", settings._ts_hr);
            surveySettingsIntent.putExtra("HRConst", settings._ts_hr_const);

            startActivityForResult(surveySettingsIntent, 11);
        }
    }

    /**
     * Marks a sub-view switch and opens the code values screen with request code 15.
     */
    public void showCodesActivity() {
        _isSwitchingIntoSubView = true;

        Intent surveyingIntent = new Intent(_activity, CodeValuesActivity.class);
        startActivityForResult(surveyingIntent, 15);
    }

    /**
     * Empty hook; elapsedTimeFunction calls it when a remote TS point is due.
     */
    public void storeRemote() {
    }

    public void showIMUStatus() {
        ReceiverModel rm = ReceiverModel.getInstance();
        ReceiverMessage_pE imu = rm.getIMUData();
        showIMUStatus(imu);
    }

    /**
     * Works only in debug IMU mode. The receiver's IMU mode text is written even without IMU data;
     * the table is made visible and filled only when data exists.
     */
    public void showIMUStatus(ReceiverMessage_pE imu) {
        if (!SurveySettings.getInstance()._debugIMU)
            return;

        ReceiverModel rm = ReceiverModel.getInstance();
        String modeString = rm.getIMUMode();

        View table = findViewById(R.id.tableImuTexts);
        if (table != null) {
            View view11 = table.findViewById(R.id.textValue11);
            if (view11 != null) {
                TextView tv = (TextView) view11;
                tv.setText(modeString);
            }
        }


        SurveyModel sm = SurveyModel.getInstance();
        if (table != null && imu != null) {
            table.setVisibility(View.VISIBLE);
            View view1 = table.findViewById(R.id.textValue1);
            if (view1 != null) {
                TextView tv = (TextView) view1;
                // Status 1 shows "ER:" plus the decoded error; any other status shows its decoded
                // status text.
                String str = imu.status == 1 ? "ER:" + sm.imuErrorToString(imu.error) : sm.imuStatusToString(imu.status);
                tv.setText(str);
            }

            ConvertAndFormat caf = ConvertAndFormat.getInstance();

            View view2 = table.findViewById(R.id.textValue2);
            if (view2 != null) {
                TextView tv = (TextView) view2;
                // endn, ende and endu go to value cells 2, 3 and 4 through the height formatter.
                tv.setText(caf.heightToString(imu.endn));
            }

            View view3 = table.findViewById(R.id.textValue3);
            if (view3 != null) {
                TextView tv = (TextView) view3;
                tv.setText(caf.heightToString(imu.ende));
            }

            View view4 = table.findViewById(R.id.textValue4);
            if (view4 != null) {
                TextView tv = (TextView) view4;
                tv.setText(caf.heightToString(imu.endu));
            }
        }
    }

    /**
     * Clears both stored station positions first, so an empty answer leaves no old station. The
     * cast to TSModel holds only while the device is a total station, which is how onResume calls
     * it.
     */
    public void readAndUpdateTSPositionAndDirection() {
        SurveySettings settings = SurveySettings.getInstance();

        settings._ts_station_position_cws = null;
        settings._ts_station_position_wgs84 = null;

        String s = ((TSModel) ReceiverModel.getInstance()).getStationCoordinate();

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug(
                    "BaseSurveyStakeoutFromActivity.updateTSPositionAndDirection s=" + s);

        // A non-empty station string is stored and drawn; otherwise a dialog offers quick start,
        // resection or cancel.
        if (s != null && s.length() > 0) {
            SurveyModel.getInstance().setTSStation(s);
            showTSPositionAndDirectionOnMap();
        } else {
            if (_activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                builder.setTitle(__("Station is not started"));
                builder.setMessage(__("Station has to be start to do survey"));

                builder.setPositiveButton(__("Start Station"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                runStationQuick();
                            }
                        });

                builder.setNegativeButton(__("Resection"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                runStationResection();
                            }
                        });

                builder.setNeutralButton(__("Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }


    }


    /**
     * Sets the shared survey result to BACKSIGHT before opening the quick station start.
     */
    void runStationQuick() {
        JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
        Intent intent = new Intent(_activity, StartStationQuickActivity.class);

        startActivity(intent);

    }

    /**
     * Same shared result as runStationQuick, then opens station resection.
     */
    void runStationResection() {
        JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
        Intent intent = new Intent(_activity, StartStationResectionActivity.class);

        startActivity(intent);

    }


    /**
     * Marks the movement as reported and pauses the point survey before asking. Resurvey resets
     * and resumes, cancel resets and stops, and ignore resumes with the collected values.
     * Dismissing the dialog without a button leaves surveying paused.
     */
    public void informRoverMoved() {
        final SurveyModel sm = SurveyModel.getInstance();
        sm.roverMovementInformed();
        sm.pausePointSurveying();

        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setTitle(__("Rover has moved"));
        builder.setMessage(__("Rover movement has been detected! What would you like to do?"));

        // Set up the buttons
        builder.setPositiveButton(R.string.resurvey, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                SurveyModel model = SurveyModel.getInstance();
                model.resetSurveyValues();
                model.resumePointSurveying();
            }
        });
        builder.setNegativeButton(R.string.cancel_survey, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SurveyModel model = SurveyModel.getInstance();
                model.resetSurveyValues();
                if (SurveyDebug.shouldWriteSurveyDebug())
                    SurveyDebug
                            .writeSurveyDebug("before stopSurvey BaseSurveyStakeoutFromActivity buttonAction.setOnLong");

                model.stopSurvey();
            }
        });

        builder.setNeutralButton(R.string.ignore_movement, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SurveyModel.getInstance().resumePointSurveying();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.show();
    }


    /**
     * Empty hook; elapsedTimeFunction marks the reset as reported right after calling it.
     */
    public void informRTCM3CSReset() {
    }


}
