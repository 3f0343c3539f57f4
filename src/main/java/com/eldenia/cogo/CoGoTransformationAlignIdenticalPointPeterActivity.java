/*
 * Lets the user pick a pair of matching points for an alignment transformation: point 1 becomes
 * the survey side and point 2 the design side of a CSIdenticalPoint, along with a control type
 * chosen in a spinner. The static _ip carries the pair in and out: onCreate reads it to prefill
 * both points and the spinner, and closeActivity rebuilds or clears it on exit. A point is entered
 * either by typing its name, which a TextWatcher looks up in the job database, or by picking it in
 * a list or map activity whose result arrives in onActivityResult as request code 1031 or 1032.
 * updateP shows a point converted to the current CWS grid.
 */
package com.eldenia.cogo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSDesignPoint;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;

public class CoGoTransformationAlignIdenticalPointPeterActivity extends JavadActivity {

	/**
	 * Shared with whoever starts this activity: set it before launch to edit an existing pair, and
	 * read it after RESULT_OK; null means no pair, and also makes the OK button read as add
	 * instead of edit.
	 */
	static public CSIdenticalPoint _ip = null;
	
	public int _selectedTabIndex = 1;
	/**
	 * Chooses which job table findListItem searches when a point name is typed; only 0, 1 and 2
	 * are handled, and any other value finds nothing.
	 */
	public int _selectedDataSet = 0; // 0=survey, 1=design, 2=TS

	/**
	 * _p1 is the survey side and _p2 the design side of the pair written into _ip.
	 */
	public SelectedPoint _p1, _p2;
	/**
	 * Set only by the OK button, so any other way of closing discards both points.
	 */
	public boolean _addClicked = false;


	/**
	 * Rebuilds _ip from the two chosen points, or sets it to null when OK was not pressed or
	 * either point or its coordinate is missing. The coordinates are cloned, so later changes to
	 * _p1 or _p2 do not reach _ip.
	 */
	@Override
	public void closeActivity() {
		if (!_addClicked)
		{
			_p1 = null;
			_p2 = null;
		}
		if ((_p1 == null) || (_p1.cooordinate == null) || (_p2 == null) || (_p2.cooordinate == null))
			CoGoTransformationAlignIdenticalPointPeterActivity._ip  = null;
		else
		{
			CoGoTransformationAlignIdenticalPointPeterActivity._ip  = new CSIdenticalPoint();
			CSIdenticalPoint ip = CoGoTransformationAlignIdenticalPointPeterActivity._ip;
			
			ip.survey = new CSSurveyPoint();
			ip.survey.name = _p1.name;
			ip.survey.pointid = (int) _p1.uniqueId;
			ip.survey.c = _p1.getCoordinateClone();

			ip.design = new CSDesignPoint();
			ip.design.name = _p2.name;
			ip.design.pointid = (int) _p2.uniqueId;
			ip.design.c = _p2.getCoordinateClone();

		    // Spinner positions map to types in the order the labels are added in onCreate; a
		    // position outside 0 to 4 leaves ip.type unset.
		    Spinner sp = (Spinner)findViewById(R.id.spinnerHV);
		    int pos = sp.getSelectedItemPosition();
		    switch (pos)
		    {
		    case 0:
		    	// Horz+Vert
		    	ip.type = CSIdenticalPoint.Type.eHorizontalAndVertical;
		    	break;
		    case 1:
		    	// Horz Only
		    	ip.type = CSIdenticalPoint.Type.eHorizontal;
		    	break;
		    case 2:
		    	// Vert
		    	ip.type = CSIdenticalPoint.Type.eVertical;
		    	break;
		    case 3:
		    	// Check
		    	ip.type = CSIdenticalPoint.Type.eCheck;
		    	break;
		    case 4:
		    	// Off
		    	ip.type = CSIdenticalPoint.Type.eNoControl;
		    	break;
		    }

		}
	}

	/**
	 * Looks the name up in the table chosen by _selectedDataSet and, when found, wraps it in a new
	 * SelectedPoint carrying a cloned coordinate, the name and a data source tagged with that
	 * table. Returns null when the name is not found or the data set index is unknown.
	 */
	public ListItem findListItem(String pointNamae)
	{
		ListItem li = null;
		JobDB db = JobDB.getInstance();
		
		SelectPointDataSource dataSource = null;
		if (_selectedDataSet == 0)
		{
			//Survey
			li = db.findSurveyPoint(pointNamae);
			dataSource = new SelectPointDataSource("SURVEY", SelectPointDataSource.DataSourceType.SURVEY);
		}
		else if (_selectedDataSet == 1) // Design
		{
			li = db.findDesignPoint(pointNamae);
			dataSource = new SelectPointDataSource("DESIGN", SelectPointDataSource.DataSourceType.DESIGN);
		}
		else if (_selectedDataSet == 2) // TS
		{
			li = db.findTSPoint(pointNamae);
			dataSource = new SelectPointDataSource("TS", SelectPointDataSource.DataSourceType.TS);
		}

		if (li != null)
		{
			// Fill the SelectedPoint
			SelectedPoint p = new SelectedPoint();
			p.dataSource = dataSource;
			p.cooordinate = li.getCoordinateClone();
			p.name = li.getName();
			// Callers check for SelectedPoint, so only a found item reaches them in this wrapped
			// form.
			li = p;
		}
		
		return li;
	}

	/**
	 * Request code 1031 fills point 1 and 1032 fills point 2, matching the codes the select
	 * buttons pass. The picked point is read from SelectPoint2Activity's static result, not from
	 * the Intent.
	 */
	@Override
	public void	onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if ((requestCode == 1031) && (resultCode == Activity.RESULT_OK))
		{
			View v;
			SelectedPoint  p  = SelectPoint2Activity.getSelectedPoint();
			// Convert to the current CWS
			com.eldenia.cs.Coordinate c = p.cooordinate;
			ConvertAndFormat cAndf = ConvertAndFormat.getInstance();
			// A point that cannot be converted to the current CWS grid is rejected with a toast,
			// and the previous point is kept.
			boolean bConverted = cAndf.toCWSGrid(c);
			if (bConverted)
			{
				p.cooordinate = c;
				_p1 = p;
		        // Setting the name fires watchEditPointID1, which may replace _p1 with the
		        // database point of that name before updateP runs.
		        v = this.findViewById(R.id.editPointID1);
		        if (v != null)
		        {
		        	((EditText)v).setText((_p1 != null) ? _p1.name: "");
		        }
		        updateP(_p1, R.id.textNorthing1, R.id.textEasting1, R.id.textElevation1, R.id.editNorthing1, R.id.editEasting1, R.id.editElevation1);
				
			}
			else
			{
				showToastLong(__("Can't convert to CWS"));
			}
		}
		if ((requestCode == 1032) && (resultCode == Activity.RESULT_OK))
		{
			View v;
			SelectedPoint  p  = SelectPoint2Activity.getSelectedPoint();

			// Convert to the current CWS
			com.eldenia.cs.Coordinate c = p.cooordinate;
			ConvertAndFormat cAndf = ConvertAndFormat.getInstance();
			boolean bConverted = cAndf.toCWSGrid(c);
			if (bConverted)
			{
				p.cooordinate = c;
				_p2 = p;
		        // As for point 1, setting the name fires watchEditPointID2 before updateP.
		        v = this.findViewById(R.id.editPointID2);
		        if (v != null)
		        {
		        	((EditText)v).setText((_p2 != null) ? _p2.name: "");
		        }
		        updateP(_p2, R.id.textNorthing2, R.id.textEasting2, R.id.textElevation2, R.id.editNorthing2, R.id.editEasting2, R.id.editElevation2);
			}
			else
			{
				showToastLong(__("Can't convert to CWS"));
			}

		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_transformation_align_identical_point_peter);
				
		// Set the original point
		if ((CoGoTransformationAlignIdenticalPointPeterActivity._ip  != null) && (_ip.survey != null))
		{
			_p1 = new SelectedPoint();
			_p1.name = _ip.survey.name;
			_p1.cooordinate = _ip.survey.getCoordinateClone();
		}
		// Set the design point
		if ((CoGoTransformationAlignIdenticalPointPeterActivity._ip  != null) && (_ip.design != null))
		{
			_p2 = new SelectedPoint();
			_p2.name = _ip.design.name;
			_p2.cooordinate = _ip.design.getCoordinateClone();
		}

		
		// Each edit of the name looks it up again; when no point matches, _p1 and the shown
		// coordinates keep their previous values.
		TextWatcher watchEditPointID1 = new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
				View v;
		        v = findViewById(R.id.editPointID1);
		        String pName = ((EditText)v).getText().toString();
		        ListItem li = findListItem(pName);
				if ((li != null) && (li instanceof SelectedPoint))
				{
					_p1 =     (SelectedPoint)li;
			        updateP(_p1, R.id.textNorthing1, R.id.textEasting1, R.id.textElevation1, R.id.editNorthing1, R.id.editEasting1, R.id.editElevation1);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}};

		TextWatcher watchEditPointID2 = new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
				View v;
		        v = findViewById(R.id.editPointID2);
		        String pName = ((EditText)v).getText().toString();
		        ListItem li = findListItem(pName);
				if ((li != null) && (li instanceof SelectedPoint))
				{
					_p2 =     (SelectedPoint)li;
			        updateP(_p2, R.id.textNorthing2, R.id.textEasting2, R.id.textElevation2, R.id.editNorthing2, R.id.editEasting2, R.id.editElevation2);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}};

        // The watcher is attached before setText, so the initial name is also looked up and may
        // replace the restored _p1.
        View v = this.findViewById(R.id.editPointID1);
        {
        	((EditText)v).addTextChangedListener(watchEditPointID1);
			String pName =  (_p1 != null)?_p1.name:"";
			((EditText)v).setText(pName);
	        updateP(_p1, R.id.textNorthing1, R.id.textEasting1, R.id.textElevation1, R.id.editNorthing1, R.id.editEasting1, R.id.editElevation1);
        }
        v = this.findViewById(R.id.editPointID2);
        {
        	((EditText)v).addTextChangedListener(watchEditPointID2);
			String pName =  (_p2 != null)?_p2.name:"";
			((EditText)v).setText(pName);
	        updateP(_p2, R.id.textNorthing2, R.id.textEasting2, R.id.textElevation2, R.id.editNorthing2, R.id.editEasting2, R.id.editElevation2);
        }
        // List and map buttons pass the current point so the picker can preselect it, and a
        // request code that tells onActivityResult which side to fill.
        v = this.findViewById(R.id.buttonSelectFromPointList1);
        if (v != null)
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectPointFromList(_p1, 1031);

                }

            });

        
        v = this.findViewById(R.id.buttonSelectFromMap1);
        if (v != null)
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectPointFromMap(_p1, 1031);

                }

            });
        
        v = this.findViewById(R.id.buttonSelectFromPointList2);
        if (v != null)
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectPointFromList(_p2, 1032);

                }

            });
        
        v = this.findViewById(R.id.buttonSelectFromMap2);
        if (v != null)
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectPointFromMap(_p2, 1032);

                }

            });
		    
        Spinner sp = (Spinner)findViewById(R.id.spinnerHV);
        ArrayList<String> hvSpinnerItems = new ArrayList<>();
        hvSpinnerItems.add("Horz.+Vert.");
        hvSpinnerItems.add("Horz. only");
        hvSpinnerItems.add("Vert. only");
        hvSpinnerItems.add("Check");
        hvSpinnerItems.add("Off");
 		// Label order must match the position switch in closeActivity and the restore switch
 		// below.
 		setSpinnerAdapter(sp, hvSpinnerItems);

 	    // Restore the previous IP type
 		int type = 0;
 		if (CoGoTransformationAlignIdenticalPointPeterActivity._ip  != null)
 			if (_ip.type != null)
 				switch (CoGoTransformationAlignIdenticalPointPeterActivity._ip.type)
 		 	    {
 		 		case eHorizontalAndVertical:// 0
 		    		type = 0;
 		    		break;
 		    	case eHorizontal:
 		    		type = 1;
 		    		break;
 		    	case eVertical:
 		    		type = 2;
 		    		break;
 		    	case eCheck:
 		    		type = 3;
 		    		break;
 		    	case eNoControl:
 		    		type = 4;
 		    		break;
 		 	    }
 	    sp.setSelection(type);

        
        v = this.findViewById(R.id.buttonOK);
        if (v != null)
        {
        	((Button)v).setText((CoGoTransformationAlignIdenticalPointPeterActivity._ip == null)?R.string.text_cogo_add: R.string.text_cogo_edit);
        	
        	((Button)v).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) 
                {
                	_addClicked = true;
                	closeActivity();
                	setResult(Activity.RESULT_OK);
                	finish();
                }
            });
        }

    }

	/**
	 * Clears the picker's project and identical-point state, then opens it in select-only mode.
	 * With no current point, PointName is sent empty but SelectedPointName is sent as "---".
	 */
	public void selectPointFromList(SelectedPoint fixedPoint, int requestCode) 
	{
		SelectPoint2Activity.setProjectAndIP(null, null);	
		Intent intent = new Intent(CoGoTransformationAlignIdenticalPointPeterActivity.this, SelectPointActivityIdenticalPoints.class);
    	intent.putExtra("SelectOnly", "yes");
    	intent.putExtra("SelectType", "design");
    	String ip = (fixedPoint != null)? fixedPoint.name: "";
    	intent.putExtra("PointName", ip);
    	ConvertAndFormat cAndF = ConvertAndFormat.getInstance();
    	String selectedCS = cAndF.getCWSID().toString();
    	intent.putExtra("SelectedCS", selectedCS);
    	ip = (fixedPoint != null)? fixedPoint.name: "---";
    	intent.putExtra("SelectedPointName", ip);
    	intent.putExtra("SelectMode", "TARGET");
    	startActivityForResult(intent, requestCode);	
	}

	/**
	 * Same request as selectPointFromList, but it also asks the picker to show the map, and it
	 * reads the CS id through getCWS().
	 */
	public void selectPointFromMap(SelectedPoint fixedPoint, int requestCode) 
	{
		SelectPoint2Activity.setProjectAndIP(null, null);	
		Intent intent = new Intent(CoGoTransformationAlignIdenticalPointPeterActivity.this, SelectPointActivityIdenticalPoints.class);
    	intent.putExtra("SelectOnly", "yes");
    	intent.putExtra("SelectType", "design");
    	String ip = (fixedPoint != null)? fixedPoint.name: "";
    	intent.putExtra("PointName", ip);
    	ConvertAndFormat cAndF = ConvertAndFormat.getInstance();
    	String selectedCS = cAndF.getCWS().csid.toString();
    	intent.putExtra("SelectedCS", selectedCS);
    	ip = (fixedPoint != null)? fixedPoint.name: "---";
    	intent.putExtra("SelectedPointName", ip);
    	intent.putExtra("SelectMode", "TARGET");
    	intent.putExtra("ShowMap", true);
    	startActivityForResult(intent, requestCode);	
	}

	/**
	 * Fills a point's three labels and three value fields, defaulting to the labels Northing,
	 * Easting and Height with empty values. Only when the point has a coordinate that converts to
	 * the CWS grid are the labels replaced by that system's coordinate names and the values
	 * filled. A clone is converted, so p itself is left unchanged; missing views are skipped.
	 */
	public void updateP(SelectedPoint p, int textNorthing, int textEasting, int textElevation, int editNorthing, int editEasting, int editElevation) 
	{
		String a[] 	= new String[]{"Northing", "Easting", "Height"};
		String c[] 	= new String[]{"", "", ""};
		
		ConvertAndFormat cAndf = ConvertAndFormat.getInstance();
		com.eldenia.cs.Coordinate coordinate;
		boolean bConverted = false;
		if ((p != null) && (p.cooordinate != null))
		{
			coordinate = p.getCoordinateClone();
			bConverted = cAndf.toCWSGrid(coordinate);
			if (bConverted)
			{
				a = cAndf.getLongCoordinateNamesForCS(coordinate.csid);
				c = cAndf.coordinateToStrings(coordinate);
			}
		}
        View vv = this.findViewById(textNorthing);
        if (vv != null)
        {
            ((TextView)vv).setText(a[0]);
        }
        vv = this.findViewById(textEasting);
        if (vv != null)
        {
            ((TextView)vv).setText(a[1]);
        }
        vv = this.findViewById(textElevation);
        if (vv != null)
        {
            ((TextView)vv).setText(a[2]);
        }
        
        vv = this.findViewById(editNorthing);
        if (vv != null)
        {
            ((EditText)vv).setText(c[0]);
        }
        vv = this.findViewById(editEasting);
        if (vv != null)
        {
            ((EditText)vv).setText(c[1]);
        }
        vv = this.findViewById(editElevation);
        if (vv != null)
        {
            ((EditText)vv).setText(c[2]);
        }
	}
}
