/*
 * Splits a selected polygon with a line parallel to one of its edges, so that a chosen area is cut
 * off or kept. selectPoints fills the first-nodal-point spinner and the polygon-area field.
 * Picking a first nodal point fills the second spinner with that point's two neighbours, which
 * sets the base edge. computeResultCoordinate checks the area input and stores it in _area.
 * computePoints then turns it into the area to keep, calls CoGoMath.PolygonParallelTask and
 * appends the returned vertices to _resultPoints. getMapObjects draws the source polygon in green
 * and the result in red, and the area type, value and spinner positions are kept in the "Parallel"
 * ini group.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.CoordinateListItem;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoParallelActivity extends CoGoBaseActivity {

    /**
     * Area value accepted by computeResultCoordinate: a percentage when typeArea is a percent
     * type, otherwise an area; computePoints converts it into the area to keep.
     */
    public double _area;
    /**
     * Area text used in the task parameter string and the report, for example "30.0%" for percent
     * types.
     */
    public String _AreaStr;

    /**
     * Position chosen in the first spinner; it indexes both _pointNames and _coordinates.
     */
    public int _index1 = 0;
    /**
     * Position in the second spinner, which only ever lists two entries: 0 is the previous
     * neighbour of the first nodal point and 1 is the next one.
     */
    public int _index2 = 1;
    /**
     * Spinner labels, one per selected point in the same order, so a spinner position also indexes
     * the coordinate array in computePoints.
     */
    public ArrayList _pointNames;

    public boolean _isOK = false;

    @Override
    public String getIniGroup() {
        return "Parallel";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_parallel);

        loadDataFromIni();

        setSelectPointsListener();
        setChangeResultDependsOnEdit((EditText)findViewById(R.id.editArea));
        setAreaControls();
        setCreateButtonListener();
    }

    public void loadDataFromIni()
    {
        String igroup = getIniGroup();

        IniFile f = getIniFile();

        String s;

        // An empty or unknown value is passed to stringToAreaType, which picks the default area
        // type.
        s = f.extractIniValue(igroup, "AreaType", "");
        typeArea = stringToAreaType( s );

        s = f.extractIniValue(igroup, "Area", "0.0");
        ((EditText)findViewById(R.id.editArea)).setText(s);

        // The spinner positions are restored only when they fall within the spinner's current item
        // count; the default of -1 or any out-of-range value leaves the selection unchanged.
        int n1 = f.extractIniValueInt(igroup, "FirstNodalPoint", -1);
        int n2 = f.extractIniValueInt(igroup, "SecondNodalPoint", -1);

        Spinner spinner1 = findViewById(R.id.spinnerFirstNodalPoint);
        if(n1>=0 && n1<spinner1.getCount()) spinner1.setSelection(n1);

        Spinner spinner2 = findViewById(R.id.spinnerSecondNodalPoint);
        if(n2>=0 && n2<spinner2.getCount()) spinner2.setSelection(n2);
    }

    @Override
    public void saveDataToIni()
    {
        String igroup = getIniGroup();

        IniFile f = getIniFile();
        f.removeGroup(igroup);

        String area = ((EditText)findViewById(R.id.editArea)).getText().toString();
        f.setValue( igroup, "AreaType", AreaTypeToString(typeArea) );
        f.setValue( igroup, "Area", area );

        f.saveIniFile(iniFileName(), f.getString());

        // Spinner positions are stored as indices, not point names, so they only make sense for
        // the same point selection.
        int n1 = ((Spinner)findViewById(R.id.spinnerFirstNodalPoint)).getSelectedItemPosition();
        int n2 = ((Spinner)findViewById(R.id.spinnerSecondNodalPoint)).getSelectedItemPosition();
        f.setValue( igroup, "FirstNodalPoint", ""+n1 );
        f.setValue( igroup, "SecondNodalPoint", ""+n2 );
        f.saveIniFile(iniFileName(), f.getString());
    }

    @Override
    public void selectPoints(ArrayList points)
    {
        super.selectPoints(points);

        // Points that come from Coordinate or CoordinateListItem have no name, so their list index
        // is used as the label; any other unknown type gets an empty label so that positions still
        // line up with the points.
        ArrayList sl = new  ArrayList();
        if(_points!=null)
        {
            for(int i=0; i< points.size(); i++)
            {
                Object o = points.get(i);
                if( o instanceof Coordinate )
                {
                    String idx = String.format("%d",i);
                    sl.add(idx); continue;
                }
                if( o instanceof CoordinateListItem )
                {
                    String idx = String.format("%d",i);
                    sl.add(idx); continue;
                }
                if( o instanceof SurveyPoint )
                {
                    SurveyPoint p = (SurveyPoint)o;
                    sl.add( p.name );continue;
                }

                if( o instanceof DesignPoint )
                {
                    DesignPoint p = (DesignPoint)o;
                    sl.add( p.name );continue;
                }
                if( o instanceof SelectedPoint )
                {
                    SelectedPoint p = (SelectedPoint)o;
                    sl.add( p.name );continue;
                }
                sl.add("");
            }
        }
        _pointNames = sl;

        Spinner spinnerFirstPoint= findViewById(R.id.spinnerFirstNodalPoint);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(  this,
                android.R.layout.simple_list_item_multiple_choice,
                sl);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFirstPoint.setAdapter(spinnerArrayAdapter);

        // Each change of the first nodal point rebuilds the second spinner, because the neighbours
        // depend on which point was picked.
        spinnerFirstPoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                _index1 = position;
                updateSecondPointSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // The second spinner starts empty and is filled by updateSecondPointSpinner once the first
        // spinner reports a selection.
        ArrayList sl2 = new  ArrayList();

        Spinner spinnerSecondPoint = findViewById(R.id.spinnerSecondNodalPoint);

        spinnerArrayAdapter = new ArrayAdapter<String>(  this,
                android.R.layout.simple_list_item_multiple_choice,
                sl2);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSecondPoint.setAdapter(spinnerArrayAdapter);

        spinnerSecondPoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                _index2 = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        updateAllArea();

        // A non-convex selection only triggers a warning toast; the point selection itself is
        // still accepted.
        if( _coordinates!=null && _coordinates.size()>=3)
        {
            boolean isConvex = CoGoMath.
                    IsConvexPolygon( (Coordinate[])_coordinates.toArray(new Coordinate[0])  );
            if( !isConvex)
            {
                String msg = __("Selected points are not a convex hull!");
                Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Lists the previous and then the next neighbour of the first nodal point, wrapping around the
     * polygon. For example, with 4 names and _index1 = 0 the list is name 3 then name 1. The order
     * must match the _index2 check in computePoints.
     */
    public void updateSecondPointSpinner()
    {
        int n1 = _index1 - 1;
        // With an empty name list n1 becomes -1 and n2 becomes 0, and the range guards below leave
        // both labels empty.
        if(n1 < 0) n1 = _pointNames.size() - 1;
        int n2 = _index1 + 1;
        if(n2 >= _pointNames.size()) n2 = 0;

        String  name1 = "";
        String  name2 = "";

        if(n1 >= 0 && n1 < _pointNames.size()) name1 = (String)_pointNames.get(n1);
        if(n2 >= 0 && n2 < _pointNames.size()) name2 = (String)_pointNames.get(n2);

        ArrayList sl2 = new  ArrayList();

        sl2.add(name1);
        sl2.add(name2);

        Spinner spinnerSecondPoint = findViewById(R.id.spinnerSecondNodalPoint);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(  this,
                android.R.layout.simple_list_item_multiple_choice,
                sl2);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSecondPoint.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Shows the whole polygon's area, with units, for comparison with the area the user enters;
     * the field is empty when no points are selected.
     */
    public void updateAllArea()
    {
        String strArea = "";
        if(_coordinates!=null)
        {
            double area = CoGoMath.getArea(_coordinates);
            strArea = ConvertAndFormat.getInstance().areaToStringWithUnits(area);
        }

        ((EditText)findViewById(R.id.editAllArea)).setText(strArea);
    }

    @Override
    public String computeResultCoordinate()
    {
        // The result coordinate is cleared first, so any early error return leaves no result; a
        // coordinate is set only at the end, as a marker that the input passed the checks.
        if(_spres==null) _spres = new SelectedPoint();
        _spres.setCooordinate((Coordinate) null);

        if(_coordinates==null || _coordinates.size()==0) return __("Select points");

        String area = ((EditText)findViewById(R.id.editArea)).getText().toString();

        double darea = 0.0;
        // Text that does not parse leaves darea at 0, which is then reported as a wrong area.
        try{ darea = Double.parseDouble(area); }catch (NumberFormatException ignored){}
        if(darea<=0.0) return __("Wrong area!");

        if(typeArea==AREA_TYPE.CUT_PERCENT || typeArea==AREA_TYPE.KEEP_PERCENT)
        {
            // Percentages must lie strictly between 0 and 100.
            if(darea<=0.0 || darea>=100.0) return __("Wrong area percent!");
            _AreaStr = ""+darea+"%";
        }
        else
        {
            if(typeArea==AREA_TYPE.CUT_M)
            {
                double a = CoGoMath.getArea(_coordinates);
                // A cut or keep area larger than the polygon is rejected; for example, cutting
                // 1200 from a polygon of 1000 fails here.
                if(darea>a) return String.format(__("Can't cut %1$.3fm2 from all %2$.4fm2"), darea, a);
            }
            else
            if(typeArea==AREA_TYPE.KEEP_M)
            {
                double a = CoGoMath.getArea(_coordinates);
                if(darea>a) return String.format(__("Can't keep %1$.3fm2 from all %2$.4fm2"), darea, a);
            }

            _AreaStr = ConvertAndFormat.getInstance().areaToString(darea);
        }

        _area = darea;

        _spres.setCooordinate((Coordinate) new Coordinate());

        return null;
    }

    @Override
    public String computePoints()
    {
        // Cleared at the start of each run.
        _isOK = false;

        Coordinate[] coords = (Coordinate[]) _coordinates.toArray(new Coordinate[0]);
        int cnt = coords.length;

        int index1, index2, index3, index4;

        double darea = CoGoMath.getArea(_coordinates);
        // pland is the area the remaining part must have. With a total of 1000 and a value of 30:
        // KEEP_PERCENT gives 300 and CUT_PERCENT gives 700. With a value of 200, CUT_M gives 800.
        // Any other type keeps the whole area.
        double pland = darea;

        switch(typeArea)
        {
            case KEEP_PERCENT:
                pland = darea * _area / 100;
                break;
            case KEEP_M:
                pland = _area;
                break;
            case CUT_PERCENT:
                pland = darea - darea * _area / 100;
                break;
            case CUT_M:
                pland = darea - _area;
                break;
        }

        // neighbours of the first nodal point, walking towards the second nodal point
        if(_index2==1)
        {
            // Example: with 5 points, _index1 = 2 and the next neighbour chosen, index3 = 3 (the
            // other end of the base edge), index4 = 4 (the point beyond it) and index2 = 1 (the
            // point on the other side of the nodal point).
            index1 = _index1;

            index3 = index1 + 1;
            index4 = index3 + 1;

            index2 = index1 - 1;
        }
        else // _index2==0;
        {
            index1 = _index1;

            index3 = index1 - 1;
            index4 = index3 - 1;

            index2 = index1 + 1;
        }

        // Indices one step past either end wrap to the opposite end of the polygon.
        if(index3 >= cnt) index3 = 0;
        if(index3 < 0)    index3 = cnt - 1;

        if(index4 >= cnt) index4 = 0;
        if(index4 < 0)    index4 = cnt - 1;

        if(index2 >= cnt) index2 = 0;
        if(index2 < 0)    index2 = cnt - 1;

        Coordinate[] pland_coords = CoGoMath.PolygonParallelTask(coords, index1, index3, index2, index4, pland);
        if(pland_coords==null || pland_coords.length==0) return __("Can't compute coordinates!");

        // _sp1 and _sp2 record the two ends of the base edge, the nodal point and its chosen
        // neighbour.
        _sp1 = new SelectedPoint();
        _sp1.name = (String)_pointNames.get(index1);
        _sp1.setCooordinate(coords[index1]);

        _sp2 = new SelectedPoint();
        _sp2.name = (String)_pointNames.get(index3);
        _sp2.setCooordinate(coords[index3]);


        String prefix = ((EditText)findViewById(R.id.editPResName)).getText().toString().trim();

        // Each returned vertex becomes a new point named from the prefix field. Points are
        // appended to _resultPoints, which this method does not clear.
        for(Coordinate c : pland_coords)
        {
            SelectedPoint sp = new SelectedPoint();

            sp.name = generateNextPointName(prefix, sp);
            sp.setCooordinate(c);

            _resultPoints.add(sp);
        }

        return null;
    }

    @Override
    public void setResultCoord()
    {
    }

    @Override
    public String getCoGoTaskParamString()
    {
        String param = "";

        // Gives KeepArea=… for both keep types and CutArea=… for both cut types; the string stays
        // empty for any other area type.
        switch(typeArea)
        {
            case KEEP_PERCENT:
                param = "KeepArea="+_AreaStr;
                break;
            case KEEP_M:
                param = "KeepArea="+_AreaStr;
                break;
            case CUT_PERCENT:
                param = "CutArea="+_AreaStr;
                break;
            case CUT_M:
                param = "CutArea="+_AreaStr;
                break;
        }

        return param;
    }

    @Override
    public Map getReportData()
    {
        Map data =  super.getReportData();
        data.put("%AREA_TITLE%", titleForArea());
        data.put("%AREA%", _AreaStr);

        return data;
    }

    @Override
    public ArrayList getMapObjects()
    {
        ArrayList mapObjects = new ArrayList();

        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        VSComplexObject obj = new VSComplexObject();

        Coordinate wgsOrigin = null;
        // Only SelectedPoint entries are drawn and used as outline vertices; anything else in the
        // list is skipped. Coordinates are cloned before conversion to WGS84, so the stored points
        // keep their own coordinate system.
        for(int i=0; i<_points.size(); i++)
        {
            Object po = _points.get(i);
            if( po instanceof SelectedPoint)
            {
                SelectedPoint sp = (SelectedPoint)po;
                sp.drawableImage = R.drawable.green_circle;
                mapObjects.add(sp);

                Coordinate wgsEast = sp.getCoordinateClone();
                cf.toWGS84(wgsEast);
                obj.addVertex( new VSVertex(wgsEast) );
                if(wgsOrigin==null) wgsOrigin = wgsEast;
            }
        }

        // The first vertex is appended again so that the outline closes back on its start.
        if(wgsOrigin!=null) obj.addVertex( new VSVertex(wgsOrigin) );

        mapObjects.add(obj);

        obj = new VSComplexObject();

        wgsOrigin = null;
        // The result polygon is built the same way, with red markers and its own closing vertex.
        for(int i=0; i<_resultPoints.size(); i++)
        {
            Object po = _resultPoints.get(i);
            if( po instanceof SelectedPoint)
            {
                SelectedPoint sp = (SelectedPoint)po;
                sp.drawableImage = R.drawable.red_circle;
                mapObjects.add(sp);

                Coordinate wgsEast = sp.getCoordinateClone();
                cf.toWGS84(wgsEast);
                obj.addVertex( new VSVertex(wgsEast) );
                if(wgsOrigin==null) wgsOrigin = wgsEast;
            }
        }

        if(wgsOrigin!=null) obj.addVertex( new VSVertex(wgsOrigin) );

        mapObjects.add(obj);

        return mapObjects;
    }

}
