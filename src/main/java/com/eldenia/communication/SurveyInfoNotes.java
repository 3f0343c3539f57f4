package com.eldenia.communication;

import java.util.Locale;

//all Strings below are filled with the real parameters in the beginning of session
public class SurveyInfoNotes {
	/**
	 * No field has an initializer, so all stay null until set.
	 */
	public String fileName; 	// Like RINEX, 25JAN22A.COD - with extension changed from JPS to COD

	public String startTime;	// In a format "1/12/2022 15:48:33 GMT"
	public String endTime;		// In a format "1/12/2022 15:48:33 GMT"
	
	public String occupationTime;	// Formed: "1d00h00m00s" - (elapsed time) from TTS
	
	public String loggingRate;	// Like "10Hz" - measurement rate 
	public String elevationMask; // Elevation mask

	public String antennaHgt;			// desired antenna height							
	public String pointName; 		// Named point
	public String antennaID; 		// Like Topcon MC-1
	
	public String surveyMode ; 	// "Static"
	public String antennaHgtType;	// Type of Antenna Height: "Vertical" or "Slant" 
	
	public String stopAndGo;	// "Yes" or "No"

	public SurveyInfoNotes()
	{
	};
	
	/**
	 * Example: 333206 s gives 3d20h33m26s. Days are not padded, so 10 or more days give a 12-char
	 * string that parseSessionTime rejects.
	 */
	public static String formSessionTimeString(long secondsTotal)	//"1d00h00m00s"
	{
		String str="";
		int dd = (int)(secondsTotal/(3600*24));
		long secInDay = secondsTotal - (dd*3600*24);
		int hh=(int)(secInDay/3600);
		long secInHour = secInDay - hh*3600;
		int mm = (int)(secInHour/60);
		long secInMin = secInHour - 60*mm;
		int ss=(int)(secInMin);
		str=String.format(Locale.US,"%dd%02dh%02dm%02ds",dd,hh,mm,ss);
		return str;
	}
	
	/**
	 * Parse a string like "3d20h33m26s"
	 * @param s input string
	 * @return seconds, 333206 in the case above, or -1 if the string can't be parsed
	 */
	public static final long parseSessionTime(String s) {
		String IntDD = "";
		
		long IntSeconds = -1;
		
		if (s == null) return IntSeconds;
		
		// Exactly 11 chars fits only a one-digit day count.
		if (s.length() != 11) return IntSeconds;
		
		int dIndex = s.indexOf('d');
		if (dIndex == -1) return IntSeconds;
		
		int mIndex = s.indexOf('m');
		if (mIndex == -1) return IntSeconds;
		
		int hIndex = s.indexOf('h');
		if (hIndex == -1) return IntSeconds;

		// Hours, minutes and seconds are the two chars after their letter, found by first
		// occurrence.
		String DD = s.substring(0, 0 + dIndex - 0);
		String HH = s.substring(dIndex+1, dIndex+1 + 2);
		String MM = s.substring(hIndex+1, hIndex+1 + 2);
		String SS = s.substring(mIndex+1, mIndex+1 + 2);
		
		if (DD.charAt(0)<'0' || DD.charAt(0)> '9')
			return -1;
		if (HH.charAt(0)<'0' || HH.charAt(0)> '9')
			return -1;
		if (HH.charAt(1)<'0' || HH.charAt(1)> '9')
			return -1;
		if (MM.charAt(0)<'0' || MM.charAt(0)> '9')
			return -1;
		if (MM.charAt(1)<'0' || MM.charAt(1)> '9')
			return -1;
		if (SS.charAt(0)<'0' || SS.charAt(0)> '9')
			return -1;
		if (SS.charAt(1)<'0' || SS.charAt(1)> '9')
			return -1;
		
		try {
			
				IntSeconds = Integer.parseInt(SS);
				IntSeconds += Integer.parseInt(MM) * 60;
				IntSeconds += Integer.parseInt(HH) * 3600;
				
				IntDD = DD;
				IntSeconds += Integer.parseInt(IntDD) * 3600*24;
		}catch(NumberFormatException e) {
			e.printStackTrace();
			IntSeconds = -1;
		}
		
		return IntSeconds;
	}
	
	
}
