package com.eldato.android.routing;

import com.google.android.gms.maps.model.LatLng;

/**
 * A named point on the map; pin marks the user-dropped pin rather than a list row.
 */
public class Waypoint {
    private final LatLng location;
    private final String displayName;
    public final boolean pin;

    public Waypoint(LatLng location, String displayName, boolean pin) {
        this.location = location;
        this.displayName = displayName;
        this.pin = pin;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getDisplayName() {
        return displayName;
    }
}
