/*
 * Stand-in for Google Maps (Google Play services maps), which no Maven repository serves. Only the members the app
 * calls, under their real Maps API names; it talks to no map service.
 * The map holds the markers, lines, camera, map type and listeners it is given; SupportMapFragment's view draws them.
 * The info window of the marker that shows one is the adapter's view (else the marker's title and snippet), laid
 * over the map; a tap on it goes to the info-window click listener.
 */
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what SupportMapFragment's view draws; the shown info window is a live view over the map,
 * not the rendered image Google Maps shows.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	LatLng cameraTarget;
	float zoom = 2;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	OnMapClickListener onMapClickListener;
	OnMapLongClickListener onMapLongClickListener;
	OnMarkerClickListener onMarkerClickListener;
	OnInfoWindowClickListener onInfoWindowClickListener;
	OnMarkerDragListener onMarkerDragListener;
	InfoWindowAdapter infoWindowAdapter;
	View view;
	private View infoWindow;
	private final Runnable redraw = new Runnable() {
		public void run() {
			invalidate();
		}
	};
	private final Runnable updateInfoWindow = new Runnable() {
		public void run() {
			FrameLayout frame = (FrameLayout) view.getParent();
			frame.removeView(infoWindow);
			infoWindow = null;
			for (final Marker marker : markers) {
				if (marker.isInfoWindowShown()) {
					infoWindow = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
					if (infoWindow == null && infoWindowAdapter != null) {
						infoWindow = infoWindowAdapter.getInfoContents(marker);
					}
					if (infoWindow == null) {
						TextView text = new TextView(view.getContext());
						text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
						infoWindow = text;
					}
					infoWindow.setBackgroundColor(0xFFFFFFFF);
					infoWindow.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (onInfoWindowClickListener != null) {
								onInfoWindowClickListener.onInfoWindowClick(marker);
							}
						}
					});
					frame.addView(infoWindow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
				}
			}
		}
	};

	void invalidate() {
		if (view != null) {
			view.postInvalidate();
			view.removeCallbacks(updateInfoWindow);
			view.post(updateInfoWindow);
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers, redraw);
		markers.add(marker);
		invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(options, polylines, redraw);
		polylines.add(line);
		invalidate();
		return line;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		invalidate();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraTarget = update.target;
		}
		// A zoom of 0 keeps the current zoom and bounds are ignored, so newLatLngBounds only
		// centres the map; Google Maps zooms it to fit the bounds.
		if (update.zoom > 0) {
			zoom = update.zoom;
		}
		invalidate();
	}

	/**
	 * Jumps at once, with no animation.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
		invalidate();
	}

	/**
	 * Only stores the flag; Google Maps draws a location layer and throws SecurityException
	 * without location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}


	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	/**
	 * Stored but never called: this stub has no marker dragging.
	 */
	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}
}
