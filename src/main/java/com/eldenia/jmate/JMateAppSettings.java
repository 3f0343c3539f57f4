/*
 * Holds the app's saved session state as one shared instance: last connection details, job name,
 * occupation and backsight points, instrument and mark heights, the next side shot's name, comment
 * and code, and the view mode. getInstance builds it and fills it from an INI file. Fields are
 * then changed directly and written back with saveToFile, which rebuilds the whole file as text.
 * freeInstance drops the instance, so the next getInstance reads the file again.
 */
package com.eldenia.jmate;

import com.eldenia.communication.ReceiverInfo;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.util.Locale;

public class JMateAppSettings {
    public static volatile JMateAppSettings _instance = null;
    /**
     * Clears the shared instance; changes not yet written with saveToFile are lost, and the next
     * getInstance reloads from disk.
     */
    public static synchronized void freeInstance() {
        _instance = null;
    }
    /**
     * Synchronized lazy creation: the first caller builds the instance and reads the file before
     * anyone gets it, so lastDevice, occupation and backsight are set afterwards.
     */
    public static synchronized JMateAppSettings getInstance() {
        if(_instance == null) {
            _instance = new JMateAppSettings();
            _instance.readFromFile();
        }
        return _instance;
    }

    public enum ViewDataMode
    {
        VIEW_ANGLES,
        VIEW_COORDINATES
    };

    public ReceiverInfo lastDevice; //last conencted device
    public double markHeight = 0;
    public double instrumentHeight = 0;
    public String jobname;
    public TSPointJMate occupation;
    public TSPointJMate backsight;
    public String name;
    public String comment;
    public String code;
    public ViewDataMode viewDataMode;

    /**
     * Reading and saving both use this one path, so they always work on the same file.
     */
    public File settingsFileName()
    {
        return new File(FileFunctions.getSettingsFolder(), "jmatesettings.ini");
    }

    /**
     * Fills every field from the file, using the given default for any absent key: port 1025, job
     * jmate_1, side shot name 1, zero for numbers, empty text otherwise. It also passes the job
     * name to FileFunctions, and it always returns true.
     */
    public boolean readFromFile()
    {
        IniFile ini = new IniFile();
        ini.readIniFile(settingsFileName());

        lastDevice = new ReceiverInfo();
        {
            lastDevice.WiFiSSID = ini.extractIniValue("LastConnection", "Name", "");
            lastDevice.IPAddress = ini.extractIniValue("LastConnection", "IPAddress", "");
            lastDevice.NetworkPort = ini.extractIniValue("LastConnection", "IPPort", "1025");
            lastDevice.Login = ini.extractIniValue("LastConnection", "Login", "");
            lastDevice.Password = ini.extractIniValue("LastConnection", "Password", "");
        }

        jobname  = ini.extractIniValue("Job", "JobName", "jmate_1");
        FileFunctions.setJobName(jobname);

        occupation = new TSPointJMate();
        Coordinate occupationLocal = new Coordinate(new CSGUID("LOCAL"),
                ini.extractIniValueDouble("Occupation", "N", 0),
                ini.extractIniValueDouble("Occupation", "E", 0),
                ini.extractIniValueDouble("Occupation", "H", 0));
        // Only local N/E/H are kept in the file, so the WGS84 coordinate is set to zero on every
        // read.
        Coordinate occupationWgs84 = Coordinate.WGS84Coordinate(0, 0, 0);
        occupation.setCoordinates( occupationLocal, occupationWgs84 );
        occupation.name = ini.extractIniValue("Occupation", "Name", "");
        occupation.description = ini.extractIniValue("Occupation", "Comment", "");
        occupation.code = ini.extractIniValue("Occupation", "Code", "");

        backsight = new TSPointJMate();
        Coordinate backsightLocal = new Coordinate(new CSGUID("LOCAL"),
                ini.extractIniValueDouble("Backsight", "N", 0),
                ini.extractIniValueDouble("Backsight", "E", 0),
                ini.extractIniValueDouble("Backsight", "H", 0));
        Coordinate backsightWgs84 = Coordinate.WGS84Coordinate(0, 0, 0);
        backsight.setCoordinates( backsightLocal, backsightWgs84 );
        backsight.name = ini.extractIniValue("Backsight", "Name", "");
        backsight.description = ini.extractIniValue("Backsight", "Comment", "");
        backsight.code = ini.extractIniValue("Backsight", "Code", "");

        instrumentHeight = ini.extractIniValueDouble("InstrumentHeight", "InstrumentHeight", 0);
        markHeight = ini.extractIniValueDouble("MarkHeight", "MarkHeight", 0);
        name = ini.extractIniValue("SideShot", "Name", "1");
        comment = ini.extractIniValue("SideShot", "Comment", "");
        code = ini.extractIniValue("SideShot", "Code", "");

        // A stored 1 selects VIEW_ANGLES, and any other value, including the 2 that saveToFile
        // writes, selects VIEW_COORDINATES. An absent key gives angles.
        int dataViewMode = ini.extractIniValueInt("View", "ViewDataMode", 1);
        viewDataMode = (dataViewMode == 1) ? ViewDataMode.VIEW_ANGLES : ViewDataMode.VIEW_COORDINATES;

        return true;
    }

    /**
     * Writes the sections in the layout readFromFile expects and returns the result of the text
     * file write. readFromFile must have run first, because lastDevice, occupation and backsight
     * are dereferenced here.
     */
    public boolean saveToFile() {
        // Locale.US keeps a dot as the decimal separator so the numbers parse back. %.4f rounds to
        // four decimals, so N=1234.56789 is saved as 1234.5679.
        String content = String.format(Locale.US,
                "[LastConnection]\nName=%s\nIPAddress=%s\nIPPort=%s\nLogin=%s\nPassword=%s\n\n" +
                        "[Job]\nJobName=%s\n\n" +
                        "[Occupation]\nN=%.4f\nE=%.4f\nH=%.4f\nName=%s\nComment=%s\nCode=%s\n\n" +
                        "[Backsight]\nN=%.4f\nE=%.4f\nH=%.4f\nName=%s\nComment=%s\nCode=%s\n\n" +
                        "[InstrumentHeight]\nInstrumentHeight=%.4f\n\n" +
                        "[MarkHeight]\nMarkHeight=%.4f\n\n" +
                        "[SideShot]\nName=%s\nComment=%s\nCode=%s\n\n"+
                        "[View]\nViewDataMode=%d\n\n\n",
                lastDevice.WiFiSSID, lastDevice.IPAddress, lastDevice.NetworkPort, lastDevice.Login, lastDevice.Password,
                jobname,
                occupation.getCoordinate().n(), occupation.getCoordinate().e(), occupation.getCoordinate().h(),
                occupation.name, occupation.description, occupation.code,
                backsight.getCoordinate().n(), backsight.getCoordinate().e(), backsight.getCoordinate().h(),
                backsight.name, backsight.description, backsight.code,
                instrumentHeight,
                markHeight,
                name, comment, code,
                viewDataMode == ViewDataMode.VIEW_ANGLES ? 1 : 2);
        return TextFile.saveTextFile(settingsFileName(), content);
    }
}
