/*
 * Shares a file, or a directory packed into a zip first, by passing a content URI from
 * FileProvider to a send chooser. It returns true once the chooser is started and false after
 * showing a toast on any exception.
 */
package com.eldenia.utils;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.eldenia.utils.zip.ZipFunctions;

import java.io.File;

public abstract class ShareFile
{
	// ---------------------------------------------------------------------------------------------
	//
	//
	// ---------------------------------------------------------------------------------------------
	public static boolean share(JavadActivity activity, File emailFile)
	{
		try
		{
			File fileToSend;
			
			// A directory is zipped into a sibling file with ".zip" added to its path. Any earlier
			// archive is deleted first so the zip is rebuilt from the current contents.
			if(emailFile.isDirectory())
			{
				fileToSend = new File(emailFile.getAbsoluteFile() + ".zip");
				
				if(fileToSend.exists())
				{
					FileFunctions.deleteFile(fileToSend);
				}

				ZipFunctions.createZipWithProject(fileToSend, emailFile);
			}
			else
			{
				fileToSend = emailFile;
			}
	
			// FileProvider throws IllegalArgumentException if no provider has this authority or
			// the file lies outside its configured paths. The catch below then handles it.
			Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", fileToSend);

			activity.grantUriPermission(activity.getApplicationContext().getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("vnd.android.cursor.dir/email");
			intent.setData(uri);
			// Grants read and write access on the URI to whichever app receives the intent.
			intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
	
			intent.putExtra(Intent.EXTRA_STREAM, uri);
	
			activity.startActivity(Intent.createChooser(intent, activity.__("Share file with")));
			
			// True means only that the chooser was started, not that the file was sent.
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
			activity.showToastLong(activity.__("Can't share file!"));
		}
		
		return false;
	}

}
