/*
 * Shows and edits the receiver's LAN settings. Each resume starts a worker thread that reads the
 * settings from ReceiverModel while a non-cancelable progress dialog is shown, then posts back
 * through a Handler to fill the controls and close the dialog. The Apply button writes the
 * controls into _lan and sends them to the receiver; on success it switches WiFi off, resets the
 * receiver and returns RESULT_OK, otherwise it shows the error in a toast.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.eldenia.communication.LANSettings;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;

public class ConfigureLANActivity extends JavadActivity {
	/**
	 * Replaced by the worker thread on each read, so saveSettings writes into the object last read
	 * from the receiver.
	 */
	public LANSettings _lan;
	/**
	 * Bound to the UI thread's looper; setting it to null makes the worker drop its pending
	 * result.
	 */
	public Handler _h;
	public ProgressDialog _progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_configure_lan2);
		
		_lan = new LANSettings();
		
		Button b = (Button)findViewById(R.id.buttonApply);
		b.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				String error = saveSettings();
				if (error.length() == 0) {
					Intent returnIntent = getIntent();
					setResult(RESULT_OK, returnIntent);
					onBackPressed();
				} else {
					Toast toast = Toast.makeText(ConfigureLANActivity.this, error, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		} );
	}

	/**
	 * Does nothing when no dialog is open, so both the worker callback and onSaveInstanceState can
	 * call it.
	 */
	public final void closeUpdateProgress() {
		if (_progressDialog != null)
		{
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		readFromReceiver();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		closeUpdateProgress();
		_h = null; // prevent callback after dialog is closed
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void closeActivity() {
	}

	public void readFromReceiver()
	{
		showUpdateProgress();
		// Created here on the UI thread, so runnables posted to it run on that thread.
		_h = new Handler();
		(new Thread(new Runnable() {
			@Override
			public void run() {
				ReceiverModel rm = ReceiverModel.getInstance();
				_lan = rm.getLANSettings();
				// Copied to a local so that onSaveInstanceState nulling the field cannot cause a
				// NullPointerException between the check and the post.
				Handler handler = _h;
				if (handler != null) handler.post(new Runnable() {
					@Override
					public void run() {
						// Operations "on UI thread":
						updateSettings();
						closeUpdateProgress();
					}
				});
			}
		})).start();
	}

	public String saveSettings()
	{
		ReceiverModel rm = ReceiverModel.getInstance();
		Spinner s = (Spinner)findViewById(R.id.spinnerDHCP);
    	int index = s.getSelectedItemPosition();
		// Unknown positions, such as -1 with no selection, fall back to DHCP off.
		switch (index)
		{
		case 0: _lan.dhcp = LANSettings.DHCP.OFF; break;
		case 1: _lan.dhcp = LANSettings.DHCP.CLIENT; break;
		case 2: _lan.dhcp = LANSettings.DHCP.SERVER; break;
		default: _lan.dhcp = LANSettings.DHCP.OFF; break;
		}
    	EditText e = (EditText)findViewById(R.id.editIP);
    	_lan.IP = e.getText().toString();
    	e = (EditText)findViewById(R.id.editMask);
    	_lan.Mask = e.getText().toString();
    	e = (EditText)findViewById(R.id.editGateway);
    	_lan.Gateway = e.getText().toString();
    	if (!rm.setLANSettings(_lan))
    	{
    		return __("Can't setup LAN parameters");
    	}
		// Reached only when the receiver accepted the LAN settings.
		rm.setWiFiMode("off");
		rm.resetReceiver();
		return "";
	}

	public final void showUpdateProgress() {
		// Keeps at most one dialog and shows none on a finishing or destroyed activity.
		if (_progressDialog == null && !isFinishing() && !isDestroyed())
		{
			ProgressDialog pd = new ProgressDialog(this);
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog = pd;
			_progressDialog.setMessage(__("Reading setting..."));
			_progressDialog.show();
		}
	}
	
	public void updateSettings()
	{
		Spinner s = (Spinner)findViewById(R.id.spinnerDHCP);
		// A dhcp value matching none of the three leaves the spinner at its current position.
		if (_lan.dhcp == LANSettings.DHCP.OFF)
			s.setSelection(0);
		else if (_lan.dhcp == LANSettings.DHCP.CLIENT)
			s.setSelection(1);
		else if (_lan.dhcp == LANSettings.DHCP.SERVER)
			s.setSelection(2);
    	EditText e = (EditText)findViewById(R.id.editIP);
    	e.setText(_lan.IP);
    	e = (EditText)findViewById(R.id.editMask);
    	e.setText(_lan.Mask);
    	e = (EditText)findViewById(R.id.editGateway);
    	e.setText(_lan.Gateway);
	}
}
