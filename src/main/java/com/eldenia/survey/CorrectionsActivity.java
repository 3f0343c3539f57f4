/*
 * Shows a two-column table describing where the receiver's differential corrections come from and
 * how that link is doing, refreshed from onResume until closeActivity. onResume starts a Timer
 * whose task runs off the main thread. While the source is UNKNOWN the task detects it (the app's
 * NTRIP client first, otherwise the receiver's base or rover source) and posts message 1; once the
 * source is known it gathers 'NAME:value' info strings and posts message 2. The main-thread
 * Handler answers message 1 with updateTableForCorrectionSource, which writes the labels, and
 * message 2 with updateTableForCorrectionSourceInfo, which fills the values through
 * getCorrectionInfo lookups and adds link, base and coordinate data. The two threads share
 * _correctionSource, _correctionInfo and _data_links under their lock objects.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.CorrectionSourceData;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.JPPPSat;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.communication.receivermessages.ReceiverMessage_DL;
import com.eldenia.cs.CS;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.ntripclient.Statistic;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An {@link android.app.Activity} showing the current correction source and its status.
 * <p/>
 * The information is refreshed every two seconds.
 */
public class CorrectionsActivity extends JavadActivity {

    /**
     * Current correction source.
     */
    public CorrectionSourceData _correctionSource = null;
    /**
     * Information strings about the current correction source.
     * Each string has the form 'NAME:value', e.g. 'MODEM_STATE:open'.
     */
    public String[] _correctionInfo = null;
    /**
     * Lock objects for the shared fields: the timer thread replaces _correctionSource and
     * _correctionInfo while holding these, and the main thread reads them while holding the same
     * objects.
     */
    public Object _correctionSourceMutex = "";
    public Object _correctionInfoMutex = new String("");

    /**
     * _data_links holds the link list fetched during the last value refresh; it is replaced and
     * read only while holding _dataLinkMutex.
     */
    public Object _dataLinkMutex = new String("");
    public ReceiverMessage_DL.DataLink[] _data_links;

    /**
     * closeActivity raises this flag before it cancels the Timer, so a run that starts in between
     * stops at its first check.
     */
    public boolean _timer_canceled;
    public Timer _timer;
    public StatusBarUpdater _status_bar_updater;
    /**
     * Created in onResume on the main thread and set to null by closeActivity; the timer task
     * posts through it, so a null value means no more table updates.
     */
    public Handler _update_table_handler;

    public boolean _isFirstTime = false; // set on resume, cleared by the first timer tick

    /**
     * Called when the Activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class receives this screen's layout resource; the table cells are looked up
        // from it by id on every refresh.
        super.onCreate(savedInstanceState, R.layout.activity_corrections2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu inflation is delegated to the base class with this screen's menu resource, which
        // supplies the RTK reset action.
        return super.onCreateOptionsMenu(menu, R.menu.corrections);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The reset action is consumed even when resetRTK returns false; the toast appears only
        // when it returns true.
        if (id == R.id.action_reset_rtk) {
            if (ReceiverModel.getInstance().resetRTK())
                Toast.makeText(this, __("RTK Reset"), Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     *	Called when the Activity resumed
     *
     */
    @Override
    public void onResume() {
        super.onResume();

        // The shared status bar updater is attached on each resume and detached in closeActivity,
        // so the two calls stay paired.
        _status_bar_updater = StatusBarUpdater.getInstance();
        _status_bar_updater.connectToActivity(this, null);

        /** To enable status bar messages on the first timer tick */
        _isFirstTime = true;

        // Each resume installs three new lock objects; new String always allocates a distinct
        // instance, so the three locks never coincide.
        _correctionSourceMutex = new String("");
        _correctionInfoMutex = new String("");
        _dataLinkMutex = new String("");

        // Every resume starts from a new CorrectionSourceData and an empty info array, so lookups
        // yield empty strings until the timer fills _correctionInfo.
        _correctionSource = new CorrectionSourceData();
        _correctionInfo = new String[0];

        // A Handler built without a Looper binds to the current thread's Looper; onResume runs on
        // the main thread, so handleMessage, and with it every TextView change, runs there and not
        // on the Timer thread.
        _update_table_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Code 1 follows source detection and rewrites the labels; code 2 follows an info
                // refresh and rewrites the values. Each tick posts at most one of them.
                if (msg.what == 1)
                    updateTableForCorrectionSource();
                if (msg.what == 2)
                    updateTableForCorrectionSourceInfo();
            }
        };

        // Cleared before the task is scheduled, so that its first run is not cancelled by a flag
        // left over from an earlier closeActivity.
        _timer_canceled = false;

        // schedule task for updating corrections information

        TimerTask status_task = new TimerTask() {
            @Override
            public void run() {
                if (_timer_canceled) {
                    cancel();
                    return;
                }
                Message m;
                SurveyModel surveyModel = SurveyModel.getInstance();
                ReceiverModel receiverModel = ReceiverModel.getInstance();

                // Only the first run after each resume makes these two model calls; clearing the
                // flag first keeps later ticks from repeating them.
                if (_isFirstTime) {
                    _isFirstTime = false;
                    receiverModel.enableMessagesForStatusBarWithPreviousMessages();
                    surveyModel.readRTKBaseParameters();
                }

                // Detection runs only while the source is UNKNOWN; once a run stores any other
                // source, later runs only refresh the info strings until the next resume. If the
                // receiver answers UNKNOWN, the next tick tries again.
                if (_correctionSource.source == CorrectionSourceData.CorrectionSource.UNKNOWN) {    // run only if we don't know correction source
                    // The app's own NTRIP client takes precedence: any status other than
                    // ENS_DISCONNECTED, including a connection in progress, makes it the source,
                    // and the receiver is not asked.
                    synchronized (_correctionSourceMutex) {
                        // NTRIP client is started: it is the correction source
                        if (surveyModel.getNtripStatus() != NtripClient.ENtripStatus.ENS_DISCONNECTED) {
                            _correctionSource = new CorrectionSourceData();
                            _correctionSource.source = CorrectionSourceData.CorrectionSource.NTRIP_CONTROLLER;

                            // Mapping: PROTOCOL_JPPP gives source JPPP with internetSource
                            // 'ntrip'; PROTOCOL_NTRIP gives NTRIP_CONTROLLER with 'ntrip'; any
                            // other protocol gives NTRIP_CONTROLLER with 'rcv'. The value refresh
                            // reads internetSource to choose between the NTRIP_ and RCV_ field
                            // names.
                            ServerSettings.EProtocol proto = surveyModel.getNtripProtocol();
                            if (proto == ServerSettings.EProtocol.PROTOCOL_JPPP)        // JPPP over NTRIP
                            {
                                _correctionSource.source = CorrectionSourceData.CorrectionSource.JPPP;        // JPPP
                                _correctionSource.internetSource = "ntrip";        // internetSource tells how the data is got - ntrip or rcv
                            } else        // ntrip internet
                                _correctionSource.internetSource = (proto == ServerSettings.EProtocol.PROTOCOL_NTRIP) ? "ntrip" : "rcv";
                        } else {
                            // Without the NTRIP client the receiver is asked for a base source
                            // first; that result is kept only when isBase is set, otherwise the
                            // rover source replaces it.
                            _correctionSource = receiverModel.getCorrectionSourceBase();    // get correction source base
                            if (!_correctionSource.isBase)    // not base, try to get rover
                                _correctionSource = receiverModel.getCorrectionSourceRover();    // get correction source rover
                        }
                    } // synchronized (_correctionSourceMutex)
                    // The handler is copied to a local because closeActivity may null the field
                    // from the main thread at any moment; a null copy ends the run without
                    // posting.
                    Handler handler = _update_table_handler;
                    if (handler == null) return;    // sanity
                    // Message 1 is sent after every detection attempt, even when the receiver
                    // reported UNKNOWN, so the labels are cleared and redrawn each time.
                    m = Message.obtain(handler, 1);        // update all table from correction source
                    if (m == null)        // sanity
                        return;
                } else        // source is correct, refresh information from it
                {
                    // The new array is built and assigned while holding the info lock. The main
                    // thread clones under the same lock, so it sees either the previous array or
                    // the finished one, never a partly filled one.
                    synchronized (_correctionInfoMutex) {
                        if (_correctionSource.source == CorrectionSourceData.CorrectionSource.NTRIP_CONTROLLER) {    // if ntrip
                            Statistic statistic = surveyModel.getNtripStatistic();
                            NtripClient.ENtripStatus ntrip_status = surveyModel.getNtripStatus();
                            String ntrip_error = surveyModel.getNtripError();
                            ServerSettings.EProtocol protocol = surveyModel.getNtripProtocol();
                            // For example, PROTOCOL_NTRIP gives 6 + 3 = 9 slots filled at indexes
                            // 0 to 8, PROTOCOL_RCV gives 6 + 2 = 8, and any other protocol gives
                            // 6. Every slot is assigned below, so none stays null.
                            int correction_max_length = 6; // status, error, sent, received, error count and reconnect count fields
                            if (protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP) correction_max_length += 3;  // for ntrip protocol add ADDR, PORT, MP fields
                            if (protocol == ServerSettings.EProtocol.PROTOCOL_RCV) correction_max_length += 2;  // for rcv protocol add ADDR, PORT fields
                            _correctionInfo = new String[correction_max_length];
                            // Any status other than ENS_CONNECTED or ENS_CONNECTION reads
                            // 'disconnected'. The text is translated here, so the value column
                            // shows it unchanged.
                            _correctionInfo[0] = "NTRIP_STATUS:" + __((ntrip_status == NtripClient.ENtripStatus.ENS_CONNECTED) ? "connected" : ((ntrip_status == NtripClient.ENtripStatus.ENS_CONNECTION) ? "connecting" : "disconnected"));
                            // With no error the slot holds an empty string, which
                            // getCorrectionInfo skips; the NTRIP_ERROR lookup then returns an
                            // empty string and the error label stays hidden.
                            _correctionInfo[1] = (ntrip_error != null && ntrip_error.length() > 0) ? "NTRIP_ERROR:" + ntrip_error : "";
                            // Without statistics the byte counters read '0', while the error and
                            // reconnect counters are left empty.
                            _correctionInfo[2] = "NTRIP_SENT:" + (statistic != null ? statistic.bytesSent : "0");
                            _correctionInfo[3] = "NTRIP_RECEIVED:" + (statistic != null ? statistic.bytesReceived : "0");
                            _correctionInfo[4] = "NTRIP_COUNT_ERROR:" + (statistic != null ? statistic.errorCount : "");
                            _correctionInfo[5] = "NTRIP_COUNT_RECONNECT:" + (statistic != null ? statistic.reconnectCount : "");
                            if (protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP) {
                                _correctionInfo[6] = "NTRIP_ADDR:" + surveyModel.getNtripServerAddress();
                                _correctionInfo[7] = "NTRIP_PORT:" + surveyModel.getNtripServerPort();
                                _correctionInfo[8] = "NTRIP_MP:" + surveyModel.getNtripServerMountPoint();
                            } else if (protocol == ServerSettings.EProtocol.PROTOCOL_RCV) {
                                _correctionInfo[6] = "RCV_ADDR:" + surveyModel.getNtripServerAddress();
                                _correctionInfo[7] = "RCV_PORT:" + surveyModel.getNtripServerPort();
                            }
                        } // if (_correctionSource.source == NTRIP_CONTROLLER)
                        else {
                            // For every other source the receiver model supplies the NAME:value
                            // strings; if it returns null, the value refresh treats the snapshot
                            // as having no entries.
                            _correctionInfo = receiverModel.getCorrectionInfo(_correctionSource);
                        }
                    } // synchronized (_correctionInfoMutex)
                    Handler handler = _update_table_handler;
                    if (handler == null) return;    // sanity
                    m = Message.obtain(handler, 2);        // update correction info table
                    if (m == null)        // sanity
                        return;
                }

                // sendToTarget queues the message on the handler's Looper, so the table changes
                // later on the main thread, not inside this run.
                m.sendToTarget();
            }
        };

        // Each resume creates a new Timer. Timer.schedule with a delay and a period runs the first
        // tick at once and each later tick about 2000 ms after the previous one started, all on
        // the Timer's own background thread.
        _timer = new Timer();
        _timer.schedule(status_task, 0, 2000);
    }

    /**
     * Stops all periodic work. The status bar is detached, the cancel flag is raised before the
     * Timer is cancelled, and the handler is dropped so a run already in progress finds null and
     * posts nothing. Every step checks for null, so repeated calls are tolerated.
     */
    @Override
    public void closeActivity() {
        if (_status_bar_updater != null) {
            _status_bar_updater.disconnectFromActivity();
            _status_bar_updater = null;
        }
        _timer_canceled = true;
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
        _update_table_handler = null;
    }

    // Helper functions

    /**
     * Extract desiring information from correction information string list.
     * The format for all strings is the same:
     * 'MODEM_STATE:open'
     * 'BYTE:666'
     *
     * @param search_param is string, which we need to find in correction_info (e.g. 'MODEM_STATE', 'BYTE', etc)
     * @param correction_info is string list, which we look at for information.
     */
    public String getCorrectionInfo(String search_param, String[] correction_info) {
        // Returns the value of the first entry whose name exactly matches search_param. It returns
        // an empty string when either argument is null or no entry matches, and never null, so
        // callers can use length() and equals() on the result directly.
        String result = "";
        if (correction_info == null || search_param == null)
            return result;
        String info_string_splitted[];
        for (String info_string : correction_info) {    // enumerate all correction infos...
            // Null and empty entries, such as an NTRIP_ERROR slot left empty, are skipped.
            if (info_string == null || info_string.length() == 0)
                continue;
            // split drops trailing empty strings, so 'NAME:' yields one part and is skipped. Only
            // the text between the first and second colon is taken, so 'A:B:C' gives 'B'.
            info_string_splitted = info_string.split("\\:");        // info strings are divided to the two parts - name:value. we need value
            if (info_string_splitted == null || info_string_splitted.length < 2)    // sanity
                continue;
            if (info_string_splitted[0].equals(search_param)) {            // info name equals search string
                // Double quotes are removed and whitespace is trimmed, e.g. MODEM_STATE:"open"
                // followed by a space gives 'open'.
                result = info_string_splitted[1].replace("\"", "").trim();
                break;
            }
        } // enumerate all correction infos
        return result;
    }


    /**
     * Convert correction type character for RTK to full text name.
     * C is CMR, R is RTCM 2, T is RTCM 3, J is JPS, W is SISNeT
     *
     * @param correction_type is the type of correction.
     */
    public String correctionTypeToString(char correction_type) {
        // Maps the single-letter type of a data link; any other letter gives an empty string, so
        // the link row then shows only the quality part.
        String result = "";
        switch (correction_type) {
            case 'C':
                result = "CMR";
                break;
            case 'R':
                result = "RTCM 2";
                break;
            case 'T':
                result = "RTCM 3";
                break;
            case 'J':
                result = "JPS";
                break;
            case 'W':
                result = "SISNeT";
                break;
        }
        return result;
    }


    /**
     * Convert frequency from Hz to MHz
     *
     * @param hertz String representation of the frequency in Hz.
     */
    public String frequencyToString(String hertz) {
        String mhz = hertz;
        try {
            // Integer.parseInt fails on empty or non-numeric text and on values above 2147483647
            // Hz; in each of these cases the input is returned unchanged.
            int frequency_hz = Integer.parseInt(hertz);
            double frequency_mhz = frequency_hz / 1000000.0;
            // Six decimals keep full Hz resolution, e.g. '1500000' becomes 1.5 MHz, printed
            // '1.500000'. String.format uses the default locale, so the decimal separator may be a
            // comma.
            mhz = String.format("%.6f", frequency_mhz);
        } catch (NumberFormatException e) {
        }
        return mhz;
    }


    /**
     * Convert expiration string, given in seconds, to date.
     *
     * @param seconds String representation of the number of seconds.
     */
    public String expirationToDate(String seconds) {
        String date = seconds;
        try {
            // Non-numeric input, including an empty JPPP_EXP value, is returned unchanged.
            int real_unix_seconds = Integer.parseInt(seconds);
            date = FileTimeAndSizeConversion.formatTimeString(real_unix_seconds,
                    -567993600l, ConvertAndFormat.getInstance().getDateTimeFormat());
            // Only the text before the first space is kept, dropping the time part when the format
            // puts it after a space. A space at position 0, or no space at all, leaves the whole
            // string.
            int space_pos = date.indexOf(' ');
            if (space_pos > 0)
                date = date.substring(0, space_pos);
        } catch (NumberFormatException e) {
        }
        return date;
    }


    /**
     * Update the labels of the correction table for the current correction source.
     */
    public void updateTableForCorrectionSource() {
        // get UI elements

        TextView CorrectionSource1 = (TextView) findViewById(R.id.text11);
        // Rows are the text<row><column> views: column 1 holds labels and column 2 holds values.
        // This method clears both columns and sets labels only, leaving the values to
        // updateTableForCorrectionSourceInfo.
        TextView CorrectionSource2 = (TextView) findViewById(R.id.text12);
        TextView Signal1 = (TextView) findViewById(R.id.text21);
        TextView Signal2 = (TextView) findViewById(R.id.text22);
        TextView Status1 = (TextView) findViewById(R.id.text31);
        TextView Status2 = (TextView) findViewById(R.id.text32);
        TextView RadioStatus1 = (TextView) findViewById(R.id.text41);
        TextView RadioStatus2 = (TextView) findViewById(R.id.text42);
        TextView Packets1 = (TextView) findViewById(R.id.text51);
        TextView Packets2 = (TextView) findViewById(R.id.text52);
        TextView Errors1 = (TextView) findViewById(R.id.text61);
        TextView Errors2 = (TextView) findViewById(R.id.text62);
        TextView Received1 = (TextView) findViewById(R.id.text71);
        TextView Received2 = (TextView) findViewById(R.id.text72);
        TextView Lost1 = (TextView) findViewById(R.id.text81);
        TextView Lost2 = (TextView) findViewById(R.id.text82);
        TextView Base1 = (TextView) findViewById(R.id.text91);
        TextView Base2 = (TextView) findViewById(R.id.text92);
        TextView Distance1 = (TextView) findViewById(R.id.textA1);
        TextView Distance2 = (TextView) findViewById(R.id.textA2);
        TextView CSName1 = (TextView) findViewById(R.id.textB1);
        TextView CSName2 = (TextView) findViewById(R.id.textB2);
        TextView Resets1 = (TextView) findViewById(R.id.textC1);
        TextView Resets2 = (TextView) findViewById(R.id.textC2);

        // reset values for all UI elements
        CorrectionSource1.setText("");
        // Every cell is blanked first, so labels from a previously shown source do not remain in
        // rows the new source does not use.
        CorrectionSource2.setText("");
        Signal1.setText("");
        Signal2.setText("");
        Status1.setText("");
        Status2.setText("");
        RadioStatus1.setText("");
        RadioStatus2.setText("");
        Packets1.setText("");
        Packets2.setText("");
        Errors1.setText("");
        Errors2.setText("");
        Received1.setText("");
        Received2.setText("");
        Lost1.setText("");
        Lost2.setText("");
        Base1.setText("");
        Base2.setText("");
        Distance1.setText("");
        Distance2.setText("");
        CSName1.setText("");
        CSName2.setText("");
        Resets1.setText("");
        Resets2.setText("");

        // Setting config texts

        CorrectionSource1.setText(__("Correction Source"));
        CorrectionSource2.setText("");

        // Labels are chosen while holding the source lock, so the timer thread cannot swap
        // _correctionSource midway. Each block below tests the source on its own, and a later
        // block overwrites labels set by an earlier one.
        synchronized (_correctionSourceMutex) {
            if (_correctionSource != null) {
                // correction source Radio situations
                if (_correctionSource.source == CorrectionSourceData.CorrectionSource.UHFRADIO ||
                        _correctionSource.source == CorrectionSourceData.CorrectionSource.FHRADIO) {
                    // table
                    Signal1.setText(__("Connected to"));
                    Signal2.setText("");    // port
                    Status1.setText(__("Radio status"));
                    Status2.setText("");    // modem state, + error, if we have it
                    // Radio rows differ by role: a base shows bytes sent plus temperature, voltage
                    // and antenna data, while a rover shows RSSI plus BER for UHF, or BSP, RSP and
                    // PER for FH.
                    if (_correctionSource.isBase) {
                        RadioStatus1.setText(__("Sent"));
                        RadioStatus2.setText("");               // BYTE
                        Packets1.setText(__("Temperature") + " / " + __("Volts") + " / " + __("UHF Antenna"));
                        Packets2.setText("");                // TEMP / VOLT / UHF_VSWR
                    } else {
                        RadioStatus1.setText(__("RSSI"));
                        RadioStatus2.setText("");
                        if (_correctionSource.source == CorrectionSourceData.CorrectionSource.UHFRADIO) {
                            Packets1.setText(__("BER"));
                            Packets2.setText("");            // BER
                        } else if (_correctionSource.source == CorrectionSourceData.CorrectionSource.FHRADIO) {
                            Packets1.setText(__("BSP, RSP, PER"));
                            Packets2.setText(""); //   BSP, RSP, PER
                        }
                    }
                } // correction source Radio situations

                if (_correctionSource.source == CorrectionSourceData.CorrectionSource.GSM ||
                        _correctionSource.source == CorrectionSourceData.CorrectionSource.GPRS) {
                    Signal1.setText(__("Signal"));
                    Signal2.setText("");
                    Status1.setText(__("Radio status"));
                    Status2.setText("");
                }

                // GPRS also matches the GSM/GPRS block above; this block then replaces that
                // block's Radio status label with PPP status and adds the TCP client and byte
                // rows.
                if (_correctionSource.source == CorrectionSourceData.CorrectionSource.GPRS) {
                    Status1.setText(__("PPP status"));
                    Status2.setText("");    // PPP state, errors
                    // internetSource decides between NTRIP and RCV wording. It is dereferenced
                    // directly, so it must be non-null for GPRS, Wi-Fi and LAN sources.
                    RadioStatus1.setText(__(_correctionSource.internetSource.equals("ntrip") ? "Ntrip status" : "RCV status"));
                    RadioStatus2.setText("");    // TCP client state, errors
                    Packets1.setText(__("Sent/Receive"));
                    Packets2.setText("");    // OBYTES / IBYTES
                }

                if (_correctionSource.source == CorrectionSourceData.CorrectionSource.WIFI) {
                    Signal1.setText(__("Signal"));
                    Signal2.setText("");    // Wi-Fi signal level (RSSI)
                    Status1.setText(__("WiFi status"));
                    Status2.setText("");    // Wi-Fi state, errors
                    RadioStatus1.setText(__(_correctionSource.internetSource.equals("ntrip") ? "Ntrip status" : "RCV status"));
                    RadioStatus2.setText("");    // TCP client state, errors
                    Packets1.setText(__("Sent/Receive"));
                    Packets2.setText("");    // OBYTES / IBYTES
                }

                if (_correctionSource.source == CorrectionSourceData.CorrectionSource.LAN) {
                    Signal1.setText(__("Current IP"));
                    Signal2.setText("");    // LANIP
                    RadioStatus1.setText(__(_correctionSource.internetSource.equals("ntrip") ? "Ntrip status" : "RCV status"));
                    RadioStatus2.setText("");    // TCP client state, errors
                    Packets1.setText(__("Sent/Receive"));
                    Packets2.setText("");    // OBYTES / IBYTES
                }


                // For the NTRIP client, rows 2 to 4 show status, byte counters and errors; the
                // value refresh later rewrites the row 4 label according to whether an error is
                // present.
                if (_correctionSource.source == CorrectionSourceData.CorrectionSource.NTRIP_CONTROLLER) {
                    Signal1.setText(__("Ntrip status"));
                    Signal2.setText("");    // NTRIP_STATUS
                    Status1.setText(__("Sent/Receive"));
                    Status2.setText("");    // NTRIP_SENT / NTRIP_RECEIVED
                    RadioStatus1.setText(__("Error/Reconnect"));
                    RadioStatus2.setText("");    // NTRIP_ERROR NTRIP_COUNT_ERROR
                }

                // JPPP rows show beam frequencies, lock, signal quality and solution; the rover
                // section below also relabels rows 8 and 9 for warnings and expiration.
                if (_correctionSource.source == CorrectionSourceData.CorrectionSource.JPPP) {
                    Signal1.setText(__("Beam Frequency/Actual, MHz"));
                    Signal2.setText("");    // JPPP_CFNOM / JPPP_CFACT
                    Status1.setText(__("Lock status/Preambule status"));
                    Status2.setText("");    // JPPP_CLOCK / JPPP_CSYNC
                    RadioStatus1.setText(__("BER / SNR"));
                    RadioStatus2.setText("");    // JPPP_BER / JPPP_SNR
                    Packets1.setText(__("Solution / Position"));
                    Packets2.setText("");    // JPPP_SOL / JPPP_POS
                }

            } // if (_correctionSource != null)
        } // synchronized (_correctionSourceMutex)

        // Rows 6 to B depend on role. A rover gets link quality, message counts, base, base
        // distance, CS message count and source name; a base gets its ARP and APC coordinates.
        if (!_correctionSource.isBase) {    // for rover
            Errors1.setText(__("Radio Link"));
            Errors2.setText("");                        // link quality
            Received1.setText(__("Received/Lost"));
            Received2.setText("");                    // messages / corrupted messages
            Lost1.setText(__("Base"));
            Lost2.setText("");                        // base name and id
            Base1.setText(__("Base distance"));
            Base2.setText("");                        // distance to base

            if (_correctionSource.source == CorrectionSourceData.CorrectionSource.JPPP) {
                Lost1.setText(__("Warn / Error"));
                Base1.setText(__("Expiration"));
            }

            // The CS messages label appears only when the receiver's CS setting is something other
            // than WGS84; the value refresh applies the same test before it writes the reset
            // count.
            final boolean is_use_CS = ReceiverModel.getInstance().isUseCSFromVrs() != ReceiverWorkThread.CSFromVRS.WGS84;

            Distance1.setText(is_use_CS ? __("RTCM3 CS messages") : "");
            Distance2.setText("");                    // count of RTCM3 CS resets
            CSName1.setText(__("Source Info"));
            CSName2.setText("");                        // selected correction source name
        } else                                        // for base
        {
            ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
            // For a base only the ARP and APC rows get labels; the value refresh fills them with
            // multi-line coordinate text or '---'.
            Errors1.setText(__("ARP"));
            Errors2.setText("");
            Received1.setText(__("APC"));
            Received2.setText("");
        }

    }


    /**
     * Update the values of the correction table from the current correction information.
     */
    public void updateTableForCorrectionSourceInfo() {
        // get UI elements
        TextView CorrectionSource2 = (TextView) findViewById(R.id.text12);
        // Fills the value column from a snapshot of the info strings, then adds data read directly
        // from the models: link, base and distance for a rover, or ARP and APC coordinates for a
        // base. Labels stay as updateTableForCorrectionSource set them, except the row 4 label for
        // the NTRIP client.
        TextView Signal2 = (TextView) findViewById(R.id.text22);
        TextView Status1 = (TextView) findViewById(R.id.text31);
        TextView Status2 = (TextView) findViewById(R.id.text32);
        TextView RadioStatus1 = (TextView) findViewById(R.id.text41);
        TextView RadioStatus2 = (TextView) findViewById(R.id.text42);
        TextView Packets2 = (TextView) findViewById(R.id.text52);
        TextView Errors2 = (TextView) findViewById(R.id.text62);
        TextView Received2 = (TextView) findViewById(R.id.text72);
        TextView Lost2 = (TextView) findViewById(R.id.text82);
        TextView Base2 = (TextView) findViewById(R.id.text92);
        TextView Distance2 = (TextView) findViewById(R.id.textA2);
        TextView CSName2 = (TextView) findViewById(R.id.textB2);
        TextView Resets2 = (TextView) findViewById(R.id.textC2);

        // reset values for all UI elements
        CorrectionSource2.setText("");
        // Values are cleared first, so a field missing from this refresh shows blank and not the
        // previous value.
        Signal2.setText("");
        Status2.setText("");
        RadioStatus2.setText("");
        Packets2.setText("");
        Errors2.setText("");
        Received2.setText("");
        Lost2.setText("");
        Base2.setText("");
        Distance2.setText("");
        CSName2.setText("");
        Resets2.setText("");

        String correction_info_string_array[] = null;
        // The array is cloned while holding the info lock and only the copy is searched, so the
        // timer thread can install a new array while the many lookups below run.
        synchronized (_correctionInfoMutex) {
            if (_correctionInfo != null)
                correction_info_string_array = _correctionInfo.clone();
        } // synchronized (_correctionInfoMutex)

        if (_correctionSource != null) {
            String ifm_info;

            // Each source reads its own field names; sources without a case here, such as UNKNOWN,
            // leave the source-specific rows blank.
            switch (_correctionSource.source) {
                case UHFRADIO:
                case FHRADIO:
                    CorrectionSource2.setText(
                            __((_correctionSource.source == CorrectionSourceData.CorrectionSource.UHFRADIO) ? "UHF Radio" : "FH Radio"));
                    Signal2.setText(_correctionSource.port);
                    String modem_state = getCorrectionInfo("MODEM_STATE", correction_info_string_array);
                    String error_string = getCorrectionInfo("MODEM_ERR", correction_info_string_array);
                    // The modem error is appended in parentheses unless it is empty or 'none'.
                    if (error_string.length() > 0 && !error_string.equals("none"))
                        modem_state += " " + String.format(__("(Error:%s)"), error_string);
                    Status2.setText(modem_state);
                    if (_correctionSource.isBase)    // Base options
                    {
                        ifm_info = getCorrectionInfo("BYTE", correction_info_string_array);    // BYTE
                        try {
                            // A numeric byte count is formatted by formatSizeString; any
                            // non-numeric text, including an empty value, is shown as received.
                            ifm_info = FileTimeAndSizeConversion.formatSizeString(Long.parseLong(ifm_info));
                        } catch (NumberFormatException exception) {
                        }
                        RadioStatus2.setText(ifm_info);
                        String volt = getCorrectionInfo("VOLT", correction_info_string_array);
                        // Voltage is appended as ' / 12.1V' for a value of 12.1, and is omitted
                        // when it is empty or 'unknown'.
                        if (volt != null && volt.length() > 0 && !volt.equals("unknown"))
                            volt = " / " + volt + "V";
                        else volt = "";
                        String uhf_vswr = getCorrectionInfo("UHF_VSWR", correction_info_string_array);
                        String uhf_rflpwr = getCorrectionInfo("UHF_RFLPWR", correction_info_string_array);
                        // -1 marks a missing or unparsable value; only a positive VSWR is shown.
                        double vswr = -1;
                        double rflpwr = -1;
                        try {
                            vswr = Double.parseDouble(uhf_vswr);
                        } catch (NumberFormatException exception) {
                        }
                        try {
                            rflpwr = Double.parseDouble(uhf_rflpwr);
                        } catch (NumberFormatException exception) {
                        }
                        String vswr_string = ""; // below 4 Good, below 6 Normal, below 7 Poor, other Bad
                        if (vswr > 0) {
                            // Thresholds: 3.5 is Good, 5 is Normal, 6.5 is Poor, and 7 or more is
                            // Bad; the raw text follows in parentheses.
                            String vswr_string_status = (vswr < 4) ? "Good" : ((vswr < 6) ? "Normal" : ((vswr < 7) ? "Poor" : "Bad"));
                            vswr_string += " / " + __(vswr_string_status) + " (" + uhf_vswr + ")";
                        }
                        String temp = getCorrectionInfo("TEMP", correction_info_string_array);
                        // For TEMP 35, VOLT 12.1 and UHF_VSWR 5.2 the row reads '35° / 12.1V  /
                        // Normal (5.2)'. The degree sign is added even when TEMP is empty.
                        temp += "\u00B0" + volt + " " + vswr_string; // degree
                        Packets2.setText(temp);
                    } // Base options
                    else {
                        // A rover reads UHF_RSSI and UHF_BER for UHF, or FH_RSSI plus FH_BSP,
                        // FH_RSP and FH_PER for FH; missing fields leave blanks between the
                        // commas.
                        if (_correctionSource.source == CorrectionSourceData.CorrectionSource.UHFRADIO) {
                            ifm_info = getCorrectionInfo("UHF_RSSI", correction_info_string_array);
                            String ber = getCorrectionInfo("UHF_BER", correction_info_string_array);
                            RadioStatus2.setText(ifm_info);
                            Packets2.setText(ber);
                        } else        // FH Radio
                        {
                            String rssi = getCorrectionInfo("FH_RSSI", correction_info_string_array);
                            String bsp = getCorrectionInfo("FH_BSP", correction_info_string_array);
                            String rsp = getCorrectionInfo("FH_RSP", correction_info_string_array);
                            String per = getCorrectionInfo("FH_PER", correction_info_string_array);
                            RadioStatus2.setText(rssi);
                            Packets2.setText(bsp + " , " + rsp + " , " + per);
                        }
                    }
                    break;

                case GSM:
                    CorrectionSource2.setText(__("GSM Radio"));
                    // For GSM the modem state goes in the Signal row, and coverage plus signal
                    // quality go in the Status row.
                    modem_state = getCorrectionInfo("MODEM_STATE", correction_info_string_array);
                    error_string = getCorrectionInfo("MODEM_ERR", correction_info_string_array);
                    if (error_string.length() > 0 && !error_string.equals("none"))
                        modem_state += " " + String.format(__("(Error:%s)"), error_string);
                    Signal2.setText(modem_state);
                    Status2.setText(getCorrectionInfo("GSM_COVER", correction_info_string_array) + " " +
                            getCorrectionInfo("GSM_SQ", correction_info_string_array));
                    break;

                case GPRS:
                case WIFI:
                case LAN:
                    // These defaults stay empty for sources whose branch does not set them. For
                    // GPRS the byte counters are never read, so row 5 shows ' / '.
                    String ntrip_info = "";
                    String port_info = "";
                    String obyte_info = "";
                    ifm_info = "";
                    // internetSource 'ntrip' selects the NTRIP_ fields; any other value selects
                    // the RCV_ fields, which carry no mount point.
                    if (_correctionSource.internetSource.equals("ntrip")) {
                        String ntrip_provider = getCorrectionInfo("NTRIP_NAME", correction_info_string_array);
                        String ntrip_server = getCorrectionInfo("NTRIP_ADDR", correction_info_string_array);
                        if (ntrip_provider != null && ntrip_provider.length() > 0)
                            ntrip_server = ntrip_provider;
                        String ntrip_port = getCorrectionInfo("NTRIP_PORT", correction_info_string_array);
                        String ntrip_mp = getCorrectionInfo("NTRIP_MP", correction_info_string_array);
                        // A provider name, when present, replaces the address. ':port' is added
                        // when either the server or the port is non-empty, and the mount point
                        // follows. For example, address host, port 2101 and mount point MP1 give
                        // 'Ntrip Server host:2101 MNT:MP1'.
                        if ((ntrip_server != null && ntrip_server.length() > 0) || (ntrip_port != null && ntrip_port.length() > 0))
                            ntrip_server += ":" + ntrip_port;
                        else ntrip_server = "";
                        if (ntrip_mp != null && ntrip_mp.length() > 0)
                            ntrip_server += " " + __("MNT") + ":" + ntrip_mp;


                        CorrectionSource2.setText(__("Ntrip Server") + " " + ntrip_server);
                    } else {
                        String rcv_provider = getCorrectionInfo("RCV_NAME", correction_info_string_array);
                        String rcv_server = getCorrectionInfo("RCV_ADDR", correction_info_string_array);
                        if (rcv_provider != null && rcv_provider.length() > 0)
                            rcv_server = rcv_provider;
                        String rcv_port = getCorrectionInfo("RCV_PORT", correction_info_string_array);
                        if ((rcv_server != null && rcv_server.length() > 0) || (rcv_port != null && rcv_port.length() > 0))
                            rcv_server += ":" + rcv_port;
                        else rcv_server = "";
                        CorrectionSource2.setText(__("RCV Server") + " " + rcv_server);
                    }


                    // Signal and status

                    if (_correctionSource.source == CorrectionSourceData.CorrectionSource.GPRS) {    // GPRS info
                        // GSM Signal
                        ntrip_info = getCorrectionInfo("GSM_COVER", correction_info_string_array) + " " +
                                getCorrectionInfo("GSM_SQ", correction_info_string_array);
                        // For GPRS a modem or PPP error equal to 'none' is cleared, and any
                        // remaining error text is appended in parentheses to the signal text and
                        // to the PPP state.
                        error_string = getCorrectionInfo("MODEM_ERR", correction_info_string_array);        // modem error for GSM
                        if (error_string.equals("none"))
                            error_string = "";
                        if (error_string.length() > 0) ntrip_info += " " + String.format(__("(Error:%s)"), error_string);    // add modem error

                        // PPP State and errors
                        port_info = getCorrectionInfo("PPP_STATE", correction_info_string_array);
                        error_string = getCorrectionInfo("PPP_ERR", correction_info_string_array);        // ppp error
                        if (error_string.equals("none"))
                            error_string = "";
                        if (error_string.length() > 0) port_info += " " + String.format(__("(Error:%s)"), error_string);    // add ppp error
                    } else if (_correctionSource.source == CorrectionSourceData.CorrectionSource.WIFI) // Wi-Fi info
                    {
                        // Wi-Fi Signal
                        ntrip_info = getCorrectionInfo("WLAN_RSSI", correction_info_string_array);        // WLAN_RSSI
                        // Wi-Fi State and errors
                        port_info = getCorrectionInfo("WLAN_STATE", correction_info_string_array);
                        error_string = getCorrectionInfo("WLAN_ERR", correction_info_string_array);        // Wi-Fi error
                        if (error_string.length() > 0 && !error_string.equals("none"))
                            port_info += " " + String.format(__("(Error:%s)"), error_string);    // add Wi-Fi error
                        obyte_info = getCorrectionInfo("WLAN_OBYTES", correction_info_string_array);    // WLAN_OBYTES
                        ifm_info = getCorrectionInfo("WLAN_IBYTES", correction_info_string_array);
                    } else if (_correctionSource.source == CorrectionSourceData.CorrectionSource.LAN) // LAN info
                    {
                        // For LAN the Status row stays blank and the Signal row shows the LAN IP.
                        ntrip_info = getCorrectionInfo("LANIP", correction_info_string_array);        // LAN IP
                        port_info = "";
                        obyte_info = getCorrectionInfo("LAN_OBYTES", correction_info_string_array);    // LAN_OBYTES
                        ifm_info = getCorrectionInfo("LAN_IBYTES", correction_info_string_array);
                    }
                    Signal2.setText(ntrip_info);    // signal level or IP
                    Status2.setText(port_info);    // PPP state and errors for GPRS, Wi-Fi state and errors for WiFi
                    // The TCP client state for all three internet sources goes in row 4, with its
                    // error appended unless it is empty or 'none'.
                    String tcpcl_state = getCorrectionInfo("TCPCL_STATE", correction_info_string_array);
                    error_string = getCorrectionInfo("TCPCL_ERR", correction_info_string_array);
                    if (error_string.length() > 0 && !error_string.equals("none"))
                        tcpcl_state += " " + String.format(__("(Error:%s)"), error_string);
                    RadioStatus2.setText(tcpcl_state);

                    // Byte counts that parse as long are formatted, otherwise the raw or empty
                    // text is kept; row 5 shows sent bytes before received bytes.
                    try {
                        obyte_info = FileTimeAndSizeConversion.formatSizeString(Long.parseLong(obyte_info));
                    } catch (NumberFormatException exception) {
                    }
                    try {
                        ifm_info = FileTimeAndSizeConversion.formatSizeString(Long.parseLong(ifm_info));
                    } catch (NumberFormatException exception) {
                    }
                    ntrip_info = obyte_info + " / " + ifm_info;
                    Packets2.setText(ntrip_info);
                    break;

                case NTRIP_CONTROLLER:
                    String ntrip_server1;
                    // Server text is composed as for the internet sources, but with a leading
                    // space. The array the timer builds for this source has no NTRIP_NAME or
                    // RCV_NAME entry, so the address is shown.
                    if (_correctionSource.internetSource.equals("ntrip")) {
                        String ntrip_provider = getCorrectionInfo("NTRIP_NAME", correction_info_string_array);
                        ntrip_server1 = getCorrectionInfo("NTRIP_ADDR", correction_info_string_array);
                        if (ntrip_provider != null && ntrip_provider.length() > 0)
                            ntrip_server1 = ntrip_provider;
                        String ntrip_port = getCorrectionInfo("NTRIP_PORT", correction_info_string_array);
                        String ntrip_mp = getCorrectionInfo("NTRIP_MP", correction_info_string_array);
                        if ((ntrip_server1 != null && ntrip_server1.length() > 0) || (ntrip_port != null && ntrip_port.length() > 0))
                            ntrip_server1 = " " + ntrip_server1 + ":" + ntrip_port;
                        else ntrip_server1 = "";

                        if (ntrip_mp != null && ntrip_mp.length() > 0) {
                            // By operator precedence the test is (not small and not middle screen)
                            // or landscape; those screens get the mount point on the same line,
                            // while small or middle screens in portrait put it on a new line.
                            if (!isSmallScreen() && !isMiddleScreen() || isScreenLandscape())
                                ntrip_server1 += " ";
                            else ntrip_server1 += "\n";
                            ntrip_server1 += __("MNT") + ":" + ntrip_mp;
                        }

                        CorrectionSource2.setText(__("Ntrip Server") + ntrip_server1);
                    } else {
                        String rcv_provider = getCorrectionInfo("RCV_NAME", correction_info_string_array);
                        ntrip_server1 = getCorrectionInfo("RCV_ADDR", correction_info_string_array);
                        if (rcv_provider != null && rcv_provider.length() > 0)
                            ntrip_server1 = rcv_provider;
                        String ntrip_port = getCorrectionInfo("RCV_PORT", correction_info_string_array);
                        if ((ntrip_server1 != null && ntrip_server1.length() > 0) || (ntrip_port != null && ntrip_port.length() > 0))
                            ntrip_server1 = " " + ntrip_server1 + ":" + ntrip_port;
                        else ntrip_server1 = "";
                        CorrectionSource2.setText(__("RCV Server") + ntrip_server1);
                    }

                    // Row 2 shows the status text the timer already translated; row 3 shows sent
                    // and received bytes, formatted when numeric.
                    String ntrip_status = getCorrectionInfo("NTRIP_STATUS", correction_info_string_array);
                    Signal2.setText(ntrip_status);
                    String ntrip_error = getCorrectionInfo("NTRIP_ERROR", correction_info_string_array);
                    ifm_info = getCorrectionInfo("NTRIP_SENT", correction_info_string_array);
                    obyte_info = getCorrectionInfo("NTRIP_RECEIVED", correction_info_string_array);
                    try {
                        ifm_info = FileTimeAndSizeConversion.formatSizeString(Long.parseLong(ifm_info));
                    } catch (NumberFormatException exception) {
                    }
                    try {
                        obyte_info = FileTimeAndSizeConversion.formatSizeString(Long.parseLong(obyte_info));
                    } catch (NumberFormatException exception) {
                    }
                    String ntrip_error_count = getCorrectionInfo("NTRIP_COUNT_ERROR", correction_info_string_array);
                    Status2.setText(ifm_info + " / " + obyte_info);
                    // The row 4 label appears only when an error is present, but the value always
                    // shows the error text followed by the error count, e.g. ' 3' when there is no
                    // error and the count is 3.
                    RadioStatus1.setText((ntrip_error != null && ntrip_error.length() > 0) ? __("Ntrip Error") : "");
                    RadioStatus2.setText(ntrip_error + " " + ntrip_error_count);
                    break;

                case JPPP:
                    // satellite name is looked up only when corrections come from the beam
                    String jppp_beam_satellite_info = getCorrectionInfo("JPPP_CUR_SRC", correction_info_string_array);
                    // The satellite lookup runs only when JPPP_CUR_SRC is 'beam'; any other value,
                    // including an empty one, is treated as JPPP over NTRIP and gets placeholder
                    // rows.
                    String satellite_name = "";
                    if (jppp_beam_satellite_info.equals("beam")) {
                        try {
                            jppp_beam_satellite_info = getCorrectionInfo("JPPP_CFNOM", correction_info_string_array);    // for correct sat selection
                            // The nominal frequency string selects the satellite entry. A negative
                            // index gives the translated 'User' name, and a NumberFormatException
                            // from the lookup leaves the name empty.
                            int satellite_index = JPPPSat.findSatIndex(jppp_beam_satellite_info);
                            if (satellite_index >= 0)    // if found our sat in list
                                satellite_name = JPPPSat.getSats()[satellite_index].name;
                            else            // if JPPP source, but have no our sat in list
                                satellite_name = __("User");
                        } catch (NumberFormatException exception) {
                        }
                        CorrectionSource2.setText(__("JPPP ") + satellite_name);
                        Signal2.setText(frequencyToString(getCorrectionInfo("JPPP_CFNOM", correction_info_string_array)) + " / " +
                                frequencyToString(getCorrectionInfo("JPPP_CFACT", correction_info_string_array)));
                        Status2.setText(getCorrectionInfo("JPPP_CLOCK", correction_info_string_array) + " / " +
                                getCorrectionInfo("JPPP_CSYNC", correction_info_string_array));
                        // get beam info
                        jppp_beam_satellite_info = getCorrectionInfo("JPPP_BER", correction_info_string_array) + " / " +
                                getCorrectionInfo("JPPP_SNR", correction_info_string_array) + "dB";
                    } else //  JPPP source from NTRIP
                    {
                        CorrectionSource2.setText(__("JPPP ") + "NTRIP");
                        Signal2.setText("--- / ---");
                        Status2.setText("--- / ---");
                        jppp_beam_satellite_info = "--- / ---";
                    }

                    RadioStatus2.setText(jppp_beam_satellite_info);

                    // Braces are stripped before the comparisons, so '{needupd}' counts as
                    // 'needupd' and is hidden, as is an error of 'no'. For example, warning '{x}'
                    // with error '{no}' gives ' Warn:x'.
                    String jppp_warn = getCorrectionInfo("JPPP_WARN", correction_info_string_array).replace("{", "").replace("}", "");
                    String jppp_err = getCorrectionInfo("JPPP_ERR", correction_info_string_array).replace("{", "").replace("}", "");
                    if (jppp_warn == null || jppp_warn.equals("needupd"))
                        jppp_warn = "";
                    if (jppp_err == null || jppp_err.equals("no"))
                        jppp_err = "";
                    String jppp_status = "";
                    if (jppp_warn.length() > 0) jppp_status += " Warn:" + jppp_warn;
                    if (jppp_err.length() > 0) jppp_status += " Err:" + jppp_err;

                    // Update JPPP information in table
                    Packets2.setText(getCorrectionInfo("JPPP_SOL", correction_info_string_array) + " / " +
                            getCorrectionInfo("JPPP_POS", correction_info_string_array));
                    // Rows 8 and 9 hold the JPPP status and expiration. The rover section keeps
                    // them when no base or epoch is available, but a known base with a current
                    // epoch overwrites them.
                    Lost2.setText(jppp_status); // jppp status
                    Base2.setText(expirationToDate(getCorrectionInfo("JPPP_EXP", correction_info_string_array)));
                    break;

                // A generic radio shows only its port in row 2.
                case GENERIC_RADIO:
                    CorrectionSource2.setText(__("Generic Radio"));
                    Signal2.setText(_correctionSource.port);
                    break;
            }

        } // if (_correctionSource != null)

        // link, base and source info for rover, ARP/APC coordinates for base
        SurveyModel surveyModel = SurveyModel.getInstance();
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        // The rover section reads link, epoch and base data directly from the models rather than
        // from the info snapshot; the JPPP byte counts are the one exception.
        if (!_correctionSource.isBase) {    // for rover

            // base link quality
            synchronized (_dataLinkMutex) {
                // The link list is replaced on each refresh while holding _dataLinkMutex, and the
                // link with the smallest delay_time is chosen. On equal delays the earlier link
                // wins, since only a strictly smaller delay replaces it.
                _data_links = receiverModel.getLinkQuality();
                ReceiverMessage_DL.DataLink max_linq_quality_link = null;
                if (_data_links != null && _data_links.length > 0) {
                    max_linq_quality_link = _data_links[0];
                    for (ReceiverMessage_DL.DataLink data_link : _data_links) {    // link with the smallest delay
                        if (data_link.delay_time < max_linq_quality_link.delay_time) {
                            max_linq_quality_link = data_link;
                        }
                    }
                    // A best link of type 'J' on a port from 'E' to 'I' counts as no link, so rows
                    // 6 and 7 go blank; no other link is chosen in its place.
                    if (max_linq_quality_link.correction_type == 'J')
                        if (max_linq_quality_link.port >= 'E' && max_linq_quality_link.port <= 'I')
                            max_linq_quality_link = null;
                }


                if (max_linq_quality_link != null) {
                    String correction_type = correctionTypeToString(max_linq_quality_link.correction_type);
                    // Delays of 999 or more show '---'. Otherwise, e.g. link_quality 87.6 and
                    // delay_time 2, the row reads '88%,2s' followed by a type name such as 'RTCM
                    // 3'. Locale.US keeps the number format independent of the device language.
                    String link_quality = (max_linq_quality_link.delay_time < 999) ?
                            String.format(Locale.US, "%.0f%%,%ds", max_linq_quality_link.link_quality, max_linq_quality_link.delay_time) : "---";
                    String packets = max_linq_quality_link.number_of_messages + " / " + max_linq_quality_link.number_of_corrupted_messages;
                    Errors2.setText(link_quality + " " + correction_type);
                    Received2.setText(packets);

                } else {
                    Errors2.setText("");
                    Received2.setText("");
                }
            } // synchronized (_dataLinkMutex)

            // For JPPP, row 7 is replaced with the BYTE and BAD counts from the info snapshot.
            if (_correctionSource.source == CorrectionSourceData.CorrectionSource.JPPP) {
                Received2.setText(getCorrectionInfo("BYTE", correction_info_string_array) + " / " +
                        getCorrectionInfo("BAD", correction_info_string_array));
            }

            // Base name, id and distance need both the survey model's RTK base and a current
            // epoch. Without either, rows 8 and 9 show '---', except for JPPP, whose status and
            // expiration written above are kept.
            GPSEpoch ge = receiverModel.getEpoch();
            RoverRTKBaseParameters roverBase = surveyModel.getRTKBase();
            if (roverBase != null && ge != null) {
                String distance = "---";

                Lost2.setText(roverBase.name + " " + String.format(__("(id:%d)"), roverBase.baseid));


                // Both points are converted to the CWS grid, and the distance is computed only if
                // both conversions succeed; otherwise it stays '---'.
                if ((ge.isHasBLHCoordinate() || ge.isHasNEHCoordinate())) {
                    ConvertAndFormat convert = ConvertAndFormat.getInstance();
                    Coordinate rover_coordinate = ge.getCoordinate();
                    Coordinate base_coordinate = Coordinate.WGS84Coordinate(roverBase.latitude,
                            roverBase.longitude, roverBase.altitude);
                    if (rover_coordinate != null && base_coordinate != null &&
                            convert.toCWSGrid(rover_coordinate) && convert.toCWSGrid(base_coordinate)) {
                        double delta_n = rover_coordinate.n() - base_coordinate.n();
                        double delta_e = rover_coordinate.e() - base_coordinate.e();
                        double delta_height = rover_coordinate.h() - base_coordinate.h();
                        final double length = Math.sqrt(delta_n * delta_n + delta_e * delta_e + delta_height * delta_height);
                        distance = convert.distanceToStringWithUnits(length);
                    } // if (rover_coordinate != null && base_coordinate != null)
                } // if epoch has coordinate

                Base2.setText(distance);
            } else if (_correctionSource.source != CorrectionSourceData.CorrectionSource.JPPP) {
                Lost2.setText("---");
                Base2.setText("---");
            }

            // The count is shown only under the same non-WGS84 condition that set the row A label;
            // otherwise row A stays blank.
            if (!(receiverModel.isUseCSFromVrs() == ReceiverWorkThread.CSFromVRS.WGS84)) {
                int cs_resets = receiverModel.getRTCM3ResetCount();    // get cs resets. Do not reset it, just show
                Distance2.setText("" + cs_resets);
            }
            // Row B shows the name of the correction source currently selected in
            // CorrectionSources, or '---' when none is selected.
            CorrectionSources correctionSources = CorrectionSources.getCurrentInstance();
            ServerSettings provider = correctionSources.getSelectedCorrectionSource();
            CSName2.setText(provider != null ? provider._name : "---");
        } else                            // for base
        {
            RTKBaseParameters rtk_base_parameters = receiverModel.getRTKBaseParameters();
            boolean arp_coord_filled = false;        // if arp filled in UI
            boolean apc_coord_filled = false;        // if apc filled in UI
            if (rtk_base_parameters != null) {
                Coordinate arp_coordinate = Coordinate.WGS84Coordinate(rtk_base_parameters.latitude_arp, rtk_base_parameters.longitude_arp, rtk_base_parameters.altitude_arp);
                // ARP and APC are each built from the receiver's WGS84 parameters. Only a clone is
                // converted to CWS, so the unconverted geodetic copy can still be printed
                // alongside it.
                Coordinate arp_cws_coordinate = arp_coordinate.clone();
                Coordinate apc_coordinate = Coordinate.WGS84Coordinate(rtk_base_parameters.latitude_apc, rtk_base_parameters.longitude_apc, rtk_base_parameters.altitude_apc);
                Coordinate apc_cws_coordinate = apc_coordinate.clone();
                ConvertAndFormat convert = ConvertAndFormat.getInstance();
                String rover_coordinate_names[] = convert.getCWSShortCoordinateNames();
                String rover_coordinate_ordinates[] = convert.getShortCoordinateNamesForType(CS.CSType.GEODETIC);

                // When conversion succeeds the cell holds six lines: the three CWS values with
                // their short names, then the three geodetic values with theirs.
                if (convert.toCWS(arp_cws_coordinate)) {
                    arp_coord_filled = true;
                    String arp_llh_coordinates[] = convert.coordinateToStrings(arp_coordinate);
                    String arp_cws_coordinates[] = convert.coordinateToStrings(arp_cws_coordinate);
                    String cws_str = rover_coordinate_names[0] + ":" + arp_cws_coordinates[0] + "\n" +
                            rover_coordinate_names[1] + ":" + arp_cws_coordinates[1] + "\n" +
                            rover_coordinate_names[2] + ":" + arp_cws_coordinates[2] + "\n" +
                            rover_coordinate_ordinates[0] + ":" + arp_llh_coordinates[0] + "\n" +
                            rover_coordinate_ordinates[1] + ":" + arp_llh_coordinates[1] + "\n" +
                            rover_coordinate_ordinates[2] + ":" + arp_llh_coordinates[2];
                    Errors2.setText(cws_str);
                }
                if (convert.toCWS(apc_cws_coordinate)) {
                    apc_coord_filled = true;
                    String apc_llh_coordinates[] = convert.coordinateToStrings(apc_coordinate);
                    String apc_cws_coordinates[] = convert.coordinateToStrings(apc_cws_coordinate);
                    String cws_str = rover_coordinate_names[0] + ":" + apc_cws_coordinates[0] + "\n" +
                            rover_coordinate_names[1] + ":" + apc_cws_coordinates[1] + "\n" +
                            rover_coordinate_names[2] + ":" + apc_cws_coordinates[2] + "\n" +
                            rover_coordinate_ordinates[0] + ":" + apc_llh_coordinates[0] + "\n" +
                            rover_coordinate_ordinates[1] + ":" + apc_llh_coordinates[1] + "\n" +
                            rover_coordinate_ordinates[2] + ":" + apc_llh_coordinates[2];
                    Received2.setText(cws_str);
                }

            } // if(rtk_base_parameters != null)
            // The flags give '---' for each coordinate that was not written, including when the
            // receiver returned no base parameters.
            if (!arp_coord_filled) {
                Errors2.setText("---");
            }
            if (!apc_coord_filled) {
                Received2.setText("---");
            }
        }

    }
}
