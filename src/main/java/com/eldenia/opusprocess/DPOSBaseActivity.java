/*
 * Edits one DPOSBaseSetting passed in and out through the "Base" intent extra. The setting covers
 * the base log file, whether the coordinate is set by hand or computed from CORS, its coordinate
 * system, the antenna type and the antenna height. onResume rebuilds _base from the intent and
 * fills the widgets, and saveData copies the widgets back into _base before the point picker opens
 * or the screen returns. A point picked in SelectPoint2Activity is written into _base and back
 * into the intent. The home button returns the edited setting with RESULT_OK.
 */
package com.eldenia.opusprocess;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Locale;

public class DPOSBaseActivity extends JavadActivity
{
    /**
     * The setting being edited; it is replaced from the intent on every onResume.
     */
    public DPOSBaseSetting _base;
    public SelectedPoint _selectedPoint;
    /**
     * The .jps files listed in onResume; spinner position n maps to _files[n - 1] because position
     * 0 is "No base file".
     */
    public File []_files;
    /**
     * CS GUIDs from the user favourites, indexed by the coordinate-system spinner position.
     */
    public ArrayList _cses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_dpos_rtk_base);
        Button button = (Button)findViewById(R.id.buttonPoint);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Widgets are copied into _base first; a validation message stops the picker from
                // opening.
                String error = saveData();
                if (error != null && error.length() > 0) {
                    Toast.makeText(DPOSBaseActivity.this, error, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(DPOSBaseActivity.this, SelectPoint2Activity.class);
                    // Opens the picker in "COGO" mode with the current point preselected by name;
                    // 25 is the request code checked in onActivityResult.
                    intent.putExtra("SelectMode", "COGO");
                    if (_selectedPoint != null && _selectedPoint.name != null) {
                        intent.putExtra("SelectedPointName", _selectedPoint.name);
                    }

                    DPOSBaseActivity.this.startActivityForResult(intent, 25);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of -1 is RESULT_OK.
        if (requestCode == 25 && resultCode == -1) {
            _selectedPoint = SelectPoint2Activity.getSelectedPoint();
            if (_selectedPoint != null && _selectedPoint.getCoordinate() != null) {
                Button button = (Button)findViewById(R.id.buttonPoint);
                button.setText(_selectedPoint.name + "\n" + SelectPointDataSource.typeToString(_selectedPoint.dataSource.type));
                ConvertAndFormat caf = ConvertAndFormat.getInstance();
                Coordinate coordinate = _selectedPoint.getCoordinate();
                caf.toCWS(coordinate);
                setCoordinates(coordinate);
                if (_base != null) {
                    _base._coordinate = coordinate;
                    // onResume runs after this and reloads _base from the intent, so the setting
                    // must be stored there or the picked point would be lost.
                    getIntent().putExtra("Base", _base);
                }
            } else {
                // If no usable point was picked, the label resets and _base is left unchanged.
                Button button = (Button)findViewById(R.id.buttonPoint);
                button.setText(this.__("Press to select"));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow saves first; a validation error keeps the screen open and leaves the
        // result unset.
        if (item.getItemId() == android.R.id.home) {
            String error = saveData();
            if (error != null && error.length() > 0) {
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                return false;
            }

            Intent intent = new Intent();
            intent.putExtra("Base", _base);
            setResult(RESULT_OK, intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = this.getIntent();
        if (intent.hasExtra("Base")) {
            this._base = (DPOSBaseSetting)intent.getSerializableExtra("Base");
        } else {
            this._base = new DPOSBaseSetting();
        }

        // Defaults are a zero WGS84 coordinate, the first antenna type and an empty height, so
        // later code can read these fields without null checks.
        if (this._base._coordinate == null) {
            this._base._coordinate = Coordinate.WGS84Coordinate(0.0D, 0.0D, 0.0D);
        }

        if (this._base.antennaID == null) {
            this._base.antennaID = "JAV_TRIUMPH-1   NONE";
        }

        if (this._base.antennaHeight == null) {
            this._base.antennaHeight = "";
        }

        this._files = this.enumerateFiles();
        ArrayList<String> items = new ArrayList<>();
        items.add(this.__("No base file"));
        int iSel = 0;
        // Index example: with files a.jps and b.jps and _base.file equal to b.jps, iSel = 1 + 1 =
        // 2.
        for(int i = 0; i < this._files.length; ++i) {
            File file = this._files[i];
            items.add(file.getName());
            if (this._base != null && this._base.file != null && file.equals(this._base.file)) {
                iSel = i + 1; // Take into account "No Base file" in the begin of the list
            }
        }

        Spinner spinFiles = (Spinner)findViewById(R.id.spinnerFile);
        setSpinnerAdapter(spinFiles, items);

        if (iSel >= 0 && iSel < spinFiles.getCount()) {
            spinFiles.setSelection(iSel);
        }

        CSFavorites csf = CSFavorites.getInstance();
        // Only CS entries that resolve to a non-null CS add a spinner item.
        this._cses = csf.getUserCSIDs();
        items = new ArrayList<>();

        for (CSGUID guid : (ArrayList<CSGUID>) this._cses) {
            CS cs = csf.findOrAddCSFavorite(guid);
            if (cs != null) {
                items.add(cs.name);
            }
        }

        spinFiles = (Spinner)findViewById(R.id.spinnerCoordinateSystem);
        setSpinnerAdapter(spinFiles, items);
        // Fills the labels, values and CS selection from the base coordinate.
        this.setCoordinates(this._base._coordinate);

        RadioButton radioCORS = (RadioButton) findViewById(R.id.radioButtonComputeFromCors);
        RadioButton radioSetPoint = (RadioButton) findViewById(R.id.radioButtonSetCoordinate);

        // After the default above, _coordinate is never null here, so the set-coordinate radio
        // starts checked.
        if (this._base._coordinate == null) {
            radioCORS.setChecked(true);
            radioSetPoint.setChecked(false);
        }
        else {
            radioCORS.setChecked(false);
            radioSetPoint.setChecked(true);
        }
        // Both radios refresh which coordinate rows are visible.
        radioCORS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCoordinateControlDependsOnRadioButton();
            }
        });

        radioSetPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCoordinateControlDependsOnRadioButton();
            }
        });

        Spinner spinnerAntennaId = (Spinner)findViewById(R.id.spinnerAntennaID);
        // Maps the stored antenna ID to a spinner position in the same order saveData uses;
        // unknown IDs show position 0.
        int index = 0;
        if (this._base.antennaID.equals("JAVTRIUMPH_2A   NONE")) {
            index = 1;
        }
        if (this._base.antennaID.equals("JAVTRIUMPH_3A   NONE")) {
            index = 2;
        }
        if (this._base.antennaID.equals("JAVGISMORE      NONE")) {
            index = 3;
        }
        spinnerAntennaId.setSelection(index);

        EditText antennaHeight = (EditText)findViewById(R.id.editAntennaHeight);
        antennaHeight.setText(this._base.antennaHeight);
    }

    @Override
    public void closeActivity() {
        super.closeActivity();
    }

    /**
     * Lists files in the log folder whose extension, compared in lower case, is .jps.
     */
    public File[] enumerateFiles() {
        File path = FileFunctions.getLogFilesFolder();
        File[] files = FileFunctions.listFiles(path, new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                String nameLower = filename.toLowerCase(Locale.getDefault());
                // 46 is '.'. Requiring idx > 0 means a name like ".jps", with nothing before the
                // dot, has no extension and is rejected, while "Base.JPS" passes.
                int idx = nameLower.lastIndexOf(46);
                String ext = "";
                if (idx > 0) {
                    ext = nameLower.substring(idx);
                }

                return ext.equals(".jps");
            }
        });
        return files;
    }

    /**
     * Copies widget values into _base and returns a message on invalid input, or "" on success;
     * callers treat null and "" alike.
     */
    public String saveData() {
        Spinner spinnerFiles = (Spinner)findViewById(R.id.spinnerFile);
        int iItem = spinnerFiles.getSelectedItemPosition();
        // Position 0 means no file and 1 to n picks _files[iItem - 1]. Anything else, such as -1
        // for no selection, returns an error before any other field changes.
        if (iItem > 0 && iItem - 1 < this._files.length) {
            this._base.file = this._files[iItem - 1];
        } else {
            if (iItem != 0) {
                return this.__("Wrong file selected");
            }

            this._base.file = null;
        }

        RadioButton radioSetCoordinate = (RadioButton)findViewById(R.id.radioButtonSetCoordinate);
        // Only set-coordinate mode stores a coordinate; CORS mode clears it to null.
        if (radioSetCoordinate.isChecked())
        {
            EditText en = (EditText) findViewById(R.id.editPointNorth);
            EditText ee = (EditText) findViewById(R.id.editPointEast);
            EditText eh = (EditText) findViewById(R.id.editPointHeight);
            String[] strings = new String[3];

            strings[0] = en.getText().toString();
            strings[1] = ee.getText().toString();
            strings[2] = eh.getText().toString();

            Spinner spinCS = (Spinner)findViewById(R.id.spinnerCoordinateSystem);
            int iCS = spinCS.getSelectedItemPosition();
            CSGUID csid = CSFavorite.WGS84GUID();
            // Falls back to WGS84 when the spinner position has no matching CS.
            if (iCS >= 0 && iCS < this._cses.size()) {
                csid = (CSGUID)this._cses.get(iCS);
            }

            ConvertAndFormat caf = ConvertAndFormat.getInstance();
            this._base._coordinate = caf.stringsToCoordinate(strings, csid);
        }
        else
        {
            this._base._coordinate = null;
        }

        Spinner spinnerAntennaId = (Spinner)findViewById(R.id.spinnerAntennaID);
        // Maps spinner position to antenna ID, the inverse of the lookup in onResume; positions
        // past 3 give an empty ID.
        if (spinnerAntennaId.getSelectedItemPosition() == 0)
        {
            this._base.antennaID = "JAV_TRIUMPH-1   NONE";
        }
        else
        if (spinnerAntennaId.getSelectedItemPosition() == 1)
        {
            this._base.antennaID = "JAVTRIUMPH_2A   NONE";
        }
        else
        if (spinnerAntennaId.getSelectedItemPosition() == 2)
        {
            this._base.antennaID = "JAVTRIUMPH_3A   NONE";
        }
        else
        if (spinnerAntennaId.getSelectedItemPosition() == 3)
        {
            this._base.antennaID = "JAVGISMORE      NONE";
        }
        else
        {
            this._base.antennaID = "";
        }

        EditText antennaHeight = (EditText)findViewById(R.id.editAntennaHeight);
        this._base.antennaHeight = antennaHeight.getText().toString();
        return "";
    }

    /**
     * Shows the point, CS and coordinate rows only when the set-coordinate radio is checked; rows
     * missing from the layout are skipped.
     */
    public void updateCoordinateControlDependsOnRadioButton() {
        RadioButton radioCORS = (RadioButton) findViewById(R.id.radioButtonSetCoordinate);
        boolean isChecked = radioCORS.isChecked();

        int []ids = { R.id.tableRowC, R.id.tableRowNorth, R.id.tableRowEast, R.id.tableRowHeight, R.id.tableRowCS};
        for (int i = 0; i < ids.length; i++)
        {
            View vx = findViewById(ids[i]);
            if (null != vx) {
                vx.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Fills the three labels and values from the coordinate's CS and selects that CS in the
     * spinner.
     */
    public void setCoordinates(Coordinate coordinate)
    {
        ConvertAndFormat caf = ConvertAndFormat.getInstance();

        String []labels = caf.getLongCoordinateNamesForCS(coordinate.csid);
        String []strs = caf.coordinateToStrings(coordinate);

        TextView tn = (TextView)findViewById(R.id.textPointNorth);
        TextView te = (TextView)findViewById(R.id.textPointEast);
        TextView th = (TextView)findViewById(R.id.textPointHeight);
        EditText en = (EditText)findViewById(R.id.editPointNorth);
        EditText ee = (EditText)findViewById(R.id.editPointEast);
        EditText eh = (EditText)findViewById(R.id.editPointHeight);

        tn.setText(labels[0]);
        te.setText(labels[1]);
        th.setText(labels[2]);
        en.setText(strs[0]);
        ee.setText(strs[1]);
        eh.setText(strs[2]);

        Spinner spinCS = (Spinner)findViewById(R.id.spinnerCoordinateSystem);
        // iCS stays -1 when the coordinate's CS is not in the user's CS list.
        int iCS = -1, i = 0;
        for (CSGUID c : (ArrayList<CSGUID>)_cses)
        {
            if (c.equals(coordinate.csid))
            {
                iCS = i;
                break;
            }

            i++;
        }

        spinCS.setSelection(iCS);
    }
}
