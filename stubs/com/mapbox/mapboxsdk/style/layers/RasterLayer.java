// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), which no registry serves.
// A style layer that draws the raster tiles of a source.
package com.mapbox.mapboxsdk.style.layers;

public class RasterLayer extends Layer {
	public final String _sourceId;

	public RasterLayer(String layerId, String sourceId) {
		super(layerId);
		_sourceId = sourceId;
	}
}
