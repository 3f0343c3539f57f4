/*
 * Builds and caches the list of survey jobs the app can open, drawn from a jobs folder on the file
 * system, an archive folder reached through DocumentFile, and optionally Dropbox, Google Drive and
 * OneDrive. enumerateJobs first tries the serialized list in metadata.txt and drops local entries
 * whose files are gone; with no readable metadata it scans the folders and cloud services and
 * writes a fresh metadata.txt. The static _jobList holds the result for all static and instance
 * methods; the instance methods add, replace, relocate or remove entries and then rewrite
 * metadata.txt through saveToMeta. refreshJobList deletes metadata.txt and clears the cache, so
 * the next enumerateJobs call rescans everything.
 */
package com.eldenia.storage;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.eldenia.cs.CSGUID;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.dropbox.DropBox2;
import com.eldenia.dropbox.DropBoxJobInfo;
import com.eldenia.google_drive.GoogleDriveJobInfo;
import com.eldenia.google_drive.GoogleDriveRest3;
import com.eldenia.onedrive.DoAfterAuthentication;
import com.eldenia.onedrive.OneDrive;
import com.eldenia.onedrive.OneDriveJobInfo;
import com.eldenia.storage.JobInfo.Location;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.fortmats.DateTimeFormat;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;
import com.eldenia.utils.map.BoundaryFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public class JobEnumerator {
	/**
	 * Cache of JobInfo objects from the last enumeration. Null means no enumeration has run yet or
	 * refreshJobList cleared it. Because it is static, every JobEnumerator instance reads and
	 * changes the same list.
	 */
	public static ArrayList _jobList = null;

	/**
	 * Collects bare job names with no metadata: the File overload scans the main jobs folder, then
	 * the DocumentFile overload scans the archive. Names are not deduplicated, so a job present in
	 * both folders appears twice.
	 */
	public static ArrayList enumerateJobNames() {
		ArrayList jobNames = new ArrayList();
		enumerateJobNamesForFolder(FileFunctions.getJobsFolder(), jobNames);
		enumerateJobNamesForFolder(FileFunctions.getArchiveJobsFolder(), jobNames);
		return jobNames;
	}
	
	/**
	 * A subfolder of the archive counts as a job when it directly holds a file named points.txt or
	 * one named after the folder plus the database extension. For example, folder "Site1"
	 * qualifies if it contains "Site1.jmtjob". Entries that are not directories are ignored.
	 */
	public static void enumerateJobNamesForFolder(DocumentFile folder, ArrayList jobNames)
	{
		if (folder == null)
			return;
		DocumentFile[] jobFolderList = folder.listFiles();
		if (jobFolderList == null)
			return;
		for (DocumentFile jobFolder : jobFolderList) {
			if (jobFolder.isDirectory()) {
				DocumentFile[] typicalFiles = jobFolder.listFiles();
				String dbFileName = jobFolder.getName() + getJobDBExtension();
				boolean dbFileExist = false;
				// The search stops at the first matching file, since one is enough to accept the
				// folder.
				for (DocumentFile typicalFile : typicalFiles) {
					if (typicalFile.isFile()
							&& (typicalFile.getName().equals("points.txt") || typicalFile.getName()
									.equals(dbFileName))) {
						dbFileExist = true;
						break;
					}
				}
				if (dbFileExist) {
					jobNames.add(jobFolder.getName());
				}
			}
		}
	}
	
	/**
	 * Checks existence by path instead of listing each folder. The points.txt path is built under
	 * the given folder, but the database path comes from getJobDBFileExternal, which always
	 * resolves under FileFunctions.getJobsFolder, whatever folder was passed.
	 */
	public static void enumerateJobNamesForFolder(File folder, ArrayList jobNames)
	{
		if (folder == null)
			return;
		String[] jobFolderList = FileFunctions.list(folder);
		if (jobFolderList == null)
			return;
		for (String jobFolderName : jobFolderList) {
			// Null and empty names from the listing are skipped.
			if (jobFolderName != null && !jobFolderName.isEmpty()) {
				File jobFolder = new File(folder, jobFolderName);
				File pointsFile = new File(jobFolder, "points.txt");
				File dbFile = getJobDBFileExternal(jobFolderName);
				if (pointsFile.exists() || dbFile.exists())
					jobNames.add(jobFolderName);
			}
		}
	}

	/**
	 * Returns the cached list if there is one, ignoring jas in that case. Otherwise it either
	 * checks the stored metadata list against the disk or, when none can be read, does a full scan
	 * of local folders and enabled cloud services. Either way the result becomes the new cache.
	 */
	public static ArrayList enumerateJobs(JobArchiveSettings jas) {
        if (_jobList != null){//already we enumerated jobs
            return _jobList;
        }
		// Null when metadata.txt is absent or cannot be read, which sends control to the full scan
		// below.
		ArrayList existingJobList = getJobsListFromMeta();
		File jobsFolder = FileFunctions.getJobsFolder();
		// getJobsListFromMeta also returns null without a jobs folder, so here the result is null
		// and _jobList stays unset.
		if (jobsFolder == null)
			return existingJobList;
		DocumentFile archiveFolder = FileFunctions.getArchiveJobsFolder();
		if (existingJobList != null) {
			boolean changed = false;
			// Only MAIN_MEMORY and SD_CARD entries are checked against the disk; entries from any
			// cloud location are kept as they are.
			for (int index = 0; index < existingJobList.size(); index++) {
				JobInfo ji = (JobInfo) existingJobList.get(index);
				if (ji.location == Location.MAIN_MEMORY) {
					File jobFolder = new File(jobsFolder, ji.name);
					File pointsFile = new File(jobFolder,
							"points.txt");
					File dbFile = new File(new File(jobsFolder, ji.name), ji.name
							+ JobEnumerator.getJobDBExtension());
					// After a removal, index-- keeps the element that shifted into this slot from
					// being skipped. Removing at index 2 of 5 sets index to 1, and the loop
					// increment brings it back to 2 for the next entry.
					if (!pointsFile.exists() && !dbFile.exists()) {
						existingJobList.remove(index);
						index--;
						changed = true;
					}
					ji.location = Location.MAIN_MEMORY;
				} else if (ji.location == Location.SD_CARD) {
					// Finds the job's archive subfolder by matching names in the archive listing.
					// If the archive folder is unavailable, the search yields null and the entry
					// is removed below.
					DocumentFile archiveJobFolder = null;
					if (archiveFolder != null) {
						DocumentFile[] archiveJobFolderList = archiveFolder
								.listFiles();
						for (DocumentFile possibleJobFolder : archiveJobFolderList) {
							if (possibleJobFolder.isDirectory()
									&& possibleJobFolder.exists()) {
								if (possibleJobFolder.getName().equals(ji.name)) {
									archiveJobFolder = possibleJobFolder;
									break;
								}
							}
						}
					}
					DocumentFile dbFile = null;
					if (archiveJobFolder != null) {
						DocumentFile[] archiveJobFolderList = archiveJobFolder
								.listFiles();
						for (DocumentFile possibleFile : archiveJobFolderList) {
							if (possibleFile.isFile()) {
								if (possibleFile.getName().equals(
										ji.name + getJobDBExtension())) {
									dbFile = possibleFile;
									break;
								}
							}
						}
					}
					// An archive job stays in the list only if its database file is found. Unlike
					// a main-memory job, points.txt alone does not keep it.
					if (dbFile != null && dbFile.exists()) {
						ji.location = Location.SD_CARD;
					} else {
						existingJobList.remove(index);
						index--;
						changed = true;
					}
				}
			}
			// The checked list is cached even when nothing changed. metadata.txt is rewritten only
			// when at least one entry was removed.
			_jobList = existingJobList;
			if (changed) {
				saveToMeta(existingJobList);
			}
			return _jobList;
		} else {
			// Main folder first, then archive, with isAlreadyInList inside each scan, so a name
			// present in both is listed once as MAIN_MEMORY. Cloud services afterwards add only
			// names not yet present.
			ArrayList jobList = new ArrayList();
			enumerateJobsInFolder(jobsFolder, jobList,
					Location.MAIN_MEMORY);
			if (archiveFolder != null) {
				enumerateJobsInFolder(archiveFolder, jobList, Location.SD_CARD);
			}
			// Dropbox is consulted only when enabled and its token is non-empty.
			if (jas.shouldUseDropBox() && jas.getDropBoxToken() != null
					&& jas.getDropBoxToken().length() > 0) {
				DropBox2 db = new DropBox2(jas.getDropBoxToken());
				ArrayList dbjobList = db.enumerateDropBoxJobNames();
				for (String jobName : (ArrayList<String>) dbjobList) {
					if (!isAlreadyInList(jobName, jobList)) {
						// A job name whose info lookup returns null is left out.
						DropBoxJobInfo dbji = db.getJobInfo(jobName);
						if (dbji != null) {
							JobInfo jobInfo = new JobInfo();
							jobInfo.location = Location.DROPBOX;
							jobInfo.name = dbji.name;
							jobInfo.filesize = dbji.filesize;
							// The remote record has a single file time, used for both the creation
							// and last-open times.
							jobInfo.fileCreateTime = dbji.filetime;
							jobInfo.fileLastOpenTime = dbji.filetime;
							jobInfo.cs = dbji.cs == null ? null : new CSGUID(
									dbji.cs);
							jobInfo.boundary = dbji.boundary;
							jobInfo.comment = dbji.comment;
							jobList.add(jobInfo);
						}
					}
				}
			}
			if (jas.shouldUseGoogleDrive()
					&& jas.getGoogleDriveAccount() != null
					&& jas.getGoogleDriveAccount().length() > 0) {
				GoogleDriveRest3 gd = new GoogleDriveRest3(
						jas.getGoogleDriveAccount());
				// Names already found are passed to the Google Drive listing as a filter. Each
				// returned job is still checked with isAlreadyInList before it is added.
				ArrayList filterList = new ArrayList();
				for (JobInfo ji : (ArrayList<JobInfo>) jobList) {
					filterList.add(ji.getName());
				}
				ArrayList googleDrivejobList = gd.enumerateGoogleDriveJobs(filterList);
				// A null result from Google Drive adds nothing and does not stop the OneDrive
				// step.
				if (googleDrivejobList != null) {
					for (GoogleDriveJobInfo gdji : (ArrayList<GoogleDriveJobInfo>) googleDrivejobList) {
						if (!isAlreadyInList(gdji.name, jobList)) {
							JobInfo jobInfo = new JobInfo();
							jobInfo.location = Location.GOOGLEDRIVE;
							jobInfo.name = gdji.name;
							jobInfo.filesize = gdji.filesize;
							jobInfo.fileCreateTime = gdji.filetime;
							jobInfo.fileLastOpenTime = gdji.filetime;
							jobInfo.cs = gdji.cs == null ? null : new CSGUID(
									gdji.cs);
							jobInfo.boundary = gdji.boundary;
							jobInfo.comment = gdji.comment;
							jobList.add(jobInfo);
						}
					}
				}
			}
			if (jas.shouldUseOneDrive()
					&& (jas.getOneDriveToken() != null && jas
							.getOneDriveAccount().length() > 0)) {
				// OneDrive authentication runs on a separate thread; this thread waits on the
				// mutex until one of the callbacks wakes it or the timeout runs out.
				final OneDrive onedrive = new OneDrive(jas.getOneDriveToken(),
						jas.getOneDriveServiceRoot(), jas.getOneDriveIsExpired(),
						jas.getOneDriveAccount());
				// new String("") makes a distinct object to lock on, unlike the interned literal
				// "", which any other code could also lock.
				final String createOneDriveClientMutex = new String("");
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						JavadActivity form = JavadActivity.getActiveContext();
						onedrive.Authenticate(form, new DoAfterAuthentication() {
							
							@Override
							public void Do() {
								// Both the success and the error callback only wake the waiting
								// thread; the outcome itself is not passed on.
								synchronized(createOneDriveClientMutex)
								{
									createOneDriveClientMutex.notifyAll();
								}
							}
							
							@Override
							public void Error() {
								synchronized(createOneDriveClientMutex)
								{
									createOneDriveClientMutex.notifyAll();
								}
							}
						});
					}
				});

				t.start();
				
				synchronized(createOneDriveClientMutex)
				{
					try {
						// Waits at most 3000 ms; after the timeout, listing proceeds whether or
						// not authentication has finished.
						createOneDriveClientMutex.wait(3000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}

				ArrayList filterList = new ArrayList();
				for (JobInfo ji : (ArrayList<JobInfo>) jobList) {
					filterList.add(ji.getName());
				}
				ArrayList onedrivejobList = onedrive.enumerateOneDriveJobs(filterList);
				for (OneDriveJobInfo gdji : (ArrayList<OneDriveJobInfo>) onedrivejobList) {
					if (!isAlreadyInList(gdji.name, jobList)) {
						JobInfo jobInfo = new JobInfo();
						jobInfo.location = Location.ONEDRIVE;
						jobInfo.name = gdji.name;
						jobInfo.filesize = gdji.filesize;
						jobInfo.fileCreateTime = gdji.filetime;
						jobInfo.fileLastOpenTime = gdji.filetime;
						jobInfo.cs = gdji.cs == null ? null : new CSGUID(
								gdji.cs);
						jobInfo.boundary = gdji.boundary;
						jobInfo.comment = gdji.comment;
						jobList.add(jobInfo);
					}
				}

			}
			// A fresh scan is always cached and saved to metadata.txt, even when it found no jobs.
			_jobList = jobList;
			saveToMeta(_jobList);
			return jobList;
		}
	}
	
	/**
	 * Used for the archive. Each listed entry whose name is not yet in jobList is turned into a
	 * JobInfo by getInfoForJob; entries without job files give null and are dropped.
	 */
	public static void enumerateJobsInFolder(DocumentFile folder, ArrayList jobList, Location location)
	{
		DocumentFile archiveFolder = FileFunctions.getArchiveJobsFolder();
		// A null folder gives an empty listing, so nothing is added.
		DocumentFile[] jobFolderList = folder != null ? folder.listFiles() : new DocumentFile[0];
		if (jobFolderList == null)
			return;
		for (DocumentFile jobFolder : jobFolderList) {
			if (!isAlreadyInList(jobFolder.getName(), jobList)) {
				JobInfo jobinfo = getInfoForJob(jobFolder.getName(), location, archiveFolder);
				if (jobinfo != null)
					jobList.add(jobinfo);
			}
		}
	}

	/**
	 * Used for the main jobs folder, whose listing holds plain names, including files.
	 * metadata.txt itself yields null, because no points.txt or database exists under a folder of
	 * that name.
	 */
	public static void enumerateJobsInFolder(File folder, ArrayList jobList, Location location)
	{
		DocumentFile archiveFolder = FileFunctions.getArchiveJobsFolder();
		String[] jobFolderList = folder != null ? FileFunctions.list(folder) : new String[0];
		if (jobFolderList == null)
			return;
		for (String jobFolder : jobFolderList) {
			if (!isAlreadyInList(jobFolder, jobList)) {
				JobInfo jobinfo = getInfoForJob(jobFolder, location, archiveFolder);
				if (jobinfo != null)
					jobList.add(jobinfo);
			}
		}
	}

	/**
	 * Two-level lookup: first the archive subfolder named jobName, then the file jobName plus the
	 * database extension inside it. Returns null when the name is empty, the archive folder is
	 * unavailable or either level has no match.
	 */
	public static DocumentFile getArchiveJobDBFile(String jobName)
	{
        if (jobName == null || jobName.length() == 0)
            return null;
		DocumentFile archiveFolder = FileFunctions.getArchiveJobsFolder();
		if (archiveFolder == null)
			return null;
		DocumentFile archiveJobFolder = null;
		DocumentFile[] archiveJobFolderList = archiveFolder.listFiles();
		for (DocumentFile possibleJobFolder : archiveJobFolderList) {
			if (possibleJobFolder.isDirectory()) {
				if (possibleJobFolder.getName().equals(jobName)) {
					archiveJobFolder = possibleJobFolder;
					break;
				}
			}
		}
		if (archiveJobFolder == null)
			return null;
		DocumentFile[] archiveJobFolderList2 = archiveJobFolder.listFiles();
		DocumentFile dbFile = null;
		for (DocumentFile possibleFile : archiveJobFolderList2) {
			if (possibleFile.isFile()) {
				if (possibleFile.getName().equals(jobName + getJobDBExtension())) {
					dbFile = possibleFile;
					break;
				}
			}
		}
		return dbFile;
    }

    /**
     * SD_CARD is read from the archive. Every other location, including the cloud ones, is read
     * from the main jobs folder.
     */
    public static JobInfo getInfoForJob(String jobName, Location location, DocumentFile archiveFolder)
	{
		if (jobName == null || jobName.length() == 0)
			return null;
		if (location == Location.SD_CARD)
			return getInfoForJobInArchieve(jobName, archiveFolder);
		else
			return getInfoForJobInMainMemory(jobName);
	}
	
	/**
	 * Builds a JobInfo for an archived job, which requires the database file. The .jcs,
	 * boundary.txt and jobinfo.txt files are optional and only enrich the result.
	 */
	public static JobInfo getInfoForJobInArchieve(String jobName, DocumentFile archiveFolder)
	{
		JobInfo jobinfo = null;
		if (jobName == null || jobName.length() == 0)
			return jobinfo;
		if (archiveFolder == null)
			return null;
		DocumentFile archiveJobFolder = null;
		DocumentFile[] archiveJobFolderList = archiveFolder.listFiles();
		for (DocumentFile possibleJobFolder : archiveJobFolderList) {
			if (possibleJobFolder.isDirectory()) {
				if (possibleJobFolder.getName().equals(jobName)) {
					archiveJobFolder = possibleJobFolder;
					break;
				}
			}
		}
		if (archiveJobFolder == null)
			return null;
		DocumentFile[] archiveJobFolderList2 = archiveJobFolder.listFiles();
		DocumentFile dbFile = null;
		DocumentFile csInfoFile = null;
		DocumentFile boundaryFile = null;
		DocumentFile jobInfoFile = null;
		// One pass with no break collects all four files. If several names end in ".jcs", the last
		// one listed wins.
		for (DocumentFile possibleFile : archiveJobFolderList2) {
			if (possibleFile.isFile()) {
				if (possibleFile.getName().equals(jobName + getJobDBExtension())) {
					dbFile = possibleFile;
				}
				if (possibleFile.getName().endsWith(".jcs")) {
					csInfoFile = possibleFile;
				}
				if (possibleFile.getName().equals("boundary.txt"))
					boundaryFile = possibleFile;
				if (possibleFile.getName().equals("jobinfo.txt"))
					jobInfoFile = possibleFile;
			}
		}
		if (dbFile == null || !dbFile.exists())
			return jobinfo;
		jobinfo = new JobInfo();
		jobinfo.name = jobName;
		// The recorded size is the size of the database file only.
		jobinfo.filesize = dbFile.length();

		// time bias: 2000-01-01 relative to the Unix epoch, in seconds
		DateTimeFormat fmt = ConvertAndFormat.getInstance().getDateTimeFormat();
		// lastModified is in milliseconds, so dividing by 1000 gives seconds for formatTimeString.
		// These times are fallbacks that jobinfo.txt may override below.
		if (jobinfo.fileCreateTime == null || jobinfo.fileCreateTime.length() == 0)
			jobinfo.fileCreateTime = FileTimeAndSizeConversion.formatTimeString(
					dbFile.lastModified() / 1000,
					-946684800L, fmt);
		if (jobinfo.fileLastOpenTime == null || jobinfo.fileLastOpenTime.length() == 0)
			jobinfo.fileLastOpenTime = FileTimeAndSizeConversion.formatTimeString(
					dbFile.lastModified() / 1000,
					-946684800L, fmt);
		// The coordinate-system GUID comes from the .jcs file name without its extension:
		// "ABC.jcs" gives "ABC". With no .jcs file, the WGS84 GUID is used.
		jobinfo.cs = (csInfoFile != null) ? new CSGUID(csInfoFile.getName()
                .replace(".jcs", "").replace(".JCS", "")) : new CSGUID(
                CSGUID.WGS84GUID());
		jobinfo.location = Location.SD_CARD;
		jobinfo.boundary = BoundaryFile.loadBoundaryFromFile(boundaryFile);
		IniFile ifile = new IniFile();
		ifile.readIniFile(jobInfoFile);
		// Every value comes from the "Jobs" section; a missing key gives an empty string or 0.
		jobinfo.comment = ifile.extractIniValue("Jobs", "JobComment", "");
		jobinfo.numberOfSurveyPoints = ifile.extractIniValueInt("Jobs",
				"numberOfSurveyPoints", 0);
		jobinfo.numberOfDesignPoints = ifile.extractIniValueInt("Jobs",
				"numberOfDesignPoints", 0);
		jobinfo.numberOfTSPoints = ifile.extractIniValueInt("Jobs",
				"numberOfTSPoints", 0);
		jobinfo.address = ifile.extractIniValue("Jobs", "Address", "");
		// The time stored in jobinfo.txt wins; otherwise the time derived from the database file
		// stays.
		jobinfo.fileCreateTime = ifile.extractIniValue("Jobs", "CreateTime",
				jobinfo.fileCreateTime);
		jobinfo.fileLastOpenTime = ifile.extractIniValue("Jobs", "LastOpenTime",
				jobinfo.fileLastOpenTime);
		// Marks the job whose name matches the currently open job.
		jobinfo.selected = FileFunctions.getJobName() != null
				&& FileFunctions.getJobName().equals(jobName);

		return jobinfo;
	}
	
	/**
	 * Prefers the database in the external jobs folder. When FileFunctions reports the Android 11
	 * storage condition, the external database is missing and an internal one exists, it switches
	 * jobFolder to the internal copy, so cs, boundary and jobinfo.txt are then read from there.
	 * pointsFile keeps its external path because it was built before the switch.
	 */
	public static JobInfo getInfoForJobInMainMemory(String jobName)
	{
		if (jobName == null || jobName.length() == 0)
			return null;
		File jobsFolder = FileFunctions.getJobsFolder();
		File jobFolder = new File(jobsFolder, jobName);
		File pointsFile = new File(jobFolder, "points.txt");
		File dbFile = getJobDBFileExternal(jobName);
		if (FileFunctions.isAndroid11ExternalStorageIssue())
		{
			File dbFileInternal = getJobDBFileInternal(jobName);
			if ((dbFile == null || !dbFile.exists())
					&& (dbFileInternal != null && dbFileInternal.exists())) {
				jobsFolder = FileFunctions.getJobsFolderInternal();
				jobFolder = new File(jobsFolder, jobName);
                dbFile = dbFileInternal;
			}
		}
		// Either points.txt or the database must exist; otherwise the folder is not a job.
		if (!pointsFile.exists() && (dbFile == null || !dbFile.exists()))
			return null;
		JobInfo jobinfo = new JobInfo();
		jobinfo.name = jobName;

		// The database file takes precedence over points.txt as the source of size and timestamps.
		File integrityCheckFile = (dbFile != null && dbFile.exists()) ? dbFile : (pointsFile.exists() ? pointsFile : null);

		if (integrityCheckFile != null) {
			jobinfo.filesize = integrityCheckFile.length();

			Format fmt = JobDB.getJobDateFormater();

			if (jobinfo.fileCreateTime == null || jobinfo.fileCreateTime.length() == 0)
				jobinfo.fileCreateTime = fmt.format(integrityCheckFile.lastModified());
			if (jobinfo.fileLastOpenTime == null || jobinfo.fileLastOpenTime.length() == 0)
				jobinfo.fileLastOpenTime = fmt.format(integrityCheckFile.lastModified());
		}

		// The coordinate system is found by JobDB.findCS from the job folder rather than from a
		// .jcs file name, as the archive path does.
		jobinfo.cs = JobDB.findCS(jobFolder);
		jobinfo.location = Location.MAIN_MEMORY;
		jobinfo.boundary = BoundaryFile.loadBoundaryFromFile(new File(jobFolder, "boundary.txt"));
		File infoFile = new File(jobFolder, "jobinfo.txt");
		IniFile ifile = new IniFile();
		ifile.readIniFile(infoFile);
		jobinfo.comment = ifile.extractIniValue("Jobs", "JobComment", "");
		jobinfo.numberOfSurveyPoints = ifile.extractIniValueInt("Jobs",
				"numberOfSurveyPoints", 0);
		jobinfo.numberOfDesignPoints = ifile.extractIniValueInt("Jobs",
				"numberOfDesignPoints", 0);
		jobinfo.numberOfTSPoints = ifile.extractIniValueInt("Jobs",
				"numberOfTSPoints", 0);
		jobinfo.address = ifile.extractIniValue("Jobs", "Address", "");
		jobinfo.fileCreateTime = ifile.extractIniValue("Jobs", "CreateTime",
				jobinfo.fileCreateTime);
		jobinfo.fileLastOpenTime = ifile.extractIniValue("Jobs", "LastOpenTime",
				jobinfo.fileLastOpenTime);
		jobinfo.selected = FileFunctions.getJobName() != null
				&& FileFunctions.getJobName().equals(jobName);

		return jobinfo;
	}

	/**
	 * The database of job "X" lives at X/X.jmtjob inside a jobs folder; every lookup in this class
	 * builds the name from this extension.
	 */
	public static String getJobDBExtension() {
		return ".jmtjob";
	}

	/**
	 * Builds the path only and does not check that the file exists. Returns null for an empty name
	 * or a missing jobs folder.
	 */
	public static File getJobDBFileExternal(String jobName) {
		if (jobName == null || jobName.length() == 0)
			return null;
		File jobsFolder = FileFunctions.getJobsFolder();
		if (jobsFolder == null)
			return null;
		File jobFolder = new File(jobsFolder, jobName);
		return new File(jobFolder,jobName + getJobDBExtension());
	}

	/**
	 * Same as getJobDBFileExternal, but under the internal jobs folder.
	 */
	public static File getJobDBFileInternal(String jobName) {
		if (jobName == null || jobName.length() == 0)
			return null;
		File jobsFolder = FileFunctions.getJobsFolderInternal();
		if (jobsFolder == null)
			return null;
		File jobFolder = new File(jobsFolder, jobName);
		return new File(jobFolder,jobName + getJobDBExtension());
	}

	/**
	 * Path of points.txt in the external jobs folder; it is not checked for existence.
	 */
	public static File getJobPointsFileExternal(String jobName) {
		if (jobName == null || jobName.length() == 0)
			return null;
		File jobsFolder = FileFunctions.getJobsFolder();
		if (jobsFolder == null)
			return null;
		File jobFolder = new File(jobsFolder, jobName);
		return new File(jobFolder,"points.txt");
	}

	/**
	 * Reads metadata.txt as one serialized ArrayList. Any exception is printed and leaves the
	 * result null, which makes enumerateJobs rescan.
	 */
	public static ArrayList getJobsListFromMeta() {
		ArrayList ret = null;
		File jobsFolder = FileFunctions.getJobsFolder();
		if (jobsFolder == null)
			return null;
		File metadataFile = new File(jobsFolder, "metadata.txt");
		if (metadataFile.exists()) {
			InputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = FileFunctions.newFileInputStream(metadataFile);
				ois = new ObjectInputStream(fis) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						// Every class descriptor in the stream is checked before it is resolved,
						// including ArrayList, JobInfo and the types of their fields; a rejected
						// one ends reading with InvalidClassException.
						if (!isJobListClass(desc.getName()))
							throw new InvalidClassException(desc.getName(),
									"Unexpected class in job list");
						return super.resolveClass(desc);
					}
				};
				// The cast is unchecked; callers assume every element is a JobInfo.
				ret = (ArrayList) ois.readObject();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InvalidClassException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The two streams are closed separately, and errors while closing are ignored.
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
			try {
				if (ois != null)
					ois.close();
			} catch (IOException e) {
			}
		}
		return ret;
	}

	/**
	 * This is the whitelist applied while reading metadata.txt. Array prefixes are stripped first,
	 * so "[I" leaves "I", and any one-letter remainder is a primitive type code and passes. An
	 * "L...;" descriptor is unwrapped to its class name. Anything under com.eldenia. passes. Under
	 * java.lang. and java.util. only classes directly in that package pass: both prefixes are ten
	 * characters long, and no further dot may follow. So "java.util.ArrayList" passes and
	 * "java.util.concurrent.ConcurrentHashMap" is rejected. Everything else, including null, is
	 * rejected.
	 */
	private static boolean isJobListClass(String name) {
		if (name == null)
			return false;
		while (name.startsWith("["))
			name = name.substring(1);
		if (name.length() == 1)
			return true;
		if (name.startsWith("L") && name.endsWith(";"))
			name = name.substring(1, name.length() - 1);
		if (name.startsWith("com.eldenia."))
			return true;
		if (name.startsWith("java.lang.") || name.startsWith("java.util."))
			return name.indexOf('.', 10) < 0;
		return false;
	}

	/**
	 * Linear, case-sensitive search by name. A null name or null list gives false, and null
	 * elements or elements with null names are skipped.
	 */
	public static boolean isAlreadyInList(String jobName, ArrayList jobList) {
		if (jobName == null)
			return false;
		if (jobList == null)
			return false;
		for (Object ob : jobList) {
			if (ob == null)
				continue;
			if (((JobInfo)ob).name == null)
				continue;
			if (((JobInfo)ob).name.equals(jobName))
				return true;
		}

		return false;
	}

	/**
	 * Checks in this order: the external database, the archive database, then the external
	 * points.txt. If getJobDBFileExternal returns null, for a missing jobs folder, the method
	 * returns false before trying the archive.
	 */
	public static boolean isJobExist(String jobName) {
		if (jobName == null)
			return false;
		File dbFile = getJobDBFileExternal(jobName);
        if (dbFile == null)
            return false;
		if (dbFile.exists())
			return true;
		DocumentFile archiveDBFile = getArchiveJobDBFile(jobName);
		if (archiveDBFile != null && archiveDBFile.exists())
			return true;
		File jobsFolder = FileFunctions.getJobsFolder();
		File jobFolder = new File(jobsFolder, jobName);
		File pointsFile = new File(jobFolder, "points.txt");
		if (pointsFile.exists())
			return true;
		return false;
	}

	/**
	 * Deleting metadata.txt and clearing the cache together force the next enumerateJobs call into
	 * a full scan, including the cloud services.
	 */
	public static void refreshJobList() {
		File jobsFolder = FileFunctions.getJobsFolder();
		if (jobsFolder == null)
			return;
		File metaDataFile = new File(jobsFolder, "metadata.txt");
		if (metaDataFile.exists())
			FileFunctions.deleteFile(metaDataFile);
        _jobList = null;
	}

	/**
	 * Replaces metadata.txt with the serialized list. It returns false only when there is no jobs
	 * folder; write failures are printed and true is still returned.
	 */
	public static boolean saveToMeta(ArrayList jobList) {
		File jobsFolder = FileFunctions.getJobsFolder();
		if (jobsFolder == null)
			return false;
		File metadataFile = new File(jobsFolder, "metadata.txt");
		if (metadataFile.exists())
			FileFunctions.deleteFile(metadataFile);
		try {
			OutputStream fos = FileFunctions.newFileOutputStream(metadataFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// Every element must be serializable, and to be read back its classes must pass
			// isJobListClass.
			oos.writeObject(jobList);
			oos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Syncs only when Dropbox is enabled and the token is non-empty; otherwise it returns false
	 * without contacting the service.
	 */
	public static boolean syncJobToDropBox(File jobFolder, JobArchiveSettings jas) {
		if (jas.shouldUseDropBox() && jas.getDropBoxToken() != null
				&& jas.getDropBoxToken().length() > 0) {
			DropBox2 dropBox = new DropBox2(jas.getDropBoxToken());
			return dropBox.syncJobToDropBox(jobFolder, null);
		}
		return false;
	}

	public static boolean syncJobToGoogleDrive(File jobFolder, JobArchiveSettings jas) {
		if (jas.shouldUseGoogleDrive() && jas.getGoogleDriveAccount() != null
				&& jas.getGoogleDriveAccount().length() > 0) {
			GoogleDriveRest3 googledrive = new GoogleDriveRest3(jas.getGoogleDriveAccount());
			return googledrive.syncJobToGoogleDrive(jobFolder);
		}
		return false;
	}

	public static boolean syncJobToOneDrive(File jobFolder, JobArchiveSettings jas) {
		if (jas.shouldUseOneDrive() && jas.getOneDriveToken() != null
				&& jas.getOneDriveToken().length() > 0) {
			OneDrive onedrive = new OneDrive(jas.getOneDriveToken(), jas.getOneDriveServiceRoot(),
					jas.getOneDriveIsExpired(), jas.getOneDriveAccount());
			return onedrive.syncJobToOneDrive(jobFolder);
		}
		return false;
	}

	/**
	 * Fills the cache with default JobArchiveSettings if needed, rejects a name already listed or
	 * a job whose info lookup fails, then appends the info and saves.
	 */
	public boolean addJobToList(String jobName, Location location) {
		if (_jobList == null)
			enumerateJobs(new JobArchiveSettings());
		if (_jobList == null)
			return false;
		if (isAlreadyInList(jobName, _jobList))
			return false;
		JobInfo info = getInfoForJob(jobName, location, FileFunctions.getArchiveJobsFolder());
		if (info == null)
			return false;
		_jobList.add(info);
		return saveToMeta(_jobList);
	}

	/**
	 * The remote job folder is "/jobs/" followed by the job name.
	 */
	public boolean deleteJobInDropBox(String jobName,
			JobArchiveSettings jas) {
		if (jas.shouldUseDropBox() && jas.getDropBoxToken() != null
				&& jas.getDropBoxToken().length() > 0) {
			DropBox2 dropBox = new DropBox2(jas.getDropBoxToken());
			return dropBox.deleteDropBoxFolder("/jobs/"+jobName);
		}
		return false;
	}

	public boolean deleteJobInGoogleDrive(String jobName,
			JobArchiveSettings jas) {
		if (jas.shouldUseGoogleDrive() && jas.getGoogleDriveAccount() != null
				&& jas.getGoogleDriveAccount().length() > 0) {
			GoogleDriveRest3 googledrive = new GoogleDriveRest3(jas.getGoogleDriveAccount());
			return googledrive.deleteJobInGoogleDrive(jobName);
		}
		return false;
	}

	/**
	 * Removes list entries whose name equals jobName, then rewrites metadata.txt. Nothing happens
	 * when the cache is null.
	 */
	public void deleteJobInList(String jobName) {
		if (_jobList != null) {
			for (int i = 0; i < _jobList.size(); i++) {
				if (((JobInfo) _jobList.get(i)).name.equals(jobName))
					_jobList.remove(i);
			}
			saveToMeta(_jobList);
		}
	}

	public boolean deleteJobInOneDrive(String jobName,
			JobArchiveSettings jas) {
		if (jas.shouldUseOneDrive() && jas.getOneDriveToken() != null
				&& jas.getOneDriveToken().length() > 0) {
			OneDrive od = new OneDrive(jas.getOneDriveToken(), jas.getOneDriveServiceRoot(),
					jas.getOneDriveIsExpired(), jas.getOneDriveAccount());
			return od.deleteJobInOneDrive(jobName);
		}
		return false;
	}

	/**
	 * Points the archive root at the tree URI in the settings before reading the archive folder,
	 * then downloads "/jobs/<name>" into the main jobs folder.
	 */
	public boolean downloadJobFromDropBox(Context context, String jobName,
			JobArchiveSettings jas) {
		if (jas.shouldUseDropBox() && jas.getDropBoxToken() != null
				&& jas.getDropBoxToken().length() > 0) {
			DropBox2 dropBox = new DropBox2(jas.getDropBoxToken());
			DocumentFile rootDF = jas.archiveJobFolder() != null ? DocumentFile
					.fromTreeUri(context, jas.archiveJobFolder()) : null;
			// setArchiveFolder changes archive state that every later getArchiveJobsFolder call
			// sees.
			FileFunctions.setArchiveFolder(rootDF);
			DocumentFile archiveFolder = FileFunctions.getArchiveJobsFolder();
			boolean ret = false;

			File jobsFolder = FileFunctions.getJobsFolder();
			File jobFolder = new File(jobsFolder, jobName);
			ret = dropBox.downloadFolder("/jobs/" + jobName,
					jobFolder);

			if (ret) {
				// On success the cached entry is marked SD_CARD when an archive folder is set,
				// else MAIN_MEMORY. Only an entry already in the list is updated; a new job is not
				// added.
				updateJobLocationInList(jobName, archiveFolder != null ? Location.SD_CARD
						: Location.MAIN_MEMORY);
			}

			return ret;
		}
		return false;
	}

	/**
	 * Same steps as the Dropbox download, with the Google Drive account as the required setting.
	 */
	public boolean downloadJobFromGoogleDrive(Context context, String jobName,
			JobArchiveSettings jas) {
		if (jas.shouldUseGoogleDrive() && jas.getGoogleDriveAccount() != null
				&& jas.getGoogleDriveAccount().length() > 0) {
			GoogleDriveRest3 googledrive = new GoogleDriveRest3(jas.getGoogleDriveAccount());
			DocumentFile rootDF = jas.archiveJobFolder() != null ? DocumentFile
					.fromTreeUri(context, jas.archiveJobFolder()) : null;
			FileFunctions.setArchiveFolder(rootDF);
			DocumentFile archiveFolder = FileFunctions.getArchiveJobsFolder();
			File jobsFolder = FileFunctions.getJobsFolder();
			boolean ret = googledrive.downloadJobFromGoogleDrive(jobName,
					new File(jobsFolder, jobName));

			if (ret) {
				updateJobLocationInList(jobName, archiveFolder != null ? Location.SD_CARD
						: Location.MAIN_MEMORY);
			}

			return ret;
		}
		return false;
	}

	/**
	 * Same steps as the Dropbox download, with the OneDrive token as the required setting.
	 */
	public boolean downloadJobFromOneDrive(Context context, String jobName,
			JobArchiveSettings jas) {
		if (jas.shouldUseOneDrive() && jas.getOneDriveToken() != null
				&& jas.getOneDriveToken().length() > 0) {
			OneDrive onedrive = new OneDrive(jas.getOneDriveToken(),
					jas.getOneDriveServiceRoot(), jas.getOneDriveIsExpired(),
					jas.getOneDriveAccount());
			DocumentFile rootDF = jas.archiveJobFolder() != null ? DocumentFile
					.fromTreeUri(context, jas.archiveJobFolder()) : null;
			FileFunctions.setArchiveFolder(rootDF);
			DocumentFile archiveFolder = FileFunctions.getArchiveJobsFolder();
			File jobsFolder = FileFunctions.getJobsFolder();
			boolean ret = onedrive.downloadJobFromOneDrive(jobName,
					new File(jobsFolder, jobName));

			if (ret) {
				updateJobLocationInList(jobName, archiveFolder != null ? Location.SD_CARD
						: Location.MAIN_MEMORY);
			}

			return ret;
		}
		return false;
	}

	/**
	 * Enumerates with default settings if the cache is empty. It returns the list's own object, so
	 * changing it alters the cache without saving metadata.txt.
	 */
	public JobInfo getJobInfoFromJobList(String jobName) {
		if (jobName == null)
			return null;
		if (_jobList == null)
			enumerateJobs(new JobArchiveSettings());
		if (_jobList != null) {
			for (int i = 0; i < _jobList.size(); i++) {
				JobInfo ji = (JobInfo) _jobList.get(i);
				if (ji.name.equals(jobName))
					return ji;
			}
		}
		return null;
	}

	/**
	 * Replaces the first entry with the same name by jobInfo.clone() and saves. If no name
	 * matches, nothing is saved.
	 */
	public void updateJobInfoInJobList(JobInfo jobInfo) {
		if (jobInfo == null)
			return;
		if (_jobList != null) {
			for (int i = 0; i < _jobList.size(); i++) {
				if (((JobInfo) _jobList.get(i)).name.equals(jobInfo.name)) {
					_jobList.set(i, jobInfo.clone());
					saveToMeta(_jobList);
					return;
				}
			}
		}
	}

	/**
	 * Each given JobInfo replaces the first entry with the same name. metadata.txt is written once
	 * at the end, even when nothing matched.
	 */
	public void updateJobInfosInJobList(List jobInfoList) {
		if (jobInfoList == null)
			return;
		if (jobInfoList.size() == 0)
			return;
		if (_jobList != null) {
			for (JobInfo jobInfo : (List<JobInfo>)jobInfoList) {
				for (int i = 0; i < _jobList.size(); i++) {
                    JobInfo inJobList = (JobInfo) _jobList.get(i);
                    if (inJobList.name.equals(jobInfo.name)) {
                        _jobList.set(i, jobInfo.clone());
                        break;
                    }
				}
			}
			saveToMeta(_jobList);
		}
	}

	/**
	 * Changes the location of the first matching entry in place and saves once; an unknown name
	 * changes nothing.
	 */
	public void updateJobLocationInList(String jobName, Location location) {
		if (_jobList != null) {
			for (int i = 0; i < _jobList.size(); i++) {
				if (((JobInfo) _jobList.get(i)).name.equals(jobName)) {
					((JobInfo) _jobList.get(i)).location = location;
					saveToMeta(_jobList);
					return;
				}
			}
		}
	}
}
