/*
 * Drives a stake-out screen where a road is defined either from a list of picked points or from
 * centerline, profile and template text files, and where a station plus an offset is chosen for
 * staking. The text loaders parse comma-separated lines into the points and items of a Road.
 * onResume and onResumeStation attach listeners to spinners, buttons and edit fields, and those
 * listeners write into the shared SurveySettings singleton and reload data or redraw the
 * DrawAlignment preview. onActivityResult takes picker results: a chosen file path is stored in
 * settings and parsed into _road, while picked points are converted and stored. closeActivity
 * copies the control values into settings and saves them.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.DrawAlignment;
import com.eldenia.selectpoint.CoordinateListItem;
import com.eldenia.selectpoint.SelectMultiplePointsActivity;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.survey.alignements.CenterlineCurve;
import com.eldenia.survey.alignements.CenterlinePoint;
import com.eldenia.survey.alignements.CenterlineSegment;
import com.eldenia.survey.alignements.CenterlineSpiral;
import com.eldenia.survey.alignements.ProfileItemLine;
import com.eldenia.survey.alignements.ProfileItemParabolic;
import com.eldenia.survey.alignements.ProfilePoint;
import com.eldenia.survey.alignements.Road;
import com.eldenia.survey.alignements.TemplateItem;
import com.eldenia.survey.alignements.TemplateItemMoveSL;
import com.eldenia.survey.alignements.TemplateItemOffset;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.fortmats.CoordinateFormat;
import com.velbevel.android.simplefilechooser.ui.JavadFileSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class StakeOffsetImpl {
    /**
     * Host activity. Every view lookup goes through findViewById below, which returns null while
     * this is null.
     */
    public Activity _activity;

    public StakeOffsetImpl(Activity activity){
        this._activity = activity;
    }

    /**
     * Controls are copied into settings before saving, so the saved settings hold the current
     * field values rather than the last committed ones.
     */
    public void closeActivity(){
        saveControlsToSettings();
        SurveySettings.getInstance().saveSettings(_activity);

    }

    /**
     * Returns null without an activity. onResumeStation, saveControlsToSettings and
     * stationNameChanged cast and dereference several results without checking, so the layout must
     * contain those views.
     */
    public View findViewById (int id){
        if( this._activity != null){
            return this._activity.findViewById(id);
        }
        return null;
    }

    /**
     * Each line needs at least five comma fields: index, station, a type column, northing and
     * easting. Eight or more fields also supply radius, start azimuth and left/right. The type
     * code in the third column picks the item: L (straight), PC (curve start), R (radius point),
     * PT (curve end) or SP (spiral). Other codes still add the point but create no item.
     * pPrevPoint, pSegment, pCurve and pSpiral carry the open items from line to line so that
     * later lines can close them.
     */
    public void loadCenterlineFile(String centerlineFitestext, Road road){

        // The pattern matches a newline. A trailing carriage return from CRLF files stays on the
        // line and is then removed by the per-field trim below.
        String []lines = centerlineFitestext.split("\\\n");

        // Clearing first makes a reload replace the centerline instead of appending to it.
        road.clearCenterline();

        CenterlinePoint pPrevPoint = null;
        CenterlineSegment pSegment = null;
        CenterlineCurve pCurve = null;
        CenterlineSpiral pSpiral = null;


        for( int i=0; i<lines.length; i++) {
            String[] ss = lines[i].split("\\,");
            // Blank lines and short header lines are skipped. A non-numeric field in a longer line
            // throws NumberFormatException out of this method, and the points from earlier lines
            // are already in the road by then.
            if (ss.length < 5)
                continue;
            for( int j=0; j<ss.length; j++){
                ss[j] = ss[j].trim();
            }


            CenterlinePoint point = new CenterlinePoint();
            int index = 0;
            point.index = Integer.parseInt(ss[index++]);
            point.station = Double.parseDouble(ss[index++]);
            point.type = ss[1];
            // Steps the column index past the type column, so northing and easting are read from
            // the fourth and fifth fields.
            index++;
            point.n = Double.parseDouble(ss[index++]);
            point.e = Double.parseDouble(ss[index++]);

            // Radius, start azimuth and left/right need three more columns
            if( ss.length >= 8) {
                point.moreParameter = true;
                point.r = Double.parseDouble(ss[index++]);
                point.start_azimuth = Double.parseDouble(ss[index++]);
                point.leftright = Double.parseDouble(ss[index++]);
            }

            // Every parsed point is added to the road whatever its type code. The type only
            // decides which item, if any, is also created.
            road.addCenterlinePoint(point);

            String type = ss[2];
            if(type.equals("L")){
                CenterlineSegment segment = new CenterlineSegment();
                // A straight on the first line has only a start point. Later straights run from
                // the previous line's point to this one.
                if( pPrevPoint == null){
                    segment.start_station = point.station;
                    segment.p1 = point;
                }
                else {
                    segment.p1 = pPrevPoint;
                    segment.start_station = pPrevPoint.station;
                    segment.p2 = point;
                    segment.end_station = point.station;
                }
                road.addCenterlineItem(segment);
                // When straights follow each other, the earlier segment's end point is also moved
                // to this point.
                if( pSegment != null)
                    pSegment.p2 = point;
                pSegment = segment;
                if( pSpiral != null)
                    pSpiral = null;
                // A straight line ends any open curve, so a following R or PT line no longer
                // attaches to it.
                pCurve = null;
            }
            else if(type.equals("PC")){
                // A curve start closes the open straight at this point, giving it its end station.
                if( pSegment != null){
                    pSegment.p2 = point;
                    pSegment.end_station = point.station;
                    pSegment = null;
                }
                if( pSpiral != null)
                    pSpiral = null;
                // The curve is added to the road now and filled in by the R and PT lines that
                // follow. Its end station is set only when a PT line arrives.
                pCurve = new CenterlineCurve();
                pCurve.pc = point;
                pCurve.start_station = point.station;
                road.addCenterlineItem(pCurve);
            }
            else if(type.equals("R")){
                // A radius point is ignored when no curve is open.
                if( pCurve != null) {
                    pCurve.r = point;
                }
            }
            else if( type.equals("PT")) {
                // The curve end sets the closing point and end station of the open curve, and is
                // ignored when no curve is open.
                if( pCurve != null){
                    pCurve.pt= point;
                    pCurve.end_station = point.station;
                }
            }
            else if(type.equals("SP")){
                // A spiral spans from the previous line's point to this one, so it uses the
                // station of that earlier point as its start.
                pSpiral = new CenterlineSpiral();
                pSpiral.p1 = pPrevPoint;
                pSpiral.p2 = point;
                pSpiral.start_station = pPrevPoint.station;
                pSpiral.end_station = point.station;
                road.addCenterlineItem(pSpiral);
                if( pSegment != null) {
                    pSegment = null;
                }
                pCurve = null;
            }
            pPrevPoint = point;
        }

        // Removes a trailing segment left open by the straight-line handling, if the road has one.
        road.deleteLastCenterlineEmptySegment();
    }

    /**
     * Each line holds station, elevation and vertical-curve length. A length below 0.001 is
     * treated as zero and starts a straight grade. Anything longer makes a parabolic curve with
     * its intersection point at this line. Grades and parabolas join at points computed from the
     * parabola: a parabola ends the open grade at its computed left point, and the next grade
     * starts at the parabola's computed right point. Trace of 0,100,0 then 200,104,80 then
     * 400,100,0: a grade starts at station 0; a parabola with its intersection at 200 closes that
     * grade at its left point; the third line closes the parabola and opens a grade from its right
     * point to station 400.
     */
    public void loadProfileFile(String profileFitestext, Road road){

        String []lines = profileFitestext.split("\\\n");

        road.clearProfile();

        ProfilePoint pPrevPoint = null;
        ProfileItemLine pProfileGrade = null;
        ProfileItemParabolic pProfileParabolic = null;

        for( int i=0; i<lines.length; i++){
            String []ss = lines[i].split("\\,");
            // Lines with fewer than three fields, such as blank lines, are skipped. Unparsable
            // numbers throw NumberFormatException out of the method.
            if( ss.length < 3)
                continue;
            for( int j=0; j<ss.length; j++){
                ss[j] = ss[j].trim();
            }
            ProfilePoint pv = new ProfilePoint();
            int index = 0;
            pv.station = Double.parseDouble(ss[index++]);
            pv.elevation = Double.parseDouble(ss[index++]);
            pv.length = Double.parseDouble(ss[index++]);
            road.addProfilePoint(pv);
            // Zero-length lines are grade points. The 0.001 tolerance keeps values such as 0.0004
            // from creating a parabola.
            if( pv.length < 0.001){
                pProfileGrade = new ProfileItemLine();
                road.addProfileItem(pProfileGrade);
                if( pProfileParabolic == null){
                    pProfileGrade.p1 = pv;
                    pProfileGrade.start_station = pv.station;
                }
                else {
                    // p3 is assigned before computeRightPoint is called so that the parabola is
                    // complete when its end is computed.
                    pProfileParabolic.p3 = pv;
                    pProfileParabolic.end_station = pv.station;
                    Coordinate coord = pProfileParabolic.computeRightPoint(); //Compute position of begin of line
                    pProfileGrade.p1 = new ProfilePoint();
                    pProfileGrade.p1.length = 0.0;
                    // The computed coordinate carries station in n() and elevation in h(), so
                    // these are copied into a new profile point of zero length.
                    pProfileGrade.p1.station = coord.n();
                    pProfileGrade.p1.elevation = coord.h();

                    pProfileGrade.p2 = pv;
                    pProfileGrade.start_station = pProfileGrade.p1.station;
                    pProfileGrade.end_station = pv.station;
                    pProfileParabolic = null;
                }
            }
            else {
                //Parabolic curve
                pProfileParabolic = new ProfileItemParabolic();
                road.addProfileItem(pProfileParabolic);
                // p1 and p2 are set before computeLeftPoint so that the start station can be
                // derived from them. The point from the previous line becomes the incoming end of
                // the parabola.
                pProfileParabolic.p1 = pPrevPoint;
                pProfileParabolic.p2 = pv;
                pProfileParabolic.start_station = pProfileParabolic.computeLeftPoint().n();
                // The left point is the point where the preceding grade ends, so the open grade is
                // closed there and then released.
                if( pProfileGrade != null){
                    Coordinate coord = pProfileParabolic.computeLeftPoint(); //Compute position of end of line
                    pProfileGrade.p2 = new ProfilePoint();
                    pProfileGrade.p2.length = 0.0;
                    pProfileGrade.p2.station = coord.n();
                    pProfileGrade.p2.elevation = coord.h();
                    pProfileGrade.end_station = pProfileGrade.p2.station;
                    pProfileGrade = null;
                }
            }

            pPrevPoint = pv;
        }
        // Removes a trailing empty profile item, if the road has one.
        road.deleteLastProfileEmptySegment();
    }

    /**
     * The file is divided into sections by lines starting with "*". "*SURFACEL" selects the left
     * side, "*SURFACER" selects the right side, and any other star line stops reading until a
     * recognised header appears. Header matching is exact and does not trim. Inside a section,
     * OFFSET lines give two numbers and MOVESL lines give a number, a percentage and a side. Other
     * keywords are skipped. Items go to the side set by the most recent header.
     */
    public  void loadTemplateFile(String templateFiltestext, Road road){

        String []lines = templateFiltestext.split("\\\n");

        road.clearTemplate();

        boolean found = false;
        boolean left = true;
        for( int i=0; i<lines.length; i++){
            if( lines[i].startsWith("*")){
                if( lines[i].equals("*SURFACEL")){
                    found = true;
                    left = true;
                }
                else if( lines[i].equals("*SURFACER")){
                    found = true;
                    left = false;
                }
                else
                    found =false;
            }
            // Lines before the first recognised header, or after an unrecognised star line, are
            // ignored.
            if( !found)
                continue;

            String []ss = lines[i].split("\\,");
            // Header lines themselves split into one field and are dropped here.
            if( ss.length < 3)
                continue;

            for( int j=0; j<ss.length; j++){
                ss[j] = ss[j].trim();
            }

            TemplateItem item = null;
            if (ss[0].equals("OFFSET")) {
                double in  = Double.parseDouble(ss[1]);
                double out = Double.parseDouble(ss[2]);
                item = new TemplateItemOffset(in,out);
            }
            else if (ss[0].equals("MOVESL")) {
                double out  = Double.parseDouble(ss[1]);
                // The percent sign is stripped, so "-2%" parses as -2.0. For example, "MOVESL,
                // 3.5, -2%, L" gives out 3.5, in -2.0 and side "L".
                double in = Double.parseDouble(ss[2].replace("%",""));
                String side = ss[3];
                item = new TemplateItemMoveSL(out,in, side);
            }
            else {
                continue;
            }

            road.addTemplateItem(item, left);
        }
    }

    /**
     * Request codes for the three file pickers. They differ from ACTION_SELECT_POINTS (1424), so
     * the point-picker result is routed separately.
     */
    static final private int ACTION_FILE_OPEN_CENTERLINE = 1425;
    static final private int ACTION_FILE_OPEN_PROFILE    = 1426;
    static final private int ACTION_FILE_OPEN_TEMPLATE   = 1427;
    /**
     * File results count only when the request code is one of the three file codes, the result is
     * RESULT_OK, the intent is not null and the chosen file exists. Otherwise the settings stay
     * unchanged. The path is stored in settings before the matching load method runs, because that
     * method reads the path back from settings. Afterwards the settings are saved and the file
     * label is refreshed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == ACTION_FILE_OPEN_CENTERLINE || requestCode == ACTION_FILE_OPEN_PROFILE
                || requestCode == ACTION_FILE_OPEN_TEMPLATE) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                File file = JavadFileSelector.getSelectedFile(_activity, intent);
                if (file != null && file.exists()) {
                    SurveySettings settings = SurveySettings.getInstance();

                    if (requestCode == ACTION_FILE_OPEN_CENTERLINE) {
                        //Read centerline file
                        settings._target_road_centerline_file = file.getPath();
                        loadCenterlineFromSettings();
                    }

                    if (requestCode == ACTION_FILE_OPEN_PROFILE) {
                        //read profile file
                        settings._target_road_profile_file = file.getPath();
                        loadProfileFromSettings();
                    }

                    if (requestCode == ACTION_FILE_OPEN_TEMPLATE) {
                        //read template
                        settings._target_road_template_file = file.getPath();
                        loadTemplateFromSettings();
                    }

                    settings.saveSettings(_activity);
                    updateControlEnabilityDependsOnAlignementType();
                }
            }
        }
        else if( requestCode == 1424){
            ArrayList points = SelectMultiplePointsActivity.getSelectedPoints();
            selectPoints(points);
        }
    }


    static final private int ACTION_SELECT_POINTS        = 1424;
    /**
     * The definition type mirrors the type spinner: position 0 is POINTLIST and any other position
     * is ALIGNMENT. The view type chooses which file the select button opens and what the preview
     * draws.
     */
    static public enum    DefenitionType { POINTLIST, ALIGNMENT};
    static public enum    AlignmentViewType { HORIZONTAL, VERTICAL, TEMPLATE};
    public DefenitionType _defentionType = DefenitionType.POINTLIST;
    public boolean _shouldSave = true;

    /**
     * Attaches every screen listener. The saved definition type is applied to the spinner before
     * updateControlEnabilityDependsOnDefineType runs, so the visible layout and the data loaded
     * into _road match the stored choice.
     */
    public void onResume(){

        View v;
        //On type alignment selected
        Spinner spinnerTypeOfAligment = (Spinner)  findViewById(R.id.spinnerTypeOfAlignment);
        if( spinnerTypeOfAligment != null){
            spinnerTypeOfAligment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // The raw spinner position is stored, and it is restored at the next resume.
                    SurveySettings.getInstance()._target_road_defenition_type = position;
                    _defentionType = position == 0 ? DefenitionType.POINTLIST : DefenitionType.ALIGNMENT;
                    updateControlEnabilityDependsOnDefineType();
                    setDrawAlignmentType();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            SurveySettings settings = SurveySettings.getInstance();
            int index = settings._target_road_defenition_type;
            // A stored position outside the spinner's range is ignored, which leaves the default
            // POINTLIST.
            if( index >= 0 && index < spinnerTypeOfAligment.getCount()){
                index = settings._target_road_defenition_type;
                _defentionType = index == 0 ? DefenitionType.POINTLIST : DefenitionType.ALIGNMENT;
                spinnerTypeOfAligment.setSelection(index);
            }
        }
        // Runs even when the type spinner is missing, so _road is still loaded for the current
        // definition type.
        updateControlEnabilityDependsOnDefineType();

        //On alignment type selected
        Spinner spinnerViewAlignment = (Spinner)  findViewById(R.id.spinnerAlignment);
        if( spinnerViewAlignment != null) {
            spinnerViewAlignment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    SurveySettings settings = SurveySettings.getInstance();
                    // Spinner positions map as 0 to HORIZONTAL, 1 to VERTICAL and 2 to TEMPLATE.
                    // Any other position also falls back to HORIZONTAL.
                    _alignmenViewtType = position == 2 ? AlignmentViewType.TEMPLATE :
                            position == 1 ? AlignmentViewType.VERTICAL : AlignmentViewType.HORIZONTAL;
                    updateControlEnabilityDependsOnAlignementType();
                    setDrawAlignmentType();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        // Sets the button text and path label for the initial HORIZONTAL view type before the
        // spinner fires.
        updateControlEnabilityDependsOnAlignementType();


        //on select points
        v = findViewById(R.id.buttonSelectPolyline);
        if(v !=null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(_activity, SelectMultiplePointsActivity.class);
                    intent.putExtra("SelectMode", "COGO");

                    ArrayList input = null;
                    if( _points != null) {
                        input = _points;
                    }

                    // The current _points are handed to the picker through a static setter before
                    // launch. The result comes back in onActivityResult under
                    // ACTION_SELECT_POINTS.
                    SelectMultiplePointsActivity.setSelectedPoints(input);

                    _activity.startActivityForResult(intent, ACTION_SELECT_POINTS);
                }
            });
        }

        //Select Centerline
        v = findViewById(R.id.buttonSelectCenterlineFile);
        if(v !=null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One button serves all three files. The view type decides the extension
                    // filter (.cl, .pro or .tpl) and the request code that onActivityResult will
                    // see.
                    if (_alignmenViewtType == AlignmentViewType.HORIZONTAL) {
                        //select centerline file
                        JavadFileSelector.showFileDialog(_activity, null, Arrays.asList(".cl"), ACTION_FILE_OPEN_CENTERLINE);
                    } else if (_alignmenViewtType == AlignmentViewType.VERTICAL) {
                        //select profile file
                        JavadFileSelector.showFileDialog(_activity, null, Arrays.asList(".pro"), ACTION_FILE_OPEN_PROFILE);
                    } else if (_alignmenViewtType == AlignmentViewType.TEMPLATE) {
                        //select template file
                        JavadFileSelector.showFileDialog(_activity, null, Arrays.asList(".tpl"), ACTION_FILE_OPEN_TEMPLATE);
                    }
                }
            });
        }


        //Handle line-arc,offsets,...
        onResumeStation();


        //On preview pressed
        v = findViewById(R.id.buttonPreview);
        if(v !=null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View layout = findViewById(R.id.layoutAlignmentAndControls);
                    final DrawAlignment draw = (DrawAlignment) findViewById(R.id.drawAlignment);
                    if( draw != null) {
                        // Toggles the controls layout. When the layout is hidden and about to be
                        // shown, the road and drawing type are pushed to the view again first.
                        boolean fPreview = layout.getVisibility() == View.GONE;
                        if( fPreview){
                            setDrawAlignmentType();
                        }
                        layout.setVisibility(fPreview?View.VISIBLE:View.GONE);
                    }
                }
            });
        }

        v = findViewById(R.id.buttonZoomIn);
        if(v !=null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawAlignment draw = (DrawAlignment) findViewById(R.id.drawAlignment);
                    if( draw != null) {
                        // Zoom changes take effect only after invalidate forces a redraw. The same
                        // holds for zoom out and zoom all below.
                        draw.zoomIn();
                        draw.invalidate();
                    }
                }
            });
        }

        v = findViewById(R.id.buttonZoomOut);
        if(v !=null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawAlignment draw = (DrawAlignment) findViewById(R.id.drawAlignment);
                    if( draw != null) {
                        draw.zoomOut();
                        draw.invalidate();
                    }
                }
            });
        }
        v = findViewById(R.id.buttonZoomAll);
        if(v !=null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawAlignment draw = (DrawAlignment) findViewById(R.id.drawAlignment);
                    if( draw != null) {
                        draw.zoomAll();
                        draw.invalidate();
                    }
                }
            });
        }

        //On OK pressed
        v = findViewById(R.id.buttonOK);
        if(v !=null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _shouldSave = true;
                    Intent intent = new Intent();
                    // The result is set before finish so that the caller receives RESULT_OK.
                    // closeActivity saves the controls before the activity ends.
                    _activity.setResult(Activity.RESULT_OK, intent);
                    closeActivity();
                    _activity.finish();
                }
            });
        }

    }

    /**
     * Sets up the station, along, offset, left/right and interval controls from SurveySettings.
     * Edits are committed on the Done or Next IME action or on focus loss, and each commit
     * rebuilds the target in settings. These views are used without null checks.
     */
    public void onResumeStation() {
        final SurveySettings settings = SurveySettings.getInstance();

        //on offest checkbox
        CheckBox c = (CheckBox) findViewById(R.id.checkBoxOffset);
        c.setChecked(settings._hasOffsets);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateOffsetControls();
            }
        });
        // Applies the stored checkbox state to the offsets layout straight away, not only on a
        // click.
        updateOffsetControls();

        // A missing or unnamed target is rebuilt from the stored along and offset values, so that
        // the station field can show a name.
        if(settings.getTarget() == null || settings.getTarget().name == null || settings.getTarget().name.length() == 0){
            settings.setLineArcTargetBySettings();
        }

        String station = null;
        EditText edit = (EditText) findViewById(R.id.editStation);
        if (settings.getTarget() != null && settings.getTarget().name != null && settings.getTarget().name.length() > 0)
            station = settings.getTarget().name;
        else
            station = settings.targetLinePrefixName();
        edit.setText(station);

        edit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    String station = v.getText().toString();
                    stationNameChanged(station);
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });

        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( !hasFocus){
                    String station = ((TextView)v).getText().toString();
                    stationNameChanged(station);
                }
            }
        });

        //on editAlong
        ConvertAndFormat convert = ConvertAndFormat.getInstance();
        EditText editAlong = (EditText) findViewById(R.id.editAlong);
        // The along value is shown with heightToString and read back with stringToHeight, so the
        // text round-trips in the same units.
        editAlong.setText(convert.heightToString(settings._target_line_along));
        editAlong.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if( actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
                    EditText edit = (EditText) findViewById(R.id.editAlong);
                    String sData = edit.getText().toString();
                    SurveySettings settings = SurveySettings.getInstance();
                    ConvertAndFormat convert = ConvertAndFormat.getInstance();

                    settings._target_line_along =  convert.stringToHeight(sData);
                    // The settings target is rebuilt first. The instance method then repeats that
                    // rebuild and refreshes the station field with the new target name.
                    settings.setLineArcTargetBySettings();
                    setLineArcTargetBySettings();
                }
                return false;
            }
        });
        editAlong.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( !hasFocus){
                    EditText edit = (EditText) findViewById(R.id.editAlong);
                    String sData = edit.getText().toString();
                    SurveySettings settings = SurveySettings.getInstance();
                    ConvertAndFormat convert = ConvertAndFormat.getInstance();

                    settings._target_line_along =  convert.stringToHeight(sData);
                    settings.setLineArcTargetBySettings();
                    setLineArcTargetBySettings();
                }
            }
        });

        //on offset
        EditText editOffset = (EditText) findViewById(R.id.editOffset);
        // Only the magnitude is shown. The sign is carried by the left/right spinner.
        editOffset.setText(convert.heightToString(Math.abs(settings._target_line_accross)));
        editOffset.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if( actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
                    EditText edit = (EditText) findViewById(R.id.editOffset);
                    String sData = edit.getText().toString();
                    SurveySettings settings = SurveySettings.getInstance();
                    ConvertAndFormat convert = ConvertAndFormat.getInstance();

                    settings._target_line_accross =  convert.stringToHeight(sData);
                    settings.setLineArcTargetBySettings();
                    setLineArcTargetBySettings();
                }
                return false;
            }
        });
        editOffset.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    EditText edit = (EditText) findViewById(R.id.editOffset);
                    String sData = edit.getText().toString();
                    SurveySettings settings = SurveySettings.getInstance();
                    ConvertAndFormat convert = ConvertAndFormat.getInstance();

                    settings._target_line_accross = convert.stringToHeight(sData);
                    settings.setLineArcTargetBySettings();
                    setLineArcTargetBySettings();
                }
            }
        });

        final Spinner spinnerLR = (Spinner) findViewById(R.id.spinnerLR);
        // A positive across value selects position 0, and zero or a negative value selects
        // position 1. For example, 2.5 gives 0 and -2.5 gives 1.
        spinnerLR.setSelection(settings._target_line_accross > 0.0 ? 0 : 1); //must be run before onItemSelectedListener initalized!
        spinnerLR.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 forces the across value positive and position 1 forces it negative,
                // keeping the magnitude. For example, -3.0 becomes 3.0 when position 0 is chosen.
                settings._target_line_accross = (i == 0 ? Math.abs(settings._target_line_accross) : -Math.abs(settings._target_line_accross));
                settings.setLineArcTargetBySettings();
                setLineArcTargetBySettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //on interval
        EditText editInterval = (EditText) findViewById(R.id.editInterval);
        // The interval field has no listener. Its value is read only in saveControlsToSettings,
        // which Next and Prev call before stepping.
        editInterval.setText(convert.heightToString(settings._target_line_step));
        //move to next
        View v = findViewById(R.id.buttonNext);
        if( v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final SurveySettings settings = SurveySettings.getInstance();
                    // The controls are saved first so the step and along values come from the
                    // fields. That copy happens only when the offset checkbox is ticked. Along 120
                    // with step 20 becomes 140.
                    saveControlsToSettings();
                    settings._target_line_along += settings._target_line_step;
                    EditText editAlong = (EditText) findViewById(R.id.editAlong);
                    editAlong.setText(CoordinateFormat.lengthToString(settings._target_line_along));
                    settings.setLineArcTargetBySettings();
                    setLineArcTargetBySettings();
                }
            });
        }

        //move to prev
        v = findViewById(R.id.buttonPrev);
        if( v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SurveySettings settings = SurveySettings.getInstance();
                    saveControlsToSettings();
                    // Steps back by the interval, so along 120 with step 20 becomes 100. The
                    // instance call below rebuilds the settings target itself.
                    settings._target_line_along -= settings._target_line_step;
                    EditText editAlong = (EditText) findViewById(R.id.editAlong);
                    editAlong.setText(CoordinateFormat.lengthToString(settings._target_line_along));
                    setLineArcTargetBySettings();
                }
            });
        }
    }

    /**
     * Always marks the stake-out method as ALIGNMENET and the survey button as STAKEOUT_LINE.
     * Along, offset, side, interval, road, points and station name are copied from the controls
     * only when the offset checkbox is ticked.
     */
    public void saveControlsToSettings(){
//Station lineoffset stake
        final SurveySettings settings = SurveySettings.getInstance();
        settings._stakeoutLineMethod = SurveySettings.StakeoutLineMethod.ALIGNMENET;

        //Save tyoe of alignment
        Spinner spinnerDefenitionType = (Spinner)  findViewById(R.id.spinnerTypeOfAlignment);
        if( spinnerDefenitionType != null) {
            settings._target_road_defenition_type = spinnerDefenitionType.getSelectedItemPosition();
        }

        CheckBox c = (CheckBox) findViewById(R.id.checkBoxOffset);
        if (c.isChecked()) { //uses offsets
            ConvertAndFormat convert = ConvertAndFormat.getInstance();

            //Save along and offset
            EditText editAlong = (EditText) findViewById(R.id.editAlong);
            if( editAlong != null) {
                String sNewAlong = editAlong.getText().toString();
                settings._target_line_along = convert.stringToHeight(sNewAlong);
            }
            EditText editOffset = (EditText) findViewById(R.id.editOffset);
            if( editOffset != null) {
                String sNewOffset = editOffset.getText().toString();
                settings._target_line_accross = convert.stringToHeight(sNewOffset);
            }
            Spinner spinnerLR = (Spinner) findViewById(R.id.spinnerLR);
            // Position 1 means right: the right flag is set and the across value is made negative.
            // For example, a field value of 4.0 with position 1 stores -4.0.
            if (spinnerLR.getSelectedItemPosition() == 1) {
                settings._offset_right = true;
                settings._target_line_accross = -Math.abs(settings._target_line_accross);
            } else {
                settings._offset_right = false;
                settings._target_line_accross = Math.abs(settings._target_line_accross);
            }
            EditText editInterval = (EditText) findViewById(R.id.editInterval);
            settings._target_line_step = convert.stringToHeight(editInterval.getText().toString());

            //Save Road and polyline to settings
            settings._target_road = _road;
            if( _defentionType == DefenitionType.POINTLIST)
                settings._target_road_points = _coordinates; //Save polylline only for one defined by selecting points

            // The target is rebuilt before the station field's text is copied onto it, so the
            // typed name replaces the name the rebuild produced.
            settings.setLineArcTargetBySettings();

            EditText editStation = (EditText) findViewById(R.id.editStation);
            SelectedPoint point = settings.getTarget();
            if( point != null) {
                point.name = editStation.getText().toString();
            }
        }

        settings._surveyButton = SurveySettings.SurveyButton.STAKEOUT_LINE;
    }

    /**
     * _points accumulates every picked object across selections. _coordinates holds converted grid
     * copies from the most recent selection only. _road is the single Road that all loaders fill
     * and the preview draws.
     */
    public ArrayList _coordinates;
    public ArrayList _points;
    public Road _road = new Road();
    public AlignmentViewType _alignmenViewtType = AlignmentViewType.HORIZONTAL;

    /**
     * Accepts Coordinate, CoordinateListItem, SurveyPoint, DesignPoint and SelectedPoint entries.
     * Other objects, and coordinates that fail grid conversion, are dropped. The label counts only
     * the converted ones. For example, five entries with one unknown type and one failed
     * conversion show "3 points".
     */
    public void selectPoints(ArrayList list){
        if( list == null)
            return;

        if( _points == null)
            _points = list;
        else
            _points.addAll(list);

        //Convert points to CWS coordinates
        _coordinates = new ArrayList();
        Coordinate c;
        ConvertAndFormat convert = ConvertAndFormat.getInstance();
        for( Object object : list) {
            if (object instanceof Coordinate)
                c = (Coordinate) object;
            else if (object instanceof  CoordinateListItem)
                c = ((CoordinateListItem) object).getCoordinate();
            else if (object instanceof  SurveyPoint)
                c = ((SurveyPoint) object).getCoordinate();
            else if (object instanceof  DesignPoint)
                c = ((DesignPoint) object).getCoordinate();
            else if (object instanceof  SelectedPoint)
                c = ((SelectedPoint) object).getCoordinate();
            else
                c = null;

            if (c != null) {
                c = c.clone(); // Clone to do not modify original coordinate
                // The conversion works on the copy. The copy is kept only when toCWSGrid reports
                // success.
                if (convert.toCWSGrid(c))
                    _coordinates.add(c);
            }
        }

        // _coordinates was just created, so the null branch never applies here and an empty
        // selection shows "0 points".
        int numberOfTraverses = _coordinates != null ? _coordinates.size() : 0;
        TextView textView   = (TextView)findViewById(R.id.textSelectPolyline);
        if (textView != null) {
            String s = String.format("%d points", numberOfTraverses);
            textView.setText(s);
        }

        // The converted list is stored so that loadCoordinatesFromSettings and
        // saveControlsToSettings see the same points.
        SurveySettings.getInstance()._target_road_points = _coordinates;
    }


    public void loadCoordinatesFromSettings(){

        //get coordinates from settings
        SurveySettings settings = SurveySettings.getInstance();

        // A new list is filled so that adding to or removing from _coordinates does not change the
        // list held by settings.
        _coordinates = new ArrayList();
        if( settings._target_road_points != null)
            _coordinates.addAll(settings._target_road_points);

        //convert _coordinates to Road
        _road.makeFromPoints(_coordinates);
    }


    public void loadCenterlineFromSettings(){
        //get centerline from settings
        SurveySettings settings = SurveySettings.getInstance();

        TextFile file = new TextFile();
        // When readTextFile reports failure, the road keeps its current centerline.
        if (file.readTextFile(new File(settings._target_road_centerline_file))) {
            String centerlineFitestext = file.getString();
            loadCenterlineFile(centerlineFitestext, _road);
        }

    }

    public void loadProfileFromSettings(){
        SurveySettings settings = SurveySettings.getInstance();
        TextFile file = new TextFile();
        // When reading fails, the road keeps its current profile.
        if (file.readTextFile(new File(settings._target_road_profile_file))) {
            String profileFitestext = file.getString();
            loadProfileFile(profileFitestext,_road);
        }
    }

    public void loadTemplateFromSettings(){
        SurveySettings settings = SurveySettings.getInstance();

        TextFile file = new TextFile();
        // When reading fails, the road keeps its current template.
        if (file.readTextFile(new File(settings._target_road_template_file))) {
            String data = file.getString();
            loadTemplateFile(data,_road);
        }
    }





    /**
     * Shows the layout for the current definition type and hides the other one. ALIGNMENT reloads
     * all three files into _road, and POINTLIST rebuilds _road from the stored points. This runs
     * on every spinner selection, so switching types always reloads.
     */
    public void updateControlEnabilityDependsOnDefineType() {
        SurveySettings settings = SurveySettings.getInstance();
        View v;

        v = (View) findViewById(R.id.layoutAlignmentByPoints);
        if( v != null)
            v.setVisibility(_defentionType == DefenitionType.POINTLIST ? View.VISIBLE : View.GONE);

        v = (View) findViewById(R.id.layoutAlignmentByAlignment);
        if( v != null)
            v.setVisibility(_defentionType == DefenitionType.ALIGNMENT ? View.VISIBLE : View.GONE);

        if( _defentionType == DefenitionType.ALIGNMENT){
            //Load files
            loadCenterlineFromSettings();
            loadProfileFromSettings();
            loadTemplateFromSettings();
        }
        else {
            loadCoordinatesFromSettings();
        }
    }


    public void updateControlEnabilityDependsOnAlignementType() {
        SurveySettings settings = SurveySettings.getInstance();
        TextView v;

        //Set selectCenterline button text
        Button button = (Button)findViewById(R.id.buttonSelectCenterlineFile);
        if( button !=null){
            // The button label and the path label follow the view type. VERTICAL, and anything
            // other than TEMPLATE or HORIZONTAL, falls to the profile file.
            button.setText(_alignmenViewtType == AlignmentViewType.TEMPLATE ? R.string.string_select_template_file :
                    _alignmenViewtType == AlignmentViewType.HORIZONTAL ? R.string.string_select_centerline_file :
                            R.string.string_select_profile_file);
        }

        v   = (TextView)findViewById(R.id.textCenterlineValue);
        if( v != null) {
            v.setText(_alignmenViewtType == AlignmentViewType.TEMPLATE ? settings._target_road_template_file :
                    _alignmenViewtType == AlignmentViewType.HORIZONTAL ? settings._target_road_centerline_file :
                            settings._target_road_profile_file);

        }
    }

    public void setDrawAlignmentType(){
        final DrawAlignment draw = (DrawAlignment) findViewById(R.id.drawAlignment);
        if( draw != null) {
            DrawAlignment.AlignmentType type;
            // The road is pushed again on every call so that the preview reflects the latest
            // loads.
            draw.setRoad(_road);

            if(_alignmenViewtType == AlignmentViewType.TEMPLATE){
                type = DrawAlignment.AlignmentType.TEMPLATE;
                draw.setAlignmentType(type);
            }
            else if( _alignmenViewtType == AlignmentViewType.HORIZONTAL){
                type = DrawAlignment.AlignmentType.HORISONTAL;
                draw.setAlignmentType(type);
            }
            else if( _alignmenViewtType == AlignmentViewType.VERTICAL){
                type = DrawAlignment.AlignmentType.VERTICAL;
                draw.setAlignmentType(type);
            }
            draw.invalidate();
        }
    }

    /**
     * Parses names of the form "<whole station>+<offset>", optionally followed by R or L and an
     * across distance. For example, "12+34.5" gives along 12*100+34.5 = 1234.5 and across 0.
     * "12+34.5R2" gives across 2.0, and "12+34.5L2" gives -2.0. Commas are accepted as decimal
     * separators. An unparsable name still becomes the target name, and the along and across
     * values stay as they were. The fields are refreshed either way.
     */
    public void stationNameChanged(String stationName){
        if(stationName != null && stationName.length() > 0) {
            SurveySettings settings = SurveySettings.getInstance();
            if (settings.getTarget() ==  null)
                settings.setTarget( new SelectedPoint());
            settings.getTarget().name = stationName;
            int indexPlus = stationName.indexOf("+");
            // The plus sign must have at least one character before it and at least one after it.
            // Otherwise no numbers are parsed.
            if (indexPlus >= 1 && indexPlus < stationName.length() - 1) {
                String sStationRemainder = stationName.substring(0, indexPlus);
                int indexR = stationName.indexOf("R");
                int indexL = stationName.indexOf("L");
                // R and L are searched for anywhere in the name. The first-found side must not be
                // the first or last character, or nothing is parsed.
                if ( indexR == -1 && indexL == -1) {
                    String sOff = stationName.substring(indexPlus + 1);
                    try {
                        double off = Double.parseDouble(sOff.trim().replace(',', '.'));
                        // The part before the plus sign must be an integer. "12.5+3" throws
                        // NumberFormatException, which is caught, and the values stay unchanged.
                        settings._target_line_along = Integer.parseInt(sStationRemainder) * 100 + off;
                        settings._target_line_accross = 0.0;
                    } catch (NumberFormatException e) {
                        // malformed station name, keep current values
                    }
                } else if (indexR > 0 && indexR < stationName.length() - 1) {
                    String sOff = stationName.substring(indexPlus + 1, indexR);
                    String sAcross = stationName.substring(indexR + 1);
                    try {
                        double off = Double.parseDouble(sOff.trim().replace(',', '.'));
                        double across = Double.parseDouble(sAcross.trim().replace(',', '.'));
                        settings._target_line_along = Integer.parseInt(sStationRemainder) * 100 + off;
                        settings._target_line_accross = across;
                    } catch (NumberFormatException e) {
                        // malformed station name, keep current values
                    }
                } else if (indexL > 0 && indexL < stationName.length() - 1) {
                    String sOff = stationName.substring(indexPlus + 1, indexL);
                    String sAcross = stationName.substring(indexL + 1);
                    try {
                        double off = Double.parseDouble(sOff.trim().replace(',', '.'));
                        double across = Double.parseDouble(sAcross.trim().replace(',', '.'));
                        settings._target_line_along = Integer.parseInt(sStationRemainder) * 100 + off;
                        settings._target_line_accross = -across;
                    } catch (NumberFormatException e) {
                        // malformed station name, keep current values
                    }
                }
            }

            EditText editOffset = (EditText) findViewById(R.id.editOffset);
            EditText editAlong = (EditText) findViewById(R.id.editAlong);
            Spinner spinnerLR = (Spinner) findViewById(R.id.spinnerLR);
            editAlong.setText(CoordinateFormat.lengthToString(settings._target_line_along));
            editOffset.setText(CoordinateFormat.lengthToString(settings._target_line_accross));
            // The spinner is set from the sign, as in onResumeStation: a positive value selects 0,
            // and zero or a negative value selects 1.
            spinnerLR.setSelection(settings._target_line_accross > 0.0 ? 0 : 1);
        }
    }

    /**
     * Rebuilds the target in settings, then shows its name in the station field. When there is no
     * target or the name is null, the prefix name is shown instead.
     */
    public void setLineArcTargetBySettings(){
        SurveySettings settings = SurveySettings.getInstance();
        settings.setLineArcTargetBySettings();

        String station = null;
        EditText edit = (EditText) findViewById(R.id.editStation);
        if( settings.getTarget() != null && settings.getTarget().name != null) {
            station = settings.getTarget().name;
        }
        else
            station = settings.targetLinePrefixName();

        edit.setText(station);
    }

    /**
     * Shows the offsets layout only while the checkbox is ticked. It is called on each checkbox
     * click and once during onResumeStation.
     */
    public void updateOffsetControls(){
        CheckBox c = (CheckBox) findViewById(R.id.checkBoxOffset);
        boolean fUseOffsets = c.isChecked();
        View v = (View) findViewById(R.id.layoutOffsets);
        v.setVisibility(fUseOffsets ? View.VISIBLE : View.GONE);
    }
}
