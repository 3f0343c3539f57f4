// Stand-in for MapKit of the Yandex MapKit SDK, which no registry serves: it only counts the
// started map screens (no renderer, no network).
package com.yandex.mapkit;

public class MapKit {
	public int _started = 0;

	public void onStart() {
		_started++;
	}

	public void onStop() {
		if (_started > 0)
			_started--;
	}
}
