/*
 * Base screen for editing one correction source: onCreate takes the selected ServerSettings from
 * CorrectionSources, and subclasses fill the controls, validate and write them back through the
 * abstract hooks. Leaving by Back or the home arrow always goes through saveSettings, which either
 * saves and closes or offers a three-way dialog. Control values are captured into the static
 * _valuecontrols list, so they outlive activity recreation, and are put back by id in
 * restoreControlsFromValue. Reading from the receiver runs on a worker thread and hands results
 * back through _h. A second path starts PelteTroActivity and applies its returned configuration.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.peltetro.PelteTroActivity;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.branches.JMTBranches;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses must supply the receiver read, the connection save, the validation/save, and the
 * filling of controls from _server.
 */
public abstract class ConfigureCorrectionStyleBaseActivity extends JavadActivity {
    /**
     * Created by showUpdateProgress and nulled by closeUpdateProgress, so at most one dialog is
     * open at a time.
     */
    public ProgressDialog _progressDialog = null;
    /**
     * Handler created on the UI thread for each receiver read; onSaveInstanceState nulls it so a
     * read that finishes later posts nothing.
     */
    public Handler _h;
    /**
     * Taken from the "IsRover" intent extra in onCreate and passed to every
     * CorrectionSources.getInstance call.
     */
    public boolean _isRover = true;
    public boolean _isJPPP = false;
    /**
     * Set on each onResume and cleared by the first keyboard hide or configuration change, so the
     * soft keyboard is hidden only once per resume.
     */
    public boolean _isFirstTimeToHideKeyboard = false;
    /**
     * Static, so the snapshot of ControlValue entries survives the activity being destroyed and
     * recreated; restoreControlsFromValue uses it up and sets it back to null.
     */
    public static ArrayList _valuecontrols;
    /**
     * Set by both onSaveInstanceState and onRestoreInstanceState to mark that a snapshot is
     * waiting in _valuecontrols.
     */
    public boolean _shouldRestoreControlsFromValues = false;
    /**
     * When true the correction spinner has an extra first entry, so every other position is
     * shifted by one.
     */
    public boolean _isCmdEnabled = false;
    /**
     * True while the spinner shows the full list of 13 correction types; false while it shows the
     * short list ending in the "MORE CORRECTIONS >>" entry.
     */
    public boolean _isExtendedCorrectionType = false;
    public boolean _isKeyboardOpened = false;
    public ServerSettings _server;

    /**
     * Name of the source when the screen opened; saveSettings compares against it so that keeping
     * the same name is not reported as a duplicate.
     */
    public String _initial_style_name;

    @Override
    public void closeActivity() {
        // A source that was never saved (new server selected) is dropped back to index 0 when the
        // activity closes.
        setSourceToUnknown();
    }

    public final void closeUpdateProgress() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    /**
     * Returns false only when a saved source's file could not be removed; a new unsaved source has
     * no file, so it skips straight to resetting the list.
     */
    public boolean deleteStyle() {
        CorrectionSources cs = CorrectionSources.getInstance(_isRover);
        // The file is "<name>.ini" in the correction sources folder; if it does not exist
        // isDeleted stays false and the error path is taken.
        if (!cs.isNewServerSelected()) {
            File f = new File(FileFunctions.getCorrectionSourcesFolder(), _server._name + ".ini");
            boolean isDeleted = false;
            if (f.exists())
                isDeleted = FileFunctions.deleteFile(f);
            if (!isDeleted) {
                showToastLong(String.format(__("Can not delete correction source %1$s \n( file %2$s )"),
                        _server._name, f.getAbsolutePath()));
                return false;
            }
        }
        // After a delete the source list is rebuilt, the first entry is selected and the screen is
        // left through onBackPressed.
        cs.createValues();
        cs._selected_index = 0;
        setSourceToUnknown();
        onBackPressed();
        return true;
    }

    /**
     * Asks for confirmation first; only the positive button reaches deleteStyle, and Cancel just
     * closes the dialog.
     */
    public void deleteStylePressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(String.format(__("Delete style %s"), _server._name));
        builder.setMessage(String.format(__("Do you want to delete style %s?\n" +
                "The action can be undone!"), _server._name));
        builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteStyle();
            }

        });
        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        builder.show();
    }

    /**
     * Walks the view tree depth first and adds one ControlValue per EditText, CheckBox or Spinner
     * to valuecontrols. Spinner is itself a ViewGroup, so the typed checks must come before the
     * ViewGroup branch; otherwise spinners would be descended into and their selection lost. Other
     * views, and groups themselves, add nothing.
     */
    public void findControls(ViewGroup viewgroup, ArrayList valuecontrols) {
        for (int j = 0; j < viewgroup.getChildCount(); j++) {
            View childView = viewgroup.getChildAt(j);
            ControlValue cv = null;
            if (childView instanceof EditText) {
                EditText edittext = (EditText) childView;
                cv = new ControlValue(childView.getId(), edittext.getText().toString());
            } else if (childView instanceof CheckBox) {
                CheckBox spinner = (CheckBox) childView;
                cv = new ControlValue(childView.getId(), spinner.isChecked());
            } else if (childView instanceof Spinner) {
                Spinner spinner = (Spinner) childView;
                cv = new ControlValue(childView.getId(), spinner.getSelectedItemPosition());
            } else if (childView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) childView;
                findControls(viewGroup, valuecontrols);
            }
            if (cv != null)
                valuecontrols.add(cv);
        }
    }

    /**
     * Converts the spinner position, already mapped by getCorrectionTypePosition, to the
     * correction string through RTKBaseParameters.
     */
    public String getCorrectionType() {
        int selectedType = getCorrectionTypePosition();
        String correctionType = RTKBaseParameters.getCorrectionString(selectedType);
        return correctionType;
    }

    /**
     * Returns -1 when the spinner is missing. With the command entry present, position 0 becomes
     * -1 and the rest shift down by one. In the short list, positions 1 and 2 are turned into 10
     * and 12, the indices of the same entries in the full list. For example, CMR+ is position 2
     * with the command entry, then 1 after the shift, and 10 after mapping.
     */
    public int getCorrectionTypePosition() {
        Spinner spinner = (Spinner) findViewById(R.id.spinnerCorrectionType);
        int selected = -1;
        if (spinner != null) {
            selected = spinner.getSelectedItemPosition();
            if (_isCmdEnabled)
                selected--;
            if (!_isExtendedCorrectionType) {
                if (selected == 1)
                    selected = 10;
                else if (selected == 2)
                    selected = 12;
            }
        }
        return selected;
    }

    /**
     * Loads a drawable for the activity's current theme.
     */
    public Drawable getDrawable2(int resourceid) {
        return getResources().getDrawable(resourceid, getTheme());
    }

    @Override
    public void hideSoftKeyboard() {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // Clearing the flag stops the global layout listener from hiding the keyboard again on
            // later layouts.
            _isFirstTimeToHideKeyboard = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 223 is the request code used when starting PelteTroActivity
        if (requestCode == 223) {
            if (data != null) {
                // A result without the extra passes an empty string to the hook.
                String conf = data.hasExtra("PelteTroConfiguration") ? data.getStringExtra("PelteTroConfiguration") : "";
                setPelteTroSettingsToControls(conf);
                // Snapshot so the PelteTro values survive recreation.
                saveValuesFromControls();
            }
        }
    }

    /**
     * Hook that does nothing here; subclasses override it to apply the configuration string
     * returned by PelteTroActivity.
     */
    public void setPelteTroSettingsToControls(String conf) {
    }

    @Override
    public void onBackPressed() {
        // The activity closes only if saveSettings accepts; otherwise saveSettings' dialog
        // decides.
        if (saveSettings())
            super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The hardware-keyboard toasts appear only for the first configuration change after
        // onResume; the flag is cleared either way.
        if (_isFirstTimeToHideKeyboard) {
            if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
                String s = "keyboard visible";
                Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
            } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
                String s = "keyboard hidden";
                Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
            }
        }

        _isFirstTimeToHideKeyboard = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, int layoutResID) {
        super.onCreate(savedInstanceState, layoutResID);
        // Without the extra the default of true is kept.
        if (getIntent().hasExtra("IsRover")) {
            _isRover = getIntent().getBooleanExtra("IsRover", true);
        }
        _server = CorrectionSources.getInstance(_isRover, _isJPPP).getSelectedCorrectionSource();
        // An empty string is kept when no source is selected.
        _initial_style_name = _server != null ? _server._name : "";
        Button delete = findViewById(R.id.buttonDeleteStyle);
        if (delete != null) {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteStylePressed();
                }
            });
            // The delete button gets its listener but starts hidden.
            delete.setVisibility(View.GONE);
        }
        // This button is used without a null check, so every layout passed in must contain
        // buttonReadFromReceiver.
        Button button = (Button) findViewById(R.id.buttonReadFromReceiver);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readFromReceiverClicked();
            }
        });

        delete = findViewById(R.id.buttonReadFromPelteTro);
        if (delete != null) {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    readFromPelteTroClicked();
                }
            });
            // The PelteTro button is hidden in builds without PELTETRO.
            if (!JMTBranches.hasPELTETRO()) {
                delete.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow uses the same save gate as Back, and the event is reported as handled
        // even when the screen stays open.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (saveSettings())
                    super.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        _shouldRestoreControlsFromValues = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        _isFirstTimeToHideKeyboard = true;
        // Registers a new global layout listener on every resume.
        setListenerToRootView();
        Button more = findViewById(R.id.buttonMore);
        if (more != null) {
            // The "more" button hides itself and reveals layoutMore; nothing here collapses that
            // section again.
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Button more = (Button) findViewById(R.id.buttonMore);
                    more.setVisibility(View.GONE);
                    View layoutMore = findViewById(R.id.layoutMore);
                    layoutMore.setVisibility(View.VISIBLE);
                }
            });
            // The icon goes at the end (right) of the button text.
            Drawable icRefresh = getDrawable2(R.drawable.ic_more);
            more.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    icRefresh, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The progress dialog and handler are released before saving, so a running receiver read
        // finishes without touching the controls.
        closeUpdateProgress();
        _h = null;
        // The controls are captured into the static list and restored by id after recreation.
        saveValuesFromControls();
        _shouldRestoreControlsFromValues = true;
        super.onSaveInstanceState(outState);
    }

    public void readFromPelteTroClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_warning_string);
        builder.setMessage(R.string.read_from_receiver_warning);
        builder.setPositiveButton(R.string.button_read_from_peltetro, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // IsRover is always sent as true here, whatever _isRover holds; the mount point id
                // is added only when every link from _server to _nethub is non-null.
                Intent intent = new Intent(ConfigureCorrectionStyleBaseActivity.this, PelteTroActivity.class);
                intent.putExtra("IsRover", true);
                if (_server != null && _server._rcvbase != null && _server._rcvbase._nethub != null) {
                    intent.putExtra("MountPointId", _server._rcvbase._nethub._peltetro_mount_point_id);
                }
                intent.putExtra("AntennaID", SurveySettings.getInstance().getAntennaID(true));
                startActivityForResult(intent, 223);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * Asks for confirmation before updateModemSettingsFromReceiver overwrites the shown settings.
     */
    public void readFromReceiverClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_warning_string);
        builder.setMessage(R.string.read_from_receiver_warning);
        builder.setPositiveButton(R.string.button_read_from_receiver, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                updateModemSettingsFromReceiver();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * Runs on a worker thread started by updateModemSettingsFromReceiver, so it must not touch
     * views.
     */
    public abstract void readModemSettingsFromReceiverInBackground();

    /**
     * Puts the snapshot back by control id. EditText values are set only if text was captured, and
     * spinner positions only if they are within the current adapter's count. For example, position
     * 5 is skipped when the spinner holds the four-entry short list. Checkboxes are always set, to
     * false if the entry had no checkbox value. The snapshot is then discarded, so a second call
     * does nothing.
     */
    public void restoreControlsFromValue() {
        if (_valuecontrols != null) {
            ControlValue cv;
            for (Iterator iterator = _valuecontrols.iterator(); iterator.hasNext(); ) {

                cv = (ControlValue) iterator.next();
                View control = (View) findViewById(cv.controlid);
                if (control != null && control instanceof EditText && cv.edittext != null) {
                    EditText edittext = (EditText) control;
                    edittext.setText(cv.edittext);
                } else if (control != null && control instanceof Spinner && cv.selectedposition >= 0 && cv.selectedposition < ((Spinner) control).getCount()) {
                    Spinner spinner = (Spinner) control;
                    spinner.setSelection(cv.selectedposition);
                }
                if (control != null && control instanceof CheckBox) {
                    CheckBox checkbox = (CheckBox) control;
                    checkbox.setChecked(cv.ischecked);
                }
            }
        }
        _valuecontrols = null;
    }

    /**
     * Called on the UI thread just before a receiver read starts.
     */
    public abstract void saveConnectedTo();

    /**
     * Must return an empty string when the settings are valid, or an error message, which
     * saveSettings shows as the dialog title.
     */
    public abstract String saveModemSettings();

    public boolean saveSettings() {
        String sb = saveModemSettings();
        if (sb.length() == 0) {
            CorrectionSources cs = CorrectionSources.getInstance(_isRover);
            // A duplicate name counts as an error only when the name was changed from
            // _initial_style_name.
            if (!_server._name.equals(_initial_style_name) && cs.isConfigurationNameExist(_server._name)) {
                sb = String.format(__("Source with name %s already exists!"), _server._name);
            }
        }
        if (sb.length() == 0) {
            _server.saveToFile();
            CorrectionSources.getInstance(_isRover).updateServerSettingsFor(_server);
            return true;
        }

        // Any error leaves the screen open and returns false. Choice 0 (Correct) does nothing, 1
        // closes without saving, and 2 saves and then closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(sb);
        builder.setItems(new String[]{__("Correct"), __("Close without saving"),
                        __("Save anyway and close")},
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        if (which == 0) {
                        } else {
                            if (which == 2 && _server != null) {
                                _server.saveToFile();
                                CorrectionSources.getInstance(_isRover).updateServerSettingsFor(_server);
                            }
                            // Calls the superclass onBackPressed directly; the override in this
                            // class would run saveSettings and show this dialog again.
                            ConfigureCorrectionStyleBaseActivity.super.onBackPressed();
                        }
                    }

                });
        builder.show();
        return false;
    }

    public void saveValuesFromControls() {
        ArrayList result = new ArrayList();
        // Starts from the decor view so that every control in the window is captured.
        findControls((ViewGroup) getWindow().getDecorView(), result);
        _valuecontrols = result;
    }

    public void setListenerToRootView() {
        // Compares the window's root view height with the content view height; a gap of more than
        // 100 is treated as the soft keyboard being shown.
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > 100) {
                            // On the first keyboard opening after a resume, the keyboard is closed
                            // again by hideSoftKeyboard.
                            if (_isFirstTimeToHideKeyboard) {
                                hideSoftKeyboard();
                            }
                            boolean alreadyOpen = _isKeyboardOpened;
                            _isKeyboardOpened = true;
                        } else {
                            if (_isKeyboardOpened) {
                                _isKeyboardOpened = false;
                            }
                        }
                    }
                });
    }

    /**
     * Called on the UI thread after a receiver read to copy the values read into the controls.
     */
    public abstract void setModemSettingsToControls();

    /**
     * Resets the selection only when the new-server entry is selected; an existing source keeps
     * its index.
     */
    public void setSourceToUnknown() {
        CorrectionSources cs = CorrectionSources.getInstance(_isRover);
        if (cs.isNewServerSelected()) {
            cs._selected_index = 0;
        }
    }

    /**
     * Picks the short or full list from the stored correction type. If the type is found only in
     * the full list, the full list is shown and its index is used. Otherwise the short list is
     * shown with the simple index. A null type is first turned into an empty string.
     */
    public void setSpinnerCorrectionType(boolean isCmdEnabled) {
        _isCmdEnabled = isCmdEnabled;
        if (_server._correction_type == null)
            _server._correction_type = "";
        Spinner correctionType = (Spinner) findViewById(R.id.spinnerCorrectionType);
        int index = RTKBaseParameters.getSimpleCorrectionPosition(_server._correction_type);
        int extendedType = RTKBaseParameters.getExtendedCorrectionPosition(_server._correction_type);
        ArrayList<String> list = new ArrayList<String>();
        if (index == -1 && extendedType != -1) {
            if (isCmdEnabled)
                list.add(getString(R.string.correction_cmd));
            list.add(getString(R.string.rtcm3x_msm3));
            list.add(getString(R.string.rtcm3x_msm4_short));
            list.add(getString(R.string.rtcm3x_msm4));
            list.add(getString(R.string.rtcm30_min));
            list.add(getString(R.string.rtcm30_full));
            list.add(getString(R.string.rtcm20_full));
            list.add(getString(R.string.rtcm20_corrs_only));
            list.add(getString(R.string.jps_full));
            list.add(getString(R.string.jps_min));
            list.add(getString(R.string.cmr));
            list.add(getString(R.string.cmr_plus));
            list.add(getString(R.string.rtcm2x_dgps_full));
            list.add(getString(R.string.rtcm2x_dgps_part));
            index = extendedType;
            _isExtendedCorrectionType = true;
        } else {
            if (isCmdEnabled)
                list.add(getString(R.string.correction_cmd));
            list.add(getString(R.string.rtcm3x_msm3));
            list.add(getString(R.string.cmr_plus));
            list.add(getString(R.string.rtcm2x_dgps_part));
            list.add(__("MORE CORRECTIONS >>"));
            _isExtendedCorrectionType = false;
        }
        setSpinnerAdapter(correctionType, list);
        // The command entry shifts positions by one. An unknown type (-1) then lands on 0, the
        // command entry; without it the range check leaves the spinner's default selection.
        if (isCmdEnabled)
            index += 1;
        if (index >= 0 && index < correctionType.getAdapter().getCount())
            correctionType.setSelection(index);
        correctionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id) {
                // Position of the "MORE CORRECTIONS >>" entry in the short list, 3 or 4 depending
                // on the command entry. Choosing it swaps in the full list, selects its first item
                // and opens the dropdown again.
                int selectAllItem = _isCmdEnabled ? 4 : 3;
                if (!_isExtendedCorrectionType && position == selectAllItem) {
                    ArrayList<String> list = new ArrayList<String>();
                    if (_isCmdEnabled)
                        list.add(getString(R.string.correction_cmd));
                    list.add(getString(R.string.rtcm3x_msm3));
                    list.add(getString(R.string.rtcm3x_msm4_short));
                    list.add(getString(R.string.rtcm3x_msm4));
                    list.add(getString(R.string.rtcm30_min));
                    list.add(getString(R.string.rtcm30_full));
                    list.add(getString(R.string.rtcm20_full));
                    list.add(getString(R.string.rtcm20_corrs_only));
                    list.add(getString(R.string.jps_full));
                    list.add(getString(R.string.jps_min));
                    list.add(getString(R.string.cmr));
                    list.add(getString(R.string.cmr_plus));
                    list.add(getString(R.string.rtcm2x_dgps_full));
                    list.add(getString(R.string.rtcm2x_dgps_part));
                    _isExtendedCorrectionType = true;
                    Spinner correctionType = (Spinner) findViewById(R.id.spinnerCorrectionType);
                    setSpinnerAdapter(correctionType, list);
                    correctionType.setSelection(0);
                    correctionType.performClick();
                }
                // Hook called on every selection change; here it only returns true.
                updateRateInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateRateInfo();
            }
        });
    }

    public final void showUpdateProgress() {
        // Not shown while a dialog already exists or the activity is finishing or destroyed.
        if (_progressDialog == null && !isFinishing() && !isDestroyed()) {
            _progressDialog = new ProgressDialog(this);
            // It cannot be cancelled by the user, so only closeUpdateProgress removes it.
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // stays until closeUpdateProgress() dismisses it
            _progressDialog.setMessage(__("Reading setting..."));
            _progressDialog.show();
        }
    }

    public void updateModemSettingsFromReceiver() {
        showUpdateProgress();
        // saveConnectedTo runs on the UI thread before the worker starts.
        saveConnectedTo();
        // Created on the calling UI thread, so the posted runnable runs there.
        _h = new Handler();
        new Thread(new Runnable() {
            public void run() {
                readModemSettingsFromReceiverInBackground();
                // Copied to a local so that the null check and the post use the same handler even
                // if onSaveInstanceState clears _h in between.
                Handler handler = _h;
                if (handler != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeUpdateProgress();
                            setModemSettingsToControls();
                            // The values read are captured right away so they survive a later
                            // recreation.
                            saveValuesFromControls();
                        }
                    });
            }
        }).start();
    }

    public boolean updateRateInfo() {
        return true;
    }

    /**
     * Holds one captured control value keyed by view id. Only the field matching the control's
     * type is meaningful. Text and checkbox entries set selectedposition to -1, and entries other
     * than checkboxes leave ischecked false.
     */
    public class ControlValue {
        public int controlid;
        public int selectedposition;
        public String edittext;
        public boolean ischecked;

        public ControlValue(int controlid, int selectedposition) {
            this.controlid = controlid;
            this.selectedposition = selectedposition;
        }

        public ControlValue(int controlid, String edittext) {
            this.controlid = controlid;
            this.edittext = edittext;
            this.selectedposition = -1;
        }

        public ControlValue(int controlid, boolean ischecked) {
            this.controlid = controlid;
            this.ischecked = ischecked;
            this.selectedposition = -1;
        }
    }
}
