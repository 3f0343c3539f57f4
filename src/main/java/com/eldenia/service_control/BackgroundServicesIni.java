/*
 * Persists the run and logging state of several background services to ini files in the settings
 * folder, and reads the On flags back. Each save method samples live state from the service
 * singletons or statics, formats on/off lines under a fixed section header and overwrites the file
 * through TextFile. Each is...ToRun reader must use the same section and key names as its matching
 * writer, or it will not find the saved flag.
 */
package com.eldenia.service_control;

import com.eldenia.jcommunity.JCommunitySettings;
import com.eldenia.justinlink_exchange.JustinLinkServer;
import com.eldenia.opusprocess.OPUSMailReader;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import java.io.File;

public abstract class BackgroundServicesIni {
	public static File getNtripNethubSettingsFile(){return new File(FileFunctions.getSettingsFolder(),"NtripNethubSettings.ini");}
	public static File getJustinLinkServerSettingsFile(){return new File(FileFunctions.getSettingsFolder(),"JustinLinkSettings.ini");}
	public static File getOpusMailReaderSettingsFile(){return new File(FileFunctions.getSettingsFolder(),"OpusMailReaderSettings.ini");}
	public static boolean isJustinLinkServerToRun() {
		IniFile ini=new IniFile();
		ini.readIniFile(getJustinLinkServerSettingsFile());
		// Section JLServer and key On match what saveSettingsJL writes; true is supplied as the
		// third argument for when the value is not found.
		return ini.extractIniValueBool("JLServer", "On",true);
	}
	public static boolean isOpusMailReaderToRun() {
		IniFile ini=new IniFile();
		ini.readIniFile(getOpusMailReaderSettingsFile());
		// Section OPUSMailReader and key On match saveSettingsOpusMailReader.
		return ini.extractIniValueBool("OPUSMailReader", "On",true);
	}
	public static boolean isJCommunityToRun() {
		// Unlike the other services, this flag comes from the JCommunitySettings singleton, not
		// from an ini file read here.
		return JCommunitySettings.getInstance().isOn();
	}
	public static void saveSettingsNtripNetHub() {
		SurveyModel MD=SurveyModel.getInstance();
		// Any status other than disconnected, including states still connecting, is saved as on.
		boolean ini1=MD.getNtripStatus()!= NtripClient.ENtripStatus.ENS_DISCONNECTED;
		// ini2, ini4 and ini6 all read the same flag, so the three Log keys always hold the same
		// value.
		boolean ini2=MD.isNtripNethubRCVLogginOn();
		boolean ini3=MD.getNetHubStatus()!= NetHubClient.ENtripStatus.ENS_DISCONNECTED;
		boolean ini4=MD.isNtripNethubRCVLogginOn();
		boolean ini5=MD.getRCVServerStatus()!= RCVServer.ERCVServerStatus.ERS_DISCONNECTED;
		boolean ini6=MD.isNtripNethubRCVLogginOn();
		String Content=
				"[Ntrip]\n"+
				"NtripOn=" + (ini1 ? "on" : "off") + "\n" +
				"NtripLog=" + (ini2? "on" : "off") + "\n"+
				"\n"+
				"[NetHub]\n"+
				"NetHubOn=" + (ini3 ? "on" : "off") + "\n" +
				"NetHubLog=" + (ini4 ? "on" : "off") + "\n"+
				"\n"+
				"[RCVServer]\n"+
				"RCVServerOn=" + (ini5 ? "on" : "off") + "\n" +
				"RCVServerLog=" + (ini6 ? "on" : "off") + "\n"+
				"\n";
		// The whole file is rewritten, so keys not in this text are not kept.
		TextFile.saveTextFile(BackgroundServicesIni.getNtripNethubSettingsFile(), Content);
	}
	public static void saveSettingsJL() {
		boolean ini1=JustinLinkServer.isJustinLinkServerRun();
		boolean ini2=JustinLinkServer.isLoggingOn();
		// Example output with the server running and logging off: [JLServer], On=on, Log=off, each
		// on its own line, then a blank line.
		String Content=
						"[JLServer]\n"+
						"On=" + (ini1 ? "on" : "off") + "\n" +
						"Log=" + (ini2? "on" : "off") + "\n"+
						"\n";
		TextFile.saveTextFile(BackgroundServicesIni.getJustinLinkServerSettingsFile(), Content);
	}
	public static void saveSettingsOpusMailReader() {
		OPUSMailReader OMR=OPUSMailReader.getInstance();
		boolean ini1=OMR.isRun();
		boolean ini2=OMR.isLoggingOn();
		String Content=
				"[OPUSMailReader]\n"+
						"On=" + (ini1 ? "on" : "off") + "\n" +
						"Log=" + (ini2? "on" : "off") + "\n"+
						"\n";
		TextFile.saveTextFile(BackgroundServicesIni.getOpusMailReaderSettingsFile(), Content);
	}
	public static void saveSettingsJCommunity() {
		// Writes no file here; it only obtains the settings singleton.
		JCommunitySettings.getInstance();
	}
}
