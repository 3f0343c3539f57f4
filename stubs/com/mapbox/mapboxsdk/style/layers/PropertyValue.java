// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), which no registry serves.
// A layer property: its name and value.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {
	public final String name;
	public final T value;

	public PropertyValue(String name, T value) {
		this.name = name;
		this.value = value;
	}
}
