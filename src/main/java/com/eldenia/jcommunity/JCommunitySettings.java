/*
 * Keeps the settings for position sharing in one shared instance, read from an INI file in the
 * app's settings folder when the instance is first created. setOn and setSettings change fields
 * and then rewrite the whole file through saveSettingsToIniFile. Passwords are stored in the file
 * as Base64 text and decoded again on load. The hardware id is not stored in the file; it comes
 * from Android's ANDROID_ID secure setting through the active context.
 */
package com.eldenia.jcommunity;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.util.Locale;

public class JCommunitySettings {

    public String _hardwareId;
    public String _deviceName;
    public String _deviceComment;
    public String _userName;
    public String _userComment;
    public String _userLogin;
    public String _userPassword;
    public String _groupName;
    public String _groupLogin;
    public String _groupPassword;

    /**
     * _isOn gates every post in the server's loop; _updateInterval is in seconds and defaults to
     * 300.0.
     */
    public boolean _isOn;
    public double _updateInterval;
    public boolean _isLoggingOn;

    /**
     * The id is cached after the first non-null lookup. With no active context the method returns
     * null and tries again on the next call.
     */
    public String getHardwareId() {
        if (_hardwareId == null) {
            Context activeContext = JavadActivity.getActiveContext();
            if (activeContext != null)
                _hardwareId = Settings.Secure.getString(activeContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        }
        return _hardwareId;
    }

    public String getDeviceName() {
        return _deviceName;
    }

    public String getUserName() {
        return _userName;
    }

    public String getUserLogin() {
        return _userLogin;
    }

    public String getUserPassword() {
        return _userPassword;
    }

    public String getGroupName() {
        return _groupName;
    }

    public String getGroupLogin() {
        return _groupLogin;
    }

    public String getGroupPassword() {
        return _groupPassword;
    }

    public static JCommunitySettings _instance;

    /**
     * The first call reads the settings file through the constructor.
     */
    public static JCommunitySettings getInstance() {
        if (_instance == null)
            _instance = new JCommunitySettings();
        return _instance;
    }

    public JCommunitySettings() {
        loadSettingsFromFile();
    }

    public boolean isOn() {
        return _isOn;
    }

    public double getUpdateInterval() {
        return _updateInterval;
    }

    /**
     * Saves every field, not only these two, because the whole file is rewritten.
     */
    public void setOn(boolean isOn, double interval) {
        _isOn = isOn;
        _updateInterval = interval;
        saveSettingsToIniFile();
    }

    public void loadSettingsFromFile() {

        // Called first so the hardware id is cached even though the file does not store it.
        getHardwareId();
        IniFile ini = new IniFile();
        boolean isLoaded = ini.readIniFile(formSettingsFileName());
        String defaultDeviceName = Build.MANUFACTURER + " " + Build.MODEL;

        // Keys missing from a loaded file take the default given in each call: off, 300.0 seconds,
        // the manufacturer-plus-model device name, and empty strings.
        if (isLoaded) {
            _isOn = ini.extractIniValueBool("Update", "isOn", false);
            _updateInterval = ini.extractIniValueDouble("Update", "interval", 300.0);

            _isLoggingOn = ini.extractIniValueBool("Logging", "isLoggingOn", false);

            _deviceName = ini.extractIniValue("Device", "deviceName", defaultDeviceName);
            _deviceComment = ini.extractIniValue("Device", "deviceComment", "");

            _userName = ini.extractIniValue("User", "userName", "");
            _userComment = ini.extractIniValue("User", "userComment", "");
            _userLogin = ini.extractIniValue("User", "userLogin", "");
            String s = ini.extractIniValue("User", "userPassword", "");
            _userPassword = decodePassword(s);

            _groupName = ini.extractIniValue("Group", "groupName", "");
            _groupLogin = ini.extractIniValue("Group", "groupLogin", "");
            s = ini.extractIniValue("Group", "groupPassword", "");
            _groupPassword = decodePassword(s);

        } else {
            // With no readable file, _isOn and _isLoggingOn keep their false defaults and the two
            // comment fields stay null.
            _updateInterval = 300.0;
            _deviceName = defaultDeviceName;
            _userName = "";
            _userComment = "";
            _userLogin = "";
            _userPassword = "";

            _groupName = "";
            _groupLogin = "";
            _groupPassword = "";
        }
    }

    /**
     * Null fields are written as empty values. The interval is written with one decimal in
     * Locale.US, so 300.0 is saved as "interval=300.0". Returns the result of IniFile.saveIniFile.
     */
    public boolean saveSettingsToIniFile() {
        String deviceName = _deviceName == null ? "" : _deviceName;
        String deviceComment = _deviceComment == null ? "" : _deviceComment;

        String userName = _userName == null ? "" : _userName;
        String userComment = _userComment == null ? "" : _userComment;
        String userLogin = _userLogin == null ? "" : _userLogin;
        String userPassword = _userPassword == null ? "" : _userPassword;

        String groupName = _groupName == null ? "" : _groupName;
        String groupLogin = _groupLogin == null ? "" : _groupLogin;
        String groupPassword = _groupPassword == null ? "" : _groupPassword;

        String iniText =
                "[Update]\n" +
                        "isOn=" + (_isOn ? "1" : "0") + "\n" +
                        "interval=" + String.format(Locale.US, "%.1f", _updateInterval) + "\n" +
                        "\n" +
                        "[Logging]\n" +
                        "isLoggingOn=" + (_isLoggingOn ? "1" : "0") + "\n" +
                        "\n" +
                        "[Device]\n" +
                        "deviceName=" + deviceName + "\n" +
                        "deviceComment=" + deviceComment + "\n" +
                        "\n" +
                        "[User]\n" +
                        "userName=" + userName + "\n" +
                        "userComment=" + userComment + "\n" +
                        "userLogin=" + userLogin + "\n" +
                        "userPassword=" + encodePassword(userPassword) + "\n" +
                        "\n" +
                        "[Group]\n" +
                        "groupName=" + groupName + "\n" +
                        "groupLogin=" + groupLogin + "\n" +
                        "groupPassword=" + encodePassword(groupPassword) + "\n" +
                        "\n";

        IniFile ini = new IniFile();
        boolean isSaved = ini.saveIniFile(formSettingsFileName(), iniText);
        return isSaved;
    }


    public String encodePassword(String password) {
        String s = "";
        try {
            // getBytes uses the platform default charset. NO_WRAP keeps the output on one line so
            // it fits a single INI value; "abc" becomes "YWJj".
            byte[] data = password.getBytes();
            s = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return s;
    }

    public String decodePassword(String base64) {
        String s = "";
        try {
            // Text that is not valid Base64 raises IllegalArgumentException and yields ""; an
            // empty input also yields "".
            byte[] data = Base64.decode(base64, Base64.NO_WRAP);
            s = new String(data);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return s;
    }

    /**
     * Leaves the on flag, the interval and the comments unchanged, and returns whether the file
     * was saved.
     */
    public boolean setSettings(String deviceName, String userName, String userLogin, String userPassword, String groupName, String groupLogin, String groupPassword) {

        _deviceName = deviceName;

        _userName = userName;
        _userLogin = userLogin;
        _userPassword = userPassword;

        _groupName = groupName;
        _groupLogin = groupLogin;
        _groupPassword = groupPassword;

        boolean res = saveSettingsToIniFile();

        return res;
    }

    /**
     * Returns null when there is no settings folder.
     */
    public File formSettingsFileName() {
        File folder = FileFunctions.getSettingsFolder();
        if (folder == null) return null;
        return new File(folder, "JCommunity.ini");
    }
}
