/*
 * Splits the line between two picked points, P1 and P2, into result points, either into a set
 * number of points or at a set segment length, and names each point by its chainage from P1. The
 * user switches between the two modes with one button. Both modes share a single edit box; the
 * text of the hidden mode is kept in a string field so switching back restores it. Settings and
 * points are loaded from the INI group in onCreate and written back after every mode switch.
 * computePoints fills _resultPoints, which getMapObjects then draws.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class CoGoDivideLineActivity extends CoGoBaseActivity {

	/**
	 * Last text of each mode, filled from the INI file and updated only when the mode is switched,
	 * so these can lag behind the edit box.
	 */
	public String _stringNPoints = "";
	public String _stringSegmentLength = "";
	/**
	 * Text for the report's %POINTS% entry, set by computeResultCoordinate; it stays null until
	 * that method accepts the input.
	 */
	public String _PointsStr;



    @Override
    public String computePoints() {


        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        EditText editPresName = (EditText) findViewById(R.id.editPResName);

        EditText editNumPoints = (EditText) findViewById(R.id.editNumPoints);


        String strTmp;
        // A comma is accepted as the decimal separator: "2,5" becomes "2.5".
        strTmp = editNumPoints.getText().toString().replace(',', '.').trim();

        int numPoints = 0;
        double segLength = 0;
        CoGoMath.InverseTaskDistance(_sp1.getCooordinate(), _sp2.getCooordinate());
        if (typeCount == COUNT_TYPE.NPOINTS) {
            try {
                numPoints = Integer.parseInt(strTmp);
            } catch (NumberFormatException ex) {
                numPoints = 0;
            }
            // Unparsable text has been turned into 0 above, so it is rejected here together with
            // negative counts.
            if(numPoints<=0){
                return __("Wrong number of points!");
            }
        } else if (typeCount == COUNT_TYPE.SEGMENT_LENGTH) {
            segLength = cf.stringToHeight(strTmp);
            // NaN from the parser and lengths below 1e-5 are both rejected, so DivideLineTask
            // never gets a zero or negative step.
            if (Double.isNaN(segLength) || segLength < 1.0e-5) {
                return __("Wrong segment length!");
            }
        }

        Coordinate[] points = null;
        if (typeCount == COUNT_TYPE.NPOINTS) {
            // The boolean tells DivideLineTask whether the number argument is a segment length
            // (true) or a point count (false).
            points = CoGoMath.DivideLineTask(_sp1.getCooordinate(), _sp2.getCooordinate(), numPoints, false);
        } else if (typeCount == COUNT_TYPE.SEGMENT_LENGTH) {
            points = CoGoMath.DivideLineTask(_sp1.getCooordinate(), _sp2.getCooordinate(), segLength, true);
        }
        // Any error returns a message, and a null return means success; the base class relies on
        // this rule.
        if (points == null || points.length == 0) {
            return __("Can't compute coordinates!");
        }

        editPresName.getText().toString().trim();
        for (int i = 0; i < points.length; i++) {
            Coordinate c = points[i];
            SelectedPoint sp = new SelectedPoint();
            double dN = c.n() - _sp1.getCoordinate().n();
            double dE = c.e() - _sp1.getCooordinate().e();
            // Horizontal distance from P1 to the new point, using only north and east.
            double distance = Math.sqrt(dN * dN + dE * dE);
            int n = (int) (distance / 100.0);
            // Splits the distance into whole hundreds and the rest, e.g. 250.5 gives n=2 and
            // remainder 50.5, which formats as "2+50.500".
            double remainder = distance-n*100.0;

            // point name is the chainage from P1: hundreds + remainder
            sp.name = generateNextPointName(String.format(Locale.US, "%1$d+%2$.3f", n, remainder), sp);
            sp.setCooordinate(c);
            _resultPoints.add(sp);
        }
        return null;
    }

    @Override
    public String computeResultCoordinate() {

        // On failure _spres keeps a null coordinate, and on valid input it gets a non-null
        // coordinate, so callers can tell the two outcomes apart.
        if (_spres == null) {
            _spres = new SelectedPoint();
        }
        _spres.setCooordinate(null);

        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        EditText editNumPoints = (EditText) findViewById(R.id.editNumPoints);

        String strTmp;
        strTmp = editNumPoints.getText().toString().replace(',', '.').trim();

        int numPoints = 0;
        double segLength = 0;
        if (typeCount == COUNT_TYPE.NPOINTS) {
            try {
                numPoints = Integer.parseInt(strTmp);
            } catch (NumberFormatException ex) {
                numPoints = 0;
            }
            // Only zero is rejected here, while computePoints also rejects negative counts.
            if (numPoints == 0)
                return __("Wrong number of points!");
            _PointsStr = "" + numPoints;
        } else if (typeCount == COUNT_TYPE.SEGMENT_LENGTH) {
            segLength = cf.stringToHeight(strTmp);
            if (Double.isNaN(segLength) || segLength < 1.0e-5)
                return __("Wrong segment length!");
            // Segment length is formatted with its units for the report.
            _PointsStr = cf.heightToStringWithUnits(segLength);
        }
        _spres.setCooordinate(new Coordinate());

        return null;
    }

    @Override
    public String getIniGroup() {
        return "DivideLine";
    }

    public void loadDataFromIni() {


        String iniGroup = getIniGroup();

        IniFile ini = getIniFile();

        _sp1 = getPoint1FromIni(ini, iniGroup);
        _sp2 = getPoint2FromIni(ini, iniGroup);
        // Defaults are used when the group has no entry: 3 points and a length of 1.0.
        _stringNPoints = ini.extractIniValue(iniGroup, "NPoints", "3");
        _stringSegmentLength = ini.extractIniValue(iniGroup, "SegmentLength", "1.0");
        String strTypeCount = ini.extractIniValue(iniGroup, "CountType", "");
        typeCount = stringToCountType(strTypeCount);

        Button btnNumPoints= (Button)findViewById(R.id.buttonNumPoints);
        btnNumPoints.setText(titleForCount());

        EditText editNumPoints = (EditText) findViewById(R.id.editNumPoints);
        // The edit box shows the stored text of whichever mode was loaded.
        editNumPoints.setText(typeCount == COUNT_TYPE.NPOINTS ? _stringNPoints : _stringSegmentLength);

        selectP1(_sp1);
        selectP2(_sp2);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_divide_line);

        setSelectPoint1Listener();
        setSelectPoint2Listener();
        setSwapPointsListeners();
        setP1P2Table();
        setCountControls();
        setCreateButtonListener();
        // The edit box is filled from the INI file before it is registered as a result trigger
        // below.
        loadDataFromIni();
        EditText editNumPoints = (EditText) findViewById(R.id.editNumPoints);
        setChangeResultDependsOnEdit(editNumPoints);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkResultPointName();
    }

    @Override
    public void saveDataToIni() {
        String iniGroup = getIniGroup();
        IniFile ini = getIniFile();

        // The group is cleared before it is written, and only the active mode's value is written
        // back.
        ini.removeGroup(iniGroup);

        savePoint1ToIniFile(ini, iniGroup, _sp1);
        savePoint2ToIniFile(ini, iniGroup, _sp2);

        EditText editNumPoints = (EditText) findViewById(R.id.editNumPoints);
        // The raw edit text is saved unchanged, without the comma replacement used when computing.
        String strTmp = editNumPoints.getText().toString();

        if (typeCount == COUNT_TYPE.NPOINTS) {
            ini.setValue(iniGroup, "NPoints", strTmp);
        } else if (typeCount == COUNT_TYPE.SEGMENT_LENGTH) {
            ini.setValue(iniGroup, "SegmentLength", strTmp);
        }

        ini.setValue(iniGroup, "CountType", CountTypeToString(typeCount));

        ini.saveIniFile(iniFileName(), ini.getString());

    }

    @Override
    public Map getReportData() {
        Map reportData = super.getReportData();

        reportData.put("%POINTS_TYPE%", titleForCount());
        // May be null if computeResultCoordinate never accepted the input.
        reportData.put("%POINTS%", _PointsStr);

        return reportData;
    }

    @Override
    public ArrayList getMapObjects() {

        ArrayList<Object> objects = new ArrayList<Object>();

        _sp1.drawableImage = R.drawable.green_circle;
        _sp2.drawableImage = R.drawable.green_circle;
        objects.add(_sp1);
        objects.add(_sp2);
        Coordinate p1 = _sp1.getCooordinate();
        // The clones, not P1 and P2 themselves, are passed to toWGS84, so the picked points keep
        // their own coordinate system for later computation.
        Coordinate p1_wgs84 = p1.clone();
        Coordinate p2 = _sp2.getCoordinate();
        Coordinate p2_wgs84 = p2.clone();
        {
            ConvertAndFormat.getInstance().toWGS84(p1_wgs84);
            ConvertAndFormat.getInstance().toWGS84(p2_wgs84);
        }

        VSComplexObject co = new VSComplexObject();
        co.addVertex(new VSVertex(p1_wgs84));
        co.addVertex(new VSVertex(p2_wgs84));
        objects.add(co);

        // Result points are drawn red, after the green end points and the P1–P2 segment.
        for (int i = 0; i < _resultPoints.size(); i++) {
            Object obj = _resultPoints.get(i);
            if (obj instanceof SelectedPoint) {
                SelectedPoint sp = (SelectedPoint) obj;
                sp.drawableImage = R.drawable.red_circle;
                objects.add(sp);
            }
        }
        return objects;
    }

    @Override
    public String getCoGoTaskParamString() {
        // Example: points "A" and "B" with 3 points give "P1='A';P2='B';NPoints=3;".
        String strParam =
                "P1='" + _sp1.name + "';" +
                        "P2='" + _sp2.name + "';";
        if (typeCount == COUNT_TYPE.NPOINTS) {
            strParam = strParam + "NPoints=" + _stringNPoints + ";";
        } else {
            strParam = strParam + "SegmentLength=" + _stringSegmentLength + ";";
        }
        return strParam;

    }

    public void setCountControls() {
        final Button btnCount = (Button) findViewById(R.id.buttonNumPoints);


        btnCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText editNumPoints = (EditText) findViewById(R.id.editNumPoints);
                String strTmp = editNumPoints.getText().toString();

                // update saved data
                if (typeCount == COUNT_TYPE.NPOINTS) {
                    _stringNPoints = strTmp;
                } else {
                    _stringSegmentLength = strTmp;
                }

                if (typeCount == COUNT_TYPE.NPOINTS) {
                    typeCount = COUNT_TYPE.SEGMENT_LENGTH;
                } else {
                    typeCount = COUNT_TYPE.NPOINTS;
                }
                strTmp = titleForCount();

                Button btnCount = (Button) findViewById(R.id.buttonNumPoints);
                btnCount.setText(strTmp);

                // The edit box now shows the stored text for the new mode.
                editNumPoints.setText(typeCount == COUNT_TYPE.NPOINTS ? _stringNPoints : _stringSegmentLength);

                // The result is recomputed for the new mode, then the mode is saved right away.
                updateResult();
                saveDataToIni();

            }
        });
        // Sets the button's starting label from the current mode.
        btnCount.setText(titleForCount());

    }

    public String titleForCount() {
        String title = __("Number of points");
        // Any mode other than SEGMENT_LENGTH is labelled as a number of points.
        if (typeCount == COUNT_TYPE.SEGMENT_LENGTH) {
            title = __("Segment length");
        }
        return title;
    }

    @Override
    public void setResultCoord() {

    }
}
