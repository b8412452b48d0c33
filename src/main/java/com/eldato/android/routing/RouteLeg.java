/*
 * Pairs two waypoints with the distance and duration text for the drive between them, as the
 * directions service returned it. Its fields are final and are set only in the constructor.
 */
package com.eldato.android.routing;

/**
 * The driving distance and time from one waypoint to another, as display text.
 */
public class RouteLeg {
    private final Waypoint origin;
    private final Waypoint destination;
    private final String distance;
    private final String duration;

    public RouteLeg(Waypoint origin, Waypoint destination, String distance, String duration) {
        this.origin = origin;
        this.destination = destination;
        this.distance = distance;
        this.duration = duration;
    }

    public Waypoint getOrigin() {
        return origin;
    }

    public Waypoint getDestination() {
        return destination;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }
}
