/*
 * Lets the user set up and start a receiver survey. Each onResume fills the file name, site
 * description, elevation mask, logging rate and occupation time from SurveySettings, SurveyModel
 * and ReceiverModel, and wires up the buttons. A start request runs checkAndStartSurvey, then
 * checkAndSaveSurveySettings, then an optional antenna or existing-file dialog, then
 * checkAndStartSurvey2 and SurveyModel.doStartSurvey, and finally switchToSurveyScreen, which
 * picks the next activity by survey type. The static _isUpdateFileList flag decides whether the
 * next onResume asks the receiver for a fresh file name or reuses the saved one. A single
 * _progressDialog field is shared by both progress methods and closeActivity.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.photoaudio.audio.AudioRecordingActivity;
import com.eldenia.photoaudio.photo.TakePhotoActivity2;
import com.eldenia.survey.SurveyModel.ESurveyMode;
import com.eldenia.survey.SurveySettings.ReceiverFileCheck;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.survey.preferences.RTKBaseSettingsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filters.FileNameInputFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class StartSurveyActivity extends JavadActivity {

	/**
	 * Static, so it keeps its value across activity instances. When true, onResume asks the
	 * receiver for a new file name; sub-view buttons and the Resume choice set it false so the
	 * saved name comes back instead.
	 */
	public static boolean	_isUpdateFileList	= true;

	/**
	 * Known site descriptions, one per line of Descriptions.txt, feeding the autocomplete adapter.
	 */
	public ArrayList		_descriptions;
	public ArrayAdapter	_descriptionAdapter;
	public StatusBarUpdater _status_bar_updater;

	/**
	 * Holds the file name for the existing-file dialog's Resume callback.
	 */
	public String _filename;
	public SurveyType _surveyType;
	public ProgressDialog _progressDialog = null;
	/**
	 * Set true before leaving for a sub-screen and cleared on every onResume.
	 */
	public boolean _isSwitchingIntoSubView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_start_survey);
	}

	public void setColorDependsOnTheme(final ImageButton button) {
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.start_survey);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the photo screen and 5 is a surveying screen started by
		// switchToSurveyScreen; request 2, used for audio, falls through with no action.
		if (requestCode == 1) {
			// back from photo activity
			// do nothing
		} else if (requestCode == 5) {
			// Cancelling the surveying screen closes this start screen too.
			if (resultCode == RESULT_CANCELED)
				finish(); // Exit also from this window if back from survey window
		}
	}

	@Override
	public void onResume() {
		_isSwitchingIntoSubView = false;
		super.onResume();

		SurveyModel surveyModel = SurveyModel.getInstance();
		surveyModel.getSessionInfo();

		_status_bar_updater = StatusBarUpdater.getInstance();
		// Reconnected on every resume because closeActivity disconnects and nulls it before any
		// sub-screen opens.
		_status_bar_updater.connectToActivity(this, null);

		final SurveyModel surveyModel2 = SurveyModel.getInstance();
		final SurveySettings surveySettings = SurveySettings.getInstance();

		// After a sub-screen visit the flag is false, so the saved name is restored and the flag
		// is re-armed for the next resume.
		if (_isUpdateFileList) {
			// The dialog stays up until the receiver answers with a file name; the callback below
			// closes it.
			showFileListProgress();
			surveyModel2.updateRecieverFileName(new ResultListener() {
				@Override
				public void resultOK(String retVal) {
					final EditText editFileName = findViewById(R.id.editFileName);
					editFileName.setText(retVal);
					// Restricts typing to file-name characters and at most 31 characters.
					editFileName.setFilters(new InputFilter[] { new FileNameInputFilter(), new InputFilter.LengthFilter(31) });
					closeProgressDialog();
				}
			});
		} else {
			((EditText) findViewById(R.id.editFileName)).setText(surveySettings._fileName);
			_isUpdateFileList = true;
		}

		_descriptions = readPreviousDescriptions();
		_descriptionAdapter = new ArrayAdapter(this, android.R.layout.select_dialog_item, _descriptions);
		final AutoCompleteTextView siteDescription = findViewById(R.id.editSiteDescription);
		siteDescription.setAdapter(_descriptionAdapter);

		siteDescription.setText(surveySettings._pointDescription);
		// The same value goes into both mask fields; either may be absent from the layout, hence
		// the null checks.
		surveyModel2.updateElevationMask(new ResultListener() {
			@Override
			public void resultOK(String retVal) {
				EditText editElevationMask = findViewById(R.id.editElevationMask);
				if (editElevationMask != null)
					editElevationMask.setText(retVal);
				editElevationMask = findViewById(R.id.editElevationMaskLog);
				if (editElevationMask != null)
					editElevationMask.setText(retVal);
			}
		});

		final Button buttonAntenna = findViewById(R.id.buttonAntenna);
		// Before opening the antenna screen the settings are validated and saved with STATIC
		// rules, so a bad elevation mask, an empty file name or a disconnected receiver keeps the
		// user here.
		surveyModel2.updateAntennaButton(false, buttonAntenna, new OnClickListener() {
			@Override
			public void onClick(View v) {
				_isSwitchingIntoSubView = true;
				closeActivity();
				_isUpdateFileList = false;
				if (!checkAndSaveSurveySettings(SurveyType.STATIC))
					return;
				final Intent selectIntent = new Intent(StartSurveyActivity.this, AntennaActivity.class);
				startActivity(selectIntent);
			}
		});

		// Setup Logging Rate
		int maxRate = ReceiverModel.getInstance().getMaximumLogFileRate();
		// A non-positive maximum from the receiver is replaced by 1.
		SurveySettings.setMaxLogRate(maxRate > 0 ? maxRate : 1);
		final Spinner spinnerLoggingRate = findViewById(R.id.spinnerLoggingRate);
		final double[] loggingRates = SurveySettings.loggingRates();
		final ArrayList<String> spinnerArray = new ArrayList<>();
		// Rates are periods in seconds: above 1 or exactly 0 they are shown as seconds, otherwise
		// as a frequency, e.g. 0.1 becomes "10 Hz", 1 becomes "1 Hz" and 5 becomes "5 Sec".
		for (int i = 0; i < loggingRates.length; i++)
			if (loggingRates[i] > 1 || loggingRates[i] == 0)
				spinnerArray.add(String.format(__("%.0f Sec"), loggingRates[i]));
			else
				spinnerArray.add(String.format(__("%.0f Hz"), 1.0 / loggingRates[i]));
		setSpinnerAdapter(spinnerLoggingRate, spinnerArray);
		spinnerLoggingRate.setSelection(surveySettings.getLogginRatePosition(), false);

		final boolean isBlackTheme = isBlackTheme();

		final Spinner spinnerOccupationTime = findViewById(R.id.spinnerOccupationTime);
		// RTK surveys get their own list of occupation times; all other types share the default
		// list.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, surveySettings._surveyType == SurveyType.RTK ? R.array.occupation_time_rtk_array : R.array.occupation_time_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(isBlackTheme ? android.R.layout.simple_spinner_dropdown_item : android.R.layout.simple_list_item_1);
		spinnerOccupationTime.setAdapter(adapter);

		final int occupationTimePositionPP = surveySettings.getOccupationTimePositionPP();
		// The stored position is applied only when it falls inside the current list, since the two
		// lists can differ in length.
		if (occupationTimePositionPP >= 0 && occupationTimePositionPP < spinnerOccupationTime.getCount())
			spinnerOccupationTime.setSelection(occupationTimePositionPP, false);

		final boolean isNewEventFileFormatSet = surveySettings.isWriteEventsInNewFormat();
		((CheckBox) findViewById(R.id.chechEventFormat)).setChecked(isNewEventFileFormatSet);
			
		final ImageButton buttonDescriptions = (ImageButton) findViewById(R.id.buttonDescriptions);
		buttonDescriptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_isSwitchingIntoSubView = true;
				closeActivity();
				_isUpdateFileList = false;
				if (!checkAndSaveSurveySettings(SurveyType.STATIC))
					return;
				final Intent selectIntent = new Intent(StartSurveyActivity.this, DescriptionsActivity.class);
				startActivity(selectIntent);
			}
		});
		// Descriptions can only be edited while no survey is running.
		buttonDescriptions.setEnabled(surveyModel2._survey_status == ESurveyMode.ESM_STOPPED);
		setColorDependsOnTheme(buttonDescriptions);

		final ImageButton buttonTakeAPhoto = (ImageButton) findViewById(R.id.buttonTakePhoto);
		if (buttonTakeAPhoto != null) {
			buttonTakeAPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					_isSwitchingIntoSubView = true;
					closeActivity();
					_isUpdateFileList = false;
					if (!checkAndSaveSurveySettings(SurveyType.STATIC))
						return; // return from start activity
					final Intent selectIntent = new Intent(StartSurveyActivity.this, TakePhotoActivity2.class);
					// If the image file cannot be created, or registering or starting fails, the
					// click silently does nothing further.
					File image = null;
					try {
						image = FileFunctions.createUniqueImageFile(SurveySettings.getInstance()._pointName);
					} catch (IOException ex) {
					}
					if (image != null) {
						try {
							SurveyModel.getInstance().addMedia(image);
							selectIntent.putExtra("FileName", Uri.fromFile(image));
							startActivityForResult(selectIntent, 1);		
						} catch (Exception ex) {
						}
					}
				}
			});
			setColorDependsOnTheme(buttonTakeAPhoto);
		}

		final View buttonRecordAudio = findViewById(R.id.buttonRecordAudio);
		if (buttonRecordAudio != null) {
			buttonRecordAudio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The audio file is created before any settings are saved; if creation fails,
					// the screen is left untouched.
					File audio = null;
					try {
						audio = FileFunctions.createUniqueAudioFile(SurveySettings.getInstance()._pointName);
						if (audio == null)
							return;
					} catch (IOException ex) {
						return;
					}
					_isSwitchingIntoSubView = true;
					closeActivity();
					_isUpdateFileList = false;
					if (!checkAndSaveSurveySettings(SurveyType.STATIC))
						return; // return from start activity

					final Intent selectIntent = new Intent(StartSurveyActivity.this, AudioRecordingActivity.class);
					selectIntent.putExtra("FilePathName", audio.getAbsolutePath());
					SurveyModel.getInstance().addMedia(audio);
					// Request code 2 is not handled in onActivityResult, so returning from the
					// recorder has no effect here.
					startActivityForResult(selectIntent, 2);
				}
			});
			if (buttonRecordAudio instanceof ImageButton)
				setColorDependsOnTheme((ImageButton) buttonRecordAudio);
		}

		final Button buttonStatic = findViewById(R.id.buttonStatic);
		buttonStatic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAndStartSurvey(SurveyType.STATIC);
			}
		});

		final Button buttonTrajectory = findViewById(R.id.buttonTrajectory);
		buttonTrajectory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAndStartSurvey(SurveyType.TRAJECTORY);
			}
		});

		final Button buttonStopAndGo = findViewById(R.id.buttonStopAndGo);
		buttonStopAndGo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAndStartSurvey(SurveyType.STOP_AND_GO);
			}
		});

		// If the receiver reports an open session, the screen skips setup and jumps straight to
		// the surveying screen.
		surveyModel2.analyzeSessionInfo(new ResultListener() {
			@Override
			public void resultOK(String retVal) {
				((TextView) findViewById(R.id.textSurveyingInfo)).setText(retVal);
				if (SurveySettings.getInstance()._isInSession)
					switchToSurveyScreen();
			}
		});
		hideSoftKeyboard();
	}

	/**
	 * Does nothing if a dialog already exists, so an open "Starting survey" dialog is not
	 * replaced, and vice versa.
	 */
	public final void showFileListProgress() {
		if (isDestroyed()) return;
		if (_progressDialog == null) {
			_progressDialog = new ProgressDialog(this);
			_progressDialog.setCancelable(false);
			_progressDialog.setCanceledOnTouchOutside(false);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setMessage(__("Reading file list..."));
			_progressDialog.show();
		}
	}

	public final void showStartSurveyProgress() {
		if (isDestroyed()) return;
		if (_progressDialog == null) {
			_progressDialog = new ProgressDialog(this);
			_progressDialog.setCancelable(false);
			_progressDialog.setCanceledOnTouchOutside(false);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog.setMessage(__("Starting survey..."));
			_progressDialog.show();
		}
	}

	/**
	 * The field is cleared only when the dialog was showing, so the next show call can create a
	 * new one.
	 */
	public void closeProgressDialog() {
		if (isDestroyed()) return;
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	/**
	 * Chooses the follow-on screen from the stored survey type and resets the RTK flag to match.
	 * Stop-and-go and the default branch, which covers STATIC and TRAJECTORY, use request code 5,
	 * so cancelling them also closes this screen; the two RTK screens are started without a
	 * result.
	 */
	public void switchToSurveyScreen() {
		SurveyModel.getInstance().ManageAndAttachPhotos(0);
		closeActivity();
		Intent intent;
		SurveySettings surveySettings = SurveySettings.getInstance();

		if (surveySettings._surveyType == SurveyType.STOP_AND_GO) {
			surveySettings._isRTKMode = false;
			surveySettings._surveyType = SurveyType.STOP_AND_GO;
			intent = new Intent(StartSurveyActivity.this, SurveyingSnGActivity.class);
			startActivityForResult(intent, 5);
		} else if (surveySettings._surveyType == SurveyType.RTK) {
			surveySettings._isRTKMode = true;
			surveySettings._surveyType = SurveyType.RTK;
			intent = new Intent(StartSurveyActivity.this, RTKSetupActivity.class);
			startActivity(intent);
		} else if (surveySettings._surveyType == SurveyType.BASE_RTK) {
			surveySettings._isRTKMode = true;
			surveySettings._surveyType = SurveyType.BASE_RTK;
			intent = new Intent(StartSurveyActivity.this, RTKBaseSettingsActivity.class);
			startActivity(intent);
		} else {
			surveySettings._isRTKMode = false;
			intent = new Intent(StartSurveyActivity.this, SurveyingActivity.class);
			startActivityForResult(intent, 5);
		}
	}

	/**
	 * A missing file gives an empty list; a read error logs the trace and keeps the lines read so
	 * far.
	 */
	public ArrayList readPreviousDescriptions() {
		ArrayList list = new ArrayList();
		final File descFile = new File(FileFunctions.getSettingsFolder(), "Descriptions.txt");
		if (!descFile.exists())
			return list;

		// read file
		try {
			final BufferedReader inputReader = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(descFile)));
			String receiveString = "";
			while ((receiveString = inputReader.readLine()) != null)
				list.add(receiveString);
			inputReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Rewrites the whole file from _descriptions, each entry followed by a newline, creating the
	 * file first if needed. Returns false on any IOException.
	 */
	public boolean savePreviousDescriptions() {
		try {
			final File descFile = new File(FileFunctions.getSettingsFolder(), "Descriptions.txt");
			if (!descFile.exists())
				FileFunctions.createNewFile(descFile);

			// write file
			final OutputStream outputStream = FileFunctions.newFileOutputStream(descFile);
			final OutputStreamWriter osw = new OutputStreamWriter(outputStream);
			for (int i = 0; i < _descriptions.size(); i++)
				osw.append((String) _descriptions.get(i) + "\n");
			osw.close();
			outputStream.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Exact string match; an entry not yet listed is appended, the adapter is rebuilt so
	 * autocomplete offers it, and the file is saved. Returns the field text either way.
	 */
	public String checkAndAddDescription() {
		final AutoCompleteTextView siteDescription = (AutoCompleteTextView) findViewById(R.id.editSiteDescription);
		final String description = siteDescription.getText().toString();
		int index = -1;
		for (int i = 0; i < _descriptions.size(); i++)
			if (description.equals((String) _descriptions.get(i))) {
				index = i;
				break;
			}
		if (index == -1) {
			_descriptions.add(description);
			_descriptionAdapter = new ArrayAdapter(this, android.R.layout.select_dialog_item, _descriptions);
			siteDescription.setAdapter(_descriptionAdapter);
			savePreviousDescriptions();
		}
		return description;
	}

	/**
	 * Settings are validated and saved before anything else, so a failure there stops the start
	 * with a toast already shown.
	 */
	public void checkAndStartSurvey(SurveyType surveyType) {

		if (!checkAndSaveSurveySettings(surveyType))
			return;
		final SurveySettings surveySettings = SurveySettings.getInstance();

		// BASE_RTK matches neither test, so it keeps whatever RTK flag was set before.
		if (surveyType == SurveyType.RTK)
			surveySettings._isRTKMode = true;
		if (surveyType == SurveyType.STOP_AND_GO || surveyType == SurveyType.STATIC || surveyType == SurveyType.TRAJECTORY)
			surveySettings._isRTKMode = false;

		if (!surveySettings._isRTKMode) {
			// The antenna alert re-enters this method after the user confirms.
			if (!surveySettings._isAntennaSet_rover && surveyType == SurveyType.STATIC) {
				recheckAntennaAlert(surveyType);
				return;
			}
			// Cleared so the next start checks the antenna again unless the flag is set anew.
			surveySettings._isAntennaSet_rover = false;

			final String filename = ((EditText) findViewById(R.id.editFileName)).getText().toString();
			// An existing receiver file opens the Resume or rename dialog instead of starting
			// right away.
			if (surveySettings.isReceiverFileExist(filename) == true)
				askToFileExist(filename, surveyType); // then will be called checkAndStartSurvey2
			else
				checkAndStartSurvey2(filename, surveyType, true);
		} else {
			// RTK turns file logging off and releases the status bar and progress dialog; no
			// survey screen is started on this path.
			surveySettings._isFileLogging = false;
			_isSwitchingIntoSubView = true;
			closeActivity();
		}
	}

	/**
	 * The type is kept in a field so the confirm button can restart the same kind of survey. Check
	 * antenna triggers the antenna button's own click handling.
	 */
	public void recheckAntennaAlert(final SurveyType surveyType) {
		_surveyTypeAsked = surveyType;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(__("Antenna height is not setup! Please recheck antenna"));
		builder.setMessage(((Button) findViewById(R.id.buttonAntenna)).getText().toString());
		builder.setPositiveButton(__("Confirm and start"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int val) {
				SurveySettings.getInstance()._isAntennaSet_rover = true;
				checkAndStartSurvey(_surveyTypeAsked);
			}
		});
		builder.setNeutralButton(__("Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int val) {
				Toast.makeText(StartSurveyActivity.this, __("Survey is not started!"), Toast.LENGTH_SHORT).show();
			}
		});
		builder.setNegativeButton(__("Check antenna"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int val) {
				((Button) findViewById(R.id.buttonAntenna)).performClick();
			}
		});
		builder.show();
	}

	/**
	 * RTK leaves the file-logging flag as it was; other types log to file. The progress dialog
	 * stays up until doStartSurvey answers: an error closes it and shows the message resource,
	 * while success closes it through switchToSurveyScreen, which calls closeActivity.
	 */
	public void checkAndStartSurvey2(final String filename, final SurveyType surveyType, boolean isUpdateFileList) {
		final SurveySettings surveySettings = SurveySettings.getInstance();
		if (surveyType != SurveyType.RTK)
			surveySettings._isFileLogging = true;
		// False only on the Resume path, so the next onResume restores the resumed name rather
		// than fetching a new one.
		_isUpdateFileList = isUpdateFileList;
		surveySettings._surveyType = surveyType;
		surveySettings.saveSettings(null);

		showStartSurveyProgress();
		SurveyModel.getInstance().doStartSurvey(this, new ResultListener() {
			@Override
			public void resultError(int errorID) {
				StartSurveyActivity.this.closeProgressDialog();
				Toast.makeText(StartSurveyActivity.this, getString(errorID), Toast.LENGTH_LONG).show();
			}

			@Override
			public void resultOK(String retVal) {
				switchToSurveyScreen();
			}
		});
	}

	/**
	 * The name and type are kept in fields for the dialog callbacks. Resume continues with the
	 * existing file; the other button only shows a toast and leaves the user on this screen to
	 * edit the name.
	 */
	public void askToFileExist(final String filename, final SurveyType surveyType) {
		_filename = filename;
		_surveyType = surveyType;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(__("Receiver File Already Exists"));
		builder.setMessage(String.format(__("File %s already exist. Do you want to Resume it or use different filename?"), filename));
		builder.setPositiveButton(__("Resume"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int val) {
				checkAndStartSurvey2(_filename, _surveyType, false);
			}
		});
		builder.setNegativeButton(__("Use different name"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int val) {
				Toast.makeText(StartSurveyActivity.this, String.format(__("Receiver File already exist!"), _filename), Toast.LENGTH_LONG).show();
			}
		});
		builder.show();
	}

	/**
	 * Survey type waiting on the antenna alert, read back when the user confirms.
	 */
	public SurveyType _surveyTypeAsked;

	/**
	 * Stores the description, logging rate and occupation time first, so they are saved even when
	 * a later check fails. Returns true only if the elevation mask is valid, the receiver is
	 * working and the file name passes its checks.
	 */
	public boolean checkAndSaveSurveySettings(SurveyType surveyType) {
		final SurveySettings surveySettings = SurveySettings.getInstance();

		surveySettings._pointDescription = checkAndAddDescription();

		final Spinner spinnerLoggingRate = (Spinner) findViewById(R.id.spinnerLoggingRate);
		surveySettings.setLoggingRateByPosition(spinnerLoggingRate.getSelectedItemPosition());

		final Spinner spinnerOccupationTime = (Spinner) findViewById(R.id.spinnerOccupationTime);
		surveySettings.setOccupationPPTimeByPosition(spinnerOccupationTime.getSelectedItemPosition());

		// Marked as set on every call, before any validation.
		surveySettings._isAntennaSet_rover = true;

		String failMes;
		EditText retVal = (EditText) findViewById(R.id.editElevationMaskLog);
		int elevationMask = 0;
		try {
			// Accepts whole numbers from -90 to 90; "95" or "abc" both end in the wrong-mask toast
			// and a false result.
			elevationMask = Integer.parseInt(retVal.getText().toString());
			if (elevationMask < -90 || elevationMask > 90)
				throw new NumberFormatException();
		} catch (NumberFormatException e) {
			failMes = getString(R.string.wrong_elevation_mask);
			Toast.makeText(StartSurveyActivity.this, failMes, Toast.LENGTH_LONG).show();
			return false;
		}
		final ReceiverModel receiverModel = ReceiverModel.getInstance();
		// The mask is sent to the receiver immediately; if the receiver rejects it, a toast
		// appears but saving continues.
		if (receiverModel.isWorking()) {
			if (!receiverModel.setElevationMask(elevationMask))
				Toast.makeText(StartSurveyActivity.this, getString(R.string.cant_setup_elevation_mask), Toast.LENGTH_LONG).show();

			// Event Chanels
			CheckBox chk = (CheckBox) findViewById(R.id.chechEventFormat);
			surveySettings.setWriteEventsInNewFormat(chk.isChecked());

			String filename = ((EditText) findViewById(R.id.editFileName)).getText().toString();
			final ReceiverFileCheck ret2 = surveySettings.isReceiverFileNameCorrect(filename);
			// An empty name is allowed only for RTK and BASE_RTK; too-long and bad-character names
			// fail for every type.
			if (surveyType != SurveyType.RTK && surveyType != SurveyType.BASE_RTK && ret2 == ReceiverFileCheck.EMPTY) {
				failMes = __("Receiver file name empty!");
			} else if (ret2 == ReceiverFileCheck.TOO_LONG)
				failMes = __("Receiver file name is too long!");
			else if (ret2 == ReceiverFileCheck.WRONG_CHAR)
				failMes = __("Receiver file name has wrong chars!");
			else {
				// The name is stored and saved only once all checks pass.
				surveySettings._fileName = filename;
				surveySettings.saveSettings(null);
				return true;
			}
		} else
			failMes = getString(R.string.receiver_is_not_connected);

		Toast.makeText(StartSurveyActivity.this, failMes, Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * Releases the status bar link and any progress dialog but does not finish the activity; the
	 * sub-screen buttons call it before starting the next screen.
	 */
	@Override
	public void closeActivity() {
		if (_status_bar_updater != null) {
			_status_bar_updater.disconnectFromActivity();
			_status_bar_updater = null;
		}
		closeProgressDialog();
	}

}
