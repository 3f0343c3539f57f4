/*
 * Lets the user edit one UHF radio correction-source configuration and keeps a ServerSettings
 * object, its UHF modem parameters and a per-configuration file in step with the preference
 * widgets. onCreate loads or creates the settings, copies them into the widgets through
 * updateSettingsFragment and wires the action buttons. After that, each stored-preference change
 * arrives in onSharedPreferenceChanged, which checks it, writes it into _server, saves it and
 * refreshes the summaries. Protocol-specific groups are taken off or put back on the screen so
 * that only the active protocol's group shows. Reads from and writes to the receiver go through
 * ReceiverModel, using the modem letter picked from the chosen connection.
 */
package com.eldenia.survey.preferences;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.eldenia.communication.ModemInfo;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.UHFModemParameters;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.UHFSpectrumActivity;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.Dbm2W;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Preference screen for a UHF correction source that is a transmitting base by default, or a
 * receiving rover when _isRover is set. It reacts to SharedPreferences changes only between
 * onResume and onPause. Every edit lands in the shared _server object, which onPause saves to its
 * file and hands back to CorrectionSources.
 */
public class UHFPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * References to the seven protocol groups, taken in onCreate while they are still attached.
     * The hide methods detach a group from the screen and the show methods re-add it from these
     * fields, so the fields must be filled before any show call.
     */
    public Preference    _preferenceSimplex;
    public Preference    _preferenceTransparent;
    public Preference    _preferenceSatel;
    public Preference    _preferenceTrimtalk450S;
    public Preference    _preferenceTT450SHW;
    public Preference    _preferenceTrimmarkII;
    public Preference    _preferenceTrimmark3;
	/**
	 * Holds the rate-info item while updateRateInfo has removed it from its parent, so it can be
	 * put back into the Corrections category later; it is null while the item is attached.
	 */
	public Preference    _prefBaudRateInfo;
    /**
     * Spinner shown during a background receiver read; null means none is open, which is how
     * showUpdateProgress avoids opening a second one.
     */
    public ProgressDialog _progressDialog=null;
    /**
     * Configuration being edited. Every change handler writes into it, and it is saved to its file
     * and registered with CorrectionSources.
     */
    public ServerSettings _server;
    /**
     * Modem limits read from the receiver, giving the frequency range in Hz and the power range in
     * dBm. When this is null, fixed fallback frequency bands apply and the power range check is
     * skipped.
     */
    public ModemInfo _info;
    /**
     * Modem letter passed to every ReceiverModel call. It is set from the connection choice by
     * saveConnectedTo or by the connection change handler.
     */
    public char       _modem;
    /**
     * Created on the thread that calls updateModemSettingsFromReceiver, and used to post the
     * widget refresh back to that thread once the worker thread finishes.
     */
    public Handler    _h;
    /**
     * Copy of only_info that the worker thread reads: true refreshes only _info, while false also
     * replaces _server._uhf with values read from the receiver.
     */
    public boolean    _isOnlyInfo;
    /**
     * Name under which the configuration was last saved. It is empty for a configuration whose
     * name was just generated, so a later name change only sets the name and has no older file to
     * delete.
     */
    public String     _initial_server_name;
    /**
     * Each correction-type list is stored here when it is hidden, so the two lists can be swapped
     * later. The simple list is stored when it is replaced by the extended one.
     */
    public ListPreference				   _simpleCorrTypePref;
    public ListPreference				   _extendedCorrTypePref;


    /**
     * Chooses which CorrectionSources instance is used and whether protocol codes take the rx or
     * tx form. It must be set before onCreate to affect which configuration is loaded.
     */
    public boolean _isRover=false;

    /**
     * Builds the screen and, on a fresh creation only, loads or creates the configuration, fills
     * the widgets and attaches the call-sign filter and the four button listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen resource passed here must define every key looked up below, because several
        // lookups are used without a null check.
        super.onCreate(savedInstanceState, R.xml.rtk_base_uhf);
        getActivity().setTitle(R.string.uhf);

        // Setup runs only when there is no saved state. After a restore, no fields, group
        // references or click listeners are set in this method.
        if(savedInstanceState==null){
            // Start from the currently selected correction source. If none is selected, a new
            // configuration is created under a generated unique name.
            CorrectionSources corr = CorrectionSources.getInstance(_isRover);
            _server = corr.getSelectedCorrectionSource();

            if (_server ==null) { // Create new setting
                String suggested_style = corr.generateConfigurationName("My UHF Radio");
                _server = new ServerSettings(suggested_style);
            }

            // A configuration without UHF parameters gets a default parameter object and is marked
            // as a UHF-protocol source.
            if (_server._uhf ==null)
            {
                _server._uhf = new UHFModemParameters();
                _server._protocol = ServerSettings.EProtocol.PROTOCOL_UHF; //  Name has UHF protocol
            }
            // A missing name gets a generated one. The empty _initial_server_name then marks that
            // there is no earlier name to rename from.
            if (_server._name ==null) {
                _server._name = corr.generateConfigurationName("My UHF Radio");
                _initial_server_name="";
            }else
                _initial_server_name=_server._name;

            // Fill the connection list and select the stored connection before reading modem
            // limits.
            ListPreference listPreferenceConnectTo = (ListPreference) findPreference("UHFRadio.connRadioPreference");
            RTKBaseSettingsFragment.updateListOfConnectedToItems(listPreferenceConnectTo);
            RTKBaseSettingsFragment.setConnectedToRadio(listPreferenceConnectTo,_server._base_radio_connected_to);
            // Reads limits for whatever _modem currently holds, because saveConnectedTo has not
            // run yet in this method.
            _info = ReceiverModel.getInstance().getUHFModemInfo(_modem);

            // Take the group references while the groups are still attached, because
            // updateSettingsFragment, called just below, may remove some of them and only these
            // fields can bring them back.
            _preferenceSimplex      = this.findPreference("UHFRadio.SimplexProtocol");
            _preferenceTransparent  = this.findPreference("UHFRadio.TransparentProtocol");
            _preferenceSatel        = this.findPreference("UHFRadio.SatelProtocol");
            _preferenceTrimtalk450S = this.findPreference("UHFRadio.Trimtalk450SProtocol");
            _preferenceTT450SHW     = this.findPreference("UHFRadio.TT450SHWProtocol");
            _preferenceTrimmarkII   = this.findPreference("UHFRadio.TrimmarkIIProtocol");
            _preferenceTrimmark3    = this.findPreference("UHFRadio.Trimmark3Protocol");

            // Copy _server into the widgets, then refresh the summaries. The change listener is
            // not registered until onResume, so these writes do not come back through
            // onSharedPreferenceChanged.
            updateSettingsFragment();
            setSummaryForPreferences();

            JavadEditTextPreference callSignPreference = (JavadEditTextPreference)this.findPreference("UHFRadio.CallSign");
            TextView editText = null;
            if (callSignPreference != null)
                editText = callSignPreference.getEditText();
            if (editText != null){
                // Rejects the whole inserted chunk if any character in it is outside A–Z or 0–9.
                // Returning "" drops the chunk and returning null keeps it as typed. For example,
                // typing "a" or pasting "AB1-" inserts nothing, while "AB12" goes in unchanged.
                InputFilter edit_name_filter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            char c = source.charAt(i);
                            boolean is_number= ((c>='0') && (c<='9'));
                            boolean is_char= ((c>='A') && (c<='Z'));
                            if (!is_number && !is_char)
                                return "";
                        }
                        return null;
                    }
                };

                editText.setFilters(new InputFilter[]{edit_name_filter});
            }


            // Info button: starts a background read of modem info only, then immediately fills the
            // summary from the _server._uhf.info already held. The result of the read is applied
            // later through the handler.
            Preference preferenceUHFInfo=this.findPreference("UHFRadio.Info");
            preferenceUHFInfo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    updateModemSettingsFromReceiver(true);
                    updateModemInfoSettings();
                    return false;
                }
            });

            // Scan button: saveConnectedTo runs first so that _modem matches the chosen
            // connection, then the spectrum screen receives that letter as the string extra
            // "Modem".
            Preference preferenceScanUHF=this.findPreference("UHFRadio.ScanUHF");
            preferenceScanUHF.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    saveConnectedTo();
                    Intent scanIntent = new Intent(getActivity(), UHFSpectrumActivity.class);
                    scanIntent.putExtra("Modem", "" + _modem);
                    startActivity(scanIntent);
                    return false;
                }
            });

            // Reads the full UHF parameters from the receiver, replacing _server._uhf, and
            // refreshes every widget when the read is done.
            Preference preferenceReceiverSettings=this.findPreference("UHFRadio.ReceiverSettings");
            preferenceReceiverSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    updateModemSettingsFromReceiver(false);
                    return false;
                }
            });

            // Check button: sends the current parameters to the receiver and shows the outcome.
            Preference preferenceCheck=this.findPreference("UHFRadio.Check");
            preferenceCheck.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    checkInputSettings();
                    return false;
                }
            });
        }
    }

    /**
     * Stops listening, then saves _server to its file and updates its CorrectionSources entry, so
     * _server must be set by the time the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getPreferenceScreen()!=null)
            if (getPreferenceScreen().getSharedPreferences() != null)
                getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // Save data to file
        CorrectionSources corr = CorrectionSources.getInstance(_isRover);
        _server.saveToFile();
        corr.updateServerSettingsFor(_server);
    }

    /**
     * Registering here pairs with the unregister in onPause, so changes are handled only while the
     * screen is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getPreferenceScreen()!=null)
            if (getPreferenceScreen().getSharedPreferences()!=null)
                getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Dispatches on the changed key: checks the new widget value, maps list indexes to the codes
     * stored in _server, saves and refreshes summaries. Some branches also rebuild dependent
     * widgets or the rate info.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // isNeedSave decides whether the change is saved. Branches that reject input return early,
        // so for them nothing is saved and summaries are not refreshed.
        boolean isNeedSave=false;
        if(key.equals("UHFRadio.Name")) {
            JavadEditTextPreference preference = (JavadEditTextPreference)  findPreference(key);
            String newName=preference.getText();
            CorrectionSources corr = CorrectionSources.getInstance(_isRover);
            // Renaming a configuration that already has a name (compared ignoring case) refuses a
            // name that is already in use. Otherwise it deletes the old .ini file and saves under
            // the new name. A freshly named configuration, or a change only in letter case, just
            // sets the name.
            if (_initial_server_name!=null && _initial_server_name.length()>0 && !_initial_server_name.equalsIgnoreCase(newName)) { //Name changed
                if (corr.isConfigurationNameExist(newName)){
                    String messageName = __("Settings '%s' already exists!");
                    // The message uses _server._name, which at this point still holds the name
                    // from before this edit.
                    messageName = String.format(messageName, _server._name);
                    Toast.makeText(getActivity(), messageName, Toast.LENGTH_LONG).show();
                    return;
                }
                // The file under the old name is removed before saving, so one configuration does
                // not end up with two files in the correction-sources folder.
                File file= new File(FileFunctions.getCorrectionSourcesFolder(), _initial_server_name+".ini");
                if (file.exists())
                    file.delete();
                _server._name = newName;
                _initial_server_name=newName;
                _server.saveToFile();
            }else {
                _server._name = newName;
            }
            _server._protocol = ServerSettings.EProtocol.PROTOCOL_UHF;
        }
        else if(key.equals("UHFRadio.connRadioPreference")) {
            ListPreference listPreferenceConnectTo=(ListPreference)this.findPreference(key);
            String connectedTo=listPreferenceConnectTo.getValue();
            int ind=listPreferenceConnectTo.findIndexOfValue(connectedTo);
            // List order is Bluetooth, serial, internal; an index with no case leaves the stored
            // connection as it was.
            switch (ind){
                case 0: _server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B; break;
                case 1: _server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B; break;
                case 2: _server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;break;
            }
            ReceiverModel model = ReceiverModel.getInstance();
            // Internal uses modem 'c'. Any other choice uses the char with code 98 ('b'), or 100
            // ('d') on Triumph1 and Triumph1M, which are the letters saveConnectedTo picks for
            // Bluetooth on those models.
            int modemAddress=98;
            if (model.isTriumph1() || model.isTriumph1M())
                modemAddress=100;
            if (ind==2)
                _modem='c';
            else
                _modem=(char)modemAddress;
            // The list of allowed power levels depends on the connection, so it is rebuilt here.
            updatePowerListDependsOnConnectedTo();
            isNeedSave=true;
        } else  if(key.equals("UHFRadio.Frequency")) {
            JavadEditTextPreference preference = (JavadEditTextPreference) findPreference(key);
            // The text is parsed as MHz with a US number format and scaled to Hz, truncating
            // toward zero. If parsing fails, frequency stays 0, which passes the 6250 test but
            // fails the range test below.
            int frequency=0;
            try {
                NumberFormat format = NumberFormat.getInstance(Locale.US);
                Number number = format.parse(preference.getText());
                double d = number.doubleValue();
                frequency = (int) (d * 1000000);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The frequency must be a whole multiple of 6250 Hz. For example, 450.125 MHz gives
            // 450125000 = 6250 × 72020 and passes, while 450.003 MHz leaves a remainder of 3000
            // and is rejected. On rejection the old value is written back and the method returns
            // without saving.
            boolean isOk=(frequency%6250)==0;
            if(!isOk){
                String frequencyMHz = __("Wrong frequency!")+"\n"+__("Frequency should be a multiply of 6250Hz!");
                Toast.makeText(getActivity(), frequencyMHz, Toast.LENGTH_LONG).show();
                preference.setText(String.valueOf(_server._uhf.frequency));
                return;
            }else {
                // With modem info, the allowed range is its min and max in Hz, and the message
                // shows both in MHz. This rejection path does not return, so the unchanged
                // settings are still saved.
                if (_info!=null) {
                    if (frequency<_info.minFrequency || frequency>_info.maxFrequency)
                        isOk = false;
                    if (!isOk) {
                        String frequencyMHz = String.format(__("Wrong frequency!\nFrequency should be from %1$f to %2$f"), (_info.minFrequency / 1e6), (_info.maxFrequency / 1e6));
                        Toast.makeText(getActivity(), frequencyMHz, Toast.LENGTH_LONG).show();
                        preference.setText(String.valueOf(_server._uhf.frequency));
                    } else
                        _server._uhf.frequency=frequency;
                }else{
                    // Without modem info, two inclusive bands are accepted: 137–167 MHz and
                    // 406.1–470 MHz. The message names the upper band for values above 400 MHz and
                    // the lower band otherwise, so a 0 from a failed parse gets the 137–167 text.
                    if (!((frequency >= 137000000 && frequency <= 167000000) || (frequency >= 406100000 && frequency <= 470000000))) {
                        String frequencyMHz;
                        if (frequency > 400000000)
                            frequencyMHz = String.format(__("Wrong frequency!\nFrequency should be from %1$f to %2$f"), 406.1, 470.0);
                        else
                            frequencyMHz = String.format(__("Wrong frequency!\nFrequency should be from %1$f to %2$f"), 137.0, 167.0);
                        Toast.makeText(getActivity(), frequencyMHz, Toast.LENGTH_LONG).show();
                        preference.setText(String.valueOf(_server._uhf.frequency));
                        return;
                    } else
                        _server._uhf.frequency=frequency;
                }
            }
            isNeedSave = true;
        } else if(key.equals("UHFRadio.CallSign")) {
            JavadEditTextPreference preference = (JavadEditTextPreference) findPreference(key);
            String newSign=preference.getText();
            // Applies the same A–Z and 0–9 rule as the input filter, this time to the stored text.
            // An empty text passes the check.
            boolean isOk=true;
            for (char c:newSign.toCharArray()) {
                if (!(( c >= 'A') && (c <= 'Z'))) //Check for capital english characters
                    if (!(( c >= '0') && (c <= '9'))) //Check for numbers
                    {
                        isOk=false;
                        break;
                    }
                _server._uhf.call_sign=newSign;
            }
            // On failure the preference is reset to _server._uhf.call_sign and nothing is saved.
            if (!isOk)
            {
                String info = __("Wrong call sign (only numbers and capital chars are avaibale!)");
                Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
                preference.setText(_server._uhf.call_sign);
                return;
            }
            isNeedSave = true;
        } else if(key.equals("UHFRadio.AntennaControl")) {
            ListPreference listPreferenceAntennaControl=(ListPreference)this.findPreference(key);
            String antennaControl=listPreferenceAntennaControl.getValue();
            int ind=listPreferenceAntennaControl.findIndexOfValue(antennaControl);
            // Indexes 0, 1 and 2 map to IGNORE, AUTO and MANUAL; any other index leaves NO.
            _server._uhf.antenna_control = UHFModemParameters.AntennaControl.NO;
            if(ind==0) _server._uhf.antenna_control=UHFModemParameters.AntennaControl.IGNORE;
            else if(ind==1) _server._uhf.antenna_control=UHFModemParameters.AntennaControl.AUTO;
            else if(ind==2) _server._uhf.antenna_control=UHFModemParameters.AntennaControl.MANUAL;
            isNeedSave = true;
        }else if (key.equals("UHFRadio.Power")) {
            ListPreference listPreference = (ListPreference) findPreference(key);
            String val = listPreference.getValue();
            // Entry i means 15 + i dBm, so the third entry is 17 dBm. updateSettingsFragment and
            // the revert below use the same offset.
            int power=15+listPreference.findIndexOfValue(val);
            if (_info!=null) {
                // For the internal modem, the limits in _info are overwritten to 15–30 dBm, or
                // 15–34 dBm on Triumph3 and Triumph1MPlus, before the check. Without _info, any
                // index is accepted.
                if (_server._base_radio_connected_to== ServerSettings.ERadioConnectedTo.INTERNAL) { // Internal UHF modem
                    _info.minDbm=15;
                    _info.maxDbm=30;
                    if (ReceiverModel.getInstance().isTriumph3() || ReceiverModel.getInstance().isTriumph1MPlus())
                        _info.maxDbm=34;

                }
                if (power>=_info.minDbm && power<=_info.maxDbm)
                    _server._uhf.power=power;
                else {
                    // The message shows both ends of the range in watts and in dBm. The list then
                    // goes back to the stored power's index, if that index is within the current
                    // list.
                    String messagePower = String.format(__("Wrong power!\nPower should be from %1$.3fW(%2$d) to %3$.3fW(%4$d)!"), Dbm2W.dbm2w(_info.minDbm),_info.minDbm, Dbm2W.dbm2w(_info.maxDbm),_info.maxDbm);
                    Toast.makeText(getActivity(), messagePower, Toast.LENGTH_LONG).show();
                    int ind = _server._uhf.power-15;
                    if (ind>=0 && ind<listPreference.getEntries().length)
                        listPreference.setValueIndex(ind);
                    return;
                }
            }
            isNeedSave = true;
        } else if(key.equals("UHFRadio.Protocol")){
            ListPreference listPreferenceProtocol=(ListPreference)this.findPreference(key);
            String protocol=listPreferenceProtocol.getValue();
            int ind=listPreferenceProtocol.findIndexOfValue(protocol);
            // The seven list positions map to protocol families in a fixed order that
            // updateSettingsFragment reads back. The rx code is used for a rover and the tx code
            // for a base, and any other index falls back to simtx.
            switch (ind){
                case 0: _server._uhf.protocol= _isRover?"simrx":"simtx"; break;
                case 1: _server._uhf.protocol= _isRover?"tmorx":"tmotx"; break;
                case 2: _server._uhf.protocol= _isRover?"stlrx":"stltx"; break;
                case 3: _server._uhf.protocol= _isRover?"trmrx":"trmtx"; break;
                case 4: _server._uhf.protocol= _isRover?"tt450shwrx":"tt450shwtx"; break;
                case 5: _server._uhf.protocol= _isRover?"trmm2rx":"trmm2tx"; break;
                case 6: _server._uhf.protocol= _isRover?"trmm3rx":"trmm3tx"; break;
                default: _server._uhf.protocol= "simtx"; break;
            }
            // Changing the protocol clears the repeater parameters and re-syncs the visible group
            // and the rate info.
            _server._uhf.repeater_parameters.clear();
            updateProtocolControls();
            updateRateInfo();
            isNeedSave = true;
        } else if(key.equals("UHFRadio.SimplexModulation")){
            // Indexes 0–3 give dbpsk, dqpsk, d8psk and d16qam, the same order
            // updateProtocolControls and updateRateInfo use. An index with no case leaves the
            // stored modulation as it was.
            ListPreference listPreferenceModulation=(ListPreference)this.findPreference(key);
            String modulation=listPreferenceModulation.getValue();
            int ind=listPreferenceModulation.findIndexOfValue(modulation);
            switch (ind){
                case 0: _server._uhf.simplex_parameters.modulation = "dbpsk"; break;
                case 1: _server._uhf.simplex_parameters.modulation = "dqpsk"; break;
                case 2: _server._uhf.simplex_parameters.modulation = "d8psk"; break;
                case 3: _server._uhf.simplex_parameters.modulation = "d16qam"; break;
            }
            updateRateInfo();
            isNeedSave = true;
        } else if(key.equals("UHFRadio.SimplexChannelSpacing")){
            // Indexes 0–3 give 6250, 12500, 20000 and 25000 Hz; updateRateInfo turns these back
            // into bandwidth indexes 0–3.
            ListPreference listPreferenceTTT=(ListPreference)this.findPreference(key);
            String ttt=listPreferenceTTT.getValue();
            int ind=listPreferenceTTT.findIndexOfValue(ttt);
            switch (ind){
                case 0: _server._uhf.simplex_parameters.channelSpacing = 6250 ; break;
                case 1: _server._uhf.simplex_parameters.channelSpacing = 12500; break;
                case 2: _server._uhf.simplex_parameters.channelSpacing = 20000; break;
                case 3: _server._uhf.simplex_parameters.channelSpacing = 25000; break;
            }
            updateRateInfo();
            isNeedSave = true;
        } else if(key.equals("UHFRadio.SimplexScrambling")){
            // Scrambling does not enter the rate calculation, so only the flag is stored.
            CheckBoxPreference preference1=(CheckBoxPreference)this.findPreference(key);
            _server._uhf.simplex_parameters.scrambling = preference1.isChecked();
            isNeedSave = true;
        } else if(key.equals("UHFRadio.SimplexErrorCorrection")){
            // FEC changes the channel rate, so the rate info is recomputed.
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) this.findPreference(key);
            boolean isErrorCorrection = checkBoxPreference.isChecked();
            _server._uhf.simplex_parameters.fec = isErrorCorrection;
            updateRateInfo();
            isNeedSave = true;
        } else if(key.equals("UHFRadio.TransparentModulation")){
            // Only two transparent modulations exist; an index with no case leaves the stored
            // value unchanged.
            ListPreference listPreferenceModulation=(ListPreference)this.findPreference(key);
            String modulation=listPreferenceModulation.getValue();
            int ind=listPreferenceModulation.findIndexOfValue(modulation);
            switch (ind){
                case 0: _server._uhf.transparent_parameters.modulation = "gmsk"; break;
                case 1: _server._uhf.transparent_parameters.modulation = "4fsk"; break;
            }
            isNeedSave = true;
        } else if(key.equals("UHFRadio.TransparentChannelSpacing")){
            // The only spacing handled for the transparent protocol is 25000 Hz at index 0.
            ListPreference listPreferenceTTT=(ListPreference)this.findPreference(key);
            String ttt=listPreferenceTTT.getValue();
            int ind=listPreferenceTTT.findIndexOfValue(ttt);
            switch (ind){
                case 0: _server._uhf.transparent_parameters.channelSpacing = 25000; break;
            }
            isNeedSave = true;
        } else if(key.equals("UHFRadio.TransparentScrambling")){
            CheckBoxPreference preference1=(CheckBoxPreference)this.findPreference(key);
            _server._uhf.transparent_parameters.scrambling = preference1.isChecked();
            isNeedSave = true;
        } else if(key.equals("UHFRadio.TransparentErrorCorrection")){
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) this.findPreference(key);
            boolean isErrorCorrection = checkBoxPreference.isChecked();
            _server._uhf.transparent_parameters.fec = isErrorCorrection;
            isNeedSave = true;
        } else if(key.equals("UHFRadio.SatelModulation")){
            // Satel has a single modulation entry; the other Satel, Trimtalk and Trimmark handlers
            // below follow the same index-to-value pattern with one or two cases each.
            ListPreference listPreferenceModulation=(ListPreference)this.findPreference(key);
            String modulation=listPreferenceModulation.getValue();
            int ind=listPreferenceModulation.findIndexOfValue(modulation);
            switch (ind){
                case 0: _server._uhf.satel_parameters.modulation = "4fsk"; break;
            }
            isNeedSave = true;
        } else if(key.equals("UHFRadio.SatelChannelSpacing")){
            ListPreference listPreferenceTTT=(ListPreference)this.findPreference(key);
            String ttt=listPreferenceTTT.getValue();
            int ind=listPreferenceTTT.findIndexOfValue(ttt);
            switch (ind){
                case 0: _server._uhf.satel_parameters.channelSpacing = 12500; break;
                case 1: _server._uhf.satel_parameters.channelSpacing = 25000; break;
            }
            isNeedSave = true;
        } else if(key.equals("UHFRadio.SatelCompatibility")){
            // Index 0 stores "3as" and index 1 stores "easy"; updateProtocolControls reads "easy"
            // back as the 25000 Hz spacing.
            ListPreference listPreferenceTTT=(ListPreference)this.findPreference(key);
            String ttt=listPreferenceTTT.getValue();
            int ind=listPreferenceTTT.findIndexOfValue(ttt);
            switch (ind){
                case 0: _server._uhf.satel_parameters.compatibility = "3as"; break;
                case 1: _server._uhf.satel_parameters.compatibility = "easy"; break;
            }
            isNeedSave = true;
        } else if(key.equals("UHFRadio.SatelErrorCorrection")){
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) this.findPreference(key);
            boolean isErrorCorrection = checkBoxPreference.isChecked();
            _server._uhf.satel_parameters.fec = isErrorCorrection;
            isNeedSave = true;
        } else if(key.equals("UHFRadio.SatelClockCorrection")){
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) this.findPreference(key);
            boolean isClockCorrection = checkBoxPreference.isChecked();
            _server._uhf.satel_parameters.clockcorrection = isClockCorrection;
            isNeedSave = true;
        } else if(key.equals("UHFRadio.Trimtalk450SModulation")){
            ListPreference listPreferenceModulation=(ListPreference)this.findPreference(key);
            String modulation=listPreferenceModulation.getValue();
            int ind=listPreferenceModulation.findIndexOfValue(modulation);
            switch (ind){
                case 0: _server._uhf.trimtalk450S_parameters.modulation = "gmsk"; break;
            }
            isNeedSave = true;
        } else if(key.equals("UHFRadio.Trimtalk450SChannelSpacing")){
            ListPreference listPreferenceTTT=(ListPreference)this.findPreference(key);
            String ttt=listPreferenceTTT.getValue();
            int ind=listPreferenceTTT.findIndexOfValue(ttt);
            switch (ind){
                case 0: _server._uhf.trimtalk450S_parameters.channelSpacing = 12500; break;
                case 1: _server._uhf.trimtalk450S_parameters.channelSpacing = 25000; break;
            }
            isNeedSave = true;
        }else if(key.equals("UHFRadio.Trimtalk450SErrorCorrection")){
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) this.findPreference(key);
            boolean isErrorCorrection = checkBoxPreference.isChecked();
            _server._uhf.trimtalk450S_parameters.fec = isErrorCorrection;
            isNeedSave = true;
        }else if(key.equals("UHFRadio.Trimtalk450SScrambling")){
            CheckBoxPreference preference1=(CheckBoxPreference)this.findPreference(key);
            _server._uhf.trimtalk450S_parameters.scrambling = preference1.isChecked();
            isNeedSave = true;
        }else if(key.equals("UHFRadio.TT450SHWModulation")){
            ListPreference listPreferenceModulation=(ListPreference)this.findPreference(key);
            String modulation=listPreferenceModulation.getValue();
            int ind=listPreferenceModulation.findIndexOfValue(modulation);
            switch (ind){
                case 0: _server._uhf.trimtalk450SHW_parameters.modulation = "gmsk"; break;
            }
            isNeedSave = true;
        } else if(key.equals("UHFRadio.TT450SHWChannelSpacing")){
            ListPreference listPreferenceTTT=(ListPreference)this.findPreference(key);
            String ttt=listPreferenceTTT.getValue();
            int ind=listPreferenceTTT.findIndexOfValue(ttt);
            switch (ind){
                case 0: _server._uhf.trimtalk450SHW_parameters.channelSpacing = 12500; break;
                case 1: _server._uhf.trimtalk450SHW_parameters.channelSpacing = 25000; break;
            }
            isNeedSave = true;
        }else if(key.equals("UHFRadio.TrimmarkIIModulation")){
            ListPreference listPreferenceModulation=(ListPreference)this.findPreference(key);
            String modulation=listPreferenceModulation.getValue();
            int ind=listPreferenceModulation.findIndexOfValue(modulation);
            switch (ind){
                case 0: _server._uhf.trimmarkII_parameters.modulation = "gmsk"; break;
            }
            isNeedSave = true;
        } else if(key.equals("UHFRadio.TrimmarkIISpacing")){
            ListPreference listPreferenceTTT=(ListPreference)this.findPreference(key);
            String ttt=listPreferenceTTT.getValue();
            int ind=listPreferenceTTT.findIndexOfValue(ttt);
            switch (ind){
                case 0: _server._uhf.trimmarkII_parameters.channelSpacing = 12500; break;
                case 1: _server._uhf.trimmarkII_parameters.channelSpacing = 25000; break;
            }
            isNeedSave = true;
        }else if(key.equals("UHFRadio.Trimmark3Modulation")){
            ListPreference listPreferenceModulation=(ListPreference)this.findPreference(key);
            String modulation=listPreferenceModulation.getValue();
            int ind=listPreferenceModulation.findIndexOfValue(modulation);
            switch (ind){
                case 0: _server._uhf.trimmark3_parameters.modulation = "gmsk"; break;
            }
            isNeedSave = true;
        } else if(key.equals("UHFRadio.Trimmark3Spacing")){
            ListPreference listPreferenceTTT=(ListPreference)this.findPreference(key);
            String ttt=listPreferenceTTT.getValue();
            int ind=listPreferenceTTT.findIndexOfValue(ttt);
            switch (ind){
                case 0: _server._uhf.trimmark3_parameters.channelSpacing = 12500; break;
                case 1: _server._uhf.trimmark3_parameters.channelSpacing = 25000; break;
            }
            isNeedSave = true;
        } else if(key.equals("UHFRadio.Repeater")){
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) this.findPreference(key);
            boolean isRepeaterCorrection = checkBoxPreference.isChecked();
            // The checkbox is stored as a count of 1 or 0; updateSettingsFragment treats any
            // nonzero value as checked.
            _server._uhf.repeater_parameters.baseRtnNum = isRepeaterCorrection?1:0;
            isNeedSave = true;
        } else if (key.equals("UHFRadio.CorrectionTypeSimple")) {
            ListPreference listPreference = (ListPreference) findPreference(key);
            String value = listPreference.getValue();
            int index = listPreference.findIndexOfValue(value);
            // Position 3 of the simple list switches to the extended list instead of choosing a
            // type. The simple list is hidden, and the extended one is shown with the current type
            // selected, or with a blank summary if the type is not found there. Nothing is saved
            // on this path; the type changes once the extended list reports a choice.
            if (index == 3) {
                _simpleCorrTypePref = listPreference;
                _simpleCorrTypePref.setVisible(false);
                // The extended list is available here only if updateSettingsFragment hid it
                // earlier. Without it, this path only hides the simple list.
                if (_extendedCorrTypePref != null) {
                    _extendedCorrTypePref.setVisible(true);
                    index = RTKBaseParameters.getExtendedCorrectionPosition(_server._correction_type);
                    if (index >= 0 && index < _extendedCorrTypePref.getEntries().length) //Selected value
                        _extendedCorrTypePref.setValueIndex(index);
                    else
                        _extendedCorrTypePref.setSummary("");
                    // Opens the extended list's dialog after 2 s, from the Timer's own thread, and
                    // skips it if the fragment no longer has a preference manager.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (getPreferenceManager() != null)
                                getPreferenceManager().showDialog(_extendedCorrTypePref);
                        }
                    }, 2000); //2 seconds
                }
                return;
            } else {
                // Other positions map directly to a correction code, which also changes the
                // correction rate.
                _server._correction_type = RTKBaseParameters.getSimpleCorrectionString(index);
                updateRateInfo();
            }
                isNeedSave = true;
        } else if (key.equals("UHFRadio.CorrectionTypeExtended")) {
                    ListPreference listPreference = (ListPreference) findPreference(key);
                    String value = listPreference.getValue();
                    int index = listPreference.findIndexOfValue(value);
                    // Extended positions map to their own codes through RTKBaseParameters, and the
                    // rate info is recomputed.
                    _server._correction_type = RTKBaseParameters.getExtendedCorrectionString(index);
                    updateRateInfo();
                    isNeedSave = true;
        } else if (key.equals("UHFRadio.CorrectionPeriod")) {
                    ListPreference listPreference = (ListPreference) findPreference(key);
                    String value = listPreference.getValue();
                    int index = listPreference.findIndexOfValue(value);
                    double period = 1;
                    if (index >= 0) {
                        // With the long list (more than 3 entries), indexes give 1, 0.5, 0.2, 2
                        // and 5. With the short list they give 1, 2 and 5. A value that is not
                        // found (-1) keeps 1. updateSettingsFragment maps back using the same two
                        // orders.
                        if (listPreference.getEntries().length > 3) {
                            switch (index) {
                                case 0:
                                    period = 1;
                                    break;
                                case 1:
                                    period = 0.5;
                                    break;
                                case 2:
                                    period = 0.2;
                                    break;
                                case 3:
                                    period = 2;
                                    break;
                                case 4:
                                    period = 5;
                                    break;
                            }
                        } else {
                            switch (index) {
                                case 0:
                                    period = 1;
                                    break;
                                case 1:
                                    period = 2;
                                    break;
                                case 2:
                                    period = 5;
                                    break;
                            }
                        }
                }
                _server._correction_period=period;
                updateRateInfo();
                isNeedSave = true;
        } else {
            isNeedSave = true;
        }

        // The changed settings are registered with CorrectionSources first, then written to the
        // file.
        if (isNeedSave) {
            CorrectionSources corr = CorrectionSources.getInstance(_isRover);
            corr.updateServerSettingsFor(_server);
            _server.saveToFile();
        }
        setSummaryForPreferences();
    }

    /**
     * Goes through every key in the default SharedPreferences and sets a summary for those found
     * on this screen. Lists show their entry text, edit fields their text, and coordinate pickers
     * three labelled lines.
     */
    @Override
    public void setSummaryForPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        Map<String, ?> map = sharedPreferences.getAll();
        Set<String> keys =  map.keySet();
        for(String key: keys){
            Preference preference = findPreference(key);
            // Keys with no preference on this screen are skipped, including keys whose group is
            // currently removed.
            if (preference==null) continue;
            CharSequence val=null;
            // Every edit field on this screen is expected to be a JavadEditTextPreference, because
            // of the cast in the next branch.
            if(preference instanceof ListPreference)
                val = ((ListPreference) preference).getEntry();
            else if(preference instanceof EditTextPreference)
                val = ((JavadEditTextPreference) preference).getText();
            else if(preference instanceof CoordinatePickerPreference) {
                // Position strings are expected in latitude, longitude, height order, each paired
                // with its long name.
                String[] latitude_longitude_height=((CoordinatePickerPreference)preference).getPosition();
                String[] names=ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
                val = String.format("%s\t : %s\n%s\t : %s\n%s\t : %s",names[0],latitude_longitude_height[0],names[1],latitude_longitude_height[1],names[2],latitude_longitude_height[2]);
            } else
                continue;
            preference.setSummary(val);
        }
    }

    /**
     * Copies _server into every widget: name, frequency, call sign, power, antenna, protocol and
     * its group, correction type and period, and repeater, then the rate info. It does nothing if
     * _server or its UHF parameters are null. When called while the listener is registered, each
     * write that changes a stored value comes back through onSharedPreferenceChanged, where it is
     * checked and saved again.
     */
    public final void updateSettingsFragment() {
        if(_server!=null) {
            if (_server._uhf!=null) {

                // name
                CorrectionSources corr = CorrectionSources.getInstance(_isRover);
                // The placeholder name for a new radio is replaced by a generated unique one.
                if(_server._name==null || _server._name.equals(corr.NEW_UHF_RADIO_STYLENAME()))
                    _server._name = corr.generateConfigurationName("My UHF Radio");
                JavadEditTextPreference pref = (JavadEditTextPreference)findPreference("UHFRadio.Name");
                pref.setText(_server._name);

                // frequency
                double frequencyMHz = _server._uhf.frequency / 1E6;
                // The stored Hz value is shown in MHz with six decimals, so 450125000 becomes
                // "450.125000". The US locale keeps the decimal point that the change handler
                // parses.
                pref = (JavadEditTextPreference) findPreference("UHFRadio.Frequency");
                pref.setText(String.format(Locale.US,"%.6f",frequencyMHz));

                pref = (JavadEditTextPreference)findPreference("UHFRadio.CallSign");
                pref.setText(_server._uhf.call_sign);

                // The power list is rebuilt for the current connection before an entry is
                // selected, because index = dBm − 15 only fits the matching list. For example, 20
                // dBm selects index 5.
                updatePowerListDependsOnConnectedTo();
                ListPreference powerPreference = (ListPreference)findPreference("UHFRadio.Power");
                int ind=_server._uhf.power-15;
                if (ind>=0 && ind<powerPreference.getEntryValues().length)
                    powerPreference.setValueIndex(ind);

                ListPreference antennaControlPreference = (ListPreference)(findPreference("UHFRadio.AntennaControl"));
                // An unknown antenna setting, including NO, selects index 0.
                if(antennaControlPreference!=null) {
                    ind = 0;
                    if (_server._uhf.antenna_control == UHFModemParameters.AntennaControl.IGNORE)
                        ind = 0;
                    else if (_server._uhf.antenna_control == UHFModemParameters.AntennaControl.AUTO)
                        ind = 1;
                    else if (_server._uhf.antenna_control == UHFModemParameters.AntennaControl.MANUAL)
                        ind = 2;
                    antennaControlPreference.setValueIndex(ind);
                }

                ListPreference protocolPreference = (ListPreference)(findPreference("UHFRadio.Protocol"));

                // Each family is recognised by its rx, tx and tr codes, and simplex also by rtr.
                // Its list position follows the order the change handler writes, and an
                // unrecognised code leaves the list untouched.
                boolean simplex = _server._uhf.protocol.equals("simrx") || _server._uhf.protocol.equals("simtx") || _server._uhf.protocol.equals("simtr") || _server._uhf.protocol.equals("simrtr");
                boolean transparent = _server._uhf.protocol.equals("tmorx") || _server._uhf.protocol.equals("tmotx") || _server._uhf.protocol.equals("tmotr");
                boolean satel = _server._uhf.protocol.equals("stlrx") || _server._uhf.protocol.equals("stltx") || _server._uhf.protocol.equals("stltr");
                boolean trimtalk450s =  _server._uhf.protocol.equals("trmrx")   || _server._uhf.protocol.equals("trmtx") || _server._uhf.protocol.equals("trmtr");
                boolean trimtalk450shw =  _server._uhf.protocol.equals("tt450shwrx")   || _server._uhf.protocol.equals("tt450shwtx") || _server._uhf.protocol.equals("tt450shwtr");
                boolean trimmark2 =  _server._uhf.protocol.equals("trmm2rx")   || _server._uhf.protocol.equals("trmm2tx") || _server._uhf.protocol.equals("trmm2tr");
                boolean trimmark3 =  _server._uhf.protocol.equals("trmm3rx")   || _server._uhf.protocol.equals("trmm3tx") || _server._uhf.protocol.equals("trmm3tr");
                int protocolIndex = -1;
                if (simplex)
                    protocolIndex = 0;
                else if (transparent)
                    protocolIndex = 1;
                else if (satel)
                    protocolIndex = 2;
                else if (trimtalk450s)
                    protocolIndex = 3;
                else if (trimtalk450shw)
                    protocolIndex = 4;
                else if (trimmark2)
                    protocolIndex = 5;
                else if (trimmark3)
                    protocolIndex = 6;
                if (protocolIndex >= 0 && protocolIndex < protocolPreference.getEntries().length)
                    protocolPreference.setValueIndex(protocolIndex);

                // Shows and fills only the active protocol's group.
                updateProtocolControls();
                // A null correction type becomes empty, so the position lookups always get a
                // string.
                if (_server._correction_type==null)
                    _server._correction_type="";
                ListPreference listPrefSimple = (ListPreference) (findPreference("UHFRadio.CorrectionTypeSimple"));
                ListPreference listPrefExt = (ListPreference) (findPreference("UHFRadio.CorrectionTypeExtended"));
                // Only one correction list stays visible. If the type is in the simple list, the
                // extended list is hidden. Otherwise the simple list is hidden and the extended
                // list takes its place for the selection below. The hidden list is kept in its
                // field so it can be swapped back later.
                int simplePos = RTKBaseParameters.getSimpleCorrectionPosition(_server._correction_type);
                int extPos = RTKBaseParameters.getExtendedCorrectionPosition(_server._correction_type);
                if (simplePos >= 0) {
                    _extendedCorrTypePref = listPrefExt;
                    _extendedCorrTypePref.setVisible(false);
                } else {
                    _simpleCorrTypePref = listPrefSimple;
                    _simpleCorrTypePref.setVisible(false);
                    simplePos = extPos;
                    listPrefSimple = listPrefExt;
                }

                // A type found in neither list leaves no selection and an empty summary.
                if (simplePos >= 0 && simplePos < listPrefSimple.getEntries().length) //Selected value
                    listPrefSimple.setValueIndex(simplePos);
                else
                    listPrefSimple.setSummary("");

                // Maps the stored period back to a list index using a tolerance of 0.0001. For
                // example, 0.5 gives index 1 in the long list, while a value with no match in the
                // current list selects index 0.
                ListPreference listPreferenceCorrectionIndex = (ListPreference) (findPreference("UHFRadio.CorrectionPeriod"));
                int ind1=0;
                if (listPreferenceCorrectionIndex.getEntryValues().length>3) {
                    if (Math.abs(0.5 - _server._correction_period) < 0.0001) ind1 = 1;
                    else if (Math.abs(0.2 - _server._correction_period) < 0.0001) ind1 = 2;
                    else if (Math.abs(2 - _server._correction_period) < 0.0001) ind1 = 3;
                    else if (Math.abs(5 - _server._correction_period) < 0.0001) ind1 = 4;
                }else {
                    if (Math.abs(2 - _server._correction_period) < 0.0001) ind1 = 1;
                    else if (Math.abs(5 - _server._correction_period) < 0.0001) ind1 = 2;
                }
                if (ind1>=0 && ind1<listPreferenceCorrectionIndex.getEntries().length)
                    listPreferenceCorrectionIndex.setValueIndex(ind1);

                // The repeater box is checked when the count is nonzero and can be used only with
                // a simplex protocol.
                boolean repeaterCorrection = _server._uhf.repeater_parameters.baseRtnNum==0?false:true;
                CheckBoxPreference pref2=(CheckBoxPreference)this.findPreference("UHFRadio.Repeater");
                pref2.setChecked(repeaterCorrection);
                pref2.setEnabled(simplex);

                updateRateInfo();
            }
        }
    }

    //Protocol controls, like Modulation and ErrorCorrection for the each protocol
    public void updateProtocolControls(){
        // For each of seven protocol families, a matching code re-adds that family's group and
        // copies its parameters into the group's widgets; otherwise the group is removed. Codes
        // match at most one family, so at most one group stays on screen.
        int indModulation, indSpacing;

        ListPreference listModulation;
        ListPreference listSpacing;

        CheckBoxPreference cbScrambling;
        CheckBoxPreference cbErrorcorrection;

        //Simplex
        if (_server._uhf.protocol.equals("simrx") || _server._uhf.protocol.equals("simtx") || _server._uhf.protocol.equals("simtr")) {
            showSimplexPreference();
            // An unknown modulation or spacing falls back to index 0.
            indModulation=0;
            if (_server._uhf.simplex_parameters.modulation.equals("dbpsk"))			indModulation=0;
            else if (_server._uhf.simplex_parameters.modulation.equals("dqpsk"))	indModulation=1;
            else if (_server._uhf.simplex_parameters.modulation.equals("d8psk"))	indModulation=2;
            else if (_server._uhf.simplex_parameters.modulation.equals("d16qam"))	indModulation=3;
            indSpacing=0;
            if (_server._uhf.simplex_parameters.channelSpacing==6250)	indSpacing=0;
            else if (_server._uhf.simplex_parameters.channelSpacing==12500)	indSpacing=1;
            else if (_server._uhf.simplex_parameters.channelSpacing==20000)	indSpacing=2;
            else if (_server._uhf.simplex_parameters.channelSpacing==25000)	indSpacing=3;
            boolean scrambling = _server._uhf.simplex_parameters.scrambling;
            boolean errorCorrection = _server._uhf.simplex_parameters.fec;

            listModulation = (ListPreference)findPreference("UHFRadio.SimplexModulation");
            if (indModulation >= 0 && indModulation < listModulation.getEntries().length)
                listModulation.setValueIndex(indModulation);
            listSpacing = (ListPreference) findPreference("UHFRadio.SimplexChannelSpacing");
            if (indSpacing>=0 && indSpacing< listSpacing.getEntries().length)
                listSpacing.setValueIndex(indSpacing);

            cbScrambling = (CheckBoxPreference)findPreference("UHFRadio.SimplexScrambling");
            cbScrambling.setChecked(scrambling);

            cbErrorcorrection = (CheckBoxPreference)findPreference("UHFRadio.SimplexErrorCorrection");
            cbErrorcorrection.setChecked(errorCorrection);
        } else
            hideSimplexPreference();

        //Transparent
        if (_server._uhf.protocol.equals("tmorx") || _server._uhf.protocol.equals("tmotx") || _server._uhf.protocol.equals("tmotr")) {
            showTransparentPreference();
            indModulation=0;
            if (_server._uhf.transparent_parameters.modulation.equals("gmsk"))			indModulation=0;
            else if (_server._uhf.transparent_parameters.modulation.equals("4fsk"))	indModulation=1;

            indSpacing=_server._uhf.transparent_parameters.channelSpacing;
            boolean scrambling = _server._uhf.transparent_parameters.scrambling;
            boolean errorCorrection = _server._uhf.transparent_parameters.fec;

            listModulation = (ListPreference)findPreference("UHFRadio.TransparentModulation");
            if (indModulation>=0 && indModulation< listModulation.getEntries().length)
                listModulation.setValueIndex(indModulation);

            listSpacing = (ListPreference)findPreference("UHFRadio.TransparentChannelSpacing");
            // The spacing list always gets its first entry, which is the only transparent spacing
            // the change handler stores.
            if (listSpacing.getEntries().length>0)
                listSpacing.setValueIndex(0);

            cbScrambling = (CheckBoxPreference)findPreference("UHFRadio.TransparentScrambling");
            cbScrambling.setChecked(scrambling);

            cbErrorcorrection = (CheckBoxPreference)findPreference("UHFRadio.TransparentErrorCorrection");
            cbErrorcorrection.setChecked(errorCorrection);

        } else
            hideTransparentPreference();

        //Satel
        if (_server._uhf.protocol.equals("stlrx")	|| _server._uhf.protocol.equals("stltx") || _server._uhf.protocol.equals("stltr")) {
            showSatelPreference();

            indSpacing=0;
            if (_server._uhf.satel_parameters.channelSpacing==12500)	indSpacing=0;
            else if (_server._uhf.satel_parameters.channelSpacing==25000)	indSpacing=1;

            boolean errorCorrection = _server._uhf.satel_parameters.fec;
            // Compatibility "easy" forces spacing index 1 (25000 Hz). The modulation and
            // compatibility lists are both set to their first entry.
            if (!_server._uhf.satel_parameters.compatibility.equals("3as") && _server._uhf.satel_parameters.compatibility.equals("easy"))
                indSpacing=1;
            boolean clock_correction = _server._uhf.satel_parameters.clockcorrection;

            listModulation = (ListPreference)findPreference("UHFRadio.SatelModulation");
            if (listModulation.getEntries().length>0)
                listModulation.setValueIndex(0);

            listSpacing = (ListPreference)findPreference("UHFRadio.SatelChannelSpacing");
            if (indSpacing>=0 && indSpacing<listSpacing.getEntries().length)
                listSpacing.setValueIndex(indSpacing);

            ListPreference listCompatibility = (ListPreference)findPreference("UHFRadio.SatelCompatibility");
            if (listCompatibility.getEntries().length>0)
                listCompatibility.setValueIndex(0);

            cbErrorcorrection = (CheckBoxPreference)findPreference("UHFRadio.SatelErrorCorrection");
            cbErrorcorrection.setChecked(errorCorrection);

            CheckBoxPreference pref=(CheckBoxPreference)findPreference("UHFRadio.SatelClockCorrection");
            pref.setChecked(clock_correction);
        } else
            hideSatelPreference();

        //Trimtalk450S
        if (_server._uhf.protocol.equals("trmrx")	|| _server._uhf.protocol.equals("trmtx") || _server._uhf.protocol.equals("trmtr")) {
            showTrimtalk450SPreference();

            indSpacing=0;
            if (_server._uhf.trimtalk450S_parameters.channelSpacing==12500)	indSpacing=0;
            else if (_server._uhf.trimtalk450S_parameters.channelSpacing==25000)	indSpacing=1;

            boolean errorCorrection = _server._uhf.trimtalk450S_parameters.fec;
            boolean scrambling = _server._uhf.trimtalk450S_parameters.scrambling;

            listModulation = (ListPreference)findPreference("UHFRadio.Trimtalk450SModulation");
            if (listModulation.getEntries().length>0)
                listModulation.setValueIndex(0);

            listSpacing = (ListPreference)findPreference("UHFRadio.Trimtalk450SChannelSpacing");
            if (indSpacing>=0 && indSpacing<listSpacing.getEntries().length)
                listSpacing.setValueIndex(indSpacing);

            // Resets the Satel compatibility list only when it can be found, because the Satel
            // group is removed in this branch.
            ListPreference listCompatibility = (ListPreference)findPreference("UHFRadio.SatelCompatibility");
            if (listCompatibility!=null && listCompatibility.getEntries().length>0)
                listCompatibility.setValueIndex(0);

            cbErrorcorrection = (CheckBoxPreference)findPreference("UHFRadio.Trimtalk450SErrorCorrection");
            cbErrorcorrection.setChecked(errorCorrection);

            cbScrambling = (CheckBoxPreference)findPreference("UHFRadio.Trimtalk450SScrambling");
            cbScrambling.setChecked(scrambling);

        } else
            hideTrimtalk450SPreference();

        //TT450SHW
        if (_server._uhf.protocol.equals("tt450shwrx")	|| _server._uhf.protocol.equals("tt450shwtx") || _server._uhf.protocol.equals("tt450shwtr")) {
            // This family shows only modulation and spacing; modulation always gets the first
            // entry.
            showTT450SHWPreference();
            indSpacing=0;
            if (_server._uhf.trimtalk450SHW_parameters.channelSpacing==12500)	indSpacing=0;
            else if (_server._uhf.trimtalk450SHW_parameters.channelSpacing==25000)	indSpacing=1;

            listModulation = (ListPreference)findPreference("UHFRadio.TT450SHWModulation");
            if (listModulation.getEntries().length>0)
                listModulation.setValueIndex(0);

            listSpacing = (ListPreference)findPreference("UHFRadio.TT450SHWChannelSpacing");
            if (indSpacing>=0 && indSpacing<listSpacing.getEntries().length)
                listSpacing.setValueIndex(indSpacing);
        } else
            hideTT450SHWPreference();

        //Trimmark2
        if (_server._uhf.protocol.equals("trmm2rx")	|| _server._uhf.protocol.equals("trmm2tx") || _server._uhf.protocol.equals("trmm2tr")) {
            showTrimmarkIIPreference();
            indSpacing=0;
            if (_server._uhf.trimmarkII_parameters.channelSpacing==12500)	indSpacing=0;
            else if (_server._uhf.trimmarkII_parameters.channelSpacing==25000)	indSpacing=1;

            listModulation = (ListPreference)findPreference("UHFRadio.TrimmarkIIModulation");
            if (listModulation.getEntries().length>0)
                listModulation.setValueIndex(0);

            listSpacing = (ListPreference)findPreference("UHFRadio.TrimmarkIISpacing");
            if (indSpacing>=0 && indSpacing<listSpacing.getEntries().length)
                listSpacing.setValueIndex(indSpacing);

        } else
            hideTrimmarkIIPreference();

        //Trimmark3
        if (_server._uhf.protocol.equals("trmm3rx")	|| _server._uhf.protocol.equals("trmm3tx") || _server._uhf.protocol.equals("trmm3tr")) {
            showTrimmark3Preference();

            indSpacing=0;
            if (_server._uhf.trimmark3_parameters.channelSpacing==12500)	indSpacing=0;
            else if (_server._uhf.trimmark3_parameters.channelSpacing==25000)	indSpacing=1;

            listModulation = (ListPreference)findPreference("UHFRadio.Trimmark3Modulation");
            if (listModulation.getEntries().length>0)
                listModulation.setValueIndex(0);

            listSpacing = (ListPreference)findPreference("UHFRadio.Trimmark3Spacing");
            if (indSpacing>=0 && indSpacing<listSpacing.getEntries().length)
                listSpacing.setValueIndex(indSpacing);

        } else
            hideTrimmark3Preference();
    }

    // Check for enough BaudRate
    public boolean updateRateInfo() {
        // Only the simplex tx and rx codes get a rate check. Spacing and modulation become indexes
        // 0–3 (unknown values give 0), and RTKBaseParameters turns these plus FEC into a channel
        // rate, and the correction type and period into a correction rate. Both are shown in the
        // rate-info summary, truncated to whole bps.
        String strRateInfo;
        double correctionRate=0, channelRate=0;

        if (_server!=null && _server._uhf.protocol!=null && _server._uhf.simplex_parameters!=null && (_server._uhf.protocol.equals("simtx") || _server._uhf.protocol.equals("simrx"))) { //Need to check

            int speed=0, bw = 0;
            switch (_server._uhf.simplex_parameters.channelSpacing) {
                case 6250:
                    bw = 0;
                    break;
                case 12500:
                    bw = 1;
                    break;
                case 20000:
                    bw = 2;
                    break;
                case 25000:
                    bw = 3;
                    break;
            }
            if (_server._uhf.simplex_parameters != null && _server._uhf.simplex_parameters.modulation != null) {
                if (_server._uhf.simplex_parameters.modulation.equals("dbpsk"))
                    speed = 0;
                else if (_server._uhf.simplex_parameters.modulation.equals("dqpsk"))
                    speed = 1;
                else if (_server._uhf.simplex_parameters.modulation.equals("d8psk"))
                    speed = 2;
                else if (_server._uhf.simplex_parameters.modulation.equals("d16qam"))
                    speed = 3;
            }

            channelRate = RTKBaseParameters.computeChannelRate(speed, bw, _server._uhf.simplex_parameters.fec);
            correctionRate = RTKBaseParameters.computeCorrectionRate(RTKBaseParameters.getCorrectionPosition(_server._correction_type), _server._correction_period);
            strRateInfo = __("Corr.Rate=") + ((int) correctionRate) + __("bps") + "\n" + __("Channel Rate=") + ((int) channelRate) + __("bps");
            // A warning line is added only when the correction rate is strictly greater than the
            // channel rate.
            if (correctionRate > channelRate) {
                strRateInfo += "\n" + __("Channel Rate is not enough for the corrections!");
            }
            ButtonPreference pref = (ButtonPreference) findPreference("UHFRadio.CorrectionRateInfo");
            // Puts the rate-info item back into the Corrections category if an earlier call
            // removed it, then looks it up again.
            if (pref==null && _prefBaudRateInfo!=null) { //Add message about Max Rate
                PreferenceCategory categoryCorrections = (PreferenceCategory) findPreference("UHFRadio.Corrections");
                if (categoryCorrections!=null)
                    categoryCorrections.addPreference(_prefBaudRateInfo);
                _prefBaudRateInfo=null;
                pref = (ButtonPreference) findPreference("UHFRadio.CorrectionRateInfo");
            }
            if (pref!=null) {
                try {
                    // setSingleLineTitle is wrapped so that a failure there does not stop the
                    // summary update.
                    pref.setSingleLineTitle(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pref.setSummary(strRateInfo);
            }
            // True means the channel has spare capacity. Equal rates add no warning line but still
            // return false.
            return channelRate > correctionRate;
        }
        // For any other protocol, the rate-info item is detached and kept in _prefBaudRateInfo,
        // and the check reports success.
        ButtonPreference pref = (ButtonPreference) findPreference("UHFRadio.CorrectionRateInfo");
        if (pref != null)  { //Delete pref
            _prefBaudRateInfo=pref;
            pref.getParent().removePreference(pref);
        }
        return true;
    }

    //Show power list depends on connectedTo
    public void updatePowerListDependsOnConnectedTo(){
        //Get power setting for UHF modem
        ListPreference powerListPref = (ListPreference)(findPreference("UHFRadio.Power"));
        // The selected index is read before the entries are replaced. It is restored only if it is
        // still in range, so moving to a shorter list can leave no matching selection.
        int selectedIndex = powerListPref.findIndexOfValue(powerListPref.getValue());
        int powerEntries;

        // On Triumph3 or Triumph1MPlus, the internal modem gets the 2 W list unless the internal
        // model id is 931. Other internal modems get the 1 W list, and external radios the general
        // list.
        if (_server._base_radio_connected_to == ServerSettings.ERadioConnectedTo.INTERNAL ) {
	        if ((ReceiverModel.getInstance().isTriumph3() || ReceiverModel.getInstance().isTriumph1MPlus())
                    && ReceiverModel.getInstance().getInternalModelIdFromBluetoothName() != 931)
	            powerEntries = R.array.uhf_output_power_2w;
            else
                powerEntries = R.array.uhf_output_power_1w;
        } else
            powerEntries = R.array.uhf_output_power;

        powerListPref.setEntryValues(powerEntries);
        powerListPref.setEntries(powerEntries);

        if (selectedIndex>=0 && selectedIndex<powerListPref.getEntryValues().length) { // Old selected value
            powerListPref.setValueIndex(selectedIndex);
        }
    }

    /**
     * Each hide method detaches its group from the screen root only when the group is found. Each
     * show method re-adds the group held in its field only when it is missing, so repeated calls
     * never add a group twice.
     */
    public void hideSimplexPreference(){
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("UHFRadio.SimplexProtocol");
        if (preferenceGroup != null) {
            preferenceScreen.removePreference(preferenceGroup);
        }
    }
    public void showSimplexPreference(){
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("UHFRadio.SimplexProtocol");
        if (preferenceGroup == null && preferenceScreen != null) {
            preferenceScreen.addPreference(_preferenceSimplex);
        }
    }
    public void hideTransparentPreference(){
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("UHFRadio.TransparentProtocol");
        if (preferenceGroup != null) {
            preferenceScreen.removePreference(preferenceGroup);
        }
    }
    public void showTransparentPreference(){
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("UHFRadio.TransparentProtocol");
        if (preferenceGroup == null && preferenceScreen != null) {
            preferenceScreen.addPreference(_preferenceTransparent);
        }
    }
    public void hideSatelPreference(){
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("UHFRadio.SatelProtocol");
        if (preferenceGroup != null) {
            preferenceScreen.removePreference(preferenceGroup);
        }
    }
    public void showSatelPreference(){
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("UHFRadio.SatelProtocol");
        if (preferenceGroup == null && preferenceScreen != null) {
            preferenceScreen.addPreference(_preferenceSatel);
        }
    }
    public void hideTrimtalk450SPreference(){
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("UHFRadio.Trimtalk450SProtocol");
        if (preferenceGroup != null) {
            preferenceScreen.removePreference(preferenceGroup);
        }
    }
    public void showTrimtalk450SPreference(){
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("UHFRadio.Trimtalk450SProtocol");
        if (preferenceGroup == null && preferenceScreen != null) {
            preferenceScreen.addPreference(_preferenceTrimtalk450S);
        }
    }
    public void hideTT450SHWPreference(){
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("UHFRadio.TT450SHWProtocol");
        if (preferenceGroup != null) {
            preferenceScreen.removePreference(preferenceGroup);
        }
    }
    public void showTT450SHWPreference(){
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("UHFRadio.TT450SHWProtocol");
        if (preferenceGroup == null && preferenceScreen != null) {
            preferenceScreen.addPreference(_preferenceTT450SHW);
        }
    }
    public void hideTrimmarkIIPreference(){
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("UHFRadio.TrimmarkIIProtocol");
        if (preferenceGroup != null) {
            preferenceScreen.removePreference(preferenceGroup);
        }
    }
    public void showTrimmarkIIPreference(){
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("UHFRadio.TrimmarkIIProtocol");
        if (preferenceGroup == null && preferenceScreen != null) {
            preferenceScreen.addPreference(_preferenceTrimmarkII);
        }
    }
    public void hideTrimmark3Preference(){
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("UHFRadio.Trimmark3Protocol");
        if (preferenceGroup != null) {
            preferenceScreen.removePreference(preferenceGroup);
        }
    }
    public void showTrimmark3Preference(){
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("UHFRadio.Trimmark3Protocol");
        if (preferenceGroup == null && preferenceScreen != null) {
            preferenceScreen.addPreference(_preferenceTrimmark3);
        }
    }

    /**
     * Sets _server's connection and the modem letter from the connection list, and must run before
     * any receiver call so that _modem matches the current choice.
     */
    public void saveConnectedTo(){
        ReceiverModel model = ReceiverModel.getInstance();
        int connectedToRadioIndex=0;
        ListPreference connectRadioListPreference = (ListPreference) findPreference("UHFRadio.connRadioPreference");
        if(connectRadioListPreference!=null && connectRadioListPreference.getValue()!=null)
            connectedToRadioIndex=connectRadioListPreference.findIndexOfValue(connectRadioListPreference.getValue());
        // Serial gives 'b'. Internal gives 'a' on Omega, Triumph3 and Triumph1MPlus, and 'c'
        // otherwise. Bluetooth, a missing list or an index that is not found gives 'd' on Triumph1
        // and Triumph1M, and 'b' otherwise.
        switch (connectedToRadioIndex){
            case 1: _server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B;
                _modem='b';
                break;
            case 2: _server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
		        _modem = (model.isOmega() || model.isTriumph3() || model.isTriumph1MPlus()) ? 'a' : 'c';
                break;
            case 0:
            default: _server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
                _modem=(model.isTriumph1()||model.isTriumph1M())?'d':'b';
                break;
        }
    }

    /**
     * Shows model, id, hardware, firmware, bootloader, serial, FCC ID and IC in the Info summary;
     * nothing changes while no info is held.
     */
    public final void updateModemInfoSettings(){
        if (_server!=null && _server._uhf!=null &&_server._uhf.info!=null){
            Preference preferenceUHFInfo = findPreference("UHFRadio.Info");
            preferenceUHFInfo.setSummary(__("Model:")+_server._uhf.info.model+"  Id:"+_server._uhf.info.id+"  HW:"+_server._uhf.info.hw+"\n"+
                    __("Firmware:")+_server._uhf.info.fw+"    Bootloader:"+_server._uhf.info.bl+"\n"+
                    __("S/N:")+_server._uhf.info.sn+"   FCCID"+_server._uhf.info.fccid+"   IC:"+_server._uhf.info.ic);
        }
    }

    /**
     * Shows the spinner, fixes _modem, then reads from the receiver on a new thread. It must be
     * called on a thread with a Looper, usually the main one, because the Handler created here
     * binds to that thread.
     */
    public void updateModemSettingsFromReceiver(final boolean only_info){
        showUpdateProgress();
        saveConnectedTo();
        _isOnlyInfo=only_info;
        _h = new Handler();

        Thread t = new Thread(new Runnable() {
            public void run() {

                ReceiverModel model = ReceiverModel.getInstance();
                if (!_isOnlyInfo) {
                    // A full read replaces the whole UHF parameter object, then adds modem info
                    // into the new object.
                    _server._uhf = model.getUHFModemParameters(_modem);
                    model.getUHFInfo(_server._uhf, _modem);
                }
                // _info is refreshed in both modes, so the range checks in the change handler use
                // the latest limits.
                _info = model.getUHFModemInfo(_modem);
                if (_h != null)
                    _h.post(new Runnable() {
                        public void run() {
                            updateSettingsFragment();
                            closeProgressDialog();
                        }
                    });
            }
        });
        t.start();
    }

    /**
     * Opens at most one non-cancellable spinner, and none at all when the activity is missing or
     * finishing.
     */
    public final void showUpdateProgress(){
        if(_progressDialog==null && getActivity()!=null && !getActivity().isFinishing()){
            _progressDialog = new ProgressDialog(getActivity());
            _progressDialog.setCancelable( false );
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage(__("Reading setting..."));
            _progressDialog.show();
        }
    }

    /**
     * Clearing the field lets a later read open a new dialog.
     */
    public void closeProgressDialog(){
        if(_progressDialog!=null){
            _progressDialog.dismiss();
            _progressDialog=null;
        }
    }

    /**
     * Order matters here: saveConnectedTo sets _modem, updateRateInfo gives the rate verdict, the
     * file is saved, and then the parameters go to the receiver.
     */
    public void checkInputSettings(){
        saveConnectedTo();
        boolean base_settings=updateRateInfo();
        CorrectionSources corrSources = CorrectionSources.getInstance(_isRover);
        _server.saveToFile();
        ReceiverModel.ESetupUHFResult res = ReceiverModel.getInstance().setUHFModemParameters(_server._uhf, _modem, true);
        String str;
        // A result other than OK shows the error code. OK shows the rate verdict and updates the
        // CorrectionSources entry.
        if(res!=ReceiverModel.ESetupUHFResult.OK) {
            str = __("Setup failed! (Error=") + res + ")";
        }
        else {
            str = __(base_settings ? "Settings OK" :"Channel is not enough!");
            corrSources.updateServerSettingsFor(_server);
        }
        Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
    }
}
