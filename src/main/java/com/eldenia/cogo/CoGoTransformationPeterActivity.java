/*
 * Applies one of four coordinate transformations (shift, rotation about a center, scaling about an
 * origin, or alignment by identical points) to a list of selected survey and design points, and
 * writes each changed point back through JobDB. The 1-based _selectedTabIndex decides which
 * control group is visible and which calculate* method runs when Calculate is pressed. Points
 * reach _points through selectPoints, either from the multi-select activity or from names typed
 * into the add-to-list field. calculate hands the list to calculateAllPoints with a PointProcessor
 * that converts each point to the CWS grid, changes N/E/H, converts it back and saves it.
 * Reference points _p1 to _p3 fill per-tab edit fields, and those fields are read back through
 * getCoordinateFromControls to derive the deltas, the rotation angle or the scale origin.
 */
package com.eldenia.cogo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSDesignPoint;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.selectpoint.CoordinateListItem;
import com.eldenia.selectpoint.SelectMultiplePointsActivity;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;

public class CoGoTransformationPeterActivity extends JavadActivity
{
    /**
     * Holds values 1 to 4, derived from the tab position plus one: 1 translate, 2 rotate, 3 scale,
     * 4 align. calculate and updateControlsByTabLayout both switch on it, so a new tab needs a
     * branch in each.
     */
    public int _selectedTabIndex = 1; // Translate

    /**
     * Callback that calculateAllPoints runs once per resolved point. A return of true means the
     * point was transformed and saved, and only those returns add to the "Transformed %d points"
     * count.
     */
    public interface PointProcessor
    {
        boolean processSurveyPoint(SurveyPoint sp);
        boolean processDesignPoint(DesignPoint dp);
    }

    /**
     * Untyped list of the selected items. It may hold SelectedPoint, SurveyPoint and DesignPoint
     * objects, and null means nothing has been selected yet. selectPoints adopts or extends it,
     * and clear resets it.
     */
    public ArrayList _points;
    /**
     * Grid-converted clones of the coordinates in the argument of the latest selectPoints call.
     * The point-count label is taken from its size.
     */
    public ArrayList _coordinates;
    public CoGoResultPointListAdapter _adapter;
    /**
     * Spinner index that picks the lookup table in findListItem: 0 survey, 1 design, 2 TS. It must
     * stay in step with the order of entries added in setSelectPointsControls.
     */
    public int _selectedDataSet = 0;

    /**
     * Created in setAlignControls. Its _project supplies the identical points edited on the align
     * tab and the parameters that calculateAlign applies.
     */
    public AlignIdenticalPointListAdapter _alignAdapter;

    /**
     * Reference points shared by the tabs, so picking one on one tab replaces it for the others.
     * Translate uses _p1 as origin and _p2 as destination. Rotate uses _p1 as center, _p2 as
     * origin and _p3 as destination. Scale uses _p1 as origin.
     */
    public SelectedPoint _p1;
    public SelectedPoint _p2;
    public SelectedPoint _p3;


    /**
     * Loads the layout through the base class, registers the tab listener, shows the group for the
     * initial index, binds the result list to the current _points and then wires every control
     * group. All findViewById calls depend on the layout having been set first.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_transformation_peter);

        TabLayout tabLayout = (TabLayout)findViewById(R.id.topTabLayout);
        if (tabLayout != null)
        {
            tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab)
                {
                    // TabLayout positions start at 0, so the first tab maps to index 1, which
                    // calculate treats as translate.
                    _selectedTabIndex = tab.getPosition() + 1; // start at 1
                    updateControlsByTabLayout();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab)
                {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab)
                {
                }
            });
        }
        // Applies the initial index before any tab event arrives, so only the translate group is
        // visible at start.
        updateControlsByTabLayout();
        updateResult();

        setTranslateControls();
        setRotateControls();
        setScaleControls();
        setAlignControls();
        setSelectPointsControls();
    }

    public void storeResult()
    {
    }

    /**
     * Looks up a point by name in the table selected by _selectedDataSet and wraps it in a new
     * SelectedPoint. The wrapper carries the name, a coordinate taken with getCoordinateClone and
     * a data source whose type records where the point came from. Returns null when the name is
     * not found or when _selectedDataSet is outside 0 to 2, because p then stays null.
     */
    public ListItem findListItem(String pointName)
    {
        SelectedPoint sp = null;
        ListItem p = null;
        JobDB db = JobDB.getInstance();
        SelectPointDataSource ds = null;
        // The data source type set here later steers calculateAllPoints. SURVEY and DESIGN entries
        // are looked up again there by name, while TS entries match neither branch, so TS points
        // are listed but never transformed or counted.
        if (_selectedDataSet == 0)
        {
            p = db.findSurveyPoint(pointName);
            ds = new SelectPointDataSource("SURVEY", SelectPointDataSource.DataSourceType.SURVEY);
        }
        else if (_selectedDataSet == 1)
        {
            p = db.findDesignPoint(pointName);
            ds = new SelectPointDataSource("DESIGN", SelectPointDataSource.DataSourceType.DESIGN);
        }
        else if (_selectedDataSet == 2)
        {
            p = db.findTSPoint(pointName);
            ds = new SelectPointDataSource("TS", SelectPointDataSource.DataSourceType.TS);
        }

        if (p != null)
        {
            sp = new SelectedPoint();
            sp.dataSource = ds;
            sp.cooordinate = p.getCoordinateClone();
            sp.name = p.getName();
        }

        return sp;
    }

    /**
     * Setting _points to null first makes selectPoints adopt the empty list instead of appending
     * to the old one, so the label shows "0 points". calculate then still runs for the current tab
     * and shows its dialog: "Transformed 0 points" when the inputs parse, otherwise the tab's
     * error message.
     */
    public void clear()
    {
        _points = null;
        selectPoints(new ArrayList());
        updateResult();
        calculate();
    }

    /**
     * Resolves each entry of _points to a stored point and runs the processor on it, returning how
     * many calls returned true. A SelectedPoint is looked up again in JobDB by name, so the
     * processor edits and saves the stored record and not the selection copy. A survey lookup is
     * used only if it really is a SurveyPoint. Raw SurveyPoint and DesignPoint entries go straight
     * to the processor, and other types are ignored. For example, a survey SelectedPoint, a TS
     * SelectedPoint and a DesignPoint, with both processors succeeding, return 2.
     */
    public int calculateAllPoints(PointProcessor p)
    {
        // Nothing has been selected yet, so nothing is transformed and the dialog reports 0
        // points.
        if (_points == null)
            return 0;

        JobDB db = JobDB.getInstance();
        int countTransformed = 0;
        for (Object op : _points)
        {
            if (op instanceof SelectedPoint)
            {
                SelectedPoint point = (SelectedPoint)op;
                if (point.dataSource != null && point.dataSource.type == SelectPointDataSource.DataSourceType.SURVEY)
                {
                    SurveyObject obj = db.findSurveyPoint(point.name);
                    if (obj instanceof SurveyPoint)
                    {
                        if (p.processSurveyPoint((SurveyPoint)obj) == true)
                            countTransformed++;
                    }
                }
                else if (point.dataSource != null && point.dataSource.type == SelectPointDataSource.DataSourceType.DESIGN)
                {
                    DesignPoint dp = db.findDesignPoint(point.name);
                    if (p.processDesignPoint(dp) == true)
                        countTransformed++;
                }
            }
            else if (op instanceof SurveyPoint)
            {
                if (p.processSurveyPoint((SurveyPoint)op) == true)
                    countTransformed++;
            }
            else if (op instanceof DesignPoint)
            {
                if (p.processDesignPoint((DesignPoint)op) == true)
                    countTransformed++;
            }
        }

        return countTransformed;
    }

    /**
     * Runs the transformation for the visible tab and shows its {title, message} pair in a dialog.
     * Errors and successes both come back as such a pair. An index outside 1 to 4 keeps the
     * default pair of empty strings, which still opens a dialog with no text.
     */
    public void calculate()
    {
        String[] result = { "", "" };
        if (_selectedTabIndex == 1) // Translate
        {
            result = calculateTranslate();
        }
        else if (_selectedTabIndex == 2) // Rotate
        {
            result = calculateRotate();
        }
        else if (_selectedTabIndex == 3) // Scale
        {
            result = calculateScale();
        }
        else if (_selectedTabIndex == 4) // Align
            result = calculateAlign();

        // Only a null or shorter array skips the dialog.
        if (result == null || result.length < 2)
            return;

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(result[0]).setMessage(result[1])
                .setNegativeButton(__("Close"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Adds the three deltas from the delta fields to the grid N, E and H of every selected point.
     * Each field is parsed with stringToHeight, and a NaN result aborts before any point is
     * touched. For example, N 1000, E 2000, H 50 with deltas 10, -5 and 0.5 becomes 1010, 1995 and
     * 50.5.
     */
    public String[] calculateTranslate()
    {
        ConvertAndFormat convert = ConvertAndFormat.getInstance();
        EditText editDeltaNorth = (EditText)findViewById(R.id.editDeltaNorth);
        EditText editDeltaEast = (EditText)findViewById(R.id.editDeltaEast);
        EditText editDeltaElev = (EditText)findViewById(R.id.editDeltaElevation);

        String stringDeltaNorth = editDeltaNorth.getText().toString();
        String stringDeltaEast = editDeltaEast.getText().toString();
        String stringDeltaElev = editDeltaElev.getText().toString();
        final double deltaNorth = convert.stringToHeight(stringDeltaNorth);
        final double deltaEast = convert.stringToHeight(stringDeltaEast);
        final double deltaElev = convert.stringToHeight(stringDeltaElev);

        if (Double.isNaN(deltaNorth))
            return new String[] { __("Error"), __("Wrong Delta North") };
        if (Double.isNaN(deltaEast))
            return new String[] { __("Error"), __("Wrong East Delta") };
        if (Double.isNaN(deltaElev))
            return new String[] { __("Error"), __("Wrong Height Delta") };

        // The deltas are final locals so the anonymous processor can capture them. A point whose
        // conversion or database update fails returns false and is left out of the count.
        int count = calculateAllPoints(new PointProcessor()
        {
            public boolean processSurveyPoint(SurveyPoint point)
            {
                JobDB db = JobDB.getInstance();
                ConvertAndFormat convert = ConvertAndFormat.getInstance();
                // Survey points keep WGS84 latitude, longitude and height. The coordinate is
                // converted to the grid in place, shifted, and converted back with toWGS84 before
                // setLatLonHgt stores it.
                Coordinate co = point.getWGS84Coordinate();
                if (convert.toCWSGrid(co))
                {
                    co.setN(co.n() + deltaNorth);
                    co.setE(co.e() + deltaEast);
                    co.setH(co.h() + deltaElev);
                    if (convert.toWGS84(co))
                    {
                        point.setLatLonHgt(co.lat(), co.lon(), co.alt());
                        return db.updateSurveyPoint(point.name, point);
                    }
                }
                return false;
            }
            public boolean processDesignPoint(DesignPoint point)
            {
                JobDB db = JobDB.getInstance();
                ConvertAndFormat convert = ConvertAndFormat.getInstance();
                // Design points are converted back with fromCWSGrid rather than toWGS84, and the
                // whole coordinate object replaces the old one through setCoordinates.
                Coordinate co = point.getCoordinateClone();
                if (convert.toCWSGrid(co))
                {
                    co.setN(co.n() + deltaNorth);
                    co.setE(co.e() + deltaEast);
                    co.setH(co.h() + deltaElev);
                    if (convert.fromCWSGrid(co))
                    {
                        point.setCoordinates(co);
                        return db.updateDesignPoint(point.name, point);
                    }
                }
                return false;
            }
        });

        return new String[] { __("Transformed"), String.format(__("Transformed %d points"), count) };
    }

    /**
     * Rotates every point horizontally about the center read from the rotation-center fields. The
     * angle field is parsed with stringToAngle and passed through Deg2Rad, so the code treats it
     * as degrees. Either input failing returns an error pair before any point is changed.
     */
    public String[] calculateRotate()
    {
        final Coordinate co = getCoordinateFromControls(R.id.editNorthing21, R.id.editEasting21, R.id.editElevation21);
        if (co == null)
            return new String[] { __("Error"), __("Wrong Rotation Center") };

        ConvertAndFormat convert = ConvertAndFormat.getInstance();
        EditText editRotate = (EditText)findViewById(R.id.editRotate);
        String stringRotate = editRotate.getText().toString();
        double valueRotate = convert.stringToAngle(stringRotate);

        if (Double.isNaN(valueRotate))
            return new String[] { __("Error"), __("Wrong Rotation") };

        final double rotate = DEG2RAD.Deg2Rad(valueRotate);

        int count = calculateAllPoints(new PointProcessor()
        {
            public boolean processSurveyPoint(SurveyPoint point)
            {
                JobDB db = JobDB.getInstance();
                ConvertAndFormat convert = ConvertAndFormat.getInstance();
                Coordinate wgs84Coordinate = point.getWGS84Coordinate();
                if (convert.toCWSGrid(wgs84Coordinate))
                {
                    // Takes the distance and bearing from the center to the point, adds the
                    // rotation to the bearing, and rebuilds the point from the center with
                    // DirectTask at the same distance. With the center at the origin and a point
                    // 100 away at bearing 0, a rotation of 90 gives bearing π/2 at distance 100.
                    double dist = CoGoMath.InverseTaskDistance(co, wgs84Coordinate);
                    double brn = CoGoMath.InverseTaskBearing(co, wgs84Coordinate) + rotate;
                    // The grid-converted survey coordinate only feeds the distance and bearing.
                    // The new coordinate comes from DirectTask and is converted back with toWGS84
                    // on its own.
                    Coordinate newCoordinate = CoGoMath.DirectTask(co, 0, brn, dist, 0.0);
                    if (convert.toWGS84(newCoordinate))
                    {
                        point.setLatLonHgt(newCoordinate.lat(), newCoordinate.lon(), newCoordinate.alt());
                        return db.updateSurveyPoint(point.name, point);
                    }
                }
                return false;
            }
            public boolean processDesignPoint(DesignPoint point)
            {
                JobDB db = JobDB.getInstance();
                ConvertAndFormat convert = ConvertAndFormat.getInstance();
                Coordinate newCoordinate = point.getCoordinateClone();
                if (convert.toCWSGrid(newCoordinate))
                {
                    double dist = CoGoMath.InverseTaskDistance(co, newCoordinate);
                    double brn = CoGoMath.InverseTaskBearing(co, newCoordinate) + rotate;
                    newCoordinate = CoGoMath.DirectTask(co, 0, brn, dist, 0.0);
                    if (convert.fromCWSGrid(newCoordinate))
                    {
                        point.setCoordinates(newCoordinate);
                        return db.updateDesignPoint(point.name, point);
                    }
                }
                return false;
            }
        });

        return new String[] { __("Transformed"), String.format(__("Transformed %d points"), count) };
    }

    /**
     * Scales the offsets of every point from the origin read from the scale-origin fields,
     * applying the change on top of the point's current N, E and H. The factor is parsed with
     * Double.parseDouble, not with the formatter used by the other fields. An unparsable value
     * leaves 0.0, which the check below reports as "Wrong Scale", as it does for any non-positive
     * value.
     */
    public String[] calculateScale()
    {
        final Coordinate co = getCoordinateFromControls(R.id.editNorthing31, R.id.editEasting31, R.id.editElevation31);
        if (co == null)
            return new String[] { __("Error"), __("Wrong Origin Point") };

        ConvertAndFormat convert = ConvertAndFormat.getInstance();
        EditText editScaleFactor = (EditText)findViewById(R.id.editScaleFactor);
        String stringScaleFactor = editScaleFactor.getText().toString();
        double scaleFactor = 0.0;
        try
        {
            scaleFactor = Double.parseDouble(stringScaleFactor);
        }
        catch (Exception e)
        {
        }

        if (scaleFactor <= 0)
            return new String[] { __("Error"), __("Wrong Scale") };

        // When the box is checked, dh is 0 and heights stay unchanged. Only the horizontal offset
        // is scaled.
        CheckBox checkIgnoreElevation = (CheckBox)findViewById(R.id.checkIgnoreElevation);
        final boolean isIgnoreElevation = checkIgnoreElevation.isChecked();

        final double scale = scaleFactor;
        int count = calculateAllPoints(new PointProcessor()
        {
            public boolean processSurveyPoint(SurveyPoint point)
            {
                JobDB db = JobDB.getInstance();
                ConvertAndFormat convert = ConvertAndFormat.getInstance();
                Coordinate wgs84Coordinate = point.getWGS84Coordinate();
                if (convert.toCWSGrid(wgs84Coordinate))
                {
                    double dist = CoGoMath.InverseTaskDistance(co, wgs84Coordinate);
                    double brn = CoGoMath.InverseTaskBearing(co, wgs84Coordinate);
                    double deltaHeight = wgs84Coordinate.h() - co.h();
                    // dn and de are the components of the origin-to-point distance times the
                    // factor, taken with cos and sin of the bearing, and are added to the current
                    // N and E. The height works the same way: origin H 10, point H 30 and scale 2
                    // give deltaHeight 20, dh 40 and a new H of 70.
                    double dn = dist * scale * Math.cos(brn);
                    double de = dist * scale * Math.sin(brn);
                    double dh = (isIgnoreElevation ? 0 : deltaHeight * scale);
                    wgs84Coordinate.setN(wgs84Coordinate.n() + dn);
                    wgs84Coordinate.setE(wgs84Coordinate.e() + de);
                    wgs84Coordinate.setH(wgs84Coordinate.h() + dh);
                    if (convert.toWGS84(wgs84Coordinate))
                    {
                        point.setLatLonHgt(wgs84Coordinate.lat(), wgs84Coordinate.lon(), wgs84Coordinate.alt());
                        return db.updateSurveyPoint(point.name, point);
                    }
                }
                return false;
            }
            public boolean processDesignPoint(DesignPoint point)
            {
                JobDB db = JobDB.getInstance();
                ConvertAndFormat convert = ConvertAndFormat.getInstance();
                Coordinate newCoordinate = point.getCoordinateClone();
                if (convert.toCWSGrid(newCoordinate))
                {
                    double dist = CoGoMath.InverseTaskDistance(co, newCoordinate);
                    double brn = CoGoMath.InverseTaskBearing(co, newCoordinate);
                    double deltaHeight = newCoordinate.h() - co.h();
                    double dn = dist * scale * Math.cos(brn);
                    double de = dist * scale * Math.sin(brn);
                    double dh = (isIgnoreElevation ? 0 : deltaHeight * scale);
                    newCoordinate.setN(newCoordinate.n() + dn);
                    newCoordinate.setE(newCoordinate.e() + de);
                    newCoordinate.setH(newCoordinate.h() + dh);
                    if (convert.fromCWSGrid(newCoordinate))
                    {
                        point.setCoordinates(newCoordinate);
                        return db.updateDesignPoint(point.name, point);
                    }
                }
                return false;
            }
        });

        return new String[] { __("Transformed"), String.format(__("Transformed %d points"), count) };
    }

    /**
     * Applies the align project's horizontal and then vertical conversion to every point, with the
     * third argument true on both calls. Nothing is changed unless the adapter reports its
     * parameters as OK, and that check reads _alignAdapter, which setAlignControls creates during
     * onCreate.
     */
    public String[] calculateAlign()
    {
        if (_alignAdapter.isParametersOK() == false)
            return new String[] { __("Error"), __("Wrong Parameters") };

        ConvertAndFormat convert = ConvertAndFormat.getInstance();
        int count =calculateAllPoints(new PointProcessor()
        {
            public boolean processSurveyPoint(SurveyPoint point)
            {
                JobDB db = JobDB.getInstance();
                ConvertAndFormat convert = ConvertAndFormat.getInstance();
                Coordinate wgs84Coordinate = point.getWGS84Coordinate();
                if (convert.toCWSGrid(wgs84Coordinate))
                {
                    // Horizontal runs before vertical on the grid coordinate, and both mutate it
                    // in place before it is converted back.
                    AlignIdenticalPointListAdapter.ConvertHorizontalCoordinates(wgs84Coordinate, _alignAdapter._project.parameters, true);
                    AlignIdenticalPointListAdapter.ConvertVerticalCoordinates(wgs84Coordinate, _alignAdapter._project.parameters, true);
                    if (convert.toWGS84(wgs84Coordinate))
                    {
                        point.setLatLonHgt(wgs84Coordinate.lat(), wgs84Coordinate.lon(), wgs84Coordinate.alt());
                        return db.updateSurveyPoint(point.name, point);
                    }
                }
                return false;
            }
            public boolean processDesignPoint(DesignPoint point)
            {
                JobDB db = JobDB.getInstance();
                ConvertAndFormat convert = ConvertAndFormat.getInstance();
                Coordinate newCoordinate = point.getCoordinateClone();
                if (convert.toCWSGrid(newCoordinate))
                {
                    AlignIdenticalPointListAdapter.ConvertHorizontalCoordinates(newCoordinate, _alignAdapter._project.parameters, true);
                    AlignIdenticalPointListAdapter.ConvertVerticalCoordinates(newCoordinate, _alignAdapter._project.parameters, true);
                    if (convert.fromCWSGrid(newCoordinate))
                    {
                        point.setCoordinates(newCoordinate);
                        return db.updateDesignPoint(point.name, point);
                    }
                }
                return false;
            }
        });

        return new String[] { __("Transformed"), String.format(__("Transformed %d points"), count) };
    }


    /**
     * Builds a grid coordinate from three edit fields. A field id with no view contributes an
     * empty string. The strings are parsed by stringsToCoordinate in the current CWS id, and the
     * method returns null when any component is NaN or toCWSGrid fails. Callers treat null as
     * invalid input: the calculate* methods return an error pair, and the update* methods return
     * without changes.
     */
    public Coordinate getCoordinateFromControls(int IDnorth, int IDeast, int IDheight)
    {
        ConvertAndFormat convert = ConvertAndFormat.getInstance();
        EditText editNorth = (EditText)findViewById(IDnorth);
        EditText editEast = (EditText)findViewById(IDeast);
        EditText editHeight = (EditText)findViewById(IDheight);

        String[] strings = new String[3];
        strings[0] = (editNorth != null ? editNorth.getText().toString() : "");
        strings[1] = (editEast != null ? editEast.getText().toString() : "");
        strings[2] = (editHeight != null ? editHeight.getText().toString() : "");

        Coordinate co = convert.stringsToCoordinate(strings, convert.getCWSID());

        if (Double.isNaN(co.n()) || Double.isNaN(co.e()) || Double.isNaN(co.h()))
            return null;
        if (!convert.toCWSGrid(co))
            return null;

        return co;
    }

    /**
     * Wires the translate tab. Typing an origin or destination ID looks the point up on every
     * edit. When the point is found, it becomes _p1 or _p2, its fields are filled and the deltas
     * are recomputed. When it is not found, the previous point and fields stay as they were. The
     * list and map buttons open a picker with request code 1031 for the origin or 1032 for the
     * destination, and onActivityResult handles the picked point.
     */
    public void setTranslateControls()
    {
        TextWatcher editP1TextListener = new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                EditText editPointID = (EditText)findViewById(R.id.editOriginPointIDTranslate);
                String id1 = editPointID.getText().toString();
                ListItem selPoint = findListItem(id1);
                if (selPoint != null && selPoint instanceof SelectedPoint)
                {
                    _p1 = (SelectedPoint)selPoint;
                    updateP(_p1, R.id.textNorthing11, R.id.textEasting11, R.id.textElevation11,
                            R.id.editNorthing11, R.id.editEasting11, R.id.editElevation11);
                    // updateDeltas returns early unless both the origin and destination fields
                    // parse, so filling only one leaves the old deltas in place.
                    updateDeltas();
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        };
        TextWatcher editP2TextListener = new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                EditText editPointID = (EditText)findViewById(R.id.editDestinationPointIDTranslate);
                String id2 = editPointID.getText().toString();
                ListItem selPoint = findListItem(id2);
                if (selPoint != null && selPoint instanceof SelectedPoint)
                {
                    _p2 = (SelectedPoint)selPoint;
                    updateP(_p2, R.id.textNorthing12, R.id.textEasting12, R.id.textElevation12,
                            R.id.editNorthing12, R.id.editEasting12, R.id.editElevation12);
                    updateDeltas();
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        };
        EditText editP1ID = (EditText)findViewById(R.id.editOriginPointIDTranslate);
        editP1ID.addTextChangedListener(editP1TextListener);
        EditText editP2ID = (EditText)findViewById(R.id.editDestinationPointIDTranslate);
        editP2ID.addTextChangedListener(editP2TextListener);

        Button buttonP1FromList = (Button)findViewById(R.id.buttonSelectFromPointList11);
        if (buttonP1FromList != null)
            buttonP1FromList.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The request code, not the point argument, tells onActivityResult which slot
                    // and which fields receive the picked point. The argument only preselects the
                    // current name in the picker.
                    selectPointFromList(_p1, 1031);
                }
            });

        Button buttonP1FromMap = (Button) findViewById(R.id.buttonSelectFromMap11);
        if (buttonP1FromMap != null)
            buttonP1FromMap.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectPointFromMap(_p1, 1031);
                }
            });

        Button buttonP2FromList = (Button)findViewById(R.id.buttonSelectFromPointList12);
        if (buttonP2FromList != null)
            buttonP2FromList.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectPointFromList(_p2, 1032);
                }
            });
        Button buttonP2FromMap = (Button) findViewById(R.id.buttonSelectFromMap12);
        if (buttonP2FromMap != null)
            buttonP2FromMap.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectPointFromMap(_p2, 1032);
                }
            });
    }

    /**
     * Wires the rotate tab with three ID fields: the center goes to _p1, the origin to _p2 and the
     * destination to _p3, with picker request codes 1033, 1034 and 1035. Any of them changing
     * recomputes the rotation angle, which fills the field only when all three coordinates parse.
     */
    public void setRotateControls()
    {
        TextWatcher editP1TextListener = new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                EditText editPointID = (EditText)findViewById(R.id.editCenterPointIDRotate);
                String id3 = editPointID.getText().toString();
                ListItem selPoint = findListItem(id3);
                if (selPoint != null && selPoint instanceof SelectedPoint)
                {
                    _p1 = (SelectedPoint)selPoint;
                    updateP(_p1, R.id.textNorthing21, R.id.textEasting21, R.id.textElevation21,
                            R.id.editNorthing21, R.id.editEasting21, R.id.editElevation21);
                    updateRotationAngle();
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        };

        TextWatcher editP2TextListener = new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                EditText editPointID = (EditText)findViewById(R.id.editOriginPointIDRotate);
                String id4 = editPointID.getText().toString();
                ListItem selPoint = findListItem(id4);
                if (selPoint != null && selPoint instanceof SelectedPoint)
                {
                    _p2 = (SelectedPoint)selPoint;
                    updateP(_p2, R.id.textNorthing22, R.id.textEasting22, R.id.textElevation22,
                            R.id.editNorthing22, R.id.editEasting22, R.id.editElevation22);
                    updateRotationAngle();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        };

        TextWatcher editP3TextListener = new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                EditText editPointID = (EditText)findViewById(R.id.editDestinationPointIDRotate);
                String id5 = editPointID.getText().toString();
                ListItem selPoint = findListItem(id5);
                if (selPoint != null && selPoint instanceof SelectedPoint)
                {
                    _p3 = (SelectedPoint)selPoint;
                    updateP(_p3, R.id.textNorthing23, R.id.textEasting23, R.id.textElevation23,
                            R.id.editNorthing23, R.id.editEasting23, R.id.editElevation23);
                    updateRotationAngle();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        };

        EditText editPointID = (EditText)findViewById(R.id.editCenterPointIDRotate);
        editPointID.addTextChangedListener(editP1TextListener);
        EditText editPointID2 = (EditText)findViewById(R.id.editOriginPointIDRotate);
        editPointID2.addTextChangedListener(editP2TextListener);
        EditText editPointID3 = (EditText)findViewById(R.id.editDestinationPointIDRotate);
        editPointID3.addTextChangedListener(editP3TextListener);

        Button b1 = (Button)findViewById(R.id.buttonSelectFromPointList21);
        if (b1 != null)
            b1.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectPointFromList(_p1, 1033);
                }
            });

        Button b2 = (Button) findViewById(R.id.buttonSelectFromMap21);
        if (b2 != null)
            b2.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectPointFromMap(_p1, 1033);
                }
            });

        Button b3 = (Button)findViewById(R.id.buttonSelectFromPointList22);
        if (b3 != null)
            b3.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectPointFromList(_p2, 1034);
                }
            });
        Button b4 = (Button) findViewById(R.id.buttonSelectFromMap22);
        if (b4 != null)
            b4.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectPointFromMap(_p2, 1034);
                }
            });

        Button b5 = (Button)findViewById(R.id.buttonSelectFromPointList23);
        if (b5 != null)
            b5.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectPointFromList(_p3, 1035);
                }
            });
        Button b6 = (Button) findViewById(R.id.buttonSelectFromMap23);
        if (b6 != null)
            b6.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectPointFromMap(_p3, 1035);
                }
            });
    }

    /**
     * Wires the scale tab's single origin field and buttons. A found point becomes _p1 and fills
     * the scale-origin fields, and the picker uses request code 1036.
     */
    public void setScaleControls()
    {
        TextWatcher editP1TextListener = new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                EditText editPointID = (EditText)findViewById(R.id.editPointID31);
                String id3 = editPointID.getText().toString();
                ListItem selPoint = findListItem(id3);
                if (selPoint != null && selPoint instanceof SelectedPoint)
                {
                    _p1 = (SelectedPoint)selPoint;
                    updateP(_p1, R.id.textNorthing31, R.id.textEasting31, R.id.textElevation31,
                            R.id.editNorthing31, R.id.editEasting31, R.id.editElevation31);
                    updateScale();
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        };

        EditText editPointID = (EditText)findViewById(R.id.editPointID31);
        editPointID.addTextChangedListener(editP1TextListener);

        Button b1 = (Button)findViewById(R.id.buttonSelectFromPointList31);
        if (b1 != null)
            b1.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectPointFromList(_p1, 1036);
                }
            });

        Button b2 = (Button) findViewById(R.id.buttonSelectFromMap31);
        if (b2 != null)
            b2.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    selectPointFromMap(_p1, 1036);
                }
            });
    }

    /**
     * Binds the identical-point list and wires add, edit and delete. The static
     * CoGoTransformationAlignIdenticalPointPeterActivity._ip carries a point to and from the
     * editor, and results return under request codes 1041 (add) and 1042 (edit).
     */
    public void setAlignControls()
    {
        _alignAdapter = new AlignIdenticalPointListAdapter(this, null, true);
        final ListView align = (ListView)findViewById(R.id.listAlign);
        align.setAdapter(_alignAdapter);
        // The list height is recomputed from its children here and after every change to the list
        // below.
        JavadActivity.setListViewHeightBasedOnChildren(align);


        final Button bAddIP = (Button)findViewById(R.id.buttonAddIP);
        bAddIP.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // _ip is cleared before starting the editor, so onActivityResult for 1041 adds
                // only what the editor leaves in _ip.
                CoGoTransformationAlignIdenticalPointPeterActivity._ip = null;
                Intent i = new Intent(CoGoTransformationPeterActivity.this, CoGoTransformationAlignIdenticalPointPeterActivity.class);
                startActivityForResult(i, 1041);
            }
        });

        final Button bEditIP = (Button)findViewById(R.id.buttonEditIP);
        bEditIP.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only the first selected identical point is passed to the editor, even when
                // several are selected.
                CSIdenticalPoint p0 = null;
                for (CSIdenticalPoint p : (ArrayList<CSIdenticalPoint>)_alignAdapter._project.identical_points)
                {
                    if (p.isSelected())
                    {
                        p0 = p;
                        break;
                    }
                }

                if (p0 != null)
                {
                    CoGoTransformationAlignIdenticalPointPeterActivity._ip = p0;
                    Intent i = new Intent(CoGoTransformationPeterActivity.this, CoGoTransformationAlignIdenticalPointPeterActivity.class);
                    startActivityForResult(i, 1042);
                }
                else
                    showToastLong(__("No identical point selected"));

                // This runs after either branch, whether the editor was started or the toast was
                // shown.
                _alignAdapter.addIdenticalPoint();
                JavadActivity.setListViewHeightBasedOnChildren((ListView)findViewById(R.id.listAlign));
            }
        });

        // Asks for confirmation before deleting the selected identical points. With 5 or more
        // selected, the message gives only the count. Below 5, it lists each pair as "survey name
        // - design name", with an empty string for a missing side.
        final Button buttonDeleteIP = (Button)findViewById(R.id.buttonDeleteIP);
        buttonDeleteIP.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                int countSelected = 0;
                for (CSIdenticalPoint p : (ArrayList<CSIdenticalPoint>)_alignAdapter._project.identical_points) if (p.isSelected()) countSelected++;

                if (countSelected > 0)
                {
                    String message;
                    if (countSelected >= 5)
                        message = String.format(__("Do you want to delete %d identical points?"), countSelected);
                    else
                    {
                        message = __("Do you want to delete identical points:\n");
                        for (CSIdenticalPoint p : (ArrayList<CSIdenticalPoint>)_alignAdapter._project.identical_points)
                            if (p.isSelected())
                                message += ((p.survey != null ? p.survey.name : "") + " - " + (p.design != null ? p.design.name : ""));
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(CoGoTransformationPeterActivity.this);

                    builder.setTitle(__("Delete IP"));
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            CSIdenticalPoint p = null;
                            // Assumes adapter item i and identical_points entry i are the same
                            // point, since deleteItem removes it from the adapter and remove(i)
                            // removes it from the project. When i > 0, i is stepped back so the
                            // loop examines slot i again after the later items shift down.
                            for (int i = 0; i < _alignAdapter.getCount(); i++)
                            {
                                p = (CSIdenticalPoint)_alignAdapter.getItem(i);
                                if (p.isSelected())
                                {
                                    _alignAdapter.deleteItem(p);
                                    _alignAdapter._project.identical_points.remove(i);
                                    if (i > 0)
                                        i--;
                                }
                            }
                            _alignAdapter.notifyDataSetChanged();
                            JavadActivity.setListViewHeightBasedOnChildren(align);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();
                }
                else
                    showToastLong(__("No identical point selected"));
            }
        });
    }

    /**
     * Wires the point-selection area. The spinner order of Survey, Design and TS must match the
     * indices findListItem expects. The list and map buttons pass the current _points to
     * SelectMultiplePointsActivity through its static setter and start it with request code 1030.
     * Add to list parses the ID field, Calculate runs the current tab, and Clear asks for
     * confirmation first.
     */
    public void setSelectPointsControls()
    {
        Spinner spinnerDisplayFrom = (Spinner)findViewById(R.id.spinnerDisplayPointsFrom);

        ArrayList<String> displaySources = new ArrayList();
        displaySources.add(__("Survey Points"));
        displaySources.add(__("Design Points"));
        displaySources.add(__("TS Points"));
        setSpinnerAdapter(spinnerDisplayFrom, displaySources);
        spinnerDisplayFrom.setSelection(_selectedDataSet);

        spinnerDisplayFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Only later lookups change. Points already in _points keep the data source they
                // were found with.
                _selectedDataSet = pos;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button buttonSelectFromPointList = (Button)findViewById(R.id.buttonSelectFromPointList);
        buttonSelectFromPointList.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent i = new Intent(CoGoTransformationPeterActivity.this, SelectMultiplePointsActivity.class);
                i.putExtra("SelectMode", "COGO");
                SelectMultiplePointsActivity.setSelectedPoints(_points == null ? null : _points);
                startActivityForResult(i, 1030);
            }
        });

        Button buttonSelectFromMap = (Button) findViewById(R.id.buttonSelectFromMap);
        if (buttonSelectFromMap != null)
            buttonSelectFromMap.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent i = new Intent(CoGoTransformationPeterActivity.this, SelectMultiplePointsActivity.class);
                    i.putExtra("SelectMode", "COGO");
                    i.putExtra("ShowMap", true);
                    SelectMultiplePointsActivity.setSelectedPoints(_points == null ? null : _points);
                    startActivityForResult(i, 1030);
                }
            });

        Button buttonAddToList = (Button) findViewById(R.id.buttonAddToList);
        if (buttonAddToList != null)
            buttonAddToList.setOnClickListener(new View.OnClickListener()
            {
                // Parses the ID field as a range "start-end", a comma list, or a single name,
                // collects every name that findListItem resolves, and appends the result to
                // _points. Names that are not found are skipped without notice.
                public void onClick(View v)
                {
                    JobDB db = JobDB.getInstance();
                    ArrayList points = new ArrayList();

                    EditText editP3ID = (EditText)findViewById(R.id.editPointID);
                    String pointName = editP3ID.getText().toString();
                    // The dash test comes first, so any name containing '-' is treated as a range.
                    // "A-B,C" splits into "A" and "B,C", and more than one dash gives no points at
                    // all.
                    if (pointName.indexOf('-') != -1)
                    {
                        String[] names = pointName.split("\\-");
                        if (names != null && names.length == 2)
                        {
                            String start = names[0];
                            String end = names[1];
                            // Names are generated forward from start until one equals end, so end
                            // itself is never looked up, and "7-7" adds nothing. The counter stops
                            // after 1000 names when end is never reached.
                            for (int IT = 0; !end.equals(start) && IT < 1000; IT++, start = NameGenerator.generateNextName(start))
                            {
                                ListItem p = findListItem(start);
                                if (p != null)
                                    points.add(p);
                            }
                        }
                    }
                    else if (pointName.indexOf(',') != -1)
                    {
                        // Each piece is looked up exactly as typed, with no trimming, so a space
                        // after a comma becomes part of the name.
                        String[] names = pointName.split("\\,");
                        for (String name : names)
                        {
                            ListItem p = findListItem(name);
                            if (p != null)
                                points.add(p);
                        }
                    }
                    else
                    {
                        ListItem p = findListItem(pointName);
                        if (p != null)
                            points.add(p);
                    }

                    selectPoints(points);
                    updateResult();
                }
            });

        Button calculate = (Button) findViewById(R.id.buttonCalculate);
        if (calculate != null)
            calculate.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    calculate();
                }
            });

        Button buttonClear = (Button) findViewById(R.id.buttonClear);
        if (buttonClear != null)
            buttonClear.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CoGoTransformationPeterActivity.this);

                    builder.setTitle(__("Clear poins"));
                    builder.setMessage(__("Do you want to clear point list?"));
                    builder.setPositiveButton(__("Clear"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            clear();
                        }
                    });
                    builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    builder.show();
                }
            });
    }

    /**
     * Routes each returned activity result by request code. 1030 is the multi-point selection and
     * 1031 to 1036 are single reference points for the translate, rotate and scale fields. 225 and
     * 226 are design and survey picks for an identical point, 230 is a recalculation, and 1041 and
     * 1042 return from the identical-point editor. 1040 calls storeResult when the result is OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1030) // Select Points
        {
            // Handled whatever the result code is. A null list is ignored by selectPoints, and any
            // other list is appended to _points.
            ArrayList points = SelectMultiplePointsActivity.getSelectedPoints();
            selectPoints(points);
            updateResult();
        }
        else if (requestCode == 1031 || requestCode == 1032 || requestCode == 1033 || requestCode == 1034 ||
                requestCode == 1035 || requestCode == 1036)
        {
            if (resultCode == RESULT_OK)
            {
                // The picked point's coordinate is converted to the grid and stored back in
                // cooordinate before the fields are filled. A failed conversion leaves every slot
                // untouched and shows a toast.
                SelectedPoint sp = SelectPoint2Activity.getSelectedPoint();

                Coordinate co = sp.getCoordinate();
                ConvertAndFormat convert = ConvertAndFormat.getInstance();
                if (convert.toCWSGrid(co))
                {
                    sp.cooordinate = co;
                    if (requestCode == 1031)
                    {
                        _p1 = sp;
                        EditText editPointID = (EditText)findViewById(R.id.editOriginPointIDTranslate);
                        String p1 = (_p1 != null ? _p1.name : "");
                        // setText fires the ID field's TextWatcher. If the name also exists in the
                        // table selected by the spinner, the watcher replaces _p1 with that lookup
                        // before the updateP call below reads _p1.
                        editPointID.setText(p1);
                        updateP(_p1, R.id.textNorthing11, R.id.textEasting11, R.id.textElevation11,
                                R.id.editNorthing11, R.id.editEasting11, R.id.editElevation11);
                        updateDeltas();
                    }

                    if (requestCode == 1032)
                    {
                        _p2 = sp;
                        EditText editPointID = (EditText)findViewById(R.id.editDestinationPointIDTranslate);
                        String p2 = (_p2 != null ? _p2.name : "");
                        editPointID.setText(p2);
                        updateP(_p2, R.id.textNorthing12, R.id.textEasting12, R.id.textElevation12,
                                R.id.editNorthing12, R.id.editEasting12, R.id.editElevation12);
                        updateDeltas();
                    }

                    if (requestCode == 1033)
                    {
                        _p1 = sp;

                        EditText editPointID = (EditText)findViewById(R.id.editCenterPointIDRotate);
                        String p1 = (_p1 != null ? _p1.name : "");
                        editPointID.setText(p1);

                        updateP(_p1, R.id.textNorthing21, R.id.textEasting21, R.id.textElevation21,
                                R.id.editNorthing21, R.id.editEasting21, R.id.editElevation21);
                        updateRotationAngle();
                    }
                    if (requestCode == 1034)
                    {
                        _p2 = sp;

                        EditText editPointID = (EditText)findViewById(R.id.editOriginPointIDRotate);
                        String p2 = (_p2 != null ? _p2.name : "");
                        editPointID.setText(p2);

                        updateP(_p2, R.id.textNorthing22, R.id.textEasting22, R.id.textElevation22,
                                R.id.editNorthing22, R.id.editEasting22, R.id.editElevation22);
                        updateRotationAngle();
                    }
                    if (requestCode == 1035)
                    {
                        _p3 = sp;

                        EditText editPointID = (EditText)findViewById(R.id.editDestinationPointIDRotate);
                        String p3 = (_p3 != null ? _p3.name : "");
                        editPointID.setText(p3);

                        updateP(_p3, R.id.textNorthing23, R.id.textEasting23, R.id.textElevation23,
                                R.id.editNorthing23, R.id.editEasting23, R.id.editElevation23);
                        updateRotationAngle();
                    }
                    if (requestCode == 1036)
                    {
                        _p1 = sp;

                        EditText editPointID = (EditText)findViewById(R.id.editPointID31);
                        String p1 = (_p1 != null ? _p1.name : "");
                        editPointID.setText(p1);

                        updateP(_p1, R.id.textNorthing31, R.id.textEasting31, R.id.textElevation31,
                                R.id.editNorthing31, R.id.editEasting31, R.id.editElevation31);
                        updateScale();
                    }

                    // Sets this activity's own result for its caller, passing the picker's code
                    // on.
                    setResult(resultCode);
                }
                else
                {
                    Toast.makeText(this, __("Can't convert coordinate to CWS!"), Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);
                }
            }
            // A cancelled pick is passed on as this activity's own result as well.
            if (resultCode == RESULT_CANCELED)
                setResult(resultCode);
        }
        else if (requestCode == 1040)
        {
            if (resultCode == RESULT_OK)
            {
                storeResult();
            }
        }
        else if (requestCode == 226) // select survey point - edit IP
        {
            if (resultCode == RESULT_OK)
            {
                CSIdenticalPoint ip = SelectPoint2Activity.getSelectedIdenticalPoint();

                // The picked survey point is added to the align project with the next index and
                // its coordinate system is registered. It becomes the identical point's survey
                // side. If the design side is empty the adapter tries to fill it, and once both
                // sides exist matchAndCalc recomputes.
                CSSurveyPoint sp = SelectPointActivityIdenticalPoints.getSelectedSurveyPoint();
                LocalizationProject project = _alignAdapter._project;
                for (int j = 0; j < project.survey_points.size(); j++)
                {
                    CSSurveyPoint s = (CSSurveyPoint)project.survey_points.get(j);
                    if (s.name.equals(sp.name) && s.c.equals(sp.c))
                    {
                        sp.pointid = s.pointid;
                        break;
                    }
                }
                // The index is set to the list size before the add, so it is the position the
                // point takes in survey_points.
                sp.pointid = project.survey_points.size();
                _alignAdapter.addCSToProject(sp.c.csid);
                project.survey_points.add(sp);
                ip.survey = sp;
                if (ip.design == null)
                {
                    _alignAdapter.findAndSetDesignPoint(ip);
                }
                if (ip.survey != null && ip.design != null)
                    _alignAdapter.matchAndCalc(false, true, true);
                _alignAdapter.notifyDataSetChanged();
            }
            // Cleared after both OK and cancel, so no project or identical point is carried into
            // the next pick.
            SelectPoint2Activity.setProjectAndIP(null, null);
        }
        else if (requestCode == 225) // select design point - edit IP
        {
            if (resultCode == RESULT_OK)
            {
                CSIdenticalPoint ip = SelectPoint2Activity.getSelectedIdenticalPoint();

                // Mirrors the survey case for the design side. A project entry with the same name
                // and equal coordinate also has its coordinate replaced by the picked one.
                CSDesignPoint dp = SelectPointActivityIdenticalPoints.getSelectedDesignPoint();
                LocalizationProject project = _alignAdapter._project;
                for (int j = 0; j < project.design_points.size(); j++)
                {
                    CSDesignPoint d = (CSDesignPoint)project.design_points.get(j);
                    if (d.name.equals(dp.name) && d.c.equals(dp.c))
                    {
                        d.c = dp.c;
                        dp.pointid = d.pointid;
                        break;
                    }
                }
                dp.pointid = project.design_points.size();
                _alignAdapter.addCSToProject(dp.c.csid);
                project.design_points.add(dp);
                ip.design = dp;
                if (ip.survey == null)
                {
                    _alignAdapter.findAndSetSurveyPoint(ip);
                }
                if (ip.survey != null && ip.design != null)
                    _alignAdapter.matchAndCalc(false, true, true);
                _alignAdapter.notifyDataSetChanged();
            }
            SelectPoint2Activity.setProjectAndIP(null, null);
        }
        else if (requestCode == 230)
        {
            if (resultCode == RESULT_OK)
            {
                _alignAdapter.matchAndCalc(false, true, true);
                _alignAdapter.notifyDataSetChanged();
            }
        }
        else if (requestCode == 1041) // add new identical point
        {
            // _ip is read whatever the result code is and cleared at once. Only a non-null point
            // is added to the project and list.
            CSIdenticalPoint ip = CoGoTransformationAlignIdenticalPointPeterActivity._ip;
            CoGoTransformationAlignIdenticalPointPeterActivity._ip = null;
            if (ip != null)
            {
                _alignAdapter.addIdenticalPointIntoProject(ip);
                JavadActivity.setListViewHeightBasedOnChildren((ListView)findViewById(R.id.listAlign));
            }
        }
        else if (requestCode == 1042) // update identical point
        {
            // The edited survey, design and type are copied into the first selected identical
            // point, which is the one the edit button sent, and then the match is recalculated.
            // _ip is not cleared here, but the add button clears it before its next use.
            CSIdenticalPoint ip = CoGoTransformationAlignIdenticalPointPeterActivity._ip;
            if (ip != null)
            {
                for (int i = 0; i < _alignAdapter._project.identical_points.size(); i++)
                {
                    CSIdenticalPoint ip0 = (CSIdenticalPoint)_alignAdapter._project.identical_points.get(i);
                    if (ip0.isSelected())
                    {
                        ip0.survey = ip.survey;
                        ip0.design = ip.design;
                        ip0.type = ip.type;
                        _alignAdapter.matchAndCalc(false, true, true);
                        _alignAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Opens the identical-points picker in select-only, target mode for one reference point. The
     * current name is preselected, or "---" when there is none. The static project and identical
     * point are cleared first, so none is carried over from an align-tab edit. requestCode returns
     * unchanged to onActivityResult and decides which slot is filled.
     */
    public void selectPointFromList(SelectedPoint p, int requestCode)
    {
        SelectPoint2Activity.setProjectAndIP(null, null);
        Intent i = new Intent(CoGoTransformationPeterActivity.this, SelectPointActivityIdenticalPoints.class);
        i.putExtra("SelectOnly", "yes");
        i.putExtra("SelectType", "design");
        i.putExtra("PointName", p != null ? p.name : "");
        i.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWSID().toString());
        i.putExtra("SelectedPointName", p != null ? p.name : "---");
        i.putExtra("SelectMode", "TARGET");

        saveControlsToSettings();
        startActivityForResult(i, requestCode);
    }

    /**
     * Same as selectPointFromList with ShowMap set. The coordinate-system id comes from
     * getCWS().csid instead of getCWSID().
     */
    public void selectPointFromMap(SelectedPoint p, int requestCode)
    {
        SelectPoint2Activity.setProjectAndIP(null, null);
        Intent i = new Intent(CoGoTransformationPeterActivity.this, SelectPointActivityIdenticalPoints.class);
        i.putExtra("SelectOnly", "yes");
        i.putExtra("SelectType", "design");
        i.putExtra("PointName", p != null ? p.name : "");
        i.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
        i.putExtra("SelectedPointName", p != null ? p.name : "---");
        i.putExtra("SelectMode", "TARGET");
        i.putExtra("ShowMap", true);

        saveControlsToSettings();
        startActivityForResult(i, requestCode);
    }

    public void saveControlsToSettings()
    {

    }

    /**
     * Adds a batch of selected items. null is ignored. The first batch after a clear becomes
     * _points itself, as the same list object the caller passed, so later appends also change that
     * caller's list. Later batches are appended. _coordinates and the count label are rebuilt from
     * the batch's own items only.
     */
    public void selectPoints(ArrayList points)
    {
        if (points == null)
            return;

        if (_points == null)
            _points = points;
        else
            _points.addAll(points);

        _coordinates = new ArrayList();

        ConvertAndFormat convert = ConvertAndFormat.getInstance();
        for (Object o : points)
        {
            Coordinate co = null;
            // Recognised item types each give their coordinate. Any other type is kept in _points
            // but adds nothing to _coordinates.
            if (o instanceof Coordinate)
                co = (Coordinate)o;
            else if (o instanceof CoordinateListItem)
                co = ((CoordinateListItem)o).getCoordinate();
            else if (o instanceof SurveyPoint)
                co = ((SurveyPoint)o).getCoordinate();
            else if (o instanceof DesignPoint)
                co = ((DesignPoint)o).getCoordinate();
            else if (o instanceof SelectedPoint)
            {
                SelectedPoint sp = (SelectedPoint)o;
                co = sp.getCoordinate();
            }

            if (co != null)
            {
                // The coordinate is cloned because toCWSGrid converts its argument in place, and
                // the source object must keep its own coordinate. Items whose conversion fails are
                // left out of _coordinates and of the count.
                Coordinate co1 = co.clone();
                if (convert.toCWSGrid(co1))
                    _coordinates.add(co1);
            }
        }

        int count = (_coordinates != null ? _coordinates.size() : 0);
        TextView textPointCount = (TextView)findViewById(R.id.textPoints);
        if (textPointCount != null)
        {
            textPointCount.setText(String.format("%d points", count));
        }
    }

    /**
     * Shows the group whose number equals _selectedTabIndex and hides the other three. A group
     * whose view is missing from the layout is skipped.
     */
    public void updateControlsByTabLayout()
    {
        View tab1Controls = (View)findViewById(R.id.tab1);
        if (tab1Controls != null)
        {
            tab1Controls.setVisibility(_selectedTabIndex == 1 ? View.VISIBLE :View.GONE);
        }

        View tab2Controls = (View)findViewById(R.id.tab2);
        if (tab2Controls != null)
        {
            tab2Controls.setVisibility(_selectedTabIndex == 2 ? View.VISIBLE :View.GONE);
        }

        View tab3Controls = (View)findViewById(R.id.tab3);
        if (tab3Controls != null)
        {
            tab3Controls.setVisibility(_selectedTabIndex == 3 ? View.VISIBLE :View.GONE);
        }

        View tab4Controls = (View)findViewById(R.id.tab4);
        if (tab4Controls != null)
        {
            tab4Controls.setVisibility(_selectedTabIndex == 4 ? View.VISIBLE :View.GONE);
        }
    }

    /**
     * Fills a reference point's three labels (id1 to id3) and three value fields (id4 to id6).
     * When the point has a coordinate that converts to the grid, the labels become the CS's long
     * coordinate names and the fields get the formatted N, E and H. Otherwise the labels fall back
     * to Northing, Easting and Height and the fields are emptied, which makes later
     * getCoordinateFromControls reads of them invalid.
     */
    public void updateP(SelectedPoint p, int id1, int id2, int id3, int id4, int id5, int id6)
    {
        ConvertAndFormat convert = ConvertAndFormat.getInstance();

        String[] names = { "Northing", "Easting", "Height" };
        String[] strings = new String[] { "", "", "" };

        if (p != null && p.cooordinate != null)
        {
            Coordinate co = p.getCoordinateClone();
            if (convert.toCWSGrid(co))
            {
                names = convert.getLongCoordinateNamesForCS(co.csid);
                strings = convert.coordinateToStrings(co);
            }
        }

        TextView textN = (TextView)findViewById(id1);
        if (textN != null)
            textN.setText(names[0]);
        TextView textE = (TextView)findViewById(id2);
        if (textE != null)
            textE.setText(names[1]);
        TextView textH = (TextView)findViewById(id3);
        if (textH != null)
            textH.setText(names[2]);
        EditText editN = (EditText)findViewById(id4);
        if (editN != null)
            editN.setText(strings[0]);
        EditText editE = (EditText)findViewById(id5);
        if (editE != null)
            editE.setText(strings[1]);
        EditText editH = (EditText)findViewById(id6);
        if (editH != null)
            editH.setText(strings[2]);
    }

    /**
     * Rebuilds the result list adapter over the current _points, with a row click handler that
     * does nothing, resizes the list to its rows and empties the result text. It runs after every
     * change to _points.
     */
    public void updateResult()
    {
        ListView lv = (ListView)findViewById(R.id.listView1);
        _adapter = new CoGoResultPointListAdapter(this, _points, new View.OnClickListener()
        {
            public void onClick(View v)
            {
            }
        });
        lv.setAdapter(_adapter);
        JavadActivity.setListViewHeightBasedOnChildren(lv);
        TextView textResult = (TextView)findViewById(R.id.textResult);
        textResult.setText("");
    }

    /**
     * Writes destination minus origin into the delta fields, which calculateTranslate reads back
     * with stringToHeight. For example, origin 100, 200, 10 and destination 105, 190, 12 give 5,
     * -10 and 2. The values go through heightToString, so the saved shift carries only the
     * formatter's precision.
     */
    public void updateDeltas()
    {
        Coordinate co1 = getCoordinateFromControls(R.id.editNorthing11, R.id.editEasting11, R.id.editElevation11);
        if (co1 == null)
            return;
        Coordinate co2 = getCoordinateFromControls(R.id.editNorthing12, R.id.editEasting12, R.id.editElevation12);
        if (co2 == null)
            return;

        double dn = co2.n() - co1.n();
        double de = co2.e() - co1.e();
        double dh = co2.h() - co1.h();

        ConvertAndFormat convert = ConvertAndFormat.getInstance();
        String stringDN = convert.heightToString(dn);
        String stringDE = convert.heightToString(de);
        String stringDH = convert.heightToString(dh);

        EditText editDeltaNorth = (EditText)findViewById(R.id.editDeltaNorth);
        EditText editDeltaEast = (EditText)findViewById(R.id.editDeltaEast);
        EditText editDeltaElevation = (EditText)findViewById(R.id.editDeltaElevation);
        editDeltaNorth.setText(stringDN);
        editDeltaEast.setText(stringDE);
        editDeltaElevation.setText(stringDH);
    }

    /**
     * Sets the rotation field to the bearing from the center to the destination minus the bearing
     * from the center to the origin, converted to degrees. Bearings of 30 and 75 give 45. The
     * difference is not wrapped, so bearings of 350 and 10 give -340, which is the same turn as
     * 20.
     */
    public void updateRotationAngle()
    {
        Coordinate co = getCoordinateFromControls(R.id.editNorthing21, R.id.editEasting21, R.id.editElevation21);
        if (co == null)
            return;
        Coordinate co1 = getCoordinateFromControls(R.id.editNorthing22, R.id.editEasting22, R.id.editElevation22);
        if (co1 == null)
            return;
        Coordinate co2 = getCoordinateFromControls(R.id.editNorthing23, R.id.editEasting23, R.id.editElevation23);
        if (co2 == null)
            return;
        double c1c2brn = CoGoMath.InverseTaskBearing(co, co1);
        double cc2brn = CoGoMath.InverseTaskBearing(co, co2);
        double angle = DEG2RAD.Rad2Deg(cc2brn - c1c2brn);
        String stringRotate = ConvertAndFormat.getInstance().angleToString(angle);
        EditText editRotate = (EditText)findViewById(R.id.editRotate);
        editRotate.setText(stringRotate);
    }

    public void updateScale()
    {
    }
}
