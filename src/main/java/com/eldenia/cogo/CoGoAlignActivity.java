/*
 * Drives a "move existing / create new" alignment screen in which the user pairs design and survey
 * points as identical points, and the resulting localization parameters transform every selected
 * source point. Picker results arrive in onActivityResult, are added to the adapter's
 * LocalizationProject and linked to an identical point, and matchAndCalc recomputes once both
 * sides of a pair exist. computePoints then hands each source coordinate to
 * computeResultCoordinateInItteration, which applies the adapter's parameters. The radio choice is
 * saved to and restored from the "Align" ini group.
 */
package com.eldenia.cogo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioButton;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.localization.CSDesignPoint;
import com.eldenia.cws.localization.CSIdenticalPoint;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.cws.localization.LocalizationProject;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Map;

public class CoGoAlignActivity extends CoGoBaseActivity {

	public AlignIdenticalPointListAdapter _alignAdapter;
	public boolean _isMoveExisting=false;
	

	@Override
	public void setResultCoord() {

	}

	/**
	 * Returns a message to show, or null on success; with no selected coordinates it stops before
	 * touching the result. On success it records the radio choice and leaves an empty
	 * SelectedPoint as the result.
	 */
	@Override
	public String computeResultCoordinate() {
		if(_coordinates==null || _coordinates.size()==0)
			return __("Select points");
		ConvertAndFormat.getInstance();
		
		_isMoveExisting = ((RadioButton)findViewById(R.id.radioMoveExisting)).isChecked();
		_spres = new SelectedPoint();

		return null;
	}

	@Override
	public String computePoints() {
		iterateAllSourcePointsToResultPoints();
		return null;
	}

	/**
	 * Works on a clone, so the caller's coordinate is left unchanged. While the adapter reports
	 * bad parameters, the clone is returned untransformed. Otherwise it goes to CWS grid, gets the
	 * horizontal and then the vertical transform, and is converted back out of the grid.
	 */
	@Override
	public Coordinate computeResultCoordinateInItteration(Coordinate coor) {
		coor = coor.clone();
		if(_alignAdapter.isParametersOK())
		{
			ConvertAndFormat conv = ConvertAndFormat.getInstance();
			conv.toCWSGrid(coor);
			AlignIdenticalPointListAdapter.ConvertHorizontalCoordinates(coor,_alignAdapter._project.parameters,true);
			AlignIdenticalPointListAdapter.ConvertVerticalCoordinates(coor,_alignAdapter._project.parameters,true);
			conv.fromCWSGrid(coor);
		}
		return coor;
	}

	@Override
	public String getIniGroup() {
		return "Align";
	}

	@Override
	public String getCoGoTaskParamString() {
		return "";
	}

	/**
	 * Source points are marked green and result points red. Entries that are not SelectedPoint are
	 * skipped. The drawable is set on the shared point objects themselves, not on copies.
	 */
	@Override
	public ArrayList getMapObjects() {
		ArrayList res = new ArrayList();
		
		for(int i=0; i<_points.size(); i++)
		{
			Object obj =  _points.get(i);
			if(obj instanceof SelectedPoint)
			{
				SelectedPoint sp = (SelectedPoint)obj;
				sp.drawableImage = R.drawable.green_circle;
				res.add(sp);
			}
		}
		for(int i=0; i<_resultPoints.size(); i++)
		{
			Object obj =  _resultPoints.get(i);
			if(obj instanceof SelectedPoint)
			{
				SelectedPoint sp = (SelectedPoint)obj;
				sp.drawableImage = R.drawable.red_circle;
				res.add(sp);
			}
		}

		return res;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_align);
		setSelectPointsListener();
		loadDataFromIni();
		setCreateButtonListener();
		setAlignControls();
	}

	/**
	 * A missing "Existing" key defaults to false, which checks "create new". The two radios are
	 * always set to opposite states.
	 */
	public void loadDataFromIni() {
		String grp = getIniGroup();
		IniFile inif = getIniFile();
		boolean bexist = inif.extractIniValueBool(grp, "Existing", false);
		((RadioButton)findViewById(R.id.radioMoveExisting)).setChecked(bexist);
		((RadioButton)findViewById(R.id.radioCreateNew)).setChecked(!bexist);
	}

	@Override
	public void saveDataToIni() {
		String grp = getIniGroup();
		IniFile inif = getIniFile();
		// The group is cleared before writing, so keys from earlier saves do not linger.
		inif.removeGroup(grp);
		inif.setValue(grp, "Existing", ((RadioButton)findViewById(R.id.radioMoveExisting)).isChecked()?"1":"0");
		inif.saveIniFile(iniFileName(), inif.getString());
	}
	
	public void setAlignControls()
	{
		// Starts the list with one identical-point row, then sizes the ListView to fit its rows.
		_alignAdapter = new AlignIdenticalPointListAdapter(this,null,false);
		ListView lv = (ListView)findViewById(R.id.listAlign);
		lv.setAdapter(_alignAdapter);
		
		_alignAdapter.addIdenticalPoint();
		JavadActivity.setListViewHeightBasedOnChildren(lv);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 225 adds a picked design point, 226 adds a picked survey point, and 230 only
		// recomputes.
		if(requestCode==225)
		{
			if(resultCode==Activity.RESULT_OK)
			{
				CSIdenticalPoint ip = SelectPoint2Activity.getSelectedIdenticalPoint();
				CSDesignPoint dp = SelectPointActivityIdenticalPoints.getSelectedDesignPoint();
				LocalizationProject proj = _alignAdapter._project;
				for(int i=0; i<proj.design_points.size(); i++)
				{
					CSDesignPoint tdp = proj.design_points.get(i);
					if(tdp.name.equals(dp.name) && tdp.c.equals(dp.c))
					{
						tdp.c = dp.c;
						dp.pointid = tdp.pointid;
						break;
					}
				}
				// верим, что точки с таким именем и координатами еще нет
				dp.pointid = proj.design_points.size();
				// Registers the point's coordinate system with the project, then appends the point
				// and makes it the design side of the identical point. If no survey side exists
				// yet, the adapter tries to find one.
				_alignAdapter.addCSToProject(dp.c.csid);
				proj.design_points.add(dp);
				ip.design = dp;
				if(ip.survey==null)
					_alignAdapter.findAndSetSurveyPoint(ip);
				if(ip.survey!=null && ip.design!=null)
					_alignAdapter.matchAndCalc(false,true,true);
				_alignAdapter.notifyDataSetChanged();
			}
			// Clears the static selection state shared with the picker even when the result was
			// not OK.
			SelectPoint2Activity.setProjectAndIP(null, null);
		}
		else 
			if(requestCode==226)
			{
				if(resultCode==Activity.RESULT_OK)
				{
					CSIdenticalPoint ip = SelectPoint2Activity.getSelectedIdenticalPoint();
					CSSurveyPoint dp = SelectPointActivityIdenticalPoints.getSelectedSurveyPoint();
					LocalizationProject proj = _alignAdapter._project;
					for(int i=0; i<proj.survey_points.size(); i++)
					{
						CSSurveyPoint tdp = proj.survey_points.get(i);
						if(tdp.name.equals(dp.name) && tdp.c.equals(dp.c))
						{
							dp.pointid = tdp.pointid;
							break;
						}
					}
					// верим, что точки с таким именем и координатами еще нет
					dp.pointid = proj.survey_points.size();
					// Mirrors the design branch: the project gets the coordinate system and the
					// point, and the point becomes the survey side. Recalculation runs only when
					// both sides are set.
					_alignAdapter.addCSToProject(dp.c.csid);
					proj.survey_points.add(dp);
					ip.survey = dp;
					if(ip.design==null)
						_alignAdapter.findAndSetDesignPoint(ip);
					if(ip.survey!=null && ip.design!=null)
						_alignAdapter.matchAndCalc(false,true,true);
					_alignAdapter.notifyDataSetChanged();
				}
				SelectPoint2Activity.setProjectAndIP(null, null);
			}
			else 
				if(requestCode==230)
				{
					if(resultCode==Activity.RESULT_OK)
					{
						_alignAdapter.matchAndCalc(false,true,true);
						_alignAdapter.notifyDataSetChanged();
					}
					
				}

	}

	@Override
	public Map getReportData() {
		Map res = super.getReportData();

		return res;
	}
	
	
}
