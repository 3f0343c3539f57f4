/*
 * Edits either one design point or a batch of them, taking its inputs from the launching intent
 * and persisting through JobDB. onResume resolves which points to show, fills the fields on the
 * first resume only, and marks the intent with AllDone so later resumes keep the user's edits.
 * Saving runs through onApply: the single-point path validates the name, re-parses the coordinates
 * in the spinner's system when they are new or were edited, then stores or updates the point. The
 * batch path asks for confirmation and writes description, code and layer to every point. The
 * shared ConvertAndFormat working system is switched for display or parsing and restored
 * afterwards.
 */
package com.eldenia.storage.gui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyObject;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.filters.DegreeInputFilter;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.Iterator;

public class DesignPointActivity extends JavadActivity {

    /**
     * Name of the existing point being edited; set only when no initial coordinates came in the
     * intent, so it stays null for a point created from InitX/InitY/InitZ.
     */
    public String _initialPointName;
    /**
     * Strings last written into the three coordinate fields by setCoordinates; savePoint compares
     * the fields against them to tell whether the user edited the coordinates.
     */
    public String [] _initialPointCoordinates;
    /**
     * Point shown in single mode: the loaded point, a new unsaved point built from initial
     * coordinates, or null when the name was not found.
     */
    public DesignPoint _point;
    public boolean _isNewPoint;
    public boolean _isManyPoints;
    /**
     * Points resolved from the PointNames extra; names JobDB does not find are dropped.
     */
    public ArrayList _points;
    /**
     * Coordinate system ids kept index-aligned with the spinner entries, so a spinner position
     * indexes this list directly.
     */
    public ArrayList _cses;
    /**
     * Makes the spinner listener ignore its first selection callback after being installed, so
     * only user choices redisplay the coordinates.
     */
    public boolean   _isFirstTime;
    public LayerHandler _layerHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_design_point);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.survey_point);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean onActionDeletePoint;

        onActionDeletePoint = item.getItemId() == R.id.action_delete_point;
        // Deletion needs a known initial name, so a point opened from initial coordinates (null
        // name) cannot be deleted here.
        if (onActionDeletePoint && _initialPointName != null && _initialPointName.length() > 0) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert
                    .setTitle(R.string.action_delete_point)
                    .setMessage(String.format(__("Do you want to delete %s"), _initialPointName))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            JobDB jobDB = JobDB.getInstance();
                            DesignPoint point;

                            // When the point is found, the activity closes whether or not the
                            // delete succeeded; the toast appears only on success.
                            point = jobDB.findDesignPoint(_initialPointName);
                            if (point != null) {
                                if (jobDB.deleteDesignPoint(point)) {
                                    showToastLong(String.format(__("Point %s has been deleted."), _initialPointName));
                                }
                                finish();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // do nothing
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            if (item.getItemId() == R.id.action_show_on_map) {
                // onApply(false) saves without finishing; in batch mode it returns false after
                // showing its dialog, so nothing below runs.
                if (onApply(false)) {
                    String pointName = (_point != null ? _point.getName() : null);

                    if (pointName != null) {
                        Intent returnIntent = new Intent();

                        returnIntent.putExtra("PointName", pointName);
                        returnIntent.putExtra("PointType", "design");
                        // Result code 4 lets the caller tell show-on-map apart from a plain save,
                        // which returns RESULT_OK (-1).
                        setResult(4, returnIntent);
                    }
                    finish();
                }
            }
        }
        // The base handler runs for every item, including after the delete dialog has been shown.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_delete_point);

        // A new point has nothing stored to delete or show, so both actions are removed.
        if (item != null && _isNewPoint) {
            menu.removeItem(R.id.action_delete_point);
            menu.removeItem(R.id.action_show_on_map);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onResume() {

        super.onResume();

        String pointName = "", pointDescription = "";
        JobDB jobDB = JobDB.getInstance();
        Intent intent = getIntent();
        DesignPoint point;
        boolean allDone;

        // Get if point should be added (new), point names or inited data from intent.
        _isNewPoint = true;
        // Without the extra the point is treated as new.
        if  (intent.hasExtra("IsNewPoint")) {
            _isNewPoint = intent.getBooleanExtra("IsNewPoint", false);
        }
        // Present only on resumes after the first, because the end of this method adds it to the
        // intent.
        allDone = intent.hasExtra("AllDone");
        _isManyPoints = false;
        // Batch mode: the fields below apply to every resolved point.
        if (intent.hasExtra("PointNames")) {
            ArrayList pointNames = intent.getStringArrayListExtra("PointNames");

            _points = new ArrayList<>();
            for (Object pn : pointNames) {
                point = jobDB.findDesignPoint((String)pn);
                if (point != null) {
                    _points.add(point);
                }
            }
            _isManyPoints = true;
        }

        // layer handling
        _layerHandler = new LayerHandler(this);
        // A new handler is built on each resume before any layer is selected.
        _layerHandler.onResume();
        // The layer row is visible only when JMTBranches.isPeterUI() is true.
        findViewById(R.id.tableRowLayer).setVisibility(JMTBranches.isPeterUI() ? View.VISIBLE : View.GONE);

        if (!_isManyPoints) {
            if (intent.hasExtra("PointName")) {
                pointName = intent.getStringExtra("PointName");
                // A null or empty name falls back to an empty string so a name is generated below.
                if (pointName == null || pointName.length() <= 0) {
                    pointName = "";
                }
            }
            if (pointName.length() == 0) {
                // With no name given, JobDB proposes the next free design point name starting from
                // "1".
                pointName = jobDB.generateNextDesignPointNameForAdd("1");
            }
            // Any one of the three extras creates a new, unsaved point in the current working
            // system; missing axes stay 0, so InitX=10 and InitZ=5 give (10, 0, 5).
            if (intent.hasExtra("InitX") || intent.hasExtra("InitY") || intent.hasExtra("InitZ")) {
                CSGUID csid = ConvertAndFormat.getInstance().getCWS().csid;
                Coordinate coordinate = new Coordinate(csid, 0d, 0d, 0d);
                double value;

                if (intent.hasExtra("InitX")) {
                    value = intent.getDoubleExtra("InitX", 0d);
                    coordinate.c[0] = value;
                }
                if (intent.hasExtra("InitY")) {
                    value = intent.getDoubleExtra("InitY", 0d);
                    coordinate.c[1] = value;
                }
                if (intent.hasExtra("InitZ")) {
                    value = intent.getDoubleExtra("InitZ", 0d);
                    coordinate.c[2] = value;
                }
                point = new DesignPoint();
                point.name = jobDB.generateNextPointName(pointName);
                point.setCoordinates(coordinate);
            } else {
                // An existing point is looked up by name; if it is not found, point stays null and
                // the fields show empty text and zero coordinates.
                _initialPointName = pointName;
                point = jobDB.findDesignPoint(pointName);
            }
            _point = point;

            // Fields are filled only on the first resume so user edits survive later resumes.
            if (!allDone) {
                pointDescription = (point != null ? point.description : "");
                String pointCode = (point != null ? point.code : "");

                ((EditText) findViewById(R.id.editPointName)).setText(pointName);
                ((EditText) findViewById(R.id.editPointDescription)).setText(pointDescription);
                ((EditText) findViewById(R.id.editPointCode)).setText(pointCode);
                setCoordinates(point);
            }

            // coordinate system
            Spinner spinnerCoordinateSystem = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
            CSFavorites csFavorites = CSFavorites.getInstance();
            // The spinner offers the user's favourite coordinate systems.
            _cses = csFavorites.getUserCSIDs();
            ArrayList<String> coordinateSystems = new ArrayList<>();
            // Unresolvable ids are removed and i is stepped back so the element shifted into slot
            // i is not skipped: for [A, B, C] with B missing, B is removed at i=1, i drops to 0,
            // and the loop resumes at i=1 on C.
            for (int i = 0; i < _cses.size(); i++) {
                CS cs;

                cs = csFavorites.findOrAddCSFavorite((CSGUID) _cses.get(i));
                if (cs != null) {
                    coordinateSystems.add(cs.name);
                } else {
                    _cses.remove(i);
                    i--;
                }
            }
            setSpinnerAdapter(spinnerCoordinateSystem, coordinateSystems);
            CSGUID csid = ConvertAndFormat.getInstance().getCWS().csid;
            // Preselects the current working system; selection stays -1 when it is not among the
            // favourites.
            int selection = -1;

            for (int i = 0; i < _cses.size(); i++) {
                if (csid.equals(_cses.get(i))) {
                    selection = i;
                    break;
                }
            }
            _isFirstTime = true;
            spinnerCoordinateSystem.setSelection(selection);
            spinnerCoordinateSystem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The first callback after installation is skipped; later ones redisplay
                    // _point in the chosen system and restore the working system, and
                    // setCoordinates also refreshes the stored field values so a system switch
                    // alone is not counted as an edit.
                    if (_isFirstTime) {
                        _isFirstTime = false;
                    } else {
                        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
                        CSGUID saveCsid = convertAndFormat.getCWS().csid;

                        convertAndFormat.setCWS((CSGUID) _cses.get(i));
                        setCoordinates(_point);
                        convertAndFormat.setCWS(saveCsid);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // With no point the layer id 0 is passed to the handler.
            long layerId = (_point != null ? _point.layerid : 0L);

            _layerHandler.selectLayer(layerId);
        } else {
            // Hide some fields
            View tableRow4 = findViewById(R.id.tableRow4);
            View tableRow5 = findViewById(R.id.tableRow5);
            View tableRow6 = findViewById(R.id.tableRow6);
            View tableRow5A = findViewById(R.id.tableRow5A);
            View layoutCoordinateTypes = findViewById(R.id.layoutCoordinateTypes);

            if (tableRow4 != null) {
                tableRow4.setVisibility(View.GONE);
            }
            if (tableRow5 != null) {
                tableRow5.setVisibility(View.GONE);
            }
            if (tableRow6 != null) {
                tableRow6.setVisibility(View.GONE);
            }
            if (tableRow5A != null) {
                tableRow5A.setVisibility(View.GONE);
            }
            if (layoutCoordinateTypes != null) {
                layoutCoordinateTypes.setVisibility(View.GONE);
            }

            if (!allDone) {
                // Modify point name
                StringBuilder builder = new StringBuilder();

                // All names are joined with ", " into a disabled field, so batch names cannot be
                // edited.
                for (Object point2 : _points) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(((ListItem) point2).getName());
                }
                EditText editText;

                editText = findViewById(R.id.editPointName);
                editText.setEnabled(false);
                editText.setText(builder.toString());

                // Modify descriptions
                pointDescription = ((DesignPoint) _points.get(0)).getComment();
                for (ListItem point2 : (ArrayList<ListItem>) _points) {
                    if (!pointDescription.equals(point2.getComment())) {
                        pointDescription = "";
                        break;
                    }
                }
                editText = findViewById(R.id.editPointDescription);
                editText.setText(pointDescription);

                // Modify codes
                String pointCode = ((DesignPoint) _points.get(0)).getCode();
                for (ListItem point2 : (ArrayList<ListItem>) _points) {
                    if (!pointCode.equals(point2.getCode())) {
                        pointCode = "";
                        break;
                    }
                }
                editText = findViewById(R.id.editPointCode);
                editText.setText(pointCode);

                // Modify coordinates
                DesignPointsCoordinateAdapter adapter;
                ListView listViewCoords;

                listViewCoords = findViewById(R.id.listViewCoords);
                adapter = new DesignPointsCoordinateAdapter(this, R.layout.list_survey_point_coordinate_average, _points);
                listViewCoords.setAdapter(adapter);
                // The list height is set to fit its rows.
                setListViewHeightBasedOnChildren(listViewCoords);
            }

            // layer handling
            Iterator points;
            // Finds a non-zero layer common to all points, ignoring points with layer 0: layers 0,
            // 3, 3 give 3, while 3 and 5 conflict, reset to 0 and drop the selection.
            long layerId = 0L;

            points = _points.iterator();
            while (points.hasNext()) {
                ListItem point2 = (ListItem) points.next();

                if (point2 instanceof SurveyObject) {
                    SurveyObject surveyObject = (SurveyObject) point2;
                    long layerid = surveyObject.layerid;

                    if (layerid != 0) {
                        if (layerId == 0) {
                            layerId = layerid;
                        } else {
                            if (layerId != layerid) {
                                layerId = 0L;
                                break;
                            }
                        }
                    }
                }
            }
            if (layerId != 0L) {
                _layerHandler.selectLayer(layerId);
            } else {
                _layerHandler.dropLayerSelection();
            }
        }

        // OK and Cancel are shown only for new points; existing points are saved through the back
        // key.
        View tableLayoutOKCancel = findViewById(R.id.tableLayoutOKCancel);

        if (tableLayoutOKCancel != null) {
            tableLayoutOKCancel.setVisibility(_isNewPoint ? View.VISIBLE : View.GONE);
        }
        if (_isNewPoint) {
            Button button;

            button = (Button) findViewById(R.id.buttonApply);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Apply goes through onBackPressed, so it saves and closes only when
                        // validation passes.
                        onBackPressed();
                    }
                });
            }
            button = (Button) findViewById(R.id.buttonCancel);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel calls the base back handler directly, leaving without saving.
                        DesignPointActivity.super.onBackPressed();
                    }
                });
            }
        }
        // The soft keyboard is hidden on every resume.
        hideSoftKeyboard();
        if (!allDone) {
            // Written into this activity's own intent so the next onResume finds AllDone and skips
            // refilling.
            intent.putExtra("AllDone", true);
        }
    }
    /**
     * Returns an error message, or an empty string when the name is acceptable. The name is
     * trimmed and may have at most 40 chars. Character and duplicate checks run only for a new
     * point or a changed name, so saving P1 unchanged as P1 is not reported as a duplicate.
     * Apostrophe, comma, semicolon and double quote are rejected.
     */
    public String checkPointName() {
        String pointName = ((EditText) findViewById(R.id.editPointName)).getText().toString().trim();
        boolean wrongNameChar = false;

        if (pointName.length() == 0) {
            return __("Point name is empty!");
        }
        if (pointName.length() > 40) {
            return __("Point name is too long!\nLimit it up to 40 chars, please");
        }
        if (_isNewPoint || !pointName.equals(_initialPointName)) {
            // check point name
            for (int i = 0; i < pointName.length(); i++)
                if (pointName.charAt(i) == (char) 39 ||
                        pointName.charAt(i) == ',' ||
                        pointName.charAt(i) == ';' ||
                        pointName.charAt(i) == (char) 34) {
                    wrongNameChar = true;
                    break;
                }
            if (wrongNameChar) {
                return __("Wrong char in point name!");
            }
            else {
                // A name already used by any design point is rejected.
                if (JobDB.getInstance().findDesignPoint(pointName) != null) {
                    return String.format(__("Point %s already exists!"), pointName);
                }
            }
        }
        return "";
    }
    @Override
    public void onBackPressed() {
        // The activity closes only when saving succeeds; batch mode returns false and leaves
        // closing to its dialog.
        if (onApply(true)) {
            super.onBackPressed();
        }
    }
    /**
     * Chooses the batch or single-point save; doFinish matters only to the single-point path.
     */
    public boolean onApply(boolean doFinish) {
        boolean result = true;

        if (_isManyPoints) {
            result = savePoints();
        } else {
            result = savePoint(doFinish);
        }
        return result;
    }
    public boolean savePoint(boolean doFinish) {
        String pointName = ((EditText) findViewById(R.id.editPointName)).getText().toString();
        String errMsg = checkPointName();

        // On an invalid name the toast shows the message and nothing is stored.
        if (errMsg != null && errMsg.length() > 0) {
            showToastLong(errMsg);
            return false;
        }

        JobDB jobDB = JobDB.getInstance();
        // Edits the stored object found under the initial name; otherwise a new object is filled.
        DesignPoint point = jobDB.findDesignPoint(_initialPointName);

        if (point == null) {
            point = new DesignPoint();
        }
        // An existing point keeps the database id and selection state of the loaded point.
        if (!_isNewPoint && _point != null) {
            point.dbid = _point.dbid;
            point.setSelected(_point.isSelected());
        }
        point.name = pointName;
        point.description = ((EditText) findViewById(R.id.editPointDescription)).getText().toString();
        point.code = ((EditText) findViewById(R.id.editPointCode)).getText().toString();
        // The point takes the layer currently chosen in the layer handler.
        if (point.layerid != _layerHandler._currentLayer) {
            point.layerid = _layerHandler._currentLayer;
        }

        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
        String[] coordinatesStr = new String[3];
        boolean modifyCoordinates;
        EditText editText1, editText2, editText3;

        modifyCoordinates = false;

        editText1 = ((EditText) findViewById(R.id.editPointNorth));
        editText2 = ((EditText) findViewById(R.id.editPointEast));
        editText3 = ((EditText) findViewById(R.id.editPointHeight));
        coordinatesStr[0] = editText1.getText().toString();
        coordinatesStr[1] = editText2.getText().toString();
        coordinatesStr[2] = editText3.getText().toString();
        // Coordinates count as edited when any field differs from the text setCoordinates wrote;
        // if that text was never recorded, they count as unedited.
        if  (
                _initialPointCoordinates != null && _initialPointCoordinates.length == 3  &&
                    (!_initialPointCoordinates[0].equals(coordinatesStr[0]) ||
                    !_initialPointCoordinates[1].equals(coordinatesStr[1]) ||
                    !_initialPointCoordinates[2].equals(coordinatesStr[2])) ) {
            modifyCoordinates = true;
        }
        // An existing point with untouched fields keeps its loaded coordinate, so it is not
        // re-parsed from its formatted text.
        if (!_isNewPoint && !modifyCoordinates) {
            if (_point != null) {
                point.setCoordinates(_point.getCoordinate());
            }
        } else {
            Coordinate coordinate;

            Spinner spinnerCoordinateSystem = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
            int coordinateSystemPosition = spinnerCoordinateSystem.getSelectedItemPosition();
            CSGUID saveCsid;

            // Fields are parsed in the system chosen in the spinner, with the working system
            // switched for the parse and restored afterwards; with no valid selection the
            // coordinates are not set.
            if (coordinateSystemPosition >= 0 && coordinateSystemPosition < _cses.size()) {
                saveCsid = convertAndFormat.getCWS().csid;
                convertAndFormat.setCWS((CSGUID) _cses.get(coordinateSystemPosition));
                coordinate = convertAndFormat.stringsToCoordinate(coordinatesStr, convertAndFormat.getCWS().csid);
                // A null parse result leaves the point's coordinates as they were.
                if (coordinate != null) {
                    convertAndFormat.toWGS84(coordinate.clone());
                    point.setCoordinates(coordinate);
                }
                convertAndFormat.setCWS(saveCsid);
            }
        }

        // A new point is stored; an existing one is updated under its initial name, which applies
        // a rename.
        if (_isNewPoint) {
            jobDB.storeDesignPoint(point);
        } else {
            jobDB.updateDesignPoint(_initialPointName, point);
        }

        // The caller receives the saved name with type "design" and RESULT_OK.
        if (doFinish) {
            Intent returnIntent = new Intent();

            returnIntent.putExtra("PointName", point.name);
            returnIntent.putExtra("PointType", "design");
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        return true;
    }
    /**
     * Applies the description and code fields to every point in the batch. With both fields empty
     * there is nothing to change and true lets the activity close. Otherwise a confirmation dialog
     * is shown and false is returned; the dialog's buttons decide whether to save and close.
     */
    public boolean savePoints() {
        String pointDescription, pointCode;
        String question = "";

        pointDescription = ((EditText) findViewById(R.id.editPointDescription)).getText().toString();
        pointCode = ((EditText) findViewById(R.id.editPointCode)).getText().toString();
        if (pointDescription.length() <= 0 && pointCode.length() <= 0)
            return true;
        // The question names only the fields that will be changed, with the number of points.
        if (pointDescription.length() == 0 && pointCode.length() > 0) {
            question = String.format(__("Do you want to set code '%1$s' for all %2$d points?"), pointCode, _points.size());
        } else if (pointDescription.length() > 0 && pointCode.length() == 0) {
            question = String.format(__("Do you want to set description '%1$s' for all %2$d points?"), pointDescription, _points.size());
        } else if (pointDescription.length() > 0 && pointCode.length() > 0) {
            question = String.format(__("Do you want to set description '%1$s' and code '%2$s' for all %3$d points?"), pointDescription, pointCode, _points.size());
        }

        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(this);
        alert.setTitle(__("Modify many points"));
        alert.setMessage(question);
        alert.setPositiveButton(__("Modify"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                int countSuccess=0, countFail=0;
                JobDB jobDB = JobDB.getInstance();
                long layerId;

                // Each element is cast to DesignPoint before the instanceof test, so every element
                // must be a DesignPoint.
                for (Object object : _points) {
                    if (pointCode.length() > 0) {
                        ((DesignPoint)object).code = pointCode;
                    }
                    if (pointDescription.length() > 0) {
                        ((DesignPoint)object).description = pointDescription;
                    }
                    // The layer is applied only when one is selected (id above 0); otherwise each
                    // point keeps its own layer.
                    layerId = _layerHandler._currentLayer;
                    if (layerId > 0) {
                        ((DesignPoint)object).layerid = layerId;
                    }
                    if  (object instanceof DesignPoint) {
                        // Each point is updated under its own name, which the batch never changes.
                        if (jobDB.updateDesignPoint(((DesignPoint)object).name, ((DesignPoint)object))) {
                            countSuccess++;
                        } else {
                            countFail++;
                        }
                    }
                }
                String infoMsg = "";

                // With 3 successes and no failures the first message is shown; with 2 successes
                // and 1 failure the mixed message is shown.
                if (countFail == 0) {
                    infoMsg = String.format(__("%d design point changed ok"), countSuccess);
                } else if (countSuccess == 0) {
                    infoMsg = String.format(__("can't change %d design points!"), countFail);
                } else {
                    infoMsg = String.format(__("%1$d changed ok\n%2$d can't be changed!"), countSuccess, countFail);
                }
                showToastShort(infoMsg);
                closeActivity();
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        // Closes without saving anything.
        alert.setNeutralButton(__("Don't modify"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                closeActivity();
                finish();
            }
        });
        // Closes only the dialog, leaving the activity open for further edits.
        alert.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Do nothing
            }
        });

        alert.show();
        return false;
    }
    /**
     * Writes the point's coordinates into the three fields in the current working system, sets the
     * axis labels for that system and the input rules for the fields. A null point shows zeros in
     * the working system.
     */
    public void setCoordinates(DesignPoint point) {

        Coordinate coordinate;
        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();

        if (point != null) {
            // A clone is converted so the stored point's coordinate is not changed by the display
            // conversion.
            coordinate = point.getCoordinate().clone();
            convertAndFormat.toCWS(coordinate);
        } else {
            coordinate = new Coordinate(convertAndFormat.getCWS().csid, 0d, 0d, 0d);
        }
        String[] coordinateTypes = convertAndFormat.getLongCoordinateNamesForCS(coordinate.csid);
        String[] coordinates = convertAndFormat.coordinateToStrings(coordinate);
        EditText editPointNorth, editPointEast, editPointHeight;
        TextView textPointNorth, textPointEast, textPointHeight;

        textPointNorth = (TextView) findViewById(R.id.textPointNorth);
        textPointEast = (TextView) findViewById(R.id.textPointEast);
        textPointHeight = (TextView) findViewById(R.id.textPointHeight);
        editPointNorth = (EditText) findViewById(R.id.editPointNorth);
        editPointEast = (EditText) findViewById(R.id.editPointEast);
        editPointHeight = (EditText) findViewById(R.id.editPointHeight);
        // Labels are set only when the system supplies at least three names; otherwise the
        // previous labels remain.
        if (coordinateTypes != null && coordinateTypes.length >= 3) {
            textPointNorth.setText(coordinateTypes[0]);
            textPointEast.setText(coordinateTypes[1]);
            textPointHeight.setText(coordinateTypes[2]);
        }
        if (coordinates != null && coordinates.length >= 3) {
            // Set filters
            editPointNorth.setFilters(new InputFilter[0]);
            editPointEast.setFilters(new InputFilter[0]);
            editPointHeight.setFilters(new InputFilter[0]);
            // Set values
            editPointNorth.setText(coordinates[0]);
            editPointEast.setText(coordinates[1]);
            editPointHeight.setText(coordinates[2]);

            // Geographic systems get degree filters, with 180 passed to the east field's filter,
            // and text input so degree notation can be typed; other systems get signed decimal
            // number input.
            if (convertAndFormat.isGeographicalCS(coordinate.csid)) {
                // Set filters & input types
                editPointNorth.setFilters(new InputFilter[]{new DegreeInputFilter()});
                editPointEast.setFilters(new InputFilter[]{new DegreeInputFilter(180)});
                editPointHeight.setFilters(new InputFilter[]{});
                editPointNorth.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                editPointEast.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            } else {
                // Set filters & input types
                editPointNorth.setFilters(new InputFilter[]{});
                editPointEast.setFilters(new InputFilter[]{});
                editPointHeight.setFilters(new InputFilter[]{});
                editPointNorth.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED |
                        InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editPointEast.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED |
                        InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            // The height field always takes signed decimal numbers, whatever the system.
            editPointHeight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED |
                    InputType.TYPE_NUMBER_FLAG_DECIMAL);

            // Remember displayed values to detect edits on save
            _initialPointCoordinates = coordinates;
        }
    }
}
