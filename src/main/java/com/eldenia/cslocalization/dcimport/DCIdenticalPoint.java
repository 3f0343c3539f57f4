/*
 * Pairs a GPS point name with a grid point name and stores RMS values and a control type.
 * DC2ControlType maps integer codes to that type.
 */
package com.eldenia.cslocalization.dcimport;

public class DCIdenticalPoint {
	public String gpsPointName;
	public String gridPointName;
	public String description;
	public double hrms;
	public double vrms;

	public EControlType type;
	public enum EControlType {
		eCheck ,
		eVertical ,
		eHorizontal ,
		eHorizontalAndVertical ,
		eNoControl ,
	}

	/**
	 * Codes 2 and 3 both give eHorizontal. Any code outside 0 to 5 falls back to eNoControl; for
	 * example, 7 or -1 gives eNoControl.
	 */
	public static EControlType DC2ControlType (int val)	{
		switch (val)
		{
		case 0:
			return EControlType.eCheck;
		case 1:
			return EControlType.eVertical;
		case 2: 
		case 3:
			return EControlType.eHorizontal;
		case 4: 
			return EControlType.eHorizontalAndVertical;
		case 5: 
			return EControlType.eNoControl;
		}
		return EControlType.eNoControl;
	}

}
