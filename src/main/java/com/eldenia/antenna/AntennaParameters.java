/*
 * Describes one antenna model: its identifying text, the offsets dN, dE and dH, and the radius R
 * and offset mph that relate a slant height to a vertical height through a right triangle. clone
 * copies every field into a new record. The height methods convert between slant, vertical and
 * full heights and return NaN when a slant is shorter than R.
 */
package com.eldenia.antenna;

public class AntennaParameters implements Cloneable {
    public String	id;
    public String	name;
    public String	description;
    public String	shortName;
    public String	manufacturer;
    public int		cmrid;
    public double	dN, dE, dH;
    public double	dNL2, dEL2, dHL2;
    public double	mph;
    public double	R;
    public double	verticalOffset;
    public boolean	isInternal;
    public boolean 	isUserDefined;
    public boolean	isInvisible;

    @Override
    public AntennaParameters clone(){
        AntennaParameters p = new AntennaParameters();
        // Strings are copied with new String, so the clone shares no string objects with the
        // original.
        p.id = id!=null ? new String(id) : null;
        p.name = name!=null ? new String(name) : null;
        p.shortName = shortName!=null ? new String(shortName) : null;
        p.manufacturer = manufacturer!=null ? new String(manufacturer) : null;
        p.description = description!=null ? new String(description) : null;
        p.cmrid = cmrid;
        p.dN = dN;
        p.dE = dE;
        p.dH = dH;
        p.dNL2 = dNL2;
        p.dEL2 = dEL2;
        p.dHL2 = dHL2;
        p.mph = mph;
        p.R = R;
        p.verticalOffset = verticalOffset;
        p.isInternal = isInternal;
        p.isUserDefined = isUserDefined;
        p.isInvisible = isInvisible;

        return p;
    }

    //compute full antenna height from slant height
    public double computeFullHeightFromSlant(double slantH, double offset) {
        if (!isOKSlant(slantH)) return Double.NaN;

        double Hmph = computeVerticalFromSlant(slantH);
        // The offset is added and then subtracted, so the result is the vertical height plus dH.
        return computeFullHeightFromVertical(Hmph,offset)-offset;
    }

    //compute full antenna height from vertical height
    public double computeFullHeightFromVertical(double Hmph, double offset) {
        return Hmph+dH+offset;
    }

    //compute slant antenna height for triangle
    public double computeSlantFromVertical(double Hmph) {
        return Math.sqrt((Hmph+mph)*(Hmph+mph)+R*R);
    }

    //compute vertical antenna height for triangle
    public double computeVerticalFromSlant(double slantH) {
        // The slant is the hypotenuse with R as one leg, so the vertical is the square root of
        // slant squared minus R squared, less mph. With R 0.0695, mph 0.0325 and slant 1.5, that
        // is about 1.4984 minus 0.0325, giving 1.4659. computeSlantFromVertical reverses this.
        if (!isOKSlant(slantH)) return Double.NaN;
        //for Triangle
        return Math.sqrt(slantH*slantH-R*R)-mph;
    }

    //Checking if slant antenna height exceeds the antenna radius
    public boolean isOKSlant(double h) {
        double Happrox = h*h-R*R;
        return Happrox >= 0.0;
    }
}
