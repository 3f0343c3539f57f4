// Stand-in for AESObfuscator of the Google Play Licensing library (LVL), which no registry serves.
// The licence-server stand-in stores no answer, so there is nothing to obfuscate: it only keeps
// the values it is built with.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
	public final byte[] _salt;
	public final String _applicationId;
	public final String _deviceId;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		_salt = salt;
		_applicationId = applicationId;
		_deviceId = deviceId;
	}
}
