/*
 * Shows the rows of the current event list as map markers and lets the user drop a draggable pin,
 * measure distances and routes between tapped points, and run record or service actions from a
 * marker's bubble. Markers are rebuilt by refreshMarkers only after three conditions hold: the
 * view has been laid out (viewReady), the map object has arrived through getMapAsync (googleMap),
 * and a data fetch has finished (mapLoaded). Taps feed lastTapped, markerSequence and
 * distanceText, which RouteInfoPresenter and drawDistanceRoutes use to draw routes and the
 * bubble's distance text. The dropped pin is published through the static sharedLocation and
 * cleared with the RouteCache singleton in onDestroy.
 */
package com.eldato.android.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import app.core.Application2;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.StyleAttributes;
import com.github.openjson.JSONObject;
import app.dialog.client.MenuAction;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.DialogHelper;
import com.eldato.android.activity.DistanceLogAllActivity;
import com.eldato.android.activity.DistanceLogTappedActivity;
import com.eldato.android.activity.HomePageActivity;
import com.eldato.android.menu.ActionMenuItem;
import com.eldato.android.menu.MenuItem2;
import com.eldato.android.menu.ModelMenuItem;
import com.eldato.android.menu.ServiceMenuItem;
import com.eldato.android.menu.TopMenuItem;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.routing.DirectionsClient;
import com.eldato.android.routing.Route;
import com.eldato.android.routing.RouteCache;
import com.eldato.android.routing.RouteInfoPresenter;
import com.eldato.android.routing.RouteLeg;
import com.eldato.android.routing.Waypoint;
import com.eldato.android.util.BitmapHelper;
import com.eldato.android.util.RemoteBitmapCache;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MapFragment extends BaseFragment implements MenuItem.OnMenuItemClickListener {
	/**
	 * Model menu items, kept index-aligned with menuActions so onMenuItemClick can find a clicked
	 * item's action by position.
	 */
	private List<MenuItem> menuItems;
	/**
	 * Parallel to menuItems; holds null at the position of actionsMenuItem so later indexes stay
	 * aligned.
	 */
	private List<ModelMenuItem> menuActions;
	/**
	 * Last menu event handed to updateMenu; onCreate builds the options menu from it if one
	 * arrived first.
	 */
	private MenuHost.MenuEvent pendingState;
	/**
	 * Incremented for every RouteInfoPresenter created; drawDistanceRoutes ignores any result
	 * whose sequence number is not the current value, so only the newest tap or drag draws routes.
	 */
	private int markerSequence = 1;
	/**
	 * One-shot flag: refreshMarkers moves the camera only while it is true and then clears it;
	 * refresh actions set it again.
	 */
	private boolean needsZoom = true;
	/**
	 * Marker images by name; cleared in onPause.
	 */
	private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
	/**
	 * Static, so the pin position is visible process-wide; updatePinnedLocation sets it and
	 * onDestroy and the remove-pin action set it to null.
	 */
	public static Waypoint sharedLocation;
	/**
	 * Set only from the runnable posted to contentView, so it becomes true after the view has been
	 * laid out.
	 */
	private boolean viewReady;
	private GoogleMap googleMap;
	/**
	 * mapLoaded is set only by onDataRefreshed after fetchRows returns; countryCentered stops
	 * centerOnCountry from running more than once.
	 */
	private boolean mapLoaded, countryCentered;
	/**
	 * Maps each data marker to its row; the dropped pin is never added, so a lookup returning null
	 * identifies the pin.
	 */
	private Map<Marker, ListRow> markerRecords = new HashMap<Marker, ListRow>();
	/**
	 * Row of the marker whose bubble was last built; it becomes the target of menu actions and is
	 * cleared by a map tap or a marker rebuild.
	 */
	private ListRow selectedRecord;
	private MenuItem infoMenuItem, satelliteMenuItem, distancesMenuItem, refreshMenuItem, addressSearchMenuItem,
			searchMenuItem, actionsMenuItem;
	private String searchText;
	/**
	 * Outline and fill polylines of the routes on screen, removed before new routes are drawn.
	 */
	private List<Polyline> routeLines;
	private Marker pinMarker;
	/**
	 * Text shown under the title of every bubble, shared across markers and replaced on each
	 * marker tap or route result.
	 */
	private SpannableStringBuilder distanceText;
	/**
	 * Previous tap or drag start, used as the origin when a distance is computed for the next
	 * marker.
	 */
	private Waypoint lastTapped;

	/**
	 * Builds the generic action list: the list's record actions, the pin actions with no location
	 * (so only satellite toggle, remove pin when a pin exists, and the distance table), then the
	 * search actions.
	 */
	@Override
	protected List<MenuItem2> getMenuItems() {
		List<MenuItem2> actions = new ArrayList<MenuItem2>();
		actions.addAll(getActions(false));

		List<MenuItem2> pinActions = createPinActions(null, null);
		actions.addAll(pinActions);

		List<MenuItem2> searchActions = buildSearchActions();
		actions.addAll(searchActions);

		return actions;
	}

	/**
	 * Rebuilds every marker from the event list and, when needsZoom is set, fits the camera to
	 * them. If the view is not ready it reposts itself; if the map or data is not ready it just
	 * returns and waits for onDataChanged or the posted runnable.
	 */
	private void refreshMarkers() {
		if (!viewReady || googleMap == null || !mapLoaded) {
			// Until the view has been laid out, retry from a posted runnable
			if (!viewReady) {
				scheduleMarkerRefresh();
			}
			return;
		}

		selectedRecord = null;

		// The map is cleared wholesale, which also removes the dropped pin's marker and route
		// lines from the map even though pinMarker and routeLines still reference them.
		googleMap.clear();
		markerRecords.clear();

		List<String> errorLines = new ArrayList<String>();
		LatLngBounds.Builder builder = LatLngBounds.builder();
		LatLng lastLatLng = null;
		int markers = 0;

		if (getEventList().getRowCount() > 0) {
			for (ListRow rec : getEventList().getRows()) {
				LatLng latlng = recordLatLng(rec);
				String descrip = getMarkerTitle(rec);
				if (latlng == null) {
					// At most four bad descriptions are kept and a single "more..." is added on
					// the fifth; with ten rows lacking coordinates the toast lists four names and
					// "more...".
					if (errorLines.size() < 4) {
						errorLines.add(descrip);
					} else if (errorLines.size() == 4) {
						errorLines.add("more...");
					}
				} else {
					builder.include(latlng);
					markers++;

					MarkerOptions options = new MarkerOptions();
					options.position(latlng);
					options.title(descrip);

					// Icon precedence: a styled image name wins, then a styled foreground colour
					// for a tinted pin, and otherwise the default pin drawn in blue.
					Integer pinColor = StyleAttributes.foregroundColorOf(rec, "XXMAP_MARKERXX");
					String mediaName = StyleAttributes.imageNameOf(rec, "XXMAP_MARKERXX");

					if (mediaName != null) {
						options.icon(BitmapDescriptorFactory.fromBitmap(loadMarkerBitmap(mediaName)));
					} else if (pinColor != null) {
						options.icon(BitmapDescriptorFactory.fromBitmap(createPinBitmap(pinColor)));
					} else {
						options.icon(BitmapDescriptorFactory.fromBitmap(createDefaultPinBitmap()));
					}

					Marker marker = googleMap.addMarker(options);
					markerRecords.put(marker, rec);
					lastLatLng = latlng;
				}
			}
		}

		// The dropped pin counts toward the bounds, so one row plus a pin is treated as two
		// markers and uses the bounds fit.
		if (pinMarker != null) {
			builder.include(markerLatLng(pinMarker));
			lastLatLng = markerLatLng(pinMarker);
			markers++;
		}

		if (needsZoom && getView() != null) {
			needsZoom = false;

			// Two or more points fit the camera to their bounds, one point zooms to level 15 on
			// it, and none falls back to the country view.
			if (markers > 1) {
				int mapWidth = getView().getWidth();
				int mapHeight = getView().getHeight();
				// The session's layout mode value is subtracted from the view height before the
				// bounds fit.
				mapHeight -= getAppSession().getLayoutMode();
				int padding = dpToPx(30);
				// Padding is dropped when it would take the whole view; at density 2.0, 30dp is
				// 60px, so a view 100px wide (120 > 100) gets zero padding.
				if (padding * 2 > mapWidth || padding * 2 > mapHeight) {
					padding = 0;
				}
				// Passing the view size explicitly lets the bounds update run before the map has
				// measured itself, which is why the view must be laid out first.
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), mapWidth, mapHeight, padding);
				googleMap.moveCamera(cu);
			} else if (markers == 1) {
				CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(lastLatLng, 15);
				googleMap.moveCamera(cu);
			} else {
				centerOnCountry();
			}
		}

		if (errorLines.size() > 0) {
			String message = "Some data points had errors:\n";
			for (String line : errorLines) {
				message += "  " + line;
				message += "\n";
			}

			getActivityModel().showToast(message);
		} else if (getEventList().getRowCount() == 0) {
			getActivityModel().showToast("No data found to map");
		}
	}

	/**
	 * Geocodes the ISO-3 country code of the default locale and animates to its first match at
	 * zoom level 4. Any failure, including geocoder IO errors, is only printed.
	 */
	private void centerOnCountry() {
		if (!viewReady || countryCentered) {
			return;
		}
		countryCentered = true;
		Geocoder geoCoder = new Geocoder(getActivity());
		String iso3 = Locale.getDefault().getISO3Country();

		try {
			List<Address> addresses = geoCoder.getFromLocationName(iso3, 1);
			Address info = addresses.get(0);
			if (addresses.size() > 0) {
				CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
						new LatLng(info.getLatitude(), info.getLongitude()), 4);
				googleMap.animateCamera(cu);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps a "#refresh" service action; its refresh task forces the page flag so the title
	 * updates after the action.
	 */
	private MenuItem2 createRecordAction(MenuAction item) {
		return new ActionMenuItem(item.getActionId(), createRefreshTask(true), item.getLabel());
	}

	/**
	 * Wraps a "#search" service action, bound to this activity's view controller and id.
	 */
	private MenuItem2 createLinkAction(MenuAction item) {
		return new ServiceMenuItem(item, getActivityModel().getViewControllerHandle(), getActivityId());
	}

	/**
	 * Builds the menu entry that opens the address search dialog; the given action only supplies
	 * the id and label.
	 */
	private MenuItem2 createDialogAction(MenuAction item) {
		Runnable command = new Runnable() {
			@Override
			public void run() {
				showAddressSearchDialog();
			}
		};

		ActionMenuItem action = new ActionMenuItem(item.getActionId(), command, item.getLabel());
		action.setRunImmediately(true);
		return action;
	}

	/**
	 * Collects the first "#search" and the first "#refresh" service actions, ignoring duplicates,
	 * and always appends the address search entry unless building it throws.
	 */
	private List<MenuItem2> buildSearchActions() {
		List<MenuItem2> actions = new ArrayList<MenuItem2>();
		boolean foundRefresh = false;
		boolean foundSearch = false;

		for (ModelMenuItem menuItem : getActions(true)) {
			if (menuItem.getItem().getActionId().equals("#search")) {
				if (!foundSearch) {
					actions.add(createLinkAction(menuItem.getItem()));
					foundSearch = true;
				}
			} else if (menuItem.getItem().getActionId().equals("#refresh")) {
				if (!foundRefresh) {
					actions.add(createRecordAction(menuItem.getItem()));
					foundRefresh = true;
				}
			}
		}

		// The address search entry is built from a JSONObject with a placeholder id; its command
		// opens the dialog directly and does not use that id.
		try {
			JSONObject ls = new JSONObject();
			ls.put("actionId", "notUsed");
			ls.put("label", "Address search");
			actions.add(createDialogAction(new MenuAction(ls)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return actions;
	}

	/**
	 * Removes the dropped pin marker and clears the shared location; route lines and lastTapped
	 * are left as they are.
	 */
	private MenuItem2 createRemovePinAction() {
		Runnable command = new Runnable() {
			public void run() {
				if (pinMarker != null) {
					pinMarker.remove();
					pinMarker = null;
				}
				MapFragment.setSharedLocation(null);
			}
		};

		ActionMenuItem action = new ActionMenuItem("#removePin", command, "Remove pin");
		action.setRunImmediately(true);
		return action;
	}

	private MenuItem2 createToggleSatelliteAction() {
		Runnable command = new Runnable() {
			public void run() {
				toggleSatelliteView();
			}
		};

		ActionMenuItem action = new ActionMenuItem("#toggleMapType", command, "Toggle satellite view");
		action.setRunImmediately(true);
		return action;
	}

	private void showDefaultActionDialog() {
		showActionsDialog(null, null, true);
	}

	/**
	 * Opens the tapped-distance log only when RouteCache has at least one leg in its history;
	 * otherwise the two-locations warning is shown.
	 */
	private void openDistanceTable() {
		if (RouteCache.getInstance().getHistory().isEmpty()) {
			showSelectTwoWarning();
		} else {
			Intent view = new Intent().setClass(getActivity(), DistanceLogTappedActivity.getActivityClass());
			startActivity(view);
		}
	}

	/**
	 * Opens the data source's search UI while a progress message is shown; any throwable is
	 * printed and passed to the application error handler.
	 */
	private void runAddressFind() {
		Runnable command = new Runnable() {
			public void run() {
				try {
					getDataSource().openSearch(null);
				} catch (Throwable th) {
					th.printStackTrace();
					Application2.getInstance().getErrorHandler().handleException(th);
				}
			}
		};
		DialogHelper.runWithProgressMessage(command, "Find", DialogHelper.buildingPageMessage);
	}

	/**
	 * Prompts for an address, geocodes it off the UI thread and drops the pin on the result. The
	 * last query is kept in searchText and prefilled next time.
	 */
	private void showAddressSearchDialog() {
		final EditText input = new EditText(getActivity());
		input.setText(searchText);
		AlertDialog alert = new AlertDialog.Builder(getActivity()).setTitle("Address Search")
				.setIcon(getActivity().getResources().getDrawable(DrawableRes.ic_menu_search)).setView(input)
				.setPositiveButton("Search", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The trimmed text is stored before geocoding, so a cancelled dialog keeps
						// the previous query.
						searchText = input.getText().toString().trim();
						new GeocodeTask() {
							@Override
							protected void onPostExecute(final List<Address> addresses) {
								// A null list means the geocoder failed; a non-null empty list
								// goes to the chooser branch with no entries.
								if (addresses != null) {
									// A single match is pinned directly; several matches open a
									// chooser, and only the chosen one is pinned.
									if (addresses.size() == 1) {
										Address info = addresses.get(0);
										LatLng latlng = new LatLng(info.getLatitude(), info.getLongitude());
										dropPin(latlng);
										googleMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
									} else {
										String[] entries = new String[addresses.size()];
										int i = 0;
										for (Address info : addresses) {
											StringBuilder builder = new StringBuilder();
											// getMaxAddressLineIndex is -1 for an address with no
											// lines, so such an entry becomes an empty string;
											// otherwise lines are joined with newlines and no
											// trailing newline.
											for (int index = 0; index <= info.getMaxAddressLineIndex(); index++) {
												builder.append(info.getAddressLine(index));
												if (index < info.getMaxAddressLineIndex()) {
													builder.append('\n');
												}
											}
											entries[i++] = builder.toString();
										}

										AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
										ab.setTitle("Select one");
										ab.setItems(entries, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int item) {
												Address info = addresses.get(item);
												LatLng latlng = new LatLng(info.getLatitude(), info.getLongitude());
												dropPin(latlng);
												googleMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
											}
										});
										AlertDialog alert = ab.create();
										alert.show();
									}
								}
							}
						}.execute(searchText);
					}
				}).setNeutralButton("Remove", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						input.setText("");
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		alert.show();
	}

	/**
	 * Looks up to 25 matches for the first argument; an IOException yields null, which the
	 * callers' onPostExecute treats as no result.
	 */
	private class GeocodeTask extends AsyncTask<String, Void, List<Address>> {
		@Override
		protected List<Address> doInBackground(String... locationName) {
			final String name = locationName[0];
			Geocoder geocoder = new Geocoder(getActivity());
			List<Address> addresses = null;
			try {
				addresses = geocoder.getFromLocationName(name, 25);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return addresses;
		}
	}

	/**
	 * Requests fine location only on Marshmallow or later and only when not yet granted; request
	 * code 1 is matched in onRequestPermissionsResult.
	 */
	private void requestLocationPermission() {
		if (AndroidApplicationProvider.isMarshmallowOrLater()) {
			if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// An empty grantResults array means the request was interrupted, so nothing is
				// enabled.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					enableMyLocationLayer();
				}
			}
		}
	}

	/**
	 * Both the map callback and the permission result call this, because either can arrive first;
	 * the location layer turns on whichever happens second.
	 */
	private void enableMyLocationLayer() {
		if (googleMap != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			googleMap.setMyLocationEnabled(true);
		}
	}

	/**
	 * Publishes the pin's current position as the shared location, titled "Dropped pin"; it runs
	 * before actions execute so they see a dragged pin's latest position.
	 */
	private void updatePinnedLocation() {
		if (pinMarker != null) {
			boolean now = true;
			Waypoint newPin = new Waypoint(markerLatLng(pinMarker), getMarkerTitle(null), now);
			setSharedLocation(newPin);
		}
	}

	/**
	 * Switches between satellite and normal; any other map type also goes to satellite.
	 */
	private void toggleSatelliteView() {
		if (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else {
			googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Route history and the shared pin both outlive the fragment unless cleared here.
		RouteCache.getInstance().clearAll();
		setSharedLocation(null);
	}

	/**
	 * Reuses contentView across view recreation, detaching it from its old parent because an
	 * Android view can have only one parent at a time. Permission is requested and the map view
	 * inflated only on the first creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset so markers are not drawn until the new layout pass has run the posted refresh.
		viewReady = false;

		if (contentView != null) {
			if (contentView.getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) contentView.getParent();
				parent.removeView(contentView);
			}
		} else {
			requestLocationPermission();

			contentView = createMapView(inflater);
			contentView.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		}

		// Posting to the view delays the refresh until after layout, so getView() has a real width and
		// height for the bounds zoom.
		scheduleMarkerRefresh();

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stale data triggers a title refresh, and the pin is republished in case another screen
		// changed the shared location.
		if (!isInactive()) {
			if (isDataStale()) {
				refreshTitle();
			}
			updatePinnedLocation();
		}
	}

	/**
	 * Posts to contentView's message queue, so the runnable runs on the UI thread after layout; it
	 * marks the view ready and then draws markers.
	 */
	private void scheduleMarkerRefresh() {
		contentView.post(new Runnable() {
			@Override
			public void run() {
				viewReady = true;
				refreshMarkers();
			}
		});
	}

	/**
	 * Inflates the map layout and asks its child SupportMapFragment for the map asynchronously;
	 * listeners and the location layer are set only once the map arrives.
	 */
	private View createMapView(LayoutInflater inflater) {
		View view = inflater.inflate(LayoutResources.panel_map_v2, null);
		// Hold onto the map object
		((SupportMapFragment) getChildFragmentManager().findFragmentById(ResourceIds.map)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				googleMap = map;
				if (googleMap != null) {
					setupMapListeners();
					enableMyLocationLayer();
				}
			}
		});
		return view;
	}

	/**
	 * Collects rows with coordinates as destinations and asks DirectionsClient for a distance
	 * matrix from the first argument. Only the first 100 rows are examined, counting rows without
	 * coordinates, so with 150 rows the loop stops after the hundredth.
	 */
	class RouteTask extends AsyncTask<Waypoint, Void, DirectionsClient.DistanceMatrixResult> {
		@Override
		protected DirectionsClient.DistanceMatrixResult doInBackground(Waypoint... args) {
			Waypoint loc = args[0];
			List<Waypoint> waypoints = new ArrayList<Waypoint>();
			int addressLimit = 100, i = 0;

			for (ListRow rec : getEventList().getRows()) {
				Double lon = (Double) rec.getValue(getPropertyDef().getLongitude());
				Double lat = (Double) rec.getValue(getPropertyDef().getLatitude());
				String label = (String) rec.getValue(getPropertyDef().getDescription());

				// points sharing the starting point's latitude or longitude are left out
				if (lat != null && lon != null && loc.getLocation().latitude != lat && loc.getLocation().longitude != lon) {
					waypoints.add(new Waypoint(new LatLng(lat, lon), label, false));
				}

				if (++i >= addressLimit) {
					DialogHelper.showMessage("Only first " + addressLimit + " addresses reported");
					break;
				}
			}

			return DirectionsClient.getDistanceMatrix(loc, waypoints);
		}
	}

	private LatLng markerLatLng(Marker marker) {
		return marker.getPosition();
	}

	/**
	 * Carries the tapped row so the result screen can be titled with it.
	 */
	class ShowRouteResultTask extends RouteTask {
		final ListRow record;

		ShowRouteResultTask(ListRow record) {
			this.record = record;
		}

		@Override
		protected void onPostExecute(final DirectionsClient.DistanceMatrixResult overviewResult) {
			// On success the legs are stored as RouteCache's pending data before the activity
			// starts, so the log screen reads them from there.
			if (overviewResult.error != null) {
				DialogHelper.showAlertDialog("Error", overviewResult.error);
			} else {
				RouteCache.getInstance().setPending(overviewResult.legs);
				Intent view = new Intent().setClass(getActivity(), DistanceLogAllActivity.getActivityClass());
				view.putExtra(DistanceLogAllActivity.titleExtra, getMarkerTitle(record));
				startActivity(view);
			}
		}
	}

	/**
	 * A null row means the dropped pin, so the origin waypoint is flagged as the pin and titled
	 * "Dropped pin".
	 */
	private void startRouteTask(LatLng latLng, ListRow rec) {
		ShowRouteResultTask task = new ShowRouteResultTask(rec);
		boolean isPin = rec == null;
		task.execute(new Waypoint(latLng, getMarkerTitle(rec), isPin));
	}

	/**
	 * Returns a position only when both coordinates are present Double values; a row missing
	 * either is reported by refreshMarkers as an error line.
	 */
	private LatLng recordLatLng(ListRow rec) {
		if (rec != null) {
			Double lon = (Double) rec.getValue(getPropertyDef().getLongitude());
			Double lat = (Double) rec.getValue(getPropertyDef().getLatitude());
			if (lon != null && lat != null) {
				return new LatLng(lat, lon);
			}
		}
		return null;
	}

	/**
	 * Title order: styled override text, then the description property, then a fixed fallback; a
	 * null row always means the dropped pin.
	 */
	private String getMarkerTitle(ListRow rec) {
		String title = null;
		if (rec == null) {
			title = "Dropped pin";
		} else {
			title = StyleAttributes.overrideTextOf(rec, "XXMAP_MARKERXX");
			if (title == null) {
				title = (String) rec.getValue(getPropertyDef().getDescription());
			}
			if (title == null) {
				title = "Description not found";
			}
		}
		return title;
	}

	private void showSelectTwoWarning() {
		DialogHelper.showInfoDialog("Information",
				"You must have selected at least two locations to execute this action.");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stops setup when the base class has finished the activity.
		if (finishActivityIfNeeded()) {
			return;
		}

		if (pendingState != null) {
			populateMenu(pendingState.menu, pendingState.visible);
		}

		// Marks the page flagged so refresh tasks run updateTitle.
		getAppSession().setPageFlag(getActivityId(), true);
	}

	/**
	 * Lists actions for a marker bubble, or with showDefaultDialog only the form model's pin
	 * actions. Selecting the top entry reopens the dialog in that default mode; any other entry
	 * runs against the marker's row, if it has one.
	 */
	private void showActionsDialog(final LatLng loc, final ListRow rec, boolean showDefaultDialog) {
		List<MenuItem2> items = new ArrayList<MenuItem2>();
		final TopMenuItem topMenuItem = new TopMenuItem();

		if (showDefaultDialog) {
			items.addAll(getPinActions());
		} else {
			List<ModelMenuItem> actions = getActions(false);
			items.addAll(actions);
			// The top entry is added only when the form has pin actions to show behind it.
			if (getPinActions().size() > 0) {
				items.add(topMenuItem);
			}
			List<MenuItem2> pinActions = createPinActions(loc, rec);
			items.addAll(pinActions);
			List<MenuItem2> searchActions = buildSearchActions();
			items.addAll(searchActions);
		}

		List<String> description = new ArrayList<String>(items.size());
		for (int i = 0; i < items.size(); i++) {
			description.add(items.get(i).toString());
		}
		String[] descriptionArray = new String[description.size()];
		description.toArray(descriptionArray);

		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

		b.setTitle(getMarkerTitle(rec));
		b.setItems(descriptionArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				updatePinnedLocation();
				// With reload true the refresh task is created with false, so it does not force
				// the page flag and updates the title only if the page is already flagged.
				boolean reload = true;
				MenuItem2 action = items.get(which);
				// Identity comparison: only the TopMenuItem instance created here opens the
				// default dialog.
				if (action == topMenuItem) {
					showDefaultActionDialog();
				} else {
					List<String> targets = new ArrayList<String>();
					if (rec != null) {
						targets.add(rec.getRowId());
					}
					boolean isRefresh = action.getId().equals("#refresh");
					if (isRefresh) {
						needsZoom = true;
					}
					action.execute(targets, createRefreshTask(!reload));
				}
			}
		});
		AlertDialog alert = b.create();
		alert.show();
	}

	/**
	 * Replaces any existing pin with a new draggable one and shows distance text measured from
	 * lastTapped in its bubble.
	 */
	private void dropPin(LatLng location) {
		if (pinMarker != null) {
			pinMarker.remove();
		}

		MarkerOptions options = new MarkerOptions();
		options.draggable(true);
		options.title(getMarkerTitle(null));
		options.icon(createGpsPinDescriptor());
		options.position(location);

		pinMarker = googleMap.addMarker(options);

		// Each presenter takes a new sequence number, so results still pending for an older marker
		// are ignored by drawDistanceRoutes.
		RouteInfoPresenter presenter = new RouteInfoPresenter(pinMarker, lastTapped, true, ++markerSequence, this);
		if (presenter.getText() != null) {
			pinMarker.setSnippet(presenter.getText().toString());
		}

		pinMarker.showInfoWindow();
	}

	private void setupMapListeners() {
		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				selectedRecord = null;
			}
		});

		// getInfoWindow returns null, so the map keeps its default bubble frame and uses
		// getInfoContents for the inside.
		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public android.view.View getInfoContents(Marker marker) {
				android.view.View view = null;
				if (!isInactive()) {
					// Building a bubble's contents also selects its row, so later menu actions
					// target the marker whose bubble was opened.
					selectedRecord = markerRecords.get(marker);
					final LayoutInflater inflater = (LayoutInflater) MapFragment.this.getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(LayoutResources.map_balloon, null);

					TextView cTitle = (TextView) view.findViewById(ResourceIds.cTitle);
					cTitle.setText(marker.getTitle());
					if (distanceText != null) {
						TextView cSnippet = (TextView) view.findViewById(ResourceIds.cSnippet);
						cSnippet.setText(distanceText);
					}
				}
				return view;
			}

			public android.view.View getInfoWindow(Marker marker) {
				return null;
			}
		});

		googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			// Measures from the position where the drag started to where the pin ended, and shows
			// the result in the bubble.
			public void onMarkerDragEnd(Marker ev) {
				RouteInfoPresenter presenter = new RouteInfoPresenter(ev, lastTapped, true, ++markerSequence, MapFragment.this);
				if (presenter.getText() != null) {
					ev.setSnippet(presenter.getText().toString());
				}
				ev.showInfoWindow();
			}

			public void onMarkerDragStart(Marker ev) {
				ev.hideInfoWindow();
				boolean unsaved = true;
				// Records the position where the drag started as the origin for the distance calculation
				// when the drag ends.
				lastTapped = new Waypoint(markerLatLng(ev), ev.getTitle(), unsaved);
			}

			public void onMarkerDrag(Marker ev) {
			}
		});

		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker ev) {
				// True when the marker has no row, which means the dropped pin.
				boolean first = markerRecords.get(ev) == null;

				LatLng latlng = markerLatLng(ev);

				// Distance is computed from the previously tapped point, before lastTapped moves
				// to this marker.
				RouteInfoPresenter presenter = new RouteInfoPresenter(ev, lastTapped, first, ++markerSequence,
						MapFragment.this);
				distanceText = presenter.getText();
				lastTapped = new Waypoint(latlng, ev.getTitle(), first);
				// Returning false keeps the map's default handling, which centres the marker and
				// opens its bubble.
				return false;
			}
		});

		googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			public void onMapLongClick(LatLng latlng) {
				dropPin(latlng);

				Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				// 50 ms vibration to confirm the pin drop.
				v.vibrate(50);
			}
		});

		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			public void onInfoWindowClick(Marker ev) {
				LatLng loc = markerLatLng(ev);
				// The dropped pin has no row, so its dialog runs actions with an empty target list
				// and uses the pin title.
				ListRow rec = markerRecords.get(ev);
				showActionsDialog(loc, rec, false);
			}
		});
	}

	/**
	 * Sets a new camera fit for "#refresh" actions, the same rule applied in showActionsDialog.
	 */
	private void onActionSelected(MenuItem2 action) {
		boolean isRefresh = action.getId().equals("#refresh");
		if (isRefresh) {
			needsZoom = true;
		}
	}

	/**
	 * With refresh true, the page flag is forced on first; either way the title updates only while
	 * the page is flagged.
	 */
	private Runnable createRefreshTask(final boolean refresh) {
		return new Runnable() {
			@Override
			public void run() {
				if (refresh) {
					getAppSession().setPageFlag(getActivityId(), true);
				}
				if (getAppSession().isFlagged(getActivityId())) {
					updateTitle();
				}
			}
		};
	}

	/**
	 * The list's menu action and this activity id decide which context items appear;
	 * withServiceActions adds the service entries that buildSearchActions filters.
	 */
	private List<ModelMenuItem> getActions(boolean withServiceActions) {
		MenuAction menuAction = getEventList().getMenuAction();
		String currentActivityId = getActivityId();
		return getActivityModel().getContextMenuItems(menuAction, currentActivityId, withServiceActions);
	}

	/**
	 * Each entry depends on current state: satellite toggle needs the map, remove pin needs a pin,
	 * and the directions and distances-to-all entries need a location; the distance table entry is
	 * always present.
	 */
	private List<MenuItem2> createPinActions(LatLng latLng, ListRow rec) {
		List<MenuItem2> actions = new ArrayList<MenuItem2>();

		if (googleMap != null) {
			actions.add(createToggleSatelliteAction());
		}
		if (pinMarker != null) {
			actions.add(createRemovePinAction());
		}
		if (latLng != null) {
			actions.add(createDirectionsFromHereAction(latLng, rec));
			actions.add(createDirectionsFromPreviousAction());
		}
		actions.add(createDistanceTableAction());

		if (latLng != null) {
			actions.add(createDistancesToAllAction(latLng, rec));
		}

		return actions;
	}

	private MenuItem2 createDistancesToAllAction(LatLng latLng, ListRow rec) {
		Runnable command = new Runnable() {
			public void run() {
				int recordCount = getEventList().getRows().size();
				// Fewer than two rows leaves nothing to measure against, so the warning is shown
				// instead of starting the route task.
				if (recordCount < 2) {
					showSelectTwoWarning();
				} else {
					startRouteTask(latLng, rec);
				}
			}
		};
		return new ActionMenuItem("#distanceTablePoint", command, "Distances-to all others");
	}

	private MenuItem2 createDistanceTableAction() {
		Runnable command = new Runnable() {
			public void run() {
				openDistanceTable();
			}
		};
		return new ActionMenuItem("#distanceTableCustom", command, "Distances-from previously tapped");
	}

	private MenuItem2 createDirectionsFromPreviousAction() {
		Runnable command = new Runnable() {
			@Override
			public void run() {
				if (RouteCache.getInstance().getHistory().isEmpty()) {
					showSelectTwoWarning();
				} else {
					// Uses the newest leg's origin and destination, with URL-encoded names placed
					// in parentheses after each coordinate pair.
					RouteLeg leg = RouteCache.getInstance().getLatest();
					LatLng destLocation = leg.getDestination().getLocation();
					LatLng location = leg.getOrigin().getLocation();
					Uri geolocation = Uri.parse(String.format(
							"http://maps.google.com/maps?saddr=%s,%s(%s)&daddr=%s,%s(%s)", location.latitude,
							location.longitude, Uri.encode(leg.getOrigin().getDisplayName()), destLocation.latitude, destLocation.longitude,
							Uri.encode(leg.getDestination().getDisplayName())));
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, geolocation);
					startActivity(mapIntent);
				}
			}
		};

		return new ActionMenuItem("#directionsFromPrevious", command, "Google Maps-from previously tapped");
	}

	private MenuItem2 createDirectionsFromHereAction(final LatLng location, final ListRow rec) {
		Runnable command = new Runnable() {
			@Override
			public void run() {
				// Only a destination is given, so the handling maps app picks the starting point.
				Uri geolocation = Uri.parse(String.format("http://maps.google.com/maps?daddr=%s,%s (%s)", location.latitude,
						location.longitude, Uri.encode(getMarkerTitle(rec))));
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, geolocation);
				startActivity(mapIntent);
			}
		};

		return new ActionMenuItem("#directionsFromHere", command, "Google Maps-from your location");
	}

	/**
	 * Actions come from the form context's model rather than the event list, keyed by the model
	 * source's id.
	 */
	private List<ModelMenuItem> getPinActions() {
		MenuAction menuAction = getFormContext().getModel().getMenuAction();
		String currentActivityId = Application2.keyOf(getFormContext().getModel().getSource());
		return getActivityModel().getContextMenuItems(menuAction, currentActivityId, false);
	}

	/**
	 * Draws each route as an outlined line and appends a coloured distance line per route to text,
	 * then shows that text in the marker's bubble. Results whose sequence number is not the newest
	 * are dropped.
	 */
	public void drawDistanceRoutes(Marker ev, int sequenceNumber, SpannableStringBuilder text,
			DirectionsClient.DirectionsResult result) {
		if (sequenceNumber == markerSequence) {
			int argb = 0xff00abfd;
			float[] baseHsv = new float[3];
			Color.colorToHSV(argb, baseHsv);

			// Earlier route lines are removed from the map before new ones are added, so only one
			// result is on screen.
			if (routeLines == null || routeLines.size() == 0) {
				routeLines = new ArrayList<Polyline>();
			} else {
				for (Polyline line : routeLines) {
					line.remove();
				}
				routeLines.clear();
			}
			int index = 0;
			for (Route route : result.routes) {
				final String descrip = "Distance: " + route.getDistance() + ".  " + "Drive time: "
						+ route.getDuration();
				index++;
				if (index > result.routes.size()) {
				} else {
					text.append("\n");
				}
				int start = text.length();
				text.append(descrip);
				// The text line takes the dimmed colour of its route, matching that route's
				// outline.
				text.setSpan(new ForegroundColorSpan(Color.HSVToColor(dimColor(baseHsv))), start, text.length(), 0);
				final float darkWidth = 15, lightWidth = 11;
				// lighter, narrower line on top
				final GoogleMap map = googleMap;
				PolylineOptions line = new PolylineOptions();
				line.width(lightWidth);
				line.color(Color.HSVToColor(baseHsv));
				line.zIndex(50f);
				Polyline light = map.addPolyline(line);
				Polyline lightLine = light;
				lightLine.setPoints(route.decodePolyline());
				routeLines.add(lightLine);
				// darker, wider outline underneath
				line = new PolylineOptions();
				line.width(darkWidth);
				line.color(Color.HSVToColor(dimColor(baseHsv)));
				line.zIndex(49f);
				Polyline dark = map.addPolyline(line);
				Polyline darkLine = dark;
				darkLine.setPoints(route.decodePolyline());
				routeLines.add(darkLine);
				// bump the base hue for next route
				baseHsv[0] += 360.0f / result.routes.size();
				if (baseHsv[0] > 360) {
					baseHsv[0] -= 360;
				}
			}

			distanceText = text;
			// Hiding and reshowing the bubble makes the map rebuild its contents with the new
			// distanceText.
			ev.hideInfoWindow();
			ev.showInfoWindow();
		}
	}

	/**
	 * Works on a copy and halves brightness only; a value of 0.8 becomes 0.4 with hue and
	 * saturation unchanged.
	 */
	private float[] dimColor(float[] hsv) {
		float[] hsvDim = hsv.clone();
		hsvDim[2] /= 2;
		return hsvDim;
	}

	/**
	 * Adds record actions, the optional top entry, and fixed items to the options menu,
	 * remembering each fixed item so onMenuItemClick can compare by identity.
	 */
	private void populateMenu(Menu menu, boolean show) {
		if (isInactive()) {
			return;
		}

		menuItems = new ArrayList<MenuItem>();
		menuActions = new ArrayList<ModelMenuItem>();

		for (ModelMenuItem action : getActions(false)) {
			MenuItem menuItem = menu.add(action.toString());
			menuItem.setOnMenuItemClickListener(this);
			menuItems.add(menuItem);
			menuActions.add(action);
		}

		if (show) {
			// The top entry is paired with null in menuActions; onMenuItemClick handles it by
			// identity before the index lookup, so that null is never executed.
			if (getPinActions().size() > 0) {
				actionsMenuItem = menu.add(new TopMenuItem().toString());
				actionsMenuItem.setOnMenuItemClickListener(this);
				menuItems.add(actionsMenuItem);
				menuActions.add(null);
			}
		}

		infoMenuItem = menu.add("Information");
		infoMenuItem.setIcon(getResources().getDrawable(DrawableRes.ic_menu_info_details));
		infoMenuItem.setOnMenuItemClickListener(this);

		satelliteMenuItem = menu.add("Toggle satellite view");
		satelliteMenuItem.setOnMenuItemClickListener(this);

		distancesMenuItem = menu.add("Selected distances");
		distancesMenuItem.setOnMenuItemClickListener(this);

		List<MenuItem2> searchActions = buildSearchActions();
		for (MenuItem2 searchAction : searchActions) {
			// Only the "#refresh" and "#search" service actions get menu entries here; the address
			// search entry is added separately below.
			if (searchAction.getId().equals("#refresh")) {
				refreshMenuItem = menu.add(searchAction.toString());
				refreshMenuItem.setIcon(getResources().getDrawable(DrawableRes.ic_menu_refresh));
				refreshMenuItem.setOnMenuItemClickListener(this);
			} else if (searchAction.getId().equals("#search")) {
				searchMenuItem = menu.add(searchAction.toString());
				searchMenuItem.setIcon(getResources().getDrawable(DrawableRes.ic_menu_search));
				searchMenuItem.setOnMenuItemClickListener(this);
			}
		}

		addressSearchMenuItem = menu.add("Address Search");
		addressSearchMenuItem.setIcon(getResources().getDrawable(DrawableRes.ic_menu_search));
		addressSearchMenuItem.setOnMenuItemClickListener(this);
	}

	@Override
	public void updateMenu(MenuHost.MenuEvent event) {
		pendingState = event;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		if (menuItem == searchMenuItem) {
			runAddressFind();
		} else if (menuItem == addressSearchMenuItem) {
			showAddressSearchDialog();
		} else if (menuItem == refreshMenuItem) {
			needsZoom = true;
			updateTitle();
		} else if (menuItem == actionsMenuItem) {
			showDefaultActionDialog();
			return true;
		} else if (menuItem == satelliteMenuItem) {
			toggleSatelliteView();
			return true;
		} else if (menuItem == infoMenuItem) {
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setTitle("Information")
					.setIcon(getResources().getDrawable(DrawableRes.ic_dialog_info));
			String message = "Tapping a pin on the map reveals an info bubble.  Tapping that bubble reveals a context menu for options about that location.";
			b.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			b.setMessage(message);
			AlertDialog dialog = b.create();
			dialog.show();
		} else if (menuItem == distancesMenuItem) {
			openDistanceTable();
		} else {
			// Any other item is looked up by position in menuItems and run through the action at
			// the same index in menuActions.
			int index = 0;
			for (MenuItem item : menuItems) {
				if (menuItem == item) {
					updatePinnedLocation();
					ModelMenuItem action = menuActions.get(index);
					List<String> targets = new ArrayList<String>();
					if (selectedRecord != null) {
						targets.add(selectedRecord.getRowId());
					}
					action.execute(targets, createRefreshTask(false));

					return true;
				}
				index++;
			}
			return false;
		}
		return false;
	}

	/**
	 * The result has bmp1's size and config; bmp2 is drawn over it at the top-left corner.
	 */
	private static Bitmap overlayBitmap(Bitmap bmp1, Bitmap bmp2) {
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, 0, 0, null);
		canvas.drawBitmap(bmp2, 0, 0, null);
		return bmOverlay;
	}

	/**
	 * Copies the bitmap and paints every pixel whose ARGB value is not zero with the solid colour,
	 * so only fully transparent black pixels keep the drawable's outline.
	 */
	private static Bitmap tintDrawable(Drawable drawable, int color) {
		Bitmap original = ((BitmapDrawable) drawable).getBitmap();
		Bitmap newBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
		for (int x = 0; x < newBitmap.getWidth(); x++) {
			for (int y = 0; y < newBitmap.getHeight(); y++) {
				int pixel = newBitmap.getPixel(x, y);
				if (pixel != 0) {
					newBitmap.setPixel(x, y, color);
				}
			}
		}
		return newBitmap;
	}

	/**
	 * Tints the pin panel with the colour and lays the untinted frame on top.
	 */
	private Bitmap createPinBitmap(int color) {
		BitmapDrawable frame = (BitmapDrawable) getResources().getDrawable(DrawableRes.gps_pin_frame);
		Bitmap gradientBitmap = tintDrawable(getResources().getDrawable(DrawableRes.gps_pin_panel), color);

		return overlayBitmap(gradientBitmap, frame.getBitmap());
	}

	/**
	 * Loads a named marker image sized to the home page pin size, scaling by height when needed;
	 * the map entry is stored only when a rescale took place.
	 */
	private Bitmap loadMarkerBitmap(String imageName) {
		Bitmap bitmap = bitmapCache.get(imageName);
		if (bitmap == null) {
			bitmap = RemoteBitmapCache.getBitmap(imageName,
					new Point(HomePageActivity.getPinSize(), HomePageActivity.getPinSize()));
			if (bitmap != null && bitmap.getHeight() != HomePageActivity.getPinSize()) {
				bitmap = Bitmap.createScaledBitmap(bitmap,
						BitmapHelper.scaleValue(bitmap.getHeight(), bitmap.getWidth(), HomePageActivity.getPinSize()),
						HomePageActivity.getPinSize(), true);
				bitmapCache.put(imageName, bitmap);
			}
		}
		return bitmap;
	}

	private Bitmap createDefaultPinBitmap() {
		return createPinBitmap(Color.BLUE);
	}

	private BitmapDescriptor createGpsPinDescriptor() {
		return BitmapDescriptorFactory.fromResource(DrawableRes.gps_drop_pin);
	}

	/**
	 * Converts density-independent pixels with the screen metrics; 30dp is 30px at density 1.0 and
	 * 90px at density 3.0.
	 */
	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	public static void setSharedLocation(Waypoint cache) {
		MapFragment.sharedLocation = cache;
	}

	public static Waypoint getSharedLocation() {
		return sharedLocation;
	}

	@Override
	public String getSubtitle() {
		String subTitle = null;
		if (getPropertyDef() != null) {
			subTitle = getPropertyDef().getTitle();
		}
		return subTitle;
	}

	@Override
	public void onDataRefreshed(String activityId) {
		if (getActivityId().equals(activityId)) {
			if (contentView != null && !isInactive()) {
				mapLoaded = false;
				getAppSession().setPageFlag(getActivityId(), false);
				getDataSource().fetchRows(2, 99999999);
				mapLoaded = true;
			}
		}
	}

	@Override
	public void onDataChanged(String activityId) {
		if (getActivityId().equals(activityId)) {
			if (contentView != null && !isInactive()) {
				if (mapLoaded) {
					refreshMarkers();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marker images are released when the fragment pauses and reloaded by name on the next
		// rebuild.
		bitmapCache.clear();
	}

	/**
	 * Shows the generic action list as a dialog and runs the chosen action against the selected
	 * row, setting a camera fit first for a refresh.
	 */
	@Override
	public void showMenuNotImplemented() {

		final List<MenuItem2> actions = getMenuItems();
		List<String> description = new ArrayList<String>(actions.size());
		for (int i = 0; i < actions.size(); i++) {
			description.add(actions.get(i).toString());
		}
		String[] descriptionArray = new String[description.size()];
		description.toArray(descriptionArray);

		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

		b.setTitle("Select an option");
		b.setItems(descriptionArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MenuItem2 action = actions.get(which);
				List<String> targets = new ArrayList<String>();
				if (selectedRecord != null) {
					targets.add(selectedRecord.getRowId());
				}
				onActionSelected(action);
				action.execute(targets, reloadRunnable());
			}
		});
		AlertDialog alert = b.create();
		alert.show();
	}

}
