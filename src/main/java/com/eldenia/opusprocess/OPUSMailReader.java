/*
 * Polls an IMAP inbox on a background thread for replies to pending OPUS submissions, and turns
 * each matching reply into a saved response file and an on-screen notice. Pending requests are
 * kept in an OPUSProcessDatabase keyed by OP identifier; addFile records one, and doReadMails
 * starts the loop that runs readMailAttempt, readMails and ReceiveMailImap.doit in turn. A reply
 * matches when its sender is under noaa.gov and its subject holds " OP" followed by a known
 * identifier. The worker thread passes each result to a Handler created on the calling thread,
 * which shows toasts and opens the result activity.
 */
package com.eldenia.opusprocess;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;

public class OPUSMailReader {

    public File _filepathfolder;
    public boolean _isLoggingOn = false;
    /**
     * While true, the polling loop makes no read attempt and waits 120 seconds per turn.
     */
    public boolean _isInMailWork = false; // reading is in working state
    /**
     * The loop checks this before and after each attempt; cancel and freeInstance set it, and
     * doReadMails clears it before starting a worker.
     */
    public boolean _isCanceled = false; // cancel everything
    /**
     * beginProcess and endProcess set and clear this around readMails; readMailAttempt returns
     * false while it is set, so reads never overlap through that path.
     */
    public boolean _isInProcess = false; // busy in reading messages
    public Date _processTimeStart = new Date(); // start of process
    /**
     * readMailAttempt requires at least 5 seconds since this time; because it starts at
     * construction time, an attempt within 5 seconds of construction is skipped.
     */
    public Date _processTimeEnd = new Date(); // end of process
    public OPUSProcessDatabase _database;
    /**
     * Shared instance handed out by getInstance and dropped by freeInstance.
     */
    public static OPUSMailReader _instance = null;
    /**
     * Created once in doReadMails with the no-argument Handler constructor, so it is bound to the
     * Looper of the thread that first calls doReadMails, and handleMessage runs there.
     */
    public Handler _processHandler = null;
    /**
     * Worker running doReadMailsInThread; isRun reports whether it is set.
     */
    public Thread _thread = null;

    /**
     * The pending-request database is loaded from its file as soon as the reader is built.
     */
    public OPUSMailReader() {
        _database = new OPUSProcessDatabase(FileFunctions.getOPUSDataBaseFileName());
    }

    /**
     * Creates the shared reader on first call; later calls return the same object until
     * freeInstance clears it.
     */
    public static OPUSMailReader getInstance() {
        if (_instance == null) {
            _instance = new OPUSMailReader();
        }
        return _instance;
    }

    /**
     * Sets the cancel flag on the old instance so its running loop stops at its next check, then
     * drops the reference; the next getInstance builds a new reader that reloads the database
     * file.
     */
    public static synchronized void freeInstance() {
        if (_instance == null) {
            return;
        }

        _instance._isCanceled = true;

        _instance = null;
    }

    /**
     * Registers a pending request; the database replaces any entry with the same OPID and saves at
     * once, and the date set here drives the one-week expiry in removeOldRequests.
     */
    public void addFile(File jpsfile, String opid) {
        OPUSProcessFile ofile = new OPUSProcessFile();
        ofile.jpsfile = jpsfile;
        ofile.OPID = opid;
        ofile.date = new Date();

        if (_database != null) {
            _database.add(ofile);
        }
    }

    public void beginProcess() {
        _isInProcess = true;
        _processTimeStart = new Date();
    }

    public void cancel() {
        _isCanceled = true;
    }

    /**
     * Does nothing beyond creating the handler when a worker is still alive; otherwise clears the
     * cancel flag and starts a new worker. Message code 1 carries the OPUSProcessFile posted by
     * processOPFile.
     */
    public void doReadMails() {

        if (_processHandler == null) {
            _processHandler = new Handler() {
                public void handleMessage(Message msg) {
                    // process incoming messages here
                    if (msg.what == 1) {
                        OPUSProcessFile ofile = (OPUSProcessFile) msg.obj;
                        OPUSMailReader.this.informOnNewMail1(ofile);
                    }
                }
            };
        }
        // a reading thread is already running
        if (_thread != null && _thread.isAlive()) {
            return;
        }
        _isCanceled = false;
        _thread = new Thread(new Runnable() {
            public void run() {
                OPUSMailReader.this.doReadMailsInThread();
                // Clearing the reference lets isRun report false and lets a later doReadMails
                // start a fresh worker.
                _thread = null;
            }
        });
        _thread.start();

    }

    /**
     * Loop timing: 120 seconds while _isInMailWork is set, 10 seconds after an attempt that
     * returned true (a read ran or nothing was pending), 30 seconds when the attempt was skipped
     * because a read was running or had ended under 5 seconds ago. An interrupt during sleep ends
     * the loop.
     */
    public void doReadMailsInThread() {
        Log.d("opusmail", "OPUSMailReader:doReadMailsInThread started");
        while (!_isCanceled) {
            long sleeptime = 0;
            if (_isInMailWork) {
                sleeptime = 120;
            } else {
                if (readMailAttempt()) {
                    sleeptime = 10;
                } else {
                    sleeptime = 30;
                }
            }
            // Checked again after the attempt, so a cancel during a read exits without sleeping.
            if (_isCanceled) {
                break;
            }
            // Only durations from 2 to 999 seconds are slept; the three values chosen above all
            // fall in that range.
            if (sleeptime > 1 && sleeptime < 1000) {
                try {
                    TimeUnit.SECONDS.sleep(sleeptime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        Log.d("opusmail", "OPUSMailReader:doReadMailsInThread is over");
    }

    public void endProcess() {
        _isInProcess = false;
        _processTimeEnd = new Date();
    }


    /**
     * Runs on the handler's thread. With no active activity the notice is dropped, though the
     * response file was already written by processOPFile. Shows the file name, then the
     * HTML-encoded reply body, and opens OpusProcessResultActivity with the body, process type "0"
     * and the data file path.
     */
    public void informOnNewMail1(OPUSProcessFile ofile) {
        if (ofile == null || ofile.jpsfile == null) {
            return;
        }

        String file_name = ofile.jpsfile.getName();
        int slash = file_name.lastIndexOf("/");
        if (slash > 0) {
            file_name = file_name.substring(slash + 1);
        }

        Activity current_activity = JavadActivity.getActiveContext();
        if (current_activity == null) return;

        String result = ofile.message;
        if (result == null) result = "";

        Toast.makeText(current_activity, "Processed file " + file_name, Toast.LENGTH_SHORT).show();
        Toast.makeText(current_activity, result, Toast.LENGTH_LONG).show();


        Intent intent = new Intent(current_activity, OpusProcessResultActivity.class);
        intent.putExtra("Result", result);
        intent.putExtra("ProcessType", "0");
        intent.putExtra("JpsFilePath", ofile.jpsfile.getAbsolutePath());
        current_activity.startActivityForResult(intent, 0);

    }

    public boolean isLoggingOn() {
        return _isLoggingOn;
    }

    public boolean isRun() {
        return _thread != null;
    }

    /**
     * Returns the pending entry a reply belongs to, or null. Example: subject "Result OP12345" has
     * " OP" at index 6, so the key is "OP12345" after trimming and removing CR and LF. The key
     * keeps the "OP" prefix and everything after the first " OP", so stored OPIDs must match that
     * whole tail.
     */
    public OPUSProcessFile isShouldProcessMessage(String subject, String from) {

        boolean isOPUS = isNoaaAddress(from);

        if (!isOPUS) return null;
        if (!subject.contains(" OP")) return null;

        int OP_index = subject.indexOf(" OP");

        if (OP_index < 0) return null;

        String subjectOP = subject.substring(OP_index + 1);
        subjectOP = subjectOP.trim();
        subjectOP = subjectOP.replace("\r", "");
        subjectOP = subjectOP.replace("\n", "");

        OPUSProcessFile file = _database.find(subjectOP);
        if (file == null) return null;
        if (file.jpsfile == null) return null;
        return file;
    }

    private static boolean isNoaaAddress(String from) {
        if (from == null) return false;
        String addr = from;
        try {
            addr = new InternetAddress(from).getAddress();
        } catch (AddressException e) {
            return false;
        }
        if (addr == null) return false;
        addr = addr.trim().toLowerCase(java.util.Locale.ROOT);
        return addr.endsWith("@noaa.gov") || addr.endsWith(".noaa.gov");
    }

    /**
     * Any exception from the IMAP pass is printed and swallowed, and true is returned in every
     * case.
     */
    public boolean readEMailsIMAP2() {
        ReceiveMailImap receiver = new ReceiveMailImap();

        try {
            receiver.doit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Inner class, so it uses the enclosing reader's database, handler and matching check.
     */
    public class ReceiveMailImap {

        /**
         * Removes the pending entry first, so later replies with the same identifier no longer
         * match. Keeps the body from "FILE: " on, encoded and wrapped in a pre block; a marker at
         * index 0 or none means the whole body is encoded unwrapped. The response file is written
         * only while the data file still exists.
         */
        public void processOPFile(OPUSProcessFile ofile, String body) {

            if (ofile != null) {
                _database.removeById(ofile.OPID);
                // cut off header
                int fileind = body.indexOf("FILE: ");
                if (fileind > 0) {
                    body = "<pre>" + TextUtils.htmlEncode(body.substring(fileind)) + "</pre>";
                } else {
                    body = TextUtils.htmlEncode(body);
                }

                ofile.message = body;

                File jpsfile = ofile.jpsfile;
                if (jpsfile.exists()) {
                    _filepathfolder = FileFunctions.getLogFilesFolder();
                    File resfile = OPUSProcessFile.getResponseFile(jpsfile, OPUSProcessFile.ProcessType.OPUS);
                    TextFile.saveTextFile(resfile, body);
                }

                if (_processHandler != null) {
                    Message msg = Message.obtain(_processHandler, 1, ofile);
                    if (msg != null) {
                        msg.sendToTarget();
                    }
                }
            }
        }


        /**
         * Opens Inbox read-write so flags can be set. Each matched message is processed, then
         * marked seen and deleted; close(true) expunges deleted messages, so processed replies
         * leave the server. The finally block closes folder and store even when an exception
         * propagates to readEMailsIMAP2.
         */
        public void doit() throws IOException, MessagingException {
            Folder inbox = null;
            Store store = null;
            try {

                Properties properties = System.getProperties();
                properties.setProperty("mail.store.protocol", "imaps");

                Session session = Session.getDefaultInstance(properties, null);
                store = session.getStore("imaps");
                store.connect("imap.gmail.com", "user@mail.example", "PASSWORD");

                inbox = store.getFolder("Inbox");
                inbox.open(Folder.READ_WRITE);

                javax.mail.Message[] messages = inbox.getMessages();
                for (int i = 0; i < messages.length; i++) {
                    javax.mail.Message message = messages[i];

                    // Reply-To is preferred over From; with neither, the sender stays "unknown",
                    // which fails the address check.
                    String fromAddress = "unknown";
                    if (message.getReplyTo().length >= 1) {
                        Address address = message.getReplyTo()[0];
                        fromAddress = address.toString();
                    } else if (message.getFrom().length >= 1) {
                        Address address = message.getFrom()[0];
                        fromAddress = address.toString();
                    }

                    String subject = message.getSubject();

                    OPUSProcessFile opfile = isShouldProcessMessage(subject, fromAddress);

                    if (opfile != null) {


                        Object content = message.getContent();
                        String body = getContent(content);

                        processOPFile(opfile, body);

                        message.setFlag(Flags.Flag.SEEN, true);
                        message.setFlag(Flags.Flag.DELETED, true);

                    }
                }


            } finally {
                if (inbox != null) {
                    inbox.close(true);
                }
                if (store != null) {
                    store.close();
                }
            }
        }


        /**
         * For a multipart body, returns the result of the first part that is itself multipart;
         * otherwise skips HTML parts, reads plain-text and other parts as UTF-8, and the last part
         * read wins. A String body is returned as is; any other type gives null.
         */
        public String getContent(Object content) throws IOException, MessagingException {
            String result = null;
            InputStream inputStream = null;
            try {

                if (content instanceof Multipart) {
                    Multipart multiPart = (Multipart) content;


                    for (int i = 0; i < multiPart.getCount(); i++) {
                        MimeBodyPart part = (MimeBodyPart) multiPart.getBodyPart(i);
                        if (part.getContent() instanceof Multipart) {
                            return getContent(part.getContent());
                        }


                        if (part.isMimeType("text/html")) {
                            continue;
                        } else if (part.isMimeType("text/plain")) {
                            inputStream = part.getInputStream();
                        } else {
                            part.getDataHandler().getName();

                            inputStream = part.getInputStream();
                        }
                        if (inputStream != null) {

                            byte[] b = new byte[inputStream.available()];
                            inputStream.read(b);

                            String line = new String(b, StandardCharsets.UTF_8);

                            result = line;
                        }
                    }
                } else if (content instanceof String) {
                    result = (String) content;
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }

            return result;
        }
    }

    /**
     * False means skipped: a read is running, or the last ended under 5 seconds ago (ended at
     * 12:00:00, checked at 12:00:03 gives 3, so skipped). True means nothing was pending, so no
     * connection was made, or a read just ran.
     */
    public boolean readMailAttempt() {

        if (_isInProcess) {
            return false;
        }

        if (_processTimeEnd != null) {
            Date checktime = new Date();
            long timelapse = (checktime.getTime() - _processTimeEnd.getTime()) / 1000;
            if (timelapse < 5) {
                return false;
            }

        }

        if (_database == null || _database.isEmpty()) {
            return true;
        }

        readMails();

        return true;
    }

    /**
     * beginProcess first blocks overlapping attempts; week-old requests expire only after the mail
     * pass, so a reply already waiting is still matched; endProcess stamps the time used for the
     * 5-second gap.
     */
    public void readMails() {
        beginProcess();
        readEMailsIMAP2();
        if (_database != null) {
            _database.removeOldRequests();
        }
        endProcess();
    }


}
