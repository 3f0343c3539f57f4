/*
 * Edits the job's design points one at a time on a form. The static _index selects the point.
 * updateDesignPointData copies the point at _index into the fields and keeps the shown strings as
 * a snapshot. If _index is past the end, it sets up a blank form for a new point. saveDesignPoint
 * compares the fields with that snapshot and either stores a new point or updates the existing
 * one. Prev and Next always save first, then move _index, reload and relabel the buttons; at the
 * last point Next is labelled as an add button.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.JavadActivity;

public class CoGoManualInputPeterActivity extends JavadActivity {

    /**
     * Static, so the chosen position persists when the activity is created again.
     */
    public static int _index;

    /**
     * Null while the form shows a point that has not been stored yet.
     */
    public DesignPoint _dp;

    /**
     * These strings are the snapshot of what the form showed when loaded; saveDesignPoint compares
     * against them to count changes.
     */
    public String _strName;
    public String _strN;
    public String _strE;
    public String _strH;
    public String _strDescription;
    public String _strCode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_manual_input_peter);

        // Clamps a stale index. With 3 points and _index 5 it becomes 2; with no points it becomes
        // 0, which loads a blank new-point form.
        if (_index >= JobDB.getInstance().getDesignPoints().size()) {
            _index = 0;
            if (JobDB.getInstance().getDesignPoints().size() > 0) {
                _index = JobDB.getInstance().getDesignPoints().size() - 1;
            }
        }

        updateDesignPointData();

        final Button buttonPrev = (Button) findViewById(R.id.buttonPrev);
        if (buttonPrev != null) {
            buttonPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving before moving keeps edits made to the current point.
                    saveDesignPoint();
                    if (_index > 0)
                        _index--;
                    updateDesignPointData();
                    updatePrevNextButton();
                }
            });
        }

        final Button buttonNext = (Button) findViewById(R.id.buttonNext);
        if (buttonNext != null) {
            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDesignPoint();
                    // The index advances only while a later point exists. At the last point it
                    // stays put, so the same point is reloaded.
                    if (_index < JobDB.getInstance().getDesignPoints().size()-1)
                        _index++;
                    updateDesignPointData();
                    updatePrevNextButton();
                }
            });
        }

        updatePrevNextButton();

    }


    @Override
    public void closeActivity() {
        // Leaving the screen saves whatever is in the form.
        saveDesignPoint();
    }

    public boolean saveDesignPoint() {
        int changesCounter = 0;

        // A point without a record always counts as changed, so it is always stored, under a
        // generated name unless the name field differs.
        if (_dp == null) {  // Add new
            changesCounter++;
            _dp = new DesignPoint();
            _dp.name = JobDB.getInstance().generateNextDesignPointNameForAdd("");
        }

        // The previous name is kept because updateDesignPoint is given it together with the
        // possibly renamed point.
        String oldName = _dp.name;
        Coordinate coord = _dp.getCoordinateClone();
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        cf.toCWS(coord);

        EditText editName = (EditText)findViewById(R.id.editPointName);
        // A missing view reads as an empty string, which then counts as a change against any
        // non-empty snapshot.
        String name = (editName != null) ? editName.getText().toString() : "";
        if (!name.equals(_dp.name)) {
            changesCounter++;
            _dp.name = name;
        }
        EditText editText = (EditText)findViewById(R.id.editNorthing);
        String N = (editText != null) ? editText.getText().toString() : "";
        editText = (EditText)findViewById(R.id.editEasting);
        String E = (editText != null) ? editText.getText().toString() : "";
        editText = (EditText)findViewById(R.id.editElevation);
        String H = (editText != null) ? editText.getText().toString() : "";
        String ss[] = {N, E, H};
        // Coordinates are compared as text against the strings produced when loading, not as
        // numbers.
        if (!N.equals(_strN) || !E.equals(_strE) || !H.equals(_strH)) {
            changesCounter++;
        }
        // Parsed in the current working coordinate system and assigned even when unchanged.
        coord = cf.stringsToCoordinate(ss, cf.getCWSID());
        _dp.setCoordinates(coord);

        editText = (EditText)findViewById(R.id.editDescription);
        String description = (editText != null) ? editText.getText().toString() : "";
        _dp.description = description;
        // Depends on updateDesignPointData having filled _strDescription first.
        if (!_strDescription.equals(description)) {
            changesCounter++;
        }

        editText = (EditText)findViewById(R.id.editCode);
        String code = (editText != null) ? editText.getText().toString() : "";
        if (!code.equals(_strCode)) {
            changesCounter++;
        }
        _dp.code = code;

        // Nothing changed, so the database is not touched and the save reports success.
        if (changesCounter == 0)
            return true;

        boolean result = false;
        // A dbid of 0 marks a point with no stored record. A successful store moves _index one
        // further.
        if (_dp.dbid == 0) {    // Add
            result = JobDB.getInstance().storeDesignPoint(_dp);
            if (result)
                _index++;
        } else {
            result = JobDB.getInstance().updateDesignPoint(oldName, _dp);
        }

        return result;
    }

    /**
     * Fills the form from the point at _index, or with a blank new-point setup, and records the
     * snapshot strings used by saveDesignPoint.
     */
    public void updateDesignPointData() {
        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        // A new point starts at 0,0,0 in the working coordinate system.
        Coordinate coord = new Coordinate(cf.getCWSID(), 0, 0, 0);

        if (_index < JobDB.getInstance().getDesignPoints().size()) {
            _dp = (DesignPoint)JobDB.getInstance().getDesignPoints().get(_index);
            coord = _dp.getCoordinateClone();
            _strName = _dp.name;
            _strDescription = _dp.description;
            _strCode = _dp.code;
        } else {
            _dp = null;
            _strName = JobDB.getInstance().generateNextDesignPointNameForAdd("");
            _strDescription = "";
            _strCode = "";
        }

        // Converting to the working system keeps the axis labels and value strings in the same
        // system that saveDesignPoint parses with.
        cf.toCWS(coord);
        String[] coordNames = cf.getLongCoordinateNamesForCS(coord.csid);
        String ss[] = cf.coordinateToStrings(coord);
        // Fewer than three strings leaves all three coordinate fields blank.
        _strN = (ss != null && ss.length > 2) ? ss[0] : "";
        _strE = (ss != null && ss.length > 2) ? ss[1] : "";
        _strH = (ss != null && ss.length > 2) ? ss[2] : "";

        TextView tv = null;
        tv = (TextView)findViewById(R.id.textNorthing);
        if (tv != null)
            tv.setText((coordNames != null && coordNames.length > 2) ? coordNames[0] : "");
        tv = (TextView)findViewById(R.id.textEasting);
        if (tv != null)
            tv.setText((coordNames != null && coordNames.length > 2) ? coordNames[1] : "");
        tv = (TextView)findViewById(R.id.textElevation);
        if (tv != null)
            tv.setText((coordNames != null && coordNames.length > 2) ? coordNames[2] : "");

        // tv is typed as TextView, and EditText is a subclass, so the same variable serves the
        // labels and the edit fields.
        tv = (EditText)findViewById(R.id.editNorthing);
        if (tv != null)
            tv.setText(_strN);
        tv = (EditText)findViewById(R.id.editEasting);
        if (tv != null)
            tv.setText(_strE);
        tv = (EditText)findViewById(R.id.editElevation);
        if (tv != null)
            tv.setText(_strH);
        tv = (EditText)findViewById(R.id.editDescription);
        if (tv != null)
            tv.setText(_strDescription);
        tv = (EditText)findViewById(R.id.editCode);
        if (tv != null)
            tv.setText(_strCode);
        tv = (EditText)findViewById(R.id.editPointName);
        if (tv != null)
            tv.setText(_strName);
    }

    /**
     * Prev is disabled at index 0. Next shows the add text once _index is at or past the last
     * point; with 3 points that happens at _index 2.
     */
    public void updatePrevNextButton() {
        Button btn = (Button)findViewById(R.id.buttonPrev);
        if (btn != null) {
            btn.setEnabled(_index > 0);
        }
        btn = (Button)findViewById(R.id.buttonNext);
        if (btn != null) {
            if (_index < JobDB.getInstance().getDesignPoints().size()-1) {
                btn.setText(R.string.string_next_button);
            } else {
                btn.setText(R.string.string_add_button);
            }
        }
    }

}
