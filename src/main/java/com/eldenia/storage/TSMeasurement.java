package com.eldenia.storage;

/**
 * One measurement record from fromPoint to toPoint.
 */
public class TSMeasurement
{
	public long dbid;
	public String  fromPoint;
	public String  toPoint;
	
	//dPoint 1
	public String mark;                     //distance end point mark name
	public double mark_height;		    	//mark height
	public double mark_height_offset;       //additional mark height offset
	public double Krefl;
	public double temp;                 	//temperature
	public int condition;		        	//weather condition
	public int circle;                  	//clockwise or counterclockwise
	
	//dPoint 2
	public boolean hasHAVAD;
	public double ha;                   //horizontal angle
	public double za;                   //zenith angle
	
	//Distance type and distance
	public double distance;
	public int distance_type;
	
	public double instrument_height;    //instrument height
	public double hrms;
 	public double vrms;
	public int epoch_total;             //total epoch count
	public int epoch_accepted;          //accepted epoch count
	public int epoch_rejected;          //rejected epoch count
	public String starttime;            //start date and time
	public String endtime;              //end date and time
	
	public TSMeasurement()
	{
		// NaN and -1 serve as "not set" markers, so readers must test for them and not for 0.
		dbid=-1;
		hasHAVAD=false;
		ha=Double.NaN;
		za=Double.NaN;
		
		distance=Double.NaN;
		distance_type=0;
		
		mark_height=0;
		mark_height_offset=0;
		
		instrument_height=0;
		Krefl=Double.NaN;
		temp=Double.NaN;
		condition=-1;
		
		mark="";
		circle=-1;
		
		starttime="";
		endtime="";
		
		epoch_total=epoch_accepted=epoch_rejected=0;
		
		hrms=vrms=0;
		
	}

	/**
	 * Field-by-field copy. A newly added field must also be copied here, or clones fall back to
	 * the constructor default. String fields are shared references.
	 */
	@Override
	public TSMeasurement clone()
	{
		TSMeasurement t = new TSMeasurement();
		
		t.dbid=dbid;
		t.fromPoint=fromPoint;
		t.toPoint=toPoint;
		
		t.mark=mark;
		t.mark_height=mark_height;
		t.mark_height_offset=mark_height_offset;
		t.instrument_height=instrument_height;
		t.Krefl=Krefl;
		t.temp=temp;
		t.condition=condition;
		t.circle=circle;
		t.hasHAVAD=hasHAVAD;
		t.ha=ha;
		t.za=za;
		t.distance=distance; 
		t.distance_type=distance_type;
		
		t.hrms=hrms;
		t.vrms=vrms;
		 
		t.epoch_total=epoch_total;
		t.epoch_accepted=epoch_accepted;
		t.epoch_rejected=epoch_rejected;
		t.starttime=starttime;
		t.endtime=endtime;
		return t;
	}
}
