// Stand-in for Google Play services' Marker: a copy of the options it was added with.
package com.google.android.gms.maps.model;

public final class Marker {

	private final String mId;
	private final LatLng mPosition;
	private final BitmapDescriptor mIcon;
	private final String mTitle, mSnippet;
	private boolean mInfoWindowShown;

	public Marker(String id, MarkerOptions options) {
		mId = id;
		mPosition = options.position;
		mIcon = options.icon;
		mTitle = options.title;
		mSnippet = options.snippet;
	}

	public String getId() {
		return mId;
	}

	public void showInfoWindow() {
		mInfoWindowShown = true;
	}
}
