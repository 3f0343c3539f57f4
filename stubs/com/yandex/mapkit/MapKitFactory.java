// Stand-in for MapKitFactory of the Yandex MapKit SDK, which no registry serves. There is no map
// renderer behind it: it keeps the API key and the one MapKit instance that the map view's
// lifecycle starts and stops.
package com.yandex.mapkit;

import android.content.Context;

public class MapKitFactory {
	public static String _apiKey;
	public static MapKit _instance;

	public static void setApiKey(String apiKey) {
		_apiKey = apiKey;
	}

	public static void initialize(Context context) {
		if (_apiKey == null)
			throw new IllegalStateException("MapKitFactory.setApiKey must be called before initialize");
		if (_instance == null)
			_instance = new MapKit();
	}

	public static MapKit getInstance() {
		if (_instance == null)
			throw new IllegalStateException("MapKitFactory.initialize must be called before getInstance");
		return _instance;
	}
}
