/*
 * Holds the account details for the PelteTro service and persists them to jcorsaccount.ini in the
 * settings folder as one [PELTETROAccount] section. The connection fields and tokens come from
 * PelteTroDevice, while tenantName, username and password are declared here. load and save read
 * and write the same eight keys, so a key renamed in one must be renamed in the other.
 */
package com.eldenia.peltetro;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import java.io.File;

public class PELTETROAccount extends PelteTroDevice {

    // ----------------------------------------------------------------------
    public PELTETROAccount() {
        // Only these four fields get empty strings; tenantName and the inherited token and C
        // fields stay null until load assigns them.
        password = "";
        username = "";
        tenateID = "";
        baseURL = "";
    }

    // ----------------------------------------------------------------------
    public PELTETROAccount(String tenateID, String baseURL, String username, String password) {
        this.baseURL = baseURL;
        this.tenateID = tenateID;
        this.username = username;
        this.password = password;
    }

    // ----------------------------------------------------------------------
    public File getPELTETROAccountFile() {
        // Both load and save go through this path, so they always address the same file.
        return new File(FileFunctions.getSettingsFolder(), "jcorsaccount.ini");
    }

    // ----------------------------------------------------------------------
    public boolean load() {

        IniFile ini = new IniFile();
        // The read result is returned to the caller, but every field below is assigned either way,
        // with an empty string as the default for a missing key.
        boolean result = ini.readIniFile(getPELTETROAccountFile());
        baseURL = ini.extractIniValue("PELTETROAccount", "BaseURL", "");
        tenateID = ini.extractIniValue("PELTETROAccount", "TenantId", "");
        username = ini.extractIniValue("PELTETROAccount", "Username", "");
        password = ini.extractIniValue("PELTETROAccount", "Password", "");
        accessToken = ini.extractIniValue("PELTETROAccount", "AccessToken", "");
        refreshToken = ini.extractIniValue("PELTETROAccount", "RefreshToken", "");
        tenantName = ini.extractIniValue("PELTETROAccount", "TenantName", "");
        C = ini.extractIniValue("PELTETROAccount", "C", "");
        return result;

    }

    // ----------------------------------------------------------------------
    public boolean save() {
        // Any null field is written as the text null by string concatenation.
        return TextFile.saveTextFile(getPELTETROAccountFile(), "[PELTETROAccount]\n" //
                + "BaseURL=" + baseURL + "\n" //
                + "TenantId=" + tenateID + "\n" //
                + "Username=" + username + "\n" //
                + "Password=" + password + "\n" //
                + "AccessToken=" + accessToken + "\n" //
                + "RefreshToken=" + refreshToken + "\n" //
                + "TenantName=" + tenantName + "\n" //
                + "C=" + C + "\n\n"//
        );
    }

    // ----------------------------------------------------------------------
    public String tenantName, username, password;

}
