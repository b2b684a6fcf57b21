// Stand-in for Google Play services' GoogleMap: keeps the markers, circles, camera and listeners it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	/**
	 * Real value is 4; this stub uses 1.
	 */
	public static final int MAP_TYPE_HYBRID = 1;

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Circle> mCircles = new ArrayList<Circle>();
	private int mNextMarker;
	private int mMapType;
	private CameraPosition mCamera;
	private OnMapClickListener mMapClickListener;
	private OnInfoWindowClickListener mInfoWindowClickListener;

	GoogleMap(GoogleMapOptions options) {
		if (options != null) {
			mMapType = options.mapType;
			mCamera = options.camera;
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + mNextMarker++, options);
		mMarkers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		mCircles.add(circle);
		return circle;
	}

	public void clear() {
		mMarkers.clear();
		mCircles.clear();
	}

	/**
	 * Jumps at once here; the real map animates there over time.
	 */
	public void animateCamera(CameraUpdate update) {
		mCamera = update.position;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	/** A tap on the middle of the map's view, where the camera looks. */
	void tap() {
		if (mMapClickListener != null)
			mMapClickListener.onMapClick(mCamera.target);
	}

	/**
	 * Stored but never called here, unlike the real map on an info window tap.
	 */
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}
}
