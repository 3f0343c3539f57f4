/*
 * Shows and edits a modem's repeater radio settings: TX/RX frequency, call sign, output power and
 * the simplex link options. When the screen resumes it takes the modem from FindRepeaterActivity
 * if the intent carries a BluetoothDevice extra. It then reads the settings on a worker thread and
 * posts them back through a Handler to fill the form. Apply checks the form into a fresh
 * UHFModemParameters and writes it on another worker thread. The shared state (_uhf, _result, the
 * handlers and the single progress dialog) passes between those threads and the UI thread.
 */
package com.eldenia.pairmodem;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.HPTModem;
import com.eldenia.communication.ModemInfo;
import com.eldenia.communication.UHFModemParameters;
import com.eldenia.utils.Dbm2W;
import com.eldenia.utils.JavadActivity;

public class RepeaterActivity extends JavadActivity {
	/**
	 * Assigned only in onResume; while null, a read gives empty parameters and apply's worker
	 * returns before posting anything.
	 */
	public HPTModem _modem;
	/**
	 * Each handler is created on the UI thread just before its worker starts, so its posted
	 * runnables run on the main thread; _h is cleared in onSaveInstanceState so a pending read
	 * result is dropped.
	 */
	public Handler _h, _h2;
	/**
	 * Non-null means a dialog is showing, and showUpdateProgress then does nothing, so at most one
	 * dialog exists at a time.
	 */
	public ProgressDialog _progressDialog = null;
	public boolean _isRover = true;
	public UHFModemParameters _uhf;
	/**
	 * Written by the apply worker thread and read only in the runnable it posts to _h2.
	 */
	public HPTModem.ERepeaterSetupResult _result = HPTModem.ERepeaterSetupResult.REPEATER_OK;
	public boolean _isOnlyInfo;
	/**
	 * While null, validation falls back to the fixed VHF and UHF bands and skips the power range
	 * check.
	 */
	public ModemInfo _info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_repeater);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings2) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Without the extra, _modem keeps whatever value it already had.
		if (getIntent().hasExtra("BluetoothDevice")) {
			BluetoothDevice bd = (BluetoothDevice) getIntent()
					.getParcelableExtra("BluetoothDevice");
			if (bd != null) {
				_modem = FindRepeaterActivity.getHPTModem();
			}
		}

		// Settings are re-read from the radio on every resume, replacing any unsaved edits in the
		// form.
		updateModemSettingsFromRadio(false);

		Button buttonApply = (Button) findViewById(R.id.buttonApply);
		buttonApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyModemSettings();
			}
		});

		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateUpFromSameTask();
			}
		});

		Button buttonReadFromReceiver = (Button) findViewById(R.id.buttonReadFromReceiver);
		buttonReadFromReceiver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateModemSettingsFromRadio(false);
			}
		});
	}

	/**
	 * Fills the form from _uhf and must run on the UI thread; it does nothing until a read or a
	 * validation has set _uhf.
	 */
	public void updateModemSettings() {
		if (_uhf == null)
			return;

		int i;

		i = _uhf.txfrequency;
		((EditText) findViewById(R.id.editTxFrequency))
				.setText("" + i);

		i = _uhf.frequency;
		((EditText) findViewById(R.id.editRxFrequency))
				.setText("" + i);

		((EditText) findViewById(R.id.editCallSign))
				.setText(_uhf.call_sign);

		// The spinner position is dBm minus 15; for example, 30 dBm selects position 15, the
		// inverse of the mapping in checkAndSaveModemSettings.
		i = _uhf.power;
		((Spinner) findViewById(R.id.spinnerOutputPower))
				.setSelection(i - 15);

		Spinner cmb_modulation = (Spinner) findViewById(R.id.spinnerSimplexModulation);
		Spinner cmb_spacing = (Spinner) findViewById(R.id.spinnerSimplexspacing);

		boolean checked1 = true, checked2 = true;
		// Only the three simplex protocols map to spinner positions; any unknown modulation or
		// spacing gives position -1.
		if (_uhf.protocol.equals("simrx") || _uhf.protocol.equals("simtx")
				|| _uhf.protocol.equals("simrtr")) {
			int m;
			if (_uhf.simplex_parameters.modulation.equals("dbpsk")) {
				m = 0;
			} else if (_uhf.simplex_parameters.modulation.equals("dqpsk")) {
				m = 1;
			} else if (_uhf.simplex_parameters.modulation.equals("d8psk")) {
				m = 2;
			} else if (_uhf.simplex_parameters.modulation.equals("d16qam")) {
				m = 3;
			} else {
				m = -1;
			}
			int s;
			// Spacing is in Hz; for example, 12500 selects position 1 and 20000 selects position
			// 2.
			if (_uhf.simplex_parameters.channelSpacing == 6250) {
				s = 0;
			} else if (_uhf.simplex_parameters.channelSpacing == 12500) {
				s = 1;
			} else if (_uhf.simplex_parameters.channelSpacing == 20000) {
				s = 2;
			} else if (_uhf.simplex_parameters.channelSpacing == 25000) {
				s = 3;
			} else {
				s = -1;
			}

			cmb_modulation.setSelection(m);
			cmb_spacing.setSelection(s);

			checked1 = _uhf.simplex_parameters.scrambling;
			checked2 = _uhf.simplex_parameters.fec;
		} else {
			// For other protocols both checkboxes are left checked, because checked1 and checked2
			// keep their initial true.
			cmb_modulation.setSelection(-1);
			cmb_spacing.setSelection(-1);
		}

		((CheckBox) findViewById(R.id.checkScrambling))
				.setChecked(checked1);
		((CheckBox) findViewById(R.id.checkFEC))
				.setChecked(checked2);
	}

	public final void showUpdateProgress(final String msg) {
		if (_progressDialog != null) {
			return;
		}
		// No dialog is created for an activity that is finishing or already destroyed, since it
		// could not be shown there.
		if (isFinishing() || isDestroyed())
			return;

		_progressDialog = new ProgressDialog(this);
		_progressDialog.setCancelable(false);
		_progressDialog.setCanceledOnTouchOutside(false);
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_progressDialog.setMessage(msg);
		_progressDialog.show();
	}

	public void closeProgressDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	public void updateModemInfoSettings() {
		if ((_uhf == null) || (_uhf.info == null)) {
			return;
		}

		TextView info = (TextView) findViewById(R.id.textModemInfo);
		String txt = _uhf.info.fullinfo;
		// Text from the first "@00" on is dropped, but only when the marker is not at index 0; for
		// example, "ABC\r\nDEF@00x" becomes "ABC\tDEF".
		int i = txt.indexOf("@00");
		if (i > 0) {
			txt = txt.substring(0, i);
		}
		txt = txt.replace("\r", "").replace("\n", "\t");
		info.setText(txt);
	}

	public void updateModemSettingsFromRadio(boolean onlyInfo) {
		// The dialog is shown and _uhf is reset on the UI thread before the worker starts, so the
		// form never reads a half-filled object from an earlier call.
		showUpdateProgress(__("Reading setting..."));
		_isOnlyInfo = onlyInfo;
		_uhf = new UHFModemParameters();

		_h = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (_modem != null) {
					// The modem is switched into command mode before any query is sent.
					_modem.switchToCommandMode();
					_uhf = _isOnlyInfo ? (new UHFModemParameters()) : _modem
							.getRepeaterParameters(true);
					// A null reply is replaced so the posted UI code can read _uhf fields without
					// a null check.
					if (_uhf == null) {
						_uhf = new UHFModemParameters();
					}
					if (_uhf.info != null) {
						_uhf.info.fullinfo = _modem.getModemInfo();
					}
				}

				// Once onSaveInstanceState has cleared _h, the read result is never shown.
				if (_h != null)
					_h.post(new Runnable() {
						@Override
						public void run() {
							updateModemInfoSettings();
							if (!_isOnlyInfo) {
								updateModemSettings();
							}
							closeProgressDialog();
						}
					});
			}
		}).start();
	}

	/**
	 * Builds a new _uhf from the form and returns "" on success, or the localized message for the
	 * first check that fails; a failure returns before any later fields are filled.
	 */
	public String checkAndSaveModemSettings() {
		String s;
		_uhf = new UHFModemParameters();
		EditText edit_txfreq = (EditText) findViewById(R.id.editTxFrequency);
		try {
			int i = Integer.parseInt(edit_txfreq.getText().toString());
			_uhf.txfrequency = i;
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			return __("Wrong TX frequecy!");
		}
		edit_txfreq = (EditText) findViewById(R.id.editRxFrequency);
		try {
			int i = Integer.parseInt(edit_txfreq.getText().toString());
			_uhf.frequency = i;
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			return __("Wrong RX frequecy!");
		}
		boolean ok;
		if (_info != null) {
			// Both range ends are inclusive and come from the device info.
			ok = (_uhf.txfrequency >= _info.minFrequency)
					&& (_uhf.txfrequency <= _info.maxFrequency);
			if (!ok) {
				s = __("Wrong TX frequency!")
						+ "\n"
						+ String.format(
								__("Frequency should be from %1$dHz to %2$dHz"),
								(long) _info.minFrequency, (long) _info.maxFrequency);
				return s;
			}
			ok = (_uhf.frequency >= _info.minFrequency)
					&& (_uhf.frequency <= _info.maxFrequency);
			if (!ok) {
				s = __("Wrong RX frequency!")
						+ "\n"
						+ String.format(
								__("Frequency should be from %1$dHz to %2$dHz"),
								(long) _info.minFrequency, (long) _info.maxFrequency);
				return s;
			}
		} else {
			// A frequency passes if it lies in either band, checked separately for TX and RX.
			boolean okVHF = (_uhf.txfrequency >= 137000000)
					&& (_uhf.txfrequency <= 167000000);
			boolean okUHF = (_uhf.txfrequency >= 406100000)
					&& (_uhf.txfrequency <= 470000000);
			// The range shown in the message is picked from the RX value; for example, RX
			// 450000000 is above 400000000, so 406100000 to 470000000 is shown even for a TX
			// error.
			int minf = _uhf.frequency > 400000000 ? 406100000 : 137000000;
			int maxf = _uhf.frequency > 400000000 ? 470000000 : 167000000;
			if ((!okVHF) && (!okUHF)) {
				s = __("Wrong TX frequency!")
						+ "\n"
						+ String.format(
								__("Frequency should be from %1$dHz to %2$dHz"),
								minf, maxf);
				return s;
			}
			okVHF  = (_uhf.frequency >= 137000000) && (_uhf.frequency <= 167000000);
			okUHF  = (_uhf.frequency >= 406100000) && (_uhf.frequency <= 470000000);
			if ((!okVHF) && (!okUHF)) {
				s = __("Wrong RX frequency!")
						+ "\n"
						+ String.format(
								__("Frequency should be from %1$dHz to %2$dHz"),
								minf, maxf);
				return s;
			}
		}

		EditText edit_callsign = (EditText) findViewById(R.id.editCallSign);
		s = edit_callsign.getText().toString();
		// An empty call sign passes this loop, and only A-Z and 0-9 are accepted.
		for (char c : s.toCharArray()) {
			ok = (c >= 'A') && (c <= 'Z');
			ok |= (c >= '0') && (c <= '9');
			if (!ok) {
				return __("Wrong call sign (only numbers and capital chars are avaibale!)");
			}
		}
		_uhf.call_sign = s;

		Spinner power_spinner = (Spinner) findViewById(R.id.spinnerOutputPower);
		int i = power_spinner.getSelectedItemPosition();
		// Spinner position 0 maps to 15 dBm.
		_uhf.power = i + 15;

		if (_info != null) {
			ok = (_uhf.power >= _info.minDbm) && (_uhf.power <= _info.maxDbm);
			if (!ok) {
				s = __("Wrong power!")
						+ "\n"
						+ String.format(
								__("Power should be from %1$.2fW(%2$ddBm) to %3$.2fW(%4$ddBm)"),
								Dbm2W.dbm2w(_info.minDbm), _info.minDbm,
								Dbm2W.dbm2w(_info.maxDbm), _info.maxDbm);
				return s;
			}
		}

		// The protocol is fixed to "simrtr", so the simplex block below always runs.
		_uhf.protocol = "simrtr";

		// simplex parameters if available
		if (_uhf.protocol.equals("simtx") || _uhf.protocol.equals("simrx")
				|| _uhf.protocol.equals("simrtr")) {
			Spinner modulation = (Spinner) findViewById(R.id.spinnerSimplexModulation);
			i = modulation.getSelectedItemPosition();
			// A position outside 0 to 3 leaves the modulation field as the constructor set it.
			switch (i) {
			case 0:
				_uhf.simplex_parameters.modulation = "dbpsk";
				break;
			case 1:
				_uhf.simplex_parameters.modulation = "dqpsk";
				break;
			case 2:
				_uhf.simplex_parameters.modulation = "d8psk";
				break;
			case 3:
				_uhf.simplex_parameters.modulation = "d16qam";
				break;
			}
			modulation = (Spinner) findViewById(R.id.spinnerSimplexspacing);
			i = modulation.getSelectedItemPosition();
			switch (i) {
			case 0:
				_uhf.simplex_parameters.channelSpacing = 6250;
				break;
			case 1:
				_uhf.simplex_parameters.channelSpacing = 12500;
				break;
			case 2:
				_uhf.simplex_parameters.channelSpacing = 20000;
				break;
			case 3:
				_uhf.simplex_parameters.channelSpacing = 25000;
				break;
			}
			CheckBox cb = (CheckBox) findViewById(R.id.checkScrambling);
			_uhf.simplex_parameters.scrambling = cb.isChecked();
			cb = (CheckBox) findViewById(R.id.checkFEC);
			_uhf.simplex_parameters.fec = cb.isChecked();
		} // if simplex

		// The repeater block is always marked as set, with baseRtnNum 1.
		_uhf.repeater_parameters.baseRtnNum = 1;
		_uhf.repeater_parameters.isSet = true;
		return "";
	}

	/**
	 * Runs validation first; if it fails, the message is shown as a toast and nothing is sent to
	 * the modem.
	 */
	public void applyModemSettings() {
		String res;

		res = checkAndSaveModemSettings();
		if (res != null && res.length() > 0) {
			Toast.makeText(this, res, Toast.LENGTH_LONG).show();
			return;
		}
		showUpdateProgress(__("Applying setting..."));

		_h2 = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (_modem == null)
					return;

				// A blocking modem exchange, so it stays on the worker thread.
				_result = _modem.setRepeaterParameters(_uhf, true);
				if (_h2 != null)
					_h2.post(new Runnable() {
						@Override
						public void run() {
							closeProgressDialog();
							// On failure the error enum is added to the toast and the screen stays
							// open; on success the activity navigates up.
							if (_result != HPTModem.ERepeaterSetupResult.REPEATER_OK) {
								String s = __("Setup failed!");
								s += "\nError=" + _result;
								Toast.makeText(RepeaterActivity.this, s,
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(RepeaterActivity.this,
										__("Setup OK"),
										Toast.LENGTH_LONG).show();

								navigateUpFromSameTask();
							}
						}
					});
			}
		}).start();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The dialog is dismissed and the read handler is dropped before state is saved; _h2 is
		// left alone, so a pending apply result is still posted.
		closeProgressDialog();
		_h = null;
		super.onSaveInstanceState(savedInstanceState);
	}

}
