/*
 * Serializable holder for a mark name, a height and a height offset. The no-argument constructor
 * starts with an empty mark, height 2.000 and offset 0.000.
 */
package com.eldenia.storage;

import java.io.Serializable;

public class TSMarkAntenna implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String  _mark;
	public double _hr;
	public double _hr_offset;
	
	public TSMarkAntenna()
	{
	  _mark="";
	  _hr=2.000;
	  _hr_offset=0.000;
	}
	
	public TSMarkAntenna(String mark, double hr, double hr_offset)
	{
		_mark=mark;
		_hr=hr;
		_hr_offset=hr_offset;
	}

}
