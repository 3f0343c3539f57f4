/*
 * Turns a receiver's datum text, made of keyword={...} groups such as trg=, par=, proj= and aux=,
 * into coordinate-system objects. ExtractListOfValues splits one group into strings,
 * StringToDouble turns them into numbers, and the Parse methods map list positions to a CS name,
 * seven datum values, an ellipsoid and a projection with its parameter values. Ellipsoid and
 * projection lookups go through the CSRepository singleton. Each method reads the whole text on
 * its own, so they can be called in any order.
 */
package com.eldenia.csrepository;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.Datum;
import com.eldenia.cs.Ellipsoid;
import com.eldenia.cs.Projection;
import com.eldenia.cs.ProjectionParameter;
import com.eldenia.cs.ProjectionParameterValue;

import java.util.ArrayList;

public class ReceiverCSExtractor 
{
    /**
     * Finds keyword, takes the text up to the next closing brace and splits it on commas into
     * values, which is cleared first. Returns false, leaving values untouched, when the keyword is
     * missing, starts the message or has no closing brace after it. Example: par={1.5,2,3} yields
     * 1.5, 2 and 3.
     */
    public static boolean ExtractListOfValues(String message, String keyword, ArrayList<String> values)
    {
        int aux_position = message.indexOf(keyword);
        if (aux_position <= 0)
            return false;
        int begin_index = aux_position + keyword.length();
        // The search starts at the keyword, so the first } after it ends the list and nested
        // braces are not tracked.
        aux_position = message.indexOf("}", aux_position);
        if (aux_position <= 0) 
            return false;

        String aux = message.substring(begin_index, aux_position);

        values.clear();
        while (aux.length() > 0)
        {
 	        aux_position = aux.indexOf('"');

            int start_char_pos = 0;
            // When the remaining text contains a quote, the comma search starts at the matching
            // closing quote, so a leading item such as "a,b",3 stays whole as "a,b" with its
            // quotes kept. An unmatched quote pushes the search to the end, and the rest becomes
            // one value.
            if (aux_position != -1)
            {
                start_char_pos = aux_position + 1;
                start_char_pos = aux.indexOf('"', start_char_pos);
                if (start_char_pos == -1) 
                    start_char_pos = aux.length();
            }
            aux_position = aux.indexOf(',', start_char_pos);
            if (aux_position == -1)
            {
                values.add(aux);
		        break;
     	    }

            //it can contains } at the end
            String value = aux.substring(0, aux_position);

            value = value.replace("}", "");
            value = value.replace("{", "");

            aux = aux.substring(aux_position + 1);
            values.add(value);
        }
	    return true;
    }
    
    /**
     * Builds the name from the first trg= value, with quotes removed and trimmed, and adds _ plus
     * the first aux= value when that is non-empty. Example: trg={"024",6377565.283} with aux={B}
     * gives 024_B. Returns null when trg= is absent or holds only one value.
     */
    public static String extractCSName(String onx_datum)
    {
        ArrayList<String> vals;
	
        String auxStr = "";
	    vals = new ArrayList<String>();
        if (ExtractListOfValues(onx_datum, "aux={", vals) && vals.size() > 0)
            auxStr = vals.get(0);

    	vals = new ArrayList<String>();
	    if (ExtractListOfValues(onx_datum, "trg={", vals) == false) 
            return null;

	    String name = null;
        if (vals.size() > 1)
	    {
            name = vals.get(0).replace("\"", "").trim();
            if (auxStr.length() > 0)
        	    name = name + "_" + auxStr;
	    }	

        return name;
    }
    
    /**
     * Creates a GRID-type CS whose name and CSGUID both come from extractCSName. Nothing else in
     * the text is read, and null is returned when no name can be built.
     */
    public CS ParseCSFromReceiver(String onx_datum)
    {
        String nm = extractCSName(onx_datum);
        if (nm == null || nm.length() == 0)
            return null;

        CS cs = new CS();

        cs.name = nm;
        cs.csid = new CSGUID(nm);
        cs.type = CS.CSType.GRID;

        return cs;
    }
    
    /**
     * Reads the first seven par= values as DX, DY and DZ, a scale difference divided by one
     * million, and three rotations passed through DEG2RAD.Sec2Rad. Fewer than seven values give
     * null, and values after the seventh are ignored.
     */
    public Datum ParseDatumReceiver(String onx_datum) 
    {
        ArrayList<String> vals = new ArrayList<String>();
        if (!ExtractListOfValues(onx_datum, "par={", vals)) 
            return null;

        if (vals.size() < 7) 
            return null;

        Datum datum = new Datum();

        datum.direction = Datum.DatumDirection.WGS2USER;
        
        // Example: par={10,-5,3,2.5,0,0,0} sets DX 10, DY -5, DZ 3 and ScaleDifference 0.0000025.
        // Unparsable entries become 0.
        for (int i = 0; i < 7; i++) 
        {
            double value = StringToDouble(vals.get(i));
            if (i == 4 || i == 5 || i == 6)
                value = DEG2RAD.Sec2Rad(value);

            if (i == 0) 
                datum.DX = value;
            else if (i == 1) 
                datum.DY = value;
            else if (i == 2) 
                datum.DZ = value;
            else if (i == 3) 
                datum.ScaleDifference = value/1e6;
            else if (i == 4) 
                datum.RX = value;
            else if (i == 5) 
                datum.RY = value;
            else if (i == 6) 
                datum.RZ = value;
        }
        return datum;
    }
    
    /**
     * Takes the semi-major and semi-minor axes from the second and third trg= values, derives the
     * flattening and asks the repository for a matching ellipsoid. Fewer than three values give
     * null.
     */
    public Ellipsoid ParseEllipsoidFromReceiver(String onx_datum) 
    {
	    //trg={"024",6377565.283,6356128.375,0,0,10,1="SGD95.13+0"}
        ArrayList<String> vals = new ArrayList<String>();
        if (!ExtractListOfValues(onx_datum, "trg={", vals)) 
            return null;

        if (vals.size() < 3) 
            return null;
        
        double major = StringToDouble(vals.get(1));
        double minor = StringToDouble(vals.get(2));

        double squash = 0;
        // Guards the division, so a major axis of about zero yields flattening 0. Example: 6378137
        // and 6356752.314 give 21384.686 / 6378137 ≈ 0.0033528.
        if (Math.abs(major) > 1e-6)
            squash = (major - minor) / major;

        return CSRepository.getInstance().getEllipsoidForAF(major, squash);
    }
    
    /**
     * Fills prjObj from the repository projection chosen by the first proj= value. For each later
     * value that maps to a defined parameter, it appends a ProjectionParameterValue to parameters,
     * which is cleared first. Returns true once proj= holds at least two values, even if no
     * projection matched and nothing was added.
     */
    public boolean ParseProjectionFromReceiver(String onx_datum, Projection prjObj, ArrayList parameters) 
    {
    //proj={"TMS",0,-27,0.99975,1500000,750000,1="SGD81.11+0"}
        ArrayList<String> vals = new ArrayList<String>();
        if (!ExtractListOfValues(onx_datum, "proj={", vals)) 
            return false;

        if (vals.size() < 2) 
            return false;

        double value;
        String defauts = "";
        parameters.clear();

        CSRepository rep = CSRepository.getInstance();

        Projection prj = null;
        ArrayList<ProjectionParameter> paramsdef = null;
        for (int i = 0; i < vals.size(); i++)
        {
            String str = vals.get(i);
            if (i == 0)
            {

                // Codes other than TM, TMS, OM and OS fall back to transverse Mercator but leave
                // defauts empty, so every later value is sent to parameter 0.
                CSGUID guid = new CSGUID("MPR_TRANSVERSE_MERCATOR");
                if (str.equals("TM")) 
                {
                    guid = new CSGUID("MPR_TRANSVERSE_MERCATOR");
                    defauts = str;
                } 
                else if (str.equals("TMS")) 
                {
                    guid = new CSGUID("MPR_TRANSVERSE_MERCATOR_SOUTH_ORIENTATED");
                    defauts = str;
                }
                else if (str.equals("OM")) 
                {
                    guid = new CSGUID("MPR_OBLIQUE_MERCATOR");
                    defauts = str;
                }
                else if (str.equals("OS")) 
                {
                    guid = new CSGUID("MPR_OBLIQUE_STEREOGRAPHIC");
                    defauts = str;
                }
                ArrayList<Projection> prjs = rep.enumerateProjections();
                for (Projection iterPrj : prjs)
                { 
                    if (iterPrj.prjid.equals(guid))
                    {
                        prj = iterPrj;
                        break;
                    }
                }

                // Without a match, prjObj stays as it was and paramsdef stays null, so no
                // parameter values are added.
                if (prj != null) 
                {
                    prjObj.prjid = prj.prjid;
                    prjObj.name = prj.name;
                    prjObj.remarks = prj.remarks;
                    prjObj.language = prj.language;
                    paramsdef = rep.enumerateProjectionParameters(prj.prjid);
                }
            }
            else
            {
            	value = StringToDouble(str);
                // index of the projection parameter the value belongs to
                int paramIndex = 1;
           
                // For TM and TMS, the second and third values go through Deg2Rad. The fourth is
                // rescaled as (v + 993000) / 1e6, so 7000 becomes 1.0. The fifth and sixth pass
                // unchanged, and any later value is added again as parameter 0.
                if (defauts.equals("TM") || defauts.equals("TMS")) 
                {
                    int indx = i - 1;
                    if (indx == 0) 
                    { 
                        value = DEG2RAD.Deg2Rad(value);
                        paramIndex = 0; 
                    }
                    else if (indx == 1) 
                    { 
                        value = DEG2RAD.Deg2Rad(value); 
                        paramIndex = 1; 
                    }
                    else if (indx == 2) 
                    { 
                        value = (value + 993000) / 1e6;
                        paramIndex = 2; 
                    }
                    else if (indx == 3) 
                        paramIndex = 3; 
                    else if (indx == 4) 
                        paramIndex = 4; 
                    else 
                        paramIndex = 0;
                }
                else if (defauts.equals("OM"))
                {
                    int indx = i - 1;
                    switch (indx)  
                    {
                    case 0: 
                        // The first number after the OM code is read but not stored, because index
                        // -1 fails the range check below.
                        paramIndex = -1; 
                        break;
                    case 1:
                        value = DEG2RAD.Deg2Rad(value); 
                        paramIndex = 0; 
                        break; 
                    case 2:
                        value = DEG2RAD.Deg2Rad(value);
                        paramIndex = 1; 
                        break; 
                    case 3:
                        value = DEG2RAD.Deg2Rad(value);
                        paramIndex = 2; 
                        break;
                    case 4:
                        value = DEG2RAD.Deg2Rad(value);
                        paramIndex = 3; 
                        break;
                    case 5:
                        value = (value + 993000)/ 1e6;
                        paramIndex = 4; 
                        break;
                    case 6:
                        paramIndex = 5; break;
                    case 7:
                        paramIndex = 6; 
                        break;
                    default:
                        paramIndex = 0;
                        break;
                    }
                }
                else if (defauts.equals("OS"))
                {
                    int indx = i - 1;
                    if (indx == 0) 
                    { 
                        value = DEG2RAD.Deg2Rad(value);
                        paramIndex = 0; 
                    }
                    else if (indx == 1) 
                    {
                        value = DEG2RAD.Deg2Rad(value);
                        paramIndex = 1; 
                    }
                    else 
                        paramIndex = 0;
                }
                else 
                    paramIndex = 0;
                // Values are matched by position in the repository's parameter list for the
                // projection, so that list's order must match these indices. Indices past its end
                // are dropped.
                if (paramsdef != null && paramIndex >= 0 && paramIndex < paramsdef.size())
                {
                    ProjectionParameter def = paramsdef.get(paramIndex);
                    ProjectionParameterValue val = new ProjectionParameterValue();
                    val.parameter = def;
                    val.numberValue = value;

                    parameters.add(val);
                }
            }
        }

        return true;
    }
    
    public double StringToDouble(String s)
    {
        // Trims the text and turns a decimal comma into a point, so " 12,5 " gives 12.5. Text that
        // still fails to parse gives 0 instead of an exception.
        String res = s.trim();
        res = res.replace(',', '.');
        double value = 0;
        try
        {
            value = Double.parseDouble(res);
        }
        catch (NumberFormatException nfe)
        {
            value = 0;
        }
        return value;
    }
}
