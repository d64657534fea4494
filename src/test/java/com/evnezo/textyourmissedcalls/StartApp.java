/*
 * Starts the app's launcher activity under Robolectric as a home screen would, then reports what
 * it shows. start first calls Phone.install and starts the local TwitterServer. It then resolves
 * the launcher intent through the package manager and builds that activity through its lifecycle.
 * Last, it prints the visible texts found by printTexts' walk of the view tree and saves a PNG of
 * the decor view.
 */
package com.evnezo.textyourmissedcalls;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import twitter.TwitterServer;

/**
 * The start (not a test): `mvn -q test -Dtest=StartApp`. Does the host's part, opens the app's
 * launcher screen as the phone would, prints its texts and writes a picture of it to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Phone.RealTabHost.class, Phone.RealTabSpec.class, Phone.RealTabActivity.class, Phone.TabActivities.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Phone.install();
		TwitterServer.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Phone.app().getPackageName());
		// Takes the first matching activity; if the package declares no launcher activity, get(0)
		// on the empty list throws IndexOutOfBoundsException.
		ResolveInfo found = Phone.app().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		// Makes the intent explicit, so the activity receives the same component a real launch
		// would carry.
		launcher.setClassName(found.activityInfo.packageName, found.activityInfo.name);
		// asSubclass throws ClassCastException if the resolved class is not an Activity.
		Class<? extends Activity> screen = Class.forName(found.activityInfo.name).asSubclass(Activity.class);
		// setup() drives the activity through create, start, resume and visible, so the decor view
		// is attached and laid out before it is read.
		Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();

		View root = activity.getWindow().getDecorView();
		System.out.println("Started " + screen.getSimpleName() + ":");
		printTexts(root);
		Bitmap picture = Phone.picture(root);
		// The relative path resolves against the working directory, and the target folder must
		// already exist or FileOutputStream throws.
		File png = new File("target/start.png");
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so Android ignores the quality argument of 100.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped with its whole subtree, so only what is on screen is
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Texts print depth-first in child order, and empty TextViews are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
