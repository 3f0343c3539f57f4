// Stand-in for ArCoreApk of ARCore (Google Play Services for AR), which no registry serves. No AR
// service or camera stands behind it: every device is answered as not capable of AR.
package com.google.ar.core;

import android.content.Context;

public class ArCoreApk {

	public enum Availability {
		UNSUPPORTED_DEVICE_NOT_CAPABLE,
		SUPPORTED_NOT_INSTALLED,
		SUPPORTED_APK_TOO_OLD,
		SUPPORTED_INSTALLED
	}

	public static final ArCoreApk _instance = new ArCoreApk();

	public static ArCoreApk getInstance() {
		return _instance;
	}

	public Availability checkAvailability(Context context) {
		return Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE;
	}
}
