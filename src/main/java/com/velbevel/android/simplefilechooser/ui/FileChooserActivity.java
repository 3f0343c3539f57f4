/*
 * Shows a browsable list of folders and files and returns the path the user picks: an existing
 * file, or in save mode a name typed for the current folder. onCreate reads the intent extras
 * (extension filter, start folder, preferred name, preference key, checkbox switches) and calls
 * fill, which rebuilds the list adapter for currentFolder. List clicks and the back key change
 * currentFolder and call fill again. In save mode onResume lays a name field, OK and Cancel
 * buttons and optional checkboxes over the list. The path goes out as the activity result under
 * FILE_SELECTED and through the static callback set with setCompletion, which is cleared after use
 * and in finish.
 */
package com.velbevel.android.simplefilechooser.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.internationalization.T;
import com.velbevel.android.simplefilechooser.FileInfo;
import com.velbevel.android.simplefilechooser.R;
import com.velbevel.android.simplefilechooser.adapters.FileArrayAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class implements Activity which display a File Chooser.
 * In save mode the user can type a file name, otherwise an existing
 * file is chosen; the result is reported through the
 * ChooserRunnable interface and the activity result.
 */
public class FileChooserActivity extends ListActivity
{

	/**
	 * Folder now listed; onCreate sets it, and list clicks and the back key replace it before
	 * calling fill.
	 */
	public File currentFolder;
	// File filter by extensions, given in the "EXTENSIONS" extra
	// (e.g. ".txt").
	public FileFilter fileFilter;
	/**
	 * Raw list from the "EXTENSIONS" extra; the filter matches each entry against the lowercased
	 * suffix from the last dot, and entry 0 is the default extension for new names.
	 */
	public ArrayList extensions;
	/**
	 * Static, so one callback is shared by every instance; it has to be set before the activity
	 * starts and is nulled after one use or on finish.
	 */
	public static ChooserRunnable _completionRunnable;
	public File fileSelected;
	/**
	 * Turned on by the mere presence of the "SaveDialog" extra, whatever its value.
	 */
	public boolean saveMode = false;
	/**
	 * Name being typed in save mode; filled from the text field and from clicked file names.
	 */
	public String fileName = "";
	public EditText etFileName;
	public Button okBtn;
	public Button cancelBtn;
	/**
	 * Suggested save name; onCreate rewrites it to a name not yet taken in the start folder, and
	 * the OK button falls back to it when the field is empty.
	 */
	public String prefferedFileName = "";
	public FileArrayAdapter fileArrayListAdapter;
	/**
	 * Together with sendToTS, picks which checkboxes onResume adds: both flags give two boxes,
	 * fileSharing alone gives one, otherwise none.
	 */
	public boolean fileSharing = true;
	public CheckBox cBox;
	public CheckBox cBox2;
	public boolean sendToTS = false;
	/**
	 * Shared-preferences key under which the saved path is stored; the empty string means nothing
	 * is stored.
	 */
	public String preferencePath;

	/**
	 * Set completion callback.
	 *
	 * @param runnable the runnable
	 */
	public static void setCompletion(ChooserRunnable runnable) {
		// Replaces any callback set earlier; the latest call wins.
		_completionRunnable = runnable;
	}

	public T _internationalization;

	/**
	 * Translate.
	 *
	 * @param original Original cannot be null!
	 * @return the string
	 */
	public String __(String original) {
		// With no translator, or when T reports English, the text is returned unchanged.
		if (_internationalization == null)
			return original;
		if (!T.checkIsNonEnglish())
			return original;

		// The lookup is keyed by this class's package name as well as the text.
		String packageName = getClass().getPackage().getName();
		return _internationalization.__(original, packageName);
	}

	/**
	 * Lists the given folder: folders first, then files, with a
	 * parent entry when going up is possible.
	 *
	 * @param path the folder to show
	 */
	public final void fill(File path)
	{

		File[] dirs;
		if (fileFilter != null)
		{
			// Directories always pass the extension filter, so navigation still works when a
			// filter is set.
			dirs = FileFunctions.listFiles(path, fileFilter);
		} else
		{
			dirs = FileFunctions.listFiles(path);
		}

		setTitle(getString(R.string.current_dir) + ": " + path.getName());
		List<FileInfo> dir = new ArrayList<FileInfo>();
		List<FileInfo> fls = new ArrayList<FileInfo>();
		try
		{
			// Hidden entries are skipped; the rest are split into folders and files so each group
			// can be sorted on its own.
			for (File file : dirs)
			{
				if (file.isDirectory() && !file.isHidden())
					dir.add(new FileInfo(file.getName(), "Folder", file
							.getAbsolutePath(), true, false));
				else if (!file.isHidden())
					fls.add(new FileInfo(file.getName(), getString(R.string.file_size)
							+ ": " + file.length(), file.getAbsolutePath(), false, false));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Sorted with FileInfo's own ordering; folders are then placed before files.
		Collections.sort(dir);
		Collections.sort(fls);
		dir.addAll(fls);
		// The ".." entry goes to the top unless the folder's name equals the external storage
		// directory's name (case ignored) or there is no parent, so browsing stops at the storage
		// root by name.
		if (!path.getName().equalsIgnoreCase(
				Environment.getExternalStorageDirectory().getName()))
			if (path.getParentFile() != null)
				dir.add(0, new FileInfo("..", "ParentDirectory", path
					.getParent(), false, true));

		// A fresh adapter per fill; onListItemClick reads entries back through this field by
		// position.
		fileArrayListAdapter = new FileArrayAdapter(
				FileChooserActivity.this, R.layout.file_row, dir);
		this.setListAdapter(fileArrayListAdapter);
	}


	@Override
	public void finish() {
		// Cleared here so a later chooser cannot fire a callback left from this one.
		_completionRunnable = null;
		super.finish();
	}

	public void hideSoftKeyboard() {
	    // Only acts when some view has focus, since its window token is needed to hide the
	    // keyboard.
	    if ( this.getCurrentFocus() !=null )
         ( (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE ) ).
          hideSoftInputFromWindow(this.getCurrentFocus().
            getWindowToken(), 0 );
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The theme is chosen at run time from ThemeUtils.
		setTheme(ThemeUtils.isBlackTheme() ? R.style.AppTheme_Dark2 : R.style.AppTheme);

		if (this._internationalization == null)
			this._internationalization = new T(this.getPackageName());

		if (getIntent().hasExtra("SaveDialog"))
			saveMode = true;

		Bundle b = getIntent().getExtras();
		// The filter is only built when the extra holds a list; with none, fill lists everything.
		if (b != null && b.getStringArrayList("EXTENSIONS") != null)
		{
			extensions = b.getStringArrayList("EXTENSIONS");
			fileFilter = new FileFilter()
			{
				public boolean accept(File file)
				{
					// Matches by the text from the last dot, lowercased: "Notes.TXT" gives ".txt",
					// which passes if ".txt" is in the list; names without a dot never pass.
					return file
							.isDirectory()
							|| (file.getName().contains(".") && extensions
									.contains(file.getName().toLowerCase()
											.substring(
													file.getName().lastIndexOf(
															"."))));
				}
			};
		}

		if (getIntent().hasExtra("InitialFolder"))
		{
			String folder = getIntent().getStringExtra("InitialFolder");
			currentFolder = new File(folder);

		} else
			currentFolder = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		
		if (getIntent().hasExtra("PreferencePath"))
		{
			preferencePath = getIntent().getStringExtra("PreferencePath");
		} else
			preferencePath = "";

		if (getIntent().hasExtra("PreferredFileName"))
		{
			prefferedFileName = getIntent()
					.getStringExtra("PreferredFileName");

			if (prefferedFileName.length() > 0)
			{

				// The candidate path is built from currentFolder, so "InitialFolder" must be read
				// before this point.
				String file = currentFolder + "/" + prefferedFileName;

				String extn;
				if (extensions != null && extensions.size() > 0)
				{
					extn = (String) extensions.get(0);
				} else
				{
					extn = ".txt";
				}

				// find a name that is not taken yet: name, name_1, name_2, ...
				File fn = new File(file + extn);
				// Counts tries: with name "report" and extension ".txt", report.txt is tried
				// first, then report_1.txt, report_2.txt and so on until one does not exist.
				int cnt = 0;
				while (fn.exists())
				{
					file = String.format("%s_%d%s", String.format("%s/%s",
							currentFolder, prefferedFileName), ++cnt, extn);
					fn = new File(file);
				}
				// Only the bare file name is kept, e.g. "report_1.txt", not the folder path.
				file = fn.getName();
				prefferedFileName = file;
			}
		} else
		{
			prefferedFileName = "";
		}

		if (getIntent().hasExtra("FileSharing"))
		{
			fileSharing = getIntent().getBooleanExtra("FileSharing", false);
		}

		if (getIntent().hasExtra("SendToTS"))
		{
			sendToTS = getIntent().getBooleanExtra("SendToTS", false);
		}
		
		// Runs last, after the filter and start folder are known.
		fill(currentFolder);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back moves up one folder unless the current name matches the storage root's name or
			// there is no parent, in which case the chooser is cancelled.
			if (!currentFolder.getName().equals(
					Environment.getExternalStorageDirectory().getName())
					&& currentFolder.getParentFile() != null)
			{
				currentFolder = currentFolder.getParentFile();
				fill(currentFolder);
			} else
			{
				Log.i("FILE CHOOSER", "canceled");
				setResult(Activity.RESULT_CANCELED);
				_completionRunnable = null;
				finish();
			}
			// Returning false after handling keeps the default back handling from also closing the
			// activity.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id)
	{
		super.onListItemClick(listView, view, position, id);
		FileInfo selected = fileArrayListAdapter.getItem(position);
		// Folder and ".." rows both carry the target path, so either one just navigates.
		if (selected.isFolder() || selected.isParent())
		{
			currentFolder = new File(selected.getPath());
			fill(currentFolder);
		} else
		{
			// send file to activity
			if (saveMode)
			{
				// In save mode a tap on a file only copies its name into the field; the user still
				// has to press OK.
				fileName = selected.getName();
				if (etFileName != null)
				{
					etFileName.setText(fileName);
				}
				if (fileName.length() > 0)
				{
					okBtn.setEnabled(true);
				}
			} else
			{
				fileSelected = new File(selected.getPath());
				Intent intent = new Intent();
				intent.putExtra("FILE_SELECTED", fileSelected.getAbsolutePath());

				Log.i("FILE CHOOSER", "result ok");

				// cBox is only created by onResume in save mode, so this stays false unless such a
				// box exists.
				boolean checked = false;
				if (cBox != null) {
					checked = cBox.isChecked();
				}

				if (_completionRunnable != null) {
					_completionRunnable.chooseFile(fileSelected.getAbsolutePath(), checked);
				}
				// Cleared after the call so the callback fires once per selection.
				_completionRunnable = null;
				
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (saveMode)
		{
			// The extra views are added straight to the content frame, on top of the list, on
			// every resume.
			FrameLayout fl = (FrameLayout) findViewById(android.R.id.content);

			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			FrameLayout.LayoutParams flLayout1 = new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM);

			fl.addView(ll, flLayout1);

			// Widgets from an earlier resume are detached from their old parent before new ones
			// are made.
			if (okBtn != null)
				((ViewManager) okBtn.getParent()).removeView(okBtn);
			if (cancelBtn != null)
				((ViewManager) cancelBtn.getParent()).removeView(cancelBtn);

			cancelBtn = new Button(this);
			cancelBtn.setText(__("Cancel"));
			cancelBtn.setTextColor(ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK);
			LinearLayout.LayoutParams lLayout1 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 80.0f);
			ll.addView(cancelBtn, lLayout1);
			cancelBtn.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					finish();
				}
			});

			okBtn = new Button(this);
			okBtn.setText(__("OK"));
			okBtn.setTextColor(ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK);
			lLayout1 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 80.0f);
			ll.addView(okBtn, lLayout1);
			okBtn.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// An empty field falls back to the suggested name from onCreate.
					if (fileName.equals("") && prefferedFileName.length() > 0) {
					  fileName = prefferedFileName;
					}
					
					hideSoftKeyboard();
					
          if (!fileName.equals(""))
          {
            // A name with no dot gets the first listed extension, or ".txt": "notes" becomes
            // "notes.txt".
            if (!fileName.contains("."))
            {
              String extn = ".txt";
              if (extensions != null && extensions.size() > 0)
              {
                extn = (String) extensions.get(0);
              }
              fileName += extn;
            }

            final File f = new File(currentFolder, fileName);
            // An existing file needs confirmation; Cancel in the dialog does nothing and leaves
            // the chooser open.
            if (f.exists())
            {
              AlertDialog.Builder builder = new AlertDialog.Builder(
                  FileChooserActivity.this);
              builder.setTitle(__("File Already Exists!"));
              builder.setMessage(__("Do You Want To Replace This File?"));
              builder.setPositiveButton(__("Replace"),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      Intent data = new Intent();
                      data.putExtra("FILE_SELECTED", f.getAbsolutePath());
                      boolean checked = false;
                      if (cBox != null) {
                        data.putExtra("FILE_SHARING", cBox.isChecked());
                        checked = cBox.isChecked();
                      }
                      if (cBox2 != null) {
                        data.putExtra("SEND_TO_TS", cBox2.isChecked());
                      }
                      setResult(Activity.RESULT_OK, data);
                      // fileSelected takes f only while still null, and that path is what is
                      // stored and passed to the callback.
                      if (fileSelected == null) {
                        fileSelected = f;
                      }
                      String selectedPath = fileSelected != null ? fileSelected.getAbsolutePath() : "";
                      // Stored with commit, so the preference is written before finish.
                      if (!preferencePath.equals("")) {
                        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString(preferencePath, selectedPath).commit();
                      }
                      Log.i("FILE CHOOSER", "result ok");
                      if (_completionRunnable != null && fileSelected != null) {
                        _completionRunnable.chooseFile(selectedPath, checked);
                        _completionRunnable = null;
                      }
                      finish();
                    }
                  });

              builder.setNegativeButton(__("Cancel"),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                  });

              builder.setCancelable(true);
              builder.show();

            } else {
              // Same result extras as the replace branch: FILE_SELECTED, plus FILE_SHARING and
              // SEND_TO_TS when those boxes exist.
              final Intent data = new Intent();
              data.putExtra("FILE_SELECTED", f.getAbsolutePath());
              boolean checked = false;
              if (cBox != null) {
                data.putExtra("FILE_SHARING", cBox.isChecked());
                checked = cBox.isChecked();
              }
              if (cBox2 != null) {
                data.putExtra("SEND_TO_TS", cBox2.isChecked());
              }
              if (fileSelected == null) {
                fileSelected = f;
              }
              setResult(Activity.RESULT_OK, data);

              if (!preferencePath.equals("")) {
                PreferenceManager.getDefaultSharedPreferences(FileChooserActivity.this).edit().putString(preferencePath, fileSelected.getAbsolutePath()).commit();
              }
              Log.i("FILE CHOOSER", "result ok");
              if (_completionRunnable != null) {
                _completionRunnable.chooseFile(fileSelected.getAbsolutePath(), checked);
                _completionRunnable = null;
              }
              finish();
            }
          }
        }
			});
			// OK starts enabled when either a typed or a suggested name is present.
			okBtn.setEnabled((fileName.length() > 0)
					|| (prefferedFileName.length() > 0));

			FrameLayout.LayoutParams flLayout = new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM);
			// Measuring with 0 specs (unspecified) yields the button's natural height before
			// layout, used for margins.
			okBtn.measure(0, 0);
			// The name field sits just above the button row.
			flLayout.setMargins(0, 0, 0, okBtn.getMeasuredHeight());

			if (etFileName != null)
				((ViewManager) etFileName.getParent()).removeView(etFileName);
			etFileName = new EditText(this);
			etFileName.setText(fileName);
			// A visible-password variation gives plain text entry without word suggestions.
			etFileName.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			etFileName.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count)
				{
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					fileName = s.toString();
					// OK follows the field: empty text disables it, even when a suggested name
					// exists.
					okBtn.setEnabled(s.length() > 0);
				}
			});
			fl.addView(etFileName, flLayout);

			Log.d("Height", String.valueOf(fl.getHeight()));

			etFileName.measure(0, 0);
			int height = etFileName.getMeasuredHeight();

			FrameLayout.LayoutParams cbLayout = new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.LEFT | Gravity.BOTTOM);
			FrameLayout.LayoutParams cb2Layout = new FrameLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.RIGHT | Gravity.BOTTOM);
			// Checkboxes sit above both the button row and the name field.
			cbLayout.setMargins(0, 0, 0, okBtn.getMeasuredHeight() + height);

			if (fileSharing && sendToTS) {
				if (cBox != null)
					((ViewManager) cBox.getParent()).removeView(cBox);
				cBox = new CheckBox(this);
				cBox.setText(__("Share file"));
				cBox.setChecked(true);
				fl.addView(cBox, cbLayout);
				cBox.measure(0, 0);

				if (cBox2 != null)
					((ViewManager) cBox2.getParent()).removeView(cBox2);
				cBox2 = new CheckBox(this);
				cBox2.setText(__("Send To TS"));
				cBox2.setChecked(true);
				fl.addView(cBox2, cb2Layout);
				cBox2.measure(0, 0);


				flLayout = new FrameLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

				flLayout.setMargins(0, 0, 0, okBtn.getMeasuredHeight()
						+ height + cBox.getMeasuredHeight()
						+ cBox2.getMeasuredHeight());
				// The first child of the content frame gets a bottom margin equal to the stacked
				// heights of buttons, field and boxes, so the bottom views do not cover it.
				fl.getChildAt(0).setLayoutParams(flLayout);

			} else if (fileSharing
					&& sendToTS == false) {

				if (cBox != null)
					((ViewManager) cBox.getParent()).removeView(cBox);
				cBox = new CheckBox(this);
				cBox.setText(__("Share file"));
				cBox.setChecked(true);
				fl.addView(cBox, cbLayout);
				cBox.measure(0, 0);

				flLayout = new FrameLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

				flLayout.setMargins(0, 0, 0,
						okBtn.getMeasuredHeight() + height
								+ cBox.getMeasuredHeight());
				// Same as above with a single checkbox.
				fl.getChildAt(0).setLayoutParams(flLayout);

			} else {
				flLayout = new FrameLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

				// No checkboxes: the margin covers only buttons and field.
				flLayout.setMargins(0, 0, 0, okBtn.getMeasuredHeight() + height);
				fl.getChildAt(0).setLayoutParams(flLayout);
			}

			etFileName.setHint("1234");
			// The suggested name is shown as the hint, so the empty field shows what OK will use.
			etFileName.setHint(prefferedFileName);
			etFileName.requestFocus();

			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(etFileName, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * The Interface ChooserRunnable.
	 */
	public interface ChooserRunnable
	{
		
		/**
		 * Choose file.
		 *
		 * @param fileName the file name
		 * @param shareFile the share file
		 */
		public void chooseFile(String fileName, boolean shareFile);
	}
}
