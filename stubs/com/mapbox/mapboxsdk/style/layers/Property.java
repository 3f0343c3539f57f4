// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), which no registry serves.
// Named values of layer properties.
package com.mapbox.mapboxsdk.style.layers;

public final class Property {
	// Icons turn with the map, following map north.
	public static final String ICON_ROTATION_ALIGNMENT_MAP = "map";
}
