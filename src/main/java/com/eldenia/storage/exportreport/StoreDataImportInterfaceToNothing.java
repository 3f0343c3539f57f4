/*
 * Accepts import calls and discards them: the transaction calls do nothing, every generated name
 * is "1" and no data is kept. The results differ by kind: design points return false, while TS
 * points and complex objects return true.
 */
package com.eldenia.storage.exportreport;

import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.utils.map.MapRegion;

public class StoreDataImportInterfaceToNothing implements StoreDataImportInterface
{
	public void beginTransaction()
	{
	}
	public void endTransaction()
	{
	}
	public String generateNextDesignPointNameForImport(String prefix)
	{
		return "1";
	}
	public String generateNextTSPointNameForImport(String prefix)
	{
		return "1";
	}

	public boolean importComplete()
	{
		return true;
	}

	public boolean setMapRegion(MapRegion region)
	{
		return false;
	}

	public void setTransactionSuccessful()
	{
	}

	public boolean storeComplexObject(VSComplexObject vsco, boolean extractColor)
	{
		return true;
	}

	public boolean storeDesignPoint(DesignPoint dp)
	{
		return false;
	}

	public boolean storeTSPoint(TSPoint tsp)
	{
		return true;
	}

}
