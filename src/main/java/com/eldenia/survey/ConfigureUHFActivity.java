/*
 * Edits one UHF-radio correction configuration held in the inherited `_server` settings object. It
 * fills the screen's controls from `_server._uhf`, and on save it validates the controls and
 * writes them back, returning an error message or an empty string. `onCreate` picks the modem
 * character `_modem` from the launching intent. `onResume` makes sure `_server` and `_server._uhf`
 * exist, then fills the controls through `setModemSettingsToControls`, which calls
 * `updateModemSettings` and `updateProtocolControls`. A "check frequency" button asks
 * `ReceiverModel` for a spectrum reading. While the reading is pending, a timer polls the modem
 * state once a second through a `Handler`, and the first non-zero reply, a cancel, or closing the
 * activity ends the scan via `stopUHFSpectrumScan`.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.eldenia.communication.ModemInfo;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.UHFModemParameters;
import com.eldenia.communication.UHFSpectrumListener;
import com.eldenia.communication.receivermessages.ReceiverMessage_ms;
import com.eldenia.cs.CSGUID;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.Dbm2W;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.branches.JMTBranches;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements `UHFSpectrumListener` so the receiver can deliver the frequency-check result to
 * `uhfSpectrumArrived`. Implements `DialogInterface.OnCancelListener` so cancelling the progress
 * dialog stops the scan.
 */
public class ConfigureUHFActivity extends ConfigureCorrectionStyleBaseActivity
        implements UHFSpectrumListener, DialogInterface.OnCancelListener {

    /**
     * Counter reset to zero each time a frequency check starts.
     */
    public int _uhfSpectrumCount = 0;
    /**
     * Created on the first frequency check, on the thread that runs the click listener, and reused
     * afterwards. Both the timer task and `uhfSpectrumArrived` post through it, so their dialog
     * and button updates run on that thread. While it is still null, spectrum results are dropped.
     */
    public Handler _uhfSpectrumHandler;
    /**
     * Modem limits read from the receiver by `readModemSettingsFromReceiverInBackground`. When it
     * is null, `saveModemSettings` falls back to fixed frequency bands and skips the power-range
     * check. When the radio is internal, `saveModemSettings` overwrites its dBm limits.
     */
    public ModemInfo _info;
    /**
     * Non-null only while the scan dialog exists. `closeProgressDialog` sets it back to null so
     * the next check can create a new dialog.
     */
    public ProgressDialog _progressDialog;

    /**
     * Polls the modem state during a frequency check. `stopUHFSpectrumScan` cancels it and sets it
     * to null, so each check starts a fresh timer.
     */
    public Timer _updateProgressTimer;

    /**
     * Single character that names the modem port in every `ReceiverModel` call: mode and state
     * queries, spectrum start and stop, and parameter reads. `onCreate` sets it from the intent,
     * and each `saveConnectedTo` call overwrites it from the connected-to spinner.
     */
    public char _modem;

    @Override
    public void saveConnectedTo() {
        Spinner spinnerConnectedTo = findViewById(R.id.spinnerConnectedTo);
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        // The Bluetooth modem character depends on the receiver model. It is the code 100 when
        // either of the two model checks is true, otherwise 98, and it is cast to `char` below.
        int modemInternalBluetooth = (receiverModel.isTriumph1() || receiverModel.isTriumph1M()) ? 100 : 98;
        // The internal modem character comes from the model object rather than a fixed value.
        char modemInternal = receiverModel.modemChar(true);
        // Any other position, including -1 when nothing is selected, leaves
        // `_rover_radio_connected_to` as it was and only sets `_modem` to 'b', the same default
        // `onCreate` uses.
        switch (spinnerConnectedTo.getSelectedItemPosition()) {
            case 0:
                _server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
                _modem = (char) modemInternalBluetooth;
                break;
            case 1:
                _server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B;
                _modem = 'd';
                break;
            case 2:
                _server._rover_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
                _modem = modemInternal;
                break;
            default:
                _modem = 'b';
        }
        // When this branch flag is set, the base connection is copied from the rover connection,
        // so one spinner drives both.
        boolean sharedRadioUI = JMTBranches.isPeterUI();
        if (sharedRadioUI) {
            _server._base_radio_connected_to = _server._rover_radio_connected_to;
        }
    }

    /**
     * Runs once a second while a frequency check is pending: the timer task posts it to
     * `_uhfSpectrumHandler`. It shows the modem's current mode and state in the progress dialog.
     * `setProgressText` ignores the text once the dialog is gone.
     */
    public void askModemState() {
        char modem_char = _modem;

        ReceiverModel receiverModel = ReceiverModel.getInstance();

        String curmode = receiverModel.getModemCurMode(modem_char);
        String state = receiverModel.getModemState(modem_char);

        String text = String.format(__("Modem mode %1$s (%2$s)"), curmode, state);

        // The error detail is fetched only when the mode reads "err". It is appended on a second
        // line, e.g. "Modem mode err (...)" followed by the error text.
        if (curmode.equals("err")) {
            String error = receiverModel.getModemError(modem_char);
            text += '\n' + String.format(__("UHF radio error! (%s)"), error);
        }
        setProgressText(text);
    }

    /**
     * Loads `_server._uhf` into the frequency, call-sign, power, protocol, correction-type and
     * period controls, and wires the scan and check buttons. Nothing happens if `_server` or its
     * UHF parameters are null.
     */
    public void updateModemSettings() {
        if (_server != null && _server._uhf != null) {
            updateModemInfoSettings();

            // The frequency is stored as whole hertz and shown in megahertz with six decimals. For
            // example, 450125000 becomes "450.125000". `Locale.US` keeps the decimal point a dot,
            // which matches the `Locale.US` parsing in the check button and in
            // `saveModemSettings`.
            final double freq = ((double) _server._uhf.frequency) / 1.0e6;

            EditText editFrequency = findViewById(R.id.editFrequency);
            editFrequency.setText(String.format(Locale.US, "%.6f", freq));

            final Button buttonScanUHF = findViewById(R.id.buttonScanUHF);
            // Opens the spectrum screen for the modem currently chosen. `saveConnectedTo` runs
            // first so `_modem` reflects the spinner, and the character is passed as a
            // one-character string under "Modem".
            buttonScanUHF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveConnectedTo();

                    Intent intent = new Intent(ConfigureUHFActivity.this, UHFSpectrumActivity.class);
                    intent.putExtra("Modem", _modem + "");

                    startActivity(intent);
                }
            });

            final Button buttonCheckFrequency = findViewById(R.id.buttonCheckFrequency);
            // Starts a one-shot occupancy check on the typed frequency. The flow is: parse the
            // text, show the dialog, register the listener, send the request, then poll the modem
            // state until `uhfSpectrumArrived` or a cancel calls `stopUHFSpectrumScan`.
            buttonCheckFrequency.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveConnectedTo();

                    _uhfSpectrumCount = 0;
                    final ConfigureUHFActivity activity = ConfigureUHFActivity.this;

                    EditText editFrequency = findViewById(R.id.editFrequency);
                    double dfreq;
                    try {
                        String txtfreq = editFrequency.getText().toString();

                        // `NumberFormat.parse` reads the leading number and ignores trailing text,
                        // so "450.125MHz" parses as 450.125. It throws `ParseException` only when
                        // the text does not start with a number, and that case shows a toast and
                        // aborts the check.
                        NumberFormat nf = NumberFormat.getInstance(Locale.US);
                        Number number = nf.parse(txtfreq);
                        dfreq = number.doubleValue();

                    } catch (ParseException e) {
                        e.printStackTrace();
                        showToastLong(__("Wrong frequecy!"));
                        return;
                    }
                    // Megahertz to hertz, truncated toward zero: 450.125 becomes 450125000. Unlike
                    // `saveModemSettings`, no range or 6250 Hz check is applied before the
                    // request.
                    int freq = (int) (dfreq * 1.0e6d);

                    if (_uhfSpectrumHandler == null) {
                        _uhfSpectrumHandler = new Handler();
                    }
                    // The dialog is shown before the request so the poll task and the result
                    // always find it, unless the activity is finishing.
                    showProgressDialog();

                    ReceiverModel receiverModel = ReceiverModel.getInstance();
                    // The listener is registered before the request is sent, so a reply arriving
                    // right away still reaches `uhfSpectrumArrived`.
                    receiverModel.setUHFSpectrumListener(ConfigureUHFActivity.this);
                    receiverModel.askUHFSpectrum(_modem, freq);

                    // `TimerTask.run` executes on the `Timer`'s own thread. It therefore posts
                    // `askModemState` to the handler instead of touching the dialog directly.
                    TimerTask updateProgressTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (activity._uhfSpectrumHandler != null) {
                                activity._uhfSpectrumHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        askModemState();
                                    }
                                });
                            }
                        }
                    };
                    _updateProgressTimer = new Timer();
                    // A zero delay shows the first status immediately, and the 1000 ms period
                    // repeats it every second until the timer is cancelled.
                    _updateProgressTimer.schedule(updateProgressTask, 0, 1000);

                }
            });

            final EditText editCallSign = findViewById(R.id.editCallSign);
            editCallSign.setText(_server._uhf.call_sign);

            Spinner spinnerOutputPower = findViewById(R.id.spinnerOutputPower);
            // Spinner position is power in dBm minus 15, the inverse of the `15 + position` used
            // when saving. For example, 20 dBm maps to position 5.
            int pos = _server._uhf.power - 15;
            if (pos > 0 && pos < spinnerOutputPower.getCount()) {
                spinnerOutputPower.setSelection(pos);
            }

            Spinner spinnerProtocol = findViewById(R.id.spinnerProtocol);
            int protocol_pos;
            // Each protocol family has rx, tx and tr string variants, and all three share one
            // spinner position from 0 to 6. A string outside these families maps to -1.
            if (_server._uhf.protocol.equals("simrx") || _server._uhf.protocol.equals("simtx") ||
                    _server._uhf.protocol.equals("simtr")) {
                protocol_pos = 0;
            } else if (_server._uhf.protocol.equals("tmorx") || _server._uhf.protocol.equals("tmotx") ||
                    _server._uhf.protocol.equals("tmotr")) {
                protocol_pos = 1;
            } else if (_server._uhf.protocol.equals("stlrx") || _server._uhf.protocol.equals("stltx") ||
                    _server._uhf.protocol.equals("stltr")) {
                protocol_pos = 2;
            } else if (_server._uhf.protocol.equals("trmrx") || _server._uhf.protocol.equals("trmtx") ||
                    _server._uhf.protocol.equals("trmtr")) {
                protocol_pos = 3;
            } else if (_server._uhf.protocol.equals("tt450shwrx") || _server._uhf.protocol.equals("tt450shwtx") ||
                    _server._uhf.protocol.equals("tt450shwtr")) {
                protocol_pos = 4;
            } else if (_server._uhf.protocol.equals("trmm2rx") || _server._uhf.protocol.equals("trmm2tx") ||
                    _server._uhf.protocol.equals("trmm2tr")) {
                protocol_pos = 5;
            } else if (_server._uhf.protocol.equals("trmm3rx") || _server._uhf.protocol.equals("trmm3tx") ||
                    _server._uhf.protocol.equals("trmm3tr")) {
                protocol_pos = 6;
            } else {
                protocol_pos = -1;
            }
            spinnerProtocol.setSelection(protocol_pos);

            // Shows only the parameter rows for the protocol family now in `_server._uhf.protocol`
            // and loads its stored values.
            updateProtocolControls();

            setSpinnerCorrectionType(false);

            Spinner spinnerCorrectionPeriod = findViewById(R.id.spinnerCorrectionPeriod);
            // Selects the stored correction period in the period spinner.
            RTKSetupActivity.updateCorrectionPeriodSpinner(spinnerCorrectionPeriod, _server._correction_period);
        }

    }

    /**
     * Builds a three-line model, firmware and identification summary. It does so only when the
     * info object has non-null model and id and at least one of them is non-empty; otherwise the
     * text view is set to an empty string.
     */
    public void updateModemInfoSettings() {
        TextView textModemInfo = findViewById(R.id.textModemInfo);

        String info = "";
        if (_server != null && _server._uhf != null && _server._uhf.info != null &&
                _server._uhf.info.model != null && _server._uhf.info.id != null &&
                (_server._uhf.info.model.length() != 0 || _server._uhf.info.id.length() != 0))
            info = __("Model:") + _server._uhf.info.model +
                    "  " + __("Id:") + _server._uhf.info.id +
                    "  " + __("HW:") + _server._uhf.info.hw + '\n' +
                    __("Firmware:") + _server._uhf.info.fw +
                    "    " + __("Bootloader:") + _server._uhf.info.bl + '\n' +
                    __("S/N:") + _server._uhf.info.sn +
                    "   " + __("FCCID") + _server._uhf.info.fccid +
                    "   " + __("IC:") + _server._uhf.info.ic;

        textModemInfo.setText(info);

    }

    /**
     * Reverse of the loading in `updateModemSettings` and `updateProtocolControls`: it copies the
     * protocol spinner and the visible panel back into `_server._uhf`. The rover role always gets
     * the "rx" variant and the base the "tx" variant, so "tr" strings read from the receiver are
     * replaced on save.
     */
    public void saveProtocolControls() {
        Spinner spinnerProtocol = findViewById(R.id.spinnerProtocol);
        int protocol_pos = spinnerProtocol.getSelectedItemPosition();

        switch (protocol_pos) {
            case 0:
                _server._uhf.protocol = _isRover ? "simrx" : "simtx";
                break;
            case 1:
                _server._uhf.protocol = _isRover ? "tmorx" : "tmotx";
                break;
            case 2:
                _server._uhf.protocol = _isRover ? "stlrx" : "stltx";
                break;
            case 3:
                _server._uhf.protocol = _isRover ? "trmrx" : "trmtx";
                break;
            case 4:
                _server._uhf.protocol = _isRover ? "tt450shwrx" : "tt450shwtx";
                break;
            case 5:
                _server._uhf.protocol = _isRover ? "trmm2rx" : "trmm2tx";
                break;
            case 6:
                _server._uhf.protocol = _isRover ? "trmm3rx" : "trmm3tx";
                break;
            // A position outside 0–6, such as -1 when nothing is selected, stores "simtx"
            // regardless of role.
            default:
                _server._uhf.protocol = "simtx";
                break;
        }

        // Only the parameter object of the selected protocol is written. The other families keep
        // whatever values they held.
        switch (protocol_pos) {
            case 0: { //Simplex
                Spinner spinnerModulationSimplex = findViewById(R.id.spinnerModulationSimplex);
                Spinner spinnerSpacingSimplex = findViewById(R.id.spinnerSpacingSimplex);
                CheckBox checkScramblingSimplex = findViewById(R.id.checkScramblingSimplex);
                CheckBox checkFECSimplex = findViewById(R.id.checkFECSimplex);

                _server._uhf.simplex_parameters.modulation = spinnerModulationSimplex.getSelectedItem().toString();

                // Simplex spacing positions 0–3 map to 6250, 12500, 20000 and 25000 Hz. Any other
                // position leaves the previous spacing in place.
                switch (spinnerSpacingSimplex.getSelectedItemPosition()) {
                    case 0:
                        _server._uhf.simplex_parameters.channelSpacing = 6250;
                        break;
                    case 1:
                        _server._uhf.simplex_parameters.channelSpacing = 12500;
                        break;
                    case 2:
                        _server._uhf.simplex_parameters.channelSpacing = 20000;
                        break;
                    case 3:
                        _server._uhf.simplex_parameters.channelSpacing = 25000;
                        break;
                }

                _server._uhf.simplex_parameters.scrambling = checkScramblingSimplex.isChecked();
                _server._uhf.simplex_parameters.fec = checkFECSimplex.isChecked();

                break;
            }
            case 1: { //Transparent
                Spinner spinnerModulationTransparent = findViewById(R.id.spinnerModulationTransparent);
                Spinner spinnerspacingTransparent = findViewById(R.id.spinnerspacingTransparent);
                CheckBox checkScramblingTransparent = findViewById(R.id.checkScramblingTransparent);
                CheckBox checkFECTransparent = findViewById(R.id.checkFECTransparent);

                _server._uhf.transparent_parameters.modulation = spinnerModulationTransparent.getSelectedItem().toString();
                // This spinner lists 25000 first: position 0 gives 25000 Hz and any other position
                // gives 12500 Hz, the reverse of the 12500-first order used by the other families.
                _server._uhf.transparent_parameters.channelSpacing =
                        spinnerspacingTransparent.getSelectedItemPosition() != 0 ? 12500 : 25000;

                _server._uhf.transparent_parameters.scrambling = checkScramblingTransparent.isChecked();
                _server._uhf.transparent_parameters.fec = checkFECTransparent.isChecked();

                break;
            }
            case 2: { //Satel
                Spinner spinnerModulationSatel = findViewById(R.id.spinnerModulationSatel);
                Spinner spinnerspacingSatel = findViewById(R.id.spinnerspacingSatel);
                Spinner spinnerCompatibilitySatel = findViewById(R.id.spinnerCompatibilitySatel);
                CheckBox checkFECSatel = findViewById(R.id.checkFECSatel);
                CheckBox checkClkCrrSatel = findViewById(R.id.checkClkCrrSatel);

                _server._uhf.satel_parameters.modulation = spinnerModulationSatel.getSelectedItem().toString();
                // Positions 0 and 1 give 12500 and 25000 Hz. Other positions keep the old value,
                // as does the compatibility switch below.
                switch (spinnerspacingSatel.getSelectedItemPosition()) {
                    case 0:
                        _server._uhf.satel_parameters.channelSpacing = 12500;
                        break;
                    case 1:
                        _server._uhf.satel_parameters.channelSpacing = 25000;
                        break;
                }
                switch (spinnerCompatibilitySatel.getSelectedItemPosition()) {
                    case 0:
                        _server._uhf.satel_parameters.compatibility = "3as";
                        break;
                    case 1:
                        _server._uhf.satel_parameters.compatibility = "easy";
                        break;
                }

                _server._uhf.satel_parameters.fec = checkFECSatel.isChecked();
                _server._uhf.satel_parameters.clockcorrection = checkClkCrrSatel.isChecked();

                break;
            }
            case 3: { //Trimtalk 450S
                Spinner spinnerModulationTrimtalk450S = findViewById(R.id.spinnerModulationTrimtalk450S);
                Spinner spinnerspacingTrimtalk450S = findViewById(R.id.spinnerspacingTrimtalk450S);
                CheckBox checkFECTrimtalk450S = findViewById(R.id.checkFECTrimtalk450S);
                CheckBox checkScrTrimtalk450S = findViewById(R.id.checkScrTrimtalk450S);

                _server._uhf.trimtalk450S_parameters.modulation = spinnerModulationTrimtalk450S.getSelectedItem().toString();
                switch (spinnerspacingTrimtalk450S.getSelectedItemPosition()) {
                    case 0:
                        _server._uhf.trimtalk450S_parameters.channelSpacing = 12500;
                        break;
                    case 1:
                        _server._uhf.trimtalk450S_parameters.channelSpacing = 25000;
                        break;
                }

                _server._uhf.trimtalk450S_parameters.fec = checkFECTrimtalk450S.isChecked();
                _server._uhf.trimtalk450S_parameters.scrambling = checkScrTrimtalk450S.isChecked();

                break;
            }
            case 4: { //Trimtalk 450SHW
                Spinner spinnerModulationTT450SHW = findViewById(R.id.spinnerModulationTT450SHW);
                Spinner spinnerspacingTT450SHW = findViewById(R.id.spinnerspacingTT450SHW);

                _server._uhf.trimtalk450SHW_parameters.modulation = spinnerModulationTT450SHW.getSelectedItem().toString();
                switch (spinnerspacingTT450SHW.getSelectedItemPosition()) {
                    case 0:
                        _server._uhf.trimtalk450SHW_parameters.channelSpacing = 12500;
                        break;
                    case 1:
                        _server._uhf.trimtalk450SHW_parameters.channelSpacing = 25000;
                        break;
                }

                break;
            }
            case 5: { //Trimmark II
                Spinner spinnerModulationTrimmarkII = findViewById(R.id.spinnerModulationTrimmarkII);
                Spinner spinnerspacingTrimmarkII = findViewById(R.id.spinnerspacingTrimmarkII);

                _server._uhf.trimmarkII_parameters.modulation = spinnerModulationTrimmarkII.getSelectedItem().toString();
                switch (spinnerspacingTrimmarkII.getSelectedItemPosition()) {
                    case 0:
                        _server._uhf.trimmarkII_parameters.channelSpacing = 12500;
                        break;
                    case 1:
                        _server._uhf.trimmarkII_parameters.channelSpacing = 25000;
                        break;
                }

                break;
            }
            case 6: { //Trimmark 3
                Spinner spinnerModulationTrimmark3 = findViewById(R.id.spinnerModulationTrimmark3);
                Spinner spinnerspacingTrimmark3 = findViewById(R.id.spinnerspacingTrimmark3);

                _server._uhf.trimmark3_parameters.modulation = spinnerModulationTrimmark3.getSelectedItem().toString();
                switch (spinnerspacingTrimmark3.getSelectedItemPosition()) {
                    case 0:
                        _server._uhf.trimmark3_parameters.channelSpacing = 12500;
                        break;
                    case 1:
                        _server._uhf.trimmark3_parameters.channelSpacing = 25000;
                        break;
                }

                break;
            }
        }

        // Repeater settings are cleared on every save. Only protocol position 0 sets `baseRtnNum`
        // again, to 1 or 0 from the checkbox, so other protocols always save a cleared repeater.
        _server._uhf.repeater_parameters.clear();
        if (protocol_pos == 0) {
            CheckBox checkRepeater = findViewById(R.id.checkRepeater);
            _server._uhf.repeater_parameters.baseRtnNum = checkRepeater.isChecked() ? 1 : 0;
        }

    }

    /**
     * Hides every protocol family's rows, then shows and fills only the family whose strings match
     * `_server._uhf.protocol`. For that reason the protocol string must already be updated, by
     * `saveProtocolControls` or by loading, before this runs. Most row lookups are null-checked,
     * so a layout without some of those rows still works.
     */
    public void updateProtocolControls() {
        View tableRow4Simplex = findViewById(R.id.tableRow4Simplex);
        tableRow4Simplex.setVisibility(View.GONE);
        TableRow tableRow5Simplex = findViewById(R.id.tableRow5Simplex);
        if (tableRow5Simplex != null) tableRow5Simplex.setVisibility(View.GONE);
        TableRow tableRow6Simplex = findViewById(R.id.tableRow6Simplex);
        if (tableRow6Simplex != null) tableRow6Simplex.setVisibility(View.GONE);
        TableRow tableRow7Simplex = findViewById(R.id.tableRow7Simplex);
        if (tableRow7Simplex != null) tableRow7Simplex.setVisibility(View.GONE);
        TableRow tableRow8Simplex = findViewById(R.id.tableRow8Simplex);
        if (tableRow8Simplex != null) tableRow8Simplex.setVisibility(View.GONE);

        boolean repeater_on = false;

        // The simplex family here also accepts "simrtr", which the spinner mapping in
        // `updateModemSettings` does not list.
        boolean isSimplex = _server._uhf.protocol.equals("simrx") || _server._uhf.protocol.equals("simtx") ||
                _server._uhf.protocol.equals("simtr") || _server._uhf.protocol.equals("simrtr");
        if (isSimplex) {
            tableRow4Simplex.setVisibility(View.VISIBLE);
            if (tableRow5Simplex != null) tableRow5Simplex.setVisibility(View.VISIBLE);
            if (tableRow6Simplex != null) tableRow6Simplex.setVisibility(View.VISIBLE);
            if (tableRow7Simplex != null) tableRow7Simplex.setVisibility(View.VISIBLE);
            if (tableRow8Simplex != null) tableRow8Simplex.setVisibility(View.VISIBLE);

            // Modulation strings map to positions dbpsk 0, dqpsk 1, d8psk 2 and d16qam 3. Spacings
            // map back through the same 6250/12500/20000/25000 order that `saveProtocolControls`
            // uses; an unknown value stays -1.
            int mod_pos = -1;
            if (_server._uhf.simplex_parameters.modulation.equals("dbpsk")) {
                mod_pos = 0;
            } else if (_server._uhf.simplex_parameters.modulation.equals("dqpsk")) {
                mod_pos = 1;
            } else if (_server._uhf.simplex_parameters.modulation.equals("d8psk")) {
                mod_pos = 2;
            } else if (_server._uhf.simplex_parameters.modulation.equals("d16qam")) {
                mod_pos = 3;
            }
            int spacing_pos = -1;
            if (_server._uhf.simplex_parameters.channelSpacing == 6250) {
                spacing_pos = 0;
            } else if (_server._uhf.simplex_parameters.channelSpacing == 12500) {
                spacing_pos = 1;
            } else if (_server._uhf.simplex_parameters.channelSpacing == 20000) {
                spacing_pos = 2;
            } else if (_server._uhf.simplex_parameters.channelSpacing == 25000) {
                spacing_pos = 3;
            }
            boolean scrambling = _server._uhf.simplex_parameters.scrambling;
            boolean fec_on = _server._uhf.simplex_parameters.fec;

            // Only simplex reads the repeater state. For every other protocol, `repeater_on` stays
            // false and the checkbox is cleared at the end of the method.
            repeater_on = _server._uhf.repeater_parameters.baseRtnNum != 0;

            Spinner spinnerModulationSimplex = findViewById(R.id.spinnerModulationSimplex);
            Spinner spinnerSpacingSimplex = findViewById(R.id.spinnerSpacingSimplex);
            CheckBox checkScramblingSimplex = findViewById(R.id.checkScramblingSimplex);
            CheckBox checkFECSimplex = findViewById(R.id.checkFECSimplex);

            spinnerModulationSimplex.setSelection(mod_pos);
            spinnerSpacingSimplex.setSelection(spacing_pos);
            checkScramblingSimplex.setChecked(scrambling);
            checkFECSimplex.setChecked(fec_on);

            // These listeners are attached each time the simplex rows are shown. Modulation,
            // spacing and FEC all feed `computeChannelRate` in `updateRateInfo`, so changing any
            // of them refreshes the rate line.
            spinnerModulationSimplex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    updateRateInfo();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    updateRateInfo();
                }
            });

            spinnerSpacingSimplex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    updateRateInfo();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    updateRateInfo();
                }
            });
            checkFECSimplex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateRateInfo();
                }
            });

        }

        View tableRow4Transparent = findViewById(R.id.tableRow4Transparent);
        if (tableRow4Transparent != null) tableRow4Transparent.setVisibility(View.GONE);
        TableRow tableRow5Transparent = findViewById(R.id.tableRow5Transparent);
        if (tableRow5Transparent != null) tableRow5Transparent.setVisibility(View.GONE);
        TableRow tableRow6Transparent = findViewById(R.id.tableRow6Transparent);
        if (tableRow6Transparent != null) tableRow6Transparent.setVisibility(View.GONE);
        TableRow tableRow7Transparent = findViewById(R.id.tableRow7Transparent);
        if (tableRow7Transparent != null) tableRow7Transparent.setVisibility(View.GONE);
        TableRow tableRow8Transparent = findViewById(R.id.tableRow8Transparent);
        if (tableRow8Transparent != null) tableRow8Transparent.setVisibility(View.GONE);

        // The transparent family uses the "tmo" strings. Its modulation list has only gmsk at 0
        // and 4fsk at 1.
        boolean isTT = _server._uhf.protocol.equals("tmorx") || _server._uhf.protocol.equals("tmotx") ||
                _server._uhf.protocol.equals("tmotr");
        if (isTT) {
            if (tableRow4Transparent != null) tableRow4Transparent.setVisibility(View.VISIBLE);
            if (tableRow5Transparent != null) tableRow5Transparent.setVisibility(View.VISIBLE);
            if (tableRow6Transparent != null) tableRow6Transparent.setVisibility(View.VISIBLE);
            if (tableRow7Transparent != null) tableRow7Transparent.setVisibility(View.VISIBLE);
            if (tableRow8Transparent != null) tableRow8Transparent.setVisibility(View.VISIBLE);

            int mod_pos = -1;
            if (_server._uhf.transparent_parameters.modulation.equals("gmsk")) {
                mod_pos = 0;
            } else if (_server._uhf.transparent_parameters.modulation.equals("4fsk")) {
                mod_pos = 1;
            }

            // any spacing other than 12500 shows as the first item
            int spacing_pos = 0;
            if (_server._uhf.transparent_parameters.channelSpacing == 25000) {
                spacing_pos = 0;
            } else if (_server._uhf.transparent_parameters.channelSpacing == 12500) {
                spacing_pos = 1;
            }

            boolean fec_on = _server._uhf.transparent_parameters.fec;

            Spinner spinnerModulationTransparent = findViewById(R.id.spinnerModulationTransparent);
            Spinner spinnerspacingTransparent = findViewById(R.id.spinnerspacingTransparent);
            CheckBox checkScramblingTransparent = findViewById(R.id.checkScramblingTransparent);
            CheckBox checkFECTransparent = findViewById(R.id.checkFECTransparent);

            spinnerModulationTransparent.setSelection(mod_pos);
            spinnerspacingTransparent.setSelection(spacing_pos);
            checkScramblingTransparent.setChecked(true);
            checkFECTransparent.setChecked(fec_on);

        }

        View tableRow4Satel = findViewById(R.id.tableRow4Satel);
        if (tableRow4Satel != null) tableRow4Satel.setVisibility(View.GONE);
        TableRow tableRow5Satel = findViewById(R.id.tableRow5Satel);
        if (tableRow5Satel != null) tableRow5Satel.setVisibility(View.GONE);
        TableRow tableRow6Satel = findViewById(R.id.tableRow6Satel);
        if (tableRow6Satel != null) tableRow6Satel.setVisibility(View.GONE);
        TableRow tableRow7Satel = findViewById(R.id.tableRow7Satel);
        if (tableRow7Satel != null) tableRow7Satel.setVisibility(View.GONE);
        TableRow tableRow8Satel = findViewById(R.id.tableRow8Satel);
        if (tableRow8Satel != null) tableRow8Satel.setVisibility(View.GONE);
        TableRow tableRow9Satel = findViewById(R.id.tableRow9Satel);
        if (tableRow9Satel != null) tableRow9Satel.setVisibility(View.GONE);

        // The satel family uses the "stl" strings and, unlike the other families, also shows a
        // sixth row.
        boolean isSatel = _server._uhf.protocol.equals("stlrx") || _server._uhf.protocol.equals("stltx") ||
                _server._uhf.protocol.equals("stltr");

        if (isSatel) {
            if (tableRow4Satel != null) tableRow4Satel.setVisibility(View.VISIBLE);
            if (tableRow5Satel != null) tableRow5Satel.setVisibility(View.VISIBLE);
            if (tableRow6Satel != null) tableRow6Satel.setVisibility(View.VISIBLE);
            if (tableRow7Satel != null) tableRow7Satel.setVisibility(View.VISIBLE);
            if (tableRow8Satel != null) tableRow8Satel.setVisibility(View.VISIBLE);
            if (tableRow9Satel != null) tableRow9Satel.setVisibility(View.VISIBLE);

            int spacing_pos = -1;
            if (_server._uhf.satel_parameters.channelSpacing == 12500) {
                spacing_pos = 0;
            } else if (_server._uhf.satel_parameters.channelSpacing == 25000) {
                spacing_pos = 1;
            }
            // "3as" and "easy" map to positions 0 and 1, matching the strings
            // `saveProtocolControls` writes.
            int compatibility_pos = -1;
            if (_server._uhf.satel_parameters.compatibility.equals("3as")) {
                compatibility_pos = 0;
            } else if (_server._uhf.satel_parameters.compatibility.equals("easy")) {
                compatibility_pos = 1;
            }

            boolean fec_on = _server._uhf.satel_parameters.fec;
            boolean clk_crr_on = _server._uhf.satel_parameters.clockcorrection;

            Spinner spinnerModulationSatel = findViewById(R.id.spinnerModulationSatel);
            Spinner spinnerspacingSatel = findViewById(R.id.spinnerspacingSatel);
            Spinner spinnerCompatibilitySatel = findViewById(R.id.spinnerCompatibilitySatel);
            CheckBox checkFECSatel = findViewById(R.id.checkFECSatel);
            CheckBox checkClkCrrSatel = findViewById(R.id.checkClkCrrSatel);

            spinnerModulationSatel.setSelection(0);
            spinnerspacingSatel.setSelection(spacing_pos);
            spinnerCompatibilitySatel.setSelection(compatibility_pos);
            checkFECSatel.setChecked(fec_on);
            checkClkCrrSatel.setChecked(clk_crr_on);


        }

        View tableRow4Trimtalk450S = findViewById(R.id.tableRow4Trimtalk450S);
        if (tableRow4Trimtalk450S != null) tableRow4Trimtalk450S.setVisibility(View.GONE);
        TableRow tableRow5Trimtalk450S = findViewById(R.id.tableRow5Trimtalk450S);
        if (tableRow5Trimtalk450S != null) tableRow5Trimtalk450S.setVisibility(View.GONE);
        TableRow tableRow6Trimtalk450S = findViewById(R.id.tableRow6Trimtalk450S);
        if (tableRow6Trimtalk450S != null) tableRow6Trimtalk450S.setVisibility(View.GONE);
        TableRow tableRow7Trimtalk450S = findViewById(R.id.tableRow7FECTrimtalk450S);
        if (tableRow7Trimtalk450S != null) tableRow7Trimtalk450S.setVisibility(View.GONE);
        TableRow tableRow8Trimtalk450S = findViewById(R.id.tableRow8ScrTrimtalk450S);
        if (tableRow8Trimtalk450S != null) tableRow8Trimtalk450S.setVisibility(View.GONE);

        // The "trm" strings are exact matches, so "trmm2…" and "trmm3…" do not fall into this
        // family; each has its own block below.
        boolean istrm450s = _server._uhf.protocol.equals("trmrx") || _server._uhf.protocol.equals("trmtx") ||
                _server._uhf.protocol.equals("trmtr");

        if (istrm450s) {
            if (tableRow4Trimtalk450S != null) tableRow4Trimtalk450S.setVisibility(View.VISIBLE);
            if (tableRow5Trimtalk450S != null) tableRow5Trimtalk450S.setVisibility(View.VISIBLE);
            if (tableRow6Trimtalk450S != null) tableRow6Trimtalk450S.setVisibility(View.VISIBLE);
            if (tableRow7Trimtalk450S != null) tableRow7Trimtalk450S.setVisibility(View.VISIBLE);
            if (tableRow8Trimtalk450S != null) tableRow8Trimtalk450S.setVisibility(View.VISIBLE);

            int spacing_pos = -1;
            if (_server._uhf.trimtalk450S_parameters.channelSpacing == 12500) {
                spacing_pos = 0;
            } else if (_server._uhf.trimtalk450S_parameters.channelSpacing == 25000) {
                spacing_pos = 1;
            }

            boolean fec_on = _server._uhf.trimtalk450S_parameters.fec;
            boolean scr_on = _server._uhf.trimtalk450S_parameters.scrambling;

            Spinner spinnerModulationTrimtalk450S = findViewById(R.id.spinnerModulationTrimtalk450S);
            Spinner spinnerspacingTrimtalk450S = findViewById(R.id.spinnerspacingTrimtalk450S);
            CheckBox checkFECTrimtalk450S = findViewById(R.id.checkFECTrimtalk450S);
            CheckBox checkScrTrimtalk450S = findViewById(R.id.checkScrTrimtalk450S);

            spinnerModulationTrimtalk450S.setSelection(0);
            spinnerspacingTrimtalk450S.setSelection(spacing_pos);
            checkFECTrimtalk450S.setChecked(fec_on);
            checkScrTrimtalk450S.setChecked(scr_on);
        }

        View tableRow4TT450SHW = findViewById(R.id.tableRow4TT450SHW);
        if (tableRow4TT450SHW != null) tableRow4TT450SHW.setVisibility(View.GONE);
        TableRow tableRow5TT450SHW = findViewById(R.id.tableRow5TT450SHW);
        if (tableRow5TT450SHW != null) tableRow5TT450SHW.setVisibility(View.GONE);
        TableRow tableRow6TT450SHW = findViewById(R.id.tableRow6TT450SHW);
        if (tableRow6TT450SHW != null) tableRow6TT450SHW.setVisibility(View.GONE);

        // This family and the two below show three rows each and restore only modulation position
        // 0 and the 12500/25000 spacing.
        boolean isTT450S_HW = _server._uhf.protocol.equals("tt450shwrx") || _server._uhf.protocol.equals("tt450shwtx") ||
                _server._uhf.protocol.equals("tt450shwtr");

        if (isTT450S_HW) {
            if (tableRow4TT450SHW != null) tableRow4TT450SHW.setVisibility(View.VISIBLE);
            if (tableRow5TT450SHW != null) tableRow5TT450SHW.setVisibility(View.VISIBLE);
            if (tableRow6TT450SHW != null) tableRow6TT450SHW.setVisibility(View.VISIBLE);

            int spacing_pos = -1;
            if (_server._uhf.trimtalk450SHW_parameters.channelSpacing == 12500) {
                spacing_pos = 0;
            } else if (_server._uhf.trimtalk450SHW_parameters.channelSpacing == 25000) {
                spacing_pos = 1;
            }

            Spinner spinnerModulationTT450SHW = findViewById(R.id.spinnerModulationTT450SHW);
            Spinner spinnerspacingTT450SHW = findViewById(R.id.spinnerspacingTT450SHW);

            spinnerModulationTT450SHW.setSelection(0);
            spinnerspacingTT450SHW.setSelection(spacing_pos);
        }

        View tableRow4TrimmarkII = findViewById(R.id.tableRow4TrimmarkII);
        if (tableRow4TrimmarkII != null) tableRow4TrimmarkII.setVisibility(View.GONE);
        TableRow tableRow5TrimmarkII = findViewById(R.id.tableRow5TrimmarkII);
        if (tableRow5TrimmarkII != null) tableRow5TrimmarkII.setVisibility(View.GONE);
        TableRow tableRow6TrimmarkII = findViewById(R.id.tableRow6TrimmarkII);
        if (tableRow6TrimmarkII != null) tableRow6TrimmarkII.setVisibility(View.GONE);

        boolean istrm2 = _server._uhf.protocol.equals("trmm2rx") || _server._uhf.protocol.equals("trmm2tx") ||
                _server._uhf.protocol.equals("trmm2tr");

        if (istrm2) {
            if (tableRow4TrimmarkII != null) tableRow4TrimmarkII.setVisibility(View.VISIBLE);
            if (tableRow5TrimmarkII != null) tableRow5TrimmarkII.setVisibility(View.VISIBLE);
            if (tableRow6TrimmarkII != null) tableRow6TrimmarkII.setVisibility(View.VISIBLE);

            int spacing_pos = -1;
            if (_server._uhf.trimmarkII_parameters.channelSpacing == 12500) {
                spacing_pos = 0;
            } else if (_server._uhf.trimmarkII_parameters.channelSpacing == 25000) {
                spacing_pos = 1;
            }

            Spinner spinnerModulationTrimmarkII = findViewById(R.id.spinnerModulationTrimmarkII);
            Spinner spinnerspacingTrimmarkII = findViewById(R.id.spinnerspacingTrimmarkII);

            spinnerModulationTrimmarkII.setSelection(0);
            spinnerspacingTrimmarkII.setSelection(spacing_pos);
        }

        View tableRow4Trimmark3 = findViewById(R.id.tableRow4Trimmark3);
        if (tableRow4Trimmark3 != null) tableRow4Trimmark3.setVisibility(View.GONE);
        TableRow tableRow5Trimmark3 = findViewById(R.id.tableRow5Trimmark3);
        if (tableRow5Trimmark3 != null) tableRow5Trimmark3.setVisibility(View.GONE);
        TableRow tableRow6Trimmark3 = findViewById(R.id.tableRow6Trimmark3);
        if (tableRow6Trimmark3 != null) tableRow6Trimmark3.setVisibility(View.GONE);

        boolean istrm3 = _server._uhf.protocol.equals("trmm3rx") || _server._uhf.protocol.equals("trmm3tx") ||
                _server._uhf.protocol.equals("trmm3tr");

        if (istrm3) {
            if (tableRow4Trimmark3 != null) tableRow4Trimmark3.setVisibility(View.VISIBLE);
            if (tableRow5Trimmark3 != null) tableRow5Trimmark3.setVisibility(View.VISIBLE);
            if (tableRow6Trimmark3 != null) tableRow6Trimmark3.setVisibility(View.VISIBLE);

            int spacing_pos = -1;
            if (_server._uhf.trimmark3_parameters.channelSpacing == 12500) {
                spacing_pos = 0;
            } else if (_server._uhf.trimmark3_parameters.channelSpacing == 25000) {
                spacing_pos = 1;
            }

            Spinner spinnerModulationTrimmark3 = findViewById(R.id.spinnerModulationTrimmark3);
            Spinner spinnerspacingTrimmark3 = findViewById(R.id.spinnerspacingTrimmark3);

            spinnerModulationTrimmark3.setSelection(0);
            spinnerspacingTrimmark3.setSelection(spacing_pos);
        }

        // The repeater checkbox is usable only for simplex. For the other families it is shown
        // unchecked and disabled.
        CheckBox checkRepeater = findViewById(R.id.checkRepeater);
        checkRepeater.setChecked(repeater_on);
        checkRepeater.setEnabled(isSimplex);

    }

    /**
     * Swaps the output-power list to match the radio connection and receiver model, keeping the
     * previously selected position when the new list is long enough. Positions still mean dBm
     * minus 15, so a kept position keeps the same stored power.
     */
    public void setPowerList(boolean internal) {
        Spinner spinnerOutputPower = findViewById(R.id.spinnerOutputPower);
        // The position is read before `setAdapter`, because installing a new adapter resets the
        // selection.
        int index = spinnerOutputPower.getSelectedItemPosition();

        ReceiverModel receiverModel = ReceiverModel.getInstance();
        int array = internal ? R.array.uhf_output_power_1w : R.array.uhf_output_power;
        // For an internal radio on the model matched by this check, any model id other than 931
        // switches to the `uhf_output_power_2w` list.
        if (receiverModel.isTriumph3() && internal) {
            int id = receiverModel.getInternalModelIdFromBluetoothName();
            if (id != 931) array = R.array.uhf_output_power_2w;
        }
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, array,
                isBlackTheme() ? android.R.layout.simple_spinner_dropdown_item :
                        android.R.layout.simple_list_item_1);
        spinnerOutputPower.setAdapter(adapter);

        if (index > 0 && index < spinnerOutputPower.getCount()) spinnerOutputPower.setSelection(index);
    }

    /**
     * Shows the coordinate-system label and spinner only when the selected reference frame's GUID
     * reports `isRTCM3`. A position outside the values array, such as -1, hides them.
     */
    public void refFrameChanged() {
        int selected = ((Spinner) findViewById(R.id.spinnerReferenceFrame)).getSelectedItemPosition();

        String[] arrayRefFrame = getResources().getStringArray(R.array.reference_frame_values_array);
        boolean selected_rtcm3 = false;
        if (selected >= 0 && selected < arrayRefFrame.length) {
            CSGUID csguid = new CSGUID(arrayRefFrame[selected]);
            selected_rtcm3 = csguid.isRTCM3();
        }
        findViewById(R.id.textCoordinateSystem).setVisibility(selected_rtcm3 ? View.VISIBLE : View.GONE);
        findViewById(R.id.spinnerCoordinateSystem).setVisibility(selected_rtcm3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public String saveModemSettings() {
        CorrectionSources correctionSources = CorrectionSources.getInstance(_isRover);
        final EditText editConfigurationName = findViewById(R.id.editConfigurationName);
        _server._name = editConfigurationName.getText().toString();
        if (_server._name.length() == 0) {
            return __("Empty configuration name!");
        }
        // The placeholder name for a new radio is replaced with a generated "My UHF Radio"
        // configuration name.
        if (_server._name == null || _server._name.equals(correctionSources.NEW_UHF_RADIO_STYLENAME()))
            _server._name = correctionSources.generateConfigurationName("My UHF Radio");

        _server._protocol = ServerSettings.EProtocol.PROTOCOL_UHF;

        // This runs before the power check because that check reads `_rover_radio_connected_to` to
        // decide whether internal-radio limits apply.
        saveConnectedTo();

        {
            EditText editFrequency = findViewById(R.id.editFrequency);

            double dfreq;
            try {
                NumberFormat nf = NumberFormat.getInstance(Locale.US);
                Number number = nf.parse(editFrequency.getText().toString());
                dfreq = number.doubleValue();

            } catch (ParseException e) {
                e.printStackTrace();
                return __("Wrong frequecy!");
            }
            int freq = (int) (dfreq * 1.0e6d);

            _server._uhf.frequency = freq;

            // With modem info, the frequency must lie inside the modem's range and be a multiple
            // of 6250 Hz. For example, 450125000 % 6250 is 0 and passes, while 450130000 leaves
            // 5000 and fails.
            if (_info != null) {
                if (freq < _info.minFrequency || freq > _info.maxFrequency) {
                    return String.format(__("Wrong frequency!\nFrequency should be from %1$f to %2$f"),
                            (double) _info.minFrequency, (double) _info.maxFrequency);
                }
                if (freq % 6250 != 0) {
                    return __("Wrong frequency!\nFrequency should be a multiply of 6250Hz!");
                }
            } else {
                // Without modem info, the accepted bands are 137–167 MHz and 406.1–470 MHz, both
                // inclusive. The message names the band on the same side of 400 MHz, so 300 MHz
                // reports the lower band and 480 MHz the upper one.
                if (!((freq >= 137000000 && freq <= 167000000)
                        || (freq >= 406100000 && freq <= 470000000))) {
                    if (freq > 400000000)
                        return String.format(__("Wrong frequency!\nFrequency should be from %1$f to %2$f"), 406.1e6, 470e6);
                    else
                        return String.format(__("Wrong frequency!\nFrequency should be from %1$f to %2$f"), 137e6, 167e6);
                }
            }
        }
        {
            final EditText editCallSign = findViewById(R.id.editCallSign);

            String callsign = editCallSign.getText().toString();
            // Only uppercase ASCII letters and digits are allowed. An empty call sign passes and
            // is stored as empty.
            for (char ch : callsign.toCharArray()) {
                if (!((ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))) {
                    return __("Wrong call sign (only numbers and capital chars are avaibale!)");
                }
            }
            _server._uhf.call_sign = callsign;
        }
        {
            Spinner spinnerOutputPower = findViewById(R.id.spinnerOutputPower);
            // Stored power is 15 plus the spinner position, in dBm; position 5 gives 20 dBm. A
            // position of -1 would give 14.
            int power = 15 + spinnerOutputPower.getSelectedItemPosition();

            _server._uhf.power = power;

            if (_info != null) {
                // For an internal radio, the shared `_info` object's limits are overwritten with
                // 15 to 30 dBm, or 34 on the model matched here. These limits then persist for
                // later saves.
                if (_server._rover_radio_connected_to ==
                        ServerSettings.ERadioConnectedTo.INTERNAL) {
                    _info.minDbm = 15;
                    _info.maxDbm = 30;
                    if (ReceiverModel.getInstance().isTriumph3()) _info.maxDbm = 34;
                }
                if (power < _info.minDbm || power > _info.maxDbm) {
                    return String.format(__("Wrong power!\nPower should be from %1$fW(%2$fdBm) to %3$fW(%4$fdBm)!"),
                            Dbm2W.dbm2w(_info.minDbm), (double) _info.minDbm,
                            Dbm2W.dbm2w(_info.maxDbm), (double) _info.maxDbm);
                }
            }
            if (_info != null) {
                if (_server._uhf.power < _info.minDbm || _server._uhf.power > _info.maxDbm) {
                    return String.format(__("Wrong power!\nPower should be from %1$f to %2$f"),
                            Dbm2W.dbm2w(_info.minDbm), Dbm2W.dbm2w(_info.maxDbm));
                }
            }
        }

        // Protocol and per-protocol parameters are written only after frequency, call sign and
        // power have passed.
        saveProtocolControls();

        {
            String correction_type = getCorrectionType();
            // The correction type is accepted only if its rover conversion is non-empty and not
            // "cmd"; otherwise `_server._correction_type` keeps its old value.
            String base_req = RTKBaseParameters.convertToCorrectionForRover(correction_type);
            if (base_req.length() == 0 || base_req.equals("cmd")) {
                return __("Wrong correction type!");
            } else _server._correction_type = correction_type;
        }

        Spinner spinnerCorrectionPeriod = findViewById(R.id.spinnerCorrectionPeriod);
        _server._correction_period = RTKSetupActivity.getCorrectionPeriodFromSpinner(spinnerCorrectionPeriod);

        {
            // Rejects the configuration when the simplex correction rate exceeds the channel rate.
            // For non-simplex protocols, `updateRateInfo` always returns true.
            if (!updateRateInfo()) {
                return __("Channel rate is not enough for the corrections!");
            }
        }

        CSGUID refframe;
        {
            Spinner spinnerReferenceFrame = findViewById(R.id.spinnerReferenceFrame);

            // The WGS 84 GUID is the fallback when the spinner position falls outside the
            // reference-frame values array.
            refframe = new CSGUID("CSG_WGS_84");
            int selected = spinnerReferenceFrame.getSelectedItemPosition();

            String[] arrayRefFrame = getResources().getStringArray(R.array.reference_frame_values_array);
            if (selected >= 0 && selected < arrayRefFrame.length) {
                refframe = new CSGUID(arrayRefFrame[selected]);
            }

            _server._refframe = refframe;
            // These three RTCM3 flags are cleared on every save, whichever reference frame is
            // chosen.
            _server._rtcm3_datum_got = false;
            _server._rtcm3_grid_got = false;
            _server._rtcm3_geoid_got = false;

        }

        return "";
    }

    @Override
    public boolean updateRateInfo() {
        int protocol_pos = ((Spinner) findViewById(R.id.spinnerProtocol)).getSelectedItemPosition();
        if (protocol_pos != 0) {
            TextView textBaudRateInfo = findViewById(R.id.textBaudRateInfo);
            if (textBaudRateInfo != null) textBaudRateInfo.setVisibility(View.INVISIBLE);

            return true;
        }

        int corectionType;
        {
            Spinner mod_spinner = findViewById(R.id.spinnerModulationSimplex);
            Spinner spacing_spinner = findViewById(R.id.spinnerSpacingSimplex);
            CheckBox fec_checkbox = findViewById(R.id.checkFECSimplex);
            // A missing view counts as FEC off or a zero rate. With no modulation or spacing
            // spinner, the channel rate stays 0.0 and any positive correction rate fails.
            boolean fec_on = fec_checkbox != null && fec_checkbox.isChecked();

            double channel_rate = 0.0;
            if (mod_spinner != null && spacing_spinner != null) {
                channel_rate = RTKBaseParameters.computeChannelRate(
                        mod_spinner.getSelectedItemPosition(), spacing_spinner.getSelectedItemPosition(), fec_on);
            }

            Spinner spinnerCorrectionPeriod = findViewById(R.id.spinnerCorrectionPeriod);

            Spinner spinnerCorrectionType = findViewById(R.id.spinnerCorrectionType);
            double corr_rate = 0.0;
            if (spinnerCorrectionType != null && spinnerCorrectionPeriod != null) {
                corectionType = spinnerCorrectionType.getSelectedItemPosition();
                // With the short correction-type list, positions 1 and 2 become 10 and 12 before
                // the rate lookup, while position 0 is passed unchanged. With the extended list,
                // positions are passed as they are.
                if (!_isExtendedCorrectionType) {
                    if (corectionType == 1) corectionType = 10;
                    else if (corectionType == 2) corectionType = 12;
                }
                corr_rate = RTKBaseParameters.computeCorrectionRate(
                        corectionType, RTKSetupActivity.getCorrectionPeriodFromSpinner(spinnerCorrectionPeriod));
            }

            // Both rates are truncated for display, but the comparison uses the doubles. A
            // correction rate of 2400.7 against a channel of 2400.2 shows "2400" twice yet still
            // fails.
            String txt = __("Corr.Rate=") + (int) corr_rate + __("bps") + " "
                    + __("Channel Rate=") + (int) channel_rate + __("bps");
            int color = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
            boolean ok = true;
            // Equal rates pass; only a strictly larger correction rate turns the text red and
            // returns false.
            if (corr_rate > channel_rate) {
                ok = false;
                color = Color.RED;
                txt += '\n' + __("Channel Rate is not enough for the corrections!");
            }

            TextView textBaudRateInfo = findViewById(R.id.textBaudRateInfo);
            if (textBaudRateInfo != null) {
                textBaudRateInfo.setVisibility(View.VISIBLE);
                textBaudRateInfo.setText(txt);
                textBaudRateInfo.setTextColor(color);
            }
            return ok;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        stopUHFSpectrumScan();
    }

    /**
     * Can be called repeatedly: the timer is cancelled only if present, while the stop request and
     * listener removal are sent every time, even when no scan is running. It runs after a result,
     * on cancel and when the activity closes.
     */
    public void stopUHFSpectrumScan() {
        if (_updateProgressTimer != null) {
            _updateProgressTimer.cancel();
            _updateProgressTimer = null;
        }
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        receiverModel.stopUHFSpectrum(_modem);
        receiverModel.setUHFSpectrumListener(null);
        closeProgressDialog();
    }

    @Override
    public void closeActivity() {
        // The scan is stopped after the base class has closed, so the timer and listener do not
        // outlive the screen.
        super.closeActivity();
        stopUHFSpectrumScan();
    }


    public void closeProgressDialog() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    public void setProgressText(String text) {
        if (_progressDialog != null) _progressDialog.setMessage(text);
    }

    /**
     * Creates the dialog only when none exists and the activity is not finishing, so a second
     * click cannot stack dialogs. Back and outside touches are disabled, which leaves the Cancel
     * button as the way out; that button calls `onCancel` itself and then dismisses.
     */
    public void showProgressDialog() {
        if (_progressDialog == null && !isFinishing()) {

            _progressDialog = new ProgressDialog(this);

            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setOnCancelListener(this);
            _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onCancel(dialog);
                    dialog.dismiss();
                }
            });

            _progressDialog.setTitle(__("Starting..."));
            _progressDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_configure_uhf2);

        // The default modem is 'b'. A non-empty "Modem" extra overrides it with its first
        // character, which is how the spectrum screen's caller and this screen exchange the modem.
        _modem = 'b';
        if (getIntent().hasExtra("Modem")) {
            String s_modem = getIntent().getStringExtra("Modem");
            if (s_modem != null) {
                if (s_modem.length() > 0) {
                    _modem = s_modem.charAt(0);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Spinner spinnerConnectedTo = findViewById(R.id.spinnerConnectedTo);

        RTKSetupActivity.updateConnectedToSpinner(spinnerConnectedTo, this);

        spinnerConnectedTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner sconnTo = findViewById(R.id.spinnerConnectedTo);
                // Position 2 is the internal radio here too, matching `saveConnectedTo`, and it
                // selects the internal power list.
                boolean isInternal = (sconnTo.getSelectedItemPosition() == 2);
                setPowerList(isInternal);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setPowerList(false);
            }
        });

        CorrectionSources correctionSources = CorrectionSources.getInstance(_isRover);

        if (_server == null) {
            _server = new ServerSettings(correctionSources.generateConfigurationName("My UHF Radio"));
        }

        // A new UHF parameter object also sets the protocol to UHF, so a fresh configuration is
        // saved as UHF even before `saveModemSettings` sets it again.
        if (_server._uhf == null) {
            _server._uhf = new UHFModemParameters();
            _server._protocol = ServerSettings.EProtocol.PROTOCOL_UHF;
        }

        if (_server._name == null) {
            _server._name = correctionSources.generateConfigurationName("My UHF Radio");
        }

        if (!_shouldRestoreControlsFromValues) {
            final EditText editConfigurationName = (EditText) findViewById(R.id.editConfigurationName);
            setTextForEditText(editConfigurationName, _server._name);
            setModemSettingsToControls();
        } else {
            restoreControlsFromValue();
        }
        _shouldRestoreControlsFromValues = false;

        // Refreshed last so the rate line matches the controls just loaded or restored.
        updateRateInfo();
    }

    @Override
    public void setModemSettingsToControls() {
        updateModemInfoSettings();

        Spinner spinnerProtocol = findViewById(R.id.spinnerProtocol);
        spinnerProtocol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Order matters: `saveProtocolControls` first turns the new spinner position into
                // a protocol string, and `updateProtocolControls` then reads that string to pick
                // the panel. Reversing them would show the previous protocol's rows.
                saveProtocolControls();
                updateProtocolControls();
                updateRateInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                saveProtocolControls();
                updateProtocolControls();
                updateRateInfo();
            }
        });

        updateModemSettings();

        setSpinnerCorrectionType(false);

        Spinner spinnerCorrectionPeriod = findViewById(R.id.spinnerCorrectionPeriod);
        RTKSetupActivity.updateCorrectionPeriodSpinner(spinnerCorrectionPeriod, _server._correction_period);
        spinnerCorrectionPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateRateInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateRateInfo();
            }
        });

        Spinner spinnerReferenceFrame = findViewById(R.id.spinnerReferenceFrame);
        CSGUID refframe = (_server._refframe != null) ? _server._refframe : new CSGUID("");
        int refframe_i = 0;

        String[] arrayRefFrame = getResources().getStringArray(R.array.reference_frame_values_array);
        // The stored frame's GUID is matched against the values array. With no match, position 0
        // is selected.
        for (int i = 0; i < arrayRefFrame.length; ++i) {
            if (refframe.guid.equals(arrayRefFrame[i])) {
                refframe_i = i;
                break;
            }
        }

        spinnerReferenceFrame.setSelection(refframe_i);
        refFrameChanged();


        Button buttonMore = findViewById(R.id.buttonMore);

        String txtMore = __("Period") + ":" + _server._correction_period + " " + __("Hz") + '\n' +
                __("Ref.Frame") + ":" + _server._refframe;

        // For an RTCM3 frame, the summary shows "read from receiver" when the stored coordinate
        // system is null or is itself RTCM3, and otherwise shows that coordinate system.
        if (_server._refframe.isRTCM3()) {
            txtMore += " (" + __("CS") + ":" +
                    (_server._rtcm3cs.isNull() || _server._rtcm3cs.isRTCM3() ? __("read from receiver") : _server._rtcm3cs) +
                    ")";
        }

        buttonMore.setText(txtMore);
    }

    @Override
    public void readModemSettingsFromReceiverInBackground() {
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        _server._uhf = receiverModel.getUHFModemParameters(_modem);
        receiverModel.getUHFInfo(_server._uhf, _modem);
        {
            ServerSettings.ERadioConnectedTo rd = _server._rover_radio_connected_to;
            // The port is "dev/blt/b" for Bluetooth and "dev/ser/b" for serial; any other
            // connection uses the receiver's UHF port name.
            String input_mode, modem_on = (rd == ServerSettings.ERadioConnectedTo.BLUETOOTH_B) ? "dev/blt/b" :
                    ((rd == ServerSettings.ERadioConnectedTo.SERIAL_B) ? "dev/ser/b" : receiverModel.UHF());
            input_mode = receiverModel.getPortInputMode(modem_on);

            // The input mode is turned into a list position and back into a correction string, so
            // only modes that `RTKBaseParameters` knows give a meaningful type.
            _server._correction_type = RTKBaseParameters.getCorrectionString(RTKBaseParameters.getCorrectionPosition(input_mode));
        }
        _info = receiverModel.getUHFModemInfo(_modem);
    }

    @Override
    public void uhfSpectrumArrived(final ReceiverMessage_ms ms) {

        final double dbm = ms.pwr / 10.0;

        if (dbm == 0) return;

        if (_uhfSpectrumHandler != null) {
            _uhfSpectrumHandler.post(new Runnable() {
                @Override
                public void run() {
                    String txt = getString(R.string.button_check_frequency);

                    String empty = getString(R.string.frequency_empty);
                    String in_use = getString(R.string.frequency_in_use);
                    String overload = getString(R.string.frequency_overload);

                    // The cast truncates toward zero, so -95.7 becomes -95.
                    int irssi = (int) (dbm);

                    // Below -110 the frequency is reported empty, from -110 up to -81 in use, and
                    // from -80 upward overload. For example, RSSI -95 shows the in-use text
                    // followed by "(RSSI=-95)".
                    txt += "\n" + ((irssi < -110) ? empty : ((irssi < -80) ? in_use : overload)) +
                            "(RSSI=" + irssi + ")";

                    Button buttonCheckFrequency = findViewById(R.id.buttonCheckFrequency);
                    buttonCheckFrequency.setText(txt);
                    // Stopping here cancels the poll timer, tells the receiver to end the
                    // spectrum, removes this listener and closes the dialog.
                    stopUHFSpectrumScan();

                }
            });
        }
    }
}
