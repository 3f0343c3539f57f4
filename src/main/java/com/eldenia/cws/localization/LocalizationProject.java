/*
 * Holds the parsed contents of a localization project: design, surveyed and matched points, the
 * localization parameters, and coordinate systems indexed both by GUID string and by CSGUID. A
 * flag records whether the project has changed since it was last cleared.
 */
package com.eldenia.cws.localization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalizationProject 
{
	public ArrayList<CSDesignPoint> design_points;
	public ArrayList<CSSurveyPoint> survey_points;
	public ArrayList<CSIdenticalPoint> identical_points;
	public CSLocalizationParameters parameters;
	public HashMap cses_by_guid;
	public HashMap cses_by_csid;
	/**
	 * The constructor does not create this list, so it stays null until assigned elsewhere.
	 */
	public List convex_hull;

	public boolean _isChanged;
	
	public LocalizationProject()
	{
		_isChanged = false;
		design_points = new ArrayList<CSDesignPoint>();
		survey_points = new ArrayList<CSSurveyPoint>();
		identical_points = new ArrayList<CSIdenticalPoint>();
		parameters = new CSLocalizationParameters();
		cses_by_guid = new HashMap();
		cses_by_csid = new HashMap();
	}
	
	public boolean isChanged() 
	{
		return _isChanged;
	}
	
	public void setChanged()
	{
		_isChanged = true;
	}
	
	public void clearChanged()
	{
		_isChanged = false;
	}
}
