/*
 * Keeps one INI file per positioning network, holding its name, country, network and system codes,
 * up to four backend identifiers, a reference latitude and longitude, and an optional bounding
 * region. copyDPOSNetworkFiles first deletes a fixed list of ids and then calls
 * checkAndWriteDPOSNetworkFile for each built-in network, so those files are rewritten with the
 * current values. enumerateDPOSNetworkNames lists the .ini files in the networks folder.
 * enumerateDPOSNetworks passes each of those names to loadDPOSNetworkInfo, which reads from the
 * servers folder, and keeps only entries that have both a network and a system value.
 */
package com.eldenia.opusprocess;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.map.MapRegion;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class DPOSNetworkInfo {
	/**
	 * File name without the ".ini" suffix; set by loadDPOSNetworkInfo from the name it was given.
	 */
	public String id;

	//Network data
	public String reading_name;
	public String country; //Country :
	public String system; //System :
	public String network; //NetworkId :
	
	public String backendJustin;
	public String backendGiodis;
	public String backendJustinStage;
	public String backendGiodisStage;
	
	/**
	 * Reads as 0 when Latitude0 is missing from the file; longitude0 behaves the same way.
	 */
	public double latitude0;
	public double longitude0;
	/**
	 * Null when the file has no RegionNorth key.
	 */
	public MapRegion region; //Region :
	
	/**
	 * Writes id.ini into the networks folder only when that file is absent, so an existing file is
	 * never overwritten. It returns false only when the save fails, and true both after writing
	 * and when it skips the write.
	 */
	public static boolean checkAndWriteDPOSNetworkFile(String id, String reading_name, String country, String system,
			String backendJustin, String backendGiodis,
			String backendJustinStage, String backendGiodisStage,
			double latitude0, double longitude0, MapRegion region) {
    	File folder = FileFunctions.getDPOSNetworksFolder();
		File file = new File(folder, id+".ini");
		boolean updateFile = !file.exists();
		
		if (updateFile) {
			String text = "";
			
			text += "[Network]\n";
			text += "Name="+reading_name+"\n";
			text += "Country="+country+"\n";
			text += "Network="+id+"\n";
			// Null or empty optional values leave their key out of the file entirely, and the
			// loader then reads them back as "".
			if ((system != null) && (system.length() > 0))
				text += "System="+system+"\n";
			
			if ((backendJustin != null) && (backendJustin.length() > 0))
				text += "BackendJustin="+backendJustin+"\n";
			if ((backendGiodis != null) && (backendGiodis.length() > 0))
				text += "BackendGiodis="+backendGiodis+"\n";
			
			if ((backendJustinStage != null) && (backendJustinStage.length() > 0))
				text += "BackendJustinStage="+backendJustinStage+"\n";
			if ((backendGiodisStage != null) && (backendGiodisStage.length() > 0))
				text += "BackendGiodisStage="+backendGiodisStage+"\n";
			
			text += "\n";
			
			text += "[Region]\n";
			// Plain double concatenation, so an argument of 37 is written as "Latitude0=37.0".
			text += "Latitude0="+latitude0+"\n";
			text += "Longitude0="+longitude0+"\n";
			// With no region the Region section holds only Latitude0 and Longitude0, and
			// loadDPOSNetworkInfo then leaves region null.
			if (region != null) {
				text += "RegionNorth="+region.north+"\n";
				text += "RegionSouth="+region.south+"\n";
				text += "RegionWest="+region.west+"\n";
				text += "RegionEast="+region.east+"\n";
			}
			text += "\n";
			
			if (!TextFile.saveTextFile(file, text))
				return false;
		}
		return true;
	}

	/**
	 * Deleting each id first matters because the writer skips existing files: without these calls,
	 * changed values below would never reach a file that is already on disk.
	 */
	public static boolean copyDPOSNetworkFiles() {
		// Removes the file with each listed name from both the servers folder and the networks
		// folder.
		deleteDPOSNetworkFile("USA");
		deleteDPOSNetworkFile("Old USA");
		deleteDPOSNetworkFile("Default USA");

		deleteDPOSNetworkFile("Moscow");
		deleteDPOSNetworkFile("Moscow Giodis");
		
		deleteDPOSNetworkFile("UralGeoTechnology");
		deleteDPOSNetworkFile("UGT-Holding");
		deleteDPOSNetworkFile("UGT-Holding SPB");
		deleteDPOSNetworkFile("UGT-Holding Ural");
		deleteDPOSNetworkFile("Dagestan");
		
		deleteDPOSNetworkFile("Israel");
		deleteDPOSNetworkFile("Izrael");
		
		deleteDPOSNetworkFile("Spain");
		
		deleteDPOSNetworkFile("Texas");
		deleteDPOSNetworkFile("EUREF");
		deleteDPOSNetworkFile("AUSCORS");
		deleteDPOSNetworkFile("CACS");
		deleteDPOSNetworkFile("IGS");

		deleteDPOSNetworkFile("NWK_IGS");
		deleteDPOSNetworkFile("NWK_USA");
		deleteDPOSNetworkFile("NWK_EKA");
		deleteDPOSNetworkFile("NWK_MSK");
		deleteDPOSNetworkFile("NWK_ISR");
		deleteDPOSNetworkFile("NWK_SPA");
		deleteDPOSNetworkFile("NWK_MHC");
		deleteDPOSNetworkFile("NWK_EUR");
		deleteDPOSNetworkFile("NWK_UTX");
		deleteDPOSNetworkFile("NWK_OGN");
		deleteDPOSNetworkFile("NWK_WTN");
		deleteDPOSNetworkFile("NWK_AUC");
		deleteDPOSNetworkFile("NWK_CAC");
	
		//Publish new lists
		checkAndWriteDPOSNetworkFile("NWK_IGS", "IGS", "Worldwide", "IGS", null, "cad8b5da-092d-41c5-b318-17db9a0aab70", null, "dc7217b9-b006-45d4-b366-355fa47f71bb", 0, 0, null);
    	
		// Argument order is id, display name, country, system, BackendJustin, BackendGiodis,
		// BackendJustinStage, BackendGiodisStage, latitude0, longitude0 and region.
		checkAndWriteDPOSNetworkFile("NWK_USA", "USA", "USA", "CORS", "5393d88e-a338-4a87-bb68-e0409dfee385", "6300b4d8-724e-44c1-899b-ef48bb5a3665", "04fb8319-76cd-42cc-8f26-aed69a8cf4a2", "2af7bcc9-e7fe-4195-9ca2-9cea0fbc5f08", 37, -122, null);
		checkAndWriteDPOSNetworkFile("NWK_UTX", "Texas", "USA", "TEXAS", "cc97b096-52f3-457a-851f-f31c70420796", "551df938-1a42-4485-9f1e-1454c1614b0b", "e682a19d-99e5-458a-9a93-58dfa820bd51", "2ed35960-282c-4a29-8d9d-276242e74aea", 30, -74, new MapRegion(36.5,-106.5,25.8,-93.5));
		checkAndWriteDPOSNetworkFile("NWK_OGN", "Oregon", "USA", "OREGON", "935cfcc7-f925-47dc-9a18-a9851c7421e2", null, "e6e4c4d0-fd19-421d-8736-0ee0e01ac710", null, 44.0, -120, new MapRegion(46.1,-124.3,42.0,-116.2));
		checkAndWriteDPOSNetworkFile("NWK_WTN", "Washington", "USA", "WTN", "2f768c1c-acae-49bb-983f-38173abb8dba", null, "865b8c39-1a84-4689-93c6-537dadd5d258", null, 47.0, -120, new MapRegion(49.0,-124.3,45.0,-116.2));

		checkAndWriteDPOSNetworkFile("NWK_EKA", "UGT-Holding Ural", "Russia", "URALGEO", "bae2a00c-a8e7-4dd7-9701-dd5c35df709f", "1ec2db3c-2874-4c73-bd5d-aaa7fe21c765", "b4b50551-4a24-4165-a37f-1af82892f412", "535fb550-535e-4d19-b690-c0cd3e0b9c11", 57, 60.5, null);
		// NWK_EKA.ini already exists by this point because of the call above, so these values are
		// not written.
		checkAndWriteDPOSNetworkFile("NWK_EKA", "UGT-Holding SPB",  "Russia", "URALGEO", "bae2a00c-a8e7-4dd7-9701-dd5c35df709f", "1ec2db3c-2874-4c73-bd5d-aaa7fe21c765", "b4b50551-4a24-4165-a37f-1af82892f412", "535fb550-535e-4d19-b690-c0cd3e0b9c11", 60, 30.3, null);
		checkAndWriteDPOSNetworkFile("NWK_MSK", "Moscow", "Russia", "MOSCOW", "2661fcc1-def3-41d4-a648-f00d788c8ded", "499cbb20-3086-4265-be8c-53ca24059f21", "224f018b-419d-46d2-8e7b-503c3c5c102a", "f8f07db6-13db-4197-ba23-668c60fcad9f", 55.8, 37.5, null);
		checkAndWriteDPOSNetworkFile("NWK_MHC", "Dagestan", "Russia", "DAG", "484c59da-416d-4d6f-9588-046e89cec290", "034a8d23-6cae-4579-a4b7-13cafb76a3b8", "1639d9c3-3528-425f-8786-2bed42173024", "93a57dbc-68c6-4649-bc29-0f32f2a6c574", 43, 46.0, new MapRegion(43,45,41,48.8));

		checkAndWriteDPOSNetworkFile("NWK_EUR", "EUREF", "Europe", "EUREF", null, "30c32ff3-46ca-4def-88b1-75c23a2e7dd4", null, "2b1433e9-ed27-4887-bc54-077bf065dba0", 51.0, 9.0, null);
		
		checkAndWriteDPOSNetworkFile("NWK_SPA", "Spain", "Spain", "SPAIN", "e641ff70-ffae-495d-b338-8c5b782cdcb1", "a908be53-89fc-4939-aeaa-896d0d7a9def", "274ab047-4ae7-43d5-926d-b5da1109f9bf", "45c75359-3981-4553-a26e-e63fafb458df", 40.0, -177.0, new MapRegion(40,-9,36,4));
		
		checkAndWriteDPOSNetworkFile("NWK_ISR", "Israel", "Israel", "DPOSISR", "101f5f69-1e12-4ea2-8b72-137dc2a70dd8", "f583ffde-8fb5-4ebe-aeec-206e695f2bb2", "4243039b-c36a-491d-9f56-cbdc216a50b0", "5e97d8a2-070e-435d-8258-300f76094cc1", 31, 35, null);
		
		checkAndWriteDPOSNetworkFile("NWK_AUC", "AUSCORS", "Australia", "AUSCORS", "99ebf7b6-c2e7-4fbb-96f6-24ce5540581b", null, "1b482617-a27b-4f73-89b0-eb90ea1d13ac", null, -35, 149, null);

		checkAndWriteDPOSNetworkFile("NWK_CAC", "Canada", "Canada", "CACS", "d8fea2e5-9d4a-426b-8621-ad102b84ed2e", null, "8e7db36b-04fd-4d5b-8d89-fa3d7d43f8c1", null, 60.0, -100, null);
		
		// Returns true whatever the individual delete and write calls return.
		return true;
	}

	/**
	 * Returns true if at least one of the two files was deleted.
	 */
	public static boolean deleteDPOSNetworkFile(String id) {
		boolean deleted = false;
		File d1 = FileFunctions.getDPOSServersFolder();
		File d2 = FileFunctions.getDPOSNetworksFolder();
		File f1 = new File(d1, id+".ini");
		File f2 = new File(d2, id+".ini");
		if (f1.exists()) {
			deleted = FileFunctions.deleteFile(f1);
		}
		if (f2.exists()) {
			// The delete call sits on the left of the || so it still runs when the first delete
			// already succeeded.
			deleted = FileFunctions.deleteFile(f2) || deleted;
		}
		return deleted;
	}

	/**
	 * Returns a raw list of Strings, one per .ini file in the networks folder.
	 */
	public static ArrayList enumerateDPOSNetworkNames() {
		ArrayList table = new ArrayList();
		File folder = FileFunctions.getDPOSNetworksFolder();
		String[] files = FileFunctions.list(folder, new FilenameFilter() {
		    @Override
		    public boolean accept(File dir, String name) {
		    	if (name.endsWith(".ini"))
		    		return true;
		    	return false;
		    }
		});

		for (String name : files) {
			// Removes every ".ini" occurrence, so "NWK_USA.ini" becomes "NWK_USA".
			String station = name.replace(".ini", "");
			table.add(station);
		}
		
		return table;
	}
	
	/**
	 * Returns a raw list of DPOSNetworkInfo objects.
	 */
	public static ArrayList enumerateDPOSNetworks() {
		ArrayList table = new ArrayList();
		
		ArrayList names = enumerateDPOSNetworkNames();
		for (Object aname : names) {
			String name = (String)aname;
			DPOSNetworkInfo station = loadDPOSNetworkInfo(name);
			// Skips names that could not be loaded and entries whose Network or System value is
			// empty, which includes entries where the key is missing, since missing keys load as
			// "".
			if ((station != null) && station.network != null && station.network.length() > 0) {
				if (station.system != null && station.system.length() > 0) {
					table.add(station);
				}
			}
		}
		
		return table;
	}
	
	/**
	 * Returns null when the file does not exist or cannot be read; otherwise every field is
	 * filled, using "" for missing text keys.
	 */
	public static DPOSNetworkInfo loadDPOSNetworkInfo(String stationName) {
		DPOSNetworkInfo station = null;

		File folder = FileFunctions.getDPOSServersFolder();
		File file = new File(folder, stationName+".ini");
		if (file.exists()) {
			IniFile ini = new IniFile();
			if (ini.readIniFile(file)) {
				station = new DPOSNetworkInfo();

				station.id = stationName;
				station.reading_name = ini.extractIniValue("Network", "Name", "");
				station.country = ini.extractIniValue("Network", "Country", "");
				station.network = ini.extractIniValue("Network", "Network", "");
				station.system = ini.extractIniValue("Network", "System", "");

				station.backendJustin = ini.extractIniValue("Network", "BackendJustin", "");
				station.backendGiodis = ini.extractIniValue("Network", "BackendGiodis", "");
				station.backendJustinStage = ini.extractIniValue("Network", "BackendJustinStage", "");
				station.backendGiodisStage = ini.extractIniValue("Network", "BackendGiodisStage", "");
				
				station.latitude0 = ini.extractIniValueDouble("Region", "Latitude0", 0);
				station.longitude0 = ini.extractIniValueDouble("Region", "Longitude0", 0);
				
				// -1000 is used as the marker for a missing coordinate.
				double north = ini.extractIniValueDouble("Region", "RegionNorth", -1000);
				double south = ini.extractIniValueDouble("Region", "RegionSouth", -1000);
				double west = ini.extractIniValueDouble("Region", "RegionWest", -1000);
				double east = ini.extractIniValueDouble("Region", "RegionEast", -1000);
				// Only RegionNorth decides whether a region is built, so a file with only that key
				// gives -1000 for the other three edges.
				if (north > -1000) {
					// MapRegion takes its arguments in the order north, west, south, east, which
					// is the order the calls in copyDPOSNetworkFiles also use.
					station.region = new MapRegion(north,west,south,east);
				} else {
					station.region = null;
				}
			}
		}
		
		return station;
	}

}
