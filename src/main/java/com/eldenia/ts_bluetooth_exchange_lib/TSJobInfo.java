package com.eldenia.ts_bluetooth_exchange_lib;

/**
 * A job (or code list, or road) on the total station: its name, its index there, and how many
 * control points and observation blocks it holds.
 */
public class TSJobInfo
{
	public String name;
	public int index;
	public int control_point_count;
	public int observation_count;
}
