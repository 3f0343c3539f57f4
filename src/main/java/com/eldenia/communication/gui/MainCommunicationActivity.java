/*
 * Lets the user pick a surveying device kind and a transport (Bluetooth, WiFi access point, WiFi
 * network or Ethernet), then connects to a device from a scanned list or a saved configuration.
 * onResume builds the device-type spinner, fills the INDEX_* positions and wires every listener.
 * Spinner selections update the static _deviceType, _tsType and _isEmulator fields, which
 * updateControlsDependsOnDeviceType and searchDevices read to enable radio buttons and fill the
 * list. Bluetooth links go through ReceiverModel, and its DeviceConnectionListener callbacks are
 * posted to _connectedHandler; network links open ConnectionActivity. Static helpers such as
 * connectTo, setReceiverModel and addWiFiNetwork reconnect from a saved configuration without the
 * screen.
 */
package com.eldenia.communication.gui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.eldenia.communication.BluetoothDeviceFilter;
import com.eldenia.communication.BluetoothEnumerator;
import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.ConnectionConfiguration.ConnectionType;
import com.eldenia.communication.ConnectionConfiguration.DeviceType;
import com.eldenia.communication.ConnectionConfiguration.TSType;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.EmulatorGNSSModel;
import com.eldenia.communication.EmulatorTSModel;
import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.JMateListAdapterCommunication;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.OAFCheckListener;
import com.eldenia.communication.PermissionsForConnection;
import com.eldenia.communication.R;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverModel.SurveyingDevice;
import com.eldenia.communication.rangefinders.BleRangefinder;
import com.eldenia.communication.ts.S910TSModel;
import com.eldenia.communication.ts.TSModel;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.branches.JMTBranches;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MainCommunicationActivity 
	extends JavadActivity 
	implements DeviceConnectionListener, ConnectButtonClickListener
{	
	/**
	 * Created anew on every onResume; lists nearby Bluetooth devices and supplies the list adapter
	 * when the Bluetooth radio button is chosen.
	 */
	public BluetoothEnumerator         _bluetoothEnumerator;
	/**
	 * Turns listener callbacks into messages handled where it was created in onResume: what 0 is
	 * an error, -1 a login error, 1 a Bluetooth connection, 2 a socket-client connection and 3 a
	 * disconnect.
	 */
	public Handler                     _connectedHandler;
	/**
	 * Device last passed to connectWiFiAP or connectWiFiNetwork; on message 2 the handler copies
	 * its address, port, credentials and prompt into the ConnectionActivity intent.
	 */
	public ReceiverInfo                _wifidevice;
	/**
	 * Non-null only while a Bluetooth connection is pending; showConnectionProgress creates at
	 * most one, and closeProgressDialog or the Cancel button clears it.
	 */
	public ProgressDialog              _progressDialog;
	/**
	 * Set by startWiFiScan only when null and cleared by stopWiFiScan, so this activity keeps at
	 * most one scan receiver registered.
	 */
	public BroadcastReceiver           _wifiReciever;
	public WifiManager                 _wifiManager;
	/**
	 * Editable Ethernet settings rows built by searchDevices; onEthernetConnectButtonClicked reads
	 * the ReceiverInfo from it.
	 */
	public EthernetListAdapter         _listAdapter;
	/**
	 * Replaced on each scan result; when DeviceType.JMATE is selected, list positions index into
	 * it.
	 */
	public JMateListAdapterCommunication        _jmateListAdapter;

	/**
	 * Device from the latest connectBluetooth call; after a successful Bluetooth connection the
	 * handler uses its address to find or name the configuration it saves.
	 */
	public BluetoothDevice             _btdevice;
	/**
	 * Static so the receiver created in addWiFiNetworkQ can refer to itself, unregister itself and
	 * clear the field.
	 */
	public static BroadcastReceiver    _broadcastReceiver;
	
	public EthernetEnumerator          _wifiEnumerator = null;

	/**
	 * When set, it is used instead of the static setReceiverModel by onItemClickList and the
	 * configuration spinner; as a static field it outlives any one activity instance.
	 */
	public static SetReceiverModelInterface _setReceiverModelInterface;
	public static void SetSetReceiverModelInterface(SetReceiverModelInterface setReceiverModelInterface)
	{
		_setReceiverModelInterface = setReceiverModelInterface;
	}
	
	
	/**
	 * These static fields outlive the activity: connectTo, the spinners and searchDevices write
	 * them, and onResume reads _previousConnectionType to reselect the last transport.
	 */
	public static ConnectionType     _previousConnectionType = ConnectionType.UNKNOWN;
	public static boolean             _isPreviousConnectionTypeChanged = false;
	public static boolean             _isAfterConnection = false;
	public static boolean             _isShowAll = false;
	public static DeviceType          _deviceType = DeviceType.GPS;
	public static TSType              _tsType = TSType.LEICA;
	public static boolean             _isEmulator = false;
	/**
	 * True until the configuration spinner fires once; that first automatic selection only checks
	 * the matching radio button and does not connect, unless the AutoConnect "Rover" path cleared
	 * the flag first.
	 */
	public boolean                   _firstTimeSelected;
	
	/**
	 * Positions of the entries in the device-type spinner, set in onResume in the order the items
	 * are added; -1 marks an entry that was not added.
	 */
	public int INDEX_GNSS = 0;
	public int INDEX_GNSS_EMULATOR = 1;
	public int INDEX_JMATE = -1;
	public int INDEX_TS_SOKKIA = -1;
	public int INDEX_TS_NIKON = -1;
	public int INDEX_TS_LEICA = -1;
	public int INDEX_TS_S910 = -1;
	public int INDEX_TS_EMULATOR = -1;
	
	/**
	 * Created in onResume; searchDevices and onRequestPermissionsResult go through it, and several
	 * checks treat null as meaning no permission object exists yet.
	 */
	public PermissionsForConnection _permissions;
	
	public static boolean addWiFiNetwork(
			Context context,
			String jmateAPPass, 
			String jmateAPName)
	{
		// Returns true at once if the supplicant has finished and the current SSID equals
		// jmateAPName. Otherwise it tries a network suggestion through addWiFiNetworkQ, and only
		// if that returns false or throws does it add a WifiConfiguration and reconnect. The
		// result is true once the SSID matches, otherwise the value reconnect() returned.
		WifiManager wifiManager = (WifiManager) context.getSystemService( WIFI_SERVICE );
		WifiInfo     wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED)
		{
			String ssid = wifiInfo.getSSID();
			if (ssid != null)
				if (ssid.equals(jmateAPName)) // already connected
					return true;
		}
			
		// NoClassDefFoundError is an Error, not an Exception, so it needs its own catch; both
		// failures fall through to the WifiConfiguration path.
		try
		{
			if (MainCommunicationActivity.addWiFiNetworkQ(
					context,
					jmateAPPass, 
					jmateAPName)
					)
				return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		catch (NoClassDefFoundError cnfe)
		{
			cnfe.printStackTrace();
		}
		
			
		WifiConfiguration conf = new WifiConfiguration();
		// WifiConfiguration expects the SSID and pre-shared key wrapped in double quotes, so a
		// name N becomes "N" with the quotes included.
		conf.SSID = String.format("\"%s\"", jmateAPName);
		conf.preSharedKey = String.format("\"%s\"", jmateAPPass);
		int networkId = wifiManager.addNetwork(conf);
		wifiManager.disconnect();
		// Passing true to enableNetwork asks the platform to connect to this network, disabling
		// the other configured ones, so the reconnect that follows targets it.
		wifiManager.enableNetwork(networkId, true);
		boolean reconnect = wifiManager.reconnect();
		long startTime = System.currentTimeMillis();
		// Reads the connection info in a tight loop for up to 5000 ms; the calling thread stays
		// busy for that long unless the SSID matches sooner.
		while(System.currentTimeMillis() - startTime < 5000)
		{
			WifiInfo     info = wifiManager.getConnectionInfo();
			if (info.getSupplicantState() == SupplicantState.COMPLETED)
			{
				String ssid = info.getSSID();
				if (ssid != null)
					if (ssid.equals(jmateAPName)) // already connected
						return true;
				
			}
		}

		return reconnect;

	}

	@SuppressLint("NewApi")
	public static boolean addWiFiNetworkQ(
			Context context,
			String jmateAPPass, 
			String jmateAPName)
	{
		// Builds a WPA2 suggestion for jmateAPName, registers a receiver for post-connection
		// broadcasts and submits the suggestion. Returns true only when addNetworkSuggestions
		// reports status 0, the platform's success code.
		WifiNetworkSuggestion suggestion = null;
		{
			// The builder comes from MainCommunicationActivityApiHelper4, so the reference to
			// WifiNetworkSuggestion.Builder is resolved in that class; a failure there reaches the
			// catches in addWiFiNetwork.
			WifiNetworkSuggestion.Builder  suggestionBuilder = MainCommunicationActivityApiHelper4.newBuilder();
			suggestion = suggestionBuilder.setSsid(jmateAPName).setWpa2Passphrase(jmateAPPass).build();
		}
		List<WifiNetworkSuggestion> suggestions = new ArrayList<>();
		suggestions.add(suggestion);
		final IntentFilter intentFilter = new IntentFilter(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION);
		_broadcastReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!intent.getAction().equals(
						WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION)) 
				{
					if (_broadcastReceiver != null)
					{
						context.unregisterReceiver(_broadcastReceiver);
						_broadcastReceiver = null;
					}
					return;
				}
			}
		};
		context.registerReceiver(_broadcastReceiver, intentFilter);

		WifiManager wifiManager = (WifiManager) context.getSystemService( WIFI_SERVICE );
		int status = wifiManager.addNetworkSuggestions(suggestions);
		final boolean connectionoOk = (status == 0);
		return connectionoOk;
	}
	
	public static void setIsAfterConnection()
	{
		_isAfterConnection = true;
	}
	/**
	 * Test-and-clear: returns the flag and resets it, so only the first caller after
	 * setIsAfterConnection sees true.
	 */
	public static boolean checkIsAfterConnectionOnce()
	{
		boolean prev = _isAfterConnection;
		_isAfterConnection = false;
		return prev;
	}
	/**
	 * Stores the transport and raises the change flag that checkIsPreviousConnectionTypeChanged
	 * reports once.
	 */
	public static void setPreviousConnectionType(ConnectionType type)
	{
		_previousConnectionType = type;
		_isPreviousConnectionTypeChanged = true;
	}
	public static boolean checkIsPreviousConnectionTypeChanged()
	{
		// Only the first call after setPreviousConnectionType returns true; later calls return
		// false until the type is set again.
		if (_isPreviousConnectionTypeChanged)
		{
			_isPreviousConnectionTypeChanged = false;
			return true;
		}
		return false;
	}
	/**
	 *  workflow for the main receiver
	 */
	
	public static boolean connectToJMate(
			String jmateAPName, 
			DeviceConnectionListener connectionListener)
	{
		// Fills a ReceiverInfo with a fixed address, port and login for the access point named
		// jmateAPName and hands it to the shared ReceiverModel. The result is connectToEthernet's,
		// and progress is reported to connectionListener.
		ReceiverInfo info = new ReceiverInfo();
		info.IPAddress = "192.168.0.1";
		info.NetworkPort = "1025";
		info.WiFiSSID = jmateAPName;
		info.Login = " ";
		info.Password = "";
		return ReceiverModel.getInstance().connectToEthernet(info, connectionListener);
	}
	/**
	 * activity connectTo
	 * @param activity
	 * @param connectionListener
	 * @param configurationName
	 */
	  public static String connectTo(  JavadActivity    activity,  
									    DeviceConnectionListener connectionListener,
									    OAFCheckListener lc,
							                 String         configurationName,
							                 SetReceiverModelInterface setReceiverModelInterface
			                 )
	  {
		  // A null or empty name loads the last saved configuration, otherwise the named one. The
		  // result is null when no connection was made or the type is UNKNOWN, a translated
		  // message when the configuration is missing or a permission check fails, "" for JMATE,
		  // or "Connnected to " plus the name on success.
		  String toReturn = null;
			ConnectionConfiguration cc = null;
			boolean connectedTo = false;
			String toastMesage = "";
			if ((configurationName == null) || (configurationName.length() == 0))
			{            	         
				cc =  ConfigurationManager.getInstance(activity).getLastSavedConfiguration(false);
			}
			else
				if ((configurationName != null) && (configurationName.length() != 0))
				{
					cc =  ConfigurationManager.getInstance(activity).readConfiguration(configurationName);
				}
			
			PermissionsForConnection permissions = new PermissionsForConnection(activity);
			if (cc != null)
			{
				toastMesage = cc.name;
				// For example, a configuration named "Bluetooth to R1" gives the display name "R1"
				// passed to the model.
				toastMesage = toastMesage.replace("Bluetooth to ", "");
				
				 
				DeviceType deviceType = cc.deviceType;
				{
					// Device kinds whose build branch is absent fall back to GPS: a saved TS
					// configuration connects as GNSS when JMTBranches.hasTS() is false.
					if (!JMTBranches.hasTS() && (deviceType == DeviceType.TS))
						deviceType = DeviceType.GPS;
					
					if (!JMTBranches.hasJMATE() && (deviceType == DeviceType.JMATE))
						deviceType = DeviceType.GPS;
				}
				// Writing the static fields here keeps the screen's selection consistent with the
				// configuration used.
				_deviceType = deviceType;
				_tsType = cc.tsType;
				if (setReceiverModelInterface != null)
					setReceiverModelInterface.setReceiverModel(_deviceType, _tsType, toastMesage);
				else 
					setReceiverModel(_deviceType,_tsType, toastMesage);
				

				
				// JMATE joins the access point first (addWiFiNetwork may hold this thread for up
				// to five seconds), then connects. It returns "" whatever the outcome and never
				// sets the OAF listener.
				if (_deviceType == DeviceType.JMATE)
				{
					//  connect to WiFiSSID wirelessly		
					String   jmateAPName = cc.SSID;
					addWiFiNetwork(activity, "495GNSS77", jmateAPName); 
					
					 connectToJMate(
							jmateAPName, 
							connectionListener);
					 return "";
				}
				
				ReceiverModel receiverModel = ReceiverModel.getInstance();
				// The listener is attached before any of the transport branches below start a
				// connection.
				receiverModel.setOAFCheckListener(lc);
				
				switch (cc.connectionType)
				{
					case BLUETOOTH: 
					{
						if (!permissions.checkBluetoothPermissions())
							return activity.__("Permission required");
						// getRemoteDevice throws for a malformed address; the catch turns that
						// into a null result.
						BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						BluetoothDevice device = null;
						try
						{
							String btaddr = cc.bt_address;
							if ((btaddr != null) && (btaddr.length() > 0))
							{
								device = mBluetoothAdapter.getRemoteDevice(cc.bt_address);
								connectedTo =  receiverModel.connectToBluetooth(device, connectionListener);
								if (connectedTo)
									toReturn =  activity.__("Connnected to ") + cc.name;
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							toReturn = null;
						}
					}	
						break;
					case WIFI_AP:
						{
							if (!permissions.checkWiFiAPPermissions())
								return activity.__("Permission required");
							// The two WiFi cases copy the same four fields; the Ethernet case also
							// copies Model and Board.
							ReceiverInfo info = new ReceiverInfo();
							info.Login = cc.login;
							info.Password = cc.password;
							info.IPAddress = cc.ip_address;
							info.NetworkPort = cc.port;
							connectedTo = receiverModel.connectToEthernet(info, connectionListener);
							if (connectedTo) 
								toReturn =  activity.__("Connnected to ") + cc.name;
						}
						break;
					case WIFI_NETWORK:
					{
						if (!permissions.checkWiFiPermissions())
							return activity.__("Permission required");
						ReceiverInfo info = new ReceiverInfo();
						info.Login = cc.login;
						info.Password = cc.password;
						info.IPAddress = cc.ip_address;
						info.NetworkPort = cc.port;
						
						connectedTo = receiverModel.connectToEthernet(info, connectionListener);
						if (connectedTo) 
							toReturn =  activity.__("Connnected to ") + cc.name;
					}
						break;
					case ETHERNET:
					{
						if (!permissions.checkEthernetPermissions())
							return activity.__("Permission required");
						ReceiverInfo info = new ReceiverInfo();
						info.Login = cc.login;
						info.Password = cc.password;
						info.IPAddress = cc.ip_address;
						info.NetworkPort = cc.port;
						info.Model = cc.Model;
						info.Board = cc.Board;
						connectedTo = receiverModel.connectToEthernet(info, connectionListener);
						if (connectedTo) 
							toReturn =  activity.__("Connnected to ") + cc.name;
					}
						break;
					// UNKNOWN starts nothing and leaves the result null.
					case UNKNOWN:
						break;
				}
				
			}
			else
				toReturn =  activity.__("Configuration could not be read");
			
		return toReturn;
	}
		  
	public static void setReceiverModel(DeviceType deviceType, TSType tsType, String bluetoothOrReceiverName)
	{
		// GPS gets a ReceiverModel, or an EmulatorGNSSModel when the static _isEmulator is set; TS
		// gets a TSModel or an EmulatorTSModel. Either model is installed with the display name.
		// Any other kind, such as JMATE, returns without installing a model.
		ReceiverModel model = null;
		SurveyingDevice sd =  null;
		
		switch (deviceType)
		{
			case GPS:
			{
				if (!_isEmulator)
					model = new ReceiverModel();
				else
					model = new EmulatorGNSSModel();
				sd = SurveyingDevice.GNSS_RECEIVER;
				break;
			}

			case TS:
			{
				if (tsType == TSType.S910)
				{
					// For S910 the rangefinder singleton feeds an S910TSModel, which is installed
					// as a TS with type LEICA. freeInstance runs even when getInstance returned
					// null, and the method returns before the common install at the end.
					BleRangefinder rangefinder = BleRangefinder.getInstance();
					if (rangefinder != null)
					{
						S910TSModel s910TSModel = new S910TSModel(rangefinder);
						rangefinder.setRangefinderDataListenerSurvey(s910TSModel);
						ReceiverModel.setSurveyingDevice(s910TSModel, SurveyingDevice.TS, "Leica S910", TSType.LEICA);
					}
					BleRangefinder.freeInstance();
					return;
				}
				else
				{
					if (!_isEmulator)
						model = new TSModel(tsType, bluetoothOrReceiverName);
					else
						model = new EmulatorTSModel();
				}
				sd = SurveyingDevice.TS;
				break;
			}

			default:
				return;
		}
		ReceiverModel.setSurveyingDevice(model, sd, bluetoothOrReceiverName,tsType);

	}	// end of setReceiverModel
	
    public void  SelectSpinnerItemByValue(Spinner spnr, String value) 
    {
    	// Linear scan comparing each item's text with value; the first match is selected, and no
    	// match leaves the selection unchanged. For items ["A", "B"] and value "B", position 1 is
    	// selected.
    	for(int position = 0; position < spnr.getAdapter().getCount(); position++) 
    	{
    		String spinnerItem = spnr.getItemAtPosition(position).toString();
    		if(spinnerItem.equals(value)) 
    		{
    			spnr.setSelection(position);
    			return;
    		}
    	}
    }
	
	/**
	 * JavadActivity overrides
	 */
	@Override
	public void closeActivity()
	{
		// Stops Bluetooth and WiFi discovery and unregisters the WiFi scan receiver.
		stopBluetoothDiscover();
		stopWiFiDiscover();
		stopWiFiScan();
	}
	
	public void closeProgressDialog()
	{
		// Once the activity is destroyed the dialog is left alone; dismiss on a detached window
		// can throw IllegalArgumentException, which is caught. The field is cleared so the next
		// showConnectionProgress builds a new dialog.
		if (isDestroyed())
			return;
		
		if (_progressDialog != null)
		{
			try
			{
				_progressDialog.dismiss();
			}catch (IllegalArgumentException iae){iae.printStackTrace();}
			_progressDialog = null;
		}
	}

	/**
	 * DeviceConnectionListener
	 */
	@Override
	public void connectedError(IOException e)
	{
		// A null exception becomes "Error!", and a message beginning with the socket read-failure
		// text is replaced by the connection_error_str resource. The result is posted as what 0.
		String message;
		if (e != null)
			message = e.getLocalizedMessage();
		else
			message = "Error!";
		if ((message != null) && (message.indexOf("read failed, socket might closed or timeout") == 0))
			message = getString(R.string.connection_error_str);
		Message.obtain(_connectedHandler, 0, message).sendToTarget();
	}

	@Override
	public void connectedLoginError(MySocketClient client, String message)
	{
		// what -1; the handler shows it as a toast, just like what 0.
		Message.obtain(_connectedHandler, -1, message).sendToTarget();
	}

	@Override
	public void connectedOK(BluetoothSocket socket)
	{
		// what 1; the handler treats this as a Bluetooth success. connectToEmulator also sends it,
		// with a null socket.
		Message.obtain(_connectedHandler, 1, socket).sendToTarget();
	}

	@Override
	public void connectedOK(MySocketClient client)
	{
		// what 2; the handler opens ConnectionActivity.
		Message.obtain(_connectedHandler, 2, client).sendToTarget();
	}

	@Override
	public void connectionPrompt(String prompt)
	{
	}

	@Override
	public void disconnected()
	{
		// what 3 matches no branch in the handler, so all it does is close the progress dialog.
		Message.obtain(_connectedHandler, 3).sendToTarget();
	}

	public void onItemClickList(AdapterView<?> l, View v, int position, long id) 
	{
		// Device kind, TS type and emulator flag are re-read from the spinner here instead of
		// trusting the static fields, before the receiver model is installed for this click.
		_isEmulator = getSelectedIsEmulator();
		_deviceType = getSelectedDeviceType();
		_tsType = getSelectedTSType();
		
		RadioGroup group = (RadioGroup) findViewById(R.id.radioGroupConnectionType);
		int radioButtonID = group.getCheckedRadioButtonId();
		
		String displayName = "";
		if (!_isEmulator)
		{
			if (_deviceType == DeviceType.JMATE)
			{
				displayName = _jmateListAdapter.getItem(position).SSID;
			}
			else if (radioButtonID == R.id.radioButtonBluetooth)
			{							
				displayName = _bluetoothEnumerator.listAdapter().getItem(position).toString();
			}
			else if (radioButtonID == R.id.radioButtonWiFiNetwork)
			{							
				displayName = _wifiEnumerator.listAdapter().getItem(position).toString();
			}
			// Rows hold text such as "Name\nDetails" and are cut to "Name"; a newline at index 0
			// leaves the text whole because the test is > 0.
			if (displayName.indexOf('\n') > 0)
				displayName =  displayName.substring(0, displayName.indexOf('\n'));

		}
		else 
		{
			if (_deviceType == DeviceType.GPS)
				displayName  = "GNSS Emulator";
			else
				displayName  = "TS Emulator";	
		}
		if (_setReceiverModelInterface != null)
			_setReceiverModelInterface.setReceiverModel(_deviceType,_tsType, displayName);
		else 
			setReceiverModel(_deviceType, _tsType, displayName);
		// For the emulator, the model is installed with a fixed display name and the connection
		// path is skipped.
		if (_isEmulator)
		{
			connectToEmulator();
			return;
		}
				
		BluetoothDevice  btDevice;

		if (_deviceType == DeviceType.JMATE) 
		{
			ScanResult scanResult =  _jmateListAdapter.getItem(position);
			
			//  connect to WiFiSSID wirelessly		
			String   jmateAPName = scanResult.SSID;
			// Joining the access point can hold the calling thread for up to five seconds inside
			// addWiFiNetwork before connectToJMate reports to this activity.
			addWiFiNetwork(getApplicationContext(),"495GNSS77", jmateAPName); 
			
			connectToJMate(
					jmateAPName, 
					this);
			
		}
		else if (radioButtonID == R.id.radioButtonBluetooth)
		{							
			btDevice  = _bluetoothEnumerator.getDevice(position).device;
			connectBluetooth(btDevice, displayName);
		}
		else if (radioButtonID == R.id.radioButtonWiFiAP)
		{							
			connectWiFiAP(_wifiEnumerator.getDevice(position));
		}
		else if (radioButtonID == R.id.radioButtonWiFiNetwork)
		{							
			connectWiFiNetwork(_wifiEnumerator.getDevice(position));
		}
		else if (radioButtonID == R.id.radioButtonEthernet)
		{	
			// Ethernet rows come from restoreLastNetworkSettings; only position 4, the CONNECT
			// row, starts a connection.
			switch(position)
			{
				case 4:
				{
					onEthernetConnectButtonClicked();
				}
					break;
			}
		}
	}

	public void connectToEmulator()
	{
		// Marks the shared ReceiverModel as unconnected and frees it, then connects the chosen
		// emulator singleton with no device. It posts a what-1 success, which the handler turns
		// into saving a configuration when a Bluetooth device is remembered, and leaves the
		// screen.
		ReceiverModel.getInstance().setWithoutConnection();
		ReceiverModel.freeInstance();
		if (_deviceType == DeviceType.TS)
			EmulatorTSModel.getInstance().connectToBluetooth(null, this);
		else
			EmulatorGNSSModel.getInstance().connectToBluetooth(null, this);
		connectedOK((BluetoothSocket) null);
		navigateUpFromSameTask();
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{	
		// Only the layout and, on very small screens, shortened radio-button labels are set here;
		// the rest of the wiring happens in onResume.
		super.onCreate(savedInstanceState, R.layout.activity_main_communication);
		
		_firstTimeSelected = true;
		
		if (isVerySmallScreen())
		{
			TextView tv;
			
			RadioButton btBtn = (RadioButton) findViewById(R.id.radioButtonBluetooth);
			tv = (TextView) btBtn;
			tv.setText(__("Blt"));
			
			RadioButton wifiBtn = (RadioButton) findViewById(R.id.radioButtonWiFiNetwork);
			tv = (TextView) wifiBtn;
			tv.setText(__("WiFi"));
			
			btBtn = (RadioButton) findViewById(R.id.radioButtonWiFiAP);
			tv = (TextView) btBtn;
			tv.setText(__("WiFi\nMobile"));

			btBtn = (RadioButton) findViewById(R.id.radioButtonEthernet);
			tv = (TextView) btBtn;
			tv.setText(__("Net"));
		}
	}

	/**
	 * menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu, R.menu.main_communication);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_refresh)
		{
			refreshItem();
			return true;
		}
		if (item.getItemId() == R.id.action_filter_javad)
		{
			// Toggling show-all reapplies the Bluetooth filter and reruns the search for the
			// checked transport, so the list matches the new state.
			_isShowAll = !_isShowAll;
			setJavadOnlyDeviceFilter();
			refreshItem();
			return true;
		}
		if (item.getItemId() == android.R.id.home)
		{
			navigateUpFromSameTask();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The filter item appears only for GPS, and its check mark mirrors _isShowAll.
		MenuItem item = menu.findItem(R.id.action_filter_javad);
		if (item != null)
		{
			item.setChecked(_isShowAll);
			item.setVisible(_deviceType == DeviceType.GPS);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * common
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedState) 
	{
		super.onRestoreInstanceState(savedState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{	
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) 
	 {
        // _permissions is null until the first onResume, and results arriving before then are
        // dropped.
        if (_permissions != null)
        	_permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		
		{
			// If the model is already connected, working or exiting, the screen is left at once
			// and none of the setup below runs.
			ReceiverModel rm = ReceiverModel.getInstance();
			if (rm.isConnectedOrWorkingOrExit())
			{
				navigateUpFromSameTask();
				return;
			}
		}
		
		_permissions = new PermissionsForConnection(this);
		
		Intent intent = getIntent();
		// IsTSAvailable defaults to false and IsGPSAvailable to true, so an intent with no extras
		// offers only the GNSS entries.
		boolean isTsAvaialble = intent.getBooleanExtra("IsTSAvailable", false);
		boolean isGPSAvaialble = intent.getBooleanExtra("IsGPSAvailable", true);
		// When the current model reports "EMULATOR", the physical TS entries and the S910 entry
		// are left out and only the TS emulator entry is offered for TS.
		boolean isEmulator = ((ReceiverModel.getSurveyingDeviceModel() != null)
					&& ReceiverModel.getSurveyingDeviceModel().equals("EMULATOR"));  
		
		// The order of adds fixes the INDEX values. For example, with GPS and TS available,
		// JMATE's branch off and no emulator: GNSS 0, GNSS emulator 1, TS entries 2 to 4, TS
		// emulator 5, and S910 6 if its branch is present.
		ArrayList<String> items = new ArrayList();
		if (isGPSAvaialble)
		{
			INDEX_GNSS = items.size();
			items.add(__("GNSS Receiver"));

			INDEX_GNSS_EMULATOR = items.size();
			items.add(__("GNSS Emulator"));
		}
		else
		{
			INDEX_GNSS = -1;
			INDEX_GNSS_EMULATOR = -1;
		}
		
		if (JMTBranches.hasJMATE() && isTsAvaialble)
		{
			INDEX_JMATE = items.size();
			items.add(__("J-MATE"));
		}
		else
			INDEX_JMATE = -1;
		
		if (JMTBranches.hasTS() && isTsAvaialble)
		{
			if (!isEmulator)
			{
				INDEX_TS_LEICA = items.size();
				items.add(__("TS Geomax/Leica"));
				INDEX_TS_SOKKIA = items.size();
				items.add(__("TS Sokkia"));
				INDEX_TS_NIKON = items.size();
				items.add(__("TS Nikon Nivo"));
			}
			else
			{
				INDEX_TS_LEICA = -1;
				INDEX_TS_SOKKIA = -1;
				INDEX_TS_NIKON = -1;
			}
				
			INDEX_TS_EMULATOR = items.size();
			items.add(__("TS Emulator"));
		}
		else
		{
			INDEX_TS_LEICA = -1;
			INDEX_TS_SOKKIA = -1;
			INDEX_TS_NIKON = -1;
			INDEX_TS_EMULATOR = -1;
		}

		
		if (JMTBranches.hasS910() && isTsAvaialble && !isEmulator)
		{
			INDEX_TS_S910 = items.size();
			items.add(__("Leica S910 Range-finder"));
		}
		else
		{
			INDEX_TS_S910 = -1;
		}
		
		Spinner spnr = (Spinner) findViewById(R.id.spinnerDeviceType);
		setSpinnerAdapter(spnr, items);
		spnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		    {
		    	// Each selection resets _isEmulator before matching the position. Choosing GNSS or
		    	// JMATE leaves _tsType as it was.
		    	_isEmulator = false;
		    	
				if (position == INDEX_GNSS)
				{
					_deviceType = DeviceType.GPS;
				}
				else
					if (position == INDEX_GNSS_EMULATOR)
					{
						_deviceType = DeviceType.GPS;
						_isEmulator = true;
					}
					else
						if (position == INDEX_JMATE)
						{
							_deviceType = DeviceType.JMATE;
						}
						else
							if (position == INDEX_TS_LEICA)
							{
								_deviceType = DeviceType.TS;
								_tsType = TSType.LEICA;
							}
							else
								if (position == INDEX_TS_NIKON)
								{
									_deviceType = DeviceType.TS;
									_tsType = TSType.NIKON;
								}						
								else
									if (position == INDEX_TS_SOKKIA)
									{
										_deviceType = DeviceType.TS;
										_tsType = TSType.SOKKIA;
									}						
									else
										if (position == INDEX_TS_S910)
										{
											_deviceType = DeviceType.TS;
											_tsType = TSType.S910;
										}						
										else
										if (position == INDEX_TS_EMULATOR)
										{
											_deviceType = DeviceType.TS;
											_isEmulator = true;
											_tsType = TSType.LEICA;
										}
				updateControlsDependsOnDeviceType();
			}

		    public void onNothingSelected(AdapterView<?> parent) 
		    {
		        
		    }
		});

		// With neither GPS nor TS available the device chooser is hidden and the kind is forced to
		// GPS.
		if (!isTsAvaialble && !isGPSAvaialble)
		{
			View v = findViewById(R.id.groupDeviceType);
			v.setVisibility(View.GONE);
			if (_deviceType != DeviceType.GPS)
				_deviceType = DeviceType.GPS;
		}
		updateControlsDependsOnDeviceType();
		
		_bluetoothEnumerator = new BluetoothEnumerator(this, isBlackTheme());
		_wifiEnumerator = new EthernetEnumerator(this, isBlackTheme());
		
		spnr = (Spinner) findViewById(R.id.spinnerConfigurations);
		spnr.setAdapter(ConfigurationManager.getInstance(this).spinnerAdapter(this,isBlackTheme()));
		
		spnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		    {
		        // Position 0 is never treated as a configuration, and getConfigurationName also
		        // returns null for it. Other positions read and apply the configuration, sync the
		        // device spinner and model, and check the matching radio button. They connect only
		        // when this is not the first automatic selection.
		        Spinner s = (Spinner) findViewById(R.id.spinnerConfigurations);
		        
		        String confname = getConfigurationName();
		        
		        if (position != 0)
		        {
		        	if ((confname != null) && (confname.length() > 0))
		        	{
		    			// Only the presence of IsBaseConnection counts here, not its boolean
		    			// value.
		    			boolean isBaseConnected = getIntent().hasExtra("IsBaseConnection");
		    			ConnectionConfiguration cc = ConfigurationManager.getInstance(MainCommunicationActivity.this).readAndSetConfiguration(confname, isBaseConnected, MainCommunicationActivity.this); 

		    			if (cc != null)
		    			{
		    				setDeviceAndTSType(cc.deviceType, cc.tsType);
		    				if (_setReceiverModelInterface != null)
		    					_setReceiverModelInterface.setReceiverModel(cc.deviceType, cc.tsType, cc.name);
		    				else 
		    					setReceiverModel(cc.deviceType,cc.tsType, cc.name);

		    				if (cc.deviceType == DeviceType.JMATE)
		    				{
		    					//  connect to SSID wirelessly		
		    					String   jmateAPName = cc.SSID;
		    					// connectToWifi ends in finallyConnect, which finishes this
		    					// activity with RESULT_OK.
		    					connectToWifi(jmateAPName);
		    					showToastLong("Wifi SSID : " + jmateAPName);
		    					return;
		    				}

		    				switch (cc.connectionType)
		    				{
		    					case ETHERNET:
		    					{
		    						RadioButton btn = (RadioButton)findViewById(R.id.radioButtonEthernet);
		    						btn.setSelected(true);
		    						// For Ethernet the settings list is filled first, so the list
		    						// matches the configuration even when no connection is made.
		    						searchDevices(btn);		
		    						if (!_firstTimeSelected)
		    						{
		    							ReceiverInfo info = new ReceiverInfo();
		    							info.IPAddress = cc.ip_address;
		    							info.NetworkPort = cc.port;
		    							info.Login = cc.login;
		    							info.Password = cc.password;
		    							info.Board = cc.Board;
		    							info.Model = cc.Model;
		    							connectEthernet(info);
		    						}
		    						break;
		    					}
		    							
		    					case WIFI_AP:
		    					{
		    						((RadioButton)findViewById(R.id.radioButtonWiFiAP)).setSelected(true);
		    						if (!_firstTimeSelected)
		    						{
		    							ReceiverInfo info = new ReceiverInfo();
		    							info.IPAddress = cc.ip_address;
		    							info.NetworkPort = cc.port;
		    							info.Login = cc.login;
		    							info.Password = cc.password;
		    							info.Board = cc.Board;
		    							info.Model = cc.Model;
		    							connectWiFiAP(info);
		    						}
		    						break;
		    					}
		    						
		    					case WIFI_NETWORK:
		    					{
		    						((RadioButton)findViewById(R.id.radioButtonWiFiNetwork)).setSelected(true);
		    						if (!_firstTimeSelected)
		    						{
		    							ReceiverInfo info = new ReceiverInfo();
		    							info.IPAddress = cc.ip_address;
		    							info.NetworkPort = cc.port;
		    							info.Login = cc.login;
		    							info.Password = cc.password;
		    							info.Board = cc.Board;
		    							info.Model = cc.Model;
		    							connectWiFiNetwork(info);
		    						}
		    						break;
		    					}
		    	
		    					case BLUETOOTH:
		    					{
		    						((RadioButton)findViewById(R.id.radioButtonBluetooth)).setSelected(true);
		    						if (!_firstTimeSelected)
		    						{
		    							BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		    							BluetoothDevice device = null;
		    							try
		    							{
		    								String btaddr = cc.bt_address;
		    								if ((btaddr != null) && (btaddr.length() > 0))
		    								{
		    									device = mBluetoothAdapter.getRemoteDevice(cc.bt_address);
		    									connectBluetooth(device, cc.name);
		    								}
		    							}
		    							catch (Exception ex)
		    							{
		    								ex.printStackTrace();
		    							}
		    						}
		    						break;
		    					}
		    				}
		    			}
			        	else
			        	{	        	
			    			String fm = __("Configuration %s could not be read");
			    			String toastMessage = String.format(fm, confname);
			    			Toast.makeText(MainCommunicationActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
			        	}
		        	}
		        	
		        }
		        // Cleared after every selection, including position 0, so from the second
		        // selection on, choosing a configuration connects.
		        _firstTimeSelected = false;
		        
		    }
		    	        public void onNothingSelected(AdapterView<?> parent) 
		    {
		        // Do nothing.
		    }
		});

		View editBtn = findViewById(R.id.buttonEditConfiguration);
		editBtn.setOnClickListener
		(
			new View.OnClickListener() 
			{	
				public void onClick(View v) 
				{
					Intent intent = new Intent(MainCommunicationActivity.this, ConnectionConfigurationsActivity.class);
					startActivity(intent);
				}
			}
		);
		
		// The four radio buttons share this listener, which reruns searchDevices for whichever
		// button was clicked.
		View.OnClickListener clickListener =  new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				RadioButton btn = (RadioButton) v;
    			searchDevices(btn);		
            }
		};

		
		RadioButton btn;
		btn = (RadioButton)findViewById(R.id.radioButtonBluetooth);
		btn.setOnClickListener(clickListener);
		RadioButton btnBluetooth = btn;
		btn = (RadioButton)findViewById(R.id.radioButtonWiFiAP);
		btn.setOnClickListener(clickListener);
		RadioButton btnWiFiAP = btn;
		btn = (RadioButton)findViewById(R.id.radioButtonWiFiNetwork);
		btn.setOnClickListener(clickListener);
		RadioButton btnWiFiNetwork = btn;
		btn = (RadioButton)findViewById(R.id.radioButtonEthernet);
		btn.setOnClickListener(clickListener);
		RadioButton btnEthernet = btn;
		
		// Refills the list for the last transport used and then checks its button; UNKNOWN matches
		// no case and leaves both untouched.
		switch (_previousConnectionType)
		{
			case BLUETOOTH: searchDevices(btnBluetooth); break;
			case ETHERNET: searchDevices(btnEthernet); break;
			case WIFI_NETWORK: searchDevices(btnWiFiNetwork); break;
			case WIFI_AP: searchDevices(btnWiFiAP); break;
		}
		
		
		//bluetooth
		if (_previousConnectionType == ConnectionType.BLUETOOTH)
		{
			btn = (RadioButton)findViewById(R.id.radioButtonBluetooth);
			btn.setChecked(true);
		}
		else
		// wifi ap
		if (_previousConnectionType == ConnectionType.WIFI_AP)
		{
			RadioButton cbtn = (RadioButton)findViewById(R.id.radioButtonWiFiAP);
			cbtn.setChecked(true);
		}
		else
		// wifi network
		if (_previousConnectionType == ConnectionType.WIFI_NETWORK)
		{
			RadioButton cbtn = (RadioButton)findViewById(R.id.radioButtonWiFiNetwork);
			cbtn.setChecked(true);
		}
		else
		if (_previousConnectionType == ConnectionType.ETHERNET)
		{
			RadioButton cbtn = (RadioButton)findViewById(R.id.radioButtonEthernet);
			cbtn.setChecked(true);
		}

		ListView lv = (ListView) findViewById(R.id.listView1);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{																					
			public void onItemClick(AdapterView<?> l, View v, int position, long id) 
			{
				onItemClickList(l, v, position, id);
			}
		});
		
		_connectedHandler = new Handler()
		{
			@Override  
			public void handleMessage(Message msg)
			{
				// Every message first closes the progress dialog. Then what 0 and -1 show obj as a
				// toast, 1 saves a configuration and leaves, and 2 opens ConnectionActivity.
				closeProgressDialog();
				if ((msg.what == 0) || (msg.what == -1)) // communication error (not responding)
				{
					String toastText = (String)msg.obj;
					Toast.makeText(MainCommunicationActivity.this, toastText, Toast.LENGTH_SHORT).show();
				}
				else // ok          (msg.what == 1)
					if (msg.what == 1)
					{
						String configurationName = null;
						if (_btdevice != null)
						{
							// The name comes from the configuration saved for this Bluetooth
							// address, or else is "Bluetooth to " plus the device name; with no
							// device remembered nothing is saved.
							configurationName = ConfigurationManager.getInstance(MainCommunicationActivity.this).getConfigurationNameForBluetoothDevice(_btdevice.getAddress());
							if (configurationName == null)
								configurationName = "Bluetooth to " + _btdevice.getName();
						}
						
						stopBluetoothDiscover();
						stopWiFiDiscover();

						setIsAfterConnection();
						
						
						if (configurationName != null)
						{
							// The saved configuration takes its device kind and TS type from the
							// spinner as it stands now.
							_deviceType = getSelectedDeviceType();
							_tsType = getSelectedTSType();
							_isEmulator = getSelectedIsEmulator();
							ConnectionConfiguration cc = ConfigurationManager.getInstance(MainCommunicationActivity.this).addConfiguration(_btdevice, configurationName,_deviceType,_tsType);
							boolean isBaseConnected = getIntent().hasExtra("IsBaseConnection");
							ConfigurationManager.getInstance(MainCommunicationActivity.this).setConfiguration(cc, isBaseConnected, MainCommunicationActivity.this);
						}

						navigateUpFromSameTask();
					}
						else
							if (msg.what == 2) 
							{
								setIsAfterConnection();

								Intent intent = new Intent(MainCommunicationActivity.this, ConnectionActivity.class);
							
								// Credentials and AutoConnect are passed on only when the
								// remembered device has a non-null password.
								if ((_wifidevice != null) && (_wifidevice.Password != null))
								{
									intent.putExtra("IPAddress", _wifidevice.IPAddress);	
									intent.putExtra("NetworkPort", _wifidevice.NetworkPort);
									intent.putExtra("Login", _wifidevice.Login);
									intent.putExtra("Password", _wifidevice.Password);
									if (getIntent().hasExtra("AutoConnect"))
										intent.putExtra("AutoConnect", getIntent().getStringExtra("AutoConnect"));
								}
					
								if ((_wifidevice != null) && (_wifidevice.Prompt != null))
								{
									intent.putExtra("Prompt", _wifidevice.Prompt);
								}
								stopBluetoothDiscover();
								stopWiFiDiscover();
								startActivity(intent);
							}

			}
		}
	;		// end of Handler

		Button btnEmulator = (Button)findViewById(R.id.buttonConnectEmulator);
		btnEmulator.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				// Asks for fine location (request code 1) and starts the emulator connection
				// straight away without waiting for the answer; position 0 has no meaning on the
				// emulator path.
				ActivityCompat.requestPermissions(
						MainCommunicationActivity.this, 
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						1);
                onItemClickList(null, v, 0, 0);
			}
		});
		
		// For AutoConnect "Rover" the first-selection flag is cleared before the last saved
		// configuration is selected, so when the spinner listener fires for it, it connects
		// instead of only checking the radio button.
		if (getIntent().hasExtra("AutoConnect") 
				&& getIntent().getStringExtra("AutoConnect").equals("Rover"))
		{
			_firstTimeSelected = false;
			ConnectionConfiguration cfg = ConfigurationManager.getInstance(this).getLastSavedConfiguration(false);
			if (cfg != null)
				SelectSpinnerItemByValue ((Spinner) findViewById(R.id.spinnerConfigurations), cfg.name);
			
		}
		
		// Moves the device spinner to the entry matching the static kind and TS type.
		setDeviceAndTSType(_deviceType, _tsType);

	}
	
	public void setDeviceAndTSType(DeviceType deviceType, TSType tsType)
	{
		_tsType = tsType;
		_deviceType = deviceType;
		
		// Stays -1 when the kind has no mapping; INDEX fields for entries that were not added are
		// also -1.
		int itemIndex = -1;
		if (deviceType == DeviceType.GPS)
			itemIndex = (INDEX_GNSS);
		else
			if (deviceType == DeviceType.JMATE)
				itemIndex = (INDEX_JMATE);
			else 
				if (_deviceType == DeviceType.TS)	
					switch (_tsType)
					{
						case LEICA: itemIndex = INDEX_TS_LEICA; break;
						case SOKKIA: itemIndex = INDEX_TS_SOKKIA; break;
						case NIKON: itemIndex = INDEX_TS_NIKON; break;
						case EMULATOR: itemIndex = INDEX_GNSS_EMULATOR; break;
						case S910: itemIndex = INDEX_TS_S910; break;
					}
		Spinner spnr = (Spinner) findViewById(R.id.spinnerDeviceType);
		spnr.setSelection(itemIndex);
	
	}
	
	public final void connectToWifi(String  wifiSSID)
	{
		// Uses the fixed passphrase; finallyConnect blocks briefly and then finishes the activity.
		finallyConnect("495GNSS77",wifiSSID);
	}
	

	public ArrayList restoreLastNetworkSettings()
	{
		// Builds five display rows (address, port, login, password and a CONNECT row at position
		// 4, which onItemClickList acts on). They use the last configuration when it has a
		// non-empty name, and the defaults here otherwise.
		String ip_address = 	 "172.17.0.198";
		String port =    		 "8002";
		String login = 			 "";
		String password = 		 "1234";
		
		ConnectionConfiguration cc = ConfigurationManager.getInstance(this).getLastConfiguration();
		if ((cc != null) && (cc.name != null) && (cc.name.length() != 0))
		{
			ip_address = 	 cc.ip_address;
			port =    		 cc.port;
			login = 			 cc.login;
			password = 		 cc.password;
		}


		String values[] = {
							__("IP Address") + "    :\n" + ip_address,
							  __("Network Port:") + "\n" + port, 
							__("Login") + "              :\n" + login, 
							__("Password") + "      :\n" + password,
								__("CONNECT")
							} ;
		List<String> valuesList = Arrays.asList(values);
		// Copied into an ArrayList because Arrays.asList returns a fixed-size list.
		return new ArrayList<String>(valuesList);
	}		// end of restoreLastNetworkSettings
	
	/**
	 * Bluetooth
	 */
	public final boolean connectBluetooth(BluetoothDevice btDevice, String displayName)
	{			
		// Remembers the device for the handler's configuration save, shows the progress dialog and
		// starts the connection with this activity as listener. The outcome arrives through
		// connectedOK or connectedError; the method itself always returns true.
		_btdevice = btDevice;

		showConnectionProgress();
		
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("connectBluetooth=" + displayName + " device=" + btDevice.toString());
    	ReceiverModel receiverModel = ReceiverModel.getInstance();

 
    	displayName = displayName.replace("Bluetooth to", "");
				
		receiverModel.connectToBluetooth(btDevice, this);                                                   
		
		return true;
	}
	/**
	 * Ethernet
	 */
	public final boolean connectEthernet(ReceiverInfo rinfo)
	{
		// Opens ConnectionActivity for an ETHERNET link. With no configuration selected, the name
		// gets a prefix picked from the login (two case-insensitive tags each map to their own
		// prefix, otherwise "Ethernet to ") followed by the address and port. For example, login
		// "admin" and port 8002 give "Ethernet to <address> port 8002".
		stopBluetoothDiscover();
		String confname = getConfigurationName();
		if (confname == null)
		{
			if ((rinfo.Login != null) && (rinfo.Login.toLowerCase(Locale.US).indexOf("netgear:") != -1))
			{
				confname = "NetGear to ";
			}
			else
				if ((rinfo.Login != null) && (rinfo.Login.toLowerCase(Locale.US).indexOf("nethub:") != -1))
				{
					confname = "NetHub to ";
				}
				else
					confname = "Ethernet to ";
			confname += rinfo.IPAddress + " port " + rinfo.NetworkPort;
		}
			
		Intent intent = new Intent(MainCommunicationActivity.this, ConnectionActivity.class);
		String ctype = "ETHERNET";
		intent.putExtra("ConnectionType", ctype);
		intent.putExtra("IPAddress", rinfo.IPAddress);	
		intent.putExtra("NetworkPort", rinfo.NetworkPort);
		intent.putExtra("Login", rinfo.Login);
		intent.putExtra("Password", rinfo.Password);
		intent.putExtra("ConfigurationName", confname);            	
		// Forwards the caller's auto-connect and base/rover extras so ConnectionActivity runs in
		// the same mode.
		if (getIntent().hasExtra("AutoConnect"))
			intent.putExtra("AutoConnect", getIntent().getStringExtra("AutoConnect"));
		if (getIntent().hasExtra("IsBaseConnection"))
			intent.putExtra("IsBaseConnection", getIntent().getBooleanExtra("IsBaseConnection",false));
		if (getIntent().hasExtra("RoverConnectionName"))
			intent.putExtra("RoverConnectionName", getIntent().getStringExtra("RoverConnectionName"));
		if (getIntent().hasExtra("BaseConnectionName"))
			intent.putExtra("BaseConnectionName", getIntent().getStringExtra("BaseConnectionName"));
		startActivity(intent);
		return true;
	}
	
	public final void finallyConnect(
			String jmateAPPass, 
			String jmateAPName)
	{
		// Joins the access point (up to five seconds inside addWiFiNetwork), waits one second more
		// and starts the JMATE connection. It then finishes with RESULT_OK and the original
		// intent, without waiting for the connection result.
		addWiFiNetwork(getApplicationContext(),jmateAPPass, jmateAPName); 
		try
		{Thread.sleep(1000);}catch(InterruptedException ie){}
		
		connectToJMate(
				jmateAPName, 
				this);
		
		Intent intent = getIntent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	public void onEthernetConnectButtonClicked() 
	{
		// Does nothing until searchDevices has built the Ethernet list.
		if (_listAdapter == null)
			return;
		
		connectEthernet(_listAdapter.getReceiverInfo());
	}
	/**
	 * WiFi AP
	 */
	public final boolean connectWiFiAP(ReceiverInfo rinfo)
	{
		// Stops discovery and turns the mobile access point on if checkMobileAp reports it off. It
		// remembers rinfo for the handler, then opens ConnectionActivity as WIFI_AP with fixed
		// login and password rather than rinfo's.
		stopBluetoothDiscover();
		stopWiFiDiscover();

		if ((_wifiEnumerator != null) && !_wifiEnumerator.checkMobileAp())
		{
			
			_wifiEnumerator.activateMobileAP3(true);	
			Toast.makeText(this, __("wifi AP is disabled... making it enabled"), Toast.LENGTH_LONG).show();
		}

		
		_wifidevice = rinfo;
		String ctype = "WIFI_AP";
		String confname = getConfigurationName();
		// A missing configuration, or a selected one whose name marks it as Ethernet, gets the
		// name "WiFi to " plus Model and Id, for example "WiFi to M 7".
		if ((confname == null) ||  (confname.indexOf("Ethernet to") != -1))
		{
			confname = "WiFi to " + rinfo.Model + " " + rinfo.Id;
		}
		Intent intent = new Intent(MainCommunicationActivity.this, ConnectionActivity.class);
		intent.putExtra("ConnectionType", ctype);
		intent.putExtra("Login", "");  //  does not use
		intent.putExtra("IPAddress", rinfo.IPAddress);	
		intent.putExtra("NetworkPort", rinfo.NetworkPort);
		intent.putExtra("Login", "");  //  does not use
		intent.putExtra("Password", "1234"); // does not use
		intent.putExtra("ConfigurationName", confname);  
		if (getIntent().hasExtra("AutoConnect"))
			intent.putExtra("AutoConnect", getIntent().getStringExtra("AutoConnect"));	
		if (getIntent().hasExtra("IsBaseConnection"))
			intent.putExtra("IsBaseConnection", getIntent().getBooleanExtra("IsBaseConnection",false));
		if (getIntent().hasExtra("BaseConnectionName"))
			intent.putExtra("BaseConnectionName", getIntent().getStringExtra("BaseConnectionName"));
		if (getIntent().hasExtra("RoverConnectionName"))
			intent.putExtra("RoverConnectionName", getIntent().getStringExtra("RoverConnectionName"));
		startActivity(intent);
		
		return true;
	}
	
	/**
	 * WiFi Network from the Network Enumeration
	 */
	public final boolean connectWiFiNetwork(ReceiverInfo rinfo)
	{
		stopBluetoothDiscover();
		stopWiFiDiscover();
		
		// Here checkWiFi() returning true is read as WiFi being off, as the toast says, and
		// triggers activateWiFi.
		if ((_wifiEnumerator != null) && _wifiEnumerator.checkWiFi())
		{
			_wifiEnumerator.activateWiFi();					
			Toast.makeText(this, __("wifi is disabled... making it enabled"), Toast.LENGTH_LONG).show();
		}

		 
		_wifidevice = rinfo;
		String ctype = "WIFI";
		String confname = getConfigurationName();
		// Same naming rule as connectWiFiAP; the intent differs only in its "WIFI" connection
		// type.
		if ((confname == null) || (confname.indexOf("Ethernet to") != -1))
		{
			confname = "WiFi to " + rinfo.Model + " " + rinfo.Id;
		}
		Intent intent = new Intent(MainCommunicationActivity.this, ConnectionActivity.class);
		intent.putExtra("ConnectionType", ctype);
		intent.putExtra("Login", "");  //  network discover does not return these
		intent.putExtra("IPAddress", rinfo.IPAddress);	
		intent.putExtra("NetworkPort", rinfo.NetworkPort);
		intent.putExtra("Login", "");  //  network discover does not return these
		intent.putExtra("Password", "1234"); // does not use
		intent.putExtra("ConfigurationName", confname);  	
		if (getIntent().hasExtra("AutoConnect"))
			intent.putExtra("AutoConnect", getIntent().getStringExtra("AutoConnect"));	
		if (getIntent().hasExtra("IsBaseConnection"))
			intent.putExtra("IsBaseConnection", getIntent().getBooleanExtra("IsBaseConnection",false));
		if (getIntent().hasExtra("BaseConnectionName"))
			intent.putExtra("BaseConnectionName", getIntent().getStringExtra("BaseConnectionName"));
		if (getIntent().hasExtra("RoverConnectionName"))
			intent.putExtra("RoverConnectionName", getIntent().getStringExtra("RoverConnectionName"));

		startActivity(intent);
		
		return true;
	}

	public void updateControlsDependsOnDeviceType()
	{
		// Bluetooth is off for JMATE, WiFi Network is off for TS, and WiFi AP and Ethernet are on
		// only for GPS. Emulator mode shows the emulator button and hides the device list.
		TextView tv;
		
		// bluetooth is disabled for J-MATE
		View btnBT = findViewById(R.id.radioButtonBluetooth);
		btnBT.setEnabled(_deviceType != DeviceType.JMATE);

		// WiFi Network is disabled for total stations
		RadioButton btnWiFiNetwork = (RadioButton) findViewById(R.id.radioButtonWiFiNetwork);
		btnWiFiNetwork.setEnabled(_deviceType != DeviceType.TS);
	
		// WiFi AP is enabled only for GNSS receiver
		View btnWiFiAP = findViewById(R.id.radioButtonWiFiAP);
		btnWiFiAP.setEnabled(_deviceType == DeviceType.GPS);

		// ethernet is enabled only for GNSS receiver
		View btnEthernet = findViewById(R.id.radioButtonEthernet);
		btnEthernet.setEnabled(_deviceType == DeviceType.GPS);

		// Connected to ...
		tv = (TextView) findViewById(R.id.textViewConnectedTo);
		
		// The label picks a string for GPS, for TS, and one for every other kind.
		tv.setText((_deviceType == DeviceType.GPS)? R.string.text_connection: 
					_deviceType == DeviceType.TS? R.string.text_connection_ts:
					R.string.text_connection_jmate);

		
		// connect emulator button
		Button btnEmulator = (Button) findViewById(R.id.buttonConnectEmulator);
		btnEmulator.setVisibility(_isEmulator? View.VISIBLE : View.GONE);
		
		// connection list
		View l = findViewById(R.id.groupConnectionList);
		l.setVisibility(_isEmulator? View.GONE : View.VISIBLE);
		
		
		// when WiFi Network is the only enabled choice, select it
		if (!btnBT.isEnabled() && !btnWiFiAP.isEnabled() && !btnEthernet.isEnabled()	&& btnWiFiNetwork.isEnabled()
				&& !btnWiFiNetwork.isChecked())
		{
			btnWiFiNetwork.setChecked(true );
			searchDevices(btnWiFiNetwork);
		}
	}
	
	public void refreshItem()
	{
		RadioButton btnBT = (RadioButton) findViewById(R.id.radioButtonBluetooth);
		RadioButton btnWiFiAP = (RadioButton) findViewById(R.id.radioButtonWiFiAP);
		RadioButton btnWiFiNetwork = (RadioButton) findViewById(R.id.radioButtonWiFiNetwork);
		RadioButton btnEthernet = (RadioButton) findViewById(R.id.radioButtonEthernet);

		// Reruns the search for whichever transport is checked; with none checked nothing happens.
		if (btnBT.isChecked())
			searchDevices(btnBT);
		else
			if (btnWiFiAP.isChecked())
				searchDevices(btnWiFiAP);
			else
			if (btnWiFiNetwork.isChecked())
				searchDevices(btnWiFiNetwork);
			else
			if (btnEthernet.isChecked())
				searchDevices(btnEthernet);
	}
	
	public boolean getSelectedIsEmulator()
	{
		Spinner spnr = (Spinner) findViewById(R.id.spinnerDeviceType);
		int pos = spnr.getSelectedItemPosition();
		// True when the selected position equals either emulator index.
		return
				(pos == INDEX_GNSS_EMULATOR) ||
				(pos == INDEX_TS_EMULATOR);
	}

	public DeviceType getSelectedDeviceType()
	{
		Spinner spnr = (Spinner) findViewById(R.id.spinnerDeviceType);
		int pos = spnr.getSelectedItemPosition();
		// Positions matching no index fall back to GPS.
		if ((pos == INDEX_GNSS)
				|| (pos == INDEX_GNSS_EMULATOR))
			return DeviceType.GPS;
		else 
			if (pos == INDEX_JMATE)
				return DeviceType.JMATE;
			else
				if ((pos == INDEX_TS_LEICA) ||
						(pos == INDEX_TS_SOKKIA) ||
						(pos == INDEX_TS_NIKON) ||
						(pos == INDEX_TS_EMULATOR) ||
						(pos == INDEX_TS_S910))
					return DeviceType.TS;
		return DeviceType.GPS;
	}
	
	public TSType getSelectedTSType()
	{
		Spinner spnr = (Spinner) findViewById(R.id.spinnerDeviceType);
		int pos = spnr.getSelectedItemPosition();
		// Positions that are not TS entries fall back to LEICA.
		if (pos == INDEX_TS_LEICA)
			return TSType.LEICA;
		else 
			if (pos == INDEX_TS_SOKKIA)
				return TSType.SOKKIA;
			else
				if (pos == INDEX_TS_NIKON)
					return TSType.NIKON;
				else
					if (pos == INDEX_TS_EMULATOR)
						return TSType.EMULATOR;
					else
						if (pos == INDEX_TS_S910)
							return TSType.S910;
		return TSType.LEICA;
	}
	

	public String getConfigurationName()
	{

		Spinner spnr = (Spinner) findViewById(R.id.spinnerConfigurations);
		// Position 0 stands for no configuration and yields null; any other position yields the
		// item's text.
		if ((spnr.getSelectedItemPosition() > 0) && (spnr.getSelectedItem() != null))
			return spnr.getSelectedItem().toString();
		else
			return null;
		
	}			
	public void setJavadOnlyDeviceFilter()
	{
	// With show-all off, it installs a filter that accepts a device whose upper-cased address
	// begins with one of the listed prefixes, or whose name (or bname when the name is empty)
	// starts with a fixed model prefix. With show-all on, it passes null, removing the filter.
	if (_bluetoothEnumerator != null)
		_bluetoothEnumerator.setDeviceFilter(
				!MainCommunicationActivity._isShowAll?
					new BluetoothDeviceFilter()
					{
						public boolean isOkDevice (BluetoothDevice device, String bname)
						{
							String name = device.getName();
			    			String checkName = null;
			    			if ((name != null) && (name.length() != 0))
			    			{
			    				checkName = name;
			    			}
			    			else if (bname != null)
			    			{
			    				checkName = bname;
			    			}
			    			
							// indexOf(...) == 0 is a prefix test on the upper-cased address.
							String bta = device.getAddress().toUpperCase();
							if (   (bta.indexOf("00:18:D7") == 0) 
								|| (bta.indexOf("00:19:88") == 0) 
								|| (bta.indexOf("A4:34:F1") == 0) 
								|| (bta.indexOf("74:E1:82") == 0) 
								|| (bta.indexOf("98:07:2D") == 0) 
								|| (bta.indexOf("A4:DA:32") == 0) 
								|| (bta.indexOf("70:B9:50") == 0) 
								|| (bta.indexOf("50:33:8B") == 0) 
								|| (bta.indexOf("40:BD:32") == 0) 
								|| (bta.indexOf("C0:EE:40") == 0) 
								|| (checkName.startsWith("TRIUMPH3")) 
								)
									return true;
							return false;
						}
					}			
				: 
				null	 
				 );
	}
	
	public void setS910OnlyDeviceFilter()
	{
		// Rejects null devices. When a Bluetooth class is known, rejects anything that is neither
		// a keyboard-class device nor in the peripheral major class. Devices with no name and no
		// bname pass. Otherwise it accepts only when the upper-cased bname contains one of the two
		// fixed words; the device name is not used for this test.
		_bluetoothEnumerator.setDeviceFilter(
				new BluetoothDeviceFilter()
				{
					public boolean isOkDevice (BluetoothDevice device, String bname)
					{
						if (device == null)
							return false;
						
						String name = device.getName();
						BluetoothClass bclass = device.getBluetoothClass();
						if (bclass != null)
						{
							int majorDeviceClass = bclass.getMajorDeviceClass();
							int deviceClass = bclass.getDeviceClass();
							if (deviceClass != BluetoothClass.Device.PERIPHERAL_KEYBOARD && (majorDeviceClass != BluetoothClass.Device.Major.PERIPHERAL) )
								return false;
						}
						
						
		    			if ((name == null) || (name.length() == 0))
		    			{
		    				if (bname != null && bname.length() > 0)
		    					name = bname;
		    			}
						if (name == null)		    			
							return true;
						
						
						
						boolean isOK = false;
						String bftname = bname.toUpperCase();
						if ((bftname.indexOf("BOSCH") != -1) || (bftname.indexOf("DISTO") != -1))
						{
							isOK = true;
						}
						
						return isOK; 
					}
				}			
				 );
	
	}
	
	public void searchDevices(RadioButton btn)
	{
		// Discovery is stopped for a transport whose permissions are all granted, or when no
		// permission object exists yet.
		if ((_permissions == null) || (_permissions.getMissedBluetoothPermissions() == null))
			stopBluetoothDiscover();
		
		if ((_permissions == null) || (_permissions.getMissedWiFiPermissions() == null))
			stopWiFiDiscover();
		
		final ListView lv = (ListView) findViewById(R.id.listView1);
		// For JMATE the list always shows the WiFi scan, whatever button was passed.
		if (_deviceType == DeviceType.JMATE)
		{
			
			if ((_permissions == null) || _permissions.checkWiFiPermissions())
					startWiFiScan();
			return;
		}
		
		if (btn.getId() == R.id.radioButtonBluetooth)
		{
			// A failed permission or adapter check returns early and leaves the previous list
			// adapter in place.
			if ((_permissions == null) || !_permissions.checkBluetoothPermissions())
				return;

			if ((_bluetoothEnumerator == null) || !_bluetoothEnumerator.checkBluetooth())
				return;
			
			if (!isBlackTheme())
			{	
				Color.parseColor("#87cefa");		
				lv.setBackgroundColor(Color.WHITE);
			}
			
			
			// The filter follows the device kind; other TS types keep whichever filter was last
			// installed.
			if (_deviceType == DeviceType.GPS)
				setJavadOnlyDeviceFilter();
			else
			if ((_deviceType == DeviceType.TS) && (_tsType == TSType.S910))
				setS910OnlyDeviceFilter();

			_bluetoothEnumerator.clearList();
			_bluetoothEnumerator.enumerateBluetoothDevice();
			lv.setAdapter(_bluetoothEnumerator.listAdapter());
			_previousConnectionType = ConnectionType.BLUETOOTH;
		}
		else
		  if (btn.getId() == R.id.radioButtonWiFiAP)
		  {
			if ((_permissions == null) || !_permissions.checkWiFiAPPermissions())
				return;
				
			if ((_wifiEnumerator == null) || !_wifiEnumerator.checkWiFiMobileAP())
				return;
				
			// A running enumeration is cancelled before a new one starts.
			if (_wifiEnumerator.isEnumeratingRun())
				_wifiEnumerator.cancelDiscovery();
			
			_wifiEnumerator.enumerateEthernet();

			if (!isBlackTheme())
			{	
				String s = "#caffca";
				int col = Color.parseColor(s);
				lv.setBackgroundColor(Color.WHITE);
			}
			lv.setAdapter(_wifiEnumerator.listAdapter());
			_previousConnectionType = ConnectionType.WIFI_AP;
			
		  }
		  else
			  if (btn.getId() == R.id.radioButtonWiFiNetwork)
			  {
				if ((_permissions == null) || !_permissions.checkWiFiPermissions())
					return;
					
				if (_wifiEnumerator == null)
					return ;
				
				// Here checkWiFi() returning true only shows the toast; unlike connectWiFiNetwork,
				// this branch does not call activateWiFi.
				if (_wifiEnumerator.checkWiFi())
				{
					Toast.makeText(this, __("wifi is disabled... making it enabled"), Toast.LENGTH_LONG).show();
				}
				
				_wifiEnumerator.enumerateEthernet(); 

				if (!isBlackTheme())
				{	
					String s = "#99DD99";
					int col = Color.parseColor(s);
					lv.setBackgroundColor(Color.WHITE);
				}
				lv.setAdapter(_wifiEnumerator.listAdapter());
				_previousConnectionType = ConnectionType.WIFI_NETWORK;
				
			  }
			  else
				  if (btn.getId() == R.id.radioButtonEthernet)
				  {
						if ((_permissions == null) || !_permissions.checkEthernetPermissions())
							return;

					  // The settings list is rebuilt on each search, so it always shows the latest
					  // saved configuration.
					  ArrayList list = restoreLastNetworkSettings();
					  _listAdapter = new EthernetListAdapter(this, list, this);
					  
					  if (!isBlackTheme())
						  lv.setBackgroundColor(Color.WHITE);
					  lv.setAdapter(_listAdapter);
					  _previousConnectionType = ConnectionType.ETHERNET;
				  } 

	}	// end of searchDevices
	
	public final void showConnectionProgress()
	{
		// At most one dialog is shown, and it cannot be cancelled with back; the Cancel button
		// interrupts the model's connect thread and clears the field before dismissing.
		if (_progressDialog == null)
		{
			String title = __("Bluetooth Connecting");

			ProgressDialog pd = new ProgressDialog(this);
			pd.setTitle(title);
			pd.setMessage(__("Just a moment"));
			pd.setCancelable(false);
			pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					ReceiverModel.getInstance().interruptConnectThread();
					_progressDialog = null;
					dialog.dismiss();
				}
			});
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog = pd;
			_progressDialog.show();
		}
	}	// end of showConnectionProgress	
	
	public void stopBluetoothDiscover()
	{
		try
		{
			// Exceptions from cancelDiscovery are logged so that closing or switching transport
			// carries on.
			if (_bluetoothEnumerator != null)
				_bluetoothEnumerator.cancelDiscovery();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void stopWiFiDiscover()
	{
		try
		{
			if (_wifiEnumerator != null)
				_wifiEnumerator.cancelDiscovery();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
    public void startWiFiScan() 
    {
		// The receiver is registered only once; it rebuilds the list through scanSuccess or
		// scanFailure depending on EXTRA_RESULTS_UPDATED.
		if (_wifiReciever == null)
		{
			_wifiReciever = new BroadcastReceiver() 
			{
				public void onReceive(Context c, Intent intent) 
				{
					boolean isSuccess = intent.getBooleanExtra( WifiManager.EXTRA_RESULTS_UPDATED, false);
					if (isSuccess) 
					{
						scanSuccess();
					} 
					else 
					{
						// scan failure handling
						scanFailure();
					}
				}
			};
	
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			registerReceiver(_wifiReciever, intentFilter);
		}
		
		_wifiManager = (WifiManager) getApplicationContext().getSystemService( Context.WIFI_SERVICE );
		boolean success = false;
		if (_wifiManager != null)
			success = _wifiManager.startScan();
		// A rejected scan shows the cached results; scanSuccess then shows them too at once, and
		// the broadcast refreshes the list when new results come in.
		if (!success) 
		  scanFailure();
		
		_wifiManager.getScanResults();
		scanSuccess();
	}	// end of startWiFiScan
    
	public void stopWiFiScan()
	{
		// Clearing _wifiManager makes scanSuccess and scanFailure return early for broadcasts that
		// arrive late.
		if (_wifiReciever != null)
			unregisterReceiver(_wifiReciever);
		_wifiReciever = null;
		_wifiManager = null;
	}

	public final void scanFailure() 
	{
		// Both scan handlers rebuild the JMATE list from getScanResults; after a failure those are
		// the results of an earlier scan.
		if (_wifiManager == null)
			return;
		
		List<ScanResult> results = _wifiManager.getScanResults();
		ListView lv = (ListView) findViewById(R.id.listView1);
		_jmateListAdapter = new JMateListAdapterCommunication(getActiveContext(), results, "jmate");	
		lv.setAdapter(_jmateListAdapter);
		// handle failure: new scan did NOT succeed
		// consider using old scan results: these are the OLD results!
	}

	public final void scanSuccess() 
	{
		// Returns early once stopWiFiScan has cleared the manager.
		if (_wifiManager == null)
			return;
		List<ScanResult> results = _wifiManager.getScanResults();
		ListView lv = (ListView) findViewById(R.id.listView1);
		_jmateListAdapter = new JMateListAdapterCommunication(getActiveContext(), results, "jmate");	
		lv.setAdapter(_jmateListAdapter);
		// handle results
	}	
}
