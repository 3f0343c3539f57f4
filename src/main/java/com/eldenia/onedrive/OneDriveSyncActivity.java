/*
 * Reads the job list and session values from the intent and shows one scrolling text view, then
 * builds a OneDrive session and authenticates it. On success the inner task runs off the UI
 * thread, using the activity's _onedrive and mOutputText. It finds or creates the remote jobs
 * folder, lists that folder once, and skips or uploads each job. The task collects one line per
 * outcome and joins them into the text view when it finishes.
 */
package com.eldenia.onedrive;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the job folders passed under "jobs" into the jobs folder on OneDrive, with the session
 * passed under "OneDriveToken", "OneDriveServiceRoot", "OneDriveIsExpired" and "OneDriveAccount".
 * It signs in first, then syncs, and shows one outcome line per job.
 */
public class OneDriveSyncActivity extends JavadActivity {

    public TextView mOutputText;
    public OneDrive _onedrive;
    /**
     * Elements are java.io.File job folders.
     */
    public ArrayList _jobs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _jobs = new ArrayList();
        // The extra replaces the empty list only when it is an ArrayList, so a missing or
        // other-typed extra leaves no jobs to sync.
        if (getIntent().getSerializableExtra("jobs") instanceof ArrayList)
            _jobs = (ArrayList) getIntent().getSerializableExtra("jobs");

        String token = getIntent().getStringExtra("OneDriveToken");
        String root = getIntent().getStringExtra("OneDriveServiceRoot");
        // A caller that passes no flag gets a session marked as expired.
        boolean isExpired = getIntent().getBooleanExtra("OneDriveIsExpired", true);
        String account = getIntent().getStringExtra("OneDriveAccount");

        LinearLayout activityLayout = new LinearLayout(this);
        activityLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        activityLayout.setOrientation(LinearLayout.VERTICAL);
        activityLayout.setPadding(16, 16, 16, 16);

        mOutputText = new TextView(this);
        mOutputText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mOutputText.setPadding(16, 16, 16, 16);
        mOutputText.setVerticalScrollBarEnabled(true);
        mOutputText.setMovementMethod(new ScrollingMovementMethod());
        mOutputText.setText(__("Signing in to OneDrive..."));
        activityLayout.addView(mOutputText);

        setContentView(activityLayout);

        _onedrive = new OneDrive(token, root, isExpired, account);
        _onedrive.Authenticate(this, new DoAfterAuthentication() {
            @Override
            public void Do() {
                // The sync starts only after a successful sign-in; a new task is built each time
                // because an AsyncTask can execute only once.
                new SyncJobAsyncTask(_jobs).execute();
            }

            @Override
            public void Error() {
                mOutputText.setText(__("OneDrive authorization failed"));
            }
        });
    }

    /**
     * Syncs the jobs off the UI thread; a job whose folder already exists on OneDrive is skipped.
     */
    public class SyncJobAsyncTask extends AsyncTask<Void, String, List> {

        public ArrayList _jobs;
        public ProgressDialog _Progress;

        public SyncJobAsyncTask(ArrayList jobs) {
            this._jobs = jobs;
            // The dialog is built here but shown only in onPreExecute and dismissed in
            // onPostExecute, so it stays up for the whole sync.
            _Progress = new ProgressDialog(OneDriveSyncActivity.this);
            _Progress.setMessage(__("Synching jobs..."));
            _Progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        @Override
        public void onPreExecute() {
            mOutputText.setText("");
            _Progress.show();
        }

        @Override
        public List doInBackground(Void... params) {
            // The second value is a percentage as text; onProgressUpdate parses it with
            // Integer.parseInt, so it must stay an integer string.
            publishProgress(__("Loading job list..."), "0");
            ArrayList<String> lines = new ArrayList<String>();
            String parentId = _onedrive.FindOrCreateJobsFolder();
            if (parentId == null) {
                lines.add(__("javad/jobs folder is not found in OneDrive"));
                return lines;
            }
            // The remote listing is fetched once before the loop; when it is null no job is
            // checked for a duplicate and every job is synced.
            List remoteItems = _onedrive.getFolderListInOneDrive(parentId);
            // The int cast truncates the progress value: with 4 jobs the bar reads 5, 28, 52 and
            // 76.
            for (int i = 0; i < _jobs.size(); i++) {
                File file = (File) _jobs.get(i);
                // For example "Site1.jmtjob" becomes "Site1", and that name is matched against the
                // remote folders.
                String jobName = file.getName().replace(".jmtjob", "");
                // Progress runs from 5 to just under 100, one equal step per job.
                publishProgress(__("Synching job") + " " + jobName + "...",
                        (int) (95.0 * i / _jobs.size() + 5.0) + "");

                if (remoteItems != null && _onedrive.findFileInOneDriveFolder(new File(jobName), remoteItems) != null) {
                    lines.add(__("Job") + " " + jobName + " " + __("already exists in OneDrive. Skipped."));
                    continue;
                }
                // The success line is added only when the sync returns true; lines is also handed
                // to the sync call.
                if (_onedrive.syncFolderToOneDrive(file, parentId, lines))
                    lines.add(__("Job") + " " + jobName + " " + __("was synched OK"));
            }
            return lines;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            _Progress.setMessage(progress[0]);
            _Progress.setProgress(Integer.parseInt(progress[1]));
        }

        @Override
        public void onPostExecute(List output) {
            _Progress.dismiss();
            // An empty job list with an existing jobs folder returns no lines and lands here.
            if (output == null || output.size() == 0)
                mOutputText.setText(__("No results returned."));
            else
                mOutputText.setText(TextUtils.join("\n", output));
        }
    }
}
