package com.eldenia.peltetro;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import java.io.File;
import java.util.ArrayList;

// This class will "save" the registration info of device using "Idd" as the unique key
// It means a device has been registered with a particular Idd (so, its SN is register for a tenant)
// -- The PelteTroDevices.ini is in Settings Folder
// -- each registration is stores with sections as [1] ... [2] ... [3] ... and so on ...
// so when this class gets created, it reads all this information and keep it in order

public class PelteTroDeviceDataBase {
    public static volatile PelteTroDeviceDataBase _instance = null; // singleton


    // ----------------------------------------------------------------------
    public PelteTroDeviceDataBase() {
        readDataBase();
    }

    // ----------------------------------------------------------------------
    public synchronized static void freeInstance() {
        _instance = null;
    }

    // ----------------------------------------------------------------------
    public synchronized static PelteTroDeviceDataBase getInstance() {
        if (_instance == null) {
            _instance = new PelteTroDeviceDataBase();
        }
        return _instance;
    }

    //--------------------------------------------------------------------------------
    // the PelteTro Device Database is stored in Settings Folder
    public ArrayList _registrations = null;

    //--------------------------------------------------------------------------------
    // adds a registration of a device and saves the database
    public boolean addDeviceRegistration(PelteTroDevice registration) {
        if (_registrations == null)
            _registrations = new ArrayList<PelteTroDevice>();

        _registrations.add(registration);

        // save back DataBase ...
        return saveDataBase();
    }

    //--------------------------------------------------------------------------------
    // finds all registrations of device with the giving Idd
    // maybe there are multiple registration so it returns an array of them
    // null value means there is no previous registration !
    public PelteTroDevice[] findDeviceRegisted(String deviceId) {
        ArrayList<PelteTroDevice> list = new ArrayList<PelteTroDevice>();  // there maybe multiple registration of particular Idd

        if (_registrations != null)
            for (PelteTroDevice device : (ArrayList<PelteTroDevice>) _registrations) {
                String id = device.Idd;
                if (id != null)
                    if (id.equals(deviceId))
                        list.add(device);
            }

        if (list.size() == 0) // no previous registration is found
            return null;

        // returns the found registrations list
        PelteTroDevice[] res = new PelteTroDevice[0];
        return list.toArray(res);
    }

    // ----------------------------------------------------------------------
    public File getPelteTroRegistrationDataBaseFileName() {
        return new File(FileFunctions.getSettingsFolder(), "PelteTroDevices.ini");
    }

    //--------------------------------------------------------------------------------
    // reads the configuration into an Array of Registration (just raw data), at most 999 devices
    public void readDataBase() {
        _registrations = new ArrayList<PelteTroDevice>();
        File file = getPelteTroRegistrationDataBaseFileName();
        if (!file.exists())     return;                 // file doesn't exist

        IniFile ini = new IniFile();
        if (!ini.readIniFile(file)) return;             // couldn't read file somehow

        for(int i=1;i<1000;i++) {
            PelteTroDevice device = new PelteTroDevice();
            device.Idd = ini.extractIniValue("" + i, "Idd", "");
            device.Model = ini.extractIniValue("" + i, "Model", "");
            device.SN = ini.extractIniValue("" + i, "SN", "");
            device.tenateID = ini.extractIniValue("" + i, "TenateId", "");
            device.accessToken = ini.extractIniValue("" + i, "AccessToken", "");
            device.refreshToken = ini.extractIniValue("" + i, "RefreshToken", "");
            device.baseURL = ini.extractIniValue("" + i, "URL", "");
            device.C = ini.extractIniValue("" + i, "C", "");

            // an empty Idd marks the end of the list
            if (device.Idd.length() == 0)
                return;
            _registrations.add(device);
        }
    }

    //--------------------------------------------------------------------------------
    // remove all previous registration of device with the giving Idd
    // returns boolean value if it is saved or not
    public boolean removeDeviceRegistration(String deviceId) {
        if (_registrations == null)
            _registrations = new ArrayList<PelteTroDevice>();

        for (int i = 0; i < _registrations.size(); i++) {
            PelteTroDevice device = (PelteTroDevice) _registrations.get(i);
            if (device != null)
                if (device.Idd != null)
                    if (device.Idd.equals(deviceId)) {
                        _registrations.remove(i);  // remove the found registration
                        i--;
                    }
        }

        // save back DataBase ...
        return saveDataBase();
    }

    //--------------------------------------------------------------------------------
    // it exports back the "ArrayList _registrations" into PelteTroDevices.ini
    public boolean saveDataBase() {
        if (_registrations == null)
            return false;

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < _registrations.size(); i++) {
            PelteTroDevice device = (PelteTroDevice) _registrations.get(i);
            buffer.append("[" + (i + 1) + "]\n");
            buffer.append("Idd=" + device.Idd + "\n");
            buffer.append("Model=" + device.Model + "\n");
            buffer.append("SN=" + device.SN + "\n");
            buffer.append("TenateId=" + device.tenateID + "\n");
            buffer.append("AccessToken=" + device.accessToken  + "\n");
            buffer.append("RefreshToken=" + device.refreshToken + "\n");
            buffer.append("URL=" + device.baseURL + "\n");
            buffer.append("C=" + device.C + "\n");
            buffer.append("\n");
        }

        File file = getPelteTroRegistrationDataBaseFileName();                 // make sure the file is used to save in
        IniFile ini = new IniFile();
        return ini.saveIniFile(file,buffer.toString());
    }

    //--------------------------------------------------------------------------------
    // replaces the registration with the same Idd, or adds it if there is none
    // returns boolean value if it is saved or not
    public boolean updateDeviceRegistration(PelteTroDevice device) {
        if (device == null)
            return false;
        if (device.Idd == null)
            return false;
        if (_registrations == null)
            _registrations = new ArrayList<PelteTroDevice>();

        String deviceId = device.Idd;
        boolean found = false;
        for (int i = 0; i < _registrations.size(); i++) {
            PelteTroDevice registration = (PelteTroDevice) _registrations.get(i);
            if (registration != null)
                if (registration.Idd != null)
                    if (registration.Idd.equals(deviceId)) {
                        _registrations.set(i, device);  // update the found registration
                        found = true;
                        break;
                    }
        }

        if (!found)     // if not found, then add the new device
            _registrations.add(device);

        // save back DataBase ...
        return saveDataBase();
    }

}
