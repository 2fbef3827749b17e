/*
 * Map fragment that sets up the Google map each time it starts: a transparent background, the
 * my-location layer, a one-time camera move to the last known position, click listeners, and an
 * info window showing the marker's title and snippet. Map events go to three abstract handlers for
 * the subclass to act on.
 */
package com.zenderio.mobile.android.tioclient.ui.locations.fragments;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zenderio.mobile.android.tioclient.library.R;

public abstract class TioMapFragment extends SupportMapFragment {

	/**
	 * Guards the first camera move; it stays true across restarts, so returning to the screen
	 * keeps the user's current view.
	 */
	boolean initialized = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void onStart() {
		super.onStart();
		
		// The outer catch covers a missing map, with which no listener can be set. Refused
		// location permission only skips the location layer and the first jump to the user.
		try {
			getView().setBackgroundColor(Color.TRANSPARENT);
			try {
				getMap().setMyLocationEnabled(true);
				
				if (!initialized) {
					moveToUser();
					initialized = true;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			
			getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker m) {
					infoWindowClicked(m);
				}
			});
			
			getMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng arg0) {
					MapClicked();
				}
			});
			
			getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					MarkerClicked(marker);
					// Returning false keeps the map's default marker handling, which centres the
					// marker and opens its info window.
					return false;
				}
			});
			
			getMap().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				
				@Override
				public View getInfoWindow(Marker arg0) {	
					// Returning null makes the map use its default window frame and fill it with
					// the view from getInfoContents.
					return null;
				}
				
				@Override
				public View getInfoContents(Marker marker) {		
					ViewGroup vg = (ViewGroup) getActivity().getLayoutInflater().inflate(
							R.layout.location_marker_layout, null);
					
					((TextView)vg.findViewById(R.id.title)).setText(marker.getTitle());
					((TextView)vg.findViewById(R.id.address)).setText(marker.getSnippet());
					
					return vg;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	/**
	 * Moves the camera to the passive provider's last known fix without animation or a zoom
	 * change; with no fix it does nothing.
	 */
	private void moveToUser() {
		getMap();
		
		Location user;
		LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		user = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		if (user != null) {
			LatLng userCurrentLocation = new LatLng(user.getLatitude(),user.getLongitude());
	    	CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLng(userCurrentLocation);
	    	getMap().moveCamera(mCameraUpdate);	    	
		}
	}



	abstract public void infoWindowClicked(Marker m);
	abstract public void MapClicked();
	abstract public void MarkerClicked(Marker m);
}
