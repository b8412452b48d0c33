/*
 * Calls the Distance Matrix and Directions web services and turns their JSON replies into RouteLeg
 * and Route objects. Both public methods build a query from waypoint coordinates and pass it to
 * get. get prefixes the configured base URL, runs the request synchronously and rejects any reply
 * whose status is not OK. Any exception, whether from the network, the status check or a missing
 * JSON field, ends the method and is stored as the result's error text. Callers therefore check
 * error first; the lists may still hold entries added before the failure.
 */
package com.eldato.android.routing;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppPreferences;
import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Driving distances and routes from the Google Maps web services (Distance Matrix and
 * Directions) at the address of the directionsURLPref setting. Blocking calls: run them off
 * the UI thread. A failure is reported in the result's error text rather than thrown.
 */
public class DirectionsClient {
    /**
     * A single client serves every request, so its connection pool and threads are reused across
     * calls.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static class DistanceMatrixResult {
        public String error;
        public List<RouteLeg> legs = new ArrayList<RouteLeg>();
    }

    public static class DirectionsResult {
        public String error;
        public List<Route> routes = new ArrayList<Route>();
    }

    private static String toParam(LatLng point) {
        // Formats a point as "latitude,longitude" using Java's default double text, for example
        // "52.5,13.4".
        return point.latitude + "," + point.longitude;
    }

    private static JSONObject get(String path) throws Exception {
        Request request = new Request.Builder().url(AppPreferences.getInstance(AndroidApplicationProvider.getInstance().getActivityContext()).getDirectionsUrl() + path).build();
        Response response = client.newCall(request).execute();
        try {
            // The body is parsed before the status check. The finally block releases the response
            // even when parsing or the status check throws.
            JSONObject json = new JSONObject(response.body().string());
            if (!"OK".equals(json.optString("status"))) {
                // The service's error_message is preferred as the exception text; without one, the
                // status value itself becomes the message.
                throw new Exception(json.optString("error_message", json.optString("status")));
            }
            return json;
        } finally {
            response.close();
        }
    }

    /** The driving distance and time from origin to each destination. */
    public static DistanceMatrixResult getDistanceMatrix(Waypoint origin, List<Waypoint> destinations) {
        DistanceMatrixResult result = new DistanceMatrixResult();
        // With no destinations, no request is sent and the result is empty with no error.
        if (destinations.isEmpty()) {
            return result;
        }
        StringBuilder targets = new StringBuilder();
        for (Waypoint destination : destinations) {
            // Destinations are joined with %7C, the URL-encoded pipe, so two destinations give
            // "a,b%7Cc,d".
            targets.append(targets.length() == 0 ? "" : "%7C").append(toParam(destination.getLocation()));
        }
        try {
            JSONObject json = get("distancematrix/json?origins=" + toParam(origin.getLocation())
                    + "&destinations=" + targets);
            // Only the first row is read because there is a single origin. Each of its elements
            // matches the destination at the same index.
            JSONArray elements = json.getJSONArray("rows").getJSONObject(0).getJSONArray("elements");
            // Both bounds are checked, so a reply with more elements than destinations cannot
            // index past the list. Elements whose status is not OK are skipped, so legs may hold
            // fewer entries than destinations; each leg names its own destination.
            for (int i = 0; i < elements.length() && i < destinations.size(); i++) {
                JSONObject element = elements.getJSONObject(i);
                if ("OK".equals(element.optString("status"))) {
                    result.legs.add(new RouteLeg(origin, destinations.get(i),
                            element.getJSONObject("distance").getString("text"),
                            element.getJSONObject("duration").getString("text")));
                }
            }
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null", so error is never null
            // after a failure.
            result.error = String.valueOf(e.getMessage());
        }
        return result;
    }

    /** The driving routes, alternatives included, from origin to destination. */
    public static DirectionsResult getDirections(Waypoint origin, Waypoint destination) {
        DirectionsResult result = new DirectionsResult();
        try {
            JSONObject json = get("directions/json?alternatives=true&origin=" + toParam(origin.getLocation())
                    + "&destination=" + toParam(destination.getLocation()));
            JSONArray routes = json.getJSONArray("routes");
            for (int i = 0; i < routes.length(); i++) {
                JSONObject route = routes.getJSONObject(i);
                // Only the first leg's distance and duration are read, while the overview polyline
                // covers the whole route.
                JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
                result.routes.add(new Route(leg.getJSONObject("distance").getString("text"),
                        leg.getJSONObject("duration").getString("text"),
                        route.getJSONObject("overview_polyline").getString("points")));
            }
        } catch (Exception e) {
            result.error = String.valueOf(e.getMessage());
        }
        return result;
    }
}
