/*
 * Describes a base station's antenna positions, heights, setup and correction output settings, and
 * provides static helpers for correction message sets. getCorrectionPosition turns a correction
 * string into a preset number from 0 to 12, and getCorrectionString turns that number back into
 * the preset's string; each preset string maps back to its own number. computeChannelRate and
 * computeCorrectionRate give a modem channel rate and a correction stream's bit rate. A smaller
 * three-preset mapping and a rover-side family-name helper work from the same strings.
 */
package com.eldenia.communication;

public class RTKBaseParameters {
    public double latitude_arp = 0.0; //degrees
    public double longitude_arp = 0.0; //degrees
    public double altitude_arp = 0.0; //meters

    public double latitude_apc = 0.0; //degrees
    public double longitude_apc = 0.0; //degrees
    public double altitude_apc = 0.0; //meters

    public double antennaHeightAPC = 0.0; //meters
    public double antennaHeightARP = 0.0; //meters

    public String antennaID = ""; //id
    public String baseID = ""; //id
    public String baseName; //user defined
    public String apc; //local coordinate
    public String arp; //local coordinate

    public int antennaSetup=0; //0 - Pole, 1 - Tripole, 2 - Tripole with Eleborne, 3 - Offset
    public String correctionSource = ""; //Commands to Rover making this location as local base
    public String correctionPort = ""; //device or uhf or modem
    public char correctionModem = 'b'; //modem id 'a' or 'b'
    public String correctionMessages = ""; //correction messages set like usual GPS parameters or internal models
    public double correctionPeriod =1.0; //correction output period in seconds.
    public String wlanMode="";

    /**
     * Delegates straight to getCorrectionPosition, so extended and full positions are the same
     * numbers; getExtendedCorrectionString does the same with getCorrectionString.
     */
    static public int getExtendedCorrectionPosition(String correction){
        return getCorrectionPosition(correction);
    }
    static public String getExtendedCorrectionString(int id){
        return getCorrectionString(id);
    }
    /**
     * Returns -1 for null, empty or unrecognised strings. "rtcm3" is tested before "rtcm" because
     * it contains it. Example: "rtcm/{9:1,34:1,3:10}" is not rtcm3, cmr or jps, and lacks "18",
     * "20" and "31". It holds "34", so it yields 12, the number getCorrectionString maps back to
     * that same string.
     */
    static public int               getCorrectionPosition(String correction){
        final int ret;
        if(correction==null||correction.length()==0){
            return -1;
        }
        if(correction.indexOf("rtcm3")>=0){
            if(correction.indexOf("1073")>0){
                ret=0;
            } else  if(correction.indexOf("1104")>0){//MSM4
                ret=2;
            } else  if(correction.indexOf("1011")>0){
                ret=3;
            } else  if(correction.indexOf("1074")>0){//MSM4
                ret=1;
            } else {
                ret=4;
            }
        } else if(correction.indexOf("cmr")>=0){
            // Any digit 9 counts: preset 10's "9:10" entry matches, while preset 9's
            // "cmr/{10:1,0:1,1:10}" has no 9.
            if(correction.indexOf("9")>0){
                ret=10;
            } else {
                ret=9;
            }
        } else if(correction.indexOf("jps")>=0){
            if(correction.indexOf("jps/max")>0){
                ret=7;
            } else {
                ret=8;
            }
        } else if(correction.indexOf("rtcm")>=0){
            if(correction.indexOf("18")>0){//RTCM 2.3
                ret=5;
            } else if(correction.indexOf("20")>0){//RTCM 2.3
                ret=6;
            } else if(correction.indexOf("31")>0){//RTCM 2.3
                ret=11;
            } else if(correction.indexOf("34")>0){//RTCM 2.3
                ret=12;
            }  else {
                // Plain rtcm strings without 18, 20, 31 or 34 default to 5, the same as an 18
                // match.
                ret=5;
            }
        } else {
            ret= -1;
        }
        return ret;
    }
    /**
     * Maps -1 to an empty string. Position 0, and any number outside -1 to 12, falls to the
     * default 1073-based rtcm3 set.
     */
    static public String            getCorrectionString(int pos){
        String msg;
        switch (pos){
            case -1:
                msg="";
                break;
            case 1:
                msg="rtcm3/{1074:1,1084:1,1094:1,1124:1,1006:10,1008:10}";
                break;
            case 2:
                msg="rtcm3/{1074:1,1084:1,1094:1,1104:1,1114:1,1124:1,1006:10,1008:10}";
                break;
            case 3:
                msg="rtcm3/{1003:1,1011:1,1006:10,1008:10,1033:10}";
                break;
            case 4:
                msg="rtcm3/{1004:1,1012:1,1006:10,1008:10,1033:10}";
                break;
            case 5:
                msg="rtcm/{18:1,19:1,22:10,3:10}";
                break;
            case 6:
                msg="rtcm/{20:1,21:1,22:10,3:10}";
                break;
            case 7:
                msg="/msg/rtk/jps/max";
                break;
            case 8:
                msg="/msg/rtk/jps/min";
                break;
            case 9:
                msg="cmr/{10:1,0:1,1:10}";
                break;
            case 10:
                msg="cmr/{10:1,0:1,9:10}";
                break;
            case 11:
                msg="rtcm/{1:1,31:1,3:10}";
                break;
            case 12:
                msg="rtcm/{9:1,34:1,3:10}";
                break;
            default:
                msg="rtcm3/{1073:1,1083:1,1093:1,1113:1,1123:1,1006:10,1008:10,1033:10}";
        }
        return msg;
    }
    static public double computeChannelRate(int baudRate, int bandwidth/*0-6.25,1- 12.5, 2-20,3-25 kHz*/, boolean useFEC){
        //This is the simple formula to compute Modem channel rate
        double k=6.25;
        // An unknown bandwidth code keeps k at 6.25.
        switch (bandwidth){
            case 0:k=6.25;break;
            case 1:k=12.5;break;
            case 2:k=20.0;break;
            case 3:k=25.0;break;
        }
        double rate=0.0;
        // The baud rate is scaled by k/25, and an unknown baudRate code returns 0. Example:
        // bandwidth 1 (12.5) with baudRate 1 gives 12.5*19200/25 = 9600.
        switch (baudRate){
            case 0: rate=(k*9600.0)/25.0;break;
            case 1: rate=(k*19200.0)/25.0;break;
            case 2: rate=(k*28800.0)/25.0;break;
            case 3: rate=(k*38400.0)/25.0;break;
        }
        if(useFEC){
            // FEC removes one sixteenth, so 9600 becomes 9000.
            rate-=rate/16.0;
        }
        return rate;
    }
    /**
     * The byte table has 13 entries, one for each value 0 to 12; a type outside that range yields
     * 0. Example: type 9 gives 228*8 = 1824, and a period of 2 s halves that to 912 bits per
     * second.
     */
    static public double computeCorrectionRate(int correctionType, double period){
        //This is the simple formula to compute correction rate in bits per second
        double cb[]={930.0, 780.0, 896.0, 850.0, 970.0, 840.0, 700, 1205.0, 805.0, 228.0, 242.0, 140.0, 70.0};
        double val=0;
        if(correctionType>=0&&correctionType<cb.length){
            val=cb[correctionType]*8.0;// cb have bytes now makes bits per second
        }
        // A zero or negative period leaves the bit count unscaled instead of dividing by it.
        if(period>0){
            val=val*(1/period);
        }
        return val;
    }

    /**
     * Uses its own numbering, 0 to 2, paired with getSimpleCorrectionString. Only rtcm3 strings
     * with 1073, cmr strings with a 9 and rtcm strings with "9:" are recognised; everything else
     * gives -1. The cmr set is 1 here but 10 in getCorrectionPosition.
     */
    static public int getSimpleCorrectionPosition(String correction){
        if(correction==null||correction.length()==0){
            return -1;
        }
        final int ret;
        if(correction.indexOf("rtcm3")>=0){
            if(correction.indexOf("1073")>0){
                ret=0;
            } else {
                ret=-1;
            }
        } else if(correction.indexOf("cmr")>=0){
            if(correction.indexOf("9")>0){
                ret=1;
            } else {
                ret=-1;
            }
        } else if(correction.indexOf("rtcm")>=0){
            if(correction.indexOf("9:")>0){//RTCM 2.3
                ret=2;
            } else {
                ret=-1;
            }
        } else {
            ret= -1;
        }
        return ret;
    }
    static public String getSimpleCorrectionString(int correctionPosition){
        final String msg;

        switch (correctionPosition){
            case 0:
                msg="rtcm3/{1073:1,1083:1,1093:1,1113:1,1123:1,1006:10,1008:10,1033:10}";
                break;
            case 1:
                msg="cmr/{10:1,0:1,9:10}";
                break;
            case 2:
                msg="rtcm/{9:1,34:1,3:10}";
                break;
             default:
                msg="";
         }
        return msg;

    }
    /**
     * Reduces a base correction string to its family name, testing "rtcm3" before "rtcm" for the
     * same prefix reason. Returns "cmd" when nothing matches; base must not be null.
     */
    static public String convertToCorrectionForRover(String base){
        int pos=base.indexOf("rtcm3");
        if(pos>=0){
            return "rtcm3";
        }
        pos=base.indexOf("cmr");
        if(pos>=0){
            return "cmr";
        }
        pos=base.indexOf("jps");
        if(pos>=0){
            return "jps";
        }
        pos=base.indexOf("rtcm");
        if(pos>=0){
            return "rtcm";
        }
        return "cmd";
    }

}
