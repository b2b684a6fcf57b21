// Stand-in for Google Play services' CameraPosition.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public static final class Builder {
		private LatLng mTarget;
		private float mZoom;

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(mTarget, mZoom);
		}
	}

	public final LatLng target;
	/**
	 * Private here; the real class has a public zoom field.
	 */
	private final float mZoom;

	private CameraPosition(LatLng target, float zoom) {
		this.target = target;
		mZoom = zoom;
	}

	public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
		return new CameraPosition(target, zoom);
	}
}
