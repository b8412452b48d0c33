/*
 * Stand-in for Google Maps (Google Play services maps), which no Maven repository serves. Only the members the app
 * calls, under their real Maps API names; it talks to no map service.
 * A plain support Fragment whose view draws the map's lines and markers (no tiles) around the camera target, in a
 * flat longitude/latitude projection; a tap on a marker or on the map goes to the map's click listeners, a long
 * press on the map to its long-click listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Draws only lines and markers on a plain background in a flat longitude/latitude projection,
 * where Google Maps draws tiles in Web Mercator.
 */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	/**
	 * Calls back at once, before onCreateView has given the map a view; Google Maps calls back
	 * only when the map is ready.
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(map);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map.view = new MapCanvas(inflater.getContext(), map);
		FrameLayout frame = new FrameLayout(inflater.getContext());
		frame.addView(map.view);
		return frame;
	}

	static class MapCanvas extends View {
		private final GoogleMap map;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private LatLng pressed;
		private final Runnable longPress = new Runnable() {
			public void run() {
				if (map.onMapLongClickListener != null) {
					map.onMapLongClickListener.onMapLongClick(pressed);
				}
				pressed = null;
			}
		};

		MapCanvas(Context context, GoogleMap map) {
			super(context);
			this.map = map;
			setClickable(true);
		}

		private double scale() {
			return 256 * Math.pow(2, map.zoom) / 360 * getResources().getDisplayMetrics().density;
		}

		private float x(LatLng p) {
			double center = map.cameraTarget == null ? 0 : map.cameraTarget.longitude;
			return (float) (getWidth() / 2 + (p.longitude - center) * scale());
		}

		private float y(LatLng p) {
			double center = map.cameraTarget == null ? 0 : map.cameraTarget.latitude;
			return (float) (getHeight() / 2 - (p.latitude - center) * scale());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? Color.rgb(60, 80, 60) : Color.rgb(230, 228, 220));
			for (Polyline line : map.polylines) {
				paint.setColor(line.getColor());
				paint.setStrokeWidth(line.getWidth());
				for (int i = 1; i < line.getPoints().size(); i++) {
					LatLng a = line.getPoints().get(i - 1), b = line.getPoints().get(i);
					canvas.drawLine(x(a), y(a), x(b), y(b), paint);
				}
			}
			paint.setTextSize(12 * getResources().getDisplayMetrics().density);
			for (Marker marker : map.markers) {
				float mx = x(marker.getPosition()), my = y(marker.getPosition());
				if (marker.icon != null && marker.icon.bitmap != null) {
					canvas.drawBitmap(marker.icon.bitmap, mx - marker.icon.bitmap.getWidth() / 2f, my - marker.icon.bitmap.getHeight(), paint);
				} else {
					paint.setColor(Color.RED);
					canvas.drawCircle(mx, my, 6 * getResources().getDisplayMetrics().density, paint);
				}
				if (marker.getTitle() != null) {
					paint.setColor(Color.BLACK);
					canvas.drawText(marker.getTitle(), mx + 8, my, paint);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressed = point(event);
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}
			removeCallbacks(longPress);
			if (pressed == null) {
				return true; // the press was a long one
			}
			float touchSlop = 24 * getResources().getDisplayMetrics().density;
			for (Marker marker : map.markers) {
				if (Math.abs(x(marker.getPosition()) - event.getX()) < touchSlop && Math.abs(y(marker.getPosition()) - event.getY()) < touchSlop) {
					// The info window opens only when a listener exists and returns false; with no
					// listener nothing opens, where Google Maps shows it by default.
					if (map.onMarkerClickListener != null && !map.onMarkerClickListener.onMarkerClick(marker)) {
						marker.showInfoWindow();
					}
					return true;
				}
			}
			if (map.onMapClickListener != null) {
				map.onMapClickListener.onMapClick(point(event));
			}
			return true;
		}

		private LatLng point(MotionEvent event) {
			double center0 = map.cameraTarget == null ? 0 : map.cameraTarget.latitude;
			double center1 = map.cameraTarget == null ? 0 : map.cameraTarget.longitude;
			return new LatLng(center0 - (event.getY() - getHeight() / 2) / scale(), center1 + (event.getX() - getWidth() / 2) / scale());
		}
	}
}
