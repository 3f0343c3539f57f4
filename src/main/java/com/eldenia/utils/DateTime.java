package com.eldenia.utils;

/**
 * A calendar date and time of day as plain numbers: Month 1..12, Date (day of month) 1..31,
 * Hour 0..23. All fields are 0 for an unknown time.
 */
public class DateTime
{
	public int Year;
	public int Month;
	public int Date;
	public int Hour;
	public int Min;
	public int Sec;
}
