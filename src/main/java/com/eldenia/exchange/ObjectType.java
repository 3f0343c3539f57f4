/*
 * Enumerates the kinds of objects exchanged and converts each to and from its upper-case name.
 * Parsing falls back to JOBS for null or unrecognised text, so converting any constant to its name
 * and back returns the same constant.
 */
package com.eldenia.exchange;

/*
 * DTP object type
 */
public enum ObjectType {
	JOBS, 						
	CATALOGS, 					
	DESIGN_POINTS,				
	SURVEY_POINTS,				
	RAWFILES,					
	CSES, 						
	CORRECTION_SOURCES, 		
	RECEIVER_CONNECTIONS,		
	SURVEY_SETTINGS, 			
	FILES; 						

	public static String objectType2String (ObjectType value) {

		switch (value) {
			case JOBS :  
				return "JOBS";
			case CATALOGS: 	
				return "CATALOGS";
			case DESIGN_POINTS: 	
				return "DESIGN_POINTS";
			case SURVEY_POINTS: 				
				return "SURVEY_POINTS";
			case RAWFILES: 					
				return "RAWFILES";
			case CSES:  						
				return "CSES";
			case CORRECTION_SOURCES: 
				return "CORRECTION_SOURCES";
			case RECEIVER_CONNECTIONS:   		
				return "RECEIVER_CONNECTIONS";
			case SURVEY_SETTINGS:  			
				return "SURVEY_SETTINGS";
			case FILES: 						
				return "FILES";
			// Every constant has its own case, so this is unreachable. A null value throws
			// NullPointerException at the switch instead.
			default :
				return "";  

		}
	}

	static public ObjectType string2ObjectType (String objectTypeString) {

		// Null, like any unmatched text below, maps to JOBS. Matching is exact and case-sensitive,
		// so "jobs" also gives JOBS.
		if (objectTypeString == null) return JOBS;

		if (objectTypeString.equals("JOBS")) return JOBS;
		if (objectTypeString.equals("CATALOGS")) return CATALOGS;
		if (objectTypeString.equals("SURVEY_POINTS")) return SURVEY_POINTS;
		if (objectTypeString.equals("DESIGN_POINTS")) return DESIGN_POINTS;
		if (objectTypeString.equals("RAWFILES")) return RAWFILES;
		if (objectTypeString.equals("CSES")) return CSES;
		if (objectTypeString.equals("CORRECTION_SOURCES")) return CORRECTION_SOURCES;
		if (objectTypeString.equals("RECEIVER_CONNECTIONS")) return RECEIVER_CONNECTIONS;
		if (objectTypeString.equals("SURVEY_SETTINGS")) return SURVEY_SETTINGS;
		if (objectTypeString.equals("FILES")) return FILES;

		return JOBS;
	}

}
