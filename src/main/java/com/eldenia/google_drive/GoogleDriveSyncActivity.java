/*
 * Runs a one-screen activity that uploads a list of job folders, passed in the launching intent,
 * into a jobs folder on Google Drive. onCreate reads the jobs and an optional account name, builds
 * the button and output view, creates the GoogleDriveRest3 helper and then clicks the button
 * itself. getResultsFromApi checks three preconditions in order: Play Services, a selected account
 * and a network connection. It either starts a recovery flow or launches SyncJobAsyncTask, and
 * onActivityResult re-enters that chain when a recovery activity returns. The task uses the
 * activity's _googledrive and mOutputText, showing progress in a dialog and one outcome line per
 * job in the text view.
 */
package com.eldenia.google_drive;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.DriveScopes;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GoogleDriveSyncActivity extends JavadActivity {
    /**
     * Receives status text and the joined result lines; both the click handler and the task clear
     * it before a run.
     */
    public TextView mOutputText;
    public Button mCallApiButton;
    /**
     * Every precondition check and Drive call goes through this helper, so it must exist before
     * getResultsFromApi first runs.
     */
    public GoogleDriveRest3 _googledrive;
    /**
     * Request code matched only in onRequestPermissionsResult; it is separate from the 1000-series
     * activity request codes.
     */
    public final int MY_PERMISSIONS_ACCOUNTS = 101;
    /**
     * Raw list whose elements are cast to java.io.File in syncJobs; an element of another type
     * throws there, and the task then ends through onCancelled with that error's message.
     */
    public ArrayList _jobs;

    /**
     * Create the main activity.
     * @param savedInstanceState previously saved instance data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts empty, so a missing or wrongly typed extra gives a zero-job sync instead of a
        // null list.
        _jobs = new ArrayList();
        if (getIntent().hasExtra("jobs"))
            if (getIntent().getSerializableExtra("jobs") instanceof ArrayList)
                _jobs = (ArrayList)getIntent().getSerializableExtra("jobs");

        // Passed unchanged to the GoogleDriveRest3 constructor, so it is null when the extra is
        // absent.
        String account = null;
        if (getIntent().hasExtra("accountName"))
            account = getIntent().getStringExtra("accountName");

        LinearLayout activityLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        activityLayout.setLayoutParams(lp);
        activityLayout.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, not density-independent units.
        activityLayout.setPadding(16, 16, 16, 16);

        ViewGroup.LayoutParams tlp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mCallApiButton = new Button(this);
        mCallApiButton.setText("Sync Jobs with Drive API");
        mCallApiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled only while getResultsFromApi runs on the UI thread; the
                // sync itself runs in the task, so the button is enabled again as soon as execute
                // returns.
                mCallApiButton.setEnabled(false);
                mOutputText.setText("");
                getResultsFromApi();
                mCallApiButton.setEnabled(true);
            }
        });
        activityLayout.addView(mCallApiButton);

        mOutputText = new TextView(this);
        mOutputText.setLayoutParams(tlp);
        mOutputText.setPadding(16, 16, 16, 16);
        mOutputText.setVerticalScrollBarEnabled(true);
        mOutputText.setMovementMethod(new ScrollingMovementMethod());
        mOutputText.setText(
                "Click the 'Sync Jobs with Drive API' button to test the API.");
        activityLayout.addView(mOutputText);

        setContentView(activityLayout);

        // Must be created before the performClick below, because the click listener reaches
        // getResultsFromApi, which dereferences _googledrive.
        _googledrive = new GoogleDriveRest3(account);
        _googledrive.checkGoogleDrive();

        // Starts a sync as soon as the screen is built, without waiting for the user.
        mCallApiButton.performClick();
    }

    /*
    * MAke sure to have android.permission.GET_ACCOUNTS
    * */
    public void checkAccountPermission() {
        // Runtime permission requests exist only from Marshmallow on; on earlier versions
        // GET_ACCOUNTS is granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        String perm = "android.permission.GET_ACCOUNTS";

        if (!hasPermission(perm)) {
            // The answer arrives later in onRequestPermissionsResult, which does not resume the
            // sync.
            requestPermissions(new String[] { perm },
                    MY_PERMISSIONS_ACCOUNTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_ACCOUNTS: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Only a denial is reported; a grant just returns, and the user must press the
                    // button again to continue.
                    Toast toast1 = Toast.makeText(this, "Permission denied to obtain list of account list", Toast.LENGTH_SHORT);
                    toast1.show();
                }
                return;
            }
        }
    }

    public final boolean canMakeSmores() {
        // True from API 23 up, when runtime permissions apply; hasPermission uses it to guard
        // checkSelfPermission, which earlier versions lack.
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public final boolean hasPermission(String permission) {
        if (canMakeSmores()) {
            return(checkSelfPermission(permission)== PackageManager.PERMISSION_GRANTED);
        }

        // Below API 23, permissions declared in the manifest count as granted.
        return(true);
    }

    /**
     * Attempt to call the API, after verifying that all the preconditions are
     * satisfied. The preconditions are: Google Play Services installed, an
     * account was selected and the device currently has online access. If any
     * of the preconditions are not satisfied, the app will prompt the user as
     * appropriate.
     */
    public final void getResultsFromApi() {
        // Only the first failing check is handled; the Play Services dialog and the authorization
        // screen return through onActivityResult, which calls this method again from the top.
        if (! _googledrive.isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else if ( _googledrive.getCredential().getSelectedAccountName() == null) {
            chooseAccount();
        } else if (! isDeviceOnline()) {
            mOutputText.setText("No network connection available.");
        } else {
            // A new task is built each time, because an AsyncTask instance can be executed only
            // once.
            new SyncJobAsyncTask(_jobs).execute();
        }
    }

    /**
     * Attempts to set the account used with the API credentials. If an account
     * name was previously saved it will use that one; otherwise an account
     * picker dialog will be shown to the user. Note that the setting the
     * account to use with the credentials object requires the app to have the
     * GET_ACCOUNTS permission, which is requested here if it is not already
     * present.
     */
    public final static String[] SCOPES = { DriveScopes.DRIVE};
    /**
     * Must differ from REQUEST_AUTHORIZATION (1001) and REQUEST_GOOGLE_PLAY_SERVICES (1002) so
     * onActivityResult can tell the results apart.
     */
    final private int REQUEST_ACCOUNT_PICKER = 1000;

    public final void chooseAccount() {
        if (hasPermission("android.permission.GET_ACCOUNTS")) {
            // getPreferences is private to this activity; the name is written there only in
            // onActivityResult after a pick.
            String accountName = getPreferences(Context.MODE_PRIVATE).getString("accountName", null);
            if (accountName != null) {
                _googledrive.getCredential().setSelectedAccountName(accountName);
                // Re-enters the precondition chain now that the stored name has been given to the
                // credential.
                getResultsFromApi();
            } else {
                // Start a dialog from which the user can choose an account

                startActivityForResult(_googledrive.getCredential().newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);

            }
        } else {
            // Request the GET_ACCOUNTS permission via a user dialog
            checkAccountPermission();
        }
    }

    /**
     * Called when an activity launched here (specifically, AccountPicker
     * and authorization) exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     * @param requestCode code indicating which activity result is incoming.
     * @param resultCode code indicating the result of the incoming
     *     activity result.
     * @param data Intent (containing result data) returned by incoming
     *     activity result.
     */
    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the three request codes 1000 to 1002 are handled; any other code is ignored.
        switch(requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                // Without Play Services nothing else can proceed, so only a message is shown.
                if (resultCode != RESULT_OK) {
                    mOutputText.setText(
                            "This app requires Google Play Services. Please install " +
                                    "Google Play Services on your device and relaunch this app.");
                } else {
                    getResultsFromApi();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // A cancelled picker or a result without extras does nothing, and the activity
                // stays open with its earlier output.
                if (resultCode == RESULT_OK && data != null
                        && data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        SharedPreferences settings =
                                getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // Saved so a later chooseAccount call reuses the name without showing the
                        // picker.
                        editor.putString("accountName", accountName);
                        editor.apply();
                        _googledrive.getCredential().setSelectedAccountName(accountName);

                        // Picking an account ends this activity instead of continuing the sync:
                        // the caller gets the name under "GoogleDriveAccount" with RESULT_OK, or
                        // RESULT_CANCELED for an empty name.
                        Intent returnIntent = new Intent();
                        if (accountName.length()>0){
                            returnIntent.putExtra("GoogleDriveAccount",accountName);
                            setResult(Activity.RESULT_OK,returnIntent);
                        } else setResult(Activity.RESULT_CANCELED,returnIntent);
                        finish();
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                // A refused authorization leaves the screen as it is; only approval retries the
                // whole chain.
                if (resultCode == RESULT_OK) {
                    getResultsFromApi();
                }
                break;
        }
    }

    /**
     * Checks whether the device currently has a network connection.
     * @return true if the device has a network connection, false otherwise.
     */
    public final boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Check that Google Play services APK is installed and up to date. Will
     * launch an error dialog for the user to update Google Play Services if
     * possible.
     */
    public final void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this.getApplicationContext());
        // An error the user cannot fix produces no dialog and no message, so the screen keeps its
        // previous text.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }



    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     * @param connectionStatusCode code describing the presence (or lack of)
     *     Google Play Services on this device.
     */
    public void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The dialog's outcome comes back to onActivityResult under REQUEST_GOOGLE_PLAY_SERVICES.
        Dialog dialog = apiAvailability.getErrorDialog(
                GoogleDriveSyncActivity.this,
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * onActivityResult starts a new sync when a result with this code comes back with RESULT_OK.
     */
    private final static int REQUEST_AUTHORIZATION = 1001;
    private final static int REQUEST_GOOGLE_PLAY_SERVICES = 1002;

    /**
     * An asynchronous task that handles the Drive API call.
     * Placing the API calls in their own task ensures the UI stays responsive.
     */
    public class SyncJobAsyncTask extends AsyncTask<Void, String, List> {

        /**
         * Set only by doInBackground on failure, and read by onCancelled to choose how the failure
         * is shown.
         */
        public Exception mLastError = null;
        /**
         * Shadows the activity's _jobs and holds the list given to the constructor.
         */
        public ArrayList _jobs;
        public ProgressDialog _Progress;


        public SyncJobAsyncTask(ArrayList jobs) {
            this._jobs = jobs;
            _Progress = new ProgressDialog(GoogleDriveSyncActivity.this);
            _Progress.setMessage("Synching jobs...");
            // Horizontal style lets the 0 to 100 values sent by syncJobs fill a bar, matching the
            // dialog's default maximum of 100.
            _Progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        /**
         * Background task to call Drive API.
         * @param params no parameters needed for this task.
         */
        @Override
        public List doInBackground(Void... params) {
            try {
                // Any exception is caught here, including Drive IOExceptions and casting errors,
                // and becomes a cancelled task.
                return syncJobs();
                } catch (Exception e) {
                mLastError = e;
                // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, and
                // onCancelled reports mLastError.
                cancel(true);
                if (e instanceof UserRecoverableAuthIOException) {
                    UserRecoverableAuthIOException r = (UserRecoverableAuthIOException)e;
                    startActivityForResult(r.getIntent(), REQUEST_AUTHORIZATION);
                }

                return null;
            }
        }

        /*
        Sync Jobs Directory
         */
        public List syncJobs() throws IOException {
            // Progress values travel as strings: the first becomes the dialog message and the
            // second is parsed back to an int in onProgressUpdate.
            publishProgress("Loading job list...", "0");
            ArrayList<String> fileArray = new ArrayList<String>();
            // jobs directory
            // create path: "javad/jobs"
            String parentGoogleDriveID = _googledrive.FindOrCreateJobsFolder();
            // A null folder ID stops the sync with one explanatory line, which onPostExecute still
            // shows as a result.
            if (parentGoogleDriveID == null) {
                fileArray.add("javad/jobs folder is not found in GoogleDrive");
                return fileArray;
            }

            /*
            Sync Jobs into javad/jobs folder in GoogleDrive
             */

            publishProgress("Synching jobs...", "5");

            // Get what files are there before starting sync
            List<com.google.api.services.drive.model.File> gdfiles = _googledrive.getFolderListShortInGoogleDrive(parentGoogleDriveID);

            // Each job is compared only with the listing taken before the loop, so folders
            // uploaded during this run are not listed again.
            for (int i = 0; i < _jobs.size(); i++) {
                // Progress runs from 5 to just under 100: with 4 jobs, index 2 gives 95*2/4.0 + 5
                // = 52.5, truncated to 52, and the first job always reports 5.
                File file = (File)_jobs.get(i);

                // publish progress before starting
                int per = (int)((double)(95*i/(double)_jobs.size()) + 5.0);
                // The match key is the file name with every ".jmtjob" removed, so "site1.jmtjob"
                // becomes "site1".
                String message = file.getName().replace(".jmtjob", "");
                publishProgress(
                        "Synching job " + message + "...",
                        per + "");

                /*
                Check if job exists in GoogleDrive
                 */
                boolean jobExists = false;
                for (int g = 0; g < gdfiles.size(); g++) {
                    com.google.api.services.drive.model.File gdf = gdfiles.get(g);
                    // The comparison is exact and case-sensitive, and the first match ends the
                    // scan.
                    if (gdf.getName().equals(message)) {
                        jobExists = true;
                        break;
                    }
                }

                /*
                Checks if file exists before
                 */
                if (!jobExists) {
                    // When the helper returns false, no success line is added and the loop moves
                    // to the next job; the helper also gets fileArray itself.
                    if (!_googledrive.syncFolderToGoogleDrive(file, parentGoogleDriveID, fileArray)) continue;
                    fileArray.add("Job " + file.getName().replace(".jmtjob", "") + " was synched OK");
                } else {
                    // An existing job is never overwritten or merged; a matching name alone
                    // decides the skip.
                    fileArray.add("Job " + file.getName().replace(".jmtjob", "") + " already exists in GoogleDrive. Skipped.");
                }

            }

            // Holds one line per job whose upload succeeded or was skipped, plus whatever the
            // helper added.
            return fileArray;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            if (progress != null) {
                if (progress.length > 0) {
                    if (progress[0] != null)
                        _Progress.setMessage(progress[0]);
                }
                // The second value is parsed with Integer.parseInt, so it must be digits only, as
                // the per + "" values from syncJobs are.
                if (progress.length > 1) {
                    if (progress[1] != null)
                        _Progress.setProgress(Integer.parseInt(progress[1]));
                }
            }
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is already visible for
            // the first progress update.
            mOutputText.setText("");
            _Progress.show();
        }

        @Override
        public void onPostExecute(List output) {
            _Progress.hide();
            // An empty _jobs list with an existing folder returns an empty list and ends up here.
            if (output == null || output.size() == 0) {
                mOutputText.setText("No results returned.");
            } else {
                // The header is inserted at index 0 of the returned list itself, and then all
                // lines are joined with newlines.
                output.add(0, "Data retrieved using the Drive API:");
                mOutputText.setText(TextUtils.join("\n", output));
            }
        }

        @Override
        public void onCancelled() {
            _Progress.hide();
            // A null mLastError means the task was cancelled without a caught exception, which is
            // shown as "Request cancelled.".
            if (mLastError != null) {
                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    // Shows the same dialog that acquireGooglePlayServices opens, so a fix comes
                    // back through onActivityResult.
                    showGooglePlayServicesAvailabilityErrorDialog(
                            ((GooglePlayServicesAvailabilityIOException) mLastError)
                                    .getConnectionStatusCode());
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    // After approval, onActivityResult sees REQUEST_AUTHORIZATION and starts a
                    // fresh sync.
                    startActivityForResult(
                            ((UserRecoverableAuthIOException) mLastError).getIntent(),
                            GoogleDriveSyncActivity.REQUEST_AUTHORIZATION);
                } else {
                    mOutputText.setText("The following error occurred:\n"
                            + mLastError.getMessage());
                }
            } else {
                mOutputText.setText("Request cancelled.");
            }
        }
    }

}
