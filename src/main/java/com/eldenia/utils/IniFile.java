package com.eldenia.utils;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Maintains INI file text with [section] groups.
 */
public class IniFile extends TextFile
{
    /**
     * Empty constructor.
     */
    public IniFile()
    {
        super();
    }

    public IniFile( String ini )
    {
        super( ini );
    }

    /** @return array of section names */
    public ArrayList enumerateGroups()
    {
        ArrayList sections = new ArrayList();

        int begin = 0; // search pos
        int posSec, posCrLf, posRight;

        while (begin < _ini.length())
        {
            // get pos of [SectionName]
            posSec = _ini.indexOf("[", begin);
            if (posSec == -1) { break; } // no section

            // is column 0 ?
            if ((posSec != 0) && (_ini.charAt(posSec - 1) != '\n'))
            {
                begin = posSec +1; // continue search
                continue;
            }

            posCrLf  = _ini.indexOf("\n", posSec);
            posRight = _ini.indexOf("]", posSec);
            // One extra character (such as '\r') is allowed between ']' and '\n', so CRLF lines
            // are accepted, as is a header on the last line.
            if (posRight != -1)
            {
                // `]' is followed by '\n' or '\r\n' or end of text
                if (    ((1 + posRight == posCrLf) || (2 + posRight == posCrLf))
                     || (posCrLf == -1) )
                {
                    // get section between parentheses
                    sections.add(_ini.substring(posSec + 1, posRight));
                }
            }

            if (posCrLf == -1) { break; } // no CrLf found, eof?
            // The search restarts at the '\n', so a '[' right after it counts as column 0.
            begin = posCrLf; // set begin on CrLf
        }
        return sections;
    }

    /** extract values from ini */
    public String extractIniValue(String section, String key, String defaultValue)
    {
        String result    = "";
        int    posSec, posKey, posCrLf;

        // Null text returns "", not defaultValue.
        if (_ini == null) { return result; }

        // get pos of [SectionName]
        posSec = _ini.indexOf("[" + section + "]");
        if (posSec == -1) { return defaultValue; } // no section

        // get pos of the key
        posKey = _ini.indexOf("\n" + key + "=", posSec);
        if (posKey == -1) {   return defaultValue;  } // no key

        // Skips the '\n', the key and the '='; with key "rate" the value starts 6 characters after
        // the '\n'. On CRLF text the value keeps a trailing '\r'.
        posKey = posKey + key.length() + 1 + 1; // 1 is `=', +1 enter
        posCrLf = _ini.indexOf("\n", posKey);
        if (posCrLf != -1)
        {
            // get value to line end
            result = _ini.substring(posKey, posCrLf);
        }
        else // exception: last line without CrLf at the end
        {
            // get value to eof
            result = _ini.substring(posKey);
        }
        return result;
    }

    /**
     * @param section name of section
     * @param key name of key
     * @param defaultValue default value for result
     * @return float value from on ini section for key or return defaultValue on error, without exception at all
     */
    public double extractIniValueDouble(String section, String key, double defaultValue)
    {
        String svalue = extractIniValue(section, key, "");
        double dvalue;
        if (svalue == null) { return defaultValue; }
        // A missing key arrives here as "" and yields defaultValue.
        if (svalue.length() == 0) { return defaultValue; }

        svalue = svalue.trim();
        // "1,5" becomes 1.5, but "1,234.5" becomes "1.234.5" and falls back to defaultValue.
        svalue = svalue.replace(",", "."); // if locale == de_DE (for example)
        try { dvalue = Double.parseDouble(svalue); }
        catch (NumberFormatException nfe)
        {
            nfe.printStackTrace(); // unknown format
            return defaultValue;
        }
        return dvalue;
    }

    public int extractIniValueInt(String section, String key, int defaultValue)
    {
        int ivalue;

        String svalue = extractIniValue(section, key, "");
        // The value isn't trimmed here, so spaces or a trailing '\r' make parsing fail and return
        // defaultValue.
        try { ivalue = Integer.parseInt(svalue); }
        catch (NumberFormatException nfe) {  return defaultValue; }
        return ivalue;
    }

    /**
     * @param section name of section
     * @param key name of key
     * @param defaultValue default value for result
     * @return boolean value from  ini section for key or return default on error, without exception at all
     */
    public boolean extractIniValueBool(String section, String key, boolean defaultValue)
    {
        String svalue = extractIniValue(section, key, "");
        // Comparisons are case-sensitive: "True" or "YES" give defaultValue.
        if ((svalue.equals("true")) || svalue.equals("yes") || svalue.equals("1") || svalue.equals("on")) { return true; }
        if ((svalue.equals("false")) || svalue.equals("no") || svalue.equals("0") || svalue.equals("off")) { return false; }
        return defaultValue;
    }

    /**
     * Reads the ini file.
     *
     * @param docFile file to read
     * @return true on success, false on error
     */
    public boolean readIniFile(DocumentFile docFile)
    {
        return readTextFile(docFile);
    }

    /**
     * Reads the ini file.
     *
     * @param file file to read
     * @return true on success, false on error
     */
    public boolean readIniFile(File file)
    {
        return readTextFile(file);
    }

    public void removeGroup(String grp)
    {
        String orgString;
        String newString = "";

        int      offsetFound;
        int      offsetEnd = -1;

        // read ini and strip out that section
        orgString = _ini;
        if (orgString == null) { return; }

        offsetFound = orgString.indexOf("[" + grp + "]");
        // no problem if not found
        if (offsetFound != -1)
        {
            // The group runs from its header up to, but not including, the first blank line, or to
            // the end of the text.
            offsetEnd = orgString.indexOf("\n\n", offsetFound);
            if (offsetEnd == -1) {offsetEnd = orgString.length();}

            newString = orgString.substring(0, offsetFound);
            newString = newString + orgString.substring(offsetEnd);

            // Removing a group can leave three or more line breaks in a row; they are collapsed to
            // a single blank line.
            while (newString.indexOf("\n\n\n") != -1)
            {
                newString = newString.replace("\n\n\n", "\n\n");
            }
            _ini = newString;
        }
    }

    /**
     * Writes text to INI file.   Overwrites destination file !!!
     *
     * @param destination  file to write text into
     * @param sIni  text to write
     */
    public boolean saveIniFile(File destination, String sIni)
    {
        return saveTextFile(destination, sIni);
    }

    /**
     * Set or replace identifier, value pair inside ini file in the section.
     * If pair not found then it is created in section. If section not found then section is created.
     *
     * @param grp section name
     * @param id key name
     * @param val value
     */
    public void setValue(String grp, String id, String val)
    {
        String orgString   = _ini;
        String sectionOnly = "";
        String newString   = "";

        String preString  = "";
        String postString = "";
        String restString = "";

        int startAt, crlfAt;
        int subOffset, subEnd;

        // _ini must not be null here; unlike the readers, this method has no null check.
        startAt = orgString.indexOf("[" + grp + "]");
        if (startAt != -1)
        {
            // section found
            crlfAt = orgString.indexOf("\n\n", startAt); // find the end of the section
            if (crlfAt == -1) { crlfAt = orgString.length(); } // eof?
            sectionOnly = orgString.substring( startAt, crlfAt);
            preString   = orgString.substring( 0, startAt);
            postString  = orgString.substring( crlfAt);

            // replace this
            subOffset = sectionOnly.indexOf( "\n" + id + "=");
            if ( subOffset != -1) // already in
            {
                // end of the key's line
                subEnd = sectionOnly.indexOf('\n', 1 + subOffset);
                if ( subEnd == -1) { subEnd = sectionOnly.length(); }

                // part of section before the key
                newString = sectionOnly.substring(0, subOffset);
                // Skips the '\n' that ended the old key line.
                if ( ( sectionOnly.length() > ( 1 + subEnd)) ) // splitter + valid character
                { restString = sectionOnly.substring( 1 + subEnd); }  // lines after the replaced key
                else { restString = ""; }

                if ( ( newString.length() > 0) && ( false == newString.endsWith("\n")) )
                { newString += "\n"; }

                // Example: "[A]\nx=1" with x set to 2 becomes "[A]\nx=2\n". The blank line added
                // below and the collapse at the end then give "[A]\nx=2\n\n[B]...".
                newString = newString + id + "=" + val + "\n" + restString;
                if ( ( newString.length() > 0) && ( false == newString.endsWith("\n")) )
                { newString += "\n"; }
            }
            else  // not found
            {
                // add value to section
                newString = sectionOnly;
                if ( ( newString.length() > 0) && ( false == newString.endsWith("\n")) )
                { newString += "\n"; }
                newString = newString + id + "=" + val + "\n"; // \n in end of section
            }

            // remove triple line breaks and end the section with an empty line
            newString = newString.replace("\n\n\n", "");
            // Each section ends with exactly one blank line, which is the boundary the other
            // methods rely on.
            if ( ( newString.length() > 0) && ( false == newString.endsWith("\n\n")) )
            {
                if ( newString.endsWith("\n")) { newString = newString + "\n"; }
                 else { newString = newString + "\n\n"; }
            }

            // insert section into ini text
            orgString = preString + newString + postString;
        }
        else    // section not found, create it
        {
            // add new section with the pair
            if ( ( orgString.length() > 0) && ( false == orgString.endsWith("\n")) )
            { orgString += "\n"; }
            // A new section is appended at the end of the text and closed with a blank line.
            orgString = orgString + "[" + grp + "]\n" + id + "=" + val + "\n\n";
        }

        newString = orgString;
        // Joining the pieces can leave runs of three or more line breaks; they are collapsed to
        // one blank line.
        while (newString.indexOf("\n\n\n") != -1)
        {
            newString = newString.replace("\n\n\n", "\n\n");
        }
        _ini = newString;
    }
}
