// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), which no registry serves.
// Makes layer properties. A colour is given to the style as an "rgba(r, g, b, a)" string.
package com.mapbox.mapboxsdk.style.layers;

import java.util.Locale;

public class PropertyFactory {

	public static PropertyValue<String> lineColor(int color) {
		return new PropertyValue<>("line-color", colorToRgbaString(color));
	}

	public static String colorToRgbaString(int color) {
		float alpha = ((color >>> 24) & 0xFF) / 255f;
		return String.format(Locale.US, "rgba(%d, %d, %d, %s)", (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF,
				new java.text.DecimalFormat("#.###", java.text.DecimalFormatSymbols.getInstance(Locale.US)).format(alpha));
	}
}
