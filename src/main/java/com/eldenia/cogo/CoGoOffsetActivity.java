/*
 * Computes an offset point: it goes a distance D from the first selected point along the bearing
 * to the second, turns a right angle left or right, and goes out D2, with the height change taken
 * from one of several modes. computeResultCoordinate reads three edit fields and stores formatted
 * strings and the foot point _pi. getCoGoTaskParamString, getReportData and getMapObjects read
 * those fields later, so they rely on an earlier successful compute. onCreate wires the controls
 * and then calls loadDataFromIni, which restores inputs that saveDataToIni wrote to the same
 * "Offset" group.
 */
package com.eldenia.cogo;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoOffsetActivity extends CoGoBaseActivity {

    /**
     * Formatted copies of the last accepted inputs, with units, for the report and the parameter
     * string.
     */
    public String _DStr;
    public String _OffsetStr;
    public String _DHStr;
    /**
     * Point on the baseline at distance D from the first point; the offset starts here, and the
     * map draws it as the corner of the red path.
     */
    public Coordinate _pi;

    @Override
    public String computeResultCoordinate() {
        if (_spres == null)
            _spres = new SelectedPoint();
        // Clears any earlier result, so a failed compute leaves no stale coordinate behind; null
        // is returned on success and an error message otherwise.
        _spres.setCooordinate(null);
        ConvertAndFormat converter = ConvertAndFormat.getInstance();

        EditText editD = (EditText)findViewById(R.id.editD);
        // Commas become dots so decimal-comma input parses; the converter returns NaN for input it
        // cannot read.
        String sD = editD.getText().toString().replace(',', '.').trim();
        double D = converter.stringToHeight(sD);
        if (Double.isNaN(D))
            return __("Wrong distance!");
        _DStr = converter.heightToStringWithUnits(D);

        EditText editD2 = (EditText)findViewById(R.id.editD2);
        String sD2 = editD2.getText().toString().replace(',', '.').trim();
        double D2 = converter.stringToHeight(sD2);
        if (Double.isNaN(D2))
            return __("Wrong offset distance!");
        _OffsetStr = converter.heightToStringWithUnits(D2);

        EditText editDH = (EditText)findViewById(R.id.editH);
        String sDH = editDH.getText().toString().replace(',', '.').trim();
        // In ANGLE mode the third field is read as an angle, which later goes through Deg2Rad
        // before sin and cos.
        double DH = typeDH == DH_TYPE.ANGLE ? converter.stringToAngle(sDH) : converter.stringToHeight(sDH);
        if (Double.isNaN(DH))
            return __("Wrong height difference!");
        _DHStr = converter.heightToStringWithUnits(DH);

        double direction = CoGoMath.InverseTaskBearing(_sp1.getCoordinate(), _sp2.getCoordinate());
        // Interpolates the baseline height at D: the total height change scaled by D over the
        // baseline length, e.g. a 100 m baseline rising 10 m with D = 25 gives 2.5.
        double pidh = CoGoMath.InverseTaskDH(_sp1.getCoordinate(), _sp2.getCoordinate()) * D /
                CoGoMath.InverseTaskDistance(_sp1.getCoordinate(), _sp2.getCoordinate());
        _pi = CoGoMath.DirectTask_3DH(_sp1.getCoordinate(), direction, 0, D, pidh);
        // A horizontal D keeps the first point's height and discards the interpolated one.
        if (typeD == D_TYPE.HORIZONTAL) {
            _pi.c[2] = _sp1.getCoordinate().h();
        }
        // Adding or subtracting π/2 turns the baseline bearing into the perpendicular on the
        // chosen side.
        double direction2 = (leftright == LEFT_RIGHT.RIGHT_DIRECTION) ?
                direction + Math.PI*0.5 :
                direction - Math.PI*0.5;

        Coordinate res = null;
        if (typeD2 == D_TYPE.HORIZONTAL)
        {
            double d = D2;
            double dh = 0;
            // With a horizontal offset, ANGLE gives dh = D2·sin(angle) (D2 = 10, 30° gives 5), DH
            // is used as given, and SLOPE takes DH percent of D (2% with D = 50 gives 1).
            if (typeDH == DH_TYPE.ANGLE) {
                dh = D2 * Math.sin(DEG2RAD.Deg2Rad(DH));
            } else if (typeDH == DH_TYPE.DH) {
                dh = DH;
            } else if (typeDH == DH_TYPE.SLOPE) {
                dh = DH * D / 100;
            } else if (typeDH == DH_TYPE.H) {
                d = D;
            } else {
                d = 0;
            }
            res = CoGoMath.DirectTask_3DH(_pi, direction2, 0, d, dh);

            // In H mode the field holds an absolute height, which replaces the computed one.
            if ((res != null) && (typeDH == DH_TYPE.H)) {
                res.setH(DH);
            }
        } else if (typeD2 == D_TYPE.SLANT) {
            double d = 0;
            double dh = 0;
            if (typeDH == DH_TYPE.ANGLE) {
                d = D2 * Math.cos(DEG2RAD.Deg2Rad(DH));
                dh = D2 * Math.sin(DEG2RAD.Deg2Rad(DH));
            } else if (typeDH == DH_TYPE.DH) {
                dh = DH;
                // Pythagoras needs |DH| ≤ D2; for example D2 = 5 and DH = 3 gives d = 4, while DH
                // = 6 is rejected.
                if (D2*D2 - DH*DH < 0)
                    return __("Wrong slope distance and height!");
                d = Math.sqrt(D2*D2 - DH*DH);
            } else if (typeDH == DH_TYPE.SLOPE) {
                d = D2;
                dh = DH * D / 100;
            } else if (typeDH == DH_TYPE.H) {
                d = D2;
            }
            res = CoGoMath.DirectTask_3DH(_pi, direction2, 0, d, dh);

            if ((res != null) && (typeDH == DH_TYPE.H)) {
                res.setH(DH);
            }
        }

        // A null or NaN position from DirectTask_3DH is reported as a failure before any
        // conversion.
        if ((res == null) || Double.isNaN(res.n()) || Double.isNaN(res.e()))
            return __("Can't compute coordinates!");
        // toCWS converts the result in place into the current coordinate system, and only a
        // converted result is stored.
        if (!converter.toCWS(res))
            return __("Can't convert coordinates to currect coordinate system!");
        _spres.setCooordinate(res);
        return null;
    }

    @Override
    public String getCoGoTaskParamString() {
        // Built from point names and the formatted strings kept by the last
        // computeResultCoordinate call.
        return "P1='" + _sp1.name + "';P2='" + _sp2.name + ";" +
                "D=" + _DStr + ";Offset=" + _OffsetStr +
                "Dir=" +
                ((leftright == LEFT_RIGHT.RIGHT_DIRECTION) ? "Right" : "Left") +
                ";DH=" + _DHStr;
    }

    @Override
    public String getIniGroup() {
        return "Offset";
    }

    @Override
    public ArrayList getMapObjects() {
        // Input points are marked green and the result red.
        ArrayList items = new ArrayList();
        _sp1.drawableImage = R.drawable.green_circle;
        _sp2.drawableImage = R.drawable.green_circle;
        _spres.drawableImage = R.drawable.red_circle;
        items.add(_sp1);
        items.add(_sp2);
        items.add(_spres);

        // The map works in WGS84, so clones are converted for drawing instead of the stored
        // coordinates.
        Coordinate p1 = _sp1.getCoordinate().clone();
        Coordinate p2 = _sp2.getCoordinate().clone();
        Coordinate pi = _pi.clone();
        Coordinate pres = _spres.getCoordinate().clone();

        ConvertAndFormat converter = ConvertAndFormat.getInstance();
        converter.toWGS84(p1);
        converter.toWGS84(p2);
        converter.toWGS84(pi);
        converter.toWGS84(pres);

        // The baseline keeps its default colour; the two red lines trace the first point to the
        // foot point, then the foot point to the result.
        VSComplexObject baseline = new VSComplexObject();
        baseline.addVertex(new VSVertex(p1));
        baseline.addVertex(new VSVertex(p2));
        items.add(baseline);

        VSComplexObject line1 = new VSComplexObject();
        line1.addVertex(new VSVertex(p1));
        line1.addVertex(new VSVertex(pi));
        line1.setLineColor(Color.RED);
        items.add(line1);

        VSComplexObject line2 = new VSComplexObject();
        line2.addVertex(new VSVertex(pi));
        line2.addVertex(new VSVertex(pres));
        line2.setLineColor(Color.RED);
        items.add(line2);

        return items;
    }

    @Override
    public Map getReportData() {
        // Adds this task's placeholders to whatever the base report data already holds.
        Map data = super.getReportData();
        data.put("%D%", _DStr);
        data.put("%OFFSET%", _OffsetStr);
        data.put("%DH%", _DHStr);
        return data;
    }

    public void loadDataFromIni() {
        String iniGroup = getIniGroup();
        IniFile iniFile = getIniFile();
        _sp1 = getPoint1FromIni(iniFile, iniGroup);
        _sp2 = getPoint2FromIni(iniFile, iniGroup);

        // Missing values default to "0.0"; the types are parsed from their stored names.
        String sD = iniFile.extractIniValue(iniGroup, "D", "0.0");
        String sD2 = iniFile.extractIniValue(iniGroup, "D2", "0.0");
        String sH = iniFile.extractIniValue(iniGroup, "DH", "0.0");

        typeD = stringToDType(iniFile.extractIniValue(iniGroup, "DType", ""));
        typeD2 = stringToDType(iniFile.extractIniValue(iniGroup, "D2Type", ""));
        typeDH = stringToDHType(iniFile.extractIniValue(iniGroup, "DHType", ""));
        leftright = stringToLeftRight(iniFile.extractIniValue(iniGroup, "LeftRight", ""));

        // The radio buttons are set to match the restored direction.
        RadioButton rbLeft = (RadioButton)findViewById(R.id.radioLeft);
        RadioButton rbRight = (RadioButton)findViewById(R.id.radioRight);
        rbLeft.setChecked(leftright == LEFT_RIGHT.LEFT_DIRECTION);
        rbRight.setChecked(leftright == LEFT_RIGHT.RIGHT_DIRECTION);

        Button buttonD = (Button)findViewById(R.id.buttonD);
        buttonD.setText(titleForD());
        EditText editDH = (EditText)findViewById(R.id.editD);
        editDH.setText(sD);
        setChangeResultDependsOnEdit(editDH);
        setDControlTitle();

        Button buttonD2 = (Button)findViewById(R.id.buttonD2);
        buttonD2.setText(titleForD2());
        EditText editD2 = (EditText)findViewById(R.id.editD2);
        editD2.setText(sD2);
        setChangeResultDependsOnEdit(editD2);
        setD2ControlTitle();

        Button buttonDH = (Button)findViewById(R.id.buttonH);
        buttonDH.setText(titleForDH());
        EditText editH = (EditText)findViewById(R.id.editH);
        setChangeResultDependsOnEdit(editH);
        editH.setText(sH);
        setDHControlTitle();

        // Points are selected after the fields are filled.
        selectP1(_sp1);
        selectP2(_sp2);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners and controls are set up before loadDataFromIni fills in stored values.
        super.onCreate(savedInstanceState, R.layout.activity_cogo_offset);
        setSelectPoint1Listener();
        setSelectPoint2Listener();
        setSwapPointsListeners();
        setP1P2Table();
        setCreateButtonListener();
        setDControls();
        setD2Controls();
        setLeftRightControls();
        setDHControls();
        loadDataFromIni();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkResultPointName();
    }

    @Override
    public void saveDataToIni() {
        String iniGroup = getIniGroup();
        IniFile iniFile = getIniFile();
        // The group is removed before it is rewritten, so no earlier key in it survives.
        iniFile.removeGroup(iniGroup);
        savePoint1ToIniFile(iniFile, iniGroup, _sp1);
        savePoint2ToIniFile(iniFile, iniGroup, _sp2);

        EditText editD = (EditText)findViewById(R.id.editD);
        // Raw field text is saved without normalisation, so loadDataFromIni restores exactly what
        // was typed.
        String sD = editD.getText().toString();
        EditText editD2 = (EditText) findViewById(R.id.editD2);
        String sD2 = editD2.getText().toString();
        EditText editH = (EditText)findViewById(R.id.editH);
        String sDH = editH.getText().toString();

        iniFile.setValue(iniGroup, "D", sD);
        iniFile.setValue(iniGroup, "DType", DTypeToString(typeD));
        iniFile.setValue(iniGroup, "D2", sD2);
        iniFile.setValue(iniGroup, "D2Type", DTypeToString(typeD2));
        iniFile.setValue(iniGroup, "DH", sDH);
        iniFile.setValue(iniGroup, "DHType", DHTypeToString(typeDH));
        iniFile.setValue(iniGroup, "LeftRight", LeftRightToString(leftright));

        // Writes the full ini contents, not just this group, back to the file.
        iniFile.saveIniFile(iniFileName(), iniFile.getString());
    }
}
