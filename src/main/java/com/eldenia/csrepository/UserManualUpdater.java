/*
 * Compares the size of a PDF user manual on a web server with the copy in the app folder, asks the
 * user whether to download it, downloads it with a progress dialog and opens it in a PDF viewer.
 * checkUserManualAvailable runs the check on a worker thread, which sets _remoteFileName and
 * _localFileName and posts to _updateProcessHandler1 to show the question or open the local file.
 * Choosing Yes calls loadUserManual, whose worker runs readHTTPFile and posts progress and
 * completion to _updateGeoDataProcessHandler2. The download reads both file fields, so the check
 * must run first.
 */
package com.eldenia.csrepository;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.internationalization.T;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class UserManualUpdater extends T 
{
	/**
	 * Set by checkNewRemoteFileThread and read by the download and by showLocalUserManual.
	 */
	public File _localFileName;
	public String _remoteFileName;

	/**
	 * Each handler and thread is created once and kept, so later calls reuse it.
	 */
	public Handler _updateProcessHandler1;
	public Thread _updateThread1;
	public Handler _updateGeoDataProcessHandler2;
	public Thread _updateGeoDataThread2;
	public ProgressDialog _downloadProgressDialog;
	public boolean _isProcessCancelled = false;
	
	public UserManualUpdater()
	{
		super("csrepository");
		_isProcessCancelled = false;
	}
	
	/**
	 * Makes network calls, so it runs off the UI thread. Returns an empty string when a local copy
	 * exists and the remote size is unknown or equal to it, an update question when the sizes
	 * differ, and a download question when there is no local copy. Example: a local 5,000,000-byte
	 * file against a remote 5,100,000 bytes asks about the update.
	 */
	public String checkNewRemoteFileThread()
	{
        _remoteFileName = getLanguageRemoteUserManualFileName();
        
		String filename = _remoteFileName.substring( _remoteFileName.lastIndexOf('/') + 1);
		long remoteFileSize = getRemoteFileSize(_remoteFileName);

		// A size of 0 or less, from a failed request or an unknown length, switches to the English
		// manual address, and the local name follows that choice.
		if (remoteFileSize <= 0)
		{
			_remoteFileName = getEnglishRemoteUserManualFileName();
			filename = _remoteFileName.substring( _remoteFileName.lastIndexOf('/') + 1);
			remoteFileSize = getRemoteFileSize(_remoteFileName);
		}
		_localFileName = getLocalUserManualFileName(filename);
		
		if (_localFileName.exists())
		{
		    long curFileSize = _localFileName.length();
		    if (remoteFileSize <= 0 || curFileSize == remoteFileSize)
				return "";
			    return __("User Manual has updated.\nDo you want to downlaod the updated User Manual?");
		}
		return __("Do you want to download the User Manual?");
	}

	public void checkUserManualAvailable(final Activity activity)
    {
       	if (_updateProcessHandler1 == null) 
        {
        	// Handler() binds to the Looper of the calling thread, so this must be called on a
        	// thread with a Looper, normally the UI thread, for the dialogs to show there.
        	_updateProcessHandler1 = new Handler() 
            {
        		@Override
        		public void handleMessage(Message msg)
        		{
        			if (msg.what == 1) 
        			{
        				String question = (String) msg.obj;
        				showAlertDialogDownloadUserManual(question);
        			} 
        			else if (msg.what == 2) 
        			{
        				// user manual exists
        				showLocalUserManual();
        			}
        		}
	        };
       	}
       	if (_updateThread1 == null) 
   		{
        	_updateThread1 = new Thread( new Runnable() 
        	{
                public void run()
                {
                	String rc = checkNewRemoteFileThread();
                	Message msg;
        			// An empty result means no download is needed, so what 2 tells the handler to
        			// open the existing file.
        			if (rc != null && rc.length() > 0)
        			{
        				msg = Message.obtain(_updateProcessHandler1, 1, rc);
        				if (msg == null) 
        					return;
        			}
        			else
        			{
        				msg = Message.obtain(_updateProcessHandler1, 2);
        				if (msg == null)
        					return;
        			}
        			msg.sendToTarget();
                }
 	        });
  	        _updateThread1.start();
   		}
    }

	public void createProcessHandler()
    {
       	// what 1 marks the end of a download and opens the file. what 2 carries the percent done
       	// in arg1.
       	if (_updateGeoDataProcessHandler2 == null) 
       	{
       		_updateGeoDataProcessHandler2 = new Handler() 
       		{
       			@Override
       			public void handleMessage(Message msg)
       			{
       				if (msg.what == 1) 
       				{
       					if (_downloadProgressDialog != null && _downloadProgressDialog.isShowing())
       						_downloadProgressDialog.dismiss(); 
   						_downloadProgressDialog = null;
       					showLocalUserManual();
       				}
       				else if (msg.what == 2) 
       				{
       					if (_downloadProgressDialog != null)
       						_downloadProgressDialog.setProgress(msg.arg1);
       				}
    			}
  	        };
   		}
    }	
	
	/**
	 * Places the manual in the FileFunctions app folder under the last path segment of the remote
	 * address.
	 */
	public File getLocalUserManualFileName(String filename)
    {
        File manDir = FileFunctions.getAppFolder();
        return new File(manDir, filename);
    }	

	public String getEnglishRemoteUserManualFileName()
    {
        return "https://download.example/software/JMT/5.0/JMT_User_Manual_v5.00.pdf";
    }
	public String getLanguageRemoteUserManualFileName()
    {
        Locale loc = Locale.getDefault();
        String lang = getTranslationLanguage();
        if (lang == null)
        	lang = loc.getLanguage();
    	return "https://download.example/software/JMT/5.0/JMT_User_Manual_v5.00.pdf";
    }
    
	/**
	 * Returns the Content-Length of a 2xx reply, which is -1 when the server sends none, and 0 on
	 * any other status or on an exception.
	 */
	public long getRemoteFileSize(String remoteFileName)
    {
        long filesize = 0;
        try 
        {
            URL url = new URL(remoteFileName);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

            int responseCode = urlConnection.getResponseCode();

            if (responseCode >= 200 && responseCode <= 299) 
            	filesize = urlConnection.getContentLength();
       } catch (Exception e) {
            e.printStackTrace();
        }
        return filesize;
    }
	
	/**
	 * Shows the question as a title over three choices. Only Yes starts the download, and every
	 * choice closes the dialog. Does nothing when no activity is active.
	 */
	public void showAlertDialogDownloadUserManual(String message)
	{
	    JavadActivity activity = JavadActivity.getActiveContext();
        if (activity == null)
            return;

		// The download handler must exist before any download thread can post progress to it.
		createProcessHandler();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(message);
        String[] items = new String[3];
        items[0] = __("Yes");
        items[1] = __("Ask Me Later");
        items[2] = __("Skip This Version");
        
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener()
           {
               public void onClick(DialogInterface dialog, int item)
               {
            	   if (item == 0)
               		   loadUserManual();
                   dialog.dismiss();
               }
           }
        );
        builder.show();
	}
	
	public void loadUserManual()
	{
		createProcessHandler();

		Context context = JavadActivity.getActiveContext();

       	_downloadProgressDialog = new ProgressDialog(context);
       	_downloadProgressDialog.setTitle(__("Please Wait"));
       	_downloadProgressDialog.setMessage(__("Downloading Manual"));
       	_downloadProgressDialog.setCancelable(true);
       	_downloadProgressDialog.setCanceledOnTouchOutside(false);
       	_downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _downloadProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() 
       	{
       		public void onClick(DialogInterface dialog, int which) 
     		{
       			_isProcessCancelled = true;
  				dialog.dismiss();
     		}
     	});
       	// Reset so each download starts uncancelled. The Cancel button sets it and closes the
       	// dialog.
       	_isProcessCancelled = false;
       	_downloadProgressDialog.show();
       	if (_updateGeoDataThread2 == null) 
       	{
       		_updateGeoDataThread2 = new Thread(new Runnable() 
       		{
       			public void run() 
       			{
       				String rc = loadUserManualInThread();
       				// The result text goes out as what 1, which closes the dialog and opens the
       				// file whether or not the download succeeded.
       				if (rc != null && rc.length() > 0)
       				{
       					Message msg = Message.obtain(_updateGeoDataProcessHandler2, 1, rc);
       					if (msg != null)
       						msg.sendToTarget();
       				}
       			}
       		});
    	}
       	_updateGeoDataThread2.start();
	}
	
	/**
	 * Reports a missing address or file name as an error without touching the network. Otherwise
	 * it downloads and returns success or error text based on readHTTPFile.
	 */
	public String loadUserManualInThread()
	{
	    String message;
		if (_remoteFileName == null || _localFileName == null)
			message = "Can't find user manual";
		else
		{
			boolean rc = false;
			try 
			{
	            final URL remoteUrl = new URL(_remoteFileName);
				rc = readHTTPFile(remoteUrl, _localFileName);
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			}
			message = rc ? "User manual loaded" : "User manual loaded with error";
		}
        return __(message);
	}
	
	/**
	 * Streams the GET reply into outputFile in 4096-byte chunks. Returns true only for a 2xx reply
	 * whose written file length equals its Content-Length. An unknown or zero length writes
	 * nothing, and the length check then decides the result.
	 */
	public boolean readHTTPFile(URL url, File outputFile)
    {
        boolean rc = true;

		try
		{
	        HttpURLConnection c = (HttpURLConnection) url.openConnection();
	
	    	c.setRequestMethod("GET");

	    	int responseCode = c.getResponseCode();

	    	if (responseCode >= 200 && responseCode <= 299) 
	    	{
	    		long filesize = c.getContentLength();
	    		if (filesize > 0)
	    		{
		    		InputStream is = c.getInputStream();
	
		            OutputStream os = new BufferedOutputStream(FileFunctions.newFileOutputStream(outputFile));
					
		            long receivedbytes = 0;
					
		            byte data[] = new byte[4096];
					int count;
					long lastProgress = 0;
					long progress;
					while ((count = is.read(data)) != -1) 
					{
			            os.write(data, 0, count);
			    		receivedbytes += count;
			    		// Example: 1,048,576 of 4,194,304 bytes gives 25. A message goes out only
			    		// when this whole percent changes, so there is at most one per percent.
			    		if (filesize > 0)
			    			progress = (receivedbytes * 100) / filesize;
			    		else
			    			 progress = receivedbytes;
			    		if (progress != lastProgress)
			    		{
			    			if (_updateGeoDataProcessHandler2 != null)
			    			{
								// arg1 carries the percent and arg2 the total size, both cast to
								// int.
								Message mess = Message.obtain(_updateGeoDataProcessHandler2, 2, (int)progress, (int)filesize);
								if (mess != null)
					    			mess.sendToTarget();
			    			}
							lastProgress = progress;
			    		}
					}	
		            os.close();
		            is.close();
	    		}
				// A stream that ends early leaves the file shorter than the reported size, which
				// marks the download as failed.
				if (outputFile.length() != filesize)
					rc = false;
	    	}
	    	else
	    		rc = false;
        	c.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			rc = false;
		}
        return rc;
    }

	/**
	 * Opens the local file with ACTION_VIEW as application/pdf. When the isManInSharedStorage
	 * preference is set, it passes a file: URI. Otherwise it passes a FileProvider content URI
	 * with authority package name plus .provider and grants the viewer read permission.
	 */
	public void showLocalUserManual()
	{
        JavadActivity activity = JavadActivity.getActiveContext();
        if (activity != null && _localFileName != null)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri uri;
            int flag;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean isManInSharedStorage = preferences.getBoolean("isManInSharedStorage", false);
            if (isManInSharedStorage) 
            {
                flag = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                uri = Uri.fromFile(_localFileName);
            }
            else 
            {
                // FileProvider avoids android.os.FileUriExposedException
                flag = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION;
                uri = FileProvider.getUriForFile(activity,
                                                activity.getApplicationContext().getPackageName() + ".provider", _localFileName);
            }
            intent.setFlags(flag);

            // Installs an empty VM policy, so no StrictMode VM checks, including the one on
            // exposed file: URIs, are active when the intent is sent.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            intent.setDataAndType(uri, "application/pdf");

            try 
            {
                // If no viewer can be started, for example when no app handles PDF, a toast is
                // shown instead of a crash.
                activity.startActivity(intent);
            } catch (Exception ex) {
                activity.showToastLong(__("Can't open user manuel"));
                ex.printStackTrace();
            }
        }
	}
}
