/*
 * Plain container filled by RTCM3CSExtractor.ParseCSFromReceiver with target name, source and
 * target ellipsoid values, a seven-parameter shift and projection parameters.
 */
package com.eldenia.communication.rtcm3cs;

public class RTCM3CSData {
    public String csid;
    public double srcA;
    public double srcF;
    public double trgA;
    public double trgF;
    public double dX;
    public double dY;
    public double dZ;
    public double rX;
    public double rY;
    public double rZ;
    /**
     * Stored as 1 plus the parsed value divided by one million, and rX to rZ in radians; only the
     * projection group named by proj gets set.
     */
    public double scale;
    public String proj;
    public double omRectifiedFlag;
    public double omScale;
    public double omAz;
    public double omDiffARGS;
    public double omLatPC;
    public double omLonPC;
    public double omDE;
    public double omDN;
    public double tmScale;
    public double tmLat0;
    public double tmLon0;
    public double tmDE;
    public double tmDN;
    public double osLat0;
    public double osLon0;
}
