/*
 * Stand-in for Google Maps (Google Play services maps), which no Maven repository serves. Only the members the app
 * calls, under their real Maps API names; it talks to no map service.
 * A line holds its points, width, colour and z-index; remove() takes it off its map.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> owner;
	private final Runnable redraw;
	private List<LatLng> points = new ArrayList<LatLng>();
	private final float width;
	private final int color;
	private final float zIndex;

	public Polyline(PolylineOptions options, List<Polyline> owner, Runnable redraw) {
		this.owner = owner;
		this.redraw = redraw;
		this.width = options.width;
		this.color = options.color;
		this.zIndex = options.zIndex;
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		redraw.run();
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public float getZIndex() {
		return zIndex;
	}

	public void remove() {
		owner.remove(this);
		redraw.run();
	}
}
