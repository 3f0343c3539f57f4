// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk), which no registry serves.
// A geographic position in degrees (WGS84); a latitude outside -90..90, or a coordinate that is not
// a number, is refused with IllegalArgumentException.
package com.mapbox.mapboxsdk.geometry;

public class LatLng {
	private double latitude;
	private double longitude;

	public LatLng(double latitude, double longitude) {
		setLatitude(latitude);
		setLongitude(longitude);
	}

	public double getLatitude() {
		return latitude;
	}

	private void setLatitude(double latitude) {
		if (Double.isNaN(latitude))
			throw new IllegalArgumentException("latitude must not be NaN");
		if (Math.abs(latitude) > 90.0)
			throw new IllegalArgumentException("latitude must be between -90 and 90");
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	private void setLongitude(double longitude) {
		if (Double.isNaN(longitude))
			throw new IllegalArgumentException("longitude must not be NaN");
		if (Double.isInfinite(longitude))
			throw new IllegalArgumentException("longitude must not be infinite");
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof LatLng))
			return false;
		LatLng other = (LatLng) o;
		return Double.compare(other.latitude, latitude) == 0 && Double.compare(other.longitude, longitude) == 0;
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(latitude);
		int result = (int) (bits ^ (bits >>> 32));
		bits = Double.doubleToLongBits(longitude);
		return 31 * result + (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return "LatLng [latitude=" + latitude + ", longitude=" + longitude + "]";
	}
}
