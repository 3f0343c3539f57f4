/*
 * Holds the DPOS processing options and stores part of them in a DPOS.ini file in the settings
 * folder. saveSettingsToIniFile writes the keys that loadSettingsFromFile reads back. Both methods
 * reduce the server to the development host or the production host before using it. clone gives an
 * independent copy, so one settings object can be edited without changing another.
 */
package com.eldenia.opusprocess;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

public class DPOSProcessSettings implements Serializable, Cloneable
{
	private static final long serialVersionUID = 5L;

	public File file;
	
	public String projectName;
	public String antennaID;
	public double antennaHeight;
	public boolean antennaIsSlant;
	public double antennaVerticalOffset;
	public String projectID;

	public String randomName;

	public enum ProcessMode
	{UNCHANGED, STATIC, KINEMATIC};

	public ProcessMode processMode = ProcessMode.UNCHANGED;

	public String DPOSServer;
	public String Backend;
	public String System;

	/**
	 * Also the fallback that loadSettingsFromFile uses when the ini has no engine key.
	 */
	public String engine = "JUSTIN";
	
	public boolean isDebug;
	
	public String receiverId;

	public boolean shouldDeleteProjectAfterprocess;

	public boolean isTiltCompensation;
	
	public DPOSBaseSetting base;
	
	public String dposfileid;

	public enum ProcessType{ DPOS_CLASSIC, DPOS_PELTETRO};
	public ProcessType processType = ProcessType.DPOS_CLASSIC;
	
	public boolean isSendAlert;
	public boolean isSendEMail;

	public boolean isCollectTroubleshotting;

	/**
	 * Builds the copy field by field rather than through super.clone, so a field added to the
	 * class keeps its default in the copy unless it is also added here; strings and the File are
	 * recreated and base is copied with its own clone.
	 */
	@Override
	public DPOSProcessSettings clone()
	{
		DPOSProcessSettings result = new DPOSProcessSettings();
		
		result.file = file==null? null : new File(file.getPath());
		
		result.projectName = projectName==null? null : new String(projectName);
		
		result.antennaID = antennaID==null? null : new String(antennaID);
		
		result.antennaHeight = antennaHeight;
		
		result.antennaIsSlant = antennaIsSlant;
		
		result.antennaVerticalOffset = antennaVerticalOffset;
			
		result.projectID = projectID==null? null : new String(projectID);
		
		result.randomName = randomName==null? null : new String(randomName);
		
		result.processMode = processMode;
		
		result.DPOSServer = DPOSServer==null? null : new String(DPOSServer);

		result.Backend = Backend==null? null : new String(Backend);

		result.System = System==null? null : new String(System);

		result.isDebug = isDebug;

		result.receiverId = receiverId==null? null : new String(receiverId);

		result.shouldDeleteProjectAfterprocess = shouldDeleteProjectAfterprocess;
		
		result.base = base==null? null : base.clone();

		result.engine = engine==null? null : new String(engine);
		
		result.dposfileid = dposfileid==null? null : new String(dposfileid);
		
		result.processType = processType;
		
		result.isSendAlert = isSendAlert;
		result.isSendEMail = isSendEMail;
		
		result.isCollectTroubleshotting = isCollectTroubleshotting;
		
		result.isTiltCompensation = isTiltCompensation;

		return result;
	}

	/**
	 * Returns null when the settings folder cannot be found; load and save both pass this result
	 * straight to IniFile.
	 */
	public File formSettingsFileName()
	{
		File sFolder = FileFunctions.getSettingsFolder();
		if(sFolder==null)
			return null;

		return new File(sFolder, "DPOS.ini");
	}

	/**
	 * Formats the height with three decimals in US locale and adds "s" when it is slant; otherwise
	 * it adds "+offset" only when the offset exceeds 0.001 in size. For example 1.5 slant gives
	 * "1.500s", and 1.5 with offset 0.1 gives "1.500+0.100".
	 */
	public String getAntennaHeight()
	{
		String result = String.format(Locale.US, "%.3f", antennaHeight);
		if(antennaIsSlant)
			result += "s";
		else
		{
			if(Math.abs(antennaVerticalOffset) > 0.001)
			{
				result += "+" + String.format(Locale.US, "%.3f", antennaVerticalOffset);
			}
		}

		return result;
	}

	/**
	 * Reads the DPOS group and falls back to a default for each missing key; projectName,
	 * projectID and the other fields not listed here keep their current values.
	 */
	public void loadSettingsFromFile()
	{

		IniFile ini = new IniFile();
		ini.readIniFile(formSettingsFileName());

		String group = "DPOS";
		DPOSServer = ini.extractIniValue(group, "server", "app.dpos.example");
		antennaID = ini.extractIniValue(group, "antennaId", "JAV_TRIUMPH-1R  NONE");
		String antennaHeightStr = ini.extractIniValue(group, "antennaHeight", "0.0");
		// Only the exact text "slant" marks a slant height, so any other value, including this
		// default, means vertical.
		String antennaHeightIsSlant = ini.extractIniValue(group, "antennaHeightType", "0.0");
		String antennaHeightVertical = ini.extractIniValue(group, "antennaHeightVerticalOffset", "0.0");
		String processModeStr = ini.extractIniValue(group, "processMode", "0");
		String processTypeStr = ini.extractIniValue(group, "processType", "1");
		engine = ini.extractIniValue(group, "engine", "JUSTIN");

		// If the stored text does not parse, the value stays 0 and the mode becomes UNCHANGED.
		int processMode = 0;

		try {
			processMode = Integer.parseInt(processModeStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		this.antennaHeight = cf.stringToHeight(antennaHeightStr);
		this.antennaIsSlant = antennaHeightIsSlant.equals("slant");
		this.antennaVerticalOffset = cf.stringToHeight(antennaHeightVertical);
		// Values other than 0, 1 or 2 match no case, so the current processMode is kept.
		switch(processMode)
		{
			case 0:
				this.processMode = ProcessMode.UNCHANGED;
				break;
			case 1:
				this.processMode = ProcessMode.STATIC;
				break;
			case 2:
				this.processMode = ProcessMode.KINEMATIC;
				break;
		}

		// only the production and development servers are accepted
		if(DPOSServer!=null && !DPOSServer.equals("dev.dpos.example"))
			DPOSServer = "app.dpos.example";
		// Debug mode is on exactly when the server is not the production host, which after the
		// step above means the development host.
		isDebug = !DPOSServer.equals("app.dpos.example");
		
		// Only "2" selects PELTETRO and anything else is classic. This matches the 2 or 1 that
		// saveSettingsToIniFile writes.
		this.processType = processTypeStr.equals("2")? ProcessType.DPOS_PELTETRO : ProcessType.DPOS_CLASSIC;
	}
	
	/**
	 * Keeps a null field from being written as the text "null" in the ini body.
	 */
	public String notNullString(String s)
	{
		return (s==null)? "" : s;
	}

	/**
	 * Returns whatever IniFile.saveIniFile reports. As a side effect it normalizes DPOSServer in
	 * this object the same way the load step does.
	 */
	public boolean saveSettingsToIniFile()
	{
		ConvertAndFormat cf = ConvertAndFormat.getInstance();

		// Uses the same 0, 1 and 2 codes that the switch in loadSettingsFromFile reads.
		int processModeInt = (processMode==ProcessMode.UNCHANGED)? 0 : (processMode==ProcessMode.STATIC)? 1 : 2;

		if(DPOSServer!=null && !DPOSServer.equals("dev.dpos.example"))
			DPOSServer = "app.dpos.example";

		// Heights are written with units by heightToStringWithUnits and parsed back by
		// stringToHeight. The antenna height type is written as "slant" or "vertical".
		String fileBody = "[DPOS]" + "\n" +
				"antennaId=" + notNullString(antennaID) + "\n" +
				"antennaHeight=" + cf.heightToStringWithUnits(antennaHeight) + "\n" +
				"antennaHeightType=" + (antennaIsSlant? "slant" : "vertical") + "\n" +
				"antennaHeightVerticalOffset=" + cf.heightToStringWithUnits(antennaVerticalOffset) + "\n" +
				"processMode=" + processModeInt + "\n" +
				"engine=" + engine + "\n" +
				"server=" + DPOSServer + "\n" +
				"processType=" + ((processType==ProcessType.DPOS_PELTETRO)? 2 : 1) + "\n" + "\n";

		IniFile ini = new IniFile();
		return ini.saveIniFile(formSettingsFileName(), fileBody);
	}
}
