package com.evnezo.textyourmissedcalls;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;

/**
 * Tracks call state across phone-state broadcasts. Ringing followed by idle, with no off-hook in
 * between, counts as a missed call. Answered calls are handled only when that option is enabled,
 * once they end and so are in the call log.
 */
public class ServiceReceiver extends BroadcastReceiver {
	static final String TAG = "STATELISTENER";
	MissedCallListener phoneListener;
	boolean ringing = false;
	boolean offhook = false;
	boolean sendAnswered = false;
	SharedPreferences prefs;
	public static final String prefsName = "TextYourMissedCallsPrefs";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Each broadcast gets a fresh receiver object, so the flags are reloaded from preferences
		// here and written back after every change.
		phoneListener = new MissedCallListener();
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		ringing = prefs.getBoolean("ringing", false);
		offhook = prefs.getBoolean("offhook", false);
		sendAnswered = prefs.getBoolean("sendToAnswered", false);
		
		String state = intent.getStringExtra("state");
		if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			Log.d(TAG, "OFFHOOK");
			// Off-hook right after ringing means the incoming call was answered. A message is
			// queued when the call ends, and only when "sendToAnswered" is set now.
			if (ringing){
				offhook = true;
				ringing = false;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("offhook", offhook);
				editor.putBoolean("ringing", ringing);
				editor.putBoolean("isAnswered", true);
				editor.putBoolean("answeredPending", sendAnswered);
				editor.commit();
			} else{
				// Off-hook with no prior ring is an outgoing call, so nothing is sent.
				offhook = true;
				ringing = false;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("offhook", offhook);
				editor.putBoolean("ringing", ringing);
				editor.commit();
			}
		}else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			Log.d(TAG, "IDLE");
			Log.d(TAG, "ringing " + ringing + " offhook " + offhook);
			// Offhook stays true after an answered or outgoing call until the next ring clears it,
			// so the idle that follows such a call sends nothing, but for an answered call that
			// waits for its reply.
			if(ringing && !offhook){
				ringing = false;
				offhook = false;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("offhook", offhook);
				editor.putBoolean("ringing", ringing);
				editor.putBoolean("isAnswered", false);
				editor.commit();
				checkSendMessage(context, intent);
			} else if (prefs.getBoolean("answeredPending", false)) {
				prefs.edit().putBoolean("answeredPending", false).commit();
				checkSendMessage(context, intent);
			}
		} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			ringing = true;
			offhook = false;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("offhook", offhook);
			editor.putBoolean("ringing", ringing);
			editor.putBoolean("answeredPending", false);
			editor.commit();
		} else {
			try{
				Log.d("DEBUG", "Unknown&unwanted phone state"+ state.toString());
			}catch(Exception ex)
			{
				Log.e("ERROR", ex.toString());
			}
		}
	}


	private void checkSendMessage(final Context context, Intent intent) {
		//delay execution for half a second so the call log is up to date
		Handler handler = new Handler(); 
		// The handler is bound to the thread running onReceive, so the lookup runs on that thread
		// 500 ms later.
		handler.postDelayed(new Runnable() { 
		     public void run() 
		     { 
		    	 	//Get info 
			 		Log.i("CallLogDetailsActivity", "Getting Log activity...");
			 		String[] projection = new String[] {CallLog.Calls.NUMBER};
					// Rows are sorted newest first, so the first row holds the number of the call
					// that just ended.
					Cursor cur = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, "date desc");
					if (!cur.moveToFirst()) {
						cur.close();
						return;
					}
					 String lastCallnumber = cur.getString(0);
					 cur.close();
					 
					 //find name by number
					 String name = findNameByPhoneNumber(context, lastCallnumber);
					 //get messaging preferences
					 prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
					 int callsOrTexts = prefs.getInt("callsOrTexts", 0);
					 SharedPreferences.Editor editor = prefs.edit();
					 // Only the values 0 and 2 queue a message. Any other value leaves preferences
					 // and alarms untouched.
					 if(callsOrTexts == 0 || callsOrTexts == 2)
					 {
							// These values are committed before scheduling, so they are already
							// stored when the alarms fire.
							editor.putString("callerPhoneNumber", lastCallnumber);
							editor.putString("callerName", name);
							editor.putString("isItCallOrText", "call");
							editor.commit();
							
							//setup schedule
							WakefulIntentService.scheduleAlarms(new SendSMSListener(), context, true);
					 }

		     } 
		}, 500);  
	}

	
    //find name by phone number
  	private String findNameByPhoneNumber(Context context, String phone) {
  		ContentResolver contentResolver = context.getContentResolver();
  		Cursor contactLookupCursor = contentResolver.query( Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)), new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup._ID}, null, null, null);
  		 
  		// Returns the first matching display name. With no match, the number itself is returned in
  		// place of a name.
  		try {
  			while(contactLookupCursor.moveToNext()){
  				String thisName =  contactLookupCursor.getString(contactLookupCursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
  				String	contactMatch =  contactLookupCursor.getString(contactLookupCursor.getColumnIndexOrThrow(PhoneLookup._ID));
  				Log.d("LOG", "contactMatch name: "+thisName);
  				return thisName;
  			}
  		} finally {
  			contactLookupCursor.close();
  		}
  		
  		return phone;
  	}
  	
  	
    /**
     * Returns -2 when no contact matches. With several matches, the ID from the last row wins.
     */
    public static int getContactIDFromNumber(Context context, String contactNumber) {
        int phoneContactID = -2;    
 
        Cursor contactLookupCursor = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber)), new String[] {PhoneLookup.DISPLAY_NAME, PhoneLookup._ID}, null, null, null);
        while(contactLookupCursor.moveToNext()){
                phoneContactID = contactLookupCursor.getInt(contactLookupCursor.getColumnIndexOrThrow(PhoneLookup._ID));
        }
        contactLookupCursor.close();
 
        return(phoneContactID);
    }
}
