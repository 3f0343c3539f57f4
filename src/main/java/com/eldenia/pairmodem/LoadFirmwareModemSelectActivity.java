/*
 * Runs the flow that updates a radio modem's firmware over XMODEM. The user picks an internal,
 * Bluetooth-paired or listed Bluetooth radio, and connectToRadio opens an HPTModem to it. Worker
 * threads read the modem info, send the file and reboot the radio, and report back by posting
 * message codes to _connectedHandler, which drives the dialogs on the UI thread.
 * _actionAfterConnection decides what the post-connection thread does. _radioConnectedTo decides
 * how the modem is opened and closed. _shouldReconnectReceiver tells closeActivity whether to ask
 * ReceiverModel to reconnect the receiver.
 */
package com.eldenia.pairmodem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.BluetoothEnumerator;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.HPTModem;
import com.eldenia.communication.HPTModemRebootListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.DLog;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivityWithBluetoothActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.filedialogs.FileDialog2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;


public class LoadFirmwareModemSelectActivity extends JavadActivityWithBluetoothActivity implements DeviceConnectionListener, HPTModemRebootListener 
{
	/**
	 * Turns null into an empty string so the receiver-info text never shows "null".
	 */
	public String S(String s) { return s==null ? "" : s; }

	/**
	 * Fills the device list; a list click maps the row position back to a device through
	 * getDevice.
	 */
	public BluetoothEnumerator _bluetoothEnumerator = null;
	public Handler 					_connectedHandler;
    public BluetoothDevice 			_btdevice;
    public String          			_modemFirmwareVersion;
    public ReceiverInfo                _receiverInfo;
    /**
     * Set after an error, after reading radio info or during a reset; closeActivity then calls
     * ReceiverModel.reconnect once and clears it.
     */
    public boolean                     _shouldReconnectReceiver;
    
    /**
     * The modem in use; it is replaced on each connect and nulled by disconnectRadio or after a
     * Bluetooth reboot.
     */
    public HPTModem      _modem;
    /**
     * Holds only the most recently shown progress dialog; the handler dismisses it and sets it to
     * null before each next step.
     */
    public ProgressDialog _progressDialog;
    
    /**
     * Chooses the transport: BLUETOOTH goes through HPTModem directly, the others through
     * ReceiverModel.connectToHPT/disconnectFromHPT.
     */
    public enum ConnectedTo	{INTERNAL, PAIRED_BT, PAIRED_SERIAL, BLUETOOTH}
    public ConnectedTo  _radioConnectedTo;

    /**
     * Read and reset to NOTHING by the thread in connectedOK(BluetoothSocket), so each
     * connection's info query runs at most once.
     */
    public enum ActionAfterConnection	{NOTHING, ASK_VERSION, ASK_VERSION_AND_UPDATE, ASK_VERSION_AND_FINISH}
    public ActionAfterConnection _actionAfterConnection = ActionAfterConnection.NOTHING;
	
	/**
	 * Builds the radio choice, the device list and the handler that turns worker-thread messages
	 * into UI steps, such as FIRMWARE_LOADED leading to a reset and RESET_DONE leading to a
	 * reconnect that reads the version.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.activity_load_firmware_modem_select);
		
		// When the Bluetooth check fails, setup stops here and the handler, listeners and
		// enumerator are never created.
		if(!checkBluetoothAndContinue())
			return;

	    // Runs on the UI thread, so worker threads only post codes here and never touch dialogs
	    // themselves.
	    _connectedHandler = new Handler() 
	    {
	        public void handleMessage(Message msg) 
	        {
	        	if(msg.what==TEXT_MESSAGE)
	        	{
    		        if(_progressDialog!=null)
    		        {
    		        	String s = (String)msg.obj;
    		        	_progressDialog.setMessage(s);
    		        }
	        	}
	        	else if(msg.what==ERROR)
	        	{
    		        if(_progressDialog!=null)
    		        {
    		        	_progressDialog.dismiss();
    		        }
    		        _progressDialog = null;

    		        // On ERROR the modem is closed and the receiver is marked for reconnection
    		        // when the activity closes.
    		        String s = (String)msg.obj;
    		        Toast.makeText(LoadFirmwareModemSelectActivity.this, s, Toast.LENGTH_LONG).show();

    		        disconnectRadio();
                    _shouldReconnectReceiver = true;
	        	}
	        	else if(msg.what == FIRMWARE_LOADED)
	        	{
    		        if(_progressDialog!=null)
    		        {
    		        	_progressDialog.dismiss();
    		        }
                    _progressDialog = null;

    		        // The reset dialog is shown before resetRadio so that the "Rebooting" percent
    		        // messages have a dialog to update.
    		        showResettingProgress();
    		        resetRadio();
	        	}
	        	else if(msg.what == RESET_DONE)
	        	{
    		        if(_progressDialog!=null)
    		        {
    		        	_progressDialog.dismiss();
    		        }
                    _progressDialog = null;
        
                    // Reconnects to the same device with ASK_VERSION_AND_FINISH so the new
                    // firmware version is read after the reboot.
                    connectToRadio(_btdevice, ActionAfterConnection.ASK_VERSION_AND_FINISH);
	        	}
	        	else if(msg.what == DISCONNECT)
	        	{
    		        if(_progressDialog!=null)
    		        {
    		        	_progressDialog.dismiss();
    		        }
                    _progressDialog = null;

                    _shouldReconnectReceiver = true;

                    // DISCONNECT carries the modem info text read in connectedOK(BluetoothSocket);
                    // the Yes answer starts the file selection.
                    String msg1 = (String)msg.obj;

	   		        new AlertDialog.Builder(LoadFirmwareModemSelectActivity.this).setTitle(__("Load firmware"))
		   		    .setMessage(__("Connected to radio")+"\n"+msg1+"\n"+__("Do you want to update its firmware?"))
		   		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
		   		    {
		   		        public void onClick(DialogInterface dialog, int which) 
		   		        {
		   		        	startSelectFirmware();
		   		        }
		   		     })
		   		    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
		   		     {
		   		         public void onClick(DialogInterface dialog, int which) 
		   		         {
		   		             // do nothing
		   		         }
		   		     })
		   		     .setIcon(android.R.drawable.ic_dialog_alert)
		   		     .show();
                    
	        	}
	        }
	    };

        // The connected receiver's info is shown and kept, since the internal-radio option depends
        // on it.
        ReceiverModel rm = ReceiverModel.getInstance();
        String sReceiverInfo;
        if(rm.isConnectedOrWorking())
        {
            ReceiverInfo ri = rm.getReceiverInfo();
            sReceiverInfo = "Connected to "+S(ri.Model)+"("+S(ri.Board)+")\n"+"s/n"+S(ri.SN)+" id:"+S(ri.Id);
            _receiverInfo = ri;
        }
        else
        {
            _receiverInfo = null;
            sReceiverInfo = getString(R.string.no_connection);
        }

        TextView tvReceiverInfo = (TextView) findViewById(R.id.textViewReceiverInfo);
        tvReceiverInfo.setText(sReceiverInfo);

        // The internal radio is offered only when a receiver is connected, reports a model, and is
        // one of these three models.
        boolean isTriumphXXX = rm.isTriumph1() || rm.isTriumph1M() || rm.isSigma();
        boolean bReceiverActiveAndSupportedForPairedRadio = _receiverInfo != null && _receiverInfo.Model != null && isTriumphXXX;


        // A paired modem address containing ':' is treated as a Bluetooth address, which enables
        // the paired-radio option.
        boolean bPairedUHFFound = rm.getPairedModemBluetoothAddress().indexOf(":") != -1;

	    // Bluetooth is the default until the user picks another option.
	    _radioConnectedTo = ConnectedTo.BLUETOOTH;
	    RadioButton radioInternalRadio = (RadioButton) findViewById(R.id.radioInternalRadio);
	    RadioButton radioPairedRadio = (RadioButton) findViewById(R.id.radioPairedRadio);
	    RadioButton radioBluetoothRadio = (RadioButton) findViewById(R.id.radioBluetoothRadio);
	    // Choosing internal or paired connects at once; choosing Bluetooth only enables the list
	    // and waits for a row click.
	    View.OnClickListener radio_listener = new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	            ListView lstDevices = (ListView) findViewById(R.id.listView1);
                lstDevices.setEnabled(v.getId() == R.id.radioBluetoothRadio);

	            if(v.getId() == R.id.radioBluetoothRadio)
	                _radioConnectedTo = ConnectedTo.BLUETOOTH;
	            else if(v.getId() == R.id.radioInternalRadio)
	            {
	                _radioConnectedTo = ConnectedTo.INTERNAL;
					connectToRadio(null, ActionAfterConnection.ASK_VERSION_AND_UPDATE);
				}
	            else if(v.getId() == R.id.radioPairedRadio)
	            {
	                _radioConnectedTo = ConnectedTo.PAIRED_BT;
					connectToRadio(null, ActionAfterConnection.ASK_VERSION_AND_UPDATE);
				}
	        }
	    };
	    radioInternalRadio.setOnClickListener(radio_listener);
	    radioPairedRadio.setOnClickListener(radio_listener);
	    radioBluetoothRadio.setOnClickListener(radio_listener);
	    
	    if(bReceiverActiveAndSupportedForPairedRadio)
	    {
    	    radioInternalRadio.setVisibility(View.VISIBLE);
	    }
	    else
	    {
            radioInternalRadio.setVisibility(View.GONE);
	    }
	    if(bPairedUHFFound)
	    {
            radioPairedRadio.setVisibility(View.VISIBLE);
            radioPairedRadio.setText(__("Radio Paired by Bluetooth"));
	    }
	    else
	    {
            radioPairedRadio.setVisibility(View.GONE);
	    }
	    
	    // With both other options hidden, Bluetooth is pre-checked as the only choice.
	    if(!bReceiverActiveAndSupportedForPairedRadio && !bPairedUHFFound)
	    {
            radioBluetoothRadio.setChecked(true);
	    }

	    ListView listView = (ListView) findViewById(R.id.listView1);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	        @Override
	        public void onItemClick(AdapterView parent, View view, int position, long rowId) 
	        {
	            Log.d("BluetoothTest", "itemClick: position = " + position + ", id = " + rowId);
	            _radioConnectedTo = ConnectedTo.BLUETOOTH;

	            // The row position indexes the enumerator's device list, which also backs the
	            // adapter set below.
	            BluetoothDevice device = _bluetoothEnumerator.getDevice(position).device;
	    		
				connectToRadio(device, ActionAfterConnection.ASK_VERSION_AND_UPDATE);
	    		
	        }
	    });
        // light blue list background unless the black theme is used
        if(!ThemeUtils.isBlackTheme())
        {
            listView.setBackgroundColor(Color.parseColor("#87cefa"));
        }
	    _bluetoothEnumerator = new BluetoothEnumerator(this, isBlackTheme());
	    _bluetoothEnumerator.enumerateBluetoothDevice();

	    listView.setAdapter(_bluetoothEnumerator.listAdapter());

        // Cleared at the end of setup so that merely opening the screen never triggers a receiver
        // reconnect.
        _shouldReconnectReceiver = false;
	}
	
	/**
	 * Closes the modem and drops the handler; every worker posting checks the handler for null, so
	 * late results are discarded after this.
	 */
	@Override
	public void closeActivity() {
		disconnectRadio();
		if(_connectedHandler!=null)
			_connectedHandler = null;
        if(_shouldReconnectReceiver)
        {
            ReceiverModel rm = ReceiverModel.getInstance();
            rm.reconnect(null);
            _shouldReconnectReceiver = false;
        }
	}

	/**
	 * Shows the connecting dialog and records what the post-connection thread should do. Bluetooth
	 * connects asynchronously and reports through this listener. Internal or paired connects on a
	 * new thread, which then calls the same connectedOK/connectedError callbacks.
	 */
	public void connectToRadio(BluetoothDevice btdevice, ActionAfterConnection actionAfterConnection)
	{
        showConnectionProgress();
        _actionAfterConnection = actionAfterConnection;
	    
	    // An open modem is closed first, so only one connection exists at a time.
	    if(_modem!=null)
	    {
	    	_modem.disconnect();
	    	_modem = null;
	    }

	    _btdevice = btdevice;
	    if(_radioConnectedTo == ConnectedTo.BLUETOOTH)
	    {
	        _modem = new HPTModem();
	        _modem.connectToBluetooth(btdevice, this);
	    }
	    else
	    {
	    	new Thread(new Runnable() 
	    	{
	    	    public void run() 
	    	    {
	    	        if(connectToInternalOrPairedRadioInThread()) 
	    	        {
	    	        	// A null socket is passed for internal and paired radios; the
	    	        	// post-connection thread uses _modem and not the socket.
	    	        	connectedOK((BluetoothSocket)null);
	    	        }
	    	        else
	    	        {
	    	        	connectedError(new IOException(__("Can't connect to internal radio!")));
	    	        }
	    	    }
	    	}).start();
	    }
	}

    /**
     * Runs on a worker thread; it replaces _modem with a fresh HPTModem that ReceiverModel
     * connects, passing true for the internal radio and false for the paired one.
     */
    public boolean connectToInternalOrPairedRadioInThread()
    {
    	_btdevice = null;
    	_modem = new HPTModem();
    	return ReceiverModel.getInstance().connectToHPT(_modem, _radioConnectedTo==ConnectedTo.INTERNAL);
    }

	/**
	 * Forwards connection progress text to the current progress dialog.
	 */
	@Override
	public void connectionPrompt(String prompt) 
	{
		if(_connectedHandler!=null)
			Message.obtain(_connectedHandler, TEXT_MESSAGE, prompt).sendToTarget();
	}


	@Override
	public void connectedLoginError(MySocketClient client, String errorStr) {
		if(_connectedHandler!=null){
			Message.obtain(_connectedHandler, ERROR, errorStr).sendToTarget();
			}

	}

	/**
	 * A null exception is reported as "Error!" so that the toast always has text.
	 */
	@Override
	public void connectedError(IOException ex) {
		if(_connectedHandler!=null)
		{
			String errorStr = ex!=null ? ex.getLocalizedMessage() : "Error!";
			Message.obtain(_connectedHandler, ERROR, errorStr).sendToTarget();
		}
	}
	
	@Override
	public void connectedOK(MySocketClient socket) {
		if(_connectedHandler!=null){
			Message.obtain(_connectedHandler, 1).sendToTarget();
		}
	}
	
	/**
	 * On a worker thread, queries the modem according to _actionAfterConnection. Success posts
	 * DISCONNECT (offer an update) or code 9 (after a reset). Every other path, including NOTHING
	 * or a failed query, ends at the ERROR post at the bottom.
	 */
	@Override
	public void connectedOK(BluetoothSocket socket) 
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if(_actionAfterConnection == ActionAfterConnection.ASK_VERSION_AND_UPDATE)
				{
					_actionAfterConnection = ActionAfterConnection.NOTHING;

					_modemFirmwareVersion = "";

					// The modem must be in command mode before getModemInfo; if the switch fails,
					// this falls through to the error at the end.
					if(_modem.switchToCommandMode())
					{
						String s = _modem.getModemInfo();
						if(s!=null)
							s = s.replace("@00", "");

						if(s!=null && s.length()>0)
						{
							// The device name is the info text before the first "\r", minus a
							// fixed product description. The version is the text after "Software
							// =" up to the next "\n", so it keeps any leading space.
							String devicename = "";
							int posProduct_name = s.indexOf("\r");
							if(posProduct_name>0)
								devicename = s.substring(0, posProduct_name).replace("High Power UHF Transceiver, Javad GNSS", "");
							
							String fwversion = "";
							int posSoftware = s.indexOf("Software =");
							if(posSoftware>0)
							{
								// Skips the 10 characters of "Software =" so the substring starts
								// right after the '=' sign.
								posSoftware+=10;
								int posSoftwareEnd = s.indexOf("\n", posSoftware);
								if(posSoftwareEnd>0 && posSoftwareEnd>posSoftware)
									fwversion = s.substring(posSoftware, posSoftwareEnd);
							}
							
							// Kept so that getFirmwareVersion can show the radio's version next to
							// the file's version.
							_modemFirmwareVersion = devicename+" "+fwversion;
							
				    		if(_connectedHandler != null) 
				    			Message.obtain(_connectedHandler, DISCONNECT, s).sendToTarget();
				    		return;
						}
					}
				}

				// Reached after a reboot; the action was already reset to NOTHING in the branch
				// above, so only one of the two branches can run.
				if(_actionAfterConnection == ActionAfterConnection.ASK_VERSION_AND_FINISH)
				{
					_actionAfterConnection = ActionAfterConnection.NOTHING;

					if(_modem.switchToCommandMode())
					{
						String s = _modem.getModemInfo();
						if(s!=null && s.length()>0)
						{
							if(_connectedHandler != null) 
								Message.obtain(_connectedHandler, 9, s).sendToTarget();
							return;
						}
					}
				}

	    		if(_connectedHandler != null) 
	    			Message.obtain(_connectedHandler, ERROR, __("Can't read radio info")).sendToTarget();
			}
		}).start();
	}

	/**
	 * A disconnect with no info text still raises the update dialog through the DISCONNECT code.
	 */
	@Override
	public void disconnected() {
		if(_connectedHandler != null) 
			Message.obtain(_connectedHandler, DISCONNECT).sendToTarget();
	}

	@Override

	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.main);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Message codes shared by the worker threads and the handler, and request codes for the file
	 * dialog; ERROR, TEXT_MESSAGE, DISCONNECT, FIRMWARE_LOADED and RESET_DONE each have a branch
	 * in the handler.
	 */
	public final int ASK_FILE_NAME = 3;
	public final int FIRMWARE_LOADED = 5;
	public final int RESET_DONE = 7;
	public final int FINISH = 9;
	public final int ERROR = -1;
	public final int TEXT_MESSAGE = 2;
	public final int DISCONNECT = 3;
	public final int REQUEST_LOAD = 20;
	public final int REQUEST_SAVE = 21;

	/**
	 * Opens the file picker in the app folder, limited to files with the "xmd" extension; the
	 * result comes back in onActivityResult as REQUEST_LOAD.
	 */
	public void startSelectFirmware()
	{
		File frmdir = FileFunctions.getAppFolder();
		Intent intent = new Intent(getBaseContext(), FileDialog2.class);
		intent.putExtra("START_PATH", frmdir.getAbsolutePath());
		
		//can user select directories or not
		intent.putExtra("CAN_SELECT_DIR", false);
		
		// only firmware files
		intent.putExtra("FORMAT_FILTER", new String[] { "xmd" });
		intent.putExtra("SELECTION_MODE", 1);
		
		startActivityForResult(intent, REQUEST_LOAD);
	}

	/**
	 * Returns an empty string when the file yields no version; otherwise it returns a text
	 * comparing the file's version with _modemFirmwareVersion. checkAndLoadFirmware uses the empty
	 * result to choose the warning dialog.
	 */
	public String getFirmwareVersion(File frm)
	{
		String firmwareFileVersion = HPTModem.readFirmwareVersionFromFile(frm);
		String s = firmwareFileVersion;
		if(firmwareFileVersion.length()>0)
			s  = __("This firmware is") + "\n" + firmwareFileVersion + "\n\n" +
        		__("Your radio is")+"\n"+_modemFirmwareVersion;
		return s;
	}

	/**
	 * Checks that the file exists, then asks for confirmation. Both dialogs load _firmwareFile,
	 * which onActivityResult set to the same file before calling here.
	 */
	public void checkAndLoadFirmware(File frm)
	{
		if(!frm.exists())
		{
			Toast.makeText(this, __("File doesn't exist!"), Toast.LENGTH_LONG).show();
			return;
		}
		
		String firmwareFileVersion = getFirmwareVersion(frm);
		if(firmwareFileVersion.length()>0)
		{
			new AlertDialog.Builder(this).setTitle(__("Load firmware"))
		    .setMessage(firmwareFileVersion+"\n\n"+__("Do you want to load the firmware?"))
		    .setPositiveButton(__("Write firmware"), new DialogInterface.OnClickListener()
		    {
		        public void onClick(DialogInterface dialog, int which)
		        {
		        	loadFirmware(_firmwareFile);
		        }
		     })
		    .setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener()
		     {
		         public void onClick(DialogInterface dialog, int which)
		         {
		             // do nothing
		         }
		     })
		     .show();
		
		}
		else
		{
			new AlertDialog.Builder(this).setTitle(__("Wrong firmware file!"))
		    .setMessage(__("Can't read version from from the file!"))
		    .setPositiveButton(R.string.string_load_firmware_anyway, new DialogInterface.OnClickListener()
		    {
		        public void onClick(DialogInterface dialog, int which)
		        {
		        	loadFirmware(_firmwareFile);
		        }
		     })
		    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		     {
		         public void onClick(DialogInterface dialog, int which)
		         {
		             // do nothing
		         }
		     })
		     .setIcon(android.R.drawable.ic_dialog_alert)
		     .show();
		}
	}
	
    /**
     * The three progress builders differ only in title and message; each one replaces
     * _progressDialog without dismissing a previous dialog.
     */
    public final void showLoadProgress()
    {
    	ProgressDialog dialog = new ProgressDialog(LoadFirmwareModemSelectActivity.this);
		dialog.setTitle("Loading firmware...");
    	dialog.setMessage("Please Wait!");
    	dialog.setCancelable(false);
    	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
    	_progressDialog = dialog;
    	dialog.show();
    }
    public final void showResettingProgress()
    {
    	ProgressDialog dialog = new ProgressDialog(LoadFirmwareModemSelectActivity.this);
		dialog.setTitle("Reseting device...");
    	dialog.setMessage("Please Wait!!!");
    	dialog.setCancelable(false);
    	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
    	_progressDialog = dialog;
    	dialog.show();
    }
    public final void showConnectionProgress()
    {
    	ProgressDialog dialog = new ProgressDialog(LoadFirmwareModemSelectActivity.this);
		dialog.setTitle("Connecting to device...");
    	dialog.setMessage("Please Wait!!!");
    	dialog.setCancelable(false);
    	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
    	_progressDialog = dialog;
    	dialog.show();
    }
	
	/**
	 * For internal and paired radios, ReceiverModel releases the link before the modem itself is
	 * closed; for Bluetooth only the modem is closed.
	 */
	public void disconnectRadio()
	{
	    if(_modem!=null)
	    {
	    	if(_radioConnectedTo!=ConnectedTo.BLUETOOTH)
	    	{
	    		ReceiverModel.getInstance().disconnectFromHPT(_modem, _radioConnectedTo==ConnectedTo.INTERNAL);
	    	}
	    	if(_modem!=null)
	    	{
	    		_modem.disconnect();
	    		_modem = null;
	    	}
	    }
	}

	public File _firmwareFile = null;

	/**
	 * Runs on a worker thread and returns an error text, or "" to mean done. It readies the modem
	 * in three steps, waits for the receiver's initial NAK, then sends the file as 132-byte XMODEM
	 * blocks with an additive checksum. Each block gets ACK/NAK handling, and an EOT is sent if a
	 * block is refused.
	 */
	public String loadFirmwareInThread(File frm) 
	{
        // These three switches must succeed in this order; the first failure returns the same
        // user-visible error text.
        if(!_modem.switchMCUToCurrentRoute())
        {
            DLog.d("loadFirmware", "_modem.switchMCUToCurrentRoute failed");
            return __("Can't start firmware load");
        }

		if(!_modem.switchMCUToLMRCommandMode())
		{
			DLog.d("loadFirmware", "_modem.switchMCUToLMRCommandMode failed");
			return __("Can't start firmware load");
		}
		
    	if(!_modem.startLoadFirmware())
    	{
    		DLog.d("loadFirmware", "_modem.startLoadFirmware failed");
    		return __("Can't start firmware load");
    	}

    	// Drops stale bytes, waits 500 ms, and clears again so the next byte read is the
    	// receiver's start signal.
    	_modem.clearBuffer();
    	try {
    		Thread.sleep(0x1F4L);
    	} catch(InterruptedException interruptedexception) { }
    	_modem.clearBuffer();

        byte nak = _modem.readNAK();
    	DLog.d("loadFirmware", "nak="+nak);

    	// XMODEM in checksum mode starts when the receiver sends NAK (0x15); anything else aborts
    	// before any block is sent.
    	if(nak != 0x15 /*NAK*/)
    	{
    		DLog.d("loadFirmware", "nak != BluetoothConnectedDevice.NAK -> cancel even without start");
            return __("Can't initiate firmware loading");
	    }

        // block: SOH, block number, inverted block number, 128 data bytes, checksum
        byte abyte0[] = new byte[132];
        // This header is rewritten for every block below before anything is sent.
        int i = 0;
        abyte0[i] = 1 /*SOH*/;
        i++;
        abyte0[i] = 0;
        i++;
        abyte0[i] = -1;
        i++;
        
        
        // blockCount is used only for the progress text; the loop runs until l2, the number of
        // bytes read, reaches the file length.
        long l = frm.length();
        int blockCount = (int) l / 128;
        try
        {
            InputStream inputStream = null;
            try
            {
                int byteNOT;
                int m = 0;
                long n = 0L;
                long ln128;
                inputStream = new BufferedInputStream(FileFunctions.newFileInputStream(frm));
                long l2 = 0L;
                int j1 = 0;
                do
                {
                    if(l2 >= l)
                        break;
                    m = 0;
                    ln128 = 0L;
                    // Zeroes the 128 data bytes each time, so a short final block is padded with
                    // zeros; for example, the last 44 bytes of a 300-byte file are followed by 84
                    // zeros.
                    do
                    {
                        if(ln128 >= 0x80L)
                            break;
                        abyte0[3 + (int)ln128] = 0;
                        ln128 = ln128 + 1L;
                    } while(true);
                    long l3 = l - l2;
                    // Reads at most 128 bytes and never past the remaining length.
                    int j = l3 <= 128 ? (int)l3 : 128;
                    int i1 = 3;
                    int k = inputStream.read(abyte0, i1, j);
                    if(k > 0)
                    {
                        l2 += k;
                        m = 0;
                        n = 0L;
                        // The checksum adds signed bytes, but only the low 8 bits are kept, so the
                        // result matches an unsigned sum; for example, 0xFF and 0x02 give -1+2=1
                        // and 255+2=257, and both end in 0x01.
                        for(; n < 128; n++)
                        {
                            m += abyte0[3 + (int)n];
                        }

                        j1++;
                        i = 0;
                        abyte0[i] = 1 /*SOH*/;
                        i++;
                        // Block numbers start at 1 and wrap at 256. The complement byte makes
                        // block 1 send 0x01 then 0xFE, and block 256 send 0x00 then 0xFF.
                        byte nValue = (byte)(j1%256);
                        abyte0[i] = nValue;
                        i++;
                        byteNOT = ~nValue;
                        abyte0[i] = (byte)byteNOT;
                        i++;
                        abyte0[131] = (byte)(m % 256);
                        DLog.d("loadFirmware", "send blockNumber="+j1);
                        
                        if(_connectedHandler != null) 
                            Message.obtain(_connectedHandler, TEXT_MESSAGE, String.format(__("Loaded %1$.1f %% (block #%2$d from %3$d)"), (j1 * 100.0F) / (float)blockCount, j1, blockCount)).sendToTarget();

                        // Up to three sends while readNAK returns 0, which is taken as no reply;
                        // the first non-zero reply ends this loop.
                        nak = 0;
                        int attempts = 0;
                        while(attempts<3)
                        {
                            _modem.sendCommand(abyte0);
                            nak = _modem.readNAK();
                            if(nak!=0)
                                break;
                            
                            DLog.d("loadFirmware", "repeat send block");
                            attempts++; 
                        }
                        DLog.d("loadFirmware", "ack="+nak);
                        // A NAK answer leads to up to five more resends of the same block; any
                        // other non-ACK byte stops at once.
                        if(nak != 0x06)
                        {
                            int retries = 0;
                            do
                                if(nak == 0x15 /*NAK*/ && retries < 5)
                                {
                                    _modem.sendCommand(abyte0);
                                    nak = _modem.readNAK();
                                    DLog.d("loadFirmware", "ack="+nak);
                                    retries++;
                                } else
                                {
                                    break;
                                }
                            while(true);
                        }
                        DLog.d("loadFirmware", "ack="+nak);
                        // Still not acknowledged: an EOT is sent, its reply is logged, and the
                        // outer loop ends without sending further blocks.
                        if(nak != 0x06 /*ACK*/)
                        {
                            DLog.d("loadFirmware", "ack != BluetoothConnectedDevice.ACK -> cancelation");
                            byte abyte1[] = new byte[1];
                            abyte1[0] = 4 /*EOT*/;
                            _modem.sendCommand(abyte1);
                            byte readack2 = _modem.readNAK();
                            DLog.d("loadFirmware", "ack2="+readack2);
                            break;
                        }
                    }
                } while(true);
                DLog.d("FW", "Num bytes read: " + l2);
            }
            finally
            {
                DLog.d("FW", "Closing input stream.");
                if(inputStream != null)
                    inputStream.close();
            }
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            DLog.d("FW", "File not found.");
        }
        catch(IOException ioexception)
        {
            DLog.d("FW", ioexception.getLocalizedMessage());
        }
        DLog.d("loadFirmware", "firmware loaded successfully");
        return "";
	}

	/**
	 * Starts the transfer on a worker thread behind a non-cancelable dialog. An empty result posts
	 * FIRMWARE_LOADED, which the handler follows with a reset; a non-empty result posts ERROR.
	 */
	public boolean loadFirmware(final File frm) 
	{
		_firmwareFile = frm;
		
        showLoadProgress();
		new Thread(new Runnable()
		{
			public void run() 
			{
				String errorStr = loadFirmwareInThread(_firmwareFile);
				DLog.d("loadFirmware", "errorStr="+errorStr);
    			if(_connectedHandler!=null)
    			{
    				Message msg = (errorStr!=null&&errorStr.length()>0 ? Message.obtain(_connectedHandler, ERROR, errorStr) : Message.obtain(_connectedHandler, FIRMWARE_LOADED, __("Firmware successfully loaded")));
					msg.sendToTarget();
    			}
			}
		}).start();
		return true;

	}
	
	/**
	 * Any RESULT_OK reads "RESULT_PATH" whatever the request code, stores the file, and goes on to
	 * the version check and confirmation.
	 */
	@Override
    public synchronized void onActivityResult(final int requestCode,
            int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
        case Activity.RESULT_OK:
			if(requestCode == REQUEST_SAVE)
				System.out.println("Saving...");
			else if(requestCode == REQUEST_LOAD)
				System.out.println("Loading...");
    		String filePath = data.getStringExtra("RESULT_PATH");
    		File frm = new File(filePath);
    		_firmwareFile = frm;
			
			checkAndLoadFirmware(frm);
            break;
        // With no break, a cancel only logs and then falls into the default case.
        case Activity.RESULT_CANCELED:
            Log.d("SelectFile", "file not selected");
        default:
                break;
        }

    }


	/**
	 * Reboot progress callback; the text goes to the reset dialog through TEXT_MESSAGE.
	 */
	@Override
	public void percent(float prcnt) {
		if(_connectedHandler != null) 
			Message.obtain(_connectedHandler, TEXT_MESSAGE, String.format(__("Rebooting %.1f"), prcnt)).sendToTarget();
		
	}

	/**
	 * Posts RESET_DONE only after resetRadioInThread returns, which for Bluetooth includes the
	 * 50-second wait.
	 */
	public void resetRadio()
	{
		new Thread(new Runnable(){
		    public void run() {
		    	
		        resetRadioInThread();
				if(_connectedHandler != null) 
					Message.obtain(_connectedHandler, RESET_DONE, __("Reset")).sendToTarget();
		    }
		  }).start();
	}

	/**
	 * Sets the reconnect flag first, so the receiver is reconnected on close even if the reboot
	 * fails partway.
	 */
	public void resetRadioInThread() {
		DLog.d("resetRadioInThread", "_modem="+_modem);
        _shouldReconnectReceiver = true;

		if(_modem!=null)
		{
			_modem.reboot(this);

			
			// Over Bluetooth the modem is closed after the reboot command, and the next connection
			// uses a new modem.
			if(_radioConnectedTo == ConnectedTo.BLUETOOTH)
			{
				_modem.disconnect();
				_modem = null;

				// Ten waits of 5 s give the radio 50 s to restart; progress goes out after each
				// wait as 0, 10, and so on up to 90 percent.
				for(int seconds=0; seconds<10; seconds++)
				{
					try {
						Thread.sleep(5000L);
					} catch (InterruptedException e) {
					}
					percent(seconds*10.f);
				}
			}
		}
	}

}
