/*
 * Draws one configurable tile of a survey screen and turns taps on it into setting changes; the
 * _what value decides which setting, reading or shortcut the tile shows. onDraw captures the clip
 * rectangle into _rcBounds, draws the border, background and optional corner title, then hands off
 * to a per-kind draw method. Click handling goes the same way: onClick plays a sound and calls a
 * per-kind click method. Each click method opens a selection or edit dialog, starts an activity,
 * or flips a flag on the SurveySettings or ReceiverModel singletons, then redraws. Every drawing
 * helper shares _paint, _rcBounds and several scratch Rect fields, so each must set its own paint
 * colour, style and size before use. They also depend on onDraw having already set _rcBounds and
 * _titleInCornerTextSize in the same pass.
 */
package com.eldenia.survey;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.CorrectionSourceData;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.SatTrackInfo;
import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.csgui.CoordinateSystemsActivity;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.photoaudio.audio.AudioRecordingActivity;
import com.eldenia.photoaudio.photo.TakePhoto;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.gui.CodeValuesActivity;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.preferences.UpdateSettingButtonListener;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The view is built only through the four-argument constructor below, not through the (Context,
 * AttributeSet) form that XML inflation needs, so the ViewConstructor lint check is silenced.
 */
@SuppressLint("ViewConstructor")
public class DrawWhiteBox extends View {

    /**
     * Request code passed to startActivityForResult when a long press opens
     * SelectWhiteBoxActivity; the hosting activity must compare against this same value to pick up
     * the chosen tile kind.
     */
    public static int WHITE_BOX_SELECT_CODE = 34;

    /**
     * Hosting activity, used for resources, dialogs, permission requests and starting activities;
     * most click and draw paths call it without a null check, so it must be set for the life of
     * the view.
     */
    public JavadActivity _context;

    /**
     * Resolves a drawable against the context's theme; drawCompass uses it to load the compass
     * border and arrow images the first time they are needed.
     */
    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }

    /**
     * Callback for showEditTextDialog: it receives the trimmed text, and returning true makes the
     * dialog close and the tile redraw, while false shows an error toast instead.
     */
    public interface HandleValueListener {
        boolean handleInputValue(String value);
    }

    /**
     * Pixel size given to the constructor; onMeasure reports exactly these values and onDraw uses
     * them for the border, so they decide the box size rather than the parent's measure specs.
     */
    public int _width;
    public int _height;
    /**
     * One 4.5th of the longer side, integer-truncated: a 300 by 200 box gives 300 / 4.5 = 66.67,
     * stored as 66.
     */
    public int _DY;
    /**
     * True for wide boxes; drawHybridRTK and drawRTPK then size their text from the height, the
     * shorter side, instead of the width.
     */
    public boolean _isHorizontal;
    /**
     * When true, onDraw draws only the tile's label (via drawTextPreview or drawTextPreview2)
     * instead of its live value, and even an empty WHAT tile gets a filled background.
     */
    public boolean _showNameMode = false;
    /**
     * Controls whether the label is drawn small in the top-left corner; many helpers push their
     * content down by _titleInCornerTextSize only when this is true.
     */
    public boolean _showTitleInCorner = true;

    /**
     * Returns the display label for a tile kind, where an embedded newline marks the split that
     * firstString and secondString use for two-line labels; a null context returns the empty
     * string.
     */
    public static String getNamesForWhat(What what, JavadActivity context) {
        String s = "";
        if (context == null)
            return s;
        // Every What constant has a case here; a constant added without one falls through and
        // yields the empty string, which draws no corner title and no preview text.
        switch (what) {
            case WHAT:
                s = context.__("NONE");
                break;
            case POINT_NAME:
                s = context.__("Point\nName");
                break;
            case LAST_POINT_NAMES:
                s = context.__("Last\nNames");
                break;
            case DESCRIPTION:
                s = context.__("Description");
                break;
            case LAST_DESCRIPTIONS:
                s = context.__("Last\nDescriptions");
                break;
            case CODE:
                s = context.__("Code");
                break;
            case LAST_CODES:
                s = context.__("Last\nCodes");
                break;
            case TAKE_PHOTO:
                s = context.__("Take\nPhoto");
                break;
            case RECORD_AUDIO:
                s = context.__("Record\nAudio");
                break;
            case REF_FRAME:
                s = context.__("Reference\nFrame");
                break;
            case RTCM3_CS:
                s = context.__("RTCM3\nCoord.Sys");
                break;
            case ANTENNA:
                s = context.__("Antenna");
                break;
            case ANTENNA_HEIGHT:
                s = context.__("Antenna Height");
                break;
            case EPOCH_FILTER:
                s = context.__("Epoch\nFilter");
                break;
            case HRMS_FILTER:
                s = context.__("HRMS\nFilter");
                break;
            case VRMS_FILTER:
                s = context.__("VRMS\nFilter");
                break;
            case PDOP_FILTER:
                s = context.__("PDOP\nFilter");
                break;
            case MIN_TRAJ_LENGTH:
                s = context.__("Min.Trajectory\nLength");
                break;
            case OCCUPATION_TIME:
                s = context.__("Occupation\nTime");
                break;
            case VERIFICATION_MODE:
                s = context.__("Verification\nMode");
                break;
            case CONFIRMATION:
                s = context.__("Confirmation");
                break;
            case FIVE_HZ_MODE:
                s = context.__(" 5 Hz \nMode");
                break;
            case COMPASS:
                s = context.__("Compass");
                break;
            case LEVELS:
                s = context.__("Levels");
                break;
            case COMPASS_LEVELS:
                s = context.__("Compass\nLevels");
                break;
            case JPS_FILE_RECORDING:
                s = context.__("JPS File\nRecording");
                break;
            case DEBUG_MODE:
                s = context.__("Debug\nMode");
                break;
            case SOLUTION_TYPE:
                s = context.__("Solution\nType");
                break;
            case PDOP:
                s = context.__("PDOP");
                break;
            case HRMS:
                s = context.__("HRMS");
                break;
            case VRMS:
                s = context.__("VRMS");
                break;
            case COURSE:
                s = context.__("Course");
                break;
            case AZIMUTH:
                s = context.__("Azimuth");
                break;
            case COLLECT_TIME:
                s = context.__("Collect\nTime");
                break;
            case COORD_SYSTEM:
                s = context.__("Coordinate\nSystem");
                break;
            case ELEVATION_MASK:
                s = context.__("Ellevation\nMask");
                break;
            case PREV_POINT_DISTANCE:
                s = context.__("Prev.Point\nDistance");
                break;
            case PREV_POINT_DISTANCE_3D:
                s = context.__("Prev.Point\n3D Distance");
                break;
            case POINT_DISTANCE:
                s = context.__("Distance\nto Point");
                break;
            case POINT_DISTANCE_3D:
                s = context.__("3D Distance\nto Point");
                break;
            case HEIGHT_FILTER:
                s = context.__("Height\nFilter");
                break;
            case MULTI_RTK_MODE:
                s = context.__("Multi RTK\nMode");
                break;
            case V6_ENGINES:
                s = context.__("V6 Engines");
                break;
            case MULTI_RTK_MIN_ENGINE_COUNT:
                s = context.__("Min.Engine\nCount");
                break;
            case RESET_RTK:
                s = context.__("Reset\nRTK");
                break;
            case HYBRID_RTK:
                s = context.__("Hybrid\nRTK");
                break;
            case RTK_COMPUTATION_MODE:
                s = context.__("RTK Computation\nMode");
                break;
            case START_STOP_RTK:
                s = context.__("Start/Stop\nRTK");
                break;
            case SAT_SYSTEMS:
                s = context.__("Sat.\nSystems");
                break;
            case RTPK:
                s = context.__("RTPK");
                break;
            case SURVEY_SETTINGS:
                s = context.__("Survey Settings");
                break;
            case RESURVEY:
                s = context.__("ReSurvey");
                break;
        }

        return s;
    }

    public boolean _isLiftAndTilt = false;
    public boolean _isCorrectByTilt = false;
    public boolean _isRejectByTilt = false;

    /**
     * Holds only the millisecond part of the current second at construction time, a value from 0
     * to 999, because of the modulo.
     */
    public long _beginTime;

    /**
     * The constructor receives the tile kind as a string and string2what matches it against these
     * constant names, so renaming or removing a constant makes previously used strings fall back
     * to WHAT.
     */
    public enum What {
        WHAT,
        POINT_NAME,
        LAST_POINT_NAMES,
        DESCRIPTION,
        LAST_DESCRIPTIONS,
        CODE,
        LAST_CODES,
        TAKE_PHOTO,
        RECORD_AUDIO,
        REF_FRAME,
        RTCM3_CS,
        ANTENNA,
        ANTENNA_HEIGHT,
        EPOCH_FILTER,
        HRMS_FILTER,
        VRMS_FILTER,
        PDOP_FILTER,
        MIN_TRAJ_LENGTH,
        OCCUPATION_TIME,
        VERIFICATION_MODE,
        CONFIRMATION,
        FIVE_HZ_MODE,
        COMPASS,
        LEVELS,
        COMPASS_LEVELS,
        JPS_FILE_RECORDING,
        DEBUG_MODE,
        SOLUTION_TYPE,
        PDOP,
        HRMS,
        VRMS,
        COURSE,
        AZIMUTH,
        COLLECT_TIME,
        COORD_SYSTEM,
        ELEVATION_MASK,
        PREV_POINT_DISTANCE,
        PREV_POINT_DISTANCE_3D,
        POINT_DISTANCE,
        POINT_DISTANCE_3D,
        HEIGHT_FILTER,
        MULTI_RTK_MODE,
        V6_ENGINES,
        MULTI_RTK_MIN_ENGINE_COUNT,
        RESET_RTK,
        RTK_COMPUTATION_MODE,
        HYBRID_RTK,
        START_STOP_RTK,
        SAT_SYSTEMS,
        RTPK,
        SURVEY_SETTINGS,
        RESURVEY
    }

    /**
     * Current tile kind; onClick and onDraw both switch on it, and setWhat changes it without
     * redrawing.
     */
    public What _what;
    /**
     * Shared by every drawing helper; colour, style, stroke width and text size carry over between
     * calls, so each helper sets what it needs before drawing.
     */
    public Paint _paint = new Paint();
    public DashPathEffect dashPath1 = new DashPathEffect(new float[]{5, 5}, 1);
    public DashPathEffect dashPath2 = new DashPathEffect(new float[]{5, 10}, 1);
    /**
     * Despite its name, a scratch Rect that holds measured text bounds in drawHybridRTK and
     * drawRTPK; drawHybridRTK also reads it before remeasuring, so it carries the previous frame's
     * text height.
     */
    public Rect _textSize = new Rect();
    /**
     * Filled from the canvas clip bounds at the start of each onDraw and read by nearly every
     * helper for centring and sizing; drawV6EnginesSmall and drawCompass also rewrite it during a
     * pass.
     */
    public Rect _rcBounds = new Rect();
    public Rect _rcTextBounds = new Rect();
    public Rect _rcTextBounds1 = new Rect();
    public Rect _rcTextBounds2 = new Rect(); //bounds of text for bottom half
    public Rect _rcTextBounds3 = new Rect();
    public Rect _rcBubble = new Rect();
    public Rect _rcLevelXBounds = new Rect();
    public Rect _rcLevelYBounds = new Rect();
    public Rect _rcMovedBubble = new Rect();
    public Rect _rcMarkX = new Rect();
    public Rect _rcMarkY = new Rect();
    public Rect _rcTextX = new Rect();
    public Rect _rcTextY = new Rect();

    /**
     * Cache filled by getCorrectionSource; a known source is reused on later draws, and
     * clickStartStopRTK clears and refills it after each action.
     */
    public CorrectionSourceData _correctionSource;

    /**
     * Height of the corner title drawn in this pass; onDraw resets it to 0 and drawTextInCorner
     * sets it, and layout helpers offset their content by a fraction of it.
     */
    public int _titleInCornerTextSize;

    public ReceiverModel.V6State _multiRTKEnabled = null;


    /**
     * True from API 23 upward, the Android versions where dangerous permissions such as camera and
     * microphone have to be granted at runtime.
     */
    public boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }


    /**
     * Below API 23 permissions come from the install, so true is returned; with no context it
     * answers false, otherwise it asks the activity whether the permission is granted.
     */
    public boolean hasPermission(String permission) {
        if (!canMakeSmores()) return true;

        if (_context == null) return false;

        return _context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When microphone permission is missing it only requests it, with request code 104, and the
     * hosting activity must react to that result; when already granted it goes straight to the
     * recording screen.
     */
    public void checkAudioPermissionsToRecordAudio() {
        if (!canMakeSmores()) return;
        String permissionToCheck = Manifest.permission.RECORD_AUDIO;
        if (canMakeSmores() && !hasPermission(permissionToCheck)) {
            final String[] permissions = {permissionToCheck};
            _context.requestPermissions(permissions, 104);
        } else {
            showRecordAudioActivity();
        }
    }

    /**
     * Same flow as the audio check but for the camera, with request code 103; when permission is
     * already granted, or on devices below API 23, it creates the photo file and starts the
     * capture at once.
     */
    public void checkCameraPermissionsToTakePhoto() {
        String permissionToCheck = Manifest.permission.CAMERA;
        if (canMakeSmores() && !hasPermission(permissionToCheck)) {
            final String[] permissions = {permissionToCheck};
            _context.requestPermissions(permissions, 103);
        } else {
            showTakePhotoActivity();
        }
    }


    /**
     * Looks up a string resource through the activity, giving the empty string when no context is
     * attached.
     */
    public String getString(int id) {
        if (_context != null)
            return _context.getResources().getString(id);
        return "";
    }

    /**
     * Returns the receiver's tilt and compass data only while the receiver model reports it is
     * working, otherwise null, so every caller must handle a null result.
     */
    public LevelQ getLevelQ() {
        ReceiverModel mi = ReceiverModel.getInstance();
        if (mi.isWorking())
            return mi.getLevelQ();
        else
            return null;
    }

    /**
     * Epoch snapshot or null while the receiver model is not working; the distance, RMS, PDOP and
     * solution tiles show placeholders or nothing in the null case.
     */
    public GPSEpoch getEpoch() {
        ReceiverModel mi = ReceiverModel.getInstance();
        if (mi.isWorking())
            return mi.getEpoch();
        else
            return null;
    }

    /**
     * Per-engine RTK states used by drawV6EnginesSmall, or null while the receiver model is not
     * working.
     */
    public ReceiverMessage_mu.MultiEngineState[] getV6Info() {
        ReceiverModel mi = ReceiverModel.getInstance();
        if (mi.isWorking())
            return mi.getV6Info();
        else
            return null;
    }

    /**
     * Raw engine data bytes from the receiver model, or null while it is not working.
     */
    public byte[] getEngineData() {
        ReceiverModel mi = ReceiverModel.getInstance();
        if (mi.isWorking())
            return mi.getV6InfoEngineDatas();
        else
            return null;
    }

    /**
     * If ToMeasureUnits returns 1.25 the result is "1.3", since the formatter rounds half up;
     * drawHeightFilter joins two such strings with a plus-minus sign.
     */
    public String heightToStringVeryShort(double height) { //converts to measure units, one decimal, without units

        height = ConvertAndFormat.getInstance().ToMeasureUnits(height);

        // Locale.US already forces a dot as the decimal mark; the replace keeps the result
        // dot-separated even so.
        return String.format(Locale.US, "%.1f", height).replace(',', '.');

    }

    /**
     * Key of the sound played on every tap and long press of a tile.
     */
    private static final String CLICK_SOUND = "General.Click2";

    /**
     * Elevation mask read from the receiver; drawElevationMask refreshes it at most once per 10
     * seconds, timed by _lastElevationMaskTime.
     */
    public int _elevationMask;
    /**
     * Time of the last receiver read of the elevation mask; setting it to null forces a fresh read
     * on the next draw, as clickElevationMask does after an edit.
     */
    public Date _lastElevationMaskTime;
    /**
     * Cached receiver RTK computation mode plus the time it was read; drawRTKComputationMode
     * re-reads when the mode is empty or the read is over 5 seconds old.
     */
    public String _rtkComputationMode;
    public Date _lastRTKComputationModeTime;
    /**
     * Extrapolation period last read while the mode was "extrap"; it keeps its old value when the
     * mode later changes to something else.
     */
    public double _rtkComputationModeExtrapPeriod;

    /**
     * Images are decoded lazily on first use and kept for the life of the view, so each resource
     * is decoded once per view.
     */
    public Bitmap _bitmapCompass;
    public Bitmap _bitmapCheckMarkOff;
    public Bitmap _bitmapCheckMarkOn;
    public Bitmap _bitmapLastPointNames;
    public Bitmap _bitmapLastDescriptions;
    public Bitmap _bitmapLastCodes;
    public Bitmap _bitmapTakePhoto;
    public Bitmap _bitmapRecordAudio;
    /**
     * Drawing surface that wraps _bitmapCompass; drawCompass paints the border and arrow into it
     * before drawing the bitmap rotated onto the screen canvas.
     */
    public Canvas _canvasCompassBitmap;

    /**
     * Stores the fixed size and host, works out the derived layout values, resolves the tile kind
     * from its string name and installs the tap and long-press handlers.
     */
    public DrawWhiteBox(JavadActivity context, int width, int height, String whatAsString) {
        super(context);

        _context = context;

        _width = width;
        _height = height;

        _DY = (int) ((_width < _height ? _height : _width) / 4.5);

        // A square box counts as not horizontal, so its width is used where the code picks the
        // shorter side.
        _isHorizontal = _width > _height;

        _beginTime = System.currentTimeMillis() % 1000;

        // Unknown names resolve to WHAT, the empty tile, instead of failing.
        _what = string2what(whatAsString);

        // A long press always opens the tile chooser, whatever the tile kind, and returns true so
        // the same touch does not also fire the ordinary click.
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                JavadRingtoneManager.getInstance().playSettingsRingtone(CLICK_SOUND);

                // The box is handed over through a static field rather than the intent, so the
                // chooser reads it when it starts and the field is overwritten by the next long
                // press.
                SelectWhiteBoxActivity._selectedItem = (DrawWhiteBox) v;

                Intent intent = new Intent(_context, SelectWhiteBoxActivity.class);

                _context.startActivityForResult(intent, WHITE_BOX_SELECT_CODE);


                return true;
            }
        });


        // Forwards to this view's own onClick(), which plays the sound and dispatches on _what.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DrawWhiteBox) v).onClick();
            }
        });
    }


    /**
     * Case-sensitive match against the enum constant names, so "PDOP" gives PDOP while "pdop"
     * falls back to WHAT; s must not be null because equals is called on it.
     */
    public static What string2what(String s) {

        for (What wh : What.values()) {
            if (s.equals("" + wh)) {
                return wh;
            }
        }

        return What.WHAT;


    }

    /**
     * Produces the constant name, the same text string2what expects, so a tile kind survives a
     * round trip through a string.
     */
    public static String what2string(What what) {
        return "" + what;
    }

    /**
     * Returns true for the tiles whose drawing reads changing receiver or survey state, such as
     * RMS values, distances, compass, levels, engines, hybrid RTK and RTPK, so a caller can
     * refresh only those on a timer.
     */
    public boolean needUpdateByTimer() {
        boolean b = _what == What.SOLUTION_TYPE || _what == What.PDOP || _what == What.HRMS || _what == What.VRMS || _what == What.COURSE || _what == What.AZIMUTH;
        boolean b1 = b || _what == What.V6_ENGINES || _what == What.PREV_POINT_DISTANCE || _what == What.POINT_DISTANCE;
        b1 = b1 || _what == What.PREV_POINT_DISTANCE_3D || _what == What.POINT_DISTANCE_3D || _what == What.HEIGHT_FILTER
                || _what == What.HYBRID_RTK || _what == What.RTPK;
        return b1 || _what == What.COMPASS || _what == What.LEVELS || _what == What.COMPASS_LEVELS;
    }

    /**
     * Plays the click sound and then runs the action for the current tile kind; WHAT, AZIMUTH,
     * COURSE and the previous-point distance tiles map to methods with empty bodies.
     */
    public void onClick() {

        JavadRingtoneManager.getInstance().playSettingsRingtone(CLICK_SOUND);

        switch (_what) {
            case WHAT:
                clickWhat();
                break;
            case POINT_NAME:
                clickPointName();
                break;
            case LAST_POINT_NAMES:
                clickLastPointNames();
                break;
            case DESCRIPTION:
                clickDescription();
                break;
            case LAST_DESCRIPTIONS:
                clickLastDescriptions();
                break;
            case CODE:
                clickCode();
                break;
            case LAST_CODES:
                clickLastCodes();
                break;
            case TAKE_PHOTO:
                clickTakePhoto();
                break;
            case RECORD_AUDIO:
                clickRecordAudio();
                break;
            case REF_FRAME:
                clickRefFrame();
                break;
            case RTCM3_CS:
                clickRTCM3CS();
                break;
            case ANTENNA:
                clickAntenna();
                break;
            case ANTENNA_HEIGHT:
                clickAntennaHeight();
                break;
            case EPOCH_FILTER:
                clickEpochFilter();
                break;
            // HRMS_FILTER goes to the no-argument drawHRMSFilter, which is the method that opens
            // the HRMS edit dialog; the Canvas overload of the same name is the drawer.
            case HRMS_FILTER:
                drawHRMSFilter();
                break;
            case VRMS_FILTER:
                clickVRMSFilter();
                break;
            case PDOP_FILTER:
                clickPDOPFilter();
                break;
            case MIN_TRAJ_LENGTH:
                clickMinTrajLength();
                break;
            case OCCUPATION_TIME:
                clickOccupationTime();
                break;
            case VERIFICATION_MODE:
                clickVerificationMode();
                break;
            case CONFIRMATION:
                clickConfirmation();
                break;
            case FIVE_HZ_MODE:
                click5HzMode();
                break;
            case COMPASS:
                clickCompass();
                break;
            case LEVELS:
                clickLevels();
                break;
            case COMPASS_LEVELS:
                clickCompassLevels();
                break;
            case JPS_FILE_RECORDING:
                clickJpsFileRecording();
                break;
            case DEBUG_MODE:
                clickDebugMode();
                break;
            case SOLUTION_TYPE:
                clickSolutionType();
                break;
            case PDOP:
                clickPDOP();
                break;
            case HRMS:
                clickHRMS();
                break;
            case VRMS:
                clickVRMS();
                break;
            case COURSE:
                clickCourse();
                break;
            case AZIMUTH:
                clickAzimuth();
                break;
            case COLLECT_TIME:
                clickCollectTime();
                break;
            case COORD_SYSTEM:
                clickCoordinateSystem();
                break;
            case ELEVATION_MASK:
                clickElevationMask();
                break;
            // Both previous-point distance kinds share one handler, and the same goes for the two
            // reference-point distance kinds below.
            case PREV_POINT_DISTANCE:
            case PREV_POINT_DISTANCE_3D:
                clickPrevPointDistane();
                break;
            case POINT_DISTANCE:
            case POINT_DISTANCE_3D:
                clickPointDistance();
                break;
            case HEIGHT_FILTER:
                clickHeightFilter();
                break;
            case MULTI_RTK_MODE:
                clickMultiRTKMode();
                break;
            case V6_ENGINES:
                clickV6Engines();
                break;
            case MULTI_RTK_MIN_ENGINE_COUNT:
                clickMultiRTKMinEngineCount();
                break;
            case RESET_RTK:
                clickResetRTK();
                break;
            case HYBRID_RTK:
                clickHybridRTK();
                break;
            case RTK_COMPUTATION_MODE:
                clickRTKComputationMode();
                break;
            case START_STOP_RTK:
                clickStartStopRTK();
                break;
            case SAT_SYSTEMS:
                clickSatSystems();
                break;
            case RTPK:
                clickRTPK();
                break;
            case SURVEY_SETTINGS:
                clickSurveySettings();
                break;
            case RESURVEY:
                clickReSurvey();
                break;
        }
    }


    /**
     * Captures the clip rectangle, draws the frame and background, then either the label preview
     * or the corner title plus the tile's content; the WHAT tile outside name mode stops after the
     * frame.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Every helper reads _rcBounds, so it must be captured before any of them runs in this
        // pass.
        canvas.getClipBounds(_rcBounds);

        final boolean isBlackTheme = ThemeUtils.isBlackTheme();

        int color = isBlackTheme ? Color.WHITE : Color.BLACK;

        // A disabled tile gets a light grey frame; the content below still uses the theme colours.
        if (!this.isEnabled()) {
            color = Color.LTGRAY;
        }

        _paint.setColor(color);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(3);
        // The frame starts at (1, 1) with a 3-pixel stroke, and the fill below is inset by 3 so it
        // does not cover the frame.
        canvas.drawRect(1, 1, _width, _height, _paint);

        // An empty WHAT tile outside name mode shows only its frame with no background fill, so
        // whatever lies behind the view shows through.
        if (!_showNameMode && _what == What.WHAT)
            return;

        int y = _height / 2;

        // Theme background, made translucent when the translucent-controls setting is on; see
        // backgroundColor.
        int bg_color = backgroundColor();

        _paint.setColor(bg_color);
        _paint.setStyle(Paint.Style.FILL);

        canvas.drawRect(3, 3, _width - 3, _height - 3, _paint);

        _paint.setColor(isBlackTheme ? Color.WHITE : Color.BLACK);
        _paint.setStyle(Paint.Style.FILL_AND_STROKE);

        int title_in_corner_color = getColorTextInCorner();
        // Cleared so that, when no corner title is drawn in this pass, helpers do not offset their
        // content by the previous frame's title height.
        _titleInCornerTextSize = 0;

        // Name mode shows only the label: two centred lines when it contains a newline, one line
        // otherwise.
        if (_showNameMode) {

            String whatAsName = getNamesForWhat(_what, _context);

            String s1 = firstString(whatAsName);
            String s2 = secondString(whatAsName);

            if (s2 != null && s2.length() > 0) {
                drawTextPreview2(s1, s2, canvas);
            } else {
                drawTextPreview(s1, canvas);
            }

        } else {
            // The corner title puts both label parts on one line joined by a space, so
            // "Point\nName" is drawn as "Point Name".
            if (_showTitleInCorner) {
                String whatAsName = getNamesForWhat(_what, _context);

                String s1 = firstString(whatAsName);
                String s2 = secondString(whatAsName);

                if (s2.length() > 0) {
                    drawTextInCorner(s1 + " " + s2, canvas, title_in_corner_color);
                } else {
                    drawTextInCorner(s1, canvas, title_in_corner_color);
                }
            }

            // Exactly one draw method runs per kind; each expects _rcBounds and
            // _titleInCornerTextSize to be already set by the code above.
            switch (_what) {
                case WHAT:
                    drawWhat(canvas);

                    break;
                case POINT_NAME:
                    drawPointName(canvas);
                    break;
                case LAST_POINT_NAMES:
                    drawLastPointNames(canvas);
                    break;
                case DESCRIPTION:
                    drawDescription(canvas);
                    break;
                case LAST_DESCRIPTIONS:
                    drawLastDescriptions(canvas);
                    break;
                case CODE:
                    drawCode(canvas);
                    break;
                case LAST_CODES:
                    drawLastCodes(canvas);
                    break;
                case TAKE_PHOTO:
                    drawTakePhoto(canvas);
                    break;
                case RECORD_AUDIO:
                    drawRecordAudio(canvas);
                    break;
                case REF_FRAME:
                    drawRefFrame(canvas);
                    break;
                case RTCM3_CS:
                    drawRTCM3CS(canvas);
                    break;
                case ANTENNA:
                    drawAntenna(canvas);
                    break;
                case ANTENNA_HEIGHT:
                    drawAntennaHeight(canvas);
                    break;
                case EPOCH_FILTER:
                    drawEpochFilter(canvas);
                    break;
                case HRMS_FILTER:
                    drawHRMSFilter(canvas);
                    break;
                case VRMS_FILTER:
                    drawVRMSFilter(canvas);
                    break;
                case PDOP_FILTER:
                    drawPDOPFilter(canvas);
                    break;
                case MIN_TRAJ_LENGTH:
                    drawMinTrajLength(canvas);
                    break;
                case OCCUPATION_TIME:
                    drawOccupationTime(canvas);
                    break;
                case VERIFICATION_MODE:
                    drawVerificationMode(canvas);
                    break;
                case CONFIRMATION:
                    drawConfirmation(canvas);
                    break;
                case FIVE_HZ_MODE:
                    draw5HzMode(canvas);
                    break;
                case COMPASS:
                    drawCompass(canvas);
                    break;
                case LEVELS:
                    drawLevels(canvas);
                    break;
                case COMPASS_LEVELS:
                    drawCompassLevels(canvas);
                    break;
                case JPS_FILE_RECORDING:
                    drawJpsFileRecording(canvas);
                    break;
                case DEBUG_MODE:
                    drawDebugMode(canvas);
                    break;
                case SOLUTION_TYPE:
                    drawSolutionType(canvas);
                    break;
                case PDOP:
                    drawPDOP(canvas);
                    break;
                case HRMS:
                    drawHRMS(canvas);
                    break;
                case VRMS:
                    drawVRMS(canvas);
                    break;
                case COURSE:
                    drawCourse(canvas);
                    break;
                case AZIMUTH:
                    drawAzimuth(canvas);
                    break;
                case COLLECT_TIME:
                    drawCollectTime(canvas);
                    break;
                case COORD_SYSTEM:
                    drawCoordinateSystem(canvas);
                    break;
                case ELEVATION_MASK:
                    drawElevationMask(canvas);
                    break;
                case PREV_POINT_DISTANCE:
                    drawPrevPointDistane(canvas);
                    break;
                case PREV_POINT_DISTANCE_3D:
                    drawPrevPointDistane3D(canvas);
                    break;
                case POINT_DISTANCE:
                    drawPointDistance(canvas);
                    break;
                case POINT_DISTANCE_3D:
                    drawPointDistance3D(canvas);
                    break;
                case HEIGHT_FILTER:
                    drawHeightFilter(canvas);
                    break;
                case MULTI_RTK_MODE:
                    drawMultiRTKMode(canvas);
                    break;
                case V6_ENGINES:
                    drawV6Engines(canvas);
                    break;
                case MULTI_RTK_MIN_ENGINE_COUNT:
                    drawMultiRTKMinEngineCount(canvas);
                    break;
                case RESET_RTK:
                    drawResetRTK(canvas);
                    break;
                case HYBRID_RTK:
                    drawHybridRTK(canvas);
                    break;

                case RTK_COMPUTATION_MODE:
                    drawRTKComputationMode(canvas);
                    break;

                case START_STOP_RTK:
                    drawStartStopRTK(canvas);
                    break;

                case SAT_SYSTEMS:
                    drawSatSystems(canvas);
                    break;
                case RTPK:
                    drawRTPK(canvas);
                    break;
                case SURVEY_SETTINGS:
                    drawSurveySettings(canvas);
                    break;
                case RESURVEY:
                    drawReSurvey(canvas);
                    break;
            }
        }
    }


    @Override
    public void
    onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // always size the box to the width and height it was given
        setMeasuredDimension(_width, _height);
    }

    public What getWhat() {
        return _what;
    }

    public String getWhatAsString() {
        return what2string(_what);
    }

    /**
     * Only the stored size changes; nothing here requests a layout or redraw, so the new size
     * appears once the view is measured and drawn again.
     */
    public void setWidthAndHeight(int _width, int _height) {
        this._width = _width;
        this._height = _height;
    }

    /**
     * Unlike the two setters below, this one does not invalidate, so the caller must redraw to
     * show the new kind.
     */
    public void setWhat(What _what) {
        this._what = _what;
    }

    /**
     * Redraws at once so the tile switches between label preview and live value.
     */
    public void setShowNameMode(boolean showNameMode) {
        this._showNameMode = showNameMode;
        this.invalidate();
    }

    public void setShowTitleInCorner(boolean showTitleInCorner) {
        this._showTitleInCorner = showTitleInCorner;
        this.invalidate();
    }

    /**
     * Sends the whole tracking selection first, then the per-system use flags; the beidoo flag has
     * no separate call here and reaches the receiver only through setSatTracking.
     */
    public void applySatSystems(SatTrackInfo info) {
        ReceiverModel recModel = ReceiverModel.getInstance();
        recModel.setSatTracking(info);
        recModel.setGPSSatUse(info.gps[0]);
        recModel.setGLOSatUse(info.glo[0]);
        recModel.setGALSatUse(info.gal[0]);
        recModel.setSBASSatUse(info.sbas[0]);
        recModel.setQZSSSatUse(info.qzss[0]);
        recModel.setIRNSSSatTracking(info.irnss[0]);
    }

    // asks for confirmation when too many systems are selected for receivers that do not recommend it
    public boolean checkSystemCompatibitiy(final SatTrackInfo sti) {
        // Only the receiver models tested on the next line are limited; for any other model the
        // method returns true at once and the caller applies the choice itself.
        ReceiverModel recModel = ReceiverModel.getInstance();

        boolean isLimitedReceiver = recModel.isTriumph2() || recModel.isGisMore() || (recModel.isTriumph1() && !recModel.isTriumph1M());

        if (isLimitedReceiver) {
            // Counts the enabled systems across all seven flags: gps, glo, gal, beidoo, sbas, qzss
            // and irnss.
            int count = sti.gps[0] ? 1 : 0;
            if (sti.glo[0])
                count++;
            if (sti.gal[0])
                count++;
            if (sti.beidoo[0])
                count++;
            if (sti.sbas[0])
                count++;
            if (sti.qzss[0])
                count++;
            if (sti.irnss[0])
                count++;

            // With more than three systems, for example gps, gal, beidoo and glo giving a count of
            // 4, the question is asked asynchronously and false tells the caller not to apply
            // anything now.
            if (count > 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setTitle(R.string.too_many_systems);
                builder.setMessage(R.string.it_is_not_recommended_3_sat_systems);
                // Confirming applies the selection later from inside the dialog, after the caller
                // has already returned.
                builder.setPositiveButton(R.string.turn_on_anyway, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applySatSystems(sti);
                        invalidate();
                    }
                });
                // Declining applies nothing and only redraws, so the tile keeps showing the
                // receiver's current systems.
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        invalidate();
                        dialog.dismiss();
                    }
                });
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Edits the name for the next surveyed point and accepts it only when it is not empty and not
     * already used by a point in the current job.
     */
    public void clickPointName() {
        showEditTextDialog(SurveySettings.getInstance()._pointName,
                getString(R.string.point_name),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                new HandleValueListener() {
                    @Override
                    public boolean handleInputValue(String value) {

                        // The dialog has already trimmed the text, so input made only of spaces
                        // arrives empty and is rejected here.
                        if (value == null || value.length() == 0)
                            return false; //wrong value

                        // The point table that is checked depends on the surveying device: TS
                        // points for a total station, survey points for everything else.
                        boolean isTsPoint = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
                        JobDB jobDB = JobDB.getInstance();
                        boolean nameIsUsed = false;
                        if (!isTsPoint) {
                            nameIsUsed = jobDB.findSurveyPoint(value) != null;
                        } else {
                            nameIsUsed = jobDB.findTSPoint(value) != null;
                        }

                        // A duplicate name is rejected and the stored name stays unchanged; only a
                        // fresh name is written to SurveySettings.
                        if (nameIsUsed) {
                            return false; //error
                        } else {
                            SurveySettings.getInstance()._pointName = value;
                        }
                        return true;
                    }
                });
    }

    /**
     * Opens the list of recent point names without waiting for a result; any choice made there is
     * handled by that screen.
     */
    public void clickLastPointNames() {

        Intent intent = new Intent(_context, LastPointNames2Activity.class);

        _context.startActivity(intent);

    }

    /**
     * Any text is accepted, including an empty string that clears the description, and it is
     * stored without saving settings.
     */
    public void clickDescription() {
        showEditTextDialog(SurveySettings.getInstance()._pointDescription,
                getString(R.string.text_point_description),
                InputType.TYPE_CLASS_TEXT,
                new HandleValueListener() {
                    @Override
                    public boolean handleInputValue(String value) {
                        SurveySettings.getInstance()._pointDescription = value;

                        return true;
                    }
                });
    }

    /**
     * Opens the list of recent descriptions without waiting for a result.
     */
    public void clickLastDescriptions() {

        Intent intent = new Intent(_context, DescriptionsActivity.class);

        _context.startActivity(intent);

    }

    /**
     * Like the description, the code is stored as entered, empty allowed, with suggestions turned
     * off on the keyboard.
     */
    public void clickCode() {
        showEditTextDialog(SurveySettings.getInstance()._pointCode,
                getString(R.string.code),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                new HandleValueListener() {
                    @Override
                    public boolean handleInputValue(String value) {
                        SurveySettings.getInstance()._pointCode = value;
                        return true;
                    }
                });
    }

    /**
     * Opens the code list with request code 15, so the chosen code arrives through the hosting
     * activity's result handler.
     */
    public void clickLastCodes() {
        Intent intent = new Intent(_context, CodeValuesActivity.class);
        _context.startActivityForResult(intent, 15);
    }

    public void clickTakePhoto() {
        checkCameraPermissionsToTakePhoto();
    }

    public void clickRecordAudio() {
        checkAudioPermissionsToRecordAudio();
    }

    /**
     * Shows the reference frames from the resource array and preselects the entry equal to the
     * current frame's guid; with no current frame or no match the first entry is preselected.
     */
    public void clickRefFrame() {
        String[] rf_array = _context.getResources().getStringArray(R.array.reference_frame_array);
        final String[] rf_guid_array = _context.getResources().getStringArray(R.array.reference_frame_array);
        ConvertAndFormat CaF = ConvertAndFormat.getInstance();
        String curRf = "";
        if (CaF.getReferenceFrame() != null) {
            curRf = CaF.getReferenceFrame().guid;
        }
        SurveySettings.getInstance();
        int select = 0;
        // Stops at the first matching entry, so a repeated entry would preselect its first
        // occurrence.
        for (int i = 0; i < rf_guid_array.length; i++) {
            if (curRf.equals(rf_guid_array[i])) {
                select = i;
                break;
            }
        }
        String title = getString(R.string.reference_frame);

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ConvertAndFormat cf = ConvertAndFormat.getInstance();

                String refFrameID = "";
                // A tap index outside the array leaves the id empty, and an empty guid is then
                // passed to setRefFrame.
                if (which >= 0 && which < rf_guid_array.length) {
                    refFrameID = rf_guid_array[which];
                }

                // Only the reference frame changes; the current RTCM3 system id is passed through
                // unchanged.
                cf.setRefFrame(new CSGUID(refFrameID), cf.getRTCM3CSID());

                SurveySettings surveySettings = SurveySettings.getInstance();
                // Derived transformation settings are refreshed before saving so that the stored
                // settings match the new frame.
                surveySettings.updateReferenceFrameAndNadtoWGS();
                surveySettings.saveSettings(null);

                DrawWhiteBox.this.invalidate();
            }
        };

        showSelectDialog(rf_array, select, _context.__(title), dialogListener);
    }

    /**
     * Lists the user's favourite coordinate systems by name and preselects the last one whose csid
     * equals the current reference frame, otherwise the first.
     */
    public void clickRTCM3CS() {
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        CSFavorites csFavorites = CSFavorites.getInstance();

        CSGUID refFrame = cf.getReferenceFrame();

        final List<CS> cs_list;
        cs_list = csFavorites.getUserCSList();

        int value = 0;

        List<String> str_list = new ArrayList<>();

        // The index is overwritten on every match, so with several matches the last one wins.
        for (int i = 0; i < cs_list.size(); ++i) {
            if (refFrame != null && refFrame.equals(cs_list.get(i).csid)) {
                value = i;
            }
            str_list.add(cs_list.get(i).name);
        }

        String title = getString(R.string.rtcm3_cs);

        String[] str_array = str_list.toArray(new String[0]);

        // Keeps the current reference frame and replaces only the RTCM3 system with the tapped
        // entry's csid, then refreshes, saves and redraws.
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                CS cs = null;

                if (which >= 0 && which < cs_list.size()) {
                    cs = cs_list.get(which);
                }

                ConvertAndFormat cf = ConvertAndFormat.getInstance();
                CSGUID referenceFrame = cf.getReferenceFrame();

                cf.setRefFrame(referenceFrame, cs.csid);
                SurveySettings surveySettings = SurveySettings.getInstance();
                surveySettings.updateReferenceFrameAndNadtoWGS();
                surveySettings.saveSettings(null);

                DrawWhiteBox.this.invalidate();
            }
        };


        showSelectDialog(str_array, value, _context.__(title), dialogListener);
    }

    /**
     * Single-choice dialog over use_epoch_array; the item order must be fixed only, float or DGPS,
     * then all, to match the index mapping used both ways.
     */
    public void clickEpochFilter() {

        ReceiverModel recModel = ReceiverModel.getInstance();

        String[] array = _context.getResources().getStringArray(R.array.use_epoch_array);

        SurveySettings settings = SurveySettings.getInstance();

        // ALL maps to 2, FLOAT_DGPS to 1, and anything else, including FIXED_ONLY, to 0.
        int selected = settings._useEpochs == SurveySettings.EpochFilter.ALL ? 2 : (settings._useEpochs == SurveySettings.EpochFilter.FLOAT_DGPS ? 1 : 0);

        String title = _context.__(getString(R.string.use_epochs));

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SurveySettings settings = SurveySettings.getInstance();

                // Inverse mapping: 2 gives ALL, 1 gives FLOAT_DGPS, and any other index gives
                // FIXED_ONLY.
                settings._useEpochs = which == 2 ? SurveySettings.EpochFilter.ALL : (which == 1 ? SurveySettings.EpochFilter.FLOAT_DGPS : SurveySettings.EpochFilter.FIXED_ONLY);

                // Saved with the context, then the host screen refreshes its survey information
                // before the tile redraws.
                settings.saveSettings(_context);
                DrawWhiteBox.this.updateSettingsOnScreen();
                invalidate();
            }
        };

        showSelectDialog(array, selected, title, dialogListener);
    }

    /**
     * Toggles 5 Hz mode, saves it, and then reconfigures which messages the receiver sends, so the
     * new rate takes effect without another step.
     */
    public void click5HzMode() {
        SurveySettings _surveySettings = SurveySettings.getInstance();
        _surveySettings._is5HzMode = !_surveySettings._is5HzMode;
        _surveySettings.saveSettings(null);
        this.invalidate();
        updateSettingsOnScreen();
        ReceiverModel ri = ReceiverModel.getInstance();
        // Any stakeout mode gets the stakeout message set; otherwise the status-bar set is enabled
        // with the new 5 Hz flag and whether the survey button is set to fast trajectory.
        if (_surveySettings.isPointStakeout() || _surveySettings.isLineStakeout() || _surveySettings.isSurfaceStakeout())
            ri.enableMessagesForStakeout(_surveySettings._isUseCSFromVRS);
        else
            ri.enableMessagesForStatusBar(_surveySettings._isUseCSFromVRS, _surveySettings._is5HzMode, _surveySettings._surveyButton == SurveySettings.SurveyButton.FAST_TRAJECTORY);
    }

    /**
     * Shows the 5 Hz flag as a checked or unchecked box.
     */
    public void draw5HzMode(Canvas canvas) {
        SurveySettings _surveySettings = SurveySettings.getInstance();
        final boolean is_state_5_hz = _surveySettings._is5HzMode;
        drawCheckMark(is_state_5_hz, canvas);
    }

    /**
     * Toggles whether each surveyed point needs confirmation, saves it and updates the host
     * screen.
     */
    public void clickConfirmation() {
        SurveySettings surveySettings = SurveySettings.getInstance();
        surveySettings._isConfirmPointSurvey = !surveySettings._isConfirmPointSurvey;
        surveySettings.saveSettings(null);
        invalidate();
        updateSettingsOnScreen();
    }

    /**
     * Prefills the receiver's current elevation mask and accepts only a whole number, which is
     * sent to the receiver and also kept in SurveySettings.
     */
    public void clickElevationMask() {

        ReceiverModel ri = ReceiverModel.getInstance();
        String value = "" + ri.getElevationMask();
        String title = getString(R.string.elevation_mask);

        showEditTextDialog(value,
                title,
                InputType.TYPE_CLASS_NUMBER,
                new HandleValueListener() {
                    @Override
                    public boolean handleInputValue(String value) {
                        boolean b = true;

                        try {
                            // A degree sign typed or kept from the display is stripped first, so
                            // "15°" parses as 15.
                            value = value.replace("°", "").trim();
                            int i = Integer.parseInt(value);

                            ReceiverModel ri = ReceiverModel.getInstance();

                            // The receiver's answer decides whether the dialog accepts the value.
                            b = ri.setElevationMask(i); //we set elevation mask for receiver

                            SurveySettings settings = SurveySettings.getInstance();
                            // The setting is written whatever setElevationMask returned, whereas
                            // text that does not parse leaves it unchanged.
                            settings._elevationMask = i;

                        } catch (NumberFormatException ex) {
                            b = false;
                        }
                        // Clearing the timestamp makes drawElevationMask re-read the mask from the
                        // receiver on its next draw, instead of waiting up to 10 seconds.
                        _lastElevationMaskTime = null;

                        return b;
                    }
                });

    }

    /**
     * Edits the minimum trajectory length, prefilled as a distance with units and parsed back
     * through stringToHeight.
     */
    public void clickMinTrajLength() {
        final SurveySettings settings = SurveySettings.getInstance();
        String title = getString(R.string.trajector_length_filter);
        String value = ConvertAndFormat.getInstance().distanceToStringWithUnits(settings.getTrajectoryLengthFilter());
        int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        showEditTextDialog(value, title, inputType, new HandleValueListener() {
            @Override
            public boolean handleInputValue(String s) {
                // stringToHeight signals unparsable text with NaN, which is rejected; any other
                // number, including zero, is accepted.
                double trajectoryLengthFilter = ConvertAndFormat.getInstance().stringToHeight(s);
                if (Double.isNaN(trajectoryLengthFilter))
                    return false;

                SurveySettings settings = SurveySettings.getInstance();
                settings.setTrajectoryLengthFilter(trajectoryLengthFilter);
                settings.saveSettings(_context);

                invalidate();
                updateSettingsOnScreen();

                return true;
            }
        });
    }

    /**
     * The live HRMS, PDOP and VRMS tiles have no dialog of their own and open the survey settings
     * instead.
     */
    public void clickHRMS() {
        clickSurveySettings();
    }

    public void clickPDOP() {
        clickSurveySettings();
    }

    public void clickVRMS() {
        clickSurveySettings();
    }

    /**
     * Opens the engine information screen with the showV6 extra set to true.
     */
    public void clickV6Engines() {

        Intent intent = new Intent(_context, V6InfoActivity.class);
        intent.putExtra("showV6", true);
        _context.startActivity(intent);

    }

    /**
     * Engine rows are drawn only when the surveying device is a GNSS receiver; for other devices
     * the tile stays empty below the title.
     */
    public void drawV6Engines(Canvas canvas) {

        if (ReceiverModel.getSurveyingDevice() != ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
            return;

        drawV6EnginesSmall(canvas);

    }

    /**
     * Row limit for the engine tile; an engine array of exactly this length also selects the
     * longer caption prefix.
     */
    public final int MAX_V6_ENGINES = 6;
    public RectF _rcEngineAll = new RectF();
    public RectF _rcEngine = new RectF();
    public RectF _rcEngine2 = new RectF();
    public RectF _rcEngine3 = new RectF();
    public RectF _rcEngineFix = new RectF();
    public RectF[] _rects = new RectF[MAX_V6_ENGINES];


    /**
     * Draws one row per RTK engine, up to six: a dark grey bar, a coloured overlay for the
     * engine's state and the engine's RMS as text.
     */
    public void drawV6EnginesSmall(Canvas canvas) {

        final int minimalNumberOfRTKEngines = SurveySettings.getInstance()._minimalNumberOfRTKEngines;

        ReceiverMessage_mu.MultiEngineState[] engines = getV6Info();
        GPSEpoch epoch = getEpoch();

        int solutionType = -1;
        if (epoch != null) {
            solutionType = epoch.solution_type;
        }

        final String multi = "RTK V6+ ";
        final String dual = "RTK ";

        String s1 = "";

        // The longer caption prefix is used only when exactly MAX_V6_ENGINES engines are reported.
        String sMulti = engines != null && engines.length == MAX_V6_ENGINES ? multi : dual;

        final boolean isBlackTheme = ThemeUtils.isBlackTheme();

        // the solution caption and its colour are prepared, but not drawn in this compact view
        int color_s = isBlackTheme ? Color.rgb(192, 192, 255) : Color.rgb(0, 0, 64);
        String sSolution;

        // Solution type 4 is shown as FIX with the prefix, 3 as Float, 2 as DGPS, 1 as Std, and
        // anything else, including -1 when there is no epoch, as No Data.
        if (solutionType == 4) {
            sSolution = sMulti + _context.__("FIX");
        } else if (solutionType == 3) {
            sSolution = _context.__("Float");
            color_s = Color.rgb(210, 105, 30);
        } else if (solutionType == 2) {
            sSolution = _context.__("DGPS");
            color_s = Color.rgb(200, 100, 25);
        } else {
            sSolution = _context.__(solutionType == 1 ? "Std" : "No Data");
        }

        // Counts engines with a fixed solution for the Fix/Min caption.
        int FixCount = 0;

        int minimal_number;
        if (engines != null)
            for (ReceiverMessage_mu.MultiEngineState e1 : engines)
                if (e1.isFix())
                    ++FixCount;

        boolean isFix = false;
        boolean isFloat = false;

        // The loop stops at the first fixed engine, so isFloat reflects only engines listed before
        // it.
        if (engines != null)
            for (ReceiverMessage_mu.MultiEngineState e1 : engines) {
                if (e1.isFix()) {
                    isFix = true;
                    break;
                }
                if (e1.isFloat()) {
                    isFloat = true;
                }
            }

        if (isFix || isFloat) {
            minimal_number = minimalNumberOfRTKEngines;
            s1 = String.format(" (%d Fix/Min %d)", FixCount, minimal_number);
        }

        // Boxes wider than 120 pixels count as large and leave more room above the rows for the
        // title.
        boolean isLargeScreen = _rcBounds.width() > 120;

        // This moves the top of the shared _rcBounds and keeps it moved for the rest of this draw
        // pass, including the early return below.
        _rcBounds.top += isLargeScreen ? 30 : 20;

        // With no engine data the method returns after the shift and draws no rows.
        if (engines == null || engines.length == 0)
            return;

        _paint.setStyle(Paint.Style.FILL_AND_STROKE);

        int len = engines.length;
        if (len < 0) len = 0;
        // Caps the row count at six; len is at least 1 here because an empty array has already
        // returned.
        if (len > MAX_V6_ENGINES) len = MAX_V6_ENGINES;
        int w = _rcBounds.width() / len;

        float delta_in_pix = 1.0f;
        float h1 = _rcBounds.height();
        // Rows share the height minus 1 pixel per row: a 140-pixel area with 6 engines gives (140
        // - 6) / 6 = 22.33 pixels per row.
        float h = (h1 - delta_in_pix * len) / len; //height of one engine row


        float H = 18; //small
        _paint.setTextSize(H);

        ConvertAndFormat CaF = ConvertAndFormat.getInstance();

        for (int ss = 0; ss < len; ++ss) {
            _paint.setColor(Color.DKGRAY);
            _rcEngine.left = _rcBounds.left + 1;
            _rcEngine.right = _rcBounds.right - 1;
            // Each row starts one row height plus the 1-pixel gap below the previous one.
            _rcEngine.top = _rcBounds.top + ss * (h + delta_in_pix);
            _rcEngine.bottom = _rcEngine.top + h;
            _paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(_rcEngine, 2, 2, _paint);
            // len never exceeds engines.length, so this always takes an element; a null element
            // skips the bar and text for that row.
            ReceiverMessage_mu.MultiEngineState e1 = ss < engines.length ? engines[ss] : null;

            if (e1 == null)
                continue;
            _paint.setStyle(Paint.Style.FILL);

            // Rows taller than 30 pixels get a 20-pixel bar, others 15; a 22.33-pixel row gets 15.
            int engineFixH = h > 30 ? 20 : 15;

            float engineH = _rcEngine.height();
            // Centres the bar vertically in its row, 3 pixels in from each side.
            float top_delta = (engineH - engineFixH) / 2;
            RectF rcEngine = _rcEngine;
            _rcEngineFix.left = rcEngine.left + 3;
            _rcEngineFix.right = rcEngine.right - 3;
            _rcEngineFix.top = rcEngine.top + top_delta;
            _rcEngineFix.bottom = _rcEngineFix.top + engineFixH;
            // This first pass paints the full bar in the row colour, dark grey; the state colour
            // is then painted over it.
            canvas.drawRect(_rcEngineFix, _paint);

            // Status 0 paints the whole bar green; status 1 paints it orange, shortened to the
            // progress percentage; other statuses repaint it dark grey.
            if (e1.status == 0)
                _paint.setColor(Color.GREEN);
            else if (e1.status == 1) {
                _paint.setColor(Color.rgb(210, 105, 30));
                // A 100-pixel bar at progress 40 is cut to 40 pixels.
                _rcEngineFix.right = _rcEngineFix.left + _rcEngineFix.width() * e1.progress / 100;
            }

            canvas.drawRect(_rcEngineFix, _paint);

            _paint.setStyle(Paint.Style.FILL_AND_STROKE);

            // The RMS text is as tall as the bar and centred in the row; the text size is set back
            // to 18 afterwards for the next row.
            _paint.setTextSize(engineFixH);

            _paint.setColor(isBlackTheme ? Color.WHITE : Color.BLACK);
            String rms = CaF.heightToStringWithUnits(e1.rms);
            _paint.getTextBounds(rms, 0, rms.length(), _rcTextBounds);
            rcEngine = _rcEngine;
            // Centres the RMS text horizontally on the row's midpoint.
            float wX = (rcEngine.left + rcEngine.right) / 2 - _rcTextBounds.width() / 2;
            float hy = (rcEngine.top + rcEngine.bottom) / 2;
            canvas.drawText(rms, wX, hy + _rcTextBounds.height() / 2, _paint);
            _paint.setTextSize(H);
        }
    }

    /**
     * Opens the verification settings screen.
     */
    public void clickVerificationMode() {

        Intent intent = new Intent(_context, VerifySettingsActivity.class);

        _context.startActivity(intent);
    }


    /**
     * Opens the edit dialog for the HRMS rejection limit, prefilled in the short height format and
     * parsed back with stringToHeight.
     */
    public void drawHRMSFilter() {

        final SurveySettings settings = SurveySettings.getInstance();
        String title = getString(R.string.epoch_rejected_hrms);
        String value = ConvertAndFormat.getInstance().heightToStringShort(settings._rejectHRMS);
        int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        showEditTextDialog(value, title, inputType, new HandleValueListener() {
            @Override
            public boolean handleInputValue(String s) {
                // Unparsable text gives NaN and is rejected; other values are stored, saved and
                // shown on the host screen.
                double hrms = ConvertAndFormat.getInstance().stringToHeight(s);
                if (Double.isNaN(hrms))
                    return false;

                SurveySettings settings = SurveySettings.getInstance();
                settings._rejectHRMS = hrms;
                settings.saveSettings(_context);

                invalidate();
                updateSettingsOnScreen();

                return true;
            }
        });

    }

    /**
     * Same flow as the HRMS limit, applied to the VRMS rejection limit.
     */
    public void clickVRMSFilter() {

        final SurveySettings settings = SurveySettings.getInstance();
        String title = getString(R.string.epoch_rejected_vrms);
        String value = ConvertAndFormat.getInstance().heightToStringShort(settings._rejectVRMS);
        int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        showEditTextDialog(value, title, inputType, new HandleValueListener() {
            @Override
            public boolean handleInputValue(String s) {
                double vrms = ConvertAndFormat.getInstance().stringToHeight(s);
                if (Double.isNaN(vrms))
                    return false;

                SurveySettings settings = SurveySettings.getInstance();
                settings._rejectVRMS = vrms;
                settings.saveSettings(_context);

                invalidate();
                updateSettingsOnScreen();

                return true;
            }
        });
    }

    /**
     * Edits the PDOP rejection limit as a plain number, prefilled with one decimal in Locale.US.
     */
    public void clickPDOPFilter() {

        final SurveySettings settings = SurveySettings.getInstance();
        String title = getString(R.string.epoch_rejected_pdop);
        String value = String.format(Locale.US, "%.1f", settings._rejectPDOP);
        int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        showEditTextDialog(value, title, inputType, new HandleValueListener() {
            @Override
            public boolean handleInputValue(String s) {

                double pdop;
                try {
                    // Unlike the RMS limits, this parses with Double.parseDouble, so "2.5" is
                    // accepted, but unit suffixes and comma decimals are rejected.
                    pdop = Double.parseDouble(s);
                } catch (NumberFormatException e) {
                    invalidate();
                    return false;
                }

                // Negative values are rejected, while zero is accepted and drawPDOPFilter then
                // shows the filter as off.
                if (pdop < 0)
                    return false;

                SurveySettings settings = SurveySettings.getInstance();
                settings._rejectPDOP = pdop;
                settings.saveSettings(_context);

                invalidate();
                updateSettingsOnScreen();

                return true;
            }
        });

    }

    /**
     * Compass, levels and compass-levels tiles all open the same settings screen.
     */
    public void clickCompass() {

        Intent intent = new Intent(_context, CompassLevelsSettingsActivity.class);
        _context.startActivity(intent);
    }

    /**
     * Draws a square compass face centred in the box with the arrow rotated to the true heading
     * and its value in degrees; without calibration or heading data only the face is drawn.
     */
    public void drawCompass(Canvas canvas) {

        // Re-reads the clip bounds into _rcBounds, discarding anything an earlier step did to it
        // in this pass.
        canvas.getClipBounds(_rcBounds);

        _rcCompass.left = _rcBounds.left + 2;
        _rcCompass.top = _rcBounds.top + 2;
        _rcCompass.right = _rcBounds.right - 2;
        _rcCompass.bottom = _rcBounds.bottom - 2;

        // When the title is shown, the compass area starts below it.
        if (_showTitleInCorner) {
            _rcCompass.top += _titleInCornerTextSize;
        }

        int wX = (_rcCompass.left + _rcCompass.right) / 2;
        int hY = (_rcCompass.top + _rcCompass.bottom) / 2;

        // Shrinks the longer side to make a square: a 196 by 116 area becomes 116 by 116 centred
        // on the original midpoint.
        if (_rcCompass.width() > _rcCompass.height()) {
            _rcCompass.left = wX - _rcCompass.height() / 2;
            _rcCompass.right = wX + _rcCompass.height() / 2;
        } else {
            _rcCompass.top = hY - _rcCompass.width() / 2;
            _rcCompass.bottom = hY + _rcCompass.width() / 2;
        }

        // Images load only once; the arrow image is picked from the receiver model on the next
        // line.
        if (_imageBorder == null) {
            _imageBorder = getDrawable(_context, com.eldenia.levels.R.drawable.compass);

            ReceiverModel ri = ReceiverModel.getInstance();

            int arrow_id = !ri.isTriumph3() ? (!ri.isTriumph2() && !ri.isTriumph3NR() ? com.eldenia.levels.R.drawable.compass_t1 : com.eldenia.levels.R.drawable.compass_t2) : com.eldenia.levels.R.drawable.compass_t3;

            _imageArrow = getDrawable(_context, arrow_id);

            // Calibration is read only when the images load, so this tile keeps the state seen on
            // its first draw.
            _isCalibrated = ri.isCompassCalibrated();
        }

        _imageBorder.setBounds(_rcCompass);

        // The arrow is inset by an eighth on each side, so it spans three quarters of the face.
        _rcArraw.left = _rcCompass.left + (_rcCompass.width() / 8);
        _rcArraw.right = _rcCompass.right - (_rcCompass.width() / 8);
        _rcArraw.top = _rcCompass.top + (_rcCompass.height() / 8);
        _rcArraw.bottom = _rcCompass.bottom - (_rcCompass.height() / 8);

        _imageArrow.setBounds(_rcArraw);

        if (_isCalibrated) {

            // The offscreen bitmap is created once, at the size of the first calibrated draw, and
            // reused after that.
            if (_bitmapCompass == null) {
                _bitmapCompass = Bitmap.createBitmap(_rcCompass.width(), _rcCompass.height(), Bitmap.Config.ARGB_8888);
                _canvasCompassBitmap = new Canvas(_bitmapCompass);
            }

            // The face is painted into the offscreen bitmap each time; with no heading data the
            // arrow is left out and the face is drawn straight onto the canvas instead.
            _imageBorder.draw(_canvasCompassBitmap);

            LevelQ _q = getLevelQ();

            if (_q != null && _q.hasQ) {
                // Converts the heading from radians to degrees, so π/2 becomes 90.
                double angle = _q.getCompassTrue() * 180 / Math.PI;
                _matrixr.reset();
                // The rotation pivots on the bitmap's centre, so face and arrow turn together by
                // the heading angle.
                _matrixr.postRotate((float) angle, _rcCompass.width() / 2, _rcCompass.height() / 2);

                _imageArrow.draw(_canvasCompassBitmap);

                // Face and arrow are drawn together in one rotated bitmap, then the heading text
                // is drawn upright on top.
                canvas.drawBitmap(_bitmapCompass, _matrixr, _paint);

                _paint.setColor(Color.BLACK);
                // Text height is the arrow width divided by 2.2; a heading of 90 is shown as
                // "90.0°" centred on the arrow box.
                int fontSize = (int) (_rcArraw.width() / 2.2);
                _paint.setTextSize(fontSize);
                String format = String.format(Locale.US, "%.1f°", angle);
                _paint.getTextBounds(format, 0, format.length(), _rcText);

                int hight = (_rcArraw.left + _rcArraw.right) / 2 - _rcText.width() / 2;
                canvas.drawText(format, hight, (_rcArraw.top + _rcArraw.bottom) / 2 + _rcText.height() / 2, _paint);

            } else {
                // Calibrated but without heading data, only the face is drawn, directly onto the
                // screen canvas.
                _imageBorder.draw(canvas);
            }
        } else {
            _imageBorder.draw(canvas);
        }

        //draw text should be the last

        if (_showTitleInCorner) {
            // onDraw already drew the title before calling this method; drawing it again puts it
            // above the compass image.
            String whatAsName = getNamesForWhat(_what, _context);

            String s1 = firstString(whatAsName);
            String s2 = secondString(whatAsName);

            if (s2.length() > 0) {
                drawTextInCorner(s1 + " " + s2, canvas, getColorTextInCorner());
            } else {
                drawTextInCorner(s1, canvas, getColorTextInCorner());
            }
        }
    }

    /**
     * Opens the same settings screen as the compass tile.
     */
    public void clickCompassLevels() {
        Intent intent = new Intent(_context, CompassLevelsSettingsActivity.class);
        _context.startActivity(intent);
    }

    public void clickLevels() {

        Intent intent = new Intent(_context, CompassLevelsSettingsActivity.class);
        _context.startActivity(intent);
    }

    /**
     * Opens the file logging screen.
     */
    public void clickJpsFileRecording() {

        Intent intent = new Intent(_context, FileLoggingActivity.class);
        _context.startActivity(intent);
    }

    /**
     * Toggles the survey debug flag through SurveyDebug and redraws; nothing is stored in
     * SurveySettings.
     */
    public void clickDebugMode() {

        boolean b = !SurveyDebug.shouldWriteSurveyDebug();

        SurveyDebug.setShouldWriteSurveyDebug(b);
        invalidate();

    }


    /**
     * Does nothing unless the host activity implements ShowSurveySettingsInterface.
     */
    public void clickSurveySettings() {
        if (_context instanceof ShowSurveySettingsInterface) {
            ((ShowSurveySettingsInterface) _context).showSurveySettings();
        }
    }

    /**
     * Shows the survey style name on two lines, split at the first space: "Fast RTK Survey"
     * becomes "Fast" above "RTK Survey".
     */
    public void drawSurveySettings(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();

        String styleName = ss.styleName;

        int pos = styleName.indexOf(" ");

        String s1 = styleName;
        String s2 = "";

        if (pos != -1) {
            s1 = styleName.substring(0, pos);
            s2 = styleName.substring(pos + 1);
        }

        draw2TextsToFit(s1, s2, canvas);
    }

    /**
     * Draws two centred lines in one size derived from the box height; the longer of the two
     * strings may lower the size by 20%.
     */
    public void draw2TextsToFit(String s1, String s2, Canvas canvas) {
        int len1 = s1.length();
        int len2 = s2.length();

        final String s = len1 > len2 ? s1 : s2;
        float rc_height = _rcBounds.height();

        // Two thirds of the title height is taken away from the space the lines may use.
        if (_showTitleInCorner) {
            rc_height -= _titleInCornerTextSize / 1.5F;
        }

        // Each line gets the remaining height divided by 2.3: a 150-pixel box with a 32-pixel
        // title gives (150 - 21.3) / 2.3 = 55.9.
        rc_height /= 2.3F;

        final int len = s.length();
        int dY = _rcBounds.width() / (len + 2);

        // Large text is cut by 20% when the longer string leaves under 15 pixels per character
        // plus two: 200 pixels over 12 characters gives 200 / 14 = 14 and shrinks.
        if (rc_height > 30 && dY < 15) {
            rc_height *= 0.8;
        }

        _paint.setTextSize(rc_height);

        _paint.getTextBounds(s1, 0, s1.length(), _rcTextBounds1);
        _paint.getTextBounds(s2, 0, s2.length(), _rcTextBounds2);

        // Lines start two thirds of the title height below the top, matching the reduction made
        // above.
        int y0 = _rcBounds.top;

        if (_showTitleInCorner) {
            y0 += _titleInCornerTextSize / 1.5F;
        }

        // Baselines sit at one and two line heights below y0, each line centred horizontally on
        // its own measured width.
        canvas.drawText(s1, _rcBounds.centerX() - _rcTextBounds1.width() / 2, y0 + rc_height, _paint);

        canvas.drawText(s2, _rcBounds.centerX() - _rcTextBounds2.width() / 2, y0 + rc_height * 2, _paint);

    }

    /**
     * Same layout as draw2TextsToFit, but the caller chooses each line's colour; the paint is left
     * set to color2 afterwards.
     */
    public void draw2TextsToFitColored(String s1, String s2, int color1, int color2, Canvas canvas) {
        int len1 = s1.length();
        int len2 = s2.length();

        final String s = len1 > len2 ? s1 : s2;
        float rc_height = _rcBounds.height();

        if (_showTitleInCorner) {
            rc_height -= _titleInCornerTextSize / 1.5F;
        }

        rc_height /= 2.3F;

        final int len = s.length();
        int dY = _rcBounds.width() / (len + 2);

        if (rc_height > 30 && dY < 15) {
            rc_height *= 0.8;
        }

        _paint.setTextSize(rc_height);

        _paint.getTextBounds(s1, 0, s1.length(), _rcTextBounds1);
        _paint.getTextBounds(s2, 0, s2.length(), _rcTextBounds2);

        int y0 = _rcBounds.top;

        if (_showTitleInCorner) {
            y0 += _titleInCornerTextSize / 1.5F;
        }

        _paint.setColor(color1);

        canvas.drawText(s1, _rcBounds.centerX() - _rcTextBounds1.width() / 2, y0 + rc_height, _paint);

        _paint.setColor(color2);

        canvas.drawText(s2, _rcBounds.centerX() - _rcTextBounds2.width() / 2, y0 + rc_height * 2, _paint);

    }

    // each line gets its own text size so that it fills the box width
    public void draw2TextsToFitWidth(String s1, String s2, Canvas canvas) {
        // Each line gets its own size, the box width divided by its character count: 200 pixels
        // and "ABC" give 66.7.
        float text_size1 = (float) _rcBounds.width() / s1.length();
        float text_size2 = (float) _rcBounds.width() / s2.length();

        // Sizes never drop below 16, so long strings may run past the box edges.
        if (text_size1 < 16)
            text_size1 = 16;
        if (text_size2 < 16)
            text_size2 = 16;

        _paint.setTextSize(text_size1);
        _paint.getTextBounds(s1, 0, s1.length(), _rcTextBounds1);
        _paint.setTextSize(text_size2);
        _paint.getTextBounds(s2, 0, s2.length(), _rcTextBounds2);

        int y0 = _rcBounds.top;

        // Unlike draw2TextsToFit, this offsets by the full title height.
        if (_showTitleInCorner) {
            y0 += _titleInCornerTextSize;
        }

        _paint.setTextSize(text_size1);

        // The first baseline sits one first-line size below y0, and the second one second-line
        // size below that.
        float y1 = y0 + text_size1;

        canvas.drawText(s1, _rcBounds.centerX() - _rcTextBounds1.width() / 2, y1, _paint);

        _paint.setTextSize(text_size2);

        canvas.drawText(s2, _rcBounds.centerX() - _rcTextBounds2.width() / 2, y1 + text_size2, _paint);
    }

    /**
     * Draws three centred lines in one size, stacked at one, two and three line heights below the
     * title.
     */
    public void draw3TextsToFit(String s1, String s2, String s3, Canvas canvas) {
        int len1 = s1.length();
        int len2 = s2.length();

        float rc_height = _rcBounds.height();
        float top_delta = 0;

        // The full title height is taken away from both the start position and the usable height.
        if (_showTitleInCorner) {
            top_delta += _titleInCornerTextSize;
            rc_height -= _titleInCornerTextSize;
        }

        // Size is the remaining height over 3.1: a 150-pixel box with a 28-pixel title gives 122 /
        // 3.1 = 39.4.
        float text_size = rc_height / 3.1F;

        _paint.setTextSize(text_size);

        _paint.getTextBounds(s1, 0, s1.length(), _rcTextBounds1);
        _paint.getTextBounds(s2, 0, s2.length(), _rcTextBounds2);
        _paint.getTextBounds(s3, 0, s3.length(), _rcTextBounds3);

        int y0 = _rcBounds.top;

        canvas.drawText(s1, _rcBounds.centerX() - _rcTextBounds1.width() / 2, y0 + top_delta + text_size, _paint);
        canvas.drawText(s2, _rcBounds.centerX() - _rcTextBounds2.width() / 2, y0 + top_delta + 2 * text_size, _paint);
        canvas.drawText(s3, _rcBounds.centerX() - _rcTextBounds3.width() / 2, y0 + top_delta + text_size * 3, _paint);
    }

    /**
     * Three coloured lines placed at the top, the middle and the bottom of the box rather than
     * stacked at fixed steps.
     */
    public void draw3TextsToFitColored(String s1, String s2, String s3, int color1, int color2, int color3, Canvas canvas) {
        int len1 = s1.length();
        int len2 = s2.length();

        float rc_height = _rcBounds.height();

        if (_showTitleInCorner) {
            // Two thirds of the title height is removed before working out the size.
            rc_height -= _titleInCornerTextSize * 2 / 3.0F;
        }

        float text_size = rc_height / 3.1F;

        _paint.setTextSize(text_size);

        _paint.getTextBounds(s1, 0, s1.length(), _rcTextBounds1);
        _paint.getTextBounds(s2, 0, s2.length(), _rcTextBounds2);
        _paint.getTextBounds(s3, 0, s3.length(), _rcTextBounds3);

        float top_delta = _showTitleInCorner ? _titleInCornerTextSize * 2 / 3.0F : 0;

        // Every baseline is moved down by a third of the first line's height.
        int dy = _rcTextBounds1.height() / 3;

        // first line at the top, second in the middle, third at the bottom
        float y1 = _rcBounds.top + _rcTextBounds1.height() + top_delta + dy;
        // The second line is centred on the box's vertical middle and the third sits half its
        // height above the bottom before the shift.
        float y2 = _rcBounds.centerY() + _rcTextBounds2.height() / 2 + dy;
        float y3 = _rcBounds.bottom - _rcTextBounds3.height() / 2 + dy;

        _paint.setColor(color1);
        canvas.drawText(s1, _rcBounds.centerX() - _rcTextBounds1.width() / 2, y1, _paint);

        _paint.setColor(color2);
        canvas.drawText(s2, _rcBounds.centerX() - _rcTextBounds2.width() / 2, y2, _paint);

        _paint.setColor(color3);
        canvas.drawText(s3, _rcBounds.centerX() - _rcTextBounds3.width() / 2, y3, _paint);
    }

    /**
     * Unlike the epoch-filter tile, this uses SurveySettings' own position helpers to turn the
     * setting into a list index and back.
     */
    public void clickSolutionType() {

        String[] array = _context.getResources().getStringArray(R.array.use_epoch_array);

        SurveySettings settings = SurveySettings.getInstance();

        int selected = settings.getUseEpochPosition();

        String title = _context.__(getString(R.string.use_epochs));

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SurveySettings settings = SurveySettings.getInstance();
                settings.setUseEpochByPosition(which);
                settings.saveSettings(_context);

                invalidate();
                updateSettingsOnScreen();
            }
        };

        showSelectDialog(array, selected, title, dialogListener);

    }

    /**
     * Shows the epoch's solution type as text; with no epoch, or a solution type of 0 or less,
     * nothing is drawn under the title.
     */
    public void drawSolutionType(Canvas canvas) {

        GPSEpoch e = getEpoch();

        if (e != null && e.solution_type > 0) {
            double H = e.hdop;
            double V = e.vdop;
            double H1 = e.tdop;
            double pdop = Math.sqrt(H * H + V * V + H1 * H1);
            final int st = e.solution_type;

            drawTextToFit(GPSEpoch.solutionTypeToString(st), canvas);
        }
    }

    /**
     * Shows the square root of hdop² plus vdop² with three decimals: 0.6 and 0.8 give "1.000".
     */
    public void drawPDOP(Canvas canvas) {
        GPSEpoch e = getEpoch();

        if (e != null) {
            double H = e.hdop;
            double V = e.vdop;
            double pdop = Math.sqrt(H * H + V * V);

            drawTextToFit(String.format(Locale.US, "%.3f", pdop), canvas);
        }
    }

    /**
     * Current horizontal RMS with units; nothing is drawn without an epoch.
     */
    public void drawHRMS(Canvas canvas) {
        GPSEpoch e = getEpoch();

        if (e != null) {
            drawTextToFit(ConvertAndFormat.getInstance().distanceToStringWithUnits(e.rms_h), canvas);
        }
    }

    public void drawVRMS(Canvas canvas) {
        GPSEpoch e = getEpoch();

        if (e != null) {
            drawTextToFit(ConvertAndFormat.getInstance().distanceToStringWithUnits(e.rms_v), canvas);
        }
    }

    /**
     * Maps a mode to a list position: "delay" gives 0; otherwise extrapolation of at least 30
     * gives 1, at least 10 gives 2, at least 5 gives 3, and below 5 gives -1. For example 15 gives
     * 2 and 3 gives -1.
     */
    public int getRTKComputationIndex(String mode, double extrapTime) {
        int pos = -1;

        if (mode.equals("delay"))
            pos = 0;
        else if (extrapTime >= 30)
            pos = 1;
        else if (extrapTime >= 10)
            pos = 2;
        else if (extrapTime >= 5)
            pos = 3;

        return pos;
    }

    /**
     * Preselects the receiver's current mode; a position of -1 leaves no item checked.
     */
    public void clickRTKComputationMode() {
        ReceiverModel recModel = ReceiverModel.getInstance();

        String cur_rtk_computation_mode = recModel.getRTKComputationMode();
        double rtk_extraptime = recModel.getRTKExtrapTime();

        int pos = getRTKComputationIndex(cur_rtk_computation_mode, rtk_extraptime);

        String[] array = getResources().getStringArray(R.array.rtk_computation_mode);

        String title = _context.__(getString(R.string.rtk_computation_mode));

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReceiverModel recModel = ReceiverModel.getInstance();

                // Item 0 selects "delay"; item 1 selects extrapolation for 30, item 2 for 10, and
                // any other item for 5.
                String mode = which == 0 ? "delay" : "extrap";

                double extrap_time = 5;

                if (which == 1)
                    extrap_time = 30;
                else if (which == 2)
                    extrap_time = 10;

                recModel.setRTKComputationMode(mode);

                // The extrapolation time is sent only in extrapolation mode; choosing "delay"
                // leaves the receiver's stored time unchanged.
                if (mode.equals("extrap")) {
                    recModel.setRTKExtrapTime(extrap_time);
                }

                // Clears the cache time so the next draw reads the new mode from the receiver.
                _lastRTKComputationModeTime = null;

                invalidate();
            }
        };

        showSelectDialog(array, pos, title, dialogListener);
    }

    /**
     * Shows the receiver's RTK computation mode as its list label, reading the receiver at most
     * once per 5 seconds.
     */
    public void drawRTKComputationMode(Canvas canvas) {
        Date currentTime = new Date();
        // Re-reads when there is no cached mode, no read time, or the read is over 5000 ms old.
        if (_rtkComputationMode == null || _rtkComputationMode.length() == 0 || _lastRTKComputationModeTime == null || currentTime.getTime() - _lastRTKComputationModeTime.getTime() > 5000) {
            _lastRTKComputationModeTime = currentTime;
            ReceiverModel ri = ReceiverModel.getInstance();
            _rtkComputationMode = ri.getRTKComputationMode();
            // The period is refreshed only while the mode is "extrap"; in "delay" mode the index
            // is 0 and the period does not matter.
            if (_rtkComputationMode != null && _rtkComputationMode.length() > 0 && _rtkComputationMode.equals("extrap")) {
                _rtkComputationModeExtrapPeriod = ri.getRTKExtrapTime();
            }
        }

        int index = getRTKComputationIndex(_rtkComputationMode, _rtkComputationModeExtrapPeriod);
        String[] array = getResources().getStringArray(R.array.rtk_computation_mode);
        String res = "";
        // An index of -1 leaves the text empty and drawTextToFit then draws nothing.
        if (array != null && index >= 0 && index < array.length) {
            res = array[index];
        }

        drawTextToFit(res, canvas);
    }

    /**
     * Opens the height filter settings screen.
     */
    public void clickHeightFilter() {

        Intent intent = new Intent(_context, HeightFilterSettingsActivity.class);
        _context.startActivity(intent);
    }

    /**
     * Shows the height filter's target and range, coloured by whether the current altitude lies
     * inside the range.
     */
    public void drawHeightFilter(Canvas canvas) {

        SurveySettings ss = SurveySettings.getInstance();
        GPSEpoch e = getEpoch();

        boolean coordIsInRange = false;
        if (e != null && e.getCoordinate() != null) {
            double h = e.getCoordinate().alt();
            // In range means a distance below the range: target 100, range 0.5 and altitude 100.3
            // gives 0.3, which is in range.
            double d = Math.abs(h - ss._heightFilterHeight);
            if (d < ss._heightFilterRange)
                coordIsInRange = true;
        }
        int colorText = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
        // An enabled filter uses the theme text colour inside the range and red outside; a
        // disabled filter is light grey. drawTextToFit sets only the size, so this colour is used.
        if (ss._useHeightFilter)
            _paint.setColor(coordIsInRange ? colorText : Color.RED);
        else
            _paint.setColor(Color.LTGRAY);

        String height = heightToStringVeryShort(ss._heightFilterHeightCWS);
        String range = heightToStringVeryShort(ss._heightFilterRange);

        // Displays the filter's CWS height and its range, each with one decimal and no units:
        // "100.0±0.5".
        drawTextToFit(String.format(Locale.US, "%s±%s", height, range), canvas);

    }

    /**
     * Toggles multi-RTK mode in the settings, saves it, then sends the new value to the receiver.
     */
    public void clickMultiRTKMode() {
        SurveySettings settings = SurveySettings.getInstance();
        settings.setMultiRTKMode(!settings.isMultiRTKMode());
        settings.saveSettings(null);
        ReceiverModel.getInstance().setMultiRTK(settings.isMultiRTKMode());
        invalidate();
    }

    public void drawMultiRTKMode(Canvas canvas) {

        SurveySettings settings = SurveySettings.getInstance();

        boolean is_checked = settings.isMultiRTKMode();
        drawCheckMark(is_checked, canvas);

    }

    /**
     * Offers minimum engine counts from 1 up to the receiver's engine count; a count of 0 or less,
     * or above 10, falls back to a single choice.
     */
    public void clickMultiRTKMinEngineCount() {
        int engineCount = ReceiverModel.getInstance().getMultiRTKNumberOfEngines(true);
        // With 4 engines reported the choices are "1" to "4"; an invalid count leaves only "1".
        if (engineCount <= 0 || engineCount > 10) {
            engineCount = 1;
        }

        int selected = SurveySettings.getInstance()._minimalNumberOfRTKEngines;

        String[] array = new String[engineCount];
        for (int i = 1; i <= engineCount; i++) {
            array[i - 1] = "" + i;
        }

        String title = _context.__(getString(R.string.minimal_rtk_engines));

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SurveySettings settings = SurveySettings.getInstance();
                // List position 0 means one engine, so the stored value is the position plus one.
                settings._minimalNumberOfRTKEngines = which + 1;
                settings.saveSettings(_context);
                // The status bar's solution icon depends on this minimum, so it is refreshed
                // straight away.
                StatusBarUpdater.getInstance().updateSolutionIcon();
                invalidate();
            }
        };

        // A stored minimum of 2 preselects position 1; a minimum above the list length leaves
        // nothing checked.
        showSelectDialog(array, selected - 1, title, dialogListener);
    }

    /**
     * A one-digit count gets a trailing space, so drawTextToFit divides the width by 2 instead of
     * 1 and the digit is drawn at about half the size.
     */
    public void drawMultiRTKMinEngineCount(Canvas canvas) {
        String s = "" + SurveySettings.getInstance()._minimalNumberOfRTKEngines;

        // pad to at least two characters
        while (s.length() < 2) {
            s = s + " ";
        }

        drawTextToFit(s, canvas);
    }

    /**
     * Tapping a previous-point distance tile has no action beyond the click sound.
     */
    public void clickPrevPointDistane() {
    }

    /**
     * Opens point selection so the user can pick the reference point that the distance tiles
     * measure to; the result comes back with request code 125.
     */
    public void clickPointDistance() {
        SurveySettings settings = SurveySettings.getInstance();

        // Clears the static project and identical-point selection before the picker starts.
        SelectPoint2Activity.setProjectAndIP(null, null);

        Intent intent = new Intent(_context, SelectPointActivityIdenticalPoints.class);

        intent.putExtra("SelectOnly", "yes");
        intent.putExtra("SelectType", "design");
        String referencePointName = settings._reference_point != null ? settings._reference_point.name : "";
        intent.putExtra("PointName", referencePointName);
        String cwsID = ConvertAndFormat.getInstance().getCWS().csid.toString();
        intent.putExtra("SelectedCS", cwsID);
        intent.putExtra("SelectedPointName", settings._reference_point != null ? settings._reference_point.name : "---");
        intent.putExtra("SelectMode", "TARGET");

        // With the DXF map provider the picker is told not to set up its map.
        boolean isDXFProvider = MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.DXF;

        if (isDXFProvider) {
            intent.putExtra("InitMap", false);
        }

        _context.startActivityForResult(intent, 125);
    }

    /**
     * Opens the coordinate system screen as if from the home screen for an existing job; the
     * result comes back with request code 234.
     */
    public void clickCoordinateSystem() {

        Intent intent = new Intent(_context, CoordinateSystemsActivity.class);
        intent.putExtra("fromHomeScreen", true);
        intent.putExtra("isNewJob", false);
        _context.startActivityForResult(intent, 234);

    }

    /**
     * The collect time tile uses the same occupation time dialog.
     */
    public void clickCollectTime() {
        clickOccupationTime();
    }

    /**
     * Azimuth and course tiles have no tap action beyond the click sound.
     */
    public void clickAzimuth() {
    }

    public void clickCourse() {
    }

    /**
     * Edits the rover antenna in one text field, holding the antenna id, height, slant or vertical
     * type and vertical offset as formatted by ConvertAndFormat.
     */
    public void clickAntennaHeight() {

        ReceiverModel ri = ReceiverModel.getInstance();

        final ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();

        final SurveySettings settings = SurveySettings.getInstance();

        String value = convertAndFormat.antennaHeightToString(settings.getAntennaID(false), settings.getAntennaHeight(false), settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT, settings.getAntenaVerticalHeightOffset(false));

        String title = getString(R.string.antenna);
        showEditTextDialog(value,
                title,
                InputType.TYPE_CLASS_TEXT,
                new HandleValueListener() {
                    @Override
                    public boolean handleInputValue(String value) {
                        // Commas become dots before parsing, so "1,850" is read as "1.850".
                        value = value.replace(',', '.');

                        // Parameters of the currently set antenna are passed to the parser.
                        AntennaParameters antennaParameters = AntennaDB.getInstance().getParametersForAntenna(settings.getAntennaID(false));

                        AntennaData a = ConvertAndFormat.getInstance().stringToAntenna(value, antennaParameters);
                        // Id, height, type and offset all come from the parsed text, while the
                        // use-vertical-offset flag keeps its current value.
                        settings.setAntenna(false, a.antennaID, a.antennaHeight, a.isSlant ? SurveySettings.AntennaHeightType.SLANT : SurveySettings.AntennaHeightType.VERTICAL, a.antennaVerticalOffset, settings.getAntenaUseVerticalHeightOffset(false));
                        settings.saveSettings(_context);
                        updateSettingsOnScreen();
                        invalidate();

                        return true;
                    }
                });
    }

    /**
     * Opens antenna selection for the rover, with the BaseAntenna extra set to false; the result
     * comes back with request code 11.
     */
    public void clickAntenna() {

        final Intent intent = new Intent(_context, AntennaActivityRTK.class);

        intent.putExtra("BaseAntenna", false);

        _context.startActivityForResult(intent, 11);

    }

    /**
     * Shows the rover antenna height string, long format on large screens and short format
     * otherwise.
     */
    public void drawAntennaHeight(Canvas canvas) {
        final SurveySettings settings = SurveySettings.getInstance();

        String antenna = settings.getAntennaID(false);
        antenna = antenna.replace("NONE", "").replace("JAV_", "").replace("JAV", "").trim(); //remove keywords from the string

        final ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();

        String ant_h = ScreenSizeUtils.isLargeScreen(_context) ? convertAndFormat.antennaHeightToLongString(settings.getAntennaID(false), settings.getAntennaHeight(false), settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT, settings.getAntenaVerticalHeightOffset(false)) : convertAndFormat.antennaHeightToString(settings.getAntennaID(false), settings.getAntennaHeight(false), settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT, settings.getAntenaVerticalHeightOffset(false));

        drawTextToFit(ant_h, canvas);

    }

    /**
     * Shows the antenna id on the top line and the height string below it, each line sized to the
     * box width.
     */
    public void drawAntenna(Canvas canvas) {
        final SurveySettings settings = SurveySettings.getInstance();

        String antenna = settings.getAntennaID(false);
        // An id that is just "NONE" becomes empty, so only the height line carries text.
        antenna = antenna.replace("NONE", "").replace("JAV_", "").replace("JAV", "").trim(); //remove keywords from the string

        final ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();

        String ant_h = ScreenSizeUtils.isLargeScreen(_context) ? convertAndFormat.antennaHeightToLongString(settings.getAntennaID(false), settings.getAntennaHeight(false), settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT, settings.getAntenaVerticalHeightOffset(false)) : convertAndFormat.antennaHeightToString(settings.getAntennaID(false), settings.getAntennaHeight(false), settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT, settings.getAntenaVerticalHeightOffset(false));

        draw2TextsToFitWidth(antenna, ant_h, canvas);

    }

    /**
     * Offers start and stop of the RTK rover and of the correction stream, with the selected
     * correction source's name appended to both start items.
     */
    public void clickStartStopRTK() {

        ReceiverModel recModel = ReceiverModel.getInstance();


        final CorrectionSources correctionSources = CorrectionSources.getInstance(true);

        final ServerSettings ntripServerSettings = correctionSources.getSelectedCorrectionSource();

        final String ntripServerName = ntripServerSettings == null ? "" : ntripServerSettings._name;

        // Items are indexed 0 to 3 in the order start rover, stop rover, start corrections, stop
        // corrections, matching the cases in the listener.
        final String[] array = new String[]{
                _context.__("Start RTK Rover") + "\n(" + ntripServerName + ")",
                _context.__("Stop RTK Rover"),
                _context.__("Start Corrections") + "\n(" + ntripServerName + ")",
                _context.__("Stop Corrections"),
        };

        final String title = _context.__(getString(R.string.rtk_corrections));

        final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final CorrectionSources correctionSources = CorrectionSources.getInstance(true);
                final ServerSettings ntripServerSettings = correctionSources.getSelectedCorrectionSource();

                // If no correction source is selected at tap time, every choice, the stop items
                // included, returns without doing anything.
                if (ntripServerSettings == null)
                    return;

                RTKRoverSetup ai = new RTKRoverSetup(_context, null);

                switch (which) {
                    case 0: //start rtk rover
                        SurveySettings ss = SurveySettings.getInstance();
                        ai.startRTKRover(true, ss.maxWorkingTimePosition, ss._isBetterSettingsRTKRover);
                        break;
                    case 1: //stop rtk rover
                        ai.stopRTK(false);
                        break;
                    case 2: //start corrections
                        // Starting corrections reads the selection again from the current
                        // CorrectionSources instance and returns when none is set.
                        final ServerSettings ntripServerSettings2 = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();

                        if (ntripServerSettings2 == null)
                            return;

                        ai.startCorrections(ntripServerSettings2);

                        break;
                    case 3: //stop corrections
                        // Stopping corrections passes the source cached in this tile.
                        ai.stopCorrections(_correctionSource);
                        break;
                }

                // Clears the cache and asks again, so the tile shows the source state after the
                // action.
                _correctionSource = null;
                _correctionSource = getCorrectionSource();

                DrawWhiteBox.this.invalidate();

            }
        };

        showSelectDialog(array, -1, title, dialogListener);

    }

    /**
     * Tells the receiver to reset RTK at once, with no confirmation.
     */
    public void clickResetRTK() {
        ReceiverModel ri = ReceiverModel.getInstance();

        ri.resetRTK();
    }

    /**
     * Always shows the same two localised words as a button label.
     */
    public void drawResetRTK(Canvas canvas) {
        String s1 = _context.__("Reset");
        String s2 = _context.__("RTK");
        draw2TextsToFit(s1, s2, canvas);
    }

    /**
     * Hybrid RTK time picker; SurveySettings turns the list position into a time and back.
     */
    public void clickHybridRTK() {
        String[] array = _context.getResources().getStringArray(R.array.hybrid_rtk_array);

        int selected = SurveySettings.getInstance().getHybridRTKTimePosition();

        String title = _context.__(getString(R.string.title_hybrid_rtk));

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SurveySettings settings = SurveySettings.getInstance();
                settings.setHybridRTKTimeByPosition(which);
                settings.saveSettings(_context);
                invalidate();
            }
        };

        showSelectDialog(array, selected, title, dialogListener);
    }

    /**
     * Shows the hybrid RTK countdown: the configured seconds, minus elapsed survey time while a
     * survey runs, then "Ready" once it reaches zero, or "Off" when the time is zero or less.
     */
    public void drawHybridRTK(Canvas canvas) {


        final SurveySettings surveySettings = SurveySettings.getInstance();

        final int H = _height;
        int yc = H / 2;
        _paint.setColor(Color.BLACK);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(3);


        SurveyModel surveyModel = SurveyModel.getInstance();

        final boolean isStarted = surveyModel.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED;

        String sTime;

        // Enabled means a positive hybrid RTK time.
        boolean _hybridRTK_enabled = surveySettings._hybridRTKTime > 0;

        String s;

        if (_hybridRTK_enabled) {

            long sec = (long) surveySettings._hybridRTKTime;


            // Only a started survey counts down and draws the bar; otherwise the full configured
            // time is shown in grey.
            if (isStarted) {
                sec -= surveyModel.getSurveyigTimeMills() / 1000;

                // progress bar at the bottom of the box
                _paint.setColor(Color.GRAY);
                _paint.setStyle(Paint.Style.STROKE);
                _paint.setStrokeWidth(2);
                // _textSize still holds the text measured in the previous draw, so the bar's
                // bottom edge depends on that height.
                float bottom = _height - _textSize.height() / 10.0f;
                // Bar height is an eighth of the box height, capped at 100 pixels.
                float barHeight = _height / 8.0f;
                float top = bottom - (barHeight > 100 ? 100 : barHeight);
                _paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(4, top, _width - 6, bottom, _paint);
                _paint.setColor(Color.GREEN);
                _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRect(5, top + 1, (_width - 6) * 100.0f / 100.0f - 1, bottom - 1, _paint);
            }
            if (sec > 0) {
                int hour = 0;
                String sHour = "";
                // Hours appear only above 3600 seconds, so exactly 3600 is shown as "60m".
                if (sec > 3600) {
                    hour = (int) (sec / 3600);
                    sHour = String.format(_context.__("%dh "), hour);
                }
                int minute = 0;
                String sMinute = "";
                // 3725 seconds gives 1 hour and (3725 - 3600) / 60 = 2 minutes, with 5 seconds
                // left: "1h 2m 5s".
                if (sec > 60) {
                    minute = (int) ((sec - hour * 3600) / 60);
                    if (minute != 0) {
                        sMinute = String.format(_context.__("%dm "), minute);
                    }
                }
                // Zero parts are left out, so 60 seconds, which is not over 60, is shown as "60s".
                int seconds = (int) (sec - hour * 3600 - minute * 60);
                String sSeconds = "";
                if (seconds != 0) {
                    sSeconds = String.format(_context.__("%ds"), seconds);
                }

                _paint.setColor(isStarted ? Color.BLACK : Color.GRAY);

                sTime = sHour + sMinute + sSeconds;
            } else {
                sTime = _context.__("Ready");
                _paint.setColor(Color.GREEN);
            }
        } else {
            sTime = _context.__("Off");
            _paint.setColor(Color.DKGRAY);
        }

        s = sTime;

        boolean isSmallScreen = ScreenSizeUtils.isSmallScreen(_context);

        // Small screens move the text 6 pixels lower.
        yc = isSmallScreen ? yc + 6 : yc;

        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        _paint.setStrokeWidth(2);

        // Text is a third of the shorter side: a 300 by 150 box gives 50.
        int w1 = _isHorizontal ? _height : _width;

        float textSize = w1 / 3.0f;

        _paint.setTextSize(textSize);

        _paint.getTextBounds(s, 0, s.length(), _textSize);

        canvas.drawText(s, (_width - _textSize.width()) / 2f, yc + _textSize.height(), _paint);
    }

    /**
     * Shows the RTPK state: "Off" when disabled; during a survey, a progress band before RTPK
     * starts, then the job line and, when idle, the result or error.
     */
    public void drawRTPK(Canvas canvas) {
        final int H = _height;
        final int y = H / 2;
        final boolean isBlackTheme = ThemeUtils.isBlackTheme();
        _paint.setColor(isBlackTheme ? Color.WHITE : Color.BLACK);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(3);


        SurveyModel surveyModel = SurveyModel.getInstance();

        final boolean isSurveyStarted = surveyModel.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED;

        SurveySettings surveySettings = SurveySettings.getInstance();

        // Enabled means a positive RTPK time; enabled with no survey running draws nothing below
        // the title.
        final boolean isEnabled = surveySettings._RTPKTime > 0;

        if (isEnabled) {

            // Everything below is laid out from the top of the box, below the title when shown.
            if (isSurveyStarted) {
                int y1 = _rcBounds.top;

                if (_showTitleInCorner) {
                    y1 += _titleInCornerTextSize; //reduce the field
                }

                // The band is a fifth of the box height, capped at 100 pixels.
                float h1 = _height / 5.0f;

                if (h1 > 100) {
                    h1 = 100;
                }

                String rtpkStatus = "";

                // Before RTPK starts, a band shows the progress percentage and the epoch counters.
                if (!surveyModel._isRTPKStart) {
                    _paint.setColor(Color.GRAY);
                    _paint.setStyle(Paint.Style.STROKE);
                    _paint.setStrokeWidth(2);
                    canvas.drawRect(4, y1, _width - 6, y1 + h1, _paint);
                    _paint.setStyle(Paint.Style.STROKE);

                    final float rtpkPercent = surveyModel.getRTPKPercent();
                    _paint.setColor(Color.GREEN);
                    _paint.setStyle(Paint.Style.FILL_AND_STROKE);

                    // Fill width scales with the percentage: a 200-pixel box at 50% gives (194 ×
                    // 50 / 100) - 1 = 96.
                    canvas.drawRect(5, y1 + 1, (_width - 6) * rtpkPercent / 100 - 1, y1 + h1 - 1, _paint);

                    // Shows the last epoch count, then the epochs gained since it over the
                    // configured RTPK time.
                    rtpkStatus = surveyModel._lastRTPKEpochCount + " " + (surveyModel._RTPKEpochCount - surveyModel._lastRTPKEpochCount) + "/" + surveySettings._RTPKTime;

                    _paint.setColor(Color.BLACK);
                    _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    _paint.setStrokeWidth(2);

                    _paint.setTextSize(h1 - 4);
                    _paint.getTextBounds(rtpkStatus, 0, rtpkStatus.length(), _textSize);
                    canvas.drawText(rtpkStatus, (_width - _textSize.width()) / 2f, y1 + 2 + _textSize.height(), _paint);
                }

                int id = surveyModel._RTPKJobNumber;
                String status = surveyModel._RTPKStatus;
                // A job number of -2 keeps the previous text, the counters or an empty string; any
                // other number replaces it with "j:" plus the number and status.
                if (id != -2) {
                    rtpkStatus = "j:" + id + " " + status;
                }

                _paint.setColor(isBlackTheme ? Color.WHITE : Color.BLACK);
                _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                _paint.setStrokeWidth(2);

                int w12 = _isHorizontal ? _height : _width;

                // Status text is a quarter of the shorter side.
                float textSize = w12 / 4.0f;

                _paint.setTextSize(textSize);

                _paint.getTextBounds(rtpkStatus, 0, rtpkStatus.length(), _textSize);

                float yStatus = y1 + h1 + 1 + _textSize.height();

                canvas.drawText(rtpkStatus, (_width - _textSize.width()) / 2f, yStatus, _paint);

                // Only the "idle" status shows a result line, either OK with the solution type or
                // the error.
                if (status.equals("idle")) {
                    if (surveyModel._RTPKError == 0) {
                        String rtpkStatus2 = GPSEpoch.solutionTypeToString(surveyModel._RTPKSolutionType);

                        // A solution type the epoch filter accepts is green; any other is brown.
                        boolean epochOkBySolutionType = surveySettings.isEpochOkBySolutionType(surveyModel._RTPKSolutionType);

                        if (epochOkBySolutionType)
                            _paint.setColor(Color.GREEN);
                        else
                            _paint.setColor(Color.rgb(150, 75, 0));

                        rtpkStatus = _context.__("OK") + " " + rtpkStatus2;

                        _paint.setTextSize(textSize);
                        _paint.getTextBounds(rtpkStatus, 0, rtpkStatus.length(), _textSize);
                        canvas.drawText(rtpkStatus, (_width - _textSize.width()) / 2f, yStatus + 5 + _textSize.height(), _paint);
                    } else {
                        _paint.setColor(Color.RED);
                        // Prefers the error message text; without one it shows "er:" followed by
                        // the error number.
                        rtpkStatus = (surveyModel._RTPKErrorString != null && surveyModel._RTPKErrorString.length() > 0) ? surveyModel._RTPKErrorString : _context.__("er:") + surveyModel._RTPKError;

                        // Errors under 15 characters fit on one line; longer ones are split into
                        // the first 15 characters and the rest, drawn at size / 1.8.
                        if (rtpkStatus.length() < 15) {
                            _paint.setTextSize(textSize);
                            _paint.getTextBounds(rtpkStatus, 0, rtpkStatus.length(), _textSize);
                            canvas.drawText(rtpkStatus, (_width - _textSize.width()) / 2f, yStatus + 5 + _textSize.height(), _paint);
                        } else {
                            // long error text is split into two smaller lines
                            String rtpkStatus1 = rtpkStatus.substring(0, 15);
                            // A 20-character error is split into 15 and 5 characters; the second
                            // line is not split again however long it is.
                            rtpkStatus = rtpkStatus.substring(15);
                            _paint.setTextSize(textSize / 1.8F);
                            _paint.getTextBounds(rtpkStatus1, 0, rtpkStatus1.length(), _textSize);
                            float yLine = yStatus + 5 + _textSize.height();
                            canvas.drawText(rtpkStatus1, (_width - _textSize.width()) / 2f, yLine, _paint);
                            _paint.getTextBounds(rtpkStatus, 0, rtpkStatus.length(), _textSize);
                            canvas.drawText(rtpkStatus, (_width - _textSize.width()) / 2f, yLine + 5 + _textSize.height(), _paint);
                        }
                    }
                }
            }
        } else {
            // Disabled: "Off" in dark grey at half the shorter side, just below the middle.
            _paint.setColor(Color.DKGRAY);

            String s = _context.__("Off");

            _paint.setStyle(Paint.Style.FILL_AND_STROKE);
            _paint.setStrokeWidth(2);

            int w1 = _isHorizontal ? _height : _width;

            float textSize = w1 / 2.0f;

            _paint.setTextSize(textSize);

            _paint.getTextBounds(s, 0, s.length(), _textSize);

            canvas.drawText(s, (_width - _textSize.width()) / 2f, y + _textSize.height(), _paint);
        }
    }


    /**
     * Opens the RTPK settings with request code 135.
     */
    public void clickRTPK() {

        Intent intent = new Intent(_context, RTPKSettingsActivity.class);
        _context.startActivityForResult(intent, 135);
    }

    /**
     * Opens the resurvey settings with request code 136, only when a context is attached.
     */
    public void clickReSurvey() {
        if (_context != null) {
            Intent intent = new Intent(_context, ReSurveySettingsActivity.class);
            _context.startActivityForResult(intent, 136);
        }
    }

    /**
     * A negative count means off; 0 means on with no repeat count; a positive count is shown as
     * "ReSurvey N times". The second line names the mode.
     */
    public void drawReSurvey(Canvas canvas) {
        final SurveySettings ss = SurveySettings.getInstance();

        String s1;
        String s2;
        if (ss._reSurvey >= 0) {
            s1 = ss._reSurvey > 0 ? String.format(_context.__("ReSurvey %d times"), ss._reSurvey) : _context.__("ReSurvey On");
            s2 = ss._resurveyMode == SurveySettings.ResurveyMode.RESURVEY_AVERAGE ? _context.__("Average") : _context.__("Increment");
        } else {
            s1 = _context.__("Off");
            s2 = "";
        }

        draw2TextsToFit(s1, s2, canvas);
    }

    /**
     * Top line names the correction channel and the bottom line shows the correction type; with no
     * source both lines are empty.
     */
    public void drawStartStopRTK(Canvas canvas) {


        CorrectionSourceData correctionSource = getCorrectionSource();

        String s1 = "";
        String s2 = "";

        if (correctionSource != null) {
            s2 = correctionSource.correctiontype;

            // The source kind decides the top line; a kind not listed here leaves it empty.
            switch (correctionSource.source) {
                case FHRADIO:
                    s1 = correctionSource.modem == null ? "" : correctionSource.modem;

                    // A modem value of "c" is shown as internal; anything else, null included, as
                    // external. The UHF case below uses the same rule.
                    final boolean isInternal = s1.equals("c");

                    s1 = _context.__(isInternal ? "Int.FH" : "Ext.FH");
                    break;
                case UNKNOWN:
                    s1 = _context.__("Unknown");
                    break;
                case UHFRADIO:
                    s1 = correctionSource.modem == null ? "" : correctionSource.modem;

                    final boolean isInternal2 = s1.equals("c");

                    s1 = _context.__(isInternal2 ? "Int.UHF" : "Ext.UHF");
                    break;
                case STANDALONE:
                    s1 = _context.__("NO");
                    break;
                case GSM:
                    s1 = _context.__("GSM");
                    break;
                case GPRS:
                    s1 = _context.__("GPRS");
                    break;
                case WIFI:
                    s1 = _context.__("WiFi");
                    break;

                case LAN:
                    s1 = _context.__("LAN");
                    break;
                // An internet source of "rcv" is shown as RCV, and every other value as Ntrip.
                case NTRIP_CONTROLLER:
                    if (correctionSource.internetSource != null && correctionSource.internetSource.equals("rcv"))
                        s1 = _context.__("RCV");
                    else
                        s1 = _context.__("Ntrip");
                    break;
                case GENERIC_RADIO:
                    s1 = _context.__("Radio");
                    break;
                default:
                    break;
            }
        }

        draw2TextsToFit(s1, s2, canvas);
    }


    public void drawWhat(Canvas canvas) {
    }

    /**
     * drawTextToFit returns on null or empty text, so an unset name draws nothing.
     */
    public void drawPointName(Canvas canvas) {
        SurveySettings settings = SurveySettings.getInstance();

        String pointName = settings._pointName;
        drawTextToFit(pointName, canvas);
    }

    public void drawDescription(Canvas canvas) {
        String description = SurveySettings.getInstance()._pointDescription;
        drawTextToFit(description, canvas);
    }

    public void drawCode(Canvas canvas) {
        String code = SurveySettings.getInstance()._pointCode;
        drawTextToFit(code, canvas);
    }

    /**
     * Draws text centred in the box, sized from the box width and text length, and breaks it into
     * two or three lines when one line is too wide.
     */
    public void drawTextToFit(String text, Canvas canvas) {

        if (text == null || text.length() == 0)
            return;

        float w = _rcBounds.width();

        final float width = w * 1.2F;
        float H = _rcBounds.height();
        // Starting size is 1.2 times the width over the character count: 200 pixels and 10
        // characters give 24.
        float y = width / text.length();
        if (_showTitleInCorner) {
            H *= 0.8F;
        }

        // Minimum size is 25 in boxes wider than 120 pixels and 18 in smaller ones, so the 24
        // above becomes 25.
        if (_rcBounds.width() > 120) {
            if (y < 25) {
                y = 25;
            }
        } else {
            if (y < 18)
                y = 18;
        }

        // Capped at the box height, or at 80% of it when the title is shown: a 100-pixel box with
        // a title caps at 80.
        if (y > H) {
            y = H;
        }

        final float fontSize = y;
        _paint.setTextSize(fontSize);

        _paint.getTextBounds(text, 0, text.length(), _rcTextBounds);

        // Text up to 10% wider than the box is still drawn on one line.
        if (_rcTextBounds.width() < _rcBounds.width() * 1.1) { //fits to rectangle without line split
            int y1;
            y1 = _rcBounds.centerY() + _rcTextBounds.height() / 2;

            // Content moves down by half the title height so it sits below the title.
            if (_showTitleInCorner) {
                y1 += _titleInCornerTextSize / 2;
            }

            canvas.drawText(text, _rcBounds.centerX() - _rcTextBounds.width() / 2, y1, _paint);

        } else { //try to split into 2 lines
            // Splitting keeps the font size; only the line layout changes.
            Pair<String, String> split = splitTextTo2Lines(text);
            String s1 = split.first;
            String s2 = split.second;

            _paint.getTextBounds(s1, 0, s1.length(), _rcTextBounds1);
            _paint.getTextBounds(s2, 0, s2.length(), _rcTextBounds2);

            boolean s1_fit = _rcTextBounds1.width() < _rcBounds.width() * 1.1F;
            boolean s2_fit = _rcTextBounds2.width() < _rcBounds.width() * 1.1F;

            // Two lines are used only when both halves fit; the second baseline is one full-text
            // height plus 2 pixels below the first.
            if (s1_fit && s2_fit) {
                int y1 = _rcBounds.centerY();

                if (_showTitleInCorner) {
                    y1 += _titleInCornerTextSize / 2;
                }

                canvas.drawText(s1, _rcBounds.centerX() - _rcTextBounds1.width() / 2, y1, _paint);

                final int dy = 2;
                y1 += _rcTextBounds.height() + dy;

                canvas.drawText(s2, _rcBounds.centerX() - _rcTextBounds2.width() / 2, y1, _paint);
            } else { //split into 3 lines
                // Three lines cut at equal character counts, ignoring word breaks: 9 characters
                // give 0 to 3, 3 to 6 and 6 to 9.
                String ss1 = text.substring(0, text.length() / 3);
                String ss2 = text.substring(text.length() / 3, text.length() * 2 / 3);
                String ss3 = text.substring(text.length() * 2 / 3);

                _paint.getTextBounds(ss1, 0, ss1.length(), _rcTextBounds);
                _paint.getTextBounds(ss2, 0, ss2.length(), _rcTextBounds1);
                _paint.getTextBounds(ss3, 0, ss3.length(), _rcTextBounds2);

                // The first line sits one line height above the centre, and each following line
                // one measured height plus 2 pixels lower.
                final int yo = _rcBounds.centerY() - _rcTextBounds.height();
                int y1 = yo;

                if (_showTitleInCorner) {
                    y1 += _titleInCornerTextSize / 2;
                }

                canvas.drawText(ss1, _rcBounds.centerX() - _rcTextBounds.width() / 2, y1, _paint);

                final int dy = 2;
                y1 += _rcTextBounds.height() + dy;

                canvas.drawText(ss2, _rcBounds.centerX() - _rcTextBounds1.width() / 2, y1, _paint);

                y1 += _rcTextBounds1.height() + dy;

                canvas.drawText(ss3, _rcBounds.centerX() - _rcTextBounds2.width() / 2, y1, _paint);

            }
        }
    }

    /**
     * Shows horizontal distance and height difference from the current position to the reference
     * point, both as CWS grid values, or dashes when either is missing.
     */
    public void drawPointDistance3D(Canvas canvas) {
        GPSEpoch e = getEpoch();

        if (e == null) {
            draw2TextsToFit("---", "---", canvas);
        } else {
            Coordinate current_point = e.getCoordinate();
            ConvertAndFormat CaF = ConvertAndFormat.getInstance();
            if (current_point != null) {
                // Converts a clone so the epoch's own coordinate stays unchanged; the reference
                // point is cloned the same way below.
                current_point = current_point.clone();
                CaF.toCWSGrid(current_point);
            }

            SurveySettings settings = SurveySettings.getInstance();

            if (settings._reference_point != null && settings._reference_point.getCooordinate() != null && current_point != null) {
                Coordinate c2 = settings._reference_point.getCooordinate().clone();

                CaF.toCWSGrid(c2);

                // dN 3, dE 4 and dH -1 show "dp:" 5 and "dh:" -1 in the current units.
                double dN = c2.n() - current_point.n();
                double dE = c2.e() - current_point.e();
                double dH2 = c2.h() - current_point.h();

                double dp = Math.sqrt(dN * dN + dE * dE);
                double d3d = Math.sqrt(dN * dN + dE * dE + dH2 * dH2);

                String distance = CaF.distanceToStringWithUnits(dp);
                String height = CaF.distanceToStringWithUnits(dH2);

                draw2TextsToFit("dp:" + distance, "dh:" + height, canvas);
            } else {
                draw2TextsToFit("---", "---", canvas);
            }


        }
    }

    /**
     * Shows horizontal and 3D distance to the previous point: dN 3, dE 4 and dH 12 show 5 and 13.
     */
    public void drawPrevPointDistane3D(Canvas canvas) { //3D
        GPSEpoch e = getEpoch();

        if (e == null) {
            draw2TextsToFit("---", "---", canvas);
        } else {
            ConvertAndFormat CaF = ConvertAndFormat.getInstance();

            Coordinate current_point = e.getCoordinate();
            if (current_point != null) {
                current_point = current_point.clone();
                CaF.toCWSGrid(current_point);
            }

            SurveyModel surveyModel = SurveyModel.getInstance();

            // The previous point's coordinate is subtracted as stored, while only the current
            // position is converted to grid.
            Coordinate prevPointCoordinate = surveyModel._previous_point_coordinate;
            if (prevPointCoordinate != null && current_point != null) {
                double dN = prevPointCoordinate.n() - current_point.n();
                double dE = prevPointCoordinate.e() - current_point.e();
                double dH2 = prevPointCoordinate.h() - current_point.h();

                double dp = Math.sqrt(dN * dN + dE * dE);
                double d3d = Math.sqrt(dN * dN + dE * dE + dH2 * dH2);

                String sStringdp = CaF.distanceToStringWithUnits(dp);
                String sStringd3D = CaF.distanceToStringWithUnits(d3d);

                draw2TextsToFit("dpl:" + sStringdp, "d3d:" + sStringd3D, canvas);
            } else {
                draw2TextsToFit("---", "---", canvas);
            }
        }
    }

    /**
     * Shows the north, east and height differences to the previous point on three lines, or three
     * dashes without data.
     */
    public void drawPrevPointDistane(Canvas canvas) {
        GPSEpoch e = getEpoch();

        if (e == null) {
            draw3TextsToFit("---", "---", "---", canvas);
        } else {
            ConvertAndFormat CaF = ConvertAndFormat.getInstance();

            Coordinate current_point = e.getCoordinate();
            if (current_point != null) {
                current_point = current_point.clone();
                CaF.toCWSGrid(current_point);
            }

            SurveyModel surveyModel = SurveyModel.getInstance();

            Coordinate prevPointCoordinate = surveyModel._previous_point_coordinate;
            if (prevPointCoordinate != null && current_point != null) {
                double dN = prevPointCoordinate.n() - current_point.n();
                double dE = prevPointCoordinate.e() - current_point.e();
                double dH2 = prevPointCoordinate.h() - current_point.h();

                // Despite the variable names, the three lines hold dN, dE and dH in that order.
                String sStringdp = CaF.distanceToStringWithUnits(dN);
                String sStringd3D = CaF.distanceToStringWithUnits(dE);
                String sStringH = CaF.distanceToStringWithUnits(dH2);

                draw3TextsToFit(sStringdp, sStringd3D, sStringH, canvas);
            } else {
                draw3TextsToFit("---", "---", "---", canvas);
            }

        }

    }

    /**
     * Shows the north, east and height differences to the reference point on three lines, both
     * positions converted to CWS grid on clones.
     */
    public void drawPointDistance(Canvas canvas) {
        GPSEpoch e = getEpoch();

        if (e == null) {
            draw3TextsToFit("---", "---", "---", canvas);
        } else {
            Coordinate current_point = e.getCoordinate();
            ConvertAndFormat CaF = ConvertAndFormat.getInstance();
            if (current_point != null) {
                current_point = current_point.clone();
                CaF.toCWSGrid(current_point);
            }

            SurveySettings settings = SurveySettings.getInstance();

            if (settings._reference_point != null && settings._reference_point.getCooordinate() != null && current_point != null) {
                Coordinate c2 = settings._reference_point.getCooordinate().clone();

                CaF.toCWSGrid(c2);

                double dN = c2.n() - current_point.n();
                double dE = c2.e() - current_point.e();
                double dH2 = c2.h() - current_point.h();

                String sStringdp = CaF.distanceToStringWithUnits(dN);
                String sStringdl = CaF.distanceToStringWithUnits(dE);
                String sStringdh = CaF.distanceToStringWithUnits(dH2);


                draw3TextsToFit(sStringdp, sStringdl, sStringdh, canvas);
            } else {
                draw3TextsToFit("---", "---", "---", canvas);

            }


        }
    }

    /**
     * Shows the elevation mask with a degree sign, reading the receiver at most once per 10
     * seconds.
     */
    public void drawElevationMask(Canvas canvas) {

        Date curDate = new Date();

        // Reads on the first draw and whenever the last read is over 10000 ms old, or after
        // clickElevationMask clears the time.
        if (_lastElevationMaskTime == null || curDate.getTime() - _lastElevationMaskTime.getTime() > 10000) {
            _lastElevationMaskTime = curDate;
            ReceiverModel ri = ReceiverModel.getInstance();
            _elevationMask = ri.getElevationMask();
            SurveySettings settings = SurveySettings.getInstance();
            // Each fresh read is also copied into SurveySettings, so the setting follows the
            // receiver's value.
            settings._elevationMask = _elevationMask;
        }

        String _elevationMaskString = "" + _elevationMask + "°";
        drawTextToFit(_elevationMaskString, canvas);
    }

    /**
     * Shows the current working coordinate system by name.
     */
    public void drawCoordinateSystem(Canvas canvas) {
        ConvertAndFormat CaF = ConvertAndFormat.getInstance();

        CS cws = CaF.getCWS();
        String cwsString = cws.name;
        drawTextToFit(cwsString, canvas);
    }

    /**
     * Shows the RTK occupation count as a bare number.
     */
    public void drawCollectTime(Canvas canvas) {
        SurveySettings surveySettings = SurveySettings.getInstance();
        String sCollectTime = "" + surveySettings._occupationTimeRTK;

        drawTextToFit(sCollectTime, canvas);

    }

    /**
     * Shows the course as a geodetic azimuth by switching the azimuth type only for the drawCourse
     * call.
     */
    public void drawAzimuth(Canvas canvas) {

        SurveySettings surveySettings = SurveySettings.getInstance();
        final SurveySettings.AzimuthType azimuthType = surveySettings._stakeoutAzimuthType;
        // drawCourse takes no azimuth type parameter, so the setting it reads is changed for the
        // call.
        surveySettings._stakeoutAzimuthType = SurveySettings.AzimuthType.GEODETIC;
        drawCourse(canvas);
        // The user's azimuth type is put back right after drawing.
        surveySettings._stakeoutAzimuthType = azimuthType;

    }


    /**
     * Shows the course in whole degrees, "---" without an epoch or when computeCourseDeg gives
     * NaN.
     */
    public void drawCourse(Canvas canvas) {
        String s;

        GPSEpoch e = getEpoch();

        if (e == null) {
            s = "---";
            drawTextToFit(s, canvas);
        } else {
            final double d = SurveySettings.getInstance().computeCourseDeg(e);

            if (Double.isNaN(d)) {
                s = "---";
            } else {
                // Rounded to whole degrees: 123.6 becomes "124°".
                s = String.format(Locale.US, "%.0f°", d);
            }
            drawTextToFit(s, canvas);
        }

    }

    public void drawConfirmation(Canvas canvas) {
        SurveySettings surveySettings = SurveySettings.getInstance();
        final boolean is_on = surveySettings._isConfirmPointSurvey;
        drawCheckMark(is_on, canvas);
    }

    public void drawDebugMode(Canvas canvas) {

        boolean is_on = SurveyDebug.shouldWriteSurveyDebug();

        drawCheckMark(is_on, canvas);
    }

    /**
     * When verification is on, shows groups and epochs per group such as "3 of 5" above the
     * tolerance with units; otherwise "off".
     */
    public void drawVerificationMode(Canvas canvas) {
        final SurveySettings _surveySettings = SurveySettings.getInstance();

        if (_surveySettings._verifyMode) {
            String s1 = String.format(Locale.US, _context.__("%1$d of %2$d"), _surveySettings._verifyNumberOfGroups, _surveySettings._verifyNumberOfEpochsInGroup);
            String s2 = ConvertAndFormat.getInstance().distanceToStringWithUnits(_surveySettings._verifyTolerance);
            draw2TextsToFit(s1, s2, canvas);
        } else {
            drawTextToFit(_context.__("off"), canvas);
        }
    }

    /**
     * A length of zero or less shows "off"; any other value is shown as a distance with units.
     */
    public void drawMinTrajLength(Canvas canvas) {

        final SurveySettings settings = SurveySettings.getInstance();

        double filter = settings.getTrajectoryLengthFilter();

        String s;

        if (filter > 0) {
            s = ConvertAndFormat.getInstance().distanceToStringWithUnits(filter);
        } else {
            s = _context.__("off");
        }

        drawTextToFit(s, canvas);
    }

    /**
     * Zero or less shows "off"; a positive limit is shown with three decimals and no units, so
     * 0.05 shows "0.050".
     */
    public void drawHRMSFilter(Canvas canvas) {
        final SurveySettings settings = SurveySettings.getInstance();

        double filter = settings._rejectHRMS;

        String s;

        if (filter > 0) {
            s = String.format(Locale.US, "%.3f", filter);
        } else {
            s = _context.__("off");
        }

        drawTextToFit(s, canvas);
    }

    /**
     * Same rule for PDOP: a positive limit with three decimals, otherwise "off".
     */
    public void drawPDOPFilter(Canvas canvas) {
        final SurveySettings settings = SurveySettings.getInstance();

        final double pdop = settings._rejectPDOP;
        final String s = pdop > 0 ? String.format(Locale.US, "%.3f", pdop) : _context.__("off");

        drawTextToFit(s, canvas);
    }

    public void drawVRMSFilter(Canvas canvas) {
        final SurveySettings settings = SurveySettings.getInstance();

        double filter = settings._rejectVRMS;

        String s;

        if (filter > 0) {
            s = String.format(Locale.US, "%.3f", filter);
        } else {
            s = _context.__("off");
        }

        drawTextToFit(s, canvas);
    }

    /**
     * A positive count is shown as epochs, so 10 gives "10 ep."; zero or less shows "manual".
     */
    public void drawOccupationTime(Canvas canvas) {
        SurveySettings settings = SurveySettings.getInstance();
        int count = settings._occupationTimeRTK;
        String s;
        if (count > 0) {
            s = count + " ep.";
        } else {
            s = _context.__("manual");
        }
        drawTextToFit(s, canvas);
    }

    /**
     * Compass state: calibration flag and images cached on the first drawCompass call, plus
     * scratch rectangles and the rotation matrix reused on every draw.
     */
    public boolean _isCalibrated;
    public Drawable _imageBorder;
    public Drawable _imageArrow;
    public Rect _rcCompass = new Rect();
    public Rect _rcArraw = new Rect();
    public Rect _rcText = new Rect();
    public Matrix _matrixr = new Matrix();

    /**
     * Three coloured lines: true heading in whole degrees, then the X and Y tilt with one decimal,
     * each tilt coloured by size; dashes when there is no data.
     */
    public void drawCompassLevels(Canvas canvas) {

        LevelQ _q = getLevelQ();

        if (_q != null && _q.hasQ) {
            // All three angles arrive in radians and are converted to degrees.
            double angleAzimuth = _q.getCompassTrue() * 180 / Math.PI;
            double angleInclX = _q.getInclinationX() * 180 / Math.PI;
            double angleInclY = _q.getInclinationY() * 180 / Math.PI;

            String sAngleAzimuth = String.format(Locale.US, "Az:%.0f°", angleAzimuth);
            String sAngleInclX = String.format(Locale.US, "X:%.1f°", angleInclX);
            String sAngleInclY = String.format(Locale.US, "Y:%.1f°", angleInclY);

            // Tilt under 5° is green, under 15° dark yellow, otherwise red; the absolute value is
            // used, so X 3.2 is green and Y -7.5 dark yellow.
            int colorX = Math.abs(angleInclX) < 5 ? Color.GREEN : (Math.abs(angleInclX) < 15 ? Color.rgb(155, 135, 0) : Color.RED);
            int colorY = Math.abs(angleInclY) < 5 ? Color.GREEN : (Math.abs(angleInclY) < 15 ? Color.rgb(155, 135, 0) : Color.RED);

            final boolean isBlackTheme = ThemeUtils.isBlackTheme();

            draw3TextsToFitColored(sAngleAzimuth, sAngleInclX, sAngleInclY, isBlackTheme ? Color.WHITE : Color.BLACK, colorX, colorY, canvas);

        } else {
            draw3TextsToFit("---", "---", "---", canvas);
        }
    }

    /**
     * Same tilt lines and colours as the compass-levels tile, without the heading line.
     */
    public void drawLevels(Canvas canvas) {

        LevelQ _q = getLevelQ();

        if (_q != null && _q.hasQ) {
            ReceiverModel ri = ReceiverModel.getInstance();

            double angleInclX = _q.getInclinationX() * 180 / Math.PI;
            double angleInclY = _q.getInclinationY() * 180 / Math.PI;

            String sAngleInclX = String.format(Locale.US, "X:%.1f°", angleInclX);
            String sAngleInclY = String.format(Locale.US, "Y:%.1f°", angleInclY);

            int colorX = Math.abs(angleInclX) < 5 ? Color.GREEN : (Math.abs(angleInclX) < 15 ? Color.rgb(155, 135, 0) : Color.RED);
            int colorY = Math.abs(angleInclY) < 5 ? Color.GREEN : (Math.abs(angleInclY) < 15 ? Color.rgb(155, 135, 0) : Color.RED);

            draw2TextsToFitColored(sAngleInclX, sAngleInclY, colorX, colorY, canvas);
        } else {
            draw2TextsToFit("---", "---", canvas);
        }
    }

    public void clickWhat() {
    }

    /**
     * Theme background, made translucent at alpha 115 of 255 when translucent controls are on; an
     * empty WHAT tile becomes fully transparent.
     */
    public int backgroundColor() {
        int bgColor = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
        final SurveySettings surveySettings = SurveySettings.getInstance();
        final boolean isTransparent = surveySettings._translucentControls;

        if (isTransparent) {
            int alpha = 115;
            bgColor = Color.argb(alpha, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));

            // onDraw returns before filling an empty tile unless name mode is on, so this
            // transparent case only shows in name mode.
            if (_what == What.WHAT) {
                bgColor = Color.TRANSPARENT;//alpha 0
            }
        }

        return bgColor;
    }

    /**
     * Corner title colour: light blue (192, 192, 255) on the black theme, dark blue (0, 0, 64)
     * otherwise.
     */
    public int getColorTextInCorner() {
        final boolean isBlackTheme = ThemeUtils.isBlackTheme();
        int c1 = isBlackTheme ? 192 : 0;
        return Color.rgb(c1, c1, isBlackTheme ? 255 : 64);
    }

    /**
     * Draws the platform check box image, on or off, centred; each image is decoded once and kept.
     */
    public void drawCheckMark(boolean is_on, Canvas canvas) {
        Bitmap bitmap;

        if (is_on) {
            if (_bitmapCheckMarkOn == null) {
                _bitmapCheckMarkOn = BitmapFactory.decodeResource(getResources(),
                        android.R.drawable.checkbox_on_background);
            }
            bitmap = _bitmapCheckMarkOn;
        } else {
            if (_bitmapCheckMarkOff == null) {
                _bitmapCheckMarkOff = BitmapFactory.decodeResource(getResources(),
                        android.R.drawable.checkbox_off_background);
            }
            bitmap = _bitmapCheckMarkOff;

        }

        drawBitmapInCenter(bitmap, canvas);

    }

    /**
     * Icon tiles decode their image once on first draw and centre it; the description, code, photo
     * and audio tiles below follow the same pattern.
     */
    public void drawLastPointNames(Canvas canvas) {
        if (_bitmapLastPointNames == null) {
            _bitmapLastPointNames = BitmapFactory.decodeResource(getResources(),
                    R.drawable.list_of_points);
        }
        drawBitmapInCenter(_bitmapLastPointNames, canvas);
    }

    public void drawLastDescriptions(Canvas canvas) {
        if (_bitmapLastDescriptions == null) {
            _bitmapLastDescriptions = BitmapFactory.decodeResource(getResources(),
                    R.drawable.image_descriptions);
        }
        drawBitmapInCenter(_bitmapLastDescriptions, canvas);
    }

    public void drawLastCodes(Canvas canvas) {
        if (_bitmapLastCodes == null) {
            _bitmapLastCodes = BitmapFactory.decodeResource(getResources(),
                    R.drawable.list_of_codes);
        }
        drawBitmapInCenter(_bitmapLastCodes, canvas);
    }

    public void drawTakePhoto(Canvas canvas) {
        if (_bitmapTakePhoto == null) {
            _bitmapTakePhoto = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_camera);
        }
        drawBitmapInCenter(_bitmapTakePhoto, canvas);
    }

    public void drawRecordAudio(Canvas canvas) {
        if (_bitmapRecordAudio == null) {
            _bitmapRecordAudio = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_microphone);
        }
        drawBitmapInCenter(_bitmapRecordAudio, canvas);
    }

    /**
     * Centres the bitmap at its own pixel size with no scaling; a bitmap larger than the box gets
     * negative offsets and is clipped.
     */
    public void drawBitmapInCenter(Bitmap bitmap, Canvas canvas) {
        if (bitmap != null) { //draw a bitmap

            // A 48 by 48 bitmap in a 200 by 150 box gives dx 76 and dy 51.
            int dx = (_rcBounds.width() - bitmap.getWidth()) / 2;
            int dy = (_rcBounds.height() - bitmap.getHeight()) / 2;

            // A third of the title height is added below: with a 32-pixel title, dy goes from 51
            // to 61.
            if (_showTitleInCorner) {
                dy += _titleInCornerTextSize / 3;
            }
            canvas.drawBitmap(bitmap, _rcBounds.left + dx, _rcBounds.top + dy, _paint);
        }
    }

    /**
     * The JPS file recording tile shows the file logging flag as a check box.
     */
    public void drawJpsFileRecording(Canvas canvas) {

        SurveySettings settings = SurveySettings.getInstance();
        drawCheckMark(settings._isFileLogging, canvas);
    }


    /**
     * Draws the label in the top-left corner at a size chosen by box width and records that size
     * for the helpers that lay out content below it.
     */
    public void drawTextInCorner(String s, Canvas canvas, int color) {

        if (s == null || s.length() == 0)
            return;

        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        _paint.setStrokeWidth(1);

        int color_cur = color;

        _paint.setColor(color_cur);
        _paint.setStyle(Paint.Style.FILL_AND_STROKE);

        int len = s.length();

        int dY = _rcBounds.width() / (len + 2);
        int text_size;
        // Boxes wider than 200 pixels get size 32, those wider than 100 get 28, and others get 20.
        if (_rcBounds.width() > 200) {
            text_size = 32;
        } else if (_rcBounds.width() > 100) {
            text_size = 28;
        } else {
            text_size = 20;
        }

        _paint.setTextSize(text_size);

        _paint.getTextBounds(s, 0, s.length(), _rcTextBounds);

        int x0 = _rcBounds.left + 3;
        // The baseline sits 2 pixels above one text size below the top, 3 pixels from the left
        // edge.
        int y0 = _rcBounds.top + text_size - 2;

        canvas.drawText(s, x0, y0, _paint);

        // Must be set before content helpers run in the same pass, because they offset by this
        // value.
        _titleInCornerTextSize = text_size;
    }

    /**
     * Draws one centred label line for name mode, sized from the width and clamped between 25 and
     * 55.
     */
    public void drawTextPreview(String s, Canvas canvas) {

        if (s == null || s.length() == 0)
            return;

        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        _paint.setStrokeWidth(1);

        int len = s.length();

        int ww = (int) (1.4 * _rcBounds.width());
        // 1.4 times the width over the length: 150 pixels and 6 characters give 35.
        float text_size = (float) ww / len;

        if (text_size < 25)
            text_size = 25;
        else if (text_size > 55)
            text_size = 55;

        _paint.setTextSize(text_size);

        _paint.getTextBounds(s, 0, s.length(), _rcTextBounds);

        int x0 = _rcBounds.centerX() - _rcTextBounds.width() / 2;
        int y0 = _rcBounds.centerY() + _rcTextBounds.height() / 2;

        // Moves down by half the title height; in name mode no title is drawn in the pass, so the
        // offset is 0.
        if (_showTitleInCorner) {
            y0 += _titleInCornerTextSize / 2;
        }

        canvas.drawText(s, x0, y0, _paint);
    }

    /**
     * Text before the first newline, or the whole string when it has none: "Last\nNames" gives
     * "Last".
     */
    public String firstString(String s) {
        int pos = s.indexOf("\n");

        if (pos == -1) {
            return s;
        }

        return s.substring(0, pos);
    }

    /**
     * Text after the first newline, or an empty string when there is none; any further newlines
     * stay in the result.
     */
    public String secondString(String s) {
        int pos = s.indexOf("\n");

        if (pos == -1) {
            return "";
        }

        return s.substring(pos + 1);
    }

    /**
     * Draws two label lines for name mode in one size, the smaller of the two width-based sizes
     * clamped to 18 to 50.
     */
    public void drawTextPreview2(String s1, String s2, Canvas canvas) {

        if (s1 == null || s1.length() == 0)
            return;

        int len1 = s1.length();
        int len2 = s2.length();

        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        _paint.setStrokeWidth(1);

        int ww = (int) (1.4 * _rcBounds.width());
        float text_size1 = (float) ww / len1;
        float text_size2 = (float) ww / len2;

        // With width 100, 1.4 × 100 = 140: "Point" gives 28 and "Name" 35, so 28 is used.
        float text_size = text_size1 < text_size2 ? text_size1 : text_size2;

        if (text_size < 18)
            text_size = 18;
        else if (text_size > 50)
            text_size = 50;

        _paint.setTextSize(text_size);
        _paint.getTextBounds(s1, 0, s1.length(), _rcTextBounds1);

        _paint.setTextSize(text_size);
        _paint.getTextBounds(s2, 0, s2.length(), _rcTextBounds2);

        int hight = _rcBounds.centerY();

        _paint.setTextSize(text_size);

        int x11 = _rcBounds.centerX() - _rcTextBounds1.width() / 2;
        // The first baseline sits one text size above the centre and the second one text size
        // below it.
        float y0 = hight - text_size;

        // A line wider than the box starts at the left edge instead of a negative position.
        if (x11 < 0)
            x11 = 0;
        canvas.drawText(s1, x11, y0, _paint);

        _paint.setTextSize(text_size);

        int x21 = _rcBounds.centerX() - _rcTextBounds2.width() / 2;
        float y1 = hight + text_size;

        if (x21 < 0)
            x21 = 0;

        canvas.drawText(s2, x21, y1, _paint);
    }

    /**
     * Shows the RTCM3 coordinate system guid; with none set the text is empty and nothing is
     * drawn.
     */
    public void drawRTCM3CS(Canvas canvas) {

        final ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();

        final CSGUID rtcm3CSID = convertAndFormat.getRTCM3CSID();
        String rtcm3CS = rtcm3CSID != null ? rtcm3CSID.guid : "";

        drawTextToFit(rtcm3CS, canvas);
    }

    /**
     * Shows the reference frame guid, or "WGS84" when no frame is set.
     */
    public void drawRefFrame(Canvas canvas) {

        final CSGUID referenceFrame = ConvertAndFormat.getInstance().getReferenceFrame();
        String refFrame = referenceFrame != null ? referenceFrame.guid : "WGS84";

        drawTextToFit(refFrame, canvas);
    }

    /**
     * Shows a one-field edit dialog prefilled with value and passes the trimmed text to the
     * listener when OK is pressed.
     */
    public void showEditTextDialog(String value, String title, int inputType, final HandleValueListener handleValueListener)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(_context);

        alert.setMessage(title);

        final EditText input = new EditText(_context);

        input.setText(value);

        if (value != null) {
            //put cursor to the end
            input.setSelection(value.length());
        }

        input.setInputType(inputType);

        // Keeps the field inside the dialog, so landscape keyboards do not switch to a full-screen
        // editor.
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        alert.setView(input);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String value = input.getText().toString();
                // Leading and trailing spaces are removed before every listener sees the text.
                value = value.trim();

                boolean b = handleValueListener.handleInputValue(value);

                // On acceptance the tile redraws; on rejection only an error toast is shown and
                // nothing is stored.
                if (b) {
                    dialog.cancel();
                    DrawWhiteBox.this.invalidate();
                } else {
                    _context.showToastShort(_context.__("Error value!"));
                }


            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    /**
     * Shows the epoch filter on two lines; an unlisted value shows nothing.
     */
    public void drawEpochFilter(Canvas canvas) {
        String s1;
        String s2;
        final SurveySettings settings = SurveySettings.getInstance();
        switch (settings._useEpochs) {
            case FIXED_ONLY:
                s1 = _context.__("Fixed");
                s2 = _context.__("Only");
                break;
            case FLOAT_DGPS:
                s1 = _context.__("Fix, Float");
                s2 = _context.__("or DGPS");
                break;
            case ALL:
                s1 = _context.__("All");
                s2 = _context.__("Epochs");
                break;
            default:
                s1 = "";
                s2 = "";
                break;
        }
        draw2TextsToFit(s1, s2, canvas);
    }

    /**
     * Occupation time picker; SurveySettings turns the list position into an epoch count and back,
     * then the tile and the host screen update.
     */
    public void clickOccupationTime() {

        final SurveySettings surveySettings = SurveySettings.getInstance();

        final String[] array = _context.getResources().getStringArray(R.array.occupation_time_rtk_array);

        final int selected = surveySettings.getOccupationTimePositionRTK();

        final String title = _context.__(getString(R.string.occupation_time));
        final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SurveySettings settings = SurveySettings.getInstance();
                settings.setOccupationRTKTimeByPosition(which);
                settings.saveSettings(_context);
                DrawWhiteBox.this.invalidate();
                DrawWhiteBox.this.updateSettingsOnScreen();
            }
        };

        showSelectDialog(array, selected, title, dialogListener);

    }

    /**
     * Picks a cumulative set of satellite systems, where each list position adds systems to the
     * ones before it.
     */
    public void clickSatSystems() {
        String[] array = _context.getResources().getStringArray(R.array.sat_systems_array);

        String title = _context.__(getString(R.string.title_sat_systems));

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SatTrackInfo info = new SatTrackInfo();
                // GPS is always on; position 1 adds gal, 2 adds beidoo, 3 adds glo, and 4 also
                // adds qzss, sbas and irnss.
                info.gps[0] = true;
                info.gal[0] = which >= 1;
                info.beidoo[0] = which >= 2;
                info.glo[0] = which >= 3;
                info.qzss[0] = which == 4;
                info.sbas[0] = which == 4;
                info.irnss[0] = which == 4;

                // Limited receivers may defer the choice to a confirmation dialog, which applies
                // it itself when confirmed.
                if (!checkSystemCompatibitiy(info))
                    return;

                applySatSystems(info);
                invalidate();
            }
        };

        // Preselects the position that matches the receiver's current tracking; -1 leaves nothing
        // checked.
        showSelectDialog(array, getSatSystems(), title, dialogListener);
    }

    /**
     * Labels follow the same positions as the sat_systems_array picker; -1 and other values give
     * blank lines.
     */
    public void drawSatSystems(Canvas canvas) {
        int satSystems = getSatSystems();

        String s1;
        String s2;

        switch (satSystems) {
            case 0:
                s2 = _context.__("only");
                s1 = "GPS";
                break;
            case 1:
                s1 = "GPS+GAL";
                s2 = "";
                break;
            case 2:
                s1 = "GPS+";
                s2 = "GAL+BDU";
                break;
            case 3:
                s1 = "GPS+GLO";
                s2 = "GAL+BDU";
                break;
            case 4:
                s1 = _context.__("All");
                s2 = _context.__("Systerms");
                break;
            default:
                s1 = "";
                s2 = "";
                break;
        }

        draw2TextsToFit(s1, s2, canvas);
    }

    // position in sat_systems_array matching the currently tracked systems, -1 if unknown
    public int getSatSystems() {
        // Uses the receiver model's quick tracking snapshot; with none the answer is -1.
        SatTrackInfo info = ReceiverModel.getInstance().getSatTrackInfoQuick();

        int pos = -1;

        if (info == null)
            return -1;

        // GPS must be tracked for any position to be chosen; the other arrays must be present
        // before they are read.
        if (_context.getResources().getStringArray(R.array.sat_systems_array) != null
                && info.gps != null && info.beidoo != null && info.glo != null && info.qzss != null && info.sbas != null
                && info.gps[0]) {
            // Later checks override earlier ones: gps, gal and glo without beidoo still give 3,
            // because glo is tested last apart from qzss with sbas.
            pos = info.gal[0] ? 1 : 0;
            if (info.beidoo[0])
                pos = 2;
            if (info.glo[0])
                pos = 3;
            // Position 4 needs both qzss and sbas; irnss is not checked.
            if (info.qzss[0] && info.sbas[0])
                pos = 4;
        }

        return pos;
    }

    /**
     * Creates a photo file named after the current point and starts the camera with it; with no
     * file the pending photo path is cleared.
     */
    public void showTakePhotoActivity() {

        File file = TakePhoto.getPhotoFile();

        try {
            // If creation throws, file keeps the value from getPhotoFile and that file is used
            // instead.
            file = FileFunctions.createUniqueImageFile(SurveySettings.getInstance()._pointName);
        } catch (IOException ex) {
        }

        if (file != null) {
            TakePhoto.takePhoto(_context, file);
        } else {
            TakePhoto.clearPhotoFile();
        }
    }

    /**
     * Creates an audio file named after the current point, records it as media of the survey, then
     * opens the recorder; any creation failure or missing context stops quietly.
     */
    public void showRecordAudioActivity() {

        File file = null;

        try {
            file = FileFunctions.createUniqueAudioFile(SurveySettings.getInstance()._pointName);
        } catch (IOException ex) {
            return;
        }

        if (file == null || _context == null)
            return;

        Intent intent = new Intent(_context, AudioRecordingActivity.class);

        intent.putExtra("FilePathName", file.getAbsolutePath());

        // The file is registered with the survey before recording starts, so it is listed even if
        // the recording screen is left without saving.
        SurveyModel.getInstance().addMedia(file);

        _context.startActivityForResult(intent, 2);
    }


    /**
     * Splits text into two trimmed parts, at a non-alphanumeric character up to 3 positions from
     * the middle, checking left before right at each distance.
     */
    public Pair<String, String> splitTextTo2Lines(String s) {
        // break at a non-alphanumeric character near the middle
        int pos = -1;
        int pos_delta = 0;

        // Search starts at half the length: a 12-character string starts at index 6.
        pos = s.length() / 2;

        // "NORTH-EAST01" finds no delimiter at 6, then finds '-' at 5, giving "NORTH" and
        // "-EAST01"; with no delimiter the cut falls exactly at the middle.
        for (int i = 0; i <= 3; ++i) { //search a place for line split left/right from s.length()/2

            int pos_local = pos - i;

            if (pos_local >= 0 && pos_local < s.length() && isDelimiter(s.charAt(pos_local))) {
                pos_delta = -i;
                break;
            }

            pos_local = pos + i;

            if (pos_local >= 0 && pos_local < s.length() && isDelimiter(s.charAt(pos_local))) {
                pos_delta = i;
                break;
            }
        }

        // The delimiter begins the second part, and trimming drops it only when it is whitespace.
        String s1 = s.substring(0, pos + pos_delta);
        String s2 = s.substring(pos + pos_delta);

        // Splitting at a space removes it from both parts.
        s1 = s1.trim();
        s2 = s2.trim();

        return new Pair<>(s1, s2);

    }

    /**
     * Only ASCII letters and digits are not delimiters, so spaces, punctuation and accented
     * letters all are.
     */
    public boolean isDelimiter(char ch) {
        if (ch >= 'a' && ch <= 'z')
            return false;
        if (ch >= 'A' && ch <= 'Z')
            return false;
        if (ch >= '0' && ch <= '9')
            return false;

        return true;
    }

    /**
     * Shows a single-choice list that acts on the first tap, with no OK button; value -1 checks
     * nothing.
     */
    public void showSelectDialog(String[] array, int value, String title, final DialogInterface.OnClickListener onClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(_context);

        builder.setTitle(title).setSingleChoiceItems(array, value, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (onClickListener != null) {
                    onClickListener.onClick(dialog, which);
                }

                // Closes the dialog and redraws after the listener has run, even if the listener
                // returned early.
                dialog.cancel();

                DrawWhiteBox.this.invalidate();
            }
        });

        builder.show();
    }

    /**
     * Returns the active correction source: a cached known source, otherwise the NTRIP client's
     * source while it is connected, or else the receiver's base or rover source.
     */
    public CorrectionSourceData getCorrectionSource() {
        // A cached source stays in use until clickStartStopRTK clears it; only UNKNOWN triggers a
        // new lookup.
        if (_correctionSource != null) {

            if (_correctionSource.source != CorrectionSourceData.CorrectionSource.UNKNOWN) {
                return _correctionSource;
            }
        }

        ReceiverModel ri = ReceiverModel.getInstance();

        SurveyModel surveyModel = SurveyModel.getInstance();

        final NtripClient.ENtripStatus ntripStatus = surveyModel.getNtripStatus();

        // Any NTRIP status other than disconnected counts as NTRIP, marked "ntrip" for the NTRIP
        // protocol and "rcv" for any other protocol.
        if (ntripStatus != NtripClient.ENtripStatus.ENS_DISCONNECTED) {

            _correctionSource = new CorrectionSourceData();
            _correctionSource.source = CorrectionSourceData.CorrectionSource.NTRIP_CONTROLLER;
            _correctionSource.internetSource = surveyModel.getNtripProtocol() == ServerSettings.EProtocol.PROTOCOL_NTRIP ? "ntrip" : "rcv";
        } else {

            // Base data is preferred and the rover source is used only when the receiver is not
            // acting as a base.
            _correctionSource = ri.getCorrectionSourceBase();

            if (!_correctionSource.isBase) {
                _correctionSource = ri.getCorrectionSourceRover();
            }
        }

        return _correctionSource;
    }

    /**
     * Asks the host activity to refresh its survey information; does nothing unless the host
     * implements UpdateSettingButtonListener.
     */
    public void updateSettingsOnScreen() {
        if (_context instanceof UpdateSettingButtonListener) {
            ((UpdateSettingButtonListener) _context).updateSurveyingInformation();
        }
    }
}
