/*
 * Runs the home dashboard. Seven image buttons each start another screen, and five light images
 * act as mutually exclusive switches for the auto-reply mode, stored as booleans in one shared
 * preferences file. onCreate finds the views and attaches anonymous listeners, and onResume
 * repaints every light from the stored flags. A light tap writes the flags, commits, repaints all
 * lights through one of the enable methods and shows a toast built by getMessage. getMessage reads
 * the same flags back to describe the reply that will be sent.
 */
package com.evnezo.textyourmissedcalls;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

/*
 * Opening Dashboard Activity.
 * This is the main view for users before visiting the menu [Set Preferences and what-not]
 */
public class HomeActivity extends Activity implements OnClickListener {
	
	/**
	 * Name of the preferences file this screen reads and writes; onCreate, onResume and getMessage
	 * all open it with MODE_PRIVATE, so every key used below lives in this one file.
	 */
	public static final String prefsName = "TextYourMissedCallsPrefs";

	
	/**
	 * Buttons found in onCreate. Each opens one screen when tapped, and none is read again after
	 * its listener is set.
	 */
	ImageView ivFacebook;
	ImageView ivTwitter;
	ImageView ivLocal;
	ImageView ivGoogleMaps;
	ImageView ivCalendar;
	ImageView ivHistory;
	ImageView ivSettings;
	
	//Lights showing which reply mode is enabled
	ImageView ivLight_Facebook, ivLight_Local, ivLight_GoogleMaps, ivLight_Calendar, ivLight_Twitter;
	
	//Accessing shared preferences
	SharedPreferences prefs;
	
	
	@Override
	public void onClick(View v) {
		
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which search it. An id
		// missing from newmain gives null, and the setOnClickListener call that follows would then
		// throw.
		setContentView(R.layout.newmain);
		
		//Get shared preferences
		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		
	//FACEBOOK
		ivFacebook = (ImageView) findViewById(R.id.ivFacebook);
		// Every button listener follows this pattern: resolve the target Activity class by its
		// fully qualified name, wrap it in an explicit Intent from this screen, and start it. If
		// the name does not resolve, the ClassNotFoundException is printed and the tap does
		// nothing.
		ivFacebook.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					try {
						Class ourClass = Class.forName("com.evnezo.textyourmissedcalls.FacebookWindowActivity");
						Intent ourIntent = new Intent(HomeActivity.this, ourClass);
						startActivity(ourIntent);
						} catch (ClassNotFoundException e) {
						e.printStackTrace();
						}
				
			}
		});
	
	//TWITTER
		ivTwitter = (ImageView) findViewById(R.id.ivTwitter);
		ivTwitter.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					try {
						Class ourClass = Class.forName("com.evnezo.textyourmissedcalls.TextTweet");
						Intent ourIntent = new Intent(HomeActivity.this, ourClass);
						startActivity(ourIntent);
						} catch (ClassNotFoundException e) {
						e.printStackTrace();
						}
				
			}
		});
	
		//LOCAL
		ivLocal = (ImageView) findViewById(R.id.ivLocal);
		ivLocal.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					try {
						Class ourClass = Class.forName("com.evnezo.textyourmissedcalls.TextYourMissedCallsActivity");
						Intent ourIntent = new Intent(HomeActivity.this, ourClass);
						startActivity(ourIntent);
						} catch (ClassNotFoundException e) {
						e.printStackTrace();
						}
			}
			
		});
		
	//GOOGLE MAPS
		ivGoogleMaps = (ImageView) findViewById(R.id.ivGoogleMaps);
		ivGoogleMaps.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
		       
		        // Launch Google Map Activity after clicking Google Maps Button
		         try {
					// Unlike most button listeners, this one catches every Exception, so a failure
					// thrown by startActivity itself is also printed and swallowed rather than
					// ending the app.
					Class ourClass = Class.forName("com.evnezo.textyourmissedcalls.GoogleMapsActivity");
						Intent ourIntent = new Intent(HomeActivity.this, ourClass);
						 startActivity(ourIntent);
					} catch (Exception e) {
					e.printStackTrace();
				}     	
			}
			
		});
	
		//CALENDAR
			
			ivCalendar = (ImageView) findViewById(R.id.ivCalendar);
			ivCalendar.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					          try {
						    // Catches every Exception like the maps button, so both a bad class
						    // name and a failed start leave the user on this screen.
						    Class ourClass = Class.forName("com.evnezo.textyourmissedcalls.CalendarActivity");
						    Intent ourIntent = new Intent(HomeActivity.this, ourClass);
						    startActivity(ourIntent);
					        } catch (Exception e) {
						    e.printStackTrace();
					        }       
				}
				
			});
		
		//CALL LOG
			ivHistory = (ImageView) findViewById(R.id.ivCallLog);
			ivHistory.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
						try {
							Class ourClass = Class.forName("com.evnezo.textyourmissedcalls.History");
							Intent ourIntent = new Intent(HomeActivity.this, ourClass);
							startActivity(ourIntent);
							} catch (ClassNotFoundException e) {
							e.printStackTrace();
							}
					
				}
				
			});

		
		//SETTINGS
			ivSettings = (ImageView) findViewById(R.id.ivSettings);
			ivSettings.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
						try {
							Class ourClass = Class.forName("com.evnezo.textyourmissedcalls.SettingsActivity");
							Intent ourIntent = new Intent(HomeActivity.this, ourClass);
							startActivity(ourIntent);
							} catch (ClassNotFoundException e) {
							e.printStackTrace();
							}
					
				}
				
			});
			
	//LIGHTS IDS and ACTIONS
		//FACEBOOK
			ivLight_Facebook = (ImageView) findViewById(R.id.ivLightFacebook);
			ivLight_Facebook.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					try {
						// The stored flag, false when the key was never written, decides whether
						// this tap switches Facebook mode on or off. The other four light
						// listeners repeat this logic with their own key.
						boolean facebookEnabled = prefs.getBoolean("facebookEnabled", false); 
						
						if(!facebookEnabled){
							// isChecked is always true on this path, so the block below always
							// clears the other four modes. That keeps at most one of the five
							// flags true after any tap, provided that already held before it.
							boolean isChecked = true;
							Editor editor = prefs.edit();
							editor.putBoolean("facebookEnabled", isChecked );
							if(isChecked){
								editor.putBoolean("twitterEnabled", false);
								editor.putBoolean("localEnabled", false);
								editor.putBoolean("googlemapsEnabled", false);
								editor.putBoolean("calendarEnabled", false);
							}
							// replyEnabled goes true whenever a mode is switched on and false
							// whenever the lit mode is switched off, so it follows whether any of
							// the five is on.
							editor.putBoolean("replyEnabled", true);
							// Committing before getMessage runs matters. getMessage reads the
							// flags back from preferences, and changes still held in the editor
							// are not visible to it.
							editor.commit();
							// Repaints all five lights, not just this one, because the block above
							// turned the other modes off.
							enableFacebookLight();
							Toast.makeText(HomeActivity.this, getMessage(), Toast.LENGTH_SHORT).show();
						}
						else{
							// Switching the lit mode off only clears this flag and reddens this
							// light. The other four stay as they were, and no toast is shown.
							Editor editor = prefs.edit();
							editor.putBoolean("facebookEnabled", false);
							editor.putBoolean("replyEnabled", false);
							ivLight_Facebook.setImageResource(R.drawable.redlight);
							editor.commit();
							
						
						}
					} catch (Exception e) {
						// Any exception during the toggle, including one from the database work
						// inside getMessage, is printed and swallowed. Preferences committed
						// before the failure stay written.
						e.printStackTrace();
					}
				}
	    	});
			
			
			ivLight_Twitter = (ImageView) findViewById(R.id.ivLightTwitter);
			ivLight_Twitter.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					try{
						
						// Same toggle as the Facebook light, keyed on twitterEnabled. Switching it
						// on clears the other four flags and repaints through enableTwitterLight.
						boolean twitterEnabled = prefs.getBoolean("twitterEnabled", false); 
						if(!twitterEnabled){
							boolean isChecked = true;
							Editor editor = prefs.edit();
							editor.putBoolean("twitterEnabled", isChecked);
							if(isChecked){
								editor.putBoolean("facebookEnabled", false);
								editor.putBoolean("localEnabled", false);
								editor.putBoolean("googlemapsEnabled", false);
								editor.putBoolean("calendarEnabled", false);
							}
							editor.putBoolean("replyEnabled", true);
							editor.commit();
							enableTwitterLight();
							Toast.makeText(HomeActivity.this, getMessage(), Toast.LENGTH_SHORT).show();
						}
						else{
							Editor editor = prefs.edit();
							editor.putBoolean("twitterEnabled", false);
							editor.putBoolean("replyEnabled", false);
							ivLight_Twitter.setImageResource(R.drawable.redlight);
							editor.commit();
							
						
						}
					
					}
					catch(Exception e){
						e.printStackTrace();
					}
					
				}
	    	});
			
			
			ivLight_Local = (ImageView) findViewById(R.id.ivLightLocal);
			ivLight_Local.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					try{
						
						// getMessage has no branch for local mode. When this is the lit mode, the
						// toast describes the selected stored text message, just as when no mode
						// is on.
						boolean localEnabled = prefs.getBoolean("localEnabled", false); 
						if(!localEnabled){
							boolean isChecked = true;
							Editor editor = prefs.edit();
							editor.putBoolean("localEnabled", isChecked);
							if(isChecked){
								editor.putBoolean("facebookEnabled", false);
								editor.putBoolean("twitterEnabled", false);
								editor.putBoolean("googlemapsEnabled", false);
								editor.putBoolean("calendarEnabled", false);
							}
							editor.putBoolean("replyEnabled", true);
							editor.commit();
							enableLocalLight();
							Toast.makeText(HomeActivity.this, getMessage(), Toast.LENGTH_SHORT).show();
						}
						else{
							Editor editor = prefs.edit();
							editor.putBoolean("localEnabled", false);
							editor.putBoolean("replyEnabled", false);
							ivLight_Local.setImageResource(R.drawable.redlight);
							editor.commit();
							
						
						}
					
					}
					catch(Exception e){
						e.printStackTrace();
					}
					
					
				}
	    	});
			
			ivLight_GoogleMaps = (ImageView) findViewById(R.id.ivLightGoogleMaps);
			ivLight_GoogleMaps.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					try{
						
						// Switching this on makes the toast include a map link built from savedLat
						// and savedLong. If no point was ever stored, those read as 0.
						boolean googlemapsEnabled = prefs.getBoolean("googlemapsEnabled", false); 
						if(!googlemapsEnabled){
							boolean isChecked = true;
							Editor editor = prefs.edit();
							editor.putBoolean("googlemapsEnabled", isChecked);
							if(isChecked){
								editor.putBoolean("facebookEnabled", false);
								editor.putBoolean("twitterEnabled", false);
								editor.putBoolean("localEnabled", false);
								editor.putBoolean("calendarEnabled", false);
							}
							editor.putBoolean("replyEnabled", true);
							editor.commit();
							enableGoogleMapsLight();
							Toast.makeText(HomeActivity.this, getMessage(), Toast.LENGTH_SHORT).show();
						}
						else{
							Editor editor = prefs.edit();
							editor.putBoolean("googlemapsEnabled", false);
							editor.putBoolean("replyEnabled", false);
							ivLight_GoogleMaps.setImageResource(R.drawable.redlight);
							editor.commit();
							
						
						}
					
					}
					catch(Exception e){
						e.printStackTrace();
					}
					
					
				}
	    	});

			ivLight_Calendar = (ImageView) findViewById(R.id.ivLightCalendar);
			ivLight_Calendar.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					try{
						
						// With this mode on, the toast shows the current calendar event text when
						// CalendarActivity.getCurrentEvent returns one, and otherwise the selected
						// stored message.
						boolean calendarEnabled = prefs.getBoolean("calendarEnabled", false); 
						if(!calendarEnabled){
							boolean isChecked = true;
							Editor editor = prefs.edit();
							editor.putBoolean("calendarEnabled", isChecked);
							if(isChecked){
								editor.putBoolean("facebookEnabled", false);
								editor.putBoolean("twitterEnabled", false);
								editor.putBoolean("localEnabled", false);
								editor.putBoolean("googlemapsEnabled", false);
							}
							editor.putBoolean("replyEnabled", true);
							editor.commit();
							enableCalendarLight();
							Toast.makeText(HomeActivity.this, getMessage(), Toast.LENGTH_SHORT).show();
						}
						else{
							Editor editor = prefs.edit();
							editor.putBoolean("calendarEnabled", false);
							editor.putBoolean("replyEnabled", false);
							ivLight_Calendar.setImageResource(R.drawable.redlight);
							editor.commit();
							
						
						}
					
					}
					catch(Exception e){
						e.printStackTrace();
					}
					
					
				}
			});
			
			
			
			
		}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//Get shared preferences
		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		// onResume runs after onCreate and again each time the screen returns to the foreground,
		// so the lights always match the stored flags at that moment. It relies on onCreate having
		// already found the five light views.
		boolean localEnabledTemp = prefs.getBoolean("localEnabled", false);
		boolean facebookEnabledTemp = prefs.getBoolean("facebookEnabled", false);
		boolean twitterEnabledTemp = prefs.getBoolean("twitterEnabled", false);
		boolean googlemapsEnabledTemp = prefs.getBoolean("googlemapsEnabled", false);
		boolean calendarEnabledTemp = prefs.getBoolean("calendarEnabled", false);
		
		// Logs each flag at info level under its own tag, which shows at a glance whether more
		// than one mode is stored as on.
		Log.i("Local", ""+localEnabledTemp);
		Log.i("FB", ""+facebookEnabledTemp);
		Log.i("Twitter", ""+twitterEnabledTemp);
		Log.i("GoogleMaps", ""+googlemapsEnabledTemp);
		Log.i("Calendar", ""+calendarEnabledTemp);
		
		
		// Unlike the enable methods, each light here is set from its own flag alone. If several
		// flags were ever true together, several lights would show green.
		if(localEnabledTemp){
			ivLight_Local.setImageResource(R.drawable.greenlight);
		} else{
			ivLight_Local.setImageResource(R.drawable.redlight);
		}
		
		if(facebookEnabledTemp){
			ivLight_Facebook.setImageResource(R.drawable.greenlight);
		} else{
			ivLight_Facebook.setImageResource(R.drawable.redlight);
		}
		
		if(twitterEnabledTemp){
			ivLight_Twitter.setImageResource(R.drawable.greenlight);
		} else{
			ivLight_Twitter.setImageResource(R.drawable.redlight);
		}
		
		if(googlemapsEnabledTemp){
			ivLight_GoogleMaps.setImageResource(R.drawable.greenlight);
		} else{
			ivLight_GoogleMaps.setImageResource(R.drawable.redlight);
		}
		
		if(calendarEnabledTemp){
			ivLight_Calendar.setImageResource(R.drawable.greenlight);
		} else{
			ivLight_Calendar.setImageResource(R.drawable.redlight);
		}
		
		
		
	}



	//CHANGE ALL OTHER LIGHTS TO RED, WHEN THIS ONE GETS ENABLED
	void enableLocalLight(){
		ivLight_Local.setImageResource(R.drawable.greenlight);
		ivLight_Facebook.setImageResource(R.drawable.redlight);
		ivLight_Twitter.setImageResource(R.drawable.redlight);
		ivLight_GoogleMaps.setImageResource(R.drawable.redlight);
		ivLight_Calendar.setImageResource(R.drawable.redlight);
	}
	
	/**
	 * Same as enableLocalLight but with the Facebook light green. Each enable method sets all five
	 * images, so whichever light was green before turns red.
	 */
	void enableFacebookLight(){
		ivLight_Local.setImageResource(R.drawable.redlight);
		ivLight_Facebook.setImageResource(R.drawable.greenlight);
		ivLight_Twitter.setImageResource(R.drawable.redlight);
		ivLight_GoogleMaps.setImageResource(R.drawable.redlight);
		ivLight_Calendar.setImageResource(R.drawable.redlight);
	}
	
	void enableTwitterLight(){
		ivLight_Local.setImageResource(R.drawable.redlight);
		ivLight_Facebook.setImageResource(R.drawable.redlight);
		ivLight_Twitter.setImageResource(R.drawable.greenlight);
		ivLight_GoogleMaps.setImageResource(R.drawable.redlight);
		ivLight_Calendar.setImageResource(R.drawable.redlight);
	}
	
	void enableGoogleMapsLight(){
		ivLight_Local.setImageResource(R.drawable.redlight);
		ivLight_Facebook.setImageResource(R.drawable.redlight);
		ivLight_Twitter.setImageResource(R.drawable.redlight);
		ivLight_GoogleMaps.setImageResource(R.drawable.greenlight);
		ivLight_Calendar.setImageResource(R.drawable.redlight);
	}
	
	void enableCalendarLight(){
		ivLight_Local.setImageResource(R.drawable.redlight);
		ivLight_Facebook.setImageResource(R.drawable.redlight);
		ivLight_Twitter.setImageResource(R.drawable.redlight);
		ivLight_GoogleMaps.setImageResource(R.drawable.redlight);
		ivLight_Calendar.setImageResource(R.drawable.greenlight);
	}
	
	
	//GET THE TOAST MESSAGE
	String getMessage(){
		// The message starts as the generic reply prefix. The Facebook and Twitter branches that
		// use a saved message replace it entirely, while every other branch appends to it.
		String message = getResources().getString(R.string.willsendthefollowingreply);


		//Shared Preferences
		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		
		// These defaults apply when the signature settings were never stored, so a fresh install
		// shows the signature with the default text.
		String signature = prefs.getString("etSignature", "-Via TextYourMissedCalls"); //signature
		boolean signatureEnabled = prefs.getBoolean("cbSignature", true); // enable or disable
		// The if/else chain below sets the priority: facebook, then twitter, googlemaps and
		// calendar, then everything else. localEnabled is not read, so local mode and no mode both
		// reach the final branch.
		boolean facebookEnabled = prefs.getBoolean("facebookEnabled", false);
		boolean twitterEnabled = prefs.getBoolean("twitterEnabled", false);
		boolean googlemapsEnabled = prefs.getBoolean("googlemapsEnabled", false);
		boolean calendarEnabled = prefs.getBoolean("calendarEnabled", false);
		
		boolean facebookMostRecent = prefs.getBoolean("facebookMostRecent", false);
		boolean twitterMostRecent = prefs.getBoolean("twitterMostRecent", false);
		
		String facebookMessage = prefs.getString("facebookMessage", "");
		String twitterMessage = prefs.getString("twitterMessage", "");
		


		//GET THE MESSAGE
		DBClass info = new DBClass(HomeActivity.this);
		// Opened once for every branch, even though only the calendar and plain text branches read
		// from it; closeDatabase() runs before the signature is added.
		info.openDatabase();	
		
		// FACEBOOK
		if(facebookEnabled){
		   
			// With most-recent on, only a notice string is appended to the prefix. No post text is
			// fetched in this method.
			if(facebookMostRecent){
			Log.i("MOST RECENT", "FACEBOOK");
				String temp = getResources().getString(R.string.willsendmostrecentfacebookpost);
				message += temp;
			}
			else{
				// Replaces the prefix, so the toast is the stored Facebook message plus the
				// signature. That is just the signature if no message was ever saved.
				message = facebookMessage;
			}
			
		}
		//TWITTER
		else if(twitterEnabled){
			
			if(twitterMostRecent){
				String temp = getResources().getString(R.string.willsendmostrecenttweet);
					message += temp;
				}
				else{
					// Like the Facebook branch, a saved tweet text replaces the prefix rather than
					// following it.
					message = twitterMessage;
				}	
		}
		//GOOGLE MAPS
		else if(googlemapsEnabled){
		
			// getFloat defaults to 0, so with no saved point the link ends in q=0.0,0.0. A saved
			// 40.5 and -73.25 becomes q=40.5,-73.25 after String.valueOf.
			float savedLat = prefs.getFloat("savedLat", 0);
			float savedLong = prefs.getFloat("savedLong", 0);
		
			String savedLatTemp = String.valueOf(savedLat); //conversion from float to string
			String savedLongTemp = String.valueOf(savedLong); // conversion from float to string
		
			message +=  (getResources().getString(R.string.imnear)+" http://maps.google.com/?q="+savedLatTemp
						+","+savedLongTemp + " ");
				
		}
		//CALENDAR
		else if(calendarEnabled){
			// An empty result means no current event, so the reply falls back to the selected
			// stored message exactly as in the plain text branch. A non-empty event text replaces
			// the prefix.
			String messageFromCalendar = CalendarActivity.getCurrentEvent(HomeActivity.this);
			if(messageFromCalendar.equals("")){
				// selectedMessage defaults to 1 when none was chosen. If the lookup throws, the
				// generic automated reply string is appended instead.
				int selectedIndex = prefs.getInt("selectedMessage", 1);	
				
				try{
					message += info.getMessage(selectedIndex);
				}
				catch(Exception e){
					message += getResources().getString(R.string.automatedreply); 
				}
			}
			else{
				message = messageFromCalendar;
			}
		}
		//TEXT MESSAGE
		else{	
			// Reached for local mode and for no mode at all, using the stored message the user
			// selected.
			int selectedIndex = prefs.getInt("selectedMessage", 1);

			try{
				message += info.getMessage(selectedIndex);
			}
			catch(Exception e){
				message += getResources().getString(R.string.automatedreply); 
			}
	}

		info.closeDatabase();
		
		//SIGNATURE
		if(signatureEnabled){
			// Appended with no separator, so the signature starts right after the last character
			// of the message.
			message += signature;
		}
		
	return message;
	}
	
	
}
