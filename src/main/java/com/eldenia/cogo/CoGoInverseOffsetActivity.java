/*
 * Finds a result point from three selected points with CoGoMath.ResectionTask3 and keeps it in
 * _spres after converting it to the current coordinate system. Points are restored from and saved
 * to the "InverseOffset" ini group and re-selected on load. getMapObjects draws the three inputs,
 * the result, and lines P1 to P2 and P2 to the result. getReportData extends the base report with
 * P3 fields.
 */
package com.eldenia.cogo;

import android.os.Bundle;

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

public class CoGoInverseOffsetActivity extends CoGoBaseActivity{

    @Override
    public String getCoGoTaskParamString()
    {
        // Summary string built from the three point names.
        return "P1='" + _sp1.name + "';P2='" + _sp2.name + ";P3='" + _sp3.name;
    }

    @Override
    public String getIniGroup() {
        return "InverseOffset";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before listeners are attached; stored points are loaded last.
        super.onCreate(savedInstanceState, R.layout.activity_cogo_inverse_offset);
        setSelectPoint1Listener();
        setSelectPoint2Listener();
        setSelectPoint3Listener();
        setCreateButtonListener();
        loadDataFromIni();
    }

    public void loadDataFromIni(){
        String group = getIniGroup();
        IniFile iniFile = getIniFile();

        // Each restored point is stored and then passed to its select method.
        _sp1 = getPoint1FromIni(iniFile, group);
        _sp2 = getPoint2FromIni(iniFile, group);
        _sp3 = getPoint3FromIni(iniFile, group);

        selectP1(_sp1);
        selectP2(_sp2);
        selectP3(_sp3);
    }

    @Override
    public void saveDataToIni() {
        // The group is cleared before writing so only the current three points remain.
        String group = getIniGroup();
        IniFile iniFile = getIniFile();

        // remove contents of ini group
        iniFile.removeGroup(group);

        // save point 1
        savePoint1ToIniFile(iniFile, group, _sp1);

        // save point 2
        savePoint2ToIniFile(iniFile, group, _sp2);

        // save point 3
        savePoint3ToIniFile(iniFile, group, _sp3);

        // save file
        iniFile.saveIniFile(iniFileName(), iniFile.getString());
    }

    @Override
    public String computeResultCoordinate(){
        // _spres is reused with its coordinate cleared first, so any early return leaves no stale
        // result.
        if (_spres == null)
            _spres = new SelectedPoint();
        _spres.setCooordinate(null);
        if (_sp1 == null || _sp1.getCoordinate() == null)
            return __("Select P1!");
        if (_sp2 == null || _sp2.getCoordinate() == null)
            return __("Select P2!");
        if (_sp3 == null || _sp3.getCoordinate() == null)
            return __("Select P3!");

        // Uses the stored coordinates directly; a null or NaN northing or easting counts as
        // failure.
        Coordinate r = CoGoMath.ResectionTask3 (_sp1.getCoordinate(),
                                                _sp2.getCoordinate(),
                                                _sp3.getCoordinate());
        if (r == null || Double.isNaN(r.n()) || Double.isNaN(r.e()))
            return __("Can't compute coordinates!");

        // toCWS converts r in place; on failure _spres keeps a null coordinate.
        if (!ConvertAndFormat.getInstance().toCWS(r))
            return __("Can't convert coordinates to currect coordinate system!");
        _spres.setCooordinate(r);
        return null;
    }

    @Override
    public void onResume(){
        // checkResultPointName runs each time the screen returns to the foreground.
        super.onResume();
        checkResultPointName();
    }

    @Override
    public ArrayList getMapObjects(){
        ArrayList ret = new ArrayList();

        // Expects all four points to be non-null; inputs are green and the result is red.
        SelectedPoint sp1 = _sp1;
        sp1.drawableImage = R.drawable.green_circle;
        ret.add(sp1);
        SelectedPoint sp2 = _sp2;
        sp2.drawableImage = R.drawable.green_circle;
        ret.add(sp2);
        SelectedPoint sp3 = _sp3;
        sp3.drawableImage = R.drawable.green_circle;
        ret.add(sp3);
        SelectedPoint res = _spres;
        res.drawableImage = R.drawable.red_circle;
        ret.add(res);

        // Clones are converted to WGS84 so the stored coordinates keep their systems.
        Coordinate A = sp1.getCoordinate().clone();
        Coordinate B = sp2.getCoordinate().clone();
        Coordinate C = sp3.getCoordinate().clone();
        Coordinate D = res.getCoordinate().clone();

        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        
        cf.toWGS84(A);
        cf.toWGS84(B);
        cf.toWGS84(C);
        cf.toWGS84(D);

        // Draw A-B line
        VSComplexObject co = new VSComplexObject();
        VSVertex v1 = new VSVertex(A);
        VSVertex v2 = new VSVertex(B);
        co.addVertex(v1);
        co.addVertex(v2);
        ret.add(co);

        // Draw B-D line
        co = new VSComplexObject();
        v1 = new VSVertex(B);
        v2 = new VSVertex(D);

        co.addVertex(v1);
        co.addVertex(v2);

        ret.add(co);

        return ret;
    }

    @Override
    public Map getReportData(){
        Map data = super.getReportData();
        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        // P3 keys are added only when P3 has a coordinate; the type stays empty without a data
        // source.
        SelectedPoint sp = _sp3;
        if (sp != null && sp.getCoordinate() != null) {
            String type = "";
            SelectPointDataSource dataSource = _sp3.dataSource;
            if (dataSource != null)
                type = SelectPointDataSource.typeToString(dataSource.type);
            data.put("%P3_TYPE%",  type);
            data.put("%P3_NAME%", _sp3.name);
            // A clone is converted so P3 itself is untouched; the strings are taken as N, E and H
            // at indices 0 to 2.
            Coordinate coord = _sp3.getCoordinate().clone();
            cf.toCWS(coord);
            String[] coordStrs = cf.coordinateToStrings(coord);
            data.put("%P3_N%",  coordStrs[0]);
            data.put("%P3_E%",  coordStrs[1]);
            data.put("%P3_H%",  coordStrs[2]);
        }

        return data;
    }
}
