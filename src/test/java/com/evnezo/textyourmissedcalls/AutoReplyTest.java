package com.evnezo.textyourmissedcalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.facebook.android.Facebook;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSmsManager;

import twitter.TwitterServer;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

@RunWith(RobolectricTestRunner.class)
public class AutoReplyTest {
	static final String FIRST = ScreensTest.FIRST;
	static final int NOTIFICATION = 234126728;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		Phone.install();
		Phone.addContact(1, "Alice", "5551111");
		Phone.addContact(2, "Bob", "5552222");
		prefs = Phone.prefs();
		prefs.edit().putBoolean("replyEnabled", true).commit();
	}

	static void phoneState(String state) {
		Phone.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", state));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static void textFrom(String number, String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0, 0x04, (byte) number.length() });
		pdu.write(PhoneNumberUtils.networkPortionToCalledPartyBCD(number));
		pdu.write(new byte[] { 0, 0, 0x62, 0x21, 0x61, 0x21, 0, 0, 0 });
		pdu.write(GsmAlphabet.stringToGsm7BitPacked(body));
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu.toByteArray() });
		Phone.app().sendBroadcast(sms);
		Phone.idle();
	}

	/** Runs the started AlarmService to its end; returns the reply screen it opened, or null. */
	static Intent runService() {
		Intent started = shadowOf(Phone.app()).getNextStartedService();
		Service service = Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1).get();
		Phone.waitFor(() -> shadowOf(service).isStoppedBySelf());
		return shadowOf(Phone.app()).getNextStartedActivity();
	}

	/** Fires the alarm SendSMSListener set, as the phone would, and runs what it starts. */
	static Intent fireAlarm() throws Exception {
		AlarmManager alarms = (AlarmManager) Phone.app().getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		Phone.idle();
		return runService();
	}

	/** Builds the reply screen and waits until it has texted and marked the row. */
	static ShadowSmsManager.TextSmsParams send(Intent reply) {
		Robolectric.buildActivity(TransparentActivity.class, reply).setup();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		Phone.waitFor(() -> sms.getLastSentTextMessageParams() != null && !calls().get(0).status.equals("Pending"));
		return sms.getLastSentTextMessageParams();
	}

	static ArrayList<Type_MissedCalls> calls() {
		DBClass info = new DBClass(Phone.app()).openDatabase();
		ArrayList<Type_MissedCalls> calls = info.getDataFromCalls();
		info.closeDatabase();
		return calls;
	}

	static String historyRow(int position) {
		History history = Robolectric.buildActivity(History.class).setup().get();
		ListView list = history.getListView();
		TextView time = ScreensTest.row(list, position).findViewById(R.id.listitem_time);
		return time.getText().toString();
	}

	static String ticker() {
		NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(NOTIFICATION).tickerText.toString();
	}

	static ShadowSmsManager.TextSmsParams missedCallFromAlice() throws Exception {
		Phone.addCall("5551111", System.currentTimeMillis());
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals("Pending", calls().get(0).status);
		assertEquals("Reply Text Will Be Sent", ticker());
		return send(fireAlarm());
	}

	@Test
	public void missedCallGetsTheSelectedMessageBySms() throws Exception {
		ShadowSmsManager.TextSmsParams sms = missedCallFromAlice();
		assertEquals("5551111", sms.getDestinationAddress());
		assertEquals(FIRST + Phone.SIGNATURE, sms.getText());
		assertEquals("Text Msg Reply to Missed Call", ticker());
		assertTrue(historyRow(0).startsWith("Missed Call - Message sent.  "));
		assertEquals("Alice", calls().get(0).name);
	}

	@Test
	public void answeredCallGetsTheAnsweredCallMessageOnceItEnds() throws Exception {
		prefs.edit().putBoolean("sendToAnswered", true).putString("sendToAnsweredMessage", "Sorry, had to hang up.").commit();
		Phone.addCall("5551111", System.currentTimeMillis() - 600000);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertEquals(0, calls().size());
		// The call reaches the call log when it ends; a phone sends each state twice.
		Phone.addCall("5552222", System.currentTimeMillis());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		ShadowSmsManager.TextSmsParams sms = send(fireAlarm());
		assertEquals("5552222", sms.getDestinationAddress());
		assertEquals("Sorry, had to hang up." + Phone.SIGNATURE, sms.getText());
		assertTrue(historyRow(0).startsWith("Answered Call - Message sent."));
		assertEquals(1, calls().size());
	}

	@Test
	public void missedTextIsAnsweredOnceWithinFiveMinutesAndOnlyInTextModes() throws Exception {
		prefs.edit().putInt("callsOrTexts", 1).commit();
		textFrom("5559999", "Are you there");
		ShadowSmsManager.TextSmsParams sms = send(fireAlarm());
		assertEquals("5559999", sms.getDestinationAddress());
		assertEquals("5559999", calls().get(0).name);
		assertTrue(historyRow(0).startsWith("Missed Text - Message sent."));
		textFrom("5559999", "Hello again");
		assertEquals(1, calls().size());

		prefs.edit().putInt("callsOrTexts", 0).commit();
		textFrom("5558888", "Hi");
		assertEquals(1, calls().size());
		prefs.edit().putInt("callsOrTexts", 2).commit();
		textFrom("5558888", "Hi");
		assertEquals("Pending", calls().get(0).status);
	}

	/** The reply AlarmService would send to Alice now, or null when it sends none. */
	String replyToAlice() {
		prefs.edit().putString("queuedPhoneNumber", "5551111").putString("queuedName", "Alice").commit();
		Phone.app().startService(new Intent(Phone.app(), AlarmService.class));
		Intent reply = runService();
		return reply == null ? null : reply.getStringExtra("message");
	}

	@Test
	public void replyTextFollowsTheChosenSourceAndFillsPlaceholders() {
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		DBClass info = new DBClass(Phone.app()).openDatabase();
		info.updateMessageStartTime(2, hour + ":0");
		info.updateMessageEndTime(2, hour + ":59");
		info.closeDatabase();
		prefs.edit().putBoolean("localSelectedNotTime", false).commit();
		assertEquals("I am out exercising. I will call you back when I finish." + Phone.SIGNATURE, replyToAlice());
		info = new DBClass(Phone.app()).openDatabase();
		info.updateMessageStartTime(2, (hour + 1) % 24 + ":0");
		info.updateMessageEndTime(2, (hour + 1) % 24 + ":0");
		info.closeDatabase();
		assertNull(replyToAlice());
		// A window across midnight that holds now.
		info = new DBClass(Phone.app()).openDatabase();
		info.updateMessageStartTime(2, (hour >= 12 ? hour : 23) + ":0");
		info.updateMessageEndTime(2, (hour >= 12 ? 1 : hour) + ":59");
		info.closeDatabase();
		assertEquals("I am out exercising. I will call you back when I finish." + Phone.SIGNATURE, replyToAlice());

		prefs.edit().putBoolean("localSelectedNotTime", true).putBoolean("cbSignature", false)
				.putBoolean("facebookEnabled", true).putString("facebookMessage", "At the beach").commit();
		assertEquals("At the beach", replyToAlice());
		prefs.edit().putBoolean("facebookEnabled", false).putBoolean("twitterEnabled", true).putString("twitterMessage", "Busy").commit();
		assertEquals("Busy", replyToAlice());
		prefs.edit().putBoolean("twitterEnabled", false).putBoolean("googlemapsEnabled", true).putFloat("savedLat", 40.5f)
				.putFloat("savedLong", -73.25f).commit();
		assertEquals("I'm near http://maps.google.com/?q=40.5,-73.25 ", replyToAlice());
		prefs.edit().putBoolean("googlemapsEnabled", false).putBoolean("calendarEnabled", true).commit();
		assertEquals(FIRST, replyToAlice());
		Phone.addCalendar(1, "Work");
		Phone.addEvent(1, "Board meeting", System.currentTimeMillis() - 60000, System.currentTimeMillis() + 3600000, "Room 4");
		assertEquals("Board meeting", replyToAlice());

		prefs.edit().putBoolean("calendarEnabled", false).commit();
		info = new DBClass(Phone.app()).openDatabase();
		info.updateMessage(1, "Call [CALLER] on [DATE] after [TIME]");
		info.closeDatabase();
		String date = (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DATE);
		assertTrue(replyToAlice().matches("Call Alice on " + date + " after \\d{1,2}:\\d\\d[AP]M"));
	}

	@Test
	public void repliesGoOnlyWhenEnabledAndToTheChosenCallers() throws Exception {
		prefs.edit().putBoolean("replyEnabled", false).commit();
		assertNull(replyToAlice());
		prefs.edit().putBoolean("replyEnabled", true).putInt("whichContacts", 2).commit();
		assertNull(replyToAlice());
		prefs.edit().putInt("whichContacts", 1).commit();
		assertEquals(FIRST + Phone.SIGNATURE, replyToAlice());
		prefs.edit().putInt("whichContacts", -3).putString("contactList", "2&:&").commit();
		assertNull(replyToAlice());
		prefs.edit().putString("contactList", "2&:&1&:&").commit();
		assertEquals(FIRST + Phone.SIGNATURE, replyToAlice());
		prefs.edit().putInt("whichContacts", -1).commit();
		assertEquals(FIRST + Phone.SIGNATURE, replyToAlice());
		prefs.edit().putString("queuedPhoneNumber", "5550000").commit();
		Phone.app().startService(new Intent(Phone.app(), AlarmService.class));
		assertNull(runService());
		// A contact saved in international format is known by that number.
		Phone.addContact(3, "Carol", "+15553333");
		prefs.edit().putString("callerPhoneNumber", "+15553333").putString("callerName", "Carol").commit();
		WakefulIntentService.scheduleAlarms(new SendSMSListener(), Phone.app(), true);
		assertEquals("+15553333", fireAlarm().getStringExtra("phoneNumber"));
	}

	@Test
	public void sentAndDeliveredReportsMoveTheStatusOfTheirOwnReply() throws Exception {
		ShadowSmsManager.TextSmsParams alice = missedCallFromAlice();
		// Bob's reply goes out before Alice's reports come in.
		Phone.addCall("5552222", System.currentTimeMillis());
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		ShadowSmsManager.TextSmsParams bob = send(fireAlarm());
		bob.getSentIntent().send(Phone.app(), SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		Phone.idle();
		assertEquals("Unable to send message.", calls().get(0).status);
		assertEquals("Message sent.", calls().get(1).status);
		alice.getDeliveryIntent().send(Phone.app(), Activity.RESULT_OK, null);
		Phone.idle();
		assertEquals("Message delivered", calls().get(1).status);
		assertEquals("Unable to send message.", calls().get(0).status);
		for (ShadowApplication.Wrapper receiver : shadowOf(Phone.app()).getRegisteredReceivers()) {
			assertFalse(receiver.getIntentFilter().hasAction("SENT") || receiver.getIntentFilter().hasAction("DELIVERED"));
		}
	}

	/** A missed call from Alice, answered through the given most-recent screen. */
	static ShadowSmsManager.TextSmsParams missedCallAnsweredBy(Class<? extends Activity> mostRecent) throws Exception {
		Phone.addCall("5551111", System.currentTimeMillis());
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		Intent fetch = fireAlarm();
		assertEquals(mostRecent.getName(), fetch.getComponent().getClassName());
		Robolectric.buildActivity(mostRecent, fetch).setup();
		Phone.waitFor(() -> shadowOf(Phone.app()).peekNextStartedActivity() != null);
		return send(shadowOf(Phone.app()).getNextStartedActivity());
	}

	@Test
	public void mostRecentPostOrTweetIsSentAsTheReply() throws Exception {
		Facebook.reset();
		FacebookTest.signIn("At the beach");
		prefs.edit().putBoolean("facebookEnabled", true).putBoolean("facebookMostRecent", true).commit();
		assertEquals("At the beach" + Phone.SIGNATURE, missedCallAnsweredBy(GetMostRecentFacebook.class).getText());

		// The owner signed in to Twitter earlier and has tweeted.
		TwitterServer.setTweets("Stuck in traffic");
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("key", "secret");
		RequestToken request = twitter.getOAuthRequestToken("textyourmissedcalls-android:///");
		HttpURLConnection page = (HttpURLConnection) new URL(request.getAuthorizationURL()).openConnection();
		page.setInstanceFollowRedirects(false);
		String verifier = Uri.parse(page.getHeaderField("Location")).getQueryParameter("oauth_verifier");
		AccessToken access = twitter.getOAuthAccessToken(request, verifier);
		Phone.app().getSharedPreferences("twitterPrefs", 0).edit().putString("accessToken", access.getToken())
				.putString("accessTokenSecret", access.getTokenSecret()).commit();
		prefs.edit().putBoolean("facebookEnabled", false).putBoolean("twitterEnabled", true).putBoolean("twitterMostRecent", true).commit();
		assertEquals("Stuck in traffic" + Phone.SIGNATURE, missedCallAnsweredBy(GetMostRecentTweet.class).getText());
	}
}
