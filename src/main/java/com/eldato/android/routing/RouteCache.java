/*
 * Keeps one shared instance holding two lists of RouteLeg. pending is replaced as a whole by
 * setPending, while history is a single list that is appended to and trimmed in place. The getters
 * return these live lists, so changes made by callers show up here.
 */
package com.eldato.android.routing;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide route results: the pending legs of the last distances-to-all request, and the
 * history of legs measured between tapped points, newest last.
 */
public class RouteCache {
    private static final RouteCache instance = new RouteCache();

    private List<RouteLeg> pending = new ArrayList<RouteLeg>();
    private final List<RouteLeg> history = new ArrayList<RouteLeg>();

    public static RouteCache getInstance() {
        return instance;
    }

    public List<RouteLeg> getPending() {
        return pending;
    }

    public void setPending(List<RouteLeg> legs) {
        // The caller's list is stored as it is, not copied.
        pending = legs;
    }

    public List<RouteLeg> getHistory() {
        return history;
    }

    public void addToHistory(RouteLeg leg) {
        history.add(leg);
    }

    public RouteLeg getLatest() {
        return history.isEmpty() ? null : history.get(history.size() - 1);
    }

    public void removeFromHistory(int index) {
        history.remove(index);
    }

    public void clearHistory() {
        history.clear();
    }

    public void clearAll() {
        // pending gets a new list rather than being cleared, so a list passed to setPending or
        // handed out earlier is left untouched.
        pending = new ArrayList<RouteLeg>();
        history.clear();
    }
}
