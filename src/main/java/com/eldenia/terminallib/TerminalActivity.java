package com.eldenia.terminallib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.Toast;

import com.eldenia.communication.DeviceDataListener;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filedialogs.SimpleFileDialog;
import com.velbevel.android.simplefilechooser.ui.JavadFileSelector;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Serves as a raw terminal to the receiver. Typed commands go out through ReceiverModel, and sent
 * and received bytes come back through the listener callbacks, which post them to a main-thread
 * Handler for display and optional file logging. On creation it turns off NTRIP data, registers as
 * the device listener and starts paused; it then sends a marker command, and output is shown only
 * once the echoed marker is seen. closeActivity undoes the listener and NTRIP changes. Command
 * history is kept in TerminalCommands.txt in the app folder and feeds an autocomplete field.
 */
public class TerminalActivity extends JavadActivity implements DeviceDataListener {

	/**
	 * Static and replaced on every onCreate; dataSent and dataArrived post to it, so they depend
	 * on onCreate having run.
	 */
	public static Handler _handler;
	public boolean _shouldDisconnect;
	/**
	 * While true, the handler drops incoming text from the view and only scans it for the marker.
	 */
	public boolean _paused = false;
	/**
	 * Raw list of command strings that backs the autocomplete adapter and is written back to the
	 * history file.
	 */
	public ArrayList _commands;
	public ArrayAdapter<String> _commandAdapter;
	public boolean _log = false;
	public OutputStream _logStream;
	public String _logFileName;

	@Override
	public void closeActivity(){
		// Reverses what onCreate set up: it removes this listener and turns NTRIP data back on.
		ReceiverModel.getInstance().setDeviceDataListener(null);
		ReceiverModel.getInstance().setEnableNtripData(true);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_terminal);
		// Back navigation disconnects the receiver unless the starting intent carried the
		// DontDisconnect extra.
		_shouldDisconnect = !getIntent().hasExtra("DontDisconnect");
			_commands = readPreviousCommands();
			_commandAdapter = new ArrayAdapter(this, android.R.layout.select_dialog_item, _commands);
			((AutoCompleteTextView) findViewById(R.id.editTextCommands)).setAdapter(_commandAdapter);
		((Button) findViewById(R.id.buttonSend)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendCommand();
			}
		});
		((Button) findViewById(R.id.buttonClear)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearCommand();
			}
		});
		((Button) findViewById(R.id.buttonPause)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pauseCommand();
			}
		});
		((Button) findViewById(R.id.buttonLog)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logCommand();
			}
		});
		((Button) findViewById(R.id.buttonScript)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				scriptCommand();
			}
		});
		EditText editTextAnswers = (EditText) findViewById(R.id.editTextAnswers);
		editTextAnswers.setScroller(new Scroller(this));
		editTextAnswers.setVerticalScrollBarEnabled(true);
		editTextAnswers.setMovementMethod(new ScrollingMovementMethod());

		// Created on the UI thread, so messages run there; what == 2 marks sent data, which is
		// preceded by a new ">>" line, and what == 1 marks received data.
		_handler = new Handler() {
			public void handleMessage(Message msg) {
				if (_paused == false) {
					EditText te = (EditText) findViewById(R.id.editTextAnswers);
					boolean outputLabel = (msg.what == 2);
					if (outputLabel) {
						te.append("\n>>");
					}
					byte[] data = (byte[]) msg.obj;
					String s = byteArrayToString(data);
					te.append(s);
					// When the text passes 20000 characters, the first 10000 are removed; for
					// example 20500 characters shrink to 10500.
					int max_size = 20000;
					if (te.getText().length() > max_size) {
						te.getText().delete(0, max_size / 2);
					}
					// Scrolls to the last line by taking the full text height minus the view
					// height, or back to the top when the text fits.
					int scrollAmount = te.getLayout().getLineTop(te.getLineCount()) - te.getHeight();
					if (scrollAmount > 0) {

						te.scrollTo(0, scrollAmount);
					} else te.scrollTo(0, 0);
					// The log gets the raw bytes, not the filtered string shown on screen.
					if (_logStream != null) {
						try {
							_logStream.write(data);
						} catch (IOException e) {
							Log.d("WriteData to log:", e.getLocalizedMessage());
						}
					}
				}
				else {
					// While paused, wait for the echoed marker to resume output
					byte[] data = (byte[]) msg.obj;
					String s = byteArrayToString(data);
					// Every chunk before the one holding the marker is dropped, both from the view
					// and from the log.
					int pos = s.indexOf("%PAUSED%");
					if (pos != -1)
						_paused = false;
				}
			}
		};
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		receiverModel.setEnableNtripData(false);
		// Pausing before registering keeps receiver output that arrives before the marker echo off
		// the screen.
		_paused = true;
		ReceiverModel.getInstance().setDeviceDataListener(this);
		ReceiverModel.getInstance().sendCommand("%PAUSED%");
	}

	@Override
	public void dataSent(byte[] data, int offset, int size)
	{
		if (data != null && size > 0) {
			byte[] datad = new byte[size];
			// Copies only the range from offset to offset+size, so the queued message holds
			// exactly the bytes that were sent.
			System.arraycopy(data, offset, datad, 0, size);
			Message.obtain(_handler, 2, datad).sendToTarget();
		}
	}

	@Override
	public void dataArrived(byte[] data)
	{

		// Unlike dataSent, the received array is queued as it is, without a copy.
		Message.obtain(_handler, 1, data).sendToTarget();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (_shouldDisconnect)
			disconnectFromReceiver();
		super.onBackPressed();
	}

	public void disconnectFromReceiver() {
		ReceiverModel rm = ReceiverModel.getInstance();
		if (rm.isWorking()) {
			rm.disconnect(true, true);
			// Waits at most three times 100 ms, about 300 ms in all, on the calling thread, and
			// stops early once the receiver reports it is no longer working.
			for (int intervalCounter = 0; intervalCounter < 3; intervalCounter++) {
				try {
					TimeUnit.MILLISECONDS.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (rm.isWorking() == false)
					break;
			}
		}
		rm.setReadyToExit(false);
	}

	/**
	 * Java bytes are signed, so values 128 to 255 arrive negative and become '.', as do control
	 * bytes other than line feed; for example 0x41 0x0D 0x0A gives "A.\n".
	 */
	public final String byteArrayToString(byte[] bp) {
		StringBuffer sb = new StringBuffer();
		for (byte b : bp) {
			if ((b > 31 && b < 250) || b == 10)
				sb.append((char) b);
			else
				sb.append('.');
		}
		return sb.toString();
	}

	public final void logCommand() {
		// The first click opens a save dialog, and the stream is opened in its callback; if
		// opening fails, _log stays false and the file name is cleared.
		if (!_log) {
			File path = FileFunctions.getAppFolder();
			SimpleFileDialog FileSaveDialog = new SimpleFileDialog(this, "FileSave",
					path.getPath(), new SimpleFileDialog.SimpleFileDialogListener() {
				@Override
				public void onChosenDir(String chosenDir) {
					_logFileName = chosenDir;
					Toast.makeText(TerminalActivity.this, "Chosen FileSaveDialog File: " +
							_logFileName, Toast.LENGTH_LONG).show();
					try{
						_logStream = FileFunctions.newFileOutputStream(new File(_logFileName));
						((Button)findViewById(R.id.buttonLog)).setText(getResources().getString(R.string.button_stop_log));
						_log = true;
					} catch (IOException e) {
						_logFileName = null;
					}
				}
			});

			FileSaveDialog.Default_File_Name = "terminal.log";
			FileSaveDialog.chooseFile_or_Dir();
		} else {
			// A second click closes the stream and resets the button text and state.
			try {
				_logStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			_logStream = null;
			_logFileName = null;
			((Button)findViewById(R.id.buttonLog)).setText(getResources().getString(R.string.button_log));
			_log = false;
		}

	}


	public final void scriptCommand() {
		// Request code 141 is matched in onActivityResult; only files ending in .jpc or .opt are
		// offered.
		JavadFileSelector.showFileDialog(this, null,
				Arrays.asList(".jpc", ".opt"),
				141
		);
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 141 && resultCode == RESULT_OK ) {
			if (data != null) {
				File file = JavadFileSelector.getSelectedFile(this, data);
				String script = file.toString();

				EditText editText = (EditText) findViewById(R.id.editTextCommands);
				// Puts "@" and the file path in the command field; nothing is sent until Send is
				// pressed.
				editText.setText("@"+script);
			}
		}

	}

	public final void clearCommand() {
		EditText te = (EditText) findViewById(R.id.editTextAnswers);
		te.setText("");
	}

	public final void pauseCommand() {
		// Toggles display by hand; the button shows the resume label while paused.
		_paused = !_paused;
		Button pauseButton = (Button)findViewById(R.id.buttonPause);

		String pauseString = getResources().getString(R.string.button_pause);
		pauseButton.setText(_paused?getResources().getString(R.string.button_resume):pauseString);
	}

	/**
	 * Reads one command per line; a missing file gives an empty list, and an IO error keeps the
	 * lines already read.
	 */
	public ArrayList readPreviousCommands() {
		ArrayList commands = new ArrayList();
		File file = new File(FileFunctions.getAppFolder(), "TerminalCommands.txt");
		if( !file.exists() )
			return commands;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(FileFunctions.newFileInputStream(file)));
			String line;
			while ((line = br.readLine()) != null) {
				commands.add(line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return commands;
	}

	/**
	 * Rewrites the whole file from _commands each time and returns false on any IO error.
	 */
	public boolean savePreviousCommands() {
		try {
			File file = new File(FileFunctions.getAppFolder(), "TerminalCommands.txt");
			if (!file.exists()) {
				FileFunctions.createNewFile(file);
			}
			OutputStream fOut = FileFunctions.newFileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			for (int i = 0; i < _commands.size(); ++i)
			{
					osw.append((String)_commands.get(i) + "\n");
			}
			osw.close();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public final void sendCommand() {
		AutoCompleteTextView te = (AutoCompleteTextView) findViewById(R.id.editTextCommands);
		String command = te.getText().toString() ;
		// The text is sent exactly as typed, and the same text is echoed after ">>" to the view
		// and the log.
		ReceiverModel.getInstance().sendCommand(command);
		EditText et = (EditText) findViewById(R.id.editTextAnswers);
		String text = ">>" + command + "\n";
		et.append(text);
		if (_logStream != null) {
			try {
				_logStream.write(text.getBytes());
			} catch (IOException e) {
				Log.d("WriteData to log filed:", e.getLocalizedMessage());
			}
		}

		int i;
		// A linear search skips duplicates; with history ["a","b"], sending "b" breaks at i=1 and
		// changes nothing, while sending "c" ends with i == 2, so "c" is added, the adapter is
		// rebuilt and the file is saved.
		for (i = 0; i < _commands.size(); ++i)
		{
			if (command.equals((_commands.get(i)))) {
				break;
			}
		}
		if (i == _commands.size())
		{
			_commands.add(command);
			_commandAdapter = new ArrayAdapter(this, android.R.layout.select_dialog_item, _commands);
			te.setAdapter(_commandAdapter);
			savePreviousCommands();
		}
	}
}
