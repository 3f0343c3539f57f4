package com.eldenia.communication;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permissions that each way of connecting to a device needs. A check* call answers true
 * when all are granted; otherwise it asks the user for the missing ones and answers false, and the
 * caller tries again once the answer has come (onRequestPermissionsResult).
 */
public class PermissionsForConnection
{
	public static final int REQUEST_BLUETOOTH = 201;
	public static final int REQUEST_WIFI = 202;
	public static final int REQUEST_WIFI_AP = 203;
	public static final int REQUEST_ETHERNET = 204;

	public final Activity _activity;
	public boolean _requestPending = false;

	public PermissionsForConnection(Activity activity)
	{
		_activity = activity;
	}

	//--------------------------------------------------------------------------
	public String[] bluetoothPermissions()
	{
		if (Build.VERSION.SDK_INT >= 31)
			return new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
		return new String[] {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION};
	}

	//--------------------------------------------------------------------------
	public String[] wifiPermissions()
	{
		if (Build.VERSION.SDK_INT >= 33)
			return new String[] {Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
					Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES};
		return new String[] {Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION};
	}

	//--------------------------------------------------------------------------
	public String[] ethernetPermissions()
	{
		return new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
	}

	//--------------------------------------------------------------------------
	/**
	 * The permissions of the list that are not granted yet, or null when none is missing.
	 */
	public String[] missedPermissions(String[] permissions)
	{
		ArrayList<String> missed = new ArrayList<String>();
		for (String permission : permissions)
		{
			if (ContextCompat.checkSelfPermission(_activity, permission) != PackageManager.PERMISSION_GRANTED)
				missed.add(permission);
		}
		return missed.isEmpty() ? null : missed.toArray(new String[0]);
	}

	//--------------------------------------------------------------------------
	public String[] getMissedBluetoothPermissions()
	{
		return missedPermissions(bluetoothPermissions());
	}

	//--------------------------------------------------------------------------
	public String[] getMissedWiFiPermissions()
	{
		return missedPermissions(wifiPermissions());
	}

	//--------------------------------------------------------------------------
	/**
	 * True when every permission of the list is granted. Otherwise the missing ones are asked for,
	 * unless a request is still waiting for the user's answer.
	 */
	public boolean checkPermissions(String[] permissions, int requestCode)
	{
		String[] missed = missedPermissions(permissions);
		if (missed == null)
			return true;
		if (!_requestPending)
		{
			_requestPending = true;
			ActivityCompat.requestPermissions(_activity, missed, requestCode);
		}
		return false;
	}

	//--------------------------------------------------------------------------
	public boolean checkBluetoothPermissions()
	{
		return checkPermissions(bluetoothPermissions(), REQUEST_BLUETOOTH);
	}

	//--------------------------------------------------------------------------
	public boolean checkWiFiPermissions()
	{
		return checkPermissions(wifiPermissions(), REQUEST_WIFI);
	}

	//--------------------------------------------------------------------------
	public boolean checkWiFiAPPermissions()
	{
		return checkPermissions(wifiPermissions(), REQUEST_WIFI_AP);
	}

	//--------------------------------------------------------------------------
	public boolean checkEthernetPermissions()
	{
		return checkPermissions(ethernetPermissions(), REQUEST_ETHERNET);
	}

	//--------------------------------------------------------------------------
	/**
	 * The user has answered a request of this class: the next check may ask again.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == REQUEST_BLUETOOTH || requestCode == REQUEST_WIFI
				|| requestCode == REQUEST_WIFI_AP || requestCode == REQUEST_ETHERNET)
			_requestPending = false;
	}
}
