/*
 * Robolectric tests for the calendar screen. They send synthesized touches to it and read the
 * results back from the rendered bitmap, the day list adapter and the screen's shared preferences.
 * Before each test, setUp installs the Phone fixture with one calendar, id 1 "Work". Each test
 * adds events with times from at(), counted from the current month, and then calls open(), which
 * builds the activity and idles the main looper. The tap, fling, cell, marked, month and row
 * helpers turn view internals into plain values. The last test checks the calendar reply instead,
 * on the dashboard and settings screens.
 */
package com.evnezo.textyourmissedcalls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTest {
	/**
	 * Colour that marked() expects at the foot of a day cell with events. The pixel is compared
	 * exactly, alpha included.
	 */
	static final int LIGHT_BLUE = 0xFFADD8E6;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		Phone.install();
		Phone.addCalendar(1, "Work");
		// Same preferences file the activity writes, through its prefsName, so tests can read
		// unchecked calendars and the backup flag.
		prefs = Phone.app().getSharedPreferences(CalendarActivity.prefsName, 0);
	}

	@Test
	public void monthOpensOnTodayWithEventDaysMarkedAndArrowsAndFlingsTurnIt() {
		Calendar now = Calendar.getInstance();
		// The event day is taken from the other half of the month, so it never equals today and
		// day + 1 exists in every month. For example, today 14 gives 20 and today 28 gives 5.
		int day = now.get(Calendar.DAY_OF_MONTH) < 15 ? 20 : 5;
		Phone.addEvent(1, "Review", at(0, day, 10, 0), at(0, day, 11, 0), "Office");
		Phone.addEvent(1, "Trip", at(1, 3, 10, 0), at(1, 3, 11, 0), "Airport");
		CalendarView v = open().mView;
		// Calendar.MONTH is 0-based, so March 2024 gives 2024 * 12 + 2 = 24290, the month the
		// screen must open on.
		assertEquals(now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH), month(v));
		assertTrue(marked(v, day));
		assertFalse(marked(v, day + 1));

		int start = month(v);
		// One step right must show next month, where only the Trip day, the 3rd, is marked.
		tap(v, v.mRightArrow.mBound);
		assertEquals(start + 1, month(v));
		assertTrue(marked(v, 3));
		assertFalse(marked(v, day));
		// A leftward drag from x 250 to 50 goes forward a month and the mirrored drag goes back,
		// matching the arrows.
		fling(v, 250, 50);
		assertEquals(start + 2, month(v));
		fling(v, 50, 250);
		assertEquals(start + 1, month(v));
		tap(v, v.mLeftArrow.mBound);
		assertEquals(start, month(v));

		// Walk forward to December (month 11) so the next tap crosses a year boundary.
		while (v.getMonth() != 11) {
			tap(v, v.mRightArrow.mBound);
		}
		int year = v.getYear();
		tap(v, v.mRightArrow.mBound);
		assertEquals(0, v.getMonth());
		assertEquals(year + 1, v.getYear());
		tap(v, v.mLeftArrow.mBound);
		// Back from January must land on December of the earlier year, for example 2024 * 12 + 11.
		assertEquals(year * 12 + 11, month(v));
	}

	@Test
	public void tappingADayListsItsEventsByStartAndGrayDaysBelongToTheNextMonth() {
		// Dentist is added before Standup, so the expected order can only come from sorting by
		// start time.
		Phone.addEvent(1, "Dentist", at(0, 10, 14, 0), at(0, 10, 15, 0), "Main St");
		Phone.addEvent(1, "Standup", at(0, 10, 9, 5), at(0, 10, 9, 30), "Office");
		CalendarActivity a = open();
		View message = a.findViewById(R.id.tv_calendarMessage);
		assertEquals(View.VISIBLE, message.getVisibility());

		tap(a.mView, cell(a.mView, 10).mBound);
		assertEquals(2, a.getListAdapter().getCount());
		// Row fields are name, start, end and location, with times in 12-hour form and AM/PM.
		assertArrayEquals(new String[] { "Standup", "09:05 AM", "09:30 AM", "Office" }, row(a, 0));
		assertArrayEquals(new String[] { "Dentist", "02:00 PM", "03:00 PM", "Main St" }, row(a, 1));
		assertEquals(View.GONE, message.getVisibility());

		tap(a.mView, cell(a.mView, 11).mBound);
		// A day without events leaves no adapter at all, not an empty one, and the message view
		// shows again.
		assertNull(a.getListAdapter());
		assertEquals(View.VISIBLE, message.getVisibility());

		// The last cell of the sixth row must be a GrayCell, a day outside the shown month.
		Cell gray = a.mView.mCells[5][6];
		assertTrue(gray instanceof CalendarView.GrayCell);
		// An event on that day of the next month is listed when the gray cell is tapped, so gray
		// cells resolve to the next month.
		Phone.addEvent(1, "Dinner", at(1, gray.getDayOfMonth(), 19, 0), at(1, gray.getDayOfMonth(), 21, 0), "Home");
		tap(a.mView, gray.mBound);
		assertEquals("Dinner", row(a, 0)[0]);
	}

	@Test
	public void uncheckedCalendarLeavesTheDayListTheMarksAndTheCurrentEvent() {
		// Home becomes list position 1 in the calendar dialog, after Work.
		Phone.addCalendar(2, "Home");
		long now = System.currentTimeMillis();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int party = today < 15 ? 20 : 5;
		// Gym and Meeting both span the current time. Gym sits in Home and Meeting in Work.
		Phone.addEvent(2, "Gym", now - 1000, now + 3600000, "Club");
		Phone.addEvent(1, "Meeting", now - 1000, now + 3600000, "Office");
		Phone.addEvent(2, "Party", at(0, party, 20, 0), at(0, party, 23, 0), "Bar");
		CalendarActivity a = open();
		// With every calendar checked, Gym is reported. Once Home is unchecked, Meeting is
		// reported instead.
		assertEquals("Gym", CalendarActivity.getCurrentEvent(a));
		assertTrue(marked(a.mView, party));
		assertEquals(a.getString(R.string.calendars), a.calendarSpinner.getSelectedItem());

		AlertDialog dialog = calendars(a);
		assertEquals("Home", dialog.getListView().getAdapter().getItem(1));
		// Clicking position 1 unchecks Home, and the positive button applies the choice.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals("Work", a.calendarSpinner.getSelectedItem());
		// The unchecked Home is stored as "1_calendar" = 1. No key is written for position 0,
		// Work, which stays checked.
		assertEquals(1, prefs.getInt("1_calendar", -1));
		assertFalse(prefs.contains("0_calendar"));

		tap(a.mView, cell(a.mView, today).mBound);
		assertEquals(1, a.getListAdapter().getCount());
		assertEquals("Meeting", row(a, 0)[0]);
		// Turning a month away and back redraws the marks. Party, only in Home, loses its mark.
		tap(a.mView, a.mView.mRightArrow.mBound);
		tap(a.mView, a.mView.mLeftArrow.mBound);
		assertFalse(marked(a.mView, party));
		assertEquals("Meeting", CalendarActivity.getCurrentEvent(a));
	}

	@Test
	public void storedUncheckedCalendarIsRestoredAndCheckingItAgainClearsIt() {
		Phone.addCalendar(2, "Home");
		// Seeds the same entry the previous test saw written, so the screen opens with Home
		// unchecked.
		prefs.edit().putInt("1_calendar", 1).commit();
		CalendarActivity a = open();
		assertEquals("Work", a.calendarSpinner.getSelectedItem());
		AlertDialog dialog = calendars(a);
		assertFalse(dialog.getListView().isItemChecked(1));
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals(a.getString(R.string.calendars), a.calendarSpinner.getSelectedItem());
		// Checking Home again removes the key rather than storing another value, and the spinner
		// returns to the generic label.
		assertFalse(prefs.contains("1_calendar"));
	}

	@Test
	public void localBackupLightTogglesAndBackOpensTheDashboard() {
		CalendarActivity a = open();
		ImageView light = (ImageView) a.findViewById(R.id.ivSendLocalBackup);
		light.performClick();
		assertTrue(prefs.getBoolean("sendLocalBackup", false));
		// getCreatedFromResId shows which drawable resource the image view now holds.
		assertEquals(R.drawable.greenlight, shadowOf(light.getDrawable()).getCreatedFromResId());
		light.performClick();
		assertFalse(prefs.getBoolean("sendLocalBackup", true));
		assertEquals(R.drawable.redlight, shadowOf(light.getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.ivBack).performClick();
		// Back is expected to start HomeActivity next.
		Phone.startNext(HomeActivity.class);
	}

	@Test
	public void calendarReplyIsTheEventHappeningNowElseTheSelectedMessage() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View light = home.findViewById(R.id.ivLightCalendar);
		light.performClick();
		// With no event in progress, the reply is the default message plus the signature.
		assertEquals(home.getString(R.string.willsendthefollowingreply) + "I am currently away from my phone. I will call you back when I see your missed call." + Phone.SIGNATURE,
				ShadowToast.getTextOfLatestToast());

		long now = System.currentTimeMillis();
		// Lunch ended an hour ago, so it does not count as happening now.
		Phone.addEvent(1, "Lunch", now - 7200000, now - 3600000, "Cafe");
		// A recurring event keeps no end, only its duration.
		ContentValues meeting = new ContentValues();
		meeting.put("calendar_id", 1);
		meeting.put("title", "In a meeting");
		meeting.put("dtstart", now - 1000);
		// "P3600S" is a 3600-second duration, so the event runs from one second ago to an hour
		// ahead.
		meeting.put("duration", "P3600S");
		// Inserted directly through the calendar provider's events URI, so the row carries no
		// dtend.
		Phone.app().getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), meeting);
		light.performClick();
		// Two more clicks leave the light on again, so the latest toast holds the reply worked out
		// with the meeting in progress.
		light.performClick();
		assertEquals("In a meeting" + Phone.SIGNATURE, ShadowToast.getTextOfLatestToast());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The settings screen must preview the same reply.
		assertEquals("In a meeting" + Phone.SIGNATURE, ((TextView) settings.findViewById(R.id.tvCurrentMessage)).getText().toString());
	}

	static CalendarActivity open() {
		CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		// Idles the main looper so work the activity posted during setup has run before the test
		// reads the view.
		Phone.idle();
		return a;
	}

	/** Taps sp_calendars and returns its list, laid out as the user sees it. */
	static AlertDialog calendars(CalendarActivity a) {
		a.calendarSpinner.performClick();
		// Lets the spinner's dialog be shown before it is fetched as the latest one.
		Phone.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}


	/** Shown month counted from year 0, so a step is always +-1. */
	static int month(CalendarView v) {
		return v.getYear() * 12 + v.getMonth();
	}

	static long at(int monthsAhead, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Moves to the 1st of the current month, then monthsAhead months forward, then sets day
		// and time with zero seconds. For example, at(1, 3, 10, 0) in May gives June 3 at
		// 10:00:00.000 local time.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, monthsAhead);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static Cell cell(CalendarView v, int day) {
		for (Cell[] row : v.mCells) {
			for (Cell c : row) {
				// Gray cells are skipped, so the match is from the shown month. A day with no cell
				// fails the test.
				if (!(c instanceof CalendarView.GrayCell) && c.getDayOfMonth() == day) {
					return c;
				}
			}
		}
		throw new AssertionError("no day " + day);
	}

	/** Whether the bar along the bottom of the day's cell is drawn in the mark colour. */
	static boolean marked(CalendarView v, int day) {
		Bitmap bitmap = Phone.picture(v);
		Rect b = cell(v, day).mBound;
		// Samples the pixel two rows above the cell's bottom edge, at its horizontal centre.
		return bitmap.getPixel(b.centerX(), b.bottom - 2) == LIGHT_BLUE;
	}

	/** A finger tap: down and up, then the wait after which a single tap is confirmed. */
	static void tap(CalendarView v, Rect r) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		// Up follows down 50 ms later at the same point, so the view sees a tap rather than a
		// drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static void fling(CalendarView v, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		// Drags along the centre of the third row, through a midpoint move. For example, 250 to 50
		// is 200 px in 40 ms.
		int y = v.mCells[2][0].mBound.centerY();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static String[] row(CalendarActivity a, int position) {
		// Passing no convert view builds a fresh row for each position, so rows never share views.
		View row = a.getListAdapter().getView(position, null, a.getListView());
		// Field order matches the arrays asserted in the tests: name, start, end, location.
		int[] ids = { R.id.listitem_name, R.id.listitem_time, R.id.listitem_endtime, R.id.listitem_location };
		String[] texts = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			texts[i] = ((TextView) row.findViewById(ids[i])).getText().toString();
		}
		return texts;
	}
}
