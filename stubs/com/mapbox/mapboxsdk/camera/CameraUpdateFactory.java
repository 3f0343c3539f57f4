// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), which no registry serves.
// Makes camera updates. What an update leaves unnamed (zoom, bearing, target) stays as it is.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.Projection;

public final class CameraUpdateFactory {

	public static CameraUpdate zoomIn() {
		return map -> {
			CameraPosition c = map.getCameraPosition();
			return new CameraPosition(c.target, c.zoom + 1, c.bearing);
		};
	}

	public static CameraUpdate zoomOut() {
		return map -> {
			CameraPosition c = map.getCameraPosition();
			return new CameraPosition(c.target, c.zoom - 1, c.bearing);
		};
	}

	public static CameraUpdate newLatLng(LatLng latLng) {
		return map -> {
			CameraPosition c = map.getCameraPosition();
			return new CameraPosition(latLng, c.zoom, c.bearing);
		};
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
		return map -> new CameraPosition(latLng, zoom, map.getCameraPosition().bearing);
	}

	// Centres the bounds and takes the highest zoom at which they, turned by the present bearing,
	// fit in the view less the padding (pixels) on each side. A view not yet laid out keeps its zoom.
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return map -> {
			CameraPosition c = map.getCameraPosition();
			double north = Projection.worldY(bounds._north), south = Projection.worldY(bounds._south);
			double west = Projection.worldX(bounds._west), east = Projection.worldX(bounds._east);
			LatLng centre = Projection.fromWorld((west + east) / 2, (north + south) / 2);
			double dx = Math.abs(east - west), dy = Math.abs(south - north);
			double b = Math.toRadians(c.bearing);
			double needW = dx * Math.abs(Math.cos(b)) + dy * Math.abs(Math.sin(b));
			double needH = dx * Math.abs(Math.sin(b)) + dy * Math.abs(Math.cos(b));
			MapView view = map._mapView;
			double freeW = view.getWidth() - 2.0 * padding, freeH = view.getHeight() - 2.0 * padding;
			if (freeW <= 0 || freeH <= 0)
				return new CameraPosition(centre, c.zoom, c.bearing);
			double zoom = Math.log(Math.min(freeW / needW, freeH / needH)) / Math.log(2);
			return new CameraPosition(centre, zoom, c.bearing);
		};
	}

	public static CameraUpdate bearingTo(double bearing) {
		return map -> {
			CameraPosition c = map.getCameraPosition();
			return new CameraPosition(c.target, c.zoom, bearing);
		};
	}
}
