package com.eldenia.rtpk;

/**
 * The RTPK engine's JSON report as SurveyModel parses it with Gson: the result code and error
 * text, the base and rover stations and the solution.
 */
public class RTPKResult {

	/**
	 * A base or rover station of the report. ARPX/ARPY/ARPZ are the antenna reference point in
	 * WGS84 ECEF (m); HeightType 1 is a slant antenna height.
	 */
	public static class StationInfo {
		public int RefStID;
		public String AntennaDescriptor;
		public String AntennaSN;
		public double AntennaHeight;
		public int HeightType;
		public double ARPX;
		public double ARPY;
		public double ARPZ;
	}

	/** 0: solution; 1: reference changed; 2: multibase mode. */
	public int Result;
	public String ERR;
	public StationInfo BaseInfo;
	public StationInfo RoverInfo;
	public SolutionType Solution;
}
