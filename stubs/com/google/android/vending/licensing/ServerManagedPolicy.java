// Stand-in for ServerManagedPolicy of the Google Play Licensing library (LVL), which no registry
// serves. The licence-server stand-in (LicenseChecker) refuses every check, so this policy holds
// no licence state.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
	public final Context _context;
	public final Obfuscator _obfuscator;

	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
		_context = context;
		_obfuscator = obfuscator;
	}
}
