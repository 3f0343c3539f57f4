/*
 * Edits a direct-call (CSD) correction configuration held in the inherited _server record.
 * onResume fills in a default record and name when they are missing, then either restores the
 * controls or copies the record's name and modem values into them. saveModemSettings reads the
 * controls back into the record and returns an error message, or an empty string on success. The
 * modem letter taken from the "Modem" extra or set by saveConnectedTo selects which receiver modem
 * readModemSettingsFromReceiverInBackground queries.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.communication.CSDParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.ntripclient.ServerSettings;

public class ConfigureCSDActivity extends ConfigureCorrectionStyleBaseActivity {

    /**
     * Starts as 'b' and is replaced by the first character of the "Modem" extra, then again by
     * saveConnectedTo when settings are saved.
     */
    public char _modem = 'b';

    @Override public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState, R.layout.activity_configure_csd2);

        _modem = 'b';
        //Get current modem for settings purpose
        if (getIntent().hasExtra("Modem"))
        {
            // Only the first character is used, so "dx" gives 'd'; a null or empty extra keeps
            // 'b'.
            String modems = getIntent().getStringExtra("Modem");
            if (modems!= null && modems.length()>0)
                _modem = modems.charAt(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Spinner spin = (Spinner) findViewById(R.id.spinnerConnectedTo);
        RTKSetupActivity.updateConnectedToSpinner(spin, this);

        CorrectionSources cs = CorrectionSources.getInstance(_isRover);

        // A null record means a new configuration, named by generateConfigurationName.
        if (_server == null) //Blank new settings
            _server = new ServerSettings(cs.generateConfigurationName("My Direct Call"));

        // A record without CSD data gets defaults and is forced to the CSD protocol, so the
        // controls have a _csd object to read from.
        if (_server._csd==null) //Create default record
        {
            _server._csd = new CSDParameters();
            _server._protocol = ServerSettings.EProtocol.PROTOCOL_CSD;
        }
        ServerSettings server = _server;
        if (server._name == null)  //if name is missing
            server._name = cs.generateConfigurationName("My Direct Call");


        // The restore flag works for one resume only; it is cleared afterwards, so the next resume
        // reloads the controls from the record.
        if (_shouldRestoreControlsFromValues)
        {
            restoreControlsFromValue();
        }
        else
        {
            EditText configurationName = (EditText) findViewById(R.id.editConfigurationName);
            setTextForEditText(configurationName, _server._name);
            setModemSettingsToControls();
        }

        _shouldRestoreControlsFromValues = false;
    }

    @Override
    public void readModemSettingsFromReceiverInBackground() {
        ReceiverModel rm = ReceiverModel.getInstance();
        // Replaces the record's CSD data with what the receiver reports for the current modem
        // letter.
        CSDParameters csdParameters = rm.getCSDParameters(_modem);
        rm.getCSDInfo(csdParameters, _modem);
        _server._csd = csdParameters;

        String modemInputMode = rm.getPortInputMode("dev/ser/c");
        // The input mode of port "dev/ser/c" is mapped to a position and then back to the
        // correction string stored in the record.
        int type = RTKBaseParameters.getCorrectionPosition (modemInputMode);


        String corType=RTKBaseParameters.getCorrectionString(type);
        _server._correction_type = corType;
    }

    @Override
    public void saveConnectedTo() {
        Spinner spin = (Spinner) findViewById(R.id.spinnerConnectedTo);
        ReceiverModel rm = ReceiverModel.getInstance();

        int bluetoothChar = rm.isTriumph1() || rm.isTriumph1M() ? 'd' : 'b'; //'d' on Triumph-1 receivers, 'b' otherwise

        // Position 0 is Bluetooth, 1 serial B and 2 internal; any other position sets the modem to
        // 'b' and leaves the connection field as it was.
        int p = spin.getSelectedItemPosition();
        if (p == 0) {
            _server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
            _modem = (char) bluetoothChar;

        } else if (p == 1) {
            _server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B;
            _modem = 'd';
        } else if (p == 2) {
            _server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
            _modem = 'd';
        } else {
            _modem = 'b';
        }
    }

    @Override
    public String saveModemSettings() {

        boolean allOK = true;

        String str = "";
        EditText configurationName = (EditText) findViewById(R.id.editConfigurationName);
        _server._name = configurationName.getText().toString();
        // An empty name is rejected before anything else in the record is changed.
        if (_server._name.length() == 0) {
            return __("Empty configuration name!");
        }
        CorrectionSources cs = CorrectionSources.getInstance(_isRover);
        // The placeholder name from NEW_CSD_CALL_STYLENAME is swapped for a generated unique name.
        if (_server._name == null || _server._name.equals(cs.NEW_CSD_CALL_STYLENAME()))
            _server._name = cs.generateConfigurationName("My DirectCall(CSD)");

        _server._protocol = ServerSettings.EProtocol.PROTOCOL_CSD;
        saveConnectedTo();

        EditText phone = (EditText) findViewById(R.id.editPhone);
        _server._csd.phone = phone.getText().toString();

        EditText cbst = (EditText) findViewById(R.id.editCBSTRate);
        // Text that does not parse as a number leaves the previous CBST rate unchanged.
        try {
            Integer d =Integer.parseInt(cbst.getText().toString());
            _server._csd.ACBSTDataRate = d.intValue();
        }
        catch (NumberFormatException e) //ignore
        {

        }

        Spinner spin = (Spinner) findViewById(R.id.spinnerHotStart);
        _server._csd.GSMHotStart = spin.getSelectedItemPosition() == 1 ? true : false;

        spin = (Spinner) findViewById(R.id.spinnerSimCard);
        // SIM card numbers are 1-based: spinner position 0 stores card 1.
        _server._csd.simCard = spin.getSelectedItemPosition() + 1;


        String correctiontype = getCorrectionType();
        String cansv4rov=RTKBaseParameters.convertToCorrectionForRover(correctiontype);
        // An empty rover conversion or "cmd" counts as invalid; the name, phone and modem fields
        // are already written by then, but the correction fields keep their old values.
        if(cansv4rov.length()==0||cansv4rov.equals("cmd"))
        {
            allOK = false;
            str = __("Wrong correction type!");
        }


        if (allOK)
        {
            // On success the correction period is fixed at 1 and the rover computation mode at
            // "extrap".
            _server._correction_type = correctiontype;
            _server._correction_period=1;
            _server._rover_computation_mode="extrap";
        }
        return str;
    }

    @Override
    public void setModemSettingsToControls( ) {

        TextView textModemInfo = (TextView) findViewById(R.id.textModemInfo);
        // Reads _csd.info directly, so the record must already carry modem info when this runs.
        textModemInfo.setText(__("Vendor:") + _server._csd.info.vendor + "   " + __("Model:") + _server._csd.info.model +
                __("S/N:") + _server._csd.info.sn + "   " + __("FCCID") + _server._csd.info.fccid + "   " + __("IC:") + _server._csd.info.ic);

        EditText phone = (EditText) findViewById(R.id.editPhone);
        phone.setText(_server._csd.phone);

        EditText cbst = (EditText) findViewById(R.id.editCBSTRate);
        cbst.setText(""+_server._csd.ACBSTDataRate);

        Spinner spin = (Spinner) findViewById(R.id.spinnerHotStart);
        spin.setSelection(_server._csd.GSMHotStart ? 1 : 0);

        spin = (Spinner) findViewById(R.id.spinnerSimCard);
        // A stored card of 0, or of 2 with only one item, leaves the spinner on its current
        // selection.
        if (_server._csd.simCard-1 >=0 && _server._csd.simCard-1 < spin.getAdapter().getCount()) //careful because we can get card 2 and only have count as 1
            spin.setSelection(_server._csd.simCard - 1);


        setSpinnerCorrectionType (false);

    }
}
