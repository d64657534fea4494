package com.evnezo.textyourmissedcalls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	@Before
	public void signedOutWithEmptyFeed() {
		// Clears any session and posts so no test sees another's state.
		Facebook.reset();
	}

	@Test
	public void loginButtonSignsInShowsNameAndFeedThenSignsOut() {
		ActivityController<FacebookWindowActivity> closed = Robolectric.buildActivity(FacebookWindowActivity.class).setup();
		// This screen is destroyed before sign-in, and its text is checked again afterwards to
		// show sign-in does not update it.
		closed.pause().stop().destroy();
		FacebookWindowActivity fb = open();
		// The trailing space is part of the expected text.
		assertEquals("You are logged out! ", text(fb, R.id.txt));
		assertShown(fb, false);
		assertEquals(R.drawable.login_button, Phone.image(fb, R.id.login));

		fb.findViewById(R.id.login).performClick();
		// Sign-in completes asynchronously, so the test waits for both the user name and the feed
		// adapter.
		Phone.waitFor(() -> text(fb, R.id.txt).equals("Local User") && fb.getListAdapter() != null);
		assertShown(fb, true);
		assertEquals("You are logged out! ", text(closed.get(), R.id.txt));
		assertEquals(R.drawable.logout_button, Phone.image(fb, R.id.login));
		// The stored session signs the screen in when it is opened again.
		FacebookWindowActivity again = open();
		Phone.waitFor(() -> text(again, R.id.txt).equals("Local User"));
		assertEquals(R.drawable.logout_button, Phone.image(again, R.id.login));

		// On a signed-in screen the same button signs out, and its image switches back to login.
		again.findViewById(R.id.login).performClick();
		Phone.waitFor(() -> text(again, R.id.txt).equals(fb.getString(R.string.youhaveloggedout)));
		assertShown(again, false);
		assertEquals(R.drawable.login_button, Phone.image(again, R.id.login));
		// A fresh screen after sign-out starts logged out, so the stored session is gone too.
		assertEquals("You are logged out! ", text(open(), R.id.txt));
	}

	@Test
	public void newPostDialogPostsStatusAtTopHighlightedAsReplyAndRefusesEmptyText() {
		FacebookWindowActivity fb = signIn("Old news");
		// An empty post is refused with a toast and leaves the feed unchanged.
		postThroughDialog(fb, "");
		assertEquals(fb.getString(R.string.blankentry), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Old news"), rows(fb.getListView(), R.id.listitem_message));

		postThroughDialog(fb, "At the gym");
		Phone.waitFor(() -> fb.getListAdapter().getCount() == 2);
		assertEquals(Arrays.asList("At the gym", "Old news"), rows(fb.getListView(), R.id.listitem_message));
		// The new post goes on top and becomes the highlighted reply, stored in preferences and
		// shown in tvSavedFeed.
		assertEquals(Arrays.asList(true, false), highlights(fb));
		assertEquals("At the gym", Phone.prefs().getString("facebookMessage", null));
		assertEquals("At the gym", text(fb, R.id.tvSavedFeed));
		// Reopening without new posts must still list the posted status, so it reached the feed.
		assertEquals(Arrays.asList("At the gym", "Old news"), rows(signIn().getListView(), R.id.listitem_message));
	}

	@Test
	public void tappingListedPostMakesItTheReplyAndMovesHighlight() {
		// Second is posted last, so it is row 0 and First is row 1.
		FacebookWindowActivity fb = signIn("First", "Second");
		ListAdapter list = fb.getListAdapter();
		// Clicking the row view itself picks that post as the reply and moves the highlight.
		list.getView(1, null, fb.getListView()).performClick();
		assertEquals("First", Phone.prefs().getString("facebookMessage", null));
		assertEquals("First", text(fb, R.id.tvSavedFeed));
		assertEquals(Arrays.asList(false, true), highlights(fb));
		list.getView(0, null, fb.getListView()).performClick();
		assertEquals("Second", Phone.prefs().getString("facebookMessage", null));
		assertEquals(Arrays.asList(true, false), highlights(fb));
	}

	@Test
	public void checkinsRadioListsOnlyCheckinsAndPlacesChecksInAtConfirmedNearbyPlace() {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.7535);
		here.setLongitude(-73.9830);
		// Gives the network provider a last known location, so the places lookup has a point to
		// search around.
		shadowOf((LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		FacebookWindowActivity fb = signIn("Lunch at the library");
		fb.findViewById(R.id.rbCheckins).performClick();
		// The only post is a status, so the check-ins filter lists nothing. The new-post button
		// turns into the check-in image.
		Phone.waitFor(() -> fb.getListAdapter().getCount() == 0);
		assertEquals(R.drawable.newcheckin, Phone.image(fb, R.id.bNewPost));

		fb.findViewById(R.id.bNewPost).performClick();
		Places places = Phone.startNext(Places.class);
		ListView list = (ListView) places.findViewById(R.id.places_list);
		Phone.waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("Bryant Park", "New York Public Library", "Grand Central Terminal", "Times Square"),
				rows(list, R.id.place_name));
		assertEquals("89 E 42nd St, New York", rows(list, R.id.place_location).get(2));
		list.performItemClick(null, 0, 0);
		// Declining the confirmation for row 0 makes no check-in, and the picker stays open for
		// the next choice.
		confirm(AlertDialog.BUTTON_NEGATIVE);
		list.performItemClick(null, 2, 2);
		assertEquals("Check in at Grand Central Terminal?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm(AlertDialog.BUTTON_POSITIVE);
		// Confirming row 2 finishes the picker once the check-in is posted.
		Phone.waitFor(places::isFinishing);

		FacebookWindowActivity back = signIn();
		// The check-in entry joins the user name and the place name.
		assertEquals(Arrays.asList("Local User checked in at Grand Central Terminal."), rows(back.getListView(), R.id.listitem_message));
		back.findViewById(R.id.rbPosts).performClick();
		// Switching back to posts shows the status again and hides the check-in.
		Phone.waitFor(() -> rows(back.getListView(), R.id.listitem_message).equals(Arrays.asList("Lunch at the library")));
	}

	@Test
	public void mostRecentForwardsNewestOwnPostWithSignatureOrGivenMessageWhenSignedOut() {
		// Newest is posted last, so it is the one forwarded when most recent is on.
		FacebookWindowActivity fb = signIn("Older", "Newest");
		fb.findViewById(R.id.cbMostRecent).performClick();
		assertEquals(true, Phone.prefs().getBoolean("facebookMostRecent", false));

		Intent sent = forward();
		assertEquals("Newest" + Phone.SIGNATURE, sent.getStringExtra("message"));
		// The caller's number and name pass through unchanged.
		assertEquals("5550100", sent.getStringExtra("phoneNumber"));
		assertEquals("Ann", sent.getStringExtra("name"));

		fb.findViewById(R.id.login).performClick();
		Phone.waitFor(() -> text(fb, R.id.txt).equals(fb.getString(R.string.youhaveloggedout)));
		// When signed out, the forwarder sends the given message with "[caller]" replaced, so
		// "Busy, [caller]" becomes "Busy, Ann".
		assertEquals("Busy, Ann", forward().getStringExtra("message"));
	}

	@Test
	public void settingsPreviewShowsNewestPostWithSignature() {
		Phone.install();
		signIn("Older", "In a meeting");
		// Both flags make the settings preview use the newest own post.
		Phone.prefs().edit().putBoolean("facebookEnabled", true).putBoolean("facebookMostRecent", true).commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Phone.waitFor(() -> text(settings, R.id.tvCurrentMessage).equals("In a meeting" + Phone.SIGNATURE));
	}

	/** Signs in on the Facebook screen, posts the given statuses and opens the screen again. */
	static FacebookWindowActivity signIn(String... posts) {
		FacebookWindowActivity first = open();
		// A later call in the same test finds the stored session, and clicking login then would
		// sign out.
		if (!Utility.mFacebook.isSessionValid()) {
			first.findViewById(R.id.login).performClick();
		}
		// The owner posted from elsewhere, not from this phone's main thread.
		ExecutorService elsewhere = Executors.newSingleThreadExecutor();
		for (String post : posts) {
			Bundle message = new Bundle();
			message.putString("message", post);
			try {
				// get() waits for each post before sending the next, keeping their order. It
				// rethrows any failure, which becomes an AssertionError.
				elsewhere.submit(() -> Utility.mFacebook.request("me/feed", message, "POST")).get();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		elsewhere.shutdown();
		// A new screen loads the feed again, including the posts just made.
		FacebookWindowActivity fb = open();
		Phone.waitFor(() -> fb.getListAdapter() != null);
		return fb;
	}

	static FacebookWindowActivity open() {
		return Robolectric.buildActivity(FacebookWindowActivity.class).setup().get();
	}

	static Intent forward() {
		// Clears earlier starts so the next started activity is the one this call sends.
		shadowOf(Phone.app()).clearNextStartedActivities();
		Intent missed = new Intent(Phone.app(), GetMostRecentFacebook.class)
				.putExtra("phoneNumber", "5550100").putExtra("name", "Ann").putExtra("message", "Busy, [caller]");
		Robolectric.buildActivity(GetMostRecentFacebook.class, missed).setup();
		Intent[] sent = new Intent[1];
		// Polls until an activity is started. The one-element array lets the lambda keep it, since
		// captured locals must be effectively final.
		Phone.waitFor(() -> (sent[0] = shadowOf(Phone.app()).getNextStartedActivity()) != null);
		// The reply goes out through TransparentActivity with phoneNumber, name and message
		// extras.
		assertEquals(TransparentActivity.class.getName(), sent[0].getComponent().getClassName());
		return sent[0];
	}

	static void postThroughDialog(FacebookWindowActivity fb, String text) {
		fb.findViewById(R.id.bNewPost).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etMessage)).setText(text);
		confirm(AlertDialog.BUTTON_POSITIVE);
	}

	static void confirm(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles the main looper so the button's handler and anything it posts have run.
		Phone.idle();
	}

	static void assertShown(FacebookWindowActivity fb, boolean signedIn) {
		// These views show only when signed in, and tvSignedOutText shows only when signed out.
		for (int id : new int[] { R.id.bNewPost, R.id.cbMostRecent, R.id.rgFacebookType, R.id.tvSavedFeed }) {
			assertEquals(signedIn, fb.findViewById(id).getVisibility() == View.VISIBLE);
		}
		assertEquals(!signedIn, fb.findViewById(R.id.tvSignedOutText).getVisibility() == View.VISIBLE);
	}

	static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	static List<Boolean> highlights(FacebookWindowActivity fb) {
		List<Boolean> marked = new ArrayList<Boolean>();
		for (int i = 0; i < fb.getListAdapter().getCount(); i++) {
			View row = fb.getListAdapter().getView(i, null, fb.getListView()).findViewById(R.id.listitem_view);
			// A row counts as highlighted when its background came from R.drawable.back.
			marked.add(shadowOf(row.getBackground()).getCreatedFromResId() == R.drawable.back);
		}
		return marked;
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}


}
