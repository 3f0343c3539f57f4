/*
 * Lets the user submit a selected file for Opus processing and shows the progress and the
 * response. onResume fills the antenna spinner from AntennaDB, loads the saved form values from an
 * ini file and then lets intent extras override them. The Send button runs startProcessFile, which
 * validates the form, opens a progress dialog and runs Opus.sendToO on a worker thread. The worker
 * thread and the listener callbacks post numbered messages to _processHandler, which updates the
 * dialog on the UI thread and finally saves the response and opens the result screen. The static
 * fields outlive a recreated activity, so a running submission can be reattached to the new
 * instance.
 */
package com.eldenia.opusprocess;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class OpusProcessActivity extends JavadActivity implements DialogInterface.OnCancelListener, OpusProcessListener
{
    /**
     * Static so that a running submission survives activity recreation. The worker thread sets it,
     * and message 3 or closeActivity clears it. restoreProcessProgressBar treats a non-null value
     * as a run still in progress.
     */
    public static Opus _opus;
	public static String _processFileName;
	/**
	 * Total size used both as the dialog maximum and as the denominator of the percentage in
	 * progress().
	 */
	public static long _processFileSize;
	public OpusProcessSettings _settings;
	/**
	 * Index-aligned with the antenna spinner, because onResume builds the adapter from this same
	 * array. Spinner position i therefore shows _antennaIds[i].
	 */
	public String[] _antennaIds;
	public String _filename;
	public File _filepath;
	/**
	 * Created on the UI thread in onResume. It is set to null on pause, save-state and close, and
	 * every sender checks it first, so background updates are dropped while the screen is not
	 * active.
	 */
	public Handler _processHandler;
	public ProgressDialog _processProgressDialog;
	/**
	 * Set by the dialog's cancel button or onCancel and read by the running Opus through
	 * isCanceled. showProcessProgress resets it.
	 */
	public boolean _isProcessCanceled = false;
	/**
	 * Throttling state for progress(): the last percentage posted and when it was posted.
	 */
	public int _previousProgressPercent;
    public long _previousProgressUpdateTime;
    public int _filesize;
	public double _latitude;
	public double _longitude;
	
	/**
	 * Searches _antennaIds rather than the adapter items, which relies on both having the same
	 * order and length. A value with no match leaves the current selection unchanged.
	 */
	public void SelectSpinnerItemByValue(Spinner spnr, String value)
	{
		if (_antennaIds == null) 
			return;
		Adapter adapter = spnr.getAdapter();
	    for (int position = 0; position < adapter.getCount(); position++) 
	    {
	        if (_antennaIds[position].equals(value)) 
	        {
	            spnr.setSelection(position);
	            return;
	        }
	    }
	}
	
	/**
	 * Starts reading mail only when the reader is not already running, so repeated submissions do
	 * not start a second read.
	 */
	public void activateOpusMailReader()
	{
		OPUSMailReader mr = OPUSMailReader.getInstance();
		if (!mr.isRun())
		{
			mr.doReadMails();
		}
	}
	
	/**
	 * Validates in a fixed order: file, antenna, height, then project and rapid. The first failure
	 * shows its message as a toast and returns false. On success it builds a fresh _settings with
	 * an OPID taken from the current time, writes the form to the ini file and returns true.
	 */
	public boolean checkAndSaveData()
	{
		String error = null;
		if (_filename != null && _filepath != null)
		{
			_settings = new OpusProcessSettings();
        	_settings.OPID = "OP" + System.currentTimeMillis();
			_settings.file = new File(_filepath, _filename);
			// The length is cast to int. startProcessFile uses it as the initial progress maximum.
			_filesize = (int)_settings.file.length();
			
			EditText editEmail = (EditText)findViewById(R.id.editEmail);
			_settings.email = editEmail != null ? editEmail.getText().toString() : "";
			
			int pid = ((Spinner)findViewById(R.id.spinnerAntennaID)).getSelectedItemPosition();
            String aid = "";
            if (pid >= 0 && pid < _antennaIds.length)
                aid = _antennaIds[pid];
			
			if (aid != null && aid.length() != 0)
			{
				_settings.antennaID = aid;
				EditText antheight = (EditText)findViewById(R.id.editAntennaHeight);
				// Commas become dots, so an entry of "1,25" parses as 1.25.
				_settings.antennaHeight = antheight != null ? antheight.getText().toString().replace(",", ".") : "";
				
				if (_settings.antennaHeight != null && _settings.antennaHeight.length() != 0)
				{
					boolean isOK = true;
					
					try
					{
						// A trailing " s" is stripped before parsing, so "1.5 s" gives 1.5. Only 0
						// <= h < 1000 passes: 999.9 is accepted and 1000 is rejected.
						double hgt = Double.parseDouble(_settings.antennaHeight.replace(" s", "").trim().replace(',', '.'));
						if (!(hgt < 1000 && hgt >= 0))
							isOK = false;
					}
					catch (NumberFormatException e)
					{
						isOK = false;
					}
					if (!isOK)
						error = "Wrong Antenna height!";
					else
					{
						EditText editProjectId = (EditText)findViewById(R.id.editProjectId);
						_settings.projectID = editProjectId.getText().toString();
						
						CheckBox checkRapid = (CheckBox)findViewById(R.id.chechRapid);
						_settings.isRapidStatic = checkRapid.isChecked();
						// Passes only when the project ID is empty or rapid static is unchecked. A
						// non-empty project ID together with rapid static is rejected.
						if (_settings.projectID == null || _settings.projectID.length() <= 0 || !_settings.isRapidStatic)
						{
							Spinner spinnerOutFormat = (Spinner)findViewById(R.id.spinnerOutFormat); 
							int fmt = spinnerOutFormat != null ? spinnerOutFormat.getSelectedItemPosition() : 0;
							// Spinner positions other than 0, 1 or 2 leave outformat at whatever
							// the new settings object holds.
							switch (fmt)
							{
								case 0:
									_settings.outformat = OpusProcessSettings.Format.STANDARD;
									break;
								case 1:
									_settings.outformat = OpusProcessSettings.Format.STANDARDXML;
									break;
								case 2:
									_settings.outformat = OpusProcessSettings.Format.EXTENDED;
									break;
							}
							saveSettingsToIniFile();
							return true;
						}
						else
							error = "OPUS Project (with ProjectId) can't process Rapid-Static!";
					}
				}
				else
					error = "Empty Antenna height!";
			}
			else
				error = "Antenna ID is not selected!";
		}
		else
			error = "No file is selected!";
		// error is non-null here, because every branch that falls through to this point assigns
		// it.
		this.midToast(__(error));
		return false;
	}

	@Override
	public void closeActivity()
	{ 
        // Saves the form, dismisses the dialog, detaches the listener and drops the static Opus
        // reference. Because _processHandler becomes null, later messages from the worker thread
        // are not posted.
        saveSettingsToIniFile();
		stopProcess();
		_processHandler = null;
		if (_opus != null)
            _opus.setOpusProcessListener(null);
        _opus = null;
	}
	
	/**
	 * Safe to call repeatedly, because the field is nulled after dismiss.
	 */
	public final void closeProcessProgress()
	{
		if (_processProgressDialog != null)
		{
			_processProgressDialog.dismiss();
			_processProgressDialog = null;
		}
	}
	
	/**
	 * Used on pause and on save-state. Unlike closeActivity it keeps _opus, so
	 * restoreProcessProgressBar can reattach the next instance to the same run.
	 */
	public void closeProcessProgressBar()
	{
		closeProcessProgress();
		_processHandler = null;
		if (_opus != null)
            _opus.setOpusProcessListener(null);
	}
	
	/**
	 * Returns null when there is no settings folder. Both loading and saving pass that result
	 * straight to IniFile.
	 */
	public File formSettingsFileName()
	{
		File dir = FileFunctions.getSettingsFolder();
		if (dir == null)
			return null;
		
		return new File(dir, "OPUS" + ".ini");
	}
	
	@Override
	public boolean isCanceled()
	{
		return _isProcessCanceled;
	}
	
	/**
	 * Each key falls back to its default when the file or key is missing. A format value that
	 * fails to parse stays 0.
	 */
	public void loadSettingsFromFile()
	{
		IniFile ini = new IniFile();
		ini.readIniFile(formSettingsFileName());
		String email = ini.extractIniValue("OPUS", "email", "opus.results@mail.example");
		String antennaId = ini.extractIniValue("OPUS", "antennaId", "JAV_TRIUMPH-1R  NONE");
		String antennaHeight = ini.extractIniValue("OPUS", "antennaHeight", "0.0");
		String projectId = ini.extractIniValue("OPUS", "projectId", "");
		String rapidString = ini.extractIniValue("OPUS", "rapid", "yes");
		String format = ini.extractIniValue("OPUS", "format", "0");
		String processMode = ini.extractIniValue("OPUS", "processMode", "0");
		int fmt = 0;
		try 
		{
			fmt = Integer.parseInt(format);
		}
		catch (NumberFormatException e) 
		{
			e.printStackTrace();
		}
		try 
		{
			Integer.parseInt(processMode);
		}
		catch (NumberFormatException e) 
		{
			e.printStackTrace();
		}

		((EditText)findViewById(R.id.editEmail)).setText(email);
		// Must run after _antennaIds is filled, otherwise SelectSpinnerItemByValue returns without
		// selecting anything. onResume keeps that order.
		SelectSpinnerItemByValue((Spinner)findViewById(R.id.spinnerAntennaID), antennaId);
		((EditText)findViewById(R.id.editAntennaHeight)).setText(antennaHeight);
		((EditText)findViewById(R.id.editProjectId)).setText(projectId);
		((CheckBox)findViewById(R.id.chechRapid)).setChecked(rapidString.equals("yes"));
		Spinner spinnerOutFormat = (Spinner)findViewById(R.id.spinnerOutFormat);
		// Index 0 is never applied, so a stored 0 leaves the spinner's current selection. An index
		// past the spinner's count is ignored.
		if (fmt > 0 && fmt < spinnerOutFormat.getCount())
			spinnerOutFormat.setSelection(fmt);
	}
	
	/**
	 * Shows a long toast centred on screen with yellow text. It relies on the toast's default view
	 * containing android.R.id.message.
	 */
	public void midToast(String s)
    {
        Toast msg = Toast.makeText(this, s, Toast.LENGTH_LONG);
        msg.setGravity(Gravity.CENTER, 0, 0);
        TextView v = (TextView) msg.getView().findViewById(android.R.id.message);
        v.setTextColor(Color.YELLOW);
        msg.show();
    }
	
    public String notNullString(String s)
    {
        if (s == null)
            return "";
        return s;
    }
  
	/**
	 * Any returned intent, such as from the result screen started with request 0, closes this
	 * screen as well. A null intent leaves it open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	    super.onActivityResult(requestCode, resultCode, intent); 
	    if (intent == null)
	        return;
	    navigateUpFromSameTask();
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		this._isProcessCanceled = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.activity_process_opus);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu, R.menu.file_list);
	}
	
	/**
	 * Dismisses the dialog before the window goes away and drops the handler. onResume builds a
	 * new handler and reattaches to the run.
	 */
	@Override
	public void onPause()
	{
		closeProcessProgressBar();
		super.onPause();
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		restoreProcessProgressBar();
	}

	/**
	 * The order matters: a ReturnBack extra leaves at once, the spinner is filled before settings
	 * are loaded, and intent extras are applied last so they override the ini values.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		Intent intent = getIntent();
        if (intent.hasExtra("ReturnBack"))
        {
            this.navigateUpFromSameTask();
            return;
        }
		Spinner spinner = (Spinner)findViewById(R.id.spinnerAntennaID);
		_antennaIds = AntennaDB.getInstance().getAntennaIds();
		setSpinnerAdapter(spinner, new ArrayList<String>(Arrays.asList(_antennaIds)));
		loadSettingsFromFile();
		_filename = intent.hasExtra("FileName") ? getIntent().getStringExtra("FileName") : "";
		if (intent.hasExtra("FilePath"))
			_filepath = new File(getIntent().getStringExtra("FilePath"));
		
		AntennaData antd = new AntennaData(); 
		if (intent.hasExtra("AntennaId"))
		{
			String antId = getIntent().getStringExtra("AntennaId");
			if (antId != null && antId.length() > 0)
				SelectSpinnerItemByValue(spinner, antId);
			// antd.antennaID stays null when there is no AntennaId extra, and that null is then
			// passed to getParametersForAntenna.
			antd.antennaID = antId;
		}

		TableRow tr5 = (TableRow) findViewById(R.id.tableRow4B);
		TableRow tr5B = (TableRow) findViewById(R.id.tableRow4C);
		tr5.setVisibility(View.GONE);
    	tr5B.setVisibility(View.GONE);
		TextView antHeight = (TextView)findViewById(R.id.textAntennaHeightOpus);
		antHeight.setText(R.string.antenna_height_opus);
		
		// The height string is parsed against the antenna's parameters. A slant height becomes
		// vertical only when parameters exist; otherwise the vertical offset is added. NaN becomes
		// 0, and the value is shown with three decimals in US format, for example 1.5 becomes
		// "1.500".
		if (intent.hasExtra("AntennaHgt"))
		{
			String antHgt = getIntent().getStringExtra("AntennaHgt");
			
			AntennaParameters param = AntennaDB.getInstance().getParametersForAntenna(antd.antennaID);
			AntennaData antdata = ConvertAndFormat.getInstance().stringToAntenna(antHgt, param);
			
			if (antdata != null)
			{
				double val;
			
	    		if (antdata.isSlant && param != null)
	    		{
	    			val = param.computeVerticalFromSlant(antdata.antennaHeight);
	    		}
	    		else
	    		{
	    			val = antdata.antennaHeight + antdata.antennaVerticalOffset;
	    		}
				if (Double.isNaN(val))
					val = 0;
				antHgt = String.format(Locale.US, "%.3f", val);
				((EditText)findViewById(R.id.editAntennaHeight)).setText(antHgt);
			}
		}
		
		if (intent.hasExtra("isRapid"))
		{
			// Only the exact value "1" checks rapid static; any other value unchecks it.
			boolean isRapid = getIntent().getStringExtra("isRapid").equals("1");
			((CheckBox)findViewById(R.id.chechRapid)).setChecked(isRapid);
		}
		
		if (intent.hasExtra("Latitude"))
			_latitude = getIntent().getDoubleExtra("Latitude", 0);
		else
			_latitude = 0;
		
		if (intent.hasExtra("Longitude"))
			_longitude = getIntent().getDoubleExtra("Longitude", 0);
		else
			_longitude = 0;
		
		((TextView)findViewById(R.id.textFileName2)).setText(_filename);
		
		TextView dsrv1tv = (TextView)findViewById(R.id.textDPOSServer);
		dsrv1tv.setEnabled(false);
		dsrv1tv.setVisibility(View.GONE);
		Spinner dsrv1sp = (Spinner)findViewById(R.id.spinnerDPOSServer);
		dsrv1sp.setEnabled(false);
		dsrv1sp.setVisibility(View.GONE);
		
		Button btnProcess = (Button)findViewById(R.id.buttonProcess);
		btnProcess.setText(__("Send to OPUS"));
		btnProcess.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		startProcessFile();
        	}
        }
        );
		ThemeUtils.setButtonBackgroundForTheme(this, btnProcess);
		Button btnCancel = (Button)findViewById(R.id.buttonCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		navigateUpFromSameTask();
        	}
        }
        );
		ThemeUtils.setButtonBackgroundForTheme(this, btnCancel);
		// Message codes: 1 start, 2 progress, 32 max, 22 text, 3 stop, 4 result
    	_processHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// Opens the dialog with the current static size. This does nothing when
				// startProcessFile has already shown it.
				case 1:
				    _processFileName = (String)msg.obj;
					showProcessProgress(_processFileName, _processFileSize);
					break;
				// msg.obj carries a byte count as text, matching a dialog maximum set in bytes.
				// Text that is not a number is ignored.
				case 2:
			    	if (_processProgressDialog != null)
			        {
						try
						{
				    		int val = Integer.parseInt((String)msg.obj);
				    		_processProgressDialog.setProgress(val);
						}
				    	catch (NumberFormatException e)
				    	{
				    	}
			        }
					break;
				// Updates the dialog maximum and also _processFileSize, so progress() computes
				// percentages against the new total.
				case 32:
			    	if (_processProgressDialog != null)
			        {
                        try
                        {
                            int val = Integer.parseInt((String)msg.obj);
                            _processProgressDialog.setMax(val);
                            _processFileSize = val;
                        }
                        catch (NumberFormatException e)
                        {
                        }
			        }
					break;
				case 22:
			    	if (_processProgressDialog != null)
			        {
			    		String s = (String)msg.obj;
			    		_processProgressDialog.setMessage(s);
			        }
					break;
				// Clearing _opus stops restoreProcessProgressBar from reopening the dialog for a
				// finished run.
				case 3:
					closeProcessProgress();
					_opus = null;
					break;
				// Writes the response next to the source file. When both the entered email and the
				// response contain the fixed address, the file is registered with its OPID for the
				// mail reader. The result screen is then opened; when it returns, onActivityResult
				// closes this screen.
				case 4:
				{
					String result = (String)msg.obj;
			    	File jpspath = _filepath;
					
       			File jpspd = new File(jpspath, _filename);
       			File jpsResFile = OPUSProcessFile.getResponseFile(jpspd, OPUSProcessFile.ProcessType.OPUS);
       			saveRespondToFile(jpsResFile, result);
                    // _settings comes from the last successful checkAndSaveData, which always runs
                    // before the worker thread that posts this message.
                    if (_settings.email.toLowerCase(Locale.US).contains("opus.results@mail.example") && result.contains("opus.results@mail.example"))
				    	OPUSMailReader.getInstance().addFile(jpspd, _settings.OPID);
				    
    				Intent intres = new Intent(OpusProcessActivity.this, OpusProcessResultActivity.class);
        			intres.putExtra("Result", result);
        			intres.putExtra("JpsFilePath", jpspd.getAbsolutePath());
        			intres.putExtra("ProcessType", "0");
        			startActivityForResult(intres, 0);
					break;
				}
				}
			}
		};
		// Reattaches to a run started by an earlier instance, if one is still going.
		restoreProcessProgressBar();
		hideSoftKeyboard();
	}

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        closeProcessProgressBar();
        super.onSaveInstanceState(outState);
    }
    
	/**
	 * Computes the percentage as n * 100 / fz and posts only when that integer changes or more
	 * than 2 s have passed. For example, with fz = 2,000,000, n = 10,000 gives 0% and is skipped,
	 * while n = 30,000 gives 1% and is posted. The message carries the raw n, not the percentage.
	 */
	public void progress(long n)
    {
    	if (this._processHandler != null)
        {
            long fz = _processFileSize;
            int percent = 0;
            if (fz > 0)
                percent = (int)(((double)n)*100/fz);
            long currTime = System.currentTimeMillis();
            if (percent != this._previousProgressPercent || Math.abs(currTime - this._previousProgressUpdateTime) > 2000) 
            {
                this._previousProgressUpdateTime = currTime;
                Log.d("opus", "percent:" + percent);
                _previousProgressPercent = percent;
                Message msg = Message.obtain(this._processHandler, 2, "" + n);
                if (msg != null)
                    msg.sendToTarget();
            }
        }
    }
	
	@Override
	public void progressMax(long n)
    {
    	if (this._processHandler != null)
        {
            // The value travels as text and is parsed again in handler case 32.
            Message msg = Message.obtain(this._processHandler, 32, "" + n);
            if (msg != null)
                msg.sendToTarget();
        }
    }
	
	@Override
	public void progressPercent(long n)
	{
		// The value is passed on unchanged, so progress() treats it as a byte count against
		// _processFileSize.
		this.progress(n);
	}
	
	@Override
	public void progressText(String s)
	{
        if (this._processHandler != null)
        {
            Message msg = Message.obtain(this._processHandler, 22, s);
            if (msg != null)
                msg.sendToTarget();
        }
	}
	
	/**
	 * Does nothing when no run is active. Otherwise it reopens the dialog with the static name and
	 * size and routes callbacks to this instance.
	 */
	public void restoreProcessProgressBar()
	{
		if (_opus != null)
		{
			showProcessProgress(_processFileName, _processFileSize);
			_opus.setOpusProcessListener(this);
		}
	}
	
	/**
	 * Deletes any existing file, then writes the text as UTF-8. Returns false when an IOException
	 * occurs.
	 */
	public boolean saveRespondToFile(File jpsResFile, String s)
    {
        if (jpsResFile.exists())
            FileFunctions.deleteFile(jpsResFile);
        
        boolean fileOK = false;
		try
		{
			OutputStream stream = FileFunctions.newFileOutputStream(jpsResFile);
	        byte[] b = s.getBytes(StandardCharsets.UTF_8);
	        stream.write(b);
	        stream.close();
	        fileOK = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
        return fileOK;
    }
    
	/**
	 * Reads the widgets directly rather than _settings, so it records the form even when
	 * validation failed. processMode comes from a fresh settings object, so the saved value
	 * reflects that object's default.
	 */
	public boolean saveSettingsToIniFile()
    {
		OpusProcessSettings osettings = new OpusProcessSettings();
		osettings.email = ((EditText)findViewById(R.id.editEmail)).getText().toString();
        int pid = ((Spinner)findViewById(R.id.spinnerAntennaID)).getSelectedItemPosition();
        osettings.antennaID = _antennaIds != null && pid >= 0 && pid < _antennaIds.length ? 
        		_antennaIds[pid] : "";
        osettings.antennaHeight = ((EditText)findViewById(R.id.editAntennaHeight)).getText().toString();
        osettings.isRapidStatic = true;
        osettings.projectID = ((EditText)findViewById(R.id.editProjectId)).getText().toString();
        osettings.isRapidStatic = ((CheckBox)findViewById(R.id.chechRapid)).isChecked();
        int fmt = ((Spinner)findViewById(R.id.spinnerOutFormat)).getSelectedItemPosition();
        switch (fmt)
		{
			case 0:
				osettings.outformat = OpusProcessSettings.Format.STANDARD;
				break;
			case 1:
				osettings.outformat = OpusProcessSettings.Format.STANDARDXML;
				break;
			case 2:
				osettings.outformat = OpusProcessSettings.Format.EXTENDED;
				break;
		}
        int fm;
        // Anything other than STANDARD or STANDARDXML is stored as 2. This includes an outformat
        // left unset by a spinner position outside 0 to 2.
        if (osettings.outformat == OpusProcessSettings.Format.STANDARD)
        	fm = 0;
        else if (osettings.outformat == OpusProcessSettings.Format.STANDARDXML)
        	fm = 1;
        else
        	fm = 2;
        int pm;
        if (osettings.processMode == OpusProcessSettings.ProcessMode.UNCHANGED)
        	pm = 0;
        else if (osettings.processMode == OpusProcessSettings.ProcessMode.STATIC)
        	pm = 1;
        else
        	pm = 2;
        // The boolean is concatenated, so rapid is written as "true" or "false". Format and
        // process mode are written as the indices 0 to 2.
        String text = 
		"[OPUS]\n" +
        "email=" + notNullString(osettings.email) + "\n" +
        "antennaId=" + notNullString(osettings.antennaID) + "\n" +
        "antennaHeight=" + osettings.antennaHeight + "\n" +
        "projectId=" + notNullString(osettings.projectID) + "\n" +
        "rapid=" + osettings.isRapidStatic + "\n" +
        "format=" + fm + "\n" +
        "processMode=" + pm + "\n" +
        "\n";
        IniFile ini = new IniFile();
        return ini.saveIniFile(formSettingsFileName(), text);
    }

	/**
	 * Does nothing when a dialog already exists, so message 1 after startProcessFile does not
	 * create a second one. It resets the cancel flag and the throttle state; the maximum is a byte
	 * count cast to int.
	 */
	public final void showProcessProgress(String filename, long filesize)
	{
		if (_processProgressDialog != null)
			return;
		_processProgressDialog = new ProgressDialog(OpusProcessActivity.this);
		_processProgressDialog.setTitle(String.format(__("Processing file %s"), filename));
		_processProgressDialog.setCanceledOnTouchOutside(false);
		_processProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_processProgressDialog.setOnCancelListener(this);
		// The back key cannot dismiss the dialog; only the negative button cancels a run.
		_processProgressDialog.setCancelable(false);
		_processProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				_isProcessCanceled = true;
				dialog.dismiss();
			}
		});
		
		_isProcessCanceled = false;
		_processProgressDialog.setMessage(__("Processing..."));
		
		_processFileSize = filesize;
		_processProgressDialog.setMax((int)filesize);
		
		_previousProgressPercent = 0;
		_previousProgressUpdateTime = System.currentTimeMillis();
		_processProgressDialog.setProgress(_previousProgressPercent);
		_processProgressDialog.show();
	}

	/**
	 * Returns true once the worker thread starts, not when processing succeeds. The thread posts
	 * 1, stores a new Opus in the static field, runs sendToO synchronously with this activity as
	 * listener, and then posts 3 and 4.
	 */
	public boolean startProcessFile()
    {
		Log.d("OPUS", "startProcessFile started");
		boolean result;
        if (checkAndSaveData())
        {
        	showProcessProgress(_filename, _filesize);
        	activateOpusMailReader();
        	
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					if (_processHandler != null)
					{
						Message msg = Message.obtain(_processHandler, 1, _filename);
						if (msg != null)
							msg.sendToTarget();
						Log.d("opus", "processStarted:" + _filename);
					}
					_opus = null;
					// The static field is assigned before sendToO runs, so a recreated activity
					// can attach to it during the run.
					Opus opus = _opus = new Opus(OpusProcessActivity.this);
					
					String err = opus.sendToO(_settings, OpusProcessActivity.this);       
					
					if (_processHandler != null)
					{
						Message msg = Message.obtain(_processHandler, 3, _filename);
						if (msg != null)
							msg.sendToTarget();
						Log.d("opus", "processStoped:" + _filename);
					}
					if (_processHandler != null)
					{
						// A null result from sendToO means success, and the translated "Finished"
						// text is sent to the result screen.
						if (err == null)
							err = __("Finished");
						Message msg = Message.obtain(_processHandler, 4, err);
						if (msg != null)
							msg.sendToTarget();
						Log.d("opus", "error:" + err);
					}
				}
			}).start();
			
			result = true;
        }
        else
			result = false;
		
		Log.d("OPUS", "result="+result);
        
        return result;
    }
    
    /**
     * Only dismisses the dialog. It does not set _isProcessCanceled, so a running Opus carries on.
     */
    public void stopProcess()
    {
    	this.closeProcessProgress();
    }
}
