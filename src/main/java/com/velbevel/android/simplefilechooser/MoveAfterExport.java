/*
 * Stages an export in an app-internal "export" folder, then copies the result to a content Uri the
 * user picked. setUriForMoveAfterExport must be called first. It recreates the folder, builds a
 * temp file path from the Uri's display name, and stores the Uri and folder in the shared fields.
 * After the caller writes its output there, moveAfterExport copies the folder's file to the Uri,
 * first zipping it if it holds several files, and can then delete the folder.
 */
package com.velbevel.android.simplefilechooser;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.zip.ZipFunctions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MoveAfterExport
{
	public File _folderToMoveAfter;
	public Uri _uriToMoveAfter;
	public String _tempFileName;
	
	/**
	 * Asks the content resolver for the display name when the scheme is "content". Otherwise, or
	 * when that gives null, it keeps the last path segment, e.g. "/docs/a.txt" gives "a.txt".
	 */
	public String getFileName(Context context, Uri uri)
	{
	    String result = null;
	    if (uri.getScheme().equals("content"))
	    {
	        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
	        try
	        {
	            if (cursor != null && cursor.moveToFirst())
	            {
	                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
	                result = cursor.getString(index);
	            }
	        }
	        finally
	        {
	            if (cursor != null)
	            {
	                cursor.close();
	            }
	        }
	    }
	    if (result == null)
	    {
	        result = uri.getPath();
	        int cut = result.lastIndexOf('/');
	        if (cut != -1)
	        {
	            result = result.substring(cut + 1);
	        }
	    }
	    return result;
	}
	public boolean moveAfterExport(Activity activity, boolean bKeepFolder)
	{
		if (_folderToMoveAfter == null || !_folderToMoveAfter.exists())
		{
			return false;
		}
		
		File[] files = _folderToMoveAfter.listFiles();
		
		if (files == null || files.length == 0)
		{
			return false;
		}
		
		int filesCount = files.length;

		if (filesCount == 0)
		{
			return false;
		}
		// several files are packed into a single zip before copying
		if (filesCount > 1)
		{
			// zip() replaces the files with one zip archive, so the folder is listed again.
			zip();
			files = _folderToMoveAfter.listFiles();
		}
		
		if (files.length == 0)
		{
			return false;
		}
		
		// Either the only file or the new zip is the one copied to the Uri.
		File srcFile = files[0];

		boolean bRet = false;
		InputStream fis = null;
		OutputStream fos = null;
		try
        {

            fis = FileFunctions.newFileInputStream(srcFile);
            if(activity!=null)
            	fos = activity.getContentResolver().openOutputStream(_uriToMoveAfter, "w");
            bRet = FileFunctions.copyFile2(fis,fos);
            
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
    		if (fis != null)
    		{
    			try
    			{
    				fis.close();
    			}
    			catch (IOException e)
    			{
    			}
    		}
    		
    		if (fos != null)
    		{
    		    try
    			{
    		    	fos.close();
    			}
    		    catch (IOException e)
    			{
    			}
    		}
        }
		// The folder is removed only when the copy succeeded and the caller does not keep it. True
		// is returned even if the copy failed, once a source file was found.
		if(bRet&&!bKeepFolder)
		{
	        try
			{
				FileFunctions.deleteFolder(_folderToMoveAfter);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return true;
	}
	public String setUriForMoveAfterExport(Context context, Uri uri)
	{
		if (uri == null)
		{
			_uriToMoveAfter = null;
			_folderToMoveAfter = null;
			return null;
		}
		
		// Any earlier folder or file with this name is removed so staging starts empty. If it
		// still exists afterwards, null is returned.
		File exportFolder = new File(FileFunctions.getJavadFolderInternal(), "export");
		
		if (exportFolder.exists() && exportFolder.isDirectory())
		{
			try
			{
				FileFunctions.deleteFolder(exportFolder);
			}
			catch (IOException e)
			{
			}
		}
		
		if (exportFolder.exists() && exportFolder.isFile())
		{
			exportFolder.delete();
		}
		
		if (exportFolder.exists())
		{
			return null;
		}
		
		exportFolder.mkdir();
		
		if (!exportFolder.exists())
		{
			return null;
		}
		
		// Only the last name part is kept. The canonical check then rejects names such as ".."
		// whose resolved parent is not the export folder.
		String fileName = new File(getFileName(context, uri)).getName();
		File myTempFile = new File(exportFolder, fileName);
		try
		{
			File parent = myTempFile.getCanonicalFile().getParentFile();
			if (parent == null || !parent.equals(exportFolder.getCanonicalFile()))
			{
				return null;
			}
		}
		catch (IOException e)
		{
			return null;
		}
		// The fields are set only after every check passes. A null Uri clears them instead.
		_tempFileName = myTempFile.getPath();
		_uriToMoveAfter = uri;
		_folderToMoveAfter = exportFolder;
		return _tempFileName;
	}
	public boolean zip()
	{
		if (_folderToMoveAfter == null || !_folderToMoveAfter.exists())
		{
			return false;
		}
		
		File folderToZip = _folderToMoveAfter;
		
		File[] files = folderToZip.listFiles();
		
		if (files.length == 0)
		{
			return false;
		}
		
		// The zip takes its name from the first listed file, e.g. "report.csv" gives "report.zip".
		// ".cfg" keeps its whole name, since the dot is at index 0.
		String fileName = files[0].getName();
		
		int positionOfDot = fileName.lastIndexOf(".");
		
		if (positionOfDot > 0)
		{
			fileName = fileName.substring(0, positionOfDot);
		}
		
		File zipedFile = new File(_folderToMoveAfter, fileName + ".zip");
		
		ZipFunctions.createZipWithFiles(zipedFile, files);
		
		// The originals are deleted so that only the zip is left for the copy.
		for (File fileToDelete : files)
		{
			fileToDelete.delete();
		}
		
		return true;
	}
}
