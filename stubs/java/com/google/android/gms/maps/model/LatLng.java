/*
 * Stand-in for the Google Maps v2 LatLng (a map renderer, not on Maven): a point in degrees. Only
 * the members the app calls; the stand-in map reads the two fields.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Stored as given; Google Maps clamps latitude to -90..90 and wraps longitude into
		// -180..180.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
