/*
 * Moves a file over sound using FSK modulation. In send mode it reads the whole file named by the
 * "File" extra, feeds it to an FSKEncoder in chunks of up to 128 bytes, and writes the encoded
 * samples to an AudioTrack. In receive mode a high-priority thread reads microphone samples into
 * an FSKDecoder, and each decoded block is appended to that same file. onCreate reads the
 * "Direction" extra, sets up the controls, builds the FSK objects and starts the transfer.
 * Progress goes to a ProgressDialog, refreshed at most once a second, and the finish callbacks
 * close it and return RESULT_OK to the caller.
 */
package com.eldenia.exchange.gui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.exchange.R;
import com.eldenia.exchange.ReceiveDataListener;
import com.eldenia.exchange.SendDataListener;
import com.eldenia.exchange.audio.FSKConfig;
import com.eldenia.exchange.audio.FSKDecoder;
import com.eldenia.exchange.audio.FSKEncoder;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.fortmats.FileTimeAndSizeConversion;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class ExchangeAudioActivity extends JavadActivity implements ReceiveDataListener, SendDataListener {
    /**
     * Request code passed to requestPermissions for RECORD_AUDIO and matched again in
     * onRequestPermissionsResult.
     */
    public final int MY_PERMISSIONS_AUDIO = 101;
    /**
     * Times of the last progress message for each direction. They are reset to 0 at start, so the
     * first progress call always shows a message.
     */
    public long _lastReadedTime;
    public long _lastSentTime;
    public boolean _titleChanged;
    /**
     * Running byte totals for the progress text. receiveStarted and sendStarted reset them to
     * zero.
     */
    public int _readed;
    public int _sent;
    /**
     * Set by the dialog's Cancel button and read by the send thread between chunks, so cancelling
     * stops after the current chunk.
     */
    public boolean _isCancelled;

    /**
     * Read in full when sending and appended to when receiving, so received data adds to any
     * existing content of the file.
     */
    public File _zipArchieve;
    public ProgressDialog _progressDialog;

    public enum SendOrReceive {
        Send,
        Receive
    }

    public SendOrReceive _sr;
    public String _objectType;

    public TextView mTerminal;
    public EditText mInput;
    public AudioRecord mRecorder;
    public Runnable mRecordFeed;
    /**
     * Size in bytes of the recorder buffer. Each read asks for half this many shorts because every
     * 16-bit sample takes two bytes.
     */
    public int mBufferSize = 0;
    public AudioTrack mAudioTrack;
    public ScrollView mScroll;
    /**
     * True while the terminal should jump to the bottom after new text is appended.
     */
    public boolean mScrollLock = true;

    public FSKConfig mConfig;
    public FSKEncoder mEncoder;
    public FSKDecoder mDecoder;


    /**
     * True on API 23 and above (greater than LOLLIPOP_MR1, which is 22), where permissions must be
     * granted at runtime.
     */
    public final boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Older platforms grant manifest permissions at install time, so true is returned without a
     * check.
     */
    public final boolean hasPermission(String permission) {
        if (canMakeSmores()) {
            return(checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return(true);
    }

    /**
     * The request is asynchronous: recording may start before the user answers, and the answer
     * arrives in onRequestPermissionsResult.
     */
    public void checkAudioPermission() {
        if (!canMakeSmores()) {
            return;
        }

        if (!hasPermission(android.Manifest.permission.RECORD_AUDIO)) {
            requestPermissions(new String[] {android.Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_AUDIO);
        }
    }
    /**
     * Stops both FSK objects, then releases the recorder only if it reached STATE_INITIALIZED, and
     * the track only if its play state is stopped.
     */
    @Override
    public void closeActivity() {
        if (mDecoder != null) {
            mDecoder.stop();
        }
        if (mEncoder != null) {
            mEncoder.stop();
        }

        if (mRecorder != null) {
            if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                mRecorder.stop();
                mRecorder.release();
            }
        }
        if (mAudioTrack != null) {
            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                mAudioTrack.stop();
                mAudioTrack.release();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class receives the layout resource along with the saved state.
        super.onCreate(savedInstanceState, R.layout.activity_exchange_audio);

        checkAudioPermission();

        Intent intent = getIntent();
        if (intent.hasExtra("File")) {
            String zipArchieve = intent.getStringExtra("File");
            _zipArchieve = new File(zipArchieve);
        }
        if (intent.hasExtra("ObjectType")) {
            _objectType = intent.getStringExtra("ObjectType");
        }
        // Only the exact strings "Send" and "Receive" start a transfer. A missing or different
        // value leaves the screen idle.
        if (intent.hasExtra("Direction")) {
            String direction = intent.getStringExtra("Direction");
            if (direction != null && direction.equals("Send")) {
                viewControlsFor(SendOrReceive.Send);
                initFSKForSend();
                startSend();
            } else if (direction != null && direction.equals("Receive")) {
                viewControlsFor(SendOrReceive.Receive);
                initFSKForReceive();
                startReceive();
            }
        }

        mTerminal = (TextView)findViewById(R.id.terminal);
        mInput = (EditText)findViewById(R.id.input);
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // A newline is added so each submitted line ends in "\n". getBytes() encodes
                    // the text with the platform default charset before it goes to the encoder.
                    String text = v.getText().toString() + "\n";
                    mEncoder.appendData(text.getBytes());
                    mTerminal.setText(mTerminal.getText() + text);
                    mInput.setText("");
                    if (mScrollLock) {
                        mScroll.fullScroll(View.FOCUS_DOWN);
                    }
                    return true;
                }
                return false;
            }
        });

        mScroll = (ScrollView)findViewById(R.id.scrollview);
        mScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Zero exactly when the view is scrolled to the bottom. For example, scrollY
                    // 600 plus height 400 minus terminal height 1000 gives 0, so auto-scroll is
                    // turned back on.
                    int y = mScroll.getScrollY() + mScroll.getHeight() - mTerminal.getHeight();
                    if (y == 0) {
                        mScrollLock = true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Touching the view pauses auto-scroll so the user can read earlier output.
                    mScrollLock = false;
                }
                // Returning false lets the ScrollView still handle the touch and scroll.
                return false;
            }
        });

    }

    public void initFSKConfig() {
        try {
            // The sample rate of 44100 matches the recorder set up below. If the constructor
            // throws IOException, the trace is printed and mConfig keeps its previous value.
            mConfig = new FSKConfig(44100, 2, 1, 5, 20);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void initFSKForReceive() {
        initFSKConfig();
        mRecordFeed = new Runnable() {
            @Override
            public void run() {
                // Loops until recording stops. Each pass allocates a new array of mBufferSize/2
                // shorts, fills it from the recorder and passes it to the decoder.
                while (mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    short[] tmps = new short[mBufferSize / 2];
                    mRecorder.read(tmps, 0, mBufferSize / 2);
                    mDecoder.appendSignal(tmps);
                }
            }
        };

        // For each decoded block the file is opened in append mode, written and closed again. An
        // IOException is caught without action, and progress is still reported through
        // dataArrived.
        mDecoder = new FSKDecoder(mConfig, new FSKDecoder.FSKDecoderCallback() {
            @Override
            public void decoded(final byte[] newData) {
                OutputStream fileOutputStream = null;
                try {
                    fileOutputStream = FileFunctions.newFileOutputStream(_zipArchieve, true);
                    fileOutputStream.write(newData);
                } catch (IOException ex) {
                } finally {
                    try {
                        if (fileOutputStream != null)
                            fileOutputStream.close();
                    } catch (IOException ex) {
                    }
                }
                dataArrived(newData);
            }
        });

        // Ten times the device minimum for 44.1 kHz mono 16-bit input.
        mBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 10;
        // Audio source 1 is MediaRecorder.AudioSource.MIC.
        mRecorder = new AudioRecord(1, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
        if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
            mRecorder.startRecording();

            // The thread is started only after startRecording, because its loop ends as soon as
            // the recording state is not RECORDING.
            Thread thread = new Thread(mRecordFeed);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        } else {
            Log.i("FSKDecoder", "Please check the recorder settings, something is wrong!");
        }
    }

    public void initFSKForSend() {

        initFSKConfig();

        mEncoder = new FSKEncoder(mConfig, new FSKEncoder.FSKEncoderCallback() {

            @Override
            public void encoded(byte[] newData, short[] newDataShort) {
                // Writes whichever of the two encoded buffers matches the configured PCM format.
                if (mConfig.pcmFormat == AudioFormat.ENCODING_PCM_8BIT) {
                    mAudioTrack.write(newData, 0, newData.length);
                } else if (mConfig.pcmFormat == AudioFormat.ENCODING_PCM_16BIT) {
                    mAudioTrack.write(newDataShort, 0, newDataShort.length);
                }
            }
        });

        // A mono 16-bit streaming track at the configured sample rate with a 1024-byte buffer.
        // play() is called first so later writes go straight to output.
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mConfig.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 1024, AudioTrack.MODE_STREAM);
        mAudioTrack.play();

    }


    /**
     * Records the direction and shows the device prompt only for sending and the device list only
     * for receiving.
     */
    public void viewControlsFor(SendOrReceive sr) {
        _sr = sr;

        TextView textInfo = findViewById(R.id.textInfo);
        textInfo.setText(__(sr == SendOrReceive.Send ? "Press Send button" : "Press Receive button"));

        View tv = findViewById(R.id.textSelectDevice);
        tv.setVisibility(sr == SendOrReceive.Send ? View.VISIBLE : View.GONE);

        tv = findViewById(R.id.listDevices);
        tv.setVisibility(sr == SendOrReceive.Receive ? View.VISIBLE : View.GONE);

        Button sendOrReceive = (Button) findViewById(R.id.buttonSendReceive);
        sendOrReceive.setText(__(sr == SendOrReceive.Send ? "Send" : "Receive"));
        sendOrReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    /**
     * sendStarted resets the counters and shows the dialog before the worker thread begins
     * reading.
     */
    public void startSend() {
        sendStarted();
        _isCancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedInputStream inputStream = null;
                try {
                    inputStream = new BufferedInputStream(FileFunctions.newFileInputStream(_zipArchieve));

                    // available() is used as the file size, and the whole file is loaded into
                    // memory with a single read.
                    int size = inputStream.available();
                    byte[] buffer = new byte[size];

                    inputStream.read(buffer);
                    inputStream.close();

                    // Send File
                    if (size <= 128) {
                        // A file of 128 bytes or less goes to the encoder in one piece with no
                        // pause.
                        mEncoder.appendData(buffer);
                        dataSent(size);
                    } else {
                        byte[] dataBuffer = new byte[128];
                        ByteBuffer bBuffer = ByteBuffer.wrap(buffer);
                        // Splits the file into 128-byte chunks. A 300-byte file gives 128, 128 and
                        // then a new 44-byte array for the rest.
                        while (bBuffer.remaining() > 0 && !_isCancelled) {
                            if (bBuffer.remaining() < dataBuffer.length) {
                                dataBuffer = new byte[bBuffer.remaining()];
                            }
                            bBuffer.get(dataBuffer);
                            mEncoder.appendData(dataBuffer);
                            dataSent(dataBuffer.length);

                            try {
                                // Waits 1330 ms after every chunk, including the last one, before
                                // checking the loop condition again.
                                Thread.sleep(1330);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                } catch (IOException e) {

                } finally {
                    try {
                        if (inputStream != null)
                            inputStream.close();
                        // Runs whether the read succeeded or failed, unless close throws first. It
                        // closes the dialog and finishes the activity.
                        sendFinished();
                    } catch (IOException e) {
                    }
                }
            }
        }).start();

    }

    /**
     * Only shows the dialog. The recording thread was already started by initFSKForReceive.
     */
    public void startReceive() {
        showProgressDialog();
    }

    /**
     * Resets the receive counters and shows the dialog on the UI thread if none is open.
     */
    @Override
    public void receiveStarted() {
        _readed = 0;
        _lastReadedTime = 0;
        _titleChanged = false;
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              if (_progressDialog == null) {
                                  showProgressDialog();
                              }
                          }
                      }
        );
    }

    @Override
    public void receiveFinished() {
        // Sends the file path and object type back to the caller before finishing.
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              if (_progressDialog != null) {
                                  closeProgressDialog();
                              }
                              Intent intent = new Intent();
                              if (_zipArchieve != null) {
                                  intent.putExtra("File", _zipArchieve.getPath());
                              }
                              intent.putExtra("ObjectType", _objectType);
                              ExchangeAudioActivity.this.setResult(RESULT_OK, intent);
                              ExchangeAudioActivity.this.finish();
                          }
                      }
        );

    }

    /**
     * Empty or null blocks are ignored. Others add to the total, and a message is shown only if
     * more than one second has passed since the last one.
     */
    @Override
    public void dataArrived(byte[] arrived) {
        if (arrived != null && arrived.length > 0) {
            _readed += arrived.length;

            if (_titleChanged) {
                setTitle(__("Loading..."));
                _titleChanged = false;
            }

            if (System.currentTimeMillis() - _lastReadedTime > 1000) {
                String size = FileTimeAndSizeConversion.formatSizeString(_readed);
                info(String.format(__("Loaded %s"), size));
                _lastReadedTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Works like receiveStarted but for the send counters. It is called from onCreate's thread
     * before the worker starts.
     */
    public void sendStarted() {
        _sent = 0;
        _lastSentTime = 0;
        _titleChanged = false;
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              if (_progressDialog == null) {
                                  showProgressDialog();
                              }
                          }
                      }
        );
    }

    @Override
    public void sendFinished() {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              if (_progressDialog != null) {
                                  closeProgressDialog();
                              }
                              // Sending finishes with RESULT_OK and no result data.
                              ExchangeAudioActivity.this.setResult(RESULT_OK);
                              ExchangeAudioActivity.this.finish();
                          }
                      }
        );
    }

    /**
     * Adds each chunk length to the total and shows the formatted size at most once per second.
     */
    @Override
    public void dataSent(int sent) {
        _sent += sent;
        if (System.currentTimeMillis() - _lastSentTime > 1000) {
            String size = FileTimeAndSizeConversion.formatSizeString(_sent);
            info(String.format(__("Sent %s"), size));
            _lastSentTime = System.currentTimeMillis();
        }
    }

    /**
     * Changes only the progress dialog's title, never the window title. The change is posted to
     * the UI thread so background threads may call it.
     */
    public void setTitle(final String title) {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              if (_progressDialog != null) {
                                  _progressDialog.setTitle(title);
                              }
                          }
                      }
        );
    }

    /**
     * Posted to the UI thread. It does nothing if no dialog is open.
     */
    @Override
    public void info(final String info) {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              if (_progressDialog != null) {
                                  _progressDialog.setMessage(info);
                              }
                          }
                      }
        );


    }

    /**
     * Skipped once the activity is destroyed. An IllegalArgumentException from dismiss is printed,
     * and the reference is cleared either way.
     */
    public void closeProgressDialog() {
        if (this.isDestroyed()) {
            return;
        }

        if (_progressDialog != null) {
            try {
                _progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            _progressDialog = null;
        }
    }

    public final void showProgressDialog() {
        if (_progressDialog == null) {
            // Built only when no dialog exists, so repeated calls never stack dialogs.
            _progressDialog = new ProgressDialog(ExchangeAudioActivity.this);
            _progressDialog.setTitle(__("Please Wait!!"));
            _progressDialog.setMessage(__("Wait!!"));
            _progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the reference lets a later showProgressDialog build a new dialog.
                    _isCancelled = true;
                    _progressDialog = null;
                    dialog.dismiss();
                }
            });

            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            _progressDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base class inflates the given menu resource.
        return super.onCreateOptionsMenu(menu, R.menu.exchange_network);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            // Consumed without any other action.
            return true;
        } else if (id == R.id.action_enable_wifidirect) {
            // Opens the system wireless settings screen.
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_AUDIO:
                // Only the first grant result is checked. A denial shows a toast and the
                // permission is not requested again.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(
                            this,
                            __("Permission denied to access to network"),
                            Toast.LENGTH_SHORT).show();
                }
        }
    }
}
