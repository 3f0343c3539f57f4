/*
 * Scans a RINEX observation file's header for the antenna type, the antenna height and the first
 * and last observation times. It then flags whether both times fall within one hour of the same
 * day. Lines are read in order until the listener cancels, the file ends or the break condition
 * holds, and progress goes to the listener as a running character offset. Numbers are converted
 * with stringToInt, so an unreadable field counts as zero.
 */
package com.eldenia.opusprocess;

import com.eldenia.utils.FileFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileAnalizerRinex {
	public FileAnalizerRinex() {
	}

	public RawFileInfo extractAntennaFromRinexOFile(File f, OpusProcessListener listener){
		String sLine;
		BufferedReader inputReader = null;
		boolean Ant = false;
		boolean H = false;
		boolean FO = false;
		boolean LO = false;
		long t_sec_FO = 0;
		long t_sec_LO = 0;
		int d_day_FO = 0;
		int d_day_LO = 0;
		int d_year_FO = 0;
		int d_year_LO = 0;
		int d_month_FO = 0;
		int d_month_LO = 0;
		String antId = null;
		String pHgt = null;
		long offset=0;

		try{
			int total_hours_FO = 0;
			int total_hours_LO = 0;
			String str1_FO = "";
			String str2_FO = "";
			String str3_FO = "";
			String str4_FO = "";
			String str5_FO = "";
			String str6_FO = "";
			for(inputReader = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(f)));!(listener!=null&&listener.isCanceled())&&(sLine = inputReader.readLine()) != null;){
				if(listener!=null){
					offset+=(long)(sLine.length()+1);
					listener.progressPercent(offset);
					offset++;
				}
				if(sLine.indexOf("ANT # / TYPE")>=0){
					// Characters 21 to 40 of the label line hold the antenna type, and trimming
					// drops the padding.
					antId = sLine.substring(20,40).trim();
					Ant = true;
				}
				// H stays true only for the iteration of the line that set it, so the break below
				// can fire only on the DELTA H/E/N line and only if the other three labels came
				// before it; otherwise the whole file is read.
				if(H){
					H = false;
				}
				if(sLine.indexOf("ANTENNA: DELTA H/E/N")>=0){
					pHgt = sLine.substring(0,15).trim();
					H = true;
				}
				if (sLine.indexOf("TIME OF FIRST OBS")>=0) {
					// Year, month, day, hour, minute and whole seconds sit at fixed offsets inside
					// this slice, and fractional seconds are dropped: hour 10, minute 30 and
					// seconds 15.0000000 give 10*3600 + 30*60 + 15 = 37815.
					str1_FO = sLine.substring(2, 37).trim();
					str2_FO = str1_FO.substring(0,4).trim();
					d_year_FO= stringToInt(str2_FO);

					str3_FO = str1_FO.substring(8, 10).trim();
					d_month_FO= stringToInt(str3_FO);

					str4_FO = str1_FO.substring(14,16).trim();
					d_day_FO= stringToInt(str4_FO);
					str5_FO = str1_FO.substring(20, 22).trim();
					total_hours_FO = stringToInt(str5_FO)*3600;
					str6_FO = str1_FO.substring(26, 28).trim();
					total_hours_FO += stringToInt(str6_FO)*60;
					str6_FO = str1_FO.substring(31, 33).trim();
					total_hours_FO += stringToInt(str6_FO);
					t_sec_FO = total_hours_FO;
					FO = true;
				}
				if (sLine.indexOf("TIME OF LAST OBS")>=0) {
					str1_FO = sLine.substring(2, 37).trim();
					str2_FO = str1_FO.substring(0,4).trim();
					d_year_LO= stringToInt(str2_FO);

					str3_FO = str1_FO.substring(8, 10).trim();
					d_month_LO= stringToInt(str3_FO);

					str4_FO = str1_FO.substring(14,16).trim();
					d_day_LO= stringToInt(str4_FO);
					str5_FO = str1_FO.substring(20, 22).trim();
					total_hours_LO = stringToInt(str5_FO)*3600;
					str6_FO = str1_FO.substring(26, 28).trim();
					total_hours_LO += stringToInt(str6_FO)*60;
					str6_FO = str1_FO.substring(31, 33).trim();
					total_hours_LO += stringToInt(str6_FO);
					t_sec_LO = total_hours_LO;
					LO = true;
				}
				if(Ant&&H&&(FO&LO)){
					break;
				}
			}

		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(inputReader!=null){
				try {
					inputReader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		RawFileInfo rfi = new RawFileInfo();
		rfi.antennaId = antId;
		rfi.antennaHgt = pHgt;

        // If neither time line was found, every date and time field stays 0 and this is also true.
        boolean isRapidFiles = (d_year_FO == d_year_LO)&&
                (d_month_FO == d_month_LO)&&
                (d_day_FO == d_day_LO)&&
                (t_sec_LO-t_sec_FO<3600);

        rfi.isRapid = isRapidFiles;
		return rfi;
	}

	/**
	 * Returns 0 for any text Integer.parseInt rejects, such as an empty field.
	 */
	public int stringToInt(String str){
		int res = 0;
		try{
			res = Integer.parseInt(str);
		}catch(NumberFormatException  evt){
		}
		return res;
	}

}
