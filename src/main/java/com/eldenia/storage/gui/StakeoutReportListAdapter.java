/*
 * Renders one row per stakeout record, showing the design point beside the surveyed point with
 * their coordinates and the differences between them. getView picks a layout from the list's view
 * type and the isNewLists flag, then fills in names and N/E/H strings. It computes dN, dE, dH and
 * the horizontal distance, and sets a status icon from that distance. The static _showXYZ is
 * shared by all instances and set by the report activity; in XY mode the height fields are hidden.
 * The row's action button and check box carry the record as their tag and send clicks to the
 * listener given at construction.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource.ViewType;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.storage.R;
import com.eldenia.storage.StakeoutInfo;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.List;

public class StakeoutReportListAdapter extends ListItemAdapter {
	
	/**
	 * Display mode: XYZ shows heights, while XY hides them.
	 */
	public enum ShowXYZ {
		XYZ,
		XY,
	}
	
	public JavadActivity	_context;
	/**
	 * Static, so the choice applies to every adapter instance and is not tied to one list.
	 */
	public static ShowXYZ _showXYZ = ShowXYZ.XYZ;
	
	/**
	 * The context must be a JavadActivity because it is cast to one; it also supplies the layout
	 * inflater service.
	 */
	public StakeoutReportListAdapter(Context context, List items, OnClickListener click_listener) { 
		super(context, R.layout.list_codes, items, click_listener); 
        _context = (JavadActivity)context;
	}
	
	/**
	 * Returns false for every item, so no deletion is carried out through the adapter.
	 */
	@Override
	public boolean doDeleteItem(ListItem item) {
		return false;		
	}
	
	@Override
	public String getCurItemName() {	
		return "";
	}
	
	@Override
	public IDistanceCalculator getDistanceCalculator() {
		return ConvertAndFormat.getInstance();
	}

	@Override
	public String getSaveRestoreItemName() {
		return "CutFill";
	}

	@Override
	public String getSortTypeKey() {
		return "CutFill";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView deltaTextView;
		
	    // A new row is inflated on each call, and each of the four view types has two layouts,
	    // selected by isNewLists.
	    StakeoutInfo foot_info = (StakeoutInfo)this.getItem(position);

	    View rowView = null;
	    LayoutInflater inflater =  (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    if (_viewType == ViewType.LIST_DETAILS) {
	    	int layout_id = 
	     		(ListWithSortAndSearchActivity.isNewLists() ?  R.layout.list_stakeout_report_list_details2: 
	     		R.layout.list_stakeout_report_list_details);
		    rowView = inflater.inflate(layout_id, parent, false);
		    
	    } else if (_viewType == ViewType.LIST_SHORT) {
	    	int layout_id = 
     		(ListWithSortAndSearchActivity.isNewLists() ?  R.layout.list_stakeout_report_list_short2 : 
     		R.layout.list_stakeout_report_list_short);
	        rowView = inflater.inflate(layout_id, parent, false);
	        
	    } else if (_viewType == ViewType.ICONS) {
	    	int layout_id = 
     		(ListWithSortAndSearchActivity.isNewLists() ?  R.layout.list_stakeout_report_icons2 : 
     		R.layout.list_stakeout_report_icons);
	        rowView = inflater.inflate(layout_id, parent, false);
	        
	    } else if (_viewType == ViewType.GRID) {
	    	int layout_id = 
     		(ListWithSortAndSearchActivity.isNewLists() ?  R.layout.list_stakeout_report_grid2 :
            R.layout.list_stakeout_report_grid);
	        rowView = inflater.inflate(layout_id, parent, false);
	    }
	        
	    // Either control may be missing from a given layout, so both are null-checked before use.
	    ImageButton view = (ImageButton)rowView.findViewById(R.id.buttonAction);
	    ImageView viewAction = (ImageView)rowView.findViewById(R.id.viewAction);
	    if (view != null) {
		    view.setTag(foot_info);
			view.setOnClickListener(_click_listener);
	    }
	    
	    // set check box
	    CheckBox checkBox = (CheckBox)rowView.findViewById(R.id.checkbox);
		// The check box is shown only in check-mark mode and carries the record as its tag, so a
		// click can be tied to that record.
		if (checkBox != null) {
			checkBox.setVisibility(this.isCheckMark() ? View.VISIBLE : View.GONE);
			checkBox.setChecked(foot_info.isSelected());
			checkBox.setTag(foot_info);
			checkBox.setOnClickListener(_click_listener);
		}
	    
		// get text
		ConvertAndFormat convert = ConvertAndFormat.getInstance();
		
		TextView designPointName = (TextView)rowView.findViewById(R.id.textDesignPointName);
		TextView surveyPointName = (TextView)rowView.findViewById(R.id.textSurveyPointName);
		
		// A missing design or survey side leaves its name blank instead of failing.
		String	design_name = "";
		if (foot_info != null && foot_info.design != null) design_name = foot_info.design.getName();
		String	survey_name = "";
		if (foot_info != null && foot_info.survey != null) survey_name = foot_info.survey.getName();
		
		designPointName.setText(design_name);
		surveyPointName.setText(survey_name);
	    
	    Coordinate design = null;
		Coordinate design_cs = null;
		String net_strings[] = null;
		// The design coordinate goes to toCWSGrid and feeds the deltas, while a clone goes through
		// toCWS and is formatted for display. The displayed text and the delta arithmetic
		// therefore pass through different conversions.
		if (foot_info != null && foot_info.design != null) {
			design = foot_info.design.getCoordinate();
			convert.toCWSGrid(design);

			design_cs = (Coordinate)foot_info.design.getCoordinateClone();	
			convert.toCWS(design_cs);
			net_strings = convert.coordinateToStrings(design_cs);
		}
	
	    Coordinate survey = null;
		Coordinate survey_cs = null;
		String scs_strings[] = null;
		if (foot_info != null && foot_info.survey != null) {
			survey = foot_info.survey.getCoordinate();
			convert.toCWSGrid(survey);

			survey_cs = (Coordinate)foot_info.survey.getCoordinateClone();	
			convert.toCWS(survey_cs);
			scs_strings = convert.coordinateToStrings(survey_cs);
		}
			
		TextView designPointN = (TextView)rowView.findViewById(R.id.textDesignPointN);
		TextView designPointE = (TextView)rowView.findViewById(R.id.textDesignPointE);
		TextView designPointH = (TextView)rowView.findViewById(R.id.textDesignPointH);
		TextView surveyPointN = (TextView)rowView.findViewById(R.id.textSurveyPointN);
    	TextView surveyPointE = (TextView)rowView.findViewById(R.id.textSurveyPointE);
    	TextView surveyPointH = (TextView)rowView.findViewById(R.id.textSurveyPointH);
			
		// Each string index is guarded by the array length: index 0 fills N, 1 fills E and 2 fills
		// H. A short or missing array leaves the remaining fields empty.
		designPointN.setText(net_strings != null && net_strings.length > 0 ? net_strings[0] : "");
		designPointE.setText(net_strings != null && net_strings.length > 1 ? net_strings[1] : "");
		designPointH.setText(net_strings != null && net_strings.length > 2 ? net_strings[2] : "");
    	
		surveyPointN.setText(scs_strings != null && scs_strings.length > 0 ? scs_strings[0] : "");
		surveyPointE.setText(scs_strings != null && scs_strings.length > 1 ? scs_strings[1] : "");
		surveyPointH.setText(scs_strings != null && scs_strings.length > 2 ? scs_strings[2] : "");
    	
    	// calc dN, dE, dH
		double dN = (design != null && survey != null ? design.n() - survey.n() : Double.NaN);
		double dE = (design != null && survey != null ? design.e() - survey.e() : Double.NaN);
		double dH = (design != null && survey != null ? design.h() - survey.h() : Double.NaN);
    	
		// NaN carries through sqrt, so a missing side shows --- in every delta field. For example,
		// dN 0.03 and dE 0.04 give dHa 0.05.
		double dHa = Math.sqrt(dN * dN + dE * dE);
		deltaTextView = (TextView)rowView.findViewById(R.id.textDelta);
		deltaTextView.setText(!Double.isNaN(dHa) ? convert.distanceToStringWithUnits(dHa) : "---");
    	
		deltaTextView = (TextView)rowView.findViewById(R.id.textDN);
		deltaTextView.setText(!Double.isNaN(dN) ? convert.distanceToStringWithUnits(dN) : "---");
    	
		deltaTextView = (TextView)rowView.findViewById(R.id.textDE);
		deltaTextView.setText(!Double.isNaN(dE) ? convert.distanceToStringWithUnits(dE) : "---");
    	
		deltaTextView = (TextView)rowView.findViewById(R.id.textDH);
		deltaTextView.setText(!Double.isNaN(dH) ? convert.distanceToStringWithUnits(dH) : "---");
    	
		// The icon is chosen by horizontal distance: the check icon below 0.05, the error icon
		// from 0.05 up to 0.15, and the delete icon otherwise or for NaN, because comparisons with
		// NaN are false. With dHa at 0.05 from the example above, the first test fails and the
		// error icon is shown.
		if (view != null) view.setImageResource(dHa < 0.05 ? android.R.drawable.checkbox_on_background : (dHa < 0.15 ? android.R.drawable.stat_notify_error : android.R.drawable.ic_delete));		
		if (viewAction != null) viewAction.setImageResource(dHa < 0.05 ? android.R.drawable.checkbox_on_background : (dHa < 0.15 ? android.R.drawable.stat_notify_error : android.R.drawable.ic_delete));		
			
		// At this point deltaTextView holds the dH view, so XY mode hides dH together with both H
		// fields, while the horizontal deltas stay visible.
		boolean isXYZ = (_showXYZ == ShowXYZ.XYZ);
		surveyPointH.setVisibility(isXYZ ? View.VISIBLE : View.GONE);
		designPointH.setVisibility(isXYZ ? View.VISIBLE : View.GONE);
		deltaTextView.setVisibility(isXYZ ? View.VISIBLE : View.GONE);
				
	    return rowView;
	  }
}
