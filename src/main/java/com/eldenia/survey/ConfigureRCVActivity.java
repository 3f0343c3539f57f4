/*
 * Edits one correction-source configuration held in the inherited _server, where the receiver link
 * is given by address, port, raw mode, login and password, plus correction, port and
 * reference-frame choices. onResume makes sure _server and its _rcv settings exist, then fills the
 * controls either from remembered control values or from _server through
 * setModemSettingsToControls. saveServer reads the controls back into _server and returns a
 * translated error message, or an empty string on success.
 * readModemSettingsFromReceiverInBackground instead fills _server from the receiver state held by
 * ReceiverModel. _cses is filled by setModemSettingsToControls and then indexed by saveServer, so
 * the controls must be populated before a save reads the coordinate-system choice.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.eldenia.communication.RCVParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.ntripclient.RCVSettings;
import com.eldenia.survey.ntripclient.ServerSettings;

import java.util.ArrayList;

public class ConfigureRCVActivity extends ConfigureCorrectionStyleBaseActivity {

	/**
	 * Favorite coordinate systems in the same order as the coordinate-system spinner, shifted by
	 * one: spinner entry 0 is "Read from receiver", so spinner position i+1 stands for _cses index
	 * i.
	 */
	public ArrayList<CS> _cses;	//	cache array of CSes from user CS list
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Hands this screen's layout to the base class overload, which inflates it.
		super.onCreate(savedInstanceState, R.layout.activity_configure_rcv2);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The CorrectionSources instance is chosen by role (rover or base) and supplies unique
		// configuration names.
		CorrectionSources cs = CorrectionSources.getInstance(_isRover);
		if (_server == null) {
			_server = new ServerSettings(cs.generateConfigurationName("My RCV Server"));
		}

		// Missing link settings get defaults, and the protocol is set by role: PROTOCOL_RCV for a
		// rover, PROTOCOL_STATIC_IP_BASE for a base.
		if (_server._rcv == null) {

			_server._rcv = new RCVSettings();
			_server._protocol = _isRover? ServerSettings.EProtocol.PROTOCOL_RCV : ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE;
		}

		if (_server._name == null)
			_server._name = cs.generateConfigurationName(_isRover? "My RCV Server" : "My RCV Base");

		Spinner spinnerConnectedTo = (Spinner) findViewById(R.id.spinnerConnectedTo);
		RTKSetupActivity.updateConnectedToSpinner(spinnerConnectedTo, this);

		// When the base class asks for a restore, the controls are refilled from their remembered
		// values instead of from _server; the flag is cleared below so the next resume reloads
		// from _server.
		if (_shouldRestoreControlsFromValues) {

			restoreControlsFromValue();
		}
		else {
			setTextForEditText((EditText)findViewById(R.id.editConfigurationName), _server._name);
			setModemSettingsToControls();
		}
		_shouldRestoreControlsFromValues = false;
		((Spinner)findViewById(R.id.spinnerReferenceFrame)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				refFrameChanged();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		CheckBox checkCSFromVRS1 = (CheckBox)findViewById(R.id.checkCSFromVRS1);
		// The first VRS checkbox may be absent from the layout, so every use of it is
		// null-checked.
		if (checkCSFromVRS1 != null) {
			checkCSFromVRS1.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View arg0) {
					updateCSFromVRSControls();
				}
			});
		}

			}


	/**
	 * Copies the receiver's current link parameters, Wi-Fi state and port input mode into _server.
	 */
	@Override
	public void readModemSettingsFromReceiverInBackground() {

		ReceiverModel model = ReceiverModel.getInstance();
		RCVParameters parameters = model.getRCVParameters();

		_server._rcv._address = parameters.ipAddress;
		try {
			// A port that is not a number, such as "" or "abc", falls back to 8002.
			_server._rcv._port = Integer.parseInt(parameters.networkPort);
		}catch (NumberFormatException e){

			_server._rcv._port = 8002;
		}

		// Raw mode counts as on only for the exact strings "on" or "yes".
		_server._rcv._raw = parameters.raw.equals("on") || parameters.raw.equals("yes");

		_server._rcv._login = parameters.login;
		_server._rcv._password = parameters.password;
		
		String wifiMode = model.getWiFiMode();
		// Defaults to CONTROLLER and switches to WIFI only when the receiver reports Wi-Fi mode
		// "on".
		_server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.CONTROLLER;
		if (wifiMode.equals("on")) {

			_server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.WIFI;
		}


		// Queries the input mode of the device path built from the chosen port, "dev/" plus the
		// port's string form.
		String mode = model.getPortInputMode("dev/" + ReceiverModel.AIMPortToString(_server._aimport));

		// getCorrectionPosition counts from 1, so one is subtracted before it is used as an index
		// into getCorrectionString.
		_server._correction_type = RTKBaseParameters.getCorrectionString(RTKBaseParameters.getCorrectionPosition(mode)-1);// Start count from 1


	}

	/**
	 * Decides whether the selected reference frame is an RTCM3 one and sets the coordinate-system
	 * label and spinner visibility to match.
	 */
	public void refFrameChanged() {

		Spinner spinnerRefFrame = (Spinner) findViewById(R.id.spinnerReferenceFrame);

		int refFramePosition = spinnerRefFrame.getSelectedItemPosition();
		String[] values = getResources().getStringArray(R.array.reference_frame_values_wo_rtcm3_array);

		// A position outside the value array, such as -1 when nothing is selected, is treated as
		// not RTCM3.
		boolean isRTCM3 = refFramePosition >= 0 && refFramePosition < values.length && new CSGUID(values[refFramePosition]).isRTCM3();




		View textCoordinateSystem = findViewById(R.id.textCoordinateSystem);
		textCoordinateSystem.setVisibility(isRTCM3? View.VISIBLE : View.GONE);
		View spinnerCoordinateSystem = findViewById(R.id.spinnerCoordinateSystem);
		spinnerCoordinateSystem.setVisibility(isRTCM3? View.VISIBLE : View.GONE);
		// Runs last, so the visibility it sets from the first VRS checkbox is what remains on
		// screen.
		updateCSFromVRSControls();

			}

	/**
	 * Maps the connected-to spinner position to the rover's internet link: 0 controller, 1 Wi-Fi,
	 * 2 GSM/3G, 3 LAN.
	 */
	@Override
	public void saveConnectedTo() {

		Spinner spinnerConnectedTo = (Spinner) findViewById(R.id.spinnerConnectedTo);
		int connectedPosition = spinnerConnectedTo.getSelectedItemPosition();
		// Any other position, such as -1, leaves the previous value unchanged.
		if (connectedPosition == 0){

			_server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.CONTROLLER;
		}
		else if (connectedPosition == 1){

			_server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.WIFI;
		}
		else if (connectedPosition == 2){

			_server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.GSM_3G;
		}
		else if (connectedPosition == 3){

			_server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.LAN;
		}


	}

	/**
	 * Returns saveServer's error message when there is one, otherwise an empty string.
	 */
	@Override
	public String saveModemSettings() {

		CorrectionSources.getInstance(_isRover);

		String ret = saveServer();
		if (ret != null && ret.length() > 0)
			return ret;

		return "";
	}

	/**
	 * Validates the controls and writes them into _server; the first failed check returns its
	 * translated message and stops.
	 */
	public String saveServer() {

		EditText editConfigurationName = (EditText) findViewById(R.id.editConfigurationName);
		_server._name = editConfigurationName.getText().toString();

		if (_server._name.length() == 0) {

			return __("Empty configuration name!");

		}

		CorrectionSources cs = CorrectionSources.getInstance(_isRover);
		// The reserved new-style name is swapped for a freshly generated unique one.
		if (_server._name == null || _server._name.equals(cs.NEW_RCV_SERVER_STYLENAME())) {

			_server._name = cs.generateConfigurationName("My RCV Server");
		}

		// A protocol that is already one of the three base protocols is kept; any other protocol
		// is reset by role.
		if (_server._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE ||
				_server._protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE ||
				_server._protocol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE){
			// nothing to do
		}
		else{
			_server._protocol = _isRover? ServerSettings.EProtocol.PROTOCOL_RCV : ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE;
		}

		// The name, protocol and connected-to choice are written before validation, so a failed
		// address or port check still leaves those changes in _server.
		saveConnectedTo();

		EditText editAddress = (EditText) findViewById(R.id.editAddress);
		EditText editNetworkPort = (EditText) findViewById(R.id.editNetworkPort);
		CheckBox checkRaw = (CheckBox) findViewById(R.id.checkRaw);
		Spinner spinnerLogin = (Spinner) findViewById(R.id.spinnerLogin);
		EditText editPassword = (EditText) findViewById(R.id.editPassword);
		Spinner spinnerCorrectionPeriod = (Spinner) findViewById(R.id.spinnerCorrectionPeriod);
		Spinner spinnerAimPort = (Spinner) findViewById(R.id.spinnerAimPort);
		Spinner spinnerReferenceFrame = (Spinner) findViewById(R.id.spinnerReferenceFrame);
		Spinner spinnerCoordinateSystem = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
		CheckBox checkCSFromVRS1 = (CheckBox) findViewById(R.id.checkCSFromVRS1);
		CheckBox checkCSFromVRS2 = (CheckBox) findViewById(R.id.checkCSFromVRS2);
		CheckBox checkCSFromVRS3 = (CheckBox) findViewById(R.id.checkCSFromVRS3);
		CheckBox checkCSFromVRS4 = (CheckBox) findViewById(R.id.checkCSFromVRS4);


		if (editAddress.getText().toString().trim().length() == 0){

			return __("Empty address!");
		}
		if (editNetworkPort.getText().toString().trim().length() == 0){

			return __("Empty port!");
		}
		// Rejects non-numeric text and values of zero or less; for example "0" or "-5" give "Wrong
		// port!".
		try	{

			int nPort = Integer.parseInt(editNetworkPort.getText().toString().trim());
			if (nPort <= 0)
				return __("Wrong port!");
		}
		catch (NumberFormatException e) {

			return __("Wrong port!");
		}

		_server._rcv._address = editAddress.getText().toString();
		try {
			// Parses the text as typed, without trimming, so text that passed the trimmed check
			// but fails here, such as " 9000", stores 8002.
			_server._rcv._port = Integer.parseInt(editNetworkPort.getText().toString());
		}
		catch (NumberFormatException e) {

			_server._rcv._port = 8002;
		}
		_server._rcv._raw = checkRaw.isChecked();

		_server._rcv._login = "";
		// Spinner position 0 means no login; position n of 1 or more stores the letter 'a'+n-1, so
		// position 3 gives "c".
		int login = spinnerLogin.getSelectedItemPosition();
		if (login >= 1) {
			_server._rcv._login += (char)((int)'a' + (login - 1));
		}

		_server._rcv._password = editPassword.getText().toString();
		
		// The base correction type and its rover form are stored separately on the server and on
		// its link settings.
		String corrType = getCorrectionType();
		String corrTypeForRover = RTKBaseParameters.convertToCorrectionForRover(corrType);
		_server._correction_type = corrType;
		_server._rcv._rover_corrections_type = corrTypeForRover;
		_server._correction_period = RTKSetupActivity.getCorrectionPeriodFromSpinner(spinnerCorrectionPeriod);

		// Positions 0 to 3 map to 'a' to 'd' and position 4 maps to 'P'; -1 leaves the previous
		// port unchanged.
		int aimport = spinnerAimPort.getSelectedItemPosition();
		if (aimport >= 0) {

			if (aimport == 4) {
				// P
				_server._aimport = 'P';

			}else {

				_server._aimport = (char)((int)'a' + aimport);
			}
		}

		// WGS 84 is the default when the reference-frame position is outside the value array.
		CSGUID refFrame = new CSGUID("CSG_WGS_84");
		int refFramePosition = spinnerReferenceFrame.getSelectedItemPosition();
		String[] values = getResources().getStringArray(R.array.reference_frame_values_wo_rtcm3_array);
		if (refFramePosition >= 0 && refFramePosition < values.length) {
			refFrame = new CSGUID(values[refFramePosition]);
		}
		_server._refframe = refFrame;

		CSGUID rtcm3cs = null;
		if (refFrame.guid != null && refFrame.isRTCM3()) {

			// The spinner position is shifted by one to index _cses; position 0, "Read from
			// receiver", gives -1 and falls back to the generic RTCM3 identifier, while position 2
			// picks _cses.get(1).
			int csPosition = spinnerCoordinateSystem != null ? spinnerCoordinateSystem.getSelectedItemPosition() - 1 : -1;
			rtcm3cs = csPosition >= 0 && csPosition < _cses.size() ? _cses.get(csPosition).csid : new CSGUID("RTCM3");
		}
		_server._rtcm3cs = rtcm3cs;

		// A checked first VRS checkbox forces an RTCM3 frame; otherwise an RTCM3 frame chosen in
		// the spinner is replaced with WGS 84, so an RTCM3 frame is stored only through the
		// checkbox.
		if (checkCSFromVRS1 != null && checkCSFromVRS1.isChecked()) {

			_server._refframe = new CSGUID("RTCM3");
		}
		else if (_server._refframe != null && _server._refframe.isRTCM3()) {

			_server._refframe = new CSGUID(CSGUID.WGS84GUID());
		}

		// Checkboxes missing from the layout store false.
		_server._rtcm3_datum_got = checkCSFromVRS2 != null && checkCSFromVRS2.isChecked();
		_server._rtcm3_grid_got = checkCSFromVRS3 != null && checkCSFromVRS3.isChecked();
		_server._rtcm3_geoid_got = checkCSFromVRS4 != null && checkCSFromVRS4.isChecked();

		_server._rover_computation_mode = "extrap";
		return "";
	}

	/**
	 * Loads _server into the controls, wires the raw-mode and reference-frame listeners, and
	 * rebuilds the coordinate-system list from the user's favorites.
	 */
	@Override
	public void setModemSettingsToControls() {

		CheckBox checkRaw = (CheckBox) findViewById(R.id.checkRaw);
		checkRaw.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				updateControlsDependsOnRawMode();
			}
		});

		((Spinner)findViewById(R.id.spinnerReferenceFrame)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				refFrameChanged();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		EditText editAddress = (EditText) findViewById(R.id.editAddress);
		EditText editNetworkPort = (EditText) findViewById(R.id.editNetworkPort);
		Spinner spinnerLogin = (Spinner) findViewById(R.id.spinnerLogin);
		EditText editPassword = (EditText) findViewById(R.id.editPassword);
		Spinner spinnerCorrectionPeriod = (Spinner) findViewById(R.id.spinnerCorrectionPeriod);
		Spinner spinnerAimPort = (Spinner) findViewById(R.id.spinnerAimPort);
		Spinner spinnerReferenceFrame = (Spinner) findViewById(R.id.spinnerReferenceFrame);
		Spinner spinnerCoordinateSystem = (Spinner) findViewById(R.id.spinnerCoordinateSystem);
		CheckBox checkCSFromVRS1 = (CheckBox) findViewById(R.id.checkCSFromVRS1);
		CheckBox checkCSFromVRS2 = (CheckBox) findViewById(R.id.checkCSFromVRS2);
		CheckBox checkCSFromVRS3 = (CheckBox) findViewById(R.id.checkCSFromVRS3);
		CheckBox checkCSFromVRS4 = (CheckBox) findViewById(R.id.checkCSFromVRS4);

		editAddress.setText(_server._rcv._address);
		editNetworkPort.setText(""+_server._rcv._port);
		checkRaw.setChecked(_server._rcv._raw);
		// Called directly because setChecked notifies the listener only when the state changes,
		// and the enabled state must be applied either way.
		updateControlsDependsOnRawMode();

		int loginIndex = 0;
		// Only the single letters "a" to "e" select a spinner entry, for example "c" gives
		// position 3; anything else selects position 0, no login.
		if (_server._rcv._login != null && (_server._rcv._login.equals("a") ||
				_server._rcv._login.equals("b") ||
				_server._rcv._login.equals("c") ||
				_server._rcv._login.equals("d") ||
				_server._rcv._login.equals("e"))){
			loginIndex = _server._rcv._login.charAt(0) - 'a' + 1;
		}
		spinnerLogin.setSelection(loginIndex);
		editPassword.setText(_server._rcv._password);

		setSpinnerCorrectionType(true);
		RTKSetupActivity.updateCorrectionPeriodSpinner(spinnerCorrectionPeriod, _server._correction_period);
		// On these receiver models, port 'b' is replaced in _server by 'P' and the user is told,
		// so a later save keeps 'P'.
		if (_server._aimport == 'b' && (ReceiverModel.getInstance().isTriumph3() || ReceiverModel.getInstance().isTriumph3NR())) {

			showToastLong(R.string.dev_ser_b_changed_to_dev_tcpcl_a_for_triumph_3);
			_server._aimport = 'P';
		}
		// Reverses the port mapping used when saving: 'P' gives 4, 'a' to 'd' give 0 to 3, and
		// anything else gives -1.
		spinnerAimPort.setSelection(_server._aimport == 'P'? 4 : (_server._aimport >= 'a' && _server._aimport <= 'd' ? (int)_server._aimport - 'a' : -1));

		ConvertAndFormat.getInstance();
		CSFavorites favorites = CSFavorites.getInstance();

		CSGUID rtcm3Cs = _server._rtcm3cs;
		_cses = favorites.getUserCSList();
		ArrayList<String> arr = new ArrayList<>();
		arr.add(__("Read from receiver"));
		// Stays at 0, "Read from receiver", unless the stored coordinate system matches a
		// favorite, which selects that favorite's entry i+1.
		int rtcm3CSPosition = 0;
		for (int i = 0; i < _cses.size(); i++) {

			if (rtcm3Cs != null && rtcm3Cs.equals(_cses.get(i).csid))
				rtcm3CSPosition = i + 1;

			arr.add(_cses.get(i).name);
		}
		setSpinnerAdapter(spinnerCoordinateSystem, arr);
		if (rtcm3CSPosition >= 0)
			spinnerCoordinateSystem.setSelection(rtcm3CSPosition);

				CSGUID refFrame = _server._refframe;
		if (refFrame == null) {
			// A missing frame is compared as an empty identifier, which leaves the reference-frame
			// spinner on position 0.
			refFrame = new CSGUID("");
		}
		String[] values = getResources().getStringArray(R.array.reference_frame_values_wo_rtcm3_array);
		int refFrameCmd = 0;
		for (int i = 0; i < values.length; i++ ) {
			if (refFrame.guid.equals(values[i])) {
				refFrameCmd = i;
				break;
			}
		}
		spinnerReferenceFrame.setSelection(refFrameCmd);

		if (checkCSFromVRS1 != null)
			checkCSFromVRS1.setChecked(_server._refframe != null && _server._refframe.isRTCM3());

		if (checkCSFromVRS2 != null)
			checkCSFromVRS2.setChecked(_server._rtcm3_datum_got);

		if (checkCSFromVRS3 != null)
			checkCSFromVRS3.setChecked(_server._rtcm3_grid_got);

		if (checkCSFromVRS4 != null)
			checkCSFromVRS4.setChecked(_server._rtcm3_geoid_got);

		updateCSFromVRSControls();

		// Called explicitly so visibility is correct straight away, without waiting for a spinner
		// callback.
		refFrameChanged();

		Button buttonMore = (Button)findViewById(R.id.buttonMore);
		// Builds the summary shown on the More button from the correction period, port and
		// reference frame.
		String moreText = __("Period") + ":" + _server._correction_period + " " + __("Hz") + "\n" +
				__("AuxPort") + ":" + ReceiverModel.AIMPortToString(_server._aimport) + "\n" +
				__("Ref.Frame") + ":" + _server._refframe;

		// For an RTCM3 frame, the coordinate system reads "read from receiver" when it is unset,
		// null or itself RTCM3.
		if (_server._refframe.isRTCM3())	moreText += " (" + __("CS") + ":" +
				(_server._rtcm3cs == null || _server._rtcm3cs.isNull() || _server._rtcm3cs.isRTCM3() ? __("read from receiver") : _server._rtcm3cs.toString() )+ ")";
		buttonMore.setText(moreText);
	}
	/**
	 * The first VRS checkbox controls whether the other three are enabled and whether the
	 * coordinate-system controls are shown; when it is absent, it counts as checked.
	 */
	public void updateCSFromVRSControls() {

		CheckBox checkCSFromVRS1 = (CheckBox) findViewById(R.id.checkCSFromVRS1);
		CheckBox checkCSFromVRS2 = (CheckBox) findViewById(R.id.checkCSFromVRS2);
		CheckBox checkCSFromVRS3 = (CheckBox) findViewById(R.id.checkCSFromVRS3);
		CheckBox checkCSFromVRS4 = (CheckBox) findViewById(R.id.checkCSFromVRS4);

		boolean checked = true;
		if (checkCSFromVRS1 != null) {

			checked = checkCSFromVRS1.isChecked();
		}

		if (checkCSFromVRS2 != null)
			checkCSFromVRS2.setEnabled(checked);

		if (checkCSFromVRS3 != null)
			checkCSFromVRS3.setEnabled(checked);

		if (checkCSFromVRS4 != null)
			checkCSFromVRS4.setEnabled(checked);

		findViewById(R.id.textCoordinateSystem).setVisibility(checked? View.VISIBLE : View.GONE);
		findViewById(R.id.spinnerCoordinateSystem).setVisibility(checked? View.VISIBLE : View.GONE);
	}

	/**
	 * Raw mode disables the login and password controls, though saveServer still stores whatever
	 * they hold.
	 */
	public void updateControlsDependsOnRawMode() {

		CheckBox checkRaw = (CheckBox) findViewById(R.id.checkRaw);

		Spinner spinnerLogin = (Spinner) findViewById(R.id.spinnerLogin);
		EditText editPassword = (EditText) findViewById(R.id.editPassword);

		boolean isRaw = checkRaw.isChecked();

		spinnerLogin.setEnabled(!isRaw);
		editPassword.setEnabled(!isRaw);
	}
}
