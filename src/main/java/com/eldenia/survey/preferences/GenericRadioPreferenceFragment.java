/*
 * Edits one generic-radio correction-source configuration held in a ServerSettings object taken
 * from CorrectionSources. On first creation it fills in missing radio parameters and a generated
 * name, then shows the configuration in the controls. While resumed, each changed control is
 * mapped by list index onto that object, which is then registered with CorrectionSources and
 * saved, except for renames, which manage the .ini file themselves. Two click actions use the
 * receiver. One reads modem parameters on a background thread and repaints the controls on the UI
 * thread behind a progress dialog. The other writes the parameters and reports success. Both first
 * call saveConnectedTo, which sets the port string _port that the receiver calls use.
 */
package com.eldenia.survey.preferences;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.communication.GenericRadioParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.ntripclient.ServerSettings.EProtocol;
import com.eldenia.survey.ntripclient.ServerSettings.ERadioConnectedTo;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class GenericRadioPreferenceFragment extends JavadPreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The dialog exists only while a receiver read is in progress; null means none is showing.
     */
    public ProgressDialog _progressDialog = null;
    /**
     * Created on the UI thread just before the worker thread starts, so the runnables it posts
     * repaint controls on that thread.
     */
    public Handler _h;
    /**
     * Name the configuration was loaded with. It is empty when a name had to be generated, so the
     * first rename then deletes no old file.
     */
    public String _initial_server_name;
    /**
     * Receiver port path derived from the "connected to" choice. It is only set by the list
     * listener and by saveConnectedTo.
     */
    public String _port;
    public ServerSettings _server;
    /**
     * Passed to every CorrectionSources.getInstance call, so it must be set before onCreate.
     */
    public boolean _isRover = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.rtk_base_generic_radio);
        getActivity().setTitle(R.string.generic_radio);

        // A restored fragment returns before the configuration is loaded and before the click
        // listeners are attached.
        if (savedInstanceState != null) return;

        CorrectionSources corrections = CorrectionSources.getInstance(_isRover, false);
        _server = corrections.getSelectedCorrectionSource();

        // A source without radio parameters is turned into a generic-radio source. An existing one
        // keeps its parameters and protocol untouched.
        if (_server._generic_radio == null) {
            _server._generic_radio = new GenericRadioParameters();
            _server._protocol = EProtocol.PROTOCOL_GENERIC_RADIO;
        }

        if (_server._name == null) {
            _server._name = corrections.generateConfigurationName("My Generic Radio");
            _initial_server_name = "";
        } else
            _initial_server_name = _server._name;

        ListPreference connectedTo = (ListPreference) findPreference("GenericRadio.connRadioPreference");
        // The list entries are filled first, then the stored connection is selected among them.
        RTKBaseSettingsFragment.updateListOfConnectedToItems(connectedTo);
        RTKBaseSettingsFragment.setConnectedToRadio(connectedTo, _server._base_radio_connected_to);

        updateSettingsFragment();
        setSummaryForPreferences();

        findPreference("GenericRadio.ReceiverSettings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                updateModemSettingsFromReceiver();
                // Returning false lets the preference's default click handling continue.
                return false;
            }
        });

        findPreference("GenericRadio.Check").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                checkInputSettings();
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getPreferenceScreen() == null || getPreferenceScreen().getSharedPreferences() == null)
            return;
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if ((getPreferenceScreen() == null) || (getPreferenceScreen().getSharedPreferences() == null))
            return;
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Cleared only by the rename branch, which already saves when it needs to.
        boolean update_file = true;

        if (key.equals("GenericRadio.Name")) {
            JavadEditTextPreference pref = (JavadEditTextPreference) findPreference(key);

            String new_name = pref.getText();
            CorrectionSources corrections = CorrectionSources.getInstance(_isRover, false);
            // The rename path runs only when there was an earlier name that differs from the new
            // one ignoring case. If the new name is already taken, it shows a toast and returns
            // without saving and without refreshing summaries.
            if (_initial_server_name != null && _initial_server_name.length() > 0 && !_initial_server_name.equalsIgnoreCase(new_name)) {
                if (corrections.isConfigurationNameExist(new_name)) {
                    String msg = String.format(__("Settings '%s' already exists!"), _server._name);
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    return;
                }
                // The old "<name>.ini" file in the correction-sources folder is removed before the
                // settings are saved under the new name, so that name's file does not remain.
                File cfg = new File(FileFunctions.getCorrectionSourcesFolder(), _initial_server_name + ".ini");
                if (cfg.exists()) cfg.delete();
                _server._name = new_name;
                _initial_server_name = new_name;
                _server.saveToFile();
            }
            // The new name is also kept on the first naming, but the flag below means nothing is
            // saved by this branch.
            _server._name = new_name;

            _server._protocol = EProtocol.PROTOCOL_GENERIC_RADIO;
            update_file = false;
        } else if (key.equals("GenericRadio.connRadioPreference")) {
            ListPreference pref = (ListPreference) findPreference(key);
            // Index 0 maps to Bluetooth B on "dev/blt/b", 1 to serial B on "dev/ser/b", and 2 to
            // internal on "dev/ser/c". An index of -1 leaves both the connection and _port
            // unchanged.
            switch (pref.findIndexOfValue(pref.getValue())) {
                case 1:
                    _server._base_radio_connected_to = ERadioConnectedTo.SERIAL_B;
                    _port = "dev/ser/b";
                    break;
                case 2:
                    _server._base_radio_connected_to = ERadioConnectedTo.INTERNAL;
                    _port = "dev/ser/c";
                    break;
                case 0:
                    _server._base_radio_connected_to = ERadioConnectedTo.BLUETOOTH_B;
                    _port = "dev/blt/b";
                    break;
            }
        } else if (key.equals("GenericRadio.BaudRate")) {
            ListPreference pref = (ListPreference) findPreference(key);
            // Index 0 stores -1; indexes 1 to 5 store rates from 115200 down to 9600.
            // updateSettingsFragment uses the reverse mapping.
            switch (pref.findIndexOfValue(pref.getValue())) {
                case 0:
                    _server._generic_radio.baudRate = -1;
                    break;
                case 1:
                    _server._generic_radio.baudRate = 115200;
                    break;
                case 2:
                    _server._generic_radio.baudRate = 57600;
                    break;
                case 3:
                    _server._generic_radio.baudRate = 38400;
                    break;
                case 4:
                    _server._generic_radio.baudRate = 19200;
                    break;
                case 5:
                    _server._generic_radio.baudRate = 9600;
                    break;
            }
        } else if (key.equals("GenericRadio.CorrectionType")) {
            ListPreference pref = (ListPreference) findPreference(key);
            int ix = pref.findIndexOfValue(pref.getValue());
            // The index becomes a correction string; getCorrectionPosition turns it back into an
            // index when the controls are repainted.
            _server._correction_type = RTKBaseParameters.getCorrectionString(ix);
        } else if (key.equals("GenericRadio.CorrectionPeriod")) {
            ListPreference pref = (ListPreference) findPreference(key);
            int ix = pref.findIndexOfValue(pref.getValue());
            int entries_count = pref.getEntries().length;
            double corrections_period = 1;
            // Two list layouts are supported. With more than three entries, indexes 0 to 4 mean 1,
            // 0.5, 0.2, 2 and 5 seconds; otherwise 0 to 2 mean 1, 2 and 5. For example, index 2
            // gives 0.2 s in the long list but 5 s in the short one. An unmatched index stays at 1
            // s.
            if (entries_count > 3)
                switch (ix) {
                    case 1:
                        corrections_period = 0.5;
                        break;
                    case 2:
                        corrections_period = 0.2;
                        break;
                    case 3:
                        corrections_period = 2;
                        break;
                    case 4:
                        corrections_period = 5;
                        break;
                }
            else
                switch (ix) {
                    case 1:
                        corrections_period = 2;
                        break;
                    case 2:
                        corrections_period = 5;
                        break;
                }

            _server._correction_period = corrections_period;

        }

        // Each non-rename change is registered with the shared CorrectionSources instance and
        // written to file straight away.
        if (update_file) {
            CorrectionSources corrections = CorrectionSources.getInstance(_isRover, false);
            corrections.updateServerSettingsFor(_server);
            _server.saveToFile();
        }
        setSummaryForPreferences();
    }

    public void saveConnectedTo() {
        ListPreference connectedTo = (ListPreference) findPreference("GenericRadio.connRadioPreference");
        // A null value keeps index 0. A value missing from the list gives -1, which falls to
        // default. Both cases pick Bluetooth B.
        int index = 0;
        if (connectedTo.getValue() != null) {
            index = connectedTo.findIndexOfValue(connectedTo.getValue());
        }
        switch (index) {
            case 2:
                _server._base_radio_connected_to = ERadioConnectedTo.INTERNAL;
                _port = "dev/ser/c";
                break;
            case 1:
                _server._base_radio_connected_to = ERadioConnectedTo.SERIAL_B;
                _port = "dev/ser/b";
                break;
            case 0:
            default:
                _server._base_radio_connected_to = ERadioConnectedTo.BLUETOOTH_B;
                _port = "dev/blt/b";
                break;
        }
    }

    @Override
    public void setSummaryForPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());

        Map<String, ?> preferencesMap = sharedPreferences.getAll();
        Set<String> preferencesKey = preferencesMap.keySet();

        for (String prefsKey : preferencesKey) {
            Preference prefs = findPreference(prefsKey);
            CharSequence summary;

            if (prefs == null) continue;

            if (prefs instanceof ListPreference)
                summary = ((ListPreference) prefs).getEntry();
            else if (prefs instanceof EditTextPreference)
                summary = ((JavadEditTextPreference) prefs).getText();
            else if (prefs instanceof CoordinatePickerPreference) {
                String[] pos = ((CoordinatePickerPreference) prefs).getPosition();
                String[] coordinate_names = ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
                summary = String.format("%s\t : %s\n%s\t : %s\n%s\t : %s",
                        coordinate_names[0], pos[0], coordinate_names[1], pos[1], coordinate_names[2], pos[2]);
            } else continue;

            prefs.setSummary(summary);
        }
    }

    //Read Modem Settings From Receiver
    public void updateModemSettingsFromReceiver() {
        // The dialog is shown and _port is set on the UI thread before the worker thread reads
        // _port.
        showUpdateProgress();
        saveConnectedTo();
        _h = new Handler();
        new Thread(new Runnable() {
            public void run() {
                ReceiverModel rec_model = ReceiverModel.getInstance();
                // Blocking receiver call off the UI thread. If it returns null,
                // updateSettingsFragment returns at its null check and only the dialog is closed.
                _server._generic_radio = rec_model.getGenericModemParameters(_port);
                if (_h != null) {
                    _h.post(new Runnable() {
                        public void run() {
                            updateSettingsFragment();
                            closeProgressDialog();
                        }
                    });
                }
            }
        }).start();
    }

    public final void showUpdateProgress() {
        // A second call while a dialog is showing does nothing. No dialog is created when the
        // activity is gone or finishing, so closeProgressDialog then has nothing to dismiss.
        if (_progressDialog == null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                _progressDialog = new ProgressDialog(getActivity());
                _progressDialog.setCancelable(false);
                _progressDialog.setCanceledOnTouchOutside(false);
                _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                _progressDialog.setMessage(__("Reading setting..."));
                _progressDialog.show();
            }
        }
    }

    public void closeProgressDialog() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            // Reset to null so the next read creates a fresh dialog.
            _progressDialog = null;
        }
    }

    //show _server current settings
    public final void updateSettingsFragment() {
        // Without a configuration or radio parameters the controls are left as they are.
        if (_server == null || _server._generic_radio == null) {
            return;
        }
        CorrectionSources corrections = CorrectionSources.getInstance(_isRover, false);
        // A missing name or the placeholder name for a new generic radio is replaced with a
        // generated unique name.
        if (_server._name == null || _server._name.equals(corrections.NEW_GENERIC_RADIO_STYLENAME())) {
            _server._name = corrections.generateConfigurationName("My Generic Radio");
        }
        JavadEditTextPreference name = (JavadEditTextPreference) findPreference("GenericRadio.Name");
        name.setText(_server._name);

        int index = 0;
        ListPreference baud_rate_pref = (ListPreference) findPreference("GenericRadio.BaudRate");
        // Reverse of the listener's baud mapping, for example 38400 gives index 3. Any rate not
        // listed, including -1, shows index 0.
        switch (_server._generic_radio.baudRate) {
            case 9600:
                index = 5;
                break;
            case 19200:
                index = 4;
                break;
            case 38400:
                index = 3;
                break;
            case 57600:
                index = 2;
                break;
            case 115200:
                index = 1;
                break;
            case -1:
            default:
                index = 0;
                break;
        }

        // The index is applied only if the list from XML has that many values.
        if (index >= 0 && index < baud_rate_pref.getEntryValues().length)
            baud_rate_pref.setValueIndex(index);

        // A null correction type is treated as empty before its position is looked up.
        if (_server._correction_type == null)
            _server._correction_type = "";

        ListPreference correction_type = (ListPreference) findPreference("GenericRadio.CorrectionType");

        index = RTKBaseParameters.getCorrectionPosition(_server._correction_type);
        // When the type has no valid position, the summary is cleared instead of showing a wrong
        // selection.
        if (index >= 0 && index < correction_type.getEntries().length)
            correction_type.setValueIndex(index);
        else
            correction_type.setSummary("");

        ListPreference correction_period_pref = (ListPreference) findPreference("GenericRadio.CorrectionPeriod");

        // The stored period is compared with each list value within 0.0001. For example, 0.5 gives
        // index 1 in the long list, while in the short list 0.5 matches nothing and falls back to
        // 1 s at index 0.
        if (correction_period_pref.getEntryValues().length > 3) {
            index = 0;//default is 1 second
            if (Math.abs(_server._correction_period - 0.5) < 0.0001) index = 1;
            else if (Math.abs(_server._correction_period - 0.2) < 0.0001) index = 2;
            else if (Math.abs(_server._correction_period - 2) < 0.0001) index = 3;
            else if (Math.abs(_server._correction_period - 5) < 0.0001) index = 4;
        } else {
            index = 0;//default is 1 second
            if (Math.abs(_server._correction_period - 2) < 0.0001) index = 1;
            else if (Math.abs(_server._correction_period - 5) < 0.0001) index = 2;
        }

        if (index >= 0 && index < correction_period_pref.getEntries().length)
            correction_period_pref.setValueIndex(index);
    }

    public void checkInputSettings() {
        saveConnectedTo();

        CorrectionSources corrections = CorrectionSources.getInstance(_isRover, false);
        // The configuration is saved before the receiver is contacted. It is registered with
        // CorrectionSources only if the receiver accepts the parameters.
        _server.saveToFile();
        String msg;
        if (!ReceiverModel.getInstance().setGenericModemParameters(_server._generic_radio, _port)) {
            msg = __("Setup failed!");
        } else {
            msg = __("Settings OK");
            corrections.updateServerSettingsFor(_server);
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }
}
