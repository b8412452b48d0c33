/*
 * Stand-in for Google Maps (Google Play services maps), which no Maven repository serves. Only the members the app
 * calls, under their real Maps API names; it talks to no map service.
 * Holds the bitmap, or the drawable resource id, a marker is drawn with.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	public final Bitmap bitmap;
	public final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}
}
