/*
 * Shows one-time hint dialogs keyed by tip id, limited both within the process and by saved
 * preferences. A tip appears only if it has not been shown in this process, more than five minutes
 * have passed since the last tip, AppPreferences has not recorded it as confirmed, and tips are
 * not turned off globally. The dialog offers two checkboxes whose state is saved to AppPreferences
 * when "Got it" is tapped. Titles and messages come from fixed lookups by id.
 */
package com.eldato.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.eldato.android.resources.DrawableRes;

import java.util.HashSet;

public abstract class TipDialog {

	/**
	 * Static, so the set lasts for the life of the process and starts empty again after a restart.
	 */
	private static HashSet<String> shownTips = new HashSet<String>();
	/**
	 * Starting at 0 means the first tip passes the time check, since the elapsed time then equals
	 * the current epoch milliseconds.
	 */
	private static long lastShownTime = 0;  // time in millis of the last tip shown

	public static void showTip (final String tipId) {
		// If lastShownTime is 1,000,000 ms, another tip needs currentTimeMillis above 1,300,000.
		long elapsedSinceLastShown = System.currentTimeMillis() - lastShownTime;

		// don't show again if we've already shown this one or if the time since
		// the last tip shown is less than five minutes.
		if (!shownTips.contains(tipId) && elapsedSinceLastShown > 300000L) {
			AppPreferences appPreferences = AppPreferences.getInstance(AndroidApplicationProvider.getInstance().getActivityContext());

			if (!appPreferences.isTipConfirmed(tipId) && !appPreferences.isDeferAllTips()) {

				final AppPreferences fAppPreferences = appPreferences;

				Context ctx = AndroidApplicationProvider.getInstance().getActivityContext();
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(getTipTitle(tipId));
				builder.setMessage(getTipMessage(tipId));
				builder.setIcon(DrawableRes.tip2);
				// Not cancelable, so the dialog closes only through the positive button, and that
				// button is where the checkbox choices are saved.
				builder.setCancelable(false);

				LinearLayout layout = new LinearLayout(ctx);
				layout.setOrientation(LinearLayout.VERTICAL);
				final CheckBox dontShowTip = new CheckBox(ctx);
				dontShowTip.setText("Don't show this tip again");
				layout.addView(dontShowTip);
				final CheckBox dontShowAll = new CheckBox(ctx);
				dontShowAll.setText("Don't show any tips (also in settings)");
				LinearLayout.LayoutParams checkboxLayout =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only the second checkbox is centred; the first uses the layout's default
				// parameters.
				checkboxLayout.gravity = Gravity.CENTER_HORIZONTAL;
				layout.addView(dontShowAll, checkboxLayout);
				builder.setView(layout);
				builder.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {  // can ignore dialog and which, it's the yes button

						// The two checkboxes are independent, so one tap can both confirm this tip
						// and turn off all tips.
						if (dontShowTip.isChecked()) {
							fAppPreferences.appendConfirmedTip(tipId);
						}

						if (dontShowAll.isChecked()) {
							fAppPreferences.setDeferAllTips(true);
						}
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();

				// The tip is recorded right after show(), whatever the user later ticks, so it is
				// suppressed for the rest of the process even if never confirmed.
				shownTips.add(tipId);
				lastShownTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * An unknown id gives an empty message while getTipTitle gives "Unknown tip id"; showTip does
	 * not check ids, so such a dialog is still shown.
	 */
	private static String getTipMessage(String tipId) {
		if (tipId.equals("IMAGE_LIST_VIEW_ZOOM")) {
			return "You can make the images larger or smaller with a pinch gesture.  Put two fingers on the screen and close or separate to perform the gesture.";
		} else if (tipId.equals("IMAGE_LIST_VIEW_LONG_PRESS")) {
			return "You can long press on an image for actions to execute against that image.";
		} else if (tipId.equals("LIST_VIEW_PINCH")) {
			return "List views can be altered with a vertical pinch gesture.  Depending on the style of list, this will either size a column, or hide/show more columns.";
		} else if (tipId.equals("LIST_VIEW_LONG_PRESS")) {
			return "You can long press on a list item for actions to execute against that list item.";
		} else if (tipId.equals("LIST_VIEW_HEADING_TAP")) {
			return "You can sort or filter fields in the list by tapping on the column heading.  The column you tap will be preselected as a sort field.";
		} else if (tipId.equals("GRAPH_VIEW_ZOOM")) {
			return "For some graphs, you can zoom in or zoom out with a pinch gesture.  Put two fingers on the screen and close or separate to perform the gesture.";
		} else if (tipId.equals("MAP_VIEW_MENU")) {
			return "Touch a marker to see a bubble with information including mileage.  Touch the bubble for a context menu to perform other actions.";
		} else {
			return "";
		}
	}

	/**
	 * Tip ids are grouped by screen: the two image ids share one title, and the three list ids
	 * share another.
	 */
	private static String getTipTitle(String tipId) {
		if (tipId.equals("IMAGE_LIST_VIEW_ZOOM") || tipId.equals("IMAGE_LIST_VIEW_LONG_PRESS")) {
			return "Image Viewer Tip";
		} else if (tipId.equals("LIST_VIEW_PINCH") || tipId.equals("LIST_VIEW_LONG_PRESS") || tipId.equals("LIST_VIEW_HEADING_TAP")) {
			return "List Tip";
		} else if (tipId.equals("GRAPH_VIEW_ZOOM")) {
			return "Graph Tip";
		} else if (tipId.equals("MAP_VIEW_MENU")) {
			return "Map Tip";
		} else {
			return "Unknown tip id";
		}
	}
}
