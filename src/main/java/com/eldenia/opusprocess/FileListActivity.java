/*
 * Lists receiver log files (.jps files and RINEX observation files whose extension is two digits
 * followed by o) from the log folder and, optionally, the root log folder. Parsed metadata is
 * cached per folder in a serialized metadata.txt. Each item offers actions to view, convert,
 * delete, share and process it. Processing runs in stages: a menu action sets _processType, then
 * startProcessFile shows a progress dialog and starts a worker thread that extracts antenna info
 * into _rfii and posts messages to _processHandler. The handler's finish message builds an Intent
 * for the OPUS or DPOS processing screen from _rfii and the item's coordinates. The handler is
 * recreated in onResume and nulled on save and close, and senders check it for null before
 * posting.
 */
package com.eldenia.opusprocess;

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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.fileparcer.FileMeta;
import com.eldenia.fileparcer.JPSFileParser;
import com.eldenia.jps2rin.JPS2RinMainActivity;
import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyObject;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IFileManagerRunner;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.zip.ZipFunctions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileListActivity extends ListWithMapCalendarSortAndSearchActivity implements
    OpusProcessListener {

  /**
   * Shared by every instance because it is static; set through setFileManagerRunner and cleared in
   * closeActivity, so the File Manager button and the empty-list dialog do nothing while it is
   * null.
   */
  public static IFileManagerRunner _fileManagerRunner;

  /**
   * Chosen by doMenuActionClicked just before startProcessFile, and read later by the handler's
   * finish message to pick the target activity and the ProcessType extra; any value other than
   * OPUS goes to the DPOS activity.
   */
  public ProcessType _processType;
  /**
   * Set by showProcessProgress from the item size; it is both the dialog's maximum and the divisor
   * in progress, and a value of zero or less leaves the computed percent at 0.
   */
  public long _processFileSize;

  /**
   * Receives codes 1 (show dialog), 2 (progress value), 3 (analysis finished) and 4 (toast text);
   * it is null between onSaveInstanceState or closeActivity and the next onResume, and senders
   * skip posting then.
   */
  public Handler _processHandler;
  public ProgressDialog _processProgressDialog;

  /**
   * Together with the next field this throttles progress: a message is sent only when the computed
   * percent changes or more than two seconds have passed since the last send.
   */
  public int _previousProgressPercent;
  public long _previousProgressUpdateTime;

  /**
   * Set by the dialog's Cancel button or onCancel and reported through isCanceled; reset when a
   * new dialog is built and after each analysis finishes.
   */
  public boolean _isProcessCanceled = false;

  /**
   * Written by the worker thread in startProcessFile before it posts message 3, so the handler
   * reads the value for the file just analyzed; the handler also fills its null antenna fields
   * with defaults in place.
   */
  public RawFileInfo _rfii;

  /**
   * Whether updateItemList also scans the root log folder; loaded from FileList.ini in onCreate,
   * then toggled and saved in onOptionsItemSelected.
   */
  public boolean _showLogFolder = true;

  @Override
  public void closeActivity() {
    super.closeActivity();
    // Dismisses the dialog, then drops the handler so a still-running analysis thread finds it
    // null and posts nothing more; the static runner is cleared as well, so other instances lose
    // it too.
    stopProcess();
    _processHandler = null;
    _fileManagerRunner = null;
  }

  /**
   * Nulling the field after dismiss lets showProcessProgress build a fresh dialog next time, since
   * it builds one only when the field is null.
   */
  public final void closeProcessProgress() {
    if (_processProgressDialog != null) {
      _processProgressDialog.dismiss();
      _processProgressDialog = null;
    }
  }

  /**
   * Passes the file path as the FileName extra: a FileMeta yields its absolute path and a
   * ReceiverFileInfo its stored filename, while an item of neither type starts the converter with
   * no FileName.
   */
  public void convertToRinex(ListItem listItem) {
    Intent intent = new Intent(this, JPS2RinMainActivity.class);

    if (listItem instanceof FileMeta) {
      FileMeta fm = (FileMeta) listItem;
      intent.putExtra("FileName", fm.fullName.getAbsolutePath());
    }
    if (listItem instanceof ReceiverFileInfo) {
      ReceiverFileInfo rfi = (ReceiverFileInfo) listItem;
      intent.putExtra("FileName", rfi.filename);
    }
    startActivity(intent);
  }

  /**
   * Fills two parallel lists, labels and numeric ids, which must stay the same length and order;
   * each id is dispatched by doMenuActionClicked, e.g. 4 starts OPUS processing and 7 deletes the
   * filtered items.
   */
  @Override
  public void createActionNamesAndIds(ListItem listItem, ArrayList menuActions,
      ArrayList actionIds) {

    // The status string from the report files beside the log file decides which View entries
    // appear, and OPUS+DPOS adds both.
    String fileStatus = isFileProcessed(listItem);

    if (fileStatus.equals("OPUS") || fileStatus.equals("OPUS+DPOS")) {
      menuActions.add(__("View OPUS"));
      actionIds.add(1);
    }

    if (fileStatus.equals("DPOS") || fileStatus.equals("OPUS+DPOS")) {
      menuActions.add(__("View DPOS"));
      actionIds.add(2);
    }

    if (listItem.getName().endsWith(".jps")) {
      menuActions.add(__("Convert to Rinex"));
      actionIds.add(3);
    }

    // items without metadata are always offered for processing
    boolean hasLocation = !(listItem instanceof FileMeta);
    // A FileMeta counts as located when either coordinate is more than 0.0001 from zero; for
    // latitude 0.00005 and longitude 0 neither test passes, so no Process entries are offered.
    if (listItem instanceof FileMeta) {
      FileMeta fileMeta = (FileMeta) listItem;
      if (Math.abs(fileMeta.latitude) > 0.0001 || Math.abs(fileMeta.longitude) > 0.0001) {
        hasLocation = true;
      }
    }

    if (hasLocation) {
      menuActions.add(__("Process OPUS"));
      actionIds.add(4);
      // DPOS entries are offered only for .jps names, and the extra DPOS entry only when
      // JMTBranches.hasDPOSJCORS() is true.
      if (listItem.getName().endsWith(".jps")) {
        menuActions.add(__("Process DPOS"));
        actionIds.add(5);
        if (JMTBranches.hasDPOSJCORS()) {
          menuActions.add(__("Process PELTETRO DPOS"));
          actionIds.add(16);
        }
      }
    }

    menuActions.add(String.format(__("Delete file %s"), listItem.getName()));
    actionIds.add(6);
    // getAllItems holds every loaded item and getItems the currently filtered set; the bulk
    // filtered entries appear only when the two sizes differ, e.g. 12 loaded and 5 shown gives
    // "Delete 5 filtered files (of 12)".
    DataSource adapter = getAdapter();
    int filteredSize = adapter.getAllItems().size();
    int size = adapter.getItems().size();
    if (filteredSize != size) {
      menuActions.add(String.format(__("Delete %1$d filtered files (of %2$d)"), size, filteredSize));
      actionIds.add(7);
    }
    // Selection entries need check-mark mode and at least one selected item; the count is shown
    // against all loaded items.
    if (adapter.isCheckMark()) {
      int selectedSize = adapter.getSelectedItems().size();
      if (selectedSize > 0) {
        menuActions.add(String.format(__("Delete %1$d selected files (of %2$d)"), selectedSize, filteredSize));
        actionIds.add(8);
      }
    }
    // Hidden while the map is already showing.
    if (!this.isOnMapNow()) {
      menuActions.add(__("View on Map"));
      actionIds.add(9);
    }

    menuActions.add(String.format(__("Share %s"), listItem.getName()));
    actionIds.add(10);
    if (filteredSize != size) {
      menuActions.add(String.format(__("Share %1$d filtered files (of %2$d)"), size, filteredSize));
      actionIds.add(11);
    }
    if (adapter.isCheckMark()) {
      int selectedSize = adapter.getSelectedItems().size();
      if (selectedSize > 0) {
        menuActions.add(String.format(__("Share %1$d selected files (of %2$d)"), selectedSize, filteredSize));
        actionIds.add(12);
      }
    }

    menuActions.add(__("Close"));
    actionIds.add(15);
  }

  /**
   * Builds the icon toolbar from three parallel lists (label, id, drawable) that must stay
   * aligned. The ids reuse doMenuActionClicked's cases: Process is id 3 (convert to RINEX), while
   * Delete is 8 and Share is 12, which act on the selected items rather than the tapped one.
   * Unlike the long menu, OPUS is offered here without the location check.
   */
  @Override
  public void createActionNamesAndIdsAndBitmaps(ListItem listItem,
      ArrayList menuActions,
      ArrayList actionIds, ArrayList iconActions) {
    if (listItem.getName().endsWith(".jps")) {
      menuActions.add(__("Process"));
      actionIds.add(3);
      iconActions.add(R.drawable.list_convert);
    }
    menuActions.add(__("OPUS"));
    actionIds.add(4);
    iconActions.add(R.drawable.list_process1);
    if (listItem.getName().endsWith(".jps")) {
      menuActions.add(__("DPOS"));
      actionIds.add(5);
      iconActions.add(R.drawable.list_process2);
      if (JMTBranches.hasDPOSJCORS()) {
        menuActions.add(__("PELTETRO DPOS"));
        actionIds.add(16);
        iconActions.add(R.drawable.list_process3);
      }
    }

    menuActions.add(__("Delete"));
    actionIds.add(8);
    iconActions.add(R.drawable.list_delete);

    if (!this.isOnMapNow()) {
      menuActions.add(__("Map"));
      actionIds.add(9);
      iconActions.add(R.drawable.list_to_map);
    }

    menuActions.add(__("Share"));
    actionIds.add(12);
    iconActions.add(R.drawable.list_share);
  }

  @Override
  public ListItemAdapter createItemAdapter(List items) {
    // An empty list triggers the prompt to open the file manager, and the adapter is still built
    // and returned for the empty list.
    if (items.size() == 0) {
      askToSwitchToFileManager();
    }
    return new FileListAdapter(this, items, this, this, 0l);
  }

  /**
   * Collects the Hybrid RTK files registered in JobDB and matches each one to a loaded item by
   * name, appending .jps when absent, e.g. stored "base01" matches item "base01.jps". Only
   * FileMeta items with a survey point for that name are kept, and their antenna settings are
   * filled from the file when extraction returns info. The inner loop stops at the first item with
   * a matching name, even when that item is skipped.
   */
  public void doHybridRTK(String baseFilename) {
    List<ListItem> allItems = getAllItems();

    ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();

    JobDB jobDB = JobDB.getInstance();
    String[] filenames = jobDB.getHybridRTKFilenames();
    List<HybridRTKItem> rtkItems = new ArrayList<HybridRTKItem>();

    FileAnalizer fileAnalizer = new FileAnalizer();

    for (String filename : filenames) {
      if (!(filename.endsWith(".jps"))) {
        filename += ".jps";
      }
      for (ListItem item : allItems) {
        if (item.getName().equals(filename)) {
          if (item instanceof FileMeta) {
            FileMeta fm = (FileMeta) item;

            SurveyObject so = jobDB.findSurveyPointByHybridRTKFilename(filename);
            if (so != null) {
              HybridRTKItem rtkItem = new HybridRTKItem(so.name, fm);

              RawFileInfo rfi = fileAnalizer.extractAntennaFromFile(fm.fullName, this);

              if (rfi != null) {
                DPOSProcessSettings settings = rtkItem.settings;

                settings.antennaID = rfi.antennaId;

                // A missing height stays null, while a missing or empty vertical offset becomes
                // 0.0.
                settings.antennaHeight = (rfi.antennaHgt != null) ? convertAndFormat.stringToHeight(rfi.antennaHgt) : null;

                settings.antennaIsSlant = rfi.isSlantHeight;

                settings.antennaVerticalOffset = (rfi.antennaVerticalOffset != null &&
                    rfi.antennaVerticalOffset.length() > 0) ? convertAndFormat
                    .stringToHeight(rfi.antennaVerticalOffset) : 0.0;
              }

              rtkItems.add(rtkItem);
            }
          }
          break;
        }
      }
    }

    // With nothing matched the user gets a toast and no activity starts.
    if (rtkItems.size() == 0) {
      CharSequence text = __("No files for Hybrid RTK found!");
      Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
      toast.show();
      return;
    }

    final Intent intent = new Intent(this, DPOSProcessHybridRTKActivity.class);

    intent.putExtra("FileNames", (ArrayList<HybridRTKItem>) rtkItems);
    intent.putExtra("BaseFile", baseFilename);

    // Request code 113 is matched in onActivityResult, which closes this list when that activity
    // returns RESULT_OK with no data.
    startActivityForResult(intent, 113);
  }

  @Override
  public void doMenuActionClicked(int actionId, ListItem listItem) {
    // Actions 4, 5 and 16 only record the process type and a log tag here, and the
    // startProcessFile call after the switch runs them. A new processing id therefore needs a case
    // that sets canonicalName and a matching ProcessType.
    String canonicalName = null;
    switch (actionId) {
      case 1:
        viewOPUSResult(listItem);
        break;
      case 2:
        viewDPOSResult(listItem);
        break;
      case 3:
        convertToRinex(listItem);
        break;
      case 4:
        // process selected list elements
        _processType = ProcessType.OPUS;
        canonicalName = "OPUS";
        break;
      case 5:
        _processType = FileListActivity.ProcessType.DPOS;
        canonicalName = "DPOS";
        break;
      case 6:
        askToDeleteOneItem(listItem);
        break;
      case 7:
        askToDeleteAllFiltered();
        break;
      case 8:
        askToDeleteAllSelected();
        break;
      case 9:
        viewPointOnMap(listItem);
        break;
      case 10:
        exportOneItem(listItem);
        break;
      case 11:
        exportAllFiltered();
        break;
      case 12:
        exportAllSelected();
        break;
      case 16:
        _processType = ProcessType.DPOS_PELTETRO;
        canonicalName = "DPOS_PELTETRO";
        break;
    }
    if (canonicalName != null) {
      Log.d(canonicalName, "buttonProcess.onClick");
      startProcessFile();
    }
  }

  @Override
  public void doRefresh() {
    File rootLogFilesFolder = FileFunctions.getRootLogFilesFolder();
    File logFilesFolder = FileFunctions.getLogFilesFolder();

    // Deleting the cached metadata.txt makes updateFilesInFolder re-parse every file on the reload
    // in super.doRefresh; the root folder's cache is removed only while that folder is shown.
    File metadataFile = new File(logFilesFolder, "metadata.txt");
    File rootMetadataFile = new File(rootLogFilesFolder, "metadata.txt");
    if (metadataFile.exists()) {
      FileFunctions.deleteFile(metadataFile);
    }
    if (_showLogFolder && rootMetadataFile.exists()) {
      FileFunctions.deleteFile(rootMetadataFile);
    }
    super.doRefresh();
  }

  /**
   * Opens the same Hybrid RTK activity without collecting items, passing only the base file when
   * one is given, under the same request code 113.
   */
  public void doVBRTK(String baseFilename) {
    List<ListItem> allItems = getAllItems();

    ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();

    JobDB jobDB = JobDB.getInstance();

    final Intent intent = new Intent(this, DPOSProcessHybridRTKActivity.class);

    if (baseFilename != null) {
      intent.putExtra("BaseFile", baseFilename);
    }

    startActivityForResult(intent, 113);

  }

  /**
   * Shares the currently filtered items as one zip; an empty filter result does nothing.
   */
  public void exportAllFiltered() {
    List<ListItem> itemsList = getItems();
    if (itemsList.size() == 0) {
      return;
    }

    exportItems(itemsList);
  }

  /**
   * Shares the checked items as one zip; with nothing selected it returns without sharing.
   */
  public void exportAllSelected() {
    List<ListItem> itemsList = getSelectedItems();
    if (itemsList.size() == 0) {
      return;
    }

    exportItems(itemsList);
  }

  /**
   * Zips the items' files into the job name plus .logfiles.zip in the trash folder and passes the
   * zip to ShareFile.share. Returns false when there is no trash folder or no zip was produced,
   * and otherwise returns the share result.
   */
  public boolean exportItems(List<ListItem> itemsList) {
    File trashFolder = FileFunctions.getTrashFolder();

    if (trashFolder == null) {
      return false;
    }
    
    File zipOutputFile = new File(trashFolder, FileFunctions.getJobName() + ".logfiles.zip");
    
    File filesToZip[] = new File[itemsList.size()];

    // Array indexes match the item list, and only FileMeta items contribute a file.
    for (int i = 0; i < itemsList.size(); i++) {
      ListItem listItem = itemsList.get(i);
      
      if (listItem != null && listItem instanceof FileMeta) {
        FileMeta fileMeta = (FileMeta) listItem;
        filesToZip[i] = fileMeta.fullName;
      }
    }
    
    File zipFile = ZipFunctions.createZipWithFiles(zipOutputFile, filesToZip);
    if (zipFile != null && zipFile.exists()) {
      return ShareFile.share(this, zipFile);
    }
    return false;
  }

  /**
   * Only FileMeta items carry a file to share; any other item, or null, returns false.
   */
  public boolean exportOneItem(ListItem listItem) {
    if (listItem != null && listItem instanceof FileMeta) {
      FileMeta fm = (FileMeta) listItem;
      return ShareFile.share(this, fm.fullName);
    }
    return false;
  }

  // get control layout - you should define assign id in xml with name "layoutControls"
  @Override
  public TableLayout getControlLayout() {
    return (TableLayout) findViewById(R.id.layoutControls);
  }

  @Override
  public String getConvertAndFormatXml() {
    return "";
  }

  // get EditText inside this layout, you should define assign id in xml with name "inputSearch"
  @Override
  public EditText getFilterEditText() {
    return (EditText) findViewById(R.id.inputSearch);
  }

  public TextView getFolderTextView() {
    return (TextView) findViewById(R.id.textFolder);
  }

  // get GridView inside this layout
  @Override
  public GridView getGridViewOnly() {
    return (GridView) findViewById(com.eldenia.catalog.R.id.gridView1);
  }

  // get file associated with list item
  public String getListItemFilePathName(ListItem listItem) {
    // Stays null for any other item type or for a FileMeta without a file; callers such as
    // isFileProcessed and the view methods treat null as nothing to do.
    String filename = null;
    if (listItem instanceof FileMeta) {
      FileMeta fileMeta = (FileMeta) listItem;
      File fullNameFile = fileMeta.fullName;
      if (fullNameFile != null) {
        filename = fullNameFile.getAbsolutePath();
      }
    }
    if (listItem instanceof ReceiverFileInfo) {
      ReceiverFileInfo rfi = (ReceiverFileInfo) listItem;
      filename = rfi.filename;
    }
    return filename;
  }

  // get ListView inside this layout
  @Override
  public ListView getListViewOnly() {
    return (ListView) findViewById(com.eldenia.catalog.R.id.listView1);
  }

  @Override
  public View getListViewScroll() {
    return findViewById(com.eldenia.catalog.R.id.listViewScroll);
  }

  /**
   * Reads FileList.ini from the settings folder on each call; onOptionsItemSelected rewrites the
   * same file.
   */
  public IniFile getSettings() {
    IniFile iniFile = new IniFile();
    File settingsFolder = FileFunctions.getSettingsFolder();
    File settingsFile = new File(settingsFolder, "FileList.ini");
    iniFile.readIniFile(settingsFile);
    return iniFile;
  }

  /**
   * Falls back in three steps: the path shown in the folder TextView if it names an existing
   * directory, else the log files folder, else the external storage root when that folder is
   * missing or not a directory. For example, an empty TextView yields the log files folder.
   */
  public File getStoreFolder() {
    TextView textFolder = getFolderTextView();
    File logFilesFolder = null;

    if (textFolder != null) {
      String folderPathName = textFolder.getText().toString();
      if (folderPathName != null && folderPathName.length() > 0) {
        File folder = new File(folderPathName);
        if (folder.exists() && folder.isDirectory()) {
          logFilesFolder = folder;
        }
      }
    }

    if (logFilesFolder == null) {
      logFilesFolder = FileFunctions.getLogFilesFolder();
    }

    if (logFilesFolder == null || !logFilesFolder.exists() || !logFilesFolder.isDirectory()) {
      logFilesFolder = Environment.getExternalStorageDirectory();
    }
    return logFilesFolder;
  }

  @Override
  public boolean isCanceled() {
    return _isProcessCanceled;
  }

  /**
   * Looks for report files named by appending a suffix to the full path, e.g. /logs/a.jps has
   * /logs/a.jps.opus.html and /logs/a.jps.dpos.html. Returns OPUS+DPOS, OPUS, DPOS, or an empty
   * string when neither exists or the item has no path; createActionNamesAndIds compares these
   * strings literally.
   */
  public String isFileProcessed(ListItem listItem) {

    String filename = getListItemFilePathName(listItem);
    if (filename == null) {
      return "";
    }

    File opusFile = new File(filename + ".opus.html");
    File dposFile = new File(filename + ".dpos.html");

    boolean opusExists = opusFile.exists();
    boolean dposExists = dposFile.exists();

    if (opusExists && dposExists) {
      return "OPUS+DPOS";
    }
    if (opusExists) {
      return "OPUS";
    }
    if (dposExists) {
      return "DPOS";
    }

    return "";
  }

  @Override
  public void onActivityResult(final int requestCode,
      final int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Only a result for request 113 that is RESULT_OK and carries no Intent leaves this screen;
    // results with data, or from the result viewers started with code 0, keep it open.
    if (requestCode == 113 && resultCode == Activity.RESULT_OK && intent == null) {
      onBackPressed();
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Sets the flag reported by isCanceled when the progress dialog is cancelled.
    _isProcessCanceled = true;
  }

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_file_list);
    _showLogFolder = getSettings().extractIniValueBool("GENERAL", "ShowLogFolder", true);

    Intent intent = getIntent();
    // An optional Title extra replaces the action bar title.
    if (intent.hasExtra("Title")) {
      String title = intent.getStringExtra("Title");
      setTitleActionBar(title);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu, R.menu.process);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Toggles the root-folder listing, reloads the list and saves the new value. The ini file is
    // overwritten with this single key, and false is returned once the item is handled.
    if (item.getItemId() == R.id.buttonSelect) {
      _showLogFolder = !_showLogFolder;

      updateItemListWithProgress();

      item.setTitle(__(_showLogFolder ? "Hide Log Files" : "Show Log Files"));

      IniFile iniFile = new IniFile();
      File settingsFolder = FileFunctions.getSettingsFolder();
      File settingsFile = new File(settingsFolder, "FileList.ini");
      iniFile.saveIniFile(settingsFile, "[GENERAL]\n" + "ShowLogFolder=" + _showLogFolder + "\n");

      return false;
    }

    if (item.getItemId() == R.id.action_attach_device) {
      startActivity(new Intent(this, AttachDeviceActivity.class));
      return true;
    }

    if (item.getItemId() == R.id.action_hybrid_rtk) {
      doHybridRTK(null);
      return true;
    }

    // Other items refresh the menu before the base class handles them, so onPrepareOptionsMenu
    // recomputes titles, icons and enabled states.
    invalidateOptionsMenu();

    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    if (menu.findItem(R.id.buttonSelect) != null) {
      boolean temp = _showLogFolder;
      menu.findItem(R.id.buttonSelect).setTitle(
          __((temp) ? "Show Log Folder" : "Hide Log Folder"));
    }

    // show icon for filtered mode
    if (getItems() != null && _allItems != null &&
        getItems().size() > 0 && getItems().size() != _allItems.size()) {
      // For example, 5 of 12 items visible selects the highlighted calendar icon, while an empty
      // filtered list does not.
      menu.findItem(R.id.action_calendar).setIcon(R.drawable.calendarsearchsel_icon);
    }

    // While the map is visible, sort, search and calendar are disabled and dimmed to alpha 130 of
    // 255, and the map button shows a list icon for switching back.
    if (getMapView().getVisibility() == View.VISIBLE) {
      menu.findItem(R.id.action_sort).setEnabled(false).getIcon().setAlpha(130);
      menu.findItem(R.id.action_search).setEnabled(false).getIcon().setAlpha(130);
      menu.findItem(R.id.action_calendar).setEnabled(false).getIcon().setAlpha(130);
      menu.findItem(R.id.action_map).setIcon(R.drawable.button_list);
    }
    else {
      menu.findItem(R.id.action_sort).setEnabled(true).getIcon().setAlpha(255);
      menu.findItem(R.id.action_search).setEnabled(true).getIcon().setAlpha(255);
      menu.findItem(R.id.action_calendar).setEnabled(true).getIcon().setAlpha(255);
      menu.findItem(R.id.action_map).setIcon(R.drawable.ic_map);
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();

    // The file manager button may be absent from the layout, so it is null-checked, and it runs
    // the shared runner only when one is set.
    Button buttonFileManager = (Button) findViewById(R.id.buttonFileManager);
    if (buttonFileManager != null) {
      buttonFileManager.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (_fileManagerRunner != null) {
            _fileManagerRunner.runFileManager();
          }
        }
      });
    }

    // Shows the resolved store folder; buttonSelect only re-resolves it and discards the result.
    TextView textFolder = getFolderTextView();
    File storeFolder = getStoreFolder();
    textFolder.setText((storeFolder != null) ? storeFolder.getPath() : "");
    Button buttonSelect = (Button) findViewById(R.id.buttonSelect);
    buttonSelect.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        getStoreFolder();
      }
    });

    // A new handler is made on every resume because onSaveInstanceState and closeActivity null it.
    // It is built on the main thread, so views are touched only here and never from the worker.
    _processHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 1:
            String filename = (String) msg.obj;
            // showProcessProgress does nothing when startProcessFile has already opened the
            // dialog, so this matters only if the dialog was closed meanwhile.
            showProcessProgress(filename, _processFileSize);
            break;
          case 2:
            if (_processProgressDialog != null) {
              try {
                String percentString = (String) msg.obj;
                // The string carries the raw value given to progress, not the computed percent;
                // because the dialog's max is the file size, the bar fills against that size.
                int percent = Integer.parseInt(percentString);

                _processProgressDialog.setProgress(percent);

              }
              catch (NumberFormatException nfe) {
                // message string does not contain a percent
              }
            }
            break;
          case 3:
            String processingFilename = (String) msg.obj;

            FileMeta rawFileMeta = null;

            // counter ends as the item's position in the filtered list and is used below to find
            // its on-screen child; the item is deselected as its analysis ends.
            int counter = 0;
            for (Object itemObject : getAdapter().getItems()) {
              ListItem item = (ListItem) itemObject;
              if (item.getName().equals(processingFilename)) {
                item.setSelected(false);
                if (item instanceof FileMeta) {
                  rawFileMeta = (FileMeta) item;
                }
                break;
              }
              counter++;
            }

            // redraw the item view
            AbsListView listOrGridView = getListOrGridView();
            if (listOrGridView != null) {
              int firstPosition = listOrGridView.getFirstVisiblePosition();
              // Children are indexed from the first visible row, so position 10 with row 7 first
              // visible is child 3; passing that child back to getView rebinds the row in place.
              View v = listOrGridView.getChildAt(counter - firstPosition);
              listOrGridView.getAdapter().getView(counter, v, listOrGridView);
            }

            // The dialog closes and the cancel flag resets before launching, so the next run
            // starts uncancelled.
            closeProcessProgress();
            _isProcessCanceled = false;

            if (rawFileMeta != null) {
              File rawFile = rawFileMeta.fullName;

              // there are two types of process activities; use one or another using the process type
              Intent intent =
                  new Intent(
                      FileListActivity.this,
                      (_processType == ProcessType.OPUS) ? OpusProcessActivity.class
                          : DPOSProcessActivity2.class);

              intent.putExtra("FileName", rawFile.getName());

              intent.putExtra("FilePath", rawFile.getParent());

              // The receiving activities read "0" as OPUS, "1" as DPOS and "2" as DPOS_PELTETRO.
              intent.putExtra("ProcessType",
                  (_processType == ProcessType.OPUS) ? "0" : ((_processType == ProcessType.DPOS) ? "1" : "2"));

              // _rfii is null when extraction returned nothing, and then no antenna extras are
              // added; the target activity still gets name, path, type and coordinates.
              if (_rfii != null) {
                // default missing antenna values
                if (_rfii.antennaHgt == null) {
                  _rfii.antennaHgt = "0.0";
                }
                if (_rfii.antennaVerticalOffset == null) {
                  _rfii.antennaVerticalOffset = "0.0";
                }
                if (_rfii.antennaId == null) {
                  _rfii.antennaId = "";
                }
                intent.putExtra("AntennaId", _rfii.antennaId);

                // Slant heights are handled per process type: for OPUS the antenna database
                // decides, while DPOS receives the raw value with an s suffix, e.g. 1.500 becomes
                // 1.500s. With no database entry for the antenna, OPUS gets no AntennaHgt extra.
                if (_rfii.isSlantHeight) {
                  if (_processType == ProcessType.OPUS) {
                    AntennaDB db = AntennaDB.getInstance();
                    AntennaParameters params = db.getParametersForAntenna(_rfii.antennaId);

                    if (params != null) {
                      double h = 0.0, s = 0.0;
                      boolean ok = false;
                      try {
                        // Commas become dots before parsing, so 1,500 parses as 1.5; an unparsable
                        // value leaves h at 0.0 and forces the conversion branch.
                        h = Double.parseDouble(_rfii.antennaHgt.trim().replace(',', '.'));
                        ok = true;
                      }
                      catch (NumberFormatException nfe) {
                        ok = false;
                      }

                      ok = ok && params.isOKSlant(h);

                      // When the height fails isOKSlant, it is converted with
                      // computeVerticalFromSlant, NaN becomes 0, and the result is formatted to
                      // three decimals, e.g. 1.23456 gives 1.235. The comma replacement covers
                      // locales whose DecimalFormat writes a comma. Otherwise the original string
                      // is passed.
                      if (!ok) {
                        s = params.computeVerticalFromSlant(h);

                        if (Double.isNaN(s)) {
                          s = 0;
                        }

                        DecimalFormat decimalFormat = new DecimalFormat("#0.000");
                        String formated = decimalFormat.format(s);

                        intent.putExtra("AntennaHgt", formated.replace(",", "."));
                      }
                      else {
                        intent.putExtra("AntennaHgt", _rfii.antennaHgt);
                      }
                    }
                  }
                  else {
                    intent.putExtra("AntennaHgt", _rfii.antennaHgt + "s");
                  }
                }
                else if (_rfii.antennaVerticalOffset != null && _rfii.antennaVerticalOffset.length() > 0) {
                  intent.putExtra("AntennaHgt", _rfii.antennaHgt + "+" + _rfii.antennaVerticalOffset);
                }
                else {
                  intent.putExtra("AntennaHgt", _rfii.antennaHgt);
                }
                // isRapid travels as the string 1 or 0.
                intent.putExtra("isRapid", (_rfii.isRapid) ? "1" : "0");
              }
              // Coordinates come from the list item, not from _rfii.
              intent.putExtra("Latitude", rawFileMeta.latitude);
              intent.putExtra("Longitude", rawFileMeta.longitude);

              FileListActivity.this.startActivity(intent);
            }
            break;
          case 4:
            String message = (String) msg.obj;
            Toast.makeText(FileListActivity.this, message, Toast.LENGTH_LONG).show();
            break;
        }
      }
    };

    // Loading is re-enabled and the list reloaded on each resume, after the handler exists.
    setIsReadingList(false);
    updateItemListWithProgress();

    Intent intent = getIntent();
    // A BaseFile extra starts Hybrid RTK when DoHybridRTK is true and the plain launch otherwise;
    // without it nothing starts.
    String baseFilename = intent.getStringExtra("BaseFile");
    boolean doHybridRTK = intent.getBooleanExtra("DoHybridRTK", false);
    if (baseFilename != null && baseFilename.length() > 0) {
      if (doHybridRTK) {
        doHybridRTK(baseFilename);
      }
      else {
        doVBRTK(baseFilename);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outstate) {
    // Dismissing the dialog and nulling the handler before saving means an analysis still running
    // posts nothing until onResume builds a new handler.
    closeProcessProgress();
    _processHandler = null;

    super.onSaveInstanceState(outstate);
  }

  /**
   * Converts the raw value into a percent of _processFileSize, e.g. 500000 of 2000000 bytes gives
   * 25, and posts message 2 only when the percent changes or two seconds have passed. Math.abs
   * lets a clock set backwards still count as elapsed time.
   */
  public void progress(int percent) {
    if (_processHandler == null) {
      return;
    }

    int progressPercent = 0;
    if (_processFileSize > 0) {
      progressPercent = (int) ((percent * 100.0) / _processFileSize);
    }
    long currentTime = System.currentTimeMillis();
    if (progressPercent != _previousProgressPercent
        || Math.abs(currentTime - _previousProgressUpdateTime) > 2000l) {
      _previousProgressUpdateTime = currentTime;
      Log.d("filelist", "percent:" + progressPercent);
      _previousProgressPercent = progressPercent;

      Message msg = Message.obtain(_processHandler, 2, "" + percent);
      if (msg != null) {
        msg.sendToTarget();
      }
    }
  }

  @Override
  public void progressMax(long newMax) {
  }

  @Override
  public void progressPercent(long percent) {
    // Forwards the listener's long value to progress as an int.
    progress((int) percent);
  }

  @Override
  public void progressText(String text) {
  }

  /**
   * Builds and shows the dialog only when none exists, so repeated calls keep the first file's
   * message and size. Neither touching outside nor the back key cancels it; the Cancel button sets
   * the cancel flag and dismisses it.
   */
  public final void showProcessProgress(String fileName, long size) {
    if (_processProgressDialog == null) {
      _processProgressDialog = new ProgressDialog(this);
      _processProgressDialog.setTitle(__("Analyzing..."));
      _processProgressDialog.setCanceledOnTouchOutside(false);
      _processProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      _processProgressDialog.setOnCancelListener(this);
      _processProgressDialog.setCancelable(false);
      _processProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
          getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              _isProcessCanceled = true;
              dialog.dismiss();
            }
          });

      _isProcessCanceled = false;

      _processProgressDialog.setMessage(String.format(
          __("Looking for antenna info in file %s"), fileName));
      _processFileSize = size;
      _processProgressDialog.setMax((int) _processFileSize);

      _previousProgressPercent = 0;
      _previousProgressUpdateTime = System.currentTimeMillis();
      _processProgressDialog.setProgress(_previousProgressPercent);
      _processProgressDialog.show();
    }
  }

  /**
   * Processes the current item from getItem: the dialog opens on the calling thread, then a worker
   * thread extracts antenna info into _rfii, posting 1 before and 3 after. Returns false only when
   * the item or its name is missing, and true means the thread started, not that extraction
   * succeeded. The item must be a FileMeta, since the worker casts it.
   */
  public boolean startProcessFile() {
    boolean result = true;

    final ListItem item = getItem();

    Log.d("OPUS", "startProcessNextSelectedFile:rfi=" + item);

    if (item == null || item.getName() == null || item.getName().length() <= 0) {
      result = false;
    }
    else {
      showProcessProgress(item.getName(), item.getSize());
      new Thread(new Runnable() {
        @Override
        public void run() {
          if (item != null) {
            if (_processHandler != null) {
              Message.obtain(_processHandler, 1, item.getName()).sendToTarget();
              Log.d("filelist", "processStarted:" + item.getName());
            }

            FileAnalizer fileAnalizer = new FileAnalizer();

            File file = ((FileMeta) item).fullName;

            _rfii = fileAnalizer.extractAntennaFromFile(file, FileListActivity.this);

            if (_processHandler != null) {
              Message.obtain(_processHandler, 3, item.getName()).sendToTarget();
              Log.d("filelist", "processStoped:" + item.getName());
            }
          }
        }
      }).start();
    }
    Log.d("OPUS", "result=" + result);

    return result;
  }

  /**
   * Only dismisses the dialog and leaves the cancel flag untouched.
   */
  public void stopProcess() {
    closeProcessProgress();
  }

  /**
   * Appends a FileMeta for each .jps or RINEX observation file in the folder to jpsFiles. Cached
   * entries from the folder's metadata.txt are reused, only files the cache lacks are parsed, and
   * the cache is rewritten when anything was parsed. Each FileMeta in the list then gets a
   * ReceiverFileInfo with path, size, time and processing status. A null folder or list returns at
   * once.
   */
  public void updateFilesInFolder(File folder, List<ListItem> jpsFiles) {
    if (folder == null || jpsFiles == null) {
      return;
    }

    File[] files = FileFunctions.listFiles(folder, new FilenameFilter() {

      @Override
      public boolean accept(File dir, String filename) {
        String lowercaseFileName =
            (filename != null) ? filename.toLowerCase(Locale.getDefault()) : "";
        String extension = "";

        // lastIndexOf must be past index 0, so a name that is only .jps gives no extension and is
        // rejected. Example: base0150.23o yields .23o, two digits then o, and is accepted, while
        // a.txt is not.
        if (lowercaseFileName.lastIndexOf('.') > 0) {
          extension = lowercaseFileName.substring(lowercaseFileName.lastIndexOf('.'));
        }

        if (extension.equals(".jps")) {
          return true;
        }

        if (extension.length() == 4) { // accept *.YYO files
          char nibble0 = extension.charAt(1);
          char nibble1 = extension.charAt(2);
          char nibble2 = extension.charAt(3);

          if ((nibble0 >= '0' && nibble0 <= '9') && (nibble1 >= '0' && nibble1 <= '9') &&
              (nibble2 == 'o' || nibble2 == 'O')) {
            return true;
          }
        }

        return false;
      }
    });

    boolean saveMetadata = false;
    File metadataFile = new File(folder.getPath(), "metadata.txt");
    if (metadataFile.exists()) {
      InputStream in = null;
      ObjectInputStream s = null;
      try {
        in = FileFunctions.newFileInputStream(metadataFile);
        // Only class names passing isMetadataClassName are resolved, and every proxy class is
        // rejected, so the cache can deserialize only project classes, java.io.File and classes
        // directly in java.lang or java.util.
        s = new ObjectInputStream(in) {
          @Override
          protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            if (!isMetadataClassName(desc.getName())) {
              throw new InvalidClassException(desc.getName(), "Unsupported class in metadata");
            }
            return super.resolveClass(desc);
          }

          @Override
          protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
            throw new InvalidClassException("Unsupported proxy class in metadata");
          }
        };
        Object o = s.readObject();
        // Anything other than an ArrayList adds nothing from this folder, and each element is then
        // cast to FileMeta.
        if (o instanceof ArrayList<?>) {
          @SuppressWarnings("unchecked")
          ArrayList<Object> al = (ArrayList<Object>) o;

          if (files != null) {
            for (File file : files) {
              String filename = file.getAbsolutePath();
              // Files are matched to cache entries by absolute path. A cached entry whose file is
              // gone is left out of the list, while a new file is parsed and marks the cache for
              // rewriting.
              boolean found = false;
              for (Object meta : al) {
                FileMeta fileMeta = (FileMeta) meta;
                File fileFile = fileMeta.fullName;
                if (fileFile != null && fileFile.getAbsolutePath().equals(filename)) {
                  jpsFiles.add(fileMeta);
                  found = true;
                  break;
                }
              }
              if (!found) {
                JPSFileParser fpm = new JPSFileParser(file.getPath());
                FileMeta fileMeta = fpm.getMatadata();
                jpsFiles.add(fileMeta);
                saveMetadata = true;
              }
            }
          }
        }
      }
      catch (FileNotFoundException | StreamCorruptedException | ClassNotFoundException | InvalidClassException fnfe) {
        fnfe.printStackTrace();
      }
      catch (IOException e) {
        e.printStackTrace();
      }

      if (in != null) {
        try {
          in.close();
        }
        catch (IOException e) {
          // ignored
        }
      }
      if (s != null) {
        try {
          s.close();
        }
        catch (IOException e) {
          // ignored
        }
      }
    }
    else {
      // Without a cache every file is parsed and a cache is written, even for an empty folder.
      if (files != null) {
        for (File file : files) {
          JPSFileParser fpm = new JPSFileParser(file.getPath());
          FileMeta fileMeta = fpm.getMatadata();
          jpsFiles.add(fileMeta);
        }
      }

      saveMetadata = true;
    }

    // The whole list is serialized, so on the second call from updateItemList it also holds the
    // entries added for the first folder.
    if (saveMetadata) {
      try {
        OutputStream out = FileFunctions.newFileOutputStream(metadataFile);
        ObjectOutputStream s = new ObjectOutputStream(out);
        s.writeObject(jpsFiles);
        s.close();
        out.close();
      }
      catch (FileNotFoundException fnfe) {
        fnfe.printStackTrace();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }

    // Only .jps names and names ending in o or O get a ReceiverFileInfo, and directories are
    // skipped; the status uses the same report lookup as the menu.
    for (final ListItem item : jpsFiles) {
      if (!(item instanceof FileMeta))
        continue;

      final FileMeta fileItem = (FileMeta) item;
      final File file = fileItem.fullName;

      boolean isJpsFile = file.getName().endsWith(".jps");
      boolean isRinexFile = file.getName().endsWith("O") || file.getName().endsWith("o");
      boolean isKnownFile = isJpsFile || isRinexFile;
      if (file.isDirectory() || !isKnownFile)
        continue;

      ReceiverFileInfo rfi = new ReceiverFileInfo();
      rfi.filename = file.getAbsolutePath();
      rfi.filesize = file.length();
      long date = file.lastModified(); // Returns the time that the file was last modified, measured
                                       // in milliseconds since January 1, 1970
      long epoch2000 = 946684800L; // 2000-01-01 00:00:00 UTC in Unix seconds
      // Seconds since 2000, e.g. a modification time of 946684860000 ms gives 946684860 -
      // 946684800 = 60.
      rfi.filetime = "" + (long) (date / 1000 - epoch2000);
      rfi.selected = false;
      rfi.status = isFileProcessed(rfi);

      fileItem.rfi = rfi;
    }
  }

  /**
   * Decides which classes metadata.txt may deserialize: project classes, java.io.File, classes
   * directly in java.lang or java.util (not subpackages), arrays of those, and primitive arrays.
   * Example: [Ljava.lang.String; strips to java.lang.String, which has no dot after java.lang. and
   * passes, while java.util.concurrent.ConcurrentHashMap fails. Null names are rejected.
   */
  private static boolean isMetadataClassName(String name) {
    if (name == null) {
      return false;
    }
    // Strips array descriptor brackets, e.g. "[[Lcom.eldenia.X;" becomes "com.eldenia.X" with dims 2.
    // A one-character element such as "[I" is a primitive array.
    int dims = 0;
    while (dims < name.length() && name.charAt(dims) == '[') {
      dims++;
    }
    if (dims > 0) {
      String element = name.substring(dims);
      if (element.length() == 1) {
        return true; // array of primitives
      }
      // Object arrays must use the L...; form, and any other bracketed name is rejected.
      if (!element.startsWith("L") || !element.endsWith(";")) {
        return false;
      }
      name = element.substring(1, element.length() - 1);
    }
    if (name.startsWith("com.eldenia.") || name.equals("java.io.File")) {
      return true;
    }
    if (name.startsWith("java.lang.")) {
      // No further dot means the class sits directly in the package; nested classes such as
      // java.util.HashMap$Node use $ and still pass.
      return name.indexOf('.', "java.lang.".length()) < 0;
    }
    if (name.startsWith("java.util.")) {
      return name.indexOf('.', "java.util.".length()) < 0;
    }
    return false;
  }

  @Override
  public List<ListItem> updateItemList() {
    File rootLogFilesFolder = FileFunctions.getRootLogFilesFolder();
    File logFilesFolder = FileFunctions.getLogFilesFolder();

    List<ListItem> jpsFiles = new ArrayList<ListItem>();

    updateFilesInFolder(logFilesFolder, jpsFiles);
    if (_showLogFolder) {
      updateFilesInFolder(rootLogFilesFolder, jpsFiles);
    }
    return jpsFiles;
  }

  /**
   * Reads the DPOS report located by OPUSProcessFile.getResultFile and shows its text in the
   * result screen with ProcessType 1; a missing path, a missing report or a failed read does
   * nothing.
   */
  public void viewDPOSResult(ListItem listItem) {
    String filename = getListItemFilePathName(listItem);
    if (filename == null) {
      return;
    }

    File jpsFile = new File(filename);

    File reportFile = OPUSProcessFile.getResultFile(jpsFile, OPUSProcessFile.ProcessType.DPOS);
    if (reportFile.exists()) {
      TextFile textFile = new TextFile();
      if (textFile.readTextFile(reportFile)) {
        String content = textFile.getString();

        Intent intent = new Intent(this, OpusProcessResultActivity.class);
        intent.putExtra("Result", content);
        intent.putExtra("JpsFilePath", jpsFile.getAbsolutePath());
        intent.putExtra("ProcessType", "1");
        startActivityForResult(intent, 0);
      }
    }
  }

  /**
   * Same flow as viewDPOSResult for the OPUS report, sending ProcessType 0.
   */
  public void viewOPUSResult(ListItem listItem) {
    String filename = getListItemFilePathName(listItem);
    if (filename == null) {
      return;
    }

    File jpsFile = new File(filename);

    File reportFile = OPUSProcessFile.getResultFile(jpsFile, OPUSProcessFile.ProcessType.OPUS);
    if (reportFile.exists()) {
      TextFile textFile = new TextFile();
      if (textFile.readTextFile(reportFile)) {
        String content = textFile.getString();

        Intent intent = new Intent(this, OpusProcessResultActivity.class);
        intent.putExtra("Result", content);
        intent.putExtra("JpsFilePath", jpsFile.getAbsolutePath());
        intent.putExtra("ProcessType", "0");
        startActivityForResult(intent, 0);
      }
    }
  }

  /**
   * Static, so one runner serves all instances, and it is cleared when any instance's
   * closeActivity runs.
   */
  public static void setFileManagerRunner(IFileManagerRunner fileManagerRunner) {
    _fileManagerRunner = fileManagerRunner;
  }

  /**
   * Cancel only closes the dialog, and File Manager runs the shared runner only if one is set.
   */
  public void askToSwitchToFileManager() {
    new AlertDialog.Builder(this)
        .setTitle(__("No Files"))
        .setMessage(__("Do you want to switch to File Manager to download receiver files?"))
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setNegativeButton(__("Cancel"), null)
        .setPositiveButton(__("File Manager"), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            if (_fileManagerRunner != null) {
              _fileManagerRunner.runFileManager();
            }
          }
        }).show();
  }

  /**
   * Set from the menu, it picks the processing activity (OPUS or the DPOS activity) and the
   * numeric ProcessType extra sent with it.
   */
  public enum ProcessType {
    OPUS, DPOS, DPOS_PELTETRO
  }

}
