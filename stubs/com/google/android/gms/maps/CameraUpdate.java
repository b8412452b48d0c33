/*
 * Stand-in for Google Maps (Google Play services maps), which no Maven repository serves. Only the members the app
 * calls, under their real Maps API names; it talks to no map service.
 * A camera move: a target point or bounds, and a zoom level (0 when not given).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	final LatLng target;
	final LatLngBounds bounds;
	final float zoom;

	CameraUpdate(LatLng target, LatLngBounds bounds, float zoom) {
		this.target = target;
		this.bounds = bounds;
		this.zoom = zoom;
	}
}
