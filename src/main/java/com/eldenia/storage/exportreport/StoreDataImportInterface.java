package com.eldenia.storage.exportreport;

import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.utils.map.MapRegion;

/**
 * Interface for the methods that are needed for storing the data
 */
public interface StoreDataImportInterface {

	//Transaction handling
	void beginTransaction();
	/**
	 * Pairs with beginTransaction. endTransaction closes the transaction that beginTransaction
	 * opened.
	 */
	void setTransactionSuccessful();
	void endTransaction();

	//Methods for storing Design Points
	String generateNextDesignPointNameForImport(String name);
	/**
	 * The boolean return reports to the importer whether storing succeeded.
	 */
	boolean storeDesignPoint(DesignPoint designPoint);

	//Methods for storing TS Points
	String generateNextTSPointNameForImport(String name);
	boolean storeTSPoint(TSPoint tsPoint);

	//Methods for storing VS complex objects
	boolean storeComplexObject(VSComplexObject object, boolean isTempObject);

	//Other methods
	boolean importComplete();
	boolean setMapRegion(MapRegion mapRegion);

}
