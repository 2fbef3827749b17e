/*
 * Base fragment for the list screen. While it is started, it binds to MappingService and listens
 * for MappingServiceLocationsLoaded, and on each update it rebuilds the list adapter from the
 * service's current locations. The PaymentLocation of a tapped row is passed to the abstract
 * clickedOnLocation.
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
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.locations.LocationListAdapter;
import com.zenderio.mobile.android.tioclient.ui.locations.MappingService;
import com.zenderio.mobile.android.tioclient.ui.locations.PaymentLocation;

public abstract class LocationListFragment extends Fragment  {

	protected MappingService mMappingService;
	ListView mListView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.location_list_fragment,null);
		// The receiver uses this view. onCreateView runs before onStart, so it is set before any
		// bind or broadcast.
		mListView = (ListView) vg.findViewById(R.id.location_list);
		return vg;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		setRetainInstance(true);
		// Paired with the unbind and unregister in onStop, so the list is refreshed only while the
		// fragment is started.
		getActivity().bindService(new Intent(getActivity(),MappingService.class), mMapServiceConnection, Context.BIND_AUTO_CREATE);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLocationsUpdated,new IntentFilter(MappingService.MappingServiceLocationsLoaded));
	}


	@Override
	public void onStop() {
		super.onStop();
		getActivity().unbindService(mMapServiceConnection);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocationsUpdated);
	}
	

	

	ServiceConnection mMapServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMappingService = ((MappingService.LocalBinder)service).getService();	
			// Fills this view's list from locations loaded before the bind or before a rotation.
			mLocationsUpdated.onReceive(getActivity(), null);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMappingService = null;
		}	
	};
	
	BroadcastReceiver mLocationsUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Skips updates that arrive before the service binds or before any locations load; the
        	// list fills when the service connects or on the next broadcast.
        	if (mMappingService == null || (mMappingService != null && mMappingService.getMapData().paymentLocations == null)) return;
        	// Every update sets a new adapter over the service's whole list, replacing the
        	// previous rows rather than adding to them.
        	mListView.setAdapter(new LocationListAdapter(mMappingService));
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listview, View container,
						int pos, long id) {
					// The adapter's items are cast to PaymentLocation; an item of any other type
					// makes the cast fail.
					PaymentLocation pl = (PaymentLocation) listview.getAdapter().getItem(pos);
					clickedOnLocation(pl);
				}
			});
        }
    };
    
    /**
     * Receives the PaymentLocation of the row the user tapped.
     */
    abstract public void clickedOnLocation(PaymentLocation pl);
}
