package com.eldenia.opusprocess;

import java.io.File;
import java.util.Locale;

/**
 * Picks the analyser by file name: .jps files go to FileAnalizerJPS, RINEX observation files
 * (*.YYo) to FileAnalizerRinex. Returns null for any other file.
 */
public class FileAnalizer
{
	public RawFileInfo extractAntennaFromFile(File file, OpusProcessListener listener)
	{
		if(file == null)
			return null;
		String name = file.getName().toLowerCase(Locale.US);
		if(name.endsWith(".jps"))
			return new FileAnalizerJPS().extractAntennaFromJPSFile(file, listener);
		if(name.endsWith("o"))
			return new FileAnalizerRinex().extractAntennaFromRinexOFile(file, listener);
		return null;
	}
}
