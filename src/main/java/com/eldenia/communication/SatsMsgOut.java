/*
 * Keeps per-system satellite display flags, loads them from Satellite.ini in the settings folder
 * and writes them back. The constructor reads the file first and then forces showGPS on, whatever
 * the file says. If the file is missing, readSatelliteSettings sets defaults and saves them.
 * Otherwise a line-based parser pulls each key from the [SATELLITES] section. outMsgsInvisible
 * turns the flags into a list of message names.
 */
package com.eldenia.communication;

import com.eldenia.utils.FileFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

public class SatsMsgOut {
	public boolean showGPS;
	public boolean showGLNS;
	public boolean showGAL;
	public boolean showBeiDou;
	public boolean showIRNSS;
	public boolean showQZSS;
	public boolean showSBAS;
	public boolean showInvisibleSats;
	public boolean groupBySystems;
	
	public SatsMsgOut(){
		readSatelliteSettings();
		showGPS=true;
	}
	
	/**
	 * Rejoins lines with a newline, so carriage returns are dropped and a final newline is added.
	 * Closing the reader also closes the stream.
	 */
	public String convertStreamToString(InputStream is)
	throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}
	
	/**
	 * Finds the section header, then the first "name=" after it, and returns the text up to the
	 * next newline or the buffer end; a missing section or key gives Default. Example: in
	 * "[SATELLITES]\nGPS=true\n" with name GPS, the value starts 4 characters past the key index
	 * and is "true".
	 */
	public String extractIniValue(String buf, String section, String name, String Default) {
		
		int sectionindex = buf.indexOf("["+section+"]");
		if(sectionindex == -1){
			return Default;
		}
		
		int nameindex = buf.indexOf(name+"=", sectionindex);
		if(nameindex == -1) {
			return Default;
		}
		
		int nextReturn = buf.indexOf("\n", nameindex+name.length()+1);
		if(nextReturn != -1) {
			String value = buf.substring(nameindex+name.length()+1, nextReturn);
			return value;
		}

		// No line break after the value: take the rest of the buffer
		String value = buf.substring(nameindex+name.length()+1);
		return value;
	}
	
	/**
	 * Returns null when the settings folder is unavailable, and both read and save then stop
	 * early.
	 */
	public File formSatSettingFileName() {
		File extsdDir = FileFunctions.getSettingsFolder();
		if (extsdDir == null) return null;
		
		return new File(extsdDir,"Satellite.ini");
	}
	
	/**
	 * Returns an empty array unless showInvisibleSats is set. Otherwise jps/gs comes first and
	 * showGPS is forced true, followed by one entry for each enabled GLONASS, Galileo, SBAS, QZSS
	 * and IRNSS flag.
	 */
	public String[] outMsgsInvisible(){
		ArrayList<String>out=new ArrayList<String>();
		if(showInvisibleSats){
			if(!showGPS)showGPS=true;
			out.add("jps/gs");
			if(showGLNS){
				out.add("jps/ns");
			}
			if(showGAL){
				out.add("jps/es");
			}
			if(showSBAS){
				out.add("jps/ws");
			}
			if(showQZSS){
				out.add("jps/qs");
			}
			if(showIRNSS){
				out.add("jps/is");
			}
		}
		return out.toArray(new String[0]);
	}	
	/**
	 * Read Satellite.ini from the settings folder, parse and assign the flags;
	 * writes the defaults when the file is missing
	 * @return true if the file was read
	 */
	public boolean readSatelliteSettings() {
		boolean Assigned = false;
		String buf = "";
		File SatsFile = formSatSettingFileName();
		
		// A directory at that path is treated like a missing file.
		if (SatsFile == null || !SatsFile.exists() || SatsFile.isDirectory()) {
			showGPS=true;
			showGLNS=true;
			showGAL=false;
			showQZSS=false;
			showSBAS=false;
			showBeiDou=false;
			showIRNSS=false;
			showInvisibleSats=false;
			groupBySystems= true;
			saveSatelliteSettings();
			return false;
		}
		
		InputStream is = null;
		try {
			is = FileFunctions.newFileInputStream(SatsFile);
		    buf = convertStreamToString(is);
			//Make sure you close all streams.
			is.close();
			// Set only after the whole read succeeds, so any exception leaves the flags untouched
			// and the method returns false.
			Assigned = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		if (!Assigned) return false;
		
		// Keys absent from the file default to yes, unlike the defaults written for a missing
		// file.
		showGPS = yesOrNo(extractIniValue(buf,"SATELLITES", "GPS" , "yes"));
		showGLNS = yesOrNo(extractIniValue(buf,"SATELLITES", "GLONASS" , "yes"));
		showGAL = yesOrNo(extractIniValue(buf,"SATELLITES", "GALLILEO" , "yes"));
		showQZSS = yesOrNo(extractIniValue(buf,"SATELLITES", "QZSS" , "yes"));
		showBeiDou = yesOrNo(extractIniValue(buf,"SATELLITES", "BeiDou" , "yes"));
		showSBAS = yesOrNo(extractIniValue(buf,"SATELLITES", "SBAS" , "yes"));
		showIRNSS = yesOrNo(extractIniValue(buf,"SATELLITES", "IRNSS" , "yes"));
		showInvisibleSats = yesOrNo(extractIniValue(buf,"SATELLITES", "Invisible" , "yes"));
		groupBySystems= yesOrNo(extractIniValue(buf,"SATELLITES", "GroupBySystems" , "yes"));
		return Assigned;
	}

	/**
	 * Only yes, y, YES, Y, true and TRUE count, so the true/false values that
	 * saveSatelliteSettings writes read back correctly.
	 */
	public boolean yesOrNo(String val) {
		return  (val.equals("yes")||val.equals("y")||
				val.equals("YES")||val.equals("Y")||
				val.equals("true")||val.equals("TRUE"));
	}

	/**
	 * Writes the whole section with the same key spellings readSatelliteSettings looks up, and
	 * booleans as true/false. Returns false when there is no folder or the write fails.
	 */
	public boolean saveSatelliteSettings() {
		File SatsFile = formSatSettingFileName();
		// A little bit of paranoia for null values
		if (SatsFile == null) return false;
		
		String buf ="[SATELLITES]"+'\n';
		buf += "GPS=" + showGPS + '\n';
		buf += "GLONASS=" + showGLNS + '\n';
		buf += "GALLILEO=" + showGAL + '\n';
		buf += "QZSS=" + showQZSS + '\n';
		buf += "BeiDou=" + showBeiDou + '\n';
		buf += "SBAS=" + showSBAS + '\n';
		buf += "IRNSS=" + showIRNSS + '\n';
		buf += "Invisible=" + showInvisibleSats + '\n';
		buf += "GroupBySystems="+ groupBySystems +'\n';
		buf+='\n';
		boolean Assigned = false;
		OutputStream os = null;
		try {
		    os = FileFunctions.newFileOutputStream(SatsFile);
			os.write(buf.getBytes());
			//Make sure you close all streams.
			os.close();
			Assigned = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null)
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
		return Assigned;
	}
}
