/*
 * Robolectric tests for the map screen, the map choice screen and the map reply. Locations are fed
 * in through the shadow LocationManager, and results are read from the map fragment, toasts and
 * the savedLat and savedLong preferences. The map screen listens on the network provider until a
 * first fix centres the camera. A tap there keeps one "Saved Location" marker and stores its point
 * as floats, and a stored point is shown on reopen without listening. A stored latitude of 0 is
 * treated as no point. The dashboard light and the settings screen build the reply link from the
 * stored floats.
 */
package com.evnezo.textyourmissedcalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapsTest {

	@Test
	public void firstFixCentresMapAndTapSavesOneMarkerShownOnReopen() {
		GoogleMapsActivity first = open();
		LocationManager lm = (LocationManager) first.getSystemService(Context.LOCATION_SERVICE);
		// Before any fix, the activity itself is the only network listener.
		assertEquals(Arrays.asList(first), shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.125);
		shadowOf(lm).simulateLocation(fix);
		Phone.idle();
		// After the first fix, every location listener is removed.
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
		GoogleMap map = map(first).getMap();
		assertPoint(51.5, -0.125, map.getCameraTarget());

		View view = map(first).getView();
		// Two taps are made, but savedMarker requires exactly one marker, so the first tap's
		// marker must be replaced.
		tap(view, view.getWidth() / 4f, view.getHeight() / 4f);
		tap(view, view.getWidth() * 0.75f, view.getHeight() / 2f);
		LatLng saved = savedMarker(map);
		// The second tap is at mid height and right of centre, so latitude stays at the centre's
		// and longitude lies east of it.
		assertEquals(51.5, saved.latitude, 1e-9);
		assertEquals(true, saved.longitude > -0.125 && saved.longitude < 0.5);
		// Preferences hold floats, so the saved double is cast before an exact comparison.
		assertEquals((float) saved.latitude, Phone.prefs().getFloat("savedLat", 0), 0);
		assertEquals((float) saved.longitude, Phone.prefs().getFloat("savedLong", 0), 0);

		GoogleMapsActivity again = open();
		// The expected point comes from the stored floats, which carry less precision than the
		// tapped double.
		LatLng stored = new LatLng(Phone.prefs().getFloat("savedLat", 0), Phone.prefs().getFloat("savedLong", 0));
		assertPoint(stored.latitude, stored.longitude, savedMarker(map(again).getMap()));
		assertPoint(stored.latitude, stored.longitude, map(again).getMap().getCameraTarget());
		// Reopening with a saved point registers no location listener.
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void mapChoiceOpensTheMapFromBothChoicesAndSavesTheCurrentFix() throws Exception {
		// getActivityInfo throws NameNotFoundException unless MapChoice is declared in the
		// manifest, which is why the test declares Exception.
		Phone.app().getPackageManager().getActivityInfo(new ComponentName(Phone.app(), MapChoice.class), 0);
		MapChoice choice = Robolectric.buildActivity(MapChoice.class).setup().get();
		Phone.prefs().edit().putFloat("savedLat", 40.5f).putFloat("savedLong", -73.25f).commit();
		choice.findViewById(R.id.currentcoord).performClick();
		// With no last known location, only a toast is shown and the stored point stays as seeded.
		assertEquals("No location is known yet", ShadowToast.getTextOfLatestToast());
		assertEquals(40.5f, Phone.prefs().getFloat("savedLat", 0), 0);
		assertEquals(-73.25f, Phone.prefs().getFloat("savedLong", 0), 0);
		LocationManager lm = (LocationManager) choice.getSystemService(Context.LOCATION_SERVICE);
		for (double[] point : new double[][] { { 51.5, -0.125 }, { 48.25, 2.5 } }) {
			Location fix = new Location(LocationManager.NETWORK_PROVIDER);
			fix.setLatitude(point[0]);
			fix.setLongitude(point[1]);
			shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
			choice.findViewById(R.id.currentcoord).performClick();
			// The toast prints the coordinates as floats, for example "Will send 48.25,2.5".
			assertEquals("Will send " + (float) point[0] + "," + (float) point[1], ShadowToast.getTextOfLatestToast());
			// Switching the light off first makes the dashboard click turn it on and show the
			// reply toast.
			Phone.prefs().edit().putBoolean("googlemapsEnabled", false).commit();
			Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.ivLightGoogleMaps).performClick();
			// The reply's q parameter carries the fix just saved, followed by a space and the
			// signature.
			assertTrue(ShadowToast.getTextOfLatestToast().endsWith("?q=" + (float) point[0] + "," + (float) point[1] + " " + Phone.SIGNATURE));
		}
		// Saving the current coordinate starts no activity.
		assertNull(shadowOf(Phone.app()).getNextStartedActivity());
		for (int id : new int[] { R.id.choosenew, R.id.showcurrent }) {
			choice.findViewById(id).performClick();
			// Both choose new and show current open the map screen.
			Phone.startNext(GoogleMapsActivity.class);
		}
	}

	@Test
	public void mapReplyLinksTheStoredPointOnDashboardAndSettings() {
		Phone.prefs().edit().putFloat("savedLat", 40.5f).putFloat("savedLong", -73.25f).putBoolean("facebookEnabled", true).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.ivLightGoogleMaps).performClick();
		// 40.5f and -73.25f print exactly, so the link text can be matched literally.
		String reply = "I'm near http://maps.google.com/?q=40.5,-73.25 " + Phone.SIGNATURE;
		assertEquals(home.getString(R.string.willsendthefollowingreply) + reply, ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.greenlight, Phone.image(home, R.id.ivLightGoogleMaps));
		// Turning the map light on leaves the Facebook light red even though facebookEnabled was
		// stored as true.
		assertEquals(R.drawable.redlight, Phone.image(home, R.id.ivLightFacebook));

		Phone.install();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(reply, ((TextView) settings.findViewById(R.id.tvCurrentMessage)).getText().toString());
		assertEquals("Sending Google Maps Location", ((TextView) settings.findViewById(R.id.tvWhichNetwork)).getText().toString());

		home.findViewById(R.id.ivLightGoogleMaps).performClick();
		assertEquals(R.drawable.redlight, Phone.image(home, R.id.ivLightGoogleMaps));
		assertEquals(false, Phone.prefs().getBoolean("googlemapsEnabled", true));
		// Turning the map light off also clears replyEnabled.
		assertEquals(false, Phone.prefs().getBoolean("replyEnabled", true));
	}

	@Test
	public void pointOnTheEquatorCountsAsUnsetSoTheScreenListensInstead() {
		// Latitude 0 with a non-zero longitude must still count as unset.
		Phone.prefs().edit().putFloat("savedLat", 0f).putFloat("savedLong", 30f).commit();
		GoogleMapsActivity maps = open();
		assertEquals(0, map(maps).getMap().getMarkers().size());
		LocationManager lm = (LocationManager) maps.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(Arrays.asList(maps), shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER));
	}

	private static GoogleMapsActivity open() {
		GoogleMapsActivity maps = Robolectric.buildActivity(GoogleMapsActivity.class).setup().get();
		// Every opening of the map screen is expected to show this hint toast.
		assertEquals("Click map to set a location", ShadowToast.getTextOfLatestToast());
		return maps;
	}

	private static SupportMapFragment map(GoogleMapsActivity maps) {
		return (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map);
	}

	private static LatLng savedMarker(GoogleMap map) {
		List<MarkerOptions> markers = map.getMarkers();
		assertEquals(1, markers.size());
		assertEquals("Saved Location", markers.get(0).getTitle());
		return markers.get(0).getPosition();
	}

	private static void assertPoint(double lat, double lng, LatLng point) {
		assertEquals(lat, point.latitude, 1e-9);
		assertEquals(lng, point.longitude, 1e-9);
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up follows down after 50 ms at the same point, so the map sees a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

}
