/*
 * Builds descriptions of the available DPOS servers from the .ini files in the servers folder, one
 * file per server. enumerateDPOSServerNames lists the file names without their extension.
 * enumerateDPOSServers passes each name to loadDPOSServerInfo and keeps only the files that could
 * be read.
 */
package com.eldenia.opusprocess;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.map.MapRegion;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class DPOSServerInfo
{
	public String name;
	public String country;
	public String network;
	public String server;
	public String internalServer;
	public int port;
	public boolean canGiodis;
	public boolean canJustin;

	public String backend;
	public String system;

	public MapRegion region;
	public double latitude0;
	public double longitude0;

	public DPOSServerInfo()
	{
	}
	
	/**
	 * Returns a raw list of String names, and the caller casts each element.
	 */
	public static ArrayList enumerateDPOSServerNames()
	{
		ArrayList result = new ArrayList();
		
		String[] fileList = FileFunctions.list(FileFunctions.getDPOSServersFolder(), 
				new FilenameFilter() 
		{
            public boolean accept(File dir, String name) 
            {
            	if(name.endsWith(".ini"))
            		return true;
            	return false;
            }
        });
				
		// replace removes every ".ini" in the name and not only the suffix, so a name such as
		// "a.ini.ini" becomes "a".
		for(String fileName : fileList)
			result.add(fileName.replace(".ini", ""));
		
		return result;
	}

	public static ArrayList enumerateDPOSServers()
	{
		ArrayList dposServersList = new ArrayList();
		
		ArrayList serverNames = enumerateDPOSServerNames();
		for(Object serverName : serverNames)
		{
			DPOSServerInfo info = loadDPOSServerInfo((String)serverName);
			if(info!=null)
				dposServersList.add(info);
		}
		
		return dposServersList;
	}
	
	
	/**
	 * Returns null when the file is missing or IniFile cannot read it. Missing keys take defaults:
	 * port 80, CanJustin true, CanGiodis false, and empty strings for the text fields.
	 */
	public static DPOSServerInfo loadDPOSServerInfo(String iniFileName)
	{
		File iniFile = new File(FileFunctions.getDPOSServersFolder(), iniFileName + ".ini");
		if(!iniFile.exists())
			return null;
		
		IniFile ini = new IniFile();
		if(!ini.readIniFile(iniFile))
			return null;
		
		DPOSServerInfo result = new DPOSServerInfo();

		result.name =              ini.extractIniValue("Server", "Name", "");
		result.country =           ini.extractIniValue("Server", "Country", "");
		result.network =           ini.extractIniValue("Server", "Network", "");
		result.server =            ini.extractIniValue("Server", "Server", "");
		
		result.internalServer =    ini.extractIniValue("Server", "InternalServer", "");
		result.port =              ini.extractIniValueInt("Server", "Port", 80);
		result.canGiodis =         ini.extractIniValueBool("Server", "CanGiodis", false);
		result.canJustin =         ini.extractIniValueBool("Server", "CanJustin", true);
		result.backend =           ini.extractIniValue("Server", "Backend", "");
		result.system =            ini.extractIniValue("Server", "System", "");

		result.latitude0 =  ini.extractIniValueDouble("Region", "Latitude0", 0);
		result.longitude0 = ini.extractIniValueDouble("Region", "Longitude0", 0);
		
		// -1000 is a sentinel for a missing bound. The region is built only when RegionNorth is
		// present, so the other three bounds may still hold -1000.
		double regionNorth =  ini.extractIniValueDouble("Region", "RegionNorth", -1000);
		double regionSouth =  ini.extractIniValueDouble("Region", "RegionSouth", -1000);
		double regionWest =   ini.extractIniValueDouble("Region", "RegionWest", -1000);
		double regionEast =   ini.extractIniValueDouble("Region", "RegionEast", -1000);
		// MapRegion takes its bounds in the order north, west, south, east.
		if(regionNorth>-1000)
			result.region = new MapRegion(regionNorth, regionWest, regionSouth, regionEast);
		else
			result.region = null;
		
		return result;
	}
}
