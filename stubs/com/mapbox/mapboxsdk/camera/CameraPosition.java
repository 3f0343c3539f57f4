// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), which no registry serves.
// Where the camera of a map stands: the position at the centre of the view, the zoom level and
// the bearing (degrees clockwise from north that point up on the screen).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {
	public final LatLng target;
	public final double zoom;
	public final double bearing;

	public CameraPosition(LatLng target, double zoom, double bearing) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
	}
}
