/*
 * Gates Bluetooth use on device support and runtime permissions. checkBluetoothAndContinue checks
 * the feature, then the two flags, then asks checkBluetoothPermission. That method checks the
 * permission pair for the running API level and requests it when missing. The answer arrives in
 * onRequestPermissionsResult, which sets _permissionError on any denial so that later checks fail
 * at once.
 */
package com.eldenia.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

/***** This Activity class is provided for support: Bluetooth using  ******************************
 ** checkBluetoothAndContinue()
 ** If the result is true then you can use Bluetooth functions,
 ** otherwise you might NOT use Bluetooth functions
 ********************************************************************/


public class JavadActivityWithBluetoothActivity extends JavadActivity 
{	
	/**
	 * Request codes for the three permission sets, one per API range; onRequestPermissionsResult
	 * ignores any other code.
	 */
	public final int MY_PERMISSIONS_BLUETOOTH_A9  = 105;
	public final int MY_PERMISSIONS_BLUETOOTH_A11 = 106;
	public final int MY_PERMISSIONS_BLUETOOTH_A12 = 107;
	/**
	 * Set when a request is denied. Nothing in this class clears it, so checkBluetoothAndContinue
	 * keeps returning false for the life of the instance.
	 */
	public boolean _permissionError = false;
	/**
	 * Set after each true result and cleared by the next call, which then returns false. So while
	 * permissions are held, successive calls alternate between true and false.
	 */
	public boolean _isAfterOnActivityResult = false;
	public JavadActivityWithBluetoothActivity() {
		super();

	}

	/******************************************************************/
	/*** when return true : you can enable bluetooth automatically  ***/
	/******************************************************************/
	public boolean checkBluetoothAndContinue() {
		// check if bluetooth is supported or not
		if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
			// Devices without the Bluetooth feature get a toast and a false result before any flag
			// is read.
			Toast.makeText(this, R.string.bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (_permissionError)
			return false;
		if (_isAfterOnActivityResult) {
			_isAfterOnActivityResult = false;
			return false;
		}
		if (checkBluetoothPermission()) {
			_isAfterOnActivityResult = true;
			return true;
		}
		return false;
	}


	/*************************************************************/
	/************** check permission for all API.(1-31)****************/
	/*************************************************************/

	public boolean checkBluetoothPermission(){
		// Check for Bluetooth permission.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Below API 23 permissions are granted at install time, so no runtime check is made.
			return true;
		}
		// API 23–28 need BLUETOOTH with coarse location, 29–30 need BLUETOOTH with fine location,
		// and 31 and later need BLUETOOTH_SCAN with BLUETOOTH_CONNECT. A missing pair is requested
		// and false is returned; the outcome arrives later in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) { //Android 9 And BELOW
			if (this.hasPermission(Manifest.permission.BLUETOOTH) && this.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
				return true;
			}
			else
				requestPermissions(new String[] {Manifest.permission.BLUETOOTH,						Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_BLUETOOTH_A9);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S){ // Android 10-11
			if (this.hasPermission(Manifest.permission.BLUETOOTH) && this.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
				return true;
			}
			else
				requestPermissions(new String[] {Manifest.permission.BLUETOOTH,						Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_BLUETOOTH_A11);
		}
		else { // Android 12 AND ABOVE
			if (this.hasPermission(Manifest.permission.BLUETOOTH_SCAN) && this.hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
				return true;
			}
			else
				requestPermissions(new String[] {Manifest.permission.BLUETOOTH_SCAN,					Manifest.permission.BLUETOOTH_CONNECT}, MY_PERMISSIONS_BLUETOOTH_A12);
		}
		return false;

	}

	private boolean hasPermission(String permission) {
		if (!isNeedPermissionCheck()) {
			return true;
		}
		return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public final boolean isNeedPermissionCheck() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState, int resourceID) {
    	super.onCreate(savedInstanceState, resourceID);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode != MY_PERMISSIONS_BLUETOOTH_A9 && requestCode != MY_PERMISSIONS_BLUETOOTH_A11 && requestCode != MY_PERMISSIONS_BLUETOOTH_A12)
			return;
		// Grants are AND-ed together, so one denial marks the request failed. An empty result
		// array, as Android sends for an interrupted request, counts as granted and sets no error.
		boolean granted = true;
		for (int i = 0; i < grantResults.length; i++)
			granted &= (grantResults[i] == PackageManager.PERMISSION_GRANTED);
		if (!granted) {
			_permissionError = true;
			// The message goes through the translator before the long toast is shown.
			this.showToastLong(this.__("Permission denied to use Bluetooth devices"));
		}
	}


}
