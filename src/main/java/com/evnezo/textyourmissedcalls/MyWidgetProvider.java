/*
 * Home-screen widget that shows a red or green light for the "replyEnabled" preference, the name
 * from the first stored missed-call record, and four buttons. onUpdate builds views for every
 * instance of the widget. It wires each button to a broadcast back to this provider, each with its
 * own action. onReceive dispatches on that action: it repaints the light and flips the preference,
 * dials the first stored caller, or opens HomeActivity or History. State is shared through the
 * prefsName preferences file, the remoteViews field and lastCallerPhoneNumber.
 */
package com.evnezo.textyourmissedcalls;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Random;

public class MyWidgetProvider extends AppWidgetProvider {
private static final String ACTION_CLICK = "ACTION_CLICK";
private static final String ACTION_CALL = "ACTION_CALL";
private static final String ACTION_HOME = "ACTION_HOME";
private static final String ACTION_HISTORY = "ACTION_HISTORY";
/**
 * SendSMSListener declares the same file name and reads replyEnabled from it too.
 */
public static final String prefsName = "TextYourMissedCallsPrefs";
/**
 * Rebuilt for each widget in onUpdate and replaced by switchOnOffLight, so it holds only the most
 * recently built views.
 */
public RemoteViews remoteViews;
/**
 * Set from the first missed-call record in onUpdate and onReceive; when no record exists it keeps
 * whatever value it already had.
 */
String lastCallerPhoneNumber = ""; 

@Override
public void onUpdate(Context context, AppWidgetManager appWidgetManager,
        int[] appWidgetIds) {

    ComponentName thisWidget = new ComponentName(context, 
	    MyWidgetProvider.class);

    // Queries all placed instances of this provider rather than using only appWidgetIds, so every
    // widget is redrawn.
    int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
    for (int widgetId : allWidgetIds) {
    	int number = (new Random().nextInt(100));
	    remoteViews = new RemoteViews(context.getPackageName(), 
		    R.layout.widget_layout);
	    Log.w("WidgetExample", String.valueOf(number));
	    
	    //Get if the reply is enabled to set up the image accordingly
	    SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Defaults to true, so before the preference is first written the reply counts as enabled
		// and the light is green; onReceive reads it with the same default.
		boolean enabled = prefs.getBoolean("replyEnabled", true);
		if (!enabled) {
			// Set the traffic light as red
			remoteViews.setImageViewResource(R.id.ivLight, R.drawable.redlightwidget);
		} else {
			// Set the traffic light as green
			remoteViews.setImageViewResource(R.id.ivLight, R.drawable.greenlightwidget);
		}
		//In case there is no missed call info in the database, we don't want to change the text
		//Otherwise put the last caller name
		DBClass info = new DBClass(context);
		info.openDatabase();
		ArrayList<Type_MissedCalls> mObjectList = info.getDataFromCalls();
		info.closeDatabase();
		// With no stored calls the name view keeps the layout's text.
		if (!mObjectList.isEmpty())
		{
			remoteViews.setTextViewText(R.id.tvcallername, mObjectList.get(0).name);
			lastCallerPhoneNumber = mObjectList.get(0).phone;
			Log.i("LAST CALL", lastCallerPhoneNumber);
		}  
		// Register an onClickListener
	    Intent intent = new Intent(context, MyWidgetProvider.class);
	   
	    intent.setAction(ACTION_CLICK);
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
	    // All four PendingIntents use request code 0 and target this class; they stay distinct
	    // only because each has a different action, and FLAG_UPDATE_CURRENT replaces the extras of
	    // an existing match.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 
		    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    remoteViews.setOnClickPendingIntent(R.id.ivLight, pendingIntent);
	    
	    // The same Intent object is reused, so the call, home and history intents carry this
	    // PhoneNumber extra as well as the widget ids, while the click intent was made before it
	    // was added. The call handler rereads the number from the database instead of using the
	    // extra.
	    Bundle basket = new Bundle();
	    basket.putString("PhoneNumber", lastCallerPhoneNumber); 
        intent.putExtras(basket);
        
        intent.setAction(ACTION_CALL);
        pendingIntent = PendingIntent.getBroadcast(context, 
		    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ivCall, pendingIntent);
        
        intent.setAction(ACTION_HOME);
        pendingIntent = PendingIntent.getBroadcast(context, 
   		    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ivMain, pendingIntent);
	    
        intent.setAction(ACTION_HISTORY);
        pendingIntent = PendingIntent.getBroadcast(context, 
   		    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ivHistory, pendingIntent);
		
	    // Tell the AppWidgetManager to perform an update on the current app widget
	    appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }
}

@Override
    public void onReceive(Context context, Intent intent) {
		// Calling super first lets AppWidgetProvider route system widget broadcasts, such as
		// updates, to onUpdate; each custom action below is then tested on its own.
		super.onReceive(context, intent);
        
                // Check if it's the right action
		if(intent.getAction().equals(ACTION_CLICK)){

	        Log.i("Light", "CLICKED");
                // Get the widget manager and the component of our widget
		    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		    ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
		    // Get all widgets
		    int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);
		    
		    // Get prefs for currently selected
		    SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		    
		    // Update the selected image
		    for (int appWidgetID : ids) {
				// Runs before the preference is flipped, so switchOnOffLight reads the old value
				// and paints the new state; moving it after the commit would show the opposite
				// colour.
				switchOnOffLight(context, appWidgetManager, appWidgetID, prefs);
			}    
		    
		    boolean enabled = prefs.getBoolean("replyEnabled", true);
			
    		// Writes the negation of the stored value: true becomes false, and an unset
    		// preference, read as true, also becomes false.
    		if(enabled)
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("replyEnabled", false);
				editor.commit();
			}
			else
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("replyEnabled", true);
				editor.commit();
			}
		}
		
        if(intent.getAction().equals(ACTION_CALL)){
        	DBClass info = new DBClass(context);
			info.openDatabase();
		    ArrayList<Type_MissedCalls> mObjectList = info.getDataFromCalls();
		    info.closeDatabase();
		    if (!mObjectList.isEmpty())
			{	
				// Uses the same first record as onUpdate, read fresh on each click.
				lastCallerPhoneNumber = mObjectList.get(0).phone;
			}  
        	Log.i("Call", "CLICKED "+ lastCallerPhoneNumber);
    		// Dials only when a number exists; a null or empty number just logs which case it was.
    		if(lastCallerPhoneNumber!=null && !lastCallerPhoneNumber.equals(""))
    		{

        		try {
                       Intent callIntent = new Intent(Intent.ACTION_CALL);
               callIntent.setData(Uri.parse("tel:"+lastCallerPhoneNumber));
               // Needed because the activity is started from a broadcast receiver's context, not
               // from an activity.
               callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               context.startActivity(callIntent);
                   } catch (ActivityNotFoundException e) {
                       Log.e("LOG", "Call failed", e);
                   }
    		
    		}
    		else
    		{
    			if(lastCallerPhoneNumber == null)
    			{
    				Log.i("Call", "Null");
    			}
    			else if(lastCallerPhoneNumber.equals(""))
    			{
    				Log.i("Call", "Empty");
    			}
    		}
        }   
        
        if(intent.getAction().equals(ACTION_HOME)){
            try {
            	// The activity class is looked up by name; if it cannot be found, the exception is
            	// printed and nothing opens.
            	Class<?> ourClass = Class.forName("com.evnezo.textyourmissedcalls.HomeActivity");
        	    Intent ourIntent = new Intent(context, ourClass);
        	    ourIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               context.startActivity(ourIntent);
           } catch (ClassNotFoundException e) {
        	   e.printStackTrace();
           }
    	}  
        
        if(intent.getAction().equals(ACTION_HISTORY)){
            try {
            	Class<?> ourClass = Class.forName("com.evnezo.textyourmissedcalls.History");
        	    Intent ourIntent = new Intent(context, ourClass);
        	    ourIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               context.startActivity(ourIntent);
           } catch (ClassNotFoundException e) {
        	   e.printStackTrace();
           }
    	}   
	}
	
	/**
	 * Shows red when the pref is currently enabled and green when disabled, that is, the state
	 * about to be set. Only the light changes: the caller's name and the buttons stay.
	 */
	void switchOnOffLight(Context context, AppWidgetManager appWidgetManager, int appWidgetId, SharedPreferences prefs) 
	{ 
	   boolean enabled = prefs.getBoolean("replyEnabled", true);
	    
	   // Show the light for the state the reply is about to switch to
		 if(enabled)
		 {
			 // Currently enabled, so show red
			 remoteViews = new RemoteViews(context.getPackageName(),
				 R.layout.widget_layout);
			 remoteViews.setImageViewResource(R.id.ivLight, R.drawable.redlightwidget);
		 } else
		 {
			// Currently disabled, so show green
			 remoteViews = new RemoteViews(context.getPackageName(),
					 R.layout.widget_layout);
			remoteViews.setImageViewResource(R.id.ivLight, R.drawable.greenlightwidget);
		 }
		 // A partial update merges just the new image into the widget; updateAppWidget with these
		 // freshly inflated views would drop the name and click handlers set in onUpdate.
		 appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews); 
		} 
  
}
