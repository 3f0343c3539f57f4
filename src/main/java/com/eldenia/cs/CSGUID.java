/*
 * Wraps a coordinate-system identifier string and rewrites the legacy "WGS84" id to
 * "WGS84(ITRF2008)" when built from a string or another CSGUID, so both spellings end up as the
 * same value. Equality and hashing use only the string.
 */
package com.eldenia.cs;

import java.io.File;
import java.io.Serializable;

public class CSGUID implements Serializable {

	private static final long serialVersionUID = 1L;

    public static String WGS84GUID(){
        return "WGS84(ITRF2008)";
    }
    public static String WGS84GUIDOld(){
        return "WGS84";
    }
    public String guid;

    /**
     * Also rewrites the source object's own guid when it holds the legacy id; source must not be
     * null.
     */
    public CSGUID(CSGUID source){
	    //fix guid in case if old GUID was used
	    if (source!=null && source.guid!=null){
	    	if (source.guid.equals(WGS84GUIDOld())) {
	    		source.guid = WGS84GUID();
			}
	    }
    	guid = source.guid;
    }
    public CSGUID(String nguid){
    	if (nguid!=null && nguid.equals(WGS84GUIDOld())) nguid = WGS84GUID();
        guid = nguid;
    }

    /**
     * Uses the file name up to its last dot, so "ETRS89.xml" gives "ETRS89"; the name must contain
     * a dot, or substring throws.
     */
    public CSGUID(File nFile){
        String text = "";
        if(nFile == null){
            guid = text;
            return;
        }
        text = nFile.getName();
        text = text.substring(0, text.lastIndexOf('.'));
        guid = text;
    }

    @Override
    public CSGUID clone() {
        return new CSGUID(guid);
    }
    public boolean isRTCM3()
    {
        if (guid == null) return false;
        if (!guid.equals("RTCM3")) return false;
        return true;
    }

    public boolean isNull()
    {
        if (guid == null) return true;
        if (guid.length() == 0) return true;
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Matches a plain String as well as another CSGUID; a null guid never equals anything, not
        // even its own object, because this check runs before the identity test.
        if(o == null || guid == null)
            return false;

        if(this == o)
            return true;

        String n;
        if(o instanceof  String)
            n = (String)o;
        else if(o instanceof CSGUID)
            n = ((CSGUID)o).guid;
        else
            return  false;

        return guid.equals(n);
    }

    /**
     * Must be overridden, because equals() was overridden!
     */
    @Override
    public int hashCode() {
        return (guid!=null?guid.hashCode():0);
    }

    @Override
    public String toString() {
        return guid;
    }
}
