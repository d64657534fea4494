package com.evnezo.textyourmissedcalls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TabHost;

import device.PhoneDataProvider;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part, shared by the start and the tests: the phone's data providers, the owner's
 * rows, waiting for background work, and shadows that let TabActivity run its real code.
 */
public final class Phone {
	private Phone() {
	}

	/** The signature the app adds to a reply until the user changes it. */
	public static final String SIGNATURE = "-Via TextYourMissedCalls";

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app's preferences file. */
	public static SharedPreferences prefs() {
		return app().getSharedPreferences(HomeActivity.prefsName, 0);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view drawn into a bitmap of its size. */
	public static Bitmap picture(View view) {
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		return picture;
	}

	/** The drawable resource the ImageView with this id shows. */
	public static int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Registers the device stand-in under the contacts, call log and calendar authorities. */
	public static void install() {
		for (String authority : PhoneDataProvider.AUTHORITIES) {
			Robolectric.setupContentProvider(PhoneDataProvider.class, authority);
		}
	}

	public static void addContact(long id, String name, String number) {
		ContentValues contact = new ContentValues();
		contact.put("_id", id);
		contact.put("display_name", name);
		app().getContentResolver().insert(Uri.parse("content://com.android.contacts/contacts"), contact);
		ContentValues phone = new ContentValues();
		phone.put("contact_id", id);
		phone.put("data1", number);
		phone.put("data2", "2");
		app().getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), phone);
	}

	public static void addCall(String number, long date) {
		ContentValues call = new ContentValues();
		call.put("number", number);
		call.put("date", date);
		app().getContentResolver().insert(Uri.parse("content://call_log/calls"), call);
	}

	public static void addCalendar(long id, String name) {
		ContentValues calendar = new ContentValues();
		calendar.put("_id", id);
		calendar.put("account_name", "owner@example.com");
		calendar.put("calendar_displayName", name);
		calendar.put("ownerAccount", "owner@example.com");
		app().getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), calendar);
	}

	public static void addEvent(long calendarId, String title, long start, long end, String location) {
		ContentValues event = new ContentValues();
		event.put("calendar_id", calendarId);
		event.put("title", title);
		event.put("description", "");
		event.put("dtstart", start);
		event.put("dtend", end);
		event.put("eventLocation", location);
		app().getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), event);
	}

	/** Runs the main looper until the condition holds, giving background threads time to finish. */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Builds the activity that app code last started, as the system would. */
	public static <T extends Activity> T startNext(Class<T> expected) {
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static final ProxySelector DIRECT = ProxySelector.getDefault();

	/** Refuses, as a phone does, a connection opened on the main thread; false goes back to allowing it. */
	public static void refuseNetworkOnMainThread(boolean refuse) {
		ProxySelector.setDefault(!refuse ? DIRECT : new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					throw new NetworkOnMainThreadException();
				}
				return DIRECT.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	/** A home screen applies a widget's partial update to the views it shows. */
	@Implements(AppWidgetManager.class)
	public static class PartialWidgetUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
			views.reapply(app(), getViewFor(appWidgetId));
		}
	}

	/** The shadows to list in @Config for screens hosted by MyAppTabActivity. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	/** Builds each tab's activity the way the system would, once per tab id. */
	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private final Map<String, Activity> started = new HashMap<>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity activity = started.get(id);
			if (activity == null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
				started.put(id, activity);
			}
			current = activity;
			return activity.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}
	}
}
