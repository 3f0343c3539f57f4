/*
 * Stores a point as four doubles: north or latitude, east or longitude, height, and a decimal-year
 * epoch, tagged with the CSGUID of its coordinate system. The lat/lon and n/e accessors read the
 * same slots. New points take their epoch from a decimal year that is computed once from the
 * system date and cached in CURRENT_TIME. Equality compares the system and the first three slots,
 * while ordering uses only north, then east.
 */
package com.eldenia.cs;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Objects;

public class Coordinate implements Serializable, Comparable<Coordinate>{

	/**
	 * Defaults to a NaN position, the cached epoch and the WGS84(ITRF2008) system.
	 */
	public Coordinate(){
		c = coords = new double[4];
		c[0] = Double.NaN;
		c[1] = Double.NaN;
		c[2] = Double.NaN;
		c[3]=getCurrentTime();
		csid = WGS84GUID();
	}	 
	private static final long serialVersionUID = 6L;
	/**
	 * Zero means not yet computed; getCurrentTime fills it on first use, and setting it back to
	 * zero forces a recompute.
	 */
	public static double CURRENT_TIME = 0.0;
	/**
	 * The guarded accessors return NaN when this holds fewer than three values, or fewer than four
	 * for time; replacing c does not update coords.
	 */
	public double  c[];
	/**
	 * The same array as c, under the name some callers use.
	 */
	public double  coords[];
	public CSGUID csid;
	public double lat(){
		if (c==null||c.length<3)return Double.NaN;
		return c[0];
	}
	public double lon(){
		if (c==null||c.length<3)return Double.NaN;
		return c[1];
	}
	public double alt(){
		if ((c==null)||(c.length<3))return Double.NaN;
		return c[2];
	}
	public double time(){
		if ((c==null)||(c.length<4))return Double.NaN;
		return c[3];
	}
	public void setLat(double lat){
		if ((c!=null)&&(c.length>=3))c[0]=lat;		
	}
	public void setLon(double lon){
		if ((c!=null)&&(c.length>=3))c[1]=lon;		
	}
	public void setAlt(double alt){
		if ((c!=null)&&(c.length>=3))c[2]=alt;		
	}
	/**
	 * setH, setE and setN write the same slots as setAlt, setLon and setLat.
	 */
	public void setH(double h){
		if ((c!=null)&&(c.length>=3))c[2]=h;
	}
	public void setE(double e){
		if ((c!=null)&&(c.length>=3))c[1]=e;
	}
	public void setN(double n){
		if ((c!=null)&&(c.length>=3))c[0]=n;
	}
	public void setTime(double time){
		if ((c!=null)&&(c.length>=4))c[3]=time;
	}
	
    public double n(){
    	if ((c==null)||(c.length<3))return Double.NaN;
    	return c[0];
    }
    public double e(){
    	if ((c==null)||(c.length<3))return Double.NaN;    	
    	return c[1];
    }
    public double h(){
    	if ((c==null)||(c.length<3))return Double.NaN;    	
    	return c[2];
    }
    public double height(){
    	return h();
    }

    public Coordinate(final CSGUID cs, final double north, final double east, final double h, final double time) {
    	c = coords = new double[4];
        c[0] = north;
        c[1] = east;
        c[2] = h;
        c[3] = time;
        csid = cs;
    }
    
    public Coordinate(final CSGUID cs, final double north, final double east, final double h) {
    	c = coords = new double[4];
        c[0] = north;
        c[1] = east;
        c[2] = h;
        c[3] = getCurrentTime();
        csid = cs;
    }
    
    /**
     * Converts a Gregorian date to a Modified Julian Date with integer division, after moving
     * January and February to months 13 and 14 of the previous year. For 2000-01-01 it gives 1 +
     * 306 + 729635 + 499 - 19 + 4 - 678882 = 51544. Any fractional part of day passes through.
     */
    public static double Date2MJD(int year, int month, double day) {

        if (month <= 2) {
            month += 12;
            year -= 1;
        }

        double rjd = day + (153 * month - 457) / 5 + 365 * year + year / 4 - year / 100 + year / 400
                - 678882.0;

        return rjd;
    }	  
    /**
     * Uses whole days only: the year plus the days elapsed since January 1 divided by the year's
     * length, so January 1 gives exactly the year and the time of day is ignored.
     */
    public static double GetDecimalYear() {

        double dyear, t, t2, t1;
        Calendar currentDate = Calendar.getInstance();

        t1 = Date2MJD(currentDate.get(Calendar.YEAR), 1, 1); // MJD of this Year
                                                             // jan 1

        t2 = Date2MJD(currentDate.get(Calendar.YEAR) + 1, 1, 1); // MJD of Next
                                                                 // Year jan 1

        t = Date2MJD(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH) + 1,
                currentDate.get(Calendar.DATE)); // MJD of today

        dyear = currentDate.get(Calendar.YEAR) + (t - t1) / (t2 - t1);

        return dyear;
    }	    
    public static CSGUID WGS84GUID(){ return new CSGUID(CSGUID.WGS84GUID());}
    public static Coordinate WGS84Coordinate(final double latAngle,final double lonAngle, final double h) {
        Coordinate retval = new Coordinate();
        retval.c[0] = latAngle;
        retval.c[1] = lonAngle;
        retval.c[2] = h;
        retval.c[3] = getCurrentTime();
        retval.csid = Coordinate.WGS84GUID();
        return retval;
    }
    public static Coordinate WGS84Coordinate(final double LatAngle,final double LonAngle, final double h, final double time) {
    	Coordinate retval = new Coordinate();
        retval.c[0] = LatAngle;
        retval.c[1] = LonAngle;
        retval.c[2] = h;
        retval.c[3] = time;
        retval.csid = Coordinate.WGS84GUID();
        return retval;
    }
	@Override
	public Coordinate clone() {

        // Starting from a default Coordinate keeps the copy at four slots even when the source
        // array is shorter; missing slots become NaN, or the cached epoch for time.
        Coordinate result = new Coordinate();
        result.csid = (csid!=null ? csid.clone() : null);
        result.c[0] = c!=null&&c.length>0?c[0]:Double.NaN;
        result.c[1] = c!=null&&c.length>1?c[1]:Double.NaN;
        result.c[2] = c!=null&&c.length>2?c[2]:Double.NaN;
        result.c[3] = c!=null&&c.length>3?c[3]:Coordinate.getCurrentTime();
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(final Coordinate other) {

        // Ignores height, epoch and system, so points that differ only in those compare as equal
        // in order.
        if (n() != other.n())
            return Double.compare(n(), other.n());

        return Double.compare(e(), other.e());
    }
    @Override
    public final boolean equals(final Object obj) {
    	if (this == obj)
            return true;
        if (!(obj instanceof Coordinate))
            return false;
        Coordinate other = (Coordinate) obj;
        // A null csid on this side gives false even against an equal point. Time is not compared,
        // and doubleToLongBits makes NaN equal NaN but 0.0 differ from -0.0.
        if (csid == null)
            return false;
        if (!csid.guid.equals(other.csid.guid))
            return false;

        if (Double.doubleToLongBits(lat()) != Double.doubleToLongBits(other.lat()))
            return false;
        if (Double.doubleToLongBits(lon()) != Double.doubleToLongBits(other.lon()))
            return false;
        if (Double.doubleToLongBits(alt()) != Double.doubleToLongBits(other.alt()))
            return false;
        
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three slots that equals compares, leaving out the system.
        if ((c==null)||(c.length<3)) return 0;
        return Objects.hash(c[0],c[1],c[2]);
    }

	public static double getCurrentTime() {
	
		if (CURRENT_TIME==0.0)CURRENT_TIME = GetDecimalYear();
		return CURRENT_TIME;
	}
}
