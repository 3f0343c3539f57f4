/*
 * Lets the user pick three known points and enter three values, then solves a resection for an
 * unknown point with CoGoMath.ResectionTask2 and keeps the solved coordinate in _spres. All inputs
 * persist in the ini group "Resection": saveDataToIni clears the group and writes each point, each
 * entered text and its type, and loadDataFromIni, called at the end of onCreate, restores them
 * into the buttons and edit fields. computeResultCoordinate also fills the _D*Str and _R*Str
 * fields, which getCoGoTaskParamString and getReportData read afterwards. getMapObjects draws the
 * inputs green, the result red, and one line from each input to the result.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoResectionActivity extends CoGoBaseActivity {
    /**
     * Entered values formatted with units by the last computeResultCoordinate; they are set once
     * parsing is done, before the solve, so a failed solve still updates them.
     */
    public String _D1Str;
    public String _D2Str;
    public String _D3Str;
    /**
     * The three numbers returned in the results array, formatted with units; set only when both
     * the solve and the conversion succeed, so after a failure they keep the previous run's text
     * or stay null.
     */
    public String _R1Str;
    public String _R2Str;
    public String _R3Str;

    @Override
    public String getIniGroup() {
        return "Resection";
    }

    @Override
    public void saveDataToIni() {
        String section_name = getIniGroup();
        IniFile ini = getIniFile();
        // Clearing the group first means keys from an earlier save cannot survive alongside the
        // new ones.
        ini.removeGroup(section_name);
        savePoint1ToIniFile(ini, section_name, _sp1);
        savePoint2ToIniFile(ini, section_name, _sp2);
        savePoint3ToIniFile(ini, section_name, _sp3);

        EditText editD_str = (EditText) findViewById(R.id.editD);
        EditText editD2_str = (EditText) findViewById(R.id.editD2);
        EditText editD3_str = (EditText) findViewById(R.id.editD3);

        String hDString = editD_str.getText().toString();
        String hD2String = editD2_str.getText().toString();
        String hD3String = editD3_str.getText().toString();

        // Each value is stored as the raw edit text, with its type turned into a string by
        // DTypeToString so loadDataFromIni can map it back with stringToDType.
        ini.setValue(section_name, "D1", hDString);
        ini.setValue(section_name, "D1Type", DTypeToString(typeD));

        ini.setValue(section_name, "D2", hD2String);
        ini.setValue(section_name, "D2Type", DTypeToString(typeD2));

        ini.setValue(section_name, "D3", hD3String);
        ini.setValue(section_name, "D3Type", DTypeToString(typeD3));

        // The in-memory ini is serialized with getString and written to iniFileName().
        ini.saveIniFile(iniFileName(), ini.getString());
    }


    public void loadDataFromIni() {
        String section_name = getIniGroup();
        IniFile ini = getIniFile();

        _sp1 = getPoint1FromIni(ini, section_name);
        _sp2 = getPoint2FromIni(ini, section_name);
        _sp3 = getPoint3FromIni(ini, section_name);
        selectP1(_sp1);
        selectP2(_sp2);
        selectP3(_sp3);

        // These defaults are kept when a key is missing; a missing type key passes an empty string
        // to stringToDType.
        String hDString="0.0";
        String hD2String="0.0";
        String hD3String="0.0";

        hDString = ini.extractIniValue(section_name, "D1", hDString);
        hD2String = ini.extractIniValue(section_name, "D2", hD2String);
        hD3String = ini.extractIniValue(section_name, "D3", hD3String);

        String dt = ini.extractIniValue(section_name, "D1Type", "");
        typeD = stringToDType(dt);

        dt = ini.extractIniValue(section_name, "D2Type", "");
        typeD2 = stringToDType(dt);

        dt = ini.extractIniValue(section_name, "D3Type", "");
        typeD3 = stringToDType(dt);

        Button buttonD = (Button) findViewById(R.id.buttonD);
        buttonD.setText(titleForD());

        EditText editD = (EditText) findViewById(R.id.editD);
        editD.setText(hDString);
        setChangeResultDependsOnEdit(editD);

        Button buttonD2 = (Button) findViewById(R.id.buttonD2);
        buttonD2.setText(titleForD2());

        EditText editD2 = (EditText) findViewById(R.id.editD2);
        editD2.setText(hD2String);
        setChangeResultDependsOnEdit(editD2);


        Button buttonD3 = (Button) findViewById(R.id.buttonD3);
        buttonD3.setText(titleForD3());

        EditText editD3 = (EditText) findViewById(R.id.editD3);
        editD3.setText(hD3String);
        setChangeResultDependsOnEdit(editD3);

        selectP1(_sp1);
        selectP2(_sp2);
        selectP3(_sp3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_resection);

        setSelectPoint1Listener();
        setSelectPoint2Listener();
        setSelectPoint3Listener();

        setDControls();
        setD2Controls();
        setD3Controls();

        // loadDataFromIni comes after the listeners and control setup so the restored texts land
        // in controls that are already wired.
        setCreateButtonListener();
        loadDataFromIni();

    }

    @Override
    public void onResume() {
        super.onResume();
        checkResultPointName();
    }

    @Override
    public String getCoGoTaskParamString() {
        // Uses the point names and the result strings _R*Str, not the entered values, e.g.
        // P1='A';P2='B';P3='C';D1=…;D2=…;D3=…; before a successful solve the D parts read "null".
        return "P1='" + _sp1.name + "';" +
                "P2='" + _sp2.name + "';"+
                "P3='" + _sp3.name + "';"+
        "D1=" + _R1Str + ";" +
                "D2=" + _R2Str + ";"+
                "D3=" + _R3Str;
    }

    @Override
    public String computeResultCoordinate() {
        // _spres is created once and its coordinate cleared on every run, so any early return
        // leaves it without a coordinate instead of showing an old result.
        if(_spres == null) _spres = new SelectedPoint();
        _spres.setCooordinate(null);

        // Returns a message naming the first point missing or lacking a coordinate; a null return
        // means success.
        if (_sp1 == null ||  _sp1.getCooordinate() == null) return __("Select P1!");
        if (_sp2 == null ||  _sp2.getCoordinate() == null) return __("Select P2!");
        if (_sp3 == null || _sp3.getCooordinate() == null) return __("Select P3!");

        EditText editD =(EditText)findViewById(R.id.editD);
        String Dstr = editD.getText().toString();

        EditText editD2 =(EditText)findViewById(R.id.editD2);
        String D2str = editD2.getText().toString();

        EditText editD3 =(EditText)findViewById(R.id.editD3);
        String D3str = editD3.getText().toString();

        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        // Each edit text is parsed with stringToHeight, then re-formatted with units for the
        // report.
        double d1 = caf.stringToHeight(Dstr);
        double d2 = caf.stringToHeight(D2str);
        double d3 = caf.stringToHeight(D3str);

        _D1Str = caf.heightToStringWithUnits(d1);
        _D2Str = caf.heightToStringWithUnits(d2);
        _D3Str = caf.heightToStringWithUnits(d3);


        // ResectionTask2 writes three values into results, which become _R1Str.._R3Str below.
        double[] results = new double[3];
        Coordinate coord = CoGoMath.ResectionTask2(_sp1.getCoordinate(), _sp2.getCoordinate(),_sp3.getCoordinate(),d1,d2,d3, results);

        TextView textR1 = (TextView) findViewById(R.id.textR1);
        TextView textR2 = (TextView) findViewById(R.id.textR2);
        TextView textR3 = (TextView) findViewById(R.id.textR3);

        // The result labels are blanked before the checks, so they stay empty whenever the method
        // returns an error.
        textR1.setText("");
        textR2.setText("");
        textR3.setText("");

        // A null coordinate or a NaN north or east counts as an unsolvable configuration.
        if(coord == null || Double.isNaN(coord.n()) || Double.isNaN(coord.e())) {
            return __("Can't compute coordinates!");
        } else {
            // toCWS reports success as a boolean; on false the method returns an error and _spres
            // keeps no coordinate.
            boolean res = caf.toCWS(coord);
            if(!res) {
                return __("Can't convert coordinates to currect coordinate system!");
            } else {
                _R1Str = caf.heightToStringWithUnits(results[0]);
                _R2Str = caf.heightToStringWithUnits(results[1]);
                _R3Str = caf.heightToStringWithUnits(results[2]);
                textR1.setText(_R1Str);
                textR2.setText(_R2Str);
                textR3.setText(_R3Str);
            }
        }
        // Reached only after a successful solve and conversion.
        _spres.setCooordinate(coord);
        return null;
    }

    @Override
    public ArrayList getMapObjects() {
        // List order: the three inputs, the result, then three two-vertex lines.
        ArrayList v = new ArrayList();

        _sp1 .drawableImage = R.drawable.green_circle;
        _sp2 .drawableImage = R.drawable.green_circle;
        _sp3 .drawableImage = R.drawable.green_circle;
        _spres.drawableImage = R.drawable.red_circle;

        v.add(_sp1);
        v.add(_sp2);
        v.add(_sp3);
        v.add(_spres);

        // Clones are converted to WGS84 for the line vertices, leaving the points' own coordinates
        // as they are.
        Coordinate c1 = _sp1.getCooordinate().clone();
        Coordinate c2 = _sp2.getCooordinate().clone();
        Coordinate c3 = _sp3.getCooordinate().clone();
        Coordinate c4 = _sp4.getCooordinate().clone();
        Coordinate cres = _spres.getCooordinate().clone();
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        caf.toWGS84(c1);
        caf.toWGS84(c2);
        caf.toWGS84(c3);
        caf.toWGS84(c4);
        caf.toWGS84(cres);

        // Each complex object is a two-vertex segment from one input point to the result.
        VSComplexObject obj = new VSComplexObject();
        obj.addVertex(new VSVertex(c1));
        obj.addVertex(new VSVertex(cres));
        v.add(obj);

        obj = new VSComplexObject();
        obj.addVertex(new VSVertex(c2));
        obj.addVertex(new VSVertex(cres));
        v.add(obj);

        obj = new VSComplexObject();
        obj.addVertex(new VSVertex(c3));
        obj.addVertex(new VSVertex(cres));
        v.add(obj);

        return v;
    }

    @Override
    public Map getReportData() {
        // P3 fields are added only when P3 has a coordinate; the D and R fields are always added,
        // possibly null.
        Map map = super.getReportData();
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        if(_sp3 != null && _sp3.getCooordinate() != null) {
            SelectPointDataSource ds = _sp3.dataSource;
            String s = "";
            // The type text stays empty when the point has no data source.
            if(ds != null)
                s = SelectPointDataSource.typeToString(ds.type);
            map.put("%P3_TYPE%", s);
            map.put("%P3_NAME%", _sp3.name);
            // A clone is converted to CWS before formatting; strs holds north, east and height at
            // indexes 0, 1 and 2.
            Coordinate c = _sp3.getCoordinate().clone();
            caf.toCWS(c);
            String[] strs = caf.coordinateToStrings(c);

            map.put("%P3_N%", strs[0]);
            map.put("%P3_E%", strs[1]);
            map.put("%P3_H%", strs[2]);
        }
        map.put("%D1%",_D1Str);
        map.put("%D2%",_D2Str);
        map.put("%D3%",_D3Str);

        map.put("%R1%",_R1Str);
        map.put("%R2%",_R2Str);
        map.put("%R3%",_R3Str);
        return map;
    }
}
