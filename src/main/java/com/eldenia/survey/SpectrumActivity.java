/*
 * Shows a live receiver spectrum chart and lets the user choose which spectrum output the receiver
 * produces. On resume it registers itself as the model's spectrum listener. It loads per-output
 * flags, names, start frequencies and steps from the model, and preselects the first output
 * flagged "yes". Start sends the chosen output as a yes/no array together with a spectrum request,
 * then runs a 500 ms Timer whose task posts chart redraws through a Handler. Incoming spectra go
 * to the DrawSpectrum view, which can report that redrawing should stop. closeActivity cancels
 * both timers and detaches the listener.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.SpectrumListener;
import com.eldenia.communication.receivermessages.ReceiverMessage_Sp3;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class SpectrumActivity extends JavadActivity implements SpectrumListener {
    @Override
    public void closeActivity() {
        // Tears down in this order: table timer, then the listener registration (set to null),
        // then the graph timer; the model null check lets closing work even without a model
        // instance.
        _timer_canceled = true;
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        ReceiverModel model = ReceiverModel.getInstance();
        if (model != null) {
            model.setSpectrumListener(null);
        }
        _update_table_handler = null;
        // Without this cancel the 500 ms task would keep posting redraws for a view that is going
        // away.
        if (_updateGraphTimer != null) {
            _updateGraphTimer.cancel();
            _updateGraphTimer = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_spectrum);
    }

    @Override
    public void onResume() {
        super.onResume();
        ReceiverModel model = ReceiverModel.getInstance();
        model.disableMessagesForStatusBar();
        // Registered on every resume, because closeActivity clears the listener.
        model.setSpectrumListener(this);
        // The outs, names, freq0 and step arrays are read as parallel arrays: index i in each
        // describes the spinner entry at position i.
        _spectrumOuts = model.getSpectrumOuts();
        String[] spectrumNames = model.getSpectrumNames();
        _spectrumFrq0 = model.getSpectrumFreq0();
        _spectrumStep = model.getSpectrumSteps();
        Spinner spinnerS = (Spinner) findViewById(R.id.spinnerS);
        if (spectrumNames != null && spectrumNames.length > 0) {
            ArrayList<String> freqs = new ArrayList<>(Arrays.asList(spectrumNames));
            setSpinnerAdapter(spinnerS, freqs);
        }
        // Picks the first output whose flag is "yes", e.g. {"no","yes","yes"} gives 1; -1 means
        // none is flagged, and then no preselection is made.
        int n_spectrum_out = -1;
        if (_spectrumOuts != null && _spectrumOuts.length > 0) {
            for (int i = 0; i < _spectrumOuts.length; ++i) {
                if (_spectrumOuts != null && _spectrumOuts[i].equals("yes")) {
                    n_spectrum_out = i;
                    break;
                }
            }
        }
        // The selection listener is attached only when a flagged output exists and lies inside the
        // names list. Otherwise choosing another entry does not retune the chart until Start is
        // pressed.
        if (n_spectrum_out >= 0 && spectrumNames != null && n_spectrum_out < spectrumNames.length) {
            spinnerS.setSelection(n_spectrum_out);
            spinnerS.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Each frequency array is bounds-checked separately because it may be shorter
                    // than the names list.
                    if (arg2 >= 0 && _spectrumFrq0 != null && arg2 < _spectrumFrq0.length && _spectrumStep != null && arg2 < _spectrumStep.length) {
                        DrawSpectrum drawSpectrum = (DrawSpectrum) findViewById(R.id.drawSpectrum);
                        drawSpectrum.setFreqs(_spectrumFrq0[arg2], _spectrumStep[arg2]);
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });
        }
        findViewById(R.id.buttonStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer starts and the label changes only when both receiver commands succeed.
                // A repeated press sends the commands again, but it cannot create a second timer,
                // because startUpdateSpectrumGraphTimer creates one only while none exists.
                boolean need_start_timer = setSpectrumOut();
                if (need_start_timer) {
                    startUpdateSpectrumGraphTimer();
                    ((Button) findViewById(R.id.buttonStart)).setText(R.string.button_stop_spectrum);
                }
            }
        });
        findViewById(R.id.buttonRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only forces a redraw of the data the chart already has.
                DrawSpectrum drawSpectrum = (DrawSpectrum) findViewById(R.id.drawSpectrum);
                drawSpectrum.invalidate();
            }
        });
        findViewById(R.id.plusButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawSpectrum drawSpectrum = (DrawSpectrum) findViewById(R.id.drawSpectrum);
                // Zooms, redraws, then recomputes which zoom buttons are enabled, so reaching a
                // zoom limit disables the matching button.
                drawSpectrum.zoomIn();
                drawSpectrum.invalidate();
                updateZoomButtons();
            }
        });
        findViewById(R.id.minusButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawSpectrum drawSpectrum = (DrawSpectrum) findViewById(R.id.drawSpectrum);
                drawSpectrum.zoomOut();
                drawSpectrum.invalidate();
                updateZoomButtons();
            }
        });
        updateZoomButtons();
    }

    /**
     * Builds a yes/no array the length of _spectrumOuts with only the selected position set to
     * "yes", e.g. 3 outputs with selection 2 give {"no","no","yes"}. It sets the chart's start
     * frequency and step before sending. It returns true only when both the spectrum request and
     * the output update report success.
     */
    public boolean setSpectrumOut() {
        Spinner spinnerS = (Spinner) findViewById(R.id.spinnerS);
        int n_selected_spectrum_out = spinnerS.getSelectedItemPosition();
        // Spinner position -1 (nothing selected) or an empty output list returns false without
        // sending anything.
        if (n_selected_spectrum_out < 0 || _spectrumOuts == null || _spectrumOuts.length == 0) {
            return false;
        }
        String[] spectrum_outs = new String[_spectrumOuts.length];
        for (int i = 0; i < spectrum_outs.length; ++i) {
            spectrum_outs[i] = i == n_selected_spectrum_out ? "yes" : "no";
        }
        if (n_selected_spectrum_out >= 0 && _spectrumFrq0 != null && n_selected_spectrum_out < _spectrumFrq0.length && _spectrumStep != null && n_selected_spectrum_out < _spectrumStep.length) {
            DrawSpectrum drawSpectrum = (DrawSpectrum) findViewById(R.id.drawSpectrum);
            drawSpectrum.setFreqs(_spectrumFrq0[n_selected_spectrum_out], _spectrumStep[n_selected_spectrum_out]);
        }
        ReceiverModel model = ReceiverModel.getInstance();
        // Both commands are sent before either result is checked, so the output setting goes out
        // even when the request reports failure.
        boolean request_sended = model.requestSpectrum();
        boolean out_sended = model.setSpectrumOut(spectrum_outs);
        if (!out_sended || !request_sended) {
            showToastLong(__("Can't start spectrum!"));
            return false;
        }
        return true;
    }

    @Override
    public void spectrumArrived(ReceiverMessage_Sp3 spectr) {
        DrawSpectrum drawSpectrum = (DrawSpectrum) findViewById(R.id.drawSpectrum);
        boolean need_to_stop_timer = drawSpectrum.addSpectrum(spectr);
        if (need_to_stop_timer && _updateGraphTimer != null && _updateGraphHandler != null) {
            _updateGraphHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the Runnable because the timer may have been cleared
                    // between posting and running.
                    if (_updateGraphTimer != null) {
                        _updateGraphTimer.cancel();
                        _updateGraphTimer = null;
                        ((Button) findViewById(R.id.buttonStart)).setText(R.string.button_start_spectrum);
                    }
                }
            });
        }
    }

    /**
     * The Handler is created on the first start with the no-argument constructor, which binds it
     * to the calling thread's looper, here the UI thread of the click. Timer tasks run on the
     * Timer's own thread, so each tick posts updateSpectrumGraph to the handler instead of
     * touching the view directly.
     */
    public void startUpdateSpectrumGraphTimer() {
        if (_updateGraphHandler == null) {
            _updateGraphHandler = new Handler();
        }
        if (_updateGraphTimer == null) {
            TimerTask doAsyncTask = new TimerTask() {
                @Override
                public void run() {
                    if (_updateGraphHandler != null) {
                        _updateGraphHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateSpectrumGraph();
                            }
                        });
                    }
                }
            };
            _updateGraphTimer = new Timer();
            // A delay of 0 fires the first tick at once; the direct call below redraws even before
            // that tick runs.
            _updateGraphTimer.schedule(doAsyncTask, 0, 500); //execute in every 500 ms
            updateSpectrumGraph();
        }
    }

    public void updateSpectrumGraph() {
        DrawSpectrum drawSpectrum = (DrawSpectrum) findViewById(R.id.drawSpectrum);
        // invalidate only schedules a redraw; the drawing itself happens later in the view.
        drawSpectrum.invalidate();
    }

    /**
     * Asks the chart for its zoom limits and enables the plus and minus buttons to match.
     */
    public void updateZoomButtons() {
        DrawSpectrum drawSpectrum = (DrawSpectrum) findViewById(R.id.drawSpectrum);
        boolean can_zoom_in = drawSpectrum.canZoomIn();
        boolean can_zoom_out = drawSpectrum.canZoomOut();
        findViewById(R.id.plusButton).setEnabled(can_zoom_in);
        findViewById(R.id.minusButton).setEnabled(can_zoom_out);
    }

    /**
     * Non-null exactly while the periodic redraw runs; startUpdateSpectrumGraphTimer and
     * spectrumArrived both rely on null meaning stopped.
     */
    public Timer _updateGraphTimer;
    public Handler _updateGraphHandler;

    public String[] _spectrumOuts;
    public double[] _spectrumFrq0;
    public double[] _spectrumStep;

    public int _mask = -1;
    public Timer _timer;
    public boolean _timer_canceled;
    public Handler _update_table_handler;
}
