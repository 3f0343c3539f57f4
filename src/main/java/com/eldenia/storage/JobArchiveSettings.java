/*
 * Holds the job-archiving settings: whether to archive, which storage-access folder to use, and
 * the DropBox, Google Drive and OneDrive account values and switches. The values live in
 * JobArchive.ini in the settings folder. The constructor loads that file and passes the chosen
 * archive folder, or null, to FileFunctions. Each setter updates its fields and then rewrites the
 * whole file through saveJobArchiveSettingsToFile. Load and save pass strings through notNullStr,
 * which turns null into an empty string and the literal text "null" into null.
 */
package com.eldenia.storage;

import android.net.Uri;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;

import java.io.File;

public class JobArchiveSettings {
    /**
     * These fields are public, so assigning them directly skips the file save and the
     * FileFunctions update that the setters perform.
     */
    public boolean _shouldArchiveJobs = false;
    public Uri _archiveJobFolder = null;
    public boolean _useDropBox = false;
    public String _dropBoxToken = "";
    public String _dropBoxUserId = "";
    public String _dropBoxUserName = "";
    public boolean _useGoogleDrive = false;
    public String _googleDriveAccount = "";
    public boolean _useOneDrive = false;
    public String _oneDriveToken = "";
    public String _oneDriveServiceRoot = "";
    /**
     * Defaults to true, so a missing file or key treats the OneDrive session as expired.
     */
    public boolean _oneDriveIsExpired = true;
    public String _oneDriveAccount = "";

    /**
     * Loads first so the folder decision uses the saved values. If archiving is on but there is no
     * active context, the folder Uri is dropped in memory only and FileFunctions is left
     * untouched.
     */
    public JobArchiveSettings() {
        loadJobArchiveSettingsFromFile();
        if (shouldArchiveJobs()) {
            JavadActivity ctx = JavadActivity.getActiveContext();
            if (ctx != null) {
                try {
                    // fromTreeUri throws IllegalArgumentException for a Uri that is not a
                    // document-tree Uri. The error is printed, and the folder held by
                    // FileFunctions stays as it was.
                    DocumentFile documentFile = DocumentFile.fromTreeUri(ctx, _archiveJobFolder);
                    FileFunctions.setArchiveFolder(documentFile);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            } else {
                _archiveJobFolder = null;
            }
        } else {
            FileFunctions.setArchiveFolder(null);
        }
    }

    /**
     * Returns null when FileFunctions has no settings folder; load and save both check for that
     * and only log it.
     */
    static public File getJobArchiveFileName() {
        File directory = FileFunctions.getSettingsFolder();
        if (directory == null)
            return null;
        return new File(directory, "JobArchive.ini");
    }

    public Uri archiveJobFolder() {
        return _archiveJobFolder;
    }

    /**
     * These getters return the stored fields as they are, so a value loaded from the text "null"
     * comes back as null.
     */
    public String getDropBoxToken() {
        return _dropBoxToken;
    }

    public String getDropBoxUserName() {
        return _dropBoxUserName;
    }

    public String getGoogleDriveAccount() {
        return _googleDriveAccount;
    }

    public String getOneDriveAccount() {
        return _oneDriveAccount;
    }

    public boolean getOneDriveIsExpired() {
        return _oneDriveIsExpired;
    }

    public String getOneDriveServiceRoot() {
        return _oneDriveServiceRoot;
    }

    public String getOneDriveToken() {
        return _oneDriveToken;
    }

    /**
     * When readIniFile returns false, every field keeps its current value, so a fresh instance
     * keeps the field defaults.
     */
    public void loadJobArchiveSettingsFromFile() {
        IniFile ini = new IniFile();
        File filename = getJobArchiveFileName();
        if (filename != null) {
            if (ini.readIniFile(filename)) {
                _shouldArchiveJobs = ini.extractIniValueBool("JobArchive",
                        "ShouldArchive", false);
                String uriString = ini.extractIniValue("JobArchive",
                        "ArchiveJobFolder", "");
                Uri uri = null;
                // Any non-null value is passed to Uri.parse without further checks.
                if (uriString != null) {
                    JavadActivity.getActiveContext();
                    uri = Uri.parse(uriString);
                }
                _archiveJobFolder = uri;

                _useDropBox = ini.extractIniValueBool("DropBox", "UseDropBox",
                        false);
                // A value of exactly "null" in the file loads as Java null, so these string fields
                // may be null after loading.
                _dropBoxToken = notNullStr(ini.extractIniValue("DropBox",
                        "DropBoxToken", ""));
                _dropBoxUserId = notNullStr(ini.extractIniValue("DropBox",
                        "DropBoxUserId", ""));
                _dropBoxUserName = notNullStr(ini.extractIniValue("DropBox",
                        "DropBoxUserName", ""));
                _useGoogleDrive = ini.extractIniValueBool("GoogleDrive",
                        "UseGoogleDrive", false);
                _googleDriveAccount = notNullStr(ini.extractIniValue(
                        "GoogleDrive", "GoogleDriveAccount", ""));
                _useOneDrive = ini.extractIniValueBool("OneDrive",
                        "UseOneDrive", false);
                _oneDriveToken = notNullStr(ini.extractIniValue("OneDrive",
                        "OneDriveToken", ""));
                _oneDriveServiceRoot = notNullStr(ini.extractIniValue(
                        "OneDrive", "OneDriveServiceRoot", ""));
                _oneDriveIsExpired = ini.extractIniValueBool("OneDrive",
                        "OneDriveIsExpired", true);
                _oneDriveAccount = notNullStr(ini.extractIniValue("OneDrive",
                        "OneDriveAccount", ""));
            }
        } else {
            Log.e("JAVAD", "JobDB.loadJobArchiveSettingsFromFile: filename == null!");
        }
    }

    /**
     * Maps null to "" and the exact text "null" to null; any other string is returned unchanged.
     * Example: a null token is saved as an empty value and loads back as "".
     */
    public String notNullStr(String str) {
        String rstr = str;
        if (str == null)
            rstr = "";
        else if (str.equals("null"))
            rstr = null;
        return rstr;
    }

    /**
     * Builds the full file text in memory, section by section, and writes it in one call, so every
     * field is written with its current value. If notNullStr returns null, string concatenation
     * writes the word null.
     */
    public boolean saveJobArchiveSettingsToFile() {
        File filename = getJobArchiveFileName();
        String fileBody = "";
        fileBody += "[JobArchive]\n";
        fileBody += "ShouldArchive=";
        fileBody += (shouldArchiveJobs()) ? "1" : "0";
        fileBody += "\n";
        fileBody += "ArchiveJobFolder=";
        fileBody += (_archiveJobFolder != null) ? _archiveJobFolder.toString() : "";
        fileBody += "\n\n";
        fileBody += "[DropBox]\nUseDropBox=";
        fileBody += (shouldUseDropBox()) ? "1" : "0";
        fileBody += "\n";
        fileBody += "DropBoxToken=";
        fileBody += notNullStr(_dropBoxToken);
        fileBody += "\n";
        fileBody += "DropBoxUserId=";
        fileBody += notNullStr(_dropBoxUserId);
        fileBody += "\n";
        fileBody += "DropBoxUserName=";
        fileBody += notNullStr(_dropBoxUserName);
        fileBody += "\n";
        fileBody += "\n[GoogleDrive]\nUseGoogleDrive=";
        fileBody += (shouldUseGoogleDrive()) ? "1" : "0";
        fileBody += "\n";
        fileBody += "GoogleDriveAccount=";
        fileBody += notNullStr(_googleDriveAccount);
        fileBody += "\n";
        fileBody += "\n[OneDrive]\nUseOneDrive=";
        fileBody += (shouldUseOneDrive()) ? "1" : "0";
        fileBody += "\n";
        fileBody += "OneDriveToken=";
        fileBody += notNullStr(_oneDriveToken);
        fileBody += "\n";
        fileBody += "OneDriveServiceRoot=";
        fileBody += notNullStr(_oneDriveServiceRoot);
        fileBody += "\n";
        fileBody += "OneDriveIsExpired=";
        // Booleans are written as 1 or 0.
        fileBody += (_oneDriveIsExpired) ? "1" : "0";
        fileBody += "\n";
        fileBody += "OneDriveAccount=";
        fileBody += notNullStr(_oneDriveAccount);
        fileBody += "\n\n";
        IniFile ini = new IniFile();
        if (filename == null) {
            Log.e("JAVAD", "JobDB.saveJobArchiveSettingsToFile: filename == null!");
            return false;
        } else {
            return ini.saveIniFile(filename, fileBody);
        }
    }

    /**
     * Keeps the folder Uri even when archiving is switched off, but then clears FileFunctions'
     * folder. It returns the save result, while the other setters ignore it.
     */
    public boolean setArchiveJobFolder(boolean archiveJobs,
                                       DocumentFile folder) {
        _shouldArchiveJobs = archiveJobs;
        _archiveJobFolder = (folder != null) ? folder.getUri() : null;
        if (_shouldArchiveJobs)
            FileFunctions.setArchiveFolder(folder);
        else
            FileFunctions.setArchiveFolder(null);
        return saveJobArchiveSettingsToFile();
    }

    /**
     * Replaces all three DropBox values together and saves once; null arguments are stored as
     * empty values.
     */
    public void setDropBoxToken(String token, String userId, String userName) {
        _dropBoxToken = token;
        _dropBoxUserId = userId;
        _dropBoxUserName = userName;
        saveJobArchiveSettingsToFile();
    }

    public void setGoogleDriveAccount(String account) {
        _googleDriveAccount = account;
        saveJobArchiveSettingsToFile();
    }

    /**
     * The last argument, userEmail, is stored as the OneDrive account.
     */
    public void setOneDriveAccount(String token, String serviceRoot,
                                   boolean isExpired, String userEmail) {
        _oneDriveToken = token;
        _oneDriveAccount = userEmail;
        _oneDriveServiceRoot = serviceRoot;
        _oneDriveIsExpired = isExpired;
        saveJobArchiveSettingsToFile();
    }

    public void setUseDropBox(boolean value) {
        _useDropBox = value;
        saveJobArchiveSettingsToFile();
    }

    public void setUseGoogleDrive(boolean value) {
        _useGoogleDrive = value;
        saveJobArchiveSettingsToFile();
    }

    public void setUseOneDrive(boolean value) {
        _useOneDrive = value;
        saveJobArchiveSettingsToFile();
    }

    public boolean shouldArchiveJobs() {
        return _shouldArchiveJobs;
    }

    public boolean shouldUseDropBox() {
        return _useDropBox;
    }

    public boolean shouldUseGoogleDrive() {
        return _useGoogleDrive;
    }

    public boolean shouldUseOneDrive() {
        return _useOneDrive;
    }


}
