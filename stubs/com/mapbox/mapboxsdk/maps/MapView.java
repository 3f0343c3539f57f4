// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), which no registry serves.
// The map view: a plain view with the map view's lifecycle. There is no map renderer behind it, so
// the map never becomes ready: callbacks given to getMapAsync are kept and not called.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	public final List<OnMapReadyCallback> _pending = new ArrayList<>();
	public boolean _destroyed = false;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (!_destroyed)
			_pending.add(callback);
	}

	public void onCreate(Bundle savedInstanceState) {
		_destroyed = false;
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		_destroyed = true;
		_pending.clear();
	}
}
