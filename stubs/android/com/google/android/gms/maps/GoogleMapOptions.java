// Stand-in for Google Play services' GoogleMapOptions.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {

	int mapType;
	CameraPosition camera;

	public GoogleMapOptions mapType(int type) {
		mapType = type;
		return this;
	}

	public GoogleMapOptions camera(CameraPosition position) {
		camera = position;
		return this;
	}

	/**
	 * Ignores the flag, as do the next two; real options keep it.
	 */
	public GoogleMapOptions useViewLifecycleInFragment(boolean use) {
		return this;
	}

	public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
		return this;
	}
}
