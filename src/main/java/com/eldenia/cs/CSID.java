/*
 * Pairs a coordinate-system id with a zone id and converts them to and from text joined by '$'.
 */
package com.eldenia.cs;

import java.io.Serializable;

public class CSID implements Serializable {

	private static final long serialVersionUID = 1L;

    public String csID, zoneId;

    public CSID() {
        this("","");
    }
    public CSID(final String nguid, final String zone){
        csID = nguid;
        zoneId = zone;
    }
    /**
     * Splits at the first '$', so "A$B$C" gives csID "A" and zoneId "B$C"; text without '$' gets
     * an empty zone, and null text throws.
     */
    public static CSID fromString(final String t) {
        CSID ret = new CSID();
        int pos = t.indexOf("$");
        if(-1 == pos){
            ret.csID = t;
            ret.zoneId = "";
        }
        else{
            ret.csID = t.substring(0,pos);
            ret.zoneId = t.substring(pos+1);
        }
        return ret;
    }
    @Override
    public CSID clone() {
        CSID r = new CSID();
        r.csID = new String(csID);
        r.zoneId = new String(zoneId);
        return r;
    }
    @Override
    public String toString() {
        return csID+"$"+zoneId;
    }
}
