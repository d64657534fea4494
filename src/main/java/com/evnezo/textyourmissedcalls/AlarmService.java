/*
 * Runs when the wakeful alarm fires: it reads the queued missed call from the shared preferences
 * file and, if replies are on and the caller passes the contact filter, builds a reply text and
 * opens an activity to send it. The text comes from one of several sources chosen by preference
 * flags, or from the saved-message database through DBClass. The answered-call text replaces them
 * when the call was picked up and sendToAnswered is on. The result gets the optional signature,
 * passes through MessageHandler.modifyMessage and reaches the chosen activity as Bundle extras.
 * The two static helpers resolve the caller to a contact ID and test it against the stored
 * selection list.
 */
package com.evnezo.textyourmissedcalls;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmService extends WakefulIntentService {
	
    /**
     * The name passed up is used by the underlying intent service to name its worker thread.
     */
    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        Log.i("ALARM", "It's alive!!!!");
        Intent intentalert = new Intent(Intent.ACTION_MAIN, null);
        intentalert.addCategory(Intent.CATEGORY_LAUNCHER);

        PowerManager pm = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);

        // A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on so the activity started
        // below is visible. The 10000 ms timeout given to acquire releases the lock by itself, so
        // no release call follows.
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "MyLock");
        wl.acquire(10000);
        SharedPreferences settings = this.getSharedPreferences(
                "TextYourMissedCallsPrefs", Context.MODE_PRIVATE);
        boolean replyEnabled = settings.getBoolean("replyEnabled", false);
        String facebookMessage = settings.getString("facebookMessage", "");
        String twitterMessage = settings.getString("twitterMessage", "");
        // An empty queued number means no call is waiting, and the check below then sends nothing;
        // queuedID defaults to 0 and is only forwarded as the id extra.
        String phoneNumber = settings.getString("queuedPhoneNumber", "");
        String name = settings.getString("queuedName", "");
        long id = settings.getLong("queuedID", 0);
        boolean facebookEnabled = settings.getBoolean("facebookEnabled", false);
        boolean twitterEnabled = settings.getBoolean("twitterEnabled", false);
        boolean googlemapsEnabled = settings.getBoolean("googlemapsEnabled",
                false);
        boolean calendarEnabled = settings.getBoolean("calendarEnabled", false);
        boolean facebookMostRecent = settings.getBoolean("facebookMostRecent",
                false);
        boolean twitterMostRecent = settings.getBoolean("twitterMostRecent",
                false);

        if (replyEnabled && !phoneNumber.equals("")) {

            // getContactIDFromNumber returns -2 for a number not in contacts, so an unknown caller
            // never matches the -1 rule or a positive single contact ID.
            int whichContact = settings.getInt("whichContacts", -2);
            int contactID = getContactIDFromNumber(this, phoneNumber);
            String contactList = settings.getString("contactList", "");

            if (whichContact == -2 // everyone
                    || whichContact == contactID // a single chosen contact
                    || (whichContact == -1 && contactID != -2) // any saved contact
                    || (whichContact == -3 && contactWithinSelected(
                            contactList, contactID)) // contacts in the selected list
            ) {

                boolean ringing = settings.getBoolean("ringing", false);
                boolean offhook = settings.getBoolean("offhook", false);
                boolean sendAnswered = settings.getBoolean("sendToAnswered",
                        false);

                try {

                    // Facebook most-recent outranks Twitter most-recent, and each also needs its
                    // enabled flag; otherwise TransparentActivity receives the message.
                    Class transClass;
                    if (facebookEnabled && facebookMostRecent) {
                        transClass = Class
                                .forName("com.evnezo.textyourmissedcalls.GetMostRecentFacebook");
                    } else if (twitterEnabled && twitterMostRecent) {
                        transClass = Class
                                .forName("com.evnezo.textyourmissedcalls.GetMostRecentTweet");
                    } else {
                        transClass = Class
                                .forName("com.evnezo.textyourmissedcalls.TransparentActivity");
                    }

                    String message = "";
                    // The answered-call text is used only when ringing is false, offhook is true
                    // and sendToAnswered is true. For example, ringing=false, offhook=true,
                    // sendAnswered=false still takes this branch and builds a normal reply.
                    if (ringing || !offhook || !sendAnswered) {
                        Log.i("AlarmService", "ringing " + Boolean.toString(ringing));
                        Log.i("AlarmService", "offhook " + Boolean.toString(offhook));
                        Log.i("AlarmService", "sendAnswered " + Boolean.toString(sendAnswered));
                        // The database opened here is closed on both exits of this branch: the
                        // early return when no time window matches, and the close after the
                        // message is chosen.
                        DBClass info = new DBClass(this);
                        info.openDatabase();
                        // Message source priority is Facebook text, then Twitter text, then a map
                        // link, then the calendar event happening now, then the saved messages.
                        String calendarEvent = calendarEnabled ? CalendarActivity.getCurrentEvent(this) : "";
                        if (facebookEnabled) {
                            message = facebookMessage;
                        } else if (twitterEnabled) {
                            message = twitterMessage;
                        } else if (googlemapsEnabled) {
                            // Coordinates default to 0 when never saved, which gives 0.0,0.0 in
                            // the link. Float-to-string concatenation gives the plain decimal
                            // form, so 40.7 becomes 40.7.
                            float savedLat = settings.getFloat("savedLat", 0);
                            float savedLong = settings.getFloat("savedLong", 0);
                            String latString = savedLat + "";
                            String longString = savedLong + "";

                            message = "I'm near http://maps.google.com/?q="
                                    + latString + "," + longString + " ";
                        } else if (!calendarEvent.equals("")) {
                            message = calendarEvent;
                        } else {

                            // localSelectedNotTime true, the default, sends the one chosen saved
                            // message; false picks a saved message by the current time of day.
                            boolean isOn = settings.getBoolean(
                                    "localSelectedNotTime", true);

                            if (!isOn) {
                                // get time
                                Calendar cal = Calendar.getInstance();
                                // HOUR_OF_DAY is 0-23, so all comparisons below use a 24-hour
                                // clock. The hour and minute text from TimeHelper goes through
                                // parseInt, which throws NumberFormatException on non-numeric
                                // text.
                                int hour = cal.get(Calendar.HOUR_OF_DAY);
                                int minute = cal.get(Calendar.MINUTE);

                                // Takes the first saved message whose window holds the current
                                // time, with both ends inclusive. For example, 09:00-17:30 matches
                                // 17:30 but not 17:31, and 22:00-06:00 matches 23:00 and 05:00.
                                int foundIndex = -1;
                                ArrayList<Type_SavedMessage> messageData = info
                                        .getDataFromMessages();

                                for (int i = 0; i < messageData.size(); i++) {
                                    // Messages lacking either a start or an end time are skipped,
                                    // so they can never be chosen by time.
                                    if (messageData.get(i).startTime != null
                                            && messageData.get(i).endTime != null) {
                                        int timeStartHour = Integer
                                                .parseInt(TimeHelper
                                                        .getHour(messageData
                                                                .get(i).startTime));
                                        int timeStartMinute = Integer
                                                .parseInt(TimeHelper
                                                        .getMinute(messageData
                                                                .get(i).startTime));
                                        int timeEndHour = Integer
                                                .parseInt(TimeHelper
                                                        .getHour(messageData
                                                                .get(i).endTime));
                                        int timeEndMinute = Integer
                                                .parseInt(TimeHelper
                                                        .getMinute(messageData
                                                                .get(i).endTime));
                                        // Find time that we are at or past the
                                        // start time
                                        if ((timeStartHour < hour)
                                                || (timeStartHour == hour && timeStartMinute <= minute)) {
                                            // and at or before the end time
                                            if ((timeEndHour > hour)
                                                    || (timeEndHour == hour && timeEndMinute >= minute)) {
                                                foundIndex = i;
                                                break; // found the index
                                                // within time range

                                            }
                                        }
                                        // When the same-day test does not match,
                                        // PhoneHelper.inWindowPastMidnight gets all three times as
                                        // minutes since midnight; for example, 22:30 becomes
                                        // 22*60+30 = 1350.
                                        if (PhoneHelper.inWindowPastMidnight(timeStartHour * 60 + timeStartMinute,
                                                timeEndHour * 60 + timeEndMinute, hour * 60 + minute)) {
                                            foundIndex = i;
                                            break;
                                        }
                                    }
                                }
                                // No saved message covers the current time, so the service returns
                                // without sending anything.
                                if (foundIndex == -1) {
                                    info.closeDatabase();
                                    return;
                                }

                                message = messageData.get(foundIndex).message;

                            } else {

                                // selectedMessage defaults to 1. The fixed text remains when
                                // getMessage throws, and that exception is dropped.
                                int whichMessage = settings.getInt(
                                        "selectedMessage", 1);
                                message = "Automated reply. Call you back soon.";

                                try {
                                    message = info
                                            .getMessage(whichMessage);
                                } catch (Exception e) {

                                }
                                
                            }
                        }
                        info.closeDatabase();

                    }
                    else {
                        Log.i("AlarmService", "Sending Answered Message");
                        // A saved sendToAnsweredMessage wins; the string resource only serves as
                        // the default when none is saved.
                        String toreplace = getResources().getString(
                                R.string.sendtoansweredcallsmessage);
                        message = settings.getString("sendToAnsweredMessage",
                                toreplace);
                        // Answered-call texts always go to TransparentActivity, overriding any
                        // most-recent Facebook or Twitter choice made above.
                        transClass = Class
                                .forName("com.evnezo.textyourmissedcalls.TransparentActivity");
                    }

                    String signature = settings.getString("etSignature",
                            "-Via TextYourMissedCalls");
                    boolean showSignature = settings.getBoolean("cbSignature",
                            true);

                    // The signature is appended with no separator, so any space between body and
                    // signature has to come from the saved texts themselves. cbSignature defaults
                    // to true, with a fixed default signature.
                    if (showSignature) {
                        message = message + signature;

                    }

                    // The signature is already attached, so it gets the same processing as the
                    // body, with the queued caller name passed in.
                    message = MessageHandler.modifyMessage(this, message, name);
                    Intent ourIntent = new Intent(this, transClass);
                    Bundle basket = new Bundle();
                    basket.putString("phoneNumber", phoneNumber);
                    basket.putString("name", name);
                    basket.putString("message", message);
                    basket.putLong("id", id);
                    ourIntent.putExtras(basket);
                    // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                    ourIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(ourIntent);

                } catch (ClassNotFoundException e) {
                    // Only Class.forName throws this, and in that case nothing is sent.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks the number up through PhoneLookup.CONTENT_FILTER_URI after Uri.encode, so characters
     * such as + and # stay inside one path segment. Returns -2 when no row matches; when several
     * contacts share the number, the loop keeps the last row's _ID.
     */
    public static int getContactIDFromNumber(Context context,
            String contactNumber) {
        contactNumber = Uri.encode(contactNumber);
        int phoneContactID = -2;
        Cursor contactLookupCursor = context
                .getContentResolver()
                .query(Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        contactNumber),
                        new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
                                ContactsContract.PhoneLookup._ID }, null, null, null);
        while (contactLookupCursor.moveToNext()) {
            phoneContactID = contactLookupCursor
                    .getInt(contactLookupCursor
                            .getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
        }
        contactLookupCursor.close();

        return phoneContactID;
    }

    /**
     * contactList holds contact IDs joined by &:&; for example, &:&12&:&34 splits into an empty
     * piece, 12 and 34. Empty pieces are skipped and the first equal ID returns true. A
     * non-numeric piece makes parseInt throw NumberFormatException.
     */
    public static boolean contactWithinSelected(String contactList,
            int contactID) {
        String[] ids = contactList.split("&:&");
        for (int i = 0; i < ids.length; i++) {
            if (!ids[i].equals("")) {
                if (contactID == Integer.parseInt(ids[i].replace("&:&", ""))) {
                    Log.i("LOG", "SENDING TO SELECT");
                    return true;
                }
            }
        }
        return false;
    }

}
