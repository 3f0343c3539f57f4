/*
 * Keeps one survey job open at a time and acts as the single entry point for reading and changing
 * its contents. Each change fans out to three stores: the in-memory lists in _memory, the optional
 * plain-text files in _text, and the job database in _db. Most store, update and delete methods
 * return the AND of the per-store results and then notify a weakly held map observer. Opening a
 * job loads the lists from the database, or builds the database from the text files when there is
 * none. Closing a job saves its settings and archives the job folder on a background thread. A job
 * must be open before the point and object methods are called, because they go straight to _db and
 * _memory, and the receiver, correction-source and settings ids recorded last are stamped on every
 * point stored afterwards.
 */
package com.eldenia.storage;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.contouring.gui.IIsolines;
import com.eldenia.cs.AddToJob;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.gui.ArchiveJobProgressListener;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.HybridRTKJobDbInterface;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.importexport.IAdditionalInfo;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapLayers;
import com.eldenia.utils.map.MapObserver.JobDbObserver;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.TriangleMesh;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import jps.gis.geometry.Contour;

public class JobDB implements MapEventListener, HybridRTKJobDbInterface, IAdditionalInfo, AddToJob {
    /**
     * Database id of the receiver set last by setReceiverInfo. It is copied into every survey
     * point, trajectory, RTK base and TS point stored afterwards, and 0 means none has been
     * recorded yet.
     */
    public long _lastGnssReceiverId = 0;
    /**
     * Database id of the correction source chosen last by setCorrectionSource.
     * setNoCorrectionSource puts it back to 0, so points stored after that carry 0 instead of a
     * source.
     */
    public long _lastCorrectionSourceId = 0;
    /**
     * Database id of the survey-settings record found or created last by setSurveySettings. Like
     * the other two ids, it is stamped on each stored point so the point can be traced back to the
     * settings used when it was measured.
     */
    public long _lastSurveySettingId = 0;
    /**
     * Name of the open job, or null while none is open. closeJob clears it, and getJobName fills
     * it back in from FileFunctions when it is null or empty.
     */
    public String _jobname;

    /**
     * Settings of the open job. saveJobSettings writes them to the database, to the job and to the
     * ini file. Several getters and setters create an empty JobSettings when this is null, so
     * callers never see a null here through those methods.
     */
    public JobSettings _job_settings;

    /**
     * List of known jobs and where each one lives. It is kept current by new, duplicate, rename
     * and delete, and saveJobSettings refreshes the point counts and comment stored in each entry.
     */
    public JobEnumerator _jobEnumerator;

    /**
     * In-memory lists of the open job. Finds and list getters read only from here, and newJob
     * replaces this object so that lists from the previous job do not carry over into the new one.
     */
    public JobDBMemory _memory;
    /**
     * Text-file mirror of the job. It is written only when getShouldWriteToTextFiles is true or
     * when a method writes it unconditionally.
     */
    public JobDBTextFile _text;
    /**
     * Job database wrapper. It is created once in the constructor and reused for every job through
     * createDB, openDB and closeJobInDataBase.
     */
    public JobDBDataBase _db;

    /**
     * Singleton. It is volatile and created only inside the synchronized getInstance, so other
     * threads see a fully assigned reference once it is set.
     */
    public static volatile JobDB _instance = null;

    /**
     * Surface triangles of the open job. Each open, newJob and clearSurfaceTriangles replaces this
     * with a fresh SurfaceTriangles object.
     */
    public SurfaceTriangles _surface_triangles;

    /**
     * Change flags for the point groups. They are reset when a job opens, cleared by the save and
     * store methods, and returned by isPointChanged and the similar getters.
     */
    public boolean _isPointChanged;
    public boolean _isDesignPointChanged;
    public boolean _isTSPointChanged;
    public boolean _isTSStationChanged;

    /**
     * Value returned by getJMTVersion. It is set once in the constructor and never changed
     * afterwards.
     */
    public int _jmt_version;

    /**
     * Shared formatter built lazily by getJobDateFormater. It is used for creation, last-open and
     * file-modified times.
     */
    public static SimpleDateFormat _dateFormat;

    /**
     * State of an open started by openJobWithProgress. The handler posts dialog work to the main
     * looper, _isOpenning makes a second call return false while an open is running, and _isOpened
     * is set once the background open has finished.
     */
    public ProgressDialog _openJobProgressDialog;
    public boolean _isOpenning;
    public boolean _isOpened;
    public Handler _openJobMainHandler;

    /**
     * Creates the job store on first use with the active context, and the constructor immediately
     * opens or creates the last used job. Because the method is synchronized, two threads cannot
     * both see null and build two instances.
     */
    public static synchronized JobDB getInstance() {
        if(_instance == null) {
            Context context = JavadActivity.getActiveContext();
            _instance = new JobDB(context);
        }
        return _instance;
    }

    /**
     * Lets callers test for an instance without calling getInstance, which would build one and
     * open a job as a side effect.
     */
    public static synchronized boolean isInstanceNull()
    {
        return (_instance == null);
    }

    /**
     * Closes the job before dropping the singleton, so its settings are saved and its archive
     * thread is started. The next getInstance then builds a new object from the ini settings.
     */
    public static synchronized void freeInstance() {
        if (_instance != null) {
            _instance.closeJob();
        }
        _instance = null;
    }

    /**
     * Archive settings. They are assigned in the constructor only after setJobName has run, so
     * during that first open they are still null, and archiveJob and archiveJobs return early
     * while they are null.
     */
    public JobArchiveSettings _job_archive_settings;

    /**
     * Construction runs in a fixed order: reset the flags, create the three stores, load the last
     * settings from the ini file, open or create the job named there, then resolve the archive
     * folder and move every other job into it.
     */
    public JobDB(Context context) {
        _isPointChanged = false;
        _isDesignPointChanged = false;
        _isTSPointChanged = false;
        _isTSStationChanged = false;
        _isOpenning = false;
        _isOpened = false;

        _jmt_version = 430;

        _jobEnumerator = new JobEnumerator();

        _memory = new JobDBMemory(this);
        _text = new JobDBTextFile(this);
        _db = new JobDBDataBase(this);

        _job_settings = new JobSettings();
        // The last settings must be loaded before setJobName, because both newJob and the open
        // path read _job_settings.
        _job_settings.loadLastJobSettingsFromIniFile();
        // _jobname is still null at this point, so setJobName always acts. It creates the job
        // synchronously when it does not exist, or starts a background open with a progress dialog
        // when it does.
        setJobName(_job_settings._job_name);

        _job_archive_settings = new JobArchiveSettings();
        Uri archive_job_folder_uri = _job_archive_settings.archiveJobFolder();

        DocumentFile archive_job_folder = null;
        // The archive folder uri from the settings is turned into a DocumentFile tree. If
        // fromTreeUri throws IllegalArgumentException, the stack trace is printed and the folder
        // stays null.
        if (archive_job_folder_uri != null && context != null) try
            {
                archive_job_folder = DocumentFile.fromTreeUri(context, archive_job_folder_uri);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        // The folder is registered even when null, so FileFunctions always holds the current
        // choice rather than one left over from before.
        FileFunctions.setArchiveFolder(archive_job_folder);

        // Moves every job except the current one into the archive folder, without a progress
        // listener. All the checks inside archiveJobs still apply, so nothing moves when archiving
        // is switched off.
        archiveJobs(null);
    }

    /**
     * Finds the first name in the folder listing that ends in .jcs, ignoring case, and builds a
     * CSGUID from a File of that bare name. It returns null when the folder is null or missing,
     * when the listing is null, or when no name matches.
     */
    public static CSGUID findCS(File folder) {
        if (folder != null && folder.exists())
        {
            String file_list[] = FileFunctions.list(folder);
            if(file_list == null)
                return null;
            for (String file : file_list)
                if (file != null && file.toLowerCase().endsWith(".jcs"))
                    return new CSGUID(new File(file));
        }
        return null;
    }

    /**
     * Tries the given name first and then each name produced by NameGenerator from the previous
     * one, for up to 1000 candidates. It returns the first one that has no folder under the jobs
     * folder.
     */
    public static String generateNextJobName(String name) {
        File jobs_folder = FileFunctions.getJobsFolder();
        String curNameStr = name;
        for(int i = 0; i < 1000; ++i) {
            if (!new File(jobs_folder, curNameStr).exists())
                return curNameStr;
            curNameStr = NameGenerator.generateNextName(curNameStr);
        }
        return "New Job";
    }

    /**
     * Used when FileFunctions reports the Android 11 storage case, in which jobs are worked on in
     * an internal copy. Empty job folders are removed from the internal copy first so they are not
     * synced, then the internal tree is synced back into the external jobs folder, and the result
     * of that sync is returned.
     */
    public static boolean syncJobFoldersBack() {
        File jobs_folder_internal = FileFunctions.getJobsFolderInternal();
        File jobs_folder = FileFunctions.getJobsFolder();
        DocumentFile internal_document = DocumentFile.fromFile(jobs_folder_internal);
        DocumentFile external_document = FileFunctions.getFileUri(jobs_folder);
        FileFunctions.removeEmptyJobFolders(internal_document);
        return FileFunctions.syncFoldersBack(internal_document, external_document, false);
    }

    /**
     * Closes the open job in all three stores. Settings are saved first, while _jobname and the
     * memory lists still describe the job, because saveJobSettings reads the point counts and
     * looks up the job entry by name.
     */
    public void closeJob() {
        // Cleared before anything else, so isOpened reports false while the stores are being
        // closed.
        _isOpened = false;
        if (_jobname != null)
            saveJobSettings();
        // The name is captured here because _jobname is set to null below, before the archive
        // thread runs.
        final String jobname = _jobname;
        _memory.closeJobInMemory();
        _text.closeJobInTextFile();
        _db.closeJobInDataBase();
        _jobname = null;

        // In the Android 11 case the job was edited in the internal copy, so the changes are
        // copied back to the external folder before archiving starts.
        if (FileFunctions.isAndroid11ExternalStorageIssue()) {
            syncJobFoldersBack();
        }

        // Archiving copies and deletes the job folder, so it runs on its own thread, and closeJob
        // returns without waiting for it. When the name is null or empty, as after renameJob has
        // cleared it, nothing is archived.
        if (jobname != null && jobname.length() > 0) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    archiveJob(jobname);
                }
            });
            thread.start();
        }
    }

    /**
     * Copies the open job's folder to a new name and then opens the copy. It returns false, with
     * the old job reopened, when either name is empty, the folder copy throws, or the database
     * file inside the copy cannot be renamed; otherwise it returns the result of opening the copy.
     */
    public boolean duplicateJob(String _new_job_name) {
        String _old_job_name = getJobName();
        if (_new_job_name == null || _new_job_name.length() == 0
                || _old_job_name == null || _old_job_name.length() == 0) return false;

        // The job is closed first so its database is closed before its files are copied.
        closeJob();

        File jobFolder = FileFunctions.getJobsFolder();
        File oldJobFolder = new File(jobFolder, _old_job_name);
        File newJobFolder = new File(jobFolder, _new_job_name);

        try {
            FileFunctions.copyFolder(oldJobFolder, newJobFolder);
        }
        catch (IOException e)
        {
            openJobWithoutProgressDialog(_old_job_name);
            return false;
        }

        // The copy still holds the database under the old job's file name. Both names come from
        // getJobDBFileExternal, keep only the file-name part and are resolved inside the new
        // folder; for example, duplicating A to B renames A's database file name to B's inside
        // folder B.
        File oldJobDataBase = new File(newJobFolder, JobEnumerator.getJobDBFileExternal(_old_job_name).getName());
        File newJobDataBase = new File(newJobFolder, JobEnumerator.getJobDBFileExternal(_new_job_name).getName());
        File oldJobDataBaseLog = new File(newJobFolder, JobEnumerator.getJobDBFileExternal(_old_job_name).getName()+"-journal");
        File newJobDataBaseLog = new File(newJobFolder, JobEnumerator.getJobDBFileExternal(_new_job_name).getName()+"-journal");
        boolean rename_db_result = FileFunctions.renameFileTo(oldJobDataBase, newJobDataBase);
        // The journal file, when there is one, is renamed along with the database so it keeps the
        // database file name plus -journal.
        if (oldJobDataBaseLog.exists())
            FileFunctions.renameFileTo(oldJobDataBaseLog, newJobDataBaseLog);

        if (!rename_db_result) {
            openJobWithoutProgressDialog(_old_job_name);
            return false;
        }

        boolean return_value = openJobWithoutProgressDialog(_new_job_name);
        // The new name is also written into the database, because the copied database still
        // records the old one.
        if (_db != null) _db.setJobNameToDataBase(_new_job_name);
        // The new job is listed as living in main memory.
        _jobEnumerator.addJobToList(_new_job_name, JobInfo.Location.MAIN_MEMORY);

        return return_value;
    }

    /**
     * Creates a job folder and an empty database from the given settings, carries over the
     * previous map background and layers, registers the job, and then opens it. It returns false
     * at once when the name or settings are null, or when the folder could not be created.
     */
    public boolean newJob(String jobname, JobSettings settings) {
        if (jobname == null ||  settings == null) return false;
        closeJob();

        // The folder goes into the internal jobs folder in the Android 11 storage case and into
        // the external one otherwise. The database path below follows the same choice.
        File jobFolder = FileFunctions.getJobsFolder();
        if (FileFunctions.isAndroid11ExternalStorageIssue())
            jobFolder = FileFunctions.getJobsFolderInternal();
        FileFunctions.makeSubfolder(jobFolder, jobname);

        File job_subfolder = new File(jobFolder, jobname);
        if (!job_subfolder.exists()) return false;

        BackgroundMapInfo backgroundMapInfo;
        // These are read from _db after closeJob has closed the previous job, and whatever _db
        // returns is written into the new database further down. When _db is null, defaults are
        // used instead.
        if (_db != null) backgroundMapInfo = _db.getBackgroundMap();
        else backgroundMapInfo = new BackgroundMapInfo();

        MapLayers mapLayers;
        if(_db != null) mapLayers = _db.getMapLayers();
        else mapLayers = new MapLayers();

        // A fresh memory store, so the previous job's points are not counted in the new one. _text
        // and _db are reused.
        _memory = new JobDBMemory(this);

        // When text storage is chosen, an empty points.txt is created so the text side has its
        // survey-points file from the start. A failure to create it is only logged.
        if (settings._shouldStoreToTextFiles) {
            File jobPoints = new File(job_subfolder, "points.txt");

            if(!jobPoints.exists())
            {
                try {
                    FileFunctions.createNewFile(jobPoints);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        ConvertAndFormat cwf = ConvertAndFormat.getInstance();
        CSGUID _cws;
        // The coordinate system from the settings is used only when it has a non-empty guid;
        // otherwise the current working system from ConvertAndFormat is used.
        if(settings._csid != null && settings._csid.guid != null && settings._csid.guid.length() > 0)
            _cws = settings._csid;
        else
            _cws = cwf.getCWS().csid;

        CSFavorites favorites = CSFavorites.getInstance();
        // The system is looked up among the favorites, or added to them, and its .jcs file is
        // copied from the favorites folder into the job folder when that file exists there.
        CSFavorite cws = favorites.findOrAddCSFavorite(_cws);
        String filename = _cws.toString()+".jcs";
        File oldFile = new File(FileFunctions.getCSFavoritesFolder(), filename);
        if (oldFile.exists())
            FileFunctions.copyFile(oldFile, new File(job_subfolder, filename));

        File db = JobEnumerator.getJobDBFileExternal(jobname);
        if (FileFunctions.isAndroid11ExternalStorageIssue())
            db = JobEnumerator.getJobDBFileInternal(jobname);
        _job_settings = settings;

        DateFormat df = getJobDateFormater();
        Date now = new Date();
        // Creation time and last-open time get the same instant, written as yyyy-MM-dd HH:mm:ss,
        // for example 2000-01-31 14:05:09.
        _job_settings._fileCreationTime = df.format(now);
        _job_settings._fileLastOpenTime = df.format(now);

        // The database must exist before the setters below run, because each of them writes a
        // value into it.
        boolean creation_result = _db.createDB(db);

        setJobSurveyor(_job_settings._surveyor_name);
        setJobOrganization(_job_settings._orgnization_name);
        setJobComment(_job_settings._job_comment);
        setMeasureUnitsName(_job_settings._measure_units_name);
        setShouldWriteToTextFiles(_job_settings._shouldStoreToTextFiles);
        _db.storeCoordinateSystemFavorite(cws);
        _db.storeJobSettingsToDataBase(_job_settings);
        _db.setBackgroundMap(backgroundMapInfo);
        _db.setMapLayers(mapLayers);
        // A new job starts with no surface triangles.
        _surface_triangles = new SurfaceTriangles();

        _jobEnumerator.addJobToList(jobname, JobInfo.Location.MAIN_MEMORY);

        // The job counts as created only if both the database creation and the open succeed.
        // _jobname is null after closeJob, so the open does not return early; it closes the new
        // database and reopens it through the normal load path.
        boolean _return_code = openJobWithoutProgressDialog (jobname) && creation_result;
        return _return_code;
    }

    /**
     * Applies edited settings to the open job. A different name in the settings triggers
     * renameJob, which always acts on the currently open job, so oldname is used only for the
     * comparison. The result is that of saveJobSettings.
     */
    public boolean modifyJob(String oldname, JobSettings settings) {
        if (oldname == null || oldname.length() == 0 || settings == null) return false;

        String jobname = settings._job_name;

        if(!oldname.equals(jobname))
            if(!renameJob(jobname))
                return false;

        _job_settings = settings;

        return saveJobSettings();
    }

    /**
     * Deletes a job that is not the open one. A main-memory job is moved into the deleted-jobs
     * folder, an SD-card job is deleted from the archive folder, and a cloud job is deleted on a
     * background thread. In every branch that passes the early checks, the job is then removed
     * from the enumerator list.
     */
    public boolean deleteJob(final JobInfo job_info)
    {
        if (job_info == null || job_info.name == null || job_info.name.length() == 0) return false;
        // The open job cannot be deleted, because its files and database are in use.
        if (job_info.name.equals(_jobname)) return false;
        boolean rename_result = false;
        if (job_info.isInCloud())
        {
            final JobArchiveSettings jas = getJobArchiveSettings();
            // A cloud delete is started only when that service is enabled in the archive settings,
            // and for the first service listed only when its token is non-empty. The thread is
            // fire-and-forget; rename_result stays false for the cloud branches.
            if (job_info.location == JobInfo.Location.DROPBOX) {
                if (!jas._useDropBox || jas.getDropBoxToken() == null || jas.getDropBoxToken().length() == 0)
                    return false;
                Thread thread = new Thread(new Runnable() {
                    public void run()
                    {
                        _jobEnumerator.deleteJobInDropBox(job_info.name, jas);
                    }
                });
                thread.start();
            }
            else if (job_info.location == JobInfo.Location.GOOGLEDRIVE) {
                if (!jas._useGoogleDrive)
                    return false;
                Thread thread = new Thread(new Runnable() {
                    public void run()
                    {
                        _jobEnumerator.deleteJobInGoogleDrive(job_info.name, jas);
                    }
                });
                thread.start();
            }
            else if (job_info.location == JobInfo.Location.ONEDRIVE) {
                if (!jas._useOneDrive)
                    return false;
                Thread thread = new Thread(new Runnable() {
                    public void run()
                    {
                        _jobEnumerator.deleteJobInOneDrive(job_info.name, jas);
                    }
                });
                thread.start();
            }
        }
        else
        {
            if (job_info.location == JobInfo.Location.MAIN_MEMORY) {
                // A job in main memory is moved rather than erased. Any older entry with the same
                // name in the deleted-jobs folder is removed first, with errors ignored, so the
                // rename has a free target. The rename result is what the method returns.
                File jobs_folder = FileFunctions.getJobsFolder();
                File job_to_delete = new File(jobs_folder, job_info.name);
                if (!job_to_delete.exists()) return false;
                File deleted_jobs_folder = FileFunctions.getDeletedJobsFolder();
                File deleted_job = new File(deleted_jobs_folder, job_info.name);
                if (deleted_job.exists())
                    try {
                        FileFunctions.deleteFolder(deleted_job);
                    }
                    catch (IOException e) {
                    }
                rename_result = FileFunctions.renameFileTo(job_to_delete, deleted_job);
            }
            else if (job_info.location == JobInfo.Location.SD_CARD) {
                DocumentFile archive_jobs_folder = FileFunctions.getArchiveJobsFolder();
                DocumentFile archive_job = null;
                // The archive folder is searched for a directory with the job's exact name, and
                // the first match is deleted. rename_result is not set in this branch.
                for(DocumentFile archive_job_candidate : archive_jobs_folder.listFiles())
                    if (archive_job_candidate.isDirectory() && archive_job_candidate.getName().equals(job_info.name))
                    {
                        archive_job = archive_job_candidate;
                        break;
                    }
                if (archive_job != null && archive_job.exists())
                    archive_job.delete();
            }
        }

        _jobEnumerator.deleteJobInList(job_info.name);

        return rename_result;
    }

    /**
     * Renames the open job: its database file, its journal and its folder, then reopens it under
     * the new name and updates the job list. Renaming to the current name returns true at once. It
     * returns false when either name is empty, when a job with the new name is known, or when the
     * old folder is missing.
     */
    public boolean renameJob(String newname) {
        String oldname = getJobName();
        if (oldname == null || oldname.length() == 0) return false;
        if (newname == null || newname.length() == 0) return false;
        if (newname.equals(oldname)) return true;

        if(JobEnumerator.isJobExist(newname)) return false;
        File jobFolder = FileFunctions.getJobsFolder();
        File first_job_subfolder = new File(jobFolder, oldname);
        if (!first_job_subfolder.exists()) return false;
        File second_job_subfolder = new File(jobFolder, newname);
        // A folder already occupying the new name is deleted. If it is still there afterwards, the
        // rename stops before anything has been changed.
        if (second_job_subfolder.exists()) {
            FileFunctions.deleteFile(second_job_subfolder);
        }
        if (second_job_subfolder.exists()) return false;

        // _jobname is cleared before closeJob, so closeJob neither saves the settings under the
        // old name nor starts an archive thread that would move the folder being renamed.
        _jobname = null;
        closeJob();
        // The database file is renamed inside the old folder first, then the folder itself. Only
        // getName of the new external path is used, so the file gets the new name but stays in the
        // folder that is about to be renamed.
        File job_first = JobEnumerator.getJobDBFileExternal(oldname);
        File job_second = JobEnumerator.getJobDBFileExternal(newname);
        File job_first_second = new File(job_first.getParent(), job_second.getName());
        File job_first_journal = new File(job_first.getParent(), job_first.getName()+"-journal");
        File job_second_journal = new File(job_first.getParent(), job_second.getName()+"-journal");

        boolean _result = FileFunctions.renameFileTo(job_first, job_first_second);
        if(job_first_journal.exists())
            FileFunctions.renameFileTo(job_first_journal, job_second_journal);
        boolean _result_folder = FileFunctions.renameFileTo(first_job_subfolder, second_job_subfolder);
        // The settings carry the new name before reopening, so the ini file written during the
        // open records the new name.
        _job_settings._job_name = newname;
        boolean _result_open = openJobWithoutProgressDialog(newname);

        // The new name must also be written into the database. If that fails, the method returns
        // false with the job already open under the new name.
        if (!_db.setJobNameToDataBase(newname)) return false;

        _jobEnumerator.deleteJobInList(oldname);
        boolean _return_code = _jobEnumerator.addJobToList(newname, JobInfo.Location.MAIN_MEMORY);
        // If adding the new name to the list fails, the existing list entry for that name is
        // fetched and updated instead.
        if (!_return_code)
        {
            JobInfo job_info_to_change = _jobEnumerator.getJobInfoFromJobList(newname);
            job_info_to_change.name = newname;
            _jobEnumerator.updateJobInfoInJobList(job_info_to_change);
        }


        // The result combines the open, the database rename and the folder rename; the journal
        // rename and list updates are not counted.
        _return_code = _result_open && _result && _result_folder;
        return _return_code;
    }

    /**
     * Opens a job synchronously and fills the memory store from it. Asking for the job that is
     * already open returns true without doing anything. Otherwise the current job is closed and
     * the job is located, unarchived if needed, and loaded either from its database or, when there
     * is none, from its text files. It returns false when neither a database nor a points file
     * exists, or when the database cannot be opened.
     */
    public boolean openJobWithoutProgressDialog(String jobname) {
        if(jobname == null)
            return false;
        if(_jobname != null
                && _jobname.equals(jobname))
            return true;
        closeJob();

        File job = JobEnumerator.getJobDBFileExternal(jobname);
        File jobPoints = JobEnumerator.getJobPointsFileExternal(jobname);
        DocumentFile jobZip = JobEnumerator.getArchiveJobDBFile(jobname);
        // A job that exists only in the archive folder is copied back into the jobs folder before
        // the existence checks below run.
        if (jobZip != null && jobZip.exists() && !job.exists())
            unarchiveJob(jobname);

        // In the Android 11 case the external job folder is synced into the internal one and the
        // internal database is the one opened, matching where newJob creates jobs.
        if (FileFunctions.isAndroid11ExternalStorageIssue())
        {
            File job_internal = JobEnumerator.getJobDBFileInternal(jobname);
            FileFunctions.syncFolders(job.getParentFile(), job_internal.getParentFile());
            job = job_internal;
        }

        // A job needs either its points text file or its database; with neither there is nothing
        // to load.
        if (!jobPoints.exists() && !job.exists()) return false;

        // The name and last-open time are recorded, and written to the ini file, before loading
        // starts. A later failure therefore still leaves this job as the last one named in the ini
        // file.
        _jobname = jobname;
        _job_settings._job_name = _jobname;

        DateFormat df = getJobDateFormater();
        Date now = new Date();
        _job_settings._fileLastOpenTime = df.format(now);
        FileFunctions.setJobName(jobname);
        _job_settings.saveSettingsToIniFile();

        if (!job.exists())
        {
            // no database yet: load the job from the text files and build the database from them
            if(!_text.getJobSurveyPointsFileName().exists()) return false;
            CSGUID csidext = _text.copyJobJCSXMLToFavorites(jobname);
            File jobs_folder = FileFunctions.getJobsFolder();
            // The coordinate system and units come from the job's text files, falling back to
            // WGS84 inside setCSAndUnitsToCWS when no system is found.
            setCSAndUnitsToCWS(csidext, JobDBTextFile.findMeasureUnits(new File(jobs_folder, jobname)));

            _memory.setRTKBases(_text.loadRTKBasesFromTextFile());
            // Each loader is given a Boundary and fills it while reading points. The job and TS
            // boundaries are kept in memory; the design boundary is built and then not kept.
            Boundary job_boundary = new Boundary();
            _memory.setJobBoundary(job_boundary);
            _memory.setSurveyPoints(_text.loadSurveyPointsFromTextFile(job_boundary));
            _memory.setDesignPoints(_text.loadDesignPointsFromTextFile(new Boundary()));
            Boundary ts_boundary = new Boundary();
            _memory.setTSPointsBoundary(ts_boundary);
            _memory.setTSPoints(_text.loadTSPointsFromTextFile(ts_boundary));
            ArrayList stakeoutInfos = _text.loadStakoutInfosFromTextFile();
            _memory.setComplexObjects(_text.loadComplexObjectsFromTextFile());

            // The database is created only after every list is in memory, and the loops below then
            // replay each list into it. After this the job takes the database path on its next
            // open.
            _db.createDB(job);
            _db.storeJobSettingsToDataBase(_job_settings);
            CSFavorite cws = ConvertAndFormat.getInstance().getCWS();
            if (cws != null)
                _db.storeCoordinateSystemFavorite(cws);
            for (RTKBase rtkBase : (ArrayList<RTKBase>) _memory.getRTKBases())
                _db.storeRTKBaseToDataBase(rtkBase);
            // A trajectory has to be written as start, then each epoch, then end, because the
            // epoch and end calls carry no trajectory of their own.
            for (SurveyObject surveyObject : (ArrayList<SurveyObject>) _memory.getSurveyPoints()) {
                if (surveyObject.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
                    SurveyPoint surveyPoint = (SurveyPoint) surveyObject;
                    _db.storeSurveyPointToDataBase(surveyPoint);
                } else if (surveyObject.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
                    SurveyTrajectory surveyTrajectory = (SurveyTrajectory) surveyObject;
                    _db.storeTrajectoryStartToDataBase(surveyTrajectory);
                    for (GPSEpoch epoch : surveyTrajectory.getImmutableVertexes())
                        _db.storeTrajectoryEpochToDataBase(epoch);
                    _db.storeTrajectoryEndToDataBase();
                }
            }
            for (DesignPoint designPoint : (ArrayList<DesignPoint>) _memory.getDesignPoints())
                _db.storeDesignPointToDataBase(designPoint);
            for (TSPoint tsPoint : (ArrayList<TSPoint>) _memory.getTSPoints())
                _db.storeTSPointToDataBase(tsPoint);
            if (stakeoutInfos != null)
                for (StakeoutInfo stakeoutInfo : (ArrayList<StakeoutInfo>) stakeoutInfos)
                    _db.storeStakeoutToDataBase(stakeoutInfo);
            for (VSComplexObject complexObject : (ArrayList<VSComplexObject>) _memory.getComplexObjects())
                _db.storeComplexObjectToDataBase(complexObject);
            // Layer visibility is applied only after all points are in memory, because it updates
            // the loaded points.
            for (Layer layer : (List<Layer>) getLayers())
                _memory.updatePointsVisibilityForLayer(layer);
        }
        else
        {
            // A database that fails to open is closed again, so _db is not left half open.
            if(!_db.openDB(job)) {
                _db.closeDB();
                return false;
            }

            boolean use_text_source = false;
            // The coordinate system is taken from the database when it holds one, otherwise from
            // the text files. In the text case, use_text_source makes the settings get written
            // back into the database, both here and again at the end of the method.
            CSGUID csid = _db.copyJobJCSXMLToFavorites(jobname);
            if (csid == null)
            {
                csid = _text.copyJobJCSXMLToFavorites(jobname);
                use_text_source = true;
            }
            String measure_units = _db.getMeasureUnits();
            setCSAndUnitsToCWS(csid, measure_units);
            if (use_text_source)
            {
                _job_settings._shouldStoreToTextFiles = _db.getShouldWriteTextFiles();
                _db.storeJobSettingsToDataBase(_job_settings);
            }

            _memory.setCodes(_db.loadCodesFromDataBase());
            _memory.setRTKBases((_db.loadRTKBasesFromDataBase()));
            // Trajectories are loaded into the same list as survey points before that list is
            // handed to memory, because points and trajectories share one list.
            ArrayList<SurveyObject> survey_points = _db.loadSurveyPointsFromDataBase();
            _db.loadSurveyTrajectoriesFromDataBase(survey_points);
            _memory.setSurveyPoints(survey_points);
            _memory.setDesignPoints(_db.loadDesignPointsFromDataBase());
            // The boundaries held in memory are written back to the text files once their points
            // have been set.
            _text.saveJobBoundaryToTextFile(_memory.getJobBoundary());
            _memory.setTSPoints(_db.loadTSPointsFromDataBase());
            _text.saveTSPointsBoundaryToTextFile(_memory.getTSPointsBoundary());
            _memory.setComplexObjects(_db.loadComplexObjectsFromDataBase());
            // Every opened job ends up with at least one point list; a job without one gets the
            // default staking list.
            if (!_memory.hasPointLists())
                addFirstPointList();
            ArrayList<StakeoutInfo> stakeoutInfos = _db.loadStakeoutInfosFromDataBase();
            // Stakeout records only set isStakedOut flags on points that are already in memory, so
            // this step has to come after the point loads above.
            if (stakeoutInfos != null)
                for (StakeoutInfo stakeoutInfo : stakeoutInfos)
                {
                    setSurveyAndDesignStakeoutFlags(stakeoutInfo);
                }
            setShouldWriteToTextFiles(_db.getShouldWriteTextFiles());

            // The job's saved map background is copied into the global map settings. An osmMapType
            // of 1 selects tiled mode, and any other value selects WMS.
            BackgroundMapInfo backgroundMapInfo = _db.getBackgroundMap();
            if (backgroundMapInfo != null) {
                MapSettings mapSettings = MapSettings.getInstance();
                mapSettings.setDwgFileName(backgroundMapInfo.filename_dwg);
                mapSettings.setDwgBackgroundColor(backgroundMapInfo.background_dwg);
                mapSettings.setDisableClustering(backgroundMapInfo.disableClustering);
                mapSettings.setGoogleMapBackgroundType(MapSettings.String2GoogleMapBackground(backgroundMapInfo.googleMapBackgroundType));
                mapSettings.setOSMMode(backgroundMapInfo.osmMapType == 1 ? MapSettings.OSM_MODE.TILED : MapSettings.OSM_MODE.WMS);
                mapSettings.setOsmMapBackgroundType(backgroundMapInfo.osmMapBackgroundType);
                mapSettings.setTileFileName(backgroundMapInfo.filename_tile);
                mapSettings.setWMS(backgroundMapInfo.wmsSource, backgroundMapInfo.wmsLayer, backgroundMapInfo.wmsAuth, backgroundMapInfo.wmsUsername, backgroundMapInfo.wmsPassword);
                mapSettings.setRasterImage(backgroundMapInfo.rasterImage);
                mapSettings.setMapBoxMapBackgroundType(MapSettings.String2MapBoxBackground(backgroundMapInfo.mapBoxMapBackground));
                mapSettings.setNoBackground2D3DType(backgroundMapInfo.nobackgroundType);
                mapSettings.setDrawText(backgroundMapInfo.textNames, backgroundMapInfo.textCodes, backgroundMapInfo.textHeights, backgroundMapInfo.textDescriptions);
                mapSettings.setMapProvider(MapSettings.Int2MapProvider(backgroundMapInfo.provider));
            }

            MapLayers layers = _db.getMapLayers();
            if (layers != null)
                MapSettings.getInstance().setMapLayers(layers);

            // When the map settings are marked for reset, the provider is switched away from the
            // current one (Google becomes OSM, anything else becomes Google), and every point and
            // object layer listed here is hidden.
            if (MapSettings.isResetMapSettings()) {
                MapSettings mapSettings = MapSettings.getInstance();
                MapSettings.MapProvider mapProvider = mapSettings.getMapProvider();
                if (mapProvider != MapSettings.MapProvider.GOOGLE)
                    mapSettings.setMapProvider(MapSettings.MapProvider.GOOGLE);
                else
                    mapSettings.setMapProvider(MapSettings.MapProvider.OSM);
                MapLayers mapLayers = new MapLayers();
                mapLayers.showSurfaceTriangles = false;
                mapLayers.showRTKBasesPoints = false;
                mapLayers.showLocalizationPoints = false;
                mapLayers.showCatalogPoints = false;
                mapLayers.showComplexObjects = false;
                mapLayers.showTSPoints = false;
                mapLayers.showDesignPoints = false;
                mapLayers.showSurveyPoints = false;
                mapSettings.setMapLayers(mapLayers);
            }

            // Only databases of version 40 or later get a default layer. When none exists, a red
            // layer named layer1 is stored and made current only if storing succeeded.
            if (_db._db_version >= 40) {
                if (!hasLayers()) {
                    Layer layer = new Layer();
                    layer.init();
                    layer.name = "layer1";
                    layer.linecolor = Color.RED;
                    boolean storeResult = storeLayer(layer);
                    if (storeResult)
                        setCurrentLayerId(layer.dbid);
                }
            }

            // Antennas saved in the job are added to the global antenna list only when their id is
            // unknown there, so existing entries are never replaced.
            AntennaDB antennaDB = AntennaDB.getInstance();
            ArrayList<AntennaParameters> antennas = _db.getAntennasFromDataBase();
            if (antennas != null) {
                for (AntennaParameters antenna : antennas) {
                    AntennaParameters exist_antenna = antennaDB.getParametersForAntenna(antenna.id);
                    if (exist_antenna == null)
                        antennaDB.addOrReplaceAntenna(antenna);
                }
            }

            if (use_text_source) // settings were taken from the text files, store them to the database
                saveJobSettings();
        }
        // Controller details are written only when the database has none yet.
        setControllerInfoToJob();
        _isPointChanged = false;
        _isDesignPointChanged = false;
        _isTSPointChanged = false;
        _surface_triangles = new SurfaceTriangles();

        if(SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("JobDB.openJob: jobname=" + jobname, 0);
        return true;
    }
 
    /**
     * Opens a job on a background thread while a spinner is shown. It returns false without doing
     * anything if an open started by this method is still running, and true once the thread has
     * started. Listeners are told about completion but not about the open's result.
     */
    public boolean openJobWithProgress(final String jobname, final OpenJobInterface listener) {
        if(_isOpenning)
            return false;

        Context context = JavadActivity.getActiveContext();

        // A handler on the main looper is needed because the dialog must be created and dismissed
        // on the UI thread. With no active context there is no handler and no dialog.
        if(context != null)
            _openJobMainHandler = new Handler(context.getMainLooper());

        if(_openJobMainHandler != null)
            _openJobMainHandler.post(new Runnable() {
                public void run() {
                    try {
                        // An exception while showing the dialog leaves it null, so the open still
                        // goes ahead without one.
                        _openJobProgressDialog = showProgressDialog(jobname);
                    }catch (Exception e){
                        _openJobProgressDialog = null;
                    }
                }
            });

        Thread thread = new Thread(new Runnable() {
            public void run() {
                _isOpenning = true;
                _isOpened = false;
                openJobWithoutProgressDialog(jobname);
                _isOpened = true;
                _isOpenning = false;

                // With a handler, completion is reported on the UI thread: the dialog is
                // dismissed, then the active activity is told if it implements OpenJobInterface,
                // and then the listener. Without a handler the listener is called on the
                // background thread.
                if(_openJobMainHandler != null) {
                    _openJobMainHandler.post(new Runnable() {
                        public void run() {
                            if(_openJobProgressDialog != null)
                                closeProgressDialog(_openJobProgressDialog);
                            _openJobProgressDialog = null;
                            JavadActivity jActivity = JavadActivity.getActiveContext();
                            if(jActivity != null && jActivity instanceof OpenJobInterface)
                                ((OpenJobInterface)jActivity).jobOpened();
                            if(listener != null)
                                listener.jobOpened();
                        }
                    });
                    // Cleared after posting, so a later call with no active context does not reuse
                    // a handler from an earlier open.
                    _openJobMainHandler = null;
                }
                else if(listener != null)
                    listener.jobOpened();
            }
        });
        thread.start();

        return true;
    }

    /**
     * Builds and shows a spinner that cannot be cancelled, with the job name in its message. It
     * returns null when there is no active activity or that activity is finishing, and callers
     * treat null as no dialog.
     */
    public ProgressDialog showProgressDialog(String jobname) {
        ProgressDialog dialog = null;
        JavadActivity context = JavadActivity.getActiveContext();

        if(context != null && !context.isFinishing()) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            String msg = String.format(context.__("Job %s is opening...") ,jobname);
            dialog.setMessage(msg);
            dialog.setTitle(context.__("Please wait"));
            dialog.show();
        }

        return dialog;
    }

    public void closeProgressDialog(ProgressDialog dialog)
    {
        if(dialog != null)
            dialog.dismiss();
    }

    /**
     * A job counts as open only when the background-open flag is set and the database reports
     * itself open.
     */
    public boolean isOpened() {
        boolean ret = _isOpened;
        if(!ret)
            return false;
        ret = _db.isDBOpen();
        if(!ret)
            return false;
        return true;
    }

    /**
     * Reads the text-file switch, creating empty settings first if none exist.
     */
    public boolean getShouldWriteToTextFiles() {
        if (_job_settings == null) _job_settings = new JobSettings();
        return _job_settings._shouldStoreToTextFiles;
    }

    /**
     * The switch is kept both in the settings and in the database, so it survives reopening the
     * job.
     */
    public void setShouldWriteToTextFiles(boolean should_write_to_text) {
        if (_job_settings == null) _job_settings = new JobSettings();
        _job_settings._shouldStoreToTextFiles = should_write_to_text;
        if (_db != null) _db.setShouldWriteTextFiles(should_write_to_text);
    }

    public JobArchiveSettings getJobArchiveSettings() {
        return _job_archive_settings;
    }

    public JobEnumerator getJobEnumerator() {
        return _jobEnumerator;
    }

    @Override
    public String getCurrentJobName() {
        return getJobName();
    }

    /**
     * The current layer is kept only in the database, and getCurrentLayerId reads it back from
     * there.
     */
    public boolean setCurrentLayerId(long dbid) {
        boolean storeResult = _db.setCurrentLayerId(dbid);
        return storeResult;
    }

    public void setIsKeepDescriptionAfterSurvey(boolean should_keep) {
        if (_db != null)
            _db.setShouldKeepDescriptionAfterSurvey(should_keep);
    }

    /**
     * Returns one [Tag] group from a settings string whose line breaks are already escaped. The
     * group runs from the tag to just past the next escaped blank line, the four characters
     * backslash-n backslash-n, or to the end of the string. For example,
     * "[Rover]\nA=1\n\n[Survey]" with escaped breaks yields "[Rover]\nA=1\n\n". A missing tag
     * gives "".
     */
    public String extractSurveySettingGroup(String setting_str, String tag_name) {
        int rover_pos = setting_str.indexOf(tag_name);
        if (rover_pos == -1) return "";
        int next_group_pos = setting_str.indexOf("\\n\\n", rover_pos);
        if (next_group_pos != -1) next_group_pos += 4;
        else next_group_pos = setting_str.length();
        return setting_str.substring(rover_pos, next_group_pos);
    }

    /**
     * Cuts the value that follows the first occurrence of ini_parameter. It removes everything
     * from after the parameter text through the next real newline, that newline included. The key
     * itself stays. The text is returned unchanged when the key is missing or no newline follows
     * it.
     */
    public static String removeIniSubstring(String settings_text, String ini_parameter) {
        int parameter_start_pos = settings_text.indexOf(ini_parameter);
        if (parameter_start_pos != -1) {
            int parameter_end_pos = settings_text.indexOf("\n", parameter_start_pos + ini_parameter.length());
            if (parameter_end_pos != -1) {
                settings_text = settings_text.substring(0, parameter_start_pos + ini_parameter.length()) +
                settings_text.substring(parameter_end_pos+1);
            }
        }
        return settings_text;
    }

    /**
     * Applies removeIniSubstring to each listed key in turn, so at most the first occurrence of
     * each key is affected.
     */
    public static String removePasswords(String settings_text) {
        settings_text = JobDB.removeIniSubstring(settings_text, "Ntrip_Password=");
        settings_text = JobDB.removeIniSubstring(settings_text, "RCV_Password=");
        settings_text = JobDB.removeIniSubstring(settings_text, "RCVB_TCP_Password=");
        settings_text = JobDB.removeIniSubstring(settings_text, "RCVB_NETHUB_Password=");
        settings_text = JobDB.removeIniSubstring(settings_text, "GPRS_PASSWORD=");
        settings_text = JobDB.removeIniSubstring(settings_text, "WLAN_PASSWORD=");
        return settings_text;
    }

    /**
     * Turns the escaped text back into real line breaks and apostrophes; replace changes every
     * occurrence. For example, "A=1\nB=2" with a literal backslash-n becomes two lines.
     */
    public static String stringToSettingString(String original) {
        original = original.replace("\\n", "\n");
        original = original.replace("\\r", "\r");
        original = original.replace("&#39;", "\'");
        return original;
    }

    /**
     * Real newlines and carriage returns become the two-character text \n and \r, and apostrophes
     * become &#39;. stringToSettingString undoes these three replacements.
     */
    public static String settingStringToString(String original){
        original = original.replace("\n", "\\n");
        original = original.replace("\r", "\\r");
        original = original.replace("\'", "&#39;");
        original = removePasswords(original);
        return original;
    }

    /**
     * Records the receiver, survey and VRS coordinate-system groups of a settings text and
     * remembers their database id for later points. Identical texts share one record, found by
     * comparing the stored string. Nothing happens when there is no database, and the previous id
     * is then kept.
     */
    public void setSurveySettings(String settings_str_src) {
        if (_db != null) {
            settings_str_src = settingStringToString(settings_str_src);
            // Only the [Rover], [Survey] and [CSFromVRS] groups are kept, in that order; a missing
            // group contributes "". Two settings texts that differ only in other groups therefore
            // map to the same record.
            String settings_str = extractSurveySettingGroup(settings_str_src, "[Rover]") +
                    extractSurveySettingGroup(settings_str_src, "[Survey]") +
                    extractSurveySettingGroup(settings_str_src, "[CSFromVRS]");
            boolean source_should_create;
            SurveySettingsDB surveySettingsDB = findSurveySettingsByStr(settings_str);
            source_should_create = surveySettingsDB == null;
            if (source_should_create) {
                long dbid = _db.storeSurveySettingsToDataBase(settings_str);
                surveySettingsDB = new SurveySettingsDB(settings_str, dbid);
                if (getShouldWriteToTextFiles())
                    _text.storeSurveySettingsToTextFile(surveySettingsDB);
            }
            _lastSurveySettingId = surveySettingsDB.dbid;
        }
    }

    /**
     * Creates the default point list, named "Staking List", in the current layer. It goes to
     * memory and the database but is never written to the text files.
     */
    public boolean addFirstPointList() {
        long layerId = getCurrentLayerId();
        Layer layer = findLayerById(layerId);
        VSComplexObject first_list = new VSComplexObject(layer);

        first_list.name = "Staking List";
        first_list.type = VSComplexObject.ComplexObjectType.CO_POINT_LIST;

        boolean return_value = storeComplexObject(first_list, false);
        return return_value;
    }

    /**
     * Removes the layer through the database and returns the database result.
     */
    public boolean deleteLayer(long dbid, boolean delete_all, boolean delete_objects) {
        if(delete_objects)
            getCurrentLayerId();
        boolean return_value = _db.deleteLayer(dbid);
        return return_value;
    }

    /**
     * Media info goes to memory and the database, and to the text files only when text storage is
     * on. The result is the AND of all the writes attempted.
     */
    public boolean storeMedia(MediaFileInfo mediaFileInfo)
    {
        boolean memory_result = _memory.storeMediaToMemory(mediaFileInfo);
        boolean text_result = true;
        if (getShouldWriteToTextFiles())
            text_result = _text.storeMediaToTextFile(mediaFileInfo);
        boolean db_result = _db.storeMediaToDataBase(mediaFileInfo);

        boolean return_value = memory_result && text_result && db_result;

        return return_value;
    }

    /**
     * Stores an RTK base once per GUID. A base whose GUID is already known returns true without
     * storing anything. A missing GUID is built from the base's latitude, longitude and altitude.
     */
    public boolean storeRTKBase(RTKBase rtkBase) {
        if(rtkBase.guid == null)
            rtkBase.guid = new BaseGUID(rtkBase.latitude, rtkBase.longitude, rtkBase.altitude);
        RTKBase rtkBaseExist = findRTKBaseByGUID(rtkBase.guid);
        if(rtkBaseExist != null)
            return true;

        String baseName = rtkBase.name;
        // An empty name becomes base1, and a taken name is replaced by the next free one, for
        // example base1 becoming whatever NameGenerator derives from it that is not yet used.
        if(baseName == null || baseName.length() == 0)
            baseName = "base1";

        RTKBase exist_point = findRTKBaseByName(baseName);
        if(exist_point != null)
            baseName = generateNextRTKBaseName(baseName);

        rtkBase.name = baseName;

        // The base is tagged with the receiver, correction source and settings used last, like the
        // points measured from it.
        rtkBase.survey_gnss_receiver_id = _lastGnssReceiverId;
        rtkBase.correction_source_id = _lastCorrectionSourceId;
        rtkBase.survey_settings_id = _lastSurveySettingId;

        ConvertAndFormat cwf = ConvertAndFormat.getInstance();
        CSGUID refFrame = cwf.getReferenceFrame();
        // The current reference frame is saved as a string, or as "" when none is set.
        if(refFrame != null) {
            String refFrameStr = refFrame.toString();
            rtkBase.referenceFrame = refFrameStr;
        }
        else
        {
            rtkBase.referenceFrame = "";
        }

        boolean memory_result = _memory.storeRTKBaseToMemory(rtkBase);
        boolean text_result = true;
        if (getShouldWriteToTextFiles())
            text_result = _text.storeRTKBaseToTextFile(rtkBase);
        boolean db_result = _db.storeRTKBaseToDataBase(rtkBase);

        updateItemNotification(rtkBase);

        return memory_result && text_result && db_result;
    }

    /**
     * Saves a user antenna into the job. A null antenna or id returns false. The text file is
     * written when text storage is on, but only the database result is returned.
     */
    public boolean storeAntenna(AntennaParameters antenna)
    {
        if(antenna == null || antenna.id == null) return false;
        if (getShouldWriteToTextFiles())
            _text.storeAntennaToTextFile(antenna);
        boolean db_result = _db.storeAntennaToDataBase(antenna);
        return db_result;
    }

    /**
     * The database parses and stores the point first. Only when that gives a point is it added to
     * memory and to the text files; the text write here does not check the text-storage setting.
     */
    public boolean addDesignPointFromString(String point_str) {
        if (point_str == null) return false;
        if (_db != null) {
            DesignPoint designPoint = _db.addDesignPointFromString(point_str);
            if (designPoint != null) {
                if (_memory != null)
                    _memory.storeDesignPointToMemory(designPoint);
                if (_text != null)
                    _text.storeDesignPointToTextFile(designPoint);
                return true;
            }
        }
        return false;
    }

    /**
     * Same as addDesignPointFromString, but the string is parsed by the database's second
     * design-point format.
     */
    public boolean addDesignPointFromString2(String point_str) {
        if (point_str == null) return false;
        if (_db != null) {
            DesignPoint designPoint = _db.addDesignPointFromString2(point_str);
            if (designPoint != null) {
                if (_memory != null)
                    _memory.storeDesignPointToMemory(designPoint);
                if (_text != null)
                    _text.storeDesignPointToTextFile(designPoint);
                return true;
            }
        }
        return false;
    }

    /**
     * Like the design-point version, except that only plain survey points are written to the text
     * file; a parsed trajectory goes to memory only.
     */
    public boolean addSurveyPointFromString(String point_str) {
        if (point_str == null) return false;
        if (_db != null) {
            SurveyObject surveyObject = _db.addSurveyPointFromString(point_str);
            if (surveyObject != null) {
                if (_memory != null)
                    _memory.storeSurveyPointToMemory(surveyObject);
                if (_text != null && surveyObject instanceof SurveyPoint)
                    _text.storeSurveyPointToTextFile((SurveyPoint) surveyObject);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean addToJob(String name, String code, String description, Coordinate coordinate) {
        DesignPoint designPoint = new DesignPoint();
        designPoint.name = name;
        designPoint.code = code;
        designPoint.description = description;
        ConvertAndFormat cwf = ConvertAndFormat.getInstance();
        Coordinate cws_coordinate = coordinate.clone();
        cwf.toCWS(cws_coordinate);
        designPoint.setCoordinates(cws_coordinate);
        return storeDesignPoint(designPoint);
    }

    /**
     * The map passes a map item that is treated as a VSComplexObject; the given coordinate becomes
     * a new vertex appended at the end.
     */
    public void addComplexObjectVertex(ComplexMapItem complexObject, Coordinate point) {
        addComplexObjectVertex((VSComplexObject) complexObject, new VSVertex(point));
    }

    /**
     * Builds the vertex coordinate from the coordinate-system guid string and the three values a,
     * b and h.
     */
    public void addComplexObjectVertex(ComplexMapItem complexObject, String state_plane, double a, double b, double h) {
        VSComplexObject cur = (VSComplexObject)complexObject;
        Coordinate coordinate = new Coordinate(new CSGUID(state_plane), a, b, h);
        addComplexObjectVertex(cur, new VSVertex(coordinate));
    }

    /**
     * A reference vertex has no coordinate of its own and points at a stored point by type and id.
     */
    public void addComplexObjectVertex(ComplexMapItem complexObject, int pointType, long pointId) {
        VSPointReference pr = new VSPointReference(pointType, pointId);
        VSComplexObject cur = (VSComplexObject)complexObject;
        VSVertex vertex = new VSVertex(null);
        vertex.point = pr;
        addComplexObjectVertex(cur, vertex);
    }

    /**
     * Appends the vertex in memory and stores it at its new index, which is the list size minus
     * one after the append. For example, the fourth vertex is stored with index 3. Success means
     * the database returned a positive id; a null object returns false.
     */
    public boolean addComplexObjectVertex(VSComplexObject cur, VSVertex v) {
        if(cur == null)
            return false;

        cur.addVertex(v);
        long index = cur.vertices.size() - 1;
        long dbid = _db.storeComplexObjectVertexToDataBase(v, cur.dbid, (int)index);
        boolean db_result = dbid > 0;
        return db_result;
    }

    /**
     * The colour is changed only when it differs, but the representation is written to the
     * database in both cases.
     */
    public void modifyComplexObject(ComplexMapItem complexObject, int color) {
        VSComplexObject cur = (VSComplexObject)complexObject;
        if (cur.getColor() != color)
            cur.setLineColor(color);
        modifyComplexObjectRepresentation(cur);
    }

    /**
     * Moves the object to another layer. Its representation is cleared first so it is rebuilt for
     * the new layer, then the whole object and its representation are written to the database.
     */
    public void modifyComplexObject(ComplexMapItem complexObject, long layerId) {
        VSComplexObject cur = (VSComplexObject)complexObject;
        Layer layer = findLayerById(layerId);
        cur.clearRepresentation();
        cur.setLayer(layer);
        updateComplexObject(cur.dbid, cur, false);
        modifyComplexObjectRepresentation(cur);
    }

    public boolean modifyComplexObjectRepresentation(VSComplexObject complexObject) {
        return _db.modifyComplexObjectRepresentationInDB(complexObject);
    }

    @Override
    public void modifyComplexObjectVertex(ComplexMapItem complexObject, int vertexNumber, int pointType, long pointId) {
        updateComplexObjectVertice((VSComplexObject)complexObject, vertexNumber, pointType, pointId);
    }

    @Override
    public void modifyComplexObjectVertex(ComplexMapItem complexObject, int vertexNumber, String state_plane, double a, double b, double h) {
        VSComplexObject cur = (VSComplexObject)complexObject;
        // -1 means the last vertex
        updateComplexObjectVertice(cur, vertexNumber == -1 ? cur.vertices.size() - 1 : vertexNumber, state_plane, a, b, h);
    }

    /**
     * Replaces a vertex with a plain coordinate and drops any point reference, so a vertex never
     * holds both. It returns false for an index outside 0 to size-1, and otherwise the database
     * result.
     */
    public boolean updateComplexObjectVertice(VSComplexObject complex_object, int vertexNumber, String state_plane, double a, double b, double h) {
        if (vertexNumber < 0 || vertexNumber >= complex_object.vertices.size()) return false;
        VSVertex vertex = complex_object.vertices.get(vertexNumber);
        vertex.coordinate = new Coordinate(new CSGUID(state_plane), a, b, h);
        vertex.point = null;
        complex_object.vertices.set(vertexNumber, vertex);
        boolean db_result = _db.updateComplexObjectVertexInDataBase(complex_object.dbid, vertexNumber, vertex);
        return db_result;
    }

    /**
     * The opposite of the coordinate version: the vertex is made to reference a stored point, and
     * its own coordinate is cleared.
     */
    public boolean updateComplexObjectVertice(VSComplexObject complex_object, int vertexNumber, int pointType, long pointId) {
        if (vertexNumber < 0 || vertexNumber >= complex_object.vertices.size()) return false;
        VSVertex vertex = complex_object.vertices.get(vertexNumber);
        vertex.point = new VSPointReference(pointType, pointId);
        vertex.coordinate = null;
        boolean db_result = _db.updateComplexObjectVertexInDataBase(complex_object.dbid, vertexNumber, vertex);
        return db_result;
    }

    /**
     * Vertex indexes are positions in the list, so after a removal the whole object is rewritten
     * in the database rather than deleting one row. Out-of-range indexes are ignored.
     */
    public void removeComplexObjectVertex(ComplexMapItem complexObject, int index) {
        VSComplexObject cur = (VSComplexObject)complexObject;
        if(index >=0 && index < cur.vertices.size()) {
            cur.vertices.remove(index);
            updateComplexObject(cur.dbid, cur, true);
        }
    }

    /**
     * A clashing design-point name gets a suffix: P1 becomes P1_2, then P1_3, and so on.
     */
    public void checkDesignPointName(DesignPoint designPoint) {
        if (findDesignPoint(designPoint.name) != null)
            designPoint.name = generateNextDesignPointNameForImport(designPoint.name);
    }

    /**
     * A clashing survey name is replaced by the next free name from NameGenerator.
     */
    public void checkSurveyPointName(SurveyObject surveyObject) {
        if (findSurveyPoint(surveyObject.name) != null)
            surveyObject.name = generateNextPointName(surveyObject.name);
    }

    /**
     * Stores a measured point. It is rejected when the position or coordinate is missing, or when
     * latitude, longitude and altitude are all within 0.001 of zero. For example, (0.0005, 0.0002,
     * 0) is rejected, while (0.0005, 0.0002, 12) is accepted.
     */
    public boolean storeSurveyPoint(SurveyPoint surveyPoint) {
        if (surveyPoint == null) return false;
        if (surveyPoint.position == null) return false;
        Coordinate coordinate = surveyPoint.getCoordinate();
        if (coordinate == null ||
                (Math.abs(coordinate.lat()) < 0.001 &&
                        Math.abs(coordinate.lon()) < 0.001 &&
                        Math.abs(coordinate.alt()) < 0.001)) {
            Log.e("JobDB", "Wrong survey point coordinates!");
            return false;
        }

        checkSurveyPointName(surveyPoint);

        surveyPoint.survey_gnss_receiver_id = _lastGnssReceiverId;
        surveyPoint.survey_correction_source_id = _lastCorrectionSourceId;
        surveyPoint.survey_settings_id = _lastSurveySettingId;
        // The database is written first. If it gives no positive id, the point goes neither to
        // memory nor to the text files.
        long dbid = _db.storeSurveyPointToDataBase(surveyPoint);
        boolean db_result = dbid > 0;
        if (!db_result) return false;

        boolean memory_result = _memory.storeSurveyPointToMemory(surveyPoint);
        boolean text_result = true;
        if (getShouldWriteToTextFiles())
            text_result = _text.storeSurveyPointToTextFile(surveyPoint);

        AntennaParameters antenna = AntennaDB.getInstance().getParametersForAntenna(surveyPoint.antenna_id);
        // A user-defined antenna is copied into the job the first time a point uses it, so the job
        // file carries that antenna's parameters.
        if (antenna != null && antenna.isUserDefined && !_db.isAntennaExist(surveyPoint.antenna_id))
        {
            storeAntenna(antenna);
        }

        updateLastNames(surveyPoint.name);
        updateLastDescriptions(surveyPoint.description);
        setLastPointName(surveyPoint.name);

        // A non-blank feature code is either created as a new code or has its usage counted; a
        // blank code is ignored.
        if(surveyPoint.code != null && surveyPoint.code.trim().length() > 0) {
            FeatureCode code = findCode(surveyPoint.code);
            if(code == null) {
                code = new FeatureCode(surveyPoint.code);
                storeCode(code);
            }
            else
                updateCodeUsage(surveyPoint.code);
        }

        return memory_result && text_result && db_result;
    }

    /**
     * Stores a point taken between regular points. It uses the same coordinate checks as
     * storeSurveyPoint but skips the name check, the antenna and code handling and the recent-name
     * lists, and memory is written before the database.
     */
    public boolean storeIntermediatePoint(SurveyPoint surveyPoint) {
        if (surveyPoint == null) return false;
        if (surveyPoint.position == null) return false;
        Coordinate coordinate = surveyPoint.getCoordinate();
        if (coordinate == null ||
                (Math.abs(coordinate.lat()) < 0.001 &&
                        Math.abs(coordinate.lon()) < 0.001 &&
                        Math.abs(coordinate.alt()) < 0.001)) {
            Log.e("JobDB", "Wrong survey point coordinates!");
            return false;
        }

        surveyPoint.survey_gnss_receiver_id = _lastGnssReceiverId;
        surveyPoint.survey_correction_source_id = _lastCorrectionSourceId;
        surveyPoint.survey_settings_id = _lastSurveySettingId;
        boolean memory_result = _memory.storeIntermediatePointToMemory(surveyPoint);
        boolean text_result = true;
        if (getShouldWriteToTextFiles())
            text_result = _text.storeIntermediatePointToTextFile(surveyPoint);
        long dbid = _db.storeIntermediatePointToDataBase(surveyPoint);
        boolean db_result = dbid > 0;
        return memory_result && text_result && db_result;
    }

    public void updateLastNames(String new_name) {
        _memory.updateLastNames(new_name);
    }

    public void updateLastDescriptions(String new_description) {
        _memory.updateLastDescriptions(new_description);
    }

    /**
     * Begins a trajectory. The name is checked and the last ids are stamped, as for a point.
     * Epochs stored after this, up to storeTrajectoryEnd, belong to this trajectory in all three
     * stores.
     */
    public boolean storeTrajectoryStart(SurveyTrajectory surveyTrajectory) {
        if (surveyTrajectory == null) return false;

        checkSurveyPointName(surveyTrajectory);

        surveyTrajectory.survey_gnss_receiver_id = _lastGnssReceiverId;
        surveyTrajectory.survey_correction_source_id = _lastCorrectionSourceId;
        surveyTrajectory.survey_settings_id = _lastSurveySettingId;

        boolean memory_result = _memory.storeTrajectoryStartToMemory(surveyTrajectory);
        boolean text_result = true;
        if (getShouldWriteToTextFiles())
            text_result = _text.storeTrajectoryStartToTextFile(surveyTrajectory);

        boolean db_result = _db.storeTrajectoryStartToDataBase(surveyTrajectory) > 0;
        updateLastNames(surveyTrajectory.name);
        updateLastDescriptions(surveyTrajectory.description);
        return memory_result && text_result && db_result;
    }

    /**
     * Adds one epoch to the trajectory begun last. A null epoch returns false.
     */
    public boolean storeTrajectoryEpoch(GPSEpoch epoch) {
        if (epoch == null)
            return false;

        boolean memory_result = _memory.storeTrajectoryEpochToMemory(epoch);

        boolean text_result = true;
        if (getShouldWriteToTextFiles())
            text_result = _text.storeTrajectoryEpochToTextFile(epoch);

        boolean db_result =  _db.storeTrajectoryEpochToDataBase(epoch) > 0;
        return memory_result && text_result && db_result;
    }

    /**
     * Batch version: each epoch is written to the text file on its own, ANDing the results, and
     * the whole list goes to the database in one call. It does not call the memory store.
     */
    public boolean storeTrajectoryEpochs(ArrayList<GPSEpoch> epochs) {
        if (epochs == null) return false;

        boolean text_result = true;

        for (GPSEpoch epoch : epochs) {

            if (getShouldWriteToTextFiles())
                text_result &= _text.storeTrajectoryEpochToTextFile(epoch);
        }

        boolean db_result =  _db.storeTrajectoryEpochsToDataBase(epochs);
        return text_result && db_result;
    }

    /**
     * Closes the trajectory begun last in all three stores.
     */
    public boolean storeTrajectoryEnd() {
        boolean memory_result = _memory.storeTrajectoryEndToMemory();

        boolean text_result = true;
        if (getShouldWriteToTextFiles())
            text_result = _text.storeTrajectoryEndToTextFile();

        boolean db_result = _db.storeTrajectoryEndToDataBase();
        return memory_result && text_result && db_result;
    }

    /**
     * Passes the base and the points prepared in memory for its GUID to the database, and returns
     * its count as given by the database. A null base or GUID returns 0. When text storage is on,
     * the whole survey-points file is rewritten afterwards.
     */
    public int vbrtkBase(RTKBase rtkBase, Coordinate fixedCoordinate) {
        if (rtkBase == null || rtkBase.guid == null)
            return 0;

        ArrayList preparedPoints = _memory.vbrtkPreparePoints(rtkBase.guid);
        int result = _db.vbrtkBaseToDataBase(rtkBase, fixedCoordinate, preparedPoints);

        if (getShouldWriteToTextFiles())
            _text.saveSurveyPointsToTextFile(_memory.getSurveyPoints(), _memory.getJobBoundary());

        return result;
    }

    public ArrayList vbrtkPreparePoints(BaseGUID base_guid) {
        return _memory.vbrtkPreparePoints(base_guid);
    }

    /**
     * Switches the job to another coordinate system, with WGS84 used when csf is null. Old .jcs
     * files in the job folder are deleted and the new favorite is stored. When the system really
     * changes, design points, TS points and complex-object vertices are either converted or
     * relabelled. Survey points are not touched here.
     */
    public boolean changeJobCoordinateSystem(CSFavorite csf, boolean convert_coordinates) {
        if (csf == null)
            csf = CSFavorite.WGS84();

        File job_folder = FileFunctions.getJobFolder();
        if (job_folder == null || !job_folder.exists()) return false;

        for (File file : FileFunctions.listFiles(job_folder))
            if (file != null && file.getName().toLowerCase().endsWith(".jcs"))
                FileFunctions.deleteFile(file);

        storeCoordinateSystemFavorite(csf);

        if (_memory == null) return false;

        ConvertAndFormat cwf = ConvertAndFormat.getInstance();
        CSGUID old_csid = _job_settings._csid;
        // Each coordinate is changed on a clone. With convert_coordinates it is converted to WGS84
        // and then to the new system, and counts as changed only if both steps succeed. Otherwise
        // only coordinates tagged with the old system are relabelled. Only changed items are
        // written back.
        if (!old_csid.equals(csf.csid)) {
            // either convert the coordinates to the new system or only relabel those stored in the old one
            for (DesignPoint point : (ArrayList<DesignPoint>) _memory._design_points) {
                if (point == null) continue;
                Coordinate coord = point.getCoordinateClone();
                if (coord == null) continue;
                boolean changed;
                if (convert_coordinates)
                    changed = cwf.toWGS84(coord) && cwf.convertTo(coord, csf.csid);
                else if (coord.csid.equals(old_csid)) {
                    coord.csid = csf.csid;
                    changed = true;
                }
                else
                    changed = false;
                if (_db != null && changed) {
                    point.setCoordinates(coord);
                    _db.updateDesignPointInDataBase(point.name, point);
                }
            }

            for (TSPoint point : (ArrayList<TSPoint>) _memory._ts_points) {
                if (point == null) continue;
                Coordinate coord = point.getCoordinateClone();
                if (coord == null) continue;
                boolean changed;
                if (convert_coordinates)
                    changed = cwf.toWGS84(coord) && cwf.convertTo(coord, csf.csid);
                else if (coord.csid.equals(old_csid)) {
                    coord.csid = csf.csid;
                    changed = true;
                }
                else
                    changed = false;
                if (_db != null && changed) {
                    point.setCoordinates(coord);
                    _db.updateTSPointInDataBase(point.name, point);
                }
            }

            for (VSComplexObject complexObject : (ArrayList<VSComplexObject>) _memory._complex_objects) {
                for (VSVertex vertex : complexObject.vertices) {
                    Coordinate coord = vertex.getCoordinateClone();
                    if (coord == null) continue;
                    boolean changed;
                    if (convert_coordinates)
                        changed = cwf.toWGS84(coord) && cwf.convertTo(coord, csf.csid);
                    else if (coord.csid.equals(old_csid)) {
                        coord.csid = csf.csid;
                        changed = true;
                    }
                    else
                        changed = false;
                    if (_db != null && changed) {
                        vertex.coordinate = coord;
                        _db.updateComplexObjectVertexInDataBase(complexObject.dbid, (int)vertex.complex_object_index, vertex);
                    }
                }
            }
        }

        // The working system and the settings are updated after the loops, so during the loops the
        // settings still hold the old system.
        cwf.setCWS(csf.csid);
        _job_settings._csid = csf.csid;
        saveJobSettings();
        return true;
    }

    /**
     * Relabels to new_csid every design point, TS point and vertex whose coordinate is tagged with
     * the old job system. Values are not converted, and the coordinates are changed in place. It
     * returns false only when there is no memory store.
     */
    public boolean updateCoordinateSystem(CSGUID new_csid) {
        CSGUID old_csid = _job_settings._csid;
        if (_db != null) {
            _job_settings._shouldStoreToTextFiles = _db.getShouldWriteTextFiles();
            _job_settings._csid = new_csid;
            _db.storeJobSettingsToDataBase(_job_settings);
        }

        if (_memory == null) return false;
        boolean set_cws_result = true;

        ConvertAndFormat.getInstance();

        ArrayList<DesignPoint> design_points = _memory._design_points;
        for (DesignPoint point : design_points) {
            Coordinate coord = point.getCoordinate();
            if (coord == null || coord.csid == null) continue;
            if (coord.csid.equals(old_csid)) {
                coord.csid = new_csid;
                if (_db != null) _db.updateDesignPointInDataBase(point.name, point);
            }
        }

        ArrayList<TSPoint> ts_points = _memory._ts_points;
        for (TSPoint point : ts_points) {
            Coordinate coord = point.getCoordinate();
            if (coord == null || coord.csid == null) continue;
            if (coord.csid.equals(old_csid)) {
                coord.csid = new_csid;
                if (_db != null) _db.updateTSPointInDataBase(point.name, point);
            }
        }

        ArrayList<VSComplexObject> complex_objects = _memory._complex_objects;
        for(VSComplexObject complexObject : complex_objects) {
            for(VSVertex vertex : complexObject.vertices) {
                if (vertex.coordinate == null || vertex.coordinate.csid == null) continue;
                if (vertex.coordinate.csid.equals(old_csid)) {
                    vertex.coordinate.csid = new_csid;
                    if (_db != null) _db.updateComplexObjectVertexInDataBase(complexObject.dbid, (int)vertex.complex_object_index, vertex);

                }
            }
        }

        return set_cws_result;
    }

    /**
     * Both stores are always tried, since the text result is taken before the database call, and
     * the result is true only if both succeed.
     */
    public boolean deleteCoordinateSystemFavorite(CSGUID csid) {
        boolean return_value_text = _text.deleteCoordinateSystemFavorite(csid);
        boolean return_value_db = _db.deleteCoordinateSystemFavorite(csid);
        boolean return_value = return_value_text && return_value_db;
        return return_value;
    }

    /**
     * As with deletion, the favorite is written to both stores and both results must be true.
     */
    public boolean storeCoordinateSystemFavorite(CSFavorite csf) {
        boolean return_value_text = _text.storeCoordinateSystemFavorite(csf);
        boolean return_value_db = _db.storeCoordinateSystemFavorite(csf);
        boolean return_value = return_value_text && return_value_db;
        return return_value;
    }

    /**
     * Stores a design point under a name free of clashes. A null point or coordinate returns
     * false. The map observer is told about the new item.
     */
    public boolean storeDesignPoint(DesignPoint designPoint) {
        if(designPoint != null) {
            Coordinate coordinate = designPoint.getCoordinate();
            if(coordinate == null)
                return false;

            checkDesignPointName(designPoint);

            boolean memory_result = _memory.storeDesignPointToMemory(designPoint);
            boolean text_result = true;
            if (getShouldWriteToTextFiles())
                text_result = _text.storeDesignPointToTextFile(designPoint);
            boolean db_result = _db.storeDesignPointToDataBase(designPoint) > 0;
            _isDesignPointChanged = false;

            updateItemNotification(designPoint);

            boolean return_value = memory_result && text_result && db_result;
            return return_value;
        }
        return false;
    }

    /**
     * A station is kept in the same memory list as TS points. It records the last receiver id as
     * its total-station id.
     */
    public boolean storeTSStation(TSStation  tsStation) {
        if (tsStation == null) return false;

        Coordinate coordinate = tsStation.getCoordinate();
        if(coordinate == null)
            return false;
        
        tsStation.total_station_id = _lastGnssReceiverId;
        tsStation.survey_correction_source_id = _lastCorrectionSourceId;
        tsStation.survey_settings_id = _lastSurveySettingId;

        _isTSStationChanged = false;
        boolean memory_result = _memory.storeTSPointToMemory(tsStation);
        boolean text_result = true;
        if (getShouldWriteToTextFiles())
            text_result = _text.storeTSStationToTextFile(tsStation);
        boolean db_result = _db.storeTSStationToDataBase(tsStation) > 0;
        boolean return_value = memory_result && text_result && db_result;
        return return_value;
    }

    /**
     * Same pattern as storeTSStation, but for a measured TS point.
     */
    public boolean storeTSPoint(TSPoint tsPoint) {
        if(tsPoint == null) return false;

        Coordinate coordinate = tsPoint.getCoordinate();
        if(coordinate == null)
            return false;

        _isTSPointChanged = false;

        tsPoint.total_station_id = _lastGnssReceiverId;
        tsPoint.survey_correction_source_id = _lastCorrectionSourceId;
        tsPoint.survey_settings_id = _lastSurveySettingId;

        boolean memory_result = _memory.storeTSPointToMemory(tsPoint);
        boolean text_result = true;
        if (getShouldWriteToTextFiles())
            text_result = _text.storeTSPointToTextFile(tsPoint);
        boolean db_result = _db.storeTSPointToDataBase(tsPoint) > 0;
        boolean return_value = memory_result && text_result && db_result;
        return return_value;
    }

    /**
     * Text output here follows the argument, not the job's text-storage setting. Every caller in
     * this class passes false.
     */
    public boolean storeComplexObject(VSComplexObject complexObject, boolean store_to_text_files) {
        if(complexObject == null)
            return false;

        boolean memory_result = _memory.storeComplexObjectToMemory(complexObject);
        boolean text_result = true;
        if (store_to_text_files)
            text_result = _text.storeComplexObjectToTextFile(complexObject);
        boolean db_result = _db.storeComplexObjectToDataBase(complexObject) > 0;
        boolean return_value = memory_result && text_result && db_result;
        return return_value;
    }

    /**
     * The object is updated in memory and then in the database under its old id. The method
     * returns true whenever the id is positive and the object is non-null, whatever the stores
     * report.
     */
    public boolean updateComplexObject(long oldDbId, final VSComplexObject complexObject, boolean db_only) {
        if(oldDbId <= 0) return false;
        if(complexObject == null) return false;
        _memory.updateComplexObjectInMemory(oldDbId, complexObject);
        _db.updateComplexObjectInDataBase(oldDbId, complexObject, db_only);

        return true;
    }

    /**
     * The observer is held weakly, so one that has been collected is skipped without error.
     */
    public void updateItemNotification(MapItem item) {
        Object observer = (weakObserver != null)? weakObserver.get() : null;
        if(observer != null)
            ((JobDbObserver)observer).updateDbItem(item);
    }

    /**
     * The database is updated only after the memory update has found the point under its old name.
     * The method returns the memory result.
     */
    public boolean updateDesignPoint(String oldName, DesignPoint designPoint) {
        if (oldName != null && designPoint != null) {
            boolean memory_result = _memory.updateDesignPointInMemory(oldName, designPoint);
            if(memory_result) _db.updateDesignPointInDataBase(oldName, designPoint);

            _isDesignPointChanged = _isDesignPointChanged && memory_result;
            updateItemNotification(designPoint);
            return memory_result;
        }
        return false;
    }

    /**
     * Unlike the other update methods, the database is updated whatever the memory result, and the
     * method returns true for any non-null arguments.
     */
    public boolean updateTSPoint(String oldName, TSPoint tsPoint) {
        if (oldName != null && tsPoint != null) {
            _isTSPointChanged = _memory.updateTSPointInMemory(oldName, tsPoint);

            _db.updateTSPointInDataBase(oldName, tsPoint);
            return true;
        }
        return false;
    }

    /**
     * A positive old id is required, and the database is updated only when memory found the base.
     */
    public boolean updateRTKBase(long oldDbId, RTKBase rtkBase) {
        if (oldDbId <= 0) return false;

        boolean memory_result = _memory.updateRTKBaseInMemory(oldDbId, rtkBase);
        if(memory_result) _db.updateRTKBaseInDataBase(oldDbId, rtkBase);

        return memory_result;
    }

    /**
     * Points and trajectories share one memory list, so the database update is chosen by the
     * object's type.
     */
    public boolean updateSurveyPoint(String oldName, SurveyObject surveyObject) {
        if (oldName != null && surveyObject != null) {
            boolean memory_result = _memory.updateSurveyPointInMemory(oldName, surveyObject);
            if(memory_result) {
                if (surveyObject.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
                    SurveyPoint surveyPoint = (SurveyPoint) surveyObject;
                    _db.updateSurveyPointInDataBase(oldName, surveyPoint);
                } else if (surveyObject.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
                    SurveyTrajectory surveyTrajectory = (SurveyTrajectory) surveyObject;
                    _db.updateSurveyTrajectoryInDataBase(oldName, surveyTrajectory);
                }
            }

            updateItemNotification(surveyObject);
            _isPointChanged = _isPointChanged && memory_result;
            return memory_result;
        }
        return false;
    }

    public boolean updateSurveyTrajectory(String oldName, SurveyTrajectory surveyTrajectory) {
        if (oldName != null && surveyTrajectory != null) {
            boolean memory_result = _memory.updateSurveyTrajectoryInMemory(oldName, surveyTrajectory);
            if(memory_result) _db.updateSurveyTrajectoryInDataBase(oldName, surveyTrajectory);

            updateItemNotification(surveyTrajectory);
            _isPointChanged = _isPointChanged && memory_result;
            return memory_result;
        }
        return false;
    }

    /**
     * Links a trajectory to a base in all three stores; the text file is used only when text
     * storage is on.
     */
    public boolean updateTrajectoryRTKBase(SurveyTrajectory surveyTrajectory, RTKBase rtkBase)
    {
        boolean memory_result = _memory.updateTrajectoryRTKBaseInMemory(surveyTrajectory, rtkBase);
        boolean text_result = true;
        if (getShouldWriteToTextFiles())
            text_result = _text.updateTrajectoryRTKBaseInTextFile(surveyTrajectory, rtkBase);
        boolean db_result = _db.updateTrajectoryRTKBaseInDataBase(surveyTrajectory, rtkBase);
        return memory_result && text_result && db_result;
    }

    /**
     * The object is created in the current layer and is not written to the text files. The type
     * number is turned into a ComplexObjectType by int2ComplexObjectType.
     */
    public ComplexMapItem addComplexObject(String name, String code, String comment, long layerId, int type) {
        long layer_id = getCurrentLayerId();
        Layer layer = findLayerById(layer_id);
        VSComplexObject complexObject = new VSComplexObject(layer);
        complexObject.name = name;
        complexObject.code = code;
        complexObject.comment = comment;
        complexObject.type = VSComplexObject.int2ComplexObjectType(type);
        storeComplexObject (complexObject, false);
        return complexObject;
    }

    /**
     * A text label is a complex object whose name is the text and whose line width holds the font
     * size.
     */
    public ComplexMapItem addTextComplexObject(String text, float fontSize, int fontStyle) {
        long layer_id = getCurrentLayerId();
        Layer layer = findLayerById(layer_id);
        VSComplexObject complexObject = new VSComplexObject(layer);
        complexObject.name = text;
        complexObject.code = "";
        complexObject.comment = "";
        complexObject.setLineWidth(fontSize);
        complexObject.type = VSComplexObject.ComplexObjectType.CO_TEXT;
        storeComplexObject (complexObject, false);
        return complexObject;
    }

    public void removeComplexObject(ComplexMapItem complexObject)
    {
        VSComplexObject cr = (VSComplexObject)complexObject;
        deleteComplexObject(cr);
    }

    public void removeComplexNotification(ComplexMapItem co) {
        Object observer = (weakObserver != null)? weakObserver.get() : null;
        if(observer != null)
            ((JobDbObserver)observer).removeDbComplex(co);
    }

    /**
     * Only one observer is kept, and a later call replaces it. The weak reference means this
     * object does not keep a closed map alive, and passing null clears it.
     */
    public void registerObserver(JobDbObserver observer) {
        if(observer != null)
            weakObserver = new WeakReference<JobDbObserver>(observer);
        else
            weakObserver = null;
    }

    public WeakReference weakObserver;

    public JobDbObserver getObserver() {
        return (weakObserver != null ? (JobDbObserver)weakObserver.get() : null);
    }

    /**
     * An id of 0 means the object was never stored, so there is nothing to delete. The text
     * deletion always runs, but its result is not counted.
     */
    public boolean deleteComplexObject(VSComplexObject complex_object) {
        if(complex_object == null || complex_object.dbid == 0)
            return false;

        boolean memory_result = _memory.deleteComplexObjectInMemory(complex_object);
        _text.deleteComplexObjectInTextFile(complex_object);
        boolean db_result = _db.deleteComplexObjectInDataBase(complex_object);

        removeComplexNotification(complex_object);
        boolean return_value = memory_result && db_result;
        return return_value;
    }

    /**
     * The text file is touched only when text storage is on. The observer is told to drop the
     * item.
     */
    public boolean deleteRTKBase(RTKBase rtkBase)
    {
        if(rtkBase == null) return false;
        boolean memory_result = _memory.deleteRTKBaseInMemory(rtkBase);
        boolean text_result = true;
        if (_job_settings._shouldStoreToTextFiles)
            text_result = _text.deleteRTKBaseInTextFile(rtkBase);
        boolean db_result = _db.deleteRTKBaseInDataBase(rtkBase);
        removeItemNotification(rtkBase);
        boolean return_value = memory_result && text_result && db_result;
        return return_value;
    }

    /**
     * The TS text file is rewritten in full from the list that remains in memory, instead of
     * removing one entry.
     */
    public boolean deleteTSPoint(TSPoint tsPoint) {
        if(tsPoint == null || tsPoint.name == null) return false;
        boolean memory_result = _memory.deleteTSPointInMemory(tsPoint);
        if (_job_settings._shouldStoreToTextFiles)
            _text.saveTSPointsToTextFile(_memory.getTSPoints(), _memory._ts_boundary);
        boolean db_result = _db.deleteTSPointInDataBase(tsPoint);
        removeItemNotification(tsPoint);
        boolean return_value = memory_result && db_result;
        return return_value;
    }

    /**
     * Removes the point from memory and the database only. The text file is not changed here.
     */
    public boolean deleteDesignPoint(DesignPoint designPoint) {
        System.currentTimeMillis();
        if(designPoint == null || designPoint.name == null) return false;
        boolean memory_result = _memory.deleteDesignPointInMemory(designPoint);
        boolean db_result = _db.deleteDesignPointInDataBase(designPoint);
        removeItemNotification(designPoint);
        boolean return_value = memory_result && db_result;
        return return_value;
    }

    public void removeItemNotification(MapItem item) {
        Object observer = (weakObserver != null)? weakObserver.get() : null;
        if(observer != null)
            ((JobDbObserver)observer).removeDbItem(item);
    }

    /**
     * Clears design points in all three stores, including the text file whatever the text-storage
     * setting.
     */
    public boolean deleteAllDesignPoints()
    {
        boolean memory_result = _memory.deleteAllDesignPointsInMemory();
        boolean text_result = _text.deleteAllDesignPointsInTextFile();
        boolean db_result = _db.deleteAllDesignPointsInDataBase();
        boolean return_value = memory_result && text_result && db_result;
        return return_value;
    }

    /**
     * The text deletion always runs, but only the memory and database results decide the return
     * value.
     */
    public boolean deleteSurveyPoint(SurveyObject object) {
        if(object == null || object.name == null) return false;
        boolean memory_result = _memory.deleteSurveyPointInMemory(object);
        _text.deleteSurveyPointInTextFile(object);
        boolean db_result = _db.deleteSurveyPointInDataBase(object);
        removeItemNotification(object);
        boolean return_value = memory_result && db_result;
        return return_value;
    }

    public boolean deleteSurveyTrajectory(SurveyTrajectory surveyTrajectory)
    {
        if(surveyTrajectory == null || surveyTrajectory.name == null) return false;
        boolean memory_result = _memory.deleteSurveyTrajectoryInMemory(surveyTrajectory);
        _text.deleteSurveyTrajectoryInTextFile(surveyTrajectory);
        boolean db_result = _db.deleteSurveyTrajectoryInDataBase(surveyTrajectory);
        removeItemNotification(surveyTrajectory);
        boolean return_value = memory_result && db_result;
        return return_value;
    }

    public DesignPoint findDesignPoint(String name) {
        if(name == null)return null;
        return _memory.findDesignPoint(name);
    }

    public SurveyObject findSurveyPoint(String name) {
        if(name == null) return null;
        return _memory.findSurveyPoint(name);
    }

    /**
     * A hybrid RTK file is matched first by its name without extension and then by its full name.
     * For example, base.tps is tried as base and then as base.tps.
     */
    public SurveyObject findSurveyPointByHybridRTKFilename(String name) {
        if(name == null) return null;
        String stripped_name = stripExtension(name);
        SurveyObject so_0 = _memory.findSurveyPointByHybridRTKFilename(stripped_name);
        if(so_0 != null)
            return so_0;
        return _memory.findSurveyPointByHybridRTKFilename(name);
    }

    public TSPoint findTSPoint(String name) {
        if(name == null) return null;
        return _memory.findTSPoint(name);
    }

    /**
     * Looks up a station in memory by its three coordinate values.
     */
    public TSStation findTSStationByCoordinate(double lat, double lon, double alt) {
        return _memory.findTSStationByCoordinate(lat, lon, alt);
    }

    public VSComplexObject findComplexObjectById(long dbid) {
        return _memory.findComplexObjectById(dbid);
    }

    /**
     * Stores CoGo data in memory and the database, and in the text files when text storage is on.
     */
    public boolean storeCoGo(CoGoData cogoData) {
        if (cogoData == null)
            return false;

        boolean memory_result = _memory.storeCoGoToMemory(cogoData);
        boolean text_result = true;
        if (getShouldWriteToTextFiles())
            text_result = _text.storeCoGoToTextFile(cogoData);

        boolean db_result = _db.storeCoGoToDataBase(cogoData);
        boolean return_value = memory_result && text_result && db_result;
        return return_value;
    }

    /**
     * The database is written first, but memory and text are written even if it fails. The code's
     * id therefore comes from the database before the code enters the memory list.
     */
    public boolean storeCode(FeatureCode code) {
        if (code == null || code.name == null)
            return false;

        long dbid = _db.storeCodeToDataBase(code);
        boolean db_result = dbid > 0;

        boolean memory_result = _memory.storeCodeToMemory(code);
        boolean text_result = true;
        if (getShouldWriteToTextFiles())
            text_result = _text.storeCodeToTextFile(code);
        boolean return_value = memory_result && text_result && db_result;
        return return_value;
    }

    /**
     * Memory is updated first, and the code then looked up there is what the database update
     * receives.
     */
    public boolean updateCodeUsage(String name) {
        if (name == null)
            return false;

        boolean memory_result = _memory.updateCodeUsageToMemory(name);

        boolean text_result = true;
        if (getShouldWriteToTextFiles())
            text_result = _text.updateCodeUsageToTextFile(name);
        FeatureCode code = findCode(name);
        boolean rtn = _db.updateCodeUsageToDataBase(code);
        boolean return_value = memory_result && text_result && rtn;
        return return_value;
    }

    /**
     * Clears all codes in all three stores, including the text file whatever the setting.
     */
    public boolean deleteAllCodes()
    {
        boolean memory_result = _memory.deleteAllCodesInMemory();
        boolean text_result = _text.deleteAllCodesInTextFile();
        boolean db_result = _db.deleteAllCodesInDataBase();
        boolean return_value = memory_result && text_result && db_result;
        return return_value;
    }

    /**
     * Null or blank names are rejected before anything is removed.
     */
    public boolean deleteCode(FeatureCode code) {
        if (code == null || code.name == null || code.name.trim().length() == 0)
            return false;

        boolean memory_result = _memory.deleteCodeInMemory(code.name);
        boolean text_result = true;
        if (getShouldWriteToTextFiles())
            text_result = _text.deleteCodeInTextFile(code.name);
        boolean db_result = _db.deleteCodeInDataBase(code);
        boolean return_value = memory_result && text_result && db_result;
        return return_value;
    }

    /**
     * Renames or edits a code under its old name in every store. The new name must not be blank.
     */
    public boolean updateCode(String old_name, FeatureCode code) {
        if (old_name == null || code == null || code.name == null || code.name.trim().length() == 0)
            return false;

        boolean memory_result = _memory.updateCodeInMemory(old_name, code);
        boolean text_result = true;
        if (getShouldWriteToTextFiles())
            text_result = _text.updateCodeInTextFile(old_name, code);
        boolean db_result = _db.updateCodeInDataBase(old_name, code);
        boolean return_value = memory_result && text_result && db_result;
        return return_value;
    }

    public FeatureCode findCode(String name) {
        return _memory.findCode(name);
    }

    public FeatureCode findCodeByNumber(int number) {
        return _memory.findCodeByNumber(number);
    }

    public int getNumberObjectsInLayer(long layerId) {
        return _memory.getNumberObjectsInLayer(layerId);
    }

    /**
     * The lookup string is escaped with settingStringToString first, the same form
     * setCorrectionSource writes into the database.
     */
    public CorrectionSourceDB findCorrectionSourceByStr(String correction_str) {
        return _db.findCorrectionSourceByStr(settingStringToString(correction_str));
    }

    public CorrectionSourceDB findCorrectionSourceByDbid(long dbid) {

        return _db.findCorrectionSourceByDbid(dbid);
    }

    public SurveySettingsDB findSurveySettingsByStr(String settings_str) {
        return _db.findSurveySettingsByStr(settings_str);
    }

    public SurveySettingsDB findSurveySettingsByDbid(long dbid) {
        return _db.findSurveySettingsByDbid(dbid);
    }

    public ReceiverInfo findGnssReceiverByDbid(long dbid) {
        if (_db != null)
            return _db.findGnssReceiverByDbid(dbid);
        return null;
    }

    public ReceiverInfo findGnssReceiverByReceiverId(String receiver_id) {
        if (_db != null)
            return _db.findGnssReceiverByReceiverId(receiver_id);
        return null;
    }

    /**
     * Returns the receiver recorded last, looked up by its database id.
     */
    public ReceiverInfo getLastReceiverInfo() {
        if (_db != null)
            return _db.getLastReceiverInfoFromDataBase(_lastGnssReceiverId);
        return null;
    }

    /**
     * Marks the receiver as rover or base, stores it once per receiver Id and remembers its
     * database id for the next points. When it already exists, the stored record, with its dbid,
     * is used instead.
     */
    public void setReceiverInfo(ReceiverInfo receiverInfo, boolean isRover) {
        receiverInfo.isRover = isRover;
        if (_db != null) {
            ReceiverInfo existing_receiver = findGnssReceiverByReceiverId(receiverInfo.Id);
            if (existing_receiver == null) {
                receiverInfo.dbid = _db.storeGnssReceiverToDataBase(receiverInfo, isRover);
                if (getShouldWriteToTextFiles())
                    _text.storeGnssReceiverToTextFile(receiverInfo);
            }
            else
                receiverInfo = existing_receiver;
            _lastGnssReceiverId = receiverInfo.dbid;
        }
    }

    /**
     * Like setSurveySettings: identical correction-source texts share one record, and its id is
     * remembered for the next points. Without a database, the previous id stays.
     */
    public void setCorrectionSource(String correction_source) {
        correction_source = settingStringToString(correction_source);
        CorrectionSourceDB correctionSourceDB;
        if (_db != null) {
            boolean source_should_create = true;
            correctionSourceDB = findCorrectionSourceByStr(correction_source);
            source_should_create = correctionSourceDB == null;

            if (source_should_create) {
                long dbid = _db.storeCorrectionSourceToDataBase(correction_source);
                correctionSourceDB = new CorrectionSourceDB(correction_source, dbid);
                if (getShouldWriteToTextFiles())
                    _text.storeCorrectionSourceToTextFile(correctionSourceDB);
            }
            _lastCorrectionSourceId = correctionSourceDB.dbid;
        }
    }

    public void setNoCorrectionSource() {
        _lastCorrectionSourceId = 0;
    }

    /**
     * The flag is passed to both the database and the text mirror when they exist.
     */
    public void setStoreGNSSVectorsToLogFile(boolean store_vectors) {
        if(_db != null)
            _db.setStoreGNSSVectorsToLogFile(store_vectors);

        if (_text != null)
            _text.setStoreGNSSVectorsToLogFile(store_vectors);
    }

    /**
     * Same forwarding as for the vector flag, and empty settings are created first if needed.
     */
    public void setStoreGNSSAccuracyToLogFile(boolean store_vectors) {
        if (_job_settings == null) _job_settings = new JobSettings();
        if(_db != null)
            _db.setStoreGNSSAccuracyToLogFile(store_vectors);

        if (_text != null)
            _text.setStoreGNSSAccuracyToLogFile(store_vectors);
    }

    public boolean getStoreGNSSVectorsToLogFile() {
        if(_db != null)
            _db.getStoreGNSSVectorsToLogFile();
        return true;
    }

    public boolean getStoreGNSSAccuracyToLogFile() {
        if(_db != null)
            _db.getStoreGNSSAccuracyToLogFile();
        return true;
    }

    /**
     * The setting lives only in the database.
     */
    public void setShouldRecallRoad(boolean recall) {
        if(_db != null)
            _db.setShouldRecallRoad(recall);
    }

    public boolean getShouldRecallRoad() {
        if(_db != null)
            _db.getShouldRecallRoad();
        return true;
    }

    public void setControllerInfo(ControllerInfo controllerInfo) {
        if (_db != null) {
            _db.setControllerInfoToDataBase(controllerInfo);
        }
    }

    /**
     * Returns null without a database.
     */
    public ControllerInfo getControllerInfo() {
        if (_db != null) {
            ControllerInfo controller_info = _db.getControllerInfoFromDataBase();
            return controller_info;
        }
        return null;
    }

    /**
     * Reads the ro.serialno property through the hidden SystemProperties class by reflection. Any
     * failure, such as the class or method being unavailable, gives null.
     */
    public String getControllerSN() {
        String finalSerial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            finalSerial = (String) c.getMethod("get", String.class).invoke(c, "ro.serialno");
        } catch (Exception ignored) {

        }
        return finalSerial;
    }

    /**
     * Controller details are written only for a job that has none. The first device to open a job
     * therefore stays recorded, and later opens on other devices change nothing.
     */
    public void setControllerInfoToJob() {
        ControllerInfo controllerInfo = getControllerInfo();
        if (controllerInfo == null) {
            controllerInfo = new ControllerInfo();
            String controllerSN = getControllerSN();
            if (controllerSN == null) {
                // A null serial is stored as Unknown.
                controllerSN = "Unknown";
            }
            controllerInfo.controllerSN = controllerSN;

            controllerInfo.controllerManufacturer = Build.MANUFACTURER;
            controllerInfo.controllerProduct = Build.PRODUCT;
            controllerInfo.controllerBrand = Build.BRAND;

            controllerInfo.controllerDevice = Build.DEVICE;
            controllerInfo.controllerDeviceId = Build.ID;
            controllerInfo.controllerModel = Build.MODEL;
            controllerInfo.controllerDeviceSn = Build.SERIAL;
            controllerInfo.controllerDeviceReadableId = Build.DISPLAY;

            controllerInfo.controllerVersionInt = "" + Build.VERSION.SDK_INT;
            controllerInfo.controllerVersion = Build.VERSION.RELEASE;

            setControllerInfo(controllerInfo);
        }
    }

    /**
     * Marks the design-side and survey-side points of a stakeout record as staked out in memory. A
     * design side without a data source is looked up among design points, and a survey side
     * without one among survey points. Names that are not found are skipped.
     */
    public void setSurveyAndDesignStakeoutFlags(StakeoutInfo stakeoutInfo) {
        DesignPoint design_point;
        SurveyObject survey_point;
        TSPoint ts_point;

        if (stakeoutInfo.design.dataSource != null)
            switch (stakeoutInfo.design.dataSource.type) {
                case DESIGN:
                    design_point = findDesignPoint(stakeoutInfo.design.name);
                    if(design_point != null)
                        design_point.isStakedOut = true;
                    break;
                case SURVEY:
                    survey_point = findSurveyPoint(stakeoutInfo.design.name);
                    if(survey_point != null)
                        survey_point.isStakedOut = true;
                    break;
                case TS:
                    ts_point = findTSPoint(stakeoutInfo.design.name);
                    if(ts_point != null)
                        ts_point.isStakedOut = true;
                    break;
                default:
                    break;
            }
        else
        {
            design_point = findDesignPoint(stakeoutInfo.design.name);
            if(design_point != null)
                design_point.isStakedOut = true;
        }

        if (stakeoutInfo.survey.dataSource != null)
            switch (stakeoutInfo.survey.dataSource.type) {
                case SURVEY:
                    survey_point = findSurveyPoint(stakeoutInfo.survey.name);
                    if(survey_point != null)
                        survey_point.isStakedOut = true;
                    break;
                case TS:
                    ts_point = findTSPoint(stakeoutInfo.survey.name);
                    if(ts_point != null)
                        ts_point.isStakedOut = true;
                    break;
                default:
                    break;
            }
        else
        {
            survey_point = findSurveyPoint(stakeoutInfo.survey.name);
            if(survey_point != null)
                survey_point.isStakedOut = true;
        }
    }

    /**
     * Both sides of the record are required. The flags are set in memory first, then the record
     * goes to the text file when enabled and to the database.
     */
    public boolean storeStakeout(StakeoutInfo stakeoutInfo) {
        if (stakeoutInfo == null || stakeoutInfo.survey == null || stakeoutInfo.design == null)
            return false;

        setSurveyAndDesignStakeoutFlags(stakeoutInfo);

        boolean text_result = true;
        if (getShouldWriteToTextFiles())
            text_result = _text.storeStakeoutToTextFile(stakeoutInfo);

        boolean db_result = _db.storeStakeoutToDataBase(stakeoutInfo) > 0;

        boolean return_value = text_result && db_result;
        return return_value;
    }

    /**
     * Drops the current triangles by replacing them with an empty set.
     */
    public void clearSurfaceTriangles() {
        _surface_triangles = new SurfaceTriangles();
    }

    /**
     * Returns a callback object through which contouring code adds isolines and triangles to the
     * job, and removes them, as complex objects in the current layer. Coordinates are taken to be
     * in the current working system.
     */
    public IIsolines getIIsolines() {
        final IIsolines iIsolines = new IIsolines() {
            @Override
            public boolean addContours(Enumeration enumeration) {
                int colors[] = {Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.DKGRAY, Color.RED, Color.MAGENTA, Color.YELLOW, Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY};
                int color_index = 0;
                ConvertAndFormat cwf = ConvertAndFormat.getInstance();
                CSGUID cwsGuid = cwf.getCWS().csid;

                long layerId = getCurrentLayerId();
                Layer layer = findLayerById(layerId);

                while (enumeration.hasMoreElements()) {
                    Contour ctr = (Contour) enumeration.nextElement();
                    double elevation = ctr.getElevation();
                    double[][] arr;
                    arr = ctr.getPoints();
                    VSComplexObject contour = new VSComplexObject(layer);
                    contour.name = cwf.coordinateToString(elevation);
                    contour.code = "ISOLINE";
                    contour.vertices = new ArrayList<VSVertex>();
                    contour.setLineColor(colors[color_index]);
                    int polygon_size = arr.length;
                    // Advancing modulo 12 keeps the index inside the colour array for any number
                    // of contours.
                    color_index = (1 + color_index) % 12;
                    for (int index = 0; index < polygon_size; index++) {
                        Coordinate coord = new Coordinate(cwsGuid, arr[index][0], arr[index][1], elevation);
                        VSVertex vertex = new VSVertex(coord);
                        vertex.complex_object_id = contour.dbid;
                        vertex.complex_object_index = index;
                        contour.addVertex(vertex);
                    }
                    // store the contours
                    storeComplexObject(contour, false);
                }
                return true;
            }

            @Override
            public boolean addTriangles(Double[] tris) {
                ConvertAndFormat cwf = ConvertAndFormat.getInstance();
                CSGUID cwsGuid = cwf.getCWS().csid;

                long layerId = getCurrentLayerId();
                Layer layer = findLayerById(layerId);

                int numtris = tris.length / 9;
                int cur = 0;

                for (int i = 0; i < numtris; i++) {

                    // create the triangle
                    VSComplexObject triangle = new VSComplexObject(layer);
                    triangle.name = "" + (i + 1);
                    triangle.code = "TRIANGLE";
                    triangle.vertices = new ArrayList<VSVertex>();

                    // add vertices
                    Coordinate coord = new Coordinate(cwsGuid, tris[cur + 0], tris[cur + 1], tris[cur + 2]);
                    VSVertex vertex = new VSVertex(coord);
                    vertex.complex_object_id = triangle.dbid;
                    vertex.complex_object_index = 0;
                    triangle.vertices.add(vertex);

                    // add vertices
                    coord = new Coordinate(cwsGuid, tris[cur + 3], tris[cur + 4], tris[cur + 5]);
                    vertex = new VSVertex(coord);
                    vertex.complex_object_id = triangle.dbid;
                    vertex.complex_object_index = 1;
                    triangle.vertices.add(vertex);

                    // add vertices
                    coord = new Coordinate(cwsGuid, tris[cur + 6], tris[cur + 7], tris[cur + 8]);
                    vertex = new VSVertex(coord);
                    vertex.complex_object_id = triangle.dbid;
                    vertex.complex_object_index = 2;
                    triangle.vertices.add(vertex);

                    // store the triangle
                    storeComplexObject(triangle, false);

                    cur += 9;
                }
                return true;
            }

            @Override
            public boolean deleteAllIsolinesAndTriangles() {
                boolean memory_result = _memory != null? _memory.deleteAllIsolinesAndTrianglesInMemory() : false;
                boolean db_result = _db != null? _db.deleteAllIsolinesAndTrianglesInDataBase() : false;
                boolean return_value = memory_result && db_result;
                return return_value;
            }
        };
        return iIsolines;
    }

    /**
     * Never returns null; a set is created on demand.
     */
    public SurfaceTriangles getSurfaceTriangles() {
        if (_surface_triangles == null) _surface_triangles = new SurfaceTriangles();
        return _surface_triangles;
    }

    /**
     * Reloads the stored triangles into the current set, creating it first if needed.
     */
    public void loadSurfaceTriangles() {
        if (_surface_triangles == null)
            _surface_triangles = new SurfaceTriangles();
        _surface_triangles.restore();
    }

    public TriangleMesh getSurfaceTriangleMesh() {
        return (_surface_triangles == null) ? null : _surface_triangles.getMesh();
    }

    /**
     * Read-only view of the memory list. getComplexObjectsModified below returns the live list, so
     * changes made through it go straight into memory.
     */
    public List getComplexObjects() {
        ArrayList<VSComplexObject> return_value = _memory.getComplexObjects();
        return Collections.unmodifiableList(return_value);
    }
    public List getComplexObjectsModified() {
        ArrayList<VSComplexObject> return_value = _memory.getComplexObjects();
        return return_value;
    }

    /**
     * With no name set, the name known to FileFunctions is used and kept in _jobname.
     */
    public String getJobName() {
        if(_jobname == null || _jobname.length() == 0)
            _jobname = FileFunctions.getJobName();
        return _jobname;
    }

    /**
     * Switching to a known job starts a background open with a progress dialog, while an unknown
     * name creates the job synchronously. If starting the open throws, a job named after the
     * current date is switched to instead. Asking for the job already named does nothing.
     */
    public void setJobName(String jobname) {
        if(_jobname == null || !_jobname.equals(jobname)) {
            if (!JobEnumerator.isJobExist(jobname))
                newJob(jobname, _job_settings);
            else {
                try {
                    openJobWithProgress(jobname, null);
                }catch (Exception e) {
                    e.printStackTrace();
                    setJobName(FileFunctions.getCurDate());
                }
            }
        }
    }

    /**
     * The comment goes to the settings and to the database under JOB_COMMENT.
     */
    public void setJobComment(String comment) {
        if (_job_settings == null) _job_settings = new JobSettings();
        _job_settings._job_comment = comment;
        _db.setSettingToDB("JOB_COMMENT", comment);
    }

    /**
     * Unlike the other job fields, the units name is also written to the ini file right away.
     */
    public void setMeasureUnitsName(String measure_unit_name) {
        if (_job_settings == null) _job_settings = new JobSettings();
        _job_settings._measure_units_name = measure_unit_name;
        _job_settings.saveSettingsToIniFile();

        if (_db != null)
            _db.setSettingToDB("JOB_MEASURE_UNITS", measure_unit_name);
    }

    /**
     * The organization goes to the settings and to the database under JOB_ORGANIZATION.
     */
    public void setJobOrganization(String organization) {
        if (_job_settings == null) _job_settings = new JobSettings();
        _job_settings._orgnization_name = organization;
        _db.setSettingToDB("JOB_ORGANIZATION", organization);
    }

    /**
     * The surveyor goes to the settings and to the database under JOB_SURVEYOR.
     */
    public void setJobSurveyor(String surveyor) {
        if (_job_settings == null) _job_settings = new JobSettings();
        _job_settings._surveyor_name = surveyor;
        _db.setSettingToDB("JOB_SURVEYOR", surveyor);
    }

    /**
     * Makes the job's coordinate system and units current. A null or empty guid means WGS84. The
     * working system is set only when it differs; if it is already WGS84, only the stereographic
     * setup is refreshed.
     */
    public void setCSAndUnitsToCWS(CSGUID csid_ext, String measure_units) {
        if (csid_ext == null || csid_ext.guid.length() == 0)
            csid_ext = CSFavorite.WGS84GUID();

        ConvertAndFormat cwf = ConvertAndFormat.getInstance();
        if (!csid_ext.equals(cwf.getCWS().csid))
            cwf.setCWS(csid_ext);
        else
            if (csid_ext.equals(CSGUID.WGS84GUID()))
                cwf.initSterographics();

        _job_settings._measure_units_name = measure_units;
        _job_settings._csid = csid_ext;

        MeasureUnit cwp_mu = cwf.getMeasureUnit();
        String cwp_mu_name = cwp_mu.name;
        // The unit is looked up by name in ConvertAndFormat's list and selected by its position.
        // For example, a name at position 2 calls setMeasureUnitsByPosition(2). An unknown name
        // leaves the current unit unchanged.
        if (_job_settings._measure_units_name != null)
            if (cwp_mu_name == null || !cwp_mu_name.equals(_job_settings._measure_units_name)) {
                MeasureUnit[] measure_units_array = ConvertAndFormat.measureUnits();
                for (int i = 0; i < measure_units_array.length; i++)
                    if (measure_units_array[i].name.equals(_job_settings._measure_units_name)) {
                        cwf.setMeasureUnitsByPosition(i);
                        break;
                    }
            }
    }

    public int getJMTVersion() {
        return _jmt_version;
    }

    public int getIncrementPointIdVariant() {
        if(_db != null) {
            _db.getIncrementPointIdVariant();
        }
        return 0;
    }

    /**
     * Stored only in the database.
     */
    public void setIncrementPointIdVariant(int variant) {
        if(_db != null)
            _db.setIncrementPointIdVariant(variant);
    }

    /**
     * Read straight from the database, which must exist.
     */
    public boolean getUseLastControlFile() {
        return _db.getUseLastControlFile();
    }

    public void setUseLastControlFile(boolean use_last_control_file) {
        if (_job_settings == null) _job_settings = new JobSettings();
        if (_db != null)
            _db.setUseLastControlFile(use_last_control_file);
    }

    /**
     * Remembered in memory only and lost with it.
     */
    public void setLastPointName(String last_point_name) {
        if (_memory != null) _memory._last_point_name = last_point_name;
    }

    public void setLastTrajectoryName(String last_trajectory_name) {
        if (_memory != null) _memory._last_trajectory_name = last_trajectory_name;
    }

    /**
     * Falls back to t1 when there is no memory store.
     */
    public String getLastTrajectoryName() {
        if (_memory != null) return _memory._last_trajectory_name;
        return "t1";
    }

    /**
     * Falls back to 1 when there is no memory store.
     */
    public String getLastPointName() {
        if (_memory != null) return _memory._last_point_name;
        return "1";
    }

    /**
     * Moves one job into the archive folder. Any old archive copy is deleted, the folder is copied
     * and the local folder is then deleted. Afterwards the job is synced to each cloud service
     * that is enabled and has a non-empty token or account. It returns false only when the local
     * folder or the archive settings are missing.
     */
    public boolean archiveJob(String jobname)
    {
        File jobs_folder = FileFunctions.getJobsFolder();
        File job_folder = new File(jobs_folder, jobname);
        if (!job_folder.exists()) return false;
        if(_job_archive_settings == null) return false;

        DocumentFile archive_jobs_folder = FileFunctions.getArchiveJobsFolder();
        if (archive_jobs_folder != null) {
            DocumentFile job_archive_folder = null;
            for(DocumentFile file : archive_jobs_folder.listFiles())
                if (file.isDirectory() && file.getName().equals(jobname)) {
                    job_archive_folder = file;
                    break;
                }
            if (job_archive_folder != null && job_archive_folder.exists())
                FileFunctions.deleteFolder(job_archive_folder);
            DocumentFile job_subfolder = archive_jobs_folder.createDirectory(jobname);
            FileFunctions.copyFolder(DocumentFile.fromFile(job_folder), job_subfolder);
            try
            {
                FileFunctions.deleteFolder(job_folder);
            }
            catch (IOException e)
            {
            }

        }

        if (_job_archive_settings._useDropBox && _job_archive_settings.getDropBoxToken() != null && _job_archive_settings.getDropBoxToken().length() > 0)
			JobEnumerator.syncJobToDropBox(job_folder, _job_archive_settings);
		if (_job_archive_settings._useGoogleDrive && _job_archive_settings.getGoogleDriveAccount() != null && _job_archive_settings.getGoogleDriveAccount().length() > 0)
			JobEnumerator.syncJobToGoogleDrive(job_folder, _job_archive_settings);
		if (_job_archive_settings._useOneDrive && _job_archive_settings.getOneDriveToken() != null && _job_archive_settings.getOneDriveToken().length() > 0)
			JobEnumerator.syncJobToOneDrive(job_folder, _job_archive_settings);

        return true;
    }

    /**
     * Moves every job except the open one into the archive folder. It returns "" when the loop
     * ran, or a message explaining why it did not start: archiving switched off, no folder, a
     * folder that cannot be written, or an archive folder that is the jobs folder itself.
     */
    public String archiveJobs(ArchiveJobProgressListener progressListener) {
        if (_job_archive_settings == null) return "No settings for archiving!";

        if (!_job_archive_settings._shouldArchiveJobs) return "Shouldn't archive";
        FileFunctions.getArchiveFolder();
        if (_job_archive_settings._archiveJobFolder == null) return "Archive folder doesn't exist";

        DocumentFile archive_jobs_folder = FileFunctions.getArchiveJobsFolder();
        if (archive_jobs_folder == null || !archive_jobs_folder.exists()) return "Can't create jobs subfolder in the archive folder!";
        if (!archive_jobs_folder.canWrite()) return "Can't write to archive folder";

        File jobs_folder = FileFunctions.getJobsFolder();
        if(FileFunctions.isAndroid11ExternalStorageIssue())
        {
            DocumentFile jobs_folder_document = FileFunctions.getFileUri(jobs_folder);
            Uri jobs_folder_uri = null;
            if (jobs_folder_document != null)
                jobs_folder_uri = jobs_folder_document.getUri();
            Uri archive_jobs_folder_uri = archive_jobs_folder.getUri();
            if (jobs_folder_uri != null && archive_jobs_folder_uri != null
                    && jobs_folder_uri.equals(archive_jobs_folder_uri))
                return "Archieve folder is the same as jobs folder";
        }

        String job_name = getJobName();
        int progressCount = 0;
        double oldProgress = -5;

        String[] jobs = null;
        if (jobs_folder != null)
            jobs = FileFunctions.list(jobs_folder);
        else jobs = new String[0];
        for (String job_file_name : jobs) {
            if (job_file_name == null) continue;

            // Progress is the share of entries handled so far. With 250 entries each step is 0.4
            // percent, so after 0 has been reported the next report comes at 1.2, roughly every
            // third job.
            double progress = progressCount * 100.0 / jobs.length;
            if (Math.abs(progress - oldProgress) > 1) {  // report progress at most once per percent
                if(progressListener != null) progressListener.progress(job_file_name, progress);
                oldProgress = progress;
            }
            ++progressCount;
            // The open job and folders without an external database file are skipped. The progress
            // count still advances for them.
            if (job_file_name.equals(job_name)) continue;
            File job_folder = new File(jobs_folder, job_file_name);

            File jobDataBase = JobEnumerator.getJobDBFileExternal(job_file_name);
            if (!jobDataBase.exists()) continue;

            DocumentFile job_archive_folder = null;
            for(DocumentFile file : archive_jobs_folder.listFiles())
                if (file.isDirectory() && file.getName().equals(job_file_name)) {
                    job_archive_folder = file;
                    break;
                }
            // An existing archive copy is deleted first, so the new copy does not mix with old
            // files.
            if (job_archive_folder != null)
                FileFunctions.deleteFolder(job_archive_folder);

            DocumentFile job_subfolder = archive_jobs_folder.createDirectory(job_file_name);
            FileFunctions.copyFolder(DocumentFile.fromFile(job_folder), job_subfolder);
            try
            {
                FileFunctions.deleteFolder(job_folder);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Copies archived jobs back into the jobs folder and deletes them from the archive. It returns
     * "" when the loop ran, otherwise a message explaining why it did not start. The open job and
     * names that already have a local folder are skipped.
     */
    public String unarchiveJobs(ArchiveJobProgressListener progressListener) {
        if (_job_archive_settings == null) return "No settings for unarchiving!";

        if (!_job_archive_settings._shouldArchiveJobs) return "Shouldn't unarchive";
        if (_job_archive_settings._archiveJobFolder == null) return "Archive folder doesn't exist";

        DocumentFile archive_jobs_folder = FileFunctions.getArchiveJobsFolder();
        if (archive_jobs_folder == null || !archive_jobs_folder.exists()) return "No archive jobs folder!";
        if (!archive_jobs_folder.canRead()) return "Can't read to archive folder";

        String job_name = getJobName();
        int progressCount = 0;
        double oldProgress = -5;

        File jobs_folder = FileFunctions.getJobsFolder();
        DocumentFile[] archive_jobs = archive_jobs_folder.listFiles();
        for (DocumentFile job_file : archive_jobs) {
            double progress = progressCount * 100.0 / archive_jobs.length;
            if (Math.abs(progress - oldProgress) > 1) {  // report progress at most once per percent
                if(progressListener != null) progressListener.progress(job_file.getName(), progress);
                oldProgress = progress;
            }
            ++progressCount;
            if (job_file.getName().equals(job_name)) continue;

            File to_folder = new File(jobs_folder, job_file.getName());
            if (to_folder.exists()) continue;
            DocumentFile from_doc = job_file;
            DocumentFile to_doc = DocumentFile.fromFile(to_folder);
            FileFunctions.copyFolder(from_doc, to_doc);

            FileFunctions.deleteFolder(job_file);
        }
        return "";
    }

    /**
     * Brings one archived job back. It finds the directory with the exact name, creates the local
     * folder, copies into it and then deletes the archive copy. It returns false when the archive
     * folder, the job or the local folder is missing, and otherwise the copy result.
     */
    public boolean unarchiveJob(String job_name) {
        DocumentFile archive_jobs_folder = FileFunctions.getArchiveJobsFolder();
        if (archive_jobs_folder == null) return false;

        DocumentFile job_file = null;
        for(DocumentFile file : archive_jobs_folder.listFiles())
            if (file.isDirectory() && file.getName().equals(job_name)) {
                job_file = file;
                break;
            }

        if (job_file == null || !job_file.exists()) return false;

        File jobs_folder = FileFunctions.getJobsFolder();
        if (jobs_folder == null) return false;

        File to_folder = FileFunctions.makeSubfolder(jobs_folder, job_name);
        if (to_folder == null) return false;

        DocumentFile from_doc = job_file;
        DocumentFile to_doc = DocumentFile.fromFile(to_folder);
        boolean result = FileFunctions.copyFolder(from_doc, to_doc);

        FileFunctions.deleteFolder(job_file);
        return result;
    }

    public boolean hasLayers() {
        return _db.hasLayers();
    }

    /**
     * Layers are read from the database on each call, not kept in memory.
     */
    public List getLayers() {
        return Collections.unmodifiableList(_db.loadLayersFromDataBase());
    }

    public boolean storeLayer(Layer layer) {
        long dbid = _db.storeLayerToDataBase(layer);
        boolean result = dbid > 0;
        return result;
    }

    /**
     * After the database update, the visibility of points in the layer is refreshed in memory.
     */
    public boolean updateLayer(long dbid, Layer layer) {
        boolean updateResult = _db.updateLayerInDataBase(dbid, layer);
        _memory.updatePointsVisibilityForLayer(layer);
        return updateResult;
    }

    public long getCurrentLayerId() {
        long current_layer_id = _db.getCurrentLayerId();
        return current_layer_id;
    }

    public Layer findLayerById(long layer_id) {
        return _db.findLayerById(layer_id);
    }

    /**
     * The Modifiable getters return the live memory lists; the others wrap them read-only.
     */
    public List getDesignPointsModifiable() {
        return _memory.getDesignPoints();
    }

    public List getSurveyPointsModifiable() {
        return _memory.getSurveyPoints();
    }

    public List getDesignPoints() {
        return Collections.unmodifiableList(_memory.getDesignPoints());
    }

    public List getSurveyPoints() {
        return Collections.unmodifiableList(_memory.getSurveyPoints());
    }

    public List getTSPoints() {
        return Collections.unmodifiableList(_memory.getTSPoints());
    }

    public ArrayList<TSPoint> getTSPointsModifiable() {
        return _memory.getTSPoints();
    }


    /**
     * Survey points converted to a list of map items for the map.
     */
    public List getPoints() {
        return ListConverter.convertToMapItemArrayList(getSurveyPoints());
    }

    public List getRTKBases() {
        return Collections.unmodifiableList(_memory.getRTKBases());
    }

    public List getRTKBasesModifiable() {
        return _memory.getRTKBases();
    }

    public List getPointLists() {
        return Collections.unmodifiableList(_memory.getPointLists());
    }

    public List getPolylinesPolygons() {
        return Collections.unmodifiableList(_memory.getPolylinesPolygons());
    }

    public DescriptionInfo[] getLastDescriptions() {
        return _memory.getLastDescriptions();
    }

    public String[] getLastNames() {
        return _memory.getLastNames();
    }

    public StakeoutInfo findStakeoutForSurveyPoint(String name) {
        if(_db == null) return null;
        return _db.findStakeoutForSurveyPoint(name);
    }

    public StakeoutInfo findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType design_point_datasource_type, String name) {
        if(_db == null) return null;
        return _db.findStakeoutForDesignPoint(design_point_datasource_type, name);
    }

    public SurveyTrajectory getLastTrajectory()
    {
        return _db.getLastTrajectory();
    }

    public ArrayList getStakeoutInfos() {
        ArrayList stakeoutInfos = _db.loadStakeoutInfosFromDataBase();
        return stakeoutInfos;
    }

    public ArrayList<FeatureCode> getCodes() {
        return _memory.getCodes();
    }

    public ArrayList getCodeGroups() {
        ArrayList code_groups = _db.getCodeGroupsFromDataBase();
        return code_groups;
    }

    public void setStakeout2D3D(int value) { if(_db != null) _db.setStakeout2D3D(value);}
    public BackgroundMapInfo getBackgroundMap() {
        if (_db != null) return _db.getBackgroundMap();
        return new BackgroundMapInfo();
    }
    public boolean storeQuickGrid(int gridNum, double[] griddata) {
        if (_db != null) return _db.storeQuickGrid(gridNum, griddata);
        return false;
    }
    public boolean setBackgroundMap(BackgroundMapInfo backgroundMapInfo) {
        if (_db != null) return _db.setBackgroundMap(backgroundMapInfo);
        return false;
    }
    /**
     * Returns null when there is no database or no saved region, or when the east, north or south
     * value is NaN.
     */
    @Override
    public MapRegion getMapRegion() {
        if (_db != null) {
            MapRegion ret = _db.getMapRegion();
            if(ret == null)
                return null;
            if(Double.isNaN(ret.east))
                return null;
            if(Double.isNaN(ret.north))
                return null;
            if(Double.isNaN(ret.south))
                return null;
            if(Double.isNaN(ret.south))
                return null;
            return ret;
        }
        return null;
    }
    @Override
    public boolean setMapRegion(MapRegion mapRegion) {
        if (_db != null) return _db.setMapRegion(mapRegion);
        return false;
    }
    public MapLayers getMapLayers() {
        if (_db != null) return _db.getMapLayers();
        return new MapLayers();
    }
    public boolean setMapLayers(MapLayers mapLayers) {
        if (_db != null) return _db.setMapLayers(mapLayers);
        return false;
    }

    public RTKBase findVBRTKBaseByGUID(BaseGUID guid) {
        return _db.findVBRTKBaseByGUID(guid);
    }

    @Override
    public String[] getHybridRTKFilenames() {
        ArrayList<String> hybridRTKFileNames = new ArrayList<>();
        if (_db!=null) {
            _db.getHybridRTKFilenames(hybridRTKFileNames);
        }
        return hybridRTKFileNames.toArray(new String[0]);
    }

    public Boundary getJobBoundary() {
        return _memory.getJobBoundary();
    }

    /**
     * saveSurveyPoints writes the text file whatever the setting, while saveDesignPoints writes
     * only when text storage is on. Each clears its change flag.
     */
    public boolean saveSurveyPoints() { boolean result = _text.saveSurveyPointsToTextFile(_memory.getSurveyPoints(), _memory.getJobBoundary()); _isPointChanged = false; return result; }
    public void saveDesignPoints() { if (getShouldWriteToTextFiles()) _text.saveDesignPointsToTextFile(_memory.getDesignPoints()); _isDesignPointChanged = false; }
    public boolean saveTSPoints() { _isTSPointChanged = false; return _text.saveTSPointsToTextFile(_memory.getTSPoints(), _memory.getTSPointsBoundary()); }
    public boolean saveJobBoundary() { return _text.saveJobBoundaryToTextFile(_memory.getJobBoundary()); }

    /**
     * Refreshes the point counts from memory, then writes the settings to the database (only when
     * it is open), to the job and to the ini file, and copies the counts, comment and system into
     * the job-list entry. The result covers only the job and ini writes.
     */
    public boolean saveJobSettings() {
        _job_settings.numberOfSurveyPoints = _memory.getSurveyPoints().size();
        _job_settings.numberOfDesignPoints = _memory.getDesignPoints().size();
        _job_settings.numberOfTSPoints = _memory.getTSPoints().size();
        if (_db != null && _db.isDBOpen())
            _db.storeJobSettingsToDataBase(_job_settings);
        boolean job_result = _job_settings.saveSettingsToJob();
        boolean ini_result = _job_settings.saveSettingsToIniFile();
        JobInfo job_info = _jobEnumerator.getJobInfoFromJobList(_jobname);
        if (job_info != null) {
            job_info.numberOfSurveyPoints = _job_settings.numberOfSurveyPoints;
            job_info.numberOfDesignPoints = _job_settings.numberOfDesignPoints;
            job_info.numberOfTSPoints = _job_settings.numberOfTSPoints;
            job_info.comment = _job_settings._job_comment;
            job_info.cs = _job_settings._csid;
            _jobEnumerator.updateJobInfoInJobList(job_info);
        }
        return job_result && ini_result;
    }

    /**
     * Brackets several database writes: begin, mark success, then end. Each call is skipped when
     * there is no database.
     */
    public void beginTransaction() { if (_db != null) _db.beginTransaction(); }
    public void setTransactionSuccessful() { if (_db != null) _db.setTransactionSuccessful(); }
    public void endTransaction() { if (_db != null) _db.endTransaction(); }

    /**
     * Rewrites every survey point, trajectory epoch, design point and TS point from memory into
     * the database, so stored coordinates match what memory holds. It always returns true.
     */
    public boolean updateCWSCoordinatesForPoints() {
        for (SurveyObject surveyObject : (ArrayList<SurveyObject>) _memory._points) {
            if (surveyObject.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
                SurveyPoint point = (SurveyPoint) surveyObject;

                if(_db != null) _db.updateSurveyPointInDataBase(point.name, point);
            } else if (surveyObject.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
                SurveyTrajectory trajectory = (SurveyTrajectory) surveyObject;

                for (GPSEpoch epoch : trajectory.getImmutableVertexes())
                    if(_db != null) _db.updateTrajectoryEpochInDataBase(epoch, trajectory);
            }
        }

        for (DesignPoint point : (ArrayList<DesignPoint>) _memory._design_points) {
            if(_db != null) _db.updateDesignPointInDataBase(point.name, point);
        }

        for (TSPoint point : (ArrayList<TSPoint>) _memory._ts_points) {
            if(_db != null) _db.updateTSPointInDataBase(point.name, point);
        }

        return true;
    }

    @Override
    public String getCorrectionSource(int correction_source_id) {
        CorrectionSourceDB correctionSourceDB = findCorrectionSourceByDbid(correction_source_id);
        return (correctionSourceDB != null && correctionSourceDB.str != null ? correctionSourceDB.str : "");
    }

    public boolean isPointChanged() { return _isPointChanged; }

    public boolean isDesignPointChanged() { return _isDesignPointChanged; }
    public boolean isTSPointChanged() {return _isTSPointChanged;}

    /**
     * Pattern yyyy-MM-dd HH:mm:ss with English locale, created once and shared by every caller.
     */
    public static synchronized SimpleDateFormat getJobDateFormater() {
        if (_dateFormat == null)
            _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return _dateFormat;
    }

    /**
     * The job date is the last-modified time of its external database file, or "" when that file
     * is missing.
     */
    public String getJobDate() {
        String folder = getJobName();
        File job = JobEnumerator.getJobDBFileExternal(folder);
        if (job == null || !job.exists()) return "";

        Date date = new Date(job.lastModified());
        DateFormat df = getJobDateFormater();
        return df.format(date);
    }

    /**
     * Null fields are normalized to "", so callers never get null from this and the next two
     * getters.
     */
    public String getJobOrganization() {
        if (_job_settings == null) _job_settings = new JobSettings();
        if (_job_settings._orgnization_name == null) _job_settings._orgnization_name = "";
        return _job_settings._orgnization_name;
    }

    public String getJobSurveyor() {
        if (_job_settings == null) _job_settings = new JobSettings();
        if (_job_settings._surveyor_name == null) _job_settings._surveyor_name = "";
        return _job_settings._surveyor_name;
    }

    public String getJobComment() {
        if (_job_settings == null) _job_settings = new JobSettings();
        if (_job_settings._job_comment == null) _job_settings._job_comment = "";
        return _job_settings._job_comment;
    }

    /**
     * The first try is the name itself, then name_2 up to name_999. For example, with P1 taken and
     * P1_2 free, P1_2 is returned. If all are taken, the result is 1.
     */
    public String generateNextTSPointNameForImport(String name) {
        for(int j = 1; j < 1000; ++j) {
            String currentNameStr = name;
            if(j > 1)
                currentNameStr += "_" + j;
            TSPoint existPoint = findTSPoint(currentNameStr);
            if(existPoint == null)
                return currentNameStr;
        }
        return "1";
    }

    public String generateNextDesignPointNameForImport(String name) {
        for(int j = 1; j < 1000; ++j) {
            String currentNameStr = name;
            if(j > 1)
                currentNameStr += "_" + j;
            DesignPoint existPoint = findDesignPoint(currentNameStr);
            if(existPoint == null)
                return currentNameStr;
        }
        return "1";
    }

    /**
     * Names are checked against the database rather than memory.
     */
    public String generateNextCodeNameForAdd(String name) {
        String generatedCodeNameStr = name;
        for(int i = 0; i < 1000; ++i) {
            boolean exist = _db.isCodeExistInDataBase(generatedCodeNameStr);
            if(!exist)
                return generatedCodeNameStr;
            generatedCodeNameStr = NameGenerator.generateNextName(generatedCodeNameStr);
        }
        return "Code1";
    }

    /**
     * Returns the first number from start up to start+999 that is not used in the database. For
     * example, start 5 with 5 and 6 taken gives 7.
     */
    public int generateNextCodeNumberForAdd(int start) {
        for(int i = start; i < start + 1000; ++i) {
            boolean exist = _db.isCodeNumberExistInDataBase(i);
            if(!exist)
                return i;
        }
        return 1;
    }

    /**
     * An empty name starts the search at 1.
     */
    public String generateNextDesignPointNameForAdd(String name) {
        String curNameStr = name;
        if (curNameStr == null || curNameStr.length() == 0)
            curNameStr = "1";
        for(int i = 0; i < 1000; ++i) {
            DesignPoint pt = findDesignPoint(curNameStr);
            if(pt == null)
                return curNameStr;
            curNameStr = NameGenerator.generateNextName(curNameStr);
        }
        return "1";
    }

    public String generateNextTSPointNameForAdd(String name) {
        String curNameStr = name;
        if (curNameStr == null || curNameStr.length() == 0 ) curNameStr = "1";
        for(int i = 0; i < 1000; ++i) {
            TSPoint pt = findTSPoint(curNameStr);
            if(pt == null)
                return curNameStr;
            curNameStr = NameGenerator.generateNextName(curNameStr);
        }
        return "1";
    }

    public String generateNextRTKBaseName(String name) {
        String curNameStr = name;
        for(int i = 0; i < 1000; ++i) {
            RTKBase pt = findRTKBaseByName(curNameStr);
            if(pt == null)
                return curNameStr;
            curNameStr = NameGenerator.generateNextName(curNameStr);
        }
        return "1";
    }

    /**
     * Survey names are checked against memory, and trajectories share the list, so a trajectory
     * name also counts as taken.
     */
    public String generateNextPointName(String name) {
        String curNameStr = name;
        for(int i = 0; i < 1000; ++i) {
            SurveyObject obj = findSurveyPoint(curNameStr);
            if(obj == null)
                return curNameStr;
            curNameStr = NameGenerator.generateNextName(curNameStr);
        }
        return "1";
    }

    /**
     * Removes the part from the last dot on, but only when that dot is not the first character.
     * For example, a.b.c becomes a.b and .hidden stays as it is.
     */
    public String stripExtension(String text) {
        if(text != null && text.lastIndexOf(".") > 0)
            text = text.substring(0, text.lastIndexOf("."));

        return text;
    }

    public RTKBase findRTKBaseByFilename(String name) {
        RTKBase rtkBase = _memory.findRTKBaseByFilename(name);
        return rtkBase;
    }

    public RTKBase findRTKBaseByName(String name) {
        RTKBase rtkBase = _memory.findRTKBaseByName(name);
        return rtkBase;
    }

    public RTKBase findRTKBaseByGUID(BaseGUID guid) {
        RTKBase base = _memory.findRTKBaseByGUID(guid);
        return base;
    }

    public RTKBase findRTKBaseByDbId(long dbid) {
        RTKBase base = _memory.findRTKBaseByDbId(dbid);
        return base;
    }

    public String getSurveyPointString(String pointName) {
        if(pointName == null)
            return null;

        String point = _db.getSurveyPointString(pointName);
        return point;
    }

    /**
     * Formats the design point with the text-file formatter, and returns "" when the point is not
     * found.
     */
    public String getDesignPointString2(String pointName) {
        if(pointName == null)
            return null;

        DesignPoint point = findDesignPoint(pointName);
        String name = "";
        if(point != null)
            name = _text.designPointToString2(point);
        return name;
    }

    /**
     * Always returns a SelectedPoint with its data source set. Coordinate, code, description and
     * id are filled only when a matching point is found, and a survey trajectory is not resolved.
     * An RTK base's coordinate is built as WGS84 from its latitude, longitude and altitude.
     */
    public SelectedPoint findSelectedPoint(String name, String typeName) {
        SelectPointDataSource.DataSourceType type = SelectPointDataSource.stringToType(typeName);

        SelectedPoint selectedPoint = new SelectedPoint();
        selectedPoint.dataSource = new SelectPointDataSource("" + type, type);
        selectedPoint.name = name;
        Coordinate coordinate;
        String code;
        String description;
        switch ((type)){
            case DESIGN:
                DesignPoint designPoint = findDesignPoint(name);
                if(designPoint == null)
                    return selectedPoint;

                coordinate = designPoint.getCoordinate();
                code = designPoint.getCode();
                description = designPoint.getComment();
                selectedPoint.cooordinate = coordinate;
                selectedPoint.code = code;
                selectedPoint.description = description;
                selectedPoint.uniqueId = designPoint.dbid;
                return selectedPoint;

            case SURVEY:
                SurveyObject surveyObject = findSurveyPoint(name);
                if(surveyObject == null || surveyObject.objectType != SurveyObject.EObjectType.OBJECT_POINT)
                    return selectedPoint;

                SurveyPoint surveyPoint = (SurveyPoint)surveyObject;
                coordinate = surveyPoint.getCoordinate();
                code = surveyPoint.getCode();
                description = surveyPoint.getComment();
                selectedPoint.cooordinate = coordinate;
                selectedPoint.code = code;
                selectedPoint.description = description;
                selectedPoint.uniqueId = surveyPoint.dbid;
                return selectedPoint;

            case TS:
                TSPoint tsPoint = findTSPoint(name);
                if(tsPoint == null)
                    return selectedPoint;

                coordinate = tsPoint.getCoordinate();
                code = tsPoint.getCode();
                description = tsPoint.getComment();
                selectedPoint.cooordinate = coordinate;
                selectedPoint.code = code;
                selectedPoint.description = description;
                selectedPoint.uniqueId = tsPoint.dbid;
                return selectedPoint;

            case RTKBASE:
                RTKBase base = findRTKBaseByName(name);
                if(base == null)
                    return selectedPoint;

                double latitude = base.latitude;
                double longitude = base.longitude;
                double altitude = base.altitude;
                Coordinate geographic_coordinates = Coordinate.WGS84Coordinate(latitude, longitude, altitude);
                code = base.getCode();
                description = base.getComment();
                selectedPoint.cooordinate = geographic_coordinates;
                selectedPoint.code = code;
                selectedPoint.description = description;
                selectedPoint.uniqueId = base.dbid;
                return selectedPoint;

            default:
                break;
        }

        return selectedPoint;
    }

    /**
     * Types other than the three listed leave typeId at 0, for which the lookup below finds
     * nothing, so for example an RTK base gives null.
     */
    public MapItem getItemByTypeId(SelectedPoint selectedPoint) {
        if(selectedPoint == null || selectedPoint.dataSource == null)
            return null;

        int typeId = 0;
        switch (selectedPoint.dataSource.type) {
            case SURVEY:
                typeId = 1; // точки съемки
                break;
            case TS:
                typeId = 4; // точки ТС
                break;
            case DESIGN:
                typeId = 2; // проектные точки
                break;
            default:
                break;
        }

        return getItemByTypeId(typeId, (int)selectedPoint.uniqueId);
    }

    @Override
    public MapItem getItemByTypeId(int dbType, int dbId) {
        if(dbType == 1 || dbType == 6) { // точки и траектории хранятся в одном списке
            List<MapItem> points = getPoints();
            for(int i = 0; i < points.size(); ++i) {
                if(points.get(i).getDbId() != dbId)
                    continue;
                if(points.get(i).getDbType() != dbType)
                    continue;
                return points.get(i);
            }
        }
        else if(dbType == 2) { // проектные точки
            List<DesignPoint> points = getDesignPoints();
            for(int i = 0; i < points.size(); ++i) {
                if(points.get(i).getDbId() != dbId)
                    continue;

                return points.get(i);
            }
        }
        else if(dbType == 4) { //  точки ТС
            List<TSPoint> points = getTSPoints();
            for(int i = 0; i < points.size(); ++i) {
                if(points.get(i).getDbId() != dbId)
                    continue;

                return points.get(i);
            }
        }

        return null;
    }

    @Override
    public ComplexMapItem getComplexById(int dbId) {
        List<ComplexMapItem> items = getComplexItems();
        for(int index = 0; index < items.size(); ++index) {
            if(items.get(index).getDbId() == dbId)
                return items.get(index);
        }
        return null;
    }

    @Override
    public List getComplexItems() {
        return Collections.unmodifiableList(ListConverter.convertToComplexMapItemArrayList(_memory.getComplexObjects()));
    }
}
