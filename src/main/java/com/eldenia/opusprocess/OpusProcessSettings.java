/*
 * Plain mutable holder of processing options and an input file, defaulting to rapid static, the
 * standard output format and an unchanged process mode.
 */
package com.eldenia.opusprocess;

import java.io.File;

public class OpusProcessSettings {
	public static enum ProcessMode { UNCHANGED, STATIC, KINEMATIC }
	public static enum Format { STANDARD, STANDARDXML, EXTENDED }
	public boolean isRapidStatic = true;
	public String email;
	public String antennaID;
	public String antennaHeight;
	public String OPID;
	public String projectID;
	public Format outformat = Format.STANDARD;
	public ProcessMode processMode = ProcessMode.UNCHANGED;
	public File file;
}
