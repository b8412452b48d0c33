package com.eldato.android.routing;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * One driving route: its distance and time as display text and its path as an encoded polyline.
 */
public class Route {
    private final String distance;
    private final String duration;
    private final String encodedPolyline;

    public Route(String distance, String duration, String encodedPolyline) {
        this.distance = distance;
        this.duration = duration;
        this.encodedPolyline = encodedPolyline;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Decodes the polyline: each coordinate is a zigzag-encoded delta in 1e-5 degrees, written in
     * 5-bit groups offset by 63, a set 0x20 bit meaning another group follows.
     */
    public List<LatLng> decodePolyline() {
        List<LatLng> points = new ArrayList<LatLng>();
        int index = 0, lat = 0, lng = 0;
        while (index < encodedPolyline.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    b = encodedPolyline.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
