/*
 * Stand-in for the Google Maps v2 CameraUpdate (a map renderer, not on Maven): an opaque camera
 * move made by CameraUpdateFactory and applied by the stand-in GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	/** The new centre, or null when the move fits bounds instead. */
	final LatLng target;
	/** The new zoom level, or NaN to keep the current one. */
	final float zoom;
	/** The box to centre on, or null. */
	final LatLngBounds bounds;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}
}
