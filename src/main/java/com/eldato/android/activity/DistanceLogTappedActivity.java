/*
 * Lists the route cache's history legs as three-line rows and lets the user remove entries. A long
 * press opens a chooser to remove that entry or clear the history; the options menu offers Remove
 * All and an Information dialog. Every change to the cache is followed by populateList, which
 * rebuilds the adapter from the current history. Menu clicks are told apart by comparing against
 * the items stored when the menu was created.
 */
package com.eldato.android.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.eldato.android.resources.DrawableRes;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.routing.RouteCache;
import com.eldato.android.routing.RouteLeg;
import com.eldato.android.v2.activity.DistanceLogTappedActivityV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistanceLogTappedActivity extends ListActivity
    implements AdapterView.OnItemLongClickListener, MenuItem.OnMenuItemClickListener {

    /**
     * Kept so onMenuItemClick can recognise the clicked item by identity.
     */
    private MenuItem removeAllItem;
    private MenuItem infoItem;

    public static Class<?> getActivityClass() {
        return DistanceLogTappedActivityV2.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityController.addSecureFlag(this);
        super.onCreate(savedInstanceState);
        populateList();
        // The activity itself handles long presses, which open the remove chooser.
        getListView().setOnItemLongClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem item;
        item = menu.add("Remove All");
        item.setIcon(getResources().getDrawable(DrawableRes.ic_menu_refresh));
        item.setOnMenuItemClickListener(this);
        removeAllItem = item;
        item = menu.add("Information");
        item.setIcon(getResources().getDrawable(DrawableRes.ic_menu_info_details));
        item.setOnMenuItemClickListener(this);
        infoItem = item;
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        AlertDialog ad = new AlertDialog.Builder(this)
                .setTitle("Select an option")
                .setItems(new String[]{"Remove", "Remove All"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // The list position is used as the history index; this holds because
                            // populateList builds the rows in the order getHistory returns them.
                            RouteCache.getInstance().removeFromHistory(position);
                        } else if (which == 1) {
                            RouteCache.getInstance().clearHistory();
                        }
                        // Rebuilt after either choice, so the list matches the cache again.
                        populateList();
                    }
                }).create();
        ad.show();
        // Returning true consumes the long press, so no normal item click follows it.
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item == removeAllItem) {
            RouteCache.getInstance().clearHistory();
            populateList();
        } else if (item == infoItem) {
            AlertDialog.Builder b = new AlertDialog.Builder(this)
                    .setTitle("Information")
                    .setIcon(getResources().getDrawable(DrawableRes.ic_dialog_info))
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        // Continue only closes the information dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            String info = "This list supports a context menu which may be opened by long tapping on the list item.";
            b.setMessage(info);
            AlertDialog ad = b.create();
            ad.show();
        } else {
            // Items other than the two stored ones return false, so default menu handling still
            // runs.
            return false;
        }
        return true;
    }

    private void populateList() {
        List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
        for (RouteLeg rl : RouteCache.getInstance().getHistory()) {
            // Example row: distance and drive time on the first line, origin name on the second,
            // destination name on the third.
            entries.add(new ThreeLineEntry(rl.getDistance() + "  Drive time: " + rl.getDuration(),
                    "From:  " + rl.getOrigin().getDisplayName(),
                    "To:  " + rl.getDestination().getDisplayName()));
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(this, entries, LayoutResources.distance_entry_custom,
                new String[]{"line1", "line2", "line3"},
                new int[]{ResourceIds.cDistance, ResourceIds.cFrom, ResourceIds.cTo});
        setListAdapter(simpleAdapter);
        return;
    }

    /**
     * Keys "line1" to "line3" must match the adapter's from array to reach the distance, from and
     * to views.
     */
    class ThreeLineEntry extends HashMap<String, String> {
        ThreeLineEntry(String line1, String line2, String line3) {
            super();
            put("line1", line1);
            put("line2", line2);
            put("line3", line3);
        }
    }
}
