// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), which no registry serves.
// A change of a map's camera: gives the camera position it leads to from the map's present one.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
	CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
