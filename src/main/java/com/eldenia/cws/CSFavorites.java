/*
 * Keeps an in-memory cache of user coordinate systems keyed by CSGUID. Each system is backed by a
 * ".jcs" XML file in the favorites folder and by a native transformation built from that XML.
 * Lookups try the cache first, then load from disk through setUserCS, setUserCSWithoutCheck,
 * setUserCSFromFile and setUserCSFromXML; the last may ask for a missing grid file first and reads
 * name, GUID, target system, epoch and type with plain string searches. Every map access in this
 * class holds _favoritesMutex, and transformations are released through deleteTransBase when
 * replaced or cleared.
 */
package com.eldenia.cws;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSID;
import com.eldenia.cs.CSVSIDs;
import com.eldenia.cstranslib.CSTransBase;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class CSFavorites
{
	/**
	 * Singleton created lazily by getInstance and dropped by freeInstance.
	 */
	public static CSFavorites _instance = null;
	/**
	 * Shared callback that setUserCSFromXML uses to request a missing grid file; while it is null
	 * the request is skipped and background callers do not wait.
	 */
	public static IDownloadGeoDataBinary _downloadGeoDataBinary = null;

	/**
	 * A distinct String object (not the interned literal), so only code using this field locks on
	 * it; it guards _favorites.
	 */
	public String _favoritesMutex = new String("MutexF");
	/**
	 * Raw map from CSGUID to CSFavorite; only editable systems loaded by setUserCSFromXML are put
	 * here, and it becomes null after clear.
	 */
	public HashMap _favorites = new HashMap();
	/**
	 * Constructing this wrapper immediately tries to load the native libraries and set the data
	 * path.
	 */
	public CSTransLib _cstranslib = new CSTransLib();
	/**
	 * Released by closeFavoritesDB, which clear calls last.
	 */
	public SQLiteDatabase _dbFavorites = null;


	public CSFavorites()	{	}

	/**
	 * Runs clear before dropping the singleton, so the next getInstance builds a new cache and a
	 * new library wrapper.
	 */
	public static synchronized void freeInstance()
	{
		if(_instance != null)
		{
			_instance.clear();
			_instance = null;
		}
	}

	public static CSFavorites getInstance()
	{
		if(_instance == null)
		{
			_instance = new CSFavorites();
		}
		return _instance;
	}

	public static void setDownloadGeoDataBinary(IDownloadGeoDataBinary obj)
	{
		_downloadGeoDataBinary = obj;
	}

	/**
	 * Releases the transformation of each cached favorite, empties the map and the library's
	 * map-file list, then nulls both fields; after this the instance must not be reused, which is
	 * why freeInstance discards it.
	 */
	public void clear()
	{
		synchronized (_favoritesMutex)
		{
			// The null check makes a second clear call do nothing but null the fields again.
			if(_favorites != null && _cstranslib != null)
			{
				for(Object o : _favorites.values())
				{
					CSFavorite f = (CSFavorite)o;
					deleteFavorite(f);
				}
				_favorites.clear();
				_cstranslib.clear();
			}
			_favorites = null;
			_cstranslib = null;
		}

		closeFavoritesDB();
	}

	/**
	 * Always returns true; a second call finds the field null and returns early.
	 */
	public boolean closeFavoritesDB()
	{
		if(_dbFavorites == null)
		{
			return true;
		}

		_dbFavorites.close();
		_dbFavorites = null;

		return true;
	}

	/**
	 * Returns null when the native library is unavailable (the link error is printed and
	 * swallowed) or when the XML is null or empty; the caller owns the result and releases it with
	 * deleteTransBase.
	 */
	public CSTransBase createTransBase(String xml)
	{
		CSTransBase trans = null;
		try
		{
			trans = _cstranslib.createTransBaseByXML(xml);
		}
		catch (UnsatisfiedLinkError ex)
		{
			ex.printStackTrace();
		}
		return trans;
	}

	/**
	 * Deletes "<guid>.jcs" and releases the cached favorite's transformation; the entry stays in
	 * the map with a null transformation. Returns true only when the file existed, was deleted and
	 * a favorite was found.
	 */
	public boolean deleteCSFileInFavorites(CSGUID SerialNumber)
	{
		File folder = FileFunctions.getCSFavoritesFolder();
		if(folder == null)
		{
			return false;
		}

		File f = new File(folder,  SerialNumber.toString() + ".jcs");
		boolean successDelete = false;
		if(f.exists())
		{
			successDelete = FileFunctions.deleteFile(f);
		}

		// The file is removed before the lookup, so it is gone even when the favorite was never
		// cached.
		CSFavorite favorite = findCSFavorite(SerialNumber);
		if(favorite == null)
		{
			return false;
		}
		deleteFavorite(favorite);
		return successDelete;
	}



	/**
	 * Clears the field before destroying, so the favorite never holds a destroyed transformation.
	 */
	public void deleteFavorite(CSFavorite favorite)
	{
		if(favorite == null)
		{
			return;
		}
		CSTransBase transformation = favorite.transformation;
		favorite.transformation = null;
		if(_cstranslib != null && transformation != null)
		{
			deleteTransBase(transformation);
		}
	}

	public void deleteTransBase(CSTransBase trans)
	{
		if(_cstranslib != null && trans != null)
		{
			_cstranslib.DeleteTransBase(trans);
		}
	}

	public CSFavorite findCSFavorite(CSGUID csid)
	{
		// Null and both WGS84 GUIDs resolve to the built-in WGS84 favorite without touching the
		// map; any other id not cached gives null.
		if(csid == null || csid.equals(CSFavorite.WGS84GUID()) || csid.equals(CSFavorite.WGS84GUIDOld()))
		{
			return CSFavorite.WGS84();
		}

		synchronized (_favoritesMutex)
		{
			CSFavorite favorite = (CSFavorite) _favorites.get(csid);
			return favorite;
		}
	}

	public CSFavorite findOrAddCSFavorite(CSGUID csid)
	{
		CSFavorite favorite = findCSFavorite(csid);
		if(favorite != null)
		{
			return favorite;
		}

		// If CSFavorite was not found, try to load it from the favorites folder
		return setUserCS(csid);
	}

	/**
	 * Only pairs with WGS84 on one side resolve. Example: source WGS84, target X gives FORWARD and
	 * searches X; source X, target WGS84 gives INVERSE and searches X; two non-WGS84 ids give NO
	 * and null; equal ids, including two nulls, return null at once.
	 */
	public CSTransformationWithOrder findTransformation(CSGUID sourceCSGUID, CSGUID targetCSGUID)
	{
		CSGUID csid1 = sourceCSGUID;
		CSGUID csid2 = targetCSGUID;
		if(csid1 == null){	csid1 = CSFavorite.WGS84GUID();	}
		if(csid2 == null){	csid2 = CSFavorite.WGS84GUID();	}

		if (csid1.equals(csid2))
		{
			return null;
		}

		CSTransformationWithOrder.TransformationOrder transformationOrder = CSTransformationWithOrder.TransformationOrder.NO;

		if (csid1.equals(CSFavorite.WGS84GUID()) || csid1.equals(CSFavorite.WGS84GUIDOld()))
		{
			transformationOrder = CSTransformationWithOrder.TransformationOrder.FORWARD;
		}

		// This test overrides FORWARD, and when the target is not WGS84 the target becomes the
		// system to search.
		if (csid2.equals(CSFavorite.WGS84GUID()) || csid2.equals(CSFavorite.WGS84GUIDOld()))
		{
			transformationOrder = CSTransformationWithOrder.TransformationOrder.INVERSE;
		}
		else
		{
			csid1 = csid2;
		}

		if (transformationOrder == CSTransformationWithOrder.TransformationOrder.NO)
		{
			return null;
		}

		// Scans values by f.csid; the result wraps the cached transformation itself, so it becomes
		// invalid once that favorite is released.
		synchronized (_favoritesMutex)
		{
			for(Object o : _favorites.values())
			{
				CSFavorite f = (CSFavorite)o;
				if (f != null && f.csid != null && f.csid.equals(csid1))
				{
				   return new CSTransformationWithOrder(f.transformation, transformationOrder, f.targetTime);
				}
			}
		}

		return null;
	}

	/**
	 * Returns null when the library wrapper is gone or the file is null; an unreadable file gives
	 * "" from readFile.
	 */
	public String getFileXML(File file)
	{
		if (_cstranslib == null || file == null)
		{
			return null;
		}

		String xml = readFile(file);
		if(xml == null)
		{
			return null;
		}
		// Rewrites a zero scale factor attribute to 1.0; the pattern includes the closing quote
		// and trailing space, so only that exact spelling changes.
		xml = xml.replace("PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN=\"0.0\" ", "PAR_SCALE_FACTOR_AT_NATURAL_ORIGIN=\"1.0\" ");
		return xml;
	}

	/**
	 * WGS84 is always first; each ".jcs" file (case-insensitive) adds a CSGUID built from the
	 * file, except one equal to WGS84, which would repeat the first entry.
	 */
	public ArrayList getUserCSIDs()
	{
		ArrayList userCSIDs = new ArrayList();
		userCSIDs.add(CSFavorite.WGS84GUID());
		File folder = FileFunctions.getCSFavoritesFolder();
		if(folder == null || !folder.isDirectory())
		{
			return userCSIDs;
		}

		File[] files = FileFunctions.listFiles(folder);
		if(files != null)
		{
			for(File file : files)
			{
				if (file == null)
				{
					continue;
				}
				String fileName = file.getName().toLowerCase();
				if (!fileName.endsWith(".jcs"))
				{
					continue;
				}
				CSGUID csid = new CSGUID(file);
				if(!csid.equals(CSFavorite.WGS84GUID()))
				{
					userCSIDs.add(csid);
				}
			}
		}
		return userCSIDs;
	}

	/**
	 * Loads each listed system from disk when not cached; ids whose file cannot be loaded are left
	 * out.
	 */
	public ArrayList getUserCSList()
	{
		ArrayList list = new ArrayList();
		ArrayList userCSIDs = getUserCSIDs();

		for(Object obj : userCSIDs)
		{
			CSGUID csid = (CSGUID)obj;
			CSFavorite favorite = findOrAddCSFavorite(csid);
			if(favorite != null)
			{
				CS cs = favorite.toCS();
				list.add(cs);
			}
		}
		return list;
	}

	public String readFile(File file)
	{
		// NUL characters are stripped, and a failed read yields "" instead of null.
		String xml = TextFile.readFileString(file);
		if(xml != null)
		{
			xml = xml.replace("\0", "");
		}
		else
		{
			xml = "";
		}
		return xml;
	}

	/**
	 * Overwrites any existing file and reports saveTextFile's result; the cache is not updated
	 * here.
	 */
	public boolean saveCSFileToFavorites(String serialNumber, String xmltext)
	{
		File folder = FileFunctions.getCSFavoritesFolder();
		if(folder == null)
		{
			return false;
		}

		File f = new File(folder,  serialNumber + ".jcs");
		if(f.exists())
		{
			FileFunctions.deleteFile(f);
		}

		return TextFile.saveTextFile(f, xmltext);
	}

	public CSFavorite setUserCS(CSGUID csid)
	{
		CSFavorite favorite = findCSFavorite(csid);
		if(favorite != null)
		{
			return favorite;
		}

		// A null csid never reaches here, because findCSFavorite already returned WGS84 for it.
		if(csid.equals(CSFavorite.WGS84GUID()) || csid.equals(CSFavorite.WGS84GUIDOld()))
		{
			return CSFavorite.WGS84();
		}

		favorite = setUserCSWithoutCheck(csid);
		return favorite;
	}

	public CSFavorite setUserCSFromFile(File file)
	{
		// Null file or empty XML yields the WGS84 favorite rather than null.
		CSGUID csid = new CSGUID(CSGUID.WGS84GUID());
		String fileXML = null;

		if (file != null)
		{
			// The file name without ".jcs" becomes the id, and the system is loaded as editable,
			// so it is cached.
			csid = new CSGUID(file.getName().replace(".jcs", ""));
			fileXML = getFileXML(file);
		}

		if (fileXML != null && fileXML.length() > 0)
		{
			return setUserCSFromXML(fileXML, csid, true);
		}

		return CSFavorite.WGS84();
	}

	/**
	 * Loads a system from XML. Editable loads reuse the cached favorite, updating it in place and
	 * releasing its old transformation; non-editable loads return a new favorite that is not
	 * stored, so the caller owns its transformation. Returns null when the transformation cannot
	 * be built.
	 */
	public CSFavorite setUserCSFromXML(final String xml, final CSGUID csid, boolean isEditable)
	{
		final String fileNameToDownload = CSFavorites.checkXMLForBinaryFile(xml);
		if(fileNameToDownload != null && fileNameToDownload.length() > 0)
		{
			final String __fileNameToDownload = fileNameToDownload;
			// On the main thread the request is made directly and loading continues without
			// waiting; blocking here would stall the thread that must handle the request.
			if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper())
			{
				if(_downloadGeoDataBinary != null)
				{
					_downloadGeoDataBinary.askDownloadGeoDataBinary(__fileNameToDownload, csid);
				}

			}
			else
			{
				// From a background thread the request is posted to the main thread, then this
				// thread waits on the callback's mutex for the download.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run()
					{
						if (_downloadGeoDataBinary != null)
						{
							_downloadGeoDataBinary.askDownloadGeoDataBinary(__fileNameToDownload, csid);
						}
					}
				});

				if(_downloadGeoDataBinary != null)
				{
					String lockObject = _downloadGeoDataBinary.getWaitMutex();
					if (lockObject != null)
					{
						synchronized (lockObject)
						{
							try
							{
								// 10 * 60 * 1000 = 600000 ms, ten minutes; loading continues
								// whether notified, timed out or interrupted.
								lockObject.wait(10 * 60 * 1000);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}

		// Built before taking the lock; a null result leaves the cache untouched.
		CSTransBase transBase = createTransBase(xml);
		if(transBase == null)
		{
			return null;
		}

		CSFavorite favorite = null;
		CSFavorite existingFavorite = null;
		CSTransBase deleteTransBase = null;
		synchronized (_favoritesMutex)
		{
			if(isEditable)
			{
				existingFavorite = (CSFavorite) _favorites.get(csid);
			}
			if (existingFavorite != null)
			{
				deleteTransBase = existingFavorite.transformation;
				favorite = existingFavorite;
			}

			if (favorite == null)
			{
				favorite = new CSFavorite();
			}

			favorite.csid = csid;
			favorite.name = extractName(xml);
			if(favorite.name == null || favorite.name.length() == 0)
			{
				// Falls back to the id's string when the XML has no usable name.
				favorite.name = csid.toString();
			}
			favorite.guid = extractGuid(xml);
			favorite.sourcecs = extractSourceCS(xml);
			favorite.targetcs = extractTargetCS(xml);
			favorite.targetTime = extractEpoch(xml);
			favorite.type = extractType(xml, favorite.targetcs);
			favorite.xml = xml;
			favorite.transformation = transBase;

			// Only new editable favorites are inserted; an existing one is already in the map
			// under the same key.
			if(existingFavorite == null && isEditable)
			{
				_favorites.put(favorite.csid, favorite);
			}

			// The old transformation is destroyed after the new one is assigned, so the favorite
			// never points at a destroyed object.
			if(deleteTransBase != null)
			{
				deleteTransBase(deleteTransBase);
			}
		}
		return  favorite;
	}

	public CSFavorite setUserCSWithoutCheck(CSGUID csid)
	{
		// Returns null for a null id or when "<guid>.jcs" does not exist.
		if(csid == null)
		{
			return null;
		}

		File folder = FileFunctions.getCSFavoritesFolder();
		File file = new File(folder,  csid.guid + ".jcs");
		if(!file.exists())
		{
			return null;
		}
		CSFavorite favorite = setUserCSFromFile(file);
		return favorite;
	}




	//--------------------------------------------------------------------
	// Utilities: Extract

	public static String extractName(String xml)
	{
		// Takes the text of the first "<name>" after the CoordSys tag; for example "<CoordSys
		// guid=\"{..}\"><name>Zone 5</name>" gives "Zone 5". Returns null when the tag or name is
		// missing.
		int openIndex = xml.indexOf("<CoordSys guid=\"");
		if(openIndex == -1)
		{
			return null;
		}

		int tagStart = "<name>".length();
		int nameStart =  xml.indexOf("<name>", openIndex);
		int nameEnd =  xml.indexOf("</name>");
		if(nameStart == -1 || nameEnd == -1 || nameEnd <= nameStart)
		{
			return null;
		}
		String name = xml.substring(nameStart + tagStart, nameEnd);
		return name;
	}

	public static UUID extractGuid(String xml)
	{
		// Start (GUID)
		int tagStart = "<CoordSys guid=\"".length();
		// Reads the quoted value after the CoordSys tag and strips braces, so
		// "{123e4567-e89b-12d3-a456-426614174000}" parses as that UUID; a missing tag or bad text
		// gives null.
		int openindex = xml.indexOf("<CoordSys guid=\"");
		if(openindex == -1)
		{
			return null;
		}
		int guidStart = openindex + tagStart;
		int guidEnd = xml.indexOf("\"", guidStart);
		if(guidEnd == -1)
		{
			return null;
		}

		String guidString = xml.substring(guidStart, guidEnd);
		guidString = guidString.replace("{", "");
		guidString = guidString.replace("}", "");

		UUID guid;
		try
		{
			guid = UUID.fromString(guidString);
		}
		catch (Exception ex)
		{
			guid = null;
		}
		return guid;
	}

	/// <summary>
	/// Derives the coordinate system type from the prefix of the coordinate system ID
	/// </summary>
	public static CS.CSType cstype(CSVSIDs csvsids)
	{
		// A missing id defaults to GEODETIC; prefixes are matched anywhere in the id, in the order
		// G, E, P, L, so "CSP_UTM" gives GRID, and an id with none of them also gives GRID.
		if(csvsids == null || csvsids.cs == null || csvsids.cs.csID == null || csvsids.cs.csID.length() == 0)
		{
			return CS.CSType.GEODETIC;
		}
		if(csvsids.cs.csID.indexOf("CSG_") != -1)
		{
			return CS.CSType.GEODETIC;
		}
		else if(csvsids.cs.csID.indexOf("CSE_") != -1)
		{
			return CS.CSType.ECEF;
		}
		else if(csvsids.cs.csID.indexOf("CSP_") != -1)
		{
			return CS.CSType.GRID;
		}
		else if(csvsids.cs.csID.indexOf("CSL_") != -1)
		{
			return CS.CSType.LOCAL;
		}
		return CS.CSType.GRID;
	}



	public static CSVSIDs extractSourceCS(String xml)
	{
		// The source is always WGS84, whatever the XML says.
		return CSVSIDs.WGS84();
	}

	public static CSVSIDs extractTargetCS(String xml)
	{
		// Missing attributes become "", since extractXmlValue never returns null.
		String targetcs = extractXmlValue(xml, "TARGET_COORDINATE_SYSTEM_ID=\"", "\"");
		String targetzn = extractXmlValue(xml, "TARGET_COORDINATE_SYSTEM_ZN=\"", "\"");
		String targetvs = extractXmlValue(xml, "TARGET_VERTICAL_SYSTEM_ID=\"", "\"");
		String targetgeoid = extractXmlValue(xml, "TARGET_VERTICAL_SYSTEM_ZN=\"", "\"");

		CSVSIDs targetCSVSIDs = new CSVSIDs();
		targetCSVSIDs.cs = new CSID(targetcs, targetzn);
		targetCSVSIDs.vs = new CSID(targetvs, targetgeoid);
		return  targetCSVSIDs;
	}

	public static CS.CSType extractType(String xml, CSVSIDs targetcs)
	{
		// An explicit "<type>" tag, trimmed and matched case-insensitively, wins; a missing or
		// unknown value falls back to cstype on the target id.
		int openindex = xml.indexOf("<type>");
		int closeindex = -1;
		if (openindex != -1)
		{
			openindex += "<type>".length();
			closeindex = xml.indexOf("</type>", openindex);
			if (closeindex != -1)
			{
				String type = xml.substring(openindex, closeindex).trim();
				type = type.toUpperCase();
				if (type.equals("ECEF"))
				{
					return CS.CSType.ECEF;
				}
				else if (type.equals("GEODETIC"))
				{
					return CS.CSType.GEODETIC;
				}
				else if (type.equals("GRID"))
				{
					return CS.CSType.GRID;
				}
				else if (type.equals("LOCAL"))
				{
					return CS.CSType.LOCAL;
				}
			}
		}
		return cstype(targetcs);
	}

	public static double extractEpoch(String xml)
	{
		// A comma is accepted as the decimal separator, so EPOCH="2010,5" gives 2010.5; a missing
		// or unparsable value gives the current decimal year.
		String epochFalseSTR = extractXmlValue(xml, "EPOCH=\"", "\"").trim();
		if(epochFalseSTR != null && epochFalseSTR.length() > 0)
		{
			double epochFalse;
			try
			{
				epochFalse = Double.parseDouble(epochFalseSTR.replace(",", "."));
				return epochFalse;
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		return CSTransLib.GetDecimalYear();
	}

	public static String extractXmlValue(String xml, String fromItem, String toItem)
	{
		// Returns the text between the first fromItem and the next toItem after it, or "" when
		// either is missing; for example fromItem "EPOCH=\"" and toItem "\"" on "a
		// EPOCH=\"2015.0\" b" give "2015.0".
		int intFrom = xml.indexOf(fromItem);
		int intTo = xml.indexOf(toItem, intFrom + fromItem.length());
		String selectedName = "";
		if ((intFrom != -1) && (intTo != -1) && (intTo > intFrom))
		{
			selectedName = xml.substring(intFrom + fromItem.length(), intTo);
			return selectedName;
		}
		return selectedName;
	}

	public static String findXMLPattern(String xml, String patternString)
	{
		// Returns the file name from the attribute when that file is absent from the geodata
		// folder (the internal one when isAndroid11ExternalStorageIssue holds); returns ""
		// otherwise.
		int pos0 = xml.indexOf(patternString);
		if(pos0 > 0)
		{
			int pos = xml.indexOf("\"", pos0 + patternString.length());
			if(pos > 0 && pos > pos0 + patternString.length())
			{
				String file = xml.substring(pos0 + patternString.length(), pos);

				File path = FileFunctions.getGeoDataFolderExternal();

				if(FileFunctions.isAndroid11ExternalStorageIssue())
				{
					path = FileFunctions.getGeoDataFolderInternal();
				}

				File f = new File(path, file);
				if(!f.exists())
				{
					return file;
				}
				else
				{
					// A small file holds the name of the actual binary file
					if(f.length() < 256)
					{
						String file2 = TextFile.readFileString(f);
						file2 = file2.replace("\r", "").replace("\n", "");
						// The redirected name is always looked up in the internal folder, and is
						// returned only when that file is missing.
						File f2 = new File(FileFunctions.getGeoDataFolderInternal(), file2);
						if(!f2.exists())
						{
							return file2;
						}
					}
				}
			}
		}

		return "";
	}

	public static String checkXMLForBinaryFile(String xml)
	{
		// Checks the geoid model, latitude/longitude difference and easting/northing difference
		// attributes in that order and returns the first missing file's name, or "" when none is
		// missing.
		String file = findXMLPattern(xml, "PAR_GEOID_MODEL_FILE=\"");
		if(file != null && file.length() > 0)
		{
			return file;
		}

		file = findXMLPattern(xml, "PAR_LATITUDE_AND_LONGITUDE_DIFFERENCE_FILE=\"");
		if(file != null && file.length() > 0)
		{
			return file;
		}

		file = findXMLPattern(xml, "PAR_EASTING_AND_NORTHING_DIFFERENCE_FILE=\"");
		if(file != null && file.length() > 0)
		{
			return file;
		}
		return "";
	}
}
