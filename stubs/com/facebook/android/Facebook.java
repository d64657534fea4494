/*
 * Stand-in for the old Facebook Android SDK's Facebook class, whose sign-in service and Graph server
 * cannot be reached here. authorize signs in one local user at once. request answers the Graph calls
 * the app makes for that user: "me", "me/feed" (read and post), "search" for places near a centre
 * (from places.json beside this class) and "me/checkins" (a check-in becomes a feed entry). The feed
 * and the granted tokens are kept in memory, shared by every Facebook object in the process.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	static final String USER_ID = "100004211385162";
	static final String USER_NAME = "Local User";

	private static final Set<String> grantedTokens = new HashSet<String>();
	private static final LinkedList<JSONObject> feed = new LinkedList<JSONObject>();
	private static int lastId;
	private static JSONArray places;

	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
	}

	/** The host's part: forgets every granted token and empties the user's feed. */
	public static synchronized void reset() {
		grantedTokens.clear();
		feed.clear();
		lastId = 0;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** 0 means the token never expires. */
	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** Signs the local user in at once; an offline_access token never expires, others last two hours. */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		String token;
		synchronized (Facebook.class) {
			token = UUID.randomUUID().toString();
			grantedTokens.add(token);
		}
		boolean offline = Arrays.asList(permissions).contains("offline_access");
		setAccessToken(token);
		setAccessExpires(offline ? 0 : System.currentTimeMillis() + 2 * 3600 * 1000L);
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", offline ? "0" : "7200");
		listener.onComplete(values);
	}

	/** Sign-in never leaves the app here, so no activity result comes back to finish it. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Tokens are extended through the Facebook app, which this phone does not have. */
	public boolean extendAccessTokenIfNeeded(Context context, Object listener) {
		return false;
	}

	public String logout(Context context) throws IOException {
		synchronized (Facebook.class) {
			grantedTokens.remove(accessToken);
		}
		setAccessToken(null);
		setAccessExpires(0);
		return "true";
	}

	/**
	 * Answers like the Graph server; without a granted token it throws the OAuth error. Like any
	 * network call on Android, it is refused on the main thread.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new NetworkOnMainThreadException();
		}
		synchronized (Facebook.class) {
			if (!isSessionValid() || !grantedTokens.contains(accessToken)) {
				throw new FacebookError("An active access token must be used to query information about the current user.");
			}
			try {
				boolean post = "POST".equals(httpMethod);
				if (graphPath.equals("me") && !post) {
					JSONObject me = new JSONObject().put("id", USER_ID).put("name", USER_NAME)
							.put("picture", "https://graph.facebook.com/" + USER_ID + "/picture");
					return fields(me, parameters).toString();
				} else if (graphPath.equals("me/feed") && !post) {
					JSONArray data = new JSONArray();
					for (JSONObject entry : feed) {
						data.put(fields(entry, parameters));
					}
					return new JSONObject().put("data", data).toString();
				} else if (graphPath.equals("me/feed") && post) {
					if (parameters.getString("message") == null) {
						throw new FacebookError("(#100) Missing message or attachment");
					}
					return addToFeed(new JSONObject().put("type", "status").put("message", parameters.getString("message")));
				} else if (graphPath.equals("search") && "place".equals(parameters.getString("type"))) {
					return new JSONObject().put("data", placesNear(parameters.getString("center"),
							Float.parseFloat(parameters.getString("distance")))).toString();
				} else if (graphPath.equals("me/checkins") && post) {
					JSONObject place = place(parameters.getString("place"));
					return addToFeed(new JSONObject().put("type", "checkin")
							.put("caption", USER_NAME + " checked in at " + place.getString("name") + "."));
				}
			} catch (JSONException e) {
				throw new FacebookError(e.getMessage());
			}
			throw new FacebookError("(#803) Unsupported request: " + httpMethod + " " + graphPath);
		}
	}

	private static String addToFeed(JSONObject entry) throws JSONException {
		String id = USER_ID + "_" + (++lastId);
		feed.addFirst(entry.put("id", id));
		return new JSONObject().put("id", id).toString();
	}

	/** Keeps the asked-for fields of an object, and always its id. */
	private static JSONObject fields(JSONObject object, Bundle parameters) throws JSONException {
		String asked = parameters == null ? null : parameters.getString("fields");
		if (asked == null) {
			return object;
		}
		JSONObject kept = new JSONObject().put("id", object.getString("id"));
		for (String field : asked.split(",")) {
			if (object.has(field.trim())) {
				kept.put(field.trim(), object.get(field.trim()));
			}
		}
		return kept;
	}

	/** The places within distance metres of "lat,long", nearest first. */
	private static JSONArray placesNear(String center, float distance) throws JSONException {
		String[] latLong = center.split(",");
		final Location here = new Location("");
		here.setLatitude(Double.parseDouble(latLong[0].trim()));
		here.setLongitude(Double.parseDouble(latLong[1].trim()));
		JSONArray all = places();
		List<JSONObject> near = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject place = all.getJSONObject(i);
			if (here.distanceTo(location(place)) <= distance) {
				near.add(place);
			}
		}
		Collections.sort(near, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Float.compare(here.distanceTo(location(a)), here.distanceTo(location(b)));
			}
		});
		return new JSONArray(near);
	}

	private static Location location(JSONObject place) {
		JSONObject at = place.optJSONObject("location");
		Location location = new Location("");
		location.setLatitude(at.optDouble("latitude"));
		location.setLongitude(at.optDouble("longitude"));
		return location;
	}

	private static JSONObject place(String id) throws JSONException {
		JSONArray all = places();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("id").equals(id)) {
				return all.getJSONObject(i);
			}
		}
		throw new FacebookError("(#100) Invalid place: " + id);
	}

	/** The places of places.json, read once. */
	private static JSONArray places() throws JSONException {
		if (places == null) {
			InputStream in = Facebook.class.getResourceAsStream("places.json");
			try (Scanner scanner = new Scanner(in, "UTF-8")) {
				places = new JSONArray(scanner.useDelimiter("\\A").next());
			}
		}
		return places;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
