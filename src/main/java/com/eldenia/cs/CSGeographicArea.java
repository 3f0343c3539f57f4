/*
 * Holds a named geographic bounding box in radians, with ISO country codes and source metadata.
 * WORLD and CONTINENTS both return the full globe and differ only in areaID. clone gives a
 * field-by-field copy and keeps null strings null.
 */
package com.eldenia.cs;

import java.io.Serializable;

public class CSGeographicArea implements Serializable{

	private static final long serialVersionUID = 1L;

    public String areaID = "";
    public String isoA2Code = "";
    public String isoA3Code = "";
    public String isoNCode = "";
    /**
     * The pi literal is a float, so each bound is pi rounded to float precision and then widened
     * to double, which is not Math.PI.
     */
    public double regionWest = -3.1415926505f;
    public double regionEast = 3.1415926505f;
    public double regionNorth = -3.1415926505f/2;
    public double regionSouth = 3.1415926505f/2;
    public String informationSource = "";
    public String revisionDate = "";
    /**
     * Returns a new instance on each call, so callers may change the result freely.
     */
    public static CSGeographicArea WORLD(){
        CSGeographicArea retval = new CSGeographicArea();
        retval.areaID = "ARE_WORLD";
        retval.regionWest = -3.1415926505f;
        retval.regionSouth = -3.1415926505f / 2.0f;
        retval.regionEast = 3.1415926505f;
        retval.regionNorth = 3.1415926505f / 2.0f;
        retval.informationSource = "";
        retval.revisionDate = "";
        return retval;
    }

    /**
     * Same bounds as WORLD; only the areaID differs.
     */
    public static CSGeographicArea CONTINENTS(){
        CSGeographicArea retval = new CSGeographicArea();
        retval.areaID = "ARE_CONTINENTS";
        retval.regionWest = -3.1415926505f;
        retval.regionSouth = -3.1415926505f / 2.0f;
        retval.regionEast = 3.1415926505f;
        retval.regionNorth = 3.1415926505f / 2.0f;
        retval.informationSource = "";
        retval.revisionDate = "";
        return retval;
    }

    @Override
    public CSGeographicArea clone() {
    	CSGeographicArea result = new CSGeographicArea();
        result.areaID = areaID != null ? new String(areaID) : null;
        result.isoA2Code = isoA2Code!= null ? new String(isoA2Code) : null;
        result.isoA3Code = isoA3Code != null ? new String(isoA3Code) : null;
        result.isoNCode = isoNCode != null ? new String(isoNCode) : null;
        // Doubles are copied by value, so only the strings need the null check.
        result.regionWest = regionWest;
        result.regionEast = regionEast;
        result.regionNorth = regionNorth; 
        result.regionSouth = regionSouth;
        result.informationSource = informationSource!=null?new String(informationSource):null;
        result.revisionDate = revisionDate!=null?new String(revisionDate):null;
        return result;
    }
}
