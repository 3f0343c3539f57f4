/*
 * Edits one total-station point, or a batch of them, stored in the JobDB singleton. onResume reads
 * the intent extras, loads the points, and fills the name, code and description fields, the
 * coordinate-system spinner, the photo grid and the antenna button; it then marks the intent with
 * "AllDone" so later resumes keep what the user typed. Back press and show-on-map go through
 * onApply, which calls savePoint for one point or savePoints for a batch. The antenna screen
 * (request 100) returns into onActivityResult, where modifyAntennaForObject shifts the point
 * height. Several methods briefly switch the ConvertAndFormat working coordinate system and then
 * restore it.
 */
package com.eldenia.storage.gui;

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
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.photoaudio.imagepager.PhotoImageAdapter;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.TSMarkAntenna;
import com.eldenia.storage.TSMeasurement;
import com.eldenia.storage.TSPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filters.DegreeInputFilter;
import com.eldenia.utils.list.ListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * это гл активити точки с координатами Z - то есть точек тахеометрической съемки
 * могут" отображаться двумя способами для одной или нескольких выбранных точек
 */
public class TSPointActivity extends JavadActivity {

    /**
     * The single point being edited. It comes from a JobDB lookup or is built from
     * InitX/InitY/InitZ extras; it is null when the name is not found and unused in batch mode.
     */
    public TSPoint _point;
    /**
     * Copies of _point's north, east and height, refreshed in onResume and after an antenna
     * change; they are 0.0 when there is no point.
     */
    public double _n, _e, _h;
    /**
     * Name the point had when loaded. It is the lookup key for deletion and for updateTSPoint, so
     * a rename replaces the stored record with that name.
     */
    public String _initialPointName;
    /**
     * Field texts last written by setCoordinateControls; savePoint compares the current texts
     * against them to detect coordinate edits.
     */
    public String[] _initialPointCoordinates;
    /**
     * Set to true just before a child activity (survey info or antenna) is started.
     */
    public boolean systemSetFirstTime;
    /**
     * Defaults to true unless the intent says otherwise; it decides between storeTSPoint and
     * updateTSPoint and hides the delete and show-on-map menu items.
     */
    public boolean _isNewPoint;
    /**
     * True whenever the intent carries "PointNames", which switches onApply and onResume to batch
     * handling.
     */
    public boolean _isManyPoints;
    /**
     * TSPoints found in JobDB for the names passed in "PointNames"; names that are not found are
     * skipped.
     */
    public ArrayList _points;
    /**
     * Mark name, mark height and height offset shown on the antenna button; saved in the instance
     * state so it survives recreation.
     */
    public TSMarkAntenna _antenna;
    /**
     * Set when the antenna screen returns OK, so the batch branch of onResume does not recompute
     * the common antenna and overwrite the user's choice.
     */
    public boolean _isAntennaChanged = false;
    /**
     * Favourite coordinate-system ids in the same order as the spinner entries; spinner positions
     * index this list directly.
     */
    public ArrayList _cses;
    /**
     * Lets the spinner listener ignore the callback fired by the programmatic setSelection in
     * onResume.
     */
    public boolean _isFirstTime;
    /**
     * Photo grid for the current point name, reloaded when request 3 returns.
     */
    public PhotoImageAdapter _image_adapter;

    /**
     * Hands the layout resource to the base class's two-argument onCreate; views are filled later
     * in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_ts_point);
    }

    /**
     * Inflates the survey_point menu through the base class overload.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.survey_point);
    }

    /**
     * A new point has no stored record, so delete and show-on-map are removed; the item lookup
     * only guards against the menu not containing them.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_delete_point);
        if (item != null && _isNewPoint) {
            menu.removeItem(R.id.action_delete_point);
            menu.removeItem(R.id.action_show_on_map);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Deletion is offered only when the point was loaded under a name, and only after the user
        // confirms in a dialog.
        if (id == R.id.action_delete_point) {
            if (_initialPointName != null && _initialPointName.length() > 0)
                new AlertDialog.Builder(this)
                        .setTitle(R.string.action_delete_point)
                        .setMessage(String.format(__("Do you want to delete %s"), _initialPointName))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The lookup uses the initial name, not the field text, so editing
                                // the name field does not change which point is deleted.
                                JobDB jobDB = JobDB.getInstance();
                                TSPoint point = jobDB.findTSPoint(_initialPointName);

                                if (point != null)
                                    if (jobDB.deleteTSPoint(point)) {
                                        showToastLong(String.format(__("Point %s has been deleted."), _initialPointName));
                                    }
                                // The activity finishes whether or not deletion succeeded, without
                                // setting a result.
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
        } else if (item.getItemId() == R.id.action_show_on_map) {
            // The edits are saved first, without closing; if validation fails the activity stays
            // open and nothing is returned.
            if (onApply(false)) {
                Intent data = new Intent();
                // The caller receives result code 4 with the point name and type "ts"; when there
                // is no name, no result is set and the activity just finishes.
                int resultCode = 4;
                String name = null;
                if (_point != null) {
                    name = _point.getName();
                }
                if (name != null) {
                    data.putExtra("PointName", name);
                    data.putExtra("PointType", "ts");
                    setResult(resultCode, data);
                }
                finish();
            }
        }
        // The base result is returned even after one of these items has been handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * For a single point, savePoint(true) has already set the result and called finish before it
     * returns true. In batch mode savePoints returns false, so the back press is held while its
     * dialog decides.
     */
    @Override
    public void onBackPressed() {
        if (onApply(true)) {
            super.onBackPressed();
        }
    }

    /**
     * Picks batch or single-point saving; true means the caller may let the activity close.
     */
    public boolean onApply(boolean closeActivity) {
        if (_isManyPoints)
            return savePoints();
        else
            return savePoint(closeActivity);
    }

    /**
     * Returns an empty string when the name is acceptable, otherwise a message to show. The name
     * is trimmed, must be 1 to 40 characters, and must not belong to another TS point. Example: an
     * existing point "P1" kept as "P1" passes; renaming it to an existing "P2" fails; a new point
     * named "P1" fails if "P1" is stored.
     */
    public String checkPointName() {
        EditText edit_point_name = (EditText) findViewById(R.id.editPointName);

        String pt_name = edit_point_name.getText().toString().trim();
        if (pt_name.length() == 0) {
            return __("Point name is empty!");
        } else if (pt_name.length() > 40) {
            return __("Point name is too long!\nLimit it up to 40 chars, please");
        } else if (_isNewPoint) {
            JobDB jobDB = JobDB.getInstance();
            if (jobDB.findTSPoint(pt_name) != null)
                return String.format(__("Point %s already exists!"), pt_name);
        } else if (pt_name.equals(_initialPointName)) {
            return "";
        } else {
            JobDB jobDB = JobDB.getInstance();
            if (jobDB.findTSPoint(pt_name) != null)
                return String.format(__("Point %s already exists!"), pt_name);
        }

        return "";
    }

    /**
     * Validates the name, builds the point to save from the form, then stores it (new point) or
     * updates it (existing point). Returns false only on a bad name; with closeActivity true it
     * also returns the name to the caller and finishes.
     */
    public boolean savePoint(boolean closeActivity) {
        EditText edit_point_name = (EditText) findViewById(R.id.editPointName);
        String pt_name = edit_point_name.getText().toString();

        String checkResult = checkPointName();
        if (checkResult != null && checkResult.length() > 0) {
            showToastLong(checkResult);
            return false;
        }

        // A new point starts from any stored record with the typed name, or from an empty TSPoint.
        // An existing point starts from a clone of _point, so the loaded object stays unchanged
        // until the update.
        JobDB jobDB = JobDB.getInstance();
        TSPoint point = jobDB.findTSPoint(pt_name);
        if (point == null) {
            point = new TSPoint();
        }
        if (!_isNewPoint && _point != null) {
            point = _point.clone();
        }
        point.name = pt_name;

        String pt_descr = ((EditText) findViewById(R.id.editPointDescription)).getText().toString();
        // needSave records whether description, code or coordinates differ from what was loaded;
        // an unchanged existing point is not written back.
        boolean needSave = false;
        if (!pt_descr.equals(point.description)) {
            point.description = pt_descr;
            needSave = true;
        }

        String pt_code = ((EditText) findViewById(R.id.editPointCode)).getText().toString();
        if (!pt_code.equals(point.code)) {
            point.code = pt_code;
            needSave = true;
        }

        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        String[] s_new_coords = new String[3];
        EditText editPointNorth = (EditText) findViewById(R.id.editPointNorth);
        EditText editPointEast = (EditText) findViewById(R.id.editPointEast);
        EditText editPointHeight = (EditText) findViewById(R.id.editPointHeight);
        s_new_coords[0] = editPointNorth.getText().toString();
        s_new_coords[1] = editPointEast.getText().toString();
        s_new_coords[2] = editPointHeight.getText().toString();

        // The comparison is on text, so a reformatted value counts as a change, e.g. "10.0"
        // against a displayed "10.000". When no baseline strings were recorded, coordinates are
        // never treated as changed.
        boolean coords_changed = false;
        if (_initialPointCoordinates != null && _initialPointCoordinates.length == 3) {
            if (!_initialPointCoordinates[0].equals(s_new_coords[0]) ||
                    !_initialPointCoordinates[1].equals(s_new_coords[1]) ||
                    !_initialPointCoordinates[2].equals(s_new_coords[2]))
                coords_changed = true;
        }
        if (coords_changed)
            needSave = true;

        // An unchanged existing point keeps its stored coordinate exactly, with no round trip
        // through the formatted text. New or edited coordinates are parsed from the fields.
        if (!_isNewPoint && !coords_changed) {
            if (!_isNewPoint && _point != null)
                point.setCoordinates(_point.getCoordinate());
        } else {
            Spinner spinner = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
            int pos = spinner.getSelectedItemPosition();
            if (pos >= 0 && pos < _cses.size()) {
                // The working coordinate system is switched to the spinner's choice so the strings
                // are parsed in the system they were displayed in, then restored. With no valid
                // spinner position the point's coordinates are not set.
                CSGUID saved_cwscsid = caf.getCWS().csid;
                caf.setCWS((CSGUID) _cses.get(pos));
                Coordinate coord = caf.stringsToCoordinate(s_new_coords, caf.getCWS().csid);
                // Text that stringsToCoordinate cannot turn into a coordinate leaves the point's
                // coordinates as they were.
                if (coord != null) {
                    Coordinate clcoord = coord.clone();
                    caf.toWGS84(clcoord);
                    point.setCoordinates(coord);
                }
                caf.setCWS(saved_cwscsid);
            }
        }

        // An existing point is updated under its initial name, so a rename replaces that record
        // instead of adding a second one.
        if (_isNewPoint)
            jobDB.storeTSPoint(point);
        else if (needSave)
            jobDB.updateTSPoint(_initialPointName, point);

        // The caller gets RESULT_OK with the saved name and type "ts".
        if (closeActivity) {
            Intent data = new Intent();
            String name = point.name;
            data.putExtra("PointName", name);
            data.putExtra("PointType", "ts");
            setResult(RESULT_OK, data);
            finish();
        }

        return true;

    }

    /**
     * Applies a shared description and/or code to every point in _points after confirmation. With
     * both fields empty there is nothing to apply and true is returned. Otherwise it returns false
     * at once, and the dialog buttons do the finishing.
     */
    public boolean savePoints() {
        final String pointDescription = ((EditText) findViewById(R.id.editPointDescription)).getText().toString();
        final String pointCode = ((EditText) findViewById(R.id.editPointCode)).getText().toString();
        final TSPointActivity _this = this;
        if (pointDescription.length() <= 0 && pointCode.length() <= 0)
            return true;

        // The message names only the fields that are non-empty, e.g. code "BM" with empty
        // description asks to set code 'BM' for all N points.
        String msgDescr = "";
        if (pointDescription.length() == 0 && pointCode.length() > 0) {
            msgDescr = String.format(__("Do you want to set code '%1$s' for all %2$d points?"), pointCode, _points.size());
        } else if (pointDescription.length() > 0 && pointCode.length() == 0) {
            msgDescr = String.format(__("Do you want to set description '%1$s' for all %2$d points?"), pointDescription, _points.size());
        } else if (pointDescription.length() > 0 && pointCode.length() > 0) {
            msgDescr = String.format(__("Do you want to set description '%1$s' and code '%2$s' for all %3$d points?"), pointDescription, pointCode, _points.size());
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(__("Modify many points"));

        alert.setMessage(msgDescr);
        // Only non-empty fields overwrite the point values. Each point is updated under its own
        // name; icnt counts successes and jcnt failures. Example: 5 points with 4 successes give
        // "4 changed ok" and "1 can't be changed!".
        alert.setPositiveButton(__("Modify"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                JobDB jobDB = JobDB.getInstance();
                int icnt = 0, jcnt = 0;
                if (_points != null) {
                    for (Iterator iter = _points.iterator(); iter.hasNext(); ) {
                        TSPoint point = (TSPoint) iter.next();
                        if (pointCode.length() > 0)
                            point.code = pointCode;
                        if (pointDescription.length() > 0)
                            point.description = pointDescription;
                        if (point instanceof TSPoint) {
                            TSPoint ssnPoint = (TSPoint) point;
                            if (jobDB.updateTSPoint(ssnPoint.name, ssnPoint)) {
                                icnt++;
                            } else {
                                jcnt++;
                            }
                        }
                    }
                }
                if (jcnt == 0)
                    showToastShort(String.format(__("%d TS point changed ok"), icnt));
                else if (icnt == 0)
                    showToastShort(String.format(__("can't change %d TS points!"), jcnt));
                else
                    showToastShort(String.format(__("%1$d changed ok\n%2$d can't be changed!"), icnt, jcnt));
                // After modifying, the activity closes with RESULT_OK and an empty intent.
                _this.closeActivity();
                Intent data = new Intent();
                _this.setResult(RESULT_OK, data);
                finish();
            }
        });
        // "Don't modify" closes without writing anything; Cancel only dismisses the dialog and
        // leaves the form open.
        alert.setNeutralButton(__("Don't modify"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                _this.closeActivity();
                finish();
            }
        });
        alert.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();

        return false;
    }

    /**
     * Request 100 is the antenna screen. On OK the antenna button is refreshed. In batch mode
     * nothing else happens; for a single point the height is shifted and the coordinate fields are
     * redrawn. Request 3 reloads the photo grid whatever the result code.
     */
    @Override
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (_antenna == null)
                return;
            _isAntennaChanged = true;
            setAntennaText();
            if (_isManyPoints)
                return;
            if (_point != null)
                if (modifyAntennaForObject(_point, _antenna)) {
                    if (_point instanceof TSPoint) {
                        TSPoint point = (TSPoint) _point;
                        _n = point.getCoordinate().n();
                        _e = point.getCoordinate().e();
                        _h = point.getCoordinate().h();
                        setCoordinates(point);
                    }
                }
        } else if (requestCode == 3) {
            _image_adapter.loadMediaList();
            _image_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on every resume, including returns from child activities. Field texts are written only
     * while the intent lacks "AllDone", which is added at the end, so user edits survive later
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        JobDB jobDB = JobDB.getInstance();
        Intent intent = getIntent();

        // Without an explicit extra the point is treated as new.
        _isNewPoint = true;
        if (intent.hasExtra("IsNewPoint")) {
            _isNewPoint = intent.getBooleanExtra("IsNewPoint", false);
        }

        boolean alldone = intent.hasExtra("AllDone");

        _isManyPoints = false;
        _points = new ArrayList();
        // Any "PointNames" extra selects batch mode, even if none of the names are found.
        if (intent.hasExtra("PointNames")) {
            ArrayList<String> pts = intent.getStringArrayListExtra("PointNames");
            if (pts != null)
                for (Iterator iter = pts.iterator(); iter.hasNext(); ) {
                    String name = (String) iter.next();
                    TSPoint pt = (TSPoint) jobDB.findTSPoint(name);
                    if (pt != null)
                        _points.add(pt);
                }
            _isManyPoints = true;
        }

        if (!_isManyPoints) {
            String pt_name = "";
            String pt_descr = "";
            String pt_code = "";
            // With a "PointName" extra the point is looked up by that name; otherwise the name
            // remembered from an earlier resume is reused.
            if (intent.hasExtra("PointName")) {
                pt_name = intent.getStringExtra("PointName");
                if (pt_name == null || pt_name.length() <= 0)
                    pt_name = "";
                _point = (TSPoint) jobDB.findTSPoint(pt_name);
                _initialPointName = pt_name;
            } else {
                pt_name = _initialPointName;
            }
            // An empty name is replaced by the next free name that generateNextTSPointNameForAdd
            // derives from "1".
            if (pt_name == null || pt_name.length() == 0)
                pt_name = jobDB.generateNextTSPointNameForAdd("1");
            TSPoint point = null;
            // A fresh point is built in the current working system; any axis without an extra
            // stays 0.0, and its name is the next free one derived from pt_name.
            if (intent.hasExtra("InitX") || intent.hasExtra("InitY") || intent.hasExtra("InitZ")) {
                // a new point is created from the passed initial coordinates
                CSGUID cid = ConvertAndFormat.getInstance().getCWS().csid;
                Coordinate coord = new Coordinate(cid, 0.0, 0.0, 0.0);
                double x, y, z;
                x = 0.0;
                y = 0.0;
                z = 0.0;
                if (intent.hasExtra("InitX")) {
                    x = intent.getDoubleExtra("InitX", x);
                    coord.c[0] = x;
                }
                if (intent.hasExtra("InitY")) {
                    y = intent.getDoubleExtra("InitY", y);
                    coord.c[1] = y;
                }
                if (intent.hasExtra("InitZ")) {
                    z = intent.getDoubleExtra("InitZ", z);
                    coord.c[2] = z;
                }
                point = new TSPoint();
                point.name = jobDB.generateNextTSPointNameForAdd(pt_name);
                point.setCoordinates(coord);
            } else {
                _initialPointName = pt_name;
                point = (TSPoint) jobDB.findTSPoint(pt_name);
            }

            _point = (TSPoint) point;

            if (_point != null) {
                _n = _point.getCoordinate().n();
                _e = _point.getCoordinate().e();
                _h = _point.getCoordinate().h();
            } else {
                _n = 0.0;
                _e = 0.0;
                _h = 0.0;
            }
            // The antenna starts from the point's measurement; without one it is a blank mark with
            // zero heights.
            if (_point != null && _point.measurement != null) {
                TSMeasurement measure = _point.measurement;
                _antenna = new TSMarkAntenna(measure.mark, measure.mark_height, measure.mark_height_offset);
            } else {
                _antenna = new TSMarkAntenna("", 0.0, 0.0);
            }
            if (!alldone) {
                if (_point != null) {
                    pt_descr = _point.description;
                    pt_code = _point.code;
                }
                ((EditText) findViewById(R.id.editPointName)).setText(pt_name);
                ((EditText) findViewById(R.id.editPointDescription)).setText(pt_descr);
                ((EditText) findViewById(R.id.editPointCode)).setText(pt_code);
                setCoordinates(point);
            }

            // Ids that findOrAddCSFavorite cannot resolve are removed so _cses stays parallel to
            // the names list. The i-- rechecks the element that moved into the freed index.
            // Example: [A, B, C] with B unresolved becomes [A, C] with names [A, C].
            Spinner sp = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
            CSFavorites favorites = CSFavorites.getInstance();
            _cses = favorites.getUserCSIDs();
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < _cses.size(); i++) {
                CSGUID cid = (CSGUID) _cses.get(i);
                CS cs = favorites.findOrAddCSFavorite(cid);
                if (cs != null)
                    names.add(cs.name);
                else {
                    _cses.remove(i);
                    i--;
                }
            }
            setSpinnerAdapter(sp, names);
            // The spinner starts on the current working system, or on -1 if it is not a favourite.
            // _isFirstTime is set before setSelection so the callback this triggers is ignored.
            int selInd = -1;
            CSGUID cid = ConvertAndFormat.getInstance().getCWS().csid;
            for (int i = 0; i < _cses.size(); i++) {
                CSGUID cid2 = (CSGUID) _cses.get(i);
                if (cid.equals(cid2)) {
                    selInd = i;
                    break;
                }
            }
            _isFirstTime = true;
            sp.setSelection(selInd);
            sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (_isFirstTime) {
                        _isFirstTime = false;
                        return;
                    }
                    // Redisplays the point in the chosen system by switching the working system
                    // for the duration of setCoordinates. This also resets
                    // _initialPointCoordinates, so savePoint compares against the newly shown text
                    // and parses it in the same system.
                    ConvertAndFormat caf = ConvertAndFormat.getInstance();
                    CSGUID csid = caf.getCWS().csid;
                    caf.setCWS((CSGUID) _cses.get(pos));
                    if (_point != null)
                        setCoordinates(_point);
                    caf.setCWS(csid);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });

            // Photos are keyed by the point name shown in the form.
            GridView gridview = (GridView) findViewById(R.id.gridViewImages);
            _image_adapter = new PhotoImageAdapter(this, pt_name, true);
            gridview.setAdapter(_image_adapter);
        } else {
            {
                // Per-point coordinate rows and the coordinate type selector are hidden in batch
                // mode; the null checks allow layouts without those rows.
                View row4 = findViewById(R.id.tableRow4);
                View row5 = findViewById(R.id.tableRow5);
                View row6 = findViewById(R.id.tableRow6);
                View row5A = findViewById(R.id.tableRow5A);
                View row7 = findViewById(R.id.layoutCoordinateTypes);
                if (row4 != null)
                    row4.setVisibility(View.GONE);
                if (row5 != null)
                    row5.setVisibility(View.GONE);
                if (row6 != null)
                    row6.setVisibility(View.GONE);
                if (row5A != null)
                    row5A.setVisibility(View.GONE);
                if (row7 != null)
                    row7.setVisibility(View.GONE);

            }
            // The disabled name field lists all names joined by ", ". Description and code are
            // shown only when every point shares them; e.g. comments "a", "a", "b" show an empty
            // description.
            if (!alldone) {
                StringBuilder sb = new StringBuilder();
                for (Iterator listIter = _points.iterator(); listIter.hasNext(); ) {
                    ListItem listItem = (ListItem) listIter.next();
                    if (sb.length() > 0)
                        sb.append(", ");
                    sb.append(listItem.getName());
                }
                EditText editText = (EditText) findViewById(R.id.editPointName);
                editText.setEnabled(false);
                editText.setText(sb.toString());
                String comm = ((TSPoint) _points.get(0)).getComment();
                for (Iterator listIter = _points.iterator(); listIter.hasNext(); ) {
                    ListItem listItem = (ListItem) listIter.next();
                    if (!comm.equals(listItem.getComment())) {
                        comm = "";
                        break;
                    }
                }
                ((EditText) findViewById(R.id.editPointDescription)).setText(comm);
                String code = ((TSPoint) _points.get(0)).getCode();
                for (Iterator listIter = _points.iterator(); listIter.hasNext(); ) {
                    ListItem listItem = (ListItem) listIter.next();
                    if (!code.equals(listItem.getCode())) {
                        code = "";
                        break;
                    }
                }
                ((EditText) findViewById(R.id.editPointCode)).setText(code);

                int resId = R.layout.list_survey_point_coordinate_average;
                ListAdapter adapter = new TSPointsCoordinateAdapter(this, resId, _points);

                ListView listView = (ListView) findViewById(R.id.listViewCoords);
                listView.setAdapter(adapter);
                setListViewHeightBasedOnChildren(listView);

            }
            // Unless the user already changed the antenna, a common antenna is built from the
            // first point. Heights and offsets may differ by up to 0.001, e.g. 1.500 and 1.5004
            // count as equal; any differing mark gives a blank antenna.
            if (!_isAntennaChanged && (!alldone || _antenna == null)) {
                // a common antenna is shown only if all points share the same mark and heights
                TSMeasurement measure = ((TSPoint) _points.get(0)).measurement;
                String mark = measure.mark;
                double hr = measure.mark_height;
                double offset = measure.mark_height_offset;
                boolean allOK = true;
                for (Iterator listIter = _points.iterator(); listIter.hasNext(); ) {
                    ListItem listItem = (ListItem) listIter.next();
                    measure = ((TSPoint) listItem).measurement;
                    double dhr = hr - measure.mark_height;
                    double doffset = offset - measure.mark_height_offset;
                    if (!mark.equals(measure.mark) || Math.abs(dhr) > 0.001 || Math.abs(doffset) > 0.001) {
                        allOK = false;
                        break;
                    }
                }
                if (allOK)
                    _antenna = new TSMarkAntenna(mark, hr, offset);
                else
                    _antenna = new TSMarkAntenna("", 0.0, 0.0);
            }
        }

        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        // _isAntennaChanged is cleared only on the first resume; on later resumes it keeps
        // reporting a change from the antenna screen.
        if (_antenna != null) {
            if (!alldone)
                _isAntennaChanged = false;
            setAntennaText();
        }

        // For a single point the survey-info button shows the epoch totals as
        // total(accepted+rejected), the RMS, the distance, the vertical angle and, when known, the
        // station. Pressing it opens the info screen with the point name under "TSPointDbid".
        if (!_isManyPoints) {
            Button button = (Button) findViewById(R.id.buttonSurveyInfo);
            ConvertAndFormat caf2 = ConvertAndFormat.getInstance();
            String s1 = "";
            if (_point != null && _point.measurement != null)
                s1 = __("Occ.time:") + _point.measurement.epoch_total + "(" + _point.measurement.epoch_accepted + "+" + _point.measurement.epoch_rejected + ")" + __("meas.");
            String s2 = "";
            if (_point != null && _point.measurement != null)
                s2 = __("RMS:") + caf2.heightToStringWithUnits(_point.measurement.hrms);
            String s3 = "";
            if (_point != null && _point.measurement != null)
                s3 = __("HA:") + caf2.angleToStringUpToSec(_point.measurement.ha);
            String s4 = "";
            if (_point != null && _point.measurement != null)
                s4 = __("VA:") + caf2.angleToStringUpToSec(_point.measurement.za);
            String s5 = "";
            if (_point != null && _point.measurement != null)
                s5 = __("Dst:") + caf2.heightToStringWithUnits(_point.measurement.distance);
            String s6 = "";
            if (_point != null && _point.measurement != null && _point.measurement.fromPoint != null && _point.measurement.fromPoint.length() > 0) {
                s6 = "\n" + __("Station:") + _point.measurement.fromPoint;
            }
            button.setText(s1 + "\n" + s2 + " \n " + s5 + " " + s4 + "\n" + s6);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    systemSetFirstTime = true;
                    Intent intent = new Intent(TSPointActivity.this, TSPointSurveyInfoActivity.class);
                    if (_point != null)
                        intent.putExtra("TSPointDbid", _point.name);
                    startActivityForResult(intent, 101);
                }
            });
        } else {
            // In batch mode the button shows only the point count, and the coordinates list is
            // bound to _points.
            Button button = (Button) findViewById(R.id.buttonSurveyInfo);
            button.setText(String.format(__("%d points"), _points.size()));

            ListView listView = (ListView) findViewById(R.id.listViewCoords);
            int resId = R.layout.list_survey_point_coordinate_average;
            ListAdapter adapter = new TSPointsCoordinateAdapter(this, resId, _points);
            listView.setAdapter(adapter);
            setListViewHeightBasedOnChildren(listView);
        }

        // The antenna screen receives _antenna through a static setter before it starts; its
        // result comes back as request 100.
        Button button = (Button) findViewById(R.id.buttonAntenna);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                systemSetFirstTime = true;
                TSPointAntennaActivity.setAntenna(_antenna);
                Intent intent = new Intent(TSPointActivity.this, TSPointAntennaActivity.class);
                startActivityForResult(intent, 100);
            }
        });


        hideSoftKeyboard();


        // Marks the intent so later resumes skip refilling the text fields.
        if (!alldone)
            intent.putExtra("AllDone", true);
    }

    /**
     * Writes the coordinate's axis labels and formatted values into the form and records those
     * values as the edit baseline. Filters are cleared before setText because EditText applies its
     * input filters to set text too, which could alter the formatted values.
     */
    public void setCoordinateControls(Coordinate coord) {
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        String[] names = caf.getLongCoordinateNamesForCS(coord.csid);
        String[] strs = caf.coordinateToStrings(coord);
        TextView textNorth = (TextView) findViewById(R.id.textPointNorth);
        TextView textEast = (TextView) findViewById(R.id.textPointEast);
        TextView textHeight = (TextView) findViewById(R.id.textPointHeight);
        EditText editNorth = (EditText) findViewById(R.id.editPointNorth);
        EditText editEast = (EditText) findViewById(R.id.editPointEast);
        EditText editHeight = (EditText) findViewById(R.id.editPointHeight);
        if (names != null && names.length >= 3) {
            textNorth.setText(names[0]);
            textEast.setText(names[1]);
            textHeight.setText(names[2]);
        }
        if (strs != null && strs.length >= 3) {
            editNorth.setFilters(new InputFilter[]{});
            editEast.setFilters(new InputFilter[]{});
            editHeight.setFilters(new InputFilter[]{});

            editNorth.setText(strs[0]);
            editEast.setText(strs[1]);
            editHeight.setText(strs[2]);
            // In a geographic system the two horizontal fields get degree filters (the east one
            // built with 180) and a text keyboard without suggestions. Otherwise all fields use a
            // signed decimal number keyboard.
            if (caf.isGeographicalCS(coord.csid)) {
                editNorth.setFilters(new InputFilter[]{new DegreeInputFilter()});
                editEast.setFilters(new InputFilter[]{new DegreeInputFilter(180)});
                editHeight.setFilters(new InputFilter[]{});
                editNorth.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                editEast.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            } else {
                editNorth.setFilters(new InputFilter[]{});
                editEast.setFilters(new InputFilter[]{});
                editHeight.setFilters(new InputFilter[]{});
                editNorth.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editEast.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            // Height is always numeric, whatever the system.
            editHeight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            _initialPointCoordinates = strs;
        }
    }

    /**
     * Shows a point converted to the current working system. The stored coordinate is cloned so
     * the conversion does not alter the point; with no point, zeros in the working system are
     * shown.
     */
    public void setCoordinates(TSPoint point) {
        Coordinate coord;

        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        if (point != null) {
            coord = point.getCoordinate().clone();
            caf.toCWS(coord);
        } else {
            coord = new Coordinate(caf.getCWS().csid, 0.0, 0.0, 0.0);
        }
        caf.toCWS(coord);

        setCoordinateControls(coord);
    }

    /**
     * The antenna is serialized so a point edited on the antenna screen survives activity
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (_antenna != null)
            outState.putSerializable("Antenna", _antenna);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(
            Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Serializable s = savedInstanceState.getSerializable("Antenna");

        // The restored value is used only if it is really a TSMarkAntenna.
        if (s != null && s instanceof TSMarkAntenna)
            _antenna = (TSMarkAntenna) s;
    }

    /**
     * Button text is "mark HR:height", then "+offset" only when the offset exceeds 0.0001 in size,
     * then a second line with the instrument height, which is shown only for a single point.
     */
    public void setAntennaText() {
        if (_antenna == null)
            return;
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        String s1 = "";
        if (_point != null)
            s1 = __("HI:") + caf.distanceToStringWithUnits(_point.getInstrumentHeight());
        String s2 = __("HR:") + caf.distanceToStringWithUnits(_antenna._hr);
        if (Math.abs(_antenna._hr_offset) > 0.0001)
            s2 = s2 + "+" + caf.distanceToStringWithUnits(_antenna._hr_offset);
        String s3 = _antenna._mark;
        Button button = (Button) findViewById(R.id.buttonAntenna);
        button.setText(String.format("%s %s\n%s", s3, s2, s1));

    }


    /**
     * Moves the point height by the stored mark total (height plus offset) minus the new antenna
     * total, then copies the antenna into the measurement. Example: stored 1.50, new 1.70 at
     * height 100.00 gives 99.80. Returns false, leaving the point untouched, for a null antenna, a
     * missing measurement or a NaN total.
     */
    public boolean modifyAntennaForObject(TSPoint ppp, TSMarkAntenna antenna) {
        if (antenna == null)
            return false;

        if (ppp != null && ppp.measurement != null) {
            double oldVal = antenna._hr + antenna._hr_offset;
            if (Double.isNaN(oldVal))
                return false;
            double newVal = ppp.measurement.mark_height + ppp.measurement.mark_height_offset;
            if (Double.isNaN(newVal))
                return false;

            // The shifted coordinate is set back on the point explicitly, so the new height is
            // stored through setCoordinates.
            Coordinate coord = ppp.getCoordinate();
            double newH = coord.h() + (newVal - oldVal);
            coord.setH(newH);
            ppp.setCoordinates(coord);
            ppp.measurement.mark = antenna._mark;
            ppp.measurement.mark_height = antenna._hr;
            ppp.measurement.mark_height_offset = antenna._hr_offset;

            return true;

        }
        return false;
    }

}
