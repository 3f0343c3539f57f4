/*
 * Runs a UHF radio spectrum scan over one 10 MHz band chosen from a spinner and draws the results.
 * Start sets the band on the DrawUHFSpectrum view, shows a progress dialog, starts a one-second
 * timer and asks the receiver model to scan. The model delivers ms messages to uhfSpectrumArrived,
 * which feeds the view, closes the dialog and stops the scan once the band end is reached. The
 * timer's existence marks a running scan; stopUHFSpectrumScan cancels it, unregisters the listener
 * and stops the modem. Until the first message arrives, each tick shows the modem state in the
 * dialog.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.UHFSpectrumListener;
import com.eldenia.communication.receivermessages.ReceiverMessage_ms;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class UHFSpectrumActivity extends JavadActivity implements
                                                       UHFSpectrumListener, DialogInterface.OnCancelListener {
  
  /**
   * 25 steps of 400000 Hz give 10,000,000 Hz, the same span used as the scan end in
   * startUHFSpectrumScan and uhfSpectrumArrived.
   */
  public final int _freqCount = 25;
  public final int _stepFreq = 400000;
  /**
   * Start frequency of the selected band, set by setSpectrumSettings.
   */
  public int _freq0;

  public String[] _uhfBandNames;
  public int[] _uhfBand0;

  public ProgressDialog _progressDialog;

  public Handler _updateGraphHandler;
  public Timer _updateGraphTimer;
  /**
   * Cleared on each start and set by the first spectrum message. While it is false, every timer
   * tick polls the modem state instead of relying on data.
   */
  public boolean _messageMsArrived = false;
  
  public String _modem;
  
  /**
   * The modem letter is the first character of _modem, or 'c' when that is null or empty. An "err"
   * mode adds the modem error text on a second line of the progress message.
   */
  public void askModemState() {
    char modem = 'c';
    if (_modem != null && _modem.length() > 0) modem = _modem.charAt(0);
    ReceiverModel rcvm = ReceiverModel.getInstance();
    String mode = rcvm.getModemCurMode(modem);
    String state = rcvm.getModemState(modem);
    String text = String.format(__("Modem mode %1$s (%2$s)"), mode, state);
    if (mode.equals("err")) {
      String merr = rcvm.getModemError(modem);
      text += "\n" + String.format(__("UHF radio error! (%s)"), merr);
    }
    setProgressText(text);
  }

  @Override
  public void closeActivity() {
    // Stops any running scan so the modem and listener are released when the activity closes.
    stopUHFSpectrumScan();
  }

  public void closeProgressDialog() {
    if (_progressDialog != null) {
      _progressDialog.dismiss();
      _progressDialog = null;
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    stopUHFSpectrumScan();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_uhf_spectrum);
    
    ReceiverModel.getInstance();
    Intent intent = getIntent();

    // Defaults to modem "c". If the extra holds null, the later null checks still fall back to
    // 'c'.
    _modem = "c";
    if (intent.hasExtra("Modem")) {
      _modem = intent.getStringExtra("Modem");
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    ReceiverModel.getInstance().disableMessagesForStatusBar();

    // Parallel arrays: the spinner position indexes both, so position 2 shows "430 - 440 Mhz" and
    // starts at 430000000.
    _uhfBandNames = new String[] {"410 - 420 Mhz", "420 - 430 Mhz",
        "430 - 440 Mhz", "440 - 450 Mhz", "450 - 460 Mhz", "460 - 470 Mhz",};
    _uhfBand0 = new int[] {410000000, 420000000, 430000000, 440000000,
        450000000, 460000000,};

    Spinner spinner = (Spinner) findViewById(R.id.spinnerS);
    ArrayList<String> bas = new ArrayList<String>(Arrays.asList(_uhfBandNames));
    setSpinnerAdapter(spinner, bas);
    spinner.setSelection(0);

    findViewById(R.id.buttonStart).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (setSpectrumSettings()) {
          startUpdateSpectrumGraphTimer();
          ((Button) findViewById(R.id.buttonStart))
              .setText(R.string.button_stop_spectrum);
        }
      }
    });

    findViewById(R.id.buttonRefresh).setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            ((DrawUHFSpectrum) findViewById(R.id.drawSpectrum)).invalidate();

          }
        });

  }

  public void setProgressText(String txt) {
    if (_progressDialog != null)
      _progressDialog.setMessage(txt);
  }

  /**
   * getSelectedItemPosition returns -1 when nothing is selected, so the range check covers that
   * case as well as a missing band array.
   */
  public boolean setSpectrumSettings() {

    Spinner spinner = (Spinner) findViewById(R.id.spinnerS);
    int uhfBandNum = spinner.getSelectedItemPosition();
    if (uhfBandNum >= 0 && _uhfBand0 != null && uhfBandNum < _uhfBand0.length) {
      _freq0 = _uhfBand0[uhfBandNum];
      ((DrawUHFSpectrum) findViewById(R.id.drawSpectrum)).setFreqs(_freq0,
          _stepFreq, _freqCount);
      return true;
    }
    showToastLong(__("Can't start spectrum!"));
    return false;
  }

  public void showProgressDialog() {
    // The dialog ignores back and outside touches; only its Cancel button ends it, through
    // onCancel, which stops the scan. A new dialog is not created while one exists or while the
    // activity is finishing.
    if (_progressDialog == null && !isFinishing()) {
      _progressDialog = new ProgressDialog(this);
      _progressDialog.setCancelable(false);
      _progressDialog.setCanceledOnTouchOutside(false);
      _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      _progressDialog.setOnCancelListener(this);
      _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"),
          new DialogInterface.OnClickListener() {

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

  public boolean startUHFSpectrumScan() {
    ReceiverModel rcvm = ReceiverModel.getInstance();
    // The listener is registered before the scan starts so the first ms messages reach this
    // activity. Example: band 410000000 scans to 420000000 in 400000 Hz steps.
    rcvm.setUHFSpectrumListener(this);
    char modem = 'c';
    if (_modem != null && _modem.length() > 0) modem = _modem.charAt(0);
    return rcvm.startUHFSpectrumScan(modem, _freq0, _freq0 + 10000000,
                                     _stepFreq);
  }

  public void startUpdateSpectrumGraphTimer() {
    
    _messageMsArrived = false;
    
    showProgressDialog();

    // start graph updating
    if (_updateGraphHandler == null)
      _updateGraphHandler = new Handler();

    // An existing timer means a scan is already running, so no second task or scan is started.
    if (_updateGraphTimer == null) {

      TimerTask updateGraphTask = new TimerTask() {

        @Override
        public void run() {
          // The TimerTask runs off the UI thread; work is posted to the handler, which was created
          // on the thread that called this method.
          Handler handler = _updateGraphHandler;
          if (handler != null)
            handler.post(new Runnable() {

              @Override
              public void run() {
                // ask modem state if no ms messages arrived
                if (!_messageMsArrived) {
                  askModemState();
                }
                
                updateSpectrumGraph();
              }
            });
        }
      };

      _updateGraphTimer = new Timer();
      // The first tick runs immediately, then one per 1000 ms.
      _updateGraphTimer.schedule(updateGraphTask, 0, 1000);

      if (!startUHFSpectrumScan()) {
        showToastLong(__("Can't start spectrum scan!"));
        // Stopping tears down the timer just created, resets the button and closes the dialog.
        stopUHFSpectrumScan();
      }
      
      // draw now
      updateSpectrumGraph();
    }
  }

  public void stopUHFSpectrumScan() {

    // Everything is gated on the timer, so a second call (cancel, close, end of band) does
    // nothing.
    if (_updateGraphTimer != null) {

      _updateGraphTimer.cancel();

      _updateGraphTimer = null;

      ((Button) findViewById(R.id.buttonStart)).setText(R.string.button_start_spectrum);

      char modem = 'c';
      if (_modem != null && _modem.length() > 0) 
        modem = _modem.charAt(0);

      ReceiverModel rcvm = ReceiverModel.getInstance();
      rcvm.setUHFSpectrumListener(null);
      rcvm.stopUHFSpectrum(modem);
      closeProgressDialog();
    }
  }

  @Override
  public void uhfSpectrumArrived(ReceiverMessage_ms mms) {
    
    _messageMsArrived = true;

    // The first message closes the progress dialog, posted to the handler and only while a scan is
    // running.
    if (_progressDialog != null && _updateGraphTimer != null) {
      Handler handler = _updateGraphHandler;
      if (handler != null) {
        handler.post(new Runnable() {

          @Override
          public void run() {
            closeProgressDialog();
          }
        });
      }
    }

    ((DrawUHFSpectrum) findViewById(R.id.drawSpectrum)).addUHFSpectrum(mms);
    
    // The scan is complete when a message's frequency reaches the band end. Example: with _freq0
    // 410000000, stop is posted at frq ≥ 420000000.
    if (mms.frq >= _freq0 + 10000000) {
      if (_updateGraphTimer != null) {
        Handler handler = _updateGraphHandler;
        if (handler != null) {
          handler.post(new Runnable() {

            @Override
            public void run() {
              stopUHFSpectrumScan();
            }
          });
        }
      }
    }
  }

  /**
   * Redraws the view so data added by uhfSpectrumArrived becomes visible.
   */
  public void updateSpectrumGraph() {
    ((DrawUHFSpectrum) findViewById(R.id.drawSpectrum)).invalidate();
  }

}
