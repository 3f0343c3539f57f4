/*
 * Hosts a preference screen of receiver maintenance actions: clearing NVRAM, initializing
 * parameters, clearing the file system, resetting the receiver or RTK, opening the firmware and
 * OAF update screens, and saving or restoring receiver settings as a TCL-style text file. The five
 * reset-style actions each ask for confirmation in an AlertDialog first. The slow ones (clearing
 * NVRAM, clearing files, save, restore) call ReceiverModel on a new Thread and post back through a
 * Handler made on the UI thread, which closes the shared progress dialog and shows the result.
 * Saving walks a bundled template line by line and rewrites its "% set," and "% em," lines with
 * the receiver's current answers; restoring replays the "%" lines of such a file after matching
 * its expected_board line against the connected receiver. Both report progress through
 * updatePercent and return their outcome in _saveError.
 */
package com.eldenia.update.reset;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.eldenia.communication.CleanNVRAMTimeListener;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.update.R;
import com.eldenia.update.firmware.FirmwareUpdateActivity;
import com.eldenia.update.oaf.OAFUpdateActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.filedialogs.FileDialog2;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Worker threads reach dialogs only by posting runnables through the handler fields. Everything
 * that shows or dismisses a dialog runs on the UI thread.
 */
public class ResetFragment extends JavadPreferenceFragment  {

    /**
     * Written by the save or restore worker thread and read in the runnable it posts. An empty
     * string means success; any other text is shown as the error message.
     */
    public String _saveError;
    /**
     * Set by onCreate when the host activity was started with a reset extra. The reset dialogs
     * then finish the host activity after the user answers, whichever button is pressed.
     */
    public boolean _shouldBack = false;
    /**
     * The single progress dialog shared by every long action. It is null when none is showing, and
     * showProgressDialog does nothing while it is non-null.
     */
    public ProgressDialog _progressDialog;

    /**
     * Request codes passed to FileDialog2; onActivityResult tells a load from a save by them. The
     * firmware and OAF screens are started with 11, which matches neither code.
     */
    public final int REQUEST_LOAD = 20;
    public final int REQUEST_SAVE = 21;


    /**
     * Confirms, then clears NVRAM on a worker thread while a spinner shows. When the host activity
     * was opened for this reset, both answers end by finishing it; after "yes" this happens only
     * once the clear has returned.
     */
    public void clearNVRAM() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(__("Clear NVRAM"));
        alert.setMessage(__(
                "Do you want to Clear NVRAM?\n" +
                __("This will reset all parameters to default values.") + "\n" +
                __("Reconfiguration of the receiver will required")));

        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
                // Created here on the UI thread so that the runnables the worker posts below run
                // on the UI thread.
                _hnvraml = new Handler();
                String message = __("Clearing NVRAM") +"\n" +
                        __("and reconnecting to receiver.");
                showProgressDialog(message, ProgressDialog.STYLE_SPINNER);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reference length for the progress scale, in the same units as the time
                        // passed to waitingTime.
                        final double total_time = 30000;
                        // Blocks this worker thread until the clear finishes. waitingTime is
                        // called with the elapsed time along the way and returns true on every
                        // call.
                        ReceiverModel.getInstance().clearNVRAM(new CleanNVRAMTimeListener() {
                            @Override
                            public boolean waitingTime(long time) {

                                final double _time = time;

                                if (_hnvraml != null)
                                    _hnvraml.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Maps time 0..30000 onto 15..90 percent. For example,
                                            // time 10000 gives 10000*75/30000 = 25, plus 15 = 40;
                                            // times past 30000 give values above 90.
                                            int progress = (int) (_time * 75 / total_time) + 15;
                                            if (_progressDialog != null)
                                                _progressDialog.setProgress(progress);
                                        }
                                    });

                                return true;
                            }
                        });

                        // Runs only after clearNVRAM has returned. It closes the spinner, shows
                        // the toast and, when the activity was opened for this reset, finishes it.
                        if (_hnvraml != null)
                            _hnvraml.post(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                    Toast.makeText(getActivity(),
                                            __("Cleared NVRAM!") +"\n" +
                                            __("Reconnection to receiver..."),
                                            Toast.LENGTH_SHORT).show();
                                    if (_shouldBack)
                                        getActivity().finish();
                                }
                            });
                    }
                }).start();
            }
        });

        // Declining also finishes the host activity when it was opened for this reset.
        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (_shouldBack)
                    getActivity().finish();
            }
        });
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * Returns at once if the activity is null or destroyed. Otherwise it dismisses the dialog,
     * logging an IllegalArgumentException instead of letting it propagate, and nulls the field so
     * the next showProgressDialog creates a fresh dialog.
     */
    public final void closeProgressDialog() {

        if(getActivity()==null || getActivity().isDestroyed())
            return;

        if (_progressDialog != null) {

            try {
                _progressDialog.dismiss();
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            _progressDialog = null;
        }
    }

    /**
     * Start folder for the file chooser in both save and restore.
     */
    public File folderName() {

        return FileFunctions.getAppFolder();
    }

    /**
     * Consumes the reader and always closes it. Returns -1 for a null reader, the line count on
     * success, and 0 if reading throws; the callers' percent formula turns 0 into a constant 0
     * percent.
     */
    public int getFileLineCount(BufferedReader reader) {

        if (reader == null)
            return -1;
        try {
            int count = 0;
            while (reader.readLine() != null)
                count++;
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                reader.close();
            } catch (Exception e1) {
            }
        }
        return 0;
    }

    /**
     * Opens the file as UTF-8 text. Any exception is logged and yields null, which the restore
     * code reports as "Can't open file!".
     */
    public BufferedReader getReaderForFile(File file) {

        BufferedReader dis = null;
        try {
            dis = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(file), "UTF8"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dis;
    }

    /**
     * Opens a new stream from the bundled template asset on each call, or returns null on any
     * exception. The save path calls it twice because the first reader is used up and closed while
     * counting lines.
     */
    public BufferedReader getTCLTemplateReader() {

        BufferedReader dis = null;
        try {
            InputStream is = getActivity().getAssets().open("tcltemplates/tcl_template.tcl");
            dis = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dis;
    }

    /**
     * Handles the FileDialog2 result, whose chosen path arrives in the RESULT_PATH extra. Saving
     * over an existing file asks first, and "no" drops the save. Loading starts restoring at once
     * with no confirmation. For any other request code, a RESULT_OK result still has its path
     * read, but neither branch acts on it.
     */
    @Override
    public synchronized void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            final String filePath = data.getStringExtra("RESULT_PATH");

            if (requestCode == REQUEST_SAVE) {//Save to file

                File dst = new File(filePath);

                if (dst.exists()) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(__("File exist"));
                    alert.setMessage(String.format(__("Do you want rewrite file %s ?"), dst.getName()));
                    alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The progress dialog must exist before the worker starts;
                            // updatePercent skips its update while _progressDialog is null.
                            showProgressDialog(__("Saving setting..."), ProgressDialog.STYLE_HORIZONTAL);

                            saveReceiverSettings(filePath);
                        }
                    });
                    alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.show();

                } else {
                    showProgressDialog(__("Saving setting..."), ProgressDialog.STYLE_HORIZONTAL);

                    saveReceiverSettings(filePath);
                }

            }

            if (requestCode == REQUEST_LOAD) {// Load from file

                ReceiverInfo ri = ReceiverModel.getInstance().getReceiverInfo();

                // Shown before the worker starts, for the same reason as on the save path.
                showProgressDialog(__("Restoring setting..."), ProgressDialog.STYLE_HORIZONTAL);

                restoreReceiverSettings(filePath);

            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d("SelectFile", "file not selected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.fragment_resets);

        // Resets from another activity
        Intent i = getActivity().getIntent();
        // Each extra opens its dialog straight away and sets _shouldBack. If several extras are
        // true, the dialogs are opened in the order receiver, RTK, NVRAM and stack on screen.
        if (i != null) {

            boolean resetReceiver = i.getBooleanExtra("ResetReceiver", false);
            if (resetReceiver) {
                _shouldBack = true;
                resetReceiver();
            }

            boolean resetRTK = i.getBooleanExtra("ResetRTK", false);
            if (resetRTK) {
                _shouldBack = true;
                resetRTK();
            }

            boolean clearNVRAM = i.getBooleanExtra("ClearNVRAM", false);
            if (clearNVRAM) {
                _shouldBack = true;
                clearNVRAM();
            }
        }


        // Click listeners are attached only when there is no saved state to restore.
        if(savedInstanceState==null) {
            Preference clear_nvram = findPreference("Reset.ClearNVRAM");
            if (clear_nvram != null)
                clear_nvram.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        clearNVRAM();
                        return true;
                    }
                });

            Preference init_parameters = findPreference("Reset.InitParameters");
            if (init_parameters != null)
                init_parameters.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                        alert.setTitle(__("Init Parameters"));
                        alert.setMessage(
                                __("Do you want to init receiver parameters?") +"\n" +
                                __("This will reset all parameters to default values.") +"\n" +
                                __("Reconfiguration of the receiver will required"));

                        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Called directly on the UI thread, unlike the NVRAM and
                                // file-system clears, and this action never finishes the host
                                // activity.
                                ReceiverModel.getInstance().initReceiver();
                                Toast.makeText(getActivity(),
                                        __("Init Parameters!"), Toast.LENGTH_SHORT).show();
                            }
                        });

                        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.show();
                        return true;
                    }
                });

            Preference clear_filesystem = findPreference("Reset.ClearFileSystem");
            if (clear_filesystem != null)
                clear_filesystem.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                        alert.setTitle(__("Clear File System"));
                        alert.setMessage(
                                __("Do you want to clear receiver file system?") +"\n" +
                                __("This will delete all receiver jps files.") +"\n" +
                                __("Please check that you have downlaoded all required files"));

                        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.dismiss();
                                // Bound to the UI thread so that the worker below can post its
                                // completion back.
                                _hclean = new Handler();
                                String message = __("Clearing File System...");
                                showProgressDialog(message, ProgressDialog.STYLE_SPINNER);

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Blocks the worker until the receiver's files are
                                        // cleared. Only then are the spinner closed and the toast
                                        // shown.
                                        ReceiverModel.getInstance().clearAllFiles();

                                        if (_hclean != null)
                                            _hclean.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    closeProgressDialog();
                                                            Toast.makeText(getActivity(), __("File System Cleared!"), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                    }
                                }).start();
                            }
                        });

                        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.show();
                        return true;
                    }
                });


            Preference reset_receiver = findPreference("Reset.ResetReceiver");
            if (reset_receiver != null)
                reset_receiver.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        resetReceiver();
                        return true;
                    }
                });

            Preference reset_rtk = findPreference("Reset.ResetRTK");
            if (reset_rtk != null)
                reset_rtk.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        resetRTK();
                        return true;
                    }
                });

            Preference update_firmware = findPreference("Reset.UpdateFirmware");
            if (update_firmware != null)
                update_firmware.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent i = new Intent(getActivity(), FirmwareUpdateActivity.class);
                        // Request code 11 matches neither REQUEST_LOAD nor REQUEST_SAVE, so
                        // onActivityResult takes no action when the update screens return.
                        startActivityForResult(i, 11);
                        return true;
                    }
                });

            Preference update_oaf = findPreference("Reset.UpdateOAF");
            if (update_oaf != null)
                update_oaf.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent i = new Intent(getActivity(), OAFUpdateActivity.class);
                        startActivityForResult(i, 11);
                        return true;
                    }
                });

            Preference save_setting = findPreference("Reset.SaveSettings");
            if (save_setting != null)
                save_setting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // The suggested file name is the receiver Id plus ".tcl", or just ".tcl"
                        // when Id is null.
                        ReceiverInfo ri = ReceiverModel.getInstance().getReceiverInfo();
                        String name = ri.Id != null ? ri.Id : "";
                        File mPath = folderName();

                        Intent chooseFile = new Intent(getActivity(), FileDialog2.class);
                        chooseFile.putExtra("START_PATH", mPath.getAbsolutePath());
                        chooseFile.putExtra("CAN_SELECT_DIR", false);
                        chooseFile.putExtra("filename.txt", name + ".tcl");
                        chooseFile.putExtra("FORMAT_FILTER", new String[]{"tcl"});
                        // SELECTION_MODE is 0 here and 1 for restore; FileDialog2 receives the
                        // value as it stands.
                        chooseFile.putExtra("SELECTION_MODE", 0);
                        startActivityForResult(chooseFile, REQUEST_SAVE);
                        return true;
                    }
                });


            Preference restore_setting = findPreference("Reset.RestoreSettings");
            if (restore_setting != null)
                restore_setting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        File mPath = folderName();
                        Intent chooseFile = new Intent(getActivity(), FileDialog2.class);
                        chooseFile.putExtra("START_PATH", mPath.getAbsolutePath());
                        chooseFile.putExtra("CAN_SELECT_DIR", false);
                        chooseFile.putExtra("FORMAT_FILTER", new String[]{"tcl"});
                        chooseFile.putExtra("SELECTION_MODE", 1);
                        chooseFile.putExtra("IS_FOLDERS_FIRST", false);
                        startActivityForResult(chooseFile, REQUEST_LOAD);

                            return true;
                    }
                });
        }
    }

    /**
     * Asks first, then calls ReceiverModel.resetRTK on the UI thread and shows a toast. When
     * _shouldBack is set, either answer finishes the host activity.
     */
    public void resetRTK() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(__("Reset RTK"));
        alert.setMessage(__("Do you want to reset RTK?")+"\n" + __("This will drop RTK solution"));

        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ReceiverModel.getInstance().resetRTK();
                Toast.makeText(getActivity(), __("RTK reset!"), Toast.LENGTH_SHORT).show();
                if (_shouldBack)
                    getActivity().finish();
            }
        });

        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (_shouldBack)
                    getActivity().finish();
            }
        });
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * Same pattern as resetRTK: on "yes", ReceiverModel.resetReceiver is called on the UI thread
     * and a long toast shown; when _shouldBack is set, either answer finishes the host activity.
     */
    public void resetReceiver() {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(__("Reset Receiver"));
        alert.setMessage(__("Do you want to reset receiver?")+"\n" +
                __("This will turn it off and on"));

        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ReceiverModel.getInstance().resetReceiver();

                Toast.makeText(getActivity(),
                        __("Receiver reset") +"\n" +
                        __("Reconnection to receiver..."),
                        Toast.LENGTH_LONG).show();
                if (_shouldBack)
                    getActivity().finish();
            }
        });

        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (_shouldBack)
                    getActivity().finish();
            }
        });
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * Runs the restore on a new thread and posts the outcome dialog through _h. The caller must
     * already have shown the progress dialog, which is closed before the result appears. The
     * message gives the file path on success, or the collected error text otherwise.
     */
    public void restoreReceiverSettings(final String filePath) {
        // Replaced on each save or restore call. updatePercent posts through this same handler, so
        // progress updates also reach the UI thread.
        _h = new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                _saveError = restoreReceiverSettingsinThread(file);

                if(_h!=null)
                    _h.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setTitle(__("Restore receiver settings"));
                            alert.setMessage(_saveError.length() == 0 ?
                                    String.format(__("Receiver settings successfully restored from file %s"), filePath) :
                                    _saveError);
                            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            alert.setIcon(_saveError.length() == 0 ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
                            alert.show();
                        }
                    });

            }
        }).start();
    }

    /**
     * Replays a saved settings file into the receiver and returns an empty string, or the error
     * text. The file is read once to count lines for the percentage, then read again line by line.
     * Command lines count only after an expected_board line whose quoted board equals
     * ReceiverInfo.Board. A mismatch returns at once, so nothing later in the file is sent.
     */
    public String restoreReceiverSettingsinThread(File inputFile) {

        String err = "";

        BufferedReader templateLinescount;
        templateLinescount = getReaderForFile(inputFile);
        if (templateLinescount == null)
            return __("Can't open file!");
        // The file is opened a second time below because this first reader is consumed and closed
        // by the count.
        int lines = getFileLineCount(templateLinescount);

        BufferedReader templateLines = getReaderForFile(inputFile);
        if (templateLines == null)
            return __("Can't open file!");


        String command, answer, line;
        ReceiverModel rm = ReceiverModel.getInstance();
        ReceiverInfo ri = rm.getReceiverInfo();

        boolean boardChecked = false;

        int counter = 0;
        int cur_percent = 0;

        try {

            while ((line = templateLines.readLine()) != null) {

                counter++;
                int percent = lines > 0 ? counter * 100 / lines : 0;
                if (percent != cur_percent) {
                    cur_percent = percent;
                    updatePercent(cur_percent);
                }

                // Lines of zero or one character are skipped, which also guarantees that charAt(0)
                // below has a character to read.
                if (line.length() <= 1)
                    continue;

                // Takes the text between the first two double quotes. For example, set
                // expected_board "B1" gives B1; with no complete pair of quotes, the board stays
                // "UNKNOWN", which then fails the comparison unless ReceiverInfo.Board is itself
                // "UNKNOWN".
                if (line.indexOf("set expected_board") != -1) {

                    int idx1, idx2;
                    String board = "UNKNOWN";

                    idx1 = line.indexOf('\"');
                    if (idx1 != -1) {
                        idx2 = line.indexOf('\"', idx1 + 1);
                        if (idx2 != -1)
                            board = line.substring(idx1 + 1, idx2);
                    }
                    // Any "%" line before the board line is ignored, because boardChecked is still
                    // false there.
                    if (!board.equals(ri.Board)) {
                        try {
                            // Closed here and again in finally, which also runs on this return;
                            // closing an already closed BufferedReader has no effect.
                            templateLines.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        return String.format(__("The file is for different board (%s)!"), board);
                    }
                    boardChecked = true;
                }

                // Splits at the first "% ". For %1% set,/par/a,\"x\", pidx is 2, command becomes
                // "1" once "%" is removed, and answer becomes set,/par/a,"x" with the escaped
                // quotes restored. A line whose only "% " is at index 0 is skipped, because pidx
                // must be above 0.
                if (boardChecked && line.charAt(0) == '%') {

                    int pidx = line.indexOf("% ");
                    if (pidx > 0) {
                        command = line.substring(0, pidx).replace("%", "");

                        answer = line.substring(pidx + 2).replace("\\\"", "\"");

                        // A false result adds the text to err and waits 300 ms, then the restore
                        // carries on with the following lines.
                        if (!rm.setCommandAnswer(answer, command)) {
                            if (err.length() == 0)
                                err = __("Error in command(s):");
                            err += "\n" + answer;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception replaces any command errors gathered so far with its own message.
            err = e.getMessage();
        } finally {

            try {
                templateLines.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return err;
    }

    /**
     * Same thread-and-handler flow as restoreReceiverSettings, but it writes filePath from the
     * receiver's current settings. The caller shows the progress dialog first, and overwrite
     * confirmation happens before this method is called.
     */
    public void saveReceiverSettings(final String filePath) {
        _h = new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {

                File file = new File(filePath);
                _saveError = saveReceiverSettingsinThread(file);
                if(_h!=null)
                    _h.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setTitle(__("Save receiver settings"));
                            alert.setMessage(_saveError.length() == 0 ?
                                    String.format(__("Receiver settings successfully saved to file %s"), filePath) :
                                    _saveError);
                            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            alert.setIcon(_saveError.length() == 0 ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
                            alert.show();
                        }
                    });
            }
        }).start();
    }

    /**
     * Builds the settings file from the bundled template: each line is copied to the output, and
     * some lines are rewritten with live receiver answers. The template is read once to count
     * lines for the percentage and again to copy them. A parameter the receiver rejects is left
     * out of the file entirely, because continue skips the write. Returns an empty string on
     * success or an exception's message.
     */
    public String saveReceiverSettingsinThread(File outputFile) {

        String err = "";

        BufferedReader templateLinescount;
        templateLinescount = getTCLTemplateReader();
        if (templateLinescount == null)
            return __("Can't open template!");
        int lines = getFileLineCount(templateLinescount);

        BufferedReader templateLines = getTCLTemplateReader();
        if (templateLines == null)
            return __("Can't open template!");

        String line;
        ReceiverModel rm = ReceiverModel.getInstance();
        ReceiverInfo ri = rm.getReceiverInfo();


        OutputStream stream = null;

        try {

            // Creates or truncates the output file before any template line is read; if that
            // throws, the exception's message becomes the result.
            stream = FileFunctions.newFileOutputStream(outputFile);

            int counter = 0;
            int cur_percent = 0;

            while ((line = templateLines.readLine()) != null) {

                counter++;
                int percent = lines > 0 ? counter * 100 / lines : 0;
                if (percent != cur_percent) {
                    cur_percent = percent;
                    updatePercent(cur_percent);
                }

                // Lines of zero or one character are written unchanged.
                if (line.length() > 1) {

                    if (line.indexOf("set expected_board") != -1) {
                        // The board named in the template is replaced with the connected
                        // receiver's board, which restoreReceiverSettingsinThread later checks.
                        line = "set expected_board \"" + ri.Board + "\"";
                    }

                    if (line.charAt(0) == '%') {
                        // Split on commas: ps[0] holds the prefix and verb, ps[1] the parameter
                        // path and ps[2] the template value. Any fields after the third are
                        // dropped when the line is rebuilt.
                        String[] ps = line.split("\\,");
                        // Lines with fewer than three fields are written unchanged
                        if (ps.length >= 3) {
                            // indexOf must be above 0, so a line that itself begins with "% set,"
                            // is written unchanged; this matches the restore side, which skips a
                            // "% " at index 0.
                            if (line.indexOf("% set,") > 0) {
                                String answer = rm.getCommandAnswer("print," + ps[1]).trim();
                                if (answer.indexOf("{2,,wrong 1st parameter}") != -1)
                                    continue;

                                // Example: template %1% set,/par/name,"" has a quoted ps[2]. A
                                // receiver answer of abc becomes "abc", then \"abc\" after
                                // escaping, giving %1% set,/par/name,\"abc\", which restore turns
                                // back into set,/par/name,"abc".
                                if (ps[2].indexOf('\"') == 0 && answer.indexOf('\"') != 0)
                                    answer = "\"" + answer + "\"";

                                answer = answer.replace("\"", "\\\"");
                                // An empty answer is written as an escaped pair of quotes, so that
                                // the third field is never blank.
                                if (answer.length() == 0)
                                    answer = "\\\"\\\"";

                                line = ps[0] + "," + ps[1] + "," + answer;
                            } else if (line.indexOf("% em,") > 0) {
                                // Queries the ":on" setting under /par/out followed by ps[1]. A
                                // rejected query drops the line, as for "% set,".
                                String answer = rm.getCommandAnswer("print,/par/out" + ps[1] + ":on").trim();
                                if (answer.indexOf("{2,,wrong 1st parameter}") != -1)
                                    continue;

                                answer = answer.replace("\"", "\\\"");
                                if (answer.length() == 0)
                                    answer = "\\\"\\\"";

                                // Keeps the text after the first "={", changes "=" to ":",
                                // collapses "}}" to "}" and splits on "},". For {a={b=1},c={d=2}},
                                // the text after "={" is b=1},c={d=2}}; this becomes b:1},c:{d:2}
                                // and splits into pieces that become b:1} and c:{d:2}.
                                int idx = answer.indexOf("={");
                                if (idx == -1)
                                    continue;
                                answer = answer.substring(idx + 2).replace("=", ":").replace("}}", "}");
                                String ins[] = answer.split("\\},");
                                // For {a={}}, the remainder is "}}", which collapses to "}", so
                                // the line is dropped.
                                if (ins.length < 1 || ins[0].equals("}"))
                                    continue;

                                line = "";
                                // Each piece becomes its own ps[0],ps[1],piece line, joined by
                                // newlines and written as one block below.
                                for (String in : ins) {
                                    if (line.length() > 0)
                                        line += "\n";

                                    if (!in.endsWith("}"))
                                        in += "}";

                                    line += ps[0] + "," + ps[1] + "," + in;
                                }
                            }
                        }
                    }
                }

                // Every line that continue did not skip is written with a trailing newline,
                // including lines expanded into several.
                stream.write((line + "\n").getBytes());

            }
        } catch (Exception e) {
            e.printStackTrace();
            // As in restore, the returned text is the exception's message.
            err = e.getMessage();
        } finally {
            if (stream != null)
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            try {
                templateLines.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return err;
    }

    ////////////////Progress//////////////////

    public Handler _h;
    /**
     * _hnvraml and _hclean carry completions from the NVRAM and file-system workers, and _h serves
     * save, restore and updatePercent. Each is created on the UI thread just before its worker
     * starts.
     */
    public Handler _hnvraml;
    public Handler _hclean;

    /**
     * Creates, configures and shows a non-cancelable dialog only when none exists. While one is
     * showing, the call is a no-op and the new message is not applied.
     */
    public final void showProgressDialog(String message, int style) {
        if (_progressDialog == null) {
            _progressDialog = new ProgressDialog(getActivity());
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(style);
        } else
            return;
        _progressDialog.setMessage(message);
        _progressDialog.show();
    }

    /**
     * Called from the worker thread. It posts the new percent to the UI thread through _h, and
     * skips the update when there is no handler or no dialog.
     */
    public void updatePercent(final int cur_percent) {

        if (_h != null && _progressDialog != null)
            _h.post(new Runnable() {
                @Override
                public void run() {
                    _progressDialog.setProgress(cur_percent);
                }
            });
    }

}
