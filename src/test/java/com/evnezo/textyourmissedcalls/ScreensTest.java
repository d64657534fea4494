/*
 * Drives the app's main screens through their real views and dialogs: the dashboard, the local
 * message list, settings, the tab screen and the custom contact list. The test reads back the
 * prefs they write and the activities they start. setUp registers Alice with a phone number and
 * Nobody with no phone row, and the results show that only contacts with a number reach the
 * pickers. The class-level Config puts in Phone's tab shadows, so MyAppTabActivity runs TabHost's
 * own code and builds each tab's activity once per tab id. The static helpers build list rows,
 * read the latest dialog, and answer it.
 */
package com.evnezo.textyourmissedcalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Phone.RealTabHost.class, Phone.RealTabSpec.class, Phone.RealTabActivity.class, Phone.TabActivities.class })
public class ScreensTest {
	// This is the first of the three messages the local list starts with. A reply adds
	// Phone.SIGNATURE after it until the signature is changed or turned off.
	static final String FIRST = "I am currently away from my phone. I will call you back when I see your missed call.";
	SharedPreferences prefs;

	@Before
	public void setUp() {
		Phone.install();
		Phone.addContact(1, "Alice", "5551111");
		// Nobody has a contact row but no phone row, so neither the settings spinner nor the
		// add-contact list shows Nobody.
		ContentValues noPhone = new ContentValues();
		noPhone.put("_id", 2);
		noPhone.put("display_name", "Nobody");
		Phone.app().getContentResolver().insert(Uri.parse("content://com.android.contacts/contacts"), noPhone);
		prefs = Phone.prefs();
	}


	static View row(ListView list, int position) {
		// The row view is built fresh from the adapter with no view to reuse, so it reflects the
		// adapter's current data after each change.
		return list.getAdapter().getView(position, null, list);
	}

	static int background(View row, int layoutId) {
		// The view's background must be a plain ColorDrawable, or the cast fails.
		return ((ColorDrawable) row.findViewById(layoutId).getBackground()).getColor();
	}

	static AlertDialog dialog() {
		// When a button opens a new dialog, this returns the new one.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Types the text into the open dialog's message box and presses the given button. */
	static void answer(String text, int button) {
		((EditText) dialog().findViewById(R.id.etMessage)).setText(text);
		// After the press, idling lets any work the dialog posts finish before the test checks the
		// result.
		dialog().getButton(button).performClick();
		Phone.idle();
	}

	static String started() {
		Intent next = shadowOf(Phone.app()).getNextStartedActivity();
		// Explicit intents are identified by class name and implicit ones by action. If nothing
		// was started, next is null and this throws.
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
	}

	@Test
	public void dashboardTilesOpenScreensAndLightsPickOneReplyMode() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Each tile id is paired with the activity it must start. Every click takes one started
		// intent off the queue, so a tile that starts nothing makes started() throw.
		Object[][] tiles = { { R.id.ivFacebook, FacebookWindowActivity.class }, { R.id.ivTwitter, TextTweet.class },
				{ R.id.ivLocal, TextYourMissedCallsActivity.class }, { R.id.ivGoogleMaps, GoogleMapsActivity.class },
				{ R.id.ivCalendar, CalendarActivity.class }, { R.id.ivCallLog, History.class },
				{ R.id.ivSettings, SettingsActivity.class } };
		for (Object[] tile : tiles) {
			home.findViewById((Integer) tile[0]).performClick();
			assertEquals(((Class<?>) tile[1]).getName(), started());
		}

		// Facebook is on before the local light is tapped, to show that turning local on turns
		// Facebook off.
		prefs.edit().putBoolean("facebookEnabled", true).commit();
		home.findViewById(R.id.ivLightLocal).performClick();
		// The toast quotes the reply that will be sent: the first message plus the default
		// signature.
		assertEquals("Will send the following reply: " + FIRST + Phone.SIGNATURE, ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("localEnabled", false) && prefs.getBoolean("replyEnabled", false));
		assertFalse(prefs.getBoolean("facebookEnabled", true));
		assertEquals(R.drawable.greenlight, Phone.image(home, R.id.ivLightLocal));
		assertEquals(R.drawable.redlight, Phone.image(home, R.id.ivLightFacebook));

		// A second tap turns off both local and replies.
		home.findViewById(R.id.ivLightLocal).performClick();
		assertFalse(prefs.getBoolean("localEnabled", true) || prefs.getBoolean("replyEnabled", true));
		assertEquals(R.drawable.redlight, Phone.image(home, R.id.ivLightLocal));
	}

	@Test
	public void localMessagesAreAddedSelectedEditedTimedAndDeleted() {
		TextYourMissedCallsActivity local = Robolectric.buildActivity(TextYourMissedCallsActivity.class).setup().get();
		ListView list = local.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(FIRST, ((TextView) row(list, 0).findViewById(R.id.listitem_message)).getText().toString());

		// Both the add button and its label open the add dialog. A blank entry gives a toast and
		// is not added, so the count stays 4.
		local.findViewById(R.id.bAddMessage).performClick();
		answer("Back at five", AlertDialog.BUTTON_POSITIVE);
		assertEquals(4, list.getAdapter().getCount());
		local.findViewById(R.id.tvAddMessage).performClick();
		answer("", AlertDialog.BUTTON_POSITIVE);
		assertEquals(local.getString(R.string.blankentry), ShadowToast.getTextOfLatestToast());
		assertEquals(4, list.getAdapter().getCount());

		// Selecting row 1 stores 2, which is the position plus one; the default of 1 keeps a
		// missing value from passing.
		row(list, 1).performClick();
		assertEquals(2, prefs.getInt("selectedMessage", 1));
		int lightBlue = local.getResources().getColor(R.color.LightBlue);
		assertEquals(lightBlue, background(row(list, 1), R.id.listitem_view));
		assertEquals(local.getResources().getColor(R.color.LightYellow), background(row(list, 0), R.id.listitem_view));
		// Clicking the row that is already selected opens the edit dialog instead of selecting it
		// again.
		row(list, 1).performClick();
		assertEquals(local.getString(R.string.editmessage), shadowOf(dialog()).getTitle().toString());
		answer("Out running", AlertDialog.BUTTON_POSITIVE);
		assertEquals("Out running", ((Type_SavedMessage) list.getAdapter().getItem(1)).message);

		// Deleting the last row brings the count back to three.
		row(list, 3).findViewById(R.id.listitem_delete).performClick();
		assertEquals(3, list.getAdapter().getCount());

		// Choosing select-by-time stores localSelectedNotTime as false. Row 1's clock then opens a
		// dialog with a start picker and an end picker.
		local.findViewById(R.id.ivSelectByTime).performClick();
		assertFalse(prefs.getBoolean("localSelectedNotTime", true));
		row(list, 1).findViewById(R.id.listitem_clock).performClick();
		((TimePicker) dialog().findViewById(R.id.timePicker1)).setCurrentHour(9);
		((TimePicker) dialog().findViewById(R.id.timePicker1)).setCurrentMinute(0);
		((TimePicker) dialog().findViewById(R.id.timePicker2)).setCurrentHour(17);
		((TimePicker) dialog().findViewById(R.id.timePicker2)).setCurrentMinute(30);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		// The 24-hour picks 9:00 and 17:30 are shown in 12-hour form.
		assertEquals("9:00 AM to 5:30 PM", ((TextView) row(list, 1).findViewById(R.id.listitem_times)).getText().toString());
	}

	/** Settings from the dashboard's tile, with Bob's photo on the phone; drawn with native graphics. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void settingsAreStoredAndPreviewed() {
		// Bob gets a photo, so his spinner entry is the one whose icon differs from the default.
		Phone.addContact(3, "Bob", "5553333");
		Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues row = new ContentValues();
		row.put("contact_id", 3);
		row.put("mimetype", "vnd.android.cursor.item/photo");
		row.put("data15", png.toByteArray());
		// An 8x6 solid red PNG is stored as contact 3's photo row, with the photo mimetype and the
		// image bytes in data15.
		Phone.app().getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), row);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.ivSettings).performClick();
		Intent tile = shadowOf(Phone.app()).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, tile).setup().get();
		Spinner people = settings.findViewById(R.id.sWhichPeople);
		// The spinner fills on a background thread. It reaches 5 entries: three fixed choices plus
		// Alice and Bob.
		Phone.waitFor(() -> people.getAdapter().getCount() == 5);
		View screen = settings.getWindow().getDecorView();
		// This runs the window's drawing code under native graphics; the bitmap itself is not
		// checked.
		Phone.picture(screen);
		TextView preview = settings.findViewById(R.id.tvCurrentMessage);
		// With nothing changed, the preview shows the first message with the default signature.
		assertEquals(FIRST + Phone.SIGNATURE, preview.getText().toString());

		// These clicks turn replies off, turn answered-call replies on and hide the signature. The
		// preview then drops the signature.
		settings.findViewById(R.id.cbEnable).performClick();
		settings.findViewById(R.id.cbSendToAnsweredCalls).performClick();
		settings.findViewById(R.id.cbShowSignature).performClick();
		assertFalse(prefs.getBoolean("replyEnabled", true) || prefs.getBoolean("cbSignature", true));
		assertTrue(prefs.getBoolean("sendToAnswered", false));
		assertEquals(FIRST, preview.getText().toString());
		// With the signature shown again, the trailing newlines of the new signature are gone from
		// the preview while its leading space stays.
		settings.findViewById(R.id.cbShowSignature).performClick();
		settings.findViewById(R.id.ivEditSignature).performClick();
		answer(" -Sam\n\n\n", AlertDialog.BUTTON_POSITIVE);
		assertEquals(FIRST + " -Sam", preview.getText().toString());
		settings.findViewById(R.id.ivEditAnsweredCallMessage).performClick();
		answer("In a meeting", AlertDialog.BUTTON_POSITIVE);
		assertEquals("In a meeting", prefs.getString("sendToAnsweredMessage", ""));

		((Spinner) settings.findViewById(R.id.sCallsOrTexts)).setSelection(2);
		((Spinner) settings.findViewById(R.id.sDelay)).setSelection(4);
		Phone.idle();
		// Both spinner positions are stored exactly as selected.
		assertEquals(2, prefs.getInt("callsOrTexts", 0));
		assertEquals(4, prefs.getInt("lpDelay", 0));

		String[] names = { "All Callers", "Only my Contacts", "Only Selected Callers", "Alice", "Bob" };
		for (int i = 0; i < names.length; i++) {
			View entry = people.getAdapter().getDropDownView(i, null, people);
			assertEquals(names[i], ((TextView) entry.findViewById(R.id.tvCustomSpinnerLabel)).getText().toString());
			ImageView icon = entry.findViewById(R.id.iCustomerSpinnerImage);
			// Only the first four entries are checked for the default icon; Bob's photo is checked
			// after he is selected.
			if (i < 4) {
				assertEquals(R.drawable.icon_default, shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
		}
		// Picking Bob stores 3, his contact id, and his icon is the decoded 8-pixel-wide red
		// photo. Picking Alice stores her id, 1.
		people.setSelection(4);
		Phone.idle();
		Phone.picture(screen);
		Bitmap shown = ((BitmapDrawable) ((ImageView) people.getSelectedView().findViewById(R.id.iCustomerSpinnerImage)).getDrawable()).getBitmap();
		assertEquals(8, shown.getWidth());
		assertEquals(Color.RED, shown.getPixel(4, 3));
		assertEquals(3, prefs.getInt("whichContacts", 0));
		people.setSelection(3);
		Phone.idle();
		assertEquals(1, prefs.getInt("whichContacts", 0));
		// "Only Selected Callers" stores -3 and opens the Custom List dialog.
		people.setSelection(2);
		Phone.idle();
		assertEquals(-3, prefs.getInt("whichContacts", 0));
		assertEquals("Custom List", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void tabScreenOpensTabsStoresChoicesAndOffersOptions() {
		// The isHistory extra opens the tab screen on its history tab, one of four tabs.
		Intent history = new Intent(Phone.app(), MyAppTabActivity.class).putExtra("isHistory", true);
		MyAppTabActivity tabs = Robolectric.buildActivity(MyAppTabActivity.class, history).setup().get();
		TabHost host = tabs.getTabHost();
		assertEquals(4, host.getTabWidget().getChildCount());
		assertEquals("history", host.getCurrentTabTag());
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof History);
		host.setCurrentTab(0);
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof TextYourMissedCallsActivity);
		Intent twitter = new Intent(Phone.app(), MyAppTabActivity.class).putExtra("isTwitter", true).putExtra("tabIndex", 1);
		// With isTwitter and tabIndex 1, the current tab's tag is "songs".
		assertEquals("songs", Robolectric.buildActivity(MyAppTabActivity.class, twitter).setup().get().getTabHost().getCurrentTabTag());

		((CheckBox) tabs.findViewById(R.id.cbEnable)).performClick();
		assertFalse(prefs.getBoolean("replyEnabled", true));
		((Spinner) tabs.findViewById(R.id.sCallsOrTexts)).setSelection(1);
		Phone.idle();
		assertEquals(1, prefs.getInt("callsOrTexts", 0));

		// The Options dialog's positive button starts an intent that resolves to SettingsActivity,
		// and its neutral button opens the Custom List dialog.
		tabs.findViewById(R.id.menu_button).performClick();
		assertEquals("Options", shadowOf(dialog()).getTitle().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		Intent preferences = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(),
				Phone.app().getPackageManager().resolveActivity(preferences, 0).activityInfo.name);
		// The menu item is passed straight to onOptionsItemSelected, and the intent it starts
		// carries the PREFS action.
		tabs.onOptionsItemSelected(shadowOf((Activity) tabs).getOptionsMenu().findItem(R.id.options));
		assertEquals("com.evnezo.textyourmissedcalls.PREFS", shadowOf(Phone.app()).getNextStartedActivity().getAction());
		tabs.findViewById(R.id.menu_button).performClick();
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Phone.idle();
		assertEquals("Custom List", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void customContactListAddsAndRemovesContacts() {
		// Both screens offer launchSelectedContactsDialog, so the same steps and results are
		// checked on each.
		for (Activity screen : new Activity[] { Robolectric.buildActivity(MyAppTabActivity.class).setup().get(),
				Robolectric.buildActivity(SettingsActivity.class).setup().get() }) {
			// 11 is the id of a contact deleted since it was chosen.
			prefs.edit().putString("contactList", "11&:&").commit();
			if (screen instanceof MyAppTabActivity) {
				((MyAppTabActivity) screen).launchSelectedContactsDialog();
			} else {
				((SettingsActivity) screen).launchSelectedContactsDialog();
			}
			ListView selected = dialog().findViewById(R.id.contactsList);
			// A stored id with no contact gives no row, yet it stays in the stored string.
			assertEquals(0, selected.getAdapter().getCount());
			// The positive button opens the add list, which holds only Alice because Nobody has no
			// number.
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Phone.idle();
			ListView all = dialog().findViewById(R.id.contactsList);
			assertEquals("Add Contact To List", shadowOf(dialog()).getTitle().toString());
			assertEquals(1, all.getAdapter().getCount());
			row(all, 0).findViewById(R.id.listitem_delete).performClick();
			// Adding Alice appends her id 1, followed by the separator, after the stale 11.
			assertEquals("11&:&1&:&", prefs.getString("contactList", ""));
			selected = dialog().findViewById(R.id.contactsList);
			assertEquals("Alice", ((TextView) row(selected, 0).findViewById(R.id.listitem_message)).getText().toString());
			row(selected, 0).findViewById(R.id.listitem_delete).performClick();
			// Removing Alice takes out only her id and leaves the stale entry.
			assertEquals("11&:&", prefs.getString("contactList", "x"));
		}
	}
}
