/*
 * Drives the app's Twitter screens against the local TwitterServer, which holds two tweets before
 * each test. Covered are sign-in through TwitterHandler's web page redirect, tweeting from
 * TextTweet and the reply chosen there, the auto-reply sent from GetMostRecentTweet to
 * TransparentActivity, and SettingsActivity's preview. openSignInPage stores the TwitterHandler
 * controller in the handler field, and signIn and the wrong-verifier test then send the redirect
 * to it through newIntent. Most helpers idle the main looper or wait on a condition before reading
 * views, because results arrive after the triggering click. Phone.refuseNetworkOnMainThread is
 * switched on before each test and off after it.
 */
package com.evnezo.textyourmissedcalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import twitter.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	/**
	 * This stays null until openSignInPage runs, so newIntent must come after that call.
	 */
	private ActivityController<TwitterHandler> handler;

	@Before
	public void usersTweets() throws IOException {
		// The list shows the second tweet first: rows gives "Back at my desk", then "Out for
		// lunch".
		TwitterServer.setTweets("Out for lunch", "Back at my desk");
		Phone.refuseNetworkOnMainThread(true);
	}

	@After
	public void networkAllowedAgain() {
		// JUnit runs this even when the test fails, so the setting is always switched back.
		Phone.refuseNetworkOnMainThread(false);
	}

	@Test
	public void signInShowsSignedInScreenWithTweetsNewestFirst() throws IOException {
		TextTweet in = signIn();
		assertEquals(R.drawable.twitter_signout, Phone.image(in, R.id.login_button));
		assertEquals(View.VISIBLE, in.findViewById(R.id.tweet_button).getVisibility());
		assertEquals(View.VISIBLE, in.findViewById(R.id.cbMostRecent).getVisibility());
		assertEquals(View.VISIBLE, in.findViewById(R.id.tvTweetsHeadline).getVisibility());
		assertEquals(View.GONE, in.findViewById(R.id.tvSignedOutText).getVisibility());
		assertEquals(Arrays.asList("Back at my desk", "Out for lunch"), rows(in));
	}

	@Test
	public void wrongVerifierShowsAuthErrorAndStoresNothing() throws IOException {
		// Only the verifier value in the real redirect is replaced, so the verifier check is the
		// one thing that can fail.
		String redirect = openSignInPage().replaceAll("oauth_verifier=\\w+", "oauth_verifier=guessed");
		handler.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
		// getTextOfLatestToast is null until some toast is shown, so the check waits for one.
		Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("auth error"));
		assertTrue(twitterPrefs().getAll().isEmpty());
		// No activity is started, meaning no signed-in TextTweet opens.
		assertNull(shadowOf(Phone.app()).getNextStartedActivity());
	}

	@Test
	public void tweetHeadsListHighlightedAndBecomesReply() throws IOException {
		TextTweet in = signIn();
		tweet(in, "Call you at five");
		assertEquals(in.getString(R.string.tweetsuccessful), ShadowToast.getTextOfLatestToast());
		// The new tweet heads the list above the two seeded ones.
		assertEquals(Arrays.asList("Call you at five", "Back at my desk", "Out for lunch"), rows(in));
		assertHighlighted(in, 0);
		assertReply(in, "Call you at five");
		// A fresh TextTweet also lists the tweet first, so it is kept beyond the activity that
		// sent it.
		TextTweet reopened = Robolectric.buildActivity(TextTweet.class).setup().get();
		Phone.waitFor(() -> list(reopened).getAdapter() != null);
		assertEquals("Call you at five", rows(reopened).get(0));
	}

	@Test
	public void blankTweetAndRefusedTweetChangeNothing() throws IOException {
		TextTweet in = signIn();
		tweet(in, "");
		assertEquals(in.getString(R.string.blankentry), ShadowToast.getTextOfLatestToast());
		// This text repeats a seeded tweet, and the test expects the server to refuse it with the
		// tweet error toast.
		tweet(in, "Out for lunch");
		assertEquals(in.getString(R.string.tweeterror), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Back at my desk", "Out for lunch"), rows(in));
		// Neither the blank nor the refused attempt stores a reply.
		assertFalse(Phone.prefs().contains("twitterMessage"));
	}

	@Test
	public void tappingTweetMakesItTheReplyAndMovesHighlight() throws IOException {
		TextTweet in = signIn();
		tweet(in, "Call you at five");
		// After the tweet, the rows are "Call you at five", "Back at my desk" and "Out for lunch",
		// so row 2 is the oldest tweet.
		list(in).getChildAt(2).performClick();
		assertHighlighted(in, 2);
		assertReply(in, "Out for lunch");
	}

	@Test
	public void signOutClearsTokensAndNextOpenIsSignedOut() throws IOException {
		TextTweet in = signIn();
		// When signed in, the same button signs out.
		in.findViewById(R.id.login_button).performClick();
		assertTrue(twitterPrefs().getAll().isEmpty());
		assertSignedOut(in);
		// A newly built TextTweet is signed out as well, proving the sign-out outlived the
		// activity.
		assertSignedOut(Robolectric.buildActivity(TextTweet.class).setup().get());
	}

	@Test
	public void mostRecentThenAutoReplySendsNewestTweetWithSignature() throws IOException {
		signIn().findViewById(R.id.cbMostRecent).performClick();
		assertTrue(Phone.prefs().getBoolean("twitterMostRecent", false));
		Intent sent = autoReply("Busy, call you later");
		// With most-recent on, the given message is ignored and the newest tweet is sent with
		// Phone.SIGNATURE appended.
		assertEquals("Back at my desk" + Phone.SIGNATURE, sent.getStringExtra("message"));
		assertEquals("5551234", sent.getStringExtra("phoneNumber"));
	}

	@Test
	public void autoReplyWithoutUsableTokenForwardsGivenMessageOnce() throws InterruptedException {
		// Not signed in, the given text is forwarded with [caller] replaced by the name extra:
		// "Sorry [caller], busy" with Ann becomes "Sorry Ann, busy".
		assertEquals("Sorry Ann, busy", autoReply("Sorry [caller], busy").getStringExtra("message"));
		// A token the server never granted.
		twitterPrefs().edit().putString("accessToken", "revoked").putString("accessTokenSecret", "x").commit();
		assertEquals("Sorry Ann, busy", autoReply("Sorry [caller], busy").getStringExtra("message"));
		// The wait and idle give any late second start time to appear, so the null check proves
		// the message went only once.
		Thread.sleep(200);
		Phone.idle();
		assertNull(shadowOf(Phone.app()).getNextStartedActivity());
	}

	@Test
	public void settingsPreviewShowsNewestTweet() throws IOException {
		signIn();
		assertEquals("Back at my desk", settingsPreview());
	}

	@Test
	public void settingsPreviewWithTokenTwitterDoesNotKnow() {
		twitterPrefs().edit().putString("accessToken", "revoked").putString("accessTokenSecret", "x").commit();
		// A token the server rejects gives this text in place of a tweet.
		assertEquals("Could not connect to Twitter.", settingsPreview());
	}

	/** Taps sign-in on a signed-out TextTweet and opens the page TwitterHandler's WebView loaded; gives back its redirect. */
	private String openSignInPage() throws IOException {
		Robolectric.buildActivity(TextTweet.class).setup().get().findViewById(R.id.login_button).performClick();
		Intent next = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(TwitterHandler.class.getName(), next.getComponent().getClassName());
		handler = Robolectric.buildActivity(TwitterHandler.class, next).setup();
		ViewGroup content = handler.get().findViewById(android.R.id.content);
		// The WebView is added to the content view later, so the test waits for it before reading
		// its URL.
		Phone.waitFor(() -> content.getChildAt(0) instanceof WebView);
		WebView page = (WebView) content.getChildAt(0);
		// The page is opened by the browser, not by the app.
		HttpURLConnection get = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection(Proxy.NO_PROXY);
		// Redirects are not followed, so the 302 and its Location header, the callback carrying
		// oauth_verifier, can be read.
		get.setInstanceFollowRedirects(false);
		assertEquals(302, get.getResponseCode());
		return get.getHeaderField("Location");
	}

	private TextTweet signIn() throws IOException {
		String redirect = openSignInPage();
		handler.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
		// peek leaves the started intent queued, so Phone.startNext can still take it.
		Phone.waitFor(() -> shadowOf(Phone.app()).peekNextStartedActivity() != null);
		TextTweet in = Phone.startNext(TextTweet.class);
		// The adapter is set only once the tweets have loaded.
		Phone.waitFor(() -> list(in).getAdapter() != null);
		return in;
	}

	private static void tweet(TextTweet in, String text) {
		in.findViewById(R.id.tweet_button).performClick();
		// The dialog opened by the tweet button is the latest one shown.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etMessage)).setText(text);
		// Counting toasts before the click makes the wait end on a new toast, not on an earlier
		// one.
		int toasts = ShadowToast.shownToastCount();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// rows idles the looper, so the list reflects the result before the caller reads it.
		rows(in);
	}

	private static Intent autoReply(String message) {
		Intent call = new Intent(Phone.app(), GetMostRecentTweet.class).putExtra("phoneNumber", "5551234")
				.putExtra("name", "Ann").putExtra("message", message);
		// setup runs the activity's lifecycle, which the test expects to end by starting
		// TransparentActivity.
		Robolectric.buildActivity(GetMostRecentTweet.class, call).setup();
		Phone.waitFor(() -> shadowOf(Phone.app()).peekNextStartedActivity() != null);
		Intent sent = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(TransparentActivity.class.getName(), sent.getComponent().getClassName());
		return sent;
	}

	private static String settingsPreview() {
		// With Twitter and most-recent both on, the preview shows tweet text or the connection
		// error.
		Phone.prefs().edit().putBoolean("twitterEnabled", true).putBoolean("twitterMostRecent", true).commit();
		Phone.install();
		TextView current = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.tvCurrentMessage);
		// The preview text is filled later, so the test waits until it is non-empty.
		Phone.waitFor(() -> current.getText().length() > 0);
		return current.getText().toString();
	}

	private static void assertSignedOut(TextTweet out) {
		assertEquals(R.drawable.twitter_signin, Phone.image(out, R.id.login_button));
		for (int gone : new int[] { R.id.tweet_button, R.id.cbMostRecent, R.id.tvSavedFeedHeadline, R.id.tvSavedTweet, R.id.tvTweetsHeadline }) {
			assertEquals(View.GONE, out.findViewById(gone).getVisibility());
		}
		assertEquals(View.VISIBLE, out.findViewById(R.id.tvSignedOutText).getVisibility());
		// Signed out, the list has no rows.
		assertTrue(rows(out).isEmpty());
	}

	private static void assertReply(TextTweet in, String reply) {
		assertEquals(reply, Phone.prefs().getString("twitterMessage", null));
		assertEquals(reply, ((TextView) in.findViewById(R.id.tvSavedTweet)).getText().toString());
	}

	private static void assertHighlighted(TextTweet in, int row) {
		rows(in);
		for (int i = 0; i < list(in).getChildCount(); i++) {
			// Each row must be highlighted, with a background from R.drawable.back, exactly when
			// its index equals row.
			assertEquals(i == row, shadowOf(list(in).getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.back);
		}
	}

	private static List<String> rows(Activity a) {
		// Advancing the main looper 100 ms runs posted work, so the list's child views exist
		// before they are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list(a).getChildCount(); i++) {
			// ListView children are only the rows attached to the list, not every adapter item.
			rows.add(((TextView) list(a).getChildAt(i).findViewById(R.id.listitem_message)).getText().toString());
		}
		return rows;
	}

	private static ListView list(Activity a) {
		return a.findViewById(android.R.id.list);
	}



	private static SharedPreferences twitterPrefs() {
		// Mode 0 is MODE_PRIVATE, and this file holds the accessToken and accessTokenSecret
		// entries.
		return Phone.app().getSharedPreferences("twitterPrefs", 0);
	}
}
