/*
 * Lets the user pick where job folders are archived and which cloud services get copies of them,
 * and writes each choice into the shared JobArchiveSettings held by JobDB. onResume builds the
 * folder list: spinner position 0 means no archiving, and position i+1 maps to _externalStorages
 * entry i. A folder chosen in the system picker is appended to both lists in onActivityResult.
 * saveArchive checks the selection and asks for confirmation, then updateArchiveSettings
 * unarchives, stores the new setting and archives again on a worker thread, reporting back through
 * Handler _h. Cloud authorization and sync run in child activities keyed by request codes, or for
 * Dropbox on a worker thread that posts progress through _h2.
 */
package com.eldenia.storage.gui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import com.eldenia.dropbox.DropBox2;
import com.eldenia.dropbox.ProgressListener;
import com.eldenia.google_drive.GoogleDriveAuthActivity;
import com.eldenia.google_drive.GoogleDriveSyncActivity;
import com.eldenia.onedrive.OneDriveAuthActivity;
import com.eldenia.onedrive.OneDriveSyncActivity;
import com.eldenia.storage.JobArchiveSettings;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobEnumerator;
import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements ArchiveJobProgressListener so JobDB archiving can report per-job progress; progress()
 * forwards each update to the UI thread through _h.
 */
public class ArchiveJobFolderActivity extends JavadActivity implements ArchiveJobProgressListener
{
    /**
     * Static, so one value is shared by every instance. onActivityResult and
     * onRestoreInstanceState clear it so the next onResume keeps the current spinner list,
     * including a folder the picker just added. onResume sets it back to true at its end, so the
     * skip lasts for one resume only.
     */
    public static boolean _shouldUpdateFolders = true;
    /**
     * Candidate archive folders. Entry i appears at spinner position i+1 because position 0 is the
     * "Don't use Job Archiving" item.
     */
    public ArrayList<DocumentFile> _externalStorages;
    /**
     * Its items run parallel to _externalStorages with one extra leading entry. onActivityResult
     * appends to both together so that offset of one stays correct.
     */
    public ArrayAdapter<String> _folderAdapter;
    /**
     * Created on the UI thread by updateArchiveSettings. onSaveInstanceState nulls it, and a
     * running archive thread that then finds it null skips posting its toast and finish.
     */
    public Handler _h;
    /**
     * Written by the worker thread and read by the runnable it posts. It is reset to null before
     * each run.
     */
    public String _threadResultString;
    /**
     * One dialog shared by archiving and Dropbox sync. showUpdateProgress creates it only while it
     * is null, and closeUpdateProgress dismisses it and sets it back to null.
     */
    public ProgressDialog _progressDialog = null;

    /**
     * Created in syncDropbox on the UI thread, so the runnables posted to it update the dialog
     * there.
     */
    public Handler _h2;
    /**
     * Latest Dropbox percentage, written by the sync thread. A posted runnable reads the field
     * when it runs, so it may show a newer value than the one that triggered it.
     */
    public double _percent;

    //  region permissions
    public String TAG = "JMT";
    /**
     * Request code for the runtime storage permission request; onRequestPermissionsResult matches
     * on it.
     */
    public final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 101;

    /**
     * True only for API levels 23 through 28: above LOLLIPOP_MR1 and up to P. Only in that range
     * does this class ask for storage permissions at runtime.
     */
    public final boolean canMakeSmores()
    {
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P);
    }

    /**
     * Outside that API range the permission counts as held without asking the system. Inside it,
     * the platform check decides.
     */
    public final boolean hasPermission(String p_permission)
    {
        return !canMakeSmores() || checkSelfPermission(p_permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true when nothing needs asking. Otherwise it starts an asynchronous request for both
     * permissions and returns false, and the answer arrives later in onRequestPermissionsResult.
     * So false means "not granted yet", not "denied".
     */
    public boolean isStoragePermissionGranted()
    {
        boolean res = true;
        if (canMakeSmores())
        {
            if (!(hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)))
            {
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                                                 Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                res = false;
            }
        }
        return res;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
            case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE:
            {
                // grantResults follows the order of the requested array: index 0 is read, index 1
                // is write. When both are granted the folder is reset twice. An empty array, as
                // from a cancelled request, shows both denial toasts.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    FileFunctions.resetJavadFolder();
                }
                else
                {
                    Toast.makeText(this, __("Permission denied to read from your External storage"), Toast.LENGTH_SHORT).show();
                }
                if ((grantResults.length > 1) && (grantResults[1] == PackageManager.PERMISSION_GRANTED))
                {
                    FileFunctions.resetJavadFolder();
                }
                else
                {
                    Toast.makeText(this, __("Permission denied to write to your External storage"), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // This JavadActivity overload of onCreate takes the layout id along with the saved state.
        super.onCreate(savedInstanceState, R.layout.activity_archive_folder);

        Button b = findViewById(R.id.buttonSelect);
        if (b != null)
        {
            // The folder picker button gets a listener only above API 23 (M). On M and below it is
            // hidden.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            {
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        triggerStorageAccessFramework();
                    }
                });
            }
            else
            {
                b.setVisibility(View.GONE);
            }
        }

        CheckBox cb = findViewById(R.id.checkBoxDropbox);
        cb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each service check box writes straight into the shared settings on click, then
                // refreshes the enabled state of its authorize and sync buttons. The Google Drive
                // and OneDrive boxes below follow the same pattern.
                JobDB.getInstance().getJobArchiveSettings().setUseDropBox(((CheckBox)findViewById(R.id.checkBoxDropbox)).isChecked());
                enableAuthorizeDropBoxButtonDependsOnCheckBox();
            }
        });
        Button b2 = findViewById(R.id.buttonAuthorizeDropbox);
        if (b2 != null)
        {
            b2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    authorizeDropbox();
                }
            });
        }
        b2 = findViewById(R.id.buttonSyncDropbox);
        if (b2 != null)
        {
            b2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    syncDropbox();
                }
            });
        }

        cb = findViewById(R.id.checkBoxGoogleDrive);
        cb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                JobDB.getInstance().getJobArchiveSettings().setUseGoogleDrive(((CheckBox)findViewById(R.id.checkBoxGoogleDrive)).isChecked());
                enableAuthorizeGoogleDriveButtonDependsOnCheckBox();
            }
        });
        b2 = findViewById(R.id.buttonAuthorizeGoogleDrive);
        if (b2 != null)
        {
            b2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    authorizeGoogleDrive();
                }
            });
        }
        b2 = findViewById(R.id.buttonSyncGoogleDrive);
        if (b2 != null)
        {
            b2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    syncGoogleDrive();
                }
            });
        }

        cb = findViewById(R.id.checkBoxOneDrive);
        cb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                JobDB.getInstance().getJobArchiveSettings().setUseOneDrive(((CheckBox)findViewById(R.id.checkBoxOneDrive)).isChecked());
                enableAuthorizeOneDriveButtonDependsOnCheckBox();
            }
        });
        b2 = findViewById(R.id.buttonAuthorizeOneDrive);
        if (b2 != null)
        {
            b2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    authorizeOneDrive();
                }
            });
        }
        b2 = findViewById(R.id.buttonSyncOneDrive);
        if (b2 != null)
        {
            b2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    syncOneDrive();
                }
            });
        }

        // Apply goes through saveArchive, which may show a confirmation before anything moves.
        // Cancel only finishes, but check box changes were already stored when they were clicked.
        b = findViewById(R.id.buttonApply);
        if (b != null)
        {
            b.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    saveArchive();
                }
            });
        }
        b = findViewById(R.id.buttonCancel);
        if (b != null)
        {
            b.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }

        ((Spinner)findViewById(R.id.spinnerArchiveFolder)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Both selection callbacks refresh the free-space label and the jobs-path label.
                updateFreeSpace();
                updateJobFolderPath();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                updateFreeSpace();
                updateJobFolderPath();
            }
        });

        // This runs before onResume has filled _externalStorages. With no adapter the spinner
        // position is -1 (INVALID_POSITION), so updateFreeSpace takes its clearing branch and
        // short-circuits before it reads the still-null list.
        updateFreeSpace();
        updateJobFolderPath();

        // The return value is ignored; the call only starts the permission request when one is
        // needed.
        isStoragePermissionGranted();
    }

    /**
     * Takes the job names JobEnumerator reports for the jobs folder and keeps only those whose
     * directory exists under it. It runs on the Dropbox worker thread and on the UI thread for the
     * Google Drive and OneDrive launchers.
     */
    public ArrayList<File> enumerateJobFolders()
    {
        JobArchiveSettings archiveSettings = JobDB.getInstance().getJobArchiveSettings();
        ArrayList<File> res = new ArrayList<>();

        File jobsFolder = FileFunctions.getJobsFolder();
        ArrayList<String> jobs = new ArrayList<>();
        JobEnumerator.enumerateJobNamesForFolder(jobsFolder, jobs);

        // keep only job folders that really exist
        for(String job : jobs)
        {
            File jobFolder = new File(jobsFolder, job);
            if (jobFolder.exists())
            {
                res.add(jobFolder);
            }
        }

        return res;
    }

    /**
     * The authorize button follows the check box alone. The sync button also needs a non-empty
     * stored Dropbox token, so a checked box with an empty token gives an enabled authorize button
     * and a disabled sync button.
     */
    public void enableAuthorizeDropBoxButtonDependsOnCheckBox()
    {
        CheckBox cb = ((CheckBox)findViewById(R.id.checkBoxDropbox));

        Button b = ((Button)findViewById(R.id.buttonAuthorizeDropbox));
        b.setEnabled(cb.isChecked());

        JobArchiveSettings archiveSettings = JobDB.getInstance().getJobArchiveSettings();
        b = ((Button)findViewById(R.id.buttonSyncDropbox));
        b.setEnabled(cb.isChecked() && archiveSettings.getDropBoxToken() != null && archiveSettings.getDropBoxToken().length() > 0);
    }

    /**
     * If the settings say to use Google Drive but isGoogleServicesAvailabe finds the package
     * missing, both the setting and the check box are forced off first. The buttons then read the
     * unchecked box, so both end up disabled.
     */
    public void enableAuthorizeGoogleDriveButtonDependsOnCheckBox()
    {
        boolean isGoogleDriveInstalled = isGoogleServicesAvailabe();
        CheckBox cb = ((CheckBox)findViewById(R.id.checkBoxGoogleDrive));
        JobArchiveSettings archiveSettings = JobDB.getInstance().getJobArchiveSettings();
        if (archiveSettings.shouldUseGoogleDrive() && !isGoogleDriveInstalled)
        {
            archiveSettings.setUseGoogleDrive(false);
            cb.setChecked(false);
        }

        String account = archiveSettings.getGoogleDriveAccount();
        Button b = ((Button)findViewById(R.id.buttonAuthorizeGoogleDrive));
        b.setEnabled(cb.isChecked());

        b = ((Button)findViewById(R.id.buttonSyncGoogleDrive));
        b.setEnabled((cb.isChecked()) && ((account != null)) && account.length() > 0);
    }

    /**
     * Same rule as Dropbox, except sync is keyed on the stored OneDrive account string.
     */
    public void enableAuthorizeOneDriveButtonDependsOnCheckBox()
    {
        CheckBox cb = ((CheckBox)findViewById(R.id.checkBoxOneDrive));
        String oneDriveAccount = JobDB.getInstance().getJobArchiveSettings().getOneDriveAccount();
        Button b = ((Button)findViewById(R.id.buttonAuthorizeOneDrive));
        b.setEnabled(cb.isChecked());

        b = ((Button)findViewById(R.id.buttonSyncOneDrive));
        b.setEnabled((cb.isChecked()) && ((oneDriveAccount != null)) && oneDriveAccount.length() > 0);
    }

    /**
     * Dispatches on request codes: 43 is the folder picker, 142 Dropbox auth, 143 Google Drive
     * auth and 145 OneDrive auth. Code 144, used by both sync activities, falls through every
     * branch.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Cleared for every result, so the onResume that follows keeps the spinner list, including
        // a folder appended below.
        ArchiveJobFolderActivity._shouldUpdateFolders = false; //don't update folders in onresume
        if (requestCode == 43)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                Uri treeUri = resultData.getData();

                // Persist URI permissions across device reboot
                final int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Only the read and write bits actually granted with the result are kept, and the
                // grant is made persistable so the tree stays reachable after a restart.
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                // The label shown in the spinner is the tree URI's path, not a file-system path.
                String selectedStorage = treeUri.getPath();

                try
                {
                    // fromTreeUri throws before either list changes, so a bad URI only logs. Both
                    // lists are appended together, so position getCount()-1 selects the entry that
                    // was just added.
                    DocumentFile rootFolder = DocumentFile.fromTreeUri(this, treeUri);
                    _externalStorages.add(rootFolder);
                    _folderAdapter.add(selectedStorage.toString());
                    _folderAdapter.notifyDataSetChanged();
                    ((Spinner)findViewById(R.id.spinnerArchiveFolder)).setSelection(_folderAdapter.getCount() - 1);
                    updateFreeSpace();
                }
                catch(IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if (requestCode == 142)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (resultData.hasExtra("DropBoxToken"))
                {
                    String dropBoxToken = resultData.getStringExtra("DropBoxToken");
                    updateDropBoxAuthorizeButton();
                }
            }
        }
        else if (requestCode == 143)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (resultData.hasExtra("GoogleDriveAccount"))
                {
                    String account = resultData.getStringExtra("GoogleDriveAccount");
                    // The account is stored before the refresh, so the button label and the sync
                    // enable state read the new value.
                    JobDB.getInstance().getJobArchiveSettings().setGoogleDriveAccount(account);
                    updateGoogleDriveAuthorizeButton();
                }
            }
        }
        else if (requestCode == 145)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Missing extras fall back to empty strings and to expired=true, and all four
                // values are stored in one call.
                String onedriveToken = (resultData.hasExtra("OneDriveToken") ? (resultData.getStringExtra("OneDriveToken")) : "");
                String onedriveServiceRoot = (resultData.hasExtra("OneDriveServiceRoot") ? (resultData.getStringExtra("OneDriveServiceRoot")) : "");
                boolean onedriveIsExpired = (resultData.hasExtra("OneDriveIsExpired") ? (resultData.getBooleanExtra("OneDriveIsExpired", true))
                                                                                      : true);
                String onedriveAccount = (resultData.hasExtra("OneDriveAccount") ? (resultData.getStringExtra("OneDriveAccount"))
                                                                                 : "");
                JobDB.getInstance().getJobArchiveSettings().setOneDriveAccount(onedriveToken, onedriveServiceRoot, onedriveIsExpired, onedriveAccount);
                updateOneDriveAuthorizeButton();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Makes the next onResume keep the restored spinner instead of rebuilding it.
        _shouldUpdateFolders = false; //don't update folders in onresume
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (_shouldUpdateFolders)
        {
            JobArchiveSettings archSettings = JobDB.getInstance().getJobArchiveSettings();
            _externalStorages = new ArrayList<>();

            // Below API 29 the candidates come from scanning storage volumes. From 29 on, only the
            // app folder from FileFunctions is offered, and only when it is not null. The else-if
            // test is always true when reached.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            {
                getAvailableExternalStoragesM(_externalStorages);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                DocumentFile javadDocumentFolderUri = FileFunctions.getAppFolderUri();
                if (javadDocumentFolderUri != null)
                {
                    _externalStorages.add(javadDocumentFolderUri);
                }
            }

            ArrayList<String> items = new ArrayList<>();
            // Position 0 is the opt-out entry, so the spinner always has at least one item.
            items.add(__("Don't use Job Archiving"));

            for(DocumentFile folder : _externalStorages)
            {
                items.add(folder.toString() + getFolderInfo(folder));
            }

            _folderAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, items);
            Spinner s = findViewById(R.id.spinnerArchiveFolder);
            s.setAdapter(_folderAdapter);

            //setup initial selection
            int selection = 0;
            // Preselects the stored folder by URI match. For example, a match at _externalStorages
            // index 1 selects spinner position 2. With archiving off or no match, selection stays
            // 0.
            if (archSettings.shouldArchiveJobs() && archSettings.archiveJobFolder() != null)
            {
                Uri selectedUri = archSettings.archiveJobFolder();
                for(int i = 0; i < _externalStorages.size(); i++)
                {
                    Uri uri = _externalStorages.get(i).getUri();
                    if (uri != null && uri.equals(selectedUri))
                    {
                        selection = i + 1; //+1 because first item in the list is - don't archive
                        break;
                    }
                }
            }
            s.setSelection(selection);
            updateFreeSpace();

            // Brings the three service check boxes and buttons in line with the stored settings.
            updateDropBoxAuthorizeButton();
            updateGoogleDriveAuthorizeButton();

            updateOneDriveAuthorizeButton();
        }
        _shouldUpdateFolders = true;

        hideSoftKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Dismisses the dialog and drops _h before saving state. A running archive thread then
        // finds _h null and posts neither its toast nor finish.
        closeUpdateProgress();
        _h = null;
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void progress(final String jobname, final double progress)
    {
        // Posts to _h so the dialog is touched only on the UI thread. The double is truncated to
        // an int, so 42.9 shows as 42.
        _h.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (_progressDialog != null)
                {
                    _progressDialog.setMessage(String.format(__("Moving job %s"), jobname));
                    _progressDialog.setProgress((int)progress);
                }
            }
        });
    }

    /**
     * Checks the box from the settings. When getDropBoxToken returns a non-empty value, the label
     * becomes the "Auth.with " prefix, the value from getDropBoxUserName, a newline and the
     * standard text; otherwise just the standard text.
     */
    public void updateDropBoxAuthorizeButton()
    {
        JobArchiveSettings archSettings = JobDB.getInstance().getJobArchiveSettings();
        ((CheckBox)findViewById(R.id.checkBoxDropbox)).setChecked(archSettings.shouldUseDropBox());

        String userName = archSettings.getDropBoxToken();
        String dropBoxToken = archSettings.getDropBoxUserName();
        String temp;

        Button b;
        b = ((Button)findViewById(R.id.buttonAuthorizeDropbox));
        if (userName != null && userName.length() > 0)
        {
            temp = __("Auth.with ");
            temp += dropBoxToken + "\n";
            temp += getString(R.string.button_authorize_dropbox);
            b.setText(temp);
        }
        else
        {
            b.setText(R.string.button_authorize_dropbox);
        }
        enableAuthorizeDropBoxButtonDependsOnCheckBox();
    }

    /**
     * The label includes the stored account whenever it is non-empty. The enabling step that
     * follows may still uncheck the box if the required package is missing.
     */
    public void updateGoogleDriveAuthorizeButton()
    {
        JobArchiveSettings archSettings = JobDB.getInstance().getJobArchiveSettings();
        ((CheckBox)findViewById(R.id.checkBoxGoogleDrive)).setChecked(archSettings.shouldUseGoogleDrive());

        String account = archSettings.getGoogleDriveAccount();
        String temp;

        Button b;
        b = ((Button)findViewById(R.id.buttonAuthorizeGoogleDrive));
        if (account != null && account.length() > 0)
        {
            temp = __("Auth.with ");
            temp += account + "\n";
            temp += getString(R.string.button_authorize_googledrive);
            b.setText(temp);
        }
        else
        {
            b.setText(R.string.button_authorize_googledrive);
        }
        enableAuthorizeGoogleDriveButtonDependsOnCheckBox();
    }

    /**
     * The "Auth.with" label appears when a non-empty OneDrive token is stored, and it shows the
     * stored account name.
     */
    public void updateOneDriveAuthorizeButton()
    {
        JobArchiveSettings archSettings = JobDB.getInstance().getJobArchiveSettings();
        ((CheckBox)findViewById(R.id.checkBoxOneDrive)).setChecked(archSettings.shouldUseOneDrive());

        String isAutorize = archSettings.getOneDriveToken();
        String accountName = archSettings.getOneDriveAccount();
        String txt;

        Button b;
        b = ((Button)findViewById(R.id.buttonAuthorizeOneDrive));
        if (isAutorize != null && isAutorize.length() > 0)
        {
            txt = __("Auth.with ");
            txt += accountName + "\n";
            txt += getString(R.string.button_authorize_onedrive);
            b.setText(txt);
        }
        else
        {
            b.setText(R.string.button_authorize_onedrive);
        }
        enableAuthorizeOneDriveButtonDependsOnCheckBox();
    }

    /**
     * Spinner position 0 leaves folder null, meaning archiving is off. Position p > 0 maps to
     * _externalStorages entry p-1. A chosen folder must exist and be a directory; otherwise a
     * toast is shown and nothing is saved.
     */
    public void saveArchive()
    {
        JobArchiveSettings archSettings = JobDB.getInstance().getJobArchiveSettings();

        DocumentFile folder = null;
        boolean isArchiveEnabled = false;
        int spinnerPos = ((Spinner)findViewById(R.id.spinnerArchiveFolder)).getSelectedItemPosition();
        if (spinnerPos > 0)
        {
            spinnerPos--;
            folder = (DocumentFile)_externalStorages.get(spinnerPos);
            if (!folder.exists() && isStoragePermissionGranted())
            {
                folder.exists();
            }
            isArchiveEnabled = true;
        }

        String errorMessage = "";

        // The message names the folder when there is one, and otherwise leaves the placeholder
        // empty.
        if (isArchiveEnabled && (folder == null || !folder.exists()))
        {
            if (folder != null)
            {
                errorMessage = folder.toString();
            }
            String s = String.format(__("Folder %s doesn't exist!"), errorMessage);
            Toast.makeText(this, s, Toast.LENGTH_LONG).show();
            return;
        }

        // This test passes when archiving is off or the folder is a directory. Anything else falls
        // through to the "not a folder" toast at the end.
        if (!isArchiveEnabled || folder.isDirectory())
        {
            // When the choice matches what is stored, no job is moved and the activity just
            // closes. Otherwise the user must confirm the move in a dialog.
            if (!(((folder == null && archSettings.archiveJobFolder() == null) || (folder != null && archSettings.archiveJobFolder() != null && folder.equals(archSettings.archiveJobFolder())))))
            {
                if (isArchiveEnabled)
                {
                    // Copied to a final local so the dialog callback can capture it.
                    final DocumentFile archiveFolder = folder;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(__("Warning!"));
                    builder.setMessage(__("All your jobs will be MOVED from javad/jobs folder to SD card.") + "\n" + __(
                            "Please backup the jobs manually before the action!"));
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton(__("Archive"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Jobs move only after the user confirms. Close dismisses the dialog
                            // and leaves the settings unchanged.
                            updateArchiveSettings(true, archiveFolder);
                        }
                    });
                    builder.setNegativeButton(__("Close"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    builder.show();
                }
                else
                {
                    // In the switch-off branch folder is null, and it is passed on as null.
                    final DocumentFile archiveFolder = folder;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(__("Warning!"));
                    builder.setMessage(__("All your jobs will be moved to javad/jobs folder from SD card.") + "\n" + __(
                            "Please check free space in the main memory before the action!"));
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton(__("Move back"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            updateArchiveSettings(false, archiveFolder);
                        }
                    });
                    builder.setNegativeButton(__("Close"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    builder.show();
                }
            }
            else
            {
                closeActivity();
                finish();
            }

            // This return skips the trailing toast, which is reached only when the selected folder
            // is not a directory.
            return;
        }
        else
        {
            errorMessage = String.format(__("%s is not a folder!"), folder.toString());
        }

        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the stored settings, not the spinner, so the label changes only after a save. It shows
     * the archive folder URI while archiving is on, otherwise the local jobs folder's absolute
     * path, and empty text when that folder is null.
     */
    public void updateJobFolderPath()
    {
        TextView ft = findViewById(R.id.textViewCurrentJobsFolder);
        String str;

        boolean archive = JobDB.getInstance().getJobArchiveSettings().shouldArchiveJobs();
        if (archive)
        {
            if (FileFunctions.getArchiveJobsFolder() != null)
            {
                str = FileFunctions.getArchiveJobsFolder().getUri().toString();
            }
            else
            {
                str = "";
            }
        }
        else
        {
            if (FileFunctions.getJobsFolder() != null)
            {
                str = FileFunctions.getJobsFolder().getAbsolutePath();
            }
            else
            {
                str = "";
            }
        }

        ft.setText(str);
    }

    /**
     * On a worker thread, jobs are always unarchived first, then the new setting is stored, and
     * archiveJobs runs only after that and only when archiving is on. So archiveJobs runs with the
     * new setting already in place.
     */
    public void updateArchiveSettings(final boolean shouldArchive, final DocumentFile folder)
    {
        showUpdateProgress();
        _threadResultString = null;
        // Created here on the UI thread so the completion runnable runs there.
        _h = new Handler();
        new Thread(new Runnable()
        {
            public void run()
            {
                JobDB jobDB = JobDB.getInstance();
                jobDB.unarchiveJobs(ArchiveJobFolderActivity.this);
                JobArchiveSettings archiveSettings = jobDB.getJobArchiveSettings();
                archiveSettings.setArchiveJobFolder(shouldArchive, folder);
                if (shouldArchive)
                {
                    _threadResultString = jobDB.archiveJobs(ArchiveJobFolderActivity.this);
                    // A null or empty result from archiveJobs counts as success and is replaced by
                    // the success message. Any other string is shown as it is.
                    if (_threadResultString == null || _threadResultString.length() <= 0)
                    {
                        _threadResultString = String.format(__("All Jobs have successfully archived to folder '%s'!"), folder.toString());
                    }
                }
                else
                {
                    _threadResultString = __("Job Archiving is turned OFF");
                }

                // _h is read once into a local, so onSaveInstanceState nulling it between the
                // check and the post cannot cause a null dereference.
                Handler handler = _h;
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            closeUpdateProgress();
                            if (_threadResultString != null && _threadResultString.length() > 0)
                            {
                                Toast.makeText(ArchiveJobFolderActivity.this, _threadResultString, Toast.LENGTH_LONG).show();
                            }
                            // Closes the activity after every finished run, whatever the result
                            // text.
                            ArchiveJobFolderActivity.this.closeActivity();
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Opens the system tree picker with a file URI for the javad folder in external storage as its
     * start point. The result comes back to onActivityResult under code 43.
     */
    public final void triggerStorageAccessFramework()
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        File externalStorages = new File(FileFunctions.getExternalStorageFolder(), "javad");
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(externalStorages));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        startActivityForResult(intent, 43);
    }

    public final void showUpdateProgress()
    {
        // A new dialog is made only when none exists and the activity is neither finishing nor
        // destroyed. Otherwise the existing dialog is kept, or none is shown.
        boolean shouldUpdateDialog = (_progressDialog == null);
        shouldUpdateDialog &= (!isFinishing() && !isDestroyed());

        if (shouldUpdateDialog)
        {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // A maximum of 100 lets percentages go straight into setProgress.
            _progressDialog.setMax(100);
            _progressDialog.setProgress(0);

            _progressDialog.setMessage(__("Applying setting..."));
            _progressDialog.show();
        }
    }

    public final void closeUpdateProgress()
    {
        if (_progressDialog != null)
        {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    /**
     * Collects writable candidate folders below API 29, and only when primary external storage is
     * mounted. For each app-specific directory except the primary one, it adds a javad folder
     * inside that directory and another at the volume root. For example,
     * /storage/X/Android/data/p/files/external is cut at /Android/data to give /storage/X, which
     * yields /storage/X/javad.
     */
    public final void getAvailableExternalStoragesM(ArrayList<DocumentFile> practicalPhotoSavingFolders)
    {
        String extStorageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(extStorageState))
        {
            return;
        }

        File[] javadFolders = getExternalFilesDirs("external");
        for(File absfile : javadFolders)
        {
            // Null entries from getExternalFilesDirs (unavailable volumes) are skipped.
            if (absfile != null)
            {
                // The primary volume is skipped here; it is offered only through the public
                // Documents folder added at the end.
                if (absfile.equals(getExternalFilesDir("external")))
                {
                    continue;
                }

                String folderpath = absfile.getAbsolutePath();
                File excludeFileCheck = new File(folderpath);
                // Only the parent directory is checked for existence and writability. The javad
                // subfolder is not created here.
                if (excludeFileCheck.exists() && excludeFileCheck.canWrite())
                {
                    DocumentFile javadFolder = DocumentFile.fromFile(new File(folderpath + "/javad"));
                    practicalPhotoSavingFolders.add(javadFolder);
                }


                int ix = absfile.getAbsolutePath().lastIndexOf("/Android/data");
                if (ix < 0)
                {
                    Log.w("TAG", "Unexpected external file dir: " + absfile.getAbsolutePath());
                }
                else
                {
                    String path = absfile.getAbsolutePath().substring(0, ix);
                    try
                    {
                        // Canonicalizing resolves symlinks. On IOException the uncut prefix string
                        // is kept.
                        path = new File(path).getCanonicalPath();
                    }
                    catch(IOException e)
                    {
                        // Keep non-canonical path.
                    }
                    excludeFileCheck = new File(path);
                    if (excludeFileCheck.exists() && excludeFileCheck.canWrite())
                    {
                        DocumentFile javadFolder = DocumentFile.fromFile(new File(path + "/javad"));
                        practicalPhotoSavingFolders.add(javadFolder);
                    }
                }
            }
        }

        String publicDataFolder = Environment.DIRECTORY_DOCUMENTS;
        File jobsRoot = new File(Environment.getExternalStoragePublicDirectory(publicDataFolder), "javad");
        // Creates Documents/javad if it is missing, and logs when that fails. The folder is
        // offered only when it exists and is writable after that step.
        if (!jobsRoot.exists() && !jobsRoot.mkdirs())
        {
            Log.e("JAVAD", "Directory not created");
        }
        else if (jobsRoot.exists() && jobsRoot.canWrite())
        {
            practicalPhotoSavingFolders.add(DocumentFile.fromFile(jobsRoot));
        }
    }

    /**
     * True when the package com.google.android.apps.docs is installed. NameNotFoundException
     * leaves it false and prints the stack trace.
     */
    public boolean isGoogleServicesAvailabe()
    {
        boolean res = false;
        try
        {
            ApplicationInfo ai = getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
            if (ai != null)
            {
                res = true;
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return res;
    }

    public void authorizeDropbox()
    {
        Intent i = new Intent(this, DropBoxAuthorizeActivity.class);
        // Request codes 142, 143 and 145 below match the branches in onActivityResult.
        startActivityForResult(i, 142);
    }

    public void authorizeGoogleDrive()
    {
        Intent i = new Intent(this, GoogleDriveAuthActivity.class);
        startActivityForResult(i, 143);
    }

    public void authorizeOneDrive()
    {
        Intent i = new Intent(this, OneDriveAuthActivity.class);
        startActivityForResult(i, 145);
    }

    /**
     * Lists the jobs and uploads them on a worker thread, sending progress through _h2 to the
     * shared dialog. When done it only closes the dialog: there is no result toast and the
     * activity stays open.
     */
    public void syncDropbox()
    {
        showUpdateProgress();
        _threadResultString = null;
        _h2 = new Handler();
        new Thread(new Runnable()
        {
            public void run()
            {
                ArrayList<File> jobs = enumerateJobFolders();

                JobArchiveSettings archiveSettings = JobDB.getInstance().getJobArchiveSettings();
                DropBox2 dropBox = new DropBox2(archiveSettings.getDropBoxToken());
                dropBox.syncJobsToDropBox(jobs, new ProgressListener()
                    {
                        @Override
                        public void percent(double percent)
                        {
                            _percent = percent;
                            // _h2 is read into a local before posting, so a null handler just
                            // drops the update.
                            Handler progressHandler = _h2;
                            if (progressHandler != null)
                            {
                                progressHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (_progressDialog != null)
                                        {
                                            _progressDialog.setProgress((int)_percent);
                                        }
                                    }
                                });
                            }
                        }
                    }
                );

                Handler handler = _h2;
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            closeUpdateProgress();
                        }
                    });
                }
            }
        }).start();
    }

    public void syncGoogleDrive()
    {
        JobArchiveSettings archiveSettings = JobDB.getInstance().getJobArchiveSettings();
        Intent i = new Intent(this, GoogleDriveSyncActivity.class);
        // The job list goes in as a Serializable extra, since ArrayList and File are both
        // Serializable. Request code 144 is shared with OneDrive sync.
        ArrayList<File> jobs = enumerateJobFolders();
        i.putExtra("jobs", jobs);

        // The account extra is added only when a non-empty account is stored.
        if (archiveSettings.getGoogleDriveAccount() != null && archiveSettings.getGoogleDriveAccount().length() > 0)
        {
            i.putExtra("accountName", archiveSettings.getGoogleDriveAccount());
        }
        startActivityForResult(i, 144);
    }

    public void syncOneDrive()
    {
        JobArchiveSettings archiveSettings = JobDB.getInstance().getJobArchiveSettings();
        Intent i = new Intent(this, OneDriveSyncActivity.class);
        ArrayList<File> jobs = enumerateJobFolders();
        i.putExtra("jobs", jobs);

        if (archiveSettings.getOneDriveToken() != null && archiveSettings.getOneDriveToken().length() > 0)
        {
            i.putExtra("OneDriveToken", archiveSettings.getOneDriveToken());
        }
        if (archiveSettings.getOneDriveServiceRoot() != null && archiveSettings.getOneDriveServiceRoot().length() > 0)
        {
            i.putExtra("OneDriveServiceRoot", archiveSettings.getOneDriveServiceRoot());
        }
        // The expired flag is always sent, while token, service root and account are sent only
        // when non-empty; the account goes under the key "getOneDriveAccount".
        i.putExtra("OneDriveIsExpired", archiveSettings.getOneDriveIsExpired());
        if (archiveSettings.getOneDriveAccount() != null && archiveSettings.getOneDriveAccount().length() > 0)
        {
            i.putExtra("getOneDriveAccount", archiveSettings.getOneDriveAccount());
        }
        startActivityForResult(i, 144);
    }

    public void updateFreeSpace()
    {
        TextView ft = findViewById(R.id.textViewFreeSpace);

        int spinnerPos = ((Spinner)findViewById(R.id.spinnerArchiveFolder)).getSelectedItemPosition();
        // Only positions 1 through size map to a folder, offset by one for the opt-out entry.
        // Position 0 or -1 clears the label.
        if (spinnerPos >= 1 && spinnerPos - 1 < _externalStorages.size())
        {
            DocumentFile folder = (DocumentFile)_externalStorages.get(spinnerPos - 1);
        }
        else
        {
            ft.setText("");
        }
    }

    public String getFolderInfo(DocumentFile rootFolder)
    {
        String res = "";

        return res;
    }
}
