// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), which no registry serves.
// The SDK's entry point: one instance a process, keeping the application context and the access
// token last given.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
	public static Mapbox _instance;
	public final Context _context;
	public String _accessToken;

	private Mapbox(Context context) {
		_context = context;
	}

	public static synchronized Mapbox getInstance(Context context, String accessToken) {
		if (_instance == null)
			_instance = new Mapbox(context.getApplicationContext());
		_instance._accessToken = accessToken;
		return _instance;
	}
}
