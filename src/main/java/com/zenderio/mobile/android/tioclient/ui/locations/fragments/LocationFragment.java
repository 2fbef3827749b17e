/*
 * Base fragment for the map screen. It hosts a TioMapFragment as a child, binds to MappingService
 * while started, and turns each MappingServiceLocationsLoaded broadcast into markers. Map events
 * pass from the child through TioMapFragmentImpl to the abstract handlers, which first record the
 * chosen marker so getSelectedMarker can return it. The first loaded list fits the camera around
 * all markers; after that, or after jumpToLocation, the camera is left to the user.
 */
package com.zenderio.mobile.android.tioclient.ui.locations.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.locations.MappingService;
import com.zenderio.mobile.android.tioclient.ui.locations.PaymentLocation;

public abstract class LocationFragment extends Fragment {

	/**
	 * Set once the camera has been moved for the user, either by the first fit to loaded locations
	 * or by jumpToLocation; later loads then leave the camera alone.
	 */
	boolean mInitialUserZoom = false;
	/**
	 * Kept across rotation because the instance is retained, so on later views the child map is
	 * found by its "map" tag instead of being added again.
	 */
	boolean mMapFragmentAdded = false;
	protected MappingService mMappingService;
	public TioMapFragment mapFragment;
	
	@Override
	public void onStart() {
		super.onStart();
		setRetainInstance(true);
		// Paired with the unbind and unregister in onStop, so markers are drawn only while the
		// fragment is started; mMappingService stays null until onServiceConnected runs.
		getActivity().bindService(new Intent(getActivity(),MappingService.class), mMapServiceConnection, Context.BIND_AUTO_CREATE);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLocationsUpdated,new IntentFilter(MappingService.MappingServiceLocationsLoaded));
	}

	Marker mSelectedMarker = null;
	protected GoogleMap getMap() {
		return mapFragment.getMap();
	}

	@Override
	public void onStop() {
		super.onStop();
		
		getActivity().unbindService(mMapServiceConnection);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocationsUpdated);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.location_fragment,null);
		
		if (!mMapFragmentAdded) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			mMapFragmentAdded = true;
			mapFragment = new TioMapFragmentImpl();
			ft.replace(R.id.map_location,mapFragment,"map").commit();
		
		} else {
			mapFragment = (TioMapFragment)(getChildFragmentManager().findFragmentByTag("map"));
		}
		return vg;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Done here rather than in onCreateView because getView() only returns the view after
		// onCreateView has returned.
		getView().findViewById(R.id.list_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListButtonClicked();
			}	
		});
	}
	
	
	
	private final class TioMapFragmentImpl extends TioMapFragment {

		@Override
		public void infoWindowClicked(Marker m) {
			mSelectedMarker = m;
			LocationFragment.this.infoWindowClicked(m);
		}
		
		@Override
		public void MarkerClicked(Marker m) {
			mSelectedMarker = m;
			LocationFragment.this.MarkerClicked();
		}
		
		@Override
		public void MapClicked() {
			LocationFragment.this.MapClicked();
		}
	}

	ServiceConnection mMapServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMappingService = ((MappingService.LocalBinder)service).getService();	
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMappingService = null;
		}	
	};
	
	BroadcastReceiver mLocationsUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (mMappingService == null || (mMappingService != null && mMappingService.getMapData().paymentLocations == null)) return;
        	LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
        	// One marker per location, with its name as title and formattedAddress as snippet,
        	// both shown by TioMapFragment's info window. Each position also widens the bounds
        	// used for the first zoom.
        	for (PaymentLocation pl : mMappingService.getMapData().paymentLocations) {  		
        		MarkerOptions mo = new MarkerOptions();
        		LatLng pos = new LatLng(pl.address.latitude,pl.address.longitude);
        		latLngBuilder.include(pos);
        		mo.position(pos);
    			mo.title(pl.name);
    			mo.snippet(pl.formattedAddress);
    			try {
    				getMap().addMarker(mo);
    			} catch (Exception e) {
    				Log.e("No maps installed","No Maps");
    				return;
    			}
			}
        	
        	// The size check keeps build() from running with no points. The value 100 is the
        	// padding in pixels, so the camera shows every marker with at least 100 px of margin.
        	if (!mInitialUserZoom && mMappingService.getMapData().paymentLocations.size() > 0) {
        		CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(), 100);
        		getMap().animateCamera(mCameraUpdate);
        		mInitialUserZoom = true;
        	}
        	
        }
    };
    
    abstract public void infoWindowClicked(Marker m);
    abstract public void MarkerClicked();
    abstract public void MapClicked();
	abstract public void ListButtonClicked();
    
    /**
     * Centres on the location at zoom 18 and marks the user zoom as done, so a later load does not
     * pull the camera back to fit all markers.
     */
    public void jumpToLocation(PaymentLocation pl) {
    	LatLng mJumpLocation = new LatLng(pl.address.latitude,pl.address.longitude);
    	getMap();
    	CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(mJumpLocation, 18.0f);
    	getMap().animateCamera(mCameraUpdate);
    	mInitialUserZoom = true;
    }
    
    
    public Marker getSelectedMarker() {    	
    	return mSelectedMarker;
    }
}
