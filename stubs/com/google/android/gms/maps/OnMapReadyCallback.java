/*
 * Stand-in for Google Maps (Google Play services maps), which no Maven repository serves. Only the members the app
 * calls, under their real Maps API names; it talks to no map service.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
