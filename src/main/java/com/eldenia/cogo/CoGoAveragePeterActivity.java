/*
 * Averages a set of picked points into one new design point. Points come from the selection
 * activity (as a list or on a map) or from typed names, ranges or comma lists. selectPoints
 * appends them to _points and passes clones of their coordinates through toCWSGrid into
 * _coordinates. calculate takes a running mean of those coordinates, reports the largest deviation
 * from it on each axis, keeps the result in _spres and switches the list to
 * AveragePointListAdapter, which shows each point's offsets from the mean. The create button then
 * stores a design point with that coordinate under the name in the result field and closes the
 * screen.
 */
package com.eldenia.cogo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.CoordinateListItem;
import com.eldenia.selectpoint.SelectMultiplePointsActivity;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;

/**
 * All state lives in public fields that the listeners and the inner adapter read directly.
 */
public class CoGoAveragePeterActivity extends JavadActivity {
    /**
     * Index of the data set that typed names are looked up in: 0 survey, 1 design, 2 TS points,
     * matching the spinner order built in onCreate; any other value makes findListItem return
     * null.
     */
    public int _selectedDataSet = 0;
    /**
     * Every item selected so far, in the order added, holding whatever types the selection sources
     * give; the offset table rows index into it.
     */
    public ArrayList _points;

    /**
     * Set by updateResult; calculate puts a different adapter on the same list view without
     * touching this field.
     */
    public CoGoResultPointListAdapter _adapter;

    /**
     * Grid coordinates built by the latest selectPoints call; calculate averages exactly these.
     */
    public ArrayList _coordinates;

    /**
     * Running-mean step: given the mean x of the first cnt-1 values and a new value u, returns the
     * mean of all cnt. Example: x=10, cnt=2, u=14 gives (10*1+14)/2=12; then x=12, cnt=3, u=18
     * gives (24+18)/3=14, the mean of 10, 14 and 18.
     */
    public double average(double x, int cnt, double u)
    {
        double r = x * (cnt-1);
        r += u;
        r = r/cnt;
        return r;
    }
    /**
     * Formatted largest deviations from the mean per axis, set by calculate.
     */
    public String _MaxDNStr, _MaxDEStr, _MaxDHStr;

    /**
     * Needs at least two grid coordinates; with fewer, both result labels are set to empty text.
     */
    public void calculate() {
        String sRes = "";
        String sDeltas = "";

        if (_coordinates != null && _coordinates.size() >= 2) {
            ConvertAndFormat af3 = ConvertAndFormat.getInstance();

            int cnt = 0;
            Coordinate first = null;
            // The first coordinate is cloned to seed the mean, then each later one is folded in
            // through average with its 1-based position, so the clone ends as the mean of all; the
            // mean is written into the clone, not into the list entry.
            for (Coordinate c : (ArrayList<Coordinate>) _coordinates) {
                cnt++;
                if (first != null) {
                    first.setN(average(first.n(), cnt, c.n()));
                    first.setE(average(first.e(), cnt, c.e()));
                    first.setH(average(first.h(), cnt, c.h()));
                }
                else
                {
                    first = c.clone();
                }
            }

            // Second pass, only possible once the mean is final: deviations are absolute distances
            // from it, so N values 10, 14 and 18 with mean 14 give max ΔN 4.
            double MaxDN = 0, MaxDE = 0, MaxDH = 0;
            for (Coordinate c : (ArrayList<Coordinate>) _coordinates) {
                double dN = Math.abs(first.n() - c.n());
                double dE = Math.abs(first.e() - c.e());
                double dH = Math.abs(first.h() - c.h());
                if (dN > MaxDN)
                    MaxDN = dN;
                if (dE > MaxDE)
                    MaxDE = dE;
                if (dH > MaxDH)
                    MaxDH = dH;
            }
            _MaxDNStr = af3.heightToStringWithUnits(MaxDN);
            _MaxDEStr = af3.heightToStringWithUnits(MaxDE);
            _MaxDHStr = af3.heightToStringWithUnits(MaxDH);

            String deltas = "";
            deltas += "max ΔN=" + _MaxDNStr + "\n";
            deltas += "max ΔE=" + _MaxDEStr + "\n";
            deltas += "max ΔH=" + _MaxDHStr;

            Coordinate coordinate = first;

            // A NaN northing or easting in the mean means no usable result; height is not checked
            // here.
            if (coordinate != null && !Double.isNaN(coordinate.n()) && !Double.isNaN(coordinate.e())) {
                _spres = new SelectedPoint();
                _spres.setCooordinate(coordinate);
                JobDB db = JobDB.getInstance();
                // The typed name goes through generateNextDesignPointNameForAdd, so the stored
                // name may differ from what was typed.
                EditText tvname = findViewById(R.id.editPResName);
                if (tvname != null) {
                    String name = tvname.getText().toString().trim();
                    _spres.name = db.generateNextDesignPointNameForAdd(name);
                }
                // Shows the first three coordinate values, each with the short axis name of the
                // coordinate's system, separated by tabs.
                String s3[] = af3.coordinateToStrings(_spres.getCoordinate());
                String shortCNames[] = af3.getShortCoordinateNamesForCS(_spres.getCoordinate().csid);
                sRes += shortCNames[0] + ":" + s3[0] + "\t ";
                sRes += shortCNames[1] + ":" + s3[1] + "\t ";
                sRes += shortCNames[2] + ":" + s3[2];
                // Swaps the list over to the per-point offset table now that _spres exists.
                setPointListTable();
                sDeltas = deltas;
            } else
                sRes = __("Can't compute coordinates!");

        }


        // Set on every call, so a failed or too-small run clears earlier output.
        TextView tvDeltas = findViewById(R.id.textDeltas);
        tvDeltas.setText(sDeltas);
        TextView result = findViewById(R.id.textResult);
        result.setText(sRes);
    }

    /**
     * After selectPoints with an empty list, _points is that empty list and _coordinates is empty,
     * so calculate then blanks both result labels.
     */
    public void clear()
    {
        _points = null;
        selectPoints(new ArrayList());

        updateResult();
        calculate();
    }

    /**
     * Looks the typed name up in the data set chosen in the spinner; returns null when the name is
     * not found or the index is out of range.
     */
    public ListItem findListItem(String name)
    {
        JobDB db = JobDB.getInstance();
        if (_selectedDataSet == 0)
            return db.findSurveyPoint(name);
        else if (_selectedDataSet == 1)
            return db.findDesignPoint(name);
        else if (_selectedDataSet == 2)
            return db.findTSPoint(name);

        return null;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1030 is the request code both select buttons use; the picked items are read from the
        // selection activity's static store, not from data, and are added to the current list.
        if (requestCode == 1030)// select point
        {
            ArrayList lis = SelectMultiplePointsActivity.getSelectedPoints();
            selectPoints(lis);
            updateResult();
        }
        else if (requestCode == 1035)
        {
            // Only an OK result for request 1035 leads to storeResult.
            if (resultCode == RESULT_OK)
            {
                storeResult();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is passed to JavadActivity's onCreate. updateResult runs first so the list
        // has an adapter, with no points, before anything is selected.
        super.onCreate(savedInstanceState, R.layout.activity_cogo_average_peter);

        updateResult();
        Spinner spinnerPList = findViewById(R.id.spinnerDisplayPointsFrom);
        ArrayList<String> listPals = new ArrayList<String>();
        listPals.add(__("Survey Points"));
        listPals.add(__("Design Points"));
        listPals.add(__("TS Points"));
        setSpinnerAdapter(spinnerPList, listPals);
        // Entries are added in the same 0, 1, 2 order that findListItem tests.
        spinnerPList.setSelection(_selectedDataSet);

        spinnerPList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                _selectedDataSet = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button btnPointList = findViewById(R.id.buttonSelectFromPointList);
        btnPointList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CoGoAveragePeterActivity.this, SelectMultiplePointsActivity.class);
                i.putExtra("SelectMode", "COGO");
                // Hands the current list to the selection activity before starting it; the picked
                // items arrive in onActivityResult under 1030.
                SelectMultiplePointsActivity.setSelectedPoints(_points == null? null : _points);
                startActivityForResult(i, 1030);
            }
        });
        Button btnMap = findViewById(R.id.buttonSelectFromMap);
        if (btnMap != null) {
            btnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(CoGoAveragePeterActivity.this, SelectMultiplePointsActivity.class);
                    i.putExtra("SelectMode", "COGO");
                    // Same as the list button plus the ShowMap extra; the result comes back under
                    // the same code.
                    i.putExtra("ShowMap", true);
                    SelectMultiplePointsActivity.setSelectedPoints(_points == null ? null : _points);
                    startActivityForResult(i, 1030);
                }
            });
        }

        Button btnAdd = findViewById(R.id.buttonAddToList);
        if (btnAdd != null) {
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JobDB db = JobDB.getInstance();
                    ArrayList lis = new ArrayList();
                    {
                        // The ID field takes a single name, a comma list such as "A,B,C" or a
                        // range such as "A-B"; names not found in the chosen data set are skipped
                        // silently.
                        EditText txt = CoGoAveragePeterActivity.this.findViewById(R.id.editPointID);
                        String name = txt.getText().toString();
                        if (name.indexOf('-') != -1) {
                            String splitted[] = name.split("\\-");
                            // A range needs exactly two parts, so a name with more than one '-'
                            // adds nothing.
                            if (splitted != null && splitted.length == 2) {
                                String start = splitted[0];
                                String end = splitted[1];

                                String nameInside = start;
                                int cnt2 = 0;
                                // Walks names from start with NameGenerator until the generated
                                // name equals end, so end itself is never looked up; the 1000-step
                                // cap stops the loop if end is never produced.
                                while (!end.equals(nameInside) && cnt2 < 1000) {
                                    ListItem p = findListItem(nameInside);
                                    if (p != null) {
                                        lis.add(p);
                                    }
                                    nameInside = NameGenerator.generateNextName(nameInside);
                                    cnt2++;
                                }
                            }
                        } else if (name.indexOf(',') != -1) {
                            String splitted[] = name.split("\\,");
                            // Parts are looked up as written, without trimming, so a space after a
                            // comma becomes part of the next name.
                            for (String n10 : splitted) {
                                ListItem p = findListItem(n10);
                                if (p != null) {
                                    lis.add(p);
                                }
                            }
                        } else {
                            ListItem p = findListItem(name);
                            if (p != null) {
                                lis.add(p);
                            }
                        }
                    }
                    // Typed points are appended the same way as picked points, then the list
                    // adapter is rebuilt.
                    selectPoints(lis);
                    updateResult();
                }
            });
        }
        EditText tvname = findViewById(R.id.editPResName);
        if (tvname != null) {
            JobDB db = JobDB.getInstance();
            // Pre-fills the result name with the next design point name generated from an empty
            // base.
            String nextName = db.generateNextDesignPointNameForAdd("");
            tvname.setText(nextName);
        }

        Button btnCalculate = findViewById(R.id.buttonCalculate);
        if (btnCalculate != null) {
            btnCalculate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calculate();
                }
            });
        }
        Button btnClear = findViewById(R.id.buttonClear);
        if (btnClear != null) {
            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing drops every selected point, so it asks first; Cancel does nothing.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CoGoAveragePeterActivity.this);
                    builder.setTitle(__("Clear poins"));
                    builder.setMessage(__("Do you want to clear point list?"));

                    String posButtonText = __("Clear");
                    builder.setPositiveButton(posButtonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            clear();
                        }
                    });
                    String negButtonText = __("Cancel");
                    builder.setNegativeButton(negButtonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.show();
                }
            });
        }

        Button btnCreate = findViewById(R.id.buttonCreate);
        if (btnCreate != null) {
            btnCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // nothing to store until a result has been calculated
                    if (_spres == null)
                        return;
                    // The name is generated again from the field at create time, so edits made
                    // after calculate count; the stored point gets the averaged coordinate, and
                    // the activity closes.
                    JobDB db = JobDB.getInstance();
                    DesignPoint p = new DesignPoint();
                    String name10 = "";
                    {
                        EditText tvname = CoGoAveragePeterActivity.this.findViewById(R.id.editPResName);
                        String name = tvname.getText().toString().trim();
                        name10 = db.generateNextDesignPointNameForAdd(name);
                        p.name = name10;
                    }

                    p.setCoordinates(_spres.getCoordinate());
                    db.storeDesignPoint(p);

                    showToastLong(__("Point ") + name10 + " has created");

                    CoGoAveragePeterActivity.this.finish();
                }
            });
        }
    }
    /**
     * Averaged result point; null until calculate succeeds, which the create button and the offset
     * table both test.
     */
    public SelectedPoint _spres;

    public void storeResult()
    {

    }

    /**
     * Appends lis to _points (the first list becomes _points itself) and rebuilds _coordinates
     * from the items of lis only. A null lis changes nothing.
     */
    public void selectPoints(ArrayList lis)
    {
        if (lis == null)
            return;
        if (_points == null)
            _points = lis;
        else _points.addAll(lis);

        ConvertAndFormat af = ConvertAndFormat.getInstance();
        _coordinates = new ArrayList();
        // Five item types carry a coordinate; any other object adds nothing to _coordinates.
        for (Object obj : lis) {
            Coordinate coord = null;
            if (obj instanceof Coordinate)
                coord = (Coordinate) obj;
            else if (obj instanceof CoordinateListItem)
            {
                coord = ((CoordinateListItem) obj).getCoordinate();
            }
            else if (obj instanceof SurveyPoint) {
                coord = ((SurveyPoint) obj).getCoordinate();
            }
            else if (obj instanceof DesignPoint) {
                coord = ((DesignPoint) obj).getCoordinate();
            }
            else if (obj instanceof SelectedPoint)
            {
                coord = ((SelectedPoint) obj).getCoordinate();
            }

            if (coord != null)
            {
                // toCWSGrid works on the clone; an item whose conversion fails is left out of
                // _coordinates but stays in _points.
                Coordinate cc = coord.clone();
                boolean ok = af.toCWSGrid(cc);
                if (ok)
                    _coordinates.add(cc);
            }
        }

        int cnt = 0;
        if (_coordinates != null) {
            cnt = _coordinates.size();
        }
        // The count shown is of converted coordinates from this call, which can be lower than the
        // number of items passed.
        TextView tv = findViewById(R.id.textPoints);
        if (tv != null) {
            tv.setText(String.format("%d points", cnt));
        }

    }
    public void setPointListTable()
    {
        ListView lv = findViewById(R.id.listView1);
        if (lv != null) {
            AveragePointListAdapter adapter = new AveragePointListAdapter(this);
            lv.setAdapter(adapter);
            setListViewHeightBasedOnChildren(lv);
        }
    }
    /**
     * Offset table: row 0 is a header and each later row is one entry of _points compared against
     * _spres. The two strings given to the superclass are never shown, since getCount and getView
     * take the rows from _points.
     */
    public class AveragePointListAdapter extends ArrayAdapter {

        public AveragePointListAdapter(Context context) {
            super(context, 0, new String[]{"header", "items"});
        }

        @Override
        public int getCount() {
            // One row per selected point plus the header, so zero points still gives one row.
            int cnt = 0;
            if (_points != null)
                cnt = _points.size();
            return ++cnt;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int res;
            if (position == 0)
                res = R.layout.info_2point_list_header;
            else
                res = R.layout.info_2point_list_items;

            View v = LayoutInflater.from(getContext()).inflate(res, parent, false);

            if (position != 0) {
                String bearing = "---";
                String distance = "---";
                String dN = "---";
                String dE = "---";
                String dH = "---";


                // Without a result every cell shows "---".
                if (_spres != null && _spres.getCoordinate() != null) {
                    ConvertAndFormat af = ConvertAndFormat.getInstance();
                    Coordinate b = _spres.getCoordinate();

                    Coordinate a = null;
                    Object prevPoint = null;
                    // Row position p maps to _points index p-1, because row 0 is the header.
                    int idx = position - 1;
                    if (idx >= 0 && idx < _points.size())
                        prevPoint = _points.get(idx);

                    String pointName = "";
                    // Only SelectedPoint entries get values; other types keep "---" and an empty
                    // name. The entry's coordinate is cloned and converted to grid, as the
                    // averaged ones were, so both sides are compared in the same frame.
                    if (prevPoint != null && prevPoint instanceof SelectedPoint) {
                        SelectedPoint pointA = (SelectedPoint) prevPoint;
                        pointName = pointA.name;
                        a = pointA.getCoordinate().clone();
                        boolean ok = af.toCWSGrid(a);
                        if (!ok)
                            a = null;
                    }

                    if (a != null) {
                        // Bearing and distance run from the point to the mean, and the deltas are
                        // point minus mean; a point with N 100.0 against a mean N of 98.5 gives ΔN
                        // 1.5.
                        double bearingRad = CoGoMath.InverseTaskBearing(a, b);
                        double bearingDeg = DEG2RAD.Rad2Deg(bearingRad);
                        bearing = af.angleToStringUpToSec1(bearingDeg);
                        double distanceDist = CoGoMath.InverseTaskDistance(a, b);
                        distance = af.heightToStringWithUnits(distanceDist);
                        dN = af.heightToStringWithUnits(a.n() - b.n());
                        dE = af.heightToStringWithUnits(a.e() - b.e());
                        dH = af.heightToStringWithUnits(a.h() - b.h());
                    }
                    // The first column ends up showing the point name, matching the "Point"
                    // header, so the computed bearing string is not displayed.
                    bearing = pointName;
                }

                TextView bearing_tv = v.findViewById(R.id.textBearing);
                bearing_tv.setText(bearing);
                TextView distance_tv = v.findViewById(R.id.textDistance);
                distance_tv.setText(distance);

                TextView dN_tv = v.findViewById(R.id.textDN);
                dN_tv.setText(dN);
                TextView dE_tv = v.findViewById(R.id.textDE);
                dE_tv.setText(dE);
                TextView dH_tv = v.findViewById(R.id.textDH);
                dH_tv.setText(dH);
            }
            else
            {
                // The header row only relabels the first column; the other header texts come from
                // the layout.
                TextView bearing_tv = v.findViewById(R.id.textBearing);
                if (bearing_tv != null) {
                    String s = __("Point");
                    bearing_tv.setText(s);
                }
            }

            return v;
        }
    }
    /**
     * Rebuilds the list with CoGoResultPointListAdapter over _points and a click handler that does
     * nothing, and blanks both result labels, so an earlier calculation stays hidden until
     * calculate runs again. Unlike setPointListTable, it does not check that listView1 exists.
     */
    public void updateResult() {
        ListView lv = findViewById(R.id.listView1);
        _adapter = new CoGoResultPointListAdapter(this, _points, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        } );
        lv.setAdapter(_adapter);
        setListViewHeightBasedOnChildren(lv);

        TextView tvDeltas = findViewById(R.id.textDeltas);
        tvDeltas.setText("");
        TextView result = findViewById(R.id.textResult);
        result.setText("");
    }
}
