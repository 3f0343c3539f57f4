/*
 * Parses a receiver's text description of a coordinate system, made of blocks such as src={...}
 * and proj={...}, into RTCM3CSData. ParseCSFromReceiver reads the aux, src, trg, par and proj
 * blocks through ExtractListOfValues, converts each entry with StringToDouble, and returns null as
 * soon as a block is missing or too short. ParseCSNameFromReceiver repeats only the aux and trg
 * steps to build the same name. Angles are converted to radians through DEG2RAD.
 */
package com.eldenia.communication.rtcm3cs;

import com.eldenia.cs.DEG2RAD;

import java.util.ArrayList;

public abstract class RTCM3CSExtractor {

    /**
     * Each block is searched from the start of the string, so the blocks may appear in any order;
     * all five must be present.
     */
    public static RTCM3CSData ParseCSFromReceiver(String str) {

        RTCM3CSData result = new RTCM3CSData();
        double value;
        int i;
        ArrayList<String> aux = new ArrayList<>();
        ArrayList<String> src = new ArrayList<>();
        ArrayList<String> trg = new ArrayList<>();
        ArrayList<String> par = new ArrayList<>();
        ArrayList<String> proj = new ArrayList<>();
        String projection;

        //PARSE aux={geoidname,zerohgt}
        if (!ExtractListOfValues(str, "aux={", aux))
            return null;
        // At least two aux entries are required, although only the first is used, in the name.
        if (aux.size() < 2)
            return null;

        //PARSE src={name,a,f}
        if (!ExtractListOfValues(str, "src={", src))
            return null;
        if (src.size() < 3)
            return null;
        double src_a = StringToDouble(src.get(1));
        double src_f = StringToDouble(src.get(2));
        //calculate src_f
        result.srcA = src_a;
        // The third entry acts as a second axis: a=6378137 with 6356752.314 gives
        // (21384.686)/6378137 ≈ 0.0033528; an a parsed as 0 yields NaN or infinity rather than an
        // error.
        result.srcF = (src_a - src_f) / src_a;

        //PARSE trg= {name, a, f}";
        if (!ExtractListOfValues(str, "trg={", trg))
            return null;
        if (trg.size() < 3)
            return null;
        // For example a target name "ABC" with surrounding quotes and aux entry G1 gives ABC_G1
        // [VRS].
        result.csid = trg.get(0).replace("\"", "") + "_" + aux.get(0) + " [VRS]";
        double trg_a = StringToDouble(trg.get(1));
        double trg_f = StringToDouble(trg.get(2));
        result.trgA = trg_a;
        result.trgF = (trg_a - trg_f) / trg_a;

        //PARSE par={dX, dY, dZ, dScale, rX, rY, rZ}
        if (!ExtractListOfValues(str, "par={", par))
            return null;
        if (par.size() < 7) return null;
        // Entries 0 to 2 are stored as read, entry 3 becomes the scale, and entries 4 to 6 are
        // converted from arc-seconds to radians; entries past the seventh are ignored.
        for (i = 0; i < 7; i++) {

            value = StringToDouble(par.get(i));
            if ((i == 4) || (i == 5) || (i == 6))
                value = DEG2RAD.Sec2Rad(value);

            // For index 3 a value of 2.5 gives a scale of 1.0000025.
            if (i == 0)
                result.dX = value;
            else if (i == 1)
                result.dY = value;
            else if (i == 2)
                result.dZ = value;
            else if (i == 3)
                result.scale = value / 1000000 + 1;

            else if (i == 4)
                result.rX = value;
            else if (i == 5)
                result.rY = value;
            else if (i == 6)
                result.rZ = value;
        }
        //PARSE PROJ
        if (!ExtractListOfValues(str, "proj={", proj))
            return null;
        if (proj.size() < 1)
            return null;
        // The first entry selects the layout, matched case-sensitively; the remaining entries are
        // read by position (i-1). An unknown type sets only proj, and surplus entries fall to the
        // default branches.
        projection = proj.get(0);
        result.proj = projection;
        for (i = 1; i < proj.size(); i++) {
            value = StringToDouble(proj.get(i));
            switch (projection) {

                case "OM":
                    switch (i - 1) {
                        //om = {direct_flag,lat_pc,lon_pc,a,k,scale,dEast,dNorth}
                        case 0:
                            result.omRectifiedFlag = value;
                            break;//omRectifiedFlag
                        case 1:
                            result.omLatPC = DEG2RAD.Deg2Rad(value);
                            break;//omLatPC
                        case 2:
                            result.omLonPC = DEG2RAD.Deg2Rad(value);
                            break;//omLonPC
                        case 3:
                            result.omAz = DEG2RAD.Deg2Rad(value);
                            break;//omAz
                        case 4:
                            result.omDiffARGS = DEG2RAD.Deg2Rad(value);
                            break;//omDiffARGS
                        case 5:
                            // Worked: 7000 gives 1.0 and 6600 gives 0.9996; the same formula is
                            // used for tmScale.
                            result.omScale = (value + 993000) / 1000000;
                            break;//omScale
                        case 6:
                            result.omDE = value;
                            break;//omDE
                        case 7:
                            result.omDN = value;
                            break;//omDN
                        default:
                            break;
                    }
                    break;
                case "TMS":
                // TMS and TM share one parameter layout.
                case "TM":
                    switch (i - 1) {
                        case 0:
                            result.tmLat0 = DEG2RAD.Deg2Rad(value);
                            break;//tmLat0
                        case 1:
                            result.tmLon0 = DEG2RAD.Deg2Rad(value);
                            break;//tmLon0
                        case 2:
                            result.tmScale = (value + 993000) / 1000000;
                            break;//tmScale
                        case 3:
                            result.tmDE = value;
                            break;//tmDE
                        case 4:
                            result.tmDN = value;
                            break;//tmDN
                        default:
                            break;
                    }
                    break;
                case "OS":
                    switch (i - 1) {
                        //os = {lat_n0, lon_L0};
                        case 0:
                            result.osLat0 = DEG2RAD.Deg2Rad(value);
                            break;//osLat0
                        case 1:
                            result.osLon0 = DEG2RAD.Deg2Rad(value);
                            break;//osLon0
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Needs only the aux and trg blocks, so it can return a name where a full parse would fail on
     * src, par or proj; it returns "" otherwise.
     */
    public static String ParseCSNameFromReceiver(String str) {
        ArrayList<String> aux = new ArrayList<>();
        ArrayList<String> trg = new ArrayList<>();

        //PARSE aux={geoidname,zerohgt}
        if (!ExtractListOfValues(str, "aux={", aux))
            return "";
        if (aux.size() < 2)
            return "";

        //PARSE trg= {name, a, f}";
        if (!ExtractListOfValues(str, "trg={", trg))
            return "";
        if (trg.size() < 3)
            return "";

        return trg.get(0).replace("\"", "") + "_" + aux.get(0) + " [VRS]";
    }

    /**
     * Clears result and fills it with the comma-separated items between the identifier and the
     * next '}'. It returns false when the identifier is absent or starts at index 0, or when no
     * '}' follows.
     */
    public static boolean ExtractListOfValues(String str, String identifier, ArrayList<String> result) {

        int pos = str.indexOf(identifier);
        if (pos <= 0)
            return false;
        int posend = str.indexOf("}", pos);
        if (posend <= 0)
            return false;

        String p = str.substring(pos + identifier.length(), posend);

        result.clear();
        // When a quote appears in the rest, the comma search starts after its closing quote: "A,B"
        // in quotes,1,2 splits into the quoted "A,B", then 1, then 2. A trailing comma adds no
        // empty item, and an empty block gives an empty list with true.
        while (p.length() > 0) {

            int pos1 = 0;
            //check for subconstructions
            int quotes = p.indexOf('"');
            if (quotes != -1) {
                //find second quote:
                pos1 = p.indexOf('"', quotes + 1);
                //no closing quote: the rest is taken as one value
                if (pos1 == -1)
                    pos1 = p.length();
            }
            int pos2;
            pos2 = p.indexOf(',', pos1);
            if (pos2 == -1) {
                // The last item keeps any braces, since only earlier items have them stripped.
                result.add(p);
                break;
            } else {
                String strres;
                strres = p.substring(0, pos2);
                strres = strres.replace("}", "");
                strres = strres.replace("{", "");
                p = p.substring(pos2 + 1);
                result.add(strres);
            }
        }
        return true;
    }

    /**
     * Trims the text and turns a decimal comma into a point, so " 1,5" gives 1.5; text that cannot
     * be parsed gives 0 instead of throwing.
     */
    public static double StringToDouble(String s) {
        s = s.trim();
        s = s.replace(',', '.');
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
        }
        return 0;
    }
}
