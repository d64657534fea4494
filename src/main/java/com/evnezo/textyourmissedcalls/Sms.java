package com.evnezo.textyourmissedcalls;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

/**
 * Wraps sending and composing SMS. Each instance registers its own sent and delivered receivers,
 * which stay registered until the reports of its last send are in.
 */
public class Sms {
	private Context context;
	private PendingIntent sentIntent, deliveredIntent;
	String phoneNumber = "000";
	
	/* Actions broadcast when our message was sent or delivered.
	 * Receivers for them are registered in the constructor of this class.
	 */
	private static final String SENT_ACTION = "SENT";
	private static final String DELIVERED_ACTION = "DELIVERED";
	
	/**
	 * The row of this instance's last send. A report carries the row of its own send, so it is
	 * recorded there even after a later sendMessage(..., id) call.
	 */
	long id = 0;
	
	/**
	 * This is the Sms constructor that gets called in order to register for notification
	 * of message sent/delivered.
	 * @param context
	 */
	public Sms(Context context) {
		this.context = context;
		registerForNotification();
	}
	
	private void registerForNotification() {
		// This method is called by the constructor, don't call it anywhere else.
		Intent sent = new Intent(SENT_ACTION);
		sent.setPackage(context.getPackageName());
		Intent delivered = new Intent(DELIVERED_ACTION);
		delivered.setPackage(context.getPackageName());
		// Intents with the same action and request code 0 resolve to the same PendingIntent, so
		// every instance shares one sent and one delivered PendingIntent.
		sentIntent = PendingIntent.getBroadcast(context, 0, sent, 0);
		deliveredIntent = PendingIntent.getBroadcast(context, 0, delivered, 0);
		// Status broadcasts are sent on behalf of this app, which holds SEND_SMS.
		context.registerReceiver(messageSentReceiver, new IntentFilter(SENT_ACTION),
				android.Manifest.permission.SEND_SMS, null);
		context.registerReceiver(messageDeliveredReceiver, new IntentFilter(DELIVERED_ACTION),
				android.Manifest.permission.SEND_SMS, null);
	}
	
	/**
	 * The messageSentReceiver is a BroadcastReceiver that is launched when a message has been sent.
	 */
	private BroadcastReceiver messageSentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each case opens the database, records a status against the report's row and closes
			// it again. A result code not listed here leaves the stored status unchanged.
			long id = intent.getLongExtra("id", Sms.this.id);
			switch (getResultCode())
			{
			    case Activity.RESULT_OK:
			    {
			        Toast.makeText(context, "Message sent",  Toast.LENGTH_SHORT).show();
			        
			    	// Connect to the database.
					DBClass info = new DBClass(context);
					info.openDatabase();

					// Add info.
					info.updateStatus(id, "Message sent.");

					// Close the database.
					info.closeDatabase();
			        
			        break;
			    }
			    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			    {
			    	Toast.makeText(context, "Sending failure",  Toast.LENGTH_SHORT).show();
			        
			    	// Connect to the database.
					DBClass info = new DBClass(context);
					info.openDatabase();

					// Add info.
					info.updateStatus(id, "Unable to send message.");

					// Close the database.
					info.closeDatabase();
			        
			        break;
			    }
			    case SmsManager.RESULT_ERROR_RADIO_OFF:
			    {
			        Toast.makeText(context, "Unable to send message",  Toast.LENGTH_SHORT).show();
			        
			    	// Connect to the database.
					DBClass info = new DBClass(context);
					info.openDatabase();

					// Add info.
					info.updateStatus(id, "Unable to send message.");

					// Close the database.
					info.closeDatabase();
			        
			        break;
			    }
			    case SmsManager.RESULT_ERROR_NULL_PDU:
			    {
			    	Toast.makeText(context, "Unable to send message",  Toast.LENGTH_SHORT).show();
			    	
			    	// Connect to the database.
					DBClass info = new DBClass(context);
					info.openDatabase();

					// Add info.
					info.updateStatus(id, "Unable to send message.");

					// Close the database.
					info.closeDatabase();
			    	
			        break;
			    }
			    case SmsManager.RESULT_ERROR_NO_SERVICE:
			    {
			        Toast.makeText(context, "No service",  Toast.LENGTH_SHORT).show();
			        
			    	// Connect to the database.
					DBClass info = new DBClass(context);
					info.openDatabase();

					// Add info.
					info.updateStatus(id, "Unable to send message.");

					// Close the database.
					info.closeDatabase();
			    	
			        break;
			    }
			}
			// A message that was not sent gets no delivery report, so this send's reports are in.
			if (getResultCode() != Activity.RESULT_OK && id == Sms.this.id) {
				Sms.this.context.unregisterReceiver(messageDeliveredReceiver);
				Sms.this.context.unregisterReceiver(this);
			}
		}
	};
	
	
	/**
	 * The messageDeliveredReceiver is a BroadcastReceiver that will be launched when
	 * the message that we send is delivered.
	 */
	private BroadcastReceiver messageDeliveredReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only RESULT_OK and RESULT_CANCELED are recorded. Any other code changes nothing.
			long id = intent.getLongExtra("id", Sms.this.id);
			switch (getResultCode())
			{
			    case Activity.RESULT_OK:
			    {
			        Toast.makeText(context, "Message delivered ",  Toast.LENGTH_SHORT).show();
			        
			    	// Connect to the database.
					DBClass info = new DBClass(context);
					info.openDatabase();

					// Add info.
					info.updateStatus(id, "Message delivered");

					// Close the database.
					info.closeDatabase();
			        
			        break;
			    }
			    case Activity.RESULT_CANCELED:
			    {
			        Toast.makeText(context, "Message not delivered ",  Toast.LENGTH_SHORT).show();
			        
			    	// Connect to the database.
					DBClass info = new DBClass(context);
					info.openDatabase();

					// Add info.
					info.updateStatus(id, "Message not delivered");

					// Close the database.
					info.closeDatabase();
			    	
			        break;
			    }
			}
			// The delivery report is the last one of a send.
			if (id == Sms.this.id) {
				Sms.this.context.unregisterReceiver(messageSentReceiver);
				Sms.this.context.unregisterReceiver(this);
			}
		}
	};
	
	/**
	 *  Launch the native SMS application.
	 */
	public void composeMessage(String number) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + number));
		context.startActivity(sendIntent);
	}
	/**
	 * Launch the native SMS application with a pre-filled number and SMS String.
	 * @param message
	 */
	public void composeMessage(String number, String message) {
		// This type, with "address" and "sms_body" extras, asks the messaging app to prefill both
		// the recipient and the text.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", message);
		sendIntent.putExtra("address", number);
		sendIntent.setType("vnd.android-dir/mms-sms");
		context.startActivity(sendIntent);
	}
	/**
	 * Launch the native SMS application with an array of pre-filled numbers and SMS.
	 * @param message
	 */
	public void composeMessage(String[] number, String message) {
		// A ";" follows every number, e.g. {"111","222"} becomes "111;222;". An empty array gives
		// an empty address.
		StringBuilder str = new StringBuilder();
		
		for (String i : number) {
			str.append(i).append(";");
		}
		
		composeMessage(str.toString(), message);
	}
	
	public void sendMessage(String number, String message) {
		sendMessage(number, message, false);
	}
	/**
	 * This method sends a message directly, optionally reporting sent/delivered status.
	 * @param number
	 * @param message
	 */
	public void sendMessage(String number, String message, boolean delivered) {
			SmsManager sms = SmsManager.getDefault();
			
			// Without delivery reports no PendingIntents are passed, so the status receivers never
			// fire and nothing is recorded in the database.
			if (delivered)
				sms.sendTextMessage(number, null, message, sentIntent, deliveredIntent);
			else
				sms.sendTextMessage(number, null, message, null, null);
	}
	
	public void sendMessage(String number, String message, long id2) {
		SmsManager sms = SmsManager.getDefault();
		// This overload always requests both reports, each carrying id2, with the row as request
		// code so that every send has its own PendingIntents.
		this.id = id2;
		sentIntent = PendingIntent.getBroadcast(context, (int) id2, new Intent(SENT_ACTION).setPackage(context.getPackageName()).putExtra("id", id2), 0);
		deliveredIntent = PendingIntent.getBroadcast(context, (int) id2, new Intent(DELIVERED_ACTION).setPackage(context.getPackageName()).putExtra("id", id2), 0);
		sms.sendTextMessage(number, null, message, sentIntent, deliveredIntent);
	}
	
	public void sendMessage(String[] number, String message) {
		sendMessage(number, message, false);
	}
	/**
	 * This method sends a message directly to multiple recipients, optionally reporting sent/delivered status.
	 * @param number
	 * @param message
	 */
	public void sendMessage(String[] number, String message, boolean delivered) {
		// A text has one destination, so each number gets its own message.
		for (String i : number) {
			sendMessage(i, message, delivered);
		}
	}
}
