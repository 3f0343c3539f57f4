/*
 * Preference screen that drives report export: it copies bundled report templates from the app
 * assets into the report template folder, lists them for selection, and lets the user pick an
 * output folder through the Storage Access Framework. The export click saves the chosen template
 * to LastReport.ini, which onCreate reads back on the next visit to preselect it. It then calls
 * the static delegate with the selected folder, path and template name. Templates with the marker
 * name are handed to ReportStimulsoftActivity. Other templates go to finishReport, which shares
 * the result, opens it or shows a toast, then closes the host activity. onActivityResult updates
 * selectedFilename and selectedFolder, which the click handlers and the summary code read.
 */
package com.eldenia.importexport.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.importexport.R;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filedialogs.FileDialog2;
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.io.File;
import java.io.FilenameFilter;

public class ReportPreferenceFragment extends JavadPreferenceFragment  implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Static, so one delegate is shared by every instance; if none is set, the export click leaves
	 * result false and shows the "Report failed" dialog.
	 */
	public static HTMLReportDelegate _delegate = null; 
	public static void setHTMLReportDelegate(HTMLReportDelegate delegate) { _delegate = delegate; }
	/**
	 * Request code for the FileDialog2 folder chooser, matched in onActivityResult to update
	 * selectedFilename.
	 */
	public final int FOLDER_CHOOSER = 0x02;
	/**
	 * Set to the job folder path in onCreate; the export click checks that this path exists before
	 * finishing the report.
	 */
	public String selectedFilename = "";
	/**
	 * Output folder from the Storage Access Framework; while null, the export click opens the
	 * folder picker instead of running the report.
	 */
	public DocumentFile selectedFolder = null;
	/**
	 * Copies the asset tree under "reporttemplates" up to three levels deep. An asset entry with a
	 * non-empty listing is treated as a folder, and one with a null or empty listing as a file.
	 * For example, asset "reporttemplates/a/b/c.txt" creates a/ and a/b/ and copies c.txt.
	 */
	public void checkAndCopyStandartTemplates()
	{
		FragmentActivity activity = getActivity();
		File reporttemplatefolder = com.eldenia.utils.FileFunctions.getReportTemplateFolder();
		
		String[] ansimplestemplates=com.eldenia.utils.FileFunctions.enumerateFilesInAsset(activity, "reporttemplates");
		for (String an:ansimplestemplates)
		{
			File tmp = new File(reporttemplatefolder,an);
			// A top-level entry that already exists on disk is skipped as a whole, so the copies
			// in the template folder are never overwritten.
			if (!tmp.exists())
			{
				
		    	String[] ansecond = com.eldenia.utils.FileFunctions.enumerateFilesInAsset(activity, "reporttemplates/"+an);
		    	if (ansecond != null && ansecond.length > 0)
		    	{
		    		tmp.mkdirs();
					for(String an1s:ansecond)
					{
						File tmp2 = new File(tmp, an1s);
						
				    	String[] afiles = com.eldenia.utils.FileFunctions.enumerateFilesInAsset(activity, "reporttemplates/"+an+"/"+an1s);
				    	if (afiles != null && afiles.length > 0)
					    {
					    	tmp2.mkdirs();
							for(String afile:afiles)
							{
								File tmp3 = new File(tmp2, afile);
								com.eldenia.utils.FileFunctions.copyFileFromAssets(activity, "reporttemplates/"+an+"/"+an1s+"/"+afile, tmp3);
							}
					    }
						else
						{
							com.eldenia.utils.FileFunctions.copyFileFromAssets(activity, "reporttemplates/"+an+"/"+an1s, tmp2);
						}
					}
		    	}
		    	else
		    	{
		    		com.eldenia.utils.FileFunctions.copyFileFromAssets(activity, "reporttemplates/"+an, tmp);
		    	}
			}
		}
	}
	
	public @Override void onCreate(Bundle savedInstanceState)
	{
		// All setup below runs only on first creation, not when the fragment is restored from
		// saved state.
		super.onCreate(savedInstanceState, R.xml.pref_report);
		if (savedInstanceState == null)
		{
			checkAndCopyStandartTemplates();
			
			selectedFilename=com.eldenia.utils.FileFunctions.getJobFolder().getAbsolutePath();
			selectedFolder=com.eldenia.utils.FileFunctions.getAppFolderUri();
			
			// The SAF picker's result comes back under request code 543 and sets selectedFolder.
			findPreference("Report.FileNameButton").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public @Override boolean onPreferenceClick(Preference preference)
				{
					// Use the Storage Access Framework (SAF)
		    		if (triggerStorageAccessFramework())
		    			return true;
					StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build()); 			
					if (selectedFilename == null || selectedFilename.length() == 0)
					{
						selectedFilename = com.eldenia.utils.FileFunctions.getJobFolder().getAbsolutePath();
					}			
					Intent intent = null;
					intent = new Intent(getActivity(), FileDialog2.class);
					intent.putExtra("START_PATH",selectedFilename);
					intent.putExtra("CAN_SELECT_DIR",true);
					intent.putExtra("CAN_SELECT_FILE",false);
					intent.putExtra("SELECTION_MODE",1);
					startActivityForResult(intent,FOLDER_CHOOSER);
					return false;
				}
			});
			
			ListPreference reportTemplate=(ListPreference)findPreference("Report.Template");
			String[] templates = enumerateTemplates();
			// Display names drop the last extension when a dot appears after the first character.
			// For example, "Simple.html.reporttemplate" shows as "Simple.html", while ".x" stays
			// whole.
			String[] templateviews=new String[templates.length];
			for (int i=0; i<templates.length; i++)
			{
				String templ = templates[i];
				int pos = templ.indexOf('.');
				if (pos > 0)
				{
					templ = templ.substring(0, templ.lastIndexOf('.'));
				}
				templateviews[i] = templ;
			}
			
			// Entry values keep the full file names, which are what gets saved to LastReport.ini
			// and passed to the delegate.
			reportTemplate.setEntryValues(templates);
			reportTemplate.setEntries(templateviews);
			File lastFile = new File(com.eldenia.utils.FileFunctions.getSettingsFolder(),"LastReport.ini");
			com.eldenia.utils.IniFile inifile = new com.eldenia.utils.IniFile();
			int lastPosition = -1;
			// Falls back to the first template when the ini file is unreadable or the saved name
			// is no longer in the list, because findIndexOfValue returns -1 in that case.
			if (inifile.readIniFile(lastFile))
			{
				String lastreport = inifile.extractIniValue("LastReport","LastReportName","");
				lastPosition = reportTemplate.findIndexOfValue(lastreport);
			}
			if (lastPosition < 0 || lastPosition >= reportTemplate.getEntryValues().length)
				lastPosition = 0;
			// Guarded because setValueIndex(0) on an empty entry list would index out of range.
			if (reportTemplate.getEntries().length > 0)
			reportTemplate.setValueIndex(lastPosition);
			ListPreference todoAfter=(ListPreference)findPreference("Report.ToDoAfter");
			int index = todoAfter.findIndexOfValue(todoAfter.getValue());
			// An unset or unknown value defaults to index 2, which finishReport treats as "show a
			// toast only".
			if ((index < 0))
				todoAfter.setValueIndex(2);
			
			
			findPreference("Report.Export").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public @Override boolean onPreferenceClick(Preference preference)
				{		
					ListPreference reportTemplate=(ListPreference)findPreference("Report.Template");
					String reporttemplate = reportTemplate.getValue();
					if (reporttemplate == null || reporttemplate.length() == 0)
					{
						Toast.makeText(getActivity(), __("Report template is not selected!"), Toast.LENGTH_LONG).show();
					}
					
					// The template name is saved before the folder check, so the choice persists
					// even when the export stops early to pick a folder.
					File lastFile = new File(com.eldenia.utils.FileFunctions.getSettingsFolder(),"LastReport.ini");
					
					
					com.eldenia.utils.IniFile inifile = new com.eldenia.utils.IniFile();
					String data="[LastReport]\nLastReportName="+reporttemplate+"\n\n";
					inifile.saveIniFile(lastFile, data);
					
					if (selectedFolder == null)
					{
						// The user has to press export again after choosing a folder, since this
						// path returns without reporting.
						triggerStorageAccessFramework();
						return false;
					}
					
					boolean result = false;
					if (_delegate != null)
					{
						result = _delegate.report(selectedFolder, selectedFilename, reporttemplate);
					}
					if (result)
					{
						// Success needs both a true result from the delegate and an existing
						// selectedFilename path; otherwise control drops to the error dialog
						// below.
						File resultfile = new File(selectedFilename);
						if (resultfile.exists())
						{
							//Filename:JobName.Extension (Extension without .reporttemplate)
							String str=com.eldenia.utils.FileFunctions.getJobName()+"."+reporttemplate.replace(".reporttemplate","");
							// The result file name is derived from the job name and the template
							// name. For example, job "Site1" with template
							// "Data.csv.reporttemplate" gives "Site1.Data.csv" in the job folder.
							File tmp = new File(com.eldenia.utils.FileFunctions.getJobFolder(),str);
							
							ListPreference todoAfter=(ListPreference)findPreference("Report.ToDoAfter");
							// This is the entry index, not the stored value: 0 shares, 1 opens and
							// any other value only shows a toast in finishReport.
							int todoafteri=todoAfter.findIndexOfValue(todoAfter.getValue());
							boolean isstimulsoft = reporttemplate.indexOf("Stimulsoft") != -1 ? true : false;
							if (isstimulsoft)
							{
								// The intermediate file and the fixed simple.mrt template go to
								// the report activity. Its result (request code 0x0C) reaches
								// finishReport through onActivityResult.
								Intent intent = new Intent(getActivity(), ReportStimulsoftActivity.class);
								intent.putExtra("JSONFileName", tmp.getAbsolutePath());
								File freporttemplatefolder = com.eldenia.utils.FileFunctions.getReportTemplateFolder();
								String mrtfile = "simple.mrt";
								intent.putExtra("MRTFileName", new File(freporttemplatefolder,mrtfile).getAbsolutePath());
								intent.putExtra("ToDoAfter", todoafteri);
								startActivityForResult(intent,0x0C);
								return true;
							}
							boolean ispdfreporter = reporttemplate.indexOf("PDFReporter") != -1 ? true : false;
														
							finishReport(tmp,todoafteri);
							return false;
						}
					}
					
					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
					dlgAlert.setTitle(__("Error"));
					dlgAlert.setMessage(__("Report failed"));
					dlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
					dlgAlert.setNegativeButton(__("Close"), null);
					dlgAlert.show();
					return false;
				}
			});
		}
	}
	
	/**
	 * Every branch ends by finishing the host activity, so the preference screen closes after any
	 * action.
	 */
	public void finishReport(File resultfile, int todoafteri)
	{
		if (todoafteri == 0)
		{
		  // Export result file
			shareResultFile(resultfile);
		}
		else if (todoafteri == 1)
		{
		  // Open result file
			openResultFile(resultfile);
		} 
	    else
		{
			Toast.makeText(getActivity(), __("Report completed!"), Toast.LENGTH_LONG).show();
		}
		getActivity().finish();
	}
	
	/**
	 * Returns the text after the last dot, or "" when there is no dot or the only dot is leading.
	 * For example, "a.PDF" gives "PDF" and ".hidden" gives "".
	 */
	public String getFileExtension(File file)
	{
	    String filename = file.getName();
	    String extension = "";
	    int pos = filename.lastIndexOf('.');
	    if(pos > 0) extension = filename.substring(pos+1);
	    return extension;
	}
	public void shareResultFile(File file)
	{
		com.eldenia.utils.ShareFile.share((JavadActivity)getActivity(), file);
	}
	public void openResultFile(File file)
	{
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build()); 
		String extension = "." + getFileExtension(file).toLowerCase();
		
		Uri uri = Uri.fromFile(file);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The MIME type is chosen from the lower-cased extension; anything unmatched, such as .csv
        // or .txt, is sent as text/plain.
        if (extension.equals(".pdf")) 
        {
            // PDF file
            intent.setDataAndType(uri, "application/pdf");
        }
        else if (extension.equals(".xls")|| extension.equals(".xlsx")) 
        {
            // Excel file
            intent.setDataAndType(uri, "application/excel");
        } 
        else if (extension.equals(".doc")|| extension.equals(".docx")) 
        {
            // Word document
            intent.setDataAndType(uri, "application/vnd.msword");
        }
        else if (extension.equals(".rtf")) 
        {
            // RTF file
            intent.setDataAndType(uri, "application/rtf");
        }
        else if (extension.equals(".html")) {
            // WEB file
            intent.setDataAndType(uri, "text/html");
        }
        else if (extension.equals(".xml")) {
            // XML file
            intent.setDataAndType(uri, "text/xml");
        }
        else if (extension.equals(".ppt")) {
            // Powerpoint file
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        }
        else {
            // Text file
            intent.setDataAndType(uri, "text/plain"); 
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try
        {
        	startActivity(intent);
        	getActivity().finish();
        }
        catch(Exception e)
        {
        	// When no app can handle the intent, the exception message is shown and the activity
        	// stays open.
        	Toast.makeText(getActivity(), e.getLocalizedMessage() + "\n" + __("Please manually open result file in the job subfolder."), Toast.LENGTH_LONG).show();
        	return;
        }
	}
	public String[] enumerateTemplates()
	{
		File freporttemplatefolder = com.eldenia.utils.FileFunctions.getReportTemplateFolder();
		// Matches names that merely end in "reporttemplate", with or without a preceding dot.
		String list[] = com.eldenia.utils.FileFunctions.list(freporttemplatefolder, new FilenameFilter() {
		    public boolean accept(File dir, String name) {
		    	return name.endsWith("reporttemplate");
		    }
		});
		return list;
	}
	/**
	 * Dispatches by request code: FOLDER_CHOOSER sets the path, 543 sets the SAF folder, and 0x0C
	 * or 0x0E finish the report with the returned file and action.
	 */
	public @Override void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FOLDER_CHOOSER && resultCode == Activity.RESULT_OK) 
		{
			selectedFilename = data.getStringExtra("RESULT_PATH");
		}
	    // Request code 543 is the one used by triggerStorageAccessFramework.
	    if (requestCode == 543)
	    {        
	        if (resultCode == Activity.RESULT_OK)
	        {
	        	// Get Uri from Storage Access Framework.
	        	Uri treeUri = null;
	        	boolean ok= false;
	        	if (data != null)
	        	{
	        		treeUri = data.getData();
		            if (treeUri != null)
		            {
			        	ok = com.eldenia.utils.FileFunctions.grantPermissionsForFolder(getActivity(), treeUri);
			        	// ok stays true only when both the permission grant and the storage-folder
			        	// setup succeed for the chosen tree.
			        	if (ok)
			        	{
			        		ok = com.eldenia.utils.FileFunctions.setPermissionsForStorageFolder(getActivity(), treeUri);
			        		if (!ok)
			        			Toast.makeText(getActivity(), __("Can not get access to the folder!"), Toast.LENGTH_LONG).show();
			        	}
		            }
	        	}
	    		if (ok && treeUri != null)
	    		{
	    			// Cleared first so that a failed fromTreeUri leaves it null, making the next
	    			// export open the picker again.
	    			selectedFolder=null;
	    			try
	    			{
	    				selectedFolder =DocumentFile.fromTreeUri(getActivity(), treeUri);
	    			}
	    			catch(IllegalArgumentException e)
	    			{
	    				e.printStackTrace();
	    			}
	    		}
	        }
	    }
	    if (requestCode == 0x0C && resultCode == Activity.RESULT_OK)
	    {
	    	String fileresult=data.getStringExtra("ResultFileName");
	    	int todoafter = data.getIntExtra("ToDoAfter", -1);
	    	File tmp = new File(fileresult);
	    	finishReport(tmp,todoafter);
	    }
	    if (requestCode == 0x0E && resultCode == Activity.RESULT_OK)
	    {
	    	String fileresult=data.getStringExtra("ResultFileName");
	    	int todoafter = data.getIntExtra("ToDoAfter", -1);
	    	File tmp = new File(fileresult);
	    	finishReport(tmp,todoafter);
	    }
	}
	
	public final boolean triggerStorageAccessFramework() 
	{
        // Opens the system folder-tree picker with an initial location under external storage as a
        // hint. The flags request read, write and persistable access to the chosen tree.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        File folder = new File(com.eldenia.utils.FileFunctions.getExternalStorageFolder(),"acmesurvey");
        intent.putExtra("android.provider.extra.INITIAL_URI", Uri.fromFile(folder));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        startActivityForResult(intent, 543);
        return true;
    }
	
	@SuppressWarnings("deprecation")
	public @Override void onResume() 
	{
	    super.onResume();
	    if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) 
	    {
	    	// Registered here and unregistered in onPause, so summaries are refreshed only while
	    	// the screen is visible.
	    	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	    }
	    setSummaryForPreferences();
	    getActivity().setTitle(__("Report"));
	}
	  
	public @Override void onPause() 
	{
	    super.onPause();
	    if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) 
	    {
	    	getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	    }
	}

	public @Override void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		setSummaryForPreferences();
	}
	
	@SuppressWarnings("deprecation")
	public @Override void setSummaryForPreferences()
	{
		FragmentActivity activity = getActivity();
		// Returns early when the fragment is detached, since preferences cannot be read without a
		// context.
		if (activity == null) return;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// Only keys already stored in the default preferences get summaries, and only when this
		// screen has a preference for that key.
		for (String key:sharedPreferences.getAll().keySet())
		{
			Preference pfiledirectory = findPreference(key);
			if (pfiledirectory == null)
				continue;
			CharSequence str = "";
			if (pfiledirectory instanceof ListPreference)
			{
				ListPreference plist = ((ListPreference)pfiledirectory);
				str = plist.getEntry();
			}
			else if (pfiledirectory instanceof EditTextPreference)
			{
				JavadEditTextPreference plist = ((JavadEditTextPreference)pfiledirectory);
				str = plist.getText();
			}
			else if (pfiledirectory instanceof ButtonPreference)
			{
				// Button preferences show the stored "Report.FileName" string rather than a value
				// of their own.
				str = sharedPreferences.getString("Report.FileName", "");
			}
			else
				continue;
			pfiledirectory.setSummary(str); 
		}

		// Runs after the loop, so the folder button always shows the SAF Uri or the prompt,
		// overriding any value the loop set.
		Preference pfiledirectory = findPreference("Report.FileNameButton");
		String str="";
		if (selectedFolder != null)
			str = selectedFolder.getUri().toString();
		else
			str = __("click to select folder");
		pfiledirectory.setSummary(str);		
	}
}
