// Stand-in for Google Play services' SupportMapFragment: an empty view; the map only keeps what the app draws,
// and a click on the view is a tap on the map's middle.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMapOptions mOptions;
	private GoogleMap mMap;

	public static SupportMapFragment newInstance(GoogleMapOptions options) {
		SupportMapFragment fragment = new SupportMapFragment();
		fragment.mOptions = options;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mMap == null)
			mMap = new GoogleMap(mOptions);
		View view = new FrameLayout(inflater.getContext());
		view.setOnClickListener(v -> mMap.tap());
		return view;
	}

	/** Null until the fragment's view exists. */
	public GoogleMap getMap() {
		return mMap;
	}
}
