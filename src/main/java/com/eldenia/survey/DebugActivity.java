/*
 * Screen that starts and stops a debug session, which is a receiver log file with base corrections
 * wrapped into it, and then shares the result. onResume fills the checkboxes and a file name and
 * wires the buttons; the file list is refreshed first only when the static flag asks for it.
 * Starting goes through checkFileName, checkAndStartDebug, askToFileExist if the file exists, then
 * startDebug; stopDebug undoes startDebug. sendDebug stops, downloads the log, and
 * onActivityResult zips the job folder and shares it. SurveyDebug's debug flag is shared state
 * that picks button titles and click branches.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.receiverfilemanager.FileManagerActivity;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.zip.ZipFunctions;

import java.io.File;
import java.io.IOException;

public class DebugActivity extends JavadActivity
{
	/**
	 * Non-null only while the spinner from showFileListProgress is on screen; closeProgressDialog
	 * sets it back to null.
	 */
	public ProgressDialog _progressDialog = null;
	/**
	 * Holds the name that askToFileExist's dialog buttons read when they are tapped later.
	 */
	public String _filename;
	/**
	 * Static so it outlives this instance: startDebug with false (the Resume choice) makes the
	 * next onResume skip the file list refresh once.
	 */
	public static boolean _isUpdateFileList = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_debug);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		SurveySettings settings = SurveySettings.getInstance();
		CheckBox checkDebugSurvey = (CheckBox) findViewById(R.id.checkDebugSurvey);
		CheckBox checkFileLogging = (CheckBox) findViewById(R.id.checkLogging);
		CheckBox checkBaseInfo = (CheckBox) findViewById(R.id.checkBaseInfo);
		
		// The debug checkbox may be absent from the layout, so every use of it is null-checked.
		if(checkDebugSurvey != null)
			checkDebugSurvey.setChecked(SurveyDebug.shouldWriteSurveyDebug());
		checkFileLogging.setChecked(settings._isFileLogging);
		checkBaseInfo.setChecked(settings._isLogBaseCorrection);
		
		final SurveyModel model = SurveyModel.getInstance();
		final EditText editFileName = (EditText) findViewById(R.id.editFileName);
		// The refresh is asynchronous, so the name is filled in only when resultOK runs, and the
		// spinner blocks input until then.
		if(_isUpdateFileList)
		{
			showFileListProgress();
			model.updateRecieverFileName(new ResultListener()
			{
				public void resultOK(String text)
				{
					closeProgressDialog();
					EditText editFileName = (EditText) findViewById(R.id.editFileName);
					SurveySettings settings = SurveySettings.getInstance();
					String filename;
					// While a debug session with file logging is running, the name of the file in
					// use is shown; otherwise a fresh name is generated that no receiver file has
					// yet.
					if(SurveyDebug.shouldWriteSurveyDebug() && settings._isFileLogging)
						filename = SurveySettings.correctFileName(settings._fileName);
					else
						filename = generateUniqueFileName(SurveyDebug.getReceiverLogFileName());
					editFileName.setText(filename);
				}
			});
		}
		else
		{
			editFileName.setText(generateUniqueFileName(SurveyDebug.getReceiverLogFileName())); 
			// Re-arms the refresh so only one onResume after a Resume skips it.
			_isUpdateFileList = true;
		}
			
		editFileName.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent e)
			{
				// The error is shown only on GO or NEXT with an invalid name; any other editor
				// action clears it.
				if((actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT)
						&& shouldShowFilenameError())
					showFilenameError();
				else
					hideFilenameError();
				
				// Returning false leaves the keyboard action to run its default handling.
				return false;
			}
		});
		
		Button buttonStartDebug = ((Button) findViewById(R.id.buttonStartDebug));
		buttonStartDebug.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The same button toggles: a running session is stopped, otherwise all three
				// options are ticked and a new unique name replaces whatever was typed.
				if(SurveyDebug.shouldWriteSurveyDebug())
					stopDebug();
				else
				{
					CheckBox checkDebugSurvey = (CheckBox) findViewById(R.id.checkDebugSurvey);
					if(checkDebugSurvey != null)
						checkDebugSurvey.setChecked(true);
					CheckBox checkFileLogging = (CheckBox) findViewById(R.id.checkLogging);
					checkFileLogging.setChecked(true);
					CheckBox checkBaseInfo = (CheckBox) findViewById(R.id.checkBaseInfo);
					checkBaseInfo.setChecked(true);
					
					EditText editFileName = (EditText) findViewById(R.id.editFileName);
					editFileName.setText(generateUniqueFileName(SurveyDebug.getReceiverLogFileName()));
				
					String msg = checkAndStartDebug();
					// Any non-empty result, a validation message or the "!" marker for a pending
					// existing-file dialog, is shown and ends the click before settings are saved.
					if(msg != null && msg.length() > 0)
					{
						showToastLong(msg);
						return;
					}
				}
				SurveySettings.getInstance().saveSettings(DebugActivity.this);
			}
		});
		
		Button buttonSendDebug = ((Button) findViewById(R.id.buttonSendDebug));
		buttonSendDebug.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				sendDebug();
			}
		});
		
		updateButtontTitles();

		hideSoftKeyboard();
	}
	
	/**
	 * Returns a validation message, "!" when the file exists and a dialog now decides, or "" once
	 * startDebug has run.
	 */
	public String checkAndStartDebug()
	{
		SurveySettings settings = SurveySettings.getInstance();
		
		String msg = checkFileName();
		if(msg != null && msg.length() > 0)
		{
			return msg;
		}
		EditText editFileName = (EditText) findViewById(R.id.editFileName);
		String fileName = editFileName.getText().toString();
		if(settings.isReceiverFileExist(fileName))
		{
			askToFileExist(fileName);
			return "!";
		}
		
		startDebug(fileName, true);
		return "";
	}

	public String generateUniqueFileName(String name)
	{
		SurveySettings settings = SurveySettings.getInstance();
		// Keeps asking SurveySettings for the next name until one has no receiver file; it stops
		// only once such a name comes up.
		while(settings.isReceiverFileExist(name))
			name = SurveySettings.generateNextFileName(name);
		return name;
	}

	public void askToFileExist(final String filename)
	{
		_filename = filename;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(__("Receiver File Already Exists"));
		builder.setMessage(String.format(__("File %s already exist. Do you want to Resume it or use different filename?"), _filename));
		// Resume passes false, so the open receiver file is not stopped first and the next
		// onResume skips the file list refresh.
		builder.setPositiveButton(__("Resume"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            	startDebug(_filename, false);
            }
        });
		// Nothing is started here; the user has to edit the name and press start again.
		builder.setNegativeButton(__("Use different name"), new DialogInterface.OnClickListener() 
		{
            public void onClick(DialogInterface dialog, int which) 
            {
				showToastLong(String.format(__("Receiver File %s already exist!"), _filename));
            }
        });
		builder.show();
	}
	
	public final void showFileListProgress()
	{
		// Only one spinner is created; a second call while one is shown does nothing.
		if(_progressDialog == null)
		{
			_progressDialog = new ProgressDialog(this);
			// Cannot be dismissed by the user, so closeProgressDialog must be called, as resultOK
			// does.
			_progressDialog.setCancelable(false);
			_progressDialog.setCanceledOnTouchOutside(false);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setMessage(__("Reading file list..."));
			_progressDialog.show();
		}
	}
	
	public final boolean shouldShowFilenameError()
	{
		String msg = checkFileName();
		return msg != null && msg.length() > 0;
	}
	
	public final void hideFilenameError()
	{
		TextInputLayout textFileName = (TextInputLayout) findViewById(R.id.textFileName);
		// An empty text removes the error shown under the field.
		textFileName.setError("");
	}
	public final void showFilenameError()
	{
		String msg = checkFileName();
		TextInputLayout textFileName = (TextInputLayout) findViewById(R.id.textFileName);
		textFileName.setError(msg);
	}
	
	public void startDebug(String fileName, boolean isUpdateFileList)
	{
		boolean isOK1;
        boolean isOK2;
		_isUpdateFileList = isUpdateFileList;
		SurveyDebug.setReceiverLogFileName(fileName);
		// The debug flag is set before the receiver calls and stays set even if they fail, so the
		// buttons show the stop titles either way.
		SurveyDebug.setShouldWriteSurveyDebug(true);
		ReceiverModel model = ReceiverModel.getInstance();
		// A new file (true) closes any running receiver file first; resuming (false) keeps it
		// open.
		if(isUpdateFileList)
		{
			model.stopReceiverFile();
		}

        isOK1 = model.startReceiverFile(fileName, 1.0);

		String corrPort = getCorrectionPort();
        // Corrections go into the file from the terminal port when the receiver allows it;
        // otherwise they come from the port of the selected correction source.
        isOK2 = model.wrapBaseCorrectionIntoReceiverFile(model.canWrapBaseCorrectionIntoReceiverFile() ? "cur/term" : corrPort);

        // Messages in priority order: if both steps fail, only the log failure is reported.
        if(isOK1 && isOK2)
			showToastLong(__("Debug started ok"));
        else
        if(!isOK1)
    		showToastLong(__("Can't start log to receiver!"));
        else
        if(!isOK2)
    		showToastLong(__("Can't send base corrections into receiver file!"));

		updateButtontTitles();
	}
	public void stopDebug()
	{
		// The flag is cleared first so the checkbox and button titles below already show the
		// stopped state.
		SurveyDebug.setShouldWriteSurveyDebug(false);
		CheckBox checkDebugSurvey = (CheckBox) findViewById(R.id.checkDebugSurvey);
		if(checkDebugSurvey != null)
			checkDebugSurvey.setChecked(SurveyDebug.shouldWriteSurveyDebug());
		ReceiverModel model = ReceiverModel.getInstance();
		// Correction wrapping is turned off before the receiver file is closed; the base-info
		// checkbox is left as it is.
		boolean isOK2 = model.dontWrapBaseCorrectionIntoReceiverFile(getCorrectionPort());
		boolean isOK1 = model.stopReceiverFile();
		
		CheckBox checkFileLogging = (CheckBox) findViewById(R.id.checkLogging);
		checkFileLogging.setChecked(false);
		
		updateButtontTitles();
		
		if(isOK1 && isOK2)
			showToastLong(__("Debug stopped"));
        else
        if(!isOK1)
    		showToastLong(__("Can't stop receiver log!"));
        else
        if(!isOK2)
    		showToastLong(__("Can't stop corrections into receiver file!"));
	}

	public void updateButtontTitles()
	{
		Button buttonStartDebug = (Button) findViewById(R.id.buttonStartDebug);
		buttonStartDebug.setText(SurveyDebug.shouldWriteSurveyDebug() ? R.string.button_stop_debug : R.string.button_start_debug);
		Button buttonSendDebug = (Button) findViewById(R.id.buttonSendDebug);
		buttonSendDebug.setText(SurveyDebug.shouldWriteSurveyDebug() ? R.string.button_stop_send_debug : R.string.button_send_debug);
	}

	public void sendDebug()
    {
		// Stops first so the log file is closed before it is downloaded.
		stopDebug();
		
		Intent intent = new Intent(this, FileManagerActivity.class);
		intent.putExtra("fileToDownload", SurveyDebug.getReceiverLogFileName());
		intent.putExtra("shouldCloseAfterDownload", true);
		// Request code 901 is matched in onActivityResult.
		startActivityForResult(intent, 901);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	     // Only a successful download leads to sharing; cancelling or other request codes do
	     // nothing.
	     if (requestCode == 901 && resultCode == Activity.RESULT_OK)
	     {
	    	 File zippedFolder = createZipWithProject(FileFunctions.getJobName());
	    	 ShareFile.share(this, zippedFolder);
	     }
	} 
	
	/**
	 * Builds a fresh zip of the job subfolder in the trash folder, for example job "Job1" gives
	 * trash/Job1.zip. Returns null when there is no trash folder. Any old zip is deleted and an
	 * empty file created; an IOException there is only printed before zipping goes on.
	 */
	public final File createZipWithProject(String collection)
	{
		File folder = FileFunctions.makeSubfolder(FileFunctions.getJobsFolder(), collection);
		File trashFolder = FileFunctions.getTrashFolder();
		if (trashFolder == null) return null;

		File zippedFile = new File(trashFolder, collection + ".zip");

		zippedFile.delete();

		try {FileFunctions.createNewFile(zippedFile);}catch(IOException e){e.printStackTrace();}
		File zipped = ZipFunctions.createZipWithProject(zippedFile, folder);
		
		return zipped;
	}
	
	@Override
	public void closeActivity()
	{
		closeProgressDialog();
		CheckBox checkDebugSurvey = (CheckBox) findViewById(R.id.checkDebugSurvey);
		if(checkDebugSurvey != null)
			SurveyDebug.setShouldWriteSurveyDebug(checkDebugSurvey.isChecked());
		CheckBox checkFileLogging = (CheckBox) findViewById(R.id.checkLogging);
		CheckBox checkBaseInfo = (CheckBox) findViewById(R.id.checkBaseInfo);
		SurveySettings settings = SurveySettings.getInstance();
		settings._isFileLogging = checkFileLogging.isChecked();
		settings._isLogBaseCorrection = checkBaseInfo.isChecked();
		settings.saveSettings(this);		
	}

	/**
	 * Maps the SurveySettings check to a message; every other result, including a valid name,
	 * returns "".
	 */
	public String checkFileName()
	{
		EditText editFileName = (EditText) findViewById(R.id.editFileName);
		String fileName = editFileName.getText().toString();
		SurveySettings settings = SurveySettings.getInstance();
		SurveySettings.ReceiverFileCheck res = settings.isReceiverFileNameCorrect(fileName);
		String translatemsg = "";
		if(res == SurveySettings.ReceiverFileCheck.EMPTY)
			return __("Please, type a receiver file name!");
		if(res == SurveySettings.ReceiverFileCheck.TOO_LONG)
			return __("File name too long!");
		if(res == SurveySettings.ReceiverFileCheck.WRONG_CHAR)
			return __("File has wrong chars!");
		return translatemsg;
	}

	public void closeProgressDialog()
	{
		if (_progressDialog != null)
		{
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
	
	/**
	 * Picks the receiver port that base corrections arrive on for the selected correction source,
	 * or "" when none is selected.
	 */
	public String getCorrectionPort()
	{
		String portName = "";
		ReceiverModel model = ReceiverModel.getInstance();
		CorrectionSources sources = CorrectionSources.getInstance(true);
		ServerSettings source = sources.getSelectedCorrectionSource();
		if(source == null)
			return portName;
		
		// Radio links (FH, UHF, CSD, generic radio) map by connection: Bluetooth B, serial B,
		// internal (the GSM port for CSD, else the UHF port from ReceiverModel), and any other
		// choice to serial C.
		if(	   source._protocol == ServerSettings.EProtocol.PROTOCOL_FH
			|| source._protocol == ServerSettings.EProtocol.PROTOCOL_UHF
			|| source._protocol == ServerSettings.EProtocol.PROTOCOL_CSD
			|| source._protocol == ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO
			)
		{
			if(source._rover_radio_connected_to == ServerSettings.ERadioConnectedTo.BLUETOOTH_B)
			{
				model.isTriumph1();
				portName = "dev/blt/b";
			}
			else if(source._rover_radio_connected_to == ServerSettings.ERadioConnectedTo.SERIAL_B)
				portName = "dev/ser/b";
			else if(source._rover_radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL)
			{	 
				portName = source._protocol == ServerSettings.EProtocol.PROTOCOL_CSD? model.GSM() : model.UHF();
				model.isSigma();
				if(!model.isOmega())
					model.isTriumph3();
			}
			else
				portName = "dev/ser/c";
		}
		else
		{
			// Internet sources use the terminal port when the controller connects; any other
			// choice uses the TCP client port.
			if(source._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.CONTROLLER)
				portName = "cur/term";
			else
				portName = "dev/tcpcl/a";
		}
		return portName;
	}

}
