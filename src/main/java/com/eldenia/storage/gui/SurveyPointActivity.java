/*
 * Shows and edits a stored survey object (one point, one trajectory, or a batch of points) and
 * writes the changes to the job database. onResume reads the intent extras to choose single or
 * batch mode and fills the form through updatePointData. A back press or the show-on-map action
 * goes through onApply to savePoint or savePoints. Antenna edits happen on a separate screen
 * started with request code 100, and its result shifts stored heights through
 * modifyAntennaForObject. The static list set by setAllPoints drives previous/next navigation by
 * name, and the intent extra AllDone marks the first fill so later resumes keep what the user
 * typed.
 */
package com.eldenia.storage.gui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.PositionCorrection;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.photoaudio.imagepager.PhotoImageAdapter;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveySettingsDB;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All state lives in public fields shared by the save paths, the click listeners and
 * onActivityResult. onResume must run before any save, because it creates _layerHandler, which
 * both save paths read, and calls updatePointData, which sets _initialPointName and _antenna.
 */
public class SurveyPointActivity extends JavadActivity {
    /**
     * Name the object had when it was loaded. savePoint finds the stored object by this name and
     * passes it to the update call, so the old name stays the key even when the name field was
     * edited.
     */
    public String _initialPointName;

    /**
     * Taken from the PointType extra and then from the loaded object. savePoint refuses to save
     * when the type is neither point nor trajectory.
     */
    public SurveyObject.EObjectType _objectType = SurveyObject.EObjectType.OBJECT_UNKNOWN;

    /**
     * Set when the antenna screen returns OK. It lets savePoint write even when no text field
     * changed, and in batch mode it adds the antenna question; only a first fill resets it.
     */
    public boolean _isAntennaChanged;
    /**
     * True when the intent carried PointNames; it switches the form, the saving and the info
     * button to batch mode.
     */
    public boolean _isManyPoints;
    /**
     * True when PointName was empty. It removes the delete action and makes checkPointName run all
     * of its checks.
     */
    public boolean _isNewPoint;

    /**
     * Antenna shown on the antenna button and handed to the antenna screen; onSaveInstanceState
     * keeps it under the key Antenna.
     */
    public AntennaData _antenna;
    /**
     * Height of the point or of the first trajectory vertex, updated when the antenna changes;
     * zero when no single antenna applies.
     */
    public double _altitude;

    /**
     * Objects resolved from PointNames in batch mode, in intent order; names with no stored object
     * are dropped.
     */
    public ArrayList _points;
    /**
     * Coordinate system ids behind the spinner, in the same order as its entries, so a spinner
     * position indexes this list directly.
     */
    public ArrayList _cses;

    /**
     * Object on screen; previous/next navigation replaces it, and it stays null when no stored
     * object was found.
     */
    public SurveyObject _object;
    /**
     * Static list supplied by the starting screen; getPointIndex finds the current object in it by
     * name.
     */
    public static List _all_points;

    /**
     * Photo grid adapter for the current name; it is reloaded when request 3 returns.
     */
    public PhotoImageAdapter _image_adapter;
    /**
     * Layer selector created in onResume; its current layer is the value both save paths store.
     */
    public LayerHandler _layerHandler;

    /**
     * Makes the spinner listener ignore the next selection callback, which setSelection fires
     * while the form is filled. It is set again before leaving for other screens and on each save.
     */
    public boolean systemSetFirstTime = true;

    /**
     * Called before this screen starts, to supply the list used by previous/next; only the
     * reference is stored.
     */
    public static void setAllPoints(List all_points) {
        _all_points = all_points;
    }

    /**
     * Returns an error message for the name field, or an empty string when the name may be used.
     * Checks run in this order: empty after trimming, longer than 40 characters, an unchanged name
     * on an existing point (passes at once), the characters ' , ; and double quote, then a stored
     * point with that name. For example, "  P 7  " trims to "P 7" and passes if no point P 7
     * exists, while "A,B" fails on the comma.
     */
    public String checkPointName() {
        String retval = "";

        String newPointName = ((EditText)findViewById(R.id.editPointName)).getText().toString().trim();
        if (newPointName.length() == 0) {
            retval = __("Point name is empty!");
            return retval;
        }

        if (newPointName.length() > 40) {
            retval = __("Point name is too long!\nLimit it up to 40 chars, please");
            return retval;
        }

        // Without this early return, an unchanged name on an existing point would find itself in
        // the database below and be reported as a duplicate.
        if (!_isNewPoint && newPointName.equals(_initialPointName))
            return retval;

        boolean isRestrictedCharactersFound = false;
        for (int i = 0; i < newPointName.length(); i++) {
            char charAt = newPointName.charAt(i);
            if ((charAt == '\'') || (charAt == ',') || (charAt == ';') || (charAt == '\"')) {
                isRestrictedCharactersFound = true;
                break;
            }
        }

        if (isRestrictedCharactersFound) {
            retval = __("Wrong char in point name!");
            return retval;
        }

        // Any hit counts, including for a new point, so point names stay unique within the job.
        JobDB database = JobDB.getInstance();
        SurveyObject point = database.findSurveyPoint(newPointName);
        if (point != null) {
            retval = String.format(__("Point %s already exists!"), newPointName);
            return retval;
        }

        return retval;
    }

    @Override
    public void closeActivity() {
        _all_points = null;
    }

    /**
     * Redoes the tilt-based position correction for a new antenna height. It removes the
     * correction made with the old full height, shifts the lat/lon and NEH heights by old minus
     * new, then corrects again with the new height. Returns true only when both corrections
     * succeed; the second call comes first in the && so it runs even if the first one failed.
     */
    public boolean correctCoordinatesThenAntennaHeightChanges(GPSEpoch observation, double prevAntennaFullHeight, double newAntennaFullHeight) {
        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
        PositionCorrection positionCorrection = new PositionCorrection(convertAndFormat, false);
        boolean isCorrectionOK = positionCorrection.doCorrection(observation, -prevAntennaFullHeight);

        Coordinate coordinateBLH = observation.getCoordinateLatLon();
        Coordinate coordinateNEH = observation.getCoordinateNEH();

        // Old minus new, so a taller antenna lowers the heights: old 1.8 and new 2.0 give a shift
        // of -0.2.
        double delta_h = prevAntennaFullHeight - newAntennaFullHeight;
        if (coordinateBLH != null)
            observation.setLatLonHgt(coordinateBLH.lat(), coordinateBLH.lon(), coordinateBLH.alt() + delta_h);
        if (coordinateNEH != null)
            observation.setNEH(coordinateNEH.lat(), coordinateNEH.lon(), coordinateNEH.alt() + delta_h, coordinateNEH.csid);

        isCorrectionOK = positionCorrection.doCorrection(observation, newAntennaFullHeight) && isCorrectionOK;

        return isCorrectionOK;
    }

    /**
     * Reports whether the settings the object was surveyed with had CorrectByLevels exactly 1.
     * Missing settings, or a missing key (default -1), count as off.
     */
    public boolean didPositionCorrectionByTilt(SurveyObject _object) {
        boolean retval = false;
        JobDB database = JobDB.getInstance();
        SurveySettingsDB surveyObjectSurveySettings = database.findSurveySettingsByDbid(_object.survey_settings_id);
        if (surveyObjectSurveySettings != null && surveyObjectSurveySettings.str != null) {
            // The stored field is passed through stringToSettingString before IniFile parses it
            // into sections and keys.
            String rawData = JobDB.stringToSettingString(surveyObjectSurveySettings.str);
            IniFile surveyObjectSettings = new IniFile(rawData);
            int correctionByTilt = surveyObjectSettings.extractIniValueInt("Survey", "CorrectByLevels", -1);
            retval = (correctionByTilt == 1);
        }
        return retval;
    }
    /**
     * Finds the position of the current object in the shared list by name; the first match wins.
     * Returns -1 when there is no list, no object or no match.
     */
    public int getPointIndex() {
        if (_all_points == null || _object == null)
            return -1;
        String pointName = _object.name;
        for (int i = 0; i < _all_points.size(); i++) {
            String  name = ((ListItem) _all_points.get(i)).getName();
            if (name.equals(pointName))
                return i;
        }
        return -1;
    }
    /**
     * Returns the QGrid lat, lon and height offsets from the object's survey settings. Returns
     * null when the settings are missing or all three values are within 0.0001 of zero. One
     * non-zero value is enough: DB 0, DL 0 and DA 0.0002 return {0, 0, 0.0002}.
     */
    public double[] getQGridBLH(SurveyObject _object) {
        JobDB database = JobDB.getInstance();
        SurveySettingsDB surveyObjectSurveySettings = database.findSurveySettingsByDbid(_object.survey_settings_id);
        if (surveyObjectSurveySettings != null && surveyObjectSurveySettings.str != null) {
            String rawData = JobDB.stringToSettingString(surveyObjectSurveySettings.str);
            IniFile surveyObjectSettings = new IniFile(rawData);
            double dB = surveyObjectSettings.extractIniValueDouble("QGrid", "DB", 0);
            double dL = surveyObjectSettings.extractIniValueDouble("QGrid", "DL", 0);
            double dA = surveyObjectSettings.extractIniValueDouble("QGrid", "DA", 0);
            if (Math.abs(dB) > 0.0001 || Math.abs(dL) > 0.0001 || Math.abs(dA) > 0.0001)
                return new double[] {dB, dL, dA};
        }
        return null;
    }
    /**
     * Same as getQGridBLH, but for the DN, DE and DH keys, and returns {dN, dE, dH}.
     */
    public double[] getQGridNEH(SurveyObject _object) {
        JobDB database = JobDB.getInstance();
        SurveySettingsDB surveyObjectSurveySettings = database.findSurveySettingsByDbid(_object.survey_settings_id);
        if (surveyObjectSurveySettings != null && surveyObjectSurveySettings.str != null) {
            String rawData = JobDB.stringToSettingString(surveyObjectSurveySettings.str);
            IniFile surveyObjectSettings = new IniFile(rawData);
            double dN = surveyObjectSettings.extractIniValueDouble("QGrid", "DN", 0);
            double dE = surveyObjectSettings.extractIniValueDouble("QGrid", "DE", 0);
            double dH = surveyObjectSettings.extractIniValueDouble("QGrid", "DH", 0);
            if (Math.abs(dN) > 0.0001 || Math.abs(dE) > 0.0001 || Math.abs(dH) > 0.0001)
                return new double[] {dN, dE, dH};
        }
        return null;
    }
    /**
     * Only the NEH offsets decide whether the QGrid button is shown; BLH offsets alone do not show
     * it.
     */
    public boolean isHasQGrid(SurveyObject _object) {
        return (getQGridNEH(_object) != null);
    }

    /**
     * Applies the passed antenna to the object in three steps. It computes the full height of the
     * passed antenna and of the antenna the object currently stores, shifts the stored heights by
     * their difference, and then copies the passed antenna into the object. It returns false, with
     * the object untouched, when either argument is null, either antenna is unknown to the antenna
     * database, or a full height comes out NaN.
     */
    public boolean modifyAntennaForObject(SurveyObject _object, AntennaData antenna) {
        if (antenna == null)
            return false;

        if (_object == null)
            return false;

        AntennaDB antennaDB = AntennaDB.getInstance();
        AntennaParameters prevAntennaParams = antennaDB.getParametersForAntenna(antenna.antennaID);
        if (prevAntennaParams == null)
            return false;

        // This variable holds the full height of the antenna being applied, the one passed in.
        double prevAntennaFullHeight = Double.NaN;
        if (antenna.isSlant) {
            prevAntennaFullHeight = prevAntennaParams.computeFullHeightFromSlant(antenna.antennaHeight,
                    antenna.antennaVerticalOffset);
        } else {
            prevAntennaFullHeight = prevAntennaParams.computeFullHeightFromVertical(antenna.antennaHeight,
                    antenna.antennaVerticalOffset);
        }
        if (Double.isNaN(prevAntennaFullHeight))
            return false;

        // This one holds the full height the object currently stores, that is, the antenna being
        // replaced.
        AntennaParameters antennaParams = antennaDB.getParametersForAntenna(_object.antenna_id);
        if (antennaParams == null)
            return false;

        double newAntennaFullHeight = Double.NaN;
        if (_object.isAntennaHeightSlant) {
            newAntennaFullHeight = antennaParams.computeFullHeightFromSlant(_object.antenna_height,
                    _object.antenna_vertical_offset);
        } else {
            newAntennaFullHeight = antennaParams.computeFullHeightFromVertical(_object.antenna_height,
                    _object.antenna_vertical_offset);
        }
        if (Double.isNaN(newAntennaFullHeight))
            return false;

        if (_object instanceof SurveyPoint) {
            SurveyPoint surveyPoint = (SurveyPoint) _object;
            boolean correctByTilt = didPositionCorrectionByTilt(_object);
            GPSEpoch epoch = surveyPoint.position;
            // Receiver level data is preferred; controller level data is the fallback.
            LevelQ level_x = epoch.levelq_receiver == null ? epoch.levelq_controller : epoch.levelq_receiver;
            // Tilt-corrected points with level data get a full re-correction. Arguments go in as
            // stored height, then applied height, matching the old-then-new order of
            // correctCoordinatesThenAntennaHeightChanges; its result is not checked.
            if (correctByTilt && level_x != null) {
                correctCoordinatesThenAntennaHeightChanges(epoch, newAntennaFullHeight, prevAntennaFullHeight);
            } else {
                // Stored minus applied: going from a stored full height of 1.5 to an applied 2.0
                // gives -0.5, so each height drops by 0.5.
                double delta_z = newAntennaFullHeight - prevAntennaFullHeight;

                modifyEpochAltitude(epoch, delta_z);
            }
        } else if (_object instanceof SurveyTrajectory) {
            SurveyTrajectory surveyTrajectory = (SurveyTrajectory) _object;
            if (surveyTrajectory.hasVertexes()) {
                // Altitude of the first vertex, kept for display
                GPSEpoch epoch = surveyTrajectory.getVertex(0);
                Coordinate coordinateBLH = epoch.getCoordinateClone();
                double altitude = coordinateBLH.alt();
                double delta_h = newAntennaFullHeight - prevAntennaFullHeight;
                // The display height is the first vertex height plus the shift, computed before
                // the loop below changes the vertices.
                _altitude = altitude + delta_h;
                for (int i = 0; i < surveyTrajectory.getVertexCount(); i++) {
                    epoch = surveyTrajectory.getVertex(i);
                    // Missing vertices are skipped; the loop does not stop at them.
                    if (epoch == null)
                        continue;

                    modifyEpochAltitude(epoch, delta_h);
                }
            }
        }

        // These four assignments run for every object type that passed the checks, including types
        // that got no height shift.
        _object.antenna_id = antenna.antennaID;
        _object.antenna_height =  antenna.antennaHeight;
        _object.isAntennaHeightSlant =  antenna.isSlant;
        _object.antenna_vertical_offset =  antenna.antennaVerticalOffset;

        return true;
    }

    /**
     * Adds delta_h to each height the epoch holds: lat/lon, NEH, second lat/lon and origin.
     * Coordinates that are null are left alone, and a zero delta writes the values back unchanged.
     */
    public void modifyEpochAltitude(GPSEpoch epoch, double delta_h) {
        Coordinate coordinateBLH = epoch.getCoordinateLatLon();
        Coordinate coordinateNEH = epoch.getCoordinateNEH();
        Coordinate coordinateBLH2 = epoch.getCoordinateLatLon2();
        Coordinate coordinateOrigin = epoch.getOriginCoordinateLatLon();
        if (coordinateBLH != null)
            epoch.setLatLonHgt(coordinateBLH.lat(), coordinateBLH.lon(), coordinateBLH.alt() + delta_h);
        if (coordinateNEH != null)
            epoch.setNEH(coordinateNEH.lat(), coordinateNEH.lon(), coordinateNEH.alt() + delta_h, coordinateNEH.csid);
        if (coordinateBLH2 != null)
            epoch.setLatLonHgt2(coordinateBLH2.lat(), coordinateBLH2.lon(), coordinateBLH2.alt() + delta_h);
        if (coordinateOrigin != null)
            epoch.setOriginLatLonHgt(coordinateOrigin.lat(), coordinateOrigin.lon(), coordinateOrigin.alt() + delta_h);
    }
    @Override
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            if (_antenna != null) {
                _isAntennaChanged = true;

                setAntennaText();

                // In batch mode the change is only flagged here; savePoints applies it to each
                // point after the user confirms.
                if (!_isManyPoints) {
                    if (_object != null)
                        if (modifyAntennaForObject(_object, _antenna)) {
                            if (_object instanceof SurveyPoint) {
                                SurveyPoint surveyPoint = (SurveyPoint) _object;
                                _altitude = surveyPoint.getCoordinate().alt();
                                setCoordinates(surveyPoint);
                            }
                        }
                }
            }
        } else if (requestCode == 3) {
            _image_adapter.loadMediaList();
            _image_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves from the form and reports whether the screen may close. In batch mode it returns false
     * whenever a confirmation dialog was opened, and that dialog's buttons then close the screen
     * themselves.
     */
    public boolean onApply(boolean dismiss) {
        systemSetFirstTime = true;
        if (_isManyPoints)
            return (savePoints());
        else
            return (savePoint(dismiss));
    }

    @Override
    public void onBackPressed() {
        // A failed validation or a pending batch dialog keeps the screen open.
        if (onApply(true))
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_point);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.survey_point);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete requires a non-empty loaded name. The screen closes only when the point was
        // found, and the toast appears only if the deletion reported success.
        if (item.getItemId() == R.id.action_delete_point && _initialPointName != null) {
            if (_initialPointName.length() > 0) {
                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
                deleteDialog.setTitle(R.string.action_delete_point)
                        .setMessage(String.format(__("Do you want to delete %s"), _initialPointName))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                JobDB database = JobDB.getInstance();
                                SurveyObject point = database.findSurveyPoint(_initialPointName);
                                if (point != null) {
                                    boolean pointsDeleted = database.deleteSurveyPoint(point);
                                    if (pointsDeleted)
                                        showToastLong(String.format(__("Point %s has been deleted."),
                                                _initialPointName));
                                    finish();
                                }
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
        else if (item.getItemId() == R.id.action_show_on_map && onApply(false)) {
            // Reached only after onApply(false) returned true. Result code 4 carries PointName,
            // with PointType survey for any object type; with no object the screen closes with no
            // result set here.
            Intent intent = new Intent();
            String pointName = null;

            if (_object != null) {
                pointName = _object.getName();
            }
            if (pointName != null) {
                intent.putExtra("PointName", pointName);
                intent.putExtra("PointType", "survey");

                setResult(4, intent);
            }
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.action_delete_point) != null) {
            // The delete action is removed for a new point, which has nothing stored to delete.
            if (_isNewPoint)
                menu.removeItem(R.id.action_delete_point);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Object antenna = savedInstanceState.getSerializable("Antenna");
        // The antenna kept by onSaveInstanceState is restored only when it has the expected type.
        if (antenna != null && antenna instanceof AntennaData)
            _antenna = (AntennaData) antenna;
    }

    @Override
    public void onResume() {
        super.onResume();

        JobDB database = JobDB.getInstance();
        Intent intent = getIntent();

        // This is false only on the first resume, because the flag is added at the end of this
        // method.
        boolean allDone = intent.hasExtra("AllDone");

        _isManyPoints = false;
        if (intent.hasExtra("PointNames")) {
            List<String> pointNames = intent.getStringArrayListExtra("PointNames");
            _points = new ArrayList();
            for (String pointName : pointNames) {
                SurveyObject point = database.findSurveyPoint(pointName);
                if (point != null) {
                    _points.add(point);
                }
            }
            _isManyPoints = true;
        }

        // A new layer handler is created on each resume; its selection is restored below or by
        // updatePointData.
        _layerHandler = new LayerHandler(this);
        _layerHandler.onResume();

        View layerHandlerTableRow = findViewById(R.id.tableRowLayer);
        layerHandlerTableRow.setVisibility(JMTBranches.isPeterUI() ? View.VISIBLE : View.GONE);

        View layoutPrevNext = findViewById(R.id.layoutPrevNext);
        // Previous/next navigation exists only for a single object.
        layoutPrevNext.setVisibility(!_isManyPoints ? View.VISIBLE : View.GONE);

        if (!_isManyPoints) {
            _objectType = SurveyObject.EObjectType.OBJECT_POINT;
            if (intent.hasExtra("PointType")) {
                // The match ignores case under Locale.US, so Trajectory and TRAJECTORY both select
                // trajectory mode; any other value stays point.
                String pointType = intent.getStringExtra("PointType").toLowerCase(Locale.US);
                if (pointType.equals("trajectory"))
                    _objectType = SurveyObject.EObjectType.OBJECT_TRAJECTORY;
            }

            String pointName = "";
            if (intent.hasExtra("PointName")) {
                pointName = intent.getStringExtra("PointName");
                // An empty or null name marks a new point. The lookup is still made with the empty
                // name, and its result becomes _object.
                if (pointName != null && pointName.length() > 0) {
                    _isNewPoint = false;
                }
                else {
                    _isNewPoint = true;
                    pointName = "";
                }
                _object = database.findSurveyPoint(pointName);
            }
            updatePointData(allDone);
        }
        else {
            if (!allDone) {
                // The name field shows all names joined by a comma and a space, such as P1, P2,
                // P3. It is disabled because batch mode cannot rename points.
                StringBuilder stringBuilder = new StringBuilder();
                for (ListItem point : (ArrayList<ListItem>) _points) {
                    if (stringBuilder.length() > 0)
                        stringBuilder.append(", ");
                    stringBuilder.append(point.getName());
                }

                EditText editPointName = (EditText) findViewById(R.id.editPointName);
                editPointName.setEnabled(false);
                editPointName.setText(stringBuilder.toString());

                // The description is shown only if every point shares it. Descriptions A, A, B
                // blank the field, and savePoints treats a blank field as "leave each point's
                // value".
                String description = ((SurveyObject) _points.get(0)).getComment();
                for (ListItem point : (ArrayList<ListItem>) _points) {
                    String description_y = point.getComment();
                    if (!description.equals(description_y)) {
                        description = "";
                        break;
                    }
                }
                EditText editPointDescription = (EditText) findViewById(R.id.editPointDescription);
                editPointDescription.setText(description);

                String code = ((SurveyObject) _points.get(0)).getCode();
                for (ListItem point : (ArrayList<ListItem>) _points) {
                    String code_y = point.getCode();
                    if (!code.equals(code_y)) {
                        code = "";
                        break;
                    }
                }
                EditText editPointCode = (EditText) findViewById(R.id.editPointCode);
                editPointCode.setText(code);
                // Layer choice ignores zero ids, selects a single common non-zero id, and drops
                // the selection when two different non-zero ids appear. Ids 0, 5, 5 select 5; ids
                // 5, 7 select none.
                long layerId = 0;
                for (ListItem item : (ArrayList<ListItem>)_points) {
                    if (!(item instanceof SurveyObject))
                        continue;

                    long layerId_item = ((SurveyObject)item).layerid;
                    if (layerId_item == 0)
                        continue;

                    if (layerId == 0)
                        layerId = layerId_item;
                    else if (layerId != layerId_item) {
                        layerId = 0;
                        break;
                    }
                }
                if (layerId != 0)
                    _layerHandler.selectLayer(layerId);
                else
                    _layerHandler.dropLayerSelection();
            }
        }

        hideSoftKeyboard();

        if (!allDone)
            intent.putExtra("AllDone", true);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (_antenna != null)
            savedInstanceState.putSerializable("Antenna", _antenna);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Validates and saves the single object, then optionally closes with a result. It reloads the
     * stored object by its initial name and edits its clone, or builds a fresh object of
     * _objectType when none is stored. It copies each changed field from the form, and writes only
     * when something changed or the antenna screen returned OK. Returns false on a validation
     * error or an unknown object type.
     */
    public boolean savePoint(boolean finishAfterSave) {
        EditText editPointName = (EditText) findViewById(R.id.editPointName);
        String newPointName = editPointName.getText().toString();

        String error_checkPointName = checkPointName();
        if (error_checkPointName != null && error_checkPointName.length() > 0) {
            Toast toast = Toast.makeText(this, error_checkPointName, Toast.LENGTH_LONG);
            toast.show();
            return false;
        }

        JobDB database = JobDB.getInstance();
        SurveyObject pt_new = database.findSurveyPoint(_initialPointName);
        if (pt_new != null) {
            if (_objectType == SurveyObject.EObjectType.OBJECT_POINT)
                pt_new = ((SurveyPoint) pt_new).clone();
            else if (_objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY)
                pt_new = ((SurveyTrajectory) pt_new).clone();
            else
                return false;
        }
        else {
            if (_objectType == SurveyObject.EObjectType.OBJECT_POINT)
                pt_new = new SurveyPoint();
            else if (_objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY)
                pt_new = new SurveyTrajectory();
            else
                return false;
        }

        boolean isPointModified = false;
        // Name, description, code and layer are each compared with the stored value; a null stored
        // description or code counts as changed.
        if (!newPointName.equals(_initialPointName)) {
            isPointModified = true;
            pt_new.name = newPointName;
        }

        EditText editPointComment = (EditText) findViewById(R.id.editPointDescription);
        String newDescription = editPointComment.getText().toString();
        String description_old = pt_new.description;
        if (description_old == null || !description_old.equals(newDescription)) {
            isPointModified = true;
            pt_new.description = newDescription;
        }

        EditText editPointCode = (EditText) findViewById(R.id.editPointCode);
        String newCode = editPointCode.getText().toString();
        String code_old = pt_new.code;
        if (code_old == null || !code_old.equals(newCode)) {
            isPointModified = true;
            pt_new.code = newCode;
        }

        long layerid_old = pt_new.layerid;
        // The layer comes from the handler, so a new layer choice is saved even when no text field
        // changed.
        long layerid_new = _layerHandler._currentLayer;

        if (layerid_old != layerid_new) {
            isPointModified = true;
            pt_new.layerid = layerid_new;
        }

        if (_object != null) {
            if (_antenna != null) {
                // When _antenna differs from the stored antenna, its id, height and slant flag are
                // copied into _object, and the change counts as a modification.
                if (!_antenna.isEqual(_object.antenna_id, pt_new.antenna_height, pt_new.isAntennaHeightSlant, pt_new.antenna_vertical_offset)) {
                    _object.antenna_id = _antenna.antennaID;
                    _object.antenna_height = _antenna.antennaHeight;
                    _object.isAntennaHeightSlant = _antenna.isSlant;

                    if (_objectType == SurveyObject.EObjectType.OBJECT_POINT) {
                        SurveyPoint point = (SurveyPoint) _object;
                        Coordinate coordinateBLH = point.position.getCoordinateLatLon();
                        Coordinate coordinateNEH = point.position.getCoordinateNEH();
                        // The heights are rewritten with a zero shift, so their values stay as
                        // they are; the shift itself is made by modifyAntennaForObject in
                        // onActivityResult.
                        modifyEpochAltitude(point.position, 0);

                        // The origin coordinate is then set to the position's current lat, lon and
                        // height.
                        if (coordinateBLH != null)
                            point.position.setOriginLatLonHgt(coordinateBLH.lat(), coordinateBLH.lon(), coordinateBLH.alt() + 0);
                        if (coordinateNEH != null)
                            point.position.setNEH(coordinateNEH.lat(), coordinateNEH.lon(), coordinateBLH.alt() + 0, coordinateNEH.csid);
                    } else if (_objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
                        SurveyTrajectory trajectory = (SurveyTrajectory) _object;
                        if (trajectory.hasVertexes()) {
                            for (int i = 0; i < trajectory.getVertexCount(); i++) {
                                GPSEpoch epoch = trajectory.getVertex(i);
                                if (epoch == null)
                                    continue;

                                modifyEpochAltitude(epoch, 0);
                            }
                        }
                    }

                    isPointModified = true;
                }
            }
        }

        if (isPointModified || _isAntennaChanged) {
            // The update is keyed by the initial name, not the edited one, so the stored record is
            // found even after a rename.
            if (_objectType == SurveyObject.EObjectType.OBJECT_POINT) {
                database.updateSurveyPoint(_initialPointName, pt_new);
            }
            else if (_objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
                database.updateSurveyTrajectory(_initialPointName, (SurveyTrajectory) pt_new);
            }
            else {
                return false;
            }
        }

        if (finishAfterSave) {
            closeActivity();
            // The name, type and description are returned only when a field changed. Otherwise the
            // screen closes with Android's default canceled result.
            if (isPointModified) {
                Intent intent = new Intent();
                intent.putExtra("PointName", newPointName);

                if (pt_new instanceof SurveyPoint) {
                    intent.putExtra("PointType", "survey");
                }
                intent.putExtra("PointDescription", newDescription);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }

        return true;
    }

    /**
     * Batch save, where an empty description or code field means keep each point's own value. If
     * nothing was entered and the antenna is unchanged, it returns true so the screen can close.
     * Otherwise it asks in a dialog and returns false, leaving the close to the dialog buttons.
     */
    public boolean savePoints() {
        EditText editPointDescription = (EditText) findViewById(R.id.editPointDescription);
        String newDescription = editPointDescription.getText().toString();

        EditText editPointCode = (EditText) findViewById(R.id.editPointCode);
        String newCode = editPointCode.getText().toString();

        if (newDescription.length() > 0 || newCode.length() > 0 || _isAntennaChanged) {
            // The question reflects what was entered. Code K1 alone for 3 points reads: Do you
            // want to set code 'K1' for all 3 points?
            String message = "";
            if (newDescription.length() == 0 && newCode.length() > 0)
                message = String.format(__("Do you want to set code '%1$s' for all %2$d points?"), newCode, _points.size());
            else if (newDescription.length() > 0 && newCode.length() == 0)
                message = String.format(__("Do you want to set description '%1$s' for all %2$d points?"), newDescription, _points.size());
            else if (newDescription.length() > 0 && newCode.length() > 0)
                message = String.format(__("Do you want to set description '%1$s' and code '%2$s' for all %3$d points?"), newDescription, newCode, _points.size());

            // The antenna question is appended, preceded by "And" when another question came
            // first.
            if (_isAntennaChanged) {
                if (message.length() > 0)
                    message += __("And");
                message += __("Do you want to modify antenna and correct height for all the points?");
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(__("Modify many points"));
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(__("Modify"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    JobDB database = JobDB.getInstance();

                    // Each point gets the entered code and description, the layer when one is
                    // selected (above 0), and the antenna when its id is non-empty. The point is
                    // then written under its own name and counted as ok or failed.
                    int errorCount = 0;
                    int okCount = 0;
                    for (SurveyObject point : (ArrayList<SurveyObject>) _points) {
                        if (newCode.length() > 0)
                            point.code = newCode;
                        if (newDescription.length() > 0)
                            point.description = newDescription;
                        if (_layerHandler._currentLayer > 0)
                            point.layerid = _layerHandler._currentLayer;

                        if (_antenna != null) {
                            if (_antenna.antennaID != null && _antenna.antennaID.length() > 0) {
                                // A rejected antenna leaves that point's heights and antenna as
                                // they were, because modifyAntennaForObject returns before
                                // changing anything; the point is still written and counted.
                                modifyAntennaForObject(point, _antenna);
                            }
                        }

                        // Objects that are neither points nor trajectories are skipped and counted
                        // in neither total.
                        if (point instanceof SurveyPoint) {
                            boolean isPointUpdated = database.updateSurveyPoint(point.name, point);
                            if (isPointUpdated) {
                                okCount++;
                            }
                            else
                                errorCount++;
                        }
                        else if (point instanceof SurveyTrajectory) {
                            boolean isTrajectoryUpdated = database.updateSurveyTrajectory(point.name, (SurveyTrajectory) point);
                            if (isTrajectoryUpdated) {
                                okCount++;
                            }
                            else
                                errorCount++;
                        }
                    }

                    String message = "";
                    // Three messages are possible: all ok (for example, 3 survey objects changed
                    // ok), all failed, or both counts when the results are mixed.
                    if (errorCount == 0)
                        message = String.format(__("%d survey objects changed ok"), okCount);
                    else if (okCount == 0)
                        message = String.format(__("can't change %d survey objects!"), errorCount);
                    else
                        message = String.format(__("%1$d changed ok\n%2$d can't be changed!"), okCount, errorCount);
                    Toast toast = Toast.makeText(SurveyPointActivity.this, message, Toast.LENGTH_SHORT);
                    toast.show();

                    closeActivity();
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                }
            });
            // "Don't modify" closes without saving anything; Cancel only dismisses the dialog and
            // keeps the screen open.
            alertDialog.setNeutralButton(__("Don't modify"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    closeActivity();
                    finish();
                }
            });
            alertDialog.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });
            alertDialog.show();

            return false;
        }

        return true;
    }

    public void setAntennaText() {
        // The button reads the antenna id, a line break, then the height string; with no antenna
        // the text is left as it was.
        if (_antenna == null)
            return;

        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
        String antennaHeightStr = convertAndFormat.antennaHeightToLongString(_antenna);
        String buttonAntennaText = _antenna.antennaID;
        buttonAntennaText += "\n" + antennaHeightStr;
        Button buttonAntenna = (Button) findViewById(R.id.buttonAntenna);
        buttonAntenna.setText(buttonAntennaText);
    }

    /**
     * Fills the three coordinate labels from the names of the coordinate's system and the three
     * fields from its formatted strings. Either part is skipped when fewer than three entries come
     * back, and each edit field is written only when its matching label view exists.
     */
    public void setCoordinateControls(Coordinate coordinateBLH) {
        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
        String[] coordinateNames = convertAndFormat.getLongCoordinateNamesForCS(coordinateBLH.csid);
        String[] coordinateStrs = convertAndFormat.coordinateToStrings(coordinateBLH);

        TextView textPointNorth = (TextView) findViewById(R.id.textPointNorth);
        TextView textPointEast = (TextView) findViewById(R.id.textPointEast);
        TextView textPointHeight = (TextView) findViewById(R.id.textPointHeight);

        EditText editPointNorth = (EditText) findViewById(R.id.editPointNorth);
        EditText editPointEast = (EditText) findViewById(R.id.editPointEast);
        EditText editPointHeight = (EditText) findViewById(R.id.editPointHeight);

        if (coordinateNames != null && coordinateNames.length >= 3) {
            if (textPointNorth != null)
                textPointNorth.setText(coordinateNames[0]);
            if (textPointEast != null)
                textPointEast.setText(coordinateNames[1]);
            if (textPointHeight != null)
                textPointHeight.setText(coordinateNames[2]);
        }
        if (coordinateStrs != null && coordinateStrs.length >= 3) {
            if (textPointNorth != null)
                editPointNorth.setText(coordinateStrs[0]);
            if (textPointEast != null)
                editPointEast.setText(coordinateStrs[1]);
            if (textPointHeight != null)
                editPointHeight.setText(coordinateStrs[2]);
        }
    }

    /**
     * Converts the point's coordinate with toCWS and then shows it. The spinner listener switches
     * the CWS for one call to display the point in another system.
     */
    public void setCoordinates(SurveyPoint point) {
        if (point == null)
            return;

        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
        Coordinate coordinateBLH = point.getCoordinate();
        convertAndFormat.toCWS(coordinateBLH);

        setCoordinateControls(coordinateBLH);
    }


    /**
     * Next stays enabled while the index is below the last position, and previous while it is
     * above zero. With 3 points, index 2 disables next and index 0 disables previous; index -1
     * disables previous but leaves next enabled, and next then moves to index 0.
     */
    public void updateNextPrevButtons() {
        int myIndex = getPointIndex();

        Button buttonNext = (Button)findViewById(R.id.buttonNext);
        if (buttonNext != null) {
            buttonNext.setEnabled(_all_points != null && myIndex < _all_points.size() - 1);
        }
        Button buttonPrev = (Button)findViewById(R.id.buttonPrevious);
        buttonPrev.setEnabled(myIndex > 0);
    }

    /**
     * Fills the whole form for _object, or for the batch in _points, and attaches the button
     * listeners. When allDone is true, the text fields and layer keep the user's edits and the
     * antenna flag is not reset. Previous/next call this again with the same allDone after
     * replacing _object, so every section is rebuilt from _object alone.
     */
    public void updatePointData(boolean allDone) {
        if (_object != null) {
            // The antenna is rebuilt from the object's stored antenna fields.
            _antenna = new AntennaData(_object.antenna_id, _object.antenna_height, _object.isAntennaHeightSlant, _object.antenna_vertical_offset);

            _objectType = _object.objectType;

            Coordinate coordinateBLH = null;
            if (_object instanceof SurveyPoint) {
                coordinateBLH = ((SurveyPoint) _object).getCoordinateClone();
                // _altitude changes only when the WGS84 conversion succeeds; otherwise it keeps
                // its earlier value.
                if (ConvertAndFormat.getInstance().toWGS84(coordinateBLH))
                    _altitude = coordinateBLH.alt();
            }
            else if (_object instanceof SurveyTrajectory) {
                SurveyTrajectory surveyTrajectory = (SurveyTrajectory) _object;
                // A trajectory takes its displayed height from its first vertex.
                if (surveyTrajectory.hasVertexes() && surveyTrajectory.getVertex(0).getCoordinateClone() != null) {
                    coordinateBLH = surveyTrajectory.getVertex(0).getCoordinateClone();
                    if (ConvertAndFormat.getInstance().toWGS84(coordinateBLH))
                        _altitude = coordinateBLH.alt();
                }
            }

            _initialPointName = _object.getName();
        }

        if (_antenna == null) {
            // With no object and no earlier antenna, an empty antenna with zero height is used, so
            // the button and the save code have a value to compare against.
            _antenna = new AntennaData("", 0, false, 0.0f);
            _altitude = 0;
        }

        GridView gridView = (GridView)findViewById(R.id.gridViewImages);
        // The photo grid is keyed by the loaded name.
        _image_adapter = new PhotoImageAdapter(this, _initialPointName, true);
        gridView.setAdapter(_image_adapter);

        if (!allDone) {
            String description = "";
            if (_object != null)
                description = _object.description;

            String codeFull = "";
            // The code field shows the code followed by each feature as ,name=value: code TREE
            // with one feature HT=5 reads TREE,HT=5. Without a code, feature values are not shown.
            if (_object != null && _object.code != null && _object.code.length() > 0) {
                codeFull = _object.code;

                if (_object.featurecodevalues != null) {
                    for (FeatureCodeFeatureValue featureValue : _object.featurecodevalues)
                        codeFull += "," + featureValue.feature + "=" + featureValue.value;
                }
            }

            EditText editPointName = (EditText) findViewById(R.id.editPointName);
            editPointName.setEnabled(true);
            editPointName.setText(_initialPointName);
            EditText editPointDescription = (EditText) findViewById(R.id.editPointDescription);
            editPointDescription.setText(description);
            EditText editPointCode = (EditText) findViewById(R.id.editPointCode);
            editPointCode.setText(codeFull);

            // Set `currentLayer` selection AFTER loading point data...
            long pointLayerId = (_object != null ? _object.layerid : 0);
            _layerHandler.selectLayer(pointLayerId);
        }

        Button buttonPrev = (Button)findViewById(R.id.buttonPrevious);
        if(buttonPrev != null) {
            // setOnClickListener replaces any earlier listener, so refilling the form does not
            // stack handlers.
            buttonPrev.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    int myIndex = getPointIndex();
                    if (myIndex > 0) {
                        SurveyObject object = (SurveyObject) _all_points.get(myIndex - 1);
                        _object = object;

                        updateNextPrevButtons();
                        updatePointData(allDone);
                    }
                }
            });
        }

        Button buttonNext = (Button)findViewById(R.id.buttonNext);
        if(buttonNext != null) {
            buttonNext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The next handler adds 1 to the index with no bound check of its own;
                    // updateNextPrevButtons disables the button at the end of the list.
                    if (_all_points != null) {
                        int myIndex = getPointIndex();
                        SurveyObject object = (SurveyObject) _all_points.get(myIndex + 1);
                        _object = object;

                        updateNextPrevButtons();
                        updatePointData(allDone);
                    }
                }
            });
        }

        updateNextPrevButtons();

        // The coordinate fields and the system spinner are built only for a single survey point;
        // every other case hides the coordinate rows.
        if (_objectType == SurveyObject.EObjectType.OBJECT_POINT && _object != null && _object instanceof SurveyPoint) {
            SurveyPoint surveyPoint = (SurveyPoint) _object;
            setCoordinates(surveyPoint);

            Spinner spinner = (Spinner) findViewById(R.id.spinnerCoordinateSystem);

            CSFavorites favorites = CSFavorites.getInstance();
            _cses = favorites.getUserCSIDs();
            ArrayList<String> adapterData = new ArrayList<String>();
            // Ids the favorites cannot resolve are removed from _cses, and i steps back so the
            // element that shifted into place is not skipped. This keeps spinner positions aligned
            // with _cses.
            for (int i = 0; i < _cses.size(); i++) {
                CSGUID csid = (CSGUID) _cses.get(i);
                CS cs = favorites.findOrAddCSFavorite(csid);
                if (cs != null)
                    adapterData.add(cs.name);
                else {
                    _cses.remove(i);
                    i--;
                }
            }

            setSpinnerAdapter(spinner, adapterData);

            CSGUID csid_cws = ConvertAndFormat.getInstance().getCWS().csid;
            // Stays -1 when the current CWS is not among the favorites.
            int selectedItem = -1;
            for (int i = 0; i < _cses.size(); i++) {
                CSGUID csid = (CSGUID) _cses.get(i);
                if (csid_cws.equals(csid)) {
                    selectedItem = i;
                    break;
                }
            }

            // The flag swallows the callback that setSelection triggers. Later selections show the
            // point in the chosen system and then restore the previous CWS, so the shared
            // ConvertAndFormat setting ends as it was.
            systemSetFirstTime = true;
            spinner.setSelection(selectedItem);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (systemSetFirstTime) {
                        systemSetFirstTime = false;
                    }
                    else {
                        if (_object != null && _object instanceof SurveyPoint) {
                            SurveyPoint surveyPoint = (SurveyPoint) _object;

                            ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
                            CSGUID csid_cws_old = convertAndFormat.getCWS().csid;
                            convertAndFormat.setCWS((CSGUID) _cses.get(position));
                            setCoordinates(surveyPoint);
                            convertAndFormat.setCWS(csid_cws_old);
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    return;
                }
            });
        }
        else {
            View tableRowCoordinate = findViewById(R.id.tableRow4);
            View tableRowCoordinateWritable = findViewById(R.id.tableRow5);
            View tableRowCoordinatesCombo = findViewById(R.id.tableRow6);
            View tableRowCoordinatesTypes = findViewById(R.id.tableRow5A);
            View layoutCoordinateTypes = findViewById(R.id.layoutCoordinateTypes);

            if (tableRowCoordinate != null)
                tableRowCoordinate.setVisibility(View.GONE);
            if (tableRowCoordinateWritable != null)
                tableRowCoordinateWritable.setVisibility(View.GONE);
            if (tableRowCoordinatesCombo != null)
                tableRowCoordinatesCombo.setVisibility(View.GONE);
            if (tableRowCoordinatesTypes != null)
                tableRowCoordinatesTypes.setVisibility(View.GONE);
            if (layoutCoordinateTypes != null)
                layoutCoordinateTypes.setVisibility(View.GONE);
        }
        if (_isManyPoints) {
            // Batch mode shows a common antenna only when every point matches the first one in id
            // and slant flag, and within 0.001 in height and offset; the offset is not compared
            // for slant points. Heights 1.500 and 1.5004 match, while 1.50 and 1.51 give an empty
            // antenna. This step is skipped after an antenna change, and on a later resume that
            // already has an antenna.
            if (!_isAntennaChanged && (allDone == false || _antenna == null)) {
                String antennaID_initial = ((SurveyObject) _points.get(0)).antenna_id;
                double antennaHeight_initial = ((SurveyObject) _points.get(0)).antenna_height;
                boolean isSlant_initial = ((SurveyObject) _points.get(0)).isAntennaHeightSlant;
                double antennaOffset_initial = ((SurveyObject) _points.get(0)).antenna_vertical_offset;

                boolean isSame = true;
                for (ListItem point_y : (ArrayList<ListItem>) _points) {
                    SurveyObject pointData = (SurveyObject) point_y;

                    String antennaID = pointData.antenna_id;
                    double antennaHeight = pointData.antenna_height;
                    boolean isSlant = pointData.isAntennaHeightSlant;
                    double antennaOffset = pointData.antenna_vertical_offset;

                    double delta_antennaHeight = antennaHeight_initial - antennaHeight;
                    double delta_antennaOffset = 0;
                    if (!pointData.isAntennaHeightSlant)
                        delta_antennaOffset = antennaOffset_initial - antennaOffset;

                    if (!antennaID_initial.equals(antennaID) || Math.abs(delta_antennaHeight) > 0.001 ||
                            isSlant_initial != isSlant || Math.abs(delta_antennaOffset) > 0.001) {
                        isSame = false;
                        break;
                    }
                }
                _altitude = 0;
                if (isSame)
                    _antenna = new AntennaData(antennaID_initial, antennaHeight_initial, isSlant_initial, antennaOffset_initial);
                else
                    _antenna = new AntennaData("", 0, false, 0.0f);
            }
        }

        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
        if (_antenna != null) {
            // Only a first fill clears the change flag, so an antenna chosen before a later resume
            // still counts when saving.
            if (!allDone)
                _isAntennaChanged = false;
            setAntennaText();
        }

        // Single mode builds the info, RTPK, base and coordinate-type buttons; batch mode shows
        // only a count and a coordinate list.
        if (!_isManyPoints) {
            Button buttonRTKBase = (Button)findViewById(R.id.buttonRTKBase);
            Button buttonPointInfo = (Button)findViewById(R.id.buttonSurveyInfo);
            Button buttonRTPK = (Button)findViewById(R.id.buttonRTPK);

            String solutionTypeText = "";
            String occTime = "";
            String horRMS = "";
            String vertRMS = "";
            String satsAny = "";
            String dop = "";
            if (_objectType == SurveyObject.EObjectType.OBJECT_POINT && _object != null) {
                SurveyPoint surveyPoint = (SurveyPoint) _object;
                if (_object != null)
                    solutionTypeText = __("Solution:") + GPSEpoch.solutionTypeToString(surveyPoint.position.solution_type);

                // For a fixed solution with RTK engines, the engine count is appended in
                // parentheses, for example (2).
                if (solutionTypeText.length() > 0 && surveyPoint.position != null && surveyPoint.position.isFix() && surveyPoint.position.numberOfRTKEngines > 0)
                    solutionTypeText += "(" + surveyPoint.position.numberOfRTKEngines + ")";

                // Occupation shows the total epochs, then accepted plus rejected in parentheses:
                // 10(8+2).
                if (_object != null)
                    occTime = __("Occ.time:") + surveyPoint.total_epoch_count + "(" + surveyPoint.accepted_epoch_count + "+" + surveyPoint.rejected_epoch_count + ")" + __("epochs");
                if (_object != null)
                    horRMS = __("H.RMS:") + convertAndFormat.heightToStringWithUnits(surveyPoint.position.rms_h);
                if (_object != null)
                    vertRMS = __("V.RMS:") + convertAndFormat.heightToStringWithUnits(surveyPoint.position.rms_v);

                // satellites: GPS + GLONASS + Galileo + BeiDou
                if (_object != null)
                    satsAny = __("Sats:") + surveyPoint.position.number_of_GPS
                    + "+" + surveyPoint.position.number_of_GLONASS
                    + "+" + surveyPoint.position.number_of_GAL
                    + "+" + surveyPoint.position.number_of_BDU;

                // PDOP here is the square root of HDOP squared plus VDOP squared: HDOP 0.6 and
                // VDOP 0.8 give 1.000.
                double dopHV = 0;
                if (_object != null) {
                    double hdop = surveyPoint.position.hdop;
                    double vdop = surveyPoint.position.vdop;
                    double pdop = Math.sqrt(hdop * hdop + vdop * vdop);
                    dopHV = pdop;
                }

                if (_object != null)
                    dop = String.format(Locale.ROOT, "PDOP:%.3f (HDOP:%.3f, VDOP:%.3f, TDOP:%.3f)", dopHV, surveyPoint.position.hdop, surveyPoint.position.vdop, surveyPoint.position.tdop);
            }
            else {
                if (_object != null)
                    occTime = __("Time:") + _object.starttime + "-" + _object.endtime;
            }

            // The info text has three lines: solution and RMS, then occupation and satellites,
            // then DOP. For a trajectory only the time line has content.
            String bText = solutionTypeText + " " + horRMS + " " + vertRMS + "\n" + occTime + " " + satsAny + "\n" + dop;

            if (buttonPointInfo != null) {
                buttonPointInfo.setText(bText);
                buttonPointInfo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        systemSetFirstTime = true;
                        // The info, RTPK and base buttons set the spinner flag before opening
                        // their screens, and pass the object's name or the base dbid as the key.
                        Intent intent = new Intent(SurveyPointActivity.this, SurveyPointSurveyInfoActivity.class);
                        intent.putExtra("SurveyPointDbid", _object.name);
                        startActivityForResult(intent, 101);
                    }
                });
            }

            if (buttonRTPK != null) {
                buttonRTPK.setVisibility((_object != null && _object.RTPK != null && _object.RTPK.length() > 0) ? View.VISIBLE : View.GONE);

                // Compares the point with its RTPK coordinate in the current grid. D is the
                // horizontal distance and dN, dE are the grid differences, so dN 0.03 and dE 0.04
                // give D 0.05; dH subtracts the antenna full height from the RTPK height first.
                if (_object != null && _object.RTPK != null && _object.RTPK.length() > 0) {
                    String rtpkSolutionTypeText = _object.getRTPKSolutionType();
                    Coordinate coordinateCWS = _object.getRTPKCoordinate();
                    String rtpkCoordinateText = "";

                    boolean isRPTKCoordinateOK = false;
                    if (coordinateCWS != null) {
                        isRPTKCoordinateOK = convertAndFormat.toCWSGrid(coordinateCWS);

                        if (isRPTKCoordinateOK && _object != null && _objectType == SurveyObject.EObjectType.OBJECT_POINT) {
                            SurveyPoint currentPoint = (SurveyPoint)_object;
                            Coordinate coordinateCurrent = currentPoint.getCoordinateClone();
                            if (coordinateCurrent != null) {
                                isRPTKCoordinateOK = convertAndFormat.toCWSGrid(coordinateCurrent);
                                if (isRPTKCoordinateOK) {
                                    double delta_n = coordinateCurrent.n() - coordinateCWS.n();
                                    double delta_e = coordinateCurrent.e() - coordinateCWS.e();

                                    // The full height is the vertical derived from slant for a
                                    // slant antenna, otherwise height plus vertical offset; it is
                                    // zero with no antenna.
                                    double antennaFullHeight = 0;
                                    if (_antenna != null) {
                                        AntennaDB antennaDB = AntennaDB.getInstance();
                                        AntennaParameters antennaParameters = antennaDB.getParametersForAntenna(_antenna.antennaID);
                                        if (_antenna.isSlant)
                                            antennaFullHeight = antennaParameters.computeVerticalFromSlant(_antenna.antennaHeight);
                                        else
                                            antennaFullHeight = _antenna.antennaHeight + _antenna.antennaVerticalOffset;
                                    }

                                    double delta_h = coordinateCurrent.h() - (coordinateCWS.h() - antennaFullHeight);

                                    double distance = Math.sqrt(delta_n * delta_n + delta_e * delta_e);
                                    rtpkCoordinateText = __("D=") + convertAndFormat.heightToStringWithUnits(distance);
                                    rtpkCoordinateText += " " + __("dN=") + convertAndFormat.heightToStringWithUnits(delta_n);
                                    rtpkCoordinateText += " " + __("dE=") + convertAndFormat.heightToStringWithUnits(delta_e);
                                    rtpkCoordinateText += " " + __("dH=") + convertAndFormat.heightToStringWithUnits(delta_h);
                                }
                            }
                        }
                    }

                    rtpkSolutionTypeText = "RTPK " + rtpkSolutionTypeText;
                    String buttonRTPKText = rtpkSolutionTypeText + "\n" + rtpkCoordinateText;
                    buttonRTPK.setText(buttonRTPKText);
                    buttonRTPK.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            systemSetFirstTime = true;
                            Intent intent = new Intent(SurveyPointActivity.this, SurveyPointRTPKActivity.class);
                            intent.putExtra("SurveyPointDbid", _object.name);
                            startActivityForResult(intent, 103);
                        }
                    });
                }
            }

            // The base distance is the 3D grid distance from point to base: dN 3, dE 4 and dH 0
            // give 5. It stays empty for a trajectory, or when either conversion fails.
            String rtkBaseCoordinateText = "";
            if (_object != null && _object.base != null) {
                Coordinate coordinateCWS = null;
                if (_objectType == SurveyObject.EObjectType.OBJECT_POINT) {
                    SurveyPoint currentPoint = (SurveyPoint) _object;
                    coordinateCWS = currentPoint.getCoordinateClone();
                }
                Coordinate coordinateBase = Coordinate.WGS84Coordinate(_object.base.latitude, _object.base.longitude, _object.base.altitude);

                boolean isBaseCoordinateOK = false;
                if (coordinateCWS != null) {
                    isBaseCoordinateOK = convertAndFormat.toCWSGrid(coordinateCWS) && convertAndFormat.toCWSGrid(coordinateBase);

                    if (isBaseCoordinateOK) {
                        double delta_n = coordinateCWS.n() - coordinateBase.n();
                        double delta_e = coordinateCWS.e() - coordinateBase.e();
                        double delta_h = coordinateCWS.h() - coordinateBase.h();

                        double distance = Math.sqrt(delta_n * delta_n + delta_e * delta_e + delta_h * delta_h);

                        rtkBaseCoordinateText = convertAndFormat.heightToStringWithUnits(distance);
                    }
                }
            }

            if (buttonRTKBase != null) {
                buttonRTKBase.setVisibility((_object != null && _object.base != null) ? View.VISIBLE : View.GONE);
                if (_object != null && _object.base != null) {
                    String rtkBaseNameText = __("Base:") + _object.base.name;
                    rtkBaseNameText += " " + __("Base dist:") + rtkBaseCoordinateText;
                    String rtkHybridRTKfileText = "";
                    if (_object != null && _object.hybridRTKFilename != null && _object.hybridRTKFilename.length() > 0) {
                        rtkHybridRTKfileText = "\n" + __("Hybrid RTK:") + _object.hybridRTKFilename;
                    }

                    String buttonRTKBaseText = rtkBaseNameText + rtkHybridRTKfileText;
                    buttonRTKBase.setText(buttonRTKBaseText);
                    buttonRTKBase.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            systemSetFirstTime = true;
                            Intent intent = new Intent(SurveyPointActivity.this, RTKBaseActivity.class);
                            intent.putExtra("RTKBaseId", _object.base.dbid);
                            startActivityForResult(intent, 102);
                        }
                    });
                }
            }

            // WGS84 starts selected (gray). Each type button redraws the fields from one source,
            // turns itself gray and turns the others white.
            Button buttonCoordWGS84 = (Button) findViewById(R.id.buttonCoordinateWgs84);
            Button buttonCoordOrigin = (Button) findViewById(R.id.buttonCoordinateOrigin);
            Button buttonCoordNEH = (Button) findViewById(R.id.buttonCoordinateNEH);
            Button buttonCoordQGrid = (Button) findViewById(R.id.buttonCoordinateQGrid);
            buttonCoordWGS84.setHighlightColor(Color.BLUE);
            buttonCoordOrigin.setHighlightColor(Color.BLUE);
            buttonCoordNEH.setHighlightColor(Color.BLUE);
            buttonCoordQGrid.setHighlightColor(Color.BLUE);

            // Stays false unless the point has an origin or NEH coordinate; in that case the
            // WGS84, origin and NEH buttons are disabled and hidden below.
            boolean isNeth = false;
            if (_objectType == SurveyObject.EObjectType.OBJECT_POINT && _object != null) {
                SurveyPoint point = (SurveyPoint)_object;
                if (point.position != null && (point.position.isHasOriginCoordinate() || point.position.isHasNEHCoordinate())) {
                    buttonCoordWGS84.setEnabled(true);

                    buttonCoordOrigin.setEnabled(point.position.isHasOriginCoordinate());
                    buttonCoordNEH.setEnabled(point.position.isHasNEHCoordinate());

                    buttonCoordWGS84.setVisibility(View.VISIBLE);
                    buttonCoordOrigin.setVisibility(point.position.isHasOriginCoordinate() ? View.VISIBLE : View.GONE);
                    buttonCoordNEH.setVisibility(point.position.isHasNEHCoordinate() ? View.VISIBLE : View.GONE);

                    buttonCoordWGS84.setBackgroundColor(Color.GRAY);
                    buttonCoordOrigin.setBackgroundColor(Color.WHITE);
                    buttonCoordNEH.setBackgroundColor(Color.WHITE);
                    buttonCoordQGrid.setBackgroundColor(Color.WHITE);

                    boolean hasQGrid = isHasQGrid(point);
                    buttonCoordQGrid.setVisibility(hasQGrid ? View.VISIBLE : View.GONE);

                    buttonCoordWGS84.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (_object != null && _objectType == SurveyObject.EObjectType.OBJECT_POINT && _object instanceof SurveyPoint) {
                                SurveyPoint surveyPoint = (SurveyPoint) _object;
                                setCoordinates(surveyPoint);

                                Button b_blh = (Button) findViewById(R.id.buttonCoordinateWgs84);
                                Button b_origin = (Button) findViewById(R.id.buttonCoordinateOrigin);
                                Button b_neth = (Button) findViewById(R.id.buttonCoordinateNEH);
                                b_blh.setBackgroundColor(Color.GRAY);
                                b_origin.setBackgroundColor(Color.WHITE);
                                b_neth.setBackgroundColor(Color.WHITE);
                                buttonCoordQGrid.setBackgroundColor(Color.WHITE);
                            }
                        }
                    });

                    if (point.position.isHasOriginCoordinate()) {
                        buttonCoordOrigin.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                if (_object != null && _objectType == SurveyObject.EObjectType.OBJECT_POINT && _object instanceof SurveyPoint) {
                                    SurveyPoint surveyPoint = (SurveyPoint)_object;

                                    ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
                                    Coordinate coordinateOrigin = surveyPoint.position.getOriginCoordinateLatLon();
                                    // The origin coordinate goes through toCWS before display,
                                    // while the NEH view shows its coordinate without conversion.
                                    convertAndFormat.toCWS(coordinateOrigin);
                                    setCoordinateControls(coordinateOrigin);

                                    Button b_blh = (Button) findViewById(R.id.buttonCoordinateWgs84);
                                    Button b_origin = (Button) findViewById(R.id.buttonCoordinateOrigin);
                                    Button b_neth = (Button) findViewById(R.id.buttonCoordinateNEH);
                                    b_blh.setBackgroundColor(Color.WHITE);
                                    b_origin.setBackgroundColor(Color.GRAY);
                                    b_neth.setBackgroundColor(Color.WHITE);
                                    buttonCoordQGrid.setBackgroundColor(Color.WHITE);
                                }
                            }
                        });
                    }
                    if (point.position.hasNEH) {
                        buttonCoordNEH.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                if (_object != null && _objectType == SurveyObject.EObjectType.OBJECT_POINT && _object instanceof SurveyPoint) {
                                    SurveyPoint surveyPoint = (SurveyPoint)_object;

                                    ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
                                    Coordinate coordinateNEH = surveyPoint.position.getCoordinateNEH();
                                    setCoordinateControls(coordinateNEH);

                                    Button b_blh = (Button) findViewById(R.id.buttonCoordinateWgs84);
                                    Button b_origin = (Button) findViewById(R.id.buttonCoordinateOrigin);
                                    Button b_neth = (Button) findViewById(R.id.buttonCoordinateNEH);
                                    b_blh.setBackgroundColor(Color.WHITE);
                                    b_origin.setBackgroundColor(Color.WHITE);
                                    b_neth.setBackgroundColor(Color.GRAY);
                                    buttonCoordQGrid.setBackgroundColor(Color.WHITE);
                                }
                            }
                        });
                    }

                    if (hasQGrid) {
                        buttonCoordQGrid.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                if (_object != null && _objectType == SurveyObject.EObjectType.OBJECT_POINT && _object instanceof SurveyPoint) {
                                    SurveyPoint surveyPoint = (SurveyPoint) _object;

                                    ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
                                    double qgrid[] = getQGridNEH(surveyPoint);
                                    double qgrid_blh[] = getQGridBLH(surveyPoint);

                                    Coordinate coordinateNEH = null;
                                    // The QGrid view prefers NEH plus the NEH offsets and falls
                                    // back to lat/lon plus the BLH offsets. If neither applies,
                                    // the fields and button colors stay unchanged.
                                    if (surveyPoint.position.hasNEH && qgrid != null) {
                                        coordinateNEH = surveyPoint.position.getCoordinateNEH();
                                        coordinateNEH.setN(coordinateNEH.n() + qgrid[0]);
                                        coordinateNEH.setE(coordinateNEH.e() + qgrid[1]);
                                        coordinateNEH.setH(coordinateNEH.h() + qgrid[2]);
                                    }
                                    else if (surveyPoint.position.isHasBLHCoordinate() && qgrid_blh != null) {
                                        coordinateNEH = surveyPoint.position.getCoordinateLatLon();
                                        coordinateNEH.setLat(coordinateNEH.lat() + qgrid_blh[0]);
                                        coordinateNEH.setLon(coordinateNEH.lon() + qgrid_blh[1]);
                                        coordinateNEH.setAlt(coordinateNEH.alt() + qgrid_blh[2]);
                                    }

                                    if (coordinateNEH != null) {
                                        setCoordinateControls(coordinateNEH);

                                        Button b_blh = (Button) findViewById(R.id.buttonCoordinateWgs84);
                                        Button b_origin = (Button) findViewById(R.id.buttonCoordinateOrigin);
                                        Button b_neth = (Button) findViewById(R.id.buttonCoordinateNEH);
                                        b_blh.setBackgroundColor(Color.WHITE);
                                        b_origin.setBackgroundColor(Color.WHITE);
                                        b_neth.setBackgroundColor(Color.WHITE);
                                        buttonCoordQGrid.setBackgroundColor(Color.GRAY);
                                    }
                                }
                            }
                        });
                    }

                    isNeth = true;
                }
            }

            if (!isNeth) {
                buttonCoordWGS84.setEnabled(false);
                buttonCoordOrigin.setEnabled(false);
                buttonCoordNEH.setEnabled(false);

                buttonCoordWGS84.setVisibility(View.GONE);
                buttonCoordOrigin.setVisibility(View.GONE);
                buttonCoordNEH.setVisibility(View.GONE);
            }
        }
        else {
            Button buttonPointInfo = (Button)findViewById(R.id.buttonSurveyInfo);
            // The batch info button reads, for example, 4 points; the list below shows each
            // point's coordinates and is sized to fit its rows.
            String allPoints = String.format(__("%d points"), _points.size());
            buttonPointInfo.setText(allPoints);

            ListView listViewCoords = (ListView)findViewById(R.id.listViewCoords);
            listViewCoords.setAdapter(new SurveyPointsCoordinateAdapter(this, R.layout.list_survey_point_coordinate_average, _points));
            setListViewHeightBasedOnChildren(listViewCoords);
        }

        Button buttonAntenna = (Button)findViewById(R.id.buttonAntenna);
        buttonAntenna.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                systemSetFirstTime = true;
                // The antenna reaches the antenna screen through a static setter rather than the
                // intent; request 100 brings the result back to onActivityResult.
                SurveyPointAntennaActivity.setAntenna(_antenna);

                Intent intent = new Intent(SurveyPointActivity.this, SurveyPointAntennaActivity.class);
                startActivityForResult(intent, 100);
            }
        });
    }
}
