/*
 * Checks that the package's single launcher entry is HomeActivity, that every dashboard tile is
 * shown, and that each reply light matches the stored prefs.
 */
package com.evnezo.textyourmissedcalls;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void launcherOpensDashboardWithTilesAndStoredLights() {
		// calendarEnabled is written before launch, so the calendar light must start green. The
		// four lights with nothing stored must start red.
		Phone.prefs().edit().putBoolean("calendarEnabled", true).commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(Phone.app().getPackageName());
		List<ResolveInfo> found = Phone.app().getPackageManager().queryIntentActivities(launcher, 0);
		assertEquals(1, found.size());
		assertEquals(HomeActivity.class.getName(), found.get(0).activityInfo.name);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
		int[] tiles = { R.id.ivFacebook, R.id.ivTwitter, R.id.ivLocal, R.id.ivGoogleMaps, R.id.ivCalendar, R.id.ivCallLog, R.id.ivSettings };
		for (int tile : tiles) {
			assertEquals(true, home.findViewById(tile).isShown());
		}
		assertEquals(R.drawable.greenlight, Phone.image(home, R.id.ivLightCalendar));
		for (int red : new int[] { R.id.ivLightFacebook, R.id.ivLightTwitter, R.id.ivLightLocal, R.id.ivLightGoogleMaps }) {
			assertEquals(R.drawable.redlight, Phone.image(home, red));
		}
	}

}
