// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), which no registry serves.
// A loaded map style: its URL and its layers, bottom first.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.style.layers.Layer;

import java.util.ArrayList;
import java.util.List;

public class Style {

	public interface OnStyleLoaded {
		void onStyleLoaded(Style style);
	}

	public final String _uri;
	public final List<Layer> _layers = new ArrayList<>();

	public Style(String uri) {
		_uri = uri;
	}

	public Layer getLayer(String id) {
		for (Layer layer : _layers)
			if (layer.getId().equals(id))
				return layer;
		return null;
	}

	public void addLayer(Layer layer) {
		_layers.add(layer);
	}

	// Puts the layer just beneath the named one, or on top when there is no such layer.
	public void addLayerBelow(Layer layer, String below) {
		Layer other = getLayer(below);
		if (other == null)
			_layers.add(layer);
		else
			_layers.add(_layers.indexOf(other), layer);
	}
}
