/*
 * Holds one antenna setup: the antenna id, its height, whether that height is slant, and a
 * vertical offset; it is Serializable, and isEqual compares it to given values with a tolerance.
 */
package com.eldenia.antenna;

import java.io.Serializable;

public class AntennaData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String antennaID;
    public double antennaHeight;
    public boolean isSlant;
    public double antennaVerticalOffset;

    public AntennaData(){
        antennaID = "";
        antennaHeight = 0.0;
        isSlant = false;
        antennaVerticalOffset = 0.0;
    }

    public AntennaData(String antennaID, double antennaHeight, boolean isSlant, double antennaVerticalOffset){
        this.antennaID = antennaID;
        this.antennaHeight = antennaHeight;
        this.isSlant = isSlant;
        this.antennaVerticalOffset = antennaVerticalOffset;
    }

    /**
     * Ids must match exactly, and a null argument never matches. Heights count as equal within
     * 1e-4, so 1.5 and 1.50005 match, and for a slant setup the vertical offset is not compared.
     */
    public boolean isEqual(String antennaID, double antennaHeight, boolean isSlant, double antennaVerticalOffset){
        if (antennaID==null) return false;
        if (!antennaID.equals(this.antennaID)) return false;
        if (Math.abs(antennaHeight-this.antennaHeight)>1e-4) return false;
        if (isSlant!=this.isSlant) return false;
        if (isSlant) return true;
        if (Math.abs(antennaVerticalOffset-this.antennaVerticalOffset)>1e-4) return false;
        return true;
    }
}
