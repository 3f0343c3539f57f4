/*
 * Shows the user's survey projects, both local and in cloud archives, as a sortable list or map,
 * and runs the actions on them: select, edit, duplicate, delete, share as zip, download, import
 * from zip and create. Each refresh rescans jobs through JobEnumerator, and updateItemList turns
 * the enumerated jobs into list items that JobListAdapter2 shows. Menu action ids built in the two
 * createActionNames methods are sent back to doMenuActionClicked, so both sides must use the same
 * numbers. JobActivity is started with request code 5, and an OK result sets jobChanged, which
 * onBackPressed returns to the caller. Cloud downloads run on a worker thread and report back
 * through a Handler, sharing _progressDialog and _downloadResult with the UI thread.
 */
package com.eldenia.storage.gui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.JobArchiveSettings;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobEnumerator;
import com.eldenia.storage.JobInfo;
import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.storage.IJustinLinkExchange;
import com.eldenia.utils.storage.IsSurveyRunListener;
import com.eldenia.utils.zip.ZipFunctions;
import com.velbevel.android.simplefilechooser.ui.JavadFileSelector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * checkSelfPermission and requestPermissions need API 23, and each call to them is guarded at
 * runtime by canMakeSmores, so the lint NewApi warning is suppressed.
 */
@SuppressLint("NewApi")
public class JobsActivity extends ListWithMapCalendarSortAndSearchActivity
{
	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems()
	{
	    // Each button carries a sort code. The down array uses the same codes negated and in the
	    // same order, so any key added here must also be added there.
	    return new SortImageButtonItem[]
	    {
	        new SortImageButtonItem(R.string.string_name_sort,R.drawable.image_sort_name_up, 1),
	        new SortImageButtonItem(R.string.string_cs_sort, R.drawable.image_sort_cs_up, 5),
	        new SortImageButtonItem(R.string.string_size_sort, R.drawable.image_sort_size_up, 3),
	        new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_up, 4),
	        new SortImageButtonItem(R.string.string_address_sort, R.drawable.image_sort_address_up, 9)
	    };
	}
	
	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems()
	{
	    return new SortImageButtonItem[]
        {
            new SortImageButtonItem(R.string.string_name_sort,R.drawable.image_sort_name_down, -1),
            new SortImageButtonItem(R.string.string_cs_sort, R.drawable.image_sort_cs_down, -5),
            new SortImageButtonItem(R.string.string_size_sort, R.drawable.image_sort_size_down, -3),
            new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_down, -4),
            new SortImageButtonItem(R.string.string_address_sort, R.drawable.image_sort_address_down, -9)
        };
	}	
	
	/**
	 * These lookups rely on ids in R.layout.activity_jobs, which onCreate passes to the base
	 * class; findViewById returns null for an id that is not in that layout.
	 */
	@Override
    public EditText getFilterEditText()
    {
        return (EditText)findViewById(R.id.inputSearch);
    }
   
    @Override
    public TableLayout getControlLayout()
    {
        return (TableLayout)findViewById(R.id.layoutControls);
    }
    
    @Override
    public ListView getListViewOnly()
    {
        return (ListView)findViewById(R.id.listView1);
    }
    
    @Override
    public GridView getGridViewOnly()
    {
        return (GridView)findViewById(R.id.gridView1);
    }    
	
    @Override
    public View getListViewScroll()
    {
        return (View)findViewById(R.id.listViewScroll);
    }
    

    @Override
    public String getItemName()
    {
        return __("project");
    }    

    @Override
    public String getItemsName()
    {
        return __("projects");
    }
    
    /**
     * Static, so one handler is shared by every instance and survives activity recreation; while
     * it is null, onReceiveJob does nothing.
     */
    public static IJustinLinkExchange _justinlink_exchnage = null;
    public static void setIJustinLinkExchange(IJustinLinkExchange justinlink_exchnage)
    {
    	_justinlink_exchnage = justinlink_exchnage;
    }
    
	/**
	 * While this is null, onAddJob skips the running-survey check and goes straight to
	 * runJobsActivity.
	 */
	public static IsSurveyRunListener _isSurveyRunListener = null;
	public static void setIsSurveyRunListener(IsSurveyRunListener isSurveyRunListener)
	{
		_isSurveyRunListener = isSurveyRunListener;
	}
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Any earlier dialog was dismissed in onSaveInstanceState; the next download creates a new
        // one.
        _progressDialog = null;
        
        View fab = findViewById(R.id.buttonAddFab);
        // The add button is optional in the layout, so it is wired only when it exists.
        if(fab!=null)
        {
	        fab.setOnClickListener(new View.OnClickListener() 
	    	{
	    		@Override
	    		public void onClick(View v)
				{
	    			onAddJob();
				}
	    	});
        }
        
        // Refreshes on every resume, so projects changed in JobActivity or elsewhere show up.
        doRefresh();
    }
    
    @Override
    public void onBackPressed()
    {
		Intent data = new Intent();
		// tell the caller whether the current project was changed
        data.putExtra("JobChanged", jobChanged);
		setResult(RESULT_OK, data);
		
        super.onBackPressed();
    }
    
    /**
     * Before the activity closes, dismisses any download dialog and saves the job infos the
     * adapter has updated. The cast holds because createItemAdapter always builds a
     * JobListAdapter2.
     */
    @Override
	public void closeActivity()
	{
    	closeDownloadProgressDialog();
    	ListItemAdapter listItemAdapter = getAdapter();
    	if(listItemAdapter!=null)
    	{
    		JobListAdapter2 jobListAdapter2 = (JobListAdapter2) listItemAdapter;
    		jobListAdapter2.saveUpdatedJobInfos();
    	}
	}

	/**
	 * Set by the select action and by an OK result from JobActivity (request code 5); sent to the
	 * caller in onBackPressed.
	 */
	public boolean jobChanged = false;
    
    @Override
    public void doRefresh()
    {
        // Rescans the job list first, so the base refresh that follows works from current data;
        // afterwards the adapter's updated job infos are saved.
        JobEnumerator.refreshJobList();    
    	
        super.doRefresh();        
        
        ListItemAdapter listItemAdapter = getAdapter();
        if(listItemAdapter!=null)
        {
            JobListAdapter2 jobListAdapter2 = (JobListAdapter2) listItemAdapter;
            jobListAdapter2.saveUpdatedJobInfos();
        }        
    }    
    
    /**
     * Builds parallel name and id lists for one project's menu. The current project gets Edit (2)
     * and Duplicate (7) and no Delete; any other project gets Select (1) if local or Download (8)
     * if in the cloud, plus Delete (3). For example, a cloud project that is not current, seen in
     * list view, gives Download, Delete, View on Map, Share, Close. Close (12) has no case in
     * doMenuActionClicked.
     */
    @Override
    public void createActionNamesAndIds(ListItem listItem,
            ArrayList actionNames,
            ArrayList actionId)
    {
    	JobDB jobDB = JobDB.getInstance();
        String jobName = jobDB.getJobName();        
        
        JobInfo jobInfo = (JobInfo) listItem;
        
        if(listItem.getName().equals(jobName))
        {
            actionNames.add(__("Edit Project"));
            actionId.add(Integer.valueOf(2));
            
            actionNames.add(__("Duplicate Project"));
            actionId.add(Integer.valueOf(7));            
        }
        else
        {
        	if(!jobInfo.isInCloud())
        	{
        		actionNames.add(__("Select Project"));
                actionId.add(Integer.valueOf(1));
        	}
        	else
            {
        		actionNames.add(__("Download Project"));
                actionId.add(Integer.valueOf(8));
            }            
            actionNames.add(__("Delete Project"));
            actionId.add(Integer.valueOf(3));
        }
        
        if(!isOnMapNow())
        {
            actionNames.add(__("View on Map"));
            actionId.add(Integer.valueOf(4));
        }
        
        actionNames.add(__("Share Project"));
        actionId.add(Integer.valueOf(5));
        
        actionNames.add(__("Close"));
        actionId.add(Integer.valueOf(12));
    }
    
    /**
     * Builds the icon actions that work on the multi-selection: Delete (9), Map (10, only outside
     * map view) and Share (11). imageId stays index-aligned with actionNames and actionId.
     */
    @Override
    public void createActionNamesAndIdsAndBitmaps(ListItem listItem,
            ArrayList actionNames,
            ArrayList actionId,
            ArrayList imageId)
    {
    	JobDB jobDB = JobDB.getInstance();
        String jobName = jobDB.getJobName();        
        
        JobInfo jobInfo = (JobInfo) listItem;
        
        actionNames.add(__("Delete"));
        actionId.add(Integer.valueOf(9));
        imageId.add(Integer.valueOf(R.drawable.list_delete));
        
        
        if(!isOnMapNow())
        {
            actionNames.add(__("Map"));
            actionId.add(Integer.valueOf(10));
            imageId.add(Integer.valueOf(R.drawable.list_to_map));
        }
        
        actionNames.add(__("Share"));
        actionId.add(Integer.valueOf(11));
        imageId.add(Integer.valueOf(R.drawable.list_share));
    }
    
    @Override
    public void doMenuActionClicked(int actionId, ListItem listItem)
    {
        // Returns quietly for a missing item or a job with no name, since every action needs the
        // name.
        if(listItem==null)
            return;
        
        JobInfo jobInfo = (JobInfo)listItem;
        String jobName = jobInfo.name;
        
        if(jobName==null)
            return;

        
        switch(actionId)
        {
        case 1: // select
        {
            ListItemAdapter listItemAdapter = getAdapter();
            if(listItemAdapter!=null)
            {
                JobListAdapter2 jobListAdapter2 = (JobListAdapter2) listItemAdapter;
                // Makes this the current project; jobChanged tells the caller about it on back
                // press.
                jobListAdapter2.selectJob(jobInfo);

                jobChanged = true;
            }
        }
        break;
        case 8: // download
        {
            downloadJob(jobInfo);
        }
        break;
        case 2: // edit
        {
            // initJobActivity sets up JobActivity before it starts. Request code 5 makes
            // onActivityResult refresh the list and set jobChanged on success.
            JobActivity.initJobActivity(JobActivity.JobActionEnum.EDIT_JOB, jobName);
            Intent i = new Intent(this, JobActivity.class);
            startActivityForResult(i,5);
        }
        break;
        // Id 6 takes the duplicate path, although neither menu builder adds it.
        case 6:
        case 7: // duplicate
        {    
            // " copy" is appended only if it is not already somewhere in the name. "Site A"
            // becomes "Site A copy", and "Site A copy" stays as it is, before generateNextJobName
            // picks the final name.
            String copyOfOld = jobName.indexOf(" copy")==-1?jobInfo.name + " copy" : jobInfo.name;
            final String _jobName = JobDB.generateNextJobName(copyOfOld);                   
            
            JobActivity.initJobActivity(JobActivity.JobActionEnum.DUPLICATE_JOB, _jobName);
            
            Intent i = new Intent(this, JobActivity.class);
            startActivityForResult(i,5);
        }
        break;
        case 3: // delete
        {
            askToDeleteOneItem(listItem);
        }
        break;
        case 4: // zoom map to this project
        {
        	zoomMapTo(jobInfo);
        }
        break;
        case 9: // delete all selected
        {
            askToDeleteAllSelected();
        }
        break;
        case 11: // share all selected
        {
            shareSelectedJobs();
        }
        break;
        case 10: // show all selected on map
        {
            showOnMapSelectedJobs();
        }
        break;
        case 5: // share
        {
            File zip = createZipWithProject(jobName);
            
            ShareFile.share(this, zip);
        }
        break;
        }
        
    }

	/**
	 * Zips the project's subfolder of the jobs folder into <jobName>.zip in the app cache
	 * directory and returns the file ZipFunctions gives back. It returns null when there is no
	 * cache directory. An earlier zip of the same name is deleted first, and a failure to create
	 * the file is only printed.
	 */
	public final File createZipWithProject(String jobName)
	{
		File sourceFolder = FileFunctions.makeSubfolder(FileFunctions.getJobsFolder(), jobName);        		
		File outputFolder = this.getCacheDir();
    	if(outputFolder==null)
    		return null;
    	File outputFile = new File(outputFolder,jobName+".zip");
    	FileFunctions.deleteFile(outputFile);
    	try {
			FileFunctions.createNewFile(outputFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return ZipFunctions.createZipWithProject(outputFile, sourceFolder);
	}

    
    @Override
    public ListItemAdapter createItemAdapter(List itemsToDisplay)
    {
         return new JobListAdapter2(this, itemsToDisplay, this);
    }

    /**
     * One dialog at a time: showDownloadProgressDialog does nothing while this is set, and
     * closeDownloadProgressDialog clears it.
     */
    public ProgressDialog _progressDialog = null;    
	public final void closeDownloadProgressDialog()
	{
		if(_progressDialog!=null)
		{
			_progressDialog.dismiss();
	    	_progressDialog = null;
		}
	}
	public final void showDownloadProgressDialog()
	{
		if(_progressDialog==null)
		{
	    	_progressDialog = new ProgressDialog(this);
	    	// It cannot be cancelled, so the user waits until the worker thread posts its result.
	    	_progressDialog.setCancelable(false);
	    	_progressDialog.setCanceledOnTouchOutside(false);
	    	_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);        
	    	_progressDialog.setMessage(__("Downloading..."));
	    	_progressDialog.show();
		}
	}
    
    @Override
    public void onSaveInstanceState(Bundle instanceState)
    {
    	// The dialog is dismissed before state is saved, so no dialog window stays attached to an
    	// activity that is being torn down.
    	closeDownloadProgressDialog();
    	
    	_progressDialog = null;
    	
    	super.onSaveInstanceState(instanceState);
    }
    
    /**
     * Created in downloadJob on the calling UI thread, so runnables posted to it from the worker
     * thread run on that thread's Looper.
     */
    public Handler _handleDownloadJob = null;
	/**
	 * Written by the worker thread and read in the posted runnable.
	 */
	public boolean _downloadResult = false;
    public void downloadJob(final JobInfo jobInfo)
    {
    	showDownloadProgressDialog();
        final JobsActivity activity = this;
        
        _handleDownloadJob = new Handler();        
        
        final Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                final JobArchiveSettings jaSettings = JobDB.getInstance().getJobArchiveSettings();
                JobEnumerator jobErnumerator = new JobEnumerator();
                
                // A location other than the three cloud providers leaves the result false, so the
                // list is not refreshed.
                _downloadResult = false;
                
                if(jobInfo.location == JobInfo.Location.DROPBOX)
                {
                	_downloadResult = jobErnumerator.downloadJobFromDropBox(activity, jobInfo.getName(), jaSettings);
                }
                else if(jobInfo.location == JobInfo.Location.GOOGLEDRIVE)
                {
                	_downloadResult = jobErnumerator.downloadJobFromGoogleDrive(activity, jobInfo.getName(), jaSettings);
                }
                else if(jobInfo.location == JobInfo.Location.ONEDRIVE)
                {
                	_downloadResult = jobErnumerator.downloadJobFromOneDrive(activity, jobInfo.getName(), jaSettings);
                }
                
                if(_handleDownloadJob!=null)
                {
	                _handleDownloadJob.post( new Runnable()
	                {
	                    public void run() {
	                        closeDownloadProgressDialog();
	                        
	                        if(_downloadResult)
	                        {
	                            // Calls the base refresh directly, which skips this class's rescan
	                            // through JobEnumerator.refreshJobList and the saving of adapter
	                            // job infos.
	                            JobsActivity.super.doRefresh();
	                        }
	                    }
	
	                } );
                }
            }
        });
        thread.start();
    }

	@Override
	public List<ListItem> updateItemList()
	{
		JobDB jobDB = JobDB.getInstance();
        
        JobArchiveSettings jaSettings = jobDB.getJobArchiveSettings();
        // When Google Drive has a non-empty account or OneDrive a non-empty token, GET_ACCOUNTS is
        // requested. The request is asynchronous, so enumeration below goes on without waiting for
        // the answer.
        if((jaSettings.shouldUseGoogleDrive() && jaSettings.getGoogleDriveAccount()!=null && jaSettings.getGoogleDriveAccount().length()>0)
        		||
                (jaSettings.shouldUseOneDrive() && jaSettings.getOneDriveToken()!=null && jaSettings.getOneDriveToken().length()>0))
        {
        	checkAccountPermissions();
        }
        
        List<ListItem> listItems = ListConverter.convertToListItemArrayList(JobEnumerator.enumerateJobs(jobDB.getJobArchiveSettings()));
		
	    return listItems;
	}

	@Override
	public String getConvertAndFormatXml()
	{
		return ConvertAndFormat.getInstance().getCWS().xml;		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState,R.layout.activity_jobs);
	}	

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	return super.onCreateOptionsMenu(menu, R.menu.jobs);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.action_add)
        {
            onAddJob();
            return true;
        }
        if(item.getItemId() == R.id.action_import)
        {
            onImportJob();
            return true;
        }
        if(item.getItemId() == R.id.action_receive)
        {
            onReceiveJob();
            return true;
        }
        if(item.getItemId() == R.id.action_archive_folder)
        {
            onArchiveJobFolder();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	/**
	 * Returns an error text when the archive folder exists but its jobs subfolder does not, after
	 * rescanning the job list; null means the items can be shown.
	 */
	@Override
	public String precheckItems()
	{
    	DocumentFile documentFile_archiveFolder = FileFunctions.getArchiveFolder();
    	DocumentFile documentFile_archiveJobsFolder = FileFunctions.getArchiveJobsFolder();
    	
    	if(documentFile_archiveFolder!=null)
    	{
    		if(documentFile_archiveJobsFolder==null)
    		{
    			JobEnumerator.refreshJobList();
    			
    			return __("Archive SD card is unavailable!");
    		}
    	}
    	
    	return null;
	}
	
	/**
	 * Request code for the zip picker. JobActivity uses 5 and the archive folder screen uses 0,
	 * which has no branch here.
	 */
	public final int FILE_IMPORT = 3;
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent); //We will handle file choser separately here
        
        if (requestCode == 5
         && resultCode == RESULT_OK)
        {
            jobChanged = true;
            doRefresh();
            // Returns early so the import branch below is not checked for a JobActivity result.
            return;
        }
        
        if (requestCode == FILE_IMPORT) 
        {
            if (resultCode == RESULT_OK && intent !=null)
            {
                File file = JavadFileSelector.getSelectedFile(this, intent);
                String inputpath = file.getPath();
                // Takes the text after the last dot and compares it case-insensitively, so
                // "/sdcard/Site A.ZIP" gives "ZIP", which matches. A path with no dot yields the
                // whole path and is skipped.
                String extension = inputpath.substring(inputpath.lastIndexOf(".")+1, inputpath.length());
                if(extension.toLowerCase().equals("zip"))
                {
                    JobDB jobDB = JobDB.getInstance();
                    JobArchiveSettings jobArchiveSettings = jobDB.getJobArchiveSettings(); 
                    File outputFolder = FileFunctions.getJobsFolder();
                    
                    // Gives the name of the unzipped folder in the jobs folder, or null after a
                    // failure toast.
                    String jobName = unZipIt(inputpath, outputFolder.getAbsolutePath());                
                    
                    if(jobName!=null)
                    {
                        // Strips the extension as it was typed, so "Site A.zip" becomes "Site A".
                        jobName = jobName.replace("."+extension, "");
                        // The imported job is listed as on the SD card only when archiving is on
                        // and an archive folder is set; otherwise as in main memory.
                        JobInfo.Location location = jobArchiveSettings.shouldArchiveJobs()
                                && jobArchiveSettings.archiveJobFolder()!=null
                            ? JobInfo.Location.SD_CARD
                            : JobInfo.Location.MAIN_MEMORY;
                        
                        JobEnumerator jobErnumerator = jobDB.getJobEnumerator();                    
                        jobErnumerator.addJobToList(jobName, location);
                    }
                }
                
                // Refreshes after any OK picker result, even when the file was not a zip.
                doRefresh();
            }
        }
    }

    /**
     * Unzip it
     */
	public String unZipIt(String zipFile, String destDirectory)
	{
		String unZipedFolder = ZipFunctions.unZipIt(new File(zipFile), new File(destDirectory));
		if(unZipedFolder==null)
		{
			showToastLong("Import Failed");
		}
		return unZipedFolder;
	}
	
    /**
     * Import
     */
	public final void onImportJob()
	{
        // Only .zip files are offered; the choice comes back to onActivityResult under
        // FILE_IMPORT.
        JavadFileSelector.showFileDialog(this, null, Arrays.asList(new String[]{".zip"}), FILE_IMPORT);
	}
	
    /**
     * Archive Folder
     */
	public void onArchiveJobFolder()
	{
		Intent i = new Intent(this, ArchiveJobFolderActivity.class);
        startActivityForResult(i,0);
	}
	
    /**
     * Share
     */
	public void shareSelectedJobs()
	{
	    List<ListItem> selectedItems = getAdapter().getSelectedItems();

	    // With nothing selected there is nothing to share. Otherwise each selected project is
	    // zipped and shared in turn, one share call per project.
	    if(selectedItems.size()==0)
        	return;
	    
	    for(ListItem item : selectedItems)
	    {
    		File zip = createZipWithProject(item.getName());
	            
    		ShareFile.share(this, zip);
	    }
	}
	
    /**
     * Show on Map
     */
	public void showOnMapSelectedJobs()
	{
	    List<ListItem> selectedItems = getAdapter().getSelectedItems();

	    if(selectedItems.size()==0)
        	return;
	    
	    zoomMapTo(selectedItems);
	}

	/**
	 * Receive
	 */
	public void onReceiveJob()
	{
		// With no exchange handler registered, receiving does nothing.
		if(_justinlink_exchnage!=null)
		{	
			_justinlink_exchnage.showDeviceListDialog(this);
		}
	}

	
	/**
	 * Add
	 */
    public void onAddJob()
    {
    	// While a survey runs, a new project is not started at once: Yes stops the survey and then
    	// starts one, and No only closes the dialog.
    	if(_isSurveyRunListener!=null && _isSurveyRunListener.isSurveyRun())
    	{
    		final android.content.DialogInterface.OnClickListener noNewProject = new DialogInterface.OnClickListener() 
    		{
    			@Override
    			public void onClick(DialogInterface dialog, int which) 
    			{
    				dialog.dismiss();
    			}
    		};
    		
	    	android.content.DialogInterface.OnClickListener noContinue = new DialogInterface.OnClickListener() 
			{
	    		JobsActivity _jobActivity = null;
				// init stores the activity and returns the listener, so it can be built and set up
				// in one expression.
				DialogInterface.OnClickListener init(JobsActivity jobActivity)
				{
					_jobActivity = jobActivity;
					return this;
				}
				
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int which) 
	    	    {	    	    	
	    	    	dialog.dismiss();
	    	    	if(_isSurveyRunListener!=null)
	    	        	_isSurveyRunListener.stopSurvey();
	    	    	
	    	    	_jobActivity.runJobsActivity();
	    	    }
	    	}.init(this);
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle(__("Survey is running"));
	    	builder.setMessage(__("Do you want to stop survey to create a new project?"));
	    	builder.setPositiveButton(android.R.string.yes, noContinue);
	    	builder.setNegativeButton(android.R.string.no, noNewProject);
	    	builder.setIcon(android.R.drawable.ic_dialog_alert);
	    	builder.show();
	    	return;
    	}
    	
    	runJobsActivity();
    }

	public void runJobsActivity()
	{
		JobDB jobDB = JobDB.getInstance();
    	// The new name is derived from the current project name. Surveyor and organization from
    	// the current project are passed as extras, and the result comes back under request code
    	// 5.
    	String jobName = JobDB.generateNextJobName(jobDB.getJobName());
    	String jobSurveyor = jobDB.getJobSurveyor();
    	String jobOrganization = jobDB.getJobOrganization();
    	
        JobActivity.initJobActivity(JobActivity.JobActionEnum.NEW_JOB, jobName);
        
        Intent intent = new Intent(this, JobActivity.class);
        intent.putExtra("JobName", jobName);
        intent.putExtra("JobSurveyor", jobSurveyor);
        intent.putExtra("JobOrganization", jobOrganization);
        startActivityForResult(intent,5);
	}
	
	public final boolean canMakeSmores()
	{
	    // Runtime permissions exist from API 23 (M); below that, hasPermission treats every
	    // permission as granted at install.
	    return(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
	}
	
	public final boolean hasPermission(String permission)
	{
        return !canMakeSmores() || (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
	}
	
    public final int MY_PERMISSIONS_ACCOUNTS = 101;
    
	/**
	 * Asks for GET_ACCOUNTS only when it is missing. checkAccountPermission checks the SDK level
	 * and permission again before requesting, and the answer arrives in
	 * onRequestPermissionsResult.
	 */
	public final void checkAccountPermissions()
	{
	    if(!hasPermission(Manifest.permission.GET_ACCOUNTS))
	    {
	    	checkAccountPermission();
	    }
	}
	
	public void checkAccountPermission()
	{
	    if(!canMakeSmores())
	    	return;
	    
	    if(hasPermission(Manifest.permission.GET_ACCOUNTS))
	    	return;

	    requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
	    		MY_PERMISSIONS_ACCOUNTS);
	}
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // A grant needs no action; a denial or an empty result shows a short toast. Other request
        // codes fall through and do nothing.
        switch (requestCode)
        {
        case MY_PERMISSIONS_ACCOUNTS:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
            }
            else
            {
            	String message = "Permission denied to obtain list of GoogleDrive account list";
            	Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }
}
