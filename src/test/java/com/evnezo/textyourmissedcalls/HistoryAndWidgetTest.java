/*
 * Checks the call history screen and the home-screen widget on a Robolectric device whose contacts
 * come from the providers that Phone registers. Before each test, setUp registers Bob as a contact
 * and writes one finished call entry for Alice into the app database. That gives the history list
 * and the widget a known older row. The history test adds a pending text from Bob through the send
 * service, then checks the order of rows, calling, deleting and the back button. The migration
 * test rebuilds a version-one database by hand before opening history. The widget test drives the
 * provider's buttons by broadcast and then runs its configure activity.
 */
package com.evnezo.textyourmissedcalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndWidgetTest {
	SharedPreferences prefs;

	@Before
	public void setUp() {
		// The providers must be registered before addContact, whose inserts go to the contacts
		// authority.
		Phone.install();
		Phone.addContact(2, "Bob", "5552222");
		prefs = Phone.prefs();
		// The database is opened for the one insert and closed again, so each test's screens open
		// it afresh.
		DBClass info = new DBClass(Phone.app()).openDatabase();
		// Later assertions show this row as "Missed Call - Message sent.  9:05:00 on 12/16" with
		// "Back soon" as its message, Alice as the widget's last caller, and tel:5551111 as the
		// number dialled.
		info.createCallEntry(new Type_MissedCalls("9:05:00", "12/16", "5551111", "Alice", 0, "Back soon", "Message sent.", "call", "12/16", "9:08:00"));
		info.closeDatabase();
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * A widget button's click comes back to the provider as an explicit broadcast with the button's
	 * action. The host sends it: Robolectric's PendingIntents keep the one Intent object the provider
	 * re-aims for each button, where a phone keeps a copy per button.
	 */
	static void click(String action) {
		Phone.app().sendBroadcast(new Intent(Phone.app(), MyWidgetProvider.class).setAction(action));
		// Idling the main looper lets the provider's receive and any posted update finish before
		// the test reads prefs or views.
		Phone.idle();
	}

	@Test
	public void historyListsRepliesNewestFirstAndCallsOrDeletesThem() {
		// These prefs describe Bob's missed text with replies turned on; running the listener's
		// work then leaves exactly one notification.
		prefs.edit().putBoolean("replyEnabled", true).putString("callerPhoneNumber", "5552222").putString("callerName", "Bob")
				.putString("isItCallOrText", "text").commit();
		WakefulIntentService.scheduleAlarms(new SendSMSListener(), Phone.app(), true);
		NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());

		// Opening history clears that notification, which the next assertion checks.
		History history = Robolectric.buildActivity(History.class).setup().get();
		assertEquals(0, shadowOf(nm).size());
		ListView list = history.getListView();
		// Bob's entry is written after setUp's Alice entry, so finding it at position 0 shows the
		// list puts newest first.
		View newest = ScreensTest.row(list, 0);
		assertEquals("Bob", text(newest, R.id.listitem_name));
		// Only the prefix is checked; the rest of the text is left unchecked.
		assertTrue(text(newest, R.id.listitem_time).startsWith("Missed Text - Pending  "));
		View older = ScreensTest.row(list, 1);
		// There are two spaces between the status and the time.
		assertEquals("Missed Call - Message sent.  9:05:00 on 12/16", text(older, R.id.listitem_time));
		assertEquals("Back soon", text(older, R.id.listitem_message));

		// The call button dials the row's stored number as a tel: URI with ACTION_CALL.
		older.findViewById(R.id.listitem_call).performClick();
		Intent call = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551111", call.getDataString());
		// Deleting Bob's row leaves only Alice's, so the adapter count drops from 2 to 1.
		newest.findViewById(R.id.listitem_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Alice", text(ScreensTest.row(list, 0), R.id.listitem_name));

		// Back starts HomeActivity and also finishes history.
		history.findViewById(R.id.ivBack).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(history.isFinishing());
	}

	@Test
	public void historyKeepsTheCallsOfAVersionOneDatabase() {
		// setUp has already created the database at the current version, so it is deleted first to
		// let the open below start from an empty file.
		Phone.app().deleteDatabase("TextYourMissedCallsDB");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(Phone.app().getDatabasePath("TextYourMissedCallsDB"), null);
		old.execSQL("CREATE TABLE messageTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_text TEXT)");
		// The version-one call table has only these text columns; the inserted row leaves the
		// number and name null.
		old.execSQL("CREATE TABLE callTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, call_time VARCHAR(20), call_date VARCHAR(20), "
				+ "call_phonenumber VARCHAR(30), call_name VARCHAR(40), call_status VARCHAR(40), message_text TEXT)");
		ContentValues call = new ContentValues();
		call.put("call_time", "8:00:00");
		call.put("call_date", "12/15");
		call.put("call_status", "Message sent.");
		old.insert("callTable", null, call);
		// Version 1 makes the app's helper upgrade on its next open, and the assertion shows the
		// old row still lists as a missed call after that upgrade.
		old.setVersion(1);
		old.close();
		ListView list = Robolectric.buildActivity(History.class).setup().get().getListView();
		assertEquals("Missed Call - Message sent.  8:00:00 on 12/15", text(ScreensTest.row(list, 0), R.id.listitem_time));
	}

	@Test
	@Config(shadows = Phone.PartialWidgetUpdates.class)
	public void widgetShowsTheLightAndLastCallerAndItsButtonsAct() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Phone.app()));
		// A home screen replaces a widget's views on a full update.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		// createWidget runs the provider's update. With replyEnabled never written, the light
		// starts green.
		int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		View widget = widgets.getViewFor(id);
		assertEquals("Alice", text(widget, R.id.tvcallername));
		ImageView light = widget.findViewById(R.id.ivLight);
		assertEquals(R.drawable.greenlightwidget, shadowOf(light.getDrawable()).getCreatedFromResId());

		// The first click stores replyEnabled false and turns the light red. The name still shows
		// Alice, so the partial update leaves the other views as they were.
		click("ACTION_CLICK");
		assertFalse(prefs.getBoolean("replyEnabled", true));
		light = widgets.getViewFor(id).findViewById(R.id.ivLight);
		assertEquals(R.drawable.redlightwidget, shadowOf(light.getDrawable()).getCreatedFromResId());
		assertEquals("Alice", text(widgets.getViewFor(id), R.id.tvcallername));

		// The call, home and history buttons each start one activity, and each is read back in the
		// order it was clicked.
		click("ACTION_CALL");
		Intent call = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551111", call.getDataString());
		click("ACTION_HOME");
		assertEquals(HomeActivity.class.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
		click("ACTION_HISTORY");
		assertEquals(History.class.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());

		// The provider's appwidget meta-data XML is read from its manifest entry.
		ActivityInfo provider = Phone.app().getPackageManager().getReceiverInfo(new ComponentName(Phone.app(), MyWidgetProvider.class),
				PackageManager.GET_META_DATA);
		XmlResourceParser info = provider.loadXmlMetaData(Phone.app().getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		// This skips to the root element, whose android:configure attribute names the activity a
		// host opens when the widget is added.
		while (info.next() != XmlPullParser.START_TAG) {
		}
		String configureClass = info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
		assertEquals(WidgetSetUp.class.getName(), configureClass);
		// A host launches the configure activity this way, with the widget id as an extra;
		// resolveActivity shows it is declared to accept this intent.
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(Phone.app(), configureClass)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		assertEquals(configureClass, Phone.app().getPackageManager().resolveActivity(configure, 0).activityInfo.name);
		WidgetSetUp setUp = Robolectric.buildActivity(WidgetSetUp.class, configure).setup().get();
		((EditText) setUp.findViewById(R.id.etwidgetconfig)).setText("Driving");
		// A host keeps the widget only when the result is RESULT_OK and carries the same widget
		// id.
		setUp.findViewById(R.id.bwidgetconfig).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(setUp).getResultCode());
		assertEquals(id, shadowOf(setUp).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals("Driving", text(widgets.getViewFor(id), R.id.tvconfiginput));
		// After configuration the widget shows the entered text and no longer has a light view.
		assertNull(widgets.getViewFor(id).findViewById(R.id.ivLight));
	}
}
