package com.eldenia.utils.filedialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.util.ArrayList;

/**
 * File picker screen. Extras: START_PATH (folder to open), FORMAT_FILTER (extensions without the
 * dot, e.g. {"bin"}), SELECTION_MODE (0 create: the user may type a new name, preset by the
 * "filename.txt" extra; 1 open an existing file), CAN_SELECT_DIR (folders are never returned).
 * The chosen path comes back in RESULT_PATH. The list itself is FileChooserActivity's.
 */
public class FileDialog2 extends Activity
{
	public static final String START_PATH = "START_PATH";
	public static final String FORMAT_FILTER = "FORMAT_FILTER";
	public static final String SELECTION_MODE = "SELECTION_MODE";
	public static final String CAN_SELECT_DIR = "CAN_SELECT_DIR";
	public static final String RESULT_PATH = "RESULT_PATH";
	public static final int MODE_CREATE = 0;
	public static final int MODE_OPEN = 1;
	public static final int REQUEST_CHOOSE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			return; // the chooser is already open

		Intent in = getIntent();
		Intent chooser = new Intent(this, FileChooserActivity.class);
		if (in.hasExtra(START_PATH))
			chooser.putExtra("InitialFolder", in.getStringExtra(START_PATH));
		String[] formats = in.getStringArrayExtra(FORMAT_FILTER);
		if (formats != null && formats.length > 0) {
			ArrayList<String> extensions = new ArrayList<String>();
			for (String f : formats)
				extensions.add("." + f.toLowerCase());
			chooser.putStringArrayListExtra("EXTENSIONS", extensions);
		}
		if (in.getIntExtra(SELECTION_MODE, MODE_CREATE) == MODE_CREATE) {
			chooser.putExtra("SaveDialog", true);
			if (in.hasExtra("filename.txt"))
				chooser.putExtra("PreferredFileName", in.getStringExtra("filename.txt"));
		}
		startActivityForResult(chooser, REQUEST_CHOOSE);
	}

	//--------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CHOOSE)
			return;
		String path = data != null ? data.getStringExtra("FILE_SELECTED") : null;
		if (resultCode == RESULT_OK && path != null) {
			Intent result = new Intent();
			result.putExtra(RESULT_PATH, path);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
