/*
 * Keeps the station-setup choices in one lazily created singleton, loaded from an INI file in the
 * settings folder when it is built. Each value sits in its own section, and the occupation and
 * backsight points are sections holding type, name, CS id and N/E/H. saveToFile rewrites the whole
 * file from the current fields.
 */
package com.eldenia.survey;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shared by the quick start screen, which changes the public fields directly and calls saveToFile.
 */
public class StartStationSettings {
  public double _hi = 0.0; //(meter) instrument height
  public double _hr = 2.0;
  public int _measurementType = 0;
  public SelectedPoint _oc = null;
  public SelectedPoint _bs = null;
  public double _bs_angle_deg = 0.0;
  public ArrayList _resections = null;

  /**
   * volatile together with the synchronized accessors makes every thread get the same instance.
   */
  public static volatile StartStationSettings _instance = null; // only one instance per process
  /**
   * Building the instance reads the file, so a missing file gives the defaults below.
   */
  public StartStationSettings() {
    readFromFile();
  }
  synchronized public static StartStationSettings getInstance() {
    if(_instance == null) {
      _instance = new StartStationSettings();
    }
    return _instance;
  }
  /**
   * The next getInstance builds a fresh instance from the file.
   */
  synchronized public static void freeInstance() {
    _instance = null;
  }

  /**
   * Returns a point even when the section is absent, with an empty name, empty CS id and zero
   * N/E/H.
   */
  public SelectedPoint extractSelectedPoint(IniFile ini, String section) {
    SelectedPoint sp = new SelectedPoint();
    String stype = ini.extractIniValue(section, "Type", "");

    sp.dataSource = new SelectPointDataSource("", SelectPointDataSource.stringToType(stype)); 
    sp.name = ini.extractIniValue(section, "Name", ""); // name of selected point
    
    String csid = ini.extractIniValue(section, "CSID", ""); // csid guid of Coordinate
    double n = ini.extractIniValueDouble(section, "N", 0.0);
    double e = ini.extractIniValueDouble(section, "E", 0.0);
    double h = ini.extractIniValueDouble(section, "H", 0.0);
    
    CSGUID csguid = new CSGUID(csid);
    Coordinate coord = new Coordinate(csguid, n, e, h);
    sp.setCooordinate(coord);
    return sp;
  }
  
  
  public boolean readFromFile() {
    IniFile ini = new IniFile();
    File sffn = settingsFileName();
    
    ini.readIniFile(sffn);
    
    _hi = ini.extractIniValueDouble("HI", "HI", 0.0);
    _hr = ini.extractIniValueDouble("HR", "HR", 2.0);
    _bs_angle_deg = ini.extractIniValueDouble("BSAngle", "BSAngle", 0.0);
    _measurementType = ini.extractIniValueInt("MeasurementType", "MeasurementType", 0);
    _oc = extractSelectedPoint(ini, "OC");
    _bs = extractSelectedPoint(ini, "BS");
    return true;
  }
  
  /**
   * Returns null when the point, its coordinate or its data source is missing, and saveToFile then
   * leaves that section out. N and E are written with 9 decimals, H with 4.
   */
  public String selectedPointToString(SelectedPoint p, String sectionname) {
    if(p == null || p.getCooordinate() == null || p.dataSource == null) {
      return null;
    }
    String stype = SelectPointDataSource.typeToString(p.dataSource.type);
    
    String s = "[" + sectionname + "]";
    s += String.format(Locale.US, "\nType=%1$s\nName=%2$s\nCSID=%3$s\nN=%4$.9f\nE=%5$.9f\nH=%6$.4f\n\n",
        stype, p.name, p.getCooordinate().csid.guid, 
        p.getCooordinate().n(), p.getCooordinate().e(), p.getCooordinate().h());
    return s;
  }
  
  /**
   * Uses Locale.US so decimals are written with a dot. HI and HR keep 3 decimals and the backsight
   * angle keeps 7.
   */
  public boolean saveToFile() {
    final Locale locale = Locale.US;
    File sffn = settingsFileName();
    
    String txt = "";
    txt += String.format(locale, "[HI]\nHI=%1$.3f\n\n", _hi) + "\n";
    txt += String.format(locale, "[HR]\nHR=%1$.3f\n\n", _hr) + "\n";
    txt += String.format(locale, "[MeasurementType]\nMeasurementType=%1$d\n\n", _measurementType) + "\n";
    
    String sp_txt = selectedPointToString(_oc, "OC");
    if(sp_txt != null) {
      txt += sp_txt + "\n";
    }
    sp_txt = selectedPointToString(_bs, "BS");
    if(sp_txt != null) {
      txt += sp_txt + "\n";
    }
    txt += String.format(locale, "[BSAngle]\nBSAngle=%1$.7f\n\n", _bs_angle_deg) + "\n";
    
    return TextFile.saveTextFile(sffn, txt);
  }
  
  public File settingsFileName() {
    // Fixed file name inside the app's settings folder.
    return new File(FileFunctions.getSettingsFolder(), "jmatestartstationquick.ini");
  }
}
