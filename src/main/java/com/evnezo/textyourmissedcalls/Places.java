package com.evnezo.textyourmissedcalls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the places near the phone's last known location and, once the user confirms a tapped
 * place, checks in there. The check-in then shows in the feed as a check-in.
 */
public class Places extends Activity implements AdapterView.OnItemClickListener {
	// How far from the phone, in metres, a listed place may be.
	private static final String DISTANCE = "1000";
	private Handler mHandler;
	private ListView mListView;
	private Location mLocation;
	private JSONArray mPlaces = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.places_list);
		mHandler = new Handler();
		mListView = (ListView) findViewById(R.id.places_list);
		mListView.setOnItemClickListener(this);
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// Without a known location there is nothing to search around, and the list stays empty.
		if (mLocation != null) {
			Bundle params = new Bundle();
			params.putString("type", "place");
			params.putString("center", mLocation.getLatitude() + "," + mLocation.getLongitude());
			params.putString("distance", DISTANCE);
			Utility.mAsyncRunner.request("search", params, new PlacesRequestListener());
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final JSONObject place = mPlaces.optJSONObject(position);
		new AlertDialog.Builder(this)
		.setTitle(R.string.check_in_title)
		.setMessage(getString(R.string.check_in_at, place.optString("name")))
		.setPositiveButton(R.string.checkin, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				checkIn(place);
			}
		})
		.setNegativeButton(R.string.cancel, null)
		.create().show();
	}

	private void checkIn(JSONObject place) {
		try {
			Bundle params = new Bundle();
			params.putString("place", place.getString("id"));
			params.putString("coordinates", new JSONObject().put("latitude", mLocation.getLatitude())
					.put("longitude", mLocation.getLongitude()).toString());
			Utility.mAsyncRunner.request("me/checkins", params, "POST", new CheckinListener(), null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class PlacesRequestListener extends BaseRequestListener {
		public void onComplete(String response, final Object state) {
			try {
				final JSONArray places = new JSONObject(response).getJSONArray("data");
				final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (int i = 0; i < places.length(); i++) {
					JSONObject place = places.getJSONObject(i);
					JSONObject location = place.optJSONObject("location");
					Map<String, String> row = new HashMap<String, String>();
					row.put("name", place.getString("name"));
					row.put("location", location == null ? "" : location.optString("street") + ", " + location.optString("city"));
					rows.add(row);
				}
				mHandler.post(new Runnable() {
					public void run() {
						mPlaces = places;
						mListView.setAdapter(new SimpleAdapter(Places.this, rows, R.layout.place_item,
								new String[] { "name", "location" }, new int[] { R.id.place_name, R.id.place_location }));
					}
				});
			} catch (JSONException e) {
				Log.e("Places", "Bad search answer", e);
			}
		}
	}

	private class CheckinListener extends BaseRequestListener {
		public void onComplete(String response, final Object state) {
			// Back to the feed screen once the check-in is posted.
			mHandler.post(new Runnable() {
				public void run() {
					finish();
				}
			});
		}
	}
}
