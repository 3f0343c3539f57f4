// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), which no registry serves.
// A layer of a map style, known by its id.
package com.mapbox.mapboxsdk.style.layers;

public abstract class Layer {
	public final String _id;

	protected Layer(String id) {
		_id = id;
	}

	public String getId() {
		return _id;
	}
}
