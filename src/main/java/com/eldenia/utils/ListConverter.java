/*
 * Each static method hands back the very list object it receives, using raw types. The result
 * aliases the argument, and no element is copied or checked.
 */
package com.eldenia.utils;

import java.util.ArrayList;
import java.util.List;

/* Helpers that return the given list unchanged.  */

public abstract class ListConverter 
{

	public static List convertToListItemArrayList(List list)
	{
		return list;
	}
	public static List convertToMapItemArrayList(List list)
	{
		return list;
	}
	public static ArrayList convertToPointMapItemArrayList(ArrayList list)
	{
		return list;
	}
	public static List convertToComplexMapItemArrayList(List list)
	{
		return list;
	}
}
