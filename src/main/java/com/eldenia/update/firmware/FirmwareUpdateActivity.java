/*
 * Drives a receiver firmware update from a zip the user picks or one fetched through
 * FirmwareUpdater, and shows its progress in a dialog. Both paths meet in unzipAndStart, which
 * extracts the archive into the app folder, sorts the extracted files and uploads each ".ldp" file
 * in turn through ReceiverModel. After each successful upload the receiver is disconnected and
 * polled until it works again; downloadRestart then moves to the next file, and any failure ends
 * the run with a result dialog. Work runs on background threads and reaches the UI only through
 * _handler posts, so fields such as _firmwareFileIndex, _progress and _uploadFirmwareResult are
 * shared between those threads.
 */
package com.eldenia.update.firmware;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.DownloadFileListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.update.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.velbevel.android.simplefilechooser.ui.JavadFileSelector;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Acts as the listener for the firmware download (FirmwareUpdaterDelegate), the per-file upload
 * (DownloadFileListener) and receiver reconnection (DeviceConnectionListener), so one instance
 * carries the whole update state.
 */
public class FirmwareUpdateActivity extends JavadActivity implements FirmwareUpdaterDelegate, DownloadFileListener, DialogInterface.OnCancelListener, DeviceConnectionListener {
    
    /**
     * Request code passed to the file chooser and matched again in onActivityResult.
     */
    public final int REQUEST_LOAD 		 	                      = 20;

    public String _filename;
    public String _message;

    public boolean _isCancelled 	                          = false;
    public ProgressDialog 			                                  _progressDialog;

    /**
     * Source code chosen by the buttons: 1 stable receiver firmware, 2 latest receiver firmware, 3
     * to 5 the radio firmware paths asked of obtainRadioFirmwareDynamicPath.
     */
    public int                                                       _isstable = 1;
    public FirmwareVersionInfo                                       _stable;
    public FirmwareVersionInfo                                       _latest;
    public FirmwareUpdater                                           _firmwareUpdater;
    /**
     * Byte size of the file being uploaded, the divisor for the percentage in progress().
     */
    public long                                                      _firmwareFileSize;

    public boolean                                                   _loadFirmwareResult = true;
    public File                                              _fileZip;
    
    /**
     * Last percentage shown, shared by the download (loadProgress) and the upload (progress) so
     * that only changes are posted.
     */
    public int                                                       _progress = 0;

    public boolean                                                   _uploadFirmwareResult;
    public ArrayList                                                 _firmwareFiles;
    /**
     * Position in _firmwareFiles of the file being uploaded; -1 means no upload run, and the
     * connection callbacks ignore events while it is negative.
     */
    public int                                                       _firmwareFileIndex;

    /**
     * Created in onCreate on the UI thread, so posts run there; closeActivity sets it to null,
     * after which no callback touches the UI.
     */
    public Handler                                                   _handler;
    public boolean                                                   _resetResult = true;
    
    /**
     * Set while a download or upload runs so onResume shows the dialog again instead of refreshing
     * the version text.
     */
    public boolean                                                   _isInUploading;
    public ReceiverInfo                                              _receiverInfo;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_update_firmware);

        Button buttonFromFile = (Button) findViewById(R.id.buttonUpdateFromFile);
        Button buttonFromInternet = (Button) findViewById(R.id.buttonUpdateStableFromInternet);
        Button buttonFromInternetLatest = (Button) findViewById(R.id.buttonUpdateLatestFromInternet);

        Button buttonUpdateGsmGeneric = (Button) findViewById(R.id.buttonUpdateGSMGenericFromInternet);
        Button buttonUpdateGsmVerizon = (Button) findViewById(R.id.buttonUpdateGSMVerizonFromInternet);
        Button buttonUpdateUHF = (Button) findViewById(R.id.buttonUpdateUHFFromInternet);

        buttonFromFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startFromFile();
            }
        });

        buttonFromInternet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startFromInternet(1);
            }
        });

        buttonFromInternetLatest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startFromInternet(2);
            }
        });

        ReceiverModel receiver = ReceiverModel.getInstance();

        // Only the two receiver types checked here get the radio firmware buttons; for the rest
        // they are removed from the layout.
        if (receiver.isTriumph3() || receiver.isOmega()) {
            buttonUpdateGsmGeneric.setVisibility(View.VISIBLE);
            buttonUpdateGsmGeneric.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFromInternet(3);
                }
            });

            buttonUpdateGsmVerizon.setVisibility(View.VISIBLE);
            buttonUpdateGsmVerizon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFromInternet(4);
                }
            });

            buttonUpdateUHF.setVisibility(View.VISIBLE);
            buttonUpdateUHF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFromInternet(5);
                }
            });
        }
        else {
            buttonUpdateGsmGeneric.setVisibility(View.GONE);
            buttonUpdateGsmVerizon.setVisibility(View.GONE);
            buttonUpdateUHF.setVisibility(View.GONE);
        }
        _firmwareUpdater = new FirmwareUpdater(this, this);
        _handler = new Handler();
        // No file list exists yet, so connection events arriving before an upload must not advance
        // anything.
        _firmwareFileIndex = -1;
    }

    /**
     * Builds the dialog only when none is showing, so a repeated call keeps the current one and
     * its progress; a fresh dialog also clears any earlier cancel request.
     */
    public void showProgressDialog() {
        if (_progressDialog == null) {
            _isCancelled = false;
            boolean isDestroied = isDestroyed();
            if (!isFinishing() && !isDestroied) {
                _progressDialog = new ProgressDialog(this);
                _progressDialog.setTitle(__("Please Wait!!"));
                _progressDialog.setMessage(__("Unpacking..."));
                // Back cannot dismiss it; the Cancel button only raises _isCancelled, which
                // FirmwareUpdater reads through isCanceled().
                _progressDialog.setCancelable(false);
                _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _isCancelled = true;
                    }
                });
                _progressDialog.show();
            }
        }
    }

    /**
     * With sockectClose true the run is over, so the extracted files are deleted and the index
     * returns to -1; onPause passes false so an upload that continues keeps its files.
     */
    public void hideProgressDialog(boolean sockectClose) {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }

        if (sockectClose) {
            if (_firmwareFiles != null) {
                for (File file : (ArrayList<File>) _firmwareFiles) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
                _firmwareFiles.clear();
                _firmwareFileIndex = -1;
            }
        }
    }

    @Override
    public void closeActivity() {
        // Clearing _handler first stops any later background callback from posting to the closed
        // screen.
        super.closeActivity();
        _handler = null;
        _isInUploading = false;
        hideProgressDialog(true);
    }

    @Override
    public void loadProgress(int value) {
        // Repeated values are dropped, so the UI thread gets at most one post per percentage step.
        if (_progress != value) {
            _progress = value;
            if (_handler != null) {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (_progressDialog != null) {
                            _progressDialog.setProgress(_progress);
                        }
                    }
                });
            }
        }
    }
    @Override
    public void loadFinish(String filename, boolean result) {
        _filename = filename;
        _loadFirmwareResult = result;
        if (_handler != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    if (_loadFirmwareResult) {
                        File fileObj = new File(_filename);
                        unzipAndStart(fileObj);
                    }
                    else {
                        hideProgressDialog(true);
                        showResultDialog(_loadFirmwareResult);
                    }
                }
            });
        }
    }

    @Override
    public void loadMessage(String message) {
        _message = message;
        if (_handler != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    if (_progressDialog != null) {
                        _progressDialog.setMessage(_message);
                    }
                }
            });
        }
    }

    @Override
    public boolean isCanceled() {
        if(_isCancelled){
            _isCancelled = true;
        }
        return _isCancelled;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        _isCancelled = true;
    }




    @Override
    public synchronized void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_LOAD:
                // A cancelled chooser or one that yields no file leaves the screen idle with no
                // dialog.
                if (resultCode == RESULT_OK && data != null) {
                    File selectedFile = JavadFileSelector.getSelectedFile(this, data);
                    if(selectedFile != null) {
                        _isInUploading = true;
                        showProgressDialog();
                        unzipAndStart(selectedFile);
                    }
                }
                break;
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideProgressDialog(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning mid-run brings back the dialog that onPause dismissed; otherwise the version
        // text is refreshed from the receiver and the site.
        if(_isInUploading) {
            showProgressDialog();
        }
        else {
            updateFirmwareInfo();
        }
    }

    /**
     * The path lookup and download run off the UI thread; codes 1 and 2 need the version info that
     * updateFirmwareInfo stored, the other codes take the radio path lookup.
     */
    public void startFromInternet(final int isstable) {
        _isstable = isstable;
        _isInUploading = true;
        showProgressDialog();
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                String firmwareDynamicPath = null;
                if(_isstable == 1 || _isstable == 2) {
                    // Code 1 uses _stable, code 2 uses _latest; both are null until
                    // updateFirmwareInfo's thread has finished.
                    FirmwareVersionInfo info = _isstable == 1 ? _stable : _latest;
                    firmwareDynamicPath = _firmwareUpdater.obtainReceiverFirmwareDynamicPath(info, _isstable);
                }
                else {
                    firmwareDynamicPath = _firmwareUpdater.obtainRadioFirmwareDynamicPath(_isstable);
                }
                _firmwareUpdater.loadFirmware(firmwareDynamicPath);
            }
        });
        thread.start();
    }

    public void startFromFile() {
        String path = FileFunctions.getAppFolder().getAbsolutePath();
        // Offers only .zip files, starting in the app folder; the choice comes back to
        // onActivityResult under REQUEST_LOAD.
        JavadFileSelector.showFileDialog(this, path, Arrays.asList(".zip"), REQUEST_LOAD);
    }

    /**
     * Reads the receiver's reported version and the site's versions on a worker thread, then posts
     * one UI update that fills the info text and adds the version numbers to the stable and latest
     * buttons.
     */
    public void updateFirmwareInfo() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ReceiverModel receiver = ReceiverModel.getInstance();
                ReceiverInfo receiverInfo = receiver.getReceiverInfo();
                // A null reading keeps the earlier _receiverInfo, and with none at all the
                // receiver version shows as empty text.
                if(receiverInfo != null) {
                    _receiverInfo = receiverInfo;
                }
                final FirmwareVersionInfo[] firmwareVersions = _firmwareUpdater.getFirmwareVersions();
                // getFirmwareVersions returns the stable entry at index 0 and the latest at index
                // 1.
                _stable = firmwareVersions[0];
                _latest = firmwareVersions[1];
                if(_handler != null) {
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String receiverFirmwareText = String.format(__("Receiver Firmware version is %s"), _receiverInfo != null ? _receiverInfo.FW : "");
                            String stableFirmwareText = String.format(__("Stable Firmware version on site is %1$s %2$s"), _stable.version, _stable.date);
                            String latestFirmwareText = String.format(__("Latest Firmware version on site is %1$s %2$s"), _latest.version, _latest.date);
                            String text = receiverFirmwareText + "\n" + stableFirmwareText + "\n" + latestFirmwareText;
                            TextView textFirmwareInfo = (TextView)findViewById(R.id.textFirmwareInfo);
                            textFirmwareInfo.setText(text);
                            Button buttonStable = (Button)findViewById(R.id.buttonUpdateStableFromInternet);
                            buttonStable.setText(getString(R.string.update_from_internet_stable) + " " + _stable.version);
                            Button buttonLatest = (Button)findViewById(R.id.buttonUpdateLatestFromInternet);
                            buttonLatest.setText(getString(R.string.update_from_internet_latest) + " " + _latest.version);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Writes each archive entry under the app folder, keeping the entry's relative path, and
     * returns the files written, in archive order.
     */
    public ArrayList unZipIt(File zipFile) {
        zipFile.getParent();
        ArrayList fileList = new ArrayList();
        byte[] buffer = new byte[1024];
        try {
            File fObjDirectory = FileFunctions.getAppFolder();
            ZipInputStream zis = new ZipInputStream(FileFunctions.newFileInputStream(zipFile));
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                String fileName = ze.getName();
                File newFile = new File(fObjDirectory, fileName);
                // Stop on entries that would land outside the app folder
                if (!newFile.getCanonicalPath().startsWith(FileFunctions.getAppFolder().getCanonicalPath()))
                    break;

                // Creates any subfolders the entry path names, such as "fw/a.ldp" needing "fw",
                // before the file is opened.
                new File(newFile.getParent()).mkdirs();
                if(zis.available() > 0) {
                    OutputStream fos = FileFunctions.newFileOutputStream(newFile);
                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    // Only entries that were written are listed, so later steps see only those
                    // files.
                    fileList.add(newFile);
                }
                ze = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * Runs on its own thread because copying, unzipping and starting the first upload all do file
     * or receiver I/O.
     */
    public void unzipAndStart(File fileObj) {
        _fileZip = fileObj;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // An archive from outside the app folder is first copied to the trash folder, and
                // the rest of the method uses that copy.
                if (!_fileZip.getPath().startsWith(FileFunctions.getAppFolder().getPath())) {
                    FileFunctions.copyFile(_fileZip, new File(FileFunctions.getTrashFolder(), _fileZip.getName()));
                    _fileZip = new File(FileFunctions.getTrashFolder(), _fileZip.getName());
                }
                _firmwareFiles = unZipIt(_fileZip);
                // Files sort by their path names, and that order is the upload order; index 0 and
                // a true result start the chain in uploadNextFirmwareFile.
                Collections.sort(_firmwareFiles);
                _firmwareFileIndex = 0;
                _uploadFirmwareResult = true;
                uploadNextFirmwareFile();
            }
        });
        thread.start();
    }


    /**
     * Called once the receiver has restarted, or has failed to: only when the restart and the last
     * upload both succeeded does it move to the next file, otherwise it closes the run with the
     * combined result.
     */
    public void downloadRestart(final String filename, final boolean result) {
        _resetResult = result;
        if (result && _uploadFirmwareResult){
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Incrementing on a worker thread keeps the next upload's receiver I/O off the
                    // UI thread.
                    _firmwareFileIndex++;
                    uploadNextFirmwareFile();
                }
            });
            thread.start();
        }
        else if (_handler != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog(true);
                    showResultDialog(_uploadFirmwareResult);
                }
            });
        }
    }

    @Override
    public void downloadFinished(final String filename, final boolean result) {
        _uploadFirmwareResult = result;
        if (_handler != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    if (_uploadFirmwareResult) {
                        if (_progressDialog != null) {
                            _progressDialog.setMessage(__("Restarting..."));
                        }
                        resetAndReconnect();
                    } else {
                        hideProgressDialog(true);
                        showResultDialog(_uploadFirmwareResult);
                    }
                }
            });
        }
    }

    @Override
    public boolean downloadStarted(String filename) {
        if(filename != null) {
            if (filename.indexOf("main") >= 0) {
                filename = __("main firmware");
            } else if (filename.indexOf("floader") >= 0) {
                filename = __("firmware loader");
            }
            if (filename.indexOf("mcus") >= 0) {
                filename = __("radio firmware") ;
            }
        }
        else {
            filename = "";
        }
        _filename = filename;
        if (_handler != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    if (_progressDialog != null) {
                        _progressDialog.setMessage(String.format(__("Uploading %s ..."), _filename));
                    }
                }
            });
        }
        // Always lets the upload go ahead.
        return true;
    }

    @Override
    public void disconnected() {
    }

    @Override
    public void connectedError(IOException e) {
        // Connection events matter only during an upload run; an error ends it through
        // downloadRestart with a false result, passing the exception message as the file name
        // argument.
        if (_firmwareFileIndex >= 0) {
            downloadRestart(e != null ? e.getMessage() : "Error!", false);
        }
    }

    @Override
    public void connectionPrompt(String message) {
        if (_progressDialog != null) {
            _progressDialog.setMessage(message);
        }
    }

    @Override
    public void connectedOK(BluetoothSocket socket) {
        if (_firmwareFileIndex >= 0) {
            downloadRestart("", true);
        }
    }

    @Override
    public void connectedOK(MySocketClient client) {
        if (_firmwareFileIndex >= 0) {
            downloadRestart("", true);
        }
    }

    @Override
    public void connectedLoginError(MySocketClient client, String message) {
        if (_firmwareFileIndex >= 0) {
            downloadRestart("", false);
        }
    }
    /**
     * Drops the link and then checks every 5 seconds, up to 10 times (about 50 seconds), asking to
     * reconnect while the receiver is disconnected and stopping as soon as it reports working.
     */
    public void resetAndReconnect() {
        Thread resetThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                ReceiverModel model = ReceiverModel.getInstance();
                model.disconnect(false, false);
                boolean result = false;
                while (index < 10) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e1) {
                    }
                    if (model.isDisconnected()) {
                        model.reconnect(null);
                    } else if(model.isWorking()) {
                        break;
                    }
                    ++index;
                }
                // The result depends only on the state after the loop, so a receiver still not
                // working after the tenth wait counts as a failed restart.
                if(model.isWorking()) {
                    result = true;
                }
                downloadRestart("", result);
            }
        });
        resetThread.start();
    }

    /**
     * Clearing _isInUploading marks the run as finished, so the next onResume refreshes the
     * version text instead of showing the dialog again.
     */
    public void showResultDialog(final boolean result)
    {
        _isInUploading = false;
        boolean isDestroied = isDestroyed();
        if (!isFinishing() && !isDestroied) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("Firmware Update");
            dialogBuilder.setMessage(result ? __("Firmware has successfully updated") : __("Firmware update error!"));
            dialogBuilder.setIcon(result ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
            dialogBuilder.setPositiveButton(__("Close"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Closing the dialog rereads the versions, so the receiver's new firmware
                    // version appears.
                    updateFirmwareInfo();
                }
            });
            dialogBuilder.show();
        }
    }

    /**
     * Uploads the file at _firmwareFileIndex, or reports the end of the run once the index passes
     * the last file.
     */
    public void uploadNextFirmwareFile() {
        boolean isUploadStarted = false;
        if (_firmwareFiles != null && _firmwareFileIndex < _firmwareFiles.size()) {
            File fileObj = (File) _firmwareFiles.get(_firmwareFileIndex);
            // Files whose names lack ".ldp" are skipped by moving the index on and calling again,
            // so several non-firmware files in a row recurse once each.
            if (fileObj.getName().indexOf(".ldp") == -1) {
                _firmwareFileIndex++;
                uploadNextFirmwareFile();
                return;
            }
            if (fileObj.exists()) {
                _firmwareFileSize = fileObj.length();
                ReceiverModel receiver = ReceiverModel.getInstance();
                // The upload runs asynchronously; its progress and outcome come back through
                // downloadStarted, progress and downloadFinished on this object.
                isUploadStarted = receiver.uploadReceiverFirmware(fileObj.getName(), fileObj, this);
            }
            // A missing file or an upload that cannot start marks the whole run failed and ends
            // it.
            if (!isUploadStarted && _handler != null) {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _uploadFirmwareResult = false;
                        hideProgressDialog(true);
                        showResultDialog(_uploadFirmwareResult);
                    }
                });
            }
        } else if (_handler != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog(true);
                    showResultDialog(_uploadFirmwareResult);
                }
            });
        }
    }


    @Override
    public void progress(final int sent) {
        int progressPercent = _progress;
        if(_firmwareFileSize > 0) {
            double progress = ((double)sent) * 100;
            progressPercent = (int) (progress/ ((double)_firmwareFileSize));
        }
        if (_progress != progressPercent) {
            _progress = progressPercent;
            if (_handler != null) {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (_progressDialog  != null) {
                            _progressDialog.setProgress(_progress);
                        }
                    }
                });
            }
        }
    }
}
