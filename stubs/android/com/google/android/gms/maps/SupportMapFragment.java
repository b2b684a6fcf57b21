// Stand-in for Google Play services' SupportMapFragment: an empty view; the map only keeps what the app draws.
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
		return new FrameLayout(inflater.getContext());
	}

	/** Null until the fragment's view exists. */
	public GoogleMap getMap() {
		return mMap;
	}
}
