/*
 * Keeps named point catalogs on disk and holds the current one in memory. Each catalog is a folder
 * "<name>.catalog" that holds points.txt (name, three coordinate strings, code and comment per
 * line), times.txt (name and time per line), boundary.txt, cataloginfo.txt and a .jcs
 * coordinate-system file. A lazily created shared instance holds the current catalog's point list,
 * its ConvertAndFormat and a WGS84 Boundary. loadCurrentCatalog fills these through loadCatalog;
 * addPoint appends to both the list and the files, and saveCatalogPoints rewrites the files from
 * the list after renaming the old points file to a backup. The current catalog name and view mode
 * persist in Catalog.ini, which the constructor reads before selecting, and possibly creating and
 * loading, that catalog.
 */
package com.eldenia.catalog;

import android.util.Log;

import com.eldenia.cs.AddToCatalog;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.fortmats.LatLonFormat;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.BoundaryFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Catalogs implements AddToCatalog
{
	/**
	 * Created on first getInstance call under the class lock; freeInstance clears it, so the next
	 * getInstance builds a new instance and re-reads Catalog.ini.
	 */
	public volatile static Catalogs _instance = null;

	/**
	 * Points of the current catalog in file order; getPoint, addPoint and saveCatalogPoints set
	 * each point's _dbid to its index in this list.
	 */
	public List<CatalogPoint> _points;
	/**
	 * Coordinate system and formatting of the current catalog; addPoint and saveCatalogPoints call
	 * toWGS84 on it directly, so loadCurrentCatalog must have set it before they run.
	 */
	public ConvertAndFormat _catalog_cws;
	public String _catalog_name;
	/**
	 * WGS84 extent of the current points: saveCatalogPoints rebuilds it from scratch and addPoint
	 * extends it one point at a time.
	 */
	public Boundary _boundary;
	public boolean _isViewAsText = false;
	public boolean _isInSelectMode = false;
	/**
	 * When true, setCurrentCatalogName saves the points before switching catalogs;
	 * saveCatalogPoints resets it.
	 */
	public boolean _isChanged = false;

	/**
	 * Catalog name to Integer point count, filled by loadCatalogPoints, saveCatalogPoints and
	 * addPoint and read by getCatalogPointCount.
	 */
	public Map _catalogPointCounts = new HashMap();

	public Catalogs()
	{
		// Construction touches disk: it reads Catalog.ini and selects the stored catalog, which
		// can create that catalog's folder and load its points.
		loadSettingsFromFile();
	}

	public synchronized static Catalogs getInstance()
	{
		if (_instance == null)
		{
			_instance = new Catalogs();
		}

		return _instance;
	}

	public synchronized static void freeInstance()
	{
		_instance = null;
	}

	@Override
	public String getCurrentCatalogName()
	{
		// With no name set, the first enumerated catalog is taken; enumerateCatalogNames creates
		// "Catalog1" when it finds none, so its list is never empty.
		if (_catalog_name == null || _catalog_name.length() == 0)
		{
			ArrayList names = enumerateCatalogNames();
			if (names != null && names.size() > 0)
				_catalog_name = (String) names.get(0);
		}
		return _catalog_name;
	}

	public boolean checkCatalogName()
	{
		// Only null counts as missing here; an empty name passes.
		if (_catalog_name != null) return true;

		// setCurrentCatalogName creates "Catalog1" with WGS84 if it is absent and loads it as the
		// current catalog.
		setCurrentCatalogName("Catalog1");

		if (_catalog_name != null) return true;
		else return false;
	}

	public File getCatalogCSFileName(String catalogName)
	{
		// Returns the first name in listing order that ends in ".jcs", compared
		// case-insensitively, so "Local.JCS" matches; it returns null when the name is empty or no
		// such file exists.
		if (catalogName == null || catalogName.length() == 0) return null;

		File catalogFolder = FileFunctions.getCatalogFolder(catalogName);
		if (catalogFolder == null) return null;

		String files[] = FileFunctions.list(catalogFolder);
		if (files == null) return null;

		for (String fn : files)
		{
			if (fn == null) continue;

			if (fn.toLowerCase().endsWith(".jcs"))
			{
				return new File(catalogFolder, fn);
			}
		}
		return null;
	}

	public File getCatalogFileName(String catalogName)
	{
		File catalogFolder = FileFunctions.getCatalogFolder(catalogName);
		if (catalogFolder == null) return null;

		return new File(catalogFolder, "points.txt");
	}

	public File getCatalogTimeFileName(String catalogName)
	{
		File catalogFolder = FileFunctions.getCatalogFolder(catalogName);
		if (catalogFolder == null) return null;

		return new File(catalogFolder, "times.txt");
	}

	public File getCatalogBoundaryFileName(String catalogName)
	{
		File catalogFolder = FileFunctions.getCatalogFolder(catalogName);
		if (catalogFolder == null) return null;

		return new File(catalogFolder, "boundary.txt");
	}

	/**
	 * Calls checkCatalogName first, which can select and load a default current catalog as a side
	 * effect, even though the path built is for the catalogName argument.
	 */
	public File getCatalogInfoFileName(String catalogName)
	{
		if (!checkCatalogName()) return null;

		File catalogFolder = FileFunctions.getCatalogFolder(catalogName);
		if (catalogFolder == null) return null;

		return new File(catalogFolder, "cataloginfo.txt");
	}

	public File getCurrentCatalogFileName()
	{
		if (!checkCatalogName()) return null;

		return getCatalogFileName(_catalog_name);
	}

	public File getCurrentCatalogTimeFileName()
	{
		if (!checkCatalogName()) return null;

		return getCatalogTimeFileName(_catalog_name);
	}

	public File getCurrentCatalogBoundaryFileName()
	{
		if (!checkCatalogName()) return null;

		return getCatalogBoundaryFileName(_catalog_name);
	}

	/**
	 * True only when the catalogs folder, the "<name>.catalog" subfolder and its points.txt all
	 * exist.
	 */
	public boolean isCatalogExist(String catalogName)
	{
		File catalogsFolder = FileFunctions.getCatalogsFolder();
		if (catalogsFolder == null)
			return false;

		if (!catalogsFolder.exists())
			return false;

		File catalogFolder = FileFunctions.makeSubfolder(catalogsFolder, catalogName + ".catalog");
		if (catalogFolder == null || !catalogFolder.exists())
			return false;

		File catalogFile = new File(catalogFolder, "points.txt");
		if (!catalogFile.exists())
			return false;

		return true;
	}

	/**
	 * Parses points.txt into CatalogPoints and extends boundary with each one that converts to
	 * WGS84. For example, the line "P1,10.5,20.25,100,TREE,oak" gives name P1, three coordinate
	 * strings, code TREE and description "oak". Fields past the sixth are ignored, and lines with
	 * fewer than four fields are dropped. A point with unparseable or NaN coordinates is still
	 * listed, but without coordinates, and it gets no time. A point that fails WGS84 conversion is
	 * listed too, but it is left out of both the boundary and the time lookup.
	 */
	public ArrayList loadCatalogPoints(String catalogName, ConvertAndFormat cws, Boundary boundary)
	{
		ArrayList points = new ArrayList();
		File filename = getCatalogFileName(catalogName);
		if (filename == null || !filename.exists()) 
			return points;

		// The catalog's own coordinate-system id tells stringsToCoordinate how to read the three
		// text fields.
		CSGUID rcs = cws.getCWS().csid;

		// Name-to-point lookup for the times pass; with duplicate names the later point replaces
		// the earlier one, so the time goes to the later point only.
		Map<String, CatalogPoint> pointsMap = new HashMap<String, CatalogPoint>();
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(filename)));
			String line;

			while ((line = in.readLine()) != null)
			{
				String[] str = line.split("\\,");
				if (str == null || str.length <= 0)
					continue;

				CatalogPoint catPoint = new CatalogPoint();
				catPoint.name = str[0];
				if (str.length > 3)
				{
					String[] strCoord = new String[3];
					strCoord[0] = str[1];
					strCoord[1] = str[2];
					strCoord[2] = str[3];

					Coordinate crd = cws.stringsToCoordinate(strCoord, rcs);
					boolean coordinatesOK = true;
					if (crd == null || crd.c == null || crd.c.length < 3 || Double.isNaN(crd.c[0]) || Double.isNaN(crd.c[1]) || Double.isNaN(crd.c[2]))
						coordinatesOK = false;
					else
					{
						Coordinate crd84 = crd.clone();
						cws.toWGS84(crd84);
					}

					if (coordinatesOK)
					{
						catPoint.setCoordinates(crd);
						Coordinate wgs84 = crd.clone();
						if (cws.toWGS84(wgs84))
						{
							boundary.addPoint(wgs84.lat(), wgs84.lon(), wgs84.alt());
							pointsMap.put(catPoint.name, catPoint);
						}
					}

					catPoint.setCode(str.length > 4 ? str[4] : "");
					catPoint.setDescription(str.length > 5 ? str[5] : "");

					// _dbid equals the point's index in the returned list.
					catPoint._dbid = points.size();
					points.add(catPoint);
				}
			}
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// load time
		File fnameTxt = getCatalogTimeFileName(catalogName);
		if (fnameTxt != null && fnameTxt.exists())
		{
			try
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(fnameTxt)));
				String line;

				while ((line = in.readLine()) != null)
				{
					String[] str = line.split("\\,");
					if (str == null || str.length <= 0)
						continue;

					CatalogPoint point = pointsMap.get(str[0]);
					if (point != null)
					{
						String sTime = str[1];
						try
						{
							double time = Double.parseDouble(sTime);
							if (time != 0 && ! Double.isNaN(time))
							{
								Coordinate crd =  point.getCoordinate();
								crd.setTime(time);
							}
						}
						catch (NumberFormatException exc)
						{}
					}
				}
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// end of time
		updateCatalogCounts(catalogName, points.size());
		return points;
	}

	/**
	 * A catalog name is the name of any folder that holds points.txt, with ".catalog" removed.
	 */
	public ArrayList enumerateCatalogNames()
	{
		ArrayList catalog_names = new ArrayList();

		File catalogFolder = FileFunctions.getCatalogsFolder();
		if (catalogFolder != null)
		{
			String[] catalogFolderNames = FileFunctions.list(catalogFolder);

			for (String folderName : catalogFolderNames)
			{
				if (folderName == null) continue;

				File catalogSubFolder = new File(catalogFolder, folderName);

				File catalogFileName = new File(catalogSubFolder, "points.txt");

				if (catalogFileName.exists())
				{
					String catalogName = folderName.replace(".catalog", "");
					catalog_names.add(catalogName);
				}
			}
		}


		// With no catalogs found, this creates "Catalog1" in the global coordinate system, or in
		// WGS84 when there is none, and makes it current. addCatalog also replaces _points.
		if (catalog_names.size() == 0)
		{
			String CATALOG_NAME_1 = "Catalog1";

			_catalog_name = CATALOG_NAME_1;
			CSFavorite cws = ConvertAndFormat.getInstance().getCWS();
			if (cws == null) cws = CSFavorite.WGS84();
			addCatalog (CATALOG_NAME_1, cws);
			catalog_names.add(CATALOG_NAME_1);
		}

		return catalog_names;
	}

	/**
	 * Builds a CatalogInfo for each folder whose name contains ".catalog" after its first
	 * character and that holds points.txt; indexOf <= 0 skips both names without the suffix and
	 * names that start with it.
	 */
	public ArrayList enumerateCatalogs()
	{
		ArrayList catalogs = new ArrayList();

		File catalogFolder = FileFunctions.getCatalogsFolder();
		if (catalogFolder == null) return catalogs;

		File[] catalogFolderNames = FileFunctions.listFiles(catalogFolder);
		if (catalogFolderNames != null)
		{
			for (File folder : catalogFolderNames)
			{
				String folderName = "";
				if (folder != null)
					folderName = folder.getName();

				if (folderName.indexOf(".catalog") <= 0) continue;

				File catalogSubFolder = new File(catalogFolder, folderName);

				File catalogFileName = new File(catalogSubFolder, "points.txt");
				File catalogBoundaryFile = new File(catalogSubFolder, "boundary.txt");

				if (catalogFileName.exists())
				{
					CatalogInfo catInfo = new CatalogInfo();
					catInfo.name = folderName.replace(".catalog", "");
					catInfo.filesize = catalogFileName.length();
					final long JAVAD_EPOCH = 946684800L;
					// Converts milliseconds to seconds and subtracts the constant offset; for
					// example, lastModified 1,000,000,000,000 ms gives 1,000,000,000 s, and minus
					// 946684800 that is "53315200".
					catInfo.filetime = "" + (catalogFileName.lastModified()/1000 - JAVAD_EPOCH);
					catInfo.selected = true;
					catInfo.cs = findCS(catalogSubFolder);
					catInfo.boundary = BoundaryFile.loadBoundaryFromFile(catalogBoundaryFile);
					catalogs.add(catInfo);
				}
			}
		}


		// Same fallback as enumerateCatalogNames, except that the global coordinate system is used
		// as it is for the new catalog's cs.
		if (catalogs.size() == 0)
		{
			String CATALOG_NAME_1 = "Catalog1";

			_catalog_name = CATALOG_NAME_1;
			CSFavorite cws = ConvertAndFormat.getInstance().getCWS();
			addCatalog (CATALOG_NAME_1, cws);
			CatalogInfo catInfo = new CatalogInfo();
			catInfo.name = CATALOG_NAME_1;
			catInfo.cs = cws.csid;
			catalogs.add(catInfo);
		}

		return catalogs;
	}

	public String notNullString(String s)
	{
		if (s == null) return "";
		return s;
	}

	/**
	 * Writes the [Catalog] section that loadCatalogConvertAndFormat reads back; the LatLonFormat
	 * and LatLonSigns keys are written only when a format exists, and the loader then defaults
	 * them to 1 and 5.
	 */
	public boolean saveCatalogSettings(String catalogName, ConvertAndFormat pcws)
	{
		File catalogInfoFileName = getCatalogInfoFileName(catalogName);

		String sAll = "[Catalog]\n";
		sAll += "CatalogName=" + catalogName + "\n";
		sAll += "MeasureUnits=" + pcws.getMeasureUnit().name + "\n";


		if (pcws.getLatLonFormat() != null)
		{
			sAll += "LatLonFormat=" + pcws.getLatLonFormat().getFormatAsInt() + "\n";
			sAll += "LatLonSigns=" + pcws.getLatLonFormat().decimal_signs + "\n";

		}

		sAll += "\n";

		return TextFile.saveTextFile(catalogInfoFileName, sAll);
	}

	/**
	 * Persisted at once, together with the current name, in Catalog.ini.
	 */
	public void setCatalogViewAs(boolean viewAsText)
	{
		_isViewAsText = viewAsText;
		saveSettingsToIniFile();
	}

	public boolean getCatalogViewAs()
	{
		return _isViewAsText;
	}

	/**
	 * Loaded on first use from the current catalog's .jcs and cataloginfo.txt files.
	 */
	public ConvertAndFormat getCatalogConvertAndFormat()
	{
		if (_catalog_cws == null)
			_catalog_cws = loadCatalogConvertAndFormat(_catalog_name);
		return _catalog_cws;
	}

	/**
	 * Produces the six-field line that loadCatalogPoints parses. It falls back to the global
	 * formatter when no catalog formatter is loaded yet.
	 */
	public String pointToString(CatalogPoint point)
	{
		ConvertAndFormat cws = _catalog_cws;
		if (cws == null)
			cws = ConvertAndFormat.getInstance();

		String[] strCoord = cws.coordinateToStrings(point.getCoordinate());
		return point.name + "," + strCoord[0] + "," + strCoord[1] + "," + strCoord[2] + "," + point.getCode() + "," + point.getComment();
	}

	/**
	 * Produces the "name,time" line that the times pass of loadCatalogPoints reads.
	 */
	public String timeToString(CatalogPoint point)
	{
		String s = point.name + "," + point.getCoordinate().time();
		return s;
	}

	/**
	 * Loads lazily; the result stays null if the current catalog has no points.txt.
	 */
	public List<CatalogPoint> getCatalogPoints()
	{
		if (_points == null)
			loadCurrentCatalog();
		return _points;
	}

	/**
	 * Linear search for the first point with this name; as a side effect it resets that point's
	 * _dbid to its index. Requires _points to be non-null.
	 */
	public CatalogPoint getPoint(String name)
	{
		for (int i = 0; i < _points.size(); i++)
		{
			CatalogPoint p = (CatalogPoint) _points.get(i);

			if (p.name.equals(name))
			{
				p._dbid = i;
				return p;
			}
		}

		return null;
	}

	/**
	 * Replaces the first point named fullName in memory only and gives the new point that index;
	 * neither the files nor _isChanged are touched, so the caller must save.
	 */
	public boolean updatePoint(String fullName, CatalogPoint point)
	{
		boolean isFound = false;
		for (int i = 0; i < _points.size(); i++)
		{
			CatalogPoint p = (CatalogPoint) _points.get(i);

			if (fullName.equals(p.name))
			{
				isFound = true;
				point._dbid = i;
				_points.set(i, point);
				break;
			}
		}

		return isFound;
	}

	/**
	 * Creates "<name>.catalog" with an empty points.txt and writes the coordinate system's xml
	 * into "<cs name>.jcs". It then resets _points and adds "point1" through addPoint, which
	 * writes to the files of the current catalog name. The result reflects only the points.txt
	 * write.
	 */
	public boolean addCatalog(String catalogName, CSFavorite pcs)
	{
		boolean res = false;
		File catalogsFolder = FileFunctions.getCatalogsFolder();
		if (catalogsFolder == null)
			return false;
	    String catalogFolderName = catalogName + ".catalog";
	    
	    File catalogFolder = FileFunctions.makeSubfolder(catalogsFolder, catalogFolderName);

		File filename = new File(catalogFolder, "points.txt");
		res = TextFile.saveTextFile(filename, "");

		String strCS = pcs.xml;
		String fileCS = pcs.name;
		File fcsName = new File(catalogFolder, fileCS + ".jcs");
		TextFile.saveTextFile(fcsName, strCS);

	    _points = new ArrayList();

		CatalogPoint cpoint = new CatalogPoint();
		cpoint.name = "point1";
		Coordinate pointC = new Coordinate();
		pointC.csid = pcs.csid;
		new Coordinate();
		cpoint.setCoordinates(pointC);
	    addPoint(cpoint);

		return res;
	}

	/**
	 * Renames only the folder; _catalog_name and Catalog.ini keep the old name.
	 */
	public boolean renameCatalog(String oldName, String newName)
	{
		File catalogsFolder = FileFunctions.getCatalogsFolder();
		if (catalogsFolder == null)
			return false;
	    String catalogOldFolderName = oldName + ".catalog";
	    String catalogNewFolderName = newName + ".catalog";

	    File catalogOldFolder = new File(catalogsFolder, catalogOldFolderName);
	    File catalogNewFolder = new File(catalogsFolder, catalogNewFolderName);
	    
	    return FileFunctions.renameFileTo(catalogOldFolder, catalogNewFolder);

	}

	/**
	 * Moves the catalog folder into the deleted-catalogs folder, first removing any earlier
	 * deleted copy with the same name so that the rename can succeed.
	 */
	public boolean deleteCatalog(String catalogName)
	{
		File catalogFolder = FileFunctions.getCatalogFolder(catalogName);
		if (catalogFolder == null) return false;
		
		File deletedCatalogsFolder = FileFunctions.getDeletedCatalogsFolder();
	    File deletedFile = new File(deletedCatalogsFolder, catalogName + ".catalog");
		if (deletedFile.exists())
		{
			try { FileFunctions.deleteFolder(deletedFile); } catch (IOException e) { e.printStackTrace(); }
		}
		return FileFunctions.renameFileTo(catalogFolder, deletedFile);
	}

	/**
	 * Rewrites points.txt and times.txt from _points and rebuilds the boundary. Before writing,
	 * the old points.txt is renamed to points.txt plus a yyyyMMdd_HHmmss stamp plus ".bak";
	 * times.txt is overwritten in place. Points with a null coordinate or a NaN component still
	 * get a _dbid but are left out of the files and the boundary.
	 */
	public boolean saveCatalogPoints()
	{
		_boundary = new Boundary();

		File filename = getCurrentCatalogFileName();
		File timefn = getCurrentCatalogTimeFileName();

		if (filename.exists())
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String date = dateFormat.format(new Date());
			File fileBak = new File(filename.getParent(), filename.getName() + date + ".bak");
			FileFunctions.renameFileTo(filename, fileBak);
		}

		PrintWriter pw = null;
		PrintWriter pwtime = null;
		try
		{
			pw = new PrintWriter(FileFunctions.newFileOutputStream(filename));
		}
		catch (IOException e)
		{
		}
		// The time file is optional; when its path is unknown, only points.txt is written.
		if (timefn != null)
		{
			try
			{
				pwtime = new PrintWriter(FileFunctions.newFileOutputStream(timefn));
			}
			catch (IOException e)
			{
			}
		}

		for (int i = 0; i < _points.size(); i++)
		{
			CatalogPoint point = (CatalogPoint) _points.get(i);
			point._dbid = i;

			Coordinate c = point.getCoordinate();
			if (c == null)
				continue;

			double[] dcoor = c.c;
			if (dcoor == null || dcoor == null 
					|| dcoor.length < 3 || Double.isNaN(dcoor[0]) || Double.isNaN(dcoor[1]) || Double.isNaN(dcoor[2]))
			{
				continue;
			}

			String sLine = pointToString(point);
			String sLineTime = timeToString(point);

			if (pw != null && sLine != null)
			{
				pw.println(sLine);
			}
			if (pwtime != null && sLineTime != null)
			{
				pwtime.println(sLineTime);
			}

			Coordinate c84 = c.clone();
			boolean isOK = _catalog_cws.toWGS84(c84);
			if (isOK)
			{
				_boundary.addPoint(c84.lat(), c84.lon(), c84.alt());
			}
		}

		if (pw != null)
			pw.close();
		if (pwtime != null)
			pwtime.close();
		
		// Written after the loop so that the file holds the boundary of every point that converted
		// to WGS84.
		saveBoundaryToFile();

		updateCatalogCounts (getCurrentCatalogName(), _points.size());
		_isChanged = false;

		return true;
	}

	/**
	 * Returns false when there is no current boundary path or no boundary yet.
	 */
	public boolean saveBoundaryToFile()
	{
		File filename = getCurrentCatalogBoundaryFileName();
		if (filename == null || _boundary == null)
			return false;
		
		return BoundaryFile.saveBoundaryToFile (_boundary, filename);
	}
	
	/**
	 * Adds a point to the current catalog. A point with a null coordinate or a NaN component is
	 * rejected before anything changes. The point is added to the list, the boundary is extended,
	 * and one line is appended to points.txt, plus one to times.txt when the time is nonzero. The
	 * returned value reflects the last file write attempted.
	 */
	public boolean addPoint(CatalogPoint point)
	{
		boolean success = false;

		if (point == null) 
			return false;

		Coordinate c = point.getCoordinate();
		if (c == null)
			return false;

		double[] dcoor = c.c;
		if (dcoor == null || dcoor == null || dcoor.length < 3 
				|| Double.isNaN(dcoor[0]) || Double.isNaN(dcoor[1]) || Double.isNaN(dcoor[2]))
		return false;

		if (_points == null) 
			_points = new ArrayList();

		// A unique, non-empty name is kept as it is; a null, empty or already used name is
		// replaced by the next free generated name.
		if (point.name != null && point.name.length() != 0 && getPoint (point.name) == null)
		{
		}
		else
			point.name = generateNextPointName(point.name);

		point._dbid = _points.size();
		_points.add(point);

		boolean boundaryChanged = false;
		// get boundary of all points
		if (_boundary == null)
		{
			boundaryChanged = true;
			_boundary = new Boundary();
		}
		{
			Coordinate c84 = c.clone();
			success = _catalog_cws.toWGS84(c84);
			if (success)
			{
				success = _boundary.addPoint(c84.lat(), c84.lon(), c84.alt());
				// the boundary file is written only when a new boundary got its first point
				boundaryChanged = success && boundaryChanged;
			}
		}
		if (boundaryChanged)
			saveBoundaryToFile();
		
		// append the point and its time to the catalog files
		success = false;
		String sLine = pointToString(point);
		File filename = getCurrentCatalogFileName();
		if (filename == null)
			return false;
			
		OutputStream os = null;
		try
		{
			// Open the file for writing, without a buffer:
			os = FileFunctions.newFileOutputStream(filename, true);
			sLine += "\n";
			byte[] bytes = sLine.getBytes(StandardCharsets.UTF_8);
			os.write(bytes);
			os.close();
			success = true;
		}
		catch (IOException e)
		{
			System.err.println("IOException: " + e.getMessage());
		}

		Coordinate crd = point.getCoordinate();
		// A time of 0 is treated as no time, which matches the loader ignoring 0.
		if (crd.time() != 0.0D)
		{
			sLine = timeToString(point);
			filename = getCurrentCatalogTimeFileName();
			if (filename == null)
				return false;
			
			os = null;
			try
			{
				// Open the file for writing, without a buffer:
				os = FileFunctions.newFileOutputStream(filename, true);
				sLine += "\n";
				byte[] bytes = sLine.getBytes(StandardCharsets.UTF_8);
				os.write(bytes);
				os.close();
				success = true;
			}
			catch (IOException e)
			{
				System.err.println("IOException: " + e.getMessage());
			}
		}
		
		updateCatalogCounts (getCurrentCatalogName(), _points.size());

		return success;
	}

	/**
	 * Removes the points named name from memory, then rewrites every catalog file through
	 * saveCatalogPoints; it returns false when nothing matched.
	 */
	public boolean deletePoint(String name)
	{
		boolean found = false;

		if (name == null)
			return false;

		for (int i = 0; i < _points.size(); i++)
		{
			CatalogPoint p = (CatalogPoint) _points.get(i);
			if (name.equals(p.name))
			{
				_points.remove(i);
				found = true;
			}
		}

		if (! found)
			return false;

		return saveCatalogPoints();
	}

	/**
	 * Replaces points, formatter and boundary with freshly loaded ones; when points.txt is
	 * missing, the old in-memory state is left unchanged.
	 */
	public boolean loadCurrentCatalog()
	{
		Catalog c = loadCatalog(_catalog_name);
		if (c == null)
			return false;
			
		_points = c.getCatalogPoints();
		_catalog_cws = c.getCatalogConvertAndFormat();
		_boundary = c.getCatalogBoundary();
		
		return true;
	}

	/**
	 * Converts a clone of crd into the catalog's coordinate system, so the caller's coordinate is
	 * untouched. It returns false when no catalog formatter is loaded.
	 */
	@Override
	public boolean addToCatalog(String name, String code, String comment, Coordinate crd)
	{
		if (crd == null || name == null || name.length() == 0)
			return false;

		CatalogPoint cpoint = new CatalogPoint();
		cpoint.name = name;
		
		cpoint.setCode(code);
		cpoint.setDescription(comment);

		Coordinate c = crd.clone();
		
		if (_catalog_cws == null) return false;
		
		_catalog_cws.toCWS(c);
		cpoint.setCoordinates(c);

		return addPoint(cpoint);
	}

	/**
	 * Returns the path of Catalog.ini in the settings folder, or null when that folder is
	 * unavailable.
	 */
	public static File formSettingsFileName()
	{
		File fName = null;
		
		File settingsFolder = FileFunctions.getSettingsFolder();
		if (settingsFolder == null)
		{
			Log.e("JAVAD", "Catalog.formSettingsFileName: settingsFolder == null!");
			return fName;
		}
		
		fName = new File(settingsFolder, "Catalog.ini");
		return fName;
	}

	/**
	 * Does nothing when the name is unchanged. Unsaved points are written before _catalog_name
	 * changes, because saveCatalogPoints writes to the current name's files. The new name is then
	 * stored, created with WGS84 if missing, and loaded.
	 */
	public void setCurrentCatalogName(String catName)
	{
		if (_catalog_name != null && _catalog_name.equals(catName))
			return;

		if (_isChanged)
		{
			if (_points != null)
			{
				saveCatalogPoints();
				_isChanged = false;
			}
		}

		// remember the selected catalog name
		_catalog_name = catName;
		saveSettingsToIniFile();

		if (! isCatalogExist(catName))
		{
			addCatalog(catName, CSFavorite.WGS84());
		}

		loadCurrentCatalog();
	}

	/**
	 * Writes CatalogName and ViewCatalogs ("text" or "list") under [Catalogs];
	 * getCurrentCatalogName may first pick or create a catalog when no name is set.
	 */
	public boolean saveSettingsToIniFile()
	{
		String catMapName = getCurrentCatalogName();
		String sAll = "[Catalogs]\n";
		sAll += "CatalogName=" + notNullString(catMapName) + "\n";
		sAll +=	"ViewCatalogs=" + (_isViewAsText ? "text" : "list") + "\n\n";

		IniFile iniFile = new IniFile();
		File filename = formSettingsFileName();
		if (filename == null)
		{
			Log.e("JAVAD", "Catalog.saveSettingsToIniFile: filename == null!");
			return false;
		}

		return iniFile.saveIniFile(filename, sAll);
	}

	public static IniFile readCatalogSettingsIniFile()
	{
		IniFile iniFile = new IniFile();
		File filename = formSettingsFileName();
		if (filename == null)
		{
			Log.e("JAVAD", "Catalogs.loadSettingsFromFile: filename == null!");
			return iniFile;
		}

		iniFile.readIniFile(filename);

		return iniFile;
	}

	/**
	 * Defaults are "Catalog1" and text view; any stored view other than "text", in any case, means
	 * list view.
	 */
	public void loadSettingsFromFile()
	{
		IniFile iniFile = readCatalogSettingsIniFile();

		String catName = iniFile.extractIniValue("Catalogs", "CatalogName", "Catalog1");
		String catView = iniFile.extractIniValue("Catalogs", "ViewCatalogs", "text").toLowerCase();
		_isViewAsText = catView.equals("text");

		setCurrentCatalogName(catName);
	}

	/**
	 * Reads the stored name without touching the shared instance or creating any catalog.
	 */
	public static String loadCurrentCatalogName()
	{
		IniFile iniFile = readCatalogSettingsIniFile();

		String catMapName = iniFile.extractIniValue("Catalogs", "CatalogName", "Catalog1");
		return catMapName;
	}
	
	/**
	 * Returns the id built from the first ".jcs" file in the folder, or the WGS84 id when the
	 * folder is missing or holds no such file.
	 */
	public static CSGUID findCS(File cfolder)
	{
		if (cfolder == null || !cfolder.exists()) return CSFavorite.WGS84GUID();
	
		String []files = FileFunctions.list(cfolder);
	
		for (String fname : files)
		{
			if (fname.toLowerCase().endsWith(".jcs"))
			{
				return new CSGUID(new File(cfolder, fname));			
			}
		}
		
		return CSFavorite.WGS84GUID();
	}
	
	/**
	 * Same as findCS but locates the folder by catalog name.
	 */
	public CSGUID getCSIDForCatalog(String catalog)
	{
		File csName = getCatalogCSFileName(catalog);
		if (csName != null)
			return new CSGUID(csName);
		return CSFavorite.WGS84GUID();
	}
	
	/**
	 * Returns null when points.txt is missing; otherwise it builds a new formatter, boundary and
	 * point list that are independent of the current catalog.
	 */
	public Catalog loadCatalog(String catalogName)
	{
		File filename = getCatalogFileName(catalogName);
		if (filename == null || !filename.exists()) 
			return null;
		
		ConvertAndFormat cws = loadCatalogConvertAndFormat (catalogName);
		
		Boundary boundary = new Boundary();
		ArrayList catalogPoints = loadCatalogPoints (catalogName, cws, boundary);
		
		Catalog c = new Catalog (catalogName, catalogPoints, cws, boundary);
		
		return c;
	}
	
	/**
	 * The unit is matched by name against meters, US feet and international feet; an unknown name
	 * leaves it null. Without cataloginfo.txt, both the unit and the format are passed as null to
	 * cwsForCatalog.
	 */
	public ConvertAndFormat loadCatalogConvertAndFormat (String catalogName)
	{
		LatLonFormat llFormat = null;
		MeasureUnit measureUnit = null;
		File fi = getCatalogCSFileName(catalogName);
		File fcat = getCatalogInfoFileName(catalogName);
		
		if (fcat != null && fcat.exists())
		{
			IniFile iniCat = new IniFile();
			iniCat.readIniFile(fcat);
			String sUnit = iniCat.extractIniValue("Catalog", "MeasureUnits", "Meters");
			if (sUnit != null && sUnit.equals(MeasureUnit.METERS().name))
				measureUnit = MeasureUnit.METERS();
			else if (sUnit != null && sUnit.equals(MeasureUnit.US_FEET().name))
				measureUnit = MeasureUnit.US_FEET();
			else if (sUnit != null && sUnit.equals(MeasureUnit.INT_FEET().name)) 
				measureUnit = MeasureUnit.INT_FEET();

			sUnit = iniCat.extractIniValue("Catalog", "MeasureUnits", "Meters");
			llFormat = new LatLonFormat();
			int frmt = iniCat.extractIniValueInt("Catalog", "LatLonFormat", 1);
			llFormat.setFormatFromInt(frmt);
			llFormat.decimal_signs = iniCat.extractIniValueInt("Catalog", "LatLonSigns", 5);
		}
		
		return ConvertAndFormat.cwsForCatalog(fi, measureUnit, llFormat);
	}
	
	public void updateCatalogCounts (String catalogName, int count)
	{
		_catalogPointCounts.put(catalogName, count);
	}
	
	/**
	 * On a cache miss, loads every point of the catalog only so that loadCatalogPoints records the
	 * count. A catalog without points.txt is never recorded and counts as 0.
	 */
	public int getCatalogPointCount (String catalogName)
	{
		if (!_catalogPointCounts.containsKey(catalogName))
		{
			ConvertAndFormat catalogConvertAndFormat = loadCatalogConvertAndFormat (catalogName);
			Boundary boundary = new Boundary();
			ArrayList catalogPoints = loadCatalogPoints(catalogName, catalogConvertAndFormat, boundary);
			
			if (!_catalogPointCounts.containsKey(catalogName))
				return 0;
		}
		return (Integer)_catalogPointCounts.get(catalogName);
	}

	/**
	 * Starts from "1" when the name is empty and tries up to 1000 names produced by NameGenerator
	 * until getPoint finds none. After that it returns "new_point" without checking it.
	 */
	public String generateNextPointName(String name)
	{
		if (name == null || name.length() == 0)
			name = "1";

		for (int i = 0; i < 1000; i++)
		{
			if (getPoint(name) == null)
				return name;
			name = NameGenerator.generateNextName(name);
		}
		return "new_point";
	}
}
