package com.eldato.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.RestrictionsManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.core.Application2;

import com.eldato.android.v2.activity.SplashActivityV2;

import dialogserver.DialogServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app from its launcher against the dialog-server stand-in and follows the activities it starts, as a device would. */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestBase {
	protected DialogServer server;
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

	@Before
	public void startServer() throws Exception {
		server = DialogServer.start(0);
		// a fresh process: no preferences singleton on the previous test's application, no session begun
		set(AppPreferences.class, "instance", null);
		set(com.eldato.android.activity.ActivityController.class, "sessionStarted", false);
		Application2.reset();
		// a device answers an empty bundle when no restrictions are managed; Robolectric's answers null
		shadowOf((RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE))
				.setApplicationRestrictions(new Bundle());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("hostPathPref", server.url()).putString("directionsURLPref", server.url() + "/maps/api/").commit();
	}

	private static void set(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@After
	public void stopServer() {
		server.stop();
		Application2.reset();
	}

	/** Launches SplashActivityV2 with the tenant id already set (null: first run) and returns the screen it leads to. */
	protected Activity launch(String tenantId) throws InterruptedException {
		return launch(tenantId, SplashActivityV2.class, null);
	}

	/** Launches an activity as the launcher (intent null) or another app (by that intent) starts it; returns the screen it leads to. */
	protected Activity launch(String tenantId, Class<? extends Activity> cls, Intent intent) throws InterruptedException {
		if (tenantId != null) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("tenantIdPref", tenantId).commit();
		}
		if (intent != null && !RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.exported) {
			throw new SecurityException("not exported: " + cls.getName());
		}
		stack.push(Robolectric.buildActivity(cls, intent).setup());
		return settle();
	}

	/** Runs the main looper while background work goes on, follows started and finished activities; returns the top one. */
	protected Activity settle() throws InterruptedException {
		for (int quiet = 0; quiet < 20; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Activity top = top();
			Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
			if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					if (top != null && top.isFinishing()) stack.pop().pause().stop().destroy();
					else if (top != null) stack.peek().pause().stop();
					stack.push(Robolectric.buildActivity(cls, next).setup());
				} catch (ClassNotFoundException e) {
					throw new AssertionError("no activity " + next.getComponent());
				}
				quiet = 0;
			} else if (top != null && top.isFinishing()) {
				stack.pop().pause().stop().destroy();
				if (!stack.isEmpty()) stack.peek().restart().resume(); // restart() starts it too
				quiet = 0;
			} else {
				quiet++;
				Thread.sleep(50);
			}
		}
		return top();
	}

	protected Activity top() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** Types the credentials on the logon screen and taps its logon button; returns the screen that follows. */
	protected Activity logon(Activity logonScreen, String user, String password) throws InterruptedException {
		((EditText) logonScreen.findViewById(com.eldato.android.resources.ResourceIds.cUserId)).setText(user);
		((EditText) logonScreen.findViewById(com.eldato.android.resources.ResourceIds.cPassword)).setText(password);
		logonScreen.findViewById(com.eldato.android.resources.ResourceIds.cLogonButton).performClick();
		return settle();
	}

	/** The alert dialog shown last of those still showing, or null. */
	protected static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
		}
		return null;
	}

	/** Closes the list tip that a form shows when it opens, if it shows. */
	protected static void closeTip() {
		Dialog tip = ShadowDialog.getLatestDialog();
		if (tip != null && tip.isShowing()) tip.dismiss();
	}

	/** Taps a button of the showing alert dialog; returns the screen that follows. */
	protected Activity tap(int whichButton) throws InterruptedException {
		dialog().getButton(whichButton).performClick();
		return settle();
	}

	/** A barcode scanner app on the device, as the scanning forms need one. */
	protected static void addScanner() {
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
	}

	/** The first visible text view showing that text (trimmed) in the tree, or null. */
	protected static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The nearest clicking ancestor of the view takes the click. */
	protected static void click(View v) {
		while (!v.performClick()) v = (View) v.getParent();
	}

	/** A finger's tap at (x, y) of the view (pixels), once the screen is drawn at rest (a page scrolled in); a second later. */
	protected static void touch(View v, float x, float y) {
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			draw(v.getRootView()); // a scroll moves on as the screen is drawn
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A finger put on the view at that point (fractions of its size), held for hold ms; a second later. */
	protected static void finger(View v, float fx, float fy, long hold) {
		float x = v.getWidth() * fx, y = v.getHeight() * fy;
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The colour at the middle of the view, as drawn. */
	protected static int centre(View view) {
		return draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	/** The view drawn as a frame of the screen. */
	protected static Bitmap draw(View root) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The visible, non-empty texts of the tree (trimmed), in order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString().trim());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** The dialog's text fields, in order. */
	protected static List<EditText> fields(AlertDialog dialog) {
		List<EditText> found = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), found);
		return found;
	}

	/** The dialog's visible text, joined by new lines. */
	protected static String text(AlertDialog dialog) {
		StringBuilder sb = new StringBuilder();
		text(dialog.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, List<EditText> found) {
		if (v instanceof EditText && v.getVisibility() == View.VISIBLE) found.add((EditText) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), found);
	}

	private static void text(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), sb);
	}
}
