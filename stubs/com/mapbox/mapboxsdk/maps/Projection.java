// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), which no registry serves.
// Turns positions into pixels of the map view and back: Web Mercator with 256-pixel tiles at the
// camera's zoom, the camera's target at the centre of the view, turned by the camera's bearing.
// World coordinates are pixels at zoom 0 (0..256, from north-west); latitudes beyond Web Mercator's
// reach are taken at its edge.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
	private static final double TILE_SIZE = 256.0;
	private static final double MAX_LATITUDE = 85.05112878;

	public final MapboxMap _map;

	public Projection(MapboxMap map) {
		_map = map;
	}

	public static double worldX(double longitude) {
		return (longitude + 180.0) / 360.0 * TILE_SIZE;
	}

	public static double worldY(double latitude) {
		double phi = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
		return (0.5 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / (2 * Math.PI)) * TILE_SIZE;
	}

	public static LatLng fromWorld(double x, double y) {
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / TILE_SIZE))));
		return new LatLng(latitude, x / TILE_SIZE * 360.0 - 180.0);
	}

	public PointF toScreenLocation(LatLng latLng) {
		CameraPosition c = _map.getCameraPosition();
		double scale = Math.pow(2, c.zoom);
		double dx = (worldX(latLng.getLongitude()) - worldX(c.target.getLongitude())) * scale;
		double dy = (worldY(latLng.getLatitude()) - worldY(c.target.getLatitude())) * scale;
		double b = Math.toRadians(c.bearing);
		return new PointF((float) (_map._mapView.getWidth() / 2.0 + dx * Math.cos(b) + dy * Math.sin(b)),
				(float) (_map._mapView.getHeight() / 2.0 - dx * Math.sin(b) + dy * Math.cos(b)));
	}

	public LatLng fromScreenLocation(PointF point) {
		CameraPosition c = _map.getCameraPosition();
		double scale = Math.pow(2, c.zoom);
		double sx = point.x - _map._mapView.getWidth() / 2.0;
		double sy = point.y - _map._mapView.getHeight() / 2.0;
		double b = Math.toRadians(c.bearing);
		double dx = (sx * Math.cos(b) - sy * Math.sin(b)) / scale;
		double dy = (sx * Math.sin(b) + sy * Math.cos(b)) / scale;
		return fromWorld(worldX(c.target.getLongitude()) + dx, worldY(c.target.getLatitude()) + dy);
	}
}
