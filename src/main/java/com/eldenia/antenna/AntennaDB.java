/*
 * Builds a shared table of antenna parameter records keyed by id and serves it to the rest of the
 * program. The first getInstance call fills the static list in three steps: built-in records, then
 * records read from .ini files in the antenna folder, then hidden built-in records. Each insert
 * replaces any earlier record with the same id. Ids of 11 to 19 characters are normalised in the
 * same way when stored and when looked up. Callers read visible ids and names as arrays and fetch
 * one record by id.
 */
package com.eldenia.antenna;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.internationalization.T;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class AntennaDB extends T {
    public static volatile AntennaDB _instance = null;
    /**
     * Static, so it outlives freeInstance: a new instance reloads into this same list, and same-id
     * records are replaced in place rather than duplicated.
     */
    public static ArrayList _antennas = new ArrayList<AntennaParameters>();

    public AntennaDB(){
        super("antenna");
        loadAntennas();
    }

    //////////
    // Antenna output writer

    public static String antennaToString(AntennaParameters p){
        if (p==null) return "";
        // Length fields are multiplied by 1000, reversing the division in addAntennasFromFolder,
        // so R 0.0825 is written as R=82.5; the trailing blank line separates sections when
        // several records are joined.
        String str = "[ANTENNA]\nId="+p.id+"\nName="+p.name+"\nShortName="+p.shortName+
                "\nManufacturer="+p.manufacturer+"\nDescription="+p.description+
                "\nR="+p.R*1000+"\nMPH="+p.mph*1000+"\nverticalOffset="+p.verticalOffset*1000+
                "\ndN="+p.dN*1000+"\ndE="+p.dE*1000+"\ndH="+p.dH*1000+
                "\nisInternal="+p.isInternal+"\n\n";
        return str;
    }

    //////////
    // Singleton implementation

    public static synchronized void freeInstance() {
        // Instance will be created later by calling getInstance()
        AntennaDB._instance = null;
    }

    public static synchronized AntennaDB getInstance(){
        if (AntennaDB._instance == null)
            AntennaDB._instance = new AntennaDB();
        return _instance;
    }

     //////////
    // Methods

    public void addAntennasFromFolder(File antennaFolder){
        // Recreates the shared list if it is null, because addOrReplaceAntenna does nothing on a
        // null list.
        if (_antennas == null)
            _antennas = new ArrayList<AntennaParameters>();

        if (antennaFolder == null || !antennaFolder.exists()) return;

        // Read from ini-files
        File[] antennaFiles = FileFunctions.listFiles(antennaFolder, new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The match is case-sensitive, so a file ending in .INI is skipped.
                return name.endsWith(".ini");
            }
        });

        if (antennaFiles ==null || antennaFiles.length <= 0) return;

        for (File f:antennaFiles){
            IniFile ini = new IniFile();
            if (!ini.readIniFile(f) )
                continue;

            AntennaParameters p = new AntennaParameters();

            String strID=ini.extractIniValue("ANTENNA", "Id", "");
            p.name=ini.extractIniValue("ANTENNA", "Name", "");
            // A file without a non-empty Id and Name in the ANTENNA section yields no record.
            if (strID==null || strID.length()<=0 ) continue;
            if (p.name==null || p.name.length()<=0 ) continue;
            p.id=strID;

            p.shortName=ini.extractIniValue("ANTENNA", "ShortName", "");
            if (p.shortName==null || p.shortName.length()==0 )
                p.shortName = p.name;
            p.manufacturer=ini.extractIniValue("ANTENNA", "Manufacturer", "");
            // The file holds these lengths scaled by 1000, and each is divided back, so R=82.5
            // becomes 0.0825; a missing key gives 0.
            p.R = ini.extractIniValueDouble("ANTENNA", "R", 0.0)/1000.0;
            p.mph = ini.extractIniValueDouble("ANTENNA", "MPH",0.0)/1000.0;
            p.verticalOffset = ini.extractIniValueDouble("ANTENNA", "verticalOffset",0.0)/1000.0;
            p.dN = ini.extractIniValueDouble("ANTENNA", "dN",0.0)/1000.0;
            p.dE = ini.extractIniValueDouble("ANTENNA", "dE",0.0)/1000.0;
            p.dH = ini.extractIniValueDouble("ANTENNA", "dH",0.0)/1000.0;
            p.isInternal = ini.extractIniValueBool("ANTENNA", "isInternal",false);
            p.isUserDefined = true;
            p.isInvisible = false;

            // A file whose Id equals a standard antenna's overrides that record and keeps its
            // position in the list.
            addOrReplaceAntenna(p);
        }

    }

    /**
     * These records are left out of getAntennaIds and getAntennaNames but can still be fetched by
     * getParametersForAntenna; added last, they replace any file record with the same id.
     */
    public void addInvisibleAntennas() {
        // Triumph LS
        AntennaParameters p = new AntennaParameters();
        p.id = "JAVTRIUMPH_LSA  NONE";
        p.name = __("Triumph LS");
        p.shortName = __("TLS");
        p.manufacturer = "JAVAD GNSS";
        p.dN = -0.00043;
        p.dE = 0.00066;
        p.dH = 0.11444;
        p.R = 0.0825;
        p.mph = 0.0005;
        p.verticalOffset = 0.0254;
        p.isInternal = false;
        p.isUserDefined = false;
        p.isInvisible = true;
        addOrReplaceAntenna(p);
        // Grant G5T+GP
        p = new AntennaParameters();
        p.id = "JAVGRANT_G5T+GP JVGR";
        p.name = __("GrantG5 GP+JVGR");
        p.shortName= __("GrantG5GPJVGR");
        p.manufacturer = "JAVAD GNSS";
        p.dN = 0.0028;
        p.dE = 0.0005;
        p.dH = 0.0402;
        p.R = 0.0695;
        p.mph = 0.0325;
        p.verticalOffset = 0.0;
        p.isInternal = false;
        p.isUserDefined = false;
        p.isInvisible = true;
        addOrReplaceAntenna(p);

        // MAXOR
        p = new AntennaParameters();
        p.id = "JAVGRANT_G5T+GP JVGR";
        p.name = __("Maxor int.");
        p.shortName= __("Maxor");
        p.manufacturer = "JNS";
        p.dN = 0.0008;
        p.dE = 0.0016;
        p.dH = 0.0879;
        p.R = 0.07775;
        p.mph = 0.0305;
        p.verticalOffset = 0.0;
        p.isInternal = true;
        p.isUserDefined = false;
        p.isInvisible = true;
        addOrReplaceAntenna(p);
    }

    /**
     * Changes the id of the record it is given, then either appends it or overwrites the first
     * entry with an equal id, so ids added through here stay unique.
     */
    public void addOrReplaceAntenna(AntennaParameters p){
        if (_antennas == null) return;

        //Fix to receiver IDs
        if (p.id.length() < 20 && p.id.length() > 10){
            while (p.id.length() < 16)	p.id+=" ";
            // Ids of 11 to 19 characters are padded with spaces to 16 and then get NONE appended,
            // so JAVGRANT_G3 (11 chars) becomes JAVGRANT_G3, five spaces, NONE: 20 chars. Ids of
            // 17 to 19 chars get NONE without padding, and shorter or longer ids are untouched.
            p.id+="NONE";
        }

        int index=-1;
        for (int i=0; i<_antennas.size(); i++) {
            if ( ((AntennaParameters)(_antennas.get(i))).id.equals(p.id)){
                index = i;
                break;
            }
        }
        // Replacing with set keeps the original position, so list order follows first insertion.
        if (index == -1)
            _antennas.add(p);
        else
            _antennas.set(index, p);
    }

    /**
     * Built-in visible records, none user-defined; run first in loadAntennas so that file records
     * can override them.
     */
    public void addStandartAntennas(){
        if (_antennas == null)
            _antennas = new ArrayList<AntennaParameters>();

        //Triumph-1 - no identical antenna
        AntennaParameters p = new AntennaParameters();
        p.id = "JAV_TRIUMPH-1   NONE";
        p.name = __("Triumph-1 internal");
        p.shortName= __("Triumph-1");
        p.manufacturer = "JAVAD GNSS";
        p.dN = 0.0023799999999999997;
        p.dE = 0.00103;
        p.dH = 0.09204999999999999;
        p.R = 0.08875;
        p.mph = 5.5e-2;
        p.verticalOffset = 0.182;
        p.isInternal = true;
        p.isUserDefined = false;
        p.isInvisible = false;
        addOrReplaceAntenna(p);

        //Triumph-2A
        p = new AntennaParameters();
        p.id = "JAVTRIUMPH_2A   NONE";
        p.name = __("Triumph-2 internal");
        p.shortName=__("Triumph-2A");
        p.manufacturer = "JAVAD GNSS";
        p.dN = 2.8e-3;
        p.dE = -0.5e-3;
        p.dH = 50.25e-3;
        p.R = 6.6e-2;
        p.mph = 1e-2;
        p.verticalOffset = 2.5e-2;
        p.isInternal = true;
        p.isUserDefined = false;
        p.isInvisible = false;
        addOrReplaceAntenna(p);

        //Triumph-3A
        p =  new AntennaParameters();
        p.id = "JAVTRIUMPH_3A   NONE";
        p.name = __("Triumph-3 internal");
        p.shortName=__("Triumph-3A");
        p.manufacturer = "JAVAD GNSS";
        p.dN = -0.7e-3;
        p.dE = 1.5e-3;
        p.dH = 0.07479999999999999;
        p.R = 82.3e-3;
        p.mph = 40e-6;
        p.verticalOffset = 2.54e-2;
        p.isInternal = true;
        p.isUserDefined = false;
        p.isInvisible = false;
        addOrReplaceAntenna(p);

        //Triumph-3NRA
        p = new AntennaParameters();
        p.id = "JAVTRIUMPH_3NRA  NONE";
        p.name = __("Triumph-3NR internal");
        p.shortName=__("Triumph-3NR");
        p.manufacturer = "JAVAD GNSS";
        p.dN = -1e-4;
        p.dE = 1.5e-4;
        p.dH = 58.2e-3;
        p.R = 6.6e-2;
        p.mph = 1e-2;
        p.verticalOffset = 2.5e-2;
        p.isInternal = true;
        p.isUserDefined = false;
        p.isInvisible = false;
        addOrReplaceAntenna(p);

        //GisMore
        p = new AntennaParameters();
        p.id = "JAVGISMORE      NONE";
        p.name = __("GisMore internal");
        p.shortName=__("GisMore");
        p.manufacturer = "JAVAD GNSS";
        p.dN = -0.0053;
        p.dE =  0.0058;
        p.dH =  0.0668;
        p.R = 0.056;
        p.mph = 0.0355;
        p.verticalOffset = 0;
        p.isInternal = true;
        p.isUserDefined = false;
        p.isInvisible = false;
        addOrReplaceAntenna(p);

        //Grant-G3
        p = new AntennaParameters();
        p.id = "JAVGRANT_G3     NONE";
        p.name = __("Grant G3 external");
        p.shortName=__("GrantG3");
        p.manufacturer = "JAVAD GNSS";
        p.dN = 0.76e-3;
        p.dE = -0.73e-3;
        p.dH = 0.047439999999999996;
        p.R = 0.0695;
        p.mph = 0.0325;
        p.verticalOffset = 0;
        p.isInternal = false;
        p.isUserDefined = false;
        p.isInvisible = false;
        addOrReplaceAntenna(p);

        //Grant-G5T
        p = new AntennaParameters();
        p.id = "JAVGRANT_G5T    NONE";
        p.name = __("GrantG5T external");
        p.shortName=__("GrantG5T");
        p.manufacturer = "JAVAD GNSS";
        p.dN = 3.1e-3;
        p.dE = 1.7e-3;
        p.dH = 50.2e-3;
        p.R = 0.0695;
        p.mph = 0.0325;
        p.verticalOffset = 0;
        p.isInternal = false;
        p.isUserDefined = false;
        p.isInvisible = false;
        addOrReplaceAntenna(p);
    }

    /**
     * Ids of visible records in list order; getAntennaNames applies the same filter to the same
     * list, so index i of both arrays names the same antenna while the list is unchanged between
     * calls.
     */
    public String[] getAntennaIds(){
        ArrayList arr = new ArrayList<String>();
        for (AntennaParameters p:(ArrayList<AntennaParameters>)_antennas){
            if (!p.isInvisible)
                arr.add(p.id);
        }
        return (String[]) arr.toArray(new String[0]);
    }

    public String[] getAntennaNames(){
        ArrayList arr = new ArrayList<String>();
        for (AntennaParameters p:(ArrayList<AntennaParameters>)_antennas){
            if (!p.isInvisible)
                arr.add(p.name);
        }
        return (String[]) arr.toArray(new String[0]);
    }

    public AntennaParameters getParametersForAntenna(String id){
        // A null or empty id gives null, as does an id with no match.
        if (id==null || id.length()==0) return null;

        //Fix to receiver IDs
        if (id.length() < 20 && id.length() > 10){
            while (id.length() < 16)	id+=" ";
            // Applies the same padding as addOrReplaceAntenna, so JAVGRANT_G5T (12 chars) becomes
            // JAVGRANT_G5T, four spaces, NONE and matches the stored record; only the local copy
            // changes.
            id+="NONE";
        }

        for (AntennaParameters p:(ArrayList<AntennaParameters>)_antennas){
            if (p.id.equals(id)) {
                // Returns the record held in the list itself, not a clone, so changes made by the
                // caller show up in every later lookup.
                return p;
            }
        }
        return null;
    }

    /**
     * Order matters: standard records first, then folder files replace same-id standard ones, then
     * hidden records replace any earlier entry with the same id.
     */
    public void loadAntennas(){
        File antennaFolder = FileFunctions.getAntennaFolder();
        // Add standart antennas
        addStandartAntennas();
        // Read from ini-files
        addAntennasFromFolder(antennaFolder);
        // Add invisible antennas
        addInvisibleAntennas();
    }
}
