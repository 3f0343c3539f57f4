/*
 * Works out where the app's data folders live and reads, writes, copies and deletes files there.
 * When plain file access to external storage is missing, it goes through the granted document tree
 * instead. The storage location and the tree URIs come from shared preferences, and the resolved
 * app folder and its tree document are cached in static fields until resetJavadFolder or
 * setStorageLocation clears them. Folder getters build on getAppFolder and makeSubfolder, while
 * the stream, create, delete and rename helpers test isTreeFile first and fall back to java.io.
 * relativePath turns a File under the app folder into the chain of names that treeFolder and
 * findOrCreateFileUri walk down from getAppFolderUri, and the sync methods copy between the
 * external folder and the scoped copy in both directions.
 */
package com.eldenia.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's storage layer. Everything lives under the "javad" folder of the storage location:
 * 0 external storage (from Android 11 on reached through the document tree the user granted),
 * 1 scoped storage (the app's own external files folder), 2 a user folder (a document tree),
 * -1 not chosen yet. The location and the trees are kept in the "Settings" preferences, where
 * MainActivity reads "DocumentTreeFolder".
 */
public abstract class FileFunctions
{
	/**
	 * Every key below lives in this one preferences file, which getPrefs opens in private mode.
	 */
	public static final String PREFS = "Settings";
	/**
	 * Holds the granted tree as a URI string; getAppFolderUri rebuilds the cached tree document
	 * from it after a reset.
	 */
	public static final String PREF_TREE = "DocumentTreeFolder";
	/**
	 * Read as an int; getStorageLocation falls back to -1 when the key is absent or no context
	 * exists.
	 */
	public static final String PREF_LOCATION = "StorageLocation";
	/**
	 * setStorageLocation stores "" when no user path is given, and getPrefUri reads "" back as
	 * null.
	 */
	public static final String PREF_USER_PATH = "StorageLocationUserPath";
	/**
	 * setExternalSyncFolder stores "" for a null folder, so getExternalSyncFolder then returns
	 * null.
	 */
	public static final String PREF_SYNC = "ExternalSyncFolder";

	/** The resumed launcher activity, set by MainActivity. */
	public static Activity _activity = null;

	/**
	 * Null means not resolved yet; getAppFolder fills it on first use and keeps it until
	 * resetJavadFolder.
	 */
	public static File _javadFolder = null;
	/**
	 * Filled by getAppFolderUri, setJavadFolderUri or setPermissionsForStorageFolder; cleared
	 * together with _javadFolder so the File path and the tree document keep naming the same
	 * folder.
	 */
	public static DocumentFile _javadFolderUri = null;
	/**
	 * Set only by setArchiveFolder and never written to the preferences, so it holds nothing after
	 * the process restarts.
	 */
	public static DocumentFile _archiveFolder = null;
	/**
	 * Null or empty makes getJobFolder return the jobs folder itself, so the job-level getters
	 * then resolve directly under it.
	 */
	public static String _jobName = null;

	//-------------------------------------------------------------------------------
	/** @return a context for preferences and the content resolver, or null */
	public static Context getActivity()
	{
		// The launcher activity wins; otherwise whatever context JavadActivity reports is used,
		// which may be null.
		if (_activity != null) return _activity;
		return JavadActivity.getActiveContext();
	}

	//-------------------------------------------------------------------------------
	public static SharedPreferences getPrefs()
	{
		Context c = getActivity();
		// Callers must handle null; each reader in this class turns it into a default value.
		return c != null ? c.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
	}

	//-------------------------------------------------------------------------------
	public static Uri getPrefUri(String key)
	{
		SharedPreferences prefs = getPrefs();
		// The default "" means a missing key and a stored empty string both lead to the null
		// return below.
		String s = prefs != null ? prefs.getString(key, "") : "";
		if (s == null || s.length() == 0) return null;
		// Any failure while parsing counts as no URI, so callers test only for null.
		try { return Uri.parse(s); } catch (Exception e) { return null; }
	}

	//-------------------------------------------------------------------------------
	/** @return 0 external, 1 scoped, 2 user folder, -1 when none was stored */
	public static int getStorageLocation()
	{
		SharedPreferences prefs = getPrefs();
		// Without a context this also gives -1, so the location reads as not chosen until a
		// context exists.
		return prefs != null ? prefs.getInt(PREF_LOCATION, -1) : -1;
	}

	//-------------------------------------------------------------------------------
	public static boolean setStorageLocation(int location, Uri externalStorage, Uri userPath)
	{
		SharedPreferences prefs = getPrefs();
		if (prefs == null) return false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_LOCATION, location);
		// The tree key is overwritten only when a new tree is given, so switching to scoped
		// storage keeps the earlier grant on record.
		if (externalStorage != null) editor.putString(PREF_TREE, externalStorage.toString());
		// The user path is always rewritten; passing null clears it.
		editor.putString(PREF_USER_PATH, userPath != null ? userPath.toString() : "");
		// commit writes at once, so the lookups that follow the reset below already see the new
		// location.
		boolean result = editor.commit();
		// The cached folders still point at the old location; clearing them makes getAppFolder and
		// getAppFolderUri resolve again.
		resetJavadFolder();
		return result;
	}

	//-------------------------------------------------------------------------------
	public static Uri getStorageLocationUserPath()
	{
		return getPrefUri(PREF_USER_PATH);
	}

	//-------------------------------------------------------------------------------
	/**
	 * From Android 11 on, files of external storage are reached only through the granted document
	 * tree: the job and geo data are worked on in the scoped copy and synced with it.
	 */
	public static boolean isAndroid11ExternalStorageIssue()
	{
		// VERSION_CODES.R is API 30. Only location 1 escapes this mode: on API 30 or later,
		// locations 0, 2 and -1 all give true.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && getStorageLocation() != 1;
	}

	//-------------------------------------------------------------------------------
	public static File getExternalStorageFolder()
	{
		return Environment.getExternalStorageDirectory();
	}

	//-------------------------------------------------------------------------------
	public static File getScopedStorageFolder()
	{
		Context c = getActivity();
		if (c == null) return null;
		// getExternalFilesDir returns null when shared storage is not mounted; the app's internal
		// files folder is used then.
		File f = c.getExternalFilesDir(null);
		return f != null ? f : c.getFilesDir();
	}

	//-------------------------------------------------------------------------------
	/** @return the root that holds the javad folder */
	public static File getStorageFolder()
	{
		// Every value other than 1, including 2 and -1, gives the external storage root.
		return getStorageLocation() == 1 ? getScopedStorageFolder() : getExternalStorageFolder();
	}

	//-------------------------------------------------------------------------------
	public static File getJavadFolderInternal()
	{
		// Always sits under the scoped root, whatever location is chosen; in the Android 11 mode
		// this is where the scoped copies live.
		return makeSubfolder(getScopedStorageFolder(), "javad");
	}

	//-------------------------------------------------------------------------------
	public static File getAppFolder()
	{
		// Resolved once and then served from the cache until resetJavadFolder or
		// setStorageLocation clears it.
		if (_javadFolder == null) {
			if (getStorageLocation() == 1) {
				_javadFolder = getJavadFolderInternal();
			} else {
				// Non-scoped locations take the folder that DLog reports.
				_javadFolder = DLog.getJavadFolder();
				// Without file access to external storage the path still names the folder the
				// granted tree holds.
				if (_javadFolder == null && isAndroid11ExternalStorageIssue() && getAppFolderUri() != null)
					_javadFolder = new File(getExternalStorageFolder(), "javad");
			}
		}
		// This may still be null when neither file access nor a tree is available; relativePath
		// and everything built on it then return null.
		return _javadFolder;
	}

	//-------------------------------------------------------------------------------
	public static File getRootDirectory()
	{
		return getAppFolder();
	}

	//-------------------------------------------------------------------------------
	/** Forgets the folders found so far; the next call looks them up again. */
	public static void resetJavadFolder()
	{
		// _archiveFolder and _jobName are kept, because they do not depend on the storage
		// location.
		_javadFolder = null;
		_javadFolderUri = null;
	}

	//-------------------------------------------------------------------------------
	/**
	 * DLog.makeSubfolder; in the Android 11 storage mode a folder of the app folder that cannot be
	 * made as a file is made in the granted tree.
	 */
	public static File makeSubfolder(File dir, String subfolder)
	{
		// Ordinary folder creation is tried first.
		File folder = DLog.makeSubfolder(dir, subfolder);
		// If the folder cannot be made on disk in the Android 11 mode, it is made in the tree and
		// the File path is still returned, even though it does not exist on disk. For example,
		// DLog fails for app/jobs, treeFolder finds or creates "jobs" in the tree, and app/jobs is
		// returned; later stream calls route it through isTreeFile.
		if (folder == null && dir != null && subfolder != null && isAndroid11ExternalStorageIssue()) {
			File wanted = new File(dir, subfolder);
			if (treeFolder(wanted) != null) return wanted;
		}
		// In any other case a null from DLog is passed through unchanged.
		return folder;
	}

	//-------------------------------------------------------------------------------
	/** @return the folder of the app folder in the granted tree, made when absent; or null */
	public static DocumentFile treeFolder(File folder)
	{
		// Null names (a folder outside the app folder) keep doc null, so the loop is skipped and
		// null is returned; an empty list, meaning the app folder itself, returns the tree root.
		List<String> names = relativePath(folder);
		DocumentFile doc = names != null ? getAppFolderUri() : null;
		// Each name is looked up and created as a directory when absent. If a creation fails, doc
		// turns null and the walk stops. For app/jobs/A the names are ["jobs", "A"].
		for (int i = 0; names != null && i < names.size() && doc != null; i++) {
			DocumentFile child = doc.findFile(names.get(i));
			doc = child != null ? child : doc.createDirectory(names.get(i));
		}
		return doc;
	}

	//-------------------------------------------------------------------------------
	public static File getAppSubfolder(String name)
	{
		// Each call resolves again and may create the folder as a side effect; nothing is cached
		// below the app folder.
		return makeSubfolder(getAppFolder(), name);
	}

	//-------------------------------------------------------------------------------
	/** The scoped copy in the Android 11 storage mode, else the folder itself. */
	public static File getInternalSubfolder(String name)
	{
		// In this mode the subfolder is taken under the scoped app folder instead of the external
		// one.
		if (isAndroid11ExternalStorageIssue())
			return makeSubfolder(getJavadFolderInternal(), name);
		return getAppSubfolder(name);
	}

	//-------------------------------------------------------------------------------
	public static File getJobsFolder()               { return getAppSubfolder("jobs"); }
	/**
	 * Only jobs and geodata have scoped-copy variants; every other getter here stays on the app
	 * folder.
	 */
	public static File getJobsFolderInternal()       { return getInternalSubfolder("jobs"); }
	public static File getSettingsFolder()           { return getAppSubfolder("settings"); }
	public static File getRootLogFilesFolder()       { return getAppSubfolder("logfiles"); }
	public static File getCSFavoritesFolder()        { return getAppSubfolder("csfavorites"); }
	public static File getGeoDataFolderExternal()    { return getAppSubfolder("geodata"); }
	public static File getGeoDataFolderInternal()    { return getInternalSubfolder("geodata"); }
	public static File getCorrectionSourcesFolder()  { return getAppSubfolder("correctionsources"); }
	public static File getTSFormatsFolder()          { return getAppSubfolder("tsformats"); }
	public static File getSurveySettingsFolder()     { return getAppSubfolder("surveysettings"); }
	public static File getTrashFolder()              { return getAppSubfolder("trash"); }
	public static File getCatalogsFolder()           { return getAppSubfolder("catalogs"); }
	public static File getConfigurationFolder()      { return getAppSubfolder("configurations"); }
	public static File getReportTemplateFolder()     { return getAppSubfolder("reporttemplates"); }
	public static File getCoGoReportTemplateFolder() { return getAppSubfolder("cogoreporttemplates"); }
	public static File getExchangeFolder()           { return getAppSubfolder("exchange"); }
	public static File getMapFolder()                { return getAppSubfolder("map"); }
	public static File getCADDWGFolder()             { return getAppSubfolder("caddwg"); }
	/**
	 * Fonts sit one level deeper, under caddwg.
	 */
	public static File getCadFontsFolder()           { return makeSubfolder(getCADDWGFolder(), "fonts"); }
	public static File getTranslationFolder()        { return getAppSubfolder("translation"); }
	public static File getAntennaFolder()            { return getAppSubfolder("antennas"); }
	public static File getBetterSettingsForReceiverFolder() { return getAppSubfolder("receiversetups"); }
	/**
	 * The dpos folder is made first, then servers inside it; the next two lines do the same for
	 * networks and devices.
	 */
	public static File getDPOSServersFolder()        { return makeSubfolder(getAppSubfolder("dpos"), "servers"); }
	public static File getDPOSNetworksFolder()       { return makeSubfolder(getAppSubfolder("dpos"), "networks"); }
	public static File getDPOSDevicesFolder()        { return makeSubfolder(getAppSubfolder("dpos"), "devices"); }
	/**
	 * Deleted jobs go under app/deleted/jobs, apart from the per-job deleted folder that
	 * getDeletedJobFolder gives.
	 */
	public static File getDeletedJobsFolder()        { return makeSubfolder(getAppSubfolder("deleted"), "jobs"); }
	public static File getDeletedCatalogsFolder()    { return makeSubfolder(getAppSubfolder("deleted"), "catalogs"); }

	/**
	 * The ".catalog" suffix is added to the name, so "Roads" gives catalogs/Roads.catalog.
	 */
	public static File getCatalogFolder(String catalogName) { return makeSubfolder(getCatalogsFolder(), catalogName + ".catalog"); }
	/**
	 * Unlike getGeoDataFolderExternal, the database path goes through the scoped copy in the
	 * Android 11 mode.
	 */
	public static File getGeoDataDataBaseFile()      { return new File(getGeoDataFolderInternal(), "CoordinateSystemDB.db3"); }
	public static File getOPUSDataBaseFileName()     { return new File(getSettingsFolder(), "opus.db3"); }

	//-------------------------------------------------------------------------------
	/**
	 * The open job's folder. In the Android 11 storage mode the job is worked on in the scoped
	 * copy (JobDB syncs it back on close). With no job name the jobs folder is returned.
	 */
	public static File getJobFolder()
	{
		// The choice between the scoped and the external jobs folder uses the same test as
		// getInternalSubfolder.
		File jobs = isAndroid11ExternalStorageIssue() ? getJobsFolderInternal() : getJobsFolder();
		if (_jobName == null || _jobName.length() == 0) return jobs;
		// The job name is used as the folder name as it stands, so job "A" gives jobs/A.
		return makeSubfolder(jobs, _jobName);
	}

	//-------------------------------------------------------------------------------
	public static File getLogFilesFolder()           { return makeSubfolder(getJobFolder(), "logfiles"); }
	public static File getPhotoFolder()              { return makeSubfolder(getJobFolder(), "photo"); }
	public static File getAudioFolder()              { return makeSubfolder(getJobFolder(), "audio"); }
	public static File getImagesFolder()             { return makeSubfolder(getJobFolder(), "images"); }
	public static File getCodesFolder()              { return makeSubfolder(getJobFolder(), "codes"); }
	/**
	 * Code images sit one level below the codes folder.
	 */
	public static File getCodeImagesFolder()         { return makeSubfolder(getCodesFolder(), "images"); }
	public static File getAntennaJobFolder()         { return makeSubfolder(getJobFolder(), "antennas"); }
	public static File getDeletedJobFolder()         { return makeSubfolder(getJobFolder(), "deleted"); }
	public static File getCoGoReportTemplateProjectFolder() { return makeSubfolder(getJobFolder(), "cogoreports"); }

	//-------------------------------------------------------------------------------
	public static String getJobName()
	{
		return _jobName;
	}

	//-------------------------------------------------------------------------------
	public static void setJobName(String jobname)
	{
		// Only the name is stored; no folder is made until a job-level getter is called.
		_jobName = jobname;
	}

	//-------------------------------------------------------------------------------
	/** @return today as a job name, e.g. "2026-12-16" */
	public static String getCurDate()
	{
		// Locale.US keeps the digits ASCII whatever the device locale is.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	//-------------------------------------------------------------------------------
	// Document tree (SAF) folders
	//-------------------------------------------------------------------------------
	/** @return the "javad" child of a tree, created when absent; the tree itself when so named */
	public static DocumentFile javadChild(DocumentFile tree)
	{
		// A null or missing tree is handed back unchanged, so callers see the same null or missing
		// document.
		if (tree == null || !tree.exists()) return tree;
		// If the user picked the app folder itself, it is used directly instead of nesting a
		// second one inside it.
		if ("javad".equals(tree.getName())) return tree;
		DocumentFile javad = tree.findFile("javad");
		// createDirectory returns null when it fails, and that null is returned.
		return javad != null ? javad : tree.createDirectory("javad");
	}

	//-------------------------------------------------------------------------------
	public static void setJavadFolderUri(DocumentFile folder)
	{
		// The preference is not changed, so after resetJavadFolder the next getAppFolderUri
		// rebuilds the document from PREF_TREE instead.
		_javadFolderUri = javadChild(folder);
	}

	//-------------------------------------------------------------------------------
	/** @return the javad folder in the granted document tree, or null without one */
	public static DocumentFile getAppFolderUri()
	{
		if (_javadFolderUri == null) {
			Uri tree = getPrefUri(PREF_TREE);
			Context c = getActivity();
			if (tree == null || c == null) return null;
			try {
				// fromTreeUri throws for a URI that is not a tree. The cache then stays null, so
				// the next call tries again.
				_javadFolderUri = javadChild(DocumentFile.fromTreeUri(c, tree));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return _javadFolderUri;
	}

	//-------------------------------------------------------------------------------
	public static DocumentFile getSettingsFolderUri()
	{
		DocumentFile javad = getAppFolderUri();
		// The settings folder is only looked up, never created, so the result is null when it is
		// absent.
		return javad != null ? javad.findFile("settings") : null;
	}

	//-------------------------------------------------------------------------------
	/** @return the relative names from the app folder down to file, or null when outside it */
	public static List<String> relativePath(File file)
	{
		File app = getAppFolder();
		if (file == null || app == null) return null;
		List<String> names = new ArrayList<String>();
		String appPath = app.getAbsolutePath();
		// Parents are walked upward and each name is put at the front until the app folder's path
		// matches. With app /sd/javad and file /sd/javad/jobs/A/x.txt the result is ["jobs", "A",
		// "x.txt"]. Paths are compared as absolute strings without canonicalising, so a path
		// through ".." or a link counts as outside.
		for (File f = file.getAbsoluteFile(); f != null; f = f.getParentFile()) {
			if (f.getAbsolutePath().equals(appPath)) return names;
			names.add(0, f.getName());
		}
		return null;
	}

	//-------------------------------------------------------------------------------
	/**
	 * The document of a file of the app folder in the granted tree (null when it is missing
	 * there). A file outside the app folder, or with no tree granted, is wrapped as it is.
	 */
	public static DocumentFile getFileUri(File file)
	{
		// Without create, a missing name anywhere on the way gives null.
		return findOrCreateFileUri(file, false);
	}

	//-------------------------------------------------------------------------------
	public static DocumentFile findOrCreateFileUri(File file, boolean create)
	{
		if (file == null) return null;
		List<String> names = relativePath(file);
		DocumentFile doc = names != null ? getAppFolderUri() : null;
		// Outside the app folder, or with no tree granted, the file is simply wrapped as a
		// plain-file document.
		if (doc == null) return DocumentFile.fromFile(file);
		// The walk stops at the first null. With create set, the last name is made as a file and
		// every earlier one as a directory, so parent folders come into being along the way.
		for (int i = 0; i < names.size() && doc != null; i++) {
			DocumentFile child = doc.findFile(names.get(i));
			if (child == null && create) {
				child = (i == names.size() - 1) ? doc.createFile("application/octet-stream", names.get(i))
						: doc.createDirectory(names.get(i));
			}
			doc = child;
		}
		return doc;
	}

	//-------------------------------------------------------------------------------
	/** A file of the app folder that only the tree reaches in the Android 11 storage mode. */
	public static boolean isTreeFile(File file)
	{
		// All four conditions must hold. A file that exists on disk is always handled with
		// java.io, while a file not yet written is sent to the tree whenever one is granted.
		return isAndroid11ExternalStorageIssue() && !file.exists() && relativePath(file) != null && getAppFolderUri() != null;
	}

	//-------------------------------------------------------------------------------
	/** Takes the persistable read/write grant for a picked tree. */
	public static boolean grantPermissionsForFolder(Context c, Uri uri)
	{
		if (c == null || uri == null) return false;
		try {
			// A persistable grant outlives app and device restarts. It fails with
			// SecurityException when the picker did not offer a persistable grant for this URI.
			c.getContentResolver().takePersistableUriPermission(uri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			return true;
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		}
	}

	//-------------------------------------------------------------------------------
	/**
	 * Checks that the tree is granted for reading and writing and makes it the storage tree.
	 * @return false when the grant is missing or the tree cannot be written
	 */
	public static boolean setPermissionsForStorageFolder(Context c, Uri uri)
	{
		if (c == null || uri == null) return false;
		boolean granted = false;
		// An existing persisted grant counts only when it allows both reading and writing;
		// otherwise the grant is taken now.
		for (UriPermission p : c.getContentResolver().getPersistedUriPermissions()) {
			if (p.getUri().equals(uri) && p.isReadPermission() && p.isWritePermission()) {
				granted = true;
				break;
			}
		}
		if (!granted && !grantPermissionsForFolder(c, uri)) return false;

		DocumentFile tree;
		try {
			tree = DocumentFile.fromTreeUri(c, uri);
		} catch (Exception e) {
			return false;
		}
		// The tree must also exist and be writable now, not only be granted.
		if (tree == null || !tree.exists() || !tree.canWrite()) return false;

		// apply writes in the background. Unlike setStorageLocation, this leaves the location and
		// the cached _javadFolder untouched.
		c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREF_TREE, uri.toString()).apply();
		// The app folder document is cached at once, so getAppFolderUri does not need to read the
		// preference back.
		_javadFolderUri = javadChild(tree);
		return true;
	}

	//-------------------------------------------------------------------------------
	public static void setArchiveFolder(DocumentFile folder)
	{
		_archiveFolder = folder;
	}

	//-------------------------------------------------------------------------------
	public static DocumentFile getArchiveFolder()
	{
		return _archiveFolder;
	}

	//-------------------------------------------------------------------------------
	/** @return the "jobs" child of the archive folder, created when absent; null without archive */
	public static DocumentFile getArchiveJobsFolder()
	{
		if (_archiveFolder == null || !_archiveFolder.exists()) return null;
		DocumentFile jobs = _archiveFolder.findFile("jobs");
		// An entry named "jobs" that is not a directory is passed over, and a new directory is
		// asked for.
		if (jobs != null && jobs.isDirectory()) return jobs;
		return _archiveFolder.createDirectory("jobs");
	}

	//-------------------------------------------------------------------------------
	public static DocumentFile getExternalSyncFolder()
	{
		Uri uri = getPrefUri(PREF_SYNC);
		Context c = getActivity();
		if (uri == null || c == null) return null;
		try {
			// fromTreeUri throws for a URI that is not a tree, and that case gives null.
			return DocumentFile.fromTreeUri(c, uri);
		} catch (Exception e) {
			return null;
		}
	}

	//-------------------------------------------------------------------------------
	public static void setExternalSyncFolder(DocumentFile folder)
	{
		SharedPreferences prefs = getPrefs();
		// Only the URI is stored; no grant is taken here.
		if (prefs != null)
			prefs.edit().putString(PREF_SYNC, folder != null ? folder.getUri().toString() : "").apply();
	}

	//-------------------------------------------------------------------------------
	// Streams
	//-------------------------------------------------------------------------------
	public static InputStream newFileInputStream(File file) throws FileNotFoundException
	{
		// A tree-only file is opened through the content resolver. If the document is missing, the
		// same FileNotFoundException type is thrown that FileInputStream would throw.
		if (isTreeFile(file)) {
			DocumentFile doc = getFileUri(file);
			if (doc == null || !doc.exists()) throw new FileNotFoundException(file.getPath());
			return newFileInputStream(doc);
		}
		return new FileInputStream(file);
	}

	//-------------------------------------------------------------------------------
	public static InputStream newFileInputStream(String filename) throws FileNotFoundException
	{
		return newFileInputStream(new File(filename));
	}

	//-------------------------------------------------------------------------------
	public static InputStream newFileInputStream(DocumentFile file) throws FileNotFoundException
	{
		Context c = getActivity();
		// Without a context the document cannot be opened, so this fails with the document's URI.
		if (c == null) throw new FileNotFoundException(file.getUri().toString());
		return c.getContentResolver().openInputStream(file.getUri());
	}

	//-------------------------------------------------------------------------------
	public static OutputStream newFileOutputStream(File file) throws FileNotFoundException
	{
		return newFileOutputStream(file, false);
	}

	//-------------------------------------------------------------------------------
	public static OutputStream newFileOutputStream(String filename) throws FileNotFoundException
	{
		return newFileOutputStream(new File(filename), false);
	}

	//-------------------------------------------------------------------------------
	public static OutputStream newFileOutputStream(String filename, boolean append) throws FileNotFoundException
	{
		return newFileOutputStream(new File(filename), append);
	}

	//-------------------------------------------------------------------------------
	public static OutputStream newFileOutputStream(File file, boolean append) throws FileNotFoundException
	{
		// In tree mode the document and its missing parent folders are created first. "wa" asks
		// the provider to append and "w" to write.
		if (isTreeFile(file)) {
			DocumentFile doc = findOrCreateFileUri(file, true);
			Context c = getActivity();
			if (doc == null || c == null) throw new FileNotFoundException(file.getPath());
			return c.getContentResolver().openOutputStream(doc.getUri(), append ? "wa" : "w");
		}
		return new FileOutputStream(file, append);
	}

	//-------------------------------------------------------------------------------
	public static OutputStream newFileOutputStream(DocumentFile file) throws FileNotFoundException
	{
		Context c = getActivity();
		if (c == null) throw new FileNotFoundException(file.getUri().toString());
		// This always opens with mode "w"; there is no append variant for documents.
		return c.getContentResolver().openOutputStream(file.getUri(), "w");
	}

	//-------------------------------------------------------------------------------
	// File operations
	//-------------------------------------------------------------------------------
	public static boolean createNewFile(File file) throws IOException
	{
		// In tree mode this gives true whether the document already existed or was just made,
		// whereas File.createNewFile gives false for an existing file.
		if (isTreeFile(file))
			return findOrCreateFileUri(file, true) != null;
		return file.createNewFile();
	}

	//-------------------------------------------------------------------------------
	public static boolean deleteFile(File file)
	{
		if (file == null) return false;
		if (isTreeFile(file)) {
			// A document missing from the tree gives false, as File.delete does for a missing
			// file.
			DocumentFile doc = getFileUri(file);
			return doc != null && doc.delete();
		}
		return file.delete();
	}

	//-------------------------------------------------------------------------------
	public static boolean deleteFile(String filename)
	{
		return filename != null && deleteFile(new File(filename));
	}

	//-------------------------------------------------------------------------------
	/** Deletes a folder with everything in it. */
	public static void deleteFolder(File folder) throws IOException
	{
		// This works on disk only; a folder not present there is treated as nothing to delete.
		if (folder == null || !folder.exists()) return;
		File[] files = folder.listFiles();
		if (files != null)
			for (File f : files) {
				// Children go first, so each folder is empty before its own delete. The first
				// failure throws and leaves whatever has not yet been reached.
				if (f.isDirectory()) deleteFolder(f);
				else if (!f.delete()) throw new IOException("Can't delete " + f.getPath());
			}
		if (!folder.delete()) throw new IOException("Can't delete " + folder.getPath());
	}

	//-------------------------------------------------------------------------------
	public static boolean deleteFolder(DocumentFile folder)
	{
		return folder != null && folder.delete();
	}

	//-------------------------------------------------------------------------------
	/**
	 * Deletes the content of a folder.
	 * @param deleteRoot delete the folder itself too
	 * @param skipJobs leave the "jobs" subfolder (the archived jobs) alone
	 */
	public static boolean deleteDocumentFileFolder(DocumentFile folder, boolean deleteRoot, boolean skipJobs)
	{
		if (folder == null || !folder.exists()) return false;
		boolean ok = true;
		// With &=, a failed delete does not stop the loop; the remaining entries are still tried
		// and the result turns false.
		for (DocumentFile f : folder.listFiles()) {
			// Only a directory named "jobs" is kept; a file with that name is deleted.
			if (skipJobs && f.isDirectory() && "jobs".equals(f.getName())) continue;
			ok &= f.delete();
		}
		if (deleteRoot) ok &= folder.delete();
		return ok;
	}

	//-------------------------------------------------------------------------------
	public static boolean renameFileTo(File from, File to)
	{
		if (from == null || to == null) return false;
		// Tree documents are renamed through DocumentFile.renameTo, so a target in another folder
		// gives false.
		if (isTreeFile(from)) {
			DocumentFile doc = getFileUri(from);
			// the tree renames in place only
			return doc != null && from.getParentFile().equals(to.getParentFile()) && doc.renameTo(to.getName());
		}
		return from.renameTo(to);
	}

	//-------------------------------------------------------------------------------
	public static boolean renameFileTo(String from, String to)
	{
		return renameFileTo(new File(from), new File(to));
	}

	//-------------------------------------------------------------------------------
	/** Copies a stream to a stream and closes both. */
	public static boolean copyFile2(InputStream in, OutputStream out)
	{
		if (in == null || out == null) return false;
		try {
			// Data is copied in 64 KiB chunks.
			byte[] buf = new byte[65536];
			int len;
			// read returns -1 at the end of the stream; the > 0 test also ends the loop on a
			// zero-length read.
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Both streams are closed even after a failure, so callers must not use them again.
			// Errors while closing are ignored and leave the result unchanged.
			try { in.close(); } catch (IOException e) { }
			try { out.close(); } catch (IOException e) { }
		}
	}

	//-------------------------------------------------------------------------------
	public static boolean copyFile(File from, File to)
	{
		try {
			// If either open fails with FileNotFoundException, the result is false.
			return copyFile2(newFileInputStream(from), newFileOutputStream(to));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	//-------------------------------------------------------------------------------
	public static boolean copyFile(String from, String to)
	{
		return copyFile(new File(from), new File(to));
	}

	//-------------------------------------------------------------------------------
	public static boolean isFilesDifferent(File a, File b)
	{
		// A null or missing file always counts as different.
		if (a == null || b == null || !a.exists() || !b.exists()) return true;
		// Files of different length are different without reading any data.
		if (a.length() != b.length()) return true;
		try (InputStream ia = new FileInputStream(a); InputStream ib = new FileInputStream(b)) {
			byte[] ba = new byte[65536], bb = new byte[65536];
			int la;
			// Each chunk of a is matched against the same number of bytes from b, read in as many
			// calls as it takes, since one read may return fewer bytes. For example, 65536 bytes
			// from a may come from b as 40000 and then 25536. If b ends early, the files are
			// different.
			while ((la = ia.read(ba)) > 0) {
				int lb = 0;
				while (lb < la) {
					int r = ib.read(bb, lb, la - lb);
					if (r <= 0) return true;
					lb += r;
				}
				for (int i = 0; i < la; i++) if (ba[i] != bb[i]) return true;
			}
			return false;
		} catch (IOException e) {
			// An error while reading counts as different.
			return true;
		}
	}

	//-------------------------------------------------------------------------------
	/** Copies a folder tree; an existing target is merged into. */
	public static void copyFolder(File from, File to) throws IOException
	{
		if (from.isDirectory()) {
			// mkdirs also creates any missing parents. An existing target is kept, and its files
			// with the same names are overwritten.
			if (!to.exists() && !to.mkdirs()) throw new IOException("Can't create " + to.getPath());
			String[] names = from.list();
			if (names != null)
				for (String name : names)
					copyFolder(new File(from, name), new File(to, name));
		} else if (!copyFile(from, to)) {
			throw new IOException("Can't copy " + from.getPath());
		}
	}

	//-------------------------------------------------------------------------------
	public static boolean copyFolder(DocumentFile from, DocumentFile to)
	{
		if (from == null || to == null) return false;
		// Success means that every byte was counted. With files of 100, 200 and 300 bytes, the
		// total is 600; if the 200-byte copy fails, 400 comes back and the result is false.
		long size = computeFolderSize(from, null, false);
		return copyFolder(from, to, 0L, size, null, false) == size;
	}

	//-------------------------------------------------------------------------------
	public static long copyFolder(DocumentFile from, DocumentFile to, long done, long total, ProgressListener listener)
	{
		return copyFolder(from, to, done, total, listener, false);
	}

	//-------------------------------------------------------------------------------
	/**
	 * Copies the content of from into to, merging with what is there.
	 * @param done bytes copied before this call, total all bytes (for the percent to listener)
	 * @param skipJobs leave the "jobs" subfolder out
	 * @return done plus the bytes copied here
	 */
	public static long copyFolder(DocumentFile from, DocumentFile to, long done, long total, ProgressListener listener, boolean skipJobs)
	{
		// onComplete fires once, here at the top; the recursion goes through copyFolderContent,
		// which never calls it.
		done = copyFolderContent(from, to, done, total, listener, skipJobs);
		if (listener != null) listener.onComplete();
		return done;
	}

	//-------------------------------------------------------------------------------
	public static long copyFolderContent(DocumentFile from, DocumentFile to, long done, long total, ProgressListener listener, boolean skipJobs)
	{
		if (from == null || to == null || !from.exists()) return done;
		for (DocumentFile f : from.listFiles()) {
			// Cancellation is checked before each entry at every level, and the bytes copied so
			// far are returned.
			if (listener != null && listener.isCancelled()) break;
			String name = f.getName();
			if (name == null) continue;
			if (f.isDirectory()) {
				// skipJobs applies at the top level only, because the recursive call passes false
				// and a nested "jobs" folder is copied.
				if (skipJobs && name.equals("jobs")) continue;
				DocumentFile sub = to.findFile(name);
				// If the target has a file with this name, it is left alone and a new directory is
				// asked for.
				if (sub == null || !sub.isDirectory()) sub = to.createDirectory(name);
				if (sub == null) continue;
				done = copyFolderContent(f, sub, done, total, listener, false);
			} else {
				DocumentFile dst = to.findFile(name);
				// An existing file with this name is reused and overwritten; a directory with the
				// same name makes a new file get requested.
				if (dst == null || dst.isDirectory()) dst = to.createFile("application/octet-stream", name);
				if (dst == null) continue;
				try {
					// done grows by the source length only when the copy succeeds, so failures
					// show up as a shortfall.
					if (copyFile2(newFileInputStream(f), newFileOutputStream(dst)))
						done += f.length();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// This reports the percent of total, for example 300 of 600 bytes gives 50. A
				// total of 0 reports nothing.
				if (listener != null && total > 0) listener.onProgress(done * 100 / total);
			}
		}
		return done;
	}

	//-------------------------------------------------------------------------------
	public static long computeFolderSize(DocumentFile folder)
	{
		return computeFolderSize(folder, null, false);
	}

	//-------------------------------------------------------------------------------
	/** @return bytes of all files below folder; listener gets the percent of the top entries done */
	public static long computeFolderSize(DocumentFile folder, ProgressListener listener, boolean skipJobs)
	{
		if (folder == null || !folder.exists()) return 0;
		// A single file gives its own length, and a missing one gives 0.
		if (!folder.isDirectory()) return folder.length();
		DocumentFile[] files = folder.listFiles();
		long size = 0;
		for (int i = 0; i < files.length; i++) {
			DocumentFile f = files[i];
			if (skipJobs && f.isDirectory() && "jobs".equals(f.getName())) continue;
			size += f.isDirectory() ? computeFolderSize(f, null, false) : f.length();
			// Progress counts top-level entries, not bytes: with 4 entries it reports 25, 50, 75
			// and 100. A skipped "jobs" entry reports nothing.
			if (listener != null) listener.onProgress((i + 1) * 100L / files.length);
		}
		if (listener != null) listener.onComplete();
		return size;
	}

	//-------------------------------------------------------------------------------
	/**
	 * Brings the scoped copy up to date with the external folder: every file missing there or of
	 * another size or older is copied.
	 */
	public static boolean syncFolders(File external, File internal)
	{
		if (external == null || internal == null) return false;
		// In the Android 11 mode the source is read through the tree; otherwise the disk folder is
		// wrapped directly.
		DocumentFile from = isAndroid11ExternalStorageIssue() ? getFileUri(external) : DocumentFile.fromFile(external);
		if (from == null || !from.exists()) return false;
		return syncDocumentFolder(from, internal);
	}

	//-------------------------------------------------------------------------------
	public static boolean syncDocumentFolder(DocumentFile from, File to)
	{
		if (!to.exists() && !to.mkdirs()) return false;
		boolean ok = true;
		for (DocumentFile f : from.listFiles()) {
			String name = f.getName();
			if (name == null) continue;
			File dst = new File(to, name);
			if (f.isDirectory()) {
				ok &= syncDocumentFolder(f, dst);
			} else if (!dst.exists() || dst.length() != f.length() || dst.lastModified() < f.lastModified()) {
				try {
					// The scoped copy is written with FileOutputStream directly, because it is
					// always on disk.
					ok &= copyFile2(newFileInputStream(f), new FileOutputStream(dst));
				} catch (FileNotFoundException e) {
					ok = false;
				}
			}
		}
		// Failures do not stop the walk; any single failure makes the result false.
		return ok;
	}

	//-------------------------------------------------------------------------------
	/**
	 * Writes the scoped copy back into the external folder: every file missing there or of
	 * another size or newer is copied; with deleteOld, what the copy no longer has is removed.
	 */
	public static boolean syncFoldersBack(DocumentFile internal, DocumentFile external, boolean deleteOld)
	{
		if (internal == null || external == null || !internal.exists()) return false;
		boolean ok = true;
		DocumentFile[] files = internal.listFiles();
		for (DocumentFile f : files) {
			String name = f.getName();
			if (name == null) continue;
			DocumentFile dst = external.findFile(name);
			if (f.isDirectory()) {
				// A missing directory is created, and a failure to create it counts as a failed
				// sync.
				if (dst == null) dst = external.createDirectory(name);
				ok &= dst != null && syncFoldersBack(f, dst, deleteOld);
			} else if (dst == null || dst.length() != f.length() || dst.lastModified() < f.lastModified()) {
				if (dst == null) dst = external.createFile("application/octet-stream", name);
				try {
					ok &= dst != null && copyFile2(newFileInputStream(f), newFileOutputStream(dst));
				} catch (FileNotFoundException e) {
					ok = false;
				}
			}
		}
		// Removal is by name only, and deleteOld is passed down, so it runs at every level. The
		// listing is taken after copying, so entries just created are found in internal and kept.
		if (deleteOld) {
			for (DocumentFile d : external.listFiles())
				if (d.getName() != null && internal.findFile(d.getName()) == null)
					ok &= d.delete();
		}
		return ok;
	}

	//-------------------------------------------------------------------------------
	/** Removes job folders that hold no file at all. */
	public static void removeEmptyJobFolders(DocumentFile jobsFolder)
	{
		if (jobsFolder == null || !jobsFolder.exists()) return;
		// Only directories are looked at, so loose files stay; a failed delete is ignored.
		for (DocumentFile job : jobsFolder.listFiles())
			if (job.isDirectory() && !hasFiles(job))
				job.delete();
	}

	//-------------------------------------------------------------------------------
	public static boolean hasFiles(DocumentFile folder)
	{
		for (DocumentFile f : folder.listFiles())
			if (!f.isDirectory() || hasFiles(f)) return true;
		return false;
	}

	//-------------------------------------------------------------------------------
	/** In the Android 11 storage mode: a scoped copy of a tree-only file; else the file itself. */
	public static File getScopedFileCopy(File file)
	{
		if (file == null || !isAndroid11ExternalStorageIssue()) return file;
		List<String> names = relativePath(file);
		if (names == null) return file;
		File copy = getJavadFolderInternal();
		// The copy mirrors the relative path under the scoped app folder, so app/jobs/A/x.db
		// becomes <scoped>/javad/jobs/A/x.db.
		for (String n : names) copy = new File(copy, n);
		File parent = copy.getParentFile();
		if (parent != null && !parent.exists()) parent.mkdirs();
		DocumentFile doc = getFileUri(file);
		if (doc != null && doc.exists()) {
			try {
				// Each call overwrites the previous copy. When the document is missing, the path
				// is still returned, even though nothing may exist there.
				copyFile2(newFileInputStream(doc), new FileOutputStream(copy));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return copy;
	}

	//-------------------------------------------------------------------------------
	// Listing
	//-------------------------------------------------------------------------------
	public static String[] list(File folder)
	{
		// A null folder gives null, the same as File.list gives for a path that is not a
		// directory; only disk folders are listed.
		return folder != null ? folder.list() : null;
	}

	public static String[] list(File folder, FilenameFilter filter)
	{
		return folder != null ? folder.list(filter) : null;
	}

	public static File[] listFiles(File folder)
	{
		return folder != null ? folder.listFiles() : null;
	}

	public static File[] listFiles(File folder, FilenameFilter filter)
	{
		return folder != null ? folder.listFiles(filter) : null;
	}

	public static File[] listFiles(File folder, FileFilter filter)
	{
		return folder != null ? folder.listFiles(filter) : null;
	}

	//-------------------------------------------------------------------------------
	// Text
	//-------------------------------------------------------------------------------
	public static ArrayList<String> readLines(File file)
	{
		// This reads as UTF-8 with no line limit.
		return readLines(file, "UTF-8", Integer.MAX_VALUE);
	}

	public static ArrayList<String> readLines(File file, String charset)
	{
		return readLines(file, charset, Integer.MAX_VALUE);
	}

	/** @return the first 100 lines */
	public static ArrayList<String> readLines100(File file)
	{
		return readLines(file, "UTF-8", 100);
	}

	/** @return the lines read; an unreadable file gives an empty list */
	public static ArrayList<String> readLines(File file, String charset, int maxLines)
	{
		ArrayList<String> lines = new ArrayList<String>();
		// Opening goes through newFileInputStream, so tree-only files can be read too. An
		// unsupported charset throws UnsupportedEncodingException, an IOException, which leads to
		// an empty list.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(newFileInputStream(file), charset))) {
			String line;
			// The size test comes first, so with a limit of 100 the 101st line is never read.
			while (lines.size() < maxLines && (line = br.readLine()) != null)
				lines.add(line);
		} catch (IOException e) {
			// Lines read before an error are kept and returned.
			e.printStackTrace();
		}
		return lines;
	}

	//-------------------------------------------------------------------------------
	public static boolean saveTextToFile(File file, String text)
	{
		// An existing file is overwritten; in tree mode the document is created when absent.
		try (OutputStream os = newFileOutputStream(file)) {
			os.write(text.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	//-------------------------------------------------------------------------------
	public static void writeBufferToFile(byte[] buffer, File file) throws IOException
	{
		// Unlike saveTextToFile, errors reach the caller here.
		try (OutputStream os = newFileOutputStream(file)) {
			os.write(buffer);
		}
	}

	//-------------------------------------------------------------------------------
	public static Object getObjectFromFile(File file) throws ClassNotFoundException
	{
		// Read errors give null, while ClassNotFoundException reaches the caller.
		try (ObjectInputStream in = new ObjectInputStream(newFileInputStream(file))) {
			return in.readObject();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	//-------------------------------------------------------------------------------
	/** @return the name without folder and extension: "/a/b/c.txt" gives "c" */
	public static String getFileNameOnly(String filename)
	{
		if (filename == null) return null;
		String name = new File(filename).getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps ".hidden" whole, and only the last extension is cut, so "a.tar.gz" gives
		// "a.tar".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	//-------------------------------------------------------------------------------
	// Content uris
	//-------------------------------------------------------------------------------
	/** @return display name at 0 and size at 1 of a content uri, or null for another uri */
	public static ArrayList<String> getUriMeta(Context c, Uri uri)
	{
		// Only content URIs are handled, so a file URI gives null.
		if (c == null || uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
		try (Cursor cursor = c.getContentResolver().query(uri, null, null, null, null)) {
			if (cursor == null || !cursor.moveToFirst()) return null;
			int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
			// If the provider lacks either column, the result is null.
			if (nameIndex < 0 || sizeIndex < 0) return null;
			ArrayList<String> meta = new ArrayList<String>();
			meta.add(cursor.getString(nameIndex));
			meta.add(Long.toString(cursor.getLong(sizeIndex)));
			return meta;
		}
	}

	//-------------------------------------------------------------------------------
	public static byte[] getBytesFromUri(Context c, Uri uri, int size) throws IOException
	{
		InputStream in = c.getContentResolver().openInputStream(uri);
		if (in == null) throw new FileNotFoundException(uri.toString());
		// size is only the starting capacity, and a negative value becomes 0; the real length
		// comes from the stream.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(size, 0));
		// copyFile2 closes the stream, and its result is ignored, so a read error returns the
		// bytes read up to that point.
		copyFile2(in, out);
		return out.toByteArray();
	}

	//-------------------------------------------------------------------------------
	// Assets, resources, media
	//-------------------------------------------------------------------------------
	public static String[] enumerateFilesInAsset(Context c, String path)
	{
		try {
			// This lists only the names directly under path; an error gives an empty array.
			return c.getAssets().list(path);
		} catch (IOException e) {
			e.printStackTrace();
			return new String[0];
		}
	}

	//-------------------------------------------------------------------------------
	public static boolean copyFileFromAssets(Context c, String asset, File to)
	{
		try {
			// An existing target file is overwritten.
			return copyFile2(c.getAssets().open(asset), newFileOutputStream(to));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	//-------------------------------------------------------------------------------
	/** Copies a raw resource to file; an existing file is kept unless overwrite. */
	public static boolean copyRawFileToUserFolder(Context c, int rawId, File to, boolean overwrite)
	{
		// With overwrite off, an existing file counts as done and nothing is copied.
		if (to.exists() && !overwrite) return true;
		try {
			return copyFile2(c.getResources().openRawResource(rawId), newFileOutputStream(to));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	//-------------------------------------------------------------------------------
	public static Bitmap decodeBitmapFile(File file)
	{
		return decodeBitmapFile(file, null);
	}

	//-------------------------------------------------------------------------------
	public static Bitmap decodeBitmapFile(File file, BitmapFactory.Options options)
	{
		try (InputStream in = newFileInputStream(file)) {
			// With null options, defaults are used; undecodable data makes decodeStream return
			// null.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
	}

	//-------------------------------------------------------------------------------
	/** @return a new file "<point>_<n>.jpg" in the photo folder */
	public static File createUniqueImageFile(String pointName) throws IOException
	{
		return createUniqueFile(getPhotoFolder(), pointName, ".jpg");
	}

	//-------------------------------------------------------------------------------
	/** @return a new file "<point>_<n>.3gp" in the audio folder */
	public static File createUniqueAudioFile(String pointName) throws IOException
	{
		return createUniqueFile(getAudioFolder(), pointName, ".3gp");
	}

	//-------------------------------------------------------------------------------
	public static File createUniqueFile(File folder, String pointName, String ext) throws IOException
	{
		if (folder == null) throw new IOException("No folder for " + pointName);
		// Suffixes are tried from 1 upward. If P1_1.jpg and P1_2.jpg exist, P1_3.jpg is created.
		// The loop ends only when a name is free or creating it fails.
		for (int i = 1; ; i++) {
			File f = new File(folder, pointName + "_" + i + ext);
			if (f.exists()) continue;
			if (!createNewFile(f)) throw new IOException("Can't create " + f.getPath());
			return f;
		}
	}
}
