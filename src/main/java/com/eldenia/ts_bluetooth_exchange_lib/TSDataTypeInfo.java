package com.eldenia.ts_bluetooth_exchange_lib;

/**
 * A kind of data a total station exchanges, with the name the user picks it by.
 */
public class TSDataTypeInfo
{
	public enum TSDataTypeIndex
	{
		CONTROLS,
		OBSERVATIONS,
		CODES,
		ROADS
	}

	public String name;
	public TSDataTypeIndex index;

	public TSDataTypeInfo(String name, TSDataTypeIndex index)
	{
		this.name = name;
		this.index = index;
	}
}
