/*
 * Lets the user choose a location by tapping the map. Each tap clears the map, saves the point as
 * floats under savedLat and savedLong in TextYourMissedCallsPrefs and places one marker. onResume
 * reads those keys back: when both are non-zero it redraws the marker and zooms there; otherwise
 * it asks the network provider for updates, and onLocationChanged centres the camera once and
 * stops listening. onPause also stops any updates still running. Only the android.location
 * listener is registered with LocationManager; the gms listener interface is only declared.
 */
package com.evnezo.textyourmissedcalls;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMapsActivity extends FragmentActivity implements LocationListener, android.location.LocationListener
{
	
    GoogleMap googleMap;  
    private LocationManager locationManager;
    /**
     * Passed to requestLocationUpdates as the minimum time in milliseconds (400) and distance in
     * metres (1000) between updates.
     */
    private static final long MIN_TIME = 400;
    private static final float MIN_DISTANCE = 1000;
    /**
     * The same file name that the message screens read the signature settings from.
     */
    public static final String prefsName = "TextYourMissedCallsPrefs";
    SharedPreferences prefs;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.googlemaps);
        
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        
        // Getting reference to SupportMapFragment of the activity
        SupportMapFragment SupportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        
        
        // Getting GoogleMap object from the SupportMapFragment
        googleMap = SupportMapFragment.getMap();
        
    
        
        //ONTOUCH FOR MAP
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
        {
			@Override
			public void onMapClick(LatLng point) 
			{           
	            // The marker is built from the tapped point; the map is cleared first, so only one
	            // saved marker is shown.
	            MarkerOptions marker = new MarkerOptions().position(new LatLng(point.latitude, point.longitude)).title("Saved Location");
	           
	            //CLEAR PREVIOUS LOCATION IF ANY
	            googleMap.clear();
	            
	            //GET A SHARED PREF EDIT OBJECT AND WRITE DATA INTO IT
	            SharedPreferences.Editor editor = prefs.edit();
	            // Stored as float, which keeps about seven significant digits, so the point read
	            // back in onResume can differ slightly from the tap.
	            editor.putFloat("savedLat", (float) point.latitude);
	            editor.putFloat("savedLong", (float) point.longitude);
	            // commit writes synchronously, so the next onResume reads the new point.
	            editor.commit();
	            
	            
	            
	            // adding marker
	            googleMap.addMarker(marker);
	            System.out.println(point.latitude+"---"+ point.longitude);
	        
			} 
		});
        
        
        
    }
    
    @Override
	protected void onResume() 
    {
        super.onResume();
        
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        
        
        float savedLat = prefs.getFloat("savedLat", (float) 0.0);
        float savedLong = prefs.getFloat("savedLong", (float) 0.0);
        
        // Zero means nothing is saved, so a tap exactly on latitude 0 or longitude 0 is not
        // restored and the screen falls back to the network fix.
        if(savedLat!= 0.0 && savedLong!=0.0)
        {
           
            MarkerOptions marker = new MarkerOptions().position(new LatLng(savedLat, savedLong)).title("Saved Location");
            googleMap.clear();
            
            googleMap.addMarker(marker);
            
            // Zoom level 10 is used for both the saved point and the live fix.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(savedLat, savedLong), 10);
            
            // animating the map to the new location
            googleMap.animateCamera(cameraUpdate);
        }
        else
        {
        	// Getting LocationManager object from System Service LOCATION_SERVICE
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            
            // locationManager is assigned only in this branch, so it stays null while a saved
            // point is found.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,    MIN_TIME, MIN_DISTANCE, this);
            
        }
        
        // Shown on every resume, whichever branch ran.
        Toast.makeText(this, "Click map to set a location", Toast.LENGTH_SHORT).show();
        
        
        
    }
    
    /** Updates asked for in onResume stop while the screen is away; onResume asks again. */
    @Override
    protected void onPause()
    {
        super.onPause();
        // Null until onResume has taken the no-saved-point branch at least once.
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

	@Override
	public void onLocationChanged(Location location) 
	{	    
        // Creating a LatLng object for the current location
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        
        // Centres on the fix without adding a marker; only a tap saves a location.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 10);
        
        // animating the map to the new location
        googleMap.animateCamera(cameraUpdate);
        
        //STOP LISTENING TO LOCATION CHANGES
        locationManager.removeUpdates(this); 
    }

	/**
	 * These provider callbacks are required by android.location.LocationListener and do nothing
	 * here.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
	
}
