/*
 * Reads events and calendars from the Android calendar provider and turns them into the app's
 * appointment and calendar objects. getAppointments and getAllAppointmentsForMonth both scan every
 * event row. They skip rows whose calendar is hidden by getInactiveCalendars and format the
 * dtstart milliseconds with the date helpers. getInactiveCalendars in turn calls getAllCalendars,
 * which picks CalendarContract or the legacy content URIs by API level. editLocation writes a new
 * location and description back to one event by its ID.
 */
package com.evnezo.textyourmissedcalls;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class AppointmentFunctions {
	public static final String prefsName = "TextYourMissedCallsPrefs";
	/**
	 * Returns events sorted by start_timestamp in one of two modes. A non-empty dateChosen keeps
	 * only events on that MM-dd-yyyy date. Otherwise a non-empty appointmentID takes every event,
	 * then narrows the list to the matching one plus the neighbour that loadTwo selects. With both
	 * strings empty nothing is added and the result is empty.
	 */
	public static ArrayList<Type_Appointment> getAppointments(Context context,

	String dateChosen, boolean startAtHome, String loadTwo,
			String appointmentID) {

		ArrayList<Type_Appointment> tempList = new ArrayList<Type_Appointment>();
		Cursor cursor = context
				.getContentResolver()
				.query(Uri.parse("content://com.android.calendar/events"),
						new String[] { "calendar_id", "title", "description",
								"dtstart", "dtend", "eventLocation",
								"duration", "_id" }, null, null, null);
		// moveToFirst places the cursor on row 0, and the loop runs getCount times with moveToNext
		// at the end of each pass, so each row is read once.
		cursor.moveToFirst();
		String CNames[] = new String[cursor.getCount()];
		ArrayList<Integer> inactiveCalendars = getInactiveCalendars(context);

		for (int i = 0; i < CNames.length; i++) {

			String date = getDate(Long.parseLong(cursor.getString(3)));
			String time = getTime(Long.parseLong(cursor.getString(3)));
			String endtime, endTimeStamp;
			// Events without dtend get the fixed end time 12:00 pm and reuse the start
			// milliseconds as their end timestamp.
			if (cursor.getString(4) == null) {
				endtime = "12:00 pm";
				endTimeStamp = cursor.getString(3);
			} else {
				endtime = getTime(Long.parseLong(cursor.getString(4)));
				endTimeStamp = cursor.getString(4);
			}
			int cal_id = Integer.parseInt(cursor.getString(0));
			// Stored inactive values are compared with calendar_id minus one, so a stored 2 hides
			// the events of calendar 3.
			if (!inactiveCalendars.contains(cal_id - 1)) {

				if (!dateChosen.equals("")) {
					if (dateChosen.equals(date)) {
						tempList.add(new Type_Appointment(
								cursor.getString(1), time, endtime,
								cursor.getString(5), cursor
										.getString(0), date, cursor
										.getString(3), endTimeStamp, cursor
										.getString(7), cursor.getString(2)));
					}
				} else if (!appointmentID.equals("")) {
					tempList.add(new Type_Appointment(
							cursor.getString(1), time, endtime,
							cursor.getString(5),
							cursor.getString(0), date, cursor
									.getString(3), endTimeStamp, cursor
									.getString(7), cursor.getString(2)));

				}

			}

			cursor.moveToNext();
		}
		cursor.close();

		if (!appointmentID.equals("")) {
			// Sorting before the search makes the next and previous elements the neighbours in
			// start_timestamp order.
			Collections.sort(tempList, new AppointmentComparator());
			// get the requested appointment and its neighbour

			ArrayList<Type_Appointment> tempList2 = new ArrayList<Type_Appointment>();
			// Identifiers have the form calendar_id,name,date,starttime. Next returns the match
			// and the one after it, or null when the match is last. No match, or a loadTwo other
			// than Next or Previous, leaves an empty list.
			if (loadTwo.equals("Next")) {

				for (int i = 0; i < tempList.size(); i++) {
					// build each appointment's identifier and compare it to
					// the requested one
					String tempID = tempList.get(i).calendar_id + ","
							+ tempList.get(i).name + ","
							+ tempList.get(i).date + ","
							+ tempList.get(i).starttime;
					if (tempID.equals(appointmentID)) {
						tempList2.add(tempList.get(i));
						if (i + 1 < tempList.size()) {
							tempList2.add(tempList.get(i + 1));
							break;
						} else
							return null;
					}
				}

			} else if (loadTwo.equals("Previous")) {
				// Previous adds the match and then the one before it, returning null when the
				// match is first; the sort below moves the earlier one to index 0.
				for (int i = 0; i < tempList.size(); i++) {
					// build each appointment's identifier and compare it to
					// the requested one
					String tempID = tempList.get(i).calendar_id + ","
							+ tempList.get(i).name + ","
							+ tempList.get(i).date + ","
							+ tempList.get(i).starttime;
					if (tempID.equals(appointmentID)) {
						tempList2.add(tempList.get(i));
						if (i - 1 >= 0) {
							tempList2.add(tempList.get(i - 1));
							break;
						} else
							return null;
					}
				}

			}
			tempList = tempList2;
			Collections.sort(tempList, new AppointmentComparator());

		} else {
			Collections.sort(tempList, new AppointmentComparator());
		}
		return tempList;
	}

	/**
	 * Converts epoch milliseconds to MM-dd-yyyy in the device's default time zone. getAppointments
	 * compares this string with dateChosen by equality, so dateChosen has to use the same format.
	 */
	public static String getDate(long milliSeconds) {
		// Create a DateFormatter object for displaying date in specified
		// format.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	/**
	 * Formats on a 12-hour clock with an AM/PM marker in the default locale; for example, 14:05
	 * becomes 02:05 PM.
	 */
	public static String getTime(long milliSeconds) {
		// Create a DateFormatter object for displaying date in specified
		// format.
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	/**
	 * Returns the month as 1-12 through pattern M, unlike Calendar.MONTH, which is 0-11.
	 */
	public static int getMonth(long milliSeconds) {
		// Create a DateFormatter object for displaying date in specified
		// format.

		SimpleDateFormat formatter = new SimpleDateFormat("M");

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return Integer.parseInt(formatter.format(calendar.getTime()));
	}

	public static int getDayOfMonth(long milliSeconds) {
		// Create a DateFormatter object for displaying date in specified
		// format.

		SimpleDateFormat formatter = new SimpleDateFormat("d");

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return Integer.parseInt(formatter.format(calendar.getTime()));
	}

	public static int getYear(long milliSeconds) {
		// Create a DateFormatter object for displaying date in specified
		// format.

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return Integer.parseInt(formatter.format(calendar.getTime()));
	}

	/**
	 * chosenMonth is 0-based, so 0 means January and becomes targetMonth 1, which matches
	 * getMonth. One holder is added per matching event, so a day with three events appears three
	 * times.
	 */
	public static ArrayList<AppointmentHolder> getAllAppointmentsForMonth(
			Context context, int chosenMonth, int chosenYear) {
		ArrayList<AppointmentHolder> tempList = new ArrayList<AppointmentHolder>();
		int targetMonth = chosenMonth+1;

		Cursor cursor = context
				.getContentResolver()
				.query(Uri.parse("content://com.android.calendar/events"),
						new String[] { "calendar_id", "title", "description",
								"dtstart", "dtend", "eventLocation" }, null,
						null, null);
		cursor.moveToFirst();
		String CNames[] = new String[cursor.getCount()];
		ArrayList<Integer> inactiveCalendars = getInactiveCalendars(context);

		for (int i = 0; i < CNames.length; i++) {
			int cal_id = Integer.parseInt(cursor.getString(0));
			if (!inactiveCalendars.contains(cal_id - 1)) {
				int monthOfAppointment = getMonth(Long.parseLong(cursor
						.getString(3)));
				int dayOfMonth = getDayOfMonth(Long.parseLong(cursor
						.getString(3)));
				int year = getYear(Long.parseLong(cursor.getString(3)));

				if (monthOfAppointment == targetMonth && year == chosenYear) {
					tempList.add(new AppointmentHolder(monthOfAppointment,
							dayOfMonth, year));
				}

			}

			cursor.moveToNext();
		}
		cursor.close();
		return tempList;
	}

	/**
	 * On API 14 and later (above HONEYCOMB_MR2), every calendar is read from
	 * CalendarContract.Calendars with no selection. Earlier versions ask the legacy provider for
	 * rows with selected=1 and reuse the name as display, account and owner.
	 */
	public static ArrayList<Type_Calendar> getAllCalendars(Context context) {
		ArrayList<Type_Calendar> calendars = new ArrayList<Type_Calendar>();
		final String[] projection = new String[] { "_id", "name" };

		final String selection = "selected=1";
		final String path = "calendars";
		int currentapiVersion = Build.VERSION.SDK_INT;

		if (currentapiVersion > Build.VERSION_CODES.HONEYCOMB_MR2){
			final String[] EVENT_PROJECTION = new String[] {
				    CalendarContract.Calendars._ID,                           // 0
				    CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
				    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 2
				    CalendarContract.Calendars.OWNER_ACCOUNT                  // 3
				};

			// The indices for the projection array above.
			final int PROJECTION_ID_INDEX = 0;
			final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
			final int PROJECTION_DISPLAY_NAME_INDEX = 2;
			final int PROJECTION_OWNER_ACCOUNT_INDEX = 3;
			ContentResolver cr = context.getContentResolver();
			Uri uri = CalendarContract.Calendars.CONTENT_URI;   
			 String[] selectionArgs = new String[] {"sampleuser@gmail.com", "com.google", "sampleuser@gmail.com"}; 
			Cursor cur = cr.query(uri, EVENT_PROJECTION, null, null, null); 
	
			while (cur.moveToNext()) {
				long calID = 0;
				String displayName = null;
				String accountName = null;
				String ownerName = null;
				calID = cur.getLong(PROJECTION_ID_INDEX);
				displayName = cur.getString(PROJECTION_DISPLAY_NAME_INDEX);
				accountName = cur.getString(PROJECTION_ACCOUNT_NAME_INDEX);
				ownerName = cur.getString(PROJECTION_OWNER_ACCOUNT_INDEX);
				calendars.add(new Type_Calendar(calID,displayName,accountName,ownerName));
			}
			
			cur.close();
			return calendars;
			
		}else{

		
		// The cursor is null when neither provider authority answers; the null checks below then
		// leave the list empty.
		final Cursor managedCursor = getCalendarManagedCursor(context, projection,
				selection, path);

		if (managedCursor != null && managedCursor.moveToFirst()) {

			final int nameColumn = managedCursor
					.getColumnIndex("name");
			final int idColumn = managedCursor
					.getColumnIndex("_id");
			do {
				final String calName = managedCursor.getString(nameColumn);

				final String calId = managedCursor.getString(idColumn);
				 Type_Calendar calendar = new Type_Calendar(Long.parseLong(calId), calName, calName, calName);
				 calendars.add(calendar);

				if (calName != null && calName.contains("Test")) {
					final int calIdNumeric = Integer.parseInt(calId);
				}
			} while (managedCursor.moveToNext());
		}
		if (managedCursor != null) {
			managedCursor.close();
		}
		return calendars;
	}
	}
	/*** Query the calendar provider under both the old and new authority **/

	private static Cursor getCalendarManagedCursor(Context context,
			String[] projection, String selection, String path) {

		Uri calendars = Uri.parse("content://calendar/" + path);

		Cursor managedCursor = null;
		try {
			managedCursor = context.getContentResolver().query(calendars,
					projection, selection, null, null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		}
		if (managedCursor == null) {

			calendars = Uri
					.parse("content://com.android.calendar/" + path);

			try {
				managedCursor = context.getContentResolver().query(calendars,
						projection, selection, null, null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();

			}

		}

		return managedCursor;

	}
	/**
	 * Calendars are matched by list position i, not by ID: key i_calendar holds an int, and -1,
	 * the default, means no entry. For example, three calendars with 0_calendar=2 give [2]. Only
	 * the size of the getAllCalendars result is used.
	 */
	private static ArrayList<Integer> getInactiveCalendars(Context context) {
		ArrayList<Integer> listofints = new ArrayList<Integer>();
		SharedPreferences settings = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		ArrayList<Type_Calendar> calendars = AppointmentFunctions
				.getAllCalendars(context);
		for (int i = 0; i < calendars.size(); i++) {
			int index = settings.getInt(i + "_calendar", -1);
			if (index != -1) {
				listofints.add(index);
			}

		}
		return listofints;
	}
	
	
	/**
	 * eventID has to parse as a long, or NumberFormatException is thrown. Both branches write
	 * location and description to the event URI with the ID appended; the legacy column names
	 * apply up to HONEYCOMB_MR2. Returns true when at least one row was updated.
	 */
	public static boolean editLocation(Context context, Type_Appointment thisAppointment, String newLocation, String description){
		long eventId = Long.parseLong(thisAppointment.eventID);
		ContentResolver cr = context.getContentResolver();
		 ContentValues values = new ContentValues();
		 int rows;
		 Uri updateUri = Uri.parse("content://com.android.calendar/events");
		 
		 int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion <= Build.VERSION_CODES.HONEYCOMB_MR2){
	         values.put("eventLocation", newLocation);
	         values.put("description", description);
	         updateUri = ContentUris.withAppendedId(updateUri, eventId);
		   
	       }
		else{
			values.put(CalendarContract.Events.EVENT_LOCATION, newLocation);
	        values.put(CalendarContract.Events.DESCRIPTION, description);
		            
			// Build the event URI for the Calendar Provider
	         updateUri = ContentUris.withAppendedId(
	               CalendarContract.Events.CONTENT_URI, eventId);
		}
        //Submit the update to whichever provider has been properly appended above.
				
        rows = cr.update(updateUri, values, null, null);   
	    Log.i("AppointmentFunctions", "Rows updated: " + rows); 
		return rows > 0;
	}
	

}
