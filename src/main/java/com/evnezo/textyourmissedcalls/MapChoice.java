/*
 * Offers three text options for the map reply location. One saves the device's last known network
 * position as the point to send, and the other two both open GoogleMapsActivity. Saved coordinates
 * go into the preferences file named by GoogleMapsActivity.prefsName.
 */
package com.evnezo.textyourmissedcalls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

public class MapChoice extends Activity implements OnClickListener {
	
	/**
	 * The three option labels. All three use this activity as their click listener, and onClick
	 * tells them apart by view id.
	 */
	TextView currentcoord;
	TextView choosenew;
	TextView showcurrent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapschoice);
		
		/*
		 * 3 options: 
		 * 1. Use Current coordinates
		 * 2. Choose new coordinate
		 * 3. Show current coordinates
		 */
		
		currentcoord = (TextView) findViewById(R.id.currentcoord);
		currentcoord.setOnClickListener(this);
		
		choosenew = (TextView) findViewById(R.id.choosenew);
		choosenew.setOnClickListener(this);
		
		showcurrent = (TextView) findViewById(R.id.showcurrent);
		showcurrent.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		// Two of the three options do the same thing: choosenew and showcurrent both open
		// GoogleMapsActivity with an identical intent and no extras; currentcoord stores the
		// phone's last known network fix as the saved point.
		switch(v.getId()){
		
		case R.id.currentcoord:
			
			// getLastKnownLocation returns a cached network fix without asking for a new one, and
			// gives null when the provider has none. The early break handles that null case.
			Location here = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (here == null) {
				Toast.makeText(MapChoice.this, "No location is known yet", Toast.LENGTH_SHORT).show();
				break;
			}
			// Cast to float to match the savedLat and savedLong keys. A float keeps about seven
			// significant digits, so a latitude near 40 keeps roughly five decimal places.
			float savedLat = (float) here.getLatitude();
			float savedLong = (float) here.getLongitude();
			// commit writes synchronously, so a reply built right afterwards from this file sees
			// the new point.
			getSharedPreferences(GoogleMapsActivity.prefsName, MODE_PRIVATE).edit()
					.putFloat("savedLat", savedLat).putFloat("savedLong", savedLong).commit();
			Toast.makeText(MapChoice.this, "Will send " + savedLat + "," + savedLong, Toast.LENGTH_SHORT).show();
			
		break;
		
		case R.id.choosenew:
		try {
			Class ourClass = Class.forName("com.evnezo.textyourmissedcalls.GoogleMapsActivity");
			Intent ourIntent = new Intent(MapChoice.this, ourClass);
			startActivity(ourIntent);
			} catch (Exception e) {
			e.printStackTrace();
			}
		break;
		
		case R.id.showcurrent:
			try {
				Class ourClass = Class.forName("com.evnezo.textyourmissedcalls.GoogleMapsActivity");
				Intent ourIntent = new Intent(MapChoice.this, ourClass);
				startActivity(ourIntent);
				} catch (Exception e) {
				e.printStackTrace();
				}
		break;
		
		}
		
		
	}

}
