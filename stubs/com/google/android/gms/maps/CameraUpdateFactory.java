/*
 * Stand-in for Google Maps (Google Play services maps), which no Maven repository serves. Only the members the app
 * calls, under their real Maps API names; it talks to no map service.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, null, 0);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, null, zoom);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		return new CameraUpdate(bounds.getCenter(), bounds, 0);
	}
}
