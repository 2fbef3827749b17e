/*
 * Keeps the map state that the location screens share: the device's last known position and the
 * payment locations loaded near it. On create it sets the position from the passive provider's
 * last known fix, then asks for locations if an authentication token can be retrieved. If that
 * fails, it waits for the next GetPaymentLocations broadcast before asking. Each
 * GetPaymentLocations result is stored in the MapData and announced again under
 * MappingServiceLocationsLoaded, which the bound fragments listen for. Clients reach the instance
 * through LocalBinder.
 */
package com.zenderio.mobile.android.tioclient.ui.locations;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManagerImpl;
import com.zenderio.mobile.android.tioclient.utilities.InvalidAuthenticationTokenException;

import java.util.ArrayList;

public class MappingService extends Service {
	
	/**
	 * Action of the local broadcast sent after paymentLocations has been replaced; receivers read
	 * the new list through getMapData().
	 */
	public final static String MappingServiceLocationsLoaded = "MappingServiceLocationUpdated";
	
	private LocationManager lm;
	private MapData mapData = new MapData();
	LocationApiServiceManager mLocationApiServiceManager = new LocationApiServiceManager();
	LocalBinder mBinder = new LocalBinder();
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// sessionReceived unregisters itself once it fires; it is removed here too in case it never
		// fired.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocationApiServiceManager.mLocationServiceReturned);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceived);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		
		try {
			// The position must be set before Refresh, because Refresh sends nothing while the
			// position is null; with no last known fix the position stays null.
			getMapData().setPosition(lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
			AuthenticationManagerImpl.getInstance(this).retrieveAuthenticationToken();
        	mLocationApiServiceManager.Refresh(); 
		} catch (InvalidAuthenticationTokenException e) {
			// The token or the location could not be read, so the first request waits for a
			// GetPaymentLocations broadcast, on which sessionReceived calls Refresh.
			LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceived,new IntentFilter(ApiActionTask.GetPaymentLocations.name()));
		} catch (SecurityException e) {
			LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceived,new IntentFilter(ApiActionTask.GetPaymentLocations.name()));
		}		
		
		LocalBroadcastManager.getInstance(this).registerReceiver(mLocationApiServiceManager.mLocationServiceReturned,new IntentFilter(ApiActionTask.GetPaymentLocations.name()));
	}

	@Override
	public IBinder onBind(Intent arg0) {	
		Log.i("MappingService", "onCreate Running");
		return mBinder;
	}
	
	private static final int earthRadius = 6371; // Earth's radius in Kilometers
	/**
	 * Great-circle distance in kilometres between two points given in degrees, by the haversine
	 * formula. Example: (0, 0) to (0, 1) gives dLon ≈ 0.017453 rad, a ≈ 7.615e-5 and c ≈ 0.017453,
	 * so 6371 × c ≈ 111.19 km. Identical points give 0.
	 */
	public static double calculateDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
	    // Get the difference between our two points then convert the difference into radians
	    double dLat = Math.toRadians(endLatitude - startLatitude); 
	    double dLon = Math.toRadians(endLongitude - startLongitude);

	    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(startLatitude)) 
	                * Math.cos(Math.toRadians(endLatitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

	    return earthRadius * c; // returns the distance in kilometers
	}
	
	public class LocalBinder extends Binder {
		public MappingService getService() {
            // Return this instance of MappingService so clients can call public methods
            return MappingService.this;
        }
    }
	
	/**
	 * Registered only when onCreate could not ask for locations; it removes itself on its first
	 * broadcast, so the retry runs once.
	 */
	BroadcastReceiver sessionReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent i) {
			LocalBroadcastManager.getInstance(MappingService.this).unregisterReceiver(this);
			mLocationApiServiceManager.Refresh(); 
		}	
    };
    
    private class LocationApiServiceManager {
    	
        /**
         * Sends a location request centred on the current position with the value 10000f; with no
         * position, no request is sent.
         */
        public void Refresh() {   
    		if (MappingService.this.getMapData().getLocationAsGeopoint() != null) {        		
        		ApiIntentServiceHelpers.getPaymentLocations(MappingService.this,MappingService.this.getMapData().getLocationAsGeopoint(),10000f);
    		}
    	}
        
		BroadcastReceiver mLocationServiceReturned = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	// Replaces the stored list rather than merging into it; a result without the extra
	        	// leaves paymentLocations null, which the fragments treat as not loaded yet.
	        	mapData.paymentLocations = intent.getParcelableArrayListExtra(ApiIntentExtraKey.Locations.toValue());
	        	LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MappingServiceLocationsLoaded));
	        }
	    };
    }

	public class MapData {
		private Location position = null;
		private Location previousPosition = null;
		public ArrayList<PaymentLocation> paymentLocations;
		
		
		/**
		 * Converts to integer microdegrees, truncating toward zero, so a latitude of 45.1234567
		 * becomes 45123456. A null result makes Refresh skip the request.
		 */
		GeoPoint getLocationAsGeopoint() {
			if (getPosition() == null) {
				return null;
			} else {
				return new GeoPoint((int)(getPosition().getLatitude()*1e6),(int)(getPosition().getLongitude()*1e6));	
			}
		}
		
		public Location getPosition() {
			return position;
		}
		/**
		 * The replaced position moves into previousPosition: after setPosition(A) and then
		 * setPosition(B), the previous position is A. The first call stores the initial null
		 * there.
		 */
		public void setPosition(Location position) {
			setPreviousPosition(this.position);
			this.position = position;
		}

		public Location getPreviousPosition() {
			return previousPosition;
		}

		private void setPreviousPosition(Location previousPosition) {
			this.previousPosition = previousPosition;
		}
		
		
	}

	public MapData getMapData() {
		return mapData;
	}

	public void setMapData(MapData mapData) {
		this.mapData = mapData;
	}
	
}
