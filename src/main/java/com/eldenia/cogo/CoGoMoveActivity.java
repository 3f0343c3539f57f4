/*
 * Moves or copies the selected points by one shift vector. computeResultCoordinate parses the
 * bearing, distance and height fields according to the chosen types. It runs the direct task from
 * the origin and keeps the resulting N, E and H as the shift in _dN, _dE and _dH. computePoints
 * then hands off to the base-class iteration, and computeResultCoordinateInItteration adds that
 * shift to a coordinate. Field texts, types and the move/create choice are kept in the ini group
 * "Move".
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

public class CoGoMoveActivity extends CoGoBaseActivity {

    /**
     * Captured from the radio button only when a shift is successfully computed.
     */
    public boolean _isMoveExisting = false;

    /**
     * Shift components, valid after computeResultCoordinate has returned null.
     */
    public double _dN;
    public double _dE;
    public double _dH;

    /**
     * Formatted inputs reused by the task parameter string and the report placeholders.
     */
    public String _BStr;
    public String _DStr;
    public String _DHStr;

    @Override
    public String computePoints() {
        iterateAllSourcePointsToResultPoints();

        // Null means no error, the same convention computeResultCoordinate uses for success.
        return null;
    }

    @Override
    public String computeResultCoordinate() {

        // Without selected points there is nothing to shift.
        if (_coordinates == null || _coordinates.size() == 0)
            return __("Select points");

        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        // A comma becomes a dot, so "12,5" parses as 12.5; a NaN result marks unparseable text.
        String B = ((EditText) findViewById(R.id.editB)).getText().toString().replace(',', '.').trim();
        double Bincr = cf.stringToAngle(B);
        if (Double.isNaN(Bincr))
            return __("Wrong bearing!");

        String D = ((EditText) findViewById(R.id.editD)).getText().toString().replace(',', '.').trim();
        double Dincr = cf.stringToHeight(D);
        if (Double.isNaN(Dincr))
            return __("Wrong distance!");

        String DH = ((EditText) findViewById(R.id.editH)).getText().toString().replace(',', '.').trim();
        double DHincr;
        // The same field is read as an angle or as a height, depending on typeDH.
        if (typeDH == DH_TYPE.ANGLE) {
            DHincr = cf.stringToAngle(DH);
            _DHStr = cf.angleToStringUpToSec1(DEG2RAD.Rad2Deg(DHincr));
        } else {
            DHincr = cf.stringToHeight(DH);
            _DHStr = cf.heightToStringWithUnits(DHincr);
        }

        if (Double.isNaN(DHincr))
            return __("Wrong height difference!");

        // Bincr is in degrees and is converted to radians below for the direct task.
        _BStr = cf.angleToStringUpToSec1(Bincr);
        _DStr = cf.heightToStringWithUnits(Dincr);

        double bearingRad = DEG2RAD.Deg2Rad(Bincr);

        // Shift is computed relative to the origin
        Coordinate zeroCoordinate = new Coordinate(cf.getCWS().csid, 0, 0, 0);

        Coordinate res = null;

        // In horizontal mode the distance is passed unchanged. The following value is worked out
        // from the DH type: for an angle it is D·sin, so 10 at 30° gives 5. For DH it is the value
        // itself. For a slope percentage it is D·pct/100, so 10 at 5% gives 0.5. For H it is 0.
        // Any other type zeroes both values.
        if (typeD == D_TYPE.HORIZONTAL) {
            double dN = 0;

            if (typeDH == DH_TYPE.ANGLE) {
                dN = Dincr * Math.sin(DEG2RAD.Deg2Rad(DHincr));
            } else if (typeDH == DH_TYPE.DH) {
                dN = DHincr;
            } else if (typeDH == DH_TYPE.SLOPE) {
                dN = Dincr * DHincr / 100.0;
            } else if (typeDH == DH_TYPE.H) {
                dN = 0;
            } else {
                Dincr = 0;
                dN = 0;
            }

            // Because the start is the origin, the returned coordinate is the shift itself.
            res = CoGoMath.DirectTask_3DH(zeroCoordinate, bearingRad, 0d, Dincr, dN);

            // In H mode the entered value replaces the computed height outright.
            if (res != null && typeDH == DH_TYPE.H) {
                res.setH(DHincr);
            }
        } else if (typeD == D_TYPE.SLANT) {
            // In slant mode, an angle splits D into D·cos and D·sin. DH gives sqrt(D²−DH²) and DH,
            // so 5 and 3 give 4 and 3, while DH larger than D is rejected. A slope keeps D and
            // adds D·pct/100.
            double dN = Dincr;
            double dE = 0;

            if (typeDH == DH_TYPE.ANGLE) {
                dN = Dincr * Math.cos(DEG2RAD.Deg2Rad(DHincr));
                dE = Dincr * Math.sin(DEG2RAD.Deg2Rad(DHincr));
            } else if (typeDH == DH_TYPE.DH) {
                double d = Dincr * Dincr - DHincr * DHincr;
                if (d < 0)
                    return __("Wrong slope distance and height!");
                dN = Math.sqrt(d);
                dE = DHincr;
            } else if (typeDH == DH_TYPE.SLOPE) {
                dE = Dincr * DHincr / 100.0;
            } else if (typeDH == DH_TYPE.H) {
                dE = 0;
            } else {
                dN = 0;
            }

            res = CoGoMath.DirectTask_3DH(zeroCoordinate, bearingRad, 0d, dN, dE);

            if (res != null && typeDH == DH_TYPE.H)
                res.setH(DHincr);

        }

        // A NaN north or east component means the direct task failed, so no shift is stored.
        if (res != null &&
                !Double.isNaN(res.n()) &&
                !Double.isNaN(res.e())) {
            _dN = res.n();
            _dE = res.e();
            _dH = res.h();

            _isMoveExisting = ((RadioButton) findViewById(R.id.radioMoveExisting)).isChecked();

            _spres = new SelectedPoint();
            return null;
        }


        return __("Can't compute coordinates!");
    }

    @Override
    public Coordinate computeResultCoordinateInItteration(Coordinate inputCoord) {
        // Cloning keeps the input point's other attributes; only N, E and H are shifted. For
        // example, N 100 with _dN 3.5 gives 103.5.
        Coordinate coord = inputCoord.clone();
        coord.setN(inputCoord.n() + _dN);
        coord.setE(inputCoord.e() + _dE);
        coord.setH(inputCoord.h() + _dH);

        return coord;
    }


    @Override
    public String getIniGroup() {
        // The same group name is used for loading and saving.
        return "Move";
    }

    @Override
    public String getCoGoTaskParamString() {
        // Produces text such as "B=<bearing>;D=<distance>;DH=<height>" from the last successful
        // computation.
        return "B=" + _BStr + ";D=" + _DStr + ";DH=" + _DHStr;
    }

    @Override
    public ArrayList getMapObjects() {
        ArrayList items = new ArrayList();

        int i = 0;
        // Only SelectedPoint entries are drawn. Their drawableImage is set on the stored objects
        // themselves: green for source points, red for results.
        for (i=0; i<_points.size(); i++) {
            Object o = _points.get(i);
            if(o instanceof SelectedPoint) {
                SelectedPoint sp = (SelectedPoint)o;
                sp.drawableImage = R.drawable.green_circle;
                items.add(sp);
            }
        }
        for (i=0; i<_resultPoints.size(); i++) {
            Object o = _resultPoints.get(i);
            if(o instanceof SelectedPoint) {
                SelectedPoint sp = (SelectedPoint)o;
                sp.drawableImage = R.drawable.red_circle;
                items.add(sp);
            }
        }
        return items;
    }

    @Override
    public Map getReportData() {
        // Adds this task's placeholders to the base report map.
        Map rd = super.getReportData();
        rd.put("%B%", _BStr);
        rd.put("%D%", _DStr);
        rd.put("%DH%", _DHStr);


        return rd;
    }


    @Override
    public void setResultCoord() {

    }

    public void loadDataFromIni() {
        String iniGroup = getIniGroup();
        IniFile iniFile = getIniFile();

        // Missing keys fall back to "0.0" for values and an empty string for types.
        String B = iniFile.extractIniValue(iniGroup, "B", "0.0");
        String D = iniFile.extractIniValue(iniGroup, "D", "0.0");
        String DH = iniFile.extractIniValue(iniGroup, "DH", "0.0");

        typeB = stringToBType(iniFile.extractIniValue(iniGroup, "BType", ""));
        typeD = stringToDType(iniFile.extractIniValue(iniGroup, "DType", ""));
        typeDH = stringToDHType(iniFile.extractIniValue(iniGroup, "DHType", ""));

        ((Button)findViewById(R.id.buttonB)).setText(titleForB());
        EditText editText;
        editText = (EditText)findViewById(R.id.editB);
        // Filters are cleared so the stored text is not filtered on entry, then the degree filter
        // is applied again.
        editText.setFilters(new InputFilter[]{});
        editText.setText(B);
        editText.setFilters(new InputFilter[]{new DegreeInputFilter(360)});
        setChangeResultDependsOnEdit(editText);
        setBControlTitle();

        ((Button)findViewById(R.id.buttonD)).setText(titleForD());
        editText = (EditText)findViewById(R.id.editD);
        editText.setText(D);
        setChangeResultDependsOnEdit(editText);
        setDControlTitle();

        ((Button)findViewById(R.id.buttonH)).setText(titleForDH());
        editText = (EditText)findViewById(R.id.editH);
        setChangeResultDependsOnEdit(editText);
        editText.setText(DH);
        setDHControlTitle();

        // Defaults to creating new points when the flag is absent.
        boolean isExisting = iniFile.extractIniValueBool(iniGroup, "Existing", false);
        ((RadioButton)findViewById(R.id.radioMoveExisting)).setChecked(isExisting);
        ((RadioButton)findViewById(R.id.radioCreateNew)).setChecked(!isExisting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_move);

        // The B, D and DH controls are set up before loadDataFromIni, which fills and titles them.
        setSelectPointsListener();

        setBControls();
        setDControls();
        setDHControls();
        loadDataFromIni();

        setCreateButtonListener();

    }


    @Override
    public void saveDataToIni() {
        String iniGroup = getIniGroup();

        IniFile iniFile = getIniFile();
        // The group is cleared first, so only the keys written below remain afterwards.
        iniFile.removeGroup(iniGroup);

        String B = ((EditText)findViewById(R.id.editB)).getText().toString();
        String D = ((EditText)findViewById(R.id.editD)).getText().toString();
        String DH = ((EditText)findViewById(R.id.editH)).getText().toString();

        iniFile.setValue(iniGroup, "B", B);
        iniFile.setValue(iniGroup, "BType", BTypeToString(typeB));
        iniFile.setValue(iniGroup, "D", D);
        iniFile.setValue(iniGroup, "DType", DTypeToString(typeD));
        iniFile.setValue(iniGroup, "DH", DH);
        iniFile.setValue(iniGroup, "DHType", DHTypeToString(typeDH));

        boolean isExisting = ((RadioButton)findViewById(R.id.radioMoveExisting)).isChecked();
        // Stored as "1" or "0" for extractIniValueBool to read back.
        iniFile.setValue(iniGroup, "Existing", (isExisting) ? "1" : "0");

        // Written to the file straight away, not only kept in memory.
        iniFile.saveIniFile(iniFileName(), iniFile.getString());

    }


}
