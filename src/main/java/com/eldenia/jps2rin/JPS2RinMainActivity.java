/*
 * Lets the user pick a JPS file and an optional parameter text file, then runs the native jps2rnx
 * conversion on them. getParameters turns the form's checkboxes, spinners and text fields into one
 * newline-separated argument string. startConversion stores that string in mParameters and runs
 * the native call on a worker thread. The worker sends the result code to mHandler, which hides
 * the progress dialog and shows a toast. mFileName and mFilePath are shared between onCreate, the
 * file dialog callback and getParameters, and the toast reads whatever mFileName holds last.
 */
package com.eldenia.jps2rin;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filedialogs.FileDialog;

import java.io.File;

public class JPS2RinMainActivity extends JavadActivity implements View.OnClickListener
{
	public ProgressDialog mProgress = null;
	public FileDialog mFileDialog = null;
	private FileDialog mParameterFileDialog = null;
	public String mFileName;
	public String mParameters;
	public Handler mHandler;
	public Thread mThread;
	public File mFilePath;
	
	/**
	 * The Convert button is enabled only when the file name field is non-empty and names a file
	 * that exists. It is re-checked at the end of onCreate and after each file is picked in the
	 * dialog.
	 */
	public void enableConvetButtonDependsOnFileName()
	{
		String filename = "";
		EditText filenameField = (EditText)findViewById(R.id.editTextJPSFileName);
		if (filenameField != null)
			filename = filenameField.getText().toString();		
		Button m_bConvert = (Button)findViewById(R.id.buttonConvert);
		m_bConvert.setEnabled(filename.length() > 0 && new File(filename).exists());
	}
	
	public void selectParameterFile()
	{
		// The dialog is built once, starts in the app folder and lists only ".txt" files. It is
		// reused on later calls, and a pick also ticks the parameter-file checkbox.
		if (mParameterFileDialog == null)
		{
			File rootpath = FileFunctions.getAppFolder();
			mParameterFileDialog = new FileDialog(this, rootpath);
			mParameterFileDialog.setFileEndsWith(".txt");
			mParameterFileDialog.addFileListener(new FileDialog.FileSelectedListener()
			{
				public void fileSelected(File file)
				{
					((EditText)findViewById(R.id.editParameterFile)).setText(file.toString());
					((CheckBox)findViewById(R.id.checkParameterFile)).setChecked(true);
				}
			});
		}
		mParameterFileDialog.showDialog();
	}

	public void selectJPSFile()
	{
		// The dialog is built on first use with whatever folder mFilePath holds at that moment,
		// then reused for later calls.
		if (mFileDialog == null)
		{
			mFileDialog = new FileDialog(this, mFilePath);
			mFileDialog.addFileListener(new FileDialog.FileSelectedListener()
			{
				public void fileSelected(File file)
				{
					// The dialog starts in the folder of the last pick only when it is first
					// created.
					mFileName = file.getAbsolutePath();
					mFilePath = file.getParentFile();
					((EditText)findViewById(R.id.editTextJPSFileName)).setText(mFileName);
					enableConvetButtonDependsOnFileName();
				}
			});			
		}
		mFileDialog.showDialog();
	}
	
	public ProgressDialog showProgressDialog()
	{
		ProgressDialog progress = new ProgressDialog(this);
		progress.setTitle("Conversion...");
		progress.setMessage("Wait!!");
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();
		return progress;
	}
	
	public void startConversion()
	{
		// getParameters reads widgets, so this method must run on the UI thread, before the worker
		// starts.
		mProgress = showProgressDialog();

		// The worker reads this field, so it must be set before mThread.start().
		mParameters = getParameters();
		
		// A Handler created without a looper binds to the current thread's looper, here the UI
		// thread, so the toast is shown there.
		mHandler = new Handler(new Handler.Callback()
		{
            @Override
            public boolean handleMessage(Message msg)
            {
                // msg.what carries the native result. 0 means success and -1 means the library
                // failed to load or the native call returned -1. Any other value gives the generic
                // error text.
                int res = msg.what;
                mProgress.hide();
                
                String text = "Conversion Error!";
                if (res == 0)
                	text = "File " + mFileName + " successully converted";
                if (res == -1)
                	text = "Sorry, your device is not compatibler with JPS2Rin application!";                	
                                                
                Toast.makeText(JPS2RinMainActivity.this, text, Toast.LENGTH_LONG).show();
                return true;
            }
       });
       mThread = new Thread(new Runnable()
       {
			@Override
			public void run()
			{
				int res = -1;
				try
				{
					// The library is loaded inside the worker, so a load failure surfaces as
					// UnsatisfiedLinkError and is mapped to -1.
					System.loadLibrary("jps2rin");
					res = jps2rnx(mParameters);
				}
				catch (java.lang.UnsatisfiedLinkError ex)
				{
					ex.printStackTrace();
					res = -1;
				}				
				System.out.println("result="+res);
                Message.obtain(mHandler, res).sendToTarget();
			}
       });
       mThread.start();
	}
	
	/**
	 * Each flag and each value sits on its own line. For example, "/sdcard/logs/a.jps" yields "-i
	 * /sdcard/logs/a.jps", "-n a" and "-o /sdcard/logs". As a side effect, mFileName becomes the
	 * bare name "a.jps".
	 */
	public String getParameters()
	{
		String fullfilename = ((EditText)findViewById(R.id.editTextJPSFileName)).getText().toString();
		
		String inputfile = fullfilename;
		String outputfolder = fullfilename;
		// With no '/' after index 0, the input name and the output folder both stay the full
		// string.
		if (fullfilename.lastIndexOf('/') > 0)
		{
			outputfolder = fullfilename.substring(0, fullfilename.lastIndexOf('/'));
			mFileName = fullfilename.substring(fullfilename.lastIndexOf('/') + 1);
			// replace strips ".jps" or ".JPS" anywhere in the name, not only at its end.
			inputfile = mFileName.replace(".jps", "").replace(".JPS", "");
		}
		
		String pars = "-i\n" + fullfilename + "\n";
		pars += "-n\n" + inputfile + "\n";
		pars += "-o\n" + outputfolder + "\n";
		pars += "-DBA\n" + getAntennaPath() + "\n";
		
		boolean isGPS = ((CheckBox)findViewById(R.id.checkGPS)).isChecked();
		// An unticked constellation adds an exclusion flag, and a ticked one adds nothing.
		if (!isGPS) pars += "-G\n";
		boolean isGLONASS = ((CheckBox)findViewById(R.id.checkGLO)).isChecked();
		if (!isGLONASS) pars += "-R\n";
		boolean isGALILEO = ((CheckBox)findViewById(R.id.checkGAL)).isChecked();
		if (!isGALILEO) pars += "-E\n";		
		boolean isSBAS = ((CheckBox)findViewById(R.id.checkSBAS)).isChecked();
		if (!isSBAS) pars += "-W\n";
		
		boolean isDecimation = ((CheckBox)findViewById(R.id.checkDecimation)).isChecked();
		if (isDecimation)
		{
			// Positions follow the list order in onCreate. Any other position adds no -DCM flag.
			switch(((Spinner)findViewById(R.id.spinnerDecimation)).getSelectedItemPosition())
			{
			case 0:	pars += "-DCM\n1\n"; break; // 1 sec
			case 1: pars += "-DCM\n5\n"; break;	// 5 sec
			case 2: pars += "-DCM\n10\n"; break;	// 10 sec
			case 3: pars += "-DCM\n15\n"; break;	// 15 sec
			case 4: pars += "-DCM\n30\n"; break;	// 30 sec						
			}
		}
		
		boolean isAntenna = ((CheckBox)findViewById(R.id.checkAntenna)).isChecked();
		if (isAntenna)
		{
			EditText antennaIdEdit = (EditText)findViewById(R.id.editTextAntennaId);
			EditText antennaHeightEdit = (EditText)findViewById(R.id.editTextAntennaHeight);
			String antennaIdStr = antennaIdEdit.getText().toString();
			String antennaHeightStr = antennaHeightEdit.getText().toString();
			
			// The id and height text are passed as typed, joined as "id;height;0;0;".
			pars += "-ANT\n" + antennaIdStr + ";" + antennaHeightStr + ";0;0;\n";
		}
		
		boolean isClockOffset = ((CheckBox)findViewById(R.id.checkClockOffset)).isChecked();
		if (isClockOffset)
			pars += "-CO\n";

		boolean isGPSOnly = ((CheckBox)findViewById(R.id.checkZeroInsideGNSS)).isChecked();
		if (isGPSOnly)
			pars += "-Z\n";
		
		// The spinner index 0 to 2 is sent, not the version text. Index 2 is the default chosen in
		// onCreate.
		int rinexVer = ((Spinner)findViewById(R.id.spinnerRinexVersion)).getSelectedItemPosition();
		pars += "-V\n" + String.valueOf(rinexVer) + "\n";
		
		boolean isParameterFile = ((CheckBox)findViewById(R.id.checkParameterFile)).isChecked();
		if (isParameterFile)
		{
			String parameterFile = ((EditText)findViewById(R.id.editParameterFile)).getText().toString();
			pars += "-p\n" + parameterFile + "\n";
		}
		
		return pars;
	}
	
	public String getAntennaPath()
	{
		// The antenna database is copied from the raw resource into the app folder on each call,
		// and the path is returned whatever the copy did.
		String path = FileFunctions.getAppFolder() + "/antennas.db3";
		FileFunctions.copyRawFileToUserFolder(this, R.raw.antennas, new File(path), false);
		return path;
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.buttonSelect)
			selectJPSFile();
		else if (v.getId() == R.id.buttonSelectParameter)
			selectParameterFile();
		else if (v.getId() == R.id.buttonConvert)
			startConversion();
	}

	public native int sum(int a, int b);
	public native int jps2rnx(String pars);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.jps2rin_activity_main);
		setupActionBar();
		
		// An intent extra "FileName" fills the field and sets the dialog's start folder to the
		// file's parent. Without it, the start folder is the log files folder.
		if (getIntent().hasExtra("FileName"))
		{
			mFileName = getIntent().getStringExtra("FileName");
			((EditText)findViewById(R.id.editTextJPSFileName)).setText(mFileName);
			mFilePath = new File(mFileName).getParentFile();
		}
		else
		{
			mFileName = "";
			mFilePath = FileFunctions.getLogFilesFolder();
		}
		
		Button mbSelectJPSFile = (Button)findViewById(R.id.buttonSelect);
		Button mbStartConvert = (Button)findViewById(R.id.buttonConvert);
		Button mbSelectParameterFile = (Button)findViewById(R.id.buttonSelectParameter);
		
		mbSelectJPSFile.setOnClickListener(this);
		mbSelectParameterFile.setOnClickListener(this);
		mbStartConvert.setOnClickListener(this);

		Spinner spinnerDecimation = (Spinner)findViewById(R.id.spinnerDecimation);
		// This order must match the switch in getParameters that maps positions to -DCM seconds.
		String [] values = new String [] {"1sec", "5sec", "10sec", "15sec", "30sec"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, values);
		spinnerDecimation.setAdapter(adapter);

		Spinner spinnerRinex = (Spinner)findViewById(R.id.spinnerRinexVersion);
		// The selected index, not this text, becomes the -V value.
		String [] rvalues = new String [] {"2.10", "2.11", "2.12"};
		ArrayAdapter<String> radapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, rvalues);
		spinnerRinex.setAdapter(radapter);
		spinnerRinex.setSelection(2);	

		// Sets the Convert button's first state from the prefilled name.
		enableConvetButtonDependsOnFileName();
	}	

	@Override
	public void setupActionBar()
	{
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
	}
}
