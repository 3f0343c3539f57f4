/*
 * Works out a circular arc through three selected points and shows its elements: central angle,
 * radius, arc length, tangent length, curvature, middle ordinate, external distance and a
 * D-arc/D-chord value. computeResultCoordinate converts the points to the working grid and gets
 * the radius, arc length and turn direction from CoGoMath.ArcBy3PointsTask. It then has
 * CoGoMath.HorizontalCurveTask derive the remaining elements into _arc and stores their formatted
 * text in the _…Str fields. The report, the task parameter string and the map read those fields,
 * and the three points and the D-arc/D-chord choice are kept in the "Points3Arc" ini group.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.eldenia.cogomath.Arc3Parameters;
import com.eldenia.cogomath.ArcParameters;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoPoints3ArcActivity extends CoGoBaseActivity {

    /**
     * Filled by computeResultCoordinate; the formatted string fields below are taken from it.
     */
    public ArcParameters _arc;
    public String _AStr;
    public String _RStr;
    public String _LStr;
    public String _TStr;
    public String _CStr;
    public String _MStr;
    public String _EStr;

    // d-arc or d-chord
    public enum DARC_TYPE { D_ARC, D_CHORD}
    public DARC_TYPE typeDArc = DARC_TYPE.D_ARC;
    public String _DArcStr;

    /**
     * Gives "DARC" or "DCHORD" as the ini value; any other input, such as null, gives "".
     */
    public String DArcTypeToString(DARC_TYPE dt)
    {
        if(dt==DARC_TYPE.D_ARC) return "DARC";
        if(dt==DARC_TYPE.D_CHORD) return "DCHORD";
        return "";
    }

    /**
     * An empty or unrecognised value falls back to D_ARC, so a missing ini entry selects the D-arc
     * type.
     */
    public DARC_TYPE stringToDArcType(String s)
    {
        if( s.equals("DARC") ) return DARC_TYPE.D_ARC;
        if( s.equals("DCHORD") ) return DARC_TYPE.D_CHORD;
        return DARC_TYPE.D_ARC;
    }

    public String titleForDArc()
    {
        if(typeDArc == DARC_TYPE.D_ARC ) return getString(R.string.text_d_arc);
        if(typeDArc == DARC_TYPE.D_CHORD ) return getString(R.string.text_d_chord);
        return "";
    }

    @Override
    public String getIniGroup() {
        return "Points3Arc";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_points3_arc);

        setSelectPoint1Listener();
        setSelectPoint2Listener();
        setSelectPoint3Listener();

        // The listeners are set up before the stored points are restored through
        // selectP1..selectP3.
        loadDataFromIni();

        setReportButton();
    }

    public void loadDataFromIni()
    {
        String igroup = getIniGroup();

        IniFile f = getIniFile();

        typeDArc = stringToDArcType( f.extractIniValue(igroup, "DArcType", "") );
        ((Button)findViewById(R.id.buttonDArc)).setText(titleForDArc());

        _sp1 = getPoint1FromIni(f, igroup);
        _sp2 = getPoint2FromIni(f, igroup);
        _sp3 = getPoint3FromIni(f, igroup);

        selectP1(_sp1);
        selectP2(_sp2);
        selectP3(_sp3);
    }

    @Override
    public void saveDataToIni()
    {
        String igroup = getIniGroup();

        IniFile f = getIniFile();
        f.removeGroup(igroup);

        savePoint1ToIniFile(f, igroup, _sp1);
        savePoint2ToIniFile(f, igroup, _sp2);
        savePoint3ToIniFile(f, igroup, _sp3);

        f.setValue( igroup, "DArcType", DArcTypeToString(typeDArc) );

        f.saveIniFile(iniFileName(), f.getString());
    }

    @Override
    public ArrayList getMapObjects()
    {
        ArrayList mapObjects = new ArrayList();

        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        // Coordinates are cloned before conversion to WGS84, so the selected points keep their own
        // coordinates; all three points must be set here.
        Coordinate wgs84_1 = _sp1.getCoordinate().clone();
        Coordinate wgs84_2 =  _sp2.getCoordinate().clone();
        Coordinate wgs84_3 =  _sp3.getCoordinate().clone();

        _sp1.drawableImage = R.drawable.green_circle;
        _sp2.drawableImage = R.drawable.green_circle;
        _sp3.drawableImage = R.drawable.green_circle;

        mapObjects.add(_sp1);
        mapObjects.add(_sp2);
        mapObjects.add(_sp3);

        cf.toWGS84(wgs84_1);
        cf.toWGS84(wgs84_2);
        cf.toWGS84(wgs84_3);

        // The vertices run P1, P2, P3 and no closing vertex is appended.
        VSComplexObject obj = new VSComplexObject();
        obj.addVertex( new VSVertex(wgs84_1) );
        obj.addVertex( new VSVertex(wgs84_2) );
        obj.addVertex( new VSVertex(wgs84_3) );

        mapObjects.add(obj);

        return mapObjects;
    }

    @Override
    public Map getReportData()
    {
        Map data =  super.getReportData();

        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        // Point 3's type, name and coordinates are added only when it has a coordinate. A clone is
        // converted for display, and coordinateToStrings returns northing, easting and height in
        // that order.
        if( _sp3!=null && _sp3.getCoordinate()!=null)
        {
            SelectPointDataSource ds = _sp3.dataSource;
            String tpn = ds != null ? SelectPointDataSource.typeToString(ds.type) : "";
            data.put("%P3_TYPE%", tpn);
            data.put("%P3_NAME%", _sp3.name);

            Coordinate pt = _sp3.getCoordinate().clone();
            cf.toCWS(pt);

            String[] cdata = cf.coordinateToStrings(pt);
            data.put("%P3_N%", cdata[0]);
            data.put("%P3_E%", cdata[1]);
            data.put("%P3_H%", cdata[2]);
        }

        data.put("%A%", _AStr);
        data.put("%R%", _RStr);
        data.put("%L%", _LStr);
        data.put("%T%", _TStr);
        data.put("%C%", _CStr);
        data.put("%M%", _MStr);
        data.put("%E%", _EStr);
        data.put("%DARC%", _DArcStr);
        data.put("%DARC_TITLE%", titleForDArc());

        return data;
    }

    /**
     * The arc task creates no new points, so there is nothing to compute here.
     */
    @Override
    public String computePoints()
    {
        return null;
    }

    @Override
    public void setResultCoord()
    {
        _spres = null;
    }

    @Override
    public String computeResultCoordinate()
    {
        // The points are checked in order, and the first one missing is the one reported.
        if( _sp1==null || _sp1.getCoordinate()==null) return __("Select point 1");
        if( _sp2==null || _sp2.getCoordinate()==null) return __("Select point 2");
        if( _sp3==null || _sp3.getCoordinate()==null) return __("Select point 3");

        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        // Clones are converted to the current grid, so a failed conversion leaves the stored
        // points unchanged.
        Coordinate pt1 = _sp1.getCoordinate().clone();
        Coordinate pt2 = _sp2.getCoordinate().clone();
        Coordinate pt3 = _sp3.getCoordinate().clone();

        if(!cf.toCWSGrid(pt1)) return __("Can't convert point 1 coordinates to currect coordinate system!");
        if(!cf.toCWSGrid(pt2)) return __("Can't convert point 2 coordinates to currect coordinate system!");
        if(!cf.toCWSGrid(pt3)) return __("Can't convert point 3 coordinates to currect coordinate system!");

        _arc = new ArcParameters();
        Arc3Parameters arc3 = new Arc3Parameters();
        boolean ok = CoGoMath.ArcBy3PointsTask(pt1, pt2, pt3, arc3);
        if(!ok) return __("Can't compute parameters!");

        // The bearing from the three-point task is in radians and is converted to degrees here.
        arc3.dBearing = DEG2RAD.Rad2Deg(arc3.dBearing);

        _arc.m_eAT = arc3.bTurnRight ? ArcParameters.EArcTurn.AT_RIGHT : ArcParameters.EArcTurn.AT_LEFT;

        // Only the radius and the arc length from the three-point fit go in; the other arc
        // elements in _arc come from this call. The turn direction has already been copied into
        // _arc.
        ok = CoGoMath.HorizontalCurveTask( CoGoMath.EHorCurveParam.HCP_RADIUS, arc3.dRadius,
                CoGoMath.EHorCurveParam.HCP_ARC_LENGTH, arc3.dLength, _arc);
        if(!ok) return __("Can't compute parameters!");

        _AStr = cf.angleToStringUpToSec1(_arc.m_Angle);
        ((EditText)findViewById(R.id.editA)).setText(_AStr);

        // The length-type elements are formatted with heightToStringWithUnits; the angles use
        // angleToStringUpToSec1.
        _RStr = cf.heightToStringWithUnits(_arc.m_Radius);
        ((EditText)findViewById(R.id.editR)).setText(_RStr);

        _LStr = cf.heightToStringWithUnits(_arc.m_ArcLength);
        ((EditText)findViewById(R.id.editL)).setText(_LStr);

        _TStr = cf.heightToStringWithUnits(_arc.m_TangentLength);
        ((EditText)findViewById(R.id.editT)).setText(_TStr);

        _CStr = cf.heightToStringWithUnits(_arc.m_Curvature);
        ((EditText)findViewById(R.id.editC)).setText(_CStr);

        _MStr = cf.heightToStringWithUnits(_arc.m_MiddleOrdinate);
        ((EditText)findViewById(R.id.editM)).setText(_MStr);

        _EStr = cf.heightToStringWithUnits(_arc.m_External);
        ((EditText)findViewById(R.id.editE)).setText(_EStr);

        _DArcStr = cf.angleToStringUpToSec1(_arc.m_Angle);
        ((EditText)findViewById(R.id.editDArc)).setText(_DArcStr);

        // A non-null _spres marks a successful computation, even though no result coordinate is
        // set on it.
        _spres = new SelectedPoint();

        return null;
    }

    @Override
    public String getCoGoTaskParamString()
    {
        // Builds, for example, P1='A';P2='B';P3='C';A=…;R=…;L=…;T=…;C=…;M=…;E=… with no trailing
        // semicolon. It expects all three points to be set.
        String param = "";

        param += "P1='"+_sp1.name+"';";
        param += "P2='"+_sp2.name+"';";
        param += "P3='"+_sp3.name+"';";

        param += "A="+_AStr+";";
        param += "R="+_RStr+";";
        param += "L="+_LStr+";";
        param += "T="+_TStr+";";
        param += "C="+_CStr+";";
        param += "M="+_MStr+";";
        param += "E="+_EStr;

        return param;
    }
}
