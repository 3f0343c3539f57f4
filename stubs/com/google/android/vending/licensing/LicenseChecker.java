// Stand-in for LicenseChecker of the Google Play Licensing library (LVL), which no registry serves.
// A licence-server stand-in that always refuses: every check answers the callback with
// dontAllow(Policy.NOT_LICENSED). No key, policy or setting makes it answer allow.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	public final Context _context;
	public final Policy _policy;
	public final String _publicKey;

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		_context = context;
		_policy = policy;
		_publicKey = encodedPublicKey;
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(Policy.NOT_LICENSED);
	}

	public synchronized void onDestroy() {
	}
}
