// Stand-in for Google Play services' Circle: a copy of the options it was added with.
package com.google.android.gms.maps.model;

public final class Circle {

	private final LatLng mCenter;
	private final double mRadius;
	private final float mStrokeWidth;
	private final int mStrokeColor, mFillColor;

	public Circle(CircleOptions options) {
		mCenter = options.center;
		mRadius = options.radius;
		mStrokeWidth = options.strokeWidth;
		mStrokeColor = options.strokeColor;
		mFillColor = options.fillColor;
	}
}
