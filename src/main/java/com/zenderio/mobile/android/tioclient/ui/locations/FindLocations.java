package com.zenderio.mobile.android.tioclient.ui.locations;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.Marker;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.ui.locations.fragments.LocationFragment;
import com.zenderio.mobile.android.tioclient.ui.locations.fragments.LocationListFragment;

import java.util.ArrayList;

/**
 * Payment locations near the user: a map with a marker for each, and behind the map's list button
 * a list of the same locations; choosing one in the list goes back to the map at it.
 */
public class FindLocations extends ManagedAlertDialogActivity {

	private static final String MAP_TAG = "locations_map";
	private static final String LIST_TAG = "locations_list";
	private static final String NO_LOCATIONS_TITLE = "Payment Locations";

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
			
			if (lastKnownPosition() == null) {
				QuickAlert(NO_LOCATIONS_TITLE, "Your position is not known, so no payment locations near you can be found");
			}
		}
	}
	
	/**
	 * The position MappingService searches around; without one it sends no request, and no
	 * locations would ever arrive.
	 */
	private Location lastKnownPosition() {
		try {
			return ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}
	
	/**
	 * Back returns from the list to the map.
	 */
	void showList() {
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction()
				.hide(fm.findFragmentByTag(MAP_TAG))
				.show(fm.findFragmentByTag(LIST_TAG))
				.addToBackStack(null)
				.commit();
	}
	
	void showLocation(PaymentLocation pl) {
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStackImmediate();
		((LocationFragment) fm.findFragmentByTag(MAP_TAG)).jumpToLocation(pl);
	}
	
	/**
	 * A null list means the look-up failed; an empty one that no location is near.
	 */
	void showNoLocations(ArrayList<PaymentLocation> paymentLocations) {
		if (paymentLocations == null) {
			QuickAlert(errorDialogTitle, "Payment locations could not be loaded, please try again later");
		} else {
			QuickAlert(NO_LOCATIONS_TITLE, "There are no payment locations near you");
		}
	}
	
	public static void start(Activity a) {
		a.startActivity(new Intent(a, FindLocations.class));
	}
	
	public static class LocationsMapFragment extends LocationFragment {
		
		@Override
		public void onStart() {
			super.onStart();
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNoLocations,new IntentFilter(MappingService.MappingServiceLocationsLoaded));
		}
		
		@Override
		public void onStop() {
			super.onStop();
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNoLocations);
		}
		
		BroadcastReceiver mNoLocations = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Like the markers, this waits for the service to be bound.
				if (mMappingService == null) return;
				ArrayList<PaymentLocation> paymentLocations = mMappingService.getMapData().paymentLocations;
				if (paymentLocations == null || paymentLocations.isEmpty()) {
					((FindLocations) getActivity()).showNoLocations(paymentLocations);
				}
			}
		};
		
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
