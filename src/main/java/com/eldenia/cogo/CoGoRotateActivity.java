/*
 * Rotates a set of selected points about the pivot _sp1 by an entered angle.
 * computeResultCoordinate checks the inputs, parses the angle into _dBearingAdd (radians) and its
 * display text _BStr, and computeResultCoordinateInItteration, reached through
 * iterateAllSourcePointsToResultPoints in computePoints, relies on that value for each source
 * coordinate. Each point's bearing and distance from the pivot are measured, the angle is added to
 * the bearing, and the point is placed again at the same distance. The pivot, angle text, angle
 * type and the move-existing choice persist in the ini group "Rotate".
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.filters.DegreeInputFilter;

import java.util.ArrayList;
import java.util.Map;

public class CoGoRotateActivity extends CoGoBaseActivity {
    /**
     * Taken from the radio button each time computeResultCoordinate succeeds.
     */
    public boolean _isMoveExisting=false;
    public String _BStr;
    /**
     * Rotation in radians, added to every point's bearing from the pivot.
     */
    public double _dBearingAdd;

    @Override
    public String getIniGroup() {
        return "Rotate";
    }


    @Override
    public void saveDataToIni() {
        String section_name = getIniGroup();
        IniFile ini = getIniFile();
        ini.removeGroup(section_name);
        savePoint1ToIniFile(ini, section_name, _sp1);

        EditText editB = (EditText) findViewById(R.id.editB);
        String BString = editB.getText().toString();
        ini.setValue(section_name, "B", BString);
        ini.setValue(section_name, "BType", BTypeToString(typeB));
        boolean existing = ((RadioButton)findViewById(R.id.radioMoveExisting)).isChecked();
        // Stored as "1" or "0" and read back with extractIniValueBool, which defaults to false.
        ini.setValue(section_name, "Existing", existing ? "1" : "0");

        ini.saveIniFile(iniFileName(), ini.getString());
    }


    public void loadDataFromIni() {

        String section_name = getIniGroup();
        IniFile ini = getIniFile();

        _sp1 = getPoint1FromIni(ini, section_name);

        String BString = "0.0";

        BString = ini.extractIniValue(section_name, "B", BString);
        String bt = ini.extractIniValue(section_name, "BType", "");

        typeB = stringToBType(bt);

        Button buttonB = (Button) findViewById(R.id.buttonB);
        buttonB.setText(titleForB());

        EditText editB_str = (EditText) findViewById(R.id.editB);
        // Filters are removed so the stored text is set without DegreeInputFilter(360) acting on
        // it, then put back for user typing.
        editB_str.setFilters(new InputFilter[] {});
        editB_str.setText(BString);
        editB_str.setFilters(new InputFilter[] { new DegreeInputFilter(360)});
        setChangeResultDependsOnEdit(editB_str);
        setBControlTitle();

        boolean existing = ini.extractIniValueBool(section_name, "Existing", false);
        ((RadioButton)findViewById(R.id.radioMoveExisting)).setChecked(existing);
        ((RadioButton)findViewById(R.id.radioCreateNew)).setChecked(!existing);


        selectP1(_sp1);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_rotate);

        setSelectPointsListener();

        setSelectPoint1Listener();

        setBControls();

        loadDataFromIni();

        setCreateButtonListener();

    }

    @Override
    public void setResultCoord() {
    }

    @Override
    public String computePoints() {
        iterateAllSourcePointsToResultPoints();
        return null;
    }

    @Override
    public Coordinate computeResultCoordinateInItteration(Coordinate p) {
        // Example: a point 100 from the pivot on bearing b with _dBearingAdd = π/2 (90°) is placed
        // 100 from the pivot on bearing b + π/2; distance is unchanged, so only its direction from
        // the pivot moves.
        double b = CoGoMath.InverseTaskBearing(_sp1.getCoordinate(), p);
        double s = CoGoMath.InverseTaskDistance(_sp1.getCoordinate(), p);
        b+=_dBearingAdd;

        Coordinate c = CoGoMath.DirectTask(_sp1.getCoordinate(), b, 0, s, 0);

        return c;
    }

    @Override
    public String getCoGoTaskParamString() {
        return "B=" + _BStr;
    }

    @Override
    public String computeResultCoordinate() {
        // Needs a non-empty _coordinates and a pivot whose coordinate has a non-null,
        // non-null-valued csid and numeric north and east.
        if(_coordinates == null || _coordinates.size()==0) return __("Select points");
        if(_sp1 == null ||  _sp1.getCoordinate() == null || _sp1.getCoordinate().csid==null || _sp1.getCoordinate().csid.isNull() || Double.isNaN(_sp1.getCoordinate().n()) || Double.isNaN(_sp1.getCoordinate().e())) return __("Select rotate point");

        EditText editB =(EditText)findViewById(R.id.editB);
        String str = editB.getText().toString();

        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        // Commas become dots, so "12,5" parses like "12.5"; a NaN result means the text could not
        // be parsed.
        _dBearingAdd = caf.stringToAngle(str.replace(',','.').trim());
        if(Double.isNaN(_dBearingAdd))
            return __("Wrong bearing increase!");
        // The display text is made before the degree-to-radian conversion, so the report shows the
        // angle as entered.
        _BStr = caf.angleToStringUpToSec1(_dBearingAdd);
        _dBearingAdd = DEG2RAD.Deg2Rad(_dBearingAdd);
        // A fresh _spres is created on every successful run.
        _spres = new SelectedPoint();
        _isMoveExisting = ((RadioButton)findViewById(R.id.radioMoveExisting)).isChecked();

        return null;
    }
    @Override
    public Map getReportData() {
        Map map = super.getReportData();
        map.put("%B%", _BStr);
        return map;
    }

    @Override
    public ArrayList getMapObjects() {
        ArrayList v = new ArrayList();

        // Source points are drawn green and result points red; entries that are not SelectedPoint
        // are skipped.
        for(int i=0; i< _points.size(); i++) {
            Object o = _points.get(i);
            if(o instanceof SelectedPoint) {
                SelectedPoint sp = (SelectedPoint) o;
                sp.drawableImage = R.drawable.green_circle;
                v.add(sp);
            }
        }

        for(int i=0; i< _resultPoints.size(); i++) {
            Object o = _resultPoints.get(i);
            if(o instanceof SelectedPoint) {
                SelectedPoint sp = (SelectedPoint) o;
                sp.drawableImage = R.drawable.red_circle;
                v.add(sp);
            }
        }



        return v;
    }
}
