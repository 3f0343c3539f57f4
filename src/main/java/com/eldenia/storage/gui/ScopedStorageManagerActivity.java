/*
 * A two-pane file manager: the left pane browses the app's internal folder and the right pane
 * browses a shared folder the user picks through the Storage Access Framework. Each pane keeps a
 * current folder, a root it cannot leave and a list of FileInManager rows that carries the
 * selection state. scopedChanged and sharedChanged rebuild a pane from its current folder and
 * re-attach its listeners. Copy, move, delete, new-folder and wildcard-selection actions change
 * the selected rows, then refresh the affected pane. Copying runs on a worker thread and reports
 * to a progress dialog through runOnUiThread.
 */
package com.eldenia.storage.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ProgressListener;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Every DocumentFile field below is read and replaced on the UI thread, except that the copy
 * worker reads the list and destination it was given.
 */
public class ScopedStorageManagerActivity extends JavadActivity {

    /**
     * Upper bound of right-pane navigation; replaced together with _shared when a new tree is
     * picked in onActivityResult.
     */
    public DocumentFile _sharedRoot;
    /**
     * Folder currently shown in the right pane; null leaves the pane empty and its path label
     * blank.
     */
    public DocumentFile _shared;
    /**
     * Upper bound of left-pane navigation, so no back row is offered once _scoped equals it.
     */
    public DocumentFile _scopedRoot;
    public DocumentFile _scoped;
    /**
     * Rows of the right pane as FileInManager objects, in display order; index 0 is the back row
     * whenever _shared differs from _sharedRoot.
     */
    public List _sharedFiles;
    /**
     * Same layout as _sharedFiles, for the left pane; list positions match ListView positions.
     */
    public List _scopedFiles;
    /**
     * Non-null only while a progress dialog is showing; it is created and cleared only inside
     * runOnUiThread blocks.
     */
    public ProgressDialog _progressDialog = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The two-argument onCreate belongs to JavadActivity and receives this screen's layout.
        super.onCreate(savedInstanceState, R.layout.activity_scoped_storage_manager);

        // The left pane wraps a plain java.io.File folder, so its DocumentFile is file-backed
        // rather than tree-backed.
        _scopedRoot = DocumentFile.fromFile(FileFunctions.getJavadFolderInternal());
        _scoped = _scopedRoot;

        // Both right-pane fields start at the same DocumentFile, so the right pane opens at its
        // root without a back row.
        _shared = _sharedRoot = FileFunctions.getAppFolderUri();
   }

    @Override
    public void onResume() {
        // Listeners and both lists are rebuilt on every resume, so returning from the folder
        // picker or another screen shows current folder contents.
        super.onResume();

        ((Button) findViewById(R.id.buttonSelectRight)).setOnClickListener(new View.OnClickListener() {
            // The right pane's folder comes only from this picker; the result is handled in
            // onActivityResult.
            @Override
            public void onClick(View v) {
                // 768 is the request code for picking the shared folder
                triggerStorageAccessFramework(768);
            }
        });

        // The lists are filled before the action buttons are wired; each refresh also sets those
        // buttons' enabled state.
        scopedChanged();
        sharedChanged();

        ((ImageButton) findViewById(R.id.buttonNewFolderLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left-side buttons act on _scoped and _scopedFiles, and the copy and move
                // targets are the right pane's current folder.
                askAndCreateNewFolder(_scoped);
            }
        });
        ((ImageButton) findViewById(R.id.buttonDeleteLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedFiles(_scopedFiles, _scoped);
            }
        });
        ((ImageButton) findViewById(R.id.buttonCopyLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copy sends the left selection to _shared; the move variant below also deletes
                // each source after copying.
                copySelectedFiles(false, _scopedFiles, _shared);
            }
        });
        ((ImageButton) findViewById(R.id.buttonMoveLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copySelectedFiles(true, _scopedFiles, _shared);
            }
        });
        ((ImageButton) findViewById(R.id.buttonCheckLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFiles(_scopedFiles, _scoped);
            }
        });
        ((ImageButton) findViewById(R.id.buttonNewFolderRight)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askAndCreateNewFolder(_shared);
            }
        });
        ((ImageButton) findViewById(R.id.buttonDeleteRight)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedFiles(_sharedFiles, _shared);
            }
        });
        ((ImageButton) findViewById(R.id.buttonCopyRight)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right-side copy and move send the right selection into the left pane's current
                // folder.
                copySelectedFiles(false, _sharedFiles, _scoped);
            }
        });
        ((ImageButton) findViewById(R.id.buttonMoveRight)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copySelectedFiles(true, _sharedFiles, _scoped);
            }
        });
        ((ImageButton) findViewById(R.id.buttonCheckRight)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFiles(_sharedFiles, _shared);
            }
        });
    }

    /**
     * A new adapter and new listeners are created on every call, which drops the old rows and
     * therefore the left pane's selection.
     */
    public void scopedChanged() {
        ((TextView) findViewById(R.id.textFolderLeft)).setText(_scoped != null ? _scoped.getUri().getPath() : "");

        ListView listViewLeft = findViewById(R.id.listViewLeft);
        // The listeners below read _scopedFiles at click time, so they always index the list that
        // this call installed.
        _scopedFiles = fillFolderList(_scoped, _scopedRoot);
        listViewLeft.setAdapter(new FileListAdapter(this, _scopedFiles));
        listViewLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row position maps straight to the list index because the adapter is built
                // over this same list.
                FileInManager f =  (FileInManager) _scopedFiles.get(position);
                if (f.file == null) {
                    // back folder clicked
                    _scoped = _scoped.getParentFile();
                    // The back row exists only when _scoped is not the root, so the parent reached
                    // here stays inside the scope.
                    scopedChanged();
                } else if(f.file.isDirectory()) {
                    // navigate to folder
                    _scoped = f.file;
                    scopedChanged();
                } else {
                    // invert selection
                    f.isSelected = !f.isSelected;
                    ((FileListAdapter)parent.getAdapter()).notifyDataChanged();
                    // Buttons are re-evaluated after each toggle so delete, copy and move are
                    // enabled only while at least one row is selected.
                    updateScopedButtons();
                }
            }
        });
        // A long press toggles selection for any row, folders included, while a short press on a
        // folder navigates into it.
        listViewLeft.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                FileInManager f =  (FileInManager) _scopedFiles.get(position);
                f.isSelected = !f.isSelected;
                ((FileListAdapter)parent.getAdapter()).notifyDataChanged();
                updateScopedButtons();
                // Returning true consumes the long press, so the short-click listener does not
                // also fire.
                return true;
            }
        });
        updateScopedButtons();
    }

    /**
     * Mirrors scopedChanged for the right pane, using _shared, _sharedRoot and _sharedFiles.
     */
    public void sharedChanged() {
        ListView listViewRight = findViewById(R.id.listViewRight);

        ((TextView) findViewById(R.id.textFolderRight)).setText(_shared != null ? _shared.getUri().getPath() : "");

        // Rebuilding replaces every FileInManager, so any right-pane selection is lost on refresh
        // or navigation.
        _sharedFiles = fillFolderList(_shared, _sharedRoot);
        listViewRight.setAdapter(new FileListAdapter(this, _sharedFiles));
        listViewRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                FileInManager f =  (FileInManager) _sharedFiles.get(position);
                if (f.file == null) {
                    // back folder clicked
                    _shared = _shared.getParentFile();
                    sharedChanged();
                } else if(f.file.isDirectory()) {
                    // navigate to folder
                    _shared = f.file;
                    sharedChanged();
                } else {
                    // invert selection
                    f.isSelected = !f.isSelected;
                    ((FileListAdapter)parent.getAdapter()).notifyDataChanged();
                    updateSharedButtons();
                }
            }
        });
        // Long-press selection lets folders in the shared pane be marked for copy, move or delete.
        listViewRight.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                FileInManager f =  (FileInManager) _sharedFiles.get(position);
                f.isSelected = !f.isSelected;
                ((FileListAdapter)parent.getAdapter()).notifyDataChanged();
                updateSharedButtons();
                return true;
            }
        });
        updateSharedButtons();
    }

    /**
     * Shows a name prompt and creates a subfolder of destination; the pane is refreshed only if
     * destination is one of the two current folders.
     */
    public void askAndCreateNewFolder(DocumentFile destination) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(__("New Folder"));
        builder.setMessage(__("Folder Name"));

        // Set up the input
        final EditText input = new EditText(this);
        // MATCH_PARENT makes the text field fill the dialog body.
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        builder.setView(input);
        builder.setIcon(R.drawable.ic_new_folder_manager);

        // Set up the buttons
        builder.setPositiveButton(__("Create"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is used as typed, with no trimming.
                String folderName = input.getText().toString();
                // An empty name is refused with a toast and no folder is created.
                if (folderName.length() == 0) {
                    showToastShort(__("Empty foldername!"));
                } else if (fileExist(folderName, destination)) {
                    showToastShort("Folder name " + folderName + "already exist!");
                } else {
                    // A name already used by any child, file or folder, is refused by fileExist
                    // before this call is reached.
                    destination.createDirectory(folderName);
                    // equals is checked against the left folder first, so a folder open in both
                    // panes refreshes only the left one.
                    if (destination.equals(_scoped)) {
                        scopedChanged();
                    } else if (destination.equals(_shared)) {
                        sharedChanged();
                    }
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Linear, case-sensitive scan of the folder's children by exact name; for example "Docs" does
     * not match an existing "docs".
     */
    private boolean fileExist(String folderName, DocumentFile destination) {
        boolean result = false;
        DocumentFile[] files = destination.listFiles();
        for (DocumentFile f : files) {
            if (folderName.equals(f.getName())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Offers Select, Unselect and Invert over one pane's rows; destination only decides which list
     * view gets refreshed.
     */
    public void  checkFiles(final List files, final DocumentFile destination) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(__("Select/Unselect"));
        builder.setMessage("Wild card");

        // Set up the input
        final EditText input = new EditText(this);
        // The default pattern turns into the regex \w*.\w*, which matches a name such as
        // report.txt because the dot matches any single character.
        input.setText("*.*");
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        builder.setView(input);
        builder.setIcon(R.drawable.ic_checks_manager);

        // Set up the buttons
        builder.setPositiveButton(this.__("Select"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each button re-reads the field, so every press applies the text currently typed.
                String pattern = input.getText().toString();
                if (pattern.length() == 0) {
                    showToastShort(__("Empty wildcard!"));
                } else {
                    // Only asterisks are translated, each to \w*; other regex characters such as
                    // the dot keep their regex meaning, and a name must match as a whole.
                    pattern = pattern.replaceAll("\\*", "\\\\w*");
                    for (FileInManager f : (List<FileInManager>) files) {
                        if (f.file == null) {
                            f.isSelected = false;
                        } else {
                            // Select only adds: rows already selected stay selected even when they
                            // do not match the pattern.
                            f.isSelected = f.isSelected || f.file.getName().matches(pattern);
                        }
                    }
                    listViewDataChanged(destination);
                }
            }
        });
        // Unselect clears matching rows and leaves rows that do not match unchanged.
        builder.setNegativeButton(this.__("Unselect"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pattern = input.getText().toString();
                if (pattern.length() == 0) {
                    showToastShort(__("Empty wildcard!"));
                } else {
                    pattern = pattern.replaceAll("\\*", "\\\\w*");
                    for (FileInManager f : (List<FileInManager>) files) {
                        // The back row is always cleared so it can never count as a selected file.
                        if (f.file == null || f.file.getName().matches(pattern)) {
                            f.isSelected = false;
                        }
                    }
                    listViewDataChanged(destination);
                }
            }
        });
        // Invert flips every real row and forces the back row to unselected; it ignores the
        // pattern.
        builder.setNeutralButton(this.__("Invert"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (FileInManager f : (List<FileInManager>) files) {
                    f.isSelected = (f.file == null) ? false : !f.isSelected;
                }
                listViewDataChanged(destination);
            }
        });

        builder.show();
    }

    /**
     * Returns an empty list when dir is null; otherwise an optional back row, then the folders,
     * then the files.
     */
    public List fillFolderList(DocumentFile dir, DocumentFile root) {
        List<FileInManager> r = new ArrayList<>();
        // The back row is a FileInManager with a null file, and every click handler and action
        // tests for that null.
        if (dir != null) {
            // add back navigation to parent directory if not in the root of current scope
            if (!dir.equals(root)) {
                r.add(new FileInManager(null));
            }
            // add the contents to the dir
            DocumentFile[] dlist = dir.listFiles();
            // The sort puts folders before files, then orders by case-sensitive name, so "Zeta"
            // sorts before "alpha".
            Arrays.sort(dlist, new Comparator() {
                @Override
                public int compare(Object o, Object o2) {
                    DocumentFile f1 = (DocumentFile) o;
                    DocumentFile f2 = (DocumentFile) o2;
                    // Null entries sort first; children returned by listFiles are then compared by
                    // type before name.
                    if (f1 == null && f2 == null)
                        return 0;
                    else if (f1 == null && f2 != null)
                        return -1;
                    else if (f1 != null && f2 == null)
                        return +1;
                    else if (f1.isDirectory() && f2.isFile())
                        return -1;
                    else if (f2.isDirectory() && f1.isFile())
                        return +1;
                    else return f1.getName().compareTo(f2.getName());
                }
            });
            // Every child is wrapped unselected, so a fresh list never carries a previous
            // selection.
            if (dlist != null && dlist.length > 0) {
                for (DocumentFile f : dlist) {
                    r.add(new FileInManager(f));
                }
            }
        }
        return r;
    }

    /**
     * One row of a pane: a null file marks the back row, and isSelected is the only state actions
     * read and write.
     */
    public class FileInManager {
        public DocumentFile file;
        public boolean isSelected;

        public FileInManager(DocumentFile file) {
            this.file = file;
            this.isSelected = false;
        }
    }

    /**
     * The adapter draws each row from a FileInManager and shares its list with the activity, so
     * flipping isSelected and notifying is enough to redraw a row.
     */
    public class FileListAdapter extends ArrayAdapter
    {
        public List _files;
        public Context _context;

        /**
         * items must be the same List the activity later reads by position.
         */
        public FileListAdapter(Context context, List items)
        {
            // Passing the row layout and its name view satisfies ArrayAdapter, although getView
            // below builds every row itself.
            super(context, R.layout.list_file_item, R.id.textName, items);
            this._context = context;
            this._files = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (_context == null)
                return null;

            final LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new view is inflated for each call instead of reusing convertView, so every row
            // always reflects the current row state.
            View view = inflater.inflate(R.layout.list_file_item, null);

            FileInManager f = null;
            // The position is bounds-checked against the list before the row is read.
            if (_files != null && position < _files.size()) {
                f = (FileInManager) _files.get(position);
            }

            // A null file here means the back row, which is drawn as "[ .. ]" with the back icon.
            DocumentFile o = (f != null) ? f.file : null;
            if (view != null) {
                boolean isSelected = f.isSelected;
                int imageVisibilityID;
                String text = "";
                String details = "";
                if (o != null) {
                    if (o.isDirectory()) {
                        // Folder names are bracketed and show no size; the icon switches to its
                        // selected form when isSelected is true.
                        text = "[ " + o.getName() + " ]";
                        imageVisibilityID = isSelected ? R.drawable.ic_folder_item_selected : R.drawable.ic_folder_item;
                    } else {
                        text = o.getName();
                        // Sizes appear only for files, formatted short from the DocumentFile
                        // length.
                        details = FileTimeAndSizeConversion.formatSizeStringShort(o.length());
                        imageVisibilityID = isSelected ? R.drawable.ic_file_item_selected : R.drawable.ic_file_item;
                    }
                } else {
                    text = "[ .. ]";
                    imageVisibilityID = R.drawable.ic_back_item;
                }
                ((ImageView) view.findViewById(R.id.viewFileOrFolder)).setImageResource(imageVisibilityID);
                ((TextView) view.findViewById(R.id.textName)).setText(text);
                ((TextView) view.findViewById(R.id.textSize)).setText(details);
                // The tag records the row index on the view.
                view.setTag(position);
            }
            return view;
        }

        /**
         * Public wrapper so the activity's listeners can ask for a redraw after changing
         * isSelected.
         */
        public void notifyDataChanged() {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Handles only the folder-picker result; any other request code or a cancelled picker changes
     * nothing.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // The result data contains a URI for the document or directory that
        // the user selected.
        Uri treeUri = null;
        // The request code matches the one the right-pane button passes to
        // triggerStorageAccessFramework.
        if (requestCode == 768 && resultCode == RESULT_OK) {
            treeUri = resultData.getData();
            // The new tree replaces the right pane only when FileFunctions reports that the folder
            // permissions were granted.
            boolean makeChanges = FileFunctions.grantPermissionsForFolder(this, treeUri);
            if (makeChanges && requestCode == 768) {
                try {
                    // The picked tree becomes both the root and the current folder, so navigation
                    // starts over there; any exception is only printed.
                    _shared = _sharedRoot = DocumentFile.fromTreeUri(this, treeUri);
                    sharedChanged();
                } catch (java.lang.Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the system folder picker; activityID comes back as the requestCode in
     * onActivityResult.
     */
    public final void triggerStorageAccessFramework(int activityID) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The initial URI is passed as the suggested starting location for the picker.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(new File(FileFunctions.getExternalStorageFolder(), "appfolder")));
        // Read, write and persistable grants are requested so the picked tree can be written to
        // and kept.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        startActivityForResult(intent, activityID);
    }

    /**
     * Deletes every selected row whose file still exists, then rebuilds the pane showing
     * currentFolder, left pane first.
     */
    public void deleteSelectedFiles(List files, DocumentFile currentFolder) {
        if (files == null) {
            return;
        }
        // Deleting a selected folder goes through DocumentFile.delete on the whole folder.
        for (FileInManager f : (List<FileInManager>) files) {
            DocumentFile selectedFile = f.file;
            if (f.isSelected) {
                if ((selectedFile != null) && selectedFile.exists()) {
                    selectedFile.delete();
                }
            }
        }
        // The rebuild reads the folder again and clears the pane's selection.
        if (currentFolder.equals(_scoped)) {
            scopedChanged();
        }
        else if (currentFolder.equals(_shared)) {
            sharedChanged();
        }
    }

    /**
     * Copies or moves the selected rows of files into destintation on a worker thread, then
     * refreshes both panes; the dialog is shown at the start and closed at the end.
     */
    public void copySelectedFiles(boolean move, final List files, final DocumentFile destintation) {
        final String messageWhat = this.__(move ? "Moving" : "Coppying");
        // showProgressDialog posts to the UI thread, so the worker below may start before the
        // dialog appears; updates sent while it is absent are skipped.
        showProgressDialog(messageWhat);
        new Thread(new Runnable() {
            public void run() {
                // Rows are read by index from the list owned by the UI, and isSelected is written
                // back from this thread.
                for (int i = 0; i < files.size(); i++) {
                    FileInManager fm = (FileInManager) files.get(i);
                    if (!fm.isSelected) {
                        continue;
                    }
                    DocumentFile file = fm.file;
                    // Skips the back row, which can only be selected if a row toggle reached it.
                    if (file == null) {
                        continue; // back
                    }
                    if (file != null) {
                        updateProgressTitle(messageWhat + ' ' + file.getName());
                        if (file.isDirectory()) {
                            DocumentFile newFolder = null;
                            // A folder with the same name already in the destination is reused, so
                            // the copied contents are merged into it.
                            for (DocumentFile f : destintation.listFiles()) {
                                if (f.isDirectory() && f.getName().equals(file.getName())) {
                                    newFolder = f;
                                    break;
                                }
                            }
                            // @TODO: warn on coppying folder in itself
                            if (newFolder == null) {
                                newFolder = destintation.createDirectory(file.getName());
                            }
                            // Progress from copyFolder goes to the dialog as a raw value, cast to
                            // int against a maximum of 100, and isCancelled always returns false.
                            FileFunctions.copyFolder(file, newFolder, 0, FileFunctions.computeFolderSize(newFolder), new ProgressListener() {
                                @Override
                                public void onProgress(long progress) {
                                    updateProgressProgress(progress);
                                }
                                @Override
                                public void onComplete() {}
                                @Override
                                public boolean isCancelled() {
                                    return false;
                                }
                            });
                        } else {
                            DocumentFile newFile = null;
                            // A same-named file in the destination is reused and written over
                            // through a stream opened in "w" mode.
                            for (DocumentFile f : destintation.listFiles()) {
                                if (!f.isDirectory() && f.getName().equals(file.getName())) {
                                    newFile = f;
                                    break;
                                }
                            }
                            if (newFile == null) {
                                // createFile is passed a null MIME type and the source name as the
                                // display name.
                                newFile = destintation.createFile(null, file.getName());
                            }
                            try {
                                // Copy failures are printed and the loop continues with the next
                                // row.
                                FileFunctions.copyFile2(newFileInputStream(file), newFileOutputStream(newFile));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // For a move the source is deleted after its copy step.
                        if (move) {
                            file.delete();
                        }
                    }
                    // Each handled row is deselected; the final refresh rebuilds both lists
                    // anyway.
                    fm.isSelected = false;
                }

                // Both panes are rebuilt because a copy or move changes the source pane and the
                // destination pane.
                runOnUiThread(new Runnable() {
                    public void run() {
                        closeProgressProgress();
                        scopedChanged();
                        sharedChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Both stream helpers open the document through the ContentResolver, so they work for
     * file-backed and tree-backed DocumentFiles alike.
     */
    public InputStream newFileInputStream(DocumentFile file) throws FileNotFoundException {
        return getContentResolver().openInputStream(file.getUri());
    }

    /**
     * The "w" mode opens the target for writing.
     */
    public OutputStream newFileOutputStream(DocumentFile file) throws FileNotFoundException {
        return getContentResolver().openOutputStream(file.getUri(), "w");
    }

    /**
     * Dismissal is posted to the UI thread, so the worker thread can call it directly.
     */
    public final void closeProgressProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (_progressDialog != null) {
                    _progressDialog.dismiss();
                    _progressDialog = null;
                }
            }
        });
    }

    /**
     * Creates at most one dialog: it does nothing while _progressDialog is set or once the
     * activity is finishing or destroyed.
     */
    public final void showProgressDialog(String title) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (_progressDialog == null) {
                    boolean isDone = (isDestroyed() || ScopedStorageManagerActivity.this.isFinishing());
                    if (!isDone) {
                        ProgressDialog dialog = new ProgressDialog(ScopedStorageManagerActivity.this);
                        // The dialog cannot be dismissed by the user, so it stays until
                        // closeProgressProgress runs.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setProgressStyle(dialog.STYLE_HORIZONTAL);
                        // The bar runs from 0 to 100 and starts empty.
                        dialog.setMax(100);
                        dialog.setProgress(0);
                        _progressDialog = dialog;
                        _progressDialog.setMessage(title);
                        _progressDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Progress values are cast to int and applied only while a dialog exists.
     */
    public void updateProgressProgress(final long progress) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (_progressDialog != null) {
                    _progressDialog.setProgress((int) progress);
                }
            }
        });
    }

    /**
     * Used by the copy worker to show the file currently being processed.
     */
    public void updateProgressTitle(final String title) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (_progressDialog != null) {
                    _progressDialog.setMessage(title);
                }
            }
        });
    }

    /**
     * Stops at the first selected row; an empty list gives false.
     */
    public boolean  isSomethingSelected(List files) {
        boolean fileIsSelected = false;
        for (Object f : files) {
            if (((FileInManager)f).isSelected) {
                fileIsSelected = true;
                break;
            }
        }
        return fileIsSelected;
    }

    /**
     * Redraws whichever pane currently shows destination and re-evaluates that pane's buttons; a
     * null destination does nothing.
     */
    public void listViewDataChanged(DocumentFile destination) {
        if (destination == null) {
            return;
        }
        ListView listView = null;
        // Both checks run, so if both panes show the same folder the right list view is the one
        // redrawn.
        if (destination.equals(_scoped)) {
            listView = findViewById(R.id.listViewLeft);
            updateScopedButtons();
        }
        if (destination.equals(_shared)) {
            listView = findViewById(R.id.listViewRight);
            updateSharedButtons();
        }
        ((FileListAdapter) listView.getAdapter()).notifyDataChanged();
    }

    /**
     * The left pane's delete, copy and move buttons follow the left selection; the new-folder and
     * check buttons stay enabled.
     */
    public void updateScopedButtons() {
        // dim buttons if nothing is selected
        boolean isSomethingSelected = isSomethingSelected(_scopedFiles);
        findViewById(R.id.buttonDeleteLeft).setEnabled(isSomethingSelected);
        findViewById(R.id.buttonCopyLeft).setEnabled(isSomethingSelected);
        findViewById(R.id.buttonMoveLeft).setEnabled(isSomethingSelected);
    }

    /**
     * Same rule for the right pane, driven by _sharedFiles.
     */
    public void updateSharedButtons() {
        // dim buttons if nothing is selected
        boolean isSomethingSelected = isSomethingSelected(_sharedFiles);
        findViewById(R.id.buttonDeleteRight).setEnabled(isSomethingSelected);
        findViewById(R.id.buttonCopyRight).setEnabled(isSomethingSelected);
        findViewById(R.id.buttonMoveRight).setEnabled(isSomethingSelected);
    }
}
