/*
 * Records a coordinate-geometry task against one point, either a design point or a survey point,
 * with its parameter string and creation time. The getters report id, name and type from whichever
 * point is set, checking the design point first.
 */
package com.eldenia.storage;

import java.util.Date;

public class CoGoData {
	public long dbid = 0;
	public String task;
	public DesignPoint design_point;
	public SurveyPoint survey_point;
	public String cogoParamStr;
    public Date time;
  
	public CoGoData(String task2,  DesignPoint point, String paramstr)
	{
		this.task = task2;
		this.design_point = point;
		this.survey_point = null;
		this.cogoParamStr = paramstr;
		time = new Date();
	}

	public CoGoData(String task2,  SurveyPoint point, String paramstr)
	{
		this.task = task2;
		this.design_point = null;
		this.survey_point = point;
		this.cogoParamStr = paramstr;
		time = new Date();
	}

	public long getPointDbid()
	{
		if (design_point != null)
			return design_point.dbid;
		else if( survey_point != null )
			return survey_point.dbid;
		return 0;
	}
	
	public String getPointName()
	{
		String name = "";
		if (design_point != null)
			name = design_point.getName();
		else if( survey_point != null )
			return survey_point.getName();
		return name!=null ? name : "";
	}
	
	/**
	 * Returns 2 for a design point, 1 for a survey point and 0 when neither is set.
	 */
	public int getPointType()
	{
		if( design_point != null )
			return 2;
		else if( survey_point != null )
			return 1;
		return 0;
	}
}
