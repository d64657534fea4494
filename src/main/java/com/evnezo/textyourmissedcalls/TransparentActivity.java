/*
 * Sends one queued text reply to a missed call and then shows a notification. onCreate reads the
 * phone number, name, message and row id from the launching intent and starts SendSMSTask. The
 * task sends only if the row's status is still "Pending", then marks the row sent and stamps its
 * send time and date. Back on the UI thread it reschedules alarms through WakefulIntentService,
 * posts a notification if something was sent, and finishes the activity.
 */
package com.evnezo.textyourmissedcalls;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.util.Calendar;

public class TransparentActivity extends Activity {

	String phoneNumber;
	String name;
	String message;
	long id;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras, because getExtras returns null when there are none and the
        // next line would then throw.
        Bundle gotBasket = getIntent().getExtras();  
        phoneNumber = gotBasket.getString("phoneNumber");
        name = gotBasket.getString("name");          
        message = gotBasket.getString("message"); 
        id = gotBasket.getLong("id");
        
        // doInBackground ignores these params.
        new SendSMSTask().execute(new String[] { null,null,null });
    }
	

	
	/**
	 * Builds "H:mm:ss" with minutes and seconds padded and the hour unpadded; note the argument
	 * order is seconds, minutes, hours. Example: (5, 7, 9) gives "9:07:05", the three-field form
	 * that TimeHelper.getSecond requires.
	 */
	public String getStringTime(int secs, int mins, int hours){
		String second = Integer.toString(secs);
        String minute = Integer.toString(mins);
        String hour = Integer.toString(hours);
        if (mins < 10){
        	minute = "0" + minute;
        }
        if (secs < 10){
        	second = "0" + second;
        }
        return hour + ":" + minute + ":" + second; 
	}
	
	/**
	 * Produces "M/d" with no padding, e.g. day 3 of month 3 gives "3/3".
	 */
	public String getStringDate(int dayValue, int monthValue){	
		String day = Integer.toString(dayValue);
		String month = Integer.toString(monthValue);
		return month + "/" + day;		
	}
	
	private class SendSMSTask extends AsyncTask<String,Integer,Long> {
		
		/**
		 * The dialog is created and shown as soon as the task object is constructed; onPreExecute
		 * then shows it again.
		 */
		ProgressDialog dialog = ProgressDialog.show(TransparentActivity.this, "", "Loading. Please wait...", true);
		String result = "";
		boolean smsSent = false;
		
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
			
		}

		@Override
		protected Long doInBackground(String... params) { 
			Sms sms = new Sms(getApplicationContext());
			DBClass info = new DBClass(TransparentActivity.this);
			info.openDatabase();
			// Sending only when the status is still "Pending" means a rerun for the same id does
			// not text twice, nor touch the row.
			String status = info.getStatus(id);
			if (status.equals("Pending")){
				Log.i("Sending SMS", "Sending SMS");
				sms.sendMessage(phoneNumber, message, id);   
				smsSent = true;
				info.updateStatus(id, "Message sent.");    
			
	    		Calendar cal = Calendar.getInstance();
	    		int second = cal.get(Calendar.SECOND);
	    		int minute = cal.get(Calendar.MINUTE);
	    		int hour = cal.get(Calendar.HOUR_OF_DAY);
	    		int day = cal.get(Calendar.DAY_OF_MONTH);
	    		// Calendar.MONTH is zero-based, hence the +1.
	    		int month = 1 + cal.get(Calendar.MONTH);

	    		info.updateSendTime(id, getStringTime(second, minute, hour));
	    		info.updateSendDate(id, getStringDate(day, month));
			}

			info.closeDatabase();
			return 0L; 
		}
	      protected void onProgressUpdate(Integer... progress) 
	      {
	      }

	      protected void onPostExecute(Long result) 
	      {	 
	    	  dialog.dismiss();
	    	  // Alarms are rescheduled whether or not a message went out.
	    	  WakefulIntentService.scheduleAlarms(new SendSMSListener(),TransparentActivity.this,true);
		      if (smsSent){
		    	  // The same id is cancelled and then reused for notify, so each new notification
		    	  // replaces the previous one.
		    	  int unique_id = 234126728;
		    	  NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		    	  nm.cancel(unique_id);
		    	  Bundle basket = new Bundle();
		    	  basket.putBoolean("isHistory", true);
		          Intent intent2 = new Intent(TransparentActivity.this, History.class);
		          intent2.putExtras(basket);
		          // Tapping the notification opens History with isHistory set to true.
		          PendingIntent contentIntent = PendingIntent.getActivity(TransparentActivity.this, 0, intent2, 0);
		          
		          Notification notification = new Notification(R.drawable.ic_launcher, "Text Msg Reply to Missed Call", System.currentTimeMillis());
		          
		          notification.setLatestEventInfo(TransparentActivity.this, "Text Message Sent", "Txt Msg sent in reply to missed call.", contentIntent);
		          NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		          
		          notification.defaults |= Notification.DEFAULT_LIGHTS;
		          notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		          
		          notificationManager.notify(unique_id, notification);   
		      }
			  // Runs on every path, so the activity always closes after one send attempt.
			  finish();
	      }
	   }
}
