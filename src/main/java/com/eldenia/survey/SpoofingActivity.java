/*
 * Shows a satellite table with two peaks per satellite, from the model's getSC data. Each row
 * holds the two peaks' SNR above noise, range and Doppler, their differences, and the noise level.
 * On resume it enables SC in the model and starts a 3000 ms Timer. The Timer's background task
 * sends message 1 to a Handler, and the Handler runs updateTable on its own thread. The table is
 * rebuilt only when the satellite count changes; otherwise the existing rows are rewritten in
 * place. closeActivity raises the cancel flag, cancels the timer, drops the handler and disables
 * SC.
 */
package com.eldenia.survey;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.secsPeaks;
import com.eldenia.utils.JavadActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SpoofingActivity extends JavadActivity {
    @Override
    public void closeActivity() {
        // The flag is raised first so that a tick already under way cancels its task instead of
        // sending another message.
        _timer_canceled = true;
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        _update_table_handler = null;
        ReceiverModel model = ReceiverModel.getInstance();
        if (model != null) {
            model.disableSC();
        }
    }

    public int imageResourceForSatellite(secsPeaks sat) {
        // system 0 is GPS, anything else is shown as GLONASS
        return sat.system == 0 ? R.drawable.sat_gps : R.drawable.sat_glns;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_spoofing);
    }

    @Override
    public void onResume() {
        super.onResume();
        ReceiverModel model = ReceiverModel.getInstance();
        model.disableMessagesForStatusBar();
        model.enableSC();
        _mask = model.getElevationMask();
        // The no-argument Handler binds to the thread running onResume, so table updates run there
        // rather than on the Timer thread; only message code 1 is acted on.
        _update_table_handler =  new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    updateTable();
                }
            }
        };
        // Cleared again because an earlier closeActivity may have left it set.
        _timer_canceled = false;
        TimerTask doAsyncTask = new TimerTask() {
            @Override
            public void run() {
                if (!_timer_canceled) {
                    Message m = Message.obtain(_update_table_handler, 1);
                    m.sendToTarget();
                }
                else {
                    cancel();
                }
            }
        };
        _timer = new Timer();
        // The first tick fires immediately and then every 3000 ms; the direct call fills the table
        // without waiting for the Handler.
        _timer.schedule(doAsyncTask, 0, 3000); //execute in every 3000 ms
        updateTable();
    }

    /**
     * A peak counts as present when its count is above 1. The satellite label is bold when either
     * peak is present and blue when both are. Each peak's three columns are bold only when that
     * peak is present. Every view lookup is null-checked, so a row layout without some column
     * still works.
     */
    public void updateRowWithSat(TableRow addTR, secsPeaks sat) {
        ImageView imageView = (ImageView) addTR.findViewById(R.id.sat_image);
        if (imageView != null) {
            int image_resource = imageResourceForSatellite(sat);
            imageView.setImageResource(image_resource);
        }
        boolean peak0_exists = sat.peak1.count > 1;
        boolean peak1_exists = sat.peak2.count > 1;
        boolean has_multipath = peak0_exists && peak1_exists;

        Typeface typefaceNormal = Typeface.defaultFromStyle(Typeface.NORMAL);
        Typeface typefaceBold = Typeface.defaultFromStyle(Typeface.BOLD);
        TextView textView = (TextView) addTR.findViewById(R.id.sat_textNumber);
        if (textView != null) {
            String systemText;
            int systemNumber;
            if (sat.system == 0) {
                systemText = "GPS";
                systemNumber = sat.prn;
            }
            else {
                systemText = "GLN";
                // GLONASS labels subtract 8 from the PRN, e.g. prn 10 shows as GLN2.
                systemNumber = sat.prn - 8;
            }
            textView.setText(systemText + systemNumber);
            textView.setTypeface(peak0_exists || peak1_exists ? typefaceBold : typefaceNormal);
            textView.setTextColor(has_multipath? Color.BLUE : Color.BLACK);
        }
        textView = (TextView) addTR.findViewById(R.id.sat_textSNR1);
        if (textView != null) {
            // SNR is shown relative to noise, e.g. a peak SNR of 45 with a noise level of 12 shows
            // "33".
            textView.setText(String.format(Locale.US, "%d", sat.peak1.snr - sat.nioselevel));
            textView.setTypeface(peak0_exists ? typefaceBold : typefaceNormal);
        }
        textView = (TextView) addTR.findViewById(R.id.sat_textRange1);
        if (textView != null) {
            // Range is multiplied by 10 and divided by 1000.0, so a raw 1234 shows as 12.34.
            textView.setText(String.format(Locale.US, "%.2f", sat.peak1.range * 10 / 1000.0));
            textView.setTypeface(peak0_exists ? typefaceBold : typefaceNormal);
        }
        textView = (TextView) addTR.findViewById(R.id.sat_textDoppl1);
        if (textView != null) {
            textView.setText(String.format(Locale.US, "%d", sat.peak1.doppler));
            textView.setTypeface(peak0_exists ? typefaceBold : typefaceNormal);
        }
        textView = (TextView) addTR.findViewById(R.id.sat_textSNR2);
        if (textView != null) {
            textView.setText(String.format(Locale.US, "%d", sat.peak2.snr - sat.nioselevel));
            textView.setTypeface(peak1_exists ? typefaceBold : typefaceNormal);
        }
        textView = (TextView) addTR.findViewById(R.id.sat_textRange2);
        if (textView != null) {
            textView.setText(String.format(Locale.US, "%.2f", sat.peak2.range * 10 / 1000.0));
            textView.setTypeface(peak1_exists ? typefaceBold : typefaceNormal);
        }
        textView = (TextView) addTR.findViewById(R.id.sat_textDoppl2);
        if (textView != null) {
            textView.setText(String.format(Locale.US, "%d", sat.peak2.doppler));
            textView.setTypeface(peak1_exists ? typefaceBold : typefaceNormal);
        }
        textView = (TextView) addTR.findViewById(R.id.sat_textdRange);
        if (textView != null) {
            // Difference of the two scaled ranges, peak1 minus peak2, e.g. raw 1234 and 1000 give
            // 2.34.
            textView.setText(String.format(Locale.US, "%.2f", sat.peak1.range * 10 / 1000.0 - sat.peak2.range * 10 / 1000.0));
        }
        textView = (TextView) addTR.findViewById(R.id.sat_textdDoppl);
        if (textView != null) {
            textView.setText(String.format(Locale.US, "%d", sat.peak1.doppler - sat.peak2.doppler));
        }
        textView = (TextView) addTR.findViewById(R.id.sat_textN);
        if (textView != null) {
            textView.setText(String.format(Locale.US, "%d", sat.nioselevel));
        }
    }

    /**
     * Does nothing when the model has no data or the table view is missing. The child count minus
     * the header gives the number of satellite rows. An empty table gives -1, which never matches,
     * so the first call always builds the table. A count mismatch inflates a themed header plus
     * one themed row per satellite.
     */
    public void updateTable() {
        ReceiverModel model = ReceiverModel.getInstance();
        secsPeaks[] satellites = model.getSC();
        if (satellites == null) {
            return;
        }
        TableLayout tableLayout = (TableLayout) findViewById(R.id.tableSatellites);
        if (tableLayout == null) {
            return;
        }
        int existing_rows_count = tableLayout.getChildCount() - 1; // without header row
        if (satellites.length != existing_rows_count) {
            // The header is removed along with the rows, so it is re-inflated before any satellite
            // rows are added.
            tableLayout.removeAllViews();
            boolean is_black_theme = isBlackTheme();
            LayoutInflater inflater = LayoutInflater.from(this);
            int header_row_id = is_black_theme ? R.layout.spoofing_row_header_dark : R.layout.spoofing_row_header;
            TableRow row0 = (TableRow) inflater.inflate(header_row_id, null, false);
            tableLayout.addView(row0);
            for (int i = 0; i < satellites.length; ++i) {
                secsPeaks sat = satellites[i];
                int sat_row_id = is_black_theme ? R.layout.spoofing_row_dark : R.layout.spoofing_row;
                TableRow addTR = (TableRow) inflater.inflate(sat_row_id, null, false);
                updateRowWithSat(addTR, sat);
                tableLayout.addView(addTR);
            }
        }
        else {
            // Row i is matched to satellite i-1 by position. If satellites reorder while their
            // count stays the same, every field of each row, including image and label, is
            // rewritten for its new satellite.
            for (int row_index = 1; row_index < tableLayout.getChildCount(); ++row_index) {
                TableRow satTableRow = (TableRow) tableLayout.getChildAt(row_index);
                secsPeaks sat = satellites[row_index - 1];
                updateRowWithSat(satTableRow, sat);
            }
        }
    }

    public int _mask = -1;

    public Timer _timer;
    /**
     * Read by the timer task on every tick and written by onResume and closeActivity.
     */
    public boolean _timer_canceled;

    public Handler _update_table_handler;
}
