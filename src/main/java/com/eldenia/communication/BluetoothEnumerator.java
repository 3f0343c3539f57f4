/*
 * Builds a list of nearby and paired Bluetooth devices for display in a list or spinner.
 * enumerateBluetoothDevice feeds three sources into addBluetoothDeviceIntoList: bonded devices,
 * classic discovery broadcasts caught by a registered receiver, and Bluetooth LE scan results.
 * That method keeps _devices and the string adapter at matching indexes, so getDevice(i) returns
 * the device shown at row i. cancelDiscovery undoes an enumeration by stopping discovery and the
 * LE scan and unregistering the receiver, which lets the next enumeration register a fresh one.
 */
package com.eldenia.communication;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.branches.JMTBranches;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothEnumerator
{
	/**
	 * Created once and reused, so cancelDiscovery can stop the same scan that was started.
	 */
	public ScanCallback _scanCallBack = null;
	public final Activity _activity;
	public ArrayAdapter _adapter;
	/**
	 * Holds BluetoothDeviceWithName entries, index-aligned with the adapter rows.
	 */
	public ArrayList _devices;
	public BroadcastReceiver _bluetooth_receiver;
	public BluetoothDeviceFilter _deviceFilter;


	public BluetoothEnumerator(Activity activity, boolean blackTheme)
	{
		_activity = activity;
		_devices = new ArrayList ();
		int listId = blackTheme ? R.layout.blacktheme_list_bluetooth : android.R.layout.simple_list_item_1 ;
		_adapter = new ArrayAdapter (activity, listId, new ArrayList ());
		
		_deviceFilter = null;
	}

	/**
	 * Returns true only when a new address is added; a device without a name is stored under an
	 * empty name, and the filter sees that empty name. A repeat of a known address returns false,
	 * but if the stored name was empty and this one is not, the row at the same index is
	 * rewritten, e.g. a newline plus the address becomes "Rover", newline, address, and the filter
	 * runs again on the new name, dropping the device from both lists if it now fails.
	 */
	public boolean addBluetoothDeviceIntoList (BluetoothDevice device)
	{
		String name = device.getName ();
		if (name == null || name.length() == 0)
			name = "";
		if (_deviceFilter != null && _deviceFilter.isOkDevice(device, name) == false)
			return false;

		if (_devices == null)
			return false;

		String deviceAddress = device.getAddress ();
		if (deviceAddress == null || deviceAddress.length () == 0)
			return false;


		for (int i = 0; i < _devices.size (); i++)
		{
			
			if (((BluetoothDeviceWithName)_devices.get(i)).device.getAddress ().equals (deviceAddress) == true)
			{
				
				if (((BluetoothDeviceWithName)_devices.get(i)).name.isEmpty() && name.isEmpty() == false)
				{
					((BluetoothDeviceWithName)_devices.get(i)).name = name;
					// Removing and reinserting at i keeps the adapter row at the same index as the
					// device entry.
					_adapter.remove (_adapter.getItem (i));
					String value = name + "\n" + device.getAddress ();
					// Under this branch UI a named device shows only its name, without the
					// address.
					if (JMTBranches.isPeterUI() && name.length() > 0)
						value = name;
					_adapter.insert (value, i);
					
					
					if (_deviceFilter != null && _deviceFilter.isOkDevice(((BluetoothDeviceWithName)_devices.get(i)).device, ((BluetoothDeviceWithName)_devices.get(i)).name) == false)
					{
						// Removal from both lists at the same index keeps them aligned for
						// getDevice.
						_devices.remove (i);
						_adapter.remove (_adapter.getItem(i));
						
					}
				}
				return false;
			}
		}
		_devices.add (new BluetoothDeviceWithName (device, name));
		String value = name + "\n" + device.getAddress ();
		if (JMTBranches.isPeterUI() && name.length() > 0)
			value = name;

		_adapter.add (value);

		return true;
	}

	/**
	 * Returns true only when classic discovery was running and got cancelled; on an emulator
	 * nothing is stopped and false is returned.
	 */
	public boolean cancelDiscovery ()
	{
		if (isAndroidEmulator())
			return false;
		
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter ();


		if (mBluetoothAdapter == null)
		{
			return false;
		}
		boolean status = false;
		if (mBluetoothAdapter.isDiscovering ())
		{
			mBluetoothAdapter.cancelDiscovery ();
			status = true;
		}
		
		// The LE scan is stopped even when classic discovery had already ended.
		if (mBluetoothAdapter.getBluetoothLeScanner() != null && _scanCallBack != null)
			mBluetoothAdapter.getBluetoothLeScanner().stopScan(_scanCallBack);
		

		if (_bluetooth_receiver != null && _activity != null)
		{
			_activity.unregisterReceiver (_bluetooth_receiver);
			_bluetooth_receiver = null;
		}
		// The receiver reference is cleared in every case, so the next enumeration registers a new
		// receiver.
		_bluetooth_receiver = null;


		return status;
	}

	/**
	 * Returns false only when the device has no Bluetooth adapter. If the adapter is off, it asks
	 * the user to enable it and to make the device discoverable for 300 seconds, then returns
	 * without waiting for the answer.
	 */
	public boolean checkBluetooth ()
	{
		// useful vars
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter ();

		// Check if there's a Bluetooth device available
		if (btAdapter == null)
		{
			return false;
		}

		if (btAdapter.isEnabled () == false)
		{
			Intent intentBtEnabled = new Intent (BluetoothAdapter.ACTION_REQUEST_ENABLE);
			_activity.startActivityForResult (intentBtEnabled, -1);
			// Make local device discoverable
			Intent discoverableIntent = new
					Intent (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra (BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			_activity.startActivity (discoverableIntent);
			return true;
		}

		// waiting until bluetooth is enabled - up to 10 seconds
		int state = btAdapter.getState ();
		int i = 0;
		for (i = 0; i < 100 && state != BluetoothAdapter.STATE_ON; i++)
		{
			try
			{
				Thread.sleep (100);
			}
			catch (InterruptedException e)
			{
				return true;
			}
		}
		return true;
	}

	/**
	 * Replaces both collections with new empty ones; callers holding the old adapter keep seeing
	 * the old rows, so listAdapter or spinnerAdapter must be fetched again.
	 */
	public void clearList ()
	{
		_devices = new ArrayList ();
		_adapter = new ArrayAdapter (_activity, android.R.layout.simple_list_item_1, new ArrayList ());
	}

	/**
	 * Returns false only when there is no adapter; otherwise results keep arriving asynchronously
	 * after it returns true.
	 */
	public boolean enumerateBluetoothDevice()
	{
		// get adapter
    	
		BluetoothAdapter BluetoothAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
		if (BluetoothAdapter == null)
			return false;

		// enumerate devices
		try
		{
			// A running discovery is cancelled first so startDiscovery below begins a fresh pass;
			// a failure here is shown as a toast and enumeration continues.
			if (BluetoothAdapter.isDiscovering ())
				BluetoothAdapter.cancelDiscovery ();
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			if (JavadActivity.getActiveContext () != null)
				JavadActivity.getActiveContext().showToastLong(e.getLocalizedMessage());
		}
    	
    	
		if (BluetoothAdapter.getBluetoothLeScanner() != null)
		{
			if (_scanCallBack == null)
				_scanCallBack = new ScanCallback()
				{
					    @Override
					    public void onScanResult(int callbackType, ScanResult result)
			    		{
					    	super.onScanResult(callbackType, result);
					    	// LE results are accepted only while classic discovery is running, so
					    	// both sources stop adding entries once discovery is cancelled or
					    	// ends.
					    	if (android.bluetooth.BluetoothAdapter.getDefaultAdapter ().isDiscovering () == false)
					    		return;
					    	BluetoothDevice device = result.getDevice();
				    		if (device != null)
				    			addBluetoothDeviceIntoList (device);
			    		}
					};

			BluetoothAdapter.getBluetoothLeScanner().startScan(_scanCallBack);
		}
    	
        // Paired devices are added before any discovery result, so they appear at the top of the
        // list.
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getBondedDevices ();
        if (pairedDevices != null && pairedDevices.size () > 0)
        	for (BluetoothDevice device : pairedDevices)
        		addBluetoothDeviceIntoList (device);

        // Registered once per enumeration cycle; cancelDiscovery unregisters it and clears the
        // field.
        if (_bluetooth_receiver == null)
        {
	        _bluetooth_receiver = new BroadcastReceiver ()
	    	{
	    	    public void onReceive (Context context, Intent intent)
	    	    {
	    	        String action = intent.getAction ();
	    	        if (BluetoothDevice.ACTION_FOUND.equals (action))
	    	        {
	    	            BluetoothDevice device = intent.getParcelableExtra (BluetoothDevice.EXTRA_DEVICE);
	    	            addBluetoothDeviceIntoList (device);
	    	        }
	    	    }
	    	};
	    	
    	
	    	
		    IntentFilter intent = new IntentFilter (android.bluetooth.BluetoothDevice.ACTION_FOUND);
		    if (_bluetooth_receiver != null)
		    	_activity.registerReceiver (_bluetooth_receiver, intent);
        }
	    
		BluetoothAdapter.startDiscovery ();

		return true;
	}
	
	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public BluetoothDeviceWithName getDevice (int index)
	{
		if (index < 0 || index >= _devices.size ())
			return null;

        
        return (BluetoothDeviceWithName)_devices.get (index);
	}

	/**
	 * Checks build properties (manufacturer, model, hardware, fingerprint, product, board, brand,
	 * device) against names used by common emulators and returns true on the first match.
	 */
	public boolean isAndroidEmulator()
	{
		if (Build.MANUFACTURER.contains("Genymotion"))
			return true;
		if (Build.MODEL.contains("google_sdk") || Build.MODEL.toLowerCase().contains("droid4x") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built"))
			return true;
		if (Build.HARDWARE == "goldfish" || Build.HARDWARE == "vbox86" || Build.HARDWARE.toLowerCase().contains("nox") || Build.FINGERPRINT.startsWith("generic"))
			return true;
		if (Build.PRODUCT == "sdk" || Build.PRODUCT == "google_sdk" || Build.PRODUCT == "sdk_x86" || Build.PRODUCT == "vbox86p" || Build.PRODUCT.toLowerCase().contains("nox") || Build.BOARD.toLowerCase().contains("nox"))
			return true;
		if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
			return true;
		return false;
	}

	public void setDeviceFilter (BluetoothDeviceFilter deviceFilter)
	{
		_deviceFilter = deviceFilter;	
	}

	

	/**
	 * Both adapter accessors return the same adapter object.
	 */
	public ListAdapter listAdapter()
	{
		return _adapter;
	}

	public SpinnerAdapter spinnerAdapter()
	{
		return _adapter;
	}

	
	
	
}
