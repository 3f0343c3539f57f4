// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), which no registry serves.
// The map of a map view: its style, gesture settings, camera and camera listeners. No renderer or
// network stands behind it: a style is taken as loaded at once, with no layers of its own; a camera
// change, animated or not, takes effect at once and tells the move and idle listeners; a snapshot is
// the map view drawn into a bitmap.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapboxMap {

	public interface OnCameraMoveListener {
		void onCameraMove();
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	public static final double MIN_ZOOM = 0.0;
	public static final double MAX_ZOOM = 25.5;

	public final UiSettings _uiSettings = new UiSettings();
	public final List<OnCameraMoveListener> _moveListeners = new ArrayList<>();
	public final List<OnCameraIdleListener> _idleListeners = new ArrayList<>();
	public Style _style;
	public final MapView _mapView;
	public final Projection _projection = new Projection(this);
	public CameraPosition _camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0);

	public MapboxMap(MapView mapView) {
		_mapView = mapView;
	}

	public void setStyle(String uri, Style.OnStyleLoaded callback) {
		_style = new Style(uri);
		if (callback != null)
			callback.onStyleLoaded(_style);
	}

	public UiSettings getUiSettings() {
		return _uiSettings;
	}

	public void addOnCameraMoveListener(OnCameraMoveListener listener) {
		_moveListeners.add(listener);
	}

	public void addOnCameraIdleListener(OnCameraIdleListener listener) {
		_idleListeners.add(listener);
	}

	public Projection getProjection() {
		return _projection;
	}

	public CameraPosition getCameraPosition() {
		return _camera;
	}

	// The zoom is kept within MIN_ZOOM..MAX_ZOOM and the bearing within 0..360.
	public void moveCamera(CameraUpdate update) {
		CameraPosition c = update.getCameraPosition(this);
		double bearing = c.bearing % 360.0;
		_camera = new CameraPosition(c.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, c.zoom)),
				bearing < 0 ? bearing + 360.0 : bearing);
		for (OnCameraMoveListener listener : _moveListeners)
			listener.onCameraMove();
		for (OnCameraIdleListener listener : _idleListeners)
			listener.onCameraIdle();
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	// A map view not yet laid out has nothing to show: the callback is not called.
	public void snapshot(SnapshotReadyCallback callback) {
		if (_mapView.getWidth() <= 0 || _mapView.getHeight() <= 0)
			return;
		Bitmap bitmap = Bitmap.createBitmap(_mapView.getWidth(), _mapView.getHeight(), Bitmap.Config.ARGB_8888);
		_mapView.draw(new Canvas(bitmap));
		callback.onSnapshotReady(bitmap);
	}
}
