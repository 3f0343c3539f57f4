/*
 * Solves the inverse task between two selected points: the bearing, a distance, one height-related
 * value, and the northing and easting differences. onCreate wires the point pickers and the
 * bearing, distance and height controls, then loadDataFromIni restores the three modes and both
 * points. computeResultCoordinate converts copies of the points to the current grid, computes
 * according to typeB, typeD and typeDH, and shows the results in the edit fields. It caches the
 * formatted strings that getReportData, getMapObjects and getCoGoTaskParamString read later.
 * saveDataToIni clears the ini group and writes the modes and points back.
 */
package com.eldenia.cogo;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.filters.DegreeInputFilter;

import java.util.ArrayList;
import java.util.Map;

public class CoGoInverseActivity extends CoGoBaseActivity{

    /**
     * Formatted results written only by a successful computeResultCoordinate; they stay null
     * before that.
     */
    public String _BStr;
    public String _DEStr;
    public String _DHStr;
    public String _DNStr;
    public String _DStr;

    @Override
    public String getCoGoTaskParamString() {
        // Builds a semicolon-separated summary from the two point names and the cached result
        // strings.
        return "P1='" + _sp1.name + "';P2='" + _sp2.name +
                ";B=" + _BStr +
                ";D=" + _DStr +
                ";DN=" + _DNStr +
                ";DE=" + _DEStr +
                ";DH=" + _DHStr;
    }

    @Override
    public String getIniGroup() {
        return "Inverse";
    }

    public void loadDataFromIni(){
        String group = getIniGroup();
        IniFile iniFile = getIniFile();

        // Restores the three display modes; a missing key hands an empty string to the converter.
        typeB = stringToBType(iniFile.extractIniValue(group, "BType", ""));
        typeD = stringToDType(iniFile.extractIniValue(group, "DType", ""));
        typeDH = stringToDHType(iniFile.extractIniValue(group, "DHType", ""));
        
        Button btn = (Button)findViewById(R.id.buttonB);
        btn.setText(titleForB());
        setBControlTitle();

        btn = (Button)findViewById(R.id.buttonD);
        btn.setText(titleForD());
        setDControlTitle();
        
        btn = (Button)findViewById(R.id.buttonH);
        btn.setText(titleForDH());
        setDHControlTitle();

        // The restored points are stored and then passed to selectP1 and selectP2.
        _sp1 = getPoint1FromIni(iniFile, group);
        _sp2 = getPoint2FromIni(iniFile, group);

        selectP1(_sp1);
        selectP2(_sp2);
    }

    @Override
    public void saveDataToIni() {
        // The group is cleared first, so keys from earlier saves do not survive; then the points
        // and modes are written and the whole file is saved.
        String group = getIniGroup();
        IniFile iniFile = getIniFile();
        
        // remove contents of ini group
        iniFile.removeGroup(group);

        // save point 1
        savePoint1ToIniFile(iniFile, group, _sp1);

        // save point 2
        savePoint2ToIniFile(iniFile, group, _sp2);

        // BType
        iniFile.setValue(group, "BType", BTypeToString(typeB));

        // DType
        iniFile.setValue(group, "DType", DTypeToString(typeD));

        // DHType    
        iniFile.setValue(group, "DHType", DHTypeToString(typeDH));
        
        // save file
        iniFile.saveIniFile(iniFileName(), iniFile.getString());
    }

    @Override
    public String computePoints() {
        // Computes nothing and returns no message; the inverse work is done in
        // computeResultCoordinate.
        return null;
    }

    @Override
    public void setResultCoord() {
        _spres = null;
    }

    @Override
    public String computeResultCoordinate(){
        // A non-null return is a translated prompt shown instead of results; null means success.
        if (_sp1 == null || _sp1.getCooordinate() == null)
            return __("Select point 1");
        if (_sp2 == null || _sp2.getCoordinate() == null)
            return __("Select point 2");

        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        // Clones are used because toCWSGrid converts its argument in place and returns false on
        // failure.
        Coordinate A = _sp1.getCoordinate().clone();
        Coordinate B = _sp2.getCoordinate().clone();

        if( !cf.toCWSGrid(A))
            return __("Can't convert point 1 coordinates to current coordinate system!");
        if( !cf.toCWSGrid(B))
            return __("Can't convert point 2 coordinates to current coordinate system!");

        // The bearing from A to B comes in radians and is turned into degrees. In MAG_GRID mode
        // the declination at point 1 is subtracted, e.g. 45.0 grid minus 5.0 gives 40.0.
        double B1 = CoGoMath.InverseTaskBearing(A, B);
        double B1_deg = DEG2RAD.Rad2Deg(B1);
        if (typeB == B_TYPE.MAG_GRID){
            double declination = getMagneticDeclinationDeg(_sp1.getCoordinateClone());
            B1_deg -= declination;
        }

        // D stays 0.0 unless the mode is HORIZONTAL (plane distance) or SLANT (3D distance).
        double D = 0.0;
        if (typeD ==  D_TYPE.HORIZONTAL)
            D = CoGoMath.InverseTaskDistance(A, B);
        else if (typeD ==  D_TYPE.SLANT)
            D = CoGoMath.InverseTaskDistance3D(A, B);

        // dhStr stays empty for any other mode; SLOPE is printed with three decimals and a percent
        // sign, e.g. 2.5 becomes "2.500%".
        String dhStr = "";
        if (typeDH ==  DH_TYPE.DH) {
            double dh = CoGoMath.InverseTaskDH(A, B);
            dhStr = cf.heightToStringWithUnits(dh);
        }
        else if (typeDH ==  DH_TYPE.H) {
            double H = CoGoMath.InverseTaskAverageHeight(A, B);
            dhStr = cf.heightToStringWithUnits(H);
        }
        else if (typeDH ==  DH_TYPE.ANGLE) {
            double V = CoGoMath.InverseTaskVerticalAngle(A, B);
            double V_deg = DEG2RAD.Rad2Deg(V);
            dhStr = cf.angleToStringUpToSec1(V_deg);
        }
        else if (typeDH ==  DH_TYPE.SLOPE) {
            double S = CoGoMath.InverseTaskSlope(A, B);
            dhStr = String.format("%.3f%%", S);
        }

        // DN
        double DN = B.n() - A.n();
        // DE
        double DE = B.e() - A.e();


        // The distance and the grid differences use the height formatter with units; DN and DE are
        // B minus A, e.g. northings 100 and 130 give DN 30.
        String B_str = cf.angleToStringUpToSec1(B1_deg);
        String D_str = cf.heightToStringWithUnits(D);

        // B
        EditText et = (EditText)findViewById(R.id.editB);
        // Filters are removed so the degree filter cannot reject the formatted bearing during
        // setText, then reinstated for user typing.
        et.setFilters(new InputFilter[0]);
        et.setText(B_str);
        et.setFilters(new InputFilter[]{new DegreeInputFilter(360)});

        // D
        et = (EditText)findViewById(R.id.editD);
        et.setText(D_str);

        // H
        et = (EditText)findViewById(R.id.editH);
        et.setText(dhStr);

        // Cached for the report placeholders and map labels.
        _BStr = B_str;
        _DStr = D_str;
        _DHStr = dhStr;
        _DNStr = cf.heightToStringWithUnits(DN);
        _DEStr = cf.heightToStringWithUnits(DE);

        // _spres is set to a fresh point only on this success path; setResultCoord resets it to
        // null.
        _spres = new SelectedPoint();
        return null;
    }
    
    @Override
    public Map getReportData(){
        // Adds the inverse placeholders to the base report map.
        Map data = super.getReportData();
        data.put("%B%", _BStr);
        data.put("%D%", _DStr);
        data.put("%DN%", _DNStr);
        data.put("%DE%", _DEStr);
        data.put("%DH%", _DHStr);

        return data;
    }    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the layout before any view lookups, and loadDataFromIni runs after
        // the controls are set up.
        super.onCreate(savedInstanceState, R.layout.activity_cogo_inverse);
        setSelectPoint1Listener();
        setSelectPoint2Listener();
        setSwapPointsListeners();
        setP1P2Table();
        setBControls();
        setDControls();
        setDHControls();
        loadDataFromIni();
        setReportButton();
    }
    
    @Override
    public ArrayList getMapObjects(){
        // Expects both points and their coordinates to be non-null; both markers are green.
        ArrayList ret = new ArrayList();
        SelectedPoint sp;
        sp = _sp1;
        sp.drawableImage = R.drawable.green_circle;
        ret.add(sp);
        sp = _sp2;
        sp.drawableImage = R.drawable.green_circle;
        ret.add(sp);
        // draw line between the points
        Coordinate A = _sp1.getCoordinate().clone();
        Coordinate B = _sp2.getCooordinate().clone();

        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        
        // The copies are turned into WGS84 so the line and labels sit in map coordinates.
        cf.toWGS84(A);
        cf.toWGS84(B);

        VSComplexObject co = new VSComplexObject();
        VSVertex v1 = new VSVertex(A);
        VSVertex v2 = new VSVertex(B);

        co.addVertex(v1);
        co.addVertex(v2);
        co.setLineColor(Color.RED);

        ret.add(co);

        // Midpoint of the two points, used to anchor both labels.
        double lat = (A.lat()+B.lat())/2.0d;
        double lon = (A.lon()+B.lon())/2.0d;
        double alt = (A.alt()+B.alt())/2.0d;

        // Half the larger lat/lon span times 400 becomes the labels' line width, e.g. spans 0.002
        // and 0.001 give 0.4.
        double dLat = Math.abs(A.lat()-B.lat());
        double dLon = Math.abs(A.lon()-B.lon());
        double d = 1.0;
        if (dLat > dLon)
            d = dLat;
        else
            d = dLon;
        d /= 2.0d;
        d *= 400;

        // distance label below the line midpoint
        double dLL = dLat/4.0;
        Coordinate P = Coordinate.WGS84Coordinate(lat-dLL, lon, alt);

        co = new VSComplexObject();
        v1 = new VSVertex(P);
        co.addVertex(v1);
        co.name = this._DStr;
        co.type = VSComplexObject.ComplexObjectType.CO_TEXT;
        co.setLineColor(Color.RED);
        co.setLineWidth((float)d);
        // π/2 minus the A-to-B bearing on the WGS84 copies, e.g. a bearing of π/2 gives 0.
        co.parameter = Math.PI / 2.0 - CoGoMath.InverseTaskBearing(A, B);

        ret.add(co);

        // bearing label above the line midpoint
        P = Coordinate.WGS84Coordinate(lat + dLL, lon, alt);

        co = new VSComplexObject();
        v1 = new VSVertex(P);
        co.addVertex(v1);
        // The bearing label gets no parameter value.
        co.name = this._BStr;
        co.type = VSComplexObject.ComplexObjectType.CO_TEXT;
        co.setLineColor(Color.RED);
        co.setLineWidth((float)d);

        ret.add(co);

        return ret;
    }

}
