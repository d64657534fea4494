package com.evnezo.textyourmissedcalls;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SendSMSListener implements WakefulIntentService.AlarmListener {
	SharedPreferences prefs;
	public static final String prefsName = "TextYourMissedCallsPrefs";

	//Schedule the next alarm to calculate time delay for the user to send the message
	@Override
	public void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt) {
		// lpDelay is in minutes. Only 0–5, 10, 20, 30 and 60 are accepted; any other value keeps
		// 5. With the default of 3, the interval becomes 180000 ms.
		long interval = 5;
		SharedPreferences prefs = ctxt.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		if(prefs == null || prefs.equals(null))
		{
			Log.i("SENDING SMS", "ITS A NULL!");
		}
		int timebtwprefs = prefs.getInt("lpDelay", 3);
		if(timebtwprefs == 0)
		{
			interval = 0;
		}
		else if(timebtwprefs == 1)
		{
			interval = 1;
		}
		else if(timebtwprefs == 2)
		{
			interval = 2;
		}
		else if(timebtwprefs == 3)
		{
			interval = 3;
		}
		else if(timebtwprefs == 4)
		{
			interval = 4;
		}
		else if(timebtwprefs == 5)
		{
			interval = 5;
		}
		else if(timebtwprefs == 10)
		{
			interval = 10;
		}
		else if(timebtwprefs == 20)
		{
			interval = 20;
		}
		else if(timebtwprefs == 30)
		{
			interval = 30;
		}
		else if(timebtwprefs == 60)
		{
			interval = 60;
		}
		interval = interval*1000*60;
		
		//Check if the reply is enabled
		prefs = ctxt.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Here an unset replyEnabled reads as false, so nothing is sent until the flag has been
		// stored.
		boolean enabled = prefs.getBoolean("replyEnabled", false);
		
		//Check the variable to send the replies
		boolean sendTo = enabled;
		
		
		//Get the facebook message
		String facebookMessage = prefs.getString("facebookMessage", "");
		
		//Get the twitter message
		String twitterMessage = prefs.getString("twitterMessage", "");
		
		//Get the caller's phone number to send message to
    	String phoneNumber = prefs.getString("callerPhoneNumber", "");
    	String name = prefs.getString("callerName", "");
		
    	//Is the facebook option enabled?
    	boolean facebookEnabled = prefs.getBoolean("facebookEnabled", false);
    	
    	//Is the twitter option enabled?
    	boolean twitterEnabled = prefs.getBoolean("twitterEnabled", false);
    	
    	//check if googlemaps receiver is enabled
    	boolean googlemapsEnabled = prefs.getBoolean("googlemapsEnabled", false);
    	
    	//check if calendar receiver is enabled
    	boolean calendarEnabled = prefs.getBoolean("calendarEnabled", false);
    	
    	boolean facebookMostRecent = prefs.getBoolean("facebookMostRecent", false);
    	
    	boolean twitterMostRecent = prefs.getBoolean("twitterMostRecent", false);
    	
    	//Check if the phone is ringing or offhook
    	boolean ringing = prefs.getBoolean("ringing", false); 
    	boolean offhook = prefs.getBoolean("offhook", false);
    	
    	//Check if notification should be sent to answered
    	boolean sendAnswered = prefs.getBoolean("sendToAnswered", false);
    	
    	//Is the reciever set to Answered Calls?
    	boolean isAnswered = prefs.getBoolean("isAnswered", false);
    	
    	Log.e("SendSMSListner", "Outside IF + " + phoneNumber);
    	
    	// If sendTo is enabled and the phone number is not empty send the sms script
    	if(sendTo && !phoneNumber.equals("")){
    		Log.e("SendSMSListner", "Inside IF");
    		
    		// Which contacts to reply to: everyone (-2), any known contact (-1), selected contacts (-3) or a single contact ID
			int whichContact = prefs.getInt("whichContacts", -2);
			
			// Get the list of selected contact that will be replied to
			String contactList = prefs.getString("contactList", "");
			
			int contactID = getContactIDFromNumber(ctxt, phoneNumber);
			
			String isItCallOrText = prefs.getString("isItCallOrText", "call");
				
			// Check if the number appears in the selected contacts list
			if(whichContact == -2 || (whichContact == contactID) || (whichContact == -1 && contactID!=-2) || (whichContact == -3 && contactWithinSelected(contactList, contactID)) )
			{
				// Look up the activity class for the configured reply source
	    		try {
	    			// The loaded classes are not used. The only effect is that a
	    			// ClassNotFoundException skips the whole reply: no entry, no notification, no
	    			// clearing of the caller.
	    			if(facebookEnabled && facebookMostRecent)
	    			{
	    				Class.forName("com.evnezo.textyourmissedcalls.GetMostRecentFacebook");
	    			}
	    			else if(twitterEnabled && twitterMostRecent)
	    			{
	    				Class.forName("com.evnezo.textyourmissedcalls.GetMostRecentTweet");
	    			}
	    			else
	    			{
	    				Class.forName("com.evnezo.textyourmissedcalls.TransparentActivity");
	    			}
		    	    
	    			DBClass info = new DBClass(ctxt);
	    			info.openDatabase();
	    			String message = "";
		    		// A reply to an answered call overrides every other message source and tags
		    		// the entry "answered".
		    		if(!ringing && offhook && sendAnswered && isAnswered)
		        	{
		        		Log.i("SENDSMSLISTNER", "Sending Answered Message");
		        		//If sendtoanswered is checked, get the string in sendToAnsweredMessage from preferences
		        		message = prefs.getString("sendToAnsweredMessage", ctxt.getResources().getString(R.string.sendtoansweredcallsmessage));
		        		Class.forName("com.evnezo.textyourmissedcalls.TransparentActivity");
		        		isItCallOrText = "answered";
		        	}
		        	else
		        	{
		        		//Choose the reply message
			    		if(facebookEnabled)
			    		{
			    			//Create Facebook Message
							 message = facebookMessage;
			    		}
			    		else if(twitterEnabled)
			    		{
			    			//Create Twitter Message
			    			message =  twitterMessage;
			    		}
			    		else if (googlemapsEnabled) {
							// Get saved latitude and longitude and create
							// a Google Maps link to them
							float savedLat = prefs.getFloat("savedLat", 0);
							float savedLong = prefs.getFloat("savedLong", 0);
							// Float text is used as it is, e.g. 51.5 and -0.12 give
							// "?q=51.5,-0.12". Unset values give 0.0,0.0.
							String latString = savedLat + "";
							String longString = savedLong + "";
							message = "I'm near http://maps.google.com/?q=" + latString + "," + longString + " ";
						}
			    		else if(calendarEnabled)
			    		{
			    			//Create Calendar Message
			    			String messageFromCalendar =  CalendarActivity.getCurrentEvent(ctxt);
			    			// An empty calendar result falls back to the stored message. message
			    			// starts empty, so += acts as a plain assignment.
			    			if(messageFromCalendar.equals(""))
			    			{
			    				//General Message
				    			int selectedIndex = prefs.getInt("selectedMessage",1);
				    			try
				    			{
				    				message += info.getMessage(selectedIndex);
				    			}
				    			catch(Exception e)
				    			{
				    				message += ctxt.getResources().getString(R.string.automatedreply);
				    			}
			    			}
			    			else
			    			{
			    				message = messageFromCalendar;
			    			}
			    		}
			    		else
			    		{
			    			int selectedIndex = prefs.getInt("selectedMessage",1);
			    			//Create basic SMS Message
			    			message = "Automated reply. Call you back soon.";
			    			try
			    			{
			    				message = info.getMessage(selectedIndex);
			    			}
			    			catch(Exception e)
			    			{
			    			
			    			}
			    		}
		        	}
		        	info.closeDatabase();
		        	
		        	DBClass info1 = new DBClass(ctxt);
		    		info1.openDatabase();
		    		final Calendar c = Calendar.getInstance();
					int seconds = c.get(Calendar.SECOND);
					int minutes =  c.get(Calendar.MINUTE);
					int hour= c.get(Calendar.HOUR_OF_DAY);
					int day = c.get(Calendar.DAY_OF_MONTH);
					// Calendar.MONTH counts from 0, so January is stored as 1.
					int month = c.get(Calendar.MONTH)+1;
					// Stored with status "Pending". getStringDate(0,0) gives "0/0" and
					// getStringTime(0,0,0) gives "0:00:00".
					info1.createCallEntry(new Type_MissedCalls (getStringTime(seconds, minutes, hour), getStringDate(day, month), phoneNumber, name, 0, message, "Pending", isItCallOrText, getStringDate(0,0), getStringTime(0,0,0)));
					info1.closeDatabase();
					
					//Clear the stored caller
					SharedPreferences.Editor editor1 = prefs.edit();
					editor1.putLong("callerID", 0);
					editor1.putString("callerPhoneNumber", "");
					editor1.putString("callerName", "");
					editor1.commit();

						
					// Prepare intent which is triggered if the
			    	// notification is selected
			    	int unique_id = 234126728;
			    	
					//Pass history boolean to History activity
					Bundle basket1 = new Bundle();
					basket1.putBoolean("isHistory", true);
			    	Intent intent2 = new Intent(ctxt, History.class);
	
			    	intent2.putExtras(basket1);
			    	PendingIntent contentIntent = PendingIntent.getActivity(ctxt, 0, intent2, 0);
			    	
			    	// Build notification
			    	String notificationMessage = "Reply Text Will Be Sent";
			    	Notification notification = new Notification(R.drawable.ic_launcher, notificationMessage, System.currentTimeMillis());

			    	notification.setLatestEventInfo(ctxt, "Text Message Pending", notificationMessage, contentIntent);
			    	NotificationManager notificationManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);

			    	notification.defaults |= Notification.DEFAULT_LIGHTS;
			        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			        notificationManager.notify(unique_id, notification);
			        
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
    	}	
    	//Move onto the next queued task
		DBClass info = new DBClass(ctxt);
		info.openDatabase();
		ArrayList<Type_MissedCalls> alarm_data = info.getDataFromCalls();
		info.closeDatabase();
		// Runs after the new entry is written, so that entry can be the one chosen. If nothing is
		// queued, no alarm is set.
		Type_MissedCalls tas = TimeHelper.getNextActiveAlarm(alarm_data);
		if(tas != null)
		{	
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("queuedID", tas.id);
			editor.putString("queuedPhoneNumber", tas.phone);
			editor.putString("queuedName", tas.name);
			editor.commit();
			
			//Set current alarm.
			int hour = Integer.parseInt(TimeHelper.getHour(tas.time));
			int minute = Integer.parseInt(TimeHelper.getMinute(tas.time));
			int second = Integer.parseInt(TimeHelper.getSecond(tas.time));
			Calendar cal = new GregorianCalendar();
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute); 
			cal.set(Calendar.SECOND, second);
			cal.set(Calendar.MILLISECOND, 0);
			
			Calendar calCurrent = new GregorianCalendar();
			//Time difference between scheduled time and current time
			long timeDifference = calCurrent.getTimeInMillis() - cal.getTimeInMillis();
			// Worked example: with a 3-minute delay, interval is 180000. An entry logged 60 s ago
			// gives a timeDifference of 60000 and a timeToSchedule of 120000. The alarm then fires
			// 2 minutes from now, 3 minutes after the entry. An entry logged in the future gives a
			// larger value, so the interval is kept. An entry older than the delay gives a past
			// time, which AlarmManager fires at once.
			long timeToSchedule = interval-timeDifference;
			
			if(interval > timeToSchedule)
				interval = timeToSchedule;
			mgr.set(AlarmManager.RTC_WAKEUP, calCurrent.getTimeInMillis()+ interval, pi); 
		}
	}

	@Override
	public void sendWakefulWork(Context ctxt) {
		// Start the service
		Intent smsService = new Intent(ctxt, AlarmService.class);
		// WakefulIntentService holds a wake lock until AlarmService has handled the intent.
		WakefulIntentService.sendWakefulWork(ctxt, smsService);
	}

	@Override
	public long getMaxAge() {
		//Max age is 1/2 hour
		return(AlarmManager.INTERVAL_HOUR/2);
	}
	
	/**
	 * Returns the _ID of the last matching row, or -2 when no contact matches the number.
	 */
	public static int getContactIDFromNumber(Context context,String contactNumber)
	{
	    contactNumber = Uri.encode(contactNumber);
	    int phoneContactID = -2;
	    Cursor contactLookupCursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,contactNumber),new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},null,null,null);
	    while(contactLookupCursor.moveToNext())
	    {
	        phoneContactID = contactLookupCursor.getInt(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
	    }
	    contactLookupCursor.close();
	    
	    return phoneContactID;
	}
	
	public static boolean contactWithinSelected(String contactList, int contactID)
	{
		// IDs are joined by "&:&": "12&:&45&:&" splits into "12" and "45". Empty pieces are
		// skipped, and a non-numeric piece throws NumberFormatException.
		String contacts[] = contactList.split("&:&");
		
		// Check each contact selected
		for(int i= 0; i< contacts.length; i++)
		{
			if(!contacts[i].equals("")){
				if(contactID == Integer.parseInt(contacts[i].replace("&:&", "")))
				{
					Log.i("LOG", "SENDING TO SELECT");
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Arguments run seconds, minutes, hours. Minutes and seconds are zero-padded but the hour is
	 * not: (5,7,9) gives "9:07:05".
	 */
	public String getStringTime(int sec, int min, int h)
	{
		String second = Integer.toString(sec);
		String minute = Integer.toString(min);
		String hour = Integer.toString(h);
		
		//For consistent formatting
		if(min<10)
			minute = "0"+minute;
		if(sec<10)
			second = "0"+second;
		
		return hour+":"+minute+":"+second;
	}
	/**
	 * Unpadded month/day: (4,11) gives "11/4".
	 */
	public String getStringDate(int d, int m)
	{
		String day = Integer.toString(d);
		String month = Integer.toString(m);
		
		return month+"/"+day;
	}
}
