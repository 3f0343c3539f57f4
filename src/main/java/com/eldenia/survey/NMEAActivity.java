/*
 * A screen where the user picks a receiver port, a set of NMEA message types and an output period,
 * then enables or disables those messages through the ReceiverModel singleton. onResume fills the
 * port spinner and attaches one click handler to each button. Each click reads the widgets at that
 * moment through getSelectedNMEAParameters, sends a single command and reports success or failure
 * in a long toast. Disabling uses the same port and message selection as enabling but sends no
 * period.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class NMEAActivity extends JavadActivity {
    /**
     * Spinner positions index straight into this array, so its order must match the adapter that
     * onResume builds from it.
     */
    public String[] _ports = new String[]{"dev/blt/a", "dev/blt/b", "dev/usb/a", "dev/ser/a", "dev/ser/b", "dev/ser/c", "dev/ser/d", "dev/tcp/a", "dev/tcp/b", "dev/tcp/c", "dev/tcp/d", "dev/tcp/e", "dev/tcpo/a", "dev/tcpo/b", "dev/tcpo/c", "dev/tcpo/d", "dev/tcpo/e"};

    /**
     * Snapshot of the form for one command: a comma-separated list of message types, a port taken
     * from _ports or left empty, and the selected period value.
     */
    public class NMEAParameters {
        public double period;
        public String port;
        public String messages;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_nmea);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume from a fresh ArrayList copy of the port array.
        setSpinnerAdapter((Spinner) findViewById(R.id.spinnerPort), new ArrayList<>(Arrays.asList(this._ports)));
        ((Button) findViewById(R.id.buttonEnable)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt;
                // The values are read when the button is clicked, not when the screen opens, so
                // the command always matches what the form shows now.
                NMEAParameters nmea_param = NMEAActivity.this.getSelectedNMEAParameters();
                if (ReceiverModel.getInstance().enableNMEAMessages(nmea_param.port, nmea_param.messages, nmea_param.period)) {
                    txt = "NMEA messages are enabled";
                } else {
                    txt = "Failed to enable NMEA messages";
                }
                NMEAActivity.this.showToastLong(NMEAActivity.this.__(txt));
            }
        });
        ((Button) findViewById(R.id.buttonDisable)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt;
                NMEAParameters nmea_param = NMEAActivity.this.getSelectedNMEAParameters();
                // Disable passes only the port and the messages; the period spinner is ignored
                // here.
                if (ReceiverModel.getInstance().disableNMEAMessages(nmea_param.port, nmea_param.messages)) {
                    txt = "NMEA messages is disabled";
                } else {
                    txt = "Failed to disable NMEA messages";
                }
                NMEAActivity.this.showToastLong(NMEAActivity.this.__(txt));
            }
        });
    }

    @Override
    public void closeActivity() {
    }

    /**
     * Builds the message list in the fixed order GGA, GSA, GST, GSV, VTG, ZDA, whatever order the
     * boxes were checked in. For example, with GSA and VTG checked the result is "GSA,VTG", and
     * with nothing checked it is an empty string.
     */
    public NMEAParameters getSelectedNMEAParameters() {
        NMEAParameters nmea_param = new NMEAParameters();
        String messages = "";
        CheckBox checkBoxGGA = (CheckBox) findViewById(R.id.checkBoxGGA);
        CheckBox checkBoxGSA = (CheckBox) findViewById(R.id.checkBoxGSA);
        CheckBox checkBoxGST = (CheckBox) findViewById(R.id.checkBoxGST);
        CheckBox checkBoxGSV = (CheckBox) findViewById(R.id.checkBoxGSV);
        CheckBox checkBoxVTG = (CheckBox) findViewById(R.id.checkBoxVTG);
        CheckBox checkBoxZDA = (CheckBox) findViewById(R.id.checkBoxZDA);
        if (checkBoxGGA.isChecked()) {
            messages = messages + "GGA";
        }
        if (checkBoxGSA.isChecked()) {
            // A comma is added only when a type already precedes this one, so the list never
            // starts with a separator.
            if (!messages.isEmpty()) {
                messages = messages + ",";
            }
            messages = messages + "GSA";
        }
        if (checkBoxGST.isChecked()) {
            if (!messages.isEmpty()) {
                messages = messages + ",";
            }
            messages = messages + "GST";
        }
        if (checkBoxGSV.isChecked()) {
            if (!messages.isEmpty()) {
                messages = messages + ",";
            }
            messages = messages + "GSV";
        }
        if (checkBoxVTG.isChecked()) {
            if (!messages.isEmpty()) {
                messages = messages + ",";
            }
            messages = messages + "VTG";
        }
        if (checkBoxZDA.isChecked()) {
            if (!messages.isEmpty()) {
                messages = messages + ",";
            }
            messages = messages + "ZDA";
        }
        Spinner spinnerPort = (Spinner) findViewById(R.id.spinnerPort);
        String port = "";
        // getSelectedItemPosition returns -1 when nothing is selected, and a negative position
        // leaves the port as an empty string.
        int sPort = spinnerPort.getSelectedItemPosition();
        if (sPort >= 0 && sPort <= this._ports.length) {
            port = this._ports[sPort];
        }
        double nmea_period = 1.0d;
        // Positions 0 to 4 map to 1.0, 0.5, 0.2, 5.0 and 10.0, so position 2 gives 0.2. Any other
        // position, including -1, keeps the default of 1.0.
        switch (((Spinner) findViewById(R.id.spinnerPeriod)).getSelectedItemPosition()) {
            case 0:
                nmea_period = 1.0d;
                break;
            case 1:
                nmea_period = 0.5d;
                break;
            case 2:
                nmea_period = 0.2d;
                break;
            case 3:
                nmea_period = 5.0d;
                break;
            case 4:
                nmea_period = 10.0d;
                break;
        }
        nmea_param.port = port;
        nmea_param.period = nmea_period;
        nmea_param.messages = messages;
        return nmea_param;
    }
}
