/*
 * Stand-in for the Google Maps v2 SupportMapFragment (a map renderer, not on Maven): a support
 * Fragment whose view is a plain empty frame; its GoogleMap keeps markers and camera in memory.
 * Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		map.setMapView(view);
		return view;
	}

	public final GoogleMap getMap() {
		return map;
	}
}
