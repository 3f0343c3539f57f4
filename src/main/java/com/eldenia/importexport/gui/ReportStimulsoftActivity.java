/*
 * Screen for generating a report remotely: the user picks an .mrt template, an output format and
 * an after-export action. Pressing the button starts a worker thread that writes Report.ini with
 * the format extension and renames the JSON input to jmt.json. The thread then zips the template,
 * JSON and ini and passes the archive to ReportClient. If the expected output file appears, its
 * path and the action go back to the caller as RESULT_OK; otherwise the result is RESULT_CANCELED.
 * The Handler created on the UI thread carries progress text and the finish calls back from the
 * worker.
 */
package com.eldenia.importexport.gui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.importexport.R;
import com.eldenia.importexport.reportclient.ReportClient;
import com.eldenia.importexport.reportclient.ReportClientListener;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.util.ArrayList;

public class ReportStimulsoftActivity extends JavadActivity implements ReportClientListener {

	/**
	 * Created in the click handler on the UI thread; messages arriving before then are stored but
	 * not shown.
	 */
	public Handler _h;
	public int _toDoAfterExport = 0;
	/**
	 * Base names of the .mrt files, without extension, in the same order as the template spinner.
	 */
	public ArrayList _reports;
	public String _format = ".pdf";
	public File _jsonFilename;
	public File _mrtFilename;
	public File _xmlFilename;
	public File _fileoutput;
	public @Override void progressMax(long max)
	{
		
	}
	public @Override void progressPercent(long percent)
	{
		
	}
	public String _message="";
	/**
	 * The posted Runnable reads the field when it runs, so several messages posted close together
	 * all display the latest text.
	 */
	public void handleMessage(String message)
	{
		_message = message;
		if (_h != null)
		_h.post(new Runnable() {
			public @Override void run() {
				TextView messages = (TextView)findViewById(R.id.textMessage);
				messages.setText(_message);
			}
		});
		
	}
	public @Override void progressText(String text)
	{
		handleMessage(text);
	}
	public @Override boolean isCanceled()
	{
		return false;
	}
	
	public @Override void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_report_stimulsoft);
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		String fjsonfilename =  "";
		String fxmlfilename =  "";
		String fmrtfilename =  "";
		
		// A missing extra leaves an empty string, which is still wrapped in a File below.
		if (intent.hasExtra("JSONFileName"))
			fjsonfilename = intent.getStringExtra("JSONFileName");
		if (intent.hasExtra("XMLFileName"))
			fxmlfilename = intent.getStringExtra("XMLFileName");
		if (intent.hasExtra("MRTFileName"))
			fmrtfilename = intent.getStringExtra("MRTFileName");
		if (intent.hasExtra("ToDoAfter"))
		{
			_toDoAfterExport = intent.getIntExtra("ToDoAfter",0);
		}

		_xmlFilename = new File(fxmlfilename);
		_jsonFilename = new File(fjsonfilename);
		_mrtFilename=new File(fmrtfilename);
		_reports = enumerateMrtTemplates();
		Spinner sp = (Spinner)findViewById(R.id.spinnerReportFormat);
		setSpinnerAdapter(sp,_reports);
		// Preselects the template whose base name matches the passed file, for example
		// "/x/simple.mrt" gives "simple", and falls back to the first entry.
		String mrtname=_mrtFilename.getName().replace(".mrt", "");
		int selectedIndex =0;
		for (int i=0; i<_reports.size(); i++)
		{
			String str = (String) _reports.get(i);
			if (str.equals(mrtname))
				selectedIndex = i;
		}
		sp.setSelection(selectedIndex);
		
		sp = (Spinner)findViewById(R.id.spinnerToDo);
		// Values outside 1 to count-1 reset to 0.
		if (_toDoAfterExport <= 0 || _toDoAfterExport >= sp.getCount())
			_toDoAfterExport = 0;
		sp.setSelection(_toDoAfterExport);
		final Button buttonReport = (Button)findViewById(R.id.buttonGenerateReport);
		buttonReport.setOnClickListener(new View.OnClickListener() {
			public @Override void onClick(View arg0) {
				final Spinner spformat = (Spinner)findViewById(R.id.spinnerOutputFormat);
				int index = spformat.getSelectedItemPosition();
				_format = ".pdf";
				// Maps the spinner position to an extension; any position past 9 keeps ".pdf".
				switch(index)
				{
				case 0:_format=".pdf";break;
				case 1:_format=".html";break;
				case 2:_format=".docx";break;
				case 3:_format=".rtf";break;
				case 4:_format=".xls";break;
				case 5:_format=".xlsx";break;
				case 6:_format=".csv";break;
				case 7:_format=".ppt";break;
				case 8:_format=".txt";break;
				case 9:_format=".xml";break;
				}

				// Report template
				final Spinner spreportformat = (Spinner)findViewById(R.id.spinnerReportFormat);
				index = spreportformat.getSelectedItemPosition();
				File mrttmp = null;
				// With no templates listed, _mrtFilename keeps the path passed by the caller.
				if (index >= 0 && index < _reports.size())
				{
					String mrtname = (String)_reports.get(index);
					File freporttemplatefolder = com.eldenia.utils.FileFunctions.getReportTemplateFolder();
					mrttmp = new File(freporttemplatefolder,mrtname + ".mrt");
				}
				if (mrttmp != null)
				{
					_mrtFilename = mrttmp;
				}
				final Spinner sptodo = (Spinner)findViewById(R.id.spinnerToDo);
				_toDoAfterExport = sptodo.getSelectedItemPosition();

				// Report:
				_h = new Handler();
				(new Thread(new Runnable() { 
					public @Override void run() 
					{
						String str=com.eldenia.utils.FileFunctions.getJobFolder().getAbsolutePath()+"/"+"Report.ini";
						File tmp = new File(str);
						// The ini carries the chosen extension and goes into the zip with the
						// template and data.
						com.eldenia.utils.TextFile.saveTextFile(tmp,"[Settings]\nFormatExtension="+_format+"\n\n");
						
						String fzip = com.eldenia.utils.FileFunctions.getJobFolder().getAbsolutePath()+"/"+"StimulsoftReport.zip";
						File zipfile = new File(fzip);

						
						File jsofile = new File(_jsonFilename.getParentFile(),"jmt.json");
						// After this rename the original JSON path no longer exists; the data
						// lives on as jmt.json in the same folder.
						com.eldenia.utils.FileFunctions.renameFileTo(_jsonFilename, jsofile);
						
						File reportzip = com.eldenia.utils.zip.ZipFunctions.createZipForReport(zipfile, _mrtFilename, jsofile, tmp);  

						ReportClient client=new ReportClient();
						// The expected output is the archive path with ".zip" replaced by the
						// chosen extension, for example the same name ending in ".docx".
						File fileresult = new File(zipfile.getAbsolutePath().replace(".zip", _format));
						// Runs on the worker thread; success is judged only by whether the output
						// file exists afterwards.
						client.sendToServer(reportzip, fileresult,ReportStimulsoftActivity.this);
						if (fileresult.exists())
						{
							_fileoutput = fileresult;
							if (_toDoAfterExport == 1)
								handleMessage("Loaded OK.\nOpenning...");
							else if (_toDoAfterExport == 0)
								handleMessage("Loaded OK.\nSharing...");
							// Posted to the UI thread; the caller's onActivityResult then runs
							// finishReport with these extras.
							_h.post(new Runnable() { public @Override void run() {
								 Intent returnIntent = new Intent();
								 
								 returnIntent.putExtra("ResultFileName",_fileoutput.getAbsolutePath());
								 returnIntent.putExtra("ToDoAfter", _toDoAfterExport);
	
								 setResult(Activity.RESULT_OK, returnIntent);
								 // Close activity
								 finish();
							}});
						}
						else
						{
							handleMessage(__("Report Generation error.\nTry to use third-party software to " +
									"generate it, using intermediate file in the job folder."));
							_h.post(new Runnable() { public @Override void run() { setResult(Activity.RESULT_CANCELED);finish(); }});
						}
					}
				})).start();
			}
		});
	}
	
	/**
	 * Returns base names of .mrt files in the template folder, or an empty list when the folder
	 * cannot be listed.
	 */
	public ArrayList enumerateMrtTemplates()
	{
		ArrayList list = new ArrayList();
		File[] files = com.eldenia.utils.FileFunctions.listFiles(com.eldenia.utils.FileFunctions.getReportTemplateFolder());
		
		if (files != null)
		for (File file:files)
		{
			String filename=file.getName();
			if (filename.endsWith(".mrt"))
			{
				String str = com.eldenia.utils.FileFunctions.getFileNameOnly(filename);
				list.add(str);
			}
		}

		return list;
	}
}
