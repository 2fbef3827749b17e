package com.zenderio.mobile.android.tioclient.ui.locations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.maps.model.Marker;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.ui.locations.fragments.LocationFragment;
import com.zenderio.mobile.android.tioclient.ui.locations.fragments.LocationListFragment;

/**
 * Payment locations near the user: a map with a marker for each, and behind the map's list button
 * a list of the same locations; choosing one in the list goes back to the map at it.
 */
public class FindLocations extends ManagedAlertDialogActivity {

	/**
	 * showList and showLocation find the fragments by these tags, also after the activity is
	 * re-created.
	 */
	private static final String MAP_TAG = "locations_map";
	private static final String LIST_TAG = "locations_list";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locations can be looked up from the splash screen, before anyone has signed in.
		RequiresSession = false;
		
		// Both fragments fill the window's content frame, the list hidden under the map. Both stay
		// started, so each gets every locations update. A re-created activity gets them back from
		// the fragment manager.
		if (savedInstanceState == null) {
			Fragment list = new LocationsListFragment();
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new LocationsMapFragment(), MAP_TAG)
					.add(android.R.id.content, list, LIST_TAG)
					.hide(list)
					.commit();
		}
	}
	
	/**
	 * Back returns from the list to the map.
	 */
	void showList() {
		FragmentManager fm = getSupportFragmentManager();
		// The back stack entry makes Back undo the hide and show, which brings the map back.
		fm.beginTransaction()
				.hide(fm.findFragmentByTag(MAP_TAG))
				.show(fm.findFragmentByTag(LIST_TAG))
				.addToBackStack(null)
				.commit();
	}
	
	void showLocation(PaymentLocation pl) {
		FragmentManager fm = getSupportFragmentManager();
		// This undoes showList's transaction at once, so the map is showing again before it moves
		// to the location.
		fm.popBackStackImmediate();
		((LocationFragment) fm.findFragmentByTag(MAP_TAG)).jumpToLocation(pl);
	}
	
	public static void start(Activity a) {
		a.startActivity(new Intent(a, FindLocations.class));
	}
	
	/**
	 * Both fragments are public static nested classes, as the fragment manager needs to re-create
	 * them. They only work inside FindLocations, because they cast getActivity() to it.
	 */
	public static class LocationsMapFragment extends LocationFragment {
		
		// LocationFragment already keeps a clicked marker as the selected one; nothing more happens
		// on these clicks.
		@Override
		public void infoWindowClicked(Marker m) {
		}

		@Override
		public void MarkerClicked() {
		}

		@Override
		public void MapClicked() {
		}

		@Override
		public void ListButtonClicked() {
			((FindLocations) getActivity()).showList();
		}
	}
	
	public static class LocationsListFragment extends LocationListFragment {

		@Override
		public void clickedOnLocation(PaymentLocation pl) {
			((FindLocations) getActivity()).showLocation(pl);
		}
	}
}
