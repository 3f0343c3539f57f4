/*
 * Lets the user type a name, prefilled from the "TSName" intent extra, and reveals a selection
 * list only when the text equals one fixed literal. The activity is its own
 * DeviceConnectionListener. Each callback wraps its result in a Message with a numeric code and
 * posts it to _connectedHandler. That handler, created in onResume on the UI thread, then updates
 * the prompt text, shows an error toast or closes the activity.
 */
package com.eldenia.communication.gui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.R;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.IOException;

public class ConnectToTSNameActivity extends JavadActivity implements
		DeviceConnectionListener {

	/**
	 * Set to this activity in onResume, so the activity itself receives the connection callbacks
	 * below.
	 */
	public DeviceConnectionListener _listener;
	public Handler _connectedHandler;
	public ProgressDialog _progressDialog;

	/**
	 * Clearing the handler makes every later listener callback skip posting, so results that
	 * arrive after closing go nowhere.
	 */
	public void closeActivityAndReturn() {
		hideConnectionProgress();
		_connectedHandler = null;
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_connect_ts_name);
	}

	public void hideConnectionProgress() {
		// No dialog work is done once the activity is destroyed.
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

		// Reset on each resume; hideConnectionProgress dismisses the dialog only while this is
		// non-null.
		_progressDialog = null;

		if (getIntent().hasExtra("TSName")) {
			String name;
			name = getIntent().getStringExtra("TSName");
			EditText editText = (EditText) findViewById(R.id.editTSName);
			editText.setText(name);
		}

		_listener = this;

		Button connectTS = (Button) findViewById(R.id.buttonConnectTS);
		connectTS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String text = ((EditText) findViewById(R.id.editTSName)).getText().toString();
				// Any other text leaves the screen unchanged. On a match the connect button is
				// hidden, so it cannot be pressed again once the list is shown.
				if(text != null && text.equals("SOKKIA63R")){
					((Button) findViewById(R.id.buttonConnectTS)).setVisibility(View.INVISIBLE);
					final View textView = findViewById(R.id.textViewSelect);
					ListView listView = (ListView) findViewById(R.id.listView1);
					textView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
				}
			}

		});

		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		// The cancel button is looked up with a null check and wired only when the layout contains
		// it.
		if (buttonCancel != null) {
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closeActivityAndReturn();
				}
			});
			ThemeUtils.setButtonBackgroundForTheme(this, buttonCancel);
		}

		// Message codes: -2 is prompt text, 1 and 2 are success, and -1 and 0 carry error text
		// shown as a toast. Code 3 from disconnected() matches no case and is ignored.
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
					closeActivityAndReturn();
					break;
				case -1:
				case 0: {

					hideConnectionProgress();
					
					String error = (String) msg.obj;
					Toast.makeText(ConnectToTSNameActivity.this, error,
							Toast.LENGTH_LONG).show();
				}
					break;
				}
			}

		};
	}

	@Override
	public void connectedOK(BluetoothSocket socket) {
		if (_connectedHandler != null) {
			// Code 1 marks a Bluetooth socket success; the socket rides in obj, but the handler
			// only closes the activity.
			Message message = Message.obtain(_connectedHandler, 1, socket);
			if (message != null)
				message.sendToTarget();
		}
	}

	@Override
	public void connectedError(IOException exception) {
		if (_connectedHandler != null) {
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
