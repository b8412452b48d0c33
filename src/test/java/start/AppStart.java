package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.eldato.android.LauncherTestBase;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: runs the app's launcher activity on Robolectric against the dialog-server stand-in and
 * reads user actions, one a line, from standard input (or the file named by -Dactions):
 * type ID TEXT | tap ID-OR-TEXT [X,Y] | tap X,Y | long ID-OR-TEXT [X,Y] | menu TITLE | back | scroll [up] TEXT | result CODE [URI-OR-TEXT] |
 * location LAT LON | start CLASS [NAME=NUMBER...] | push TITLE BODY | notification | show | png FILE.
 * After each action it prints the current activity and its visible text.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends LauncherTestBase {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> f.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // a device with a barcode scanner app (answered with `result`), as the scanning forms need one
        addScanner();
        launch(null);
        print();
        String file = System.getProperty("actions");
        Reader in = file == null || file.isEmpty() ? new InputStreamReader(System.in) : new FileReader(file);
        BufferedReader reader = new BufferedReader(in);
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                act(line.trim().split(" ", 3));
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            // a frame, as a device draws one (native-form images load when first drawn), and a second of the device's time
            if (top() != null) draw(top().getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
            print();
        }
    }

    private void act(String[] a) throws Exception {
        Activity top = top();
        switch (a[0]) {
            case "type":
                // "-": the showing dialog's first text field (one of no id or hint), "-2" its second, and so on
                ((TextView) (a[1].matches("-\\d*") ? fields(dialog()).get(a[1].length() > 1 ? Integer.parseInt(a[1].substring(1)) - 1 : 0) : find(a[1]))).setText(a.length > 2 ? a[2] : "");
                break;
            case "tap":
                String key = a.length > 2 ? a[1] + " " + a[2] : a[1];
                if (key.matches("\\d+,\\d+")) {
                    // a finger at that point of the screen (X,Y in pixels, as the png shows it)
                    touch(top.getWindow().getDecorView(), Float.parseFloat(key.split(",")[0]), Float.parseFloat(key.split(",")[1]));
                    break;
                }
                if (key.matches(".+ \\*\\d+")) {
                    // quick taps in a row (a logo's gesture): the same tap N times, with no settling between
                    for (int i = Integer.parseInt(key.substring(key.lastIndexOf('*') + 1)); i > 0; i--) act(new String[] {"tap", key.substring(0, key.lastIndexOf(' '))});
                    break;
                }
                Matcher at = AT.matcher(key);
                View v = find(at.matches() ? at.group(1) : key);
                if (at.matches()) {
                    finger(v, Float.parseFloat(at.group(2)), Float.parseFloat(at.group(3)), 50);
                    break;
                }
                // a label no tap reaches: the field it names (the clickable view beside it, e.g. an image field's) takes the tap
                if (!tappable(v) && v.getParent() instanceof View && clickable((View) v.getParent()) != null) v = clickable((View) v.getParent());
                // the nearest clicking ancestor takes the tap; a row of a list gets a touch at its middle, as a finger would
                while (!v.performClick() && v.getParent() instanceof View) {
                    if (v.getParent() instanceof AdapterView) {
                        touch((View) v.getParent(), v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f);
                        break;
                    }
                    v = (View) v.getParent();
                }
                // the screen's frames are drawn while it changes, as a device draws them: its animations run (a tab's page scrolls in)
                View screen = top().getWindow().getDecorView();
                for (int frame = 0; frame < 100 && (frame == 0 || screen.isDirty()); frame++) {
                    draw(screen);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                }
                break;
            case "menu":
                Menu menu = shadowOf(top).getOptionsMenu();
                if (menu == null || menu.size() == 0) {
                    // an activity whose menu Robolectric holds none of (a plain ListActivity, no super call): built as the device builds it
                    menu = new MenuBuilder(top);
                    top.onCreateOptionsMenu(menu);
                    top.onPrepareOptionsMenu(menu);
                }
                String title = a.length > 2 ? a[1] + " " + a[2] : a[1];
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                        // as a tap does: the item itself (its click listener, its menu's callback), else the activity and its fragments
                        if (!(Boolean) item.getClass().getMethod("invoke").invoke(item)) top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                        return;
                    }
                }
                throw new IllegalArgumentException("no menu item " + title);
            case "long":
                // a finger held on the view (a list row: on its list, at the row) past the long-press timeout
                String name = a.length > 2 ? a[1] + " " + a[2] : a[1];
                Matcher point = AT.matcher(name);
                View held = find(point.matches() ? point.group(1) : name);
                if (point.matches()) {
                    finger(held, Float.parseFloat(point.group(2)), Float.parseFloat(point.group(3)), ViewConfiguration.getLongPressTimeout() + 100);
                    break;
                }
                for (View row = held; row.getParent() instanceof View; row = (View) row.getParent()) {
                    if (row.getParent() instanceof AdapterView) held = row;
                }
                View target = held.getParent() instanceof AdapterView ? (View) held.getParent() : held;
                float hx = (target == held ? 0 : held.getLeft()) + held.getWidth() / 2f, hy = (target == held ? 0 : held.getTop()) + held.getHeight() / 2f;
                finger(target, hx / target.getWidth(), hy / target.getHeight(), ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
                break;
            case "back":
                Dialog d = dialog();
                if (d != null && d.isShowing()) d.onBackPressed(); else top.onBackPressed();
                break;
            case "scroll":
                // a finger's fling to the end (up: the start) of the list that shows the view, else a scroll that brings the view on screen
                boolean up = a[1].equals("up") && a.length > 2;
                View item = find(up ? a[2] : a.length > 2 ? a[1] + " " + a[2] : a[1]), shown = item;
                while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
                if (item.getParent() instanceof AdapterView) ((AdapterView<?>) item.getParent()).setSelection(up ? 0 : ((AdapterView<?>) item.getParent()).getCount() - 1);
                else shown.requestRectangleOnScreen(new Rect(0, 0, shown.getWidth(), shown.getHeight()), true);
                break;
            case "result":
                Intent request = shadowOf(top).getNextStartedActivityForResult().intent;
                Intent data = new Intent();
                if (a.length > 2) {
                    if (a[2].contains(":")) data.setData(Uri.parse(a[2]));
                    data.putExtra("SCAN_RESULT", a[2]);
                }
                shadowOf(top).receiveResult(request, Integer.parseInt(a[1]), data);
                break;
            case "location":
                // a fix as a device gives it: the location permission granted (answering a pending request), then the providers report
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
                if (asked != null) top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                settle();
                LocationManager locations = (LocationManager) top.getSystemService(Context.LOCATION_SERVICE);
                for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                    Location fix = new Location(provider);
                    fix.setLatitude(Double.parseDouble(a[1]));
                    fix.setLongitude(Double.parseDouble(a[2]));
                    fix.setAccuracy(5);
                    fix.setTime(System.currentTimeMillis());
                    shadowOf(locations).simulateLocation(fix);
                }
                break;
            case "start":
                // an intent from another app: the activity by class name, with NAME=NUMBER extras
                Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), a[1]);
                for (String extra : a.length > 2 ? a[2].split(" ") : new String[0]) intent.putExtra(extra.split("=")[0], Integer.parseInt(extra.split("=")[1]));
                launch(null, Class.forName(a[1]).asSubclass(Activity.class), intent);
                break;
            case "push":
                // a message as Firebase delivers it: a MESSAGING_EVENT intent (its data the title and text) to the app's service that takes it
                Intent push = new Intent(FirebaseMessagingService.MESSAGING_EVENT).setPackage(top.getPackageName())
                        .putExtra("from", "start").putExtra("title", a[1]).putExtra("text", a.length > 2 ? a[2] : null);
                String service = top.getPackageManager().resolveService(push, 0).serviceInfo.name;
                Robolectric.buildService(Class.forName(service).asSubclass(Service.class), push).create().startCommand(0, 1);
                for (Notification n : shadowOf((NotificationManager) top.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
                    System.out.println("  (notification) " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                break;
            case "notification":
                // a tap on the latest posted notification: its content intent
                List<Notification> posted = shadowOf((NotificationManager) top.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                posted.get(posted.size() - 1).contentIntent.send();
                break;
            case "show":
                break;
            case "png":
                Bitmap bitmap = draw(top.getWindow().getDecorView());
                try (FileOutputStream out = new FileOutputStream(a[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown action " + a[0]);
        }
    }

    /** "ID X,Y": a point of the view, as fractions of its width and height. */
    private static final Pattern AT = Pattern.compile("(.+) ([0-9.]+),([0-9.]+)");

    private void print() {
        Activity top = top();
        System.out.println("[" + (top == null ? "no activity" : top.getClass().getSimpleName()) + "]");
        Dialog d = dialog();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("  (popup)");
            text(popup.getContentView(), "  ");
        } else if (d != null && d.isShowing()) {
            System.out.println("  (dialog)");
            text(d.getWindow().getDecorView(), "  ");
        } else if (top != null) {
            text(top.getWindow().getDecorView(), "  ");
        }
    }

    private static void text(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "(" + t.getHint() + ")";
            String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
            if (!s.isEmpty()) System.out.println(indent + s.replace("\n", " ") + (id.isEmpty() ? "" : "  #" + id));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    /** A view by resource id name or by its text or hint, in the showing popup (a spinner's list) or dialog first. */
    private View find(String key) {
        Dialog d = dialog();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View root = popup != null && popup.isShowing() ? popup.getContentView().getRootView()
                : d != null && d.isShowing() ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
        int id = root.getResources().getIdentifier(key, "id", RuntimeEnvironment.getApplication().getPackageName());
        View v = id != 0 ? root.findViewById(id) : null;
        // a row of the showing dialog's list below its fold is scrolled into view first, as a finger would
        ListView list = d instanceof AlertDialog && d.isShowing() ? ((AlertDialog) d).getListView() : null;
        for (int i = 0; v == null && list != null && i < list.getCount(); i++) {
            if (key.equalsIgnoreCase(String.valueOf(list.getItemAtPosition(i)))) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // a text that a tap reaches (a button, not a dialog's title of the same words) first
        for (int pass = 0; v == null && pass < 3; pass++) {
            v = byText(root, key, pass);
            if (v == null && root != top().getWindow().getDecorView()) v = byText(top().getWindow().getDecorView(), key, pass);
        }
        if (v == null) throw new IllegalArgumentException("no view " + key);
        return v;
    }

    private static boolean tappable(View v) {
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // a list's row that its adapter disables (a settings category) takes no tap
            ListView list = v.getParent() instanceof ListView ? (ListView) v.getParent() : null;
            if (list != null && !list.getAdapter().isEnabled(list.getPositionForView(v))) return false;
            if (v.isClickable() || v.getParent() instanceof AdapterView) return true;
        }
        return false;
    }

    /** The first visible clickable view of the tree, or null. */
    private static View clickable(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.isClickable()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** pass 0: an enabled view a tap reaches that is on screen (not on a pager's page aside), 1: an enabled one a tap reaches, 2: any. */
    private static View byText(View v, String key, int pass) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && (key.equalsIgnoreCase(((TextView) v).getText().toString().trim())
                || key.equalsIgnoreCase(String.valueOf(((TextView) v).getHint()))) && (pass == 2 || v.isEnabled() && tappable(v) && (pass == 1 || v.getGlobalVisibleRect(new Rect())))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), key, pass);
                if (found != null) return found;
            }
        }
        return null;
    }
}
