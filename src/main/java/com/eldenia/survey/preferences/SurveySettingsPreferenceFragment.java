/*
 * Binds the survey settings screen to the SurveySettings singleton and, through ReceiverModel, to
 * the receiver. setSettingsToXmlValues stores a fresh receiver snapshot in _ss, then
 * setSettingsToXmlValues2 fills every control from it and from SurveySettings, rebuilds
 * receiver-dependent lists and detaches or reattaches preferences, keeping detached ones in
 * fields. While resumed, onSharedPreferenceChanged validates each edited key, writes it to
 * SurveySettings and often to the receiver, and keeps exclusive options consistent. It then
 * usually saves, stores the ini text in JobDB and refreshes summaries. Subscreens started for a
 * result return through onActivityResult, which mostly refills the controls.
 */
package com.eldenia.survey.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.RTPKAvailability;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.SurveySettingFromReceiver;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.survey.CalibrationRTKActivity;
import com.eldenia.survey.CompassLevelsSettingsActivity;
import com.eldenia.survey.HeightFilterSettingsActivity;
import com.eldenia.survey.R;
import com.eldenia.survey.RTPKSettingsActivity;
import com.eldenia.survey.ReSurveySettingsActivity;
import com.eldenia.survey.SoundSettingsActivity;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.SurveyStylesActivity;
import com.eldenia.survey.VerifySettingsActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Registered as a SharedPreferences listener only between onResume and onPause, so edits are
 * handled only while the screen is in the foreground.
 */
public class SurveySettingsPreferenceFragment extends JavadPreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Receiver snapshot taken by setSettingsToXmlValues; it holds connection state, elevation
	 * mask, antenna input, RTK mode, logging rate limit, RTPK and V6 states and sensor calibration
	 * flags. It is null until the first fill, and setSettingsToXmlValues2 reads it without a
	 * check, so that method must be reached through setSettingsToXmlValues first.
	 */
	public SurveySettingFromReceiver _ss;

	/**
	 * Accept-epoch controls kept here when setSettingsToXmlValues2 detaches them from their
	 * category. The AcceptEpochInfo click handler adds these same objects back, so the fields must
	 * outlive the detach, because findPreference no longer finds a detached control.
	 */
	public Preference _acceptHRMSPreference;
	public Preference _acceptVRMSPreference;
	public Preference _acceptPDOPPreference;
	public Preference _useEpochsPreference;
	public Preference _heightFilterPreference;

	/**
	 * File name preference held while it is detached because file logging is off;
	 * setSettingsToXmlValues2 adds it back when logging is on, which is possible only after it has
	 * been detached once in this fragment.
	 */
	public Preference _filenamePreference = null;
	/**
	 * RTCM3 coordinate system list, filled and stored by setSettingsToXmlValues2;
	 * updateCSPreference adds it back to the Advanced category when the reference frame becomes
	 * RTCM3.
	 */
	public Preference _rtcm3csPreference = null;

	/**
	 * Antenna offset checkbox and offset field, stored before updateAntennaVerticalOffsetControls
	 * may detach them, so that method can add them back when the height type and offset flag call
	 * for them.
	 */
	public Preference _useVerticalOffsetPreference = null;
	public Preference _verticalOffsetPreference = null;

	/**
	 * One-shot suppression flag. updateCompassAndLevelsControls clears it before unchecking
	 * CorrectByCompassAndLevels; the change event for that key then skips opening
	 * CompassLevelsSettingsActivity and sets the flag back to true.
	 */
	public boolean _isShowCompassLevelsCompensateScreen = true;

	/**
	 * Style name seen on the last checkAndUpdateStylename call; null before the first call, so
	 * that call only records the name.
	 */
	public String _styleName;

	/**
	 * Callback for showEditTextDialog: it receives the trimmed text when OK is pressed; true lets
	 * the dialog be cancelled, false makes it show an error toast instead.
	 */
	public interface HandleValueListener {
		/**
		 * @return - should we cancel dialog or not (Should be true in most
		 *         cases, false - when user input is not acceptable)
		 */
		boolean handleInputValue(String value);
	}

	public void checkAndUpdateStylename() {
		SurveySettings ss = SurveySettings.getInstance();

		// A differing name means SurveySettings now holds another style, so all controls are
		// refilled from it; on the first call _styleName is null and nothing is refilled.
		if (_styleName != null && !ss.styleName.equals(_styleName)) {
			// style changed - update from xml
			setSettingsToXmlValues();
		}

		_styleName = ss.styleName;
	}

	/**
	 * Only the request code is used; result code and data are ignored, so the refill happens even
	 * when the subscreen is cancelled. Code 145 comes from the verify settings screen and leaves
	 * the controls as they are; 147 from the re-survey screen, 148 from the RTPK settings screen,
	 * and 146 refill every control through setSettingsToXmlValues, which also takes a new receiver
	 * snapshot.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 145) {
			return;
		}
		if (requestCode == 146) {
			setSettingsToXmlValues();
			return;
		}
		if (requestCode == 148) {
			setSettingsToXmlValues();
			return;
		}
		if (requestCode == 147) {
			setSettingsToXmlValues();
		}
	}

	/**
	 * Passes the screen's XML resource to the base class. The fill runs only on a fresh creation;
	 * when saved state exists it is skipped here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.survey_settings);
		if (savedInstanceState == null) {
			setSettingsToXmlValues();
		}

	}

    @Override
    public void onPause() {
        super.onPause();

        // The screen or its shared preferences may not exist yet, so unregistering is guarded; the
        // listener is added again in onResume.
        if (getPreferenceScreen() != null
                && getPreferenceScreen().getSharedPreferences() != null) {
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // These refreshes run before the listener is registered below, so checkbox values they
        // write are not handled as edits by onSharedPreferenceChanged.
        updateCompassAndLevels();
        updateSounds();

        if (getPreferenceScreen() != null
                && getPreferenceScreen().getSharedPreferences() != null) {
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Dispatches on the changed key; each branch reads the control for that key, converts its
     * entry index or text and stores the result in SurveySettings, ReceiverModel or both. Branches
     * that open another screen return early and skip the common save at the end, which is why
     * several of them call saveSettings themselves before starting the screen.
     */
    @Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		SurveySettings ss = SurveySettings.getInstance();
		ReceiverModel rm = ReceiverModel.getInstance();

		if (key.equals("SurveySettings.UseEpochs")) {
			// The stored value is the entry index; findIndexOfValue gives -1 when the value is not
			// among the entries.
			ListPreference lp = (ListPreference) findPreference(key);
			ss.setUseEpochByPosition(lp.findIndexOfValue(lp.getValue()));
		} else if (key.equals("SurveySettings.TrajectoryLengthFilter")) {
			// stringToHeight turns the text into a height; a NaN or negative result shows a
			// warning toast.
			JavadEditTextPreference jetp = (JavadEditTextPreference) findPreference(key);
			ConvertAndFormat cwsFormatter = ConvertAndFormat.getInstance();
			double trajectoryFilter = cwsFormatter.stringToHeight(jetp.getText()
					.toString());

			if (Double.isNaN(trajectoryFilter) || trajectoryFilter < 0) {
				if (getActivity() != null)
					Toast.makeText(getActivity(),
							R.string.wrong_trajectory_length_filter,
							Toast.LENGTH_LONG).show();
			}

			ss.setTrajectoryLengthFilter(trajectoryFilter);

		} else if (key.equals("SurveySettings.TrajectoryAsPoints")) {
			CheckBoxPreference cbp = (CheckBoxPreference) findPreference(key);
			ss._trajectoryAsPoints = cbp.isChecked();
		} else if (key.equals("SurveySettings.OccupationTimeRTK")) {
			// An unset value counts as position 0. The same list holds either the IMU list or the
			// RTK occupation list, as chosen by setOccupationTimePreference.
			ListPreference lp = (ListPreference) findPreference(key);
			int position = 0;
			if (lp.getValue() != null)
				position = lp.findIndexOfValue(lp.getValue());

			// With an IMU tip mode and lift-and-tilt off, the list is read as the IMU auto-stop
			// choice: position 0 turns auto-stop on, any other position turns it off. Otherwise
			// the position selects the RTK occupation time.
			if ((ss._useIMU == SurveySettings.IMUMode.FIXED_TIP || ss._useIMU == SurveySettings.IMUMode.MOVING_TIP)
					&& !ss._isLiftAndTiltMode) {
				ss._imuAutoStop = (position == 0);

			} else {
				ss.setOccupationRTKTimeByPosition(position);
			}

		} else if (key.equals("SurveySettings.AcceptHRMS")) {
			// Position 0 is used when no value is set; VRMS and PDOP below follow the same
			// pattern. These positions also drive the AcceptEpochInfo summary, where position 0
			// adds no limit.
			ListPreference lp = (ListPreference) findPreference(key);
			int position = 0;
			if (lp.getValue() != null)
				position = lp.findIndexOfValue(lp.getValue());
			ss.setRejectHRMSByPosition(position);
		} else if (key.equals("SurveySettings.AcceptVRMS")) {
			ListPreference lp = (ListPreference) findPreference(key);
			int position = 0;
			if (lp.getValue() != null)
				position = lp.findIndexOfValue(lp.getValue());
			ss.setRejectVRMSByPosition(position);
		} else if (key.equals("SurveySettings.AcceptPDOP")) {
			ListPreference lp = (ListPreference) findPreference(key);
			int position = 0;
			if (lp.getValue() != null)
				position = lp.findIndexOfValue(lp.getValue());
			ss.setRejectPDOPByPosition(position);
		} else if (key.equals("SurveySettings.HeightFilter")) {
			CheckBoxPreference cbp = (CheckBoxPreference) findPreference(key);
			// Each change event flips the stored flag. When it becomes true, settings are saved
			// and the height filter screen opens; the early return skips the common save, hence
			// the save first. When it becomes false, the summary showing the filter range is
			// cleared.
			ss._useHeightFilter = !ss._useHeightFilter;
			if (ss._useHeightFilter) {
				ss.saveSettings(null);
				FragmentActivity activity = getActivity();
				Intent intent = new Intent(activity,
					HeightFilterSettingsActivity.class);
				startActivity(intent);
				return;
			}
			cbp.setSummary("");
		} else if (key.equals("SurveySettings.ReSurvey")) {
			// Any change of this key opens the re-survey screen with request code 147, whose
			// result refills the controls; the early return skips the common save.
			FragmentActivity activity = getActivity();
			Intent intent = new Intent(activity,
				ReSurveySettingsActivity.class);
			startActivityForResult(intent, 147);
			return;
		} else if (key.equals("SurveySettings.VerifyMode")) {
			CheckBoxPreference cbp = (CheckBoxPreference) findPreference(key);
			ss._verifyMode = cbp.isChecked();
			// Updates occupation time and UseEpochs for the new mode first; turning verify on then
			// saves and opens the verify settings screen with code 145, whose result does not
			// refill the controls.
			setVerifySettingsAndItsDependencities();
			if (ss._verifyMode) {
				ss.saveSettings(null);
				FragmentActivity activity = getActivity();
				Intent intent = new Intent(
						activity, VerifySettingsActivity.class);
				startActivityForResult(intent, 145);
				return;
			}
		} else if (key.equals("SurveySettings.ConfirmPointSurvey")) {
			CheckBoxPreference cbp = (CheckBoxPreference) findPreference(key);
			ss._isConfirmPointSurvey = cbp.isChecked();
		} else if (key.equals("SurveySettings.FiveHzMode")) {
			CheckBoxPreference cbp = (CheckBoxPreference) findPreference(key);
			ss._is5HzMode = cbp.isChecked();
			// The value is 0.2 in 5 Hz mode, which is 1/5, and 1.0 otherwise.
			ss._PortLoggingRate = ss._is5HzMode ? 0.2 : 1.0;

			ListPreference rtkComputationMode = (ListPreference) findPreference("SurveySettings.RTKComputationMode");
			// Only with 5 Hz on and the receiver working is delay mode replaced: the receiver gets
			// extrapolation with 30 and the list moves to index 1, its 30-second entry. With 5 Hz
			// off or the receiver idle, the list is enabled again; setRTKComputationMode disables
			// it in 5 Hz mode on the next fill.
			if (ss._is5HzMode && rm.isWorking()) {
				// treat 5Hz+ - we are working
				if (rm.getRTKComputationMode().equals("delay")) {
					// wrong mode
					rm.setRTKComputationMode("extrap");
					rm.setRTKExtrapTime(30.0);
					rtkComputationMode.setValueIndex(1);
					if (getActivity() != null)
						Toast.makeText(getActivity(),
							getString(R.string.delay_mode_changed_to_extrapolation),
							Toast.LENGTH_LONG).show();
				}
			} else {
				// not is 5Hz+ or not connected to receiver - can change
				// settings
				rtkComputationMode.setEnabled(true);
			}
		} else if (key.equals("SurveySettings.RTKComputationMode")) {
			// Index 0 selects delay mode; 1, 2 and 3 select extrapolation with 30, 10 and 5
			// seconds. Any other index, including -1, leaves the receiver unchanged.
			// setRTKComputationMode maps back the other way.
			ListPreference listPreference = (ListPreference) findPreference(key);
			int index = listPreference.findIndexOfValue(listPreference
					.getValue());

			if (index == 0) {
				// delay mode
				rm.setRTKComputationMode("delay");
			} else if (index == 1) {
				// extrapolation mode, 30 seconds
				rm.setRTKComputationMode("extrap");
				rm.setRTKExtrapTime(30.0);
			} else if (index == 2) {
				// extrapolation mode, 10 seconds
				rm.setRTKComputationMode("extrap");
				rm.setRTKExtrapTime(10.0);
			} else if (index == 3) {
				// extrapolation mode, 5 seconds
				rm.setRTKComputationMode("extrap");
				rm.setRTKExtrapTime(5.0);
			}
		} else if (key.equals("SurveySettings.AntennaId")
				|| key.equals("SurveySettings.AntennaHeight")
				|| key.equals("SurveySettings.AntennaHeightType")
				|| key.equals("SurveySettings.AntennaHeightUnits")
				|| key.equals("SurveySettings.AntennaVerticalHeightOffset")
				|| key.equals("SurveySettings.AntennaUseVerticalHeightOffset")) {
			// Any antenna control change re-reads all six antenna controls and checks the whole
			// combination; this branch passes values to setAntenna only when every check passed.
			// Only the checkbox and offset field are null-checked, since
			// updateAntennaVerticalOffsetControls may detach them; findPreference then returns
			// null and the offset counts as unused.
			ListPreference lpAntennaID = (ListPreference) findPreference("SurveySettings.AntennaId");
			JavadEditTextPreference jetpAntennaHeight = (JavadEditTextPreference) findPreference("SurveySettings.AntennaHeight");
			ListPreference lpAntennaHeightType = (ListPreference) findPreference("SurveySettings.AntennaHeightType");
			JavadEditTextPreference jetpVerticalOffset = (JavadEditTextPreference) findPreference("SurveySettings.AntennaVerticalHeightOffset");
			ListPreference lpMeasureUnits = (ListPreference) findPreference("SurveySettings.AntennaHeightUnits");
			CheckBoxPreference cbpUseVerticalOffset = (CheckBoxPreference) findPreference("SurveySettings.AntennaUseVerticalHeightOffset");
		
			boolean useVerticalOffset = false;
			if (cbpUseVerticalOffset != null) {
				useVerticalOffset = cbpUseVerticalOffset
						.isChecked();
			}
		
			// param is null when AntennaDB has no entry for the chosen id; the slant check below
			// then fails and the offset prefill is skipped.
			String antennaID = ss
					.antennaIdByPosition(lpAntennaID
							.findIndexOfValue(lpAntennaID.getValue()));
			AntennaDB antennaDB = AntennaDB.getInstance();
			AntennaParameters param = antennaDB
					.getParametersForAntenna(antennaID);
			ConvertAndFormat cwsFormatter = ConvertAndFormat.getInstance();
		
			// Choosing a new antenna while the offset is in use copies that antenna's vertical
			// offset from AntennaDB into the field, converted to display units and written with
			// three decimals, so a converted 0.0834 shows as 0.083.
			if (key.equals("SurveySettings.AntennaId") && param != null
					&& useVerticalOffset) {
				// change to new antenna - set vertical offset from DB
				DecimalFormat format = new DecimalFormat("#0.000");
				if (jetpVerticalOffset != null)
					jetpVerticalOffset.setText(format.format(cwsFormatter
							.ToMeasureUnits(param.verticalOffset)));
			}
		
			// Turning the offset on fills it from AntennaDB when the antenna is known; turning it
			// off, or having an unknown antenna, writes 0.0.
			if (key.equals("SurveySettings.AntennaUseVerticalHeightOffset")) {
				// enabling/disabling vertical offset
				if (useVerticalOffset && param != null) {
					DecimalFormat format = new DecimalFormat("#0.000");
					if (jetpVerticalOffset != null)
						jetpVerticalOffset
								.setText(format.format(cwsFormatter
										.ToMeasureUnits(param.verticalOffset)));
				} else {
					if (jetpVerticalOffset != null)
						jetpVerticalOffset.setText("0.0");
				}
			}
		
			// Text without a unit suffix gets the abbreviation of the unit chosen in
			// AntennaHeightUnits appended before stringToHeight converts it; text already ending
			// in m or t is left as typed. With no unit found nothing is appended.
			String antennaHeightString = jetpAntennaHeight.getText().toString();
			if (!antennaHeightString.endsWith("m")
					&& !antennaHeightString.endsWith("t")) {
				MeasureUnit mu = cwsFormatter.getMeasureUnitsByPosition(lpMeasureUnits
						.findIndexOfValue(lpMeasureUnits.getValue()));
				antennaHeightString += mu != null ? mu.abbreviation : "";
			}
		
			double antennaHeight = cwsFormatter
					.stringToHeight(antennaHeightString);
			boolean setAntenna = true;
		
			// A NaN height and a height outside -1000 to 10000 each clear setAntenna and show the
			// same toast.
			if (Double.isNaN(antennaHeight)) {
				if (getActivity() != null)
					Toast.makeText(
							getActivity(),
							R.string.wrong_antenna_height,
							Toast.LENGTH_LONG).show();
				setAntenna = false;
			}
		
			if (antennaHeight < -1000 || antennaHeight > 10000) {
				if (getActivity() != null)
					Toast.makeText(
							getActivity(),
							R.string.wrong_antenna_height,
							Toast.LENGTH_LONG).show();
				setAntenna = false;
			}
		
			// Index 0 of the height type list is vertical, any other index slant; with the list
			// absent the type stays slant.
			SurveySettings.AntennaHeightType type = SurveySettings.AntennaHeightType.SLANT;
			if (lpAntennaHeightType != null) {
				if (lpAntennaHeightType.findIndexOfValue(lpAntennaHeightType
						.getValue()) == 0)
					type = SurveySettings.AntennaHeightType.VERTICAL;
				else
					type = SurveySettings.AntennaHeightType.SLANT;
			}
		
			// Starts from the stored offset; only the vertical branch below replaces it, and only
			// while the offset field is on the screen.
			double verticalOffset = ss
					.getAntenaVerticalHeightOffset(false);
		
			// A slant height is accepted only when the antenna is in AntennaDB and its isOKSlant
			// accepts the height.
			if (type == SurveySettings.AntennaHeightType.SLANT) {
				if (param == null || !param.isOKSlant(antennaHeight)) {
					setAntenna = false;
					if (getActivity() != null)
						Toast.makeText(
								getActivity(),
								getString(R.string.wrong_slant_height),
								Toast.LENGTH_LONG).show();
				}
			} else {
				// The offset text gets the same unit suffix treatment as the height and is
				// accepted within -100 to 1000.
				if (jetpVerticalOffset != null) {

					String verticalOffsetString = jetpVerticalOffset
							.getText().toString();
					if (!verticalOffsetString.endsWith("m")
							&& !verticalOffsetString.endsWith("t")) {
						MeasureUnit mu = cwsFormatter
								.getMeasureUnitsByPosition(lpMeasureUnits
										.findIndexOfValue(lpMeasureUnits
												.getValue()));
						verticalOffsetString += mu != null ? mu.abbreviation
								: "";
					}
		
					verticalOffset = cwsFormatter
							.stringToHeight(verticalOffsetString);
		
					if (verticalOffset < -100 || verticalOffset > 1000) {
						setAntenna = false;
						if (getActivity() != null)
							Toast.makeText(
									getActivity(),
									R.string.wrong_antenna_vertical_offset,
									Toast.LENGTH_LONG).show();
					}
				}
			}
		
			// All checks passed, so id, height, type and offset reach SurveySettings together in
			// one call.
			if (setAntenna) { // All input verified, so change the antenna
				ss.setAntenna(false, antennaID, antennaHeight, type,
						verticalOffset, useVerticalOffset);
		
			} else {
				// Taken for every key except AntennaHeight: the height type list returns to
				// vertical, index 0, and the offset controls are refreshed. A rejected height
				// instead resets its text to 2.0.
				if (key.equals("SurveySettings.AntennaHeightType")
						|| !key.equals("SurveySettings.AntennaHeight")) {
					// Upon error, ensure that the Antenna Height Type is
					// "vertical" (default):
					// If the user changed the Antenna Height Type
					// setting, then an error may result if a slant height
					// was chosen.
					lpAntennaHeightType.setValueIndex(0);
					updateAntennaVerticalOffsetControls();
				} else {
					// if user wrongly inputted antenna height, set it
					// back to "2".
					jetpAntennaHeight.setText("2.0");
				}
			}
		
			// Refreshes which offset controls are shown; updateAntennaVerticalOffsetControls reads
			// SurveySettings, which holds the new type only if setAntenna ran above.
			if (key.equals("SurveySettings.AntennaHeightType")
					|| key.equals("SurveySettings.AntennaUseVerticalHeightOffset")) {
				// enabling/disabling vertical offset
				updateAntennaVerticalOffsetControls();
			}
		} else if (key.equals("SurveySettings.AntennaInput")) {
			// Positions 0, 1 and 2 map to auto, int and ext, the same order
			// setSettingsToXmlValues2 uses when selecting the entry from the receiver snapshot.
			ListPreference lpAntennaInput = (ListPreference) findPreference(key);
			int position = lpAntennaInput.findIndexOfValue(lpAntennaInput
					.getValue());
			String input = "";
			if (position == 0)
				input = "auto";
			else if (position == 1)
				input = "int";
			else if (position == 2)
				input = "ext";
			rm.setAntennaInput(input);
		} else if (key
				.equals("SurveySettings.AntennaShowVerticalHeightOffset")) {
			// Only the formatter flag changes; no antenna value is stored.
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(key);
			boolean shouldShowAntennaVerticalOffset = checkBoxPreference
					.isChecked();
			ConvertAndFormat cwsFormatter = ConvertAndFormat.getInstance();
			cwsFormatter
					.setShouldShowAntennaVerticalOffsets(shouldShowAntennaVerticalOffset);
		} else if (key.equals("SurveySettings.LoggingRate")) {
			ListPreference listPreference = (ListPreference) findPreference(key);
			int position = listPreference.findIndexOfValue(listPreference
					.getValue());
			// The list entries are built in setSettingsToXmlValues2 from the receiver's maximum
			// rate, so the same position can mean different rates on different receivers. The
			// receiver rate changes only when SurveySettings accepts the position.
			if (ss.setLoggingRateByPosition(position))
				rm.setRTKRate(ss.getLoggingRateByPosition(position));
		} else if (key.equals("SurveySettings.ElevationMask")) {
			JavadEditTextPreference jetpElevationMask = (JavadEditTextPreference) findPreference(key);
			int elevationMask = 0;
			boolean setEM = true;
			// The degree sign is removed before parsing, so 15° and 15 both give 15. A parse
			// failure shows a toast and blocks storing; the 0 then left in elevationMask passes
			// the range check but is not used.
			try {
				elevationMask = Integer.parseInt((jetpElevationMask.getText())
						.toString().replace("°", ""));
			} catch (NumberFormatException e) {
				Toast.makeText(getActivity(),
						getString(R.string.wrong_elevation_mask),
						Toast.LENGTH_LONG).show();
				setEM = false;
			}

			// The allowed range is -90 to 90 inclusive; -91 or 91 is rejected with the same toast.
			if (elevationMask < -90 || elevationMask > 90) {
				Toast.makeText(getActivity(),
						getString(R.string.wrong_elevation_mask),
						Toast.LENGTH_LONG).show();
				setEM = false;
			}

			if (setEM) {
				ss._elevationMask = elevationMask;
				// SurveySettings keeps the new mask even when the receiver refuses it; only a
				// toast reports the refusal.
				if (!rm.setElevationMask(elevationMask)) {
                    Toast.makeText(getActivity(),
                            getString(R.string.cant_setup_elevation_mask),
                            Toast.LENGTH_LONG).show();
                }
			}
		} else if (key.equals("SurveySettings.EnableDGPS")) {
			// Sent only to the receiver; a refusal is reported by a toast and the checkbox keeps
			// its new state, as with double check below.
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(key);
			if (!rm.setWDEnability(checkBoxPreference.isChecked()))
				Toast.makeText(getActivity(),
						getString(R.string.cant_setup_gsps_mode),
						Toast.LENGTH_LONG).show();
		} else if (key.equals("SurveySettings.DoubleCheck")) {
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(key);
			if (!rm.setDoubleCheck(checkBoxPreference.isChecked())) {
				Toast.makeText(getActivity(),
					getString(R.string.cant_setup_double_check),
					Toast.LENGTH_LONG).show();
			}
		} else if (key.equals("SurveySettings.ReferenceFrame")) {
			// The RTCM3 system comes from its list when that list is on the screen, otherwise from
			// the formatter's current value, which may be null. After the frame changes,
			// updateCSPreference shows the RTCM3 list only for the RTCM3 frame.
			ConvertAndFormat cwsFormatter = ConvertAndFormat.getInstance();

			ListPreference lpRTCM3CS = (ListPreference) findPreference("SurveySettings.RTCM3CoordinateSystem");
			ListPreference lpReferenceFrame = (ListPreference) findPreference(key);
			String newRefFrame = lpReferenceFrame.getValue();
			String rtcm3CS;
			if (lpRTCM3CS != null) {
				rtcm3CS = lpRTCM3CS.getValue();
			} else {
				if (cwsFormatter.getRTCM3CSID() != null) {
					rtcm3CS = cwsFormatter.getRTCM3CSID().toString();
				} else {
					rtcm3CS = null;
				}
			}

			cwsFormatter.setRefFrame(new CSGUID(newRefFrame),
					rtcm3CS != null ? new CSGUID(rtcm3CS) : null);

			ss.updateReferenceFrameAndNadtoWGS();

			updateCSPreference();

		} else if (key.equals("SurveySettings.RTCM3CoordinateSystem")) {
			// Both list values become CSGUID objects and go to the formatter together, so frame
			// and RTCM3 system change as a pair.
			ListPreference lpRTCM3CS = (ListPreference) findPreference(key);
			ListPreference lpReferenceFrame = (ListPreference) findPreference("SurveySettings.ReferenceFrame");
			String newRefFrame = lpReferenceFrame.getValue();
			String rtcm3CS = lpRTCM3CS.getValue();

			CSGUID newRefCS = new CSGUID(newRefFrame);
			CSGUID newRTCM3csid = new CSGUID(rtcm3CS);
			ConvertAndFormat cwsFormatter = ConvertAndFormat.getInstance();
			cwsFormatter.setRefFrame(newRefCS, newRTCM3csid);
			ss.updateReferenceFrameAndNadtoWGS();
		} else if (key.equals("SurveySettings.CompassAndLevelsFromReceiver")) {
			// Stored in SurveySettings and sent to the receiver; updateCompassAndLevelsControls
			// then unchecks and disables correction and lift-and-tilt if neither sensor source is
			// left on.
			CheckBoxPreference cbCompassAndLevelsFromReceiver = (CheckBoxPreference) findPreference(key);
			boolean isUseCompassAndLevelsFromReceiver = cbCompassAndLevelsFromReceiver
					.isChecked();
			ss.setUseCompassAndLevelsFromReceiver(isUseCompassAndLevelsFromReceiver);
			rm.setUseCompassAndLevelsFromReceiver(isUseCompassAndLevelsFromReceiver);
			updateCompassAndLevelsControls();
		} else if (key.equals("SurveySettings.CompassAndLevelsFromController")) {

			// SurveySettings is updated first, the dependent controls and SurveyModel follow, and
			// the receiver is given the value as read back from SurveySettings.
			CheckBoxPreference checkBoxCompassAndLevelsFromController = (CheckBoxPreference) findPreference(key);
			ss.setUseCompassAndLevelsFromController(checkBoxCompassAndLevelsFromController.isChecked());

			updateCompassAndLevelsControls();
			SurveyModel.getInstance().compassLevelsFromController();
			
			rm.setUseCompassLevelsFromController(ss.isUseCompassAndLevelsFromController());
		} else if (key.equals("SurveySettings.CorrectByCompassAndLevels")) {
			CheckBoxPreference cbCorrectByLevels = (CheckBoxPreference) findPreference(key);
			boolean correctByLevels = cbCorrectByLevels.isChecked();
			ss.setDoPositionCorrectionByLevels(correctByLevels);
			rm.setDoPositionCorrectionByLevels(correctByLevels);

			// Correction by compass and levels and the IMU exclude each other here: turning
			// correction on while IMU is active selects the first IMUMode entry and shows a toast.
			if (correctByLevels && ss._useIMU != SurveySettings.IMUMode.OFF) {
				ListPreference lpUseIMU = (ListPreference) findPreference("SurveySettings.IMUMode");
				lpUseIMU.setValueIndex(0);
				showToast(R.string.imu_is_off);
			}

			// Normally saves and opens the compensation settings screen. When
			// updateCompassAndLevelsControls unchecked this box the flag is false, so the screen
			// is skipped and the flag reset. Both paths return, skipping the common save.
			if (_isShowCompassLevelsCompensateScreen) {
				ss.saveSettings(null);
				FragmentActivity activity = getActivity();
				Intent intent = new Intent(activity,
						CompassLevelsSettingsActivity.class);
				startActivity(intent);
			} else {
				_isShowCompassLevelsCompensateScreen = true;
			}
			return;

		} else if (key.equals("SurveySettings.LiftAndTiltMode")) {
			CheckBoxPreference checkBoxLiftAndTiltMode = (CheckBoxPreference) findPreference(key);
			ss._isLiftAndTiltMode = checkBoxLiftAndTiltMode.isChecked();
			SurveyModel.getInstance().setLiftAndTiltActivation(false);

			// While IMU is active, the IMU mode follows lift-and-tilt: on gives MOVING_TIP, off
			// gives FIXED_TIP, and the matching receiver command is sent.
			if (ss._useIMU != SurveySettings.IMUMode.OFF) {
				ss._useIMU = (ss._isLiftAndTiltMode ? SurveySettings.IMUMode.MOVING_TIP
						: SurveySettings.IMUMode.FIXED_TIP);
				switch (ss._useIMU) {
				case FIXED_TIP:
					rm.setIMUModeFixedTip();
					break;
				case MOVING_TIP:
					rm.setIMUModeMovingTip();
					break;
				case REALTIME:
					rm.setIMUModeRealTime();
					break;
				case OFF:
					rm.setIMUModeOff();
					break;
				}
			}

			// Lift-and-tilt and rover movement detection are kept exclusive: enabling
			// lift-and-tilt turns detection off in settings and on the screen; the
			// DetectRoverMovement branch does the reverse.
			if (ss._isLiftAndTiltMode && ss.isDetectRoverMovement()) {
				ss.setIsDetectRoverMovement(false);
				CheckBoxPreference cbDetectRoverMovement = (CheckBoxPreference) findPreference("SurveySettings.DetectRoverMovement");
				if (cbDetectRoverMovement != null) {
					cbDetectRoverMovement.setChecked(false);
				}

				showToast(R.string.detectrovermove_is_off);
			}
		} else if (key.equals("SurveySettings.MultiRTK")) {
			// The engine count list is usable only while multi-RTK is on.
			CheckBoxPreference checkBoxMultiRTK = (CheckBoxPreference) findPreference(key);
			boolean isMultRTK = checkBoxMultiRTK.isChecked();
			rm.setMultiRTK(isMultRTK);
			ListPreference lpMinimalRTKEngines = (ListPreference) findPreference("SurveySettings.MinimalRTKEngines");
			if (lpMinimalRTKEngines != null) {
				lpMinimalRTKEngines.setEnabled(isMultRTK);
			}
		} else if (key.equals("SurveySettings.MinimalRTKEngines")) {
			ListPreference lpMinimalRTKEngines = (ListPreference) findPreference(key);
			int index = lpMinimalRTKEngines.findIndexOfValue(lpMinimalRTKEngines.getValue());
			// Entries read At least 1 to At least N, so index 0 stores 1 engine and index 3 stores
			// 4.
			ss._minimalNumberOfRTKEngines = index + 1; 

		} else if (key.equals("SurveySettings.DebugSurvey")) {
			CheckBoxPreference checkBoxDebugSurvey = (CheckBoxPreference) findPreference(key);
			SurveyDebug.setShouldWriteSurveyDebug(checkBoxDebugSurvey.isChecked());
		} else if (key.equals("SurveySettings.DebugSurveyLevel")) {
			ListPreference lp = (ListPreference) findPreference(key);

			int index = lp.findIndexOfValue(lp.getValue());
			// Starts from the current level, so an index outside 0 to 3 keeps it.
			// setSettingsToXmlValues2 maps levels back by thresholds, so a level of 6 shows as
			// index 1 and re-selecting that index stores 5.
			int surveyDebugLevel = SurveyDebug.getSurveyDebugLevel();

			// list position -> debug level, from most to least verbose
			if (index == 0) {
				surveyDebugLevel = 7;
			} else if (index == 1) {
				surveyDebugLevel = 5;
			} else if (index == 2) {
				surveyDebugLevel = 4;
			} else if (index == 3) {
				surveyDebugLevel = 2;
			}

			SurveyDebug.setSurveyDebugLevel(surveyDebugLevel);
		} else if (key.equals("SurveySettings.DetectRoverMovement")) {
			CheckBoxPreference cbDetectRoverMovement = (CheckBoxPreference) findPreference(key);

			if (cbDetectRoverMovement != null) {
				ss.setIsDetectRoverMovement(cbDetectRoverMovement.isChecked());
			}

			// Turning detection on while lift-and-tilt is on turns lift-and-tilt off in settings
			// and on the screen, with a toast.
			if (cbDetectRoverMovement.isChecked() && ss._isLiftAndTiltMode) {
				CheckBoxPreference cbLiftAndTiltMode = (CheckBoxPreference) findPreference("SurveySettings.LiftAndTiltMode");
				if (cbLiftAndTiltMode != null) {
					cbLiftAndTiltMode.setChecked(false);
				}

				ss._isLiftAndTiltMode = false;

				showToast(R.string.lifttilt_is_off);
			}
		} else if (key.equals("SurveySettings.DetectBaseMovement")) {
			// The null check matters because setSettingsToXmlValues2 detaches this checkbox from
			// the Advanced category, after which findPreference returns null.
			CheckBoxPreference cbDetectBaseMovement = (CheckBoxPreference) findPreference(key);
			if (cbDetectBaseMovement != null) {
				ss.setIsDetectBaseMovement(cbDetectBaseMovement.isChecked());
			}
		} else if (key.equals("SurveySettings.HybridRTKTime")) {
			ListPreference lpHybridRTKTime = (ListPreference) findPreference(key);
			int position = lpHybridRTKTime.findIndexOfValue(lpHybridRTKTime
					.getValue());
			ss.setHybridRTKTimeByPosition(position);
			
			// Any hybrid RTK time other than the first entry turns IMU off in settings and
			// unchecks and disables the IMU controls.
			if (position > 0 && ss._useIMU != SurveySettings.IMUMode.OFF) {
				ss._useIMU = SurveySettings.IMUMode.OFF;
				showToast(R.string.imu_is_off);
				
				setIMUTurnOffControls();
			}
			
		} else if (key.equals("SurveySettings.RTPKTime")) {
			ListPreference lpRTPKTime = (ListPreference) findPreference(key);
			int position = lpRTPKTime.findIndexOfValue(lpRTPKTime
					.getValue());
			
			if (position == 10) { // 10 means "set the time manually"
				// The dialog starts from the current _RTPKTime. Showing it does not wait for
				// input, so setRTPKTimeByPosition below runs first and a typed number replaces
				// _RTPKTime only when OK is pressed later.
				showEditTextDialog("" + ss._RTPKTime,
						getString(R.string.title_rtpk), InputType.TYPE_CLASS_NUMBER,
						new HandleValueListener() {
							
							@Override
							public boolean handleInputValue(String value) {
								try {
									// Text that does not parse as an integer leaves _RTPKTime
									// unchanged.
									ss._RTPKTime = Integer.parseInt(value.trim());
								} catch (NumberFormatException nfe) {
								}
								return false;
							}
						});
			}
			
			ss.setRTPKTimeByPosition(position);
			ListPreference lpRTPKMode = (ListPreference) findPreference("SurveySettings.RTPKMode");
			// RTPK mode is selectable only while an RTPK time other than the first entry is
			// chosen; such a time also turns IMU off, as hybrid RTK does.
			lpRTPKMode.setEnabled(position > 0);
			
			if (position > 0 && ss._useIMU != SurveySettings.IMUMode.OFF) {
				ss._useIMU = SurveySettings.IMUMode.OFF;
				showToast(R.string.imu_is_off2);
				
				setIMUTurnOffControls();
			}

		} else if (key.equals("SurveySettings.RTPKMode")) {
			ListPreference lpRTPKMode = (ListPreference) findPreference(key);
			int position = lpRTPKMode.findIndexOfValue(lpRTPKMode
					.getValue());
			// Position 1 gives COMPARE_FIXED, 2 gives RTPK_ONLY, and any other position, including
			// 0 and -1, gives FIRST_FIX.
			ss._RTPKFixMode = position == 1  ? SurveySettings.RTPKFixMode.COMPARE_FIXED : 
				position == 2 ? SurveySettings.RTPKFixMode.RTPK_ONLY : 
				SurveySettings.RTPKFixMode.FIRST_FIX;

		} else if (key.equals("SurveySettings.RTPKRemoveFiles")) {
			CheckBoxPreference checkBoxRTPKRemoveFiles = (CheckBoxPreference) findPreference(key);
			ss._RTPKRemoveFiles = checkBoxRTPKRemoveFiles.isChecked();
		} else if (key.equals("SurveySettings.KeepDescriptionAferSurvey")) {
			CheckBoxPreference checkBoxKeepDescription = (CheckBoxPreference) findPreference(key);
			boolean isKeep = checkBoxKeepDescription.isChecked();
			ss.setIsKeepDescriptionAfterSurvey(isKeep);
			// The flag is kept both in SurveySettings and in JobDB.
			JobDB.getInstance().setIsKeepDescriptionAfterSurvey(isKeep);
		} else if (key.equals("SurveySettings.CodeIsRequired")) {
			ListPreference lpCodeIsRequired = (ListPreference) findPreference(key);
			int position = lpCodeIsRequired.findIndexOfValue(lpCodeIsRequired
					.getValue());
			// Three states from one list: 0 hides the code view, 1 shows it as optional, 2 shows
			// it and requires a code. setSettingsToXmlValues2 maps back the same way.
			ss._showCodeView = position > 0;
			ss._isCodeRequired = (position == 2);
		} else if (key
				.equals("SurveySettings.UseBluetoothRemoteControlControlForSurvey")) {
			CheckBoxPreference cbUseBluetoothRemoteControlControlForSurvey = (CheckBoxPreference) findPreference(key);
			// This and the next three checkbox branches store their value only when the control is
			// found on the screen.
			if (cbUseBluetoothRemoteControlControlForSurvey != null) {
				ss.setUseBluetoothRemoteControl(cbUseBluetoothRemoteControlControlForSurvey
								.isChecked());
			}
		} else if (key
				.equals("SurveySettings.UseKeyboardControlForSurvey")) {
			CheckBoxPreference cbUseKeyboardControlForSurvey = (CheckBoxPreference) findPreference(key);
			if (cbUseKeyboardControlForSurvey != null) {
				ss.setUseKeyboardForSurvey(cbUseKeyboardControlForSurvey
								.isChecked());
			}
		} else if (key
				.equals("SurveySettings.UseVoiceCommands")) {
			CheckBoxPreference cbUseVoiceControl = (CheckBoxPreference) findPreference(key);
			if (cbUseVoiceControl != null) {
				ss.setUseVoiceCommands(cbUseVoiceControl
						.isChecked());
			}
		} else if (key
				.equals("SurveySettings.UseVolumeButtonToLockScreenTouch")) {
			CheckBoxPreference cbUseVolumeButtonToLockScreenTouch = (CheckBoxPreference) findPreference(key);
			if (cbUseVolumeButtonToLockScreenTouch != null) {
				ss.setUseVolumeButtonToLockScreenTouch(cbUseVolumeButtonToLockScreenTouch
								.isChecked());
			}
		}

		// Common tail for branches without an early return: persist SurveySettings, copy its ini
		// text into the job database, and refresh every summary so list and text changes made
		// above appear.
		ss.saveSettings(null);
		JobDB.getInstance().setSurveySettings(ss.settingsToTextForIni());
		setSummaryForPreferences();
	}

	/**
	 * Updates only the screen: unchecks the IMU checkbox and disables the IMU debug, reset and
	 * interval controls. Callers set SurveySettings._useIMU to OFF themselves; each control is
	 * skipped when it is not on the screen.
	 */
	public void setIMUTurnOffControls() {
		CheckBoxPreference cbUseIMU = (CheckBoxPreference) findPreference("SurveySettings.UseIMU");
		if (cbUseIMU != null) {
			cbUseIMU.setChecked(false);
		}
		CheckBoxPreference cbDebugIMU = (CheckBoxPreference) findPreference("SurveySettings.DebugIMU");
		if (cbDebugIMU != null) {
			cbDebugIMU.setEnabled(false);
		}
		ButtonPreference bpResetIMU = (ButtonPreference) findPreference("SurveySettings.ResetIMU");
		if (bpResetIMU != null) {
			bpResetIMU.setEnabled(false);
		}
		ButtonPreference bpIMUStopInterval = (ButtonPreference) findPreference("SurveySettings.IMUStopInterval");
		if (bpIMUStopInterval != null) {
			bpIMUStopInterval.setEnabled(false);
		}
		ButtonPreference bpIMUMotionInterval = (ButtonPreference) findPreference("SurveySettings.IMUMotionInterval");
		if (bpIMUMotionInterval != null) {
			bpIMUMotionInterval.setEnabled(false);
		}

		
	}

	/**
	 * Fills the occupation time list: the IMU list (auto-stop on/off) for IMU tip modes,
	 * the RTK list for other RTK modes and the post-processing list otherwise.
	 */
	public void setOccupationTimePreference() {
		ReceiverModel rm = ReceiverModel.getInstance();

		SurveySettings ss = SurveySettings.getInstance();
		boolean isRTK = ss._isRTKMode;

		ListPreference compListPreference = (ListPreference) findPreference("SurveySettings.OccupationTimeRTK");
		Preference ps = findPreference("SurveySettings.ReSurvey");

		if (isRTK) {
			boolean isOK = true;
			// IMU use needs support in both the receiver and JMTBranches; otherwise SurveySettings
			// is switched to OFF here, without saving.
			if (!rm.hasIMU() || !JMTBranches.hasIMU())
				isOK = false;

			if (!isOK) {
				ss._useIMU = SurveySettings.IMUMode.OFF;
			}

			// OFF and REALTIME use the RTK list; one array resource gives both labels and values.
			// A stored position outside the list leaves the selection as it was.
			if (ss._useIMU == SurveySettings.IMUMode.OFF || ss._useIMU == SurveySettings.IMUMode.REALTIME) {
				int rtkValues = R.array.occupation_time_rtk_array;
				compListPreference.setEntries(rtkValues);
				compListPreference.setEntryValues(rtkValues);

				int pos = ss.getOccupationTimePositionRTK();
				if (pos >= 0 && pos < compListPreference.getEntryValues().length) {
					compListPreference.setValueIndex(pos);
				}

			} else {
				int imuValues = R.array.occupation_time_imu_array;
				compListPreference.setEntries(imuValues);
				compListPreference.setEntryValues(imuValues);

				// The IMU list has auto-stop on at index 0, matching how onSharedPreferenceChanged
				// reads it.
				int value = ss._imuAutoStop ? 0 : 1;
				compListPreference.setValueIndex(value);
			}
			

			if (ps != null) {
				ps.setVisible(true);
				String resurveyString = __("ReSurvey Off");

				// A negative _reSurvey means off, 0 means on, and a positive count shows as
				// ReSurvey 3 times for a value of 3.
				int rs = ss._reSurvey;
				if (rs == 0)
					resurveyString = __("ReSurvey On");
				else if (rs > 0)
					resurveyString = String.format(__("ReSurvey %d times"), ss._reSurvey);

				ps.setSummary(resurveyString);

				// A click opens the re-survey screen with request code 147, whose result refills
				// the controls.
				ps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						FragmentActivity activity = getActivity();
						Intent intent = new Intent(activity,
								ReSurveySettingsActivity.class);
						startActivityForResult(intent, 147);
						return true;
					}
				});
			}

		} else { // isPP
			int ppValues = R.array.occupation_time_array;
			compListPreference.setEntries(ppValues);
			compListPreference.setEntryValues(ppValues);
			int pos = ss.getOccupationTimePositionPP();
			if (pos >= 0 && pos < compListPreference.getEntryValues().length) {
				compListPreference.setValueIndex(pos);
			}
			// Post-processing mode hides the re-survey item.
			if (ps != null) {
				ps.setVisible(false);
			}
		}
	}

	/**
	 * Mirrors the receiver's RTK computation mode into its list. The list is enabled only while
	 * the receiver works and 5 Hz mode is off; with the receiver idle it is disabled.
	 */
	public void setRTKComputationMode(String RTKComputationMode, double RTKExtrapTime) {
		SurveySettings ss = SurveySettings.getInstance();

		boolean isWorking = ReceiverModel.getInstance().isWorking();
		ListPreference rtkComputationMode = (ListPreference) findPreference("SurveySettings.RTKComputationMode");

		if (isWorking && rtkComputationMode != null) {
			rtkComputationMode.setEnabled(!ss._is5HzMode);

			if (RTKComputationMode != null) {
				if (RTKComputationMode.equals("delay")) {
					rtkComputationMode.setValueIndex(0);
				} else {
					// Extrapolation times map by thresholds: 30 or more gives index 1, 10 up to 30
					// gives index 2, 5 up to 10 gives index 3, so 12 seconds selects index 2.
					// Below 5 the selection is left unchanged.
					if (RTKExtrapTime >= 30.0)
						rtkComputationMode.setValueIndex(1);
					else if (RTKExtrapTime >= 10.0)
						rtkComputationMode.setValueIndex(2);
					else if (RTKExtrapTime >= 5.0)
						rtkComputationMode.setValueIndex(3);
				}

				// sure that we have right RTK Computation mode - need only for
				// 5Hz+ mode
				if (ss._is5HzMode && RTKComputationMode.equals("delay")) {
					// In 5 Hz mode a delay setting is switched on the receiver to extrapolation
					// with 5 seconds, list index 3, with a toast.
					ReceiverModel.getInstance().setRTKComputationMode(
							"extrap");
					ReceiverModel.getInstance().setRTKExtrapTime(5.0);
					rtkComputationMode.setValueIndex(3);

					if (getActivity() != null)
						Toast.makeText(getActivity(),
								getString(R.string.delay_mode_changed_to_extrapolation),
								Toast.LENGTH_LONG).show();
				}

				rtkComputationMode.findIndexOfValue(rtkComputationMode.getValue());
				// The summary shows the raw list value.
				rtkComputationMode.setSummary(rtkComputationMode.getValue());
			}
		} else {
			// disable this mode
			if (rtkComputationMode != null)
				rtkComputationMode.setEnabled(false);
		}
	}

	/**
	 * Entry point for every refill: taking the snapshot first gives setSettingsToXmlValues2 the
	 * current receiver state.
	 */
	public void setSettingsToXmlValues() {
		_ss = ReceiverModel.getInstance().getSurveySettingFromReceiver();
		setSettingsToXmlValues2();
	}

	/**
	 * Fills every control from SurveySettings and the _ss snapshot, in an order some steps rely
	 * on: the occupation list before verify settings, the offset controls stored before they can
	 * be detached, the RTCM3 list stored before updateCSPreference, and summaries last. Many
	 * controls are used without a null check, so their keys must be in the screen XML.
	 */
	public void setSettingsToXmlValues2() {
		SurveySettings ss = SurveySettings.getInstance();
		Preference pCurrentStyle = (Preference) findPreference("SurveySettings.CurrentStyle");

		// The style item opens the style list without a request code, so its return does not
		// refill the controls through onActivityResult.
		if (pCurrentStyle != null) {
			pCurrentStyle.setSummary(ss.styleName);

			pCurrentStyle.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					FragmentActivity activity = getActivity();
					Intent intent = new Intent(activity,
							SurveyStylesActivity.class);
					startActivity(intent);
					return false;
				}
			});
		}

		// isConnected gates the controls whose values come only from the receiver: antenna input,
		// elevation mask, DGPS, double check and multi-RTK.
		boolean isConnected = _ss.isConnected;
		boolean isRTK = ss._isRTKMode;

		ListPreference compListPreference2;
		compListPreference2 = (ListPreference) findPreference("SurveySettings.AcceptHRMS");
		ListPreference acceptVRMSListPreference = (ListPreference) findPreference("SurveySettings.AcceptVRMS");
		ListPreference acceptPDOPListPreference = (ListPreference) findPreference("SurveySettings.AcceptPDOP");
		CheckBoxPreference cbHeightFilterPreference = (CheckBoxPreference) findPreference("SurveySettings.HeightFilter");

		// Fields are overwritten only when the control is still found; after the first detach
		// findPreference returns null, so later fills keep the objects stored earlier.
		if (compListPreference2 != null)
			_acceptHRMSPreference = (Preference) compListPreference2;
		if (acceptVRMSListPreference != null)
			_acceptVRMSPreference = (Preference) acceptVRMSListPreference;
		if (acceptPDOPListPreference != null)
			_acceptPDOPPreference = (Preference) acceptPDOPListPreference;
		if (acceptPDOPListPreference != null)
			_acceptPDOPPreference = (Preference) acceptPDOPListPreference;
		if (cbHeightFilterPreference != null)
			_heightFilterPreference = (Preference) cbHeightFilterPreference;

		// Detaching these controls leaves the AcceptEpochInfo item as a one-line summary; clicking
		// it brings them back.
		PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("SurveySettings.AcceptEpochCategory");
		if (preferenceCategory != null) {
			if (_acceptHRMSPreference != null)
				preferenceCategory.removePreference(_acceptHRMSPreference);
			if (_acceptVRMSPreference != null)
				preferenceCategory.removePreference(_acceptVRMSPreference);
			if (_acceptPDOPPreference != null)
				preferenceCategory.removePreference(_acceptPDOPPreference);
			if (_heightFilterPreference != null)
				preferenceCategory.removePreference(_heightFilterPreference);
		}
		ListPreference lpUseEpochs = (ListPreference) findPreference("SurveySettings.UseEpochs");
		if (lpUseEpochs != null) {
			_useEpochsPreference = lpUseEpochs;
			preferenceCategory.removePreference(lpUseEpochs);
		}

		ConvertAndFormat cwsFormatter = ConvertAndFormat.getInstance();

		JavadEditTextPreference jetpTrajectoryLengthFilter = (JavadEditTextPreference) findPreference("SurveySettings.TrajectoryLengthFilter");
		DecimalFormat format = new DecimalFormat("#0.000");

        // Shown in display units with three decimals, so a converted 1.5 appears as 1.500.
        jetpTrajectoryLengthFilter.setText(format.format(cwsFormatter
                .ToMeasureUnits(ss.getTrajectoryLengthFilter())));

		CheckBoxPreference cbTrajectoryAsPoints = (CheckBoxPreference) findPreference("SurveySettings.TrajectoryAsPoints");
		cbTrajectoryAsPoints.setChecked(ss._trajectoryAsPoints);

		String rejectAcceptEpochSummary;

		// The summary is given only when the filter is on and its range is above 0.01; otherwise
		// it is empty.
		if (ss._useHeightFilter && ss._heightFilterRange > 0.01) {
			String height = cwsFormatter
					.heightToStringWithUnits(ss._heightFilterHeightCWS);
			String range = cwsFormatter
					.heightToStringWithUnits(ss._heightFilterRange);
			rejectAcceptEpochSummary = String.format(Locale.US,
					__("Reject heights %1$s ± %2$s"), height, range);
		} else {
			rejectAcceptEpochSummary = "";
		}

		if (cbHeightFilterPreference != null) {
			cbHeightFilterPreference.setChecked(ss._useHeightFilter);
			// update summary
			cbHeightFilterPreference.setSummary(rejectAcceptEpochSummary);
		}

		// the info item shows a summary; clicking it brings back the hidden accept-epoch preferences
		Preference infoPreference = findPreference("SurveySettings.AcceptEpochInfo");
		if (infoPreference != null) {
			infoPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					// All five controls must have been stored; otherwise the click does nothing.
					if (_useEpochsPreference == null
							|| _acceptHRMSPreference == null
							|| _acceptVRMSPreference == null
							|| _acceptPDOPPreference == null
							|| _heightFilterPreference == null) {
						// required preferences were not memorized
						return false;
					}

					SurveySettings ss = SurveySettings.getInstance();

					PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("SurveySettings.AcceptEpochCategory");
					
					Preference pInfo = findPreference("SurveySettings.AcceptEpochInfo");
					// The info item is swapped for the five controls, and each is then set from
					// SurveySettings with its value text as summary.
					preferenceCategory.removePreference(pInfo);
					
					preferenceCategory.addPreference(_useEpochsPreference);
					preferenceCategory.addPreference(_acceptHRMSPreference);
					preferenceCategory.addPreference(_acceptVRMSPreference);
					preferenceCategory.addPreference(_acceptPDOPPreference);
					preferenceCategory
							.addPreference(_heightFilterPreference);
					ListPreference lpAcceptHRMS = (ListPreference) _acceptHRMSPreference;
					int index = ss.getRejectHRMSPosition();
					lpAcceptHRMS.setValueIndex(index);
					lpAcceptHRMS.setSummary(lpAcceptHRMS.getEntryValues()[index]);

					ListPreference lpAcceptVRMS = (ListPreference) _acceptVRMSPreference;
					index = ss.getRejectVRMSPosition();
					lpAcceptVRMS.setValueIndex(index);
					lpAcceptVRMS.setSummary(lpAcceptVRMS.getEntryValues()[index]);

					ListPreference lpAcceptPDOP = (ListPreference) _acceptPDOPPreference;
					index = ss.getRejectPDOPPosition();
					lpAcceptPDOP.setValueIndex(index);
					lpAcceptPDOP.setSummary(lpAcceptPDOP.getEntryValues()[index]);
					
					ListPreference lpUseEpochs = (ListPreference) _useEpochsPreference;
					if (lpUseEpochs != null) {
						int position = ss.getUseEpochPosition();
						if (position >= 0 && position < lpUseEpochs.getEntryValues().length) {
							lpUseEpochs.setValueIndex(position);
							lpUseEpochs.setSummary(lpUseEpochs.getEntryValues()[position]);
						}
					}
					
					CheckBoxPreference cbUseHeightFilter = (CheckBoxPreference) _heightFilterPreference;
					cbUseHeightFilter.setChecked(ss._useHeightFilter);
				
					String rejectAcceptEpochSummary = "";

					if (ss._useHeightFilter && ss._heightFilterRange > 0.01) {
						ConvertAndFormat cwsFormatter = ConvertAndFormat.getInstance();
						String height = cwsFormatter.heightToStringWithUnits(ss._heightFilterHeightCWS);
						String range = cwsFormatter.heightToStringWithUnits(ss._heightFilterRange);
						rejectAcceptEpochSummary = String.format(Locale.US,
								__("Reject heights %1$s ± %2$s"), height, range);
					}
					
					cbUseHeightFilter.setSummary(rejectAcceptEpochSummary);

					return false;
				}
			});

			// The summary starts from the epoch-type text for positions 0, 1 and 2 and appends a
			// limit for each reject setting not at position 0; for example, position 1 with a PDOP
			// limit of 3 appends PDOP<3.0 to the Fix or Float text.
			String acceptEpochInfoSummary = __("All");

			int rejectHRMSPosition = ss.getRejectHRMSPosition();
			int rejectVRMSPosition = ss.getRejectVRMSPosition();
			int rejectPDOPPosition = ss.getRejectPDOPPosition();
			int useEpochPosition = ss.getUseEpochPosition();

			if (useEpochPosition == 0) {
				acceptEpochInfoSummary = __("Fixed only");
			} else if (useEpochPosition == 1) {
				acceptEpochInfoSummary = __("Fix or Float");
			} else if (useEpochPosition == 2) {
				acceptEpochInfoSummary = __("All");
			}
			

			if (rejectHRMSPosition != 0) {
				acceptEpochInfoSummary += " " + __("HRMS") + "<"
						+ cwsFormatter.heightToStringWithUnits(ss.getRejectHRMS());
			}
			if (rejectVRMSPosition != 0) {
				acceptEpochInfoSummary += " " + __("VRMS") + "<"
						+ cwsFormatter.heightToStringWithUnits(ss.getRejectVRMS());
			}
			if (rejectPDOPPosition != 0) {
				acceptEpochInfoSummary += " " + __("PDOP") + "<"
						+ String.format(Locale.US, "%.1f", ss.getRejectPDOP());
			}
			// Locale.US keeps a decimal point: height 12.3456 and range 0.1 give
			// Height=12.346±0.10 with the format as written.
			if (ss._useHeightFilter) {
				acceptEpochInfoSummary += " "
						+ String.format(Locale.US,
								__("Height=%1$.3f±%2$.2f"),
								ss._heightFilterHeightCWS,
								ss._heightFilterRange);
			}
			infoPreference.setSummary(acceptEpochInfoSummary);
		}

		// The occupation list must hold its entries before setVerifySettingsAndItsDependencities
		// selects a position in it.
		setOccupationTimePreference();

		ListPreference lpOccupationTime2 = (ListPreference) findPreference("SurveySettings.OccupationTimeRTK");

		CheckBoxPreference cbVerifyMode = (CheckBoxPreference) findPreference("SurveySettings.VerifyMode");
		cbVerifyMode.setChecked(ss._verifyMode);
		setVerifySettingsAndItsDependencities();
		// In RTK mode with verify on, verify settings replace the occupation time, so the list is
		// disabled.
		if (lpOccupationTime2 != null)
			lpOccupationTime2.setEnabled(!isRTK || !ss._verifyMode);

		// Verify mode or an IMU tip mode selects the first UseEpochs entry and locks the list;
		// lpUseEpochs here is the detached control, which still takes the value.
		boolean isIMUMode = (ss._useIMU == SurveySettings.IMUMode.FIXED_TIP || ss._useIMU == SurveySettings.IMUMode.MOVING_TIP);
		if (lpUseEpochs != null) {
			if (ss._verifyMode || isIMUMode)
				lpUseEpochs.setValueIndex(0);
			lpUseEpochs.setEnabled(!ss._verifyMode && !isIMUMode);
		}

		CheckBoxPreference cbConfirmPointSurvey = (CheckBoxPreference) findPreference("SurveySettings.ConfirmPointSurvey");
		cbConfirmPointSurvey.setChecked(ss._isConfirmPointSurvey);

		CheckBoxPreference cb5Hz = (CheckBoxPreference) findPreference("SurveySettings.FiveHzMode");
		if (cb5Hz != null)
			cb5Hz.setChecked(ss._is5HzMode);

		// Uses the receiver snapshot, not SurveySettings.
		setRTKComputationMode(_ss.RTKComputationMode, _ss.RTKExtrapTime);

		compListPreference2 = (ListPreference) findPreference("SurveySettings.AntennaId");
		// A position outside the list falls back to the first antenna. The list entries are
		// rebuilt near the end of this method and the position applied again.
		int position = ss.getAntennaIDPosition(false);
		if (position >= 0 && position < compListPreference2.getEntryValues().length) {
			compListPreference2.setValueIndex(position);
		} else {
			compListPreference2.setValueIndex(0);
		}

		compListPreference2 = (ListPreference) findPreference("SurveySettings.AntennaInput");
		if (compListPreference2 != null) {
			if (!isConnected) {
				compListPreference2.setEnabled(false);
			} else {
				compListPreference2.setEnabled(true);
				int antennaInput = -1;
				// With no input in the snapshot the list is disabled; the strings auto, int and
				// ext select positions 0, 1 and 2.
				if (_ss != null && _ss.antennaInput != null) {
					if (_ss.antennaInput.equals("auto"))
						antennaInput = 0;
					else if (_ss.antennaInput.equals("int"))
						antennaInput = 1;
					else if (_ss.antennaInput.equals("ext"))
						antennaInput = 2;
				} else {
					compListPreference2.setEnabled(false);
				}

				if (antennaInput >= 0
						&& antennaInput < compListPreference2.getEntries().length) {
					compListPreference2.setValueIndex(antennaInput);
				}
			}
		}

		JavadEditTextPreference jetpAntennaHeight = (JavadEditTextPreference) findPreference("SurveySettings.AntennaHeight");
		double antennaHeight = ss
				.getAntennaHeight(false);

		DecimalFormat df = new DecimalFormat("#0.000");

		if (jetpAntennaHeight != null) {
			jetpAntennaHeight.setText(df.format(cwsFormatter
					.ToMeasureUnits(antennaHeight)));
		}

		ListPreference lpAntennaHeightType = (ListPreference) findPreference("SurveySettings.AntennaHeightType");
		// Height type index: 0 for vertical, 1 for slant.
		int antennaHeightType = 1;
		if (ss.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.VERTICAL)
			antennaHeightType = 0;
		if (lpAntennaHeightType != null) {
			// 0 if vertical, 1 if slant
			if (antennaHeightType >= 0
					&& antennaHeightType < lpAntennaHeightType.getEntryValues().length) {
				lpAntennaHeightType.setValueIndex(antennaHeightType);
			}

			// set correct value
			if (antennaHeightType == 1) {
				// A stored slant height that the antenna cannot take, or an antenna missing from
				// AntennaDB, shows a toast and switches only the list to vertical; SurveySettings
				// is not changed here.
				String sAntenna = ss
						.getAntennaID(false);
				AntennaDB antennaDB = AntennaDB.getInstance();
				AntennaParameters param = antennaDB
						.getParametersForAntenna(sAntenna);
				if (param == null || !param.isOKSlant(antennaHeight)) {
					if (getActivity() != null)
						showToast(
								getString(R.string.wrong_slant_height));
					lpAntennaHeightType.setValueIndex(0);
				}
			}
		}

		CheckBoxPreference cbAntennaUseVerticalHeightOffset = (CheckBoxPreference) findPreference("SurveySettings.AntennaUseVerticalHeightOffset");
		boolean useVerticalOffset = ss
				.getAntenaUseVerticalHeightOffset(false);

		// The checkbox is stored right after this, before updateAntennaVerticalOffsetControls,
		// which may detach it and later needs the object to add it back.
		cbAntennaUseVerticalHeightOffset.setChecked(useVerticalOffset);

		// memorize preferences for display/hide.
		_useVerticalOffsetPreference = cbAntennaUseVerticalHeightOffset;

		JavadEditTextPreference jetpAntennaVerticalHeightOffset = (JavadEditTextPreference) findPreference("SurveySettings.AntennaVerticalHeightOffset");
		DecimalFormat df2 = new DecimalFormat("#0.000");
		if (jetpAntennaVerticalHeightOffset != null) {
			jetpAntennaVerticalHeightOffset.setText(df2
					.format(cwsFormatter.ToMeasureUnits(ss
							.getAntenaVerticalHeightOffset(false))));

			// memorize preferences for display/hide.
			_verticalOffsetPreference = jetpAntennaVerticalHeightOffset;
		}
		updateAntennaVerticalOffsetControls();

		ListPreference lpAntennaHeightUnits = (ListPreference) findPreference("SurveySettings.AntennaHeightUnits");
		// Selects the formatter's current unit, so the height unit list follows the display unit.
		int cwsMeasureUnitsPosition = cwsFormatter.getMeasureUnitsPosition();
		if (cwsMeasureUnitsPosition >= 0
				&& cwsMeasureUnitsPosition < lpAntennaHeightUnits.getEntryValues().length) {
			lpAntennaHeightUnits.setValueIndex(cwsMeasureUnitsPosition);
		}

		Preference pFileName = (Preference) findPreference("SurveySettings.FileName");
		PreferenceCategory preferenceCategory2 = (PreferenceCategory) findPreference("SurveySettings.File");
		
		
		// With file logging on, the stored preference is added back and shows the file name; with
		// it off, the preference is detached and stored. Adding back needs an earlier detach in
		// this fragment.
		if (ss._isFileLogging) {
			if (pFileName == null && _filenamePreference != null) {
                preferenceCategory2.addPreference(_filenamePreference);
				pFileName = _filenamePreference;
				pFileName.setSummary(ss._fileName);
			}
		} else {
			if (pFileName != null) { // do remove
				_filenamePreference = pFileName;
                preferenceCategory2.removePreference(_filenamePreference);
			}
		}
		
		// The file name and, below, the logging rate are locked while _currentLoggingFileName is
		// non-blank.
		if (pFileName != null) {
			boolean isTrueLableRemoveFileForJustTaskManager = (ss._currentLoggingFileName == null ||
					ss._currentLoggingFileName.trim().length() == 0);
			
			pFileName.setEnabled(isTrueLableRemoveFileForJustTaskManager);
			
		}
		ListPreference lpLoggingRateEp = (ListPreference) findPreference("SurveySettings.LoggingRate");
		if (lpLoggingRateEp != null) {
			// A positive maximum rate from the receiver becomes the SurveySettings limit; 0 or
			// less keeps the old limit.
			int maximumLogFileRate = _ss.maximumLogFileRate;
			if (maximumLogFileRate > 0)
				SurveySettings.setMaxLogRate(maximumLogFileRate);

			List<String> lLoggingRate = new ArrayList<String>();
			// Faster entries are added only up to the receiver's maximum: with 20 the list runs
			// 0.05, 0.1, 0.2, 0.5, 1, 5, 10, 15, 30 and 60 seconds, ten entries; with a maximum
			// below 2 it starts at 1 second. Labels double as values.
			if (maximumLogFileRate >= 100) {
				lLoggingRate.add(__("0.01 sec (100Hz)"));
			}
			if (maximumLogFileRate >= 50) {
				lLoggingRate.add(__("0.02 sec (50Hz)"));
			}
			if (maximumLogFileRate >= 20) {
				lLoggingRate.add(__("0.05 sec (20Hz)"));
			}
			if (maximumLogFileRate >= 10) {
				lLoggingRate.add(__("0.1 sec (10Hz)"));
			}
			if (maximumLogFileRate >= 5) {
				lLoggingRate.add(__("0.2 sec (5Hz)"));
			}
			if (maximumLogFileRate >= 2) {
				lLoggingRate.add(__("0.5 sec (2Hz)"));
			}
			lLoggingRate.add(__("1 sec (1Hz)"));
			lLoggingRate.add(__("5sec (0.2Hz)"));
			lLoggingRate.add(__("10sec (0.1Hz)"));
			lLoggingRate.add(__("15sec"));
			lLoggingRate.add(__("30sec"));
			lLoggingRate.add(__("60sec"));

			String []strings = lLoggingRate.toArray(new String[0]);

			lpLoggingRateEp.setEntries(strings);
			lpLoggingRateEp.setEntryValues(strings);

			int logRatePosition = ss.getLogginRatePosition();

			if (logRatePosition >= 0
					&& logRatePosition < lpLoggingRateEp.getEntryValues().length) {
				lpLoggingRateEp.setValueIndex(logRatePosition);
			}
			
			boolean isTrueLableLoggingSettingsChangeableForJustTaskManager = (ss._currentLoggingFileName == null ||
					ss._currentLoggingFileName.trim().length() == 0);
			
			lpLoggingRateEp.setEnabled(isTrueLableLoggingSettingsChangeableForJustTaskManager);
		}

		JavadEditTextPreference jetpElevationMask = (JavadEditTextPreference) findPreference("SurveySettings.ElevationMask");

		if (jetpElevationMask != null) {
			if (!isConnected) {
				jetpElevationMask.setEnabled(false);
			} else {
				jetpElevationMask.setEnabled(true);
				// When connected, the receiver's mask is shown and also copied into
				// SurveySettings.
				int elevationMask = _ss.elevationMask;
				jetpElevationMask.setText("" + elevationMask);
				ss._elevationMask = elevationMask;
			}
		}

		ListPreference lpHybridRTKTime = (ListPreference) findPreference("SurveySettings.HybridRTKTime");
		
		if (lpHybridRTKTime != null) {
			// Failures of setSingleLineTitle are only printed and filling goes on; several
			// controls below use the same guard.
			try {
				lpHybridRTKTime.setSingleLineTitle(false);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
			position = ss.getHybridRTKTimePosition();
			if (position >= 0 && position < lpHybridRTKTime.getEntryValues().length) {
				lpHybridRTKTime.setValueIndex(position);
			}
		}
		
		Preference pRTPK = (Preference) findPreference("SurveySettings.RTPK");
		// Availability comes from the snapshot, forced to NO when JMTBranches has no RTPK.
		// Anything but OK sets _RTPKTime to -1, turning RTPK off; NO hides the item, any other
		// non-OK state shows it disabled with a different summary.
		RTPKAvailability rtpkAvailable = _ss.RTPK;
		
		if (!JMTBranches.hasRTPK())
			rtpkAvailable = RTPKAvailability.NO;
		
		if (rtpkAvailable != RTPKAvailability.OK) {
			// do not use RTPK solutions if RTPK is not fully available
			ss._RTPKTime = -1;
		}
		
		if (pRTPK != null) {
			pRTPK.setVisible(rtpkAvailable != RTPKAvailability.NO);
			pRTPK.setSummary(rtpkAvailable == RTPKAvailability.OK ? R.string.rtpk_summary
					: R.string.rtpk_no_oaf);
			pRTPK.setEnabled(rtpkAvailable == RTPKAvailability.OK);
		}
		Preference pRTPKConfiguration = (Preference) findPreference("SurveySettings.RTPKModeButton");
		if (pRTPKConfiguration != null) {
			String rtpkFixMode = __(ss._RTPKFixMode == SurveySettings.RTPKFixMode.RTPK_ONLY ? "RTPK only"
							: (ss._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED ? "Compare both fixes"
									: "First fix"));
			
			String mode = __("RTPK is off");
			// Only a positive _RTPKTime shows details on three lines: seconds, fix mode and
			// whether files are removed; 0 or -1 shows the off text.
			if (ss._RTPKTime > 0) {
				mode = ss._RTPKTime + " " + __("sec") + "\n";
				mode += __("RTPK Mode:") + rtpkFixMode;
				mode +=  "\n" + __(ss._RTPKRemoveFiles ? "Remove files" : "Keep files");
			}
			
			pRTPKConfiguration.setSummary(mode);
			
			// Saves first, then opens the RTPK settings screen with request code 148, whose result
			// refills the controls.
			pRTPKConfiguration.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					ss.saveSettings(null);
					FragmentActivity activity = getActivity();
					Intent intent = new Intent(activity, RTPKSettingsActivity.class);
					startActivityForResult(intent, 148);
					return false;
				}
			});
		}

		CheckBoxPreference cbKeepDescription = (CheckBoxPreference) findPreference("SurveySettings.KeepDescriptionAferSurvey");
		if (cbKeepDescription != null) {
			try {
				cbKeepDescription.setSingleLineTitle(false);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}

			boolean isKeep = ss.isKeepDescriptionAfterSurvey();
			cbKeepDescription.setChecked(isKeep);
		}
		
		ListPreference lpCodeIsRequired = (ListPreference) findPreference("SurveySettings.CodeIsRequired");
		// Reverse of the CodeIsRequired handler: hidden gives 0, optional 1, required 2.
		int codePosition = ss._showCodeView ? (ss._isCodeRequired ? 2 : 1) : 0; 
		
		if (lpCodeIsRequired != null) {
			lpCodeIsRequired.setValueIndex(codePosition);
		}
		
		CheckBoxPreference cbDGPS = (CheckBoxPreference) findPreference("SurveySettings.EnableDGPS");
		if (cbDGPS != null) {
			try {
				cbDGPS.setSingleLineTitle(false);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
			// DGPS and double check show receiver values only when connected and are disabled
			// otherwise.
			if (!isConnected) {
				cbDGPS.setEnabled(false);
			} else {
				cbDGPS.setEnabled(true);
				cbDGPS.setChecked(_ss.WDEnability);
			}
		}

		CheckBoxPreference cbDoubleCheck = (CheckBoxPreference) findPreference("SurveySettings.DoubleCheck");
		if (cbDoubleCheck != null) {
			try {
				cbDoubleCheck.setSingleLineTitle(false);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
			if (!isConnected) {
				cbDoubleCheck.setEnabled(false);
			} else {
				cbDoubleCheck.setEnabled(true);
				cbDoubleCheck.setChecked(_ss.DoubleCheck);
			}
		}
		
		CheckBoxPreference cbMultiRTK = (CheckBoxPreference) findPreference("SurveySettings.MultiRTK");
		if (cbMultiRTK != null) {
			if (!isConnected) {
				cbMultiRTK.setEnabled(false);
			} else {
				ReceiverModel.V6State v6State = _ss.V6;
				// Multi-RTK is handled only for V6_OK and V4_OK; for any other state the checkbox
				// is left as it is.
				boolean v6Available = v6State == ReceiverModel.V6State.V6_OK || v6State == ReceiverModel.V6State.V4_OK;
				ListPreference lpMinimalRTKEngines = (ListPreference) findPreference("SurveySettings.MinimalRTKEngines");
				if (lpMinimalRTKEngines != null) {
					try {
						lpMinimalRTKEngines.setSingleLineTitle(false);
					} catch (Exception ignored) {
						ignored.printStackTrace();
					}
				}
				
				if (v6Available) {
					if (v6State == ReceiverModel.V6State.V6_OK || v6State == ReceiverModel.V6State.V4_OK
							|| v6State == ReceiverModel.V6State.V6_403_OK) {
						boolean isMultiRTKMode = _ss.isMultiRTKOn;
						cbMultiRTK.setEnabled(true);
						cbMultiRTK.setChecked(isMultiRTKMode);
						
						if (lpMinimalRTKEngines != null) {
							lpMinimalRTKEngines.setEnabled(isMultiRTKMode);
							
							// The engine count is clamped to 1..4 for V4_OK and 1..6 for V6
							// states, so a stored 5 with V4_OK becomes 4 and selects index 3.
							if (ss._minimalNumberOfRTKEngines < 1) {
								ss._minimalNumberOfRTKEngines = 1;
							}
							
							if (v6State == ReceiverModel.V6State.V4_OK && ss._minimalNumberOfRTKEngines > 4) {
								ss._minimalNumberOfRTKEngines = 4;
							}
							if ((v6State == ReceiverModel.V6State.V6_OK || v6State == ReceiverModel.V6State.V6_403_OK) && ss._minimalNumberOfRTKEngines > 6) {
								ss._minimalNumberOfRTKEngines = 6;
							}
							
							
							// N entries read At least 1 to At least N, so the list index is the
							// engine count minus one.
							int N = (v6State == ReceiverModel.V6State.V4_OK ? 4 : 6);
							String []values = new String[N];
							for (int i = 1; i <= N; i++) {
								values[i - 1] = String.format(__("At least %d"),  i);
							}
							lpMinimalRTKEngines.setEntryValues(values);
							lpMinimalRTKEngines.setEntries(values);

							int priorPosition = ss._minimalNumberOfRTKEngines - 1;

							if (priorPosition >= 0
									&& priorPosition < lpMinimalRTKEngines.getEntries().length) {
								lpMinimalRTKEngines.setValueIndex(priorPosition);
							}
						}
						
						// SurveySettings takes the receiver's multi-RTK state when they differ and
						// is saved at once.
						boolean isSettingsMulti = ss.isMultiRTKMode();
						if (isSettingsMulti != isMultiRTKMode) {
							// sync Multi-RTK Mode value in ss
							ss.setMultiRTKMode(isMultiRTKMode);
							ss.saveSettings(getActivity());
						}
						
					} else {
						PreferenceScreen screen = (PreferenceScreen) findPreference("preferenceScreen");
						if (v6State == ReceiverModel.V6State.V6_INCOMPATIBLE_HARDWARE) {
							cbMultiRTK.setSummary(__("Your hardware is limited compatible with RTK V6+!"));
						} else {
							screen.removePreference(cbMultiRTK);
							screen.removePreference(lpMinimalRTKEngines);

							if (ss.isMultiRTKMode()) {
								ss.setMultiRTKMode(false);
								ss.saveSettings(getActivity());
							}
						}
					}
				}
			}
		}

		CheckBoxPreference cbSurveyDebug = (CheckBoxPreference) findPreference("SurveySettings.DebugSurvey");
		cbSurveyDebug.setChecked(SurveyDebug.shouldWriteSurveyDebug());

		ListPreference lpSurveyDebug = (ListPreference) findPreference("SurveySettings.DebugSurveyLevel");

		int pos = 0;

		// Levels map to list positions by thresholds: 7 or more gives 0, 5 and 6 give 1, 4 gives
		// 2, below 4 gives 3.
		int level = SurveyDebug.getSurveyDebugLevel();
		if (level >= 7) {
			pos = 0;
		} else if (level >= 5) {
			pos = 1;
		} else if (level >= 4) {
			pos = 2;
		} else {
			pos = 3;
		}

		lpSurveyDebug.setValueIndex(pos);

		CheckBoxPreference cbDetectRoverMovement = (CheckBoxPreference) findPreference("SurveySettings.DetectRoverMovement");
		if (cbDetectRoverMovement != null) {
			cbDetectRoverMovement.setChecked(ss.isDetectRoverMovement());
		}

		CheckBoxPreference cbDetectBaseMovement = (CheckBoxPreference) findPreference("SurveySettings.DetectBaseMovement");
		// The checkbox is set and then detached from the Advanced category, so the setting keeps
		// its value but cannot be changed on this screen.
		if (cbDetectBaseMovement != null) {
			cbDetectBaseMovement.setChecked(ss.isDetectBaseMovement());

			// the preference is removed from the screen
			PreferenceCategory preferenceCategoryAdvanced = (PreferenceCategory) findPreference("SurveySettings.Advanced");
            preferenceCategoryAdvanced
					.removePreference(cbDetectBaseMovement);
		}
		
		CheckBoxPreference cbUseBluetoothRemoteControlControlForSurvey = (CheckBoxPreference) findPreference("SurveySettings.UseBluetoothRemoteControlControlForSurvey");
		if (cbUseBluetoothRemoteControlControlForSurvey != null) {
			try {
				cbUseBluetoothRemoteControlControlForSurvey.setSingleLineTitle(false);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
			cbUseBluetoothRemoteControlControlForSurvey.setChecked(ss
					.isUseBluetoothRemoteControl());
		}
		
		CheckBoxPreference cbUseKeyboardControlForSurvey = (CheckBoxPreference) findPreference("SurveySettings.UseKeyboardControlForSurvey");
		if (cbUseKeyboardControlForSurvey != null) {
			try {
				cbUseKeyboardControlForSurvey.setSingleLineTitle(false);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
			cbUseKeyboardControlForSurvey.setChecked(ss
					.isUseKeyboardForSurvey());
		}
		CheckBoxPreference cbUseVolumeButtonToControlScreenTouch = (CheckBoxPreference) findPreference("SurveySettings.UseVolumeButtonToLockScreenTouch");
		if (cbUseVolumeButtonToControlScreenTouch != null) {
			try {
				cbUseVolumeButtonToControlScreenTouch.setSingleLineTitle(false);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
			cbUseVolumeButtonToControlScreenTouch
					.setChecked(ss.iUseVolumeButtonToLockScreenTouch());
		}

		CheckBoxPreference cbUseVoiceControl = (CheckBoxPreference) findPreference("SurveySettings.UseVoiceCommands");
		if (cbUseVoiceControl != null) {
			// Without voice control in JMTBranches, the setting is forced off in SurveySettings
			// and the checkbox hidden.
			boolean hasVOICECONTROL = JMTBranches.hasVOICECONTROL();

			if (hasVOICECONTROL) {
				try {
					cbUseVoiceControl.setSingleLineTitle(false);
				} catch (Exception ignored) {
					ignored.printStackTrace();
				}
				cbUseVoiceControl.setChecked(ss.isUseVoiceCommands());
			} else {
				ss.setUseVoiceCommands(false);
				cbUseVoiceControl.setVisible(false);
			}
		}

		ListPreference referenceFrameListPreference = (ListPreference) findPreference("SurveySettings.ReferenceFrame");
		if (referenceFrameListPreference != null) {
			// The formatter's frame selects the entry; no frame, or one not in the list, selects
			// the first.
			int index = 0;
			CSGUID referenceFrame = cwsFormatter.getReferenceFrame();
			if (referenceFrame != null)
				index = referenceFrameListPreference.findIndexOfValue(referenceFrame
						.toString());
			if (index < 0)
				index = 0;
			referenceFrameListPreference.setValueIndex(index);
		}

		CSGUID RTCM3csid = cwsFormatter.getRTCM3CSID();
		ListPreference lpRTCM3CS = (ListPreference) findPreference("SurveySettings.RTCM3CoordinateSystem");
		if (lpRTCM3CS != null) {
			// The RTCM3 list is rebuilt from the user's favorite coordinate systems, names as
			// labels and CSGUID strings as values. The entry equal to the formatter's RTCM3 id is
			// selected; with none equal the selection is left as is. The list is then stored for
			// updateCSPreference.
			int index = -1;

			CSFavorites csfavorites = CSFavorites.getInstance();
			ArrayList<CS> arrayList = csfavorites.getUserCSList();

			String []strings = new String[arrayList.size()];
			String []csIds = new String[arrayList.size()];
			for (int i = 0; i < arrayList.size(); i++) {
				CSGUID csguid = arrayList.get(i).csid;
				strings[i] = arrayList.get(i).name;
				csIds[i] = csguid.toString();
				if (RTCM3csid != null && RTCM3csid.equals(csguid)) {
					index = i;
				}
			}

			lpRTCM3CS.setEntries(strings);
			lpRTCM3CS.setEntryValues(csIds);

			if (index >= 0) {
				lpRTCM3CS.setValueIndex(index);
			}

			_rtcm3csPreference = lpRTCM3CS;
		}

		// Runs after the RTCM3 list is stored, because updateCSPreference may need to add it back.
		updateCSPreference();

		ListPreference lpAntennaId = (ListPreference) findPreference("SurveySettings.AntennaId");
		if (lpAntennaId != null) {
			// Antenna ids and names come from SurveySettings in matching order, and the stored
			// antenna is selected again in the new list.
			String []antennas = SurveySettings.antennaIDs();
			lpAntennaId.setEntries(SurveySettings.antennaNames());
			lpAntennaId.setEntryValues(antennas);

			int priorPosition = ss.getAntennaIDPosition(false);

			if (priorPosition >= 0
					&& priorPosition < lpAntennaId.getEntryValues().length) {
				lpAntennaId.setValueIndex(priorPosition);
			}
		}

		// Summaries come last so they show the values set above.
		setSummaryForPreferences();
	}

	/**
	 * Walks every key stored in the default SharedPreferences and sets the summary of the matching
	 * control; keys whose control is detached or absent are skipped. Lists show their selected
	 * label, text fields their text and coordinate pickers three lines, one per coordinate; other
	 * preference types keep their summary. Returns without work when the fragment is detached.
	 */
	@Override
	public void setSummaryForPreferences() {
		if (getActivity() == null)
			return;
		
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getBaseContext());
		if (sharedPrefs == null)
			return;

		Map<String, ?> all = sharedPrefs.getAll();
		Set<String> keys = all.keySet();

		for (String s : keys) {
			Preference pref = findPreference(s);

			if (pref == null)
				continue;

			if (pref instanceof PreferenceCategory) {
				PreferenceCategory pc = (PreferenceCategory) pref;
			}

			CharSequence summary;
			if (pref instanceof ListPreference) {
				ListPreference lp = (ListPreference) pref;
				summary = lp.getEntry();
			} else if (pref instanceof EditTextPreference) {
				// Every EditTextPreference on this screen must be a JavadEditTextPreference for
				// this cast to hold.
				JavadEditTextPreference etp = (JavadEditTextPreference) pref;
				summary = etp.getText();
			} else if (pref instanceof CoordinatePickerPreference) {
				CoordinatePickerPreference cpp = (CoordinatePickerPreference) pref;
				String N = "", E = "", H = "";
				String[] sN = cpp.getPosition();
				N = sN[0];
				E = sN[1];
				H = sN[2];
				ConvertAndFormat cwsFormatter = ConvertAndFormat.getInstance();
				String[] longCWSNames = cwsFormatter
						.getCWSLongCoordinateNames();

				// Each line pairs a long coordinate name with its value, separated by a tab and a
				// colon.
				summary = String.format("%s\t : %s\n%s\t : %s\n%s\t : %s",
						longCWSNames[0], N, longCWSNames[1], E,
						longCWSNames[2], H);
			} else { // other preference types keep their summary
				continue;
			}

			pref.setSummary(summary);
		}
	}

	/**
	 * Applies verify mode to dependent controls. With verify on, its summary is filled from the
	 * description resource with epochs per group, group count and tolerance, the occupation list
	 * is disabled, and SurveySettings gets the first epoch type. With it off, the summary is
	 * cleared, both lists are enabled and the occupation list reselects the stored RTK position.
	 */
	public void setVerifySettingsAndItsDependencities() {
		SurveySettings ss = SurveySettings.getInstance();
		CheckBoxPreference cbVerifyMode = (CheckBoxPreference) findPreference("SurveySettings.VerifyMode");
		ListPreference occupationTime = (ListPreference) findPreference("SurveySettings.OccupationTimeRTK");
		ListPreference lpUseEpochs = (ListPreference) findPreference("SurveySettings.UseEpochs");

		if (ss._verifyMode) {
			if (getActivity() != null) {
				ConvertAndFormat cwsFormatter = ConvertAndFormat.getInstance();

				String appDescription = getActivity().getString(
						R.string.verify_description);
				String verifyCompDescription = String.format(Locale.US,
						appDescription, ss._verifyNumberOfEpochsInGroup,
						ss._verifyNumberOfGroups,
						cwsFormatter.heightToStringWithUnits(ss._verifyTolerance));
				cbVerifyMode.setSummary(verifyCompDescription);
			}
			occupationTime.setEnabled(false);
			occupationTime.setSummary(__("Value replaced with Verify settings"));
			// Once setSettingsToXmlValues2 has detached UseEpochs, findPreference returns null and
			// SurveySettings is set to position 0 directly, the same first entry.
			if (lpUseEpochs != null) {
				lpUseEpochs.setValueIndex(0);
				ss.setUseEpochByPosition(lpUseEpochs.findIndexOfValue(lpUseEpochs.getValue()));

				lpUseEpochs.setEnabled(false);
			} else {
				ss.setUseEpochByPosition(0);
			}
		} else {
			cbVerifyMode.setSummary("");
			occupationTime.setEnabled(true);
			if (lpUseEpochs != null)
				lpUseEpochs.setEnabled(true);

			int position = ss.getOccupationTimePositionRTK();
			if (position >= 0 && position < occupationTime.getEntryValues().length) {
				occupationTime.setValueIndex(position);
			}
		}

	}
	
	/**
	 * Shows a dialog with an EditText prefilled with defaultValue and the cursor at its end. OK
	 * passes the trimmed text to listener; true cancels the dialog, false shows an error toast if
	 * the fragment is still attached. The call returns at once, and the result arrives later
	 * through the listener.
	 */
	public void showEditTextDialog(String defaultValue, String message, int inputType,
			final HandleValueListener listener) {
			
		// Show dialog 
		AlertDialog.Builder setTextDialog = new AlertDialog.Builder(getActivity());
		// Set the dialog message
		setTextDialog.setMessage(message);

		final EditText input = new EditText(getActivity());
		input.setText(defaultValue);
		if (defaultValue != null)
			input.setSelection(defaultValue.length());

		input.setInputType(inputType);
		// IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to its full-screen extract
		// editor.
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		setTextDialog.setView(input);

		setTextDialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						if (listener.handleInputValue(input.getText()
								.toString().trim())) {
							dialog.cancel();
						} else {
							if (getActivity() != null)
								showToast(
										R.string.error_value_text);
						}
					}
				});

		setTextDialog.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Cancel dialog box
						dialog.cancel();
					}
				});

		setTextDialog.show();
	}
	
	/**
	 * Shows or hides the two offset controls from SurveySettings, not from the controls: slant
	 * removes the checkbox, vertical adds the stored one back if missing. The offset field appears
	 * only for vertical height with the offset in use. Searching the Antenna category directly
	 * tells whether each control is attached.
	 */
	public void updateAntennaVerticalOffsetControls() {
		PreferenceCategory pcAntenna = (PreferenceCategory) findPreference("SurveySettings.Antenna");

		ListPreference lpAntennaId = (ListPreference) findPreference("SurveySettings.AntennaId");

		Preference cbAntennaUseVerticalOffset = pcAntenna
				.findPreference("SurveySettings.AntennaUseVerticalHeightOffset");
		Preference jetpVerticalOffset = pcAntenna
				.findPreference("SurveySettings.AntennaVerticalHeightOffset");

		SurveySettings currentSettings = SurveySettings.getInstance();

		if (currentSettings
				.getAntennaHeightType(false)
				.equals(SurveySettings.AntennaHeightType.SLANT)) {
			if (cbAntennaUseVerticalOffset != null)
				pcAntenna.removePreference(cbAntennaUseVerticalOffset);
		} else {
			if (cbAntennaUseVerticalOffset == null)
				// we can restore //
				pcAntenna.addPreference(_useVerticalOffsetPreference);
		}

		if (currentSettings
				.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT
				|| !currentSettings
						.getAntenaUseVerticalHeightOffset(false)) {
			if (jetpVerticalOffset != null)
				pcAntenna.removePreference(jetpVerticalOffset);
		} else {
			if (jetpVerticalOffset == null
					&& _verticalOffsetPreference != null) {
				pcAntenna.addPreference(_verticalOffsetPreference);

				// set correct value
				if (_verticalOffsetPreference != null
						&& _verticalOffsetPreference instanceof JavadEditTextPreference) {
					JavadEditTextPreference jetp = (JavadEditTextPreference) _verticalOffsetPreference;

					// On re-adding, the field is refilled from AntennaDB for the antenna currently
					// chosen in the list, in display units with three decimals.
					String antennaID = currentSettings
							.antennaIdByPosition(lpAntennaId
									.findIndexOfValue(lpAntennaId
											.getValue()));
					AntennaDB antennaDB = AntennaDB.getInstance();
					AntennaParameters param = antennaDB
							.getParametersForAntenna(antennaID);
					ConvertAndFormat cwsFormatter = ConvertAndFormat.getInstance();
					DecimalFormat format = new DecimalFormat("#0.000");
					jetp.setText(format.format(cwsFormatter
							.ToMeasureUnits(param.verticalOffset)));
				}
			}
		}
	}
	
	/**
	 * Keeps the RTCM3 coordinate system list in the Advanced category only while the reference
	 * frame value is RTCM3, re-adding the object stored by setSettingsToXmlValues2.
	 */
	public void updateCSPreference() {
		ListPreference lpReferenceFrame = (ListPreference) findPreference("SurveySettings.ReferenceFrame");

		if (lpReferenceFrame != null) {
			String referenceFrame = lpReferenceFrame.getValue();

			PreferenceCategory pcAdvanced = (PreferenceCategory) findPreference("SurveySettings.Advanced");

			if (referenceFrame != null && referenceFrame.equals("RTCM3")) {
				Preference lpRTCM3CS = (Preference) pcAdvanced
						.findPreference("SurveySettings.RTCM3CoordinateSystem");
				if (lpRTCM3CS == null) {
					pcAdvanced.addPreference(_rtcm3csPreference);
				}
			} else {
				Preference lpRTCM3CS = (Preference) pcAdvanced
						.findPreference("SurveySettings.RTCM3CoordinateSystem");
				if (lpRTCM3CS != null)
					pcAdvanced.removePreference(lpRTCM3CS);
			}
		}
	}
	
	/**
	 * Syncs the compass, levels and lift-and-tilt controls with what the hardware offers:
	 * gyroscope support from five receiver models, controller inclination from JMTBranches. With
	 * either present, unsupported sources are switched off in SurveySettings and the checkboxes
	 * follow; with neither, the whole category is removed and every related setting cleared.
	 * Saving needs isUpdateSS and an attached fragment; in the sensor branch only the
	 * lift-and-tilt reset sets it.
	 */
	public void updateCompassAndLevels() {
		SurveySettings ss = SurveySettings.getInstance();
		ReceiverModel rm = ReceiverModel.getInstance();

		PreferenceCategory pcCompassAndLevels = (PreferenceCategory) findPreference("SurveySettings.CompassAndLevels");
		boolean isUpdateSS = false;

		boolean isTriumph1M = rm.isTriumph1M();
		boolean isTriumph2 = rm.isTriumph2();
		boolean isTriumph3 = rm.isTriumph3();
		boolean isTriumph3NR = rm.isTriumph3NR();
		boolean isTriumph1MPlus = rm.isTriumph1MPlus();
		
		boolean hasGyroscope = (isTriumph1M || isTriumph2 || isTriumph3 || isTriumph3NR || isTriumph1MPlus);

		if (JMTBranches.hasInclinationInController() || hasGyroscope) {
			if (pcCompassAndLevels != null) {
				boolean isUseCompassAndLevelsFromReceiver = ss.isUseCompassAndLevelsFromReceiver();
				boolean isUseCompassAndLevelsFromController = ss.isUseCompassAndLevelsFromController();

				// Calibration flags come from the snapshot and count as not OK when it is null.
				boolean compassEnabled = (_ss != null && _ss.isCompassOK);
				boolean levelsEnabled  = (_ss != null && _ss.isLevelsOK);
				boolean gyroscopeEnabled  = (_ss != null && _ss.isGyroscopeOK);

				if (!hasGyroscope) {
					ss.setUseCompassAndLevelsFromReceiver(false);
				}
				CheckBoxPreference cbpCompassAndLevelsFromReceiver = (CheckBoxPreference) findPreference("SurveySettings.CompassAndLevelsFromReceiver");
				if (cbpCompassAndLevelsFromReceiver != null) {
					cbpCompassAndLevelsFromReceiver.setEnabled(hasGyroscope);
					cbpCompassAndLevelsFromReceiver.setVisible(hasGyroscope);
					cbpCompassAndLevelsFromReceiver
							.setChecked(isUseCompassAndLevelsFromReceiver);
				}

				if (!JMTBranches.hasInclinationInController()) {
					ss.setUseCompassAndLevelsFromController(false);
				}
				CheckBoxPreference cbpCompassAndLevelsFromController = (CheckBoxPreference) findPreference("SurveySettings.CompassAndLevelsFromController");
				if (cbpCompassAndLevelsFromController != null) {
					cbpCompassAndLevelsFromController.setEnabled(JMTBranches.hasInclinationInController());
					cbpCompassAndLevelsFromController.setVisible(JMTBranches.hasInclinationInController());
					cbpCompassAndLevelsFromController.setChecked(isUseCompassAndLevelsFromController);
				}

				CheckBoxPreference cbCorrectByLevels = (CheckBoxPreference) findPreference("SurveySettings.CorrectByCompassAndLevels");
				if (cbCorrectByLevels != null) {
					boolean correctByCompassAndLevels = ss.getDoPositionCorrectionByLevels();

					cbCorrectByLevels.setChecked(correctByCompassAndLevels);
					// Correction is usable only while at least one sensor source is on.
					cbCorrectByLevels.setEnabled(isUseCompassAndLevelsFromReceiver || isUseCompassAndLevelsFromController);
				}

				// Lift-and-tilt is dropped when neither sensor source exists, and is enabled under
				// the same source condition as correction.
				if (ss._isLiftAndTiltMode && !hasGyroscope &&
						!JMTBranches.hasInclinationInController()) {
					ss._isLiftAndTiltMode = false;
					isUpdateSS = true;
				}

				CheckBoxPreference cbpLiftAndTiltMode = (CheckBoxPreference) findPreference("SurveySettings.LiftAndTiltMode");
				if (cbpLiftAndTiltMode != null) {
					cbpLiftAndTiltMode.setChecked(ss._isLiftAndTiltMode);
					boolean isLiftAndTiltModeAvailable =
						(isUseCompassAndLevelsFromReceiver || isUseCompassAndLevelsFromController);

					cbpLiftAndTiltMode.setEnabled(isLiftAndTiltModeAvailable);
				}

				// place calibration summary here
				String calibrationString = "";
				// Summary order: all three OK gives the OK text, worded for compass and gyroscope
				// on one receiver model; compass and levels both failing gives one combined
				// message; otherwise the first failing of compass, levels, gyroscope is named. For
				// example, compass and levels OK with the gyroscope not OK yields the gyroscope
				// calibration text.
				if (compassEnabled && levelsEnabled && gyroscopeEnabled) {
					calibrationString = getString(
									isTriumph3 ? R.string.compass_and_gyroscope
											: R.string.compass_and_levels)
									+ " "
									+ getString(R.string.are_ok);
				} else if (!compassEnabled && !levelsEnabled) {
					calibrationString = getString(R.string.compass_and_levels)
							+ " "
							+ getString(R.string.calibration_required);
				} else if (!compassEnabled) {
					calibrationString = getString(R.string.compass)
							+ " "
							+ getString(R.string.calibration_required);
				} else if (!levelsEnabled) {
					calibrationString = getString(R.string.levels)
							+ " "
							+ getString(R.string.calibration_required);
				} else if (!gyroscopeEnabled) {
					calibrationString = getString(R.string.gyroscope)
							+ " "
							+ getString(R.string.calibration_required);
				}
				ButtonPreference btnCalibrateCompassAndLevels = (ButtonPreference) findPreference("SurveySettings.CalibrateCompassAndLevels");

				btnCalibrateCompassAndLevels.setSummary(calibrationString);
				btnCalibrateCompassAndLevels
						.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								FragmentActivity activity = getActivity();
								Intent intent = new Intent(activity,
										CalibrationRTKActivity.class);
								startActivity(intent);
								return false;
							}
						});
			}
		} else { // noninclination receivers
			if (pcCompassAndLevels != null) {
				PreferenceScreen ps = (PreferenceScreen) findPreference("preferenceScreen");
				ps.removePreference(pcCompassAndLevels);
			}

			if (ss.isUseCompassAndLevelsFromReceiver()) {
				ss.setUseCompassAndLevelsFromReceiver(false);
				isUpdateSS = true;
			}
			
			if (ss.isUseCompassAndLevelsFromController()) {
				ss.setUseCompassAndLevelsFromController(false);
				isUpdateSS = true;
			}

			if (ss.getDoPositionCorrectionByLevels()) {
				ss.setDoPositionCorrectionByLevels(false);
				isUpdateSS = true;
			}

			if (ss.isRejectEpochsByLevel()) {
				ss.setRejectEpochsByLevels(false);
				isUpdateSS = true;
			}

			if (ss._isLiftAndTiltMode) {
				ss._isLiftAndTiltMode = false;
				isUpdateSS = true;
			}
		}

		if (isUpdateSS && getActivity() != null)
			ss.saveSettings(getActivity());
	}
	
	/**
	 * Enables correction and lift-and-tilt when either sensor checkbox is on. With both off it
	 * clears _isShowCompassLevelsCompensateScreen before unchecking correction, so the resulting
	 * change event does not open the compensation screen; it also clears correction and level
	 * rejection in SurveySettings and unchecks lift-and-tilt, deactivating it in SurveyModel.
	 */
	public void updateCompassAndLevelsControls() {
		SurveySettings ss = SurveySettings.getInstance();

		CheckBoxPreference cbpCompassAndLevelsFromReceiver2 = (CheckBoxPreference) findPreference("SurveySettings.CompassAndLevelsFromReceiver");
		boolean isUseCompassAndLevelsFromReceiver = cbpCompassAndLevelsFromReceiver2
				.isChecked();

		CheckBoxPreference cbpCompassAndLevelsFromController2 = (CheckBoxPreference) findPreference("SurveySettings.CompassAndLevelsFromController");
		boolean isUseCompassAndLevelsFromController = cbpCompassAndLevelsFromController2.isChecked();

		boolean shouldDisableAndRemoveCorrectByCompassLevelsOptions =
				(!isUseCompassAndLevelsFromReceiver) && (!isUseCompassAndLevelsFromController);
		if (!shouldDisableAndRemoveCorrectByCompassLevelsOptions) {
			CheckBoxPreference cbCorrectByLevels2 = (CheckBoxPreference) findPreference("SurveySettings.CorrectByCompassAndLevels");
			cbCorrectByLevels2.setEnabled(true);

			CheckBoxPreference cbAcceptEpochByLevels2 = (CheckBoxPreference) findPreference("SurveySettings.LiftAndTiltMode");
			cbAcceptEpochByLevels2.setEnabled(true);
		} else {
			_isShowCompassLevelsCompensateScreen = false;
			
			CheckBoxPreference cbCorrectByLevels2 = (CheckBoxPreference) findPreference("SurveySettings.CorrectByCompassAndLevels");
			cbCorrectByLevels2.setChecked(false);
			cbCorrectByLevels2.setEnabled(false);
			ss.setDoPositionCorrectionByLevels(false);
			ss.setRejectEpochsByLevels(false);

			CheckBoxPreference cbAcceptEpochByLevels2 = (CheckBoxPreference) findPreference("SurveySettings.LiftAndTiltMode");
			cbAcceptEpochByLevels2.setChecked(false);
			cbAcceptEpochByLevels2.setEnabled(false);
			// Read back from the control just unchecked, so it is false.
			ss._isLiftAndTiltMode = cbAcceptEpochByLevels2.isChecked();
			SurveyModel.getInstance().setLiftAndTiltActivation(false);
		}
	}
	
	/**
	 * Shows sounds on or off and the scheme name in the sounds item's summary; an index outside
	 * the scheme array gives no name. Returns early when detached. A click opens sound settings
	 * without a request code.
	 */
	public void updateSounds() {
		final Context context = getActivity();
		
		if (context == null) {
			return;
		}
		
		ButtonPreference bpSounds = (ButtonPreference) findPreference("SurveySettings.SoundsButton");
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (sharedPrefs == null)
			return;
	
		// Sounds count as off when the key is missing.
		boolean soundsOn = sharedPrefs.getBoolean("General.SoundsOn", false);
		
		if (bpSounds != null) {
			String status = getString(soundsOn ? R.string.sounds_on : R.string.sounds_off);  
			Resources res = context.getResources();
			String[] schemes = res.getStringArray(R.array.sound_schemes);
			int schemeId = JavadRingtoneManager.getInstance().getSchemeIndex();
			String schemeName = (schemeId >= 0 && schemeId < schemes.length ? schemes[schemeId] : "");
			status += " " + __("Scheme") + ": " + schemeName;
			
			bpSounds.setSummary(status);
			bpSounds.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					final FragmentActivity activity = getActivity();
					if (activity != null) {
						Intent intent = new Intent(activity, SoundSettingsActivity.class);
						startActivity(intent);
					}
					
					return false;
				}
			} );
		}
	}
}
