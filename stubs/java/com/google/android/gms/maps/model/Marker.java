/*
 * Stand-in for the Google Maps v2 Marker (a map renderer, not on Maven): a marker kept in memory
 * by the stand-in GoogleMap; nothing is drawn. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final String title;
	private final String snippet;

	/** Made by the stand-in GoogleMap.addMarker. */
	public Marker(MarkerOptions options) {
		title = options.title;
		snippet = options.snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
