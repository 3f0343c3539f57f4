/*
 * Screen that collects receiver file-logging settings (logging on/off, file name, elevation mask,
 * logging rate, base-correction and event-format options), checks them and writes them into the
 * shared SurveySettings singleton. onResume fills the controls from SurveySettings, ReceiverModel
 * and SurveyModel, asking for the current elevation mask and, unless suppressed, a receiver file
 * name. checkAndStartSurvey validates in a fixed order, saves settings, then either asks about an
 * existing file or calls checkAndStartSurvey2 to store the name, rate and survey type. The static
 * _isUpdateFileList flag carries a one-shot "keep the typed name" choice from that dialog into the
 * next onResume.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.SurveySettings.ReceiverFileCheck;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

public class FileLoggingActivity extends JavadActivity {

	/**
	 * Spinner dialog shown while the receiver file name is read; it is null whenever none is
	 * showing, which showFileListProgress and closeProgressDialog both rely on.
	 */
	public ProgressDialog	_progressDialog	= null;
	/**
	 * Static, so it outlives this instance; false makes the next onResume restore
	 * SurveySettings._fileName instead of asking for a new name, after which onResume sets it back
	 * to true.
	 */
	public static boolean 	_isUpdateFileList = true;
	
	/**
	 * Kept in fields because the dialog button listeners in askToFileExist run later and read
	 * these values.
	 */
	public String _filename;
	public SurveyType _surveyType;
	
	/**
	 * Parallel lists rebuilt in each onResume: entry i of _logRateStrings is the spinner label and
	 * entry i of _logRateValues the logging period in seconds as a Double, so one spinner position
	 * indexes both.
	 */
	public ArrayList _logRateStrings;
	public ArrayList _logRateValues;
	
	public void askToFileExist(String filename, SurveyType surveyType) {
		_filename = filename;
		_surveyType = surveyType;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(__("Receiver File Already Exists"));
		String msg = __("File %s already exist. Do you want to Resume it or use different filename?");
		builder.setMessage(String.format(msg, _filename));
		builder.setPositiveButton(__("Resume"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Resume keeps the existing file, so false stops the next onResume from replacing
				// the name.
				checkAndStartSurvey2(_filename, _surveyType, false);
			}
		});
		builder.setNegativeButton(__("Use different name"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only informs the user; nothing is stored, so the name has to be edited and
				// submitted again.
				Toast.makeText(FileLoggingActivity.this, String.format(__("Receiver File %s already exist!"), _filename), Toast.LENGTH_LONG).show();
			}
		});
		builder.show();
	}
	
	/**
	 * Returns "" once the settings are stored, "!" while the file-exists dialog waits for the
	 * user, or a translated error text. The elevation mask is checked before the file name, so
	 * only the first failure is reported; SurveySettings is saved before the existence check, so
	 * the checkbox choices persist even when the dialog follows.
	 */
	public String checkAndStartSurvey(SurveyType surveyType) {
		SurveySettings settings = SurveySettings.getInstance();
		String check = checkElevationMask();
		if (check != null && check.length() > 0)
			return check;
		check = checkFileName(surveyType);
		if (check != null && check.length() > 0)
			return check;
		// The base-info checkbox is only read in RTK mode; otherwise the stored
		// _isLogBaseCorrection stays as it was.
		if (settings._isRTKMode) {
			CheckBox chechBaseInfo = findViewById(R.id.chechBaseInfo);
			settings._isLogBaseCorrection = chechBaseInfo.isChecked();
		}
		CheckBox chechEventFormat = findViewById(R.id.chechEventFormat);
		settings.setWriteEventsInNewFormat(chechEventFormat.isChecked());
		settings.saveSettings(null);
		
		EditText editFileName = findViewById(R.id.editFileName);
		String filename = editFileName.getText().toString();
		if (settings.isReceiverFileExist(filename)) {
			askToFileExist(filename, surveyType);
			return "!";
		}
		// true lets the next onResume fetch a new file name.
		checkAndStartSurvey2(filename, surveyType, true);
		return "";
	}
	
	/**
	 * Stores the chosen name, rate and survey type in SurveySettings. A spinner position outside
	 * the list, such as -1, leaves _FileLoggingRate unchanged; with the list for a 20 Hz receiver,
	 * position 0 stores 0.05.
	 */
	public void checkAndStartSurvey2(String filename, SurveyType surveyType, boolean isUpdateFileList) {
		SurveySettings settings = SurveySettings.getInstance();
		settings._fileName = filename;
		_isUpdateFileList = isUpdateFileList;
		Spinner spinnerLoggingRate = findViewById(R.id.spinnerLoggingRate);
		int nRate = spinnerLoggingRate.getSelectedItemPosition();
		if (nRate >= 0 && nRate < _logRateValues.size()) { 
			settings._FileLoggingRate = (Double) _logRateValues.get(nRate);
		}

		settings._surveyType = surveyType;
	}
	
	/**
	 * Returns "" when the mask is valid and accepted by the receiver, else a message. A valid
	 * value is also sent to the receiver here, so every call, including those from the editor
	 * listener and onBackPressed, may change the receiver setting. Examples: "95" or "-91" fail
	 * the range check; "" or "abc" throw NumberFormatException and give the same message; "10"
	 * passes only if the receiver is working and accepts it.
	 */
	public String checkElevationMask() {
		EditText editElevationMask = findViewById(R.id.editElevationMask);
		String strElevationMask = editElevationMask.getText().toString();
		try {
			int elevationMask = Integer.parseInt(strElevationMask);
			if (elevationMask < -90 || elevationMask > 90)
				return getString(R.string.wrong_elevation_mask);
			ReceiverModel model = ReceiverModel.getInstance();
			if (!model.isWorking())
				return getString(R.string.receiver_is_not_connected);
			if (!model.setElevationMask(elevationMask))
				return getString(R.string.cant_setup_elevation_mask);
		} catch (NumberFormatException nfe) {
			return getString(R.string.wrong_elevation_mask);
		}
		return "";
	}
	
	public String checkFileName(SurveyType surveyType) {
		EditText editFileName = findViewById(R.id.editFileName);
		String fileName = editFileName.getText().toString();
		ReceiverFileCheck fileCheck = SurveySettings.getInstance().isReceiverFileNameCorrect(fileName);
		String errStr = "";
		// An empty name is an error only for survey types other than RTK and BASE_RTK; TOO_LONG
		// and WRONG_CHAR fail for every type.
		if ((surveyType != SurveyType.RTK && surveyType != SurveyType.BASE_RTK) && fileCheck == ReceiverFileCheck.EMPTY)
			errStr = "Please, type a receiver file name!";
		else if (fileCheck == ReceiverFileCheck.TOO_LONG)
			errStr = "File name too long!";
		else if (fileCheck == ReceiverFileCheck.WRONG_CHAR)
			errStr = "File has wrong chars!";
		else
			return "";
		// Only the error path passes through __; the success path returns the empty string
		// directly.
		return __(errStr);
	}

	/**
	 * Here leaving only dismisses the progress dialog.
	 */
	@Override
	public void closeActivity() {
		closeProgressDialog();
	}

	public void closeProgressDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	/**
	 * The three input controls simply follow the logging flag; the base-info checkbox is cleared
	 * whenever the receiver cannot wrap base corrections into its file, and enabled only when
	 * logging is on and the receiver can.
	 */
	public void enableControlsDependsOnFileLoggingCheck() {
		boolean isLoggingFile = SurveySettings.getInstance()._isFileLogging;
		
		EditText editFileName = findViewById(R.id.editFileName);
		EditText editElevationMask = findViewById(R.id.editElevationMask);
		Spinner spinnerLoggingRate = findViewById(R.id.spinnerLoggingRate);
		CheckBox chechBaseInfo = findViewById(R.id.chechBaseInfo);
		editFileName.setEnabled(isLoggingFile);
		editElevationMask.setEnabled(isLoggingFile);
		spinnerLoggingRate.setEnabled(isLoggingFile);
		boolean canWrapBaseCorrectionIntoReceiverFile = ReceiverModel.getInstance().canWrapBaseCorrectionIntoReceiverFile();
		if (!canWrapBaseCorrectionIntoReceiverFile) {
			chechBaseInfo.setChecked(false);
		}
		chechBaseInfo.setEnabled(isLoggingFile && canWrapBaseCorrectionIntoReceiverFile);
	}

	public final void hideElevationmaskError() {
		TextInputLayout textElevationMask = findViewById(R.id.textElevationMask);
		textElevationMask.setError("");
	}

	public final void hideFilenameError() {
		TextInputLayout textFileName = findViewById(R.id.textFileName);
		textFileName.setError("");
	}

	/**
	 * Validates as an RTK survey, which accepts an empty file name, and leaves at once on "". Any
	 * other result, including "!" after the file-exists dialog has opened, shows a warning whose
	 * positive button leaves anyway and whose cancel keeps the screen.
	 */
	@Override
	public void onBackPressed() {
		closeActivity();
		
		String str = checkAndStartSurvey(SurveyType.RTK);
		if (str.length() == 0)
			super.onBackPressed();
		else {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setTitle(R.string.warning_survey);
			builder.setMessage(str);
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.close_anyway, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Calls the superclass handler directly, since this.onBackPressed would run
					// the validation again.
					FileLoggingActivity.super.onBackPressed();
				}
			});
			builder.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_file_logging2);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.start_survey);
	}

	/**
	 * The logging checkbox, base-info row and enabled states come from SurveySettings first; the
	 * elevation mask and file name are filled later by ResultListener callbacks, and the rate list
	 * depends on the receiver's maximum rate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		final CheckBox chechLogging = findViewById(R.id.chechLogging);
		SurveySettings settings = SurveySettings.getInstance();
		View rowBaseInfo = findViewById(R.id.tableRowBaseInfo);
		rowBaseInfo.setVisibility(settings._isRTKMode ? View.VISIBLE : View.GONE);
		
		CheckBox chechBaseInfo = findViewById(R.id.chechBaseInfo);
		if (settings._isRTKMode) {
			chechBaseInfo.setChecked(settings._isLogBaseCorrection);
		} else {
			chechBaseInfo.setEnabled(false);
			chechBaseInfo.setChecked(false);
		}
		
		chechLogging.setChecked(settings._isFileLogging);
		// Each change writes the flag straight into SurveySettings and re-evaluates which controls
		// are enabled.
		chechLogging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SurveySettings.getInstance()._isFileLogging = isChecked;
				enableControlsDependsOnFileLoggingCheck();
			}
		});
		enableControlsDependsOnFileLoggingCheck();
		SurveyModel model = SurveyModel.getInstance();
		model.updateElevationMask(new ResultListener() {
			
			@Override
			public void resultOK(String data) {
				EditText _editElevationMask = findViewById(R.id.editElevationMask);
				_editElevationMask.setText(data);
			}
		});
		EditText editElevationMask = findViewById(R.id.editElevationMask);
		editElevationMask.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On Go, Next or Done the mask is validated, which also sends it to the receiver;
				// other actions or a valid mask clear the error. Returning false lets the keyboard
				// carry out its default action.
				if ((actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_DONE) && shouldShowElevationmaskError())
					showElevationmaskError();
				else
					hideElevationmaskError();
				return false;
			}
		});

		EditText editFileName = findViewById(R.id.editFileName);
		
		// Shows a non-cancellable progress dialog that only the file-name callback closes.
		if (_isUpdateFileList) { // Update file list from receiver
			showFileListProgress();
			model.updateRecieverFileName(new ResultListener() {

				@Override
				public void resultOK(String data) {
					EditText _editFileName = findViewById(R.id.editFileName);
					_editFileName.setText(data);
					closeProgressDialog();
				}
			});
		}
		else { // Don't update file list from receiver. Just restore file name.
			editFileName.setText(settings._fileName);
			// Reset so the skip applies to one resume only.
			_isUpdateFileList = true;
		}
		editFileName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Validated as RTK, so an empty name never shows an error here; unlike the
				// elevation field, Done is not among the checked actions.
				if ((actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_NEXT) && shouldShowFilenameError())
					showFilenameError();
				else
					hideFilenameError();
				return false;
			}
		});

		ReceiverModel receiverModel = ReceiverModel.getInstance();
		int maximumLogFileRate = receiverModel.getMaximumLogFileRate();
		// A maximum of 0 or less leaves the stored maximum untouched, and the list below then
		// starts at 1Hz.
		if (maximumLogFileRate > 0) {
			SurveySettings.setMaxLogRate(maximumLogFileRate);
		}
		
		// Rates faster than the receiver's maximum are left out, fastest first. For a maximum of
		// 20 the list is 20Hz, 10Hz, 5Hz, 2Hz, then 1Hz through 60sec, with stored periods 0.05,
		// 0.1, 0.2, 0.5, 1.0 and so on.
		_logRateStrings = new ArrayList();
		_logRateValues = new ArrayList();
		if (maximumLogFileRate >= 100) {
			_logRateStrings.add(__("100Hz"));
			_logRateValues.add(0.01);
		}
		if (maximumLogFileRate >= 50) {
			_logRateStrings.add(__("50Hz"));
			_logRateValues.add(0.02);
		}
		if (maximumLogFileRate >= 20) {
			_logRateStrings.add(__("20Hz"));
			_logRateValues.add(0.05);
		}
		if (maximumLogFileRate >= 10) {
			_logRateStrings.add(__("10Hz"));
			_logRateValues.add(0.1);
		}
		if (maximumLogFileRate >= 5) {
			_logRateStrings.add(__("5Hz"));
			_logRateValues.add(0.2);
		}
		if (maximumLogFileRate >= 2) {
			_logRateStrings.add(__("2Hz"));
			_logRateValues.add(0.5);
		}
		_logRateStrings.add(__("1Hz"));		   _logRateValues.add(1.0);
		_logRateStrings.add(__("5sec"));		   _logRateValues.add(5.0);
		_logRateStrings.add(__("10sec"));	   _logRateValues.add(10.0);
		_logRateStrings.add(__("15sec"));	   _logRateValues.add(15.0);
		_logRateStrings.add(__("30sec"));	   _logRateValues.add(30.0);
		_logRateStrings.add(__("60sec"));	   _logRateValues.add(60.0);
		Spinner spinnerLoggingRate = findViewById(R.id.spinnerLoggingRate);
		setSpinnerAdapter(spinnerLoggingRate, _logRateStrings);
		// Picks the entry whose period matches the stored rate within 1e-4, allowing for
		// floating-point error; if none matches, for example 0.01 saved with a 20 Hz receiver,
		// nSel stays -1 and is passed on unchanged.
		int nSel = -1;
		double logRateSeconds = settings._FileLoggingRate;  
		for (int i = 0; i < _logRateValues.size(); i++) {
			if (Math.abs((Double) _logRateValues.get(i) - logRateSeconds) < 1e-4) {
				nSel = i;
				break;
			}
		}
		spinnerLoggingRate.setSelection(nSel, false);
		
		CheckBox chechEventFormat = findViewById(R.id.chechEventFormat);
		chechEventFormat.setChecked(settings.isWriteEventsInNewFormat());
		
		hideSoftKeyboard();
	}

	/**
	 * Runs the full elevation check, including sending the mask to the receiver, just to decide
	 * whether to show an error.
	 */
	public final boolean shouldShowElevationmaskError() {
		String s = checkElevationMask();
		return s != null && s.length() > 0; 
	}

	public final boolean shouldShowFilenameError() {
		String s = checkFileName(SurveyType.RTK);
		return s != null && s.length() > 0; 
	}

	public final void showElevationmaskError() {
		String error = checkElevationMask();
		TextInputLayout textElevationMask = findViewById(R.id.textElevationMask);
		textElevationMask.setError(error);
	}

	/**
	 * Does nothing if a dialog already exists, so repeated calls never stack dialogs; back and
	 * outside touches cannot cancel it, so only closeProgressDialog removes it.
	 */
	public final void showFileListProgress() {
		if (_progressDialog == null) {
			_progressDialog = new ProgressDialog(this);
			_progressDialog.setCancelable(false);
			_progressDialog.setCanceledOnTouchOutside(false);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setMessage(__("Reading file list..."));
			_progressDialog.show();
		}
	}

	/**
	 * Shows the file-name error as judged for an RTK survey.
	 */
	public final void showFilenameError() {
		String error = checkFileName(SurveyType.RTK);
		TextInputLayout textFileName = findViewById(R.id.textFileName);
		textFileName.setError(error);
	}

}
