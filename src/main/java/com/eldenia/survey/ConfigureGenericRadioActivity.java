/*
 * Edits one generic-radio correction source. onResume takes the selected source from
 * CorrectionSources or creates a named one, makes sure it has generic radio parameters, and fills
 * the name field and spinners from it. saveModemSettings reads the controls back into _server,
 * checks the name and correction type, writes the settings to file and passes them to
 * CorrectionSources. saveConnectedTo maps the connected-to spinner to both the stored connection
 * kind and the device path in _port, so readModemSettingsFromReceiverInBackground depends on
 * saveConnectedTo having run first.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.eldenia.communication.GenericRadioParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.ntripclient.ServerSettings;

public class ConfigureGenericRadioActivity extends ConfigureCorrectionStyleBaseActivity {
	/**
	 * Device path of the receiver port, assigned only in saveConnectedTo and null until then.
	 */
	public String _port;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_configure_generic_radio2);
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu, R.menu.antenna);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}	
	@Override
	public void onResume() {
		super.onResume();
		Spinner sc = (Spinner)findViewById(R.id.spinnerConnectedTo);
    	RTKSetupActivity.updateConnectedToSpinner(sc, this);
    	sc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		@Override
    		public void onItemSelected(
    				AdapterView<?> parent, 
    				View view,
    				int position,
    				long id)
    		{
    			Spinner s = (Spinner)findViewById(R.id.spinnerConnectedTo);
    	    	s.getSelectedItemPosition();
    		}
    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    		}
    	} );
    
		// _isRover picks which CorrectionSources instance is used; a null selection means a new
		// configuration is being created.
		CorrectionSources css = CorrectionSources.getInstance(_isRover);
		_server = css.getSelectedCorrectionSource();
    	if (_server == null)
    	{
			_server = new ServerSettings(css.generateConfigurationName("My Generic Radio"));
    	}
    	// The protocol is set to generic radio only when the parameter block is created here; an
    	// existing source keeps its protocol.
    	if (_server._generic_radio == null)
    	{
 			_server._generic_radio = new GenericRadioParameters();
 			_server._protocol = ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO;
    	}
    	// A missing name, or the placeholder name for a new generic radio style, is replaced by a
    	// generated one.
    	if (_server._name == null || _server._name.equals(css.NEW_GENERIC_RADIO_STYLENAME()))
    		_server._name = css.generateConfigurationName("My Generic Radio");

    	// Controls are filled from _server unless a restore was requested; clearing the flag
    	// afterwards limits a restore to a single resume.
    	if (!_shouldRestoreControlsFromValues)
    	{
	        EditText e = (EditText)findViewById(R.id.editConfigurationName);
	        setTextForEditText(e, _server._name);
	        setModemSettingsToControls();
    	}
    	else
    	{
        	restoreControlsFromValue();
    	}
		_shouldRestoreControlsFromValues = false;
	}
	@Override
	public void readModemSettingsFromReceiverInBackground()
	{
		ReceiverModel rm = ReceiverModel.getInstance();
		_server._generic_radio = rm.getGenericModemParameters(_port);
	}
	@Override
	public void saveConnectedTo()
	{
		Spinner dc = (Spinner)findViewById(R.id.spinnerConnectedTo);
		int index = dc.getSelectedItemPosition();
		switch (index)
		{
		// Positions 0 to 2 set both the stored connection and the port; any other position sets
		// only the port to serial B and leaves the stored connection unchanged.
		case 0: 
			_server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
			_port = "dev/blt/b";
			break;
		case 1: 
			_server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B;
			_port = "dev/ser/b";
			break;
		case 2: 
			_server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
			_port = "dev/ser/c";
			break;
		default:
			_port = "dev/ser/b";
			break;
		}
	}
	@Override
	public String saveModemSettings()
	{
		CorrectionSources css = CorrectionSources.getInstance(_isRover);
		EditText e = (EditText)findViewById(R.id.editConfigurationName);
		_server._name = e.getText().toString();
		// A non-empty return is an error message for the caller, while the empty string returned
		// at the end means success.
		if (_server._name.length() == 0)
			return __("Empty configuration name!");
    	if (_server._name == null || _server._name.equals(css.NEW_UHF_RADIO_STYLENAME()))
    		_server._name = css.generateConfigurationName("My Generic Radio");
		
		_server._protocol = ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO;
		saveConnectedTo();
        Spinner sbr = (Spinner)findViewById(R.id.spinnerBaudRate);
        int brindex = sbr.getSelectedItemPosition();
        // Position 0 and any unmatched position store -1, which setModemSettingsToControls maps
        // back to position 0; for example 38400 round-trips through position 3.
        switch (brindex)
        {
        case 1: _server._generic_radio.baudRate = 115200; break;
        case 2: _server._generic_radio.baudRate =  57600; break;
        case 3: _server._generic_radio.baudRate =  38400; break;
        case 4: _server._generic_radio.baudRate =  19200; break;
        case 5: _server._generic_radio.baudRate =   9600; break;
        default: _server._generic_radio.baudRate =     -1; break;
        }
        String ct_viewform = getCorrectionType();
        String ct = RTKBaseParameters.convertToCorrectionForRover(ct_viewform);
        // The converted rover form is used only to validate: an empty result or "cmd" is rejected,
        // and the unconverted view form is what gets stored.
        if (ct.length() == 0 || ct.equals("cmd"))
        	return __("Wrong correction type!");
        _server._correction_type = ct_viewform;

    	Spinner sppc = (Spinner)findViewById(R.id.spinnerCorrectionPeriod);
		_server._correction_period = RTKSetupActivity.getCorrectionPeriodFromSpinner(sppc);
    	
        Spinner sref = (Spinner)findViewById(R.id.spinnerReferenceFrame);
        CSGUID cs = new CSGUID("CSG_WGS_84");
        // An out-of-range position, such as -1 when nothing is selected, keeps the WGS 84 default.
        int refindex = sref.getSelectedItemPosition();
        String[] ref = getResources().getStringArray(R.array.reference_frame_values_array);
        if (refindex >= 0 && refindex < ref.length)
        	cs = new CSGUID(ref[refindex]);
        _server._refframe = cs;
        // Reached only after the name and correction type passed; the file is written before
        // CorrectionSources receives the settings.
        _server.saveToFile();
		css.updateServerSettingsFor(_server);
		return "";
	}
	@Override
	public void setModemSettingsToControls()
	{
        Spinner ch = (Spinner)findViewById(R.id.spinnerBaudRate);
        // Inverse of the baud rate mapping in saveModemSettings; any rate not listed, including
        // -1, selects position 0.
        switch (_server._generic_radio.baudRate)
        {
        case 115200: ch.setSelection(1);break;
        case  57600: ch.setSelection(2);break;
        case  38400: ch.setSelection(3);break;
        case  19200: ch.setSelection(4);break;
        case   9600: ch.setSelection(5);break;
        default: ch.setSelection(0);break;
        }
		setSpinnerCorrectionType(false);

        Spinner spc = (Spinner)findViewById(R.id.spinnerCorrectionPeriod);
        RTKSetupActivity.updateCorrectionPeriodSpinner(spc,_server._correction_period);

        Spinner rf = (Spinner)findViewById(R.id.spinnerReferenceFrame);
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
    	// The frame shown comes from ConvertAndFormat rather than from _server; when none is set,
    	// an empty one is stored there first.
    	CSGUID cs = caf.getReferenceFrame();
        if (cs == null)
        {
        	cs = new CSGUID("");
        	caf.setRefFrame(cs, null);
        }
    	String[] ref = getResources().getStringArray(R.array.reference_frame_values_array);
    	// Position 0 stays selected when the frame's guid matches no entry of the values array.
    	int index = 0;
    	for (int i = 0; i < ref.length; i++)
    	{
    		if (cs.guid.equals(ref[i]))
    		{
    			index = i;
    			break;
    		}
    	}
    	rf.setSelection(index);
	}
}
