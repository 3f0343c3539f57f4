/*
 * Edits and applies a correction source in which the receiver serves as a base at a fixed IP
 * address, with an inbound TCP port and a TCPO output port, each carrying five correction slots.
 * onCreate picks the selected source from CorrectionSources, or creates one, and loads the
 * preference screen. updateSettingsFragment copies the shared _server object into the fields, and
 * checkAndSetServerFromFragment reads them back with validation. checkInputSettings then saves the
 * source, sends RCVBaseParameters to ReceiverModel and registers the result.
 * updateModemSettingsFromReceiver goes the other way: it reads the receiver on a worker thread and
 * refreshes the screen through a Handler.
 */
package com.eldenia.survey.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.RCVBaseParameters;
import com.eldenia.communication.RCVParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.RCVSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.preferences.JavadEditTextPreference;

import java.io.File;

/**
 * Works on the _server, _isRover and _initial_server_name state it shares with the parent
 * fragment; every key used here starts with "RCVBase.", and several lookups are used without null
 * checks, so the loaded screen must define them.
 */
public class RCVBaseStaticIPPreferenceFragment extends InternetBasePreferenceFragment {

    /**
     * Created on the thread that calls updateModemSettingsFromReceiver; the worker thread posts
     * its screen refresh back through it.
     */
    public Handler _h;

    /**
     * Queries the receiver model for its current addresses, whose return value is not used here,
     * then writes the IP field's current text back into it; it runs after the screen is loaded
     * because findPreference finds nothing before that.
     */
    public void setIP()
    {
        ReceiverModel model = ReceiverModel.getInstance();
        model.getCurrentIPAddresses();
        JavadEditTextPreference pref = (JavadEditTextPreference)findPreference("RCVBase.IPAddress");
        System.out.println("HERE "+pref.getText());
        pref.setText(pref.getText());
    }

    /**
     * Copies the form into _server and returns an empty string on success or the first error text;
     * it stops at the first failure, so fields after that point keep their earlier values in
     * _server.
     */
    @Override
    public String checkAndSetServerFromFragment() {
        String ret = "";
        JavadEditTextPreference nameEditText = (JavadEditTextPreference)findPreference("RCVBase.Name");   // Connection name
        String name = "";
        if (nameEditText != null && nameEditText.getText() != null) {
            name = nameEditText.getText().trim();
        }
        // The duplicate check runs only when the trimmed name differs from the current one, so
        // saving an unchanged source never matches its own entry.
        if (!name.equals(_server._name)) {
            if (CorrectionSources.getInstance(_isRover).isConfigurationNameExist(name)) {
                ret = String.format(__("Source with name '%s' already exists!"), name);
                return ret;
            }
            else _server._name = name;
        }

        // saveConnectedTo reports its own error text, and null or empty means continue.
        ret = saveConnectedTo();
        if (ret != null && ret.length() > 0) return ret;

        JavadEditTextPreference addrEditText = (JavadEditTextPreference)findPreference("RCVBase.IPAddress");   // IP Address
        String addr = "";
        if (addrEditText != null && addrEditText.getText() != null) {
            addr = addrEditText.getText();
        }
        if (addr == null) addr = "";
        _server._rcvbase._address = addr.trim();

        CheckBoxPreference tcpCheckBox = (CheckBoxPreference)findPreference("RCVBase.TCPCheck");
        _server._rcvbase._tcp_on = tcpCheckBox.isChecked();
        if (_server._rcvbase._tcp_on) {
            JavadEditTextPreference rcvbaseTCPPortEditText = (JavadEditTextPreference)findPreference("RCVBase.TCPPort");     // TCP Port
            String rcvbase_tcp_port = "";
            if (rcvbaseTCPPortEditText != null && rcvbaseTCPPortEditText.getText() != null)
                rcvbase_tcp_port = rcvbaseTCPPortEditText.getText().trim();
            // The value stays -1 when parsing fails, so "", "abc" and "0" all fail the port > 0
            // test and return the error, while "3000" is stored.
            int port = -1;
            try {
                port = Integer.parseInt(rcvbase_tcp_port);
            }
            catch (NumberFormatException ex){
            }
            if (port > 0) {
                _server._rcvbase._tcp_port = port;
            } else {
                ret = __("Wrong TPC IP Port!");
                return ret;
            }

            JavadEditTextPreference rcvbaseTCPPasswordEditText = (JavadEditTextPreference)findPreference("RCVBase.TCP_Password");     // TCP Password
            String rcvbase_tcp_password = "";
            if (rcvbaseTCPPasswordEditText != null && rcvbaseTCPPasswordEditText.getText() != null)
                rcvbase_tcp_password = rcvbaseTCPPasswordEditText.getText();
            _server._rcvbase._tcp_password = rcvbase_tcp_password;

            // Slots A to E map to indexes 0 to 4, so the array in _rcvbase must already hold at
            // least five entries.
            _server._rcvbase._tcp_corrections[0] = getCorrectionPref("RCVBase.Correction_TCP_A", true);
            _server._rcvbase._tcp_corrections[1] = getCorrectionPref("RCVBase.Correction_TCP_B", true);
            _server._rcvbase._tcp_corrections[2] = getCorrectionPref("RCVBase.Correction_TCP_C", true);
            _server._rcvbase._tcp_corrections[3] = getCorrectionPref("RCVBase.Correction_TCP_D", true);
            _server._rcvbase._tcp_corrections[4] = getCorrectionPref("RCVBase.Correction_TCP_E", true);
        }


        CheckBoxPreference tcpoCheckBox = (CheckBoxPreference)findPreference("RCVBase.TCPOCheck");
        _server._rcvbase._tcpo_on = tcpoCheckBox.isChecked();

        if (_server._rcvbase._tcpo_on) {
            JavadEditTextPreference rcvbaseTCPOPortEditText = (JavadEditTextPreference)findPreference("RCVBase.TCPOPort");       // TCPO Port
            String rcvbase_tcpo_port = "";
            if (rcvbaseTCPOPortEditText != null && rcvbaseTCPOPortEditText.getText() != null)
                rcvbase_tcpo_port = rcvbaseTCPOPortEditText.getText().trim();
            // Same rule as the TCP port: an unparseable or non-positive value returns the TCPO
            // error before any TCPO correction is stored.
            int port = -1;
            try {
                port = Integer.parseInt(rcvbase_tcpo_port);
            }
            catch (NumberFormatException ex){
            }
            if (port > 0) {
                _server._rcvbase._tcpo_port = port;
            } else {
                ret = __("Wrong TCPO IP Port!");
                return ret;
            }

            _server._rcvbase._tcpo_corrections[0] = getCorrectionPref("RCVBase.Correction_TCPO_A", true);
            _server._rcvbase._tcpo_corrections[1] = getCorrectionPref("RCVBase.Correction_TCPO_B", true);
            _server._rcvbase._tcpo_corrections[2] = getCorrectionPref("RCVBase.Correction_TCPO_C", true);
            _server._rcvbase._tcpo_corrections[3] = getCorrectionPref("RCVBase.Correction_TCPO_D", true);
            _server._rcvbase._tcpo_corrections[4] = getCorrectionPref("RCVBase.Correction_TCPO_E", true);

            // The period is read from the list only when TCPO is on; with TCPO off it is reset to
            // 1.0.
            _server._correction_period = getCorrectionPeriod("RCVBase.CorrectionPeriod_TCPO_A");
        } else {
            _server._correction_period = 1.0;
        }

        // Only the TCP and TCPO outputs are configured here, so the NTRIP server and nethub flags
        // are cleared before the client part is checked.
        _server._rcvbase._ntripserver_on = _server._rcvbase._nethub_on = false;

        // The client settings are validated last, and their message becomes the result.
        ret =  checkAndSetServerFromFragmentClient();

        return ret;
    }

    /**
     * Runs the full apply sequence: validate, save to file, push to the receiver, check the
     * client, then report one toast.
     */
    @Override
    public void checkInputSettings() {
        String ret = checkAndSetServerFromFragment();

        // An error shows a toast and returns before anything is saved or sent to the receiver.
        if (ret.length() > 0) {
            if (getActivity() != null && getActivity() instanceof JavadActivity) {
                JavadActivity javadActivity = (JavadActivity) getActivity();
                javadActivity.showToastLong(ret);
            }
            return;
        }

        // The source is written to file before the receiver is contacted, so it is kept even when
        // the receiver setup later fails.
        _server.saveToFile();

        boolean clientOK = checkInputSettingsClient();

        boolean ok = true;

        if (_server._protocol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE) {            // RCV is base
            if (_server._rcvbase != null) {
                ReceiverModel model = ReceiverModel.getInstance();
                // The correction arrays are cloned, so later edits to _server do not change the
                // parameters already handed to the model.
                RCVBaseParameters params = new RCVBaseParameters();
                params.ipAddress = _server._rcvbase._address;
                params.tcp_networkPort = "" + _server._rcvbase._tcp_port;
                params.tcp_password = "" + _server._rcvbase._tcp_password;
                params.tcp_corrections = _server._rcvbase._tcp_corrections != null ? _server._rcvbase._tcp_corrections.clone() : null;

                params.tcpo_networkPort = "" + _server._rcvbase._tcpo_port;
                params.tcpo_corrections = _server._rcvbase._tcpo_corrections != null ? _server._rcvbase._tcpo_corrections.clone() : null;

                ok = model.setRCVBaseParameters(params);
            }
        }

        // A receiver failure takes precedence over the client result, and CorrectionSources is
        // updated only when both succeed.
        if (!ok)
            ret = __("Setup failed!");
        else {
            if (clientOK) {
                ret = __("Settings OK");
                CorrectionSources.getInstance(_isRover).updateServerSettingsFor(_server);
            }
            else
                ret = __("Rover Client Setup failed!");
        }

        restoreGNSSBaseControls();

        JavadActivity javadActivity = (JavadActivity) getActivity();
        javadActivity.showToastLong(ret);
    }


    @Override
    public void updateSettingsFragment() {
        // On a base device connected through the controller, the stored address is replaced with
        // the device's Ethernet address before it is shown.
        if (!_isRover)
            if (_server._base_internet_connected_to == ServerSettings.EInternetConnectedTo.CONTROLLER) {
                String ip = EthernetEnumerator.getIpAddress();
                _server._rcvbase._address = ip;
            }

        JavadEditTextPreference nameEditText = (JavadEditTextPreference)findPreference("RCVBase.Name");   // Connection name
        nameEditText.setText(_server._name);

        JavadEditTextPreference addrEditText = (JavadEditTextPreference)findPreference("RCVBase.IPAddress");   // IP Address
        addrEditText.setText(_server._rcvbase._address);

        CheckBoxPreference tcpCheckBox = (CheckBoxPreference)findPreference("RCVBase.TCPCheck");
        if (tcpCheckBox != null)
            tcpCheckBox.setChecked(_server._rcvbase._tcp_on);
        updateTCPControlsEnability(_server._rcvbase._tcp_on);

        JavadEditTextPreference rcvbaseTCPPortEditText = (JavadEditTextPreference)findPreference("RCVBase.TCPPort");     // TCP Port
        if (rcvbaseTCPPortEditText != null)
            rcvbaseTCPPortEditText.setText("" + _server._rcvbase._tcp_port);

        JavadEditTextPreference rcvbaseTCPPasswordEditText = (JavadEditTextPreference)findPreference("RCVBase.TCP_Password");     // TCP Password
        if (rcvbaseTCPPasswordEditText != null)
            rcvbaseTCPPasswordEditText.setText(_server._rcvbase._tcp_password);


        CheckBoxPreference tcpoCheckBox = (CheckBoxPreference)findPreference("RCVBase.TCPOCheck");
        if (tcpoCheckBox != null)
            tcpoCheckBox.setChecked(_server._rcvbase._tcpo_on);
        updateTCPOControlsTitles();
        updateTCPOControlsEnability(_server._rcvbase._tcpo_on);

        JavadEditTextPreference rcvbaseTCPOPortEditText = (JavadEditTextPreference)findPreference("RCVBase.TCPOPort");       // TCPO Port
        if (rcvbaseTCPOPortEditText != null)
            rcvbaseTCPOPortEditText.setText("" + _server._rcvbase._tcpo_port);

        // Both correction arrays are read at indexes 0 to 4, so they must be non-null with five
        // entries.
        setCorrectionPref("RCVBase.Correction_TCP_A", _server._rcvbase._tcp_corrections[0], true);
        setCorrectionPref("RCVBase.Correction_TCP_B", _server._rcvbase._tcp_corrections[1], true);
        setCorrectionPref("RCVBase.Correction_TCP_C", _server._rcvbase._tcp_corrections[2], true);
        setCorrectionPref("RCVBase.Correction_TCP_D", _server._rcvbase._tcp_corrections[3], true);
        setCorrectionPref("RCVBase.Correction_TCP_E", _server._rcvbase._tcp_corrections[4], true);

        setCorrectionPref("RCVBase.Correction_TCPO_A", _server._rcvbase._tcpo_corrections[0], true);
        setCorrectionPref("RCVBase.Correction_TCPO_B", _server._rcvbase._tcpo_corrections[1], true);
        setCorrectionPref("RCVBase.Correction_TCPO_C", _server._rcvbase._tcpo_corrections[2], true);
        setCorrectionPref("RCVBase.Correction_TCPO_D", _server._rcvbase._tcpo_corrections[3], true);
        setCorrectionPref("RCVBase.Correction_TCPO_E", _server._rcvbase._tcpo_corrections[4], true);

        // Maps the period to a list position with a 0.0001 tolerance: with more than three
        // entries, 0.5 gives 1, 0.2 gives 2, 2.0 gives 3 and 5.0 gives 4; with fewer, 2.0 gives 1
        // and 5.0 gives 2. Any other value, such as 1.0, stays at 0.
        ListPreference periodList = (ListPreference)findPreference("RCVBase.CorrectionPeriod_TCPO_A");
        int period_index = 0;
        if ( periodList.getEntryValues().length > 3) {
            if (Math.abs(_server._correction_period - 0.5) < 0.0001) period_index = 1;
        else if (Math.abs(_server._correction_period - 0.2) < 0.0001) period_index = 2;
        else if (Math.abs(_server._correction_period - 2.0) < 0.0001) period_index = 3;
        else if (Math.abs(_server._correction_period - 5.0) < 0.0001) period_index = 4;
        } else {
            if (Math.abs(_server._correction_period - 2.0) < 0.0001) period_index = 1;
            else if (Math.abs(_server._correction_period - 5.0) < 0.0001) period_index = 2;
        }
        // The bound check skips a position the list lacks, for example 4 on a list of exactly four
        // entries, which leaves the list value as it was.
        if (period_index >= 0 && period_index < periodList.getEntryValues().length)
            periodList.setValueIndex(period_index);

        updateSettingsFragmentClient();
    }

    @Override
    public void setClientFromServer() {
        _server._ntrip = null;
        if (_server._rcv == null)
            _server._rcv = new RCVSettings();
        _server._rcv._address = _server._rcvbase._address;
        _server._rcv._port = _server._rcvbase._tcpo_on ? _server._rcvbase._tcpo_port : _server._rcvbase._tcp_port;
        _server._rcv._raw = _server._rcvbase._tcpo_on;
        _server._rcv._login = "";
        _server._rcv._password = _server._rcvbase._tcp_password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A source is loaded or created only on first creation; on recreation _server is left as
        // it is.
        if (savedInstanceState == null) {
            CorrectionSources cs = CorrectionSources.getInstance(_isRover);
            _server = cs.getSelectedCorrectionSource();
            if (_server == null) {
                _server = new ServerSettings(cs.generateConfigurationName("Static IP Base"));
            }

            if ( _server._rcvbase == null) {
                _server._rcvbase = new RCVBaseSettings();
                _server._protocol = ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE;
            }
            // Placeholder names are replaced with a generated one, and an empty
            // _initial_server_name marks the source as new, so renaming it later deletes no file.
            if (_server._name == null || _server._name.equals(cs.NEW_RCV_SERVER_STYLENAME()) ||
                    _server._name.equals(cs.NEW_RCV_BASE_STATICIP_STYLENAME())) {
                _server._name = cs.generateConfigurationName("Static IP Base");
                _initial_server_name = "";
            } else _initial_server_name = _server._name;

        }
        // Base RCV has always TCP point (= inbound mode port) & TCPO streaming port
        _server._rcvbase._tcp_on = true;
        _server._rcvbase._tcpo_on = true;
        _server._rcvbase._ntripserver_on = false;
        _server._rcvbase._nethub_on = false;

        // The TCP and TCPO flags are set before this call and on every creation, overriding stored
        // values. setIP and the listeners come after it because the preferences exist only once
        // the screen is loaded.
        super.onCreate(savedInstanceState, R.xml.rtk_base_static_ip);                       // Loads <PreferenceScreen>
        setIP();

        // TCP check switch box
        Preference myCheckBox = findPreference("RCVBase.TCPCheck");
        // Re-reads the checked state to enable or disable the TCP fields; returning false leaves
        // the click to the default handling.
        myCheckBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                CheckBoxPreference tcpCheckBox = (CheckBoxPreference)findPreference("RCVBase.TCPCheck");
                boolean tcpOn = tcpCheckBox.isChecked();
                updateTCPControlsEnability(tcpOn);
                return false;
            }

        });
        // TCPO check switch box
        myCheckBox = findPreference("RCVBase.TCPOCheck");
        // Does the same for the TCPO check box and its fields.
        myCheckBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                CheckBoxPreference tcpCheckBox = (CheckBoxPreference)findPreference("RCVBase.TCPOCheck");
                boolean tcpOn = tcpCheckBox.isChecked();
                updateTCPOControlsEnability(tcpOn);
                return false;
            }

        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        CorrectionSources cs = CorrectionSources.getInstance(_isRover);
        if (key.equals("RCVBase.Name")) {
            JavadEditTextPreference nameEditText = (JavadEditTextPreference)findPreference(key);   // Connection name
            String name = "";
            if (nameEditText != null && nameEditText.getText() != null) {
                name = nameEditText.getText();
            }
            // Rename handling applies only to an existing source, one with a non-empty initial
            // name, whose new name differs ignoring case.
            if (_initial_server_name != null && _initial_server_name.length() > 0 && !_initial_server_name.equalsIgnoreCase(name)) {
                // On a duplicate the early return skips the summary refresh and the
                // CorrectionSources update, and _server._name stays unchanged.
                if (cs.isConfigurationNameExist(name)) {
                    String msg = String.format(__("Settings '%s' already exists!"), name);
                    Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                // If user changed Connection name for existing correction source - just delete old real file
                File versionOldFile = new File(FileFunctions.getCorrectionSourcesFolder(), _initial_server_name + ".ini");
                // The old file is removed, and the source is saved under the new name, which
                // becomes the new initial name so a second rename works the same way.
                if (versionOldFile.exists()) {
                    versionOldFile.delete();
                }
                _server._name = name;
                _initial_server_name = name;
                _server.saveToFile();
            }
            // Also runs for new sources and case-only changes, which only update the in-memory
            // name.
            _server._name = name;
            _server._protocol = ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE;
        } else if (key.equals("RCVBase.TCPOPort")) {
            updateTCPOControlsTitles();
        } else if (key.equals("RCVBase.CorrectionPeriod_TCPO_A"))
            _server._correction_period = getCorrectionPeriod("RCVBase.CorrectionPeriod_TCPO_A");
        else if (key.equals("RCVBase.connRadioPreference")) {
            updateGPRSGroup();
        }
        setSummaryForPreferences();
        cs.updateServerSettingsFor(_server);
    }


    /**
     * Enables or disables the inbound TCP fields together; keys missing from the screen are
     * skipped.
     */
    public final void updateTCPControlsEnability(boolean tcpOn) {
        String [] pref_ids = {
                "RCVBase.TCPPort",
                "RCVBase.TCP_Password",
                "RCVBase.Correction_TCP_A",
                "RCVBase.Correction_TCP_B",
                "RCVBase.Correction_TCP_C",
                "RCVBase.Correction_TCP_D",
                "RCVBase.Correction_TCP_E"
        };

        for (String id : pref_ids) {
            Preference preference = findPreference(id);
            if (preference != null) {
                preference.setEnabled(tcpOn);
            }
        }
    }

    /**
     * Does the same for the TCPO port, its correction slots and the period list.
     */
    public final void updateTCPOControlsEnability(boolean tcpoOn) {
        String [] pref_ids = {
                "RCVBase.TCPOPort",
                "RCVBase.Correction_TCPO_A",
                "RCVBase.Correction_TCPO_B",
                "RCVBase.Correction_TCPO_C",
                "RCVBase.Correction_TCPO_D",
                "RCVBase.Correction_TCPO_E",
                "RCVBase.CorrectionPeriod_TCPO_A"
        };

        for (String id : pref_ids) {
            Preference preference = findPreference(id);
            if (preference != null ) {
                preference.setEnabled(tcpoOn);
            }
        }
    }

    /**
     * Titles each TCPO slot with consecutive ports from the TCPO port field: 3000 gives "TCPO
     * A(3000)" through "TCPO E(3004)".
     */
    public final void updateTCPOControlsTitles() {
        int port = 0;

        JavadEditTextPreference rcvbaseTCPOPortEditText = (JavadEditTextPreference)findPreference("RCVBase.TCPOPort");
        String rcvbase_tcpo_port = "0";
        if (rcvbaseTCPOPortEditText != null && rcvbaseTCPOPortEditText.getText() != null)
            rcvbase_tcpo_port = rcvbaseTCPOPortEditText.getText().trim();
        try {
            port = Integer.parseInt(rcvbase_tcpo_port);
        }
        catch (NumberFormatException ex){
        }
        // Empty, unparseable or non-positive input shows a toast and leaves the titles as they
        // are; updateSettingsFragment calls this too, so a bad stored port also shows the toast on
        // refresh.
        if (port <= 0) {
            Toast toast = Toast.makeText(getActivity(), __("Wrong TCPO IP Port!"), Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        String [] pref_ids = {
                "RCVBase.Correction_TCPO_A",
                "RCVBase.Correction_TCPO_B",
                "RCVBase.Correction_TCPO_C",
                "RCVBase.Correction_TCPO_D",
                "RCVBase.Correction_TCPO_E"
        };

        char title = 'A';
        for (String id : pref_ids) {
            Preference preference = findPreference(id);
            if (preference != null) {
                preference.setTitle("TCPO " + title + "(" + port + ")");
            }
            port++;
            title++;
        }
    }

    @Override
    public boolean isNtripAvailable() {
        return  false;
    }

    @Override
    public boolean isRCVAvailable() {
        return true;
    }

    @Override
    public void updateModemSettingsFromReceiver() {
        saveConnectedTo();
        showUpdateProgress();
        _h = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReceiverModel model = ReceiverModel.getInstance();
                RCVParameters rcvParams = model.getRCVParameters();
                model.getNtripServerParameters();
                RCVBaseParameters rcvBaseParameters =  model.getRCVBaseParameters();

                // A fresh settings object replaces the old one, so values not read from the
                // receiver take its defaults.
                _server._rcvbase = new RCVBaseSettings();

                _server._rcvbase._address = rcvBaseParameters.ipAddress;
                // An unparseable receiver port is stored as 0, which the fields then show as is.
                try {
                    _server._rcvbase._tcp_port = Integer.parseInt(rcvBaseParameters.tcp_networkPort.trim());
                }
                catch (NumberFormatException e) {
                    _server._rcvbase._tcp_port = 0;
                }
                _server._rcvbase._tcp_password = rcvBaseParameters.tcp_password;
                _server._rcvbase._tcp_corrections = rcvBaseParameters.tcp_corrections != null ?
                        rcvBaseParameters.tcp_corrections.clone() : null;

                try {
                    _server._rcvbase._tcpo_port = Integer.parseInt(rcvBaseParameters.tcpo_networkPort.trim());
                }
                catch (NumberFormatException e) {
                    _server._rcvbase._tcpo_port = 0;
                }
                _server._rcvbase._tcpo_corrections = rcvBaseParameters.tcpo_corrections != null ?
                        rcvBaseParameters.tcpo_corrections.clone() : null;

                _server._ntrip = null;

                // The client is rebuilt; with no receiver parameters it keeps RCVSettings
                // defaults, and an unparseable port keeps the default port.
                _server._rcv = new RCVSettings();
                if (rcvParams != null) {
                    _server._rcv._address = rcvParams.ipAddress;
                    try {
                        _server._rcv._port = Integer.parseInt(rcvParams.networkPort);
                    } catch (NumberFormatException ex) {}
                    _server._rcv._raw = rcvParams.raw.equals("on");
                    _server._rcv._login = rcvParams.login;
                    _server._rcv._password = rcvParams.password;
                }

                // The field is copied to a local and checked, so the post happens only if a
                // Handler is set.
                Handler handler = _h;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateSettingsFragment();                      // get All Parameters from receiver and update UI
                            closeProgressDialog();
                        }
                    });
                }
            }
        }).start();
    }

}
