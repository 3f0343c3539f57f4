/*
 * Holds a single process-wide MapCurrentPositionListener that callers set and read; it starts as
 * null, so readers must check it before use.
 */
package com.eldenia.utils.map;

public abstract class MapCurrentPositionProvider
{
	/**
	 * Volatile so that a listener set on one thread is seen by readers on other threads.
	 */
	public static volatile MapCurrentPositionListener _instance = null;
	
	//---------------------------------------------
    // Observers
    //---------------------------------------------	
	public static MapCurrentPositionListener getCurrentPositionListener()
	{
		return _instance;
	}
	
	public static void setCurrentPositionListener(MapCurrentPositionListener newInstance)
	{
		_instance = newInstance;
	}
}
