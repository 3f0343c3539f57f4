package com.eldenia.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class JobDBDataBase 
{
	public final static int DB_VERSION = 43;
  
  
	/**
	 * Stays -1 until a table or database is created here, then it equals DB_VERSION.
	 */
	public int _db_version = -1;
  
	public JobDB _job;
	
	public SQLiteDatabase _jobdb;
	public static SimpleDateFormat g_dateFormater = null;  

	public final TTableDecl[] _data_base_scheme;

	    
	/**
	 * Describes one table: the column SQL placed inside CREATE TABLE (...) and two numbers stored
	 * through setVersionForTable.
	 */
	public class TTableDecl
	{
		public TTableDecl(String _name, String _sql, int ver1, int ver2)
		{
			name = _name;
			sql = _sql;
			version1 = ver1;
			version2 = ver2;
		}

		public String name;
		public String sql;
		public int version1;
		public int version2;
	};


	public static SimpleDateFormat getTrajectoryDateTimeFormater()
	{
		// One shared instance is created on first use. SimpleDateFormat keeps state while parsing,
		// so it must not be used from two threads at once.
		if(g_dateFormater == null)
			g_dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.ENGLISH);
		return g_dateFormater;
	}

	public DesignPoint addDesignPointFromString(String data_strg)
	{
		if(!isDBOpen())
			return null;

		Cursor cursor;
		long DesignPointID = 0;

		String newData = data_strg;


		// each line is "<table>:<values>"; the id of the last inserted row is looked up
		String[] elements = newData.split("\\n");
		for(String element : elements)
		{
			int pos = element.indexOf(':');
			if(pos == -1)
				continue;

			String tableName = element.substring(0, pos);
			ContentValues values = valuesFromString(element.substring(pos + 1));
	    			
			// Only the id from the last line is kept. If no line has ':' the id stays 0. A failed
			// insert gives -1. In both cases the lookup finds nothing and null is returned.
			DesignPointID = _jobdb.insert(tableName, null, values);
		}

		DesignPoint dp = null;
		
		String sql = "SELECT * FROM tab_DesignPoints WHERE id=" + DesignPointID;
		cursor = _jobdb.rawQuery(sql + ";", null);
	    
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) 
			dp = extractDesignPointFromCursor(cursor);
	    
		cursor.close();

		return dp;
	}
	
	
	public DesignPoint addDesignPointFromString2(String data_strg)
	{
		if(!isDBOpen()) return null;

		// "name,c1,c2,c3[,code[,description]]"
		String[] spt = data_strg.split("\\,");
	
		// split drops trailing empty fields, so "P,1,2,3,," gives only 4 parts. Fewer than 4
		// returns null without storing anything.
		if(spt != null && spt.length >= 4){
			
			DesignPoint dp = new DesignPoint();
			
			dp.name = spt[0];
			String[] str_coord = new String[3];
			str_coord[0] = spt[1];
			str_coord[1] = spt[2];
			str_coord[2] = spt[3];
			
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			
			// The three strings are read as coordinates in the current coordinate system of
			// ConvertAndFormat.
			dp.setCoordinates(caf.stringsToCoordinate(str_coord,  caf.getCWSID()));
			
			if(spt.length > 4)
				dp.code = spt[4];
			if(spt.length > 5)
				dp.description = spt[5];		
	
			storeDesignPointToDataBase(dp);
	
			return dp;
		}
		
		return null;
	}
	
	
  
	public SurveyObject addSurveyPointFromString(String data_strg)
	{
		if(!isDBOpen())
			return null;

		long SurveyPointID = 0;
		long surveyInfoID =0;

		String sql;
		Cursor cursor;
		
		String newData = data_strg;

		// each line is "<table>:<values>"; survey points are linked to the last inserted survey info
		String[] elements = newData.split("\\n");
		for(String element : elements)
		{
			int pos = element.indexOf(':');
			if(pos == -1)
				continue;

			String tableName = element.substring(0, pos);
			ContentValues values = valuesFromString(element.substring(pos + 1));
			
			// The id must be set before the insert. A survey info line has to come before its
			// points; points listed earlier get surveyinfo 0.
			if(tableName.equals("tab_SurveyPoints"))
				values.put("surveyinfo", new Long(surveyInfoID));
			    
			long newId = _jobdb.insert(tableName, null, values);
			if(tableName.equals("tab_SurveyInfos"))
				surveyInfoID = newId;
			if(tableName.equals("tab_SurveyPoints"))
				SurveyPointID = newId;

		}
	           
	    
		SurveyPoint TSsp = null;
		  
		sql = "SELECT * FROM tab_SurveyPoints WHERE id="+SurveyPointID;

		cursor = _jobdb.rawQuery(sql+";", null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) 
			TSsp = extractSurveyPointFromCursor(cursor);
	    
		cursor.close();
				
	    
		return TSsp;
	}
  

	public boolean beginTransaction()
	{
		if(!isDBOpen()) return false;    
  	
		_jobdb.beginTransaction();
		return true;
	}


	public boolean checkOrCreateTables()
	{
		_jobdb.beginTransaction();

		boolean retVal = true;

		try
		{
			for(TTableDecl curTableDecl : _data_base_scheme)
			{
				// Existing tables are left as they are, even if their declaration has changed.
				if(isTableExist(curTableDecl.name)) continue;

				boolean pic_res = createDBTable(curTableDecl.name, curTableDecl.sql, curTableDecl.version1, curTableDecl.version2);

				if(!pic_res)
					Log.e("JMT", "CJobDB::checkOrCreateTables: Can't create table " + curTableDecl.name);

				retVal = retVal && pic_res;
			}

			// Commits whatever was created even if a table failed; the false return reports it. An
			// exception from execSQL skips this line, so the whole batch is rolled back.
			_jobdb.setTransactionSuccessful();
		}
		finally
		{
			_jobdb.endTransaction();
		}

		return retVal;
	}
  
	public boolean endTransaction()
	{
		if(!isDBOpen()) return false;    
  	
		_jobdb.endTransaction();
		return true;
	}
  
  
	public boolean closeDB()
	{    
		// Closing an already closed database returns true and writes no history.
		if(_jobdb==null)
			return true;
      
		// The history entry is written while the database is still open.
		writeJobHistory(1, "DataBase was closed");
    
		if(_jobdb!=null)
		{
			_jobdb.close();
			_jobdb=null;
		}
      
		return true;
	}
  
  
	public void closeJobInDataBase()
	{
		closeDB();
	}
          

	public CSGUID copyJobJCSXMLToFavorites(String sdcard)
	{
		CSFavorites favorites = CSFavorites.getInstance();
		File favoritesFolder = FileFunctions.getCSFavoritesFolder();
		
		long t_start = System.currentTimeMillis();
		
		ArrayList<CSFavorite> fav_db = getCSFavoritesFromDataBase();	
		
		for(CSFavorite x : fav_db){
			
			// Each stored favorite is rewritten as "<csid>.jcs", replacing any existing file.
			String fn = x.csid.toString()+".jcs";
			File f = new File(favoritesFolder, fn);
			
			if(f.exists())
				FileFunctions.deleteFile(f);

			TextFile.saveTextFile(f, x.xml);
			
			favorites.findOrAddCSFavorite(x.csid);

		}
						
		CSGUID jobId = getCWSId();
	
		// By this point favorites have already been written, even if no job id is found.
		if (jobId == null)
			return null;
	    
		String job_xml_string = getJCSXMLForGUID(jobId);
	    
		if (job_xml_string != null) 
		{
			//get the job folder
			File sd = FileFunctions.getJobFolder();
			      
			// An empty guid writes no job file.
			if (jobId.guid.length() > 0) 
			{
				String fn = jobId.toString()+".jcs";
				File f = new File(sd, fn);
			    
				File f_fav = new File(favoritesFolder, fn);
			    
				if(f.exists())
					FileFunctions.deleteFile(f);
					
				if(f_fav.exists())
					FileFunctions.deleteFile(f_fav);
				
				TextFile.saveTextFile(f, job_xml_string);
				TextFile.saveTextFile(f_fav, job_xml_string);

				CSFavorite fav = null;
				if(favorites != null){
					fav = favorites.findCSFavorite(jobId);
				}
				
				// The cached favorite is only refreshed when the xml is non-empty and differs from
				// it.
				if(job_xml_string.length() > 0 && (fav == null || !fav.xml.equals(job_xml_string)) )
				if(fav != null){
					fav.xml = job_xml_string;
					fav.transformation = favorites.createTransBase(job_xml_string);

				}

			}
		}
		
		
	    return jobId;
	}

	
	public String correctName(String name)
	{	
		if(name == null || name.length() == 0)
			return _job.generateNextTSPointNameForAdd("point");
		
		boolean foundWrongChar = false;

		for(int i =0; i < name.length(); i++)
		{
			char chr = name.charAt(i);
			
			// Only characters below 0xFFFD that are not NUL, apostrophe, double quote, comma or
			// semicolon are kept. For example, "A,B;1" becomes "AB1".
			if(chr < (char)0xFFFD && chr != (char)0x00 && chr != (char) 0x27 && chr != (char) 0x22 && chr != (char) 0x2C && chr != (char) 0x3B) continue;
			
			foundWrongChar = true;
			
			break;
		}
		
		// The same instance is returned when nothing is dropped. Callers rely on
		// name.equals(original) to choose between matching by name and matching by id.
		if(!foundWrongChar) return name;
		
		StringBuilder cname = new StringBuilder();
		
		for(int i =0; i < name.length(); i++)
		{
			char chr = name.charAt(i);
			
			if(chr < (char)0xFFFD && chr != (char)0x00 && chr != (char) 0x27 && chr != (char) 0x22 && chr != (char) 0x2C && chr != (char) 0x3B) 
				cname.append(chr);
		}
		
		return cname.toString();
	}

  
	public boolean createDB(File DBFile)
	{  	
		// Any database opened before is closed first, so _jobdb always refers to the new file.
		closeDB();

		try
		{
			_jobdb = SQLiteDatabase.openOrCreateDatabase(DBFile,  null);
			if(_jobdb == null)
				return false;
			
			_jobdb.rawQuery("PRAGMA journal_mode=DELETE", null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
      
		boolean retVal = true;

		_jobdb.beginTransaction();

		try
		{
			boolean br = true;
  	    
			for(TTableDecl curTableDecl : _data_base_scheme)
			{
				boolean pic_res = createDBTable(curTableDecl.name, curTableDecl.sql, curTableDecl.version1, curTableDecl.version2);
  	    		
				if(!pic_res)
					Log.e("JMT", "CJobDBDataBase::createDBTable: Can't create table " + curTableDecl.name);
  	    		
				br = br && pic_res;
			}
  	      
			// The transaction is committed even when one table fails. A false result then returns
			// before any version row or setting is written. An exception rolls everything back.
			_jobdb.setTransactionSuccessful();
			retVal = br;
		}
		catch(Exception ex)
		{
			retVal = false;
		}
		finally
		{
			_jobdb.endTransaction();  	
		}

		if(!retVal)
			return false;

		_db_version = DB_VERSION;
  	
		long db_version_res = setVersionForTable("DataBase", 0, DB_VERSION);
  	
		int jmt_version = _job != null ? _job.getJMTVersion() : 0;

		// The JMT version is split at two decimal digits: 1234 is stored as 12 and 34.
		setVersionForTable("JMT", jmt_version / 100, jmt_version % 100);

		double android_version = (double)android.os.Build.VERSION.SDK_INT;
		String release_text = android.os.Build.VERSION.RELEASE;

		// non-numeric characters of the release text are replaced by '0'
		for(int i = 0; i < release_text.length(); i++)
		{
			char rt_char = release_text.charAt(i);
  	    
			if((rt_char >= '0' && rt_char <= '9') || rt_char == '.') continue;
			release_text = release_text.substring(0, i) + '0' + release_text.substring(i + 1);
		}
  	
		try
		{
			android_version = Double.parseDouble(release_text.trim().replace(',', '.'));
		}
		catch (NumberFormatException nfe)
		{
			
		}
  	
		// Stores the major part and two decimal digits. For example, 7.5 is stored as 7 and 50,
		// and an SDK level of 27 as 27 and 0.
		setVersionForTable("Android", (int)android_version, (int)(100. * (android_version - (int)android_version)));
  	
		// Every occurrence of the job extension is removed from the file name.
		setSettingToDB("JOB_NAME", DBFile.getName().replace(JobEnumerator.getJobDBExtension(), ""));
  	
		writeJobHistory(1, "DataBase has created");
  	
		// Success depends only on writing the "DataBase" version row.
		return db_version_res > 0;
	}

  
	public boolean createDBTable(String tableName, String sqlString, int ver1, int ver2)
	{
		if(!isDBOpen()) return false;
  		
		String createDBString = "";
  	
		createDBString = "CREATE TABLE " + tableName + "(" + sqlString + ");";
  	
		// execSQL throws on bad SQL or an existing table rather than returning false.
		_jobdb.execSQL(createDBString);
  	  	
		_db_version = DB_VERSION;
      	
		return setVersionForTable(tableName, ver1, ver2)>=0;
	}
  

	public boolean deleteAllCodesInDataBase()
	{
		if(!isDBOpen()) return false;    
  	
		_jobdb.delete("tab_Codes", null, null);
		_jobdb.delete("tab_Features", null, null);
		_jobdb.delete("tab_Domains", null, null);
  	
		_jobdb.delete("tab_ValueLists", null, null);
		_jobdb.delete("tab_FeatureValues", null, null);
  	
		return true;
	}
  
  
	public boolean deleteAllDesignPointsInDataBase()
	{
		if(!isDBOpen()) return false;
  	
		return _jobdb.delete("tab_DesignPoints", null, null) > 0;
     
	}
  
  
	public boolean deleteAllIsolinesAndTrianglesInDataBase()
	{
		if(!isDBOpen()) return false;
  	
		boolean isTrianglesDeletedOK = deleteComplexObjectsForCode("TRIANGLE");
		boolean isContoursDeletedOK = deleteComplexObjectsForCode("ISOLINE");
      
		writeJobHistory(1, "All isolines were deleted: isTrianglesDeletedOK=" + isTrianglesDeletedOK + " isContoursDeletedOK=" + isContoursDeletedOK);
      
		// True if either kind of object was removed.
		return isTrianglesDeletedOK || isContoursDeletedOK;
	}

  
	public boolean deleteCodeInDataBase(FeatureCode featureCode)
	{  	
		if(featureCode == null)
			return false;

		if(!isDBOpen()) return false;    
  	
		int nRes = 0;
  	
		try
		{
			beginTransaction();
  		
			ArrayList<Feature> features = featureCode.features;
			// Domains are removed first, because only the feature objects know their domain ids.
			// All three deletes share one transaction.
			if(features != null)
				for(Feature feature:features)
					deleteDomainForFeature(feature.type);

			_jobdb.delete("tab_Features", "code=?", new String[] { String.valueOf(featureCode.name) });
			
			nRes = _jobdb.delete("tab_Codes", "name=?", new String[] { String.valueOf(featureCode.name) });
  	      
			setTransactionSuccessful();
		}
		catch(SQLiteException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			endTransaction();
		}
     
		writeJobHistory(1, nRes > 0 ? "code " + featureCode.name + " was deleted" : "code " + featureCode.name + " wasn't deleted");
  	
		return nRes > 0;
	}

  
	public boolean deleteComplexObjectInDataBase(VSComplexObject object)
	{
		if(object == null)
			return false;
  	
		if(!isDBOpen()) return false;    

		// A representation id of 0 means none is attached.
		if(object.getRepresentationId() != 0)
			_jobdb.delete("tab_Representations", "id=" + object.getRepresentationId(), null);

		_jobdb.delete("tab_ComplexObjectParts", "complex_object_id=" + object.dbid, null);
          
		int nRes = _jobdb.delete("tab_ComplexObjects", "id=" + object.dbid, null);
     
		writeJobHistory(1, nRes > 0 ? "complex object " + object.dbid + " was deleted" : "complex object " + object.dbid + " wasn't deleted");
  	
		return nRes > 0;
	}

	public boolean deleteComplexObjectsForCode(String code)
	{
		_jobdb.beginTransaction();
  	
		try
		{
			Cursor cursor = _jobdb.rawQuery("SELECT * FROM tab_ComplexObjects WHERE code=?;", new String[] { String.valueOf(code) });
    	
			// The first column is taken as the object id. Parts are removed before their objects.
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				int col_cnt = cursor.getColumnCount();
    		
				if(col_cnt > 0)
				{
					long complex_object_id = cursor.getLong(0);
					_jobdb.delete("tab_ComplexObjectParts", "complex_object_id=" + complex_object_id, null);                
				}
			}
    	
			cursor.close();
      
			int nRes = _jobdb.delete("tab_ComplexObjects", "code=?", new String[] { String.valueOf(code) });
    	
			_jobdb.setTransactionSuccessful();
           
			// False when no object had this code.
			return nRes > 0;
		}    
		finally
		{
			_jobdb.endTransaction();
		}
	}

  
	public boolean deleteCoordinateSystemFavorite(CSGUID cs_id)
	{  	
		if(!isDBOpen()) return false;    
  	
		if(cs_id == null || cs_id.guid == null) return false;
  	
		int nRes = _jobdb.delete("tab_CoordinateSystemFavorites", "CSGUID=?", new String[] { cs_id.guid });

		writeJobHistory(1, nRes > 0 ? "CS " + cs_id.guid + " was deleted" : "CS " + cs_id.guid + " wasn't deleted");
  	
		return nRes > 0;
	}
  
	public boolean deleteDesignPointInDataBase(DesignPoint designPoint)
	{ 	
		if(!isDBOpen()) return false;    
  	
		long ms = System.currentTimeMillis();
  	
		String name = correctName(designPoint.name);
  	
		int nRes = -1;
  	
		try
		{
			// A name is only put into the quoted WHERE clause when cleaning left it unchanged.
			// Otherwise the row id is used. A name match removes every row with that name.
			nRes = name.equals(designPoint.name) ? _jobdb.delete("tab_DesignPoints", "name='" + name + "'", null) : _jobdb.delete("tab_DesignPoints", "id=" + designPoint.dbid, null);
		}
		catch(SQLiteException ex)
		{
			ex.printStackTrace();
		}
  	
		return nRes > 0;
	}
  
  
	public boolean deleteDomainForFeature(FeatureDomain domain)
	{
		if(domain == null)
			return false;
  	
		if(!isDBOpen()) return false;    
  	
		_jobdb.delete("tab_ValueLists", "domain=" + domain.dbid, null);
		int nRes = _jobdb.delete("tab_Domains", "id=" + domain.dbid, null);
  	  	
		return nRes > 0;
	}
  
	public boolean deleteLayer(long layer_id)
	{  	
		if(!isDBOpen()) return false;    
  	
		int nRes = _jobdb.delete("tab_Representations", "id="+layer_id, null);

		return  nRes > 0;
	}


	public boolean deleteRTKBaseInDataBase(RTKBase rtkBase)
	{ 	
		if(!isDBOpen()) return false;    
  	

		// Survey info is only removed when one was linked (id > 0).
		if(rtkBase.survey_info_id > 0)
		{
			_jobdb.delete("tab_SurveyInfos", "id=" + rtkBase.survey_info_id, null);
		}
		
		int nRes = _jobdb.delete("tab_RTKBases", "id="+rtkBase.dbid, null);

		writeJobHistory(1, nRes > 0 ? "rtk base " + rtkBase.dbid + " was deleted" : "rtk base " + rtkBase.dbid + " wasn't deleted");

		return nRes > 0;
	}
  
  
  
	public boolean deleteSurveyPointInDataBase(SurveyObject surveyPoint)
	{  	
		if(!isDBOpen()) return false;    
  	
		// survey points are only marked as deleted
		ContentValues values = new ContentValues();
		// Survey points are not removed; the row stays with deleted = 1.
		values.put("deleted", new Integer(1));
     
		int nRes = -1;
      
		String name = correctName(surveyPoint.name);
      
		// Same rule as for design points: match by name only if cleaning changed nothing, else by
		// dbid.
		nRes = name.equals(surveyPoint.name) ? _jobdb.update("tab_SurveyPoints", values, "name='" + name + "'", null) : _jobdb.update("tab_SurveyPoints", values, "id=" + surveyPoint.dbid, null);
      
		writeJobHistory(1, nRes > 0 ? "survey point " + name + " was deleted" : "survey point " + name + " wasn't deleted");
  	
		return nRes > 0;
	}
  

	public boolean deleteSurveyTrajectoryInDataBase(SurveyTrajectory object)
	{
		if(!isDBOpen()) return false;    
  	
		// Epochs are removed before their trajectory.
		_jobdb.delete("tab_TrajectoryEpochs", "trajectoryid=" + object.dbid, null);
     
		int nRes = _jobdb.delete("tab_Trajectories", "id='" + object.dbid + "'", null);

		if(object.survey_info_id > 0)
			_jobdb.delete("tab_SurveyInfos", "id=" + object.survey_info_id, null);
		
		writeJobHistory(1, nRes > 0 ? "trajectory " + object.name + " was deleted" : "trajectory " + object.name + " wasn't deleted");
  	
		return nRes > 0;
      
	}
  
  
	public boolean deleteTSPointInDataBase(TSPoint point)
	{  	
		if(!isDBOpen()) return false;    
  	
		// total station points are only marked as deleted
		ContentValues values = new ContentValues();
		values.put("deleted", new Integer(1));
  	
		int nRes = -1;
  	
		String name = correctName(point.name);

		nRes = name.equals(point.name) ? _jobdb.update("tab_TotalStationPoints", values, "name='" + name + "'", null) : _jobdb.update("tab_TotalStationPoints", values, "id=" + point.dbid, null);
		
		writeJobHistory(1, nRes > 0 ? "ts point " + name + " was deleted" : "ts point " + name + " wasn't deleted");
  	
		return nRes > 0;
      	  
	}
  
  
}
