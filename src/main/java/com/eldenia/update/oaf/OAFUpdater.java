/*
 * Checks whether the connected receiver's options have expired and, if the user agrees, downloads
 * new option data from a SOAP web service and writes it to the receiver. checkOAFExpiration posts
 * an alert through the given Handler, and its download button shows a progress dialog and starts a
 * worker thread running loadAndUpdateOAF. That method sends two SOAP requests through sendPost,
 * parses the reply, passes the options to the receiver and clears its NVRAM. Progress moves from
 * the worker to the UI through the _percent and _message fields, which setProgressAndMessage
 * writes and a Handler-posted runnable reads, so the dialog only updates while _handler is
 * non-null.
 */
package com.eldenia.update.oaf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.CleanNVRAMTimeListener;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.internationalization.T;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class OAFUpdater extends T
{
    /**
     * Set by checkOAFExpiration; every UI update from the worker thread is posted through it, and
     * nothing is posted while it is null.
     */
    public Handler _handler;
    public OAFUpdaterDelegate _delegate;
    public Activity _activity;

    /**
     * Written on the worker thread by setProgressAndMessage and read later on the handler's
     * thread, so the dialog shows whatever value is current when the posted runnable runs.
     */
    public double _percent = 0;
    public String _message;
    public ProgressDialog _progressDialog;
    public boolean _isCanceled = false;
    /**
     * Success flag handed from the worker's delegate to the result-dialog runnable that the
     * delegate posts.
     */
    public boolean _loadOAFResult = true;
    /**
     * Reset to false at the start of each loadAndUpdateOAF run and set true only when the receiver
     * accepts the downloaded options.
     */
    public boolean _finalResult;

    /**
     * Static, so the once-per-receiver check spans all instances: reconnecting to the same
     * receiver id skips the expiration prompt.
     */
    public static String _previousCheckedReceiverId;

    public OAFUpdater(OAFUpdaterDelegate delegate, Activity activity)
    {
        super("justinlink_exchange");

        _delegate = delegate;
        _activity = activity;
    }

    public void checkOAFExpiration(final Handler handler)
    {
        _handler = handler;

        File file = getOafSettingsFile();

        IniFile ini = new IniFile();
        ini.readIniFile(file);

        // A missing key counts as true, so checking stays on unless the settings file turns it
        // off.
        if(!ini.extractIniValueBool("OAF", "CheckAtConnection", true))
            return;

        ReceiverModel rcvModel = ReceiverModel.getInstance();
        final String rcvId = rcvModel.getReceiverId();

        if(_previousCheckedReceiverId != null && _previousCheckedReceiverId.equals(rcvId)) 
            return;

        _previousCheckedReceiverId = rcvId;

        rcvModel.setOAFCheckListener(null);

        // Without a handler no dialog can be shown, so the prompt is skipped even though the
        // receiver id is already recorded as checked.
        if(rcvModel.isOAFExpired() && handler != null)
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    int nDays = ReceiverModel.getInstance().getOafExperationDays();

                    if (_activity != null)
                    {
                        // The prompt is dropped when the activity is finishing or destroyed, since
                        // a dialog cannot be attached to it then.
                        if( _activity.isFinishing() || _activity.isDestroyed())
                            return;

                        final AlertDialog.Builder dlg = new AlertDialog.Builder(_activity);
                        dlg.setTitle(__("OAF Update"));
                        // Zero or negative days means already expired; with 7 days the countdown
                        // text is shown with 7 substituted.
                        dlg.setMessage(nDays <= 0 ? __("The receiver options have expired!") :
                                        String.format(__("The receiver options are going to be expired in %d days!"), nDays));
                        dlg.setIcon(android.R.drawable.ic_dialog_alert);
                        dlg.setPositiveButton(__("Download and update"), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                OAFUpdater.this.showProgressDialog(__("Downloading and Updating..."));

                                // The download blocks on network and receiver I/O, so it runs on a
                                // new thread rather than the UI thread.
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        OAFUpdater.this.loadAndUpdateOAF(new OAFUpdaterDelegate()
                                        {
                                            @Override
                                            public void loadOAFResult(boolean success, String message)
                                            {
                                                // Stored in a field because the posted runnable, not
                                                // this callback, reads it on the handler's thread.
                                                OAFUpdater.this._loadOAFResult = success;

                                                if(_handler != null)
                                                    _handler.post(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            OAFUpdater.this.closeProgressDialog();

                                                            boolean error = !OAFUpdater.this._loadOAFResult;

                                                            int icon = error ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info;
                                                            String title = __("OAF Update");
                                                            String message = error ? __("OAF Update Error") : __("OAF Successfully Updated");

                                                            final AlertDialog.Builder dlg = new AlertDialog.Builder(_activity);
                                                            dlg.setIcon(icon);
                                                            dlg.setTitle(title);
                                                            dlg.setMessage(message);
                                                            dlg.setNegativeButton(__("Close"),
                                                                new DialogInterface.OnClickListener()
                                                                {
                                                                    public void onClick(DialogInterface arg0, int arg1) { }
                                                                });
                                                            dlg.show();
                                                        }
                                                    });
                                            }

                                            @Override
                                            public void checkOAFResult(boolean oafReady, String errorDescription) { }

                                            @Override
                                            public void beforeCleanNVRAM() { }
                                        });
                                    }
                                }).start();
                            }
                        });

                        dlg.setNegativeButton( __("Close"), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface arg0, int arg1) { }
                        });

                        dlg.show();
                    }
                }
            });
    }

    public String checkOAFForReceiver(String machineId, String serialnumber)
    {
        // Builds the LatestOAF envelope from the escaped id and serial number; any exception from
        // sendPost yields an empty string, which loadAndUpdateOAF reads as not ready.
        String xml = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><LatestOAF xmlns=\"http://xml.vendor.example/schemas/soap/OAFService\"><LatestOAFRequest><OAFService><machineid>"
            + escapeXml(machineId) + "</machineid><serialnumber>" + escapeXml(serialnumber)
            + "</serialnumber></OAFService></LatestOAFRequest></LatestOAF></s:Body></s:Envelope>";

        try
        {
            return sendPost(xml);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public String loadOAFForReceiver(String machineId, String serialnumber)
    {
        // Same envelope shape as checkOAFForReceiver but requesting DownloadLatestOAF; a failure
        // returns an empty string, from which no options are parsed.
        String xml = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><DownloadLatestOAF xmlns=\"http://xml.vendor.example/schemas/soap/OAFService\"><DownloadLatestOAFRequest><OAFService><machineid>"
            + escapeXml(machineId) + "</machineid><serialnumber>" + escapeXml(serialnumber)
            + "</serialnumber></OAFService></DownloadLatestOAFRequest></DownloadLatestOAF></s:Body></s:Envelope>";

        try
        {
            return sendPost(xml);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    // Escapes markup characters so receiver values cannot alter the request structure
    private static String escapeXml(String value)
    {
        // Null passes through and string concatenation then puts the text null into the envelope.
        if (value == null)
            return null;

        // The ampersand is replaced first so the ampersands in the entities added afterwards are
        // not escaped again; "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public final String sendPost(String xml) throws IOException
    {
        // Both requests are posted to this one address; only the envelope body tells a check from
        // a download.
        URL url = new URL("http://oaf.vendor.example/cgi-bin/gnss/cgi?action=LatestOAF");
        URLConnection connection = url.openConnection();

        // A non-HTTP connection returns an empty string without sending anything.
        if( connection instanceof HttpURLConnection)
        {
            HttpURLConnection conn = (HttpURLConnection)connection;
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "JMT for Android");
            conn.setRequestProperty("Content-type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "http://wsdl.vendor.example/OAFService");
            conn.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(xml);
            wr.flush();
            wr.close();

            // Reading the status completes the request; getInputStream then throws IOException for
            // error statuses, which the callers turn into an empty answer.
            conn.getResponseCode();

            BufferedReader in =  new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            // Lines are joined without separators, so the answer is one string for the substring
            // searches in loadAndUpdateOAF.
            while ((inputLine = in.readLine()) != null)
                response.append(inputLine);

            in.close();

            return response.toString();
        }
        return "";
    }

    public void loadAndUpdateOAF(OAFUpdaterDelegate delegate)
    {
        ReceiverModel rcvModel = ReceiverModel.getInstance();
        ReceiverInfo ri = rcvModel.getReceiverInfo();

        // Cleared first so a success from an earlier run cannot carry into this one.
        _finalResult = false;
        setProgressAndMessage(1, __("Checking is OAF ready"));
        String answer = checkOAFForReceiver(ri.Id, ri.SN);
        // Readiness is a plain substring test on the raw reply; an empty reply from a failed
        // request counts as not ready.
        boolean oafReady = (answer.indexOf("OAFReady=\"yes\"") != -1);
        String errorDescription = "";
        if(delegate != null)
            delegate.checkOAFResult(oafReady, answer);

        setProgressAndMessage(3, __("Answer received"));

        if (oafReady)
        {
            setProgressAndMessage(5, __("Receiving OAF..."));

            answer = loadOAFForReceiver(ri.Id, ri.SN);

            String oafCommand = "";
            // Only a reply containing a set,codedopt, command is parsed; otherwise _finalResult
            // stays false and no reset happens.
            if (answer.indexOf("set,codedopt,") != -1)
            {
                // Collect the content of every <xOAFServiceNS2:data> element
                ArrayList<String> oafList = new ArrayList();
                int index = 0;
                String find = "<xOAFServiceNS2:data>";
                while (true)
                {
                    index = answer.indexOf(find, index);
                    if (index == -1)
                        break;

                    int from = index + find.length();
                    int to = answer.indexOf("</xOAFServiceNS2:data>", from);
                    // A missing or empty element ends parsing, keeping the elements collected so
                    // far.
                    if (to == -1 || to <= from) break;

                    // The closing tag is one character longer than find, so this lands just past
                    // it: with the 21-character opening tag at 100 and the closing tag at 150,
                    // from is 121 and the next search starts at 172.
                    index = to + find.length() + 1;
                    oafCommand = answer.substring(from, to);
                    oafList.add(oafCommand);
                }

                setProgressAndMessage(10, __("Setting OAF to the receiver..."));

                // The receiver reports success as a null or empty string; any other text becomes
                // the error description.
                String result = rcvModel.setOAFs(oafList.toArray(new String[]{}));
                _finalResult = result == null || result.length() == 0;
                errorDescription = result;
            }
        }

        if (_finalResult)
        {
            setProgressAndMessage(15, __("OAF has set. Resetting receiver..."));

            // Called before clearNVRAM so the delegate learns of the reset before it begins.
            if(delegate != null)
                delegate.beforeCleanNVRAM();

            // Each waiting-time report becomes progress: 0 ms gives 15, 15000 ms gives 52 and
            // 30000 ms gives 90 percent.
            rcvModel.clearNVRAM(new CleanNVRAMTimeListener()
            {
                @Override
                public boolean waitingTime(long ms)
                {
                    // Map the reset wait onto the 15..90 percent range
                    OAFUpdater.this.setProgressAndMessage((int)(ms * 75.0 / 30000.0) + 15, __("OAF has set. Resetting receiver..."));
                    return true;
                }
            });
        }

        // Reached on every path that does not throw, so a given delegate gets a final
        // loadOAFResult call whether or not the update succeeded.
        setProgressAndMessage(100, __("OAF update finished"));

        if(delegate != null)
            delegate.loadOAFResult(_finalResult, errorDescription);
    }

    /**
     * The same file that checkOAFExpiration reads for the CheckAtConnection flag, kept in the
     * shared settings folder.
     */
    public static File getOafSettingsFile()
    {
        File settings = FileFunctions.getSettingsFolder();
        File oafSettings = new File(settings, "OAFCheck.ini");
        return oafSettings;
    }

    public void setProgressAndMessage(double percent, String message)
    {
        this._percent = percent;
        this._message = message;

        // A null message is shown as empty text.
        if(_message == null)
            _message = "";

        if(_handler != null)
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // If the dialog was closed or never created, the update is dropped.
                    if( OAFUpdater.this._progressDialog != null)
                    {
                        OAFUpdater.this._progressDialog.setProgress((int) OAFUpdater.this._percent);
                        OAFUpdater.this._progressDialog.setMessage( OAFUpdater.this._message);
                    }
                }
            });
    }

    public final void showProgressDialog(final String title)
    {
        // Only one progress dialog exists at a time; a second call keeps the existing dialog and
        // its title.
        if (_progressDialog != null)
            return;

        _isCanceled = false;
        _percent = 0;

        // Without an active context no dialog is created, so later progress updates and
        // closeProgressDialog do nothing.
        Context con = JavadActivity.getActiveContext();
        if (con == null)
            return;

        _progressDialog = new ProgressDialog(con);
        _progressDialog.setTitle(title);
        _progressDialog.setMessage(__("Starting..."));
        // Back presses and outside taps cannot dismiss it; only the cancel button or
        // closeProgressDialog can.
        _progressDialog.setCancelable(false);
        _progressDialog.setCanceledOnTouchOutside(false);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
            con.getString(android.R.string.cancel),
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Sets the flag and closes the dialog; the worker thread is not stopped here.
                    _isCanceled = true;
                    OAFUpdater.this.closeProgressDialog();
                }
            });
        _progressDialog.show();
    }

    public void closeProgressDialog()
    {
        if (_progressDialog != null)
        {
            RuntimeException e;
            // Any RuntimeException from dismiss is printed, and the reference is cleared either
            // way so the next showProgressDialog can create a new dialog.
            try
            {
                _progressDialog.dismiss();
            }
            catch (RuntimeException ex)
            {
                e = ex;
                e.printStackTrace();
            }
            _progressDialog = null;
        }
    }
}
