/*
 * Stand-in for Google Maps (Google Play services maps), which no Maven repository serves. Only the members the app
 * calls, under their real Maps API names; it talks to no map service.
 * A marker holds what its options gave it; remove() takes it off its map, and changes redraw the map.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Marker {
	private final List<Marker> owner;
	private final Runnable redraw;
	private LatLng position;
	private final String title;
	private String snippet;
	public final BitmapDescriptor icon;
	public final boolean draggable;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options, List<Marker> owner, Runnable redraw) {
		this.owner = owner;
		this.redraw = redraw;
		this.position = options.position;
		this.title = options.title;
		this.icon = options.icon;
		this.draggable = options.draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
		redraw.run();
	}

	/** Shows this marker's info window, hiding any other (a map shows one at a time). */
	public void showInfoWindow() {
		for (Marker other : owner) {
			other.infoWindowShown = false;
		}
		infoWindowShown = true;
		redraw.run();
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		redraw.run();
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		owner.remove(this);
		redraw.run();
	}
}
