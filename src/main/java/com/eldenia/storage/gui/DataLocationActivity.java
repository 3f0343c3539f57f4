package com.eldenia.storage.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.jtip.JTip;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobArchiveSettings;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ProgressListener;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.MapTrajectoryNewVertexProvider;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.io.File;

/**
 * Implements `ArchiveJobProgressListener` so that `progress(String, double)` can also be called by
 * code outside this screen to drive the same progress dialog.
 */
public class DataLocationActivity extends JavadActivity implements ArchiveJobProgressListener {
    /**
     * Holds -2 until `onCreate` loads the stored location, and -1 when no radio button should be
     * checked. Otherwise it holds 0, 1 or 2; radio choice 3 is held as 1 with `_archiveJobs` true,
     * which is how `onResume` tells the two scoped options apart.
     */
    public int _location = -2;
    /**
     * Read only in `onCreate`, so changing it takes effect the next time the screen is created;
     * while it is false a stored location of 2 is shown as no selection.
     */
    public static boolean HAS_USER_DEFINED_LOCATION = false;
    public String TAG = "JMT";
    public final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 101;
    /**
     * Static so the dialog reference survives activity recreation. `onSaveInstanceState` dismisses
     * it and `onRestoreInstanceState` reopens it while `_tMoveData` is still running.
     */
    public static ProgressDialog _progressDialog = null;
    /**
     * Cleared on returning from the folder picker or restoring state, and set true again only at
     * the very end of `onResume`.
     */
    public static boolean _shouldUpdateFolders = true;
    /**
     * Receives the folder picked after `triggerStorageAccessFramework`. The request code tells
     * which field the picked tree belongs to and which refresh steps must follow.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        _shouldUpdateFolders = false;

        // Codes outside 43–49 are ignored. A cancelled pick (result not OK) leaves every field
        // unchanged, so the previous selection stays in effect.
        if (requestCode == 43 || requestCode == 44 || requestCode == 45 || requestCode == 46 || requestCode == 47 || requestCode == 48 || requestCode == 49) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = resultData.getData();
                // If the grant of folder permissions fails, the pick is dropped silently, with no
                // toast and no field update.
                if (FileFunctions.grantPermissionsForFolder(this, uri)) {
                    // Code 43 is launched by `saveDataLocation` when an external location is
                    // chosen on Android 11+ without a URI. Calling `saveDataLocation` again here
                    // resumes that save with `_externalStorageUri` now filled in.
                    if (requestCode == 43) {
                        _externalStorageUri = uri;
                        if (FileFunctions.setPermissionsForStorageFolder(this, uri)) {
                            saveDataLocation();
                        } else {
                            showToastLong(com.eldenia.storage.R.string.external_storage_access_error);
                        }
                    }
                    if (requestCode == 44) { //grant access to user storage
                        _userPathUri = uri;
                        // `setChecked` does not fire the radio's click listener, so the copy
                        // checkbox is refreshed explicitly below.
                        RadioButton rb = (RadioButton) findViewById(R.id.radioUserStorage);
                        rb.setText(getString(R.string.user_storage_string) + "\n" + (_userPathUri != null ? _userPathUri.getPath() : ""));
                        rb.setChecked(true);
                        setCopyMoveCheckBox();
                    }

                    // Code 48 comes from the radio listener for choices 0 and 2. The picked tree
                    // becomes the current target and fills whichever URI field matches the
                    // `_location` that the listener just set.
                    if (requestCode == 48) {
                        try {
                            _currentUri = DocumentFile.fromTreeUri(this, uri);
                        } catch (Exception e) {
                            // On failure `_currentUri` becomes null, and `setCopyMoveCheckBox`
                            // then treats copying as not possible.
                            _currentUri = null;
                        }
                        if (_location == 0)
                            _externalStorageUri = uri;
                        if (_location == 2)
                            _userPathUri = uri;

                        enableSyncGroupDependsOnCheckbox();
                        enableUserGroupDependsOnCheckbox();
                        enableCopyFromGroupDependsOnCheckbox();
                        setCopyMoveCheckBox();
                    }

                    // Code 49 comes from radio choice 3 when the stored location is not 0. The
                    // picked tree becomes the external root under which the jobs archive will
                    // live.
                    if (requestCode == 49) {
                        _externalStorageUri = uri;
                        _archiveJobs = true;
                        enableSyncGroupDependsOnCheckbox();
                        enableUserGroupDependsOnCheckbox();
                        enableCopyFromGroupDependsOnCheckbox();
                        setCopyMoveCheckBox();
                    }

                    // Code 45 sets the folder that data will be copied or moved from; a tree that
                    // cannot be opened clears it.
                    if (requestCode == 45) {
                        try {
                            _copyFromUri = DocumentFile.fromTreeUri(this, uri);
                        } catch (Exception e) {
                            _copyFromUri = null;
                        }
                        setCopyMoveCheckBox();
                    }

                    // Code 47 picks the sync folder, saves it through `FileFunctions`, and enables
                    // the three sync buttons only when the tree could be opened.
                    if (requestCode == 47) {
                        try {
                            _syncUri = DocumentFile.fromTreeUri(this, uri);
                        } catch (Exception e) {
                            _syncUri = null;
                        }
                        FileFunctions.setExternalSyncFolder(_syncUri);
                        enableSyncButtons();
                    }

                    // Code 46 saves the location only when the picked tree opens and exists; any
                    // exception message is shown to the user instead.
                    if (requestCode == 46) {
                        try {
                            DocumentFile fUri = DocumentFile.fromTreeUri(this, uri);
                            if (fUri != null && fUri.exists()) {
                                saveDataLocation();
                            }
                        } catch (Exception e) {
                            showToastLong(e.getLocalizedMessage());
                        }
                    }
                }
            }
        }
    }
    /**
     * Wires the buttons and derives the starting copy-from folder, external URI and archive flag
     * from the stored location. `onResume` then builds the radio buttons from that state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_data_location);

        //reapply user group state
        View rb = findViewById(R.id.radioUserStorage);
        // Hides both the user-storage radio button and its group unless the static flag is set.
        rb.setVisibility(HAS_USER_DEFINED_LOCATION ? View.VISIBLE : View.GONE);
        View ug = findViewById(R.id.groupUserStorage);
        ug.setVisibility(HAS_USER_DEFINED_LOCATION ? View.VISIBLE : View.GONE);

        // The Android 11 explanation is shown only on API 30 and above.
        TextView ad11Description = (TextView) findViewById(R.id.textViewAndroid11Description);
        if (ad11Description != null)
            ad11Description.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? View.VISIBLE : View.GONE);

        Button selectUser = (Button) findViewById(R.id.buttonSelect);
        if (selectUser != null)
            selectUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    triggerStorageAccessFramework(44);
                }
            });

        // Clicking the checkbox re-runs the group logic, which decides the checkbox state and
        // label from the current selection.
        CheckBox copyFromFolder = (CheckBox) findViewById(R.id.checkCopyFromFolder);
        copyFromFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableCopyFromGroupDependsOnCheckbox();
            }
        });

        Button selectFromFolder = (Button) findViewById(R.id.buttonSelectFromFolder);
        if (selectFromFolder != null)
            selectFromFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    triggerStorageAccessFramework(45);
                }
            });

        Button selectSyncFolder = (Button) findViewById(R.id.buttonSelectSyncFolder);
        if (selectSyncFolder != null)
            selectSyncFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    triggerStorageAccessFramework(47);
                }
            });

        // Opens the scoped storage manager as a separate screen; nothing here waits for a result
        // from it.
        Button scopedManager = (Button) findViewById(R.id.buttonScopedStorageManager);
        scopedManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DataLocationActivity.this, ScopedStorageManagerActivity.class);
                startActivity(intent);

            }
        });

        Button apply = (Button) findViewById(R.id.buttonApply);
        if (apply != null)
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveDataLocation();
                }
            });

        Button cancel = (Button) findViewById(R.id.buttonCancel);
        if (cancel != null)
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        // Both fields are reset on every creation, so nothing from a previous instance leaks into
        // the initial state.
        _copyFromUri = null;
        _externalStorageUri = null;
        // Archiving counts as on exactly when an archive jobs folder is configured.
        // `_initialArchiveJobs` keeps that value so later code can tell whether the user changed
        // it.
        _initialArchiveJobs = !(FileFunctions.getArchiveJobsFolder() == null);
        _archiveJobs = _initialArchiveJobs;
        switch (FileFunctions.getStorageLocation()) {
            // Stored location 0: the app folder is both the copy-from source and the external URI,
            // so choosing 3 later can reuse it without opening the picker.
            case 0: {
                _copyFromUri = null;
                if (FileFunctions.getAppFolderUri() != null)
                    _copyFromUri = FileFunctions.getAppFolderUri();
                _externalStorageUri = null;
                if (FileFunctions.getAppFolderUri() != null)
                    _externalStorageUri = FileFunctions.getAppFolderUri().getUri();
                break;
            }
            // Stored location 1: the internal data folder is the source. While archiving, the
            // archive folder's URI stands in as the external URI so that `saveDataLocation` can
            // leave archive mode.
            case 1: {
                if (FileFunctions.getJavadFolderInternal() != null) {
                    try {
                        _copyFromUri = DocumentFile.fromFile(FileFunctions.getJavadFolderInternal());
                    } catch (Exception e) {
                        _copyFromUri = null;
                    }
                }
                if (_archiveJobs) {
                    _externalStorageUri = null;
                    if (FileFunctions.getArchiveJobsFolder() != null)
                        _externalStorageUri = FileFunctions.getArchiveJobsFolder().getUri();
                }
                break;
            }
            // Stored location 2: the source is the user tree, but only when `_userPathUri` has
            // already been filled in.
            case 2: {
                if (_userPathUri != null) {
                    try {
                        _copyFromUri = DocumentFile.fromTreeUri(this, _userPathUri);
                    } catch (Exception e) {
                        _copyFromUri = null;
                    }
                }
            }
        }
        // The current folder starts equal to the source, so `setCopyMoveCheckBox` leaves copying
        // unchecked until a different target is picked.
        _currentUri = _copyFromUri;
        _location = FileFunctions.getStorageLocation();
        // A stored user location counts as no selection (-1) when user locations are turned off.
        if (!DataLocationActivity.HAS_USER_DEFINED_LOCATION && _location == 2)
            _location = -1;
    }
    /**
     * Nulls the static reference so that the next `showUpdateProgress` builds a fresh dialog.
     */
    public final void closeUpdateProgress() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }
    /**
     * Handles the result of the request with code 101. Each granted entry resets the data folder,
     * and each denied entry shows its own toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                                  int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE: {

                // Index 0 is treated as the read permission and index 1 as the write permission; a
                // shorter result array counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    FileFunctions.resetJavadFolder(); //reset Folder Javad
                } else {

                    Toast.makeText(this, __("Permission denied to read from your External storage"), Toast.LENGTH_SHORT).show();
                }
                if (grantResults.length > 1
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    FileFunctions.resetJavadFolder(); //reset Folder Javad

                } else {

                    Toast.makeText(this, __("Permission denied to write to your External storage"), Toast.LENGTH_SHORT).show();
                }

                break;
            }

        }
    }
    /**
     * Copies `fCurJavad` (the source) into `fNewJavad` (the destination) on a background thread.
     * `removeNew` empties the destination first, `removeCur` deletes the source afterwards, and
     * `skipJobs` is passed to the size, copy and source-delete calls. A `location` of -1 or above
     * saves that location and closes the screen; -2 only copies; -3 copies back in reverse after
     * finishing. It always returns true once the thread has started.
     */
    public boolean moveData(DocumentFile fCurJavad, DocumentFile fNewJavad, boolean removeNew, boolean removeCur, int location, boolean skipJobs) {
        showUpdateProgress();
        _threadResultString = null;
        // The `Handler` is bound to the calling (UI) thread and must exist before the worker
        // starts, because `progress` and the final result both post through it.
        if (_h == null)
            _h = new Handler();

        _tMoveData = new Thread(
                new Runnable() {
                    public void run() {
                        // Closes the open job and frees the singletons and the receiver connection
                        // before any file is touched, so that nothing holds files in the folders
                        // being copied or deleted.
                        JobDB.getInstance().getJobName();
                        JobDB.getInstance().closeJob();
                        JobDB.freeInstance();
                        ConfigurationManager.freeInstance();
                        JTip.freeInstance();
                        ConvertAndFormat.freeInstance();
                        CSFavorites.freeInstance();
                        CSRepository.freeInstance();
                        AntennaDB.freeInstance();
                        ReceiverModel.getInstance().disconnect(true, true);
                        ReceiverModel.freeInstance();
                        JavadRingtoneManager.freeInstance();
                        MapSettings.freeInstance();
                        MapTrajectoryNewVertexProvider.freeInstance();

                        // Copying a folder onto itself is refused, and so are missing folders;
                        // both fall through to the "Can't access" message.
                        if (fCurJavad != null && fNewJavad != null &&
                        !fNewJavad.getUri().equals(fCurJavad.getUri())) {

                            // Splits the progress bar into bands. With both removals on, p1=30,
                            // p2=50 and p3=75: clearing shows 5, sizing rises 0→30, copying runs
                            // 50→75, and cleanup sits at 75 until done. With neither removal,
                            // p1=15, p2=35 and p3=100, so copying fills 35→100.
                            int latency = 5;
                            int p1 = removeNew ? 30 : 15;
                            int p2 = p1 + 20;
                            int p3 = removeCur ? 75 : 100;

                            // The destination is emptied only when `removeNew` is set, which is
                            // the "remove previous" options in the dialog.
                            progress(__("Clearing up folder . . ."), latency);
                            //clear up folder
                            if (removeNew && !FileFunctions.deleteDocumentFileFolder(fNewJavad, false, false)) {
                                _threadResultString = __("Can not clear up new folder");
                            }
                            progress(__("Computing data size . . ."), p1);
                            // Reset so that the sizing callbacks start posting from 0, and only
                            // values that change are posted.
                            _prevTotalProgress = 0;
                            long fileSize = FileFunctions.computeFolderSize(fCurJavad, new ProgressListener() {

                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public boolean isCancelled() {
                                    return false;
                                }

                                @Override
                                public void onProgress(long fraction) {
                                    // Maps the sizing fraction onto 0..p1; for example, with p1=30
                                    // a fraction of 50 gives 15.
                                    long totalProgressNew = p1 * fraction / 100;
                                    if (totalProgressNew != _prevTotalProgress) {
                                        _prevTotalProgress = totalProgressNew;
                                        progress(__("Coppying data . . ."), (int) _prevTotalProgress);
                                    }
                                }
                            }, skipJobs);
                            //copy folder
                            progress(__("Coppying data . . ."), p2);
                            // The value returned by the copy must equal the size computed before
                            // it; any difference is reported as an incomplete copy, though later
                            // steps still run.
                            if (fileSize != FileFunctions.copyFolder(fCurJavad, fNewJavad, 0L, fileSize, new ProgressListener() {

                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public boolean isCancelled() {
                                    return false;
                                }

                                @Override
                                public void onProgress(long fraction) {
                                    // Maps the copy fraction onto p2..p3; for example, with p2=50
                                    // and p3=75 a fraction of 40 gives 50+25*40/100=60.
                                    long totalProgressNew = p2 + (p3 - p2) * fraction / 100;
                                    if (totalProgressNew != _prevTotalProgress) {
                                        _prevTotalProgress = totalProgressNew;
                                        progress(__("Coppying data . . ."), (int) _prevTotalProgress);
                                    }
                                }
                            }, skipJobs)) {
                                _threadResultString = __("Can not copy all from folder");
                            }
                            //clean folder
                            progress(__("Clean up . . ."), p3);
                            // The source is deleted only after the copy, even if the copy reported
                            // a shortfall.
                            if (removeCur && !FileFunctions.deleteDocumentFileFolder(fCurJavad, false, skipJobs)) {
                                _threadResultString = __("Can not clean up from folder");
                            }

                            progress(__("Done"), 100.0);
                            // Each failure overwrites the previous message, so only the last one
                            // is shown, and the success text appears only when none occurred.
                            if (_threadResultString == null) {
                                _threadResultString = removeCur ? String.format(__("All data have successfully moved to '%s'!"), fNewJavad.getUri()) : String.format(__("All data have successfully copied to '%s'!"), fNewJavad.getUri());
                            }
                            // The location is saved only for real storage changes; sync passes use
                            // -2 or -3 and leave the stored location alone.
                            if (location >= -1) {
                                if (!setNewStorageLocation(location))
                                    _threadResultString = __("Can not save new location!");
                            }

                            // Re-creates these two singletons after the new location is saved, so
                            // that they open against it.
                            JobDB.getInstance();
                            ConvertAndFormat.getInstance();
                        } else {
                            //NO Folder
                            _threadResultString = __("Can't access to folders!");
                        }
                        // Null marks the transfer as finished; `onRestoreInstanceState` reopens
                        // the progress dialog only while this field is non-null.
                        _tMoveData = null;
                        if (_h != null) {
                            // Runs on the UI thread, because dismissing the dialog, showing toasts
                            // and finishing the activity must happen there.
                            _h.post(new Runnable() {
                                @Override
                                public void run() {
                                    closeUpdateProgress();
                                    if (_threadResultString != null && _threadResultString.length() > 0)
                                        showToastLong(_threadResultString);
                                    // A saved storage change closes the screen. A two-way sync
                                    // (-3) starts a second pass with source and destination
                                    // swapped and -2 as its location, so the chain stops after two
                                    // passes.
                                    if (location >= -1) {
                                        closeActivity();
                                        finish();
                                    } else if (location == -3) { //copy back for two-way sync
                                        moveData(fNewJavad, fCurJavad, false, false, -2, skipJobs);
                                    }

                                }
                            });
                        }
                    }
                });
        _tMoveData.start();
        return true;
    }

    /**
     * `_archiveJobs` reflects the current selection (true only for choice 3), and
     * `_initialArchiveJobs` reflects the configuration when the screen opened. Comparing the two
     * tells whether the archive setting is about to change.
     */
    public boolean _archiveJobs = false;
    public boolean _initialArchiveJobs = false;

    /**
     * `_syncUri` is the sync folder; `_copyFromUri` is the source for a copy or move;
     * `_currentUri` is the folder picked as the new target.
     */
    public DocumentFile _syncUri;
    public DocumentFile _copyFromUri;
    public DocumentFile _currentUri;
    /**
     * `_externalStorageUri` is the tree for location 0 and for the archive of choice 3;
     * `_userPathUri` is the tree for location 2.
     */
    public Uri _externalStorageUri;
    public Uri _userPathUri;
    /**
     * Shows the sync folder's path and enables the to, from and both-directions sync buttons only
     * when a sync folder is set.
     */
    public void enableSyncButtons() {
        TextView textSyncFolder = (TextView) findViewById(R.id.textSyncFolder);
        textSyncFolder.setText(_syncUri != null ? _syncUri.getUri().getPath() : "");

        boolean enabled = _syncUri != null;
        View syncTo = findViewById(R.id.buttonSyncToFolder);
        View syncBoth = findViewById(R.id.buttonSyncBothDirection);
        View syncFrom = findViewById(R.id.buttonSyncFromFolder);
        syncTo.setEnabled(enabled);
        syncBoth.setEnabled(enabled);
        syncFrom.setEnabled(enabled);
    }
    /**
     * The sync-folder group is shown only while the plain scoped-storage radio is checked, then
     * the button state is refreshed.
     */
    public void enableSyncGroupDependsOnCheckbox() {
        RadioButton rb = (RadioButton) findViewById(R.id.radioScopedStorage);
        View ug = findViewById(R.id.groupSyncWithFolder);
        if (ug != null) {
            boolean isVisible = rb.isChecked();
            ug.setEnabled(isVisible);
            int visibility = isVisible ? View.VISIBLE : View.GONE;
            ug.setVisibility(visibility);
        }
        enableSyncButtons();
    }
    /**
     * The user-folder group is shown and enabled only while the user-storage radio is checked.
     */
    public void enableUserGroupDependsOnCheckbox() {
        RadioButton rb = (RadioButton) findViewById(R.id.radioUserStorage);
        View ug = findViewById(R.id.groupUserStorage);
        if (ug != null) {
            boolean isVisible = rb.isChecked();
            ug.setEnabled(isVisible);
            int visibility = isVisible ? View.VISIBLE : View.GONE;
            ug.setVisibility(visibility);
        }
    }
    /**
     * When the selection matches what is stored (same location and same archive flag), there is
     * nothing to transfer, so the copy group is hidden and unchecked. Otherwise the group is shown
     * and checked. The folder chooser stays hidden when the stored location is 1, because the
     * internal folder is then the fixed source.
     */
    public void enableCopyFromGroupDependsOnCheckbox() {
        View groupAll = findViewById(R.id.groupCopyFromFolderAll);
        CheckBox cv = (CheckBox) findViewById(R.id.checkCopyFromFolder);
        View ug = findViewById(R.id.groupCopyFromFolder);
        if (FileFunctions.getStorageLocation() == _location && _archiveJobs == _initialArchiveJobs) {
            cv.setChecked(false);
            groupAll.setVisibility(View.GONE);
        } else {
            groupAll.setVisibility(View.VISIBLE);
            cv.setChecked(true);
            if (FileFunctions.getStorageLocation() == 1) {
                cv.setText(__("Copy/Move data from internal (scoped) storage"));
                ug.setVisibility(View.GONE);
            } else {
                cv.setText(__("Copy/Move data from shared folder"));
                if (ug != null) {
                    boolean isEnabled = cv.isChecked();
                    ug.setEnabled(isEnabled);
                }
            }
        }
    }

    /**
     * Last posted progress value, shared by the sizing and copy callbacks so that an unchanged
     * percentage is not posted twice.
     */
    public static long _prevTotalProgress = 0;
    public Handler _h = null;
    /**
     * Static so that a transfer started by one activity instance is still seen as running after
     * recreation.
     */
    public static Thread _tMoveData = null;
    /**
     * Written on the worker thread and read in the runnable posted to the UI thread.
     */
    public String _threadResultString = null;
    /**
     * Returns the code of the first checked radio button in the order 0, 1, 2, 3, or -1 when none
     * is checked.
     */
    public int getSelectedDataLocation() {
        int location = -1;
        RadioButton rb = (RadioButton) findViewById(R.id.radioExternalStorage);
        RadioButton rbS = (RadioButton) findViewById(R.id.radioScopedStorage);
        RadioButton rbU = (RadioButton) findViewById(R.id.radioUserStorage);
        RadioButton rbES = (RadioButton) findViewById(R.id.radioExternalAndScopedStorage);
        if (rb.isChecked()) {
            location = 0;
        } else if (rbS.isChecked()) {
            location = 1;
        } else if (rbU.isChecked()) {
            location = 2;
        } else if (rbES.isChecked()) {
            location = 3;
        }
        return location;
    }
    /**
     * Index chosen in the transfer dialog; it is preset to 0 before the dialog opens.
     */
    public int selectedCoveCopyItem = -1;
    /**
     * Applies the selected location. It returns true when nothing changed, when the no-copy path
     * saved the location, or once the transfer dialog is shown. It returns false after a
     * validation toast, or after launching the picker for a missing external URI.
     */
    public boolean saveDataLocation() {
        int location = getSelectedDataLocation();
        DocumentFile fCurJavad;
        int currenLocationId = FileFunctions.getStorageLocation();
        // Same location and unchanged archive flag means there is no work to do.
        if (location == currenLocationId && _initialArchiveJobs == _archiveJobs) {
            return true;
        }
        if (location != 1) {
            if (location == 2 && _userPathUri == null) {
                showToastLong(R.string.user_path_is_not_selected);
                return false;
            }
            // Locations 0 and 3 need an external tree on Android 11+. Picker code 43 supplies it
            // and then calls this method again from `onActivityResult`.
            if ((location == 0 || location == 3) && _externalStorageUri == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                triggerStorageAccessFramework(43);
                return false;
            }
        }
        // The copy checkbox decides whether existing data is transferred or the location is just
        // switched.
        boolean copyAndMove = ((CheckBox) findViewById(R.id.checkCopyFromFolder)).isChecked();
        if (copyAndMove && _copyFromUri == null) {
            showToastLong(R.string.copy_from_folder_is_not_selected);
            return false;
        }
        // Works on a local copy, so the branches below can redirect the source without changing
        // the field.
        DocumentFile copyFromUri = _copyFromUri;
        boolean addJavadSubfolder = true;
        // `fCurJavad` is set to the destination folder here, despite its name; null means the
        // target cannot be reached.
        switch(location) {
            case 0: {
                try {
                    fCurJavad = DocumentFile.fromTreeUri(this, _externalStorageUri);
                } catch (Exception e) {
                    fCurJavad = null;
                    e.printStackTrace();
                }
                break;
            }
            case 3: {
                // Scoped to archive: the destination is the jobs folder inside the external tree
                // and the source is the jobs folder of the internal data. The copy is forced on
                // and no data subfolder is added.
                if (currenLocationId == 1) {
                    fCurJavad = getJobSubfolderOrCreate(DocumentFile.fromTreeUri(this, _externalStorageUri));
                    addJavadSubfolder = false;
                    copyFromUri = getJobSubfolder(_copyFromUri);
                    copyAndMove = true;
                } else if (currenLocationId == 0) {
                    fCurJavad = DocumentFile.fromFile(FileFunctions.getJavadFolderInternal());
                    copyFromUri = DocumentFile.fromTreeUri(this, _externalStorageUri);
                    copyAndMove = true;
                } else {
                    fCurJavad = null;
                }
                break;
            }
            case 1: {
                // Leaving archive mode brings the jobs back from the external archive into the
                // internal jobs folder. Both jobs folders are created if they are missing.
                fCurJavad = DocumentFile.fromFile(FileFunctions.getJavadFolderInternal());
                //check state archive
                if (_initialArchiveJobs && !_archiveJobs) {
                    DocumentFile _externalStorageRoot = DocumentFile.fromTreeUri(this, _externalStorageUri);
                    fCurJavad = getJobSubfolderOrCreate(fCurJavad);
                    copyFromUri = getJobSubfolderOrCreate(_externalStorageRoot);
                    copyAndMove = true;
                    addJavadSubfolder = false;
                }
                break;
            }
            case 2: {
                try {
                    fCurJavad = DocumentFile.fromTreeUri(this, _userPathUri);
                } catch (Exception e) {
                    fCurJavad = null;
                    e.printStackTrace();
                }
                break;
            }
            default: {
                fCurJavad = null;
            }
        }
        // A null destination (no tree, an unsupported combination, or a failed open) ends with the
        // "folder is absent" toast.
        if (fCurJavad != null) {
            if (copyAndMove) {
                if (copyFromUri == null) {
                    showToastLong(R.string.copy_from_folder_is_not_selected);
                    return false;
                }
                // When needed, the source is narrowed to its fixed-name data subfolder, which is
                // created if absent. A failed creation leaves it null and is caught just below.
                if (addJavadSubfolder && copyFromUri != null && copyFromUri.exists() && !copyFromUri.getName().equals("javad")) {
                    DocumentFile temp = copyFromUri.findFile("javad");
                    copyFromUri = temp != null ? temp : copyFromUri.createDirectory("javad");
                }
                if (copyFromUri == null) {
                    showToastLong(R.string.move_from_folder_is_absent);
                    return false;
                }
                // Source and destination must differ; otherwise the transfer would copy a folder
                // onto itself.
                if (copyFromUri.getUri().equals(fCurJavad.getUri())) {
                    showToastLong(R.string.move_from_folder_is_equal_move_to_folder);
                    return false;
                }
                selectedCoveCopyItem = 0;
                final DocumentFile fCurJavadFolder = copyFromUri;
                final DocumentFile fNewJavadFolder = fCurJavad;
                final int fLocation = location;
                AlertDialog.Builder alert;
                // An existing destination offers four options. For example, option 2 gives
                // removeNew=true and removeCur=true: the destination is cleared, the data is
                // copied, and the source is deleted.
                if (fCurJavad.exists()) {
                    CharSequence[] items = {__("Move old data to new location and merge with new"), __("Copy old data to new location and merge with new"), __("Move old data to new location (remove previous)"), __("Copy old data to new location (remove previous)")};
                    alert = new AlertDialog.Builder(this)
                            .setTitle(__("What to do with data?"))
                            .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    selectedCoveCopyItem = which;
                                }
                            })
                            .setPositiveButton(__("Transfer Data"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (selectedCoveCopyItem == 0 || selectedCoveCopyItem == 1 || selectedCoveCopyItem == 2 || selectedCoveCopyItem == 3) {
                                        // removeNew is true for options 2 and 3 ("remove
                                        // previous"); removeCur is true for options 0 and 2 (the
                                        // "move" options).
                                        moveData(fCurJavadFolder, fNewJavadFolder, selectedCoveCopyItem == 2 || selectedCoveCopyItem == 3, selectedCoveCopyItem == 0 || selectedCoveCopyItem == 2, fLocation, _archiveJobs);
                                    }
                                }
                            })
                            .setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                } else {
                    // A missing destination offers only move (0) or copy (1), and nothing needs
                    // clearing first.
                    CharSequence[] items = {__("Move data to new location"), __("Copy data to new location")};
                    alert = new AlertDialog.Builder(this)
                            .setTitle(__("What to do with data?"))
                            .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    selectedCoveCopyItem = which;
                                }
                            })
                            .setPositiveButton(__("Transfer Data"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (selectedCoveCopyItem == 0 || selectedCoveCopyItem == 1) {
                                        moveData(fCurJavadFolder, fNewJavadFolder, false, selectedCoveCopyItem == 0, fLocation, _archiveJobs);
                                    }
                                }
                            })
                            .setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                }
                alert.show();
            } else {
                // No copy requested: save the location and close, or show an error and stay on the
                // screen.
                if (setNewStorageLocation(location)) {
                    closeActivity();
                    finish();
                } else {
                    showToastLong(R.string.javad_folder_set_error);
                    return false;
                }
            }
        } else {
            showToastLong(R.string.current_javad_folder_is_absent);
            return false;
        }
        return true;
    }
    /**
     * Creates the dialog only once, and never for a finishing or destroyed activity, so repeated
     * calls reuse the dialog already showing.
     */
    public final void showUpdateProgress() {
        if (_progressDialog == null && (!isFinishing() && !isDestroyed())) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMax(100);
            progress.setProgress(0);
            _progressDialog = progress;
            _progressDialog.setMessage(__("Applying setting..."));
            _progressDialog.show();
        }
    }

    /**
     * Posts each update to the UI thread; it relies on `_h` having been created by `moveData`. An
     * update after the dialog was dismissed is dropped.
     */
    @Override
    public void progress(final String title, final double progress) {
        _h.post(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog != null) {
                    _progressDialog.setMessage(title);
                    _progressDialog.setProgress((int) progress);
                }
            }
        });
    }

    /**
     * Shows the source path and decides the copy checkbox. For example, with the archive flag
     * unchanged, the checkbox is ticked only when both folders are known and their URIs differ.
     * When the archive flag changes while the stored location is 0 or 1, it is always ticked.
     */
    public void setCopyMoveCheckBox() {
        DocumentFile fCurrentFolderPath = _currentUri;
        getSelectedDataLocation();
        int currenLocationId = FileFunctions.getStorageLocation();
        DocumentFile fCopyFromPath = _copyFromUri;
        TextView textUri = (TextView) findViewById(R.id.textFromFolder);
        textUri.setText(fCopyFromPath != null ? fCopyFromPath.getUri().getPath() : "");
        boolean enable = fCurrentFolderPath != null && fCopyFromPath != null && !fCurrentFolderPath.getUri().equals(fCopyFromPath.getUri());
        boolean checked = (_archiveJobs == _initialArchiveJobs || (currenLocationId != 1 && currenLocationId != 0)) ? enable : true;
        CheckBox check = (CheckBox) findViewById(R.id.checkCopyFromFolder);
        check.setChecked(checked);
    }
    /**
     * Saves the location and resets the data folder. For location 0 it also keeps permissions on
     * the external tree; a failure there makes the result false.
     */
    public boolean setNewStorageLocation(int location) {
        int newLocation = location;
        // Choice 3 is stored as location 1, and the archive setting below marks it as archive
        // mode.
        if (location == 3)
            newLocation = 1;
        boolean result = FileFunctions.setStorageLocation(newLocation, _externalStorageUri, _userPathUri);
        FileFunctions.resetJavadFolder(); //reset Folder Javad
        if (location == 0 && _externalStorageUri != null &&
                !FileFunctions.setPermissionsForStorageFolder(this, _externalStorageUri)) {
            result = false;
        }
        // Every other choice clears the archive setting, so choosing any non-archive location ends
        // archiving.
        if (location == 3) { //migrateToStorageArchive
            DocumentFile archiveFolder = DocumentFile.fromTreeUri(this, _externalStorageUri);
            JobArchiveSettings settings = new JobArchiveSettings();
            settings.setArchiveJobFolder(true, archiveFolder);
        } else { //force clean archive
            JobArchiveSettings settings = new JobArchiveSettings();
            settings.setArchiveJobFolder(false, null);
        }
        return result;
    }

    /**
     * Shows the free and total space of the current storage folder, or an empty label when there
     * is no folder.
     */
    public void updateFreeSpace() {
        TextView textView = (TextView) findViewById(R.id.textViewFreeSpace);
        File curFolder = FileFunctions.getStorageFolder();
        textView.setText(curFolder != null ? String.format(__("%1$s free from %2$s total"),
                FileTimeAndSizeConversion.formatSizeString(curFolder.getFreeSpace()),
                FileTimeAndSizeConversion.formatSizeString(curFolder.getTotalSpace())) : "");
    }
    /**
     * Builds the radio labels and checked state from `_location` and `_archiveJobs`, attaches one
     * shared listener, and wires the sync buttons, each behind a confirmation dialog.
     */
    @Override
    public void onResume() {
        super.onResume();

        File externalStorageFolder = FileFunctions.getExternalStorageFolder();
        File scopedStorageFolder = FileFunctions.getScopedStorageFolder();
        Uri userStorageUri = FileFunctions.getStorageLocationUserPath();
        // Fills the user path from storage only when it is empty, so a folder picked during this
        // session is kept across resumes.
        if (_userPathUri == null)
            _userPathUri = userStorageUri;
        // Before Android 11, an unset location is worked out by comparing the current storage
        // folder with the external and scoped folders.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && _location == -1) {
            File curFolder = FileFunctions.getStorageFolder();
            if (curFolder.equals(externalStorageFolder))
                _location = 0;
            else if (curFolder.equals(scopedStorageFolder))
                _location = 1;
        }
        // Reloaded on every resume, so a sync folder saved through picker code 47 is shown
        // afterwards.
        _syncUri = FileFunctions.getExternalSyncFolder();

        //select external storage with scoped javad folder
        RadioButton rbES = (RadioButton) findViewById(R.id.radioExternalAndScopedStorage);
        rbES.setText(getString(R.string.external_and_scoped_storage_string) + "\n" + (externalStorageFolder != null ? externalStorageFolder.getPath() : "") + "\n" + (scopedStorageFolder != null ? scopedStorageFolder.getPath() : ""));
        // The two scoped options share `_location` 1 and are told apart only by `_archiveJobs`.
        rbES.setChecked(_location == 1 && _archiveJobs);
        rbES.setTag(3);

        //select root folder
        RadioButton rb = (RadioButton) findViewById(R.id.radioExternalStorage);
        rb.setTag(0);
        rb.setText (getString(R.string.external_storage_string) + "\n" + (externalStorageFolder != null ? externalStorageFolder.getPath() : ""));
        rb.setChecked(_location == 0);

        //select javad scoped folder
        RadioButton rbSot = (RadioButton) findViewById(R.id.radioScopedStorage);
        rbSot.setTag(1);
        rbSot.setText (getString(R.string.scoped_storage_string) + "\n" + (scopedStorageFolder != null ? scopedStorageFolder.getPath() : ""));
        rbSot.setChecked(_location == 1 && !_archiveJobs);

        //select javad user folder
        RadioButton rbU = (RadioButton) findViewById(R.id.radioUserStorage);
        rbU.setTag(2);
        rbU.setText (getString(R.string.user_storage_string) + "\n" + (userStorageUri != null ? userStorageUri.getPath() : ""));
        rbU.setChecked(_location == 2);

        TextView userDefined = (TextView) findViewById(R.id.textUserDefined);
        if (userDefined != null)
            userDefined.setText(_userPathUri != null ? _userPathUri.getPath() : "");

        // Each radio's tag gives its choice code. Choices 1 and 3 point the current folder at the
        // internal data. Choices 0 and 2 always open the picker (code 48), because a tree is
        // needed for the target.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int location = (int) v.getTag();
                if (location == 0) {
                    _location = 0;
                    _archiveJobs = false;
                } else if (location == 1) {
                    _location = 1;
                    _archiveJobs = false;
                } else if (location == 2) {
                    _location = 2;
                    _archiveJobs = false;
                } else if (location == 3) {
                    _location = 1;
                    _archiveJobs = true;
                }
                if (_location == 1) {
                    if (FileFunctions.getJavadFolderInternal() != null) {
                        try {
                            _currentUri = DocumentFile.fromFile(FileFunctions.getJavadFolderInternal());
                        } catch (Exception e) {
                            // keep previous folder
                        }
                    }
                    // Choice 3 opens the picker for the archive root (code 49) unless the stored
                    // location is already 0, in which case the external URI is already known from
                    // `onCreate`.
                    if (location != 3 || FileFunctions.getStorageLocation() == 0) {
                        enableSyncGroupDependsOnCheckbox();
                        enableUserGroupDependsOnCheckbox();
                        enableCopyFromGroupDependsOnCheckbox();
                        setCopyMoveCheckBox();
                    } else {
                        triggerStorageAccessFramework(49);
                    }
                } else {
                    //request permissions for selected folder
                    triggerStorageAccessFramework(48);
                }
            }
        };
        rbES.setOnClickListener(listener);
        rbSot.setOnClickListener(listener);
        rb.setOnClickListener(listener);
        rbU.setOnClickListener(listener);

        // Initial refresh of all groups, so the screen matches the state just loaded before the
        // user clicks anything.
        enableCopyFromGroupDependsOnCheckbox();
        enableSyncGroupDependsOnCheckbox();
        enableUserGroupDependsOnCheckbox();

        updateFreeSpace();
        TextView copyFrom = (TextView) findViewById(R.id.textFromFolder);
        setCopyMoveCheckBox();

        // Copies the internal data into the sync folder after the user confirms.
        Button uploadBtn = (Button) findViewById(R.id.buttonSyncToFolder);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(JavadActivity.getActiveContext())
                        .setTitle(R.string.string_warning_copy)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.string_copy_to_warning_text)
                        .setPositiveButton(R.string.synch_to_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        copyToFolder();
                                    }
                                })
                        .setNegativeButton(com.eldenia.onedrive.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.cancel();
                                    }
                                }).create().show();
            }
        });

        // Copies the sync folder's data into the internal folder after the user confirms.
        Button downloadBtn = (Button) findViewById(R.id.buttonSyncFromFolder);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(JavadActivity.getActiveContext())
                        .setTitle(R.string.string_warning_copy)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.string_copy_from_warning_text)
                        .setPositiveButton(R.string.synch_from_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        copyFromFolder();
                                    }
                                })
                        .setNegativeButton(com.eldenia.onedrive.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.cancel();
                                    }
                                }).create().show();
            }
        });

        // Runs a two-way sync (internal to sync folder, then back) after the user confirms.
        Button syncBtn = (Button) findViewById(R.id.buttonSyncBothDirection);
        syncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(JavadActivity.getActiveContext())
                        .setTitle(R.string.string_warning_copy)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.string_copy_sync_warning_text)
                        .setPositiveButton(R.string.synch_synch_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        syncFolder();
                                    }
                                })
                        .setNegativeButton(com.eldenia.onedrive.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int whichButton) {
                                        dialog.cancel();
                                    }
                                }).create().show();
            }
        });

        _shouldUpdateFolders = true;
        hideSoftKeyboard();
    }
    /**
     * After recreation, reopens the progress dialog if a transfer started earlier is still
     * running.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        _shouldUpdateFolders = false;
        if (_tMoveData != null) {
            showUpdateProgress();
        }
    }
    /**
     * Dismisses the dialog before the state is saved, so it is not tied to the instance being torn
     * down; `onRestoreInstanceState` reopens it.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        closeUpdateProgress();
        super.onSaveInstanceState(savedInstanceState);
    }
    /**
     * Returns the first child directory named "jobs", or null when the folder is null, missing or
     * has no such child.
     */
    public DocumentFile getJobSubfolder (DocumentFile folder) {
        DocumentFile jobFolder = null;
        if (folder != null && folder.exists()) {
            DocumentFile[] folders = folder.listFiles();
            for (DocumentFile folderChild : folders) {
                if (folderChild.getName().equals("jobs") && folderChild.isDirectory()) {
                    jobFolder = folderChild;
                    break;
                }
            }
        }
        return jobFolder;
    }
    /**
     * Returns the "jobs" child, creating it when absent; `folder` must be non-null, or
     * `createDirectory` throws.
     */
    public DocumentFile getJobSubfolderOrCreate (DocumentFile folder) {
        DocumentFile jobFolder = getJobSubfolder(folder);
        jobFolder = jobFolder == null ? folder.createDirectory("jobs") : jobFolder;
        return jobFolder;
    }

    /**
     * The sync helpers below resolve the fixed-name data subfolder inside the sync folder,
     * creating it if needed, and never remove anything.
     */
    public boolean syncFolder() {
        DocumentFile fCurJavad = DocumentFile.fromFile(FileFunctions.getJavadFolderInternal());
        DocumentFile fNewJavad = _syncUri;
        if (fNewJavad != null && fNewJavad.exists() && !fNewJavad.getName().equals("javad")) {
            DocumentFile temp = fNewJavad.findFile("javad");
            fNewJavad = temp != null ? temp : fNewJavad.createDirectory("javad");
        }
        if (fCurJavad == null || fNewJavad == null) {
            return false;
        }
        // -3 makes `moveData` copy internal to sync, then queue the reverse copy once the first
        // pass has finished.
        int location = -3;
        boolean result = moveData(fCurJavad, fNewJavad, false, false, location, _archiveJobs);
        return result;
    }
    /**
     * One-way copy from the internal folder into the sync folder; -2 leaves the stored location
     * unchanged.
     */
    public boolean copyToFolder() {
        DocumentFile fCurJavad = DocumentFile.fromFile(FileFunctions.getJavadFolderInternal());
        DocumentFile fNewJavad = _syncUri;
        if (fNewJavad != null && fNewJavad.exists() && !fNewJavad.getName().equals("javad")) {
            DocumentFile temp = fNewJavad.findFile("javad");
            fNewJavad = temp != null ? temp : fNewJavad.createDirectory("javad");
        }
        if (fCurJavad == null || fNewJavad == null) {
            return false;
        }
        int location = -2;
        boolean result = moveData(fCurJavad, fNewJavad, false, false, location, _archiveJobs);
        return result;
    }
    /**
     * Same folders as `copyToFolder` but with the arguments swapped, so the sync folder's data
     * flows into the internal folder.
     */
    public boolean copyFromFolder() {
        DocumentFile fCurJavad = DocumentFile.fromFile(FileFunctions.getJavadFolderInternal());
        DocumentFile fNewJavad = _syncUri;
        if (fNewJavad != null && fNewJavad.exists() && !fNewJavad.getName().equals("javad")) {
            DocumentFile temp = fNewJavad.findFile("javad");
            fNewJavad = temp != null ? temp : fNewJavad.createDirectory("javad");
        }
        if (fCurJavad == null || fNewJavad == null) {
            return false;
        }
        int location = -2;
        boolean result = moveData(fNewJavad, fCurJavad, false, false, location, _archiveJobs);
        return result;
    }
    /**
     * Explains why a folder is needed, using the message for the request code (any other code gets
     * the generic one). On OK it opens the folder picker, whose result returns to
     * `onActivityResult` with the same code.
     */
    public final void triggerStorageAccessFramework(final int requestCode) {
        int message = R.string.select_storage_location;
        switch (requestCode) {
            case 49: message = R.string.request_javad_job_folder_storage_access_message; break;
            case 48: message = R.string.request_current_folder_storage_access_message; break;
            case 47: message = R.string.request_synch_folder_storage_access_message; break;
            case 46: message = R.string.request_create_folder_storage_access_message; break;
            case 45: message = R.string.request_copy_from_storage_access_message; break;
            case 44: message = R.string.request_user_storage_access_message; break;
            case 43: message = R.string.request_storage_access_message; break;
        }

        new AlertDialog.Builder(JavadActivity.getActiveContext())
    .setTitle(R.string.string_select_storage)
    .setIcon(android.R.drawable.ic_dialog_alert)
    .setMessage(message)
    .setPositiveButton(android.R.string.ok,
	    new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(final DialogInterface dialog, final int whichButton) {
                Intent st_intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Suggests a starting folder for the picker: the fixed-name data folder under
                // external storage.
                st_intent.putExtra( "android.provider.extra.INITIAL_URI", Uri.fromFile(new File(FileFunctions.getExternalStorageFolder(), "javad")));
                // Asks for read, write and persistable access, so that the picked tree can be kept
                // across restarts.
                st_intent.setFlags ( Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION ) ;
                startActivityForResult(st_intent,requestCode);
		    }
	    })
    .setNegativeButton(android.R.string.cancel,
		    new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(final DialogInterface dialog, final int whichButton) {
				    dialog.cancel();
			    }
		    }).create().show();

    }

}
