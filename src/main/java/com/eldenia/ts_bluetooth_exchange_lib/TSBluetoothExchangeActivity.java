/*
 * Main screen that starts total station file exchange: four buttons pick Leica or generic mode and
 * export or import, then a file picker opens and its answer is forwarded to FindTSActivity with
 * FileName, IsLeica and IsExport extras. Export uses FileDialog2, starting in the folder from
 * folderName. Import uses JavadFileSelector, and request codes 33 and 41 chain the picker,
 * FindTSActivity and the final share or toast. _isLeica and _isExport must be set before a picker
 * opens, because onActivityResult reads them when building the FindTSActivity intent.
 */
package com.eldenia.ts_bluetooth_exchange_lib;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.filedialogs.FileDialog2;
import com.velbevel.android.simplefilechooser.MoveAfterExport;
import com.velbevel.android.simplefilechooser.ui.JavadFileSelector;

import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TSBluetoothExchangeActivity extends JavadActivity {

	/**
	 * Picks the start folder from the JobName key in the Jobs section of Job.ini in the settings
	 * folder. With no settings folder it returns the app folder. With an empty or unreadable name
	 * it returns the jobs folder. Otherwise it returns a subfolder, e.g. JobName "Site1" gives
	 * jobs folder/Site1.
	 */
	public File folderName() {
		File root = FileFunctions.getSettingsFolder();
		if(root == null) {
			return FileFunctions.getAppFolder();
		}

		File jobFetcherFile = new File(root,
				"Job.ini");		
		
		String JobName = "";
		IniFile readJobFetcherFile = new IniFile();
		if (readJobFetcherFile.readIniFile(jobFetcherFile))
			JobName = readJobFetcherFile.extractIniValue(
					"Jobs", "JobName", "");		

		File jobsDir = FileFunctions.getJobsFolder();
		if (JobName == null || JobName.length() == 0)
			return jobsDir;
		return new File(jobsDir, JobName);
	}
	
	public String getVersionInfo(){
		try{
			PackageManager manager = this.getPackageManager();
		    PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		    ApplicationInfo appInfo = manager.getApplicationInfo(this.getPackageName(), 0);
		    
		    // The build time is taken from the stored time of the classes.dex entry inside the
		    // installed package file. Any failure, such as a missing entry, lands in the catch.
		    ZipFile zf = new ZipFile(appInfo.sourceDir);
		    ZipEntry ze = zf.getEntry("classes.dex");
		    long time = ze.getTime();
		    zf.close();
		    
		    DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		    String buildTime = formatter.format(new Date(time));
		    
		    String.format(__("Version %1$s Build %2$s"),info.versionName, buildTime);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * _exportFileName is set in the request 33 branch and read again when request 41 returns to
	 * share that file.
	 */
	public String _fileName, _exportFileName;
	public boolean _isExport, _isLeica;
	/**
	 * Non-null only when the import picker answered with a Uri instead of a path.
	 */
	public MoveAfterExport _moveAfterExport;
	
	/**
	 * startExport uses REQUEST_LOAD. Both codes reach only the generic RESULT_OK branch below,
	 * where they just pick the log line.
	 */
	public final int REQUEST_LOAD = 20, REQUEST_SAVE = 21;
	
	@Override
    public synchronized void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Runs when FindTSActivity, started from the request 33 branch, returns.
		// JavadFileSelector.shouldShare() then decides between sharing _exportFileName and showing
		// a toast.
		if(requestCode == 41){
			boolean shareFile = JavadFileSelector.shouldShare();
			
			if(_moveAfterExport != null){
				_moveAfterExport.moveAfterExport(this, shareFile);
			}
			
			if(shareFile){
			 	ShareFile.share(this, new File(_exportFileName));
			}
			else{
				showToastLong(__("Export completed!"));
			}
		}
		
		if(requestCode == 33 && resultCode == RESULT_OK){
			// The picker answers either with a path in FILE_SELECTED or with a Uri in getData().
			_exportFileName =  data.getStringExtra("FILE_SELECTED");
			if(_exportFileName == null){
				Uri uri = data.getData();
			
				_moveAfterExport = new MoveAfterExport();
				// For a Uri, MoveAfterExport supplies a local file name to write to. A null return
				// is reported as a failure to create the temporary folder.
				_exportFileName =  _moveAfterExport.setUriForMoveAfterExport(this, uri);
				if(_exportFileName == null){
					showToastLong(__("Can not create temporary folder!"));
					return;
				}
			}
			else{
				// Cleared so an object left over from an earlier Uri run is not used when request
				// 41 returns for a plain path.
				_moveAfterExport = null;
			}
			
			if(_exportFileName == null) return;
			
			Intent i = new Intent(this, FindTSActivity.class);
			i.putExtra("FileName", _exportFileName);
			i.putExtra("IsLeica", _isLeica);
			i.putExtra("IsExport", _isExport);
			// The answer comes back to this method as request 41.
			startActivityForResult(i, 41);
		}
        else if (resultCode == RESULT_OK) {
        	if(requestCode == REQUEST_SAVE)
        		System.out.println("Saving...");
        	else if(requestCode == REQUEST_LOAD)
        		System.out.println("Loading...");
        	// Results with RESULT_OK that are not request 33, such as REQUEST_LOAD from
        	// startExport, read the FileDialog2 path under RESULT_PATH and open FindTSActivity
        	// without waiting for a result.
        	final String selectedFilePath = data
                    .getStringExtra("RESULT_PATH");
        	
			Intent i = new Intent(this, FindTSActivity.class);
			i.putExtra("FileName", selectedFilePath);
			i.putExtra("IsLeica", _isLeica);
			i.putExtra("IsExport", _isExport);
			startActivity(i);
        } 
        else if (resultCode == RESULT_CANCELED) {
            Log.d("SelectFile", "file not selected");
        }
        
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_ts_exchange_main);
		
		Button leicaGsiExport = (Button)findViewById(R.id.buttonLeicaGSIExport);
		Button leicaGsiImport = (Button)findViewById(R.id.buttonLeicaGSIImport);
		Button genericExport = (Button)findViewById(R.id.buttonGenericExport);
		Button genericImport = (Button)findViewById(R.id.buttonGenericImport);
		
		leicaGsiExport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each button sets _isLeica before starting, because the value is only read later
				// in onActivityResult.
				_isLeica = true;
				startExport();
			}
		});

		leicaGsiImport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_isLeica = true;
				startImportNew();
			}
		});
        
		genericExport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_isLeica = false;
				startExport();
			}
		});
        
		genericImport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_isLeica = false;
				startImportNew();
			}
		});
		
		updateVersionText();
		
		Intent i = getIntent();
		// A caller that supplies IsExport or IsImport together with FileName skips the buttons.
		// _isExport defaults to false, so an IsImport-only intent runs as an import, and _isLeica
		// is still false in a fresh instance.
		if(i.hasExtra("IsExport") || i.hasExtra("IsImport")){
			if(i.hasExtra("FileName")){
				_fileName = i.getStringExtra("FileName");
				_isExport = i.getBooleanExtra("IsExport", false);
				
				boolean is_leica_gsi_export = i.getBooleanExtra("IsImport", false);
				
				i = new Intent(this, FindTSActivity.class);
				i.putExtra("FileName", _fileName);
				i.putExtra("IsLeica", _isLeica);
				i.putExtra("IsExport", _isExport);
				startActivity(i);
			}			
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void startExport()
	{
		// Marks the flow as export before FileDialog2 opens; its answer arrives with REQUEST_LOAD.
		_isExport = true;
		
		File baseFolder = folderName(); 
		
		Intent intent = new Intent(getBaseContext(), FileDialog2.class);
		if(baseFolder != null) intent.putExtra("START_PATH", baseFolder.getAbsolutePath());
		intent.putExtra("CAN_SELECT_DIR", false);
		intent.putExtra("SELECTION_MODE", 1);
		startActivityForResult(intent, REQUEST_LOAD);
	}
	
	public void startImportNew(){
		// The selector gets the .txt format list and request code 33, so its answer is handled by
		// the request 33 branch of onActivityResult.
		_isExport = false;
		
		List<String> formats = Arrays.asList(".txt");
		
		JavadFileSelector.showExportFileDialog(this, null, "tsimport", formats, 33);
	}

	/**
	 * Fills textVersion with whatever getVersionInfo returns.
	 */
	public void updateVersionText(){
		((TextView)findViewById(R.id.textVersion)).setText(getVersionInfo());

	}
}
