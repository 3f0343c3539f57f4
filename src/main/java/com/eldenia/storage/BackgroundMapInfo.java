package com.eldenia.storage;

/**
 * Plain settings holder for the map background; the trailing comments list the accepted values.
 */
public class BackgroundMapInfo {
	/**
	 * The default of 0 together with the empty file names describes no background.
	 */
	public int  provider 				= 0; // 0 - NONE, 
											 // 1 - online_map,	  
											 // 2 - online_orto,	  
											 // 3 - online_mix,	  
											 // 4 - dwg,	  
											 // 5 - google map,	  
											 // 6 - rasterImage
	public String filename_tile			= ""; 		//*.ozf2 or ozfx or zip , filename for online map
	public String filename_dwg			= ""; 		//*.dwg or zip , filename for background drawing
	public String rasterImage			= ""; 		//rasterImage
	public int  background_dwg			= 0; 		//background color for dwg background 0 or 255
	public String googleMapBackgroundType = "SATELLITE"; // ROAD/TERRAIN/SATELLITE/HYBRID
	public boolean disableClustering	= false;
	public int osmMapType				= 0; 	//0 means standard layer, 1 means cycle 
	public int osmMapBackgroundType		= 0;
	public String mapBoxMapBackground	= "SATELLITE"; 	// ROAD/TERRAIN/SATELLITE/NAIP
	public int nobackgroundType			= 2; 	// 0 - Black, 1 - White, 2 - Maidenhead
	public boolean textNames			= true; // Show names of deisgn points and survey points
	public boolean textCodes			= false;// Show Codes of deisgn points and survey points
	public boolean textHeights			= false;// Show Heights of deisgn points and survey points
	public boolean textDescriptions		= false;// Show Descriptions of deisgn points and survey points
	/**
	 * The WMS username and password below are kept next to this flag.
	 */
	public boolean wmsAuth				= false;// If WMS requires authorization
	public String wmsPassword			= "";
	public String wmsUsername			= "";
	public String wmsLayer				= "";
	public String wmsSource				= "";
}
