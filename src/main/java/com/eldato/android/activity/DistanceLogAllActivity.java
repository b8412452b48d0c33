/*
 * Lists the route cache's pending legs as two-line rows, titled with the origin passed in the
 * launching intent. onCreate applies the secure flag before super.onCreate and then builds the
 * list; each leg becomes a DistanceEntry map whose "line1" and "line2" keys the SimpleAdapter
 * binds to the distance and destination views.
 */
package com.eldato.android.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.routing.RouteCache;
import com.eldato.android.routing.RouteLeg;
import com.eldato.android.v2.activity.DistanceLogAllActivityV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistanceLogAllActivity extends ListActivity {

    public static String titleExtra = "com.eldato.android.activity.DistanceLogAllActivity.title";

    private void populateList(){
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; the title is changed only when the titleExtra
        // string is present.
        String origin = extras.getString(titleExtra);
        if(origin != null){
            setTitle("Distances From: " + origin);
        }
        List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
        for(RouteLeg rl : RouteCache.getInstance().getPending()){
            // Example row: the leg's distance, two spaces, then "Drive time: " and its duration on
            // the first line, with the destination's display name on the second.
            entries.add(new DistanceEntry(rl.getDistance() + "  Drive time: " + rl.getDuration(),
                                          "To:  " + rl.getDestination().getDisplayName()));
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(this, entries, LayoutResources.distance_entry_point,
                                        new String[] { "line1", "line2" },
                                        new int[] { ResourceIds.cDistance, ResourceIds.cTo });
        setListAdapter(simpleAdapter);
        return;
    }

    public static Class<?> getActivityClass() {
        // Points callers to the V2 activity class instead of this one.
        return DistanceLogAllActivityV2.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityController.addSecureFlag(this);
        super.onCreate(savedInstanceState);
        populateList();
    }

    /**
     * A map whose keys match the adapter's "from" array, so each value lands in the view with the
     * same position in the "to" array.
     */
    class DistanceEntry extends HashMap<String, String>{
        DistanceEntry(String line1, String line2){
            super();
            put("line1", line1);
            put("line2", line2);
        }
    }

}
