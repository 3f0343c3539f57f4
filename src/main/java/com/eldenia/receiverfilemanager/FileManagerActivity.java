/*
 * Lists the files held on a connected receiver, as reported by the ReceiverModel singleton, and
 * lets the user download them into a local folder, delete one, a filtered set, the checked set or
 * all of them, share downloaded copies, and start or stop receiver logging. Downloads go through
 * prepareAndStartDownloadFile and startDownloadFile to ReceiverModel, with this activity
 * registered as listener. The listener callbacks post messages with codes 1, 2 and 3 to
 * _downloadHandler, which drives the progress dialog. Code 3 also calls
 * startDownloadNextSelectedFile, so checked items download one after another until none are left.
 * Bulk deletion runs on a worker thread that reports back through _deleteFileHandler. The public
 * fields are the shared state between these threads, dialogs and callbacks.
 */
package com.eldenia.receiverfilemanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.DownloadFileListener;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.HybridRTKJobDbInterface;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.filedialogs.SimpleFileDialog;
import com.eldenia.utils.fortmats.DateTimeFormat;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receives the receiver's download callbacks as a DownloadFileListener and turns them into handler
 * messages, so dialog updates happen on the thread that created _downloadHandler.
 */
public class FileManagerActivity extends ListWithSortAndSearchActivity implements DownloadFileListener
{
	/**
	 * Static, so it is shared by every instance; closeActivity clears it, and
	 * downloadAllHybridRTKFiles does nothing while it is null.
	 */
	public static HybridRTKJobDbInterface _hybridRTKJobDBInterface = null;
	/**
	 * Set by the download dialog's Cancel button and by onCancel, returned by isCanceled, and
	 * cleared again after a download finishes without cancellation or when a new progress dialog
	 * opens.
	 */
	public boolean _isDownloadCanceled = false;
	public boolean _shouldCloseAfterDownload = false;
	/**
	 * When true, the finished-download message starts the next checked item; a single download
	 * from the item menu sets it false.
	 */
	public boolean _shouldDownloadNextFile;
	/**
	 * Outcome of the last answered rewrite/resume dialog, starting as true;
	 * prepareAndStartDownloadFile returns its current value whenever it opens that dialog.
	 */
	public boolean _askResult = true;
	/**
	 * File size of the current download, set in showDownloadProgress; it is both the progress bar
	 * maximum and the divisor for the percent in progress().
	 */
	public long _downloadingFileSize;
	/**
	 * Shared by the download throttle in progress() and by the 10-point step check in the
	 * bulk-delete worker.
	 */
	public int _previousProgressPercent;
	public ListItem _file_to_download; // used for rewrite or resume
	public ListItem _file_to_delete;
	public ProgressDialog _downloadProgressDialog;
	public Handler _downloadHandler;
	public String _fileToDownload; // set from the intent extra
	public boolean _isBase;
	public boolean _isShowDeletedFiles;
	public int _numberOfDownloadedHybridRTKFiles;// used for HybridRTK auto download
	/**
	 * Reset to 0 whenever a delete dialog is created and set by updateDeleteFileProgress; the
	 * delete worker itself compares against _previousProgressPercent.
	 */
	public int _previousDeleteProgressPercent;
	/**
	 * Written by the delete worker thread and read by the result dialog it posts to the main
	 * thread.
	 */
	public int _isDeletedOKCount;
	/**
	 * Time of the last progress message sent, used by the 2-second throttle in progress().
	 */
	public long _previousProgressUpdateTime;
	/**
	 * True while the bulk-delete worker runs; onResume reopens the delete dialog when it finds
	 * this set, for example after rotation.
	 */
	public boolean _isInDeleteFile;
	/**
	 * Records which branch the delete worker took, so the result dialog can choose between
	 * per-file counts and the file-system init message.
	 */
	public boolean _isWaitTillInitFileSystem;
	/**
	 * Checked between files by the per-file delete loop; set by the delete dialog's Cancel button
	 * and cleared when a new delete dialog is created.
	 */
	public boolean _isDeleteFileCanceled;
	public Handler _deleteFileHandler;
	public ProgressDialog _deleteProgressDialog;
	/**
	 * Set by the worker for each file; the posted runnable reads it when it runs on the main
	 * thread.
	 */
	public String _deletingFileName;
	public boolean _isReadingFileList;

	/**
	 * Needs to be called before the HybridRTK download menu action for that action to find any
	 * filenames.
	 */
	public static void setHybridRTKJobDBInterface(HybridRTKJobDbInterface hybridRTKJobDBInterface)
	{
		_hybridRTKJobDBInterface = hybridRTKJobDBInterface;
	}

	/**
	 * Asks for confirmation, then deletes either the visible (filtered) items one by one or, for a
	 * large unfiltered set, clears the whole receiver file system, all on a background thread.
	 */
	public void askToDeleteAllFiles()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(__("DELETE ALL FILES"));
		builder.setMessage(__("DO YOU WANT TO DELETE ALL FILES IN THE RECEIVER?"));

		builder.setPositiveButton(__("Delete All Files"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// Set before the worker starts so that a resume during the delete reopens the
				// progress dialog.
				_isInDeleteFile = true;
				showDeleteFileProgress();
				_isDeletedOKCount = 0;

				// getItems is the visible, filtered list and getAllItems is the full list; the
				// branch choice below compares their sizes.
				DataSource adapter = getAdapter();
				final List rfis_selected = adapter.getItems();
				final List rfis_all = adapter.getAllItems();
				if(rfis_selected != null && rfis_all != null)
				{
					// The no-argument Handler binds to the thread running this click callback,
					// which is the main thread, so the worker's posts update dialogs there.
					if (_deleteFileHandler == null)
						_deleteFileHandler = new Handler();

					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// Clears the whole file system when the filtered list is empty or
							// equals the full list and the full list has at least 80 files.
							// Examples: 100 shown of 100 clears everything; 50 shown of 100
							// deletes 50 one by one; 30 of 30 deletes one by one, since 30 is
							// below 80.
							final boolean isWaitTillInitFileSystem = !(rfis_selected.size() > 0 && rfis_all.size() != rfis_selected.size()) && rfis_all.size() >= 80;
							if (!isWaitTillInitFileSystem)
							{
								_isWaitTillInitFileSystem = false;
								int deletedFileNumber = 0;
								// Cancellation is only seen between files, so the file being
								// deleted when Cancel is pressed is still removed.
								for (Iterator i = rfis_selected.iterator(); i.hasNext() && !isDeleteFileCanceled(); )
								{
									ListItem rfi = (ListItem) i.next();
									_deletingFileName = rfi.getName();
									// Failed deletions are counted as processed but not as OK,
									// which makes the result dialog show a partial count.
									if (ReceiverModel.getInstance().deleteReceiverFile(_deletingFileName))
										_isDeletedOKCount++;

									deletedFileNumber++;
									// Integer percent of processed files, for example the 7th of
									// 20 files gives 7 * 100 / 20 = 35.
									final int percent = deletedFileNumber * 100 / rfis_selected.size();
									int checkPercent = 10; // update delete file progress message each 10 percent
									// Posts only when the percent has risen more than 10 points
									// since the last post; with a previous value of 0, 11 percent
									// posts and 10 does not.
									if (percent - _previousProgressPercent > checkPercent)
									{
										_previousProgressPercent = percent;
										_deleteFileHandler.post(new Runnable()
										{
											@Override
											public void run()
											{
												updateDeleteFileProgress(String.format(__("Removed file %s"), _deletingFileName), _previousProgressPercent);
											}
										});
									}
								}
							}
							else // all files are selected and there are many of them, so the whole file system is cleared
							{
								_isWaitTillInitFileSystem = true;
								// On success every item in the full list counts as deleted; on
								// failure the count stays 0.
								if (ReceiverModel.getInstance().clearAllFiles())
									_isDeletedOKCount = rfis_all.size();
							}
							// Cleared before the result is posted, so a later resume no longer
							// reopens the progress dialog.
							_isInDeleteFile = false;
							_deleteFileHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									closeDeleteFileProgress();

									final AlertDialog.Builder builder = new AlertDialog.Builder(FileManagerActivity.this);
									// Example for the per-file branch: with 20 selected and 18
									// deleted OK it shows "Deleted 18 files (from 20)", and with
									// all 20 OK it shows the full success message. The clear
									// branch shows the init notice instead.
									builder.setMessage(!_isWaitTillInitFileSystem ? (rfis_selected.size() - _isDeletedOKCount > 0 ? String.format(__("Deleted %1$d files (from %2$d)"), _isDeletedOKCount, rfis_selected.size()) : String.format(__("Successfully deleted all %d files"), rfis_selected.size())) :
											__("File system init started.") + "\n" + String.format(__("All %d files will be deleted"), rfis_selected.size()) + "\n" + __("Wait several minutes till receiver flashing is over!"));
									builder.setTitle(__("Delete file result"));

									builder.setPositiveButton(__("Close"), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int id)
										{
											dialog.cancel();
											// The receiver list is only reloaded once the user
											// closes the result dialog.
											updateItemListWithProgress();
										}
									});
									final AlertDialog dialog = builder.create();
									dialog.show();
								}
							});
						}
					}).start();
				}
			}
		});

		builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// Close Dialog
			}
		});

		builder.show();
	}

	// ask if he really wants to delete selected file
	public void askToDeleteFile(ListItem file)
	{
		// Kept in a field because the Delete listener runs later and reads it from there.
		_file_to_delete = file;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(__("Delete file"));
		builder.setMessage(String.format(__("Do you want to delete file '%s'?"), file.getName()));

		builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// The list is refreshed whatever the delete call returns, so a failure shows only
				// as the file still being listed.
				ReceiverModel.getInstance().deleteReceiverFile(_file_to_delete.getName());
				updateItemListWithProgress();
			}
		});

		builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// Close Dialog
			}
		});

		builder.show();
	}

	/**
	 * Sets the chain flag first so the finished-download handler keeps starting checked items
	 * after the first one.
	 */
	public void askToDownloadAllSelected()
	{
		_shouldDownloadNextFile = true;
		startDownloadNextSelectedFile();
	}

	// ask if he wants to rewrite existing file
	public void askToRewriteFile(ListItem file)
	{
		// Kept in a field so the three button listeners, which run later, all act on this item.
		_file_to_download = file;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(__("Download file"));
		builder.setMessage(String.format(__("File %s already exist.\nDo you want to Rewrite it or Resume?"), file.getName()));

		builder.setPositiveButton(__("Rewrite"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// getStoreFolder is checked first because getFileForItem returns null without a
				// folder.
				if (getStoreFolder() != null) // existence is already checked
				{
					File full_path = getFileForItem(_file_to_download);
					// Rewrite removes the local copy before downloading again; Resume makes the
					// same download call with the existing file left in place.
					full_path.delete(); // existence is already checked
					_askResult = startDownloadFile(_file_to_download);
				}
			}
		});

		builder.setNeutralButton(__("Resume"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				_askResult = startDownloadFile(_file_to_download);
			}
		});

		builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// Cancel only records false; nothing is downloaded and no progress dialog is
				// shown.
				_askResult = false;
			}
		});

		builder.show();
	}

	/**
	 * Non-cancelable confirmation before stopping the receiver's running log file.
	 */
	public void askToStopLog(String currentLogFileName)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format(__("Stop file %s"), currentLogFileName));
		builder.setTitle(__("Confirm"));
		builder.setCancelable(false);

		builder.setPositiveButton(__("Stop Log"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				// The toast text reflects whether stopReceiverFile reported success.
				FileManagerActivity.this.showToastLong(ReceiverModel.getInstance().stopReceiverFile() ? R.string.log_file_stopped_ok : R.string.log_file_stopped_error);
				// Rebuilds the options menu so the start/stop item reflects the new logging state.
				invalidateOptionsMenu();
			}
		});

		builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void closeActivity()
	{
		// Closes the download dialog and unregisters the listener, then clears the static
		// HybridRTK interface.
		stopDownload();
		FileManagerActivity._hybridRTKJobDBInterface = null;
	}

	public final void closeDeleteFileProgress()
	{
		// dismiss is guarded because it can throw a RuntimeException once the dialog's window is
		// gone; the field is nulled either way so the next show call builds a fresh dialog.
		if (_deleteProgressDialog != null)
		{
			try
			{
				_deleteProgressDialog.dismiss();
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			_deleteProgressDialog = null;
		}
	}

	// removes download progress dialog
	public final void closeDownloadProgress()
	{
		if (_downloadProgressDialog != null)
		{
			try
			{
				_downloadProgressDialog.dismiss();
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			_downloadProgressDialog = null;
		}
		// remove previous registration
		ReceiverModel.getInstance().setDownloadFileListener(null);
	}

	@Override
	public void createActionNamesAndIds(ListItem item, ArrayList actionNames, ArrayList actionIds)
	{
		String downloadStr = getResources().getString(R.string.button_download);
		String deleteStr = getResources().getString(R.string.button_delete);
		String cancelStr = getResources().getString(R.string.button_cancel);

		actionNames.add(downloadStr);
		actionIds.add(1);
		actionNames.add(deleteStr);
		actionIds.add(2);

		String isFileProcessed = isFileProcessed(item);
		// A non-empty status means a local copy exists, so Share is offered only for downloaded
		// files.
		if (isFileProcessed.length() > 0)
		{
			actionNames.add(getResources().getString(R.string.button_share));
			actionIds.add(3);
		}

		DataSource adapter = getAdapter();
		// A missing adapter or list counts as 0. Example: 120 files with 15 passing the filter
		// adds "Delete 15 filtered files (of 120)".
		int allItems = adapter != null && adapter.getAllItems() != null ? adapter.getAllItems().size() : 0;
		int filteredItems = adapter != null && adapter.getItems() != null ? adapter.getItems().size() : 0;
		if (allItems != filteredItems)
		{
			actionNames.add(String.format(__("Delete %1$d filtered files (of %2$d)"), filteredItems, allItems));
			actionIds.add(6);
		}
		// The selected-item actions appear only in check-mark mode and only when at least one item
		// is checked.
		if (adapter.isCheckMark())
		{
			int selectedItems = adapter.getSelectedItems().size();
			if (selectedItems > 0)
			{
				actionNames.add(String.format(__("Delete %1$d selected files (of %2$d)"), selectedItems, allItems));
				actionIds.add(7);
				actionNames.add(String.format(__("Download %1$d selected files (of %2$d)"), selectedItems, allItems));
				actionIds.add(8);
			}
		}
		actionNames.add(cancelStr);
		actionIds.add(10);
	}

	@Override
	public void createActionNamesAndIdsAndBitmaps(ListItem item, ArrayList actionNames, ArrayList actionIds, ArrayList bitmapResourceIds)
	{
		actionNames.add(__("Download"));
		actionIds.add(8);
		bitmapResourceIds.add(R.drawable.list_download);
		actionNames.add(__("Delete"));
		actionIds.add(7);
		bitmapResourceIds.add(R.drawable.list_delete);
	}

	@Override
	public ListItemAdapter createItemAdapter(List items)
	{
		return new FileListAdapter(FileManagerActivity.this, items, FileManagerActivity.this, this, 0L, _isBase, _isShowDeletedFiles);
	}

	@Override
	public void doMenuActionClicked(final int actionId, ListItem item)
	{
		switch (actionId)
		{
			case 1: // download
				// A single download clears the chain flag so that finishing this file does not
				// start any checked ones.
				_shouldDownloadNextFile = false;
				prepareAndStartDownloadFile(item);
				break;
			case 2: // delete
				askToDeleteFile(item);
				break;
			case 3: // share
				shareFile(item);
				break;
			case 6: // delete all filtered files
				askToDeleteAllFiltered();
				break;
			case 7: // delete all checked files
				askToDeleteAllSelected();
				break;
			case 8: // download all checked files
				askToDownloadAllSelected();
				break;
		}
	}

	/**
	 * Checks exactly the receiver files whose names match a HybridRTK job filename and that have
	 * no local copy yet, unchecks every other item, and starts the download chain.
	 */
	public void downloadAllHybridRTKFiles()
	{
		if (_hybridRTKJobDBInterface == null)
			return;
		String[] loggingFileNames = _hybridRTKJobDBInterface.getHybridRTKFilenames();

		getStoreFolder();
		ListItem firstSelected = null;
		if (loggingFileNames.length > 0)
		{
			// Iterates the full list, so every item ends up either checked or unchecked.
			List<ListItem> list = getAllItems(); // loaded currently from receiver
            for (ListItem rfi : list)
            {
                String receiverFileName = rfi.getName();
                File full_path = getFileForItem(rfi);
                // Items with no resolvable local path or with an existing local copy fall to the
                // else branch and are unchecked.
                if (full_path != null && !full_path.exists()) // let other files selected as before
                {
                    // find in HybridRTK jobs and select if match found
                    boolean isSelect = false;
                    for (String loggingFileName : loggingFileNames)
                    {
                        if (loggingFileName.equals(receiverFileName))
                        {
                            isSelect = true;
                            break;
                        }
                    }
                    rfi.setSelected(isSelect);
                    // save first selected item
                    if (isSelect)
                    {
                        if (firstSelected == null)
                            firstSelected = rfi;
                    }
                }
                else
                    rfi.setSelected(false); // exclude if exists
            }
		}
		// The chain itself starts from the first checked entry in the visible list, because
		// startDownloadNextSelectedFile walks getItems.
		if (firstSelected != null)
		{
			startDownloadNextSelectedFile();
		}
		else
			Toast.makeText(FileManagerActivity.this, __("No new Hybrid RTK files found!"), Toast.LENGTH_LONG).show();
	}

	@Override
	public void downloadFinished(final String fileName, boolean isSuccess)
	{
		if (_downloadHandler != null)
		{
			Log.d("filemanager", "downloadFinished:" + fileName);
			Message.obtain(_downloadHandler, 3, fileName).sendToTarget();
		}
	}

	@Override
	public boolean downloadStarted(String fileName)
	{
		if (_downloadHandler != null)
		{
			Message.obtain(_downloadHandler, 1, fileName).sendToTarget();
			Log.d("filemanager", "downloadStarted:" + fileName);
		}
		return true;
	}

	@Override
	public TableLayout getControlLayout()
	{
		return (TableLayout) findViewById(R.id.layoutControls);
	}

	public File getFileForItem(ListItem item)
	{
		File folder = getStoreFolder();
		if (folder == null)
			return null;
		File full_path = new File(folder, item.getName() + ".jps");
		if (_isBase)
			full_path = new File(folder, item.getName() + ".base.jps");

		return full_path;
	}

	@Override
	public EditText getFilterEditText()
	{
		return (EditText) findViewById(R.id.inputSearch);
	}

	public TextView getFolderTextView()
	{
		return (TextView) findViewById(R.id.textFolder);
	}

	@Override
	public GridView getGridViewOnly()
	{
		return (GridView) findViewById(R.id.gridView1);
	}

	@Override
	public ListView getListViewOnly()
	{
		return (ListView) findViewById(R.id.listView1);
	}

	@Override
	public View getListViewScroll()
	{
		return findViewById(R.id.listViewScroll);
	}

	public File getStoreFolder()
	{
		File full_path = null;

		TextView folderTextView = getFolderTextView();
		if (folderTextView != null)
		{
			String path = folderTextView.getText().toString();
			if (path != null && path.length() > 0)
			{
				File f = new File(path);
				if (f.exists() && f.isDirectory())
					full_path = f;
			}
		}
		if (full_path == null)
			full_path = FileFunctions.getLogFilesFolder(); // if available

		if (!(full_path != null && full_path.exists() && full_path.isDirectory()))
			full_path = Environment.getExternalStorageDirectory();

		return full_path;
	}

	@Override
	public boolean isCanceled()
	{
		return _isDownloadCanceled;
	}

	public final boolean isDeleteFileCanceled()
	{
		return _isDeleteFileCanceled;
	}

	public String isFileProcessed(ListItem item)
	{
		String isFileProcessed = "";

		File full_path = getFileForItem(item);

		if (full_path != null && full_path.exists())
			isFileProcessed = __("loaded") + " ";
		return isFileProcessed;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		_isDownloadCanceled = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Each intent extra falls back to its default when the intent or the extra is missing:
		// IsBase false, no file to download, and no close after download.
		super.onCreate(savedInstanceState, R.layout.activity_file_manager);

		// get and save _isBase
		Intent intent = getIntent();
		_isBase = intent != null && intent.hasExtra("IsBase") ? intent.getBooleanExtra("IsBase", false) : false;

		// get and save _fileToDownload
		_fileToDownload = intent != null && intent.hasExtra("fileToDownload") ? intent.getStringExtra("fileToDownload") : null;

		// get and save _shouldCloseAfterDownload
		_shouldCloseAfterDownload = intent != null && intent.hasExtra("shouldCloseAfterDownload") ? intent.getBooleanExtra("shouldCloseAfterDownload", false) : false;

		// for select button
		Button selectButton = (Button) findViewById(R.id.buttonSelect);
		// The chosen directory is written into the folder text view, which getStoreFolder reads
		// first for every later download and lookup.
		selectButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				File startDir = getStoreFolder();
				// Falls back to the system root when no storage folder can be resolved.
				if (startDir == null)
					startDir = Environment.getRootDirectory();

				final FileManagerActivity self = FileManagerActivity.this;

				final String m_sdcardDirectory = startDir.getPath();
				SimpleFileDialog FolderChooseDialog = new SimpleFileDialog(self, "FolderChoose", m_sdcardDirectory, new SimpleFileDialog.SimpleFileDialogListener()
				{
					@Override
					public void onChosenDir(String name)
					{
						((TextView) findViewById(R.id.textFolder)).setText(name);
					}
				});
				FolderChooseDialog.Default_File_Name = m_sdcardDirectory;
				FolderChooseDialog.chooseFile_or_Dir();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu, R.menu.file_manager);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Toggles the deleted-files flag in ReceiverModel; the reload below reads it back through
		// updateItemList.
		if (item.getItemId() == R.id.action_show_deleted)
		{
			ReceiverModel receiverModel = ReceiverModel.getInstance();
			receiverModel.setShowDeletedFiles(!receiverModel.isShowDeletedFiles());
			updateItemListWithProgress();
			return true;
		}
		if (item.getItemId() == R.id.action_download_block_size)
		{
			startActivity(new Intent(this, BlockSizeActivity.class));
			return true;
		}
		if (item.getItemId() == R.id.action_delete_all_files)
		{
			askToDeleteAllFiles();
			return true;
		}
		if (item.getItemId() == R.id.action_download_hybrid_rtk)
		{
			// Resets the counter that startDownloadNextSelectedFile increments for each file it
			// starts.
			_numberOfDownloadedHybridRTKFiles = 0;
			downloadAllHybridRTKFiles();
			return true;
		}
		if (item.getItemId() == R.id.action_start_stop)
		{
			String logFileName = ReceiverModel.getInstance().getReceiverLogFileName();
			// A null or empty log name means no log is running, so the start screen opens with
			// request code 111; otherwise the user is asked to stop.
			if (logFileName == null || logFileName.length() <= 0)
				startActivityForResult(new Intent(this, FileLoggingInFileManagerActivity.class), 111);
			else
				askToStopLog(logFileName);

			// Rebuilds the menu after 2 seconds so the start/stop item shows the receiver's new
			// state; this branch then falls through to the superclass.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					invalidateOptionsMenu();
				}
			}, 2000);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// show or hide deleted files
		MenuItem action_show_deleted_item = menu.findItem(R.id.action_show_deleted);
		if (action_show_deleted_item != null)
		{
			ReceiverModel receiverModel = ReceiverModel.getInstance();
			if (receiverModel.isWorking())
			{
				action_show_deleted_item.setEnabled(true);
				action_show_deleted_item.setTitle(receiverModel.isShowDeletedFiles() ? R.string.action_hide_deleted : R.string.action_show_deleted);
			}
			else
				action_show_deleted_item.setEnabled(false);
		}

		// receiver menu bar items initialization
		MenuItem menu_item_start_stop = menu.findItem(R.id.action_start_stop);
		if (menu_item_start_stop != null)
		{
			ReceiverModel receiver = ReceiverModel.getInstance();
			int icon = R.drawable.ic_start_log_file;
			if (receiver.isWorking())
			{
				menu_item_start_stop.setEnabled(true);
				String runningFileName = receiver.getReceiverLogFileName();
				if (runningFileName != null && runningFileName.length() > 0)
				{
					menu_item_start_stop.setTitle(String.format(__("Stop Log %s"), runningFileName));
					icon = R.drawable.ic_stop_log_file;
				}
			}
			else
			{
				menu_item_start_stop.setTitle(R.string.action_start_file);
				menu_item_start_stop.setEnabled(false);
			}
			menu_item_start_stop.setIcon(icon);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	// called when activity is resumed
	@Override
	public void onResume()
	{
		super.onResume();

		TextView folderTextView = getFolderTextView();
		File folder = getStoreFolder();
		// Shows the resolved folder, which may be a fallback rather than what the user last typed.
		folderTextView.setText(folder != null ? folder.getPath() : "");

		// Built once per activity instance and kept across resumes. Message code 1 opens the
		// dialog, 2 carries a progress value and 3 reports a finished file.
		if (_downloadHandler == null)
		{
			_downloadHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					if (msg.what == 1)
					{
						String fileName = (String) msg.obj;
						// Has no effect when startDownloadFile already opened the dialog, since
						// showDownloadProgress only builds one while the field is null.
						showDownloadProgress(fileName, _downloadingFileSize);
					}
					else if (msg.what == 2)
					{
						if (_downloadProgressDialog != null)
						{
							int percent = 0;
							try
							{
								// The value is a byte count sent by progress(), and the bar
								// maximum is the file size, so it maps directly; a value that does
								// not parse leaves the bar unchanged.
								percent = Integer.parseInt((String) msg.obj);
								_downloadProgressDialog.setProgress(percent);
							}
							catch (NumberFormatException e1)
							{

							}
						}
					}
					else if (msg.what == 3) // download finished message
					{
						closeDownloadProgress();
						if (!isCanceled())
						{
							String filename = (String) msg.obj;
							int position = 0;

							boolean mustBeRefreshed = false;
							if (getItems() != null)
							{
								// Counts the index of the matching item so only that row is
								// refreshed.
								for (Iterator<ListItem> iterator = getItems().iterator(); iterator.hasNext(); )
								{
									ListItem item = iterator.next();
									if (item.getName().equals(filename))
									{
										item.setSelected(false);
										// Sets the local file's modification time to the receiver
										// file's time.
										updateLocalFileTimeToReceiverFileTime(item);
										mustBeRefreshed = true;
										break;
									}
									position++;
								}
							}
							if (mustBeRefreshed)
							{
								updateItemAtPosition(position);
							}

							// reset this variable for next file if needed
							_isDownloadCanceled = false;

							if (_shouldDownloadNextFile)
							{
								// When no checked item is left, the chain ends: with
								// shouldCloseAfterDownload the activity returns RESULT_OK with its
								// original intent, otherwise the user is asked what to do with the
								// base file.
								if (!startDownloadNextSelectedFile())
								{
									_shouldDownloadNextFile = false;

									// return to the caller if _shouldCloseAfterDownload == true
									if (_shouldCloseAfterDownload)
									{
										Intent intent = getIntent();
										setResult(Activity.RESULT_OK, intent);
										finish();
										return;
									}

									AlertDialog.Builder builder = new AlertDialog.Builder(FileManagerActivity.this);
									builder.setTitle(__("HybridRTK/VB-RTK download"));
									builder.setMessage(__("Download of base file is over!"));

									builder.setPositiveButton(__("Process base file only"), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int id)
										{
											Activity activity = FileManagerActivity.this;
											Intent intent = new Intent();
											// Returns the file name from message code 3 as
											// BaseFile, together with a flag naming the chosen
											// next step.
											intent.putExtra("BaseFile", filename);
											intent.putExtra("SwitchToProcess", true);
											activity.setResult(Activity.RESULT_OK, intent);
											activity.finish();
										}
									});

									builder.setNeutralButton(__("Switch to download rover files"), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int id)
										{
											Activity activity = FileManagerActivity.this;
											Intent intent = new Intent();
											intent.putExtra("BaseFile", filename);
											intent.putExtra("SwitchDownloadRoverFiles", true);
											activity.setResult(Activity.RESULT_OK, intent);
											activity.finish();
										}
									});

									builder.setNegativeButton(__("Close"), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int id)
										{
										}
									});

									builder.show();
								}
							}
						}
						else
						{
							// Keeps the flag set after a cancel, so the chain is not continued.
							_isDownloadCanceled = true;
							// refresh the list if it is empty
							if (getListOrGridView().getChildCount() == 0)
								updateItemListWithProgress(); // and this would downloads files list from receiver
						}
					}
				}
			};
		}

		ReceiverModel receiverModel = ReceiverModel.getInstance();

		if (receiverModel.isInDownload()) // re-connect progress dialog when rotation or starting
		{
			ListItem item = getItem();
			if (item != null)
			{
				showDownloadProgress(item.getName(), item.getSize());
				receiverModel.setDownloadFileListener(this); // register for getting progress percent
			}
		}
		else
		{
			// Disables status-bar messages on a background thread, then reloads the file list when
			// no download is running.
			new Thread(() -> ReceiverModel.getInstance().disableMessagesForStatusBar()).start();
			_isReadingFileList = false;
			updateItemListWithProgress(); // fetch files list
		}

		// if delete file progress was dismissed, show it again in case of rotation
		if (_isInDeleteFile)
			showDeleteFileProgress();
	}

	/**
	 * A null item means cancel the current download. When a local copy exists the rewrite dialog
	 * opens, and since show() returns at once, the value returned is the one left in _askResult
	 * from earlier answers.
	 */
	public boolean prepareAndStartDownloadFile(ListItem item)
	{
		boolean result = true;

		if (item != null)
		{
			File full_path = getFileForItem(item);
			if (full_path == null)
				return false;

			if (full_path.exists())
			{
				askToRewriteFile(item); // considering loading is always running in a separate thread
				result = _askResult;
			}
			else
				result = startDownloadFile(item);
		}
		else // cancel downloading file
		{
			stopDownload();
			result = true;
		}

		return result;
	}

	// callback from download thread
	@Override
	public void progress(int i)
	{
		if (_downloadHandler != null)
		{
			int percent = 0;
			if (_downloadingFileSize > 0)
				percent = (int) (i * 100.0 / _downloadingFileSize);

			long currentUpdateTime = System.currentTimeMillis();
			// update progress if percent changed or more than 2 sec passed since the last update
			if (percent != _previousProgressPercent || Math.abs(currentUpdateTime - _previousProgressUpdateTime) > 2000)
			{
				_previousProgressUpdateTime = currentUpdateTime;
				Log.d("filemanager", "percent:" + percent);
				_previousProgressPercent = percent;
				Message m = Message.obtain(_downloadHandler, 2, "" + i);
				if (m != null)
					m.sendToTarget();
			}
		}
	}

	@Override
	public void setAdapterForItems(List items)
	{
		super.setAdapterForItems(items);
		updateReceiverMemoryInfo();

		// get _fileToDownload from Intent extra
		if (_fileToDownload != null && _fileToDownload.length() > 0)
		{
			List currentItems = getItems();
			if (items != null)
			{
				for (Iterator i = currentItems.iterator(); i.hasNext(); )
				{
					ListItem rfi = (ListItem) i.next();
					if (rfi.getName().equals(_fileToDownload))
						rfi.setSelected(true);
				}
			}
			// Cleared so the intent's file is only downloaded on the first list load.
			_fileToDownload = null;
			startDownloadNextSelectedFile();
		}
	}

	public void shareFile(ListItem item)
	{
		File f = getFileForItem(item);
		if (f != null && f.exists())
			ShareFile.share(this, f);
	}

	public final void showDeleteFileProgress()
	{
		if (_deleteProgressDialog == null)
		{
			_deleteProgressDialog = new ProgressDialog(FileManagerActivity.this);

			_deleteProgressDialog.setTitle(__("Removing..."));
			_deleteProgressDialog.setCanceledOnTouchOutside(false);
			_deleteProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_deleteProgressDialog.setOnCancelListener(FileManagerActivity.this);
			_deleteProgressDialog.setCancelable(false);

			// Set cancel button click listener
			_deleteProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					_isDeleteFileCanceled = true;
					closeDeleteFileProgress();
				}
			});
			// Reset each time a new dialog is built, so a cancel from an earlier run does not stop
			// this one.
			_isDeleteFileCanceled = false;

			_deleteProgressDialog.setMax(100);
			_previousDeleteProgressPercent = 0;
			_deleteProgressDialog.setProgress(_previousDeleteProgressPercent);

			_deleteProgressDialog.show();
		}
	}

	// shows download progress dialog
	public final void showDownloadProgress(String fileName, long fileSize)
	{
		if (_downloadProgressDialog == null)
		{
			_downloadProgressDialog = new ProgressDialog(FileManagerActivity.this);

			_downloadProgressDialog.setTitle(__("Downloading..."));
			_downloadProgressDialog.setCanceledOnTouchOutside(false);
			_downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_downloadProgressDialog.setOnCancelListener(FileManagerActivity.this);
			_downloadProgressDialog.setCancelable(false);

			// Set cancel button click listener
			_downloadProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					_isDownloadCanceled = true;
					closeDownloadProgress(); // dialog is closed immediately
				}
			});

			String msg = String.format(__("Downloading file %s"), fileName);

			_isDownloadCanceled = false;
			_downloadProgressDialog.setMessage(msg);
			_downloadingFileSize = fileSize;
			_downloadProgressDialog.setMax((int) _downloadingFileSize);
			_previousProgressPercent = 0;
			_previousProgressUpdateTime = System.currentTimeMillis();
			_downloadProgressDialog.setProgress(_previousProgressPercent);
			_downloadProgressDialog.show();
		}
	}

	public boolean startDownloadFile(ListItem item)
	{
		File full_path = getFileForItem(item);
		if (full_path == null)
			return false; // Must check first

		boolean downloadingStatus = ReceiverModel.getInstance().downloadReceiverFile(item.getName(), full_path, this); // start downloading file with progress listener

		if (downloadingStatus)
			showDownloadProgress(item.getName(), item.getSize());

		return downloadingStatus;
	}

	public boolean startDownloadNextSelectedFile()
	{
		List items = getItems();
		if (items == null)
			return false;

		for (Iterator i = items.iterator(); i.hasNext(); )
		{
			ListItem item = (ListItem) i.next();
			// unselect the item so the next call picks the following selected file
			if (item.isSelected())
			{
				_numberOfDownloadedHybridRTKFiles++;

				item.setSelected(false);
				_shouldDownloadNextFile = true;

				return prepareAndStartDownloadFile(item);
			}
		}
		return false;
	}

	public void stopDownload()
	{
		closeDownloadProgress();
	}

	public final void updateDeleteFileProgress(String message, int percent)
	{
		_previousDeleteProgressPercent = percent;
		_deleteProgressDialog.setMessage(message);
		_deleteProgressDialog.setProgress(_previousDeleteProgressPercent);
	}

	@Override
	public List updateItemList()
	{
		ArrayList rfi_temp = new ArrayList();
		ReceiverModel receiverModel = ReceiverModel.getInstance();

		_isShowDeletedFiles = receiverModel.isShowDeletedFiles();
		List rfi = receiverModel.getFileListInfo(receiverModel.getListOfFiles());

		for (Iterator i = rfi.iterator(); i.hasNext(); )
		{
			ReceiverFileInfo rfi_item = (ReceiverFileInfo) i.next();
			// ReceiverFileInfo is passed where a ListItem is expected, so each entry's status is
			// computed from its own local path.
			rfi_item.status = isFileProcessed(rfi_item);
		}

		if (rfi.size() > 500) // reconnect when the receiver holds many files
			ReceiverModel.getInstance().reconnect(null);

		rfi_temp.addAll(rfi);
		return rfi_temp;
	}

	public boolean updateLocalFileTimeToReceiverFileTime(ListItem item) // after downloading file completed
	{
		File f = getStoreFolder();
		if (f == null) // Must check first
			return false;

		f = getFileForItem(item);
		if (f != null && f.exists())
		{
			long lastModifiedTime = f.lastModified();
			long time = 0;
			try
			{
				time = Long.parseLong(item.getTime());
			}
			catch (NumberFormatException e)
			{
			}
			if (time != 0)
			{
				// Converts the receiver time to a formatted date string and parses it back into a
				// Date to get the milliseconds passed to setLastModified.
				String fileLastDateTime = FileTimeAndSizeConversion.formatTimeString(time, 0L, new DateTimeFormat());
				lastModifiedTime = FileTimeAndSizeConversion.dateAndTimeStringToDate(fileLastDateTime).getTime();
				boolean result = f.setLastModified(lastModifiedTime);
				lastModifiedTime = f.lastModified();
				return result;
			}
		}
		return false;
	}

	public void updateReceiverMemoryInfo()
	{
		TextView txtStatus = (TextView) findViewById(R.id.textInfo);
		String statusString = "";
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		if (!receiverModel.isInDownload())
		{
			long totalSpace = receiverModel.getTotalMemory();
			long freeSpace = receiverModel.getFreeMemory();
			String fileCount = getItems() != null ? (__("Files:") + getItems().size()) : "";
			String memoryInfo = __("Memory") + " - " + __("Free:") + FileTimeAndSizeConversion.formatSizeString(freeSpace) + "  " + __("Total:") + FileTimeAndSizeConversion.formatSizeString(totalSpace);
			fileCount += "   " + (ScreenSizeUtils.isSmallScreen(this) ? FileTimeAndSizeConversion.formatSizeString(freeSpace) + "/" + FileTimeAndSizeConversion.formatSizeString(totalSpace) : memoryInfo);
			statusString = fileCount;
		}
		else
			statusString = __("Downloading...");

		txtStatus.setText(statusString);
	}
}
