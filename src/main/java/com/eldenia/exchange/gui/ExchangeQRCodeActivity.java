/*
 * Moves a file between two devices as a series of QR codes. On the sending side the file is split
 * into 2000-byte chunks, each prefixed with a 4-byte index header, Base64-encoded and drawn as a
 * QR image that the user steps through with Prev and Next. On the receiving side the target file
 * is emptied first, then each scan result is checked against the expected index and appended
 * through dataArrived until the last index arrives, after which receiveFinished hands the file
 * path back to the caller. _qrcodeIndex is the shared cursor on both sides, and progress text goes
 * through a dialog updated on the UI thread.
 */
package com.eldenia.exchange.gui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.eldenia.exchange.R;
import com.eldenia.exchange.ReceiveDataListener;
import com.eldenia.exchange.SendDataListener;
import com.eldenia.utils.Base64;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ExchangeQRCodeActivity extends JavadActivity implements
        ReceiveDataListener, SendDataListener {
    /**
     * Archive being sent, or the file that received chunks are written to; set from the "File"
     * extra and null if that extra is absent.
     */
    public File _zipArchieve;
    /**
     * Bytes appended so far on the receiving side, used in progress messages.
     */
    public int _readed;
    public int _sent;
    /**
     * Time of the last receive-progress message, used to limit updates to one per second.
     */
    public long _lastReadedTime;
    /**
     * Time of the last send-progress message, same one-second limit.
     */
    public long _lastSentTime;
    public boolean _titleChanged = false;
    /**
     * Current chunk position: the one displayed when sending, the one expected next when
     * receiving; starts at 0.
     */
    public int _qrcodeIndex;
    public String _objectType;
    /**
     * Index of the final chunk, file length divided by 2000 rounded down; e.g. 4500 bytes gives 2,
     * so three codes.
     */
    public int _lastQRCodeIndex;
    public ProgressDialog _progressDialog;

    /**
     * Request code matched again in onRequestPermissionsResult.
     */
    public final int MY_PERMISSIONS_CAMERA = 101;

    public enum SendOrReceive {
        Send,
        Receive
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_exchange_qrcode);
        checkCameraPermission();
        Intent intent = this.getIntent();
        if (intent.hasExtra("File")) {
            final String fileName;
            fileName = intent.getStringExtra("File");
            _zipArchieve = new File(fileName);
        }
        if (intent.hasExtra("ObjectType")) {
            _objectType = intent.getStringExtra("ObjectType");
        }
        // Only the exact strings "Send" and "Receive" start a transfer; any other or missing value
        // leaves the screen idle.
        if (intent.hasExtra("Direction")) {
            String s = intent.getStringExtra("Direction");
            if (s != null && s.equals("Send")) {
                viewControlsFor(SendOrReceive.Send);
                startSend();
            } else if (s != null && s.equals("Receive")) {
                viewControlsFor(SendOrReceive.Receive);
                startReceive();
            }// Direction
        }
    }

    /**
     * True from API 23 upward, where camera permission must be granted at runtime.
     */
    public final boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Below API 23 permissions are granted at install time, so this reports true without asking.
     */
    public final boolean hasPermission(String permission) {
        return !canMakeSmores() || (checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED);
    }

    public void checkCameraPermission() {
        if (!canMakeSmores()) {
            return;
        }
        if (hasPermission(Manifest.permission.CAMERA)) {
            return;
        }
        // The answer arrives asynchronously in onRequestPermissionsResult; nothing here waits for
        // it.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_CAMERA);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_CAMERA:
                // An empty result array means the request was interrupted, so it is treated like a
                // denial; only a toast follows, with no retry.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Toast message for permission denial
                    Toast.makeText(this, __("Permission denied to access camera"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Send mode shows the QR image and Prev/Next, while receive mode hides both because the
     * external scanner does the work.
     */
    public void viewControlsFor(SendOrReceive sr) {
        ((TextView) findViewById(R.id.textInfo))
                .setText(sr == SendOrReceive.Send ? R.string.scan_the_code_with_other_device : R.string.point_to_qrcode);
        findViewById(R.id.groupPrevNext).setVisibility(sr == SendOrReceive.Send ? View.VISIBLE : View.GONE);
        findViewById(R.id.imageQR).setVisibility(sr == SendOrReceive.Send ? View.VISIBLE : View.GONE);

        ((Button) findViewById(R.id.buttonPrev)).setOnClickListener(new View.OnClickListener() {
            public void onClick(
                    View v) {
                // No bounds check here: nextQRCode disables Prev at 0 and Next at the last index,
                // which keeps the cursor in range.
                _qrcodeIndex--;
                nextQRCode();
            }
        });
        ((Button) findViewById(R.id.buttonNext)).setOnClickListener(new View.OnClickListener() {
            public void onClick(
                    View v) {
                _qrcodeIndex++;
                nextQRCode();
            }
        });
    }

    public void startSend() {
        _qrcodeIndex = 0;
        // E.g. a 4000-byte file gives 2, so a third chunk holding only its header and no data is
        // shown.
        _lastQRCodeIndex = (int) (_zipArchieve.length() / 2000);
        nextQRCode();
    }

    public void nextQRCode() {
        ((TextView) findViewById(R.id.textImageNumber)).setText(String.format("%1$d of %2$d",
                _qrcodeIndex + 1, _lastQRCodeIndex + 1));
        ((Button) findViewById(R.id.buttonPrev)).setEnabled(_qrcodeIndex > 0);
        ((Button) findViewById(R.id.buttonNext)).setEnabled(_qrcodeIndex < _lastQRCodeIndex);

        // Null when the file cannot be opened or read, in which case the previous image stays.
        byte[] b = readChunk(_qrcodeIndex);

        if (null != b) {
            int size = 512;
            com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
            try {
                // Base64 turns the binary chunk into text for the QR encoder; a full chunk of 2004
                // bytes becomes 2672 characters.
                BitMatrix bitMatrix = writer.encode(Base64.encodeBase64StringUnChunked(b), BarcodeFormat.QR_CODE, size,
                        size);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                // Copies the module matrix into the bitmap pixel by pixel, black for set modules
                // and white otherwise.
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                ((ImageView) findViewById(R.id.imageQR)).setImageBitmap(bmp);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }// b != null
    }

    /**
     * Returns 4 header bytes followed by the chunk data, or null if the file cannot be opened or
     * read.
     */
    public byte[] readChunk(int index) {
        int chunkSize = 2000;
        RandomAccessFile raf = null;
        byte[] b = null;
        int dataSize = (int) _zipArchieve.length();
        try {
            raf = new RandomAccessFile(_zipArchieve,"r");
            raf.seek(chunkSize * index);
            // Full 2000 bytes unless this is the tail; e.g. with 4500 bytes, index 2 yields 4500 -
            // 4000 = 500.
            int size = chunkSize + index * chunkSize < dataSize ? chunkSize : dataSize - chunkSize * index;
            // Data is read at offset 4, leaving room for the header.
            b = new byte[size + 4];
            raf.read(b, 4, size);
            // Header is little-endian, current index low byte first and then the last index, taken
            // from the fields rather than from the index argument, so it matches the data only
            // when callers pass _qrcodeIndex.
            b[0] = (byte) (_qrcodeIndex % 256);
            b[1] = (byte) (_qrcodeIndex / 256);
            b[2] = (byte) (_lastQRCodeIndex % 256);
            b[3] = (byte) (_lastQRCodeIndex / 256);
            }catch(IOException e){
            }finally{
            if(null != raf) {
                try {
                    raf.close();
                }catch(IOException ea){}
            }
        }
        return b;
    }

    /**
     * Receives the scanner's result; parseActivityResult returns null for results from other
     * requests, and those are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            String message = "";
            // Null contents mean the user left the scanner without reading a code.
            if (scanResult.getContents() == null) {
                message = __("Cancelled");
            } else {
                String s = scanResult.getContents();
                if (s != null) {
                        byte rb[] = Base64.decodeBase64(s);
                        if (rb != null && rb.length >= 4) {
                            // Reads the header written by readChunk; getShort is signed, so
                            // indices above 32767 come back negative.
                            short receivedIndex = ByteBuffer.wrap(rb, 0, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
                            short totalIndex = ByteBuffer.wrap(rb, 2, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();

                            // Only the expected chunk is appended, so a repeated or skipped code
                            // never writes data and the user can rescan through OK.
                            if (receivedIndex == _qrcodeIndex) {
                                byte[] data = new byte[rb.length - 4];
                                System.arraycopy(rb, 4, data, 0, rb.length - 4);
                                dataArrived(data);
                                _qrcodeIndex++;
                                // totalIndex is the index of the last code, which must be read as well
                                if (_qrcodeIndex <= totalIndex)
                                    message = __("OK. Ready to read next QR code #") + _qrcodeIndex;
                                else {
                                    // After the last chunk the result is returned and the activity
                                    // finishes, so no dialog is shown.
                                    receiveFinished();
                                    return; // without building dialog
                                }
                            } else {
                                message = String.format(__("Wrong QR Code number. Waited %1$d, received %2$d"), _qrcodeIndex, receivedIndex);
                            }
                        } else {
                            message = "Error";
                        }
                } else {
                    message = "Error";
                }
            }

            // show possibilities

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(__("Readed"));
            builder.setMessage(message);
            builder.setPositiveButton(__("OK"), new DialogInterface.OnClickListener() {
                public void onClick(
                        DialogInterface dialog, int which) {
                    dialog.dismiss();
                    readNextQRCode();
                }
            });
            builder.setNegativeButton(__("Finish"), new DialogInterface.OnClickListener() {
                public void onClick(
                        DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ExchangeQRCodeActivity.this.finish();
                }
            });

            builder.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void closeActivity() {

    }

    /**
     * Opening with append false empties any earlier content so later appends start from an empty
     * file; the stream is closed at once, and scanning starts even if opening failed.
     */
    public void startReceive() {
        OutputStream s = null;
        try {
            s = FileFunctions.newFileOutputStream(_zipArchieve, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null != s)
            try {
                s.close();
            } catch (IOException ie) {
            }
        readNextQRCode();
    }

    public void readNextQRCode() {
        // Each call launches the scanner anew, and its result comes back in onActivityResult.
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.initiateScan();
    }

    /**
     * Posts to the UI thread so listener callbacks on other threads can call it; does nothing
     * while no dialog is shown.
     */
    public void info(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog != null)
                    _progressDialog.setMessage(info);
            }
        });
    }

    public void closeProgressDialog() {
        // Returns early once the activity is destroyed; an IllegalArgumentException from dismiss
        // is logged and the field is still cleared.
        if (isDestroyed())
            return;
        if (_progressDialog != null) {
            try {
                _progressDialog.dismiss();
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
            _progressDialog = null;
        }
    }

    /**
     * Creates at most one dialog; it ignores back presses and outside taps, and its Cancel button
     * clears the field so a later call can build a new one.
     */
    public final void showProgressDialog() {
        if (_progressDialog == null) {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setTitle(__("Please Wait!!"));
            _progressDialog.setMessage(__("Wait!!"));
            _progressDialog.setCancelable(false);
            _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        public void onClick(
                                DialogInterface dialog, int which) {

                            _progressDialog = null;
                            dialog.dismiss();
                        }
                    });
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.show();
        }
    }

    @Override
    public void receiveStarted() {
        // Resets the counters so progress and throttling start fresh for each transfer.
        _readed = 0;
        _lastReadedTime = 0;
        _titleChanged = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog == null)
                    showProgressDialog();

            }
        });
    }

    @Override
    public void receiveFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog != null) {
                    closeProgressDialog();
                }
                // The result carries the file path and object type back to the launching activity.
                Intent i = new Intent();
                if (_zipArchieve != null)
                    i.putExtra("File", _zipArchieve.getPath());
                i.putExtra("ObjectType", _objectType);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });
    }

    @Override
    public void dataArrived(byte[] data) {
        OutputStream s = null;
        String sz;
        try {
            if (null != data) {
                if (data.length > 0) {
                    // Reopens the file in append mode for each chunk and closes it afterwards, so
                    // nothing stays open between scans.
                    s = FileFunctions.newFileOutputStream(_zipArchieve, true);
                    s.write(data);
                    _readed += data.length;
                    if (_titleChanged) {
                        _titleChanged = false;
                        setTitle(__("Loading..."));
                    }
                    // Progress text is refreshed at most once a second; with _lastReadedTime reset
                    // to 0, the first chunk always updates it.
                    if (System.currentTimeMillis() - _lastReadedTime > 1000) {
                        sz = FileTimeAndSizeConversion.formatSizeString(_readed);
                        info(String.format(__("Loaded %s"), sz));
                        _lastReadedTime = System.currentTimeMillis();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (s != null)
            try {
                s.close();
            } catch (IOException e) {
            }

    }

    /**
     * This String overload changes the progress dialog title, not the window title, and has no
     * effect without a dialog.
     */
    public void setTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog != null) {
                    _progressDialog.setTitle(title);
                }
            }
        });
    }

    @Override
    public void dataSent(int count) {
        String sz;
        // Accumulates bytes reported by the sender, with the same one-second throttle as
        // dataArrived.
        _sent += count;
        if (System.currentTimeMillis() - _lastSentTime > 1000) {
            sz = FileTimeAndSizeConversion.formatSizeString(_sent);
            info(String.format(__("Sent %s"), sz));
            _lastSentTime = System.currentTimeMillis();
        }
    }

    @Override
    public void sendFinished() {
        // Runs on the UI thread because the dialog can only be dismissed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog != null)
                    closeProgressDialog();
            }
        });
    }
}
