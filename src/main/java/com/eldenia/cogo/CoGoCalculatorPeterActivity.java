/*
 * Runs a multi-tab calculator screen: two keypads, one with scientific functions, a triangle
 * solver, a horizontal-curve solver, and a geographic-to-local coordinate converter that can store
 * a point in the job database. A 1-based tab index, updated from the TabLayout, decides which
 * panel is visible. It also decides which output, history and memory views and which of the two
 * calculator instances the keypad handlers use. onCreate applies the starting visibility and then
 * wires each panel's buttons once. Handlers look up the current index only when clicked, so
 * switching tabs redirects later key presses without rewiring. The solver and converter handlers
 * read EditText fields, parse and check them, call ConvertAndFormat or CoGoMath, and either write
 * formatted results back or show a toast.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.eldenia.cogomath.ArcParameters;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.CoordinateOrder;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filters.DegreeInputFilter;

import java.text.DecimalFormat;

public class CoGoCalculatorPeterActivity extends JavadActivity {
    /**
     * Callback taking no argument, used for plain button actions passed to setOnClickListener.
     */
    public interface SetOnClickListenerFunc { void call(); }
    /**
     * Callback that receives display text; the activity passes updateOutput or updateHistory to
     * calculator operations through it.
     */
    public interface UpdateText { void call(String s); }
    /**
     * One calculator per keypad, so each keypad tab keeps its own stack and modes. getCalculator
     * maps tab 2 to index 1 and every other tab index to index 0.
     */
    public CoGoCalculator[] calculators = new CoGoCalculator[]{
        new CoGoCalculator(),new CoGoCalculator()
    };
    /**
     * Equals TabLayout position + 1 and starts at 1, so the first tab shows at launch. Values 3 to
     * 5 still resolve to the tab-1 views and calculators[0] in the getters below.
     */
    public int _selectedTabIndex = 1;

    /**
     * Casts the found view to Button with no null check, so the id must exist in the layout,
     * unlike setOnClickListener_Digit, which skips missing ids. The instanceof test guards the
     * callback only.
     */
    public final void setOnClickListener(int id,SetOnClickListenerFunc onClickListenerFunc) {
        ((Button) findViewById(id)).setOnClickListener((V)->{
            if (V instanceof Button) {
                onClickListenerFunc.call();
            }
        });
    }
    /**
     * Memory is held as the text of this view, one per keypad tab; tab 2 gets its own view and
     * every other index gets tab 1's.
     */
    public final TextView getTextMemory() {
        return findViewById(_selectedTabIndex==2?R.id.tab2_textMemory:R.id.tab1_textMemory);
    }
    /**
     * Empties the memory text and hides the view; readMemory then returns "", the same value it
     * returns before anything is stored.
     */
    public final void clearMemory() {
        TextView tm = getTextMemory();
        tm.setText("");
        tm.setVisibility(View.GONE);
    }
    /**
     * Adds a newline only when history already has text, so entries never begin with a blank line.
     * For example, "" plus "2+3" gives "2+3", and adding "5" then gives "2+3\n5".
     */
    public final void updateHistory(String s) {
        TextView textHistory = findViewById(_selectedTabIndex==2?R.id.tab2_textHistory:R.id.tab1_textHistory);
        StringBuilder result = new StringBuilder(textHistory.getText());
        if (result.length() > 0) result.append("\n");
        result.append(s);
        textHistory.setText(result.toString());
    }
    /**
     * With an empty stack M+ does nothing. Otherwise the calculator builds the new memory text
     * from the current memory text, and the view is always shown afterward.
     */
    public final void increaseMemory() {
        if (getCalculator().isStackEmpty()) return;
        String v = getCalculator().getValueToIncreaseMemory(readMemory());
        TextView tm = getTextMemory();
        tm.setVisibility(View.VISIBLE);
        tm.setText(v);
    }
    /**
     * There is no separate memory field: MR, M+ and MS all go through the text of the current
     * tab's memory view.
     */
    public final String readMemory() {
        TextView tm = getTextMemory();
        return tm.getText().toString();
    }

    /**
     * MS replaces memory with the calculator's value. An empty result hides the view instead of
     * showing a blank box, which matches clearMemory.
     */
    public final void updateMemory() {
        String v = getCalculator().getValueToUpdateMemory();
        TextView tm = getTextMemory();
        tm.setVisibility(v.isEmpty()?View.GONE:View.VISIBLE);
        tm.setText(v);
    }

    /**
     * Each button's label is the input, so one helper serves all digits and the dot. Only
     * single-character labels such as "7" or "." reach addDigit, and ids not found in the layout
     * are skipped.
     */
    public final void setOnClickListener_Digit(int[] idRes,UpdateText func) {
        for(int id:idRes) {
            Button buttonDigit = findViewById(id);
            if (buttonDigit == null) continue;
            buttonDigit.setOnClickListener((V)->{
                if (V instanceof Button) {
                    String s = ((Button)V).getText().toString();
                    if (s.length()==1) {
                        // getCalculator is evaluated at click time, not when wiring, so the digit
                        // goes to the calculator of whichever tab is selected.
                        getCalculator().addDigit(s.charAt(0),  func::call);
                    }
                }
            });
        }
    }


    /**
     * Writes to tab 2's output view when it is selected and to tab 1's otherwise.
     */
    public final void updateOutput(String s) {
        TextView tv = findViewById(_selectedTabIndex==2?R.id.tab2_textOutput:R.id.tab1_textOutput);
        tv.setText(s);
    }

    /**
     * Every keypad handler reaches its calculator through this method, which keeps the two
     * keypads' states apart.
     */
    public CoGoCalculator getCalculator() {
        return calculators[_selectedTabIndex==2?1:0];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_calculator_peter);
        TabLayout tab = findViewById(R.id.topTabLayout);
        if (tab != null) {
            // Moves the tab indicator to position _selectedTabIndex-1 (0 for the initial index 1)
            // so the strip matches the panel shown by updateControlsByTabLayout.
            tab.setScrollPosition(_selectedTabIndex-1,0.0f,true);
            tab.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int pos = tab.getPosition();
                    // Converts the 0-based tab position to the 1-based index used everywhere else,
                    // then reapplies panel visibility.
                    _selectedTabIndex = pos+1;
                    updateControlsByTabLayout();
                }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {}
                @Override
                public void onTabReselected(TabLayout.Tab tab) {}
            });
        }
        // Applied before the panels are wired so that only the starting panel is visible. The
        // wiring calls that follow do not depend on which tab is selected.
        updateControlsByTabLayout();
        setControlsForStandart();
        setControlsForScientific();
        setControlsForConversion();
        setControlsForTriangle();
        setControlsForCurve();
    }
    /**
     * Exactly one panel, the one whose number equals _selectedTabIndex, is set VISIBLE and the
     * rest GONE. Panels missing from the layout are skipped.
     */
    public void updateControlsByTabLayout() {
        View tab1 = findViewById(R.id.tab1);
        if (tab1!=null) tab1.setVisibility(_selectedTabIndex == 1 ? View.VISIBLE : View.GONE);
        View tab2 = findViewById(R.id.tab2);
        if (tab2!=null) tab2.setVisibility(_selectedTabIndex == 2 ? View.VISIBLE : View.GONE);
        View tab3 = findViewById(R.id.tab3);
        if (tab3!=null) tab3.setVisibility(_selectedTabIndex == 3 ? View.VISIBLE : View.GONE);
        View tab4 = findViewById(R.id.tab4);
        if (tab4!=null) tab4.setVisibility(_selectedTabIndex == 4 ? View.VISIBLE : View.GONE);
        View tab5 = findViewById(R.id.tab5);
        if (tab5!=null) tab5.setVisibility(_selectedTabIndex == 5 ? View.VISIBLE : View.GONE);
    }
    /**
     * Wires the tab-1 keypad. Every action goes through getCalculator, and results come back
     * through updateOutput, or also updateHistory for operations that record a step.
     */
    public void setControlsForStandart() {
        setOnClickListener_Digit(new int[]{R.id.tab1_num0,R.id.tab1_num1,R.id.tab1_num2,R.id.tab1_num3,R.id.tab1_num4
                ,R.id.tab1_num5,R.id.tab1_num6,R.id.tab1_num7,R.id.tab1_num8,R.id.tab1_num9,R.id.tab1_numDot}, this::updateOutput);
        setOnClickListener(R.id.tab1_numC, ()->getCalculator().doC(this::updateOutput));
        setOnClickListener(R.id.tab1_numCE, ()->getCalculator().doCE(this::updateOutput));
        setOnClickListener(R.id.tab1_numPlusMinus, ()->getCalculator().addPlusMinus(this::updateOutput));
        setOnClickListener(R.id.tab1_numOneDivideX, ()->getCalculator().doOneDivideX(this::updateOutput,this::updateHistory));
        setOnClickListener(R.id.tab1_Percent, ()->getCalculator().doPercent(this::updateOutput,this::updateHistory));
        setOnClickListener(R.id.tab1_numSqrt, ()->getCalculator().doSqrt(this::updateOutput,this::updateHistory));
        setOnClickListener(R.id.tab1_numBack, ()->getCalculator().doBack(this::updateOutput));
        setOnClickListener(R.id.tab1_numPlus, ()->getCalculator().addAction(StackValue.Action.Addition, this::updateOutput, this::updateHistory));
        setOnClickListener(R.id.tab1_numMinus, ()->getCalculator().addAction(StackValue.Action.Substraction, this::updateOutput, this::updateHistory));
        setOnClickListener(R.id.tab1_numDivide, ()->getCalculator().addAction(StackValue.Action.Division, this::updateOutput, this::updateHistory));
        setOnClickListener(R.id.tab1_numMultiply, ()->getCalculator().addAction(StackValue.Action.Multiplication, this::updateOutput, this::updateHistory));
        setOnClickListener(R.id.tab1_numEqual, ()->getCalculator().doEqual(this::updateOutput,this::updateHistory));
        // MR feeds the current memory text to the calculator as a number, so an empty memory
        // passes "".
        setOnClickListener(R.id.tab1_numMR, ()->getCalculator().addNumber(readMemory(), this::updateOutput));
        setOnClickListener(R.id.tab1_numMS, this::updateMemory);
        setOnClickListener(R.id.tab1_numMC, this::clearMemory);
        setOnClickListener(R.id.tab1_numMPlus, this::increaseMemory);
    }

    /**
     * Wires the tab-2 keypad with the same basic keys as tab 1 plus exponentiation, logarithms,
     * factorial, constants, trigonometry and the inv and rad toggles.
     */
    public void setControlsForScientific() {
        setOnClickListener_Digit(new int[]{R.id.tab2_num0,R.id.tab2_num1,R.id.tab2_num2,R.id.tab2_num3,R.id.tab2_num4,R.id.tab2_num5,R.id.tab2_num6,R.id.tab2_num7,R.id.tab2_num8,R.id.tab2_num9,R.id.tab2_numDot}, this::updateOutput);
        setOnClickListener(R.id.tab2_numC, ()->getCalculator().doC(this::updateOutput) );
        setOnClickListener(R.id.tab2_numCE, ()->getCalculator().doCE(this::updateOutput));
        setOnClickListener(R.id.tab2_numPlusMinus, ()->getCalculator().addPlusMinus(this::updateOutput));
        setOnClickListener(R.id.tab2_numOneDivideX, ()->getCalculator().doOneDivideX(this::updateOutput,this::updateHistory));
        setOnClickListener(R.id.tab2_Percent, ()->getCalculator().doPercent(this::updateOutput,this::updateHistory));
        setOnClickListener(R.id.tab2_numSqrt, ()->getCalculator().doSqrt(this::updateOutput,this::updateHistory));
        setOnClickListener(R.id.tab2_numExp, ()->getCalculator().addAction(StackValue.Action.Exponentiation, this::updateOutput, this::updateHistory));
        setOnClickListener(R.id.tab2_numBack, ()->getCalculator().doBack(this::updateOutput));
        setOnClickListener(R.id.tab2_numPlus, ()->getCalculator().addAction(StackValue.Action.Addition, this::updateOutput, this::updateHistory));
        setOnClickListener(R.id.tab2_numMinus, ()->getCalculator().addAction(StackValue.Action.Substraction, this::updateOutput, this::updateHistory));
        setOnClickListener(R.id.tab2_numDivide, ()->getCalculator().addAction(StackValue.Action.Division, this::updateOutput, this::updateHistory));
        setOnClickListener(R.id.tab2_numMultiply, ()->getCalculator().addAction(StackValue.Action.Multiplication, this::updateOutput, this::updateHistory));
        setOnClickListener(R.id.tab2_numEqual, ()->getCalculator().doEqual(this::updateOutput,this::updateHistory));
        setOnClickListener(R.id.tab2_numLn, ()->getCalculator().doLn(this::updateOutput,this::updateHistory));
        setOnClickListener(R.id.tab2_numLog, ()->getCalculator().doLog(this::updateOutput,this::updateHistory));
        setOnClickListener(R.id.tab2_numFactorial, ()->getCalculator().doFactorial(this::updateOutput,this::updateHistory));
        // The constant goes in as text rounded to at most six decimals, for example "3.141593" for
        // pi and "2.718282" for e, using the default locale's decimal separator.
        setOnClickListener(R.id.tab2_numPi, ()->getCalculator().addNumber(new DecimalFormat("#.######").format(Math.PI), this::updateOutput));
        setOnClickListener(R.id.tab2_numE, ()->getCalculator().addNumber(new DecimalFormat("#.######").format(Math.E), this::updateOutput));
        setOnClickListener(R.id.tab2_numMR, ()->getCalculator().addNumber(readMemory(),this::updateOutput));
        setOnClickListener(R.id.tab2_numSin, ()->getCalculator().doTrigonometric(CoGoCalculator.Trigonometric.Sin,this::updateOutput,this::updateHistory));
        setOnClickListener(R.id.tab2_numCos, ()->getCalculator().doTrigonometric(CoGoCalculator.Trigonometric.Cos,this::updateOutput,this::updateHistory));
        setOnClickListener(R.id.tab2_numTan, ()->getCalculator().doTrigonometric(CoGoCalculator.Trigonometric.Tan,this::updateOutput,this::updateHistory));
        setOnClickListener(R.id.tab2_numMS, this::updateMemory);
        setOnClickListener(R.id.tab2_numMC, this::clearMemory);
        setOnClickListener(R.id.tab2_numMPlus, this::increaseMemory);
        // This view is fetched without a null check, so the layout must contain it. Each press
        // flips the calculator's inverse mode and relabels the button: "inv" when the new mode is
        // Direct, "dir" otherwise.
        Button inv = findViewById(R.id.tab2_inv);
        inv.setOnClickListener((V)->{
            if (V instanceof Button) {
                CoGoCalculator calc = getCalculator();
                // The sin, cos and tan labels are then reset from the calculator so they match the
                // mode just chosen.
                inv.setText(calc.switchInv()== CoGoCalculator.SelectorInv.Direct?"inv":"dir");
                ((Button)findViewById(R.id.tab2_numSin)).setText(calc.getTrigonometric(CoGoCalculator.Trigonometric.Sin));
                ((Button)findViewById(R.id.tab2_numCos)).setText(calc.getTrigonometric(CoGoCalculator.Trigonometric.Cos));
                ((Button)findViewById(R.id.tab2_numTan)).setText(calc.getTrigonometric(CoGoCalculator.Trigonometric.Tan));
            }
        });
        // Flips the angle unit kept by the current calculator and shows "rad" when the new unit is
        // Degree and "deg" otherwise.
        Button rad = findViewById(R.id.tab2_rad);
        rad.setOnClickListener((V)->{
            if (V instanceof  Button) {
                CoGoCalculator calc = getCalculator();
                CoGoCalculator.SelectorRad selectorRad = calc.switchRad();
                rad.setText(selectorRad == CoGoCalculator.SelectorRad.Degree?"rad":"deg");
            }
        });
    }
    /**
     * Solves a triangle from three sides, giving the area and the angle opposite each side. The
     * button is optional in the layout.
     */
    public void setControlsForTriangle() {
        Button buttonSolve = findViewById(R.id.buttonSolveABC);
        if (buttonSolve!=null) buttonSolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConvertAndFormat caf = ConvertAndFormat.getInstance();
                EditText editA = findViewById(R.id.editSideA);
                EditText editB = findViewById(R.id.editSideB);
                EditText editC = findViewById(R.id.editSideC);
                // Sides are parsed with the height parser, so they share its unit conversion. NaN
                // marks unreadable text and stops the solve with a toast naming the side.
                double a = caf.stringToHeight(editA.getText().toString());
                double b = caf.stringToHeight(editB.getText().toString());
                double c = caf.stringToHeight(editC.getText().toString());
                if (Double.isNaN(a)) {
                    showToastLong(__("Wrong side A"));
                    return;
                }
                if (Double.isNaN(b)) {
                    showToastLong(__("Wrong side B"));
                    return;
                }
                if (Double.isNaN(c)) {
                    showToastLong(__("Wrong side C"));
                    return;
                }
                // Each p−x > 0 is the strict triangle inequality for side x. For sides 3, 4, 5:
                // p=6, and pa=3, pb=2, pc=1 all pass. For sides 1, 2, 3: pc=0, which is rejected
                // as degenerate.
                double p = (a + b + c)/2;
                double pa = p-a;
                double pb = p-b;
                double pc = p-c;
                if (pa <= 0) {
                    showToastLong(__("Wrong side A"));
                    return;
                }
                if (pb <= 0) {
                    showToastLong(__("Wrong side B"));
                    return;
                }
                if (pc <= 0) {
                    showToastLong(__("Wrong side C"));
                    return;
                }

                // Heron's formula
                double dAria = Math.sqrt(p*pa*pb*pc);
                EditText textArea = findViewById(R.id.editArea);
                String areaString = caf.areaToStringWithUnits(dAria);
                textArea.setText(areaString);

                // law of cosines
                double a1 = Math.acos((b*b + c*c - a*a)/(2*c*b));
                double b1 = Math.acos((a*a + c*c - b*b)/(2*a*c));
                double c1 = Math.acos((a*a + b*b - c*c)/(2*a*b));

                EditText editAngleA = findViewById(R.id.editAngleA);
                EditText editAngleB = findViewById(R.id.editAngleB);
                EditText editAngleC = findViewById(R.id.editAngleC);

                // acos returns radians, so each angle is converted to degrees before angleToString
                // formats it.
                editAngleA.setText(caf.angleToString(DEG2RAD.Rad2Deg(a1)));
                editAngleB.setText(caf.angleToString(DEG2RAD.Rad2Deg(b1)));
                editAngleC.setText(caf.angleToString(DEG2RAD.Rad2Deg(c1)));
            }
        });
    }

    /**
     * Solves a horizontal curve from the radius and the value typed in the Delta field. This
     * button is looked up without a null check, unlike the triangle solver's.
     */
    public void setControlsForCurve() {
        Button buttonSolve = findViewById(R.id.buttonSolveCurve);
        buttonSolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConvertAndFormat caf = ConvertAndFormat.getInstance();
                EditText editRadius = findViewById(R.id.editRadius);
                String radiusT = editRadius.getText().toString();
                double radius = caf.stringToHeight(radiusT);
                if (Double.isNaN(radius)) {
                    showToastLong(__("Wrong Radius"));
                    return;
                }
                EditText editDelta = findViewById(R.id.editDelta);
                String deltaT = editDelta.getText().toString();
                // Delta is parsed with the same height parser as the radius and then passed to the
                // solver as the arc-length parameter.
                double delta = caf.stringToHeight(deltaT);
                if (Double.isNaN(delta)) {
                    showToastLong(__("Wrong Delta"));
                    return;
                }
                ArcParameters arcParameters = new ArcParameters();
                // A false return leaves the output fields untouched and only shows a toast.
                if (!CoGoMath.HorizontalCurveTask(
                        CoGoMath.EHorCurveParam.HCP_RADIUS, radius,
                        CoGoMath.EHorCurveParam.HCP_ARC_LENGTH, delta,
                        arcParameters)) {
                    showToastLong(__("Can not solve task!"));
                    return;
                }
                EditText editArcLength = findViewById(R.id.editArcLength);
                // Length results are formatted with distance units. m_Angle goes straight to
                // angleToString with no Rad2Deg step, unlike the triangle solver.
                editArcLength.setText(caf.distanceToStringWithUnits(arcParameters.m_ArcLength));
                EditText editChordLength = findViewById(R.id.editChordLength);
                editChordLength.setText(caf.distanceToStringWithUnits(arcParameters.m_ChordLength));
                EditText editTangent = findViewById(R.id.editTangent);
                editTangent.setText(caf.distanceToStringWithUnits(arcParameters.m_TangentLength));
                EditText editExternal = findViewById(R.id.editExternal);
                editExternal.setText(caf.distanceToStringWithUnits(arcParameters.m_External));
                EditText editMidOrdinate = findViewById(R.id.editMidOrdinate);
                editMidOrdinate.setText(caf.distanceToStringWithUnits(arcParameters.m_MiddleOrdinate));
                EditText editDegreeOfArc= findViewById(R.id.editDegreeOfArc);
                editDegreeOfArc.setText(caf.angleToString(arcParameters.m_Angle));
            }
        });
    }

    /**
     * Sets up the converter. Labels come from the WGS84 coordinate names, and each direction's
     * button reads one set of fields and fills the other.
     */
    public void setControlsForConversion() {
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        CSGUID csguid = new CSGUID(CSGUID.WGS84GUID());
        String[] coordElements = caf.getLongCoordinateNamesForCS(csguid);
        TextView textLat = findViewById(R.id.textLatitude);
        textLat.setText(coordElements[0]+" DMS:");
        TextView textLng = findViewById(R.id.textLongitude);
        textLng.setText(coordElements[1]+" DMS:");
        TextView textElevation = findViewById(R.id.textEllepsoidElevation);
        textElevation.setText(coordElements[2]);
        EditText editLat = findViewById(R.id.editLat);
        EditText editLong = findViewById(R.id.editLong);
        EditText editElevation = findViewById(R.id.editEllipsoidElevation);
        // The plain DegreeInputFilter goes on latitude and the 180-limit filter on longitude when
        // the order is NEH. The two swap for any other order.
        if (caf.getCoordinateOrder() == CoordinateOrder.NEH) {
            editLat.setFilters(new InputFilter[]{new DegreeInputFilter()});
            editLong.setFilters(new InputFilter[]{new DegreeInputFilter(180)});
        } else {
            editLong.setFilters(new InputFilter[]{new DegreeInputFilter()});
            editLat.setFilters(new InputFilter[]{new DegreeInputFilter(180)});
        }
        // Brings up a numeric keyboard that allows a sign and a decimal point, since ellipsoid
        // heights can be negative.
        editElevation.setInputType(android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL|android.text.InputType.TYPE_NUMBER_FLAG_SIGNED|android.text.InputType.TYPE_CLASS_NUMBER);
        Button convertCoordinate = findViewById(R.id.buttonSolveLocalNE);
        if (convertCoordinate!=null) convertCoordinate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field order latitude, longitude, elevation sets the array order for
                // stringsToCoordinate. A null result means the text could not be parsed as WGS84.
                String[] coord = new String[]{"","",""};
                EditText lat = findViewById(R.id.editLat);
                coord[0] = lat.getText().toString();
                EditText lng = findViewById(R.id.editLong);
                coord[1] = lng.getText().toString();
                EditText elevation = findViewById(R.id.editEllipsoidElevation);
                coord[2] = elevation.getText().toString();
                ConvertAndFormat caf = ConvertAndFormat.getInstance();
                CSGUID csguid = new CSGUID(CSGUID.WGS84GUID());
                Coordinate wgs = caf.stringsToCoordinate(coord,csguid);
                if (wgs == null) {
                    showToastLong(__("Wrong Coordinate!"));
                    return;
                }
                // toCWS reports success. The same Coordinate object is then formatted, so the
                // local northing, easting and height are read back from wgs.
                if (caf.toCWS(wgs)) {
                    String[] northEast = caf.coordinateToStrings(wgs);
                    EditText editNorthing = findViewById(R.id.editLocalNorthing);
                    editNorthing.setText(northEast[0]);
                    EditText editEasting = findViewById(R.id.editLocalEasting);
                    editEasting.setText(northEast[1]);
                    EditText editHeight = findViewById(R.id.editElevation);
                    editHeight.setText(northEast[2]);
                } else {
                    showToastLong(__("Can't convert coordinate!"));
                }
            }
        });

        // Local field labels come from the local system's names, index 0 northing, 1 easting, 2
        // height, matching the order the convert buttons use.
        String[] localCoordName = caf.getCWSLongCoordinateNames();
        TextView textLocalNE = findViewById(R.id.textLocalNorting);
        textLocalNE.setText(localCoordName[0]);
        TextView textLocalEE = findViewById(R.id.textLocalEasting);
        textLocalEE.setText(localCoordName[1]);
        TextView textLocalHE = findViewById(R.id.textElevation);
        textLocalHE.setText(localCoordName[2]);

        // Reverse direction: the local fields are parsed in the local system's id and converted
        // with toWGS84. The latitude, longitude and elevation fields are overwritten only on
        // success.
        Button convertLatLng = findViewById(R.id.buttonSolveLatLng);
        convertLatLng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] cwsCoord = new String[]{"","",""};
                EditText textNorth = findViewById(R.id.editLocalNorthing);
                cwsCoord[0] = textNorth.getText().toString();
                EditText textEast = findViewById(R.id.editLocalEasting);
                cwsCoord[1] = textEast.getText().toString();
                EditText textHeight = findViewById(R.id.editElevation);
                cwsCoord[2] = textHeight.getText().toString();

                ConvertAndFormat caf = ConvertAndFormat.getInstance();
                Coordinate cwsC = caf.stringsToCoordinate(cwsCoord,caf.getCWSID());

                if (cwsC == null) {
                    showToastLong(__("Wrong coordinate!"));
                    return;
                }
                if (caf.toWGS84(cwsC)) {
                    String[] latLng = caf.coordinateToStrings(cwsC);
                    EditText editWGSLat = findViewById(R.id.editLat);
                    editWGSLat.setText(latLng[0]);
                    EditText editWGSLng = findViewById(R.id.editLong);
                    editWGSLng.setText(latLng[1]);
                    EditText editWGSE = findViewById(R.id.editEllipsoidElevation);
                    editWGSE.setText(latLng[2]);
                } else {
                    showToastLong(__("Can't convert coordinate!"));
                }
            }
        });

        // Saves the local coordinate fields as a design point named by the point ID field. A name
        // already found as a survey point is rejected before any coordinate is parsed.
        Button savePoint = findViewById(R.id.buttonsavePoint);
        savePoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JobDB jobDB = JobDB.getInstance();
                EditText editPointID = findViewById(R.id.editPointID);
                String pointID = editPointID.getText().toString();
                if (jobDB.findSurveyPoint(pointID)!=null) {
                    showToastLong(__("Point with such name already exists!"));
                    return;
                }
                String[] cwsCoord = new String[]{"","",""};
                EditText textNorth = findViewById(R.id.editLocalNorthing);
                cwsCoord[0] = textNorth.getText().toString();
                EditText textEast = findViewById(R.id.editLocalEasting);
                cwsCoord[1] = textEast.getText().toString();
                EditText textHeight = findViewById(R.id.editElevation);
                cwsCoord[2] = textHeight.getText().toString();
                ConvertAndFormat caf = ConvertAndFormat.getInstance();
                // The stored coordinates are the parsed local values as typed, with no conversion,
                // so they can differ from the WGS84 fields if those were edited after the last
                // conversion.
                Coordinate cwsC = caf.stringsToCoordinate(cwsCoord,caf.getCWSID());
                if (cwsC == null) {
                    showToastLong(__("Wrong coordinate!"));
                    return;
                }
                DesignPoint designPoint = new DesignPoint();
                designPoint.name = pointID;
                designPoint.setCoordinates(cwsC);
                // Only failure gives feedback; a successful save leaves the screen unchanged and
                // shows no toast.
                if (!jobDB.storeDesignPoint(designPoint)) {
                    showToastLong(__("Can not save point!"));
                }
            }
        });

    }
}
