/*
 * Runs the PelteTro flow for the connected receiver, from the first onResume to a single
 * finishWithConfiguration call. A receiver PelteTro already knows goes straight to
 * readConfiguration. Otherwise the result of each started screen comes back through
 * onActivityResult, which leads to either a QR scan or a login. Network work runs on new threads,
 * and those threads return to the main thread only through _handler, which closes the progress
 * dialog and finishes. _receiverInfo, _registrator and the flags set in onCreate are shared
 * between the main thread and those workers.
 */
package com.eldenia.peltetro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the connected receiver's configuration from PelteTro and hands it back to the caller.
 * An unregistered receiver is registered first: PelteTroRegistrationSelectTypeActivity picks QR
 * code scan or login, PelteTroRegistrationLoginActivity asks for the account. Extras: IsBase
 * (read the base's net hub settings), IsRover with MountPointId (read the rover's settings for
 * that mount point; without it the result is an error text), IsDPOS (register only). The result extra PelteTroConfiguration holds the
 * settings one a line ("rcv/addr=...", "rcv/port=...", then the receiver script), or an error
 * text without a line break.
 */
public class PelteTroActivity extends JavadActivity {
	/**
	 * Request codes tell onActivityResult which started screen has returned. The QR scanner's
	 * result is recognised by IntentIntegrator before these codes are checked.
	 */
	public static final int REQUEST_SELECT_TYPE = 1;
	public static final int REQUEST_LOGIN = 2;

	public boolean _isBase;
	public boolean _isRover;
	public boolean _isDPOS;
	/**
	 * -1 means no mount point was passed. readConfiguration treats any negative value as unset.
	 */
	public int _mountPointId = -1;
	public ReceiverInfo _receiverInfo;
	public PelteTroRegistrator _registrator = new PelteTroRegistrator();
	/**
	 * Created in onCreate on the main thread, so every runnable posted to it runs on the main
	 * thread. This is how worker threads get back to UI work and to finish.
	 */
	public Handler _handler;
	public ProgressDialog _progressDialog;
	/**
	 * onResume runs again each time a started screen returns, so this flag makes the flow start
	 * only once per instance.
	 */
	public boolean _isStarted;

	//----------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_handler = new Handler();
		Intent intent = getIntent();
		_isBase = intent.getBooleanExtra("IsBase", false);
		_isRover = intent.getBooleanExtra("IsRover", false);
		_isDPOS = intent.getBooleanExtra("IsDPOS", false);
		_mountPointId = intent.getIntExtra("MountPointId", -1);
		// a recreated activity waits for the results of the screens it already started
		_isStarted = savedInstanceState != null;
	}

	//----------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		if (_isStarted)
			return;
		_isStarted = true;

		// Captured once here. The registration threads started later send this same instance to
		// the registrator.
		_receiverInfo = ReceiverModel.getInstance().getReceiverInfo();
		if (_receiverInfo == null || _receiverInfo.Id == null || _receiverInfo.Id.length() == 0) {
			finishWithConfiguration(__("Receiver is not connected"));
			return;
		}
		// A receiver already found in PelteTro skips registration. readConfiguration repeats the
		// lookup.
		if (findDevice() != null)
			readConfiguration();
		else
			startActivityForResult(new Intent(this, PelteTroRegistrationSelectTypeActivity.class), REQUEST_SELECT_TYPE);
	}

	//----------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// parseActivityResult gives a non-null result only for the scanner's own request code, so
		// a scan is handled before resultCode is looked at. Null contents means the scan was
		// backed out of.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (scanResult != null) {
			if (scanResult.getContents() == null)
				finishWithConfiguration(__("Cancelled"));
			else
				registerAndRead(scanResult.getContents());
			return;
		}

		// Any other screen that returns without RESULT_OK or without data ends the flow with the
		// "Cancelled" text.
		if (resultCode != RESULT_OK || data == null) {
			finishWithConfiguration(__("Cancelled"));
			return;
		}

		if (requestCode == REQUEST_SELECT_TYPE) {
			// Only the exact Mode "SCAN" starts the scanner. Any other value, including a missing
			// one, opens the login screen.
			if ("SCAN".equals(data.getStringExtra("Mode")))
				_registrator.startQRCodeReadingForRegistration(this);
			else
				startActivityForResult(new Intent(this, PelteTroRegistrationLoginActivity.class), REQUEST_LOGIN);
		}
		else if (requestCode == REQUEST_LOGIN) {
			final String baseURL = data.getStringExtra("BaseURL");
			final String tenantId = data.getStringExtra("TenantId");
			final String userName = data.getStringExtra("UserName");
			final String password = data.getStringExtra("Password");
			showProgress();
			new Thread(new Runnable() {
				@Override
				public void run() {
					PELTETROAccount account = new PELTETROAccount(tenantId, baseURL, userName, password);
					String error = _registrator.loginUserInPelteTro(userName, password, tenantId, baseURL, account, PelteTroActivity.this);
					// A null or empty error means the login worked. The account is saved only in
					// that case, and only then is device registration tried.
					if (error == null || error.length() == 0) {
						account.save();
						// the one-time password of the signed-in user connects the receiver like a scanned code
						String line = formRegistrationLine(baseURL, account.C);
						error = (line == null) ? __("Wrong Base URL") : _registrator.registerDeviceInPelteTro(line, _receiverInfo, PelteTroActivity.this);
					}
					afterRegistration(error);
				}
			}).start();
		}
	}

	//----------------------------------------------------------------------
	/**
	 * The registration line that a QR code holds: "s" or "", host, port, path and the device code,
	 * separated by ';'. Returns null for a base URL that does not parse.
	 */
	public String formRegistrationLine(String baseURL, String c) {
		try {
			URL url = new URL(baseURL);
			String path = url.getPath();
			while (path.startsWith("/"))
				path = path.substring(1);
			return (url.getProtocol().equalsIgnoreCase("https") ? "s" : "") + ";" + url.getHost() + ";"
					+ (url.getPort() > 0 ? "" + url.getPort() : "") + ";" + path + ";" + c;
		} catch (MalformedURLException e) {
			return null;
		}
	}

	//----------------------------------------------------------------------
	public void registerAndRead(final String registrationLine) {
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				afterRegistration(_registrator.registerDeviceInPelteTro(registrationLine, _receiverInfo, PelteTroActivity.this));
			}
		}).start();
	}

	//----------------------------------------------------------------------
	public void afterRegistration(final String error) {
		// Called from worker threads, so the outcome is posted to the main thread before any
		// dialog or activity work.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				closeProgress();
				if (error != null && error.length() > 0)
					finishWithConfiguration(error);
				else
					readConfiguration();
			}
		});
	}

	//----------------------------------------------------------------------
	public PelteTroDevice findDevice() {
		// Only the first device returned is used. A null or empty array counts as not registered.
		PelteTroDevice[] devices = _registrator.findDeviceRegistedInPelteTro(_receiverInfo.Id);
		return (devices != null && devices.length > 0) ? devices[0] : null;
	}

	//----------------------------------------------------------------------
	/**
	 * Reads the base or rover settings from the server off the main thread; with neither asked
	 * for (DPOS registration) the result is empty.
	 */
	public void readConfiguration() {
		final PelteTroDevice device = findDevice();
		if (device == null) {
			finishWithConfiguration(__("Device is not registered in PelteTro"));
			return;
		}
		// When both IsBase and IsRover are set, base wins here and again on the worker. Without
		// base and without a mount point, a rover gets an error text and a DPOS-only request gets
		// an empty result.
		if (!_isBase && _mountPointId < 0) {
			finishWithConfiguration(_isRover ? __("Mount point is not set") : "");
			return;
		}
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String configuration = _isBase ? readBaseConfiguration(device) : readRoverConfiguration(device);
				_handler.post(new Runnable() {
					@Override
					public void run() {
						closeProgress();
						finishWithConfiguration(configuration);
					}
				});
			}
		}).start();
	}

	//----------------------------------------------------------------------
	public String readBaseConfiguration(PelteTroDevice device) {
		RTKBaseParameters rtkParams = ReceiverModel.getInstance().getRTKBaseParameters();
		// The message group is looked up by the "rtcm3" names and handed to the registrator, which
		// fills baseSettings and script.
		int messageGroupID = _registrator.getMessageGroudpId(device, "rtcm3", "rtcm3");
		RCVBaseSettingsPELTETRO baseSettings = new RCVBaseSettingsPELTETRO();
		List<String> script = new ArrayList<>();
		String error = _registrator.readBaseConfiguration(device, rtkParams, messageGroupID, baseSettings, script);
		// A non-empty error from the registrator is returned instead of the settings. The caller
		// cannot tell the two apart except by their content.
		if (error != null && error.length() > 0)
			return error;

		RCVSettingsPELTETRO nethub = baseSettings._nethub;
		StringBuilder result = new StringBuilder();
		// Each setting is written as key=value and ends with "\n". The script lines follow in the
		// order the registrator added them.
		result.append("rcv/addr=").append(nethub._address).append("\n");
		result.append("rcv/port=").append(nethub._port).append("\n");
		result.append("rcv/login=").append(nethub._login).append("\n");
		result.append("rcv/passwd=").append(nethub._password).append("\n");
		result.append("rtcm3/base/stid=").append(nethub._peltetro_mount_point_id).append("\n");
		for (String line : script)
			result.append(line).append("\n");
		return result.toString();
	}

	//----------------------------------------------------------------------
	public String readRoverConfiguration(PelteTroDevice device) {
		List<String> commands = new ArrayList<>();
		String error = _registrator.readRoverConfiguration(device, _mountPointId, commands);
		if (error != null && error.length() > 0)
			return error;
		// Each command ends with "\n", so an empty command list gives an empty string, the same as
		// the DPOS result.
		StringBuilder result = new StringBuilder();
		for (String line : commands)
			result.append(line).append("\n");
		return result.toString();
	}

	//----------------------------------------------------------------------
	public void finishWithConfiguration(String configuration) {
		// Some paths reach here without going through afterRegistration, so the dialog is closed
		// here too. RESULT_OK is set even for error and cancel texts.
		closeProgress();
		Intent intent = new Intent();
		intent.putExtra("PelteTroConfiguration", configuration);
		setResult(RESULT_OK, intent);
		finish();
	}

	//----------------------------------------------------------------------
	public void showProgress() {
		// Posted so it can be called from any thread. The null check stops a second dialog from
		// opening, and the isFinishing check stops a dialog from showing on an activity that has
		// already finished.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_progressDialog == null && !isFinishing()) {
					_progressDialog = new ProgressDialog(PelteTroActivity.this);
					_progressDialog.setMessage(__("Reading from PelteTro..."));
					_progressDialog.setCancelable(false);
					_progressDialog.show();
				}
			}
		});
	}

	//----------------------------------------------------------------------
	public void closeProgress() {
		// Not posted, because every caller here already runs on the main thread: onResume,
		// onActivityResult or a runnable run by _handler.
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
}
