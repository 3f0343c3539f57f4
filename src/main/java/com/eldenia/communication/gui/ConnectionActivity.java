/*
 * Shows and edits one network connection setup for a receiver, filled from intent extras. It
 * starts the connection when the connect button is pressed, or on its own when the "AutoConnect"
 * extra equals "Rover". onResume copies the extras into a ReceiverInfo and into the login,
 * password and prompt views, then builds the button listeners and _connectedHandler. Connection
 * results arrive through the DeviceConnectionListener callbacks, which post coded Messages to that
 * handler. On success it saves the configuration under the settings-name field, records that name
 * as the base or rover connection and navigates up; errors are shown as toasts and leave the
 * screen open.
 */
package com.eldenia.communication.gui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.R;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.IOException;
import java.util.Locale;

public class ConnectionActivity extends JavadActivity implements
		DeviceConnectionListener {

	/**
	 * Receiver fields collected from the extras and the form; rebuilt on every onResume and passed
	 * to connectToEthernet.
	 */
	public ReceiverInfo _receiver;
	public DeviceConnectionListener _listener;
	public Handler _connectedHandler;
	public ProgressDialog _progressDialog;
	/**
	 * Set from the "Login" extra. When either flag is true, the login is free text and its prefix
	 * is kept out of the edit field; otherwise it is picked from a spinner.
	 */
	public boolean _isNetGear = false;
	public boolean _isNetHub = false;
	public String _deviceType;
	public String _tsType;
	public String _connectionType;
	/**
	 * Static, so it is shared by every instance; when true, the spinner uses login_array_terminal
	 * instead of login_array.
	 */
	public static boolean _isConnectionWithoutLoginEnable = false;

	public void closeActivityAndReturn() {
		hideConnectionProgress();
		// After this, callbacks from a still-running connection are dropped rather than posted.
		_connectedHandler = null;

		navigateUpFromSameTask();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_connection);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.connection);
	}

	public final void showConnectionProgress() {
	}

	public void hideConnectionProgress() {
		if(isDestroyed())
			return;

		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		_progressDialog = null;

		// When the model is already connected or working there is nothing to set up, so the screen
		// leaves at once without reading any extras.
		if(ReceiverModel.getInstance().isConnectedOrWorking()) {
			closeActivityAndReturn();
			return;
		}
		
		if (getIntent().hasExtra("ConfigurationName")) {
			String name;
			name = getIntent().getStringExtra("ConfigurationName");
			EditText editText = (EditText) findViewById(R.id.editSettingsName);
			editText.setText(name);
		}
		if (getIntent().hasExtra("DeviceType")) {
			_deviceType = getIntent().getStringExtra("DeviceType");
		} else {
			// Defaults used when the extras are absent; both strings are converted by
			// ConnectionConfiguration when saving.
			_deviceType = "GPS";
		}
		if (getIntent().hasExtra("ConnectionType")) {
			_connectionType = getIntent().getStringExtra("ConnectionType");
		} else {
			_connectionType = "ETHERNET";
		}

		_receiver = new ReceiverInfo();

		if (getIntent().hasExtra("IPAddress")) {
			_receiver.IPAddress = getIntent().getStringExtra("IPAddress");
		}
		if (getIntent().hasExtra("NetworkPort")) {
			_receiver.NetworkPort = getIntent().getStringExtra("NetworkPort");
		}

		if (getIntent().hasExtra("Prompt")) {
			String prompt = getIntent().getStringExtra("Prompt");
			TextView textView = (TextView) findViewById(R.id.textInfo);
			textView.setText(prompt);

			_receiver.Prompt = prompt;
		}

		if (getIntent().hasExtra("Login")) {
			String login = getIntent().getStringExtra("Login");
			// Matching ignores case and finds the prefix anywhere in the string, not only at the
			// start.
			_isNetGear = (login.toLowerCase(Locale.US).indexOf("netgear:") != -1);
			_isNetHub = (login.toLowerCase(Locale.US).indexOf("nethub:") != -1);

			TableRow row4 = (TableRow) findViewById(R.id.tableRow4);
			TableRow row4b = (TableRow) findViewById(R.id.tableRow4b);
			row4.setVisibility((_isNetGear || _isNetHub ? View.GONE
					: View.VISIBLE));
			row4b.setVisibility((_isNetGear || _isNetHub ? View.VISIBLE
					: View.GONE));

			if (_isNetGear) {
				// Keeps only the text after the 8-character prefix; for example, a 13-character
				// login with the prefix at index 0 keeps its last 5 characters.
				_receiver.Login = login.substring(login.toLowerCase(Locale.US)
						.indexOf("netgear:") + 8);

				EditText editText = (EditText) findViewById(R.id.editLogin);
				editText.setText(_receiver.Login);
			} else if (_isNetHub) {
				// Same cut for the 7-character prefix, so the prefix at index 0 means
				// substring(7).
				_receiver.Login = login.substring(login.toLowerCase(Locale.US)
						.indexOf("nethub:") + 7);
				EditText editText = (EditText) findViewById(R.id.editLogin);
				editText.setText(_receiver.Login);
			} else {
				Spinner spinnerLogin = (Spinner) findViewById(R.id.spinnerLogin);

				ArrayAdapter<CharSequence> adapter = ArrayAdapter
						.createFromResource(
								this,
								_isConnectionWithoutLoginEnable ? R.array.login_array_terminal
										: R.array.login_array,
								android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(
						android.R.layout.simple_spinner_dropdown_item);
				spinnerLogin.setAdapter(adapter);
				// An empty login selects the first spinner entry. That entry is stored as the
				// login here and mapped back to an empty string when connecting or saving.
				if (login.length() == 0)
					login = (String) adapter.getItem(0);
				spinnerLogin.setSelection(adapter.getPosition(login));

				_receiver.Login = login;

			}
		}

		if (getIntent().hasExtra("Password")) {
			String password = getIntent().getStringExtra("Password");
			EditText editText = (EditText) findViewById(R.id.editPassword);
			editText.setText(password);

			_receiver.Password = password;
		}

		if (getIntent().hasExtra("TSType")) {
			_tsType = getIntent().getStringExtra("TSType");
		} else {
			_tsType = "LEICA";
		}

		_listener = this;

		// Despite its id, this button starts the connection.
		final Button buttonDisconnect = (Button) findViewById(R.id.buttonDisconnect);
		buttonDisconnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The login is rebuilt from the current form, so edits made after onResume are
				// used, and the prefix is added back in front of the typed text.
				if (_isNetGear) {
					EditText editText = (EditText) findViewById(R.id.editLogin);
					_receiver.Login = "netgear:"
							+ editText.getText().toString();
				} else if (_isNetHub) {
					EditText editText = (EditText) findViewById(R.id.editLogin);
					_receiver.Login = "nethub:" + editText.getText().toString();
				} else {
					Spinner spinnerLogin = (Spinner) findViewById(R.id.spinnerLogin);
					_receiver.Login = (String) spinnerLogin.getSelectedItem();
					// The first spinner entry stands for no login.
					if (_receiver.Login.equals(spinnerLogin.getItemAtPosition(0)))
						_receiver.Login = "";
					// With more than six entries, choosing the seventh also yields an empty login.
					if (spinnerLogin.getCount() > 6
							&& _receiver.Login.equals(spinnerLogin
									.getItemAtPosition(6))) {
						_receiver.Login = "";
						_receiver.Password = "";
					}
				}

				EditText editText = (EditText) findViewById(R.id.editPassword);
				_receiver.Password = editText.getText().toString();

				showConnectionProgress();

				// A new ReceiverModel is installed before getInstance() is asked to connect. This
				// activity is the listener, so results come back through the callbacks below.
				ReceiverModel.setSurveyingDevice(new ReceiverModel(),
						ReceiverModel.SurveyingDevice.GNSS_RECEIVER,
						"JAVAD",
						ConnectionConfiguration.stringToTSType(_tsType));
				ReceiverModel.getInstance().connectToEthernet(_receiver, _listener);
			}

		});
		ThemeUtils.setButtonBackgroundForTheme(this, buttonDisconnect);

		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				closeActivityAndReturn();
			}

		});
		ThemeUtils.setButtonBackgroundForTheme(this, buttonCancel);

		// Created in onResume on the UI thread, so handleMessage runs there and may touch views,
		// whatever thread raised the callback.
		_connectedHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -2: {
					String prompt = (String) msg.obj;
					TextView textView = (TextView) findViewById(R.id.textInfo);
					textView.setText(prompt);
				}
					break;
				case 1:
				case 2:
					// Codes 1 and 2 are success: the flag is set and the form is saved while its
					// views are still read, then the screen closes.
					MainCommunicationActivity.setIsAfterConnection();
					saveConnectionConfiguration();
					closeActivityAndReturn();
					break;
				// Codes -1 and 0 carry error text. Code 3 from disconnected() matches no case and
				// is ignored.
				case -1:
				case 0: {

					hideConnectionProgress();

					String error = (String) msg.obj;
					Toast.makeText(ConnectionActivity.this, error,
							Toast.LENGTH_LONG).show();
				}
					break;
				}
			}

		};
		
		// Runs last, so _connectedHandler already exists when the connection starts; an earlier
		// click would let a fast callback find it null and drop the result.
		if (getIntent().hasExtra("AutoConnect") && getIntent().getStringExtra("AutoConnect").equals("Rover")) {
			buttonDisconnect.performClick();
		}
	}

	/**
	 * Rebuilds the login from the form as the connect click does, except that only the first
	 * spinner entry becomes an empty login.
	 */
	public void saveConnectionConfiguration() {
		String name = ((EditText) findViewById(R.id.editSettingsName))
				.getText().toString();

		String login;
		if (_isNetGear) {
			EditText editText = (EditText) findViewById(R.id.editLogin);
			login = "netgear:" + editText.getText().toString();
		} else if (_isNetHub) {
			EditText editText = (EditText) findViewById(R.id.editLogin);
			login = "nethub:" + editText.getText().toString();
		} else {
			Spinner spinnerLogin = (Spinner) findViewById(R.id.spinnerLogin);
			login = (String) spinnerLogin.getSelectedItem();
			if (login.equals(spinnerLogin.getItemAtPosition(0)))
				login = "";
		}

		String password = ((EditText) findViewById(R.id.editPassword))
				.getText().toString();

		// An existing configuration with this name is updated in place. A new one is seeded from
		// _receiver with WIFI_NETWORK, which the next steps replace with the converted
		// _connectionType.
		ConnectionConfiguration config = ConfigurationManager.getInstance(this)
				.readConfiguration(name);
		if (config == null) {
			config = new ConnectionConfiguration();
			config.name = name;
			config.Board = _receiver.Board;
			config.bt_address = _receiver.BTAddress;
			config.bt_name = _receiver.Id;
			config.connectionType = ConnectionConfiguration.ConnectionType.WIFI_NETWORK;
			config.ip_address = _receiver.IPAddress;
			config.Model = _receiver.Model;
			config.port = _receiver.NetworkPort;
		}

		config.deviceType = ConnectionConfiguration.stringToDeviceType(_deviceType);

		config.connectionType = ConnectionConfiguration.stringToConnectionType(_connectionType);
		// Address, model and port are refreshed only for the two Wi-Fi types; an existing
		// configuration of another type keeps its stored values.
		if (config.connectionType == ConnectionConfiguration.ConnectionType.WIFI_AP
				|| config.connectionType == ConnectionConfiguration.ConnectionType.WIFI_NETWORK) {
			config.ip_address = _receiver.IPAddress;
			config.Model = _receiver.Model;
			config.port = _receiver.NetworkPort;
		}

		config.login = login;
		config.password = password;
		config.tsType = ConnectionConfiguration.stringToTSType(_tsType);

		ConfigurationManager.getInstance(this).saveConfiguration(config);

		// The presence of "IsBaseConnection", not its value, picks the preference key; commit()
		// writes synchronously.
		if (getIntent().hasExtra("IsBaseConnection"))
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("BaseConnectionName", name).commit();
		else
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("RoverConnectionName", name).commit();
	}

	@Override
	public void connectedOK(BluetoothSocket socket) {
		if (_connectedHandler != null) {
			// Code 1 is a Bluetooth success and code 2 a socket-client success; both take the same
			// path in the handler.
			Message message = Message.obtain(_connectedHandler, 1, socket);
			if (message != null)
				message.sendToTarget();
		}
	}

	@Override
	public void connectedError(IOException exception) {
		if (_connectedHandler != null) {
			// The exception's localized message becomes the toast text shown by the handler.
			Message message = Message.obtain(_connectedHandler, 0,
					exception.getLocalizedMessage());
			if (message != null)
				message.sendToTarget();
		}
	}

	@Override
	public void connectedOK(MySocketClient socket) {
		if (_connectedHandler != null) {
			Message message = Message.obtain(_connectedHandler, 2, socket);
			if (message != null)
				message.sendToTarget();
		}
	}

	@Override
	public void connectedLoginError(MySocketClient socket, String error) {
		if (_connectedHandler != null) {
			Message message = Message.obtain(_connectedHandler, -1, error);
			if (message != null)
				message.sendToTarget();
		}
	}
	
	@Override
    public void connectionPrompt(String prompt) {
        if (_connectedHandler != null) {
            Message message = Message.obtain(_connectedHandler, -2, prompt);
            if (message != null)
                message.sendToTarget();
        }
    }

	@Override
	public void disconnected() {
		if (_connectedHandler != null) {
			Message message = Message.obtain(_connectedHandler, 3);
			if (message != null)
				message.sendToTarget();
		}
	}
}
