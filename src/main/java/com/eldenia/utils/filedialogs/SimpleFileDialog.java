/*
 * Builds an AlertDialog for the folder in _dir and builds it again after each move. A tap on a
 * folder or ".." replaces _dir, dismisses the dialog and calls chooseFile_or_Dir again. The only
 * state kept between rebuilds is _dir and _fileName. listNames supplies the rows. A path reaches
 * the listener through the OK button, or by tapping a file in open mode.
 */
package com.eldenia.utils.filedialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldenia.utils.FileFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog to choose a folder ("FolderChoose"), an existing file ("FileOpen") or a folder and a
 * new file name ("FileSave", preset by Default_File_Name). A tap on a folder opens it, ".." goes
 * up; OK reports the current folder (with the typed name for FileSave) to the listener.
 */
public class SimpleFileDialog
{
	public interface SimpleFileDialogListener
	{
		public void onChosenDir(String chosenDir);
	}

	public static final String PARENT_DIR = "..";
	public String Default_File_Name = "default.txt";
	public Context _context;
	public String _selectType;
	public File _dir;
	public SimpleFileDialogListener _listener;
	public String _fileName = null;

	public SimpleFileDialog(Context context, String fileSelectType, String startPath, SimpleFileDialogListener listener)
	{
		_context = context;
		_selectType = fileSelectType;
		_dir = new File(startPath);
		_listener = listener;
	}
	//--------------------------------------------------------------------------
	public boolean isFolderChoose()
	{
		return "FolderChoose".equals(_selectType);
	}
	//--------------------------------------------------------------------------
	public boolean isFileSave()
	{
		return "FileSave".equals(_selectType);
	}
	//--------------------------------------------------------------------------
	public void chooseFile_or_Dir()
	{
		// _fileName is null only before the first show, so later rebuilds keep the typed or picked
		// name. getName drops any folder part of Default_File_Name, so "out/a.txt" gives "a.txt".
		if (_fileName == null)
			_fileName = isFolderChoose() ? "" : new File(Default_File_Name).getName();
		// A start path that is a file, or that does not exist, falls back to its parent, or to "/"
		// when it has none, so that a folder is always listed.
		if (!_dir.isDirectory())
			_dir = _dir.getParentFile() != null ? _dir.getParentFile() : new File("/");

		final List<String> names = listNames();
		LinearLayout layout = new LinearLayout(_context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(_context);
		title.setText(_dir.getPath());
		layout.addView(title);
		final EditText nameEdit = new EditText(_context);
		if (isFileSave()) {
			nameEdit.setText(_fileName);
			layout.addView(nameEdit);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setCustomTitle(layout);
		builder.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saves the typed name before the dialog closes, so the rebuilt dialog shows it
				// again.
				if (isFileSave()) _fileName = nameEdit.getText().toString();
				String name = names.get(which);
				File chosen = name.equals(PARENT_DIR) ? _dir.getParentFile() : new File(_dir, name);
				dialog.dismiss();
				if (chosen != null && chosen.isDirectory()) {
					_dir = chosen;
					// Each step into a folder shows a fresh dialog; nothing carries over but _dir
					// and _fileName.
					chooseFile_or_Dir();
				} else if (chosen != null) {
					if (isFileSave()) {
						// In save mode a tapped file only fills in the name field, so the user
						// still confirms with OK.
						_fileName = chosen.getName();
						chooseFile_or_Dir();
					} else if (_listener != null) {
						// FolderChoose lists no files, so a file tap only returns a path directly
						// in FileOpen.
						_listener.onChosenDir(chosen.getPath());
					}
				}
			}
		});
		// FileOpen gets no OK button, so a file comes back only by tapping it.
		if (isFolderChoose() || isFileSave()) {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (_listener == null) return;
					if (isFileSave()) {
						String name = nameEdit.getText().toString();
						// An empty name reports nothing, but the dialog still closes because
						// AlertDialog buttons dismiss it.
						if (name.length() == 0) return;
						_listener.onChosenDir(new File(_dir, name).getPath());
					} else {
						_listener.onChosenDir(_dir.getPath());
					}
				}
			});
		}
		// Cancel just closes the dialog; the listener is not told.
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
	//--------------------------------------------------------------------------
	/** @return "..", then the folders, then (except for FolderChoose) the files, each sorted */
	public List<String> listNames()
	{
		List<String> names = new ArrayList<String>();
		// ".." is listed only when _dir has a parent, so at "/" no row leads to a null folder.
		if (_dir.getParentFile() != null) names.add(PARENT_DIR);
		File[] files = FileFunctions.listFiles(_dir);
		// When FileFunctions.listFiles gives null, the list holds at most "..".
		if (files == null) return names;
		// The array is sorted once, then two passes put the folders before the files, each group
		// keeping that order and skipping hidden entries.
		Arrays.sort(files);
		for (File f : files) if (f.isDirectory() && !f.isHidden()) names.add(f.getName());
		if (!isFolderChoose())
			for (File f : files) if (!f.isDirectory() && !f.isHidden()) names.add(f.getName());
		return names;
	}
}
