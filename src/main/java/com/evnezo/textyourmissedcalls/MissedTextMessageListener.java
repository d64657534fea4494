/*
 * Listens for incoming SMS broadcasts and schedules an automatic reply to each sender, but only
 * when the saved "callsOrTexts" choice is 1 or 2. Each message part is checked against DBClass to
 * see whether a text went to that number in the last five minutes. If not, the sender's contact
 * name is looked up, and the number, the name and the marker "text" are written to the shared
 * preferences file. SendSMSListener alarms are then scheduled through WakefulIntentService, and
 * the schedule call itself carries no sender data.
 */
package com.evnezo.textyourmissedcalls;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class MissedTextMessageListener extends BroadcastReceiver {

	SharedPreferences prefs;
	/**
	 * Same file name as the tab activity's, so the spinner choice saved there is read here.
	 */
	public static final String prefsName = "TextYourMissedCallsPrefs";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
		{
			Bundle bundle = intent.getExtras();        
            SmsMessage[] msgs = null;
            try
            {
	            if(bundle != null)
	            {
	            	this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	            	// The stored value is the spinner position saved by the tab activity. An unset
	            	// key gives 0, which returns below with nothing scheduled, as does any value
	            	// other than 1 or 2.
	            	int callsOrTexts = prefs.getInt("callsOrTexts", 0);
	            	Log.i("MISSEDTEXTMESSAGE",callsOrTexts+"");
	            	if(callsOrTexts != 1 && callsOrTexts != 2)
	            		return;
	                    
	                // One raw PDU per message part. A long SMS arrives as several parts, and each
	                // part goes through the whole check-and-schedule loop on its own.
	                Object[] pdus = (Object[]) bundle.get("pdus");
	                msgs = new SmsMessage[pdus.length];            
	                for(int i=0; i<msgs.length; i++)
	                {
	                    msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);      
	                    String msg_from = msgs[i].getOriginatingAddress();
	                    String msgBody = msgs[i].getMessageBody();
	                    // The database is opened and closed around the single lookup for each
	                    // part, so no connection outlives one loop pass.
	                    DBClass info = new DBClass(context);
	                    info.openDatabase();
	            		Log.i("MISSEDTEXTMESSAGE","AFTER OPEN DATABASE");
	            		// The five-minute check runs before any preference is written, so a repeat
	            		// sender inside the window leaves the stored caller details untouched.
	            		boolean sentWithinLastMinutes = info.textSentWithinLastMinutesFromNumber(5, msg_from);
	            		info.closeDatabase();
	            		Log.i("CHECKING","LAST MINUTES "+sentWithinLastMinutes);
	            		if(!sentWithinLastMinutes)
	            		{
	                    String name = findNameByPhoneNumber(context,msg_from);
	                    // Every qualifying part overwrites the same three keys, so if several
	                    // senders in one broadcast qualify, only the last one's details remain
	                    // when the alarm work runs.
	                    SharedPreferences.Editor editor = prefs.edit();
	            		editor.putString("callerPhoneNumber", msg_from);
	            		editor.putString("callerName", name);
	            		editor.putString("isItCallOrText", "text");
	            		editor.commit();
	                    Log.i(msg_from, msgBody);
	                    WakefulIntentService.scheduleAlarms(new SendSMSListener(), context, true);
	            		}
	                }
	                return;
	            }
            }
            catch(Exception e)
            {
            	// Any failure, such as a missing "pdus" extra or a database error, is logged and
            	// the broadcast ends with no reply scheduled.
            	Log.e("MISSEDTEXTMESSAGE", "No reply scheduled", e);
            }
		}
	}

	
	
	/**
	 * Returns the display name of the first contact matching the number, or the number itself when
	 * nothing matches, so callers always get a printable string.
	 */
	private String findNameByPhoneNumber(Context context, String phoneNumber) {
		ContentResolver contentResolver = context.getContentResolver();
		
	    // Encoding keeps characters such as '+' or spaces inside a single path segment of the
	    // lookup URI.
	    Uri uri = Uri.withAppendedPath(
	            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
	            Uri.encode(phoneNumber));

	    String[] projection = new String[] {
	            ContactsContract.Contacts.DISPLAY_NAME,
	            ContactsContract.Contacts._ID };

	    Cursor cursor = contentResolver.query(uri, projection, null, null, null);

	    try {
	        if (cursor.moveToNext()) {
	            String contactName = cursor.getString(cursor
	                    .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
	            String contactId = cursor
	                    .getString(cursor
	                            .getColumnIndexOrThrow(ContactsContract.Contacts._ID));

	            Log.d("LOG", "contactMatch name: " + contactName);

	            return contactName;
	        }
	    } finally {
	        // Runs on both the early return and the fall-through, so the cursor is closed whether
	        // or not a contact matched.
	        cursor.close();
	    }
	    return phoneNumber;
	}
}
