/*
 * Screen that starts logging to a file on the receiver. On resume it reads the elevation mask and
 * the receiver's file list on worker threads, proposes the next unused file name, and fills a
 * logging-rate spinner limited by the receiver's maximum rate. The start button first validates
 * the elevation mask and sends it to the receiver, then validates the file name. It then either
 * asks whether to resume an existing file or starts a new one through ReceiverModel. Worker
 * results return to the UI thread through Handlers, passing values in shared fields such as
 * _fileName and _elevation_mask.
 */
package com.eldenia.receiverfilemanager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.ReceiverFileInfo;

import java.util.ArrayList;

public class FileLoggingInFileManagerActivity extends JavadActivity {

	/**
	 * Result of isReceiverFileNameCorrect; checkFileName turns every value except OK into a user
	 * message.
	 */
	public enum ReceiverFileCheck {
		OK, EMPTY, TOO_LONG, WRONG_CHAR;
	};
	
	/**
	 * Static, so it outlives this instance. When false, the next onResume restores _fileName
	 * instead of reloading the file list, then sets the flag back to true.
	 */
	public static boolean _isUpdateFileList = true;
	/**
	 * Written by the worker thread in updateElevationMask and read by the runnable that thread
	 * posts to the UI thread.
	 */
	public int _elevation_mask;
	/**
	 * Holds the proposed name from setReceiverFilesAndGenerateNextFileName, or the name chosen in
	 * checkAndStartLogFile2.
	 */
	public String _fileName;
	public ProgressDialog _progressDialog = null;
	public String[] _fileNames;
	public ArrayList _log_files; 
	public ArrayList<ReceiverFileInfo> _receiverFiles; 
	public Handler _h;
	public Handler _h2;
	public ResultListener _updateRecieverFileNameListener;
	public ResultListener _updateElevationMaskNameListener;
	public boolean _isLogBaseCorrection = true; // wrap base correction to log file
	public ArrayList _logRateStrings; // for spinner: strings
	/**
	 * Parallel to _logRateStrings by index. Each Double is seconds per record, so 10Hz is stored
	 * as 0.1.
	 */
	public ArrayList _logRateValues; // for spinner: values
	public boolean _isReadingFileList = false;
	
	/**
	 * Truncates to 31 characters, then replaces each forbidden character with '_', so "my log:1"
	 * becomes "my_log_1". The limit and character set match isReceiverFileNameCorrect, so any
	 * non-empty result passes that check.
	 */
	public static String correctFileName(String filename){
		final int maxFilenameLen = 31;
		
		if (filename.length() > maxFilenameLen)
			filename = filename.substring(0, maxFilenameLen);
		
		final String EXTRA_CHARS = " ,{}()@&\"/\\:<>";
		
		for (int i = 0; i < EXTRA_CHARS.length(); ++i){
			if (filename.indexOf( EXTRA_CHARS.charAt(i)) != -1 ){
				filename = filename.replace(EXTRA_CHARS.charAt(i), '_');
			}
		}
		return filename;
	}
	
	/**
	 * A null or empty template yields "log". Otherwise the generated name is sanitised by
	 * correctFileName.
	 */
	public static String generateNextFileName(String fileNameTemplate){
		if ( (fileNameTemplate == null) || (fileNameTemplate.length() == 0) )
			return "log";
		
		String name = NameGenerator.generateNextName(fileNameTemplate);
		name = correctFileName(name);
		
		return name;
	}

	/**
	 * "Resume" starts logging into the existing name with the list reload turned off, so the next
	 * onResume keeps that name. "Use different name" only shows a long toast (duration 1 is
	 * Toast.LENGTH_LONG) and leaves the screen open.
	 */
	public void askToFileExist(String filename){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(__("Receiver File Already Exists"));
		dialog.setMessage(String.format(__("File %s already exist. Do you want to Resume it or use different filename?"), _fileName));
		dialog.setPositiveButton(__("Resume"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				checkAndStartLogFile2(_fileName, false);
			}
		});
	    dialog.setNegativeButton(__("Use different name"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Toast.makeText(FileLoggingInFileManagerActivity.this, String.format(__("Receiver File %s already exist!"), _fileName), 1).show();
			}
		});
	    dialog.show();
	}
	
	/**
	 * Returns "" when logging started, "!" when the resume dialog was shown, or otherwise the
	 * error text. The elevation mask is checked first, and that check also sends the mask to the
	 * receiver, so it is applied even if the name then fails.
	 */
	public String checkAndStartLogFile(){
		String r = checkElevationMask();
		if (r != null && r.length() > 0){
			return r;
		}
		
		r = checkFileName();
		if (r != null && r.length() > 0){
			return r;
		}	
		

		final CheckBox chechBaseInfo = (CheckBox)findViewById(R.id.chechBaseInfo);
		_isLogBaseCorrection = chechBaseInfo.isChecked();
		
		final EditText editFileName = (EditText)findViewById(R.id.editFileName);
		final String fileName = editFileName.getText().toString();

		final ReceiverModel mdl = ReceiverModel.getInstance();
		
		// The name is matched against _receiverFiles from the last list read. If no list was
		// loaded, the check is false and a new file is started.
		if (isReceiverFileExist(fileName, _receiverFiles)){
			askToFileExist(fileName);
			return "!";
		}

		boolean dbg = checkAndStartLogFile2(fileName, true);
		if (!dbg){
			return __("Can't start log file!");
		}
		return "";
	}

	/**
	 * The rate comes from the spinner position in _logRateValues and defaults to 1.0 seconds when
	 * the position is out of range, e.g. -1 with nothing selected. Base-correction wrapping is set
	 * after the start call whatever that call returned. The method returns the start result.
	 */
	public boolean checkAndStartLogFile2(String fileName, boolean isUpdateFileList){
		_fileName = fileName;
		_isUpdateFileList = isUpdateFileList;
		
		Spinner spinnerLoggingRate = (Spinner)findViewById(R.id.spinnerLoggingRate);
		final int selected = spinnerLoggingRate.getSelectedItemPosition();
		double loggingRateSec = 1.0;
		
		if ( (selected >= 0) && (selected < _logRateValues.size()) )
			loggingRateSec = (Double) _logRateValues.get(selected);
		
		final ReceiverModel mdl = ReceiverModel.getInstance();
		
		boolean isRet = mdl.startReceiverFile(_fileName, loggingRateSec);
		if (_isLogBaseCorrection)
			mdl.wrapBaseCorrectionIntoReceiverFile("cur/term");
		else
			mdl.dontWrapBaseCorrectionIntoReceiverFile("");
		return isRet;
	}
	
	public void checkAndStartLogging(){
		// Dismisses any file-list progress dialog before the checks run.
		closeActivity();
		String r = checkAndStartLogFile();
		if (r.length() == 0)
			finish();
		else
			showToastLong(r);
	}
	
	@Override
	public void closeActivity() {
		closeProgressDialog();
	}
	
	public void closeProgressDialog(){
		if (_progressDialog != null){
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
	
    /**
     * Returns "" on success or a localised error. The value must parse as an int in -90..90
     * inclusive, so "95" or "" is rejected and "-5" passes. A passing value is sent to the
     * receiver, so every call, including error checks while typing, writes the mask when the
     * receiver is working.
     */
    public String checkElevationMask(){
    	final EditText editElevationMask = (EditText)findViewById(R.id.editElevationMask);
    	final String strElevationMask = editElevationMask.getText().toString();
    	
    	int elevationMask;
    	
    	try {
    		elevationMask = Integer.parseInt(strElevationMask);
    	} catch (NumberFormatException e){
    		return getString(R.string.wrong_elevation_mask);
    	}
    	
    	if ( (elevationMask < -90) || (elevationMask > 90) ){
    		return getString(R.string.wrong_elevation_mask);   		
    	}
    	
    	final ReceiverModel mdl = ReceiverModel.getInstance();
    	
    	if ( !mdl.isWorking() )
    		return getString(R.string.receiver_is_not_connected);    	
    	
    	if (!mdl.setElevationMask(elevationMask))
    		return getString(R.string.cant_setup_elevation_mask); 
    	
    	return "";
    }
	
	/**
	 * Maps each failing ReceiverFileCheck to a message translated through __, and returns "" for
	 * OK.
	 */
	public String checkFileName(){
    	final EditText editFileName = (EditText)findViewById(R.id.editFileName);
    	final String fileName = editFileName.getText().toString();
    	
    	ReceiverFileCheck isCorrent = isReceiverFileNameCorrect(fileName);
    	
    	String msg;
    	
		if (isCorrent == ReceiverFileCheck.EMPTY)
			msg = "Please, type a receiver file name!";
		else if (isCorrent == ReceiverFileCheck.TOO_LONG)
			msg = "File name too long!";
		else if (isCorrent == ReceiverFileCheck.WRONG_CHAR)
			msg = "File has wrong chars!";
    	else
    		return "";
    	
    	return __(msg);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_file_logging_in_file_manager2);
    }
    
	/**
	 * Together with showElevationmaskError, runs checkElevationMask twice when an error is shown,
	 * each time with its receiver-side effect.
	 */
	public final boolean shouldShowElevationmaskError() {
		String r = checkElevationMask();
		return (r != null && r.length() > 0);
	}
	
	public final void hideElevationmaskError() {
        TextInputLayout elevationMaskTextInputLayout = (TextInputLayout) findViewById(R.id.textElevationMask);
        elevationMaskTextInputLayout.setError("");
	}
	
	public final void showElevationmaskError() {
		String r = checkElevationMask();
        TextInputLayout elevationMaskTextInputLayout = (TextInputLayout) findViewById(R.id.textElevationMask);
        elevationMaskTextInputLayout.setError(r);
	}
	
	public final boolean shouldShowFilenameError() {
		String r = checkFileName();
		return (r != null && r.length() > 0);
	}
	
	public final void showFilenameError() {
		String r = checkFileName();
        TextInputLayout filenameTextInputLayout = (TextInputLayout) findViewById(R.id.textFileName);
        filenameTextInputLayout.setError(r);
	}
	
	public final void hideFilenameError() {
        TextInputLayout filenameTextInputLayout = (TextInputLayout) findViewById(R.id.textFileName);
        filenameTextInputLayout.setError("");
	}
	
	/**
	 * Restores the checkbox from the field, loads the elevation mask asynchronously, and either
	 * reloads the file list or restores the previous name. It then rebuilds the rate spinner and
	 * wires the start button.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		final CheckBox chechBaseInfo = (CheckBox)findViewById(R.id.chechBaseInfo);
		chechBaseInfo.setChecked(_isLogBaseCorrection);
		
		updateElevationMask(new ResultListener(){
            @Override
            public void resultOK(String elevationMask) {
            	final EditText editElevationMask = (EditText)findViewById(R.id.editElevationMask);
            	editElevationMask.setText(elevationMask);
            }
		});
		
		EditText editElevationMask = (EditText) findViewById(R.id.editElevationMask);
        editElevationMask.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            public boolean onEditorAction(TextView v,
                                          int actionId,
                                          KeyEvent event)
            {
                // Shows the error only for GO, NEXT or DONE with an invalid value, and clears it
                // in every other case. Returning false lets the keyboard's default action still
                // run.
                if ((actionId == EditorInfo.IME_ACTION_GO ||
                     actionId == EditorInfo.IME_ACTION_NEXT ||
                     actionId == EditorInfo.IME_ACTION_DONE) &&
                    shouldShowElevationmaskError())
                	showElevationmaskError();
                else
                	hideElevationmaskError();
                return false;
            }
        });

		final EditText editFileName = (EditText)findViewById(R.id.editFileName);
		
		// The progress dialog cannot be cancelled and is dismissed only by the listener callback,
		// once the worker has posted the next file name.
		if (_isUpdateFileList){
			showFileListProgress();
			updateRecieverFileName(new ResultListener(){
	            @Override
	            public void resultOK(String fileName) {
	            	final EditText editFileName = (EditText)findViewById(R.id.editFileName);
	            	editFileName.setText(fileName);
	            	
	            	closeProgressDialog();
	            }
			});
		} else { // just restore file name
        	editFileName.setText(_fileName);
        	_isUpdateFileList = true;
		}
        editFileName.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            public boolean onEditorAction(TextView v,
                                          int actionId,
                                          KeyEvent event)
            {
                // Unlike the elevation field, DONE is not checked here, so DONE always clears the
                // file name error.
                if ((actionId == EditorInfo.IME_ACTION_GO ||
                     actionId == EditorInfo.IME_ACTION_NEXT) &&
                    shouldShowFilenameError())
                	showFilenameError();
                else
                	hideFilenameError();
                return false;
            }
        });
		
        // Log Rate: 
        // --------------
		
        final ReceiverModel mdl = ReceiverModel.getInstance();
        // Rates faster than 1Hz are offered only up to the receiver's maximum. A maximum of 20
        // gives 20Hz, 10Hz, 5Hz and 2Hz, then the fixed entries from 1Hz to 60sec that are always
        // added.
        final int logRate = mdl.getMaximumLogFileRate();
        
        _logRateStrings = new ArrayList();
        _logRateValues = new ArrayList();
        
        if (logRate >= 100){
            _logRateStrings.add(__("100Hz"));
            _logRateValues.add(0.01);
        }
        
        if (logRate >= 50){
            _logRateStrings.add(__("50Hz"));
            _logRateValues.add(0.02);
        }
        
        if (logRate >= 20){
            _logRateStrings.add(__("20Hz"));
            _logRateValues.add(0.05);
        }
        
        if (logRate >= 10){
            _logRateStrings.add(__("10Hz"));
            _logRateValues.add(0.1);
        }
        
        if (logRate >= 5){
            _logRateStrings.add(__("5Hz"));
            _logRateValues.add(0.2);
        }
        
        if (logRate >= 2){
            _logRateStrings.add(__("2Hz"));
            _logRateValues.add(0.5);
        }
        
        _logRateStrings.add(__("1Hz"));
        _logRateValues.add(1.0);

        _logRateStrings.add(__("5sec"));
        _logRateValues.add(5.0);

        _logRateStrings.add(__("10sec"));
        _logRateValues.add(10.0);

        _logRateStrings.add(__("15sec"));
        _logRateValues.add(15.0);

        _logRateStrings.add(__("30sec"));
        _logRateValues.add(30.0);

        _logRateStrings.add(__("60sec"));
        _logRateValues.add(60.0);
        
        Spinner spinnerLoggingRate = (Spinner)findViewById(R.id.spinnerLoggingRate);
        setSpinnerAdapter(spinnerLoggingRate, _logRateStrings);
        
		// Finds the index whose value is 1.0 (1Hz). That entry is always added, so select ends
		// non-negative; with a maximum of 20 it is index 4.
		int select = -1;

		for (int i = 0; i < _logRateValues.size(); ++i){
			double speedValueCur = ( (Double) _logRateValues.get(i) ).doubleValue();
			
			if (Math.abs(speedValueCur - 1.0) < 0.0001)
				select = i;
		}

		spinnerLoggingRate.setSelection(select, false);
		
		hideSoftKeyboard();
        
        final Button buttonStartLog = (Button)findViewById(R.id.buttonStartLog);
        buttonStartLog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	checkAndStartLogging();
            }
        });
	}
	
    /**
     * Callback run on the Handler's thread, carrying either the next file name or the elevation
     * mask as text.
     */
    public interface ResultListener{
    	void resultOK(String fileName);
    }
    
    /**
     * Creates and shows a dialog only if none is tracked, so repeated calls do not stack dialogs.
     */
    public final void showFileListProgress(){
    	if (_progressDialog == null){
    		_progressDialog = new ProgressDialog(this);
    		_progressDialog.setCancelable(false); 
    		_progressDialog.setCanceledOnTouchOutside(false);
    		_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		_progressDialog.setMessage(__("Reading file list..."));
    		_progressDialog.show(); 
    	}
    }
    
	/**
	 * Checks against _receiverFiles, the list setReceiverFilesAndGenerateNextFileName uses to find
	 * a free name. Null entries and null names are skipped, and the match is exact and
	 * case-sensitive.
	 */
	public boolean isReceiverFileExist(String fileName){
		if (fileName == null)
			return false;
		
		if (_receiverFiles == null)
			return false;
		if (_receiverFiles.size() == 0)
			return false;
		
		for (ReceiverFileInfo fileInfo : _receiverFiles){
			if (fileInfo == null)
				continue;
			if (fileInfo.filename == null)
				continue;
			if (fileInfo.filename.equals(fileName))
				return true;
		}
		return false;
	}
	
	/**
	 * Same matching as the one-argument form, but against the given list. An empty list simply
	 * returns false.
	 */
	public boolean isReceiverFileExist(String fileName, ArrayList<ReceiverFileInfo> fileInfoList){
		if (fileName == null)
			return false;
		
		if (fileInfoList == null)
			return false;
		
		for (ReceiverFileInfo fileInfo : fileInfoList){
			if (fileInfo == null)
				continue;
			if (fileInfo.filename == null)
				continue;
			if (fileInfo.filename.equals(fileName))
				return true;
		}
		return false;
	}

	/**
	 * Checks run in order: empty, longer than 31, then forbidden characters. A 40-character name
	 * containing spaces therefore reports TOO_LONG.
	 */
	public ReceiverFileCheck isReceiverFileNameCorrect(String fileName){
		if (fileName == null || fileName.length() == 0)
			return ReceiverFileCheck.EMPTY;
		
		if (fileName.length() > 31)
			return ReceiverFileCheck.TOO_LONG;
		
		final String EXTRA_CHARS = " ,{}()@&\"/\\:<>";
		
		for (int i = 0; i < EXTRA_CHARS.length(); ++i){
			if (fileName.indexOf( EXTRA_CHARS.charAt(i)) != -1 ){
				return ReceiverFileCheck.WRONG_CHAR;
			}
		}
		
		return ReceiverFileCheck.OK;
	}
	
	/**
	 * The Handler is created on the calling thread, so the posted result runs there. A later call
	 * replaces the stored listener, and any pending result goes to the newest one.
	 */
	public void updateElevationMask(final ResultListener listener){
		_updateElevationMaskNameListener = listener;
		
		_h2 = new Handler();
		new Thread(new Runnable() {
			public void run(){	
			
				final ReceiverModel mdl = ReceiverModel.getInstance();
				
				_elevation_mask = mdl.getElevationMask();
				
				_h2.post(new Runnable() { 
	                  public void run() { 
	                	  if (_updateElevationMaskNameListener != null){
	                		  _updateElevationMaskNameListener.resultOK("" + _elevation_mask);
	                	  }
	                  } 
				}); 		
			}
		}).start();
	}
	
	/**
	 * On a worker thread, reads file names and then their info, and computes the next name into
	 * _fileName. The posted runnable then hands _fileName to the listener.
	 */
	public void updateRecieverFileName(final ResultListener listener){
		_updateRecieverFileNameListener = listener;
		
		if (_isReadingFileList)
			return;
		
		_h = new Handler();
		new Thread(new Runnable() {
			public void run(){	
			
				final ReceiverModel mdl = ReceiverModel.getInstance();
				
				_fileNames = mdl.getListOfFiles();
				_log_files = mdl.getFileListInfo(_fileNames);

		        setReceiverFilesAndGenerateNextFileName(_log_files);
				
				_h.post(new Runnable() { 
	                  public void run() { 
	                	  final String fileName = _fileName;
	                	  _isReadingFileList = false;  
	                	  if (_updateRecieverFileNameListener != null){
	                		  _updateRecieverFileNameListener.resultOK(fileName);
	                	  }
	                  } 
				}); 		
			}
		}).start();
	}
	
	/**
	 * Starts from the file with the greatest filetime, or "log2" when the list is empty or null.
	 * It then generates names until one is not in _receiverFiles. With files "a" (older) and "b"
	 * (newer), it starts at "b", which exists, so generateNextFileName is applied until an unused
	 * name appears. _receiverFiles is replaced only by a non-empty list.
	 */
	public void setReceiverFilesAndGenerateNextFileName(ArrayList<ReceiverFileInfo> receiverFiles){
		String nextFileName = "log2";
		
		if (receiverFiles != null && receiverFiles.size() > 0){
			_receiverFiles = receiverFiles;
			
			ReceiverFileInfo latestFile = null;
			
			for (ReceiverFileInfo fileInfo : receiverFiles){
				if (fileInfo == null)
					continue;
				if (latestFile == null){
					latestFile = fileInfo;
				} else {
					if (fileInfo.filetime.compareTo(latestFile.filetime) > 0){
						latestFile = fileInfo;
					}
				}
			}

			nextFileName = latestFile.filename;
		}

		while (isReceiverFileExist(nextFileName)){
			nextFileName = generateNextFileName(nextFileName);
		}
		
		_fileName = nextFileName;
	}
}
