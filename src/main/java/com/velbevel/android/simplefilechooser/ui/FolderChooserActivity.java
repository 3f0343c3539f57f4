/*
 * Shows the subfolders of one folder as a list so the user can walk the folder tree, and in save
 * mode returns the folder being shown. onCreate reads the intent extras into fields and calls
 * fill, which rebuilds the list adapter. List clicks and the Back key replace currentFolder and
 * call fill again. In save mode onResume adds an OK button and a path label at the bottom of the
 * content frame. The button's handler returns currentFolder as "FILE_SELECTED" and, when a
 * preference key was passed, stores the same path under that key in the default shared
 * preferences.
 */
package com.velbevel.android.simplefilechooser.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.internationalization.T;
import com.velbevel.android.simplefilechooser.FileInfo;
import com.velbevel.android.simplefilechooser.R;
import com.velbevel.android.simplefilechooser.adapters.FileArrayAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderChooserActivity extends ListActivity {

    public T _internationalization = null;
    /**
     * Returns text unchanged until onCreate has set _internationalization, or when
     * T.checkIsNonEnglish() is false. Otherwise the text goes to _internationalization.__ together
     * with this class's package name. Used for the OK button label.
     */
    public String __(String text) {
        if (_internationalization == null)
            return text;

        if (!T.checkIsNonEnglish())
            return text;

        // package name
        String packageName = getClass().getPackage().getName();
        return _internationalization.__(text, packageName);
    }
    
    /**
     * Folder currently listed; it is replaced on every navigation step and returned as the result
     * when OK is pressed.
     */
    public File currentFolder;
    /**
     * Entries from the "EXTENSIONS" extra, or null when none were passed. The filter lowercases
     * each file ending before the lookup, so only entries written in lowercase with the leading
     * dot, such as ".pdf", can match.
     */
    public ArrayList extensions;
    public String preferencePath;
    /**
     * Path label. Only onResume creates it, and only in save mode, so fill skips it while it is
     * null.
     */
    public TextView textFolder;
    public FileFilter fileFilter;
    public boolean saveMode = false;
    public boolean fileSharing = true;
    public FileArrayAdapter fileArrayListAdapter;
    public File fileSelected;
    public Button okBtn;

    /**
     * Lists f through FileFunctions, using fileFilter when one was built, keeps only non-hidden
     * directories, sorts them and installs a new adapter, so the earlier adapter and its items are
     * dropped.
     */
    public final void fill(File f) {
        File[] directoryFileList;
        if (fileFilter != null)
            directoryFileList = FileFunctions.listFiles(
                f, fileFilter);
        else
            directoryFileList = FileFunctions.listFiles(f);
        // The title shows only the last name segment; the label gets the full absolute path.
        this.setTitle(getString(R.string.current_dir) + ": " + f.getName());
        if (textFolder != null)
            textFolder.setText(getString(R.string.current_dir) + "\n" + f.getAbsolutePath());
        List<FileInfo> dir = new ArrayList<FileInfo>();
        // Any exception while iterating is printed, and the list keeps the folders added before
        // it, so the screen still updates.
        try {
            for (File file : directoryFileList)
                if (file.isDirectory() && !file.isHidden()) {
                    dir.add(new FileInfo(file.getName(), "Folder", file.getAbsolutePath(),
                        true, false));
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sorted before the parent entry is inserted, so ".." always ends up at position 0.
        Collections.sort(dir);

        // No ".." entry is added at the top. The check compares only the folder's last name
        // segment with that of the external storage directory, and a parentless folder such as the
        // filesystem root is also skipped.
        if (!f.getName().equalsIgnoreCase(Environment.getExternalStorageDirectory()
            .getName())) {
            if (f.getParentFile() != null)
                dir.add(0, new FileInfo("..", "ParentDirectory", f.getParent(), false, true));
        }
        fileArrayListAdapter = new FileArrayAdapter(FolderChooserActivity.this, R.layout.file_row, dir);

        this.setListAdapter(fileArrayListAdapter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (_internationalization == null)
            _internationalization = new T(getPackageName());

        // check if save mode
        if (getIntent().hasExtra("SaveDialog"))
            saveMode = true;

        // extension filter
        {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
                if (extras.getStringArrayList("EXTENSIONS") != null) {
                    extensions = extras.getStringArrayList("EXTENSIONS");
                    fileFilter = new FileFilter() {

                        @Override
                        public boolean accept(File pathname) {
                            if (pathname.isDirectory()) {
                                return true;
                            } else if (pathname.getName().contains(".")) {
                                String fileEnding = pathname
                                    .getName()
                                    .toLowerCase()
                                    .substring(pathname.getName().lastIndexOf("."));
                                if (extensions.contains(fileEnding)) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    };
                }
        }


        //Initial folder
        if (getIntent().hasExtra("InitialFolder")) {
            String fileSTR = getIntent().getStringExtra(
                "InitialFolder");
            currentFolder = new File(fileSTR);
        } else
            currentFolder = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath());

        if (getIntent().hasExtra("PreferencePath"))
            preferencePath = getIntent().getStringExtra("PreferencePath");
        else
            preferencePath = "";

        if (getIntent().hasExtra("FileSharing"))
            fileSharing = getIntent().getBooleanExtra("FileSharing", false);

        fill(currentFolder);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back climbs one folder and relists it until the storage-root name or a parentless folder
        // is reached, then finishes with RESULT_CANCELED. In both cases false is returned, so the
        // event is reported as not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!currentFolder.getName().equals(
                Environment.getExternalStorageDirectory().getName())
                && currentFolder.getParentFile() != null) {
                //This is subfolder
                currentFolder = currentFolder.getParentFile();
                fill(currentFolder);
            } else {
                //This is root folder
                Log.i("FILE CHOOSER", "canceled");
                setResult(RESULT_CANCELED);
                finish();
            }
            return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Items come from the adapter built by the latest fill, so position indexes the list
        // including the ".." entry at 0.
        FileInfo o = fileArrayListAdapter.getItem(position);
        //Open folder
        if (o.isFolder() || o.isParent()) {
            currentFolder = new File(o.getPath());
            fill(currentFolder);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //Create OK button properly
        if (saveMode) {
            // The activity's content frame. The list content is its first child, and the button
            // and label added below are appended after it.
            ViewGroup vg = (FrameLayout) findViewById(android.R.id.content);

            // onResume runs on every resume, so the button and label from an earlier pass are
            // removed first. Without that, each resume would stack another copy.
            if (okBtn != null) {
                ViewManager parent = (ViewManager) okBtn.getParent();
                parent.removeView(okBtn);
            }

            okBtn = new Button(this);
            okBtn.setText(__("OK"));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            vg.addView(okBtn,lp);

            // currentFolder is read at click time, so the result is the folder shown when OK is
            // pressed, not the folder shown at resume. The result is set before finish so the
            // caller receives it.
            okBtn.setOnClickListener(new Button.OnClickListener(){
                @Override
                public void onClick(View v) {
                    //Set up the return Intent
                    Intent intent = new Intent();

                    //Put the result into the intent
                    intent.putExtra("FILE_SELECTED",
                        currentFolder.getAbsolutePath());

                    //Set result and finish
                    FolderChooserActivity.this.setResult(RESULT_OK, intent);

                    // put preference
                    if (!preferencePath.equals("")) {
                        // commit writes synchronously, so the path is stored before the activity
                        // finishes.
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                                FolderChooserActivity.this);
                        preferences.edit()
                            .putString(preferencePath, currentFolder.getAbsolutePath())
                            .commit();
                    }

                    Log.i("FILE CHOOSER","result ok");
                    finish();
                }
            });
            okBtn.setEnabled(true);

            // Set margins to avoid overlapping by okBtn
            ViewGroup.MarginLayoutParams lpText = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            if (textFolder != null) {
                ViewManager parent = (ViewManager) textFolder.getParent();
                parent.removeView(textFolder);
            }

            // add text view for showing the current folder
            textFolder = new TextView(this);
            textFolder.setText(currentFolder.getAbsolutePath());
            vg.addView(textFolder, lpText);
            // measure(0, 0) passes unspecified size specs, so getMeasuredHeight gives the view's
            // natural height before any layout pass.
            textFolder.measure(0, 0);

            // margins for the OK button
            ViewGroup.MarginLayoutParams lpOk =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

            okBtn.measure(0,0);
            // Bottom margins are derived from the measured heights. With a 40 px label and a 120
            // px button, the label gets a 40 px margin and the content child gets 160 px.
            lpText.setMargins(0, 0, 0, textFolder.getMeasuredHeight());
            lpOk.setMargins(0, 0, 0, okBtn.getMeasuredHeight() +
                    textFolder.getMeasuredHeight());

            ViewGroup.MarginLayoutParams lpContent = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
            lpContent.setMargins(0, 0, 0, okBtn.getMeasuredHeight() +
                    textFolder.getMeasuredHeight());

            int contentIndex = 0;
            // Index 0 is the view that was in the frame before this method appended the button and
            // label.
            View contentView = vg.getChildAt(contentIndex);

            contentView.setLayoutParams(lpContent);
        }

    }

}
