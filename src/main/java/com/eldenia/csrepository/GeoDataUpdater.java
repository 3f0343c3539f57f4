package com.eldenia.csrepository;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.GeoidInfo;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.IDownloadGeoDataBinary;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.internationalization.T;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * Checks the server for GeoData updates and downloads the coordinate system database, geoids and
 * grid binaries into the GeoData folder, reporting through dialogs and Handler messages.
 */
public class GeoDataUpdater extends T implements IDownloadGeoDataBinary {

	
	public Thread _updateGeoDataThread1;
	public Handler _updateGeoDataProcessHandler1;

	public Thread _updateGeoDataThread2;
	public Handler _updateGeoDataProcessHandler2;

	public Handler _loadGeoDataProcessHandler;	
	
	public boolean _isCancelled;
	public String _version;
	public ProgressDialog _progressDialog;
	public Activity _activity2;

	public long _maxSize;

	/**
	 * String literals are interned, so every instance locks and notifies this same object.
	 */
	public String _mutexWait = "Wait";
	public String _suplimentaryBinaryFile;

	public GeoDataUpdater() {
		super("csrepository");
	}

	/**
	 * Every remote file name is appended to this base, so it must end with a slash.
	 */
	public static String GEODATA_URL() {
		return "https://storage.geodata.example/files/software/GeoData/GeoDataII/";
	}

	/**
	 * Return the size of a data from HTTP response header. This operation is
	 * slow. This function must be called in new thread, asynchronously.
	 * 
	 * @param myURL
	 *            The HTTP URL
	 * @return The size of data downloaded from web server, in bytes, or -1.
	 */
	public static long getHTTPFileLength(String myURL) {
		// Blocks on the network. Returns -1 for a non-2xx answer, for any exception, or when the
		// server sends no length.
		try {
			URL url = new URL(myURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			int responseCode = conn.getResponseCode();
			if (responseCode >= 200 && responseCode <= 299) {
				long size = conn.getContentLength();
				conn.disconnect();
				return size;
			} else
				return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Written by the worker thread in obtainGeoidSize and read once the wait ends.
	 */
	public static long filesize = -1;

	/**
	 * Returns the size of the Geoid file on the server. Waits at most 10 seconds
	 * for the answer.
	 * 
	 * @param geoidfilename
	 *            The Geoid File name.
	 * @return the size of geoid file on the server.
	 */
	public static long obtainGeoidSize(final String geoidfilename) {
		
		Date date1 = new Date();
		
		new Thread(new Runnable() {
			public void run() {
				filesize = getHTTPFileLength(GEODATA_URL() + geoidfilename);
				// The literal is interned, so this is the same monitor the caller waits on below.
				synchronized ("WaitData") {
					"WaitData".notify();
				}
			}
		}).start();
		try {
			// Waits at most 10 s. If the worker has not answered by then, whatever filesize holds
			// is returned.
			synchronized ("WaitData") {
				"WaitData".wait(10000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		Date date2 = new Date();
		long startTime = date1.getTime();
		long endTime = date2.getTime();
		long diffTime = endTime - startTime;
		
		return filesize;
	}

	/**
	 * If a coordinate system in CSDB requires a binary, this function should be
	 * called. It asks the user whether the binary should be downloaded.
	 * 
	 * @param fileNameToLoad
	 *            The file name of binary to be loaded.
	 * @param csid
	 *            The CSID selected by the user.
	 * @return always false; the download, if any, runs asynchronously.
	 */
	public CSGUID _csidToUpdate;
	public String _fileNameToLoad = null;

	@Override
	public boolean askDownloadGeoDataBinary(String fileNameToLoad, CSGUID csid) {
		// A download is already pending, so only wake waiters and do not ask again.
		if (_fileNameToLoad != null) {
			synchronized (getWaitMutex()) {
				getWaitMutex().notify();
			}
			return false;
		}
		
		_fileNameToLoad = fileNameToLoad;
		_csidToUpdate = csid;
		String title = __("Binary file %s is required for the transformation.\nDo you want to download it.");
		title = String.format(title, fileNameToLoad);
		Context context = JavadActivity.getActiveContext();

		// The dialog starts the download itself, so this path never reports a result.
		if (context != null) {
			showAlertDialogDownloadBinary(title);
			return false;
		}

		//we will start after download is completed
		return false;
	}

	
	/**
	 * Lists all geoids with the ones already on disk pre-checked, and on Apply downloads or
	 * deletes only the rows the user changed.
	 */
	public void askSelectGeoidsToDownload() {
		
		Activity context = JavadActivity.getActiveContext();
		if (context == null)
			return;

	    // Add a checkbox list
		// create a dialog box
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(__("Select Geoids to load"));

		// With no geoids to offer, no dialog is shown.
		ArrayList<GeoidInfo> geoids = CSRepository.getInstance().enumerateGeoids(true);
		if (geoids.size() == 0)
			return;

		final CharSequence[] items = new CharSequence[geoids.size()];
		// arraylist to keep the selected items
		final boolean[] selectedGeoids = new boolean[geoids.size()];
		final boolean[] selectedGeoidsOrginal = new boolean[geoids.size()];

		for(int i=0; i < geoids.size(); ++i) {
			// contruction of alert dialog
			items[i] = geoids.get(i).name;
			File geoidFile = new File(FileFunctions.getGeoDataFolderExternal(), geoids.get(i).filename);
			selectedGeoidsOrginal[i] = geoidFile.exists();
			selectedGeoids[i] = geoidFile.exists();
		}

		builder.setMultiChoiceItems(items, selectedGeoids, new DialogInterface.OnMultiChoiceClickListener() {
			// indexSelected contains the index of item (of which checkbox
			// checked)
			@Override
			public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
				selectedGeoids[indexSelected] = isChecked;
			}
		});

		builder.setPositiveButton(__("Apply"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Download newly selected geoids and delete deselected ones
				int i = 0;
				for(i=0; i < geoids.size(); ++i) {
					String geoidFileName = geoids.get(i).filename;
					File geoidFile = new File(FileFunctions.getGeoDataFolderExternal(), geoidFileName);
					
					boolean existsOriginal = selectedGeoidsOrginal[i];
					boolean existsSelected = selectedGeoids[i];
					
					// Only rows whose checked state differs from the file's presence on disk need
					// any action.
					if(existsOriginal ^ existsSelected) {
						if(existsSelected) {
							//we need to download.
							downloadGeoDataBinary(geoidFileName, _downloadResultListener);
						}else {
							//we need to delete the file
							FileFunctions.deleteFile(geoidFile);
						}
					}
				}

			}
		});

		// Showing a dialog on a finishing activity would fail, so the dialog is dropped.
		if (context.isFinishing())
			return;

		builder.show();
	}
	
	/**
	 * This method should be called in main activity. It starts a thread that
	 * checks the server for a newer GeoData version and asks the user to update.
	 * 
	 * @param context
	 *            The reference to main activity.
	 */
	public void checkCoordinateSystemsDBUpdateAvailable(Activity context) {
		_activity2 = context;

		if (_updateGeoDataProcessHandler1 == null) {
			// A Handler created without a Looper binds to the calling thread, so this method must
			// run on the main thread.
			_updateGeoDataProcessHandler1 = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						String title = (String) msg.obj;
						showAlertDialogDownloadGeoData(title);
					}
				}
			};
		}

		// The check thread is created only once, so later calls do not check again.
		if (_updateGeoDataThread1 == null) {
			_updateGeoDataThread1 = new Thread(new Runnable() {
				public void run() {
					String message = checkCoordinateSystemsDBUpdateAvailableInThread();
					if (message != null && message.length() > 0) {
						Message m = Message.obtain(_updateGeoDataProcessHandler1, 1, message);
						if (m != null)
							m.sendToTarget();
					}
				}
			});
			_updateGeoDataThread1.start();
		}
	}

	public void showAlertDialogDownloadGeoData(String title) {
		Context context = JavadActivity.getActiveContext();
		if (context != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(__("GeoData Update"));
			builder.setMessage(title);

			builder.setPositiveButton(__("Yes, Download"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The click will remove the dialog and start the download
					dialog.dismiss();
					updateCoordinateSystemsDB();
				}
			});
			// _version is set only when a local version.txt exists. When GeoData is missing, only
			// the download choice is offered.
			if (_version != null) {
				builder.setNegativeButton(__("Ask Me Later"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNeutralButton(__("Skip This Version"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ignoreCoordinateSystemDB();
					}
				});
			}
			builder.show();
		}
	}

	public void showAlertDialogDownloadBinary(String title) {
		Context context = JavadActivity.getActiveContext();

		// With no usable activity, the download starts without asking.
		if (context == null || (context != null && ((Activity) context).isFinishing())) {
			startLoad();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);

		final CharSequence[] items = new CharSequence[3];

		items[0] = __("Yes");
		items[1] = __("Ask Me Later");
		items[2] = __("Skip This Version");

		// Choice 0 downloads. Both other choices cancel this request and wake any waiting caller.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The click will remove the dialog and start the download
				if (which == 0) {
					startLoad();
				} else {
					_fileNameToLoad = null;
					synchronized (getWaitMutex()) {
						getWaitMutex().notify();
					}
				}
			}
		});

		builder.show();
	}

	/**
	 * Message codes: 1 done, with the text to show. 21 content length. 22 open the progress
	 * dialog. 31 bytes received so far. 4 close the dialog.
	 */
	public void createGeoDataProcessHandler2() {
		if (_updateGeoDataProcessHandler2 == null) {
			_updateGeoDataProcessHandler2 = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						closeProgressDialog();
						String messge = (String) msg.obj;
						Activity context = JavadActivity.getActiveContext();
						if (context != null)
							((JavadActivity) context).showToastShort(messge);
						
						// Releases the repository so the next getInstance opens the newly
						// downloaded database.
						CSRepository.freeInstance();
						askSelectGeoidsToDownload();
					}

					if (msg.what == 21) {
						// set the maximum of the progress bar
						_maxSize = (long) msg.obj;
					}
					if (msg.what == 22) {
						String title = (String) msg.obj;
						showProgressDialog(title, (int) _maxSize);
					}
					if (msg.what == 31) {
						// set the process dialog progress bar
						long percent = (long) msg.obj;
						updateProgressPercent(percent);
					}
					if (msg.what == 4) {
						// close the progress dialog
						closeProgressDialog();
					}
				}
			};
		}
	}

	/**
	 * On code 1 this handler shows the result, chains to a supplemental file if one was named, and
	 * notifies the listener.
	 */
	public void createHandler() {
		if (_loadGeoDataProcessHandler == null) {
			_loadGeoDataProcessHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						String title = (String) msg.obj;
						Activity context = JavadActivity.getActiveContext();
						if (context != null)
							((JavadActivity) context).showToastShort(title);

						//need to donwload the suplementary file if there is such.
						if (_suplimentaryBinaryFile != null) {
							// The download thread reads _fileNameToLoad when it runs, so it must
							// be set before start.
							_fileNameToLoad = _suplimentaryBinaryFile;
							Thread t = createDownloadThread();
							t.start();
						}
						
						if (_downloadResultListener != null)
							_downloadResultListener.downloadComplete(true);
					}
				}
			};
		}
	}

	/**
	 * This function starts a new thread to load a binary file from the web
	 * server.
	 * 
	 * @param fileName
	 *            The binary file name. File must be in GeoData/GeoDataII folder
	 *            on the server. File could be Geoids or Grids or Coordinate
	 *            systems DB.
	 * @param downloadResultListener
	 *            The Listener which get called when download is complete.
	 * @return always true
	 */
	public DownloadResultListener _downloadResultListener;

	/**
	 * Stores the name and listener in fields that the worker thread reads, so a later call
	 * replaces both.
	 */
	public boolean downloadGeoDataBinary(String fileName, DownloadResultListener downloadResultListener) {
		_fileNameToLoad = fileName;
		_downloadResultListener = downloadResultListener;

		Thread t = createDownloadThread();
		if (t != null)
			t.start();

		return true;
	}

	public Thread createDownloadThread() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Reads the field at run time, not at thread creation.
				String message = downloadGeoDataBinaryInThread(_fileNameToLoad);
				if (message != null && message.length() > 0) {
					if (_loadGeoDataProcessHandler != null) {
						Message m = Message.obtain(_loadGeoDataProcessHandler, 1, message);
						if (m != null)
							m.sendToTarget();
					}
				}

				// Clears the pending name and wakes anyone blocked on the wait mutex, on success
				// and on failure alike.
				_fileNameToLoad = null;
				// Let's notify the wait mutex if exist because the operation is finished.
				String mutex = getWaitMutex();
				if (mutex != null) {
					synchronized (mutex) {
						try {
							getWaitMutex().notify();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		return t;
	}

	/**
	 * Downloads the given binary file into the GeoData folder. Runs in a worker
	 * thread.
	 * 
	 * @param fileNameToLoad
	 *            The binary file name.
	 * @return the message for the user.
	 */
	public String downloadGeoDataBinaryInThread(String fileNameToLoad) {
		// Reset first so that a stale supplemental name from an earlier download is not chained
		// again.
		_suplimentaryBinaryFile = null;
		String message = __("GeoData update error!");

		if (fileNameToLoad == null)
			return message;

		File geoDataFolder = FileFunctions.getGeoDataFolderExternal();
		if (geoDataFolder == null)
			return message;

		int posP = fileNameToLoad.lastIndexOf('.');
		
		File oFile = new File(geoDataFolder, fileNameToLoad);
		
		String ftpFileName = fileNameToLoad;
		// The download goes to a temporary name with ".ftp." before the extension, e.g. "egm.bin"
		// becomes "egm.ftp.bin". The existing file is replaced only after a complete download.
		if(posP > 0) {
			ftpFileName = fileNameToLoad.substring(0, posP) + ".ftp." + fileNameToLoad.substring(posP + 1);
		}
		
		File tFile = new File(geoDataFolder, ftpFileName);

		// Rejects names that resolve outside the GeoData folder, e.g. through "..".
		if (!isInsideFolder(geoDataFolder, oFile) || !isInsideFolder(geoDataFolder, tFile))
			return message;
		
		if (tFile.exists())
			FileFunctions.deleteFile(tFile);

		if (readHTTPFile(GEODATA_URL() + fileNameToLoad, tFile)) {

			// change the extension
			if (oFile.exists() && tFile.exists()) {
				FileFunctions.deleteFile(oFile);
			}
			FileFunctions.renameFileTo(tFile, oFile);
			// A .bin file under 256 bytes is treated as a pointer. Its text, with line breaks
			// removed, is the name of the next file to load.
			if(fileNameToLoad.endsWith(".bin") && oFile.length() < 256) {
				// a small .bin file holds the name of a supplemental file
				String str = TextFile.readFileString(oFile).replace("\r","").replace("\n", "");
				if(str != null && str.length() > 0) {
					_suplimentaryBinaryFile = str;
					message = __("File %1$s was successfully loaded. Now suplemental file %2$s will be loaded");
					message = String.format(message, fileNameToLoad, str);
				}
			} else {
				message = __("File %s was successfully loaded!");
				message = String.format(message, fileNameToLoad);
			}
			
			
			// The selected coordinate system is applied only when no supplemental file remains to
			// download.
			if(_suplimentaryBinaryFile == null) {
				if (FileFunctions.isAndroid11ExternalStorageIssue()) {
					// Android 11. We need to take back the geodatafile from external to internal
					FileFunctions.syncFolders(FileFunctions.getGeoDataFolderExternal(), FileFunctions.getGeoDataFolderInternal());
				}

				//there is no suplemental file to download; apply the coordinate system selected by the user.
				CSFavorites favorites = CSFavorites.getInstance();
				if (_csidToUpdate != null) {
					_fileNameToLoad = null;
					favorites.setUserCSWithoutCheck(_csidToUpdate);
				}
			}
		}

		if (tFile.exists())
			FileFunctions.deleteFile(tFile);

		return message;
	}

	/**
	 * The separator is appended so that a sibling such as "GeoData2" does not pass the prefix test
	 * for "GeoData".
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void startLoad() {
		createGeoDataProcessHandler2();

		Thread t = createDownloadThread();
		if (t != null)
			t.start();
	}

	@Override
	public String getWaitMutex() {
		return _mutexWait;
	}

	/**
	 * This function is called when the user selects not to update
	 * CoordinateSystemsDB. It stores the server version as ignored so the user
	 * is not asked again for the same version.
	 */
	public void ignoreCoordinateSystemDB() {
		// Saves the server's current version.txt as ignoreversion.txt, so the check stays silent
		// until the server version changes.
		Thread t = new Thread(new Runnable() {
			public void run() {
				File geoDataFolder = FileFunctions.getGeoDataFolderExternal();
				File tFile1 = new File(geoDataFolder, "ignoreversion.ftp.txt");
				File oFile1 = new File(geoDataFolder, "ignoreversion.txt");
				if (tFile1.exists())
					FileFunctions.deleteFile(tFile1);
				if (readHTTPFile(GEODATA_URL() + "version.txt", tFile1)) {

					// change the extension
					if (oFile1.exists()) {
						FileFunctions.deleteFile(oFile1);
					}
					FileFunctions.renameFileTo(tFile1, oFile1);
				}
			}
		});
		t.start();
	}


	/**
	 * This function starts a new thread to download the coordinate systems DB
	 * from the web server.
	 */
	public void updateCoordinateSystemsDB() {
		createGeoDataProcessHandler2();

		// The update thread is created only once, so repeated taps do not start parallel
		// downloads.
		if (_updateGeoDataThread2 == null) {
			_updateGeoDataThread2 = new Thread(new Runnable() {
				public void run() {
					String message = updateCoordinateSystemsDBInThread();
					if (message != null && message.length() > 0) {
						Message m = Message.obtain(_updateGeoDataProcessHandler2, 1, message);
						if (m != null)
							m.sendToTarget();
					}
				}
			});
			_updateGeoDataThread2.start();
		}
	}

	/**
	 * This function run in a thread. It downloads the version file and the
	 * coordinate systems DB from the server.
	 *
	 * @return the string which describes the information.
	 */
	public String updateCoordinateSystemsDBInThread() {
		String message = __("GeoData update error!");

		File geoDataFolder = FileFunctions.getGeoDataFolderExternal();

		File tFile1 = new File(geoDataFolder, "version.ftp.txt");
		File oFile1 = new File(geoDataFolder, "version.txt");

		File tFile2 = new File(geoDataFolder, "CoordinateSystemDB.ftp.db3");
		File oFile2 = new File(geoDataFolder, "CoordinateSystemDB.db3");

		if (tFile1.exists())
			FileFunctions.deleteFile(tFile1);
		if (tFile2.exists())
			FileFunctions.deleteFile(tFile2);

		// Both files must download before either local file is replaced, so version.txt and the
		// database stay in step.
		if (readHTTPFile(GEODATA_URL() + "version.txt", tFile1)) {
			if (readHTTPFile(GEODATA_URL() + "CoordinateSystemDB.db3", tFile2)) {

				if (oFile1.exists() && tFile1.exists()) {
					FileFunctions.deleteFile(oFile1);
				}

				FileFunctions.renameFileTo(tFile1, oFile1);

				if (oFile2.exists() && tFile2.exists()) {
					FileFunctions.deleteFile(oFile2);
				}
				FileFunctions.renameFileTo(tFile2, oFile2);

				message = __("GeoData was successfully updated!");

				// Closes the open database so that the next access opens the replaced file.
				CSRepository.getInstance().closeDB();
			}
		}

		// Temporary files are removed on every path, including partial downloads.
		if (tFile1.exists())
			FileFunctions.deleteFile(tFile1);

		if (tFile2.exists())
			FileFunctions.deleteFile(tFile2);

		//Android 11. We need to take back the geodatafile from external to internal
		if(FileFunctions.isAndroid11ExternalStorageIssue()) {
			// The synced copy is refreshed even when the update failed.
			FileFunctions.syncFolders(FileFunctions.getGeoDataFolderExternal(), FileFunctions.getGeoDataFolderInternal());
		}

		return message;
	}

	

	/**
	 * This function run in a thread. It get the version from server.
	 *
	 * @return the string which describes the information.
	 */
	public String checkCoordinateSystemsDBUpdateAvailableInThread() {
		// Cleared so the dialog can tell whether a local version exists.
		_version = null;
		String message = "";

		File geoDataFolder = FileFunctions.getGeoDataFolderExternal();

		File sqlDatum = new File(geoDataFolder, "CoordinateSystemDB.db3");
		// With no local database, the user is always offered a download, without contacting the
		// server.
		if (!sqlDatum.exists()) {
			message = __("GeoData is missing\nDo you want to download GeoData?");
			return message;
		}

		File tFile1 = new File(geoDataFolder, "version.ftp.txt");
		File oFile1 = new File(geoDataFolder, "version.txt");
		File oFile2 = new File(geoDataFolder, "ignoreversion.txt");

		if (tFile1.exists())
			FileFunctions.deleteFile(tFile1);

		if (readHTTPFile(GEODATA_URL() + "version.txt", tFile1)) {

			TextFile newV = new TextFile();
			TextFile oldV = new TextFile();
			TextFile ignorV = new TextFile();

			String newVersion;
			String oldVersion = "";
			String ignoredVersion;

			if (oldV.readTextFile(oFile1))
				oldVersion = oldV.getString().trim();

			if (oldVersion != null && oldVersion.length() > 0)
				_version = oldVersion;

			if (ignorV.readTextFile(oFile2))
				ignoredVersion = ignorV.getString().trim();
			else
				ignoredVersion = "";


			if (newV.readTextFile(tFile1)) {
				newVersion = newV.getString().trim();

				if (newVersion != null && oldVersion != null) {

					// No prompt when the user chose to skip exactly this server version.
					if (ignoredVersion == null || ignoredVersion.length() == 0
							|| !ignoredVersion.equals(newVersion)) {
						// A positive result means the server version is newer.
						if (compareVersions(oldVersion, newVersion) > 0) {
							File rFile1 = new File(geoDataFolder, "ReleaseNotes.ftp.txt");
							if (rFile1.exists())
								FileFunctions.deleteFile(rFile1);

							// Release notes are optional. If their download fails, the message
							// omits them.
							readHTTPFile(GEODATA_URL() + "ReleaseNotes.txt", rFile1);

							TextFile rn = new TextFile();
							String releaseNodes = "";
							if (rn.readTextFile(rFile1)) {
								releaseNodes = rn.getString();
							}

							// Falls back to the untranslated pattern if the translated one does
							// not format.
							try {
								message = String.format(__("GeoData has updated to %1$s (your is %2$s)."), newVersion, oldVersion);
							} catch (Exception ex) {
								//to be sure that message is set.
								message = String.format("GeoData has updated to %1$s (your is %2$s).", newVersion, oldVersion);
							}
							if (releaseNodes != null && releaseNodes.length() > 0) {
								message = message + "\n\n" + __("What is new:") + "\n" + releaseNodes;
							}
							message = message + "\n" + __("Do you want to update GeoData?");
						}
					}
				}
			}
		}

		if (tFile1.exists())
			FileFunctions.deleteFile(tFile1);

		return message;
	}

	
	/**
	 * This function compares two versions version1 and version2. If version2 is
	 * bigger than version1 the return value is positive. If version2 is less
	 * than version1 it is negative. If they are equal the return value is zero(0).
	 * @param version1
	 * @param version2
	 * @return positive value if version2 > version1; zero if version2 == version1; negative
	 * value if version2 < version1
	 */
	public int compareVersions(String version1, String version2) {
		String delims = "\\.";
		String[] tokens1 = version1.split(delims);
		String[] tokens2 = version2.split(delims);

		// Missing or non-numeric parts count as 0, so "2" equals "2.0".
		for (int i = 0; i < version2.length(); i++) {
			String tok1 = "";
			String tok2 = "";
			if(i < tokens2.length) tok2 = tokens2[i].trim();
			if(i < tokens1.length) tok1 = tokens1[i].trim();

			int v2 = 0;
			try {
				v2 = Integer.parseInt(tok2);
			} catch (NumberFormatException nfe) {
			}
			;
			int v1 = 0;
			try {
				v1 = Integer.parseInt(tok1);

			} catch (NumberFormatException nfe) {
			}
			;
			
			// Parts compare as numbers, not text. Old "2.3" against new "2.10" gives 2 == 2, then
			// 10 - 3 = 7, which is positive.
			if (v2 != v1) {
				int r = v2 - v1;
				return r;
			}
		}
		return 0;
	}

	public void updateProgressPercent(double v) {
		// Receives a byte count (code 31), not a percentage. The dialog maximum is the content
		// length.
		int res = (int) v;

		if (_progressDialog != null)
			_progressDialog.setProgress(res);
	}

	public void closeProgressDialog() {
		if (_progressDialog != null) {
			try {
				_progressDialog.dismiss();
			} catch (RuntimeException re) {
				re.printStackTrace();
			}
			_progressDialog = null;
		}
	}

	public final void showProgressDialog(String message, int maxSize) {
		// Only one progress dialog at a time. Later calls keep the one already open.
		if (_progressDialog == null) {
			_isCancelled = false;
			Context context = JavadActivity.getActiveContext();
			if (context != null) {
				_progressDialog = new ProgressDialog(context);
				_progressDialog.setTitle(message);
				_progressDialog.setCancelable(false);
				_progressDialog.setCanceledOnTouchOutside(false);

				// An unknown content length (-1) leaves the default maximum in place.
				if (maxSize > 0)
					_progressDialog.setMax(maxSize);

				_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				_progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								_isCancelled = true;
								closeProgressDialog();
							}
						});

				_progressDialog.show();
			}
		}
	}

	/**
	 * This function download a file from an URL.
	 *
	 * @param myURL    The URL address of file to be loaded.
	 * @param oFile1   The output file destination.
	 * @return true if download was OK, otherwise false.
	 */
	public boolean readHTTPFile(String myURL, File oFile1) {
		boolean result = false;
		try {
			URL url = new URL(myURL);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			int responseCode = conn.getResponseCode();

			if (responseCode < 200 || responseCode > 299)
				return false;

			long contentLen = conn.getContentLength();

			// Progress messages are sent only when the update handler exists. Otherwise the
			// download runs without UI.
			if (_updateGeoDataProcessHandler2 != null) {
				Message m = Message.obtain(_updateGeoDataProcessHandler2, 21, contentLen);
				if (m != null)
					m.sendToTarget();
			}

			if (_updateGeoDataProcessHandler2 != null) {
				String message = __("Download of %s");
				message = String.format(message, oFile1.getName());
				Message m = Message.obtain(_updateGeoDataProcessHandler2, 22, message);
				if (m != null)
					m.sendToTarget();
			}
			InputStream in = conn.getInputStream();

			OutputStream output = new BufferedOutputStream(FileFunctions.newFileOutputStream(oFile1));
			// transfer bytes from the URL to the File
			byte[] buf = new byte[5 * 1024];
			int count;
			long sizeDownload = 0;
			double prevPercent = 0;
			double percent;

			while ((count = in.read(buf)) != -1) {
				output.write(buf, 0, count);
				sizeDownload += count;
				if (contentLen > 0)
					percent = ((double) sizeDownload * 100.) / contentLen;
				else
					percent = 0;

				// Posts at most about one update per percentage point to avoid flooding the main
				// thread. With an unknown length, percent stays 0 and no updates are sent.
				if ((percent - prevPercent) > 1.) {
					// inform a progress bar to update is status
					if (_updateGeoDataProcessHandler2 != null) {
						Message m = Message.obtain(_updateGeoDataProcessHandler2, 31, (long) sizeDownload);
						if (m != null)
							m.sendToTarget();
					}
					prevPercent = percent;
				}
			}
			output.close();
			in.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The close message is sent on failure too, so the progress dialog never stays open.
		if (_updateGeoDataProcessHandler2 != null) {
			Message m = Message.obtain(_updateGeoDataProcessHandler2, 4);
			if (m != null)
				m.sendToTarget();
		}
		return result;
	}

}
