/*
 * Collects paired and nearby Bluetooth devices into a list shown through an ArrayAdapter, so the
 * user can pick one. enumerateBluetoothDevice gathers devices from three sources: bonded devices,
 * classic discovery broadcasts and an LE scan. Each source passes devices to
 * addBluetoothDeviceIntoList, which drops repeated addresses and applies the optional filter.
 * _devices and _adapter stay index-aligned, so a chosen row position maps straight to getDevice.
 * The receiver that enumerateBluetoothDevice registers is unregistered only by cancelDiscovery.
 */
package com.eldenia.exchange.bluetooth;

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

import com.eldenia.communication.BluetoothDeviceFilter;
import com.eldenia.communication.BluetoothDeviceWithName;
import com.eldenia.exchange.R;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothEnumerator
{
    public BluetoothDeviceFilter _deviceFilter;
    /**
     * Holds BluetoothDeviceWithName entries; entry i matches row i of _adapter, whose text is the
     * name, a newline and the address.
     */
    public ArrayList _devices;
    public ArrayAdapter _adapter;
    public ScanCallback _scanCallBack = null;
    /**
     * Non-null only while registered with _activity; cancelDiscovery unregisters and clears it so
     * the next enumeration registers a new one.
     */
    public BroadcastReceiver _bluetooth_receiver;
    public final Activity _activity;


    public BluetoothEnumerator(Activity activity, boolean blacktheme)
    {
        _activity = activity;
        _devices = new ArrayList();
        _adapter = new ArrayAdapter(activity, blacktheme ? R.layout.blacktheme_list_bluetooth : android.R.layout.simple_list_item_1, new ArrayList());
        _deviceFilter = null;
    }

    /**
     * Returns true only when a new row is appended. A known address returns false, though it may
     * first fill in a name that was empty.
     */
    public boolean addBluetoothDeviceIntoList(BluetoothDevice device)
    {
        String device_name =device.getName();
        // Nameless devices get an empty name, so later isEmpty checks and row text never see null;
        // such a row reads as a newline then the address.
        if (device_name == null || device_name.length() == 0) {device_name = "";}

        if (_deviceFilter != null)
        {
            if (!_deviceFilter.isOkDevice(device, device_name)) return false;
        }

        if (_devices == null) return false;
        if (device.getAddress() == null || device.getAddress().length() == 0) return false;
        // Linear search by address; since addresses are unique, row texts are unique too, which
        // lets remove(getItem(i)) hit exactly row i.
        for (int i = 0; i < _devices.size(); i++)
        {

            if (((BluetoothDeviceWithName) _devices.get(i)).device.getAddress().equals(device.getAddress()))
            {
                // Example: a device first found without a name shows as a newline and its address;
                // when a later report names it Printer, row i is replaced in place by Printer, a
                // newline and the address.
                if (((BluetoothDeviceWithName) _devices.get(i)).name.isEmpty() && ! device_name.isEmpty())
                {
                    ((BluetoothDeviceWithName) _devices.get(i)).name = device_name;
                    _adapter.remove(_adapter.getItem(i));
                    _adapter.insert(device_name + "\n" + device.getAddress(), i);
                    // The filter runs again with the stored device and its new name; if it rejects
                    // them, the entry is removed from both lists at the same index to keep them
                    // aligned.
                    if (_deviceFilter != null)
                    {
                        if (! _deviceFilter.isOkDevice(((BluetoothDeviceWithName) _devices.get(i)).device,
                                                       ((BluetoothDeviceWithName) _devices.get(i)).name))
                        {
                            _devices.remove(i);
                            _adapter.remove(_adapter.getItem(i));
                        }
                    }
                }
                return false;
            }
        }

        _devices.add(new BluetoothDeviceWithName(device, device_name));
        _adapter.add(device_name + "\n" + device.getAddress());
        return true;
    }

    /**
     * Returns false when there is no adapter. If Bluetooth is off, it asks the user to turn it on
     * and to make the device discoverable for 300 seconds, then returns true without waiting for
     * the answers.
     */
    public boolean checkBluetooth()
    {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) return false;
        if (! mBluetoothAdapter.isEnabled())
        {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            _activity.startActivityForResult(enableBtIntent, -1);
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            _activity.startActivity(discoverableIntent);
            return true;
        }
        int bl = mBluetoothAdapter.getState();
        int i_r = 0;
        // Waits while the state read above is not STATE_ON, for at most 100 sleeps of 100 ms,
        // about 10 seconds; an interrupt sets the counter to 1000 to leave at once.
        while ((i_r < 100) && (bl != BluetoothAdapter.STATE_ON))
        {
            try
            {
                Thread.sleep(100);
                i_r++;
            }
            catch (InterruptedException e)
            {
                i_r = 1000;
            }
        }
        return true;
    }

    /**
     * Returns false without an adapter; otherwise it starts the scans and returns true, and
     * results arrive later on callbacks that call addBluetoothDeviceIntoList.
     */
    public boolean enumerateBluetoothDevice()
    {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) return false;
        if (mBluetoothAdapter.isDiscovering())
        {
            mBluetoothAdapter.cancelDiscovery();
        }

        if (mBluetoothAdapter.getBluetoothLeScanner() != null)
        {
            if (_scanCallBack == null)
            {
                _scanCallBack = new ScanCallback()
                {
                    @Override
                    public void onScanResult (int callbackType, ScanResult result) {

                        super.onScanResult(callbackType, result);

                        // LE results are taken only while classic discovery runs, so they stop
                        // being added once discovery ends even if the LE scan continues.
                        if (!BluetoothAdapter.getDefaultAdapter().isDiscovering())
                        {
                            return ;
                        }

                        BluetoothDevice device = result.getDevice();

                        if (device == null) return ;
                        addBluetoothDeviceIntoList(device);
                    }

                };
            }

            mBluetoothAdapter.getBluetoothLeScanner().startScan(_scanCallBack);
        }

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if ((pairedDevices != null) && (pairedDevices.size() > 0))
        {
            for (BluetoothDevice device : pairedDevices)
            {
                addBluetoothDeviceIntoList(device);
            }
        }


        // Registered once until cancelDiscovery clears it, so repeated enumerations do not
        // register a second receiver.
        if (_bluetooth_receiver == null)
        {
            _bluetooth_receiver = new BroadcastReceiver()
            {
                public void onReceive (Context context, Intent intent)
                {
                    // When discovery finds a device
                    if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction()))
                    {
                        // Get the BluetoothDevice object from the Intent
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                        addBluetoothDeviceIntoList(device);
                    }
                }
            };

            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            if (_bluetooth_receiver != null)
            {
                _activity.registerReceiver(_bluetooth_receiver, filter);
            }
        }

        mBluetoothAdapter.startDiscovery();
        return true;
    }

    /**
     * Returns true only when classic discovery was running and got cancelled. On a device detected
     * as an emulator nothing is stopped and the receiver stays registered.
     */
    public boolean cancelDiscovery()
    {

        if (isAndroidEmulator()) return false;

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) return false;
        boolean canceled = false;

        if (mBluetoothAdapter.isDiscovering())
        {
            canceled = true;
            mBluetoothAdapter.cancelDiscovery();
        }

            if ((mBluetoothAdapter.getBluetoothLeScanner() != null) &&  (_scanCallBack != null))
            {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(_scanCallBack);
            }


        if (_bluetooth_receiver != null)
        {
            if (_activity != null)
            {
                _activity.unregisterReceiver(_bluetooth_receiver);
                _bluetooth_receiver = null;
            }
        }
        // Cleared even when there is no activity, so enumerateBluetoothDevice will create and
        // register a new receiver.
        _bluetooth_receiver = null;

        return canceled;
    }

    public BluetoothDeviceWithName getDevice(int pos)
    {
        if ((pos < 0) || (pos >= _devices.size())) return null;
        return (BluetoothDeviceWithName) _devices.get(pos);
    }

    public ListAdapter listAdapter()
    {
        return _adapter;
    }

    /**
     * Returns true as soon as any checked Build field matches an emulator pattern, testing the
     * fields in order; a generic brand counts only together with a generic device.
     */
    public boolean isAndroidEmulator()
    {
        String brandName = Build.MANUFACTURER;
        if (brandName.contains("Genymotion")) return true;
        String model = Build.MODEL;
        if (model.contains("google_sdk")) return true;
        if (model.toLowerCase().contains("droid4x")) return true;
        if (model.contains("Emulator")) return true;
        if (model.contains("Android SDK built")) return true;
        brandName = Build.HARDWARE;
        if ("goldfish".equals(brandName)) return true;
        if ("vbox86".equals(brandName)) return true;
        if (brandName.toLowerCase().contains("nox")) return true;
        brandName = Build.FINGERPRINT;
        if (brandName.startsWith("generic")) return true;
        brandName = Build.PRODUCT;
        if ("sdk".equals(brandName)) return true;
        if ("google_sdk".equals(brandName)) return true;
        if ("sdk_x86".equals(brandName)) return true;
        if ("vbox86p".equals(brandName)) return true;
        if (brandName.toLowerCase().contains("nox")) return true;
        brandName = Build.BOARD;
        if (brandName.toLowerCase().contains("nox")) return true;
        brandName = Build.BRAND;
        if (brandName.startsWith("generic") && Build.DEVICE.startsWith("generic"))
        {
            return true;
        }
        return false;
    }

    /**
     * Only devices reported afterwards are checked; listed rows are rechecked just when a later
     * report fills in their name.
     */
    public void setDeviceFilter(BluetoothDeviceFilter deviceFilter)
    {
        _deviceFilter = deviceFilter;
    }
}
