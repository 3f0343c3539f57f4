/*
 * Holds one satellite's tracking data in public mutable fields, with static conversions between a
 * numeric system id and the SatelliteSystem enum. satsys() derives the enum from ssid through
 * ssid2satsys, and clone() copies every field into a freshly constructed object.
 */
package com.eldenia.communication.receivermessages;

public class SatelliteInfo implements Cloneable {

    public static enum SatelliteSystem {EST_UNKNOWN, EST_GPS, EST_GLONASS, EST_SBAS, EST_GALLILEO, EST_QZSS, EST_BEIDOU, EST_IRNSS};

    public int ssid;
    public int svid;
    public char antenna;
    public boolean visible;
    public int glonumber;
    public int elevation;
    public int azimuth;
    public int status;

    //trk ---
    public int sn1;
    public  int sn2;
    public  int sn3;
    public  int sn4;
    public  int sn5;
    public  int sn6;


    /**
     * Returns 1 to 7 in enum declaration order and 0 for EST_UNKNOWN; a null argument throws
     * NullPointerException at the switch.
     */
    public static byte satsys2ssid(SatelliteSystem satsys){

        switch (satsys) {
            case EST_UNKNOWN:      return 0;
            case EST_GPS:          return 1;
            case EST_GLONASS:      return 2;
            case EST_SBAS:         return 3;
            case EST_GALLILEO:     return 4;
            case EST_QZSS:         return 5;
            case EST_BEIDOU:       return 6;
            case EST_IRNSS:        return 7;
            default:                return 0;

        }
    }

    /**
     * Inverse of satsys2ssid for 1 to 7; -1, 0 and any other value give EST_UNKNOWN, which maps
     * back to 0, so an ssid of -1 or 9 does not survive a round trip.
     */
    public static SatelliteSystem ssid2satsys(int ss_id){

        switch (ss_id) {
            case -1:                return SatelliteSystem.EST_UNKNOWN;
            case 0x1:               return SatelliteSystem.EST_GPS;
            case 0x2:               return SatelliteSystem.EST_GLONASS;
            case 0x3:               return SatelliteSystem.EST_SBAS;
            case 0x4:               return SatelliteSystem.EST_GALLILEO;
            case 0x5:               return SatelliteSystem.EST_QZSS;
            case 0x6:               return SatelliteSystem.EST_BEIDOU;
            case 0x7:               return SatelliteSystem.EST_IRNSS;

            default:                return SatelliteSystem.EST_UNKNOWN;

        }
    }

    /**
     * Builds the copy through the constructor, not super.clone(), so no CloneNotSupportedException
     * arises; all fields are primitives, so the copy shares nothing with the original.
     */
    public SatelliteInfo clone() throws CloneNotSupportedException {
        SatelliteInfo newObj = new SatelliteInfo();
        newObj.ssid = ssid;
        newObj.svid = svid;
        newObj.antenna = antenna;
        newObj.visible = visible;
        newObj.glonumber = glonumber;
        newObj.elevation =  elevation;
        newObj.azimuth = azimuth;
        newObj.status =  status;
        newObj.sn1 =  sn1;
        newObj.sn2 =  sn2;
        newObj.sn3 =  sn3;
        newObj.sn4 =  sn4;
        newObj.sn5 =  sn5;
        newObj.sn6 =  sn6;

        return newObj;
    }

    /**
     * True only inside four inclusive ranges: 0x0 to 0x3, 0x2a to 0x2e, 0x33 to 0x3a and 0x47 to
     * 0x4f; for example 0x4 or 0x2f returns false.
     */
    public boolean isSatStatusOK(){

        if( (status >= 0x0 && status <= 0x3) ||
                (status >= 0x2a && status <= 0x2e) ||
                (status >= 0x33 && status <= 0x3a) ||
                (status >= 0x47 && status <= 0x4f) )
            return true;
        else
            return false;
    }

    public SatelliteSystem satsys() {
        return ssid2satsys(ssid);
    }

}
