/*
 * Forwards every import call to the JobDB singleton captured in the constructor, so imported data
 * lands in the current job inside the job's own transactions. importComplete returns true without
 * doing anything more, because each store call has already written through JobDB.
 */
package com.eldenia.storage.exportreport;

import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.utils.map.MapRegion;

public class StoreDataImportInterfaceToJob implements StoreDataImportInterface {
	public JobDB job;
	public StoreDataImportInterfaceToJob()
	{
		job = JobDB.getInstance();
	}

	public void beginTransaction()
	{
		job.beginTransaction();
	}
	public void endTransaction()
	{
		job.endTransaction();
	}
	public String generateNextDesignPointNameForImport(String prefix)
	{
		return job.generateNextDesignPointNameForImport(prefix);
	}
	public String generateNextTSPointNameForImport(String prefix)
	{
		return job.generateNextTSPointNameForImport(prefix);
	}

	public boolean importComplete()
	{
		return true;
	}

	public boolean setMapRegion(MapRegion region)
	{
		return job.setMapRegion(region);
	}

	public void setTransactionSuccessful()
	{
		job.setTransactionSuccessful();
	}

	/**
	 * extractColor is handed to JobDB unchanged, and its effect is decided there.
	 */
	public boolean storeComplexObject(VSComplexObject vsco, boolean extractColor)
	{
		return job.storeComplexObject(vsco, extractColor);
	}

	public boolean storeDesignPoint(DesignPoint dp)
	{
		return job.storeDesignPoint(dp);
	}

	public boolean storeTSPoint(TSPoint tsp)
	{
		return job.storeTSPoint(tsp);
	}

}
