/*
 * Presents the IMU settings screen and keeps it in step with the receiver and the shared
 * SurveySettings instance. On first creation, onCreate reads the current mode back from the
 * receiver, wires the four mode checkboxes to setIMUMode, and fills the other controls from
 * SurveySettings and the receiver's intervals. setIMUMode sends the chosen mode to the receiver
 * and re-reads it through setIMUModeFromReceiver, so the checkboxes show what the receiver
 * reports. It then turns off settings that clash with an active IMU and saves. While resumed, the
 * fragment listens for shared-preference changes, checks edited values and copies them into
 * SurveySettings or the receiver.
 */
package com.eldenia.survey.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.SurveySettings.IMUMode;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.util.Map;

public class IMUSettingsPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.imu_settings);

		// All setup runs only when there is no saved state, so on recreation the listeners and
		// values set below are not applied again by this method.
		if (savedInstanceState == null) {
			
			SurveySettings settingsImu = SurveySettings.getInstance();
			ReceiverModel receiver = ReceiverModel.getInstance();
			
			CheckBoxPreference imuOff = (CheckBoxPreference) findPreference("SurveySettings.IMUModeOff");
			CheckBoxPreference imuFixedTip = (CheckBoxPreference) findPreference("SurveySettings.IMUModeFixedTip");
			CheckBoxPreference imuMovingTip = (CheckBoxPreference) findPreference("SurveySettings.IMUModeMovingTip");
			CheckBoxPreference imuRealTime = (CheckBoxPreference) findPreference("SurveySettings.IMUModeRealTime");
			
			// Runs before any code below reads settingsImu._useIMU, so the enabled state of the
			// debug and interval controls follows the mode the receiver reports.
			setIMUModeFromReceiver();
			
			// Each mode listener passes a fixed index to setIMUMode: 0 off, 1 fixed tip, 2 moving
			// tip, 3 real time; returning true marks the click as handled.
			imuOff.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					setIMUMode(0);
					return true;
				}
			});

			imuFixedTip.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					setIMUMode(1);
					return true;
				}
			});

			imuMovingTip.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					setIMUMode(2);
					return true;
				}
			});

			imuRealTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					setIMUMode(3);
					return true;
				}
			});

			// Real-time mode is shown only on branches that support it
			if (!JMTBranches.hasIMURealTimeMode()) imuRealTime.setVisible(false);
			
			
			ListPreference occupationIMU = (ListPreference) findPreference("SurveySettings.OccupationTimeIMU");
			if (occupationIMU != null) {
				// The same array serves as both entries and values, so the stored value is the
				// shown text.
				int resourceArr = R.array.occupation_time_imu_array;
				occupationIMU.setEntries(resourceArr); 
				occupationIMU.setEntryValues(resourceArr);
				// Index 0 means auto stop on and index 1 means off; onSharedPreferenceChanged
				// reads the index back with the same rule.
				occupationIMU.setValueIndex(settingsImu._imuAutoStop ? 0 : 1);
			}

			final CheckBoxPreference debugIMU = (CheckBoxPreference) findPreference("SurveySettings.DebugIMU");
			if (debugIMU != null) {
				// The debug and both interval controls start enabled only when the IMU is not OFF;
				// updateControlsEnabilityDependsOnIMUMode applies the same rule again below.
				debugIMU.setEnabled(settingsImu._useIMU != IMUMode.OFF);
				debugIMU.setVisible(true);
				debugIMU.setChecked(settingsImu._debugIMU);
			}

			final CheckBoxPreference rawFileIMU = (CheckBoxPreference) findPreference("SurveySettings.RawFileIMU");
			if (rawFileIMU != null) {
				rawFileIMU.setEnabled(true);
				rawFileIMU.setVisible(true);
				rawFileIMU.setChecked(settingsImu._startStopRawFileIMU);
			}

			final JavadEditTextPreference imuStopInterval = (JavadEditTextPreference) findPreference("SurveySettings.IMUStopInterval");
			if (imuStopInterval != null) {
				imuStopInterval.setEnabled(settingsImu._useIMU != IMUMode.OFF);
				imuStopInterval.setVisible(true);
				// Shows the receiver's current value with three decimals, e.g. 2.5 becomes
				// "2.500"; String.format uses the default locale, so the separator may be a comma.
				imuStopInterval.setSummary(String.format("%.3f", receiver.getIMUStopInterval()));
			}
			
			final JavadEditTextPreference imuMotionInterval =	(JavadEditTextPreference) findPreference("SurveySettings.IMUMotionInterval");
			if (imuMotionInterval != null) {
				imuMotionInterval.setEnabled(settingsImu._useIMU != IMUMode.OFF);
				imuMotionInterval.setVisible(true);
				imuMotionInterval.setSummary(String.format("%.3f", receiver.getIMUMotionInterval()));
			}
			
			ButtonPreference resetIMU = (ButtonPreference) findPreference("SurveySettings.ResetIMU");
			if (resetIMU != null) {
				resetIMU.setEnabled(true);
				resetIMU.setVisible(true);
				resetIMU.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						// The restart result only picks the toast text, and the return value of
						// false leaves the click unconsumed.
						boolean ok = ReceiverModel.getInstance().restartIMU();
						// getActivity can be null when the fragment is detached, in which case the
						// toast is skipped.
						JavadActivity activity = (JavadActivity)getActivity();
						if (activity != null) activity.showToastShort(ok ? __("IMU restart OK") : __("IMU restart error"));
						checkIsIMULive();
						return false;
					}
				});
			}

			checkIsIMULive();
			updateControlsEnabilityDependsOnIMUMode();

			// Summaries are rebuilt last so they reflect the values set above.
			setSummaryForPreferences();
		}
	}

	
	
	public void checkIsIMULive() {
	}
	
	@Override
	public void onResume() {
		// Registration here is paired with removal in onPause, so preference changes reach this
		// fragment only while it is resumed.
		super.onResume();
		if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) {
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) {
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	/**
	 * Boolean keys and the two intervals fall through to the single save and summary refresh at
	 * the end. The occupation list saves and returns early. Any other key only refreshes summaries
	 * and is not saved.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		ReceiverModel receiver = ReceiverModel.getInstance();
		SurveySettings s = SurveySettings.getInstance();
		if (key.equals("SurveySettings.DebugIMU")) {
			s._debugIMU = ((CheckBoxPreference)findPreference(key)).isChecked();
		}
		else if(key.equals("SurveySettings.RawFileIMU")) {
			s._startStopRawFileIMU = ((CheckBoxPreference)findPreference(key)).isChecked();
		}
		else if (key.equals("SurveySettings.IMUStopInterval")) {
			JavadEditTextPreference imuSTAPref = (JavadEditTextPreference) findPreference(key);
			try {
				double value = Double.parseDouble(imuSTAPref.getText());
				// Accepts 0.8 to 60.0 inclusive; for "0.5" or "abc" a toast is shown and the
				// receiver keeps its old interval, while the typed text stays in the preference.
				if (value >= 0.8  &&  value <= 60.0) {
					receiver.setIMUStopInterval(value);
				}
				else {
					showToast(R.string.wrong_value_set);
				}
			}
			catch (java.lang.NumberFormatException e) {
				showToast(R.string.wrong_value_set);
			}
		}
		else if (key.equals("SurveySettings.IMUMotionInterval")) {
			JavadEditTextPreference imuSTAPref = (JavadEditTextPreference) findPreference(key);
			try {
				double value = Double.parseDouble(imuSTAPref.getText());
				// Accepts 1.0 to 30.0 inclusive, with the same handling for out-of-range or
				// unparsable text.
				if (value >= 1.0  &&  value <= 30.0) {
					receiver.setIMUMotionInterval(value);
				}
				else {
					showToast(R.string.wrong_value_set);
				}
			}
			catch (java.lang.NumberFormatException e) {
				showToast(R.string.wrong_value_set);
			}
		}
		else if (key.equals("SurveySettings.OccupationTimeIMU")) {
			ListPreference listPref = (ListPreference) findPreference(key);
			// Auto stop is on only for index 0; a null value counts as index 0, while index 1 or
			// an unknown value (index -1) gives false.
			s._imuAutoStop = (listPref.getValue() != null ? listPref.findIndexOfValue(listPref.getValue()) : 0) == 0;
			// Saved here because this branch returns before the common save below.
			s.saveSettings(null);
			receiver.setIMUAutoStopMode(s._imuAutoStop);
			setSummaryForPreferences();
			return;
		}
		else {
			setSummaryForPreferences();
			return;
		}
		s.saveSettings(null);
		setSummaryForPreferences();
	}

	/**
	 * Accepts indexes 0 to 3; any other index sends nothing to the receiver, but the rest still
	 * runs on whatever mode the receiver reports.
	 */
	public void setIMUMode(int _mode) {
		
		ReceiverModel receiver = ReceiverModel.getInstance();
		
		switch (_mode) {
		case 0:
			receiver.setIMUModeOff();
			break;
		case 1:
			receiver.setIMUModeFixedTip();
			break;
		case 2:
			receiver.setIMUModeMovingTip();
			break;
		case 3:
			receiver.setIMUModeRealTime();
			break;
		}
		
		// Later steps use the mode read back from the receiver, not _mode, so a mode the receiver
		// did not take is not treated as active.
		setIMUModeFromReceiver();
		
		SurveySettings settings = SurveySettings.getInstance();

		if (settings._useIMU != IMUMode.OFF) {
			
			boolean IMUTipDeactivated = settings._useIMU == IMUMode.MOVING_TIP;
			boolean IMURealtimeDeactivated = settings._useIMU == IMUMode.REALTIME;
			
			int msint = receiver.getMaximumLogFileRate();
			// Moving tip and real time need msint of at least 1000 / _IMUMovingTipMSINT (integer
			// division), e.g. a divisor of 10 would need 100; other active modes need at least 50.
			boolean isMsintOK = (IMUTipDeactivated || IMURealtimeDeactivated) ? msint >= 1000/JMTBranches._IMUMovingTipMSINT : msint >= 50; 
			if (!isMsintOK) showToast(String.format(__("OAF _RAW and _POS (%1$dHz) is not enougth for IMU!"), msint));
			
			if (settings._useIMU != IMUMode.OFF) {
				boolean isHybridrtkOff = false;
				// An active IMU resets hybrid RTK and RTPK time to position 0 and syncs their
				// lists when present; the toasts below report which ones were turned off.
				if (settings.getHybridRTKTimePosition() > 0) {
					isHybridrtkOff = true;
					settings.setHybridRTKTimeByPosition(0);
					ListPreference imuHybridrtkPref = (ListPreference) findPreference("SurveySettings.HybridRTKTime");
					if (imuHybridrtkPref != null) {
						imuHybridrtkPref.setValueIndex(0);
					}
				}

				boolean isRtpkOff = false;
				if (settings.getRTPKTimePosition() > 0) {
					isRtpkOff = true;
					settings.setRTPKTimeByPosition(0);
					ListPreference rtpkTime = (ListPreference) findPreference("SurveySettings.RTPKTime");
					if (rtpkTime != null) {
						rtpkTime.setValueIndex(0);
					}
					ListPreference rtpkMode = (ListPreference) findPreference("SurveySettings.RTPKMode");
					if (rtpkMode != null) {
						// Once RTPK time is reset, the RTPK mode list is disabled.
						rtpkMode.setEnabled(false);
					}
				}

				if (isHybridrtkOff && isRtpkOff) {  showToast(R.string.rtpk_and_hybridrtk_are_off); }
				else if (isHybridrtkOff) { showToast(R.string.hybridrtk_is_off); }
				else if (isRtpkOff) { showToast(R.string.rtpk_is_off); }

				// Lift-and-tilt is kept only when the receiver reports IMU tilt support.
				if (!receiver.hasIMUTilt() && settings._isLiftAndTiltMode) {
					settings._isLiftAndTiltMode = false;
					CheckBoxPreference cbLiftTilt = (CheckBoxPreference) findPreference("SurveySettings.LiftAndTiltMode");
					if (cbLiftTilt != null) {
						cbLiftTilt.setChecked(settings._isLiftAndTiltMode);
					}
					showToast(R.string.lift_tilt_is_off);
				}

				if (settings.isDetectRoverMovement()) {
					settings.setIsDetectRoverMovement(false);
					CheckBoxPreference cbDetectRoverMovement = (CheckBoxPreference) findPreference("SurveySettings.DetectRoverMovement");
					if (cbDetectRoverMovement != null) {
						cbDetectRoverMovement.setChecked(false);
					}
					showToast(R.string.detectrovermove_is_off);
				}

				if (settings.getDoPositionCorrectionByLevels()) {
					CheckBoxPreference cb = (CheckBoxPreference) findPreference("SurveySettings.CorrectByCompassAndLevels");
					if (cb != null) {
						cb.setChecked(false);
					}
					settings.setDoPositionCorrectionByLevels(false);
					receiver.setDoPositionCorrectionByLevels(false);
					showToast(R.string.correct_by_levels_is_off);
				}
				// Rover mode is true for moving tip and real time only, and it selects how the IMU
				// script is started.
				boolean isRoverMode = IMUTipDeactivated || IMURealtimeDeactivated;
				boolean isOk = receiver.startIMUOnScript(isRoverMode);
				if(!isOk) showToast(R.string.imu_script_runs_with_error);
				if (settings._startStopRawFileIMU) receiver.startIMURawFile();
				// The auto-stop mode is sent after the script start and the optional raw file.
				receiver.setIMUAutoStopMode(settings._imuAutoStop);
			}
		}
		else {
			// When the mode is OFF, the script is stopped, the raw file is stopped only if that
			// option is on, and both msints are set to 100.
			receiver.stopIMUOnScript();
			if (settings._startStopRawFileIMU) receiver.stoptIMURawFile();
			receiver.setMsints(100, 100);
		}
		
		ListPreference useEpochs = (ListPreference) findPreference("SurveySettings.UseEpochs");
		// While the IMU is active, UseEpochs is forced to its first entry and locked, storing the
		// list's index, or 0 when the list is absent. Turning the IMU off re-enables the list but
		// keeps its value.
		if (settings._useIMU != IMUMode.OFF) {
			if (useEpochs != null) {
				useEpochs.setValueIndex(0);
				settings.setUseEpochByPosition(useEpochs.findIndexOfValue(useEpochs.getValue()));
				useEpochs.setEnabled(false);
			} else {
				settings.setUseEpochByPosition(0);
			}
		} else {
			if (useEpochs != null) {
				useEpochs.setEnabled(true);
			}
		}
		// The cached IMU position is cleared on every call, even when the mode did not change.
		SurveyModel.getInstance().clearIMUPosition();
		settings.saveSettings(null);
		
		updateControlsEnabilityDependsOnIMUMode();
	}

	/**
	 * Recognises four receiver strings; any other string leaves _useIMU unchanged. Each checkbox
	 * is then checked only when it matches _useIMU.
	 */
	public void setIMUModeFromReceiver() {
		
		SurveySettings settings = SurveySettings.getInstance();
		
		String _mode = ReceiverModel.getInstance().getIMUMode();

		if (_mode.equals("off")) {
			settings._useIMU = IMUMode.OFF;
		}
		else if (_mode.equals("fixed_tip")) {
			settings._useIMU = IMUMode.FIXED_TIP;
		}
		else if (_mode.equals("moving_tip")) {
			settings._useIMU = IMUMode.MOVING_TIP;
		}
		else if (_mode.equals("real_time")) {
			settings._useIMU = IMUMode.REALTIME;
		}
		
		CheckBoxPreference imuOff = (CheckBoxPreference) findPreference("SurveySettings.IMUModeOff");
		CheckBoxPreference imuFixedTip = (CheckBoxPreference) findPreference("SurveySettings.IMUModeFixedTip");
		CheckBoxPreference imuMovingTip = (CheckBoxPreference) findPreference("SurveySettings.IMUModeMovingTip");
		CheckBoxPreference imuRealTime = (CheckBoxPreference) findPreference("SurveySettings.IMUModeRealTime");
		
		imuOff.setChecked(settings._useIMU == IMUMode.OFF);
		imuFixedTip.setChecked(settings._useIMU == IMUMode.FIXED_TIP);
		imuMovingTip.setChecked(settings._useIMU == IMUMode.MOVING_TIP);
		imuRealTime.setChecked(settings._useIMU == IMUMode.REALTIME);
		
	}
	
	/**
	 * Walks every key stored in the default shared preferences and skips keys without a preference
	 * on this screen. A list shows its selected entry label, an edit box its raw text, and a
	 * coordinate picker three "name : value" lines. Any other type keeps its current summary.
	 */
	@Override
	public void setSummaryForPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		Map<String, ?> prefsMap = prefs.getAll();
		for (String keys : prefsMap.keySet()) {
			Preference pref = findPreference(keys);
			if (pref == null) continue;
			CharSequence summary = "";
			if (pref instanceof ListPreference) {
				summary = ((ListPreference)pref).getEntry();
			}
			else if (pref instanceof EditTextPreference) {
				summary = ((JavadEditTextPreference)pref).getText();
			}
			else if (pref instanceof CoordinatePickerPreference) {
				String[] sxyz = ((CoordinatePickerPreference)pref).getPosition();
				String[] sNames =  ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
				summary = String.format("%s\t : %s\n%s\t : %s\n%s\t : %s", sNames[0], sxyz[0], sNames[1], sxyz[1], sNames[2], sxyz[2]);
			}
			else {
				continue;
			}
			pref.setSummary(summary);
		}
	}
	
	/**
	 * Missing keys are skipped, so the method works on screens lacking some of these controls.
	 */
	public void updateControlsEnabilityDependsOnIMUMode() {
		SurveySettings settings = SurveySettings.getInstance();
		boolean isIMUOff = settings._useIMU == IMUMode.OFF;
		String[] keysList = new String[] { "SurveySettings.OccupationTimeIMU", "SurveySettings.IMUStopInterval", "SurveySettings.IMUMotionInterval", "SurveySettings.DebugIMU" };
		for (String key : keysList) {
			Preference pref = findPreference(key);
			if (pref != null) pref.setEnabled(!isIMUOff);
		}
	}
	
}
