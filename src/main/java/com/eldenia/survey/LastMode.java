/*
 * Remembers the app's last working mode between runs in a LastMode.ini file in the settings
 * folder. saveMode writes a [LastMode] section with a Map key holding the mode name and an IsOnMap
 * key holding 1 or 0. readLastMode reads both keys back, maps the name through stringToMode, and
 * passes the result through prepare so the mode agrees with the stored flag.
 */
package com.eldenia.survey;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import java.io.File;

public abstract class LastMode {
	public enum Mode{
		UNKNOWN,
		SURVEYONMAP,
		STAKEOUTONMAP,
		POINTS,
		SURVEY,
		STAKEOUT
	}
	public static File getLastModeFile(){
		return new File(FileFunctions.getSettingsFolder(),"LastMode.ini");
	}
	public static String modeToString(final Mode m){
		switch(m){
		case SURVEY:return "SURVEY";
		case POINTS:return "POINTS";
		case STAKEOUT:return "STAKEOUT";
		case SURVEYONMAP:return "SURVEYONMAP";
		case STAKEOUTONMAP:return "STAKEOUTONMAP";
		default:return "UNKNOWN";
	}}
	public static Mode readLastMode(){
		// With no app folder, the file is never read and the default SURVEYONMAP is returned.
		if(FileFunctions.getAppFolder()==null) return Mode.SURVEYONMAP;
		final File f=getLastModeFile();
		IniFile contents=new IniFile();
		contents.readIniFile(f);
		// A missing file or key falls back to SURVEYONMAP and IsOnMap true.
		String LastMode =contents.extractIniValue("LastMode", "Map", modeToString(Mode.SURVEYONMAP));
		boolean isOnMap=contents.extractIniValueBool("LastMode", "IsOnMap", true);
		Mode result=prepare(isOnMap,stringToMode(LastMode));
		return result;
	}
	// Brings the stored mode in line with the stored "on map" flag
	private static Mode prepare(boolean onMap, Mode map_param ){
		Mode map=map_param;
		// For example, stored Map=SURVEY with IsOnMap=1 becomes SURVEYONMAP. POINTS and UNKNOWN
		// pass through unchanged.
		if(map==Mode.SURVEY && onMap)   map=Mode.SURVEYONMAP;
		if(map==Mode.STAKEOUT&& onMap)  map=Mode.STAKEOUTONMAP;
		if(map==Mode.SURVEYONMAP && !onMap)   map=Mode.SURVEY;
		if(map==Mode.STAKEOUTONMAP&&!onMap)  map=Mode.STAKEOUT;
		return map;
	}
	public static void saveMode(Mode map, boolean onMap){
		String data="[LastMode]\n";
		data+="Map="+modeToString(map)+"\n";
		data+="IsOnMap="+(onMap?"1":"0")+"\n";
		data+="\n";
		TextFile.saveTextFile(getLastModeFile(), data);
	}
	/**
	 * Any string that matches no mode name exactly, including a different letter case, yields
	 * UNKNOWN.
	 */
	public static Mode stringToMode(String s){
		Mode result=Mode.UNKNOWN;
		if(s.equals("SURVEYONMAP"))   result=Mode.SURVEYONMAP;
		else if(s.equals("STAKEOUTONMAP"))  result=Mode.STAKEOUTONMAP;
		else if(s.equals("POINTS")) result=Mode.POINTS;
		else if(s.equals("SURVEY")) result=Mode.SURVEY;
		else if(s.equals("STAKEOUT")) result=Mode.STAKEOUT;
		return result;
	}
}
