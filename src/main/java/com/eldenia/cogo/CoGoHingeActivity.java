/*
 * Runs a polygon "hinge" cut: the user selects polygon vertices, picks a first nodal vertex and
 * one of its two neighbours, and enters an area to keep or cut in square units or percent.
 * selectPoints fills both spinners with point names and shows the total area, and choosing a first
 * vertex rebuilds the second spinner. computeResultCoordinate validates the input and stores
 * _AreaStr and _area. computePoints then turns these into the area of the remaining part and
 * passes it to CoGoMath.PolygonHingeTask, storing the returned coordinates as new named points.
 * getMapObjects draws the source and result polygons in WGS84, and the settings persist in the
 * "Hinge" INI group.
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

/**
 * Hinge - подрезка участка полигона линией от заданной точки полигона к
 * промежуточной на другой границе полигона.
 */
public class CoGoHingeActivity extends CoGoBaseActivity
{
    /**
     * Text form of the validated area, set by computeResultCoordinate and used in the task
     * parameter string and the report; percent modes carry a "%" suffix, e.g. "25.0%".
     */
    public String _AreaStr;
    /**
     * Raw entered value, either a percent strictly between 0 and 100 or square units, depending on
     * typeArea; computePoints reads it.
     */
    public double _area;

    // Первый узел - это точка, от которой режется участок полигона.
    // Второй узел - соседняя с первым точка (предыдущая или следующая), задающая сторону полигона.
    public int _index1 = 0;
    /**
     * Position in the second spinner, where 0 is the previous neighbour and 1 the next one;
     * computePoints treats 1 as next and any other value as previous.
     */
    public int _index2 = 1;
    /**
     * Point names in the order passed to selectPoints; computePoints uses the same index into this
     * list and into _coordinates, so both must stay in the same order.
     */
    public ArrayList _pointNames;
    public boolean _isOK = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_hinge);

        loadDataFromIni();

        setSelectPointsListener();
        setChangeResultDependsOnEdit((EditText)findViewById(R.id.editArea));

        setAreaControls();

        setCreateButtonListener();
    }

    @Override
    public String getCoGoTaskParamString()
    {
        String res = "";
        // Percent and metric modes write the same key, so only keep versus cut is told apart here;
        // the unit shows through the "%" suffix in _AreaStr. A typeArea matching no case gives an
        // empty string.
        switch (typeArea)
        {
            case KEEP_M:
                res = "KeepArea=" + _AreaStr;
                break;
            case KEEP_PERCENT:
                res = "KeepArea=" + _AreaStr;
                break;
            case CUT_M:
                res = "CutArea=" + _AreaStr;
                break;
            case CUT_PERCENT:
                res = "CutArea=" + _AreaStr;
                break;
        }

        return res;
    }

    @Override
    public String getIniGroup()
    {
        return "Hinge";
    }

    @Override
    public Map getReportData()
    {
        Map reportData = super.getReportData();
        reportData.put("%AREA_TITLE%", titleForArea());
        reportData.put("%AREA%", _AreaStr);
        return reportData;
    }

    public void loadDataFromIni()
    {
        final String secName = getIniGroup();

        IniFile iniFile = getIniFile();

        String value;

        // Режим площади:
        value = iniFile.extractIniValue(secName, "AreaType", "");
        typeArea = stringToAreaType(value);

        // Площадь:
        value = iniFile.extractIniValue(secName, "Area", "0.0");
        ((EditText)findViewById(R.id.editArea)).setText(value);

        // First nodal point:
        int index1 = iniFile.extractIniValueInt(secName, "FirstNodalPoint", -1);

        // Second nodal point:
        int index2 = iniFile.extractIniValueInt(secName, "SecondNodalPoint", -1);

        // Выставим выбор в комбобоксах:
        Spinner sp = (Spinner)findViewById(R.id.spinnerFirstNodalPoint);
        // A stored index is applied only if the spinner currently has that many items; otherwise
        // the saved choice is ignored.
        if (index1 >= 0 && index1 < sp.getCount())
            sp.setSelection(index1);

        sp = (Spinner)findViewById(R.id.spinnerSecondNodalPoint);
        if (index2 >= 0 && index2 < sp.getCount())
            sp.setSelection(index2);
    }

    @Override
    public void saveDataToIni()
    {
        final String secName = getIniGroup();

        IniFile iniFile = getIniFile();

        // Clearing the group first leaves the section with only the keys written below.
        iniFile.removeGroup(secName);

        String value;

        // Площадь подрезки:
        value = ((EditText)findViewById(R.id.editArea)).getText().toString();
        iniFile.setValue(secName, "AreaType", AreaTypeToString(typeArea));
        iniFile.setValue(secName, "Area", value);
        iniFile.saveIniFile(iniFileName(), iniFile.getString());

        Spinner sp = (Spinner)findViewById(R.id.spinnerFirstNodalPoint);
        int index1 = sp.getSelectedItemPosition();

        sp = (Spinner)findViewById(R.id.spinnerSecondNodalPoint);
        int index2 = sp.getSelectedItemPosition();

        // Indices are stored as decimal text; with nothing selected the position is -1, which
        // loadDataFromIni skips through its range check.
        iniFile.setValue(secName, "FirstNodalPoint", "" + index1);
        iniFile.setValue(secName, "SecondNodalPoint", "" + index2);
        iniFile.saveIniFile(iniFileName(), iniFile.getString());
    }

    @Override
    public ArrayList getMapObjects()
    {
        ArrayList<Object> res = new ArrayList<>();

        // Переведём все от СК задачи к WGS84:
        // Возьмём форматировщик координат:
        ConvertAndFormat cvt = ConvertAndFormat.getInstance();

        // Holds the first converted vertex so it can be appended again after the loop, closing the
        // ring: four selected points give five vertices.
        Coordinate prevPointWGS84 = null;

        // Исходная разбиваемая фигура:
        VSComplexObject map = new VSComplexObject();

        // Исходные точки:
        for (int i  = 0; i < _points.size(); i++)
        {
            Object obj = _points.get(i);
            if ((obj instanceof SelectedPoint))
            {
                SelectedPoint pt = (SelectedPoint) obj;
                // Sets the icon on the shared point objects themselves, so source points are drawn
                // green.
                pt.drawableImage = R.drawable.green_circle;

                res.add(pt);

                // Получим координаты точки:
                Coordinate coord = pt.getCoordinateClone();
                // Переведём к WGS84:
                cvt.toWGS84(coord);

                map.addVertex(new VSVertex(coord));
                // Save the first point:
                if (prevPointWGS84 == null)
                    prevPointWGS84 = coord;
            }
        }

        // The ring is closed only if at least one SelectedPoint was found; with none, an empty
        // object is still added.
        if (prevPointWGS84 != null)
            map.addVertex(new VSVertex(prevPointWGS84));

        res.add(map);

        // Новые точки:
        prevPointWGS84 = null;
        // Result points are drawn red and closed into their own ring in the same way as the source
        // polygon.
        VSComplexObject resMap = new VSComplexObject();
        for (int j = 0; j < _resultPoints.size(); j++)
        {
            Object obj = _resultPoints.get(j);
            if ((obj instanceof SelectedPoint))
            {
                SelectedPoint pt = (SelectedPoint) obj;
                pt.drawableImage = R.drawable.red_circle;

                res.add(pt);

                // Получим координаты точки:
                Coordinate coord = pt.getCoordinateClone();
                // Переведём к WGS84:
                cvt.toWGS84(coord);

                resMap.addVertex(new VSVertex(coord));
                // Save the first point:
                if (prevPointWGS84 == null)
                    prevPointWGS84 = coord;
            }
        }

        if (prevPointWGS84 != null)
            resMap.addVertex(new VSVertex(prevPointWGS84));

        res.add(resMap);

        return res;
    }

    @Override
    public void selectPoints(ArrayList points)
    {
        super.selectPoints(points);

        // Пройдёмся по точкам и сформируем список имён:
        ArrayList lst = new ArrayList();

        // Coordinate and CoordinateListItem entries are named by their index, e.g. "0", "2"; the
        // three point types use their name field; any other type gets an empty name so positions
        // stay aligned.
        if (_points != null)
            for (int i = 0; i < points.size(); i++)
            {
                String pName = "";
                Object obj = points.get(i);
                if (obj instanceof Coordinate)
                {
                    pName = String.format("%d", i);
                }
                else if (obj instanceof CoordinateListItem)
                {
                    pName = String.format("%d", i);
                }
                else if (obj instanceof SurveyPoint)
                {
                    SurveyPoint pt = (SurveyPoint)obj;
                    pName = pt.name;
                }
                else if (obj instanceof DesignPoint)
                {
                    DesignPoint pt = (DesignPoint)obj;
                    pName = pt.name;
                }
                else if (obj instanceof SelectedPoint)
                {
                    SelectedPoint pt = (SelectedPoint)obj;
                    pName = pt.name;
                }
                lst.add(pName);
            }
        _pointNames = lst;

        // Заполняем комбобокс:
        Spinner listNodePoint = (Spinner) findViewById(R.id.spinnerFirstNodalPoint);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, lst);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listNodePoint.setAdapter(dataAdapter);
        listNodePoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
            {
                _index1 = position;
                // Each change of the first vertex rebuilds the second spinner with that vertex's
                // neighbours.
                updateSecondPointSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // List point:
        lst = new ArrayList();
        // The second spinner starts empty and is filled only when the first spinner reports a
        // selection.
        listNodePoint = (Spinner) findViewById(R.id.spinnerSecondNodalPoint);

        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, lst);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listNodePoint.setAdapter(dataAdapter);
        listNodePoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
            {
                _index2 = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        updateAllArea();

        // A non-convex selection only triggers a warning; with fewer than three points the check
        // is skipped.
        if (_coordinates != null && _coordinates.size() >= 3)
        {
            Coordinate[] coords = (Coordinate[]) _coordinates.toArray(new Coordinate[0]);
            if (!CoGoMath.IsConvexPolygon(coords))
            {
                Toast.makeText(this, __("Selected points are not a convex hull!"), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void setResultCoord()
    {
    }

    public void updateAllArea()
    {
        // Общая площадь:
        String area = "";
        if (_coordinates != null)
        {
            double allArea = CoGoMath.getArea(_coordinates);
            ConvertAndFormat cvt = ConvertAndFormat.getInstance();
            area = cvt.areaToStringWithUnits(allArea);
        }

        ((EditText)findViewById(R.id.editAllArea)).setText(area);
    }

    // Второй комбобокс: предыдущая и следующая точки относительно первого узла.
    public void updateSecondPointSpinner()
    {
        // Neighbours wrap around the ring: with five names and _index1 = 0 the list is previous 4
        // and next 1, and with _index1 = 4 it is previous 3 and next 0. With no names, both
        // entries stay empty.
        int index_2 = _index1 - 1;
        if (index_2 < 0)
            index_2 = _pointNames.size() - 1;

        int index_3 = _index1 + 1;
        if (index_3 >= _pointNames.size())
            index_3 = 0;

        String name_2 = "";
        String name_3 = "";
        if (index_2 >= 0 && index_2 < _pointNames.size())
            name_2 = (String)_pointNames.get(index_2);
        if (index_3 >= 0 && index_3 < _pointNames.size())
            name_3 = (String)_pointNames.get(index_3);

        ArrayList lst = new ArrayList();
        lst.add(name_2);
        lst.add(name_3);

        Spinner listNodePoint = (Spinner) findViewById(R.id.spinnerSecondNodalPoint);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, lst);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listNodePoint.setAdapter(dataAdapter);
    }

    @Override
    public String computeResultCoordinate()
    {
        // The result coordinate is cleared first, so every early return leaves no result; only a
        // successful check sets a fresh Coordinate at the end.
        if (_spres == null)
            _spres = new SelectedPoint();
        _spres.setCooordinate(null );
        // Check selected points:
        if (_coordinates == null || _coordinates.size() == 0)
            return __("Select points");

        EditText editArea = (EditText) findViewById(R.id.editArea);
        String sArea = editArea.getText().toString();
        double area = 0.0;
        // Text that does not parse leaves 0.0, which is then rejected as a wrong area.
        try {area = Double.parseDouble(sArea);}
        catch (NumberFormatException e){}
        // Площади:
        if (area <= 0.0)
            return __("Wrong area!");

        String areaText;
        // Если задан процент площади:
        if (typeArea == AREA_TYPE.CUT_PERCENT || typeArea == AREA_TYPE.KEEP_PERCENT)
        {
            // The percent must lie strictly between 0 and 100; for example, 25 gives the text
            // "25.0%".
            if (area <= 0.0 || area >= 100.0)
                return __("Wrong area percent!");
            areaText = area + "%";
        }
        else if (typeArea == AREA_TYPE.CUT_M)
        {
            // Задана площадь в кв.м - не должна превышать общую:
            double allArea = CoGoMath.getArea(_coordinates);
            // A metric value may equal the total area but not exceed it.
            if (area > allArea)
                return String.format(__("Can't cut %1$.3fm2 from all %2$.4fm2"), area, allArea);
            ConvertAndFormat cvt = ConvertAndFormat.getInstance();
            areaText = cvt.areaToString(area);
        }
        else if (typeArea == AREA_TYPE.KEEP_M)
        {
            // Задана площадь в кв.м - не должна превышать общую:
            double allArea = CoGoMath.getArea(_coordinates);
            if (area > allArea)
                return String.format(__("Can't keep %1$.3fm2 from all %2$.4fm2"), area, allArea);
            ConvertAndFormat cvt = ConvertAndFormat.getInstance();
            areaText = cvt.areaToString(area);
        }
        else
        {
            // Any other area mode takes the value as square units with no check against the total.
            ConvertAndFormat cvt = ConvertAndFormat.getInstance();
            areaText = cvt.areaToString(area);
        }

        _AreaStr = areaText;
        _area = area;

        _spres.setCooordinate(new Coordinate());

        return null;
    }

    @Override
    public String computePoints()
    {
        _isOK = false;

        // Получим все узловые точки полигона:
        Coordinate[] cds = (Coordinate[]) _coordinates.toArray(new Coordinate[0]);

        // The value passed on is the area of the part that remains: with a total of 1000, cutting
        // 25% gives 750, cutting 200 gives 800, keeping 25% gives 250 and keeping 200 gives 200.
        double allArea = CoGoMath.getArea(_coordinates);
        double area;
        switch (typeArea)
        {
            case CUT_PERCENT:
                area = allArea - allArea * _area / 100.0;
                break;
            case CUT_M:
                area = allArea - _area;
                break;
            case KEEP_PERCENT:
                area = allArea * _area / 100.0;
                break;
            case KEEP_M:
                area = _area;
                break;
            default:
                area = allArea;
                break;
        }

        // Соседняя с первым узлом точка, задающая ребро:
        int i1 = _index1;
        int i2;
        // The neighbour wraps around the vertex array: i1 = 0 with previous gives the last index,
        // and the last i1 with next gives 0.
        if (_index2 == 1)
            i2 = i1 + 1;
        else i2 = i1 - 1;

        if (i2 >= cds.length)
            i2 = 0;
        if (i2 < 0)
            i2 = cds.length - 1;

        // A null or empty result from the hinge computation is reported as a failure, and no
        // points are added.
        Coordinate[] res = CoGoMath.PolygonHingeTask(cds, i1, i2, area);
        if (res == null || res.length == 0)
        {
            return __("Can't compute coordinates!");
        }

        // Результат будет в массиве res:
        _sp1 = new SelectedPoint();
        // _sp1 and _sp2 record the two ends of the chosen edge with their names and coordinates.
        _sp1.name = (String)_pointNames.get(i1);
        _sp1.setCooordinate(cds[i1]);

        _sp2 = new SelectedPoint();
        _sp2.name = (String)_pointNames.get(i2);
        _sp2.setCooordinate(cds[i2]);

        // Record all result coordinates as new points:
        EditText nameEdit = (EditText) findViewById(R.id.editPResName);
        // The trimmed name field serves as the prefix for naming each new result point.
        String prefixStr = nameEdit.getText().toString().trim();

        for (Coordinate coord : res)
        {
            SelectedPoint selPoint = new SelectedPoint();
            final String name = generateNextPointName(prefixStr, selPoint);
            selPoint.name = name;
            selPoint.setCooordinate(coord);

            // Result points are appended; this method does not clear _resultPoints.
            _resultPoints.add(selPoint);
        }

        return null;
    }
}
