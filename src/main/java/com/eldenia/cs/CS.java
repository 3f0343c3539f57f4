/*
 * Describes one coordinate system by a name, a type, a CSGUID identifier, a random UUID, a
 * geographic area, and group and language strings, with helpers that map the type enum to and from
 * its text. clone builds an independent copy, so edits to the copy's area or csid leave the source
 * unchanged.
 */
package com.eldenia.cs;

import java.io.Serializable;
import java.util.UUID;

public class CS implements Serializable{
	
	private static final long serialVersionUID = 6L;

    public enum CSType  {
        ECEF,
	    GEODETIC,
	    GRID, 
	    LOCAL, 
	    VERTICAL,
	    GROUP
    };
    /**
     * Matches exact, case-sensitive names; any other text, including "GROUP", falls back to GRID,
     * and a null argument throws.
     */
    public static CSType stringToType(String type){
	    if (type.equals("ECEF"))return CSType.ECEF; else
	    if (type.equals("GEODETIC"))return CSType.GEODETIC; else
	    if (type.equals("GRID"))return CSType.GRID; else
	    if (type.equals("LOCAL"))return CSType.LOCAL; else
	    if (type.equals("VERTICAL"))return CSType.VERTICAL; else
	    return CSType.GRID;
    }
    public static String typeToString(CSType type){
        switch(type) {
            case ECEF:
                return "ECEF";
            case GEODETIC:
                return "GEODETIC";
            case GRID:
                return "GRID";
            case LOCAL:
                return "LOCAL";
            case VERTICAL:
                return "VERTICAL";
            case GROUP:
                return "GROUP";
            default:
                return "";
        }
    }
    public String name = "";
    public com.eldenia.cs.CSGUID csid = new com.eldenia.cs.CSGUID("");
    /**
     * Random for each new instance, but clone copies it bit for bit, so a clone keeps the source's
     * identity.
     */
    public UUID guid = UUID.randomUUID();
    public CSType type =  CSType.GROUP;
    public String areaID = "";
    public CSGeographicArea area = new CSGeographicArea();
    public String group = "";

    public String language = "";



    public CS() {

    }

    @Override
    public CS clone() {

        CS result = new CS();

        // Null fields stay null in the copy instead of being replaced by defaults.
        result.name = name!= null?new String(name):null;
        result.type = type;
        result.csid = csid!=null?csid.clone() : null;
        result.guid = guid != null ? new UUID(guid.getMostSignificantBits(),guid.getLeastSignificantBits()) : null;
        result.areaID = areaID!=null?new String(areaID):null;
        result.area = area!=null?area.clone():null;
        result.group = group!=null?new String(group):null;
        result.language = language!=null?new String(language):null;
        return result;
    }

}
