/*
 * Holds a job's metadata (names, comment, units, coordinate system id, point counts, address,
 * creation and last-open times) and reads or writes it as a [Jobs] section through IniFile. It
 * uses two file locations: the shared Job.ini in the settings folder for the last job, and
 * jobinfo.txt inside a job folder, which takes over a legacy info.txt by renaming it when only the
 * old name exists. Loading fills the fields from the file and then replaces null values with
 * defaults. Saving builds the whole section as one string and passes it to IniFile.saveIniFile.
 */
package com.eldenia.storage;

import android.util.Log;

import com.eldenia.cs.CSGUID;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import java.io.File;

public class JobSettings {
	public String _job_name;
	public String _surveyor_name;
	public String _orgnization_name;
	public String _job_comment;
	public String _measure_units_name;
	public CSGUID _csid;
	public boolean _shouldStoreToTextFiles;
	public int numberOfSurveyPoints;
	public int numberOfDesignPoints;
	public int numberOfTSPoints;
	public String _address;
	public String _fileCreationTime;
	public String _fileLastOpenTime;


	/**
	 * Job name and address start as null; the name only becomes "job1" when a load runs.
	 */
	public JobSettings() {
		_job_name = null;
		_surveyor_name = "";
		_orgnization_name = "";
		_job_comment = "";
		_measure_units_name = "";
		_csid = new CSGUID("");
		_shouldStoreToTextFiles = true;
		numberOfSurveyPoints = 0;
		numberOfDesignPoints = 0;
		numberOfTSPoints = 0;
		_address = null;
		_fileCreationTime = "";
		_fileLastOpenTime = "";
	}
	
	/**
	 * _address is not assigned here, so it keeps Java's default null; the point counters start at
	 * zero.
	 */
	public JobSettings(String job_name, String surveyor_name, String orgnization_name, String job_comment, 
			String measure_units_name, CSGUID csid, boolean shouldStoreToTextFiles) {
		this._job_name = job_name;
		this._surveyor_name = surveyor_name;
		this._orgnization_name = orgnization_name;
		this._job_comment = job_comment;
		this._measure_units_name = measure_units_name;
		this._csid = csid;
		this._shouldStoreToTextFiles = shouldStoreToTextFiles;
		numberOfSurveyPoints = 0;
		numberOfDesignPoints = 0;
		numberOfTSPoints = 0;
		_fileCreationTime = "";
		_fileLastOpenTime = "";
	}
	
	/**
	 * Removes Job.ini from the settings folder if it is present.
	 */
	public static void deleteLastJobSettingsFromIniFile() {
		File filename = formSettingsFileName();
		if (filename.exists()) {
			filename.delete();
		}
	}
	
	/**
	 * Logs and returns null when the settings folder is unavailable; otherwise returns Job.ini in
	 * that folder, whether or not the file exists yet.
	 */
	public static File formSettingsFileName() {
		File settingsFolder = FileFunctions.getSettingsFolder();
		if (settingsFolder == null) {
			Log.e("JAVAD", "JobDB.formSettingsFileName: settingsFolder == null!");
			return null;
		}
		return new File(settingsFolder, "Job.ini");
	}
	/**
	 * Returns null when the jobs folder is unavailable or has no subfolder named jobname;
	 * otherwise returns that job's jobinfo.txt path.
	 */
	public static File getJobInfoFileNameForJob(String jobname) {
		File jobsFolder = FileFunctions.getJobsFolder();
		if (jobsFolder == null)
			return null;
		
		File filename = new File(jobsFolder, jobname);
		if (!filename.exists()){
			return null;
		}

		File file1 = new File(filename, "info.txt");
		File file2 = new File(filename, "jobinfo.txt");

		// Moves a legacy info.txt to the new name only when jobinfo.txt is absent, so an existing
		// jobinfo.txt is never overwritten.
		if (!file2.exists() && file1.exists()) {
			FileFunctions.renameFileTo(file1, file2);
		}

		// The path is returned even if neither file exists or the rename did not happen, so
		// callers must check exists() before reading.
		return file2;
	}
	
	public static String notNullString(String s) {
		return s == null ? "" : s;
	}
	/**
	 * Same info.txt to jobinfo.txt handling as getJobInfoFileNameForJob, but for the folder from
	 * FileFunctions.getJobFolder, and without checking that the folder exists.
	 */
	public File getJobInfoFileName() {
		File jobFolder = FileFunctions.getJobFolder();
		if (jobFolder == null) {
			return null;
		}
		File file1 = new File(jobFolder, "info.txt");
		File file2 = new File(jobFolder, "jobinfo.txt");
		
		if (!file2.exists() && file1.exists()) {
			FileFunctions.renameFileTo(file1, file2);
		}
		
		return file2;
	}

	public void loadLastJobSettingsFromFile(File filename) {
		boolean flag;
		IniFile ini_file = new IniFile();

		if (filename != null) {
			flag = ini_file.readIniFile(filename);
			if (flag) {
				// JobName falls back to the current _job_name, so a name set before loading
				// survives a file without that key. Units and CS fall back to the current
				// ConvertAndFormat state.
				_job_name = ini_file.extractIniValue("Jobs", "JobName", _job_name);
				_surveyor_name = ini_file.extractIniValue("Jobs", "SurveyorName", "");
				_orgnization_name = ini_file.extractIniValue("Jobs", "OrganizationName", "");
				_measure_units_name = ini_file.extractIniValue("Jobs", "MeasureUnits", ConvertAndFormat.getInstance().getMeasureUnit().name);
				_csid = new CSGUID(ini_file.extractIniValue("Jobs", "CS", ConvertAndFormat.getInstance().getCWS().csid.toString()));
				_job_comment = ini_file.extractIniValue("Jobs", "JobComment", "");
				_shouldStoreToTextFiles = ini_file.extractIniValueBool("Jobs", "ShouldStoreToTextFiles", true);
				numberOfSurveyPoints = ini_file.extractIniValueInt("Jobs", "numberOfSurveyPoints", 0);
				numberOfDesignPoints = ini_file.extractIniValueInt("Jobs", "numberOfDesignPoints", 0);
				numberOfTSPoints = ini_file.extractIniValueInt("Jobs", "numberOfTSPoints", 0);
				_address = ini_file.extractIniValue("Jobs", "Address", "");
				_fileCreationTime = ini_file.extractIniValue("Jobs", "CreationTime", "");
				_fileLastOpenTime = ini_file.extractIniValue("Jobs", "LastOpenTime", "");
			}
		} else {
			Log.e("JAVAD", "JobDB.loadSettingsFromFile: filename == null!");
		}
		
		// Runs whether or not reading succeeded, so a null or unreadable file still leaves a name
		// of "job1" and non-null name, comment, units and CS fields.
		if (_job_name == null || _job_name.length() == 0) {
			_job_name = "job1";
		}
		if (_surveyor_name == null) {
			_surveyor_name = "";
		}
		if (_orgnization_name == null) {
			_orgnization_name = "";
		}
		if (_job_comment == null) {
			_job_comment = "";
		}
		if (_measure_units_name == null) {
			_measure_units_name = "";
		}
		if (_csid == null) {
			_csid = new CSGUID("");
		}
	}
	public void loadLastJobSettingsFromIniFile() {
		loadLastJobSettingsFromFile(formSettingsFileName());
	}
	
	public boolean saveSettingsToFile(File filename) {
		boolean flag;

		// CS and MeasureUnits are written from the current ConvertAndFormat state, not from _csid
		// and _measure_units_name. A load followed by a save therefore records whatever is active
		// at save time.
		String CS = ConvertAndFormat.getInstance().getCWS().csid.toString();
	    
		// Null strings are written as empty values and the boolean as 1 or 0, giving lines such as
		// "JobName=job1" and "ShouldStoreToTextFiles=1" under a [Jobs] header.
		String res = "[Jobs]\n"
				+ "JobName="+ notNullString(_job_name)
				+ "\nSurveyorName="+ notNullString(_surveyor_name)
				+ "\nOrganizationName="+ notNullString(_orgnization_name)
				+ "\nJobComment="+ notNullString(_job_comment)
				+ "\nCS="+ notNullString(CS)
				+ "\nMeasureUnits="+ notNullString(ConvertAndFormat.getInstance().getMeasureUnit().name)
				+ "\nShouldStoreToTextFiles="+ (_shouldStoreToTextFiles ? "1" : "0")
				+ "\nnumberOfSurveyPoints="+ numberOfSurveyPoints
				+ "\nnumberOfDesignPoints="+ numberOfDesignPoints
				+ "\nnumberOfTSPoints="+ numberOfTSPoints
				+ "\nAddress="+ notNullString(_address)
				+ "\nCreationTime="+ notNullString(_fileCreationTime)
				+ "\nLastOpenTime="+ notNullString(_fileLastOpenTime)
				+ "\n\n";

		IniFile ini_file = new IniFile();
		// Returns false for a null path; otherwise returns whatever IniFile.saveIniFile reports.
		if (filename != null) {
			flag = ini_file.saveIniFile(filename, res);
		} else {
			Log.e("JAVAD", "JobDB.saveSettingsToIniFile: filename == null!");
			flag = false;
		}
		return flag;
	}
	
	public boolean saveSettingsToIniFile() {
		return saveSettingsToFile(formSettingsFileName());
	}
	
	/**
	 * getJobInfoFileName returns null when there is no job folder, so this then returns false
	 * without writing.
	 */
	public boolean saveSettingsToJob() {
		return saveSettingsToFile(getJobInfoFileName());
	}
	public void setAddress(String address) {
		_address = address;
	}
}
