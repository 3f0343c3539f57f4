/*
 * Lets the user browse folders in an AlertDialog list and pick one file. showDialog builds the
 * list from listNames for _currentPath. A tap on a folder moves _currentPath there and reopens the
 * dialog, while a tap on a file dismisses it and passes that file to each registered listener. The
 * suffix from setFileEndsWith filters files only, never folders.
 */
package com.eldenia.utils.filedialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.eldenia.utils.FileFunctions;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog to pick one file: a tap on a folder opens it ("..", at the top, goes up), a tap on a
 * file picks it and tells the listeners. setFileEndsWith limits the files shown.
 */
public class FileDialog
{
	public interface FileSelectedListener
	{
		void fileSelected(File file);
	}

	public static final String PARENT_DIR = "..";
	public Activity _activity;
	public File _currentPath;
	public String _fileEndsWith = null;
	public List<FileSelectedListener> _listeners = new ArrayList<FileSelectedListener>();

	public FileDialog(Activity activity, File path)
	{
		_activity = activity;
		_currentPath = path;
	}
	//--------------------------------------------------------------------------
	public void setFileEndsWith(String fileEndsWith)
	{
		// Stored lowercased because listNames lowercases each file name before matching, so the
		// match ignores case; null turns the filter off.
		_fileEndsWith = fileEndsWith != null ? fileEndsWith.toLowerCase() : null;
	}
	//--------------------------------------------------------------------------
	public void addFileListener(FileSelectedListener listener)
	{
		_listeners.add(listener);
	}
	//--------------------------------------------------------------------------
	public void showDialog()
	{
		final List<String> names = listNames(_currentPath);
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		// With no path the title is empty and listNames returns an empty list.
		builder.setTitle(_currentPath != null ? _currentPath.getPath() : "");
		builder.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = names.get(which);
				File chosen = name.equals(PARENT_DIR) ? _currentPath.getParentFile() : new File(_currentPath, name);
				// Only the ".." branch can yield null, when the current folder has no parent.
				if (chosen == null)
					return;
				if (chosen.isDirectory()) {
					// _currentPath keeps the new folder, so a later showDialog call opens there
					// too.
					_currentPath = chosen;
					dialog.dismiss();
					showDialog();
				} else {
					dialog.dismiss();
					// Listeners are called in the order they were added, after the dialog is gone.
					for (FileSelectedListener l : _listeners)
						l.fileSelected(chosen);
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
	//--------------------------------------------------------------------------
	/** @return ".." (when there is a parent), then the folders, then the files shown, each sorted */
	public List<String> listNames(File path)
	{
		List<String> names = new ArrayList<String>();
		if (path == null) return names;
		if (path.getParentFile() != null) names.add(PARENT_DIR);
		File[] files = FileFunctions.listFiles(path, new FileFilter() {
			@Override
			public boolean accept(File f) {
				if (f.isHidden()) return false;
				// Folders always pass so the user can keep navigating; with the filter ".gpx",
				// "Track.GPX" passes because its name is lowercased first.
				return f.isDirectory() || _fileEndsWith == null || f.getName().toLowerCase().endsWith(_fileEndsWith);
			}
		});
		// On a null result the list holds only "..", if it was added.
		if (files == null) return names;
		// File.compareTo orders by path name, so folders and files each come out sorted.
		Arrays.sort(files);
		for (File f : files) if (f.isDirectory()) names.add(f.getName());
		for (File f : files) if (!f.isDirectory()) names.add(f.getName());
		return names;
	}
}
