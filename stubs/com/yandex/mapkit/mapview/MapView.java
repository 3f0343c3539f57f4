// Stand-in for MapView of the Yandex MapKit SDK, which no registry serves: a plain view with the
// map view's start/stop lifecycle and no map renderer behind it.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	public boolean _started = false;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onStart() {
		_started = true;
	}

	public void onStop() {
		_started = false;
	}
}
