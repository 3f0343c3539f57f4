/*
 * Abstract base for a preference screen that edits a receiver's internet link and its correction
 * client (NTRIP or RCV), all kept in the shared ServerSettings object `_server`. A subclass must
 * supply `_server` before `onCreate`. `onCreate` caches the network-group preferences, fills them
 * from `_server` and attaches click handlers, while `onSharedPreferenceChanged` reacts to list
 * changes between `onResume` and `onPause`. `updateGPRSControls` and
 * `updateSettingsFragmentClient` copy `_server` into the screen, and
 * `checkAndSetServerFromFragmentClient` and `saveConnectedTo` copy the screen back.
 * `updateGPRSGroup` reloads network settings from ReceiverModel on a worker thread and posts the
 * screen refresh back through `_h2`.
 */
package com.eldenia.survey.preferences;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.eldenia.communication.CurrentIPAddresses;
import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.NtripParameters;
import com.eldenia.communication.RCVParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.R;
import com.eldenia.survey.ntripclient.LANSettings;
import com.eldenia.survey.ntripclient.NtripSettings;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.RCVSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.ntripclient.WLANSettings;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.util.Map;

/**
 * `_server` is never assigned in this class, and `onCreate` dereferences it before calling super,
 * so a subclass must set it before creation starts.
 */
public abstract class InternetBasePreferenceFragment  extends JavadPreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * Non-null only while a dialog is on screen: `showUpdateProgress` creates it and
     * `closeProgressDialog` dismisses it and sets it back to null.
     */
    public ProgressDialog	 _progressDialog = null;
    /**
     * Settings model that every method here reads or writes, including the worker thread started
     * by `updateGPRSGroup`.
     */
    public ServerSettings     _server;
    /**
     * Created in `updateGPRSGroup` on the calling thread, so the worker's result is posted back to
     * that thread's looper.
     */
    public Handler 		     _h2;
    public String       _initial_server_name;
    /**
     * Cached on first creation so that preferences removed by `hide3GPreference` can be put back
     * by `show3GPreference`.
     */
    public PreferenceCategory 	_gprsGroupPreference;
    public CheckBoxPreference 	_checkSetGPRS;
    public ListPreference 		_dhcpPreference;
    public ListPreference 		_simCardPreference;
    /**
     * Shared field: it holds the GSM dial-up number in GSM mode and the IP address in WLAN and LAN
     * mode.
     */
    public JavadEditTextPreference 	    _editDialUp;
    /**
     * Holds the APN in GSM mode and the network mask in WLAN and LAN mode.
     */
    public JavadEditTextPreference 	    _editAPN;
    /**
     * Holds the user name in GSM mode and the gateway in WLAN and LAN mode.
     */
    public JavadEditTextPreference 	    _editUser;
    /**
     * Used for the GSM and WLAN password and hidden in LAN mode.
     */
    public JavadEditTextPreference 	    _editPassword;
    /**
     * Shown only in WLAN mode.
     */
    public JavadEditTextPreference 	    _editSSID;


    public int 			_internetFrom = 0;
    /**
     * Decides whether the combined list `RCVBase.connRadioPreference` reads and writes the rover
     * field or the base field of `_server`.
     */
    public boolean    _isRover = false;
    public boolean    _isFromPelteTro = false;
    /**
     * Written by `updateGPRSControls` from the selected list index and read once by the worker
     * thread in `updateGPRSGroup` to choose which receiver settings to load.
     */
    public ServerSettings.EInternetConnectedTo _connectedTo =  ServerSettings.EInternetConnectedTo.CONTROLLER;
    public abstract String checkAndSetServerFromFragment( );
    public abstract boolean isRCVAvailable();

    public abstract boolean isNtripAvailable();

    public String checkAndSetServerFromFragmentClient() {
        // The subclass hook runs before any preference on this screen is read.
        setClientFromServer();
        ListPreference clientTypePreference = (ListPreference) findPreference("RCVBase.ClientType");
        int n = clientTypePreference.findIndexOfValue(clientTypePreference.getValue());
        _server._rcvbase._client_type = n == 2 ? RCVBaseSettings.ClientType.RCV :
                n == 1 ? RCVBaseSettings.ClientType.NTRIP : RCVBaseSettings.ClientType.OFF;
        // Starting at -1 means that an empty or non-numeric port fails the `port > 0` test below.
        int port = -1;
        String error;
        if (_server._rcvbase._client_type == RCVBaseSettings.ClientType.NTRIP) {
            JavadEditTextPreference addressPreference = (JavadEditTextPreference) findPreference(
                    "RCVBase.NtripClientAddress");
            String address = addressPreference != null && addressPreference.getText() != null ?
                    addressPreference.getText().trim() : "";
            if (address.length() == 0) {
                error = "Wrong Ntrip Client Address!";
            } else {
                // Created lazily so the address can be stored even when `onCreate` did not create
                // the NTRIP object.
                if (_server._ntrip == null)
                    _server._ntrip = new NtripSettings();
                _server._ntrip._address = address;
                JavadEditTextPreference portPreference = (JavadEditTextPreference) findPreference(
                        "RCVBase.NtripClientPort");
                String portText = portPreference != null && portPreference.getText() != null ?
                        portPreference.getText().trim() : "";
                try {
                    // Only positivity is checked after parsing, so "0" and "-5" are rejected while
                    // any positive int is stored as given.
                    port = Integer.parseInt(portText);
                } catch (NumberFormatException e) {
                    // an unparsable port is reported below
                }
                if (port > 0) {
                    _server._ntrip._port = port;
                    JavadEditTextPreference loginPreference = (JavadEditTextPreference) findPreference(
                            "RCVBase.NtripClientLogin");
                    _server._ntrip._login = loginPreference != null && loginPreference.getText() != null ?
                            loginPreference.getText().trim() : "";
                    JavadEditTextPreference passwordPreference = (JavadEditTextPreference) findPreference(
                            "RCVBase.NtripClientPassword");
                    _server._ntrip._password = passwordPreference != null && passwordPreference.getText() != null ?
                            passwordPreference.getText().trim() : "";
                    JavadEditTextPreference mountPointPreference = (JavadEditTextPreference) findPreference(
                            "RCVBase.NtripClientMountPoint");
                    _server._ntrip._mount_point = mountPointPreference != null && mountPointPreference.getText() != null ?
                            mountPointPreference.getText().trim() : "";
                    CheckBoxPreference ggaPreference = (CheckBoxPreference) findPreference("RCVBase.NtripClientGGA");
                    // The checkbox becomes 5 when ticked and 0 otherwise;
                    // `updateSettingsFragmentClient` treats any value above 0 as ticked.
                    _server._ntrip._gga = ggaPreference.isChecked() ? 5 : 0;
                    // With `add` false, the message-set list index is looked up directly as the
                    // correction position.
                    _server._correction_type = getCorrectionPref("RCVBase.NtripClientMessageSet", false);
                    return "";
                }
                error = "Wrong Ntrip Client Port!";
            }
        }
        else if (_server._rcvbase._client_type == RCVBaseSettings.ClientType.RCV) {
            JavadEditTextPreference addressPreference = (JavadEditTextPreference) findPreference(
                    "RCVBase.RCVClientAddress");
            String address = addressPreference != null && addressPreference.getText() != null ?
                    addressPreference.getText().trim() : "";
            if (address.length() == 0) {
                error = "Wrong RCV Client Address!";
            } else {
                if (_server._rcv == null)
                    _server._rcv = new RCVSettings();
                _server._rcv._address = address;
                JavadEditTextPreference portPreference = (JavadEditTextPreference) findPreference(
                        "RCVBase.RCVClientPort");
                String portText = portPreference != null && portPreference.getText() != null ?
                        portPreference.getText().trim() : "";
                try {
                    port = Integer.parseInt(portText);
                } catch (NumberFormatException e) {
                    // an unparsable port is reported below
                }
                if (port > 0) {
                    _server._rcv._port = port;
                    CheckBoxPreference rawPreference = (CheckBoxPreference) findPreference("RCVBase.RCVClientRaw");
                    // In raw mode the login and password are not read, so `_server._rcv` keeps
                    // whatever values it already had.
                    _server._rcv._raw = rawPreference.isChecked();
                    if (!_server._rcv._raw) {
                        JavadEditTextPreference loginPreference = (JavadEditTextPreference) findPreference(
                                "RCVBase.RCVClientLogin");
                        _server._rcv._login = loginPreference != null && loginPreference.getText() != null ?
                                loginPreference.getText().trim() : "";
                        JavadEditTextPreference passwordPreference = (JavadEditTextPreference) findPreference(
                                "RCVBase.RCVClientPassword");
                        _server._rcv._password = passwordPreference != null && passwordPreference.getText() != null ?
                                passwordPreference.getText().trim() : "";
                    }
                    // Writing the current correction type into the RCV list and reading it back
                    // means the result is always a value the list can show. If the stored type has
                    // no valid position, the list keeps its old selection, and that old selection
                    // is what is read back.
                    setCorrectionPref("RCVBase.RCVClientMessageSet", _server._correction_type, false);
                    _server._correction_type = getCorrectionPref("RCVBase.RCVClientMessageSet", false);
                    return "";
                }
                error = "Wrong RCV Client Port!";
            }
        }
        else {
            // Type OFF needs no address or port, so nothing is checked.
            return "";
        }
        return __(error);
    }

    /**
     * The NTRIP and RCV objects are created before `super.onCreate`, so later code that fills the
     * client controls finds them present for every subclass that reports support.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, int group)
    {
        if(isNtripAvailable()) {
            if(_server._ntrip == null)
                _server._ntrip = new NtripSettings();
        }

        if(isRCVAvailable()) {
            if(_server._rcv == null)
                _server._rcv = new RCVSettings();
        }

        super.onCreate(savedInstanceState,group);
        // Caching and listener wiring happen only on first creation; a restored instance gets none
        // of the assignments below from this method.
        if(savedInstanceState == null) {
            _gprsGroupPreference = (PreferenceCategory) findPreference("RCVBase.gprs_settings");
            _checkSetGPRS = (CheckBoxPreference) findPreference("RCVBase.GPRS.Check");
            _simCardPreference = (ListPreference) findPreference("RCVBase.GPRS.SIMCard");
            _dhcpPreference = (ListPreference) findPreference("RCVBase.GPRS.DHCP");
            _editDialUp = (JavadEditTextPreference) findPreference("RCVBase.GPRS.DialupNumberPreference");
            _editAPN = (JavadEditTextPreference) findPreference(
                    "RCVBase.GPRS.APNPreference");
            _editUser = (JavadEditTextPreference) findPreference("RCVBase.GPRS.UserPreference");
            _editPassword = (JavadEditTextPreference) findPreference(
                    "RCVBase.GPRS.PasswordPreference");
            _editSSID = (JavadEditTextPreference) findPreference(
                    "RCVBase.GPRS.SSIDPreference");

            // The combined list follows `_isRover`, while the separate base and rover lists each
            // show their own field.
            ListPreference connPreference = (ListPreference) findPreference("RCVBase.connRadioPreference");
            if(connPreference != null) {
                RTKBaseSettingsFragment.updateListOfConnectedToItems(connPreference);
                ServerSettings.EInternetConnectedTo connectedTo = _isRover? _server._rover_internet_connected_to :
                        _server._base_internet_connected_to;
                RTKBaseSettingsFragment.setConnectedToInternet(connPreference, connectedTo);
            }

            ListPreference basePreference = (ListPreference) findPreference("RCVBase.BaseConnRadioPreference");
            if(basePreference != null) {
                RTKBaseSettingsFragment.updateListOfConnectedToItems(basePreference);
                RTKBaseSettingsFragment.setConnectedToInternet(basePreference, _server._base_internet_connected_to);
            }
            ListPreference roverPreference = (ListPreference) findPreference("RCVBase.RoverConnRadioPreference");
            if(roverPreference != null) {
                RTKBaseSettingsFragment.updateListOfConnectedToItems(roverPreference);
                RTKBaseSettingsFragment.setConnectedToInternet(roverPreference, _server._rover_internet_connected_to);
            }

            // Runs after the connection lists have been set, because `updateGPRSControls` decides
            // which network fields to show from their selected index.
            updateGPRSControls();

            updateSettingsFragment();

            // Summaries are set last so that they show the values loaded by the calls above.
            setKeyboardTypeForPreferences();

            setSummaryForPreferences();

            Preference check = findPreference("RCVBase.Check");
            if(check != null){
                check.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Returning false lets the preference's default click handling continue.
                        checkInputSettings();
                        return false;
                    }
                });
            }
            Preference update_gprs = findPreference("RCVBase.ReceiverSettings");
            if(update_gprs != null)
            {
                update_gprs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {
                        updateModemSettingsFromReceiver();
                        return false;
                    }
                });
            }
            // The action runs only when a server part (NTRIP server or nethub) exists. The current
            // screen is first saved into `_server`, then the client is derived from it, and
            // finally the whole screen is redrawn from `_server`.
            Preference clientSetFromServer = findPreference("RCVBase.NtripClientSetFromServer");
            clientSetFromServer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if(_server != null        &&
                            _server._rcvbase != null &&
                            (_server._rcvbase._ntripserver != null ||
                                    _server._rcvbase._nethub != null)) {
                        checkAndSetServerFromFragment();
                        setClientFromServer();
                        updateSettingsFragment();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Pairs with the registration in `onResume`, so list changes made while the screen is paused
     * do not trigger reloads.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public abstract void updateSettingsFragment();

    /**
     * Inverse of the client-type mapping in `checkAndSetServerFromFragmentClient`: OFF gives index
     * 0, NTRIP 1 and RCV 2. Each client section is filled only when its settings object exists, so
     * a missing NTRIP or RCV object leaves those preferences unchanged.
     */
    public void updateSettingsFragmentClient() {
        ListPreference clientTypePreference = (ListPreference) findPreference("RCVBase.ClientType");
        RCVBaseSettings.ClientType clientType = _server._rcvbase._client_type;
        clientTypePreference.setValueIndex(clientType == RCVBaseSettings.ClientType.OFF ? 0 :
                clientType == RCVBaseSettings.ClientType.NTRIP ? 1 : 2);
        updateClientControlsEnability(_server._rcvbase._client_type == RCVBaseSettings.ClientType.NTRIP,
                _server._rcvbase._client_type == RCVBaseSettings.ClientType.RCV);
        if (_server._ntrip != null) {
            ((JavadEditTextPreference) findPreference("RCVBase.NtripClientAddress")).setText(_server._ntrip._address);
            ((JavadEditTextPreference) findPreference("RCVBase.NtripClientPort")).setText("" + _server._ntrip._port);
            ((JavadEditTextPreference) findPreference("RCVBase.NtripClientLogin")).setText(_server._ntrip._login);
            ((JavadEditTextPreference) findPreference("RCVBase.NtripClientPassword")).setText(_server._ntrip._password);
            ((JavadEditTextPreference) findPreference("RCVBase.NtripClientMountPoint")).setText(_server._ntrip._mount_point);
            ((CheckBoxPreference) findPreference("RCVBase.NtripClientGGA")).setChecked(_server._ntrip._gga > 0);
            // Both message-set lists are driven from the single `_server._correction_type`, so the
            // NTRIP and RCV clients always show the same correction choice.
            setCorrectionPref("RCVBase.NtripClientMessageSet", _server._correction_type, false);
        }
        if (_server._rcv != null) {
            ((JavadEditTextPreference) findPreference("RCVBase.RCVClientAddress")).setText(_server._rcv._address);
            ((JavadEditTextPreference) findPreference("RCVBase.RCVClientPort")).setText("" + _server._rcv._port);
            ((CheckBoxPreference) findPreference("RCVBase.RCVClientRaw")).setChecked(_server._rcv._raw);
            ((JavadEditTextPreference) findPreference("RCVBase.RCVClientLogin")).setText(_server._rcv._login);
            ((JavadEditTextPreference) findPreference("RCVBase.RCVClientPassword")).setText(_server._rcv._password);
            setCorrectionPref("RCVBase.RCVClientMessageSet", _server._correction_type, false);
        }
    }

    /**
     * Walks every key in the default SharedPreferences, not just this screen's keys, and skips
     * keys that have no preference here. A list shows its visible entry label, an edit field shows
     * its text, and a coordinate picker shows three lines of "name : value". Preferences of any
     * other type keep their summary.
     */
    @Override
    public void setSummaryForPreferences() {
        if (getActivity() == null)
            return;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        if (sp == null)
            return;
        Map<String, ?> prefs = sp.getAll();
        for (String key : prefs.keySet()) {
            Preference preference = findPreference(key);
            if (preference == null)
                continue;
            CharSequence summary = null;
            if (preference instanceof ListPreference) {
                summary = ((ListPreference) preference).getEntry();
            } else if (preference instanceof EditTextPreference) {
                summary = ((JavadEditTextPreference) preference).getText();
            } else if (preference instanceof CoordinatePickerPreference) {
                String pos[] = ((CoordinatePickerPreference) preference).getPosition();
                String [] names = ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
                // Example: with names X, Y, Z and position 1, 2, 3, the summary reads "X\t :
                // 1\nY\t : 2\nZ\t : 3".
                summary = String.format("%s\t : %s\n%s\t : %s\n%s\t : %s",names[0], pos[0],names[1], pos[1],names[2], pos[2]);
            } else {
                continue;
            }
            preference.setSummary(summary);
        }
    }

    /**
     * Safe to call repeatedly, because it does nothing once the field is null.
     */
    public void closeProgressDialog()
    {
        if( _progressDialog != null ) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    /**
     * At most one dialog exists at a time, and none is created for a missing or finishing
     * activity. Since it cannot be cancelled, it stays until `closeProgressDialog` runs, which the
     * worker in `updateGPRSGroup` posts when it finishes.
     */
    public void showUpdateProgress()
    {
        if( _progressDialog == null                  &&
                getActivity() != null          &&
                !getActivity().isFinishing() )
        {
            _progressDialog = new ProgressDialog(getActivity());
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(
                    ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage(__("Reading setting..."));
            _progressDialog.show();
        }
    }


    public abstract void setClientFromServer();
    public abstract void checkInputSettings();

    public abstract void updateModemSettingsFromReceiver();

    /**
     * Moves the connection choice and the shared network fields into `_server` and always returns
     * "". The GPRS flag becomes false when its checkbox is absent. List index 1 maps to WIFI, 2 to
     * GSM_3G, 3 to LAN, and any other index to CONTROLLER. An index of -1 (list missing) leaves
     * the field untouched. Example: with `_isRover` false and the combined list at index 3, the
     * base becomes LAN, and the DHCP, IP, mask and gateway are then read into the LAN settings.
     */
    public String saveConnectedTo() {
        TwoStatePreference setGPRSPreference = (CheckBoxPreference) findPreference("RCVBase.GPRS.Check");
        boolean useGPRS = setGPRSPreference != null ? setGPRSPreference.isChecked() : false;

        _server._rcvbase._set_gprs = useGPRS;

        int selectedIndex = -1;
        int baseSelectedIndex = -1;
        ListPreference connPreference = (ListPreference) findPreference("RCVBase.connRadioPreference");
        if (connPreference != null) {
            if (!_isRover)
                baseSelectedIndex = connPreference.findIndexOfValue(connPreference.getValue());
            else
                selectedIndex = connPreference.findIndexOfValue(connPreference.getValue());
        }
        // When the separate base and rover lists are present, they override whatever the combined
        // list set above.
        ListPreference basePreference = (ListPreference) findPreference("RCVBase.BaseConnRadioPreference");
        if (basePreference != null) {
            baseSelectedIndex = basePreference.findIndexOfValue(basePreference.getValue());
        }
        ListPreference roverPreference = (ListPreference) findPreference("RCVBase.RoverConnRadioPreference");
        if (roverPreference != null) {
            selectedIndex = roverPreference.findIndexOfValue(roverPreference.getValue());
        }

        if (selectedIndex >= 0) {
            switch (selectedIndex) {
                case 1:
                    _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.WIFI;
                    break;
                case 2:
                    _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.GSM_3G;
                    break;
                case 3:
                    _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.LAN;
                    break;
                default:
                    _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.CONTROLLER;
            }
        }
        if (baseSelectedIndex >= 0) {
            switch (baseSelectedIndex) {
                case 1:
                    _server._base_internet_connected_to = ServerSettings.EInternetConnectedTo.WIFI;
                    break;
                case 2:
                    _server._base_internet_connected_to = ServerSettings.EInternetConnectedTo.GSM_3G;
                    break;
                case 3:
                    _server._base_internet_connected_to = ServerSettings.EInternetConnectedTo.LAN;
                    break;
                default:
                    _server._base_internet_connected_to = ServerSettings.EInternetConnectedTo.CONTROLLER;
            }
        }

        // Only the active side's network fields are copied, because the same edit preferences hold
        // either LAN, WLAN or GSM values at a time.
        ServerSettings.EInternetConnectedTo connectedTo = _isRover ?  _server._rover_internet_connected_to:
                _server._base_internet_connected_to;
        switch(connectedTo) {
            case LAN:
                // Uses the cached DHCP list directly; DHCP index 2 maps to SERVER, 1 to CLIENT and
                // anything else to OFF, the inverse of the mapping in `updateGPRSControls`.
                selectedIndex = _dhcpPreference.findIndexOfValue(_dhcpPreference.getValue());
                _server._rcvbase._lan.dhcp = selectedIndex == 2 ? LANSettings.DHCP.SERVER :
                        selectedIndex == 1 ? LANSettings.DHCP.CLIENT : LANSettings.DHCP.OFF;
                _server._rcvbase._lan.IP = _editDialUp != null && _editDialUp.getText() != null ?
                        _editDialUp.getText() : "";
                _server._rcvbase._lan.Mask = _editAPN != null && _editAPN.getText() != null ?
                        _editAPN.getText() : "";
                _server._rcvbase._lan.Gateway = _editUser != null && _editUser.getText() != null ?
                        _editUser.getText() : "";
                break;
            case WIFI:
                selectedIndex = _dhcpPreference.findIndexOfValue(_dhcpPreference.getValue());
                _server._rcvbase._wlan.dhcp = selectedIndex == 2 ? WLANSettings.DHCP.SERVER :
                        selectedIndex == 1 ? WLANSettings.DHCP.CLIENT : WLANSettings.DHCP.OFF;
                _server._rcvbase._wlan.IP = _editDialUp != null && _editDialUp.getText() != null ?
                        _editDialUp.getText() : "";
                _server._rcvbase._wlan.Mask = _editAPN != null && _editAPN.getText() != null ?
                        _editAPN.getText() : "";
                _server._rcvbase._wlan.Gateway = _editUser != null && _editUser.getText() != null ?
                        _editUser.getText() : "";
                _server._rcvbase._wlan.Password = _editPassword != null && _editPassword.getText() != null
                        ? _editPassword.getText() : "";
                _server._rcvbase._wlan.SSID = _editSSID != null && _editSSID.getText() != null
                        ? _editSSID.getText() : "";
                break;
            case GSM_3G:
                selectedIndex = _simCardPreference.findIndexOfValue(_simCardPreference.getValue());
                // The SIM list is zero-based while the stored card is one-based: index 1 gives
                // card 2, and any other index gives card 1.
                _server._rcvbase._gprs.simCard = selectedIndex  == 1 ? 2 : 1;

                _server._rcvbase._gprs.APN = _editAPN != null && _editAPN.getText() != null ?
                        _editAPN.getText() : "";
                _server._rcvbase._gprs.dialupNumber = _editDialUp != null && _editDialUp.getText() != null ?
                        _editDialUp.getText() : "";
                _server._rcvbase._gprs.userName = _editUser != null && _editUser.getText() != null ?
                        _editUser.getText() : "";
                _server._rcvbase._gprs.password = _editPassword != null && _editPassword.getText() != null ?
                        _editPassword.getText() : "";
                break;
            default:
                break;
        }
        return "";
    }

    /**
     * For an NTRIP client with settings present, the stored values are sent to ReceiverModel, with
     * the port and GGA converted to strings, and the result of that call is returned. Every other
     * case returns true.
     */
    public boolean checkInputSettingsClient() {
        boolean updateNtrip = true;
        if(_server._rcvbase._client_type == RCVBaseSettings.ClientType.NTRIP &&
                _server._ntrip != null) {
            ReceiverModel model = ReceiverModel.getInstance();
            NtripParameters ntripParameters = new NtripParameters();
            ntripParameters.ipAddress = _server._ntrip._address;
            ntripParameters.networkPort = ""+_server._ntrip._port;
            ntripParameters.login = _server._ntrip._login;
            ntripParameters.password = _server._ntrip._password;
            ntripParameters.mountPoint = _server._ntrip._mount_point;
            ntripParameters.gga = ""+_server._ntrip._gga;
            ntripParameters.vrs = _server._ntrip._vrs;
            // This is the only place in the class that the result of the check comes from.
            updateNtrip = model.setNtripParameters(ntripParameters);
        }
        if(_server._rcvbase._client_type == RCVBaseSettings.ClientType.RCV &&
                _server._rcv != null) {
            // the RCV parameters are prepared but not sent to the receiver
            ReceiverModel.getInstance();
            RCVParameters rcvParameters = new RCVParameters();
            rcvParameters.ipAddress = _server._rcv._address;
            rcvParameters.networkPort = ""+_server._rcv._port;
            rcvParameters.raw = _server._rcv._raw ? "on" : "off";
            rcvParameters.login = _server._rcv._login;
            rcvParameters.password = _server._rcv._password;
        }
        return updateNtrip;
    }
    /**
     * Maps the selected index of a correction-period list to a number. A list with more than three
     * entries gives 1→0.5, 2→0.2, 3→2 and 4→5. A shorter list gives 1→2 and 2→5. Index 0, an
     * unknown value (-1) and any other index return 1. Example: index 2 in a five-entry list
     * returns 0.2.
     */
    public double getCorrectionPeriod(String key) {
        ListPreference listPreference = (ListPreference) findPreference(key);
        int value = listPreference.findIndexOfValue(listPreference.getValue());
        int n = listPreference.getEntries().length;
        if (n > 3) {
            if (value == 1)
                return 0.5;
            if (value == 2)
                return 0.2;
            if (value == 3)
                return 2;
            if (value == 4)
                return 5;
        }
        else{
            if (value == 1)
                return 2;
            if (value == 2)
                return 5;
        }
        return 1;
    }
    /**
     * Returns the correction string for the selected list position, or "" when the current value
     * is not in the list. When `add` is true, the index is shifted down by one for a list with an
     * extra leading entry; index 3 is looked up as position 2, and index 0 is passed on as -1.
     */
    public String getCorrectionPref( String key , boolean add )
    {
        ListPreference listPreference = (ListPreference) findPreference(key);
        int value = listPreference.findIndexOfValue(listPreference.getValue());
        if( value >= 0 )
            return RTKBaseParameters.getCorrectionString( add ? value - 1 : value);
        else
            return "";
    }

    /**
     * Brings the main container back and hides the fragment container, but only when the main
     * container exists in the activity. `getActivity()` must not be null here.
     */
    public void restoreGNSSBaseControls() {
        View main = getActivity().findViewById(R.id.mainContainer);
        if (main != null) {
            main.setVisibility(View.VISIBLE);
            View fragmentContainer = getActivity().findViewById(R.id.fragmentContainer);
            if (fragmentContainer != null)
                fragmentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * First refreshes the controls on the calling thread, which also sets `_connectedTo`. A worker
     * thread then loads the receiver's settings for that connection type into `_server` and posts
     * the refresh back through `_h2`. `new Handler()` binds to the calling thread's looper, so
     * this method must run on a looper thread, such as the main thread that delivers
     * preference-change callbacks.
     */
    public void updateGPRSGroup()
    {

        updateGPRSControls();
        _h2 = new Handler();
        Thread update = new Thread(new Runnable() {
            @Override
            public void run() {
                    ReceiverModel model = ReceiverModel.getInstance();
                    // Read once so the whole run uses one connection type. CONTROLLER loads
                    // nothing but still posts the refresh.
                    ServerSettings.EInternetConnectedTo connectedTo = _connectedTo;
                    if (connectedTo == ServerSettings.EInternetConnectedTo.GSM_3G) {
                        com.eldenia.communication.GPRSSettings gprsSettings = model.getGPRSSettings();
                        // Only the four text fields are copied; the stored SIM card number keeps
                        // its value.
                        _server._rcvbase._gprs.APN = gprsSettings.APN;
                        _server._rcvbase._gprs.dialupNumber = gprsSettings.dialupNumber;
                        _server._rcvbase._gprs.userName = gprsSettings.userName;
                        _server._rcvbase._gprs.password = gprsSettings.password;
                    }
                    else if (connectedTo == ServerSettings.EInternetConnectedTo.LAN) {
                        com.eldenia.communication.LANSettings lanSettings = model.getLANSettings();
                        _server._rcvbase._lan.dhcp = lanSettings.dhcp == com.eldenia.communication.LANSettings.DHCP.CLIENT ?
                                LANSettings.DHCP.CLIENT :
                                lanSettings.dhcp == com.eldenia.communication.LANSettings.DHCP.CLIENT ?
                                        LANSettings.DHCP.SERVER : LANSettings.DHCP.OFF;
                        _server._rcvbase._lan.IP = lanSettings.IP;
                        _server._rcvbase._lan.Mask = lanSettings.Mask;
                        _server._rcvbase._lan.Gateway = lanSettings.Gateway;
                    }
                    else if (connectedTo == ServerSettings.EInternetConnectedTo.WIFI) {
                        com.eldenia.communication.WLANSettings wlanSettings = model.getWLANSettings();
                        _server._rcvbase._wlan.dhcp = wlanSettings.dhcp == com.eldenia.communication.WLANSettings.DHCP.CLIENT ?
                                WLANSettings.DHCP.CLIENT :
                                wlanSettings.dhcp == com.eldenia.communication.WLANSettings.DHCP.CLIENT ?
                                        WLANSettings.DHCP.SERVER : WLANSettings.DHCP.OFF;
                        _server._rcvbase._wlan.IP = wlanSettings.IP;
                        _server._rcvbase._wlan.Mask = wlanSettings.Mask;
                        _server._rcvbase._wlan.Gateway = wlanSettings.Gateway;
                        _server._rcvbase._wlan.SSID = wlanSettings.SSID;
                        // The AP-mode flag is stored in `_server` but has no control on this
                        // screen.
                        _server._rcvbase._wlan.WLANAPMode = wlanSettings.WLANAPMode;
                        _server._rcvbase._wlan.Password = wlanSettings.Password;
                    }
                    // The UI work is posted because preferences and the dialog must be touched on
                    // the handler's thread, not on this worker.
                    _h2.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            updateGPRSControls();
                            setSummaryForPreferences();
                        }
                    });
            }
        });
        update.start();
    }

    /**
     * Chooses the network fields to show from the combined list or, if that list is absent, from
     * the base list. Index 2 selects GSM, 1 WLAN and 3 LAN. Index 0, a default of 0 with neither
     * list present, or -1 falls to the controller branch, which hides the whole group. The same
     * five edit preferences are retitled and refilled for each mode. The current IP for the chosen
     * link fills `RCVBase.IPAddress`.
     */
    public void updateGPRSControls() {
        //Connect to
        int selectedIndex = 0;
        ListPreference connPreference = (ListPreference) findPreference("RCVBase.connRadioPreference");
        if (connPreference == null)
            connPreference = (ListPreference) findPreference("RCVBase.BaseConnRadioPreference");
        if (connPreference != null)
            selectedIndex = connPreference.findIndexOfValue(connPreference.getValue());

        // The checkbox is re-added before it is looked up, so the lookup on the next line finds it
        // whenever the cached instance exists. The controller branch removes it again later.
        show3GPreference("RCVBase.GPRS.Check", _checkSetGPRS);
        CheckBoxPreference setGPRSPreference = (CheckBoxPreference) findPreference("RCVBase.GPRS.Check");
        setGPRSPreference.setChecked(_server._rcvbase._set_gprs);


        PreferenceGroup nif = (PreferenceGroup) findPreference("RCVBase.gprs_settings");
        CurrentIPAddresses ipAddresses = ReceiverModel.getInstance().getCurrentIPAddresses();
        String currentIP = null;
        if (selectedIndex == 2) { //GSM/GPRS
            _connectedTo = ServerSettings.EInternetConnectedTo.GSM_3G;
            nif.setTitle(R.string.gprs_settings);
            setGPRSPreference.setTitle(R.string.gprs_on);

            hide3GPreference("RCVBase.GPRS.DHCP");
            ListPreference simPreference = (ListPreference) show3GPreference("RCVBase.GPRS.SIMCard", _simCardPreference);
            if (simPreference != null) {
                // The stored card is one-based and the list is zero-based, so card 2 selects index
                // 1. A stored 0, or a card beyond the list, leaves the selection unchanged.
                int simCard = _server._rcvbase._gprs.simCard - 1;
                if (simCard >= 0 && simCard < simPreference.getEntryValues().length)
                    simPreference.setValueIndex(simCard);
            }
            JavadEditTextPreference dialupnumberPreference = (JavadEditTextPreference) show3GPreference(
                    "RCVBase.GPRS.DialupNumberPreference", _editDialUp);
            if (dialupnumberPreference != null) {
                dialupnumberPreference.setTitle(R.string.gprs_dialup_number);
                dialupnumberPreference.setText(_server._rcvbase._gprs.dialupNumber);

            }
            JavadEditTextPreference apnPreference = (JavadEditTextPreference) show3GPreference(
                    "RCVBase.GPRS.APNPreference", _editAPN);
            if (apnPreference != null) {
                apnPreference.setTitle(R.string.gprs_apn);
                apnPreference.setText(_server._rcvbase._gprs.APN);
            }
            JavadEditTextPreference userPreference = (JavadEditTextPreference) show3GPreference(
                    "RCVBase.GPRS.UserPreference", _editUser);
            if (userPreference != null) {
                userPreference.setTitle(R.string.gprs_user);
                userPreference.setText(_server._rcvbase._gprs.userName);
            }
            JavadEditTextPreference passwodPreference = (JavadEditTextPreference) show3GPreference(
                    "RCVBase.GPRS.PasswordPreference", _editPassword);
            if (passwodPreference != null) {
                passwodPreference.setTitle(R.string.gprs_password);
                passwodPreference.setText(_server._rcvbase._gprs.password);
            }
            hide3GPreference("RCVBase.GPRS.SSIDPreference");

            currentIP = ipAddresses.gprsIP;

        }
        else if(selectedIndex == 1) {
            _connectedTo = ServerSettings.EInternetConnectedTo.WIFI;
            hide3GPreference("RCVBase.GPRS.SIMCard");
            nif.setTitle(R.string.wlan_settings);
            setGPRSPreference.setTitle(R.string.wlan_on);
            ListPreference dhcpPreference = (ListPreference)show3GPreference("RCVBase.GPRS.DHCP", _dhcpPreference);
            if (dhcpPreference != null) {
                // SERVER maps to index 2, CLIENT to 1 and anything else to 0; the range check
                // keeps a shorter DHCP list from receiving an index it does not have.
                int dhcp = _server._rcvbase._wlan.dhcp == WLANSettings.DHCP.SERVER ? 2 :
                        _server._rcvbase._wlan.dhcp == WLANSettings.DHCP.CLIENT ? 1 : 0;
                if (dhcp >= 0 && dhcp < dhcpPreference.getEntryValues().length)
                    dhcpPreference.setValueIndex(dhcp);
            }
            JavadEditTextPreference ipPreference = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.DialupNumberPreference",
                    _editDialUp);
            if (ipPreference != null) {
                ipPreference.setTitle(R.string.lan_ip);
                ipPreference.setText(_server._rcvbase._wlan.IP);
            }
            JavadEditTextPreference maskPreference = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.APNPreference",
                    _editAPN);
            if (maskPreference != null) {
                maskPreference.setTitle(R.string.lan_mask);
                maskPreference.setText(_server._rcvbase._wlan.Mask);
            }
            JavadEditTextPreference gatewayPreference = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.UserPreference",
                    _editUser);
            if (gatewayPreference != null) {
                gatewayPreference.setTitle(R.string.lan_gateway);
                gatewayPreference.setText(_server._rcvbase._wlan.Gateway);
            }
            JavadEditTextPreference passwodPreference = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.PasswordPreference",
                    _editPassword);
            if (passwodPreference != null) {
                passwodPreference.setTitle(R.string.gprs_password);
                passwodPreference.setText(_server._rcvbase._wlan.Password);
            }
            JavadEditTextPreference ssidPreference = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.SSIDPreference",
                    _editSSID);
            if (ssidPreference != null) {
                ssidPreference.setText(_server._rcvbase._wlan.SSID);
            }
            currentIP = ipAddresses.wlanIP;

        }
        else if(selectedIndex == 3) {
            _connectedTo = ServerSettings.EInternetConnectedTo.LAN;
            nif.setTitle(R.string.lan_settings);
            setGPRSPreference.setTitle(R.string.lan_on);

            hide3GPreference("RCVBase.GPRS.SIMCard");

            ListPreference dhcpPreference = (ListPreference)show3GPreference("RCVBase.GPRS.DHCP", _dhcpPreference);
            if (dhcpPreference != null) {
                int dhcp = _server._rcvbase._lan.dhcp == LANSettings.DHCP.SERVER ? 2 :
                        _server._rcvbase._lan.dhcp == LANSettings.DHCP.CLIENT ? 1 : 0;
                if (dhcp >= 0 && dhcp < dhcpPreference.getEntryValues().length)
                    dhcpPreference.setValueIndex(dhcp);
            }
            JavadEditTextPreference ipPreference = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.DialupNumberPreference",
                    _editDialUp);
            if (ipPreference != null) {
                ipPreference.setTitle(R.string.lan_ip);
                ipPreference.setText(_server._rcvbase._lan.IP);
            }
            JavadEditTextPreference maskPreference = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.APNPreference",
                    _editAPN);
            if (maskPreference != null) {
                maskPreference.setTitle(R.string.lan_mask);
                maskPreference.setText(_server._rcvbase._lan.Mask);
            }
            JavadEditTextPreference gatewayPreference = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.UserPreference",
                    _editUser);
            if (gatewayPreference != null) {
                gatewayPreference.setTitle(R.string.lan_gateway);
                gatewayPreference.setText(_server._rcvbase._lan.Gateway);
            }
            // LAN has no SSID or password, so both are taken out of the group; the next switch to
            // WLAN re-adds them from the cached fields.
            hide3GPreference("RCVBase.GPRS.SSIDPreference");
            hide3GPreference("RCVBase.GPRS.PasswordPreference");

            currentIP = ipAddresses.lanIP;
        }
        else {
            // Every network field is removed, including the checkbox shown at the top of this
            // method, so only the IP address row remains relevant.
            _connectedTo = ServerSettings.EInternetConnectedTo.CONTROLLER;
            nif.setTitle("");
            hide3GPreference("RCVBase.GPRS.Check");
            hide3GPreference("RCVBase.GPRS.SIMCard");
            hide3GPreference("RCVBase.GPRS.DHCP");
            hide3GPreference("RCVBase.GPRS.DialupNumberPreference");
            hide3GPreference("RCVBase.GPRS.APNPreference");
            hide3GPreference("RCVBase.GPRS.UserPreference");
            hide3GPreference("RCVBase.GPRS.SSIDPreference");
            hide3GPreference("RCVBase.GPRS.PasswordPreference");
            // Controller mode reports the address from EthernetEnumerator instead of the
            // receiver's address table.
            currentIP = EthernetEnumerator.getIpAddress();
        }
        // The shown address is left unchanged when no address is known for the chosen link.
        JavadEditTextPreference ipAddressPreference = (JavadEditTextPreference) findPreference("RCVBase.IPAddress");
        if(ipAddressPreference != null && currentIP != null)
            ipAddressPreference.setText(currentIP);

    }
    /**
     * Puts the cached instance back into the network group when its key is missing from the
     * screen, and returns whatever the key now resolves to. The result is null when the key is
     * neither on screen nor cached. The group `RCVBase.gprs_settings` must exist whenever a re-add
     * is needed.
     */
    public Preference show3GPreference(String key, Preference pref)
    {
        PreferenceGroup group = (PreferenceGroup) findPreference("RCVBase.gprs_settings");
        if (findPreference(key) == null && pref != null)
            group.addPreference(pref);
        return findPreference(key);
    }

    /**
     * Removal only detaches the preference from the group; the cached field still refers to it,
     * which is what lets `show3GPreference` restore it. A key that is already absent is ignored.
     */
    public void hide3GPreference(String key)
    {
        PreferenceGroup group = (PreferenceGroup) findPreference("RCVBase.gprs_settings");
        Preference pref = findPreference(key);
        if (pref != null)
            group.removePreference(pref);
    }

    /**
     * Inverse of `getCorrectionPref`: the position of the correction string becomes the list
     * index, and when `subtract_1` is true it is raised by one to skip a leading entry. Example:
     * position 2 with the flag selects index 3. An index outside the list, such as the -1 case,
     * leaves the selection as it was.
     */
    public void setCorrectionPref( String key , String corr_str_value , boolean subtract_1 )
    {
        ListPreference listPreference = (ListPreference) findPreference(key);
        int corr_value = RTKBaseParameters.getCorrectionPosition(corr_str_value);
        if( subtract_1 )
            ++corr_value;

        if( corr_value >= 0 && corr_value < listPreference.getEntryValues().length )
            listPreference.setValueIndex(corr_value);
    }

    /**
     * Active only between `onResume` and `onPause`. A change to either connection list reloads the
     * network fields from the receiver, because the edit preferences must switch to the new mode's
     * values. A change to the client type is applied to `_server` at once with the same index
     * mapping as the save path, and the raw flag is stored straight away and toggles the login
     * fields.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals("RCVBase.connRadioPreference") ||
                key.equals("RCVBase.BaseConnRadioPreference")) {
            updateGPRSGroup();
        }
        else if(key.equals("RCVBase.ClientType") ) {
            ListPreference pref = (ListPreference) findPreference(key);
            int n = pref.findIndexOfValue(pref.getValue());
            _server._rcvbase._client_type = n == 2 ? RCVBaseSettings.ClientType.RCV :
                    n == 1 ? RCVBaseSettings.ClientType.NTRIP : RCVBaseSettings.ClientType.OFF;
            updateClientControlsEnability(_server._rcvbase._client_type == RCVBaseSettings.ClientType.NTRIP,
                    _server._rcvbase._client_type == RCVBaseSettings.ClientType.RCV);
        }
        else if(key.equals("RCVBase.RCVClientRaw")) {
            CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
            boolean raw = pref.isChecked();
            if(_server != null &&
                    _server._rcv != null)
                _server._rcv._raw = raw;
            updateRcvClientLoginPasswordEnability();
        }

    }
    /**
     * Gives the four port fields a numeric keyboard; any of them missing from the current screen
     * is skipped.
     */
    public final void setKeyboardTypeForPreferences( )
    {
        JavadEditTextPreference editPort = (JavadEditTextPreference) findPreference("RCVBase.TCPOPort");
        if (editPort != null) {
            editPort.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        editPort = (JavadEditTextPreference) findPreference(
                "RCVBase.TCPPort");
        if (editPort != null) {
            editPort.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        editPort = (JavadEditTextPreference) findPreference(
                "RCVBase.NetHubPort");
        if (editPort != null) {
            editPort.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        editPort = (JavadEditTextPreference) findPreference(
                "RCVBase.NtripServerPort");
        if (editPort != null)
            editPort.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Each key list is joined with "@@" and split back into keys. Every preference found is
     * enabled or disabled by its flag, and absent keys are skipped. For RCV, the login and
     * password are then passed through the raw check, which overrides the loop: with `rcv` true
     * and raw on, both end up disabled.
     */
    public final void updateClientControlsEnability(boolean ntrip, boolean rcv) {
        String keys = "RCVBase.NtripClientSetFromServer@@"+
        "RCVBase.NtripClientAddress@@"+
        "RCVBase.NtripClientPort@@" +
        "RCVBase.NtripClientLogin@@" +
        "RCVBase.NtripClientPassword@@" +
        "RCVBase.NtripClientMountPoint@@" +
        "RCVBase.NtripClientGGA@@" +
        "RCVBase.NtripClientMessageSet";
        String [] keys_array = keys.split("@@");
        for (int i = 0; i < keys_array.length; i++) {
            Preference p = findPreference(keys_array[i]);
            if( p != null )
                p.setEnabled( ntrip );
        }

        keys = "RCVBase.RCVClientAddress@@"+
        "RCVBase.RCVClientPort@@" +
        "RCVBase.RCVClientRaw@@"+
        "RCVBase.RCVClientLogin@@" +
        "RCVBase.RCVClientPassword@@"+
        "RCVBase.RCVClientGGA@@" +
        "RCVBase.RCVClientMessageSet";

        keys_array = keys.split("@@");
        for( int i = 0 ; i < keys_array.length ; ++i )
        {
        Preference p = findPreference(keys_array[i]);
        if( p != null )
            p.setEnabled( rcv );
        }
        if(rcv)
            updateRcvClientLoginPasswordEnability();
    }

    /**
     * Login and password are enabled only when raw mode is off. Nothing changes while `_server` or
     * its RCV settings are missing.
     */
    public void updateRcvClientLoginPasswordEnability() {
        if(_server != null &&
                _server._rcv != null) {
            String keys = "RCVBase.RCVClientLogin@@" +
                    "RCVBase.RCVClientPassword";
            String[] keys_array = keys.split("@@");
            for (int i = 0; i < keys_array.length; i++) {
                Preference p = findPreference(keys_array[i]);
                if (p != null)
                    p.setEnabled(!_server._rcv._raw);
            }
        }
    }
}
