package com.eldato.android.routing;

import android.os.AsyncTask;
import android.text.SpannableStringBuilder;

import com.eldato.android.fragment.MapFragment;
import com.google.android.gms.maps.model.Marker;

/**
 * The info text of a tapped marker: with an earlier tapped point, the driving routes from there
 * are fetched in the background, the first one is logged in the route history, and the map
 * fragment draws them (it ignores results whose sequence number is no longer current).
 */
public class RouteInfoPresenter {
    private final SpannableStringBuilder text;

    public RouteInfoPresenter(final Marker marker, final Waypoint from, boolean pin, final int sequenceNumber,
            final MapFragment fragment) {
        if (from == null) {
            text = null;
            return;
        }
        text = new SpannableStringBuilder("From: " + from.getDisplayName());
        final Waypoint to = new Waypoint(marker.getPosition(), marker.getTitle(), pin);
        new AsyncTask<Void, Void, DirectionsClient.DirectionsResult>() {
            @Override
            protected DirectionsClient.DirectionsResult doInBackground(Void... args) {
                return DirectionsClient.getDirections(from, to);
            }

            @Override
            protected void onPostExecute(DirectionsClient.DirectionsResult result) {
                if (result.error != null) {
                    text.append("\n").append(result.error);
                } else if (!result.routes.isEmpty()) {
                    Route first = result.routes.get(0);
                    RouteCache.getInstance().addToHistory(new RouteLeg(from, to, first.getDistance(), first.getDuration()));
                }
                fragment.drawDistanceRoutes(marker, sequenceNumber, text, result);
            }
        }.execute();
    }

    public SpannableStringBuilder getText() {
        return text;
    }
}
