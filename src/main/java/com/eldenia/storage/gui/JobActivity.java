/*
 * Android screen for creating, duplicating or editing a survey job. initJobActivity fills static
 * fields from the open job and the current settings. onResume copies those fields into the form
 * and wires the buttons. Apply checks the name, runs newJobInThread on a worker thread behind a
 * progress dialog, then posts newJobIsOver back to the handler's thread. The coordinate system is
 * picked in another activity started with request code 234, and onActivityResult stores the
 * choice. Cancel restores the working coordinate system captured at init, so initJobActivity must
 * run before the screen opens.
 */
package com.eldenia.storage.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobEnumerator;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyObject;
import com.eldenia.utils.JavadActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class JobActivity extends JavadActivity {

    /**
     * Both flags false means the screen edits the currently open job; initJobActivity sets at most
     * one of them.
     */
    public static boolean _isNewJob = false;
    public static boolean _isDuplicateJob = false;

    /**
     * Form values are static so they outlive activity recreation: onSaveInstanceState copies the
     * widgets into them, and onRestoreInstanceState or the first onResume writes them back.
     */
    public static String _jobName;
    public static String _jobSurveyor;
    public static String _jobOrganization;
    public static String _jobComment;
    public static CSGUID _jobCS;
    public static int _jobMeasureUnitIndex;
    public static boolean _shouldWriteToTextFiles;

    /**
     * _initialJobName lets checkJobName accept an unchanged name when editing. _initialJobCS is
     * what restoreCWS reverts to and what the picker receives as "initialCS".
     */
    public static String _initialJobName;
    public static CSGUID _initialJobCS;
    /**
     * Starts true and is overwritten only by the choice made in the coordinate system dialog of
     * onActivityResult; newJobInThread passes it to changeJobCoordinateSystem.
     */
    public static boolean _shouldRecomputeCoordinatesToNewCS = true;

    /**
     * When null, onResume leaves the coordinate system button without a click listener, so no
     * picker can be opened.
     */
    public static Class _selectCSActivityClass;

    public enum JobActionEnum {
        EDIT_JOB,
        NEW_JOB,
        DUPLICATE_JOB
    };

    /**
     * Non-null only while shown; closeProgressDialog sets it back to null, so showProgressDialog
     * creates at most one dialog at a time.
     */
    public ProgressDialog _progressDialog;
    /**
     * Created in applySettings on the calling (UI) thread, so work posted to it from the worker
     * thread runs back on that thread.
     */
    public Handler _mainHandler;
    
    /**
     * A new job gets an empty initial name and comment, but takes surveyor, organization, unit and
     * write-to-files flag from the job currently open in JobDB as defaults. Both _jobCS and
     * _initialJobCS start at the current working coordinate system.
     */
    public static void initJobActivity(JobActionEnum action, String jobName) {
        _isNewJob = (action == JobActionEnum.NEW_JOB);
        _isDuplicateJob = (action == JobActionEnum.DUPLICATE_JOB);
        _jobName = jobName;
        _initialJobName = _isNewJob ? "" : jobName;

        JobDB jobDB = JobDB.getInstance();
        _jobSurveyor = jobDB.getJobSurveyor();
        _jobOrganization = jobDB.getJobOrganization();
        _jobComment = (action == JobActionEnum.NEW_JOB) ?
                "" : jobDB.getJobComment();

        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        _jobMeasureUnitIndex = caf.getMeasureUnitsPosition();

        _jobCS = _initialJobCS = ConvertAndFormat.getInstance().getCWS().csid;

        _shouldWriteToTextFiles = jobDB.getShouldWriteToTextFiles();
    }

    /**
     * Stores the activity class that the coordinate system button will open.
     */
    public static void setSelectCSActivityClass(Class extendedSelectCSActivityClass, Class defaultSelectCSActivityClass) {
        _selectCSActivityClass = extendedSelectCSActivityClass;
    }

    /**
     * Returns false, with a toast, only when the name fails checkJobName. Otherwise it reads every
     * widget on the UI thread, shows the progress dialog and starts the worker, returning true
     * before the job is saved.
     */
    public boolean applySettings() {
        String jobName = ((EditText)findViewById(R.id.editJobName)).getText().toString();

        // checkJobName signals success with "", so a null or empty message both count as valid.
        String msg = checkJobName();
        if (msg != null && msg.length() > 0) {
            showToastLong(msg);
            return false;
        }

        String surveyor = ((EditText)findViewById(R.id.editJobSurveyor)).getText().toString();
        String organization = ((EditText)findViewById(R.id.editJobOrganization)).getText().toString();
        String comment = ((EditText)findViewById(R.id.editJobComment)).getText().toString();

        ConvertAndFormat caf = ConvertAndFormat.getInstance();

        Spinner spinnerMeasureUnits = (Spinner)findViewById(R.id.spinnerMeasureUnits);
        int measureUnitIndex = spinnerMeasureUnits.getSelectedItemPosition();
        MeasureUnit[] units = ConvertAndFormat.measureUnits();
        // An out-of-range position, such as -1 when the spinner has no selection, falls back to
        // the unit currently set in ConvertAndFormat.
        MeasureUnit measureUnit = (measureUnitIndex >= 0 && measureUnitIndex < units.length) ?
                units[measureUnitIndex] : caf.getMeasureUnit();

        CheckBox writeToTextFilesCheckbox = (CheckBox)findViewById(R.id.checkWriteToTextFiles);
        boolean shouldWriteToTextFiles = writeToTextFilesCheckbox.isChecked();
        CSGUID newCSID = _jobCS != null ? _jobCS : ConvertAndFormat.getInstance().getCWS().csid;
        // findOrAddCSFavorite yields a favorite for the chosen id even if it was not yet in the
        // list. The change test below compares it with the working system at the moment of
        // applying.
        CSFavorite newCS = CSFavorites.getInstance().findOrAddCSFavorite(newCSID);
        boolean isCSChanged = !newCS.csid.equals(ConvertAndFormat.getInstance().getCWS().csid);
        if (_mainHandler == null) {
            _mainHandler = new Handler();
        }

        showProgressDialog();

        CSGUID newCSID2 = newCSID;
        // The JobDB and coordinate work runs off the UI thread. Completion is posted through
        // _mainHandler because newJobIsOver dismisses the dialog and finishes the activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                newJobInThread(jobName, surveyor, organization, comment
                        , measureUnit.name
                        , newCSID2, newCS
                        , shouldWriteToTextFiles, isCSChanged, measureUnitIndex);
                if (_mainHandler != null) {
                    _mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            newJobIsOver();
                        }
                    });
                }
            }
        }).start();

        return true;
    }

    /**
     * Checks run in order: empty, length, forbidden characters, then duplicates, and the first
     * failure's message is returned. The name is trimmed first, so "  " counts as empty and a
     * 41-character name is rejected. Names containing CR, LF, tab, ':', '/', '\', '>' or '<' fail;
     * for example "a/b" reports '/'. The duplicate comparison is case-sensitive.
     */
    public String checkJobName() {
        String jobName = ((EditText)findViewById(R.id.editJobName)).getText().toString().trim();
        if (jobName.length() == 0) {
            return __("Project name is empty!");
        }
        if (jobName.length() > 40) {
            return __("Project name is too long!\nLimit it up to 40 chars, please");
        }
        String wrongChars = "\r\n\t:/\\><";
        for (int i = 0; i < wrongChars.length(); i++) {
            char wrongChar = wrongChars.charAt(i);
            if (jobName.indexOf(wrongChar) >= 0) {
                return String.format(__("Wrong character '%c' in project name!"), wrongChar);
            }
        }
        ArrayList<String> oldJobNames = JobEnumerator.enumerateJobNames();
        // When editing, an unchanged name returns before the duplicate loop, so the job's own
        // existing name does not count as a clash. New and duplicated jobs always go through the
        // loop.
        if (!_isNewJob && jobName.equals(_initialJobName)) {
            return "";
        }
        for(String name : oldJobNames) {
            if (jobName.equals(name)) {
                return String.format(__("Project %s already exists!"), name);
            }
        }
        return "";
    }

    public void closeProgressDialog() {
        // Once the activity is destroyed, its dialog is left alone. IllegalArgumentException from
        // dismiss is caught so a dialog whose window is already gone cannot crash the completion
        // path.
        if (isDestroyed()) {
            return;
        }
        if (_progressDialog != null) {
            try {
                _progressDialog.dismiss();
            } catch (IllegalArgumentException e) {e.printStackTrace();}
            _progressDialog = null;
        }
    }

    /**
     * Resolves _jobCS through the favorites list. If the id is not found there, the current
     * working coordinate system is returned instead, so the button always has a name to show.
     */
    public CSFavorite getJobCS() {
        CSGUID csid = _jobCS;

        CSFavorite csFavorite = CSFavorites.getInstance().findCSFavorite(csid);

        if (csFavorite == null) {
            csFavorite = ConvertAndFormat.getInstance().getCWS();
        }
        return csFavorite;
    }

    /**
     * Runs on the worker thread with values captured by applySettings. A new job is created with
     * its settings first; only then are the working coordinate system and unit switched. For edit
     * and duplicate, the job is duplicated first, then coordinates are changed, and modifyJob
     * finally writes the settings under the job name read at the start.
     */
    public void newJobInThread(String jobName, String surveyor, String organization
            , String comment, String measureUnitName, CSGUID csid, CSFavorite cs
            , boolean shouldWriteToTextFiles, boolean isCSChanged, int measureUnitIndex) {
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        JobDB jobDB = JobDB.getInstance();
        // Read before duplicateJob runs, so it is the name of the job that was open when applying
        // began.
        String oldJobName = jobDB.getJobName();
        if (_isNewJob) {
            JobSettings jobSettings = new JobSettings(jobName, surveyor, organization
                    , comment, measureUnitName, csid, shouldWriteToTextFiles);
            jobDB.newJob(jobName, jobSettings);
            if (isCSChanged) {
                caf.setCWS(csid);
            }
            caf.setMeasureUnitsByPosition(measureUnitIndex);
        }
        else {
            if (_isDuplicateJob) {
                jobDB.duplicateJob(jobName);
            }

            // With a new coordinate system, the unit is set before changeJobCoordinateSystem and
            // setCWS. With the same system, points are recomputed only if the unit position
            // actually changed.
            if (isCSChanged) {
                caf.setMeasureUnitsByPosition(measureUnitIndex);
                jobDB.changeJobCoordinateSystem(cs, _shouldRecomputeCoordinatesToNewCS);
                caf.setCWS(csid);
            } else {
                if (caf.getMeasureUnitsPosition() != measureUnitIndex) {
                    caf.setMeasureUnitsByPosition(measureUnitIndex);
                    jobDB.updateCWSCoordinatesForPoints();
                }
            }
            JobSettings jobSettings = new JobSettings(jobName, surveyor, organization
                    , comment, measureUnitName, csid, shouldWriteToTextFiles);
            jobDB.modifyJob(oldJobName, jobSettings);
        }
    }

    /**
     * Runs on the handler's thread once the worker finishes. It reports RESULT_OK with an empty
     * intent.
     */
    public void newJobIsOver() {
        closeProgressDialog();

        closeActivity();

        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 234 is the request code used by the coordinate system button in onResume.
        if (requestCode == 234) {
            if (resultCode == RESULT_OK) {
                String selectedCSID = data.hasExtra("selectedCS") ?
                        data.getStringExtra("selectedCS") : null;
                // A missing or empty "selectedCS" extra resets the selection to the current
                // working coordinate system.
                _jobCS = selectedCSID != null && selectedCSID.length() > 0 ?
                        new CSGUID(selectedCSID) : ConvertAndFormat.getInstance().getCWS().csid;
                updateCoordinateSystemName();

                ConvertAndFormat caf = ConvertAndFormat.getInstance();
                CSGUID newCSID = _jobCS != null ? _jobCS : caf.getCWS().csid;
                boolean isCSChanged = !newCSID.equals(caf.getCWS().csid);

                // The dialog appears only when editing or duplicating a job that already holds
                // design or TS points. Otherwise the new id is simply kept. Item 0 keeps
                // coordinates and changes only the id, item 1 recomputes them, and item 2 reverts
                // the selection.
                if (!_isNewJob && isCSChanged) {
                    JobDB jobDB = JobDB.getInstance();
                    if (jobDB.getDesignPoints().size() > 0 || jobDB.getTSPoints().size() > 0) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle(R.string.job_cs_changed);
                        alert.setItems(new CharSequence[]{
                                getResources().getString(R.string.change_cs_id_only)
                                , getResources().getString(R.string.recompute_job_coordinates)
                                , getResources().getString(android.R.string.cancel)
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (whichButton == 2) { // cancel clicked
                                    _jobCS = ConvertAndFormat.getInstance().getCWS().csid;
                                    updateCoordinateSystemName();
                                } else {
                                    _shouldRecomputeCoordinatesToNewCS = (whichButton == 1);
                                }
                            }
                        });
                        AlertDialog ad = alert.create();
                        ad.show();
                    }
                }
            }
        }
    }

    public void onBackPressed() {
        onCancel();
    }

    /**
     * Back, toolbar home and the Cancel button all end here. The working coordinate system is put
     * back to the one captured by initJobActivity before RESULT_CANCELED is returned.
     */
    public final void onCancel() {
        restoreCWS();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_job2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onCancel();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ((EditText)findViewById(R.id.editJobName)).setText(_jobName);
        ((EditText)findViewById(R.id.editJobSurveyor)).setText(_jobSurveyor);
        ((EditText)findViewById(R.id.editJobOrganization)).setText(_jobOrganization);
        ((EditText)findViewById(R.id.editJobComment)).setText(_jobComment);
        ((Spinner)findViewById(R.id.spinnerMeasureUnits)).setSelection(_jobMeasureUnitIndex);
        ((CheckBox)findViewById(R.id.checkWriteToTextFiles)).setChecked(_shouldWriteToTextFiles);
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // "AllDone" is added to the intent at the end of the first onResume. Later resumes see it
        // and skip refilling the name, text fields, spinner and checkbox, so the user's unsaved
        // edits survive pausing.
        boolean isCreated = intent.hasExtra("AllDone");

        View appBar = findViewById(com.eldenia.utils.R.id.toolbar);

        if (appBar != null && appBar instanceof Toolbar) {
            Toolbar toolBar = (Toolbar) appBar;
            // Title priority is new, then duplicate, then edit.
            int titleTextId = _isNewJob ? R.string.string_new_job : _isDuplicateJob ?
                    R.string.string_duplicate_job_xml : R.string.string_edit_job_xml;
            toolBar.setTitle(titleTextId);
        }

        // Callers may override the Cancel and Apply captions through the "CancelButton" and
        // "ApplyButton" extras.
        if (intent.hasExtra("CancelButton")) {
            String caption = intent.getStringExtra("CancelButton");
            ((Button)findViewById(R.id.buttonCancel)).setText(caption);
        }
        if (intent.hasExtra("ApplyButton")) {
            String caption = intent.getStringExtra("ApplyButton");
            ((Button)findViewById(R.id.buttonApply)).setText(caption);
        }
        JobDB jobDB = JobDB.getInstance();

        if (!isCreated) {
            ((EditText) findViewById(R.id.editJobName)).setText(_jobName);
            ((EditText) findViewById(R.id.editJobSurveyor)).setText(_jobSurveyor);
            ((EditText) findViewById(R.id.editJobOrganization)).setText(_jobOrganization);
            ((EditText) findViewById(R.id.editJobComment)).setText(_jobComment);
        }
        Button buttonCS = (Button)findViewById(R.id.buttonCoordinateSystem);
        updateCoordinateSystemName();
        if (_selectCSActivityClass != null) {
            buttonCS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(JobActivity.this, _selectCSActivityClass);
                    intent.putExtra("isNewJob", _isNewJob);
                    intent.putExtra("initialCS", _initialJobCS.guid);
                    startActivityForResult(intent, 234);
                }
            });
        }
        if (!isCreated) {
            ((Spinner) findViewById(R.id.spinnerMeasureUnits)).setSelection(_jobMeasureUnitIndex, false);
            ((CheckBox) findViewById(R.id.checkWriteToTextFiles)).setChecked(_shouldWriteToTextFiles);
        }
        // Only an existing job gets a summary. Design points and time span are listed only when it
        // has survey points; otherwise the text says the project is empty.
        if (!_isNewJob) {
            TextView textInfo = (TextView)findViewById(R.id.textJobInformation);

            List<SurveyObject> objects = jobDB.getSurveyPoints();
            int pointsCount = objects.size();
            String info = __("The project is empty");
            if (pointsCount > 0) {
                info = String.format(__("%d survey points in the proj."), pointsCount) + "\n"
                        + String.format(__("%d design points in the proj."),
                        jobDB.getDesignPoints().size());

                // The same pattern and Locale.US are used to parse the stored times and to print
                // the result, so both sides must keep this form.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                Date startTime = null;
                Date finishTime = null;

                // Keeps the earliest start time and the latest end time over all survey points.
                // Null or unparsable times are skipped, so either bound may stay null and its part
                // is left out of the text.
                for (SurveyObject o : objects) {
                    try {
                        Date objectTime = o.starttime != null ? format.parse(o.starttime) : null;
                        if (objectTime != null && (startTime == null || objectTime.compareTo(startTime) < 0)) {
                            startTime = objectTime;
                        }
                    } catch (ParseException e) {}
                    try {
                        Date objectTime = o.endtime != null ? format.parse(o.endtime) : null;
                        if (objectTime != null && (finishTime == null || objectTime.compareTo(finishTime) > 0)) {
                            finishTime = objectTime;
                        }
                    } catch (ParseException e) {}
                }
                if (startTime != null) {
                    info += "\n" + __("Begin time") + " " + format.format(startTime);
                }
                if (finishTime != null) {
                    info += " " + __("Last time") + " " + format.format(finishTime);
                }
            }
            textInfo.setText(info);
        }
        hideSoftKeyboard();

        Button buttonApply = (Button)findViewById(R.id.buttonApply);
        if (buttonApply != null) {
            buttonApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applySettings();
                }
            });
        }
        Button buttonCancel = (Button)findViewById(R.id.buttonCancel);
        if (buttonCancel != null) {
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancel();
                }
            });
        }

        // Marks the form as filled; see the check at the top of onResume.
        if (!isCreated) {
            intent.putExtra("AllDone", true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        _jobName = ((EditText)findViewById(R.id.editJobName)).getText().toString();
        _jobSurveyor = ((EditText)findViewById(R.id.editJobSurveyor)).getText().toString();
        _jobOrganization = ((EditText)findViewById(R.id.editJobOrganization)).getText().toString();
        _jobComment = ((EditText)findViewById(R.id.editJobComment)).getText().toString();
        _jobMeasureUnitIndex = ((Spinner)findViewById(R.id.spinnerMeasureUnits)).getSelectedItemPosition();
        _shouldWriteToTextFiles = ((CheckBox)findViewById(R.id.checkWriteToTextFiles)).isChecked();
    }

    /**
     * Calls setCWS only if the working coordinate system differs from _initialJobCS, so cancelling
     * with no change leaves it untouched.
     */
    public void restoreCWS() {
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        CSGUID csid = caf.getCWS().csid;
        if (!_initialJobCS.equals(csid)) {
            caf.setCWS(_initialJobCS);
        }
    }

    /**
     * The dialog cannot be cancelled by back or by touching outside. It stays until
     * closeProgressDialog is called from newJobIsOver.
     */
    public void showProgressDialog() {
        if (_progressDialog == null) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(__("Please Wait"));
            progressDialog.setMessage(__("Applying"));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog = progressDialog;
            _progressDialog.show();
        }
    }

    /**
     * Shows the name from getJobCS on the coordinate system button; it is called again whenever
     * _jobCS changes in onActivityResult.
     */
    public void updateCoordinateSystemName() {
        String csName = "";
        CS cs = getJobCS();
        if (cs != null) {
            csName = cs.name;
        }
        Button buttonCS = (Button)findViewById(R.id.buttonCoordinateSystem);
        buttonCS.setText(csName);
    }
}
