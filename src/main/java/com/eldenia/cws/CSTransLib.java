/*
 * Wraps the native transformation library: loads its shared libraries, sets the data path and
 * transformation epoch, creates and destroys CSTransBase objects from XML, and fetches
 * transformation XML from the geodata database. Loading runs on construction and again before each
 * createTransBaseByXML until the geodata database file exists; after that a static flag skips it.
 */
package com.eldenia.cws;

import android.util.Log;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSID;
import com.eldenia.cs.CSVSIDs;
import com.eldenia.cstranslib.CSTransBase;
import com.eldenia.cstranslib.CSTransFactory;
import com.eldenia.cstranslib.CSTransHTDP;
import com.eldenia.utils.FileFunctions;

import java.io.File;
import java.util.Calendar;

public class CSTransLib
{

	/**
	 * Static, so shared by all instances; set only once the geodata database file exists.
	 */
	public static boolean __isLibraryLoaded = false;
	/**
	 * Keeps HTDP initialization to once per process even when the library setup repeats.
	 */
	public static boolean __isHDTPInited = false;

	public CSTransLib()
	{
		initTransformationLibrary();
	}

	/// <summary>
	/// Delete TransBase. Use it to destroy objects created with createTransBaseByXML()
	/// </summary>
	/// <param name="trans">Object to destroy</param>
	public void DeleteTransBase(CSTransBase trans)
	{
		if (trans == null)
		{
			return;
		}

		try
		{
		    Log.e("CSTrans", "DeleteTransBase before");
			// Any exception is printed and swallowed, so the caller gets no failure signal.
			CSTransFactory.destroy(trans);
			Log.e("CSTrans", "DeleteTransBase after");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void clear()
	{
		// Clears only the factory's map-file list; CSFavorites.clear destroys each transformation
		// before calling this.
		CSTransFactory.ClearMapFileList();
	}

	/// <summary>
	/// Create object that can transform data, create TransBase class
	/// </summary>
	/// <param name="xml">XML is a description of the transformation parameters encoded in UTF-8</param>
	public CSTransBase createTransBaseByXML(String xml)
	{
		// Retried on each call, so a database installed after construction is picked up.
		initTransformationLibrary();

		if(xml == null || xml.length() == 0)
		{
			return null;
		}

	 	CSTransBase trans = CSTransFactory.createUtf8(xml);
		return trans;
	}



	public void initTransformationLibrary()
	{
		// Already inited
		if(__isLibraryLoaded)
		{
			return;
		}

		try
		{
			// A load failure is printed and setup continues, so later native calls raise the link
			// error themselves.
			System.loadLibrary("sqlite3");	// Load sqlite3 first
			System.loadLibrary("newmat");
			System.loadLibrary("expat");
			System.loadLibrary("cstranslib");
		}
		catch(UnsatisfiedLinkError ex)
		{
			ex.printStackTrace();
		}

		try
		{
			File geoDatFolder = FileFunctions.getGeoDataFolderExternal();
			// Syncs the external folder into the internal one and uses the internal copy.
			if(FileFunctions.isAndroid11ExternalStorageIssue())
			{
				File geoDatFolderInternal = FileFunctions.getGeoDataFolderInternal();
				FileFunctions.syncFolders(geoDatFolder, geoDatFolderInternal);
				geoDatFolder = geoDatFolderInternal;
			}
			if(geoDatFolder == null)
			{
				Log.e("jmt","CSTransLib getGeoDataFolder returns null!");
				return;
			}

			String s = geoDatFolder.getAbsolutePath();
			// A trailing "/" is added before the path goes to native code.
			if(!s.endsWith("/"))
			{
				s = s + "/";
			}
			CSTransBase.SetDataPathUtf8(s);

			double epoch = GetDecimalYear();
			CSTransFactory.SetTransformationEpoch(epoch);

			if(!__isHDTPInited)
			{
				CSTransHTDP.Init();
				__isHDTPInited = true;
			}
		}
		catch(UnsatisfiedLinkError ex) {	ex.printStackTrace();	}

		// While the database file is missing the flag stays false, so the whole setup repeats next
		// time.
		if(!FileFunctions.getGeoDataDataBaseFile().exists())
		{
			return;
		}

		__isLibraryLoaded = true;
	}

	public static double GetDecimalYear()
	{
		Calendar calendar2 = Calendar.getInstance();

		double mjd1 = Date2MJD(calendar2.get(Calendar.YEAR), 1, 1);
		double mjd2 = Date2MJD(calendar2.get(Calendar.YEAR) + 1, 1, 1);
		double mjd0 = Date2MJD(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH) + 1, calendar2.get(Calendar.DAY_OF_MONTH));

		// Fraction of the year elapsed at midnight today: for 2 July in a 365-day year, 182 / 365
		// ≈ 0.4986, so the result is the year plus 0.4986.
		double dossier = (mjd0 - mjd1) / (mjd2 - mjd1);
		double epoch = calendar2.get(Calendar.YEAR) + dossier;

		return epoch;
	}

	public static double Date2MJD(int Year, int Month, double Day)
	{
		int y = Year;
		int m = Month;
		double d = Day;

		// January and February count as months 13 and 14 of the previous year, so the leap day
		// falls at the end of the shifted year.
		if (m <= 2)
		{
			y--; m += 12;
		}

		int intY = 153 * m - 457;
		intY = (intY / 5);

		// Integer division applies to y/4, y/100 and y/400. For 2000-01-01: y = 1999, m = 13,
		// (1989 - 457) / 5 = 306, and 306 + 1 + 729635 + 499 - 19 + 4 - 678882 = 51544.
		double dy = intY + d + 365 * y + y / 4 - y / 100 + y / 400 - 678882;
		return (dy);
	}

	public String createXML(CSID csid1, CSID csid2, CSGUID serialNumber_NULLorEmpty, String paramsSTR)
	{
		// WGS84 is always the base pair, and an empty serial is sent when none is given; the
		// factory is deleted before returning.
		CSVSIDs vsids = CSVSIDs.WGS84();
		File file = FileFunctions.getGeoDataDataBaseFile();
		CSTransFactory factory = new CSTransFactory(file.getAbsolutePath());

		String serial = "";
		if(serialNumber_NULLorEmpty != null)
		{
			serial = serialNumber_NULLorEmpty.guid;
		}

		String xml = factory.fetchTransListUtf8(vsids.cs.csID, vsids.cs.zoneId, vsids.vs.csID, vsids.vs.zoneId, serial, csid1.csID, csid1.zoneId, csid2.csID, csid2.zoneId, serial, paramsSTR);

		factory.delete();
		return  xml;
	}
}
