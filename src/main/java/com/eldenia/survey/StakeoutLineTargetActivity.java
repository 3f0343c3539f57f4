/*
 * Lets the user define a stakeout line or arc from picked points or typed values and keeps every
 * value in the shared SurveySettings singleton, which then rebuilds the stakeout target through
 * setLineArcTargetBySettings. onResume copies the stored values into the controls and wires the
 * listeners. The three point buttons open a point picker with request codes 425, 426 and 427.
 * onActivityResult stores the returned point in the slot chosen by that code and the method
 * spinner, then recomputes and shows the derived distance, azimuth and slope, or the radius,
 * bearing and length of the arc. A station text such as "12+34.5R2" is parsed into along and
 * across values. closeActivity commits the controls and saves the settings.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.cogomath.Arc3Parameters;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.fortmats.CoordinateFormat;

/**
 * Keeps almost no state of its own: every edited value is written into SurveySettings, so
 * listeners, onActivityResult and the save path all share one copy.
 */
public class StakeoutLineTargetActivity extends JavadActivity {

    public boolean _shouldSave = true;
    /**
     * Read from the launching intent's "InitMap" extra in onResume (default true) and passed
     * unchanged to every point-picker launch.
     */
    public boolean _initMap = true;

    /**
     * The station text is read before saveControlsToSettings and setStationBySettings run, because
     * those calls rebuild the target and overwrite the field with the target's name. The typed
     * name is then put back on the target, but only if it is non-empty and a target exists, before
     * the settings are persisted.
     */
    @Override
    public void closeActivity() {
        EditText edtA = (EditText) findViewById(R.id.editStation);
        String name = edtA.getText().toString();
        saveControlsToSettings();
        setStationBySettings();
        SurveySettings settings = SurveySettings.getInstance();
        if (name.length() > 0) {
            if (settings.getTarget() != null)
                settings.getTarget().name = name;
        }
        settings.saveSettings(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the three point-picker request codes are handled here; any other code goes to the
        // superclass only. A result code that is neither RESULT_OK nor RESULT_CANCELED leaves this
        // activity's result unset.
        if ((requestCode == 425) || (requestCode == 426) || (requestCode == 427) ){
            if (resultCode == RESULT_OK) {
                // The picked point comes from a static getter on SelectPoint2Activity, not from
                // the returned intent, which is not read at all.
                SelectedPoint pt = SelectPoint2Activity.getSelectedPoint();
                Coordinate c = pt.getCooordinate();
                // The coordinate is passed to toCWSGrid and then written back into the point. A
                // false return means the conversion failed, so the point is dropped, a toast is
                // shown and the result is set to cancelled.
                if (ConvertAndFormat.getInstance().toCWSGrid(c)) {
                    pt.setCooordinate(c);
                    // The method is taken from the spinner's current position, not from
                    // settings._stakeoutLineMethod. Positions 0 to 4 follow the same order as the
                    // spinner listener in onResume, and any other position falls back to
                    // TWO_POINTS.
                    Spinner s = (Spinner) findViewById(R.id.spinnerLineMethod);
                    SurveySettings.StakeoutLineMethod lineMethod = SurveySettings.StakeoutLineMethod.TWO_POINTS;
                    switch (s.getSelectedItemPosition()) {
                        case 0:
                            lineMethod = SurveySettings.StakeoutLineMethod.TWO_POINTS;
                            break;
                        case 1:
                            lineMethod = SurveySettings.StakeoutLineMethod.POINT_AND_AZIMUTH;
                            break;
                        case 2:
                            lineMethod = SurveySettings.StakeoutLineMethod.ARC2_PC_PT;
                            break;
                        case 3:
                            lineMethod = SurveySettings.StakeoutLineMethod.ARC2_PC_R;
                            break;
                        case 4:
                            lineMethod = SurveySettings.StakeoutLineMethod.ARC3;
                            break;
                    }

                    SurveySettings settings = SurveySettings.getInstance();

                    // Code 425 fills the first slot: the PC for both ARC2 methods, arc3_1 for
                    // ARC3, and line1 for TWO_POINTS and POINT_AND_AZIMUTH. Code 426 fills the
                    // matching second slot in the same pattern.
                    if (requestCode == 425) {
                        if ((lineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_PT) ||
                                (lineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_R))
                            settings._target_arc2_pc = pt;
                        else if (lineMethod == SurveySettings.StakeoutLineMethod.ARC3) {
                            settings._target_arc3_1 = pt;
                        } else
                            settings._target_line1 = pt;
                    } else if (requestCode == 426) {
                        if ((lineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_PT) ||
                                (lineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_R))
                            settings._target_arc2_pt = pt;
                        else if (lineMethod == SurveySettings.StakeoutLineMethod.ARC3)
                            settings._target_arc3_2 = pt;
                        else
                            settings._target_line2 = pt;
                    } else if (requestCode == 427) {
                        // Code 427 always fills the third arc point, whatever method is selected;
                        // its button is visible only for ARC3.
                        settings._target_arc3_3 = pt;
                    }

                    // The derived values are recomputed only when both points and their
                    // coordinates exist. POINT_AND_AZIMUTH and ARC2_PC_R get no recomputation
                    // here; their values come from the typed fields in saveControlsToSettings.
                    if (lineMethod == SurveySettings.StakeoutLineMethod.TWO_POINTS) {
                        if ((settings._target_line1 != null) &&
                                (settings._target_line2 != null) &&
                                (settings._target_line1.getCooordinate() != null) &&
                                (settings._target_line2.getCooordinate() != null)) {
                            // Example: line1 (0, 0, 10) and line2 (30, 40, 12) give dX 30, dY 40
                            // and dZ 2, so dDist is 50 and atan2(40, 30) is 0.9273 rad, which is
                            // 53.13°. The angle is measured from the c[0] axis toward the c[1]
                            // axis, within -180° to 180°.
                            double dX = settings._target_line2.getCooordinate().c[0] - settings._target_line1.getCooordinate().c[0];
                            double dY = settings._target_line2.getCooordinate().c[1] - settings._target_line1.getCooordinate().c[1];
                            double dZ = settings._target_line2.getCooordinate().c[2] - settings._target_line1.getCooordinate().c[2];
                            double dDist = Math.sqrt(dX * dX + dY * dY);
                            double dAz = Math.atan2(dY, dX);
                            dAz = DEG2RAD.Rad2Deg(dAz);
                            settings._target_line_distance = dDist;
                            settings._target_line_azimuth = dAz;

                            ConvertAndFormat caf = ConvertAndFormat.getInstance();
                            EditText edtDistance = (EditText) findViewById(R.id.editDistance);
                            edtDistance.setText(caf.heightToString(dDist));
                            EditText edtAzimuth = (EditText) findViewById(R.id.editAzimuth);
                            edtAzimuth.setText(caf.angleToStringUpToSec(settings._target_line_azimuth));

                            // Slope is a percentage of rise over the horizontal distance: 2 × 100
                            // / 50 gives 4 for the example above. If both points share c[0] and
                            // c[1], dDist is 0 and the double division yields Infinity or NaN
                            // rather than throwing.
                            settings._target_line_slope = (dZ * 100) / dDist;
                            EditText edtSlope = (EditText) findViewById(R.id.editSlope);
                            edtSlope.setText(caf.heightToString(settings._target_line_slope));

                            // The target must be rebuilt before the station field is refreshed,
                            // because setStationBySettings shows the name of the target as it
                            // stands.
                            settings.setLineArcTargetBySettings();
                            setStationBySettings();
                        }

                    } else if ((lineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_PT)) {

                        if ((settings._target_arc2_pc != null) &&
                                (settings._target_arc2_pt != null) &&
                                (settings._target_arc2_pc.getCooordinate() != null) &&
                                (settings._target_arc2_pt.getCooordinate() != null)) {
                            // This is the same straight-line computation as the two-point branch,
                            // run from PC to PT. It stores into the same _target_line_* fields and
                            // shows the results in the same three text fields.
                            double dX = settings._target_arc2_pt.getCooordinate().c[0] - settings._target_arc2_pc.getCooordinate().c[0];
                            double dY = settings._target_arc2_pt.getCooordinate().c[1] - settings._target_arc2_pc.getCooordinate().c[1];
                            double dZ = settings._target_arc2_pt.getCooordinate().c[2] - settings._target_arc2_pc.getCooordinate().c[2];
                            double dDist = Math.sqrt(dX * dX + dY * dY);
                            double dAz = Math.atan2(dY, dX);
                            dAz = DEG2RAD.Rad2Deg(dAz);
                            settings._target_line_distance = dDist;
                            settings._target_line_azimuth = dAz;

                            ConvertAndFormat caf = ConvertAndFormat.getInstance();
                            EditText edtDistance = (EditText) findViewById(R.id.editDistance);
                            edtDistance.setText(caf.heightToString(dDist));
                            EditText edtAzimuth = (EditText) findViewById(R.id.editAzimuth);
                            edtAzimuth.setText(caf.angleToStringUpToSec(settings._target_line_azimuth));

                            settings._target_line_slope = (dZ * 100) / dDist;
                            EditText edtSlope = (EditText) findViewById(R.id.editSlope);
                            edtSlope.setText(caf.heightToString(settings._target_line_slope));

                            settings.setLineArcTargetBySettings();
                            setStationBySettings();
                        }

                    } else if ((lineMethod == SurveySettings.StakeoutLineMethod.ARC3)) {

                        // All three arc points and their coordinates must be present. Otherwise
                        // the fields are left as they were and the target is not rebuilt.
                        if ((settings._target_arc3_1 != null) &&
                                (settings._target_arc3_2 != null) &&
                                (settings._target_arc3_3 != null) &&
                                (settings._target_arc3_1.getCooordinate() != null) &&
                                (settings._target_arc3_2.getCooordinate() != null) &&
                                (settings._target_arc3_3.getCooordinate() != null)) {

                            ConvertAndFormat caf = ConvertAndFormat.getInstance();
                            // If ArcBy3PointsTask returns false, these empty strings are what the
                            // three fields end up showing.
                            String sRadius = "";
                            String sLength = "";
                            String sBearing = "";

                            Arc3Parameters p = new Arc3Parameters();
                            if (CoGoMath.ArcBy3PointsTask(settings._target_arc3_1.getCooordinate(),
                                    settings._target_arc3_2.getCooordinate(),
                                    settings._target_arc3_3.getCoordinateClone(), p)){
                                sRadius = caf.heightToString(p.dRadius);
                                sLength = caf.heightToString(p.dLength);
                                sBearing = caf.angleToStringUpToSec(p.dBearing);
                            }

                            // The line fields are reused for the arc: distance shows the radius,
                            // azimuth shows the bearing and slope shows the length. These match
                            // the hints set in updateControlEnabilityDependsOnLineMethod for ARC3.
                            // Unlike the line branches, nothing is written to
                            // settings._target_line_* here.
                            EditText edtDistance = (EditText) findViewById(R.id.editDistance);
                            edtDistance.setText(sRadius);
                            EditText edtAzimuth = (EditText) findViewById(R.id.editAzimuth);
                            edtAzimuth.setText(sBearing);

                            EditText edtSlope = (EditText) findViewById(R.id.editSlope);
                            edtSlope.setText(sLength);

                            settings.setLineArcTargetBySettings();
                            setStationBySettings();
                        }

                    }
                    // A pick that converts successfully returns RESULT_OK to the caller, even when
                    // too few points are set yet to derive values.
                    setResult(resultCode);
                } else {
                    Toast toast = Toast.makeText(this, __("Can't convert coordinate to CWS!"), Toast.LENGTH_LONG);
                    toast.show();
                    setResult(RESULT_CANCELED);
                }
            }
            if (resultCode == RESULT_CANCELED) {
                setResult(resultCode);
            }
        }
    }

    /**
     * Only the layout id is passed to the base class. All controls are filled and wired in
     * onResume, so they are refreshed whenever the activity returns to the foreground. That
     * includes right after a point picker returns, because Android calls onActivityResult before
     * onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_stakeout_line_target);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.surveying_main);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The InitMap flag is re-read on every resume, and later picker launches use the value
        // read last.
        Intent parentIntent = getIntent();
        _initMap = parentIntent.getBooleanExtra("InitMap", true);

        final SurveySettings settings = SurveySettings.getInstance();

        // Spinner index for the stored method, using the same 0 to 4 order as the switch in
        // onActivityResult.
        int meth = 0;

        // Called before the spinner is set, so the labels, hints and enabled states follow the
        // stored method rather than any earlier spinner position.
        updateControlEnabilityDependsOnLineMethod();

        SurveySettings.StakeoutLineMethod lineMethod = settings._stakeoutLineMethod;
        SelectedPoint pt1 = null;
        SelectedPoint pt2 = null;
        // The third label defaults to the stored third arc point for every method. It only matters
        // for ARC3, the one method where that button is visible.
        SelectedPoint pt3 = settings._target_arc3_3;
        switch (lineMethod) {
            case TWO_POINTS:
                pt1 = settings._target_line1;
                pt2 = settings._target_line2;
                meth = 0;
                break;
            case POINT_AND_AZIMUTH:
                pt1 = settings._target_line1;
                pt2 = null;
                meth = 1;
                break;
            case ARC2_PC_PT:
                pt1 = settings._target_arc2_pc;
                pt2 = settings._target_arc2_pt;
                meth = 2;
                break;
            case ARC2_PC_R:
                pt1 = settings._target_arc2_pc;
                pt2 = null;
                meth = 3;
                break;
            case ARC3:
                pt1 = settings._target_arc3_1;
                pt2 = settings._target_arc3_2;
                pt3 = settings._target_arc3_3;
                meth = 4;
                break;
        }

        final Spinner s = (Spinner) findViewById(R.id.spinnerLineMethod);
        s.setSelection(meth);
        // Choosing a method stores it in the settings and relabels the controls. It does not
        // rebuild the target or recompute any derived values.
        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int meth, long id) {

                SurveySettings settings = SurveySettings.getInstance();

                SurveySettings.StakeoutLineMethod lineMethod = SurveySettings.StakeoutLineMethod.TWO_POINTS;

                // This meth is the listener's position parameter, which shadows the local meth
                // above.
                switch (meth) {
                    case 0:  // TWO_POINTS,
                        lineMethod = SurveySettings.StakeoutLineMethod.TWO_POINTS;
                        settings._stakeoutLineMethod = lineMethod;
                        break;
                    case 1:  // POINT_AND_AZIMUTH,
                        lineMethod = SurveySettings.StakeoutLineMethod.POINT_AND_AZIMUTH;
                        settings._stakeoutLineMethod = lineMethod;
                        break;
                    case 2:  // ARC2_PC_PT,
                        lineMethod = SurveySettings.StakeoutLineMethod.ARC2_PC_PT;
                        settings._stakeoutLineMethod = lineMethod;
                        break;
                    case 3:  // ARC2_PC_R,
                        lineMethod = SurveySettings.StakeoutLineMethod.ARC2_PC_R;
                        settings._stakeoutLineMethod = lineMethod;
                        break;
                    case 4:  // ARC3,
                        lineMethod = SurveySettings.StakeoutLineMethod.ARC3;
                        settings._stakeoutLineMethod = lineMethod;
                        break;
                }

                updateControlEnabilityDependsOnLineMethod();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Button 1 always launches the picker with code 425. Which settings slot receives the
        // point is decided later in onActivityResult from the method spinner.
        Button button1 = (Button) findViewById(R.id.buttonSelectPoint1);
        if (pt1 == null)
            button1.setText("---");
        else
            button1.setText(pt1.name);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SurveySettings settings = SurveySettings.getInstance();
                SelectPoint2Activity.setProjectAndIP(null, null);//reset selected ProjectID
                Intent intent = new Intent(StakeoutLineTargetActivity.this, SelectPointActivityIdenticalPoints.class);
                intent.putExtra("SelectOnly", "yes");
                intent.putExtra("SelectType", "design");
                // A missing point is sent as an empty PointName and as "---" for
                // SelectedPointName, matching the placeholder the buttons show.
                intent.putExtra("PointName", settings._target_line1 != null ? settings._target_line1.name : "");
                // Passes the id of the current CWS from ConvertAndFormat as the SelectedCS extra.
                intent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
                intent.putExtra("SelectedPointName", settings._target_line1 != null ? settings._target_line1.name : "---");
                intent.putExtra("SelectMode", "TARGET");
                intent.putExtra("InitMap", _initMap);
                StakeoutLineTargetActivity.this.startActivityForResult(intent, 425);
            }
        });
        // Same launch as button 1 but with code 426. The button is disabled for methods that use
        // only one point.
        Button button2 = (Button) findViewById(R.id.buttonSelectPoint2);
        if (pt2 == null)
            button2.setText("---");
        else
            button2.setText(pt2.name);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SurveySettings settings = SurveySettings.getInstance();
                SelectPoint2Activity.setProjectAndIP(null, null);//reset selected ProjectID
                Intent intent = new Intent(StakeoutLineTargetActivity.this, SelectPointActivityIdenticalPoints.class);
                intent.putExtra("SelectOnly", "yes");
                intent.putExtra("SelectType", "design");
                intent.putExtra("PointName", settings._target_line2 != null ? settings._target_line2.name : "");
                intent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
                intent.putExtra("SelectedPointName", settings._target_line2 != null ? settings._target_line2.name : "---");
                intent.putExtra("SelectMode", "TARGET");
                intent.putExtra("InitMap", _initMap);
                StakeoutLineTargetActivity.this.startActivityForResult(intent, 426);
            }
        });
        // Third-point launch with code 427; the button is shown only for ARC3.
        Button button3 = (Button) findViewById(R.id.buttonSelectPoint3);
        if (pt3 == null)
            button3.setText("---");
        else
            button3.setText(pt3.name);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SurveySettings settings = SurveySettings.getInstance();
                SelectPoint2Activity.setProjectAndIP(null, null);//reset selected ProjectID
                Intent intent = new Intent(StakeoutLineTargetActivity.this, SelectPointActivityIdenticalPoints.class);
                intent.putExtra("SelectOnly", "yes");
                intent.putExtra("SelectType", "design");
                intent.putExtra("PointName", settings._target_arc3_3 != null ? settings._target_arc3_3.name : "");
                intent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
                intent.putExtra("SelectedPointName", settings._target_arc3_3 != null ? settings._target_arc3_3.name : "---");
                intent.putExtra("SelectMode", "TARGET");
                intent.putExtra("InitMap", _initMap);
                StakeoutLineTargetActivity.this.startActivityForResult(intent, 427);
            }
        });

        // A new height mode is stored by index and the target is rebuilt at once, but the station
        // field is not refreshed here.
        Spinner sp = (Spinner) findViewById(R.id.spinnerHeightComputationMethod);
        sp.setSelection(settings.getStakeoutLineHeightComputationModeIndex());
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SurveySettings settings = SurveySettings.getInstance();
                settings.setStakeoutLineHeightComputationModeIndex(position);
                settings.setLineArcTargetBySettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The checkbox only toggles the offset layout. Its state is copied into
        // settings._hasOffsets in saveControlsToSettings.
        CheckBox cb = (CheckBox) findViewById(R.id.checkBoxOffset);
        cb.setChecked(settings._hasOffsets);
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateOffsetControls();
            }
        });
        // Called once here so that the initial visibility matches the restored checkbox state;
        // setChecked does not fire the click listener.
        updateOffsetControls();

        // The target is rebuilt only when it is missing or has no name. A named target, such as
        // one carrying a station name typed earlier, is kept as it is.
        if (settings.getTarget() == null)
            settings.setLineArcTargetBySettings();
        else if ((settings.getTarget().name == null) || (settings.getTarget().name.length() == 0))
            settings.setLineArcTargetBySettings();

        EditText edtA = (EditText) findViewById(R.id.editStation);
        if (settings.getTarget() != null)
            if (settings.getTarget().name != null)
                if (settings.getTarget().name.length() > 0)
                    edtA.setText(settings.getTarget().name);
        // Both the Done or Next action and losing focus parse the station text. The same text may
        // be parsed twice, which gives the same values. Returning false lets the default action of
        // the IME key still happen.
        edtA.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    String name = v.getText().toString();
                    stationNameChanged(name);
                }
                return false;
            }
        });
        edtA.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String name = ((TextView) v).getText().toString();
                    stationNameChanged(name);
                }
            }
        });

        // On resume, distance and slope are formatted with distanceToStringWithUnits.
        // onActivityResult uses heightToString for the same fields.
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        EditText edtDistance = (EditText) findViewById(R.id.editDistance);
        edtDistance.setText(caf.distanceToStringWithUnits(settings._target_line_distance));
        EditText edtAzimuth = (EditText) findViewById(R.id.editAzimuth);
        edtAzimuth.setText(caf.angleToStringUpToSec(settings._target_line_azimuth));
        EditText edtSlope = (EditText) findViewById(R.id.editSlope);
        edtSlope.setText(caf.distanceToStringWithUnits(settings._target_line_slope));

        // The along value is committed on Done or Next and on focus loss. Each commit rebuilds the
        // target and refreshes the station name, which the target derives from settings.
        EditText edtAlong = (EditText) findViewById(R.id.editAlong);
        edtAlong.setText(CoordinateFormat.lengthToString(settings._target_line_along));
        edtAlong.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    EditText edtAlong = (EditText) findViewById(R.id.editAlong);
                    String sAlong = edtAlong.getText().toString();
                    ConvertAndFormat caf = ConvertAndFormat.getInstance();
                    SurveySettings settings = SurveySettings.getInstance();
                    // The text is parsed with stringToHeight, the same parser used for the offset
                    // and interval fields.
                    settings._target_line_along = caf.stringToHeight(sAlong);
                    settings.setLineArcTargetBySettings();
                    setStationBySettings();
                }
                return false;
            }
        });
        edtAlong.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    EditText edtAlong = (EditText) findViewById(R.id.editAlong);
                    String sAlong = edtAlong.getText().toString();
                    ConvertAndFormat caf = ConvertAndFormat.getInstance();
                    SurveySettings settings = SurveySettings.getInstance();
                    settings._target_line_along = caf.stringToHeight(sAlong);
                    settings.setLineArcTargetBySettings();
                    setStationBySettings();
                }
            }
        });

        EditText edtOffset = (EditText) findViewById(R.id.editOffset);
        // The field shows only the magnitude; the side is shown by spinnerLR.
        edtOffset.setText(CoordinateFormat.lengthToString(Math.abs(settings._target_line_accross)));
        edtOffset.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    EditText edtOffset = (EditText) findViewById(R.id.editOffset);
                    String sOffset = edtOffset.getText().toString();
                    ConvertAndFormat caf = ConvertAndFormat.getInstance();
                    SurveySettings settings = SurveySettings.getInstance();
                    // The typed value is stored as entered. The sign from spinnerLR is applied
                    // only in saveControlsToSettings.
                    settings._target_line_accross = caf.stringToHeight(sOffset);
                    settings.setLineArcTargetBySettings();
                    setStationBySettings();
                }
                return false;
            }
        });
        edtOffset.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    EditText edtOffset = (EditText) findViewById(R.id.editOffset);
                    String sOffset = edtOffset.getText().toString();
                    ConvertAndFormat caf = ConvertAndFormat.getInstance();
                    SurveySettings settings = SurveySettings.getInstance();
                    settings._target_line_accross = caf.stringToHeight(sOffset);
                    settings.setLineArcTargetBySettings();
                    setStationBySettings();
                }
            }
        });

        // A positive across value selects position 0, and zero or a negative value selects
        // position 1. This matches stationNameChanged, where an R suffix gives a positive value
        // and an L suffix a negative one.
        Spinner spinnerlr = (Spinner) findViewById(R.id.spinnerLR);
        spinnerlr.setSelection(
                        (settings._target_line_accross > 0) ? 0 : 1);

        EditText edtInterval = (EditText) findViewById(R.id.editInterval);
        edtInterval.setText(CoordinateFormat.lengthToString(settings._target_line_step));
        // The step buttons may be absent from the layout, hence the null checks.
        View view = findViewById(R.id.buttonNext);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SurveySettings settings = SurveySettings.getInstance();
                    // The controls are saved first, so that field edits not yet committed reach
                    // the settings before the step is added. Example: along 120 with step 20
                    // becomes 140.
                    saveControlsToSettings();
                    settings._target_line_along += settings._target_line_step;
                    EditText edtAlong = (EditText) findViewById(R.id.editAlong);
                    edtAlong.setText(CoordinateFormat.lengthToString(settings._target_line_along));
                    setStationBySettings();
                }
            });
        }

        view = findViewById(R.id.buttonPrev);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SurveySettings settings = SurveySettings.getInstance();
                    saveControlsToSettings();
                    // Same as Next, but subtracts the step. Example: along 120 with step 20
                    // becomes 100, and nothing stops it from going negative.
                    settings._target_line_along -= settings._target_line_step;
                    EditText edtAlong = (EditText) findViewById(R.id.editAlong);
                    edtAlong.setText(CoordinateFormat.lengthToString(settings._target_line_along));
                    setStationBySettings();
                }
            });
        }

    }

    /**
     * Copies every control into the settings and finally rebuilds the target. closeActivity and
     * the Next and Prev buttons call it.
     */
    public void saveControlsToSettings() {
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        SurveySettings settings = SurveySettings.getInstance();
        Spinner s = (Spinner) findViewById(R.id.spinnerLineMethod);
        SurveySettings.StakeoutLineMethod lineMethod = SurveySettings.StakeoutLineMethod.TWO_POINTS;
        switch (s.getSelectedItemPosition()) {
            case 0:
                lineMethod = SurveySettings.StakeoutLineMethod.TWO_POINTS;
                settings._stakeoutLineMethod = lineMethod;
                break;
            case 1:
                lineMethod = SurveySettings.StakeoutLineMethod.POINT_AND_AZIMUTH;
                settings._stakeoutLineMethod = lineMethod;
                break;
            case 2:
                lineMethod = SurveySettings.StakeoutLineMethod.ARC2_PC_PT;
                settings._stakeoutLineMethod = lineMethod;
                break;
            case 3:
                lineMethod = SurveySettings.StakeoutLineMethod.ARC2_PC_R;
                settings._stakeoutLineMethod = lineMethod;
                break;
            case 4:
                lineMethod = SurveySettings.StakeoutLineMethod.ARC3;
                settings._stakeoutLineMethod = lineMethod;
                break;
        }

        EditText edtDistance = (EditText) findViewById(R.id.editDistance);
        // The method is re-read from the settings, so a spinner position outside 0 to 4 keeps the
        // previously stored method rather than the local TWO_POINTS default.
        lineMethod = settings._stakeoutLineMethod;

        // For every method except ARC2_PC_R, the distance, azimuth and slope fields are stored.
        // For POINT_AND_AZIMUTH, setPointAndAzimuthT2 is then called, but only when the first
        // point has a coordinate.
        if (lineMethod != SurveySettings.StakeoutLineMethod.ARC2_PC_R) {
            settings._target_line_distance = caf.stringToHeight(edtDistance.getText().toString());

            EditText edtAzimuth = (EditText) findViewById(R.id.editAzimuth);
            settings._target_line_azimuth = caf.stringToAngle(edtAzimuth.getText().toString());

            EditText edtSlope = (EditText) findViewById(R.id.editSlope);
            settings._target_line_slope = caf.stringToAngle(edtSlope.getText().toString());

            if (settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.POINT_AND_AZIMUTH) {
                if ((settings._target_line1 != null) && (settings._target_line1.getCooordinate() != null)) {
                    settings.setPointAndAzimuthT2();
                }
            }
        }
        // For ARC2_PC_R only the distance, shown as the radius, is read. When a PC exists, PT is
        // replaced by a clone of PC named "PT", whose coordinate comes from CoGoMath.DirectTask
        // applied to PC's coordinate and that distance.
        if (lineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_R) {
            settings._target_line_distance = caf.stringToHeight(edtDistance.getText().toString());

            if (settings._target_arc2_pc != null) {
                settings._target_arc2_pt = settings._target_arc2_pc.clone();
                settings._target_arc2_pt.name = "PT";
                settings._target_arc2_pt.setCooordinate(
                        CoGoMath.DirectTask(settings._target_arc2_pc.getCoordinateClone(),
                                0.0,
                                0.0,
                                settings._target_line_distance,
                                0.0
                        ));
            }
        }

        CheckBox cb = (CheckBox) findViewById(R.id.checkBoxOffset);
        settings._hasOffsets = cb.isChecked();
        EditText edtInterval = (EditText) findViewById(R.id.editInterval);
        // The interval feeds the Next and Prev step buttons.
        settings._target_line_step = caf.stringToHeight(edtInterval.getText().toString());
        EditText edtAlong = (EditText) findViewById(R.id.editAlong);
        settings._target_line_along = caf.stringToHeight(edtAlong.getText().toString());
        EditText edtOffset = (EditText) findViewById(R.id.editOffset);
        // The offset field holds a magnitude, and spinner position 1 makes it negative. Example:
        // 2.5 with position 1 is stored as -2.5, and with position 0 as 2.5.
        settings._target_line_accross = caf.stringToHeight(edtOffset.getText().toString());
        Spinner spinnerlr = (Spinner) findViewById(R.id.spinnerLR);
        if (spinnerlr.getSelectedItemPosition() == 1)
            settings._target_line_accross = -settings._target_line_accross;
        // Runs last, so the rebuilt target reflects every field read above.
        settings.setLineArcTargetBySettings();

    }

    /**
     * Uses the same method-to-slot mapping as onResume to label the three point buttons, with
     * "---" for an empty slot.
     */
    public void setButtonCoordinates() {
        final SurveySettings settings = SurveySettings.getInstance();
        SurveySettings.StakeoutLineMethod lineMethod = settings._stakeoutLineMethod;
        SelectedPoint pt1 = null;
        SelectedPoint pt2 = null;
        SelectedPoint pt3 = settings._target_arc3_3;
        switch (lineMethod) {
            case TWO_POINTS:
                pt1 = settings._target_line1;
                pt2 = settings._target_line2;
                break;
            case POINT_AND_AZIMUTH:
                pt1 = settings._target_line1;
                pt2 = null;
                break;
            case ARC2_PC_PT:
                pt1 = settings._target_arc2_pc;
                pt2 = settings._target_arc2_pt;
                break;
            case ARC2_PC_R:
                pt1 = settings._target_arc2_pc;
                pt2 = null;
                break;
            case ARC3:
                pt1 = settings._target_arc3_1;
                pt2 = settings._target_arc3_2;
                pt3 = settings._target_arc3_3;
                break;
        }

        Button button1 = (Button) findViewById(R.id.buttonSelectPoint1);
        if (pt1 == null)
            button1.setText("---");
        else
            button1.setText(pt1.name);
        Button button2 = (Button) findViewById(R.id.buttonSelectPoint2);
        if (pt2 == null)
            button2.setText("---");
        else
            button2.setText(pt2.name);
        Button button3 = (Button) findViewById(R.id.buttonSelectPoint3);
        if (pt3 == null)
            button3.setText("---");
        else
            button3.setText(pt3.name);

    }

    /**
     * Writes the target's name into the station field only when a target with a non-null name
     * exists. Otherwise the field keeps its current text.
     */
    public void setStationBySettings() {
        final SurveySettings settings = SurveySettings.getInstance();
        EditText edtA = (EditText) findViewById(R.id.editStation);
        if (settings != null) {
            if (settings.getTarget() != null) {
                if (settings.getTarget().name != null) {
                    edtA.setText(settings.getTarget().name);
                }
            }
        }
    }

    /**
     * Blank or null text is ignored. Any other text becomes the target's name, creating a target
     * if needed, even when it cannot be parsed. The station must contain a '+' that is neither
     * first nor last. The part before the '+' is an integer in hundreds.
     */
    public void stationNameChanged(String name) {
        if (name == null)
            return;
        if (name.length() == 0)
            return;

        double dAlong = 0;
        double dAccross = 0;
        SurveySettings settings = SurveySettings.getInstance();
        if (settings.getTarget() == null)
            settings.setTarget(new SelectedPoint());
        settings.getTarget().name = name;
        int i = name.indexOf("+");
        // Example: "12+34.5" has no R or L, so along becomes 12 × 100 + 34.5 = 1234.5 and across
        // becomes 0.
        if ((i >= 1) && (i < (name.length() - 1))) {
            String sStation = name.substring(0, i);
            //check Right or Left
            int irr = name.indexOf("R");
            int ill = name.indexOf("L");
            if ((irr == -1) && (ill == -1)) {
                String sAlong = name.substring(i + 1);
                try {
                    // The station part is not trimmed, so text such as "12 +5" throws
                    // NumberFormatException and keeps the previous values.
                    dAlong = Integer.parseInt(sStation) * 100;
                    sAlong = sAlong.trim().replace(',', '.');
                    dAccross = 0;
                    double dVal = Double.parseDouble(sAlong);
                    dAlong += dVal;
                    settings._target_line_along = dAlong;
                    settings._target_line_accross = dAccross;
                } catch (NumberFormatException e) {
                    // keep the previous values
                }
            } else if ((irr > 0) && (irr < (name.length() - 1))) {//Right
                String sAlong = name.substring(i + 1, irr);
                sAlong = sAlong.trim().replace(',', '.');
                String sAcross = name.substring(irr + 1);
                sAcross = sAcross.trim().replace(',', '.');
                try {
                    dAlong = Double.parseDouble(sAlong);
                    int iStat = Integer.parseInt(sStation);
                    dAlong += iStat * 100;
                    dAccross = Double.parseDouble(sAcross);
                    settings._target_line_along = dAlong;
                    settings._target_line_accross = dAccross;
                } catch (NumberFormatException e) {
                    // keep the previous values
                }
            } else if ((ill > 0) && (ill < (name.length() - 1))) {//Left
                String sAlong = name.substring(i + 1, ill);
                sAlong = sAlong.trim().replace(',', '.');
                String sAcross = name.substring(ill + 1);
                sAcross = sAcross.trim().replace(',', '.');
                try {
                    dAlong = Double.parseDouble(sAlong);
                    int iStat = Integer.parseInt(sStation);
                    dAlong += iStat * 100;
                    dAccross = Double.parseDouble(sAcross);
                    settings._target_line_along = dAlong;
                    settings._target_line_accross = -dAccross;
                } catch (NumberFormatException e) {
                    // keep the previous values
                }
            }
        }

        // The fields are refreshed from the settings whether or not parsing succeeded. After a
        // failure they show the previous values again.
        EditText edtAlong = (EditText) findViewById(R.id.editAlong);
        edtAlong.setText(CoordinateFormat.lengthToString(settings._target_line_along));
        EditText edtOffset = (EditText) findViewById(R.id.editOffset);
        // the side is kept by the L/R spinner, the field shows the magnitude
        edtOffset.setText(CoordinateFormat.lengthToString(Math.abs(settings._target_line_accross)));
        // An across value of exactly 0 selects position 1, the same rule as in onResume.
        Spinner spinnerlr = (Spinner) findViewById(R.id.spinnerLR);
        spinnerlr.setSelection(
                        (settings._target_line_accross > 0) ? 0 : 1);

    }

    /**
     * Adapts the form to the stored method. The first field is hinted as a radius for all three
     * arc methods, and the slope field as a length only for ARC3. Only fields that the method
     * takes from the user are editable: distance for POINT_AND_AZIMUTH and ARC2_PC_R, azimuth and
     * slope only for POINT_AND_AZIMUTH.
     */
    public void updateControlEnabilityDependsOnLineMethod() {
        final SurveySettings settings = SurveySettings.getInstance();
        Button buttonSelectPoint2 = (Button) findViewById(R.id.buttonSelectPoint2);

        TextInputLayout tx1 = (TextInputLayout) findViewById(R.id.textDistance);
        TextInputLayout tx2 = (TextInputLayout) findViewById(R.id.textSlope);

        boolean bIsArc = ((settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_R) ||
                (settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_PT) ||
                (settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC3)
        );
        tx1.setHint(getString(bIsArc ?
                R.string.string_radius_string : R.string.string_distance_string));
        tx2.setHint(getString((settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC3) ?
                R.string.string_length_string : R.string.string_slope));

        EditText editDistance = (EditText) findViewById(R.id.editDistance);
        EditText editBearing = (EditText) findViewById(R.id.editAzimuth);
        EditText editLength = (EditText) findViewById(R.id.editSlope);

        // Both POINT_AND_AZIMUTH and ARC2_PC_R use a single picked point, so the second point
        // button is disabled for them.
        buttonSelectPoint2.setEnabled((settings._stakeoutLineMethod != SurveySettings.StakeoutLineMethod.POINT_AND_AZIMUTH) &&
                (settings._stakeoutLineMethod != SurveySettings.StakeoutLineMethod.ARC2_PC_R)
        );
        editDistance.setEnabled((settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.POINT_AND_AZIMUTH) ||
                (settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_R)
        );
        editBearing.setEnabled(settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.POINT_AND_AZIMUTH);
        editLength.setEnabled(settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.POINT_AND_AZIMUTH);

        TextView textP1 = (TextView) findViewById(R.id.textP1);
        // The two ARC2 methods label their points PC and PT; the other methods use P1 and P2.
        textP1.setText((settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_R) ||
                (settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_PT) ?
                R.string.string_pc : R.string.string_p1);
        TextView textP2 = (TextView) findViewById(R.id.textP2);
        textP2.setText((settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_R) ||
                (settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC2_PC_PT) ?
                R.string.string_pt : R.string.string_p2);

        TextView textP3 = (TextView) findViewById(R.id.textP3);
        // The third point row exists only for ARC3; GONE also removes it from the layout.
        textP3.setVisibility((settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC3) ?
                View.VISIBLE : View.GONE);
        Button buttonSelectPoint3 = (Button) findViewById(R.id.buttonSelectPoint3);
        buttonSelectPoint3.setVisibility((settings._stakeoutLineMethod == SurveySettings.StakeoutLineMethod.ARC3) ?
                View.VISIBLE : View.GONE);

        // Called last so that the button labels follow the same method the labels and enabled
        // states were just set for.
        setButtonCoordinates();

    }

    /**
     * Visibility follows the checkbox's current state, not settings._hasOffsets.
     */
    public void updateOffsetControls() {
        CheckBox cb = (CheckBox) findViewById(R.id.checkBoxOffset);
        View lay = findViewById(R.id.layoutOffsets);
        lay.setVisibility(cb.isChecked() ? View.VISIBLE : View.GONE);

    }

}
