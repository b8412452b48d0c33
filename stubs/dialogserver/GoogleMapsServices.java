/*
 * Stand-in for Google's Distance Matrix and Directions web services (maps.googleapis.com/maps/api/), which need a
 * key the project doesn't have. It answers GET {base}distancematrix/json?origins=LAT,LNG&destinations=LAT,LNG|...
 * and GET {base}directions/json?origin=LAT,LNG&destination=LAT,LNG in Google's JSON shape, computed from the
 * coordinates: the straight-line (great-circle) distance, the time at 80 km/h, and a route of the two points.
 * The dialog-server stand-in serves it under /maps/api/; the app's directionsURLPref setting points at it.
 */
package dialogserver;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class GoogleMapsServices implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		JSONObject answer;
		try {
			String path = ex.getRequestURI().getPath();
			if (path.endsWith("/distancematrix/json")) {
				double[] origin = point(param(ex, "origins"));
				JSONArray elements = new JSONArray();
				for (String destination : param(ex, "destinations").split("\\|")) elements.put(leg(origin, point(destination)).put("status", "OK"));
				answer = DialogServer.obj("status", "OK", "rows", new JSONArray().put(DialogServer.obj("elements", elements)));
			} else if (path.endsWith("/directions/json")) {
				double[] from = point(param(ex, "origin")), to = point(param(ex, "destination"));
				JSONObject route = DialogServer.obj("legs", new JSONArray().put(leg(from, to)),
						"overview_polyline", DialogServer.obj("points", encode(from) + encode(new double[] { to[0] - from[0], to[1] - from[1] })));
				answer = DialogServer.obj("status", "OK", "routes", new JSONArray().put(route));
			} else {
				answer = DialogServer.obj("status", "INVALID_REQUEST", "error_message", "Unknown service: " + path);
			}
		} catch (RuntimeException e) {
			answer = DialogServer.obj("status", "INVALID_REQUEST", "error_message", String.valueOf(e.getMessage()));
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static String param(HttpExchange ex, String key) {
		String value = DialogServer.query(ex, key);
		if (value == null) throw new IllegalArgumentException("Missing parameter: " + key);
		return value;
	}

	private static double[] point(String latLng) {
		String[] parts = latLng.split(",");
		return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
	}

	/** Distance and duration of the straight line between the points, with Google's text and value (metres, seconds). */
	static JSONObject leg(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		long metres = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
		long seconds = Math.round(metres / (80 / 3.6)), minutes = Math.round(seconds / 60.0);
		String time = minutes >= 60 ? (minutes / 60) + " hours " + (minutes % 60) + " mins" : minutes + " mins";
		return DialogServer.obj("distance", DialogServer.obj("text", String.format("%,.1f km", metres / 1000.0), "value", metres),
				"duration", DialogServer.obj("text", time, "value", seconds));
	}

	/** One point (or a step from the previous one) in Google's encoded polyline form. */
	static String encode(double[] point) {
		StringBuilder sb = new StringBuilder();
		for (double v : point) {
			long e = Math.round(v * 1e5);
			e = e < 0 ? ~(e << 1) : e << 1;
			for (; e >= 0x20; e >>= 5) sb.append((char) ((0x20 | (e & 0x1f)) + 63));
			sb.append((char) (e + 63));
		}
		return sb.toString();
	}
}
