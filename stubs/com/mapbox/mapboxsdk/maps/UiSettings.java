// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), which no registry serves.
// The gestures a map answers.
package com.mapbox.mapboxsdk.maps;

public class UiSettings {
	public boolean _rotateGesturesEnabled = true;

	public void setRotateGesturesEnabled(boolean enabled) {
		_rotateGesturesEnabled = enabled;
	}
}
