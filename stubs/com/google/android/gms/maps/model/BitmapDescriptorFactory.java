/*
 * Stand-in for Google Maps (Google Play services maps), which no Maven repository serves. Only the members the app
 * calls, under their real Maps API names; it talks to no map service.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image, 0);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(null, resourceId);
	}
}
